package com.alibaba.aoq.clientsdk;

/**
 * Settings for startVideoCapture.
 */
public class AoqVideoCaptureConfig {
    public int width;
    public int height;
    public int fps;
    public boolean isExternal;
    public AoqCameraDirection cameraDirection;
}

package com.alibaba.aoq.clientsdk;

/**
 * Settings for startAudioCapture.
 */
public class AoqAudioCaptureConfig {
    public boolean isExternal;
    public boolean isVoipMode;
    public int channel;
}

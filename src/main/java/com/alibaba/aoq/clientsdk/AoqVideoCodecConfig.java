package com.alibaba.aoq.clientsdk;

/**
 * Video encoder settings of one track.
 */
public class AoqVideoCodecConfig {
    public AoqTrackType trackType;
    public AoqVideoCodecType codecType;
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public int minBitrate;
    public int keyframeInterval;
    public AoqVideoMirrorMode mirrorMode;
    public AoqVideoOrientationMode orientationMode;
    public boolean isExternal;
}

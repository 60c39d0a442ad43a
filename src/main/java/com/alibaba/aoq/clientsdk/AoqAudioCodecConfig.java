package com.alibaba.aoq.clientsdk;

/**
 * Audio encoder or decoder settings of one track.
 */
public class AoqAudioCodecConfig {
    public AoqTrackType trackType;
    public AoqAudioCodecType codecType;
    public int sampleRate;
    public int channel;
    public int bitrate;
}

package com.alibaba.aoq.clientsdk;

/**
 * An audio stream that the app pushes in itself.
 */
public class AoqAudioExternalStreamConfig {
    public AoqTrackType trackType;
    public AoqAudioCodecType codecType;
    public int channels;
    public int sampleRate;
    public int playoutVolume;
    public int publishVolume;
    public int maxBufferDuration;
    public boolean enable3A;
}

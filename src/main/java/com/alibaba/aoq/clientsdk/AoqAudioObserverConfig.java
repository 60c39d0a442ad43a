package com.alibaba.aoq.clientsdk;

/**
 * The audio format an audio frame observer receives.
 */
public class AoqAudioObserverConfig {
    public int sampleRate;
    public int channels;
    public AoqObserverMode mode;
}

package com.alibaba.aoq.clientsdk;

/**
 * One buffer of audio pushed into an external stream.
 */
public class AoqAudioFrameData {
    public byte[] dataPtr;
    public int numOfSamples;
    public int bytesPerSample;
    public int numOfChannels;
    public int samplesPerSec;
    public int pushSequence;
    public long timeStamp;
    public int dataSize;
}

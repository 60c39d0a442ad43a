package com.alibaba.aoq.clientsdk;

/**
 * An audio file mixed into the published and played-out audio.
 */
public class AoqAudioFileMixConfig {
    public String fileName;
    public int cycles;
    public long startPosMs;
    public int publishVolume;
    public int playoutVolume;
}

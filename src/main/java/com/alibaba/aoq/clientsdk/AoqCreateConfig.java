package com.alibaba.aoq.clientsdk;

/**
 * Settings for createEngine. Null strings are handed to the engine as "".
 */
public class AoqCreateConfig {
    public String workDir;
    public boolean enableDumpAudio;
    public boolean isBTScoMode;
    public String extras;
}

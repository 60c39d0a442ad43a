package com.alibaba.aoq.clientsdk;

/**
 * Settings for startAudioPlayer.
 */
public class AoqAudioPlaybackConfig {
    public boolean isDefaultSpeaker;
    public boolean isExternal;
    public boolean isVoipMode;
    public int channel;
}

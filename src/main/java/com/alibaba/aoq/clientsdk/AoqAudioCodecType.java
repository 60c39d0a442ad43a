package com.alibaba.aoq.clientsdk;

/**
 * Audio codecs.
 */
public enum AoqAudioCodecType {
    AoqAudioCodecTypeOpus,
    AoqAudioCodecTypeAac,
    AoqAudioCodecTypePcm;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

package com.alibaba.aoq.clientsdk;

/**
 * Where observed audio frames are taken.
 */
public enum AoqAudioSource {
    AoqAudioSourceCaptured,
    AoqAudioSourcePlayout;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

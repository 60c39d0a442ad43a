package com.alibaba.aoq.clientsdk;

/**
 * Which side of a mixed stream a volume applies to.
 */
public enum AoqAudioStreamDirection {
    AoqAudioStreamDirectionPublish,
    AoqAudioStreamDirectionPlayout;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

package com.alibaba.aoq.clientsdk;

/**
 * The kind of media a track carries.
 */
public enum AoqTrackType {
    AoqTrackTypeAudio,
    AoqTrackTypeVideo;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

package com.alibaba.aoq.clientsdk;

/**
 * Whether encoded video is mirrored.
 */
public enum AoqVideoMirrorMode {
    AoqVideoMirrorModeDisabled,
    AoqVideoMirrorModeEnabled;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

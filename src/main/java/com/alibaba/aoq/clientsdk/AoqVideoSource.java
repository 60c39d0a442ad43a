package com.alibaba.aoq.clientsdk;

/**
 * Where observed video frames are taken.
 */
public enum AoqVideoSource {
    AoqVideoSourceCaptured,
    AoqVideoSourceRemote;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

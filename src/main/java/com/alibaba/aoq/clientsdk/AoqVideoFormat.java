package com.alibaba.aoq.clientsdk;

/**
 * Pixel layouts of raw video frames: I420 comes in three planes, the others packed in data.
 */
public enum AoqVideoFormat {
    AoqVideoFormatI420,
    AoqVideoFormatNV21,
    AoqVideoFormatRGBA;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

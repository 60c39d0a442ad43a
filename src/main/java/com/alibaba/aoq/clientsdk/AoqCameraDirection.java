package com.alibaba.aoq.clientsdk;

/**
 * Which camera captures.
 */
public enum AoqCameraDirection {
    AoqCameraDirectionFront,
    AoqCameraDirectionBack;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

package com.alibaba.aoq.clientsdk;

/**
 * How encoded video follows the device orientation.
 */
public enum AoqVideoOrientationMode {
    AoqVideoOrientationModeAdaptive,
    AoqVideoOrientationModeFixedPortrait,
    AoqVideoOrientationModeFixedLandscape;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

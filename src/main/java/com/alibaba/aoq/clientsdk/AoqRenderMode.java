package com.alibaba.aoq.clientsdk;

/**
 * How a video fills its view.
 */
public enum AoqRenderMode {
    AoqRenderModeAuto,
    AoqRenderModeFill,
    AoqRenderModeCrop;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

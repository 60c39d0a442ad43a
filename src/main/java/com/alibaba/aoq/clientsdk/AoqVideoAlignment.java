package com.alibaba.aoq.clientsdk;

/**
 * Row alignment of observed video frames.
 */
public enum AoqVideoAlignment {
    AoqVideoAlignmentDefault,
    AoqVideoAlignmentEven;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

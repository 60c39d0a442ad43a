package com.alibaba.aoq.clientsdk;

/**
 * Whether an observer only reads frames or may change them.
 */
public enum AoqObserverMode {
    AoqObserverModeReadOnly,
    AoqObserverModeReadWrite;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

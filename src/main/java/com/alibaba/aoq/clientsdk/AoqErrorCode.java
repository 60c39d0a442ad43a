package com.alibaba.aoq.clientsdk;

/**
 * Error codes the engine answers with.
 */
public enum AoqErrorCode {
    /** The engine does not exist, or is in no state for the call. */
    AoqECStateInvalid(-2);

    private final int value;

    AoqErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

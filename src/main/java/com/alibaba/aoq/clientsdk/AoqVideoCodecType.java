package com.alibaba.aoq.clientsdk;

/**
 * Video codecs.
 */
public enum AoqVideoCodecType {
    AoqVideoCodecTypeH264,
    AoqVideoCodecTypeH265;

    /** The value handed to the native engine: the position in this list, from 0. */
    public int getValue() {
        return ordinal();
    }
}

package com.alibaba.aoq.clientsdk;

/**
 * Handed to the native engine, which calls back on it. The frame listeners are handed to
 * setAudioFrameObserver and setVideoFrameObserver.
 */
public interface AoqClientListener {

    interface AoqAudioFrameListener {
    }

    interface AoqVideoFrameListener {
    }
}

package com.alibaba.aoq.clientsdk;

/**
 * The video format a video frame observer receives.
 */
public class AoqVideoObserverConfig {
    public AoqVideoFormat format;
    public AoqVideoAlignment alignment;
    public AoqObserverMode mode;
    public boolean mirrorApplied;
}

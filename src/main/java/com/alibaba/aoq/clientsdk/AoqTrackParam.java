package com.alibaba.aoq.clientsdk;

/**
 * One track to publish or subscribe.
 */
public class AoqTrackParam {
    public AoqTrackType trackType;
}

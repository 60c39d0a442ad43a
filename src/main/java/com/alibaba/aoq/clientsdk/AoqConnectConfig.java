package com.alibaba.aoq.clientsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * What connect needs to join a session.
 */
public class AoqConnectConfig {
    public String token;
    public String sid;
    public String certFingerprint;
    public String workspaceIdHash;
    public List<AoqRelayEndpoint> relayEndpoints;
    // connect does not null-check the track lists, so they start empty.
    public List<AoqTrackParam> publishTracks = new ArrayList<>();
    public List<AoqTrackParam> subscribeTracks = new ArrayList<>();
}

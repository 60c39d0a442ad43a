package com.alibaba.aoq.clientsdk;

/**
 * One relay the engine may connect through.
 */
public class AoqRelayEndpoint {
    public String endpoint;
    public int port;
}

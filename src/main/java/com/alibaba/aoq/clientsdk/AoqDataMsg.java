package com.alibaba.aoq.clientsdk;

/**
 * A data message sent to the session.
 */
public class AoqDataMsg {
    public byte[] data;
}

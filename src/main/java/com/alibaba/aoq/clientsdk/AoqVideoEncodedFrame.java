package com.alibaba.aoq.clientsdk;

/**
 * An already encoded video frame.
 */
public class AoqVideoEncodedFrame {
    public AoqVideoCodecType codec;
    public int width;
    public int height;
    public byte[] data;
    public long timeStamp;
}

package com.alibaba.aoq.clientsdk;

/**
 * A raw video frame: packed in data, or planar in dataY, dataU and dataV.
 */
public class AoqVideoFrame {
    public AoqVideoFormat format;
    public int width;
    public int height;
    public byte[] data;
    public byte[] dataY;
    public byte[] dataU;
    public byte[] dataV;
    public int strideY;
    public int strideU;
    public int strideV;
    public long timeStamp;
}

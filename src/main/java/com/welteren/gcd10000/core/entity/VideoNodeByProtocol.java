/*
 * Holds one video frame with its parsed RealMediaHeader. The constructor with the extra int takes
 * a bare payload. The other takes a buffer that begins with the 28-byte protocol header, and keeps
 * both the whole frame and the payload alone.
 */
package com.welteren.gcd10000.core.entity;

/**
 * 功能：视频节点类
 */
public class VideoNodeByProtocol {
    public RealMediaHeader m_header;
    public byte[] pAVData;
    public byte allData[];
    public int nAVDataSize;

    public VideoNodeByProtocol(RealMediaHeader m_header, byte[] allData,
                               int dataLength) {
        super();
        this.m_header = m_header;
        // 头部长度为28字节
        this.allData = new byte[dataLength + 28];
        // allData must hold at least dataLength + 28 bytes. Example: dataLength 100 copies 128
        // bytes here, and bytes 28 to 127 into pAVData.
        System.arraycopy(allData, 0, this.allData, 0, dataLength + 28);
        this.pAVData = new byte[dataLength];
        System.arraycopy(allData, RealMediaHeader.LENGTH_HEAD, pAVData, 0, dataLength);
        this.nAVDataSize = dataLength;
    }

    @Override
    public String toString() {
        return "VideoNodeByProtocol [" +
                ", frametype=" + m_header.frametype +
                ", tv_sec=" + m_header.getTv_sec() +
                ", tv_msec=" + m_header.getTv_msec() +
                ", nAVDataSize=" + nAVDataSize + "]";
    }

    // 数据不含头部，从起始位置复制
    public VideoNodeByProtocol(RealMediaHeader m_header, byte[] data,
                               int dataLength, int flag) {
        // allData stays null on this path.
        this.m_header = m_header;
        this.pAVData = new byte[dataLength];
        System.arraycopy(data, 0, pAVData, 0, dataLength);
        this.nAVDataSize = dataLength;
    }

}

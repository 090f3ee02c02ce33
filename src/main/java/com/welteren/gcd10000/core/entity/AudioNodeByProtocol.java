/*
 * Holds one audio frame: a parsed RealMediaHeader plus its own copy of the payload and its byte
 * count.
 */
package com.welteren.gcd10000.core.entity;

/**
 * 功能：音频节点类
 */
public class AudioNodeByProtocol {
    public RealMediaHeader m_header;
    public byte[] pAVData;
    public int nAVDataSize;

    public AudioNodeByProtocol(RealMediaHeader m_header, byte[] allData, int dataLength) {
        super();
        this.m_header = m_header;
        this.pAVData = new byte[dataLength];
        // Only the first dataLength bytes are copied, so the caller may reuse allData afterwards;
        // allData shorter than dataLength throws.
        System.arraycopy(allData, 0, pAVData, 0, dataLength);
        this.nAVDataSize = dataLength;
    }
}

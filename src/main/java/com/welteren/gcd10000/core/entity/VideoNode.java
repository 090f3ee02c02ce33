package com.welteren.gcd10000.core.entity;

/**
 * 功能：P2P视频节点类（数据不含头部）
 */
public class VideoNode {
	public RealMediaHeader m_header;
	public byte[] pAVData;
	public int nAVDataSize;

	public VideoNode(RealMediaHeader m_header, byte[] data, int offset, int dataLength) {
		this.m_header = m_header;
		this.pAVData = new byte[dataLength];
		System.arraycopy(data, offset, pAVData, 0, dataLength);
		this.nAVDataSize = dataLength;
	}
}

package com.welteren.gcd10000.core.entity;

/**
 * 功能：本地录像回放视频节点类（数据不含头部）
 */
public class VideoNodeByLocalPlayBack {
	public RealMediaHeader m_header;
	public byte[] pAVData;
	public int nAVDataSize;

	public VideoNodeByLocalPlayBack(RealMediaHeader m_header, byte[] data, int dataLength) {
		this.m_header = m_header;
		this.pAVData = new byte[dataLength];
		System.arraycopy(data, 0, pAVData, 0, dataLength);
		this.nAVDataSize = dataLength;
	}
}

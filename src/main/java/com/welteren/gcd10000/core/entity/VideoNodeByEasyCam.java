package com.welteren.gcd10000.core.entity;

/**
 * 功能：EasyCam视频/音频节点类
 */
public class VideoNodeByEasyCam {
	public RealMediaHeader m_header;
	public byte[] pAVData;
	public int nAVDataSize;
	public int width;
	public int height;
	/**
	 * 是否为回放数据
	 */
	public boolean isPlayback;

	public VideoNodeByEasyCam(RealMediaHeader m_header, byte[] data, int dataLength, int width, int height, boolean isPlayback) {
		this.m_header = m_header;
		this.pAVData = new byte[dataLength];
		System.arraycopy(data, 0, pAVData, 0, dataLength);
		this.nAVDataSize = dataLength;
		this.width = width;
		this.height = height;
		this.isPlayback = isPlayback;
	}
}

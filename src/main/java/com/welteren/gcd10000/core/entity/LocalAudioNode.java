package com.welteren.gcd10000.core.entity;

/**
 * 本地音频节点
 */
public class LocalAudioNode {
	public byte[] audioData;

	public LocalAudioNode(byte[] data, int length) {
		audioData = new byte[length];
		System.arraycopy(data, 0, audioData, 0, length);
	}
}

package com.welteren.gcd10000.core.P2PInterface.obs;

/**
 * 云存储回放开始播放回调
 */
public interface ObsPlayListener {
	void onPlay();
}

package com.welteren.gcd10000.core.P2PInterface.obs;

/**
 * 多通道云回放主通道切换回调
 */
public interface ObsMainChannelListener {
	void onChannelChange(int channel);
}

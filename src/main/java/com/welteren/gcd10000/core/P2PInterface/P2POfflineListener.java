package com.welteren.gcd10000.core.P2PInterface;

/**
 * 设备连接断开回调，ret 为断开原因
 */
public interface P2POfflineListener {
	void onOffline(int ret);
}

package com.welteren.gcd10000.core.P2PInterface.obs;

/**
 * 云存储客户端初始化回调
 */
public interface ObsInitListener {
	void onSuccess();

	void onFail();
}

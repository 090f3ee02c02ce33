package com.welteren.gcd10000.core.P2PInterface;

/**
 * 设备在线检测结果回调，state 同 vRetGetDeviceStatus（0 在线）
 */
public interface IPCallback {
	void onResult(String did, int state);
}

package com.welteren.gcd10000.core.P2PInterface;

/**
 * 低功耗设备进入休眠回调
 */
public interface LowPowwerSleepListener {
	void onSleep();
}

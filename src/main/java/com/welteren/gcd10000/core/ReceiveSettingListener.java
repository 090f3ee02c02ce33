package com.welteren.gcd10000.core;

import android.content.Context;

/**
 * 应用进程内接收设备回复的监听：沿用 SettingListener 把每个回复转换为本应用包内的广播
 */
public class ReceiveSettingListener extends SettingListener {
	private static ReceiveSettingListener instance;

	/**
	 * 第一次调用时记录 context（用于发送广播），以后调用返回同一实例
	 */
	public static synchronized ReceiveSettingListener getInstance(Context context) {
		if (instance == null) {
			if (SettingListener.mcontext == null && context != null) {
				SettingListener.mcontext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			}
			instance = new ReceiveSettingListener();
		}
		return instance;
	}
}

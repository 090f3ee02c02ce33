/*
 * Runs at most one LAN device search at a time. shaking builds a ShakeThread from the handler,
 * multicast lock and search time set beforehand. Later setter calls therefore only affect the next
 * search. shakeThread is cleared only by stopShaking, so after a search ends on its own, isShaking
 * stays true and shaking returns false until stopShaking is called.
 */
package com.welteren.gcd10000.core.shake;

import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * 局域网搜索设备：启动 ShakeThread 广播搜索请求，结果经 handler 返回（what 18 设备应答，17 搜索结束）
 */
public class ShakeManager {
	private static ShakeManager manager;

	private ShakeThread shakeThread;
	private Handler handler;
	private WifiManager.MulticastLock lock;
	/**
	 * 搜索时长（毫秒），每秒广播一次
	 */
	private long searchTime = 10 * 1000;

	private ShakeManager() {
	}

	public static synchronized ShakeManager getInstance() {
		if (manager == null) {
			manager = new ShakeManager();
		}
		return manager;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setLock(WifiManager.MulticastLock lock) {
		this.lock = lock;
	}

	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}

	/**
	 * 开始搜索；正在搜索时返回 false
	 */
	public synchronized boolean shaking() {
		if (shakeThread != null) {
			return false;
		}
		shakeThread = new ShakeThread(handler);
		shakeThread.setHandler(handler);
		shakeThread.setMulticastLock(lock);
		shakeThread.setBroadcastCount(searchTime);
		shakeThread.start();
		return true;
	}

	public synchronized boolean isShaking() {
		return shakeThread != null;
	}

	public synchronized void stopShaking() {
		if (shakeThread != null) {
			shakeThread.stopShake();
			// Clearing the field here is what lets the next shaking call start a new thread.
			shakeThread = null;
		}
	}
}

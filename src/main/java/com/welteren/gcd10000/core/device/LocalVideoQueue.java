package com.welteren.gcd10000.core.device;

/**
 * 本地录像回放解码队列，与 LocalPlayBackVideoFifo 相同
 */
public class LocalVideoQueue extends LocalPlayBackVideoFifo {
	public LocalVideoQueue(int count) {
		super(count);
	}
}

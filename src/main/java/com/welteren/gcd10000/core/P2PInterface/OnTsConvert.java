package com.welteren.gcd10000.core.P2PInterface;

/**
 * TS录像转换完成回调
 */
public interface OnTsConvert {
	void convertSuccess(String path);
}

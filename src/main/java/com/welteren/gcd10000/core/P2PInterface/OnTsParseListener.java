package com.welteren.gcd10000.core.P2PInterface;

/**
 * TS码流解析回调
 */
public interface OnTsParseListener {
	void enableParse(boolean enable);

	void onLoding(boolean loading);

	/**
	 * 当前播放到的时间（毫秒）
	 */
	void updateMoreDataAVInfoDate(long time);
}

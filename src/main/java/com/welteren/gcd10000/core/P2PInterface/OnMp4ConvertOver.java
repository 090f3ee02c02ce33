package com.welteren.gcd10000.core.P2PInterface;

/**
 * 录像/下载转换为MP4的进度与结果
 */
public interface OnMp4ConvertOver {
	void onSuccess(String path);

	void onProgress(int progress);

	void onFail();
}

package com.welteren.gcd10000.core.P2PInterface;

/**
 * 设备录像文件下载进度（0-100）
 */
public interface IFileDownloadListener {
	void updateFileDownProgress(String did, int progress);
}

package com.welteren.gcd10000.core.P2PInterface;

import android.graphics.Bitmap;

/**
 * 音视频数据回调：按设备ID与通道分发解码后的画面及码流信息
 */
public interface IAVListener {
	/**
	 * 音视频状态变化
	 */
	void updateAVInfo(String did, int channel, int state, int value, String message);

	/**
	 * 码流数据（未解码的一帧）及其信息
	 */
	void updateMoreDataAVInfo(String did, int channel, byte[] extra, int scale, int rate, int dataLen, int nType,
			int frameCount, int timeStamp);

	/**
	 * 当前帧的时间（秒）
	 */
	void updateMoreDataAVInfoDate(String did, int channel, int nValue, byte message);

	/**
	 * 解码后的位图画面
	 */
	void updateMoreVFrame(String did, int channel, Bitmap bitmap);

	/**
	 * 解码后的YUV420画面，timeStamp 传码率(KB/s)
	 */
	void updateMoreYUVFrame(String did, int channel, byte[] yuvData, int width, int height, int timeStamp, String chars);
}

package com.welteren.gcd10000.core;

import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/**
 * 设备命令的直接回调（不经广播）
 */
public class DevRetCallback {

	/**
	 * cmd902 的回复，response 为设备返回的完整 HTTP 文本
	 */
	public interface GetCmdRetListener {
		void onCmdRet(String did, String response);
	}

	/**
	 * 按天查询录像的结果
	 */
	public interface GetRecordInfoByDayListener {
		void onSuccess(List<RecordListVO> list);

		void onFail(String result);
	}

	/**
	 * 低功耗设备唤醒结果，state 0 为已唤醒
	 */
	public interface GetWakeupStateListener {
		void onWakeUpResult(String did, int state);
	}
}

package com.welteren.gcd10000.core.P2PInterface.obs;

import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/**
 * 云存储查询结果回调
 */
public interface ObsRetListener {
	void retObsRecordList(List<RecordListVO> list);

	void retObsFile(OBS_FILE file);

	/**
	 * 按月查询结果，每一位表示一天是否有录像
	 */
	void getInfoByMonth(String days);
}

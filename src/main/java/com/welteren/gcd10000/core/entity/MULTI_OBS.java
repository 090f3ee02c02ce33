package com.welteren.gcd10000.core.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多通道云存储录像：各通道合并后的时间段与每个通道的文件列表（通道从0开始）
 */
public class MULTI_OBS {
	public List<OBS_MERGE> listMerge = new ArrayList<>();
	public Map<Integer, List<OBS_FILE>> recordMap = new HashMap<>();

	public static class OBS_MERGE {
		public long beginTime;
		public long endTime;
		public int type;
	}
}

package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 云存储录像文件段
 */
public class OBS_FILE implements Serializable, Comparable<OBS_FILE> {
	public int duration = 0; //录像段时长
	public long size = 0; //录像文件大小
	public String indexes = ""; //索引信息，标示唯一录像段
	public long endtime = 0; //录像结束时间
	public String fileUrl = ""; //文件短链接
	public long beginTime = 0; //录像开始时间
	public String dueTime = "";
	public int type = 1; //录像类型
	public long pos = 0; //I帧在文件中的位置
	public int stream = 0; //码流
	public long i = 0;
	public long time = 0;

	/**
	 * 按开始时间升序
	 */
	@Override
	public int compareTo(OBS_FILE file) {
		return Long.compare(beginTime, file.beginTime);
	}
}

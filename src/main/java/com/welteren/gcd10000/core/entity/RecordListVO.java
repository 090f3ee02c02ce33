package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 录像段（设备TF卡或云存储），时间为 "yyyy-MM-dd HH:mm:ss" 或毫秒时间戳文本
 */
public class RecordListVO implements Serializable {
	public String channel;
	public String type;
	public String start_time;
	public String end_time;
	public String sub_type;
	public String fileUrl;
	private OBS_FILE obs_file;

	public RecordListVO() {
	}

	public RecordListVO(String channel, String type, String start_time, String end_time, String fileUrl) {
		this.channel = channel;
		this.type = type;
		this.start_time = start_time;
		this.end_time = end_time;
		this.fileUrl = fileUrl;
	}

	public String getChannel() {
		return channel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getSub_type() {
		return sub_type;
	}

	public OBS_FILE getObs_file() {
		return obs_file;
	}

	public void setObs_file(OBS_FILE obs_file) {
		this.obs_file = obs_file;
	}

	@Override
	public String toString() {
		return "RecordListVO{type=" + type + ", start_time=" + start_time + ", end_time=" + end_time + ", sub_type=" + sub_type + "}";
	}
}

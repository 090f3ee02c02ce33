package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 协议设备信息
 */
public class DeviceInfoVO implements Serializable {
	public String model = "";
	public String verdor = "";
	public String serial_no = "";
	public int channel;
	public String version = "";
	public String dev_type = "";
}

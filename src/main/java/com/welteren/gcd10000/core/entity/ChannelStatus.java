package com.welteren.gcd10000.core.entity;

/**
 * NVR前端通道状态；界面层以 com.velleno.p6slite.model.ChannelStatus 读取同一对象
 */
public class ChannelStatus extends com.velleno.p6slite.model.ChannelStatus {
	public ChannelStatus(String ch, String status) {
		super(ch, status);
	}
}

package com.welteren.gcd10000.core.entity;

/**
 * NVR前端通道信息；界面层以 com.velleno.p6slite.model.ChannalInfo 读取同一对象
 */
public class ChannalInfo extends com.velleno.p6slite.model.ChannalInfo {
	public ChannalInfo(String index, String UID, String ip, String ch, String port, String username, String password,
			String proto, String status) {
		super(index, UID, ip, ch, port, username, password, proto, status);
	}
}

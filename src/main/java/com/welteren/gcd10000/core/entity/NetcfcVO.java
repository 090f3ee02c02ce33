package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 协议设备网络配置
 */
public class NetcfcVO implements Serializable {
	public String type = "";
	public String dhcp = "";
	public String ip = "";
	public String netmask = "";
	public String gw = "";
	public String mac = "";
	public String dns1 = "";
	public String dns2 = "";
}

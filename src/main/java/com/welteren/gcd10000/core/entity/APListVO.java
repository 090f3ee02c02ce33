package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 设备扫描到的无线热点
 */
public class APListVO implements Serializable {
	private String ssid;
	private String signal;
	private boolean savePassword;
	private boolean selected;

	public APListVO(String ssid, String signal) {
		this.ssid = ssid;
		this.signal = signal;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

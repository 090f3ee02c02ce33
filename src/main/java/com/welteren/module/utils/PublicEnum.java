/*
 * Two picture sources, camera and album, each carrying the integer code that getCode() returns.
 */
package com.welteren.module.utils;

/**
 * 选择图片的来源
 */
public enum PublicEnum {
	GET_PIC_FROM_CAMERA(1), GET_PIC_FROM_LOCATION(2);

	private final int code;

	PublicEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

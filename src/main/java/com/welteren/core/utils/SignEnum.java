package com.welteren.core.utils;

/**
 * 字符串拆分/拼接使用的分隔符，拆分与拼接用同一个值，所以只取正则里无特殊含义的字符
 */
public enum SignEnum {
	COMMA(","), SEMICOLON(";"), COLON(":"), UNDERLINE("_"), MINUS("-"), SPACE(" ");

	private final String value;

	SignEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

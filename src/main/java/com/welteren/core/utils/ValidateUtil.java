package com.welteren.core.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class ValidateUtil {
	/**
	 * value 整体匹配 regex 时返回 true；任一为空返回 false
	 */
	public static boolean check(String regex, String value) {
		if (regex == null || regex.isEmpty() || value == null) {
			return false;
		}
		try {
			return Pattern.compile(regex).matcher(value).matches();
		} catch (Exception e) {
			return false;
		}
	}
}

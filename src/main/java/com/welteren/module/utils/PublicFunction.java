/*
 * Converts dp to pixels and reports whether external storage is mounted.
 */
package com.welteren.module.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 公共方法
 */
public class PublicFunction {
	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, truncated to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 外部存储是否可用
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

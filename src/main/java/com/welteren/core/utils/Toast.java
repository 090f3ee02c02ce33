package com.welteren.core.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 吐司提示
 */
public class Toast {
	public static void makeShort(Context context, String msg) {
		show(context, msg, android.widget.Toast.LENGTH_SHORT);
	}

	public static void makeShort(Context context, int resId) {
		if (context != null) makeShort(context, context.getString(resId));
	}

	public static void makeLong(Context context, String msg) {
		show(context, msg, android.widget.Toast.LENGTH_LONG);
	}

	private static void show(Context context, String msg, int duration) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		android.widget.Toast.makeText(context.getApplicationContext(), msg, duration).show();
	}
}

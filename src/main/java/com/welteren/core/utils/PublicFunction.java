package com.welteren.core.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 公共方法：尺寸换算、字节序转换（小端）、文件保存
 */
public class PublicFunction {
	private static final String TAG = "PublicFunction";

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(Context context, int dpValue) {
		return dip2px(context, (float) dpValue);
	}

	/**
	 * 单字节按无符号读取
	 */
	public static int byteToInt(byte b) {
		return b & 0xff;
	}

	/**
	 * 从数组开头读取4字节小端整数
	 */
	public static int byteToInt(byte[] b) {
		return byteToInt(b, 0);
	}

	/**
	 * 从 index 处读取4字节小端整数
	 */
	public static int byteToInt(byte[] b, int index) {
		return (b[index] & 0xff) | ((b[index + 1] & 0xff) << 8) | ((b[index + 2] & 0xff) << 16)
				| ((b[index + 3] & 0xff) << 24);
	}

	/**
	 * 读取 start 到 end（含）字节组成的小端数值
	 */
	public static long getLong(byte[] b, int start, int end) {
		long value = 0;
		for (int i = end; i >= start; i--) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	/**
	 * 把 value 以小端写入 start 到 end（含）字节
	 */
	public static void setLong(byte[] b, int value, int start, int end) {
		long v = value;
		for (int i = start; i <= end; i++) {
			b[i] = (byte) (v & 0xff);
			v >>= 8;
		}
	}

	/**
	 * 截取 begin 开始的 count 个字节
	 */
	public static byte[] subByte(byte[] b, int begin, int count) {
		byte[] out = new byte[count];
		System.arraycopy(b, begin, out, 0, count);
		return out;
	}

	public static boolean createPath(String path) {
		File file = new File(path);
		return file.exists() || file.mkdirs();
	}

	/**
	 * 以JPEG保存到 dir/fileName，并登记到系统相册
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bmp, String dir, String fileName) {
		createPath(dir);
		File file = new File(dir, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString(), e);
				}
			}
		}
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return true;
	}
}

package com.welteren.module.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 公共常量
 */
public class Const {
	/**
	 * 相机拍照的保存位置
	 */
	public static Uri photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "module_photo.jpg"));
}

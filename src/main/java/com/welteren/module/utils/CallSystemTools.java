/*
 * Static helpers that start the system image picker and decode the chosen or photographed image at
 * roughly a target size. Both readers go through decode(), and getPath() maps a media Uri to its
 * stored file path.
 */
package com.welteren.module.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 调用系统相册与相机，并按目标尺寸读取所选图片
 */
public class CallSystemTools {

	/**
	 * 打开系统相册，结果在 onActivityResult(requestCode) 中返回
	 */
	public static void callSystemPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 读取相机写入 Const.photoUri 的照片并显示
	 */
	public static Bitmap getPictrueFromCamera(Activity activity, ImageView imageView, int width, int height) {
		// Reads from Const.photoUri, so the camera must already have written the photo there.
		Bitmap bm = decode(activity, Const.photoUri, width, height);
		if (bm != null && imageView != null) {
			imageView.setImageBitmap(bm);
		}
		return bm;
	}

	/**
	 * 读取相册返回的图片
	 */
	public static Bitmap getSystemPhotoResult(Activity activity, Intent data, int width, int height) {
		// A cancelled pick may carry no Intent or no Uri; both cases return null.
		if (data == null || data.getData() == null) {
			return null;
		}
		return decode(activity, data.getData(), width, height);
	}

	/**
	 * Makes two passes over the same Uri: the first reads only the dimensions, the second decodes
	 * with a power-of-two sample size. Any exception returns null.
	 */
	private static Bitmap decode(Activity activity, Uri uri, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) return null;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample while both scaled sides stay at or above the target. For
			// 4000×3000 with a 1000×750 target the sample goes to 2, then 4, then stops because
			// 500 < 1000. A zero or negative target keeps the sample at 1.
			while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			// New options clear inJustDecodeBounds, and the stream is reopened because the first
			// pass consumed it.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = activity.getContentResolver().openInputStream(uri);
			if (in == null) return null;
			Bitmap bm = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bm;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 相册图片的文件路径
	 */
	public static String getPath(Activity activity, Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		// Without a cursor the Uri's own path is returned; an empty cursor gives null.
		if (cursor == null) return uri.getPath();
		try {
			int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() ? cursor.getString(index) : null;
		} finally {
			cursor.close();
		}
	}
}

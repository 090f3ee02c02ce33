/*
 * Decodes raw bytes into a Bitmap, and stores or looks up JPEG files keyed by name under the app
 * cache directory. Both file methods build their path through thumbnailFile, so a file saved under
 * a name is found again under that name.
 */
package com.velleno.p6slite.linkwill.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Link 设备录像缩略图的解码与本地缓存（应用缓存目录下 link_thumbnail/&lt;name&gt;.jpg）
 */
public class LinkFileSaveUtils {

    private static final String THUMBNAIL_DIR = "link_thumbnail";

    public static Bitmap ByteToBitMap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // BitmapFactory returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static File thumbnailFile(Context context, String name) {
        File dir = new File(context.getCacheDir(), THUMBNAIL_DIR);
        return new File(dir, name + ".jpg");
    }

    /**
     * 保存缩略图，成功返回 0，失败返回 -1
     */
    public static int saveMessageBitmap(Context context, Bitmap bitmap, String name) {
        if (context == null || bitmap == null || name == null) {
            return -1;
        }
        File file = thumbnailFile(context, name);
        File dir = file.getParentFile();
        // Creates the folder on the first save; if it cannot be created, the result is -1.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a JPEG at quality 90; if compress returns false, the result is -1.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
        } catch (Exception e) {
            // Removes a partly written file after a write error.
            file.delete();
            return -1;
        }
    }

    /**
     * 已保存的缩略图路径，没有时返回空串
     */
    public static String getMessagePathThumbnail(Context context, String name) {
        if (context == null || name == null) {
            return "";
        }
        File file = thumbnailFile(context, name);
        // A missing file is marked by the empty string, not null, so a caller should check for an
        // empty string.
        return file.exists() ? file.getAbsolutePath() : "";
    }
}

/*
 * Supplies the image bytes for a device's screen theme. The user picks a picture through the
 * gallery intent, and startCrop has uCrop write the crop into a per-device file in internal
 * storage. compressCustomImage then shrinks that file in place. readThemeImageBytes returns the
 * custom file's bytes for type 0, or a scaled, recompressed bundled drawable for types 1 to 9.
 * Both paths use scale, which caps the longer side at MAX_SIZE and keeps the aspect ratio.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velleno.p6slite.R;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 设备屏幕主题图片：类型 0 为用户自定义图片（裁剪后保存在私有目录），1~9 为内置的九张预设图
 */
public class ScreenThemeImageHelper {
    private static final String TAG = "ScreenThemeImageHelper";
    private static final String DIR = "screen_theme";
    /**
     * 发给设备的图片最大边长和 JPEG 质量
     */
    private static final int MAX_SIZE = 480;
    private static final int JPEG_QUALITY = 85;

    private static final int[] PRESET_DRAWABLES = {
            R.drawable.ic_screen_management_01,
            R.drawable.ic_screen_management_02,
            R.drawable.ic_screen_management_03,
            R.drawable.ic_screen_management_04,
            R.drawable.ic_screen_management_05,
            R.drawable.ic_screen_management_06,
            R.drawable.ic_screen_management_07,
            R.drawable.ic_screen_management_08,
            R.drawable.ic_screen_management_09};

    /**
     * 设备的自定义主题图片文件（可能还不存在）
     */
    public static File getCustomImageFile(Context context, String did) {
        // Creating the directory here means every caller, including startCrop's output, gets a
        // path whose parent exists.
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A null did maps to the name "_custom.jpg", so every null-id call uses that one file.
        return new File(dir, (did == null ? "" : did) + "_custom.jpg");
    }

    public static boolean hasCustomImage(Context context, String did) {
        File file = getCustomImageFile(context, did);
        // An existing but empty file does not count as a custom image.
        return file.isFile() && file.length() > 0;
    }

    /**
     * 从相册选图的 Intent
     */
    public static Intent buildGalleryPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    public static Uri getPickImageUri(Intent data) {
        return data == null ? null : data.getData();
    }

    /**
     * 裁剪选中的图片，结果写到设备的自定义主题图片文件；结果在 UCrop.REQUEST_CROP 中返回
     */
    public static boolean startCrop(Activity activity, Uri source, String did) {
        if (source == null) return false;
        try {
            File out = getCustomImageFile(activity, did);
            // The output Uri is the device's custom file, which compressCustomImage and
            // readThemeImageBytes read afterwards.
            UCrop.of(source, Uri.fromFile(out)).start(activity);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "startCrop: " + e.getMessage());
            return false;
        }
    }

    /**
     * 把自定义图片缩小到最大边长 MAX_SIZE 并重新压缩
     */
    public static boolean compressCustomImage(Context context, String did) {
        File file = getCustomImageFile(context, did);
        if (!file.isFile()) return false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) return false;
        Bitmap scaled = scale(bitmap);
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (Exception e) {
            LogUtils.e(TAG, "compressCustomImage: " + e.getMessage());
            return false;
        } finally {
            // scale returns the same object when no resize is needed. The scaled copy is therefore
            // recycled only when it differs, so the source is not recycled twice.
            if (scaled != bitmap) scaled.recycle();
            bitmap.recycle();
        }
    }

    /**
     * 读取要发给设备的主题图片数据：0 为自定义图片文件，1~9 为对应的预设图（JPEG）
     */
    public static byte[] readThemeImageBytes(Context context, String did, int themeType) throws Exception {
        // Type 0 sends the file as stored, with no scaling here, so the size cap holds only if
        // compressCustomImage has run. A missing file returns null.
        if (themeType == 0) {
            File file = getCustomImageFile(context, did);
            if (!file.isFile()) return null;
            try (InputStream in = new FileInputStream(file)) {
                return IOUtils.is2byte(in);
            }
        }
        // Types 1 to 9 index PRESET_DRAWABLES from zero, so type 3 reads ic_screen_management_03.
        // Any other value returns null.
        if (themeType < 1 || themeType > PRESET_DRAWABLES.length) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), PRESET_DRAWABLES[themeType - 1]);
        if (bitmap == null) return null;
        Bitmap scaled = scale(bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        if (scaled != bitmap) scaled.recycle();
        bitmap.recycle();
        return out.toByteArray();
    }

    private static Bitmap scale(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int max = Math.max(w, h);
        if (max <= MAX_SIZE) return bitmap;
        // For a 1920x1080 bitmap the ratio is 480/1920 = 0.25, giving 480x270. A bitmap whose
        // longer side is 480 or less is returned unchanged.
        float ratio = (float) MAX_SIZE / max;
        return Bitmap.createScaledBitmap(bitmap, Math.round(w * ratio), Math.round(h * ratio), true);
    }
}

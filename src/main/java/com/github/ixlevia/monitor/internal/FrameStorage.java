/*
 * Saves captured Bitmaps as JPEG files in one folder per style, and lists or deletes them.
 * saveBitmap lowers JPEG quality step by step until the bytes fit the size cap. If no quality
 * fits, it shrinks the bitmap by 0.8 and tries again, and only the fitting bytes are written to
 * disk. Files live under the app's external Pictures directory, or its internal files directory
 * when that is unavailable, and the folder path is recomputed on every call. getRecords rebuilds
 * records from the files alone.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.github.ixlevia.monitor.FrameRecord;
import com.github.ixlevia.monitor.MaterialStyle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 截图落盘实现，按广告风格分目录存放 JPEG。
 */
public final class FrameStorage {

    /**
     * Common subfolder below the storage root; each style's folder sits inside it.
     */
    private static final String ROOT_DIR = "material_monitor";

    /** JPEG 压缩时每轮降低的质量步长。 */
    private static final int QUALITY_STEP = 8;
    /**
     * Lowest quality tried. Starting at 96, the qualities are 96, 88, 80, 72, 64, 56, 48, 40, 32;
     * starting at 90, they are 90, 82, 74, 66, 58, 50, 42, 34.
     */
    private static final int MIN_JPEG_QUALITY = 30;

    /** 压缩后仍超过上限时，逐段缩放的比例（每次 ×{@link #DOWNSCALE_RATIO}）。 */
    private static final float DOWNSCALE_RATIO = 0.8f;
    /**
     * Scaling passes after the first attempt, so at most four sizes are tried; 1000x2000 goes to
     * 800x1600, 640x1280, then 512x1024.
     */
    private static final int MAX_DOWNSCALE_PASSES = 3;

    private final Application application;

    public FrameStorage(Application application) {
        this.application = application;
    }

    /**
     * Sorts newest first by last-modified time and skips directories. Each record gets the style,
     * the file's last-modified time and the file; all other fields are "" or 0. A missing folder
     * or any error gives an empty list.
     */
    public List<FrameRecord> getRecords(MaterialStyle style) {
        try {
            File[] files = getStyleDir(style).listFiles();
            if (files == null || files.length == 0) {
                return new ArrayList<FrameRecord>();
            }
            List<File> fileList = new ArrayList<File>();
            Collections.addAll(fileList, files);
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            List<FrameRecord> records = new ArrayList<FrameRecord>();
            for (File file : fileList) {
                if (!file.isFile()) {
                    continue;
                }
                long lastModified = file.lastModified();
                records.add(new FrameRecord(
                        "",
                        "",
                        style,
                        "",
                        lastModified,
                        0L,
                        0L,
                        0L,
                        "",
                        file
                ));
            }
            return records;
        } catch (Throwable t) {
            LogUtil.w("[storage]", "getRecords failed", t);
            return new ArrayList<FrameRecord>();
        }
    }

    /**
     * Returns false for a null record, a null file or a file already gone; otherwise returns the
     * result of File.delete.
     */
    public boolean deleteRecord(FrameRecord record) {
        if (record == null || record.file == null || !record.file.exists()) {
            return false;
        }
        return record.file.delete();
    }

    /**
     * Returns the written file, or null when the bitmap is null, the folder cannot be created, or
     * no quality fits even after scaling. The caller's bitmap is never recycled here; only scaled
     * copies made here are.
     */
    public File saveBitmap(Bitmap bitmap,
                           MaterialStyle style,
                           String secPid,
                           String activityHash,
                           String uuid,
                           int maxFileSizeKb,
                           long captureTimeMillis,
                           boolean isAd) {
        if (bitmap == null) {
            return null;
        }
        LogUtil.FramePerf.storageSaveBegin(bitmap, maxFileSizeKb, isAd);
        File dir = getStyleDir(style);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File originFile = new File(dir, buildFileName(style, secPid, activityHash, uuid, captureTimeMillis));
        // Kilobytes to bytes in long arithmetic, e.g. 200 gives 204800.
        final long maxBytes = (long) maxFileSizeKb * 1024L;
        // Ad frames start at a higher JPEG quality than other frames.
        int initialQuality = isAd ? 96 : 90;

        Bitmap working = bitmap;
        boolean releaseWorking = false;
        try {
            for (int pass = 0; pass <= MAX_DOWNSCALE_PASSES; pass++) {
                CompressResult result = compressUntilFits(working, initialQuality, maxBytes);
                if (result.bytes != null) {
                    File saved = writeBytes(originFile, result.bytes);
                    LogUtil.FramePerf.storageSaveOk(working, saved.length(), result.quality, pass);
                    return saved;
                }
                if (pass == MAX_DOWNSCALE_PASSES) {
                    break;
                }
                int nw = Math.max(1, (int) (working.getWidth() * DOWNSCALE_RATIO));
                int nh = Math.max(1, (int) (working.getHeight() * DOWNSCALE_RATIO));
                // A bitmap already at 1x1 cannot shrink, so another pass would repeat the same
                // failed attempt.
                if (nw == working.getWidth() && nh == working.getHeight()) {
                    break;
                }
                LogUtil.FramePerf.storageSaveDownscale(pass, working, nw, nh);
                Bitmap scaled = Bitmap.createScaledBitmap(working, nw, nh, true);
                // Recycles only the previous scaled copy. On the first pass releaseWorking is
                // false, because working is still the caller's bitmap.
                if (releaseWorking && working != bitmap) {
                    working.recycle();
                }
                working = scaled;
                releaseWorking = true;
            }
        } catch (Throwable t) {
            LogUtil.w("[storage]", "saveBitmap failed", t);
        } finally {
            if (releaseWorking && working != bitmap) {
                try {
                    working.recycle();
                } catch (Throwable ignored) {
                }
            }
        }
        // Removes any file left by a failed attempt, so a partial JPEG is not listed later.
        if (originFile.exists()) {
            originFile.delete();
        }
        LogUtil.FramePerf.storageSaveFailed(bitmap, maxBytes);
        return null;
    }

    /** @return 命中返回字节数组与 JPEG 质量；{@code bytes} 为 null 表示当前 bitmap 无法压到 maxBytes 以内。 */
    private static CompressResult compressUntilFits(Bitmap bitmap, int startQuality, long maxBytes) {
        // One buffer is reused for every quality, and reset clears it before each attempt. A
        // compress call that returns false moves on to the next lower quality.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(64 * 1024);
        for (int quality = startQuality; quality >= MIN_JPEG_QUALITY; quality -= QUALITY_STEP) {
            baos.reset();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)) {
                continue;
            }
            if (baos.size() <= maxBytes) {
                return new CompressResult(baos.toByteArray(), quality);
            }
        }
        return new CompressResult(null, -1);
    }

    /**
     * Holds the fitting JPEG bytes and the quality that produced them; quality is -1 when bytes is
     * null.
     */
    private static final class CompressResult {
        final byte[] bytes;
        final int quality;

        CompressResult(byte[] bytes, int quality) {
            this.bytes = bytes;
            this.quality = quality;
        }
    }

    /**
     * Writes the whole array and returns the file. On failure it deletes any partly written file
     * and returns null.
     */
    private static File writeBytes(File file, byte[] bytes) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
        } catch (Throwable t) {
            LogUtil.w("[storage]", "writeBytes failed", t);
            if (file.exists()) {
                file.delete();
            }
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file;
    }

    /**
     * Unlike getRecords, returns raw directory entries in listing order, with an empty array
     * instead of null.
     */
    File[] listStyleFiles(MaterialStyle style) {
        File[] files = getStyleDir(style).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Name pattern: style folder name, capture time as yyyyMMdd_HHmmss_SSS in the default time
     * zone, then _p, _s and _u each followed by a shortened id, ending in .jpg. Locale.US keeps
     * the digits ASCII.
     */
    private String buildFileName(MaterialStyle style,
                                 String secPid,
                                 String activityHash,
                                 String uuid,
                                 long captureTimeMillis) {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(captureTimeMillis));
        String secPidShort = shortId(secPid);
        String activityShort = shortId(activityHash);
        String uuidShort = shortId(uuid);
        return style.getFolderName() + "_" + timestamp
                + "_p" + secPidShort
                + "_s" + activityShort
                + "_u" + uuidShort
                + ".jpg";
    }

    /**
     * Null or empty input gives "na". Otherwise only letters, digits, '_' and '-' are kept, and
     * then at most the last 10 characters, so "ab:cd-1234567890" becomes "1234567890". Input made
     * only of other characters becomes "".
     */
    private String shortId(String value) {
        if (TextUtils.isEmpty(value)) {
            return "na";
        }
        String cleaned = value.replaceAll("[^A-Za-z0-9_\\-]", "");
        if (cleaned.length() <= 10) {
            return cleaned;
        }
        return cleaned.substring(cleaned.length() - 10);
    }

    /**
     * Uses internal storage when getExternalFilesDir returns null. The folder is not created here;
     * saveBitmap creates it.
     */
    private File getStyleDir(MaterialStyle style) {
        File pictureDir = application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File root;
        if (pictureDir != null) {
            root = new File(pictureDir, ROOT_DIR);
        } else {
            root = new File(application.getFilesDir(), ROOT_DIR);
        }
        return new File(root, style.getFolderName());
    }
}

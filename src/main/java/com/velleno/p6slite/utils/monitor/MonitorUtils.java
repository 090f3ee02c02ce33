/*
 * Shows a stored screenshot of one device channel as a monitor's placeholder picture. Each
 * overload first fills mDefaultImgPath by scanning the screenshotByDevice folder under the app's
 * external files directory, but only while the map is empty, so later calls reuse that first scan
 * whatever device id they pass. The ImageView overload hands the chosen path to Glide. The
 * EasyMonitorView overloads decode the file, turn it into planar YUV 4:2:0 bytes with
 * convertBitmapToYuv420p and pass those bytes with the bitmap size to the view's monitor.
 */
package com.velleno.p6slite.utils.monitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.LogUtils;

import java.io.File;
import java.util.HashMap;

public class MonitorUtils {

    /**
     * Maps a channel number to a screenshot path. A later file for the same channel overwrites an
     * earlier one, in the order File.list returns names.
     */
    protected HashMap<Integer, String> mDefaultImgPath = new HashMap<>();

    public void setDefaultMonitorImage(Context mContext, ImageView monitor, String mDid, int channel) {
        if (monitor == null) {
            return;
        }
        // Example: for a name like <did>_CH_3_0.jpg the text between the last _CH_ and the last
        // .jpg is 3_0, which is cut at its first underscore to 3. A part that is not a plain
        // integer makes Integer.parseInt throw NumberFormatException.
        if (mDefaultImgPath.isEmpty()) {
            String prefix = MyApplication.app.getExternalFilesDir(null).getAbsolutePath()
                    + "/p6slite/screenshotByDevice/";
            File file = new File(prefix);
            // File.list gives null for a missing folder, which leaves the map empty so nothing is
            // shown.
            String[] names = file.list();
            if (names != null && names.length > 0) {
                for (String name : names) {
                    if (name.contains(mDid) && name.contains("_CH_") && name.contains(".jpg")) {
                        String ch = name.substring(name.lastIndexOf("_CH_") + 4,
                                name.lastIndexOf(".jpg"));
                        if (ch.contains("_")) {
                            ch = ch.substring(0, ch.indexOf("_"));
                        }
                        String path = prefix + name;
                        LogUtils.e("TAG", "channel =   " + ch + "  path = " + path);
                        mDefaultImgPath.put(Integer.parseInt(ch), path);
                    }
                }
            }
        }
        if (!mDefaultImgPath.isEmpty()) {
            String path = mDefaultImgPath.get(channel);
            // The file is decoded only to confirm it is a readable image, and Glide then loads the
            // path by itself. A missing or unreadable entry leaves the view as it is.
            if (!TextUtils.isEmpty(path) && BitmapFactory.decodeFile(path) != null) {
                Glide.with(mContext).load(path).into(monitor);
            }
        }
    }

    public void setDefaultMonitorImage(EasyMonitorView monitor, String mDid, int channel) {
        if (monitor == null) {
            return;
        }
        if (mDefaultImgPath.isEmpty()) {
            String prefix = MyApplication.app.getExternalFilesDir(null).getAbsolutePath()
                    + "/p6slite/screenshotByDevice/";
            File file = new File(prefix);
            String[] names = file.list();
            if (names != null && names.length > 0) {
                for (String name : names) {
                    if (name.contains(mDid) && name.contains("_CH_") && name.contains(".jpg")) {
                        String ch = name.substring(name.lastIndexOf("_CH_") + 4,
                                name.lastIndexOf(".jpg"));
                        if (ch.contains("_")) {
                            ch = ch.substring(0, ch.indexOf("_"));
                        }
                        String path = prefix + name;
                        LogUtils.e("TAG", "channel =   " + ch + "  path = " + path);
                        mDefaultImgPath.put(Integer.parseInt(ch), path);
                    }
                }
            }
        }
        if (!mDefaultImgPath.isEmpty()) {
            String path = mDefaultImgPath.get(channel);
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    // The picture is drawn by feeding one raw YUV frame to the monitor, at the
                    // decoded bitmap's own width and height.
                    monitor.getMonitor().operateYUVData(convertBitmapToYuv420p(bitmap),
                            bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
    }

    @Deprecated
    public void setDefaultMonitorImage(EasyMonitorView monitor, String mDid, int channel, boolean isFaker) {
        if (monitor == null) {
            return;
        }
        if (mDefaultImgPath.isEmpty()) {
            String prefix = MyApplication.app.getExternalFilesDir(null).getAbsolutePath()
                    + "/p6slite/screenshotByDevice/";
            File file = new File(prefix);
            String[] names = file.list();
            if (names != null && names.length > 0) {
                for (String name : names) {
                    if (name.contains(mDid) && name.contains("_CH_") && name.contains(".jpg")) {
                        String ch = name.substring(name.lastIndexOf("_CH_") + 4,
                                name.lastIndexOf(".jpg"));
                        if (ch.contains("_")) {
                            ch = ch.substring(0, ch.indexOf("_"));
                        }
                        String path = prefix + name;
                        LogUtils.e("TAG", "channel =   " + ch + "  path = " + path);
                        mDefaultImgPath.put(Integer.parseInt(ch), path);
                    }
                }
            }
        }
        if (!mDefaultImgPath.isEmpty()) {
            String path = mDefaultImgPath.get(channel);
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    // The clipped bitmap's size, not the original's, is sent with the frame.
                    Bitmap clipped = isFaker
                            ? BitmapUtils.clipLeftBitmap(bitmap)
                            : BitmapUtils.clipRightBitmap(bitmap);
                    monitor.getMonitor().operateYUVData(
                            convertBitmapToYuv420p(clipped),
                            clipped.getWidth(), clipped.getHeight());
                }
            }
        }
    }

    /**
     * The output is in I420 order: a full-size Y plane, then a U plane and a V plane of (width/2)
     * by (height/2) each. With odd sides the last column or row is left out of the chroma and the
     * trailing bytes stay zero, so a 3x3 bitmap gives 13 bytes of which 11 are written. Alpha is
     * ignored.
     */
    protected byte[] convertBitmapToYuv420p(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];

        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        byte[] yuv = new byte[width * height * 3 / 2];
        byte[] yValues = new byte[width * height];
        byte[] uValues = new byte[width * height];
        byte[] vValues = new byte[width * height];

        int yIndex = 0;
        int uIndex = 0;
        int vIndex = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // The Y weights sum to 256, so white gives (256*255)>>8 = 255. The U and V weights
                // each sum to zero, so any gray pixel gets 128 for both.
                int argbValue = argb[i * width + j];
                int r = (argbValue >> 16) & 0xff;
                int g = (argbValue >> 8) & 0xff;
                int b = argbValue & 0xff;

                // Y
                yValues[yIndex++] = (byte) Math.max(0, Math.min(255,
                        ((77 * r + 150 * g + 29 * b) >> 8)));

                // U and V
                uValues[uIndex++] = (byte) Math.max(0, Math.min(255,
                        ((-43 * r - 85 * g + 128 * b) >> 8)
                                + 128));
                vValues[vIndex++] = (byte) Math.max(0, Math.min(255,
                        ((128 * r - 107 * g - 21 * b) >> 8)
                                + 128));
            }
        }

        int uvWidth = width / 2;
        int uvHeight = height / 2;

        // average each 2x2 block into one U and one V sample
        for (int i = 0; i < uvHeight; i++) {
            for (int j = 0; j < uvWidth; j++) {
                // The four indexes are the top-left, top-right, bottom-left and bottom-right
                // pixels of block (i, j). Masking with & 0xff undoes the signed byte cast before
                // summing.
                int uIndex4 = (i * 2 * width + j * 2);
                int vIndex4 = uIndex4 + 1;
                int uIndex5 = uIndex4 + width;
                int vIndex5 = uIndex5 + 1;
                int u = (uValues[uIndex4] & 0xff)
                        + (uValues[vIndex4] & 0xff)
                        + (uValues[uIndex5] & 0xff)
                        + (uValues[vIndex5] & 0xff);
                int v = (vValues[uIndex4] & 0xff)
                        + (vValues[vIndex4] & 0xff)
                        + (vValues[uIndex5] & 0xff)
                        + (vValues[vIndex5] & 0xff);

                // U goes right after the Y plane and V one quarter-plane further on. The sum
                // divided by 4 is the truncated average of the block.
                yuv[width * height + uvWidth * i + j] = (byte) (u / 4);
                yuv[width * height + uvWidth * uvHeight + uvWidth * i + j] = (byte) (v / 4);
            }
        }
        // Y occupies the first width*height bytes, which the chroma writes never touch, so it can
        // be copied last.
        System.arraycopy(yValues, 0, yuv, 0, yValues.length);
        return yuv;
    }
}

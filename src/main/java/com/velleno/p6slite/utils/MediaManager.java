/*
 * Builds file names and storage paths for screenshots, recordings and face images, and copies
 * images and MP4 videos into the shared gallery. Each gallery save method builds a name from a
 * device id, a timestamp, a one-based channel number after "_CH_" and a nickname, then branches on
 * SDK level. From API 29 it inserts a MediaStore row with a relative path and streams the data
 * into it. Below that it writes a file under the external storage root and registers its absolute
 * path. Private paths come from getExternalFilesDir plus the folder constants, with getParentPath
 * creating folders first, and several methods only return paths for other code to fill.
 */
package com.velleno.p6slite.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.VideoFileModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;

/*
 * 此工具类兼容Android不同的版本
 * */
public class MediaManager {
    private static final String TAG = "MediaManager";
    /**
     * 媒体资源本地保存路径
     */
    public static final String SCREEN_SHOT_PATH = "/p6slite/screenshot/"; //截图、高清图片保存地址
    /**
     * These folder suffixes are appended to the app's external files directory; their leading and
     * trailing slashes let a file name follow directly.
     */
    public static final String RECORD_VIDEO_PATH = "/p6slite/videos/";   //视频、音频保存地址
    public static final String IMAGE_FACE_PATH = "/p6slite/faceImg/";   //人脸图片保存地址
    public static final String SCREEN_SHOT_BY_DEVICE_PATH = "/p6slite/screenshotByDevice/";   //略缩图
    /**
     * Android10.0之后图片、视频、音频保存格式
     */
    public static final String OS_10_SCREEN_SHOT_PATH = "Pictures/P6SLite/screenshot"; //截图、高清图片保存地址
    public static final String OS_10_DID_QR_PATH = "Pictures/P6SLite";                 //DID二维码保存地址
    /**
     * The Pictures and Movies prefixes are the standard MediaStore top folders; on API 29+ they
     * become RELATIVE_PATH, and below it they become a folder under the external storage root.
     */
    public static final String OS_10_VIDEO_PATH = "Movies/P6SLite/videos";            //视频、音频保存地址

    /**
     * 文件格式
     */
    public static final String IMAGE_TYPE = ".jpg";
    /**
     * recordPrepareProtocol and recordPrepareCloud names end in .prv, while getRemoteRecordName
     * chooses among .prv, .mp4 and .avi by the requested type.
     */
    public static final String PROTOCOL_TYPE = ".prv";
    public static final String MP4_TYPE = ".mp4";
    public static final String AVI_TYPE = ".avi";

    /**
     * 文件名解析判断方案
     */
    public static final String OS_10_IMG_JUDGE = "_CH_";
    public static final String OS_10_IMG_JUDGE_1 = "-";


    /**
     * 获取父级路径，不存在时创建
     *
     * @param dir1
     * @return
     */
    private static String getParentPath(String dir1) {
        // mkdirs creates any missing parents, but its result is not checked, so the absolute path
        // is returned whether or not creation worked.
        File dir = new File(dir1);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 删除文件 or 文件夹
     *
     * @param dir
     */
    public static void deleteLocalDir(String dir) {
        File dirfile = new File(dir);
        // Recurses depth-first so each directory is emptied before its own delete, since
        // File.delete fails on a non-empty directory; a missing path is ignored.
        if (dirfile.exists()) {
            if (dirfile.isDirectory()) {
                File[] files = dirfile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    MediaManager.deleteLocalDir(files[i].getPath());
                }
            }
            dirfile.delete();
        }
    }

    /**
     * 图片大小缩放比例控制器
     *
     * @param bitmap
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap scaleImage(Bitmap bitmap, float newWidth, float newHeight) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // An exact 2880x1624 request is replaced by 2960x1665 before the factors are computed; any
        // other size is used as given.
        if (newWidth == 2880 && newHeight == 1624) {
            newWidth = 2960;
            newHeight = 1665;
        }
        // Factors are float ratios of target to source size, e.g. a 1920x1080 source scaled to
        // 960x540 gives 0.5 and 0.5; width and height scale independently, so the aspect ratio
        // follows the request.
        float scaleWidth = (newWidth) / width;
        float scaleHeight = (newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        try {
            // The source bitmap is recycled here, so callers must use only the returned bitmap
            // afterwards.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBmp;
    }

    /**
     * Android Q以上分享照片到相册
     *
     * @param context        上下文
     * @param imgBitmap      图片的bitmap
     * @param imgName        图片名字
     * @param saveNewDirName 指定文件夹名字，存储到Pictures/newDirName下面
     * @return
     */
    public static boolean shareImg2AlbumAboveOS10(Context context, Bitmap imgBitmap,
                                                  String imgName, String saveNewDirName) {
        ContentValues contentValues = new ContentValues();
        // The MediaStore insert creates the gallery entry before any bytes are written;
        // RELATIVE_PATH exists only from API 29, which is why callers branch on SDK_INT >= 29.
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imgName);
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        /* 这里表示存储到Pictures文件夹下的新建文件夹 */
        contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, saveNewDirName);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        // A null URI means the provider gave no row, and the method returns false without writing.
        Uri insertUri = contentResolver.insert(uri, contentValues);
        if (insertUri != null) {
            LogUtils.e("MediaManager_", "insertUri:" + insertUri.toString());
            OutputStream os = null;
            try {
                os = contentResolver.openOutputStream(insertUri);
                // compress writes JPEG at quality 90 straight into the provider stream; a failure
                // closing the stream in finally replaces the pending true with false.
                imgBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Android Q以下分享照片到相册
     *
     * @param context        上下文
     * @param imgBitmap      图片的bitmap
     * @param imgName        图片名字
     * @param saveNewDirName 指定文件夹名字，存储到Pictures/newDirName下面
     * @return
     */
    public static boolean shareImg2AlbumBelowOS10(Context context, Bitmap imgBitmap,
                                                  String imgName, String saveNewDirName) {
        //低版本使用SDK公共保存目录-- Environment.getExternalStorageDirectory() 创建子级目录
        Uri uri;
        // Below API 29 the folder sits directly under the external storage root, e.g.
        // Pictures/P6SLite/screenshot gives <root>/Pictures/P6SLite/screenshot/, which
        // getParentPath creates before writing.
        String saveDir =
                Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + saveNewDirName + File.separator;
        getParentPath(saveDir);
        String saveSource = saveDir + imgName;
        //创建文件
        FileOutputStream fileOutputStream = null;
        try {
            // Any failure while opening or writing closes the stream if it was opened and returns
            // false, so no MediaStore row is added for that file.
            fileOutputStream = new FileOutputStream(saveSource);
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
        //其次把文件插入到系统图库
        File file = new File(saveSource);
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imgName);
        // DATA carries the absolute file path so the gallery row points at the file just written;
        // true is returned once the file is written, whether or not the insert yields a URI.
        contentValues.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        ContentResolver contentResolver = context.getContentResolver();
        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri != null) {
            LogUtils.e("MediaManager_", "insertUri:" + uri.toString());
            return true;
        }
        return true;
    }


    /**
     * Android Q以上保存mp4到相册
     *
     * @param context
     * @param filePath
     * @param fileName
     * @param saveNewDirName
     */

    private static boolean shareMp42AlbumAboveOS10(Context context, String filePath,
                                                   String fileName, String saveNewDirName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        /* 这里表示存储到Movies文件夹下的新建文件夹 */
        contentValues.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, saveNewDirName);
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Uri insertUri = contentResolver.insert(uri, contentValues);
        // As with images, a null URI skips the copy and returns false.
        if (insertUri != null) {
            LogUtils.e("MediaManager_", "mp4 insertUri:" + insertUri.toString());
            OutputStream os = null;
            FileInputStream fis = null;
            try {
                // The source file is copied into the provider stream in 1 KB chunks until read
                // returns -1; an IOException falls through to the final return false, and both
                // streams are closed in finally.
                fis = new FileInputStream(filePath);
                os = contentResolver.openOutputStream(insertUri);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }

                os.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Android Q以下保存mp4到相册
     *
     * @param context
     * @param filePath
     * @param fileName
     * @param saveNewDirName
     */
    private static boolean shareMp42AlbumBelowOS10(Context context, String filePath,
                                                   String fileName, String saveNewDirName) {
        //低版本使用SDK公共保存目录-- Environment.getExternalStorageDirectory() 创建子级目录
        Uri uri;
        // Mirrors the image path below API 29: the MP4 is copied byte for byte into <external
        // root>/saveNewDirName/fileName and then registered with its absolute path in DATA.
        String saveDir =
                Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + saveNewDirName + File.separator;
        getParentPath(saveDir);
        String saveSource = saveDir + fileName;
        //创建文件
        FileInputStream fis = null;
        FileOutputStream outputStream = null;
        try {
            // On any exception both streams are closed if open and false is returned before a
            // gallery row is made.
            fis = new FileInputStream(filePath);
            outputStream = new FileOutputStream(saveSource);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.flush();
            outputStream.close();
            fis.close();
        } catch (Exception e) {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
        //其次把文件插入到系统图库
        File file = new File(saveSource);
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
        contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        ContentResolver contentResolver = context.getContentResolver();
        uri =
                contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri != null) {
            LogUtils.e("MediaManager_", "mp4 insertUri:" + uri.toString());
            return true;
        }
        return true;
    }


    /**
     * 截屏图片保存方法
     *
     * @param context
     * @param did
     * @param imageName
     * @param channel
     * @return
     */
    public static boolean saveScreenShot(Context context, String did, int channel, Bitmap imageName, String nickName) {
        // File.separator in the nickname becomes "0" so the name stays one path segment; nickName
        // must be non-null, since contains runs before any check.
        if (nickName.contains(File.separator)) {
            nickName = nickName.replace(File.separator, "0");
        }
        if (imageName == null) return false;//保存图片不能空

        // Name layout is did_time_CH_<channel+1>_imageName<nick>.jpg; channel arrives zero-based,
        // so channel 0 appears as _CH_1.
        String fileName = did + "_" + TimeUtils.getFormatTime1() + OS_10_IMG_JUDGE + (channel + 1) + "_imageName" + nickName + IMAGE_TYPE;
        if (Build.VERSION.SDK_INT >= 29) {
            return shareImg2AlbumAboveOS10(context, imageName, fileName, OS_10_SCREEN_SHOT_PATH);
        } else {
            return shareImg2AlbumBelowOS10(context, imageName, fileName, OS_10_SCREEN_SHOT_PATH);
        }
    }


    public static boolean shareRemoteImg2Sys(Context context, String imgName, String imagPath) {
        // decodeFile returns null for a missing or undecodable file, which is reported as false
        // before anything is inserted.
        Bitmap imgBitmap = BitmapFactory.decodeFile(imagPath);
        if (imgBitmap == null) return false;//保存图片不能空
        if (Build.VERSION.SDK_INT >= 29) {
            return shareImg2AlbumAboveOS10(context, imgBitmap, imgName, OS_10_SCREEN_SHOT_PATH);
        } else {
            return shareImg2AlbumBelowOS10(context, imgBitmap, imgName, OS_10_SCREEN_SHOT_PATH);
        }
    }


    /**
     * 将mp4保存到相册
     *
     * @param context
     * @param mp4Path
     */
    public static void shareMp4ToSystem(Context context, String mp4Path, String path) {
        LogUtils.e("mp4_", "mp4Path:" + mp4Path);
        // Takes the text after the last '/', e.g. a/b/c.mp4 gives c.mp4; with no slash lastIndexOf
        // is -1 and the whole string is used. path is the target folder: RELATIVE_PATH on API 29+,
        // a folder under the external root below.
        String fileName = mp4Path.substring(mp4Path.lastIndexOf("/") + 1, mp4Path.length());
        LogUtils.e("mp4_", "fileName:" + fileName);
        if (Build.VERSION.SDK_INT >= 29) {
            MediaManager.shareMp42AlbumAboveOS10(context, mp4Path, fileName, path);
        } else {
            MediaManager.shareMp42AlbumBelowOS10(context, mp4Path, fileName, path);
        }
    }


    /**
     * 截屏ICCID
     *
     * @param context
     * @param iccid
     * @param imageName
     * @return
     */
    public static boolean saveScreenICCID(Context context, String iccid, Bitmap imageName) {
        if (imageName == null) return false;//保存图片不能空
        // ICCID snapshots carry no channel marker: iccid_time.jpg.
        String fileName = iccid + "_" + TimeUtils.getFormatTime1() + IMAGE_TYPE;
        if (Build.VERSION.SDK_INT >= 29) {
            return shareImg2AlbumAboveOS10(context, imageName, fileName, OS_10_SCREEN_SHOT_PATH);
        } else {
            return shareImg2AlbumBelowOS10(context, imageName, fileName, OS_10_SCREEN_SHOT_PATH);
        }
    }

    public static String saveScreenPresetPoint(Context context, String did, int channel, int point, Bitmap imageName) {
        if (imageName == null) return null;//保存图片不能空
        FileOutputStream outputStream = null;
        //本地目录创建
        String dir = context.getExternalFilesDir(null).getAbsolutePath() + SCREEN_SHOT_PATH;
        getParentPath(dir);
        // Name layout did_channel_point_time.jpg uses the raw zero-based channel, unlike the
        // gallery names. The full path is returned on success and null on a missing bitmap or
        // write failure, and no gallery row is made.
        String imagePath = dir + "/" + did + "_" + channel + "_" + point + "_" + TimeUtils.getFormatTime1() + IMAGE_TYPE;
        try {
            outputStream = new FileOutputStream(imagePath);
            // Quality 100 is used for this private copy, against 90 for gallery copies.
            imageName.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return imagePath;
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return null;
        }
    }


    /**
     * 删除已选择的视频
     *
     * @param path
     */
    public static void delSelectVideo(Context context, String path) {
        // path is a file name inside the recordings folder; that file is deleted, then a sibling
        // with the same base name and .mp4, e.g. x.prv also removes x.mp4.
        File avvf = new File(context.getExternalFilesDir(null).getAbsolutePath() + RECORD_VIDEO_PATH + path);
        if (avvf.exists()) {
            avvf.delete();
        }
        // path must contain a dot, because lastIndexOf returns -1 otherwise and substring throws.
        String mp4Name = path.substring(0, path.lastIndexOf("."));
        File mp4File = new File(context.getExternalFilesDir(null).getAbsolutePath() + RECORD_VIDEO_PATH + mp4Name + MP4_TYPE);
        if (mp4File.exists()) {
            mp4File.delete();
        }
    }

    public static void delSelectFile(String path) {
        // Null or empty paths are ignored, and a path that does not exist is a no-op.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 获取文件的大小
     *
     * @param f
     * @return
     */
    private static String getFileSize(File f) {
        InputStream fis = null;
        // Stays "0K" if the stream cannot be opened or read.
        String fileSize = "0K";
        try {
            fis = new java.io.FileInputStream(f);
            // Size comes from available() divided by 1024 with integer division, e.g. 5000 bytes
            // gives 4K, prefixed by the localized size label and a colon.
            fileSize = String.format("%s:%sK",
                    MyApplication.app.getResources().getString(R.string.size), (fis.available() / 1024));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileSize;
    }


    /**
     * 短视频截屏
     *
     * @param context
     * @param did
     * @param n
     * @param bitmap
     * @param s
     * @return
     */
    public static boolean saveScreenShotByVideo(Context context, String did, int n, Bitmap bitmap, String s, String starttime) {
        if (bitmap == null) return false;//保存图片不能空
        String fileName = "";
        // A non-empty starttime is reformatted by getRemoteDownloadFileTime so the image carries
        // the clip's time; otherwise the current time is used. n arrives zero-based and is written
        // as n + 1.
        if (starttime != null && starttime.length() > 0) {
            fileName = did + "_" + getRemoteDownloadFileTime(starttime) + OS_10_IMG_JUDGE + (n + 1) + "_video_" + s + IMAGE_TYPE;
        } else {
            fileName = did + "_" + TimeUtils.getFormatTime1() + OS_10_IMG_JUDGE + (n + 1) + "_video_" + s + IMAGE_TYPE;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return shareImg2AlbumAboveOS10(context, bitmap, fileName, OS_10_SCREEN_SHOT_PATH);
        } else {
            return shareImg2AlbumBelowOS10(context, bitmap, fileName, OS_10_SCREEN_SHOT_PATH);
        }

    }

    public static boolean saveScreenShotByCloud(Context context, String did, int n, Bitmap bitmap, String s, long startTime) {
        if (bitmap == null) return false;//保存图片不能空
        // Cloud clips take their time from the long startTime via TimeUtils.getCloudFormatTime1
        // rather than from the clock.
        String fileName = did + "_" + TimeUtils.getCloudFormatTime1(startTime) + OS_10_IMG_JUDGE + (n + 1) + "_video_" + s + IMAGE_TYPE;
        if (Build.VERSION.SDK_INT >= 29) {
            return shareImg2AlbumAboveOS10(context, bitmap, fileName, OS_10_SCREEN_SHOT_PATH);
        } else {
            return shareImg2AlbumBelowOS10(context, bitmap, fileName, OS_10_SCREEN_SHOT_PATH);
        }


    }


    /**
     * 单片录制
     *
     * @param context
     * @param did
     * @param channel
     * @param mickName
     * @return
     */
    public static String recordPrepareProtocol(Context context, String did, int channel, String mickName) {
        // Only a path is built: the recordings folder is created, but the .prv file itself is not.
        if (mickName.contains(File.separator)) {
            mickName = mickName.replace(File.separator, "0");
        }
        String dir = context.getExternalFilesDir(null).getAbsolutePath() + RECORD_VIDEO_PATH;
        getParentPath(dir);
        // Ids beginning with "p6s---" have colons turned into dashes; otherwise the name is built
        // the same way.
        if (did.startsWith("p6s---")) {
            did = did.replace(":", "-");
            return dir + did + "_" + TimeUtils.getFormatTime1() + OS_10_IMG_JUDGE + (channel + 1) + "_deviceName" + mickName + PROTOCOL_TYPE;
        } else {
            return dir + did + "_" + TimeUtils.getFormatTime1() + OS_10_IMG_JUDGE + (channel + 1) + "_deviceName" + mickName + PROTOCOL_TYPE;
        }

    }

    public static String recordPrepareCloud(Context context, String did, int channel, String mickName, long startTime) {
        if (mickName.contains(File.separator)) {
            mickName = mickName.replace(File.separator, "0");
        }
        String dir = context.getExternalFilesDir(null).getAbsolutePath() + RECORD_VIDEO_PATH;
        getParentPath(dir);
        String result = "";
        // Same layout as recordPrepareProtocol, but timed from startTime and without the colon
        // rewrite.
        result = dir + did + "_" + TimeUtils.getCloudFormatTime1(startTime) + OS_10_IMG_JUDGE + (channel + 1) + "_deviceName" + mickName + PROTOCOL_TYPE;
        return result;
    }

    /**
     * 设备截图
     *
     * @param context
     * @param did
     * @param channel
     * @param bitmap
     * @param nickname
     * @return
     */
    public static boolean saveScreenShotByDevice(Context context, String did, int channel, Bitmap bitmap, String nickname) {
        if (bitmap == null) return false;//保存图片不能空
        FileOutputStream outputStream = null;
        //本地目录创建
        String dir = context.getExternalFilesDir(null).getAbsolutePath() + SCREEN_SHOT_BY_DEVICE_PATH;
        dir = getParentPath(dir);

        String imagePath;
        // Channel 0 clears older snapshots first and gets a timestamped name, so only the newest
        // channel 0 file remains. Other channels reuse the fixed name
        // did_snapshot_CH_<channel>.jpg, so each save overwrites the previous one.
        if (channel == 0) {
            // 第一路单独处理：删除该设备旧的第一路截图及不含通道标记的文件
            File directory = new File(dir);
            if(directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles(file -> {
                    String fileName = file.getPath();
                    // The filter selects every file in the folder whose path lacks "_CH_",
                    // whatever its device, plus this device's channel 0 snapshots; channel here is
                    // zero-based, unlike the gallery names.
                    return !fileName.contains("_CH_") ||
                            file.getName().startsWith(did + "_snapshot_CH_0");
                });
                if (files != null) {
                    for (File file : files) {
                        // A failed delete is only logged, and saving proceeds.
                        if (!file.delete()) {
                            Log.w("FileDelete", "Failed to delete: " + file.getAbsolutePath());
                        }
                    }
                }
            }
            // 第一路添加时间戳
            imagePath = dir + "/" + did + "_snapshot_CH_" + channel + "_" + System.currentTimeMillis() + IMAGE_TYPE;
        } else {
            // 其他路无时间戳
            imagePath = dir + "/" + did + "_snapshot_CH_" + channel + IMAGE_TYPE;
        }

        try {
            // Device snapshots stay in app-private storage at JPEG quality 100 and report only
            // success or failure, not the path.
            outputStream = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return false;
        }
    }


    public static String getRemoteImageName(Context context, String did, int channel, String mickName) {
        if (mickName.contains(File.separator)) {
            mickName = mickName.replace(File.separator, "0");
        }
        //本地目录创建
        String dir = context.getExternalFilesDir(null).getAbsolutePath() + SCREEN_SHOT_PATH;
        getParentPath(dir);

        String imagePath = "";
        // The returned path is where a remote image should be stored, and only the folder is
        // created; the colon rewrite for "p6s---" ids matches recordPrepareProtocol.
        if (did.startsWith("p6s---")) {
            did= did.replace(":", "-");
            imagePath = dir + "/" + did + "_" + TimeUtils.getFormatTime1() + OS_10_IMG_JUDGE + (channel + 1) + "_imageName" + mickName + IMAGE_TYPE;
        } else {
            imagePath = dir + "/" + did + "_" + TimeUtils.getFormatTime1() + OS_10_IMG_JUDGE + (channel + 1) + "_imageName" + mickName + IMAGE_TYPE;
        }
        return imagePath;
    }

    public static String getFaceImageName(Context context, String imgUri) {
        //本地目录创建
        String dir = context.getExternalFilesDir(null).getAbsolutePath() + IMAGE_FACE_PATH;
        dir = getParentPath(dir);
        // imgUri is used as a file name inside the face folder, after getParentPath has created it
        // and returned its absolute path.
        return dir + "/" + imgUri;
    }


    public static String getRemoteRecordName(Context context, String did, int channel, String mickName, String type, String starttime) {
        if (mickName.contains(File.separator)) {
            mickName = mickName.replace(File.separator, "0");
        }
        //本地目录创建
        String dir = context.getExternalFilesDir(null).getAbsolutePath() + RECORD_VIDEO_PATH;
        getParentPath(dir);

        String imagePath = "";
        // The "p6s---" prefix forces .avi regardless of type; otherwise the type's ending picks
        // .prv or .mp4, and anything else falls back to .avi.
        if (did.startsWith("p6s---")) {
            did = did.replace(":", "-");
            imagePath = dir + "/" + did + "_" + getRemoteDownloadFileTime(starttime) + OS_10_IMG_JUDGE + (channel + 1) + "_deviceName" + mickName + AVI_TYPE;
        } else if (type.endsWith(PROTOCOL_TYPE)) {
            imagePath = dir + "/" + did + "_" + getRemoteDownloadFileTime(starttime) + OS_10_IMG_JUDGE + (channel + 1) + "_deviceName" + mickName + PROTOCOL_TYPE;
        } else if (type.endsWith(MP4_TYPE)) {
            imagePath = dir + "/" + did + "_" + getRemoteDownloadFileTime(starttime) + OS_10_IMG_JUDGE + (channel + 1) + "_deviceName" + mickName + MP4_TYPE;
        } else {
            imagePath = dir + "/" + did + "_" + getRemoteDownloadFileTime(starttime) + OS_10_IMG_JUDGE + (channel + 1) + "_deviceName" + mickName + AVI_TYPE;
        }
        return imagePath;
    }

    private static String getRemoteDownloadFileTime(String s) {
        String result = "";
        try {
            // Colons are removed first, so the expected layout is eight date digits, one separator
            // character at index 8, then six time digits.
            if (s.contains(":")) {
                s = s.replace(":", "");
            }
            // E.g. "AAAABBCC DD:EE:FF" becomes "AAAABBCC DDEEFF" and yields "AAAA_BB_CC_DD_EE_FF".
            // A shorter string or null throws inside the try, and the current formatted time is
            // returned instead.
            String year = s.substring(0, 4);
            String month = s.substring(4, 6);
            String day = s.substring(6, 8);

            String hour = s.substring(9, 11);
            String minute = s.substring(11, 13);
            String second = s.substring(13, 15);
            StringBuilder sb = new StringBuilder();
            result = sb.append(year).append("_").append(month).append("_").append(day).append("_").append(hour).append("_").append(minute).append("_").append(second).toString();
        } catch (Exception e) {
            String now_time = TimeUtils.getFormatTime1();
            return now_time;
        }

        return result;
    }

    /**
     * 按修改时间降序排序
     */
    public static class FileComparatorUp implements Comparator<VideoFileModel> {
        @Override
        public int compare(VideoFileModel f1, VideoFileModel f2) {
            // Orders newest first: a larger lastModified sorts earlier, e.g. f1 at 200 and f2 at
            // 100 gives -1, placing f1 first; comparing with < and == avoids truncating a long
            // difference to int.
            if (f1.getLastModified() < f2.getLastModified()) {
                return 1;
            } else if (f1.getLastModified() == f2.getLastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}

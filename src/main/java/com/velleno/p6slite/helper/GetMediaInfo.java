/*
 * Reads MediaStore for captured photos and videos whose display names contain "_CH_" and "-", and
 * groups them by date for an album view. getAlbumStateList merges image rows (skipping .prv files)
 * and video rows into one sorted list of ImageStateBean. getImages then splits that list into
 * ImageBean groups keyed by the date TimeUtils derives from each bean's path. getVideoName and
 * getVideoUri let an image whose name contains "video" be linked to a matching .mp4. The .mp4 is
 * looked up first in MediaStore and then in a videos folder on external storage.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.velleno.p6slite.model.ImageBean;
import com.velleno.p6slite.model.ImageStateBean;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetMediaInfo {
    protected Context mContext;

    public GetMediaInfo(Context mContext) {
        this.mContext = mContext;
    }

    public List<ImageBean> getImages() {
        List<ImageBean> resultList = new ArrayList<>();
        List<ImageStateBean> list = getAlbumStateList();
        // A LinkedHashMap keeps the groups in the order their dates first appear in the sorted
        // list, so group order follows the bean ordering.
        Map<String, List<ImageStateBean>> map = new LinkedHashMap<>();
        List<ImageStateBean> currentList;
        for (ImageStateBean bean : list) {
            String date = TimeUtils.getImageDate(bean.imagePath);
            if (map.containsKey(date)) {
                currentList = map.get(date);
                if (currentList == null)
                    currentList = new ArrayList<>();
                currentList.add(bean);
            } else {
                currentList = new ArrayList<>();
                currentList.add(bean);
                map.put(date, currentList);
            }
        }
        for (Map.Entry<String, List<ImageStateBean>> entry : map.entrySet()) {
            ImageBean bean = new ImageBean(entry.getKey(), entry.getValue());
            resultList.add(bean);
        }
        return resultList;
    }

    private List<ImageStateBean> getStateList() {
        List<ImageStateBean> list = new ArrayList<>();
        Cursor cursor = getCursor();
        // A null cursor from the query yields an empty list.
        if (cursor == null) return list;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            // SQL LIKE treats "_" as a one-character wildcard and ignores ASCII case, so the query
            // also returns names such as "xchy-". This literal, case-sensitive check keeps only
            // names with a real "_CH_".
            if (!path.contains("_CH_") || !path.contains("-")) {
                cursor.moveToNext();
                continue;
            }
            LogUtils.e("GetMediaInfo", "image name: " + path);
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            ImageStateBean bean = new ImageStateBean(path, uri, false);
            // An image name containing "video" is paired with a recording, which is found by the
            // file name getVideoName derives from it.
            if (path.contains("video")) {
                bean.setVideoUri(getVideoUri(getVideoName(path)));
            }
            list.add(bean);
            cursor.moveToNext();
        }
        cursor.close();
        // The result uses ImageStateBean's own ordering, not the cursor's BUCKET_DISPLAY_NAME
        // order.
        Collections.sort(list);
        return list;
    }

    /**
     * 相册用：图片（不含.prv文件）和视频
     *
     * @return 返回文件名(名字)，以及文件路径(Uri), 用于相册
     */
    private List<ImageStateBean> getAlbumStateList() {
        List<ImageStateBean> list = new ArrayList<>();
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                // Besides names that fail the literal "_CH_" and "-" test, .prv files are left out
                // of the album.
                if (!path.contains("_CH_") || !path.contains("-") || (path.contains(".prv"))) {
                    cursor.moveToNext();
                    continue;
                }
                LogUtils.e("GetMediaInfo", "image name: " + path);
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                ImageStateBean bean = new ImageStateBean(path, uri, false);

                list.add(bean);
                cursor.moveToNext();
            }
            cursor.close();
        }

        Cursor cursor2 = getVideoCursor();
        if (cursor2 != null) {
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()) {
                String path = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                if (!path.contains("_CH_") || !path.contains("-")) {
                    cursor2.moveToNext();
                    continue;
                }
                LogUtils.e("GetMediaInfo", "video name: " + path);
                int id = cursor2.getInt(cursor2.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
                // Video entries carry no image Uri. The MediaStore video Uri goes into videoUri,
                // and the video flag marks the entry for the album.
                ImageStateBean bean = new ImageStateBean(path, null, false);
                bean.setVideoUri(uri);
                bean.setVideo(true);
                list.add(bean);
                cursor2.moveToNext();
            }
            cursor2.close();
        }
        // Images and videos are sorted together, so the date groups in getImages can mix both
        // kinds.
        Collections.sort(list);
        return list;
    }

    public static String getVideoName(String name) {
        // Takes the text after "video_" up to and including the first dot, then appends "mp4". If
        // RegexUtil.getValue returns the whole match, "a_CH_1-video_rec01.jpg" becomes
        // "rec01.mp4".
        String ret = RegexUtil.getValue("(?<=video_).*?(\\.)", name);
        return ret + "mp4";
    }


    private Uri getVideoUri(String name) {
        Uri videoUri = null;
        String[] proj = {MediaStore.Video.Media._ID};
        Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.DISPLAY_NAME + "=? ";
        String[] selectionArgs = {name};
        Cursor cursor = mContext.getContentResolver().query(externalContentUri, proj, selection, selectionArgs, null);
        // An exact DISPLAY_NAME match in MediaStore wins, and only its first row is used.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            videoUri = Uri.withAppendedPath(externalContentUri, "" + id);
            cursor.close();
            return videoUri;
        }
        // This fallback covers files not indexed by MediaStore. A file in p6slite/videos on
        // external storage is shared through the FileProvider authority packageName +
        // ".fileProvider". Exceptions, such as a path the provider is not set up for, are printed
        // and leave the result null.
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(path + "/p6slite/videos/" +  name);
            if (file.exists()) {
                videoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoUri;
    }

    protected Cursor getCursor() {
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The two LIKE arguments require both "CH" and "-" in the name. A null projection returns
        // every column, so DISPLAY_NAME and _ID can be read by name.
        String selection = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?" + " AND " + MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";
        String[] selectionArgs = {"%_CH_%", "%-%"};
        return mContext.getContentResolver().query(externalContentUri, null,
                selection, selectionArgs, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
    }

    protected Cursor getVideoCursor() {
        Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?" + " AND " + MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?";
        String[] selectionArgs = {"%_CH_%", "%-%"};
        // Uses the same name filter as getCursor but orders by TITLE. The caller re-sorts the
        // combined list anyway.
        return mContext.getContentResolver().query(externalContentUri, null,
                selection, selectionArgs, MediaStore.Video.Media.TITLE);
    }
}

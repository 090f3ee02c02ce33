/*
 * Reads the app's screenshot and video folders from MediaStore and turns screenshot rows into
 * date-grouped lists for the gallery. query builds a path filter that depends on the SDK level,
 * reads id, display name and modification time newest first, and wraps each row as a MediaItem
 * with a content Uri. queryScreenshots and queryVideos are thin entry points over query that the
 * other helpers in this package also call. getImages keeps only screenshots without the
 * video-cover marker and passes them to groupByDate, which sorts them and buckets them by date
 * string. didOf extracts the name prefix that the other helpers use to match files to a device.
 */
package com.velleno.p6slite.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.velleno.p6slite.model.ImageBean;
import com.velleno.p6slite.model.ImageStateBean;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地截图：系统相册 Pictures/P6SLite/screenshot 中的图片（不含录像的封面图），按日期分组
 */
public class GetImageInfo {
    private static final String TAG = "GetImageInfo";
    /**
     * 录像封面图文件名中的标记
     */
    static final String VIDEO_MARK = "_video_";

    private final Context mContext;

    public GetImageInfo(Context context) {
        mContext = context;
    }

    public List<ImageBean> getImages() {
        List<ImageStateBean> list = new ArrayList<>();
        for (MediaItem item : queryScreenshots(mContext)) {
            // Cover images are listed by GetVideoInfo instead; contains matches the marker
            // anywhere in the name, not only right after the device prefix.
            if (item.name.contains(VIDEO_MARK)) continue;
            list.add(new ImageStateBean(item.name, item.uri, false));
        }
        return groupByDate(list);
    }

    /**
     * 系统相册中的一项
     */
    static class MediaItem {
        final String name;
        final Uri uri;
        /**
         * Milliseconds since the epoch, because query multiplies MediaStore's seconds value by
         * 1000.
         */
        final long dateModified;

        MediaItem(String name, Uri uri, long dateModified) {
            this.name = name;
            this.uri = uri;
            this.dateModified = dateModified;
        }
    }

    /**
     * 查询截图目录中的所有图片
     */
    static List<MediaItem> queryScreenshots(Context context) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaManager.OS_10_SCREEN_SHOT_PATH);
    }

    /**
     * 查询录像目录中的所有视频
     */
    static List<MediaItem> queryVideos(Context context) {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaManager.OS_10_VIDEO_PATH);
    }

    /**
     * DATA is deprecated from API 29, but it is read only on the pre-29 branch.
     */
    @SuppressWarnings("deprecation")
    private static List<MediaItem> query(Context context, Uri collection, String relativePath) {
        List<MediaItem> items = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED};
        String selection;
        String[] args;
        // From API 29 the relative path column can be prefix-matched, and the trailing % also
        // takes in subfolders. Older releases expose only the absolute DATA path, so the folder is
        // matched anywhere between slashes. For example, A/B matches RELATIVE_PATH A/B/ on new
        // devices and /storage/x/A/B/f.jpg on old ones.
        if (Build.VERSION.SDK_INT >= 29) {
            selection = MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?";
            args = new String[]{relativePath + "%"};
        } else {
            selection = MediaStore.MediaColumns.DATA + " LIKE ?";
            args = new String[]{"%/" + relativePath + "/%"};
        }
        try (Cursor cursor = context.getContentResolver().query(collection, projection, selection, args,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // A null cursor means the provider could not be queried, so an empty list is returned
            // instead of failing.
            if (cursor == null) return items;
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                // Rows without a display name are skipped because every consumer matches on the
                // name.
                if (name == null) continue;
                // The content Uri is the collection Uri plus the row id, for example
                // collection/42, and callers use it to open or delete the file.
                Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(idIndex));
                items.add(new MediaItem(name, uri, cursor.getLong(dateIndex) * 1000L));
            }
        } catch (Exception e) {
            // Any query or column error is only logged, and the rows already read are returned, so
            // callers can get a partial list.
            LogUtils.e(TAG, "query " + relativePath + ": " + e.getMessage());
        }
        return items;
    }

    /**
     * 按拍摄日期分组，日期和组内图片都按时间倒序
     */
    static List<ImageBean> groupByDate(List<ImageStateBean> list) {
        // Sorting uses ImageStateBean's own compareTo, so both group order and order within a
        // group come from that comparison and not from the cursor order.
        Collections.sort(list);
        // LinkedHashMap keeps the groups in the order their first bean appears in the sorted list.
        Map<String, List<ImageStateBean>> groups = new LinkedHashMap<>();
        for (ImageStateBean bean : list) {
            // The key is derived from imagePath by TimeUtils, and beans with equal keys share one
            // group even if they are not adjacent.
            String date = TimeUtils.getImageDate(bean.imagePath);
            List<ImageStateBean> group = groups.get(date);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(date, group);
            }
            group.add(bean);
        }
        List<ImageBean> result = new ArrayList<>();
        for (Map.Entry<String, List<ImageStateBean>> entry : groups.entrySet()) {
            result.add(new ImageBean(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * 文件名开头的设备 ID（"_" 之前的部分）
     */
    static String didOf(String name) {
        int index = name.indexOf('_');
        // index > 0 keeps a name whole when it starts with an underscore or has none: abc_1.jpg
        // gives abc, while _x.jpg and abc.jpg come back unchanged.
        return index > 0 ? name.substring(0, index) : name;
    }
}

/*
 * Filters the shared screenshot folder down to one device's files, matched by the name prefix that
 * didOf extracts. getImages flags the files that carry the video marker as video covers and groups
 * all matching files by date. getIdList fills caller-supplied lists with the matching Uris and
 * names, and either list may be null to skip it.
 */
package com.velleno.p6slite.helper;

import android.content.Context;

import com.velleno.p6slite.model.ImageBean;
import com.velleno.p6slite.model.ImageStateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个设备的本地截图/录像封面，按日期分组
 */
public class GetMediaInfoWithDid {
    private final Context mContext;
    private final String mDid;

    public GetMediaInfoWithDid(Context context, String did) {
        mContext = context;
        mDid = did;
    }

    public List<ImageBean> getImages() {
        List<ImageStateBean> list = new ArrayList<>();
        for (GetImageInfo.MediaItem item : GetImageInfo.queryScreenshots(mContext)) {
            // equals is called on the extracted prefix, so a null mDid matches nothing instead of
            // throwing.
            if (!GetImageInfo.didOf(item.name).equals(mDid)) continue;
            ImageStateBean bean = new ImageStateBean(item.name, item.uri, false);
            bean.setVideo(item.name.contains(GetImageInfo.VIDEO_MARK));
            list.add(bean);
        }
        return GetImageInfo.groupByDate(list);
    }

    /**
     * 取出该设备所有文件的 Uri（删除用）和文件名
     */
    public void getIdList(List<String> ids, List<String> names) {
        for (GetImageInfo.MediaItem item : GetImageInfo.queryScreenshots(mContext)) {
            if (!GetImageInfo.didOf(item.name).equals(mDid)) continue;
            // Both lists are appended to, not cleared, and when both are given they stay
            // index-aligned.
            if (ids != null) ids.add(item.uri.toString());
            if (names != null) names.add(item.name);
        }
    }
}

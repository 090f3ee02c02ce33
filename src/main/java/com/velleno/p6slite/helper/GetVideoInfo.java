/*
 * Lists video recordings by their cover images in the screenshot folder and links each cover to a
 * file in the video folder. Only names that contain the video marker are kept. The text after the
 * last marker, with up to two extensions stripped, is compared with each video's name, and the
 * first match's Uri is attached before the beans are grouped by date.
 */
package com.velleno.p6slite.helper;

import android.content.Context;

import com.velleno.p6slite.model.ImageBean;
import com.velleno.p6slite.model.ImageStateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地录像：截图目录中录像的封面图（文件名含 "_video_"），并关联系统相册 Movies/P6SLite/videos 中对应的视频，按日期分组
 */
public class GetVideoInfo {
    private final Context mContext;

    public GetVideoInfo(Context context) {
        mContext = context;
    }

    public List<ImageBean> getImages() {
        List<GetImageInfo.MediaItem> videos = GetImageInfo.queryVideos(mContext);
        List<ImageStateBean> list = new ArrayList<>();
        for (GetImageInfo.MediaItem item : GetImageInfo.queryScreenshots(mContext)) {
            int index = item.name.lastIndexOf(GetImageInfo.VIDEO_MARK);
            if (index < 0) continue;
            ImageStateBean bean = new ImageStateBean(item.name, item.uri, false);
            bean.setVideo(true);
            // 封面图 xxx_video_录像名.jpg 对应视频 录像名.mp4
            String videoName = item.name.substring(index + GetImageInfo.VIDEO_MARK.length());
            int dot = videoName.lastIndexOf('.');
            if (dot > 0) videoName = videoName.substring(0, dot);
            dot = videoName.lastIndexOf('.');
            String baseName = dot > 0 ? videoName.substring(0, dot) : videoName;
            for (GetImageInfo.MediaItem video : videos) {
                // The videos are in newest-first order, so when several files match, the newest is
                // linked. A cover with no match is still listed, with setVideoUri never called.
                if (video.name.equals(videoName) || video.name.startsWith(baseName + ".")) {
                    bean.setVideoUri(video.uri);
                    break;
                }
            }
            list.add(bean);
        }
        return GetImageInfo.groupByDate(list);
    }
}

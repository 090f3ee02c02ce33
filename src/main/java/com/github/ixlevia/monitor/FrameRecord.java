/*
 * Immutable value that describes one captured ad frame. It joins the show and upload task ids, the
 * style, the placement and the capture time with the ad's request, fill and show times. It also
 * records where the frame's image is, as a URL, a local file or both.
 */
package com.github.ixlevia.monitor;

import java.io.File;

/**
 * 一条采集到的广告帧：所属展示、上报任务、样式、广告位、采集时间、广告时间点、素材地址和本地 JPEG 文件。
 * 只上报素材地址的记录 file 为 null。
 */
public class FrameRecord {
    public final String showId;
    public final String uploadTaskId;
    public final MaterialStyle style;
    public final String placementId;
    public final long captureTimeMs;
    public final long requestTimeMs;
    public final long fillTimeMs;
    public final long showTimeMs;
    public final String imageUrl;
    /**
     * Null for a record that reports only imageUrl, so a reader must check it before opening the
     * file.
     */
    public final File file;

    public FrameRecord(String showId, String uploadTaskId, MaterialStyle style, String placementId, long captureTimeMs,
                       long requestTimeMs, long fillTimeMs, long showTimeMs, String imageUrl, File file) {
        this.showId = showId;
        this.uploadTaskId = uploadTaskId;
        this.style = style;
        this.placementId = placementId;
        this.captureTimeMs = captureTimeMs;
        this.requestTimeMs = requestTimeMs;
        this.fillTimeMs = fillTimeMs;
        this.showTimeMs = showTimeMs;
        this.imageUrl = imageUrl;
        this.file = file;
    }

    @Override
    public String toString() {
        // Prints the ids, style, placement and capture time but not the ad timings or imageUrl; a
        // null file prints as "null".
        return "FrameRecord{showId=" + showId + ", taskId=" + uploadTaskId + ", style=" + style
                + ", placementId=" + placementId + ", captureTimeMs=" + captureTimeMs
                + ", file=" + (file != null ? file.getAbsolutePath() : null) + "}";
    }
}

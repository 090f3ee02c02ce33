/*
 * One method takes a FrameRecord, its ATAdInfo and a ReportCallback for queued reporting.
 */
package com.github.ixlevia.monitor.internal;

import com.github.ixlevia.monitor.FrameRecord;
import com.github.ixlevia.monitor.ReportCallback;
import com.brilano.sdk.core.api.ATAdInfo;

/**
 * 帧图上报入口：将上报任务入队。
 */
public interface FrameReportSink {

    void enqueueReport(FrameRecord record, ATAdInfo adInfo, ReportCallback callback);
}

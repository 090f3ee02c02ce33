/*
 * A frame report ends in one of three ways: success, failure with a code and a cause, or a skip
 * with a reason.
 */
package com.github.ixlevia.monitor;

/**
 * 帧上报结果回调（主线程）。
 */
public interface ReportCallback {

    void onReportSuccess(FrameRecord record);

    void onReportFailure(int code, String message, FrameRecord record, Throwable cause);

    /** 未上报（配额、重复任务、未配置等），reason 说明原因。 */
    void onReportSkip(FrameRecord record, String reason);
}

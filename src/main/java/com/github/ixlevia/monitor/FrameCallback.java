/*
 * Adds collection results to ReportCallback and gives its three report methods empty bodies, so an
 * implementer needs to write only the two collection methods.
 */
package com.github.ixlevia.monitor;

/**
 * 帧采集结果回调（主线程）。采集成功的帧随后自动上报，上报结果也回调到这里；不关心上报结果的实现可不覆写。
 */
public interface FrameCallback extends ReportCallback {

    void onCollectSuccess(FrameRecord record);

    void onCollectFailure(int code, String message, Throwable cause);

    @Override
    default void onReportSuccess(FrameRecord record) {
    }

    @Override
    default void onReportFailure(int code, String message, FrameRecord record, Throwable cause) {
    }

    @Override
    default void onReportSkip(FrameRecord record, String reason) {
    }
}

/*
 * Declares the capture and report operations for ad frames. There are three ways to collect a
 * frame: from an Activity, from a view container, or from a native ad container with a secPid.
 * Each answers through a FrameCallback. The interface also covers reporting a FrameRecord with or
 * without a ReportCallback, detaching that callback, listing and deleting records by style, and
 * retrying pending reports.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Activity;
import android.view.View;

import com.github.ixlevia.monitor.AdTimingInput;
import com.github.ixlevia.monitor.FrameCallback;
import com.github.ixlevia.monitor.FrameOptions;
import com.github.ixlevia.monitor.FrameRecord;
import com.github.ixlevia.monitor.MaterialStyle;
import com.github.ixlevia.monitor.ReportCallback;
import com.brilano.sdk.core.api.ATAdInfo;

import java.util.List;

/**
 * 帧采集与上报契约。
 */
public interface FrameContract {

    /**
     * Like collectFrameFromAdContainer, but with an extra secPid argument.
     */
    void collectFrameFromNativeAdContainer(View rootView,
                                           ATAdInfo adInfo,
                                           AdTimingInput consentTiming,
                                           FrameOptions options,
                                           String secPid,
                                           FrameCallback callback);

    /**
     * 在广告所在的 Activity 页面上采集帧。
     */
    void collectFrameFromAdPage(Activity activity,
                                ATAdInfo adInfo,
                                AdTimingInput consentTiming,
                                FrameOptions options,
                                FrameCallback callback);

    void collectFrameFromAdContainer(View rootView,
                                     ATAdInfo adInfo,
                                     AdTimingInput consentTiming,
                                     FrameOptions options,
                                     FrameCallback callback);

    /** 广告关闭时调用。 */
    void onAdClosed(ATAdInfo adInfo);

    /** 上报一条帧记录。 */
    void reportFrameRecord(FrameRecord record, ATAdInfo adInfo);

    /**
     * Overload that also takes a ReportCallback for the outcome; detachCallback unbinds it again.
     */
    void reportFrameRecord(FrameRecord record, ATAdInfo adInfo, ReportCallback callback);

    /** 解除上报回调的绑定。 */
    void detachCallback(ReportCallback callback);

    /**
     * Returns the records stored for one MaterialStyle.
     */
    List<FrameRecord> getRecords(MaterialStyle style);

    boolean deleteRecord(FrameRecord record);

    /** 触发一次待上报帧的重试。 */
    void flushPendingFrames();
}

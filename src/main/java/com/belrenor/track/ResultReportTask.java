/*
 * Turns one show result into a report event and uploads it. The event gets fixed type fields,
 * timings and counters from the show metrics, and a JSON summary and JSON dump built by
 * EventJsonWriter. Any exception while building or uploading is swallowed, so a failed report is
 * dropped without notice.
 */
package com.belrenor.track;

import android.text.TextUtils;

import com.belrenor.show.AdShowResult;
import com.belrenor.request.AdRequest;
import com.belrenor.model.ShowMetrics;
import com.belrenor.report.ReportEvent;

public final class ResultReportTask implements Runnable {
    public final boolean isCached;
    public final boolean isFinal;
    public final AdShowResult request;

    public ResultReportTask(AdShowResult adShowResult, boolean isFinal, boolean isCached) {
        this.request = adShowResult;
        this.isFinal = isFinal;
        this.isCached = isCached;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            AdShowResult adShowResult = this.request;
            AdRequest adRequest = adShowResult.adRequest;
            ShowMetrics showMetrics = adShowResult.metrics;
            int adType = adShowResult.adType;
            // The event's two constructor values are the ad type and a constant, not a request id
            // as in AdEventTask.
            ReportEvent reportEvent = new ReportEvent(String.valueOf(adType), String.valueOf(66));
            reportEvent.eventId = "1004704";
            reportEvent.setRequest(adRequest);
            reportEvent.param2 = "2";
            reportEvent.param3 = String.valueOf(adType);
            // Without metrics, only param2, param3, param14 and param16 get values.
            if (showMetrics != null) {
                reportEvent.param1 = showMetrics.sourceName;
                if (!TextUtils.isEmpty(showMetrics.detail)) {
                    reportEvent.param4 = showMetrics.detail;
                }
                // All three durations come from the same timestamps: start 1000, loaded 1400 and
                // end 2600 give 1200 in total (param5), 400 to load (param6) and 1200 after load
                // (param10).
                reportEvent.param5 = String.valueOf(showMetrics.endTime - showMetrics.startTime);
                reportEvent.param6 = String.valueOf(showMetrics.loadedTime - showMetrics.startTime);
                reportEvent.param7 = String.valueOf(showMetrics.sourceId);
                reportEvent.param8 = String.valueOf(0L);
                // param9 is "1" only for a request that exists and is marked preloaded.
                reportEvent.param9 = (adRequest == null || !adRequest.preloaded) ? "0" : "1";
                reportEvent.param10 = String.valueOf(showMetrics.endTime - showMetrics.loadedTime);
                reportEvent.param11 = showMetrics.completed ? "1" : "0";
                long renderStart = showMetrics.renderStartTime;
                // Render time is reported only when both render timestamps are positive.
                if (renderStart > 0) {
                    long renderEnd = showMetrics.renderEndTime;
                    if (renderEnd > 0) {
                        reportEvent.param12 = String.valueOf(renderEnd - renderStart);
                    }
                }
                // Negative counters are left out of the event rather than sent.
                if (this.request.loadAttempts >= 0) {
                    reportEvent.param13 = String.valueOf(this.request.loadAttempts);
                }
                if (showMetrics.retryCount >= 0) {
                    reportEvent.param15 = String.valueOf(showMetrics.retryCount);
                }
                if (showMetrics.timeoutCount >= 0) {
                    reportEvent.param17 = String.valueOf(showMetrics.timeoutCount);
                }
            }
            String code = null;
            String message = null;
            // Error code and message go into the summary only for a non-final result that carries
            // an error, so a final result's summary never includes them.
            if (!this.isFinal && this.request.error != null) {
                code = this.request.error.getCode();
                message = this.request.error.getMessage();
            }
            AdShowResult adShowResult2 = this.request;
            reportEvent.param14 = EventJsonWriter.buildSummary(adShowResult2.placementId, showMetrics, this.isFinal, adShowResult2.sceneName, this.isCached, code, message);
            reportEvent.param16 = EventJsonWriter.toJson(showMetrics);
            EventUploader.upload(reportEvent);
        } catch (Throwable ignored) {
        }
    }
}

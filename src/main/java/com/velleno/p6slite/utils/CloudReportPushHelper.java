/*
 * Turns report push notifications into opening the daily, weekly or monthly report screen. A
 * notification click is parsed and, if valid, saved as a pending report id and tab in the default
 * shared preferences. In-app clicks also send a broadcast limited to this package.
 * openPendingReport later reads, clears and opens that pending report, while openCloudReport
 * bypasses the pending store and opens a report at once.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velleno.p6slite.activity.cloud.CloudDailyReportActivity;

import org.json.JSONObject;

public final class CloudReportPushHelper {
    /**
     * Both keys are written together by savePendingReport and removed together by
     * openPendingReport.
     */
    private static final String KEY_PENDING_REPORT_ID = "pending_cloud_report_id";
    private static final String KEY_PENDING_REPORT_TAB = "pending_cloud_report_tab";

    private CloudReportPushHelper() {

    }

    /**
     * Returns false only when the payload fails to parse; both inApp paths return true after
     * saving. The pending report is stored before the broadcast, so anything reacting to the
     * broadcast through openPendingReport finds it.
     */
    public static boolean handleNotificationClick(Context context, String extraJson, boolean inApp) {
        PushReportTarget target = parsePushReport(extraJson);
        if (target == null) {
            return false;
        }

        savePendingReport(context, target);
        if (inApp) {
            Intent intent = new Intent("BROAD_CLOUD_REPORT");
            // Setting the package keeps the broadcast inside this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            return true;
        }

        return true;
    }

    public static boolean openPendingReport(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String reportId = sp.getString(KEY_PENDING_REPORT_ID, "");
        String reportTab = sp.getString(KEY_PENDING_REPORT_TAB, "");
        if (TextUtils.isEmpty(reportId) || TextUtils.isEmpty(reportTab)) {
            return false;
        }

        // The keys are removed before opening, so a pending report is opened at most once.
        sp.edit().remove(KEY_PENDING_REPORT_ID).remove(KEY_PENDING_REPORT_TAB).apply();
        openReport(context, new PushReportTarget(reportId, reportTab));
        return true;
    }

    /**
     * 直接打开日/周/月报详情
     */
    public static boolean openCloudReport(Context context, String msgTypeRaw, String reportId) {
        if (context == null || TextUtils.isEmpty(reportId)) {
            return false;
        }
        // Unlike parsePushReport, this path trims msgType before mapping, so " 2" still maps to
        // WEEK here.
        String tab = mapReportTab(msgTypeRaw == null ? "" : msgTypeRaw.trim());
        if (TextUtils.isEmpty(tab)) {
            return false;
        }
        // startActivity can throw, for example when no matching activity exists, and that is
        // reported as false.
        try {
            openReport(context, new PushReportTarget(reportId.trim(), tab));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Expects a root object holding an "extra" object. For example,
     * {"extra":{"reportId":"r1","did":"d1","msgType":"1"}} yields id r1 with tab DAY. did must be
     * non-empty but is not kept, and any JSON error gives null.
     */
    private static PushReportTarget parsePushReport(String extraJson) {
        if (TextUtils.isEmpty(extraJson)) {
            return null;
        }

        try {
            JSONObject root = new JSONObject(extraJson);
            JSONObject extra = root.optJSONObject("extra");
            if (extra == null) {
                return null;
            }

            String reportId = extra.optString("reportId", "").trim();
            String did = extra.optString("did", "").trim();
            String reportTab = mapReportTab(extra.optString("msgType", ""));
            if (TextUtils.isEmpty(reportId) || TextUtils.isEmpty(did) || TextUtils.isEmpty(reportTab)) {
                return null;
            }

            return new PushReportTarget(reportId, reportTab);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the exact strings "1", "2" and "3" map to DAY, WEEK and MONTH. Anything else, including
     * padded text, gives an empty string, which callers treat as invalid.
     */
    private static String mapReportTab(String msgType) {
        if ("1".equals(msgType)) {
            return "DAY";
        }
        if ("2".equals(msgType)) {
            return "WEEK";
        }
        if ("3".equals(msgType)) {
            return "MONTH";
        }
        return "";
    }

    private static void savePendingReport(Context context, PushReportTarget target) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(KEY_PENDING_REPORT_ID, target.reportId)
                .putString(KEY_PENDING_REPORT_TAB, target.reportTab)
                .apply();
    }

    private static void openReport(Context context, PushReportTarget target) {
        Intent intent = new Intent(context, CloudDailyReportActivity.class);
        intent.putExtra("report_id", target.reportId);
        intent.putExtra("report_tab", target.reportTab);
        intent.putExtra("is_push_report", true);
        // CLEAR_TOP with SINGLE_TOP reuses a report screen already in the task and closes the
        // screens above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting an activity from a non-activity context requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static final class PushReportTarget {
        private final String reportId;
        private final String reportTab;

        private PushReportTarget(String reportId, String reportTab) {
            this.reportId = reportId;
            this.reportTab = reportTab;
        }
    }
}

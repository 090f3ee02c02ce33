// Stand-in for the QuickTracking analytics SDK (not served): events, pages and exposures are accepted and nothing is sent.
package com.quick.qt.analytics;

import android.content.Context;
import android.view.View;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.quick.qt.analytics.exposure.QTExposureData;

import java.util.Map;

public final class QtTrackAgent {
    private QtTrackAgent() {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> properties) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> properties, String pageName) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void setPageProperty(Context context, String pageName, Map<String, Object> properties) {
    }

    public static void registerGlobalProperties(Context context, Map<String, Object> properties) {
    }

    public static void onProfileSignIn(String profileId) {
    }

    public static void onProfileSignOff() {
    }

    public static void onKillProcess(Context context) {
    }

    public static void disableActivityPageCollection() {
    }

    public static void enableExposureCollection() {
    }

    public static void setExposureConfig(QTExposureConfig config) {
    }

    public static void addExposureView(View view, QTExposureData data) {
    }

    public static void removeExposureView(View view, String eventId) {
    }
}

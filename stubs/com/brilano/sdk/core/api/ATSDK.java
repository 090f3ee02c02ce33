// Stand-in for the TopOn-style ad SDK under com.brilano (not served): init keeps the app id; no consent form or ad server is reached.
package com.brilano.sdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class ATSDK {
    /** No consent was collected, so the data level is unknown. */
    public static final int UNKNOWN = 2;
    private static final Map<String, Object> CUSTOM_MAP = new HashMap<>();
    private static String appId;

    private ATSDK() {
    }

    public static void init(Context context, String id, String appKey) {
        appId = id;
    }

    public static void start() {
    }

    public static void initCustomMap(Map<String, Object> map) {
        if (map != null) {
            CUSTOM_MAP.putAll(map);
        }
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static int getGDPRDataLevel(Context context) {
        return UNKNOWN;
    }

    /** No form can be fetched; the listener hears at once that the dialog is gone. */
    public static void showGDPRConsentDialog(Activity activity, ATGDPRConsentDismissListener listener, String appId) {
        dismiss(listener);
    }

    public static void showGDPRConsentSecondDialog(Activity activity, ATGDPRConsentDismissListener listener, String placementId) {
        dismiss(listener);
    }

    private static void dismiss(final ATGDPRConsentDismissListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onDismiss(new ATGDPRConsentDismissListener.ConsentDismissInfo()));
        }
    }
}

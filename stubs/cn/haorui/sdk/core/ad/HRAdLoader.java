// Stand-in for the Haorui ad SDK (not served): base loader; every load reports no fill on the main thread.
package cn.haorui.sdk.core.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class HRAdLoader {
    public static final int ERROR_NO_FILL = 204;
    private final Activity activity;
    private final String posId;
    private AdLoadListener listener;

    protected HRAdLoader(Activity activity, String posId, AdLoadListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        final AdLoadListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                l.onAdFailed(ERROR_NO_FILL, "no ad filled (ad service not available)");
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}

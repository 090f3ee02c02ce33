// Stand-in for the JiGuang JGSSP ad SDK (not served): the no-fill answer every load gets.
package cn.jiguang.jgssp.ad;

import android.os.Handler;
import android.os.Looper;

import cn.jiguang.jgssp.ad.error.ADJgError;
import cn.jiguang.jgssp.ad.listener.ADJgAdListener;

final class ADJgNoFill {
    static final int CODE = -20110;

    private ADJgNoFill() {
    }

    /** Tells the listener, on the main thread, that no ad was filled. */
    static void report(final ADJgBaseAd ad, final ADJgAdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ad.isReleased()) {
                listener.onAdFailed(new ADJgError(CODE, "no ad filled (ad service not available)"));
            }
        });
    }
}

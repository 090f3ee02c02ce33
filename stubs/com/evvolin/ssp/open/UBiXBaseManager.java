// Stand-in for the UBiX SSP ad SDK (not served): base of an ad manager; every load reports no fill on the main thread.
package com.evvolin.ssp.open;

import android.os.Handler;
import android.os.Looper;

public abstract class UBiXBaseManager {
    public static final int ERROR_NO_FILL = 40001;
    private boolean destroyed;

    /** Reports the failure to the listener, unless the manager was destroyed first. */
    protected void postNoFill(final NoFillTarget target) {
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                target.onNoFill(new AdError(ERROR_NO_FILL, "no ad filled (ad service not available)"));
            }
        });
    }

    protected interface NoFillTarget {
        void onNoFill(AdError error);
    }

    public long getPrice() {
        return 0;
    }

    public boolean isValid() {
        return false;
    }

    public void winNotice(long price) {
    }

    public void lossNotice(UBiXAdLossInfo info) {
    }

    public void destroy() {
        destroyed = true;
    }
}

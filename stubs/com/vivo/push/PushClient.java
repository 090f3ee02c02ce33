// Stand-in for the vivo Push SDK (not served): setup succeeds; turning push on fails and no reg id is issued (no vivo push service).
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

public class PushClient {
    /** State code: the push service is not available. */
    public static final int SERVICE_UNAVAILABLE = 101;
    private static PushClient instance;
    private PushConfig config;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
        this.config = config;
    }

    public void checkManifest() throws VivoPushException {
    }

    public void turnOnPush(final IPushActionListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(SERVICE_UNAVAILABLE));
        }
    }

    public void getRegId(final IPushQueryActionListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFail(SERVICE_UNAVAILABLE));
        }
    }
}

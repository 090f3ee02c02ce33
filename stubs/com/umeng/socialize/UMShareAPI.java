// Stand-in for U-Share (not served): third-party sign-in is not available and fails through the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private UMShareConfig config;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /**
     * Unlike U-Share, which runs the platform sign-in and returns a profile through onComplete,
     * this stub always posts onError instead.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(platform, ACTION_GET_PROFILE,
                new UnsupportedOperationException(platform + " sign-in is not available")));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

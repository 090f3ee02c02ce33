/*
 * Detects when the app moves to the foreground or background. It registers one
 * ActivityLifecycleCallbacks on the Application and counts started activities minus stopped ones.
 * Only the started and stopped callbacks change the state; the others are empty. Counting begins
 * at register, and the listener given there receives the 0→1 and 1→0 edges.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 应用前后台切换监听：统计处于 started 状态的 Activity 个数，
 * 从 0 变为 1 时回调 onFront，从 1 变为 0 时回调 onBack。
 */
public class AppFrontBackHelper {

    private OnAppStatusListener mOnAppStatusListener;
    /**
     * When one activity opens another, the new one's onStart runs before the old one's onStop. The
     * count goes 1→2→1, so switching screens fires neither callback.
     */
    private int activityStartCount = 0;

    public void register(Context context, OnAppStatusListener listener) {
        mOnAppStatusListener = listener;
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityStartCount++;
            // Fires only on the 0→1 edge, e.g. when returning from the home screen. A rise from 1
            // to 2 is ignored.
            if (activityStartCount == 1 && mOnAppStatusListener != null) {
                mOnAppStatusListener.onFront();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStartCount--;
            // Fires only when the count reaches 0, meaning no activity of this app is started.
            if (activityStartCount == 0 && mOnAppStatusListener != null) {
                mOnAppStatusListener.onBack();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}

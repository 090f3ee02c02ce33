/*
 * Lifecycle callback that tracks the most recently resumed Activity through a weak reference.
 * register hooks it into the Application, and each resume replaces the reference. Destroying that
 * same Activity clears it. getForegroundActivity also filters out an Activity that is finishing or
 * destroyed.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 记录当前处于前台（已 resume）的 Activity，弱引用持有。
 */
public class ForegroundActivityHolder implements Application.ActivityLifecycleCallbacks {

    /**
     * Each change assigns a new WeakReference to this volatile field, so a reader on another
     * thread sees the whole reference without locking, and the weak hold lets a closed Activity be
     * garbage-collected.
     */
    private volatile WeakReference<Activity> foreground = new WeakReference<>(null);

    public void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void unregister(Application application) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        // Cleared so that no old Activity is returned after unregistering.
        foreground = new WeakReference<>(null);
    }

    /** 前台 Activity；没有或已结束时为 null。 */
    public Activity getForegroundActivity() {
        Activity activity = foreground.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foreground = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity so that destroying a background Activity does not clear the current
        // foreground one.
        if (foreground.get() == activity) {
            foreground = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

// Stand-in for the belrenor ad SDK internals (not served): the SDK's process-wide context and state.
package com.belrenor.sdk.core;

import android.content.Context;

public final class SDKContext {
    private static final SDKContext INSTANCE = new SDKContext();
    public volatile boolean initialized;
    public volatile boolean isForeground;
    private Context context;

    public static SDKContext getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        getContext();
        initialized = true;
    }

    /** The application this process runs, found once through the framework. */
    public synchronized Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Throwable ignored) {
            }
        }
        return context;
    }
}

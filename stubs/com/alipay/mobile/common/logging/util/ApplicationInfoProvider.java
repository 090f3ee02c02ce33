// Stand-in for mPaaS logging's ApplicationInfoProvider (not served): hands out the running Application.
package com.alipay.mobile.common.logging.util;

import android.content.Context;

public final class ApplicationInfoProvider {
    private static final ApplicationInfoProvider INSTANCE = new ApplicationInfoProvider();

    private ApplicationInfoProvider() {
    }

    public static ApplicationInfoProvider getInstance() {
        return INSTANCE;
    }

    /** The current Application (from ActivityThread), or null before it exists. */
    public Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}

/*
 * Lazily created singleton variant of EasyHttp whose client comes from buildWithNoLog, so it keeps
 * token and retry handling but has no logging interceptor.
 */
package com.velleno.p6slite.http;

import android.os.Handler;
import android.os.Looper;

public class EasyHttpNoLog extends EasyHttp{

    protected static EasyHttpNoLog instance;

    private EasyHttpNoLog() {
        mClient = new EasyHttpClient().buildWithNoLog();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static EasyHttpNoLog getInstance() {
        // The second null check inside the lock stops two racing threads from both constructing an
        // instance.
        if(instance == null) {
            synchronized (EasyHttpNoLog.class) {
                if(instance == null) {
                    instance = new EasyHttpNoLog();
                }
            }
        }

        return instance;
    }
}

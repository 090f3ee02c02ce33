// Stand-in for the Honor Push SDK (not served): init is taken; no Honor push service is reached.
package com.hihonor.push.sdk;

import android.content.Context;

public final class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private boolean autoInitToken;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitToken) {
        this.autoInitToken = autoInitToken;
    }
}

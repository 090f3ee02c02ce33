// Stand-in for U-Push 6.4+ (not served at this API): registration fails (no push service, no device token); handlers are kept.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

public class PushAgent {
    private static PushAgent instance;
    private String resourcePackageName;
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    private UPushThirdTokenCallback thirdTokenCallback;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** No push server can be reached, so no device token is issued. */
    public void register(final UPushRegisterCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onFailure("-1", "push service not available"));
        }
    }

    /**
     * Does nothing in this stub, unlike U-Push, where it reports the app start for push
     * statistics.
     */
    public void onAppStart() {
    }

    public void setResourcePackageName(String packageName) {
        this.resourcePackageName = packageName;
    }

    public void setDisplayNotificationNumber(int number) {
        this.displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    public void setThirdTokenCallback(UPushThirdTokenCallback callback) {
        this.thirdTokenCallback = callback;
    }
}

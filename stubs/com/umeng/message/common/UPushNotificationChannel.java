// Stand-in for U-Push 6.4+ (not served at this API): creates the default and silent notification channels.
package com.umeng.message.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class UPushNotificationChannel {
    private UPushNotificationChannel() {
    }

    public static NotificationChannel getDefaultMode(Context context) {
        return create(context, "upush_default", "Default", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getSilenceMode(Context context) {
        return create(context, "upush_silence", "Silent", NotificationManager.IMPORTANCE_LOW);
    }

    private static NotificationChannel create(Context context, String id, String name, int importance) {
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = nm.getNotificationChannel(id);
        if (channel == null) {
            channel = new NotificationChannel(id, name, importance);
            nm.createNotificationChannel(channel);
        }
        return channel;
    }
}

/*
 * Handles taps on app notifications: every received broadcast first tries to collapse the status
 * bar, and only the "com.velleno.p6slite.Notification" action then opens SplashActivity in a new
 * task.
 */
package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velleno.p6slite.activity.SplashActivity;

import java.lang.reflect.Method;

public class NotificationBroadcast extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        collapseStatusBar(context);
        Intent toSplash = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because the activity is started from a receiver context.
        toSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (action.equals("com.velleno.p6slite.Notification")) {
            context.startActivity(toSplash);
        }
    }

    /**
     * 收起通知栏
     */
    public void collapseStatusBar(Context context) {
        try {
            // Looks up collapsePanels by reflection on the "statusbar" system service; any
            // failure, such as a missing method or denied call, is caught and only printed.
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusbarManager = statusBarService.getClass();
            Method collapse = statusbarManager.getMethod("collapsePanels");
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

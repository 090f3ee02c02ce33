/*
 * Starts the app's push service and its daemon-process service when a broadcast arrives and either
 * one is not found running. It only acts once a non-empty "DPS_TOKEN" preference exists and
 * LanguageTypeUtils reports simplified Chinese. Both checks use Deamon_Service's static helpers,
 * which read the system's running lists, and each start is an explicit action intent limited to
 * this app's package.
 */
package com.torbemex.Deamon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.velleno.p6slite.utils.LanguageTypeUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key and an empty stored value both read as "", so either case returns before
        // any check runs.
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("DPS_TOKEN","");
        if (token.length() == 0) {
            return;
        }
        LanguageTypeUtils.LanguageType type = LanguageTypeUtils.initLanguageActivity(context);
        if (type == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            boolean pushServiceAlive = Deamon_Service.isServiceRunning(context.getApplicationContext(), Deamon_Service.pushServiceName);
            if (!pushServiceAlive) {
                Intent _intent = new Intent();
                _intent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
                _intent.setPackage(context.getPackageName());
                // The current time in milliseconds, as text, gives each start request a distinct
                // "startId" value.
                _intent.putExtra("startId",System.currentTimeMillis()+"");
                // From API 26 (O) a start made from the background must use
                // startForegroundService, so the call is chosen by SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(_intent);
                } else {
                    context.startService(_intent);
                }
            }

            // The daemon check matches a process name rather than a service class, because the
            // daemon service runs in its own named process.
            boolean deamonPrecessAlive = Deamon_Service.isProessRunning(context.getApplicationContext(), Deamon_Service.deamonProcessName);
            if (!deamonPrecessAlive) {
                Intent _intent = new Intent();
                _intent.setAction("com.torbemex.Deamon.Deamon_Service.START_SERVICE");
                _intent.setPackage(context.getPackageName());
                context.startService(_intent);
            }
        }
    }
}

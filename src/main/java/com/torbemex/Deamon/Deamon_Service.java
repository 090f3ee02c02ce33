/*
 * Runs in the background and keeps the push service alive with a Timer that first fires after 1
 * second and then every 30 seconds. Each tick looks up the push service's class name among the
 * running services and starts it by action if the name is absent. onCreate and onStartCommand each
 * create the timer only while mTimer is null, so repeated start commands do not stack schedules.
 * onDestroy cancels the timer and sends a start intent for this same service. The boot receiver
 * also calls the two static checks.
 */
package com.torbemex.Deamon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Deamon_Service  extends Service {
    public static final String pushServiceName = "com.torbemex.ppcs_api.DPS_Service";
    public static final String deamonProcessName = "com.velleno.p6slite:Deamon_Service";

    /**
     * Shared by the lifecycle callbacks; null means no schedule is active, and each callback tests
     * this before it creates a schedule.
     */
    private Timer mTimer;

    @Override
    public void onCreate() {
        Log.e("DPS_Service","Deamon_Service is onCreate ");
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new StartPushServiceTask(), 1000, 30000);
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("DPS_Service","Deamon_Service is onStartCommand"+"    intent="+intent);
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new StartPushServiceTask(), 1000, 30000);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand may then receive a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("DPS_Service","Deamon_Service is onDestroy ");
        super.onDestroy();
        // Cancelling stops further ticks, and setting the field to null lets a later onCreate
        // build a fresh schedule.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        Intent intent = new Intent();
        intent.setAction("com.torbemex.Deamon.Deamon_Service.START_SERVICE");
        intent.setPackage(getPackageName());
        startService(intent);
    }


    /**
     * TimerTask.run executes on the Timer's own worker thread, not the main thread, so the start
     * calls below come from that thread.
     */
    class StartPushServiceTask extends TimerTask {
        @Override
        public void run() {
            startPushService();
        }
    }
    private void startPushService() {
        boolean pushServiceAlive = isServiceRunning(getApplicationContext(), pushServiceName);
        if (!pushServiceAlive) {
            Intent _intent = new Intent();
            _intent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
            _intent.setPackage(getPackageName());
            _intent.putExtra("startId",System.currentTimeMillis()+"");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(_intent);
            } else {
                startService(_intent);
            }
        }
    }

    /**
     * Walks the list from getRunningServices and returns true at the first exact, case-sensitive
     * class-name match. An empty list returns false right away.
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Returns true only if some running process name equals proessName exactly, including any ":"
     * suffix, and false otherwise.
     */
    public static boolean isProessRunning(Context context, String proessName) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists =  activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info:lists) {
            if(info.processName.equals(proessName)){
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service only handles start commands.
        return null;
    }
}

/*
 * Runs a firmware cloud upgrade for one device channel as a background service, started with a
 * device id, passport, channel id and a step. Requests go out through CmdSystem, each carrying a
 * tag, and replies come back as broadcasts that the receiver routes by that tag ("Status",
 * "UpgradeStatus" or "ResponseStatus") to the matching handler. During download a Timer polls
 * progress every two seconds until the status leaves "1". Then the device record's isUpgrade flag
 * decides whether to send the start-upgrade request or only query the result. Terminal paths clear
 * MyApplication.isDown and call stopSelf, and a 30-second handler timeout stops the service even
 * if no result arrives.
 */
package com.torbemex.ppcs_api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdSystem;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_RESULT;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ChannelUpgradeService extends Service {

    private static final String TAG = "Update_Service";
    protected Context mContext;
    /**
     * Copied from the FList device record in onStart; when true the start-upgrade request is
     * skipped and only the result is queried.
     */
    private boolean isUpgrade;
    protected Handler mHandler;
    /**
     * Device id; broadcasts whose deviceId or DID differs from it are ignored by the receiver.
     */
    protected String did;
    /**
     * Download-status replies whose Passport differs from this value are dropped in
     * handleDownloadStatus.
     */
    protected String passport;
    /**
     * Expected to be "one" (still downloading) or "two" (download finished); any other value,
     * including null, makes onStart do nothing further.
     */
    protected String step;
    /**
     * Defaults to 0 when the start intent has no channelId extra.
     */
    protected int mChannelId;
    /**
     * Created lazily by startDownloadStatusTimer and set back to null by
     * cancelDownloadStatusTimer, so null means no polling is active.
     */
    protected Timer statusTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver is registered before the base call below reaches onStart, so it already
        // exists when onStart sends the first request and no reply can be missed.
        regFilter();

        // The base implementation invokes onStart(intent, startId), which is where the start
        // extras are read and the first request is sent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // With a null intent the fields keep their current values, and on a fresh instance step is
        // null so neither branch below runs.
        if (intent != null) {
            did = intent.getStringExtra("did");
            passport = intent.getStringExtra("passport");
            step = intent.getStringExtra("step");
            mChannelId = intent.getIntExtra("channelId", 0);
            DeviceInfo d = FList.getInstance().getDevice(did);
            // A device missing from FList is treated as not yet upgrading, which leads to
            // startFirmwareUpgrade.
            isUpgrade = d != null ? d.isUpgrade : false;
        }

        if ("one".equals(step)) {
            // 正在下载中
            startDownloadStatusTimer();
        } else if ("two".equals(step)) {
            // 下载完成，升级中
            cancelDownloadStatusTimer();
            // An upgrade already in progress is not restarted; its result is queried once and the
            // 30-second stop is armed.
            if (isUpgrade) {
                getFirmwareUpgradeResult();
                handleUpgradeTimeOut();
            } else {
                startFirmwareUpgrade();
            }
        }
    }

    protected void startDownloadStatusTimer() {
        if (statusTimer == null) {
            statusTimer = new Timer();
        } else {
            statusTimer.cancel();
        }
        // The first query runs after 2000 ms and then every 2000 ms on the Timer's own thread, not
        // on the main thread.
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getFirmwareDownloadStatus();
            }
        }, 2000, 2000);
    }

    protected void cancelDownloadStatusTimer() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    protected void getFirmwareDownloadStatus() {
        // The "Status" tag is what the receiver matches to pass the reply to handleDownloadStatus.
        CmdSystem.getFirmwareDownloadStatus(did, mChannelId, passport, "Status");
    }

    private void handleDownloadStatus(String responseXML) {
        UPDATE_STATUS updateStatus = XmlUtils.parseUpdateStatus(responseXML);
        if (!TextUtils.equals(updateStatus.Passport, passport)) return;
        if (TextUtils.equals(updateStatus.Status, "1")) {
            // SentSize is cast to double before dividing, so the percentage is not truncated by
            // integer division; for example, 3,000,000 of 12,000,000 gives 25.0 and the
            // notification text "25".
            double d = (double) updateStatus.SentSize / updateStatus.TotalSize * 100.0;
            sendNotification(getString(R.string.dev_cloud_downing), "" + (int) d);
        } else {
            // Any status other than "1" ends polling; "2" is handled as download finished and
            // every other value as a failure.
            cancelDownloadStatusTimer();
            if ("2".equals(updateStatus.Status)) {
                sendNotification(getString(R.string.dev_cloud_download), "");
                if (isUpgrade) {
                    getFirmwareUpgradeResult();
                    handleUpgradeTimeOut();
                } else {
                    startFirmwareUpgrade();
                }
            } else {
                MyApplication.isDown = false;
                ToastUtil.showToast(mContext, getString(R.string.dev_cloud_download_fail));
                sendNotification(getString(R.string.dev_cloud_download_fail),
                        getString(R.string.dev_cloud_tip_exception_2));
                stopSelf();
            }
        }
    }

    private void handleDownloadErrorStatus(RESPONSESTATUS status) {
        MyApplication.isDown = false;
        // Only code 18015 posts a notification; other codes end the service without one.
        if ("18015".equals(status.statusCode)) {
            sendNotification(getString(R.string.dev_cloud_upgrad_fail), "");
        }
        stopSelf();
    }

    protected void startFirmwareUpgrade() {
        // The tag is this request path, which handleResponseStatus looks for in requestURL to
        // route an error reply back to handleFirmwareUpgrade.
        CmdSystem.startFirmwareUpgrade(did, mChannelId, passport, "/System/CloudUpgradeStartUpgrade");
    }

    private void handleFirmwareUpgrade(RESPONSESTATUS status) {
        // Status code "0" means the start request was accepted, so the service queries the result
        // and arms the timeout.
        if ("0".equals(status.statusCode)) {
            getFirmwareUpgradeResult();
            handleUpgradeTimeOut();
        } else {
            MyApplication.isDown = false;
            sendNotification(getString(R.string.modify_fail), "");
            if ("18034".equals(status.statusCode)) {
                ToastUtil.showToast(mContext, getString(R.string.dev_cloud_version_error));
                // All notifications share id 1111, so this version-error notice replaces the
                // generic failure posted just above.
                sendNotification(getString(R.string.dev_cloud_version_error), "");
            }
            stopSelf();
        }
    }

    protected void handleUpgradeTimeOut() {
        // Delay is 60 * 1000 / 2 = 30,000 ms. onDestroy removes pending callbacks, so this
        // runnable does not fire after an earlier stop.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("rzk", "handleUpgradeTimeOut MyApplication.isDown: " + MyApplication.isDown);
                if (MyApplication.isDown) {
                    MyApplication.isDown = false;
                }
                stopSelf();
            }
        }, 60 * 1000 / 2);
    }

    protected void getFirmwareUpgradeResult() {
        CmdSystem.getFirmwareUpgradeResult(did, mChannelId, passport, "UpgradeStatus");
    }

    protected void handleFirmwareUpgradeResult(String responseXml) {
        // Cleared before parsing so the flag drops whether the upgrade succeeded or failed.
        MyApplication.isDown = false;
        UPDATE_RESULT updateResult = XmlUtils.parseUpdateResult(responseXml);
        if ("0".equals(updateResult.Status)) {
            ToastUtil.showToast(MyApplication.app, getString(R.string.dev_cloud_upgrad_suc));
            sendNotification(getString(R.string.dev_cloud_upgrad_suc), "");
            toHomePage();
        } else {
            ToastUtil.showToast(MyApplication.app, getString(R.string.dev_cloud_upgrad_fail));
            sendNotification(getString(R.string.dev_cloud_upgrad_fail),
                    "  " + updateResult.FirmwareName);
        }
        stopSelf();
    }

    private void toHomePage() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityCollector.finishAll2();
        startActivity(intent);
        Intent i = new Intent();
        // The "notify" broadcast carries the device id under "DID" for listeners that refresh
        // after a successful upgrade.
        i.setAction("notify");
        i.putExtra("DID", did);
        MyApplication.app.sendBroadcast(i);
    }

    private void handleResponseFirmwareUpgradeResult(RESPONSESTATUS status) {
        MyApplication.isDown = false;
        // Only status code "-1" posts a notification; other codes stop the service silently.
        if ("-1".equals(status.statusCode)) {
            sendNotification(getString(R.string.dev_cloud_upgrad_fail), "");
        }
        stopSelf();

    }

    private void regFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String callBackId = intent.getStringExtra("deviceId");
                    // A reply is processed only when it belongs to this device and
                    // HttpUtils.checkInvalid accepts the raw text; replies with any other action
                    // string are ignored.
                    if (callBackId != null && callBackId.equals(did) && HttpUtils.checkInvalid(http)) {
                        String responseXml = HttpUtils.getResponseXML(http);
                        String action = HttpUtils.getHttpXmlInfo(responseXml);
                        if (action != null) {
                            if (TextUtils.equals(action, "UpgradeStatus")) {
                                LogUtils.e("rzk", "ChannelUpgradeService --> responseXml: " + responseXml);
                                handleFirmwareUpgradeResult(responseXml);
                            } else if (TextUtils.equals(action, "Status")) {
                                LogUtils.e("rzk", "ChannelUpgradeService --> responseXml: " + responseXml);
                                handleDownloadStatus(responseXml);
                            } else if (TextUtils.equals(action, "ResponseStatus")) {
                                LogUtils.e("rzk", "ChannelUpgradeService --> responseXml: " + responseXml);
                                handleResponseStatus(responseXml);
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    String sid = intent.getStringExtra("DID");
                    // The status defaults to 2 when the extra is missing, so only an explicit 1
                    // for this device triggers the channel-less result query.
                    int status = intent.getIntExtra("status", 2);
                    if (!TextUtils.isEmpty(sid) && sid.equals(did) && 1 == status) {
                        // The "UpgradeStatus" tag routes the reply to handleFirmwareUpgradeResult,
                        // the same path as the per-channel result query.
                        CmdSystem.getFirmwareUpgradeResultNoChannel(sid, passport, "UpgradeStatus");
                    }
                    break;
            }
        }

        private void handleResponseStatus(String responseXml) {
            RESPONSESTATUS status = XmlUtils.parseResponse(responseXml);
            LogUtils.e("rzk", "response.requestURL : " + status.requestURL);
            // Error replies are routed by which request path requestURL contains; a URL matching
            // none of the three paths is ignored.
            if (status.requestURL.contains("/System/CloudUpgradeStartUpgrade")) {
                handleFirmwareUpgrade(status);
            } else if (status.requestURL.contains("/System/CloudUpgradeResult")) {
                handleResponseFirmwareUpgradeResult(status);
            } else if (status.requestURL.contains("/System/CloudUpgradeDownloadStatus")) {
                handleDownloadErrorStatus(status);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("rzk", "ChannelUpgradeService onDestroy...");
        // Cleared again here so the flag is down however the service ends, including through the
        // timeout.
        MyApplication.isDown = false;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mHandler != null) {
            // Passing null removes every pending runnable, including the 30-second timeout.
            mHandler.removeCallbacksAndMessages(null);
        }

        cancelDownloadStatusTimer();
    }

    protected void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with the same intent means each notification reuses one PendingIntent
        // that reopens MainActivity without stacking copies.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = "com.velleno.p6slite.upgrade";
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(null)
                .setOnlyAlertOnce(true) // 不重复响铃
                .setContentIntent(pendingIntent);


        // Notification channels exist only from API 26 onward; recreating an existing channel with
        // the same id leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    getString(R.string.dev_cloud_upgrad),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        builder.setCategory(Notification.CATEGORY_REMINDER);
        // The fixed id 1111 makes every call replace the previous upgrade notification rather than
        // add a new one.
        notificationManager.notify(1111, builder.build());
    }
}

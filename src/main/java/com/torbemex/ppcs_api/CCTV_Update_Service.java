/*
 * Runs a cloud firmware upgrade for one device, named by the "did" and "passport" extras, and
 * reports how it ends. The "step" extra picks the entry point: "one" polls download status every 2
 * s, and "two" either sends the start-upgrade command or, if the device record is already marked
 * as upgrading, goes straight to polling device state. Replies come back as broadcasts. The
 * receiver routes them by the XML root name or the request URL to handlers that either move to the
 * next stage or end with a notification and stopSelf. A 3-minute timeout also ends the run, and
 * onDestroy tears down the receivers, timers and pending handler work, and clears
 * MyApplication.isDown.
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
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdSystem;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_RESULT;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CCTV_Update_Service extends Service {

    protected Context mContext;
    protected String did;
    protected String passport;
    /**
     * Only "one" and "two" select work in onStart; any other value, or null, leaves the service
     * idle with its receivers registered.
     */
    protected String step;
    /**
     * Taken from the FList device record; false when FList has no record for did.
     */
    private boolean isUpgrade;
    /**
     * Actions handed to CmdManager.regReceiver in onStart.
     */
    public static String[] ACTIONS = {"com.welteren.gcd10000.GET_DEVICES_STATE"};
    private CmdManager mCmdManager;
    private Handler mCmdHandler;
    /**
     * Created by getFirmwareUpgradeResult and cancelled only in onDestroy.
     */
    private Timer deviceTimer = null;
    /**
     * Set in onDestroy so that a DeviceStatusTask run already queued on the timer thread does
     * nothing after teardown.
     */
    private boolean isDestroy = false;
    /**
     * Broadcast action with "DID" and "status" extras; status is "-1" on timeout and the parsed
     * result status on success.
     */
    public static final String UPDATE_FINISH = "Update_Finish";
    protected Timer statusTimer;

    /**
     * Message 1000 is the delayed trigger from startFirmwareUpgrade; handling it starts
     * device-state polling.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                getFirmwareUpgradeResult();
            }
        }
    };

    public void onCreate() {
        super.onCreate();
        this.mContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        regFilter();
        // The default Service.onStartCommand calls onStart, so regFilter has already registered
        // the receiver before onStart reads the extras.
        return super.onStartCommand(intent, flags, startId);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mCmdManager = new CmdManager();
        mCmdManager.regReceiver(this, ACTIONS);
        mCmdHandler = new Handler();
        // On a restart with a null intent, did, passport and step keep their earlier values.
        if (intent != null) {
            did = intent.getStringExtra("did");
            passport = intent.getStringExtra("passport");
            step = intent.getStringExtra("step");
            DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
            isUpgrade = deviceInfo == null ? false : deviceInfo.isUpgrade;
        }
        if ("one".equals(step)) {
            startDownloadStatusTimer();
        } else if ("two".equals(step)) {
            // A device already upgrading gets no start command; this only polls and arms the
            // timeout.
            if (isUpgrade) {
                getFirmwareUpgradeResult();
                handleUpgradeTimeOut();
            } else {
                startFirmwareUpgrade();
            }
        }
    }

    /**
     * 开启定时器请求下载状态
     */
    protected void startDownloadStatusTimer() {
        // A cancelled java.util.Timer cannot schedule again, so any old timer is cancelled and
        // replaced by a new one.
        if (statusTimer == null) {
            statusTimer = new Timer();
        } else {
            statusTimer.cancel();
            statusTimer = new Timer();
        }
        // First poll after 2 s, then every 2 s, on the timer thread; the replies reach
        // handleDownloadStatus through the receiver.
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getFirmwareDownloadStatus();
            }
        }, 2000, 2000);
    }

    /**
     * 取消下载状态请求定时器
     */
    protected void cancelDownloadStatusTimer() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    /**
     * Ignores replies for another passport. Status "1" means the file is still downloading, so
     * polling continues; any other status stops polling.
     */
    private void handleDownloadStatus(String responseXML) {
        UPDATE_STATUS status = XmlUtils.parseUpdateStatus(responseXML);
        if (!TextUtils.equals(status.Passport, passport)) {
            return;
        }
        if (TextUtils.equals(status.Status, "1")) { //下载升级文件
            int sentSize = status.SentSize;
            int totalSize = status.TotalSize;
            return;
        }

        // Cancelled before branching, so both success and failure stop the download polling.
        cancelDownloadStatusTimer();

        // "2" means the download finished. Example: "1", "1", "2" over three polls leads to
        // startFirmwareUpgrade, or to polling when isUpgrade is set.
        if ("2".equals(status.Status)) {
            if (isUpgrade) {
                getFirmwareUpgradeResult();
                handleUpgradeTimeOut();
            } else {
                startFirmwareUpgrade();
            }
        } else { //其他则认为是升级失败了
            MyApplication.isDown = false;
            sendNotification(getString(R.string.dev_cloud_upgrad_fail), "");
            stopSelf();
        }
    }

    /**
     * Statuscode "0" means the device accepted the start command, so polling and the timeout
     * begin; otherwise the run ends with a failure notice.
     */
    private void handleFirmwareUpgrade(RESPONSESTATUS response) {
        //0表示成功
        if ("0".equals(response.statusCode)) {
            getFirmwareUpgradeResult();
            handleUpgradeTimeOut();
        } else {
            MyApplication.isDown = false;
            sendNotification(getString(R.string.dev_cloud_upgrad_fail), "");
            stopSelf();
        }
    }

    /**
     * Any ResponseStatus for the result request ends the service; only statusCode "-1" also shows
     * the failure notification.
     */
    private void handleResponseFirmwareUpgradeResult(RESPONSESTATUS response) {
        MyApplication.isDown = false;
        if ("-1".equals(response.statusCode)){
            sendNotification(getString(R.string.dev_cloud_upgrad_fail), "");
        }
        stopSelf();
    }

    /**
     * GET_SET_CONFIG_BY_HTTP carries command replies, kept only for this did and a valid http
     * payload. GET_DEVICES_STATE reports a device's state, and status 1 for this did sends the
     * UpgradeStatus query.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String requestDeviceId = intent.getStringExtra("deviceId");
                    if (requestDeviceId == null || !requestDeviceId.equals(did)) {
                        return;
                    }
                    if (!HttpUtils.checkInvalid(http)) {
                        return;
                    }
                    String responseXml = HttpUtils.getResponseXML(http);
                    String xmlInfo = HttpUtils.getHttpXmlInfo(responseXml);
                    // The root name decides the handler: UpgradeStatus for the final result,
                    // Status for download progress, and ResponseStatus for command
                    // acknowledgements.
                    if (xmlInfo != null) {
                        if (TextUtils.equals(xmlInfo, "UpgradeStatus")) {
                            LogUtils.e("rzk", "ChannelUpgradeService --> responseXml: " + responseXml);
                            handleFirmwareUpgradeResult(responseXml);
                        } else if (TextUtils.equals(xmlInfo, "Status")) {
                            LogUtils.e("rzk", "ChannelUpgradeService --> responseXml: " + responseXml);
                            handleDownloadStatus(responseXml);
                        } else if (TextUtils.equals(xmlInfo, "ResponseStatus")) {
                            LogUtils.e("rzk", "ChannelUpgradeService --> responseXml: " + responseXml);
                            handleResponseStatus(responseXml);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    // This local did shadows the field, hence the qualified
                    // CCTV_Update_Service.this.did below.
                    String did = intent.getStringExtra("DID");
                    // Defaults to 2, so only an explicit status of 1 triggers the result query.
                    int status = intent.getIntExtra("status", 2);
                    if (!TextUtils.isEmpty(did) && did.equals(CCTV_Update_Service.this.did)) {
                        if (1 == status) {
                            CmdSystem.getFirmwareUpgradeResultNoChannel(did, passport, "UpgradeStatus");
                        }
                    }
                    break;
            }
        }

        // Routes on a substring of the echoed request URL; a URL matching none of the three paths
        // is ignored.
        private void handleResponseStatus(String responseXml) {
            RESPONSESTATUS response = XmlUtils.parseResponse(responseXml);
            LogUtils.e("rzk","response.requestURL : " + response.requestURL );
            if (response.requestURL.contains("/System/CloudUpgradeStartUpgrade")) {
                handleFirmwareUpgrade(response);
            } else if (response.requestURL.contains("/System/CloudUpgradeResult")) {
                handleResponseFirmwareUpgradeResult(response);
            } else if (response.requestURL.contains("/System/CloudUpgradeDownloadStatus")) {
                handleDownloadErrorStatus(response);
            }
        }
    };

    private void handleDownloadErrorStatus(RESPONSESTATUS response) {
    }

    /**
     * Listens for both the command-reply and the device-state actions on the receiver field.
     */
    private void regFilter() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        intentfilter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentfilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("rzk", "ChannelUpgradeService onDestroy...");
        // Cleared on every teardown, whichever path stopped the service.
        MyApplication.isDown = false;
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        if (mHandler != null) {
            // Drops a pending 1000 trigger and the 3-minute timeout Runnable, so neither fires
            // after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        isDestroy = true;
        mCmdManager.unRegReceiver();
        if (deviceTimer != null) {
            deviceTimer.cancel();
            deviceTimer = null;
        }
        cancelDownloadStatusTimer();
    }

    /**
     * Every notification uses id 1111, so a new one replaces the one before it; the tap target is
     * MainActivity.
     */
    protected void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        String channelId = "com.velleno.p6slite.upgrade";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(null)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent);

        // Channels exist only from API 26; creating a channel that already exists just updates its
        // name and changes nothing else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.dev_cloud_upgrad),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }
        notificationBuilder.setCategory(Notification.CATEGORY_REMINDER);
        notificationManager.notify(1111, notificationBuilder.build());
    }

    /**
     * The start command's acknowledgement arrives as a ResponseStatus broadcast that
     * handleFirmwareUpgrade checks.
     */
    protected void startFirmwareUpgrade() {
        CmdSystem.startFirmwareUpgradeNoChannel(did, passport, "/System/CloudUpgradeStartUpgrade");
        //20秒后开始定时获取升级结果
        mHandler.sendEmptyMessageDelayed(1000, 20 * 1000);
    }

    protected void getFirmwareDownloadStatus() {
        CmdSystem.getFirmwareDownloadStatusNoChannel(did, passport, "Status");
    }

    /**
     * Removes any pending 1000 message, so a call made before that trigger fires does not start a
     * second timer when it arrives. Example: a trigger handled at 20 s gives first checks at 50 s,
     * 60 s, 70 s, and so on.
     */
    protected void getFirmwareUpgradeResult() {
        mHandler.removeMessages(1000);
        deviceTimer = new Timer();
        // DeviceStatusTask runs after an initial 30 s delay, then every 10 s.
        deviceTimer.schedule(new DeviceStatusTask(), 30 * 1000, 10 * 1000);
    }

    /**
     * Ends the run after 3 × 60 × 1000 = 180000 ms even if no result has arrived, reporting status
     * "-1" to UPDATE_FINISH listeners.
     */
    protected void handleUpgradeTimeOut() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("rzk", "handleUpgradeTimeOut MyApplication.isDown: " + MyApplication.isDown);
                if (MyApplication.isDown) {
                    MyApplication.isDown = false;
                }
                Intent intent = new Intent();
                intent.putExtra("DID", did);
                // Sent as the String "-1", matching the String status that
                // handleFirmwareUpgradeResult puts in the same extra.
                intent.putExtra("status", "-1");
                intent.setAction(UPDATE_FINISH);
                MyApplication.app.sendBroadcast(intent);
                stopSelf();
            }
        }, 3 * 60 * 1000);
    }

    /**
     * Each run asks DeviceUtils to check the device state for did; the GET_DEVICES_STATE branch of
     * the receiver handles broadcasts for this did.
     */
    class DeviceStatusTask extends TimerTask {

        public void run() {
            if (isDestroy) {
                return;
            }
            DeviceUtils.checkDeviceStatus(did);
        }
    }

    /**
     * Status "0" clears the record's cloud-upgrade flag and update list, sets its status to 0,
     * shows the success notice and sends UPDATE_FINISH and "notify". Any other status only shows
     * the failure notice with the firmware name. Both outcomes stop the service.
     */
    protected void handleFirmwareUpgradeResult(String responseXml) {
        MyApplication.isDown = false;
        UPDATE_RESULT updateResult = XmlUtils.parseUpdateResult(responseXml);
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.putExtra("status", updateResult.Status);
        if ("0".equals(updateResult.Status)) { //成功
            FList.getInstance().getDeviceInfoById(did).isCloudUpgrade = false;
            FList.getInstance().getDeviceInfoById(did).updateList = null;
            FList.getInstance().getDeviceInfoById(did).setStatus(0);
            sendNotification(getString(R.string.dev_cloud_upgrad_suc), "");
            intent.setAction(UPDATE_FINISH);
            MyApplication.app.sendBroadcast(intent);
            Intent intent1 = new Intent();
            intent1.putExtra("DID", did);
            intent1.setAction("notify");
            MyApplication.app.sendBroadcast(intent1);
        } else {
            sendNotification(getString(R.string.dev_cloud_upgrad_fail), "  " + updateResult.FirmwareName);
        }
        this.stopSelf();
    }
}

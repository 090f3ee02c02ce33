/*
 * Runs a cloud firmware upgrade for one device as a background service, in two steps chosen by the
 * "step" extra. Step "one" polls the device's download status every 2 seconds. Once the package is
 * downloaded, or when started with step "two", it either sends the start-upgrade request or, for a
 * device already marked as upgrading, polls the upgrade result every 3 seconds after a 30-second
 * delay. Every request goes out through cmd902, and every reply comes back as a broadcast that the
 * inner receiver filters by device ID and routes by the XML it contains. Progress and failures
 * replace one another in a single notification, and MyApplication.isDown is cleared on the stop
 * paths and in onDestroy.
 */
package com.torbemex.ppcs_api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_RESULT;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Update_Service extends Service {

    /** 通知渠道ID */
    public static final String CHANNEL_ID_UPGRADE = "com.velleno.p6slite.upgrade";
    /**
     * Action of the app-wide broadcast sent by connDevice, carrying the device ID in the "DID"
     * extra.
     */
    public static final String CONN_DEVICE = "CONN_DEVICE";
    private String did;
    private static final String TAG = "Update_Service";
    private static final String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";

    private DeviceInfo info;
    /**
     * statusTimer runs StatusTimerTask and resultTimer runs ResultTask; onDestroy cancels and
     * nulls all three timers.
     */
    private Timer statusTimer, resultTimer, deviceTimer;
    private String passport;
    private Context mContext;
    /**
     * isUpgrade copies the device's isUpgrade flag, or is false when FList has no such device;
     * istUpdate becomes true once the flow waits for the result, so later start-upgrade replies
     * are not handled again.
     */
    private boolean isUpgrade, istUpdate;
    private String step;
    /**
     * When true, the service neither broadcasts connDevice nor opens MainActivity after a
     * successful upgrade.
     */
    private boolean isNotToMain;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default onStartCommand calls onStart, so the receiver is registered before the
        // extras are read and any request is sent.
        regFilter();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Reset on each start so that the reply to a new start-upgrade request is handled.
        istUpdate = false;
        boolean isCloudUpgrade = false;
        if (intent != null) {
            did = intent.getStringExtra("did");
            passport = intent.getStringExtra("passport");
            step = intent.getStringExtra("step");
            isNotToMain = intent.getBooleanExtra("isNotToMain", false);
            // A null lookup makes isUpgrade false, because isCloudUpgrade is always false here.
            info = FList.getInstance().getDevice(did);
            if (info != null) {
                isUpgrade = info.isUpgrade;
            }else {
                isUpgrade = isCloudUpgrade;
            }
        }
        // Step one: the first status query goes out after 2 s and then repeats every 2 s; each
        // reply reaches handleDownloadState through the receiver.
        if ("one".equals(step)) {
            statusTimer = new Timer();
            statusTimer.schedule(new StatusTimerTask(), 2000, 2000);
        } else if ("two".equals(step)) {
            // Step two means the download is already done, so download polling stops first.
            cancelDownloadStatusTimer();
            if (isUpgrade) {
                istUpdate = true;
                // The null check keeps a second result poller from starting if step "two" arrives
                // again while one is running.
                if (resultTimer == null) {
                    resultTimer = new Timer();
                    // The first result query goes out 30 s later, then one every 3 s until a
                    // result reply cancels the timer.
                    resultTimer.schedule(new ResultTask(), 30000, 3000);
                    if(!isNotToMain) {
                        connDevice(did);//连接设备
                    }
                }
            } else {
                // The device is not upgrading yet, so the start command is sent; its reply is
                // handled in the receiver under PUT_UPGRADE_XML.
                startUpgrade();
            }
        }
    }

    /**
     * Static, so it can be called without a service instance; it only broadcasts the device ID and
     * does no connecting itself.
     */
    public static void connDevice(String did) {
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction(CONN_DEVICE);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * 取消下载状态查询定时器
     */
    private void cancelDownloadStatusTimer() {
        // The field is left non-null after cancel; a cancelled Timer cannot be rescheduled, so
        // step one always creates a new one.
        if (statusTimer != null) {
            statusTimer.cancel();
        }
    }



    /**
     * 更新云升级更新包下载状态
     *
     * @param responseData
     */
    private void handleDownloadState(String responseData) {
        // The branches below treat Status "1" as still downloading and "2" as finished; any other
        // value, including null, takes the failure path.
        UPDATE_STATUS status = XmlUtils.parseUpdateStatus(responseData);
        if ("1".equals(status.Status)) {
            // Percentage with one decimal, e.g. SentSize 1 and TotalSize 3 give 33.333, then
            // round(333.33) = 333, which becomes 33.3. A TotalSize of 0 gives Infinity or NaN,
            // because float division does not throw.
            float result = (float) status.SentSize / (float) status.TotalSize * 100;
            result = (float) (Math.round(result * 10)) / 10;
            sendNotification(getString(R.string.dev_cloud_downing), "" + result);
        } else if ("2".equals(status.Status)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.firmware_upgrading));
            cancelDownloadStatusTimer();
            if (isUpgrade) {
                istUpdate = true;
                if (resultTimer == null) {
                    resultTimer = new Timer();
                    resultTimer.schedule(new ResultTask(), 30000, 3000);
                    if(!isNotToMain) {
                        connDevice(did);
                    }
                }
            } else {
                startUpgrade();
            }
        } else {
            // Failure ends the flow: the flag is cleared, the user is told, polling stops and the
            // service is asked to stop, which leads to the cleanup in onDestroy.
            MyApplication.isDown = false;
            sendNotification(getString(R.string.dev_cloud_download_fail), getString(R.string.dev_cloud_tip_exception_2));
            cancelDownloadStatusTimer();
            this.stopSelf();
        }
    }

    /**
     * 开始升级
     */
    private void startUpgrade() {
        // The request is a request line, an empty line from the two CRLFs, and then the XML body
        // carrying the passport; PUT_UPGRADE is also passed as cmd902's third argument.
        StringBuffer httpSb = new StringBuffer();
        httpSb.append(PUT_UPGRADE);
        httpSb.append("\r\n");
        httpSb.append("\r\n");
        httpSb.append(getUpdateStartXml(passport));

        DevicesManage.getInstance().cmd902(did, httpSb.toString(), PUT_UPGRADE);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        // One action carries every device's HTTP replies, so the receiver has to filter them by
        // device ID itself.
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction(RET_UPDATE_DEVICE_STATUS_SUCCESS);
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Only the HTTP reply action has a case; other actions fall through the switch
            // unhandled.
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":

                    String data = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");

                    // Replies without a device ID, or for another device, are skipped.
                    if (deviceId == null) {
                        return;
                    }
                    if (!deviceId.equals(did)) {
                        return;
                    }

                    if (HttpUtils.checkInvalid(data)) {
                        String responseXML = HttpUtils.getResponseXML(data);
                        String httpInfo = HttpUtils.getHttpXmlInfo(responseXML);
                        if (httpInfo != null) {
                            // Routing order matters: "ResponseStatus" and "UpgradeStatus" both
                            // contain "Status", so the download-status check, which matches on
                            // "Status" alone, has to stay last.
                            if (httpInfo.contains("ResponseStatus")) {
                                RESPONSESTATUS responseStatus = XmlUtils.parseResponse(responseXML);

                                // Reply to the start-upgrade request.
                                if (responseStatus.requestURL.contains(PUT_UPGRADE_XML)) {
                                    // Once the flow is waiting for the result, repeated start
                                    // replies are ignored.
                                    if (!istUpdate) {
                                        // Any status code other than "0" means the device refused
                                        // the upgrade; 18034 gets its own message and every other
                                        // code gets the generic one.
                                        if (!"0".equals(responseStatus.statusCode)) {
                                            MyApplication.isDown = false;
                                            //通知云升级失败
                                            if ("18034".equals(responseStatus.statusCode)) {
                                                sendNotification(getString(R.string.dev_cloud_version_error), "");
                                            } else {
                                                sendNotification(getString(R.string.dev_cloud_upgrad_fail), "");
                                            }
                                            stopSelf();
                                            return;
                                        }

                                        // Accepted: result polling starts the same way as in
                                        // onStart and handleDownloadState.
                                        istUpdate = true;
                                        if (resultTimer == null) {
                                            resultTimer = new Timer();
                                            resultTimer.schedule(new ResultTask(), 30000, 3000);
                                            if (!isNotToMain) {
                                                //连接设备
                                                connDevice(deviceId);
                                            }
                                        }
                                    }
                                } else if ("18015".equals(responseStatus.statusCode)) {//设备网络异常
                                    // Codes 18015 and 18013 also start with "180", so they must be
                                    // tested before the generic 180 branch. stopSelf only requests
                                    // the stop; onDestroy runs after this callback, so the lines
                                    // below still run.
                                    stopSelf();
                                    MyApplication.isDown = false;
                                    //通知云升级失败
                                    sendNotification(getString(R.string.dev_cloud_net_error), "");
                                    if (statusTimer != null) {
                                        statusTimer.cancel();
                                    }
                                } else if ("18013".equals(responseStatus.statusCode)) {//设备正在升级
                                    stopSelf();
                                    MyApplication.isDown = false;
                                    //通知云升级失败
                                    sendNotification(getString(R.string.firmware_upgrading), "");
                                    if (statusTimer != null) {
                                        statusTimer.cancel();
                                    }
                                } else if (responseStatus.statusCode.startsWith("180")) {
                                    stopSelf();
                                    MyApplication.isDown = false;
                                    //通知云升级失败
                                    sendNotification(String.format(getString(R.string.dev_cloud_tip_exception), responseStatus.statusCode), "");
                                    if (statusTimer != null) {
                                        statusTimer.cancel();
                                    }
                                }
                            } else if (httpInfo.contains("UpgradeStatus")) {
                                // A result reply ends polling whatever its outcome.
                                MyApplication.isDown = false;
                                if (resultTimer != null) {
                                    resultTimer.cancel();
                                }

                                UPDATE_RESULT result = XmlUtils.parseUpdateResult(responseXML);
                                // Success needs HTTP code 200, a parsed result and Status "0";
                                // anything else is reported as a failed upgrade.
                                if (HttpUtils.getResponseCode(data) == 200 && result != null && "0".equals(result.Status)) {
                                    //升级成功
                                    sendNotification(getString(R.string.dev_cloud_upgrad_suc), "");
                                    FList fList = FList.getInstance();
                                    // Clears the device's cloud-upgrade state so it no longer
                                    // shows as pending an upgrade.
                                    DeviceInfo info = fList
                                            .getDeviceInfoById(deviceId);
                                    info.isCloudUpgrade = false;
                                    info.updateList = null;
                                    info.setStatus(0);
                                    if(!isNotToMain) {
                                        //升级成功，进入主界面
                                        Intent intent1 = new Intent(mContext, MainActivity.class);
                                        // NEW_TASK is required to start an activity from a Service
                                        // context; finishAll2 runs first so that MainActivity
                                        // opens after it.
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ActivityCollector.finishAll2();
                                        startActivity(intent1);
                                    }
                                    Intent updateIntent = new Intent();
                                    // A "notify" broadcast carrying the device ID tells other
                                    // receivers that this device changed.
                                    updateIntent.setAction("notify");
                                    updateIntent.putExtra("DID", deviceId);
                                    MyApplication.app.sendBroadcast(updateIntent);
                                    if (resultTimer != null) {
                                        resultTimer.cancel();
                                        resultTimer = null;
                                    }
                                    if (deviceTimer != null) {
                                        deviceTimer.cancel();
                                        deviceTimer = null;
                                    }
                                    if (statusTimer != null) {
                                        statusTimer.cancel();
                                        statusTimer = null;
                                    }
                                } else {
                                    //通知云升级失败
                                    sendNotification(getString(R.string.dev_cloud_upgrad_fail), "");
                                }
                                // The field is set to null so that onDestroy does not unregister a
                                // second time; unregistering a receiver that is not registered
                                // throws IllegalArgumentException.
                                if (receiver != null) {
                                    unregisterReceiver(receiver);
                                    receiver = null;
                                }
                                stopSelf();

                            } else if (httpInfo.contains(GET_DOWNSTATE_XML)) {
                                // Any other reply containing "Status" is treated as the
                                // download-status reply.
                                handleDownloadState(responseXML);
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on every stop path, including the timeout and failure paths.
        MyApplication.isDown = false;
        // The receiver is null here if the result handler has already unregistered it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
        if (deviceTimer != null) {
            deviceTimer.cancel();
            deviceTimer = null;
        }
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    /**
     * 获取远程升级开始XML
     *
     * @param strPass
     * @return
     */
    private String getUpdateStartXml(String strPass) {
        // %1$s takes the passport; a null passport is written as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("<Action>\n");
        sb.append("<Passport>%1$s</Passport>\n");
        sb.append("</Action>\n");
        return String.format(sb.toString(), strPass);
    }

    /**
     * 创建并发送一个通知。
     */
    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The tap target is the same each time, reusing an existing task's MainActivity through
        // CLEAR_TOP and SINGLE_TOP.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = CHANNEL_ID_UPGRADE;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(null)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);

        // 适配android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.dev_cloud_upgrad),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 1111 makes each notification replace the last, so progress updates
        // overwrite one another.
        notificationManager.notify(1111, notificationBuilder.build());
    }

    class StatusTimerTask extends TimerTask {

        @Override
        public void run() {
            // Builds "GET /System/CloudUpgradeDownloadStatus?Passport=<passport> HTTP/1.1".
            StringBuilder sb = new StringBuilder();
            sb.append(GET_DOWNSTATE);
            sb.append(passport);
            sb.append(" HTTP/1.1");
            DevicesManage.getInstance().cmd902(did, sb.toString(), GET_DOWNSTATE);
        }
    }

    class ResultTask extends TimerTask {

        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            sb.append(GET_RESULT);
            // Devices that are not IPC get a channel parameter, e.g. "GET
            // /System/CloudUpgradeResult?ChannelID=0&Passport=abc HTTP/1.1".
            if (!DeviceUtils.isIPC(info)) {
                sb.append("ChannelID=0&");
            }
            sb.append("Passport=");
            sb.append(passport);
            sb.append(" HTTP/1.1");
            DevicesManage.getInstance().cmd902(did, sb.toString(), GET_RESULT);
        }
    }

    class DeviceStatusTask extends TimerTask {

        @Override
        public void run() {
            // Asks DIDUtils to refresh the status of the current device.
            DIDUtils.refreshDeviceStatus(did);
        }
    }

    /**
     * Request lines are sent through cmd902; the *_XML values are substrings matched against
     * replies to tell the replies apart.
     */
    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    private static final String GET_DOWNSTATE_XML = "Status";
    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?";
    private static final String GET_RESULT_XML = "UpgradeStatus";

}

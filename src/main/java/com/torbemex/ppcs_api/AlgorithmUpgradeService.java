/*
 * Follows one device's algorithm firmware upgrade and reports how it ends. Each start carries the
 * device id, passport, type and step in its extras; step "one" polls download status every 2 s,
 * while step "two", or a download reported complete, waits 10 s and then polls the upgrade result
 * every 5 s under a 90 s timeout. The polls only send commands; replies arrive as broadcasts that
 * the receiver filters by device id and routes by reply type. Each outcome clears the shared
 * upgrade fields in MyApplication, notifies or broadcasts, and stops the service, whose onDestroy
 * cancels both timers and pending handler work.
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

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdSystem;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_RESULT;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AlgorithmUpgradeService extends Service {

    /**
     * Broadcast action telling listeners that this device's upgrade ended; extras carry "DID",
     * "status" and, on success, "version".
     */
    public static final String ALGO_UPDATE_FINISH = "Algo_Update_Finish";
    protected Context mContext;
    protected String did;
    protected String passport;
    protected Handler mHandler;
    private String algoType;
    protected String step;
    protected int mChannelId;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Created on the main thread in onCreate, so the delayed start of result polling and the
        // timeout run there, not on a Timer thread.
        mHandler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String version;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default onStartCommand calls onStart, so the receiver is registered before the
        // extras are read and polling begins.
        regFilter();
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent,startId);
        // A null intent keeps the fields from the previous start; a step other than "one" or "two"
        // starts nothing.
        if (intent != null){
            did = intent.getStringExtra("did");
            passport = intent.getStringExtra("passport");
            algoType = intent.getStringExtra("algoType");
            step = intent.getStringExtra("step");
            mChannelId = intent.getIntExtra("channelId",0);
            version = intent.getStringExtra("version");
        }
        if("one".equals(step)){
            startDownloadStatusTimer();
        }else if("two".equals(step)){
            // Step "two" skips download polling and goes straight to waiting for the upgrade
            // result.
            cancelDownloadStatusTimer();
            getFirmwareUpgradeResult();
            handleUpgradeTimeOut();
        }
    }

    protected void startDownloadStatusTimer(){
        // Cancelling the earlier timer keeps a repeated step "one" from running two polling loops
        // at once.
        if(statusTimer != null){
            statusTimer.cancel();
        }
        statusTimer = new Timer();
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getFirmwareDownloadStatus();
            }
        },2000,2000);
    }

    protected void cancelDownloadStatusTimer(){
        if(statusTimer != null){
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    protected void getFirmwareDownloadStatus(){
        // Only sends the query; the reply comes back through the receiver as type "Status" and is
        // handled by handleDownloadStatus.
        CmdSystem.getAlgorithmFirmwareDownloadStatusNoChannel(did,passport,algoType,"Status");
    }

    private void handleDownloadStatus(String responseXML) {
        UPDATE_STATUS updateStatus = XmlUtils.parseUpdateStatus(responseXML);
        // Replies for another passport are ignored and status "1" leaves polling running; any
        // other status ends download polling.
        if(TextUtils.equals(updateStatus.Passport,passport) && !TextUtils.equals(updateStatus.Status,"1")){
            cancelDownloadStatusTimer();
            if ("2".equals(updateStatus.Status)) {  //下载完成开始升级
                getFirmwareUpgradeResult();
                handleUpgradeTimeOut();
            } else {
                // Any status other than "1" or "2" counts as a failed download: shared state is
                // cleared, a failure notification is shown and the service stops.
                MyApplication.isDowns.remove(did);
                MyApplication.mContent = "";
                MyApplication.mPassport = "";
                MyApplication.updateStatus = null;
                sendNotification(getString(R.string.dev_cloud_download_fail),
                        getString(R.string.dev_cloud_tip_exception_2));
                stopSelf();
            }
        }
    }

    protected void handleUpgradeTimeOut(){
        // Fires 90 s after it is posted (60,000 + 30,000 ms); if the device is still marked in
        // isDowns no result reply ended the upgrade, so state is cleared and status "-1" is
        // broadcast, and the service stops either way.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("rzk", "handleUpgradeTimeOut MyApplication.isDown: " + MyApplication.isDown);// 超时
                if (MyApplication.isDowns.containsKey(did) && MyApplication.isDowns.get(did)) {
                    MyApplication.mContent = "";
                    MyApplication.mPassport = "";
                    MyApplication.isDowns.remove(did);
                    MyApplication.updateStatus = null;
                    Intent intent = new Intent();
                    intent.putExtra("DID", did);
                    intent.putExtra("status", "-1");
                    intent.setAction(ALGO_UPDATE_FINISH);
                    MyApplication.app.sendBroadcast(intent);
                }
                stopSelf();
            }
        }, 60 * 1000 * 1 + 30 * 1000);
    }

    protected Timer statusTimer;
    protected Timer resultTimer;

    protected void getFirmwareUpgradeResult(){
        // Waits 10 s before the first result query; the timer then queries at once and every 5 s
        // until cancelled in onDestroy.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startFirmwareUpgradeResultTimer();
            }
        },10000);
    }

    protected void startFirmwareUpgradeResultTimer(){
        if(resultTimer != null){
            resultTimer.cancel();
        }
        resultTimer = new Timer();
        resultTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                CmdSystem.getAlgorithmFirmwareUpgradeResultNoChannel(did,passport,algoType,"UpgradeStatus");
            }
        },0,5000);
    }

    protected void cancelFirmwareUpgradeResultTimer(){
        if(resultTimer != null){
            resultTimer.cancel();
            resultTimer = null;
        }
    }

    private void handleFirmwareUpgradeResult(String responseXml) {
        // Acts only while the device is still marked in isDowns, so a reply arriving after the
        // timeout or a repeated reply is ignored.
        if (MyApplication.isDowns.containsKey(did) && MyApplication.isDowns.get(did)) {// 升级返回
            MyApplication.mContent = "";
            MyApplication.isDowns.remove(did);
            MyApplication.mPassport = "";
            MyApplication.updateStatus = null;
            UPDATE_RESULT updateResult = XmlUtils.parseUpdateResult(responseXml);
            Intent intent = new Intent();
            intent.putExtra("DID", did);
            intent.putExtra("status", updateResult.Status);
            // Only status "0" broadcasts ALGO_UPDATE_FINISH, with the version from the start
            // extras; other statuses just notify with the firmware name.
            if ("0".equals(updateResult.Status)) {// 升级成功
                sendNotification(getString(R.string.dev_cloud_upgrad_suc),"");
                intent.putExtra("version",version);
                intent.setAction(ALGO_UPDATE_FINISH);
                MyApplication.app.sendBroadcast(intent);
            } else {
                sendNotification(getString(R.string.dev_cloud_upgrad_fail),
                        "  " + updateResult.FirmwareName);
            }
            stopSelf();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies for other devices arrive under the same action, so only those whose
                    // deviceId equals did are handled.
                    if (deviceId != null && deviceId.equals(did)) {
                        if (HttpUtils.checkInvalid(http)) {
                            String responseXml = HttpUtils.getResponseXML(http);
                            String type = HttpUtils.getHttpXmlInfo(responseXml);
                            if (type != null) {
                                if (TextUtils.equals(type, "UpgradeStatus")) {// 升级结果
                                    LogUtils.e("rzk", "ChannelUpgradeService --> responseXml: " + responseXml);
                                    handleFirmwareUpgradeResult(responseXml);
                                }else if(TextUtils.equals(type,"Status")){ //下载状态
                                    LogUtils.e("rzk", "ChannelUpgradeService --> responseXml: " + responseXml);
                                    handleDownloadStatus(responseXml);
                                }
                                else if (TextUtils.equals(type, "ResponseStatus")) {
                                    LogUtils.e("rzk", "ChannelUpgradeService --> responseXml: " + responseXml);
                                    // A ResponseStatus reply ends the upgrade only when it
                                    // mentions both the download-status and the upgrade-result
                                    // paths.
                                    if(responseXml.contains("/System/CloudUpgradeDownloadStatus") &&
                                            responseXml.contains("/System/CloudUpgradeResult")){
                                        handleResponseStatus(responseXml);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    private void handleResponseStatus(String responseXml){

        // Treated as a failed upgrade: the same shared fields as the other endings are cleared
        // before notifying and stopping.
        MyApplication.mContent = "";
        MyApplication.mPassport = "";
        MyApplication.isDowns.remove(did);
        MyApplication.updateStatus = null;
        sendNotification(getString(R.string.dev_cloud_upgrad_fail), "");
        stopSelf();
    }
    private void toHomePage() {

        Intent intentToMain = new Intent(mContext, MainActivity.class);
        // NEW_TASK is required to start an activity from a service context; every collected
        // activity is finished first, and a "notify" broadcast follows.
        intentToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityCollector.finishAll2();
        startActivity(intentToMain);

        Intent intent = new Intent();
        intent.setAction("notify");
        MyApplication.app.sendBroadcast(intent);
    }

    private void handleResponseFirmwareUpgradeResult(RESPONSESTATUS responseStatus) {

        // Resets the single MyApplication.isDown flag rather than the per-device map, and notifies
        // only for status "-1" before stopping.
        MyApplication.isDown = false;
        if ("-1".equals(responseStatus.statusCode)) {
            sendNotification(getString(R.string.dev_cloud_upgrad_fail), "");
        }
        stopSelf();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mHandler != null) {
            // Dropping queued callbacks keeps a pending delayed result start or timeout from
            // running after the service is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        cancelDownloadStatusTimer();
        cancelFirmwareUpgradeResultTimer();
    }

    private void sendNotification(String title, String messageBody) {
        // Every notification uses this one channel and the fixed id 1111, so each new notification
        // replaces the previous one.
        String notifyOnlyID = "com.velleno.p6slite.upgrade";
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward instead of stacking a
        // new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, notifyOnlyID)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title)
                .setContentText(messageBody).setAutoCancel(true)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
        // Notification channels exist only from Android O; on earlier versions the builder's
        // channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    notifyOnlyID, getString(R.string.dev_cloud_upgrad),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }
        mBuilder.setCategory(Notification.CATEGORY_REMINDER);

        mNotifyManager.notify(1111, mBuilder.build());
    }
}

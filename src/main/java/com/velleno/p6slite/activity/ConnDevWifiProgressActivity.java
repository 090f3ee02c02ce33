/*
 * Runs the phone side of access-point Wi-Fi setup for a device. When the phone is already on a
 * hotspot whose SSID starts with "ZWAP_", the text after that prefix is taken as the device ID and
 * the device is added to the in-memory list. Outside local mode, the device's online status is
 * then polled. A chain of broadcasts moves setup forward: an online status for curDid requests the
 * network config, the wireless MAC is used to fetch Wi-Fi info, and the returned random value is
 * sent back with the chosen SSID and password. The echoed reply decides the success flag passed to
 * WifiConfigResultActivity, while a one-second Timer counts down 120 seconds and ends in a timeout
 * dialog.
 */
package com.velleno.p6slite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.AddDeviceResultDialog;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.view.CircleProgressView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 扫描形AP配网
 */
public class ConnDevWifiProgressActivity extends BaseActivity {

    CircleProgressView progressView;
    TextView progressText;
    /**
     * Length of the countdown in seconds, because the progress Timer ticks once every 1000 ms.
     */
    private final static int MAX_PROGRESS = 120;
    private int mMaxProgress = MAX_PROGRESS;
    /**
     * Seconds elapsed; written on the Timer thread and read on the UI thread inside
     * setTimeProgress.
     */
    private int mProgress;
    private Timer mTimer;
    private TextView tv_ap; //展示已连接AP的SSID
    private static final int TIME_OUT = 0;
    private static final int SHOW_ADD_DIALOG = 1;
    /**
     * Shared request code for both the system settings screen and WifiConfigResultActivity;
     * onActivityResult handles both the same way.
     */
    private static final int REQUEST_CODE_AP_SET = 2;
    private boolean isSearchThreadStart = false;
    /**
     * Device ID being set up; set by getAPDevice or the search handler and compared against
     * incoming status broadcasts.
     */
    private String curDid;
    /**
     * Once true, searchAPHandler drops every further search result, so only one device is taken
     * per session.
     */
    private boolean isAddDevice;
    private WifiManager wifiManager;
    private int type;
    private static final int REQUEST_WIFI_SEARCH = 3;
    private WifiManager.MulticastLock lock;
    /**
     * Created at most once per activity, since refreshDeviceStatus never resets it to null.
     */
    private Timer checkTimer;
    private int checkCount = 0;
    private static final int CHECK_COUNT_MAX = 60;
    /**
     * True when the device was already in FList; forwarded to the result screen only in that case.
     */
    private boolean isDeviceExist;
    /**
     * mac and random are filled from the netcfg and get-Wi-Fi-info replies, then checked against
     * the set-Wi-Fi reply.
     */
    private String mac = "";
    private String random = "";
    private String setWifiName = "";
    private String setWifiPassword = "";
    /**
     * Set when the first successful Wi-Fi info reply is handled; afterwards status, netcfg and
     * Wi-Fi info broadcasts are ignored, so the credentials are sent once.
     */
    private boolean isOnline = false;
    private String qrCode;

    @Override
    public void setUpView() {
        progressView = (CircleProgressView) findViewById(R.id.ap_scan_progress_view);
        progressText = (TextView) findViewById(R.id.ap_scan_progress_text);
        tv_ap = (TextView) findViewById(R.id.tv_ap);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.add_type_ap);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The receiver is registered before getAPDevice can start status polling, so the first
        // status replies are not lost.
        regFilter();
        qrCode = getIntent().getStringExtra("qrCode");
        setWifiName = getIntent().getStringExtra("wifi_name");
        setWifiPassword = getIntent().getStringExtra("wifi_password");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = wifiManager.createMulticastLock("localWifi");

        ScanResult result = getIntent().getParcelableExtra("device_ap_info");
        String curWifi = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
        // For an SSID "ZWAP_XYZ", indexOf returns 0 and substring(5) yields "XYZ" as the device
        // ID.
        if (curWifi != null && curWifi.startsWith("ZWAP_")) {//当前已经连接上该AP热点
            tv_ap.setText(curWifi);
            String dev_uid = curWifi.substring(curWifi.indexOf("ZWAP_") + 5);
            getAPDevice(dev_uid);
        }else {
            // Nothing is added here, but the countdown below still runs, so the timeout dialog
            // appears after 120 seconds.
            LocalLogUtil.writeLog(this, "curWifi:null");
        }
        startCountDown();
    }

    /**
     * 开始进度条
     */
    private void startCountDown() {
        mProgress = 0;
        mTimer = new Timer();
        // Runs on the Timer's own thread with no initial delay: tick n sets mProgress to n, and
        // tick 121 exceeds 120, cancels the timer and shows the dialog, about two minutes after
        // start.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mProgress++;
                if (mProgress > mMaxProgress) {
                    mTimer.cancel();
                    showTimeoutDialog();
                } else {
                    setTimeProgress(mProgress);
                }
            }
        }, 0, 1000);
        // Shows the full 120 immediately, before the first tick has been posted to the UI.
        setTimeProgress(mProgress);
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    private void setTimeProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view reads the live field while the text uses the passed value; remaining
                // seconds are the max minus progress, e.g. progress 30 shows "90".
                progressView.setProgress(mProgress);
                progressText.setText("" + (mMaxProgress - progress));
            }
        });
    }

    /**
     * Stops both the countdown and the status polling; Timer.cancel has no further effect on a
     * timer already cancelled.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (checkTimer != null) {
            checkTimer.cancel();
        }
    }

    /**
     * 获取配网超时对话框
     */
    private void showTimeoutDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialog kind is 165 when a mobile data connection is detected, otherwise 164.
                int type = 164;
                if (NetworkUtils.checkMobileConn(ConnDevWifiProgressActivity.this)) {
                    type = 165;
                }
                AddDeviceResultDialog dialog = new AddDeviceResultDialog(mContext, type);
                dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
                    @Override
                    public void onConfirm(AddDeviceResultDialog dialog, int type) {
                        // Opens the system data-roaming settings; returning from it goes through
                        // onActivityResult with REQUEST_CODE_AP_SET.
                        Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
                        startActivityForResult(intent, REQUEST_CODE_AP_SET);
                    }

                    @Override
                    public void onCancel(AddDeviceResultDialog dialog, int type) {
                        // Cancel still reports RESULT_OK, with an empty intent, to the caller.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    private void showTimeout4GDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AddDeviceResultDialog dialog = new AddDeviceResultDialog(mContext, 164);
                dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
                    @Override
                    public void onConfirm(AddDeviceResultDialog dialog, int type) {
                    }

                    @Override
                    public void onCancel(AddDeviceResultDialog dialog, int type) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conn_dev_wifi_progress;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running device search so it does not keep posting results to this activity's
        // handler.
        if (ShakeManager.getInstance().isShaking()) {
            ShakeManager.getInstance().stopShaking();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Cancels both timers so their threads stop touching a destroyed activity.
        cancelTimer();
    }

    /**
     * Each reply triggers the next request: status success leads to getNetcfg, netcfg to
     * getWifiInfo, Wi-Fi info to setWifiInfo, and the set reply opens the result screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS":
                    int status = intent.getIntExtra("status", -1);
                    String did = intent.getStringExtra("DID");
                    // Acts only on status 1 for the current device, and only before the Wi-Fi
                    // handshake has started.
                    if (status == 1 && !isOnline && (did != null) && curDid.equals(did)) {
                        FragmentCamera.isResume = false;
                        showToast(R.string.tips_wifi_connected);
                        // Polling stops once the device has reported in, then its network config
                        // is requested.
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        DevicesManage.getInstance().getNetcfg(curDid);
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO_V2":
                    if ("ok".equals(result)) {
                        String mac = intent.getStringExtra("mac");
                        String ssid = intent.getStringExtra("ssid");
                        String random = intent.getStringExtra("random");
                        // Success requires the reply to echo the same MAC, SSID and random value
                        // that were sent; any mismatch or a non-"ok" result is reported as
                        // failure.
                        if (mac.equals(ConnDevWifiProgressActivity.this.mac) && ssid.equals(setWifiName) && random.equals(ConnDevWifiProgressActivity.this.random)) {
                            startActivity2class(true, false);
                        } else {
                            startActivity2class(false, false);
                        }
                    } else {
                        startActivity2class(false, false);
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if ("ok".equals(result) && !isOnline) {
                        // Set before sending, so a repeated Wi-Fi info reply cannot resend the
                        // credentials.
                        isOnline = true;
                        random = intent.getStringExtra("random");
                        // Payload is "random:password", e.g. random "r1" and password "pw" give
                        // "r1:pw", Base64-encoded from the platform default charset bytes.
                        String dataPre = random + ":" + setWifiPassword;
                        // ASCII SSIDs use setWifiInfo, others the V2 call; the reply arrives as
                        // the matching RET_SET_WIFI_INFO or _V2 action.
                        if (RegexUtil.isAsciiWifiName(setWifiName)) {
                            DevicesManage.getInstance().setWifiInfo(curDid, mac, setWifiName, random, Base64Util.encode(dataPre.getBytes()));
                        } else {
                            DevicesManage.getInstance().setWifiInfoV2(curDid, mac, setWifiName, random, Base64Util.encode(dataPre.getBytes()));
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(result) && !isOnline) {
                        // The first entry of type "wireless" supplies the MAC and the return ends
                        // onReceive; with no wireless entry nothing is requested.
                        ArrayList<NetworkVO> list = (ArrayList<NetworkVO>) intent.getSerializableExtra("network");
                        for (NetworkVO networkVO : list) {
                            if ("wireless".equals(networkVO.getType())) {
                                mac = networkVO.getMac();
                                DevicesManage.getInstance().getWifiInfo(curDid, mac);
                                return;
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Runs on the main thread; message 18 carries a JSON string holding "ip" and "DID".
     */
    private Handler searchAPHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAddDevice){
                return;
            }
            switch (msg.what) {
                case 18:
                    String result = msg.obj.toString();
                    LogUtils.e("rzk", "result: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // getString throws JSONException when a key is absent, which the catch
                            // below logs.
                            JSONObject jsonObject = new JSONObject(result);
                            String ip = jsonObject.getString("ip");
                            String dev_uid = jsonObject.getString("DID");
                            if (!TextUtils.isEmpty(dev_uid) && !TextUtils.isEmpty(ip)) {
                                if (!DIDUtils.isDID(dev_uid)) {
                                    return;
                                }
                                // An already-added device is not added again: the search is
                                // stopped, status polling starts for it, and later results are
                                // ignored.
                                if (FList.getInstance().isLocalDevice(dev_uid)) {//该设备已添加
                                    ShakeManager.getInstance().setSearchTime(0);
                                    ShakeManager.getInstance().stopShaking();
                                    curDid = dev_uid;
                                    showToast(R.string.tips_have_add_device);
                                    refreshDeviceStatus(curDid);
                                    isAddDevice = true;
                                    isDeviceExist = true;
                                    return;
                                }
                                // IDs of exactly 20 characters are skipped.
                                if (dev_uid.length() == 20) {
                                    return;
                                }
                                if (ip.length() > 15) {
                                    return;
                                }
                                curDid = dev_uid;
                                getAPDevice(dev_uid);
                            }
                        } catch (Exception e) {
                            LogUtils.e("TAG", e.getMessage());
                        }
                    }

                    break;
            }
        }
    };
    /**
     * 按登录模式将设备加入列表，并开始检测设备在线状态
     */
    private void getAPDevice(String did) {
        curDid = did;
        // Set first so that search results arriving during setup are dropped by searchAPHandler.
        isAddDevice = true;
        if (FList.getInstance().isLocalDevice(did)) {
            isDeviceExist=true;
        }
        // Login mode comes from the shared-preferences key "cloud_local"; "local", "cloud" and
        // anything else, including empty, take separate branches.
        String loginMode=getSpString("cloud_local");
        LocalLogUtil.writeLog(this, "开始配网 loginMode:"+loginMode+" isDeviceExist:"+isDeviceExist);
        if("local".equals(loginMode)){
            String nickname = getSpString(did + "nickname");
            // A stored nickname means stored credentials under did+"account" and did+"password";
            // otherwise the ID-derived number with "admin" and an empty password is used.
            if(TextUtils.isEmpty(nickname)){
                nickname = DeviceUtils.getDidNumber(did);
                DeviceInfo deviceInfo = new DeviceInfo(0, did, "admin", "",
                        nickname);
                FList.getInstance().addNormal(deviceInfo);
            }else{
                String user = getSpString(did + "account");
                String pass = getSpString(did + "password");
                DeviceInfo deviceInfo = new DeviceInfo(0, did, user, pass,
                        nickname);
                FList.getInstance().addNormal(deviceInfo);
            }
            // Local mode clears the activity stack and opens MainActivity with the ID; no polling
            // starts, so the broadcast chain is not started from here.
            ActivityCollector.finishAll();
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("did", curDid);
            startActivity(intent);
        }else if("cloud".equals(loginMode)){
            String nickname = getSpString(did + "nickname");
            // In cloud mode the stored nickname is replaced by the ID-derived number, and default
            // credentials are used.
            nickname = DeviceUtils.getDidNumber(did);
            DeviceInfo deviceInfo = new DeviceInfo(0, did, "admin", "",
                    nickname);
            FList.getInstance().addNormal(deviceInfo);
            LogUtils.e("ap_","getAPDevice cloud flist size:"+FList.getInstance().size());
            refreshDeviceStatus(curDid);
        }else{
            String nickname = getSpString(did + "nickname");
            String user, pass;
            if (TextUtils.isEmpty(nickname)) {
                user = "admin";
                pass = "";
                nickname = DeviceUtils.getDidNumber(did);
            } else {
                user = getSpString(did + "account");
                pass = getSpString(did + "password");
            }
            // In any other mode the device is saved to the database before being added to the
            // in-memory list.
            new DatabaseManager(this).addDevice(nickname, did, user, pass);
            showToast(R.string.add_new_device);
            DeviceInfo deviceInfo = new DeviceInfo(0, did, user, pass,
                    nickname);
            FList.getInstance().addNormal(deviceInfo);
            refreshDeviceStatus(did);
        }
    }

    /**
     * 获取AP热点密码加密类型
     *
     * @param result
     * @return
     */
    private int getType(ScanResult result) {
        if (result.capabilities.contains("WPA")) {
            type = 2;
        } else if (result.capabilities.contains("WEP")) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * 判断Wi-Fi 是否打开
     *
     * @return
     */
    public boolean isWifiEnable() {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends up to 59 status requests: each tick increments checkCount first, so ticks 1 to 59
     * refresh and tick 60 cancels, spanning 348 seconds from the first request at 0 s.
     */
    private void refreshDeviceStatus(final String did) {
        if (isFinishing()) {
            return;
        }
        // Later calls return here even after the timer was cancelled, since the field stays
        // non-null.
        if (checkTimer == null) {
            checkTimer = new Timer();
        } else {//不启用2次定时器
            return;
        }
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.e("ap_conn_","checkTimer");
                checkCount++;
                if (checkCount >= CHECK_COUNT_MAX) {
                    checkTimer.cancel();
                    return;
                }
                DIDUtils.refreshDeviceStatus(did);
            }
        }, 0, 6000);
    }

    private class ZWAPThread extends Thread {

        @Override
        public void run() {
            while (!isAddDevice) {
                String curWifi = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                if (curWifi != null && curWifi.startsWith("ZWAP_") && !isSearchThreadStart) {
                    if (ShakeManager.getInstance().isShaking()) {
                        ShakeManager.getInstance().stopShaking();
                    }
                    ShakeManager.getInstance().setHandler(searchAPHandler);
                    ShakeManager.getInstance().setSearchTime(10000);
                    if (lock != null) {
                        ShakeManager.getInstance().setLock(lock);
                    }
                    handler.sendEmptyMessageDelayed(REQUEST_WIFI_SEARCH,1000);
                    isSearchThreadStart = true;
                }
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Registers the five actions handled by the receiver's switch.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO_V2");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        registerReceiver(receiver, filter);
    }
    /**
     * REQUEST_WIFI_SEARCH starts a search and reposts itself every 10 seconds until isAddDevice
     * becomes true.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TIME_OUT:
                    showToast(R.string.ap_conn_timeout);
                    break;
                case REQUEST_WIFI_SEARCH:
                    if (!isAddDevice) {
                        ShakeManager.getInstance().shaking();
                        handler.sendEmptyMessageDelayed(REQUEST_WIFI_SEARCH,10*1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result is forwarded as RESULT_OK with whatever data came back; the activity
            // finishes only when "canBack" is true, otherwise it stays open.
            case REQUEST_CODE_AP_SET://回传带canBack则直接返回
                setResult(RESULT_OK, data);
                if(data!=null && data.getBooleanExtra("canBack",false)) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The result screen receives the SSID, password, ID and QR code; its answer returns through
     * onActivityResult under REQUEST_CODE_AP_SET.
     */
    private void startActivity2class(Boolean setWifiInfo, boolean isSetAP) {
        Intent intent = new Intent(ConnDevWifiProgressActivity.this, WifiConfigResultActivity.class);
        intent.putExtra("setWifiInfo", setWifiInfo);
        intent.putExtra("isSetAP", isSetAP);
        intent.putExtra("setWifi", setWifiName);
        // "isAP" is passed as the string "true", not as a boolean extra.
        intent.putExtra("isAP", "true");
        intent.putExtra("wifiPassword", setWifiPassword);
        intent.putExtra("DID", curDid);
        intent.putExtra("qrCode",qrCode);
        if(isDeviceExist){
            // Added only when true, so the extra is absent for new devices.
            intent.putExtra("isDeviceExist", isDeviceExist);
        }
        LocalLogUtil.writeLog(this, "配网结束 startActivity2class setWifiInfo:"+setWifiInfo+" isSetAP:"+isSetAP);
        startActivityForResult(intent, REQUEST_CODE_AP_SET);
    }
}

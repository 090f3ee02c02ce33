/*
 * Drives the result screen of adding a device after its Wi-Fi was set. It arms a 240-second
 * timeout and registers a broadcast receiver, then reads the launch extras. If the Wi-Fi was set,
 * it prepares a network-validity checker: when it passes, a cloud login queries the device's host
 * account and a local login goes straight to polling the device status. Device broadcasts (status,
 * auth, host and auth replies) feed `qrConnHandler`, which plays the bound and connected
 * animations. Every outcome ends in `start2Activity`, which clears leftover device entries and
 * opens either the success screen or `AddDeviceResultActivity`.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.ActivityController;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.helper.NetValidChecker;
import com.velleno.p6slite.helper.TrafficStoreManager;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.QueryHostCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备添加结果
 */

@Deprecated
public class WifiConfigResultActivity extends WifiAddBaseConnActivity {
    /**
     * Message codes for `qrConnHandler`. The public ones can also be posted by other classes that
     * are given this handler.
     */
    public static final int FIND_DEVICE_SUC = 18;
    public static final int FIND_DEVICE_FAIL = 19;
    public static final int STATUS_FAIL = 20;
    public static final int TOO_MANY_CLIENT = 21;
    public static final int LOCAL_FORBID = 22;
    public static final int CLOUD_SHARE_HAS_MASTER = 23;
    private static final int REQUEST_CODE = 119;
    /**
     * Limit on status polls in `checkDevStatus`. The 56th tick, about 331 seconds after polling
     * starts, reports a network error.
     */
    private static final int AP_CHECK_MAX_COUNT = 55;
    private static final int HOST_FAIL = 13;
    private static final int GUE_FAIL = 17;
    private static final int NET_ERROR = 16;
    private static final int WRONG_PWD = 15;
    private static final int AP_FAIL_TYPE_NET_ERROT = 4;
    private static final int AP_SUCCESS = 5;
    private static final int HOST_SUCCESS = 12;
    private static final int WIFI_SET_CODE = 120;

    private String did;
    /**
     * Filled only once from the network-info reply; the empty check in the receiver ignores later
     * replies.
     */
    private String curApMode = "";
    private String curWifiName = "";
    private String setWifiName = "";
    private String mHostName;
    private NetValidChecker mNetValidChecker;
    private boolean isSetAP;
    private boolean isSuccess;
    private boolean isDeviceExist = false;
    private boolean isUpdateDBID = true;
    private Timer checkTimer;
    private Timer finishTimer;
    /**
     * Seconds left before the overall timeout, counted down once per second by `finishTimer`.
     */
    private int count = 240;
    private int connDevCount = 0;
    private String loginMode = "";
    /**
     * Set once the flow has handed off to host binding or local auth has succeeded. Later
     * TOO_MANY_CLIENT, GET_DEVICES_STATE and RET_AUTH broadcasts are then ignored.
     */
    private boolean receiveLimit = false;

    private SharedPreferences session;
    private boolean isLogin = true;

    @Override
    public void setUpView() {
        super.setUpView();
        // Keeps the screen on while the device connects, which can take minutes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected String[] getActions() {
        String[] actions = {
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
        return actions;
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        finishTimer = new Timer();
        // The progress maximum is the 240-second budget, matching the countdown below.
        setMaxProgress(count);
        // Ticks every second after a one-second delay, on the UI thread so `count` is only touched
        // there. At zero it posts STATUS_FAIL, which maps to TIME_OUT. `start2Activity` cancels
        // this timer so the timeout stops firing.
        finishTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        count--;
                        if (count <= 0) {
                            count = 0;
                        }
                        if (count == 0) {
                            qrConnHandler.sendEmptyMessage(STATUS_FAIL);
                        }
                    }
                });
            }
        }, 1000, 1000);
        // The receiver is registered before the extras are read, so no broadcast sent while this
        // method runs is missed.
        regFilter();
        Intent intent = getIntent();
        if (null != intent) {
            isSuccess = intent.getBooleanExtra("setWifiInfo", false);
            did = intent.getStringExtra("DID");
            isSetAP = intent.getBooleanExtra("isSetAP", false);
            setWifiName = intent.getStringExtra("setWifi");
            isDeviceExist = intent.getBooleanExtra("isDeviceExist", false);
        }
        // When isSetAP is true, only the timeout and the receiver run from here.
        if (!isSetAP) {
            if (isSuccess) {//设置wifi成功
                DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
                loginMode = session.getString("cloud_local", "");
                // The checker is created only when the device is already in the in-memory list.
                if (info != null) {
                    mNetValidChecker = new NetValidChecker(mContext);
                    mNetValidChecker.setOnValidListener(new NetValidChecker.OnNetValidListener() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            LogUtils.e("rzk", "NetValid isSuccess: " + isSuccess);
                            if (isSuccess) {
                                LocalLogUtil.writeLog(mContext, "NetValidChecker isSuccess isLogin:" + UserUtil.isCloudLogin(mContext));
                                // A cloud login first asks the server who hosts the device.
                                // `queryHost` stores that account and then starts polling. A local
                                // login polls at once.
                                if (UserUtil.isCloudLogin(mContext)) {
                                    isLogin = true;
                                    queryHost(did);
                                } else if (UserUtil.isLocalLogin(mContext)) {
                                    checkDevStatus(did);
                                }
                            } else {
                                LocalLogUtil.writeLog(mContext, "NetValidChecker fail");
                                // The dialog is posted to the UI thread because this callback may
                                // arrive off it. "Set" opens the system Wi-Fi settings under
                                // WIFI_SET_CODE, which restarts the checker in `onActivityResult`.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(mContext).setIcon(R.drawable.binding_exist)
                                                .setTitle(getString(R.string.app_name))
                                                .setMessage(getString(R.string.ap_positive_conn))
                                                .setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                                                        startActivityForResult(wifiSettingsIntent, WIFI_SET_CODE);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                                    }
                                });
                            }
                        }
                    });
                }
            } else {//失败
                // The timeout is stopped first so it cannot race the failure result.
                finishTimer.cancel();
                qrConnHandler.sendEmptyMessage(AP_FAIL_TYPE_NET_ERROT);
            }

        }
    }

    /**
     * Returns to the Wi-Fi input screen with the same QR code. CLEAR_TOP removes the screens
     * stacked above it.
     */
    @Override
    protected void startNextActivity() {
        Intent intent = new Intent(WifiConfigResultActivity.this, WifiAddAPInputWifiActivity.class);
        intent.putExtra("qrCode", qrCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * Sets receiveLimit so later device broadcasts no longer steer the flow. It then broadcasts
     * the did, plus isAPDeviceExist when the launch said the device exists. The receiver handles
     * the DeviceAddTypeQRConnActivity_QR_CONN* replies that follow.
     */
    private void addAndHost(String did) {
        receiveLimit = true;
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("addAndHostDid", did);
        if (isDeviceExist) {
            intent.putExtra("isAPDeviceExist", true);
        }
        intent.setAction("DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Back actions are blocked while connecting; they only show a toast.
     */
    @Override
    protected void clickLeft() {
        ToastUtil.showToast(mContext, getString(R.string.setting_connecting));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK by returning true stops the activity from closing mid-setup.
        // Other keys go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            ToastUtil.showToast(mContext, getString(R.string.setting_connecting));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With isDelete, a local login removes the device from the in-memory list, and the device is
     * disconnected in either login mode. Without it, a local login removes the device from the
     * database and the list. Both paths then broadcast SET_APDEVICE_SUCCESS and close.
     */
    private void wifiSetFinish(boolean isDelete) {
        if (isDelete) {
            if ("localLogin".equals(loginMode)) {
                deleteDevInList();
            }
            disConnDev(did);
        } else {
            if ("localLogin".equals(loginMode)) {
                deleteDevInDB();
            }
        }
        Intent intent = new Intent();
        intent.setAction("SET_APDEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
        finish();
    }

    /**
     * Routes device and flow broadcasts into handler messages. The local `did` is the DID sent
     * with the broadcast; `WifiConfigResultActivity.this.did` is the device being added.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String result = intent.getStringExtra("result");
            String did = intent.getStringExtra("DID");
            LogUtils.e("rzk", "action: " + action);
            switch (action) {
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    if ("ok".equals(result)) {
                        // Fetches the network config only for the first ok reply, using the device
                        // being added.
                        if (TextUtils.isEmpty(curApMode)) {
                            curApMode = intent.getStringExtra("apMode");
                            DevicesManage.getInstance().getNetcfg(WifiConfigResultActivity.this.did);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(result)) {
                        ArrayList<NetworkVO> networks = (ArrayList<NetworkVO>) intent.getSerializableExtra("network");
                        // Each wireless interface gets a Wi-Fi info request by its MAC. Wired
                        // entries are skipped.
                        for (NetworkVO networkVO : networks) {
                            String type = networkVO.getType();
                            if ("wireless".equals(type)) {
                                String mac = networkVO.getMac();
                                DevicesManage.getInstance().getWifiInfo(WifiConfigResultActivity.this.did, mac);
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    // Only the first SSID is kept and checked against the network that was set.
                    if ("ok".equals(result) && TextUtils.isEmpty(curWifiName)) {
                        curWifiName = intent.getStringExtra("ssid");
                        LogUtils.e("ap_", curWifiName);
                        ckeckIsSuccess(curWifiName, curApMode);
                    }
                    break;
                case "com.welteren.gcd10000.TOO_MANY_CLIENT":
                    // This guard is shared by the next cases: the flow must not have handed off,
                    // the current did must be non-empty, and the broadcast DID must match it
                    // ignoring case. Example: "abc" matches "ABC".
                    if (!receiveLimit && did != null && WifiConfigResultActivity.this.did.length() > 0 && did.equalsIgnoreCase(WifiConfigResultActivity.this.did)) {
                        LogUtils.e("qp_", "RET_TOO_MANY_CLIENT:");
                        qrConnHandler.sendEmptyMessage(TOO_MANY_CLIENT);
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    if (!receiveLimit && did != null && WifiConfigResultActivity.this.did.length() > 0 && did.equalsIgnoreCase(WifiConfigResultActivity.this.did)) {
                        // A missing status defaults to 2. Only status 1 records error code 1003
                        // and starts verification as admin with an empty password.
                        int status = intent.getIntExtra("status", 2);
                        LogUtils.e("ap_", "GET_DEVICES_STATE:" + status);
                        if (1 == status) {
                            setErrorCode(1003);

                            DevicesManage.getInstance().verification(did, "admin", "");
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_AUTH":
                    if (!receiveLimit && did != null && WifiConfigResultActivity.this.did.length() > 0 && did.equalsIgnoreCase(WifiConfigResultActivity.this.did)) {
                        String deviceShared = intent.getStringExtra("DeviceShared");
                        String autoBind = intent.getStringExtra("AutoBind");
                        LocalLogUtil.writeLog(mContext, "RET_AUTH deviceShared:" + deviceShared + " autoBind:" + autoBind);
                        LogUtils.e("qp_", "RET_AUTH:" + deviceShared + " " + autoBind);
                        // Status polling stops once an auth reply arrives, and the
                        // router-connected and binding steps are shown before branching.
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        routerConnected();
                        deviceBinding();
                        // Cloud branch. A shared device with auto-bind goes to host binding. A
                        // shared device without it shows the known host account, or binds when no
                        // account is known. An unshared device binds on an ok result; any other
                        // result reports a wrong password.
                        if ("cloud".equals(loginMode)) {
                            if ("1".equalsIgnoreCase(deviceShared) && "1".equalsIgnoreCase(autoBind)) {
                                addAndHost(WifiConfigResultActivity.this.did);

                            } else if ("1".equalsIgnoreCase(deviceShared)) {
                                if (mHostName != null && mHostName.length() > 0) {
                                    handleDeviceHasHost(mHostName);
                                } else {
                                    addAndHost(WifiConfigResultActivity.this.did);
                                }

                            } else {
                                if ("ok".equals(result)) {
                                    addAndHost(WifiConfigResultActivity.this.did);
                                } else {
                                    qrConnHandler.sendEmptyMessage(WRONG_PWD);
                                }
                            }
                        } else if ("localLogin".equals(loginMode)) {
                            if ("1".equalsIgnoreCase(deviceShared)) {
                                qrConnHandler.sendEmptyMessage(LOCAL_FORBID);
                            } else if ("ok".equals(result)) {
                                receiveLimit = true;
                            } else {
                                qrConnHandler.sendEmptyMessage(WRONG_PWD);
                            }
                        }
                    }
                    break;
                case "DeviceAddTypeQRConnActivity_QR_CONN_HOST":
                    boolean host = intent.getBooleanExtra("host", false);
                    LogUtils.e("qp_", "host:" + host);
                    // A failed host step shows the host failure and deletes the device. This is
                    // why `start2Activity` skips its own cleanup for HOST_FAIL.
                    if (!host) {
                        qrConnHandler.sendEmptyMessage(HOST_FAIL);
                        DeviceUtils.deleteDevice(context, WifiConfigResultActivity.this.did);
                    } else {
                        qrConnHandler.sendEmptyMessage(HOST_SUCCESS);
                    }
                    LocalLogUtil.writeLog(mContext, " QR_CONN_HOST host:" + host);

                    break;
                case "DeviceAddTypeQRConnActivity_QR_CONN_AUTHV2":
                    boolean authv2 = intent.getBooleanExtra("authv2", false);
                    LogUtils.e("qp_", "QR_CONN_AUTHV2:" + authv2);
                    // A failed auth deletes the device and is reported as HOST_FAIL through
                    // GUE_FAIL. On success, the error code is cleared and a device lookup starts
                    // with `qrConnHandler`. FIND_DEVICE_SUC and FIND_DEVICE_FAIL both end at
                    // AP_SUCCESS.
                    if (!authv2) {
                        qrConnHandler.sendEmptyMessage(GUE_FAIL);
                        DeviceUtils.deleteDevice(context, WifiConfigResultActivity.this.did);
                    } else {
                        isUpdateDBID = false;
                        setErrorCode(0);
                        NetworkWifiConfigResultActivity.findDevice(mContext, qrConnHandler);
                    }
                    LocalLogUtil.writeLog(mContext, " QR_CONN_AUTHV2 authv2:" + authv2);

                    break;
                case "DeviceAddTypeQRConnActivity_QR_CONNA_AUTH_NORMAL":
                    boolean normal = intent.getBooleanExtra("normal", false);
                    LogUtils.e("qr_", "QR_CONN_AUTH_NORMAL:" + normal);
                    // The two messages are handled in the order sent, so the bound animation is
                    // queued before the connected one.
                    if (normal) {
                        qrConnHandler.sendEmptyMessage(HOST_SUCCESS);
                        qrConnHandler.sendEmptyMessage(AP_SUCCESS);
                    } else {
                        qrConnHandler.sendEmptyMessage(WRONG_PWD);
                    }
                    LocalLogUtil.writeLog(mContext, " QR_CONN_AUTH_NORMAL normal:" + normal);

                    break;
                case "ACTION_ERROR_CODE"://错误码
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    setErrorCode(errorCode);
                    break;
                case "ACTION_DEVICE_HAS_HOST":
                    // `mHostName` may still be empty here, in which case `handleDeviceHasHost`
                    // reports HOST_FAIL. The device is then deleted.
                    handleDeviceHasHost(mHostName);
                    DeviceUtils.deleteDevice(context, WifiConfigResultActivity.this.did);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main looper, so timer threads and broadcasts can post here and the UI work stays
     * on the main thread. State 161 is the success screen. States 162 and 163 open
     * `AddDeviceResultActivity` with the message string.
     */
    private Handler qrConnHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HOST_FAIL://host失败
                    start2Activity(162, isLogin, "HOST_FAIL");

                    break;
                case WRONG_PWD://密码错误
                    start2Activity(162, isLogin, "WRONG_PWD");

                    break;
                // Network error, too many clients and the overall timeout all report TIME_OUT,
                // which also deletes the device in `start2Activity`.
                case NET_ERROR://连接失败
                case TOO_MANY_CLIENT:
                case STATUS_FAIL:
                    start2Activity(162, isLogin, "TIME_OUT");

                    break;
                case LOCAL_FORBID:
                    start2Activity(162, isLogin, "LOCAL_FORBID");
                    break;
                case CLOUD_SHARE_HAS_MASTER:
                    start2Activity(163, isLogin, "CLOUD_SHARE_HAS_MASTER");
                    break;
                case FIND_DEVICE_SUC:
                    LocalLogUtil.writeLog(mContext, "AP_FIND_DEVICE_SUC");
                    // Takes the device JSON from the message bundle and merges the entry whose did
                    // matches the local device, ignoring case, into the local record. Entries for
                    // other dids are skipped. With no local record, nothing is merged, but success
                    // still follows.
                    isUpdateDBID = true;
                    String json = msg.getData().getString("device_json");
                    List<DeviceInfo> deviceInfos = LoginDataUtils.getDevices(json);
                    DeviceInfo local = FList.getInstance().getDeviceInfoById(did);
                    if (local != null) {
                        for (DeviceInfo info : deviceInfos) {
                            if (info != null && local.getDid().equalsIgnoreCase(info.getDid())) {
                                FList.updateDeviceInfo(info, local);
                                LogUtils.e("FIND_DEVICE_SUC_", "" + local.DBID);
                            }
                        }
                    }
                    qrConnHandler.sendEmptyMessage(AP_SUCCESS);
                    break;
                case AP_SUCCESS://成功
                    // The success screen opens only after the connected animation ends; the
                    // traffic upload with the host account happens first.
                    deviceConnected(new AnimCallback() {
                        @Override
                        public void onFinished() {
                            TrafficStoreManager.upload4GUnbindData(mContext, did, mHostName);
                            start2Activity(161, isLogin, "SUCCESS");
                        }
                    });

                    break;
                case FIND_DEVICE_FAIL:
                    qrConnHandler.sendEmptyMessage(AP_SUCCESS);
                    break;
                case AP_FAIL_TYPE_NET_ERROT:
                    // Reported as state 162, so the device entry is removed in `start2Activity`,
                    // because the message is not HOST_FAIL.
                    start2Activity(162, isLogin, "SUCCESS");
                    break;
                case HOST_SUCCESS://成功
                    // After the bound animation the next step, connecting, is shown.
                    deviceBound(new AnimCallback() {
                        @Override
                        public void onFinished() {
                            deviceConnecting();
                        }
                    });
                    break;
                case GUE_FAIL:
                    start2Activity(162, isLogin, "HOST_FAIL");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The parameter shadows the field of the same name. An empty account gives HOST_FAIL.
     * Otherwise the account is passed through `DeviceUtils.getAccountAfterHideSome` before going
     * into the apology text as state 163.
     */
    private void handleDeviceHasHost(String mHostName) {
        String sub = null;
        String msg = null;

        if (TextUtils.isEmpty(mHostName)) {
            start2Activity(162, isLogin, "HOST_FAIL");
        } else {
            sub = DeviceUtils.getAccountAfterHideSome(mHostName);
            msg = getString(R.string.add_sorry) + sub + getString(R.string.add_sorry_content);

            start2Activity(163, isLogin, msg);
        }
    }

    /**
     * Single exit for every outcome, and the first step always stops the countdown. TIME_OUT with
     * a did and a cloud login deletes the device. Then any non-success result other than HOST_FAIL
     * drops the device from the list, or from the database when not logged in. Example: (162,
     * WRONG_PWD) removes it from the list; (162, HOST_FAIL) leaves cleanup to the receiver.
     */
    private void start2Activity(int state, boolean isLogin, String msg) {
        LocalLogUtil.writeLog(mContext, "start2Activity type:" + state + " isLogin:" + isLogin + " msg:" + msg);
        if (finishTimer != null) {
            finishTimer.cancel();
        }
        if ("TIME_OUT".equals(msg)) {
            if (did != null) {
                if (isLogin) {
                    DeviceUtils.deleteDevice(mContext, did);
                }
            }
        }
        if (!"HOST_FAIL".equalsIgnoreCase(msg) && 161 != state) {
            if (isLogin) {
                deleteDevInList();
            } else {
                deleteDevInDB();
            }

        }
        // Success hands the command manager and handler to `ActivityController` before opening the
        // success screen. Failures open the result screen for a result under REQUEST_CODE,
        // carrying the last error code.
        if (state == 161) {//成功
            ActivityController.getInstance().setCmdManager(mCmdManager, mCmdHandler);
            ActivityController.getInstance().startAddDeviceSuccessActivity(this, did, 161, true);
        } else {
            Intent intent = new Intent(mContext, AddDeviceResultActivity.class);
            intent.putExtra("type", state);
            intent.putExtra("isLogin", isLogin);
            intent.putExtra("msg", msg);
            intent.putExtra("did", did);
            intent.putExtra("qrCode", qrCode);
            intent.putExtra("errorCode", mErrorCode);
            startActivityForResult(intent, REQUEST_CODE);
        }

    }

    /**
     * Acts only when both the SSID and the AP mode are non-empty. A different SSID, or AP mode
     * "ap", reports AP_FAIL_TYPE_NET_ERROT. An SSID equal to the one set, ignoring case, reports
     * AP_SUCCESS.
     */
    private void ckeckIsSuccess(String wifiName, String apMode) {
        if (wifiName != null && wifiName.length() > 0 && apMode != null && apMode.length() > 0) {
            if (!wifiName.equalsIgnoreCase(setWifiName)) {
                qrConnHandler.sendEmptyMessage(AP_FAIL_TYPE_NET_ERROT);
            }
            if ("ap".equalsIgnoreCase(apMode)) {
                qrConnHandler.sendEmptyMessage(AP_FAIL_TYPE_NET_ERROT);
            }
            if (wifiName.equalsIgnoreCase(setWifiName)) {
                qrConnHandler.sendEmptyMessage(AP_SUCCESS);
            }
        }
    }

    /**
     * These eight actions are the only ones this receiver is registered for here. `onDestroy`
     * unregisters it.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ERROR_CODE");
        filter.addAction("DeviceAddTypeQRConnActivity_QR_CONN_HOST");
        filter.addAction("DeviceAddTypeQRConnActivity_QR_CONN_AUTHV2");
        filter.addAction("DeviceAddTypeQRConnActivity_QR_CONNA_AUTH_NORMAL");
        filter.addAction("ACTION_DEVICE_HAS_HOST");
        filter.addAction("com.welteren.gcd10000.TOO_MANY_CLIENT");
        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers and the checker are stopped so no task posts to a destroyed activity.
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (finishTimer != null) {
            finishTimer.cancel();
            finishTimer = null;
        }

        if (mNetValidChecker != null) {
            mNetValidChecker.destroy();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result screen's answer is passed on to this screen's caller. This screen closes
            // only when canBack is true.
            case REQUEST_CODE:
                setResult(RESULT_OK, data);
                if (null != data) {
                    boolean canBack = data.getBooleanExtra("canBack", false);
                    if (canBack) {
                        finish();
                    }
                }
                break;
            case WIFI_SET_CODE:
                LogUtils.e("ap_", "ap wifi return");
                // After the user returns from Wi-Fi settings, the checker is restarted with 10
                // tries.
                if (mNetValidChecker != null) {
                    mNetValidChecker.initTimer();
                    mNetValidChecker.setMAX_TRY_TIMES(10);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentCamera.isReturn = true;

    }

    /**
     * Starts polling only once, because the timer is created only while `checkTimer` is null. The
     * first poll runs after 1 second, then every 6 seconds. Each tick asks for the device status;
     * the answer arrives as GET_DEVICES_STATE.
     */
    private void checkDevStatus(final String did) {
        if (did != null) {
            if (checkTimer == null) {
                checkTimer = new Timer();
                checkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        LogUtils.e("ap_", "checkTimer checkStatus");
                        connDevCount++;
                        if (connDevCount > AP_CHECK_MAX_COUNT) {
                            setErrorCode(1002);
                            qrConnHandler.sendEmptyMessage(NET_ERROR);
                            if (checkTimer != null) {
                                checkTimer.cancel();
                            }
                        } else {
                            DeviceUtils.checkDeviceStatusByAdd(did);
                        }
                    }
                }, 1000, 6 * 1000);
            }
        }
    }

    private void disConnDev(String did) {
        if (did != null) {
            DevicesManage.getInstance().disconnectDevice(did);
        }
    }

    /**
     * The parameter is the device id sent to the server, but the callback polls using the `did`
     * field. On HTTP 200 the host account is kept for the shared-device and upload steps. Any
     * other code ends as TIME_OUT.
     */
    private void queryHost(final String uid) {
        DeviceHttp.getDeviceHost(mContext, uid, new QueryHostCallback() {
            @Override
            public void onResult(int httpRetCode, String direct_account, String retData) {
                LocalLogUtil.writeLog(mContext, "queryHost onResult result:" + (retData == null ? "null" : retData) + " code:" + httpRetCode);
                if (httpRetCode == 200) {
                    mHostName = direct_account;
                    checkDevStatus(did);
                } else {
                    addDeviceFail();
                }
            }
        });
    }

    private void addDeviceSuccess() {
        start2Activity(161, isLogin, "SUCCESS");

    }

    private void addDeviceFail() {
        start2Activity(162, isLogin, "TIME_OUT");

    }

    private void addDeviceExist() {
        start2Activity(163, isLogin, "CLOUD_SHARE_HAS_MASTER");
    }

    /**
     * Removes the device's database row and push data, then its in-memory entry. `deleteDevInList`
     * below clears only the in-memory entry.
     */
    private void deleteDevInDB() {
        DatabaseManager dbManager = new DatabaseManager(WifiConfigResultActivity.this);
        dbManager.removeDeviceByUID(did);
        dbManager.removePushData(did);
        DeviceInfo deviceInfo2 = FList.getInstance().getDeviceInfoById(did);
        FList.getInstance().delete(deviceInfo2);
    }

    private void deleteDevInList() {
        DeviceInfo deviceInfo2 = FList.getInstance().getDeviceInfoById(did);
        FList.getInstance().delete(deviceInfo2);
    }

}

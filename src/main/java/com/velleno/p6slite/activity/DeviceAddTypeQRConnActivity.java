/*
 * Adds a camera after QR-code Wi-Fi provisioning. It takes the device id from the intent, or waits
 * for the device to answer a LAN shake search or a UDP search. Depending on the stored login mode,
 * it then adds the device locally, queries its cloud host, or polls its status until an auth
 * result arrives. Broadcasts from the device layer reach the receiver, which turns them into
 * messages for qrConnHandler; that handler drives the progress animations and ends in
 * start2Activity. A one-second statusTimer bounds the whole flow, while isAddDevice and
 * receiveLimit make the first chosen device and the first accepted auth result act only once.
 */
package com.velleno.p6slite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.ActivityController;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.helper.TrafficStoreManager;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.QueryHostCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UDPReceiverUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 二维码配网界面（已弃用）
 */
@Deprecated
public class DeviceAddTypeQRConnActivity extends WifiAddBaseConnActivity {

    /**
     * What-code for `handler`: the first shake search is posted 10 seconds after setup, then
     * repeats every 20 seconds while no device has been chosen.
     */
    private static final int REQUEST_WIFI_SEARCH = 0x0003;// 再次定位wifi

    /**
     * Internal message codes for qrConnHandler; each one either advances an animation step or
     * opens a result page.
     */
    private static final int HOST_SUCCESS = 0x000c;//Host成功
    private static final int HOST_FAIL = 0x000d;//Host失败
    private static final int CONN_SUCCESS = 0x000e;//连接成功
    private static final int WRONG_PWD = 0x000f;//账号密码错误验证或登录失败
    private static final int NET_ERROR = 0x0010;//网络错误
    private static final int GUE_FAIL = 0x0011;//GUEST账号验证失败

    /**
     * The first three actions are registered in regFilter and handled by the receiver; the last
     * two are only sent, by addAndHost and addAndHostByLocal.
     */
    public static final String QR_CONN_HOST = "DeviceAddTypeQRConnActivity_QR_CONN_HOST";
    public static final String QR_CONN_AUTHV2 = "DeviceAddTypeQRConnActivity_QR_CONN_AUTHV2";
    public static final String QR_CONN_AUTH_NORMAL = "DeviceAddTypeQRConnActivity_QR_CONNA_AUTH_NORMAL";
    public static final String QR_ADD_AND_HOST = "DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST";
    public static final String QR_ADD_AND_HOST_LOCAL = "DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST_LOCAL";

    private static final int SEARCH_SUCCESS = 0x000a;//查询成功
    private static final int SEARCH_FAIL = 0x000b;//查询失败

    /**
     * Public codes that qrConnHandler also accepts; for FIND_DEVICE_SUC it reads a device list
     * from the message data under "device_json".
     */
    public static final int FIND_DEVICE_SUC = 0x0012;//发现设备成功
    public static final int FIND_DEVICE_FAIL = 0x0013;//发现设备失败
    public static final int STATUS_FAIL = 0x0014;//查询设备状态失败
    public static final int TOO_MANY_CLIENT = 0x0015;//连接设备人数过多
    public static final int LOCAL_FORBID = 0x0016;//本地配网失败，请通过AP热点方式配置设备
    public static final int CLOUD_SHARE_HAS_MASTER = 0x0017;//云端设备已绑定
    public static final int LOCAL_DEV_EXIST = 0x0018;//该设备已在您的摄像机列表中
    /**
     * Request code used by start2Activity for the result page; onActivityResult matches it and
     * forwards the returned intent to this screen's caller.
     */
    public static final int REQUEST_CODE = 0x0077;//AddDeviceResultActivity引导过来的明确需要退出回到主页的回传标志

    public static final String NOTIFY = "notify";

    /**
     * With checkTimer's 1 s delay and 6 s period, runs 1 to 15 each check the status, and run 16
     * (about 91 s after start) reports STATUS_FAIL.
     */
    public static final int QR_CHECK_MAX_COUNT = 15;//二维码联网验证次数

    /**
     * statusTimer ticks once per second starting at 1 s, so the tick that reaches 240 (about four
     * minutes) posts SEARCH_FAIL with error code 1001.
     */
    public static final int MAX_TIMEOUT = 240;//上限

    public static boolean IS_ADD_TYPE_QR_PAGE_ALIVE;

    /**
     * When non-empty, the device id comes straight from the scanned code, and both the shake
     * search and the UDP search are skipped throughout the class.
     */
    protected String qrDid;

    /**
     * 二维码配网的key，用于匹配搜索结果
     */
    String qrKey = "";

    private WifiManager wifiManager;
    /**
     * Created in setUpView and handed to ShakeManager together with the search handler, but only
     * when it is not null.
     */
    private WifiManager.MulticastLock lock;

    private SharedPreferences sp;
    /**
     * Read from the "cloud_local" preference. "local" adds the device without network binding, and
     * "cloud" queries the host first. Any other value, including empty, polls the device status;
     * the RET_AUTH case acts only for "cloud" and "localLogin".
     */
    private String loginMode;
    /**
     * Set only by queryHost, when the server returns a host that is neither empty nor the text
     * "null". It feeds the already-bound message and the traffic upload.
     */
    private String mHostName;

    /**
     * Set once a device is chosen or is found already in the local list. After that, discovery
     * handlers and getAPDevice ignore further results, and the repeating shake stops rescheduling.
     */
    private boolean isAddDevice = false; //是否绑定成功

    private Timer statusTimer;//超时计时

    private Timer checkTimer;//检查设备状态
    /**
     * Stays empty until getAPDevice runs; while empty, the receiver ignores every per-device
     * broadcast.
     */
    private String curDid = "";
    /**
     * Seconds counted by statusTimer; it is compared with MAX_TIMEOUT.
     */
    private int searchTime = 0;
    private boolean isSearchSuccess = false;  //是否查找设备成功
    private boolean isAddDevSuccess = false; //是否添加设备成功
    private boolean isAuthV2Success = false;   //签名验证是否成功
    private boolean isAPDeviceExist = false; //本地设备是否存在
    private boolean curDevHasMaster = false; //设备是否被绑定，是否有主账号
    /**
     * Number of checkTimer runs so far; it is compared with QR_CHECK_MAX_COUNT.
     */
    private int connDevCount = 0;//连接设备次数
    /**
     * Once true, the TOO_MANY_CLIENT, GET_DEVICES_STATE and RET_AUTH broadcasts are ignored, so an
     * auth result can trigger adding only once.
     */
    private boolean receiveLimit = false;
    /**
     * True only in "cloud" mode; start2Activity deletes the device on TIME_OUT only when this is
     * true.
     */
    private boolean isLogin = false;//是否登录，默认未登录

    @Override
    public void setUpView() {
        super.setUpView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The receiver is registered before any search or connect step starts, so no result
        // broadcast can arrive unheard.
        regFilter();
        qrKey = getIntent().getStringExtra("qrKey");
        qrDid = getIntent().getStringExtra("qrDid");
        // A null qrKey becomes "" so the qrKey.equals check in searchAPHandler cannot throw; with
        // "", only search results carrying no qrKey or an empty qrKey match.
        if (qrKey == null) {
            qrKey = "";
        }

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        lock = wifiManager.createMulticastLock("localWifi");

        if (TextUtils.isEmpty(qrDid)) {
            // Without a scanned id, results of a 15-second shake search go to searchAPHandler; the
            // shaking itself is started later by `handler`.
            ShakeManager.getInstance().setHandler(searchAPHandler);
            ShakeManager.getInstance().setSearchTime(15000L);
            if (lock != null) {
                ShakeManager.getInstance().setLock(lock);
            }
            handler.sendEmptyMessageDelayed(REQUEST_WIFI_SEARCH, 10 * 1000);
        }
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        loginMode = sp.getString("cloud_local", "");
        if ("cloud".equals(loginMode)) {
            isLogin = true;
        }
        if (statusTimer == null) {
            statusTimer = new Timer();
            // Runs on the timer thread, so it only counts, stops the searches and posts to
            // qrConnHandler; the result page opens on the main thread.
            statusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    searchTime++;
                    LogUtils.e("search_", "searchTime:" + searchTime);
                    if (MAX_TIMEOUT <= searchTime) {
                        setErrorCode(1001);
                        qrConnHandler.sendEmptyMessage(SEARCH_FAIL);
                        if (TextUtils.isEmpty(qrDid)) {
                            ShakeManager.getInstance().stopShaking();
                            UDPReceiverUtil.getInstance().stopSearching();
                        }
                    }
                }
            }, 1000, 1000);
        }
        if (TextUtils.isEmpty(qrDid)) {
            // The UDP search listens on the "ipPort" extra, or on 0 when the extra is absent; its
            // results go to udpHandler.
            UDPReceiverUtil.getInstance().searching(udpHandler, getIntent().getIntExtra("ipPort", 0));
        }
        // Does anything only when qrDid is set; otherwise the searches started above lead to
        // getAPDevice.
        startConnect();
    }

    @Override
    protected String[] getActions() {
        String[] actions = new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
        return actions;
    }

    protected void startConnect() {
        // A device already in the local list ends the flow with LOCAL_DEV_EXIST, unless in cloud
        // mode. In cloud mode it goes on, and isAPDeviceExist is later passed along by addAndHost.
        if (!TextUtils.isEmpty(qrDid)) {
            if (FList.getInstance().isLocalDevice(qrDid)) {
                isAPDeviceExist = true;
                if (!"cloud".equals(loginMode)) {
                    isAddDevice = true;
                    qrConnHandler.sendEmptyMessage(LOCAL_DEV_EXIST);
                    return;
                }
            }
            LocalLogUtil.writeLog(mContext, "QR 配网成功 by qrCode");
            getAPDevice(qrDid);
        }
    }

    @Override
    protected void startNextActivity() {
        // Goes back to the Wi-Fi input screen with the inherited qrCode and clears the activities
        // above it.
        Intent intent = new Intent(this, WifiAddQRInputWifiActivity.class);
        intent.putExtra("qrCode", qrCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {//监听
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "result" and "DID" extras are read for every action, but only the per-device
            // cases use them.
            String tjResult = intent.getStringExtra("result");
            String resultDid = intent.getStringExtra("DID");//物理ID

            switch (action) {
                case QR_CONN_HOST:
                    // A failed host upload also deletes the device stored under curDid, so no
                    // half-added entry remains.
                    boolean bonHost = intent.getBooleanExtra("host", false);
                    LogUtils.e("qr_", "host:" + bonHost);
                    if (bonHost) {//连接成功
                        qrConnHandler.sendEmptyMessage(HOST_SUCCESS);
                    } else {//失败
                        qrConnHandler.sendEmptyMessage(HOST_FAIL);
                        DeviceUtils.deleteDevice(context, curDid); //删除设备
                    }
                    LocalLogUtil.writeLog(mContext, "QR QR_CONN_HOST host:" + bonHost);
                    break;
                case QR_CONN_AUTHV2:
                    // A successful signed auth clears the error code and passes qrConnHandler to
                    // findDevice. A failure shows the GUE_FAIL page and deletes the device.
                    boolean authv2 = intent.getBooleanExtra("authv2", false);
                    LogUtils.e("qr_", "QR_CONN_AUTHV2:" + authv2);
                    if (authv2) {//验证成功
                        setErrorCode(0);
                        NetworkWifiConfigResultActivity.findDevice(mContext, qrConnHandler);
                    } else {
                        qrConnHandler.sendEmptyMessage(GUE_FAIL);
                        DeviceUtils.deleteDevice(context,curDid); //删除设备
                    }
                    LocalLogUtil.writeLog(mContext, "QR QR_CONN_AUTHV2 authv2:" + authv2);
                    break;
                case QR_CONN_AUTH_NORMAL:
                    // A successful normal auth posts FIND_DEVICE_FAIL, which qrConnHandler turns
                    // straight into the success page; a failure shows the wrong-password page.
                    boolean normal = intent.getBooleanExtra("normal", false);
                    LogUtils.e("qr_", "QR_CONN_AUTH_NORMAL:" + normal);
                    if (normal) {//验证成功
                        qrConnHandler.sendEmptyMessage(FIND_DEVICE_FAIL);
                    } else {//验证失败
                        qrConnHandler.sendEmptyMessage(WRONG_PWD);
                    }
                    LocalLogUtil.writeLog(mContext, "QR QR_CONN_AUTHV2 normal:" + normal);
                    break;
                case "ACTION_ERROR_CODE":
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    setErrorCode(errorCode);
                    break;
                // mHostName may still be null here, in which case handleDeviceHasHost opens the
                // HOST_FAIL page.
                case "ACTION_DEVICE_HAS_HOST": // 设备已被绑定
                    handleDeviceHasHost(mHostName);
                    DeviceUtils.deleteDevice(context,curDid); //删除设备
                    break;
                case "com.welteren.gcd10000.TOO_MANY_CLIENT":
                    // This guard is shared by the three per-device cases. It skips broadcasts
                    // after receiveLimit, with no DID, with no current device, or for another
                    // device (compared ignoring case).
                    if (!receiveLimit && resultDid != null && curDid.length() > 0 && resultDid.equalsIgnoreCase(curDid)) {
                        LogUtils.e("qr_", "RET_TOO_MANY_CLIENT:");
                        qrConnHandler.sendEmptyMessage(TOO_MANY_CLIENT);
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    if (!receiveLimit && resultDid != null && curDid.length() > 0 && resultDid.equalsIgnoreCase(curDid)) {
                        // A missing status defaults to 2. Only status 1 sets error code 1003 and
                        // starts verification with "admin" and an empty password.
                        int status = intent.getIntExtra("status", 2);
                        LogUtils.e("qr_", "GET_DEVICES_STATE:" + status);
                        if (1 == status) {
                            setErrorCode(1003);
                            DevicesManage.getInstance().verification(resultDid, "admin", "");
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_AUTH":
                    if (!receiveLimit && resultDid != null && curDid.length() > 0 && resultDid.equalsIgnoreCase(curDid)) {
                        String deviceShared = intent.getStringExtra("DeviceShared");
                        String autoBind = intent.getStringExtra("AutoBind");
                        LogUtils.e("qr_", "RET_AUTH:" + deviceShared + " " + autoBind);
                        LocalLogUtil.writeLog(mContext, "QR RET_AUTH deviceShared:" + deviceShared + " autoBind" + autoBind);
                        if (checkTimer != null) {
                            // Cancelling here stops checkDevStatus from polling again;
                            // TOO_MANY_CLIENT above cancels it the same way.
                            checkTimer.cancel(); //获取到认证信息，定时查询定时器取消
                        }
                        qrConnHandler.sendEmptyMessage(SEARCH_SUCCESS);
                        // In cloud mode: shared with auto-bind adds at once. Shared alone adds
                        // only if queryHost found no master, for example DeviceShared "1",
                        // AutoBind "0" with a known host leads to the already-bound page. Not
                        // shared adds only when the result is "ok", otherwise it shows WRONG_PWD.
                        if ("cloud".equals(loginMode)) {
                            if ("1".equalsIgnoreCase(deviceShared) && "1".equalsIgnoreCase(autoBind)) {
                                addAndHost(curDid);
                            } else if ("1".equalsIgnoreCase(deviceShared)) {
                                if (curDevHasMaster) { //设备已被绑定，不能添加
                                    handleDeviceHasHost(mHostName);
                                } else { //未绑定，可以添加
                                    addAndHost(curDid);
                                }
                            } else {
                                if ("ok".equals(tjResult)) {
                                    addAndHost(curDid);
                                } else {
                                    qrConnHandler.sendEmptyMessage(WRONG_PWD);
                                }
                            }
                        } else if ("localLogin".equals(loginMode)) {
                            if ("1".equalsIgnoreCase(deviceShared)) { //设备已被绑定，不能添加
                                qrConnHandler.sendEmptyMessage(LOCAL_FORBID); //本地配网失败，请通过AP热点方式配置设备
                            } else { //设备未被绑定，可以添加
                                if ("ok".equals(tjResult)) {
                                    receiveLimit = true;
                                    addDevByToLocal(curDid);
                                } else {
                                    qrConnHandler.sendEmptyMessage(WRONG_PWD);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 查询、连接设备handler
     */
    private Handler qrConnHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main looper, so the timer threads and the receiver post here instead of
            // touching the UI themselves.
            switch (msg.what) {
                case SEARCH_SUCCESS:
                    // Marks the search as done and plays the router-connected and binding
                    // animation steps.
                    isSearchSuccess = true;
                    routerConnected(); //连接设备，动画
                    deviceBinding(); //绑定设备，动画
                    break;
                case SEARCH_FAIL:
                // Whatever the success flags are, all three codes end on the result page with type
                // 162 and "TIME_OUT".
                case STATUS_FAIL:
                case TOO_MANY_CLIENT:
                    if (isSearchSuccess && isAddDevSuccess) {
                        if (isAuthV2Success) {
                        }
                    }
                    start2Activity(162, isLogin, "TIME_OUT");
                    break;
                case HOST_SUCCESS: //手机端数据上传HOST信息，动画进行
                    isAddDevSuccess = true;
                    // The callback chains the animations, so deviceConnecting starts only after
                    // the bound animation finishes.
                    deviceBound(new AnimCallback() {
                        @Override
                        public void onFinished() {
                            deviceConnecting();//设备连接，动画
                        }
                    });
                    break;
                case WRONG_PWD: //密码错误
                    start2Activity(162, isLogin, "WRONG_PWD");
                    break;
                case FIND_DEVICE_SUC: //查找绑定账号下的设备
                    LocalLogUtil.writeLog(mContext, "QR_FIND_DEVICE_SUC");
                    // Parses the server device list, hands each entry whose DID matches curDid
                    // (ignoring case) to FList.updateDeviceInfo with the local entry, then shows
                    // the success page after the connected animation. If curDid is not in FList,
                    // the loop is skipped but success is still shown.
                    Bundle data = msg.getData();
                    String deviceJson = data.getString("device_json");
                    List<DeviceInfo> devices = LoginDataUtils.getDevices(deviceJson);
                    DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(curDid);
                    if (deviceInfoById != null) {
                        for (DeviceInfo info : devices) {
                            if (info != null) {
                                if (deviceInfoById.getDid().equalsIgnoreCase(info.getDid())) {
                                    FList.updateDeviceInfo(info, deviceInfoById);
                                    LogUtils.e("FIND_DEVICE_SUC_", "" + deviceInfoById.DBID);
                                }
                            }
                        }
                    }
                    deviceConnected(new AnimCallback() {
                        @Override
                        public void onFinished() {
                            TrafficStoreManager.upload4GUnbindData(mContext, curDid, mHostName);
                            start2Activity(161, isLogin, "SUCCESS");
                        }
                    });
                    break;
                case FIND_DEVICE_FAIL: //查找绑定账号下的设备  ---直接进入
                    // Opens the success page directly, without the binding and connected
                    // animations.
                    start2Activity(161, isLogin, "SUCCESS");
                    break;
                case LOCAL_FORBID: //本地配网失败，请通过AP热点方式配置设备
                    start2Activity(162, isLogin, "LOCAL_FORBID");
                    break;
                case LOCAL_DEV_EXIST: //该设备已存在
                    start2Activity(162, isLogin, "LOCAL_DEV_EXIST");
                    break;
                case CLOUD_SHARE_HAS_MASTER: //云端设备已绑定
                    // Type 163 is used for the already-bound outcomes, here and in
                    // handleDeviceHasHost.
                    start2Activity(163, isLogin, "CLOUD_SHARE_HAS_MASTER");
                    break;
                case HOST_FAIL: //绑定设备失败
                case NET_ERROR: //处理网络错误
                case GUE_FAIL: //绑定设备GUE认证失败
                    start2Activity(162, isLogin, "HOST_FAIL");
                    break;
            }
        }
    };

    /**
     * 检查设备状态，认证
     */
    private void checkDevStatus(final String did) {
        // Only one polling timer exists at a time; calls while it is set, or with a null did, do
        // nothing.
        if (did != null && checkTimer == null) {
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    connDevCount++;
                    if (connDevCount > QR_CHECK_MAX_COUNT) {
                        setErrorCode(1002);
                        qrConnHandler.sendEmptyMessage(STATUS_FAIL);
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                    } else {
                        DeviceUtils.checkDeviceStatusByAdd(did);
                    }
                }
            }, 1000, 3 * 2 * 1000);
        }
    }

    /**
     * 断开设备连接
     */
    private void disConnDev(String did) {
        if (did != null) {
            DevicesManage.getInstance().disconnectDevice(did);
        }
    }

    /**
     * 局域网搜索到设备
     */
    private Handler searchAPHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 18 carries a JSON string with "ip", "DID" and an optional "qrKey".
            if (msg.what == 18) {
                String result = msg.obj.toString();//ip+did
                if (!isAddDevice) {
                    if (!isFinishing() && !TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsStr = new JSONObject(result);
                            String ip = jsStr.getString("ip");
                            String did = jsStr.getString("DID");
                            String dqrKey = jsStr.optString("qrKey");
                            LogUtils.e("dev_", "search result:" + dqrKey);
                            LocalLogUtil.writeLog(mContext, "QR lan:" + jsStr.toString());
                            if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(ip) && DIDUtils.isDID(did) &&
                                    did.length() != 20 && ip.length() <= 15 && dqrKey != null && qrKey.equals(dqrKey)) {
                                // Same already-local shortcut as startConnect; here both searches
                                // are also stopped before returning.
                                if (FList.getInstance().isLocalDevice(did)) {
                                    isAPDeviceExist = true;
                                    if (!"cloud".equals(loginMode)) {
                                        ShakeManager.getInstance().stopShaking();
                                        UDPReceiverUtil.getInstance().stopSearching();
                                        isAddDevice = true;
                                        qrConnHandler.sendEmptyMessage(LOCAL_DEV_EXIST);
                                        return;
                                    }
                                }
                                LocalLogUtil.writeLog(mContext, "QR 配网成功 by LAM");
                                getAPDevice(did);
                            }
                        } catch (Exception e) {
                            LogUtils.e("TAG", e.getMessage());
                        }
                    }
                }
            }
        }
    };

    /**
     * UDP搜索到设备
     */
    private Handler udpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 20 carries a text payload. The DID is everything after "DID" plus one separator
            // character, so "x;DID=AB12" gives "AB12".
            if (msg.what == 20) {
                if (!isAddDevice) {
                    String abData = (String) msg.obj;
                    LocalLogUtil.writeLog(mContext, "QR u:" + abData);
                    if (abData.contains("DID")) {
                        String apDeviceId = abData.substring(abData.indexOf("DID") + 4, abData.length());
                        if (FList.getInstance().isLocalDevice(apDeviceId)) {
                            isAPDeviceExist = true;
                            if (!"cloud".equals(loginMode)) {
                                ShakeManager.getInstance().stopShaking();
                                UDPReceiverUtil.getInstance().stopSearching();
                                isAddDevice = true;
                                qrConnHandler.sendEmptyMessage(LOCAL_DEV_EXIST);
                                return;
                            }
                        }
                        LocalLogUtil.writeLog(mContext, "QR 配网成功 by UDP");
                        getAPDevice(apDeviceId);
                    }
                }
            }
        }
    };

    /**
     * 查询到设备
     */
    protected void getAPDevice(String did) {
        LogUtils.e("qr_", "getAPDevice" + did);
        if (!isFinishing()) {
            // All three discovery paths end here; the isAddDevice check makes every call after the
            // first one return without effect.
            if (isAddDevice) {
                return;
            }
            curDid = did;
            if (TextUtils.isEmpty(qrDid)) {
                ShakeManager.getInstance().stopShaking();
                UDPReceiverUtil.getInstance().stopSearching();
            }
            isAddDevice = true;
            // Local mode only adds the device to FList, using the saved credentials or else
            // "admin", an empty password and the DID's middle number as nickname. It then closes
            // every activity and opens MainActivity with the did.
            if ("local".equals(loginMode)) {
                //本地
                String nickName = sp.getString(did + "nickname", "");
                if (TextUtils.isEmpty(nickName)) {
                    String didMiddleNumber = DIDUtils.getDidMiddleNumber(did);
                    DeviceInfo deviceInfo = new DeviceInfo(0L, did, "admin", "", didMiddleNumber);
                    FList.getInstance().addNormal(deviceInfo);
                } else {
                    String username = sp.getString(did + "account", "");
                    String password = sp.getString(did + "password", "");
                    DeviceInfo deviceInfo = new DeviceInfo(0L, did, username, password, nickName);
                    FList.getInstance().addNormal(deviceInfo);
                }
                ActivityCollector.finishAll();
                Intent mainIntent = new Intent(mContext, MainActivity.class);
                mainIntent.putExtra("did", did);
                startActivity(mainIntent);
            } else if ("cloud".equals(loginMode)) {
                //云端
                queryHost(did);
            } else {
                // Any mode other than "local" and "cloud" shows progress and polls the status; the
                // RET_AUTH broadcast then decides the result.
                qrConnHandler.sendEmptyMessage(SEARCH_SUCCESS);
                checkDevStatus(did); //检查设备状态
            }
            LocalLogUtil.writeLog(mContext, "QR getAPDevice " + did + " loginMode:" + loginMode);
        }
    }

    /**
     * 本地模式下添加设备
     */
    private void addDevByToLocal(final String did) {
        // Stores the device in the database and in FList. Without a saved nickname it uses the
        // DID's middle number, user "admin" and an empty password.
        String nickname = sp.getString(did + "nickname", "");
        String username = "";
        String password = "";
        if (TextUtils.isEmpty(nickname)) {
            nickname = DIDUtils.getDidMiddleNumber(did);
            username = "admin";
        } else {
            username = sp.getString(did + "account", "");
            password = sp.getString(did + "password", "");
        }
        DatabaseManager manager = new DatabaseManager(this);
        manager.addDevice(nickname, did, username, password);
        ToastUtil.showToast(DeviceAddTypeQRConnActivity.this, getString(R.string.add_new_device));
        DeviceInfo info = new DeviceInfo(0L, did, username, password, nickname);
        FList.getInstance().addNormal(info);
        deviceBound(new AnimCallback() {
            @Override
            public void onFinished() {
                deviceConnecting();//设备连接，动画
            }
        });
        // deviceConnected is called right after deviceBound, not from its callback; its own
        // callback uploads the traffic data and opens the success page.
        deviceConnected(new AnimCallback() {
            @Override
            public void onFinished() {
                TrafficStoreManager.upload4GUnbindData(mContext, did, mHostName);
                start2Activity(161, isLogin, "SUCCESS");
            }
        });
    }
    /*********************************--Other--*******************************************/

    /**
     * 跳转结果页
     * @param msg 结果说明
     */
    private void start2Activity(int type, boolean isLogin, String msg) {
        LogUtils.e("rzk", "qr_type:" + type + " isLogin:" + isLogin + " msg:" + msg);
        LocalLogUtil.writeLog(mContext, "QR start2Activity type:" + type + " isLogin" + isLogin + " msg:" + msg);
        // Stopping the overall timer first prevents any further SEARCH_FAIL from opening a second
        // result page.
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        if ("TIME_OUT".equals(msg) && curDid != null && isLogin) { // 未登录则不删除
            DeviceUtils.deleteDevice(mContext, curDid);
        }
        // Type 161 goes to the success screen through ActivityController, together with the
        // command manager. Other types open AddDeviceResultActivity for a result, with the
        // message, the did and the current error code.
        if (type == 161) {
            ActivityController.getInstance().setCmdManager(mCmdManager, mCmdHandler);
            ActivityController.getInstance().startAddDeviceSuccessActivity(this, curDid, 161, true);
        } else {
            Intent intent = new Intent(mContext, AddDeviceResultActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("isLogin", isLogin);
            intent.putExtra("msg", msg);
            intent.putExtra("did", curDid);
            intent.putExtra("errorCode", mErrorCode);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * 定时重新搜索设备
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The shake repeats only while isAddDevice is false; once a device is chosen the loop
            // ends because nothing reschedules it.
            if (msg.what == REQUEST_WIFI_SEARCH) {
                if (!isAddDevice) {
                    ShakeManager.getInstance().shaking();
                    handler.sendEmptyMessageDelayed(REQUEST_WIFI_SEARCH, 20 * 1000);
                }
            }
        }
    };

    /**
     * 通知添加并绑定设备
     */
    private void addAndHost(String did) {
        // Setting receiveLimit first blocks later auth broadcasts. The "isAPDeviceExist" extra is
        // added only when the device was already in the local list.
        receiveLimit = true;
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("addAndHostDid", did);
        if(isAPDeviceExist)
            intent.putExtra("isAPDeviceExist",true);
        intent.setAction(QR_ADD_AND_HOST);
        MyApplication.app.sendBroadcast(intent);
    }

    private void addAndHostByLocal(String did) {
        Intent intent = new Intent();
        intent.putExtra("addAndHostDid", did);
        intent.setAction(QR_ADD_AND_HOST_LOCAL);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * 注册广播接收器
     */
    public void regFilter() {
        // Registers through BroadcastUtils with mContext; onDestroy removes the receiver with
        // unregisterReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ERROR_CODE");
        filter.addAction(QR_CONN_HOST);
        filter.addAction(QR_CONN_AUTHV2);
        filter.addAction(QR_CONN_AUTH_NORMAL);
        filter.addAction("ACTION_DEVICE_HAS_HOST");
        filter.addAction("com.welteren.gcd10000.TOO_MANY_CLIENT");
        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The searches are stopped only when they were started, which is when no qrDid was given.
        if (TextUtils.isEmpty(qrDid)) {
            ShakeManager.getInstance().stopShaking();
            UDPReceiverUtil.getInstance().stopSearching();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (searchAPHandler != null) {
            searchAPHandler = new Handler();
        }
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        // checkTimer is also set to null, so a later checkDevStatus call could create it again.
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if ("local".equals(loginMode)) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is used up and only shows a toast, so the user cannot leave in the middle
        // of provisioning; clickLeft behaves the same way.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            ToastUtil.showToast(mContext, getString(R.string.setting_connecting));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void clickLeft() {
        ToastUtil.showToast(mContext, getString(R.string.setting_connecting));
    }

    /*********************************--Other--*******************************************/

    private void handleDeviceHasHost(String hostName) {
        // An unknown host ends on the generic HOST_FAIL page. A known host is masked by
        // getAccountAfterHideSome and placed between two string resources as the type-163 message.
        if (TextUtils.isEmpty(hostName)) { //host为空
            start2Activity(162, isLogin, "HOST_FAIL");
            return;
        }
        String host = DeviceUtils.getAccountAfterHideSome(hostName);
        String msg = getString(R.string.add_sorry) + host + getString(R.string.add_sorry_content);
        start2Activity(163, isLogin, msg);
    }

    private void queryHost(final String uid) {
        //查询设备的Host
        DeviceHttp.getDeviceHost(mContext, uid, new QueryHostCallback() {
            @Override
            public void onResult(int code, String host, String errMsg) {
                LocalLogUtil.writeLog(mContext, "QR queryHost code:" + code);
                // On code 200 the master account is recorded only when a real host is returned,
                // and polling starts either way. Any other code sets error code 1013 and shows the
                // network-error page.
                if (code == 200) {
                    if (!TextUtils.isEmpty(host) && !"null".equals(host)) {
                        curDevHasMaster = true; //该设备已被绑定
                        mHostName = host;//记录主设备
                    }
                    checkDevStatus(curDid); //检查设备状态
                } else {
                    setErrorCode(1013);
                    qrConnHandler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE) {
            // Passes the result page's intent back with result code -1 (RESULT_OK). This screen
            // closes only when that intent sets "canBack" to true.
            setResult(-1, intent);
            if (intent != null && intent.getBooleanExtra("canBack", false)) {
                finish();
            }
        }
    }
}

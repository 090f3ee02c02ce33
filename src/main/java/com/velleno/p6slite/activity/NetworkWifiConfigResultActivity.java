/*
 * Shows the result of a Wi-Fi or AP-mode setup step for one device and, after a successful Wi-Fi
 * setup, keeps checking until the device is confirmed on the requested network or a 120-second
 * countdown runs out. setUpListeners reads the launch extras, starts the countdown, and registers
 * the broadcast receiver. For a successful non-AP setup of a known device, it also schedules a
 * repeating task that steers the phone back to the target Wi-Fi and asks for a device status
 * refresh. Replies then chain through the receiver: an online status triggers getNetcfg, the first
 * wireless card's MAC drives getWifiInfo and getNetcardInfo, and the returned SSID and AP mode are
 * compared with the requested SSID. Failures show one dialog, and every exit broadcasts
 * SET_APDEVICE_SUCCESS and finishes.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkWifiConfigResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Seconds left on the countdown shown on the confirm button; finishTimer lowers it once per
     * second and holds it at 0, where the timeout path runs.
     */
    private int count = 120;
    private Button confirm;
    private TextView setWifiResult, setwifiInfo;
    /*** 判断连接是否成功 */
    private boolean isSuccess;
    /**
     * curApMode and curWifiName start empty, so ckeckIsSuccess does nothing until both the
     * network-info and the Wi-Fi-info replies have filled them in.
     */
    private String did, curApMode = "", curWifiName = "", setWifiName = "",setWifiPassword = "";
    private boolean isSetAP;
    /**
     * Repeating status check created in setUpListeners; it is cancelled once the device is
     * reported online, and again in onDestroy.
     */
    private Timer checkTimer;
    private SharedPreferences session;
    private String isApSet = "";
    /**
     * When true, the countdown timeout shows the failure dialog instead of finishing straight
     * away; it is set from the device info's isShakingHead flag.
     */
    private boolean isShakeDev = false;
    private View mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    /**
     * Reconnect attempts made by connSetWifi; the <= 2 check allows three attempts (values 0, 1,
     * 2) before it stops.
     */
    private int connCount = 0;
    /**
     * -1 means no security type was passed, which turns off phone-side reconnection in
     * connSetWifi.
     */
    private int setWifiType = -1;
    /**
     * dialogs holds the shared-device-cannot-connect dialog; while it exists, apFailWithDialog
     * will not build a dialog of its own.
     */
    private AlertDialog dialog,dialogs;
    private boolean canReturn = false;
    private Timer finishTimer;
    private boolean isDeviceExist = false;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_config_result;
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        mLeftBtn = findViewById(R.id.iv_left_back);
        mRightBtn = findViewById(R.id.iv_right_back);
        mTitle = findViewById(R.id.tv_top_title);
        confirm = (Button) findViewById(R.id.btn_confirm);
        setWifiResult = (TextView) findViewById(R.id.tv_setWifiResult);
        setwifiInfo = (TextView) findViewById(R.id.tv_content);
        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.devicie_status));

        finishTimer = new Timer();
        // The first tick comes after 1 s, then one every 1 s; the body is posted to the UI thread
        // because it updates the button and may open a dialog. Example: starting at 120, the 120th
        // tick brings count to 0 and enters the timeout branch.
        finishTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        count--;
                        if (confirm != null) {
                            if (count <= 0) {
                                count = 0;
                            }
                            confirm.setText(count+"");
                        }
                        // Both branches stop the countdown: apFailWithDialog cancels finishTimer,
                        // and wifiSetFinish finishes the activity, whose onDestroy cancels it.
                        if (count == 0) {
                            if (isShakeDev){
                                apFailWithDialog(AP_FAIL_TYPE_TIME_OUT);
                            }else {
                                wifiSetFinish(false);
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);
        // The receiver is registered before any status request is scheduled, so the replies to the
        // chain started below can be delivered.
        regFilter();
        checkTimer = new Timer();
        // setWifiInfo is the setup outcome, isSetAP selects the AP-mode branch, and setWifi,
        // wifiPassword and wifiType describe the network the phone and device should end up on.
        Intent intent = getIntent();
        if (intent != null) {
            isSuccess = intent.getBooleanExtra("setWifiInfo", false);
            did = intent.getStringExtra("DID");
            isSetAP = intent.getBooleanExtra("isSetAP", false);
            setWifiName = intent.getStringExtra("setWifi");
            isApSet = intent.getStringExtra("isAP");
            setWifiPassword = intent.getStringExtra("wifiPassword");
            setWifiType = intent.getIntExtra("wifiType", -1);
            isDeviceExist = intent.getBooleanExtra("isDeviceExist",false);
        }

        // Normal Wi-Fi setup. On success, monitoring starts only if FList knows the DID. On
        // failure, the countdown stops and the detail text is hidden, leaving the back button as
        // the way out.
        if (!isSetAP) {
            if (isSuccess) {
                setWifiResult.setText(getString(R.string.set_wifi_success));
                DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
                String cloud_local = session.getString("cloud_local", "");
                if (info != null) {
                    if ("cloud".equals(cloud_local) ){
                        // In cloud mode, the add-and-host broadcast is sent 10 s later on
                        // hostHandler.
                        hostHandler.postDelayed(() -> {
                            addAndHost(did);
                        },10000);
                    }

                    if (info.isShakingHead){
                        isShakeDev = true;
                    }
                    LogUtils.e("rzk", "checkTimer.schedule: ");
                    // The first run comes after 15 s, then every 5 s, on the timer's own thread.
                    // Each run may reconnect the phone and requests a status refresh, whose answer
                    // arrives as DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS.
                    checkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            connSetWifi();
                            DIDUtils.refreshDeviceStatus(did);
                        }
                    }, 15000, 5000);
                }
            } else {
                setWifiResult.setText(getString(R.string.set_wifi_failed));
                finishTimer.cancel();
                setwifiInfo.setVisibility(View.GONE);
            }
            return;
        } else {
            // AP mode only shows the result text; no status polling is scheduled, so the countdown
            // or the back button ends the screen.
            if (isSuccess) {
                setWifiResult.setText(getString(R.string.enter_ap_mode_successfully));
                setwifiInfo.setVisibility(View.GONE);
            } else {
                setWifiResult.setText(getString(R.string.enter_ap_mode_failed));
                setwifiInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Broadcasts the DID so the QR add flow can bind the device; isAPDeviceExist is added only
     * when the launching screen reported that the device already existed.
     */
    private void addAndHost(String did) {
        Intent intent = new Intent();
        intent.putExtra("addAndHostDid",did);
        if (isDeviceExist){
            intent.putExtra("isAPDeviceExist",true);
        }
        intent.setAction("DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Same broadcast as addAndHost but with the local-mode action and without the existing-device
     * flag.
     */
    private void addAndHostByLocal(String did) {
        Intent intent = new Intent();
        intent.putExtra("addAndHostDid",did);
        intent.setAction("DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST_LOCAL");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Drops a click that DoubleClickAble counts as a fast repeat of the previous one.
        if (DoubleClickAble.isFastDoubleClick())
            return;

        switch (v.getId()) {
            case R.id.iv_left_back:
                wifiSetFinish(false);
                break;
        }
    }

    /**
     * Every caller, success or failure, ends here: it sends SET_APDEVICE_SUCCESS and closes the
     * screen; isBack does not alter either step.
     */
    private void wifiSetFinish(boolean isBack) {
        Intent gotoHome = new Intent();
        gotoHome.setAction("SET_APDEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(gotoHome);
        finish();
    }

    /**
     * Asks listeners of the device-edit status action to refresh the given DID.
     */
    private void refreshDeviceStatus(String did) {
        LogUtils.e("rzk", "refreshDeviceStatus: "+did);
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }
    /**
     * Failure codes for apFailWithDialog: host and authv2 failures share one message, while
     * timeout, network error and HOST_FAIL (unmatched, so it keeps the default) use the generic
     * failure text.
     */
    private static final int AP_FAIL_TYPE_HOST_GUE = 0;
    private static final int AP_FAIL_TYPE_HOST_FAIL = 1;
    private static final int AP_FAIL_TYPE_HOST_V2_FAIL = 2;
    private static final int AP_FAIL_TYPE_TIME_OUT = 3;
    private static final int AP_FAIL_TYPE_NET_ERROT = 4;
    /**
     * Set to false while the device list is being fetched after an authv2 success, which holds
     * back getNetcfg until qrConnHandler has updated the DBID.
     */
    private boolean isUpdateDBID = true;
    /**
     * Set once a status broadcast reports the device online; getNetcfg is sent only when this and
     * isUpdateDBID are both true, from whichever of the two paths completes last.
     */
    private boolean isOnlineByDeviceInfo = false;
    private boolean isOnline = false;
    /**
     * Listens for device status, network query replies, shared-device errors and the QR connect
     * host and auth results; onDestroy unregisters the receiver.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("shareDevice_cant_connect");

        filter.addAction("DeviceAddTypeQRConnActivity_QR_CONN_HOST");
        filter.addAction("DeviceAddTypeQRConnActivity_QR_CONN_AUTHV2");
        filter.addAction("DeviceAddTypeQRConnActivity_QR_CONNA_AUTH_NORMAL");

        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    private Handler hostHandler = new Handler();
    private boolean tag = false;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                // The network-info reply supplies the AP mode and the Wi-Fi-info reply the SSID.
                // Each calls ckeckIsSuccess, which only acts once both have arrived, in either
                // order.
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    if ("ok".equals(result)) {
                        String netcardType = intent.getStringExtra("netcardType");
                        curApMode = intent.getStringExtra("apMode");
                        LogUtils.e("ap_",curApMode);
                        ckeckIsSuccess(curWifiName,curApMode);
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if ("ok".equals(result)) {
                        curWifiName = intent.getStringExtra("ssid");
                        LogUtils.e("ap_",curWifiName);
                        ckeckIsSuccess(curWifiName,curApMode);
                    }
                    break;
                // A status of 1, or the tag flag, counts as online. This stops polling and starts
                // the netcfg query, unless a DBID refresh is still pending; in that case
                // qrConnHandler sends the query after the list arrives.
                case "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS":
                    int status = intent.getIntExtra("status", -1);
                    tag = intent.getBooleanExtra("tag", false);
                    if (status == 1 || tag){
                        isOnlineByDeviceInfo = true;
                        if (isUpdateDBID && isOnlineByDeviceInfo){
                            checkTimer.cancel();
                            DevicesManage.getInstance().getNetcfg(did);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(result)) {
                        ArrayList<NetworkVO> network = (ArrayList<NetworkVO>) intent.getSerializableExtra("network");
                        // only the first wireless card is queried
                        for (NetworkVO networkVO : network) {
                            // The card's MAC is needed by getWifiInfo. The SSID and AP mode later
                            // compared in ckeckIsSuccess come back through the Wi-Fi-info and
                            // network-info cases above.
                            if ("wireless".equals(networkVO.getType())) {
                                String mac = networkVO.getMac();
                                DevicesManage.getInstance().getWifiInfo(did, mac);
                                DevicesManage.getInstance().getNetcardInfo(did);
                                break;
                            }
                        }
                    }
                    break;
                case "DeviceAddTypeQRConnActivity_QR_CONN_HOST":
                    boolean host = intent.getBooleanExtra("host", false);
                    LogUtils.e("dev_",  "host:"+host);
                    // A failed bind shows the host failure dialog and removes the device through
                    // DeviceUtils.
                    if (!host) {
                        apFailWithDialog(AP_FAIL_TYPE_HOST_GUE);
                        DeviceUtils.deleteDevice(context,did);
                    }
                    break;
                case "DeviceAddTypeQRConnActivity_QR_CONN_AUTHV2":
                    boolean authv2 = intent.getBooleanExtra("authv2", false);
                    LogUtils.e("dev_",  "QR_CONN_AUTHV2:"+authv2);
                    // On authv2 success, the device list is fetched to refresh the DBID; on
                    // failure, the same dialog-and-delete path as a failed bind runs.
                    if (authv2) {
                        isUpdateDBID = false;
                        findDevice(mContext,qrConnHandler);
                    }else {
                        apFailWithDialog(AP_FAIL_TYPE_HOST_V2_FAIL);
                        DeviceUtils.deleteDevice(context,did);
                    }
                    break;
                case "shareDevice_cant_connect":
                    String s = intent.getStringExtra("did");
                    // Ignored when either DID is missing; only a broadcast for the DID this screen
                    // tracks opens the dialog.
                    if (s == null || did == null){
                        break;
                    }
                    if (s.equals(did)){
                        // Built once and reused. Its presence also stops apFailWithDialog from
                        // creating the generic dialog, and the countdown is cancelled so the
                        // timeout cannot fire behind it.
                        if (dialogs == null){
                            dialogs = new AlertDialog.Builder(mContext)
                                    .setMessage(getString(R.string.shareDevice_cant_connect))
                                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            wifiSetFinish(false);
                                        }
                                    }).create();
                        }
                        dialogs.show();
                        if (finishTimer != null) {
                            finishTimer.cancel();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the main looper and handles only message 18, findDevice's success reply. The stored
     * device takes the DBID of the list entry whose DID matches case-insensitively, and the online
     * check is then re-run.
     */
    private Handler qrConnHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 18:
                    // Cleared first, so the online check below can proceed even when no list entry
                    // matches.
                    isUpdateDBID = true;
                    String jsonData = msg.getData().getString("device_json");
                    List<DeviceInfo> deviceInfoList = LoginDataUtils.getDevices(jsonData);
                    DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                    if (deviceInfo != null) {
                        for (DeviceInfo info : deviceInfoList) {
                            if (info != null && deviceInfo.getDid().equalsIgnoreCase(info.getDid())) {
                                deviceInfo.setDBID(info.DBID);
                                LogUtils.e("FIND_DEVICE_SUC_", deviceInfo.DBID + "");
                            }
                        }
                    }
                    if (isUpdateDBID && isOnlineByDeviceInfo){
                        checkTimer.cancel();
                        DevicesManage.getInstance().getNetcfg(did);
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the account's device list and posts the result to the handler: what 18 with the data
     * under device_json on success, or an empty what 19 on failure.
     */
    public static void findDevice(Context context, Handler handler) {
        EasyHttp.getInstance().get(context, HttpConst.getUrl(HttpConst.Device.GET_DEVICE_LIST), null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String data = LoginDataUtils.getData(result);
                Message msg = handler.obtainMessage();
                msg.what = 18;
                Bundle bundle = new Bundle();
                bundle.putString("device_json", data);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public boolean onFail(int retCode, String result) {
                handler.sendEmptyMessage(19);
                return true;
            }
        });
    }

    /**
     * Compares the device's SSID with the requested one, ignoring case. Example: SSID "Home"
     * against requested "home" with mode "sta" finishes the screen; SSID "Other" shows the failure
     * dialog and waits for the user to tap OK.
     */
    private void ckeckIsSuccess(String curWifiName, String curApMode) {
        if (curWifiName == null || curWifiName.length() <= 0 ||curApMode== null || curApMode.length() <= 0)
            return;

        if (!curWifiName.equalsIgnoreCase(setWifiName)) {
            apFailWithDialog(AP_FAIL_TYPE_NET_ERROT);
        }
        if ("ap".equalsIgnoreCase(curApMode)) {
            apFailWithDialog(AP_FAIL_TYPE_NET_ERROT);
        }
        if (curWifiName.equalsIgnoreCase(setWifiName)) {
            wifiSetFinish(false);
        }
    }

    /**
     * Cancels the countdown first so the timeout cannot show a second failure. Types without a
     * case keep the generic failure message.
     */
    private void apFailWithDialog(int type) {
        if (finishTimer != null) {
            finishTimer.cancel();
        }
        String msg = getString(R.string.set_wifi_failed);
        switch (type) {
            case AP_FAIL_TYPE_HOST_GUE:   //隐藏绑定失败
                msg = getString(R.string.qrcode_connect_tip8);
                break;
            case AP_FAIL_TYPE_HOST_V2_FAIL:
                msg = getString(R.string.qrcode_connect_tip8);
                break;
            case AP_FAIL_TYPE_NET_ERROT:
                msg = getString(R.string.set_wifi_failed);
                break;
            case AP_FAIL_TYPE_TIME_OUT:
                msg = getString(R.string.set_wifi_failed);
                break;
        }

        // Only one failure dialog is created; later calls re-show it with its first message, and
        // nothing is shown while the shared-device dialog exists.
        if (alertDialog == null && dialogs == null){
            alertDialog = new AlertDialog.Builder(mContext)
                    .setMessage(msg)
                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            wifiSetFinish(false);
                        }
                    }).create();
        }
        if (alertDialog != null){
            alertDialog.show();
        }

    }

    private AlertDialog alertDialog;

    /**
     * Runs on checkTimer's thread. When the phone's SSID differs from the target, the security
     * type is known and fewer than three attempts were made, it disables the current network and
     * switches to the target.
     */
    private void connSetWifi() {
        String curWifi = NetworkUtils.getSSIDByNetWorkId(mContext.getApplicationContext());
        if (curWifi != null && setWifiName != null){
            if (!curWifi.equalsIgnoreCase(setWifiName)){
                if (setWifiType != -1 && connCount <= 2){
                    connCount++;
                    WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    mWifiManager.disableNetwork(mWifiManager.getConnectionInfo().getNetworkId());
                    WifiConfiguration configuration = NetworkUtils.configWifiInfo(this, setWifiName, setWifiPassword, setWifiType);
                    int networkId = configuration.networkId;
                    // A networkId of -1 means the configuration is not yet saved on the phone, so
                    // it is added first to obtain an ID.
                    if (networkId == -1){
                        networkId = mWifiManager.addNetwork(configuration);
                        LogUtils.e("dev_", "未知wifi，先添加");
                    }
                    // Passing true disables the other configured networks, so the phone joins this
                    // one.
                    boolean enableNetwork = mWifiManager.enableNetwork(networkId, true);
                    LogUtils.e("dev_", "2连接wifi"+setWifiName+":"+enableNetwork);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FragmentCamera.isReturn = false;
        if (receiver != null) {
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
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentCamera.isReturn = true;
    }
}

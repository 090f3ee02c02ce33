/*
 * Lets the user pick a Wi-Fi network for a device reached through its own access point, send it
 * the network's password, and then hand off to the bridge screen. On setup it registers a receiver
 * for device replies, sends a capability request and an AP-list request, and asks for the network
 * config. The wireless interface's MAC from that config triggers getWifiInfo, whose reply supplies
 * the random token. Tapping a listed SSID opens a password dialog. Confirming sends
 * "random:password" in Base64, and a matching reply opens WifiAddAPConnActivity. While a request
 * is pending, the shared exitDialog is shown with a 10-second timeout.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.WifiConfigAdapter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.WifiUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApWifiConfigActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Capability request sent through cmd902; the GET_SET_CONFIG_BY_HTTP branch reads the
     * capability XML when it mentions "Device".
     */
    private final static String GET_DEVCAP = "GET /System/DeviceCap";
    private ImageView wifiRefresh;
    private ListView m_listView;
    /**
     * Backing list handed to wifiConfigAdapter; it is cleared and refilled in place so the adapter
     * sees the changes, and onItemClick positions index into it.
     */
    private List<APListVO> m_APListVOs;
    private WifiConfigAdapter wifiConfigAdapter;
    private String did;
    private String mac;
    /**
     * Token taken from an "ok" RET_GET_WIFI_INFO reply; it is prefixed to the password before
     * encoding and must come back unchanged in the set reply.
     */
    private String random;
    private String wifiName;
    private String wifiPassword;
    private Dialog exitDialog;
    /**
     * PREPARE shows the waiting dialog and arms the timeout; FINISHED is what the timeout sends if
     * no reply has dismissed that dialog.
     */
    private static final int GET_WIFI_INFO_PREPARE = 130;
    private static final int GET_WIFI_INFO_FINISHED = 140;
    /**
     * Stays -1 until a phone scan result matches the chosen SSID; startActivity2class forwards the
     * password and type only when this is not -1.
     */
    private int wifiType = -1;
    private WifiManager wifiManager;
    /**
     * Latest phone-side scan results, replaced by mBroadcastReceiver each time a scan finishes.
     */
    private List<ScanResult> listSource = new ArrayList<>();
    private final static int REQUEST_CODE = 0x77;
    private boolean isDeviceExist = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ap_wifi_config;
    }

    @Override
    public void setUpView() {
        wifiRefresh = (ImageView) findViewById(R.id.iv_wifiRefresh);
        m_listView = (ListView) findViewById(R.id.lv_wifi_info);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.wifi_list_title);
        setRightImage(R.drawable.refresh);
        wifiRefresh.setOnClickListener(this);
        // Device-reply receiver is registered before any command is sent below, so early replies
        // can be received.
        regFilter();

        //注册WIFI广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        BroadcastUtils.regBroadcastReceiver(mContext, mBroadcastReceiver, filter);

        m_APListVOs = new ArrayList<>();
        wifiConfigAdapter = new WifiConfigAdapter(ApWifiConfigActivity.this, m_APListVOs);
        m_listView.setAdapter(wifiConfigAdapter);
        m_listView.setOnItemClickListener(this);

        // Non-cancelable waiting dialog; only code dismisses it (reply handlers, the timeout path
        // or onDestroy).
        if (exitDialog == null) {
            exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }

        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
            isDeviceExist = intent.getBooleanExtra("isDeviceExist", false);
            if (did != null) {
                //显示参数读取对话框, 并请求获取设备参数, 如果超时, 则自动弹出提示框
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                // Asks the device for its capabilities and for the access points seen on interface
                // path 2; both answers return as GET_SET_CONFIG_BY_HTTP broadcasts.
                DevicesManage.getInstance().cmd902(did, GET_DEVCAP, "");
                DevicesManage.getInstance().cmd902(did, "GET /Network/Interfaces/2/WIFIAccessPointList", "");
            }
        }

        //获取设备网络列表, 查看是否有网卡就绪
        DevicesManage.getInstance().getNetcfg(did);
        //加载保存的wifiName_wifiPassword
        wifiNameAndPasswordLists = SharedPreferenceUtil.loadArray(getApplicationContext());
        // Builds SSID names parallel to the saved entries: each entry is "name_apwifipassword",
        // cut before the first "_apwifi" (e.g. "Home_apwifi1234" gives "Home"), so both lists
        // share indices, which onItemClick relies on.
        ap_wifiNameLists = new ArrayList<>();
        //ap_wifiNameLists
        for (String wifiName_wifiPassword : wifiNameAndPasswordLists) {
            String wifiName = wifiName_wifiPassword.substring(0, wifiName_wifiPassword.indexOf("_apwifi"));
            ap_wifiNameLists.add(wifiName);
        }

        // Phone-side scan; its results are used after a successful set to move the phone onto the
        // chosen network on older Android.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }

    @Override
    protected void clickRight() {
        // Removing a queued PREPARE first keeps repeated taps from stacking show messages before
        // the list request is re-sent.
        handler.removeMessages(GET_WIFI_INFO_PREPARE);
        handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
        DevicesManage.getInstance().cmd902(did, "GET /Network/Interfaces/2/WIFIAccessPointList", "");
    }

    @Override
    public void onClick(View view) {
        // Ignores taps arriving too soon after the previous one.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_wifiRefresh:
                //请求获取wifi列表
                handler.removeMessages(GET_WIFI_INFO_PREPARE);
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                DevicesManage.getInstance().cmd902(did, "GET /Network/Interfaces/2/WIFIAccessPointList", "");
                break;
        }
    }

    /**
     * 注册广播
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO_V2");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("SET_APDEVICE_SUCCESS");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }


    /**
     * Handles device replies; the order of use is netcfg (MAC), then wifi info (random), then the
     * AP list, and finally the set result.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    String result = intent.getStringExtra("result");
                    if ("ok".equals(result)) {
                        random = (String) intent.getStringExtra("random");
                    }
                    break;
                // Takes the MAC of the first interface typed "wireless" and asks for that
                // interface's Wi-Fi info, whose reply sets random.
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        ArrayList<NetworkVO> datas = (ArrayList<NetworkVO>) intent.getSerializableExtra("network");
                        for (NetworkVO vo : datas) {
                            if ("wireless".equals(vo.getType())) {
                                mac = vo.getMac();
                                DevicesManage.getInstance().getWifiInfo(did, mac);
                                break;
                            }
                        }
                    }
                    break;
                // Both the ASCII and the V2 set replies are handled identically.
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO_V2":
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        exitDialog.dismiss();
                        // Cancels the pending 10-second timeout so the FINISHED message is not
                        // sent for this request.
                        handler.removeCallbacks(runnable);
                        String mac_set = intent.getStringExtra("mac");
                        String ssid_set = intent.getStringExtra("ssid");
                        String random_set = intent.getStringExtra("random");
                        // Success only when the reply echoes the MAC, SSID and random this screen
                        // sent; any mismatch or a non-"ok" result opens the bridge screen with
                        // setWifiInfo false.
                        if (mac_set.equals(mac) && ssid_set.equals(wifiName) && random_set.equals(random)) {
                            // Only a non-empty password is stored, in the same
                            // "name_apwifipassword" form that setUpListeners splits.
                            if (wifiPassword != null && wifiPassword.length() > 0) {
                                //保存wifi名称和密码 字符串拼接
                                //目的是用于AP配网中的界面手动请求wifi列表时候,根据wifi列表显示是否保存有密码
                                String wifiInfo = wifiName + "_apwifi" + wifiPassword;
                                WifiUtils.saveWifi(mContext, wifiInfo);
                            }
                            //断开手机当前wifi, 连接到所选的wifi
                            if (Build.VERSION.SDK_INT < 29) {
                                // Below API 29 the phone drops its current network and enables
                                // every scanned entry whose SSID equals the chosen name, ignoring
                                // case; at a match, wifiType holds that entry's security type.
                                int currentId = wifiManager.getConnectionInfo().getNetworkId();
                                wifiManager.disableNetwork(currentId);// 断开当前连接
                                if (listSource == null || listSource.size() <= 0)
                                    ;
                                else {
                                    for (int i = 0; i < listSource.size(); i++) {
                                        ScanResult scanResult = listSource.get(i);
                                        String ssid = scanResult.SSID;
                                        wifiType = getType(scanResult);
                                        if (ssid != null && ssid.equalsIgnoreCase(wifiName)) {
                                            WifiConfiguration wifiConfiguration = NetworkUtils.configWifiInfo(mContext, wifiName, wifiPassword, wifiType);
                                            int netWorkId = wifiConfiguration.networkId;
                                            // A networkId of -1 means the configuration is not yet
                                            // known to the phone, so addNetwork supplies the id
                                            // that enableNetwork needs; passing true disables
                                            // other networks.
                                            if (netWorkId == -1) {
                                                netWorkId = wifiManager.addNetwork(wifiConfiguration);
                                            }
                                            boolean enable = wifiManager.enableNetwork(netWorkId, true);
                                            LogUtils.e("ap_", "wifi change by scanresult" + enable);
                                        }
                                    }
                                }
                            }
                            startActivity2class(true, false);
                        } else {
                            startActivity2class(false, false);
                        }
                    } else {
                        startActivity2class(false, false);
                    }
                    break;
                // The reply is validated and its XML extracted, then routed by content; "Device"
                // is tested first, so XML containing both markers goes to the capability branch.
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String httpResult = intent.getStringExtra("http");
                    if (HttpUtils.checkInvalid(httpResult)) {
                        String xml = HttpUtils.getResponseXML(httpResult);
                        String httpXmlInfo = HttpUtils.getHttpXmlInfo(xml);
                        if (httpXmlInfo != null) {
                            String deviceId = intent.getStringExtra("deviceId");
                            if (httpXmlInfo.contains("Device")) {
                                DEV_CAP dev_cap = XmlUtils.parseCAP(xml);
                                if (dev_cap != null) {
                                    if (dev_cap.isShakingHead != null) {
                                        // Applies only to this screen's device and only ever sets
                                        // isShakingHead to true, never back to false.
                                        if (deviceId.equalsIgnoreCase(did)) {
                                            if ("true".equalsIgnoreCase(dev_cap.isShakingHead)) {
                                                FList.getInstance().getDeviceInfoById(did).isShakingHead = true;
                                            }
                                        }
                                    }
                                }
                            } else if (httpXmlInfo.contains("WIFIAccessPointList")) {
                                List<APListVO> APListVOs = XmlUtils.parseWIFIList(xml);
                                // After this dismiss, the still-posted timeout runnable sees the
                                // dialog hidden and sends nothing.
                                exitDialog.dismiss();
                                handler.removeMessages(GET_WIFI_INFO_FINISHED);
                                m_APListVOs.clear();
                                m_APListVOs.addAll(APListVOs);
                                // Marks each SSID that has a saved password so onItemClick can
                                // prefill it.
                                for (APListVO apListVO : m_APListVOs) {
                                    String AP_wifiName = apListVO.getSsid();
                                    if (ap_wifiNameLists.contains(AP_wifiName)) {
                                        apListVO.setSavePassword(true);
                                    }
                                }

                                Collections.sort(m_APListVOs, new WifiComparatorUp());
                                wifiConfigAdapter.notifyDataSetChanged();
                                if (m_APListVOs.isEmpty()) {
                                    ToastUtil.showToast(mContext, getString(R.string.no_get_wifi));
                                } else {
                                    ToastUtil.showToast(mContext, getString(R.string.get_wifi_success));
                                }
                            }
                        }
                    }
                    break;
                // The AP set-up finished, so this screen is closed.
                case "SET_APDEVICE_SUCCESS"://AP初始化成功,关闭界面
                    finish();
                    break;
            }
        }
    };

    //排序 信号强度从高到低
    public static class WifiComparatorUp implements Comparator<APListVO> {
        @Override
        public int compare(APListVO o1, APListVO o2) {
            // Parses the signal strings as ints, so a non-numeric value throws
            // NumberFormatException; a result of 1 whenever o1 is at most o2 puts stronger signals
            // first, e.g. "-40" vs "-70" gives -1, so -40 comes first, and equal values never
            // return 0.
            return Integer.parseInt(o1.getSignal()) <= Integer.parseInt(o2.getSignal()) ? 1 : -1;
        }
    }

    /**
     * Runs on the main looper, so the dialog and toast work here and in runnable happen on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_WIFI_INFO_FINISHED:
                    // Acts only if the waiting dialog is still up, meaning no reply dismissed it
                    // within the timeout.
                    if (ApWifiConfigActivity.this != null && !ApWifiConfigActivity.this.isFinishing()) {
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                            // If the phone is on an SSID starting with "ZWAP_", it offers
                            // mobile-data settings when mobile data is on and otherwise shows a
                            // timeout toast; on any other SSID it reports the AP as disconnected.
                            String ssid = NetworkUtils.getSSIDByNetWorkId(mContext);
                            if (ssid.startsWith("ZWAP_")) {
                                if (NetworkUtils.checkMobileConn(mContext)) {
                                    final CustomDialog dialog = new CustomDialog(mContext, R.style.CommonDialogStyle, R.layout.dialog_close_mobile);
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.setCancelable(true);
                                    dialog.show();
                                    dialog.findViewById(R.id.mobile_set).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the system data-roaming settings screen, then
                                            // closes the prompt.
                                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.findViewById(R.id.mobile_not).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    showToast(R.string.request_timeout);
                                }
                            } else {
                                showToast(R.string.ap_disconn);
                            }
                        }
                    }
                    break;
                case GET_WIFI_INFO_PREPARE:
                    // Shows the waiting dialog and schedules runnable 10 seconds later as the
                    // timeout.
                    exitDialog.show();
                    handler.postDelayed(runnable, 10 * 1000);
                    break;
            }
        }
    };

    /**
     * Timeout check: FINISHED is sent only if the waiting dialog is still showing when it runs.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(GET_WIFI_INFO_FINISHED);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in setUpListeners so no reply reaches a destroyed
        // screen.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    private List<String> wifiNameAndPasswordLists;
    private List<String> ap_wifiNameLists;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // wifiName is set here and later used by the confirm handler and by the set-reply check. A
        // saved password is found at the same index in the parallel lists, taken after the first
        // "_apwifi" (e.g. "Home_apwifi1234" gives "1234").
        APListVO apListVO = m_APListVOs.get(position);
        wifiName = m_APListVOs.get(position).getSsid();//wifi名称
        if (apListVO.isSavePassword()) {
            int tmpPosition = ap_wifiNameLists.indexOf(wifiName);
            String wifiName_wifiPassword = wifiNameAndPasswordLists.get(tmpPosition);
            wifiPassword = wifiName_wifiPassword.substring(wifiName_wifiPassword.indexOf("_apwifi") + "_apwifi".length());
            showAlertDialog(wifiName, wifiPassword);
        } else {
            showAlertDialog(wifiName, "");
        }
    }

    /**
     * 弹出对话框
     */
    public void showAlertDialog(String message, String mWifiPassword) {
        // Password prompt whose confirm button sends the credentials and shows the waiting dialog.
        final WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(getString(R.string.please_input_wifi_password));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry becomes "", so an open network is sent as random followed by ":"
                // alone.
                wifiPassword = builder.getWifiPassword();
                if (wifiPassword == null || wifiPassword.length() == 0) {
                    wifiPassword = "";
                }
                dialog.dismiss();
                // Credentials travel as "random:password" in Base64, e.g. random "abc" and
                // password "pw" encode "abc:pw".
                String pwd = random + ":" + wifiPassword;
                // ASCII SSIDs use setWifiInfo and other names use setWifiInfoV2; the receiver
                // treats both replies alike.
                if (RegexUtil.isAsciiWifiName(wifiName)) {
                    DevicesManage.getInstance().setWifiInfo(did, mac, wifiName, random, Base64Util.encode(pwd.getBytes()));
                } else {
                    DevicesManage.getInstance().setWifiInfoV2(did, mac, wifiName, random, Base64Util.encode(pwd.getBytes()));
                }
                //显示等待对话框, 超时后给出提示
                handler.removeMessages(GET_WIFI_INFO_PREPARE);
                // Restarts the waiting dialog and its 10-second timeout for the set request.
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);


            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final WifiCustomDialog mDialog = builder.create();
        // A saved password is prefilled only when one was passed; "" leaves the field as built.
        if (!"".equals(mWifiPassword)) {
            builder.setWifiPassword(mWifiPassword);
        }
        mDialog.show();

        // The keyboard is shown 150 ms after the dialog; the Timer thread hands the call to the UI
        // thread with runOnUiThread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.showKeyboard();
                    }
                });
            }
        }, 150);
    }

    //跳转到桥接界面
    private void startActivity2class(Boolean setWifiInfo, boolean isSetAP) {
        // Passes the chosen SSID, the set outcome and the DID; isDeviceExist is added only when
        // true, and the result comes back in onActivityResult.
        Intent intent = new Intent(this, WifiAddAPConnActivity.class); //跳转到桥接界面
        intent.putExtra("setWifiInfo", setWifiInfo);
        intent.putExtra("isSetAP", isSetAP);
        intent.putExtra("setWifi", wifiName);//将wifi名称传递到桥接界面
        intent.putExtra("isAP", "true");
        if (wifiType != -1) {
            intent.putExtra("wifiPassword", wifiPassword);
            intent.putExtra("wifiType", wifiType);
        }
        if (isDeviceExist)
            intent.putExtra("isDeviceExist", isDeviceExist);
        intent.putExtra("DID", did);
        startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * WPA is tested before WEP, so capabilities containing both give 2; e.g.
     * "[WPA2-PSK-CCMP][ESS]" gives 2, "[WEP][ESS]" gives 1, "[ESS]" gives 0.
     */
    private int getType(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        int securityType;
        if (capabilities.contains("WPA")) {
            securityType = 2;
        } else if (capabilities.contains("WEP")) {
            securityType = 1;
        } else {
            securityType = 0;
        }
        return securityType;
    }

    /**
     * Stores each finished scan; an empty result waits 500 ms and starts another scan, which
     * repeats until entries appear.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // wifi已成功扫描到可用wifi。
                LogUtils.e("dev_", "SCAN_RESULTS_AVAILABLE_ACTION");
                listSource = wifiManager.getScanResults();
                if (listSource.size() <= 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    wifiManager.startScan();
                }
            }
        }
    };

    /**
     * On return from the bridge screen this screen always finishes with result -1
     * (Activity.RESULT_OK), adding canBack true whenever the child returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                Intent intent = new Intent();
                if (data != null) {
                    boolean canb = data.getBooleanExtra("canBack", false);
                    intent.putExtra("canBack", true);
                }
                setResult(-1, intent);
                finish();
                break;
        }
    }
}

/*
 * Lets the user move a device, identified by the "did" extra, onto a Wi-Fi network. On start it
 * can first wake a sleeping device through ReConnectManager, then requests the access-point list,
 * netcard info and network config. Every answer comes back as a broadcast to the receiver, which
 * fills the list, the type and mode labels, the wireless MAC and the random value. Tapping a
 * network opens a password dialog whose OK sends the SSID with a Base64 "random:password" payload,
 * and the set reply opens the result screen. A shared busy dialog is opened by
 * GET_WIFI_INFO_PREPARE and closed by a reply or by a 10-second timeout message.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.adapter.NetworkConfigAdapter;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.live.cctv.CCTVLiveActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.WifiUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NetWorkConfigActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Device id from the intent; when it is null no request is sent and the list stays empty.
     */
    private String did;
    private ImageView wifiRefresh;
    private ListView m_listView;
    /**
     * The adapter holds this same list object, so replies refill it in place instead of replacing
     * it.
     */
    private List<APListVO> m_APListVOs;
    private NetworkConfigAdapter wifiConfigAdapter;
    private TextView ntworkType;
    private TextView ntworkMode;
    /**
     * MAC of the first "wireless" interface from RET_GET_NETCFG; it is sent with every set request
     * and compared with the MAC in the set reply.
     */
    private String mac;
    private String wifiName;
    private String wifiPassword;
    /**
     * Value from RET_GET_WIFI_INFO that is put before the password in the encoded payload and must
     * match the random in the set reply.
     */
    private String random;
    private String CurrentwifiName;
    /**
     * One non-cancelable busy dialog shared by the reconnect, the list fetch and the set request.
     */
    private Dialog exitDialog;
    private static final int GET_WIFI_INFO_PREPARE = 130;
    private static final int GET_WIFI_INFO_FINISHED = 140;
    public static final String SET_APDEVICE_SUCCESS = "SET_APDEVICE_SUCCESS";
    /**
     * Both lists run in parallel: ap_wifiNameLists[i] is the SSID part of
     * wifiNameAndPasswordLists[i], and onItemClick relies on the two indices matching.
     */
    private List<String> wifiNameAndPasswordLists;
    private List<String> ap_wifiNameLists;
    /**
     * Used only during the reconnect; each of its callbacks unregisters it.
     */
    private CmdManager cmdManagerForRecoo;

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.bg_page, true);
        wifiRefresh = findViewById(R.id.iv_wifiRefresh);
        m_listView = findViewById(R.id.lv_wifi_info);
        ntworkType = findViewById(R.id.tv_network_type);
        ntworkMode = findViewById(R.id.tv_network_mode);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.dev_wifi_set);
        wifiRefresh.setOnClickListener(this);
        regFilter();
        // The list and adapter exist before any request goes out, so an early reply has somewhere
        // to go.
        m_APListVOs = new ArrayList<APListVO>();
        wifiConfigAdapter = new NetworkConfigAdapter(this, m_APListVOs);
        m_listView.setAdapter(wifiConfigAdapter);
        m_listView.setOnItemClickListener(this);
        if (exitDialog == null) {
            exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
            boolean reconn = intent.getBooleanExtra("reconn", false);
            // A reconnect is needed only when the caller passes "reconn"; otherwise the requests
            // start at once.
            if (did != null) {
                if (reconn) {
                    exitDialog.show();//休眠设备需要重先拉起设备
                    reConnDev(did);
                } else {
                    actionAfterReconn();
                }
            }
        }
        // Saved entries have the form "ssid_apwifipassword", so the SSID is the text before the
        // marker, e.g. "Home_apwifi1234" gives "Home".
        wifiNameAndPasswordLists = SharedPreferenceUtil.loadArray(getApplicationContext());
        ap_wifiNameLists = new ArrayList<>();
        for (String temp : wifiNameAndPasswordLists) {
            ap_wifiNameLists.add(temp.substring(0, temp.indexOf("_apwifi")));
        }
    }

    /**
     * Registers a receiver for the reconnect actions and starts the check. Every outcome
     * unregisters it and closes the busy dialog, but only success goes on to the Wi-Fi requests.
     */
    private void reConnDev(String reConnDid) {
        cmdManagerForRecoo = new CmdManager();
        // 重连
        cmdManagerForRecoo.regReceiver(mContext, ReConnectManager.ACTIONS);
        ReConnectManager.getInstance().init(mContext, cmdManagerForRecoo, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                cmdManagerForRecoo.unRegReceiver();
                exitDialog.dismiss();
                actionAfterReconn();
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                showToast(R.string.device_connect_failed);
                cmdManagerForRecoo.unRegReceiver();
                exitDialog.dismiss();

            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.device_connect_failed);
                cmdManagerForRecoo.unRegReceiver();
                exitDialog.dismiss();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                cmdManagerForRecoo.unRegReceiver();
                exitDialog.dismiss();
            }
        }).checkFirst(reConnDid);
    }

    /**
     * Starts the busy dialog and its timeout, then sends three requests. The netcfg reply supplies
     * the MAC, which then triggers the Wi-Fi info request for random and the current SSID. The AP
     * list comes back as GET_SET_CONFIG_BY_HTTP.
     */
    private void actionAfterReconn() {
        handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
        DevicesManage.getInstance().cmd902(did, "GET /Network/Interfaces/2/WIFIAccessPointList", "");
        DevicesManage.getInstance().getNetcardInfo(did);
        DevicesManage.getInstance().getNetcfg(did);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick())
            return;
        // A refresh asks only for the AP list again, so the MAC, random and current SSID from the
        // first load are kept.
        if (v.getId() == R.id.iv_wifiRefresh) {
            handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
            DevicesManage.getInstance().cmd902(did, "GET /Network/Interfaces/2/WIFIAccessPointList", "");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_net_work_config;
    }

    /**
     * These actions cover every reply the receiver handles; the receiver is unregistered in
     * onDestroy.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO_V2");
        filter.addAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction(SET_APDEVICE_SUCCESS);
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every reply reports success as the string "ok" in "result".
            String cgi = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    // A non-ok reply is ignored and leaves random and CurrentwifiName as they
                    // were.
                    if ("ok".equals(cgi)) {
                        random = intent.getStringExtra("random");
                        CurrentwifiName = intent.getStringExtra("ssid");
                        showCurrentWifi();
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO_V2":
                    // Success needs an "ok" result and also the same MAC, SSID and random that
                    // this screen sent. Anything else opens the failure screen.
                    if ("ok".equals(cgi)) {
                        exitDialog.dismiss();
                        handler.removeMessages(GET_WIFI_INFO_FINISHED);
                        String mac = intent.getStringExtra("mac");
                        String name = intent.getStringExtra("ssid");
                        String rd = intent.getStringExtra("random");
                        if (mac.equals(NetWorkConfigActivity.this.mac) && name.equals(wifiName) && rd.equals(random)) {
                            // Stored in the same "ssid_apwifipassword" form that setUpListeners
                            // and onItemClick split.
                            String info = wifiName + "_apwifi" + wifiPassword;
                            WifiUtils.saveWifi(mContext, info);
                            startActivity2class(true, false);
                            finishLiveActivities();
                        } else {
                            startActivity2class(false, false);
                        }
                    } else {
                        startActivity2class(false, false);
                    }
                    break;
                // The AP-mode reply opens the result screen with isSetAP true, whatever the
                // result.
                case "com.welteren.gcd10000.RET_ENTER_AP_MODE":
                    exitDialog.dismiss();
                    handler.removeMessages(GET_WIFI_INFO_FINISHED);
                    if ("ok".equals(cgi)) {
                        startActivity2class(true, true);
                    } else {
                        startActivity2class(false, true);
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(cgi)) {
                        ArrayList<NetworkVO> list = (ArrayList<NetworkVO>) intent.getSerializableExtra("network");
                        for (NetworkVO vo : list) {
                            // Only the first wireless interface is used; with none, mac stays
                            // unset and no Wi-Fi info is requested.
                            if ("wireless".equals(vo.getType())) {
                                mac = vo.getMac();
                                DevicesManage.getInstance().getWifiInfo(did, mac);
                                break;
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    if ("ok".equals(cgi)) {
                        String netcardType = intent.getStringExtra("netcardType");
                        String apMode = intent.getStringExtra("apMode");
                        // Known netcard types get a label, and any other value is shown as
                        // received.
                        if ("wifi".equals(netcardType)) {
                            ntworkType.setText(getString(R.string.dev_info_type_wireless));
                        } else if ("wired1".equals(netcardType)) {
                            ntworkType.setText(getString(R.string.dev_info_type_wire));
                        } else {
                            ntworkType.setText(netcardType);
                        }
                        // Any apMode other than "AP" or "unknown" counts as station mode.
                        if ("AP".equals(apMode)) {
                            ntworkMode.setText(getString(R.string.wifi_type_ap));
                        } else if ("unknown".equals(apMode)) {
                            ntworkMode.setText(getText(R.string.unknown));
                        } else {
                            ntworkMode.setText(getString(R.string.wifi_type_sta));
                        }
                    }
                    break;
                case SET_APDEVICE_SUCCESS:
                    finish();
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceID = intent.getStringExtra("deviceId");
                    // Replies for other devices are skipped, and only a response whose info
                    // mentions WIFIAccessPointList is treated as the list.
                    if (deviceID.equals(did)) {
                        String xml = HttpUtils.getResponseXML(http);
                        String wifilist = HttpUtils.getHttpXmlInfo(xml);
                        if (wifilist != null && wifilist.contains("WIFIAccessPointList")) {
                            List<APListVO> wifiLists = XmlUtils.parseWIFIList(xml);
                            exitDialog.dismiss();
                            handler.removeMessages(GET_WIFI_INFO_FINISHED);
                            m_APListVOs.clear();
                            m_APListVOs.addAll(wifiLists);
                            // Networks with a saved password are flagged so that a tap can prefill
                            // the password.
                            for (APListVO ap : m_APListVOs) {
                                String wifiname = ap.getSsid();
                                if (ap_wifiNameLists.contains(wifiname)) {
                                    ap.setSavePassword(true);
                                }
                            }
                            Collections.sort(m_APListVOs, new ApWifiConfigActivity.WifiComparatorUp());
                            wifiConfigAdapter.notifyDataSetChanged();
                            // The fresh objects from the parser have no selection, so the current
                            // network is marked again here.
                            showCurrentWifi();
                            if (m_APListVOs.isEmpty())
                                ToastUtil.showToast(mContext, getString(R.string.no_get_wifi));
                            else
                                ToastUtil.showToast(mContext, getString(R.string.get_wifi_success));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * PREPARE opens the busy dialog and schedules FINISHED 10000 ms later, and each reply removes
     * that pending message. FINISHED shows the timeout toast only if the dialog is still up and
     * the activity is alive.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_WIFI_INFO_PREPARE:
                    exitDialog.show();
                    handler.sendEmptyMessageDelayed(GET_WIFI_INFO_FINISHED, 10000);
                    break;
                case GET_WIFI_INFO_FINISHED:
                    if (exitDialog.isShowing() && !isDestroyed()) {
                        exitDialog.dismiss();
                        Toast.makeText(mContext, R.string.request_timeout, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unregisters the receiver, closes the dialog and, for a low-power device, logs out the
     * reconnect session started for it.
     */
    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        if (deviceInfo != null && deviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        APListVO vo = m_APListVOs.get(position);
        // wifiName is set before the selected check, so tapping the current network still changes
        // the name that later results report.
        wifiName = m_APListVOs.get(position).getSsid();
        if (vo.isSelected()) {
            ToastUtil.showToast(mContext, getString(R.string.wireSelected));
        } else {
            if (vo.isSavePassword()) {
                // The password follows the marker, e.g. in "Home_apwifi1234" the marker starts at
                // index 4, 4 + 7 = 11, so substring(11) gives "1234".
                String s = wifiNameAndPasswordLists.get(ap_wifiNameLists.indexOf(wifiName));
                wifiPassword = s.substring(s.indexOf("_apwifi") + "_apwifi".length());
                showAlertDialog(wifiName, wifiPassword);
            } else {
                showAlertDialog(wifiName, "");
            }
        }

    }

    /**
     * Shows the SSID as the message and offers the given password prefilled; OK reads the final
     * password from the builder, not from the argument.
     */
    public void showAlertDialog(String s, String password) {
        final WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
        builder.setMessage(s);
        builder.setTitle(getString(R.string.input_wifi_password));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                wifiPassword = builder.getWifiPassword();
                dialog.dismiss();
                // For random "ab12" and password "pw" the text is "ab12:pw", which is then
                // Base64-encoded. wifiName, mac and random are read from the fields when OK is
                // pressed.
                String temp = random + ":" + wifiPassword;
                // ASCII SSIDs go through setWifiInfo and others through setWifiInfoV2, and the
                // receiver handles both replies the same way.
                if (RegexUtil.isAsciiWifiName(wifiName)) {
                    DevicesManage.getInstance().setWifiInfo(did, mac, wifiName, random,
                            Base64Util.encode(temp.getBytes()));
                } else {
                    DevicesManage.getInstance().setWifiInfoV2(did, mac, wifiName, random,
                            Base64Util.encode(temp.getBytes()));
                }
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        WifiCustomDialog confirm_dialog = builder.create();
        // An empty password leaves the field blank.
        if (!"".equals(password)) {
            builder.setWifiPassword(password);
        }
        confirm_dialog.show();
        final Timer timer = new Timer();
        // The TimerTask runs off the UI thread, so the keyboard is shown through runOnUiThread
        // after a 150 ms delay.
        timer.schedule(new TimerTask() {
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

    /**
     * Called after both the Wi-Fi info reply and the list reply, since either can arrive first. It
     * acts only when the current SSID is known and the mode label does not read "AP", and it marks
     * only the first matching entry.
     */
    private void showCurrentWifi() {
        if (CurrentwifiName != null && !"AP".equals(ntworkMode.getText().toString())) {
            for (APListVO vo : m_APListVOs) {
                if (vo.getSsid().equals(CurrentwifiName)) {
                    vo.setSelected(true);
                    break;
                }
            }
            wifiConfigAdapter.notifyDataSetChanged();
        }
    }

    /**
     * b is the success flag and isSetAP tells an AP-mode result from a Wi-Fi set result. On the
     * AP-mode path wifiName may still be null.
     */
    private void startActivity2class(Boolean b, boolean isSetAP) {
        Intent intent = new Intent(this, NetworkWifiConfigResultActivity.class);
        intent.putExtra("setWifiInfo", b);
        intent.putExtra("isSetAP", isSetAP);
        intent.putExtra("setWifi", wifiName);
        intent.putExtra("DID", did);
        startActivity(intent);
    }

    private void finishLiveActivities() {
        // Loops over a copy so that finishing activities does not change the list it is iterating,
        // and skips activities already finishing.
        for (Activity activity : new ArrayList<Activity>(ActivityCollector.activities)) {
            if (activity == null || activity.isFinishing()) {
                continue;
            }
            if (activity instanceof BaseAiotLiveActivity || activity instanceof CCTVLiveActivity) {
                activity.finish();
            }
        }
    }

}

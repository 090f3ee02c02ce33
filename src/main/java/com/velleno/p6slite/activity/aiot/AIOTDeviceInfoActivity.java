/*
 * Displays a connected device's identity, network, time zone and cellular SIM details, and lets
 * the user rename it, copy its details or switch its active SIM. Setup loads the device from the
 * FList cache, registers a receiver and fires SDK requests whose answers arrive as broadcasts.
 * Those answers share the mode, netcardType and isSupportNetCard fields, so the network-type reply
 * must land before the network-config reply to pick the right layout. Capability, SIM and
 * card-select queries run through the command manager with callbacks. A SIM switch sends a
 * command, then polls every five seconds until the device reports success or failure, or a
 * two-minute timer gives up.
 */
package com.velleno.p6slite.activity.aiot;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.QRActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.activity.lowpower.control.ConstantElecLiveReconnActivity;
import com.velleno.p6slite.cmd.Cmd4GCardSelectCfg;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.network.CmdWifiAccessPointList;
import com.velleno.p6slite.dialog.SwitchCardDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.http.manager.P6SFlowHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.QueryHostCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.CARD_SELECT_CFG_NEW;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.P6SFlowInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.Card4GModule;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.CustomLoadingDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Screen controller built on the reconnect-aware base activity; it also serves as the save-icon
 * listener contract of DeviceConfigActivity and as click handler for its own views.
 */
public class AIOTDeviceInfoActivity extends ConstantElecLiveReconnActivity implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * Message codes for handler: TIME_OUT closes the screen with a timeout toast, SET_INFO_PREPARE
     * shows the wait dialog and arms a ten-second watchdog.
     */
    private final static int TIME_OUT = 0;
    private static final int SET_INFO_PREPARE = 1;
    private static final String RESUME_OK = "ok";
    /**
     * Message code used only on loopHandler, kept apart from the handler codes above, to end
     * SIM-switch polling after TOTAL_TIMEOUT.
     */
    private static final int MSG_TIMEOUT = 4098;
    private final static String RESULT_OK = "ok";
    /**
     * Polling period in milliseconds; the first query fires one period after startPolling, not at
     * once.
     */
    private final static long POLLING_INTERVAL = 5000;
    /**
     * Overall SIM-switch deadline in milliseconds: 120000 / 5000 gives at most about 24 polling
     * queries before loopHandler reports a failure.
     */
    private static final long TOTAL_TIMEOUT = 120000;
    public final static String TYPE_WIRE = "wire";
    /**
     * Broadcast action sent app-wide with the DID extra once a SIM switch is confirmed.
     */
    public final static String SWITCH_4G_SIM_CARD_SUCCESS = "SWITCH_4G_SIM_CARD_SUCCESS_ACTION";
    public final static String TYPE_WIRELESS = "wireless";
    private TextView tv_did, tv_model, tv_time, tv_username, tv_wifi_name;
    private SharedPreferences session;
    private DeviceInfo dev;
    private TextView tvDevModel, tvDevVersion, tvDevIp, tvDevMac, tvName, tvType, tvMask, tvGateway, tvDNS, tvOperator, tvSignalStrength,
            tvIccid, tvImei, tv4GVersion;
    private TextView tvOperator1, tvSignal1, tvIccid1, tvUse1;
    private TextView tvOperator2, tvSignal2, tvIccid2, tvUse2;
    private LinearLayout ll4gCard, llSimCard, layoutSim1, layoutSim2;
    private DEV_CAP mDeviceCap;
    protected TextView tvSwitchSim1, tvSwitchSim2;
    private TextView tvSim2;
    private DevSubManager devSubManager;
    private CustomLoadingDialog loadingDialog;
    private Disposable disposable;
    private ViewGroup rlOsdSetting;
    private ImageView iv_edit_name, dev_wifi_iv, ivWifiSignalStrength;
    private Dialog exitDialog;
    /**
     * Index of the device in FList; read from the launching intent and forwarded to the OSD
     * settings screen.
     */
    private int position;
    private boolean ipc = true;
    /**
     * Set from the network-info broadcast to "wireless" or "wire"; stays empty until that
     * broadcast arrives, which the network-config handler treats like "wire".
     */
    private String mode = "";
    /**
     * Raw card type string from the device, e.g. "wifi" or "4G"; also shown as the type label for
     * cellular links other than 4G.
     */
    private String netcardType = "";
    /**
     * Turns true only for 3G, 4G or 5G cards and gates both the cellular layout and show4GView.
     */
    private boolean isSupportNetCard = false;
    private LinearLayout layoutIpMac, ll_wifi_name, layout_4g_info, layout_wifi_info;
    /**
     * Handler on the main thread that drives the shared wait dialog and its timeout exit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case TIME_OUT:
                    ToastUtil.showToast(AIOTDeviceInfoActivity.this,getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    finish();
                    break;
                case SET_INFO_PREPARE:
                    // The delayed check below only times out if the dialog is still open after ten
                    // seconds; a reply that dismisses it first cancels the exit.
                    exitDialog.show();//等待请求设备执行
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                    break;
            }
        }
    };
    /**
     * Whole-hour part of the device's UTC offset as text, e.g. "8" for +8 h or "-5" for -5 h.
     */
    private String gmtString = "";
    /**
     * Raw UTC offset of the device time zone in milliseconds, without daylight saving.
     */
    private int zoneOffset;
    /**
     * Name of the Wi-Fi network the device uses; once set, later Wi-Fi info replies are ignored.
     */
    private String curWifiName = "";
    /**
     * version, model and mac are filled from device replies and reused by the copy-to-clipboard
     * text.
     */
    private String version = "";
    private String model = "";
    private String mac = "";

    /**
     * Builds the action list the parent class works with by joining this screen's stream, config,
     * quality and mirror actions with those of ReConnectManager.
     */
    @Override
    protected String[] getActions() {
        return CommonUtils.copyArr(new String[]{
                "com.welteren.gcd10000.RET_OPENSTREAM",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.RET_GET_DEVICEQUALITY",
                "com.welteren.gcd10000.RET_SET_DEVICEQUALITY", "com.welteren.gcd10000.RET_GET_MIRROR_MODE",
                "com.welteren.gcd10000.RET_SET_MIRROR_MODE"
        }, ReConnectManager.ACTIONS);
    }

    /**
     * Requests time, device info, network card info and network config from the SDK when the
     * device is online; each answer comes back as a broadcast handled by receiver. Card info is
     * asked for before config so that mode is usually set when the config reply is processed. An
     * offline device (status other than 1) closes the screen with a toast.
     */
    private void actionAfterConn() {
        exitDialog.dismiss();
        //调用SDK(获取设备系统时间，设备信息，网卡信息，网络配置)
        if (dev.getStatus() == 1) {

            DevicesManage.getInstance().getDeviceSysTime(dev.getDid());
            DevicesManage.getInstance().getDeviceInfo(dev.getDid());
            DevicesManage.getInstance().getNetcardInfo(dev.getDid());
            DevicesManage.getInstance().getNetcfg(dev.getDid());

            tvName.setText(dev.getNickName());
            // The dialog may already be open from an earlier step, so it is only shown once.
            if (!exitDialog.isShowing()) {
                exitDialog.show();//等待请求设备执行
            }

            // Watchdog: if no time or device-info reply has closed the dialog within ten seconds,
            // TIME_OUT closes the screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (exitDialog.isShowing()) {
                        handler.sendEmptyMessage(TIME_OUT);
                    }
                }
            }, 10000);
        } else {
            ToastUtil.showToast(this, getString(R.string.device_offline));
            finish();
        }
    }

    /**
     * Dispatches clicks: QR code, rename, OSD settings, and the two SIM-switch buttons, which pass
     * slot 0 or 1 to switchCard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_wifi_iv: { //二维码
                // The QR screen receives the DID and the cached ICCID of the device.
                Intent intent = new Intent(this, QRActivity.class);
                intent.putExtra("did", dev.getDid());
                intent.putExtra("iccid",dev.iccid);
                startActivity(intent);
                break;
            }
            case R.id.iv_edit_name: { // 修改设备名称
                CustomDialogFullScreen builder = new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_edit_dev_name);
                builder.setCanceledOnTouchOutside(false);
                builder.setCancelable(true);
                builder.show();
                builder.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        builder.dismiss();
                    }
                });
                // The edit box starts with the current nickname so the user edits rather than
                // retypes it.
                final EditText edtNickName = (EditText) builder.findViewById(R.id.edtNickName);
                edtNickName.setText(dev.getNickName());
                builder.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed input must be 1 to 30 characters; e.g. "   " trims to empty and
                        // only shows a hint, keeping the dialog open.
                        String input = edtNickName.getText().toString().trim();
                        if (input.length() == 0) {
                            ToastUtil.showToast(AIOTDeviceInfoActivity.this, getText(R.string.tips_camera_name).toString());
                            return;
                        } else if (input.length() > 30) {
                            ToastUtil.showToast(AIOTDeviceInfoActivity.this, getText(R.string.link_add_device_step3_dev_name_toolong).toString());
                            return;
                        }
                        // The alias filter runs after the length check, so the stored name may
                        // differ from what was typed.
                        final String nickname = UserUtil.filterAlias(input);
                        builder.dismiss();
                        exitDialog.show();
                        // Same ten-second watchdog as on load: a request that has not closed the
                        // dialog by then ends the screen.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (exitDialog.isShowing()) {
                                    handler.sendEmptyMessage(TIME_OUT);
                                }
                            }
                        }, 10000);
                        DeviceHttp.modifyDevice(AIOTDeviceInfoActivity.this, dev.getDid(), dev.getUsername(), dev.getPassword(), nickname, null, new EasyLoadingCallback(exitDialog) {
                            @Override
                            public void onSuccess(String json) {
                                // The dialog is only touched while the activity is still alive;
                                // the cache and label updates below run either way.
                                if (!isFinishing() && !isDestroyed()) {
                                    if (exitDialog.isShowing()) {
                                        exitDialog.dismiss();
                                    }
                                }
                                // 更新本地缓存
                                FList.getInstance().setDevNewInfo(dev.getDid(), nickname, dev.getUsername(), dev.getPassword());
                                tvName.setText(nickname);
                                ToastUtil.showToast(AIOTDeviceInfoActivity.this, getText(R.string.modify_suc).toString());
                                // A non-empty value under the DID plus "_sub" key marks an
                                // existing subscription, which is restarted so it carries the new
                                // name.
                                if (!TextUtils.isEmpty(session.getString(dev.getDid() + "_sub", ""))) {
                                    devSubManager.startSub(dev.getDid(), true);
                                }
                            }
                        });
                    }
                });
                break;
            }
            // Opens the device config screen in OSD mode for the same FList position.
            case R.id.layout_osd_setting_aiot: {
                Intent intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_osd");
                intent.putExtra("position", position);
                intent.putExtra("name", getString(R.string.dev_set_osd));
                startActivity(intent);
                break;
            }
            case R.id.tv_switch_sim1: {
                switchCard(0);
                break;
            }
            case R.id.tv_switch_sim2: {
                switchCard(1);
                break;
            }
        }
    }

    /**
     * 全角转换为半角
     */
    public static String ToDBC(String input) {
        // Maps full-width characters to their ASCII forms: U+3000 becomes a plain space, and
        // U+FF01 to U+FF5E are shifted down by 65248, e.g. '１' (65297) becomes '1' (49). A null
        // input returns null; any other character is kept.
        if (input == null) return null;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Uses customVersion from the "json" extra when its isCustom field is 1; otherwise, or when
     * the extra is missing or cannot be parsed (the exception is caught), falls back to the
     * "version" extra.
     */
    private String getVersion(Intent intent) {
        String jsonStr = intent.getStringExtra("json");
        try {
            JSONObject json = new JSONObject(jsonStr);
            int isCustom = json.optInt("isCustom");
            if (isCustom == 1) {
                return json.optString("customVersion");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getStringExtra("version");
    }

    /**
     * Queries the device's visible access points and sets the signal icon for the one whose SSID
     * matches, ignoring case. Signal 75 or more gives wifi01, 50 to 74 wifi02, 25 to 49 wifi03,
     * below 25 wifi04; e.g. 60 gives wifi02. An empty SSID skips the query, and no match leaves
     * the icon as it was.
     */
    private void initWifiSignalStrength(final ImageView ivSignal, final String ssid) {
        if (TextUtils.isEmpty(ssid))
            return;
        String did = dev.did;
        CmdWifiAccessPointList cmdWifiAccessPointList = new CmdWifiAccessPointList(mCmdManager);
        cmdWifiAccessPointList.getWifiAccessPointList(did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                List<APListVO> list = XmlUtils.parseWIFIList(xml);
                if (list != null && !list.isEmpty()) {
                    for (APListVO vo : list) {
                        if (ssid.equalsIgnoreCase(vo.getSsid())) {
                            //记录信号强度
                            int level = Integer.parseInt(vo.getSignal());
                            if (level >= 75) {
                                ivSignal.setImageResource(R.drawable.wifi01);
                            } else if (level >= 50) {
                                ivSignal.setImageResource(R.drawable.wifi02);
                            } else if (level >= 25) {
                                ivSignal.setImageResource(R.drawable.wifi03);
                            } else {
                                ivSignal.setImageResource(R.drawable.wifi04);
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Receives the SDK replies requested in actionAfterConn and, for Wi-Fi links, the follow-up
     * Wi-Fi info request; the device-info and time replies close the wait dialog.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String result = intent.getStringExtra("result");
            String did = intent.getStringExtra("DID");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_DEVICEINFO":
                    // Replies for another DID are dropped so a second device's broadcast cannot
                    // overwrite this screen.
                    if (dev != null && !did.equals(dev.getDid()))
                        return;
                    exitDialog.dismiss();
                    version = getVersion(intent);
                    model = intent.getStringExtra("model");
                    tv_model.setText(model);
                    tvDevVersion.setText(ToDBC(version));
                    break;
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    netcardType = intent.getStringExtra("netcardType");
                    // Wi-Fi and cellular cards both count as "wireless"; only cellular sets
                    // isSupportNetCard, and any other type, including null, counts as wired.
                    if ("wifi".equals(netcardType)) {
                        mode = "wireless";
                    } else if ("3G".equals(netcardType) || "4G".equals(netcardType) || "5G".equals(netcardType)) {
                        mode = "wireless";
                        isSupportNetCard = true;
                    } else {
                        mode = "wire";
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if (RESULT_OK.equals(result)) {
                        List<NetworkVO> network = (List<NetworkVO>) intent.getSerializableExtra("network");
                        if (network == null)
                            return;
                        // For a cellular card every entry shows the 4G layout; for Wi-Fi only
                        // entries typed "wireless" and for wired links only entries typed "wire"
                        // fill the address fields, so another entry can overwrite an earlier
                        // match.
                        for (NetworkVO networkVO : network) {
                            if ("wireless".equals(mode)) {
                                if (isSupportNetCard) {
                                    layout_4g_info.setVisibility(View.VISIBLE);
                                    layout_wifi_info.setVisibility(View.GONE);
                                    tvType.setText("4G".equalsIgnoreCase(netcardType) ? mContext.getString(R.string.cellular_network) : netcardType);
                                    // show4GView does nothing until get4GCardInfo has stored
                                    // card4GInfo, so whichever of the two arrives last fills the
                                    // cellular fields.
                                    show4GView();
                                } else {
                                    if ("wireless".equals(networkVO.getType())) {
                                        String ip = networkVO.getIp();
                                        mac = networkVO.getMac();
                                        //获取wifi信息
                                        DevicesManage.getInstance().getWifiInfo(did, mac);
                                        layout_4g_info.setVisibility(View.GONE);
                                        layout_wifi_info.setVisibility(View.VISIBLE);
                                        tvDevIp.setText(ip);
                                        tvDevMac.setText(mac);
                                        tvType.setText(getString(R.string.dev_info_type_wireless));
                                        tvMask.setText(networkVO.getNetmask());
                                        tvGateway.setText(networkVO.getGw());
                                        tvDNS.setText(networkVO.getDns1());
                                    }
                                }
                            } else {
                                if ("wire".equals(networkVO.getType())) {
                                    layout_4g_info.setVisibility(View.GONE);
                                    layout_wifi_info.setVisibility(View.VISIBLE);
                                    String ip = networkVO.getIp();
                                    mac = networkVO.getMac();
                                    tvDevIp.setText(ip);
                                    tvDevMac.setText(mac);
                                    tvType.setText(getString(R.string.dev_wire_wifi));
                                    tvMask.setText(networkVO.getNetmask());
                                    tvGateway.setText(networkVO.getGw());
                                    tvDNS.setText(networkVO.getDns1());
                                }
                            }
                        }
                    } else {
                        // A failed config reply hides the IP and MAC block entirely.
                        layoutIpMac.setVisibility(View.GONE);
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if (RESULT_OK.equals(result)) {
                        // Only the first successful reply sets the name and starts the signal
                        // lookup.
                        if (TextUtils.isEmpty(curWifiName)) {
                            curWifiName = intent.getStringExtra("ssid");
                            ll_wifi_name.setVisibility(View.VISIBLE);
                            tv_wifi_name.setText(curWifiName);
                            initWifiSignalStrength(ivWifiSignalStrength, curWifiName);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_DEVICETIME": {
                    exitDialog.dismiss();
                    GregorianCalendar g = (GregorianCalendar) intent.getSerializableExtra("time");
                    if (RESULT_OK.equals(result)) {
                        // Formats the device's raw offset as GMT plus or minus two-digit hours:
                        // 28800000 ms gives "8" and "GMT +08:00", 36000000 gives "GMT +10:00", and
                        // -18000000 gives "-5", read back as 5 hours, "GMT -05:00". Any offset not
                        // a whole hour gets ":30".
                        TimeZone curZone = g.getTimeZone();
                        zoneOffset = curZone.getRawOffset();
                        gmtString = String.valueOf(zoneOffset / 3600000);
                        String m = zoneOffset % 3600000 == 0 ? ":00" : ":30";
                        if (zoneOffset >= 0) {
                            if (gmtString.length() == 2) tv_time.setText("GMT +" + gmtString + m);
                            else tv_time.setText("GMT +0" + gmtString + m);
                        } else {
                            // For an offset between -1 and 0 hours, e.g. -1800000, integer
                            // division gives "0", so the text becomes "GMT -00:30".
                            int hours = -Integer.parseInt(gmtString);
                            if (hours >= 10) tv_time.setText("GMT -" + hours + m);
                            else tv_time.setText("GMT -0" + hours + m);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Registers receiver for the five reply actions it handles; called before actionAfterConn in
     * setup so no reply arrives unheard.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
        BroadcastUtils.regBroadcastReceiver(this, receiver, filter);
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public void setIpc(boolean isIpc) {
        ipc = isIpc;
    }

    /**
     * Unregisters the receiver and stops any SIM-switch polling so the interval and the two-minute
     * timer cannot touch a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        stopPolling();
    }

    @Override
    public void setUpView() {

        setCommonTitle(getString(R.string.dev_info));
        // The right title icon triggers clickRight, which copies the device details.
        setRightImage(R.drawable.device_info_copy);
        tvDevModel = findViewById(R.id.frag_dev_info_model);
        tvDevVersion = findViewById(R.id.frag_dev_info_version);
        tvDevIp = findViewById(R.id.frag_dev_info_ip);
        tvDevMac = findViewById(R.id.frag_dev_info_mac);
        tvName = findViewById(R.id.frag_dev_info_name);
        tvType = findViewById(R.id.frag_dev_info_type);
        tvMask = findViewById(R.id.frag_dev_info_mask);
        tvGateway = findViewById(R.id.frag_dev_info_gateway);
        tvDNS = findViewById(R.id.frag_dev_info_dns);

        layoutIpMac = findViewById(R.id.frag_info_ip_mac_layout);
        rlOsdSetting = findViewById(R.id.layout_osd_setting_aiot);
        iv_edit_name = findViewById(R.id.iv_edit_name);
        tv_username = findViewById(R.id.tv_username);
        dev_wifi_iv = findViewById(R.id.dev_wifi_iv);
        tv_did = findViewById(R.id.tv_did);

        layout_wifi_info = findViewById(R.id.layout_wifi_info);
        ll_wifi_name = findViewById(R.id.ll_wifi_name);
        tv_wifi_name = findViewById(R.id.tv_wifi_name);
        ivWifiSignalStrength = findViewById(R.id.wifi_signal_strength);
        tv_time = findViewById(R.id.tv_time);
        tv_model = findViewById(R.id.tv_model);
        layout_4g_info = findViewById(R.id.layout_4g_info);
        tvOperator = findViewById(R.id.frag_dev_info_operator);
        tvSignalStrength = findViewById(R.id.frag_dev_info_signal_strength);
        tvIccid = findViewById(R.id.frag_dev_info_iccid);
        tvImei = findViewById(R.id.frag_dev_info_imei);
        tv4GVersion = findViewById(R.id.frag_dev_info_4g_version);
        ll4gCard = findViewById(R.id.ll_4g_card);
        llSimCard = findViewById(R.id.ll_sim_card);
        layoutSim1 = findViewById(R.id.aov_sim1_layout);
        tvUse1 = findViewById(R.id.aov_sim_use1);
        tvOperator1 = findViewById(R.id.link_4g_info_operator1);
        tvSignal1 = findViewById(R.id.link_4g_info_signal1);
        tvIccid1 = findViewById(R.id.link_4g_info_iccid1);

        layoutSim2 = findViewById(R.id.aov_sim2_layout);
        tvUse2 = findViewById(R.id.aov_sim_use2);
        tvOperator2 = findViewById(R.id.link_4g_info_operator2);
        tvSignal2 = findViewById(R.id.link_4g_info_signal2);
        tvIccid2 = findViewById(R.id.link_4g_info_iccid2);
        tvSwitchSim1 = findViewById(R.id.tv_switch_sim1);
        tvSwitchSim2 = findViewById(R.id.tv_switch_sim2);

        tvSwitchSim1.setOnClickListener(this);
        tvSwitchSim2.setOnClickListener(this);
    }

    /**
     * Runs setup in a set order: receiver first, then the device from FList at the intent's
     * position, then the wait dialog, which actionAfterConn needs before it sends the SDK
     * requests. Host, capability and SIM queries and the subscription manager follow, and the
     * reconnect check runs last.
     */
    @Override
    public void setUpListeners() {
        regFilter();
        isReconnInit =true;
        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
            if (intent.hasExtra("ipc"))
                ipc = intent.getBooleanExtra("ipc", false);
        }
        // position defaults to 0 when the intent lacks it, so the first cached device is shown.
        dev = FList.getInstance().get(position);

        session = PreferenceManager.getDefaultSharedPreferences(this);
        tv_did.setText(dev.getDid());
        tv_model.setText(dev.getModel());
        // The wait dialog is shared by loading, renaming and the timeout handler; it is created
        // once and stays cancellable but ignores outside touches.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
        }
        actionAfterConn();
        iv_edit_name.setOnClickListener(this);
        dev_wifi_iv.setOnClickListener(this);
        rlOsdSetting.setOnClickListener(this);
        queryHost(dev.getDid());
        get4GInfo();
        String language = LanguageTypeUtils.getSubLanguage(this);
        // Subscription manager used by the rename flow to renew a subscription; its result
        // callbacks take no action.
        devSubManager = new DevSubManager(this, mCmdManager, language, new OnSubResult() {
            @Override
            public void onSubSuccess(int msgId) {

            }

            @Override
            public void onMiddleSubSuccess() {

            }

            @Override
            public void onSubError(int code) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onUnSubSuccess() {

            }

            @Override
            public void onUnSubError() {

            }
        });

        connectDevice();
    }

    /**
     * Checks the connection with ReConnectManager while a common dialog is shown; success only
     * closes the dialog, while failure, timeout or a rebind prompt close the screen.
     */
    protected void connectDevice() {
        showCommonDialog();
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                dismissCommonDialog();
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                Log.e("liveActivity","onReConnectFailed");
                finish();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                Log.e("liveActivity","onTimeOut");
                finish();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                dismissCommonDialog();
                Log.e("liveActivity","onReBindTip");
                finish();
            }
        }).checkFirst(dev.did);
    }

    /**
     * Fetches the host account for the DID and shows it only on code 200; any other code leaves
     * the field unchanged.
     */
    private void queryHost(final String uid) {
        DeviceHttp.getDeviceHost(this, uid, new QueryHostCallback() {
            @Override
            public void onResult(int code, String host, String desc) {
                if (code == 200) {
                    tv_username.setText(host);
                }
            }
        });
    }

    /**
     * Loads the device capabilities, stores them for show4GInfo and switchCard, and shows the OSD
     * row when the capability has no OSD flag or has it set on a device that is not triocular.
     */
    private void get4GInfo() {
        if (dev == null)
            return;
        DeviceCapManager.INSTANCE.getDeviceCap(dev.getDid(), mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                mDeviceCap = devCap;
                if (devCap != null) {
                    show4GInfo();
                    if (devCap.OSDConfig == null || (devCap.OSDConfig && !dev.isTriocular()))
                        rlOsdSetting.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Chooses between the dual-SIM list (info version 2 or the signal flag) and the single 4G card
     * view (UI version 1); other capability sets show neither.
     */
    private void show4GInfo() {
        if (mDeviceCap != null) {
            if (mDeviceCap.DeviceInfoVersion == 2 || mDeviceCap.signal) {
                ll4gCard.setVisibility(View.GONE);
                llSimCard.setVisibility(View.VISIBLE);
                getSimInfo();
            } else if (mDeviceCap._4GConfigUIVersion == 1) {
                get4GCardInfo();
            }
        }
    }

    /**
     * Queries per-SIM details and fills slot 1 from entry 0 and slot 2 from entry 1; extra entries
     * are ignored. One card hides slot 2, while exactly two cards also check flow-card status and
     * fetch the card-select config that switchCard needs.
     */
    private void getSimInfo() {
        if (dev == null)
            return;
        Cmd4GCardInfo cmd4GCardInfo = new Cmd4GCardInfo(mCmdManager);
        cmd4GCardInfo.getSIMInfo(dev.did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                Card4GModule card4GModule = EasyGson.fromXml(xml, Card4GModule.class);
                if (card4GModule == null || card4GModule.cardInfoList == null)
                    return true;
                if (card4GModule.cardInfoList.size() == 1) {
                    layoutSim2.setVisibility(View.GONE);
                } else if (card4GModule.cardInfoList.size() == 2) {
                    //判断是否流新卡
                    isLiuXinCard(card4GModule);
                    //双卡通获取卡信息
                    get4GCardSelectCfg(dev.did);
                }
                for (int j = 0; j < card4GModule.cardInfoList.size(); j++) {
                    Card4GModule.CardInfoBean bean = card4GModule.cardInfoList.get(j);
                    if (bean == null)
                        continue;
                    if (j == 0) {
                        // Only three operator codes map to localized names; any other value leaves
                        // the operator label as it was.
                        switch (bean.operator) {
                            case "CHINA MOBILE":
                                tvOperator1.setText(getString(R.string.china_mobile));
                                break;
                            case "CHN-UNICOM":
                                tvOperator1.setText(getString(R.string.china_unicom));
                                break;
                            case "CHN-CT":
                                tvOperator1.setText(getString(R.string.china_telecom));
                                break;
                        }
                        // Marks the in-use slot and shows the button to switch to the other slot,
                        // only when the device can switch cards and has at least two.
                        if ("true".equals(bean.isInUse)) {
                            tvUse1.setVisibility(View.VISIBLE);
                            tvUse2.setVisibility(View.GONE);
                            tv4GVersion.setText(bean._4GModuleVersion);
                            tvImei.setText(bean.imei);
                            if (mDeviceCap.SwitchCards && card4GModule.cardInfoList.size() >= 2) {
                                tvSwitchSim1.setVisibility(View.GONE);
                                tvSwitchSim2.setVisibility(View.VISIBLE);
                            }
                        }
                        // Slot 1 shows the signal when it has an ICCID or the device is an IMEI
                        // device; slot 2 below needs an ICCID.
                        if (!TextUtils.isEmpty(bean.iccid) || DeviceUtils.isImeiDevice(dev)) {
                            tvSignal1.setText(bean.signalStrength + "%");
                        }
                        tvIccid1.setText(bean.iccid);
                    } else if (j == 1) {
                        switch (bean.operator) {
                            case "CHINA MOBILE":
                                tvOperator2.setText(getString(R.string.china_mobile));
                                break;
                            case "CHN-UNICOM":
                                tvOperator2.setText(getString(R.string.china_unicom));
                                break;
                            case "CHN-CT":
                                tvOperator2.setText(getString(R.string.china_telecom));
                                break;
                        }
                        if ("true".equals(bean.isInUse)) {
                            tvUse1.setVisibility(View.GONE);
                            tvUse2.setVisibility(View.VISIBLE);
                            tv4GVersion.setText(bean._4GModuleVersion);
                            tvImei.setText(bean.imei);
                            if (mDeviceCap.SwitchCards && card4GModule.cardInfoList.size() >= 2) {
                                tvSwitchSim1.setVisibility(View.VISIBLE);
                                tvSwitchSim2.setVisibility(View.GONE);
                            }
                        }

                        if (!TextUtils.isEmpty(bean.iccid)) {
                            tvSignal2.setText(bean.signalStrength + "%");
                        }
                        tvIccid2.setText(bean.iccid);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Single-card details from get4GCardInfo, read by show4GView.
     */
    private Card4GInfo card4GInfo;

    /**
     * Fetches single 4G card details as XML, converts them through JSON into card4GInfo and then
     * tries to render them.
     */
    private void get4GCardInfo() {
        if (dev == null)
            return;
        Cmd4GCardInfo cmd4GCardInfo = new Cmd4GCardInfo(mCmdManager);
        cmd4GCardInfo.get4GCardInfo(dev.getDid(), new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                LogUtils.e("get4GCardInfo", "responseXml = " + xml);
                String json = ModelConverter.xmlToJson(xml);
                LogUtils.e("get4GCardInfo", "json = " + json);
                card4GInfo = EasyGson.fromJson(json, Card4GInfo.class);
                show4GView();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogUtils.e("get4GCardInfo", "onTimeOut");
            }
        });
    }

    /**
     * Renders card4GInfo only for cellular devices. The signal level maps "0" to 20%, "1" to 40%,
     * "2" to 60%, "3" to 80%, and any other value to 100%.
     */
    private void show4GView() {
        if (card4GInfo != null && isSupportNetCard) {
            ll4gCard.setVisibility(View.VISIBLE);
            tv4GVersion.setText(card4GInfo.moduleversion);
            switch (card4GInfo.operator) {
                case "CHINA MOBILE":
                    tvOperator.setText(getString(R.string.china_mobile));
                    break;
                case "CHN-UNICOM":
                    tvOperator.setText(getString(R.string.china_unicom));
                    break;
                case "CHN-CT":
                    tvOperator.setText(getString(R.string.china_telecom));
                    break;
            }
            if ("0".equalsIgnoreCase(card4GInfo.signalstrength)) {
                tvSignalStrength.setText("20%");
            } else if ("1".equalsIgnoreCase(card4GInfo.signalstrength)) {
                tvSignalStrength.setText("40%");
            } else if ("2".equalsIgnoreCase(card4GInfo.signalstrength)) {
                tvSignalStrength.setText("60%");
            } else if ("3".equalsIgnoreCase(card4GInfo.signalstrength)) {
                tvSignalStrength.setText("80%");
            } else {
                tvSignalStrength.setText("100%");
            }
            tvIccid.setText(card4GInfo.iccid);
            tvImei.setText(card4GInfo.imei);
        }
    }

    /**
     * 一键复制
     */
    @Override
    public void callback() {
        // Joins the known details as "Label:value" lines, e.g. "DID:X\nVersion:Y\nModel:Z",
        // skipping empty values, and puts the text on the clipboard.
        if (dev == null)
            return;
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(dev.getDid()))
            builder.append(("DID:") + dev.getDid());

        if (!TextUtils.isEmpty(version))
            builder.append(("\nVersion:") + version);

        if (!TextUtils.isEmpty(model))
            builder.append(("\nModel:") + model);

        // Falls back to the cached device MAC when no network-config reply has set one.
        if (TextUtils.isEmpty(mac))
            mac = dev.mac;
        if (!TextUtils.isEmpty(mac))
            builder.append(("\nMac:") + mac);

        if (!TextUtils.isEmpty(dev.iccid))
            builder.append(("\nICCID:") + dev.iccid);

        if (!TextUtils.isEmpty(dev.imei))
            builder.append(("\nIMEI:") + dev.imei);

        // Host is added only for shared devices: attr3 of 0 uses the signed-in user's own name,
        // and attr3 above 0 uses the device's host field.
        if (dev.isDeviceShared) {
            if (!TextUtils.isEmpty(dev.getAttr3()) && Integer.parseInt(dev.getAttr3()) == 0) {
                String username;
                String name = session.getString("username", "");
                // The account field replaces the username for third-party logins or when the
                // username is longer than 26 characters.
                if (session.getBoolean("thirdLogin", false) || (!TextUtils.isEmpty(name) && name.length() > 26))
                    username = session.getString("account", "");
                else
                    username = session.getString("username", "");
                builder.append(("\nHost:") + username);
            } else if (!TextUtils.isEmpty(dev.getAttr3()) && Integer.parseInt(dev.getAttr3()) > 0) {
                builder.append(("\nHost:") + dev.host);
            }

        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String copyString = builder.toString();
        // The text is set both through the older setText call and as a plain-text primary clip.
        cmb.setText(copyString);
        ClipData clipData = ClipData.newPlainText(null, copyString);
        cmb.setPrimaryClip(clipData);
        ToastUtil.showToast(this, getResources().getString(R.string.dev_info_copy_success));
    }

    /**
     * Asks the remote card service for one ICCID's status with a signed request, using seconds
     * since the epoch as dt. A reply with code 0 and status 3 or 4 hides SIM slot idx (0 or 1);
     * parse errors are caught and printed.
     */
    protected void getCardInfo(String ccid, final int idx) {
        String dt = String.valueOf((long) (System.currentTimeMillis() / 1000));
        String url = "http://api.cmpyun.com/api/serviceAccept/getJtCardInfo";
        //签名参数
        Map<String, String> param = new HashMap<>();
        param.put("appid", "YOUR_APP_ID");
        param.put("iccid", ccid);
        param.put("secret", "YOUR_SECRET");
        param.put("dt", dt);
        // The signature covers the four request fields; the same fields are then sent again
        // together with the sign field.
        String sign = createSign(param, "YOUR_APP_SECRET");
        //接口参数
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("iccid", ccid);
        params.put("secret", "YOUR_SECRET");
        params.put("dt", dt);
        params.put("sign", sign);
        EasyHttp.getInstance().postWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject root = new JSONObject(s);
                    int code = root.getInt("code");
                    if (code == 0) {
                        JSONObject jtCardInfo = root.getJSONObject("jtCardInfo");
                        if (jtCardInfo.has("status")) {
                            int status = jtCardInfo.getInt("status");
                            if (status == 3 || status == 4) {
                                hideSimCardIndex(idx);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                return super.onFail(code, msg);
            }
        });
    }

    /**
     * Fetches the card-select config into mCard, which switchCard needs; every outcome closes the
     * common dialog.
     */
    protected void get4GCardSelectCfg(String did) {

        Cmd4GCardSelectCfg cmd4GCardSelectCfg = new Cmd4GCardSelectCfg(mCmdManager);

        cmd4GCardSelectCfg.get4GCardSelectCfg(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                mCard = XmlUtils.parse_4GCardSelectCfg(xml);
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    /**
     * Hides slot 1 for index 0 and slot 2 for index 1; other indexes do nothing.
     */
    protected void hideSimCardIndex(int idx) {
        if (idx == 0) {
            layoutSim1.setVisibility(View.GONE);
        } else if (idx == 1) {
            layoutSim2.setVisibility(View.GONE);
        }
    }

    /**
     * 获取签名
     */
    public static String createSign(Map<String, String> packageParams, String appSecret) {
        // Sorts parameters by key with a TreeMap, joins them as "k=v&", appends "appSecret=" and
        // the secret, and returns the MD5 digest as 32 upper-case hex characters. E.g. {b=2, a=1}
        // is signed as "a=1&b=2&appSecret=S".
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> es = new TreeMap<String, String>(packageParams).entrySet();
        Iterator<Map.Entry<String, String>> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.append("appSecret=").append(appSecret);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb2 = new StringBuilder();
            for (byte b : digest) {
                // Bytes below 16 give one hex digit, so a leading zero keeps each byte two
                // characters wide.
                String s = Integer.toHexString(0xFF & b);
                if (s.length() == 1) {
                    sb2.append('0');
                }
                sb2.append(s);
            }
            return sb2.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 algorithm not available", e);
        }
    }

    /**
     * For each card not in use, asks the flow service for its supply type and, when it matches,
     * checks its status through getCardInfo; idx is copied so each callback hides the right slot.
     */
    protected void isLiuXinCard(Card4GModule card4GModule) {
        //判断是否流新卡
        for (int i = 0; i < card4GModule.cardInfoList.size(); i++) {
            final Card4GModule.CardInfoBean infoBean = card4GModule.cardInfoList.get(i);
            final int idx = i;
            if ("true".equals(infoBean.isInUse)) {
                continue;
            }
            P6SFlowHttp.getCardInfo(infoBean.iccid, new P6SFlowHttp.P6SFlowCallback() {
                @Override
                public void onSuccess(String iccid, String simCardSupplyType, P6SFlowInfo item) {
                    if (isLinXinCardBySupply(simCardSupplyType)) {
                        getCardInfo(infoBean.iccid, idx);
                    }
                }

                @Override
                public void onFail(int code, String msg) {

                }
            });
        }
    }

    /**
     * Matches the two supply-type codes case-insensitively; null never matches.
     */
    protected boolean isLinXinCardBySupply(String type) {
        return "LXYC-XRS".equalsIgnoreCase(type) || "LX-XRS".equalsIgnoreCase(type);
    }

    /**
     * Card-select config from get4GCardSelectCfg; while it is null, switch requests are ignored.
     */
    private CARD_SELECT_CFG_NEW mCard;

    /**
     * Sends a switch command built from mCard's ICCID and the target slot (0 or 1). Status "0"
     * starts polling for the result, and any other status closes the loader and shows a failure
     * dialog with that code.
     */
    protected void switchCard(final int pos) {
        if (mCard != null && dev != null) {
            //show Loading
            loadingDialog = new CustomLoadingDialog(this);
            loadingDialog.show();
            String msg = PutXMLString.switch4GCard(mCard.ICCID, pos);
            Cmd4GCardSelectCfg cmd4GCardSelectCfg = new Cmd4GCardSelectCfg(mCmdManager);
            cmd4GCardSelectCfg.put4GCardSelectCfg(dev.did, msg, new ResponseStatusCallback(mCmdHandler) {

                @Override
                public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    // 响应
                    if (TextUtils.equals(responseStatus.statusCode, "0")) {
                        startPolling();
                    } else {
                        loadingDialog.dismiss();
                        switchCardFail(responseStatus.statusCode);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    loadingDialog.dismiss();
                    ToastUtil.showToast(getString(R.string.request_timeout));
                }
            });

        }
    }

    /**
     * Announces the switch, broadcasts it with the DID, and reloads the SIM views from fresh
     * capability data.
     */
    protected void switchCardSuccess() {
        showToast(getString(R.string.change_4g_sucess));
        sendUpdate4GSimCardBR();
        show4GInfo();
    }

    private void sendUpdate4GSimCardBR() {
        Intent intent = new Intent();
        intent.putExtra("DID", dev.did);
        intent.setAction(SWITCH_4G_SIM_CARD_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * An empty status, as sent by the two-minute timer, gives the default dialog; otherwise the
     * code is added to the title, e.g. "(203)".
     */
    protected void switchCardFail(String status) {
        if (TextUtils.isEmpty(status)) {
            new SwitchCardDialog(this).show();
        } else {
            String value = getResources().getString(R.string.change_4g_failed);
            String title = value + "(" + status + ")";
            String tip = getString(R.string.change_4g_timeout_tip);
            new SwitchCardDialog(this, title, tip, () -> null).show();
        }
    }

    /**
     * 开始轮训
     */
    public void startPolling() {
        // 启动整体超时计时器（超过 2 分钟停止）
        loopHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TOTAL_TIMEOUT);

        // 启动轮询
        pollQueryStatus();
    }

    /**
     * Emits a tick every five seconds and, while the device is online, asks for the switch result.
     * Adding 200 to the error code gives 200 for success and 207 for keep polling; e.g. code 3
     * becomes 203, stops polling and shows "(203)". Ticks while the device is offline send
     * nothing.
     */
    private void pollQueryStatus() {

        disposable = Observable.interval(POLLING_INTERVAL, POLLING_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (dev != null && dev.getStatus() == 1) {
                            Cmd4GCardSelectCfg cmd4GCardSelectCfg = new Cmd4GCardSelectCfg(mCmdManager);
                            cmd4GCardSelectCfg.get4GCardSelectResult(dev.did, new CmdSerialCallback() {
                                @Override
                                protected boolean onResult(String xml, Intent intent) {
                                    //0 成功，7 继续轮询，其余失败
                                    int status = XmlUtils.parse_4GCardSelectResult(xml).SelectErrCode + 200;
                                    if (status == 200) {
                                        stopPolling();
                                        switchCardSuccess();
                                    } else if (status != 207) {
                                        stopPolling();
                                        switchCardFail(String.valueOf(status));
                                    }

                                    return true;
                                }

                                @Override
                                protected void onTimeOut() {
                                    super.onTimeOut();
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Ends a switch attempt from any path: closes the loader, cancels the deadline and disposes
     * the interval; calling it when nothing runs is harmless.
     */
    public void stopPolling() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        loopHandler.removeMessages(MSG_TIMEOUT);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Runs on the main looper so the deadline can update dialogs; on MSG_TIMEOUT it stops polling
     * and shows the default failure dialog.
     */
    private final Handler loopHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TIMEOUT) {
                stopPolling();
                switchCardFail("");
            }
        }
    };

    @Override
    protected void clickRight() {
        callback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aiot_fragment_dev_info;
    }

    @Override
    public void onReconnTime(int time) {

    }
}

/*
 * Shows one device's details (DID, model, firmware, host account, network setup, time zone, Wi-Fi
 * signal and SIM/cellular data) and lets the user rename it, open its QR page, open OSD settings,
 * or copy a summary. initData picks the device from FList by the index given in setPosition,
 * registers a broadcast receiver, then sends the device queries from actionAfterConn. Replies
 * arrive either as broadcasts, handled by the receiver, or as callbacks from the device-capability
 * and command helpers. The fields mode, netcardType and isSupportNetCard are set by the
 * network-info broadcast and read when the network-config broadcast arrives. A shared loading
 * dialog and a 10-second handler timeout close the screen if the device does not answer.
 */
package com.velleno.p6slite.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.QRActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.network.CmdWifiAccessPointList;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.QueryHostCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.WireInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.Card4GModule;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class AIOTDeviceInfoFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    private static final String RESUME_OK = "ok";
    private LinearLayout layoutIpMac;
    /**
     * Device being shown, taken from FList at the index in position; most handlers read its DID,
     * so initData must set it before any reply can arrive.
     */
    private DeviceInfo dev;
    private TextView tvDevModel, tvDevVersion, tvDevIp, tvDevMac, tvName, tvType, tvMask, tvGateway, tvDNS;
    private ImageView iv_edit_name;
    private ImageView dev_wifi_iv;
    private TextView tv_did;
    private Activity mActivity;
    private LinearLayout layout_wifi_info;
    /**
     * Index into FList, set by setPosition before initData runs; also passed on to the OSD
     * settings screen.
     */
    private int position;
    private TextView tv_username;
    private ImageView ivWifiSignalStrength;
    private LinearLayout ll_wifi_name;
    private TextView tv_wifi_name;
    private ViewGroup rlOsdSetting;

    private TextView tvSim2;
    private TextView tv_time;
    private TextView tv_model;
    private TextView tvOperator;
    private TextView tvSignalStrength;
    private TextView tvIccid;
    private TextView tvImei;
    private TextView tvOperator1;
    private TextView tvSignal1;
    private TextView tvIccid1;
    private TextView tvOperator2;
    private TextView tvSignal2;
    private TextView tvIccid2;
    private TextView tv4GVersion;
    private LinearLayout layoutSim1;
    private LinearLayout layoutSim2;

    private TextView tvUse1;
    private TextView tvUse2;
    /**
     * Single-card cellular data from get4GCardInfo; stays null until that reply arrives, and
     * show4GView draws nothing while it is null.
     */
    private Card4GInfo card4GInfo;
    private LinearLayout ll4gCard;
    private LinearLayout llSimCard;

    private LinearLayout layout_4g_info;

    /**
     * Values compared against both NetworkVO.getType() and the derived mode field, so they must
     * match the type strings the device reports.
     */
    public static final String TYPE_WIRELESS = "wireless";
    public static final String TYPE_WIRE = "wire";
    /**
     * Default shared preferences, read for the per-device "_sub" flag after a rename and for the
     * login names copied in callback().
     */
    private SharedPreferences session;
    private boolean ipc = true;
    private DevSubManager devSubManager;
    /**
     * Set only by the RET_GET_NETWORK_INFO broadcast; while it is still empty, a RET_GET_NETCFG
     * reply goes down the wired branch.
     */
    private String mode = "";
    private String netcardType = "";
    /**
     * True only when the reported netcard type is 3G, 4G or 5G; both this and card4GInfo must be
     * set before show4GView draws the cellular block.
     */
    private boolean isSupportNetCard = false;

    /**
     * Message codes for handler: TIME_OUT closes the screen and SET_INFO_PREPARE shows the loading
     * dialog and starts the 10-second check.
     */
    private static final int SET_INFO_PREPARE = 1;
    private static final String RESULT_OK = "ok";

    private static final int TIME_OUT = 0;

    /**
     * Shared loading dialog, built once in initData and shown by every request path here; a reply
     * dismisses it, and if it is still showing 10 seconds later the screen closes.
     */
    private Dialog exitDialog;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the timeout toast, dismisses the dialog and finishes the host activity;
                // any exception, such as getString on a detached fragment, is swallowed so a late
                // timeout cannot crash.
                case TIME_OUT:
                    try {
                        Activity activity = mActivity;
                        ToastUtil.showToast(activity, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                        mActivity.finish();
                    } catch (Exception e) {
                    }
                    break;

                case SET_INFO_PREPARE:
                    exitDialog.show();
                    // 10 * 1000 = 10000 ms; the timeout fires only if no reply has dismissed the
                    // dialog in that time.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10 * 1000);
                    break;
            }

        }
    };
    /**
     * Raw UTC offset in milliseconds from the device's reported calendar; gmtString holds its
     * whole-hour part as text.
     */
    private int zoneOffset;

    private String gmtString = "";

    /**
     * SSID of the first successful Wi-Fi info reply; once it is non-empty, later replies are
     * ignored so the label and signal lookup run only once.
     */
    private String curWifiName = "";

    /**
     * Raw values kept for the copy-to-clipboard text; version is stored before full-width
     * conversion and mac may be filled from the network config.
     */
    private String version = "";
    private String model = "";
    private String mac = "";

    /**
     * Handles the device reply broadcasts registered in regFilter and writes the results into the
     * views. Each branch reads the "result" and "DID" extras first, so every case shares them.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String DID = intent.getStringExtra("DID");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_DEVICEINFO"://获取设备信息
                    // With no device loaded, any reply is accepted; otherwise only a reply whose
                    // DID matches this device updates the views.
                    if (dev == null || DID.equals(dev.getDid())) {
                        exitDialog.dismiss();
                        version = getVersion(intent);
                        model = intent.getStringExtra("model");
                        tv_model.setText(model);
                        // The label gets the half-width form of the version, while the version
                        // field keeps the raw text used by callback().
                        tvDevVersion.setText(ToDBC(version));
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    // Any result other than "ok" hides the IP/MAC block altogether.
                    if (RESULT_OK.equals(result)) {
                        List<NetworkVO> network = (List<NetworkVO>) intent.getSerializableExtra("network");
                        if (network == null)
                            break;
                        for (NetworkVO aNetwork : network) {

                            // mode comes from the earlier RET_GET_NETWORK_INFO broadcast, and
                            // actionAfterConn asks for the netcard info before the netcfg so that
                            // this branch can know the connection type.
                            if (TYPE_WIRELESS.equals(mode)) {
                                // For cellular devices the Wi-Fi block is swapped for the 4G
                                // block, whatever the entry type; e.g. netcardType "4G" shows the
                                // localized cellular label, while "5G" is shown as the raw text
                                // "5G".
                                if (isSupportNetCard) {
                                    layout_4g_info.setVisibility(View.VISIBLE);
                                    layout_wifi_info.setVisibility(View.GONE);
                                    tvType.setText("4G".equalsIgnoreCase(netcardType) ? mActivity.getString(R.string.cellular_network) : netcardType);
                                    // Called here and after get4GCardInfo because the card data
                                    // and this broadcast can come in either order; show4GView
                                    // draws only once both are present.
                                    show4GView();
                                } else {
                                    if (TYPE_WIRELESS.equals(aNetwork.getType())) {
                                        String devIp = aNetwork.getIp();
                                        // Kept in the mac field so the clipboard text can include
                                        // it, and passed with the DID to ask for the current Wi-Fi
                                        // SSID.
                                        mac = aNetwork.getMac();

                                        DevicesManage devicesManage = DevicesManage.getInstance();
                                        devicesManage.getWifiInfo(DID, mac);
                                        layout_4g_info.setVisibility(View.GONE);
                                        layout_wifi_info.setVisibility(View.VISIBLE);

                                        tvDevIp.setText(devIp);
                                        tvDevMac.setText(mac);
                                        tvType.setText(getString(R.string.dev_info_type_wireless));
                                        tvMask.setText(aNetwork.getNetmask());
                                        tvGateway.setText(aNetwork.getGw());
                                        tvDNS.setText(aNetwork.getDns1());
                                    }
                                }
                            } else {
                                // In wired mode, and also while mode is still unset, only the
                                // "wire" entry is shown; wireless entries in the list are skipped.
                                if (TYPE_WIRE.equals(aNetwork.getType())) {
                                    layout_4g_info.setVisibility(View.GONE);
                                    layout_wifi_info.setVisibility(View.VISIBLE);
                                    String devIp = aNetwork.getIp();
                                    mac = aNetwork.getMac();
                                    tvDevIp.setText(devIp);
                                    tvDevMac.setText(mac);
                                    tvType.setText(getString(R.string.dev_wire_wifi));

                                    tvMask.setText(aNetwork.getNetmask());
                                    tvGateway.setText(aNetwork.getGw());
                                    tvDNS.setText(aNetwork.getDns1());
                                }
                            }
                        }
                    } else {
                        layoutIpMac.setVisibility(View.GONE);
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if (RESULT_OK.equals(result)) {
                        if (TextUtils.isEmpty(curWifiName)) {
                            String name = intent.getStringExtra("ssid");
                            curWifiName = name;
                            ll_wifi_name.setVisibility(View.VISIBLE);
                            tv_wifi_name.setText(name);
                            // Looks up the signal level for this SSID and sets the strength icon
                            // next to the name.
                            initWifiSignalStrength(ivWifiSignalStrength, curWifiName);

                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO"://提前判断用户设备是为无线还是有线
                    // Maps the card type to a mode: "wifi" gives wireless; "3G", "4G" or "5G"
                    // gives wireless plus the cellular flag; anything else, null included, gives
                    // wired.
                    netcardType = intent.getStringExtra("netcardType");
                    if ("wifi".equals(netcardType)){
                        mode = TYPE_WIRELESS;
                    }else if ("3G".equals(netcardType)||"4G".equals(netcardType)||"5G".equals(netcardType)){
                        mode = TYPE_WIRELESS;
                        isSupportNetCard = true;
                    }else{
                        mode = TYPE_WIRE;
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_DEVICETIME":
                    // Dismisses the loading dialog before the result check, so a failed time reply
                    // also clears it.
                    exitDialog.dismiss();
                    GregorianCalendar date = (GregorianCalendar) intent.getSerializableExtra("time");
                    if ("ok".equals(result)) {
                        TimeZone timeZone = date.getTimeZone();
                        zoneOffset = timeZone.getRawOffset();
                        // Integer division truncates toward zero: an offset of +5:30 is 19,800,000
                        // ms, giving "5"; -3:30 is -12,600,000 ms, giving "-3".
                        gmtString = String.valueOf(zoneOffset / (1000 * 60 * 60));
                        String minteString = "";
                        // A whole-hour offset adds ":00"; a remainder, as in the +5:30 case with
                        // 1,800,000 ms left over, adds ":30".
                        if (zoneOffset % (1000 * 60 * 60) == 0) {
                            minteString = ":00";
                        } else {
                            minteString = ":30";
                        }
                        if (zoneOffset >= 0) {
                            // Pads to two digits: "5" becomes "GMT +05:30", "10" stays "GMT
                            // +10:00", and zero gives "GMT +00:00".
                            if (gmtString.length() == 2) {
                                tv_time.setText("GMT +" + gmtString + minteString);
                            } else {
                                tv_time.setText("GMT +0" + gmtString + minteString);
                            }
                        } else {
                            // Drops the sign from the hour text so padding works: "-3" becomes 3
                            // and shows as "GMT -03:30"; "-11" shows as "GMT -11:00".
                            int temp = -Integer.parseInt(gmtString);
                            if (temp < 10) {
                                tv_time.setText("GMT -0" + temp + minteString);
                            } else {
                                tv_time.setText("GMT -" + temp + minteString);
                            }

                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected String[] getActions() {
        return DevSubManager.ACTIONS;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aiot_fragment_dev_info, container, false);
        tvDevModel = (TextView) view.findViewById(R.id.frag_dev_info_model);//型号
        tvDevVersion = (TextView) view.findViewById(R.id.frag_dev_info_version);//固件版本号
        tvDevIp = (TextView) view.findViewById(R.id.frag_dev_info_ip);//ip
        tvDevMac = (TextView) view.findViewById(R.id.frag_dev_info_mac);//mac
        tvName = (TextView) view.findViewById(R.id.frag_dev_info_name);//设备昵称
        tvType = (TextView) view.findViewById(R.id.frag_dev_info_type);//连接方式，有线/无线
        tvMask = (TextView) view.findViewById(R.id.frag_dev_info_mask);//mask
        tvGateway = (TextView) view.findViewById(R.id.frag_dev_info_gateway);//网关
        tvDNS = (TextView) view.findViewById(R.id.frag_dev_info_dns);//dns
        layoutIpMac = (LinearLayout) view.findViewById(R.id.frag_info_ip_mac_layout);
        rlOsdSetting = view.findViewById(R.id.layout_osd_setting_aiot);
        iv_edit_name = (ImageView) view.findViewById(R.id.iv_edit_name);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        dev_wifi_iv = (ImageView) view.findViewById(R.id.dev_wifi_iv);
        tv_did = (TextView) view.findViewById(R.id.tv_did);
        layout_wifi_info = view.findViewById(R.id.layout_wifi_info);
        ll_wifi_name = view.findViewById(R.id.ll_wifi_name);
        tv_wifi_name = view.findViewById(R.id.tv_wifi_name);
        ivWifiSignalStrength = view.findViewById(R.id.wifi_signal_strength);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_model = (TextView) view.findViewById(R.id.tv_model);
        layout_4g_info = (LinearLayout) view.findViewById(R.id.layout_4g_info);
        tvOperator = (TextView) view.findViewById(R.id.frag_dev_info_operator);
        tvSignalStrength = (TextView) view.findViewById(R.id.frag_dev_info_signal_strength);
        tvIccid = (TextView) view.findViewById(R.id.frag_dev_info_iccid);
        tvImei = (TextView) view.findViewById(R.id.frag_dev_info_imei);
        tv4GVersion = (TextView) view.findViewById(R.id.frag_dev_info_4g_version);
        ll4gCard = view.findViewById(R.id.ll_4g_card);
        llSimCard = view.findViewById(R.id.ll_sim_card);

        layoutSim1 = (LinearLayout) view.findViewById(R.id.aov_sim1_layout);
        tvUse1 = (TextView) view.findViewById(R.id.aov_sim_use1);
        tvOperator1 = (TextView) view.findViewById(R.id.link_4g_info_operator1);
        tvSignal1 = (TextView) view.findViewById(R.id.link_4g_info_signal1);
        tvIccid1 = (TextView) view.findViewById(R.id.link_4g_info_iccid1);
        layoutSim2 = (LinearLayout) view.findViewById(R.id.aov_sim2_layout);
        tvUse2 = (TextView) view.findViewById(R.id.aov_sim_use2);
        tvOperator2 = (TextView) view.findViewById(R.id.link_4g_info_operator2);
        tvSignal2 = (TextView) view.findViewById(R.id.link_4g_info_signal2);
        tvIccid2 = (TextView) view.findViewById(R.id.link_4g_info_iccid2);
        return view;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        regFilter();
        // Throws if position is not a valid FList index, so setPosition has to be called with a
        // valid index first.
        dev = FList.getInstance().get(position);
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        tv_did.setText(dev.getDid());
        tv_model.setText(dev.getModel());
        // Built only once so a repeated initData call reuses the same dialog that pending timeouts
        // check.
        if (null == exitDialog) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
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
        String language = LanguageTypeUtils.getSubLanguage(mActivity);
        // The subscription manager is used only after a successful rename, to subscribe again
        // under the new name; its callbacks are left empty.
        devSubManager = new DevSubManager(mActivity, mCmdManager, language, new OnSubResult() {
            @Override
            public void onSubSuccess(int subIot) {

            }

            @Override
            public void onSubError(int subIot) {

            }

            @Override
            public void onUnSubSuccess() {

            }

            @Override
            public void onUnSubError() {

            }

            @Override
            public void onMiddleSubSuccess() {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    private void actionAfterConn() {
        // Dismisses first so the dialog state is known before it is shown again for the new batch
        // of requests.
        exitDialog.dismiss();
        int status = dev.getStatus();
        // A status of 1 is treated as reachable: the time, device info, netcard type and network
        // config requests go out, and the receiver fills the views as replies arrive.
        if (status == 1) {
            DevicesManage devicesManage = DevicesManage.getInstance();
            devicesManage.getDeviceSysTime(dev.getDid());
            devicesManage.getDeviceInfo(dev.getDid());
            // Sent before getNetcfg so the mode flags are more likely to be set when the network
            // config is handled.
            devicesManage.getNetcardInfo(dev.getDid());
            devicesManage.getNetcfg(dev.getDid());
            tvName.setText(dev.getNickName());
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
            // One 10-second timeout covers this whole batch; the first reply that dismisses the
            // dialog cancels its effect.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (exitDialog.isShowing()) {
                        handler.sendEmptyMessage(TIME_OUT);
                    }
                }
            }, 10 * 1000);
        } else {
            // Any other status ends the screen at once with an offline toast, so no queries are
            // sent.
            Activity activity = mActivity;
            ToastUtil.showToast(activity, activity.getString(R.string.device_offline));
            mActivity.finish();
        }
    }

    public void onClick(View v) {
        // Handles the QR icon, the rename pencil and the OSD settings row; all three are wired up
        // in initData.
        switch (v.getId()) {
            case R.id.dev_wifi_iv:
                // Opens the QR screen for this device, passing its DID and ICCID as extras.
                Intent intent = new Intent(mActivity, QRActivity.class);
                intent.putExtra("did", dev.getDid());
                intent.putExtra("iccid", dev.iccid);
                startActivity(intent);
                break;
            case R.id.iv_edit_name:
                final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mActivity, R.style.CommonDialogStyle, R.layout.dialog_edit_dev_name);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
                dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                final EditText edtNickName = (EditText) dialog.findViewById(R.id.edtNickName);
                edtNickName.setText(dev.getNickName());

                dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name is trimmed, so a name made only of spaces is rejected with a
                        // tip toast and the dialog stays open.
                        final String nickName = edtNickName.getText().toString().trim();
                        if (nickName.length() == 0) {
                            ToastUtil.showToast(mActivity, getText(R.string.tips_camera_name).toString());
                            return;
                        }
                        // The filtered alias, not the typed text, is what is sent to the server
                        // and shown on success.
                        final String newNickName = UserUtil.filterAlias(nickName);
                        dialog.dismiss();
                        // Reuses the shared loading dialog and the same 10-second timeout check as
                        // the initial load.
                        exitDialog.show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (exitDialog.isShowing()) {
                                    handler.sendEmptyMessage(TIME_OUT);
                                }
                            }
                        }, 10 * 1000);
                        DeviceHttp.modifyDevice(mActivity, dev.getDid(), dev
                                .getUsername(), dev.getPassword(), newNickName, null, new EasyLoadingCallback(exitDialog) {
                            @Override
                            public void onSuccess(String result) {
                                // Updates the in-memory device list so other screens see the new
                                // name without reloading.
                                FList.getInstance().setDevNewInfo(dev.getDid(), newNickName, dev
                                        .getUsername(), dev.getPassword());
                                tvName.setText(newNickName);
                                ToastUtil.showToast(mActivity, getText(R.string.modify_suc).toString());

                                // A non-empty "<DID>_sub" preference marks a subscribed device,
                                // which is subscribed again after the rename.
                                String sub = session.getString(dev.getDid() + "_sub", "");
                                if (!TextUtils.isEmpty(sub)) {
                                    devSubManager.startSub(dev.getDid(), true);
                                }
                            }
                        });
                    }
                });
                break;

            case R.id.layout_osd_setting_aiot:
                // Opens the config screen on its OSD page, passing the list index and a localized
                // title.
                Intent intent1 = new Intent(mActivity, DeviceConfigActivity.class);
                intent1.putExtra("tag", "tag_osd");
                intent1.putExtra("position", position);
                intent1.putExtra("name", getString(R.string.dev_set_osd));//activity标题名
                startActivity(intent1);
                break;
        }
    }

    /**
     * 全角转半角
     * <p>
     * 全角半角说白了就一句话：全角为一个中文字符的宽度，半角为一个英文字符的宽度,全角字符为中文字符
     * 全角对应于ASCII表的可见字符从！开始，偏移值为0xFEE0，空格是特例，全角为0x3000，而半角为0x0020
     * ASCII表中可见字符从空格开始，0x020-0x7E分别是' '...'A'...'a'...'~',
     * * 全角的十六进制为0x3000 0xFF01-0xFF5E
     * *半角的十六进制为0x0020 0x0021-0x007E
     */
    public static String ToDBC(String input) {
        if (input == null)
            return null;
        char[] cs = input.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            char c = cs[i];
            if (c == '\u3000') {
                cs[i] = ' ';
            } else if (c > '\uFF00' && c < '\uFF5F') {
                cs[i] = (char) (c - 65248);
            }
        }
        return new String(cs);
    }

    /**
     * 获取最新自研版本号/经销商版本号
     */
    private String getVersion(Intent intent) {
        String json = intent.getStringExtra("json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            int flag = jsonObject.optInt("isCustom");
            if (flag == 1) {
                String customVersion = jsonObject.optString("customVersion");
                return customVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String version = intent.getStringExtra("version");
        return version;
    }

    /**
     * Sets the strength icon for the SSID the device reports. The capability flag chooses the
     * source: a direct signal reading, or a scan list searched for that SSID.
     */
    private void initWifiSignalStrength(ImageView ivSignal, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        // The capability lookup is asynchronous, so the icon is set later from a command callback,
        // not in this call.
        DeviceCapManager.INSTANCE.getDeviceCap(dev.did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                CmdWifiAccessPointList cmd = new CmdWifiAccessPointList(mCmdManager);
                // With WifiSignal equal to 1 the device's own signal reading is used; a reply that
                // cannot be parsed leaves the icon unchanged.
                if (devCap.WifiSignal == 1) {
                    cmd.getWireAccessPointList(dev.did, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String responseXml, Intent intent) {
                            WireInfo info = ModelConverter.convertXml(responseXml, WireInfo.class);
                            if (info == null) {
                                return true;
                            }
                            int signalStrength = info.WifiSignalStrength;
                            setSignal(ivSignal, signalStrength);
                            return true;
                        }
                    });
                } else {
                    cmd.getWifiAccessPointList(dev.did, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String responseXml, Intent intent) {
                            List<APListVO> list = XmlUtils.parseWIFIList(responseXml);
                            if (list == null || list.isEmpty()) {
                                return true;
                            }
                            // Matching is case-insensitive; if several scan entries share the
                            // SSID, each sets the icon and the last one stays.
                            for (APListVO vo : list) {
                                if (!ssid.equalsIgnoreCase(vo.getSsid())) {
                                    continue;
                                }
                                String signal = vo.getSignal();
                                int signalStrength = Integer.parseInt(signal);
                                setSignal(ivSignal, signalStrength);
                            }
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
    }

    /**
     * Maps a percentage to four icons: 80 gives wifi01, 60 gives wifi02, 30 gives wifi03, and 10
     * or any negative value gives wifi04.
     */
    private void setSignal(ImageView ivSignal, int signalStrength) {
        if (signalStrength >= 75) {
            ivSignal.setImageResource(R.drawable.wifi01);
        } else if (signalStrength >= 50) {
            ivSignal.setImageResource(R.drawable.wifi02);
        } else if (signalStrength >= 25) {
            ivSignal.setImageResource(R.drawable.wifi03);
        } else {
            ivSignal.setImageResource(R.drawable.wifi04);
        }
    }

    /**
     * Lists the five reply actions the receiver's switch handles; an action missing here never
     * reaches that case.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Must be called before the fragment's initData runs, because that is when the index is read
     * from FList.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Only stored; no code shown here reads the flag.
     */
    public void setIpc(boolean ipc) {
        this.ipc = ipc;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Asks the server for the device's host account; only a 200 response fills the username label,
     * and other codes leave it blank.
     */
    private void queryHost(final String uid) {
        DeviceHttp.getDeviceHost(mActivity, uid, new QueryHostCallback() {
            @Override
            public void onResult(int code, String name, String response) {
                if (code == 200) {
                    tv_username.setText(name);
                }
            }
        });
    }

    /**
     * Picks a cellular layout from the device's capabilities: DeviceInfoVersion 2 or the signal
     * flag gives the per-SIM list, otherwise _4GConfigUIVersion 1 gives the single-card block. It
     * also decides whether the OSD row is visible.
     */
    private void get4GInfo() {
        if (dev == null) {
            return;
        }
        DeviceCapManager.INSTANCE.getDeviceCap(dev.getDid(), mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                if (devCap == null) return;
                if (devCap.DeviceInfoVersion == 2 || devCap.signal) {
                    ll4gCard.setVisibility(View.GONE);
                    llSimCard.setVisibility(View.VISIBLE);
                    getSimInfo();
                }else if (devCap._4GConfigUIVersion == 1) {
                    get4GCardInfo();
                }
                // OSDConfig can be null, so a missing setting shows the row; when it is present,
                // the row appears only if it is true and the device is not triocular.
                if (devCap.OSDConfig == null || (devCap.OSDConfig && !dev.isTriocular())) {//未返回该配置时默认显示
                    rlOsdSetting.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills up to two SIM slots from the card list: index 0 goes to slot 1 and index 1 to slot 2,
     * and any further entries are ignored.
     */
    private void getSimInfo() {
        if (dev == null) {
            return;
        }
        Cmd4GCardInfo cmdDevice = new Cmd4GCardInfo(mCmdManager);
        cmdDevice.getSIMInfo(dev.did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                Card4GModule card4GModule = EasyGson.fromXml(responseXml, Card4GModule.class);
                if (card4GModule != null && card4GModule.cardInfoList != null) {
                    // A single-entry list hides the second slot; with two or more entries both
                    // slots stay visible.
                    if (card4GModule.cardInfoList.size() == 1) {
                        layoutSim2.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < card4GModule.cardInfoList.size(); i++) {
                        Card4GModule.CardInfoBean cardInfoBean = card4GModule.cardInfoList.get(i);
                        if (cardInfoBean != null) {
                            if (i == 0) {
                                // Known operator codes map to localized names; an unknown code
                                // leaves the operator label unchanged.
                                switch (cardInfoBean.operator) {
                                    case "CHN-UNICOM":
                                        tvOperator1.setText(getString(R.string.china_unicom));
                                        break;
                                    case "CHINA MOBILE":
                                        tvOperator1.setText(getString(R.string.china_mobile));
                                        break;
                                    case "CHN-CT":
                                        tvOperator1.setText(getString(R.string.china_telecom));
                                        break;
                                }
                                // Only the card in use marks its slot and writes the module
                                // version and IMEI; if both cards report in use, the second card's
                                // values are shown.
                                if ("true".equals(cardInfoBean.isInUse)) {
                                    tvUse1.setVisibility(View.VISIBLE);
                                    tv4GVersion.setText(cardInfoBean._4GModuleVersion);
                                    tvImei.setText(cardInfoBean.imei);
                                }
                                // Slot 1 shows the signal when it has an ICCID or when the device
                                // counts as an IMEI device; slot 2 requires an ICCID.
                                if (!TextUtils.isEmpty(cardInfoBean.iccid) || DeviceUtils.isImeiDevice(dev)) {
                                    tvSignal1.setText(cardInfoBean.signalStrength + "%");
                                }

                                tvIccid1.setText(cardInfoBean.iccid);
                            } else if (i == 1) {
                                switch (cardInfoBean.operator) {
                                    case "CHN-UNICOM":
                                        tvOperator2.setText(getString(R.string.china_unicom));
                                        break;
                                    case "CHINA MOBILE":
                                        tvOperator2.setText(getString(R.string.china_mobile));
                                        break;
                                    case "CHN-CT":
                                        tvOperator2.setText(getString(R.string.china_telecom));
                                        break;
                                }
                                if ("true".equals(cardInfoBean.isInUse)) {
                                    tvUse2.setVisibility(View.VISIBLE);
                                    tv4GVersion.setText(cardInfoBean._4GModuleVersion);
                                    tvImei.setText(cardInfoBean.imei);
                                }
                                if (!TextUtils.isEmpty(cardInfoBean.iccid)) {
                                    tvSignal2.setText(cardInfoBean.signalStrength + "%");
                                }
                                tvIccid2.setText(cardInfoBean.iccid);
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Fetches single-card cellular data. The XML reply is turned into JSON and then into
     * Card4GInfo before it is drawn; a timeout is only logged, so the block stays hidden.
     */
    private void get4GCardInfo() {
        if (dev == null) {
            return;
        }
        Cmd4GCardInfo cmd4GCardInfo = new Cmd4GCardInfo(mCmdManager);
        cmd4GCardInfo.get4GCardInfo(dev.getDid(), new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                LogUtils.e("get4GCardInfo", "responseXml = " + responseXml);
                String json = ModelConverter.xmlToJson(responseXml);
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
     * Draws nothing until both the card data and the cellular flag from the network-info broadcast
     * are set; whichever of the two arrives last triggers the draw.
     */
    private void show4GView() {
        if (card4GInfo == null || !isSupportNetCard) {
            return;
        }
        ll4gCard.setVisibility(View.VISIBLE);
        tv4GVersion.setText(card4GInfo.moduleversion);
        switch (card4GInfo.operator) {
            case "CHN-UNICOM":
                tvOperator.setText(getString(R.string.china_unicom));
                break;
            case "CHINA MOBILE":
                tvOperator.setText(getString(R.string.china_mobile));
                break;
            case "CHN-CT":
                tvOperator.setText(getString(R.string.china_telecom));
                break;
        }
        // The signal comes as a level from 0 to 3, shown as 20%, 40%, 60% or 80%; any other value,
        // missing ones included, shows as 100%.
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

    @Override
    public void callback() {
        if (dev == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(dev.getDid())) {
            builder.append("DID:").append(dev.getDid());
        }
        if (!TextUtils.isEmpty(version)) {
            builder.append("\nVersion:").append(version);
        }
        if (!TextUtils.isEmpty(model)) {
            builder.append("\nModel:").append(model);
        }
        // Falls back to the MAC stored on the device record when no network config reply has
        // supplied one.
        if(TextUtils.isEmpty(mac)){
            mac = dev.mac;
        }
        if (!TextUtils.isEmpty(mac)) {
            builder.append("\nMac:").append(mac);
        }
        if (!TextUtils.isEmpty(dev.iccid)) {
            builder.append("\nICCID:").append(dev.iccid);
        }
        if (!TextUtils.isEmpty(dev.imei)) {
            builder.append("\nIMEI:").append(dev.imei);
        }
        // On shared devices attr3 equal to 0 marks the main account, and the logged-in user is
        // shown as host. A value above 0 marks a sub-account, and the device's own host field is
        // shown.
        if (dev.isDeviceShared) {
            if (!TextUtils.isEmpty(dev.getAttr3()) && Integer
                    .parseInt(dev.getAttr3()) == 0) {//0是主账户，大于0为子账户
                String username = session
                        .getString("username", "");
                // Third-party logins, and usernames longer than 26 characters, use the "account"
                // preference in place of the username.
                String userName = session
                        .getBoolean("thirdLogin", false)
                        ||
                        (!TextUtils.isEmpty(username) && username.length() > 26)
                        ? session.getString("account", "")
                        : session
                                .getString("username", "");
                builder.append("\nHost:").append(userName);
            } else if (!TextUtils.isEmpty(dev.getAttr3()) && Integer
                    .parseInt(dev.getAttr3()) > 0) {
                builder.append("\nHost:").append(dev.host);
            }
        }
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = builder.toString();
        clipboard.setText(text);
        // The plain-text clip set here becomes the primary clip, replacing what setText just wrote
        // with the same text.
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
        ToastUtil.showToast(getActivity(), getResources().getString(R.string.dev_info_copy_success));
    }
}

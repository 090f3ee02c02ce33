/*
 * Shows the cellular details of one device, found in the device list by the "did" intent extra,
 * and lets the user switch the active SIM. After the reconnect check and the online check, the
 * device's capabilities choose a path: a single-card query, or a dual-card query that also loads
 * the card-selection config, checks idle cards with a remote card service and asks for the network
 * type by broadcast. exitDialog is shared as the waiting indicator: the info callbacks dismiss it,
 * and a 10 s check closes the page if it is still showing. A SIM switch first sends the new
 * selection, then polls the selection result every 5 s until success, failure or a 120 s limit,
 * and stopPolling ends every outcome.
 */
package com.velleno.p6slite.cctv.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.ConstantElecLiveReconnActivity;
import com.velleno.p6slite.cmd.Cmd4GCardSelectCfg;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.dialog.SwitchCardDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.manager.P6SFlowHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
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
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomLoadingDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CCTVNetwork4GActivity extends ConstantElecLiveReconnActivity {
    /**
     * Message code for handler, sent when the waiting dialog is still visible ten seconds after
     * the info request.
     */
    private static final int TIME_OUT = 0;
    /**
     * Gap between selection-result queries during a switch: 5 s, and the first query also comes 5
     * s after polling starts.
     */
    private static final long POLLING_INTERVAL = 5*1000;
    /**
     * Limit for a pending SIM switch. If no final result arrives within 120 s, loopHandler reports
     * a failure with an empty code.
     */
    private static final long TOTAL_TIMEOUT = 120*1000;
    /**
     * Used only with loopHandler, not with handler, so it does not collide with TIME_OUT.
     */
    private static final int MSG_TIMEOUT = 0x1002;
    private TextView tvType;
    private TextView tvOperator;
    private TextView tvSignalStrength;
    private TextView tvIccid;
    private TextView tvImei;
    private TextView tvNet;
    private Dialog exitDialog;
    /**
     * Handles only TIME_OUT: it shows a request-timeout toast, hides the waiting dialog and closes
     * the page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(CCTVNetwork4GActivity.this, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    CCTVNetwork4GActivity.this.finish();
                    break;
            }
        }
    };


    private View ll_verify_info, layoutNormal4g, aov_operator_layout2, layoutSim1, layoutSim2, layoutOperator;
    private View ll_link_4g_info_signal, ll_link_4g_info_iccid, ll_link_4g_info_iccid2, ll_link_4g_info_signal2;
    private TextView tv4GVersion, tv4GOperator, tvSignal, tv4GIccid, tvUse4GImei, tvUse4GVersion, tvUse1, tvUse2, tv4GOperator2, tvSignal2, tv4GIccid2;
    /**
     * Switch buttons for slot 0 and slot 1. showDoubleCardInfo makes visible only the button for
     * the slot that is not in use.
     */
    protected TextView tvSwitchSim1, tvSwitchSim2;
    /**
     * Single-card reply parsed by get4GCardInfo and rendered by show4GView.
     */
    private Card4GInfo card4GInfo;
    /**
     * Capabilities from DeviceCapManager. The field stays null until a non-null result arrives,
     * and it decides which path show4GInfo takes and whether switch buttons appear.
     */
    private DEV_CAP mDeviceCap;

    /**
     * Action of the app-wide broadcast sent after a successful switch. Receivers read the device
     * id from the "DID" extra.
     */
    public static final String SWITCH_4G_SIM_CARD_SUCCESS = "SWITCH_4G_SIM_CARD_SUCCESS_ACTION";

    /**
     * Null when the intent carries no id or the id is not in the device list. connectDevice then
     * does nothing.
     */
    private DeviceInfo dev;

    /**
     * Binds the views and wires the buttons to target slots 0 and 1. It then resolves the device,
     * builds the waiting dialog once, and starts loading info. The dialog closes with back but not
     * by tapping outside it.
     */
    @Override
    public void setUpView() {
        initTitle();
        tvType = findViewById(R.id.frag_dev_info_type);
        tvOperator = findViewById(R.id.frag_dev_info_operator);
        tvSignalStrength = findViewById(R.id.frag_dev_info_signal_strength);
        tvIccid = findViewById(R.id.frag_dev_info_iccid);
        tvImei = findViewById(R.id.frag_dev_info_imei);
        tv4GVersion = findViewById(R.id.frag_dev_info_4g_version);

        ll_verify_info = findViewById(R.id.ll_verify_info);
        layoutNormal4g = findViewById(R.id.lowpower_normal_layout);
        tvNet = findViewById(R.id.link_4g_info_net);
        tv4GOperator = findViewById(R.id.link_4g_info_operator);
        tvSignal = findViewById(R.id.link_4g_info_signal);
        ll_link_4g_info_signal = findViewById(R.id.ll_link_4g_info_signal);
        tv4GIccid = findViewById(R.id.link_4g_info_iccid);
        ll_link_4g_info_iccid = findViewById(R.id.ll_link_4g_info_iccid);
        tvUse4GImei = findViewById(R.id.link_4g_info_imei);
        tvUse4GVersion = findViewById(R.id.link_4g_info_4g_version);
        tvUse1 = findViewById(R.id.aov_sim_use);
        tvUse2 = findViewById(R.id.aov_sim_use2);
        tv4GOperator2 = findViewById(R.id.link_4g_info_operator2);
        aov_operator_layout2 = findViewById(R.id.aov_operator_layout2);
        tvSignal2 = findViewById(R.id.link_4g_info_signal2);
        ll_link_4g_info_signal2 = findViewById(R.id.ll_link_4g_info_signal2);
        tv4GIccid2 = findViewById(R.id.link_4g_info_iccid2);
        ll_link_4g_info_iccid2 = findViewById(R.id.ll_link_4g_info_iccid2);
        layoutSim1 = findViewById(R.id.aov_sim1_layout);
        layoutSim2 = findViewById(R.id.aov_sim2_layout);
        layoutOperator = findViewById(R.id.lowpower_operator_layout);
        tvSwitchSim1 = findViewById(R.id.tv_switch_sim1);
        tvSwitchSim2 = findViewById(R.id.tv_switch_sim2);
        tvSwitchSim1.setOnClickListener(v -> {
            switchCard(0);
        });
        tvSwitchSim2.setOnClickListener(v -> {
            switchCard(1);
        });
        String did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDeviceInfoById(did);
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
        }
        // Must run after exitDialog is built, because actionAfterConn dismisses, shows and checks
        // that dialog.
        actionAfterConn();

    }


    @Override
    public void setUpListeners() {
        connectDevice();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_network_4g;
    }

    /**
     * Runs the reconnect check for the device behind a progress dialog. Success only hides the
     * dialog. Timeout and failure show a connect-failed toast and close the page, and the rebind
     * tip closes it without a toast. isReconnInit is set even when dev is null.
     */
    protected void connectDevice() {
        isReconnInit = true;
        if (dev == null) {
            return;
        }
        showCommonDialog();
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                dismissCommonDialog();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                finish();
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                finish();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                dismissCommonDialog();
                finish();
            }

        }).checkFirst(dev.did);
    }

    @Override
    protected String[] getActions() {
        return ReConnectManager.ACTIONS;
    }

    /**
     * Turns the netcard type of a network-info broadcast into tvNet text. "4G" becomes the
     * cellular-network string, "3G" and "5G" are shown as received, "WIFI" becomes the wireless
     * string, and anything else, null included, becomes the wired/Wi-Fi string. It is registered
     * only by regFilter.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.welteren.gcd10000.RET_GET_NETWORK_INFO".equals(action)) {
                String type = intent.getStringExtra("netcardType");
                if ("3G".equals(type) || "4G".equals(type) || "5G".equals(type)) {
                    if ("4G".equals(type)) {
                        tvNet.setText(mContext.getString(R.string.cellular_network));
                    } else {
                        tvNet.setText(type);
                    }
                } else if ("WIFI".equals(type)) {
                    tvNet.setText(getString(R.string.dev_info_type_wireless));
                } else {
                    tvNet.setText(getString(R.string.dev_wire_wifi));
                }
            }

        }
    };

    /**
     * Loads info only when the device status equals 1, otherwise shows an offline toast and
     * closes. The dialog is shown as a waiting indicator, and the check 10 s later sends TIME_OUT
     * if nothing has dismissed it, so a query that never answers ends with the page closing.
     */
    private void actionAfterConn() {
        exitDialog.dismiss();
        if (dev.getStatus() == 1) {
            get4GInfo();
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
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
     * Replaces the base status-bar view with an ImmersionBar setup: a white bar with automatic
     * dark-mode fonts, then a white title bar with the cellular-network title at size 18.
     */
    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        String titleName = this.getResources().getString(R.string.cellular_network);
        int titleColor = this.getResources().getColor(R.color.color_passenger_flow_tv);
        setCommonTitle(titleName, titleColor, 18);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only on the dual-card path. Android throws
        // IllegalArgumentException when an unregistered receiver is removed, and this block logs
        // any such exception instead of crashing in onDestroy.
        try {
            if (receiver != null)
                unregisterReceiver(receiver);

            stopPolling();
        } catch (Exception e) {
            Log.e("CCTVNetwork4GActivity", Log.getStackTraceString(e));
        }
    }

    /**
     * Fetches the capabilities and hands them to show4GInfo. A null result is ignored, which
     * leaves the waiting dialog to the 10 s timeout.
     */
    private void get4GInfo() {
        if (dev == null) {
            return;
        }
        DeviceCapManager.INSTANCE.getDeviceCap(dev.getDid(), mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                if (cap == null) {
                    return;
                }
                mDeviceCap = cap;
                show4GInfo();
            }
        });

    }

    /**
     * Example: CardNumber 2, or the signal flag set, takes the dual-card path. CardNumber 1 with
     * the flag clear and _4GConfigUIVersion 1 takes the single-card path. Any other mix requests
     * nothing, so TIME_OUT later closes the page. switchCardSuccess calls this again to refresh
     * after a switch.
     */
    private void show4GInfo() {
        if (mDeviceCap != null) {
            if (mDeviceCap.CardNumber == 2 || mDeviceCap.signal) {
                showDoubleCardInfo();
                getDeviceCardInfo();
            }else if(mDeviceCap._4GConfigUIVersion==1) {
                get4GCardInfo();
            }
        }
    }

    /**
     * The reply is XML, converted to JSON before parsing into Card4GInfo. A timeout only logs, and
     * the 10 s check then closes the page. showDoubleCardInfo also calls this as a fallback.
     */
    private void get4GCardInfo() {
        if (dev == null) {
            return;
        }
        new Cmd4GCardInfo(mCmdManager).get4GCardInfo(dev.getDid(), new CmdSerialCallback() {
            @Override
            protected boolean onResult(String response, Intent intent) {
                exitDialog.dismiss();
                LogUtils.e("get4GCardInfo", "responseXml = " + response);
                response = ModelConverter.xmlToJson(response);
                card4GInfo = EasyGson.fromJson(response, Card4GInfo.class);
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

    @Override
    public void onReconnTime(int time) {

    }

    /**
     * Signal levels map "0"→20%, "1"→40%, "2"→60% and "3"→80%. Any other value, including null or
     * "4", shows 100%. An operator code outside the three matched cases leaves the previous text
     * in place.
     */
    private void show4GView() {
        if (card4GInfo != null) {
            tv4GVersion.setText(card4GInfo.moduleversion);
            if (!TextUtils.isEmpty(card4GInfo.operator)) {
                switch (card4GInfo.operator) {
                    case "CHN-UNICOM":
                        tvOperator.setText(getString(R.string.china_unicom));
                        break;
                    case "CHN-CT":
                        tvOperator.setText(getString(R.string.china_telecom));
                        break;
                    case "CHINA MOBILE":
                        tvOperator.setText(getString(R.string.china_mobile));
                        break;
                }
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
     * Queries per-SIM info and parses the XML reply into Card4GModule. A one-card reply is drawn
     * in the single-card views. A two-card reply switches to the dual layout and starts the
     * idle-card check and the selection-config load. Each slot's views are then filled by index.
     */
    private void showDoubleCardInfo() {
        if(dev == null || mDeviceCap == null){
            return;
        }
        new Cmd4GCardInfo(mCmdManager).getSIMInfo(dev.did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String response, Intent intent) {
                exitDialog.dismiss();
                Card4GModule card4GModule = EasyGson.fromXml(response, Card4GModule.class);
                if (card4GModule != null && card4GModule.cardInfoList != null) {
                    // Returns early, so the slot loop below runs only for replies with other card
                    // counts.
                    if (card4GModule.cardInfoList.size() == 1) {
                        showOneCardInfo(card4GModule.cardInfoList.get(0));
                        return true;
                    } else if(card4GModule.cardInfoList.size() == 2) {
                        layoutNormal4g.setVisibility(View.VISIBLE);
                        ll_verify_info.setVisibility(View.GONE);
                        layoutSim2.setVisibility(View.VISIBLE);
                        isLiuXinCard(card4GModule);
                        get4GCardSelectCfg();
                    }
                    // Entries past index 1 fall through the switch untouched, and null entries are
                    // skipped.
                    for (int i = 0; i < card4GModule.cardInfoList.size(); i++) {
                        Card4GModule.CardInfoBean cardInfoBean = card4GModule.cardInfoList.get(i);
                        if (cardInfoBean == null) {
                            continue;
                        }
                        switch (i) {
                            case 0:
                                if (!TextUtils.isEmpty(cardInfoBean.operator)) {
                                    switch (cardInfoBean.operator) {
                                        case "CHN-UNICOM":
                                            tv4GOperator.setText(getString(R.string.china_unicom));
                                            break;
                                        case "CHN-CT":
                                            tv4GOperator.setText(getString(R.string.china_telecom));
                                            break;
                                        case "CHINA MOBILE":
                                            tv4GOperator.setText(getString(R.string.china_mobile));
                                            break;
                                    }
                                }
                                // The in-use card's module version and IMEI go to views shared by
                                // both slots. With the SwitchCards capability and at least two
                                // cards, only the button that switches to slot 1 is shown.
                                if ("true".equals(cardInfoBean.isInUse)) {
                                    tvUse1.setVisibility(View.VISIBLE);
                                    tvUse2.setVisibility(View.GONE);
                                    tvUse4GVersion.setText(cardInfoBean._4GModuleVersion);
                                    tvUse4GImei.setText(cardInfoBean.imei);
                                    if(mDeviceCap.SwitchCards && card4GModule.cardInfoList.size() >= 2){
                                        tvSwitchSim1.setVisibility(View.GONE);
                                        tvSwitchSim2.setVisibility(View.VISIBLE);
                                    }
                                }
                                // An empty or "0" strength keeps the previous text. A reply of
                                // "75" shows "75%".
                                if (!TextUtils.isEmpty(cardInfoBean.signalStrength) && !"0".equals(cardInfoBean.signalStrength)) {
                                    tvSignal.setText(cardInfoBean.signalStrength + "%");
                                }
                                // An empty ICCID hides the ICCID row for this slot instead of
                                // showing a blank value.
                                if(TextUtils.isEmpty(cardInfoBean.iccid)){
                                    ll_link_4g_info_iccid.setVisibility(View.GONE);
                                }else {
                                    tv4GIccid.setText(cardInfoBean.iccid);
                                }

                                break;

                            case 1:
                                if (!TextUtils.isEmpty(cardInfoBean.operator)) {
                                    switch (cardInfoBean.operator) {
                                        case "CHN-UNICOM":
                                            tv4GOperator2.setText(getString(R.string.china_unicom));
                                            break;
                                        case "CHN-CT":
                                            tv4GOperator2.setText(getString(R.string.china_telecom));
                                            break;
                                        case "CHINA MOBILE":
                                            tv4GOperator2.setText(getString(R.string.china_mobile));
                                            break;
                                    }
                                }
                                // Mirrors slot 0: when slot 1 is in use, only the button that
                                // switches back to slot 0 is shown.
                                if ("true".equals(cardInfoBean.isInUse)) {
                                    tvUse2.setVisibility(View.VISIBLE);
                                    tvUse1.setVisibility(View.GONE);
                                    tvUse4GVersion.setText(cardInfoBean._4GModuleVersion);
                                    tvUse4GImei.setText(cardInfoBean.imei);
                                    if(mDeviceCap.SwitchCards && card4GModule.cardInfoList.size() >= 2){
                                        tvSwitchSim1.setVisibility(View.VISIBLE);
                                        tvSwitchSim2.setVisibility(View.GONE);
                                    }
                                }
                                if (!TextUtils.isEmpty(cardInfoBean.signalStrength) && !"0".equals(cardInfoBean.signalStrength)) {
                                    tvSignal2.setText(cardInfoBean.signalStrength + "%");
                                }
                                if(TextUtils.isEmpty(cardInfoBean.iccid)){
                                    ll_link_4g_info_iccid2.setVisibility(View.GONE);
                                }else {
                                    tv4GIccid2.setText(cardInfoBean.iccid);
                                }
                                break;

                        }
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                // Status code "16001" falls back to the single-card query. Every other status is
                // consumed with no UI change.
                if(responseStatus!=null && "16001".equals(responseStatus.statusCode)){
                    get4GCardInfo();
                }
                return true;
            }
        });
    }

    /**
     * Draws a lone card from the SIM-info reply with the same operator and signal mapping as
     * show4GView. The fields are read from the module bean, whose names differ from Card4GInfo.
     */
    private void showOneCardInfo(Card4GModule.CardInfoBean cardInfoBean) {
        if (cardInfoBean == null) {
            return;
        }
        tv4GVersion.setText(cardInfoBean._4GModuleVersion);
        if (!TextUtils.isEmpty(cardInfoBean.operator)) {
            switch (cardInfoBean.operator) {
                case "CHN-UNICOM":
                    tvOperator.setText(getString(R.string.china_unicom));
                    break;
                case "CHN-CT":
                    tvOperator.setText(getString(R.string.china_telecom));
                    break;
                case "CHINA MOBILE":
                    tvOperator.setText(getString(R.string.china_mobile));
                    break;
            }
        }
        if ("0".equalsIgnoreCase(cardInfoBean.signalStrength)) {
            tvSignalStrength.setText("20%");
        } else if ("1".equalsIgnoreCase(cardInfoBean.signalStrength)) {
            tvSignalStrength.setText("40%");
        } else if ("2".equalsIgnoreCase(cardInfoBean.signalStrength)) {
            tvSignalStrength.setText("60%");
        } else if ("3".equalsIgnoreCase(cardInfoBean.signalStrength)) {
            tvSignalStrength.setText("80%");
        } else {
            tvSignalStrength.setText("100%");
        }
        tvIccid.setText(cardInfoBean.iccid);
        tvImei.setText(cardInfoBean.imei);
    }


    /**
     * Returns early when the device is AOV and not a guest. Non-AOV devices and AOV guest devices
     * register the receiver and request netcard info, whose reply arrives in receiver.
     */
    private void getDeviceCardInfo() {
        if(dev == null ){
            return;
        }
        if (DeviceUtils.isAOV(dev) &&
                (!DeviceUtils.isAOV(dev) || !DeviceUtils.isGuest(dev.getAttr3())) ) {
            return;
        }
        regFilter();
        DevicesManage.getInstance().getNetcardInfo(dev.did);
    }

    /**
     * Registers receiver for the network-info action only, through the app's broadcast helper.
     */
    private void regFilter() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, mIntentFilter);
    }

    /**
     * Last card-selection config. switchCard reads its ICCID and does nothing while this is null.
     */
    private CARD_SELECT_CFG_NEW mCard;

    /**
     * Stores the parsed selection config in mCard. The common dialog is dismissed on result,
     * status reply and timeout alike.
     */
    protected void get4GCardSelectCfg() {
        if (this.dev == null) {
            return;
        }
        new Cmd4GCardSelectCfg(mCmdManager).get4GCardSelectCfg(dev.did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                CARD_SELECT_CFG_NEW card = XmlUtils.parse_4GCardSelectCfg(response);
                mCard = card;
                return true;
            }
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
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
     * Hides the row of slot 0 or slot 1. Other indexes are ignored.
     */
    protected void hideSimCardIndex(int index){
        if(index==0){
            layoutSim1.setVisibility(View.GONE);
        }else if(index==1){
            layoutSim2.setVisibility(View.GONE);
        }
    }
    /**
     * Builds an uppercase MD5 signature from the parameters sorted by key. Example: {dt=5,
     * appid=A} with secret S signs "appid=A&dt=5&appSecret=S". Values are appended as they are, so
     * a null value becomes the text "null".
     */
    public static String createSign(Map<String, String> packageParams, String appSecret) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts keys, so the signature does not depend on the iteration order of the
        // caller's HashMap.
        Map<String, String> map = new TreeMap<>(packageParams);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append("&");
        }
        sb.append("appSecret=")
                .append(appSecret);

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb2 = new StringBuilder();
            // Masking with 0xFF turns a byte such as -1 into 255, giving "ff". A single digit is
            // padded, so 0x0A becomes "0a" and the digest is 32 hex characters.
            for (byte b : array) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb2.append('0');
                }
                sb2.append(hex);
            }
            return sb2.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 algorithm not available", e);
        }
    }
    /**
     * Sends a signed card query for one ICCID. The signed map and the posted map share the same dt
     * seconds and fields, and sign is added only to the posted one. When the reply code is 0 and
     * the card status is 3 or 4, the row at index is hidden. Failures and parse errors only go to
     * the default handler or the log.
     */
    protected void getCardInfo(String iccid,int index){
        String seconds = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String,String> map = new HashMap<>();
        map.put("appid","YOUR_APP_ID");
        map.put("iccid",iccid);
        map.put("secret","YOUR_SECRET");
        map.put("dt",seconds);
        String sign = createSign(map,"YOUR_APP_SECRET");
        Map<String,Object> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("iccid",iccid);
        params.put("secret", "YOUR_SECRET");
        params.put("dt",seconds);
        params.put("sign",sign);
        EasyHttp.getInstance().postWithRawCallback("http://api.cmpyun.com/api/serviceAccept/getJtCardInfo", params, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if(code == 0){
                        JSONObject cardInfo = json.getJSONObject("jtCardInfo");
                        if(cardInfo.has("status")){
                            int status = cardInfo.getInt("status");
                            if(status==3 || status==4){
                                hideSimCardIndex(index);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public boolean onFail(int code, String e) {

                return super.onFail(code, e);
            }
        });
    }
    /**
     * Runs one remote lookup per non-null card that is not in use. When the returned brand matches
     * a known supplier, the card is checked again with getCardInfo for its slot. index is copied
     * to a final so each async callback hides the right row, and replies may arrive in any order.
     */
    protected void isLiuXinCard(Card4GModule card4GModule){
        for(int i=0;i<card4GModule.cardInfoList.size();i++){
            Card4GModule.CardInfoBean cardInfoBean = card4GModule.cardInfoList.get(i);
            if(cardInfoBean==null){
                continue;
            }
            final int index = i;
            // Only cards that are not in use are checked
            if(!"true".equals(cardInfoBean.isInUse)){
                P6SFlowHttp.getCardInfo(cardInfoBean.iccid, new P6SFlowHttp.P6SFlowCallback() {
                    @Override
                    public void onSuccess(String url, String brand, P6SFlowInfo info) {
                        if(isLinXinCardBySupply(brand)){
                            getCardInfo(cardInfoBean.iccid,index);
                        }
                    }

                    @Override
                    public void onFail(int statusCode, String errorMsg) {

                    }
                });

            }
        }
    }
    /**
     * Case-insensitive match against two supplier codes. A null supplier yields false, because
     * equalsIgnoreCase returns false for null.
     */
    protected   boolean isLinXinCardBySupply(String supply){
        boolean bLinXin = false;
        if("LXYC-XRS".equalsIgnoreCase(supply)){
            bLinXin = true;
        }else if("LX-XRS".equalsIgnoreCase(supply)){
            bLinXin = true;
        }
        return bLinXin;
    }
    /**
     * Sends a selection config holding the current ICCID and target slot. Status "0" means
     * accepted and starts polling, and the loading dialog stays up until stopPolling. Any other
     * status closes it and shows the code. A timeout shows a toast.
     */
    protected void switchCard(int type) {

        if (mCard != null) {
            loadingDialog=new CustomLoadingDialog(this);
            loadingDialog.show();
            String xml = PutXMLString.switch4GCard(mCard.ICCID, type);
            new Cmd4GCardSelectCfg(mCmdManager).put4GCardSelectCfg(dev.did, xml, new ResponseStatusCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                    if (TextUtils.equals(status.statusCode, "0")) {
                        startPolling();
                    } else {
                        loadingDialog.dismiss();
                        switchCardFail(status.statusCode);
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
     * Notifies other screens by broadcast, then reruns show4GInfo so the in-use marks and switch
     * buttons follow the new slot.
     */
    protected void switchCardSuccess(){
        showToast(getString(R.string.change_4g_sucess));
        sendUpdate4GSimCardBR();
        show4GInfo();
    }

    /**
     * Sent through the application context, so listeners outside this activity also receive it.
     */
    private void sendUpdate4GSimCardBR() {
        Intent intent = new Intent();
        intent.putExtra("DID", dev.did);
        intent.setAction(SWITCH_4G_SIM_CARD_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * An empty code, which the 120 s timeout uses, shows the default dialog. Otherwise the code is
     * appended to the failure text, so code 203 shows the failure message with "(203)" after it.
     */
    protected void switchCardFail(String statusCode) {
        if(TextUtils.isEmpty(statusCode)){
            new SwitchCardDialog(this).show();
        }else {
            String errorMsg = getResources().getString(R.string.change_4g_failed);
            String showMsg = errorMsg + "("+statusCode+")";
            new SwitchCardDialog(this,showMsg,getString(R.string.change_4g_timeout_tip),() -> null).show();
        }
    }

    /**
     * A new dialog is created for each switch, and stopPolling dismisses whichever one is current.
     */
    private CustomLoadingDialog loadingDialog;

    /**
     * Schedules the overall timeout before polling starts, so a poll that never finishes still
     * ends after 120 s.
     */
    public void startPolling() {
        loopHandler.sendEmptyMessageDelayed(MSG_TIMEOUT,TOTAL_TIMEOUT);
        pollQueryStatus();
    }

    /**
     * Bound to the main looper, so the timeout failure dialog is shown on the UI thread.
     */
    private final Handler loopHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_TIMEOUT){
                stopPolling();
                switchCardFail("");
            }
        }
    };

    private Disposable disposable;
    /**
     * Each tick queries the result only while the device status is 1. Offline ticks pass silently
     * until the overall timeout. The subscription is kept so stopPolling can cancel it.
     */
    private void pollQueryStatus(){
         disposable =  Observable.interval(POLLING_INTERVAL, POLLING_INTERVAL, TimeUnit.MILLISECONDS)
                 .subscribe(new Consumer<Long>() {
                     @Override
                     public void accept(Long aLong) throws Exception {
                         if (dev != null && dev.getStatus() == 1) {
                             new Cmd4GCardSelectCfg(mCmdManager).get4GCardSelectResult(dev.did, new CmdSerialCallback() {

                                 @Override
                                 protected boolean onResult(String response, Intent intent) {
                                     // The error code is offset by 200. SelectErrCode 0 gives 200
                                     // (success), 7 gives 207 (still switching), and 3 gives 203,
                                     // which is shown as a failure with "203".
                                     int resultError = 200 + XmlUtils.parse_4GCardSelectResult(response).SelectErrCode;
                                     if(resultError == 200) {
                                         stopPolling();
                                         switchCardSuccess();
                                     }else if(resultError == 207){
                                         // keep polling
                                     }else {
                                         stopPolling();
                                         switchCardFail(String.valueOf(resultError));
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
     * Can run more than once, since every step checks its state first. It closes the loading
     * dialog, drops the pending timeout and cancels polling.
     */
    public void stopPolling() {
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loopHandler.removeMessages(MSG_TIMEOUT);
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

}

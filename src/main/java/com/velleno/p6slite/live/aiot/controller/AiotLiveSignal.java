/*
 * Adds a battery icon, a signal icon and a carrier label to the live-view title bar, then fills
 * them from device command replies. initView inflates two small layouts into the title layout.
 * initData picks a signal source: a SIM-info query for AOV devices on the China server, or else a
 * net-card query that branches into a 4G path (device capability picks card info or card config)
 * or a Wi-Fi path (network config, then SSID, then capability picks a wired or access-point
 * query). A separate power-config query feeds showPower, which caches the report so
 * updateChargeStatus can redraw it. On 4G paths ivSignal is hidden and the bar icon is drawn as
 * tvOperator's right compound drawable instead.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.network.CmdWifiAccessPointList;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.WireInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.CFG_4GCARD;
import com.velleno.p6slite.model.xmlconfig.Card4GModule;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

/**
 * AIOT电池&Wi-Fi信号
 */
public class AiotLiveSignal extends BaseAiotLiveController {
    /**
     * Shows the carrier name and, on 4G paths, also carries the signal-bar drawable on its right
     * side.
     */
    private TextView tvOperator;
    /**
     * ivSignal is made visible only by setSignal on the Wi-Fi path; the 4G paths set it to GONE.
     */
    private ImageView ivBattery, ivSignal;
    /**
     * Net command wrapper built on the base class's command manager; it serves both the net-card
     * query and the Wi-Fi lookups.
     */
    private CmdNet mCmdNet;
    /**
     * Title-bar layout that both inflated views are added to; it is taken from the separate title
     * view, not from the content view.
     */
    private RelativeLayout rvTitle;

    /**
     * Last parsed power report; it stays null until showPower receives one with a percentage, and
     * until then updateChargeStatus does nothing.
     */
    private POWER_MANAGEMENT mPowerInfo;

    /**
     * The content view goes to the base class, while the title layout used by initView is looked
     * up from titleView.
     */
    public AiotLiveSignal(View contentView, View titleView) {
        super(contentView);
        this.rvTitle = titleView.findViewById(R.id.common_title_layout);
        this.mCmdNet = new CmdNet(this.mCmdManager);
    }

    @Override
    protected void initView() {
        // Inflated with attachToRoot false so it can be added once below with the custom layout
        // params.
        View batteryView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_low_power_signal, this.rvTitle, false);
        this.ivSignal = batteryView.findViewById(R.id.low_power_signal);
        this.ivBattery = batteryView.findViewById(R.id.low_power_battery);
        this.rvTitle.addView(batteryView, this.getParams());
        //运营商
        View logoView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_low_power_operator, this.rvTitle, false);
        this.tvOperator = logoView.findViewById(R.id.low_power_operator);
        this.tvOperator.setTextColor(this.mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        this.rvTitle.addView(logoView, this.getOperatorParams());
    }

    /**
     * The battery/signal view sits to the left of the title's right-hand layout, vertically
     * centred, with a -10dp right margin that pulls it into that layout's space.
     */
    protected RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = ScreenUtils.dip2px(this.mContext, -10);
        params.addRule(RelativeLayout.LEFT_OF, R.id.common_title_right_layout);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }

    /**
     * The carrier label sits to the right of the title's left-hand layout, with a -10dp left
     * margin pulling it toward that layout.
     */
    private RelativeLayout.LayoutParams getOperatorParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = ScreenUtils.dip2px(this.mContext, -10);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.common_title_left_layout);
        return params;
    }

    @Override
    public void initData() {
        // Both conditions must hold for the SIM-info path; any other device or server goes through
        // the net-card query, which can reach 4G or Wi-Fi.
        if (DeviceUtils.isAOV(this.mDeviceInfo) && ErpCustom.isServerChina()) {
            new Cmd4GCardInfo(this.mCmdManager).getSIMInfo(this.mDid, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String responeXml, Intent intent) {
                    dismissCommonDialog();
                    // The 4G-live flags are set before the reply is parsed, so they stay set even
                    // when the reply has no card list.
                    DevicesManage.getInstance().set4GLive(true);
                    if (DeviceUtils.isCCTV4gPlay(mDeviceInfo)) {
                        DevicesManage.getInstance().setCctv4GLive(true);
                    }
                    Card4GModule value = EasyGson.fromXml(responeXml, Card4GModule.class);
                    if (value == null || value.cardInfoList == null) {
                        return true;
                    }
                    // Only cards whose isInUse is "true" update the UI; if several are in use, the
                    // last one's values are what remain shown.
                    for (int i = 0; i < value.cardInfoList.size(); i++) {
                        Card4GModule.CardInfoBean cardInfoBean = value.cardInfoList.get(i);
                        if ("true".equals(cardInfoBean.isInUse)) {
                            // Carrier text is set only for non-cloud cards; an operator string
                            // other than the three listed leaves the label text unchanged.
                            if (ErpCustom.isServerChina() && !DeviceUtils.isCloudCard(mDeviceInfo)) {
                                String operator = cardInfoBean.operator;
                                switch (operator) {
                                    case "CHINA MOBILE":
                                        tvOperator.setText(R.string.china_mobile);
                                        break;
                                    case "CHN-UNICOM":
                                        tvOperator.setText(R.string.china_unicom);
                                        break;
                                    case "CHN-CT":
                                        tvOperator.setText(R.string.china_telecom);
                                        break;
                                }
                            }
                            String signalStrength = cardInfoBean.signalStrength;
                            //信号强度
                            if (!TextUtils.isEmpty(signalStrength)) {
                                // This reply is read on the 0–100 scale (isStatus false), e.g.
                                // "45" gives aiot_wifi_3.
                                int signalImage = get4GSignalImage(Integer.parseInt(signalStrength), false);
                                ivSignal.setVisibility(View.GONE);
                                tvOperator.setCompoundDrawablesWithIntrinsicBounds(0, 0, signalImage, 0);
                                tvOperator.setCompoundDrawablePadding(ScreenUtils.dip2px(mContext, 2));
                            }
                        }
                    }
                    return true;
                }
            });
        } else {
            this.mCmdNet.getNetCardInfo(this.mDid, new CmdCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(String responeXml, Intent intent) {
                    // The card type comes from an intent extra; a 4G card goes to get4GInfo,
                    // "wifi" goes to getNetCfg, and any other type leaves the signal views
                    // untouched.
                    String netcardType = intent.getStringExtra("netcardType");
                    if (DeviceUtils.is4gNetCard(netcardType)) {
                        DevicesManage.getInstance().set4GLive(true);
                        if (DeviceUtils.isCCTV4gPlay(mDeviceInfo)) {
                            DevicesManage.getInstance().setCctv4GLive(true);
                        }
                        get4GInfo();
                    } else if ("wifi".equals(netcardType)) {
                        getNetCfg();
                    }
                    return true;
                }
            });
        }
        // The power query is sent whichever signal path was taken above, and its reply is handled
        // on its own.
        new CmdPowerConfig(this.mCmdManager).getPowerConfig(this.mDid, new CmdSerialCallback(this.mCmdHandler) {
            @Override
            protected boolean onResult(String responeXml, Intent intent) {
                POWER_MANAGEMENT power = XmlUtils.parsePowerManagement(responeXml);
                showPower(power);
                return true;
            }
        });
    }


    private void getNetCfg() {
        mCmdNet.getNetCfg(mDid, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responeXml, Intent intent) {
                // Only the first entry of type "wireless" is used; its MAC selects the interface
                // whose Wi-Fi info is requested.
                List<NetworkVO> list = (List<NetworkVO>) intent.getSerializableExtra("network");
                if (list == null) {
                    return true;
                }
                for (NetworkVO e : list) {
                    if ("wireless".equals(e.getType())) {
                        getWifiInfo(e.getMac());
                        break;
                    }
                }
                return true;
            }
        });
    }

    private void getWifiInfo(String mac) {
        mCmdNet.getWifiInfo(mDid, mac, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responeXml, Intent intent) {
                // The SSID of the joined network is what initWifiSignalStrength later matches
                // against the access-point list.
                String ssid = intent.getStringExtra("ssid");
                initWifiSignalStrength(ssid);
                return true;
            }
        });
    }

    /**
     * 有线 Wi-Fi
     */
    private void initWifiSignalStrength(String ssid) {
        // An empty SSID means no Wi-Fi link to rate, so the signal icon keeps its layout default.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                CmdWifiAccessPointList cmdWifi = new CmdWifiAccessPointList(mCmdManager);
                // A WifiSignal capability of 1 means the device reports its own strength through
                // the wired access-point query; otherwise the strength is read from the scanned
                // access-point list.
                if (devCap.WifiSignal == 1) {
                    //有线设备
                    cmdWifi.getWireAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String responseXml, Intent intent) {
                            // The wired reply gives one strength value, which goes straight to the
                            // 0–100 Wi-Fi thresholds in setSignal.
                            WireInfo wireInfo = ModelConverter.convertXml(responseXml, WireInfo.class);
                            if (wireInfo == null) {
                                return true;
                            }
                            int signal = wireInfo.WifiSignalStrength;
                            setSignal(signal);
                            return true;
                        }
                    });
                } else {
                    cmdWifi.getWifiAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String responseXml, Intent intent) {
                            List<APListVO> wifiList = XmlUtils.parseWIFIList(responseXml);
                            if (wifiList == null || wifiList.isEmpty()) {
                                return true;
                            }
                            // The SSID match ignores case, and the loop does not stop at a match,
                            // so if several entries match, the last one's signal is shown.
                            for (APListVO item : wifiList) {
                                if (ssid.equalsIgnoreCase(item.getSsid())) {
                                    int signal = Integer.parseInt(item.getSignal());
                                    setSignal(signal);
                                }
                            }
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                // On capability failure only the base handling runs; no signal icon is shown.
                super.onFailed();
            }
        });
    }

    /**
     * 设置Wi-Fi信号强度
     */
    private void setSignal(int signal) {
        // Maps a Wi-Fi strength onto four icons in 25-wide bands: 80 gives ic_black_wifi_01, 60
        // gives _02, 30 gives _03, and 24 or any negative value gives _04.
        if (signal >= 75) {
            ivSignal.setImageResource(R.drawable.ic_black_wifi_01);
        } else if (signal >= 50) {
            ivSignal.setImageResource(R.drawable.ic_black_wifi_02);
        } else if (signal >= 25) {
            ivSignal.setImageResource(R.drawable.ic_black_wifi_03);
        } else {
            ivSignal.setImageResource(R.drawable.ic_black_wifi_04);
        }
        ivSignal.setVisibility(View.VISIBLE);
    }

    /**
     * 设置电量和充电图标
     */
    private void showPower(POWER_MANAGEMENT power) {
        // A missing report or an empty percentage leaves the battery icon in its layout state and
        // leaves mPowerInfo unchanged.
        if (power == null || CommonUtils.isEmpty(power.CurrentPowerPercentage)) {
            return;
        }
        ivBattery.setVisibility(View.VISIBLE);
        int power_percent = power.getPowerPercentage();
        int resId = 0;
        // PowerStatus "2" is the charging state; updateChargeStatus writes "2" or "0" to match.
        boolean isCharging = "2".equals(power.PowerStatus);
        // The report is cached before the icon is picked so a later charge toggle can redraw from
        // it.
        mPowerInfo = power;
        // Bands are closed at the top: 20 gives the 20 icon, 85 gives the 90 icon, and only
        // exactly 100 gives the 100 icon, which has no charging variant.
        if (power_percent <= 20) {
            resId = isCharging ? R.drawable.ic_aiot_power_20_charge : R.drawable.ic_aiot_power_20;
        } else if (power_percent <= 40) {
            resId = isCharging ? R.drawable.ic_aiot_power_40_charge : R.drawable.ic_aiot_power_40;
        } else if (power_percent <= 60) {
            resId = isCharging ? R.drawable.ic_aiot_power_60_charge : R.drawable.ic_aiot_power_60;
        } else if (power_percent <= 80) {
            resId = isCharging ? R.drawable.ic_aiot_power_80_charge : R.drawable.ic_aiot_power_80;
        } else if (power_percent < 100) {
            resId = isCharging ? R.drawable.ic_aiot_power_90_charge : R.drawable.ic_aiot_power_90;
        } else if (power_percent == 100) {
            resId = R.drawable.ic_aiot_power_100;
        }
        this.ivBattery.setImageResource(resId);
    }

    /**
     * Rewrites only the charge state on the cached report and redraws through showPower; the
     * percentage stays as last reported.
     */
    public void updateChargeStatus(boolean isOn) {
        if (this.mPowerInfo == null) {
            return;
        }
        this.mPowerInfo.PowerStatus = isOn ? "2" : "0";
        this.showPower(this.mPowerInfo);
    }

    private void get4GInfo() {
        // The device capability decides which 4G query is sent; a null capability is treated like
        // version 0.
        DeviceCapManager.INSTANCE.getDeviceCap(this.mDid, this.mCmdManager, this.mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // UI version 1 devices report card info with a 0–3 level; all others report a card
                // config with a 0–100 value.
                if (cap != null && cap._4GConfigUIVersion == 1) {
                    get4GCardInfo();
                    return;
                }
                get4GCardCfg();
            }
        });
    }

    private void get4GCardInfo() {
        new Cmd4GCardInfo(this.mCmdManager).get4GCardInfo(this.mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responeXml, Intent intent) {
                Card4GInfo card4GInfo = EasyGson.fromXml(responeXml, Card4GInfo.class);
                if (card4GInfo == null) {
                    return true;
                }
                // Same carrier mapping as the SIM-info path, again skipped for cloud cards or
                // servers outside China.
                if (ErpCustom.isServerChina() && !DeviceUtils.isCloudCard(mDeviceInfo)) {
                    String operator = card4GInfo.operator;
                    switch (operator) {
                        case "CHINA MOBILE":
                            tvOperator.setText(R.string.china_mobile);
                            break;
                        case "CHN-UNICOM":
                            tvOperator.setText(R.string.china_unicom);
                            break;
                        case "CHN-CT":
                            tvOperator.setText(R.string.china_telecom);
                            break;
                    }
                }
                //信号强度
                int signalstrength = Integer.parseInt(card4GInfo.signalstrength);
                // isStatus true selects the 0–3 level mapping, so a level of 2 gives aiot_wifi_3.
                int signalImage = get4GSignalImage(signalstrength, true);
                ivSignal.setVisibility(View.GONE);
                tvOperator.setCompoundDrawablesWithIntrinsicBounds(0, 0, signalImage, 0);
                tvOperator.setCompoundDrawablePadding(ScreenUtils.dip2px(mContext, 2));
                return true;
            }

            // A timeout is only logged; the signal views keep their previous state.
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogUtils.e("get4GCardInfo", "onTimeOut");
            }
        });
    }

    private void get4GCardCfg() {
        new Cmd4GCardInfo(this.mCmdManager).get4GCardCfg(this.mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                CFG_4GCARD card4Gcard = XmlUtils.parse4GCARDCFG(responseXml);
                // The value must be present and non-negative; otherwise nothing changes and
                // ivSignal stays as it was.
                if (card4Gcard != null && !TextUtils.isEmpty(card4Gcard.SignalVal) && Integer.parseInt(card4Gcard.SignalVal) >= 0) {
                    int signalVal = Integer.parseInt(card4Gcard.SignalVal);
                    // Read on the 0–100 scale, e.g. 70 gives aiot_wifi_4.
                    int signalImage = get4GSignalImage(signalVal, false);
                    tvOperator.setCompoundDrawablesWithIntrinsicBounds(0, 0, signalImage, 0);
                    tvOperator.setCompoundDrawablePadding(ScreenUtils.dip2px(mContext, 2));
                    ivSignal.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    /**
     * Returns the 4G bar drawable for either a 0–3 status level (isStatus true) or a 0–100
     * strength (isStatus false).
     */
    protected int get4GSignalImage(int signal, boolean isStatus) {
        if (isStatus) {
            // Levels 0–3 map to aiot_wifi_1 through aiot_wifi_4; any other level falls through to
            // aiot_wifi_5.
            if (signal == 0) {
                return R.drawable.aiot_wifi_1;
            } else if (signal == 1) {
                return R.drawable.aiot_wifi_2;
            } else if (signal == 2) {
                return R.drawable.aiot_wifi_3;
            } else if (signal == 3) {
                return R.drawable.aiot_wifi_4;
            }
        } else {
            // Strengths fall into 20-wide bands, e.g. 81 gives aiot_wifi_5 and 40 gives
            // aiot_wifi_2; values of 20 or below, negatives included, give aiot_wifi_1.
            if (signal >= 81) {
                return R.drawable.aiot_wifi_5;
            } else if (signal >= 61 && signal <= 80) {
                return R.drawable.aiot_wifi_4;
            } else if (signal >= 41 && signal <= 60) {
                return R.drawable.aiot_wifi_3;
            } else if (signal >= 21 && signal <= 40) {
                return R.drawable.aiot_wifi_2;
            } else if (signal <= 20) {
                return R.drawable.aiot_wifi_1;
            }
        }
        // Only status levels outside 0–3 reach this line, because the strength branch covers every
        // integer.
        return R.drawable.aiot_wifi_5;
    }
}

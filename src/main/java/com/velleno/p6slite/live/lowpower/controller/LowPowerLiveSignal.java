/*
 * Adds a signal icon, a battery icon and a carrier label to the live-view title bar, and fills
 * them from asynchronous device commands. initView inflates two small layouts into the title
 * RelativeLayout, and the callbacks later write into those views. initData picks a network path.
 * For an AOV device on the China server it reads SIM info directly. Otherwise it asks for the net
 * card type and follows either the 4G chain (capability, then card info or card config) or the
 * Wi-Fi chain (network config, Wi-Fi info by MAC, capability, then direct or scanned signal). It
 * always requests the power config separately to draw the battery.
 */
package com.velleno.p6slite.live.lowpower.controller;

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
import com.velleno.p6slite.live.controller.BaseLiveController;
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

public class LowPowerLiveSignal extends BaseLiveController {
    /**
     * Carrier name label and signal icon; ivSignal is shared by the 4G and Wi-Fi paths, so
     * whichever callback writes last decides the picture.
     */
    protected TextView tvOperator;
    protected ImageView ivSignal;
    private ImageView ivBattery;
    private RelativeLayout rvTitle;
    private CmdNet mCmdNet;

    /**
     * The icons go into the title bar taken from titleLayout, not into the controller's own view;
     * mCmdNet wraps the inherited command manager for the net-card and Wi-Fi queries.
     */
    public LowPowerLiveSignal(View view, View titleLayout) {
        super(view);
        rvTitle = titleLayout.findViewById(R.id.common_title_layout);
        mCmdNet = new CmdNet(mCmdManager);
    }

    @Override
    protected void initView() {
        // Inflated with rvTitle as parent but not attached, so the root's layout attributes
        // resolve against RelativeLayout while addView applies the rules from getParams.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_low_power_signal, rvTitle, false);
        ivSignal = v.findViewById(R.id.low_power_signal);
        ivBattery = v.findViewById(R.id.low_power_battery);
        rvTitle.addView(v, getParams());

        View opView = LayoutInflater.from(mContext).inflate(R.layout.layout_low_power_operator, rvTitle, false);
        tvOperator = opView.findViewById(R.id.low_power_operator);
        rvTitle.addView(opView, getOperatorParams());
    }

    /**
     * Places the signal/battery group left of the right title layout, centred vertically; the
     * -10dp right margin pulls it 10dp into that neighbour to close the gap.
     */
    protected RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = ScreenUtils.dip2px(mContext, -10.0F);
        params.addRule(RelativeLayout.LEFT_OF, R.id.common_title_right_layout);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }

    /**
     * Mirrors getParams for the carrier label: right of the left title layout, with a -10dp left
     * margin overlapping it.
     */
    private RelativeLayout.LayoutParams getOperatorParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = ScreenUtils.dip2px(mContext, -10.0F);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.common_title_left_layout);
        return params;
    }

    @Override
    public void initData() {
        if (DeviceUtils.isAOV(mDeviceInfo) && ErpCustom.isServerChina()) {
            new Cmd4GCardInfo(mCmdManager).getSIMInfo(mDid, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String result, Intent intent) {
                    // Any SIM-info reply marks the device as being on 4G live in the global
                    // DevicesManage, even when the XML below fails to parse.
                    dismissCommonDialog();
                    DevicesManage.getInstance().set4GLive(true);
                    if (DeviceUtils.isCCTV4gPlay(mDeviceInfo)) {
                        DevicesManage.getInstance().setCctv4GLive(true);
                    }
                    Card4GModule card4GModule = EasyGson.fromXml(result, Card4GModule.class);
                    if (card4GModule == null || card4GModule.cardInfoList == null) {
                        return true;
                    }
                    // Every card flagged isInUse "true" updates the label and icon, so with
                    // several in-use cards the last one wins; unknown carrier codes leave the
                    // label unchanged.
                    for (int i = 0; i < card4GModule.cardInfoList.size(); i++) {
                        Card4GModule.CardInfoBean cardInfoBean = card4GModule.cardInfoList.get(i);
                        if ("true".equals(cardInfoBean.isInUse)) {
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

                            String signalStrength = cardInfoBean.signalStrength;
                            if (!TextUtils.isEmpty(signalStrength)) {
                                // Uses the percentage-style scale (flag false), e.g. "65" falls in
                                // 61-80 and shows cctv_wifi_4.
                                int signalImage = get4GSignalImage(Integer.parseInt(signalStrength), false);
                                showSignalUI(signalImage);
                            }
                        }
                    }
                    return true;
                }
            });
        } else {
            mCmdNet.getNetCardInfo(mDid, new CmdCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(String result, Intent intent) {
                    // Only 4G card types and "wifi" lead anywhere; for any other netcardType no
                    // signal icon is requested.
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
        // Battery state is fetched independently of which network branch ran above.
        new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                POWER_MANAGEMENT powerInfo = XmlUtils.parsePowerManagement(result);
                showPower(powerInfo);
                return true;
            }
        });
    }

    private void getNetCfg() {
        mCmdNet.getNetCfg(mDid, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String result, Intent intent) {
                // Only the first entry of type "wireless" is used; its MAC identifies the
                // interface whose SSID is asked for next.
                List<NetworkVO> list = (List<NetworkVO>) intent.getSerializableExtra("network");
                if (list == null) {
                    return true;
                }
                for (NetworkVO networkVO : list) {
                    String type = networkVO.getType();
                    if ("wireless".equals(type)) {
                        getWifiInfo(networkVO.getMac());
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
            public boolean onSuccess(String result, Intent intent) {
                String wifiName = intent.getStringExtra("ssid");
                initWifiSignalStrength(wifiName);
                return true;
            }
        });
    }

    private void initWifiSignalStrength(final String ssid) {
        // An empty SSID is taken as "not connected", and the icon stays hidden.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                CmdWifiAccessPointList cmdWifiAccessPointList = new CmdWifiAccessPointList(mCmdManager);
                // WifiSignal == 1 means the device reports its own link strength directly;
                // otherwise the access-point scan list is searched for the connected SSID.
                if (dev_cap.WifiSignal == 1) {
                    cmdWifiAccessPointList.getWireAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String result, Intent intent) {
                            WireInfo info = ModelConverter.convertXml(result, WireInfo.class);
                            if (info == null) {
                                return true;
                            }
                            int strength = info.WifiSignalStrength;
                            setSignal(strength);
                            return true;
                        }
                    });
                } else {
                    cmdWifiAccessPointList.getWifiAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String result, Intent intent) {
                            List<APListVO> ssidList = XmlUtils.parseWIFIList(result);
                            if (ssidList == null || ssidList.isEmpty()) {
                                return true;
                            }
                            for (APListVO mApListVO : ssidList) {
                                // SSIDs are matched case-insensitively; every matching entry calls
                                // setSignal, so the last match decides the icon.
                                if (!ssid.equalsIgnoreCase(mApListVO.getSsid())) {
                                    continue;
                                }
                                int strength = Integer.parseInt(mApListVO.getSignal());
                                setSignal(strength);
                            }
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                // On capability failure only the default handling runs, and no Wi-Fi icon is
                // shown.
                super.onFailed();
            }
        });
    }

    /**
     * Quartile bands on a 0-100 strength: 80 gives wifi_01, 60 gives wifi_02, 30 gives wifi_03,
     * and anything below 25 (including negatives) gives wifi_04.
     */
    private void setSignal(int signal) {
        if (signal >= 75) {
            ivSignal.setImageResource(R.drawable.ic_white_wifi_01);
        } else if (signal >= 50) {
            ivSignal.setImageResource(R.drawable.ic_white_wifi_02);
        } else if (signal >= 25) {
            ivSignal.setImageResource(R.drawable.ic_white_wifi_03);
        } else {
            ivSignal.setImageResource(R.drawable.ic_white_wifi_04);
        }
        ivSignal.setVisibility(View.VISIBLE);
    }

    private void showPower(POWER_MANAGEMENT powerInfo) {
        // Without a reported percentage the battery icon is never made visible.
        if (powerInfo == null
                || CommonUtils.isEmpty(powerInfo.CurrentPowerPercentage)) {
            return;
        }
        ivBattery.setVisibility(View.VISIBLE);
        int percentage = powerInfo.getPowerPercentage();
        // PowerStatus "2" is the only value treated as charging.
        boolean isCharging = "2".equals(powerInfo.PowerStatus);
        int resId = 0;
        // Buckets are 0, 1-20, 21-40, 41-60, 61-80, 81-99 and 100, each with a charging variant;
        // e.g. 45 not charging gives ic_power_60, and 90 charging reuses ic_power_80_charge.
        if (percentage == 0) {
            if (!isCharging) {
                resId = R.drawable.ic_power_0;
            } else {
                resId = R.drawable.ic_power_20_charge;
            }
        } else if (percentage > 20) {
            if (percentage <= 40) {
                if (isCharging) {
                    resId = R.drawable.ic_power_40_charge;
                } else {
                    resId = R.drawable.ic_power_40;
                }
            } else if (percentage <= 60) {
                if (isCharging) {
                    resId = R.drawable.ic_power_60_charge;
                } else {
                    resId = R.drawable.ic_power_60;
                }
            } else if (percentage <= 80) {
                if (!isCharging) {
                    resId = R.drawable.ic_power_80;
                } else {
                    resId = R.drawable.ic_power_80_charge;
                }
            } else if (percentage >= 100) {
                if (percentage == 100) {
                    if (!isCharging) {
                        resId = R.drawable.ic_power_100_new;
                    } else {
                        resId = R.drawable.ic_power_100_charge;
                    }
                }
            } else {
                if (!isCharging) {
                    resId = R.drawable.ic_power_90;
                } else {
                    resId = R.drawable.ic_power_80_charge;
                }
            }
        } else {
            if (!isCharging) {
                resId = R.drawable.ic_power_20;
            } else {
                resId = R.drawable.ic_power_20_charge;
            }
        }

        ivBattery.setImageResource(resId);
    }

    private void get4GInfo() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                // A missing capability falls back to the config command; version 1 uses the
                // card-info command, whose signal is a small level rather than a percentage.
                if (dev_cap != null && dev_cap._4GConfigUIVersion == 1) {
                    get4GCardInfo();
                } else {
                    get4GCardCfg();
                }
            }
        });
    }

    private void get4GCardInfo() {
        new Cmd4GCardInfo(mCmdManager).get4GCardInfo(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                Card4GInfo info = EasyGson.fromXml(result, Card4GInfo.class);
                if (info == null) {
                    return true;
                }
                String operator = info.operator;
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
                // The level is mapped with the flag set, so 0-3 select cctv_wifi_1 to cctv_wifi_4.
                int signalVal = Integer.parseInt(info.signalstrength);
                int resId = get4GSignalImage(signalVal, true);
                showSignalUI(resId);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogUtils.e("get4GCardInfo", "onTimeOut");
            }
        });
    }

    private void get4GCardCfg() {
        new Cmd4GCardInfo(mCmdManager).get4GCardCfg(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                CFG_4GCARD cfg4gcard = XmlUtils.parse4GCARDCFG(result);
                // An empty or negative SignalVal is treated as "no reading" and nothing is drawn.
                if (cfg4gcard == null || TextUtils.isEmpty(cfg4gcard.SignalVal) || Integer.parseInt(cfg4gcard.SignalVal) < 0) {
                    return true;
                }
                int signalVal = Integer.parseInt(cfg4gcard.SignalVal);
                int resId = get4GSignalImage(signalVal, false);
                showSignalUI(resId);
                return true;
            }
        });
    }

    protected void showSignalUI(int signalResId) {
        ivSignal.setVisibility(View.VISIBLE);
        ivSignal.setImageResource(signalResId);
    }

    /**
     * Two scales: with mislimax true, levels 0-3 map to cctv_wifi_1..4 and any other value keeps
     * cctv_wifi_5. Otherwise 20-wide bands apply: 81+ gives 5, 61-80 gives 4, 41-60 gives 3, 21-40
     * gives 2, and 20 or below (including negatives) gives 1. For example, 55 gives cctv_wifi_3.
     */
    protected int get4GSignalImage(int signalVal, boolean mislimax) {
        int signalRes = R.drawable.cctv_wifi_5;
        if (mislimax) {
            if (signalVal == 0) {
                signalRes = R.drawable.cctv_wifi_1;
            } else if (signalVal == 1) {
                signalRes = R.drawable.cctv_wifi_2;
            } else if (signalVal == 2) {
                signalRes = R.drawable.cctv_wifi_3;
            } else if (signalVal == 3) {
                signalRes = R.drawable.cctv_wifi_4;
            }
        } else {
            if (signalVal >= 81) {
                signalRes = R.drawable.cctv_wifi_5;
            } else if ((signalVal >= 61) && (signalVal <= 80)) {
                signalRes = R.drawable.cctv_wifi_4;
            } else if ((signalVal >= 41) && (signalVal <= 60)) {
                signalRes = R.drawable.cctv_wifi_3;
            } else if ((signalVal >= 21) && (signalVal <= 40)) {
                signalRes = R.drawable.cctv_wifi_2;
            } else if (signalVal <= 20) {
                signalRes = R.drawable.cctv_wifi_1;
            }
        }
        return signalRes;
    }
}

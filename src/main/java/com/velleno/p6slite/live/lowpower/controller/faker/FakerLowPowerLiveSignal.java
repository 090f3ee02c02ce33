/*
 * Shows a live view's status readings in the title bar: the mobile operator name, a
 * signal-strength icon and a battery icon, each filled in from replies to device commands.
 * initView inflates the views into the host title layout, and initData then starts the queries.
 * initData takes one of two signal routes. Devices that pass the AOV check on a China server read
 * the SIM card list. Other devices first ask for the network card type, then chain into 4G or
 * Wi-Fi queries. The power configuration is requested separately in both cases, so the battery
 * icon is filled in independently of the signal.
 */
package com.velleno.p6slite.live.lowpower.controller.faker;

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

public class FakerLowPowerLiveSignal extends BaseLiveController{

    /**
     * Host title bar that receives the inflated views; it must contain views with the ids btn_set
     * and btn_back, because the layout rules below position against them.
     */
    private RelativeLayout rvTitle;
    /**
     * The code sets this icon to VISIBLE only when a signal reading arrives, either as a
     * background drawable (4G percentage paths) or as an image resource (Wi-Fi and 4G level
     * paths).
     */
    private ImageView ivSignal;
    private ImageView ivBattery;

    /**
     * Set only when the reported operator matches one of three known operator strings; any other
     * operator leaves the text unchanged.
     */
    private TextView tvOperator;


    /**
     * Used for the network card type, network configuration and Wi-Fi info queries; it shares the
     * controller's command manager.
     */
    private CmdNet mCmdNet;

    public FakerLowPowerLiveSignal(View root, RelativeLayout rv) {
        super(root);
        rvTitle = rv;
        mCmdNet = new CmdNet(mCmdManager);
    }

    @Override
    protected void initView() {
        // Inflated with attachToRoot false so that the layout params from getParams can be applied
        // when the view is added explicitly.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_low_power_signal,rvTitle,false);
        ivSignal = view.findViewById(R.id.low_power_signal);
        ivBattery = view.findViewById(R.id.low_power_battery);
        rvTitle.addView(view,getParams());

        View operatorView = LayoutInflater.from(mContext).inflate(R.layout.layout_low_power_operator,rvTitle,false);
        tvOperator = operatorView.findViewById(R.id.low_power_operator);
        rvTitle.addView(operatorView,getOperatorParams());
    }

    /**
     * Places the signal and battery group to the left of the settings button, vertically centred;
     * the negative 10 dp right margin pulls it towards that button.
     */
    protected RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = ScreenUtils.dip2px(mContext,-10f);
        params.addRule(RelativeLayout.LEFT_OF,R.id.btn_set);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }

    /**
     * Places the operator label to the right of the back button, with a negative 10 dp left
     * margin.
     */
    private RelativeLayout.LayoutParams getOperatorParams(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = ScreenUtils.dip2px(mContext,-10f);
        params.addRule(RelativeLayout.RIGHT_OF,R.id.btn_back);
        return params;
    }

    @Override
    public void initData() {
        // Devices that pass the AOV check on a China server report SIM details directly; every
        // other device is asked for its network card type first.
        if (DeviceUtils.isAOV(mDeviceInfo) && ErpCustom.isServerChina()) {
            new Cmd4GCardInfo(mCmdManager).getSIMInfo(mDid, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String result, Intent intent) {
                    // The reply is treated as a 4G live session; the CCTV 4G flag is set as well
                    // when the device qualifies.
                    dismissCommonDialog();
                    DevicesManage.getInstance().set4GLive(true);
                    if (DeviceUtils.isCCTV4gPlay(mDeviceInfo)) {
                        DevicesManage.getInstance().setCctv4GLive(true);
                    }
                    Card4GModule card4GModule = EasyGson.fromXml(result,Card4GModule.class);
                    if (card4GModule != null && card4GModule.cardInfoList != null) {
                        for (int i = 0; i < card4GModule.cardInfoList.size(); i++) {
                            Card4GModule.CardInfoBean simBean = card4GModule.cardInfoList.get(i);
                            // Only SIM cards flagged "true" for isInUse update the display; if
                            // several are in use, the last one in the list sets the final operator
                            // and icon.
                            if("true".equals(simBean.isInUse)){
                                String operator = simBean.operator;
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
                                if(!TextUtils.isEmpty(simBean.signalStrength)){
                                    int progress = Integer.parseInt(simBean.signalStrength);
                                    int cctvWifi = R.drawable.cctv_wifi_5;
                                    // Maps a percentage to five icons: 81 and above keeps
                                    // cctv_wifi_5, 61–80 gives 4, 41–60 gives 3, 21–40 gives 2,
                                    // and 20 or less gives 1. For example, 55 falls in 41–60 and
                                    // shows cctv_wifi_3, and a negative value shows cctv_wifi_1.
                                    if (progress < 81) {
                                        if (progress >= 61 && progress <= 80) {
                                            cctvWifi = R.drawable.cctv_wifi_4;
                                        } else if (progress >= 41 && progress <= 60) {
                                            cctvWifi = R.drawable.cctv_wifi_3;
                                        } else if (progress >= 21 && progress <= 40) {
                                            cctvWifi = R.drawable.cctv_wifi_2;
                                        } else if (progress <= 20) {
                                            cctvWifi = R.drawable.cctv_wifi_1;
                                        }
                                    }
                                    ivSignal.setVisibility(View.VISIBLE);
                                    ivSignal.setBackground(mContext.getResources().getDrawable(cctvWifi));
                                }
                            }
                        }
                    }
                    return true;
                }
            });
        } else {
            mCmdNet.getNetCardInfo(mDid, new CmdCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(String cmd, Intent cmdIntent) {
                    String netcardType = cmdIntent.getStringExtra("netcardType");
                    // Any cellular type (3G, 4G or 5G) marks the session as 4G live and goes
                    // through the 4G capability check; "wifi" goes through the network config
                    // lookup; other types show no signal icon.
                    if ("3G".equals(netcardType)
                        || "4G".equals(netcardType)
                        || "5G".equals(netcardType)) {
                        DevicesManage.getInstance().set4GLive(true);
                        if(DeviceUtils.isCCTV4gPlay(mDeviceInfo)){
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


        // Requested for every device regardless of the signal branch; a null result or an empty
        // percentage is ignored in showPower.
        new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmd, Intent cmdIntent) {
                POWER_MANAGEMENT info = XmlUtils.parsePowerManagement(cmd);
                showPower(info);
                return true;
            }
        });
    }

    /**
     * Step one of the Wi-Fi path: finds the first interface whose type is "wireless" and passes
     * its MAC to getWifiInfo; later wireless entries are ignored.
     */
    private void getNetCfg() {
        mCmdNet.getNetCfg(mDid, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String cmd, Intent cmdIntent) {
                List<NetworkVO> networkList = (List<NetworkVO>) cmdIntent.getSerializableExtra("network");
                if (networkList == null) {
                    return true;
                }
                for (NetworkVO vo : networkList) {
                    if ("wireless".equals(vo.getType())) {
                        getWifiInfo(vo.getMac());
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Step two of the Wi-Fi path: reads the SSID the device is connected to on that interface and
     * hands it to initWifiSignalStrength.
     */
    private void getWifiInfo(String mac) {
        mCmdNet.getWifiInfo(mDid, mac, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String cmd, Intent cmdIntent) {
                String ssid = cmdIntent.getStringExtra("ssid");
                initWifiSignalStrength(ssid);
                return true;
            }
        });
    }

    /**
     * 设置wifi的信号强度
     */
    private void initWifiSignalStrength(final String ssid) {
        // An empty or null SSID stops the chain, so no access-point query is made and the icon
        // stays hidden.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                CmdWifiAccessPointList mCmdWifiAccessPointList = new CmdWifiAccessPointList(mCmdManager);
                // When the capability reports WifiSignal as 1, the device gives its own signal
                // percentage directly; otherwise the code scans the access point list and matches
                // the SSID.
                if (devCap.WifiSignal == 1) {
                    mCmdWifiAccessPointList.getWireAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String cmd, Intent cmdIntent) {
                            WireInfo info = ModelConverter.convertXml(cmd, WireInfo.class);
                            if (info == null) {
                                return true;
                            }
                            int percent = info.WifiSignalStrength;
                            setSignal(percent);
                            return true;
                        }
                    });
                } else {
                    mCmdWifiAccessPointList.getWifiAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String cmd, Intent cmdIntent) {
                            List<APListVO> apListtemp = XmlUtils.parseWIFIList(cmd);
                            if (apListtemp == null || apListtemp.isEmpty()) {
                                return true;
                            }
                            // SSIDs are compared without regard to case and the loop does not
                            // break, so each matching entry calls setSignal and the last match
                            // decides the icon.
                            for (APListVO apList : apListtemp) {
                                if (!ssid.equalsIgnoreCase(apList.getSsid())) {
                                    continue;
                                }
                                int percent = Integer.parseInt(apList.getSignal());
                                setSignal(percent);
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
     * Maps a 0–100 Wi-Fi percentage to four icons, with 01 being the strongest: 75 and above gives
     * 01, 50–74 gives 02, 25–49 gives 03, and anything lower gives 04. For example, 60 shows
     * ic_white_wifi_02.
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


    /**
     * 显示电池电量
     */
    private void showPower(POWER_MANAGEMENT info) {
        // Returns before making the battery icon visible, so a device with no percentage shows no
        // battery at all.
        if (info == null || CommonUtils.isEmpty(info.CurrentPowerPercentage)) {
            return;
        }

        ivBattery.setVisibility(View.VISIBLE);

        int percent = info.getPowerPercentage();
        // PowerStatus "2" is read as charging. Each band then picks a plain or charging icon: 0
        // and 1–20 share the 20 charge icon, and 81–99 share the 80 charge icon. For example, 95
        // while not charging gives ic_power_90.
        boolean isCharge = "2".equals(info.PowerStatus);
        int res = 0;
        if (percent == 0) {
            res = !isCharge ? R.drawable.ic_power_0 : R.drawable.ic_power_20_charge;
        } else if (percent <= 20) {
            res = !isCharge ? R.drawable.ic_power_20 : R.drawable.ic_power_20_charge;
        } else if (percent <= 40) {
            res = isCharge ? R.drawable.ic_power_40_charge : R.drawable.ic_power_40;
        } else if (percent <= 60) {
            res = isCharge ? R.drawable.ic_power_60_charge : R.drawable.ic_power_60;
        } else if (percent <= 80) {
            res = !isCharge ? R.drawable.ic_power_80 : R.drawable.ic_power_80_charge;
        } else if (percent < 100) {
            res = !isCharge ? R.drawable.ic_power_90 : R.drawable.ic_power_80_charge;
        } else if (percent == 100) {
            res = isCharge ? R.drawable.ic_power_100_charge : R.drawable.ic_power_100_new;
        }
        ivBattery.setImageResource(res);
    }

    /**
     * The 4G UI version in the device capability decides the query: version 1 uses the card info
     * command with a 0–3 signal level, and any other version, or a null capability, uses the card
     * config command with a percentage.
     */
    private void get4GInfo() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                if(devCap != null && devCap._4GConfigUIVersion == 1){
                    get4GCardInfo();
                } else{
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
                switch (operator){
                    case "CHN-UNICOM":
                        tvOperator.setText(R.string.china_unicom);
                        break;
                    case "CHINA MOBILE":
                        tvOperator.setText(R.string.china_mobile);
                        break;
                    case "CHN-CT":
                        tvOperator.setText(R.string.china_telecom);
                        break;
                }
                // The signal value here is a level, not a percentage: 0 through 3 map to
                // cctv_wifi_1 through 4, and any other value, including 4 or a negative number,
                // falls to cctv_wifi_5.
                int signalstrength = Integer.parseInt(info.signalstrength);
                int res;
                switch (signalstrength) {
                    case 0:
                        res = R.drawable.cctv_wifi_1;
                        break;
                    case 1:
                        res = R.drawable.cctv_wifi_2;
                        break;
                    case 2:
                        res = R.drawable.cctv_wifi_3;
                        break;
                    case 3:
                        res = R.drawable.cctv_wifi_4;
                        break;
                    default:
                        res = R.drawable.cctv_wifi_5;
                }
                ivSignal.setVisibility(View.VISIBLE);
                ivSignal.setImageResource(res);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogUtils.e("get4GCardInfo", "onTimeOut");

            }
        });
    }

    private void get4GCardCfg(){
        new Cmd4GCardInfo(mCmdManager).get4GCardCfg(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                CFG_4GCARD cfg_4GCARD = XmlUtils.parse4GCARDCFG(result);
                if (cfg_4GCARD != null) {
                    // Negative or empty SignalVal values are skipped, leaving the icon as it was;
                    // valid values use the same five percentage bands as the SIM info path.
                    if (!TextUtils.isEmpty(cfg_4GCARD.SignalVal) && Integer.parseInt(cfg_4GCARD.SignalVal) >= 0) {
                        int progress = Integer.parseInt(cfg_4GCARD.SignalVal);
                        int cctvWifi = R.drawable.cctv_wifi_5;
                        if (progress < 81) {
                            if (progress >= 61 && progress <= 80) {
                                cctvWifi = R.drawable.cctv_wifi_4;
                            } else if (progress >= 41 && progress <= 60) {
                                cctvWifi = R.drawable.cctv_wifi_3;
                            } else if (progress >= 21 && progress <= 40) {
                                cctvWifi = R.drawable.cctv_wifi_2;
                            } else if (progress <= 20) {
                                cctvWifi = R.drawable.cctv_wifi_1;
                            }
                        }
                        ivSignal.setVisibility(View.VISIBLE);
                        ivSignal.setBackground(mContext.getResources().getDrawable(cctvWifi));
                    }
                }
                return true;
            }
        });
    }
}

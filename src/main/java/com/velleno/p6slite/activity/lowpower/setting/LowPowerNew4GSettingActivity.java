/*
 * Settings screen for a low-power camera on 4G or Wi-Fi, built on LowPower4GSettingActivity. Once
 * getDeviceCap succeeds, it caches the capability, builds four cards (types 1 to 4), and then
 * sends separate device queries. Their callbacks fill in the card subtitles and the header views
 * for charge, signal and network. Card clicks go by card type to sub-screens and pass along the
 * fetched power-management config; the work-mode screen sends back an edited config under request
 * 1000. The fields devCap, devicePowerManageCfgInfo and isBlackLightFullColor are written only by
 * asynchronous callbacks, so a click made before a response arrives still sees null or false.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aov.setting.AOVInfoActivity;
import com.velleno.p6slite.activity.aov.setting.AOVLightingActivity;
import com.velleno.p6slite.activity.lowpower.BatteryManagerActivity;
import com.velleno.p6slite.adapter.LowPower4GSettingAdapter;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.network.CmdWifiAccessPointList;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.system.CmdAovOperatingMode;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.kotlin.module.wifi_setting.WifiSettingActivity;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DevicePowerManageCfgInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.WireInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PIR_DETECT;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.List;

public class LowPowerNew4GSettingActivity extends LowPower4GSettingActivity {
    protected TextView tvChargeStatus;

    /**
     * Last parsed power report. It is written only inside the showPower callback.
     */
    private POWER_MANAGEMENT powerInfo;
    private ArrowView arrowWifi;
    /**
     * Power-management config from the device or from the work-mode screen's result. It is passed
     * as an extra to the detection and work-mode screens, and stays null until a response parses.
     */
    private DevicePowerManageCfgInfo devicePowerManageCfgInfo;
    /**
     * Set to true only when the light capability reports NightModeConfig 1. It is never reset to
     * false, and gotoLightManage reads it to choose the lighting screen.
     */
    private boolean isBlackLightFullColor;

    /**
     * SSID from the last getWifiInfo response, later used to find the matching access point.
     */
    private String curWifiName;
    private ArrowView arrowPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_new_4g_setting;
    }

    @Override
    public void setUpView() {
        super.setUpView();
        tvChargeStatus = findViewById(R.id.tv_charge_status);
        arrowWifi = findViewById(R.id.arrow_wifi);
        arrowPosition = findViewById(R.id.arrow_position);
        // Keeps a recyclerView that the parent may already have bound and looks it up only when
        // the field is still null.
        if (recyclerView == null) {
            recyclerView = findViewById(R.id.recyclerView);
        }
        // Two-column grid with vertical scrolling turned off, so the cards are laid out as a fixed
        // block and do not scroll inside the page.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new LowPower4GSettingAdapter(this);
        // The click payload's type is the same number passed to addCard (1 detection, 2 battery, 3
        // alarm, 4 work mode). Null payloads and unknown types do nothing.
        adapter.setOnItemClickListener(param -> {
            if (param == null) {
                return;
            }
            switch (param.type) {
                case 1:
                    geDetectManage();
                    break;
                case 2:
                    //电池设置，电池管理
                    gotoBatteryManage();
                    break;
                case 3:
                    //推送报警
                    gotoAlarmManage();
                    break;
                case 4:
                    //工作模式
                    gotoWork();
                    break;
            }
        });
        recyclerView.setAdapter(adapter);

        // Opens the nursing-position screen with mDid. The arrow only becomes visible through
        // getPTZCap.
        arrowPosition.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, LowPowerNursingPositionActivity.class);
            intent.putExtra("did", mDid);
            mContext.startActivity(intent);
        });
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        arrowWifi.setOnClickListener(v -> {
            // Debounces rapid taps so that only one Wi-Fi settings screen is started.
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            Intent intent = new Intent(mContext, WifiSettingActivity.class);
            intent.putExtra("did", did);
            // Boolean extra network_type=true is handed to WifiSettingActivity along with the
            // device id.
            intent.putExtra("network_type", true);
            mContext.startActivity(intent);
        });
        layoutInfo.setOnClickListener(v -> {
            // AOV devices get their own info screen; every other device goes to
            // LowPowerInfoActivity.
            if (DeviceUtils.isAOV(deviceInfo)) {
                startNextActivity(did, AOVInfoActivity.class);
            } else {
                Intent intent = new Intent(mContext, LowPowerInfoActivity.class);
                intent.putExtra("did", did);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected void getDeviceCap() {
        // Entry point for the whole screen's data load. Every device query below starts from this
        // success callback.
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // Caches the capability in FList before addCard runs, because addCard, showPower
                // and gotoBatteryManage read BatteryManage back from FList.getCap(did).
                FList.getInstance().addCap(did, cap);

                dismissCommonDialog();
                // The cards must exist before the query callbacks below call updateCard on them by
                // type number.
                addCard(cap);
                notifyAfterAdd();

                getCardInfo(cap);
                showPower(cap);
                showMotion();
                showVersion();
                showPosition(cap);
                // Keeps the server attribute HomeNoPlayback in step with the device. If the local
                // value is empty and the device has one, it is added; if the device value is
                // non-empty and differs, it is replaced. The local copy is then overwritten either
                // way, even with an empty device value.
                if (TextUtils.isEmpty(deviceInfo.HomeNoPlayback) && !TextUtils.isEmpty(cap.HomeNoPlayback)) {
                    ErpServerApi.addAttr5New(LowPowerNew4GSettingActivity.this, did, "HomeNoPlayback", cap.HomeNoPlayback);
                } else if (!TextUtils.isEmpty(cap.HomeNoPlayback) && !cap.HomeNoPlayback.equals(deviceInfo.HomeNoPlayback)) {
                    ErpServerApi.replaceAttrNew(LowPowerNew4GSettingActivity.this, did, "HomeNoPlayback", cap.HomeNoPlayback);
                }
                deviceInfo.HomeNoPlayback = cap.HomeNoPlayback;
                deviceInfo.cloud_upgrade = cap.cloud_upgrade;
                // The update arrow is only ever shown here, never hidden. Any casing of "true"
                // counts.
                if ("true".equalsIgnoreCase(deviceInfo.cloud_upgrade)) {
                    arrowUpdate.setVisibility(View.VISIBLE);
                }
                // The light capability is fetched only when the device advertises LightCapability;
                // otherwise isBlackLightFullColor stays false.
                if (cap.LightCapability) {
                    LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                        @Override
                        public void onSuccess(LightCapBean lightCapBean) {
                            if (lightCapBean != null
                                    && lightCapBean.LightMode.BlackLightFullColor != null
                                    && lightCapBean.LightMode.BlackLightFullColor.NightModeConfig == 1) {
                                isBlackLightFullColor = true;
                            }
                        }
                    });
                }
                // devCap is stored before the power-management request so that gotoWork and
                // onActivityResult can check PowerModeV2.
                devCap = cap;
                getDevicePowerManageCfg(cap);
            }
        });
    }

    /**
     * Only ConfigVersion 2 devices query PTZ capability; a null cap or any other version leaves
     * the position arrow untouched.
     */
    protected void showPosition(DEV_CAP cap) {
        if (cap == null || cap.ConfigVersion != 2) {
            return;
        }
        getPTZCap();
    }

    protected void getPTZCap() {
        PtzCapManager.INSTANCE.getPtzCap(did, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptz) {
                // Because && binds tighter than ||, this branch is taken when ptz or Guard is
                // null, when Guard is unsupported, or when the version is not "2" and the device
                // is not AOV. If none of these holds, visibility is left as it was.
                if (ptz == null || ptz.Guard == null || !ptz.Guard.Support
                        || (!"2".equals(ptz.Guard.Version)) && !DeviceUtils.isAOV(deviceInfo)) {
                    // Non-X26N devices show the arrow for any of these cases. X26N devices show it
                    // only when Guard is present and supported.
                    if (!DeviceUtils.isX26NDevice(deviceInfo)) {
                        arrowPosition.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (ptz != null && ptz.Guard != null && ptz.Guard.Support) {
                        arrowPosition.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Chooses the V2 or the legacy request from cap.PowerModeV2. Both variants parse into the same
     * model and close the common dialog whether they get a response or time out.
     */
    private void getDevicePowerManageCfg(DEV_CAP cap) {
        if (cap.PowerModeV2) {
            new CmdAovOperatingMode(mCmdManager).getDevicePowerManageCfgV2(mDid, new CmdSerialCallback(mCmdHandler) {

                @Override
                protected boolean onResult(String responseXml, Intent extraInfo) {
                    dismissCommonDialog();
                    devicePowerManageCfgInfo = ModelConverter.convertXml(responseXml, DevicePowerManageCfgInfo.class);
                    if (devicePowerManageCfgInfo != null) {
                        // Passes the cap so that setValue reads the V2 workMode field.
                        setValue(cap);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                }
            });
            // Returns so that the legacy request below is not also sent.
            return;
        }
        new CmdAovOperatingMode(mCmdManager).getDevicePowerManageCfg(mDid, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String responseXml, Intent extraInfo) {
                dismissCommonDialog();
                devicePowerManageCfgInfo = ModelConverter.convertXml(responseXml, DevicePowerManageCfgInfo.class);
                if (devicePowerManageCfgInfo != null) {
                    // Passes null on purpose so that setValue reads the legacy deviceWorkMode
                    // field.
                    setValue(null);
                }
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
     * Turns the numeric mode into card 4's subtitle. V2 devices read workMode (0 to 3) and the
     * rest read deviceWorkMode (0 to 4), with different number-to-label tables. For example, V2
     * workMode 2 and legacy deviceWorkMode 4 give the same AOV label. An unmapped number leaves
     * the subtitle empty.
     */
    private void setValue(DEV_CAP cap) {
        String mode = "";
        if (cap != null && cap.PowerModeV2) {
            switch (devicePowerManageCfgInfo.workMode) {
                case 0:
                    mode = getString(R.string.mine_50);
                    break;
                case 1:
                    mode = getString(R.string.mine_48);
                    break;
                case 2:
                    mode = getString(R.string.AOV_mode);
                    break;
                case 3:
                    mode = getString(R.string.aov_intelligent_mode);
                    break;
            }
        } else {
            switch (devicePowerManageCfgInfo.deviceWorkMode) {
                case 0:
                    mode = getString(R.string.mine_45);
                    break;
                case 1:
                    mode = getString(R.string.mine_48);
                    break;
                case 2:
                    mode = getString(R.string.mine_50);
                    break;
                case 3:
                    mode = getString(R.string.mine_42);
                    break;
                case 4:
                    mode = getString(R.string.AOV_mode);
                    break;
            }
        }
        updateCard(4, mode);
    }

    @Override
    protected void showMotion() {
        // Asks for the PIR settings with argument 1 and a callback that has no handler. The
        // callback returns false, unlike the other callbacks here, which return true.
        new CmdMotion(mCmdManager).getMotionPir(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent extraInfo) {
                LogUtils.e("TAG", "responseXml = " + responseXml);
                PIR_DETECT pir_detect = XmlUtils.parsePirDetect(responseXml);
                String distance = "";
                if (pir_detect != null) {
                    // Maps the sensitivity low, middle or high to a near, mid or far distance
                    // label. Any other string leaves distance empty, which clears card 1's
                    // subtitle.
                    switch (pir_detect.senstive) {
                        case "low":
                            distance = mContext.getString(R.string.detection_distance) + ": " + mContext.getString(R.string.link_camera_distance_nearly);
                            break;
                        case "middle":
                            distance = mContext.getString(R.string.detection_distance)+ ": " + mContext.getString(R.string.link_camera_distance_mid);
                            break;
                        case "high":
                            distance = mContext.getString(R.string.detection_distance)+ ": " + mContext.getString(R.string.link_camera_distance_far);
                            break;
                    }
                    updateCard(1, distance);
                }
                return false;
            }
        });
    }

    protected void geDetectManage() {
        Intent intent = new Intent(mContext, LowPowerXTDetectManageActivity.class);
        intent.putExtra("did", did);
        // The config extra is null if the power-management response has not arrived yet.
        intent.putExtra("devicePowerManageCfgInfo", devicePowerManageCfgInfo);
        startActivity(intent);
    }

    protected void gotoBatteryManage() {
        // Cards and navigation use the same BatteryManage test, so the card label always matches
        // the screen it opens.
        if (FList.getInstance().getCap(did)!=null&&FList.getInstance().getCap(did).BatteryManage) {
            //电池管理
            startNextActivity(did, BatteryManagerActivity.class);
        }else{
            startNextActivity(did, LowPowerBatteryActivity.class);
        }
    }

    @Override
    protected void gotoAlarmManage() {
        startNextActivity(did, LowPowerNewAlarmManageActivity.class);
    }

    protected void gotoWork() {
        Intent intent;
        // Opens the V2 or legacy editor according to the cached capability. If devCap is still
        // null, the legacy editor is used.
        if (devCap != null && devCap.PowerModeV2) {
            intent = new Intent(mContext, LowPowerOperatingModeV2Activity.class);
        } else {
            intent = new Intent(mContext, LowPowerOperatingModeActivity.class);
        }
        intent.putExtra("did", did);
        intent.putExtra("devicePowerManageCfgInfo", devicePowerManageCfgInfo);
        // Request code 1000 is matched in onActivityResult to take back the edited config.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void gotoLightManage() {
        if (isBlackLightFullColor) {
            startNextActivity(did, AOVLightingActivity.class);
        } else {
            startNextActivity(did, LightingAndNightNewVisionActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is used; a cancel keeps the current config and
        // subtitle.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1000:
                    //工作模式
                    devicePowerManageCfgInfo = (DevicePowerManageCfgInfo) data.getSerializableExtra("devicePowerManageCfgInfo");
                    if (devicePowerManageCfgInfo != null) {
                        // devCap chooses the label table, as in getDevicePowerManageCfg.
                        setValue(devCap);
                    }
                    break;
            }
        }
    }

    @Override
    protected void addCard(DEV_CAP cap) {
        Drawable detectDrawable = getDrawable(R.drawable.yund_icon02);
        addCard(getString(R.string.low_power_detete_setting), null, detectDrawable, 1);

        Drawable batteryDrawable;
        String battery;
        // Devices with BatteryManage get the battery-management icon and title; the others get the
        // plain power-setting card.
        if (FList.getInstance().getCap(did)!=null&&FList.getInstance().getCap(did).BatteryManage) {
            //电池管理
            batteryDrawable = getDrawable(R.drawable.battery_management);
            battery = getString(R.string.battery_management);
        } else {
            batteryDrawable = getDrawable(R.drawable.dysz_icon02);
            battery = getString(R.string.low_power_power_setting);
        }
        addCard(battery, null, batteryDrawable, 2);

        Drawable alarmDrawable = getDrawable(R.drawable.bj_icon04);
        addCard(getString(R.string.push_alarm), null, alarmDrawable, 3);

        Drawable workDrawable = getDrawable(R.drawable.gongz_icon01);
        addCard(getString(R.string.operating_mode), null, workDrawable, 4);
    }

    @Override
    protected void showPower(DEV_CAP cap) {
        // Fills the header charge text and status badge, then card 2's power-source subtitle, from
        // one power report.
        new CmdPowerConfig(mCmdManager).getPowerConfig(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent extraInfo) {
                powerInfo = XmlUtils.parsePowerManagement(responseXml);
                if (powerInfo != null) {
                    // The header is touched only when a percentage is present; card 2 below is
                    // still updated without one.
                    if (!TextUtils.isEmpty(powerInfo.CurrentPowerPercentage)) {
                        int percentage = powerInfo.getPowerPercentage();
                        tvCharge.setText(String.format(mContext.getString(R.string.device_charge), percentage + "%"));
                        // A full battery wins over PowerStatus. For example, 100 percent with
                        // status "1" still shows the full-status label in green.
                        if (percentage == 100) {
                            tvChargeStatus.setText(getString(R.string.power_status4));
                            tvChargeStatus.setTextColor(getResources().getColor(R.color.color_23ce68));
                            tvChargeStatus.setBackgroundResource(R.drawable.bg_corner_23ce86_4dp);
                        } else if ("2".equalsIgnoreCase(powerInfo.PowerStatus)) {
                            tvChargeStatus.setText(getString(R.string.power_status3));
                            tvChargeStatus.setTextColor(getResources().getColor(R.color.color_23ce68));
                            tvChargeStatus.setBackgroundResource(R.drawable.bg_corner_23ce86_4dp);
                        } else if ("1".equalsIgnoreCase(powerInfo.PowerStatus)) {
                            tvChargeStatus.setText(getString(R.string.low_power_power_not_power));
                            tvChargeStatus.setTextColor(getResources().getColor(R.color.color_ff757b));
                            tvChargeStatus.setBackgroundResource(R.drawable.bg_corner_ff757b_4dp);
                        } else {
                            tvChargeStatus.setVisibility(View.GONE);
                        }
                    }
                    // Status "2" labels the source as solar and anything else as battery. With
                    // BatteryManage, the label is prefixed by the supply-mode caption and a
                    // full-width colon.
                    if ("2".equals(powerInfo.PowerStatus)) {
                        String sun;
                        if (FList.getInstance().getCap(did)!=null&&FList.getInstance().getCap(did).BatteryManage){
                            sun=getString(R.string.power_supply_mode)+"："+getString(R.string.sun_power);
                        }else{
                            sun=getString(R.string.low_power_sun);
                        }

                        updateCard(2, sun);
                    } else {
                        String sun;
                        if (FList.getInstance().getCap(did)!=null&&FList.getInstance().getCap(did).BatteryManage){
                            sun=getString(R.string.power_supply_mode)+"："+getString(R.string.battery);
                        }else{
                            sun=getString(R.string.low_power_battary);
                        }
                        updateCard(2, sun);
                    }

                }
                return true;
            }
        });
    }

    public void getCardInfo(DEV_CAP cap) {
        // Finds the network type. A 4G card sets the global 4G live flags and shows the 4G signal;
        // "wifi" starts the chain getNetCfg, getWifiInfo, initWifiSignalStrength, which ends in
        // setSignal. Other card types change nothing.
        new CmdNet(mCmdManager).getNetCardInfo(mDid, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                String cardType = intent.getStringExtra("netcardType");
                if (DeviceUtils.is4gNetCard(cardType)) {
                    DevicesManage.getInstance().set4GLive(true);
                    if (DeviceUtils.isCCTV4gPlay(deviceInfo)) {
                        // The CCTV 4G flag is set only on top of the general 4G flag, for devices
                        // that pass isCCTV4gPlay.
                        DevicesManage.getInstance().setCctv4GLive(true);
                    }
                    show4GSingnalInfo(cap);
                    ivSignal.setImageResource(R.drawable.xinhao_4g);
                    arrow4G.setVisibility(View.VISIBLE);
                } else if ("wifi".equals(cardType)) {
                    ivSignal.setImageResource(R.drawable.ic_wifi_strength);
                    arrowWifi.setVisibility(View.VISIBLE);
                    // Hides the 4G arrow so that only the Wi-Fi entry is offered.
                    arrow4G.setVisibility(View.GONE);
                    getNetCfg();
                }
                return true;
            }
        });
    }

    public void getNetCfg() {
        new CmdNet(mCmdManager).getNetCfg(mDid, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                // Scans the interfaces for the first one of type "wireless" and uses its MAC to
                // ask for Wi-Fi details. If there is no list or no wireless entry, the chain stops
                // here.
                List<NetworkVO> networkVOList = (List<NetworkVO>) intent.getSerializableExtra("network");
                if (networkVOList == null) {
                    return true;
                }
                for (NetworkVO networkVO : networkVOList) {
                    if ("wireless".equals(networkVO.getType())) {
                        getWifiInfo(networkVO.getMac());
                        break;
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            public boolean onResponse(String responseXml, Intent intent) {
                return super.onResponse(responseXml, intent);
            }
        });
    }

    public void getWifiInfo(String mac) {
        new CmdNet(mCmdManager).getWifiInfo(mDid, mac, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                // The SSID is kept in curWifiName and passed on; an empty SSID ends the chain in
                // initWifiSignalStrength.
                curWifiName = intent.getStringExtra("ssid");

                initWifiSignalStrength(curWifiName);
                return true;
            }
        });
    }

    private void initWifiSignalStrength(String wifiName) {
        if (TextUtils.isEmpty(wifiName)) {
            return;
        }
        // Fetches the capability again to read WifiSignal, which chooses where the strength comes
        // from.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                CmdWifiAccessPointList wifiList = new CmdWifiAccessPointList(mCmdManager);
                // With WifiSignal 1, the device reports its own strength directly in the wire-info
                // response, so no SSID matching is done.
                if (cap.WifiSignal == 1) {
                    wifiList.getWireAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String responseXml, Intent extraInfo) {
                            WireInfo wireInfo = ModelConverter.convertXml(responseXml, WireInfo.class);
                            if (wireInfo == null) {
                                return true;
                            }
                            int signalStrength = wireInfo.WifiSignalStrength;
                            setSignal(signalStrength);
                            return true;
                        }
                    });
                } else {
                    wifiList.getWifiAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String responseXml, Intent extraInfo) {
                            List<APListVO> apListVOS = XmlUtils.parseWIFIList(responseXml);
                            if (apListVOS == null || apListVOS.isEmpty()) {
                                return true;
                            }
                            // Otherwise the scanned access-point list is searched for the current
                            // SSID, ignoring case. Only the first match is used, and no match
                            // leaves the signal text unchanged.
                            for (APListVO apListVO : apListVOS) {
                                if (!wifiName.equalsIgnoreCase(apListVO.getSsid())) {
                                    continue;
                                }
                                int signal = Integer.parseInt(apListVO.getSignal());
                                setSignal(signal);
                                break;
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

    private void setSignal(int signal) {
        // Shows the value with a percent sign appended. For example, 72 shows as the caption
        // followed by 72%.
        tvSignal.setText(mContext.getString(R.string.signal_wifi_strength) + signal + "%");
    }
}

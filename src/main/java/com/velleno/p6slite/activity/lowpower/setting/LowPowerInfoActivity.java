/*
 * Shows device information for a low-power 4G device and lets the user switch SIM cards on
 * dual-SIM devices. setUpView finds the device in FList by the "did" extra and finishes at once if
 * it is missing. setUpListeners fills name, DID and versions from the cached device info, then
 * fetches the device capability behind a progress dialog. When the capability arrives, the SIM
 * list is queried; with two or more cards it also checks the unused cards' supplier and reads the
 * card selection config, which switchCard needs. copyInfo builds its text from the cached info and
 * the card fields on screen.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.model.xmlconfig.Card4GModule;
import com.velleno.p6slite.cmd.Cmd4GCardSelectCfg;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.manager.P6SFlowHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.CARD_SELECT_CFG_NEW;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.P6SFlowInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.welteren.gcd10000.global.FList;

/**
 * Device information of a low-power 4G device: name, model, DID, firmware and MCU versions, and
 * per SIM card the operator, signal, ICCID, IMEI and module version, with the switch to the other
 * card on dual-SIM devices. The title's right button copies the information.
 * Subclasses (AOV devices) bind their own layout and may refine how the cards are shown.
 */
public class LowPowerInfoActivity extends BaseActivity {
    protected String did;
    /**
     * Copy of did, set in setUpListeners.
     */
    protected String mDid;
    protected DeviceInfo deviceInfo;
    protected DeviceInfoCGI mDeviceInfoCgi;
    /** 设备有两张卡：复制信息时分别写 SIM1、SIM2 */
    protected boolean enableSim2;

    protected TextView tvNike, tvBattery, tvChargeStatus, tvModel, tvDid, tvVersion, tvZone;
    protected TextView tvOperator, tvNet, tvSignal, tvIccid, tvImei, tv4gVersion, tvMCUVersion;
    protected TextView tvUse1, tvUse2, tvSwitchSim1, tvSwitchSim2;
    protected ImageView ivEdit;
    protected View layoutTime, layoutDid, layoutSim1, layoutSim2;

    /**
     * Card selection config; null until get4GCardSelectCfg answers, and switchCard does nothing
     * while it is null.
     */
    private CARD_SELECT_CFG_NEW mCard;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aov_4g_info;
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.dev_info));
        setRightImage(R.drawable.ic_cctv_setting_copy);
        did = getIntent().getStringExtra("did");
        deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // setUpListeners checks for null again, because after finish() the lifecycle may still run
        // it.
        if (deviceInfo == null) {
            finish();
            return;
        }
        tvNike = findViewById(R.id.link_4g_set_name);
        ivEdit = findViewById(R.id.link_4g_set_name_iv);
        tvBattery = findViewById(R.id.link_4g_battery_tv);
        tvChargeStatus = findViewById(R.id.tv_charge_status);
        tvModel = findViewById(R.id.link_4g_info_model);
        tvDid = findViewById(R.id.link_4g_info_did);
        tvVersion = findViewById(R.id.link_4g_info_version);
        tvZone = findViewById(R.id.link_4g_info_zone);
        layoutTime = findViewById(R.id.link_4g_info_time);
        layoutDid = findViewById(R.id.link_4g_info_did_layout);
        tvOperator = findViewById(R.id.link_4g_info_operator);
        tvNet = findViewById(R.id.link_4g_info_net);
        tvSignal = findViewById(R.id.link_4g_info_signal);
        tvIccid = findViewById(R.id.link_4g_info_iccid);
        tvImei = findViewById(R.id.link_4g_info_imei);
        tv4gVersion = findViewById(R.id.link_4g_info_4g_version);
        tvMCUVersion = findViewById(R.id.link_4g_info_mcu_version);
        tvUse1 = findViewById(R.id.aov_sim_use);
        tvUse2 = findViewById(R.id.aov_sim_use2);
        layoutSim1 = findViewById(R.id.aov_sim1_layout);
        layoutSim2 = findViewById(R.id.aov_sim2_layout);
        tvSwitchSim1 = findViewById(R.id.tv_switch_sim1);
        tvSwitchSim2 = findViewById(R.id.tv_switch_sim2);
        // The switch views are null-checked because a subclass layout may not have them.
        if (tvSwitchSim1 != null) tvSwitchSim1.setOnClickListener(v -> switchCard(0));
        if (tvSwitchSim2 != null) tvSwitchSim2.setOnClickListener(v -> switchCard(1));
    }

    @Override
    public void setUpListeners() {
        if (deviceInfo == null) return;
        mDid = did;
        tvNike.setText(deviceInfo.getNickName());
        tvDid.setText(did);
        tvVersion.setText(deviceInfo.version);
        // The cached CGI JSON is optional; when it is empty mDeviceInfoCgi stays null and
        // updateByDeviceInfoCgi changes nothing.
        if (!TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            mDeviceInfoCgi = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
        }
        updateByDeviceInfoCgi();
        // The dialog is dismissed on capability failure, or later by the SIM query's result or
        // timeout.
        showCommonDialog();
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                show4GInfo(cap);
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
            }
        });
    }

    @Override
    protected void clickRight() {
        copyInfo();
    }

    /**
     * 型号、版本号、MCU 版本
     */
    protected void updateByDeviceInfoCgi() {
        if (mDeviceInfoCgi != null) {
            tvModel.setText(mDeviceInfoCgi.deviceTypeName);
            // The firmware version from the CGI data replaces the cached one only when it is
            // non-empty.
            if (!TextUtils.isEmpty(mDeviceInfoCgi.softWareVersion)) {
                tvVersion.setText(mDeviceInfoCgi.softWareVersion);
            }
            tvMCUVersion.setText(mDeviceInfoCgi.MCUVersion);
        }
    }

    /**
     * Reads the SIM cards from the device and shows them.
     */
    protected void show4GInfo(DEV_CAP devCap) {
        new Cmd4GCardInfo(mCmdManager).getSIMInfo(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                Card4GModule module = EasyGson.fromXml(xml, Card4GModule.class);
                if (module != null && module.cardInfoList != null) {
                    // Two or more cards count as dual-SIM; the SIM2 block is hidden otherwise.
                    enableSim2 = module.cardInfoList.size() >= 2;
                    if (layoutSim2 != null) {
                        layoutSim2.setVisibility(enableSim2 ? View.VISIBLE : View.GONE);
                    }
                    if (enableSim2) {
                        // Both calls are asynchronous; the supplier check and the config read
                        // finish after the card details below are shown.
                        isLiuXinCard(module);
                        get4GCardSelectCfg();
                    }
                    showCardsDetail(module, devCap);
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
     * Shows the card in use.
     */
    protected void showCardsDetail(Card4GModule module, DEV_CAP devCap) {
        for (Card4GModule.CardInfoBean bean : module.cardInfoList) {
            // Null entries are skipped, and a card not in use is skipped only when there are
            // several. Example: one card with isInUse "false" is still shown; two cards with only
            // the second in use show the second; two cards with none in use leave the fields
            // unchanged.
            if (bean == null || !"true".equals(bean.isInUse) && module.cardInfoList.size() > 1) {
                continue;
            }
            tvOperator.setText(operatorName(bean.operator));
            // Example: "75" is shown as "75%"; an empty value shows nothing.
            tvSignal.setText(TextUtils.isEmpty(bean.signalStrength) ? "" : bean.signalStrength + "%");
            tvIccid.setText(bean.iccid);
            tvImei.setText(bean.imei);
            tv4gVersion.setText(bean._4GModuleVersion);
            break;
        }
    }

    protected String operatorName(String operator) {
        // Unknown operator codes are shown as received; null shows an empty string.
        if (operator == null) return "";
        switch (operator) {
            case "CHN-CT":
                return getString(R.string.china_telecom);
            case "CHN-UNICOM":
                return getString(R.string.china_unicom);
            case "CHINA MOBILE":
                return getString(R.string.china_mobile);
            default:
                return operator;
        }
    }

    /**
     * A card that is not in use and is a LiuXin card cannot be switched to from here: its block
     * is hidden.
     */
    protected void isLiuXinCard(Card4GModule module) {
        for (int i = 0; i < module.cardInfoList.size(); i++) {
            final Card4GModule.CardInfoBean bean = module.cardInfoList.get(i);
            final int index = i;
            // Only cards not in use that have an ICCID are checked with the flow service.
            if (bean == null || "true".equals(bean.isInUse) || TextUtils.isEmpty(bean.iccid)) {
                continue;
            }
            P6SFlowHttp.getCardInfo(bean.iccid, new P6SFlowHttp.P6SFlowCallback() {
                @Override
                public void onSuccess(String url, String supplier, P6SFlowInfo info) {
                    // Supplier match ignores case; index 0 hides the SIM1 block and any other
                    // index hides the SIM2 block. Failures are ignored, leaving the block visible.
                    if ("LXYC-XRS".equalsIgnoreCase(supplier) || "LX-XRS".equalsIgnoreCase(supplier)) {
                        View block = index == 0 ? layoutSim1 : layoutSim2;
                        if (block != null) block.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(int status, String msg) {
                }
            });
        }
    }

    /**
     * Reads which card the device uses; needed before switching.
     */
    protected void get4GCardSelectCfg() {
        new Cmd4GCardSelectCfg(mCmdManager).get4GCardSelectCfg(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // Each answer replaces mCard, so a later read overwrites an earlier one.
                mCard = XmlUtils.parse_4GCardSelectCfg(xml);
                return true;
            }
        });
    }

    /**
     * Tells the device to use the card at index (0 SIM1, 1 SIM2).
     */
    protected void switchCard(int index) {
        if (mCard == null) {
            return;
        }
        showCommonDialog();
        // The request carries the ICCID from the last read config together with the chosen index.
        String xml = PutXMLString.switch4GCard(mCard.ICCID, index);
        new Cmd4GCardSelectCfg(mCmdManager).put4GCardSelectCfg(did, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                // Status "0" means the device switched; the cards are then read again using the
                // capability held in FList.
                if ("0".equals(responseStatus.statusCode)) {
                    showToast(getString(R.string.change_4g_sucess));
                    show4GInfo(FList.getInstance().getCap(did));
                } else {
                    // Example: status "3" shows the failure text followed by "(3)".
                    showToast(getString(R.string.change_4g_failed) + "(" + responseStatus.statusCode + ")");
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    /**
     * Copies the device and card information to the clipboard.
     */
    protected void copyInfo() {
        StringBuilder content = new StringBuilder();
        content.append("DID:").append(did);
        // Uses the cached device version, not the CGI firmware version that may be on screen.
        if (!TextUtils.isEmpty(deviceInfo.version)) {
            content.append("\nVersion:").append(deviceInfo.version);
        }
        if (mDeviceInfoCgi != null) {
            content.append("\nModel:").append(mDeviceInfoCgi.deviceTypeName);
            content.append("\nMCU:").append(mDeviceInfoCgi.MCUVersion);
        }
        // Card fields are read from the views, so they hold only the card on display and are empty
        // until the SIM query has answered.
        content.append("\nOperator:").append(tvOperator.getText());
        content.append("\nICCID:").append(tvIccid.getText());
        content.append("\nIMEI:").append(tvImei.getText());
        content.append("\n4G VERSION:").append(tv4gVersion.getText());
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets no label; only the plain text is set.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content.toString()));
        ToastUtil.showToast(getResources().getString(R.string.dev_info_copy_success));
    }
}

/*
 * Shows the information screen for a low-power 4G device that may hold one or two SIM cards,
 * reusing the views and state of LowPowerInfoActivity. setUpView binds the views and adapts the
 * SIM rows for the server region and for cloud-card devices. show4GInfo asks the device for its
 * SIM list, uploads the raw reply to the platform, then parses it and hands it to showCardsDetail,
 * which fills one row set per card. The enableSim2 flag is set here when two cards are reported,
 * and copyInfo later reads it to choose between a single-card and a two-card clipboard layout.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerInfoActivity;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.Card4GModule;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.component.ArrowViewNoBg;

/**
 * Most view fields used below (tvOperator, tvIccid, layoutSim1, tvUse1, tvSwitchSim1 and others)
 * and did, deviceInfo and enableSim2 are inherited from LowPowerInfoActivity; only the second-card
 * and OSD views are declared here.
 */
public class AOVInfoActivity extends LowPowerInfoActivity {

    private ArrowViewNoBg avOsd;
    private LinearLayout layoutOperator1;
    private LinearLayout layoutOperator2;
    private TextView tvSim1;
    private LinearLayout llIccid1;

    protected TextView tvOperator2;
    protected TextView tvSignal2;
    protected TextView tvIccid2;

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.dev_info));
        setRightImage(R.drawable.ic_cctv_setting_copy);
        did = getIntent().getStringExtra("did");
        deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // With no matching device the activity closes before any view is bound, so none of the
        // listeners below are installed.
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
        tvOperator2 = findViewById(R.id.link_4g_info_operator2);
        tvSignal2 = findViewById(R.id.link_4g_info_signal2);
        tvIccid2 = findViewById(R.id.link_4g_info_iccid2);
        layoutSim1 = findViewById(R.id.aov_sim1_layout);
        layoutSim2 = findViewById(R.id.aov_sim2_layout);
        avOsd = findViewById(R.id.aov_4g_info_osd);
        layoutOperator1 = findViewById(R.id.aov_operator_layout1);
        layoutOperator2 = findViewById(R.id.aov_operator_layout2);
        tvSim1 = findViewById(R.id.tv_sim1);
        llIccid1 = findViewById(R.id.ll_iccid1);
        tvSwitchSim1 = findViewById(R.id.tv_switch_sim1);
        tvSwitchSim2 = findViewById(R.id.tv_switch_sim2);

        avOsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AOVInfoActivity.this, AOVOsdActivity.class);
                intent.putExtra("did", mDid);
                startActivity(intent);
            }
        });
        // The operator rows for both cards are hidden unless the app is pointed at the China
        // server.
        if (!ErpCustom.isServerChina()) {
            layoutOperator1.setVisibility(View.GONE);
            layoutOperator2.setVisibility(View.GONE);
        }
        // If the layout has no tv_sim1 view, setup stops here, so the cloud-card adjustments and
        // both switch-card click listeners are skipped.
        if (tvSim1 == null)
            return;
        // For an IMEI-type device the first slot is labelled as a cloud card, and its ICCID row,
        // its operator row and the whole second-card block are hidden.
        if (DeviceUtils.isImeiDevice(deviceInfo)) {
            tvSim1.setText(getString(R.string.cloud_card));
            llIccid1.setVisibility(View.GONE);
            layoutSim2.setVisibility(View.GONE);
            layoutOperator1.setVisibility(View.GONE);
        } else {
            tvSim1.setText(getString(R.string.sim_card1));
            llIccid1.setVisibility(View.VISIBLE);
        }
        // The indices passed to switchCard, 0 and 1, match the positions of the cards in
        // cardInfoList as handled in showCardsDetail.
        tvSwitchSim1.setOnClickListener(view -> {
            switchCard(0);
        });
        tvSwitchSim2.setOnClickListener(view -> {
            switchCard(1);
        });
    }

    @Override
    protected void show4GInfo(DEV_CAP devCap) {
        // The loading dialog is dismissed first in the callback, so it closes whatever the reply
        // holds.
        Cmd4GCardInfo cmd = new Cmd4GCardInfo(mCmdManager);
        cmd.getSIMInfo(did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent it) {
                dismissCommonDialog();
                // The raw XML is uploaded before parsing, so the platform receives it even when it
                // does not parse into any cards.
                if (!TextUtils.isEmpty(xml)) {
                    uploadInfo(xml);
                }
                Card4GModule module = EasyGson.fromXml(xml, Card4GModule.class);
                // A list of one card hides the second block, and a list of two sets enableSim2 and
                // shows it. Any other size, such as zero or three, changes neither, but
                // showCardsDetail still runs.
                if (module != null && module.cardInfoList != null) {
                    if (module.cardInfoList.size() == 1) {
                        layoutSim2.setVisibility(View.GONE);
                    } else if (module.cardInfoList.size() == 2) {
                        enableSim2 = true;
                        layoutSim2.setVisibility(View.VISIBLE);
                        isLiuXinCard(module);
                        get4GCardSelectCfg();
                    }
                    showCardsDetail(module, devCap);
                }

                return true;
            }
        });
    }

    @Override
    protected void updateByDeviceInfoCgi() {
        // Model, firmware and MCU version are filled only once the device info CGI result has been
        // loaded; otherwise the views keep their current text.
        if (mDeviceInfoCgi != null) {
            tvModel.setText(mDeviceInfoCgi.deviceTypeName);
            tvVersion.setText(mDeviceInfoCgi.softWareVersion);
            tvMCUVersion.setText(mDeviceInfoCgi.MCUVersion);
        }
    }

    @Override
    protected void showCardsDetail(Card4GModule module2, DEV_CAP devCap) {
        // Index 0 fills the first-slot views and index 1 the second-slot views; any entries past
        // index 1 are ignored.
        for (int i = 0; i < module2.cardInfoList.size(); i++) {
            Card4GModule.CardInfoBean bean = module2.cardInfoList.get(i);
            if (i == 0) {
                // Only these three operator codes set the label; any other code leaves the
                // previous text in place.
                switch (bean.operator) {
                    case "CHN-CT":
                        tvOperator.setText(getString(R.string.china_telecom));
                        break;
                    case "CHN-UNICOM":
                        tvOperator.setText(getString(R.string.china_unicom));
                        break;
                    case "CHINA MOBILE":
                        tvOperator.setText(getString(R.string.china_mobile));
                        break;
                }
                // The card marked in use gets the in-use tag and supplies the shared 4G module
                // version and IMEI views. If both cards report "true", card 2 is processed last,
                // so its tag and values are the ones left showing.
                if ("true".equals(bean.isInUse)) {
                    tvUse1.setVisibility(View.VISIBLE);
                    tvUse2.setVisibility(View.GONE);
                    tv4gVersion.setText(bean._4GModuleVersion);
                    tvImei.setText(bean.imei);

                    // A device capable of one card shows only the block of the card in use.
                    if (devCap.CardNumber == 1) {
                        layoutSim2.setVisibility(View.GONE);
                        layoutSim1.setVisibility(View.VISIBLE);
                    }
                    // When switching is supported and two cards are listed, the switch button
                    // appears on the other card (here SIM2), never on the active one.
                    if (devCap.SwitchCards) {
                        if (module2.cardInfoList.size() >= 2) {
                            tvSwitchSim1.setVisibility(View.GONE);
                            tvSwitchSim2.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Signal is shown as a percentage, e.g. strength 80 gives "80%". For the first
                // card it appears when an ICCID is present or the device is an IMEI device. The
                // second card below requires an ICCID.
                if (!TextUtils.isEmpty(bean.iccid) || DeviceUtils.isImeiDevice(deviceInfo)) {
                    tvSignal.setText(bean.signalStrength + "%");
                }
                tvIccid.setText(bean.iccid);
            } else if (i == 1) {
                // A null second entry ends the whole method, leaving the second-card views as they
                // were.
                if (bean == null)
                    return;
                switch (bean.operator) {
                    case "CHN-CT":
                        tvOperator2.setText(getString(R.string.china_telecom));
                        break;
                    case "CHN-UNICOM":
                        tvOperator2.setText(getString(R.string.china_unicom));
                        break;
                    case "CHINA MOBILE":
                        tvOperator2.setText(getString(R.string.china_mobile));
                        break;
                }
                if ("true".equals(bean.isInUse)) {
                    tvUse2.setVisibility(View.VISIBLE);
                    tvUse1.setVisibility(View.GONE);
                    tv4gVersion.setText(bean._4GModuleVersion);
                    tvImei.setText(bean.imei);

                    if (devCap.CardNumber == 1) {
                        layoutSim1.setVisibility(View.GONE);
                        layoutSim2.setVisibility(View.VISIBLE);
                    }
                    if (devCap.SwitchCards) {
                        if (module2.cardInfoList.size() >= 2) {
                            tvSwitchSim1.setVisibility(View.VISIBLE);
                            tvSwitchSim2.setVisibility(View.GONE);
                        }
                    }
                }
                if (!TextUtils.isEmpty(bean.iccid)) {
                    tvSignal2.setText(bean.signalStrength + "%");
                }
                tvIccid2.setText(bean.iccid);
            }
        }
    }

    private void uploadInfo(String xml) {
        // 上传SIM卡信息到平台
        if (TextUtils.isEmpty(deviceInfo.cloudSimInfo)) {
            ErpServerApi.addAttr5New(this, deviceInfo.getDid(), "DeviceSIMCardInfo", (Base64Util.encode(xml.getBytes())));
        }
        //更新SIM卡信息
        if (!TextUtils.isEmpty(deviceInfo.cloudSimInfo) && !deviceInfo.cloudSimInfo.equals(xml)) {
            ErpServerApi.replaceAttrNew(this, deviceInfo.getDid(), "DeviceSIMCardInfo", (Base64Util.encode(xml.getBytes())));
        }
    }

    @Override
    protected void copyInfo() {
        // Each item after the first starts with a newline, so if the DID is empty the copied text
        // begins with a blank line. Empty device fields are omitted, but the operator, ICCID, IMEI
        // and 4G version lines are always written, even with empty text.
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(deviceInfo.getDid())) {
            content.append("DID:").append(deviceInfo.getDid());
        }
        if (!TextUtils.isEmpty(deviceInfo.version)) {
            content.append("\nVersion:").append(deviceInfo.version);
        }
        if (!TextUtils.isEmpty(deviceInfo.getModel())) {
            content.append("\nModel:").append(deviceInfo.getModel());
        }
        if (mDeviceInfoCgi != null) {
            content.append("\nSerial Number:").append(mDeviceInfoCgi.serialNum);
        }
        if (!TextUtils.isEmpty(deviceInfo.mac)) {
            content.append("\nMac:").append(deviceInfo.mac);
        }
        // In the two-card layout, both blocks read the same tvImei and tv4gVersion views, which
        // hold the values of whichever card showCardsDetail last found in use.
        if (enableSim2) {
            content.append("\nSIM1 Operator:").append(tvOperator.getText());
            content.append("\nSIM1 ICCID:").append(tvIccid.getText());
            content.append("\nSIM1 IMEI:").append(tvImei.getText());
            content.append("\nSIM1 4G VERSION:").append(tv4gVersion.getText());
            if (mDeviceInfoCgi != null) {
                content.append("\nSIM1 MCU:").append(mDeviceInfoCgi.MCUVersion);
            }

            content.append("\nSIM2 Operator:").append(tvOperator2.getText());
            content.append("\nSIM2 ICCID:").append(tvIccid2.getText());
            content.append("\nSIM2 IMEI:").append(tvImei.getText());
            content.append("\nSIM2 4G VERSION:").append(tv4gVersion.getText());
            if (mDeviceInfoCgi != null) {
                content.append("\nSIM2 MCU:").append(mDeviceInfoCgi.MCUVersion);
            }
        } else {
            content.append("\nOperator:").append(tvOperator.getText());
            content.append("\nICCID:").append(tvIccid.getText());
            content.append("\nIMEI:").append(tvImei.getText());
            content.append("\n4G VERSION:").append(tv4gVersion.getText());
            if (mDeviceInfoCgi != null) {
                content.append("\nMCU:").append(mDeviceInfoCgi.MCUVersion);
            }
        }

        // The Host line is added only for shared devices. An attr3 of 0 takes the host from the
        // locally stored login, and a positive attr3 takes it from deviceInfo.host. An empty or
        // negative attr3 adds no Host line.
        if (deviceInfo.isDeviceShared) {
            if (!TextUtils.isEmpty(deviceInfo.getAttr3()) && Integer.parseInt(deviceInfo.getAttr3()) == 0) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String mPhoneNumber = preferences.getString("username", "");
                String loginInfo = "";
                // After a third-party login, the account name is always used instead of the stored
                // username.
                if (preferences.getBoolean("thirdLogin", false)) {
                    loginInfo = preferences.getString("account", "");
                } else {
                    // Long user names are replaced by the account name
                    if (TextUtils.isEmpty(mPhoneNumber) || mPhoneNumber.length() <= 26)
                        loginInfo = preferences.getString("username", "");
                    else loginInfo = preferences.getString("account", "");
                }
                content.append("\nHost:").append(loginInfo);
            } else if (!TextUtils.isEmpty(deviceInfo.getAttr3()) && Integer.parseInt(deviceInfo.getAttr3()) > 0) {
                content.append("\nHost:").append(deviceInfo.host);
            }
        }
        // The text is set both through the legacy setText and as a plain-text primary clip with no
        // label, and a toast confirms the copy.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String contentStr = content.toString();
        cmb.setText(contentStr);
        cmb.setPrimaryClip(ClipData.newPlainText(null, contentStr));
        ToastUtil.showToast(getResources().getString(R.string.dev_info_copy_success));
    }

    @Override
    protected int getLayoutId() {
        // Supplies the AOV layout that holds the IDs looked up in setUpView, including the
        // second-card and OSD views.
        return R.layout.activity_aov_4g_info;
    }
}

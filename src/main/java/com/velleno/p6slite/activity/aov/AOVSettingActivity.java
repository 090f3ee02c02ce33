/*
 * Builds the settings screen for an AOV device on top of the low-power 4G settings screen,
 * changing which cards appear and where several entries lead. Which cards are added depends on the
 * capability object and on the shared flag of deviceInfo. The alarm, lighting, SD card, call and
 * people-track entries open AOV-specific or shared screens keyed by did. The 4G signal row first
 * asks the device for SIM card info. It falls back to the inherited display when that request
 * times out, returns a status, or yields no card list.
 */
package com.velleno.p6slite.activity.aov;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.aov.setting.AOVAlarmActivity;
import com.velleno.p6slite.activity.aov.setting.AOVLightingActivity;
import com.velleno.p6slite.activity.aov.setting.AOVSdCardActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPower4GSettingActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerPeopleTrackActivity;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.Card4GModule;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.text.MessageFormat;

public class AOVSettingActivity extends LowPower4GSettingActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        applyAndroid16EdgeToEdge(R.color.color_design_bg, true);
    }

    @Override
    protected void addCard(DEV_CAP cap) {
        // 最上面卡片
        Drawable drawable1 = getDrawable(R.drawable.operating_mode);
        // Operating mode and push alarm cards are always added; the people-track card needs a
        // non-null capability object and the share-management card needs the device to be marked
        // shared.
        addCard(getString(R.string.operating_mode), null, drawable1, 8);

        Drawable drawable3 = getDrawable(R.drawable.bj_icon04);
        addCard(getString(R.string.push_alarm), null, drawable3, 4);

        // 人员跟踪
        if (cap != null) {
            Drawable drawable2 = getDrawable(R.drawable.rx_icon03);
            addCard(getString(R.string.dev_people_track), null, drawable2, 3);
        }

        if (deviceInfo.isDeviceShared) {
            Drawable drawable5 = getDrawable(R.drawable.share_management);
            addCard(getString(R.string.share_management), null, drawable5, 9);
        }
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        arrowSdcard.setOnClickListener(view -> startNextActivity(did, AOVSdCardActivity.class));

        // The sound entry opens the general device config screen in its call section, passing the
        // device's position in the global device list alongside did.
        arrowSound.setOnClickListener(view -> {
            Intent intent = new Intent(this, DeviceConfigActivity.class);
            intent.putExtra("tag", "tag_call");
            intent.putExtra("position", FList.getInstance().getPosition(did));
            intent.putExtra("did", did);
            startActivity(intent);
        });
    }

    @Override
    protected void gotoPeopleTrack() {
        // People tracking is only reachable once human detection has been loaded and switched on;
        // otherwise a hint toast is shown instead.
        if (people == null || people.Enable == false) {
            showToast(R.string.tip_open_human_detect2);
        } else {
            startNextActivity(did, LowPowerPeopleTrackActivity.class);
        }
    }

    @Override
    protected void gotoAlarmManage() {
        startNextActivity(did, AOVAlarmActivity.class);
    }

    @Override
    protected void gotoLightManage() {
        startNextActivity(did, AOVLightingActivity.class);
    }

    @Override
    protected void show4GSingnalInfo(DEV_CAP cap) {
        new Cmd4GCardInfo(mCmdManager).getSIMInfo(did, new CmdSerialCallback() {
            @Override
            protected void onTimeOut() {
                // A timeout or a status reply means no SIM info arrived, so the inherited signal
                // display is used.
                AOVSettingActivity.super.show4GSingnalInfo(cap);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent eventMsg) {
                AOVSettingActivity.super.show4GSingnalInfo(cap);
                return super.onResponseStatus(responsestatus, eventMsg);
            }

            @Override
            protected boolean onResult(String xml, Intent eventMsg) {
                dismissCommonDialog();
                Card4GModule card4GModule = EasyGson.fromXml(xml, Card4GModule.class);
                if (card4GModule != null && card4GModule.cardInfoList != null) {
                    // isInUse is compared as text, ignoring case, and every in-use card overwrites
                    // the label, so with several in-use cards the last one in the list wins; a
                    // strength of 75 shows the signal label followed by 75%.
                    for (int i = 0; i < card4GModule.cardInfoList.size(); i++) {
                        Card4GModule.CardInfoBean bean = card4GModule.cardInfoList.get(i);
                        if ("true".equalsIgnoreCase(bean.isInUse)) {
                            tvSignal.setText(MessageFormat.format("{0}{1}%", mContext.getString(R.string.signal_4g_strength), bean.signalStrength));
                        }
                    }
                } else {
                    AOVSettingActivity.super.show4GSingnalInfo(cap);
                }
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aov_setting;
    }
}

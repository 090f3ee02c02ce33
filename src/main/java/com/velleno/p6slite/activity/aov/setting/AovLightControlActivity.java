/*
 * Shows and edits one device's light-fixture settings. On setup it reads the device id from the
 * intent and asks the capability helper whether radar detection is supported, which decides
 * whether the radar switch is shown. It then fetches the current config and parses the XML into
 * one shared LightControlInfo. Each user change writes into that shared object and sends the whole
 * object back as XML, with a progress dialog shown until the save answers. The time-range row
 * opens AovLightControlRecordTimeActivity with the object and a range type, and the object it
 * returns replaces the local one and is saved again.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdLightControl;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.LightControlInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CheckViewNew;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

public class AovLightControlActivity extends LowPowerBaseActivity{
    /**
     * Request code passed to startActivityForResult for the time-range screen, and matched again
     * in onActivityResult to pick up its reply.
     */
    public static final int REQUEST_LIGHT_CONTROL_TIME_RANGE = 1001;
    private CmdLightControl mCmdLightControl;
    /**
     * Config shared by every handler. It is null until the fetch callback parses a reply, and it
     * is replaced wholesale when the time-range screen returns one.
     */
    private LightControlInfo mLightControlInfo;
    private TextView tv_radar_sense_tip;
    private SwitchView sv_light_control;
    private View ll_light_control_content;
    private VerticalSeekBarView sb_has_people_range;
    private VerticalSeekBarView sb_no_people_range;
    private ArrowView av_light_range;
    private SwitchView sv_radar_sense;
    private CheckViewNew cv_intelligent_light;
    private CheckViewNew cv_timed_light;

    /**
     * Which timed range is active: 0 custom, 1 day, 2 night. It is derived in
     * showLightControlConfig, overwritten by the time-range screen's result, and turned into a
     * label by showCustomTimeRangeText.
     */
    private int timeRangeType;

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setWhiteTitle(mContext.getString(R.string.light_fixture_control));
        initView();
    }

    private void initView() {
        tv_radar_sense_tip = findViewById(R.id.tv_radar_sense_tip);
        sv_light_control = findViewById(R.id.sv_light_control);
        ll_light_control_content = findViewById(R.id.ll_light_control_content);
        sb_has_people_range = findViewById(R.id.sb_has_people_range);
        sb_no_people_range = findViewById(R.id.sb_no_people_range);
        av_light_range = findViewById(R.id.av_light_range);
        sv_radar_sense = findViewById(R.id.sv_radar_sense);
        cv_intelligent_light = findViewById(R.id.cv_intelligent_light);
        cv_timed_light = findViewById(R.id.cv_timed_light);
    }

    @Override
    public void setUpListeners() {
        // The device id must be read before the command object is built and the config fetched,
        // because both use it.
        mDid = getIntent().getStringExtra("did");
        mCmdLightControl = new CmdLightControl(mCmdManager);
        // The radar switch and its tip are only ever made visible here, when the capability
        // reports radar support; no path in this class hides them again.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, null, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                if (devCap.RadarDetectSupport) {
                    sv_radar_sense.setVisibility(View.VISIBLE);
                    tv_radar_sense_tip.setVisibility(View.VISIBLE);
                }
            }
        });
        getLightControlConfig();

        // A click while the switch is on means turning it off, which needs confirmation first.
        // Turning it on is applied at once.
        sv_light_control.setOnSwitchClickListener(view -> {
            if (sv_light_control.isChecked()) {
                showCloseLightDialog();
            } else {
                // The switch is off in this branch, so the negation is true and the light control
                // is always switched on.
                turnLightControl(!sv_light_control.isChecked(), true);
            }
        });
        sv_radar_sense.setOnSwitchClickListener(view -> {
            if(mLightControlInfo != null){
                // The handler flips the switch itself, then copies the new state into the model
                // before saving.
                sv_radar_sense.setChecked(!sv_radar_sense.isChecked());
                mLightControlInfo.RadarSensorEnable = sv_radar_sense.isChecked();
                setLightControlConfig();
            }
        });
        av_light_range.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AovLightControlRecordTimeActivity.class);
            intent.putExtra("time_range_type", timeRangeType);
            // The current info travels to the child screen, which edits it and sends it back; it
            // is still null if the fetch has not answered yet.
            intent.putExtra("light_control_info", mLightControlInfo);
            startActivityForResult(intent, REQUEST_LIGHT_CONTROL_TIME_RANGE);
        });
        // Every seek event stores the new progress value and starts a full save, so one drag can
        // send several saves.
        sb_has_people_range.setOnSeekListener(progress -> {
            if(mLightControlInfo != null){
                mLightControlInfo.HasPersonLightBright = progress;
                setLightControlConfig();
            }
        });
        sb_no_people_range.setOnSeekListener(progress -> {
            if(mLightControlInfo != null){
                mLightControlInfo.NoPersonLightBright = progress;
                setLightControlConfig();
            }
        });
        // The isChecked flag is ignored: any change on either check view selects that view's mode,
        // clears the other one and saves.
        cv_intelligent_light.setCheckChangeListener(isChecked -> {
            setControlMode(true);
        });
        cv_timed_light.setCheckChangeListener(isChecked -> {
            setControlMode(false);
        });
    }

    private void showCloseLightDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setContent(mContext.getString(R.string.turn_off_light_confirm_tip));
        dialog.setShowTitle(false);
        dialog.setShowContent(true);
        dialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                // The dialog is only shown while the switch is on, so this call always turns it
                // off.
                turnLightControl(!sv_light_control.isChecked(), true);
            }
        });
        dialog.show();
    }

    /**
     * Keeps intelligent and timed mode mutually exclusive in both the check views and the model.
     * Timed mode also shows the range row and refreshes its label from the current timeRangeType
     * before the save.
     */
    private void setControlMode(boolean isIntelligent) {
        if (isIntelligent) {
            cv_timed_light.setChecked(false);
            av_light_range.setVisibility(View.GONE);
            if(mLightControlInfo != null){
                mLightControlInfo.IntellectOnLightEnable = true;
                mLightControlInfo.TimeOnLightEnable = false;
            }
        } else {
            cv_intelligent_light.setChecked(false);
            av_light_range.setVisibility(View.VISIBLE);
            if(mLightControlInfo != null){
                mLightControlInfo.IntellectOnLightEnable = false;
                mLightControlInfo.TimeOnLightEnable = true;
            }
            showCustomTimeRangeText();
        }
        setLightControlConfig();
    }

    /**
     * isClick separates a user action, which writes Enable and saves, from showing a freshly
     * fetched config, which only updates the UI so that loading does not trigger a save.
     */
    private void turnLightControl(boolean isOpen, boolean isClick) {
        sv_light_control.setChecked(isOpen);
        ll_light_control_content.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        if(isClick && mLightControlInfo != null){
            mLightControlInfo.Enable = sv_light_control.isChecked();
            setLightControlConfig();
        }
    }

    private void getLightControlConfig() {
        showCommonDialog();
        mCmdLightControl.getLightControl(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlString, Intent intent) {
                dismissCommonDialog();
                // If the XML cannot be converted, the info stays null, showLightControlConfig
                // returns at once and the other handlers skip their model updates.
                mLightControlInfo = ModelConverter.convertXml(xmlString, LightControlInfo.class);
                showLightControlConfig();
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    /**
     * Always serialises the entire info object, so a change to any one field resends every field.
     */
    private void setLightControlConfig(){
        showCommonDialog();
        String xmlString = PutXMLString.getLightControlXml(mLightControlInfo);
        mCmdLightControl.setLightControl(mDid, xmlString, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void showLightControlConfig() {
        if(mLightControlInfo == null)return;
        // Passing false updates the switch and content visibility without writing back or saving.
        turnLightControl(mLightControlInfo.Enable, false);
        sb_has_people_range.setProgress(mLightControlInfo.HasPersonLightBright);
        sb_has_people_range.setText(mLightControlInfo.HasPersonLightBright);
        sb_no_people_range.setProgress(mLightControlInfo.NoPersonLightBright);
        sv_radar_sense.setChecked(mLightControlInfo.RadarSensorEnable);
        cv_intelligent_light.setChecked(mLightControlInfo.IntellectOnLightEnable);
        cv_timed_light.setChecked(mLightControlInfo.TimeOnLightEnable);
        av_light_range.setVisibility(mLightControlInfo.TimeOnLightEnable ? View.VISIBLE : View.GONE);
        // The range type is inferred from which preset slot is enabled, with day checked first.
        // For example, with DayTimeSlot.Enable true the type is 1; with only NightTimeSlot enabled
        // it is 2; with neither it is 0, meaning custom.
        if(mLightControlInfo.TimeOnLightEnable){
            if(mLightControlInfo.DayTimeSlot != null && mLightControlInfo.DayTimeSlot.Enable){
                timeRangeType = 1;
            }else if(mLightControlInfo.NightTimeSlot != null && mLightControlInfo.NightTimeSlot.Enable){
                timeRangeType = 2;
            }else{
                timeRangeType = 0;
            }
            showCustomTimeRangeText();
        }
    }

    /**
     * Any value other than 1 or 2 shows the custom label.
     */
    private void showCustomTimeRangeText(){
        if(timeRangeType == 1){
            av_light_range.setValue(mContext.getString(R.string.dev_ircut_mode_daytime)); //白天 7:00~18:30
        }else if(timeRangeType == 2){
            av_light_range.setValue(mContext.getString(R.string.night));
        }else{
            av_light_range.setValue(mContext.getString(R.string.dev_stream_bitrate_cus));//自定义
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or back-pressed child screen returns no data, so nothing changes and nothing
        // is saved.
        if(requestCode == REQUEST_LIGHT_CONTROL_TIME_RANGE && resultCode == RESULT_OK && data != null){
            // The returned object replaces the local one outright, then the new range label is
            // shown and the whole config is saved.
            mLightControlInfo = (LightControlInfo) data.getSerializableExtra("light_control_info");
            timeRangeType = data.getIntExtra("time_range_type", 0);
            showCustomTimeRangeText();
            setLightControlConfig();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aov_light_control_layout;
    }
}

/*
 * Shows and edits the night-vision and lighting settings of one device, identified by the "did"
 * intent extra. When the screen opens, three reads start at once: the device capabilities, a BASIC
 * config and a NIGHT_CFG config. initIrCutMode fills the screen only after all three have arrived,
 * whatever order they come in. A fourth read sets the indicator-light switch on its own. Each
 * later edit changes the cached mBasic, mNight or assistantInterfaceBean in place, updates its
 * label at once, and then writes the whole object back to the device with a loading dialog and a
 * result toast.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aiot.AIOTIrCutSettingActivity;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.alarm.CmdAssistantInterfaceControl;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapController;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AssistantInterfaceBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.BASIC;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.NIGHT_CFG;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.FaceVoiceSelectPopupWindow;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class AOVLightingActivity extends LowPowerBaseActivity implements View.OnClickListener {
    private ArrowView avLightLevel, arrowWhiteLight;
    private SwitchView sv_indicator_light;
    /**
     * Cached device models stay null until their reads return. Every handler that uses them checks
     * for null first, so taps made before loading finishes do nothing.
     */
    private DEV_CAP mDevCap;
    private BASIC mBasic;
    private String mDid;
    private LinearLayout layoutIndicator;

    private RelativeLayout layoutNightAuto, layoutNightTiming, layoutNightClose;
    private ImageView ivNightAuto, ivNightTiming, ivNightClose;
    private SwitchView sv_night_auto, sv_night_timing, sv_night_close;
    private ArrowView avNightTimeSet;
    private NIGHT_CFG mNight;
    /**
     * The five fill-light brightness percentages offered by showWhiteLightPopup. A popup position
     * indexes straight into this array, so the list order and this array must stay in step.
     */
    Integer[] value = new Integer[]{10, 20, 30, 40, 50};
    /**
     * The last assistant-interface list read from the device. The indicator switch edits this
     * object and sends all of it back.
     */
    private AssistantInterfaceBean assistantInterfaceBean;

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.lighting_night_vision_setting));
        applyAndroid16EdgeToEdge(R.color.bg_page_cctv_setting, true);
        // The device id used by every command sent from this screen. It is read once here, before
        // setUpListeners starts loading.
        mDid = getIntent().getStringExtra("did");
        sv_indicator_light = findViewById(R.id.sv_indicator_light);
        sv_night_auto = findViewById(R.id.sv_aov_night_auto);
        sv_night_timing = findViewById(R.id.sv_aov_night_timing);
        sv_night_close = findViewById(R.id.sv_aov_night_close);
        avNightTimeSet = findViewById(R.id.sv_aov_night_timing_set);
        avLightLevel = findViewById(R.id.arrow_flash_level);
        arrowWhiteLight = findViewById(R.id.arrow_white_light);
        layoutIndicator = findViewById(R.id.aov_indicator_layout);
        layoutNightAuto = findViewById(R.id.sv_aov_night_auto_layout);
        layoutNightTiming = findViewById(R.id.sv_aov_night_timing_layout);
        layoutNightClose = findViewById(R.id.sv_aov_night_close_layout);
        ivNightAuto = findViewById(R.id.iv_aov_night_auto);
        ivNightTiming = findViewById(R.id.iv_aov_night_timing);
        ivNightClose = findViewById(R.id.iv_aov_night_close);
        layoutNightAuto.setOnClickListener(this);
        layoutNightTiming.setOnClickListener(this);
        layoutNightClose.setOnClickListener(this);
        avNightTimeSet.setOnClickListener(this);
        arrowWhiteLight.setOnClickListener(this);
        avLightLevel.setOnClickListener(this);
        sv_indicator_light.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the switch before the assistant-interface read has returned does
                // nothing.
                if(assistantInterfaceBean==null){
                    return;
                }
                for (AssistantInterfaceBean.AssistantInterface assistantInterface : assistantInterfaceBean.assistantInterface) {
                    if(assistantInterface!=null&&"PilotLight".equals(assistantInterface.assistantInterfaceType)){
                        // Writes the opposite of what the switch now shows. For example, a checked
                        // switch sends "Disable". The switch is flipped only in onSaveSuccess,
                        // after the device accepts, so it keeps showing the device state while the
                        // request is running.
                        assistantInterface.status=sv_indicator_light.isChecked()?"Disable":"Enable";
                    }
                }
                showCommonDialog();
                String setXml = PutXMLString.getAssistantInterfaceXml(assistantInterfaceBean);
                CmdAssistantInterfaceControl cmdAssistantInterfaceControl=new CmdAssistantInterfaceControl(mCmdManager);
                cmdAssistantInterfaceControl.putAssistantInterface(mDid, setXml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS ret, Intent intent) {
                        dismissCommonDialog();
                        sv_indicator_light.setChecked(!sv_indicator_light.isChecked());
                        showToast(R.string.ptz_set_success);
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS ret, Intent intent) {
                        dismissCommonDialog();
                        showToast(R.string.ptz_set_failed);
                    }
                });
            }
        });
    }

    @Override
    public void setUpListeners() {
        // Loading starts here, so mDid must already have been read in setUpView.
        initData();
    }

    private void initData() {
        // One loading dialog covers all the reads below. Either initIrCutMode dismisses it once
        // everything is loaded, or a failure, response status or timeout callback dismisses it.
        showCommonDialog();
        final DeviceCapController mController = new DeviceCapController(mDid, mCmdManager, mCmdHandler);
        mController.getDeviceCap(new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mDevCap = cap;
                // Any of the three capability, BASIC or NIGHT_CFG callbacks may be the last to
                // arrive, so each one calls initIrCutMode. Only the call made after the last
                // arrival gets past its null checks.
                initIrCutMode();
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
            }
        });
        // This read is independent of initIrCutMode. It only sets the indicator switch and does
        // not touch the loading dialog.
        new CmdAssistantInterfaceControl(mCmdManager).getAssistantInterface(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlResponse, Intent intent) {
                assistantInterfaceBean = ModelConverter.convertXml(xmlResponse, AssistantInterfaceBean.class);
                if(assistantInterfaceBean!=null&&assistantInterfaceBean.assistantInterface.size()>0){
                    for (AssistantInterfaceBean.AssistantInterface assistantInterface : assistantInterfaceBean.assistantInterface) {
                        if(assistantInterface!=null&&"PilotLight".equals(assistantInterface.assistantInterfaceType)){
                            // Only entries of type "PilotLight" change the switch. It is checked
                            // only when the status is exactly "Enable".
                            sv_indicator_light.setChecked("Enable".equals(assistantInterface.status));
                        }
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
        // The 1 passed here is also used by putIrCutBasic in updateAntiFlicker, so a read and its
        // later write target the same value.
        new CmdIrCutFilter(mCmdManager).getIrCutBasic(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlResponse, Intent intent) {
                mBasic = ModelConverter.convertXml(xmlResponse, BASIC.class);
                initIrCutMode();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent intent) {
                // A status response in place of data means the BASIC config never arrives, so
                // initIrCutMode will never pass its checks. The dialog is dismissed here so it
                // does not hang.
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
        new CmdIrCutFilter(mCmdManager).getNightCfg(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlResponse, Intent intent) {
                mNight = ModelConverter.convertXml(xmlResponse, NIGHT_CFG.class);
                initIrCutMode();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent intent) {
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
     * Returns early until mDevCap, mBasic and mNight are all non-null. This makes the UI fill and
     * the dialog dismissal happen once, after the last of the three reads.
     */
    private void initIrCutMode() {
        if (mDevCap == null || mBasic == null) {
            return;
        }
        if (mNight == null) {
            return;
        }
        dismissCommonDialog();
        if (mDevCap.IndicatorLight) {
            layoutIndicator.setVisibility(View.VISIBLE);
        } else {
            layoutIndicator.setVisibility(View.GONE);
        }
        // The white-light row is only ever made visible here, never hidden, so its starting
        // visibility comes from the layout.
        if (mDevCap.WhiteLightBrightnessCustom) {
            arrowWhiteLight.setVisibility(View.VISIBLE);
        }
        String flashLevel = mBasic.powerLineFrequencyStrength;
        // FLASHOVER_VALUE index 0, 1 and 2 map to the off, weak and strong labels, compared
        // without regard to case. Any other value leaves the label as it was.
        if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[0].equalsIgnoreCase(flashLevel)) {
            avLightLevel.setValue(getString(R.string.off));
        } else if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[1].equalsIgnoreCase(flashLevel)) {
            avLightLevel.setValue(getString(R.string.flashover_weak));
        } else if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[2].equalsIgnoreCase(flashLevel)) {
            avLightLevel.setValue(getString(R.string.flashover_strong));
        }
        initNightMode(mNight);
        arrowWhiteLight.setValue(mNight.FillLightBrightness + "%");
    }

    /**
     * Mode "0" selects auto, "1" selects timed, and any other value, such as "2", selects close.
     * Only timed mode shows the time-range row.
     */
    private void initNightMode(NIGHT_CFG night) {
        if ("0".equals(night.NightVisionMode)) {
            ivNightAuto.setSelected(true);
            ivNightTiming.setSelected(false);
            ivNightClose.setSelected(false);
            avNightTimeSet.setVisibility(View.GONE);
        } else if ("1".equals(night.NightVisionMode)) {
            ivNightAuto.setSelected(false);
            ivNightTiming.setSelected(true);
            ivNightClose.setSelected(false);
            avNightTimeSet.setVisibility(View.VISIBLE);
            // If either time is empty, both are set to "00:00" on mNight itself, not only on the
            // label. A later updateNightCfg then sends a complete range.
            if (TextUtils.isEmpty(mNight.StartTime) || TextUtils.isEmpty(mNight.EndTime)) {
                mNight.StartTime = "00:00";
                mNight.EndTime = "00:00";
                avNightTimeSet.setValue("00:00-00:00");
            } else {
                avNightTimeSet.setValue(mNight.StartTime + "-" + mNight.EndTime);
            }
        } else {
            ivNightAuto.setSelected(false);
            ivNightTiming.setSelected(false);
            ivNightClose.setSelected(true);
            avNightTimeSet.setVisibility(View.GONE);
        }
    }

    private void selectAntiFlicker() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean("50HZ", false));
        list.add(new SelectBean("60HZ", false));
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, avLightLevel);
        dialog.setDrawUnderSystemBars(true);
        dialog.setList(false, list);
        dialog.setCallback(index -> {
            dialog.dismissPopupWindow();
            // Index 0 gives 50 and any other index gives 60, so picking "60HZ" sets
            // powerLineFrequencyMode to "60HZ".
            int antiFlicker = index == 0 ? 50 : 60;
            avLightLevel.setValue(antiFlicker + "HZ");
            if (mBasic != null) {
                mBasic.powerLineFrequencyMode = antiFlicker + "HZ";
            }
            updateAntiFlicker();
        });
        dialog.show();
    }

    /**
     * Serializes all of mBasic and writes it with the same 1 used when reading. showFlashLevel
     * also calls this after changing powerLineFrequencyStrength. A statusCode of "0" counts as
     * success; any other code or a timeout shows the failure toast.
     */
    private void updateAntiFlicker() {
        if (mBasic != null) {
            showCommonDialog();
            String setXml = PutXMLString.getAntiFlickerXml(mBasic);
            new CmdIrCutFilter(mCmdManager).putIrCutBasic(mDid, 1, setXml, new ResponseStatusCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(RESPONSESTATUS ret, Intent intent) {
                    dismissCommonDialog();
                    if ("0".equals(ret.statusCode)) {
                        showToast(R.string.ptz_set_success);
                    } else {
                        showToast(R.string.ptz_set_failed);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                    showToast(R.string.ptz_set_failed);
                }
            });
        }
    }

    /**
     * Sends the whole NIGHT_CFG, so a change to the mode, the brightness or the time range also
     * resends the other fields as they are cached. Success and failure are judged the same way as
     * in updateAntiFlicker, by statusCode "0".
     */
    private void updateNightCfg() {
        if (mNight != null) {
            showCommonDialog();
            String setXml = PutXMLString.getNightCfgXml(mNight);
            new CmdIrCutFilter(mCmdManager).putNightCfg(mDid, setXml, new ResponseStatusCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(RESPONSESTATUS ret, Intent intent) {
                    dismissCommonDialog();
                    if ("0".equals(ret.statusCode)) {
                        showToast(R.string.ptz_set_success);
                    } else {
                        showToast(R.string.ptz_set_failed);
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                    showToast(R.string.ptz_set_failed);
                }
            });
        }
    }

    @Override
    protected String[] getActions() {
        // The one action this screen hands to the base activity through this override.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_flash_level:
                // When the current strength equals FLASHOVER_VALUE[0], the off value, a tip dialog
                // is shown first, and the selector opens only if the user confirms. Any other
                // strength opens the selector directly.
                if (mBasic != null && mBasic.powerLineFrequencyStrength.equals(AIOTIrCutSettingActivity.FLASHOVER_VALUE[0])) {
                    showFlashoverTipDialog();
                } else {
                    showFlashLevel();
                }
                break;
            case R.id.arrow_white_light:
                showWhiteLightPopup();
                break;
            case R.id.sv_aov_night_auto_layout:
                if (mNight != null) {
                    // Each mode row sets the mode code, redraws the selection at once and then
                    // saves. The UI does not wait for the device reply, and a failed save does not
                    // undo the change.
                    mNight.NightVisionMode = "0";
                    initNightMode(mNight);
                    updateNightCfg();
                }
                break;
            case R.id.sv_aov_night_timing_layout:
                if (mNight != null) {
                    mNight.NightVisionMode = "1";
                    initNightMode(mNight);
                    updateNightCfg();
                }
                break;
            case R.id.sv_aov_night_close_layout:
                if (mNight != null) {
                    mNight.NightVisionMode = "2";
                    initNightMode(mNight);
                    updateNightCfg();
                }
                break;
            case R.id.sv_aov_night_timing_set:
                showTimePop();
                break;
        }
    }

    private void showWhiteLightPopup() {
        if (mNight == null) {
            return;
        }
        List<SelectBean> list = new ArrayList<>();
        // Marks as selected the entry that matches the current brightness. For example, a
        // FillLightBrightness of 30 marks the third item, "30%". If no value matches, nothing is
        // marked.
        for (int i = 0; i < value.length; i++) {
            boolean isSelect = true;
            if (value[i] != mNight.FillLightBrightness) {
                isSelect = false;
            }
            list.add(new SelectBean(value[i] + "%", isSelect));
        }
        FaceVoiceSelectPopupWindow dialog = new FaceVoiceSelectPopupWindow(mContext, arrowWhiteLight);
        dialog.setDrawUnderSystemBars(true);
        dialog.setList(true, list);
        dialog.setCallback(position -> {
            dialog.dismissPopupWindow();
            // The chosen position maps back through the value array. Position 4 stores 50 and
            // shows "50%".
            mNight.FillLightBrightness = value[position];
            arrowWhiteLight.setValue(value[position] + "%");
            updateNightCfg();
        });
        dialog.show();
        dialog.setCancelColor();
    }

    private void showTimePop() {
        // Opens the picker with the cached start and end times, so in timed mode the times set by
        // initNightMode are shown.
        AOVTimeSetPopupWindow window = new AOVTimeSetPopupWindow(mContext, mRootView,mNight.StartTime,mNight.EndTime);
        window.setDrawUnderSystemBars(true);
        window.setCallback((s, e) -> {
            CommonUtils.isEquals(s, e);
            window.dismissPopupWindow();
            if (mNight != null) {
                // The new range is stored on mNight before updateNightCfg, because that method
                // serializes mNight.
                mNight.StartTime = s;
                mNight.EndTime = e;
            }
            avNightTimeSet.setValue(s + "-" + e);
            updateNightCfg();
        });
        window.show();
    }

    private void showFlashLevel() {
        if (mBasic == null) {
            return;
        }
        List<SelectBean> list = new ArrayList<>();
        // The list shows weak, strong and off, in that order. This is not the FLASHOVER_VALUE
        // order, so the callback below maps each index back on its own.
        SelectBean weakStrength = new SelectBean(getString(R.string.flashover_weak), false);
        SelectBean strongStrength = new SelectBean(getString(R.string.flashover_strong), false);
        SelectBean closeStrength = new SelectBean(getString(R.string.off), false);
        String flashLevel = mBasic.powerLineFrequencyStrength;
        // Pre-selects the entry that matches the current strength, using the same case-insensitive
        // checks as initIrCutMode.
        if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[0].equalsIgnoreCase(flashLevel)) {
            closeStrength.isShow = true;
        } else if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[1].equalsIgnoreCase(flashLevel)) {
            weakStrength.isShow = true;
        } else if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[2].equalsIgnoreCase(flashLevel)) {
            strongStrength.isShow = true;
        }
        list.add(weakStrength);
        list.add(strongStrength);
        list.add(closeStrength);
        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avLightLevel);
        dialog.setDrawUnderSystemBars(true);
        dialog.setList(false, list);
        dialog.setCallback(index -> {
            dialog.dismissPopupWindow();
            // Index 0 stores FLASHOVER_VALUE[1] (weak), index 1 stores [2] (strong), and any other
            // index stores [0] (off). For example, tapping the third row, "off", gives index 2 and
            // so [0].
            if (index == 0) {
                mBasic.powerLineFrequencyStrength = AIOTIrCutSettingActivity.FLASHOVER_VALUE[1];
            } else if (index == 1) {
                mBasic.powerLineFrequencyStrength = AIOTIrCutSettingActivity.FLASHOVER_VALUE[2];
            } else {
                mBasic.powerLineFrequencyStrength = AIOTIrCutSettingActivity.FLASHOVER_VALUE[0];
            }
            // The label is rebuilt from the stored value instead of the tapped row, so the label
            // always matches what updateAntiFlicker will send.
            String flashLevel1 = mBasic.powerLineFrequencyStrength;
            if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[0].equalsIgnoreCase(flashLevel1)) {
                avLightLevel.setValue(getString(R.string.off));
            } else if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[1].equalsIgnoreCase(flashLevel1)) {
                avLightLevel.setValue(getString(R.string.flashover_weak));
            } else if (AIOTIrCutSettingActivity.FLASHOVER_VALUE[2].equalsIgnoreCase(flashLevel1)) {
                avLightLevel.setValue(getString(R.string.flashover_strong));
            }
            updateAntiFlicker();
        });
        dialog.show();
        dialog.setTextSelMode(false);
    }

    /**
     * Explains what turning off flash resistance means before the strength can be changed from
     * off. Confirming opens showFlashLevel; cancelling only closes the dialog and changes nothing.
     */
    private void showFlashoverTipDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.flashover_resistance_tip));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                showFlashLevel();
            }
        });
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every view id looked up in setUpView and handled in onClick.
        return R.layout.activity_aov_light_layout;
    }
}

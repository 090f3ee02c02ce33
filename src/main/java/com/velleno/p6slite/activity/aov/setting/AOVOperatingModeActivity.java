/*
 * Shows and edits a device's AOV power-management settings: the work mode, the energy-saving
 * threshold, the sleep cycle and the ultra power-save switch. On start it sends two requests. The
 * capability request sets the mode description numbers and the sleep-cycle options, and shows or
 * hides the custom, smart and ultra power-save controls. The config request parses XML into
 * mDevicePowerManageCfgInfo and copies its fields into the m-prefixed mirrors. Every user action
 * goes through putDevicePowerManageCfg, which writes into that shared object and sends it, and
 * redraws through setView only after the device confirms.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdAovOperatingMode;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DevicePowerManageCfgInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.FaceVoiceSelectPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses mDid, mCmdManager, mCmdHandler, mContext and the dialog and save helpers without declaring
 * them, so they come from LowPowerBaseActivity.
 */
public class AOVOperatingModeActivity extends LowPowerBaseActivity {

    private TextView tv_frame;
    private ArrowView arrowRecording;
    private View arrowSleep;
    private View viewSleep;
    private CheckBox cbEnergySavingMode, cbPerformanceMode, cbSmartMode, cbCustomMode;
    private TextView tvPerformanceMode, tvEnergySaveMode;
    private SwitchView swHighSaveMode;
    private View viewLineHighSave;
    private View layoutSmartMode;
    private TextView tvCustomModeValue;
    // 节能值
    private int mEnergyConserThre = -1;
    // 休眠帧
    private int mAovSleepCycle = -1;
    /**
     * Mode codes as sent by the row click handlers: 0 energy saving, 1 performance, 2 custom, 3
     * smart. This holds the last value the device confirmed.
     */
    private int mWorkMode = 0;
    /**
     * Numbers shown in the performance and energy-saving descriptions, taken from the capability
     * or from the defaults below.
     */
    private int performanceValue;
    private int energySaveValue;
    private final int defaultPerformanceValue = 2;
    private final int defaultEnergySaveValue = 5;
    /**
     * Copied from the capability's UltraPowerSaveEnableSwitch; while false, the switch row stays
     * hidden and showHighSaveConfig does nothing.
     */
    private boolean isEnablePowerSaveMode;
    /**
     * Null until the config response parses; every popup and write returns early while it is null.
     */
    private DevicePowerManageCfgInfo mDevicePowerManageCfgInfo;
    /**
     * Flipped locally before each switch write so that putDevicePowerManageCfg sends the new
     * state.
     */
    private boolean isSuperPowerSaveModeEnable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aov_operating_mode;
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.operating_mode));
        arrowRecording = findViewById(R.id.arrow_recording);
        arrowSleep = findViewById(R.id.arrow_sleep);
        cbEnergySavingMode = findViewById(R.id.cb_energy_saving_mode);
        cbPerformanceMode = findViewById(R.id.cb_performance_mode);
        cbSmartMode = findViewById(R.id.cb_smart_mode);
        cbCustomMode = findViewById(R.id.cb_custom_mode);
        viewSleep = findViewById(R.id.view_sleep);
        tv_frame = findViewById(R.id.tv_frame);
        tvPerformanceMode = findViewById(R.id.tv1);
        tvEnergySaveMode = findViewById(R.id.tv2);
        tvCustomModeValue = findViewById(R.id.tv_custom_mode_value);
        swHighSaveMode = findViewById(R.id.sw_high_save_mode);
        viewLineHighSave = findViewById(R.id.view_line_high_save);
        layoutSmartMode = findViewById(R.id.ll_layout_smart_mode);
    }

    /**
     * Energy-saving threshold choices in percent, shown as "10%", "20%", "30%".
     */
    Integer[] value = {10,20,30};
    /**
     * Default sleep-cycle choices; replaced by the capability's CustomValue list when that list is
     * non-empty.
     */
    Integer[] sleepValue = {1,2,3,5,10,20,30,60};
    @Override
    public void setUpListeners() {
        // mDid must be read first, because both requests below use it.
        mDid = getIntent().getStringExtra("did");
        // Placeholder frame text with "1" until setView shows the real cycle.
        String zdys = String.format(getString(R.string.aov_zdy_mode_content_android), "1");
        tv_frame.setText(zdys);
        // The loading dialog is dismissed only by the config result or its timeout; the capability
        // callback never dismisses it.
        showCommonDialog();
        getDeviceCap();
        getDevicePowerManageCfg();
        arrowRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayTimePopup();
            }
        });
        arrowSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepPopup();
            }
        });
        findViewById(R.id.layout_energy_saving_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode row resends the current threshold and cycle with its own mode code;
                // the check boxes change only after the device confirms.
                putDevicePowerManageCfg(0, mEnergyConserThre, mAovSleepCycle);
            }
        });
        findViewById(R.id.layout_performance_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putDevicePowerManageCfg(1, mEnergyConserThre, mAovSleepCycle);
            }
        });
        findViewById(R.id.layout_custom_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putDevicePowerManageCfg(2, mEnergyConserThre, mAovSleepCycle);
            }
        });
        findViewById(R.id.layout_smart_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putDevicePowerManageCfg(3, mEnergyConserThre, mAovSleepCycle);
            }
        });
        swHighSaveMode.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggled before the write, and the threshold row is shown or hidden at once
                // instead of waiting for the reply.
                isSuperPowerSaveModeEnable =! isSuperPowerSaveModeEnable;
                showHighSaveConfig(isSuperPowerSaveModeEnable);
                putDevicePowerManageCfg(mWorkMode, mEnergyConserThre, mAovSleepCycle);
            }
        });
    }

    /**
     * Lists the threshold choices and marks the one equal to the config object's current
     * threshold.
     */
    private void showPlayTimePopup() {
        if (mDevicePowerManageCfgInfo == null) return;
        List<SelectBean> list = new ArrayList<>();
        for (int i = 0; i < value.length; i++) {
            boolean isSelect = false;
            if (value[i] == mDevicePowerManageCfgInfo.energyConserThre) {
                isSelect = true;
            }
            list.add(new SelectBean(value[i] + "%", isSelect));
        }
        FaceVoiceSelectPopupWindow dialog = new FaceVoiceSelectPopupWindow(mContext, arrowRecording);
        dialog.setList(true, list);
        dialog.setCallback(new FaceVoiceSelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                // pos indexes value, so pos 1 sends 20; mode and cycle keep their confirmed
                // values.
                putDevicePowerManageCfg(mWorkMode, value[pos], mAovSleepCycle);
            }
        });
        dialog.show();
        dialog.setCancelColor();
    }

    /**
     * Lists sleepValue, which may already be the device's own list, each entry formatted through
     * aov_fps.
     */
    private void showSleepPopup() {
        if (mDevicePowerManageCfgInfo == null) return;
        List<SelectBean> list = new ArrayList<>();
        for (int i = 0; i < sleepValue.length; i++) {
            boolean isSelect = false;
            if (sleepValue[i] == mDevicePowerManageCfgInfo.aovSleepCycle) {
                isSelect = true;
            }
            list.add(new SelectBean(String.format(getString(R.string.aov_fps),sleepValue[i]+""), isSelect));
        }
        FaceVoiceSelectPopupWindow dialog = new FaceVoiceSelectPopupWindow(mContext, arrowRecording);
        dialog.setList(true, list);
        dialog.setCallback(new FaceVoiceSelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                // Only the cycle changes here; for example, pos 3 with the default list sends 5.
                putDevicePowerManageCfg(mWorkMode, mEnergyConserThre, sleepValue[pos]);
            }
        });
        dialog.show();
        dialog.setCancelColor();
    }

    private void getDevicePowerManageCfg() {
        final CmdAovOperatingMode cmdAovOperatingMode = new CmdAovOperatingMode(mCmdManager);
        cmdAovOperatingMode.getDevicePowerManageCfg(mDid, new CmdSerialCallback(mCmdHandler){

            @Override
            protected boolean onResult(String result, Intent intent) {
                dismissCommonDialog();
                // Cuts the DevicePowerManageCfg element out of the response before it is
                // converted.
                int indexStart = result.indexOf("<DevicePowerManageCfg");
                int indexEnd = result.indexOf("</DevicePowerManageCfg>");
                // Both tags must be found past index 0; otherwise the response is ignored and the
                // config object stays null.
                if (indexStart > 0 && indexEnd > 0) {
                    // The end index adds the closing tag's length so that the closing tag is kept
                    // in the cut.
                    result = result.substring(indexStart, indexEnd + "</DevicePowerManageCfg>".length());
                    mDevicePowerManageCfgInfo = ModelConverter.convertXml(result, DevicePowerManageCfgInfo.class);
                    if (mDevicePowerManageCfgInfo != null) {
                        mWorkMode = mDevicePowerManageCfgInfo.workMode;
                        mEnergyConserThre = mDevicePowerManageCfgInfo.energyConserThre;
                        mAovSleepCycle = mDevicePowerManageCfgInfo.aovSleepCycle;
                        isSuperPowerSaveModeEnable = mDevicePowerManageCfgInfo.superPowerSaveModeEnable;
                        setView();
                    }
                }
                return true;
            }
            @Override
            protected void onTimeOut() {
                // Dismisses the dialog on timeout too; the config stays null, so the screen
                // accepts no edits.
                dismissCommonDialog();
                super.onTimeOut();
            }
        });
    }

    private void putDevicePowerManageCfg(int workMode, int energyConserThre, int aovSleepCycle) {
        // Nothing is sent before the first config has loaded.
        if (mDevicePowerManageCfgInfo == null) return;
        showCommonDialog();
        // The requested values go into the shared object first, because PutXMLString builds the
        // request from it, while the mirrors still hold the confirmed values.
        mDevicePowerManageCfgInfo.workMode = workMode;
        mDevicePowerManageCfgInfo.energyConserThre = energyConserThre;
        mDevicePowerManageCfgInfo.aovSleepCycle = aovSleepCycle;
        mDevicePowerManageCfgInfo.superPowerSaveModeEnable = isSuperPowerSaveModeEnable;
        String xml = PutXMLString.putDevicePowerManageCfgInfoAOV(mDevicePowerManageCfgInfo);
        final CmdAovOperatingMode cmdAovOperatingMode = new CmdAovOperatingMode(mCmdManager);
        cmdAovOperatingMode.putDevicePowerManageCfg(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                // The requested values become confirmed only here, then the screen redraws from
                // them.
                mWorkMode = workMode;
                mEnergyConserThre = energyConserThre;
                mAovSleepCycle = aovSleepCycle;
                setView();
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                // Copies the confirmed mode, threshold and cycle back so the next write starts
                // from the device's state.
                mDevicePowerManageCfgInfo.workMode = mWorkMode;
                mDevicePowerManageCfgInfo.energyConserThre = mEnergyConserThre;
                mDevicePowerManageCfgInfo.aovSleepCycle = mAovSleepCycle;
                saveFailed();
            }
        });
    }

    /**
     * Redraws from the mirrors: it clears all four boxes, then checks only the one for mWorkMode;
     * an unknown code leaves none checked.
     */
    private void setView() {
        cbSmartMode.setChecked(false);
        cbEnergySavingMode.setChecked(false);
        cbPerformanceMode.setChecked(false);
        cbCustomMode.setChecked(false);
        arrowSleep.setVisibility(View.GONE);
        viewSleep.setVisibility(View.GONE);
        if (mWorkMode == 0) {
            cbEnergySavingMode.setChecked(true);
            String zndzys = String.format(getString(R.string.aov_zdy_mode_content_android), "1");
            tv_frame.setText(zndzys);
        } else if (mWorkMode == 1) {
            cbPerformanceMode.setChecked(true);
            String zdys = String.format(getString(R.string.aov_zdy_mode_content_android), "1");
            tv_frame.setText(zdys);
        } else if (mWorkMode == 2) {
            cbCustomMode.setChecked(true);
            // The sleep-cycle row is shown only in custom mode, and only there does the frame text
            // use the real cycle; with mode 2 and cycle 5 it is formatted with "5".
            arrowSleep.setVisibility(View.VISIBLE);
            viewSleep.setVisibility(View.VISIBLE);
            String zdys = String.format(getString(R.string.aov_zdy_mode_content_android), mAovSleepCycle + "");
            tv_frame.setText(zdys);
        } else if (mWorkMode == 3) {
            cbSmartMode.setChecked(true);
            String zdys = String.format(getString(R.string.aov_zdy_mode_content_android), "1");
            tv_frame.setText(zdys);
        }

        // The threshold and cycle values are refreshed whichever mode is active.
        arrowRecording.setValue(mEnergyConserThre + "%");
        tvCustomModeValue.setText(String.format(getString(R.string.aov_fps),mAovSleepCycle+""));
        swHighSaveMode.setChecked(isSuperPowerSaveModeEnable);
        // Called after setChecked so the threshold row's visibility follows the switch state.
        showHighSaveConfig(isSuperPowerSaveModeEnable);

    }

    @Override
    protected String[] getActions() {
        // The single action string this screen hands to the base class.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    protected void getDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // With FrameInterval the description numbers come from the device; otherwise they
                // fall back to 2 and 5, and sleepValue keeps its default list.
                if (cap.FrameInterval) {
                    performanceValue = cap.AOVPowerValue;
                    energySaveValue = cap.PowerSaveValue;
                    if (cap.CustomValue != null && !cap.CustomValue.isEmpty()) {
                        sleepValue = cap.CustomValue.toArray(new Integer[0]);
                    }
                }else {
                    performanceValue = defaultPerformanceValue;
                    energySaveValue = defaultEnergySaveValue;
                }
                String mode = String.format(getString(R.string.aov_standard_mode_content_android), performanceValue + "");
                tvPerformanceMode.setText(mode);
                String mode1 = String.format(getString(R.string.aov_save_mode_content_android), energySaveValue + "");
                tvEnergySaveMode.setText(mode1);
                // Only ever shows the custom row and frame text; a false Custom never hides them.
                if (cap.Custom) {
                    findViewById(R.id.ll_layout_custom_mode).setVisibility(View.VISIBLE);
                    tv_frame.setVisibility(View.VISIBLE);
                }
                layoutSmartMode.setVisibility(cap.IntelligentAOVPower ? View.VISIBLE : View.GONE);
                isEnablePowerSaveMode = cap.UltraPowerSaveEnableSwitch;
                // Applies the ultra power-save visibility and label once isEnablePowerSaveMode is
                // known.
                isUltraPowerSaveSwitchEnable();
            }
        });
    }

    /**
     * When the ultra power-save switch is available, the divider and threshold row follow the
     * switch state; otherwise this leaves them unchanged.
     */
    private void showHighSaveConfig(boolean isChecked) {
        if (isEnablePowerSaveMode){
            viewLineHighSave.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            arrowRecording.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the switch and its divider, and gives the threshold row one of two labels
     * depending on whether the switch is available.
     */
    private void isUltraPowerSaveSwitchEnable(){
        viewLineHighSave.setVisibility(isEnablePowerSaveMode ? View.VISIBLE : View.GONE);
        swHighSaveMode.setVisibility(isEnablePowerSaveMode ? View.VISIBLE : View.GONE);
        arrowRecording.setName(getString(isEnablePowerSaveMode ? R.string.aov_lowElectricity : R.string.aov_operating_mode_tips3_new));
    }

}

/*
 * Shows and edits a camera's lighting and night-vision settings for the device whose id arrives in
 * the "did" extra: IR-cut night mode, a face-exposure image mode, anti-flicker power-line
 * frequency, alarm flash light and indicator light. setUpView binds the views, then setUpListeners
 * wires the handlers, fills a placeholder mode list and calls initData. initData fires separate
 * reads for device capabilities, indicator state, audio-stream settings, the IR-cut filter and
 * basic image settings. Each reply parses XML into a bean kept in a field, and the IR-cut list is
 * rebuilt only once both capabilities and the IR-cut bean are present. Edits change those same
 * beans and send them back as XML, flipping the matching switch only after the device reports
 * success.
 */
package com.velleno.p6slite.activity.lowpower;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.NightVisionModeAdapter;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.alarm.CmdAssistantInterfaceControl;
import com.velleno.p6slite.cmd.alarm.CmdAudioStream;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.helper.DeviceCapController;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AssistantInterfaceBean;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.IrCutItem;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.BASIC;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.device.IrcutUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class LightingAndNightVisionActivity extends LowPowerBaseActivity {

    /**
     * Device id taken from the "did" extra; every read and write below is addressed with it, so it
     * is set in setUpView before initData runs.
     */
    private String mDid;
    /**
     * IR-cut bean loaded from the device. The mode list and see-face switch read it, and
     * putIrCutFilter changes and resends it. While it is null, the see-face and mode handlers
     * return early.
     */
    private IRCUT mIrCut;
    /**
     * Basic image settings holding the power-line frequency mode shown on the anti-flicker row;
     * while null, updateAntiFlicker sends nothing.
     */
    private BASIC mBasic;
    /**
     * Capability flags that decide whether the anti-flicker row shows and which of the two mode
     * lists is built.
     */
    private DEV_CAP mDevCap;
    /**
     * Carries the alarm flash light flag; the flash switch handler does nothing until this is
     * loaded.
     */
    private AudioStreamBean audioStreamBean;
    /**
     * Holds a list of interfaces, and only entries typed PilotLight drive the indicator switch.
     */
    private AssistantInterfaceBean assistantInterfaceBean;   // 指示灯

    private ArrowView arrowAntiFlicker;
    private SwitchView sv_alarm_flash_light;
    private SwitchView sv_indicator_light;

    private RecyclerView rvIrCutMode;
    private NightVisionModeAdapter mAdapter;
    private SwitchView swSeeFace;

    /**
     * Which IR-cut write is in flight, SEE_FACE or MODE. The shared success handler in
     * putIrCutFilter uses it to decide whether to flip the see-face switch, so it is set just
     * before each putIrCutFilter call.
     */
    private String type;
    private final String SEE_FACE = "SEE_FACE";
    private final String MODE = "MODE";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lighting_and_night_vision_layout;
    }

    @Override
    protected String[] getActions() {
        // A single action string handed to the base class through this override.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.lighting_night_vision_setting));
        mDid = getIntent().getStringExtra("did");

        rvIrCutMode = findViewById(R.id.ircut_mode_recycler_view);
        swSeeFace = findViewById(R.id.see_face_switch_view);
        arrowAntiFlicker = findViewById(R.id.arrow_anti_flicker);
        sv_alarm_flash_light = findViewById(R.id.sv_alarm_flash_light);
        sv_indicator_light = findViewById(R.id.sv_indicator_light);
    }

    @Override
    public void setUpListeners() {
        rvIrCutMode.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Created with no data; items come from setData below and later from initIrCutMode.
        mAdapter = new NightVisionModeAdapter(this, null);
        rvIrCutMode.setAdapter(mAdapter);

        arrowAntiFlicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAntiFlicker();
            }
        });

        sv_alarm_flash_light.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch still shows the current state, so the value sent is its inverse:
                // checked sends false. The switch itself is flipped only in putAudioStream's
                // success handler.
                if (audioStreamBean == null) return;
                audioStreamBean.enableAlarmFlashLight = !sv_alarm_flash_light.isChecked();
                putAudioStream();
            }
        });

        sv_indicator_light.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (assistantInterfaceBean == null) return;
                for (AssistantInterfaceBean.AssistantInterface item : assistantInterfaceBean.assistantInterface) {
                    if (item != null) {
                        if ("PilotLight".equals(item.assistantInterfaceType)) {
                            // Target is the opposite of the switch: checked sends Disable,
                            // unchecked sends Enable. Every PilotLight entry gets the same value,
                            // and other entries are left as they are.
                            item.status = sv_indicator_light.isChecked() ? "Disable" : "Enable";
                        }
                    }
                }
                showCommonDialog();
                String inputStr = PutXMLString.getAssistantInterfaceXml(assistantInterfaceBean);
                CmdAssistantInterfaceControl asicc = new CmdAssistantInterfaceControl(mCmdManager);
                asicc.putAssistantInterface(mDid, inputStr, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                        dismissCommonDialog();
                        // The switch is brought in line with the new status only once the device
                        // accepts the write.
                        sv_indicator_light.setChecked(!sv_indicator_light.isChecked());
                        showToast(R.string.ptz_set_success);
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                        dismissCommonDialog();
                        showToast(R.string.ptz_set_failed);
                    }
                });
            }
        });

        swSeeFace.setOnSwitchClickListener(view -> {
            if (mIrCut == null) return;
            // Unchecked means face mode is off, so turning it on sends facenoexposure, while
            // checked sends normal.
            if (!swSeeFace.isChecked()) {
                mIrCut.ImageMode = "facenoexposure";
            } else {
                mIrCut.ImageMode = "normal";
            }
            type = SEE_FACE;
            putIrCutFilter();
        });

        // Placeholder list with intelligent preselected, shown until initIrCutMode replaces it
        // with the device's real mode and capabilities.
        List<IrCutItem> list = new ArrayList<>();
        list.add(new IrCutItem(
                getString(R.string.config_ircut_night_intelligence_01),
                getString(R.string.r_cut_intelligent_mode_prompt_01),
                "intelligent",
                true));
        list.add(new IrCutItem(getString(R.string.ir_cut_color_mode_01), getString(R.string.ir_cut_color_mode_prompt_01), "color", false));
        list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_01), getString(R.string.ir_cut_normal_infrared_mode_prompt_01), "initiative", false));
        mAdapter.setData(list);

        // Only logs. The click handler that writes the mode is installed by initIrCutMode once
        // data is loaded.
        mAdapter.setOnItemClickListener((position, irCutMode) -> LogUtils.e("rzk", "position: " + position + ", irCutMode: " + irCutMode));

        initData();
    }

    private void initData() {
        // One loading dialog covers all five reads. It is dismissed by initIrCutMode, by the
        // capability failure, or by a reply status or timeout from either IR-cut request, but not
        // by the indicator or audio reads.
        showCommonDialog();
        new DeviceCapController(mDid, mCmdManager, mCmdHandler).getDeviceCap(new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                mDevCap = devCap;
                // Both this reply and the IR-cut reply call initIrCutMode, since they can arrive
                // in either order; whichever comes second finds both fields set and builds the
                // list.
                initIrCutMode();
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
            }
        });

        // 获取指示灯状态
        new CmdAssistantInterfaceControl(mCmdManager).getAssistantInterface(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                assistantInterfaceBean = ModelConverter.convertXml(result, AssistantInterfaceBean.class);
                // The switch shows on only when a PilotLight entry reports Enable; any other
                // status shows off.
                if (assistantInterfaceBean != null && assistantInterfaceBean.assistantInterface.size() > 0) {
                    for (AssistantInterfaceBean.AssistantInterface item : assistantInterfaceBean.assistantInterface) {
                        if (item != null) {
                            if ("PilotLight".equals(item.assistantInterfaceType)) {
                                sv_indicator_light.setChecked("Enable".equals(item.status));
                            }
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

        // 获取报警闪光灯状态
        new CmdAudioStream(mCmdManager).getAudioStream(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                audioStreamBean = ModelConverter.convertXml(result, AudioStreamBean.class);
                if (audioStreamBean != null) {
                    sv_alarm_flash_light.setChecked(audioStreamBean.enableAlarmFlashLight);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });

        new CmdIrCutFilter(mCmdManager).getIrCutFilter(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mIrCut = ModelConverter.convertXml(result, IRCUT.class);
                initIrCutMode();

                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });

        new CmdIrCutFilter(mCmdManager).getIrCutBasic(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mBasic = ModelConverter.convertXml(result, BASIC.class);
                if (mBasic != null) {
                    // The anti-flicker row shows the device's mode string exactly as received.
                    arrowAntiFlicker.setValue(mBasic.powerLineFrequencyMode);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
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
     * Rebuilds the mode list from mDevCap and mIrCut, returning until both are present. It also
     * shows or hides the anti-flicker row, dismisses the loading dialog, installs the writing
     * click handler and syncs the see-face switch.
     */
    private void initIrCutMode() {
        if (mDevCap == null) return;
        if (mIrCut == null) return;
        boolean isPoLineFreStrength = mDevCap.isPowerLineFrequencyStrength;
        if (isPoLineFreStrength) {
            arrowAntiFlicker.setVisibility(View.VISIBLE);
        } else {
            arrowAntiFlicker.setVisibility(View.GONE);
        }

        dismissCommonDialog();
        List<IrCutItem> list = new ArrayList<>();
        // Devices with both intelligent and color night get intelligent, color and initiative;
        // others get initiative, night and day. In either list, a Mode other than the two named
        // values checks initiative, so Mode auto on a dual device checks the third item.
        if (isDoubleIrCut()) {
            boolean isIntel = TextUtils.equals(mIrCut.Mode, "intelligent");
            boolean isColor = TextUtils.equals(mIrCut.Mode, "color");
            boolean isInitive = !isIntel && !isColor;

            list.add(new IrCutItem(
                    getString(R.string.config_ircut_night_intelligence_01),
                    getString(R.string.r_cut_intelligent_mode_prompt_01),
                    "intelligent",
                    isIntel));
            list.add(new IrCutItem(getString(R.string.ir_cut_color_mode_01), getString(R.string.ir_cut_color_mode_prompt_01), "color", isColor));
            list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_01), getString(R.string.ir_cut_normal_infrared_mode_prompt_01), "initiative", isInitive));
        } else {
            boolean isDay = TextUtils.equals(mIrCut.Mode, "day");
            boolean isNight = TextUtils.equals(mIrCut.Mode, "night");
            boolean isInitive = !isDay && !isNight;
            list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode), getString(R.string.ir_cut_normal_infrared_mode_prompt), "initiative", isInitive));
            list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_day), getString(R.string.ir_cut_normal_infrared_mode_day_prompt), "night", isNight));
            list.add(new IrCutItem(getString(R.string.ir_cut_normal_infrared_mode_night), getString(R.string.ir_cut_normal_infrared_mode_night_prompt), "day", isDay));
        }
        mAdapter.setData(list);
        // Replaces the logging-only listener set in setUpListeners.
        mAdapter.setOnItemClickListener(new NightVisionModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String irCutMode) {
                LogUtils.e("rzk", "position: " + position + ", irCutMode: " + irCutMode);

                if (mIrCut == null) return;
                String currMode = mIrCut.Mode;
                // Tapping the current mode sends nothing. The comparison ignores case, so Color
                // matches color.
                if (currMode.equalsIgnoreCase(irCutMode)) return;

                mIrCut.Mode = irCutMode;
                type = MODE;
                putIrCutFilter();
            }
        });

        initSeeFaceSwitch();
    }

    private void initSeeFaceSwitch() {
        // Checked only when ImageMode is exactly facenoexposure.
        swSeeFace.setChecked(TextUtils.equals(mIrCut.ImageMode, "facenoexposure"));
    }

    /**
     * True only when capabilities are loaded and report both intelligent and color night.
     */
    private boolean isDoubleIrCut() {
        if (mDevCap == null) return false;

        return mDevCap.IntelligentNight && mDevCap.ColorNight;
    }

    private void putAudioStream() {
        if (audioStreamBean == null) return;
        showCommonDialog();
        String inputStr = PutXMLString.getAudioStreamXml(audioStreamBean);
        CmdAudioStream cas = new CmdAudioStream(mCmdManager);
        cas.putAudioStream(mDid, inputStr, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                // Flipped only after the device accepts, matching the inverted value written in
                // the switch handler.
                sv_alarm_flash_light.setChecked(!sv_alarm_flash_light.isChecked());
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Offers 50HZ and 60HZ with none preselected. Position 0 maps to 50 and any other position to
     * 60. The row label updates at once, while the write happens only if mBasic was loaded.
     */
    private void selectAntiFlicker() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean("50HZ", false));
        list.add(new SelectBean("60HZ", false));
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, arrowAntiFlicker);
        dialog.setList(false, list);
        dialog.setCallback(pos -> {
            dialog.dismissPopupWindow();
            int value = pos == 0 ? 50 : 60;
            arrowAntiFlicker.setValue(value + "HZ");
            if (mBasic != null) {
                mBasic.powerLineFrequencyMode = value + "HZ";
            }
            updateAntiFlicker();
        });
        dialog.show();
    }

    private void putIrCutFilter() {
        if (mIrCut == null) return;

        // A stored true flag is rewritten as reverse before the XML is built; other values pass
        // through unchanged.
        if ("true".equalsIgnoreCase(mIrCut.IrCutReverse)) {
            mIrCut.IrCutReverse = "reverse";
        }

        // Switch time is the initiative switch time with a floor of 3: 1 becomes 3, and 10 stays
        // 10.
        mIrCut.SwitchTime = Math.max(mIrCut.InitiveSwitchTime, 3);

        showCommonDialog();
        String inputStr = IrcutUtils.getIrcutXML(mIrCut);
        CmdIrCutFilter cic = new CmdIrCutFilter(mCmdManager);
        cic.putIrCutFilter(mDid, 1, inputStr, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS response, Intent intent) {
                dismissCommonDialog();
                // Status code 0 counts as success. Any other code, or a timeout, shows the failure
                // toast.
                if ("0".equals(response.statusCode)) {
                    showToast(R.string.ptz_set_success);
                    switch (type) {
                        case SEE_FACE:
                            swSeeFace.setChecked(!swSeeFace.isChecked());
                            break;
                        // A mode change flips no switch and does not rebuild the list.
                        case MODE:
                            break;
                    }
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

    private void updateAntiFlicker() {
        // Sends the basic bean with the frequency already written into it by selectAntiFlicker;
        // status 0 is success, as in putIrCutFilter.
        if (mBasic == null) return;

        showCommonDialog();
        String inputStr = PutXMLString.getAntiFlickerXml(mBasic);
        CmdIrCutFilter cic = new CmdIrCutFilter(mCmdManager);
        cic.putIrCutBasic(mDid, 1, inputStr, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS response, Intent intent) {
                dismissCommonDialog();
                if ("0".equals(response.statusCode)) {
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

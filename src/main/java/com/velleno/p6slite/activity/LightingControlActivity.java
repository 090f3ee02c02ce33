/*
 * Shows and edits the light scene settings of the device in the "did" extra, on channel 1. At
 * start it sends three independent requests: the extended IR-cut config, the basic IR-cut config,
 * and device capability followed by light capability. Each success calls initSetting, which builds
 * the screen only once mIrCutEx, mIrCut and mLightCap are all non-null, so they can arrive in any
 * order. The six scene modes are coded "1" to "6", and boolean flags, checkmark icons and per-mode
 * panels are kept in step by clearing all flags and then setting one. Seek bars, the face switch
 * and the time popup edit mIrCut and send it with saveIrCut, while scene and control-mode changes
 * edit mIrCutEx and send it while mIrCut is reloaded.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cctv.activity.CCTVIrCutSettingActivity;
import com.velleno.p6slite.cctv.ircut.TimeSetPopupWindow;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.IRCUTEX;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.device.IrcutUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

public class LightingControlActivity extends CanBackByBaseActivity implements View.OnClickListener {
    private RelativeLayout rlSceneMode;
    private RelativeLayout rlExpertMode;
    private LinearLayout llExpertMode;
    private ImageView ivSceneModeCheck;
    private ImageView ivExpertModeCheck;
    private LinearLayout llSceneContent;
    private LinearLayout llMode1Content;

    private RelativeLayout rlStarlightFullcolor;
    private RelativeLayout rlSmartFullcolor;
    private RelativeLayout rlTimedMode;
    private ImageView ivStarlightFullcolor;
    private ImageView ivSmartFullcolor;
    private ImageView ivTimedMode;

    private LinearLayout llSmartFullcolorSettings;
    private LinearLayout llTimedModeSettings;

    private VerticalSeekBarView sbLightOnValueMode1;
    private VerticalSeekBarView sbLightBrightnessMode1;
    private VerticalSeekBarView sbBlackWhiteNightLight;
    private VerticalSeekBarView sbFullcolorNightLight;

    private VerticalSeekBarView sbLightBrightnessTimed;

    private VerticalSeekBarView sbSmartDualLightLight;

    private LinearLayout llMode2Content;
    private RelativeLayout rlBlackWhiteNight;
    private RelativeLayout rlFullcolorNight;
    private RelativeLayout rlSmartDualLight;
    private ImageView ivBlackWhiteNight;
    private ImageView ivFullcolorNight;
    private ImageView ivSmartDualLight;

    private ArrowView avDelayTime;

    /**
     * Basic IR-cut model holding thresholds, brightness, the timed window and ImageMode. It is
     * replaced wholesale on every reload, so listeners read and write whatever instance is current
     * when they fire.
     */
    private IRCUT mIrCut;
    /**
     * Extended model holding SceneMode ("1" to "6") and LightSceneControlMode ("1" is expert,
     * anything else is scene control).
     */
    private IRCUTEX mIrCutEx;
    /**
     * Stays null unless the device capability reports LightCapability, and while it is null
     * initSetting never gets past its guard.
     */
    public LightCapBean mLightCap;
    public String mDid;
    public DEV_CAP mDevCap;
    /**
     * Set from the result code in onActivityResult and read only there.
     */
    private boolean isChangeMode;

    private SwitchView tbSeeFaceClearly;
    /**
     * setSceneModeSelection and selectSceneMode clear all six flags before setting at most one.
     * The flags drive the checkmarks, the face switch and which click is ignored as already
     * selected.
     */
    private boolean isStarlightFullcolorSelected = false;
    private boolean isSmartFullcolorSelected = false;
    private boolean isTimedModeSelected = false;
    private boolean isBlackWhiteNightSelected = false;
    private boolean isFullcolorNightSelected = false;
    private boolean isSmartDualLightSelected = false;

    @Override
    protected String[] getActions() {
        // Supplies the single action string the base activity asks for.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lighting_control;
    }

    @Override
    public void setUpView() {
        // initViews must run first, because hideAllModeContent dereferences the view fields it
        // fills.
        initViews();
        hideAllModeContent();
    }

    @Override
    public void setUpListeners() {
        initTitle();
        // Every command in this class uses mDid, so it is read before initData sends the first
        // request.
        mDid = getIntent().getStringExtra("did");
        setupListeners();
        initData();
    }

    private void initData() {
        // One dialog covers all three start-up requests. initSetting dismisses it once all models
        // are present, and any timeout or failure callback dismisses it earlier.
        showCommonDialog();
        new CmdIrCutFilter(mCmdManager).getIrCutFilterEx(mDid, 1, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent rawIntent) {
                LogUtils.e("IrCutTest", "Init IrCutEx: \n" + xml);

                mIrCutEx = ModelConverter.convertXml(xml, IRCUTEX.class);
                // Safe to call on each arrival, because initSetting returns until the other two
                // models are also set.
                initSetting();

                return true;
            }

            @Override
            protected void onTimeOut() {
                // After a timeout the other models may still arrive, but initSetting stays blocked
                // without mIrCutEx, so the screen is left unpopulated.
                super.onTimeOut();

                dismissCommonDialog();
            }
        });

        new CmdIrCutFilter(mCmdManager).getIrCutFilter(mDid, 1, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent rawIntent) {
                LogUtils.e("IrCutTest", "Init IrCut: \n" + xml);

                mIrCut = ModelConverter.convertXml(xml, IRCUT.class);
                initSetting();

                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();

                dismissCommonDialog();
            }
        });

        // Capability is fetched in two steps: device capability first, then light capability
        // through the call that matches MultiChannelCap.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {

            @Override
            public void onSuccess(DEV_CAP mDevCap) {
                if (mDevCap != null) {
                    LogUtils.e("IrCutTest", "IrCut LightCapability: " + mDevCap.LightCapability);
                }

                LightingControlActivity.this.mDevCap = mDevCap;
                // Without LightCapability no light capability is requested, mLightCap stays null
                // and the settings never render. Only the dialog is closed.
                if (LightingControlActivity.this.mDevCap != null && LightingControlActivity.this.mDevCap.LightCapability) {
                    // Multi-channel devices are asked for channel 1, the same channel every IR-cut
                    // command here uses.
                    if (LightingControlActivity.this.mDevCap.MultiChannelCap) {
                        LightCapManager.INSTANCE.getLightCapByChannel(mDid, 1, mCmdManager, mCmdHandler, new LightCapCallback() {
                            @Override
                            public void onSuccess(LightCapBean mLightCap) {
                                LightingControlActivity.this.mLightCap = mLightCap;
                                initSetting();
                            }

                            @Override
                            public void onFailed() {
                                dismissCommonDialog();
                            }
                        });
                    } else {
                        LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                            @Override
                            public void onSuccess(LightCapBean mLightCap) {
                                LightingControlActivity.this.mLightCap = mLightCap;
                                initSetting();
                            }

                            @Override
                            public void onFailed() {
                                dismissCommonDialog();
                            }
                        });
                    }
                } else {
                    dismissCommonDialog();
                }
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
            }
        });
    }

    private void initSetting() {
        // All three models are needed because the steps below read each of them. Any earlier
        // caller simply returns here.
        if (mIrCutEx == null || mLightCap == null || mIrCut == null) {
            return;
        }

        dismissCommonDialog();
        // Seek bars are filled before any panel is shown, so a panel never appears with stale
        // progress.
        initSeekBarValues();

        setSceneModeSelection();
        // Runs after setSceneModeSelection, so in expert mode ("1") it hides the face switch that
        // the scene step may have just shown.
        updateModeSelectionUI();
        // Hides rows and whole groups the device does not support. This happens after the
        // selection, so a selected but unsupported mode's row is hidden anyway.
        setupUIByLightCap();
        updateAllSelectionUI();
        // The timed window is shown as "start-stop", each end formatted by TimeUtils.format.
        avDelayTime.setValue(TimeUtils.format(mIrCut.VarWhiteModeStartTime) + "-" +
                TimeUtils.format(mIrCut.VarWhiteModeStopTime));

        // Runs last, and sets the checked state before attaching the listener, so the initial
        // setChecked does not send a save.
        initSeeFaceSwitch();
    }

    private void initSeeFaceSwitch() {
        // TextUtils.equals accepts null, so a missing ImageMode shows as unchecked rather than
        // failing.
        tbSeeFaceClearly.setChecked(TextUtils.equals(mIrCut.ImageMode, "facenoexposure"));
        tbSeeFaceClearly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mIrCut == null) {
                    return;
                }

                // Only ImageMode changes, but saveIrCut sends the whole mIrCut.
                if (isChecked) {
                    mIrCut.ImageMode = "facenoexposure";
                } else {
                    mIrCut.ImageMode = "normal";
                }

                saveIrCut();
            }
        });
    }

    /**
     * Negative values are treated as absent. Those bars are skipped and keep their current
     * progress instead of being set below zero.
     */
    private void initSeekBarValues() {
        if (sbLightOnValueMode1 != null && mIrCut.VarWhiteLightOnThreshold >= 0) {
            sbLightOnValueMode1.setProgress(mIrCut.VarWhiteLightOnThreshold);
        }

        if (sbLightBrightnessMode1 != null && mIrCut.VarWhiteBrightness >= 0) {
            sbLightBrightnessMode1.setProgress(mIrCut.VarWhiteBrightness);
        }

        // Both brightness bars show VarWhiteBrightness. Moving one writes the field but leaves the
        // other bar's progress as it was until the next call here.
        if (sbLightBrightnessTimed != null && mIrCut.VarWhiteBrightness >= 0) {
            sbLightBrightnessTimed.setProgress(mIrCut.VarWhiteBrightness);
        }


        if (sbBlackWhiteNightLight != null && mIrCut.VariableInfraredThreshold >= 0) {
            sbBlackWhiteNightLight.setProgress(mIrCut.VariableInfraredThreshold);
        }

        if (sbFullcolorNightLight != null && mIrCut.VariableWhiteThreshold >= 0) {
            sbFullcolorNightLight.setProgress(mIrCut.VariableWhiteThreshold);
        }

        if (sbSmartDualLightLight != null && mIrCut.IntelligentThreshold >= 0) {
            sbSmartDualLightLight.setProgress(mIrCut.IntelligentThreshold);
        }
    }

    /**
     * Applies the scene the device reported. A null or unknown SceneMode leaves every flag false
     * and every panel hidden. Mode "1" has no settings panel to show.
     */
    private void setSceneModeSelection() {
        resetAllSelection();
        hideAllSettings();

        if (mIrCutEx.SceneMode != null) {
            switch (mIrCutEx.SceneMode) {
                case "1":
                    isStarlightFullcolorSelected = true;
                    break;
                case "2":
                    isSmartFullcolorSelected = true;
                    showFeatureSettings("IntelligentFullColor");
                    break;
                case "3":
                    isTimedModeSelected = true;
                    showFeatureSettings("TimerMode");
                    break;
                case "4":
                    isFullcolorNightSelected = true;
                    showFeatureSettings("ColorNightVision");
                    break;
                case "5":
                    isBlackWhiteNightSelected = true;
                    showFeatureSettings("DayAndNightVision");
                    break;
                case "6":
                    isSmartDualLightSelected = true;
                    showFeatureSettings("IntelligentDualLight");
                    break;
            }
        }

        // Must follow the flag updates above, because the switch's visibility depends on which
        // mode is selected.
        updateSeeFaceVisibility();
    }

    /**
     * Uses the same code-to-flag mapping as setSceneModeSelection, then writes the code to the
     * device. It does not redraw the checkmarks itself; updateUIAfterConfigRefresh does that when
     * the reload of mIrCut completes.
     */
    private void selectSceneMode(String sceneMode) {
        resetAllSelection();
        hideAllSettings();

        switch (sceneMode) {
            case "1":
                isStarlightFullcolorSelected = true;
                break;
            case "2":
                isSmartFullcolorSelected = true;
                showFeatureSettings("IntelligentFullColor");
                break;
            case "3":
                isTimedModeSelected = true;
                showFeatureSettings("TimerMode");
                break;
            case "4":
                isFullcolorNightSelected = true;
                showFeatureSettings("ColorNightVision");
                break;
            case "5":
                isBlackWhiteNightSelected = true;
                showFeatureSettings("DayAndNightVision");
                break;
            case "6":
                isSmartDualLightSelected = true;
                showFeatureSettings("IntelligentDualLight");
                break;
        }

        // Without mIrCutEx nothing can be sent, so only mIrCut is reloaded to redraw the screen
        // from the new flags.
        if (mIrCutEx != null) {
            mIrCutEx.SceneMode = sceneMode;
            saveIrCutExAndRefreshConfig();
        } else {
            refreshIrCutConfig();
        }
    }

    /**
     * Reloads mIrCut under its own dialog and redraws the screen. A timeout shows a toast and
     * keeps the previous model.
     */
    private void refreshIrCutConfig() {
        showCommonDialog();
        new CmdIrCutFilter(mCmdManager).getIrCutFilter(mDid, 1, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent rawIntent) {
                LogUtils.e("IrCutTest", "Refresh IrCut after scene mode change: \n" + xml);
                // The dialog is dismissed before redrawing, and a null parse result makes the
                // redraw skip everything.
                mIrCut = ModelConverter.convertXml(xml, IRCUT.class);
                dismissCommonDialog();

                updateUIAfterConfigRefresh();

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
     * Redraws from the current selection flags and the fresh mIrCut. SceneMode is not re-read from
     * mIrCutEx here.
     */
    private void updateUIAfterConfigRefresh() {
        if (mIrCut != null) {
            initSeekBarValues();
            updateAllSelectionUI();
            updateSeeFaceVisibility();

            // 更新时间段显示
            if (avDelayTime != null) {
                avDelayTime.setValue(TimeUtils.format(mIrCut.VarWhiteModeStartTime) + "-" +
                        TimeUtils.format(mIrCut.VarWhiteModeStopTime));
            }
        }
    }

    /**
     * Tries the modes in code order 1 to 6, and the first one whose Support is true is selected.
     * Starlight has no panel. Example: Starlight unsupported and IntelligentFullColor supported
     * gives the smart flag, SceneMode "2" and its panel if its Config is 1. Flags are not cleared
     * first.
     */
    private void setDefaultSelection() {
        if (mLightCap == null || mLightCap.LightSceneMode == null) {
            return;
        }

        if (!selectFeatureIfSupported("StarlightColorful", "1")) {
            if (selectFeatureIfSupported("IntelligentFullColor", "2")) {
                showFeatureSettings("IntelligentFullColor");
            } else if (selectFeatureIfSupported("TimerMode", "3")) {
                showFeatureSettings("TimerMode");
            } else if (selectFeatureIfSupported("ColorNightVision", "4")) {
                showFeatureSettings("ColorNightVision");
            } else if (selectFeatureIfSupported("DayAndNightVision", "5")) {
                showFeatureSettings("DayAndNightVision");
            } else if (selectFeatureIfSupported("IntelligentDualLight", "6")) {
                showFeatureSettings("IntelligentDualLight");
            }
        }

        updateSeeFaceVisibility();
    }

    /**
     * Returns whether the named mode is supported and, if so, sets its flag and records
     * sceneModeValue in SceneMode. An unknown featureType returns false and changes nothing.
     */
    private boolean selectFeatureIfSupported(String featureType, String sceneModeValue) {
        if (mLightCap.LightSceneMode == null) {
            return false;
        }

        boolean supported = false;

        switch (featureType) {
            case "StarlightColorful":
                supported = mLightCap.LightSceneMode.StarlightColorful != null &&
                        mLightCap.LightSceneMode.StarlightColorful.Support;
                if (supported) {
                    isStarlightFullcolorSelected = true;
                }
                break;
            case "IntelligentFullColor":
                supported = mLightCap.LightSceneMode.IntelligentFullColor != null &&
                        mLightCap.LightSceneMode.IntelligentFullColor.Support;
                if (supported) {
                    isSmartFullcolorSelected = true;
                }
                break;
            case "TimerMode":
                supported = mLightCap.LightSceneMode.TimerMode != null &&
                        mLightCap.LightSceneMode.TimerMode.Support;
                if (supported) {
                    isTimedModeSelected = true;
                }
                break;
            case "ColorNightVision":
                supported = mLightCap.LightSceneMode.ColorNightVision != null &&
                        mLightCap.LightSceneMode.ColorNightVision.Support;
                if (supported) {
                    isFullcolorNightSelected = true;
                }
                break;
            case "DayAndNightVision":
                supported = mLightCap.LightSceneMode.DayAndNightVision != null &&
                        mLightCap.LightSceneMode.DayAndNightVision.Support;
                if (supported) {
                    isBlackWhiteNightSelected = true;
                }
                break;
            case "IntelligentDualLight":
                supported = mLightCap.LightSceneMode.IntelligentDualLight != null &&
                        mLightCap.LightSceneMode.IntelligentDualLight.Support;
                if (supported) {
                    isSmartDualLightSelected = true;
                }
                break;
        }

        // SceneMode changes only locally here; nothing is sent to the device.
        if (supported && mIrCutEx != null) {
            mIrCutEx.SceneMode = sceneModeValue;
        }

        return supported;
    }

    /**
     * Each id must exist in the layout, because later steps call methods on these fields without
     * null checks.
     */
    private void initViews() {
        rlSceneMode = findViewById(R.id.rl_scene_mode);
        rlExpertMode = findViewById(R.id.rl_expert_mode);
        llExpertMode = findViewById(R.id.ll_expert_mode);
        ivSceneModeCheck = findViewById(R.id.iv_scene_mode_check);
        ivExpertModeCheck = findViewById(R.id.iv_expert_mode_check);
        llSceneContent = findViewById(R.id.ll_scene_content);
        llMode1Content = findViewById(R.id.ll_mode1_content);

        rlStarlightFullcolor = findViewById(R.id.rl_starlight_fullcolor);
        rlSmartFullcolor = findViewById(R.id.rl_smart_fullcolor);
        rlTimedMode = findViewById(R.id.rl_timed_mode);
        ivStarlightFullcolor = findViewById(R.id.iv_starlight_full_color);
        ivSmartFullcolor = findViewById(R.id.iv_smart_fullcolor);
        ivTimedMode = findViewById(R.id.iv_timed_mode);

        llSmartFullcolorSettings = findViewById(R.id.ll_smart_fullcolor_settings);
        llTimedModeSettings = findViewById(R.id.ll_timed_mode_settings);

        sbLightOnValueMode1 = findViewById(R.id.sb_light_on_value_mode1);
        sbLightBrightnessMode1 = findViewById(R.id.sb_light_brightness_mode1);
        sbBlackWhiteNightLight = findViewById(R.id.sb_black_white_night_light);
        sbFullcolorNightLight = findViewById(R.id.sb_fullcolor_night_light);
        sbLightBrightnessTimed = findViewById(R.id.sb_light_brightness_timed);
        sbSmartDualLightLight = findViewById(R.id.sb_smart_dual_light_light);

        llMode2Content = findViewById(R.id.ll_mode2_content);
        rlBlackWhiteNight = findViewById(R.id.rl_black_white_night);
        rlFullcolorNight = findViewById(R.id.rl_fullcolor_night);
        rlSmartDualLight = findViewById(R.id.rl_smart_dual_light);
        ivBlackWhiteNight = findViewById(R.id.iv_black_white_night);
        ivFullcolorNight = findViewById(R.id.iv_fullcolor_night);
        ivSmartDualLight = findViewById(R.id.iv_smart_dual_light);
        avDelayTime = findViewById(R.id.cctv_ircut_intelligent_delay_time);
        tbSeeFaceClearly = findViewById(R.id.see_face_switch_view);
    }

    /**
     * All mode rows share onClick, which tells them apart by view id.
     */
    private void setupListeners() {
        rlSceneMode.setOnClickListener(this);
        rlExpertMode.setOnClickListener(this);

        rlStarlightFullcolor.setOnClickListener(this);
        rlSmartFullcolor.setOnClickListener(this);
        rlTimedMode.setOnClickListener(this);

        rlBlackWhiteNight.setOnClickListener(this);
        rlFullcolorNight.setOnClickListener(this);
        rlSmartDualLight.setOnClickListener(this);

        avDelayTime.setOnClickListener(view -> {
            showManualTimePopup();
        });

        llExpertMode.setOnClickListener(this);

        // Each bar gets a label and then a seek listener. Every seek writes one field of mIrCut
        // and sends the whole model, with its own dialog, through saveIrCut.
        sbLightOnValueMode1.setValue(getString(R.string.light_on_value_prompt));
        sbLightOnValueMode1.setOnSeekListener(value -> {
            mIrCut.VarWhiteLightOnThreshold = value;
            saveIrCut();
        });

        // The brightness bars carry an empty label, while the threshold bars use the
        // light_on_value_prompt text.
        sbLightBrightnessMode1.setValue("");
        sbLightBrightnessMode1.setOnSeekListener(value -> {
            mIrCut.VarWhiteBrightness = value;
            saveIrCut();
        });

        sbLightBrightnessTimed.setValue("");
        sbLightBrightnessTimed.setOnSeekListener(value -> {
            mIrCut.VarWhiteBrightness = value;
            saveIrCut();
        });

        sbBlackWhiteNightLight.setValue(getString(R.string.light_on_value_prompt));
        sbBlackWhiteNightLight.setOnSeekListener(value -> {
            mIrCut.VariableInfraredThreshold = value;
            saveIrCut();
        });
        sbFullcolorNightLight.setValue(getString(R.string.light_on_value_prompt));
        sbFullcolorNightLight.setOnSeekListener(value -> {
            mIrCut.VariableWhiteThreshold = value;
            saveIrCut();
        });

        sbSmartDualLightLight.setValue(getString(R.string.light_on_value_prompt));
        sbSmartDualLightLight.setOnSeekListener(value -> {
            mIrCut.IntelligentThreshold = value;
            saveIrCut();
        });
    }

    /**
     * Both groups start hidden until capabilities are known. setupUIByLightCap decides their final
     * visibility.
     */
    private void hideAllModeContent() {
        llMode1Content.setVisibility(View.GONE);
        llMode2Content.setVisibility(View.GONE);
    }

    /**
     * Config == 1 means the mode has adjustable settings. It decides panel and face-switch
     * visibility, separately from Support, which decides whether the row appears at all. No
     * capability or an unknown name gives false.
     */
    private boolean isConfigEnabled(String featureType) {
        if (mLightCap == null || mLightCap.LightSceneMode == null) {
            return false;
        }

        switch (featureType) {
            case "StarlightColorful":
                return mLightCap.LightSceneMode.StarlightColorful != null &&
                        mLightCap.LightSceneMode.StarlightColorful.Config == 1;
            case "IntelligentFullColor":
                return mLightCap.LightSceneMode.IntelligentFullColor != null &&
                        mLightCap.LightSceneMode.IntelligentFullColor.Config == 1;
            case "TimerMode":
                return mLightCap.LightSceneMode.TimerMode != null &&
                        mLightCap.LightSceneMode.TimerMode.Config == 1;
            case "ColorNightVision":
                return mLightCap.LightSceneMode.ColorNightVision != null &&
                        mLightCap.LightSceneMode.ColorNightVision.Config == 1;
            case "DayAndNightVision":
                return mLightCap.LightSceneMode.DayAndNightVision != null &&
                        mLightCap.LightSceneMode.DayAndNightVision.Config == 1;
            case "IntelligentDualLight":
                return mLightCap.LightSceneMode.IntelligentDualLight != null &&
                        mLightCap.LightSceneMode.IntelligentDualLight.Config == 1;
            default:
                return false;
        }
    }

    /**
     * Only ever shows, never hides, so callers run hideAllSettings first. StarlightColorful has no
     * case and so never gets a panel.
     */
    private void showFeatureSettings(String featureType) {
        switch (featureType) {
            case "IntelligentFullColor":
                if (isConfigEnabled("IntelligentFullColor")) {
                    llSmartFullcolorSettings.setVisibility(View.VISIBLE);
                }
                break;
            case "TimerMode":
                if (isConfigEnabled("TimerMode")) {
                    llTimedModeSettings.setVisibility(View.VISIBLE);
                }
                break;
            case "DayAndNightVision":
                if (isConfigEnabled("DayAndNightVision")) {
                    sbBlackWhiteNightLight.setVisibility(View.VISIBLE);
                }
                break;
            case "ColorNightVision":
                if (isConfigEnabled("ColorNightVision")) {
                    sbFullcolorNightLight.setVisibility(View.VISIBLE);
                }
                break;
            case "IntelligentDualLight":
                if (isConfigEnabled("IntelligentDualLight")) {
                    sbSmartDualLightLight.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides every per-mode panel, so that afterwards at most the selected mode's panel is made
     * visible.
     */
    private void hideAllSettings() {
        llSmartFullcolorSettings.setVisibility(View.GONE);
        llTimedModeSettings.setVisibility(View.GONE);
        sbBlackWhiteNightLight.setVisibility(View.GONE);
        sbFullcolorNightLight.setVisibility(View.GONE);
        sbSmartDualLightLight.setVisibility(View.GONE);
    }

    private void resetAllSelection() {
        isStarlightFullcolorSelected = false;
        isSmartFullcolorSelected = false;
        isTimedModeSelected = false;
        isBlackWhiteNightSelected = false;
        isFullcolorNightSelected = false;
        isSmartDualLightSelected = false;
    }

    private void updateSeeFaceVisibility() {
        // The face switch exists only in scene control, meaning LightSceneControlMode is exactly
        // "0". A null mIrCutEx or any other value hides it.
        if (mIrCutEx == null || !"0".equals(mIrCutEx.LightSceneControlMode)) {
            tbSeeFaceClearly.setVisibility(View.GONE);
            return;
        }

        String currentFeatureType = getCurrentSelectedFeatureType();

        // Example: mode "0", SceneMode "4", ColorNightVision.Config 1 shows the switch, but Config
        // 0 or no selection hides it.
        if (currentFeatureType != null && isConfigEnabled(currentFeatureType)) {
            tbSeeFaceClearly.setVisibility(View.VISIBLE);
        } else {
            tbSeeFaceClearly.setVisibility(View.GONE);
        }
    }

    /**
     * The checks follow scene codes 1 to 6, so if several flags were set, the lowest code wins.
     */
    private String getCurrentSelectedFeatureType() {
        if (isStarlightFullcolorSelected) return "StarlightColorful";
        if (isSmartFullcolorSelected) return "IntelligentFullColor";
        if (isTimedModeSelected) return "TimerMode";
        if (isFullcolorNightSelected) return "ColorNightVision";
        if (isBlackWhiteNightSelected) return "DayAndNightVision";
        if (isSmartDualLightSelected) return "IntelligentDualLight";
        return null;
    }

    /**
     * Row visibility follows Support. The first group is shown if any of modes 1 to 3 is
     * supported, and the second if any of modes 4 to 6 is.
     */
    private void setupUIByLightCap() {
        if (mLightCap == null || mLightCap.LightSceneMode == null) {
            return;
        }

        setFeatureVisibility("StarlightColorful", rlStarlightFullcolor);
        setFeatureVisibility("IntelligentFullColor", rlSmartFullcolor);
        setFeatureVisibility("TimerMode", rlTimedMode);
        setFeatureVisibility("DayAndNightVision", rlBlackWhiteNight);
        setFeatureVisibility("ColorNightVision", rlFullcolorNight);
        setFeatureVisibility("IntelligentDualLight", rlSmartDualLight);

        // Example: only TimerMode and DayAndNightVision supported gives hasMode1 and hasMode2 both
        // true, each group showing a single row.
        boolean hasMode1 = isFeatureSupported("StarlightColorful") ||
                isFeatureSupported("IntelligentFullColor") ||
                isFeatureSupported("TimerMode");
        boolean hasMode2 = isFeatureSupported("DayAndNightVision") ||
                isFeatureSupported("ColorNightVision") ||
                isFeatureSupported("IntelligentDualLight");

        llMode1Content.setVisibility(hasMode1 ? View.VISIBLE : View.GONE);
        llMode2Content.setVisibility(hasMode2 ? View.VISIBLE : View.GONE);
    }

    private void setFeatureVisibility(String featureType, View view) {
        view.setVisibility(isFeatureSupported(featureType) ? View.VISIBLE : View.GONE);
    }

    /**
     * No capability, no LightSceneMode, a null mode entry or an unknown name all count as
     * unsupported.
     */
    private boolean isFeatureSupported(String featureType) {
        if (mLightCap == null || mLightCap.LightSceneMode == null) {
            return false;
        }

        switch (featureType) {
            case "StarlightColorful":
                return mLightCap.LightSceneMode.StarlightColorful != null &&
                        mLightCap.LightSceneMode.StarlightColorful.Support;
            case "IntelligentFullColor":
                return mLightCap.LightSceneMode.IntelligentFullColor != null &&
                        mLightCap.LightSceneMode.IntelligentFullColor.Support;
            case "TimerMode":
                return mLightCap.LightSceneMode.TimerMode != null &&
                        mLightCap.LightSceneMode.TimerMode.Support;
            case "ColorNightVision":
                return mLightCap.LightSceneMode.ColorNightVision != null &&
                        mLightCap.LightSceneMode.ColorNightVision.Support;
            case "DayAndNightVision":
                return mLightCap.LightSceneMode.DayAndNightVision != null &&
                        mLightCap.LightSceneMode.DayAndNightVision.Support;
            case "IntelligentDualLight":
                return mLightCap.LightSceneMode.IntelligentDualLight != null &&
                        mLightCap.LightSceneMode.IntelligentDualLight.Support;
            default:
                return false;
        }
    }

    /**
     * Returns a scene code to force when the current SceneMode does not fit the device, or null to
     * keep it. The group checks here need all three modes of a group supported.
     */
    private String getDefaultSceneMode() {
        if (mLightCap == null || mLightCap.LightSceneMode == null) {
            return null;
        }

        String currentSceneMode = mIrCutEx != null ? mIrCutEx.SceneMode : null;

        // Example: all six supported with current "5" gives hasMode1 true, and "5" is not in 1 to
        // 3, so "2" is returned. If current is "3", null is returned and the later branches are
        // not reached.
        boolean hasMode1 = isFeatureSupported("StarlightColorful") &&
                isFeatureSupported("IntelligentFullColor") &&
                isFeatureSupported("TimerMode");
        boolean hasMode2 = isFeatureSupported("ColorNightVision") &&
                isFeatureSupported("DayAndNightVision") &&
                isFeatureSupported("IntelligentDualLight");

        if (hasMode1) {
            if (!isValidMode1SceneMode(currentSceneMode)) {
                return "2"; // 智慧全彩
            }
        } else if (hasMode2) {
            if (!isValidMode2SceneMode(currentSceneMode)) {
                return "6"; // 智慧双光
            }
        } else if (isFeatureSupported("ColorNightVision")) {
            if (!"4".equals(currentSceneMode)) {
                return "4"; // 全彩夜视
            }
        } else if (isFeatureSupported("DayAndNightVision")) {
            if (!"5".equals(currentSceneMode)) {
                return "5"; // 黑白夜视
            }
        }

        return null;
    }

    /**
     * True only for codes "1", "2" and "3". null and any other string give false.
     */
    private boolean isValidMode1SceneMode(String sceneMode) {
        return "1".equals(sceneMode) || "2".equals(sceneMode) || "3".equals(sceneMode);
    }

    /**
     * True only for codes "4", "5" and "6". null and any other string give false.
     */
    private boolean isValidMode2SceneMode(String sceneMode) {
        return "4".equals(sceneMode) || "5".equals(sceneMode) || "6".equals(sceneMode);
    }

    /**
     * Serializes the whole mIrCut with IrcutUtils and writes it to channel 1. The outcome is shown
     * only as a success or failure toast, and the local model is not reloaded.
     */
    private void saveIrCut() {
        if (mIrCut == null) {
            return;
        }

        showCommonDialog();
        String xml = IrcutUtils.getIrcutXML(mIrCut);
        LogUtils.e("IrCutTest", "Save IrCut: \n" + xml);

        new CmdIrCutFilter(mCmdManager).putIrCutFilter(mDid, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS data, Intent rawIntent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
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

    /**
     * Same pattern as saveIrCut, applied to the extended model.
     */
    private void saveIrCutEx() {
        if (mIrCutEx == null) {
            return;
        }

        showCommonDialog();
        String xml = IrcutUtils.getIrcutExXML(mIrCutEx);
        LogUtils.e("IrCutTest", "Save IrCut: \n" + xml);

        new CmdIrCutFilter(mCmdManager).putIrCutFilterEx(mDid, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS data, Intent rawIntent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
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

    /**
     * Sends mIrCutEx and, without waiting for it, reloads mIrCut, so that settings the device
     * derives from the new scene or control mode are redrawn. Both callbacks share one dialog.
     */
    private void saveIrCutExAndRefreshConfig() {
        if (mIrCutEx == null) {
            return;
        }

        showCommonDialog();
        String xml = IrcutUtils.getIrcutExXML(mIrCutEx);
        LogUtils.e("IrCutTest", "Save IrCutEx and refresh config: \n" + xml);

        // 创建一个计数数组来跟踪异步操作的完成状态
        final int[] completedOperations = {0};
        // Each of the two requests increments the counter exactly once, on success or on timeout.
        // Example: the put succeeds (1, dialog stays) and then the get returns (2, dialog
        // dismissed), in either order.
        final int totalOperations = 2;

        new CmdIrCutFilter(mCmdManager).putIrCutFilterEx(mDid, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS data, Intent rawIntent) {
                LogUtils.e("IrCutTest", "Save IrCutEx success");
                completedOperations[0]++;
                checkAndDismissDialog(completedOperations[0], totalOperations);
                showToast(R.string.ptz_set_success);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogUtils.e("IrCutTest", "Save IrCutEx timeout");
                completedOperations[0]++;
                checkAndDismissDialog(completedOperations[0], totalOperations);
                showToast(R.string.ptz_set_failed);
            }
        });

        // Issued right after the put, so it can arrive first.
        new CmdIrCutFilter(mCmdManager).getIrCutFilter(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent rawIntent) {
                LogUtils.e("IrCutTest", "Refresh IrCut after scene mode change: \n" + result);
                mIrCut = ModelConverter.convertXml(result, IRCUT.class);
                completedOperations[0]++;
                checkAndDismissDialog(completedOperations[0], totalOperations);

                // The redraw happens after the counter check, so the UI is updated even while the
                // put is still pending.
                updateUIAfterConfigRefresh();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogUtils.e("IrCutTest", "Refresh IrCut timeout");
                completedOperations[0]++;
                checkAndDismissDialog(completedOperations[0], totalOperations);
                showToast(R.string.request_timeout);
            }
        });
    }

    private void checkAndDismissDialog(int completed, int total) {
        // The dialog closes once the completed count reaches the total.
        if (completed >= total) {
            dismissCommonDialog();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each row's layout fixed when its checkmark is hidden.
     */
    private void updateAllSelectionUI() {
        ivStarlightFullcolor.setVisibility(isStarlightFullcolorSelected ? View.VISIBLE : View.INVISIBLE);
        ivSmartFullcolor.setVisibility(isSmartFullcolorSelected ? View.VISIBLE : View.INVISIBLE);
        ivTimedMode.setVisibility(isTimedModeSelected ? View.VISIBLE : View.INVISIBLE);
        ivBlackWhiteNight.setVisibility(isBlackWhiteNightSelected ? View.VISIBLE : View.INVISIBLE);
        ivFullcolorNight.setVisibility(isFullcolorNightSelected ? View.VISIBLE : View.INVISIBLE);
        ivSmartDualLight.setVisibility(isSmartDualLightSelected ? View.VISIBLE : View.INVISIBLE);
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base class's status bar view and lets ImmersionBar draw a white status bar
        // instead.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.lighting_control), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_scene_mode) {
            // Control-mode rows set "0" (scene) or "1" (expert), redraw the two checks immediately
            // and then save. Without mIrCutEx the click is ignored.
            if (mIrCutEx != null) {
                mIrCutEx.LightSceneControlMode = "0";
                updateModeSelectionUI();
                saveIrCutExAndRefreshConfig();
            }
        } else if (v.getId() == R.id.rl_expert_mode) {
            if (mIrCutEx != null) {
                mIrCutEx.LightSceneControlMode = "1";
                updateModeSelectionUI();
                saveIrCutExAndRefreshConfig();
            }
        } else if (v.getId() == R.id.rl_starlight_fullcolor) {
            // Clicking the mode that is already selected sends nothing. Note that the black-white
            // row maps to "5" and the full-colour night row to "4".
            if (!isStarlightFullcolorSelected) {
                selectSceneMode("1");
            }
        } else if (v.getId() == R.id.rl_smart_fullcolor) {
            if (!isSmartFullcolorSelected) {
                selectSceneMode("2");
            }
        } else if (v.getId() == R.id.rl_timed_mode) {
            if (!isTimedModeSelected) {
                selectSceneMode("3");
            }
        } else if (v.getId() == R.id.rl_black_white_night) {
            if (!isBlackWhiteNightSelected) {
                selectSceneMode("5");
            }
        } else if (v.getId() == R.id.rl_fullcolor_night) {
            if (!isFullcolorNightSelected) {
                selectSceneMode("4");
            }
        } else if (v.getId() == R.id.rl_smart_dual_light) {
            if (!isSmartDualLightSelected) {
                selectSceneMode("6");
            }
        } else if (v.getId() == R.id.ll_expert_mode) {
            // Opens the expert settings screen. onActivityResult then reacts to any RESULT_OK
            // without checking request code 999.
            Intent intent = new Intent(mContext, CCTVIrCutSettingActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("isShowButton", true);
            startActivityForResult(intent, 999);
        }
    }

    private void updateModeSelectionUI() {
        // Requires mIrCutEx to be non-null, since it is dereferenced. Only "1" counts as expert,
        // and anything else, including null, draws scene control.
        if ("1".equals(mIrCutEx.LightSceneControlMode)) {
            ivSceneModeCheck.setBackground(getDrawable(R.mipmap.receiving_message));
            ivExpertModeCheck.setBackground(getDrawable(R.mipmap.receiving_message_select));
            llExpertMode.setVisibility(View.VISIBLE);
            llSceneContent.setVisibility(View.GONE);
            tbSeeFaceClearly.setVisibility(View.GONE);
        } else {
            ivSceneModeCheck.setBackground(getDrawable(R.mipmap.receiving_message_select));
            ivExpertModeCheck.setBackground(getDrawable(R.mipmap.receiving_message));
            llExpertMode.setVisibility(View.GONE);
            llSceneContent.setVisibility(View.VISIBLE);
            // In scene control the face switch still depends on the selected mode's Config, so it
            // is not simply shown.
            updateSeeFaceVisibility();
        }
    }

    private void showManualTimePopup() {
        // The popup is prefilled with the current window, formatted the same way as the row text.
        TimeSetPopupWindow timeSetPopupWindow = new TimeSetPopupWindow(mContext, mRootView,
                TimeUtils.format(mIrCut.VarWhiteModeStartTime), TimeUtils.format(mIrCut.VarWhiteModeStopTime));
        timeSetPopupWindow.setCallback((startTime, endTime) -> {
            // Equal start and end are rejected with a toast, and the popup stays open for another
            // try.
            if (CommonUtils.isEquals(startTime, endTime)) {
                showToast(R.string.start_end_not_same);
            } else {
                timeSetPopupWindow.dismissPopupWindow();
                // The picked times are converted back with TimeUtils.formatT before saving, and
                // the row text is rebuilt from the stored values.
                mIrCut.VarWhiteModeStartTime = TimeUtils.formatT(startTime);
                mIrCut.VarWhiteModeStopTime = TimeUtils.formatT(endTime);
                saveIrCut();
                avDelayTime.setValue(TimeUtils.format(mIrCut.VarWhiteModeStartTime) + "-" +
                        TimeUtils.format(mIrCut.VarWhiteModeStopTime));
            }
        });
        timeSetPopupWindow.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads mIrCutEx and switches back to scene control. Any other result code
        // only reloads mIrCut.
        isChangeMode = resultCode == RESULT_OK;
        if (isChangeMode) {
            showCommonDialog();
            new CmdIrCutFilter(mCmdManager).getIrCutFilterEx(mDid, 1, new CmdSerialCallback(mCmdHandler) {

                @Override
                protected boolean onResult(String xml, Intent rawIntent) {
                    LogUtils.e("IrCutTest", "Init IrCutEx: \n" + xml);

                    mIrCutEx = ModelConverter.convertXml(xml, IRCUTEX.class);
                    // If the reply cannot be parsed, handling stops here and nothing is changed or
                    // sent.
                    if (mIrCutEx == null) {
                        return true;
                    }

                    // Forced to scene control locally. The value reaches the device in the save
                    // that selectSceneMode performs.
                    mIrCutEx.LightSceneControlMode = "0";
                    updateModeSelectionUI();

                    // null means the current SceneMode already fits the supported modes and is
                    // kept.
                    String defaultSceneMode = getDefaultSceneMode();

                    if (defaultSceneMode != null) {
                        mIrCutEx.SceneMode = defaultSceneMode;
                    }

                    // Applies the flags and panels, then sends mIrCutEx and reloads mIrCut through
                    // saveIrCutExAndRefreshConfig.
                    selectSceneMode(mIrCutEx.SceneMode);
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                }
            });
            return;
        }

        // Covers a cancelled or failed return from the expert screen, so changes made there to the
        // basic config are still picked up.
        refreshIrCutConfig();
    }


}

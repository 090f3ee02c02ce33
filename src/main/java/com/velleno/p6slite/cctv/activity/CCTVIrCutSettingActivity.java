/*
 * Loads one camera's IR-cut filter settings, device capabilities, motion settings and, when the
 * device reports light capability, its light capabilities, firing each request without waiting for
 * the others. Each reply callback stores its result in a field and calls initIrCutSetting, which
 * returns early until every required field is present, so the order in which replies arrive does
 * not matter. Once complete, it builds the lighting-mode selector, the image-mode panel and the
 * IR-cut reverse switch. User changes are applied by mutating mIrCut and sending it back to the
 * device as XML; a failure or timeout on a load request only closes the progress dialog, leaving
 * the screen unbuilt.
 */
package com.velleno.p6slite.cctv.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectItem;
import com.velleno.p6slite.cctv.ircut.CCTVIrCutCheck;
import com.velleno.p6slite.cctv.ircut.CCTVIrCutColor;
import com.velleno.p6slite.cctv.ircut.CCTVIrCutImageMode;
import com.velleno.p6slite.cctv.ircut.CCTVIrCutIntelligent;
import com.velleno.p6slite.cctv.ircut.CCTVIrCutNormalInfrared;
import com.velleno.p6slite.cctv.ircut.CCTVIrCutNormalWhite;
import com.velleno.p6slite.cctv.ircut.CCTVIrCutVarInfrared;
import com.velleno.p6slite.cctv.ircut.CCTVIrCutVarWhite;
import com.velleno.p6slite.cctv.ircut.IrCutUtils;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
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
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.utils.device.IrcutUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SelectArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lighting control screen, titled as expert mode when launched with the isShowButton extra, which
 * also reveals a back button that returns RESULT_OK.
 */
public class CCTVIrCutSettingActivity extends CanBackByBaseActivity {

    /**
     * Device id from the launching intent, passed to every device request made here.
     */
    public String mDid;
    /**
     * Filter settings read from channel 1; the mode selector and reverse switch edit this object
     * in place before it is saved back whole.
     */
    public IRCUT mIrCut;
    /**
     * Stays null when the device reports no light capability, which the completeness check in
     * initIrCutSetting allows.
     */
    public LightCapBean mLightCap;
    public DEV_CAP mDevCap;
    public MOVE mMove;

    private ArrowView avIrCutSetting;
    private SwitchView svIrCutReverse;
    /**
     * Selects the expert-mode title and whether the back button is shown.
     */
    private boolean isShowButton;

    private TextView tv_back;

    @Override
    public void setUpView() {
        avIrCutSetting = findViewById(R.id.cctv_ircut_setting);
        svIrCutReverse = findViewById(R.id.cctv_ircut_reverse);
        tv_back = findViewById(R.id.tv_back);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        // Defaults to false, giving the plain lighting-control title with no back button.
        isShowButton = getIntent().getBooleanExtra("isShowButton",false);
        // Must run after isShowButton is read, because the title text depends on it.
        initTitle();
        initData();
        if (isShowButton){
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The result intent carries no extras; the caller only learns that the screen
                    // was left via this button.
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_ircut_setting;
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        // Drops the base class's status bar view so the status bar is instead painted white by
        // ImmersionBar below.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).
                flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        String str_ircutsetting = getResources().getString(R.string.lighting_control);
        String str_title = isShowButton ? getResources().getString(R.string.expert_mode) : str_ircutsetting;
        setCommonTitle(str_title, getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    private void initData() {
        showCommonDialog();
        // Reads channel 1, the same channel that saveIrCut and saveIrCutReverse write to.
        new CmdIrCutFilter(mCmdManager).getIrCutFilter(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                LogUtils.e("IrCutTest", "Init IrCut: \n" + result);
                // A parse result here does not by itself build the screen; initIrCutSetting still
                // waits for the other replies.
                mIrCut = ModelConverter.convertXml(result, IRCUT.class);
                initIrCutSetting();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
        // Light capabilities are fetched only after this reply, because whether to fetch them and
        // by which call depends on its LightCapability and MultiChannelCap flags.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                if (devCap != null) {
                    LogUtils.e("IrCutTest", "IrCut LightCapability: " + devCap.LightCapability);
                }
                mDevCap = devCap;
                if (null != mDevCap && mDevCap.LightCapability) {
                    if (mDevCap.MultiChannelCap) {
                        // Multi-channel devices are asked for channel 1's light capabilities,
                        // matching the channel used for the filter settings.
                        LightCapManager.INSTANCE.getLightCapByChannel(mDid, 1, mCmdManager, mCmdHandler, new LightCapCallback() {
                            @Override
                            public void onSuccess(LightCapBean lightCap) {
                                mLightCap = lightCap;
                                initIrCutSetting();
                            }

                            @Override
                            public void onFailed() {
                                dismissCommonDialog();
                            }
                        });
                    } else {
                        LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                            @Override
                            public void onSuccess(LightCapBean lightCap) {
                                mLightCap = lightCap;
                                initIrCutSetting();
                            }

                            @Override
                            public void onFailed() {
                                dismissCommonDialog();
                            }
                        });
                    }
                } else {
                    // Without light capability no light request is made, so this reply may be the
                    // last one needed to build the screen.
                    initIrCutSetting();
                }
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
            }
        });

        // Motion settings only gate building the screen; nothing else in this class reads mMove.
        new CmdMotion(mCmdManager).getMotionByCmdId(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mMove = XmlUtils.parseMove(result);
                initIrCutSetting();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                // A status reply instead of motion data closes the dialog but leaves mMove null,
                // so the screen is never built.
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

    private void initIrCutSetting() {
        // Completeness gate called from every reply. Example: filter settings and device caps with
        // LightCapability true have arrived but light caps have not, so it returns; the light-cap
        // callback calls it again and it proceeds.
        if (null == mDevCap || null == mIrCut || null == mMove || (mDevCap.LightCapability && null == mLightCap)) {
            return;
        }
        dismissCommonDialog();
        initIrCutMode();
        initImageMode();
        initIrCutReverse();
    }

    /**
     * Options are added in the order of these checks, and each supported mode also initialises its
     * own settings panel, so an unsupported mode gets neither an option nor a panel.
     */
    private void initIrCutMode() {
        List<SelectItem> selectItemList = new ArrayList<>();
        if (CCTVIrCutCheck.isSupportNormalInfrared(mDevCap)) {
            selectItemList.add(new SelectItem(R.string.config_ircut_night_normal, "normal_infrared"));
            CCTVIrCutNormalInfrared ircutNormalInfrared = new CCTVIrCutNormalInfrared(mRootView);
            ircutNormalInfrared.init();
        }

        if (CCTVIrCutCheck.isSupportNormalWhite(mDevCap, mLightCap)) {
            selectItemList.add(new SelectItem(R.string.ordinary_white_light, "normal white"));
            CCTVIrCutNormalWhite ircutNormalWhite = new CCTVIrCutNormalWhite(mRootView);
            ircutNormalWhite.init();
        }

        if (CCTVIrCutCheck.isSupportColorNight(mDevCap, mLightCap)) {
            selectItemList.add(new SelectItem(R.string.config_ircut_night_color, "color"));
            CCTVIrCutColor ircutColor = new CCTVIrCutColor(mRootView);
            ircutColor.init();
        }

        if (CCTVIrCutCheck.isSupportIntelligentNight(mDevCap, mLightCap)) {
            selectItemList.add(new SelectItem(R.string.config_ircut_night_intelligence, "intelligent"));
            CCTVIrCutIntelligent ircutIntelligent = new CCTVIrCutIntelligent(mRootView);
            ircutIntelligent.init();
        }

        if (CCTVIrCutCheck.isSupportVarInfrared(mDevCap, mLightCap)) {
            selectItemList.add(new SelectItem(R.string.dev_ircut_red, "variableinfraredlight"));
            CCTVIrCutVarInfrared ircutVarInfrared = new CCTVIrCutVarInfrared(mRootView);
            ircutVarInfrared.init();
        }

        if (CCTVIrCutCheck.isSupportVarWhite(mDevCap, mLightCap)) {
            selectItemList.add(new SelectItem(R.string.dev_ircut_white, "variablewhitelight"));
            CCTVIrCutVarWhite ircutVarWhite = new CCTVIrCutVarWhite(mRootView);
            ircutVarWhite.init();
        }

        // Maps any infrared device mode, for example "day", to the single "normal_infrared" option
        // so it can match the list.
        String curValue = getIrCutMode(mIrCut.Mode);
        switchMode(curValue);

        // When the mode cannot be changed, only the current option's label is shown; if no
        // option's param matches curValue, the value shown is null.
        if (!CCTVIrCutCheck.isIrCutModeEnable(mLightCap)) {
            avIrCutSetting.showRightArrowIcon(false);
            String value = null;
            for (int i = 0; i < selectItemList.size(); i++) {
                if (CommonUtils.isEqualsIgnoreCase(curValue, selectItemList.get(i).param)) {
                    value = mContext.getString(selectItemList.get(i).resId);
                }
            }
            avIrCutSetting.setValue(value);
            return;
        }
        SelectArrowView selectArrowView = new SelectArrowView(avIrCutSetting);
        selectArrowView.setSelectItemList(selectItemList);
        // The selector reports option params; "normal_infrared" is not a device mode, so it is
        // saved as "passivity", while every other param is already a device mode string.
        selectArrowView.init(curValue, mode -> {
            if ("normal_infrared".equals(mode)) {
                mIrCut.Mode = "passivity";
            } else {
                mIrCut.Mode = mode;
            }
            saveIrCut();

            // The panel switches right away, before the device answers the save, so it stays
            // switched even if the save times out.
            switchMode(mode);
        });
    }

    private void switchMode(String mode) {
        // An empty mode leaves whatever panel is currently shown.
        if (CommonUtils.isEmpty(mode)) return;
        switch (mode) {
            case "normal white":
                IrCutUtils.showIrCutModePage(mRootView, R.id.layout_cctv_ircut_normal_white);
                break;
            case "color":
                IrCutUtils.showIrCutModePage(mRootView, R.id.layout_cctv_ircut_color);
                // The color panel is shown and then hidden again when the device or light lacks
                // colour work-mode support.
                if (!CCTVIrCutCheck.isSupportColorWorkMode(mDevCap, mLightCap)) {
                    UIUtils.setVisibility(findViewById(R.id.layout_cctv_ircut_color), false);
                }
                break;
            case "intelligent":
                IrCutUtils.showIrCutModePage(mRootView, R.id.layout_cctv_ircut_intelligent);
                break;
            case "variableinfraredlight":
                IrCutUtils.showIrCutModePage(mRootView, R.id.layout_cctv_ircut_var_infrared);
                break;
            case "variablewhitelight":
                IrCutUtils.showIrCutModePage(mRootView, R.id.layout_cctv_ircut_var_white);
                break;
            case "normal_infrared":
            // Infrared and any unrecognised mode both show the normal infrared panel.
            default:
                IrCutUtils.showIrCutModePage(mRootView, R.id.layout_cctv_ircut_normal_infrared);
                break;
        }
    }

    private void initImageMode() {
        new CCTVIrCutImageMode(mRootView).init();
    }

    private void initIrCutReverse() {
        // "true" is treated like "reverse" and normalised to it; "positive" shows the switch off;
        // any other value, including null, hides the switch.
        if ("true".equalsIgnoreCase(mIrCut.IrCutReverse) || "reverse".equalsIgnoreCase(mIrCut.IrCutReverse)) {
            svIrCutReverse.setChecked(true);
            mIrCut.IrCutReverse = "reverse";
        } else if ("positive".equalsIgnoreCase(mIrCut.IrCutReverse)) {
            svIrCutReverse.setChecked(false);
        } else {
            svIrCutReverse.setVisibility(View.GONE);
        }
        // The field is toggled immediately, but the switch itself is flipped only after the device
        // confirms the save.
        svIrCutReverse.setOnSwitchClickListener(v -> {
            if ("reverse".equalsIgnoreCase(mIrCut.IrCutReverse)) {
                mIrCut.IrCutReverse = "positive";
            } else {
                mIrCut.IrCutReverse = "reverse";
            }
            saveIrCutReverse();
        });
    }

    private void saveIrCutReverse() {
        if (null == mIrCut) return;

        showCommonDialog();
        String content = IrcutUtils.getIrcutXML(mIrCut);
        new CmdIrCutFilter(mCmdManager).putIrCutFilter(mDid, 1, content, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                // Flips the switch only on success; on timeout it keeps its previous state.
                svIrCutReverse.setChecked(!svIrCutReverse.isChecked());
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

    public void saveIrCut() {
        if (null == mIrCut) return;
        // Same normalisation as in initIrCutReverse, in case the reverse switch was hidden and the
        // raw value was never rewritten.
        if ("true".equalsIgnoreCase(mIrCut.IrCutReverse)) {
            mIrCut.IrCutReverse = "reverse";
        }
        // Raises the switch time to at least 3: a stored 1 is sent as 3, while 5 stays 5.
        mIrCut.SwitchTime = Math.max(mIrCut.SwitchTime, 3);

        showCommonDialog();
        String content = IrcutUtils.getIrcutXML(mIrCut);
        LogUtils.e("IrCutTest", "Save IrCut: \n" + content);
        new CmdIrCutFilter(mCmdManager).putIrCutFilter(mDid, 1, content, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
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

    @Override
    protected String[] getActions() {
        // Single action string handed to the base activity.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    // Device infrared modes are all shown as the single "normal_infrared" option
    private String getIrCutMode(String input) {
        // Matching ignores case; any other input, including null, is returned unchanged.
        String[] irCutSpecialModes = {
                "passivity",
                "initiative",
                "day",
                "night",
                "time"
        };
        String output;
        for (String mode : irCutSpecialModes) {
            if (mode.equalsIgnoreCase(input)) {
                output = "normal_infrared";
                return output;
            }
        }
        return input;
    }
}

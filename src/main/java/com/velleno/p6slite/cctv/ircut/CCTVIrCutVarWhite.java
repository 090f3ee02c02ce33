/*
 * Builds the variable white light settings panel from device and light capabilities, binding
 * selectors and sliders to fields of the shared mIrCut object and calling saveIrCut after each
 * accepted change. initData chooses between a lone threshold slider and the work-mode selector.
 * initWorkMode lists only the supported modes, prepares the threshold slider and the manual page
 * for them, and switchWorkMode then shows one section. In manual mode, initControlMode picks
 * threshold or timing control, and switchControlMode shows only the sliders the light capability
 * allows. The manual time range is edited through TimeSetPopupWindow.
 */
package com.velleno.p6slite.cctv.ircut;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SelectArrowView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.List;

//可变光
public class CCTVIrCutVarWhite extends BaseCCTVIrCutSettingController{
    private View llVarWhite, llManual;
    private ArrowView avWorkMode, avControlMode, avTimeSet;
    /**
     * sbThreshold is the single slider used in auto mode or when work modes are unsupported; the
     * other three sliders belong to the manual section.
     */
    private VerticalSeekBarView sbOpenLight, sbCloseLight, sbBrightness, sbThreshold;
    public CCTVIrCutVarWhite(View mRootView) {
        super(mRootView);
    }

    @Override
    protected void initView() {
        llVarWhite = findViewById(R.id.layout_cctv_ircut_var_white);
        avWorkMode = findViewById(R.id.cctv_ircut_var_white_work_mode);
        llManual = findViewById(R.id.cctv_ircut_var_white_manual);
        avControlMode = findViewById(R.id.cctv_ircut_var_white_control_mode);
        avTimeSet = findViewById(R.id.cctv_ircut_var_white_time_set);
        sbOpenLight = findViewById(R.id.cctv_ircut_var_white_open_light);
        sbCloseLight = findViewById(R.id.cctv_ircut_var_white_close_light);
        sbBrightness = findViewById(R.id.cctv_ircut_var_white_brightness);
        sbThreshold = findViewById(R.id.cctv_ircut_var_white_threshold);
    }

    @Override
    protected void initData() {
        boolean supportVarWhiteWorkMode = CCTVIrCutCheck.isSupportVarWhiteWorkMode(mDevCap, mLightCap);
        // Without work-mode support the selector and manual section are hidden and only the
        // threshold slider is bound, so the manual page and its listeners are never set up.
        if (!supportVarWhiteWorkMode){
            UIUtils.setVisibility(avWorkMode, false);
            UIUtils.setVisibility(llManual, false);
            UIUtils.setVisibility(sbThreshold, true);
            initThreshold();
        } else {
            initWorkMode();
        }
    }

    private void initWorkMode(){
        // Index 0 is the auto label and index 1 the manual label, so the array needs at least two
        // entries.
        String[] modes = mContext.getResources().getStringArray(R.array.dev_ircut_variable_work_mode);
        List<SelectBean> selectBeans = new ArrayList<>();

        //自动模式
        boolean supportVarWhiteAuto = CCTVIrCutCheck.isSupportVarWhiteAuto(mLightCap);
        if (supportVarWhiteAuto){
            selectBeans.add(new SelectBean(modes[0], IrCutConst.VAR_WHITE_AUTO));

            if (mDevCap.LightCapability){
            } else {
                // Without LightCapability a stored threshold of 1 or less is raised to 1 before
                // the slider shows it: 0 becomes 1, while 5 stays 5.
                if (mIrCut.VariableWhiteThreshold <= 1){
                    mIrCut.VariableWhiteThreshold = 1;
                }
            }
            initThreshold();
        }

        //自定义模式
        boolean supportVarWhiteManual = CCTVIrCutCheck.isSupportVarWhiteManual(mLightCap);
        if (supportVarWhiteManual){
            selectBeans.add(new SelectBean(modes[1], IrCutConst.VAR_WHITE_MANUAL));
            initManualPage();
            initControlMode();
        }

        // If neither mode is supported, one auto entry is still added so the selector is never
        // given an empty list.
        if (selectBeans.isEmpty()){
            selectBeans.add(new SelectBean(modes[0], IrCutConst.VAR_WHITE_AUTO, true));
        }

        SelectArrowView view = new SelectArrowView(avWorkMode);
        view.setSelectBeanList(selectBeans);
        // The work-mode selector reads and writes VarWhiteControlMode; each pick is saved first,
        // then the visible section is switched.
        view.init(mIrCut.VarWhiteControlMode, value -> {
            mIrCut.VarWhiteControlMode = value;
            saveIrCut();
            switchWorkMode(mIrCut.VarWhiteControlMode);
        });
        // Applies the stored mode once so visibility matches it before the user picks anything.
        switchWorkMode(mIrCut.VarWhiteControlMode);
    }


    private void switchWorkMode(String key){
        // An empty key leaves visibility as the layout or an earlier call set it.
        if (CommonUtils.isEmpty(key)){
            return;
        }

        switch (key){
            case IrCutConst.VAR_WHITE_AUTO:
                UIUtils.setVisibility(llManual, false);
                UIUtils.setVisibility(sbThreshold, true);
                break;
            case IrCutConst.VAR_WHITE_MANUAL:
            // Any key other than auto, including an unknown one, is treated as manual, but the
            // manual section stays hidden when the light does not support manual mode.
            default:
                UIUtils.setVisibility(llManual, CCTVIrCutCheck.isSupportVarWhiteManual(mLightCap));
                UIUtils.setVisibility(sbThreshold, false);
                break;
        }
    }

    /**
     * Works like initWorkMode for the manual control method, but it reads and writes
     * VarWhiteWorkMode rather than VarWhiteControlMode.
     */
    private void initControlMode(){
        List<SelectBean> selectBeanList = new ArrayList<>();
        String[] modes = mContext.getResources().getStringArray(R.array.dev_ircut_var_white_control_method);
        //按阈值
        if (CCTVIrCutCheck.isSupportVarWhiteManualThreshold(mLightCap)){
            selectBeanList.add(new SelectBean(modes[0], IrCutConst.VAR_WHITE_AUTO_THRESHOLD));
        }
        //按时间
        if (CCTVIrCutCheck.isSupportVarWhiteManualTime(mLightCap)){
            selectBeanList.add(new SelectBean(modes[1], IrCutConst.VAR_WHITE_AUTO_TIMING));
        }

        // Falls back to a single threshold entry so the selector list is never empty.
        if (selectBeanList.isEmpty()){
            selectBeanList.add(new SelectBean(modes[0], IrCutConst.VAR_WHITE_AUTO_THRESHOLD, true));
        }

        SelectArrowView view = new SelectArrowView(avControlMode);
        view.setSelectBeanList(selectBeanList);
        view.init(mIrCut.VarWhiteWorkMode, value -> {
            mIrCut.VarWhiteWorkMode = value;
            saveIrCut();
            switchControlMode(mIrCut.VarWhiteWorkMode);
        });
        switchControlMode(mIrCut.VarWhiteWorkMode);
    }

    private void switchControlMode(String key){
        if (CommonUtils.isEmpty(key)){
            return;
        }
        switch (key){
            case IrCutConst.VAR_WHITE_AUTO_THRESHOLD:
            // Threshold is also the default for unknown keys: the time row is hidden and each
            // slider appears only if its own capability check passes.
            default:
                UIUtils.setVisibility(avTimeSet, false);
                UIUtils.setVisibility(sbBrightness, CCTVIrCutCheck.isSupportVarWhiteManualThresholdWhiteLight(mLightCap));
                UIUtils.setVisibility(sbOpenLight, CCTVIrCutCheck.isSupportVarWhiteManualThresholdOpenLight(mLightCap));
                UIUtils.setVisibility(sbCloseLight, CCTVIrCutCheck.isSupportVarWhiteManualThresholdCloseLight(mLightCap));
                break;
            // Timing control shows the time row and, if supported, brightness, and hides both on
            // and off thresholds.
            case IrCutConst.VAR_WHITE_AUTO_TIMING:
                UIUtils.setVisibility(avTimeSet, true);
                UIUtils.setVisibility(sbBrightness, CCTVIrCutCheck.isSupportVarWhiteManualTimeWhiteLight(mLightCap));
                UIUtils.setVisibility(sbOpenLight, false);
                UIUtils.setVisibility(sbCloseLight, false);
                break;
        }
    }

    private void initManualPage(){
        avTimeSet.setValue(TimeUtils.format(mIrCut.VarWhiteModeStartTime) + "-" +
                TimeUtils.format(mIrCut.VarWhiteModeStopTime));
        avTimeSet.setOnClickListener(v -> showManualTimePopup());

        sbOpenLight.setProgress(mIrCut.VarWhiteLightOnThreshold);
        sbOpenLight.setOnSeekListener(progress -> {
            // The on threshold must stay strictly above the off threshold: with off at 30, moving
            // on to 30 or lower shows a toast and snaps the slider back without saving, while 31
            // is stored.
            if (progress <= mIrCut.VarWhiteLightOffThreshold){
                showToast(R.string.on_light_value_off_light_value);
                sbOpenLight.setProgress(mIrCut.VarWhiteLightOnThreshold);
                return;
            }
            mIrCut.VarWhiteLightOnThreshold = progress;
            saveIrCut();
        });

        sbCloseLight.setProgress(mIrCut.VarWhiteLightOffThreshold);
        sbCloseLight.setOnSeekListener(progress -> {
            // Same rule from the off side: with on at 70, an off value of 70 or more is rejected
            // and the slider restored.
            if (mIrCut.VarWhiteLightOnThreshold <= progress){
                showToast(R.string.on_light_value_off_light_value);
                sbCloseLight.setProgress(mIrCut.VarWhiteLightOffThreshold);
                return;
            }
            mIrCut.VarWhiteLightOffThreshold = progress;
            saveIrCut();
        });

        sbBrightness.setProgress(mIrCut.VarWhiteBrightness);
        sbBrightness.setOnSeekListener(progress -> {
            mIrCut.VarWhiteBrightness = progress;
            saveIrCut();
        });
    }

    /**
     * The popup does not close itself on confirm, so dismissal happens here and only for a valid
     * range. An equal start and end leaves it open with a toast; otherwise the values are
     * converted with formatT, saved, and the label is refreshed.
     */
    private void showManualTimePopup(){
        TimeSetPopupWindow window = new TimeSetPopupWindow(mContext,
                mRootView, TimeUtils.format(mIrCut.VarWhiteModeStartTime),
                TimeUtils.format(mIrCut.VarWhiteModeStopTime));
        window.setCallback((start, end) -> {
            if (CommonUtils.isEquals(start, end)){
                showToast(R.string.start_end_not_same);
                return;
            }
            window.dismissPopupWindow();
            mIrCut.VarWhiteModeStartTime = TimeUtils.formatT(start);
            mIrCut.VarWhiteModeStopTime = TimeUtils.formatT(end);
            saveIrCut();
            avTimeSet.setValue(TimeUtils.format(mIrCut.VarWhiteModeStartTime) + "-" +
                    TimeUtils.format(mIrCut.VarWhiteModeStopTime));
        });
        window.show();
    }

    /**
     * Each move is stored and saved at once with no range check of its own.
     */
    private void initThreshold(){
        sbThreshold.setProgress(mIrCut.VariableWhiteThreshold);
        sbThreshold.setOnSeekListener(progress -> {
            mIrCut.VariableWhiteThreshold = progress;
            saveIrCut();
        });
    }

}

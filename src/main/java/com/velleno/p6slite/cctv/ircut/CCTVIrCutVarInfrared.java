/*
 * Configures variable-parameter infrared with an auto or custom work-mode selector, a brightness
 * bar and a threshold bar. initWorkMode builds the supported mode list, may raise the stored
 * threshold and may set up brightness, and its mode switch shows or hides the bars. initThreshold
 * runs afterwards, so it reads the possibly adjusted threshold. Each user change writes into
 * mIrCut and calls saveIrCut.
 */
package com.velleno.p6slite.cctv.ircut;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SelectArrowView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 变参红外
 * <p>
 * 分为手动模式和自动模式
 */
public class CCTVIrCutVarInfrared extends BaseCCTVIrCutSettingController {

    private ArrowView avWorkMode;
    private VerticalSeekBarView sbBrightness;
    private VerticalSeekBarView sbThreshold;

    public CCTVIrCutVarInfrared(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        avWorkMode = findViewById(R.id.cctv_ircut_var_infrared_work_mode);
        sbBrightness = findViewById(R.id.cctv_ircut_var_infrared_brightness);
        sbThreshold = findViewById(R.id.cctv_ircut_var_infrared_threshold);
    }

    @Override
    protected void initData() {
        initWorkMode();
        initThreshold();
    }

    private void initWorkMode() {
        // In this case brightness is neither initialized nor hidden here, and threshold is forced
        // visible.
        if (!CCTVIrCutCheck.isSupportVarInfraredWorkMode(mDevCap, mLightCap)) {
            // 不支持变参红外: WorkMode: 不可见，Threshold: 可见
            UIUtils.setVisibility(avWorkMode, false);
            UIUtils.setVisibility(sbThreshold, true);
            return;
        }
        List<SelectBean> selectBeanList = new ArrayList<>();
        String[] workModeTexts = mContext.getResources().getStringArray(R.array.dev_ircut_variable_work_mode);
        String[] workModes = new String[]{"auto", "custom"};
        if (CCTVIrCutCheck.isSupportVarInfraredAuto(mLightCap)) {
            selectBeanList.add(new SelectBean(workModeTexts[0], workModes[0]));
            // 不支持全彩，自动模式，光敏份额最小为1
            if (!mDevCap.LightCapability) {
                // This applies only when auto is supported and the device lacks LightCapability: a
                // stored threshold of 0 becomes 1 in memory before initThreshold displays it, but
                // it is not saved here.
                if (mIrCut.VariableInfraredThreshold < 1) {
                    mIrCut.VariableInfraredThreshold = 1;
                }
            }
        }
        // The brightness bar gets its value and listener only when manual mode is supported.
        if (CCTVIrCutCheck.isSupportVarInfraredManual(mLightCap)) {
            selectBeanList.add(new SelectBean(workModeTexts[1], workModes[1]));
            // 初始化亮度
            initBrightness();
        }
        // 一个支持的工作模式都没有，默认“自动”方式
        if (selectBeanList.isEmpty()) {
            // If neither mode is supported, auto is offered alone, passed with the extra flag
            // true.
            selectBeanList.add(new SelectBean(workModeTexts[0], workModes[0], true));
        }
        SelectArrowView selectArrowView = new SelectArrowView(avWorkMode);
        selectArrowView.setSelectBeanList(selectBeanList);
        // The selector starts on the current work mode, and each pick saves and then reapplies
        // visibility.
        selectArrowView.init(mIrCut.VarInfraredWorkMode, currentMode -> {
            mIrCut.VarInfraredWorkMode = currentMode;
            saveIrCut();
            switchWorkMode(mIrCut.VarInfraredWorkMode);
        });
        // 按当前模式初始化显示
        switchWorkMode(mIrCut.VarInfraredWorkMode);
    }

    private void switchWorkMode(String currentMode) {
        // A null or empty work mode leaves both bars as they were.
        if (CommonUtils.isEmpty(currentMode)) {
            return;
        }
        switch (currentMode) {
            // 自动
            case "auto":
                // 亮度 不可见
                UIUtils.setVisibility(sbBrightness, false);
                // 光敏份额 可见
                UIUtils.setVisibility(sbThreshold, true);
                break;
            // 手动及其他模式
            case "custom":
            // Custom mode, and any unknown value, shows each bar only when its own manual
            // capability check passes.
            default:
                // 亮度 按能力显示
                UIUtils.setVisibility(sbBrightness, CCTVIrCutCheck.isSupportVarInfraredManualBrightness(mLightCap));
                // 光敏份额 按能力显示
                UIUtils.setVisibility(sbThreshold, CCTVIrCutCheck.isSupportVarInfraredManualThreshold(mLightCap));
                break;
        }
    }

    private void initBrightness() {
        if (!mDevCap.LightCapability) {
            // Without LightCapability the lower bound is set before the stored brightness is
            // applied to the bar.
            sbBrightness.setMin(2); // 不支持全彩 亮度最小值为2
        }
        sbBrightness.setProgress(mIrCut.VarInfraredBrightness);
        sbBrightness.setOnSeekListener(progress -> {
            mIrCut.VarInfraredBrightness = progress;
            saveIrCut();
        });
    }

    private void initThreshold() {
        // The threshold bar is always given its value and listener, even while it is hidden.
        sbThreshold.setProgress(mIrCut.VariableInfraredThreshold);
        sbThreshold.setOnSeekListener(progress -> {
            mIrCut.VariableInfraredThreshold = progress;
            saveIrCut();
        });
    }
}

/*
 * Configures the normal infrared light mode: a mode selector offering only the supported choices
 * among passivity, initiative, day, night and time, plus sensitivity, switch-time and day-window
 * controls. Which of those controls are visible follows the selected mode through switchIrCutMode,
 * both at start and after each change. Every user edit writes into mIrCut and calls saveIrCut.
 */
package com.velleno.p6slite.cctv.ircut;

import android.text.TextUtils;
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
 * 常规模式 - 红外
 */
public class CCTVIrCutNormalInfrared extends BaseCCTVIrCutSettingController {

    private ArrowView avIrCutMode;
    private View vDivideLine;
    private VerticalSeekBarView svSensitive;
    private VerticalSeekBarView svSwitchTime;
    private ArrowView avTimeSet;

    public CCTVIrCutNormalInfrared(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        avIrCutMode = findViewById(R.id.cctv_ircut_mode);
        vDivideLine = findViewById(R.id.cctv_ircut_content_divide_line);
        svSensitive = findViewById(R.id.cctv_ircut_sensitive);
        svSwitchTime = findViewById(R.id.cctv_ircut_switch_time);
        avTimeSet = findViewById(R.id.cctv_ircut_time_set);
    }

    @Override
    protected void initData() {
        // The mode is set up first, so the controls are already shown or hidden for the current
        // mode before their listeners and values are set.
        initIrCutMode();
        initIrCutListener();
    }

    private void initIrCutListener() {
        // 主动红外灵敏度
        svSensitive.setOnSeekListener(progress -> {
            // Only the listener is attached here; the sensitivity bar is not given a starting
            // progress in this class.
            mIrCut.Sensitivity = progress;
            saveIrCut();
        });

        // 主动红外 && 被动红外 切换时间
        initSwitchTime();

        // 时间定时灯 开始-结束 时间
        avTimeSet.setValue(mIrCut.DayStartTime + "-" + mIrCut.DayEndTime);
        // The row shows the window as start and end joined by "-", and tapping it opens the time
        // picker.
        avTimeSet.setOnClickListener(v -> showNormalTimePopup()); // 弹出时间选择框
    }

    private void initSwitchTime() {
        // 切换时间
        int switchTime = 3;
        // The starting value comes from the field that matches the current mode and is floored at
        // 3, so an InitiveSwitchTime of 1 shows as 3. Modes other than these two keep 3.
        if (TextUtils.equals("initiative", mIrCut.Mode)) {
            switchTime = Math.max(mIrCut.InitiveSwitchTime, 3);
        } else if (TextUtils.equals("passivity", mIrCut.Mode)) {
            switchTime = Math.max(mIrCut.PassivitySwitchTime, 3);
        }
        // The floored value is copied into the shared SwitchTime field; the listener below also
        // writes only to SwitchTime, never to the mode-specific fields.
        mIrCut.SwitchTime = switchTime;
        svSwitchTime.setProgress(switchTime);
        svSwitchTime.setText(switchTime);
        svSwitchTime.setOnSeekListener(progress -> {
            mIrCut.SwitchTime = progress;
            saveIrCut();
        });
    }

    private void showNormalTimePopup() {
        TimeSetPopupWindow timeSetPopupWindow = new TimeSetPopupWindow(mContext, mRootView, mIrCut.DayStartTime, mIrCut.DayEndTime);
        timeSetPopupWindow.setCallback((startTime, endTime) -> {
            // Equal start and end times are rejected with a toast and return before dismiss, so
            // the picker stays open for another try.
            if (CommonUtils.isEquals(startTime, endTime)) {
                showToast(R.string.start_end_not_same);
                return;
            }
            // On valid input the popup closes, both times are stored and saved, and then the row
            // label is refreshed.
            timeSetPopupWindow.dismissPopupWindow();
            mIrCut.DayStartTime = startTime;
            mIrCut.DayEndTime = endTime;
            saveIrCut();
            avTimeSet.setValue(mIrCut.DayStartTime + "-" + mIrCut.DayEndTime);
        });
        timeSetPopupWindow.show();
    }

    private void initIrCutMode() {
        List<SelectBean> selectBeanList = new ArrayList<>();
        String[] irCutModeTexts = mContext.getResources().getStringArray(R.array.dev_ircut_mode);
        // Mode codes are paired with the string-array resource by index, so the resource needs at
        // least five labels in this same order.
        String[] irCutModes = new String[]{"passivity", "initiative", "day", "night", "time"};
        if (CCTVIrCutCheck.isSupportNormalPassive(mLightCap)) {
            selectBeanList.add(new SelectBean(irCutModeTexts[0], irCutModes[0]));
        }
        if (CCTVIrCutCheck.isSupportNormalActive(mLightCap)) {
            selectBeanList.add(new SelectBean(irCutModeTexts[1], irCutModes[1]));
        }
        if (CCTVIrCutCheck.isSupportNormalDay(mLightCap)) {
            selectBeanList.add(new SelectBean(irCutModeTexts[2], irCutModes[2]));
        }
        if (CCTVIrCutCheck.isSupportNormalNight(mLightCap)) {
            selectBeanList.add(new SelectBean(irCutModeTexts[3], irCutModes[3]));
        }
        if (CCTVIrCutCheck.isSupportNormalTime(mLightCap)) {
            selectBeanList.add(new SelectBean(irCutModeTexts[4], irCutModes[4]));
        }
        // If no mode is supported, passivity is offered alone, passed with the extra flag true.
        if (selectBeanList.isEmpty()) {
            selectBeanList.add(new SelectBean(irCutModeTexts[0], irCutModes[0], true)); // 被动红外兜底
        }
        SelectArrowView selectArrowView = new SelectArrowView(avIrCutMode);
        selectArrowView.setSelectBeanList(selectBeanList);
        // The selector starts on the device's current mode, and each pick saves and then reapplies
        // visibility.
        selectArrowView.init(mIrCut.Mode, currentMode -> {
            mIrCut.Mode = currentMode;
            saveIrCut();
            switchIrCutMode(mIrCut.Mode);
        });
        // 按当前模式初始化显示
        switchIrCutMode(mIrCut.Mode);
    }

    // 切换Mode状态
    private void switchIrCutMode(String currentMode) {
        // A null or empty mode leaves every control with the visibility it already had.
        if (CommonUtils.isEmpty(currentMode)) {
            return;
        }
        // Initiative shows sensitivity and switch time, day and night hide all four controls, time
        // shows only the divider and the time row, and passivity shows divider and switch time.
        switch (currentMode) {
            // 主动红外
            case "initiative":
                // 分割线 可见
                UIUtils.setVisibility(vDivideLine, true);
                // SensitivityValues 灵敏度 可见
                UIUtils.setVisibility(svSensitive, true);
                // SwitchTime 切换时间 可见
                UIUtils.setVisibility(svSwitchTime, true);
                // 时间定时灯 不可见
                UIUtils.setVisibility(avTimeSet, false);
                break;
            // 全日模式(彩色日间模式)
            case "day":
            // 全日模式(夜间关灯模式)
            case "night":
                // 分割线 不可见
                UIUtils.setVisibility(vDivideLine, false);
                // SensitivityValues 不可见
                UIUtils.setVisibility(svSensitive, false);
                // SwitchTime 不可见
                UIUtils.setVisibility(svSwitchTime, false);
                // 时间定时灯 不可见
                UIUtils.setVisibility(avTimeSet, false);
                break;
            // 时间定时灯
            case "time":
                // 分割线 可见
                UIUtils.setVisibility(vDivideLine, true);
                // SensitivityValues 不可见
                UIUtils.setVisibility(svSensitive, false);
                // SwitchTime 不可见
                UIUtils.setVisibility(svSwitchTime, false);
                // 时间定时灯 可见
                UIUtils.setVisibility(avTimeSet, true);
                break;
            // 被动红外及其他模式
            case "passivity":
            // Any unrecognized mode string falls through to the same layout as passivity.
            default:
                // 分割线 可见
                UIUtils.setVisibility(vDivideLine, true);
                // SensitivityValues 灵敏度 不可见
                UIUtils.setVisibility(svSensitive, false);
                // SwitchTime 切换时间 可见
                UIUtils.setVisibility(svSwitchTime, true);
                // 时间定时灯 不可见
                UIUtils.setVisibility(avTimeSet, false);
                break;
        }
    }
}

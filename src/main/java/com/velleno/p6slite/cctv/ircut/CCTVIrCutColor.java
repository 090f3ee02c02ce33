/*
 * Runs the color night panel: a work-mode selector offering auto and/or custom, a brightness
 * threshold slider for auto, and a start-stop time row for custom. Each user change writes into
 * the shared mIrCut and calls saveIrCut right away. initData builds the work mode first, and
 * switchWorkMode decides which of the slider and time row is visible. initThreshold then hides the
 * slider when the threshold is unsupported, using the same check that switchWorkMode applies.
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

/**
 * @Description: 日夜模式设置-彩光夜视
 */
public class CCTVIrCutColor extends BaseCCTVIrCutSettingController {
    private View llColor;
    private ArrowView avWorkMode;
    private VerticalSeekBarView svThreshold;
    private ArrowView avTimeSet;

    public CCTVIrCutColor(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        llColor = findViewById(R.id.layout_cctv_ircut_color);
        avWorkMode = findViewById(R.id.cctv_ircut_color_work_mode);
        svThreshold = findViewById(R.id.cctv_ircut_color_threshold);
        avTimeSet = findViewById(R.id.cctv_ircut_color_time_set);
    }

    @Override
    protected void initData() {
        initWorkMode();
        initThreshold();
        initTime();
    }

    /**
     * @Description:初始化阈值调节组件
     */
    private void initThreshold() {
        // When unsupported, the slider is hidden and no listener is attached.
        if (!CCTVIrCutCheck.isSupportColorAutoThreshold(mLightCap)) {
            svThreshold.setVisibility(View.GONE);
            return;
        }
        // The slider starts at the stored threshold, and every seek event writes the value and
        // saves at once.
        svThreshold.setProgress(mIrCut.ColorNightThreshold);
        svThreshold.setOnSeekListener(value -> {
            mIrCut.ColorNightThreshold = value;
            saveIrCut();
        });
    }

    /**
     * @Description:初始化时间设置组件
     */
    private void initTime() {
        // Shows the stored times as "start-stop" after converting each one with TimeUtils.format.
        avTimeSet.setValue(TimeUtils.format(mIrCut.CustomStartTime) + "-"
                + TimeUtils.format(mIrCut.CustomStopTime));
        avTimeSet.setOnClickListener(v -> showNormalTimePopup());
    }

    /**
     * @Description:自定义时间弹窗
     */
    private void showNormalTimePopup() {
        TimeSetPopupWindow window = new TimeSetPopupWindow(mContext,
                mRootView,
                TimeUtils.format(mIrCut.CustomStartTime),
                TimeUtils.format(mIrCut.CustomStopTime));
        window.setCallback((start, end) -> {
            // Equal start and end times are rejected with a toast, and the popup stays open so the
            // user can correct them.
            if (CommonUtils.isEquals(start, end)) {
                showToast(R.string.start_end_not_same);
                return;
            }
            window.dismissPopupWindow();
            // Times are stored in the TimeUtils.formatT form and shown in the TimeUtils.format
            // form.
            mIrCut.CustomStartTime = TimeUtils.formatT(start);
            mIrCut.CustomStopTime = TimeUtils.formatT(end);
            saveIrCut();
            avTimeSet.setValue(TimeUtils.format(mIrCut.CustomStartTime) + "-"
                    + TimeUtils.format(mIrCut.CustomStopTime));
        });
        window.show();
    }

    /**
     * @Description:初始化工作模式组件
     */
    private void initWorkMode() {
        List<SelectBean> workModeList = new ArrayList<>();
        String[] modeList  = mContext.getResources().getStringArray(R.array.dev_ircut_color_work_mode);
        if (CCTVIrCutCheck.isSupportColorAuto(mLightCap)) {
            workModeList.add(new SelectBean(modeList[0], "auto"));
            // Without LightCapability, the threshold is raised to at least 1 whenever auto is
            // offered, e.g. 0 becomes 1; this only changes the in-memory value until a later save.
            if (!mDevCap.LightCapability && mIrCut.ColorNightThreshold < 1) {
                mIrCut.ColorNightThreshold = 1;
            }
        }
        if (CCTVIrCutCheck.isSupportColorPlan(mLightCap)) {
            workModeList.add(new SelectBean(modeList[1], "custom"));
        }
        // If neither mode is supported, a single auto entry is added through the three-argument
        // constructor, so the selector is never empty.
        if (workModeList.isEmpty()) {
            workModeList.add(new SelectBean(modeList[0], "auto", true));
        }
        SelectArrowView selectArrowView = new SelectArrowView(avWorkMode);
        selectArrowView.setSelectBeanList(workModeList);
        // Starts from the stored ColorWorkmode; each pick stores the item value, saves it, and
        // then updates which controls are visible.
        selectArrowView.init(mIrCut.ColorWorkmode, item -> {
            mIrCut.ColorWorkmode = item;
            saveIrCut();
            switchWorkMode(mIrCut.ColorWorkmode);
        });
        // Applies the initial visibility for the stored mode, since the callback only fires on
        // user changes.
        switchWorkMode(mIrCut.ColorWorkmode);
    }

    private void switchWorkMode(String mode) {
        // A null or empty mode leaves visibility as the layout set it.
        if (CommonUtils.isEmpty(mode)) {
            return;
        }
        switch (mode) {
            case "custom":
                UIUtils.setVisibility(svThreshold, false);
                UIUtils.setVisibility(avTimeSet, true);
                break;
            // Any value other than "custom", including unknown ones, is treated as auto.
            case "auto":
            default:
                UIUtils.setVisibility(svThreshold,
                        CCTVIrCutCheck.isSupportColorAutoThreshold(mLightCap));
                UIUtils.setVisibility(avTimeSet, false);
                break;
        }
    }
}

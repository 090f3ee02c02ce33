/*
 * Base for an alarm schedule row that shows the current schedule label and opens a selection
 * screen on click. The label comes from getTimeMode2 when the shared DataController has TimeMode
 * set, and from getTimeMode1 otherwise. Helper methods test whether a week of schedule strings all
 * match one of three fixed presets.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.view.View;

import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;

public abstract class BaseTimeController extends BaseController {
    protected DataController dataController;

    /**
     * Preset day patterns, compared by exact string equality against each day's entry.
     */
    private static final String ALLDAY = "111111111111111111111111111111111111111111111111", DAYLIGHT = "000000000000000011111111111111111111111100000000", NIGHT = "111111111111111100000000000000000000000011111111";

    public BaseTimeController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView);
        this.dataController = dataController;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // Writes the label first, then installs the click handler that calls startNextActivity.
        updateUi();
        mRootView.setOnClickListener(view -> {
            startNextActivity();
        });
    }

    /**
     * 获取时间模式
     */
    protected abstract String getTimeMode1();

    protected abstract String getTimeMode2();

    /**
     * 开启选择页面
     */
    protected abstract void startNextActivity();

    /**
     * 检测是否是全天模式(天数，时间段全都一致)
     */
    protected boolean checkDayAllMode(ArrayList<String> timeArray) {
        // Needs a non-null list of at least seven entries, or the result is false. Only the first
        // seven entries are checked, and each must equal ALLDAY exactly; entries beyond seven are
        // ignored. Example: six matching days and one differing day give false.
        if (timeArray != null && timeArray.size() >= 7) {
            boolean isAllDay = true;
            for (int i = 0; i < 7; i++) {
                if (!ALLDAY.equals(timeArray.get(i))) {
                    isAllDay = false;
                }
            }
            return isAllDay;
        }
        return false;
    }

    /**
     * 检测是否为夜间模式（天数，时间段都一致）
     */
    protected boolean checkNightMode(ArrayList<String> timeArray) {
        // Same rule as checkDayAllMode, checked against NIGHT.
        if (timeArray != null && timeArray.size() >= 7) {
            boolean isNight = true;
            for (int i = 0; i < 7; i++) {
                if (!NIGHT.equals(timeArray.get(i))) {
                    isNight = false;
                }
            }
            return isNight;
        }
        return false;
    }


    /**
     * 检测是否为白天模式（天数，时间段都一致）
     */
    protected boolean checkDaylightMode(ArrayList<String> timeArray) {
        // Same rule as checkDayAllMode, checked against DAYLIGHT.
        if (timeArray != null && timeArray.size() >= 7) {
            boolean isDayOnly = true;
            for (int i = 0; i < 7; i++) {
                if (!DAYLIGHT.equals(timeArray.get(i))) {
                    isDayOnly = false;
                }
            }
            return isDayOnly;
        }
        return false;
    }


    /**
     * 更新ui
     */
    protected void updateUi() {
        // Does nothing when the root view is not an ArrowView.
        if (mRootView instanceof ArrowView) {
            ((ArrowView) mRootView).setValue(getTime());
        }
    }

    /**
     * 获取时间段字符串 全天/白天/夜间
     */
    protected String getTime() {
        // With no DataController, getTimeMode1 is used.
        if (dataController != null && dataController.TimeMode) {
            return getTimeMode2();
        } else {
            return getTimeMode1();
        }
    }

    /**
     * 时间变化
     */
    public abstract void receiveTimeChange(int type, ArrayList<String> stringArrayList, Object object);
}

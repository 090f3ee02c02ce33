/*
 * Base for a sensitivity row. Clicking the root view opens a SensitivePopupWindow seeded with
 * getSensitive, and the chosen value is passed to the subclass's setSensitive.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.dialog.SensitivePopupWindow;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;

/**
 * 灵敏度控制器
 */
public abstract class BaseSensitiveController extends BaseController {
    protected DataController dataController;

    public BaseSensitiveController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView);
        this.dataController = dataController;
    }

    protected void initView() {
    }

    @Override
    protected void initData() {
        // Only installs the click handler; no label is written here.
        initListener();
    }

    protected void initListener() {
        mRootView.setOnClickListener(view -> showSensitivePopupWindows());
    }

    protected void showSensitivePopupWindows() {
        // Built anew on each click, so it starts from the current value.
        SensitivePopupWindow projectPopupWindow = new SensitivePopupWindow(mContext, mRootView, getSensitive());
        projectPopupWindow.setShowDimWindow(true);
        projectPopupWindow.setCallback(this::setSensitive);
        projectPopupWindow.show();
    }

    protected String getSensitiveString(String value) {
        // Maps high, middle and low to localized labels, and any other value to an empty string.
        // value must not be null, because a switch on a null String throws NullPointerException.
        switch (value) {
            case "high":
                return mContext.getString(R.string.High);
            case "middle":
                return mContext.getString(R.string.dev_alarm_move_mid);
            case "low":
                return mContext.getString(R.string.low);
        }
        return "";
    }

    protected abstract String getSensitive();

    protected abstract void setSensitive(String value);
}

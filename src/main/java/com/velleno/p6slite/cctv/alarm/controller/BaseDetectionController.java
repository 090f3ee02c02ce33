/*
 * Base for a detection-mode row that shows the current mode as a label. Clicking it lets the user
 * pick human, car or, when enabled, human-and-car from a popup. Subclasses supply getDetection and
 * setDetectionByPop. initData calls updateUi, which writes the label and installs the click
 * handler.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测模式
 */
public abstract class BaseDetectionController extends BaseController {
    protected DataController dataController;

    public BaseDetectionController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView);
        this.dataController = dataController;
    }

    protected void initView() {
    }

    @Override
    protected void initData() {
        updateUi();
    }

    /**
     * The label is set only when the root is an ArrowView; the click handler is installed either
     * way.
     */
    protected void updateUi() {
        if (mRootView instanceof ArrowView) {
            ((ArrowView) mRootView).setValue(parseDetection(getDetection()));
        }
        // getDetection is read at click time, so the popup starts from the current mode, not the
        // one seen at init.
        mRootView.setOnClickListener(view -> showDetectionDialog(getDetection()));
    }

    /**
     * Maps the three mode codes to localized labels. Null or empty gives an empty string, and an
     * unknown code is returned unchanged. Matching is case-sensitive here.
     */
    protected String parseDetection(String mode) {
        if (TextUtils.isEmpty(mode)) {
            return "";
        }
        switch (mode) {
            case "human":
                return mContext.getString(R.string.record_mode_people);
            case "car":
                return mContext.getString(R.string.car_mode);
            case "humanAndcar":
                return mContext.getString(R.string.human_and_car_mode);
        }
        return mode;
    }

    protected void showDetectionDialog(String mode) {
        List<SelectBean> beanList = new ArrayList<>();
        // Preselection ignores case, unlike parseDetection.
        beanList.add(new SelectBean(mContext.getString(R.string.record_mode_people), "human".equalsIgnoreCase(mode)));
        beanList.add(new SelectBean(mContext.getString(R.string.car_mode), "car".equalsIgnoreCase(mode)));
        if (isShowHumanAndCar()) {
            beanList.add(new SelectBean(mContext.getString(R.string.human_and_car_mode), "humanAndcar".equalsIgnoreCase(mode)));
        }
        SelectNewPopupWindow selectPopupWindow = new SelectNewPopupWindow(mContext, mRootView);
        selectPopupWindow.setShowDimWindow(true);
        // Popup positions follow the list order: 0 human, 1 car, 2 human-and-car. Position 2
        // exists only when isShowHumanAndCar added it. The popup is closed before the new mode is
        // applied.
        selectPopupWindow.setCallback(pos -> {
            selectPopupWindow.dismissPopupWindow();
            switch (pos) {
                case 0:
                    setDetectionByPop("human");
                    break;
                case 1:
                    setDetectionByPop("car");
                    break;
                case 2:
                    setDetectionByPop("humanAndcar");
                    break;
            }
        });
        selectPopupWindow.show();
        selectPopupWindow.setTextSelMode(true);
        selectPopupWindow.setList(true, beanList);
    }

    /**
     * Override to return true to offer the third, combined option.
     */
    protected boolean isShowHumanAndCar() {
        return false;
    }

    protected abstract String getDetection();

    protected abstract void setDetectionByPop(String mode);
}

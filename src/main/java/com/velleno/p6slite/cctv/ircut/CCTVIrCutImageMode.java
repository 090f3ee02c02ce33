/*
 * Fills the image-mode row from DEV_CAP string flags, offering normal, license plate and face
 * options in that order for each flag that parses as true. The row is visible only when image mode
 * is enabled and at least one option exists. The list is still built and wired when the row is
 * hidden, and a pick stores its value in mIrCut.ImageMode and saves at once.
 */
package com.velleno.p6slite.cctv.ircut;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectItem;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SelectArrowView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 日夜模式-图像模式设置
 */
public class CCTVIrCutImageMode extends BaseCCTVIrCutSettingController {
    private ArrowView avImageMode;

    public CCTVIrCutImageMode(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        avImageMode = findViewById(R.id.cctv_ircut_image_mode);
    }

    @Override
    protected void initData() {
        initImageMode();
    }

    /**
     * @Description:初始化图像模式
     */
    private void initImageMode() {
        List<SelectItem> imageModeList = new ArrayList<>();
        // Visibility is set before the list is built, and the list is populated even when the row
        // ends up hidden.
        UIUtils.setVisibility(avImageMode, isSupportImageMode(mDevCap));
        if (CommonUtils.safeParseBoolean(mDevCap.ImageMode_Normal)) {
            imageModeList.add(new SelectItem(R.string.light_standard_mode, "normal"));
        }
        if (CommonUtils.safeParseBoolean(mDevCap.ImageMode_LicensePlate)) {
            imageModeList.add(new SelectItem(R.string.dev_ircut_car, "licenseplate"));
        }
        if (CommonUtils.safeParseBoolean(mDevCap.ImageMode_FaceNoExposure)) {
            imageModeList.add(new SelectItem(R.string.dev_ircut_face, "facenoexposure"));
        }
        SelectArrowView selectArrowView = new SelectArrowView(avImageMode);
        selectArrowView.setSelectItemList(imageModeList);
        // Starts from the stored ImageMode value; the selected item's value replaces it and is
        // saved immediately.
        selectArrowView.init(mIrCut.ImageMode, item -> {
            mIrCut.ImageMode = item;
            saveIrCut();
        });
    }

    /**
     * Example: with ImageMode_enable true and only ImageMode_LicensePlate true, the row is shown
     * with one option; with enable true but all three options false, it is hidden.
     */
    private boolean isSupportImageMode(DEV_CAP devCap) {
        return CommonUtils.safeParseBoolean(devCap.ImageMode_enable)
                && (CommonUtils.safeParseBoolean(devCap.ImageMode_Normal)
                || CommonUtils.safeParseBoolean(devCap.ImageMode_LicensePlate)
                || CommonUtils.safeParseBoolean(devCap.ImageMode_FaceNoExposure));
    }
}

/*
 * Drives the landscape PTZ overlay of the live view. A toggle image shows or hides the rocker and
 * the zoom, focus and electronic-zoom groups, while swapping out the quality bar and the bottom
 * control bar. The plus and minus buttons step the monitor's electronic zoom, by single taps or by
 * a repeating task while held. Both write the returned value into the shared mMagnify field, and
 * the label text is rebuilt from it. The capability flags from the base class decide which of the
 * zoom, focus and electronic-zoom groups appear each time showUi runs.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.helper.PtzClickWrapper;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.utils.SafeRepeat;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

import java.text.DecimalFormat;

public class AiotLiveAfLandPtzV2 extends BaseAiotLivePtzV2 {
    protected RockerView rockerViewLand;                  //横屏摇杆
    private View layoutPtz;                             //横屏image PTZ控制条
    private ImageView ivLandPtz;                              //横屏image PTZ

    private View llZoomLand;                             // 横屏变倍
    private View llFocusLand;                             // 横屏聚焦
    private View llLandQuality;                            //横屏功能切换条
    private View llLandControlBar;              //横屏底部控制条
    private View llLandElectronicZoom;                           // 横屏电子变倍
    private ImageView ivZoomLandPlus;                             //横屏电子变倍加
    private ImageView ivZoomLandReduce;                             //横屏电子变倍减
    private TextView tvZoomLandText;                                //横屏放大倍数

    /**
     * Holds the last value returned by the monitor's zoom call and is shared by both buttons; 0.0
     * matches the 1.0x label, and the held-button loops stop at 0.0 and 60.0.
     */
    float mMagnify = 0.0f; //电子变倍值
    public AiotLiveAfLandPtzV2(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        layoutPtz = findViewById(R.id.land_ptz_control_bar);
        ivLandPtz = (ImageView) findViewById(R.id.land_iv_ptz);
        rockerViewLand = (RockerView) findViewById(R.id.land_rocker_view);
        llZoomLand = findViewById(R.id.land_ptz_zoom);
        llFocusLand = findViewById(R.id.land_ptz_focus);
        llLandQuality = findViewById(R.id.land_ll_quality_change);
        llLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
        llLandElectronicZoom = findViewById(R.id.land_ptz_electronic_zoom);
        ivZoomLandPlus = (ImageView) findViewById(R.id.land_iv_plus_btn);
        ivZoomLandReduce = (ImageView) findViewById(R.id.land_iv_reduce_btn);
        tvZoomLandText = (TextView) findViewById(R.id.land_tv_zoom);
    }

    @Override
    protected void initData() {
        super.initData();
        // The image's selected state serves as the on/off flag: selecting it shows the overlay and
        // deselecting it hides the overlay. hideUi also clears the flag, so the next tap reopens
        // the overlay.
        ivLandPtz.setOnClickListener(v -> {
            ivLandPtz.setSelected(!ivLandPtz.isSelected());
            if (ivLandPtz.isSelected()){
                showUi(8);
            }else {
                hideUi();
            }
        });
        new PtzClickWrapper(ivZoomLandPlus).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {
            SafeRepeat safeRepeat;

            @Override
            public void onClick() {
                mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                // A fresh repeater is created for each long press and kept in the field so that
                // onLongClickStop can stop it. The limit is checked before zooming, so the loop
                // ends on the first tick after the value equals 60.0, which is a 16.0x label.
                safeRepeat = new SafeRepeat(ivZoomLandPlus);
                safeRepeat.repeat(100,()->{
                    if (mMagnify == 60.00f) {
                        safeRepeat.stop();
                    }else {
                        mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
                        setZoomText(mMagnify);
                    }
                });
            }

            @Override
            public void onLongClickStop() {
                if (safeRepeat != null)
                    safeRepeat.stop();
            }
        });
        new PtzClickWrapper(ivZoomLandReduce).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {
            SafeRepeat safeRepeat;

            @Override
            public void onClick() {
                mMagnify = getMonitor().zoomWithoutMotionEvent(false, 4);
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                safeRepeat = new SafeRepeat(ivZoomLandPlus);
                safeRepeat.repeat(100,()->{
                    // Mirrors the plus loop but ends once the returned value equals 0.0, which
                    // shows as 1.0x.
                    if (mMagnify == 0.00f) {
                        safeRepeat.stop();
                    }else {
                        mMagnify = getMonitor().zoomWithoutMotionEvent(false, 4);
                        setZoomText(mMagnify);
                    }
                });
            }

            @Override
            public void onLongClickStop() {
                if (safeRepeat != null)
                    safeRepeat.stop();
            }
        });
    }

    /**
     * ptzMode is not read. The landscape bars are swapped, and each control group is checked again
     * against the current capabilities.
     */
    @Override
    public void showUi(int ptzMode) {
        stopAutoHide();
        UIUtils.setVisibility(layoutPtz, true);
        UIUtils.setVisibility(rockerViewLand, true);
        UIUtils.setVisibility(llLandQuality, false);
        UIUtils.setVisibility(llLandControlBar, false);
        showZoom();
        showFocus();
        showElectronicZoom();
    }

    private void showZoom() {
        //变倍
        UIUtils.setVisibility(llZoomLand, PtzHelper.isShowZoom(mDevCap, mPtzDevCap));
    }

    private void showFocus() {
        //聚焦
        UIUtils.setVisibility(llFocusLand, PtzHelper.isShowFocus(mDevCap, mPtzDevCap));
    }

    private void showElectronicZoom() {
        //电子变倍
        UIUtils.setVisibility(llLandElectronicZoom, PtzHelper.isShowElectronicZoom(mDevCap));
    }

    /**
     * Reverses showUi for the rocker and the bottom bar, but leaves llLandQuality hidden and the
     * zoom, focus and electronic-zoom groups as they were. The null check lets this run before
     * initView has found the image.
     */
    @Override
    public void hideUi() {
        if (ivLandPtz != null) {
            ivLandPtz.setSelected(false);
        }
        UIUtils.setVisibility(layoutPtz, false);
        UIUtils.setVisibility(rockerViewLand, false);
        UIUtils.setVisibility(llLandControlBar, true);
    }

    private void setZoomText(float magnify) {
        String text = getZoomText(magnify);
        tvZoomLandText.setText(text + "x");
    }

    /**
     * Converts the raw value to a multiplier as value / 4 + 1, with one decimal. For example, 6.0
     * becomes 2.5 and 0.0 becomes 1.0, so setZoomText shows "2.5x" or "1.0x".
     */
    private String getZoomText(float magnify) {
        return new DecimalFormat("0.0").format(magnify / 4.0f + 1.0f);
    }
}

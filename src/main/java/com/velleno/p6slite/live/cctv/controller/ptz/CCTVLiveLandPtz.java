/*
 * Runs the landscape PTZ panel: a toggle button opens or closes a panel holding the rocker and the
 * zoom, focus and electronic zoom sections, swapping it with the quality selector and bottom
 * control bar. Two buttons step the monitor's zoom in or out by 4 per tap, or every 100 ms while
 * held, and show the resulting magnification. Both zoom listeners share mMagnify, so each hold
 * loop's limit check sees the value the other button left. initData attaches listeners to views
 * found in initView, so initView must run first.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.helper.PtzClickWrapper;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.utils.SafeRepeat;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

import java.text.DecimalFormat;

/**
 * 横屏ptz 、zoom、focus等控制
 */
public class CCTVLiveLandPtz extends BaseCCTVLivePtz {

    protected RockerView rockerViewLand;

    private View layoutPtz;
    private ImageView ivLandPtz;
    private View llZoomLand, llFocusLand, llLandQuality;
    private View llLandControlBar;
    private View llLandElectronicZoom;
    private ImageView ivZoomLandPlus, ivZoomLandReduce;
    private TextView tvZoomLandText;
    /**
     * Last value returned by zoomWithoutMotionEvent; getZoomText shows 0 as 1.0x and 60 as 16.0x,
     * and the hold loops stop at those two values.
     */
    float mMagnify = 0.0F;


    public CCTVLiveLandPtz(View mRootView) {
        super(mRootView);
    }

    @Override
    protected void initView() {
        super.initView();
        layoutPtz = (View) findViewById(R.id.land_ptz_control_bar);
        ivLandPtz = (ImageView) findViewById(R.id.land_iv_ptz);

        rockerViewLand = (RockerView) findViewById(R.id.land_rocker_view);

        llZoomLand = findViewById(R.id.land_ptz_zoom);
        llFocusLand = findViewById(R.id.land_ptz_focus);
        llLandQuality = findViewById(R.id.land_ll_quality_change);

        llLandControlBar = (View) findViewById(R.id.ll_landspace_b_control_bar);

        llLandElectronicZoom = findViewById(R.id.land_ptz_electronic_zoom);

        ivZoomLandPlus = (ImageView) findViewById(R.id.land_iv_plus_btn);
        ivZoomLandReduce = (ImageView) findViewById(R.id.land_iv_reduce_btn);
        tvZoomLandText = (TextView) findViewById(R.id.land_tv_zoom);
    }

    @Override
    protected void initData() {
        super.initData();

        // The selected state doubles as the open flag: a tap flips it, then opens the panel if now
        // selected and closes it otherwise.
        ivLandPtz.setOnClickListener(view -> {
            ivLandPtz.setSelected(!ivLandPtz.isSelected());
            if(ivLandPtz.isSelected()){
                showUi(8);
            }else{
                hideUi();
            }
        });

        new PtzClickWrapper(ivZoomLandPlus).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {
            // Created at each long-press start and kept so onLongClickStop ends that same
            // repeater; the null check covers a stop with no start.
            SafeRepeat safeRepeat;
            @Override
            public void onClick() {
                mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
                setZoomText(mMagnify);
            }
            @Override
            public void onLongClickStart() {
                safeRepeat = new SafeRepeat(ivZoomLandPlus);
                // Every 100 ms steps in by 4 until mMagnify equals 60 exactly, e.g. from 56 one
                // step reaches 60 and the next tick stops the repeater.
                safeRepeat.repeat(100, () -> {
                    if (mMagnify == 60) {
                        safeRepeat.stop();
                        return;
                    }
                    mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
                    setZoomText(mMagnify);
                });
            }

            @Override
            public void onLongClickStop() {
                if (safeRepeat != null) {
                    safeRepeat.stop();
                }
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
                // Mirror of the zoom-in loop: steps out by 4 every 100 ms and stops once mMagnify
                // is exactly 0, which reads as 1.0x.
                safeRepeat.repeat(100, () -> {
                    if (mMagnify == 0) {
                        safeRepeat.stop();
                        return;
                    }
                    mMagnify = getMonitor().zoomWithoutMotionEvent(false, 4);
                    setZoomText(mMagnify);
                });
            }

            @Override
            public void onLongClickStop() {
                if (safeRepeat != null) {
                    safeRepeat.stop();
                }
            }
        });
    }

    @Override
    public void showUi(int type) {
        // The work runs 200 ms later and ignores type; the rocker is placed from the toggle
        // button's window position read at that moment.
        rockerViewLand.postDelayed(() -> {
            int[] intArray = new int[2];
            ivLandPtz.getLocationInWindow(intArray);
            // Net shift is 49 dp left and 153 dp up from the toggle, e.g. a toggle at (900, 600)
            // px where 1 dp is 2 px gives (802, 294).
            int mX = intArray[0] + ScreenUtils.dip2px(mContext, 11) - ScreenUtils.dip2px(mContext, 60);
            int mY = intArray[1] - ScreenUtils.dip2px(mContext, 153);

            rockerViewLand.moveRockerView(mX, mY);

            stopAutoHide();
            UIUtils.setVisibility(layoutPtz, true);
            UIUtils.setVisibility(rockerViewLand, true);
            UIUtils.setVisibility(llLandQuality, false);
            UIUtils.setVisibility(llLandControlBar, false);
            // Each section's visibility comes from mDevCap and mPtzDevCap, so sections the device
            // lacks stay hidden.
            showZoom();
            showFocus();
            showElectronicZoom();
        }, 200);
    }

    private void showZoom() {
        UIUtils.setVisibility(llZoomLand, PtzHelper.isShowZoom(mDevCap, mPtzDevCap));
    }

    private void showFocus() {
        UIUtils.setVisibility(llFocusLand, PtzHelper.isShowFocus(mDevCap, mPtzDevCap));
    }

    private void showElectronicZoom() {
        UIUtils.setVisibility(llLandElectronicZoom, PtzHelper.isShowElectronicZoom(mDevCap));
    }

    @Override
    public void hideUi() {
        // Restores the bottom bar but not the quality selector, and leaves the toggle's selected
        // state as it is.
        UIUtils.setVisibility(layoutPtz, false);
        UIUtils.setVisibility(rockerViewLand, false);
        UIUtils.setVisibility(llLandControlBar, true);
    }

    private void setZoomText(float magnify) {
        String text = getZoomText(magnify);
        // For example a magnify of 10 gives 10 / 4 + 1 = 3.5 and shows "3.5x".
        tvZoomLandText.setText(text + "x");
    }

    // four zoom steps per 1x of magnification, starting at 1.0x
    private String getZoomText(float zoom) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(zoom / 4 + 1);
    }
}

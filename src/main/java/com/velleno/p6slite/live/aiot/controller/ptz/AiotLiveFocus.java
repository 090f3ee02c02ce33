/*
 * Press-and-hold focus control: three views for near and three for far (icon, text and landscape
 * variants) share one callback per direction. A press on any of them starts the focus command
 * through ptzStart and shows a toast, and release calls that direction's stop method.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;

/**
 * 云台控制——聚焦
 */
public class AiotLiveFocus extends BaseAiotLivePtzController {

    /**
     * Command strings handed to ptzStart and ptzStop by the private methods below.
     */
    public static String CMD_FOCUS_FAR = "focus_far";
    public static String CMD_FOCUS_NEAR = "focus_near";
    /** 聚焦按钮：+/- 拉近/拉远 */
    private ImageView ivFocusPlus, ivFocusReduce, ivFocusPlusLand, ivFocusReduceLand;
    /** 聚焦文本按钮：拉近/拉远 */
    private TextView tvFocusNear, tvFocusFar;

    public AiotLiveFocus(View root) {
        super(root);
    }

    @Override
    protected void initView() {
        ivFocusPlus = (ImageView) findViewById(R.id.iv_live_ptz_focus_plus);
        ivFocusReduce = (ImageView) findViewById(R.id.iv_live_ptz_focus_reduce);
        tvFocusNear = (TextView) findViewById(R.id.tv_ptz_focus_near);
        tvFocusFar = (TextView) findViewById(R.id.tv_ptz_focus_far);
        // The landscape layout has its own pair of focus buttons, looked up here alongside the
        // portrait ones.
        ivFocusPlusLand = (ImageView) findViewById(R.id.land_iv_plus_foucus);
        ivFocusReduceLand = (ImageView) findViewById(R.id.land_iv_reduce_focus);
    }

    @Override
    public void initData() {
        //  聚焦拉进
        PtzTouchWrapper.OnPtzTouchCallback PtzTouch1 = new PtzTouchWrapper.OnPtzTouchCallback() {
            public void onStart() {
                focusPlusStart();
            }
            public void onStop() {
                focusPlusStop();
            }
        };
        // The same callback object is registered on all three near views, so a press on any of
        // them runs the same start and stop.
        new PtzTouchWrapper(ivFocusPlus).setPtzTouchCallback(PtzTouch1);
        new PtzTouchWrapper(ivFocusPlusLand).setPtzTouchCallback(PtzTouch1);
        new PtzTouchWrapper(tvFocusNear).setPtzTouchCallback(PtzTouch1);
        //  聚焦推远
        PtzTouchWrapper.OnPtzTouchCallback PtzTouch2 = new PtzTouchWrapper.OnPtzTouchCallback() {
            public void onStart() {
                focusReduceStart();
            }
            public void onStop() {
                focusReduceStop();
            }
        };
        new PtzTouchWrapper(tvFocusFar).setPtzTouchCallback(PtzTouch2);
        new PtzTouchWrapper(ivFocusReduce).setPtzTouchCallback(PtzTouch2);
        new PtzTouchWrapper(ivFocusReduceLand).setPtzTouchCallback(PtzTouch2);
    }

    // 聚焦近
    private void focusPlusStart() {
        ptzStart(CMD_FOCUS_NEAR);
        showToast(R.string.focusnear);
    }
    private void focusPlusStop() {
        ptzStop(CMD_FOCUS_FAR);
    }

    // 聚焦远
    private void focusReduceStart() {
        ptzStart(CMD_FOCUS_FAR);
        showToast(R.string.focusfar);
    }
    private void focusReduceStop() {
        ptzStop(CMD_FOCUS_NEAR);
    }
}

/*
 * Drives lens focus near and far from touch controls. Each direction has a portrait image button,
 * a landscape image button and a text label, and all three share one touch callback. Pressing
 * sends a focus start command and shows a toast, and releasing sends a stop command. Both go
 * through the inherited ptzStart/ptzStop path, which adds the channel, the speed and the default
 * duration of 500.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;

/**
 * @类作用: 调整焦距
 */
public class LiveFocus extends BaseLivePtzController {

    /**
     * These values are sent as the cmd argument of the PTZ request. They are static but not final,
     * so any code can reassign them.
     */
    public static String CMD_FOCUS_NEAR = "focus_near";  //聚焦近
    public static String CMD_FOCUS_FAR = "focus_far";  //聚焦远
    private TextView tvFocusFar; // 聚焦远
    private TextView tvFocusNear; // 聚焦近
    private ImageView ivFocusPlus;  //聚焦近
    private ImageView ivFocusReduce;  //聚焦远

    private ImageView ivFocusPlusLand;  //聚焦近
    private ImageView ivFocusReduceLand;  //聚焦远

    public LiveFocus(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        ivFocusPlus = findViewById(R.id.iv_live_ptz_focus_plus);
        ivFocusReduce = findViewById(R.id.iv_live_ptz_focus_reduce);
        tvFocusNear = findViewById(R.id.tv_ptz_focus_near);
        tvFocusFar = findViewById(R.id.tv_ptz_focus_far);
        ivFocusPlusLand = findViewById(R.id.land_iv_plus_foucus);
        ivFocusReduceLand = findViewById(R.id.land_iv_reduce_focus);
    }

    @Override
    public void initData() {
        // One callback instance serves all three near controls, so pressing any of them has the
        // same effect.
        PtzTouchWrapper.OnPtzTouchCallback plusCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusPlusStart();
            }

            @Override
            public void onStop() {
                focusPlusStop();
            }
        };
        PtzTouchWrapper focusPlusWrapper = new PtzTouchWrapper(ivFocusPlus);
        PtzTouchWrapper focusPlusLandWrapper = new PtzTouchWrapper(ivFocusPlusLand);
        PtzTouchWrapper tvFoucusNearWrapper = new PtzTouchWrapper(tvFocusNear);

        focusPlusWrapper.setPtzTouchCallback(plusCallback);
        focusPlusLandWrapper.setPtzTouchCallback(plusCallback);
        tvFoucusNearWrapper.setPtzTouchCallback(plusCallback);

        // This callback is shared by the far text label and both far image buttons.
        PtzTouchWrapper.OnPtzTouchCallback reduceCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusReduceStart();
            }

            @Override
            public void onStop() {
                focusReduceStop();
            }
        };
        PtzTouchWrapper tvFoucusFarWrapper = new PtzTouchWrapper(tvFocusFar);
        PtzTouchWrapper focusReduceWrapper = new PtzTouchWrapper(ivFocusReduce);
        PtzTouchWrapper focusReduceLandWrapper = new PtzTouchWrapper(ivFocusReduceLand);
        tvFoucusFarWrapper.setPtzTouchCallback(reduceCallback);
        focusReduceWrapper.setPtzTouchCallback(reduceCallback);
        focusReduceLandWrapper.setPtzTouchCallback(reduceCallback);
    }

    private void focusPlusStart() {
        // The toast appears on every press start, after the command has been sent.
        ptzStart(CMD_FOCUS_NEAR);
        showToast(R.string.focusnear);  // 聚焦近
    }

    private void focusPlusStop() {
        ptzStop(CMD_FOCUS_FAR);
    }

    private void focusReduceStart() {
        ptzStart(CMD_FOCUS_FAR);
        showToast(R.string.focusfar);  // 聚焦远
    }

    private void focusReduceStop() {
        ptzStop(CMD_FOCUS_NEAR);
    }

}

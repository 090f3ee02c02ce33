/*
 * Drives camera zoom while a zoom control is held. Press and release on any of the portrait, text
 * or landscape controls start and stop a "zoomin" or "zoomout" command through the base PTZ
 * controller. A release also tells the live activity that zooming has ended.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;

/**
 * 放大/缩小
 */
public class LiveZoom extends BaseLivePtzController {

    private ImageView ivZoomPlus, ivZoomReduce;
    private TextView tvZoomPlus, tvZoomReduce;
    private ImageView ivZoomPlusLand, ivZoomReduceLand;//横屏
    /**
     * Command names handed to ptzStart and ptzStop; they are public, static and not final.
     */
    public static String CMD_ZOOM_IN = "zoomin";
    public static String CMD_ZOOM_OUT = "zoomout";

    public LiveZoom(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        ivZoomPlus = (ImageView) findViewById(R.id.iv_live_ptz_zoom_plus);
        ivZoomReduce = (ImageView) findViewById(R.id.iv_live_ptz_zoom_reduce);
        tvZoomPlus = (TextView) findViewById(R.id.tv_ptz_zoom_in);
        tvZoomReduce = (TextView) findViewById(R.id.tv_ptz_zoom_out);
        ivZoomPlusLand = (ImageView) findViewById(R.id.land_iv_plus);
        ivZoomReduceLand = (ImageView) findViewById(R.id.land_iv_reduce);
    }

    @Override
    public void initData() {
        // A single callback object serves all three zoom-in views, so press and release on any of
        // them give the same start/stop pair.
        PtzTouchWrapper.OnPtzTouchCallback zoomPlusCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomPlusStart();
            }

            @Override
            public void onStop() {
                zoomPlusStop();
            }
        };
        new PtzTouchWrapper(ivZoomPlus).setPtzTouchCallback(zoomPlusCallback);
        new PtzTouchWrapper(tvZoomPlus).setPtzTouchCallback(zoomPlusCallback);
        new PtzTouchWrapper(ivZoomPlusLand).setPtzTouchCallback(zoomPlusCallback);

        PtzTouchWrapper.OnPtzTouchCallback zoomReduceCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomReduceStart();
            }

            @Override
            public void onStop() {
                zoomReduceStop();
            }
        };
        new PtzTouchWrapper(ivZoomReduce).setPtzTouchCallback(zoomReduceCallback);
        new PtzTouchWrapper(tvZoomReduce).setPtzTouchCallback(zoomReduceCallback);
        new PtzTouchWrapper(ivZoomReduceLand).setPtzTouchCallback(zoomReduceCallback);
    }

    private void zoomPlusStart() {
        ptzStart(CMD_ZOOM_IN);
        showToast(R.string.zoomin);
    }

    /**
     * The stop command uses the same name as the start command, and the activity is told
     * afterwards so it can react to the end of the zoom.
     */
    private void zoomPlusStop() {
        ptzStop(CMD_ZOOM_IN);
        mLiveActivity.zoomStop();
    }

    private void zoomReduceStart() {
        ptzStart(CMD_ZOOM_OUT);
        showToast(R.string.zoomout);
    }

    private void zoomReduceStop() {
        ptzStop(CMD_ZOOM_OUT);
        mLiveActivity.zoomStop();
    }
}

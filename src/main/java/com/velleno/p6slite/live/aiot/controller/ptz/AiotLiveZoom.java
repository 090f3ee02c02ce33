/*
 * Turns touches on the zoom buttons into PTZ zoom commands. Each direction has three views: the
 * portrait image, its text label and the landscape image. All three share one callback, whose
 * start sends the zoom command with step start and whose stop sends the same command with step
 * stop. After either stop, devices with a zoom scale bar request the digital multiple again.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;

public class AiotLiveZoom extends BaseAiotLivePtzController {
    /**
     * Command names passed unchanged to ptzStart and ptzStop, and from there to the device call.
     */
    public static String CMD_ZOOM_IN = "zoomin";
    public static String CMD_ZOOM_OUT = "zoomout";
    private ImageView ivZoomPlus;// 放大
    private ImageView ivZoomReduce;// 缩小
    private TextView tvZoomPlus;
    private TextView tvZoomReduce;
    private ImageView ivZoomPlusLand;// 横屏-放大
    private ImageView ivZoomReduceLand;// 横屏-缩小

    public AiotLiveZoom(View content) {
        super(content);
    }

    @Override
    protected void initView() {
        ivZoomPlus = findViewById(R.id.iv_live_ptz_zoom_plus);
        ivZoomReduce = findViewById(R.id.iv_live_ptz_zoom_reduce);
        tvZoomPlus = findViewById(R.id.tv_ptz_zoom_in);
        tvZoomReduce = findViewById(R.id.tv_ptz_zoom_out);
        ivZoomPlusLand = findViewById(R.id.land_iv_plus);
        ivZoomReduceLand = findViewById(R.id.land_iv_reduce);
    }

    @Override
    public void initData() {
        // One callback object is shared by all three zoom-in views, so each of them behaves the
        // same way.
        PtzTouchWrapper.OnPtzTouchCallback plusTouchCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomPlusStart();
            }

            @Override
            public void onStop() {
                zoomPlusStop();
            }
        };
        new PtzTouchWrapper(ivZoomPlus).setPtzTouchCallback(plusTouchCallback);
        new PtzTouchWrapper(tvZoomPlus).setPtzTouchCallback(plusTouchCallback);
        new PtzTouchWrapper(ivZoomPlusLand).setPtzTouchCallback(plusTouchCallback);

        PtzTouchWrapper.OnPtzTouchCallback reduceTouchCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomReduceStart();
            }

            @Override
            public void onStop() {
                zoomReduceStop();
            }
        };
        new PtzTouchWrapper(ivZoomReduce).setPtzTouchCallback(reduceTouchCallback);
        new PtzTouchWrapper(tvZoomReduce).setPtzTouchCallback(reduceTouchCallback);
        new PtzTouchWrapper(ivZoomReduceLand).setPtzTouchCallback(reduceTouchCallback);
    }


    private void zoomPlusStart() {
        ptzStart(CMD_ZOOM_IN);
        // The toast is shown when a zoom starts, not when it stops.
        showToast(R.string.zoomin);
    }

    private void zoomPlusStop() {
        ptzStop(CMD_ZOOM_IN);
        // The multiple is requested right after the stop command is sent, without waiting for any
        // reply.
        if (mDeviceInfo.ZoomScalebar) {
            mLiveActivity.getDigitalMultiple(false);
        }
    }

    private void zoomReduceStart() {
        ptzStart(CMD_ZOOM_OUT);
        showToast(R.string.zoomout);
    }

    private void zoomReduceStop() {
        ptzStop(CMD_ZOOM_OUT);
        if (mDeviceInfo.ZoomScalebar) {
            mLiveActivity.getDigitalMultiple(false);
        }
    }
}

/*
 * Drives camera zoom from two text buttons in the AF layout. Each button gets its own touch
 * callback: on start it sends a zoom start command and shows a toast, and on stop it sends the
 * stop command for the same zoom direction.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;

/**
 * @类作用: 云台缩放
 */
public class LiveAfZoom extends LiveZoom {

    private TextView ivZoomPlus; // 放大
    private TextView ivZoomReduce; // 缩小

    public LiveAfZoom(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // This does not call super.initView(), so only these two buttons are bound here.
        ivZoomPlus = findViewById(R.id.tv_zoom_in);
        ivZoomReduce = findViewById(R.id.tv_zoom_out);
    }

    @Override
    public void initData() {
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
        // The callback is attached through a wrapper of the button. The zoom-out button below is
        // wired the same way with its own command pair.
        PtzTouchWrapper zoomPlusWrapper = new PtzTouchWrapper(ivZoomPlus);
        zoomPlusWrapper.setPtzTouchCallback(zoomPlusCallback);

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
        PtzTouchWrapper zoomReduceWrapper = new PtzTouchWrapper(ivZoomReduce);
        zoomReduceWrapper.setPtzTouchCallback(zoomReduceCallback);
    }

    private void zoomPlusStart() {
        ptzStart(CMD_ZOOM_IN);
        showToast(R.string.zoomin); // 放大
    }

    private void zoomPlusStop() {
        ptzStop(CMD_ZOOM_IN);
    }

    private void zoomReduceStart() {
        ptzStart(CMD_ZOOM_OUT);
        showToast(R.string.zoomout); // 缩小
    }

    private void zoomReduceStop() {
        ptzStop(CMD_ZOOM_OUT);
    }

}

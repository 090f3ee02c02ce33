/*
 * Zoom controls for the AF PTZ panel: pressing the zoom buttons turns into ptzStart and ptzStop
 * calls with the matching zoom command, and each start shows a toast. initData wraps the fields
 * found in initView, so the views must be looked up first.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;

public class AiotLiveAfZoom extends AiotLiveZoom {
    private TextView ivZoomReduce;
    private TextView ivZoomPlus;

    public AiotLiveAfZoom(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        ivZoomPlus = findViewById(R.id.tv_zoom_in);
        ivZoomReduce = findViewById(R.id.tv_zoom_out);
    }

    /**
     * Each wrapper's onStart begins and onStop ends the same zoom command, so a start on one
     * button is always paired with a stop of that command.
     */
    @Override
    public void initData() {
        new PtzTouchWrapper(ivZoomPlus).setPtzTouchCallback(
                new PtzTouchWrapper.OnPtzTouchCallback() {
                    @Override
                    public void onStart() {
                        zoomPlusStart();
                    }

                    @Override
                    public void onStop() {
                        zoomPlusStop();
                    }
                }
        );

        new PtzTouchWrapper(ivZoomReduce).setPtzTouchCallback(
                new PtzTouchWrapper.OnPtzTouchCallback() {
                    @Override
                    public void onStart() {
                        zoomReduceStart();
                    }

                    @Override
                    public void onStop() {
                        zoomReduceStop();
                    }
                }
        );
    }

    /**
     * The toast is shown on each start; the stop methods send their command without one.
     */
    private void zoomPlusStart() {
        ptzStart(CMD_ZOOM_IN);
        showToast(R.string.zoomin);
    }

    private void zoomPlusStop() {
        ptzStop(CMD_ZOOM_IN);
    }

    private void zoomReduceStart() {
        ptzStart(CMD_ZOOM_OUT);
        showToast(R.string.zoomout);
    }

    private void zoomReduceStop() {
        ptzStop(CMD_ZOOM_OUT);
    }
}

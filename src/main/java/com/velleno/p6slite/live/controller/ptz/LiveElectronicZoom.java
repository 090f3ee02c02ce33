/*
 * Controls digital zoom of the live monitor from a plus button, a minus button and a text label.
 * The current zoom amount is kept in mMagnify. It is read from the renderer's rate at setup and
 * whenever the monitor reports a zoom change, and each button updates it through
 * zoomWithoutMotionEvent. A short press zooms one step. A long press repeats the step every 100 ms
 * until it is released or a limit is reached.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.PtzClickWrapper;
import com.velleno.p6slite.utils.SafeRepeat;

import java.text.DecimalFormat;

public class LiveElectronicZoom extends BaseLiveController {

    private View ivZoomPlus; // 放大
    private View ivZoomReduce; // 缩小
    private TextView tvZoomText; // 电子缩放值
    /**
     * Raw zoom amount from the renderer. A value of 0 means no zoom, and the label shows the
     * amount as magnify/4 + 1.
     */
    protected float mMagnify = 0;


    public LiveElectronicZoom(View rootView, View ivZoomPlus, View ivZoomReduce, TextView tvZoomSize) {
        super(rootView);
        this.ivZoomPlus = ivZoomPlus;
        this.ivZoomReduce = ivZoomReduce;
        this.tvZoomText = tvZoomSize;
    }

    protected void initZoomChangeListener(){
        getMonitor().setZoomChangedListener(() -> {
            // 监听电子缩放值的变化
            mMagnify = getMonitor().glRenderer.m_rate;
            setZoomText(mMagnify);
        });
    }

    @Override
    protected void initData() {
        // The current rate is read before the listener is registered, so the label is correct even
        // if no change event arrives.
        mMagnify = getMonitor().glRenderer.m_rate;
        setZoomText(mMagnify);

        initZoomChangeListener();

        PtzClickWrapper ptzZoomPlusWrapper = new PtzClickWrapper(ivZoomPlus);
        ptzZoomPlusWrapper.setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {
            SafeRepeat safeRepeat;

            @Override
            public void onClick() {
                // 短按
                mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                // 长按开始
                safeRepeat = new SafeRepeat(ivZoomPlus);
                safeRepeat.repeat(100,   () -> {
                                // At 60 the loop stops itself instead of waiting for release. The
                                // label shows 60 as 16.0x.
                                if (mMagnify == 60.0F) {
                                    safeRepeat.stop();
                                    return;
                                }
                                mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
                                setZoomText(mMagnify);
                            });

            }

            @Override
            public void onLongClickStop() {
                // 长按结束
                if (safeRepeat != null) {
                    safeRepeat.stop();
                }
            }
        });


        PtzClickWrapper ptzClickWrapper = new PtzClickWrapper(ivZoomReduce);
        ptzClickWrapper.setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {
            SafeRepeat safeRepeat;

            @Override
            public void onClick() {
                // 短按
                mMagnify = getMonitor().zoomWithoutMotionEvent(false, 4);
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                // 长按开始
                safeRepeat = new SafeRepeat(ivZoomPlus);
                safeRepeat.repeat(100,  () -> {
                        // At 0, the unzoomed state, the loop stops itself.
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
                // 长按结束
                if (safeRepeat != null) {
                    safeRepeat.stop();
                }
            }
        });
    }

    protected void setZoomText(float magnify) {
        String zoomText = getZoomText(magnify);
        tvZoomText.setText(zoomText + "x");
    }

    private String getZoomText(float magnify) {

        // Example: magnify 6 gives 6/4 + 1 = 2.5, which is formatted to one decimal as 2.5;
        // setZoomText then adds x.
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(magnify / 4 + 1);
    }
}

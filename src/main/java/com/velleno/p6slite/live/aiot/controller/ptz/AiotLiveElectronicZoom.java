/*
 * Drives digital zoom on the selected monitor with plus and minus buttons and shows the factor in
 * a text view. mMagnify holds the renderer's raw rate, read at start, after every button step and
 * whenever any monitor reports a zoom change, and setZoomText turns that rate into the label. A
 * tap moves one step of 4; a long press repeats the step until the rate reaches its end value or
 * the press ends.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.view.View;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.live.helper.PtzClickWrapper;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.SafeRepeat;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 云台控制——数字化电子放大
 */
public class AiotLiveElectronicZoom extends BaseAiotLivePtzController {
    /** 电子放大数值，同时控制显示，每次操作读取监控画面返回的值，赋值给这个成员 */
    protected float mMagnify = 0;
    /** 放大缩小按钮 */
    private View ivZoomPlus, ivZoomReduce;
    /** 电子放大比例文本框 */
    private TextView tvZoomText;

    public AiotLiveElectronicZoom(View root, View ivZoomPlus, View ivZoomReduce, TextView tvZoomText) {
        super(root);
        this.ivZoomPlus = ivZoomPlus;
        this.ivZoomReduce = ivZoomReduce;
        this.tvZoomText = tvZoomText;
    }

    /** 当前选中的监控画面 */
    @Override
    protected Monitor getMonitor() {
        // Zoom targets whichever monitor is selected at the moment of each call, not a fixed one.
        return mMonitorView.getCurMonitor();
    }

    protected void initZoomChangeListener() {
        // A listener goes on every monitor in the map, so a zoom change reported by any of them
        // refreshes the shared value and the label.
        Map<Integer, EasyMonitorView> whole = mMonitorView.getRealMonitorMap();
        for (EasyMonitorView easyMonitorView : whole.values()) {
            Monitor monitor = easyMonitorView.getMonitor();
            monitor.setZoomChangedListener(() -> {
                mMagnify = monitor.glRenderer.m_rate;
                setZoomText(mMagnify);
            });
        }
    }

    @Override
    protected void initData() {
        mMagnify = getMonitor().glRenderer.m_rate;
        setZoomText(mMagnify);
        // 通道联动
        initZoomChangeListener();
        // 放大
        new PtzClickWrapper(ivZoomPlus).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {
            SafeRepeat safeRepeat;

            @Override
            public void onClick() {
                // The monitor returns its new rate, which becomes the source of the label; with a
                // step of 4, one tap moves the label by 1.0x.
                mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                safeRepeat = new SafeRepeat(ivZoomPlus);
                safeRepeat.repeat(100, () -> {
                    // Repeating ends once the rate equals 60, which the label shows as 16.0x;
                    // onLongClickStop also stops it when the press ends.
                    if (mMagnify == 60.0f) {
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
        // 缩小
        new PtzClickWrapper(ivZoomReduce).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {
            SafeRepeat safeRepeat;

            @Override
            public void onClick() {
                mMagnify = getMonitor().zoomWithoutMotionEvent(false, 4);
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                safeRepeat = new SafeRepeat(ivZoomPlus);
                safeRepeat.repeat(100, () -> {
                    // Shrinking stops at a rate of 0, which the label shows as 1.0x.
                    if (mMagnify == 0.0f) {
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

    protected void setZoomText(float magnify) {
        String text = getZoomText(magnify);
        tvZoomText.setText(text + "x");
    }

    private String getZoomText(float magnify) {
        // Maps rate to factor as rate/4 + 1 with one decimal: 0 gives 1.0, 6 gives 2.5, 8 gives
        // 3.0.
        float value = magnify/4 + 1;
        DecimalFormat format = new DecimalFormat("0.0");
        return format.format(value);
    }
}

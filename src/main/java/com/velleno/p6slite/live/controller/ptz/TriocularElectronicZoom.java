/*
 * Drives an electronic zoom on one of two video monitors from a plus button and a minus button,
 * and shows the current rate as a magnification label. initView fetches the lower monitor.
 * initData reads the main monitor's starting rate and wires both buttons through PtzClickWrapper,
 * so initView must run before any click. A tap zooms once, and a long press repeats every 100 ms
 * until it is released or reaches a limit. The isReverse flag, set from outside, picks which
 * monitor the buttons drive. Each zoom call stores its returned rate in mMagnify before the label
 * is refreshed.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.view.View;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.PtzClickWrapper;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.SafeRepeat;

import java.text.DecimalFormat;

public class TriocularElectronicZoom extends BaseLiveController {
    /**
     * Last zoom rate returned by a monitor; the long-press loops compare it with 60 and 0 to
     * decide when to stop repeating.
     */
    float mMagnify = 0;
    /**
     * Monitor behind live_monitor_view_down, which the buttons drive instead of mMonitor when
     * isReverse is true.
     */
    protected Monitor mSmallMonitor;
    private View ivZoomPlus;
    private View ivZoomReduce;
    private TextView tvZoomText;

    /**
     * When true, the zoom buttons act on mSmallMonitor rather than on the main monitor.
     */
    private boolean isReverse;

    public TriocularElectronicZoom(View rootView, View ivZoomPlus, View ivZoomReduce, TextView tvZoomText) {
        super(rootView);
        this.ivZoomPlus = ivZoomPlus;
        this.ivZoomReduce = ivZoomReduce;
        this.tvZoomText = tvZoomText;
    }

    @Override
    protected void initView() {
        EasyMonitorView monitorView = (EasyMonitorView) findViewById(R.id.live_monitor_view_down);
        mSmallMonitor = monitorView.getMonitor();
    }

    @Override
    protected void initData() {
        mMagnify = mMonitor.glRenderer.m_rate;
        setZoomText(mMagnify);

        // Keeps the label in step when the main monitor's zoom changes by other means; only
        // mMonitor is listened to, so changes on the lower monitor reach the label only through
        // the button handlers.
        mMonitor.setZoomChangedListener(() -> {
            mMagnify = mMonitor.glRenderer.m_rate;
            setZoomText(mMagnify);
        });

        new PtzClickWrapper(ivZoomPlus).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {
            private SafeRepeat safeRepeat;

            @Override
            public void onClick() {
                if (isReverse) {
                    mMagnify = mSmallMonitor.zoomWithoutMotionEvent(true, 4);
                } else {
                    mMagnify = mMonitor.zoomWithoutMotionEvent(true, 4);
                }
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                safeRepeat = new SafeRepeat(ivZoomPlus);
                // Repeats the zoom-in every 100 ms, and once mMagnify equals 60 (shown as 16.0x)
                // the repeat stops itself.
                safeRepeat.repeat(100, () -> {
                    if (mMagnify == 60) {
                        safeRepeat.stop();
                    } else {
                        if (isReverse) {
                            mMagnify = mSmallMonitor.zoomWithoutMotionEvent(true, 4);
                        } else {
                            mMagnify = mMonitor.zoomWithoutMotionEvent(true, 4);
                        }
                        setZoomText(mMagnify);
                    }
                });
            }

            @Override
            public void onLongClickStop() {
                // The null check covers a release that arrives without a preceding long-press
                // start.
                if (safeRepeat != null) {
                    safeRepeat.stop();
                }
            }
        });

        new PtzClickWrapper(ivZoomReduce).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {
            private SafeRepeat safeRepeat;

            @Override
            public void onClick() {
                if (isReverse) {
                    mMagnify = mSmallMonitor.zoomWithoutMotionEvent(false, 4);
                } else {
                    mMagnify = mMonitor.zoomWithoutMotionEvent(false, 4);
                }
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                safeRepeat = new SafeRepeat(ivZoomPlus);
                // Same loop as zoom-in, except that it stops when the rate is back at 0, which is
                // shown as 1.0x.
                safeRepeat.repeat(100, () -> {
                    if (mMagnify == 0) {
                        safeRepeat.stop();
                    } else {
                        if (isReverse) {
                            mMagnify = mSmallMonitor.zoomWithoutMotionEvent(false, 4);
                        } else {
                            mMagnify = mMonitor.zoomWithoutMotionEvent(false, 4);
                        }
                        setZoomText(mMagnify);
                    }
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

    /**
     * Appends "x" to the formatted factor, so a rate of 8 shows as "3.0x".
     */
    public void setZoomText(float m_rate) {
        String zoomText = getZoomText(m_rate);
        tvZoomText.setText(zoomText + "x");
    }

    /**
     * Maps the rate to a factor of 1 + rate / 4 with one decimal place: rate 0 gives 1.0 and rate
     * 6 gives 2.5.
     */
    private String getZoomText(float m_rate) {
        String zoom = new DecimalFormat("0.0")
                .format(1f + m_rate / 4f);
        return zoom;
    }


    @Override
    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }
}

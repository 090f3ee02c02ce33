/*
 * Controls digital zoom on the current NVR monitor through plus and minus buttons in both portrait
 * and landscape layouts. Every button stores the monitor's returned zoom rate in the shared
 * mMagnify field and refreshes both zoom labels together. A tap applies one zoom step. A long
 * press repeats the step until release or until mMagnify hits the upper or lower bound.
 * updateMonitor runs once the views exist; it seeds mMagnify from the renderer and listens for
 * zoom changes the monitor reports.
 */
package com.velleno.p6slite.live.cctv.nvr.controller.ptz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.cctv.controller.ptz.BaseCCTVLivePtz;
import com.velleno.p6slite.live.helper.PtzClickWrapper;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.utils.SafeRepeat;
import com.velleno.p6slite.utils.UIUtils;

import java.text.DecimalFormat;

public class CCTVNVRLiveElectronicZoom extends BaseCCTVLivePtz {

    private ImageView ivZoomPlus;
    private ImageView ivZoomReduce;
    private ImageView ivZoomLandPlus;
    private ImageView ivZoomLandReduce;
    private TextView tvZoomText;
    private TextView tvZoomLandText;
    private ImageView ivBack;
    private ImageView ivClose;
    private ViewGroup cl_ptz;
    private ViewGroup layoutPtz;
    private ViewGroup layoutElectronicZoom;
    private EasyCCTVNvrMonitorView monitorView;

    /**
     * Raw zoom rate as returned by the monitor, not the displayed factor. 0 is the unzoomed rate,
     * shown as 1.0x, and 60 is the upper bound at which the long-press repeaters stop.
     */
    float mMagnify = 0.0f;

    public CCTVNVRLiveElectronicZoom(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        monitorView = findViewById(R.id.live_monitor_view);
        cl_ptz = findViewById(R.id.ll_ptz_nvr);
        layoutElectronicZoom = findViewById(R.id.cl_zoom);
        layoutPtz = findViewById(R.id.layout_cctv_live_ptz);
        ivBack = findViewById(R.id.iv_zoom_back);
        ivClose = findViewById(R.id.iv_nvr_zoom_close);
        ivZoomPlus = findViewById(R.id.img_zoom_plus);
        ivZoomReduce = findViewById(R.id.img_zoom_reduce);
        tvZoomText = findViewById(R.id.tv_zoom);
        ivZoomLandPlus = findViewById(R.id.land_iv_plus_btn);
        ivZoomLandReduce = findViewById(R.id.land_iv_reduce_btn);
        tvZoomLandText = findViewById(R.id.land_tv_zoom);
    }


    @Override
    protected void initData() {
        // Back leaves the zoom panel for the PTZ panel by showing the PTZ panel before hiding this
        // one.
        ivBack.setOnClickListener(view -> {
            UIUtils.setVisibility(cl_ptz, true);
            hideUi();
        });
        // Close hides the whole PTZ container rather than returning to the PTZ panel.
        ivClose.setOnClickListener(view -> {
            UIUtils.setVisibility(layoutPtz, false);
        });


        // Seeds the labels and hooks the monitor's zoom listener before the buttons are wired, so
        // the labels show the current rate before any press.
        updateMonitor();
        //变倍 放大
        new PtzClickWrapper(ivZoomPlus).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {

            SafeRepeat safeRepeat;
            @Override
            public void onClick() {
                // zoomWithoutMotionEvent returns the new rate. It becomes the shared mMagnify that
                // the long-press bound check reads.
                mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                safeRepeat = new SafeRepeat(ivZoomPlus);
                // Each tick compares mMagnify exactly with 60 and stops the repeater on a match;
                // otherwise it zooms in one more step and refreshes the labels. Releasing the
                // button also stops it through onLongClickStop.
                safeRepeat.repeat(100, () -> {
                    float maxMagnify = 60;
                    if (mMagnify == maxMagnify) {
                        safeRepeat.stop();
                    } else {
                        mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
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

        //变倍 缩小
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
                // Same loop as zooming in, but it stops when mMagnify reaches 0, the unzoomed
                // rate.
                safeRepeat.repeat(100, () -> {
                    float minMagnify = 0;
                    if (mMagnify == minMagnify) {
                        safeRepeat.stop();
                    } else {
                        mMagnify = getMonitor().zoomWithoutMotionEvent(false, 4);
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
        // Landscape plus button. It shares mMagnify and the label update with the portrait
        // buttons, so either layout continues from the zoom set in the other.
        new PtzClickWrapper(ivZoomLandPlus).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {

            SafeRepeat safeRepeat;
            @Override
            public void onClick() {
                mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
                setZoomText(mMagnify);
            }

            @Override
            public void onLongClickStart() {
                safeRepeat = new SafeRepeat(ivZoomPlus);
                safeRepeat.repeat(100, () -> {
                    float maxMagnify = 60;
                    if (mMagnify == maxMagnify) {
                        safeRepeat.stop();
                    } else {
                        mMagnify = getMonitor().zoomWithoutMotionEvent(true, 4);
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

        //变倍 缩小
        new PtzClickWrapper(ivZoomLandReduce).setPtzClickListener(new PtzClickWrapper.OnPtzClickListener() {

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
                    float minMagnify = 0;
                    if (mMagnify == minMagnify) {
                        safeRepeat.stop();
                    } else {
                        mMagnify = getMonitor().zoomWithoutMotionEvent(false, 4);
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
     * Reads the renderer's current rate, then registers a callback that rereads it on every zoom
     * change, so zooming not started by these buttons still updates the labels. The callback is
     * attached to the monitor that is current when this runs; a later change of current monitor
     * needs this called again.
     */
    public void updateMonitor() {
        mMagnify = getMonitor().glRenderer.m_rate;
        setZoomText(mMagnify);
        getMonitor().setZoomChangedListener(() -> {
            mMagnify = getMonitor().glRenderer.m_rate;
            setZoomText(mMagnify);
        });
    }

    @Override
    public Monitor getMonitor() {
        return monitorView.getCurMonitor();
    }

    @Override
    public void showUi(int channelType) {
        UIUtils.setVisibility(layoutElectronicZoom, true);
    }

    @Override
    public void hideUi() {
        UIUtils.setVisibility(layoutElectronicZoom, false);
    }

    private void setZoomText(float mMagnify) {
        String show = getZoomText(mMagnify);
        tvZoomText.setText(show + "x");
        tvZoomLandText.setText(show + "x");
    }

    /**
     * The displayed factor is 1 + rate / 4 with one decimal. For example, rate 6 gives 2.5 and the
     * label reads 2.5x; rate 0 reads 1.0x and rate 60 reads 16.0x.
     */
    private String getZoomText(float mMagnify) {
        DecimalFormat df = new DecimalFormat("0.0");
        float show = 1 + (mMagnify / 4);
        String showText = df.format(show);
        return showText;
    }
}

/*
 * Lets the user pick one of three video qualities for a live device, from a portrait popup or a
 * landscape option strip, and keeps both views showing the current choice. On start, the saved
 * quality for this device and account is loaded off the main thread and stored with setQuality.
 * Only after that are the click listeners attached and the selections drawn. A choice becomes a
 * selection index from 0 to 2 plus a numeric quality. setVideoQuality sends the quality to
 * channels 1, 2 and the current channel, and an "ok" reply updates every display and the stored
 * value. getSelIndex maps the stored quality to the index, and the popup uses the reversed
 * position 2 - index.
 */
package com.velleno.p6slite.live.three.controller;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.p2p.CmdVideoQuality;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.controller.LiveVideoQuality;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TriocularLiveVideoQuality extends BaseLiveController {
    private LinearLayout btnQuality;
    private TextView tvQuality;
    /**
     * Three labels in the fixed order HD, SD, smooth; their positions run opposite to the
     * selection index used by getSelIndex and the select methods.
     */
    private ArrayList<String> mQualityNameList;
    protected LiveVideoQuality.VideoQualitySetCallback mCallback;
    protected CmdVideoQuality mCmdVideoQuality = new CmdVideoQuality(mCmdManager);
    private SelectPopupWindow mPopupWindow;
    private ArrayList<SelectBean> mQualityList;
    /**
     * True while the landscape quality strip is open; recomputed on each tap of the landscape
     * quality label.
     */
    protected boolean isLandQualityShow;

    protected TextView tvLandQuality;
    protected View llLandControlBtns;
    protected View llLandPtz;
    protected ViewGroup llLandQualitySel;
    private TextView land_tv_quality_high, land_tv_quality_mid, land_tv_quality_low;
    protected View rockerViewLand;

    public TriocularLiveVideoQuality(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        btnQuality = findViewById(R.id.btn_live_quality);
        tvQuality = findViewById(R.id.tv_live_quality);
        tvLandQuality = findViewById(R.id.land_iv_quality);
        rockerViewLand = findViewById(R.id.land_rocker_view);
        llLandControlBtns = findViewById(R.id.ll_landspace_b_control_bar);
        llLandQualitySel = findViewById(R.id.land_ll_quality_change);
        llLandPtz = findViewById(R.id.land_ptz_control_bar);
        land_tv_quality_high = findViewById(R.id.land_tv_quality_high);
        land_tv_quality_mid = findViewById(R.id.land_tv_quality_mid);
        land_tv_quality_low = findViewById(R.id.land_tv_quality_low);
        // Entries 0 to 2 are read right away, so any override of getQualityNameList must return at
        // least three names.
        mQualityNameList = getQualityNameList();
        land_tv_quality_high.setText(mQualityNameList.get(0));
        land_tv_quality_mid.setText(mQualityNameList.get(1));
        land_tv_quality_low.setText(mQualityNameList.get(2));
    }

    @Override
    public void initData() {
        setAdapterType();
        String account = UserUtil.getAccount(mContext);
        // The lookup runs on the IO scheduler and delivers its result on the main thread, where
        // the views are touched.
        P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao()
                .queryQuality(mDid, 0, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        // Only a found row overrides the current quality; init runs either way.
                        if (qualityBean != null) {
                            setQuality(qualityBean._quality);
                        }
                        init();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup still attaches the listeners, using whatever getQuality
                        // already returns.
                        init();
                    }

                    private void init() {
                        initPortrait();
                        initLand();
                    }
                });
    }

    private void initPortrait() {
        btnQuality.setOnClickListener(v -> {
            if (isRecord()) {
                showToast(R.string.record_ing);
                return;
            }
            click();
        });
        int selIndex = getSelIndex();
        setPortraitSelect(selIndex);
    }

    private void initLand() {
        tvLandQuality.setOnClickListener(v -> {
            if (isRecord()) {
                showToast(R.string.record_ing);
                return;
            }
            // Toggles the strip, opening it when it is not visible and closing it otherwise, and
            // swaps it with the control bar; the PTZ bar and rocker are hidden in both cases.
            isLandQualityShow = llLandQualitySel.getVisibility() != View.VISIBLE;
            UIUtils.setVisibility(llLandQualitySel, isLandQualityShow);
            UIUtils.setVisibility(llLandControlBtns, !isLandQualityShow);
            UIUtils.setVisibility(llLandPtz, false);
            UIUtils.setVisibility(rockerViewLand, false);
            // Auto-hide is paused while the strip is open and resumed when it closes.
            if (isLandQualityShow) {
                stopAutoHide();
            } else {
                startAutoHide();
            }
        });
        setLandSelect(getSelIndex());
        for (int i = 0; i < llLandQualitySel.getChildCount(); i++) {
            int index = i;
            // index is a per-iteration copy, so each child keeps its own position; child i sends
            // getSelQuality(i), e.g. child 2 sends 6.
            llLandQualitySel.getChildAt(i).setOnClickListener(v -> {
                int qualityInt = getSelQuality(index);
                setVideoQuality(index, qualityInt);
            });
        }
    }

    protected void setLandSelect(int index) {
        // The label uses the reversed name list: index 2 shows name 0, index 0 shows name 2, and
        // any other index leaves the text unchanged.
        if (index == 2) {
            tvLandQuality.setText(mQualityNameList.get(0));
        }
        if (index == 1) {
            tvLandQuality.setText(mQualityNameList.get(1));
        }
        if (index == 0) {
            tvLandQuality.setText(mQualityNameList.get(2));
        }
        int colorSel = ContextCompat.getColor(mContext, R.color.toolbar_view_landscape_bg);
        int len = llLandQualitySel.getChildCount();
        // Highlights the strip child whose position equals index and paints the rest white.
        for (int i = 0; i < len; i++) {
            TextView v = ((TextView) llLandQualitySel.getChildAt(i));
            if (i == index) {
                v.setTextColor(colorSel);
            } else {
                v.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Checks LD, SD and HD in that order; a quality matching none falls back to 0, the same index
     * as LD.
     */
    public int getSelIndex() {
        int mQuality = getQuality();
        if (DeviceUtils.isQualityLD(mQuality)) {
            return 0;
        }
        if (DeviceUtils.isQualitySD(mQuality)) {
            return 1;
        }
        if (DeviceUtils.isQualityHD(mQuality)) {
            return 2;
        }
        return 0;
    }

    public void click() {
        if (isRecord()) {
            showToast(R.string.record_ing);
            return;
        }
        int mQuality = getQuality();
        // Rebuilt on each open in name order, marking the entry whose DeviceUtils check matches
        // the current quality.
        mQualityList = new ArrayList<>();
        mQualityList.add(new SelectBean(mQualityNameList.get(0), DeviceUtils.isQualityHD(mQuality)));
        mQualityList.add(new SelectBean(mQualityNameList.get(1), DeviceUtils.isQualitySD(mQuality)));
        mQualityList.add(new SelectBean(mQualityNameList.get(2), DeviceUtils.isQualityLD(mQuality)));
        mPopupWindow = new SelectPopupWindow(mContext, btnQuality);
        mPopupWindow.setShowDimWindow(false);
        mPopupWindow.setCallback(position -> {
            mPopupWindow.dismissPopupWindow();
            int qualityInt;
            // Positions follow the name list, so the index is reversed: position 0 sends 6 with
            // index 2, position 1 sends 1 with index 1, and position 2 sends 5 with index 0. These
            // are the same pairs getSelQuality gives.
            if (position == 0) {
                qualityInt = 6;
            } else if (position == 1) {
                qualityInt = 1;
            } else {
                qualityInt = 5;
            }
            setVideoQuality(2 - position, qualityInt);
        });
        mPopupWindow.show();
        mPopupWindow.setTextSelMode(true);
        mPopupWindow.setList(false, mQualityList);
    }

    protected ArrayList<String> getQualityNameList() {
        ArrayList<String> list = new ArrayList<>();
        list.add(mContext.getString(R.string.record_quality_HD));
        list.add(mContext.getString(R.string.record_quality_SD));
        list.add(mContext.getString(R.string.record_quality_smooth));
        return list;
    }

    /**
     * index drives the display setters; videoQuality is the value sent to the device, and it is
     * stored only after an "ok" reply.
     */
    protected void setVideoQuality(final int index, final int videoQuality) {
        // This dialog is closed on both the reply path and the timeout path below.
        showCommonDialog();
        // channels 1 and 2 are set without a callback, the current channel reports the result
        mCmdVideoQuality.setQuality(mDid, 1, videoQuality + "", null);
        mCmdVideoQuality.setQuality(mDid, 2, videoQuality + "", null);
        mCmdVideoQuality.setQuality(mDid, mChannel, videoQuality + "", new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xml, Intent i) {
                dismissCommonDialog();
                // Any result other than the exact string "ok", including a missing extra, counts
                // as failure and leaves the displays and stored quality as they were.
                String result = i.getStringExtra("result");
                if ("ok".equals(result)) {
                    setLandSelect(index);
                    // The popup position is the reverse of the index, e.g. index 2 selects
                    // position 0.
                    setPopupSelect(2 - index);
                    setPortraitSelect(index);

                    setQuality(videoQuality);
                    showToast(R.string.set_quality_success);
                    if (mCallback != null) {
                        // The callback is given the channel whose setting was confirmed.
                        mCallback.onSuccess(getChannel());
                    }
                } else {
                    showToast(R.string.set_quality_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.set_quality_failed);
            }
        });
    }

    public void setPopupSelect(int index) {
        // Updates only a popup that is open and has a built list; otherwise nothing happens, and
        // the next click() rebuilds the list from getQuality.
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            return;
        }
        if (mQualityList == null || mQualityList.isEmpty()) {
            return;
        }
        int size = mQualityList.size();
        for (int i = 0; i < size; i++) {
            mQualityList.get(i).isShow = (i == index);
        }
        mPopupWindow.setList(false, mQualityList);
    }

    public void refresh() {
        // Replaces the stored quality with the app default and redraws both selections from it,
        // without sending anything to the device.
        int defaultQuality = CommonUtils.getDefaultQuality(mContext);
        setQuality(defaultQuality);
        int selIndex = getSelIndex();
        setPortraitSelect(selIndex);
        setLandSelect(selIndex);
    }

    public void setVideoQualitySetCallback(LiveVideoQuality.VideoQualitySetCallback callback) {
        mCallback = callback;
    }

    protected void setPortraitSelect(int index) {
        if (index == 2) {
            tvQuality.setText(mQualityNameList.get(0));
        }
        if (index == 1) {
            tvQuality.setText(mQualityNameList.get(1));
        }
        if (index == 0) {
            tvQuality.setText(mQualityNameList.get(2));
        }
    }

    /**
     * Empty hook, run first in initData, for subclasses to fill.
     */
    protected void setAdapterType() {
    }

    /**
     * Mirrors the popup mapping in click(): index 0 gives 5, 1 gives 1 and 2 gives 6, and any
     * other index also gives 5.
     */
    private int getSelQuality(int index) {
        int qualityInt;
        if (index == 0) {
            qualityInt = 5;
        } else if (index == 1) {
            qualityInt = 1;
        } else if (index == 2) {
            qualityInt = 6;
        } else {
            qualityInt = 5;
        }
        return qualityInt;
    }
}

/*
 * Keeps the live view's video-quality choice in step across a portrait button, a landscape
 * selector strip and the device. On start it reads the quality saved for this device and account
 * from the database and stores it in the activity. It then maps that quality to a selection index
 * from 0 to 2, which both the portrait and landscape labels show. Picking a quality, from the
 * portrait dialog or a strip item, turns the index into a quality code and sends it to each live
 * channel. Only the channel 0 reply updates the labels, the stored quality and any registered
 * callback, and refresh re-reads the database, falling back to the app default.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdVideoQuality;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.aiot.view.dialog.AiotQualityDialog;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;

public class AiotLiveVideoQuality extends BaseAiotLiveController {
    protected TextView tvQuality;
    protected View btnQuality;

    public AiotLiveVideoQuality(View rootView) {
        super(rootView);
    }

    protected TextView tvLandQuality;
    protected View rockerViewLand;
    protected View llLandControlBtns;

    protected ViewGroup llLandQualitySel;
    protected View llLandPtz;
    protected ImageView ivLandPtz;
    protected TextView land_tv_quality_high;
    protected TextView land_tv_quality_mid;
    protected TextView land_tv_quality_low;
    /**
     * True while the landscape quality strip is open; recomputed from the strip's visibility on
     * each tap of the landscape quality label.
     */
    protected boolean isLandQualityShow;

    protected AiotQualityDialog mPopupWindow;
    /**
     * Display names in index order 0, 1, 2, filled once in initView and indexed directly by the
     * label setters, so it must hold at least three entries.
     */
    protected ArrayList<String> mQualityNameList;

    /**
     * Field initializers run after the base constructor, so mCmdManager has already been copied
     * from the activity here, or is null if the context is not a BaseAiotLiveActivity.
     */
    protected CmdVideoQuality mCmdVideoQuality = new CmdVideoQuality(mCmdManager);

    /**
     * Notified after the device answers ok for channel 0; requests to the other channels never
     * reach it.
     */
    public interface VideoQualitySetCallback {
        void onSuccess(int selectIndex, int qualityCode);
    }

    protected VideoQualitySetCallback mCallback;

    /**
     * Runs before initData through the base init(), and initData's callbacks use these views. The
     * strip's label texts are set here, independent of the stored quality.
     */
    @Override
    protected void initView() {
        tvQuality = findViewById(R.id.tv_live_quality);
        btnQuality = findViewById(R.id.btn_live_quality);

        tvLandQuality = findViewById(R.id.land_iv_quality);
        rockerViewLand = findViewById(R.id.land_rocker_view);
        llLandControlBtns = findViewById(R.id.ll_landspace_b_control_bar);
        llLandQualitySel = findViewById(R.id.land_ll_quality_change);
        llLandPtz = findViewById(R.id.land_ptz_control_bar);
        ivLandPtz = findViewById(R.id.land_iv_ptz);
        land_tv_quality_high = findViewById(R.id.land_tv_quality_high);
        land_tv_quality_mid = findViewById(R.id.land_tv_quality_mid);
        land_tv_quality_low = findViewById(R.id.land_tv_quality_low);

        mQualityNameList = getQualityNameList();

        initLandQuality();
    }

    /**
     * Assumes getQualityNameList returns at least three names, so an override with fewer would
     * throw here.
     */
    protected void initLandQuality() {
        land_tv_quality_high.setText(mQualityNameList.get(0));
        land_tv_quality_mid.setText(mQualityNameList.get(1));
        land_tv_quality_low.setText(mQualityNameList.get(2));
    }

    /**
     * Queries the channel 0 quality for the current account on the io scheduler and handles the
     * result on the main thread. A missing row leaves the activity's current quality unchanged. A
     * failed query still wires the click handlers, so the buttons work either way.
     */
    @Override
    public void initData() {
        String account = UserUtil.getAccount(mContext);
        P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao().queryQuality(mDid, 0, account)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        if (qualityBean != null) {
                            setQuality(qualityBean._quality);
                        }

                        init();
                    }

                    @Override
                    public void onError(Throwable e) {
                        init();
                    }

                    private void init() {
                        initPortrait();

                        initLand();
                    }
                });
    }

    protected void initPortrait() {
        btnQuality.setOnClickListener(v -> click(btnQuality));

        int selIndex = getSelIndex();
        setPortraitSelect(selIndex);

        setLandSelect(selIndex);
    }

    protected void initLand() {
        tvLandQuality.setOnClickListener(view -> {
            if(isRecord()){
                showToast(R.string.record_ing);
                return;
            }
            // Toggles the strip: opens it if it was not visible, closes it otherwise, and the
            // control bar takes the opposite state.
            isLandQualityShow = llLandQualitySel.getVisibility() != View.VISIBLE;

            UIUtils.setVisibility(llLandQualitySel, isLandQualityShow);
            UIUtils.setVisibility(llLandControlBtns, !isLandQualityShow);
            // The PTZ bar and rocker are closed on every toggle, so they are never left open
            // beside the quality strip.
            UIUtils.setVisibility(llLandPtz, false);
            UIUtils.setVisibility(rockerViewLand, false);
            if (ivLandPtz != null) {
                ivLandPtz.setSelected(false);
            }

            // Auto-hide is stopped while the strip is open so the controls stay on screen during
            // the choice, and it is resumed when the strip closes.
            if (isLandQualityShow) {
                stopAutoHide();
            } else {
                startAutoHide();
            }
        });

        setLandSelect(getSelIndex());

        // Each child's position is its selection index; copying i into index gives the lambda a
        // final value. The children must stay in the same order as the names and getSelQuality.
        for (int i = 0; i < llLandQualitySel.getChildCount(); i++) {
            int index = i;
            llLandQualitySel.getChildAt(i).setOnClickListener(v -> {
                int qualityCode = getSelQuality(index);
                setVideoQuality(index, qualityCode);
            });
        }
    }

    protected ArrayList<String> getQualityNameList() {
        ArrayList<String> qualityList = new ArrayList<String>();
        qualityList.add(mContext.getString(R.string.record_quality_HD_abbreviation));
        qualityList.add(mContext.getString(R.string.record_quality_SD));
        qualityList.add(mContext.getString(R.string.record_quality_smooth));
        return qualityList;
    }


    /**
     * An index outside 0 to 2 leaves the portrait label unchanged.
     */
    protected void setPortraitSelect(int selIndex) {
        if (selIndex == 0) {
            tvQuality.setText(mQualityNameList.get(0));
        }

        if (selIndex == 1) {
            tvQuality.setText(mQualityNameList.get(1));
        }

        if (selIndex == 2) {
            tvQuality.setText(mQualityNameList.get(2));
        }
    }

    protected void setLandSelect(int selIndex) {
        if (selIndex == 0) {
            tvLandQuality.setText(mQualityNameList.get(0));
        }

        if (selIndex == 1) {
            tvLandQuality.setText(mQualityNameList.get(1));
        }

        if (selIndex == 2) {
            tvLandQuality.setText(mQualityNameList.get(2));
        }

        // Highlights the chosen child and paints the rest white. Every child is cast to TextView,
        // so the strip may hold only TextViews, and an index such as -1 paints all items white.
        int color = ContextCompat.getColor(mContext, R.color.toolbar_view_landscape_bg);
        for (int i = 0; i < llLandQualitySel.getChildCount(); ++i) {
            TextView item = (TextView) llLandQualitySel.getChildAt(i);
            if (i == selIndex) {
                item.setTextColor(color);
            } else {
                item.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * 获取选择的清晰度标识
     */
    public int getSelIndex() {
        // LD is tested first, then SD, then HD. A code none of them recognises falls to index 2,
        // the same slot as LD.
        int result;
        int quality = getQuality();
        if (DeviceUtils.isQualityLD(quality)) {
            result = 2;
        } else if (DeviceUtils.isQualitySD(quality)) {
            result = 1;
        } else if (DeviceUtils.isQualityHD(quality)) {
            result = 0;
        } else {
            result = 2;
        }
        return result;
    }


    public void click(View image) {
        // Changing quality is blocked while recording; the dialog is built with the current
        // quality code.
        if(isRecord()){
            showToast(R.string.record_ing);
            return;
        }

        int quality = getQuality();
        mPopupWindow = new AiotQualityDialog(mContext, quality);
        mPopupWindow.setCallback(selectIndex -> {
            // Same index-to-code mapping as getSelQuality: index 0 gives 6, index 1 gives 1, and
            // anything else gives 5.
            int qualityCode = selectIndex == 0 ? 6 : (selectIndex == 1 ? 1 : 5);
            setVideoQuality(selectIndex, qualityCode);
        });
        mPopupWindow.show();
    }

    /**
     * Sends qualityCode to each channel key in the monitor map. Only the channel 0 request carries
     * a callback, so only its reply or timeout dismisses the loading dialog shown first and
     * changes the labels and stored quality. Other channels are sent without a callback, and their
     * results are not read. Example: channels {0, 1} with code 5 send two commands, and an ok
     * reply on channel 0 moves both labels to index 2.
     */
    protected void setVideoQuality(final int selectIndex, final int qualityCode) {
        showCommonDialog();
        Collection<Integer> list = mMonitorView.getRealMonitorMap().keySet();
        for (Integer channel : list) {
            if (channel == 0) {
                mCmdVideoQuality.setQuality(mDid, 0, "" + qualityCode, new CmdCallback(mCmdHandler) {
                    @Override
                    public boolean onSuccess(String responseXml, Intent intent) {
                        dismissCommonDialog();
                        // Any result other than ok counts as failure and leaves the previous
                        // selection and stored quality in place.
                        if ("ok".equals(intent.getStringExtra("result"))) {
                            setLandSelect(selectIndex);
                            setPortraitSelect(selectIndex);
                            setQuality(qualityCode);
                            showToast(R.string.set_quality_success);

                            if (null != mCallback) {
                                mCallback.onSuccess(0, qualityCode);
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
            } else {
                mCmdVideoQuality.setQuality(mDid, channel, "" + qualityCode, null);
            }
        }
    }

    /**
     * Unlike initData, a missing row or a query error resets the quality to
     * CommonUtils.getDefaultQuality instead of keeping the current one. Both labels are then
     * redrawn from the index that getSelIndex derives.
     */
    public void refresh() {
        String account = UserUtil.getAccount(mContext);
        P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao().queryQuality(mDid, 0, account)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        int code = CommonUtils.getDefaultQuality(mContext);
                        int qualityCode = qualityBean != null ? qualityBean._quality : code;
                        setQuality(qualityCode);
                        int selIndex = getSelIndex();
                        setLandSelect(selIndex);
                        setPortraitSelect(selIndex);
                    }

                    @Override
                    public void onError(Throwable e) {
                        int code = CommonUtils.getDefaultQuality(mContext);
                        setQuality(code);
                        int selIndex = getSelIndex();
                        setLandSelect(selIndex);
                        setPortraitSelect(selIndex);
                    }
                });
    }

    /**
     * Applies a given code without touching the database. The index is re-derived through
     * getSelIndex, so a code it does not recognise selects index 2.
     */
    public void refresh(int quality) {
        setQuality(quality);
        int selIndex = getSelIndex();
        setLandSelect(selIndex);
        setPortraitSelect(selIndex);
    }


    public void setVideoQualitySetCallback(VideoQualitySetCallback callback) {
        mCallback = callback;
    }

    /**
     * Maps the three strip positions back to codes: 0 gives 6, 1 gives 1, 2 gives 5. Any other
     * index also gives 5.
     */
    protected int getSelQuality(int index) {
        if (index == 2) {
            return 5;
        } else if (index == 1) {
            return 1;
        } else if (index == 0) {
            return 6;
        }

        return 5;
    }
}

/*
 * Shows and changes the live stream's video quality for one device channel, through a portrait
 * button with a popup dialog and an inline landscape selector row. initView reads the three
 * quality names. initData loads the saved quality from the local database and only then attaches
 * the click handlers and paints the current choice. The dialog and the landscape row both end in
 * setVideoQuality, which sends the command and, only when the device answers "ok", updates both
 * views, the stored quality and the optional listener. Selection indexes 0, 1 and 2 stand for
 * smooth, SD and HD throughout, and refresh re-reads or takes a quality and repaints both views.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdVideoQuality;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.cctv.dialog.CCTVQualityDialog;
import com.velleno.p6slite.live.controller.BaseLiveController;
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

public class CCTVLiveVideoQuality extends BaseLiveController {
    protected View btnQuality;
    protected ViewGroup llLandQualitySel;
    protected TextView land_tv_quality_high;
    protected TextView land_tv_quality_mid;
    protected TextView land_tv_quality_low;
    protected TextView tvQuality;
    protected TextView tvLandQuality;
    /**
     * Created as a field initializer, so it runs after the base constructor returns and takes
     * whatever mCmdManager that constructor left.
     */
    protected CmdVideoQuality mCmdVideoQuality = new CmdVideoQuality(mCmdManager);
    /**
     * Names in the order HD, SD, smooth, so a selection index i is shown with entry 2 - i (index 2
     * gives entry 0, the HD name).
     */
    protected ArrayList<String> mQualityNameList;
    protected View rockerViewLand;
    protected View llLandControlBtns;
    /**
     * True while the landscape quality row is open; it is recomputed from the row's current
     * visibility on each tap.
     */
    protected boolean isLandQualityShow;
    protected View llLandPtz;
    protected CCTVQualityDialog mPopupWindow;

    /**
     * Optional listener told the channel and the new quality after a confirmed change; when null,
     * nobody is told.
     */
    protected VideoQualitySetCallback mCallback;

    public CCTVLiveVideoQuality(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        tvQuality = findViewById(R.id.tv_live_quality);
        btnQuality = findViewById(R.id.btn_live_quality);
        tvLandQuality = findViewById(R.id.land_iv_quality);
        rockerViewLand = findViewById(R.id.land_rocker_view);
        llLandControlBtns = findViewById(R.id.ll_landspace_b_control_bar);
        llLandQualitySel = findViewById(R.id.land_ll_quality_change);
        llLandPtz = findViewById(R.id.land_ptz_control_bar);

        land_tv_quality_high = findViewById(R.id.land_tv_quality_high);
        land_tv_quality_mid = findViewById(R.id.land_tv_quality_mid);
        land_tv_quality_low = findViewById(R.id.land_tv_quality_low);

        // Must be filled before initLandQuality and before any setPortraitSelect or setLandSelect
        // call, since they all index into it.
        mQualityNameList = getQualityNameList();
        initLandQuality();
    }

    /**
     * Labels the three landscape choices with entries 0, 1 and 2; the list must hold at least
     * three names or get throws.
     */
    protected void initLandQuality() {
        land_tv_quality_high.setText(mQualityNameList.get(0));
        land_tv_quality_mid.setText(mQualityNameList.get(1));
        land_tv_quality_low.setText(mQualityNameList.get(2));
    }

    @Override
    public void initData() {
        // Looks up the saved quality row for this device and account on an IO thread, then handles
        // the result on the main thread.
        String account = UserUtil.getAccount(mContext);
        P6sLiteDatabase
                .getDatabaseInstance(mContext)
                .getQualityDao()
                .queryQuality(mDid,0,account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<QualityBean>() {
                    private void init(){
                        initPortrait();
                        initLand();
                    }
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        // A missing row leaves the quality the base controller already holds; the
                        // handlers are attached either way.
                        if(qualityBean != null){
                            setQuality(qualityBean._quality);
                        }
                        init();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query still attaches the handlers, so the controls work with
                        // whatever quality is already held.
                        init();
                    }
                });
    }

    protected void initPortrait() {
        btnQuality.setOnClickListener(view -> click(btnQuality));

        int selIndex = getSelIndex();
        setPortraitSelect(selIndex);
        setLandSelect(selIndex);
    }

    protected void initLand() {
        tvLandQuality.setOnClickListener(view -> {
            // Quality can't change while recording; the tap only shows a toast.
            if(isRecord()) {
                showToast(R.string.record_ing);
                return;
            }
            // Opening the selector hides the bottom control bar and closing it brings the bar
            // back, while the PTZ bar and rocker are hidden in both cases.
            isLandQualityShow = llLandQualitySel.getVisibility() != View.VISIBLE;
            UIUtils.setVisibility(llLandQualitySel, isLandQualityShow);
            UIUtils.setVisibility(llLandControlBtns, !isLandQualityShow);
            UIUtils.setVisibility(llLandPtz, false);
            UIUtils.setVisibility(rockerViewLand, false);
            // Auto-hide is paused while the selector is open, so it stays up until a choice or a
            // second tap.
            if (isLandQualityShow) {
                stopAutoHide();
            } else {
                startAutoHide();
            }
        });
        setLandSelect(getSelIndex());
        // Child i sends selection index i together with its device value from getSelQuality; i1 is
        // a final copy the lambda can capture.
        for (int i = 0; i < llLandQualitySel.getChildCount(); i++) {
            final int i1 = i;
            llLandQualitySel.getChildAt(i).setOnClickListener(view -> setVideoQuality(i1, getSelQuality(i1)));
        }
    }

    //人像模式的分辨更新
    protected void setPortraitSelect(int selIndex) {
        // Index 2 shows the HD name, 1 SD and 0 smooth; any other index leaves the text unchanged.
        if (selIndex == 2) tvQuality.setText(mQualityNameList.get(0));
        if (selIndex == 1) tvQuality.setText(mQualityNameList.get(1));
        if (selIndex == 0) tvQuality.setText(mQualityNameList.get(2));
    }

    //横屏模式的分辨率更新
    protected void setLandSelect(int selIndex) {
        if (selIndex == 2) tvLandQuality.setText(mQualityNameList.get(0));
        if (selIndex == 1) tvLandQuality.setText(mQualityNameList.get(1));
        if (selIndex == 0) tvLandQuality.setText(mQualityNameList.get(2));

        // Only the child at selIndex gets the highlight color and every other child turns white;
        // each child must be a TextView or the cast throws.
        int color = ContextCompat.getColor(mContext, R.color.toolbar_view_landscape_bg);
        for (int i = 0; i < llLandQualitySel.getChildCount(); i++) {
            TextView childAt = (TextView) llLandQualitySel.getChildAt(i);
            if (i == selIndex) childAt.setTextColor(color);
            else childAt.setTextColor(Color.WHITE);

        }
    }

    public int getSelIndex() {
        // Sorts the current quality with the DeviceUtils checks; a value matching none of them
        // falls back to index 0, the smooth slot.
        int quality = getQuality();
        if (DeviceUtils.isQualityLD(quality)) {
            return 0;
        } else if (DeviceUtils.isQualitySD(quality)) {
            return 1;
        } else if (DeviceUtils.isQualityHD(quality)) {
            return 2;
        } else {
            return 0;
        }
    }

    // 弹出选择画质的弹框
    public void click(View image) {
        if(isRecord()) {
            showToast(R.string.record_ing);
            return;
        }
        int quality = getQuality();
        // A new dialog is built on each tap and seeded with the current quality.
        mPopupWindow = new CCTVQualityDialog(mContext, quality);
        mPopupWindow.setCallback(index -> {
            //默认为流畅画质
            int selQuality = 5;
            if (index == 0) selQuality = 5;
            else if (index == 1) selQuality = 1;
            else if (index == 2) selQuality = 6;
            setVideoQuality(index, selQuality);
        });
        mPopupWindow.show();
    }

    //获取分辨率的名字
    protected ArrayList<String> getQualityNameList() {
        ArrayList<String> list = new ArrayList<>();
        list.add(mContext.getString(R.string.record_quality_HD_abbreviation));
        list.add(mContext.getString(R.string.record_quality_SD));
        list.add(mContext.getString(R.string.record_quality_smooth));
        return list;
    }

    // 设置分辨率
    protected void setVideoQuality(final int index, final int videoQuality) {
        // The progress dialog stays up until onSuccess or onTimeOut dismisses it.
        showCommonDialog();
        // The value is sent as its decimal string, so 6 goes out as "6".
        mCmdVideoQuality.setQuality(mDid,mChannel, "" + videoQuality, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String _message, Intent _intent) {
                dismissCommonDialog();
                // Only a result extra of exactly "ok" counts; the views, the stored quality and
                // the listener change only after the device confirms.
                if ("ok".equals(_intent.getStringExtra("result"))) {
                    setLandSelect(index);
                    setPortraitSelect(index);
                    setQuality(videoQuality);
                    showToast(R.string.set_quality_success);
                    if(mCallback != null)
                        mCallback.onSuccess(getChannel(),videoQuality);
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

    /**
     * Re-reads the saved quality and repaints both views; with no row, or on a query error, it
     * uses CommonUtils.getDefaultQuality instead.
     */
    public void refresh() {

        //更新分辨率
        String account = UserUtil.getAccount(mContext);
        P6sLiteDatabase
                .getDatabaseInstance(mContext)
                .getQualityDao()
                .queryQuality(mDid,0,account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        int quality,index;
                        quality = CommonUtils.getDefaultQuality(mContext);
                        if(qualityBean != null){
                            quality = qualityBean._quality;
                        }
                        setQuality(quality);
                        index = getSelIndex();
                        setLandSelect(index);
                        setPortraitSelect(index);
                    }

                    @Override
                    public void onError(Throwable e) {
                        int quality,index;
                        quality = CommonUtils.getDefaultQuality(mContext);
                        setQuality(quality);
                        index = getSelIndex();
                        setLandSelect(index);
                        setPortraitSelect(index);
                    }
                });

    }

    /**
     * Applies a quality given by the caller to the stored state and both views, with no database
     * read and no command to the device.
     */
    public void refresh(int quality) {
        setQuality(quality);
        int index = getSelIndex();
        setLandSelect(index);
        setPortraitSelect(index);


    }

    //设置设置分辨率的回调接口
    public void setVideoQualitySetCallback(VideoQualitySetCallback callback) {
        mCallback = callback;
    }

    // 分辨率下标转为设备画质值：0流畅 1标清 2高清
    protected int getSelQuality(int index) {
        if (index == 0) return 5;
        else if (index == 1) return 1;
        else if (index == 2) return 6;
        return 5;
    }

    //修改分辨率的回调接口
    public interface VideoQualitySetCallback {
        void onSuccess(int channel,int quality);
    }
}

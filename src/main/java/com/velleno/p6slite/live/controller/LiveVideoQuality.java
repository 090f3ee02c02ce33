/*
 * Manages the live view's video quality choice for one device. It loads the saved quality from the
 * local database, turns it into a selector index, and keeps the feature-list adapter, the
 * landscape quality row and a popup list in step with each other. The user can pick a quality from
 * the landscape row or from the popup opened by click. Both paths send the quality value to the
 * device through CmdVideoQuality, and they update the selectors and call setQuality only after the
 * device answers "ok". Quality changes are refused while recording, and subclasses add portrait
 * behaviour through the empty setAdapterType, initPortrait and setPortraitSelect hooks.
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.p2p.CmdVideoQuality;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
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

/**
 * 分辨率设置基类
 */
public class LiveVideoQuality extends BaseLiveController {
    /**
     * Feature-list adapter whose "tag_video_quality" item is given the selected index after a
     * load, after a refresh and after each accepted change.
     */
    protected LiveFuncAdapter mAdapter;
    /**
     * Sends the quality-change command through the inherited mCmdManager; it is built once, in the
     * constructor.
     */
    protected CmdVideoQuality mCmdVideoQuality;
    /**
     * Optional listener told the channel after the device accepts a new quality; it may be null.
     */
    protected VideoQualitySetCallback mCallback;
    //分辨率选择控件
    protected TextView tvLandQuality; //横屏
    //分辨率列表
    protected ViewGroup llLandQualitySel; //横屏
    //分辨率名称列表
    protected ArrayList<String> mQualityNameList;
    //横屏分辨率是否显示
    protected boolean isLandQualityShow;
    //横屏操作按钮
    protected View rockerViewLand; //横屏ptz按钮
    protected View llLandControlBtns; //横屏控制按钮
    protected View llLandPtz; //横屏ptz控制盘

    /**
     * A new popup is created on each click; it is kept so that setPopupSelect can update it while
     * it is still showing.
     */
    private SelectPopupWindow mPopupWindow;
    //二级弹窗分辨率列表
    private ArrayList<SelectBean> mQualityList;
    /**
     * The three landscape options; initView labels them from mQualityNameList positions 0, 1 and
     * 2.
     */
    private TextView land_tv_quality_high;
    private TextView land_tv_quality_mid;
    private TextView land_tv_quality_low;

    public LiveVideoQuality(View view, LiveFuncAdapter adapter) {
        super(view);
        this.mAdapter = adapter;
        mCmdVideoQuality = new CmdVideoQuality(mCmdManager);
    }

    @Override
    protected void initView() {
        tvLandQuality = findViewById(R.id.land_iv_quality);
        rockerViewLand = findViewById(R.id.land_rocker_view);
        llLandControlBtns = findViewById(R.id.ll_landspace_b_control_bar);
        llLandQualitySel = findViewById(R.id.land_ll_quality_change);
        llLandPtz = findViewById(R.id.land_ptz_control_bar);
        land_tv_quality_high = findViewById(R.id.land_tv_quality_high);
        land_tv_quality_mid = findViewById(R.id.land_tv_quality_mid);
        land_tv_quality_low = findViewById(R.id.land_tv_quality_low);
        // The name list must hold at least three entries, or the get calls below throw
        // IndexOutOfBoundsException.
        mQualityNameList = getQualityNameList();
        land_tv_quality_high.setText(mQualityNameList.get(0));
        land_tv_quality_mid.setText(mQualityNameList.get(1));
        land_tv_quality_low.setText(mQualityNameList.get(2));
    }

    @Override
    public void initData() {
        //初始化分辨率列表
        setAdapterType();
        String account = UserUtil.getAccount(mContext);
        // Reads the saved quality on an IO thread and delivers it on the main thread, because the
        // callbacks change views.
        P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao().queryQuality(mDid, 0,account)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        // A null result or a failed lookup leaves the value from getQuality
                        // unchanged; unlike refresh, no default is applied here.
                        if (qualityBean != null) {//获取成功
                            setQuality(qualityBean._quality);
                        }
                        init();
                    }

                    @Override
                    public void onError(Throwable e) {//获取失败
                        init();
                    }

                    // Runs on both success and error, so the selectors and click listeners are set
                    // up even when no saved value exists.
                    private void init() {
                        int qualitySelIndex = getSelIndex();
                        mAdapter.setVideoQualitySel("tag_video_quality",qualitySelIndex); //分辨率选择
                        initPortrait();
                        initLand();
                    }
                });
    }

    /**
     * Empty hooks for subclasses; this class itself handles only the landscape selector.
     */
    protected void setAdapterType() {
    }
    protected void initPortrait() {
    }
    /**
     * 横屏分辨率初始化
     */
    private void initLand() {
        tvLandQuality.setOnClickListener(v -> {//点击分辨率切换按钮
            // Quality cannot be changed during recording, and the toast tells the user so.
            if (isRecord()) {
                showToast(R.string.record_ing);
                return;
            }
            // Toggles the option row. While the row is open the bottom control bar is hidden, and
            // the PTZ and rocker views are hidden either way. Auto-hide is stopped while the row
            // is open so the row stays up during the choice.
            isLandQualityShow =
                    llLandQualitySel.getVisibility() != View.VISIBLE;
            UIUtils.setVisibility(llLandQualitySel, isLandQualityShow);
            UIUtils.setVisibility(llLandControlBtns, !isLandQualityShow);
            UIUtils.setVisibility(llLandPtz, false);
            UIUtils.setVisibility(rockerViewLand, false);
            if (isLandQualityShow) {
                stopAutoHide();
            } else {
                startAutoHide();
            }
        });

        setLandSelect(getSelIndex());
        for (int i = 0; i < llLandQualitySel.getChildCount(); i++) {
            final int finalI = i;
            // Child i sends index i with the value from getSelQuality. For example, child 2 sends
            // quality 6 with index 2, the same pair the popup sends for its position 0.
            llLandQualitySel.getChildAt(i).setOnClickListener(v -> {//点击某一分辨率
                setVideoQuality(finalI, getSelQuality(finalI));
            });
        }
    }

    /**
     * Maps a landscape row position to the quality value sent to the device: 0 gives 5, 1 gives 1
     * and 2 gives 6. Any other position falls back to 5.
     */
    private int getSelQuality(int finalI) {
        if(finalI == 0){
            return 5;
        }else if (finalI == 1){
            return 1;
        }else if (finalI == 2){
            return 6;
        }
        return 5;
    }

    /**
     * The index runs opposite to mQualityNameList: index 2 shows name 0, index 1 shows name 1 and
     * index 0 shows name 2. Child views are coloured by the index itself, so child i must be the
     * option for index i, and the cast requires every child to be a TextView.
     */
    protected void setLandSelect(final int index) {
        if (index == 2) {
            tvLandQuality.setText(mQualityNameList.get(0));
        }
        if (index == 1) {
            tvLandQuality.setText(mQualityNameList.get(1));
        }
        if (index == 0) {
            tvLandQuality.setText(mQualityNameList.get(2));
        }
        //控制横屏上各位置对应的分辨率名称颜色
        @ColorInt int color = ContextCompat.getColor(mContext, R.color.toolbar_view_landscape_bg);
        for (int i = 0; i < llLandQualitySel.getChildCount(); i++) {
            TextView textView = (TextView) llLandQualitySel.getChildAt(i);
            if (i == index) {
                textView.setTextColor(color);
            } else {
                textView.setTextColor(Color.WHITE);
            }
        }
    }
    protected void setPortraitSelect(int index) {
    }

    /**
     * 获取设备对应清晰度数组索引
     *
     * @return 高清 : 2 标清 : 1 流畅 : 0
     */
    public int getSelIndex() {
        // A quality that none of the three checks accepts also gives 0, the same as the lowest
        // tier.
        int quality = getQuality();
        if (DeviceUtils.isQualityLD(quality)) {
            //流畅
            return 0;
        } else if (DeviceUtils.isQualitySD(quality)) {
            //标清
            return 1;
        } else if (DeviceUtils.isQualityHD(quality)) {
            //高清
            return 2;
        }
        //流畅
        return 0;
    }

    /**
     * 点击事件
     *
     * @param view 控件
     */
    public void click(View view) {
        // The same recording guard as the landscape button.
        if (isRecord()) {
            showToast(R.string.record_ing);
            return;
        }
        int quality = getQuality();
        // Rebuilt on each open in name-list order, with the entry that matches the current quality
        // marked as selected.
        mQualityList = new ArrayList<>();
        mQualityList.add(new SelectBean(mQualityNameList.get(0), DeviceUtils.isQualityHD(quality)));
        mQualityList.add(new SelectBean(mQualityNameList.get(1), DeviceUtils.isQualitySD(quality)));
        mQualityList.add(new SelectBean(mQualityNameList.get(2), DeviceUtils.isQualityLD(quality)));
        mPopupWindow = new SelectPopupWindow(mContext, view);
        mPopupWindow.setShowDimWindow(false);
        // 显示在状态栏下
        mPopupWindow.setDrawUnderSystemBars(true);
        // The popup position posi counts from the top of the name list, so the selector index is 2
        // - posi. Posi 0 sends quality 6 with index 2, posi 1 sends 1 with index 1, and posi 2
        // sends 5 with index 0.
        mPopupWindow.setCallback((posi) -> { // 分辨率选择回调
            mPopupWindow.dismissPopupWindow();
            int quality1;
            if (posi == 0) {
                quality1 = 6;
            } else {
                quality1 = posi == 1 ? 1 : 5;
            }
            setVideoQuality(2 - posi, quality1);
        });
        mPopupWindow.show();
        mPopupWindow.setTextSelMode(true);
        mPopupWindow.setList(false, mQualityList);
    }

    /**
     * 获取设备分辨率名称
     *
     * @return 分辨率名称列表
     */
    protected ArrayList<String> getQualityNameList() {
        ArrayList<String> list;
        list = new ArrayList<>();
        list.add(mContext.getString(R.string.record_quality_HD));
        list.add(mContext.getString(R.string.record_quality_SD));
        list.add(mContext.getString(R.string.record_quality_smooth));
        return list;
    }

    /**
     * 设置视频分辨率
     *
     * @param index   分辨率列表对应的索引
     * @param quality 分辨率类型值
     */
    protected void setVideoQuality(final int index, final int quality) {
        // The dialog stays up until the device replies or the command times out; both of those
        // paths dismiss it.
        showCommonDialog();
        mCmdVideoQuality.setQuality(mDid, mChannel, quality + "", new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xml, Intent data) {
                dismissCommonDialog();
                // Only a result extra of "ok" commits the change. Any other reply leaves the
                // selectors and the quality unchanged and shows the failure toast.
                if ("ok".equals(data.getStringExtra("result"))) {
                    setLandSelect(index);
                    setPortraitSelect(index);
                    // The popup lists names in the opposite order to the index, so the index is
                    // turned back into a popup position.
                    setPopupSelect(2 - index);
                    mAdapter.setVideoQualitySel("tag_video_quality",index);
                    setQuality(quality);
                    showToast(R.string.set_quality_success);
                    if (mCallback != null) {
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

    /**
     * 分辨率选择窗口选择同步
     *
     * @param selIndex 选择的索引
     */
    public void setPopupSelect(int selIndex) {
        // Does nothing unless the popup is showing and has items. Otherwise isShow marks the one
        // selected row, and the list is then set again so the popup redraws.
        if (mPopupWindow != null && mPopupWindow.isShowing() && mQualityList !=null && !mQualityList.isEmpty()) {
            for (int i = 0; i < mQualityList.size(); i++) {
                mQualityList.get(i).isShow = i == selIndex;
            }
            mPopupWindow.setList(false, mQualityList);
        }
    }

    /**
     * 刷新分辨率信息
     */
    public void refresh() {
        // Unlike initData, a missing or unreadable saved value falls back to
        // CommonUtils.getDefaultQuality, so the selectors always show a definite quality.
        String account = UserUtil.getAccount(mContext);
        P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao().queryQuality(mDid, 0,account)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        int defaultQuality = CommonUtils.getDefaultQuality(mContext);
                        if (qualityBean != null) {
                            defaultQuality = qualityBean._quality;
                        }
                        setQuality(defaultQuality);
                        int index = getSelIndex();
                        mAdapter.setVideoQualitySel("tag_video_quality",index); //分辨率选择
                        setLandSelect(index);
                        setPortraitSelect(index);
                    }

                    @Override
                    public void onError(Throwable e) {
                        int defaultQuality = CommonUtils.getDefaultQuality(mContext);
                        setQuality(defaultQuality);
                        int index = getSelIndex();
                        mAdapter.setVideoQualitySel("tag_video_quality",index); //分辨率选择
                        setLandSelect(index);
                        setPortraitSelect(index);
                    }
                });
    }

    /**
     * Applies a quality the caller already has, without reading the database, and then syncs the
     * adapter and both selectors.
     */
    public void refresh(int quality) {
        setQuality(quality);
        int index = getSelIndex();
        mAdapter.setVideoQualitySel("tag_video_quality",index); //分辨率选择
        setLandSelect(index);
        setPortraitSelect(index);
    }

    public void setVideoQualitySetCallback(VideoQualitySetCallback callback) {
        mCallback = callback;
    }

    /**
     * Callback for a quality change the device accepted; it receives the value of getChannel() at
     * that moment.
     */
    public interface VideoQualitySetCallback {

        void onSuccess(int channel);
    }
}

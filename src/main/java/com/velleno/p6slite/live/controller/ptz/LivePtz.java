/*
 * Drives the PTZ controls of the live view, deciding from device and PTZ capabilities which
 * controls appear: rocker, zoom, focus, scene memory or preset, and electronic zoom. initData
 * requests device capabilities first, then PTZ capabilities, and initByCap builds the controls
 * once that chain answers. The PTZ speed config is fetched at the same time and handed to the
 * rocker controller in whichever order the two results arrive. Every popup is stored in the shared
 * mPopup field, so release dismisses the last one opened. The landscape PTZ bar is toggled by its
 * own button, which is blocked by access rights and, on non-AOV devices, by low battery.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.live.view.LiveElectronicZoomPopup;
import com.velleno.p6slite.live.view.LivePresetPopup;
import com.velleno.p6slite.live.view.LivePtzMorePopup;
import com.velleno.p6slite.live.view.LiveSceneMemoryPopup;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

/**
 * PTZ操作控制器
 */
public class LivePtz extends BaseLiveController {
    /**
     * Filled by the asynchronous callbacks in initData and getPtzCap; each stays null until its
     * request succeeds and is passed to PtzHelper as it stands, null included.
     */
    protected DEV_CAP mCap;
    protected PTZDevCap mPtzCap;
    protected PTZCFG mPtz;

    protected View btnMore;
    protected RockerView rockerView, rockerViewLand;
    /**
     * Set in initRockerView; the landscape toggle reads it so the landscape rocker can only appear
     * when the portrait rocker is allowed.
     */
    protected boolean isShowRockerView;
    protected View rlPtzZoom, rlPtzFocus;
    protected View tvZoomIn, tvZoomOut;
    protected View llZoom;
    protected View llZoomLand;
    protected View tvFocusNear, tvFocusFar;
    protected View llFocus;
    protected View llFocusLand;
    protected View verticalLine;
    protected View llSceneMemory;
    protected TextView tvSceneMemory;
    protected View llElectronicZoom;
    protected LiveRockerView mLiveRockerView;
    protected View llElectronicZoomLand;

    /**
     * Holds only the most recently built popup, replaced on each open, so release dismisses that
     * one alone.
     */
    protected BasePopupWindow mPopup;
    private boolean isReverse;
    protected View ivLandPtz;
    protected View llLandPtz;
    protected View llLandControlBtns;
    /**
     * True while the landscape PTZ bar is open; it is derived from the bar's visibility at the
     * moment the toggle button is pressed.
     */
    protected boolean isLandPtzShow;
    protected ViewGroup llLandQualitySel;

    /**
     * Supplied from outside through setmPower; while it is null the battery check in the landscape
     * toggle is skipped.
     */
    private POWER_MANAGEMENT mPower;

    public LivePtz(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        btnMore = findViewById(R.id.layout_live_ptz_more);
        rockerView = findViewById(R.id.live_ptz_rocker);
        rockerViewLand = findViewById(R.id.land_rocker_view);
        rlPtzZoom = findViewById(R.id.rl_ptz_zoom);
        rlPtzFocus = findViewById(R.id.rl_ptz_focus);
        tvZoomIn = findViewById(R.id.tv_ptz_zoom_in);
        tvZoomOut = findViewById(R.id.tv_ptz_zoom_out);
        tvFocusNear = findViewById(R.id.tv_ptz_focus_near);
        tvFocusFar = findViewById(R.id.tv_ptz_focus_far);
        llZoom = findViewById(R.id.layout_live_ptz_zoom);
        llZoomLand = findViewById(R.id.land_ptz_zoom);
        llFocus = findViewById(R.id.layout_live_ptz_operate_focus);
        llFocusLand = findViewById(R.id.land_ptz_focus);
        llSceneMemory = findViewById(R.id.layout_live_ptz_scene_memory);
        tvSceneMemory = findViewById(R.id.btn_live_scene_memory);
        verticalLine = findViewById(R.id.live_ptz_bottom_vertical_line);
        llElectronicZoom = findViewById(R.id.layout_live_ptz_electronic_zoom);
        llElectronicZoomLand = findViewById(R.id.land_ptz_electronic_zoom);
        ivLandPtz = findViewById(R.id.land_iv_ptz);
        llLandPtz = findViewById(R.id.land_ptz_control_bar);
        llLandControlBtns = findViewById(R.id.ll_landspace_b_control_bar);
        llLandQualitySel = findViewById(R.id.land_ll_quality_change);
    }

    @Override
    protected void initData() {
        // getPtzCap is called only from onSuccess, so the capability-driven controls are
        // configured only after the device capabilities have arrived.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                getPtzCap();
            }
        });
        // A cached speed sets the rocker centre image right away, before the network reply
        // arrives.
        if (PtzSpeedManager.INSTANCE.getPtzSpeedFromCache(mDid) != null) {
            Bitmap b = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.black_center)).getBitmap();
            rockerView.setCenterView(b);
            rockerViewLand.setCenterView(b);
        }
        // The network result replaces the cached state and pushes the config to the rocker
        // controller if it already exists.
        PtzSpeedManager.INSTANCE.getPtzSpeedFromNetwork(mDid, mCmdManager, mCmdHandler, new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG ptz) {
                mPtz = ptz;
                if (null != mPtz) {
                    // The rocker controller may not exist yet; initRockerView passes mPtz in
                    // later, so either arrival order ends with the config applied.
                    if (mLiveRockerView != null){
                        mLiveRockerView.setPtz(mPtz);
                    }
                    try {
                        // Speed arrives as a string; for example "5" gives setPtzSpeed(5) and then
                        // sets the centre image on both rockers.
                        int speed = Integer.parseInt(mPtz.Speed);
                        setPtzSpeed(speed);
                        Bitmap b = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.black_center)).getBitmap();
                        rockerView.setCenterView(b);
                        rockerViewLand.setCenterView(b);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        initPtzLand();
    }

    private void initPtzLand() {
        ivLandPtz.setOnClickListener(v -> {
            // Access is checked before battery, so a user without PTZ rights sees the permission
            // message whatever the battery level.
            if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                showToast(R.string.permission_no_access);
                return;
            }
            // CurrentPowerPercentage "20" or lower blocks the bar on non-AOV devices, for example
            // "20" blocks and "21" passes; AOV devices skip the limit.
            if (mPower != null
                    && Integer.parseInt(mPower.CurrentPowerPercentage) <= 20 && !DeviceUtils.isAOV(mDeviceInfo)) {
                showToast(R.string.device_battery_level_is_too_low_ptz);
                return;
            }
            // The toggle flips the current state: a visible bar is hidden and a hidden one is
            // shown, with the button's selected state following it.
            isLandPtzShow = llLandPtz.getVisibility() != View.VISIBLE;
            ivLandPtz.setSelected(isLandPtzShow);
            UIUtils.setVisibility(llLandPtz, isLandPtzShow);
            if (isShowRockerView) {
                UIUtils.setVisibility(rockerViewLand, isLandPtzShow);
            }
            // Landscape control buttons and the PTZ bar swap places, and the quality selector is
            // always closed so it cannot overlap either.
            UIUtils.setVisibility(llLandControlBtns, !isLandPtzShow);
            UIUtils.setVisibility(llLandQualitySel, false);
            if (isLandPtzShow) {
                // Auto-hide is paused while the PTZ bar is open so the bar stays on screen during
                // use.
                stopAutoHide();
            } else {
                startAutoHide();
            }
        });
    }


    /**
     * Any open popup is dismissed before the rocker controller switches its own layout.
     */
    public void landscape() {
        release();
        if (mLiveRockerView != null){
            mLiveRockerView.landscape();
        }
    }

    /**
     * Only hides the landscape-only views; portrait controls keep the visibility set in initByCap.
     */
    public void portrait() {
        UIUtils.setVisibility(llLandPtz, false);
        UIUtils.setVisibility(rockerViewLand, false);
        UIUtils.setVisibility(llLandQualitySel, false);
    }

    /**
     * A device speed of 0 falls back to the stored "ptz_speed" preference, which defaults to 9;
     * for example 0 with nothing stored gives 9, and 5 gives 5.
     */
    private void initPtzSpeed(int ptzSpeed) {
        int speed;
        int localSpeed = SharedPreferenceUtil.getInt(mContext, "ptz_speed", 9);
        if (ptzSpeed == 0) {
            speed = localSpeed;
        } else {
            speed = ptzSpeed;
        }
        setPtzSpeed(speed);
    }

    private void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzCap = ptzDevCap;
                initByCap();
                // initByCap runs first because initRockerView inside it creates mLiveRockerView;
                // only then is channel 0 marked as PTZ-capable.
                if (mPtzCap != null && mPtzCap.Support && mLiveRockerView != null){
                    mLiveRockerView.capMap.put(0, true);
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
                // On failure the controls are still built, with mPtzCap left as it was, so
                // PtzHelper decides visibility from device caps alone.
                initByCap();
            }

            @Override
            public void onMultiChannelSuccess(PTZDevCapList ptzDevCapList) {
                super.onMultiChannelSuccess(ptzDevCapList);
                // Each channel whose capability has Support set is marked by its ChannelID;
                // entries are added only when mLiveRockerView already exists.
                if (ptzDevCapList != null && ptzDevCapList.PTZDevCapList != null && !ptzDevCapList.PTZDevCapList.isEmpty()){
                    for (int i = 0; i < ptzDevCapList.PTZDevCapList.size(); i++) {
                        PTZDevCap cap = ptzDevCapList.PTZDevCapList.get(i);
                        if (cap != null && cap.Support && mLiveRockerView != null){
                            mLiveRockerView.capMap.put(cap.ChannelID, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called after both success and failure of the PTZ capability request; each step reads mCap
     * and mPtzCap directly.
     */
    private void initByCap() {
        initMore();
        initZoomFocus();
        initRockerView();
        initSceneMemory();
        initElectronicZoom();
    }

    protected void initMore() {
        boolean showMore = PtzHelper.isShowMore(mCap, mPtzCap);
        UIUtils.setVisibility(btnMore, showMore);
        btnMore.setOnClickListener(v -> {
            mPopup = buildMorePopup();
            mPopup.setShowDimWindow(false);
            mPopup.show();
        });
    }

    /**
     * 兼容横竖屏切换
     */
    private void initZoomFocus() {
        boolean isZoomShow = PtzHelper.isShowZoom(mCap, mPtzCap);
        boolean isFocusShow = PtzHelper.isShowFocus(mCap, mPtzCap);
        //横屏按钮
        UIUtils.setVisibility(llZoomLand, isZoomShow && !mDeviceInfo.ZoomScalebar);
        UIUtils.setVisibility(llFocusLand, isFocusShow);
        //竖屏按钮
        UIUtils.setVisibility(llZoom, true);
        UIUtils.setVisibility(llFocus, true);
        // With both zoom and focus the two containers are shown; with only one, the containers are
        // hidden and only that feature's two buttons are shown.
        if (isZoomShow && isFocusShow) {
            UIUtils.setVisibility(rlPtzZoom, true);
            UIUtils.setVisibility(rlPtzFocus, true);
        } else if (isFocusShow) {
            UIUtils.setVisibility(rlPtzZoom, false);
            UIUtils.setVisibility(rlPtzFocus, false);
            UIUtils.setVisibility(tvZoomIn, false);
            UIUtils.setVisibility(tvZoomOut, false);
            UIUtils.setVisibility(tvFocusNear, true);
            UIUtils.setVisibility(tvFocusFar, true);
        } else if (isZoomShow) {
            UIUtils.setVisibility(rlPtzZoom, false);
            UIUtils.setVisibility(rlPtzFocus, false);
            UIUtils.setVisibility(tvFocusNear, false);
            UIUtils.setVisibility(tvFocusFar, false);
            UIUtils.setVisibility(tvZoomIn, true);
            UIUtils.setVisibility(tvZoomOut, true);
        } else {
            UIUtils.setVisibility(llZoom, false);
            UIUtils.setVisibility(llFocus, false);
        }
        // The zoom and focus controllers are built on the root view each time this runs, so they
        // bind to the same views in both orientations.
        LiveZoom liveZoom = new LiveZoom(mRootView);
        liveZoom.init();
        LiveFocus liveFocus = new LiveFocus(mRootView);
        liveFocus.init();
    }

    protected void initRockerView() {
        // Visibility depends on PTZ capabilities only; the controller is created whether or not
        // the rocker is shown.
        isShowRockerView = PtzHelper.isShowRockerView(mPtzCap);
        UIUtils.setVisibility(rockerView, isShowRockerView);
        mLiveRockerView = new LiveRockerView(mRootView);
        mLiveRockerView.init();
        // Covers the case where the speed config arrived before the capabilities.
        if (mPtz != null) {
            mLiveRockerView.setPtz(mPtz);
        }
    }

    protected void initSceneMemory() {
        boolean isShowSceneMemory = PtzHelper.isShowPreset(mPtzCap);
        UIUtils.setVisibility(llSceneMemory, isShowSceneMemory);
        // The divider is also hidden by initElectronicZoom, so it shows only when both scene
        // memory and electronic zoom are shown.
        if (!isShowSceneMemory) {
            UIUtils.setVisibility(verticalLine, false);
        }
        // The same button either opens scene memory or, with the goto label, the preset popup;
        // label and click action are chosen together.
        if (PtzHelper.isShowSceneMemory(mCap, mPtzCap, mDeviceInfo)) {
            tvSceneMemory.setText(R.string.title_scene_memory);
            llSceneMemory.setOnClickListener(v -> {
                showMemoryPop();
            });
        } else {
            tvSceneMemory.setText(R.string.live_ptz_goto);
            llSceneMemory.setOnClickListener(v -> {
                mPopup = buildPresetPopup();
                mPopup.setShowDimWindow(false);
                mPopup.setTouchable(false);
                // The soft keyboard is kept from resizing the window under the preset popup.
                mPopup.setInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                mPopup.show();
            });
        }
    }

    public void showMemoryPop() {
        mPopup = buildSceneMemoryPopup();
        mPopup.setShowDimWindow(false);
        mPopup.setTouchable(false);
        mPopup.show();
    }

    protected void initElectronicZoom() {
        boolean isShowElectronicZoom = PtzHelper.isShowElectronicZoom(mCap);
        UIUtils.setVisibility(llElectronicZoom, isShowElectronicZoom);
        UIUtils.setVisibility(llElectronicZoomLand, isShowElectronicZoom);
        if (!isShowElectronicZoom) {
            UIUtils.setVisibility(verticalLine, false);
        }
        // The click listener is set even when the button is hidden; visibility alone keeps it from
        // being used.
        llElectronicZoom.setOnClickListener(v -> {
            mPopup = buildElectronicZoomPopup();
            mPopup.setShowDimWindow(false);
            mPopup.setTouchable(false);
            mPopup.show();
        });
        // The landscape plus, minus and zoom text views are handed to a separate electronic zoom
        // controller.
        View electronicZoomPlus = findViewById(R.id.land_iv_plus_btn);
        View electronicZoomReduce = findViewById(R.id.land_iv_reduce_btn);
        TextView electronicZoomText = findViewById(R.id.land_tv_zoom);
        LiveElectronicZoom liveElectronicZoom = new LiveElectronicZoom(mRootView, electronicZoomPlus, electronicZoomReduce, electronicZoomText);
        liveElectronicZoom.init();
    }

    /**
     * The popup builders are protected so a subclass can supply different popups without changing
     * the click handling.
     */
    protected BasePopupWindow buildMorePopup() {
        return new LivePtzMorePopup(mRootView);
    }

    protected BasePopupWindow buildSceneMemoryPopup() {
        return new LiveSceneMemoryPopup(mRootView);
    }

    protected BasePopupWindow buildPresetPopup() {
        return new LivePresetPopup(mRootView);
    }

    protected BasePopupWindow buildElectronicZoomPopup() {
        return new LiveElectronicZoomPopup(mContext, mRootView);
    }

    /**
     * Dismisses only the popup held in mPopup; one replaced earlier is not tracked here.
     */
    public void release(){
        if (mPopup != null){
            mPopup.dismissPopupWindow();
        }
    }

    /**
     * Returns the flag stored by setReverse; this class itself never reads it.
     */
    @Override
    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }

    public POWER_MANAGEMENT getmPower() {
        return mPower;
    }

    public void setmPower(POWER_MANAGEMENT mPower) {
        this.mPower = mPower;
    }
}

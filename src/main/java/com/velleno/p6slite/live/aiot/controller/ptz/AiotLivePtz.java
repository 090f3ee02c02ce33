/*
 * Builds and drives a pan/tilt/zoom control panel for a live view, in both a portrait panel and a
 * landscape bar. initData asks for the device capabilities, then the PTZ capabilities. The PTZ
 * answer (success or failure) runs initByCap, which shows or hides the more, zoom/focus, rocker,
 * scene memory and electronic zoom controls and wires their click handlers. A separate speed
 * request puts the center marker on both rockers. A multi-channel capability list, when it
 * arrives, makes showPtz, refreshLandPtzImg and syncRockerCapMap work per current channel. The
 * fields mCap, mPtzCap, mPtzCapList, mPtz and mPopup are shared state that these asynchronous
 * callbacks fill in, in no fixed order.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.aiot.controller.ptz.view.AiotLiveElectronicZoomPopup;
import com.velleno.p6slite.live.aiot.controller.ptz.view.AiotLivePresetPopup;
import com.velleno.p6slite.live.aiot.controller.ptz.view.AiotLivePtzMorePopup;
import com.velleno.p6slite.live.aiot.controller.ptz.view.AiotLiveSceneMemoryPopup;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

public class AiotLivePtz extends BaseAiotLivePtzController {
    protected View btnClose, ivLandPtz, btnMore;
    protected View layoutPtz, llZoom, llFocus, rlPtzZoom, rlPtzFocus, tvZoomIn, tvZoomOut;
    protected View tvFocusNear, tvFocusFar, llZoomLand, llFocusLand;
    protected RockerView rockerView, rockerViewLand;
    /**
     * Only stored and returned through setReverse/isReverse; nothing in this class reads it for
     * layout or commands.
     */
    private boolean isReverse;
    protected DEV_CAP mCap;
    protected PTZCFG mPtz;
    protected PTZDevCap mPtzCap;
    protected PTZDevCapList mPtzCapList;
    /**
     * Receives close requests from the close button and from the popups built here, and is told
     * which channel's PTZ panel was shown.
     */
    protected AiotAfLivePtz.AfLiveCloseListener mAfLiveCloseListener;
    /**
     * Holds only the most recently built popup, so release() can dismiss that one alone; building
     * a new popup replaces the reference without dismissing the old one.
     */
    protected BasePopupWindow mPopup;
    protected View llSceneMemory, llElectronicZoom, llElectronicZoomLand, tvRelocation;
    protected TextView tvSceneMemory;
    protected View verticalLine, llLandControlBtns;
    /**
     * Result of PtzHelper.isShowRockerView for the last capability passed to showRockerView;
     * showLandPtz only toggles the landscape rocker when this is true.
     */
    protected boolean isShowRockerView;
    protected AiotLiveRockerView mLiveRockerView;
    private POWER_MANAGEMENT mPower;
    protected View llLandPtzController;
    protected View llLandPtz;
    /**
     * Landscape PTZ toggle state, taken from the inverse of ivLandPtz's selected state at click
     * time; showPtz also uses it to decide whether the landscape bar stays visible for the
     * electronic zoom on a secondary channel.
     */
    protected boolean isLandPtzShow;
    protected int mWidth;
    protected int mHeight;
    protected ViewGroup llLandQualitySel;
    /**
     * Set once a PTZ speed is known, from the cache or the network, and then passed on so the
     * rocker draws its center marker; it is never set back to false here.
     */
    protected boolean isShowRockerCenter = false;

    public AiotLivePtz(View rootView) {
        super(rootView);
    }

    public void setAfLiveCloseListener(AiotAfLivePtz.AfLiveCloseListener afLiveCloseListener) {
        mAfLiveCloseListener = afLiveCloseListener;
    }

    /**
     * Resolves every portrait and landscape view this controller toggles and records the screen
     * size. The height fix is posted so it runs after the root view's first layout pass, when
     * measured heights exist.
     */
    @Override
    protected void initView() {
        layoutPtz = findViewById(R.id.layout_dual_live_ptz);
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
        llLandPtzController = findViewById(R.id.layout_landspace_control_bar);
        ivLandPtz = findViewById(R.id.land_iv_ptz);
        llLandPtz = findViewById(R.id.land_ptz_control_bar);
        llLandControlBtns = findViewById(R.id.ll_landspace_b_control_bar);
        llLandQualitySel = findViewById(R.id.land_ll_quality_change);
        btnClose = findViewById(R.id.dual_live_ptz_back_btn);
        mWidth = ScreenUtils.getScreenWidth(mContext);
        mHeight = ScreenUtils.getScreenHeight(mContext);

        initRelocation();
        mRootView.post(this::resetPtzHeight);
    }

    /**
     * The relocation button is made visible unconditionally here; showPtz later hides it for
     * secondary channels and shows it again for channel 0.
     */
    protected void initRelocation() {
        tvRelocation = findViewById(R.id.dual_ptz_relocation_btn);
        tvRelocation.setVisibility(View.VISIBLE);
        tvRelocation.setOnClickListener(v -> {
            showRelocationDialog();
        });
    }

    /**
     * The capability chain runs in a fixed order: device capabilities must arrive before getPtzCap
     * is called, because initByCap's visibility checks read mCap. Speed loading and the landscape
     * toggle are set up right away and do not wait for capabilities.
     */
    @Override
    protected void initData() {
        btnClose.setOnClickListener(v -> {
            if (mAfLiveCloseListener != null) mAfLiveCloseListener.close();
        });

        // If the device capability request never succeeds, getPtzCap is never called, so initByCap
        // and its click handlers are never installed.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                mCap = dev_cap;
                getPtzCap();
            }
        });

        loadPtzSpeed();
        initPtzLand();
    }

    /**
     * Shows the rocker center marker at once when a cached speed exists, then refreshes from the
     * network. The network result also updates the rocker's PTZ config and the current speed.
     */
    protected void loadPtzSpeed() {
        if (PtzSpeedManager.INSTANCE.getPtzSpeedFromCache(mDid) != null) {
            isShowRockerCenter = true;
            Bitmap centerBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.black_center)).getBitmap();
            rockerView.setCenterView(centerBitmap);
            rockerViewLand.setCenterView(centerBitmap);
        }
        // If mLiveRockerView does not exist yet, initRockerView later applies mPtz itself, so the
        // config reaches the rocker whichever of the two finishes first.
        PtzSpeedManager.INSTANCE.getPtzSpeedFromNetwork(mDid, mCmdManager, mCmdHandler, new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG ptzcfg) {
                mPtz = ptzcfg;
                if (mPtz != null) {
                    if (mLiveRockerView != null) mLiveRockerView.setPtz(mPtz);
                    // A null or non-numeric Speed string throws NumberFormatException. That skips
                    // both setPtzSpeed and the center marker, so only the cached path can have
                    // turned the marker on.
                    try {
                        int speed = Integer.parseInt(mPtz.Speed);
                        setPtzSpeed(speed);

                        isShowRockerCenter = true;
                        Bitmap centerBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.black_center)).getBitmap();
                        rockerView.setCenterView(centerBitmap);
                        rockerViewLand.setCenterView(centerBitmap);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Landscape PTZ toggle. Access is checked before any state changes, so a user without PTZ
     * access leaves the selection and the bars as they were.
     */
    private void initPtzLand() {
        ivLandPtz.setOnClickListener(v -> {
            if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                showToast(R.string.permission_no_access);
                return;
            }

            // The selected flag is not flipped here; showLandPtz sets it to true or false as a
            // side effect of showPtz or hidePtz.
            isLandPtzShow = !ivLandPtz.isSelected();
            // Without a multi-channel list, the rocker is refreshed for channel 0 using the single
            // capability. Otherwise showPtz picks the channel.
            if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty()) {
                refreshRockerView(mPtzCap, 0, isShowRockerCenter);
            }
            if (isLandPtzShow) {
                showPtz(true);
                return;
            }
            hidePtz(true);
        });
    }

    /**
     * Lays out the landscape bar. The zoom/focus/electronic-zoom strip appears only when PTZ is on
     * and at least one of those controls applies. The normal control buttons take the opposite
     * visibility, and the quality selector is always closed. Auto-hide stops while PTZ is open so
     * the bar does not vanish under the user's finger. Example: isPtz true, no electronic zoom,
     * zoom supported but ZoomScalebar true, no focus gives showLandBar false, so only the rocker
     * appears.
     */
    protected void showLandPtz(boolean isPtz, PTZDevCap ptzDevCap) {
        ivLandPtz.setSelected(isPtz);
        boolean showElectronicZoom = PtzHelper.isShowElectronicZoom(mCap);
        boolean showZoom = PtzHelper.isShowZoom(mCap, ptzDevCap);
        // Devices with a zoom scale bar get zoom from that control instead, so the landscape zoom
        // buttons are suppressed.
        if (mDeviceInfo.ZoomScalebar) showZoom = false;
        boolean showFocus = PtzHelper.isShowFocus(mCap, ptzDevCap);
        boolean showLandBar = isPtz && (showElectronicZoom || showZoom || showFocus);
        UIUtils.setVisibility(llLandPtz, showLandBar);
        if (isShowRockerView) {
            UIUtils.setVisibility(rockerViewLand, isPtz);
        }
        UIUtils.setVisibility(llLandControlBtns, !isPtz);
        UIUtils.setVisibility(llLandQualitySel, false);
        if (isPtz) {
            stopAutoHide();
        } else startAutoHide();
    }

    /**
     * Dismisses any open popup before the rocker switches to its landscape form, so a
     * portrait-anchored popup is not left over the rotated layout.
     */
    public void landscape() {
        release();
        if (mLiveRockerView != null) mLiveRockerView.landscape();
    }

    /**
     * Resets only the landscape widgets to closed; the portrait panel's visibility is left as it
     * is.
     */
    public void portrait() {
        ivLandPtz.setSelected(false);
        UIUtils.setVisibility(llLandPtz, false);
        UIUtils.setVisibility(rockerViewLand, false);
        UIUtils.setVisibility(llLandQualitySel, false);
    }

    /**
     * A speed of 0 falls back to the stored "ptz_speed" preference, which defaults to 9 when never
     * saved; any other value is applied as given.
     */
    private void initPtzSpeed(int speed) {
        int currentValue = SharedPreferenceUtil.getInt(mContext, "ptz_speed", 9);
        if (speed == 0) speed = currentValue;
        setPtzSpeed(speed);
    }

    /**
     * Only onSuccess and onFailed build the controls. onFailed leaves mPtzCap null, so the
     * PtzHelper checks then run with a null capability. The multi-channel callback only stores the
     * list and syncs the rocker, and relies on one of the other two to build the UI.
     */
    private void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzCap = ptzDevCap;
                initByCap();
                // Runs after initByCap so mLiveRockerView exists; the multi-channel callback may
                // already have stored the list, or may still be pending.
                syncRockerCapMap();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                initByCap();
            }

            @Override
            public void onMultiChannelSuccess(PTZDevCapList ptzDevCapList) {
                super.onMultiChannelSuccess(ptzDevCapList);
                mPtzCapList = ptzDevCapList;
                syncRockerCapMap();
            }
        });
    }

    private void initByCap() {
        initMore();
        initZoomFocus();
        initRockerView();
        initSceneMemory();
        initElectronicZoom();
    }

    /**
     * Visibility is computed once here and again on each showPtz for channel 0. A new popup is
     * built on every click, so it reflects the capabilities current at that moment.
     */
    protected void initMore() {
        showMore();
        btnMore.setOnClickListener(v -> {
            mPopup = buildMorePopup();
            mPopup.setShowDimWindow(false);
            mPopup.show();
        });
    }

    protected void showMore() {
        // Low-power devices never show the more button, whatever the capabilities say.
        if (!DeviceUtils.isLowPower(mDeviceInfo)) {
            boolean show = PtzHelper.isShowMore(mCap, mPtzCap);
            UIUtils.setVisibility(btnMore, show);
        } else {
            UIUtils.setVisibility(btnMore, false);
        }
    }

    private void initZoomFocus() {
        showZoomFocus();
        initZoom();
        initFocus();
    }

    /**
     * The landscape and portrait controls are set separately. Portrait starts from both containers
     * visible, then either keeps both rows (zoom and focus), or hides the row groups and shows
     * only the matching text buttons (one of them), or hides both containers (neither). Example:
     * focus true and zoom false hide rlPtzZoom and rlPtzFocus and show only tvFocusNear and
     * tvFocusFar.
     */
    protected void showZoomFocus() {
        boolean zoom = PtzHelper.isShowZoom(mCap, mPtzCap);
        boolean focus = PtzHelper.isShowFocus(mCap, mPtzCap);
        UIUtils.setVisibility(llZoomLand, zoom && !mDeviceInfo.ZoomScalebar);
        UIUtils.setVisibility(llFocusLand, focus);
        UIUtils.setVisibility(llZoom, true);
        UIUtils.setVisibility(llFocus, true);
        if (focus && zoom) {
            UIUtils.setVisibility(rlPtzZoom, true);
            UIUtils.setVisibility(rlPtzFocus, true);
        } else if (focus) {
            UIUtils.setVisibility(rlPtzZoom, false);
            UIUtils.setVisibility(rlPtzFocus, false);
            UIUtils.setVisibility(tvZoomIn, false);
            UIUtils.setVisibility(tvZoomOut, false);
            UIUtils.setVisibility(tvFocusNear, true);
            UIUtils.setVisibility(tvFocusFar, true);
        } else if (zoom) {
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
    }

    /**
     * A new helper is created and initialised for each capability load; the returned object is not
     * kept.
     */
    protected void initZoom() {
        new AiotLiveZoom(mRootView).init();
    }

    protected void initFocus() {
        new AiotLiveFocus(mRootView).init();
    }

    protected AiotLiveRockerView getRockerView() {
        return new AiotLiveRockerView(mRootView);
    }

    /**
     * Visibility comes first, then the rocker helper is created and given any speed config already
     * loaded, then the channel map is filled if the multi-channel list is already here.
     */
    protected void initRockerView() {
        showRockerView(mPtzCap);
        mLiveRockerView = getRockerView();
        mLiveRockerView.init();
        if (mPtz != null) mLiveRockerView.setPtz(mPtz);
        syncRockerCapMap();
    }

    protected void showRockerView(PTZDevCap ptzDevCap) {
        isShowRockerView = PtzHelper.isShowRockerView(ptzDevCap);
        UIUtils.setVisibility(rockerView, isShowRockerView);
    }

    /**
     * Called both after the rocker is created and after the multi-channel list arrives. It fills
     * the map only when both exist, so whichever comes second completes it. Channel 0 and null
     * entries are skipped, and only channels whose Speed capability reports Support get a true
     * entry. Entries are only added, never removed.
     */
    protected void syncRockerCapMap() {
        if (mLiveRockerView == null) return;
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty())
            return;
        for (int i = 0; i < mPtzCapList.PTZDevCapList.size(); i++) {
            PTZDevCap ptzDevCap = mPtzCapList.PTZDevCapList.get(i);
            if (ptzDevCap == null) continue;
            if (ptzDevCap.ChannelID == 0) continue;
            if (ptzDevCap.Speed != null && ptzDevCap.Speed.Support)
                mLiveRockerView.capMap.put(ptzDevCap.ChannelID, true);
        }
    }

    /**
     * Does nothing until initRockerView has run, so calls that come in before the capability
     * answer are dropped, not queued.
     */
    protected void refreshRockerView(PTZDevCap ptzDevCap, int channel, boolean isShowCenter) {
        if (mLiveRockerView != null) {
            mLiveRockerView.refreshRockView(ptzDevCap, isShowCenter);
            mLiveRockerView.updateRockerViewCenter(channel);
        }
    }

    /**
     * When scene memory applies, the button is labelled as scene memory and opens its popup.
     * Otherwise it is labelled as a preset "go to" and opens a non-touchable preset popup that
     * leaves the soft-input layout alone.
     */
    protected void initSceneMemory() {
        showSceneMemory();
        if (PtzHelper.isShowSceneMemory(mCap, mPtzCap, mDeviceInfo)) {
            tvSceneMemory.setText(R.string.title_scene_memory);
            llSceneMemory.setOnClickListener(v -> showMemoryPop());
        } else {
            tvSceneMemory.setText(R.string.live_ptz_goto);
            llSceneMemory.setOnClickListener(v -> {
                mPopup = buildPresetPopup();
                mPopup.setShowDimWindow(false);
                mPopup.setTouchable(false);
                mPopup.setInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                mPopup.show();
            });
        }
    }

    /**
     * The divider is only ever hidden here, never shown again, so once hidden by this or by
     * showElectronicZoom it stays hidden.
     */
    protected void showSceneMemory() {
        boolean show = PtzHelper.isShowPreset(mPtzCap);
        UIUtils.setVisibility(llSceneMemory, show);
        if (!show) UIUtils.setVisibility(verticalLine, false);
    }

    public void showMemoryPop() {
        mPopup = buildSceneMemoryPopup();
        mPopup.setShowDimWindow(false);
        mPopup.setTouchable(false);
        mPopup.show();
    }

    /**
     * The portrait button opens a popup. The landscape plus/minus buttons and the zoom label are
     * handed to a separate helper that drives them in place.
     */
    protected void initElectronicZoom() {
        showElectronicZoom();
        llElectronicZoom.setOnClickListener(v -> {
            mPopup = buildElectronicZoomPopup();
            mPopup.setShowDimWindow(false);
            mPopup.setTouchable(false);
            mPopup.show();
        });

        View ivMax = findViewById(R.id.land_iv_plus_btn);
        View ivMin = findViewById(R.id.land_iv_reduce_btn);
        TextView tvZoom = findViewById(R.id.land_tv_zoom);
        initElectronicZoomFunc(ivMax, ivMin, tvZoom);
    }

    protected void showElectronicZoom() {
        boolean show = PtzHelper.isShowElectronicZoom(mCap);
        UIUtils.setVisibility(llElectronicZoom, show);
        UIUtils.setVisibility(llElectronicZoomLand, show);
        if (!show) UIUtils.setVisibility(verticalLine, false);
    }

    protected void initElectronicZoomFunc(View ivMax, View ivMin, TextView tvZoom) {
        new AiotLiveElectronicZoom(mRootView, ivMax, ivMin, tvZoom).init();
    }

    protected BasePopupWindow buildMorePopup() {
        return new AiotLivePtzMorePopup(mRootView, mAfLiveCloseListener);
    }

    protected BasePopupWindow buildSceneMemoryPopup() {
        return new AiotLiveSceneMemoryPopup(mRootView, mAfLiveCloseListener);
    }

    protected BasePopupWindow buildPresetPopup() {
        return new AiotLivePresetPopup(mRootView);
    }

    protected BasePopupWindow buildElectronicZoomPopup() {
        return new AiotLiveElectronicZoomPopup(mContext, mRootView, mAfLiveCloseListener);
    }

    public void release() {
        if (mPopup != null) mPopup.dismissPopupWindow();
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean reverse) {
        this.isReverse = reverse;
    }

    public POWER_MANAGEMENT getmPower() {
        return mPower;
    }

    public void setmPower(POWER_MANAGEMENT mPower) {
        this.mPower = mPower;
    }

    /**
     * Sizes the portrait PTZ panel 200 ms after being called, so the measured heights are current.
     * The height is the title, rocker and bottom heights plus 60dp, but never less than the live
     * bottom layout. Example: 40 + 200 + 50 px plus 60dp at density 3 (180 px) gives 470; with a
     * live bottom of 520 px the panel becomes 520 px tall.
     */
    public void resetPtzHeight() {
        mMonitorView.postDelayed(() -> {
            View llTitle = findViewById(R.id.layout_dual_live_ptz_title);
            View llBottom = findViewById(R.id.layout_dual_live_ptz_bottom);
            View rockView = findViewById(R.id.live_ptz_rocker);
            int title = ScreenUtils.getMeasureHeight(llTitle) + ScreenUtils.getMeasureHeight(rockView) +
                    ScreenUtils.getMeasureHeight(llBottom) + ScreenUtils.dip2px(mContext, 60);

            View llLiveBottom = findViewById(R.id.live_bottom_layout);
            int liveBottom = llLiveBottom.getHeight();

            View llMainLayout = findViewById(R.id.layout_dual_live_ptz);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llMainLayout.getLayoutParams();
            layoutParams.height = Math.max(title, liveBottom);
            llMainLayout.setLayoutParams(layoutParams);
        }, 200);
    }

    /**
     * Asks for confirmation before calibrating; only confirm sends the command, and both buttons
     * dismiss the dialog first.
     */
    protected void showRelocationDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setShowContent(false);
        dialog.setTitle(mContext.getString(R.string.ptz_calibration_2));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                ptzRelocation();
            }

            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends a calibration request with value 1 and maps the reply to a toast. Status "0" counts as
     * success, two specific codes get their own message, and any other status or a timeout reports
     * failure. Returning true from onSuccess hands the result back to ResponseStatusCallback as
     * handled.
     */
    protected void ptzRelocation() {
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.putCalibration(mDid, 1, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if ("0".equals(responsestatus.statusCode)) {
                    showToast(R.string.position_correction_success);
                } else if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                    // battery too low for PTZ calibration
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.position_correction_lose);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.position_correction_lose);
            }
        });

    }

    /**
     * Returns false only when every channel entry is non-null and none supports up/down or
     * left/right movement. An empty list, a null entry or any channel that can move makes it true.
     * Example: two entries, neither movable, give false and no toast; if the second can pan, the
     * result is true.
     */
    protected boolean shouldShowUnsupportedPtzTips() {
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty()) {
            return true;
        }
        for (PTZDevCap ptzDevCap : mPtzCapList.PTZDevCapList) {
            if (ptzDevCap == null || PtzHelper.isUpDown(ptzDevCap) || PtzHelper.isLeftRight(ptzDevCap)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a multi-channel list, the single capability drives everything and channel 0 is used.
     * With a list, channel 0 recomputes the full control set from mCap and mPtzCap. Any other
     * channel uses its own list entry: the panel is dismissed when that channel cannot move,
     * otherwise the rocker and electronic zoom are shown alone.
     */
    public void showPtz(boolean isLand) {
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty()) {
            refreshRockerView(mPtzCap, 0, isShowRockerCenter);
            if (isLand) showLandPtz(true, mPtzCap);
            else UIUtils.setVisibility(layoutPtz, true);
            return;
        }
        // The current channel is used directly as an index into the capability list, so channel
        // numbers and list positions are expected to match.
        int curCh = mMonitorView.getCurRealChannel();
        if (curCh == 0) {
            showMore();
            showZoomFocus();
            showSceneMemory();
            showElectronicZoom();
            showRockerView(mPtzCap);
            if (isLand) UIUtils.setVisibility(ivLandPtz, true);
            UIUtils.setVisibility(tvRelocation, true);
            if (isLand) {
                showLandPtz(true, mPtzCap);
            } else UIUtils.setVisibility(layoutPtz, true);
            // Re-measured on every show because the set of visible rows can differ between
            // channels.
            resetPtzHeight();
            refreshRockerView(mPtzCap, curCh, isShowRockerCenter);
            if (mAfLiveCloseListener != null)
                mAfLiveCloseListener.onShowMultiChannelPtz(curCh, isLand);
        } else {
            PTZDevCap ptzDevCap = mPtzCapList.PTZDevCapList.get(curCh);
            boolean electronicZoom = PtzHelper.isShowElectronicZoom(mCap);
            boolean ptzSupport = PtzHelper.isUpDown(ptzDevCap) || PtzHelper.isLeftRight(ptzDevCap);
            if (!ptzSupport) {
                // The toast is suppressed only when no channel in the list can move at all
                // (shouldShowUnsupportedPtzTips returns false).
                if (shouldShowUnsupportedPtzTips()) showToast(R.string.cur_screen_not_support_ptz);
                if (isLand) UIUtils.setVisibility(ivLandPtz, false);
                else UIUtils.setVisibility(layoutPtz, false);
                if (mAfLiveCloseListener != null) mAfLiveCloseListener.close();
            } else {
                if (isLand) UIUtils.setVisibility(ivLandPtz, true);
                UIUtils.setVisibility(btnMore, false);
                UIUtils.setVisibility(llZoomLand, false);
                UIUtils.setVisibility(llFocusLand, false);
                UIUtils.setVisibility(llZoom, false);
                UIUtils.setVisibility(llFocus, false);
                UIUtils.setVisibility(llSceneMemory, false);
                UIUtils.setVisibility(verticalLine, false);
                UIUtils.setVisibility(tvRelocation, false);
                UIUtils.setVisibility(rockerView, ptzSupport);
                UIUtils.setVisibility(llElectronicZoom, electronicZoom);
                UIUtils.setVisibility(llElectronicZoomLand, electronicZoom);
                if (!electronicZoom) UIUtils.setVisibility(verticalLine, false);
                UIUtils.setVisibility(llLandPtz, isLandPtzShow && electronicZoom);

                if (isLand) showLandPtz(true, ptzDevCap);
                else UIUtils.setVisibility(layoutPtz, true);
                resetPtzHeight();
                // Secondary channels always get the rocker without its center marker, whatever
                // speed state exists.
                refreshRockerView(ptzDevCap, curCh, false);
                if (mAfLiveCloseListener != null)
                    mAfLiveCloseListener.onShowMultiChannelPtz(curCh, isLand);
            }
        }
    }

    /**
     * Landscape hiding goes through showLandPtz so the control buttons return and auto-hide
     * restarts; portrait just hides the panel.
     */
    public void hidePtz(boolean isLand) {
        if (isLand) showLandPtz(false, mPtzCap);
        else UIUtils.setVisibility(layoutPtz, false);
    }

    /**
     * Keeps the landscape toggle in line with the current channel. It does nothing until a
     * multi-channel list exists that covers the channel. A channel that cannot move gets the
     * toggle hidden, the PTZ bars closed and the normal controls back. Otherwise the rocker is
     * refreshed, with the center marker only on channel 0.
     */
    public void refreshLandPtzImg() {
        int curCh = mMonitorView.getCurRealChannel();
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty() || mPtzCapList.PTZDevCapList.size() <= curCh)
            return;

        PTZDevCap ptzDevCap = mPtzCapList.PTZDevCapList.get(curCh);
        boolean ptzSupport = PtzHelper.isUpDown(ptzDevCap) || PtzHelper.isLeftRight(ptzDevCap);
        if (!ptzSupport) {
            ivLandPtz.setSelected(false);
            UIUtils.setVisibility(llLandPtz, false);
            UIUtils.setVisibility(rockerViewLand, false);
            UIUtils.setVisibility(ivLandPtz, false);
            UIUtils.setVisibility(llLandControlBtns, true);
            return;
        }
        refreshRockerView(ptzDevCap, curCh, curCh == 0 && isShowRockerCenter);
        UIUtils.setVisibility(ivLandPtz, true);
    }

    /**
     * Only moves the rocker's center state to the given channel; visibility and capabilities are
     * left unchanged.
     */
    public void updateRockerView(int curCh) {
        if (mLiveRockerView != null) mLiveRockerView.updateRockerViewCenter(curCh);
    }

}

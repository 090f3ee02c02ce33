/*
 * Drives the AF-style PTZ panel in live view. initView locates the AF and normal PTZ layouts,
 * gives the panel a height derived from the screen, and requests PTZ capabilities asynchronously.
 * When the capability result arrives it may shrink the panel to a compact height. initData wires
 * the close button and builds five sub-controllers that share one callback. Each sub-controller
 * reports a tab change through that callback, and the change is stored in type. updateUi then
 * shows and hides the sub-controllers that match the active tab.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.aiot.controller.ptz.BaseAiotLivePtzController;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class AiotLiveAfPtzV2 extends BaseAiotLivePtzController {

    /**
     * Tab identifiers that updateUi switches on and that sub-controllers send through
     * onAfPtzChange; TYPE_MORE_SET_TRACK is 4 and shares the more-set branch with 5 to 7.
     */
    public final static int TYPE_PTZ = 1;
    public final static int TYPE_CRUISE = 2;
    public final static int TYPE_GUARD = 3;

    public final static int TYPE_MORE_SET_CRUISE = 5;
    public final static int TYPE_MORE_SET_SCAN = 6;
    public final static int TYPE_MORE_SET_TRAJECTORY = 7;
    public final static int TYPE_MORE_SET_TRACK = 4;
    private static final int PRESET_GRID_ROW_COUNT = 3;
    private static final int PRESET_GRID_ROW_HEIGHT_DP = 68;
    private static final int PRESET_BOTTOM_PADDING_DP = 50;
    private static final int PRESET_INPUT_TOP_MARGIN_DP = 10;
    private static final int PRESET_INPUT_HEIGHT_DP = 36;

    protected ImageView ivClose;
    protected View mLayoutPtzNormal;
    protected View mLayoutPtzAF;

    protected AiotLiveAfLandPtzV2 afh4WLand;
    protected AiotLiveAfPtzFucV2 afh4WPtz;
    protected AiotLiveAfRockerV2 afh4WRocker;
    protected AiotLiveAfPresetV2 afh4WPreset;
    protected AiotLiveAfMoreSetV2 afh4WMoreSet;

    /**
     * Active tab; showPtz and hidePtz both reset it to TYPE_PTZ, so each showing of the panel
     * starts on the PTZ tab.
     */
    protected int type = TYPE_PTZ;

    protected OnAfPtzListener mOnAfPtzListener;
    private PTZDevCap mPtzCap;
    private DEV_CAP mCap;
    /**
     * Only read when the PTZ capability result arrives, so it must be set before then to have any
     * effect on the panel height.
     */
    private boolean compactPtzPanelEnabled;
    /**
     * Both flags must be true before the compact height is considered; a failed or null result
     * leaves them false.
     */
    private boolean ptzCapLoaded;
    private boolean deviceCapLoaded;

    /**
     * closePtz fires when the close icon is tapped, before the panel hides itself;
     * getPresetImageUrl supplies the image for a preset slot that was just added.
     */
    public interface OnAfPtzListener {
        void closePtz();

        String getPresetImageUrl(int pos);
    }

    public AiotLiveAfPtzV2(View rootView) {
        super(rootView);

    }

    public void setOnAfPtzListener(OnAfPtzListener listener) {
        mOnAfPtzListener = listener;
    }

    public void setCompactPtzPanelEnabled(boolean enabled) {
        compactPtzPanelEnabled = enabled;
    }

    /**
     * The height is not recomputed here, only when the PTZ capability callback runs, so the device
     * capability has to be set before that callback to allow the compact panel.
     */
    public void setDeviceCap(DEV_CAP cap) {
        mCap = cap;
        deviceCapLoaded = cap != null;
    }

    @Override
    protected void initView() {
        // The Handler is bound to the looper of the thread running initView and is handed to the
        // capability request.
        mCmdHandler = new Handler();
        mLayoutPtzAF = findViewById(R.id.layout_cctv_live_ptz);
        mLayoutPtzNormal = findViewById(R.id.layout_dual_live_ptz);
        ivClose = findViewById(R.id.iv_close);

        // The default height is applied first, and a compact height may replace it later once
        // capabilities load.
        initLayoutSize();

        getPtzCap();
    }

    private void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzCap = ptzDevCap;
                ptzCapLoaded = ptzDevCap != null;
                updatePtzPanelHeight();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                // mPtzCap keeps any earlier value, but ptzCapLoaded is false, so
                // shouldUseCompactPtzPanel returns false and the panel keeps its current height.
                ptzCapLoaded = false;
            }
        });
    }

    /**
     * Height is screen height minus a 16:9 video area (width*9/16), 140dp, and the status bar,
     * with a floor of 380dp. For example, at a width of 1080px, a height of 2340px, density 3 and
     * a 72px status bar, the result is 2340-607-420-72=1241px, which is above the 1140px floor.
     * The panel is sized only when its layout params are LinearLayout params.
     */
    protected void initLayoutSize() {
        View view = findViewById(R.id.cl_ptz);

        if (view != null && view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            int height = ScreenUtils.getScreenHeight(mContext) - (ScreenUtils.getScreenWidth(mContext) * 9 / 16) -
                    ScreenUtils.dip2px(mContext, 140) - ScreenUtils.getStatusBarHeight(mContext);

            int minHeight = ScreenUtils.dip2px(mContext, 380);
            if (height < minHeight) {
                height = minHeight;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Posted to the root view so the layout change runs on the UI thread after the asynchronous
     * capability callback. It sets either 300dp or the same default height that initLayoutSize
     * computes.
     */
    private void updatePtzPanelHeight() {
        if (!compactPtzPanelEnabled || mRootView == null) {
            return;
        }

        mRootView.post(() -> {
            View view = findViewById(R.id.cl_ptz);
            if (view == null || !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                return;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (shouldUseCompactPtzPanel()) {
                layoutParams.height = ScreenUtils.dip2px(mContext, 300);
            } else {
                layoutParams.height = getDefaultPtzPanelHeight();
            }
            view.setLayoutParams(layoutParams);
        });
    }

    private int getDefaultPtzPanelHeight() {
        int height = ScreenUtils.getScreenHeight(mContext) - (ScreenUtils.getScreenWidth(mContext) * 9 / 16) -
                ScreenUtils.dip2px(mContext, 140) - ScreenUtils.getStatusBarHeight(mContext);
        int minHeight = ScreenUtils.dip2px(mContext, 380);
        // Same formula as initLayoutSize, with Math.max applying the 380dp floor.
        return Math.max(height, minHeight);
    }

    private boolean shouldUseCompactPtzPanel() {
        if (!ptzCapLoaded || !deviceCapLoaded || mPtzCap == null || mCap == null) {
            return false;
        }

        // Compact only for APPUIVersion 3 when no advanced feature and no bottom-row feature is
        // available, because the short panel leaves no room for them.
        return mPtzCap.APPUIVersion == 3 && !hasAdvancedPtzFunction() && !hasPtzBottomFunction();
    }

    private boolean hasAdvancedPtzFunction() {
        // If capability loading fails, keep the existing layout instead of shrinking it incorrectly.
        if (mPtzCap == null || mCap == null) {
            return true;
        }

        // Any one supported feature here is enough to keep the full height; range-scan track is
        // checked by the local helper below.
        return PtzHelper.isShowTrack(mPtzCap) ||
                PtzHelper.isShowCruise(mCap, mPtzCap) ||
                PtzHelper.isShowCruiseTrack(mPtzCap) ||
                PtzHelper.isShowRangeScan(mPtzCap) ||
                PtzHelper.isShowRangeScan360(mPtzCap) ||
                isShowRangeScanTrack(mPtzCap) ||
                PtzHelper.isShowTrajectory(mPtzCap) ||
                PtzHelper.isShowPosition3D(mPtzCap);
    }

    /**
     * False as soon as any link in the chain is null, so a partly filled capability counts as
     * unsupported.
     */
    private boolean isShowRangeScanTrack(PTZDevCap cap) {
        return cap != null
                && cap.AFProfessionPTZ != null
                && cap.AFProfessionPTZ.RangeScanTrack != null
                && cap.AFProfessionPTZ.RangeScanTrack.Support;
    }

    /**
     * Bottom-row features are reset, camera reset, defog, wiper and guard. A null capability
     * returns true, which keeps the full height.
     */
    private boolean hasPtzBottomFunction() {
        if (mPtzCap == null) {
            return true;
        }

        return PtzHelper.isShowPTZReset(mPtzCap) ||
                PtzHelper.isShowCameraReset(mPtzCap) ||
                PtzHelper.isShowDefogging(mPtzCap) ||
                PtzHelper.isShowWiper(mPtzCap) ||
                PtzHelper.isCCTVShowGuard(mPtzCap);
    }

    @Override
    protected void initData() {
        // An empty listener still makes the AF layout clickable, so taps on its background are
        // consumed by it.
        mLayoutPtzAF.setOnClickListener(v -> {

        });

        ivClose.setOnClickListener(v -> {
            if (mOnAfPtzListener != null) mOnAfPtzListener.closePtz();
            hidePtz();
        });

        initController();
    }

    protected void initController() {
        // One callback instance is shared by all sub-controllers, so tab changes from any of them
        // go through updateUi here.
        BaseAiotLivePtzV2.OnAfPtzCallback callback = new BaseAiotLivePtzV2.OnAfPtzCallback() {
            @Override
            public void showDialog() {
                showCommonDialog();
            }

            @Override
            public void dismissDialog() {
                dismissCommonDialog();
            }

            @Override
            public void onAfPtzChange(int type) {
                AiotLiveAfPtzV2.this.type = type;
                updateUi();
            }

            @Override
            public void onAddPreset(int presetPosition) {
                if (mOnAfPtzListener != null) {
                    // Both preset handlers update the grid only when a listener is set; otherwise
                    // a preset change leaves the slot image unchanged. Delete clears the image by
                    // passing null.
                    afh4WPreset.updatePresetUI(presetPosition, mOnAfPtzListener.getPresetImageUrl(presetPosition));
                }
            }

            @Override
            public void onDeletePreset(int presetPosition) {
                if (mOnAfPtzListener != null) {
                    afh4WPreset.updatePresetUI(presetPosition, null);
                }
            }
        };

        // Each sub-controller is built on the same root view and receives the callback before
        // init. afh4WPreset must exist before any preset callback fires.
        afh4WPtz = new AiotLiveAfPtzFucV2(mRootView);
        afh4WPtz.setCallback(callback);
        afh4WPtz.init();

        afh4WRocker = new AiotLiveAfRockerV2(mRootView);
        afh4WRocker.setCallback(callback);
        afh4WRocker.init();

        afh4WPreset = new AiotLiveAfPresetV2(mRootView);
        afh4WPreset.setCallback(callback);
        afh4WPreset.init();

        afh4WMoreSet = new AiotLiveAfMoreSetV2(mRootView);
        afh4WMoreSet.setCallback(callback);
        afh4WMoreSet.init();

        afh4WLand = new AiotLiveAfLandPtzV2(mRootView);
        afh4WLand.setCallback(callback);
        afh4WLand.init();

    }

    /**
     * Stays false until a capability with APPUIVersion 3 has arrived, so showPtz hides the AF
     * layout before then.
     */
    public boolean isAfPtz() {
        return (mPtzCap != null && mPtzCap.APPUIVersion == 3);
    }

    public void showPtz() {
        if (isAfPtz()) {
            type = TYPE_PTZ;
            UIUtils.setVisibility(mLayoutPtzAF, true);
            UIUtils.setVisibility(mLayoutPtzNormal, false);
            updateUi();

        } else {
            // For non-AF devices only the AF layout is hidden; the normal layout's visibility is
            // not changed here.
            UIUtils.setVisibility(mLayoutPtzAF, false);
        }
    }

    /**
     * Hides the landscape and preset sub-controllers along with the AF layout. Their null checks
     * allow this to be called before initController has run.
     */
    public void hidePtz() {
        type = TYPE_PTZ;
        UIUtils.setVisibility(mLayoutPtzAF, false);
        if (afh4WLand != null) {
            afh4WLand.hideUi();
        }
        if (afh4WPreset != null) {
            afh4WPreset.hideUi();
        }
    }

    /**
     * The sub-controller fields are dereferenced without null checks, so initController must have
     * run first. TYPE_CRUISE leaves the current views as they are, and unknown values fall through
     * to default.
     */
    public void updateUi() {
        switch (type) {
            case TYPE_PTZ:
                afh4WPreset.hideUi();
                afh4WMoreSet.hideUi();

                afh4WPtz.showUi(type);
                afh4WRocker.showUi(type);
                break;
            case TYPE_CRUISE:

                break;
            case TYPE_GUARD:
                afh4WRocker.hideUi();
                afh4WMoreSet.hideUi();
                afh4WPtz.hideUi();

                // The guard tab shows only the preset grid; the rocker, more-set and function
                // views are hidden.
                afh4WPreset.showUi(type);
                break;
            case TYPE_MORE_SET_CRUISE:
            case TYPE_MORE_SET_SCAN:
            case TYPE_MORE_SET_TRAJECTORY:
            case TYPE_MORE_SET_TRACK:
                afh4WPtz.hideUi();
                afh4WPreset.hideUi();

                // More-set tabs keep the rocker visible next to the more-set panel so the camera
                // can be steered while configuring.
                afh4WRocker.showUi(type);
                afh4WMoreSet.showUi(type);
                break;
            default:
                break;
        }
    }

    /**
     * Calls made before initController has built afh4WMoreSet are dropped, not queued.
     */
    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot ptzCruiseTimeSlot) {
        if (afh4WMoreSet != null) {
            afh4WMoreSet.setPtzCruiseTimeSlot(ptzCruiseTimeSlot);
        }
    }

    public void setPtzTrackTimeSlot(PTZTrackTimeSlot ptzTrackTimeSlot) {
        if (afh4WMoreSet != null) {
            afh4WMoreSet.setPtzTrackTimeSlot(ptzTrackTimeSlot);
        }
    }
}

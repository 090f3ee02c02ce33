/*
 * Live-view screen for a three-channel device, using a portrait linear layout and a floating
 * landscape layout. On SDK 35 and above it adds a bottom View to the content FrameLayout and sizes
 * it to the navigation-bar inset. That view's colour follows the bottom-panel state reported by
 * the monitor layout. Channel names come either from the ChannelTitle capability or from the PTZ
 * capability list. Speak initialisation is empty, and refreshSpeak only records the duplex mode.
 */
package com.velleno.p6slite.live.aiot.three;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.live.aiot.controller.AiotLivePlayer;
import com.velleno.p6slite.live.aiot.controller.BaseAiotPlayer;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.three.controller.RealThreeAiotChangeMonitor;
import com.velleno.p6slite.live.aiot.three.controller.RealThreeAiotLiveAudio;
import com.velleno.p6slite.live.aiot.three.controller.RealThreeAiotLiveAutoHide;
import com.velleno.p6slite.live.aiot.three.controller.RealThreeAiotLiveController;
import com.velleno.p6slite.live.aiot.three.controller.RealThreeAiotLiveMonitorLayout;
import com.velleno.p6slite.live.aiot.three.controller.ptz.RealThreeAiotLivePtz;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;

import java.util.HashMap;
import java.util.Map;

public class RealThreeAiotLiveActivity extends BaseAiotLiveActivity {
    protected RealThreeAiotLiveMonitorLayout mLiveMonitorLayout;
    private View navigationBarSafeArea;
    /**
     * Kept so that initBottomSafeArea, called again on return to portrait, reapplies the last
     * reported panel state.
     */
    private boolean isBottomPanelVisible = true;

    @Override
    public void setUpView() {
        super.setUpView();
        // Without a bottom layout, no safe area is set up.
        if (layoutBottom == null) return;
        initBottomSafeArea();

    }

    private void initBottomSafeArea() {
        // Below SDK 35 this does nothing.
        if (Build.VERSION.SDK_INT >= 35) {  // Android 15+ 适配
            MyApplication.showOrHideFullScreen(this, false);
            ensureNavigationBarSafeArea();
            // ensureNavigationBarSafeArea leaves the view null when the content root is not a
            // FrameLayout.
            if (navigationBarSafeArea == null) return;
            navigationBarSafeArea.setVisibility(View.VISIBLE);
            // Sets the view height to the bottom navigation-bar inset. Layout params are
            // reassigned only on change: inset 48 with height 0 sets 48, and a later pass with 48
            // does nothing. The insets are returned unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(navigationBarSafeArea, (v, insets) -> {
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                if (lp.height != navigationBarHeight) {
                    lp.height = navigationBarHeight;
                    v.setLayoutParams(lp);
                }
                return insets;
            });
            // Asks for an inset pass now, so the listener sizes the view immediately.
            ViewCompat.requestApplyInsets(navigationBarSafeArea);
            updateBottomSafeAreaStyle(isBottomPanelVisible);
        }
    }

    private void ensureNavigationBarSafeArea() {
        // portrait() calls initBottomSafeArea repeatedly, so this guard keeps a second view from
        // being added.
        if (navigationBarSafeArea != null) return;
        View content = findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) return;

        ViewGroup rootView = (ViewGroup) content;
        if (!(rootView instanceof FrameLayout)) return;

        // 创建底部安全区 View
        navigationBarSafeArea = new View(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                android.view.Gravity.BOTTOM);
        // Added as the last child, bottom-aligned at height 0 until the inset listener resizes it.
        rootView.addView(navigationBarSafeArea, lp);
    }

    private void updateBottomSafeAreaStyle(boolean visible) {
        // The state is stored before the SDK check, so it is kept on every version.
        isBottomPanelVisible = visible;
        if (Build.VERSION.SDK_INT < 35 || navigationBarSafeArea == null) {
            return;
        }
        // Visible panel: white area with light-navigation-bar appearance, meaning dark icons.
        // Hidden panel: the other colour with that appearance turned off.
        navigationBarSafeArea.setBackgroundResource(visible ? R.color.white : R.color.real_three_bottom_safe_area);
        // A transparent bar with contrast enforcement off lets the safe-area view's colour show
        // through.
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarContrastEnforced(false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightNavigationBars(visible);
    }

    @Override
    protected void initAutoHide() {
        // Created only once, even if initAutoHide runs again.
        if (mLiveAutoHide == null) {
            mLiveAutoHide = new RealThreeAiotLiveAutoHide(this.mRootView);
            mLiveAutoHide.init();
            setLayoutZoomView();
        }
    }

    @Override
    protected AiotLivePtz getLivePtz() {
        return new RealThreeAiotLivePtz(mRootView);
    }

    @Override
    protected void initOtherView() {
        super.initOtherView();
    }

    @Override
    protected void initMonitorLayout() {
        mLiveMonitorLayout = new RealThreeAiotLiveMonitorLayout(mRootView);
        // The listener is registered before init, so any panel state reported during init already
        // reaches updateBottomSafeAreaStyle.
        mLiveMonitorLayout.setOnBottomPanelStateChangedListener(this::updateBottomSafeAreaStyle);
        mLiveMonitorLayout.init();
    }

    @Override
    protected void portrait() {
        super.portrait();
        // Makes the safe area visible again after landscape hid it, and reapplies its style.
        initBottomSafeArea();
    }

    @Override
    protected void landscape() {
        super.landscape();
        // The safe area is hidden in landscape and restored in portrait().
        if (navigationBarSafeArea != null) {
            navigationBarSafeArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseAiotPlayer getPlayer() {
        return new AiotLivePlayer(mRootView);
    }

    @Override
    protected void initMonitorView() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_3, mDid, true, listener);
    }

    @Override
    protected void initOther() {
        super.initOther();
        new RealThreeAiotChangeMonitor(mRootView).init();
    }

    @Override
    protected void onMonitorDiffMonitor() {
        // When the selection moves to another monitor, an open PTZ panel, its direction guide and
        // the monitor's PTZ state are all cleared.
        if (isShowPtz) {
            if (null != mLivePtz) {
                mLivePtz.hidePtz(isLandscape);
            }
            if (null != mLivePtzDirection) {
                mLivePtzDirection.show(false);
            }
            if (mMonitorView != null) {
                mMonitorView.refreshPtz(-1, isLandscape);
            }
        }
        if (isLandscape) {
            if (null != mLivePtz) {
                mLivePtz.refreshLandPtzImg();
            }
        }
    }

    @Override
    protected void monitorAndPtzController(EasyMonitorView mMonitorView) {
        // Same gating as the faker screen: PTZ is shown only without an active af PTZ, and without
        // access it returns before the landscape refresh.
        if (null != mLivePtz
                && (afLivePtz == null || !afLivePtz.isAfPtz())
                && (afLivePtzV2 == null || !afLivePtzV2.isAfPtz())) {
            if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                return;
            }
            //大屏云台左右调节需要有手势引导
            if (mMonitorView.getMonitor().mchannel == 0
                    && mMonitorView.getMonitor().getFakerChannel() == -1
                    && !isLandscape) {
                // 大屏手动调节云台，引导
                if (null != mLivePtzDirection) {
                    mLivePtzDirection.show(true);
                }
            } else {
                // 大屏手动调节云台，结束
                if (null != mLivePtzDirection && mLivePtzDirection.isShow()) {
                    mLivePtzDirection.show(false);
                }
            }

            isShowPtz = true;
            mLivePtz.showPtz(isLandscape);
        }
        if (isLandscape) {
            if (null != mLivePtz) {
                mLivePtz.refreshLandPtzImg();
            }
        }
    }

    @Override
    protected void initFunc() {
        mLiveFunc = new RealThreeAiotLiveController(mRootView);
        mLiveFunc.init();
        // Only PTZ, settings and record tags are handled. Any other tag is ignored.
        mLiveFunc.setOnClickPtzListener((tag, viewId, object) -> {
            switch (tag) {
                case "tag_ptz":
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                    } else {
                        showPtz();
                    }
                    break;
                case "tag_set":
                    jumpToSetting();
                    break;
                case "tag_record":
                    if (mLiveRecord != null) {
                        mLiveRecord.checkPermissions();
                    }
                    break;
            }
        });
    }

    @Override
    protected void changeMonitorLandscape(boolean landscape) {
        if (landscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            // Portrait always restores the linear position, then updates the layout and the
            // change-screen control.
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR);
            if (mLiveMonitorLayout != null) {
                mLiveMonitorLayout.changeMonitorLayout();
            }
            if (mLiveFunc != null) {
                mLiveFunc.updateFunc("tag_change_screen");
            }
        }
    }

    /**
     * Empty: this screen builds no talk controller.
     */
    @Override
    protected void initLiveSpeak(boolean fullDuplex) {

    }

    @Override
    protected void initAudio() {
        mLiveAudio = new RealThreeAiotLiveAudio(mRootView);
        mLiveAudio.init();
    }

    @Override
    protected void changeBtnLandscape() {
    }

    @Override
    protected void initAds() {

    }

    @Override
    protected void changeBtnLandscape(float x) {

    }

    @Override
    protected void refreshSpeak() {
        // Only the mode flag is updated; no controller is switched.
        FullDuplexChecker checker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        checker.check(isFullDuplex -> {
            mIsFullDuplex = isFullDuplex;
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aiot_real_three_live_new;
    }

    @Override
    protected void showBtnText() {

    }

    @Override
    protected void onMultiChannelPTZ(PTZDevCapList multiPTZ) {
        // When ChannelTitle is supported, those names win and the PTZ list is not used.
        if (isChannelTitleSupported()) {
            updateChannelTitleNames();
            return;
        }
        // A null or empty list leaves the current names unchanged.
        if (multiPTZ != null && multiPTZ.PTZDevCapList != null && !multiPTZ.PTZDevCapList.isEmpty()) {
            Map<Integer, String> nameMap = new HashMap<>();
            int index = 1;
            for (PTZDevCap cap : multiPTZ.PTZDevCapList) {
                // Channel 0 is the tracking name. Other channels with Support get the fixed name
                // plus a counter, and the rest get the panoramic name. For example, [0, 1
                // supported, 2 not] gives tracking, fixed1, panoramic.
                if (cap.ChannelID == 0) {
                    nameMap.put(cap.ChannelID,this.mContext.getString(R.string.tracking_ball_machine));
                } else if (cap.Support) {
                    nameMap.put(cap.ChannelID, mContext.getString(R.string.fixed_ball_machine) + index++);
                } else {
                    nameMap.put(cap.ChannelID,mContext.getString(R.string.panoramic_gun_machine));

                }

            }
            mMonitorView.updateNameMap(nameMap);
        }
    }

    @Override
    protected void onDeviceCapReady(DEV_CAP deviceCap) {
        // Replaces names with numbered panoramic titles once capabilities confirm support.
        // Otherwise names from onMultiChannelPTZ remain.
        if (isChannelTitleSupported()) {
            updateChannelTitleNames();
        }
    }

    private boolean isChannelTitleSupported() {
        // All conditions must hold: capabilities and device info present, a real triocular device,
        // exactly three channels, and ChannelTitle equal to 3.
        return deviceCap != null
                && mDeviceInfo != null
                && mDeviceInfo.isRealTriocular()
                && mDeviceInfo.channelSize == 3
                && deviceCap.ChannelTitle == 3;
    }

    private void updateChannelTitleNames() {
        if (mMonitorView == null) {
            return;
        }
        Map<Integer, String> nameMap = new HashMap<>();
        // Channels 0 to 2 are named panoramic 1 to 3, so channel 0 gets the title plus "1".
        for (int i = 0; i < 3; i++) {
            nameMap.put(i, mContext.getString(R.string.panoramic_gun_machine) + (i + 1));
        }
        mMonitorView.updateNameMap(nameMap);
    }
}

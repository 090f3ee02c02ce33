/*
 * Live-view screen for a three-channel "faker" monitor, built on BaseAiotLiveActivity, where each
 * init hook supplies its own controller bound to mRootView. Two toolbars share click handling. The
 * linear bar sends tags it doesn't handle to mLiveFunc, and mLiveFunc is also handed the linear
 * bar, so initFunc must build the linear bar first. In portrait the monitor toggles between grid
 * and linear positions, and landscape uses a floating position. An AV listener writes channel 1
 * timestamps into the on-screen OSD, and refreshSpeak swaps between half-duplex and full-duplex
 * talk controllers after probing the device.
 */
package com.velleno.p6slite.live.aiot.three;

import android.content.pm.ActivityInfo;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLivePlayer;
import com.velleno.p6slite.live.aiot.controller.BaseAiotPlayer;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveAudio;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveSpeak;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveSpeakFullDuplex;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveVideoQuality;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.three.controller.FakerThreeAiotLiveCapture;
import com.velleno.p6slite.live.aiot.three.controller.FakerThreeAiotLiveController;
import com.velleno.p6slite.live.aiot.three.controller.FakerThreeAiotLiveMonitorLayout;
import com.velleno.p6slite.live.aiot.three.controller.RealThreeAiotChangeMonitor;
import com.velleno.p6slite.live.aiot.three.controller.ptz.FakerThreeAiotLivePtz;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.TimeUtils;

public class FakerThreeAiotLiveActivity extends BaseAiotLiveActivity {
    protected AiotLinearLiveController mLinearFunc;
    protected FakerThreeAiotLiveMonitorLayout mLiveMonitorLayout;

    @Override
    protected void connectSuccess() {
        super.connectSuccess();
        // The landscape button only gets its click handler after the connection succeeds, and
        // clicking it forces landscape orientation.
        findViewById(R.id.btn_live_linear_landscape).setOnClickListener(v -> {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });
    }

    @Override
    protected void initMonitorLayout() {
        mLiveMonitorLayout = new FakerThreeAiotLiveMonitorLayout(mRootView);
        mLiveMonitorLayout.init();
    }

    @Override
    protected BaseAiotPlayer getPlayer() {
        return new AiotLivePlayer(mRootView);
    }

    @Override
    protected void initMonitorView() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_3_FAKER, mDid, true, listener);
    }

    @Override
    protected void initOther() {
        super.initOther();
        new RealThreeAiotChangeMonitor(mRootView).init();
    }

    /**
     * Last seconds value seen for channel 1, so repeated callbacks with the same value don't
     * redraw the OSD.
     */
    protected int mCurSec1;

    @Override
    protected void refreshRatio() {
        mAVListener = new IAVListenerWrapper() {
            @Override
            public void updateMonitorSize(int nWidth, int nHeight) {
            }

            @Override
            public void updateMoreDataAVInfoDate(String sDeviceDID, int nChannelNubmer, int in_iMsec, byte cPositionId) {
                // Only channel 1 with a changed value gets through: callbacks carrying 100, 100,
                // 101 produce two updates, not three.
                if (nChannelNubmer == 1 && mCurSec1 != in_iMsec) {
                    mCurSec1 = in_iMsec;
                    // in_iMsec is treated as seconds and multiplied by 1000L in long arithmetic.
                    // An int product would overflow, since 1,700,000,000 * 1000 is out of int
                    // range. m_timezoneOffset is added before formatting.
                    String time = TimeUtils.long2String(mCurSec1 * 1000L + m_timezoneOffset);
                    // The OSD text update is posted to the UI thread with runOnUiThread.
                    runOnUiThread(() -> mMonitorView.fakerMonitorStatus(nChannelNubmer, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, time));
                }
            }
        };
        // updateMonitorSize is left empty, so only the timestamp callback has any effect once this
        // listener is registered for mDid.
        DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
    }

    @Override
    protected AiotLivePtz getLivePtz() {
        return new FakerThreeAiotLivePtz(mRootView);
    }

    @Override
    protected void monitorAndPtzController(EasyMonitorView mMonitorView) {
        // PTZ is shown only when mLivePtz exists and neither afLivePtz nor afLivePtzV2 reports
        // isAfPtz. Without access, the early return also skips the landscape image refresh below.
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
                    // Reached only for channel 0 with getFakerChannel() == -1 in portrait. In
                    // every other case the guide is hidden if it is currently showing.
                    mLivePtzDirection.show(true);
                }
            } else {
                // 大屏手动调节云台，结束
                if (null != mLivePtzDirection && mLivePtzDirection.isShow()) {
                    mLivePtzDirection.show(false);
                }
            }

            // The flag is set before showing, so later checks of isShowPtz see the panel as open.
            isShowPtz = true;
            mLivePtz.showPtz(isLandscape);
        }
        // Runs whether or not the PTZ branch above ran, unless the access check returned early.
        if (isLandscape) {
            if (null != mLivePtz) {
                mLivePtz.refreshLandPtzImg();
            }
        }
    }

    @Override
    protected void initFunc() {
        // The linear bar must exist before mLiveFunc is built, because setLinearFunc receives it.
        // Its default branch checks mLiveFunc for null at click time, because mLiveFunc is
        // assigned further down.
        mLinearFunc = getLinearFunc();
        mLinearFunc.init();
        mLinearFunc.setOnClickPtzListener((tag, viewId, object) -> {
            switch (tag) {
                case "tag_record":
                    if (mLiveRecord!=null){
                        mLiveRecord.checkPermissions();
                    }
                    break;
                case "tag_speak":
                    // "tag_speak" acts only in full-duplex mode. In half-duplex, talking goes
                    // through the touch listener that showSpeak attaches instead.
                    if (mIsFullDuplex && null != mLiveSpeakFullDuplex) {
                        mLiveSpeakFullDuplex.clickSpeak();
                    }
                    break;
                default:
                    if (null != mLiveFunc) {
                        mLiveFunc.clickItem(tag, viewId, object);
                    }
                    break;
            }
        });

        // The cast needs getLiveFunc to return a FakerThreeAiotLiveController. A subclass override
        // returning another type throws ClassCastException here.
        mLiveFunc = getLiveFunc();
        ((FakerThreeAiotLiveController) mLiveFunc).setLinearFunc(mLinearFunc);
        mLiveFunc.init();
        // Tags not listed here are ignored.
        mLiveFunc.setOnClickPtzListener((tag, viewId, object) -> {
            switch (tag) {
                case "tag_ptz":
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                    } else {
                        showPtz();
                    }
                    break;
                case "tag_change_screen":
                    changeScreen();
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

    /**
     * Factory hook, so subclasses can supply another controller; see the cast requirement in
     * initFunc.
     */
    protected AiotLiveController getLiveFunc() {
        return new FakerThreeAiotLiveController(mRootView);
    }

    protected AiotLinearLiveController getLinearFunc() {
        return new AiotLinearLiveController(mRootView);
    }

    protected void changeScreen() {
        // Grid goes to linear. Any other position, including the landscape float, goes back to
        // grid.
        if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR);
            if (mLiveMonitorLayout != null) {
                mLiveMonitorLayout.changeLinearMonitorLayout();
            }
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            if (mLiveMonitorLayout != null) {
                mLiveMonitorLayout.changeGridMonitorLayout();
            }
        }
    }

    @Override
    protected void initQuality() {
        mLiveVideoQuality = new LinearAndGridAiotLiveVideoQuality(mRootView);
        mLiveVideoQuality.init();
        // On each selection, the code rate is refreshed, the player stream is switched to nSelect,
        // and nSelect is persisted.
        mLiveVideoQuality.setVideoQualitySetCallback((videoQualityType, nSelect) -> {
            if (mLiveCodeRate != null) {
                mLiveCodeRate.setCodeRate();
            }
            if (mPlayer != null) {
                mPlayer.setStreamQuality(nSelect);
            }
            saveQuality(nSelect);
        });
    }

    @Override
    protected void initCapture() {
        mLiveCapture = new FakerThreeAiotLiveCapture(mRootView);
        mLiveCapture.init();
    }

    /**
     * Relays the full-duplex speaking state to the linear bar so its talk button reflects it.
     */
    protected LinearAndGridAiotLiveSpeakFullDuplex.OnSpeakFullDuplexListener onSpeakFullDuplexListener = new LinearAndGridAiotLiveSpeakFullDuplex.OnSpeakFullDuplexListener() {
        @Override
        public void onSpeakFullDuplex(boolean b) {
            if (mLinearFunc != null) {
                mLinearFunc.showFullSpeak(b);
            }

        }
    };

    @Override
    protected void initLiveSpeak(boolean fullDuplex) {
        // Full-duplex starts with the linear speak indicator off. Half-duplex hands the
        // push-to-talk touch listener to the linear bar.
        if (fullDuplex) {
            mLiveSpeakFullDuplex = new LinearAndGridAiotLiveSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
            ((LinearAndGridAiotLiveSpeakFullDuplex) mLiveSpeakFullDuplex).setListener(onSpeakFullDuplexListener);
            if (mLinearFunc != null) {
                mLinearFunc.showFullSpeak(false);
            }
        } else {
            mLiveSpeak = new LinearAndGridAiotLiveSpeak(mRootView);
            mLiveSpeak.init();
            if (mLinearFunc != null) {
                mLinearFunc.showSpeak(mLiveSpeak.mTouchListener);
            }
        }
    }

    @Override
    protected void refreshSpeak() {
        // Only a change of mode rebuilds controllers. For example, mIsFullDuplex true with the
        // device reporting false takes the half-duplex branch, and an unchanged mode just rewrites
        // the flag.
        FullDuplexChecker checker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        checker.check(isFullDuplex -> {
            if (mIsFullDuplex && !isFullDuplex) {//半双工更新
                // A half-duplex controller is built on first need. Otherwise the existing one is
                // refreshed and switched out of full-duplex mode.
                if (mLiveSpeak == null) {
                    mLiveSpeak = new LinearAndGridAiotLiveSpeak(mRootView);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.updateSpeak();
                    mLiveSpeak.switchToFullDuplex(false);
                }
                if (mLinearFunc != null) {
                    mLinearFunc.showSpeak(mLiveSpeak.mTouchListener);
                }
            } else if (!mIsFullDuplex && isFullDuplex) {
                // The full-duplex controller is created once and reused, with the relay listener
                // attached only at creation.
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new LinearAndGridAiotLiveSpeakFullDuplex(this.mRootView);
                    mLiveSpeakFullDuplex.init();
                    ((LinearAndGridAiotLiveSpeakFullDuplex) mLiveSpeakFullDuplex).setListener(onSpeakFullDuplexListener);
                }
                mLiveSpeakFullDuplex.updateSpeak();
                if (mLiveSpeak != null) {
                    mLiveSpeak.switchToFullDuplex(true);
                }
                if (mLinearFunc != null) {
                    mLinearFunc.showFullSpeak(false);
                }
            }
            // Stored after the branches, so each branch compares against the previous mode.
            mIsFullDuplex = isFullDuplex;
        });
    }

    @Override
    protected void changeMonitorLandscape(boolean landscape) {
        // Returning to portrait always restores the grid layout, not a previously chosen linear
        // one. updateFunc resyncs the change-screen control to match.
        if (landscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            if (mLiveMonitorLayout != null) {
                mLiveMonitorLayout.changeGridMonitorLayout();
            }
            if (mLiveFunc != null) {
                mLiveFunc.updateFunc("tag_change_screen");
            }
        }
    }

    @Override
    protected void initAudio() {
        mLiveAudio = new LinearAndGridAiotLiveAudio(mRootView);
        mLiveAudio.init();
    }

    /**
     * Intentionally empty: this screen does not move buttons on rotation.
     */
    @Override
    protected void changeBtnLandscape() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aiot_faker_three_live_new;
    }
}

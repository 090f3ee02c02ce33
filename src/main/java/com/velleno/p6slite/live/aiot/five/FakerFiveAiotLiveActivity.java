/*
 * Runs a live-view screen for one device whose monitors use the MONITOR_5_FAKER grid type,
 * supplying its own PTZ controller, player, capture controller and a DualAiotChangeMonitor created
 * after the base initOther. In refreshRatio, the AV listener tracks time values only for channels
 * 1 and 2 and posts overlay text to mMonitorView on the UI thread when a value changes.
 * monitorAndPtzController decides, for the monitor the user picks, whether the PTZ panel and
 * direction pad appear, checking PTZ access first. Portrait uses a two-row layout height, and
 * landscape uses the floating monitor position.
 */
package com.velleno.p6slite.live.aiot.five;

import android.view.ViewGroup;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.live.aiot.controller.AiotLivePlayer;
import com.velleno.p6slite.live.aiot.controller.BaseAiotPlayer;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.dual.controller.DualAiotChangeMonitor;
import com.velleno.p6slite.live.aiot.five.controller.FakerFiveAiotLiveCapture;
import com.velleno.p6slite.live.aiot.five.controller.ptz.FakerFiveAiotLivePtz;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.TimeUtils;

public class FakerFiveAiotLiveActivity extends BaseAiotLiveActivity {

    /**
     * Created in initOther and stays null until then.
     */
    protected DualAiotChangeMonitor mLiveChangeMonitor;
    /**
     * Last time value for channel 1 (mCurSec1) and channel 2 (mCurSec2); channels 0 and 3 have no
     * field here.
     */
    protected int mCurSec1;
    protected int mCurSec2;



    @Override
    protected AiotLivePtz getLivePtz() {
        return new FakerFiveAiotLivePtz(mRootView);
    }

    @Override
    protected void initMonitorLayout() {
        ViewGroup.LayoutParams lp = layoutMonitor.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Same height rule as the two-row portrait layout: for mWidth 720 this gives 720*9/16=405,
        // times 2 = 810.
        lp.height = mWidth * 9 / 16 * 2;
        layoutMonitor.setLayoutParams(lp);
    }

    @Override
    protected BaseAiotPlayer getPlayer() {
        return new AiotLivePlayer(mRootView);
    }

    @Override
    protected void initMonitorView() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_5_FAKER, mDid, true, listener);
    }

    @Override
    protected void initOther() {
        // The base initOther runs first, then the change-monitor controller is built and
        // initialised.
        super.initOther();
        mLiveChangeMonitor = new DualAiotChangeMonitor(mRootView);
        mLiveChangeMonitor.init();
    }

    @Override
    protected void initCapture() {
        mLiveCapture = new FakerFiveAiotLiveCapture(mRootView);
        mLiveCapture.init();
    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        if (isLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            // The grid position is set first and the layout height is recalculated afterwards.
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            initMonitorLayout();
        }
    }

    @Override
    protected void refreshRatio() {
        mAVListener = new IAVListenerWrapper() {
            @Override
            public void updateMonitorSize(int width, int height) {

            }

            @Override
            public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
                // Only channels 1 and 2 produce overlay updates, each only when its value changes;
                // all other channels are dropped.
                if (channel == 1 && mCurSec1 != in_iMsec) {
                    mCurSec1 = in_iMsec;
                    // Seconds times 1000L as a long, plus m_timezoneOffset, before formatting; int
                    // arithmetic would overflow above 2,147,483.
                    String time = TimeUtils.long2String(mCurSec1 * 1000L + m_timezoneOffset);
                    runOnUiThread(() -> {
                        mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, time);
                    });
                } else if (channel == 2 && mCurSec2 != in_iMsec) {
                    mCurSec2 = in_iMsec;
                    String time = TimeUtils.long2String(mCurSec2 * 1000L + m_timezoneOffset);
                    runOnUiThread(() -> {
                        mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, time);
                    });
                }
            }
        };
        DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
    }

    @Override
    protected void monitorAndPtzController(EasyMonitorView monitor) {
        // Runs only when the plain PTZ controller exists and neither AF controller is in AF mode;
        // a null AF controller counts as not in AF mode.
        if (mLivePtz != null && (afLivePtz == null || !afLivePtz.isAfPtz())
                && (afLivePtzV2 == null || !afLivePtzV2.isAfPtz())) {
            // Without PTZ access the method returns at once, so the landscape image refresh below
            // is skipped too.
            if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) return;

            // The direction pad is shown only in portrait for the monitor on channel 0 whose
            // getFakerChannel is -1; for any other monitor it is hidden if currently shown.
            if ((monitor.getMonitor().mchannel == 0 && monitor.getMonitor().getFakerChannel() == -1) && !isLandscape) {
                if (mLivePtzDirection != null) {
                    mLivePtzDirection.show(true);
                }
            } else {
                if (mLivePtzDirection != null && mLivePtzDirection.isShow()) {
                    mLivePtzDirection.show(false);
                }
            }
            isShowPtz = true;
            mLivePtz.showPtz(isLandscape);
        }
        // Runs whenever the landscape check passes, even if the PTZ panel block above did not run.
        if (isLandscape && mLivePtz != null) {
            mLivePtz.refreshLandPtzImg();
        }
    }

    @Override
    protected void changeBtnLandscape() {

    }

}

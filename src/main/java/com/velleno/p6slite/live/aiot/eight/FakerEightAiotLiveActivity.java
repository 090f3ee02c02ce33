/*
 * Runs a live-view screen for one device whose monitors use the MONITOR_8_FAKER grid type, filling
 * in the base activity's hooks for the player, capture controller, monitor layout and orientation
 * changes. In refreshRatio, the AV listener keeps the last time value for channels 0 to 3 in
 * mCurSec1 to mCurSec4 and posts overlay text to mMonitorView on the UI thread. The PTZ panels
 * (mLivePtz, afLivePtz, afLivePtzV2) and the direction pad are shown together, and the pad's
 * visibility also depends on the selected monitor position. initOther and changeBtnLandscape are
 * empty, so the base versions of those steps are not run.
 */
package com.velleno.p6slite.live.aiot.eight;

import android.view.ViewGroup;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.live.aiot.controller.AiotLivePlayer;
import com.velleno.p6slite.live.aiot.controller.BaseAiotPlayer;
import com.velleno.p6slite.live.aiot.eight.controller.FakerEightAiotLiveCapture;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.utils.TimeUtils;

public class FakerEightAiotLiveActivity extends BaseAiotLiveActivity {

    /**
     * Last time value seen for channels 0, 1, 2 and 3 in that order; they start at 0 and are
     * compared in refreshRatio so the overlay is redrawn only when a channel's value changes.
     */
    protected int mCurSec1;
    protected int mCurSec2;
    protected int mCurSec3;
    protected int mCurSec4;

    @Override
    protected void initMonitorLayout() {
        ViewGroup.LayoutParams lp = layoutMonitor.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer division runs left to right, so for mWidth 1080 the height is 1080*9=9720,
        // 9720/16=607 (fraction dropped), then 607*2=1214: two 16:9 rows stacked.
        lp.height = mWidth * 9 / 16 * 2;
        layoutMonitor.setLayoutParams(lp);
    }

    @Override
    protected BaseAiotPlayer getPlayer() {
        return new AiotLivePlayer(mRootView);
    }

    @Override
    protected void initMonitorView() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_8_FAKER, mDid, true, listener);
    }

    @Override
    protected void showPtz() {
        isShowPtz = true;
        if (mLivePtz != null) {
            mLivePtz.resetPtzHeight();
        }
        if (afLivePtz != null) {
            afLivePtz.showPtz();
        }
        if (!isLandscape) {
            // Only in portrait, before any PTZ panel is shown.
            mMonitorView.setOtherData(0, 1, "0");
        }
        // The plain PTZ panel is used only when neither AF controller is in AF mode; a null
        // controller counts as not in AF mode.
        if ((afLivePtz == null || !afLivePtz.isAfPtz()) && (afLivePtzV2 == null || !afLivePtzV2.isAfPtz())) {
            if (mLivePtz != null) {
                mLivePtz.resetPtzHeight();
                mLivePtz.showPtz(isLandscape);
            }
        }
        // When PTZ can drive other channels, the direction pad appears only while position 0 is
        // selected; otherwise it is shown whatever the position.
        if (checkPtzSupportOtherChannel()) {
            if (mLivePtzDirection != null && mMonitorView.getCurPos() == 0) {
                mLivePtzDirection.show(true);
            }
        } else {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(true);
            }
        }

    }

    @Override
    protected void onDoubleClickedMonitor(int pos) {
        super.onDoubleClickedMonitor(pos);
        if (mLivePtzDirection != null) {
            // Shown only for a double click on position 0 while it is hidden and the AF panel is
            // showing; any other double click, including a second one on position 0, hides it.
            if (pos == 0 && !mLivePtzDirection.isShow() && afLivePtz != null && afLivePtz.isShowPtz()) {
                mLivePtzDirection.show(true);
            } else {
                mLivePtzDirection.show(false);
            }
        }
    }

    @Override
    protected void initOther() {

    }

    @Override
    protected void initCapture() {
        mLiveCapture = new FakerEightAiotLiveCapture(mRootView);
        mLiveCapture.init();
    }

    @Override
    protected void changeBtnLandscape() {

    }


    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        // In portrait the layout height is recalculated before the grid position is set, because
        // the landscape branch does not touch the layout params.
        if (isLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID);
        } else {
            initMonitorLayout();
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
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
                // Each branch updates the UI only when the value differs from the last one stored
                // for that channel, so repeated reports cause no redraw; channels other than 0 to
                // 3 are ignored.
                if (channel == 0 && mCurSec1 != in_iMsec) {
                    mCurSec1 = in_iMsec;
                    // The 1000L makes the product a long; with int arithmetic any value above
                    // 2,147,483 would overflow. m_timezoneOffset is added before formatting.
                    String time = TimeUtils.long2String(mCurSec1 * 1000L + m_timezoneOffset);
                    // The callback can arrive off the main thread, so the view update is posted;
                    // channel and time are captured by the lambda.
                    runOnUiThread(() -> {
                        mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, time);
                    });
                } else if (channel == 1 && mCurSec2 != in_iMsec) {
                    mCurSec2 = in_iMsec;
                    String time = TimeUtils.long2String(mCurSec2 * 1000L + m_timezoneOffset);
                    runOnUiThread(() -> {
                        mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, time);
                    });
                } else if (channel == 2 && mCurSec3 != in_iMsec) {
                    mCurSec3 = in_iMsec;
                    String time = TimeUtils.long2String(mCurSec3 * 1000L + m_timezoneOffset);
                    runOnUiThread(() -> {
                        mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, time);
                    });
                } else if (channel == 3 && mCurSec4 != in_iMsec) {
                    mCurSec4 = in_iMsec;
                    String time = TimeUtils.long2String(mCurSec4 * 1000L + m_timezoneOffset);
                    runOnUiThread(() -> {
                        mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, time);
                    });
                }
            }
        };
        DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
    }
}

/*
 * Builds a three-pane live screen for a low-power camera on top of LowPowerTriocularLiveActivity.
 * Only mLivePlayer gets a state listener; four more LivePlayer instances flagged isFaker get their
 * state from that listener, each on a monitor view set by a faker channel and a clip side. On "ok"
 * every mirror is set to PLAYING, on a stream-limit or other error each is released and shows the
 * matching screen, and on timeout all show disconnect. The factory overrides supply the AOV
 * controllers and overlay helper, and channel-0 timestamps drive the OSD time on the three faker
 * views.
 */
package com.velleno.p6slite.live.lowpower;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.lowpower.controller.faker.FakerAOVLiveFunc;
import com.velleno.p6slite.live.lowpower.controller.faker.FakerAOVThreeController;
import com.velleno.p6slite.live.lowpower.controller.faker.FakerAOVTriocularOverlayViewHelper;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularOverlayViewHelper;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularThreeController;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.utils.TimeUtils;

public class AOVTriocularLiveActivity extends LowPowerTriocularLiveActivity {

    @Override
    protected FakerTriocularOverlayViewHelper getTriocularHelper(View rootView) {
        return new FakerAOVTriocularOverlayViewHelper(rootView);
    }

    @Override
    protected LiveFunc getLiveFunc(View rootView) {
        return new FakerAOVLiveFunc(rootView);
    }

    @Override
    protected FakerTriocularThreeController getThreeLiveFunc(View rootView) {
        return new FakerAOVThreeController(rootView);
    }

    @Override
    protected void initPlayerUp() {
        // The player for mChannel, whose monitor gets an empty clip and faker channel -1.
        mLivePlayer = new LivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {
            @Override
            public void onOpenStreamSuccess(String id, Intent intent) {
                // The spinners on all four mirror views are hidden before branching, so they stop
                // for every result.
                String result = intent.getStringExtra("result");
                mMonitorViewFaker.showLoadingProgressBar(false);
                mMonitorViewDown.showLoadingProgressBar(false);
                mMonitorViewDownFaker.showLoadingProgressBar(false);
                mMonitorViewThreeFaker.showLoadingProgressBar(false);
                // On "ok" each mirror is marked PLAYING, told the stream opened, and has its
                // refresh button hidden.
                if (TextUtils.equals("ok", result)) {

                    mLivePlayerFaker.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerFaker.openStreamSuccess();
                    mMonitorViewFaker.showRefresh(false);

                    mLivePlayerDown.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerDown.openStreamSuccess();
                    mMonitorViewDown.showRefresh(false);

                    mLivePlayerDownFaker.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerDownFaker.openStreamSuccess();
                    mMonitorViewDownFaker.showRefresh(false);

                    mLivePlayerThreeFaker.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerThreeFaker.openStreamSuccess();
                    mMonitorViewThreeFaker.showRefresh(false);
                } else {
                    // The result is compared against this exact message, ignoring case, and every
                    // mirror is released and shows the too-many-online screen.
                    if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                        mLivePlayerFaker.release();
                        mMonitorViewFaker.showTooManyOnline();
                        mLivePlayerDown.release();
                        mMonitorViewDown.showTooManyOnline();
                        mLivePlayerDownFaker.release();
                        mMonitorViewDownFaker.showTooManyOnline();
                        mLivePlayerThreeFaker.release();
                        mMonitorViewThreeFaker.showTooManyOnline();
                    } else if ("-1859583995".equals(result)) { // 提示升级
                        showUpdateTipsDialog();
                    } else {
                        mLivePlayerFaker.release();
                        mMonitorViewFaker.showDisconnect();
                        mLivePlayerDown.release();
                        mMonitorViewDown.showDisconnect();
                        mLivePlayerDownFaker.release();
                        mMonitorViewDownFaker.showDisconnect();
                        mLivePlayerThreeFaker.release();
                        mMonitorViewThreeFaker.showDisconnect();
                    }
                }
            }

            @Override
            public void onOpenStreamTimeOut() {
                // On a timeout each mirror is released, its spinner hidden and the disconnect
                // screen shown.
                mLivePlayerFaker.release();
                mMonitorViewFaker.showLoadingProgressBar(false);
                mMonitorViewFaker.showDisconnect();
                mLivePlayerDown.release();
                mMonitorViewDown.showLoadingProgressBar(false);
                mMonitorViewDown.showDisconnect();
                mLivePlayerDownFaker.release();
                mMonitorViewDownFaker.showLoadingProgressBar(false);
                mMonitorViewDownFaker.showDisconnect();
                mLivePlayerThreeFaker.release();
                mMonitorViewThreeFaker.showLoadingProgressBar(false);
                mMonitorViewThreeFaker.showDisconnect();
            }
        });
        mLivePlayer.init();
        mMonitorView.getMonitor().setClip("");
        mMonitorView.getMonitor().setFakerChannel(-1);
    }

    @Override
    protected void initPlayerUpFaker() {
        // Upper mirror: faker channel -1 with an empty clip.
        mLivePlayerFaker = new LivePlayer(mRootView, mMonitorViewFaker, -1);
        mLivePlayerFaker.isFaker = true;
        mLivePlayerFaker.init();
        mMonitorViewFaker.getMonitor().setClip("");
        mMonitorViewFaker.getMonitor().setFakerChannel(-1);
    }

    @Override
    protected void initPlayerDown() {
        // The lower pair, ids 10002 and 10003, both use faker channel 0 but show its "right" and
        // "left" clips.
        mLivePlayerDown = new LivePlayer(mRootView, mMonitorViewDown, 10002);
        mLivePlayerDown.isFaker = true;
        mLivePlayerDown.init();
        mMonitorViewDown.getMonitor().setFakerChannel(0);
        mMonitorViewDown.getMonitor().setClip("right");
    }

    @Override
    protected void initPlayerDownFaker() {
        mLivePlayerDownFaker = new LivePlayer(mRootView, mMonitorViewDownFaker, 10003);
        mLivePlayerDownFaker.isFaker = true;
        mLivePlayerDownFaker.init();
        mMonitorViewDownFaker.getMonitor().setFakerChannel(0);
        mMonitorViewDownFaker.getMonitor().setClip("left");
    }

    @Override
    protected void initPlayerThreeFaker() {
        // Third mirror: faker channel -1 with the "left" clip.
        mLivePlayerThreeFaker = new LivePlayer(mRootView, mMonitorViewThreeFaker, -1);
        mLivePlayerThreeFaker.isFaker = true;
        mLivePlayerThreeFaker.init();
        mMonitorViewThreeFaker.getMonitor().setFakerChannel(-1);
        mMonitorViewThreeFaker.getMonitor().setClip("left");
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
        // Only channel 0 moves the clock. mCurSec skips repeat calls for the same second, so
        // formatting and the UI post happen once per second.
        if (channel == 0) {
            if (mCurSec == in_iMsec) {
                return;
            }
            mCurSec = in_iMsec;
            // The value is treated as seconds; 1000L makes the product a long. For example,
            // 3,000,000 * 1000 is 3,000,000,000, which would overflow an int.
            long timeTemp = in_iMsec * 1000L + m_timezoneOffset;
            String time = TimeUtils.long2String(timeTemp);
            // The three faker views get the new time text on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMonitorViewFaker.setFakerOSD(time);
                    mMonitorViewDownFaker.setFakerOSD(time);
                    mMonitorViewThreeFaker.setFakerOSD(time);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The edited polygon is passed on only when the controller is a FakerAOVLiveFunc; it
            // is not kept in this class.
            PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
            if (mLiveFunc instanceof FakerAOVLiveFunc) {
                ((FakerAOVLiveFunc) mLiveFunc).setPolygon(polygonConfig);
            }
        }
    }
}

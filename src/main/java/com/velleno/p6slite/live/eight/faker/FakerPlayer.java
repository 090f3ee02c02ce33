/*
 * Drives one channel of a live view by registering the monitor of an EasyMonitorView with
 * DevicesManage as an audio/video listener, under a code picked from the channel number. initData
 * and refresh show the loading bar and call openStream, which sets up the monitor before
 * registering it. release unregisters with the same channel-to-code mapping and clears the
 * monitor's frame data and OSD text. onStreamStop clears the same data on the view's thread and
 * shows the refresh button, whose tap leads back to openStream.
 */
package com.velleno.p6slite.live.eight.faker;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class FakerPlayer extends LivePlayer {
    public FakerPlayer(View view, EasyMonitorView monitorView, int channel) {
        super(view, monitorView, channel);
        // Sets the inherited flag once the parent constructor has run.
        isFaker = true;
    }

    @Override
    public void initData() {
        mMonitorView.setOnRefreshListener(view -> {
                refresh();
        });

        mMonitorView.showLoadingProgressBar(true);
        openStream();
    }

    @Override
    public void release() {
        mState = LivePlayer.State.RELEASE;
        cancelTime();
        // This must match the mapping in openStream so that the registered code is the one
        // removed: channel 0 gives 10002, 1 gives 10003, 2 gives 10004, and any other value, such
        // as 3, gives 10005.
        if (mChannel == 0) {
            DevicesManage.getInstance().unregAVListener(mDid, 10002, mMonitorView.getMonitor());
        } else if (mChannel == 1) {
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorView.getMonitor());
        } else if (mChannel == 2) {
            DevicesManage.getInstance().unregAVListener(mDid, 10004, mMonitorView.getMonitor());
        } else {
            DevicesManage.getInstance().unregAVListener(mDid, 10005, mMonitorView.getMonitor());
        }
        mMonitorView.setFakerOSD("");
        mMonitorView.getMonitor().NotDataTime = 0;
        mMonitorView.getMonitor().m_yuvDatas = null;
        if (mLiveCodeRate != null) {
            mLiveCodeRate.onRelease();
        }
    }

    @Override
    public void releaseWithoutUnReg(boolean needClear) {
        mState = LivePlayer.State.RELEASE;
        cancelTime();
        mMonitorView.getMonitor().NotDataTime = 0;
        mMonitorView.getMonitor().m_yuvDatas = null;
    }

    @Override
    public void openStream() {
        // The monitor gets its device ID, channel and clip before registration, so it is set up
        // when frames first arrive.
        mMonitorView.getMonitor().setDID(mDid);
        mMonitorView.getMonitor().setMchannel(mChannel);
        mMonitorView.getMonitor().setFakerChannel(mChannel);
        mMonitorView.getMonitor().setClip("left");
        if (mChannel == 0) {
            DevicesManage.getInstance().regAVListener(mDid, 10002, mMonitorView.getMonitor());
        } else if (mChannel == 1) {
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorView.getMonitor());
        } else if (mChannel == 2) {
            DevicesManage.getInstance().regAVListener(mDid, 10004, mMonitorView.getMonitor());
        } else {
            DevicesManage.getInstance().regAVListener(mDid, 10005, mMonitorView.getMonitor());
        }
    }


    @Override
    public void openReverseStream() {
        openStreamByQuery();
    }


    @Override
    public void openStreamSuccess() {
        initLiveCodeRate();
    }

    @Override
    protected void initLiveCodeRate() {

    }

    public void onStreamStop() {
        // post runs the clearing on the view's UI thread, so callers need not be on that thread.
        mMonitorView.post(() -> {
                mMonitorView.showRefresh(true);
                mMonitorView.setFakerOSD("");
                mMonitorView.getMonitor().NotDataTime = 0;
                mMonitorView.getMonitor().m_yuvDatas = null;
        });
    }
    @Override
    public void refreshCodeRate() {

    }

    @Override
    public void refresh() {
        mMonitorView.showRefresh(false);
        mMonitorView.showLoadingProgressBar(true);
        openStream();
    }

    @Override
    public void showConnectFailed() {
        mMonitorView.showLoadingProgressBar(false);
        mMonitorView.showDisconnect();
    }


    public enum State {
        NOT_INIT, // 还没初始化操作
        PLAYING,
        TOO_MANY_ONLINE,
        DISCONNECT,
        RELEASE// 已释放
    }
}

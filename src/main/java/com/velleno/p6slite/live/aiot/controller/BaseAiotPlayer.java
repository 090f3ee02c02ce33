/*
 * Opens and closes the live video streams of one device, one request per monitor channel, and
 * tracks whether playback is running. openStream first loads the saved quality on an io thread and
 * then, on the main thread, requests video for every channel in the monitor map and opens audio
 * stream "0". Each channel's reply comes back through a CmdCallback and is read from the "result"
 * extra. An "ok" result marks the player PLAYING and notifies the callbacks, while a refusal,
 * another error or a timeout releases the channel and shows a status on its view. The release and
 * reopen methods close or reopen device streams through DevicesManage, and the NotReg variants
 * skip part of the view bookkeeping.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.utils.UserUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * desc：aiot 控制 播放/视频流
 */
public abstract class BaseAiotPlayer extends BaseAiotLiveController {
    /**
     * Compared case-insensitively with the "result" extra of an open-stream reply to detect that
     * the device refused one more stream.
     */
    public static final String STREAM_TOO_MANY_ONLINE = "Exceeded the number of streams opened";
    private static final String TAG = "BaseAiotPlayer";

    /**
     * One value for the whole player, not one per channel, so each channel's success or release
     * overwrites it and isPlay reflects the latest event from any channel.
     */
    protected State mState = State.NOT_INIT;

    protected LivePlayerStatesListener mLivePlayerStateListener;

    protected OnPlayCallback mPlayCallback;
    /**
     * Sent with every open-stream command, so it must be set before streams open;
     * openStreamByQuery overwrites any value given through setStreamQuality.
     */
    protected int mQuality;

    public BaseAiotPlayer(View rootView) {
        super(rootView);
    }

    @Override
    public void initData() {
        openStream();
    }

    /**
     * Only stores the level; streams already open keep theirs until they are reopened, for example
     * through refresh.
     */
    public void setStreamQuality(int quality) {
        mQuality = quality;
    }

    /**
     * 设置传入监听
     */
    public void setLivePlayerStateListener(LivePlayerStatesListener mLivePlayerStateListener) {
        this.mLivePlayerStateListener = mLivePlayerStateListener;
    }

    public void setOnPlayCallback(OnPlayCallback onPlayCallback) {
        mPlayCallback = onPlayCallback;
    }

    /**
     * 开始连接数据
     */
    public void openStream() {
        openStreamByQuery();
    }

    /**
     * Looks up the quality saved for device mDid, index 0 and the logged-in account; the result is
     * delivered on the main thread because opening streams updates views.
     */
    protected void openStreamByQuery() {
        String account = UserUtil.getAccount(mContext);
        P6sLiteDatabase.getDatabaseInstance(mContext)
                .getQualityDao()
                .queryQuality(mDid, 0, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        mQuality = getQuality(qualityBean);
                        openVideoStream();
                        // Audio is opened once per device on stream "0", right after the video
                        // requests are sent and without waiting for their replies.
                        DevicesManage.getInstance().openAudioStream(mDid, "0");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query, for example when no row is saved, still opens the
                        // streams, using the default quality.
                        mQuality = getQuality(null);
                        openVideoStream();
                        DevicesManage.getInstance().openAudioStream(mDid, "0");
                    }
                });
    }

    /**
     * Uses the saved record's _quality when a record is given; a null record falls back to the
     * preference-based default.
     */
    public int getQuality(QualityBean qualityBean){
        Integer quality;
        if(qualityBean!=null){
            quality = qualityBean._quality;
        }else {
            quality = getDefaultQuality();
        }
        return quality;
    }

    private int getDefaultQuality() {
        int quality ;
        // A true "default_live_smooth" preference gives level 5; false or unset gives level 1.
        boolean sp_smooth = getSpBoolean("default_live_smooth");
        if (sp_smooth) {
            quality = 5;
        } else {
            quality = 1;
        }
        return quality;
    }

    /**
     * 开始流
     */
    protected void openVideoStream() {
        // 连接流
        for (Integer integer : mMonitorView.getRealMonitorMap().keySet()) {
            // The map keys are the channel numbers, and each refresh listener captures its own
            // view and channel so that tapping refresh reopens only that channel.
            EasyMonitorView monitorView = (EasyMonitorView) mMonitorView.getRealMonitorMap().get(integer);
            monitorView.setOnRefreshListener(v->refresh(monitorView,integer));
            openOneMonitorStream(monitorView, integer);
        }
    }

    /**
     * Shows the channel as loading, then sends the open command; the callback is built with
     * mCmdHandler, which carries the reply or timeout.
     */
    protected void openOneMonitorStream(EasyMonitorView monitorView, int channel) {
        if (monitorView == null) {
            return;
        }
        mMonitorView.refreshRealMonitor(channel, monitorView);
        mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.LOADING);
        monitorView.showLoadingProgressBar(true);

        new CmdConnect(mCmdManager).openStream(mDid, channel, mQuality, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String s, Intent intent) {
                if (mLivePlayerStateListener != null) {
                    mLivePlayerStateListener.onOpenStreamSuccess(monitorView, channel, s, intent);
                }
                monitorView.showLoadingProgressBar(false);
                // The listener is told before the result is checked, so it also sees refusals and
                // errors; the outcome itself is the "result" string extra.
                String result = intent.getStringExtra("result");
                if (TextUtils.equals("ok", result)) {
                    mState = State.PLAYING;
                    openStreamSuccess(monitorView, channel);
                    mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.OPEN_STEAM_SUCCESS);
                    monitorView.showRefresh(false);
                } else if (STREAM_TOO_MANY_ONLINE.equalsIgnoreCase(result)) {// 请求流次数过多
                    release(monitorView, channel);
                    mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.STREAM_TOO_MANY_ONLINE);
                    monitorView.showTooManyOnline();
                } else {
                    release(monitorView, channel);
                    // showConnectFailed runs after release so that FAILED replaces the
                    // RELEASE_NOT_CLEAR status that release set.
                    showConnectFailed(monitorView, channel);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout is handled like an error result: the listener is told, then the
                // channel is released and marked FAILED.
                super.onTimeOut();
                if (mLivePlayerStateListener != null) {
                    mLivePlayerStateListener.onOpenStreamTimeOut(monitorView, channel);
                }
                release(monitorView, channel);
                showConnectFailed(monitorView, channel);
            }
        });
    }

    /**
     * Reopens the same channel with the current mQuality, going through the full loading and
     * status path again.
     */
    public void refresh(EasyMonitorView monitorView, int channel) {
        openOneMonitorStream(monitorView, channel);
    }

    public void showConnectFailed(EasyMonitorView monitorView, int channel) {
        monitorView.showLoadingProgressBar(false);
        monitorView.showDisconnect();
        mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.FAILED);
    }

    /**
     * 释放连接
     */
    public void release(EasyMonitorView monitorView, Integer mChannel) {
        // The video stream is closed per channel, but audio decode and audio stream "0" belong to
        // the whole device, so releasing any channel stops audio for all of them.
        mState = State.RELEASE;
        DevicesManage.getInstance().closeVideoStream(mDid, "" + mChannel);
        DevicesManage.getInstance().closeAudioDecode(mDid);
        DevicesManage.getInstance().closeAudioStream(mDid, "0");
        // Clears the monitor's no-data counter and its last frame buffer before the view-level
        // release.
        monitorView.getMonitor().NotDataTime = 0;
        monitorView.getMonitor().m_yuvDatas = null;
        mMonitorView.release(monitorView, mChannel);
        mMonitorView.fakerMonitorStatus(mChannel, EasyAiotMonitorView.FakerMonitorStatus.RELEASE_NOT_CLEAR);
    }

    /**
     * Closes the same device streams as release but leaves the monitor view, its buffers and its
     * status untouched.
     */
    public void releaseNotReg(EasyMonitorView monitorView, Integer mChannel) {
        mState = State.RELEASE;
        DevicesManage.getInstance().closeVideoStream(mDid, "" + mChannel);
        DevicesManage.getInstance().closeAudioDecode(mDid);
        DevicesManage.getInstance().closeAudioStream(mDid, "0");
    }

    public void refreshAll() {
        // Runs on the view's message queue after 1000 ms; audio is reopened once, after all
        // channels have been requested.
        mMonitorView.postDelayed(() -> {
            for (Integer integer : mMonitorView.getRealMonitorMap().keySet()) {
                openOneMonitorStream((EasyMonitorView) mMonitorView.getRealMonitorMap().get(integer), integer);
            }
            DevicesManage.getInstance().openAudioStream(mDid, "0");
        }, 1000);

    }

    /**
     * Each channel's release also closes the shared audio again, so audio stays closed once the
     * loop ends.
     */
    public void releaseAll() {
        for (Integer integer : mMonitorView.getRealMonitorMap().keySet()) {
            release((EasyMonitorView) mMonitorView.getRealMonitorMap().get(integer), integer);
        }
    }

    public void releaseAllNotReg() {
        for (Integer integer : mMonitorView.getRealMonitorMap().keySet()) {
            releaseNotReg((EasyMonitorView) mMonitorView.getRealMonitorMap().get(integer), integer);
        }
    }

    /**
     * Companion to releaseAllNotReg: reopens every channel after 1000 ms without re-registering
     * the views.
     */
    public void refreshAllNotReg() {
        mMonitorView.postDelayed(() -> {
            for (Integer integer : mMonitorView.getRealMonitorMap().keySet()) {
                openOneMonitorStreamNotReg((EasyMonitorView) mMonitorView.getRealMonitorMap().get(integer), integer);
            }
            DevicesManage.getInstance().openAudioStream(mDid, "0");
        }, 1000);

    }

    /**
     * Unlike openOneMonitorStream, this skips refreshRealMonitor and the LOADING status, yet still
     * uses the full release when a reply fails or times out.
     */
    protected void openOneMonitorStreamNotReg(EasyMonitorView monitorView, int channel) {
        if (monitorView == null) {
            return;
        }
        monitorView.showLoadingProgressBar(true);

        new CmdConnect(mCmdManager).openStream(mDid, channel, mQuality, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String s, Intent intent) {
                if (mLivePlayerStateListener != null) {
                    mLivePlayerStateListener.onOpenStreamSuccess(monitorView, channel, s, intent);
                }
                monitorView.showLoadingProgressBar(false);
                String result = intent.getStringExtra("result");
                if (TextUtils.equals("ok", result)) {
                    mState = State.PLAYING;
                    openStreamSuccess(monitorView, channel);
                    mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.OPEN_STEAM_SUCCESS);
                    monitorView.showRefresh(false);
                } else if (STREAM_TOO_MANY_ONLINE.equalsIgnoreCase(result)) {// 请求流次数过多
                    release(monitorView, channel);
                    mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.STREAM_TOO_MANY_ONLINE);
                    monitorView.showTooManyOnline();
                } else {
                    release(monitorView, channel);
                    showConnectFailed(monitorView, channel);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (mLivePlayerStateListener != null) {
                    mLivePlayerStateListener.onOpenStreamTimeOut(monitorView, channel);
                }
                release(monitorView, channel);
                showConnectFailed(monitorView, channel);
            }
        });
    }

    /**
     * 连接流成功
     */
    public void openStreamSuccess(EasyMonitorView monitorView, int channel) {
        // Registers the channel with the live activity before telling mPlayCallback that playback
        // has started.
        mLiveActivity.initConstantElecOfflineCallback(channel);
        if (mPlayCallback != null) {
            mPlayCallback.onPlaying(monitorView, channel);
        }
    }

    /**
     * 是否正在播放
     */
    @Override
    public boolean isPlay() {
        // True only while the last recorded event was a successful open on some channel.
        return mState == State.PLAYING;
    }

    /**
     * 是否是已释放流
     */
    public boolean isRelease() {
        // True after any channel has been released by either release variant, until another
        // channel opens successfully.
        return mState == State.RELEASE;
    }

    /**
     * 监听接口类,用于连接流时,外部传入给连接流一些状态
     */
    public interface LivePlayerStatesListener {

        void onOpenStreamSuccess(EasyMonitorView monitorView, int channel, String s, Intent intent);

        void onOpenStreamTimeOut(EasyMonitorView monitorView, int channel);
    }

    /**
     * onPlaying is invoked from openStreamSuccess once a channel's reply is "ok".
     */
    public abstract static class OnPlayCallback {
        public abstract void onPlaying(EasyMonitorView monitorView, int channel);
        public abstract void onStop(EasyMonitorView monitorView, int channel);
    }

    /**
     * NOT_INIT is the starting value; the open and release paths in this class set PLAYING and
     * RELEASE.
     */
    public enum State {
        NOT_INIT, PLAYING, TOO_MANY_ONLINE, DISCONNECT, RELEASE
    }
}

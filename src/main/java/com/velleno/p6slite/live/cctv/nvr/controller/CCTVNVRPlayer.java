/*
 * NVR live player. It looks up the saved quality for the device in the local database on an IO
 * thread and handles the result on the main thread. It then opens the stream, whose quality comes
 * only from hdMode: 6 when set, 0 otherwise. hdMode is reset after every open, so it affects only
 * the next one. On an "ok" reply the loading bar is hidden, the state becomes PLAYING, the
 * code-rate display is set up and the play callback fires. A failed reply or a timeout calls
 * release, which unregisters the AV listener, closes the streams and clears the monitor's buffered
 * frames.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.utils.UserUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CCTVNVRPlayer extends LivePlayer {
    /**
     * One-shot flag: set it before openVideoStream to request quality 6; openVideoStream clears it
     * again.
     */
    public boolean hdMode = false;

    public CCTVNVRPlayer(View root, EasyMonitorView view, int channel) {
        super(root, view, channel);
    }

    public CCTVNVRPlayer(View root, EasyMonitorView view, int channel, String did) {
        super(root, view, channel, did);
    }

    @Override
    protected void initLiveCodeRate() {
        // Created lazily and kept, so repeated openStreamSuccess calls reuse one code-rate view
        // instead of building another.
        if (mLiveCodeRate == null) {
            mLiveCodeRate = new CCTVNVRLiveCodeRate(mRootView, mMonitorView);
            mLiveCodeRate.init();
        }
    }

    @Override
    protected void openStreamByQuery() {
        // In faker mode only the loading spinner is shown; no database query or stream open
        // happens.
        if (isFaker) {
            mMonitorView.showLoadingProgressBar(true);
            return;
        }
        String account = UserUtil.getAccount(mContext);
        P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao().queryQuality(mDid, 0, account).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<QualityBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(QualityBean qualityBean) {
                mQuality = getQuality(qualityBean);
                openVideoStream();
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup still opens the stream, with mQuality taken from
                // getQuality(null).
                mQuality = getQuality(null);
                openVideoStream();
            }
        });
    }


    @Override
    protected void openVideoStream() {
        mMonitorView.showLoadingProgressBar(true);
        int quality = 0;
        if (hdMode) {
            quality = 6;
        } else {
            quality = 0;
        }
        // Cleared before the request is sent, so a later reconnect uses quality 0 unless hdMode is
        // set again.
        hdMode = false;
        new CmdConnect(mCmdManager).openStream(mDid, mChannel, quality, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                // The state listener receives every reply, successful or not, before the result is
                // checked.
                if (mLivePlayerStateListener != null) {
                    mLivePlayerStateListener.onOpenStreamSuccess(responseXml, intent);
                }
                String result = intent.getStringExtra("result");
                if (TextUtils.equals("ok", result)) {
                    mMonitorView.showLoadingProgressBar(false);
                    mState = State.PLAYING;
                    openStreamSuccess();
                    mMonitorView.showRefresh(false);
                } else {
                    // The stream-limit message is matched ignoring case. The player is released
                    // first, then the too-many-online view is shown.
                    if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                        release();
                        mMonitorView.showTooManyOnline();
                    } else {
                        release();
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (mLivePlayerStateListener != null) {
                    mLivePlayerStateListener.onOpenStreamTimeOut();
                }
                release();
            }
        });
    }


    @Override
    public void openStreamSuccess() {
        // Sets up the offline callback for this channel before the code-rate view and the play
        // callback.
        mLiveActivity.initConstantElecOfflineCallback(mChannel);
        initLiveCodeRate();
        if (mPlayCallback != null) {
            mPlayCallback.onPlaying();
        }
    }

    @Override
    public void release() {
        mState = State.RELEASE;
        cancelTime();
        // The close calls take the channel as a string, so it is converted here.
        String channel = "" + mChannel;
        // Faker mode opened no stream, so only the AV listener is removed. Otherwise the video and
        // audio streams for the channel are also closed.
        if (isFaker) {
            DevicesManage.getInstance().unregAVListener(mDid, mChannel, mMonitor);
        } else {
            DevicesManage.getInstance().unregAVListener(mDid, mChannel, mMonitor);
            DevicesManage.getInstance().closeVideoStream(mDid, channel);
            DevicesManage.getInstance().closeAudioStream(mDid, channel);
        }
        // Resets the monitor's no-data counter and drops its buffered YUV frames so a later open
        // starts with no old frames.
        mMonitor.NotDataTime = 0;
        mMonitor.m_yuvDatas = null;
        if (mLiveCodeRate != null) {
            mLiveCodeRate.onRelease();
        }
    }

    /**
     * Overridden with no action, so this player shows nothing of its own on connect failure.
     */
    @Override
    public void showConnectFailed() {
    }
}

/*
 * Drives one pane of a four-pane live view in which pane 1 is a "faker" cut from another stream.
 * Pane 0 plays the right half of stream 0. Pane 1 shows the left half of that same stream and
 * opens nothing itself; it only registers a listener under an offset ID. Panes 2 and up map to
 * device stream mChannel - 1. initData configures the monitor, then either registers the faker
 * listener or calls openStream. openStream registers the listener and calls openStreamByQuery,
 * which picks a quality before openVideoStream sends the open command. release and
 * releaseWithoutUnReg undo this, and setMonitorView rebinds the pane.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.dao.QualityDao;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UserUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FakerFourLivePlayer extends LivePlayer {
    /**
     * While this is -1, getQuality defers to the inherited lookup; any other value is returned as
     * is.
     */
    private int quality  = -1;

    public FakerFourLivePlayer(View view, EasyMonitorView monitorView, int channel, String did) {
        super(view, monitorView, channel, did);
    }

    @Override
    public int getQuality(QualityBean bean) {
        if (quality == -1) {
            return super.getQuality(bean);
        } else {
            return quality;
        }
    }

    /**
     * Maps a pane index to a device stream index: 0→0, 1→1, 2→1, 3→2. Pane 1 keeps 1, so its faker
     * listener ID is 1 + 10002 = 10003. Panes 2 and up shift down by one, matching
     * setMchannel(mChannel - 1) in initData.
     */
    public int getMChannel() {
        return mChannel > 1 ? mChannel - 1: mChannel;
    }

    public EasyMonitorView getMonitorView(){
        return mMonitorView;
    }

    /**
     * Rebinds the player to another pane's view and monitor. The code-rate view follows only if it
     * already exists.
     */
    public void setMonitorView(EasyMonitorView monitorView) {
        this.mMonitorView = monitorView;

        mMonitor = monitorView.getMonitor();

        if (mLiveCodeRate != null && mLiveCodeRate instanceof FourLiveCodeRate) {
            ((FourLiveCodeRate)mLiveCodeRate).setMonitorView(mMonitorView);
        }
    }

    public void hideLoading(){
        mMonitorView.showLoadingProgressBar(false);
    }

    @Override
    public void initData() {
        mMonitor.setDID(mDid);
        LogUtils.e("TAG","initData" + mChannel);
        // A negative mChannel matches no branch. getMChannel is then negative, so the check below
        // returns without opening a stream.
        if (mChannel == 0) {
            mMonitor.setMchannel(mChannel);
            // Pane 0 shows the right half of stream 0, the counterpart of pane 1's left clip.
            mMonitor.setClip("right");
        } else if (mChannel == 1){
            // Channel 1 is cut from the left half of channel 0's stream
            mMonitor.setMchannel(0);
            mMonitor.setFakerChannel(0);
            mMonitor.setClip("left");
            // Pane 1 is the only pane this method marks as faker. Its FourLiveCodeRate is created
            // right away.
            isFaker = true;
            initLiveCodeRate();
        } else if (mChannel > 1) {
            mMonitor.setMchannel(mChannel - 1);
        }

        mMonitorView.setOnRefreshListener(view -> refresh());

        // A faker pane registers its monitor under getMChannel() + 10002 and returns without
        // opening a stream. Its frames arrive through that listener, and the spinner stays on
        // until hideLoading is called.
        if (isFaker) {
            mMonitorView.showLoadingProgressBar(true);
            DevicesManage.getInstance().regAVListener(mDid, getMChannel()+10002, mMonitor);
            return;
        }

        if (getMChannel() < 0) {
            return;
        }
        openStream();
    }

    @Override
    public void release() {
        // Sets RELEASE state and cancels the timer before tearing anything down.
        mState = State.RELEASE;
        cancelTime();
        String channelId = "" + getMChannel();
        // A faker pane only unregisters its offset listener and clears its OSD, leaving video and
        // audio streams alone. A real pane unregisters at the plain index, then closes its video
        // stream, the audio decoder and audio stream "0".
        if (isFaker) {
            DevicesManage.getInstance().unregAVListener(mDid, getMChannel()+10002, mMonitor);
            mMonitorView.setFakerOSD("");
        } else {
            DevicesManage.getInstance().unregAVListener(mDid, getMChannel(), mMonitor);
            DevicesManage.getInstance().closeVideoStream(mDid, channelId);
            DevicesManage.getInstance().closeAudioDecode(mDid);
            DevicesManage.getInstance().closeAudioStream(mDid, "0");
        }

        // Clearing the frame buffer means a later snapshot finds no frame for this monitor.
        mMonitor.NotDataTime = 0;
        mMonitor.m_yuvDatas = null;

        if (mLiveCodeRate != null) {
            mLiveCodeRate.onRelease();
        }
    }

    @Override
    public void releaseWithoutUnReg(boolean isClearMonitor) {
        // Same teardown as release, except that the AV listener stays registered. For a faker pane
        // the OSD clear is posted to the UI thread through mLiveActivity.
        mState = State.RELEASE;
        cancelTime();
        String channelId = "" + getMChannel();
        if (isFaker) {
            mLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMonitorView.setFakerOSD("");
                }
            });
        } else {
            DevicesManage.getInstance().closeVideoStream(mDid, channelId);
            DevicesManage.getInstance().closeAudioDecode(mDid);
            DevicesManage.getInstance().closeAudioStream(mDid, "0");
        }
        mMonitor.NotDataTime = 0;
        mMonitor.m_yuvDatas = null;
        if (mLiveCodeRate != null) {
            mLiveCodeRate.onRelease();
        }
    }

    @Override
    protected void initLiveCodeRate() {
        if (mLiveCodeRate == null) {
            mLiveCodeRate = new FourLiveCodeRate(mRootView, mMonitorView);
            mLiveCodeRate.init();
        }
    }

    @Override
    public void refresh() {
        // Hides the refresh prompt and shows the spinner, then reopens the stream. This registers
        // the listener again.
        mMonitorView.showRefresh(false);
        mMonitorView.showLoadingProgressBar(true);
        openStream();
    }

    @Override
    public void openStream() {
        if (isFaker) {
            DevicesManage.getInstance().regAVListener(mDid, getMChannel()+10002, mMonitor);
        } else {
            DevicesManage.getInstance().regAVListener(mDid, getMChannel(), mMonitor);
        }
        openStreamByQuery();
    }

    @Override
    protected void openStreamByQuery() {
        // A faker pane stops here with the spinner showing. No quality query and no open command
        // are sent.
        if (isFaker) {
            mMonitorView.showLoadingProgressBar(true);
            return;
        }

        String username = UserUtil.getAccount(mContext);
        // On the first load of a low-power, non-AOV device, quality is forced to 1 and video and
        // audio open at once without waiting for the database. Clearing lowPowerFirstLoad sends
        // later opens down the normal path.
        if (lowPowerFirstLoad && mDeviceInfo.isLowPower && !mDeviceInfo.isAOV) {
            lowPowerFirstLoad = false;
            mQuality = 1;
            openVideoStream();
            // This path opens audio on the pane's stream index, while the normal path below opens
            // audio "0".
            DevicesManage.getInstance().openAudioStream(mDid, "" + getMChannel());
            if (getMChannel() == 0) {
                // For pane 0 the stored quality is then set to 1, entirely on IO threads. A new
                // row is inserted when the query returns null or fails.
                QualityDao dao = P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao();
                dao.queryQuality(mDid, getChannel(), username)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new SingleObserver<QualityBean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(QualityBean bean) {
                                if (bean == null) {
                                    dao.insertQuality(new QualityBean(mDid, 0, username, 1));
                                } else {
                                    bean._quality = 1;
                                    dao.updateQuality(bean);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                dao.insertQuality(new QualityBean(mDid, 0, username, 1));
                            }
                        });
            }
            return;
        }

        // Normal path: the saved quality for channel 0 is read on an IO thread and handled on the
        // main thread. If the query fails, getQuality(null) supplies the value, so the stream
        // opens either way.
        QualityDao dao = P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao();
        dao.queryQuality(mDid, 0, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QualityBean bean) {
                        mQuality = getQuality(bean);
                        openVideoStream();
                        DevicesManage.getInstance().openAudioStream(mDid, "0");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mQuality = getQuality(null);
                        openVideoStream();
                        DevicesManage.getInstance().openAudioStream(mDid, "0");
                    }
                });
    }

    @Override
    protected void openVideoStream() {
        // The spinner stays on until the open command replies or times out.
        mMonitorView.showLoadingProgressBar(true);
        new CmdConnect(mCmdManager).openStream(mDid, getMChannel(), mQuality, new CmdCallback(mCmdHandler) {

            @Override
            public boolean onSuccess(String s, Intent intent) {
                if (mLivePlayerStateListener != null) {
                    mLivePlayerStateListener.onOpenStreamSuccess(s, intent);
                }
                mMonitorView.showLoadingProgressBar(false);
                String result = intent.getStringExtra("result");
                // "ok" marks the pane as playing. The stream-limit reply shows the too-many-online
                // view, and any other reply shows disconnect. Both failure branches call release
                // first, which unregisters the listener and closes the streams.
                if (TextUtils.equals("ok", result)) {
                    mState = State.PLAYING;
                    openStreamSuccess();
                    mMonitorView.showRefresh(false);
                } else if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                    release();
                    mMonitorView.showTooManyOnline();
                } else {
                    release();
                    mMonitorView.showDisconnect();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout notifies the listener, releases the pane and shows disconnect, the
                // same end state as a failed reply.
                super.onTimeOut();
                if (mLivePlayerStateListener != null) {
                    mLivePlayerStateListener.onOpenStreamTimeOut();
                }
                release();
                mMonitorView.showLoadingProgressBar(false);
                mMonitorView.showDisconnect();
            }
        });
    }
}

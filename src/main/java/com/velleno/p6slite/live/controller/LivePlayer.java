/*
 * Drives the live video for one channel of a device. It registers the monitor as the audio/video
 * listener with DevicesManage and looks up the saved stream quality for the device and current
 * account. It then sends a connect command to open the video stream at that quality and opens
 * audio stream "0". The command's answer either sets mState to PLAYING or releases the player and
 * shows a too-many-online or disconnected view. Once playing, and unless the device is low power
 * or isFaker is set, a one-second timer counts ticks in the monitor's NotDataTime and releases the
 * player after more than 30. Refresh rebuilds the device connection before opening again.
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UserUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class LivePlayer extends BaseLiveController{

    private static final String TAG = "LivePlayer";

    protected LiveCodeRate mLiveCodeRate;

    /**
     * Lifecycle flag read by isPlay and isRelease; here it becomes PLAYING only when the open
     * command answers "ok", and RELEASE in both release methods.
     */
    protected State mState;
    /**
     * Quality sent with the open command; it comes from the saved QualityBean, or from
     * getDefaultQuality when the lookup finds nothing or fails.
     */
    protected int mQuality;
    protected OnPlayCallback mPlayCallback;
    protected LivePlayerStatesListener mLivePlayerStateListener;

    public boolean lowPowerFirstLoad = true;
    public EasyMonitorView mMonitorView;
    /**
     * When true, opening only registers the listener and shows the loading bar; no video or audio
     * stream is opened or closed here, and the no-data timer is never started.
     */
    public boolean isFaker;
    /**
     * Compared case-insensitively with the open command's "result" extra to tell a stream-count
     * limit apart from other failures.
     */
    public static final String STREAM_TOO_MANY_ONLINE = "Exceeded the number of streams opened";

    public static final int FAKE_REG_BEGIN = 10002;

    //定时器
    private Timer mTimer;

    /**
     * Takes the monitor from the view and does not set mDid, so the device id must already be in
     * mDid by the time initData passes it to the monitor.
     */
    public LivePlayer(View rootView, EasyMonitorView monitorView, int channel){
        super(rootView);
        mMonitorView = monitorView;
        mMonitor = mMonitorView.getMonitor();
        mChannel = channel;
        mState = State.NOT_INIT;
    }

    public LivePlayer(View rootView, EasyMonitorView monitorView, int channel, String did){
        super(rootView);
        mMonitorView = monitorView;
        mMonitor = mMonitorView.getMonitor();
        mChannel = channel;
        this.mDid = did;
        mState = State.NOT_INIT;
    }

    @Override
    public void initData() {
        // The monitor gets the device id and channel first, because this same object is then
        // registered as the listener for that pair.
        mMonitor.setDID(mDid);
        mMonitor.setMchannel(mChannel);
        mMonitorView.setOnRefreshListener(view -> refresh());

        if (isFaker){
            mMonitorView.showLoadingProgressBar(true);
            DevicesManage.getInstance().regAVListener(mDid, mChannel, mMonitor);
        }else {
            // A negative channel opens nothing and leaves the listener unregistered.
            if (mChannel < 0) return;
            openStream();
        }
    }


    public void setChannel(int channel){
        mChannel = channel;
    }

    /**
     * Sets RELEASE first and stops the no-data timer. It always unregisters the listener, and
     * unless isFaker is set it also closes this channel's video, the device's audio decode and
     * audio stream "0". Finally it resets the monitor's no-data count and frame buffer and
     * releases the code-rate overlay.
     */
    public void release(){
        mState = State.RELEASE;
        cancelTime();
        String channel = mChannel+"";
        if (isFaker){
            DevicesManage.getInstance().unregAVListener(mDid,mChannel, mMonitor);
        }else {
            DevicesManage.getInstance().unregAVListener(mDid,mChannel, mMonitor);
            DevicesManage.getInstance().closeVideoStream(mDid, channel);
            DevicesManage.getInstance().closeAudioDecode(mDid);
            DevicesManage.getInstance().closeAudioStream(mDid, "0");
        }
        mMonitor.NotDataTime = 0;//断开连接时初始化无数据次数
        mMonitor.m_yuvDatas = null;
        if(mLiveCodeRate != null){
            mLiveCodeRate.onRelease();
        }
    }

    /**
     * Same teardown as release, except the listener stays registered and the code-rate overlay is
     * left alone; it pairs with openStreamWithoutReg.
     */
    public void releaseWithoutUnReg(boolean needClear){
        mState = State.RELEASE;
        cancelTime();
        String channel = mChannel+"";
        if (!isFaker){
            DevicesManage.getInstance().closeVideoStream(mDid, channel);
            DevicesManage.getInstance().closeAudioDecode(mDid);
            DevicesManage.getInstance().closeAudioStream(mDid, "0");
        }
        mMonitor.NotDataTime = 0;//断开连接时初始化无数据次数
        mMonitor.m_yuvDatas = null;
    }

    /**
     * Registers the monitor before opening, which restores the registration that release removes.
     */
    public void openStream(){
        DevicesManage.getInstance().regAVListener(mDid, mChannel, mMonitor);
        openStreamByQuery();
    }

    public void openStreamWithoutReg(){
        openStreamByQuery();
    }

    /**
     * Loads the saved quality for (mDid, 0, current account) on an IO thread and handles the
     * answer on the main thread, where openVideoStream touches views. Success and error take the
     * same path, so a failed lookup still opens video and audio, only at the default quality.
     */
    protected void openStreamByQuery(){
        if (isFaker){
            mMonitorView.showLoadingProgressBar(true);
            return;
        }
        if (mChannel < 0) return;
        String account = UserUtil.getAccount(mContext);
        P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao().queryQuality(mDid, 0, account)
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

    public void openReverseStream() {
        openStreamByQuery();
    }

    /**
     * Returns the bean's stored quality, or getDefaultQuality when the bean is null, as on the
     * error path above.
     */
    public int getQuality(QualityBean qualityBean){
        if (qualityBean != null){
            return qualityBean._quality;
        }else {
            return getDefaultQuality();
        }
    }


    /**
     * Shows the loading bar and sends the open command for this channel at mQuality; the state
     * listener hears of success or timeout before the view changes. Any answer other than "ok",
     * and any timeout, goes through release, so streams and the listener are closed again.
     */
    protected void openVideoStream(){
        mMonitorView.showLoadingProgressBar(true);
        new CmdConnect(mCmdManager).openStream(mDid, mChannel, mQuality, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String msg, Intent intent) {
                if (mLivePlayerStateListener!=null){
                    mLivePlayerStateListener.onOpenStreamSuccess(msg,intent);
                }
                mMonitorView.showLoadingProgressBar(false);
                String res = intent.getStringExtra("result");
                if (TextUtils.equals("ok",res)){
                    mState = State.PLAYING;
                    openStreamSuccess();
                    mMonitorView.showRefresh(false);
                }else {
                    // For example, a result of "exceeded the number of streams opened" matches
                    // here and shows the too-many-online view instead of the disconnect view.
                    if (STREAM_TOO_MANY_ONLINE.equalsIgnoreCase(res)){
                        release();
                        mMonitorView.showTooManyOnline();
                    }else {
                        release();
                        showConnectFailed();
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (mLivePlayerStateListener!=null){
                    mLivePlayerStateListener.onOpenStreamTimeOut();
                }
                release();
                showConnectFailed();
            }
        });
    }

    /**
     * Runs once the device confirms the stream. It hands the channel to the activity's offline
     * callback, builds the code-rate overlay if absent and notifies mPlayCallback. It starts the
     * no-data timer only for devices that are not low power and when isFaker is off.
     */
    public void openStreamSuccess(){
        mLiveActivity.initConstantElecOfflineCallback(mChannel);

        initLiveCodeRate();
        if (mPlayCallback != null) {
            mPlayCallback.onPlaying();
        }
        if (!DeviceUtils.isLowPower(mDeviceInfo)&&!isFaker){
            initTimer();
        }
    }

    /**
     * Releases the overlay but keeps the reference, so a later initLiveCodeRate reuses that
     * object; createCodeRate always replaces it.
     */
    public void delCodeRate(){
        if(mLiveCodeRate != null){
            mLiveCodeRate.onRelease();
        }
    }

    public void createCodeRate(){
        if(mLiveCodeRate != null){
            mLiveCodeRate.onRelease();
        }
        mLiveCodeRate = new LiveCodeRate(mRootView, mMonitorView);
        mLiveCodeRate.init();
    }

    /**
     * Builds the overlay only when none exists, so repeated successful opens share one instance.
     */
    protected void initLiveCodeRate(){
        if(mLiveCodeRate == null){
            mLiveCodeRate = new LiveCodeRate(mRootView, mMonitorView);
            mLiveCodeRate.init();
        }
    }


    /**
     * Ticks on the Timer's own thread, first after one second and then every second. Each tick
     * adds one to NotDataTime, and release resets it to 0. Past 30, for example on the 31st tick
     * with no reset, the refresh button is posted to the view, the player is released (which
     * cancels this timer) and onStop is sent.
     */
    protected void initTimer(){
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mMonitor.NotDataTime += 1;
                if (mMonitor.NotDataTime > 30) {
                    mMonitorView.post(() -> {
                        mMonitorView.showRefresh(true);
                        if (isFaker){
                            mMonitorView.setFakerOSD("");
                        }
                    });
                    release();
                    if (mPlayCallback!=null){
                        mPlayCallback.onStop();
                    }
                }
            }
        },1000,1000);
    }

    /**
     * Cancels and drops the timer; once mTimer is null a further call does nothing.
     */
    public void cancelTime(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * A real device has its connection checked and rebuilt first, and the stream opens only on
     * reconnect success. Failure or timeout shows the disconnect view.
     */
    public void refresh(){
        if (!isFaker){
            connectDevice();
        }else {
            openStream();
        }
    }


    protected void connectDevice(){
        LogUtils.e("dual_","connectDevice");
        // Each override calls super before acting, so the base ReConnCallback behaviour still
        // runs.
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback(){
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                openStream();
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                showConnectFailed();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                showConnectFailed();
            }
        }).checkFirst(mDid);
    }

    public void showConnectFailed(){
        mMonitorView.showLoadingProgressBar(false);
        mMonitorView.showDisconnect();
    }

    /**
     * Reads the stored "default_live_smooth" flag: true gives quality 5, false gives 1.
     */
    private int getDefaultQuality(){
        boolean isLive = getSpBoolean("default_live_smooth");
        return isLive ? 5 : 1;
    }

    /** 是否在播放 */
    @Override
    public boolean isPlay() {
        return mState == State.PLAYING;
    }

    /** 是否释放 当开始停止切换时时候检查 */
    public boolean isRelease() {
        return mState == State.RELEASE;
    }


    public void refreshCodeRate(){
        if (mLiveCodeRate != null){
            mLiveCodeRate.setCodeRate();
        }
    }

    public void setOnPlayCallback(OnPlayCallback callback){
        this.mPlayCallback = callback;
    }

    public enum State{
        /** 未初始化 / 未打开视频流 */
        NOT_INIT,
        /** 正在播放视频流已打开 */
        PLAYING,
        /** 直播人数限制 */
        TOO_MANY_ONLINE,
        /** 断线 */
        DISCONNECT,
        /** 释放 切换界面 切换通道 */
        RELEASE
    }

    public static abstract class OnPlayCallback{
        public abstract void onPlaying();

        public abstract void onStop();

    }

    public State getmState() {
        return mState;
    }

    public void setmState(State mState) {
        this.mState = mState;
    }

    //获取LivePlayerStatesListener
    public LivePlayerStatesListener getmLivePlayerStateListener() {
        return mLivePlayerStateListener;
    }

    public void setmLivePlayerStateListener(LivePlayerStatesListener mLivePlayerStateListener) {
        this.mLivePlayerStateListener = mLivePlayerStateListener;
    }

    public interface LivePlayerStatesListener{
        void onOpenStreamSuccess(String msg, Intent intent);

        void onOpenStreamTimeOut();


    }
}

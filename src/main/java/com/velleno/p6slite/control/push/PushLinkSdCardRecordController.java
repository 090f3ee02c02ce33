/*
 * Plays back one SD-card event recording from a push notification over an EasyCam peer connection.
 * setPlaybackParam must run first: it opens the peer connection, binds the monitor, registers the
 * stream listener and starts a 3-second online-status poll whose replies set deviceState.
 * playbackStart then parses the event time, opens the stream and sends the start-play command.
 * That command's success callback sizes the progress bar and unpauses, after which video frames
 * feed elapsed time to the PushRecordCallback. playbackStop closes the playback session, and
 * onDestroy stops polling, logs out the handle on a background thread and unregisters the
 * listeners.
 */
package com.velleno.p6slite.control.push;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.IEasyCamStreamListener;
import com.rallaria.easycamsdk.IVPRect;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECStartPlayEventRecordCommand;
import com.velleno.p6slite.linkwill.easycam.ECStopPlayRecordCommand;
import com.velleno.p6slite.linkwill.model.ECStartPlayEventRecordParam;
import com.velleno.p6slite.linkwill.model.ECStopPlayRecordParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.utils.LinkDeviceStateUtils;
import com.velleno.p6slite.linkwill.utils.PlayLoadUtils;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.ObsTimeParser;

import java.util.Locale;
import java.util.concurrent.Executors;

public class PushLinkSdCardRecordController extends PushBasePlayback {
    private static final int MSG_QUERY_STATE = 1002;

    /**
     * -1 until the first online-status reply arrives, 1 for online and 2 for offline;
     * playbackStart goes on only when it is 1.
     */
    private int deviceState = -1;
    /**
     * Peer-connection handle returned by EasyCamPeerConnector.start; -1 means none, which
     * setPlaybackParam checks before connecting and terminateConnection restores.
     */
    private int mhandle = -1;
    /**
     * Event start in milliseconds, set by playbackStart; if parsing fails it keeps its previous
     * value, starting at -1.
     */
    private long mMessagePlayBackTime = -1;
    /**
     * True from playbackStart until the start command succeeds; while it is true the stream
     * listener does not report progress.
     */
    private boolean isPauseSeekBar;
    private String mRecordID = "";
    /**
     * Session number returned when the start command is sent, closed by playbackStop; set to -1
     * when the device reports no session-number support.
     */
    private int mPlaybackSessionNo = -1;
    private MyIEasyCamStreamListener myIEasyCamStreamListener;
    private EasyCamPeerConnector peerConnector;
    private LinkLoadingDialog mLoadingDialog;
    private PushRecordCallback callback;

    public PushLinkSdCardRecordController(PushRecordCallback cb){
        this.callback = cb;
    }

    @Override
    public void setPlaybackParam(PushPlaybackParam params) {
        // params must be non-null with mContext, deviceInfo and monitor set, since each is
        // dereferenced below without checks.
        super.setPlaybackParam(params);

        // The dialog starts non-cancelable; onPreparedConnection makes it cancelable once a
        // connection is being prepared.
        mLoadingDialog = new LinkLoadingDialog.Builder(playbackParam.mContext)
                .setCancelable(false)
                .create();

        peerConnector = new EasyCamPeerConnector();

        // Connects only when no handle is held, the connector is idle and the server status is 1;
        // otherwise mhandle stays -1 and later commands are sent with that handle.
        if (mhandle < 0) {
            if (!peerConnector.isConnecting()) {
                if (playbackParam.deviceInfo.getServerStatus() == 1) {
                    mhandle = peerConnector.start(playbackParam.did, playbackParam.deviceInfo.password);
                }
            }
        }

        playbackParam.monitor.setDID(playbackParam.did);
        playbackParam.monitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(playbackParam.did, 0, playbackParam.monitor);

        // Receives replies to the queries mHandler posts, e.g. result 0 with last_login_sec 120
        // marks the device offline (2), while result -1 leaves the state unchanged.
        LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(new LinkDeviceStateUtils.OnLinkQueryState() {
            @Override
            public void onQueryResult(String uid, int result, int last_login_sec) {
                Log.d("LinkBell", "[" + uid + "]  LinkPlayBackActivity online query result:" + result + ",lastLoginSec:" + last_login_sec);
                if (result == 0) {
                    if (last_login_sec >= 0 && last_login_sec <= 90) {
                        deviceState = 1;
                    } else {
                        deviceState = 2;
                    }
                } else if (result == -1) {
                    // keep the current state
                } else {
                    deviceState = 2;
                }
            }
        });
        // The first query goes out after 3 s, so until a reply arrives deviceState is -1 and
        // playbackStart reports the device offline.
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_STATE, 3000);
        myIEasyCamStreamListener = new MyIEasyCamStreamListener();
        DevicesManage.getInstance().easyCamRegStreamListener(myIEasyCamStreamListener);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_QUERY_STATE: {
                    EasyCamApi.getInstance().onlineStatusQuery(playbackParam.did);
                    // Reschedules itself, polling every 3 s until onDestroy removes pending
                    // messages.
                    mHandler.sendEmptyMessageDelayed(MSG_QUERY_STATE, 3000);
                }
                break;
            }
        }
    };

    public void playbackStop() {
        // Closes the stream of the session saved by toConnectDevicePlay, then sends the stop
        // command, whose callbacks do nothing.
        DevicesManage.getInstance().easyCamCloseStreamWithPBSession(playbackParam.did, mPlaybackSessionNo);
        ECStopPlayRecordParam param = new ECStopPlayRecordParam();
        param.setPlaying(false);
        param.setVideoName("");
        param.setShareVideo(false);
        EasyCamStopPlayRecordCommand command = new EasyCamStopPlayRecordCommand(mhandle, param);
        ECCommander.getInstance().send(command);
    }

    public void onDestroy() {
        // Polling stops and the query listener is cleared before the connection is torn down, so
        // no further replies update this controller.
        mHandler.removeCallbacksAndMessages(null);
        LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(null);
        DevicesManage.getInstance().unregAVListener(playbackParam.did, 0, playbackParam.monitor);

        terminateConnection();
        DevicesManage.getInstance().easyCamCloseStream(playbackParam.did);
        DevicesManage.getInstance().easyCamUnRegStreamListener();
        myIEasyCamStreamListener = null;

        // Blanks the monitor's DID and sets its channel to -1, undoing the binding made in
        // setPlaybackParam.
        clearMonitor();
    }

    private synchronized void terminateConnection() {
        ECCommander.getInstance().dropAllCommand();
        // Queued commands are dropped first, then the current handle is captured by the task and
        // logged out off the main thread, so resetting mhandle right after does not change which
        // handle is logged out.
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), -1);
        mhandle = -1;
    }

    private void clearMonitor() {
        playbackParam.monitor.setDID("");
        playbackParam.monitor.setMchannel(-1);
    }

    public boolean playbackStart(PushBean event) {
        // Returns false only when setup is missing; an offline device still returns true after the
        // no-data view is shown.
        if (playbackParam == null || playbackParam.deviceInfo == null || playbackParam.cmdManager == null){
            return false;
        }
        if (deviceState != 1){
            callback.showNoDataView(playbackParam.activity.getString(R.string.device_offline));
            return true;
        }
        // The event's channel is used as the record ID; toConnectDevicePlay parses it as a long,
        // so a non-numeric channel throws out of this method.
        mRecordID = event.channel;
        String time = event.time;
        // Expects date and time separated by a space, the date by '-' and the time by ':'; only
        // hour, minute and second are zero-padded, e.g. a time part 8:3:9 becomes 080309 before
        // the joined string goes to ObsTimeParser.time2Mills.
        try {
            String year = time.split(" ")[0].split("-")[0];
            String month = time.split(" ")[0].split("-")[1];
            String day = time.split(" ")[0].split("-")[2];
            int hour = Integer.parseInt(time.split(" ")[1].split(":")[0]);
            int minutes = Integer.parseInt(time.split(" ")[1].split(":")[1]);
            int seconds = Integer.parseInt(time.split(" ")[1].split(":")[2]);

            String sHour = String.format(Locale.ENGLISH, "%02d", hour);
            String sMinutes = String.format(Locale.ENGLISH, "%02d", minutes);
            String sSeconds = String.format(Locale.ENGLISH, "%02d", seconds);
            mMessagePlayBackTime = ObsTimeParser.time2Mills(year + month + day + " " + sHour + sMinutes + sSeconds);
        } catch (Exception e) {
            Log.e("dq", e.getMessage());
        }
        // Progress reports are held until the start command succeeds, and the frame-time base is
        // reset so the first frame of this playback counts as zero.
        isPauseSeekBar = true;
        myIEasyCamStreamListener.initFrameTime();
        DevicesManage.getInstance().easyCamOpenStream(mhandle, playbackParam.did, 1, 1);

        if (callback != null){
            // Notifies the callback before the start command is sent.
            callback.onPlaybackStart(3265, true);
        }
        toConnectDevicePlay();
        return true;
    }

    private void toConnectDevicePlay() {
        ECStartPlayEventRecordParam param = new ECStartPlayEventRecordParam();
        // The event time is sent in whole seconds, e.g. 90500 ms becomes 90 through the division
        // and int cast.
        param.setEventTime((int)(mMessagePlayBackTime / 1000));
        param.setEventId(Long.parseLong(mRecordID));
        EasyCamStartPlayEventRecordCommand command = new EasyCamStartPlayEventRecordCommand(mhandle, param);
        // The value returned by send is kept as the session number that playbackStop closes.
        mPlaybackSessionNo = ECCommander.getInstance().send(command);
    }


    public void toPlayPauseVideo(boolean play) {
        // The SDK call takes a pause flag, so play=true passes false.
        DevicesManage.getInstance().easyCamPlaybackSetPause(mhandle, !play);
    }

    @Override
    public void build() {

    }

    /**
     * Remembers uid and password so retry reconnects with the same credentials, and drives the
     * loading dialog from connection events.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        static final int CONNECT_TIMEOUT = 30000;

        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid + "--" + password);
            mUid = uid;
            mPassword = password;
            // Passes fixed connection arguments and the broadcast address for the current context;
            // the returned handle is what setPlaybackParam stores in mhandle.
            return super.start(7, uid, password, BroastAddr.getAddr(playbackParam.mContext), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
            if (playbackParam.activity != null) {
                mLoadingDialog.setCancelable(true);
                // Cancelling the dialog while connecting closes the activity.
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        playbackParam.activity.finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        @Override
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent, int errorCode) {
            if (playbackParam.activity != null) {
                if (mhandle != handle) {
                    //检查句柄是否相同，只处理最新的那个连接结果，旧的都忽略
                    mLoadingDialog.toDismiss();
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }
                mLoadingDialog.toDismiss();
            }
        }

        @Override
        protected void onConnectCancelled(String uid, boolean timeout) {
            if (playbackParam.activity != null) {
                mLoadingDialog.toDismiss();
            }
            if (timeout) {//超时自动处理
            } else {//主动取消需要退出
                playbackParam.activity.finish();
            }
        }
    }



    /**
     * Stop command whose success and failure are both ignored.
     */
    private class EasyCamStopPlayRecordCommand extends ECStopPlayRecordCommand {
        private EasyCamStopPlayRecordCommand(int handle, ECStopPlayRecordParam param) {
            super(handle, param);
        }
        @Override
        protected void onCommandSuccess(ECStopPlayRecordCommand ecCommand, ECStopPlayRecordParam ecCmdParam) {

        }
        @Override
        protected void onCommandFail(int errorCode) {

        }
    }

    private class EasyCamStartPlayEventRecordCommand extends ECStartPlayEventRecordCommand {
        public EasyCamStartPlayEventRecordCommand(int handle, ECStartPlayEventRecordParam ecStartPlayEventRecordParam) {
            super(handle, ecStartPlayEventRecordParam);
        }
        @Override
        protected void onCommandSuccess(ECStartPlayEventRecordCommand ecStartPlayEventRecordCommand, ECStartPlayEventRecordParam startPlayEventRecordParam) {
            // Runs only while an activity is set: turns on audio, unpauses, sets the progress
            // maximum in seconds (a total of 125000 ms gives 125) and releases progress reports,
            // all before the result is checked.
            if (playbackParam.activity != null) {
                DevicesManage.getInstance().easyCamAudioPlay(true);
                toPlayPauseVideo(true);
                callback.setProgressMax(startPlayEventRecordParam.getTotalTime() / 1000);
                isPauseSeekBar = false;
                if (startPlayEventRecordParam.getResult() != 0) {
                    callback.showNoDataView(playbackParam.activity.getString(R.string.no_video_data));
                } else {
                    // On success without session-number support, playbackStop then passes -1
                    // instead of the number returned by send.
                    if (!startPlayEventRecordParam.getSupportSessionNo()) {
                        mPlaybackSessionNo = -1;
                    }
                }

            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            if (playbackParam.activity != null) {
                callback.showNoDataView(playbackParam.activity.getString(R.string.no_video_data));
            }
        }
    }

    /**
     * Logs out one handle in the background; the handle is fixed at construction and the execute
     * argument is not used.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {

        private int mLocalHandle;

        private ECTerminateTask(int h) {
            mLocalHandle = h;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Turns video frame timestamps into elapsed playback time for the progress callback; frames
     * that are not video are ignored.
     */
    private class MyIEasyCamStreamListener implements IEasyCamStreamListener{
        private int lastVideoFrameSec = 0;
        private long firstVideoFrameTimeStampMS = -1;



        private void initFrameTime() {
            lastVideoFrameSec = 0;
            firstVideoFrameTimeStampMS = -1;
        }

        /**************监听音视频数据回调**************/
        @Override
        public void callback(int i32Handle, byte[] buf, int bufSize, int type
                , long frameTimeStamp, int streamId, int width, int height, int wifiQuality, int ivpType, int ivpRectNum, IVPRect[] ivpRects, String uid, int pbSessionNo, boolean pbEnd) {

            /**视频数据**/
            if (PlayLoadUtils.isVideoPlayLoad(type)) {
                // The first video frame after initFrameTime fixes the base, even while progress
                // reports are held.
                if (firstVideoFrameTimeStampMS == -1) {
                    firstVideoFrameTimeStampMS = frameTimeStamp;
                }
                // E.g. a base of 5000 and a frame at 7500 gives 2500 ms to
                // updateMoreDataAVInfoDate; a negative gap or held progress is only logged.
                long timestamp = (frameTimeStamp - firstVideoFrameTimeStampMS);
                if (timestamp >= 0 && !isPauseSeekBar) {
                    long sec = timestamp / 1000;
                    callback.updateMoreDataAVInfoDate(timestamp);
                } else {
                    Log.e("tanyi", "timestamp is error");
                }
            }
        }
    }
}

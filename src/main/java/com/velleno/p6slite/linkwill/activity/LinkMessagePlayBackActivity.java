/*
 * Plays back one recorded event from a camera device in a full-screen activity, using the device
 * id, record id, event time and password passed in the intent. onCreate binds the monitor view to
 * the device, registers the stream listener and starts a peer connection. When that connection
 * succeeds, a start-playback command is sent, and the command's result enables the play button or
 * shows an error dialog. Frames arriving on the stream listener post messages to mHandler, which
 * updates the elapsed time and the seek bar. mhandle holds the current connection handle and is
 * shared by the connector callbacks, the playback command and teardown.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.IEasyCamStreamListener;
import com.rallaria.easycamsdk.IVPRect;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECStartPlayEventRecordCommand;
import com.velleno.p6slite.linkwill.model.ECStartPlayEventRecordParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.utils.PlayLoadUtils;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.utils.ObsTimeParser;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Owns a single playback session; mhandle is -1 whenever no connection is active, and onDestroy
 * tears the whole session down.
 */
public class LinkMessagePlayBackActivity extends FragmentActivity {

    private final static int MSG_ID_PLAY_END = 1;
    private final static int MSG_ID_UPDATE_VIDEO_TIME = 2;
    private final static int MSG_ID_UPDATE_SEEKBAR = 3;
    private final static int MSG_ID_DEVICE_SLEEP = 4;
    private final static int TERMINATE_TYPE_FINISH = -1;
    private final MyHandler mHandler = new MyHandler(this);
    private SharedPreferences session;
    private boolean isDefaultBackVoice;
    private ImageView mIvVolumeOpen;//静音
    private ImageView mImageViewBack;
    /**
     * Width and height parts of the 16:9 ratio that onCreate uses to size the player container
     * from the screen height.
     */
    private int mLayoutVideoWidth = 16;
    private int mLayoutVideoHight = 9;
    private ImageView mLinkPlayPauseView;// 播放与暂停 按钮
    private RelativeLayout mPlayerContainer;
    private RelativeLayout mPlayLoadingLayout; // 数据加载
    private TextView mCurTime;//开始时间
    private TextView mTotalTime;//结束时间
    //===================================
    private EasyCamPeerConnector peerConnector;      // 用于处理连接回调的类
    private MyIEasyCamStreamListener myIEasyCamStreamListener;
    private String did; //相对的did   用户传递回来的did
    private long mRecordId; // 拿到的录像id
    private long mPlayTime; // 拿到的回放时间
    private String password; //当前回放视频的密码
    /**
     * Handle returned by the peer connector; connection results for any other handle are ignored.
     */
    private int mhandle = -1;
    /**
     * Set when the stream reports the end of playback, so the next press of play restarts the
     * stream instead of only unpausing it.
     */
    private boolean isPlayEndVideo = false;//false 未结束  true 结束

    private Monitor mPlayMonitor;
    private SeekBar mRecordSeekBar;

    /**
     * Runs on the thread that created mHandler, and applies UI changes that the stream callback
     * posts from its own thread.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_PLAY_END:
                // At the end of playback the stream is closed and the controls are reset to a
                // paused state at zero, ready for a fresh start.
                Log.e("tanyi", "easyCamCloseStream  ");
                DevicesManage.getInstance().easyCamCloseStream(did);
                toPlayPauseVideo(false);
                mRecordSeekBar.setProgress(0);
                mCurTime.setText("00:00");
                isPlayEndVideo = true;
                break;

            case MSG_ID_UPDATE_VIDEO_TIME:

                mCurTime.setText(getRecordTime(msg.arg1));
                break;
            case MSG_ID_UPDATE_SEEKBAR:
                if (!isFinishing()) {
                    mRecordSeekBar.setProgress(msg.arg1);
                    Log.d("LinkBell", "Set seekbar progress to:" + msg.arg1);
                }
                break;

        }
    }

    /**
     * Formats whole seconds as mm:ss, e.g. 125 becomes 2 and 5, giving "02:05"; minutes are not
     * capped, so 3600 gives "60:00".
     */
    private static String getRecordTime(int secs) {
        int minute = secs / 60;
        int second = secs % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /**
     * The button's selected state means "playing", so pause is requested with the inverse of
     * isPlay.
     */
    private void toPlayPauseVideo(boolean isPlay) {
        mLinkPlayPauseView.setSelected(isPlay);
        DevicesManage.getInstance().easyCamPlaybackSetPause(mhandle, !isPlay);
    }

    /**
     * Teardown order: detach the monitor, log out the connection, close the stream, drop the
     * stream listener, then reset the monitor's device binding.
     */
    private void stopAndReleaseVideo() {
        unRegMonitor(did, 0, mPlayMonitor);
        terminateConnection(true, TERMINATE_TYPE_FINISH);
        DevicesManage.getInstance().easyCamCloseStream(did);
        DevicesManage.getInstance().easyCamUnRegStreamListener();
        myIEasyCamStreamListener = null;
        clearMonitor(mPlayMonitor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept on for the whole playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        setContentView(R.layout.activity_link_message_play_back_layout);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // The preferred audio state is read once here; the volume toggle changes only this field,
        // and the shown code never writes it back to preferences.
        isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        mPlayMonitor = findViewById(R.id.activity_link_play_back_Monitor);
        mPlayerContainer = findViewById(R.id.link_play_back_frameLayout);
        mCurTime = findViewById(R.id.tx_playBack_start_time);
        mTotalTime = findViewById(R.id.tx_playBack_end_time);
        mIvVolumeOpen = findViewById(R.id.iv_link_volume_open_close);
        mIvVolumeOpen.setSelected(isDefaultBackVoice);
        mImageViewBack = findViewById(R.id.iv_play_back_land);
        mPlayLoadingLayout = findViewById(R.id.playback_loading_layout);
        mRecordSeekBar = findViewById(R.id.link_play_back_SeekBar);
        // Returning true consumes every touch, so the seek bar shows progress only and cannot be
        // dragged to seek.
        mRecordSeekBar.setOnTouchListener((v, event) -> {
            return true;
        });

        mLinkPlayPauseView = findViewById(R.id.iv_link_playPause_view);
        // The play button stays disabled until the start-playback command reports success.
        mLinkPlayPauseView.setEnabled(false);
        mLinkPlayPauseView.setSelected(false);
        did = getIntent().getStringExtra("did");
        String record_id = getIntent().getStringExtra("record_id");
        String playback_data = getIntent().getStringExtra("playback_data");
        // A missing record id leaves mRecordId at 0; a non-numeric one makes parseLong throw.
        if (!TextUtils.isEmpty(record_id)) {
            mRecordId = Long.parseLong(record_id);
        }
        if (!TextUtils.isEmpty(playback_data)) {
            mPlayTime = parsePlaybackTimeByPush(playback_data);
        }
        password = getIntent().getStringExtra("password");
        // The monitor is bound and registered only when a device id was passed in.
        if (!TextUtils.isEmpty(did)) {
            setMonitor(did, 0, mPlayMonitor);
            regMonitor(did, 0, mPlayMonitor);
        }
        WindowManager wm = this.getWindowManager();

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenHight = metrics.heightPixels;
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mPlayerContainer.getLayoutParams());
        // Width is derived from the screen height at 16:9, e.g. a height of 1080 gives 1080 * 16 /
        // 9 = 1920; a height of -1 is MATCH_PARENT.
        mLayoutParams.width = screenHight * mLayoutVideoWidth / mLayoutVideoHight;
        mLayoutParams.height = -1;
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayerContainer.setLayoutParams(mLayoutParams);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        myIEasyCamStreamListener = new MyIEasyCamStreamListener();
        DevicesManage.getInstance().easyCamRegStreamListener(myIEasyCamStreamListener);
        mPlayLoadingLayout.setVisibility(View.VISIBLE);
        peerConnector = new EasyCamPeerConnector();
        // The returned handle is stored so that onConnectResult can match its callback against it.
        if (!peerConnector.isConnecting()) {
            mhandle = peerConnector.start(did, password);
        }
        setUpListeners();
    }

    /**
     * 推送时时间策略
     *
     * @param playback_data 时间
     * @return 时间戳
     */
    private long parsePlaybackTimeByPush(String playback_data) {
        // Expects "Y-M-D h:m:s" split on one space, and pads each time part to two digits, so hour
        // 8 becomes "08" in the compact "YMD hhmmss" string. The date parts are not padded. Any
        // missing part or non-numeric time part falls through to the catch and yields 0.
        try {
            String year = playback_data.split(" ")[0].split("-")[0];
            String month = playback_data.split(" ")[0].split("-")[1];
            String day = playback_data.split(" ")[0].split("-")[2];
            int hour = Integer.parseInt(playback_data.split(" ")[1].split(":")[0]);
            int minute = Integer.parseInt(playback_data.split(" ")[1].split(":")[1]);
            int second = Integer.parseInt(playback_data.split(" ")[1].split(":")[2]);
            String date = year + month + day + " " + String.format(Locale.ENGLISH, "%02d", hour) + String.format(Locale.ENGLISH, "%02d", minute) + String.format(Locale.ENGLISH, "%02d", second);
            return ObsTimeParser.time2Mills(date);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setUpListeners() {
        mIvVolumeOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the audio flag and applies it right away to the stream's audio output.
                if (mIvVolumeOpen.isSelected()) {
                    isDefaultBackVoice = false;
                } else {
                    isDefaultBackVoice = true;
                }
                mIvVolumeOpen.setSelected(isDefaultBackVoice);
                DevicesManage.getInstance().easyCamAudioPlay(isDefaultBackVoice);
            }
        });

        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });


        mLinkPlayPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means playing, so a press pauses. Otherwise it resumes, and if
                // playback had ended it also reopens the stream and resends the start command.
                if (mLinkPlayPauseView.isSelected()) {
                    toPlayPauseVideo(false);
                } else {
                    toPlayPauseVideo(true);
                    if (isPlayEndVideo) {
                        isPlayEndVideo = false;
                        toStartPlay();
                    }
                }
            }
        });
    }

    private void setMonitor(String did, int i, Monitor mPlayMonitor) {
        mPlayMonitor.setDID(did);
        mPlayMonitor.setMchannel(i);
    }

    private void regMonitor(String did, int i, Monitor mPlayMonitor) {
        DevicesManage.getInstance().regAVListener(did, i, mPlayMonitor);
    }

    private void unRegMonitor(String did, int i, Monitor mPlayMonitor) {
        DevicesManage.getInstance().unregAVListener(did, i, mPlayMonitor);
    }

    /**
     * Resets the monitor's device binding after it has been unregistered.
     */
    private void clearMonitor(Monitor monitor) {
        monitor.setDID("");
        monitor.setMchannel(-1);
    }

    /**
     * Shows a non-cancelable dialog with only an OK button; toFinish decides whether OK also
     * closes the activity. Nothing is shown once the activity is finishing.
     */
    private void showFailDialog(String title, String message, final boolean toFinish) {
        if (!isFinishing()) {
            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (toFinish) {
                                finish();
                            }
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Turns frame timestamps into elapsed playback time relative to the first video frame it
     * receives.
     */
    private class MyIEasyCamStreamListener implements IEasyCamStreamListener {
        // 音视频数据回调接口
        private int lastVideoFrameSec = 0;
        /**
         * Set to -1 until the first video frame arrives; that frame's timestamp becomes the zero
         * point for everything after it.
         */
        private long firstVideoFrameTimeStampMS = -1;

        /**
         * Called before each new start so that a replayed stream counts from zero again.
         */
        private void initFrameTime() {
            lastVideoFrameSec = 0;
            firstVideoFrameTimeStampMS = -1;
        }

        @Override
        public void callback(int handle, byte[] data, int dataLen, int payloadType, long timeStamp, int roundCount, int width, int height, int wifiDB, int ivpType, int ivpNum, IVPRect[] ivpRects, String uid, int sessionNo, boolean isPBEnd) {
            if (PlayLoadUtils.isVideoPlayLoad(payloadType)) {
                if (firstVideoFrameTimeStampMS == -1) {
                    firstVideoFrameTimeStampMS = timeStamp;
                }
                // The elapsed time is in milliseconds, the same unit as the seek bar maximum that
                // onCommandSuccess sets from the total time.
                long diffMS = timeStamp - firstVideoFrameTimeStampMS;
                if (diffMS >= 0) {
                    int videoFrameTimeSec = (int) (diffMS / 1000);
                    // The time text is posted only when the whole-second value changes, e.g.
                    // frames at 1200 ms and 1800 ms both give 1, so only the first of them posts.
                    // The seek bar is updated on every frame.
                    if (videoFrameTimeSec != lastVideoFrameSec) {
                        lastVideoFrameSec = videoFrameTimeSec;
                        Message msg = Message.obtain();
                        msg.what = MSG_ID_UPDATE_VIDEO_TIME;
                        msg.arg1 = lastVideoFrameSec;
                        mHandler.sendMessage(msg);
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_ID_UPDATE_SEEKBAR;
                    msg.arg1 = (int) diffMS;
                    mHandler.sendMessage(msg);
                } else {
                    // Frames older than the first one are skipped, so the displayed time never
                    // goes negative.
                    Log.e("tanyi", "timestamp is error");
                }
            }
            // The end flag is checked whatever the payload type, so the end-of-playback message
            // can arrive on a non-video packet.
            if (isPBEnd) {
                mHandler.sendEmptyMessage(MSG_ID_PLAY_END);
                Log.e("tanyi", "play end");
            }
        }
    }

    /**
     * Opens the stream on the current handle, resets the frame clock, then asks the device to play
     * the event identified by mRecordId at mPlayTime, sent in seconds.
     */
    private void toStartPlay() {
        DevicesManage.getInstance().easyCamOpenStream(mhandle, did, 1, 1);
        myIEasyCamStreamListener.initFrameTime();
        ECStartPlayEventRecordParam param = new ECStartPlayEventRecordParam();
        // mPlayTime is in milliseconds, so it is divided by 1000 before being narrowed to int.
        param.setEventTime((int) (mPlayTime / 1000));
        param.setEventId(mRecordId);
        EasyCamStartPlayEventRecordCommand command = new EasyCamStartPlayEventRecordCommand(mhandle, param);
        ECCommander.getInstance().send(command);
    }

    private class EasyCamStartPlayEventRecordCommand extends ECStartPlayEventRecordCommand {

        public EasyCamStartPlayEventRecordCommand(int handle, ECStartPlayEventRecordParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECStartPlayEventRecordCommand cmd, ECStartPlayEventRecordParam param) {
            // The result is ignored once the activity is finishing, because the views and dialogs
            // may no longer be usable.
            if (isFinishing()) {
                return;
            }
            DevicesManage.getInstance().easyCamAudioPlay(isDefaultBackVoice);
            mIvVolumeOpen.setSelected(isDefaultBackVoice);
            // The total time is in milliseconds: it is shown as mm:ss after dividing by 1000, and
            // used unchanged as the seek bar maximum.
            mTotalTime.setText(getRecordTime(param.getTotalTime() / 1000));
            mRecordSeekBar.setMax(param.getTotalTime());
            // The loading overlay is hidden on every result, success or error.
            mPlayLoadingLayout.setVisibility(View.GONE);
            int res = param.getResult();
            Log.e("tanyi", "回放指令发送成功：" + res);
            // Only a result of 0 enables playback, and it marks the button as playing. The -3 and
            // -6 dialogs leave the activity open; -1, -4 and any other code close it on OK.
            if (res == 0) {
                mLinkPlayPauseView.setEnabled(true);
                mLinkPlayPauseView.setSelected(true);
            } else if (res == -1) {
                showFailDialog(getString(R.string.link_dialog_Unfortunately), getString(R.string.link_remote_video_playback_fail_tf_not_exist), true);
            } else if (res == -3) {
                showFailDialog("", getString(R.string.link_remote_video_playback_fail_open_fail), false);
            } else if (res == -4) {
                showFailDialog("", getString(R.string.link_remote_video_playback_fail_exceed_max_connections), true);
            } else if (res == -6) {
                showFailDialog("", getString(R.string.link_remote_video_playback_fail_file_unexist), false);
            } else {
                showFailDialog("", getString(R.string.link_remote_video_playback_fail_unkown), true);
            }
        }

        @Override
        protected void onCommandFail(int error) {
            // A command that never returns a result closes the activity once the user confirms.
            if (!isFinishing()) {
                showFailDialog("", getString(R.string.link_remote_video_playback_fail_title), true);
            }
        }
    }

    /**
     * Keeps the id and password from the last start so that retry can reconnect with the same
     * credentials.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        static final int CONNECT_TIMEOUT = 30 * 1000;
        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            // Connects using the broadcast address from the current context and a 30-second
            // timeout; the returned handle becomes the new mhandle.
            return super.start(7, uid, password, BroastAddr.getAddr(LinkMessagePlayBackActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {

        }

        @Override
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent, int errCode) {
            if (!isFinishing()) {
                // A result for a handle other than the current one comes from an earlier attempt
                // and must not start playback.
                if (mhandle != handle) {
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }
                if (errCode == 0) {//连接成功
                    toStartPlay();
                } else {
                    onConnectFail(errCode, uid);
                }
            }
        }

        @Override
        protected void onConnectCancelled(String uid, boolean isTimeout) {
            isFinishing();
            // A cancel that is not a timeout closes the activity; a timeout is treated as error
            // -1, which shows the request-timeout dialog with a retry option.
            if (!isTimeout)
                finish();
            else
                onConnectFail(-1, uid);
        }
    }

    /**
     * Logs out the failed connection first, then maps the error code to a message. For -2 and -3,
     * null is passed as the retry button text; -1 and unknown codes keep the retry text.
     */
    private void onConnectFail(int errno, final String uid) {
        Log.d("LinkBell", "Connect fail:" + errno);
        terminateConnection(true, TERMINATE_TYPE_FINISH);
        String errMessage = getString(R.string.device_connect_failed);
        String leftBtnText = getString(R.string.reTry);
        switch (errno) {
            case -2:
                errMessage = getString(R.string.tips_wifi_wrongpassword);
                leftBtnText = null;
                break;

            case -3:
                errMessage = getString(R.string.connstus_connection_too_many);
                leftBtnText = null;
                break;

            case -1:
                errMessage = getString(R.string.request_timeout);
                break;
            default:
                break;
        }

        // Cancel closes the activity. Retry starts a new connection and stores its handle, so that
        // onConnectResult will accept the result for that handle.
        if (!isFinishing()) {
            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(errMessage)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(leftBtnText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mhandle = peerConnector.retry();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Synchronized so that calls from dialog, connector and destroy paths do not interleave while
     * mhandle is read and reset. A finish-type termination also drops all queued commands.
     */
    synchronized private void terminateConnection(boolean cancelCmd, int type) {
        if (type == TERMINATE_TYPE_FINISH)
            ECCommander.getInstance().dropAllCommand();
        // Logout runs off the UI thread; the handle is captured by the task before mhandle is
        // reset to -1 on the next line.
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAndReleaseVideo();
    }

    /**
     * Logs out one specific handle in the background, independent of any later change to mhandle.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... type) {
            mType = type[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Holds the activity only weakly, so messages still queued from the stream callback do not
     * keep a destroyed activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LinkMessagePlayBackActivity> reference;

        MyHandler(LinkMessagePlayBackActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            reference.get().handleMsg(msg);
        }
    }
}

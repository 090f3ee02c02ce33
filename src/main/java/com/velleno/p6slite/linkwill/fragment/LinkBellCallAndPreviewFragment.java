/*
 * Runs a doorbell call screen in two phases: a ringing phase with vibration, a looping ringtone
 * and a 60-second auto-close, and a connected phase that opens a peer connection, shows the device
 * video in a Monitor view, plays its audio and toggles two-way talk. onCreateView wires the views,
 * configures the Apm audio processor and starts the microphone thread when permission is present.
 * It then either answers at once (ring at least 60 s old) or starts ringing; answering calls
 * EasyCamPeerConnector.start, and onConnectResult opens the stream on success. The fields mhandle,
 * mIsTerminating and mIsMicrophoneMute are shared with the recording thread, which uses them to
 * decide whether captured frames are processed and sent. onDestroy tears it all down in order:
 * connection, monitor, stream, recording thread, then Apm.
 */
package com.velleno.p6slite.linkwill.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.rallaria.audio_process.Apm;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.activity.LinkVideoDeviceActivity;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECTalkControlCommand;
import com.velleno.p6slite.linkwill.model.ECTalkControlParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCircleProgressView;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * 门铃通话预览fragment
 * 用于支持门铃呼叫和门铃预览功能
 */
public class LinkBellCallAndPreviewFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back by onCreate; both sides must use the same
     * constants or the value arrives as null, 0 or false.
     */
    private static final String AGR_TIME = "time";
    private static final String AGR_PASSWORD = "password";
    private static final String AGR_UID = "uid";
    private static final String AGR_DEVICENAME = "deviceName";
    private static final String AGR_IMAGEURL = "imageUrl";
    private static final String AGR_SHARE_DEVICE = "shareDevice";
    private static final String AGR_ATTR2 = "attr2";
    private static final String AGR_DOOR_TAG = "doorTag";

    /**
     * Request code for the RECORD_AUDIO prompt, matched in onRequestPermissionsResult.
     */
    private static final int AUDIO_CODE = 108;
    /**
     * Request code for the app-details settings screen, matched in onActivityResult so the
     * permission is checked again on return.
     */
    private static final int REQUEST_SETTING = 1006;

    /**
     * Read in onStop: while true, the first stop only clears it; any later stop finishes the host
     * activity.
     */
    private boolean doorTag;

    /**
     * The handler keeps only a weak reference to the fragment, so a pending delayed message such
     * as the 60-second timeout does not hold the fragment in memory.
     */
    private MyHandler mHandler = new MyHandler(this);
    private RelativeLayout mLoadingLayout;
    /**
     * Connection handle returned by peerConnector.start; -1 means no connection. Read by the
     * recording thread, the talk commands and onConnectResult, and reset to -1 by
     * terminateConnection and ECTerminateTask.
     */
    private int mhandle = -1;
    /**
     * True from ECTerminateTask.onPreExecute until onPostExecute; while set, the recording thread
     * does not send talk data.
     */
    private boolean mIsTerminating = false;
    private EasyCamPeerConnector peerConnector;
    private MediaPlayer mMediaPlayer;
    /**
     * Starts true, so captured audio is dropped until a talk-enable command succeeds and clears
     * it.
     */
    private boolean mIsMicrophoneMute = true;
    /**
     * Incremented once per sent talk frame and passed to sendTalkData as the frame sequence.
     */
    private int mSequence = 0;
    private Apm mApm;
    /**
     * Lock taken in onDestroy around closing and clearing mApm.
     */
    private Object mApmSyncObj = new Object();

    /**
     * view Field
     */
    private ImageView mIvBellCall, mIvDoorBellSpeak, mIvDoorHangUp;
    private TextView mTxCallDeviceName, mTxConnectingName, mConnectingTime;
    private LinkLoadingDialog mLoadingDialog;
    private String mDoorMessageUrl;
    private Monitor mDoorBellMonitor;
    private RelativeLayout mRlPlayerLayout;
    private LinearLayout mDoorBellCallLayout, mDoorBellConnectLayout;
    private ImageView mIvDoorBellVolume, img_show,
            mHangUpConnecting, mMessagePhoto;
    private boolean mIsAudioRecordThreadRun;
    private LinkCircleProgressView mSpeakCircleProgressView;
    private Thread mAudioRecordThread;
    private AnimationDrawable animationDrawable;
    /**
     * Registered with EasyCamApi in onCreateView; it posts MSG_ID_DEVICE_SLEEP when the device
     * data stream breaks.
     */
    private MyCameraRecvDataBroken mCameraRecvDataBroken = new MyCameraRecvDataBroken();
    /**
     * 来电震动
     */
    private Vibrator mVibrator;
    /**
     * Constant params
     */
    public static final int MSG_ID_START_PLAY_MUSIC = 1;
    private static final int MSG_ID_CONFIG_NETWORK_FAIL = 2;
    /**
     * Also passed as the error code to showErrorDialog when a connect is refused because one is
     * already running, so that dialog shows -1.
     */
    private static final int MSG_ID_CALL_OUT_TIME = -1;
    private static final int MSG_ID_DEVICE_SLEEP = 4;
    /**
     * Type passed to ECTerminateTask for every termination.
     */
    private static final int TERMINATE_TYPE_FAIL = -2;

    private String mDevName;
    private String mDid;
    private String mPassWord;

    /**
     * Time of the ring in epoch milliseconds; onCreateView compares it with the current time
     * against a 60000 ms threshold.
     */
    private long mDoorTime;
    private boolean mIsShareDevice;
    /**
     * Permission codes for a shared device: "5" is required for the volume toggle and "4" for
     * talk. A null or empty list allows both.
     */
    private ArrayList<String> mAttr2List;
    /**
     * Saved in onAttach so the ringtone can be created from a Context that is not looked up again
     * through getActivity.
     */
    private Context mActivity = null;
    /**
     * 初始化activity 用户获取context，建立连接时候MediaPlayer中使用，MediaPlayer不使用getActivity
     * （），或为空造成报错
     *
     * @param context
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    /**
     * onCreate casts the list back to ArrayList, so attr must be an ArrayList or null. doorTag is
     * unboxed by putBoolean and must not be null.
     */
    public static LinkBellCallAndPreviewFragment newInstance(String did, String pwd,
                                                             String devName, String imageUrl,
                                                             long time, boolean shareDevice, List<String> attr, Boolean doorTag) {
        Bundle args = new Bundle();
        args.putString(AGR_UID, did);
        args.putString(AGR_DEVICENAME, devName);
        args.putString(AGR_PASSWORD, pwd);
        args.putString(AGR_IMAGEURL, imageUrl);
        args.putLong(AGR_TIME, time);
        args.putBoolean(AGR_SHARE_DEVICE, shareDevice);
        args.putSerializable(AGR_ATTR2, (Serializable) attr);
        args.putBoolean(AGR_DOOR_TAG, doorTag);

        LinkBellCallAndPreviewFragment fragment = new LinkBellCallAndPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default; mDoorTime stays 0, so the elapsed-time
        // check in onCreateView exceeds 60000 and the screen connects at once.
        if (getArguments() != null) {
            mDevName = getArguments().getString(AGR_DEVICENAME);
            mDid = getArguments().getString(AGR_UID);
            mPassWord = getArguments().getString(AGR_PASSWORD);
            mDoorMessageUrl = getArguments().getString(AGR_IMAGEURL);
            mDoorTime = getArguments().getLong(AGR_TIME);
            mIsShareDevice = getArguments().getBoolean(AGR_SHARE_DEVICE);
            doorTag = getArguments().getBoolean(AGR_DOOR_TAG);
            mAttr2List = (ArrayList<String>)getArguments().getSerializable(AGR_ATTR2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_link_bell_call_preview_layout, container, false);
        mDoorBellCallLayout = view.findViewById(R.id.ll_link_door_bell_connecting_layout);
        mDoorBellConnectLayout = view.findViewById(R.id.ll_link_door_bell_connected_layout);
        mTxConnectingName = view.findViewById(R.id.tx_door_bell_connecting_name);
        mTxCallDeviceName = view.findViewById(R.id.tx_doorbell_device_name);
        mConnectingTime = view.findViewById(R.id.tx_door_bell_connecting_time);
        mIvDoorBellVolume = view.findViewById(R.id.iv_door_bell_volume);
        mIvDoorBellSpeak = view.findViewById(R.id.iv_door_bell_speak);
        mHangUpConnecting = view.findViewById(R.id.iv_hang_up_connecting);
        img_show = view.findViewById(R.id.img_show);
        // The background of img_show must be an AnimationDrawable. It is started and stopped as
        // the talking indicator by the talk command callbacks.
        animationDrawable = (AnimationDrawable) img_show.getBackground();
        mMessagePhoto = view.findViewById(R.id.iv_link_door_message_photo);
        mSpeakCircleProgressView = view.findViewById(R.id.link_speak_CircleProgressView);
        // The door snapshot loads only when a URL was given; if the load fails, Glide shows the
        // camera-off drawable instead.
        if (!TextUtils.isEmpty(mDoorMessageUrl)) {
            Glide.with(getActivity()).load(mDoorMessageUrl)
                    .error(R.drawable.link_camera_led_off)
                    .into(mMessagePhoto);
        }
        mTxCallDeviceName.setText(mDevName);
        mTxConnectingName.setText(mDevName);
        mIvDoorHangUp = view.findViewById(R.id.Iv_door_bell_hang_up);
        mIvBellCall = view.findViewById(R.id.Iv_door_bell_call);
        mLoadingLayout = view.findViewById(R.id.doorBell_player_loading_layout);
        mRlPlayerLayout = view.findViewById(R.id.rl_door_bell_player_layout);
        mDoorBellMonitor = view.findViewById(R.id.door_bell_monitor);
        mLoadingDialog = new LinkLoadingDialog.Builder(getActivity()).setCancelable(false).create();
        // Binds the Monitor to the device on channel 0, then registers it for the device's AV
        // frames. onDestroy undoes this with unRegMonitor and clearMonitor.
        setMonitor(mDid, 0, mDoorBellMonitor);
        regMonitor(mDid, 0, mDoorBellMonitor);
        peerConnector = new EasyCamPeerConnector();
        mVibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        initListener();
        // Configures high-pass filtering, clock-drift compensation, mobile echo control in
        // speakerphone mode and low-level noise suppression, with voice detection off. If
        // construction throws, the stack trace is printed and mApm stays null.
        try {
            mApm = new Apm(true, true, true, false, true,true,false);
            mApm.HighPassFilter(true);
            mApm.AECClockDriftCompensation(true);
            mApm.AECMSetSuppressionLevel(Apm.AECM_RoutingMode.Speakerphone);
            mApm.AECM(true);
            mApm.NSSetLevel(Apm.NS_Level.Low);
            mApm.NS(true);
            mApm.VAD(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without permission no thread starts here; it is started later from
        // onRequestPermissionsResult once the user grants RECORD_AUDIO.
        if (PermissionUtils.hasAudioPermission(getActivity())) {
            mIsAudioRecordThreadRun = true;
            mAudioRecordThread = new Thread(RecordAudioRunnable);
            mAudioRecordThread.start();
        }
        EasyCamApi api = EasyCamApi.getInstance();
        api.setmOnCameraRecvDataBrokenCallBack(mCameraRecvDataBroken);
        // Talk stays disabled until connectSuccess enables it after a successful connect.
        mIvDoorBellSpeak.setEnabled(false);
        // Example: a ring 90 s old skips ringing and connects immediately. A ring 20 s old rings
        // and schedules the auto-close a full 60 s from now, not the remaining 40 s.
        if (System.currentTimeMillis() - mDoorTime >= 60000) {
            mDoorBellCallLayout.setVisibility(View.GONE);
            mDoorBellConnectLayout.setVisibility(View.VISIBLE);
            // A connect starts only when none is in progress and no handle is held; otherwise the
            // error dialog appears and closes the screen.
            if (!peerConnector.isConnecting() && mhandle < 0) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mhandle = peerConnector.start(mDid, mPassWord);
            } else {
                showErrorDialog(MSG_ID_CALL_OUT_TIME);
            }
        } else {
            if (mVibrator != null) { //震动
                // Pattern {1000, 1000} with repeat index 0 means wait 1 s, vibrate 1 s, and loop
                // until cancel() is called.
                mVibrator.vibrate(new long[]{1000, 1000}, 0);
            }
            AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            //判断是否时静音模式
            if (audioService != null && AudioManager.RINGER_MODE_NORMAL == audioService.getRingerMode()) {
                mHandler.sendEmptyMessageDelayed(MSG_ID_START_PLAY_MUSIC, 500);
            }
            mHandler.sendEmptyMessageDelayed(MSG_ID_CALL_OUT_TIME, 60000);
        }
        return view;
    }

    /**
     * Runs on mHandler's thread. The timeout stops the ring and vibration and finishes the
     * activity, the music message creates the looping ringtone, and device sleep shows the
     * broken-data dialog.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_CALL_OUT_TIME:
                if (mMediaPlayer != null) { //停止播放
                    mMediaPlayer.stop();
                }
                if (mVibrator != null) { //取消震动
                    mVibrator.cancel();
                }
                if (getActivity() != null) //关闭界面
                    getActivity().finish();
                break;
            case MSG_ID_START_PLAY_MUSIC:
                if (mActivity != null) { //播放声音
                    mMediaPlayer = MediaPlayer.create(mActivity, R.raw.call);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.start();
                }
                break;
            case MSG_ID_DEVICE_SLEEP:
                if (getActivity() != null)
                    showSleepErrorDialog();
                break;
        }
    }

    /**
     * Points the Monitor at the device id and channel corh before it is registered with
     * DevicesManage.
     */
    private void setMonitor(String did, int corh, Monitor doorBellMonitor) {
        doorBellMonitor.setDID(did);
        Log.e("dev_", corh + "");
        doorBellMonitor.setMchannel(corh);
    }

    private void regMonitor(String did, int corh, Monitor doorBellMonitor) {
        DevicesManage.getInstance().regAVListener(did, corh, doorBellMonitor);
    }

    private void unRegMonitor(String did, int corh, Monitor doorBellMonitor) {
        DevicesManage.getInstance().unregAVListener(did, corh, doorBellMonitor);
    }

    private void initListener() {
        mIvDoorHangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending timeout is dropped before the screen closes so it cannot fire
                // afterwards.
                mHandler.removeMessages(MSG_ID_CALL_OUT_TIME);
                if (mMediaPlayer != null) { //停止播放
                    mMediaPlayer.stop();
                }
                if (mVibrator != null) { //取消震动
                    mVibrator.cancel();
                }
                getActivity().finish();
            }
        });
        mIvBellCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the timeout is what keeps an answered call open; otherwise the
                // 60-second message would finish the activity mid-call.
                mHandler.removeMessages(MSG_ID_CALL_OUT_TIME);
                if (mMediaPlayer != null) { //停止播放
                    mMediaPlayer.stop();
                }
                if (mVibrator != null) { //取消震动
                    mVibrator.cancel();
                }
                mDoorBellCallLayout.setVisibility(View.GONE);
                mDoorBellConnectLayout.setVisibility(View.VISIBLE);
                if (!peerConnector.isConnecting() && mhandle < 0) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mhandle = peerConnector.start(mDid, mPassWord);
                } else {
                    showErrorDialog(MSG_ID_CALL_OUT_TIME);
                }
            }
        });
        mIvDoorBellVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shared devices with a non-empty permission list are checked; owned devices,
                // or a null or empty list, skip the check.
                if (mIsShareDevice && mAttr2List != null && mAttr2List.size() > 0 && !mAttr2List.contains("5")) {
                    ToastUtil.showToast(getActivity(), getString(R.string.permission_no_access));
                    return;
                }
                // The selected state mirrors whether device audio is playing; connectSuccess sets
                // it to selected when audio starts.
                if (mIvDoorBellVolume.isSelected()) { //静音
                    mIvDoorBellVolume.setSelected(false);
                    DevicesManage.getInstance().easyCamAudioPlay(false);
                } else { //播放声音
                    mIvDoorBellVolume.setSelected(true);
                    DevicesManage.getInstance().easyCamAudioPlay(true);
                }
            }
        });
        mHangUpConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mIvDoorBellSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is missing, this tap only triggers the permission request and
                // changes nothing else.
                if (startCheckPermission()) {
                    if (mIsShareDevice && mAttr2List != null && mAttr2List.size() > 0 && !mAttr2List.contains("4")) {
                        ToastUtil.showToast(getActivity(), getString(R.string.permission_no_access));
                        return;
                    }
                    mSpeakCircleProgressView.setVisibility(View.VISIBLE);
                    mSpeakCircleProgressView.setShowTick(false);
                    // When talk is off, a command with isClose=true is sent first; its success
                    // callback then sends enable=true, so opening talk takes two round trips and
                    // gets the longer 10 s progress animation. Turning talk off is a single
                    // disable command with a 5 s animation.
                    if (!v.isSelected()) {
                        mSpeakCircleProgressView.showAnimation(100, 10 * 1000);
                        onMicEnabled(false, true);
                    } else {
                        mSpeakCircleProgressView.showAnimation(100, 5 * 1000);
                        onMicEnabled(false, false);
                    }
                    // The button stays disabled until a talk command callback enables it again,
                    // which blocks overlapping toggles.
                    mIvDoorBellSpeak.setEnabled(false);
                }
            }
        });
    }

    /**
     * Shows the failure code to the user, then logs out whatever handle is current.
     */
    private void onConnectFail(int result, final String uid) {
        showErrorDialog(result);
        Log.d("LinkBell", "Connect fail:");
        terminateConnection(true, TERMINATE_TYPE_FAIL);
    }

    /**
     * The current handle is handed to a background ECTerminateTask and mhandle is cleared at once,
     * so a new start is allowed and the recording thread stops sending to the old handle.
     */
    private synchronized void terminateConnection(boolean noWaiting, int type) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    /**
     * Builds the enable/close parameters and sends them on the current mhandle through the
     * ECCommander singleton. It always returns true; the outcome arrives in
     * TalkOnOffControlCommand's callbacks.
     */
    protected boolean onMicEnabled(boolean enabled, boolean isClose) {
        Log.d("LinkBell", "onMicEnabled, enabled:" + enabled + ",handle:" + mhandle);
        ECTalkControlParam param = new ECTalkControlParam();
        param.setIsEnable(enabled);
        param.setmIsClose(isClose);
        ECTalkControlCommand cmd = new TalkOnOffControlCommand(mhandle, param);
        ECCommander.getInstance().send(cmd);
        return true;
    }

    /**
     * The message is the failure text with the raw code appended, for example -1 for a timeout.
     * The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
     * Nothing is shown once the fragment is detached.
     */
    private void showErrorDialog(int error) {
        if (getActivity() != null) {
            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(getActivity())
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(getString(R.string.device_connect_failed) + error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }


    /**
     * Forwards messages to handleMsg only while the fragment is still reachable; after collection,
     * messages are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<LinkBellCallAndPreviewFragment> reference;

        MyHandler(LinkBellCallAndPreviewFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LinkBellCallAndPreviewFragment fragment = reference.get();
            if (fragment != null) {
                fragment.handleMsg(msg);
            }
        }

    }


    @Override
    public void onDestroy() {
        // Teardown order: the timer, ringtone and vibration stop first, then the connection is
        // terminated, the monitor and stream listener are released, and finally the recording
        // thread is stopped before Apm is closed.
        super.onDestroy();
        Log.e("tanyi", "LinkBellCallAndPreviewFragment on Destroy");
        RecordingTimer.stop();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        unRegMonitor(mDid, 0, mDoorBellMonitor);
        DevicesManage.getInstance().easyCamCloseStream(mDid);
        DevicesManage.getInstance().easyCamUnRegStreamListener();
        clearMonitor(mDoorBellMonitor);
        // Muting first means the recording loop stops calling Apm; the flag and join then ensure
        // the thread has left its loop and released AudioRecord before mApm is closed below.
        mIsMicrophoneMute = true;
        mIsAudioRecordThreadRun = false;
        if (mAudioRecordThread != null) {
            try {
                // Blocks the calling thread until the recording loop sees the cleared flag after
                // its current frame read returns.
                mAudioRecordThread.join();
                mAudioRecordThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (mApmSyncObj) {
            if (mApm != null) {
                mApm.close();
                mApm = null;
            }
        }
    }

    /**
     * Resets the Monitor's device id and sets channel -1, reversing setMonitor.
     */
    private void clearMonitor(Monitor doorBellMonitor) {
        doorBellMonitor.setDID("");
        doorBellMonitor.setMchannel(-1);
    }

    /**
     * Shown when the device stream breaks; OK dismisses the loading dialog and finishes the
     * activity.
     */
    private void showSleepErrorDialog() {
        if (getActivity() != null) {
            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(getActivity()).setTitle("")
                    .setMessage(getString(R.string.link_recv_data_broken_msg))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (getActivity() != null) {
                                mLoadingDialog.toDismiss();
                                getActivity().finish();
                            }
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a LinkVideoDeviceActivity or the cast throws; it is marked as currently
        // showing the door screen.
        LinkVideoDeviceActivity activity = (LinkVideoDeviceActivity) getActivity();
        activity.isShowDoor = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Example: with doorTag true, the first onStop only clears the flag and the screen
        // survives; a second onStop finishes the activity.
        if (doorTag) {
            doorTag = false;
        } else {
            getActivity().finish();
        }
    }

    /**
     * Call-duration display driven by one static Timer that is shared by all instances; schedule
     * does nothing while a timer already exists, and stop cancels it so a later call can schedule
     * a new one.
     */
    private static class RecordingTimer extends TimerTask {

        static private Timer sTimer = null;
        private TextView disp;
        private int recTime;

        static private void schedule(TextView disp) {
            if (sTimer == null) {
                sTimer = new Timer();
                // The first tick runs immediately and then one tick follows every 1000 ms, so the
                // display starts at 00:00 and counts whole seconds.
                sTimer.schedule(new RecordingTimer(disp), 0, 1000);
            }
        }

        static public void stop() {
            if (sTimer != null) {
                sTimer.cancel();
                sTimer = null;
            }
        }

        private RecordingTimer(TextView disp) {
            this.disp = disp;
        }

        @Override
        public void run() {
            // Example: recTime 75 gives 75 % 3600 / 60 = 1 and 75 % 60 = 15, so "01:15". At 3600 s
            // the display wraps back to "00:00" because hours are not shown.
            final String time = String.format(Locale.getDefault(), "%02d:%02d", recTime % 3600 / 60, recTime % 60);
            // The tick runs on the Timer thread, so the text update is posted to the view's UI
            // thread.
            disp.post(new Runnable() {
                @Override
                public void run() {
                    disp.setText(time);
                }
            });
            recTime++;
        }

    }

    /**
     * Handles talk toggle results and updates the speak button, the mute flag and the talking
     * animation.
     */
    private class TalkOnOffControlCommand extends ECTalkControlCommand {
        TalkOnOffControlCommand(int connectHandle, ECTalkControlParam param) {
            super(connectHandle, param);
        }

        @Override
        protected void onCommandSuccess(ECTalkControlCommand cmd, ECTalkControlParam result) {
            Log.d("LinkBell", "Talk on off success, enalbe:" + result.getIsEnable());
            // This is the first step of opening talk: once the close succeeds, the enable command
            // is sent, and the UI is updated only when that second result arrives.
            if(result.ismIsClose()){
                onMicEnabled(true, false);
                return;
            }
            mSpeakCircleProgressView.setVisibility(View.INVISIBLE);
            // Clearing the mute flag is what lets the recording thread start processing and
            // sending frames.
            mIsMicrophoneMute = !result.getIsEnable();
            if (!mIsMicrophoneMute) {
                img_show.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                img_show.setVisibility(View.GONE);
                animationDrawable.stop();
            }
            mIvDoorBellSpeak.setEnabled(true);
            // Results 1 and -1 are treated as accepted and the button shows the new state; any
            // other value keeps the previous selection and shows the busy toast.
            if (result.getOpenTalkResult() == 1 || result.getOpenTalkResult() == -1) {
                if (getActivity() != null)
                    mIvDoorBellSpeak.setSelected(result.getIsEnable());
            } else {
                if (getActivity() != null) {
                    mIvDoorBellSpeak.setSelected(!result.getIsEnable());
                    ToastUtil.showToast(getContext(), getString(R.string.link_talk_is_busy));
                }
            }
        }

        @Override
        protected void onCommandFail(int code, ECTalkControlParam result) {
            if (getActivity() != null) {
                if(result.ismIsClose()){
                    onMicEnabled(true, false);
                    return;
                }
                mSpeakCircleProgressView.setVisibility(View.INVISIBLE);
                mIvDoorBellSpeak.setEnabled(true);
                mIvDoorBellSpeak.setSelected(!result.getIsEnable());
                if (!mIsMicrophoneMute) {
                    img_show.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                } else {
                    img_show.setVisibility(View.GONE);
                    animationDrawable.stop();
                }
                String result_str = getString(R.string.talk_do_failed) + "(" + code + ")";
                ToastUtil.showToast(getActivity(), result_str);
            }

        }

    }


    private class EasyCamPeerConnector extends ECPeerConnector {

        /**
         * Connect timeout in milliseconds, passed to ECPeerConnector.start.
         */
        static final int CONNECT_TIMEOUT = 30000;
        private String mUid;
        private String mPassword;

        /**
         * Remembers uid and password for retry, then starts the connect using the LAN broadcast
         * address from BroastAddr. The returned handle is stored in mhandle by the caller.
         */
        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            return super.start(7, uid, password, BroastAddr.getAddr(getActivity()), CONNECT_TIMEOUT, 1, 1);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int connectHandle, String peerId) {
        }

        /**
         * Results whose handle no longer matches mhandle come from an earlier attempt and are
         * ignored. connectresult 0 starts the duration timer and the stream; any other value is
         * shown as the failure code and the connection is terminated.
         */
        @Override
        protected void onConnectResult(int connectHandle, String peerId, int skey, int surpportDeviceType, int useDot1x, int connectresult) {
            if (getActivity() != null) {
                mLoadingLayout.setVisibility(View.GONE);
                if (mhandle == connectHandle) {
                    if (connectresult == 0) {
                        Log.e("tanyi", "onConnectResult " + connectresult);
                        mhandle = connectHandle;
                        RecordingTimer.schedule(mConnectingTime);
                        connectSuccess();
                    } else {
                        onConnectFail(connectresult, peerId);
                    }
                } else {
                    Log.d("LinkBell", "Ignore old connect result");
                }
            }
        }

        /**
         * Opens the stream on the new handle, turns device audio on and syncs the volume button,
         * then enables talk.
         */
        private void connectSuccess() {
            DevicesManage.getInstance().easyCamOpenStream(mhandle, mUid, 1, 1);
            DevicesManage.getInstance().easyCamAudioPlay(true);
            mIvDoorBellVolume.setSelected(true);
            mIvDoorBellSpeak.setEnabled(true);
        }

        /**
         * A user cancel just closes the screen; a timeout is reported as failure code -1 and also
         * posts MSG_ID_CONFIG_NETWORK_FAIL.
         */
        @Override
        protected void onConnectCancelled(String peerId, boolean isTimeout) {
            if (!isTimeout) {
                getActivity().finish();
            } else {
                onConnectFail(-1, peerId);
                mHandler.sendEmptyMessage(MSG_ID_CONFIG_NETWORK_FAIL);
            }
        }

    }

    /**
     * The callback only posts a message, so the dialog is built on mHandler's thread rather than
     * on the caller's thread.
     */
    private class MyCameraRecvDataBroken implements EasyCamApi.OnCameraRecvDataBrokenCallBack {
        @Override
        public void recvDataBroken(int handle, int port, int lostConnectReason) {
            mHandler.sendEmptyMessage(MSG_ID_DEVICE_SLEEP);
        }
    }

    private Runnable RecordAudioRunnable = new Runnable() {
        // 160 samples of 16-bit mono at 16 kHz is 10 ms of audio, or 320 bytes per frame.
        private final int AEC_FRAME_SIZE = 160; // 10ms @double byte/sample and 16k sample rate
        private AudioRecord mRecorder;
        private int mAudioBufSize;

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                // The recorder buffer is twice the platform minimum for 16 kHz mono PCM16, while
                // each read takes one 320-byte frame.
                mAudioBufSize = AudioRecord.getMinBufferSize(16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        mAudioBufSize * 2);
                byte[] encBuf = new byte[AEC_FRAME_SIZE * 2];
                short[] aecBuf = new short[AEC_FRAME_SIZE];

                // Recording starts only if the recorder initialised; an uninitialised recorder
                // makes read return an error code, which the checks below handle.
                if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    mRecorder.startRecording();
                }
                if (mRecorder != null) {
                    while (mIsAudioRecordThreadRun) {
                        int ret = mRecorder.read(encBuf, 0, AEC_FRAME_SIZE * 2);
                        // Invalid-operation and bad-value results skip the frame and read again; 0
                        // or a generic error ends the loop.
                        if (ret == AudioRecord.ERROR_INVALID_OPERATION || ret == AudioRecord.ERROR_BAD_VALUE) {
                            continue;
                        }
                        if (ret == 0 || ret == AudioRecord.ERROR) {
                            break;
                        }
                        // Frames read while muted are discarded. Otherwise the little-endian bytes
                        // are copied into aecBuf, passed through echo cancellation and noise
                        // suppression in place, and sent.
                        if (!mIsMicrophoneMute) {
                            ByteBuffer fromBuf = ByteBuffer.wrap(encBuf);
                            fromBuf.order(ByteOrder.LITTLE_ENDIAN);
                            ShortBuffer toBuf = fromBuf.asShortBuffer();
                            toBuf.get(aecBuf);
                            mApm.SetStreamDelay(30);
                            mApm.ProcessCaptureStream(aecBuf, 0);
                            // Frames are sent only while a handle is held and no termination is
                            // running.
                            if (mhandle >= 0 && !mIsTerminating) {
                                // The processed samples are written back into encBuf in the same
                                // little-endian order, so the bytes sent are the filtered audio
                                // and not the raw capture.
                                ByteBuffer vb = ByteBuffer.wrap(encBuf);
                                vb.order(ByteOrder.LITTLE_ENDIAN);
                                ShortBuffer sb = vb.asShortBuffer();
                                sb.put(aecBuf);
                                EasyCamApi.getInstance().sendTalkData(mhandle, encBuf, AEC_FRAME_SIZE * 2, 0, mSequence);
                                mSequence++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the loop ends or throws; stop() is called only on an initialised
            // recorder, and release() always frees it.
            if (mRecorder != null) {
                if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    mRecorder.stop();
                }
                if (mRecorder != null) {
                    mRecorder.release();
                }
            }
        }
    };


    /**
     * Logs out one connection off the main thread. The handle is captured at construction, so
     * later changes to mhandle do not change which connection is closed.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the recording thread stops
            // sending before logOut begins.
            mIsTerminating = true;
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
            // Runs on the main thread after logOut returns; it clears the handle and lets sending
            // resume for a later connection.
            mhandle = -1;
            mIsTerminating = false;
        }

    }



    /**
     * Returns true only when RECORD_AUDIO is already granted; otherwise it starts the system
     * prompt and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean startCheckPermission() {
        if (!PermissionUtils.hasAudioPermission(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant starts the recording thread. A denial that still allows a rationale returns
        // quietly; a denial without one, such as after "don't ask again", shows the dialog that
        // leads to the app settings.
        if (requestCode == AUDIO_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                        Log.e("dev_", flag + permissions[i]);
                        if (flag) {
                            return;
                        } else {
                            showPermissionTipsDialog();
                            return;
                        }
                    } else {
                        mIsAudioRecordThreadRun = true;
                        mAudioRecordThread = new Thread(RecordAudioRunnable);
                        mAudioRecordThread.start();
                    }
                }
            }
        }
    }

    /**
     * Cancel only closes the dialog; the positive button opens the app-details settings screen.
     */
    private void showPermissionTipsDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_content) + "\n1." + getString(R.string.permission_detail2))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startAppSettings();
                    }
                })
                .show();
    }

    /**
     * Stays true while the settings screen is open, so a second tap cannot launch it again before
     * onActivityResult clears it.
     */
    private boolean isGoSetttings = false;

    private void startAppSettings() {
        if (!isGoSetttings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_SETTING);
            isGoSetttings = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings the guard is cleared and permission is checked again; if it is
        // still denied, the system prompt is requested once more.
        if (requestCode == REQUEST_SETTING) {
            isGoSetttings = false;
            startCheckPermission();
        }
    }
}

/*
 * Rings for an incoming one-button call from a device and lets the user answer, talk or hang up.
 * The screen vibrates, plays a ringtone in normal ringer mode, and closes itself after 30 seconds
 * unless the call is answered or hung up. Answering or hanging up runs a reconnection check
 * through ReConnectManager. On success it does one of four things: ends the call, hands off to a
 * live video screen for call devices, first switches a half-duplex device to full duplex, or opens
 * the stream in place with a monitor view and an elapsed-time counter. The fields curDeviceInfo,
 * isHangUp, isHalfMode, mode and mJumpingToVideoCallLive are shared across these steps. In
 * onDestroy they decide which streams to close and whether the device's original intercom mode is
 * sent back.
 */
package com.velleno.p6slite.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.intercom.CmdIntercom;
import com.velleno.p6slite.cmd.p2p.CmdCall;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.cmd.system.CmdDeviceOneButtonCall;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.intercom.IntercomMode;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.view.iosstyle.IosStyleDialog;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class KeyToCallActivity extends BaseActivity {
    private static final String YES = "yes";
    private static final String QUALITY_MAX = Integer.toString(1);
    /**
     * Message id for the ring timeout. It is posted 30 s after setUpView and removed when the user
     * answers, hangs up, or the call is found to be stale.
     */
    private static final int MSG_ID_CALL_OUT_TIME = -1;
    private Dialog exitDialog;
    private MediaPlayer mMediaPlayer;
    private ImageView mIvDoorHangUp;
    private ImageView mIvBellCall;
    private ImageView mHangUpConnecting;
    private ImageView mIvDoorBellSpeak;
    private ImageView mIvDoorBellVolume;
    public static final int MSG_ID_START_PLAY_MUSIC = 1;
    /**
     * Broadcast action that closes this screen, but only when its "did" extra equals currentDid.
     */
    public static final String HANG_UP_THE_ONE_CLICK_CALL = "hang_up_the_one_click_call";
    private Vibrator mVibrator;
    private AnimationDrawable animationDrawable;
    private ImageView img_show;
    private DatabaseManager dm;
    /**
     * Timestamp of the push that raised the call. Parsed by DateUtils.dateToStamps in
     * setUpListeners; a value older than 60 s closes the screen at once.
     */
    private String time;

    private String splashActivity_time;

    private LinearLayout mDoorBellCallLayout;
    private LinearLayout mDoorBellConnectLayout;
    private Monitor mDoorBellMonitor;
    MonitorInfo monitorInfo;
    private TextView mConnectingTime;
    private TextView mTxCallDeviceName;
    private TextView mTxConnectingName;
    private TextView tv_content;
    private ImageView mMessagePhoto;
    /**
     * Notification id from the launching intent; -1 means there is no notification to cancel.
     */
    private int notifyID;
    private String currentDid;
    /**
     * Drives both the delayed ringtone start and the 30 s timeout through handleMsg.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Permission tokens from the device's attr2, split on commas in actionAfterConn. When attr3 is
     * positive, speaking needs "4" and volume needs "5".
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * When true, lets exactly one onStop pass without finishing; onStop then clears it.
     */
    private boolean callTag = false;
    /**
     * Set by the hang-up button so that a successful reconnection ends the call instead of
     * connecting.
     */
    private boolean isHangUp = false;
    /**
     * A new instance is made for each checkDev call and unregistered on reconnect success and in
     * onDestroy.
     */
    private CmdManager cmdManagerForRecoo;
    /**
     * Set only by the getIntercomMode reply when the device reports HalfDuplex. It makes reconnect
     * success switch to FullDuplex before connecting.
     */
    private boolean isHalfMode = false;
    /**
     * Set just before handing off to the live screen. While true, onDestroy leaves the talk, video
     * and audio streams open for that screen.
     */
    private boolean mJumpingToVideoCallLive = false;

    public DeviceInfo curDeviceInfo;
    private ViewGroup decorViewGroup;
    private View statusBarView;


    @Override
    protected int getLayoutId() {
        return R.layout.key_to_call_activity_layout;
    }


    /**
     * Runs on the main thread through MyHandler. The start message creates a looping ringtone; the
     * timeout message silences ring and vibration and closes the screen.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_START_PLAY_MUSIC:
                // The player exists only once this message fires, which setUpView schedules only
                // in normal ringer mode; onDestroy releases it.
                mMediaPlayer = MediaPlayer.create(this, R.raw.call);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
                break;
            case MSG_ID_CALL_OUT_TIME:
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
                finish();
                break;
        }
    }

    @Override
    protected void initWindowParams() {
        super.initWindowParams();
        // Lets the ringing screen appear over the lock screen, wake the display and stay on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.link_door_bell_call_layout_bg, false);
        setTitleColor();
        hideCommonTitle();
        callTag = getIntent().getBooleanExtra("callTag", false);
        boolean isNotify = getIntent().getBooleanExtra("isNotify", false);
        time = getIntent().getStringExtra("time");
        splashActivity_time = getIntent().getStringExtra("splashActivity_time");
        notifyID = getIntent().getIntExtra("notifyID", -1);
        // Removes the notification that opened this screen, so it does not stay in the shade while
        // the call is shown.
        if (notifyID != -1) cancelNotification(notifyID);
        // When opened from a notification while no recent task has MainActivity as its base, the
        // screen closes before any ringing starts.
        if (isNotify) {
            if (!isExsitMianActivity(MainActivity.class)) {
                finish();
                return;
            }
        }
        regFilter();
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (mVibrator != null) {
            // Pattern {1000, 1000} with repeat index 0: wait 1 s, vibrate 1 s, and repeat from the
            // start until cancel() is called.
            mVibrator.vibrate(new long[]{1000, 1000}, 0);
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Silent and vibrate ringer modes get vibration only. The ringtone starts 500 ms later
            // through MSG_ID_START_PLAY_MUSIC.
            if (AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode()) {
                mHandler.sendEmptyMessageDelayed(MSG_ID_START_PLAY_MUSIC, 500);
            }
        }
        mHandler.sendEmptyMessageDelayed(MSG_ID_CALL_OUT_TIME, 30 * 1000);
        mIvDoorHangUp = findViewById(R.id.Iv_door_bell_hang_up);
        mIvBellCall = findViewById(R.id.Iv_door_bell_call);
        mHangUpConnecting = findViewById(R.id.iv_hang_up_connecting);
        mIvDoorBellSpeak = findViewById(R.id.iv_door_bell_speak);
        mIvDoorBellVolume = findViewById(R.id.iv_door_bell_volume);
        img_show = findViewById(R.id.img_show);
        // The cast requires img_show's layout background to be an AnimationDrawable; talk and
        // stopTalk start and stop it.
        animationDrawable = (AnimationDrawable) img_show.getBackground();
        mDoorBellCallLayout = findViewById(R.id.ll_link_door_bell_connecting_layout);
        mDoorBellConnectLayout = findViewById(R.id.ll_link_door_bell_connected_layout);
        mTxConnectingName = findViewById(R.id.tx_door_bell_connecting_name);
        mTxCallDeviceName = findViewById(R.id.tx_doorbell_device_name);
        tv_content = findViewById(R.id.tv_content);
        mDoorBellMonitor = findViewById(R.id.door_bell_monitor);
        mConnectingTime = findViewById(R.id.tx_door_bell_connecting_time);
        mMessagePhoto = findViewById(R.id.iv_link_door_message_photo);
        currentDid = getIntent().getStringExtra("did");
        // An unknown did closes the screen, since every button handler and checkDev need
        // curDeviceInfo.
        curDeviceInfo = FList.getInstance().getDeviceInfoById(currentDid);
        if (curDeviceInfo == null) {
            finish();
            return;
        }
        String ImageUrl = getIntent().getStringExtra("ImageUrl");
        // The snapshot loads only when a URL was passed, with a default device image on error.
        if (!TextUtils.isEmpty(ImageUrl))
            Glide.with(this).load(ImageUrl).error(R.drawable.device_bg_default).into(mMessagePhoto);
        mTxCallDeviceName.setText(curDeviceInfo.nickName);
        mTxConnectingName.setText(curDeviceInfo.nickName);
        tv_content.setText(getResources().getString(R.string.waiting_for_answer));


        // Wait dialog shown while checkDev reconnects; checkDev makes it modal until reconnection
        // succeeds.
        if (exitDialog == null) {
            exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(true);
        }
    }


    /**
     * Any exception from the notification service is swallowed so setup continues.
     */
    public void cancelNotification(int notifyId) {
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
            mNotificationManager.cancel(notifyId);
        } catch (Exception exception) {
        }
    }


    @Override
    public void setUpListeners() {
        mIvDoorHangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hanging up still reconnects first. onReConnectSuccess sees isHangUp and sends
                // the end-of-call command before closing.
                isHangUp = true;
                exitDialog.show();
                checkDev(curDeviceInfo.getDid());
                mHandler.removeMessages(MSG_ID_CALL_OUT_TIME);
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
            }
        });
        // Answering stops the ring. Non-call devices switch to the connected layout at once; call
        // devices keep this layout until the video screen takes over.
        mIvBellCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeMessages(MSG_ID_CALL_OUT_TIME);
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
                if (!DeviceUtils.isCallDevice(curDeviceInfo)) {
                    mDoorBellCallLayout.setVisibility(View.GONE);
                    mDoorBellConnectLayout.setVisibility(View.VISIBLE);
                }
                checkDev(curDeviceInfo.getDid());
            }
        });


        mIvDoorBellVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Denies volume for a shared device, unless the Wi-Fi name contains "ZWAP", when
                // attr3 is empty, "null" or negative. For example, attr3 "-1" is denied, while "0"
                // passes both checks. A non-numeric attr3 makes Integer.parseInt throw.
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || (Integer.parseInt(curDeviceInfo.getAttr3()) < 0))) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                // With a positive attr3, such as "3", the volume toggle also needs the token "5"
                // in list, which is filled only after connecting.
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && (Integer.parseInt(curDeviceInfo.getAttr3()) > 0) && !list.contains("5")) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                // The selected state mirrors whether audio decoding is open. actionAfterConn and
                // onDestroy also set it.
                if (mIvDoorBellVolume.isSelected()) {
                    mIvDoorBellVolume.setSelected(false);
                    DevicesManage.getInstance().closeAudioDecode(curDeviceInfo.getDid());
                } else {
                    mIvDoorBellVolume.setSelected(true);
                    DevicesManage.getInstance().openAudioDecode(curDeviceInfo.getDid());
                }
            }
        });
        // Hanging up while connected sends false to tell the device the call ended, then closes.
        // The send is not awaited.
        mHangUpConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putDeviceOneButtonCall(false);
                finish();
            }
        });
        mIvDoorBellSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without audio permission this prompts and ignores the tap, so the user must tap
                // again after granting.
                if (!startCheckPermission()) return;
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || (Integer.parseInt(curDeviceInfo.getAttr3()) < 0))) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                // Same rules as the volume button, except that speaking needs the token "4".
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && (Integer.parseInt(curDeviceInfo.getAttr3()) > 0) && !list.contains("4")) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                // The selected state tracks whether talk mode is on.
                if (!mIvDoorBellSpeak.isSelected()) {
                    talk();
                } else {
                    stopTalk();
                }
            }
        });

        // A call whose push time is over 60 s old is treated as stale. For example, a time 90 s in
        // the past cancels the timeout, silences ring and vibration 500 ms later through mHandler,
        // and closes the screen.
        try {
            if (!TextUtils.isEmpty(time) && System.currentTimeMillis() - DateUtils.dateToStamps(time) > 60 * 1000) {
                mHandler.removeMessages(MSG_ID_CALL_OUT_TIME);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                        }
                        if (mVibrator != null) {
                            mVibrator.cancel();
                        }
                    }
                }, 500);
                finish();
            } else {
                // A fresh call records its timestamps in MyApplication's shared lists and marks
                // this device's call pushes as read.
                if (!TextUtils.isEmpty(time))
                    MyApplication.removeCallNotify.add(time);
                if (!TextUtils.isEmpty(splashActivity_time))
                    MyApplication.callTimes.add(splashActivity_time);
                dm = new DatabaseManager(this);
                dm.updateAllPushDataCallReaded(currentDid);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The reply fills mode, mIntercom and isHalfMode, which reconnect success and onDestroy
        // read later.
        getIntercomMode();
    }

    /**
     * Enters talk mode on channel 0. It closes the incoming audio stream, starts talk, sends
     * "start" and opens the outgoing speak stream. AppNoAEC selects the openRemoteSpeakStream
     * overload with an extra false argument.
     */
    private void talk() {
        img_show.setVisibility(View.VISIBLE);
        animationDrawable.start();
        mIvDoorBellSpeak.setSelected(true);
        DevicesManage.getInstance().closeAudioStream(curDeviceInfo.getDid(), "0");
        DevicesManage.getInstance().startTalkByChannel(curDeviceInfo.getDid(), 0);
        DevicesManage.getInstance().speak(curDeviceInfo.getDid(), "start");
        if (curDeviceInfo.AppNoAEC) {
            DevicesManage.getInstance().openRemoteSpeakStream(curDeviceInfo.getDid(), curDeviceInfo.getChannelSize(), true, false);
        } else {
            DevicesManage.getInstance().openRemoteSpeakStream(curDeviceInfo.getDid(), curDeviceInfo.getChannelSize(), true);
        }
    }

    /**
     * Reverses talk(): it reopens incoming audio, stops talk, sends "stop" and closes the speak
     * stream. onDestroy also calls it unless the call is being handed to the live screen.
     */
    private void stopTalk() {
        img_show.setVisibility(View.GONE);
        animationDrawable.stop();
        mIvDoorBellSpeak.setSelected(false);
        DevicesManage.getInstance().openAudioStream(curDeviceInfo.getDid(), "0");
        DevicesManage.getInstance().stopTalkByChannel(curDeviceInfo.getDid(), 0);
        DevicesManage.getInstance().speak(curDeviceInfo.getDid(), "stop");
        DevicesManage.getInstance().closeRemoteSpeakStream(curDeviceInfo.getDid(), true);
    }


    /**
     * Reconnects before any call action. A new CmdManager listens for ReConnectManager.ACTIONS
     * while checkFirst(did) runs, with replies handled on mCmdHandler. Failure, timeout and the
     * rebind tip each dismiss the wait dialog and close the screen.
     */
    private void checkDev(String did) {
        exitDialog.setCanceledOnTouchOutside(false);
        cmdManagerForRecoo = new CmdManager();
        cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);
        ReConnectManager.getInstance().init(this, cmdManagerForRecoo, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                exitDialog.dismiss();
                exitDialog.setCanceledOnTouchOutside(true);
                cmdManagerForRecoo.unRegReceiver();
                // The user already hung up while reconnecting: end the
                // one-button call and close instead of starting the stream.
                if (isHangUp) {
                    putDeviceOneButtonCall(false);
                    finish();
                    return;
                }
                if (curDeviceInfo != null && DeviceUtils.isCallDevice(curDeviceInfo)) {
                    jumpToVideoCallLive();
                    return;
                }
                // FullDuplex is requested first; setMode then calls onBellCall once the request
                // resolves. mIntercom is non-null here, because isHalfMode is set only after it
                // parses.
                if (isHalfMode) {
                    mIntercom.IntercomMode = "FullDuplex";
                    putInterconMode();
                } else {
                    onBellCall();
                }
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                exitDialog.dismiss();
                showToast(R.string.device_connect_failed);
                finish();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                exitDialog.dismiss();
                showToast(R.string.device_connect_failed);
                finish();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                exitDialog.dismiss();
                finish();
            }
        }).checkFirst(did);
    }

    /**
     * Sends true to mark the call active. It binds and registers the monitor for channel 0 before
     * actionAfterConn opens the stream, so frames have a view to reach.
     */
    private void onBellCall() {
        putDeviceOneButtonCall(true);
        setMonitor(curDeviceInfo.getDid(), 0, mDoorBellMonitor);
        regMonitor(curDeviceInfo.getDid(), 0, mDoorBellMonitor);
        actionAfterConn();
    }

    /**
     * Starts the call on channel 0. A result of "ok" opens the live screen, "-1859583971" shows
     * the busy-line dialog, and any other result, a null intent or a timeout closes this screen.
     */
    private void jumpToVideoCallLive() {
        new CmdCall(mCmdManager).startCallByChannel(curDeviceInfo.getDid(), 0, 1, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                String result = intent == null ? null : intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    launchVideoCallLive();
                } else if ("-1859583971".equals(result)) {
                    showVideoCallBusyDialog();
                } else {
                    finishVideoCallJumpFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                finishVideoCallJumpFailed();
            }
        });
    }

    /**
     * The flag is set before finish() so that onDestroy keeps the streams that the live screen
     * will use.
     */
    private void launchVideoCallLive() {
        mJumpingToVideoCallLive = true;
        putDeviceOneButtonCall(true);
        Class<?> liveClass = CommonUtils.getLiveClass(curDeviceInfo.getDid());
        Intent intent = new Intent(this, liveClass);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the live activity in the task
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("did", curDeviceInfo.getDid());
        intent.putExtra("callMode", true);
        intent.putExtra("fromKeyToCall", true);
        intent.putExtra("callStartedByChannel", true);
        startActivity(intent);
        finish();
    }

    private void finishVideoCallJumpFailed() {
        finish();
    }

    /**
     * The dialog's only button closes this screen.
     */
    private void showVideoCallBusyDialog() {
        new IosStyleDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.link_device_busy_line))
                .setPositiveButton(getString(R.string.push_sub_notice_tv), (dialog, which) -> {
                    dialog.dismiss();
                    finishVideoCallJumpFailed();
                })
                .show();
    }


    /**
     * Sends the one-button-call state to the device. Both the success and failure callbacks are
     * empty, so callers never wait on or react to the outcome.
     */
    private void putDeviceOneButtonCall(boolean isTalking) {
        String str = PutXMLString.getDeviceOneButtonCallXML(isTalking);
        CmdDeviceOneButtonCall cmdDeviceOneButtonCall = new CmdDeviceOneButtonCall(mCmdManager);
        cmdDeviceOneButtonCall.putDeviceOneButtonCall(curDeviceInfo.getDid(), str, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS s, Intent args) {
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS s, Intent args) {

            }
        });
    }

    /**
     * Finishes connecting in place. It builds monitorInfo, opens stream and audio only when the
     * device status is 1, loads the permission tokens, and starts the elapsed-time counter.
     */
    private void actionAfterConn() {
        if (curDeviceInfo == null) {
            Toast.makeText(mContext, R.string.tips_connect_fail, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        final int channelSize = curDeviceInfo.getChannelSize();
        String deviceName = curDeviceInfo.getNickName();
        getSelectedDevices(new ChannelInfo(curDeviceInfo.getDid(), 0, "", deviceName, channelSize, true));
        ArrayList<ChannelInfo> selectedDevicesInfo = new ArrayList<>(channelSize);
        selectedDevicesInfo.add(new ChannelInfo(curDeviceInfo.getDid(), 0, "", deviceName, channelSize, true));
        int status = curDeviceInfo.getStatus();
        // Only status 1 opens video and audio. Other statuses still show the timer and the
        // selected volume icon, but no stream is opened here.
        if (status == 1) {
            CmdConnect cmdConnect = new CmdConnect(mCmdManager);
            cmdConnect.openStream(curDeviceInfo.getDid(), 0, 1, new CmdCallback() {
                @Override
                public boolean onSuccess(String xml, Intent intent) {
                    String result = intent.getStringExtra("result");
                    // On "ok" only the wait dialog is dismissed. Any other result or a timeout
                    // shows a toast and closes the screen.
                    if ("ok".equals(result)) {
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.tips_connect_fail, Toast.LENGTH_LONG).show();
                        finish();
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    Toast.makeText(mContext, R.string.tips_connect_fail, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            mIvDoorBellVolume.setSelected(true);
            DevicesManage.getInstance().openAudioStream(curDeviceInfo.getDid(), "0");
        }
        String attr2 = (curDeviceInfo.getAttr2());
        // The token list is rebuilt on each connect; for example, attr2 "4,5" gives ["4", "5"],
        // and an empty attr2 leaves it empty.
        list.clear();
        if (!TextUtils.isEmpty(attr2)) {
            String[] split = attr2.split(",");
            for (String s : split) {
                list.add(s);
            }
        }
        mIvDoorBellVolume.setSelected(true);
        // Counts up once per second into mConnectingTime until onDestroy stops it.
        RecordingTimer.schedule(mConnectingTime);
    }

    /**
     * Uses one static Timer shared by all instances. schedule() does nothing while a timer runs,
     * and stop() clears it so the next schedule starts again from 00:00.
     */
    private static class RecordingTimer extends TimerTask {
        private int recTime;
        private TextView disp;
        private static Timer sTimer;

        private static void schedule(TextView disp) {
            if (null == sTimer) {
                sTimer = new Timer();
                sTimer.schedule(new RecordingTimer(disp), 0, 1000);
            }
        }

        public static void stop() {
            if (null != sTimer) {
                sTimer.cancel();
                sTimer = null;
            }
        }

        private RecordingTimer(TextView disp) {
            this.disp = disp;
        }

        @Override
        public void run() {
            // Formats minutes and seconds only: recTime 125 gives 125/60 = 2 and 125 % 60 = 5, so
            // "02:05". Hours wrap, so 3725 also shows "02:05".
            String time = String.format(Locale.getDefault(), "%02d:%02d", (recTime % 3600) / 60, (recTime % 60));
            // run() is on the Timer's thread, so the text is posted to the view's UI thread.
            disp.post(new Runnable() {
                @Override
                public void run() {
                    disp.setText(time);
                }
            });
            // Incremented after formatting, so the first tick, at delay 0, shows 00:00.
            recTime++;
        }
    }

    /**
     * Copies the channel's fields into monitorInfo, with 0 passed in the fourth position.
     */
    private final void getSelectedDevices(ChannelInfo entity) {
        String did = entity.getDid();
        int channel = entity.getChannel();
        String name = entity.getName();
        String nickname = entity.getNickName();
        int channelSize = entity.getChannelSize();
        boolean play = entity.isPlay();
        monitorInfo = new MonitorInfo(did, channel, name, 0, nickname, channelSize, play);
    }

    /**
     * Returns true only if audio permission is already held. Otherwise it starts the request and
     * returns false; the grant callback does nothing.
     */
    private boolean startCheckPermission() {
        if (PermissionUtils.hasAudioPermission(this)) return true;
        PermissionUtils.checkAudioPermission(this, granted -> {
        });
        return false;
    }

    private static final int PERMISSION_ALL = 1005;

    /**
     * Handles only request code 1005. At the first denied permission it stops: if a rationale can
     * still be shown it returns quietly, otherwise it offers the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean is = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    Log.e("dev_", is + permissions[i]);
                    if (is) return;
                    showPermissionTipsDialog();
                    return;
                }
            }
        }
    }

    /**
     * Offers to open this app's system settings page so the permission can be granted there.
     */
    private void showPermissionTipsDialog() {
        new AlertDialog.Builder(this)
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

    private boolean isGoSetttings = false;
    private static final int REQUEST_SETTING = 1006;

    /**
     * isGoSetttings lets the settings page open at most once per activity instance; nothing shown
     * resets it.
     */
    private void startAppSettings() {
        if (!isGoSetttings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_SETTING);
            isGoSetttings = true;
        }
    }

    /**
     * Points the monitor view at the device and channel. regMonitor must also run for it to
     * receive frames.
     */
    private void setMonitor(final String did, final int channelIndex, Monitor monitor) {
        monitor.setDID(did);
        Log.e("dev_", channelIndex + "");
        monitor.setMchannel(channelIndex);
    }

    private void regMonitor(String did, int channelIndex, Monitor monitor) {
        DevicesManage.getInstance().regAVListener(did, channelIndex, monitor);
    }

    /**
     * An "ok" reply to the audio-start broadcast opens audio decoding. A hang-up broadcast for
     * this device closes the screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.RET_AUDIOSTART":
                    if ("ok".equals(result)) {
                        DevicesManage.getInstance().openAudioDecode(curDeviceInfo.getDid());
                    }
                    break;
                case HANG_UP_THE_ONE_CLICK_CALL:
                    String did = intent.getStringExtra("did");
                    if (!TextUtils.isEmpty(did) && did.equals(currentDid)) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void regFilter() {
        IntentFilter ift = new IntentFilter();
        ift.addAction("com.welteren.gcd10000.RET_AUDIOSTART");
        ift.addAction(HANG_UP_THE_ONE_CLICK_CALL);
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, ift);
    }

    /**
     * Tears down the call. It stops the timer, unregisters both command managers, logs out of
     * reconnection for low-power devices, and clears pending command replies. It also releases
     * ring and vibration, unbinds the monitor and restores the intercom mode.
     */
    @Override
    public void onDestroy() {
        LogUtils.e("back_", "live onDestroy start");
        RecordingTimer.stop();
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
        }
        if (cmdManagerForRecoo != null) {
            cmdManagerForRecoo.unRegReceiver();
        }
        if (curDeviceInfo != null && curDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
        if (receiver != null) unregisterReceiver(receiver);
        if (exitDialog != null && exitDialog.isShowing()) exitDialog.dismiss();
        // The talk, video and audio streams are kept when the live screen takes over, and closed
        // otherwise.
        if (!mJumpingToVideoCallLive && curDeviceInfo != null) {
            stopTalk();
        }
        if (curDeviceInfo != null) {
            DevicesManage.getInstance().unregAVListener(curDeviceInfo.getDid(), 0, mDoorBellMonitor);
        }
        if (!mJumpingToVideoCallLive && curDeviceInfo != null) {
            DevicesManage.getInstance().closeVideoStream(curDeviceInfo.getDid(), "0");
        }
        if (animationDrawable != null && animationDrawable.isRunning()) animationDrawable.stop();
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
        if (curDeviceInfo != null) {
            unRegMonitor(curDeviceInfo.getDid(), 0, mDoorBellMonitor);
        }
        clearMonitor(mDoorBellMonitor);
        // Audio is closed only when the volume icon is selected, meaning actionAfterConn or the
        // user opened it.
        if (!mJumpingToVideoCallLive && curDeviceInfo != null && mIvDoorBellVolume.isSelected()) {
            mIvDoorBellVolume.setSelected(false);
            DevicesManage.getInstance().closeAudioStream(curDeviceInfo.getDid(), "0");
            DevicesManage.getInstance().closeAudioDecode(curDeviceInfo.getDid());
        }
        // mode holds the mode the device first reported, so a HalfDuplex device has that setting
        // sent back. setMode will not reconnect during this, because the screen is finishing.
        if (!TextUtils.isEmpty(mode) && mode.equals("HalfDuplex")) {
            mIntercom.IntercomMode = mode;
            putInterconMode();
        }
        super.onDestroy();
        LogUtils.e("back_", "live onDestroy stop");
    }

    /**
     * Resets the monitor to an empty did and channel -1 after its listener is removed.
     */
    private void clearMonitor(Monitor monitor) {
        monitor.setDID("");
        monitor.setMchannel(-1);
    }

    private void unRegMonitor(String did, int channelIndex, Monitor monitor) {
        DevicesManage.getInstance().unregAVListener(did, channelIndex, monitor);
    }

    /**
     * Holds the activity through a WeakReference, so a pending message such as the 30 s timeout
     * does not keep a destroyed activity alive. Messages that arrive after collection are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<KeyToCallActivity> reference;

        MyHandler(KeyToCallActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            KeyToCallActivity activity = reference.get();
            if (activity != null) {
                activity.handleMsg(msg);
            }

        }
    }

    /**
     * Any stop closes the ringing screen, except the first stop when the screen was opened with
     * the callTag extra set to true.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (callTag) {
            callTag = false;
            return;
        }
        finish();
    }

    /**
     * Returns true when cls resolves and is the base activity of one of up to 10 tasks from the
     * deprecated getRunningTasks. Since Android 5.0 that list covers only the caller's own tasks.
     * Any exception yields false.
     */
    private boolean isExsitMianActivity(Class<?> cls) {
        try {
            Intent intent = new Intent(this, cls);
            ComponentName cmpName = intent.resolveActivity(getPackageManager());
            boolean flag = false;
            if (cmpName != null) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                @SuppressWarnings("deprecation")
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity.equals(cmpName)) {
                        flag = true;
                        break;
                    }
                }
            }
            return flag;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Below API 35 it makes the status bar translucent and lays a colored view of status-bar
     * height at the top of the decor view. On API 35 and above it adds nothing.
     */
    private final void setTitleColor() {
        if (Build.VERSION.SDK_INT < 35) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorViewGroup = (ViewGroup) getWindow().getDecorView();
            statusBarView = new View(getWindow().getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.link_top_bar_bg));
            decorViewGroup.addView(statusBarView);
        }
    }

    /**
     * Broadcast actions this activity supplies to its base class, named after the open-stream,
     * config and start-call commands issued on mCmdManager.
     */
    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.RET_OPENSTREAM",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.START_CALL",
        };
    }


    /**
     * The device's intercom mode as first reported, or "" until getIntercomMode gets a reply.
     */
    private String mode = "";
    /**
     * Parsed intercom model. It is null if there is no reply or parsing fails; putInterconMode
     * sends it back after its mode is changed.
     */
    private IntercomMode mIntercom;

    /**
     * Reads the device's intercom mode. A timeout leaves mode empty and isHalfMode false, so
     * answering connects without a mode switch.
     */
    private void getIntercomMode() {
        new CmdIntercom(mCmdManager).getIntercomMode(currentDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mIntercom = ModelConverter.convertXml(xml, IntercomMode.class);
                if (mIntercom != null) {
                    mode = mIntercom.IntercomMode;
                    if ("HalfDuplex".equals(mIntercom.IntercomMode)) {
                        isHalfMode = true;
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    /**
     * Sends mIntercom to the device. setMode runs on a result, a response status or a timeout, so
     * the call goes ahead even if the mode change fails.
     */
    private void putInterconMode() {
        CmdIntercom cmdIntercom = new CmdIntercom(mCmdManager);
        String intercomMode = PutXMLString.putIntercomMode(mIntercom);
        cmdIntercom.setIntercomMode(currentDid, intercomMode, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                setMode();
                return false;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS s, Intent args) {
                setMode();
                return true;
            }

            @Override
            protected void onTimeOut() {
                setMode();
                super.onTimeOut();
            }
        });
    }

    /**
     * Connects only when mIntercom now says FullDuplex and the screen is not finishing. The
     * HalfDuplex restore sent from onDestroy therefore never starts a new connection.
     */
    private void setMode() {
        if ("FullDuplex".equals(mIntercom.IntercomMode) && !isFinishing()) {
            onBellCall();
        }
    }

}

/*
 * Shows a live camera preview for one device and controls it over an EasyCamApi peer session.
 * onCreateView binds the views, starts the connection through EasyCamPeerConnector, and registers
 * a data callback that counts bytes and frames, queues audio and passes human-detection boxes to
 * an overlay. Once onConnectResult accepts a handle, device queries and settings go out as
 * ECCommander command subclasses, and their success and failure callbacks update the UI. Two-way
 * audio uses three threads that share mhandle and the Apm instance: the stream callback fills
 * mAudioFrameQueue, AudioQueueProcess drains it into an AudioTrack and Apm's playback side, and
 * RecordAudioRunnable sends echo-processed microphone frames while the mic is unmuted. Timer ticks
 * and device reports reach the UI as messages on mHandler, and onDestroy tears all of this down in
 * a fixed order.
 */
package com.velleno.p6slite.linkwill.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.rallaria.audio_process.Apm;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.IEasyCamStreamListener;
import com.rallaria.easycamsdk.IVPRect;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.SimpleWebActivity;
import com.velleno.p6slite.dialog.ObsAcitivtiesDialog;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.linkwill.Obs.LinkObsOfflineWebViewActivity;
import com.velleno.p6slite.linkwill.activity.LinkVideoDeviceActivity;
import com.velleno.p6slite.linkwill.detector.GestureViewBinder;
import com.velleno.p6slite.linkwill.easycam.ECCPTZCommander;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECDevInfoGetCommand;
import com.velleno.p6slite.linkwill.easycam.ECGetLedFillLightSettingCommand;
import com.velleno.p6slite.linkwill.easycam.ECGetPIRInfoCommand;
import com.velleno.p6slite.linkwill.easycam.ECOpenAlarmCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECSetLampStateCommand;
import com.velleno.p6slite.linkwill.easycam.ECSetLedFillLightSettingCommand;
import com.velleno.p6slite.linkwill.easycam.ECSetPIRInfoCommand;
import com.velleno.p6slite.linkwill.easycam.ECSetPtzCommand;
import com.velleno.p6slite.linkwill.easycam.ECTalkControlCommand;
import com.velleno.p6slite.linkwill.easycam.ECVthreeChangeStreamCommand;
import com.velleno.p6slite.linkwill.easycam.EcGetLampStateCommand;
import com.velleno.p6slite.linkwill.model.ECAlarmParam;
import com.velleno.p6slite.linkwill.model.ECDevInfoParam;
import com.velleno.p6slite.linkwill.model.ECGetLampStateParam;
import com.velleno.p6slite.linkwill.model.ECLedFillLightParam;
import com.velleno.p6slite.linkwill.model.ECPIRInfoParam;
import com.velleno.p6slite.linkwill.model.ECSetPtzParam;
import com.velleno.p6slite.linkwill.model.ECTalkControlParam;
import com.velleno.p6slite.linkwill.model.ECVthreeChangeStreamParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.utils.ECAudioFrameQueue;
import com.velleno.p6slite.linkwill.utils.PlayLoadUtils;
import com.velleno.p6slite.linkwill.widget.BatteryView;
import com.velleno.p6slite.linkwill.widget.HumanView;
import com.velleno.p6slite.linkwill.widget.LinkCircleProgressView;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.linkwill.widget.LinkRelativeLayout;
import com.velleno.p6slite.linkwill.widget.LinkSwitchView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_SCREEN;
import com.velleno.p6slite.popupwindow.LinkPtzPopupWindow;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.RockerView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for every control it registers in initListener. onClick
 * switches on the view id, and each portrait control shares a case with its landscape twin, so
 * both layouts behave the same.
 */
public class LinkPreviewFragment extends Fragment implements View.OnClickListener {
    private TextView mDiviceTitle;
    private LinkRelativeLayout mPlayerLayout;
    private LinearLayout mRecordLayout;
    private TextView mRecordTime;
    private ImageView mIconWifiQuality;
    private ImageView mImageVolumeV;
    private TextView mTxKdps;
    private ImageView mIvFullScreen;
    private LinearLayout mBottomlayout;
    /**
     * Non-cancelable progress dialog. It is shown before a stream-quality switch and before
     * white-light commands, and it is dismissed by those commands' callbacks or by the sleep
     * dialog.
     */
    private LinkLoadingDialog mLoadingDialog;
    /**
     * Created in onCreateView just before connectDevice. connectDevice does nothing while this is
     * null or already connecting.
     */
    private EasyCamPeerConnector camPeerConnector;

    /**
     * Sets the alarm state from outside the fragment, the same way an iv_alarm tap does with a
     * given value. It stores isOpenAlarm, swaps the icon, and sends ECOpenAlarmCommand on whatever
     * handle mhandle holds at that moment.
     */
    public void updateOpenAlearm(boolean isOpen) {
        isOpenAlarm = isOpen;
        if (isOpen) {
            imgAlarm.setImageDrawable(getResources().getDrawable(R.drawable.bj_select));
        } else {
            imgAlarm.setImageDrawable(getResources().getDrawable(R.drawable.bj_default));
        }
        ECOpenAlarmCommand ecOpenAlarmCommand = new ECOpenAlarmCommand(mhandle, new ECAlarmParam(isOpen));
        ECCommander.getInstance().send(ecOpenAlarmCommand);
    }

    /**
     * Logs a session out on an executor thread. The handle is captured in the constructor because
     * terminateConnection sets mhandle to -1 right after it starts this task.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mType = 0;
        private int mLocalHandle;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {
            // While mIsTerminating is true, RecordAudioRunnable stops sending talk frames. The
            // loading overlay is hidden here so it cannot stay on screen after a failure.
            mIsTerminating = true;
            mLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            mType = params[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            // logOut runs on the executor thread and blocks only that thread; its return value is
            // only logged.
            Log.d("LinkBell", "logout complete, return = " + EasyCamApi.getInstance().logOut(mLocalHandle) + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After logout returns, the handle and the terminating flag are cleared, so the
            // capture thread again sends only when a later connection sets mhandle to 0 or more.
            mhandle = -1;
            mIsTerminating = false;
        }
    }

    /**
     * Connects to the device for this fragment. start keeps the id and password so that retry can
     * reconnect with them, and the callbacks below choose between connectSuccess and
     * onConnectFail.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {

        /**
         * Connection timeout in milliseconds, 30 seconds, passed to ECPeerConnector.start.
         */
        static final int CONNECT_TIMEOUT = 30000;
        private String mPassword;

        /**
         * Returns the handle from super.start. connectDevice and the refresh button store it in
         * mhandle, and onConnectResult compares each result against that value.
         */
        public int start(String deviceID, String password) {
            Log.d("LinkBell", "Start connect to peer:" + deviceID);
            mUid = deviceID;
            mPassword = password;
            return super.start(7, deviceID, password, BroastAddr.getAddr(getActivity()), CONNECT_TIMEOUT, 1, 1);
        }

        public int retry() {
            // Hides the refresh button, then reconnects with the uid and password saved by the
            // last start call.
            mRefresh.setVisibility(View.GONE);
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
        }

        /**
         * Connection callbacks can arrive after the fragment has detached; when there is no
         * activity nothing is touched.
         */
        @Override
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent, int errorCode) {
            if (getActivity() == null) return;

            // The overlay is hidden before the staleness check, so even an ignored result clears
            // it.
            mLoadingLayout.setVisibility(View.GONE);
            // A result whose handle is not the current mhandle belongs to an earlier attempt, for
            // example one that a retry replaced, and is dropped without further action.
            if (mhandle != handle) {
                Log.d("LinkBell", "Ignore old connect result");
                return;
            }

            if (errorCode == 0) {
                Log.e("tanyi", "onConnectResult " + errorCode);
                mhandle = handle;
                mIsCharging = isCharging;
                // The charging flag and battery percent are kept until EasyCamDevInfoGetCommand
                // shows the battery view; 1 means charging there.
                mbatPercent = batPercent;
                connectSuccess();

                // Get device info for battery and capability flags
                EasyCamDevInfoGetCommand command = new EasyCamDevInfoGetCommand(mhandle, new ECDevInfoParam());
                // A negative return from send posts MSG_ID_CONFIG_NETWORK_FAIL to mHandler instead
                // of waiting for a reply.
                if (ECCommander.getInstance().send(command) < 0)
                    mHandler.sendEmptyMessage(MSG_ID_CONFIG_NETWORK_FAIL);
                // An enabled alarm state, from newInstance or an earlier toggle, is sent to the
                // device on each successful connect. A disabled state is not sent here.
                if (isOpenAlarm) {
                    LogUtils.e("TAG", "LinkPreview isOpenAlarm = " + isOpenAlarm);
                    ECOpenAlarmCommand ecOpenAlarmCommand = new ECOpenAlarmCommand(mhandle, new ECAlarmParam(isOpenAlarm));
                    ECCommander.getInstance().send(ecOpenAlarmCommand);
                }
            } else {
                onConnectFail(errorCode, uid);
            }
        }

        /**
         * Enables the controls disabled in onCreateView and opens the stream for this handle. It
         * then sets playback from the default_live_voice preference, so audio starts muted unless
         * that preference is on.
         */
        private void connectSuccess() {
            setEnabledView(true);
            DevicesManage.getInstance().easyCamOpenStream(mhandle, mUid, 1, 1);
            isPlayAudio = isDefaultLiveVoice;
            mImageVolumeV.setSelected(isPlayAudio);
            mIvVolumeLand.setSelected(isPlayAudio);
        }

        /**
         * A cancel without failure finishes the host activity. A failed cancel is reported as
         * error -1, which onConnectFail shows as a timeout, and it also posts
         * MSG_ID_CONFIG_NETWORK_FAIL.
         */
        @Override
        protected void onConnectCancelled(String uid, boolean failed) {
            if (!failed) {
                getActivity().finish();
            } else {
                onConnectFail(-1, uid);
                mHandler.sendEmptyMessage(MSG_ID_CONFIG_NETWORK_FAIL);
            }
        }
    }

    private RelativeLayout mTopTitleLayout;
    private LinearLayout mIvback;
    private ImageView mIvVideoTap;
    private ImageView mIvTakePhoto;
    private ImageView mIvHuman;
    private ImageView mIvSpeak;
    private LinearLayout mIvPtz;

    private TextView mTxfps;
    private BatteryView mBatteryView;
    private LinearLayout mLLVideoModeVertivalLayout;
    private Button mRefresh;
    private RelativeLayout mLoadingLayout;
    private Monitor mLinkMonitor;
    private String mDeviceID;
    /**
     * Device id from AGR_UID. It is used as the connect uid, the monitor id, and the key for
     * recording, snapshots and the cloud activity query. testPassWord is the matching connect
     * password. Both stay empty strings when there are no arguments.
     */
    private String testUid = "";
    private String testPassWord = "";
    private RelativeLayout mGroupView;
    private RelativeLayout mTopWifiValueLayout;
    private HumanView mHumanView;
    /**
     * Permission codes for a shared device. "3" allows PTZ, "4" allows talk and "5" allows sound.
     * A null or empty list allows all three.
     */
    private ArrayList<String> mAttr2List;

    // 横屏 布局播放器的
    private ImageView mIvLandBack;
    private ImageView mIvVolumeLand; // 声音
    private RelativeLayout mPortraitVolumeVideoLayout;
    private LinearLayout mVideoModeLandLayout;  // 竖屏横屏的模式
    private TextView mTxVideoHdLand;
    private TextView mTxSmoothLand;
    private LinearLayout mLandRightControlLayout; // 横屏画面右侧
    private RelativeLayout mLandIconLayout;

    // 横屏右边的等栏
    private ImageView mIvVideoTapLand;  // 录像
    private ImageView mIvSpeakLand;     // 语音
    private ImageView mIvTakePhotoLand; // 拍照
    private ImageView mIvHumanLand;     // 人型
    private LinkCircleProgressView mSpeakCircleProgressView; // 菊花动画
    private LinkCircleProgressView mLandSpeakCircleProgressView; // 菊花动画
    private LinkCircleProgressView mHumanCirCleProgressView; // 人型菊花动画
    private LinkCircleProgressView mHumanLandCirCleProgressView; // 人型菊花动画
    private RelativeLayout mRLHumanLayout;
    private RelativeLayout mRLLandHumanLayout;

    /**
     * Set from the PIR query. Human-detection toggling is refused while it is false.
     */
    private boolean mPirIsOpen; // pir是否打开
    /**
     * The last PIR settings read from the device. The human-detection dialog changes the AI type
     * in this object and sends the whole object back.
     */
    private ECPIRInfoParam mPirInfoParam;


    private TextView mTxVideoHd;
    private TextView mTxVideoSmooth;
    /**
     * Preference defaults read in onCreate. isDefaultSmooth picks the stream type in
     * connectDevice, and isDefaultLiveVoice picks the first playback state in connectSuccess.
     */
    private boolean isDefaultSmooth;
    private boolean isDefaultLiveVoice;

    // 告警
    private ImageView imgAlarm;
    private RockerView rockerView; // 竖屏摇杆
    private RockerView leftRightRockerView; // 左右方向摇杆
    /**
     * Whether a landscape joystick is meant to be on screen. Each img_ptz tap flips it, and while
     * it is true the landscape controls are not auto-hidden.
     */
    private boolean isLandRockerViewShow = false;
    /**
     * Only the first joystick display repositions the joystick next to imgPtz; later displays
     * reuse that position.
     */
    private boolean isLandRockerViewFirstShow = true;
    private ImageView iv_white_light;
    private ImageView imgPtz;
    /**
     * Sent again on every successful connect when true, and flipped by the iv_alarm tap.
     */
    private boolean isOpenAlarm = false; // 是否开启告警

    /**
     * Cached device record looked up by testUid. Its string fields control PTZ and the light
     * section, and LinKAddAttr5 refreshes them.
     */
    private DeviceInfo dev;
    private SharedPreferences session;
    /**
     * Becomes true only when device info returns a capability block. Human-detection toggling
     * requires it.
     */
    private boolean isVthreeDevice;

    /**
     * Shared white-light parameter objects. Command responses replace them, and the dialog
     * listeners write into whichever object the field holds when they fire.
     */
    private ECGetLampStateParam ecGetLampStateParam;
    private ECLedFillLightParam ecLedFillLightParam;

    private LinearLayout ll_top; // 竖屏的刷新部分

    /**
     * Shared devices are checked against mAttr2List before talk, sound and PTZ.
     */
    private boolean isShareDevice;

    /**
     * Packs the credentials and display data into fragment arguments so they survive recreation,
     * and onCreate reads them back. The list must really be Serializable at runtime, and onCreate
     * casts it back to ArrayList.
     */
    public static LinkPreviewFragment newInstance(String did, String pwd, String nickName,
                                                  boolean isShareDevice, List<String> att2List, String cloudType, String dID,
                                                  boolean isOpenAlarm) {
        Bundle args = new Bundle();
        args.putString(AGR_UID, did);
        args.putString(AGR_DEVICENAME, nickName);
        args.putString(AGR_PASSWORD, pwd);
        args.putBoolean(AGR_SHARE, isShareDevice);
        args.putSerializable(AGR_ATTR2, (Serializable) att2List);
        args.putString(AGR_CLOUD_TYPE, cloudType);
        args.putString(AGR_DEVICE_ID, dID);
        args.putBoolean(AGR_ALARM_OPEN, isOpenAlarm);

        LinkPreviewFragment fragment = new LinkPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and the preview preferences before any view exists, because onCreateView
     * and connectDevice depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mDevName = getArguments().getString(AGR_DEVICENAME);
            testUid = getArguments().getString(AGR_UID);
            testPassWord = getArguments().getString(AGR_PASSWORD);
            isShareDevice = getArguments().getBoolean(AGR_SHARE);
            mAttr2List = (ArrayList<String>) getArguments().getSerializable(AGR_ATTR2);
            mCLoudType = getArguments().getString(AGR_CLOUD_TYPE);
            mDeviceID = getArguments().getString(AGR_DEVICE_ID);
            isOpenAlarm = getArguments().getBoolean(AGR_ALARM_OPEN);
        }

        // 默认的值
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both preference values default to false when the keys were never written.
        isDefaultSmooth = session.getBoolean("default_live_smooth", false);
        isDefaultLiveVoice = session.getBoolean("default_live_voice", false);

        // Set here and cleared at the very end of onDestroy.
        MyApplication.isLinkVideoDeviceActivity = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_preview_layout, container, false);
        ImmersionBar.with(this).init();

        mDiviceTitle = view.findViewById(R.id.link_preview_title);
        if (!TextUtils.isEmpty(mDevName)) {
            mDiviceTitle.setText(mDevName);
        }
        mTopTitleLayout = view.findViewById(R.id.link_priview_title);
        mIvback = view.findViewById(R.id.ll_link_preview_back);
        mIvVideoTap = view.findViewById(R.id.iv_link_preview_video_tap);
        mIvTakePhoto = view.findViewById(R.id.iv_link_preview_takePhoto);
        mIvHuman = view.findViewById(R.id.iv_link_preview_human);
        mIvSpeak = view.findViewById(R.id.iv_link_preview_speak);
        mLinkMonitor = view.findViewById(R.id.link_preview_monitor);
        mIvPtz = view.findViewById(R.id.iv_link_preview_ptz);

        mTxKdps = view.findViewById(R.id.tx_link_priview_kdps);
        mTxfps = view.findViewById(R.id.tx_link_priview_fps);
        mIconWifiQuality = view.findViewById(R.id.iv_link_preview_wifi);
        mBatteryView = (BatteryView) view.findViewById(R.id.bv_battery);
        mImageVolumeV = view.findViewById(R.id.link_preview_volume_Vertical);
        mTxVideoHd = view.findViewById(R.id.tx_video_hd);
        mTxVideoSmooth = view.findViewById(R.id.tx_video_smooth);
        mLLVideoModeVertivalLayout = view.findViewById(R.id.ll_video_mode_vertical_layout);
        mLoadingLayout = view.findViewById(R.id.player_loading_layout);
        // The loading overlay starts visible and stays until a connect result arrives or a logout
        // task starts.
        mLoadingLayout.setVisibility(View.VISIBLE);

        mRefresh = view.findViewById(R.id.player_fail_refresh);

        mIvFullScreen = view.findViewById(R.id.iv_preview_full_screen);
        mBottomlayout = view.findViewById(R.id.link_preview_bottom_layout);
        mPlayerLayout = view.findViewById(R.id.link_preview_monitor_layout);
        mLandIconLayout = view.findViewById(R.id.rl_land_icon_layout);   // 横屏图标的layout
        mGroupView = view.findViewById(R.id.group_view);
        mTopWifiValueLayout = view.findViewById(R.id.rl_link_preview_top_value);


        // 横屏的播放器
        mIvLandBack = view.findViewById(R.id.iv_preview_back_land);
        mIvVolumeLand = view.findViewById(R.id.link_preview_volume_land);
        mPortraitVolumeVideoLayout = view.findViewById(R.id.link_rl_portrait_volume_video_layout);
        mVideoModeLandLayout = view.findViewById(R.id.ll_video_mode_land_layout);
        mTxVideoHdLand = view.findViewById(R.id.tx_video_hd_land);
        mTxSmoothLand = view.findViewById(R.id.tx_video_smooth_land);
        mLandRightControlLayout = view.findViewById(R.id.link_preview_right_layout);

        // 横屏右边的布局
        mIvVideoTapLand = view.findViewById(R.id.iv_link_preview_video_tap_land);
        mIvSpeakLand = view.findViewById(R.id.iv_link_preview_speak_land);
        mIvTakePhotoLand = view.findViewById(R.id.iv_link_preview_takePhoto_land);
        mIvHumanLand = view.findViewById(R.id.iv_link_preview_human_land);

        mRecordLayout = view.findViewById(R.id.ll_link_preview_record_layout);

        mRecordTime = view.findViewById(R.id.tx_record_time);
        mSpeakCircleProgressView = view.findViewById(R.id.link_speak_CircleProgressView);
        mLandSpeakCircleProgressView = view.findViewById(R.id.link_land_speak_CircleProgressView);
        mHumanCirCleProgressView = view.findViewById(R.id.link_human_CircleProgressView);
        mHumanLandCirCleProgressView = view.findViewById(R.id.link_human_land_CircleProgressView);
        mRLHumanLayout = view.findViewById(R.id.rl_link_human_layout);
        mRLLandHumanLayout = view.findViewById(R.id.rl_link_human_land_layout);

        // 白光灯设置
        iv_white_light = view.findViewById(R.id.iv_white_light);

        // 云台
        imgPtz = view.findViewById(R.id.img_ptz);
        rockerView = view.findViewById(R.id.rockerView); // 全方向
        leftRightRockerView = view.findViewById(R.id.left_right_rocker); // 左右
        ll_top = view.findViewById(R.id.ll_top);


        // 告警
        imgAlarm = view.findViewById(R.id.iv_alarm);
        if (isOpenAlarm) {
            imgAlarm.setImageDrawable(getResources().getDrawable(R.drawable.bj_select));
        } else {
            imgAlarm.setImageDrawable(getResources().getDrawable(R.drawable.bj_default));
        }


        // Overlay that fills the player and draws the detection rectangles passed in from the
        // stream callback.
        mHumanView = new HumanView(getActivity());

        mPlayerLayout.addView(mHumanView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Binds gestures on mGroupView to the player layout; full-group mode is on, and single
        // taps are handled by the listener below.
        GestureViewBinder gestureViewBinder = GestureViewBinder.bind(getActivity(), mGroupView, mPlayerLayout);
        gestureViewBinder.setFullGroup(true);
        gestureViewBinder.setOnSingleTapListener((MotionEvent event) -> {
            // On touch-down the quality labels fold back to the one for mVideoMode, smooth for 1
            // and HD otherwise. This undoes the expanded choice that a label tap opens.
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                if (mVideoMode == 1) {
                    mTxVideoSmooth.setVisibility(View.VISIBLE);
                    mTxSmoothLand.setVisibility(View.VISIBLE);
                    mTxVideoHdLand.setVisibility(View.GONE);
                    mTxVideoHd.setVisibility(View.GONE);

                } else {
                    mTxVideoSmooth.setVisibility(View.GONE);
                    mTxSmoothLand.setVisibility(View.GONE);
                    mTxVideoHd.setVisibility(View.VISIBLE);
                    mTxVideoHdLand.setVisibility(View.VISIBLE);

                }
            }
            // In landscape a tap toggles the right-side controls. Showing them schedules an
            // auto-hide after HIDE_LAYOUT_TIME, and hiding them cancels any pending one.
            if (dispMode == 1) { // 横屏
                if (mLandRightControlLayout.getVisibility() == View.VISIBLE) {
                    mLandRightControlLayout.setVisibility(View.GONE);
                    mVideoModeLandLayout.setVisibility(View.GONE);
                    showOrHideLandPtz(false);
                    mHandler.removeMessages(MSG_ID_HIDE_LAND_LAYOUT);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_ID_HIDE_LAND_LAYOUT, HIDE_LAYOUT_TIME);
                    mLandRightControlLayout.setVisibility(View.VISIBLE);
                    mVideoModeLandLayout.setVisibility(View.VISIBLE);
                    showOrHideLandPtz(true);
                }
            }
        });



        // Looked up before the orientation layout runs, because showPortraitUi reads PTZ support
        // from this record.
        dev = FList.getInstance().getDeviceInfoById(testUid);
        // Lays out for the orientation the fragment starts in; later changes arrive through
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            showLandUI();
        } else {
            showPortraitUi();
        }

        // Both joysticks send state changes to the shared onShakeListener, which limits how often
        // PTZ commands go out.
        rockerView.setMove(true);
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE); // 云台控制
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, onShakeListener);

        leftRightRockerView.setMove(true);
        leftRightRockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE); //左右方向 云台控制
        leftRightRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, onShakeListener);

        // 初始化加载框
        mLoadingDialog = new LinkLoadingDialog.Builder(getActivity()).setCancelable(false).create();
        // 白光灯初始化地状态
        ecGetLampStateParam = new ECGetLampStateParam();
        // The white light dialog sends and fills these two objects.
        ecLedFillLightParam = new ECLedFillLightParam();


        // The monitor gets the device id and channel 0 and is registered with DevicesManage before
        // the connection starts; onDestroy unregisters it with the same values.
        setMonitor(testUid, 0, mLinkMonitor);
        regMonitor(testUid, 0, mLinkMonitor);
        initListener();
        // Controls stay disabled until connectSuccess, so none can send a command before a session
        // exists.
        setEnabledView(false);
        // Must be created before connectDevice, which skips connecting when it is null.
        camPeerConnector = new EasyCamPeerConnector();
        connectDevice(); // 连接设备

        // Every 1000 ms the timer thread posts MSG_ID_UPDATE_OSD. handleMsg shows the byte and
        // frame counters and then resets them, which makes them per-second rates.
        mOSDUpdateTimer = new Timer();
        mOSDUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_ID_UPDATE_OSD);
            }
        }, 0, 1000);


        try {
            // Audio processing for talk: high-pass filter, clock drift compensation, mobile echo
            // control in speakerphone mode and low noise suppression, with voice detection off. If
            // the constructor throws, mApm stays null and the playback path skips it.
            mApm = new Apm(true, true, true, false, true, true, false);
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

        // Consumer thread for mAudioFrameQueue. It starts before the stream callback is registered
        // below.
        mAudioQueueProcess = new AudioQueueProcess("LIVE_AUDIO");
        mAudioQueueProcess.start();
        // Capture starts only when microphone permission is already held. Otherwise
        // onRequestPermissionsResult starts it after a grant.
        if(PermissionUtils.hasAudioPermission(getActivity())) {
            mIsAudioRecordThreadRun = true;
            mAudioRecordThread = new Thread(RecordAudioRunnable);
            mAudioRecordThread.start();
        }


        // Broken-data reports post MSG_ID_DEVICE_SLEEP, which shows a dialog that closes the
        // screen.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(mCameraRecvDataBroken);
        EasyCamApi.getInstance().setmVideoAndAudioRecvDataCallback(new EasyCamApi.onVideoAndAudioRecvDataCallback() {
            @Override
            public void recevieVideoAndAudioData(int handle, byte[] data, int length, int payloadType,
                                                 long timestamp, int seq, int frameType, int width,
                                                 int height, int wifiQuality, int ivpType, int ivpRectNum,
                                                 IVPRect[] ivpRects, String recFiles) {
                // Every payload adds its length to the byte counter used for the kbps display.
                mReceivedStreamSize += length;

                // Payload type 1 is treated as audio and queued only while playback is on;
                // exceptions from the queue are dropped. Any other payload type counts as a video
                // frame.
                if (payloadType == 1) { // 音频
                    try {
                        if (isPlayAudio) {
                            mAudioFrameQueue.add(data, length, payloadType, timestamp, 0);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    mVideoFps++;
                    // HumanView 设置数据
                    mHumanView.setHumanData(ivpRects, ivpRectNum, width, height, length);
                    // The first 10 video frames are counted, then MSG_ID_SAVE_DEVICE_BITMAP is
                    // posted once. isSaveDeviceBitmap stops both the counting and any further
                    // posts for the life of the fragment.
                    if (!isSaveDeviceBitmap) {
                        //缓冲10帧后存储图片到相机
                        counter++;
                    }
                    if (counter >= 10 && !isSaveDeviceBitmap) {
                        isSaveDeviceBitmap = true;
                        mHandler.sendEmptyMessage(MSG_ID_SAVE_DEVICE_BITMAP);
                    }
                }
                // Zero means no report. Only the low 16 bits are kept, and a message goes out only
                // when that value changes: 0x00010050 gives 80, which handleMsg shows as the
                // second icon.
                if (wifiQuality != 0) {
                    if (mWifiQuality != (wifiQuality & 0x0000ffff)) {
                        mWifiQuality = (wifiQuality & 0x0000ffff);
                        mHandler.sendEmptyMessage(MSG_ID_UPDATE_WIFI_QUALITY);
                    }
                }
            }
        });

        // Cloud queries run only for the server regions tested here. The device query runs only
        // when mDeviceID is empty, and the activity query uses "2000" as the cloud type when none
        // was passed; both get mHandler.
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()){
            if (TextUtils.isEmpty(mDeviceID)) {
                ObsServerApi.queryEquDevice(getActivity(), mDeviceID, mHandler); // 查询设备
            }
            // 查询云活动
            ObsServerApi.queryEuropeCloudBackActivity(getActivity(), mHandler, mDeviceID, testUid,
                    TextUtils.isEmpty(mCLoudType) ? "2000" : mCLoudType);
        }

        return view;
    }

    private void setMonitor(String hUid, int channel, Monitor ipMonitor) {
        ipMonitor.setDID(hUid);
        Log.e("dev_", channel + "");
        ipMonitor.setMchannel(channel);

    }

    /**
     * Paired with unRegMonitor in onDestroy, which uses the same id and channel 0.
     */
    private void regMonitor(String hUid, int channel, Monitor ipMonitor) {
        DevicesManage.getInstance().regAVListener(hUid, channel, ipMonitor);
    }

    private void unRegMonitor(String hUid, int channel, Monitor ipMonitor) {
        DevicesManage.getInstance().unregAVListener(hUid, channel, ipMonitor);
    }

    /**
     * Starts a connection unless one is already running. The stream type follows
     * default_live_smooth: true gives mode 1 and shows the smooth labels, false gives mode 0 and
     * shows the HD labels. The returned handle goes into mhandle, which onConnectResult checks.
     */
    private void connectDevice() {
        // The battery view stays hidden until a device info reply arrives, successful or not.
        mBatteryView.setVisibility(View.INVISIBLE);

        if(camPeerConnector != null && !camPeerConnector.isConnecting()) {
            if (isDefaultSmooth){
                mVideoMode = 1;
                mTxVideoSmooth.setVisibility(View.VISIBLE);
                mTxSmoothLand.setVisibility(View.VISIBLE);
                mTxVideoHdLand.setVisibility(View.GONE);
                mTxVideoHd.setVisibility(View.GONE);
            } else {
                mVideoMode = 0;
                mTxVideoSmooth.setVisibility(View.GONE);
                mTxSmoothLand.setVisibility(View.GONE);
                mTxVideoHd.setVisibility(View.VISIBLE);
                mTxVideoHdLand.setVisibility(View.VISIBLE);
            }

            camPeerConnector.setmStreamType(mVideoMode);
            mhandle = camPeerConnector.start(testUid, testPassWord);
        }
    }

    /**
     * Turns on or off the controls that need a live session. The white light and alarm icons are
     * not in this list, so they stay usable without one.
     */
    private void setEnabledView(boolean enable) {
        mIvVideoTap.setEnabled(enable);
        mIvTakePhoto.setEnabled(enable);
        mIvHuman.setEnabled(enable);
        mIvSpeak.setEnabled(enable);
        mImageVolumeV.setEnabled(enable);
        mIvVolumeLand.setEnabled(enable);
        mIvVideoTapLand.setEnabled(enable);
        mIvSpeakLand.setEnabled(enable);
        mIvTakePhotoLand.setEnabled(enable);
        mIvHumanLand.setEnabled(enable);
        mVideoModeLandLayout.setEnabled(enable);
        mLLVideoModeVertivalLayout.setEnabled(enable);
        mIvPtz.setEnabled(enable);
        imgPtz.setEnabled(enable);
    }

    /**
     * Every control is routed to onClick, including the hidden landscape twins, so both
     * orientations respond the same way.
     */
    private void initListener() {
        mIvback.setOnClickListener(this);
        mIvVideoTap.setOnClickListener(this);
        mIvTakePhoto.setOnClickListener(this);
        mIvHuman.setOnClickListener(this);
        mIvSpeak.setOnClickListener(this);
        mIvPtz.setOnClickListener(this);
        mImageVolumeV.setOnClickListener(this);
        mTxVideoHd.setOnClickListener(this);
        mTxVideoSmooth.setOnClickListener(this);
        mRefresh.setOnClickListener(this);

        mIvFullScreen.setOnClickListener(this);
        mIvLandBack.setOnClickListener(this);
        mIvVolumeLand.setOnClickListener(this);

        mIvVideoTapLand.setOnClickListener(this);
        mIvSpeakLand.setOnClickListener(this);
        mIvTakePhotoLand.setOnClickListener(this);
        mIvHumanLand.setOnClickListener(this);
        mTxVideoHdLand.setOnClickListener(this);
        mTxSmoothLand.setOnClickListener(this);

        imgPtz.setOnClickListener(this);
        iv_white_light.setOnClickListener(this);
        imgAlarm.setOnClickListener(this);

    }

    /**
     * Hides both joysticks and the PTZ button, then shows the button again, unselected, only when
     * asked and when the device supports PTZ. In every other case the joystick flag is cleared, so
     * the next img_ptz tap shows a joystick again.
     */
    private void showOrHideLandPtz(boolean isShow) { // 展示右侧的ptz
        leftRightRockerView.setVisibility(View.GONE);
        rockerView.setVisibility(View.GONE);
        imgPtz.setVisibility(View.GONE);
        if (isShow && isSupportPtz) {
            imgPtz.setSelected(false);
            imgPtz.setVisibility(View.VISIBLE);
        } else {
            isLandRockerViewShow = false;
        }
    }

    /**
     * Rebuilds the layout for the new orientation; the fragment only receives this when the host
     * handles orientation changes itself.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            showLandUI();
        } else {
            showPortraitUi();
        }
    }

    // 竖屏UI
    private void showPortraitUi() {
        // Portrait layout: shows the bars, sizes the player to 16:9 across the screen width, hides
        // the landscape controls and cancels their auto-hide. The PTZ button appears when the
        // cached record marks PTZ support as "1"; isSupportPtz is only ever set to true, here and
        // in device info.
        ll_top.setVisibility(View.VISIBLE);
        dispMode = 0; // 竖屏
        mBottomlayout.setVisibility(View.VISIBLE);
        mPortraitVolumeVideoLayout.setVisibility(View.VISIBLE);
        mTopTitleLayout.setVisibility(View.VISIBLE);
        mTopWifiValueLayout.setVisibility(View.VISIBLE);
        mIvLandBack.setVisibility(View.GONE);

        // 展示云台
        if (dev != null && "1".equalsIgnoreCase(dev.mLinkPtzSupport)) {
            mIvPtz.setVisibility(View.VISIBLE);
            isSupportPtz = true;
            if ("1".equalsIgnoreCase(dev.mLinkOnlyPan)) { // 只支持水平
                isOnlyPan = true;
            }
        }

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerLayout.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Height for 16:9 at full width, using integer division: a 1080 px wide screen gives
        // 1080*9/16 = 607 px.
        layoutParams.height = w * 9 / 16;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayerLayout.setLayoutParams(layoutParams);
        mVideoModeLandLayout.setVisibility(View.GONE);
        showOrHideLandPtz(false);
        mLandRightControlLayout.setVisibility(View.GONE);
        mHandler.removeMessages(MSG_ID_HIDE_LAND_LAYOUT);
    }

    // 横屏UI
    private void showLandUI() {
        // Landscape layout: hides the portrait bars and any PTZ popup, sizes the player to 16:9 at
        // full height, gives the icon overlay the same width, and shows the right-side controls
        // with an auto-hide after HIDE_LAYOUT_TIME.
        ll_top.setVisibility(View.GONE);
        dispMode = 1; // 横屏
        mBottomlayout.setVisibility(View.GONE);
        mPortraitVolumeVideoLayout.setVisibility(View.GONE);
        mTopTitleLayout.setVisibility(View.GONE);
        mTopWifiValueLayout.setVisibility(View.GONE);
        mIvLandBack.setVisibility(View.VISIBLE);
        if (ptzPopupWindow != null) {
            ptzPopupWindow.dismissPopupWindow();
        }

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels; // 竖屏的宽

        // The player gets a new params object copied from its current one.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPlayerLayout.getLayoutParams());
        // Width for 16:9 at full height: a 1080 px tall screen gives 1080*16/9 = 1920 px.
        lp.width = h * 16 / 9;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayerLayout.setLayoutParams(lp);

        // 横屏的Topbar
        RelativeLayout.LayoutParams landLP = (RelativeLayout.LayoutParams) mLandIconLayout.getLayoutParams();
        // The icon overlay is made as wide as the player so its icons line up with the video
        // edges.
        landLP.width = lp.width;
        landLP.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLandIconLayout.setLayoutParams(landLP);

        mVideoModeLandLayout.setVisibility(View.VISIBLE);
        mLandRightControlLayout.setVisibility(View.VISIBLE);
        showOrHideLandPtz(true);
        mHandler.sendEmptyMessageDelayed(MSG_ID_HIDE_LAND_LAYOUT, HIDE_LAYOUT_TIME);
    }

    /**
     * Each case below handles one control, or a portrait control together with its landscape twin.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_link_preview_back:// 返回键请求

                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.iv_link_preview_video_tap:
            case R.id.iv_link_preview_video_tap_land: // 录像
                // A tap while recording stops it. Otherwise storage permission is checked first,
                // and recording starts only when it is granted.
                if (isRecording) {
                    ToastUtil.showToast(getString(R.string.stoprecord));
                    stopRecord();
                } else {
                    PermissionUtils.checkStoragePermission(getActivity(),new PermissionUtils.PermissionCallback(){
                        @Override
                        public void onResult(boolean isGranted) {
                            if(isGranted) {
                                startRecord();
                                ToastUtil.showToast(getString(R.string.record_ing));
                            }
                        }
                    });

                }
                break;
            case R.id.iv_link_preview_takePhoto:
            case R.id.iv_link_preview_takePhoto_land:
                // On grant the tapped photo button is disabled until screenShots enables both
                // photo buttons again. The bitmap comes from the monitor's last YUV frame at its
                // current size.
                PermissionUtils.checkStoragePermission(getActivity(),new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if(isGranted) {
                            view.setEnabled(false);
                            screenShots(getActivity(), testUid, 0, Monitor.convertBitmap(mLinkMonitor.m_yuvDatas, mLinkMonitor.m_width, mLinkMonitor.m_height), mDevName);
                        }
                    }
                });
                break;
            case R.id.iv_link_preview_human:
            case R.id.iv_link_preview_human_land: // 人型检测

                // Toggling human detection needs PIR to be on, an attr3 of "0" on the device
                // record, a known AI type, a device that reported capabilities, and cached PIR
                // settings.
                if (!mPirIsOpen) {
                    ToastUtil.showToast(getContext(), getString(R.string.link_enable_pir_firstly_alert));
                    return;
                }

                if (!"0".equals(dev.getAttr3())) {
                    ToastUtil.showToast(getContext(), getString(R.string.permission_no_access));
                    return;
                }
                if ((mAiDetType != -1) && isVthreeDevice && (mPirInfoParam != null)) { // 表示支持

                    if (getActivity() != null) {
                        LinkCustomAlertDialog.Builder customAlertDialog = new LinkCustomAlertDialog.Builder(getActivity());
                        // The dialog and the value sent follow the current type. 1 or 2 offers to
                        // turn people-only mode off and sends 0; 0 offers to turn it on and sends
                        // 1; any other value sends -1 with no title or message set.
                        int detType = 1;
                        if (mAiDetType == 1 || mAiDetType == 2) {
                            customAlertDialog.setTitle(R.string.link_close_people_only_mode);
                            customAlertDialog.setMessage(R.string.link_people_only_mode_disable_alert_content);
                            detType = 0;
                        } else if (mAiDetType == 0) {
                            customAlertDialog.setTitle(R.string.link_open_people_only_mode);
                            customAlertDialog.setMessage(R.string.link_people_only_mode_enable_alert_content);
                        } else {
                            detType = -1;
                        }
                        final int finalDetType = detType;

                        customAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both spinners run a 15 second animation;
                                // EasyCamSetPIRInfoCommand hides them on success or failure.
                                mHumanCirCleProgressView.setVisibility(View.VISIBLE);
                                mHumanCirCleProgressView.setShowTick(false);
                                mHumanCirCleProgressView.showAnimation(100, 15000);
                                mHumanLandCirCleProgressView.setVisibility(View.VISIBLE);
                                mHumanLandCirCleProgressView.setShowTick(false);
                                mHumanLandCirCleProgressView.showAnimation(100, 15000);

                                // The cached PIR object is changed in place and sent whole, so its
                                // other settings go back unchanged.
                                mPirInfoParam.setmAiDetType(finalDetType);
                                EasyCamSetPIRInfoCommand ecSetPIRInfoCommand = new EasyCamSetPIRInfoCommand(mhandle, mPirInfoParam);
                                ECCommander.getInstance().send(ecSetPIRInfoCommand);
                                dialog.dismiss();
                            }
                        });
                        customAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        customAlertDialog.create().show();
                    }
                } else {
                    ToastUtil.showToast(getContext(), getString(R.string.face_set_error_3));
                }
                break;
            case R.id.iv_link_preview_speak:
            case R.id.iv_link_preview_speak_land:

                // For shared devices a non-empty permission list must contain "4" to talk; a null
                // or empty list allows it.
                if (isShareDevice) {
                    if (mAttr2List != null && mAttr2List.size() > 0) {
                        if (!mAttr2List.contains("4")) {
                            ToastUtil.showToast(getActivity(), getString(R.string.permission_no_access));
                            return;
                        }
                    }
                }

                // Without microphone permission a request goes out and this tap is dropped; the
                // user has to tap again after granting.
                if(!startCheckPermission()) {
                    return;
                }
                mSpeakCircleProgressView.setVisibility(View.VISIBLE);
                mSpeakCircleProgressView.setShowTick(false);
                mLandSpeakCircleProgressView.setVisibility(View.VISIBLE);
                mLandSpeakCircleProgressView.setShowTick(false);
                // Not selected means talk is off: a close request (enabled false, close true) is
                // sent, and its success handler then sends enable. Selected means talk is on:
                // disable is sent without the close step. The spinners run 10 seconds for opening
                // and 5 seconds for closing.
                if (!view.isSelected()) {

                    mSpeakCircleProgressView.showAnimation(100, 10000);
                    mLandSpeakCircleProgressView.showAnimation(100, 10000);

                    onMicEnabled(false, true);
                } else {
                    mSpeakCircleProgressView.showAnimation(100, 5000);
                    mLandSpeakCircleProgressView.showAnimation(100, 5000);
                    onMicEnabled(false, false);
                }
                // Both talk buttons stay disabled until TalkOnOffControlCommand reports back.
                mIvSpeak.setEnabled(false);
                mIvSpeakLand.setEnabled(false);
                break;
            case R.id.iv_link_preview_ptz:
                showPtzDialog();

                break;
            case R.id.iv_preview_full_screen:

                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                break;
            case R.id.link_preview_volume_Vertical: // 竖屏声音
            case R.id.link_preview_volume_land: // 横屏声音

                // The sound toggle uses the same shared-device rule with code "5". It only flips
                // isPlayAudio, which controls both whether audio payloads are queued and whether
                // queued frames are written to the AudioTrack.
                if (isShareDevice) {
                    if (mAttr2List != null && mAttr2List.size() > 0) {
                        if (!mAttr2List.contains("5")) {
                            ToastUtil.showToast(getActivity(), getString(R.string.permission_no_access));
                            return;
                        }
                    }
                }

                if (isPlayAudio) {
                    isPlayAudio = false;
                } else {
                    isPlayAudio = true;
                }
                mImageVolumeV.setSelected(isPlayAudio);
                mIvVolumeLand.setSelected(isPlayAudio);
                break;
            case R.id.tx_video_smooth:
            case R.id.tx_video_smooth_land:
                // The first tap on the smooth label shows the HD label beside it. A tap while both
                // are visible requests mode 1. The HD case below mirrors this with mode 0.
                if (mTxVideoHd.getVisibility() != View.VISIBLE) {
                    mTxVideoHd.setVisibility(View.VISIBLE);
                    mTxVideoHdLand.setVisibility(View.VISIBLE);
                } else {
                    switchVideoMode(1);
                }
                break;

            case R.id.tx_video_hd:
            case R.id.tx_video_hd_land:
                if (mTxVideoSmooth.getVisibility() != View.VISIBLE) {
                    mTxVideoSmooth.setVisibility(View.VISIBLE);
                    mTxSmoothLand.setVisibility(View.VISIBLE);
                } else {
                    switchVideoMode(0);
                }
                break;

            case R.id.iv_preview_back_land: // 横屏返回键

                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                break;
            case R.id.player_fail_refresh:
                // Ignored while an attempt is running. Otherwise the overlay shows again and the
                // retry handle replaces mhandle, so results from the older attempt are ignored.
                if (!camPeerConnector.isConnecting()) {
                    mLoadingLayout.setVisibility(View.VISIBLE);

                    mhandle = camPeerConnector.retry();
                }
                break;
            case R.id.img_ptz: // 显示横屏右边的摇柄；
                // Shows or hides the joystick for this device: left-right only when isOnlyPan, the
                // full joystick otherwise.
                imgPtz.setSelected(!imgPtz.isSelected());
                if(isLandRockerViewShow) {
                    rockerView.setVisibility(View.GONE);
                    leftRightRockerView.setVisibility(View.GONE);
                } else {
                    if (isLandRockerViewFirstShow) {
                        // The first display waits 200 ms so that imgPtz has a screen position. The
                        // joystick is then placed 60 dp left of the button centre and 153 dp above
                        // its top. For example, x=1800, width 100 and density 3 give 1800+50-180 =
                        // 1670.
                        imgPtz.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RockerView cruRockerView = isOnlyPan ? leftRightRockerView : rockerView; // 左右方向 和 全方向
                                int[] location = new int[2];
                                imgPtz.getLocationOnScreen(location);
                                cruRockerView.moveRockerView(location[0] + imgPtz.getWidth()/2 - ScreenUtils.dip2px(getContext(),60),
                                        location[1]-ScreenUtils.dip2px(getContext(),153));
                                cruRockerView.setVisibility(View.VISIBLE);
                                isLandRockerViewFirstShow = false;
                            }
                        }, 200);
                    } else {
                        RockerView cruRockerView = isOnlyPan ? leftRightRockerView : rockerView; // 左右方向 和 全方向
                        cruRockerView.setVisibility(View.VISIBLE);
                    }
                }

                // The flag is flipped after the branch, so it describes what this tap asked for.
                isLandRockerViewShow = !isLandRockerViewShow;
                break;
            case R.id.iv_alarm: // 告警
                // Flips the alarm, swaps the icon and sends the new state on the current handle.
                isOpenAlarm = !isOpenAlarm;
                if (isOpenAlarm) {
                    imgAlarm.setImageDrawable(getResources().getDrawable(R.drawable.bj_select));
                } else {
                    imgAlarm.setImageDrawable(getResources().getDrawable(R.drawable.bj_default));
                }
                ECOpenAlarmCommand ecOpenAlarmCommand = new ECOpenAlarmCommand(mhandle, new ECAlarmParam(isOpenAlarm));
                ECCommander.getInstance().send(ecOpenAlarmCommand);
                break;
            case R.id.iv_white_light: // 白光灯
                // The dialog is built once and reused. A tap while it is showing does nothing
                // more.
                if (dialog_white_light == null) {
                    dialog_white_light = new CustomDialogFullScreen(getActivity(), R.style.CommonDialogStyle,
                            R.layout.dialog_white_light);
                    dialog_white_light.setCanceledOnTouchOutside(false);
                    dialog_white_light.setCancelable(true);
                }
                if (dialog_white_light.isShowing()) {
                    return;
                }
                dialog_white_light.show();
                // Opening the dialog shows the loading dialog and asks the device for both the
                // lamp state and the fill-light settings. Their callbacks fill in the views looked
                // up below and dismiss the loading dialog.
                mLoadingDialog.toShow();
                EasyCamGetLampStateCommand ecGetLampStateCommand = new EasyCamGetLampStateCommand(mhandle, ecGetLampStateParam);
                ECCommander.getInstance().send(ecGetLampStateCommand);

                EasyCamGetLedLightSettingCommand easyCamGetLedLightSettingCommand = new EasyCamGetLedLightSettingCommand(mhandle, ecLedFillLightParam);
                ECCommander.getInstance().send(easyCamGetLedLightSettingCommand);

                LinearLayout ll_light = dialog_white_light.findViewById(R.id.ll_light);
                switchView = dialog_white_light.findViewById(R.id.Link_SwitchView_white_light);
                mWhiteLightSeekBar = dialog_white_light.findViewById(R.id.link_seekBar_white_light);
                mTxWhiteLightValue = dialog_white_light.findViewById(R.id.link_tx_white_light_value);
                ll_white_light = dialog_white_light.findViewById(R.id.ll_white_light);
                rl_white_light = dialog_white_light.findViewById(R.id.rl_white_light);
                tv_confirm = dialog_white_light.findViewById(R.id.tv_confirm);

                // The light section is shown only when the device record's light control value is
                // "1".
                if ("1".equals(dev.mLightControl)) {
                    ll_light.setVisibility(View.VISIBLE);
                } else {
                    ll_light.setVisibility(View.GONE);
                }

                // The label follows the bar while it is dragged, but the intensity is written into
                // ecLedFillLightParam only when the drag ends.
                mWhiteLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        mTxWhiteLightValue.setText(progress + "");

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        ecLedFillLightParam.setmIntensity(seekBar.getProgress());

                    }
                });


                // Each toggle swaps the brightness section and the off section, sets onoff to 1 or
                // 0 on the shared lamp parameter, and sends it with the loading dialog showing.
                switchView.setOnStateChangedListener(new LinkSwitchView.OnStateChangedListener() {
                    @Override
                    public void toggleToOn(LinkSwitchView view) {
                        if (!switchView.isOpened()) {
                            switchView.setOpened(true);
                        }
                        ll_white_light.setVisibility(View.VISIBLE);
                        rl_white_light.setVisibility(View.GONE);

                        ecGetLampStateParam.setOnoff(1);
                        mLoadingDialog.toShow();
                        EasyCamSetLampStateCommand easyCamSetLampStateCommand = new EasyCamSetLampStateCommand(mhandle, ecGetLampStateParam);
                        ECCommander.getInstance().send(easyCamSetLampStateCommand);

                    }

                    @Override
                    public void toggleToOff(LinkSwitchView view) {
                        if (switchView.isOpened()) {
                            switchView.setOpened(false);
                        }
                        ll_white_light.setVisibility(View.GONE);
                        rl_white_light.setVisibility(View.VISIBLE);
                        ecGetLampStateParam.setOnoff(0);
                        mLoadingDialog.toShow();
                        EasyCamSetLampStateCommand easyCamSetLampStateCommand = new EasyCamSetLampStateCommand(mhandle, ecGetLampStateParam);
                        ECCommander.getInstance().send(easyCamSetLampStateCommand);
                    }
                });
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With the lamp off, the confirm button just closes the dialog. With it
                        // on, the fill-light settings, including any dragged intensity, are sent
                        // and the dialog stays open.
                        if (!switchView.isOpened()) {
                            dialog_white_light.dismiss();
                            return;
                        }
                        setRedLedParam(ecLedFillLightParam);
                    }
                });

                // A tap on the dialog's background view closes it.
                dialog_white_light.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_white_light.dismiss();
                    }
                });
                break;

        }
    }

    private CustomDialogFullScreen dialog_white_light;
    LinkSwitchView switchView;
    AppCompatSeekBar mWhiteLightSeekBar;
    TextView mTxWhiteLightValue;
    LinearLayout ll_white_light;
    RelativeLayout rl_white_light;
    TextView tv_confirm;
    private Thread mAudioRecordThread;
    private AudioQueueProcess mAudioQueueProcess;
    private LinkPtzPopupWindow ptzPopupWindow;

    /**
     * Portrait PTZ popup. Shared devices need "3" in a non-empty permission list. A new popup is
     * built on each call over the player. While it is shown, the video group is raised by a 50 dp
     * bottom margin, and the margin goes back to 0 on dismiss.
     */
    private void showPtzDialog() {

        if (isShareDevice) {

            if (mAttr2List != null && mAttr2List.size() > 0) {
                if (!mAttr2List.contains("3")) {
                    ToastUtil.showToast(getActivity(), getString(R.string.permission_no_access));
                    return;
                }
            }
        }
        ptzPopupWindow = new LinkPtzPopupWindow(getContext(),mPlayerLayout);
        ptzPopupWindow.setOnlyPan(isOnlyPan);
        ptzPopupWindow.setShowDimWindow(false);
        ptzPopupWindow.setTouchable(false);
        ptzPopupWindow.setOnShakeListener(onShakeListener);
        ptzPopupWindow.setListener(new LinkPtzPopupWindow.OnLinkPtzPopupWindowListener() {
            @Override
            public void onShow() {
                RelativeLayout.LayoutParams bottomlayoutParams = (RelativeLayout.LayoutParams) mGroupView.getLayoutParams();
                bottomlayoutParams.bottomMargin = ScreenUtils.dip2px(getActivity(),50);
                mGroupView.setLayoutParams(bottomlayoutParams);

            }

            @Override
            public void onDismiss() {
                RelativeLayout.LayoutParams bottomlayoutParams = (RelativeLayout.LayoutParams) mGroupView.getLayoutParams();
                bottomlayoutParams.bottomMargin = 0;
                mGroupView.setLayoutParams(bottomlayoutParams);
            }
        });
        ptzPopupWindow.show();
    }

    private long time = 0; // 上次发送云台命令的时间
    /**
     * Shared by both joysticks and the popup. Continuous direction changes send at most one
     * command per 400 ms; single clicks always send.
     */
    private RockerView.OnShakeListener onShakeListener = new RockerView.OnShakeListener() {


        @Override
        public void direction(RockerView.Direction direction) {
            if (System.currentTimeMillis() - time > 400) { // 距上次超过400毫秒才发送
                getDirection(direction);
                time = System.currentTimeMillis();
            }

        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSingleClick(RockerView.Direction direction) {
            getDirection(direction);
        }
    };

    /**
     * Maps the eight directions onto four PTZ codes: up and up-left give 0, up-right and right
     * give 2, down and down-right give 4, down-left and left give 6. With isOnlyPan the codes 0
     * and 4 are not sent.
     */
    private void getDirection(RockerView.Direction direction) {
        Log.e("tag", "dirction :" + direction.name());
        switch (direction) {
            case DIRECTION_UP: //上
            case DIRECTION_UP_LEFT: //左上
                if (!isOnlyPan) {
                    ptzAuto(0);
                }
                break;
            case DIRECTION_UP_RIGHT: //右上
            case DIRECTION_RIGHT: //右
                ptzAuto(2);
                break;
            case DIRECTION_DOWN: //下
            case DIRECTION_DOWN_RIGHT: //右下
                if (!isOnlyPan) {
                    ptzAuto(4);
                }
                break;
            case DIRECTION_DOWN_LEFT: //左下
            case DIRECTION_LEFT: //左
                ptzAuto(6);
                break;
            default:
                break;
        }

    }

    /**
     * Prevents a second settings screen from opening before onActivityResult comes back.
     */
    private boolean isGoSetttings = false;

    /**
     * Sends the fill-light settings with the loading dialog showing;
     * EasyCamSetLedFillLightSettingCommand dismisses it and shows the result.
     */
    void setRedLedParam(ECLedFillLightParam ecLedFillLightParam) {
        mLoadingDialog.toShow();
        EasyCamSetLedFillLightSettingCommand easyCamSetLedFillLightSettingCommand = new EasyCamSetLedFillLightSettingCommand(mhandle, ecLedFillLightParam);
        ECCommander.getInstance().send(easyCamSetLedFillLightSettingCommand);
    }

    /**
     * One command per call with a fresh parameter, sent through ECCPTZCommander rather than
     * ECCommander. Results are only logged.
     */
    private void ptzAuto(int direction) {
        ECSetPtzParam ecSetPtzParam = new ECSetPtzParam();
        ecSetPtzParam.setPtzDirection(direction);
        EasyCamSetPtzCommand easyCamSetPtzCommand = new EasyCamSetPtzCommand(mhandle, ecSetPtzParam);
        ECCPTZCommander.getInstance().send(easyCamSetPtzCommand);
    }

    private class EasyCamSetPtzCommand extends ECSetPtzCommand {

        public EasyCamSetPtzCommand(int handle, ECSetPtzParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECSetPtzCommand ctx, ECSetPtzParam param) {
            LogUtils.e("TAG", " ECSetPtzParam = " + param.getPtzDirection());
        }

        @Override
        protected void onCommandFail(int what) {
            LogUtils.e("TAG", " errorCode = " + what);
        }
    }


    /**
     * Returns true when recording audio is allowed. Otherwise it requests RECORD_AUDIO with
     * AUDIO_CODE and returns false, and the caller stops there.
     */
    private boolean startCheckPermission() {
        if(!PermissionUtils.hasAudioPermission(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AUDIO_CODE) {
            // Only the first RECORD_AUDIO entry is handled. A grant starts the capture thread
            // unless it is already running. A denial for which the system no longer offers a
            // rationale means the user chose not to be asked again, so the settings tips dialog is
            // shown.
            for (int i = 0; i < grantResults.length; ++i) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if(!mIsAudioRecordThreadRun) {
                            mIsAudioRecordThreadRun = true;
                            mAudioRecordThread = new Thread(RecordAudioRunnable);
                            mAudioRecordThread.start();
                        }
                    } else {
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                        Log.e("dev_", showRequestPermission + permissions[i]);
                        if (!showRequestPermission) {
                            showPermissionTipsDialog();
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Back from the settings screen: allows another visit and checks again, which requests the
     * permission again if it is still missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTING) {
            isGoSetttings = false;
            startCheckPermission();
        }
    }

    /**
     * The positive button opens the app details screen, where the user can grant the microphone
     * permission by hand.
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
                }).show();
    }

    /**
     * Opens the system details screen for this package and waits for REQUEST_SETTING in
     * onActivityResult.
     */
    private void startAppSettings() {
        if (!isGoSetttings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_SETTING);
            isGoSetttings = true;
        }
    }

    /**
     * An empty path from MediaManager means nothing starts. Otherwise both record buttons are
     * selected, the elapsed timer starts, and the stream is recorded to the path.
     */
    private void startRecord() {
        String path = MediaManager.recordPrepareProtocol(getActivity(), testUid, 0, mDevName);
        if (!TextUtils.isEmpty(path)) {
            mIvVideoTap.setSelected(true);
            mIvVideoTapLand.setSelected(true);
            isRecording = true;
            mRecordLayout.setVisibility(View.VISIBLE);
            RecordingTimer.schedule(mRecordTime);
            DevicesManage.getInstance().easyCamStartRecord(testUid, 0, path, true, new OnMp4ConvertOver() {
                @Override
                public void onFail() {
                    Log.e("link", "Recording is  onFail");
                }

                @Override
                public void onSuccess(String s) {
                    // When the MP4 conversion succeeds, the file is copied into the shared movies
                    // folder named here and the local copy is deleted.
                    MediaManager.shareMp4ToSystem(MyApplication.app,s, "Movies/P6SLite/videos");
                    new File(s).delete();
                }

                @Override
                public void onProgress(int i) {
                    Log.e("link", "Recording onProgress" + i);
                }
            });
        }

    }

    /**
     * Elapsed-time display for recording. sTimer is static, so only one timer runs at a time:
     * schedule does nothing while one exists, and stop cancels and clears it.
     */
    private static class RecordingTimer extends TimerTask {
        private TextView disp;
        private int recTime;

        private static Timer sTimer;

        private static void schedule(TextView view) {
            if (sTimer == null) {
                sTimer = new Timer();
                sTimer.schedule(new RecordingTimer(view), 0, 1000);
            }
        }

        public static void stop() {
            if (sTimer != null) {
                sTimer.cancel();
                sTimer = null;
            }
        }

        private RecordingTimer(TextView view) {
            disp = view;
        }

        @Override
        public void run() {
            // Formats whole seconds as hh:mm:ss. 3725 gives 1 hour with 125 seconds left, then 2
            // minutes and 5 seconds, shown as 01:02:05.
            int val = recTime;
            int h = val / 3600;
            val = val % 3600;
            int m = val / 60;
            int s = val % 60;

            String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
            // The text is posted to the view because run is called on the Timer thread.
            disp.post(new Runnable() {
                @Override
                public void run() {
                    disp.setText(time);
                }
            });
            // recTime is incremented after the text is built, so the first tick shows 00:00:00.
            recTime++;
        }
    }

    /**
     * The timer is cancelled before the stream recording stops; the buttons and flag reset
     * afterwards.
     */
    private void stopRecord() {
        RecordingTimer.stop();
        mRecordLayout.setVisibility(View.GONE);
        DevicesManage.getInstance().easyCamStopRecord(testUid);
        isRecording = false;
        mIvVideoTap.setSelected(false);
        mIvVideoTapLand.setSelected(false);
    }


    /**
     * Requests the given stream type. mVideoMode and the labels change only in
     * toChangeStreamSucces, so a failure leaves the old mode on screen.
     */
    private void switchVideoMode(int mode) {
        //视频模式
        mLoadingDialog.toShow();
        ECVthreeChangeStreamParam param = new ECVthreeChangeStreamParam();
        param.setmStreamType(mode);
        MyECVthreeChangeStreamCommand changeStreamCommand = new MyECVthreeChangeStreamCommand(mhandle, param);
        ECCommander.getInstance().send(changeStreamCommand);


    }

    /**
     * Sends a talk on or off request. enabled turns talk on or off, and isClose marks the first
     * step of opening, which the success handler follows with an enable request. Always returns
     * true.
     */
    protected boolean onMicEnabled(boolean enabled, boolean isClose) {
        Log.d("LinkBell", "onMicEnabled, enabled:" + enabled + ",handle:" + mhandle);


        ECTalkControlParam ecTalkControlParam = new ECTalkControlParam();
        ecTalkControlParam.setIsEnable(enabled);
        ecTalkControlParam.setmIsClose(isClose);
        TalkOnOffControlCommand command = new TalkOnOffControlCommand(mhandle, ecTalkControlParam);

        ECCommander.getInstance().send(command);
        return true;
    }

    private class TalkOnOffControlCommand extends ECTalkControlCommand {

        TalkOnOffControlCommand(int handle, ECTalkControlParam param) {
            super(handle, param);
        }

        /**
         * Success of the close step sends the enable step. Success of any other step updates the
         * buttons and the mute flag.
         */
        @Override
        protected void onCommandSuccess(ECTalkControlCommand ctx, ECTalkControlParam param) {
            Log.d("LinkBell", "Talk on off success, enalbe:" + param.getIsEnable());
            if (param.ismIsClose()) {
                onMicEnabled(true, false);
            } else {
                // mIsMicrophoneMute decides whether RecordAudioRunnable sends captured frames.
                mIsMicrophoneMute = !param.getIsEnable();
                mIvSpeak.setEnabled(true);
                mIvSpeakLand.setEnabled(true);
                mSpeakCircleProgressView.setVisibility(View.INVISIBLE);
                mLandSpeakCircleProgressView.setVisibility(View.INVISIBLE);
                // An open result of 1 or -1 sets the buttons to the requested state. Any other
                // value keeps the opposite state and shows that talk is busy.
                if(param.getOpenTalkResult() == 1 || param.getOpenTalkResult() == -1) {
                    if (getActivity() != null) {
                        mIvSpeak.setSelected(param.getIsEnable());
                        mIvSpeakLand.setSelected(param.getIsEnable());
                    }
                } else {

                    if (getActivity() != null) {

                        mIvSpeak.setSelected(!param.getIsEnable());
                        mIvSpeakLand.setSelected(!param.getIsEnable());

                        ToastUtil.showToast(getContext(), getString(R.string.link_talk_is_busy));
                    }
                }
            }
        }

        /**
         * A close step that fails still sends the enable step. Any other failure resets the
         * buttons to their state before the request and shows the error code.
         */
        @Override
        protected void onCommandFail(int what, ECTalkControlParam param) {


            if (getActivity() != null) {
                if (param.ismIsClose()) {
                    onMicEnabled(true, false);
                } else {
                    mSpeakCircleProgressView.setVisibility(View.INVISIBLE);
                    mLandSpeakCircleProgressView.setVisibility(View.INVISIBLE);
                    mIvSpeak.setEnabled(true);
                    mIvSpeakLand.setEnabled(true);
                    mIvSpeak.setSelected(!param.getIsEnable());
                    mIvSpeakLand.setSelected(!param.getIsEnable());
                    String msg = getString(R.string.talk_do_failed) + "(" + what + ")";
                    ToastUtil.showToast(getActivity(), msg);
                }
            }
        }
    }

    private class MyECVthreeChangeStreamCommand extends ECVthreeChangeStreamCommand {

        public MyECVthreeChangeStreamCommand(int handle, ECVthreeChangeStreamParam param) {
            super(handle, param);
        }

        /**
         * Success shows a toast and applies the mode that comes back in the response.
         */
        @Override
        protected void onCommandSuccess(ECVthreeChangeStreamCommand ctx, ECVthreeChangeStreamParam param) {
            super.onCommandSuccess(ctx, param);
            if (getActivity() != null) {
                showToast(R.string.set_quality_success);
                toChangeStreamSucces(param);
            }
        }

        @Override
        protected void onCommandFail(int what) {
            super.onCommandFail(what);
            if (getActivity() != null) {
                showToast(R.string.set_quality_failed);
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Takes the stream type echoed back in the response as mVideoMode and shows only its label: 1
     * for smooth, anything else for HD.
     */
    private void toChangeStreamSucces(ECVthreeChangeStreamParam param) {
        if (getActivity() != null) {
            mLoadingDialog.toDismiss();


            mVideoMode = param.getmStreamType();
            if (mVideoMode == 1) {
                mTxVideoSmooth.setVisibility(View.VISIBLE);
                mTxSmoothLand.setVisibility(View.VISIBLE);
                mTxVideoHdLand.setVisibility(View.GONE);
                mTxVideoHd.setVisibility(View.GONE);
            } else {
                mTxVideoSmooth.setVisibility(View.GONE);
                mTxSmoothLand.setVisibility(View.GONE);
                mTxVideoHd.setVisibility(View.VISIBLE);
                mTxVideoHdLand.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Leaving the foreground stops playback and any recording. The host activity is finished
     * unless its isShowDoor flag is set.
     */
    @Override
    public void onStop() {
        super.onStop();

        isPlayAudio = false;
        mImageVolumeV.setSelected(false);
        mIvVolumeLand.setSelected(isPlayAudio);
        if (isRecording) {
            stopRecord();
        }
        boolean isShowDoor = ((LinkVideoDeviceActivity) getActivity()).isShowDoor;
        if (getActivity() != null && !isShowDoor) {
            getActivity().finish();
        }
    }

    /**
     * Teardown order: close the light dialog, drop pending handler messages, log out, unregister
     * the monitor, close the stream and clear the callbacks, then stop the timer, the threads and
     * the audio objects.
     */
    @Override
    public void onDestroy() {
        if (dialog_white_light != null && dialog_white_light.isShowing()) {
            dialog_white_light.dismiss();

        }
        super.onDestroy();

        Log.e("tanyi", "LinkPriviewFragment onDestroy");
        mHandler.removeMessages(MSG_ID_UPDATE_OSD);
        mHandler.removeMessages(MSG_ID_UPDATE_WIFI_QUALITY);
        mHandler.removeMessages(MSG_ID_HIDE_LAND_LAYOUT);
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        unRegMonitor(testUid, 0, mLinkMonitor);
        DevicesManage.getInstance().easyCamCloseStream(testUid);
        DevicesManage.getInstance().easyCamUnRegStreamListener();
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
        EasyCamApi.getInstance().setmVideoAndAudioRecvDataCallback(null);
        mCameraRecvDataBroken = null;
        myIEasyCamStreamListener = null;
        clearMonitor(mLinkMonitor);

        if(mOSDUpdateTimer != null) {
            mOSDUpdateTimer.cancel();
            mOSDUpdateTimer = null;
        }

        // Muting first stops the capture loop from sending. Clearing the run flag ends the loop,
        // and join waits for it so that mApm is not closed while the capture thread is still using
        // it.
        mIsMicrophoneMute = true;
        mIsAudioRecordThreadRun = false;
        if(mAudioRecordThread != null) {

            try {
                mAudioRecordThread.join();
                mAudioRecordThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Closed under the same lock the playback path holds, so a ProcessRenderStream call
        // already in progress finishes first.
        synchronized (mApmSyncObj) {
            if (mApm != null) {
                mApm.close();
                mApm = null;
            }
        }

        // The queue is cleared and its thread stopped with both the flag and an interrupt, then
        // joined. The AudioTrack is released only after that.
        mAudioFrameQueue.clear();
        mAudioQueueProcess.interrupt = true;
        mAudioQueueProcess.interrupt();
        try {
            mAudioQueueProcess.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mAudioFrameQueue.release();
        MyApplication.isLinkVideoDeviceActivity = false;
    }

    private void clearMonitor(Monitor m_CurMonitor) {
        m_CurMonitor.clearDrawByBitmap();
    }

    /**
     * Logs out first, then picks a message by code: -1 timeout, -2 wrong password, -3 too many
     * connections, anything else the generic failure. The dialog's OK finishes the activity.
     * Nothing is shown once the fragment is detached.
     */
    private void onConnectFail(int errorCode, String uid) {

        terminateConnection(true, TERMINATE_TYPE_FAIL);

        if(!isAdded()) {
            LogUtils.e("tanyi", "is not attached to a context");
        } else {
            String error = getString(R.string.device_connect_failed);
            switch (errorCode) {
                case -1:
                    error = getString(R.string.request_timeout);
                    break;
                case -2:
                    error = getString(R.string.tips_wifi_wrongpassword);
                    break;
                case -3:
                    error = getString(R.string.connstus_connection_too_many);
                    break;

            }
            showErrorDialog(error);
            Log.d("LinkBell", "Connect fail:" + error);
        }
    }

    /**
     * Starts ECTerminateTask on a new cached thread pool with the current handle, then at once
     * sets mhandle to -1 so no new work targets the old session.
     */
    private synchronized void terminateConnection(boolean userTerminate, int type) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    /**
     * Non-cancelable, so the only way out is OK, which finishes the activity.
     */
    private void showErrorDialog(String error) {
        if (getActivity() == null) return;
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(getActivity())
                .setTitle(R.string.link_dialog_Unfortunately)
                .setMessage(error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown for broken-data reports. OK dismisses the loading dialog and finishes the activity.
     */
    private void showSleepErrorDialog() {
        if (getActivity() == null) return;
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(getActivity())
                .setTitle("")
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


    private static final int TERMINATE_TYPE_FAIL = 2;

    private static final String AGR_UID = "uid";
    private static final String AGR_PASSWORD = "password";
    private static final String AGR_DEVICENAME = "deviceName";
    private static final String AGR_SHARE = "isShareDevice";
    private static final String AGR_ATTR2 = "Attr2";
    private static final String AGR_CLOUD_TYPE = "CLOUD_TYPE";
    private static final String AGR_DEVICE_ID = "DEVICE_ID";
    private static final String AGR_ALARM_OPEN = "ALARM_OPEN";
    private static final int REQUEST_SETTING = 1006;

    /**
     * what-values for mHandler, handled in handleMsg.
     */
    private static final int MSG_ID_UPDATE_OSD = 0;
    private static final int MSG_ID_UPDATE_WIFI_QUALITY = 1;
    private static final int MSG_ID_SAVE_DEVICE_BITMAP = 2;
    private static final int MSG_ID_HIDE_LAND_LAYOUT = 3;
    private static final int MSG_ID_DEVICE_SLEEP = 4;
    private static final int MSG_ID_CONFIG_NETWORK_FAIL = -1;
    /**
     * Delay in milliseconds before the landscape controls hide themselves.
     */
    private static final int HIDE_LAYOUT_TIME = 5000;
    /**
     * Request code for the microphone permission request.
     */
    private static final int AUDIO_CODE = 108;

    private String mUid;
    private String mDevName;
    /**
     * Bytes received since the last OSD tick. Both data callbacks and the queue's onTake add to
     * it, and it is reset once a second.
     */
    private int mReceivedStreamSize = 0;
    private Timer mOSDUpdateTimer;
    private int mWifiQuality;
    private int mVideoFps = 0;
    private int mIsCharging;
    private int mbatPercent;
    private String mCLoudType;

    /**
     * Controls audio queuing and AudioTrack writes. connectSuccess overwrites it from the
     * preference, and onStop turns it off.
     */
    private boolean isPlayAudio = true;


    /**
     * 0 shows the HD label and 1 the smooth label. It is set in connectDevice and after a
     * successful stream switch.
     */
    private int mVideoMode = 0;
    /**
     * Current session handle, -1 when there is none. The audio paths act only when it is 0 or
     * more, and each command is built with it.
     */
    private int mhandle;
    private boolean mIsAudioRecordThreadRun = false;
    /**
     * True stops the capture thread from processing and sending microphone frames. It is set from
     * the talk result and forced back to true in onDestroy.
     */
    private boolean mIsMicrophoneMute = true;
    private boolean mIsTerminating = false;

    private Apm mApm;
    /**
     * Sequence number attached to each talk frame; it goes up by one for every 320-byte frame
     * sent.
     */
    private int mSequence = 0;
    /**
     * Lock shared by the playback path and onDestroy around mApm.
     */
    private Object mApmSyncObj = new Object();

    private int dispMode = 0; // 0 竖屏, 1 横屏

    private boolean isRecording = false;
    /**
     * The thumbnail is saved once per fragment, after counter reaches 10 video frames.
     */
    private boolean isSaveDeviceBitmap = false;
    private int counter = 0;
    private MyCameraRecvDataBroken mCameraRecvDataBroken = new MyCameraRecvDataBroken();
    /**
     * Audio frame queue built with size 60; creating it also starts the AudioTrack.
     */
    private IECAudioFrameQueue mAudioFrameQueue = new IECAudioFrameQueue(60);

    /**
     * Set by handler case 604 and passed to the offline web view as OBS_TYPE.
     */
    private int mBuyType = 0;

    /**
     * Both flags are set from the cached record in showPortraitUi and from device capabilities.
     * isOnlyPan chooses the joystick and blocks vertical PTZ codes.
     */
    private boolean isOnlyPan = false; // 只支持左右
    private boolean isSupportPtz = false; // 是否支持云台
    private MyIEasyCamStreamListener myIEasyCamStreamListener = new MyIEasyCamStreamListener();

    /**
     * Stream listener that keeps the same counters as the callback in onCreateView but does not
     * queue audio. It counts bytes, counts frames that PlayLoadUtils calls video, feeds HumanView,
     * triggers the one-time thumbnail and tracks wifi quality.
     */
    private class MyIEasyCamStreamListener implements IEasyCamStreamListener {
        @Override
        public void callback(int handle, byte[] data, int length, int playloadType, long timestamp, int seq,
                             int width, int height, int wifiQuality, int ivpType, int ivpRectNum,
                             IVPRect[] ivpRects, String uid, int pbSessionNo, boolean pbEnd) {
            Log.e("tanyi", "playloadType :" + playloadType
                    + "----timestamp" + timestamp
                    + "----wifiQuality " + wifiQuality
                    + "----ivpRectNum" + ivpRectNum
                    +"--- seq"+ seq);
            mReceivedStreamSize += length;
            if (PlayLoadUtils.isVideoPlayLoad(playloadType)) {
                mVideoFps++;

                // HumanView 设置数据
                mHumanView.setHumanData(ivpRects, ivpRectNum, width, height, length);
                if (!isSaveDeviceBitmap) {
                    //缓冲10帧后存储图片到相机
                    counter++;
                }
                if (counter >= 10 && !isSaveDeviceBitmap) {
                    isSaveDeviceBitmap = true;
                    mHandler.sendEmptyMessage(MSG_ID_SAVE_DEVICE_BITMAP);
                }
            }

            // Same wifi rule as the main callback: low 16 bits, and a message only when the value
            // changes.
            if (wifiQuality != 0) {
                if (mWifiQuality != (wifiQuality & 0x0000ffff)) {
                    mWifiQuality = (wifiQuality & 0x0000ffff);
                    mHandler.sendEmptyMessage(MSG_ID_UPDATE_WIFI_QUALITY);
                }
            }
        }
    }

    /**
     * Ignores the handle, type and fps; every report posts MSG_ID_DEVICE_SLEEP.
     */
    private class MyCameraRecvDataBroken implements EasyCamApi.OnCameraRecvDataBrokenCallBack {

        @Override
        public void recvDataBroken(int handle, int errorType, int fps) {
            mHandler.sendEmptyMessage(MSG_ID_DEVICE_SLEEP);
        }
    }

    /**
     * AI detection type from the PIR settings. 1 or 2 count as people-only mode on and select the
     * human buttons, and 0 as off. It starts at 0.
     */
    private int mAiDetType;

    /**
     * Plays queued PCM at 16 kHz, mono, 16-bit through a streaming AudioTrack with twice the
     * minimum buffer. The data is cut into 160-sample frames, and each frame played also goes to
     * Apm's playback-side input.
     */
    private class IECAudioFrameQueue extends ECAudioFrameQueue {

        private int mAudioTrackMinBufSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        private AudioTrack mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, mAudioTrackMinBufSize * 2, AudioTrack.MODE_STREAM);
        private final Object mAudioTrackSyncObj = new Object();
        private boolean mGetAudioPayloadType;

        private byte[] encPcmBuf = new byte[4096];
        private int encPcmBufLen = 0;

        private int aacEncFrameLen = 0;
        private ByteBuffer mAACByteBuffer = ByteBuffer.allocateDirect(4096);
        /**
         * 160 samples is 320 bytes and 10 ms of audio at 16 kHz.
         */
        private final int AEC_FRAME_SIZE = 160;

        private byte[] mAudioBuf = new byte[4096];
        private int mAudioBufSize = 0;

        IECAudioFrameQueue(int size) {
            super(size);
            mAudioTrack.play();
        }

        /**
         * Stops and frees the track once and nulls it; writes check for null under the same lock,
         * so none reach a released track.
         */
        void release() {
            synchronized (mAudioTrackSyncObj) {
                if (mAudioTrack != null) {
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }
        }

        short[] aecTmpIn = new short[AEC_FRAME_SIZE];

        /**
         * Appends the incoming bytes only if they fit below 4096, otherwise the new data is
         * dropped. It then plays whole 320-byte frames and moves the remainder to the front.
         * Example: 40 bytes left plus 1000 new gives 1040; three frames (960 bytes) are played and
         * 80 bytes are kept.
         */
        private void processPCMAudioData(byte[] data, int size, int sampleRate, int channelCount) {

            // Nothing is buffered or played while there is no session.
            if (mhandle >= 0) {
                if (mAudioBufSize + size < mAudioBuf.length) {
                    System.arraycopy(data, 0, mAudioBuf, mAudioBufSize, size);
                    mAudioBufSize += size;
                }
                size = mAudioBufSize;
                int start = 0;

                for (; size >= AEC_FRAME_SIZE * 2; size -= AEC_FRAME_SIZE * 2) {

                    // With playback off the frames are still used up but not written, so the
                    // buffer never backs up.
                    if (isPlayAudio) {
                        synchronized (mAudioTrackSyncObj) {
                            if (mAudioTrack != null) {
                                mAudioTrack.write(mAudioBuf, start, AEC_FRAME_SIZE * 2);
                            }
                        }

                        // The little-endian bytes become 160 shorts for the echo processor's
                        // playback side; the samples written to the track are not changed.
                        ByteBuffer.wrap(mAudioBuf, start, AEC_FRAME_SIZE * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(aecTmpIn);
                        try {
                            synchronized (mApmSyncObj) {
                                if (mApm != null)
                                    mApm.ProcessRenderStream(aecTmpIn, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    start += AEC_FRAME_SIZE * 2;
                }
                System.arraycopy(mAudioBuf, start, mAudioBuf, 0, mAudioBufSize - start);
                mAudioBufSize = mAudioBufSize - start;
            }
        }

        /**
         * Returns true for each frame. While the host activity is finishing, frames are thrown
         * away; the sample rate and channel count passed on are fixed at 16000 and 1.
         */
        @Override
        protected boolean onTake(byte[] data, int size, int header, long pts, int evt) {
            Log.e("tanyi", "音频数据长度："+size);
            if (getActivity() != null && getActivity().isFinishing()) return true;
            if (!mGetAudioPayloadType) {
                mGetAudioPayloadType = true;
            }
            mReceivedStreamSize += size;
            processPCMAudioData(data, size, 16000, 1);
            return true;
        }
    }

    // 录音Runnable
    private Runnable RecordAudioRunnable = new Runnable() {
        private AudioRecord mRecorder;
        private int mAudioBufSize;
        private final int AEC_FRAME_SIZE = 160;
        // Capture loop: reads 10 ms frames from the microphone at 16 kHz mono. While unmuted, it
        // runs them through Apm's capture side and sends them with a sequence number, but only
        // while a session exists and no logout is running.
        @Override
        public void run() {

            // Urgent audio priority lowers the risk of missed reads that would cut up the talk
            // stream.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            try {
                mAudioBufSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mAudioBufSize * 2);

                byte[] audioData = new byte[AEC_FRAME_SIZE * 2];
                short[] aecTmpOut = new short[AEC_FRAME_SIZE];
                int len;

                // Recording starts only when the recorder initialised.
                if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    mRecorder.startRecording();
                }

                if(mRecorder != null) {
                    while (mIsAudioRecordThreadRun) {
                        len = mRecorder.read(audioData, 0, AEC_FRAME_SIZE * 2);
                        // Bad-value and invalid-operation results retry the read; 0 or a general
                        // error ends the loop.
                        if(len == AudioRecord.ERROR_BAD_VALUE || len == AudioRecord.ERROR_INVALID_OPERATION)
                            continue;
                        if (len == 0 || len == AudioRecord.ERROR) {
                            break;
                        }

                        if (!mIsMicrophoneMute) {

                            ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(aecTmpOut);

                            // The processor is given a 30 ms stream delay before each frame is
                            // processed.
                            mApm.SetStreamDelay(30);
                            mApm.ProcessCaptureStream(aecTmpOut, 0);

                            if (mhandle >= 0 && !mIsTerminating) {
                                // The processed samples replace the captured bytes before sending,
                                // so the device receives the echo-reduced audio.
                                ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(aecTmpOut);
                                EasyCamApi.getInstance().sendTalkData(mhandle, audioData, audioData.length, 0, mSequence);
                                mSequence += 1;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the loop ends or throws, the recorder is stopped if it initialised and then
            // released.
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
     * Holds the fragment weakly, so queued messages do not keep it in memory; each message is
     * passed to handleMsg.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LinkPreviewFragment> reference;

        MyHandler(LinkPreviewFragment fragment) {
            reference = new WeakReference<LinkPreviewFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            reference.get().handleMsg(msg);
        }
    }

    private MyHandler mHandler = new MyHandler(this);


    /**
     * Runs on the thread that created mHandler. Most cases return early once the fragment is
     * detached.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_UPDATE_OSD://更新像素和帧数
                if (getActivity() == null) {
                    return;
                }
                // Bytes per second to kilobits: 250000 bytes in one tick shows 250000*8/1000 =
                // 2000kbps. Both counters reset after they are shown.
                mTxKdps.setText(String.format(Locale.getDefault(), "%skbps", mReceivedStreamSize * 8 / 1000));
                mTxfps.setText(String.format(Locale.getDefault(), "%sfps", mVideoFps));// 使用的帧数
                mReceivedStreamSize = 0;
                mVideoFps = 0;

                break;
            case MSG_ID_UPDATE_WIFI_QUALITY://Wifi quality
                if (getActivity() == null) {
                    return;
                }
                // -1 leaves the icon as it is. Bands: 85 and above gives the first icon, 75 to 84
                // the second, 55 to 74 the third, and anything lower the fourth.
                if (mWifiQuality != -1) {
                    mIconWifiQuality.setVisibility(View.VISIBLE);
                    if (mWifiQuality >= 85) {
                        mIconWifiQuality.setImageResource(R.drawable.link_preview_wifi_state01);
                    } else if (mWifiQuality < 85 && mWifiQuality >= 75) {
                        mIconWifiQuality.setImageResource(R.drawable.link_preview_wifi_state02);
                    } else if (mWifiQuality < 75 && mWifiQuality >= 55) {
                        mIconWifiQuality.setImageResource(R.drawable.link_preview_wifi_state03);
                    } else {
                        mIconWifiQuality.setImageResource(R.drawable.link_preview_wifi_state04);
                    }
                }
                break;

            case MSG_ID_SAVE_DEVICE_BITMAP:
                if (getActivity() == null) {
                    return;
                }
                // Saves the device thumbnail from the monitor's latest frame; conversion errors
                // are only logged.
                if (mLinkMonitor != null && mLinkMonitor.m_yuvDatas != null) {
                    try {
                        screenShotsByDevice(getActivity(), testUid, 0, Monitor.convertBitmap(mLinkMonitor.m_yuvDatas, mLinkMonitor.m_width, mLinkMonitor.m_height), mDevName);

                    } catch (Exception e) {
                        LogUtils.e("tanyi", "convertBitmap is exception");
                    }
                }
                break;
            case MSG_ID_HIDE_LAND_LAYOUT:
                if (getActivity() == null) {
                    return;
                }
                // 横屏对讲中或摇杆显示时不隐藏控制栏
                if (!(dispMode == 1 && mIvSpeak.isSelected()) && !isLandRockerViewShow) {
                    mLandRightControlLayout.setVisibility(View.GONE);
                    mVideoModeLandLayout.setVisibility(View.GONE);
                    showOrHideLandPtz(false);
                }

                break;
            case MSG_ID_DEVICE_SLEEP:
                if (getActivity() == null) {
                    return;
                }
                showSleepErrorDialog();
                break;

            case 604: // 云存储购买状态
                if (getActivity() == null) {
                    return;
                }
                // Either of the two state strings tested here sets mBuyType to 1; any other value
                // sets it to 0.
                String state = (String) msg.obj;
                if ("2422".equals(state)) {
                    mBuyType = 1;
                } else if ("2423".equals(state)) {
                    mBuyType = 1;
                } else {
                    mBuyType = 0;
                }
                break;
            case 631: // 活动信息

                if (getActivity() == null || msg.obj == null) {
                    return;
                }
                try {
                    OBS_ACTIVE_SCREEN obsActiveScreen = (OBS_ACTIVE_SCREEN) msg.obj;
                    if (obsActiveScreen.getData() != null) {
                        OBS_ACTIVE_SCREEN.DataBean.EntriesBean preview = obsActiveScreen.getData().getPreview();
                        if (preview != null && !TextUtils.isEmpty(preview.getPictureUrl())) {
                            // Each preview entry is shown once: isShow is set right after the
                            // download starts, so a repeated message for the same object is
                            // skipped.
                            if (!preview.isShow()) {
                                // 显示即时活动界面
                                queryActivityImg(getActivity(), preview.getPictureUrl(), preview.getRedirectUrl(), preview.getHomeName(), preview.getId(), testUid, preview.getJumpType());

                                preview.setShow(true);
                            }
                        }
                    }
                } catch (ClassCastException e) {
                    Log.e("tanyi", "类型转换异常 ClassCastException");
                }

                break;
        }
    }

    /**
     * Downloads the picture asynchronously with OkHttp, and failures are ignored. The bytes go to
     * a timestamped file whose name is added to the cache directory path, the view is reported
     * through receiveEuropeActivity, and the dialog opens on the UI thread only if the fragment is
     * still attached.
     */
    public void queryActivityImg(final Activity activity, final String obsUrl, final String reDirectUrl, final String homeName, final long id, final String did, final String jumpType) {
        if (obsUrl.length() <= 0) {
            return;
        }
        Request request = new Request.Builder().url(obsUrl).get().build();
        Call call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                byte[] imgBytes = response.body().bytes();
                if (imgBytes != null && imgBytes.length > 0) {
                    String savePath = activity.getCacheDir().getAbsolutePath() + "obs_acti" + "_" + System.currentTimeMillis() + ".jpg";


                    OutputStream output = new FileOutputStream(savePath);
                    InputStream input = new ByteArrayInputStream(imgBytes);
                    byte[] buffer = new byte[1024];
                    int i;
                    while ((i = input.read(buffer)) != -1) {
                        output.write(buffer, 0, i);
                    }
                    input.close();
                    output.close();

                    // 上报服务器
                    ObsServerApi.receiveEuropeActivity(getActivity(), id, did);
                    final String finalSavePath = savePath;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ObsAcitivtiesDialog obsAcitivtiesDialog = new ObsAcitivtiesDialog(activity, new File(finalSavePath));
                                obsAcitivtiesDialog.setListener(new ObsAcitivtiesDialog.ClickOpenObsActiListener() {
                                    @Override
                                    public void onClick() {
                                        // 打开活动相应的链接
                                        if (!TextUtils.isEmpty(jumpType)) {
                                            // The YUN branch opens the offline web view with the
                                            // device id and mBuyType under request code 999. The
                                            // URL branch opens SimpleWebActivity only when a
                                            // redirect address exists. Other jump types do
                                            // nothing.
                                            if ("YUN".endsWith(jumpType)) {
                                                Intent intent = new Intent(activity, LinkObsOfflineWebViewActivity.class);
                                                intent.putExtra("did", testUid);
                                                intent.putExtra("OBS_TYPE", mBuyType);
                                                LinkPreviewFragment.this.startActivityForResult(intent, 999);
                                                return;
                                            }

                                            if ("URL".endsWith(jumpType)) {
                                                if (!TextUtils.isEmpty(reDirectUrl)) {
                                                    Intent intent = new Intent(activity, SimpleWebActivity.class);
                                                    intent.putExtra("url", reDirectUrl);
                                                    intent.putExtra("title", "");
                                                    intent.putExtra("EuropeTitle", homeName);
                                                    activity.startActivity(intent);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                });

                                obsAcitivtiesDialog.show();
                            }

                        }
                    });

                }
            }

        });

    }


    /**
     * With no mounted external storage it shows a toast and enables the photo buttons again.
     * Otherwise it plays a shrinking preview of the shot and saves it.
     */
    private void screenShots(Context context, String did, int channel, Bitmap bmp, String nickName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, getString(R.string.tips_no_sdcard));
            mIvTakePhoto.setEnabled(true);
            mIvTakePhotoLand.setEnabled(true);
            return;
        }

        final ImageView iv = new ImageView(getActivity());
        iv.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        iv.setImageBitmap(bmp);
        AnimationSet set = new AnimationSet(true);
        // Shrinks the preview from full size to 20% toward its bottom-right corner over 1 second,
        // keeps the end state, and removes the view after 2 seconds.
        ScaleAnimation animation = new ScaleAnimation(1, 0.2f, 1, 0.2f, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 1f);
        set.addAnimation(animation);
        set.setDuration(1000);
        set.setFillAfter(true);
        iv.setAnimation(set);
        mPlayerLayout.addView(iv);
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlayerLayout.removeView(iv);
            }
        }, 2000);

        // The result toast follows MediaManager's return value, and the photo buttons are enabled
        // again either way.
        if(MediaManager.saveScreenShot(context,did, channel, bmp, nickName)) {
            ToastUtil.showToast(context,getString(R.string.link_snapshot_oK));
        } else {
            ToastUtil.showToast(context,getString(R.string.tips_snapshot_failed));
        }
        mIvTakePhoto.setEnabled(true);
        mIvTakePhotoLand.setEnabled(true);
    }

    /**
     * Shows a toast only when storage is missing or the save fails; success is silent.
     */
    public void screenShotsByVideo(Context context, String did, int channel, Bitmap bmp, String device) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getString(R.string.tips_no_sdcard));
            return;
        }

        if(MediaManager.saveScreenShotByVideo(context,did, channel, bmp, device, "")) {
            return;
        } else {
            ToastUtil.showToast(context,context.getString(R.string.tips_snapshot_failed));
        }
    }

    /**
     * Saves the thumbnail after checking the storage state, the bitmap and the app files
     * directory. On success it broadcasts SAVE_DEVICE_SNAPSHOT_SUCCESS with the device id.
     */
    private void screenShotsByDevice(Context context, String did, int channel, Bitmap bmp, String device) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getString(R.string.tips_no_sdcard));
            return;
        }

        if (bmp == null) {
            Log.e("link", "screenShotsByDevice bitmap is null");
            return;
        }


        if (context == null || context.getExternalFilesDir(null) == null) {
            Log.e("link", "save photo is null ");
        } else {
            if(MediaManager.saveScreenShotByDevice(context,did, channel, bmp, device)){
                Intent intent = new Intent();
                intent.putExtra("DID", did);
                intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
                MyApplication.app.sendBroadcast(intent);
            }
        }
    }

    class EasyCamDevInfoGetCommand extends ECDevInfoGetCommand {
        public EasyCamDevInfoGetCommand(int handle, ECDevInfoParam param) {
            super(handle, param);
        }

        /**
         * On success it shows the battery, applies the capabilities, asks for PIR settings and
         * uploads a JSON summary of the device.
         */
        @Override
        protected void onCommandSuccess(ECDevInfoGetCommand ctx, ECDevInfoParam param) {
            super.onCommandSuccess(ctx, param);
            if (getActivity() != null) {

                mBatteryView.setVisibility(View.VISIBLE);
                // CW2015 support of 1 passes 1 as the last battery argument, otherwise 0. The
                // charging flag and percent come from the connect result.
                if (param.getSupportCW2015() == 1) {
                    mBatteryView.setBatteryPercent(mIsCharging == 1, mbatPercent, 1);
                } else {
                    mBatteryView.setBatteryPercent(mIsCharging == 1, mbatPercent, 0);
                }

                // Any capability block marks the device as one that supports human-detection
                // toggling.
                if (param.getCapability() != null) {
                    isVthreeDevice = true;
                    Log.d("tanyi", "param.getCapability() : " + param.getCapability().getPlatform() + "---" + param.getCapability().getDevType());
                    if (param.getCapability().getSupportPtz() == 1) {
                        mIvPtz.setVisibility(View.VISIBLE);
                        isSupportPtz = true;
                    }
                    // Unlike isSupportPtz, isOnlyPan is overwritten here and can become false
                    // again.
                    isOnlyPan = param.getCapability().getOnlyPan() != 0;

                    ECDevInfoParam.CapabilityBean capabilityBean = param.getCapability();
                    // The white light icon appears for LED type 1 or a dual LED; it is never
                    // hidden again.
                    if ((capabilityBean.getLedType() == 1) || (capabilityBean.getDualLed() == 1)) {
                        iv_white_light.setVisibility(View.VISIBLE);
                    }
                }
                // 获取pir 红外信息
                EasyCamGetPIRInfoCommand requestCommand = new EasyCamGetPIRInfoCommand(mhandle, new ECPIRInfoParam());
                ECCommander.getInstance().send(requestCommand);


                // 上报设备的相关信息到服务器
                JSONObject jsonObject = new JSONObject();
                try {

                    // If capability or the version bean is null, the exception is swallowed and
                    // the JSON keeps only the fields added before it.
                    ECDevInfoParam.CapabilityBean capability = param.getCapability();
                    jsonObject.accumulate("productType", capability.getDevType());
                    jsonObject.accumulate("dualPir", capability.getDualPir());
                    jsonObject.accumulate("ledType", capability.getLedType());
                    jsonObject.accumulate("platform", capability.getPlatform());
                    jsonObject.accumulate("productName", param.getProductName());
                    jsonObject.accumulate("supportCW2015", capability.getSupportCW2015());
                    jsonObject.accumulate("modelName", param.getModelName());
                    jsonObject.accumulate("ptzSupport", capability.getSupportPtz());
                    jsonObject.accumulate("onlyPan",  capability.getOnlyPan());
                    jsonObject.accumulate("duaLed",  capability.getDualLed());
                    jsonObject.accumulate("lightControl", param.getLightControl());
                    jsonObject.accumulate("mac", param.getMac());

                    jsonObject.accumulate("deviceType", param.getP6sVerBean().getDevType());
                    if((dev != null)  && !TextUtils.isEmpty(dev.subKey)){
                        jsonObject.accumulate("subKey", dev.subKey);// String 产品序列号
                    }
                } catch (Exception e) {
                }

                String cameraInfo = jsonObject.toString();

                // An empty stored value adds the attribute. Otherwise it is replaced only when the
                // new JSON differs, so an unchanged device causes no upload.
                if (TextUtils.isEmpty(dev.mLinkAtt5)) {
                    String userName = UserUtil.getAccount(getActivity());
                    LinKAddAttr5(userName, mUid, "CameraInfo", cameraInfo);
                } else {
                    if (!dev.mLinkAtt5.equals(cameraInfo)) {
                        ErpServerApi.replaceAttrNew(getActivity(), mUid, "CameraInfo", cameraInfo);
                    }
                }
            }
        }

        @Override
        protected void onCommandFail(int what) {
            super.onCommandFail(what);
            if (getActivity() != null) {
                mBatteryView.setVisibility(View.VISIBLE);
                mBatteryView.setBatteryPercent(mIsCharging == 1, mbatPercent, 0);
            }
        }
    }

    /**
     * 添加设备属性到服务器
     */
    public void LinKAddAttr5(String account, String did, String att5, String attr5Value) {
        // Posts a device attribute. On success the JSON value is parsed again and five of its
        // fields are copied into dev.
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        map.put("attr", att5);
        map.put("value", attr5Value);
        map.put("sn", "<SN_PLACEHOLDER>");
        EasyHttp.getInstance().postJson(getActivity(), HttpConst.getUrl(HttpConst.Device.DEVICE_ATTR5_ADD)
                , map, new EasyCallBack() {

                    @Override
                    public boolean onFail(int errcode, String errmsg) {
                        return super.onFail(errcode, errmsg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // These string fields are read by showPortraitUi and the white light
                        // dialog. A missing key throws, and the copy stops at that field.
                        try {
                            JSONObject jsonObject = new JSONObject(attr5Value);
                            dev.mLinkPtzSupport =  jsonObject.getString("ptzSupport"); // 0是没有
                            dev.mLinkOnlyPan =  jsonObject.getString("onlyPan");
                            dev.mLinkDuaLed =  jsonObject.getString("duaLed");
                            dev.mLinkLedType =  jsonObject.getString("ledType");
                            dev.mLightControl =  jsonObject.getString("lightControl"); // 是否存在白光灯
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private class EasyCamGetPIRInfoCommand extends ECGetPIRInfoCommand {

        EasyCamGetPIRInfoCommand(int handle, ECPIRInfoParam param) {
            super(handle, param);
        }

        /**
         * Caches the PIR state and settings. When PIR is off a toast says so and mAiDetType keeps
         * its old value.
         */
        @Override
        protected void onCommandSuccess(ECGetPIRInfoCommand ctx, ECPIRInfoParam param) {
            if (getActivity() != null) {
                mPirIsOpen = param.isEnable();
                mPirInfoParam = param;
                if (!param.isEnable()) {
                    ToastUtil.showToast(getActivity(), getString(R.string.link_pir_close_state_prompt));
                } else {
                    mAiDetType = param.getmAiDetType();
                    if ((mAiDetType == 1) || (mAiDetType == 2)) {
                        mIvHumanLand.setSelected(true);
                        mIvHuman.setSelected(true);
                    } else {
                        mIvHumanLand.setSelected(false);
                        mIvHuman.setSelected(false);
                    }
                }
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            Log.e("rallaria", "EasyCamGetPIRInfoCommand erroeCode" + errorCode);
        }
    }

    private class EasyCamSetPIRInfoCommand extends ECSetPIRInfoCommand {

        public EasyCamSetPIRInfoCommand(int handle, ECPIRInfoParam param) {
            super(handle, param);
        }

        /**
         * On success the response becomes the cached settings and the human buttons follow its
         * type; success and failure both hide the spinners.
         */
        @Override
        protected void onCommandSuccess(ECSetPIRInfoCommand ctx, ECPIRInfoParam param) {
            super.onCommandSuccess(ctx, param);

            if (getActivity() != null) {
                mHumanCirCleProgressView.setVisibility(View.INVISIBLE);
                mHumanLandCirCleProgressView.setVisibility(View.INVISIBLE);
                mPirInfoParam = param;
                mAiDetType = param.getmAiDetType();
                if ((mAiDetType == 1) || (mAiDetType == 2)) {
                    mIvHumanLand.setSelected(true);
                    mIvHuman.setSelected(true);
                } else {
                    mIvHumanLand.setSelected(false);
                    mIvHuman.setSelected(false);
                }
            }

        }

        @Override
        protected void onCommandFail(int what) {
            super.onCommandFail(what);
            if (getActivity() != null) {
                mHumanCirCleProgressView.setVisibility(View.INVISIBLE);
                mHumanLandCirCleProgressView.setVisibility(View.INVISIBLE);
                showToast(R.string.link_setting_set_param_fail);
            }
        }
    }


    private class EasyCamGetLedLightSettingCommand extends ECGetLedFillLightSettingCommand {

        public EasyCamGetLedLightSettingCommand(int handle, ECLedFillLightParam param) {
            super(handle, param);
        }

        /**
         * Stores the returned settings as ecLedFillLightParam, which replaces the object the
         * dialog's bar writes into.
         */
        @Override
        protected void onCommandSuccess(ECGetLedFillLightSettingCommand ctx, ECLedFillLightParam param) {
            if (mLoadingDialog != null) {
                mLoadingDialog.toDismiss();
            }

            ecLedFillLightParam = param;
            // The bar and label move only when the intensity is 0 or more; a negative value leaves
            // them as they were.
            if (ecLedFillLightParam.getmIntensity() >= 0) {
                mWhiteLightSeekBar.setProgress(ecLedFillLightParam.getmIntensity());
                mTxWhiteLightValue.setText(ecLedFillLightParam.getmIntensity() + "");
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            Log.e("LinkBell", "GetLEDFillLightSetting onCommandFail, errorCode:" + errorCode);
            dismissLoadingDialog();
        }
    }
    /**
     * Dismisses only a dialog that is showing, so callers can use it on any path.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.toDismiss();
        }
    }

    private class EasyCamSetLampStateCommand extends ECSetLampStateCommand {

        public EasyCamSetLampStateCommand(int handle, ECGetLampStateParam param) {
            super(handle, param);
        }

        /**
         * Success and failure both dismiss the loading dialog; only failure shows a toast, and the
         * switch keeps the state the user chose.
         */
        @Override
        protected void onCommandSuccess(ECSetLampStateCommand ctx, ECGetLampStateParam param) {
            dismissLoadingDialog();
        }

        @Override
        protected void onCommandFail(int what) {
            dismissLoadingDialog();
            showToast(R.string.link_setting_set_param_fail);
        }
    }

    class EasyCamGetLampStateCommand extends EcGetLampStateCommand {

        public EasyCamGetLampStateCommand(int handle, ECGetLampStateParam param) {
            super(handle, param);
        }

        /**
         * Sets the dialog switch and sections from the device: onoff 1 shows the brightness
         * controls, anything else the off section. The response also becomes the parameter that
         * later toggles send.
         */
        @Override
        protected void onCommandSuccess(EcGetLampStateCommand ctx, ECGetLampStateParam param) {
            super.onCommandSuccess(ctx, param);
            Log.e("tanyi", "EasyCamGetP6sScodeCommand is success: " + param.getOnoff());
            dismissLoadingDialog();
            ecGetLampStateParam = param;
            if (1 == ecGetLampStateParam.getOnoff()) { // 说明是开启状态
                switchView.setOpened(true);
                ll_white_light.setVisibility(View.VISIBLE);
                rl_white_light.setVisibility(View.GONE);

            } else {
                switchView.setOpened(false);
                ll_white_light.setVisibility(View.GONE);
                rl_white_light.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCommandFail(int what) {
            super.onCommandFail(what);
            dismissLoadingDialog();
        }
    }

    private class EasyCamSetLedFillLightSettingCommand extends ECSetLedFillLightSettingCommand {

        public EasyCamSetLedFillLightSettingCommand(int handle, ECLedFillLightParam param) {
            super(handle, param);
        }

        /**
         * Both outcomes dismiss the loading dialog and show a save result toast; the dialog stays
         * open.
         */
        @Override
        protected void onCommandSuccess(ECSetLedFillLightSettingCommand ctx, ECLedFillLightParam param) {
            dismissLoadingDialog();
            showToast(R.string.save_ok);
        }

        @Override
        protected void onCommandFail(int what) {
            dismissLoadingDialog();
            showToast(R.string.save_failed);
        }
    }

    /**
     * Skips the toast once the activity is gone or destroyed, since callbacks can arrive after
     * teardown.
     */
    private void showToast(int stringId) {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            ToastUtil.showToast(getActivity(), getString(stringId));
        }
    }

    /**
     * Keeps calling take() on mAudioFrameQueue. The loop ends when onDestroy sets interrupt,
     * interrupts the thread, or when take throws InterruptedException.
     */
    private class AudioQueueProcess extends Thread {
        boolean interrupt;

        AudioQueueProcess(String threadName) {
            super(threadName);
        }

        @Override
        public void run() {
            interrupt = false;
            while (!interrupt && !isInterrupted()) {
                try {
                    mAudioFrameQueue.take();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

}

package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.cloud.CloudAmericaEuropePlayBackActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.helper.AdsLiveManager;
import com.velleno.p6slite.helper.CapCacheForLive;
import com.velleno.p6slite.mall.controller.UpgradeController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.MoveTrack;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.popupwindow.PTZPopupWindow;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.SimpleDialogShowUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZoomView;
import com.velleno.p6slite.view.calendar.CalendarView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Live view and playback screen of a device. Handles clicks on its controls: playback date
 * selection, capture, IR cut, landscape zoom, PTZ, sound, quality, motion and people tracking,
 * and switching between live and playback views.
 */
public class LiveOrBackActivity extends CanBackByFragmentActivity implements
        IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    /**
     * Split layouts of 1, 4, 9 and 16 channels.
     */
    public enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private Context mContext;
    public ChannelType channelType;
    private BaseLandSpaceViewControl landSpaceViewControl;
    /**
     * Split mode the screen was set up with. It decides which close and single-view routines
     * apply.
     */
    private ChannelType isInitMode;
    private int iPlayBackChannel;
    @Deprecated
    private String playBackChannel;
    private PopupWindow window;
    private CustomDialogFullScreen dialog;
    private Dialog exitDialog;
    private Runnable exitDialogRunn;
    boolean isPlayBack = false;//当前是否为回放
    public boolean nvrSpeakIsShow = false;
    private boolean isRecording = false;
    private boolean isPlayAudio = false;
    private boolean isSpeakLand = false;
    private boolean startTalkByChannel = false;

    public DeviceInfo curDeviceInfo;
    private MonitorInfo curSelectedMonitor;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private int channelCurSelected = 0;
    private int hiddenSelected = 0;
    private int mLastPosition;
    private LiveChooseFragment liveChooseFragment;
    private boolean isAIOTPeopleTrackActivity;
    private boolean isDeviceAIActivity;

    private ArrayList<MonitorInfo> playDevices;
    private int currentYear = 0, currentMonth = 0, currentDay = 0;
    private ZFTimeLine mRuleView, mlandRuleview;
    private ZFTimeLine.OnTimeSeeklistener onTimeSeeklistener;

    private CalendarView calendarView;
    private String myYear, myMonth, myDay, myHour = "00", myMinute = "00", mySecond = "00";
    private String selectTime;
    private String currentDate;
    private int playbackSpeed = 1;
    private ImageView imgPlaybackSpeed, iv_capture, iv_capture_click, iv_nvr_speak_close, ivPeople, ivMirror, showFullScreen, voice_light_iv;
    public LinearLayout ll_speak_nvr;
    private DigitalMultiple mDigitalMultiple;
    private ZoomView layoutZoom;
    private ImageView mImgIrcut;
    private boolean needReleaseWhenPause = false;

    private PTZPopupWindow ptzDialog;
    private CloudAdPopupWindow cloudAdPop;
    private AdsLiveManager manager1;
    SimpleDialogShowUtil simpleDialog;

    /**
     * Both bounds are reset to 0 when a new playback day is confirmed.
     */
    private long startTimeByMills = 0L;
    private long endTimeByMills = 0L;

    private boolean fullScreen = false;
    /**
     * Starts at 20 and is set to 30 when the channel chooser opens.
     */
    private int controlBarView = 20;

    private ArrayList<String> list = new ArrayList<>();
    private boolean obsServerEnable = true;
    private String saleStopTime = "";
    private String indexesStopTime = "";
    private String storeStopTime = "";

    private Runnable runnable;
    Runnable run;
    private boolean tag;

    private DeviceInfo ptzDev;
    private int ptzSpeedCgi;

    private CapCacheForLive mCapCache;
    private IRCUT ircut;
    private MoveTrack moveTrack;
    private PEOPLE people;
    private IntelligentTrackInfo intelligentTrackInfo;

    private Handler handler;
    private Handler obsHandler;
    private String preIrcutMode;
    private boolean isPsmState;

    public boolean isObsPlayback; // true,obs 回放，false,SD卡回放.
    public int selectPlayback;

    private String obsDevID; // 获取时间段信息需要的一个参数
    private String obsDevChannel; //获取时间段信息需要的一个参数
    private long userId; // 获取时间段信息需要的一个参数
    private boolean isFirstLoadObs = false;

    private int previewLiveTime;
    private Handler mHandler;
    public boolean is4GClose;
    private Runnable runnable4G;

    /**
     * Playback stream name, "sub" or "main" as set by the quality buttons. The previous one is
     * kept in prePlaybackStream.
     */
    private String curPlaybackStream, prePlaybackStream;
    private boolean isChangeStream;
    private boolean isUpgradeInit;
    private boolean mHasUpgrade;
    private UpgradeController mUpgradeController;


    /**
     * 放大倍数
     */
    float magnify;


    /**
     * Dispatches taps from both the portrait and the landscape controls. Most device actions first
     * require the selected channel to pass checkCurrentItemStatus.
     */
    @Override
    public void onClick(View v) {
        // The double-click guard is skipped only for the cloud playback tab while cloud playback
        // is already active, so repeated taps there are never swallowed.
        if (!(v.getId() == R.id.playback_select_obs && isObsPlayback) && DoubleClickAble.isFastDoubleClick())
            return;
        int id = v.getId();
        // While is4GClose is set, every control except the portrait back, playback tab and
        // landscape back buttons is blocked with a toast. The playback tab clears the flag below,
        // so it can always leave this state.
        if ((is4GClose) && (id != R.id.iv_left_back && id != R.id.tv_playback && id != R.id
                .land_iv_back_screen)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
            return;
        }
        switch (id) {
            case R.id.land_liveview_motion_iv:
            case R.id.liveview_motion_iv:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                if (moveTrack == null) {
                    return;
                }
                if (moveTrack != null) {
                    moveTrack.enable = !isMotionTrackSelect();
                }
                // The wait dialog is closed by exitDialogRunn after 10 s. Removing the pending
                // callback first makes a repeated click restart the timeout instead of stacking a
                // second one.
                exitDialog.show();
                handler.removeCallbacks(exitDialogRunn);
                handler.postDelayed(exitDialogRunn, 10000);
                putMotion();
                break;
            case R.id.land_liveview_people_iv:
            case R.id.liveview_people_iv:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                if (people == null && intelligentTrackInfo == null) {
                    return;
                }
                // Tracking counts as on if either the portrait or the landscape button is
                // selected. people.Track and intelligentTrackInfo.enable are always set to the
                // same value.
                if (!ivPeople.isSelected() && !landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                    if (people != null) {
                        people.Track = true;
                    }
                    if (intelligentTrackInfo != null) {
                        intelligentTrackInfo.enable = true;
                    }
                } else {
                    if (people != null) {
                        people.Track = false;
                    }
                    if (intelligentTrackInfo != null) {
                        intelligentTrackInfo.enable = false;
                    }
                }
                exitDialog.show();
                handler.removeCallbacks(exitDialogRunn);
                handler.postDelayed(exitDialogRunn, 10000);
                // 处理通道号为1的人形追踪设置
                if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1) {
                    if (isAiCapSupportTrack()) {
                        setIntelligentTrack(intelligentTrackInfo);
                        break;
                    }
                    if (isDevCapSupportTrack()) {
                        // The request line and the XML body are separated by an empty line (CRLF
                        // CRLF).
                        String s = "PUT /Pictures/1/PeopleDetect\r\n\r\n" + PutXMLString.getPeopleXml(people);
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), s, "");
                        break;
                    }
                }
                break;
            case R.id.tv_liveview:
                // 切换到直播模式
                reRegOfflineListener();
                if (mDigitalMultiple != null) {
                    layoutZoom.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showFullScreen.getLayoutParams();
                    layoutParams.rightMargin = (int) BannerUtils.dp2px(63);
                    showFullScreen.setLayoutParams(layoutParams);
                }
                isPlayBack = false;
                // mLastPosition 0 means the live tab is already shown. The zoom layout and the
                // playback flag are reset before this early return.
                if (mLastPosition == 0) {
                    return;
                }
                if (curDeviceInfo != null && curDeviceInfo.getStatus() != 1) {
                    showToast(R.string.device_offline);
                    return;
                }
                if (previewLiveTime > 0) {
                    canclePreveiwTimer();
                }
                if (channelType != ChannelType.ONE) {
                    if (mCapCache != null && hiddenSelected > -1) {
                        // The capability cache is indexed from 1, hence the +1 on the channel
                        // derived from hiddenSelected. A hiddenSelected of -1 skips the check.
                        showDoubleIrcut(mCapCache.isSupportDoubleIrCut(getChannnelByPosition(hiddenSelected) + 1));
                    }
                }
                switchItem(0);
                showLiveviewFragment();

                if (manager1 != null) {
                    manager1.showLivePlayAds();
                }
                isFirstLoadObs = true;
                break;
            case R.id.tv_playback:
                // The offline listener is unregistered for playback and re-registered when the
                // live tab is chosen again.
                unregOfflineListener();
                if (layoutZoom.getVisibility() == View.VISIBLE) {
                    layoutZoom.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showFullScreen.getLayoutParams();
                    layoutParams.rightMargin = 0;
                    showFullScreen.setLayoutParams(layoutParams);
                }
                is4GClose = false;
                isPlayBack = true;
                // 分享的设备需要具备回放权限
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains(
                        "ZWAP")
                        && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                    if (!list.contains("2")) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                }
                // A running talk session, portrait or landscape, must be stopped before playback
                // can open.
                if (liveChooseFragment.isSpeak || isSpeakLand) {
                    showToast(R.string.full_duplex_speak_tip);
                    return;
                }
                if (mLastPosition == 1) return; //已在回放界面

                // 用户从直播进入点播则停止定时器计数
                if (previewLiveTime > 0) {
                    canclePreveiwTimer();
                }
                if (mHandler != null) {
                    mHandler.removeCallbacks(runnable4G);
                }
                // The separate cloud playback screen opens only when the server is America or
                // Europe, the device supports cloud and the cloud server is enabled. That branch
                // tears down everything live-related here. Every other path stays in this screen
                // and shows the local playback fragment.
                if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                    if (DeviceUtils.getSupportCloud(curDeviceInfo)) {
                        if (obsServerEnable) {

                            isObsPlayback = true;
                            selectPlayback = 2;

                            Log.e("509", "device.status" + curDeviceInfo.getStatus());
                            // The result comes back under request code 777. The live session is
                            // shut down right after launch, not when this activity is paused.
                            Intent intent = new Intent(this, CloudAmericaEuropePlayBackActivity.class);
                            intent.putExtra("did", curDeviceInfo.did);
                            intent.putExtra("DeviceID", curDeviceInfo.deviceId);
                            intent.putExtra("isLive", true);
                            setCanJumpMainByPause(true);
                            startActivityForResult(intent, 777);

                            CommonUtils.setWindowBrightness(this, -1.0f);
                            LogUtils.e("back_", "live onDestroy start");
                            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
                                DevicesManage.getInstance().stopTalkByChannel(curDeviceInfo.getDid(), 0);
                                DevicesManage.getInstance().closeRemoteSpeakStream(curDeviceInfo.getDid(), true);

                            }
                            // Talk is stopped on the selected monitor. In full-duplex mode the
                            // remote speak stream is closed as well.
                            if (curDeviceInfo != null && (liveChooseFragment.isSpeak || isSpeakLand)) {
                                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                                if (isFullDuplex()) { //全双工模式
                                    DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
                                }
                            }
                            //关闭当前预览
                            if (ptzDialog != null) {
                                ptzDialog.onDestroy();
                            }
                            if (mHandler != null) {
                                mHandler.removeCallbacks(runnable4G);
                            }
                            // Clearing all pending callbacks and messages on both handlers stops
                            // queued UI updates from touching the closed live views.
                            handler.removeCallbacksAndMessages(null);
                            obsHandler.removeCallbacksAndMessages(null);
                            // The AV listener is unregistered only for single-channel devices.
                            // Multi-channel streams are released through the close calls below.
                            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1) {
                                DevicesManage.getInstance().unregAVListener(curDeviceInfo.getDid(), 10000, this);
                            }

                            if (playDevices != null && playDevices.size() > 0) {
                                // The close routine is chosen by the split mode the screen was
                                // initialised with (isInitMode), not the current channelType.
                                if (ChannelType.FOUR == isInitMode) {
                                    closeAllVideo(true, false);
                                } else {
                                    closeAllVideoByInitMode(true, isInitMode, false);
                                }
                            }

                        } else {
                            // When the cloud server is disabled, its status is re-queried and the
                            // dialog shows the stop times. Local playback still opens.
                            ObsServerApi.getObsServerStatus(obsHandler);
                            FragmentCamera.showObsServerEnableDialog(mContext, saleStopTime, indexesStopTime, storeStopTime);

                            mImgIrcut.setVisibility(View.GONE);
                            switchItem(1);
                            showPlayBackFragment();

                            if (manager1 != null) {
                                manager1.showPlayBackAds();
                            }
                        }
                    } else {
                        mImgIrcut.setVisibility(View.GONE);
                        switchItem(1);
                        showPlayBackFragment();

                        if (manager1 != null) {
                            manager1.showPlayBackAds();
                        }
                    }
                } else {
                    mImgIrcut.setVisibility(View.GONE);
                    switchItem(1);
                    showPlayBackFragment();

                    if (manager1 != null) {
                        manager1.showPlayBackAds();
                    }
                    break;
                }
                break;
            case R.id.liveview_page_one_img:
            case R.id.land_btn_split_1:
                //1分屏播放
                if (devices == null || devices.size() == 0) {
                    break;
                }
                if (channelType == ChannelType.ONE) {
                    break;
                }
                resetSpliteModeByInitMode(ChannelType.ONE);
                tag = true;
                hideOrShowLandscape();
                break;
            case R.id.liveview_page_four_img:
            case R.id.land_btn_split_4:
                //4分屏播放
                if (devices == null || devices.size() == 0) {
                    break;
                }
                if (channelType == ChannelType.FOUR) {
                    break;
                }
                // Small layout params are restored only before a multi-split mode, not for a
                // single split.
                restoreSmallLayoutParams();
                resetSpliteModeByInitMode(ChannelType.FOUR);
                tag = true;
                hideOrShowLandscape();
                break;
            case R.id.liveview_page_nine_img:
            case R.id.land_btn_split_9:
                //9分屏播放
                if (devices == null || devices.size() == 0) {
                    break;
                }
                if (channelType == ChannelType.NINE) {
                    break;
                }
                restoreSmallLayoutParams();
                resetSpliteModeByInitMode(ChannelType.NINE);
                tag = true;
                hideOrShowLandscape();
                break;
            case R.id.liveview_page_hex_img:
            case R.id.land_btn_split_16:
                //16分屏播放
                if (devices == null || devices.size() == 0) {
                    break;
                }
                if (channelType == ChannelType.HEX) {
                    break;
                }
                restoreSmallLayoutParams();
                resetSpliteModeByInitMode(ChannelType.HEX);
                tag = true;
                hideOrShowLandscape();
                break;
            case R.id.tv_channel:
                // controlBarView is set to 30 before resetControlBarStatus reads it.
                controlBarView = 30;
                resetControlBarStatus();
                showChooseChannel();
                break;
            case R.id.iv_ircut:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                // The IR cut support check runs only for single-channel devices, at capability
                // index 1.
                if (curDeviceInfo.getChannelSize() == 1) {
                    if (mCapCache != null && !mCapCache.isSupportDoubleIrCut(1)) {
                        showToast(R.string.mirror_toast_unsupport);
                        return;
                    }
                }
                // Any pending message 405 is cancelled before the IR cut query.
                handler.removeMessages(405);
                queryIrcut(devices.get(channelCurSelected), curDeviceInfo);
                break;
            case R.id.iv_left_back:
                // While recording, leaving needs confirmation. finish() and the release flag
                // happen only in onConfirm.
                if (isRecording) {
                    CustomDialog customDialog = new CustomDialog(this);
                    customDialog.setShowContent(false);
                    customDialog.setTitle(
                            getString(R.string.recording_finished));
                    customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
                        @Override
                        public void onCancel(CustomDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(CustomDialog dialog) {
                            dialog.dismiss();
                            needReleaseWhenPause = true;
                            finish();
                        }
                    });
                    customDialog.show();
                    return;
                }
                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instead of
                // stacking a new one.
                if (isAIOTPeopleTrackActivity) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                if (isDeviceAIActivity) {
                    setResult(RESULT_OK, new Intent());
                }
                setCanJumpMainByPause(false);
                needReleaseWhenPause = true;
                finish();
                break;
            case R.id.iv_show_fullScreen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // run is always cancelled and is re-posted after 4 s only in playback mode.
                handler.removeCallbacks(run);
                if (isPlayBack) {
                    handler.postDelayed(run, 4000);
                }

                break;
            case R.id.land_iv_back_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.tv_quality_high:
            case R.id.land_tv_quality_high:
                //切换分辨率
                if (checkCurrentItemStatus(channelCurSelected)) {
                    // For a multi-channel device, choosing quality 6 also collapses a split view
                    // to a single channel. Single-channel devices, or views already in ONE mode,
                    // stop after the quality change.
                    if (curSelectedMonitor.getQuality() != 6) {
                        resetImageQuality(6);
                        keepOnlyHigh();
                        setImageQuality(6);

                        handler.sendEmptyMessage(130);

                        if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1) {
                            break;
                        }
                        if (ChannelType.FOUR == isInitMode) {
                            if (channelType == ChannelType.ONE) {
                                break;
                            }
                            viewOneChannel();
                            showVoiceLight(true);
                            showDoubleIrcutForChannel();
                        } else if (ChannelType.NINE == isInitMode) {
                            if (channelType == ChannelType.ONE) {
                                break;
                            }
                            viewOneChannelbyInitMode();
                            showVoiceLight(true);
                            showDoubleIrcutForChannel();
                        } else if (ChannelType.HEX == isInitMode) {
                            if (channelType != ChannelType.ONE) {
                                viewOneChannelbyInitMode();
                                showVoiceLight(true);
                                showDoubleIrcutForChannel();
                            }
                        }
                    }
                }
                break;
            case R.id.tv_quality_mid:
            case R.id.land_tv_quality_mid:
                if (checkCurrentItemStatus(channelCurSelected)) {
                    if (curSelectedMonitor.getQuality() == 1) {
                        break;
                    }
                    // NVR devices take value 0 for the middle quality, other devices take 1.
                    if (curDeviceInfo != null && "nvr".equalsIgnoreCase(curDeviceInfo.getDtype())) {
                        setImageQuality(0);
                    } else {
                        setImageQuality(1);
                    }
                    handler.sendEmptyMessage(130);
                }
                break;
            case R.id.tv_quality_low:
            case R.id.land_tv_quality_low:
                if (checkCurrentItemStatus(channelCurSelected)) {
                    if (curSelectedMonitor.getQuality() != 5) {
                        //切换质量
                        setImageQuality(5);

                        handler.sendEmptyMessage(130);
                    }
                }
                break;

            case R.id.tv_playback_quality_mid:
                // The previous stream is saved and isChangeStream is set before setPlaybackQuality
                // runs. curPlaybackStream only ever holds "sub" or "main" from these buttons.
                if (!"sub".equalsIgnoreCase(curPlaybackStream)) {
                    isChangeStream = true;
                    prePlaybackStream = curPlaybackStream;
                    curPlaybackStream = "sub";
                    handler.sendEmptyMessage(130);
                    setPlaybackQuality();
                }
                break;
            case R.id.tv_playback_quality_high:
                if (!"main".equalsIgnoreCase(curPlaybackStream)) {
                    isChangeStream = true;
                    prePlaybackStream = curPlaybackStream;
                    curPlaybackStream = "main";
                    handler.sendEmptyMessage(130);
                    setPlaybackQuality();
                }
                break;

            case R.id.bt_next_play:
                // A currentDay of 0 means no day is picked. A picked day must also be one of the
                // days with recordings (nDayBits).
                if (currentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(currentDay)) {
                    ToastUtil.showErrorNoRecord(this);
                } else {
                    if (isObsPlayback) {
                        obsStopPlayback();
                        isObsPlayback = true; // 停止后仍保持云回放模式
                    } else {
                        stopPlayBack(false);
                    }
                    // Clearing both bounds forces the new day's time range to be loaded afresh.
                    endTimeByMills = startTimeByMills = 0;
                    // These copies are not padded: month 3 becomes "3". The formatted strings
                    // below pad it to "03".
                    myYear = Integer.toString(currentYear);
                    myMonth = Integer.toString(currentMonth);
                    myDay = Integer.toString(currentDay);


                    // Locale.ENGLISH keeps ASCII digits whatever the device locale. For example,
                    // month 3 and day 7 become "03" and "07".
                    String yearStr = String.format(Locale.ENGLISH, "%04d", currentYear);
                    String monthStr = String.format(Locale.ENGLISH, "%02d", currentMonth);
                    String dayStr = String.format(Locale.ENGLISH, "%02d", currentDay);

                    // selectTime must have at least three colon-separated parts, or the array
                    // access throws. Each part is used unchanged, so two-digit parts are needed
                    // for clickTime to match the "yyyyMMdd HHmmss" layout.
                    String[] strings = selectTime.split(":");
                    myHour = strings[0];
                    myMinute = strings[1];
                    mySecond = strings[2];
                    playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());
                    if (isObsPlayback) {
                        handler.removeMessages(230);
                        handler.sendEmptyMessage(220);
                        // The cloud query covers the whole chosen day, from 000000 to 235959.
                        // select_time is the tapped moment in milliseconds, for example "20xx0307
                        // 083015".
                        String starttime = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", currentYear, currentMonth, currentDay);
                        String endtime = String.format(Locale.ENGLISH, "%04d%02d%02d 235959", currentYear, currentMonth, currentDay);
                        String clickTime = yearStr + monthStr + dayStr + " " + myHour + myMinute + mySecond;
                        long select_time = ObsTimeParser.time2Mills(clickTime);

                        obsGetRecordInfoByDay(starttime, endtime, obsDevID, obsDevChannel, "0", userId, select_time);
                        showCloudRecord();
                    } else {
                        handler.removeMessages(230);
                        handler.sendEmptyMessage(220);
                        handler.sendEmptyMessageDelayed(408, 2000);
                        // 切换日期后回放速度恢复为 1 倍
                        landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
                        imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
                        playbackSpeed = 1;
                    }

                    // The popup is dismissed and dropped so a later show creates a fresh one.
                    if (window != null) {
                        window.dismiss();
                        window = null;
                    }
                    // The seek listener is attached to both time lines only after a day has been
                    // confirmed.
                    mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
                    mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
                    currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                    handler.sendEmptyMessage(270);
                }
                break;
            case R.id.bt_next_play_cancel:
                if (window != null) {
                    window.dismiss();
                    window = null;
                }
                break;
            case R.id.iv_next_month:
                calendarView.setNextViewMonthItem();
                handler.sendEmptyMessage(270);
                break;
            case R.id.iv_previous_month:
                calendarView.setPrevViewMonthItem();
                handler.sendEmptyMessage(270);
                break;
            case R.id.tv_today:
                calendarView.setTodayViewItem();
                handler.sendEmptyMessage(270);
                break;

            case R.id.liveview_mirror_iv:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                showToast(R.string.image_rotate);
                exitDialog.show();
                handler.removeCallbacks(exitDialogRunn);
                handler.postDelayed(exitDialogRunn, 10000);

                // The command follows the button's current selection: selected sends "disable",
                // otherwise "center", on channel "0".
                if (ivMirror.isSelected()) {
                    DevicesManage.getInstance().setMirrorMode(curDeviceInfo.getDid(), "0", "disable");
                } else {
                    DevicesManage.getInstance().setMirrorMode(curDeviceInfo.getDid(), "0", "center");
                }
                break;

            case R.id.iv_capture_click:
                // The capture preview leaves landscape before the album opens.
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                iv_capture.setVisibility(View.GONE);
                iv_capture_click.setVisibility(View.GONE);
                startActivity(new Intent(mContext, AlbumActivity.class));
                break;
            case R.id.iv_nvr_speak_close_land:
                // Message 404 is re-armed for 4 s from the latest tap.
                handler.removeMessages(404);
                handler.sendEmptyMessageDelayed(404, 4000);
                closeSpreakLand();
                break;
            case R.id.iv_nvr_speak_close:
                ll_speak_nvr.setVisibility(View.GONE);
                nvrSpeakIsShow = false;
                // Talk is closed only if it was started by channel. Audio decoding is then
                // restored to the state recorded in isPlayAudio.
                if (startTalkByChannel) {
                    startTalkByChannel = false;
                    DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                    DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
                }
                if (isPlayAudio) {
                    DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
                } else {
                    DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                }
                break;
            case R.id.iv_nvr_ptz_close:
                showPtz(false);
                break;
            case R.id.ll_contro_play_land:
            case R.id.ll_control_play:
                controlPlay();
                break;
            case R.id.iv_playback_sound_land:
                if (isObsPlayback) {
                    controlCloudSoundByClick();
                } else {
                    controlBackSoundByClick();
                }
                break;
            case R.id.iv_playback_speed_land:
            case R.id.playback_speed:
                if (isRecording) {
                    showToast(R.string.record_ing);
                } else {
                    showPopPlaybackSpeed();
                }
                break;

            case R.id.land_iv_capture:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                // Capture needs a decoded frame. The bitmap is built inside the permission
                // callback from the frame present at that moment.
                if (curSelectedMonitor.monitor.m_yuvDatas == null) {
                    return;
                }
                if (!PermissionUtils.hasStoragePermission(this)) {
                    setCanJumpMainByPause(false);
                }
                PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            screenShots(mContext, curSelectedMonitor.getDid(), getCurChannnel(),
                                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                            curSelectedMonitor.monitor.m_width,
                                            curSelectedMonitor.monitor.m_height)
                                    , curSelectedMonitor.getNickName());
                        }
                    }
                });

                break;
            case R.id.land_iv_record:
                PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            handlerLandRecordByPermission();
                        }
                    }
                });
                break;
            case R.id.land_iv_sound:

                // Same two-step gate as playback, but a positive attr3 requires "5" in list for
                // the sound button.
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                        && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                    if (!list.contains("5")) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                }
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                // During full-duplex talk the sound button only toggles audio decoding and
                // remoteSpeakNotPlay, keeping the talk stream open. controlLiveSound is not
                // called.
                if ((liveChooseFragment.isSpeak || isSpeakLand) && isFullDuplex()) {
                    if (isPlayAudio) {
                        isPlayAudio = false;
                        DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                        changeAudioStatus(false);
                        DevicesManage.getInstance().remoteSpeakNotPlay(false);
                    } else {
                        isPlayAudio = true;
                        DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
                        changeAudioStatus(true);
                        DevicesManage.getInstance().remoteSpeakNotPlay(true);
                    }
                    return;
                }

                controlLiveSound(true);
                break;
            case R.id.land_iv_reduce_btn:
                if (curSelectedMonitor != null && curSelectedMonitor.monitor != null) {
                    // Exact float comparison: a zoom result that lands between steps will not stop
                    // at 0 here.
                    if (magnify == 0) return;
                    DecimalFormat df = new DecimalFormat("0.0");
                    magnify = curSelectedMonitor.monitor.zoomWithoutMotionEvent(false, 4);
                    // The shown factor is magnify / 4 + 1. Magnify 0 reads "1.0x", magnify 8 reads
                    // "3.0x", and the cap of 60 reads "16.0x".
                    float value = (magnify / 4f) + 1;
                    landSpaceViewControl.setText(R.id.land_tv_zoom, df.format(value) + "x");
                }
                break;
            case R.id.land_iv_plus_btn:
                if (curSelectedMonitor != null && curSelectedMonitor.monitor != null) {
                    // Exact float comparison with the upper limit of 60, shown as 16.0x.
                    if (magnify == 60) return;
                    DecimalFormat df = new DecimalFormat("0.0");
                    magnify = curSelectedMonitor.monitor.zoomWithoutMotionEvent(true, 4);
                    float value = (magnify / 4f) + 1;
                    landSpaceViewControl.setText(R.id.land_tv_zoom, df.format(value) + "x");
                }
                break;
            case R.id.land_ptz_focus:
                // Tapping a selected focus or zoom button sends 4, otherwise 3 for focus or 2 for
                // zoom.
                if (landSpaceViewControl.isSelected(R.id.land_ptz_focus)) {
                    ptzControlLand(4);
                } else {
                    ptzControlLand(3);
                }
                break;
            case R.id.land_ptz_zoom:
                if (landSpaceViewControl.isSelected(R.id.land_ptz_zoom)) {
                    ptzControlLand(4);
                } else {
                    ptzControlLand(2);
                }
                break;
            case R.id.land_iv_ptz:
                // Same two-step gate as playback, but a positive attr3 requires "3" in list for
                // PTZ.
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                        && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                    if (!list.contains("3")) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                }
                if (!checkCurrentItemStatus(channelCurSelected)) {

                    return;
                }
                // PTZ is refused while the device reports the low-power state.
                if (isPsmState) {
                    showToast(R.string.power_low);
                    return;
                }
                resetPTZControl();
                // If the device id is not found in FList, the previous ptzSpeedCgi is kept.
                ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                if (ptzDev != null) {
                    ptzSpeedCgi = ptzDev.ptzSpeed;
                }
                break;
            case R.id.land_iv_quality:
                if (checkCurrentItemStatus(channelCurSelected)) {
                    queryVideoQuality(devices.get(channelCurSelected));
                }
                break;
            case R.id.playback_select_sd:
                showSDPlayback();
                break;
            case R.id.playback_select_obs:
                // 如果云存储广告弹窗正在显示，先将其关闭
                if (cloudAdPop != null && cloudAdPop.isShowing()) {
                    cloudAdPop.dismiss();
                }

                showCloudPlayback();

                if (previewLiveTime > 0) {
                    canclePreveiwTimer();
                }
                break;
            case R.id.playback_cloud_open:
                Intent activity = new Intent(this, ObsOfflineWebviewActivity.class);
                activity.putExtra("did", curDeviceInfo.getDid());
                activity.putExtra("OBS_TYPE", 0);
                startActivity(activity);
                break;

            case R.id.tv_data_help:
                if (simpleDialog == null) {
                    simpleDialog = new SimpleDialogShowUtil(LiveOrBackActivity.this);
                }
                simpleDialog.showDevOfflineHelpDialog();
                simpleDialog.setOnCloudClickListener(new SimpleDialogShowUtil.OnCloudClick() {
                    @Override
                    public void onUpgradeCallback() {
                        // An upgrade starts only when both mHasUpgrade and isUpgradeInit are set
                        // and no download is running (MyApplication.isDown).
                        if (!mHasUpgrade || !isUpgradeInit) {
                            ToastUtil.showToast(LiveOrBackActivity.this, getResources().getString(R.string.firmware_no_update));
                        } else {
                            if (MyApplication.isDown) {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.firmware_upgrading));
                                return;
                            }
                            simpleDialog.dismissDialog();
                            mUpgradeController.clickUpgrade();
                        }
                    }

                    @Override
                    public void onPhoneCallback() {
                        simpleDialog.dismissDialog();
                        showCallDialog();
                    }
                });
                break;

            case R.id.tv_ircut_normal:
                if (ircut != null) {

                    // The mode before the change is kept in preIrcutMode before ircut.Mode is
                    // overwritten.
                    preIrcutMode = ircut.Mode;
                    ircut.Mode = "passivity";
                    int channnel = getCurChannnel();

                    // The value set here is replaced by the soft-light branch below, so the final
                    // mode depends only on isSoftLight().
                    if (mCapCache.get(channnel + 1) != null && mCapCache.get(channnel + 1).LightCapability) {
                        ircut.Mode = getDefaultIrCutMode(channnel);
                    }

                    // 开启软光时彩转状态默认切换为智能
                    if (isSoftLight()) {
                        ircut.Mode = "intelligent";
                    } else {
                        ircut.Mode = "passivity";
                    }
                    resetIrcutTv(0);
                    setIrcut();
                }
                break;
            case R.id.tv_ircut_color:
                if (ircut != null) {
                    preIrcutMode = ircut.Mode;
                    // With soft light the colour and smart buttons send the variable light modes
                    // instead of "color" and "intelligent".
                    if (isSoftLight()) {
                        ircut.Mode = "variableinfraredlight";
                    } else {
                        ircut.Mode = "color";
                    }
                    resetIrcutTv(1);
                    setIrcut();
                }
                break;
            case R.id.tv_ircut_intelli:
                if (ircut != null) {
                    preIrcutMode = ircut.Mode;
                    if (isSoftLight()) {
                        ircut.Mode = "variablewhitelight";
                    } else {
                        ircut.Mode = "intelligent";
                    }
                    resetIrcutTv(2);
                    setIrcut();
                }
                break;

            case R.id.voice_light_iv:
                handler.removeMessages(405);
                // A second tap turns the voice light off. Only that path drops runnable and
                // schedules message 405 after 4 s.
                if (voice_light_iv.isSelected()) {
                    voice_light_iv.setSelected(false);
                    voice_light_iv.setBackground(getResources().getDrawable(R.drawable.dev_alarm_off));
                    handler.removeMessages(130);
                    handler.sendEmptyMessage(130);
                    handler.removeCallbacks(runnable);
                    handler.sendEmptyMessageDelayed(405, 4000);
                    // Single-channel devices take the alarm-out request directly. Multi-channel
                    // devices wrap it in a TransferRequest addressed to the current channel.
                    if (curDeviceInfo.getChannelSize() == 1) {
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/1/RemoteAlarmoutControl/off", "");
                    } else {
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" + PutXMLString.getTransferXML(getCurChannnel(), "Put", "/System/1/RemoteAlarmoutControl/off", ""), "");
                    }
                    return;
                }
                voice_light_iv.setSelected(true);
                handler.removeMessages(130);
                handler.sendEmptyMessage(130);
                if (curDeviceInfo.getChannelSize() == 1) {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/1/RemoteAlarmoutControl/on", "");
                } else {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" + PutXMLString.getTransferXML(getCurChannnel(), "Put", "/System/1/RemoteAlarmoutControl/on", ""), "");
                }
                break;
            default:
                break;
        }
    }

}

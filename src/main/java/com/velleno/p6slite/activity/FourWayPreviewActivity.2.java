package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PTZ_ADVANCE;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.RuleView;
import com.velleno.p6slite.view.calendar.CalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows several device channels in one, four, nine or sixteen tiles, with playback, talk,
 * recording, ircut and PTZ controls for the selected tile. Device replies arrive as broadcasts,
 * and timeouts run through the main-thread handler.
 */
public class FourWayPreviewActivity extends CanBackByFragmentActivity implements IAVListener,View.OnClickListener {

    private TextView mTitle;
    private RelativeLayout rlMonitorContent;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> playDevices;
    private int channelCurSelected = 0;//当前选中项
    private boolean isRecording = false;//是否正在录像
    private boolean isSupportAudio = false;//是否正在音频
    private MonitorView monitorView;
    private TextView mDataContent;
    private Dialog exitDialog;
    private Message message;
    private int height;
    private ChannelType channelType;
    private LiveChooseFragment liveChooseFragment;
    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    private ChannelType isInitMode;
    private SharedPreferences session;
    private boolean fullScreen = false;//当前是否为返回全屏
    /**
     * Holds tile positions, not DIDs, of tiles waiting to reconnect. Each position appears at most
     * once.
     */
    private ArrayList<Integer> offLineDidPositions = new ArrayList<>();//当前离线设备的集合
    private MonitorInfo curSelectedMonitor;
    private long lastClickTime = 0;

    /*--------------------基本功能-------------------*/
    private int controlBarView = 20;
    /*** ircut部分*/
    private ImageView mImgIrcut;//ircut部分
    private IRCUT ircut;//ircut部分封装数据类

    /*******************回放部分**************************/
    private TextView mPlaybackTime;//播放时间
    private TextView mPlaybackTimeLand;//播放横屏时间
    private LinearLayout mllPlayLand;//视频横屏控制栏
    private CalendarView calendarView;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private String currentDate;
    private long startTimeByMills = 0;//回放开始时间
    private long endTimeByMills = 0;//回放结束时间
    private String ppcsStartTime;
    private String ppcsEndTime;
    private ImageView backScreenLand;//横屏返回
    private RelativeLayout mPlaybackBarLand;//横屏回放
    private String myDay;
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private long middleTimeLong;
    //播放状态,0停止，1播放，2暂停
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = MEDIA_STATE_STOPPED;
    private int in_iMsec = 0;
    private boolean isOpenSeek = false; //是否点击进度条
    private boolean isOpenSound = false; //是否点击声音图标
    private int seekTimeCount = 0;
    private ImageView mImgPlayBackSoundLand;
    private boolean isFirst = true;//第一次进入回放的标志位

    private boolean isPause = false;//是否是在后台

    private String quality_smooth;
    private String quality_distinct;
    private String quality_hd;

    private boolean isDefaultSmooth = true;
    private boolean isDefaultLiveVoice = false;
    private boolean isDefaultBackVoice = false;

    /*--------------------ircut部分-------------------*/
    private String preIrcutMode = "";
    /**
     * -1 means no ircut data has been read for any tile yet.
     */
    private int preIrcutMonitorPositon = -1;

    /*------------------云台控制部分---------------------*/
    private boolean isPtzLeft = false;
    private boolean isPtzRight = false;
    private boolean isPtzUp = false;
    private boolean isPtzDown = false;
    private boolean isPtzPlus = false;
    private boolean isPtzReduce = false;
    private boolean isPtzPlusFoucus = false;
    private boolean isPtzReduceFoucus = false;
    private int curNicknameLegth = 0;
    private int ptzSpeedCgi = 0;
    private PTZ_ADVANCE mPtzAdvance = null;
    private DeviceInfo ptzDev = null;

    /**
     * Tiles per screen: ONE is 1, FOUR is 4, NINE is 9 and HEX is 16.
     */
    private enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX
    }

    public FourWayPreviewActivity() {
    }

    // 注册的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // While isPause is true every broadcast is dropped, including network changes and
            // command replies. Nothing is queued to run later.
            if (isPause){
                return;
            }
            String action = intent.getAction();
            final String result = intent.getStringExtra("result");

            // A switch on a String throws NullPointerException for a null action, so every
            // broadcast reaching this receiver must carry an action.
            switch (action) {
                case "APPLICATION_FRONT":
                    finish();
                    break;
                case "LiveChooseFragment_ACTION_QUALITY"://质量切换
                    if (!checkCurrentItemStatus(channelCurSelected)) return;
                    MonitorInfo monitorInfo = devices.get(channelCurSelected);
                    queryVideoQuality(monitorInfo);
                    break;
                case "LiveChooseFragment_ACTION_SOUND"://声音切换
                    if (!checkCurrentItemStatus(channelCurSelected)) return;
                    resetSupportAudio();
                    break;
                case "LiveChooseFragment_ACTION_SPEAK_STOP"://对讲开关
                    stopSpeakImage();
                    DevicesManage.getInstance().stopTalk(curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                    liveChooseFragment.isSpeak = false;
                    liveChooseFragment.changeSpeakStatus(liveChooseFragment.isSpeak);
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.stop_talk).toString());
                    //终止对讲，恢复音频
                    if (isSupportAudio)
                        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                    break;
                case "LiveChooseFragment_ACTION_SPEAK_START"://对讲开关
                    if (!checkCurrentItemStatus(channelCurSelected)) return;
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return;
                    }
                    //开启对讲，暂停音频
                    if (isSupportAudio)
                        DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                    DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                    String devType = deviceInfo.getDtype();
                    // Only an NVR in single view talks on a one-based channel, for example channel
                    // 2 is sent as 3. Every other case passes 0.
                    if ("NVR".equals(devType)) {
                        if (channelType == ChannelType.ONE) {
                            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                        } else {
                            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                        }
                    } else {
                        DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                    }

                    liveChooseFragment.isSpeak = true;
                    liveChooseFragment.changeSpeakStatus(liveChooseFragment.isSpeak);
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.start_talk).toString());
                    startSpeakImage();
                    break;
                case "LiveChooseFragment_ACTION_CAPTURE"://截屏
                    if (!checkCurrentItemStatus(channelCurSelected)) return;
                    if (curSelectedMonitor.monitor.m_yuvDatas == null) {
                        return;
                    }
                    PermissionUtils.checkStoragePermission(FourWayPreviewActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean isGranted) {
                            if(isGranted){
                                screenShots(FourWayPreviewActivity.this, curSelectedMonitor.getDid(),
                                        channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width,
                                                curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
                            }
                        }
                    });

                    break;
                case "LiveChooseFragment_ACTION_RECORD"://录像
                    if (!checkCurrentItemStatus(channelCurSelected)) return;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Recording toggles are throttled to one every 3000 ms. lastClickTime only
                    // moves on an accepted click, so with clicks at 10000, 12500 and 13000 ms only
                    // the first and last get through. The initial value 0 lets the first click
                    // pass.
                    if ((currentTimeMillis - lastClickTime) < 3000)
                        return;
                    lastClickTime = currentTimeMillis;
                    singleRecording();
                    break;
                case "LiveChooseFragment_ACTION_PTZ"://云台控制
                    if (!checkCurrentItemStatus(channelCurSelected)) return;
                    resetPTZControl();
                    ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                    if (ptzDev != null) {
                        ptzSpeedCgi = ptzDev.ptzSpeed;
                    }
                    break;
                case "MonitorView_RECORD_DEVICE_SUCCESS"://开流状态
                    final int item = intent.getIntExtra("position", -1);
                    // A missing "position" extra gives -1 and is ignored.
                    if (item != -1) {
                        DeviceUtils.checkDeviceStatus(devices.get(item).getDid());
                        monitorView.setViewVisibility(19000, View.GONE, item);
                        monitorView.setViewVisibility(16000, View.VISIBLE, item);
                        // A position is kept once, however many times this broadcast repeats for
                        // it.
                        if (!offLineDidPositions.contains(item)) {
                            offLineDidPositions.add(item);
                        }
                        Message message = Message.obtain();
                        message.what = 160;
                        message.arg1 = item;
                        // After 15000 ms, message 160 swaps the overlays back if the tile is still
                        // offline and drops the position from offLineDidPositions.
                        handler.sendMessageDelayed(message, 15000);
                        // The tile that reported the stream state becomes the selected one.
                        // isChannelChange is set only when the selection actually moved.
                        channelOldSelected = channelCurSelected;
                        channelCurSelected = item;
                        if (channelOldSelected != channelCurSelected) {
                            isChannelChange = true;
                        }
                        curSelectedMonitor = devices.get(channelCurSelected);
                        cutMonitor(channelCurSelected);
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION: //网络变化监听
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo dataInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // When exactly one NetworkInfo is null, only the Wi-Fi-present case is
                    // handled. If both are null, or only mobile info exists, nothing changes.
                    if (dataInfo == null || wifiInfo == null) {//代表设备无wifi或者流量
                        if (dataInfo == null && wifiInfo != null) {
                            if (!wifiInfo.isConnected()) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.network_change).toString());
                                // playDevices must already be set here; it is iterated without a
                                // null check.
                                for (MonitorInfo monitor1 : playDevices) {
                                    if (!monitor1.isOffLine)//不为离线状态
                                        closeSingleVideoByOnline(monitor1);
                                }
                            } else {
                                if (!playDevices.isEmpty()) {
                                    for (MonitorInfo monitor1 : playDevices) {
                                        if (monitor1.isOffLine)
                                            autoConnect(monitor1);
                                    }
                                }
                            }
                        }
                    } else {//代表设备有wifi和流量
                        // Streams are closed only when both mobile and Wi-Fi are disconnected. If
                        // either one is connected, every tile marked offline is reconnected.
                        if (!dataInfo.isConnected() && !wifiInfo.isConnected()) {
                            ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.network_change).toString());
                            for (MonitorInfo monitor1 : playDevices) {
                                if (!monitor1.isOffLine)//不为离线状态
                                    closeSingleVideoByOnline(monitor1);
                            }
                        } else {
                            if (!playDevices.isEmpty()) {
                                for (MonitorInfo monitor1 : playDevices) {
                                    if (monitor1.isOffLine) {
                                        autoConnect(monitor1);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // Every HTTP config reply is dropped while mLastPosition is 1.
                    if (mLastPosition == 1) return;
                    intent.getStringExtra("deviceId");
                    String httpResponse = intent.getStringExtra("http");
                    if (!HttpUtils.checkInvalid(httpResponse)) return;
                    String responseXML = HttpUtils.getResponseXML(httpResponse);
                    String httpXmlInfo = HttpUtils.getHttpXmlInfo(responseXML);
                    if (httpXmlInfo == null) return;
                    // The order of these tests matters. A body containing "ResponseStatus" is
                    // never treated as data, and any body containing "Device" is taken as a
                    // capability set before the "IrCutFillter" test is reached.
                    if (httpXmlInfo.contains("ResponseStatus")) {
                        RESPONSESTATUS responseStatus = XmlUtils.parseResponse(responseXML);
                        if (responseStatus.requestURL.contains("/IrCutFilter")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            // Status code "0" means the device accepted the change. Any other code
                            // puts the ircut display back to the mode read last, using the same
                            // mode-to-index mapping as the read branch below: color is 1,
                            // intelligent is 2, anything else is 0.
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_success));
                            } else {
                                // 设置失败，恢复之前的ircut模式
                                if ("color".equals(preIrcutMode)) {
                                    resetIrcutTv(1);
                                } else if ("intelligent".equals(preIrcutMode)) {
                                    resetIrcutTv(2);
                                } else {
                                    resetIrcutTv(0);
                                }
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_error));
                            }
                        } else if (responseStatus.requestURL.contains("/Presets/Goto")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_error));
                            }
                        } else if (responseStatus.requestURL.contains("/Presets/Set")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_error));
                            }
                        } else if (responseStatus.requestURL.contains("/PTZ/1/Watch/StartWatch")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_startwatch_suc));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_startwatch_error));
                            }
                        } else if (responseStatus.requestURL.contains("/PTZ/1/Watch/StopWatch")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_stopwatch_suc));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_stopwatch_error));
                            }
                        } else if (responseStatus.requestURL.contains("/PTZ/1/Cruise/StartCruise")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_startcruise_suc));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_startcruise_error));
                            }
                        } else if (responseStatus.requestURL.contains("/PTZ/1/Cruise/StopCruise")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_stopcruise_suc));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_stopcruise_error));
                            }
                        }
                    } else if (httpXmlInfo.contains("Device")) {/*设备能力集*/
                        // Remembers which tile the ircut data belongs to. A single tap on a
                        // different tile then closes the ircut bar.
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        DEV_CAP cap = XmlUtils.parseCAP(responseXML);
                        // The ircut mode is only requested when the device reports both ColorNight
                        // and IntelligentNight. The path uses a one-based channel, so channel 0
                        // asks for "GET /Images/1/IrCutFilter".
                        if (cap != null && cap.ColorNight && cap.IntelligentNight) {
                            String ircutRequest = "GET /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter";
                            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), ircutRequest, "");
                        } else {
                            exitDialog.dismiss();
                            // Without ircut support, any other control bar value is put back to
                            // the default 20.
                            if (controlBarView != 20) {
                                controlBarView = 20;
                                resetControlBarStatus();
                            }
                        }
                    } else if (httpXmlInfo.contains("IrCutFillter")) {/*ircut模式*/
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        mImgIrcut.setSelected(true);
                        ircut = ModelConverter.convertXml(responseXML, IRCUT.class);
                        if (ircut != null) {
                            // preIrcutMode is what a failed set falls back to, so it is only
                            // updated from a successful read.
                            preIrcutMode = ircut.Mode;
                            if ("color".equals(ircut.Mode)) {
                                resetIrcutTv(1);
                            } else if ("intelligent".equals(ircut.Mode)) {
                                resetIrcutTv(2);
                            } else {
                                resetIrcutTv(0);
                            }
                        }
                    } else {
                        httpXmlInfo.contains("PTZAdvance");
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_DEVICEQUALITY":/*获取视频质量*/
                    if ("ok".equals(result)) {
                        ImageQualityVO quality = (ImageQualityVO) intent.getExtras().get("imageQuality");
                        if (quality == null || quality.getVideo() == null) return;
                        String did = intent.getStringExtra("DID");
                        String channel = intent.getStringExtra("channel");
                        // Both quality and channel must be decimal strings, or parseInt throws
                        // NumberFormatException. A reply is matched to a tile by both channel and
                        // DID, because one DID can fill several tiles.
                        int qualityType = Integer.parseInt(quality.getVideo().getQuality(), 10);
                        int channel1 = Integer.parseInt(channel, 10);
                        MonitorInfo monitor = null;
                        for (MonitorInfo monitorInfo1 : playDevices) {
                            if (monitorInfo1.getChannel() == channel1 && monitorInfo1.getDid().equals(did)) {
                                monitor = monitorInfo1;
                                break;
                            }
                        }
                        if (monitor != null) {
                            // The capacity is only a sizing hint for the builder; a longer title
                            // still fits.
                            StringBuilder titleBuilder = new StringBuilder(monitor.getNickName().length() + quality_smooth.length() + 4);
                            titleBuilder.append(monitor.getNickName());
                            monitor.setQuality(qualityType);
                            if (monitor.getPosition() == channelCurSelected) {
                                resetImageQuality(qualityType);
                            }
                            // The channel suffix appears only for devices with more than one
                            // channel and is one-based. For example, nickname "Cam" on channel 1
                            // with quality 4 becomes "Cam-2-" followed by quality_smooth.
                            if (monitor.getChannelSize() > 1)
                                titleBuilder.append("-").append(channel1 + 1);
                            // Quality codes 0, 4 and 5 read as smooth, 1 to 3 as distinct and 6 as
                            // hd. Any other code adds no quality suffix.
                            switch (qualityType) {
                                case 5:
                                case 4:
                                case 0:
                                    titleBuilder.append("-").append(quality_smooth);
                                    break;
                                case 3:
                                case 2:
                                case 1:
                                    titleBuilder.append("-").append(quality_distinct);
                                    break;
                                case 6:
                                    titleBuilder.append("-").append(quality_hd);
                                    break;
                            }
                            monitorView.setTextTitle(monitor.getPosition(), titleBuilder.toString());
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY"://设置质量
                    // Cancelling message 140 stops the 10000 ms timeout toast from firing after
                    // the reply has already arrived.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        handler.removeMessages(140);
                    }
                    if ("ok".equals(result)) {
                        resetImageQuality(curSelectedMonitor.getQuality());
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.set_quality_success).toString());
                        StringBuilder titleBuilder = new StringBuilder(curSelectedMonitor.getNickName().length() + quality_distinct.length() + 4);
                        titleBuilder.append(curSelectedMonitor.getNickName());
                        if (curSelectedMonitor.getChannelSize() > 1) {
                            titleBuilder.append("-").append(curSelectedMonitor.getChannel() + 1);
                        }
                        // After a successful set, the title shows hd only for quality 6. Every
                        // other value is labelled distinct here.
                        if (curSelectedMonitor.getQuality() == 6) {
                            titleBuilder.append("-").append(quality_hd);
                        } else {
                            titleBuilder.append("-").append(quality_distinct);
                        }
                        monitorView.setTextTitle(curSelectedMonitor.getPosition(), titleBuilder.toString());
                        if (isSupportAudio)
                            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                    } else {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.set_quality_failed).toString());
                    }

                    break;


                case "com.welteren.gcd10000.RET_PLAYBACK_START":/*回放开始*/
                    if ("ok".equals(result)) {
                        mDataContent.setVisibility(View.GONE);
                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        exitDialog.dismiss();
                        handler.removeMessages(230);
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ple_select_date).toString());
                    }
                    break;

                case "com.welteren.gcd10000.RET_PLAYBACK_SEEK":/*回放seek*/
                    if ("ok".equals(result)) {
                        isOpenSeek = false;
                    }
                    break;
                case "com.welteren.gcd10000.RET_AUTH":/*设备认证*/
                    if (offLineDidPositions.isEmpty()) return;
                    if ("ok".equals(result)) {
                        String did = intent.getStringExtra("DID");
                        List<Integer> temp = new ArrayList<>();
                        // Matches are collected in temp and removed after the loop, because
                        // removing from offLineDidPositions while iterating it would throw
                        // ConcurrentModificationException. One DID can match several tiles, and
                        // every matching tile is restarted.
                        for (int idx : offLineDidPositions) {
                            MonitorInfo monitorInfo1 = devices.get(idx);
                            if (monitorInfo1.getDid().equals(did)) {
                                startPlayByReconncet(monitorInfo1);
                                temp.add(idx);
                            }
                        }
                        // removeAll works by value, so all reconnected positions go at once. When
                        // none are left, the pending 15000 ms message 160 timeouts are cancelled
                        // so they cannot change the overlays of tiles that are playing again.
                        offLineDidPositions.removeAll(temp);
                        if (offLineDidPositions.isEmpty()) {
                            handler.removeMessages(160);
                            return;
                        }
                    }
                    break;

                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY":/*搜索录像对应的日期*/
                    if ("ok".equals(result)) {
                        @SuppressWarnings("unchecked")
                        List<RecordListVO> recordList = (List<RecordListVO>) intent.getSerializableExtra("recordList");
                        // The list is cleared before the empty check, so a day without records
                        // leaves no old files behind.
                        remoteFileList.clear();
                        if (recordList == null || recordList.isEmpty()) {
                            mDataContent.setVisibility(View.VISIBLE);
                            exitDialog.dismiss();
                            handler.removeMessages(230);
                            break;
                        }
                        for (RecordListVO vo : recordList) {
                            remoteFileList.add(new RemoteFile(TimeUtils.formatP6SToMills(vo.getStart_time())
                                    , TimeUtils.formatP6SToMills(vo.getEnd_time()), vo.getType()));
                        }

                        // The playback range runs from the first record's start to the last
                        // record's end, so records are taken in time order. middleTimeLong starts
                        // at the range start.
                        ppcsStartTime = recordList.get(0).getStart_time();
                        startTimeByMills = middleTimeLong = remoteFileList.get(0).getStartT();
                        ppcsEndTime = recordList.get(recordList.size() - 1).getEnd_time();
                        endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();

                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        exitDialog.dismiss();
                        handler.removeMessages(230);
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.no_playback_data).toString());

                    }

                    break;

                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":/*搜索某月录像日期*/
                    if ("ok".equals(result)) {

                        String queryResult = intent.getStringExtra("queryResult");
                        if (queryResult == null) {
                            Log.e("LiveOrBackActivity", "queryResult = null");
                            return;
                        }
                        // Character i of queryResult marks day i + 1. For example, "0110" marks
                        // days 2 and 3 as having records. nDayBits is cleared when the month
                        // changes, not here.
                        int len = queryResult.length();
                        for (int i = 0; i < len; i++) {
                            if ("1".equals(queryResult.substring(i, i + 1))) {
                                calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                            }
                        }
                        calendarView.mRecordTimeInfo.nYear = currentYear;
                        calendarView.mRecordTimeInfo.nMonth = currentMonth;
                        calendarView.updateCalendar();
                        // Only the first month reply selects the initial day. myDay must be
                        // numeric. The calendar takes a zero-based month, hence currentMonth - 1.
                        if (isFirst) {
                            isFirst = false;
                            calendarView.setInitSelectedCalender(currentYear, currentMonth - 1, Integer.parseInt(myDay));
                        }


                    } else {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.no_record_history).toString());
                    }


                    break;

                case "com.welteren.gcd10000.RET_OPENSTREAM":/*开启设备视频流返回*/
                    if ("ok".equals(result)) {
                        String ch = intent.getStringExtra("channel");
                        Log.e("test_liveview", intent.getStringExtra("DID") + "第" + ch + "通道  开流成功  时间->" + TimeUtils.long2String(System.currentTimeMillis()));
                    }
                    break;

                case "com.welteren.gcd10000.GET_DEVICES_STATE":/*设备上线的广播*/
                    if (offLineDidPositions.isEmpty()) return;
                    String devDidOnLine = intent.getStringExtra("DID");
                    int state = intent.getIntExtra("status", 0);
                    // Only status 1 starts verification with the stored credentials. Its RET_AUTH
                    // reply is what restarts the offline tiles of this DID.
                    if (1 == state) {
                        DeviceInfo onlineDeviceInfo = FList.getInstance().getDeviceInfoById(devDidOnLine);
                        DevicesManage.getInstance().verification(devDidOnLine, onlineDeviceInfo.getUsername(), onlineDeviceInfo.getPassword());
                    }
                    break;
                case "PlayBackChooseFragment_ACTION_CHOOSE_DATE"://选择时间
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return;
                    }
                    showPopCalendar();
                    repeatLoadData();
                    break;
                case "PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD"://远程录像
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return;
                    }
                    // When the flag is set, it is cleared synchronously with commit before
                    // finishing, so the next choice opens RemoteRecordActivity with request code
                    // 1002 instead.
                    boolean remoteJump = session.getBoolean("remote_jump_playback", false);
                    int state1 = mediaCurState;
                    if (!remoteJump) {
                        Intent intent2 = new Intent(FourWayPreviewActivity.this, RemoteRecordActivity.class);
                        startActivityForResult(intent2, 1002);
                    } else {
                        session.edit().putBoolean("remote_jump_playback", false).commit();
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the main looper, so its messages may touch views even when sent from other threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 130 shows the wait dialog and arms a 10000 ms timeout as 140. 220 does the same
                // for playback and arms a 15000 ms timeout as 230. A reply handler cancels the
                // matching timeout.
                case 130:
                    exitDialog.show();
                    handler.sendEmptyMessageDelayed(140, 10000);
                    break;
                case 140:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.request_timeout).toString());
                        exitDialog.dismiss();
                    }
                    break;
                case 220:
                    exitDialog.show();
                    mDataContent.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(230, 15000);
                    break;
                case 230:/*回放返回超时处理*/
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.request_timeout).toString());
                    }
                    break;

                case 270:
                    mTitle.setText(currentDate);
                    break;

                case 280:
                    resetSupportAudio();
                    break;
                case 14000:/*切换视频布局*/
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
                    // Full screen stretches the video area to its parent. Otherwise it returns to
                    // the saved height.
                    if (fullScreen) {
                        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        params.height = height;
                    }
                    rlMonitorContent.setLayoutParams(params);
                    break;

                case 160:/*视频等待*/
                    // Once every offline position has been handled or reconnected, late 160
                    // messages do nothing.
                    if (offLineDidPositions.isEmpty()) return;
                    int off_position = msg.arg1;
                    MonitorInfo offLine = devices.get(off_position);
                    // The overlays are only swapped back when the tile is still offline. The
                    // position is removed from the waiting list in either case.
                    if (offLine.isOffLine) {
                        monitorView.setViewVisibility(19000, View.VISIBLE, off_position);
                        monitorView.setViewVisibility(16000, View.GONE, off_position);
                    }
                    if (offLineDidPositions.contains(off_position))//如果还存在当前item的状态
                        offLineDidPositions.remove(offLineDidPositions.indexOf(off_position));
                    break;
                case 170:/*关闭视频*/
                    int positon = msg.arg1;
                    MonitorInfo monitorInfo1 = devices.get(positon);
                    closeSingleVideoByOnline(monitorInfo1);
                    break;
                case 180:/*修改视频top状态*/
                    int positon1 = msg.arg1;
                    String title = (String) msg.obj;
                    monitorView.setTextTitle(positon1, title);
                    break;
                case 190:/*隐藏视图*/
                    monitorView.setViewVisibility(16000, View.GONE, msg.arg1);
                    break;
            }
        }
    };

    private int mLastPosition;

    /**
     * 控制栏处理常规手势操作
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A tile whose monitor reports PTZ capability consumes the double tap without changing
            // the layout.
            if(curSelectedMonitor.monitor.isPTZCap){
                return true;
            }else {
                // isInitMode fixes which grid a double tap returns to. The tap toggles between
                // that grid and a single view, then queries quality again for the new layout.
                if (isInitMode == ChannelType.FOUR) {//当前为四分屏
                    if (channelType == ChannelType.ONE) {//当前为单画面
                        viewFourChannel();
                    } else {//当前为四分屏
                        viewOneChannel();
                    }
                } else if (isInitMode == ChannelType.NINE) {//当前为九分屏模式
                    if (channelType == ChannelType.ONE) {//当前系统为单画面模式
                        viewNineChannel();//切换为九分屏
                    } else {
                        viewOneChannelbyInitMode();
                    }
                } else if (isInitMode == ChannelType.HEX) {//当前为16分类模式
                    if (channelType == ChannelType.ONE) {//当前系统为单画面模式
                        viewHexChannel();//切换为16分屏
                    } else {
                        viewOneChannelbyInitMode();
                    }
                }
                reQueryQuality();
                return true;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handlerFlingByNetConn(e1, e2);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The four-tile layout switches tiles with cutMonitor. Every other layout goes through
            // cutMonitorByInitMode.
            if (channelType == ChannelType.FOUR) {
                cutMonitor(channelCurSelected);
            } else {
                cutMonitorByInitMode(channelCurSelected);
            }
            reQueryQuality();
            //如果此时ircut弹框已经pop展开，但是点击了其他区域，导致图标仍然处于选择开启状态
            if (controlBarView == 40 && curSelectedMonitor.getPosition() != preIrcutMonitorPositon) {
                resetIrcutTv(0);
                controlBarView = 20;
                resetControlBarStatus();
            }
            return true;
        }
    };

    /**
     * 拖动Rule事件监听处理
     */
    private RuleView.OnTimeSeeklistener onTimeSeeklistener = new RuleView.OnTimeSeeklistener() {

        @Override
        public void updatePlay(long time, boolean isChangePlayStatus) {
            // During a drag only the time label follows the ruler, in the landscape or portrait
            // view that is showing.
            if (isChangePlayStatus) {
                if (fullScreen) {
                    if (mPlaybackTimeLand.getVisibility() != View.VISIBLE)
                        mPlaybackTimeLand.setVisibility(View.VISIBLE);
                    mPlaybackTimeLand.setText(TimeUtils.long2String(time));
                } else {
                    if (mPlaybackTime.getVisibility() != View.VISIBLE)
                        mPlaybackTime.setVisibility(View.VISIBLE);
                    mPlaybackTime.setText(TimeUtils.long2String(time));
                }
            } else {
                // While playback is paused, releasing the ruler starts no seek.
                if (mediaCurState == MEDIA_STATE_PAUSED)
                    return;
                // isOpenSeek stays true until a successful RET_PLAYBACK_SEEK clears it. Message
                // 220 shows the wait dialog with its 15000 ms timeout.
                isOpenSeek = true;//点击或拖动了进度条
                seekTimeCount = 1;
                TimeUtils.formatP6SToString(time);
                mPlaybackTime.setVisibility(View.GONE);
                mPlaybackTimeLand.setVisibility(View.GONE);
                handler.sendEmptyMessage(220);
            }
        }
    };

    /**
     * 时间控件处理事件
     */
    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {
        @Override
        public void updateCalendar(int year, int month) {
            currentYear = year;
            currentMonth = month;
            // A month change resets the chosen day and clears the old day marks before the new
            // month is requested, so days from the previous month are never shown.
            currentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
            searchRecordMonth(currentYear, currentMonth);
        }


        @Override
        public boolean selectDay(int year, int month, int day, boolean has_record) {
            // Any day can be chosen; has_record does not block the selection.
            currentDay = day;
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener playBackonGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int visibility = mPlaybackBarLand.getVisibility();
            // All four landscape controls take the state opposite to the playback bar's, so they
            // stay in step with each other.
            int tmp = View.GONE == visibility ? View.VISIBLE : View.GONE;
            mPlaybackBarLand.setVisibility(tmp);
            backScreenLand.setVisibility(tmp);
            mImgPlayBackSoundLand.setVisibility(tmp);
            mllPlayLand.setVisibility(tmp);
            return super.onSingleTapUp(e);
        }
    };
}

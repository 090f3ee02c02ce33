/*
 * Drives a landscape screen that streams several cameras at once, in a grid of four, nine or
 * sixteen panes or one enlarged pane, and hosts a live-view or playback control fragment below it.
 * The devices list holds one MonitorInfo slot per pane, padded with empty placeholders to a whole
 * number of pages, while playDevices holds the slots whose streams are open. Each page or layout
 * change compares the target page with playDevices, closes what left and opens what arrived. SDK
 * and fragment results come in as broadcasts handled by receiver; handler runs dialog timeouts and
 * pane updates on the main thread. setUpView must run before setUpListeners, which builds the grid
 * and starts playback.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PTZ_ADVANCE;
import com.velleno.p6slite.view.PageIndicatorsView;
import com.velleno.p6slite.view.RuleView;
import com.velleno.p6slite.view.calendar.CalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow.OnDismissListener;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.ChannelVO;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import java.io.File;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Of the listener callbacks, only updateMoreDataAVInfoDate has a body here; the others are no-ops,
 * so frame delivery goes straight to the Monitor views registered with DevicesManage.
 */
public class FourWayPreviewActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener {

	private static final String TAG = "LiveOrBackActivity";

	/**
	 * Fragment tags indexed by mLastPosition: 0 is the live-view fragment and 1 the playback
	 * fragment, as passed to FragmentTransaction.replace in initDatas.
	 */
	private static final String[] TAGS = {"LIVEVIEW", "PLAYBACK"};

	
	// ===========================================================
	// Fields
	// ===========================================================

	private int channelTotal = 4;

	/**
	 * Scratch reference that CodeRateTimerTask overwrites on the timer thread each time it obtains
	 * a Message; nothing else reads it.
	 */
	private Message message;
	
	/**
	 * UI using
	 */
	private RelativeLayout rlMonitorContent;
	/**
	 * Container into which MonitorView builds its panes; every grid rebuild calls removeAllViews
	 * on it first so old and new panes never coexist.
	 */
	private LinearLayout monitorContent;
	/**
	 * Replaced by a new MonitorView on every grid rebuild, so any reference held across a rebuild
	 * points at panes that are no longer shown.
	 */
	private MonitorView monitorView;
	/**
	 * Portrait and landscape page indicators; every page change updates both with the same page
	 * and page count.
	 */
	private PageIndicatorsView indicatorsView, indicatorsViewLand;
	private FrameLayout mModeBar;
	private RelativeLayout mHeaderBar, mChooseBar, mPlaybackBar,
			mPlaybackBarLand;
	private LinearLayout mLandControlBar;
	private LinearLayout mllPlay, mllPlayLand, mllSpeakAnim;

	/**
	 * Fragment currently in content_frame_layout; mLastPosition records which one: 0 for live
	 * view, 1 for playback.
	 */
	private Fragment mLastFragment;
	/**
	 * 0 selects the live-view layout in landscapeScreen and lets HTTP config replies through; 1
	 * selects the playback layout and makes the receiver ignore GET_SET_CONFIG_BY_HTTP.
	 */
	private int mLastPosition;

	private LiveChooseFragment liveChooseFragment;
	private PlayBackChooseFragment playBackChooseFragment;

	/**
	 * The calendar popup of showPopCalendar; its dismiss listener sets it to null, so a non-null
	 * value means the popup is on screen.
	 */
	private PopupWindow chooseChannelWindow;
	private TextView chooseLiveview, choosePlayback;
	private View v_live_line, v_playback_line;

	private PopupWindow window;
	private LinearLayout modeLLayout;

    /*******************回放部分**************************/
	private TextView time_select_date, mPlaybackTime, mPlaybackTimeLand;

    // 回放相关
	private ImageView backScreenLand, showFullScreen, mImgPlay, mImgPlayLand;

    /*** ircut部分*/
	private ImageView mImgIrcut;
	private ImageView mImgPlayBackSoundLand;
	private ImageView mImgSpeakAnim;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private View statusBarView;
	private LinearLayout ircutLayoutLand;
	private LinearLayout ptzLayoutLand;
	private LinearLayout qualityLLayoutLand;

	/**
	 * Recording segments of the chosen day, rebuilt from RET_GET_RECORDINFO_BY_DAY in the order
	 * the device returned them; the first start and last end become the playback range.
	 */
	private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();

    /**
     * 拖动Rule事件监听处理
     */
    private RuleView.OnTimeSeeklistener onTimeSeeklistener = new RuleView.OnTimeSeeklistener() {

        // Called while the time ruler is dragged. isChangePlayStatus true only shows the dragged
        // time in the label for the current orientation; false commits a seek, which is ignored
        // while paused.
        @Override
        public void updatePlay(long time, boolean isChangePlayStatus) {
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
                if (mediaCurState == MEDIA_STATE_PAUSED)
                    return;
                // isOpenSeek stays true until RET_PLAYBACK_SEEK answers ok.
                isOpenSeek = true;//点击或拖动了进度条
                // With seekTimeCount at 1, updateMoreDataAVInfoDate drops the next new timestamp,
                // so one stale position from before the seek does not move the ruler back.
                seekTimeCount = 1;
                TimeUtils.formatP6SToString(time);
                mPlaybackTime.setVisibility(View.GONE);
                mPlaybackTimeLand.setVisibility(View.GONE);
                // 220 is REMOTE_PLAYBACK_PREPARE: the handler shows exitDialog, hides mDataContent
                // and arms the 15 s timeout message 230.
                handler.sendEmptyMessage(220);
            }
        }
    };

	/**
	 * Assigned only when showPopCalendar inflates the playback calendar layout; the month-result
	 * broadcast and repeatLoadData write its record-day bits.
	 */
	private CalendarView calendarView;
	/**
	 * One progress dialog shared by quality, IR-cut, PTZ preset and playback requests; messages
	 * 130 and 220 show it and arm a timeout, and the matching reply or the timeout (140 or 230)
	 * dismisses it.
	 */
	private Dialog exitDialog;

	/**
	 * Reused by updateMoreDataAVInfoDate to turn device seconds into epoch milliseconds with the
	 * local zone offset applied.
	 */
	private Calendar calendar;

	private AnimationDrawable animation;

	private PopupWindow ptzPop;
	/**
	 * channelType is the layout on screen and may be ONE; isInitMode is the grid size the pane
	 * views were built for and is only FOUR, NINE or HEX. A single pane enlarged from a nine grid
	 * keeps isInitMode at NINE.
	 */
	private ChannelType channelType, isInitMode;
    
	/**
	 * Portrait height of the video area, three quarters of the portrait width; handler message
	 * 14000 restores it whenever fullScreen is false.
	 */
	private int height;
	
	/**
	 * At most one bitrate timer exists: it is created only when null and cancelled and nulled in
	 * closeAllVideo, closeAllVideoByInitMode and onDestroy.
	 */
	private Timer mTimer;
	

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    };
    
    /**
     * Default SharedPreferences, read for the default quality and voice flags, the PTZ speed
     * fallback and the remote-record jump flags.
     */
    private SharedPreferences session;
	/**
	 * Slots that hold real devices, without page padding; its size caps channelCurSelected when
	 * the grid is rebuilt for another size. In the startAutoPlay path it holds the same
	 * MonitorInfo objects as the head of devices.
	 */
	private ArrayList<MonitorInfo> totalDevices;
    // 4个图像，摄像头数据结果
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>();
	/**
	 * MonitorInfo objects built from the incoming ChannelInfo list by getSelectedDevices; both
	 * devices and totalDevices are filled from it.
	 */
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>();
	/**
	 * The selection paths keep this equal to devices.get(channelCurSelected); capture, talk,
	 * quality and PTZ commands all target it.
	 */
	private MonitorInfo curSelectedMonitor;

	/**
	 * Index into devices, that is a pane position, not a camera channel number.
	 */
	private int channelCurSelected = 0;
	private int hiddenSelected = 0;
	/**
	 * Compared with channelCurSelected to set isChannelChange, which makes cutMonitor move the
	 * audio stream to the newly selected pane.
	 */
	private int channelOldSelected = 0;
    //is modify channel
	private boolean isChannelChange = false;
	private boolean isReopen = false;
	/**
	 * While true, touches on panes, playback date and download actions, quality, PTZ and talk are
	 * refused with a record_ing toast.
	 */
	private boolean isRecording = false;
    //is support audio
	private boolean isSupportAudio = false;
	/**
	 * Whether audio decoding is on (toggled by resetSupportAudio); isSupportAudio instead tracks
	 * whether an audio stream is open for the selected pane.
	 */
	private boolean isPlayAudio = false;
	/**
	 * Set by landscapeScreen; the ruler listener, handler 14000 and the PTZ preset popup pick
	 * their landscape variants from it.
	 */
	private boolean fullScreen = false;

	/**
	 * Quality labels appended to pane titles, loaded from string resources in initDatas.
	 */
	private String quality_smooth, quality_distinct, quality_hd;

	/**
	 * Handler message codes. The handler switches on the literal numbers, and FULL, CODERATE,
	 * REFRESH_PLAY_ERROR and UI_LAND_SCAPE reuse 190, 180, 170 and 14000, so these values must
	 * stay in step with the handler cases.
	 */
	private static final int REMOTE_PLAYBACK_PREPARE = 220;
	private static final int REMOTE_PLAYBACK_START = 230;
	private static final int REMOTE_PLAYBACK_FINISHED = 240;
	private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 250;
	private static final int SET_MONITOR_TITLE = 180;
	private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
	private static final int UPTATE_TOP_TIME_TEXT = 270;
	private static final int SET_QUILITY_PREPARE = 130;
	private static final int SET_QUILITY_FINISHED = 140;
	private static final int SET_RECONNECT_FINISHED = 160;
	private static final int SET_PROGRESSBAR_GONE = 190;
	private static final int CLOSE_SINGLE_DEVICE = 170;
	private static final int DEFAULT_OPEN_AUDIO = 280;
	private static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
	public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";

	/**
	 * Reused buffer for pane titles built by CodeRateTimerTask; each pass truncates it to
	 * curNicknameLegth before appending.
	 */
	private StringBuilder nickName;	

	/**
	 * currentDate is shown in the title bar through handler message 270; selectTime is split at
	 * its colon into hour and minute when a playback day is confirmed.
	 */
	private String currentDate, selectTime;

    //当前日期信息
	private int currentYear = 0, currentMonth = 0, currentDay = 0, hour,
			minute;

	/**
	 * Playback range in epoch milliseconds from the day's record list; middleTimeLong is the
	 * current play position, updated from device timestamps.
	 */
	private long startTimeByMills = 0, endTimeByMills = 0,
			middleTimeLong;


	/**
	 * String parts of the chosen playback day and time; ppcsStartTime and ppcsEndTime keep the
	 * device's raw start and end strings.
	 */
	private String myYear, myMonth, myDay, myHour = "00", myMinute = "00",
			ppcsStartTime, ppcsEndTime;


	// assigned in the constructor
    //播放状态,0停止，1播放，2暂停
    private final int MEDIA_STATE_STOPPED = 0;
    /**
     * mediaCurState values; only MEDIA_STATE_PLAYING lets updateMoreDataAVInfoDate act on
     * timestamps, and a ruler seek is ignored in MEDIA_STATE_PAUSED.
     */
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = MEDIA_STATE_STOPPED;


	/**
	 * Last device timestamp seen, so repeated callbacks with the same second are skipped.
	 */
	private int  in_iMsec;

	/**
	 * isOpenSeek is raised when a seek is committed and lowered on a successful RET_PLAYBACK_SEEK.
	 */
	private boolean isOpenSeek, isOpenSound;

	/**
	 * Channel filter for record queries; searchRecordMonth defaults it to "all" when empty.
	 */
	private String playBackChannel;

	/**
	 * nextDecices, closeLists and openLists are scratch lists reused by every page change: they
	 * are cleared at the start of each diff and set to null in onDestroy.
	 */
	private ArrayList<MonitorInfo> nextDecices;
	private  ArrayList<MonitorInfo> closeLists;
	private ArrayList<MonitorInfo> openLists;
    //start play
	private ArrayList<MonitorInfo> playDevices;
	/**
	 * Number of new playback timestamps still to drop after a seek.
	 */
	private int seekTimeCount;

	private  int iPlayBackChannel;
    /**
     * Set when the calendar popup opens; the next month result then pre-selects myDay in the
     * calendar and clears it.
     */
    private boolean isFirst = true;//第一次进入回放的标志位
	/**
	 * Set in onPause and cleared in onResume; receiver drops every broadcast while it is true.
	 */
	private boolean isPause;

    private boolean isDefaultSmooth = true;
	/**
	 * Preference defaults read once in initDatas; isDefaultLiveVoice makes autoplay post message
	 * 280 to turn audio decoding on.
	 */
	private boolean isDefaultLiveVoice, isDefaultBackVoice;
	// 定义手势检测器实例
	private GestureDetector gestureDetector;
	/**
	 * 滑动最小距离
	 */
	private static final int FLING_MIN_DISTANCE = 20;
	/**
	 * 向左滑动
	 */
	private static final int LEFT_SLIP = 1;
	/**
	 * 向右滑动
	 */
	private static final int RIGHT_SLIP = 0;

	/*************** Developers Keys **********************/
	
	
	private ArrayList<Integer> offLineDidPositions = new ArrayList<Integer>();
	
	
	private static final String GET_DEVCAP = "GET /System/DeviceCap";
	private static final String GET_DEVCAP_XML = "Device";
	private static final String GET_PTZ_ENABLE = "GET /PTZ/1/AdvanceConfig";
	private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
	private static final String GET_IRCUT_XML = "IrCutFillter";
	private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
	private static final String PUT_IRCUT_XML = "/IrCutFilter";
	private static final String PUT_PTZ_WATCH_START = "PUT /PTZ/1/Watch/StartWatch HTTP/1.1";
	private static final String PUT_PTZ_WATCH_STOP = "PUT /PTZ/1/Watch/StopWatch HTTP/1.1";
	private static final String PUT_PTZ_CRUISE_START = "PUT /PTZ/1/Cruise/StartCruise HTTP/1.1";
	private static final String PUT_PTZ_CRUISE_STOP = "PUT /PTZ/1/Cruise/StopCruise HTTP/1.1";
	private static final String PUT_PTZ_SET_XML = "/Presets/Set";
	private static final String PUT_PTZ_GO_XML = "/Presets/Goto";
	private static final String YES = "yes";
	private static final String RECORD_QUREY_ALL = "all";
	/*************** Developers Keys **********************/

	/***************** control_bar_view **********************/
	private static final int CONTROL_BAR_VIEW_QUALITY = 10;
	private static final int CONTROL_BAR_VIEW_SPLITE = 20;
	private static final int CONTROL_BAR_VIEW_PLAYBCK = 30;
	private static final int CONTROL_BAR_VIEW_IRCUT = 40;
	private static final int CONTROL_BAR_VIEW_PTZ = 50;

	/**
	 * Which control panel is open: 10 quality, 40 IR-cut, 50 PTZ, 20 none. The rest of the class
	 * compares against the literal numbers, not these names.
	 */
	private int controlBarView = CONTROL_BAR_VIEW_SPLITE;

	/**
	 * "No data" label, shown when playback fails to start or the chosen day has no records.
	 */
	private TextView mDataContent;
	/***************** control_bar_view **********************/

	private IRCUT ircut;
	/**
	 * True between the press and release of the landscape talk button, so only a started talk is
	 * stopped.
	 */
	private boolean isSpeakLand = false;

	private TextView currentTimeText;
    //support audio default channel
	private int channelSupportAudio = 0;
	/**
	 * PTZ mode on the selected pane; while true, switching to a multi-pane layout is refused and
	 * the pane's swipes pan the camera.
	 */
	private boolean isSupportPTZ = false;
	
	/**
	 * Negative of the zone plus DST offset in milliseconds, added to device timestamps; for a zone
	 * eight hours ahead of UTC it is -28800000.
	 */
	private int m_timezoneOffset;
	private GestureDetector playbackGestureDetector;

	
	/**
	 * openVideoStream always asks for QUALITY_MIN ("5"), which the quality reply labels with the
	 * smooth text.
	 */
	private static final String QUALITY_MAX = Integer.toString(1);
	private static final String QUALITY_MIN = Integer.toString(5);
	private static final String RATE_LINK = "-";
	private static final String RATE_KB = "Kb/s";

    /**
     * 控制栏处理常规手势操作
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In PTZ mode a double tap is consumed with no layout change; otherwise it toggles
            // between the single pane and the grid size the panes were built for.
            if(curSelectedMonitor.monitor.isPTZCap){
                return true;
            }else {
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
                // Re-applies the selected pane's stored quality to the quality controls when it is
                // streaming.
                reQueryQuality();
                return true;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // All horizontal and vertical swipes go through handlerFlingByNetConn, which either
            // pans a PTZ camera or changes page.
            return handlerFlingByNetConn(e1, e2);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The pane touch listener has already set channelCurSelected before the gesture
            // detector fires, so this acts on the tapped pane.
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

    // 注册的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // All broadcasts are ignored while the activity is paused, including SDK replies, so a
            // reply arriving then does not dismiss exitDialog; its timeout message does.
            if (isPause){
                return;
            }
            String action = intent.getAction();
            // SDK replies report success as result "ok"; fragment actions carry no result.
            final String result = intent.getStringExtra("result");

            switch (action) {
                case "APPLICATION_FRONT":
                    finish();
                    break;
                case "LiveChooseFragment_ACTION_QUALITY"://质量切换
                    // Every fragment action on the selected pane first requires it to be playing
                    // and online.
                    if (!checkCurrentItemStatus(channelCurSelected)) return;
                    MonitorInfo monitorInfo = devices.get(channelCurSelected);
                    queryVideoQuality(monitorInfo);
                    break;
                case "LiveChooseFragment_ACTION_SOUND"://声音切换
                    if (!checkCurrentItemStatus(channelCurSelected)) return;
                    resetSupportAudio();
                    break;
                case "LiveChooseFragment_ACTION_SPEAK_STOP"://对讲开关
                    // Stop talk: stop the animation, stop the talk session, update the fragment's
                    // button, then reopen the audio stream that the start case closed.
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
                    // Talk cannot start during recording.
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return;
                    }
                    //开启对讲，暂停音频
                    if (isSupportAudio)
                        DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                    DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                    String devType = deviceInfo.getDtype();
                    // For NVR devices viewed as a single pane the talk channel is the 1-based
                    // channel, e.g. pane channel 2 talks on 3; every other case talks on channel
                    // 0.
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
                    // m_yuvDatas is the last decoded frame; with no frame yet there is nothing to
                    // capture.
                    if (curSelectedMonitor.monitor.m_yuvDatas == null) {
                        return;
                    }
                    // The capture runs only after storage permission is granted, converting the
                    // YUV frame to a Bitmap at the monitor's current width and height.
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
                    // Record toggles are accepted at most once every 3000 ms; lastClickTime is
                    // shared with the landscape record button.
                    long currentTimeMillis = System.currentTimeMillis();
                    if ((currentTimeMillis - lastClickTime) < 3000)
                        return;
                    lastClickTime = currentTimeMillis;
                    singleRecording();
                    break;
                case "LiveChooseFragment_ACTION_PTZ"://云台控制
                    if (!checkCurrentItemStatus(channelCurSelected)) return;
                    resetPTZControl();
                    // The device's own ptzSpeed, when known, overrides the preference fallback
                    // used by ptzAuto and PTZListener.
                    ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                    if (ptzDev != null) {
                        ptzSpeedCgi = ptzDev.ptzSpeed;
                    }
                    break;
                // Reported for a pane position: the pane is marked as waiting for reconnection,
                // shown with its 16000 view, and message 160 checks after 15000 ms whether it came
                // back; the pane also becomes the selection.
                case "MonitorView_RECORD_DEVICE_SUCCESS"://开流状态
                    final int item = intent.getIntExtra("position", -1);
                    if (item != -1) {
                        DeviceUtils.checkDeviceStatus(devices.get(item).getDid());
                        monitorView.setViewVisibility(19000, View.GONE, item);
                        monitorView.setViewVisibility(16000, View.VISIBLE, item);
                        // offLineDidPositions lists panes waiting for a reconnect; RET_AUTH and
                        // GET_DEVICES_STATE are ignored while it is empty.
                        if (!offLineDidPositions.contains(item)) {
                            offLineDidPositions.add(item);
                        }
                        Message message = Message.obtain();
                        message.what = 160;
                        message.arg1 = item;
                        handler.sendMessageDelayed(message, 15000);
                        channelOldSelected = channelCurSelected;
                        channelCurSelected = item;
                        if (channelOldSelected != channelCurSelected) {
                            isChannelChange = true;
                        }
                        curSelectedMonitor = devices.get(channelCurSelected);
                        cutMonitor(channelCurSelected);
                    }
                    break;
                // Only two cases act: a device with Wi-Fi but no mobile radio, and a device with
                // both. If only mobile is present, or neither, nothing happens.
                case ConnectivityManager.CONNECTIVITY_ACTION: //网络变化监听
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo dataInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (dataInfo == null || wifiInfo == null) {//代表设备无wifi或者流量
                        if (dataInfo == null && wifiInfo != null) {
                            // Lost Wi-Fi closes every online stream in playDevices and marks it
                            // offline; regained Wi-Fi starts a reconnect for each offline one.
                            if (!wifiInfo.isConnected()) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.network_change).toString());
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
                        // With both radios, only the loss of both closes streams; any connection
                        // triggers reconnects of offline panes.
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
                // Replies to cmd902 requests. ResponseStatus answers a PUT, Device is a capability
                // reply, IrCutFillter is the current IR-cut state; the ResponseStatus test comes
                // first, so a status reply is never read as a capability reply.
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    if (mLastPosition == 1) return;
                    intent.getStringExtra("deviceId");
                    String httpResponse = intent.getStringExtra("http");
                    if (!HttpUtils.checkInvalid(httpResponse)) return;
                    String responseXML = HttpUtils.getResponseXML(httpResponse);
                    String httpXmlInfo = HttpUtils.getHttpXmlInfo(responseXML);
                    if (httpXmlInfo == null) return;
                    if (httpXmlInfo.contains("ResponseStatus")) {
                        RESPONSESTATUS responseStatus = XmlUtils.parseResponse(responseXML);
                        if (responseStatus.requestURL.contains("/IrCutFilter")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            // statusCode "0" means the device accepted the change.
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
                        // Capability reply for a multi-channel device: IR-cut is fetched only when
                        // both colour-night and intelligent-night are supported, otherwise the
                        // dialog closes and the panel resets to none.
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        DEV_CAP cap = XmlUtils.parseCAP(responseXML);
                        if (cap != null && cap.ColorNight && cap.IntelligentNight) {
                            // Device paths are 1-based, so pane channel 1 asks for "GET
                            // /Images/2/IrCutFilter".
                            String ircutRequest = "GET /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter";
                            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), ircutRequest, "");
                        } else {
                            exitDialog.dismiss();
                            if (controlBarView != 20) {
                                controlBarView = 20;
                                resetControlBarStatus();
                            }
                        }
                    } else if (httpXmlInfo.contains("IrCutFillter")) {/*ircut模式*/
                        // Records which pane the IR-cut state belongs to so a tap on another pane
                        // can close the panel.
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        mImgIrcut.setSelected(true);
                        // Mode mapping for the buttons: "color" is 1, "intelligent" is 2, anything
                        // else 0; the same mapping is used for the rollback above.
                        ircut = ModelConverter.convertXml(responseXML, IRCUT.class);
                        if (ircut != null) {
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
                // Finds the playing slot with the reply's DID and channel and rebuilds its title
                // as nickname, 1-based channel when the device has several, and quality label.
                case "com.welteren.gcd10000.RET_GET_DEVICEQUALITY":/*获取视频质量*/
                    if ("ok".equals(result)) {
                        ImageQualityVO quality = (ImageQualityVO) intent.getExtras().get("imageQuality");
                        if (quality == null || quality.getVideo() == null) return;
                        String did = intent.getStringExtra("DID");
                        String channel = intent.getStringExtra("channel");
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
                            // Example: nickname "Door", channel "1", two channels, quality 6 gives
                            // "Door-2-" plus quality_hd; 5, 4 and 0 get quality_smooth, 1 to 3
                            // quality_distinct, and any other value no label.
                            StringBuilder titleBuilder = new StringBuilder(monitor.getNickName().length() + quality_smooth.length() + 4);
                            titleBuilder.append(monitor.getNickName());
                            monitor.setQuality(qualityType);
                            // Only the selected pane's quality controls are refreshed; other panes
                            // just get the new title.
                            if (monitor.getPosition() == channelCurSelected) {
                                resetImageQuality(qualityType);
                            }
                            if (monitor.getChannelSize() > 1)
                                titleBuilder.append("-").append(channel1 + 1);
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
                // Dismissing the dialog also removes the pending 140 timeout so no "request
                // timeout" toast follows a real answer.
                case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY"://设置质量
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
                        // Here only quality 6 gets the HD label; every other value gets
                        // quality_distinct.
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


                // Any result but ok shows the no-data label, closes the dialog and cancels the 230
                // timeout.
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
                // The device behind the reply reauthenticated: every waiting pane with that DID
                // restarts its stream. Handled positions are collected first and removed after the
                // loop, because removing inside the for-each would throw
                // ConcurrentModificationException.
                case "com.welteren.gcd10000.RET_AUTH":/*设备认证*/
                    if (offLineDidPositions.isEmpty()) return;
                    if ("ok".equals(result)) {
                        String did = intent.getStringExtra("DID");
                        List<Integer> temp = new ArrayList<>();
                        for (int idx : offLineDidPositions) {
                            MonitorInfo monitorInfo1 = devices.get(idx);
                            if (monitorInfo1.getDid().equals(did)) {
                                startPlayByReconncet(monitorInfo1);
                                temp.add(idx);
                            }
                        }
                        offLineDidPositions.removeAll(temp);
                        // With nobody left waiting, the pending 160 checks are dropped.
                        if (offLineDidPositions.isEmpty()) {
                            handler.removeMessages(160);
                            return;
                        }
                    }
                    break;

                // An empty or missing list shows the no-data label and stops the wait; otherwise
                // each record becomes a RemoteFile in milliseconds.
                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY":/*搜索录像对应的日期*/
                    if ("ok".equals(result)) {
                        @SuppressWarnings("unchecked")
                        List<RecordListVO> recordList = (List<RecordListVO>) intent.getSerializableExtra("recordList");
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

                        // The range is taken from the first entry's start and the last entry's
                        // end, so it relies on the device returning records in time order.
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

                // queryResult holds one character per day of the month; a "1" at index i marks day
                // i + 1, so "0110" marks days 2 and 3.
                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":/*搜索某月录像日期*/
                    if ("ok".equals(result)) {

                        String queryResult = intent.getStringExtra("queryResult");
                        if (queryResult == null) {
                            Log.e("LiveOrBackActivity", "queryResult = null");
                            return;
                        }
                        int len = queryResult.length();
                        for (int i = 0; i < len; i++) {
                            if ("1".equals(queryResult.substring(i, i + 1))) {
                                calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                            }
                        }
                        calendarView.mRecordTimeInfo.nYear = currentYear;
                        calendarView.mRecordTimeInfo.nMonth = currentMonth;
                        calendarView.updateCalendar();
                        if (isFirst) {
                            isFirst = false;
                            // Calendar months are zero-based here, hence currentMonth - 1.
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

                // Status 1 means the device came online; verification then produces the RET_AUTH
                // broadcast that restarts its waiting panes.
                case "com.welteren.gcd10000.GET_DEVICES_STATE":/*设备上线的广播*/
                    if (offLineDidPositions.isEmpty()) return;
                    String devDidOnLine = intent.getStringExtra("DID");
                    int state = intent.getIntExtra("status", 0);
                    if (1 == state) {
                        DeviceInfo onlineDeviceInfo = FList.getInstance().getDeviceInfoById(devDidOnLine);
                        DevicesManage.getInstance().verification(devDidOnLine, onlineDeviceInfo.getUsername(), onlineDeviceInfo.getPassword());
                    }
                    break;
                // showPopCalendar must come first: it creates calendarView, which repeatLoadData
                // uses.
                case "PlayBackChooseFragment_ACTION_CHOOSE_DATE"://选择时间
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return;
                    }
                    showPopCalendar();
                    repeatLoadData();
                    break;
                // With remote_jump_playback false, the remote record list opens for result 1002;
                // with it true the flag is cleared and this screen closes.
                case "PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD"://远程录像
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return;
                    }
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
	 * Time of the last accepted record toggle, shared by the fragment action and the landscape
	 * button for the 3000 ms debounce.
	 */
	private long lastClickTime = 0;

    /**
     * Bound to the main looper so CodeRateTimerTask can post UI work from its timer thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 130: show exitDialog and arm a 10 s timeout (140) for quality, IR-cut and PTZ
                // preset requests.
                case 130:
                    exitDialog.show();
                    handler.sendEmptyMessageDelayed(140, 10000);
                    break;
                case 140:
                    // 140: the timeout only toasts if the dialog is still up, so a reply that
                    // already dismissed it silences the timeout.
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.request_timeout).toString());
                        exitDialog.dismiss();
                    }
                    break;
                // 220: show exitDialog for playback and arm the 15 s timeout 230.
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
                // 14000: full screen uses MATCH_PARENT for the video area, otherwise the portrait
                // height computed in initDatas.
                case 14000:/*切换视频布局*/
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
                    if (fullScreen) {
                        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        params.height = height;
                    }
                    rlMonitorContent.setLayoutParams(params);
                    break;

                // 160 fires 15 s after a reconnect began: a pane still offline swaps its 16000
                // view back for its 19000 view, and its position leaves the waiting list.
                case 160:/*视频等待*/
                    if (offLineDidPositions.isEmpty()) return;
                    int off_position = msg.arg1;
                    MonitorInfo offLine = devices.get(off_position);
                    if (offLine.isOffLine) {
                        monitorView.setViewVisibility(19000, View.VISIBLE, off_position);
                        monitorView.setViewVisibility(16000, View.GONE, off_position);
                    }
                    // Removal goes through indexOf because ArrayList<Integer>.remove(int) takes an
                    // index: with the list [3] and position 3, remove(3) would be out of range,
                    // while indexOf gives 0.
                    if (offLineDidPositions.contains(off_position))//如果还存在当前item的状态
                        offLineDidPositions.remove(offLineDidPositions.indexOf(off_position));
                    break;
                // 170, also REFRESH_PLAY_ERROR from the timer: closes the pane's stream and marks
                // it offline.
                case 170:/*关闭视频*/
                    int positon = msg.arg1;
                    MonitorInfo monitorInfo1 = devices.get(positon);
                    closeSingleVideoByOnline(monitorInfo1);
                    break;
                // 180, also CODERATE from the timer: replaces the pane's title with the text in
                // msg.obj.
                case 180:/*修改视频top状态*/
                    int positon1 = msg.arg1;
                    String title = (String) msg.obj;
                    monitorView.setTextTitle(positon1, title);
                    break;
                // 190, also FULL from the timer: hides the pane's 16000 view once frames arrive.
                case 190:/*隐藏视图*/
                    monitorView.setViewVisibility(16000, View.GONE, msg.arg1);
                    break;
            }
        }
    };

	/**
	 * Prefix length kept in nickName on each timer pass; only read in this class.
	 */
	private int curNicknameLegth;

    /*------------------云台控制部分---------------------*/
	private boolean isPtzLeft;
	private boolean isPtzRight;
	private boolean isPtzUp;
	private boolean isPtzDown;
	private boolean isPtzPlus;
	private boolean isPtzReduce;
	private boolean isPtzPlusFoucus;
	private boolean isPtzReduceFoucus;
	/**
	 * 0 means the device gave no speed; PTZ commands then use the "ptz_speed" preference, default
	 * 9.
	 */
	private int ptzSpeedCgi;
	private PTZ_ADVANCE mPtzAdvance;
	private DeviceInfo ptzDev;

    /*--------------------ircut部分-------------------*/
    private String preIrcutMode = "";
    /**
     * Pane whose IR-cut state was loaded; -1 before any load.
     */
    private int preIrcutMonitorPositon = -1;

    /**
     * 时间控件处理事件
     */
    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {
        // A month flip in the calendar clears the record-day bits, redraws and asks for the new
        // month's days; currentDay resets so no stale day can be confirmed.
        @Override
        public void updateCalendar(int year, int month) {
            currentYear = year;
            currentMonth = month;
            currentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
            searchRecordMonth(currentYear, currentMonth);
        }


        @Override
        public boolean selectDay(int year, int month, int day, boolean has_record) {
            currentDay = day;
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener playBackonGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        // Any tap on the landscape playback view toggles its bar, back button, sound button and
        // play control together, all to the same visibility.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int visibility = mPlaybackBarLand.getVisibility();
            int tmp = View.GONE == visibility ? View.VISIBLE : View.GONE;
            mPlaybackBarLand.setVisibility(tmp);
            backScreenLand.setVisibility(tmp);
            mImgPlayBackSoundLand.setVisibility(tmp);
            mllPlayLand.setVisibility(tmp);
            return super.onSingleTapUp(e);
        }
    };
    private static final int UI_LAND_SCAPE = 14000;

    private static final int PART_MONITOR_COUNT = 4;
    private static final int NUM_A_PAGE_9 = 9;
    private static final int NUM_A_PAGE_16 = 16;// 一页MonitorView的个数
    private static final int FULL = 190;
    private static final int CODERATE = 180;
    private static final int REFRESH_PLAY_ERROR = 170;

    public FourWayPreviewActivity() {
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        disableAndroid16InnerRootInsets();
        setRootBackground(R.color.live_title_color);
        initViews();
    }

    @Override
    public void setUpListeners() {
        initDatas();
    }

    private void initViews() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) this.findViewById(R.id.tv_top_title);
        chooseLiveview = (TextView) findViewById(R.id.tv_liveview);
        choosePlayback = (TextView) findViewById(R.id.tv_playback);
        v_live_line = (View) findViewById(R.id.v_live_line);
        v_playback_line = (View) findViewById(R.id.v_playback_line);
        monitorContent = (LinearLayout) this.findViewById(R.id.ll_monitor_content);
        rlMonitorContent = (RelativeLayout) this.findViewById(R.id.rl_monitor_content);
        indicatorsView = (PageIndicatorsView) findViewById(R.id.liveview_pageindicator);
        indicatorsViewLand = (PageIndicatorsView) findViewById(R.id.land_liveview_pageindicator);
        modeLLayout = (LinearLayout) findViewById(R.id.ll_mode_change);
        mllSpeakAnim = (LinearLayout) findViewById(R.id.ll_speak_anim);
        mImgSpeakAnim = (ImageView) findViewById(R.id.iv_speak_anim);
        showFullScreen = (ImageView) this.findViewById(R.id.iv_show_fullScreen);
        mHeaderBar = (RelativeLayout) this.findViewById(R.id.layout_header);
        mModeBar = (FrameLayout) this.findViewById(R.id.fl_mode_change);
        mChooseBar = (RelativeLayout) this.findViewById(R.id.rl_liveview_choose);
        backScreenLand = (ImageView) findViewById(R.id.land_iv_back_screen);

        // 回放相关
        mPlaybackBar = (RelativeLayout) this.findViewById(R.id.rl_playback_control);
        mDataContent = (TextView) findViewById(R.id.tv_data_content);
        mImgPlay = (ImageView) findViewById(R.id.remote_playback_controlbar_play);
        mPlaybackTime = (TextView) findViewById(R.id.tv_play_back_time);
        mllPlay = (LinearLayout) findViewById(R.id.ll_control_play);
        mPlaybackBarLand = (RelativeLayout) this.findViewById(R.id.rl_playback_control_land);
        mImgPlayBackSoundLand = (ImageView) findViewById(R.id.iv_playback_sound_land);
        mImgPlayLand = (ImageView) findViewById(R.id.remote_playback_controlbar_play_land);
        mPlaybackTimeLand = (TextView) findViewById(R.id.tv_play_back_time_land);
        mllPlayLand = (LinearLayout) findViewById(R.id.ll_contro_play_land);

        mLandControlBar = (LinearLayout) findViewById(R.id.ll_landspace_b_control_bar);

        qualityLLayoutLand = (LinearLayout) findViewById(R.id.land_ll_quality_change);
        ptzLayoutLand = (LinearLayout) findViewById(R.id.land_ptz_control_bar);
        mImgIrcut = (ImageView) findViewById(R.id.iv_ircut);
    }

    /**
     * Wires clicks, creates the working lists, sizes the video area, registers the receiver, then
     * starts live autoplay or the empty playback grid depending on the "isPlayBack" extra, and
     * finally forces landscape.
     */
    private void initDatas() {
        initViewFragments();
        mLeftBtn.setOnClickListener(this);
        chooseLiveview.setOnClickListener(this);
        choosePlayback.setOnClickListener(this);
        showFullScreen.setOnClickListener(this);
        backScreenLand.setOnClickListener(this);

        mImgIrcut.setOnClickListener(this);
        new SpeakListener();
        mllPlay.setOnClickListener(this);
        mllPlayLand.setOnClickListener(this);
        mImgPlayBackSoundLand.setOnClickListener(this);

        new PTZListener();
        gestureDetector = new GestureDetector(this, onGestureListener);

        totalDevices = new ArrayList<MonitorInfo>();
        playDevices = new ArrayList<MonitorInfo>();
        nextDecices = new ArrayList<MonitorInfo>();
        openLists = new ArrayList<MonitorInfo>();
        closeLists = new ArrayList<MonitorInfo>();
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // In portrait the video area is three quarters of the width high, e.g. 1080 px wide gives
        // 810 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();

        if (isScreenOriatationPortrait(this)) {
            height = outMetrics.widthPixels * 3 / 4;
            params.height = height;
        } else {
            // In landscape the area fills the parent and the saved height is based on the shorter
            // side.
            height = outMetrics.heightPixels * 3 / 4;
            params.height = ViewGroup.LayoutParams.FILL_PARENT;
        }

        rlMonitorContent.setLayoutParams(params);
        // Registered before autoplay starts, so replies to the streams opened below are not
        // missed.
        regFilter();
        quality_smooth = getText(R.string.record_quality_smooth).toString();
        quality_distinct = getText(R.string.record_quality_SD).toString();
        quality_hd = getText(R.string.record_quality_HD).toString();

        if (null == exitDialog) {
            exitDialog = new Dialog(FourWayPreviewActivity.this,
                    R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        calendar = Calendar.getInstance();
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        playbackGestureDetector = new GestureDetector(this, playBackonGestureListener);
        // Keeps the screen on while video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        isDefaultSmooth = session.getBoolean("default_live_smooth", false);
        isDefaultLiveVoice = session.getBoolean("default_live_voice", false);
        isDefaultBackVoice = session.getBoolean("default_back_voice", false);

        Intent intent = getIntent();
        if (null != intent) {
            intent.getStringExtra("did");
            // Starts empty; capacity covers the prefix plus a short nickname.
            nickName = new StringBuilder(curNicknameLegth + 15);
            boolean isPlayBack = intent.getBooleanExtra("isPlayBack", false);

            // Live path: the live fragment is shown and every eligible device from FList becomes
            // one or two panes.
            if (!isPlayBack) {
                mLastPosition = 0;
                mLastFragment = liveChooseFragment;
                FragmentManager fmanager = getSupportFragmentManager();
                FragmentTransaction ftransaction = fmanager.beginTransaction();
                ftransaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[0]);
                ftransaction.commitAllowingStateLoss();

                mTitle.setText(nickName);

                List<DeviceInfo> list = FList.getInstance().list();
                List<DeviceInfo> tempList = new ArrayList<DeviceInfo>();
                for (DeviceInfo deviceInfo : list) {
                    // A device is kept when it is online (status 1), single-channel or dual, not
                    // low-power unless it is a single-channel AOV device, not of type "PANEL", and
                    // its sleep status is not 0. A low-power dual device is therefore dropped.
                    if (deviceInfo.getStatus() == 1
                            && (deviceInfo.getChannelSize() == 1 || DeviceUtils.isDualDevice(deviceInfo))
                            && !(DeviceUtils.isLowPower(deviceInfo) && !(DeviceUtils.isAOV(deviceInfo) && deviceInfo.getChannelSize() == 1))
                            && !"PANEL".equals(deviceInfo.dtype)
                            && deviceInfo.getSleepStatus() != 0) {
                        tempList.add(deviceInfo);
                    }
                }
                List<ChannelInfo> channelInfos = new ArrayList<ChannelInfo>();
                for (int i = 0; i < tempList.size(); i++) {
                    // Every kept device gets a pane on channel 0; a dual device that is not
                    // low-power gets a second pane on channel 1.
                    channelInfos.add(new ChannelInfo(tempList.get(i).getDid(), 0, "",
                            tempList.get(i).getNickName(), tempList.get(i).getChannelSize(), true));
                    // 双目设备再添加第二个通道
                    if (DeviceUtils.isDualDevice(tempList.get(i)) && !DeviceUtils.isLowPower(tempList.get(i))) {
                        channelInfos.add(new ChannelInfo(tempList.get(i).getDid(), 1, "",
                                tempList.get(i).getNickName(), tempList.get(i).getChannelSize(), true));
                    }
                }

                startAutoPlay(channelInfos);
            } else {
                // Playback path: selectedDevices is empty, so initMonitor builds four placeholder
                // panes.
                initMonitor();
                mLastPosition = 1;
                mLastFragment = playBackChooseFragment;
                FragmentManager fmanager = getSupportFragmentManager();
                FragmentTransaction ftransaction = fmanager.beginTransaction();
                ftransaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[1]);
                ftransaction.commitAllowingStateLoss();
            }
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.landscapeScreen();
    }

    private void initViewFragments() {
        liveChooseFragment = new LiveChooseFragment();
        playBackChooseFragment = new PlayBackChooseFragment();
    }

    /**
     * Appends slots to devices, so callers clear it first. With five selected devices channelTotal
     * rounds up to (1 + 1) * 4 = 8, and slots 5 to 7 are placeholders with an empty DID and
     * channel -1.
     */
    private void initMonitor() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            channelTotal = (size / 4 + (size % 4 == 0 ? 0 : 1)) * 4;
            devices.addAll(selectedDevices);
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        // Pane views are built for the whole grid and attached to slots by index only when
        // MonitorView returned exactly one per slot.
        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices,
                channelCurSelected, channelTotal);

        if (monitors.size() == devices.size()) {
            int tsize = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
                if (i < tsize) {
                    // totalDevices shares the MonitorInfo objects of the head of devices, so this
                    // assignment sets the same field again for those slots.
                    totalDevices.get(i).monitor = monitors.get(i);
                }
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.FOUR;
        // channelType is forced to FOUR to match the grid just built.
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }
    }

    /**
     * Each pane resolves its slot as view id minus 14000, which relies on MonitorView giving pane
     * i the id 14000 + i. Pinch zoom is turned off on every pane.
     */
    private void touchOperateListener(List<Monitor> monitors) {
        for (Monitor monitor : monitors) {
            monitor.support_zoom = false;
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    // During recording, touches are consumed with a toast and the selection cannot
                    // move.
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing)
                                .toString());
                        return true;
                    }
                    channelOldSelected = channelCurSelected;
                    channelCurSelected = v.getId() - 14000;
                    if (channelOldSelected != channelCurSelected) {
                        isChannelChange = true;
                    }
                    curSelectedMonitor = devices.get(channelCurSelected);
                    // The selection is updated before the gesture detector runs, so tap, double
                    // tap and fling handlers act on the touched pane.
                    return gestureDetector.onTouchEvent(ev);
                }
            });
        }
    }

    private void reQueryQuality() {
        if (curSelectedMonitor.isPlaying()) {
            resetImageQuality(curSelectedMonitor.getQuality());
        }
    }

    /**
     * A non-zero renderer m_rate makes the fling do nothing. In PTZ mode the dominant axis over 20
     * px pans the camera, e.g. dx 50, dy 10 sends "left"; otherwise a horizontal swipe over 20 px
     * turns the page, and the single pane ignores it.
     */
    private final boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        if (curSelectedMonitor.monitor.glRenderer.m_rate != 0.0f) {
            return true;
        }
        float x = e2.getX() - e1.getX();
        if (curSelectedMonitor.monitor.isPTZCap) {
            float y = e2.getY() - e1.getY();
            float yabs = Math.abs(y);
            float xabs = Math.abs(x);

            if (x > 20.0f && xabs > yabs) {
                ptzAuto("left");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzleft).toString());
            } else if (x < -20.0f && xabs > yabs) {
                ptzAuto("right");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzright).toString());
            }

            if (y > 20.0f && yabs > xabs) {
                ptzAuto("up");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzup).toString());
            } else if (y < -20.0f && yabs > xabs) {
                ptzAuto("down");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzdown).toString());
            }

            return true;
        }
        if (x > 20.0f) {
            if (channelType == ChannelType.ONE) {
                return true;
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(0);
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(0);
            } else {
                doMoreResultByHex(0);
            }
        } else if (x < -20.0f) {
            if (channelType == ChannelType.ONE) {
                return true;
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(1);
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(1);
            } else {
                doMoreResultByHex(1);
            }
        }
        return true;
    }

    /**
     * action 0 selects the previous slot and 1 the next, clamped to 0..channelTotal-1; at the
     * bounds the selection stays and no view changes.
     */
    private void doSingleResultByInitMode(int action) {
        switch (action) {
            case 0:
                // 向前
                if (--channelCurSelected < 0) {
                    channelCurSelected = 0;
                } else {
                    if (isInitMode == ChannelType.NINE) {
                        if (devices.size() > 9) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    } else if (isInitMode == ChannelType.HEX) {
                        if (devices.size() > 16) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    }
                }
                break;
            case 1:
                // 向后
                if (++channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                } else {
                    if (isInitMode == ChannelType.NINE) {
                        if (devices.size() > 9) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    } else if (isInitMode == ChannelType.HEX) {
                        if (devices.size() > 16) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Enlarges the selected pane inside a nine or sixteen grid without rebuilding the panes; the
     * single-pane layout is applied once when coming from the grid.
     */
    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        if (isInitMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        }
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    /**
     * Pages of nine: with the selection at 11 (page 1) a backward swipe moves it to 2 on page 0; a
     * forward swipe needs the next page index below channelTotal / 9. Streams are re-diffed only
     * when more than one page exists.
     */
    private void doMoreResultByNine(int action) {
        int halfNineCurPage = channelCurSelected / 9;
        switch (action) {
            case 0:
                // 从前向后滑动,向前
                if (--halfNineCurPage < 0) {
                    break;
                }
                channelCurSelected -= 9;
                viewNineChannel();
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            case 1:
                // 从后向前滑动,向后
                if (++halfNineCurPage < channelTotal / 9) {
                    channelCurSelected += 9;
                    viewNineChannel();
                    if (devices.size() > 9) {
                        curChannelStreamByOnes(9);
                    }
                }
                break;
        }
    }

    /**
     * Pane indices whose openStream flag is set, passed to MonitorView when a grid page is shown.
     */
    private List<Integer> getOpenStreamList() {
        List<Integer> openStreamList = new ArrayList<Integer>();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).openStream)
                openStreamList.add(i);
        }

        return openStreamList;
    }

    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal, getOpenStreamList());

        // Indicator page is selection / 9 out of channelTotal / 9 pages, e.g. selection 11 of 18
        // slots shows page 1 of 2.
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        monitorView.viewMoreByHex(channelCurSelected, channelTotal, getOpenStreamList());

        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }

    /**
     * Unlike the other view methods, modeChange runs on every call.
     */
    private void viewOneChannel() {
        channelType = ChannelType.ONE;
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewSingle(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        modeChange(ChannelType.ONE);
        indicatorsView.setPageInfo();
        indicatorsViewLand.setPageInfo();
    }

    private void viewFourChannel() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        // Example: selection 6 in an eight-slot grid shows page 1 of 2.
        int curPage = channelCurSelected / 4;
        List<Integer> opens = getOpenStreamList();
        monitorView.viewMore(channelCurSelected, channelTotal, opens);
        indicatorsView.setPageInfo(curPage, channelTotal / 4);
        indicatorsViewLand.setPageInfo(curPage, channelTotal / 4);
    }

    /**
     * Pans the selected camera once with a fixed 500 argument; speed is the device's ptzSpeed or
     * the "ptz_speed" preference, default 9.
     */
    private void ptzAuto(String direct) {
        MonitorInfo monitor = devices.get(channelCurSelected);
        if (null == monitor) {
            ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ple_select_channel).toString());
            return;
        }
        String did = monitor.getDid();
        if (TextUtils.isEmpty(did)) {
            return;
        }
        String channel = Integer.toString(monitor.getChannel());
        if (session == null) {
            session = PreferenceManager.getDefaultSharedPreferences(this);
        }
        DevicesManage.getInstance().ptzNormal(did, channel, direct, ((ptzSpeedCgi == 0) ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", null);
    }

    // movement: 0 = previous, 1 = next
    private void doSingleResult(int movement) {
        // At either end the selection is clamped and the method returns without touching streams
        // or views.
        int curChannelNo = channelCurSelected;
        switch (movement) {
            case 0:
                curChannelNo--;
                if (curChannelNo < 0) {
                    channelCurSelected = 0;
                    return;
                }
                channelCurSelected = curChannelNo;
                curChannelStreamByOnes();
                viewOneChannel();
                break;

            case 1:
                curChannelNo++;
                if (curChannelNo >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    return;
                }
                channelCurSelected = curChannelNo;
                curChannelStreamByOnes();
                viewOneChannel();
                break;
        }
    }

    /**
     * Pages of four: selection 6 of 8 slots is page 1; forward stops because page 2 is not below 8
     * / 4, backward moves to slot 2. The view switches before streams are re-diffed.
     */
    private void doMoreResult(int movement) {
        int curChannelNo = channelCurSelected, rangeNo = curChannelNo / 4;
        switch (movement) {
            case 0:
                rangeNo--;
                if (rangeNo < 0) {
                    return;
                }
                channelCurSelected = curChannelNo - 4;
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;

            case 1:
                rangeNo++;
                if (rangeNo >= (channelTotal / 4)) {
                    return;
                }
                channelCurSelected = curChannelNo + 4;
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;
        }
    }

    private void doMoreResultByHex(int movement) {
        int curChannelNo = channelCurSelected, rangeNo = curChannelNo / 16;
        switch (movement) {
            case 0:
                rangeNo--;
                if (rangeNo < 0) {
                    return;
                }
                channelCurSelected = curChannelNo - 16;
                viewHexChannel();
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;

            case 1:
                rangeNo++;
                if (rangeNo >= (channelTotal / 16)) {
                    return;
                }
                channelCurSelected = curChannelNo + 16;
                viewHexChannel();
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
        }
    }

    /**
     * 滑动切换时候的关闭音频处理
     */
    private void cutMonitor(final int position) {
        monitorView.isSelectedChannel(position);
        if (isSupportAudio && isChannelChange) {

            DevicesManage.getInstance().closeAudioStream(
                    devices.get(channelSupportAudio).getDid(),
                    Integer.toString(devices.get(channelSupportAudio).getChannel()));

            DevicesManage.getInstance().openAudioStream(
                    curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }

    /**
     * 滑动的时候改变监控点的播放状态
     * @param baseNum
     */
    private void curChannelStreamByOnes(int baseNum) {

        if (isInitMode == ChannelType.NINE) {
            final int curPage = channelCurSelected / baseNum;
            // The page end is clipped to the slot count, so a partly filled last page does not run
            // past devices.
            int maxValue = devices.size() > ((curPage + 1) * baseNum) ? ((curPage + 1) * baseNum) : devices.size();
            int minNo = curPage * baseNum;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                // Placeholder slots have an empty DID and are never opened.
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            // Closes run before opens for each diff.
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.FOUR) {

            final int curPage = channelCurSelected / baseNum;
            int maxValue = devices.size() > ((curPage + 1) * baseNum) ? ((curPage + 1) * baseNum) : devices.size();
            int minNo = curPage * baseNum;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.HEX) {
            final int curPage = channelCurSelected / baseNum;
            int maxValue = devices.size() > ((curPage + 1) * baseNum) ? ((curPage + 1) * baseNum) : devices.size();
            int minNo = curPage * baseNum;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        // Refreshes the quality controls for the newly selected pane when it is streaming.
        reQueryQualityByFling();
    }

    /**
     * Same page diff, with the page size taken from isInitMode (4, 9 or 16) instead of an
     * argument.
     */
    private void curChannelStreamByOnes() {
        if (isInitMode == ChannelType.NINE) {
            final int curPage = channelCurSelected / 9;
            int maxValue = devices.size() > ((curPage + 1) * 9) ? ((curPage + 1) * 9) : devices.size();
            int minNo = curPage * 9;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.FOUR) {

            final int curPage = channelCurSelected / 4;
            int maxValue = devices.size() > ((curPage + 1) * 4) ? ((curPage + 1) * 4) : devices.size();
            int minNo = curPage * 4;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.HEX) {
            final int curPage = channelCurSelected / 16;
            int maxValue = devices.size() > ((curPage + 1) * 16) ? ((curPage + 1) * 16) : devices.size();
            int minNo = curPage * 16;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    /**
     * Panes of one device are merged into a single ChannelVO, relying on ChannelVO equality. A
     * masked device gets one request whose string marks every wanted channel; otherwise each
     * channel is opened separately. Listeners are registered before the panes are marked playing.
     */
    private void startAutoPlayByFling(final List<MonitorInfo> devices) {
        List<ChannelVO> chls = new ArrayList<ChannelVO>(1);//记录需要播放的通道

        for (MonitorInfo mo : devices) {
            ChannelVO chl = new ChannelVO();
            String did = mo.getDid();
            DeviceInfo devObj = mo.getDeviceInfo();
            int ch = mo.monitor.getMchannel();

            chl.did = did;
            chl.size = devObj.getChannelSize();
            chl.name = devObj.getNickName();
            chl.channels.add(ch);
            chl.isMask = devObj.isOpenMask();

            if (chls.contains(chl))
                chls.get(chls.indexOf(chl)).channels.add(ch);
            else
                chls.add(chl);
        }

        for (ChannelVO chl : chls) {
            // Single-channel devices always use channel "0"; e.g. a four-channel device showing
            // channels 0 and 2 gets "mask1010".
            String i = chl.size > 1 ? getChannel(chl.channels, chl.size) : "0";
            if (chl.isMask) {
                openVideoStream(chl.did, i);
            } else {
                for (int j : chl.channels) {
                    openVideoStream(chl.did, Integer.toString(j));
                }
            }
        }
        // register listener
        for (MonitorInfo mo : devices) {
            Monitor monitor = mo.monitor;
            String did;
            if (monitor == null || TextUtils.isEmpty(did = monitor.getDID()))
                continue;

            DevicesManage.getInstance().regAVListener(
                    did,
                    monitor.getMchannel(),
                    monitor);
        }

        // begin play video / audio
        for (MonitorInfo mo : devices) {
            // play video
            int position = mo.getPosition();
            mo.setPlaying(true);
            monitorView.setViewVisibility(16000, View.VISIBLE,
                    position);
        }
    }

    /**
     * Mirror of startAutoPlayByFling: closes streams per device in the same grouped form,
     * unregisters each pane's listener, clears its last frame and title, and resets its flags. It
     * then blocks the calling thread for 100 ms.
     */
    private void closeAutoPlayByFling(final List<MonitorInfo> devices) {
        List<ChannelVO> chls = new ArrayList<ChannelVO>(1);//记录需要关闭的通道

        for (MonitorInfo mo : devices) {
            ChannelVO chl = new ChannelVO();
            String did = mo.getDid();
            DeviceInfo devObj = mo.getDeviceInfo();
            int ch = mo.monitor.getMchannel();

            chl.did = did;
            chl.size = devObj.getChannelSize();
            chl.name = devObj.getNickName();
            chl.channels.add(ch);
            chl.isMask = devObj.isOpenMask();

            if (chls.contains(chl))
                chls.get(chls.indexOf(chl)).channels.add(ch);
            else
                chls.add(chl);
        }

        for (ChannelVO chl : chls) {
            String i = chl.size > 1 ? getChannel(chl.channels, chl.size) : "0";
            if (chl.isMask) {
                DevicesManage.getInstance().closeVideoStream(chl.did, i);
            } else {
                for (int j : chl.channels)
                    DevicesManage.getInstance().closeVideoStream(chl.did,
                            Integer.toString(j));
            }
        }

        // unregister listener
        for (MonitorInfo mo : devices) {
            // camera
            Monitor monitor = mo.monitor;
            if (monitor == null
                    || TextUtils.isEmpty(monitor.getDID()))
                continue;
            DevicesManage.getInstance().unregAVListener(
                    monitor.getDID(),
                    monitor.getMchannel(),
                    monitor);
            // Dropping the frame makes the capture paths see no picture for this pane.
            monitor.m_yuvDatas = null;
        }

        // stop play video / audio
        for (MonitorInfo mo : devices) {
            int position = mo.getPosition();
            mo.setPlaying(false);
            mo.isOffLine = false;
            monitorView.setViewVisibility(16000,
                    View.GONE, position);
            monitorView.setViewVisibility(
                    19000, View.GONE,
                    position);
            monitorView.setTextTitle(position, "");
        }
        try {

            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void reQueryQualityByFling() {
        MonitorInfo mon = devices.get(channelCurSelected);

        if (mon.isPlaying())
            resetImageQuality(mon.getQuality());
    }

    public static final boolean isScreenOriatationPortrait(
            final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Builds "mask" followed by one digit per channel, 1 for channels in chls; chls {0, 2} with
     * size 4 gives "mask1010".
     */
    private static final String getChannel(List<Integer> chls, int size) {
        StringBuilder sb = new StringBuilder(size + 4);

        sb.append("mask");
        for (int i = 0; i < size; i++) {
            if (chls.contains(i))
                sb.append("1");
            else
                sb.append("0");
        }

        return sb.toString();
    }

    /**
     * Every stream this screen opens asks for quality "5"; quality changes go through
     * setDeviceImageQuality afterwards.
     */
    private void openVideoStream(final String did, final String channel) {
        DevicesManage.getInstance().openVideoStream(did, channel, QUALITY_MIN, null);
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving in quick succession are dropped by DoubleClickAble before any case runs.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.iv_ircut:// IRCUT
                    checkCurrentItemStatus(channelCurSelected);
                    break;
                // The split buttons act only when the requested layout differs from the current
                // one.
                case R.id.liveview_page_one_img:
                case R.id.land_btn_split_1:
                    if (channelType != ChannelType.ONE)
                        resetSpliteModeByInitMode(ChannelType.ONE);
                    break;
                case R.id.liveview_page_four_img:
                case R.id.land_btn_split_4:
                    if (channelType != ChannelType.FOUR)
                        resetSpliteModeByInitMode(ChannelType.FOUR);
                    break;
                case R.id.liveview_page_nine_img:
                case R.id.land_btn_split_9:
                    if (channelType != ChannelType.NINE)
                        resetSpliteModeByInitMode(ChannelType.NINE);
                    break;
                case R.id.liveview_page_hex_img:
                case R.id.land_btn_split_16:
                    if (channelType != ChannelType.HEX)
                        resetSpliteModeByInitMode(ChannelType.HEX);
                    break;
                case R.id.iv_left_back:// 返回
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    finish();
                    break;
                case R.id.iv_show_fullScreen:// 全屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscapeScreen();
                    break;
                // IR-cut buttons save the current mode, show the new one at once and send it; a
                // refusal in the receiver restores preIrcutMode.
                case R.id.tv_ircut_normal: {//Passive
                    preIrcutMode = ircut.Mode;
                    ircut.Mode = "passivity";
                    resetIrcutTv(0);
                    setIrcut();
                }
                break;
                case R.id.tv_ircut_color: {//Color
                    preIrcutMode = ircut.Mode;
                    ircut.Mode = "color";
                    resetIrcutTv(1);
                    setIrcut();
                }
                    break;
                case R.id.tv_ircut_intelli: {//Intelligent
                    preIrcutMode = ircut.Mode;
                    ircut.Mode = "intelligent";
                    resetIrcutTv(2);
                    setIrcut();
                }
                    break;
                case R.id.land_iv_back_screen:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    finish();
                    break;
                case R.id.land_iv_capture://capture
                    if(!checkCurrentItemStatus(channelCurSelected) || curSelectedMonitor.monitor.m_yuvDatas == null){
                        break;
                    }
                    PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean isGranted) {
                            if(isGranted){
                                screenShots(FourWayPreviewActivity.this,curSelectedMonitor.getDid(),channelCurSelected, Monitor.convertBitmap
                                        (curSelectedMonitor.monitor.m_yuvDatas,curSelectedMonitor.monitor.m_width,curSelectedMonitor.monitor.m_height),curSelectedMonitor.getNickName());
                            }
                        }
                    });
                    break;
                case R.id.land_iv_record://record video
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    long recordCurrentTimeMillis = System.currentTimeMillis();
                    if (recordCurrentTimeMillis - lastClickTime < 3000) {
                        break;
                    }
                    lastClickTime = recordCurrentTimeMillis;
                    singleRecording();
                    break;
                case R.id.land_iv_ptz:
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    resetPTZControl();
                    ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor
                            .getDid());
                    if (ptzDev != null) {
                        ptzSpeedCgi = ptzDev.ptzSpeed;
                    }
                    break;
                case R.id.ll_control_play:
                case R.id.ll_contro_play_land:
                    controlPlay();
                    break;
                case R.id.land_iv_sound://Sound
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    resetSupportAudio();
                    break;
                case R.id.land_iv_quality://quality
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    queryVideoQuality(devices.get(channelCurSelected));
                    break;
                case R.id.land_tv_quality_high:
                case R.id.tv_quality_high:
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    // Choosing HD demotes the first other playing pane already at 6 to 5 before
                    // asking for 6 on the selected one, then shows the dialog with its 10 s
                    // timeout.
                    if (curSelectedMonitor.getQuality() != 6) {
                        resetImageQuality(6);
                        keepOnlyHigh();
                        setImageQuality(6);
                        handler.sendEmptyMessage(130);
                    }
                    break;
                case R.id.land_tv_quality_mid:
                case R.id.tv_quality_mid:
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    if (curSelectedMonitor.getQuality() != 1) {
                        setImageQuality(1);
                        handler.sendEmptyMessage(130);
                    }
                    break;
                case R.id.land_tv_quality_low:
                case R.id.tv_quality_low:
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    if (curSelectedMonitor.getQuality() != 5) {
                        setImageQuality(5);
                        handler.sendEmptyMessage(130);
                    }
                    break;
                case R.id.tv_playback:
                    if(mLastPosition == 1){
                        break;
                    }
                    switchItem(1);
                    break;
                case R.id.tv_liveview:
                    if(mLastPosition == 0){
                        break;
                    }
                    switchItem(0);
                    break;
                case R.id.iv_previous_year:
                    String prevText = calendarView.setPrevViewYearItem();
                    handler.sendEmptyMessage(270);
                    currentTimeText.setText(prevText);
                    break;
                case R.id.iv_next_year:
                    String nextText =   calendarView.setNextViewYearItem();
                    handler.sendEmptyMessage(270);
                    currentTimeText.setText(nextText);
                    break;
                case R.id.bt_next_play:
                    // Confirming requires a chosen day that the month result marked as having
                    // recordings.
                    if(currentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(currentDay)){
                        ToastUtil.showToast(this,getText(R.string.ple_select_date).toString());
                        break;
                    }
                    endTimeByMills = 0;
                    startTimeByMills = 0;
                    myYear = Integer.toString(currentYear);
                    myMonth = Integer.toString(currentMonth);
                    myDay = Integer.toString(currentDay);
                    // selectTime is split at its first colon, e.g. "08:30" gives hour "08" and
                    // minute "30".
                    myHour = "" + selectTime.substring(0, selectTime.indexOf(":"));
                    myMinute = "" + selectTime.substring(selectTime.indexOf(":")+1);
                    getRecordData(myYear, myMonth, myDay);
                    if(window != null){
                        window.dismiss();
                        window = null;
                    }
                    currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                            currentYear, currentMonth, currentDay);
                    handler.sendEmptyMessage(270);
                    break;
                case R.id.bt_next_play_cancel:
                    if(window != null){
                        window.dismiss();
                        window = null;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves in portrait orientation so the previous screen is not left in forced
        // landscape.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据初始化模式重新设置分割模式
     */
    private void resetSpliteModeByInitMode(ChannelType splieteMode){
        if(splieteMode == ChannelType.ONE){
            if(isInitMode == ChannelType.FOUR){
                viewOneChannel();
            }else{
                viewOneChannelbyInitMode();
            }
        }else if(splieteMode == ChannelType.FOUR){
            if(isSupportPTZ){
                ToastUtil.showToast(this,getText(R.string.isSupporPtz).toString());
                return;
            }
            if(isInitMode != ChannelType.FOUR){
                viewFourChannelByOther();
                viewFourChannel();
                if(isRecording){
                    monitorView.setViewVisibility(18000,0,curSelectedMonitor.getPosition());
                }
            }else{
                viewFourChannel();
            }
        }else if(splieteMode == ChannelType.NINE){
            if(isSupportPTZ){
                ToastUtil.showToast(this,getText(R.string.isSupporPtz).toString());
                return;
            }
            if(isInitMode != ChannelType.NINE){
                viewNineChannelByOther();
                viewNineChannel();
                if(isRecording){
                    monitorView.setViewVisibility(18000,0,curSelectedMonitor.getPosition());
                }
            }else{
                viewNineChannel();
            }
        }else if(splieteMode == ChannelType.HEX){
            if(isSupportPTZ){
                ToastUtil.showToast(this,getText(R.string.isSupporPtz).toString());
                return;
            }
            if(isInitMode != ChannelType.HEX){
                viewHexChannelByOther();
                viewHexChannel();
                if(isRecording){
                    monitorView.setViewVisibility(18000,0,curSelectedMonitor.getPosition());
                }
            }else{
                viewHexChannel();
            }
        }
        // Landscape chrome is reapplied because the rebuilt grid starts with its default layout.
        if(!isScreenOriatationPortrait(this)) {
            landscapeScreen();
        }
    }

    /**
     * Clamps the selection to the real devices, closes streams that fall off the target page,
     * rebuilds the grid with four per page, rebinds the surviving streams to the new pane views,
     * reconnects offline ones, then opens the new page's streams.
     */
    private void viewFourChannelByOther(){
        if(channelType != ChannelType.FOUR){
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        if(totalDevices.size() == 0){
            channelCurSelected = 0;
        }else{
            if(channelCurSelected >= totalDevices.size()){
                channelCurSelected = (totalDevices.size() -1 );
            }
        }
        curSelectedMonitor =  devices.get(channelCurSelected);
        int index = (channelCurSelected / 4);
        // The target page ends at (page + 1) * 4 or at the slot count, whichever is smaller.
        int length =  (index+1)*4 <= devices.size()?  (index+1)*4 : devices.size();
        nextDecices.clear();
        for(int i =  index * 4; i < length ; i++){
            if(!"".equals(devices.get(i).getDid())){
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        for(MonitorInfo temp : playDevices){
            if(!nextDecices.contains(temp)){
                closeLists.add(temp);
            }
        }
        if(!closeLists.isEmpty()){
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for(MonitorInfo temp : nextDecices){
            if(!playDevices.contains(temp)){
                openLists.add(temp);
            }
        }
        // The rebuild comes after the closes so those unregister the old pane views; afterwards
        // each slot's monitor is a new view and the kept streams register it as their listener.
        initFourMonitorByNine();
        for(MonitorInfo temp : playDevices){
            Monitor monitor = temp.monitor;
            if(monitor == null || TextUtils.isEmpty(monitor.getDID())){
                continue;
            }
            monitorView.setViewVisibility(16000,0,temp.getPosition());
            temp.setPlaying(true);
            DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
        }
        for(MonitorInfo temp: playDevices){
            if(temp.isOffLine){
                startPlayByReconncet(temp);
            }
        }
        if(!openLists.isEmpty()){
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
        // Page count rounds up, e.g. 6 slots give 2 pages.
        int page = devices.size();
        int last = page % 4;
        page = (page / 4);
        if(last != 0){
            page = page + 1;
        }
        indicatorsView.setPageInfo((channelCurSelected / 4),page);
        indicatorsViewLand.setPageInfo((channelCurSelected / 4),page);
    }

    /**
     * Restarts one slot: it must still be in devices and have a pane with a DID. The pane is shown
     * waiting, its listener registered, its stream opened, and it joins playDevices at most once.
     */
    private void startPlayByReconncet(MonitorInfo monitorInfo){
        if(!devices.contains(monitorInfo)){
            return;
        }
        Monitor monitor = monitorInfo.monitor;
        if(monitor == null || TextUtils.isEmpty(monitor.getDID())){
            return;
        }
        monitor.setDID(monitorInfo.getDid());
        monitor.setMchannel(monitorInfo.getChannel());
        monitorView.setViewVisibility(16000,0,monitorInfo.getPosition());
        monitorView.setViewVisibility(19000, View.GONE,monitorInfo.getPosition());
        monitorInfo.setPlaying(true);
        DevicesManage.getInstance().regAVListener(monitor.
                getDID(), monitor.getMchannel(), monitor);
        openVideoStream(monitorInfo.getDid(),Integer.toString(monitorInfo.getChannel()));
        if(!playDevices.contains(monitorInfo)){
            playDevices.add(monitorInfo);
        }
        monitorInfo.isOffLine = false;
    }

    /**
     * Drops every slot beyond the real devices, then pads to a multiple of four, e.g. 5 real slots
     * give 8; with no devices it builds four placeholders.
     */
    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int curSize = totalDevices.size();
        if(devices.size() > curSize){
            while (curSize < devices.size()){
                if(devices.size() != curSize){
                    devices.remove(curSize);
                }
            }
        }
        if(devices.size() == 0){
            channelTotal = 4;
            for(int i = 0;i < channelTotal;i++){
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }else{
            int initSize = devices.size();
            int totalSize = (initSize / 4) + ((initSize % 4 == 0)?0:1);
            totalSize = totalSize * 4;
            channelTotal = totalSize;
            for(int i = initSize;i < totalSize;i++){
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        if(monitors.size() == devices.size()){
            for(int i = 0; i< channelTotal;i++){
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.FOUR;
    }

    /**
     * Nine-per-page counterpart of viewFourChannelByOther, with the same order: close, rebuild,
     * rebind, reconnect, open.
     */
    private void viewNineChannelByOther(){
        if(channelType != ChannelType.NINE){
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }
        if(totalDevices.size() == 0){
            channelCurSelected = 0;
        }else{
            if(channelCurSelected >= totalDevices.size()){
                channelCurSelected = (totalDevices.size() -1 );
            }
        }
        curSelectedMonitor =  devices.get(channelCurSelected);
        int index = (channelCurSelected / 9);
        int length =  (index+1)*9 <= devices.size()?  (index+1)*9 : devices.size();
        nextDecices.clear();
        for(int i =  index * 9; i < length ; i++){
            if(!"".equals(devices.get(i).getDid())){
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        for(MonitorInfo temp : playDevices){
            if(!nextDecices.contains(temp)){
                closeLists.add(temp);
            }
        }
        if(!closeLists.isEmpty()){
            closeAutoPlayByFling(closeLists);//停止指定的播放列表
            playDevices.removeAll(closeLists);
        }
        for(MonitorInfo temp : nextDecices){
            if(!playDevices.contains(temp)){
                openLists.add(temp);
            }
        }
        initMonitorNineByOther();
        for(MonitorInfo temp : playDevices){
            Monitor monitor = temp.monitor;
            if(monitor == null || TextUtils.isEmpty(monitor.getDID())){
                continue;
            }
            monitorView.setViewVisibility(16000,0,temp.getPosition());
            temp.setPlaying(true);
            DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
        }
        for(MonitorInfo temp: playDevices){
            if(temp.isOffLine){
                startPlayByReconncet(temp);
            }
        }
        if(!openLists.isEmpty()){
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
        int page = devices.size();
        int last = page % 9;
        page = (page / 9);
        if(last != 0){
            page = page + 1;
        }
        indicatorsView.setPageInfo((channelCurSelected / 9),page);
        indicatorsViewLand.setPageInfo((channelCurSelected / 9),page);
    }

    /**
     * Same trim-and-pad as initFourMonitorByNine with pages of nine, e.g. 10 real slots give 18.
     */
    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int curSize = totalDevices.size();
        if(devices.size() > curSize){
            while (curSize < devices.size()){
                if(devices.size() != curSize){
                    devices.remove(curSize);
                }
            }
        }
        if(devices.size() == 0){
            channelTotal = 9;
            for(int i = 0;i < channelTotal;i++){
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }else{
            int initSize = devices.size();
            int totalSize = (initSize / 9) + ((initSize % 9 == 0)?0:1);
            totalSize = totalSize * 9;
            channelTotal = totalSize;
            for(int i = initSize;i < totalSize;i++){
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        if(monitors.size() == devices.size()){
            for(int i = 0; i< channelTotal;i++){
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.NINE;
    }

    // 切换到十六路画面
    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }

        int currentPage = 0;
        if (totalDevices.size() != 0) {
            if (channelCurSelected >= totalDevices.size()) {
                // 选中位置超出范围时取最后一个
                channelCurSelected = totalDevices.size() - 1;
            }
            currentPage = channelCurSelected / 16;
        } else {
            currentPage = 0;
            channelCurSelected = 0;
        }

        curSelectedMonitor = devices.get(channelCurSelected);

        // Target page covers slots page * 16 up to (page + 1) * 16, clipped to the slot count.
        int de = currentPage;
        int deg = devices.size();
        int des = (de + 1) * 16;
        if (deg > des) {
            deg = des;
        } else {
            deg = devices.size();
        }

        int er = de * 16;
        nextDecices.clear();

        for (int x = er; x < deg; x++) {
            if (!"".equals(devices.get(x).getDid())) {
                nextDecices.add(devices.get(x));
            }

        }


        openLists.clear();
        closeLists.clear();

        // 添加关闭列表
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }

        // 关闭自动加载
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        // 打开自动加载
        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }

        initMonitorHexByOther();
        // 遍历视数集合
        for (MonitorInfo monitorInfo : playDevices) {
            final Monitor monitor = monitorInfo.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(16000, View.VISIBLE, monitorInfo.getPosition());
                monitorInfo.setPlaying(true);
                // 注册监听
                DevicesManage.getInstance()
                        .regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }

        // 判断断线设备
        for (MonitorInfo monitorInfo : playDevices) {
            if (monitorInfo.isOffLine) {
                startPlayByReconncet(monitorInfo);
            }
        }

        // 加载连接
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int sizeCurrent = devices.size();
        int yu = sizeCurrent%16;
        int du = sizeCurrent/16;
        if(yu!=0){
            du = du+1;
        }
        indicatorsView.setPageInfo(channelCurSelected / 16, du);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, du);
    }

    /**
     * Same trim-and-pad with pages of sixteen, e.g. 20 real slots give 32.
     */
    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int sizeTotal = totalDevices.size();

        // 移除超出当前设备总数的条目
        while (sizeTotal < devices.size()) {
            devices.remove(sizeTotal);
        }

        if (devices.size() == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            int temp = devices.size();
            channelTotal = temp / 16;
            if (temp % 16 != 0) {
                channelTotal = channelTotal + 1;
            }
            channelTotal = channelTotal * 16;
            for (int i = temp; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> viewLists = monitorView.createHexMonitor(monitorContent, devices,
                channelCurSelected, channelTotal);
        if (viewLists.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = viewLists.get(i);
            }
        }

        touchOperateListener(viewLists);
        isInitMode = ChannelType.HEX;

    }

    /**
     * 启动自动播放
     *
     * @param currentDevicesList 当前设备集合
     */
    private void startAutoPlay(List<ChannelInfo> currentDevicesList) {
        channelCurSelected = 0;
        selectedDevices.clear();
        devices.clear();
        playDevices.clear();
        totalDevices.clear();
        getSelectedDevices(currentDevicesList);
        // 添加数据
        totalDevices.addAll(selectedDevices);

        boolean visiable = true;
        if (currentDevicesList.size() == 1) {
            visiable = true;
        } else {
            visiable = false;
        }

        FList.getInstance().clearLiveViews();
        initMonitor();

        runAutoPlay(visiable);

    }

    /**
     * 获取当前list
     *
     * @param currentDevicesList
     */
    private final void getSelectedDevices(List<ChannelInfo> currentDevicesList) {
        String did;
        int channl;
        String name;
        String nickName;
        int channelsize;
        int position;
        boolean play;
        for (ChannelInfo info : currentDevicesList) {
            did = info.getDid();
            channl = info.getChannel();
            name = info.getName();
            nickName = info.getNickName();
            channelsize = info.getChannelSize();
            position = currentDevicesList.indexOf(info);
            play = info.isPlay();
            MonitorInfo ms = new MonitorInfo(did, channl, name, position, nickName, channelsize,
                    play);
            selectedDevices.add(ms);
        }
    }


    /**
     * Starts the page holding the selection (page 0 after startAutoPlay): panes with a DID are
     * shown waiting and registered, streams are opened per device as in startAutoPlayByFling, and
     * the panes join playDevices.
     */
    private void runAutoPlay(boolean visiable) {
        List<MonitorInfo> openInfos = new ArrayList<>(4);
        MonitorInfo info;

        int position = channelCurSelected;
        final int MOD = position / 4;
        int max = 4;
        curSelectedMonitor = devices.get(channelCurSelected);
        int a = MOD * max;
        int b = a + max;
        for (; a < b; a++) {
            info = devices.get(a);
            final Monitor monitor = info.monitor;
            String did = monitor.getDID();
            if (monitor != null && !TextUtils.isEmpty(did)) {
                monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
                DevicesManage.getInstance()
                        .regAVListener(did, monitor.getMchannel(), monitor);
                openInfos.add(info);
            }
        }

        if (!openInfos.isEmpty()) {
            List<ChannelVO> vos = new ArrayList<>(1);
            int i = 0;
            for (MonitorInfo inf : openInfos) {
                ChannelVO vo = new ChannelVO();
                int posi = i++;
                String did = inf.getDid();
                DeviceInfo deviceInfo = inf.getDeviceInfo();
                int mchannel = inf.monitor.getMchannel();
                vo.did = did;
                vo.size = deviceInfo.getChannelSize();
                vo.name = deviceInfo.getNickName();
                vo.channels.add(mchannel);
                vo.isMask = deviceInfo.isOpenMask();
                // 判断是否是当前分组
                int currentGroup = posi / 4;
                if (currentGroup != MOD) {
                    continue;
                }
                // 没有就添加
                if (!vos.contains(vo)) {
                    vos.add(vo);
                }
                // 有就只添加要播放的 channel
                else {
                    vo = vos.get(vos.indexOf(vo));
                    vo.channels.add(mchannel);
                }
            }
            for (ChannelVO vo : vos) {
                String CHANNEL = "0";
                if (vo.size > 1) {
                    CHANNEL = getChannel(vo.channels, vo.size);
                }
                if (vo.isMask) {
                    openVideoStream(vo.did, CHANNEL);
                } else {
                    for (Integer CHANN : vo.channels) {
                        openVideoStream(vo.did, Integer.toString(CHANN));
                    }
                }
            }

            for (MonitorInfo monitorInfo : openInfos) {
                monitorInfo.setPlaying(true);
                playDevices.add(monitorInfo);
            }
        }
        indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);

        // 启动计时器
        if (mTimer == null) {
            // Bitrate labels refresh every 1500 ms, starting 1500 ms after autoplay.
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1500, 1500);
        }

        // 如果开启实况声音情况 处理
        if (isDefaultLiveVoice) {
            // Audio decoding is switched on 1 s later through message 280 when the
            // "default_live_voice" preference is set.
            handler.sendEmptyMessageDelayed(280, 1000);
        }
        // The audio stream of the selected pane is always opened; whether it is heard depends on
        // decoding via resetSupportAudio.
        isSupportAudio = true;
        // 开启音频
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
                Integer.toString(curSelectedMonitor.getChannel()));

    }

    /**
     * 关闭当前视频播放
     *
     * @param currentSelected 当前所点击的设备
     */
    private void closeSingleVideoByOnline(MonitorInfo currentSelected) {
        if (currentSelected == null || TextUtils.isEmpty(currentSelected.getDid())) {
            return;
        }

        if (channelCurSelected == currentSelected.getPosition()) {
            if (isRecording) {
                // 关闭录屏幕
                if (currentSelected.isRecording()) {
                    DevicesManage.getInstance().stopRecord(currentSelected.getDid());
                }
                currentSelected.setRecording(false);
                changeRecordStatus(false);
                isRecording = false;
                monitorView.setViewVisibility(18000, View.GONE,
                        currentSelected.getPosition());
            }
            // 重置控制栏状态
            if (controlBarView != 20) {
                controlBarView = 20;
                resetControlBarStatus();
            }

            if (isSupportPTZ) {
                currentSelected.monitor.isPTZCap = false;
                isSupportPTZ = false;
            }
        }

        String did = currentSelected.getDid();
        int channel = currentSelected.getChannel();
        String serialNum = Integer.toString(channel);
        // 取消监听
        DevicesManage.getInstance().unregAVListener(did, channel, currentSelected.monitor);
        // 关闭音频
        if (isSupportAudio && channelCurSelected == currentSelected.getPosition()) {
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, serialNum);
            // 关闭音频
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;

        }

        // 关闭视频流
        DevicesManage.getInstance().closeVideoStream(did, serialNum);

        currentSelected.isOffLine = true;
        // NotDataTime is reset so the timer does not report this pane again until it restarts.
        currentSelected.monitor.NotDataTime = 0;
        currentSelected.monitor.m_yuvDatas = null;
        currentSelected.monitor.clearDrawByBitmap();
        monitorView.setViewVisibility(16000, View.GONE, currentSelected.getPosition());
        monitorView.setViewVisibility(19000, View.VISIBLE, currentSelected.getPosition());

    }

    /**
     * 自动连接
     *
     * @param monitorInfo
     */
    private void autoConnect(MonitorInfo monitorInfo) {
        int position = monitorInfo.getPosition();
        if (!offLineDidPositions.contains(position)) {
            offLineDidPositions.add(position);
            monitorView.setViewVisibility(19000, View.GONE, position);
            monitorView.setViewVisibility(16000, View.VISIBLE, position);
            // 发送消息
            Message message = Message.obtain();
            message.what = 160;
            message.arg1 = position;
            handler.sendMessageDelayed(message, 15 * 1000);
        }

        String did = monitorInfo.getDid();
        DeviceUtils.checkDeviceStatus(did);

    }

    /**
     * 关闭所有音视频
     *
     * @param needClear  播放控制view，是否重新创建
     * @param openNoData 是否显示无数据
     */
    private void closeAllVideo(boolean needClear, boolean openNoData) {
        // 取消计时器
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        if (isRecording) {
            // 关闭录屏幕
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        }
        // 关闭云台
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }

        // 关闭音频
        if (isSupportAudio) {
            isSupportAudio = false;
            // 关闭音频l流
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            // 关闭音频
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }
        // 断开截屏
        if (checkCurrentItemStatus(channelCurSelected)
                && curSelectedMonitor.monitor.m_yuvDatas != null) {
            screenShotsByDevice(FourWayPreviewActivity.this, curSelectedMonitor.getDid(),
                    channelCurSelected,
                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                            curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                    curSelectedMonitor.getNickName());
        }

        Monitor tempMonitor;
        for (MonitorInfo monitorInfo : playDevices) {
            String did = monitorInfo.getDid();
            int channel = monitorInfo.getChannel();
            tempMonitor = monitorInfo.monitor;
            // 取消监听
            DevicesManage.getInstance().unregAVListener(did, channel, tempMonitor);
            // 关闭视频流
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            tempMonitor.clearDrawByBitmap();
            monitorInfo.clear();
        }

        // 如果当前是横屏情况 切换横屏
        if (!isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
            landscapeScreen();
        }
        if (needClear) {
            channelCurSelected = 0;
            channelTotal = 4;
            devices.clear();
            MonitorInfo info;
            monitorContent.removeAllViews();
            monitorView = new MonitorView(this);
            for (int i = 0; i < channelTotal; i++) {
                info = new MonitorInfo("", 0, "", i);
                devices.add(info);
            }
            if (openNoData) {
                openNoDataPlay();
            }

            curSelectedMonitor = devices.get(channelCurSelected);
            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);

        }

        // 数据处理
        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * True only when the pane is playing and not offline; used to gate every action on the
     * selected pane.
     */
    private final boolean checkCurrentItemStatus(int channelCurSelected) {
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        return (monitorInfo != null && monitorInfo.isPlaying() && !monitorInfo.isOffLine);
    }

    /**
     * 截屏操作
     *
     * @param context    上下文
     * @param did        设备DID
     * @param channel    位置
     * @param bitmap     图片
     * @param playerFlag 设备昵称
     */
    private final static void screenShotsByDevice(Context context, String did, int channel,
                                                  Bitmap bitmap, String playerFlag) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        boolean result = MediaManager.saveScreenShotByDevice(context, did, channel, bitmap,
                playerFlag);
        // 保存成功后发送广播
        if (result) {
            Intent intent = new Intent();
            intent.putExtra("DID", did);
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }
    }

    /**
     * 删除指定路径的图片
     *
     * @param mstroge
     */
    public final static void deleteImageByPath(String mstroge) {
        File file = new File(mstroge);
        file.delete();
    }

    /**
     * 播放无数据画面（与关闭功能对应）
     */
    private void openNoDataPlay() {

        if (!devices.isEmpty() && devices.get(0).monitor == null) {
            List<Monitor> viewLists = monitorView.createFourMonitor(monitorContent, devices,
                    channelCurSelected, channelTotal);
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = viewLists.get(i);
            }
            touchOperateListener(viewLists);
        }
    }

    /**
     * 变更视频播放模式为初始化状态
     *
     * @param needClear  播放控制view，是否重新创建
     * @param openNoData 是否显示无数据
     */
    private void closeAllVideoByInitMode(boolean needClear, ChannelType channelType,
                                         boolean openNoData) {

        // 取消计时器
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (this.channelType != channelType) {
            modeChange(channelType);
            this.channelType = channelType;
            isInitMode = channelType;

        }

        if (isRecording) {
            // 关闭录屏幕
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        }

        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }

        if (isSupportAudio) {
            isSupportAudio = false;
            // 关闭音频l流
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            // 关闭音频
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        if (checkCurrentItemStatus(channelCurSelected)
                && curSelectedMonitor.monitor.m_yuvDatas != null) {
            screenShotsByDevice(FourWayPreviewActivity.this, curSelectedMonitor.getDid(),
                    channelCurSelected,
                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                            curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                    curSelectedMonitor.getNickName());

        }

        Monitor tempMonitor;
        for (MonitorInfo monitorInfo : playDevices) {
            String did = monitorInfo.getDid();
            int channel = monitorInfo.getChannel();
            tempMonitor = monitorInfo.monitor;
            // 取消监听
            DevicesManage.getInstance().unregAVListener(did, channel, tempMonitor);
            // 关闭视频流
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            tempMonitor.clearDrawByBitmap();
            monitorInfo.clear();
        }

        if (needClear) {
            channelCurSelected = 0;
            if (channelType == ChannelType.NINE) {
                channelTotal = 9;
            } else if (channelType == ChannelType.HEX) {
                channelTotal = 16;
            }

            devices.clear();
            MonitorInfo info;
            monitorContent.removeAllViews();
            monitorView = new MonitorView(this);
            for (int i = 0; i < channelTotal; i++) {
                info = new MonitorInfo("", 0, "", i);
                devices.add(info);
            }
            if (openNoData) {
                openNoDataPlayByInitMode(channelType);
            }

            curSelectedMonitor = devices.get(channelCurSelected);
            indicatorsView.setPageInfo(channelCurSelected / channelTotal,
                    channelTotal / channelTotal);
            indicatorsViewLand.setPageInfo(channelCurSelected / channelTotal,
                    channelTotal / channelTotal);
        }

        // 数据处理
        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * 播放无数据画面（与关闭功能对应）
     */
    private void openNoDataPlayByInitMode(ChannelType channelType) {
        List<Monitor> viewLists;
        if (!devices.isEmpty() && devices.get(0).monitor == null) {
            if (channelType == ChannelType.NINE) {
                viewLists = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected,
                        channelTotal);
            } else if(channelType==ChannelType.HEX){
                viewLists = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected,
                        channelTotal);
            } else {
                viewLists=null;
            }
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = viewLists.get(i);
            }
            touchOperateListener(viewLists);
        }
    }

    /**
     * 截屏操作
     *
     * @param context    上下文
     * @param did        设备DID
     * @param channel    位置
     * @param bitmap     图片
     * @param playerFlag 设备昵称
     */
    private final static void screenShots(Context context, String did, int channel, Bitmap bitmap,
                                          String playerFlag) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        boolean result = MediaManager.saveScreenShot(context, did, channel, bitmap, playerFlag);
        if (result) {
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * 截取实时画面视频截图
     *
     * @param activity
     * @param DID
     * @param channel
     * @param bitmap
     * @param path
     */
    public static final void screenShotsByVideo(FragmentActivity activity,
                                                final String DID, final int channel,
                                                final Bitmap bitmap,
                                                final String path) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(activity, activity.getText(
                    R.string.tips_no_sdcard).toString());
            return;
        }
        boolean isOk = MediaManager.saveScreenShotByVideo(activity, DID, channel, bitmap, path, "");
        if (!isOk) {
            ToastUtil.showToast(activity, activity.getText(
                    R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * 取消、启动音频
     */
    private void resetSupportAudio() {
        if (isPlayAudio) {
            isPlayAudio = false;
            String did = curSelectedMonitor.getDid();
            DevicesManage.getInstance().closeAudioDecode(did);
            changeAudioStatus(false);
        } else {
            isPlayAudio = true;
            channelSupportAudio = channelCurSelected;
            String did = curSelectedMonitor.getDid();
            DevicesManage.getInstance().openAudioDecode(did);
            changeAudioStatus(true);
        }
    }

    /**
     * Entering PTZ mode enlarges the selected pane first and marks its Monitor as PTZ-capable so
     * swipes pan; leaving only clears the flags and leaves the layout as is.
     */
    private void resetPTZControl() {
        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }
        if (!isSupportPTZ) {
            controlBarView = 50;
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            if (isScreenOriatationPortrait(this)) {
                ptzControl(4);
            } else {
                ptzControlLand(4);
            }
        } else {
            controlBarView = 20;
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
        }
        resetControlBarStatus();
    }

    /**
     * Toggles the quality panel (10); opening it ends PTZ mode and requests the pane's current
     * quality, answered by RET_GET_DEVICEQUALITY.
     */
    private void queryVideoQuality(MonitorInfo info) {
        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }
        if (controlBarView != 10) {
            controlBarView = 10;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
            }
            String did = info.getDid();
            int channel = info.getChannel();
            DevicesManage.getInstance().getDeviceImageQuality(did, Integer.toString(channel));
        } else {
            controlBarView = 20;
        }
        resetControlBarStatus();
    }

    private void resetControlBarStatus() {
        modeLLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置当前选中监视器的图像质量
     */
    private void setImageQuality(int defMode) {
        String mode = Integer.toString(defMode);
        curSelectedMonitor.setQuality(defMode);
        monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
        DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), mode);
    }

    /**
     * 检测是否有高清原码流的监视器，有则降为标清码流
     */
    private void keepOnlyHigh() {
        for (MonitorInfo info : playDevices) {
            int qua = info.getQuality();
            //停止高清原码流
            if (qua == 6) {
                setImageQuality(info, 5);
                break;
            }
        }
    }

    private void setImageQuality(final MonitorInfo info, final int defMode) {
        String mode = Integer.toString(defMode);
        info.setQuality(defMode);
        DevicesManage.getInstance().setDeviceImageQuality(info.getDid(), info.getChannel(), mode);
    }

    private void startSpeakImage() {
        mllSpeakAnim.setVisibility(View.VISIBLE);
        mImgSpeakAnim.setImageResource(R.drawable.m_fg_speak);
        animation = (AnimationDrawable) mImgSpeakAnim.getDrawable();
        animation.start();
    }

    private void stopSpeakImage() {
        mllSpeakAnim.setVisibility(View.GONE);
        if (null != animation && animation.isRunning()) {
            animation.stop();
        }
    }


    /**
     * Hides the portrait chrome and re-lays out the video area through message 14000; live view
     * also reopens the panel named by controlBarView and stretches the grid, playback shows its
     * landscape controls.
     */
    private void landscapeScreen() {
        MyApplication.showOrHideFullScreen(this, true);
        if (mLastPosition == 0) {
            fullScreen = true;
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.VISIBLE);
            if (controlBarView != 20) {
                if (controlBarView == 40) {
                    ircutLayoutLand.setVisibility(View.VISIBLE);
                } else if (controlBarView == 50) {
                    ptzLayoutLand.setVisibility(View.VISIBLE);
                } else {
                    qualityLLayoutLand.setVisibility(View.VISIBLE);
                }
            }
            //全屏显示
            if (isInitMode == ChannelType.FOUR)
                monitorView.fullScreenView(channelTotal, fullScreen);
            else if (isInitMode == ChannelType.NINE)
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            else if (isInitMode == ChannelType.HEX)
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            handler.sendEmptyMessage(UI_LAND_SCAPE);
        } else if (mLastPosition == 1) {
            fullScreen = true;
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            mPlaybackBar.setVisibility(View.GONE);
            mllPlay.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.VISIBLE);
            mPlaybackBarLand.setVisibility(View.VISIBLE);
            mImgPlayBackSoundLand.setVisibility(View.VISIBLE);
            mllPlayLand.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(UI_LAND_SCAPE);
        }
    }

    /**
     * Restarts autoplay from FList's stored live views when any exist: a full restart after device
     * management, otherwise a restore that keeps the grid size and selection.
     */
    private void checkIsAutoPlay() {
        if (FList.getInstance().getLiveViewsSize() > 0) {
            if (FList.isDeviceMenegment()) {
                startAutoPlay(FList.getInstance().getLiveViewLists());
            } else {
                startAutoPlayByHidden(FList.getInstance().getLiveViewLists());
            }
            FList.setDeviceMenegment(false);
        }
    }

    /**
     * Rebuilds the grid at the current isInitMode size, restores the selection from
     * hiddenSelected, and reopens only slots whose playing flag is already set, grouped per device
     * as in autoplay.
     */
    private void startAutoPlayByHidden(List<ChannelInfo> channels) {
        if (channels == null || channels.size() == 0) {
            return;
        }
        //初始化画面分割位置
        channelCurSelected = hiddenSelected;
        hiddenSelected = 0;
        selectedDevices.clear();
        playDevices.clear();
        totalDevices.clear();
        devices.clear();
        getSelectedDevices(channels);
        totalDevices.addAll(selectedDevices);
        FList.getInstance().clearLiveViews();
        List<MonitorInfo> list;
        //初始化布局
        if (isInitMode == ChannelType.FOUR) {
            initMonitor();
            list = new ArrayList<>(PART_MONITOR_COUNT);
        } else if (isInitMode == ChannelType.NINE) {
            initMonitorNine();
            list = new ArrayList<>(9);
        } else {
            initMonitorHex();
            list = new ArrayList<>(16);
        }
        // A saved selection past the end falls back to the last real device.
        if (channelCurSelected > devices.size() - 1) {
            channelCurSelected = selectedDevices.size() - 1;
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        for (MonitorInfo info : devices) {
            if (info.isPlaying()) {
                String did;
                Monitor monitor = info.monitor;
                if (monitor != null && !TextUtils.isEmpty(did = monitor.getDID())) {
                    monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
                    DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
                    list.add(info);
                }
            }
        }
        if (!list.isEmpty()) {
            List<ChannelVO> vos = new ArrayList<>();
            for (MonitorInfo info : list) {
                ChannelVO vo = new ChannelVO();
                String did = info.getDid();
                DeviceInfo deviceInfo = info.getDeviceInfo();
                int mchannel = info.monitor.getMchannel();
                vo.did = did;
                vo.size = deviceInfo.getChannelSize();
                vo.channels.add(mchannel);
                vo.isMask = deviceInfo.isOpenMask();
                if (vos.contains(vo)) {
                    vos.get(vos.indexOf(vo)).channels.add(mchannel);
                } else {
                    vos.add(vo);
                }
            }
            for (ChannelVO vo : vos) {
                String channel = "0";
                if (vo.size > 1) {
                    channel = getChannel(vo.channels, vo.size);
                }
                if (vo.isMask) {
                    openVideoStream(vo.did, channel);
                } else {
                    List<Integer> cs = vo.channels;
                    for (Integer ch : cs) {
                        openVideoStream(vo.did, Integer.toString(ch));
                    }
                }
            }
            for (MonitorInfo info : list) {
                playDevices.add(info);
                info.setPlaying(true);
            }
        }

        if (isInitMode == ChannelType.FOUR) {
            indicatorsView.setPageInfo(channelCurSelected / PART_MONITOR_COUNT, channelTotal / PART_MONITOR_COUNT);
            if (list.size() == 1)
                viewOneChannel();
            else
                viewFourChannel();
        } else if (isInitMode == ChannelType.NINE) {
            indicatorsView.setPageInfo(channelCurSelected / NUM_A_PAGE_9, channelTotal / NUM_A_PAGE_9);
            if (list.size() == 1)
                viewOneChannelbyInitMode();
            else
                viewNineChannel();
        } else if (isInitMode == ChannelType.HEX) {
            indicatorsView.setPageInfo(channelCurSelected / NUM_A_PAGE_16, channelTotal / NUM_A_PAGE_16);
            if (list.size() == 1)
                viewOneChannelbyInitMode();
            else
                viewHexChannel();
        }
        if (mTimer == null) {
            mTimer = new Timer();
            // Restored timer starts after 1000 ms, then every 1500 ms.
            mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
        }
        if (isDefaultLiveVoice) {
            handler.sendEmptyMessage(280);
        }
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
    }

    /**
     * Pads to a multiple of nine, e.g. 10 selected give 18; placeholders here use channel 0. Also
     * sets both isInitMode and channelType to NINE.
     */
    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int devSize = selectedDevices.size();
        if (devSize == 0) {
            channelTotal = NUM_A_PAGE_9;
            for (int devIndex = 0; devIndex < channelTotal; devIndex++) {
                devices.add(new MonitorInfo("", 0, "", devIndex));
            }
        } else {
            channelTotal = (devSize / NUM_A_PAGE_9 + (devSize % NUM_A_PAGE_9 == 0 ? 0 : 1)) * NUM_A_PAGE_9;
            devices.addAll(selectedDevices);
            for (int devIndex = 0; devIndex < channelTotal; devIndex++) {
                if (devSize <= devIndex) {
                    devices.add(new MonitorInfo("", 0, "", devIndex));
                }
            }
        }
        List<Monitor> views = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (views.size() == devices.size()) {
            for (int viewIndex = 0; viewIndex < channelTotal; viewIndex++) {
                devices.get(viewIndex).monitor = views.get(viewIndex);
            }
            int size = totalDevices.size();
            for (int devIndex = 0; devIndex < size; devIndex++) {
                totalDevices.get(devIndex).monitor = views.get(devIndex);
            }
        }
        touchOperateListener(views);
        isInitMode = ChannelType.NINE;
        channelType = ChannelType.NINE;
        modeChange(ChannelType.NINE);
    }

    /**
     * Pads to a multiple of sixteen, e.g. 20 selected give 32; placeholders use channel 0. Also
     * sets both isInitMode and channelType to HEX.
     */
    private void initMonitorHex() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int devSize = selectedDevices.size();
        if (devSize == 0) {
            channelTotal = NUM_A_PAGE_16;
            for (int devIndex = 0; devIndex < channelTotal; devIndex++) {
                devices.add(new MonitorInfo("", 0, "", devIndex));
            }
        } else {
            channelTotal = (devSize / NUM_A_PAGE_16 + (devSize % NUM_A_PAGE_16 == 0 ? 0 : 1)) * NUM_A_PAGE_16;
            devices.addAll(selectedDevices);
            for (int devIndex = 0; devIndex < channelTotal; devIndex++) {
                if (devSize <= devIndex) {
                    devices.add(new MonitorInfo("", 0, "", devIndex));
                }
            }
        }
        List<Monitor> views = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (views.size() == devices.size()) {
            for (int viewIndex = 0; viewIndex < channelTotal; viewIndex++) {
                devices.get(viewIndex).monitor = views.get(viewIndex);
            }
            int size = totalDevices.size();
            for (int devIndex = 0; devIndex < size; devIndex++) {
                totalDevices.get(devIndex).monitor = views.get(devIndex);
            }
        }
        touchOperateListener(views);
        isInitMode = ChannelType.HEX;
        channelType = ChannelType.HEX;
        modeChange(ChannelType.HEX);
    }

    /**
     * 初始化当前时间信息
     */
    private void initCurrentTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        currentYear = c.get(Calendar.YEAR);
        currentMonth = (c.get(Calendar.MONTH) + 1);
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        //初始化时分信息,取当前时间前10分钟
        int shour = c.get(Calendar.HOUR_OF_DAY);
        int sminute = c.get(Calendar.MINUTE);
        if (sminute < 10) {
            sminute = 50 + sminute;
            shour = shour - 1;
            myHour = String.format(Locale.ENGLISH, "%02d", shour);
            myMinute = String.format(Locale.ENGLISH, "%02d", sminute);
        } else {
            myHour = String.format(Locale.ENGLISH, "%02d", shour);
            sminute = sminute - 10;
            myMinute = String.format(Locale.ENGLISH, "%02d", sminute);
        }
        mTitle.setText(currentDate);
    }

    private void searchRecordMonth(int tmpYear, int tmpMonth) {
        if (TextUtils.isEmpty(playBackChannel)) {
            playBackChannel = "all";
        }
    }

    private void getRecordData(final String year, final String month, final String day) {
        handler.sendEmptyMessage(220);
    }

    /**
     * 制造请求录像数据的channel
     *
     * @param channel
     * @param total
     */
    private static final String makeNeedQueryChannel(int channel, int total) {
        StringBuilder sb = new StringBuilder(total);
        for (int index = 0; index < total; index++) {
            if (index == channel) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * Inflates the calendar layout, wires its buttons and shows it at the bottom, offset by the
     * margin BasePopupWindow computes; dismissal nulls window.
     */
    private void showPopCalendar() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_remote_playback, null);
        initCalendarView(view);
        window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置popupWindow里的按钮的事件
        window.setFocusable(true);
        // 实例化一个白色的ColorDrawable作为背景
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        window.setBackgroundDrawable(dw);
        // 设置popWindow弹出窗体动画效果
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 兼容android16
        int bottomMargin = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, view, mPlaybackTime);
        // 显示popupWindow
        window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, -bottomMargin);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
            }
        });
        // Makes the next month result pre-select the chosen day.
        isFirst = true;
    }

    private void initCalendarView(View view) {
        currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
        calendarView = (CalendarView) view.findViewById(R.id.calendarview);
        setCalendarUpListeners(view);
        hour = 0;
        minute = 0;
        initTimePickerData(view);
    }

    private void setCalendarUpListeners(View view) {
        view.findViewById(R.id.iv_previous_year).setOnClickListener(this);
        view.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        view.findViewById(R.id.iv_next_month).setOnClickListener(this);
        view.findViewById(R.id.iv_next_year).setOnClickListener(this);
        view.findViewById(R.id.bt_next_play).setOnClickListener(this);
        view.findViewById(R.id.bt_next_play_cancel).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    private void initCurrentTitle() {
        String yearMonth = String.format("%s/%s", currentYear, currentMonth);
        currentTimeText.setText(yearMonth);
    }

    /**
     * Returns the calendar to the current month whenever anything differs from it, or when record
     * bits are left over, then asks for that month's record days.
     */
    private void repeatLoadData() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int tmpYear = c.get(Calendar.YEAR);
        int tmpMonth = (c.get(Calendar.MONTH) + 1);
        if (calendarView.mRecordTimeInfo.nDayBits.size() > 0 || calendarView
                .getCurrentYear() != tmpYear || calendarView.getCurrentMonth() != tmpMonth || currentMonth
                != tmpMonth || currentYear != tmpYear) {
            currentMonth = tmpMonth;
            currentYear = tmpYear;
            currentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
        }
        currentDay = 0;
        initCurrentTitle();
        searchRecordMonth(currentYear, currentMonth);
    }

    /**
     * Tab colours: the active tab text and underline use toolbar_view_landscape_bg, the other goes
     * to custom text on a white line.
     */
    private void showLive() {
        LiveChangeRed();
        playBackChangeGray();
    }

    private void showplayBack() {
        LiveChangeGray();
        plakbackChangeRed();
    }

    private void plakbackChangeRed() {
        int red = getResources().getColor(R.color.toolbar_view_landscape_bg);
        choosePlayback.setTextColor(red);
        v_playback_line.setBackgroundColor(red);
    }

    private void playBackChangeGray() {
        choosePlayback.setTextColor(ContextCompat.getColor(this, R.color.custom));
        v_playback_line.setBackgroundColor(Color.WHITE);
    }

    private void LiveChangeRed() {
        int red = ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        chooseLiveview.setTextColor(red);
        v_live_line.setBackgroundColor(red);
    }

    private void LiveChangeGray() {
        chooseLiveview.setTextColor(ContextCompat.getColor(this, R.color.custom));
        v_live_line.setBackgroundColor(Color.WHITE);
    }

    //窗口广播监听
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        filter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        filter.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        filter.addAction("MonitorView_RECORD_DEVICE_SUCCESS");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//连通改变
        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");//设备状态

        // 抓拍 音频 录制 Ptz 双向语音 画质
        filter.addAction("LiveChooseFragment_ACTION_CAPTURE");
        filter.addAction("LiveChooseFragment_ACTION_SOUND");
        filter.addAction("LiveChooseFragment_ACTION_RECORD");
        filter.addAction("LiveChooseFragment_ACTION_PTZ");
        filter.addAction("LiveChooseFragment_ACTION_SPEAK_START");
        filter.addAction("LiveChooseFragment_ACTION_SPEAK_STOP");
        filter.addAction("LiveChooseFragment_ACTION_QUALITY");

        // 按月查询回放日期
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        // 按天查询回放内容
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
        // 返回回放开始消息请求码
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        // seek请求码 返回
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");

        // 抓拍 录像 选择日期 录像下载
        filter.addAction("PlayBackChooseFragment_ACTION_CAPTURE");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD");
        filter.addAction("PlayBackChooseFragment_ACTION_CHOOSE_DATE");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        //前后台切换
        filter.addAction("APPLICATION_FRONT");
        BroadcastUtils.regBroadcastReceiver(this, receiver, filter);
    }

    /**
     * Unregisters the receiver, drops queued messages, closes any open streams with the teardown
     * matching the grid, stops the timer and nulls the lists.
     */
    @Override
    public void onDestroy() {

        if (receiver != null)
            unregisterReceiver(receiver);

        handler.removeCallbacksAndMessages(null);

        if (playDevices != null && playDevices.size() > 0) {
            if (ChannelType.FOUR == isInitMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, isInitMode, false);
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        super.onDestroy();
    }


    @Override
    public void updateMoreDataAVInfoDate(final String did, int channel, final int iMsec, byte cPositionId) {
        // 1: 回放播放中
        if (mediaCurState == 1) {
            if (in_iMsec != iMsec) {
                in_iMsec = iMsec;
                if (seekTimeCount > 0) {
                    seekTimeCount--;
                    return;
                }
                if (exitDialog.isShowing()) {
                    handler.removeMessages(230);
                    exitDialog.dismiss();
                }
                calendar.setTimeInMillis(iMsec * 1000L + m_timezoneOffset);
                middleTimeLong = calendar.getTimeInMillis();
                handler.sendEmptyMessage(250);
                // Reaching exactly the day's end time sends 240.
                if (middleTimeLong == endTimeByMills) {
                    handler.sendEmptyMessage(240);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }


    /**
     * 查询Ircut
     *
     */
    private void queryIrcut(MonitorInfo monitorInfo, DeviceInfo devInfo) {
        if (isRecording) {
            ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
            return;
        }
        if (controlBarView != 40) {
            controlBarView = 40;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                changePtzStatus(false);
            }
            handler.removeMessages(140);
            handler.sendEmptyMessage(130);
            if (devInfo.getChannelSize() == 1) {
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "GET /Images/1/IrCutFilter", "");
            } else {
                String cmd = "GET /System/DeviceCap/" + (monitorInfo.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
            }
        } else {
            mImgIrcut.setSelected(false);
            controlBarView = 20;
        }
        resetControlBarStatus();
    }

    /**
     * 设置 Ircut
     */
    private void setIrcut() {
        if (ircut == null) {
            return;
        }
        handler.removeMessages(140);
        handler.sendEmptyMessage(130);
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            String cmd = "PUT /Images/1/IrCutFilter\r\n\r\n" + getIrcutXML();
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
        } else {
            String cmd = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter\r\n\r\n"
                    + getIrcutXML();
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
        }
    }

    /**
     * 生成 Ircut 设置的 XML
     *
     * @return
     */
    private String getIrcutXML() {
        StringBuffer filter = new StringBuffer();
        String format = "<IrCutFillter Version=\"1.0\">\n" + "<Mode>%1$s</Mode>\n" + "<DayStartTime>%2$s</DayStartTime>\n" + "<DayEndTime>%3$s</DayEndTime>\n" + "<Sensitivity>%4$s</Sensitivity>\n" + "<SwitchTime>%5$s</SwitchTime>\n" + "<IrCutReverse>%6$s</IrCutReverse>\n" + "<ColorLastTime>%7$s</ColorLastTime>\n" + "</IrCutFillter>";
        filter.append(String.format(format, ircut.Mode, ircut.DayStartTime, ircut.DayEndTime, ircut.Sensitivity, ircut.SwitchTime, ircut.IrCutReverse, ircut.ColorLastTime));
        return filter.toString();
    }

    /**
     * 展示ptz预置位Dialog
     */
    private void showPopPtzPointer() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_live_ptz_position, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ptz_pointer_layout);
        TextView ptzPointerSet = (TextView) view.findViewById(R.id.ptz_pointer_set);
        TextView ptzPointerGoto = (TextView) view.findViewById(R.id.ptz_pointer_goto);
        TextView liveDeleteDialog = (TextView) view.findViewById(R.id.live_ptz_dialog_delete);
        TextView liveDialog0 = (TextView) view.findViewById(R.id.live_ptz_dialog_0);
        TextView liveDialog1 = (TextView) view.findViewById(R.id.live_ptz_dialog_1);
        TextView liveDialog2 = (TextView) view.findViewById(R.id.live_ptz_dialog_2);
        TextView liveDialog3 = (TextView) view.findViewById(R.id.live_ptz_dialog_3);
        TextView liveDialog4 = (TextView) view.findViewById(R.id.live_ptz_dialog_4);
        TextView liveDialog5 = (TextView) view.findViewById(R.id.live_ptz_dialog_5);
        TextView liveDialog6 = (TextView) view.findViewById(R.id.live_ptz_dialog_6);
        TextView liveDialog7 = (TextView) view.findViewById(R.id.live_ptz_dialog_7);
        TextView liveDialog8 = (TextView) view.findViewById(R.id.live_ptz_dialog_8);
        TextView liveDialog9 = (TextView) view.findViewById(R.id.live_ptz_dialog_9);
        if (fullScreen) {
            layout.setBackgroundResource(R.drawable.ptz_position_shape_trans);
        } else {
            layout.setBackgroundResource(R.drawable.ptz_position_shape);
        }
        final EditText etPointer = (EditText) view.findViewById(R.id.ptz_pointer_et);
        final StringBuffer ptzStr = new StringBuffer();
        ptzPointerSet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() == 0) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptz_point_tips).toString());
                } else {
                    if (Integer.parseInt(ptzStr.toString()) == 0) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptz_point_tips).toString());
                    } else {
                        String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n\r\nParam1="
                                + (Integer.parseInt(ptzStr.toString()) - 1);
                        DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
                        handler.sendEmptyMessage(130);
                    }
                }
            }
        });

        ptzPointerGoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() == 0) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_tips));
                } else {
                    if (Integer.parseInt(ptzStr.toString()) == 0) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_tips));
                    } else {
                        String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n\r\nParam1="
                                + (Integer.parseInt(ptzStr.toString()) - 1);
                        DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
                        handler.sendEmptyMessage(130);
                    }
                }
            }
        });

        liveDeleteDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() > 0) {
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                    etPointer.setText(ptzStr.toString());
                }
            }
        });

        liveDialog0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("0");
                // Example: "25" plus "7" gives 257, so the 7 is removed and the field stays "25".
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });


        liveDialog9.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        ptzPop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ptzPop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        ptzPop.setBackgroundDrawable(dw);
        int popupHeight = BasePopupWindow.prepareBottomPopupForAndroid16(this,
                ptzPop, view, monitorContent);
        ptzPop.showAtLocation(monitorContent,
                Gravity.BOTTOM, 0, -popupHeight);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        // Closing the popup shows the PTZ control for the current orientation again.
        ptzPop.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                ptzPop = null;
                if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
                    ptzControl(4);
                } else {
                    ptzControlLand(4);
                }
            }
        });

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    private void changeAudioStatus(boolean show) {
    }

    private void changePtzStatus(boolean show) {
    }

    private void changeQualityStatus(boolean show) {
    }

    private void changeRecordStatus(boolean show) {
    }

    private void controlPlay() {
    }

    private void controlSound() {
    }

    private void cutMonitorByInitMode(int channel) {
    }

    private void initTimePickerData(View view) {
    }

    private void ptzControl(int type) {
    }

    private void ptzControlLand(int type) {
    }

    private void resetImageQuality(int quality) {
    }

    private void resetIrcutTv(int mode) {
    }

    private void showPtz(boolean show) {
    }

    private void singleRecording() {
    }

    private void switchItem(int position) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_four_way_preview;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void updateAVInfo(String did, int monitorIndex, int type, int value, String voice) {
    }

    @Override
    public void updateMoreVFrame(String did, int monitorIndex, Bitmap avFrame) {
    }

    @Override
    public void updateMoreDataAVInfo(String did, int monitor, byte[] buf, int len, int W, int H, int type, int time, int frameCount) {
    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuvDatas, int width, int height, int codeRate, String key) {
    }

    /**
     * Press-and-hold talk on the landscape speak button: press closes the listening stream and
     * starts talk, release or cancel stops it and reopens the stream. isSpeakLand makes release
     * act only after a started talk.
     */
    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.land_iv_speak) {
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return true;
                }

                if (isRecording) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isSupportAudio) {
                        DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                    }

                    DevicesManage.getInstance().startTalk(curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                    isSpeakLand = true;
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.start_talk).toString());
                    startSpeakImage();
                    return false;
                }
            }

            if (isSpeakLand) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopSpeakImage();
                    DevicesManage.getInstance().stopTalk(curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                    isSpeakLand = false;
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.stop_talk).toString());

                    if (isSupportAudio) {
                        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                    }
                }
            }
            return false;
        }
    }


    /**
     * On return from the remote record list, either close and broadcast GET_FILE_FRAGMENT when
     * "jump_to_file_management" is set, or clear "remote_jump_playback".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1002:
                boolean isFileManagement = session.getBoolean("jump_to_file_management", false);

                if (isFileManagement) {
                    session.edit().putBoolean("jump_to_file_management", false).commit();
                    finish();
                    Intent intent = new Intent();
                    intent.setAction("GET_FILE_FRAGMENT");
                    MyApplication.app.sendBroadcast(intent);
                } else {
                    session.edit().putBoolean("remote_jump_playback", false).commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Press-to-move PTZ: ACTION_DOWN sends a start command and sets a flag, and the flag's release
     * branch sends the stop for the same direction; the up button sets isPtzDown, whose branch
     * stops "up". Zoom and focus use fixed 10 and 100; pan uses the PTZ speed and 500.
     */
    class PTZListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (view.getId()) {
                case R.id.land_iv_reduce:
                case R.id.iv_reduce:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout", "10", "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce_focus:
                case R.id.iv_reduce_focus:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near", "10", "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_plus_foucus:
                case R.id.iv_plus_foucus:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far", "10", "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus:
                case R.id.land_iv_plus:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin", "10", "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_up:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "up", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "start");
                        isPtzDown = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_down:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "down", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "start");
                        isPtzUp = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_left:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "left", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "start");
                        isPtzRight = true;
                        return true;
                    }
                    break;
                case R.id.iv_ptz_right:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "right", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "start");
                        isPtzLeft = true;
                        return true;
                    }
                    break;
            }

            if (isPtzDown) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "up", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "stop");
                    isPtzDown = false;
                    return true;
                }
            } else if (isPtzRight) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "left", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "stop");
                    isPtzRight = false;
                    return true;
                }
            } else if (isPtzLeft) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "right", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "stop");
                    isPtzLeft = false;
                    return true;
                }
            } else if (isPtzUp) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "down", ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) + "" : ptzSpeedCgi + "", "500", "stop");
                    isPtzUp = false;
                    return true;
                }
            } else if (isPtzPlus) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin", "10", "100", "stop");
                    isPtzPlus = false;
                    return true;
                }
            } else if (isPtzReduce) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout", "10", "100", "stop");
                    isPtzReduce = false;
                    return true;
                }
            } else if (isPtzPlusFoucus) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far", "10", "100", "stop");
                    isPtzPlusFoucus = false;
                    return true;
                }
            } else if (isPtzReduceFoucus) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near", "10", "100", "stop");
                    isPtzReduceFoucus = false;
                    return true;
                }
            }
            // Every event is consumed, so these buttons get no click handling.
            return true;
        }
    }

    // Posts each online device's label with its bitrate, and flags streams that stopped delivering data.
    class CodeRateTimerTask extends TimerTask {
        @Override
        public void run() {
            // Holds the playDevices lock for the whole pass so labels and counters are built from
            // one consistent list.
            synchronized (playDevices) {
                int position;

                for (MonitorInfo info : playDevices) {
                    if (!info.isOffLine) {
                        nickName.setLength(curNicknameLegth);
                        if (!TextUtils.isEmpty(info.getNickName())) {
                            nickName.append(info.getNickName());
                        }
                        // Title example: nickname "Door", mchannel 0, codeRate 512 gives
                        // "Door-1-512Kb/s".
                        nickName.append("-").append(info.monitor.mchannel + 1).append("-").append(info.monitor.codeRate).append("Kb/s");
                        position = info.getPosition();
                        message = Message.obtain();
                        message.what = CODERATE;
                        message.arg1 = position;
                        message.obj = nickName.toString();
                        handler.sendMessageAtTime(message, SystemClock.uptimeMillis());

                        // NotDataTime counts 1.5 s ticks; this class resets it only when a pane is
                        // closed. Past 20 ticks, about 31.5 s, message 170 closes the pane and
                        // marks it offline.
                        info.monitor.NotDataTime++;
                        if (info.monitor.NotDataTime > 20) {
                            message = Message.obtain();
                            message.what = REFRESH_PLAY_ERROR;
                            message.arg1 = position;
                            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        }

                        // A pane still showing its 16000 view but already holding a frame gets
                        // message 190, which hides that view.
                        if (monitorView.getViewVisibility(16000, position) == View.VISIBLE) {
                            if (info.monitor.m_yuvDatas != null) {
                                message = Message.obtain();
                                message.what = FULL;
                                message.arg1 = position;
                                handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                            }
                        }
                    }
                }
            }
        }
    }

    private void modeChange(ChannelType mode) {
    }


}

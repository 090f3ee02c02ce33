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

/**
 * Activity for multi-channel viewing that switches between live view and playback. It receives
 * stream callbacks as an IAVListener and handles its own view clicks.
 */
public class FourWayPreviewActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener {

	/**
	 * The log tag is "LiveOrBackActivity", not the class name, so filter logs by that string.
	 */
	private static final String TAG = "LiveOrBackActivity";

	/**
	 * Keep this order: index 0 is LIVEVIEW and index 1 is PLAYBACK.
	 */
	private static final String[] TAGS = {"LIVEVIEW", "PLAYBACK"};

	
	// ===========================================================
	// Fields
	// ===========================================================

	private int channelTotal = 4;

	private Message message;
	
	/**
	 * UI using
	 */
	private RelativeLayout rlMonitorContent;
	private LinearLayout monitorContent;
	private MonitorView monitorView;
	private PageIndicatorsView indicatorsView, indicatorsViewLand;
	private FrameLayout mModeBar;
	private RelativeLayout mHeaderBar, mChooseBar, mPlaybackBar,
			mPlaybackBarLand;
	private LinearLayout mLandControlBar;
	private LinearLayout mllPlay, mllPlayLand, mllSpeakAnim;

	private Fragment mLastFragment;
	private int mLastPosition;

	private LiveChooseFragment liveChooseFragment;
	private PlayBackChooseFragment playBackChooseFragment;

	private PopupWindow chooseChannelWindow;
	private TextView chooseLiveview, choosePlayback;
	private View v_live_line, v_playback_line;

	private PopupWindow window;
	private LinearLayout modeLLayout;

	private TextView time_select_date, mPlaybackTime, mPlaybackTimeLand;

	private ImageView backScreenLand, showFullScreen, mImgPlay, mImgPlayLand;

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
	 * Starts as an empty list, so it is never null when the activity is built.
	 */
	private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
	private RuleView.OnTimeSeeklistener onTimeSeeklistener;

	private CalendarView calendarView;
	private Dialog exitDialog;

	private Calendar calendar;

	private AnimationDrawable animation;

	private PopupWindow ptzPop;
	/**
	 * Both fields use the same enum, so an initial mode can be compared directly with the current
	 * one.
	 */
	private ChannelType channelType, isInitMode;
    
	private int height;
	
	private Timer mTimer;
	

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    };
    
    private SharedPreferences session;
	/**
	 * Unlike devices and selectedDevices, this starts null until it is assigned.
	 */
	private ArrayList<MonitorInfo> totalDevices;
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>();
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>();
	private MonitorInfo curSelectedMonitor;

	/**
	 * All selection indices start at 0, the first channel.
	 */
	private int channelCurSelected = 0;
	private int hiddenSelected = 0;
	private int channelOldSelected = 0;
	private boolean isChannelChange = false;
	private boolean isReopen = false;
	private boolean isRecording = false;
	private boolean isSupportAudio = false;
	private boolean isPlayAudio = false;
	private boolean fullScreen = false;

	private String quality_smooth, quality_distinct, quality_hd;

	/**
	 * Handler message codes must stay distinct from each other, or one message would be handled as
	 * another.
	 */
	private static final int REMOTE_PLAYBACK_PREPARE = 220;
	private static final int REMOTE_PLAYBACK_START = 230;
	private static final int REMOTE_PLAYBACK_FINISHED = 240;
	private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 250;
	private static final int SET_MONITOR_TITLE = 180;
	/**
	 * This code uses a much larger value than the other message codes, so it cannot collide with
	 * them.
	 */
	private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
	private static final int UPTATE_TOP_TIME_TEXT = 270;
	private static final int SET_QUILITY_PREPARE = 130;
	private static final int SET_QUILITY_FINISHED = 140;
	private static final int SET_RECONNECT_FINISHED = 160;
	private static final int SET_PROGRESSBAR_GONE = 190;
	private static final int CLOSE_SINGLE_DEVICE = 170;
	private static final int DEFAULT_OPEN_AUDIO = 280;
	/**
	 * FragmentActivity only accepts request codes that fit in the lower 16 bits, so keep this
	 * below 65536.
	 */
	private static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
	public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";

	private StringBuilder nickName;	

	private String currentDate, selectTime;

	private int currentYear = 0, currentMonth = 0, currentDay = 0, hour,
			minute;

	private long startTimeByMills = 0, endTimeByMills = 0,
			middleTimeLong;


	/**
	 * Hour and minute default to two-digit zero-padded text, so time strings built from them keep
	 * a fixed width.
	 */
	private String myYear, myMonth, myDay, myHour = "00", myMinute = "00",
			ppcsStartTime, ppcsEndTime;


	// assigned in the constructor
	private final int MEDIA_STATE_STOPPED, MEDIA_STATE_PLAYING, MEDIA_STATE_PAUSED;
	/**
	 * Holds one of the three MEDIA_STATE values, which must all be assigned in every constructor.
	 */
	private int mediaCurState;


	private int  in_iMsec;

	private boolean isOpenSeek, isOpenSound;

	private String playBackChannel;

	/**
	 * These lists start null, unlike devices and selectedDevices.
	 */
	private ArrayList<MonitorInfo> nextDecices;
	private  ArrayList<MonitorInfo> closeLists;
	private ArrayList<MonitorInfo> openLists;
	private ArrayList<MonitorInfo> playDevices;
	private int seekTimeCount;

	private  int iPlayBackChannel;

	private boolean isFirst;
	private boolean isPause;
	private boolean isDefaultSmooth, isDefaultLiveVoice, isDefaultBackVoice;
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
	
	
	/**
	 * These request lines and XML names must match the device text exactly. Some request lines end
	 * in " HTTP/1.1" and others do not, so keep each one as written.
	 */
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
	/**
	 * The control bar codes are spaced by 10 and must stay distinct.
	 */
	private static final int CONTROL_BAR_VIEW_SPLITE = 20;
	private static final int CONTROL_BAR_VIEW_PLAYBCK = 30;
	private static final int CONTROL_BAR_VIEW_IRCUT = 40;
	private static final int CONTROL_BAR_VIEW_PTZ = 50;

	/**
	 * The control bar starts on the split view.
	 */
	private int controlBarView = CONTROL_BAR_VIEW_SPLITE;

	private TextView mDataContent;
	/***************** control_bar_view **********************/

	private IRCUT ircut;
	private boolean isSpeakLand = false;

	private TextView currentTimeText;
	private int channelSupportAudio = 0;
	private boolean isSupportPTZ = false;
	
	private int m_timezoneOffset;
	private GestureDetector playbackGestureDetector;

	
	/**
	 * A lower number means higher quality: "1" is the maximum and "5" the minimum.
	 */
	private static final String QUALITY_MAX = Integer.toString(1);
	private static final String QUALITY_MIN = Integer.toString(5);
	/**
	 * RATE_LINK and RATE_KB are the separator and unit strings for rate text.
	 */
	private static final String RATE_LINK = "-";
	private static final String RATE_KB = "Kb/s";
	


	private GestureDetector.SimpleOnGestureListener onGestureListener;
	
	private BroadcastReceiver receiver;
	
	private long lastClickTime = 0;
	
	
	private Handler handler;

	private int curNicknameLegth;

	private boolean isPtzLeft;
	private boolean isPtzRight;
	private boolean isPtzUp;
	private boolean isPtzDown;
	private boolean isPtzPlus;
	private boolean isPtzReduce;
	private boolean isPtzPlusFoucus;
	private boolean isPtzReduceFoucus;
	private int ptzSpeedCgi;
	private PTZ_ADVANCE mPtzAdvance;
	private DeviceInfo ptzDev;
	private String preIrcutMode;
	private int preIrcutMonitorPositon;
	private UpdateCalendarInterface updateCalendarInterface;
	private GestureDetector.SimpleOnGestureListener playBackonGestureListener;


}

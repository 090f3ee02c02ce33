package com.velleno.p6slite.activity;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.view.View;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.model.xmlconfig.PTZ_ADVANCE;
import com.velleno.p6slite.popupwindow.BasePTZPopupWindow;
import com.velleno.p6slite.popupwindow.PresetPointPopupWindow;
import com.velleno.p6slite.popupwindow.afptz.AfH4WPTZPopupWindow;
import com.velleno.p6slite.view.RockerView;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Media, click, offline and live-disconnect callbacks all arrive on this one instance, so these
 * fields are state shared among them.
 */
public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    private int channelTotal = 4;

    //nvr喊话标识
    public boolean nvrSpeakIsShow = false;
    private boolean isReopen = false;
    private boolean isRecording = false;
    private boolean isSupportAudio = false;
    private boolean isPlayAudio = false;
    /** 通道前一个选择的通道 */
    private int channelOldSelected = 0;
    /** 通道已经改变 */
    private boolean isChannelChange = false;
    /** 多路通道选择的通道 */
    private int channelSupportAudio = 0;
    private boolean isSupportPTZ = false;
    private boolean fullScreen = false;
    /**
     * Holds boxed Integers; remove(int) on this list removes by index, so removing a position by
     * its value needs remove(Integer.valueOf(p)).
     */
    private ArrayList<Integer> offLineDidPositions = new ArrayList<Integer>();
    private long lastClickTime = 0;
    /**
     * Starts at 20, which matches none of View.VISIBLE (0), INVISIBLE (4) or GONE (8), so until it
     * is assigned, an equality test against any of those three is false.
     */
    private int controlBarView = 20;// VISIBLE = 0;INVISIBLE = 4;GONE = 8
    private boolean isSpeakLand = false;
    private int currentYear = 0, currentMonth = 0, currentDay = 0;
    private long startTimeByMills = 0, endTimeByMills = 0;

    /**
     * 远程文件列表
     */
    private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();

    /**
     * Each time part starts as the two-digit string "00".
     */
    private String myHour = "00";
    private String myMinute = "00";
    private String mySecond = "00";

    /**
     * Blank finals: Java requires each to be assigned exactly once in every constructor before it
     * can be read.
     */
    private final int MEDIA_STATE_STOPPED;
    private final int MEDIA_STATE_PLAYING;
    private final int MEDIA_STATE_PAUSED;

    private int mediaCurState;// 当前状态

    private int in_iMsec;

    /**
     * Fields without an initializer start at the Java defaults: false for booleans, 0 for numbers
     * and null for references.
     */
    private boolean isOpenSeek, isOpenSound;

    private int seekTimeCount;

    private PTZBean ptzBean;

    private boolean isFirst, isPause, isDefaultSmooth, isDefaultLiveVoice, isDefaultBackVoice;
    private String preIrcutMode;
    private int preIrcutMonitorPositon;

    private boolean isPtzLeft, isPtzRight, isPtzUp, isPtzDown, isPtzLeftUp, isPtzRightUp, isPtzLeftDown, isPtzRightDown, isPtzPlus,
            isPtzReduce, isPtzPlusFoucus, isPtzReduceFoucus;

    private int curNicknameLegth;

    private int ptzSpeedCgi;

    private PTZ_ADVANCE mPtzAdvance;

    private DeviceInfo ptzDev;

    private boolean isNotify;

    private boolean isLiveviewCap;
    public boolean isObsPlayback;
    public int selectPlayback;
    private String obsDevID;
    private String obsDevChannel;
    private boolean obsPlaybackIsPause;
    private boolean obsEnableSeek;
    private boolean obsIsRecording;
    /**
     * 用户ID
     */
    private long userId;
    private boolean isFirstLoadObs;
    private boolean isObsEnable;
    private boolean canScrollByObsSeek;
    private boolean obsAudioPlayEnable;
    /**
     * obs轮播未购买
     */
    private boolean obsNotBuy;
    /**
     * 0:正常
     * 1 : 当obs已到期时
     * 2：当obs未购买时
     */
    private int obsHasError;
    private String curPlaybackStream;

    private String prePlaybackStream;
    private String streamPlaybackTime;
    private boolean isNotPlayBack;
    private boolean isChangeStream;
    private float codeRateUpdateTime;
    /**
     * Starts null, unlike remoteFileList, which starts as an empty list, so code that reads it
     * before assignment must check for null.
     */
    private Map<Integer, String> historyCodeRateMap;
    private float liveXYRatio;
    private boolean isShowMarquee;
    private boolean initLiveLayoutparams;
    private int smallLayoutMarginBottom;
    private int playbackContentHeight;
    private int playbackSmallMarginBtom;
    private long time;
    private boolean isClicked;
    private boolean isGetPtzSpeed;
    private boolean canFinishByWifiDisable;

    /**
     * true 工程模式
     */
    private boolean isProject;

    /**
     * 码流数量
     */
    private int streamSum;

    private boolean isUpgradeInit;
    private boolean mHasUpgrade;
    private boolean is4GRefresh;
    private boolean isPsmState;
    private String errorOtherUser;
    private String mNetType;

    //重连时用作标识第一次回放时sd卡录像不存在或者SD卡错误登录后的重新连接成功切换至第一个回放
    private boolean firstSDPlayback;

    //重连时用作标识第一次回放时云录像不存在或者云录像错误登录后的重新连接成功切换至第一个回放
    private boolean enableCloudPop;

    private BroadcastReceiver receiver;

    private Map<Integer, String> getMap;
    /**
     * Public and non-final, so other classes can read or replace this map.
     */
    public Map<Integer, String> recordmap;
    /**
     * 记录当前sd状态
     */
    private String curSDStatus;

    /**
     * sd卡 异常原因
     */
    private final String DISK_STATUS_EXCE;
    /**
     * Also blank finals, bound by the same rule of one assignment in every constructor.
     */
    private final String DISK_STATUS_ERROR;
    private final String DISK_STATUS_ATTR_EXCEP_FORMAT;
    private final String DISK_STATUS_ATTR_EXCEP_DISK;

    private Runnable runnable;

    private Handler handler;

    /**
     * 接收到对讲信令(云平台)
     */
    public boolean AIOT_CALL;

    // 复位窗口
    private Handler mHandler;

    float magnify;

    Runnable plusRunnable;

    Runnable reduceRunnable;

    private GestureDetector.SimpleOnGestureListener onGestureListener;

    private boolean tag;


    private int nursingPosition;

    private String stayTime;

    private ZFTimeLine.OnTimeSeeklistener onTimeSeeklistener;

    private UpdateCalendarInterface updateCalendarInterface;

    private GestureDetector.SimpleOnGestureListener playBackonGestureListener;

    Runnable run;

    private BasePTZPopupWindow.PTZPopupWindowListener ptzPopupWindowListener;

    private PresetPointPopupWindow.OnPresetPointListener onPresetPointListener;

    private Handler obsHandler;

    private Runnable exitDialogRunn;
    private AfH4WPTZPopupWindow.OnAfPtzListener afPtzListener;

    private RockerView.OnShakeListener onShakeListener;
    private int ptzDirection;

    private List<String> noPermissionList;
    private boolean isGoSetttings;
    private String mUpdateUrl;
    private String curFirm;
    private String curPassport;
    public boolean is4GClose;
    private Runnable runnable4G;
    private int previewLiveTime;
    protected boolean enableOfflineProcess;
    private boolean isReconnInit;

}

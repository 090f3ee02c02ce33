package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.linkwill.model.LinkTsBean;
import com.velleno.p6slite.linkwill.model.LinkTsPlayingBean;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.calendar.PushCalendarView;
import com.velleno.p6slite.view.widget.XListView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

/**
 * Receives click events, refresh and load-more callbacks from the XListView, AV callbacks and P2P
 * offline callbacks through this one instance.
 */
public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {

    /**
     * Created empty at construction, so code can add to it or iterate it before any data arrives.
     */
    private List<PushBean> showList = new ArrayList<>();
    private String curDid = "";
    private SharedPreferences session;
    private DeviceInfo curDeviceInfo;
    private DatabaseManager dm;
    private BaseAdapter adapter;
    /**
     * Also created empty. It can be filled and read independently of showList.
     */
    private List<PushBean> historyList = new ArrayList<>();
    private boolean hasCloud = false;
    private static final int MSG_ADD_LIST = 10;
    private static final String RECORD_QUREY_ALL = "all";
    private static final int REQUEST_CODE_OPEN_OBS = 100;
    private static final int OBS_REQUEST_NO_DATA = 401;
    private static final int OBS_REQUEST_FINISHED = 402;
    private static final int LV_UPDATE = 1001;
    XListView listView;
    private Adapter adapterType;
    private CountryBean countryBean;
    private ArrayList<String> typeList;
    private CustomDialogFullScreen dialog_type;
    private int typeClick = 0;
    private String time = "";
    private String currentDate;
    private String date;
    /**
     * Starts at -1 until a user id is known.
     */
    private long userId = -1;
    private LinearLayout ll_top;
    private ViewGroup llOpenObs;
    private View btnOpenObs;
    private String obsDevChannel = "1";
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private ImageView land_iv_back_screen;
    private boolean isFirstLoadObs = true;
    private RelativeLayout rl_push_no_notification;
    private boolean isDefaultBackVoice = false;
    private int iPlayBackChannel = 0;
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private boolean mIsDownTs = true;
    /**
     * Plain object used only as a monitor. Every block that touches the guarded state must
     * synchronize on this same instance, so don't reassign it.
     */
    private Object mTsPlayListLock = new Object();
    private int in_iMsec = 0;
    private static final int MSG_ID_PLAY_END = 1003;
    private boolean isPlayingEnd = false;
    private boolean isDowningTs = false;
    private boolean isOpenAudio = false;
    private long mPlayDayTimeEnd = 0;
    private long mPlayDayTimeStart = 0;
    /**
     * -1 is the initial value. It cannot be mistaken for a real non-negative time.
     */
    private long mSeekTime = -1;
    private boolean isFirstLinkPlay = true;
    private boolean isTsCloud = true;
    private boolean isTsCloudExpired = false;
    private long mStart3u8Time;
    /**
     * -1 lies outside every valid list index, so it means no item has been chosen yet.
     * playPosition below starts the same way.
     */
    private int position = -1;
    private int playPosition = -1;
    private int curChanel = 0;
    private boolean isOffline = false;
    /**
     * The success code is 2201 and the error code is 2200. These two differ only by one, so check
     * both when adding nearby codes.
     */
    private static final int MSG_GET_DEVICE_ID_SUCCESS = 2201;
    private static final int MSG_GET_DEVICEID_ERROR = 2200;
    private PopupWindow window;
    PushBean pushBean;
    int curYear;
    int curMonth;
    int curDay;
    private String myYear;
    private String myMonth;
    /**
     * Unlike the other lists here, this one starts out null. Check it before reading it until a
     * result has been assigned.
     */
    private List<RecordListVO> obsList;
    private String myDay;
    private Calendar calendar;
    private ImageView btnNextMonth;
    private boolean isTag = false;
    private int positionTag = -1;
    private TextView currentTimeText;
    private int myCurrentYear;
    private int myCurrentDay;
    private int myCurrentMonth;
    private boolean isFirstRefresh = true;
    private boolean isLoadMore;
    private String ppcsEndTime;
    private String ppcsStartTime;
    private int start_in_iMsec = -1;
    private PushCalendarView calendarView;
    private ArrayList<String> permissionList = new ArrayList<>();
    private boolean isSet = false;
    private boolean isSub = false;
    private ArrayList<String> userList = new ArrayList<>();
    /**
     * -1 is outside the valid index range of the user list. followClick below starts the same way.
     */
    private int userClick = -1;
    private int followClick = -1;
    private boolean hasSdcard = false;
    private boolean isFirst = true;
    private LinearLayout ll_type;
    private boolean isFirstShow = false;
    private Dialog exitDialog;
    private boolean isFinish = true;
    private boolean isFinishing;
    private RelativeLayout iv_show_fullScreen;
    private boolean fullScreen = false;
    private int height;
    private int max = 30;
    private LinearLayout mBottomControlayout;
    private boolean needShowFirstDialog = false;
    private int hour;
    private int minute;
    private int seconds;
    private UserAdapter userAdapter;
    private CustomDialogFullScreen dialog_user;
    private ArrayList<String> list = new ArrayList<>();

    private GestureDetector mGestureDetector;
    private ImageView iv_next_day;
    private int recordTime = 0;
    private LinearLayout ll_time;
    private long middleTimeLong;
    private RelativeLayout rl_next_day;
    private RelativeLayout rl_back_day;
    private boolean isPlayFinish = true;
    private boolean isSeekIng;
    private int m_timezoneOffset;
    private String selectTime;
    private RelativeLayout rlMonitorContent;
    private boolean isPauseSeekBar;
    private boolean isKey2Call;
    private Monitor mSingleMonitor;
    private CmdManager cmdManagerForRecoo;
    /**
     * These message codes, including the negative ones, do not collide with any other message code
     * declared in this class. Keep new codes distinct from all of them.
     */
    private static final int MSG_DOWN_TS_SUCCESS = 2;
    private static final int MSG_DOWN_TS_ERROR = -2;
    private static final int MSG_GET_M3U8_ERROR = -3;
    private static final int MSG_PlAY_TS_END = 8;
    private static final int PROGRESS_REFRESH = 6;
    private static final int MSG_ID_UPDATE_SEEKBAR = 3;
    private static final int UPDATE_SEEKBAR = 4;
    private Timer progressTimer;

    /**
     * Static, so one value is shared by every instance of this activity and outlives any single
     * instance.
     */
    private static String cacheVideoPath;
    /**
     * Null until assigned, like the list on the next line. Guard reads made before the first load.
     */
    private ArrayList<LinkTsBean> mTsList;
    private ArrayList<LinkTsPlayingBean> mPlayTsList;
    private ImageView iv_background;
    private RelativeLayout mPlayLoadingLayout;
    private TextView tv_time;
    private TextView tv_data_content;
    private TextView tv_event;
    private LinearLayout noPlaybackControl;

    private ImageView iv_play_back;

    private LinkLoadingDialog mLoadingDialog;

    private boolean isPlayingBack;
    /**
     * Starts at -1 until a playback session number is assigned. mhandle, two lines below, follows
     * the same pattern.
     */
    private int mPlaybackSessionNo = -1;
    private String mCloudState = "";
    private long mMessagePlayBackTime = -1;
    private boolean isPlayEndVideo = false;
    private static final String WHICH_STREAM_MAIN = "main";
    private String adapterLang;
    private EasyCamPeerConnector peerConnector;
    private MyIEasyCamStreamListener myIEasyCamStreamListener;
    private boolean isPlayingTS = false;

    private String playingVideoName;
    private int deviceState = 1;
    private int mhandle = -1;
    private String mRecordID = "";

    private boolean isToPlaying = false;
    private static final int REMOTE_PLAYBACK_PREPARE = 220;
    private static final int REMOTE_PLAYBACK_START = 230;
    private static final int MSG_QUERY_STATE = 1002;

    private static final int PROGRESS_REFRESH_HANDLER = 251;
    private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 250;
    private static final int TERMINATE_TYPE_FINISH = -1;
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    private static final int MSG_PLAYER_FREE = 13;
    private ProgressBar mProgress;
}

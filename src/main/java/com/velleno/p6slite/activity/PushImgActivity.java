/*
 * Lists the alarm messages of one device and plays back the recording around a chosen message.
 * Messages come from the local push database, paged 20 at a time from historyList into showList,
 * or, when P6SMessageV2 is "true" and ObsServerApi.messageUrl is set, from the message server,
 * drawn by PushObsAdapter instead of PushAdapter. Playback takes one of four paths, chosen by
 * server region and device kind: SD-card P2P playback, OBS cloud playback, EasyCam peer playback
 * for link devices, or a TS pipeline that downloads playlist segments into cacheVideoPath and
 * feeds them to the parser. Two main-looper handlers sequence the work, and flags such as
 * isObsPlayback, mediaCurState, isPlayingTS and position record which path is active.
 */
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.IEasyCamStreamListener;
import com.rallaria.easycamsdk.IVPRect;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PushObsManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpToken;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECStartPlayEventRecordCommand;
import com.velleno.p6slite.linkwill.easycam.ECStopPlayRecordCommand;
import com.velleno.p6slite.linkwill.model.ECStartPlayEventRecordParam;
import com.velleno.p6slite.linkwill.model.ECStopPlayRecordParam;
import com.velleno.p6slite.linkwill.model.GetNewDeviceIDBean;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.linkwill.utils.LinkDeviceStateUtils;
import com.velleno.p6slite.linkwill.utils.PlayLoadUtils;
import com.velleno.p6slite.linkwill.widget.RoundedImageView;
import com.velleno.p6slite.model.DateEventBean;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DESUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.IOUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.OkhttpManager;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.OnTsParseListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Besides the click listener, the class is the XListView refresh and load-more listener, an
 * IAVListener whose updateMoreDataAVInfoDate drives the playback progress (its other IAVListener
 * methods are empty), and the stream offline listener registered for curDid.
 */
public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {

    /**
     * Rows both list adapters draw. In local mode it grows 20 rows at a time from historyList. In
     * server mode getEventRefresh replaces it and getEventPull appends to it. Duplicates found
     * while filling it are removed from the database rather than shown.
     */
    private List<PushBean> showList = new ArrayList<>();
    /**
     * Device id read from the launching intent's "did" extra in setUpListeners. Almost every
     * device, database and stream call below is keyed on it.
     */
    private String curDid = "";
    private SharedPreferences session;
    private DeviceInfo curDeviceInfo;
    private DatabaseManager dm;
    private BaseAdapter adapter;
    /**
     * Rows already read from the database but not yet shown. Load-more moves the next 20 into
     * showList, or all of them when 20 or fewer remain.
     */
    private List<PushBean> historyList = new ArrayList<>();
    /**
     * Set to true by handler message 622 once the plan list holds a plan whose type is neither 162
     * nor 164 or above. It makes the row play buttons visible and lets playback start while the
     * device is offline.
     */
    private boolean hasCloud = false;
    /**
     * Value of Message.what for the parsed TS playlist; mHandler case 10 consumes it.
     */
    private static final int MSG_ADD_LIST = 10;
    private static final String RECORD_QUREY_ALL = "all";
    private static final int REQUEST_CODE_OPEN_OBS = 100;
    private static final int OBS_REQUEST_NO_DATA = 401;
    private static final int OBS_REQUEST_FINISHED = 402;
    /**
     * Value of Message.what that makes mHandler stop the XListView refresh and load-more
     * animations.
     */
    private static final int LV_UPDATE = 1001;
    XListView listView;
    private Adapter adapterType;
    private CountryBean countryBean;
    private ArrayList<String> typeList;
    private CustomDialogFullScreen dialog_type;
    /**
     * Index into typeList of the chosen event filter. Index 0 is the "all events" entry that is
     * always added first, so capability-derived entries start at 1.
     */
    private int typeClick = 0;
    /**
     * Date filter in "%04d-%02d-%02d" form passed to the database queries. The reset button sets
     * it back to "" and shows the "all time" label at the same moment.
     */
    private String time = "";
    private String currentDate;
    private String date;
    /**
     * User id read from preferences under username + "_userId". It stays -1 when none is stored,
     * and actionAfterConn only starts cloud initialisation when it is above -1.
     */
    private long userId = -1;
    private LinearLayout ll_top;
    private ViewGroup llOpenObs;
    private View btnOpenObs;
    /**
     * Channel string used in OBS calls. It defaults to "1" and is rederived from the message's
     * channel in setData, playBack and the other channel-mapping branches.
     */
    private String obsDevChannel = "1";
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private ImageView land_iv_back_screen;
    /**
     * When true, the next play tap runs the full actionAfterConn or startLinkPlayBackCloud lookup
     * instead of resuming. It is set back to true whenever the month, date or filter changes, or
     * after returning from the cloud purchase page.
     */
    private boolean isFirstLoadObs = true;
    private RelativeLayout rl_push_no_notification;
    private boolean isDefaultBackVoice = false;
    /**
     * Zero-based channel for SD-card playback. For PreviewVersion 1 devices a message channel of
     * "2" becomes 1. On non-IPC devices with more than two channels the message channel is used
     * unchanged. Every other device uses 0.
     */
    private int iPlayBackChannel = 0;
    /**
     * Lower bound, in milliseconds, of the recordings found for playback. controlPlay refuses to
     * restart a stopped SD playback while this or endTimeByMills is still 0.
     */
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    /**
     * Updated by the TS parser's enableParse callback. When true and no file is queued, a newly
     * available segment goes straight to parseTsByFile. Otherwise it is queued in mPlayTsList so
     * segments reach the parser in order.
     */
    private boolean mIsDownTs = true;
    /**
     * Guards adds to and removals from mPlayTsList, which happen both in handler messages and in
     * the parser's enableParse callback.
     */
    private Object mTsPlayListLock = new Object();
    /**
     * Last playback second reported through updateMoreDataAVInfoDate. A repeated value returns
     * early, so the progress timer is only nudged when the second changes.
     */
    private int in_iMsec = 0;
    private static final int MSG_ID_PLAY_END = 1003;
    private boolean isPlayingEnd = false;
    /**
     * True while a downS3TsFile request is outstanding. enableParse starts the next download only
     * while this is false, so at most one segment downloads at a time through that path.
     */
    private boolean isDowningTs = false;
    private boolean isOpenAudio = false;
    /**
     * End, in milliseconds, of the TS range being played. It is first set by getS3Ts to playTime +
     * 30000, then replaced by the last segment's end time in case 10. The stream listener posts
     * play-end when less than 1000 ms of it remains.
     */
    private long mPlayDayTimeEnd = 0;
    /**
     * Start, in milliseconds, of the first TS segment. Progress is (frameTime - this) / 1000
     * seconds; for example, 1,012,000 - 1,000,000 shows 12.
     */
    private long mPlayDayTimeStart = 0;
    /**
     * Start time of the segment used after a seek. It stays -1 until startLinkPlayBackCloud seeds
     * it, and case -2 only overwrites it once it is positive.
     */
    private long mSeekTime = -1;
    /**
     * The first startLinkPlayBackCloud call skips the stop-and-reset of the TS pipeline, because
     * nothing is playing yet; later calls clear both TS lists and mark a seek.
     */
    private boolean isFirstLinkPlay = true;
    /**
     * Chosen by handler message 604 from the cloud state. True means the TS listener registration
     * and openStream are used; false means the plain AV listener is used.
     */
    private boolean isTsCloud = true;
    //TS 云过期标志位
    private boolean isTsCloudExpired = false;
    private long mStart3u8Time;
    /**
     * Row index that shows the playing animation, or -1 for none. It is usually set from
     * positionTag once playback reports progress, so the animation appears only after data
     * arrives.
     */
    private int position = -1;
    /**
     * Last row the user started from a row button. The header play button replays that row, or row
     * 0 when it is still -1.
     */
    private int playPosition = -1;
    private int curChanel = 0;
    /**
     * Set when a non-low-power device goes offline or the playback wait times out. Combined with
     * !hasCloud it blocks playback and sends row taps to the reconnect check instead.
     */
    private boolean isOffline = false;
    private static final int MSG_GET_DEVICE_ID_SUCCESS = 2201;
    private static final int MSG_GET_DEVICEID_ERROR = 2200;
    private PopupWindow window;
    /**
     * Message whose recording the header player targets. It is set by setData to the newest row
     * and by playBack or showImgWhenClick to the tapped row.
     */
    PushBean pushBean;
    int curYear;
    int curMonth;
    int curDay;
    private String myYear;
    private String myMonth;
    private List<RecordListVO> obsList;
    private String myDay;
    private Calendar calendar;
    private ImageView btnNextMonth;
    /**
     * Set by setRead so that the next bind of the playing row skips the animation once; the
     * adapter clears it as it consumes it.
     */
    private boolean isTag = false;
    /**
     * Row index waiting to become position once the chosen playback confirms with progress, a
     * frame or a found file. -1 means nothing is pending.
     */
    private int positionTag = -1;
    private TextView currentTimeText;
	// 记录下当前的年月日
    private int myCurrentYear;
    private int myCurrentDay;
    private int myCurrentMonth;
    /**
     * The first successful getEventRefresh also calls setData, so the header is prepared from the
     * first server page only once.
     */
    private boolean isFirstRefresh = true;
    /**
     * Blocks overlapping server load-more requests: set before getEventPull and cleared in both of
     * its callbacks.
     */
    private boolean isLoadMore;
    /**
     * End of the SD playback window in "yyyyMMdd HH:mm:ss" form. startPlayBack fills it with the
     * end of the chosen day when it is still empty.
     */
    private String ppcsEndTime;
    private String ppcsStartTime;
    /**
     * First second of the current progress window. It is reset when a new second falls below it or
     * more than max above it, so elapsed = in_iMsec - start_in_iMsec stays within 0..max.
     */
    private int start_in_iMsec = -1;
    private PushCalendarView calendarView;
    /**
     * Comma-separated entries of the device's attr2. The sound-default helpers look for "5" in it.
     */
    private ArrayList<String> permissionList = new ArrayList<>();
    /**
     * Whether iv_background already holds the first row's snapshot. Cleared before each reload so
     * the first matching image loaded by the adapter is copied into the header once.
     */
    private boolean isSet = false;

    /**
     * Year of the calendar page or chosen day. 0 together with a 0 month and day marks the "all
     * time" state after reset.
     */
    private int currentYear = 0;//当前的年份
    private int currentMonth = 0;//当前选中的月份
    private int currentDay = 0;//当前选中的天
    /**
     * Day last chosen in the calendar or by next/previous day. 0 means none, and nextDay/backDay
     * then step from currentDay.
     */
    private int selectDay = 0;
    private int selectMonth = 0;
    private int selectYear = 0;
    private boolean isSub = false;
    /**
     * Person names for the face-follow filter. getEventUser keeps the "all" entry at index 0 and
     * the names sorted after it.
     */
    private ArrayList<String> userList = new ArrayList<>();
    /**
     * Index into userList of the chosen person, or -1 for none; it is reset when another event
     * type is picked.
     */
    private int userClick = -1;
    /**
     * typeList index of the face-follow entry that opened the person dialog. Picking a person
     * copies it into typeClick.
     */
    private int followClick = -1;
    /**
     * Whether the device reports a storage card. It comes from getSdcardInfo and is forced true
     * for link devices. Without it SD playback shows the no-card view.
     */
    private boolean hasSdcard = false;
    private boolean isFirst = true;
    private LinearLayout ll_type;
    /**
     * Makes the first calendar popup preselect today in server mode; initCalendarView clears it
     * after use.
     */
    private boolean isFirstShow = false;
    /**
     * Shared waiting dialog. It is shown while playback or a reconnect is pending and dismissed by
     * data arrival, failures or the 15-second timeout in handler message 230.
     */
    private Dialog exitDialog;
    /**
     * False while getEventRefresh is in flight; setTime ignores day changes until the response or
     * failure sets it back.
     */
    private boolean isFinish = true;
    /**
     * Set before starting a child activity so the following onPause skips the main-screen jump
     * check once.
     */
    private boolean isFinishing;
    private RelativeLayout iv_show_fullScreen;
    /**
     * True while the configuration is landscape; it picks the monitor height in message 14000 and
     * makes Back return to portrait.
     */
    private boolean fullScreen = false;
    /**
     * Portrait height of the monitor container, computed in setUpListeners. Message 14000 restores
     * it when leaving full screen.
     */
    private int height;
    /**
     * Length of the progress bar in seconds. It is 30 for SD playback, and OBS playback derives it
     * from the file duration / 1000, clamped to 30 when that is 0 or less or above 30.
     */
    private int max = 30;
    private LinearLayout mBottomControlayout;
    /**
     * Makes setUpListeners show the loading dialog at the end, unless the offline branch has
     * already shown exitDialog.
     */
    private boolean needShowFirstDialog = false;
    private int hour;
    private int minute;
    private int seconds;
    private UserAdapter userAdapter;
    private CustomDialogFullScreen dialog_user;
    private ArrayList<String> list = new ArrayList<>();

    private GestureDetector mGestureDetector;
    private ImageView iv_next_day;
    /**
     * Seconds counted by the timer behind handler message 1. Playback stops on the tick after it
     * passes max.
     */
    private int recordTime = 0;
    private LinearLayout ll_time;
    private long middleTimeLong;
    private RelativeLayout rl_next_day;
    private RelativeLayout rl_back_day;
    /**
     * True means the play button starts a new playBack. False means playback is under way and the
     * button toggles pause instead.
     */
    private boolean isPlayFinish = true;
    private boolean isSeekIng;
    /**
     * Negative of the zone plus DST offset in milliseconds. In a UTC+8 zone it is -28,800,000,
     * which updateMoreDataAVInfoDate adds to the device's seconds × 1000.
     */
    private int m_timezoneOffset;
    /**
     * Time of day when the calendar popup opened, in "%02d:%02d:%02d" form.
     */
    private String selectTime;
    // 全屏时 播放部分容器
    private RelativeLayout rlMonitorContent;
    /**
     * While true, EasyCam frame timestamps do not move the progress bar. toPlayBack sets it and
     * start-command success clears it.
     */
    private boolean isPauseSeekBar;
    private boolean isKey2Call;
    /**
     * Video surface shared by every playback path; each path registers it as the AV listener for
     * the active did and channel.
     */
    private Monitor mSingleMonitor;
    /**
     * Command manager used only for reconnect checks; created once in checkDev and unregistered in
     * onDestroy.
     */
    private CmdManager cmdManagerForRecoo;
    private static final int MSG_DOWN_TS_SUCCESS = 2;
    private static final int MSG_DOWN_TS_ERROR = -2;
    private static final int MSG_GET_M3U8_ERROR = -3;
    private static final int MSG_PlAY_TS_END = 8;
    private static final int PROGRESS_REFRESH = 6;
    private static final int MSG_ID_UPDATE_SEEKBAR = 3;
    private static final int UPDATE_SEEKBAR = 4;
    /**
     * Timer that posts progress ticks every second. It is replaced each time message 250 or 251
     * fires while timeTag is set, and cancelled on pause, stop, timeout or destroy.
     */
    private Timer progressTimer;
    /**
     * Mirrors what was last passed to obsIsAudioPlayEnable.
     */
    private boolean obsAudioPlayEnable = false;
    /**
     * Toggled by controlPlay during OBS playback and passed to obsPlaybackPause.
     */
    private boolean obsPlaybackIsPause = false; //是否为OBS存储设备的暂停
    /**
     * Set when controlBackSoundByDefault issues its audio call during SD playback. Pausing,
     * resuming and stopping repeat the call with true or false only when it is set.
     */
    private boolean isOpenSound = false;
    private final int MEDIA_STATE_STOPPED = 0;
    /**
     * SD playback state: 0 stopped, 1 playing, 2 paused, matching the MEDIA_STATE_ constants.
     */
    private int mediaCurState = MEDIA_STATE_STOPPED;
    //videoLayout width and height
    private int mLayoutVideoWidth = 16;
    private int mLayoutVideoHight = 9;
    /**
     * 0 after showLandUi, 1 after showPortraitUi. For link devices the full-screen button turns to
     * landscape only when this is 1.
     */
    private int dispMode = 0;

    /**
     * Static folder for downloaded TS segments, "/LinkCloud" or "/AbroadCloudStorage" under the
     * app cache. isInCacheFolder checks candidate files against it.
     */
    private static String cacheVideoPath;
    /**
     * Playlist segments not yet downloaded or queued, head first. Each handled segment is removed
     * by name through deleteTsListItem.
     */
    private ArrayList<LinkTsBean> mTsList;
    /**
     * Segments already on disk, waiting for the parser to accept more data; guarded by
     * mTsPlayListLock.
     */
    private ArrayList<LinkTsPlayingBean> mPlayTsList;
    private ImageView iv_background;
    /**
     * Overlay shown while the TS player reports loading (message 13) and while a cloud playlist is
     * being fetched.
     */
    private RelativeLayout mPlayLoadingLayout;
    private TextView tv_time;
    /**
     * Text of the no-data view. Some paths replace it with the no-card text or with a message
     * chosen from the record query error code.
     */
    private TextView tv_data_content;
    private TextView tv_event;
    private LinearLayout noPlaybackControl;

    private ImageView iv_play_back;

    private LinkLoadingDialog mLoadingDialog;
    /**
     * True while OBS cloud playback owns the monitor. Several stop paths set it back to true right
     * after obsStopPlayback so the next playBack goes through the cloud branch again.
     */
    public boolean isObsPlayback = false;

    /**
     * Main-looper handler for list animations, the TS playlist and download pipeline, EasyCam
     * progress, cloud state and plan results. Network callbacks post here, so the UI is touched on
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // LV_UPDATE: posted with a delay after local refresh or load-more and after server
                // responses to end both XListView animations.
                case 1001:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                // MSG_ID_PLAY_END, posted by the EasyCam stream listener when a frame carries
                // playbackEnd. It closes the stream, resets progress and marks isPlayEndVideo so
                // the next play tap reopens playingVideoName.
                case 1003:
                    DevicesManage.getInstance().easyCamCloseStream(curDid);
                    toPlayPauseVideo(false);
                    mProgress.setProgress(0);
                    isPlayEndVideo = true;
                    position = -1;
                    adapter.notifyDataSetChanged();
                    break;
                // Posted by getDevIdByEuropeMac when the server address is empty, the reply lacks
                // a device id, or the request fails.
                case 2200://p2p注册失败
                    if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Log.e("dq", "注册did失败");
                    break;
                // MSG_GET_DEVICE_ID_SUCCESS: the registered id is stored on the device; the cloud
                // state is then queried unless an earlier 604 already stored it.
                case 2201: //获取did成功
                    curDeviceInfo.deviceId = msg.obj.toString();
                    if (TextUtils.isEmpty(mCloudState)) {
                        ObsServerApi.queryEquDevice(mContext, curDeviceInfo.deviceId, mHandler);
                    } else {
                        showCloudStateLayout(mCloudState);
                    }
                    break;

                // MSG_QUERY_STATE: queries the link device's online state and posts itself again 3
                // seconds later, so polling continues until onDestroy clears mHandler.
                case 1002:
                    EasyCamApi.getInstance().onlineStatusQuery(curDid);
                    mHandler.sendEmptyMessageDelayed(1002, 3000);
                    break;
                // MSG_GET_M3U8_ERROR, posted when the playlist request fails. Playback falls back
                // to the EasyCam event recording for the current pushBean's time and channel.
                case -3: // 回放时间列表获取成功，开始回放
                    mLoadingDialog.toDismiss();
                    mPlayLoadingLayout.setVisibility(View.GONE);
                    parseLinkPlaybackTimeByPush(pushBean.time);
                    startLinkPlayBack(pushBean.channel);
                    break;

                // MSG_PLAYER_FREE from the parser's onLoding. true shows the loading overlay
                // unless playback already ended; false hides it.
                case 13: // 是否第一次显示加载图
                    boolean isShowNoData = (Boolean) msg.obj;
                    if (mPlayLoadingLayout.getVisibility() == View.VISIBLE) {
                        if (!isShowNoData) {
                            mPlayLoadingLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (isShowNoData && !isPlayingEnd) {
                            mPlayLoadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                // One tick per second from the timer started by message 250. With max 30, ticks
                // 1..30 move the bar and tick 31 stops playback, cancels the timer and clears the
                // row animation.
                case 1:  //录像进度计时
                    recordTime++;
                    if (recordTime <= max) {
                        isPlayFinish = false;
                        mProgress.setProgress(recordTime);
                    } else {
                        isPlayFinish = true;
                        iv_play_back.setVisibility(View.VISIBLE);
                        // obsStopPlayback clears isObsPlayback; setting it again keeps the cloud
                        // path selected for the next play.
                        if (isObsPlayback){
                            obsStopPlayback(false);
                            isObsPlayback = true;
                        }else {
                            stopPlayBack(false);
                        }
                        progressTimer.cancel();
                        recordTime = 0;
                        position = -1;
                        adapter.notifyDataSetChanged();
                    }
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                    break;

                // PROGRESS_REFRESH from the 251 timer. Elapsed = in_iMsec - start_in_iMsec; with a
                // start of 1000 and a current value of 1012 the bar shows 12. Playback stops only
                // when elapsed equals max exactly.
                case 6:
                    int temp = in_iMsec - start_in_iMsec;
                    if (temp <= max) {
                        isPlayFinish = false;
                        mProgress.setProgress(temp);
                    }
                    if (temp == max) {
                        isPlayFinish = true;
                        iv_play_back.setVisibility(View.VISIBLE);
                        if (isObsPlayback){
                            obsStopPlayback(false);
                            isObsPlayback = true;
                        }else {
                            stopPlayBack(false);
                        }

                        progressTimer.cancel();
                        position = -1;
                        adapter.notifyDataSetChanged();
                    }
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                    break;
                // MSG_PlAY_TS_END, posted by the TS listener when less than a second of the range
                // remains; it stops the TS player and clears the row animation.
                case 8: // 回放结束
                    isPlayFinish = true;
                    finishPlayBack();
                    position = -1;
                    adapter.notifyDataSetChanged();
                    break;
                // UPDATE_SEEKBAR from the TS listener, arg1 in seconds since mPlayDayTimeStart.
                // The first report also makes the pending row the playing one.
                case 4:
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                    if (positionTag != -1) {
                        position = positionTag;
                        positionTag = -1;
                    }
                    if (msg.arg1 != mProgress.getProgress()) {
                        iv_play_back.setVisibility(View.GONE);
                        isPlayFinish = false;
                        mProgress.setProgress(msg.arg1);
                    }
                    break;
                // MSG_ID_UPDATE_SEEKBAR from the EasyCam stream listener, arg1 being the timestamp
                // distance from the first video frame. The bar moves only while isPlayingBack;
                // otherwise the value is just logged.
                case 3:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                    if (isPlayingBack) {
                        if (positionTag != -1) {
                            position = positionTag;
                            positionTag = -1;
                            adapter.notifyDataSetChanged();
                        }
                        if (msg.arg1 != mProgress.getProgress()) {
                            mProgress.setProgress(msg.arg1);
                        }
                    } else {
                        Log.d("LinkBell", "Set seekbar progress to:" + msg.arg1);
                    }
                    break;
                // Plan list reply from getObsList or getObsEuropeList. Plans of type 162 or 164
                // and above are skipped, and any other plan sets hasCloud and refreshes the rows
                // so play buttons appear.
                case 622://获取云存套餐列表成功
                    Bundle data = msg.getData();
                    if (data != null) {
                        List<ObsPlanBean> obsPlanBeans = ObsParser.parseObsPlanBean(data.getString("data"));
                        if (obsPlanBeans != null && obsPlanBeans.size() > 0) {
                            for (ObsPlanBean planBean : obsPlanBeans) {
                                if (planBean.getType() == 162 || planBean.getType() >= 164) {
                                    continue;
                                }
                                hasCloud = true;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Shows the cloud layout only if the loading dialog was still up when this
                // arrived.
                case 601://显示关闭
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                        showCloudStateLayout(mCloudState);
                    }
                    break;

                // Cloud state reply from queryEquDevice, stored so later plays skip the query.
                // "2422" and "2423" pick the TS path ("2423" also sets isTsCloudExpired) and open
                // the TS stream; any other code registers the plain AV listener. Both end in
                // showCloudStateLayout.
                case 604: // 云存状态回调
                    mCloudState = (String) msg.obj;
                    if (!mCloudState.equals("2422") && !mCloudState.equals("2423")) {
                        isTsCloud = false;
                        regMonitor(curDid, 0, mSingleMonitor);
                    } else {
                        isTsCloud = true;
                        if (mCloudState.equals("2423")) {
                            isTsCloudExpired = true;
                        }
                        regLinkMonitor(curDid, 0, mSingleMonitor);
                        openStream(curDid, "0", "5", "");
                    }
                    showCloudStateLayout(mCloudState);
                    break;

                // MSG_ADD_LIST with the parsed playlist. The bar length is (last end - first
                // start) / 1000; segments starting at 1,000,000 and ending at 1,030,000 give 30.
                // The head segment is then fed, queued or downloaded.
                case 10://列表获取到,准备开始下载文件
                    mPlayLoadingLayout.setVisibility(View.GONE);
                    mLoadingDialog.toDismiss();
                    ArrayList<LinkTsBean> tsList = (ArrayList<LinkTsBean>) msg.obj;
                    mTsList.clear();
                    mTsList.addAll(tsList);
                    if (mTsList.size() > 0) {
                        mPlayLoadingLayout.setVisibility(View.GONE);
                        if ((mTsList.get(mTsList.size() - 1)).getmTsEndTime() > 0) {
                            mPlayDayTimeEnd = mTsList.get(mTsList.size() - 1).getmTsEndTime();
                            mPlayDayTimeStart = mTsList.get(0).getmTsStartTime();
                            mProgress.setMax((int) ((mPlayDayTimeEnd - mTsList.get(0).getmTsStartTime()) / 1000));
                        }


                        String strUri = mTsList.get(0).getmTsUrl();
                        String fileName = mTsList.get(0).getmTsFileName();
                        long mStartTime = mTsList.get(0).getmTsStartTime();
                        // After a seek the TS player is restarted with the current sound setting
                        // before new data arrives.
                        if (isSeekIng) {
                            DevicesManage.getInstance().tsPlaybackStart();
                            DevicesManage.getInstance().tsAudioPlayEnable(isOpenAudio);
                        }
                        isSeekIng = false;
                        if (!isPlayingTS) {
                            iv_play_back.setVisibility(View.GONE);
                        }

                        File file = new File(cacheVideoPath, fileName);
                        // A segment already in the cache folder is reused instead of downloaded.
                        if (file.exists()) {//查看本地有没有保存的ts文件吧
                            // The file goes straight to the parser only when it accepts data and
                            // nothing is queued ahead of it; otherwise it is queued to keep
                            // segments in order.
                            if (mIsDownTs && mPlayTsList.size() <= 0) {
                                mStart3u8Time = mStartTime;
                                isPlayingTS = true;
                                LogUtils.e("tanyi", "MSG_ADD_LIST 开始往播放器塞数据  " + mStartTime);
                                deleteTsPlayTsItem(file.getAbsolutePath());
                                deleteTsListItem(fileName);
                                DevicesManage.getInstance().parseTsByFile(curDid, 0, file.getAbsolutePath(), mStartTime);
                            } else {
                                synchronized (mTsPlayListLock) {
                                    Log.e("tanyi", "队列存数据  " + mStartTime);
                                    LinkTsPlayingBean playingBean = new LinkTsPlayingBean();
                                    playingBean.setStartTime(mStartTime);
                                    playingBean.setTsPath(file.getAbsolutePath());
                                    mPlayTsList.add(playingBean);
                                }
                                deleteTsListItem(fileName);
                                LogUtils.e("tanyi", "MSG_ADD_LIST  当前播放器不可塞数据 ");
                            }
                        } else {
                            // Download path: the success handler (case 2) feeds or queues the
                            // file, and failure posts -2, which moves on to the next segment.
                            mStart3u8Time = mStartTime;
                            toDownTsFile(strUri, fileName, mStartTime);
                            deleteTsListItem(fileName);
                        }
                    } else {//0条数据时判断是否是亚马逊
                        // An empty playlist means no cloud video. Outside the Europe and America
                        // servers, or for link devices, the no-data view is shown; otherwise
                        // playback falls back to playRecordData.
                        if (!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica()
                                || LinkDeviceType.isLinkUid(curDid)) {
                            isPlayingTS = false;
                            isPlayFinish = true;
                            iv_play_back.setVisibility(View.GONE);
                            mProgress.setProgress(0);
                            showNoDataView(2);
                        } else {
                            //如果是亚马逊，下载录像
                            playRecordData();
                        }
                        LogUtils.e("tanyi", "3u8 文件列表为空");
                    }
                    break;

                // MSG_DOWN_TS_ERROR: the failed segment was already removed from mTsList, so the
                // new head is processed the same way as in case 10. An empty list ends TS
                // playback.
                case -2: //ts文件下载失败
                    isDowningTs = false;
                    if (mTsList.size() > 0) { //开始下载下一个ts文件
                        String strUri = mTsList.get(0).getmTsUrl();
                        String fileName = mTsList.get(0).getmTsFileName();
                        long mStartTime = mTsList.get(0).getmTsStartTime();
                        // mSeekTime is only moved forward once a seek has seeded it with a
                        // positive value.
                        if (mSeekTime > 0) {//进行中拖动后就要重新赋值
                            mSeekTime = mStartTime;
                        }
                        if (isSeekIng) {
                            LogUtils.e("tanyi", "声音开启 " + isOpenAudio);
                            DevicesManage.getInstance().tsPlaybackStart();
                            DevicesManage.getInstance().tsAudioPlayEnable(isOpenAudio);
                        }
                        isSeekIng = false;
                        File file = new File(cacheVideoPath, fileName);
                        if (file.exists()) {//查看本地有没有保存的ts文件吧,如果本地有，就不需要下载从本地获取
                            if (mIsDownTs && mPlayTsList.size() <= 0) {
                                isPlayingTS = true;
                                mStart3u8Time = mStartTime;
                                deleteTsListItem(fileName);
                                LogUtils.e("tanyi", "MSG_DOWN_TS_ERROR 开始往播放器塞数据  " + mStartTime);
                                DevicesManage.getInstance().parseTsByFile(curDid, 0, file.getAbsolutePath(), mStartTime);
                            } else {
                                synchronized (mTsPlayListLock) {
                                    Log.e("tanyi", "队列存数据  " + mStartTime);
                                    LinkTsPlayingBean playingBean = new LinkTsPlayingBean();
                                    playingBean.setStartTime(mStartTime);
                                    playingBean.setTsPath(file.getAbsolutePath());
                                    mPlayTsList.add(playingBean);
                                }
                                deleteTsListItem(fileName);
                                LogUtils.e("tanyi", "MSG_DOWN_TS_ERROR  当前播放器不可塞数据 ");
                            }
                        } else {
                            mStart3u8Time = mStartTime;
                            toDownTsFile(strUri, fileName, mStartTime);
                            deleteTsListItem(fileName);
                        }
                    } else {//数据下载完成
                        LogUtils.e("tanyi", "3U8文件下载完成");
                        finishPlayBack();
                    }
                    break;

                // MSG_DOWN_TS_SUCCESS. The bundle's "fileName" holds the download URL and "path"
                // the written file. Results arriving during a seek are dropped because the lists
                // were just cleared.
                case 2: //ts文件下载成功
                    isDowningTs = false;
                    Bundle bundle = (Bundle) msg.obj;
                    String path = bundle.getString("path");
                    String fileName = bundle.getString("fileName");
                    long startTime = bundle.getLong("startTime");
                    LogUtils.e("tanyi", "开始时间：" + fileName.split("_")[2] + "----地址 " + path);
                    if (isSeekIng) {
                        Log.e("tanyi", "正在 seek 进度条");
                        return;
                    }
                    // Same rule as case 10: feed directly only when the parser accepts data and
                    // nothing is queued.
                    if (mPlayTsList.size() == 0 && mIsDownTs) {
                        LogUtils.e("tanyi", "MSG_DOWN_TS_SUCCESS 开始往播放器塞数据  " + startTime);
                        DevicesManage.getInstance().parseTsByFile(curDid, 0, path, startTime);
                    } else {
                        synchronized (mTsPlayListLock) {
                            LogUtils.e("tanyi", "队列存数据  " + startTime);
                            LinkTsPlayingBean playingBean = new LinkTsPlayingBean();
                            playingBean.setStartTime(startTime);
                            playingBean.setTsPath(path);
                            mPlayTsList.add(playingBean);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Set when PushObsManager reports cloud storage not opened. actionAfterConn then shows no-data
     * type 3 instead of querying again.
     */
    public boolean isObsNotOpen = false; //是否存储未开通了, 判断当前是否为实况播放

    /**
     * True when no SD recording is available; controlPlay then refuses both pausing and
     * restarting.
     */
    private boolean isNotPlayBack = true; //playback未播放状态

    /**
     * Stream name passed to playbackStart when the device supports history streams.
     */
    private String curPlaybackStream = "main";

    private final int MEDIA_STATE_PAUSED = 2;

    /**
     * Second main-looper handler: the waiting dialog and its timeout, the progress timers, monitor
     * resizing, and OBS no-data and first-data notices.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // REMOTE_PLAYBACK_PREPARE: shows the waiting dialog and no-data type 1, then arms
                // the 15-second timeout (230). Senders remove any pending 230 first, so each
                // request restarts the countdown.
                case 220:
                    if (PushImgActivity.this != null && !PushImgActivity.this.isFinishing()) {
                        if (!exitDialog.isShowing()) {
                            exitDialog.show();
                        }
                        showNoDataView(1);
                        handler.sendEmptyMessageDelayed(230, 15 * 1000);
                    }
                    break;
                // Request timeout. It acts only if the waiting dialog is still visible: marks
                // non-low-power devices offline, stops progress and clears the row animation. Data
                // arrival removes this message before it fires.
                case 230://请求超时
                    if (exitDialog != null && exitDialog.isShowing()) {
                        if (!curDeviceInfo.isLowPower)
                            isOffline = true;
                        exitDialog.dismiss();
                        showToast(R.string.request_timeout);
                        handler.removeMessages(250);
                        mHandler.removeMessages(1);
                        position = -1;
                        adapter.notifyDataSetChanged();
                        timeTag = false;
                        if (null != progressTimer) {
                            progressTimer.cancel();
                        }
                    }
                    break;
                // UPDATE_MONIOR_VIEW_PARAMS: -1 is MATCH_PARENT. Full screen fills both axes,
                // portrait keeps full width at the stored height.
                case 14000: {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
                    if (fullScreen) {
                        layoutParams.height = -1;
                        layoutParams.width = -1;
                    } else {
                        layoutParams.width = -1;
                        layoutParams.height = height;
                    }
                    rlMonitorContent.setLayoutParams(layoutParams);
                    break;
                }
                // Starts the one-second timer that posts message 1, first tick after one second.
                // timeTag lets only the first request per play start create a timer.
                case 250:
                    if (timeTag) {
                        timeTag = false;
                        progressTimer = new Timer();
                        progressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                        }, 1000, 1000);
                    }
                    break;
                // Starts the timer that posts message 6 at once and then every second.
                // updateMoreDataAVInfoDate posts this message for each new second, but timeTag
                // lets only the first one create a timer.
                case 251:
                    if (timeTag) {
                        timeTag = false;
                        progressTimer = new Timer();
                        progressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 6;
                                mHandler.sendMessage(message);
                            }
                        }, 0, 1000);
                    }
                    break;
                // OBS_REQUEST_NO_DATA: sent when the cloud query or I-frame lookup returns
                // nothing.
                case 401:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    showNoDataView(2);
                    break;
                // OBS_REQUEST_FINISHED: sent when OBS playback delivers data; clears the dialog
                // and the snapshot cover.
                case 402:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    if (iv_background.getVisibility() == View.VISIBLE)
                        iv_background.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private final int MEDIA_STATE_PLAYING = 1;
    /**
     * Lets the next 250 or 251 message create a progress timer. It is set true on each new play or
     * resume and false as soon as a timer is created.
     */
    private boolean timeTag = true;

    /**
     * Set by start-command success and cleared by stop-command callbacks; message 3 moves the bar
     * only while it is true.
     */
    private boolean isPlayingBack;
    /**
     * Session number returned by ECCommander.send for the start command and used to close that
     * stream. It is reset to -1 when the device reports no session-number support.
     */
    private int mPlaybackSessionNo = -1;
    /**
     * Cloud state code from message 604, "" until then. A non-empty value lets
     * startLinkPlayBackCloud and message 2201 skip the state query.
     */
    private String mCloudState = "";
    /**
     * Message time in milliseconds from parseLinkPlaybackTimeByPush; toConnectDevicePlay divides
     * it by 1000 to send the event time in seconds.
     */
    private long mMessagePlayBackTime = -1;
    private boolean isPlayEndVideo = false;
    private static final String WHICH_STREAM_MAIN = "main";
    /**
     * Value of a localized string captured in setUpView. PushAdapter compares the current value
     * with it and reapplies the locale when they differ.
     */
    private String adapterLang;

    /**
     * Callbacks from the calendar popup: month navigation refreshes the day markers, and a day
     * pick closes the popup and reloads the list for that day.
     */
    private UpdateCalendarInterface updateCalendarInterface =
            new UpdateCalendarInterface() {
                @Override
                public void updateCalendar(int nYear, int nMonth) {
                    currentYear = nYear;
                    currentMonth = nMonth;
                    currentDay = 0;
                    calendarView.updateCalendar();
                    if (currentMonth < 10)
                        currentTimeText.setText(currentYear + "-0" + currentMonth);
                    else
                        currentTimeText.setText(currentYear + "-" + currentMonth);
                    updateNextMonth();
                    getDateEvent(calendarView.month);
                }

                @Override
                public boolean selectDay(int nYear, int nMonth, int nDay, boolean bRecord) {
                    currentYear = nYear;
                    selectYear = nYear;
                    currentMonth = nMonth;
                    selectMonth = nMonth;
                    currentDay = nDay;
                    selectDay = nDay;
                    window.dismiss();
                    time = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                    if (curMonth == currentMonth && curYear == currentYear && curDay == currentDay) {
                        tv_time.setText(getString(R.string.today));
                        iv_next_day.setBackground(getDrawable(R.mipmap.fy_02));
                        rl_next_day.setClickable(false);
                    } else {
                        tv_time.setText(time);
                        iv_next_day.setBackground(getDrawable(R.mipmap.fy_02_playback));
                        rl_next_day.setClickable(true);
                    }
                    isSet = false;
                    // Server mode clears rows and requests types, users and events; local mode
                    // re-queries the database with the new date.
                    if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)){
                        showCommonDialog();
                        showList.clear();
                        adapter.notifyDataSetChanged();
                        getEventType();
                        getEventUser();
                        getEventRefresh("-1");
                    }else{
                        getPushData();
                    }
                    return true;
                }
            };

    private String myHour = "00";
    private String myMinute = "00";
    private String mySecond = "00";

    /**
     * Cloud device id used for OBS record, pause and stop calls. It is taken from the device or
     * from PushObsManager's playCloudPlayback callback.
     */
    private String obsDevID = "";
    /**
     * Start and end of the message's day in milliseconds ("000000" to "235959"), set by
     * parseLinkPlaybackCloudTimeByPush or, with no message time, by initCurrentTime.
     */
    private long astrictMinTime = 0;
    private long astrictMaxTime = 0;
    /**
     * Message time in milliseconds. getS3Ts requests the playlist from it, showCloudStateLayout
     * zeroes it after the request, and playRecordData uses it to pick the SD day.
     */
    private long mPlayIngTime = 0;
    /**
     * Checked by the SD record callbacks, which drop their result while it is true.
     */
    private boolean isPause = false;
    /**
     * EasyCam peer connection helper for link devices; created with the TS lists in
     * setUpListeners.
     */
    private EasyCamPeerConnector peerConnector;
    private MyIEasyCamStreamListener myIEasyCamStreamListener;
    /**
     * Value that toPlayPause flips and passes to tsPlaybackPauseCtl, with the play icon shown when
     * it becomes true. Other TS steps also set it as playback starts and ends, and the row delete
     * guard reads it.
     */
    private boolean isPlayingTS = false;

    /**
     * Recording name last opened by toPlayBack. After play-end, the next play tap reopens it.
     */
    private String playingVideoName;
    /**
     * Link device online state from the online query: 1 counts as online, 2 as not. playBack
     * refuses link playback unless it is 1.
     */
    private int deviceState = 1;
    //  playback
    private int mhandle = -1;
    /**
     * Channel string of the message being played. toConnectDevicePlay parses it as the event id,
     * and the stop-command success reopens it with ".avi" appended.
     */
    private String mRecordID = "";

    /**
     * True from a stop-then-restart request until the start command succeeds or the stop command
     * fails; further taps are ignored meanwhile.
     */
    private boolean isToPlaying = false;
    private static final int REMOTE_PLAYBACK_PREPARE = 220;
    private static final int REMOTE_PLAYBACK_START = 230;
    private static final int MSG_QUERY_STATE = 1002;

    private static final int PROGRESS_REFRESH_HANDLER = 251;
    private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 250;
    private static final int TERMINATE_TYPE_FINISH = -1;
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    private static final int MSG_PLAYER_FREE = 13;
    /**
     * Playback progress bar, whose max and progress units depend on the active path.
     */
    private ProgressBar mProgress;

    /**
     * Binds the views, sets a white status bar and installs a PushAdapter. setUpListeners may
     * replace the adapter once the device's message protocol is known.
     */
    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        listView = findViewById(R.id.push_img_lv);
        ll_top = findViewById(R.id.ll_top);
        ll_type = findViewById(R.id.ll_type);
        ll_time = findViewById(R.id.ll_time);
        tv_event = findViewById(R.id.tv_event);
        tv_time = findViewById(R.id.tv_time);
        mSingleMonitor = findViewById(R.id.single_monitor);
        noPlaybackControl = findViewById(R.id.no_playback_control);
        tv_data_content = findViewById(R.id.tv_data_content);
        iv_play_back = findViewById(R.id.iv_play_back);
        iv_background = findViewById(R.id.iv_background);
        iv_show_fullScreen = findViewById(R.id.iv_show_fullScreen);
        rl_push_no_notification = findViewById(R.id.rl_push_no_notification);
        mProgress = findViewById(R.id.cloud_video_progress);
        rlMonitorContent = findViewById(R.id.rl_monitor_content);
        mBottomControlayout = findViewById(R.id.ll_link_play_back_bottom_layout);
        mPlayLoadingLayout = findViewById(R.id.playback_cloud_loading_layout);
        land_iv_back_screen = findViewById(R.id.land_iv_back_screen);
        iv_next_day = findViewById(R.id.iv_next_day);
        rl_next_day = findViewById(R.id.rl_next_day);
        rl_back_day = findViewById(R.id.rl_back_day);
        llOpenObs = findViewById(R.id.layout_msg_buy_obs);
        btnOpenObs = findViewById(R.id.btn_msg_open_obs);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);

        adapter = new PushAdapter(this);
        listView.setAdapter(adapter);



        // Snapshot used by PushAdapter to detect a locale change between binds.
        adapterLang = getString(R.string.privacy_agreement_dialog_content);
    }

    /**
     * Main initialisation: reads the device from the intent, chooses the adapter and filters,
     * fills the first page, then starts reconnect checks, SD queries and the region-specific
     * playback set-up.
     */
    @Override
    public void setUpListeners() {
        ll_type.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        iv_play_back.setOnClickListener(this);
        mSingleMonitor.setOnClickListener(this);
        iv_show_fullScreen.setOnClickListener(this);
        land_iv_back_screen.setOnClickListener(this);
        // Default bar length of 30 seconds; some paths change it once real data arrives.
        mProgress.setMax(30);
        dm = new DatabaseManager(this);
        // Every lookup below depends on this extra; getDeviceInfoById follows immediately without
        // a null check.
        curDid = getIntent().getStringExtra("did");
        DevicesManage.getInstance().regStreamOfflineListener(curDid, this);
        isKey2Call = getIntent().getBooleanExtra("isKey2Call", false);
        curDeviceInfo = FList.getInstance().getDeviceInfoById(curDid);
        // Server-backed adapter only when the device reports the V2 message protocol and a message
        // server is configured.
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2)
                && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            adapter = new PushObsAdapter(this);
        } else {
            adapter = new PushAdapter(this);
        }
        listView.setAdapter(adapter);

        // attr2 is split on commas into permissionList, so "1,5" gives ["1","5"].
        String attr2 = curDeviceInfo.getAttr2();
        if (!TextUtils.isEmpty(attr2)) {
            String[] split = attr2.split(",");
            for (String s : split) {
                permissionList.add(s);
            }
        }

        // The waiting dialog is created once and shared by every playback and reconnect path.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(true);
        }

        calendar = Calendar.getInstance();
        // ZONE_OFFSET plus DST_OFFSET is the local offset from UTC; its negative is kept for
        // converting device seconds.
        int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        m_timezoneOffset = -offset;

        session = PreferenceManager.getDefaultSharedPreferences(this);
        // Subscription flags stored per device as JSON under did + "_sub". Either flag equal to
        // "1" marks the device subscribed, which later reveals the alarm settings item.
        String subStr = session.getString(curDid + "_sub", "");
        if (subStr.length() > 0) {
            SubInfo subInfo = GsonUtils.fromJson(subStr, SubInfo.class);
            if (subInfo != null) {
                if ("1".equals(subInfo.getDps()) || "1".equals(subInfo.getFcm())) {
                    isSub = true;
                }
            }
        }
        // In server mode without a subscription the title bar gets no menu icon.
        if (!isSub && "true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2)
                && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {

        } else {
            setRightImage2(R.mipmap.alarm_more);
        }


        isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        DeviceInfo device = FList.getInstance().getDevice(curDid);

        countryBean = SharedPreferenceUtil.getCurCountry(PushImgActivity.this);

        setCommonTitle(device.getNickName(), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        // Plans are requested for cloud-capable devices or ones with a cloud id; the reply arrives
        // as message 622.
        if (device.cloudStorageSupport || device.deviceId.length() > 0) {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                ObsServerApi.getObsEuropeList(this, curDid, mHandler);
            } else {
                ObsServerApi.getObsList(curDid, mHandler);
            }
        }


        // Local mode builds the type list from capabilities; server mode starts with "all" and
        // waits for getEventType.
        if ("false".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) || TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            initTypeList(device);
        } else {
            typeList = new ArrayList<>();
            typeList.add(getResources().getString(R.string.all_event));
            adapterType = new Adapter(typeList);
        }

        userAdapter = new UserAdapter();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        date = String.format("%04d-%02d", currentYear, currentMonth);

        // Server mode starts on today with next-day disabled, then requests types, users and
        // today's events; the loading dialog is shown at the end.
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            isFirstShow = true;
            curDay = c.get(Calendar.DAY_OF_MONTH);
            curYear = c.get(Calendar.YEAR);
            curMonth = c.get(Calendar.MONTH) + 1;

            tv_time.setText(getString(R.string.today));
            rl_back_day.setVisibility(View.VISIBLE);
            rl_back_day.setOnClickListener(this);
            rl_next_day.setVisibility(View.VISIBLE);
            rl_next_day.setOnClickListener(this);
            rl_next_day.setClickable(false);

            needShowFirstDialog = true;

            showList.clear();
            adapter.notifyDataSetChanged();
            getEventType();
            getEventUser();
            getEventRefresh("-1");
        } else {
            // Opened from an intercom call: typeClick already points at the call event (set while
            // building typeList), so the list is filtered to it.
            if (isKey2Call) {
                tv_event.setText(list.get(typeClick));

                getPushData();
            } else {
                // Local paging: rows are reversed to newest first and the first 20 shown; with 45
                // rows, 20 are shown and 25 stay in historyList. Rows already in showList are
                // deleted from the database instead.
                historyList = dm.getPushDataByDid(curDid, 0L);// 查询本地数据库
                Collections.reverse(historyList);
                if (historyList.size() > 20) {
                    for (int i = 0; i < 20; i++) {
                        if (!showList.contains(historyList.get(i))) {
                            showList.add(historyList.get(i));
                        } else {
                            dm.removePushData(curDid, historyList.get(i).DBID, historyList.get(i).DBID);
                        }
                    }
                    for (int i = 0; i < 20; i++) {
                        historyList.remove(0);
                    }
                } else {
                    if (historyList.size() > 0) {
                        for (PushBean bean : historyList) {
                            if (!showList.contains(bean)) {
                                showList.add(bean);
                            } else {
                                dm.removePushData(curDid, bean.DBID, bean.DBID);
                            }
                        }
                    }
                    historyList.clear();
                }
            }
            // The newest row's time, or its eventTime when time is empty, is saved as "pushTime" +
            // did; a parse failure saves 0.
            if (showList != null && showList.size() > 0) {
                String ts;
                if (TextUtils.isEmpty(showList.get(0).time)) {
                    ts = showList.get(0).eventTime;
                } else {
                    ts = showList.get(0).time;
                }
                long time = 0;
                try {
                    time = DateUtils.dateToStamps(ts);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                session.edit().putLong("pushTime" + curDid, time).apply();
            }

            setData();
        }

        // A device the server reports online but that is not connected, or any low-power device,
        // triggers the reconnect check behind the waiting dialog.
        if ((device.getServerStatus() == 1 && device.getStatus() != 1 && !LinkDeviceType.isLinkUid(curDid)) || device.isLowPower) {
            needShowFirstDialog = false;
            exitDialog.show();
            checkDev(curDid, null, -1);
        }

        // Only connected non-link devices are asked about their storage card here; link devices
        // are treated as having one.
        if (device.getStatus() == 1 && !LinkDeviceType.isLinkUid(curDid)) {
            getSdcardInfo(curDid);
        }

        if (LinkDeviceType.isLinkUid(curDid)) {
            hasSdcard = true;
        }

        if (needShowFirstDialog) {
            needShowFirstDialog = false;
            showCommonDialog();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();

        // Portrait height is 56% of the screen width, so a 1080-pixel width gives 604. In
        // landscape the container fills the parent and the stored height is three quarters of the
        // screen height.
        if (isScreenOriatationPortrait(this)) {
            height = screenWidth * 56 / 100;
            lp.height = height;
        } else {
            height = dm.heightPixels * 3 / 4;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        rlMonitorContent.setLayoutParams(lp);

        // Link devices, and every device outside the Europe and America servers, take this branch;
        // only link devices are set up in it. The else branch prepares the TS cloud pipeline for
        // the Europe and America servers.
        if (!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica() || LinkDeviceType.isLinkUid(curDid)) {
            if (LinkDeviceType.isLinkUid(curDid)) {
                if (!TextUtils.isEmpty(curDid)) {
                    cacheVideoPath = getCacheDir().getAbsolutePath() + "/LinkCloud";
                    File VideoPathFile = new File(cacheVideoPath);
                    if (!VideoPathFile.exists()) {
                        VideoPathFile.mkdirs();
                    }

                    setMonitor(curDid, 0, mSingleMonitor);
                    if (!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica()) {
                        regMonitor(curDid, 0, mSingleMonitor);
                    }
                }
                // Online query result: 0 with a last login 0..90 seconds ago counts as online; 0
                // with an older or negative value, or any other result except -1, counts as
                // offline; -1 leaves the state unchanged.
                LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(new LinkDeviceStateUtils.OnLinkQueryState() {
                    @Override
                    public void onQueryResult(String uid, int result, int lastLoginSec) {
                        Log.d("LinkBell", "[" + uid + "]  LinkPlayBackActivity online query result:" + result
                                + ",lastLoginSec:" + lastLoginSec);
                        if (result == 0) {
                            // 最近 90 秒内登录过视为在线
                            if (lastLoginSec >= 0 && lastLoginSec <= 90) {
                                deviceState = 1;
                            } else {
                                deviceState = 2;
                            }
                        } else if (result != -1) {
                            deviceState = 2;
                        }
                    }
                });
                // Starts the 3-second online polling loop of message 1002.
                mHandler.sendEmptyMessageDelayed(1002, 3000);
                mLoadingDialog = new LinkLoadingDialog.Builder(PushImgActivity.this)
                        .setCancelable(false)
                        .create();
                mTsList = new ArrayList<>();
                mPlayTsList = new ArrayList<>();
                peerConnector = new EasyCamPeerConnector();
                myIEasyCamStreamListener = new MyIEasyCamStreamListener();
                DevicesManage.getInstance().easyCamRegStreamListener(myIEasyCamStreamListener);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showLandUi();
                } else {
                    showPortraitUi();
                }
            }
        } else {
            // Europe and America servers: segment cache folder, monitor registration and TS parser
            // listener are prepared up front, so a later play only needs the playlist.
            mLoadingDialog = new LinkLoadingDialog.Builder(PushImgActivity.this)
                    .setCancelable(false)
                    .create();
            cacheVideoPath = getCacheDir().getAbsolutePath() + "/AbroadCloudStorage";
            File VideoPathFile = new File(cacheVideoPath);
            if (!VideoPathFile.exists()) {
                VideoPathFile.mkdirs();
            }

            setMonitor(curDid, 0, mSingleMonitor);
            regMonitor(curDid, 0, mSingleMonitor);
            openStream(curDid, "0", "5", "");
            mHandler.sendEmptyMessageDelayed(1002, 3000);
            mTsList = new ArrayList<>();
            mPlayTsList = new ArrayList<>();
            peerConnector = new EasyCamPeerConnector();
            myIEasyCamStreamListener = new MyIEasyCamStreamListener();
            DevicesManage.getInstance().easyCamRegStreamListener(myIEasyCamStreamListener);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                showLandUi();
            } else {
                showPortraitUi();
            }
        }

        // userId is read again here from the stored username so requests below use the logged-in
        // user.
        String username = session.getString("username", "");
        userId = session.getLong(username + "_userId", -1);
    }

    /**
     * typeList starts with "all" at index 0. Capabilities already known on the device are used at
     * once; otherwise they are queried and entries are appended when the reply arrives, after
     * adapterType was created on the same list.
     */
    private void initTypeList(DeviceInfo device) {
        typeList = new ArrayList<>();
        String all = getResources().getString(R.string.all_event);
        typeList.add(all);
        if (!TextUtils.isEmpty(device.supportMessage)) {
            initMsgTypeByCap(device.supportMessage);
        } else {
            DeviceCapManager.INSTANCE.getDeviceCap(device.did, mCmdManager, mCmdHandler, new DeviceCapCallback() {

                @Override
                public void onSuccess(DEV_CAP cap) {
                    // The capability reply is cached on the device so later openings skip the
                    // query.
                    device.supportMessage = CommonUtils.getSupportMessage(cap);
                    if (!TextUtils.isEmpty(device.supportMessage)) {
                        initMsgTypeByCap(device.supportMessage);
                    } else {
                        initMsgTypeDefaultAll(curDid);
                    }
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    initMsgTypeDefaultAll(curDid);
                }
            });
        }
        adapterType = new Adapter(typeList);
    }

    /**
     * Appends one display name per comma-separated code. typeClick is i + 1 because "all" sits at
     * index 0: for "701,702", code 702 is at i = 1 and typeClick becomes 2.
     */
    private void initMsgTypeByCap(String supportMessage) {
        if (TextUtils.isEmpty(supportMessage)) {
            return;
        }
        String[] split = supportMessage.split(",");
        for (int i = 0; i < split.length; i++) {
            typeList.add(NotifyBean.getEventName(this, split[i]));
            if (isKey2Call && "702".equals(split[i])) {
                typeClick = i + 1;
            }
        }
    }

    /**
     * Falls back to the resource list of event names. Non-link devices skip names mapping to 208,
     * 209 or 210, and index counts only added names so typeClick matches the entry's position in
     * typeList.
     */
    private void initMsgTypeDefaultAll(String did) {
        String[] push_type = getResources().getStringArray(R.array.push_type);
        int index = 0;
        for (int i = 0; i < push_type.length; i++) {
            String s = push_type[i];
            if (!LinkDeviceType.isLinkUid(did)) {
                if ("208".equals(NotifyBean.getEvent(this, s, curDid))
                        || "209".equals(NotifyBean.getEvent(this, s, curDid))
                        || "210".equals(NotifyBean.getEvent(this, s, curDid))) {
                    continue;
                }
            }
            typeList.add(s);
            if (isKey2Call && "702".equals(NotifyBean.getEvent(this, s, curDid))) {
                typeClick = index + 1;
            }
            index++;
        }
    }

    /**
     * Prepares the header player for the newest row: shows the play icon, derives the playback
     * channel with the same mapping as playBack, and shows the snapshot cover when the row has a
     * usable url.
     */
    private void setData() {
        if (showList.size() > 0) {
            PushBean pushBean = showList.get(0);
            iv_play_back.setVisibility(View.VISIBLE);
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(pushBean.did);
            // The channel rule matches playBack: PreviewVersion 1 devices subtract one,
            // multi-channel non-IPC devices keep it, everything else uses channel 0 or "1".
            if (!TextUtils.isEmpty(pushBean.channel) && deviceInfo.PreviewVersion == 1) {
                iPlayBackChannel = Integer.parseInt(pushBean.channel) - 1;
                obsDevChannel = pushBean.channel;
            } else if (!TextUtils.isEmpty(pushBean.channel) && !DeviceUtils.isIPC(deviceInfo) && deviceInfo.getChannelSize() > 2) {
                iPlayBackChannel = Integer.parseInt(pushBean.channel);
                obsDevChannel = pushBean.channel;
            } else {
                iPlayBackChannel = 0;
                obsDevChannel = "1";
            }
            this.pushBean = pushBean;

            if (!TextUtils.isEmpty(pushBean.url) && !"null".equals(pushBean.url)) {
                iv_background.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only for a portrait configuration; landscape and undefined orientations return false.
     */
    public final static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void clickRight() {
        showRightPop();
    }

    /**
     * Menu popup under the title bar. It is 60dp tall in server mode, where "read all" is hidden,
     * and 95dp otherwise. The window is dimmed while open and restored on dismiss.
     */
    private void showRightPop() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popwindow_alarm_more, null);
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            window = new PopupWindow(view, (int) BannerUtils.dp2px(127), (int) BannerUtils.dp2px(60));
        } else {
            window = new PopupWindow(view, (int) BannerUtils.dp2px(127), (int) BannerUtils.dp2px(95));
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.showAtLocation(getRightTV(), Gravity.TOP | Gravity.RIGHT, (int) BannerUtils.dp2px(8)
                , (int) BannerUtils.dp2px(37.5f) + DisplayCutoutUtils.getStatusBarHeight(this));
        ScreenUtils.dimWindow(getWindow());
        backgroundAlpha((float) 1);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
                window = null;
            }
        });
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            view.findViewById(R.id.ll_read_all).setVisibility(View.GONE);
        }
        //全部标为已读
        view.findViewById(R.id.ll_read_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                showToast(getResources().getString(R.string.marked_as_all_read));
                readAll();
            }
        });

        view.findViewById(R.id.ll_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

                Intent intent = new Intent(PushImgActivity.this, DeviceAlarmSwitchActivity.class);
                isFinishing = true;
                intent.putExtra("did", curDid);
                // Request 1000: onActivityResult closes this screen when the settings page returns
                // RESULT_OK.
                startActivityForResult(intent, 1000);
            }
        });

        // The settings item shows only for subscribed devices, with the separator only when "read
        // all" is also visible.
        if (isSub) {
            view.findViewById(R.id.ll_set).setVisibility(View.VISIBLE);
            if (view.findViewById(R.id.ll_read_all).getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.view_margin).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Sets the activity window's alpha; 1 is fully opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Central click handler for the screen and the calendar popup; fast repeated taps are dropped
     * by DoubleClickAble.
     */
    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_back_day:
                try {
                    backDay();
                } catch (ParseException e) {
                    // ignored
                }
                break;
            // Closing the calendar restores the fields from the date label when it matches the
            // yyyy-MM-dd pattern; "today" or "all time" fall back to today's date.
            case R.id.bt_next_play_cancel:
                window.dismiss();
                String text = (String) tv_time.getText();
                String regex = "^((19|2[0-9])[0-9]{2})-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])$";
                if (RegexUtil.matches(regex,text)) {
                    String[] currentDateArr = text.split("-");
                    currentYear = Integer.parseInt(currentDateArr[0]);
                    currentMonth = Integer.parseInt(currentDateArr[1]);
                    currentDay = Integer.parseInt(currentDateArr[2]);
                } else {
                    currentYear = curYear;
                    currentMonth = curMonth;
                    currentDay = curDay;
                }
                break;
            case R.id.iv_next_month:
                calendarView.setNextViewMonthItem();
                isFirstLoadObs = true;
                getDateEvent(calendarView.month);
                break;
            // Header play: guests need playback access, an offline device needs cloud, and a
            // message must be loaded; the rest depends on region and device kind.
            case R.id.iv_play_back:
                if (DeviceUtils.isGuest(curDeviceInfo.getAttr3())) {
                    if (!AccessUtils.hasPlaybackAccess(this, curDeviceInfo)) {
                        ToastUtil.showToast(getString(R.string.permission_no_access));
                        return;
                    }
                }
                if (isOffline && !hasCloud) {
                    ToastUtil.showToast(getResources().getString(R.string.device_offline));
                    return;
                }
                if (showList.size() < 1 || pushBean == null) {
                    return;
                }
                // Europe or America cloud devices that are not link devices: a finished playback
                // starts again from the chosen row, otherwise the TS player toggles pause.
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                //云存储
                    if (curDeviceInfo != null && curDeviceInfo.cloudStorageSupport && !LinkDeviceType.isLinkUid(curDid)) {
                        if (isPlayFinish){
                            playBack(pushBean, playPosition != -1 ? playPosition : 0);
                        }else {
                            toPlayPause();
                        }
                        break;
                    }
                }

                // Link devices: on cloud servers the first tap loads from the cloud, later taps
                // replay or toggle. Elsewhere an unfinished playback resumes, and after play-end
                // it reopens the last recording.
                if (LinkDeviceType.isLinkUid(curDid)) {//link设备
                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        if (isFirstLoadObs) {
                            iv_play_back.setVisibility(View.GONE);
                            isFirstLoadObs = false;
                            startLinkPlayBackCloud(showList.get(0).time);
                            setRead(showList.get(0));
                        } else {
                            if (isPlayFinish){
                                playBack(pushBean, playPosition != -1 ? playPosition : 0);
                            }else {
                                toPlayPause();
                            }
                        }
                    } else {
                        if (isToPlaying)
                            break;
                        if (isPlayFinish){
                            playBack(pushBean, playPosition != -1 ? playPosition : 0);
                        }else {
                            toPlayPauseVideo(true);
                            if (isPlayEndVideo && !TextUtils.isEmpty(playingVideoName)) {
                                isPlayEndVideo = false;
                                toPlayBack(playingVideoName);
                            }
                        }
                    }
                    break;
                }
                // Other devices: the first tap runs the full source lookup in actionAfterConn;
                // later taps replay a finished playback or toggle pause through controlPlay.
                if (isFirstLoadObs) {
                    setRead(showList.get(0));
                    iv_play_back.setVisibility(View.GONE);
                    actionAfterConn(pushBean);
                    position = playPosition != -1 ? playPosition : 0;
                } else {
                    if (isPlayFinish){
                        playBack(pushBean, playPosition != -1 ? playPosition : 0);
                    }else {
                        controlPlay();
                    }
                }
                break;
            // Tapping the video toggles pause on the active path; for SD or OBS playback only
            // while playing.
            case R.id.single_monitor:
                if (showList.size() < 1 || pushBean == null) {
                    return;
                }
                if ((ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) && hasCloud && !LinkDeviceType.isLinkUid(curDid)) {
                    toPlayPause();
                } else {
                    if (LinkDeviceType.isLinkUid(curDid)) {
                        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                            toPlayPause();
                        } else {
                            if (isToPlaying)
                                return;
                            toPlayPauseVideo(false);
                        }
                    } else {
                        if ((isObsPlayback && !obsPlaybackIsPause) || mediaCurState == 1) {
                            controlPlay();
                        }
                    }
                }
                break;
            case R.id.iv_previous_month:
                calendarView.setPrevViewMonthItem();
                isFirstLoadObs = true;
                getDateEvent(calendarView.month);
                break;
            // Opening the calendar also re-syncs its page to today and requests the day markers
            // for the stored month.
            case R.id.ll_time:
                showPopCalendar();
                repeatLoadData();
                isFirstLoadObs = true;
                getDateEvent(date);
                break;
            case R.id.rl_next_day:
                try {
                    nextDay();
                } catch (ParseException e) {
                    // ignored
                }
                break;
            // Link devices rotate only from the portrait layout (dispMode 1); other devices toggle
            // between portrait and landscape using fullScreen.
            case R.id.iv_show_fullScreen:
                if (LinkDeviceType.isLinkUid(curDid)) {
                    if (dispMode == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        land_iv_back_screen.setVisibility(View.VISIBLE);
                    } else {
                        land_iv_back_screen.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                } else {
                    if (fullScreen) {//竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                        land_iv_back_screen.setVisibility(View.GONE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        land_iv_back_screen.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.land_iv_back_screen:
                land_iv_back_screen.setVisibility(View.GONE);
                if (LinkDeviceType.isLinkUid(curDid)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ImmersionBar.with(this).statusBarColor(R.color.white)
                            .autoDarkModeEnable(true)
                            .flymeOSStatusBarFontColor(R.color.black)
                            .init();
                }

                break;
            case R.id.ll_type:
                showDialogType();
                break;
            // Reset clears the date filter, shows the "all time" label and reloads from the
            // database.
            case R.id.tv_record_reset:
                isSet = false;
                currentYear = 0;
                currentMonth = 0;
                currentDay = 0;
                time = "";
                tv_time.setText(getString(R.string.all_time));
                window.dismiss();
                getPushData();
                isFirstLoadObs = true; // 将首次加载设置为 true
                break;

        }
    }

    /**
     * Type picker dialog, created once and reused. When the type list has more than 7 entries its
     * height is capped at 351dp.
     */
    private void showDialogType() {
        if (dialog_type == null) {
            dialog_type = new CustomDialogFullScreen(PushImgActivity.this, R.style.CommonDialogStyle, R.layout.dialog_push_type);
            dialog_type.setCanceledOnTouchOutside(true);
            dialog_type.setCancelable(true);
        }
        dialog_type.show();
        tv_event.setTextColor(getResources().getColor(R.color.get_code));

        dialog_type.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                tv_event.setTextColor(getResources().getColor(R.color.mock_tv_black));
            }
        });
        dialog_type.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_type.dismiss();
            }
        });
        RecyclerView listView = (RecyclerView) dialog_type.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if (list.size() > 7) {
            linearParams.height = ScreenUtils.dip2px(this, 351.0F);
            listView.setLayoutParams(linearParams);
        }
        listView.setAdapter(adapterType);
        dialog_type.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_type.dismiss();
            }
        });
    }

    /**
     * Marks a row read locally. isTag makes the next bind of the playing row skip the animation
     * once.
     */
    private void setRead(PushBean pushBean) {
        if (!"0".equalsIgnoreCase(pushBean.readed)) {
            pushBean.readed = "0";
            dm.updatePushDataReaded("0", pushBean.DBID);
            adapter.notifyDataSetChanged();
            isTag = true;
        }
    }


    /**
     * Playback time callback, in device seconds. OBS playback clamps the time to the record
     * window; SD playback only counts while mediaCurState is 1. Both reset the progress window
     * when needed and post 251.
     */
    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
        if (isObsPlayback) {
            if (obsDevID.length() > 0) {
                middleTimeLong = in_iMsec * 1000L;
                if (middleTimeLong < startTimeByMills)
                    middleTimeLong = startTimeByMills;
                if (middleTimeLong > endTimeByMills)
                    middleTimeLong = endTimeByMills;
                // A repeated second is ignored, so the progress messages follow distinct seconds
                // only.
                if (this.in_iMsec == in_iMsec) {
                    return;
                }
                this.in_iMsec = in_iMsec;
                if (start_in_iMsec == -1) {//每次刷新加载起始秒数
                    start_in_iMsec = this.in_iMsec;
                } else if (this.in_iMsec - start_in_iMsec < 0 || this.in_iMsec - start_in_iMsec > max) {
                    start_in_iMsec = this.in_iMsec;
                }
                handler.sendEmptyMessage(251);
            }
        } else {
            if (mediaCurState != 1) {
                return;
            }
            if (this.in_iMsec == in_iMsec) {
                return;
            }
            this.in_iMsec = in_iMsec;
            if (start_in_iMsec == -1) {//每次刷新加载起始秒数
                start_in_iMsec = this.in_iMsec;
            } else if (this.in_iMsec - start_in_iMsec < 0 || this.in_iMsec - start_in_iMsec > max) {
                start_in_iMsec = this.in_iMsec;
            }
            // The first frame of an SD playback closes the waiting dialog, cancels the timeout and
            // makes the pending row the playing one.
            if (exitDialog.isShowing()) {
                handler.removeMessages(230);
                exitDialog.dismiss();
                if (positionTag != -1) {
                    position = positionTag;
                    positionTag = -1;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // Converts device seconds to local time: 1,000 seconds in a UTC+8 zone gives 1,000,000
            // - 28,800,000 ms.
            calendar.setTimeInMillis(in_iMsec * 1000L + m_timezoneOffset);
            middleTimeLong = calendar.getTimeInMillis();
            handler.sendEmptyMessage(251);
        }
    }

    /**
     * Offline callback from the stream layer. The UI reset runs on the main thread; low-power
     * devices defer to the base class, others are flagged offline so playback needs cloud or a
     * reconnect.
     */
    @Override
    public void onOffline(int did) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                iv_play_back.setVisibility(View.VISIBLE);
                position = -1;
                adapter.notifyDataSetChanged();
                handler.removeMessages(250);
                mHandler.removeMessages(1);
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
            }
        });


        if (curDeviceInfo.isLowPower) {
            super.onOffline(did);
        } else {
            isOffline = true;
        }

    }

    /**
     * Sleep callback: same UI reset as going offline, after the base class handles the sleep.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                iv_play_back.setVisibility(View.VISIBLE);
                position = -1;
                adapter.notifyDataSetChanged();
                handler.removeMessages(250);
                mHandler.removeMessages(1);
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
            }
        });

    }

    /**
     * Copies the type list back into itself and notifies, forcing every row to rebind with the new
     * selection.
     */
    private void notifyAdapterType() {
        ArrayList<String> list1 = new ArrayList<>();
        list1.addAll(list);
        list.clear();
        list.addAll(list1);
        adapterType.notifyDataSetChanged();
    }

    /**
     * Person picker for the face-follow event. Back, outside and close all return to the type
     * picker.
     */
    private void showUserDialog() {
        if (dialog_user == null) {
            dialog_user = new CustomDialogFullScreen(PushImgActivity.this, R.style.CommonDialogStyle, R.layout.dialog_push_user);
            dialog_user.setCanceledOnTouchOutside(true);
            dialog_user.setCancelable(true);
        }
        dialog_user.show();
        tv_event.setTextColor(getResources().getColor(R.color.get_code));
        dialog_user.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                tv_event.setTextColor(getResources().getColor(R.color.mock_tv_black));
            }
        });
        dialog_user.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user.dismiss();
                showDialogType();
            }
        });
        RecyclerView listView = (RecyclerView) dialog_user.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if (userList.size() > 7) {
            linearParams.height = ScreenUtils.dip2px(this, 351.0F);
            listView.setLayoutParams(linearParams);
        }
        listView.setAdapter(userAdapter);
        dialog_user.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user.dismiss();
                showDialogType();
            }
        });
        dialog_user.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user.dismiss();
                showDialogType();
            }
        });
    }

    /**
     * Reloads local rows for the chosen type and date: newest first, 20 shown and the rest kept
     * for load-more, with duplicates deleted. The empty-state view replaces the list when nothing
     * matches.
     */
    private void getPushData() {
        String event = NotifyBean.getEvent(this, typeList.get(typeClick), curDid);
        this.showList.clear();

        historyList = dm.getPushData(curDid, event, time, 0L);
        Collections.reverse(historyList);
        // show the first 20 entries, keep the rest in historyList
        if (historyList.size() > 20) {
            for (int i = 0; i < 20; i++) {
                //先判断该数据是否已经添加，避免重复添加
                if (!this.showList.contains(historyList.get(i))) {
                    this.showList.add(historyList.get(i));
                } else {
                    dm.removePushData(curDid, historyList.get(i).DBID, historyList.get(i).DBID);
                }
            }
            for (int i = 0; i < 20; i++) {
                //将添加过的数据移除，以免下次再取时有重复
                historyList.remove(0);
            }
        } else if (historyList.size() > 0) {
            for (PushBean pushBean : historyList) {
                if (!this.showList.contains(pushBean)) {
                    this.showList.add(pushBean);
                } else {
                    dm.removePushData(curDid, pushBean.DBID, pushBean.DBID);
                }
            }
            historyList.clear();
        } else {
            historyList.clear();
        }
        if (this.showList != null && this.showList.size() > 0) {
            // Rows with an empty time fall back to eventTime for the saved timestamp.
            String lastTime = TextUtils.isEmpty(this.showList.get(0).time) ? this.showList.get(0).eventTime : this.showList.get(0).time;
            long stamps = 0;
            try {
                stamps = DateUtils.dateToStamps(lastTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            session.edit().putLong("pushTime" + curDid, stamps).apply();
            rl_push_no_notification.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            iv_background.setVisibility(View.VISIBLE);
            iv_play_back.setVisibility(View.VISIBLE);
        } else {
            rl_push_no_notification.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            iv_background.setVisibility(View.GONE);
            iv_play_back.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Marks every loaded row read (shown and pending), then reloads the first page without type or
     * date filters.
     */
    private void readAll() {
        List<PushBean> list = new ArrayList<>();
        list.addAll(showList);
        list.addAll(historyList);
        for (PushBean pushBean : list) {
            pushBean.readed = "0";
            dm.updatePushDataReaded("0", pushBean.DBID);
        }
        historyList.clear();
        showList.clear();
        historyList = dm.getPushDataByDid(curDid, 0L);
        Collections.reverse(historyList);
        if (historyList.size() > 20) {
            for (int i = 0; i < 20; i++) {
                //先判断该数据是否已经添加，避免重复添加
                if (!showList.contains(historyList.get(i))) {
                    showList.add(historyList.get(i));
                }else {
                    dm.removePushData(curDid, historyList.get(i).DBID,historyList.get(i).DBID);
                }
            }
            for (int i = 0; i < 20; i++) {
                historyList.remove(0);
            }
        } else {
            if (historyList.size() > 0) {
                for (PushBean pushBean: historyList) {
                    if (!showList.contains(pushBean)) {
                        showList.add(pushBean);
                    } else {
                        dm.removePushData(curDid, pushBean.DBID, pushBean.DBID);
                    }
                }
            }
            historyList.clear();
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Pull-to-refresh: server mode re-requests types, users and events; local mode merges new rows
     * and ends the animation after 1.2 seconds.
     */
    @Override
    public void onRefresh() {
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            getEventType();
            getEventUser();
            getEventRefresh("-1");
        } else {
            refresh();
            mHandler.sendEmptyMessageDelayed(1001, 1200);
        }
    }

    /**
     * With rows shown, rows from the database query keyed on the top row's DBID are merged in
     * front, sorted by time and deduplicated. With none shown, the first page is reloaded.
     */
    private void refresh() {
        if (showList.size() > 0) {
            final String event = NotifyBean.getEvent(this,
                    typeList.get(typeClick), curDid);

            List<PushBean> _list = new ArrayList<>();

            _list.addAll(dm.getPushData(
                    curDid, event, time,
                    Long.parseLong(showList.get(0).DBID)));
            _list.addAll(showList);
            invertOrderList(_list);
            showList.clear();

            if (_list.size() > 0) {
                for (final PushBean item : _list) {
                    if (!showList.contains(item)) {
                        showList.add(item);
                    } else {
                        dm.removePushData(curDid, item.DBID, item.DBID);
                    }
                }
            }
        } else {
            historyList.clear();
            final String event = NotifyBean.getEvent(this,
                    typeList.get(typeClick), curDid);
            historyList = dm.getPushData(curDid, event, time, 0L);
            Collections.reverse(historyList);

            if (historyList.size() > 20) {
                for (int i = 0; i < 20; i++) {
                    if (!showList.contains(historyList.get(i))) {
                        showList.add(historyList.get(i));
                    } else {
                        dm.removePushData(curDid, historyList.get(i).DBID, historyList.get(i).DBID);
                    }
                }
                for (int i = 0; i < 20; i++) {
                    historyList.remove(0);
                }
            } else {
                if (historyList.size() > 0) {
                    for (final PushBean item : historyList) {
                        if (!showList.contains(item)) {
                            showList.add(item);
                        } else {
                            dm.removePushData(curDid, item.DBID, item.DBID);
                        }
                    }
                }
                historyList.clear();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Exchange sort, newest first, comparing each pair's time with the "yyyy-MM-dd HH:mm:ss"
     * pattern. Rows are swapped when the earlier one is older, so times of 10:00 and 11:00 end in
     * the order 11:00, 10:00. n rows take about n²/2 comparisons.
     */
    private List<PushBean> invertOrderList(List<PushBean> _list) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        //按时间倒序
        PushBean temp = new PushBean();
        for (int i = 0; i < _list.size() - 1; i++) {
            for (int j = i + 1; j < _list.size(); j++) {
                ParsePosition iPos = new ParsePosition(0);
                ParsePosition jPos = new ParsePosition(0);
                if (df.parse(_list.get(i).time, iPos).before(df.parse(_list.get(j).time, jPos))) {
                    temp = _list.get(i);
                    _list.set(i, _list.get(j));
                    _list.set(j, temp);
                }
            }
        }
        return _list;
    }

    /**
     * Server mode asks for the page after the last row's eventTime and ignores taps while a
     * request is running; local mode moves the next page from historyList.
     */
    @Override
    public void onLoadMore() {
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            if (showList.size() < 1) {
                mHandler.sendEmptyMessageDelayed(1001, 0);
                return;
            }
            String buoyId = showList.get(showList.size() - 1).eventTime;
            if (isLoadMore) {
                return;
            }
            isLoadMore = true;
            getEventPull(buoyId);
        } else {
            getDateFromHistory();
            mHandler.sendEmptyMessageDelayed(1001, 1200);
        }
    }

    /**
     * Suffix naming the lens of PreviewVersion 1 devices for channels "1" and "2"; other channels
     * and devices get "".
     */
    private String getH82Text(PushBean pushBean) {
        if (curDeviceInfo.PreviewVersion == 1) {
            if ("1".equals(pushBean.channel)) {
                return "（" + getString(R.string.tracking_ball_machine) + "）";
            } else if ("2".equals(pushBean.channel)) {
                return "（" + getString(R.string.panoramic_gun_machine) + "）";
            }
        }
        return "";
    }

    /**
     * Starts playback for a row. Cloud devices on Europe and America servers load the TS playlist.
     * Link devices need firmware support and an online state. Others stop any current playback,
     * reset progress and go through actionAfterConn, provided the device is online or has cloud.
     */
    private void playBack(PushBean bean, int position) {
        exitDialog.setCanceledOnTouchOutside(false);
        this.position = -1;
        adapter.notifyDataSetChanged();
        pushBean = bean;
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(bean.did);
        if ((ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) && curDeviceInfo != null && curDeviceInfo.cloudStorageSupport && !LinkDeviceType.isLinkUid(bean.did)) {
            // 欧洲或者美国服务器，且该设备支持云存储
            if (deviceInfo == null) {
                ToastUtil.showToast(this, getString(R.string.user_device_does_not_exist));
                return;
            }

            iv_play_back.setVisibility(View.GONE);
            startLinkPlayBackCloud(bean.time);
            positionTag = position;
        } else {
            if (LinkDeviceType.isLinkUid(bean.did)) {
                if (FList.getInstance().getDevice(bean.did) == null) {
                    ToastUtil.showToast(this, getString(R.string.user_device_does_not_exist));
                    return;
                }
                // 链畅设备判断版本是否支持
                if ((ErpCustom.isServerChina() || ErpCustom.isServerSgp() || !hasCloud)
                        && (TextUtils.isEmpty(bean.channel) || bean.channel.equals("0"))) {
                    ToastUtil.showToast(this, getString(R.string.link_fw_version_too_old_alert_msg));
                    return;
                }
                if (deviceState != 1) {
                    ToastUtil.showToast(this, getString(R.string.device_offline));
                    return;
                }

                iv_play_back.setVisibility(View.GONE);
                if (!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica()) {
                    parseLinkPlaybackTimeByPush(bean.time);
                    startLinkPlayBack(bean.channel);
                } else {
                    startLinkPlayBackCloud(bean.time);
                }
                positionTag = position;
            } else if ((deviceInfo != null && deviceInfo.getStatus() == 1) || hasCloud) {
                // 判断当前是否通过亿家云进行回放
                if (isObsPlayback) {
                    obsStopPlayback(true);
                    //需要回调后才回放。
                    isObsPlayback = true;
                } else {
                    stopPlayBack(true);
                }
                if (progressTimer != null)
                    progressTimer.cancel();
                timeTag = true;
                recordTime = 0;
                mProgress.setProgress(0);
                if (!TextUtils.isEmpty(bean.channel) && deviceInfo.PreviewVersion == 1) {
                    iPlayBackChannel = Integer.parseInt(bean.channel) - 1;
                    obsDevChannel = bean.channel;
                } else if (!TextUtils.isEmpty(bean.channel) && !DeviceUtils.isIPC(deviceInfo) && deviceInfo.getChannelSize() > 2) {
                    iPlayBackChannel = Integer.parseInt(bean.channel);
                    obsDevChannel = bean.channel;
                } else {
                    iPlayBackChannel = 0;
                    obsDevChannel = "1";
                }

                iv_play_back.setVisibility(View.GONE);

                // Zero bounds mark the record window unknown until the new record query fills
                // them.
                endTimeByMills = 0;
                startTimeByMills = 0;
                positionTag = position;
                actionAfterConn(bean);

            } else {
                ToastUtil.showToast(this, getString(R.string.device_offline));
            }
        }
    }

    /**
     * Connects first when no handle exists, the connector is idle and the device is online; the
     * connect result then starts playback. Otherwise the current recording is stopped and the stop
     * command's success reopens it.
     */
    private void startLinkPlayBack(String recordID) {
        mRecordID = recordID;
        if (mhandle < 0 && !peerConnector.isConnecting() && deviceState == 1) {
            mhandle = peerConnector.start(curDid, curDeviceInfo.password);
        } else {
            if (isToPlaying)
                return;
            isToPlaying = true;
            iv_play_back.setVisibility(View.VISIBLE);
            DevicesManage.getInstance().easyCamCloseStreamWithPBSession(curDid, mPlaybackSessionNo);
            mLoadingDialog.toShow();
            stopPlayBack(true,"", false);
        }
    }

    /**
     * Closes the current EasyCam recording session and sends a stop command without restarting.
     */
    private void stopLinkPlayBack() {
        iv_play_back.setVisibility(View.VISIBLE);
        DevicesManage.getInstance().easyCamCloseStreamWithPBSession(curDid, mPlaybackSessionNo);
        stopPlayBack(false, "", false);
    }

    /**
     * Computes the day bounds and play time, then resets the TS pipeline unless this is the first
     * call. With a cloud id it uses the known or queried cloud state; without one it registers the
     * device first (message 2201).
     */
    private void startLinkPlayBackCloud(String mPlayingTime) {
        mLoadingDialog.toShow();
        if (!TextUtils.isEmpty(mPlayingTime)) {
            Log.e("tanyi", "消息跳转过来播放 " + mPlayingTime);
            parseLinkPlaybackCloudTimeByPush(mPlayingTime);
        } else {
            initCurrentTime();
        }
        if (!isFirstLinkPlay) {
            if (isTsCloud) {
                StopPlayerTs(curDid, "0");
                if (isPlayingTS) {
                    isPlayingTS = false;
                    iv_play_back.setVisibility(View.GONE);
                }
                isPlayingEnd = false;
                isSeekIng = true;
                mStart3u8Time = mPlayIngTime;
                mSeekTime = mStart3u8Time;
                mTsList.clear();
                mPlayTsList.clear();
                mIsDownTs = true;
                mPlayLoadingLayout.setVisibility(View.VISIBLE);
                mLoadingDialog.toShow();
            }
        }
        isFirstLinkPlay = false;
        // An empty cloud id means the device must be registered before any cloud query.
        if (!TextUtils.isEmpty(curDeviceInfo.deviceId)) {
            if (TextUtils.isEmpty(mCloudState)) {
                ObsServerApi.queryEquDevice(this, curDeviceInfo.deviceId, mHandler);
            } else {
                showCloudStateLayout(mCloudState);
            }
        } else {
            mLoadingDialog.dismiss();
            getDevIdByEuropeMac(this, curDid, curDeviceInfo.mac, mHandler);
        }
    }

    /**
     * Stops the TS player and empties both segment lists without starting a new request; used when
     * another row is only being previewed.
     */
    private void stopLinkPlayBackCloud() {
        if (!isFirstLinkPlay) {
            if (isTsCloud) {
                StopPlayerTs(curDid, "0");
                if (isPlayingTS) {
                    isPlayingTS = false;
                    iv_play_back.setVisibility(View.GONE);
                }
                isPlayingEnd = false;
                isSeekIng = true;
                mStart3u8Time = mPlayIngTime;
                mSeekTime = mStart3u8Time;
                mTsList.clear();
                mPlayTsList.clear();
                mIsDownTs = true;
            }
        }
    }


    /**
     * Merges rows returned for the top row's DBID in front of the shown rows, keeping the first
     * copy of each.
     */
    private void getDateFromNew() {
        List<PushBean> _list = new ArrayList<>();

        _list.addAll(dm.getPushDataByDid(curDid, Long.parseLong(showList.get(0).DBID)));
        _list.addAll(showList);
        showList.clear();

        if (_list.size() > 0) {
            for (final PushBean item : _list) {
                if (!showList.contains(item)) {
                    showList.add(item);
                } else {
                    dm.removePushData(curDid, item.DBID, item.DBID);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the next 20 pending rows into the list, or all that remain when 20 or fewer; rows
     * already shown are deleted from the database.
     */
    private void getDateFromHistory() {
        if (historyList.size() > 20) {
            for (int i = 0; i < 20; i++) {
                if (!showList.contains(historyList.get(i))) {
                    showList.add(historyList.get(i));
                } else {
                    dm.removePushData(curDid, historyList.get(i).DBID, historyList.get(i).DBID);
                }
            }
            for (int i = 0; i < 20; i++) {
                historyList.remove(0);
            }
        } else {
            if (historyList.size() > 0) {
                for (final PushBean item : historyList) {
                    if (!showList.contains(item)) {
                        showList.add(item);
                    } else {
                        dm.removePushData(curDid, item.DBID, item.DBID);
                    }
                }
            }
            historyList.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Decodes a JPEG or PNG byte array; null data returns null, and null options decode with
     * defaults.
     */
    public static Bitmap byte2Bitmap(byte[] data, BitmapFactory.Options op) {
        Bitmap temp;
        if (data != null) {
            if (op != null) {
                temp = BitmapFactory.decodeByteArray(data, 0, data.length, op);
            } else {
                temp = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } else {
            temp = null;
        }
        return temp;
    }

    /**
     * Pauses whichever playback path is active. A child page opened from here sets isFinishing,
     * which skips the main-screen check once; pending command callbacks are then cleared.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ((ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) && hasCloud)
            toPlayPause();
        if (LinkDeviceType.isLinkUid(curDid)) {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                toPlayPause();
            } else {
                if (isToPlaying)
                    return;
                toPlayPauseVideo(false);
            }
        } else {
            if ((isObsPlayback && !obsPlaybackIsPause) || mediaCurState == 1) {
                controlPlay();
            }
        }
        if (isFinishing) {
            isFinishing = false;
            return;
        }
        if (isCanJumpMain()) {
            ActivityCollector.finishAll2();
        }
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Full-screen calendar popup anchored to the top bar. Its touches go to mGestureDetector, so
     * horizontal flings page the months.
     */
    private void showPopCalendar() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_push_time, null);
        initCalendarView(view);
        window = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(ll_top, Gravity.BOTTOM, 0, 0);

        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
            }
        });
    }

    /**
     * Binds the calendar and preselects today on the first opening in server mode. The current
     * fields are reset to today, and repeatLoadData may adjust them right after.
     */
    private void initCalendarView(View view) {
        currentTimeText = view.findViewById(R.id.tv_current_time);
        calendarView = view.findViewById(R.id.calendarview);
        if (isFirstShow) {
            isFirstShow = false;
            calendarView.setInitSelectedCalender(curYear, curMonth - 1, curDay);
        }
        setCalendarUpListeners(view);
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(System.currentTimeMillis());
        currentYear = month.get(Calendar.YEAR);
        currentMonth = month.get(Calendar.MONTH) + 1;
        currentDay = month.get(Calendar.DAY_OF_MONTH);
        hour = month.get(Calendar.HOUR_OF_DAY);
        minute = month.get(Calendar.MINUTE);
        seconds = month.get(Calendar.SECOND);
        selectTime = String.format("%02d:%02d:%02d", hour, minute, seconds);
    }

    private void setCalendarUpListeners(View view) {
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            view.findViewById(R.id.tv_record_reset).setVisibility(View.GONE);
        }
        view.findViewById(R.id.tv_record_reset).setOnClickListener(this);
        view.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        btnNextMonth = view.findViewById(R.id.iv_next_month);
        btnNextMonth.setOnClickListener(this);
        view.findViewById(R.id.bt_next_play_cancel).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    /**
     * 更新下个月按钮
     */
    private void updateNextMonth() {
        if (currentYear == curYear && currentMonth == curMonth) {
            btnNextMonth.setSelected(false);
            btnNextMonth.setClickable(false);
        } else {
            btnNextMonth.setSelected(true);
            btnNextMonth.setClickable(true);
        }
    }

    /**
     * Rebuilds the fling detector on each resume. A fling of more than 200 pixels leftward goes to
     * the next month (not past today's month), rightward to the previous one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1.getRawX() - e2.getRawX() > 200) {
                    if (currentYear == curYear && currentMonth == curMonth) {
                        return true;
                    }
                    calendarView.setNextViewMonthItem();//向左滑动
                    return true;
                } else if (e2.getRawX() - e1.getRawX() > 200) {
                    calendarView.setPrevViewMonthItem();//向右滑动
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Re-syncs the calendar with today. In the "all time" state, an empty marker set on today's
     * page is kept, and other pages are reset to today. A day chosen earlier in the current month
     * is reselected.
     */
    private void repeatLoadData() {
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(System.currentTimeMillis());

        curDay = month.get(Calendar.DAY_OF_MONTH);
        curYear = month.get(Calendar.YEAR);
        curMonth = month.get(Calendar.MONTH) + 1;
        if (currentYear == 0 && currentMonth == 0 && currentDay == 0) {
            if (calendarView.nDayBits.size() <= 0
                    && calendarView.getCurrentYear() == curYear && calendarView.getCurrentMonth() == curMonth
                    && currentMonth == curMonth && currentYear == curYear) {
                calendarView.setCurrentMonthItem(currentYear, currentMonth - 1, currentDay);
            } else {
                currentMonth = curMonth;
                currentYear = curYear;
                currentDay = 0;
                calendarView.nDayBits.clear();
                calendarView.updateCalendar();
            }
            currentDay = 0;
        }
        if (selectDay != 0 && curYear == selectYear && curMonth == selectMonth) {
            calendarView.month = String.format("%04d-%02d", curYear, curMonth);
            calendarView.setCurrentMonthItem(currentYear, currentMonth - 1, selectDay);
        }

        initCurrentTitle();
        updateNextMonth();
    }

    /**
     * Title in "year-MM" form, zero-padding months below 10.
     */
    private void initCurrentTitle() {
        String text = "";
        if (currentMonth < 10) {
            text = currentYear + "-0" + currentMonth;
        } else {
            text = currentYear + "-" + currentMonth;
        }
        currentTimeText.setText(text);
    }



	/**
	 * Creates the reconnect manager once and checks the device. On success, the row that triggered
	 * the check is played, provided it was given with a valid position, and the SD card is queried
	 * if still unknown; failures close the dialog.
	 */
	private void checkDev(final String did, final PushBean PushBean,final int position) {
		if (cmdManagerForRecoo == null) {
			cmdManagerForRecoo = new CmdManager();
			cmdManagerForRecoo.regReceiver(PushImgActivity.this, ReConnectManager.ACTIONS);
			ReConnectManager.getInstance().init(this, cmdManagerForRecoo, mCmdHandler, new ReConnCallback() {
				@Override
				public void onReConnectSuccess() {
					super.onReConnectSuccess();
					dismissCommonDialog();
					exitDialog.dismiss();
					exitDialog.setCanceledOnTouchOutside(true);
					adapter.notifyDataSetChanged();
					if (PushBean != null && position != -1){
						playBack(PushBean, position);
					}
					if (!hasSdcard){
						getSdcardInfo(curDid);
					}
				}

				@Override
				public void onReConnectFailed() {
					super.onReConnectFailed();
					exitDialog.dismiss();
					showToast(com.velleno.p6slite.R.string.device_connect_failed);
				}

				@Override
				public void onTimeOut() {
					super.onTimeOut();
					exitDialog.dismiss();
					showToast(com.velleno.p6slite.R.string.device_connect_failed);
				}

				@Override
				public void onReBindTip() {
					super.onReBindTip();
					exitDialog.dismiss();
				}
			});
		}
		ReConnectManager.getInstance().checkFirst(did);
	}

	/**
	 * Request 1000 is the alarm settings page; an OK result closes this screen. Request 100 is the
	 * cloud purchase page: the main-screen jump is allowed again and the next play rechecks cloud
	 * storage.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1000) {
			finish();
			return;
		}
		if (requestCode == 100) {
			setCanJumpMain(true);
			isFirstLoadObs = true;
		}
	}


	/**
	 * Parses the message day and picks the source. Without cloud support on an empty OBS root,
	 * after the first load, or on Europe and America servers, it replays cloud records of the day
	 * or queries the SD card. Otherwise, on the first load, PushObsManager decides through
	 * initPlayback.
	 */
	private void actionAfterConn(PushBean PushBean) {
		parsePlaybackTimeByPush(PushBean.time);
		myYear = Integer.toString(myCurrentYear);
		myMonth = Integer.toString(myCurrentMonth);
		myDay = Integer.toString(myCurrentDay);

		if (!curDeviceInfo.cloudStorageSupport && ObsHttp.isObsRootEmpty() || !isFirstLoadObs
				|| ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
			//说明该设备还没开通obs,或者obs没开通和未开通obs是一样逻辑
			if (isObsNotOpen) {
				if (!isFinishing()){
					if (!exitDialog.isShowing()) exitDialog.show();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (exitDialog != null && exitDialog.isShowing()){
								showNoDataView(3);
								exitDialog.dismiss();
							}
						}
					},500);
				}
				return;
			}
			if (isObsPlayback) {
				handler.removeMessages(230);
				handler.sendEmptyMessage(220);
				// The day window runs from "000000" to "240000" in "%04d%02d%02d %s" form.
				obsGetRecordInfoByDay(String.format(Locale.ENGLISH, "%04d%02d%02d %s",
								myCurrentYear, myCurrentMonth, myCurrentDay,"000000"),
						String.format(Locale.ENGLISH, "%04d%02d%02d %s",
								myCurrentYear, myCurrentMonth, myCurrentDay,"240000")
						, obsDevID,obsDevChannel,"0", userId, PushBean.time);
				showCloudRecord();
			} else {
				getRecordData(myYear, myMonth, myDay);
			}
		} else {
			isFirstLoadObs = false;
			if (userId > -1) {
				obsDevID = curDeviceInfo.deviceId;
				if (!TextUtils.isEmpty(PushBean.time)) {
					initPlayback(PushBean.time);
				} else {
					initPlayback("");
				}
			}
		}

	}

	/**
	 * Switches to OBS mode: an SD playback still running is stopped, cloud sound is set by
	 * permission and the empty view is shown.
	 */
	private void showCloudRecord() {
		isObsPlayback = true;
		if (mediaCurState != 0) {
			stopPlayBack(true);
		}
		controlCloudSoundByDefault();
		showNoDataView(1);
	}

	/**
	 * Shows the no-playback view of the given type over the background image.
	 */
	private void showNoDataView(int type) {
		ViewControlUtil.showNoDataView(false,noPlaybackControl,iv_background,type);
	}


	/**
	 * 通过time去解析时间，如果解析失败则获取当前时间
	 *
	 * @param time
	 */
	private void parsePlaybackTimeByPush(String time) {
		try {// 当获取不到指定的时间，解析后会直接走catch，赋值为系统时间
			myCurrentYear = Integer.parseInt(time.split(" ")[0].split("-")[0]);
			myCurrentMonth = Integer.parseInt(time.split(" ")[0].split("-")[1]);
			myCurrentDay = Integer.parseInt(time.split(" ")[0].split("-")[2]);

			int hour = Integer.parseInt(time.split(" ")[1].split(":")[0]);
			int minute = Integer.parseInt(time.split(" ")[1].split(":")[1]);
			int second = Integer.parseInt(time.split(" ")[1].split(":")[2]);
			myHour = String.format(Locale.ENGLISH, "%02d", hour);
			myMinute = String.format(Locale.ENGLISH, "%02d", minute);
			mySecond = String.format(Locale.ENGLISH, "%02d", second);
		}catch (Exception e){
			Calendar mycalendar = Calendar.getInstance();
			mycalendar.setTimeInMillis(System.currentTimeMillis());
			myCurrentYear = mycalendar.get(Calendar.YEAR);
			myCurrentMonth = mycalendar.get(Calendar.MONTH) + 1;
			myCurrentDay = mycalendar.get(Calendar.DAY_OF_MONTH);
		}
		currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", myCurrentYear, myCurrentMonth, myCurrentDay);
	}

	/**
	 * Numbers are parsed only to validate the parts; the original strings build "yyyyMMdd HHmmss"
	 * inputs. Any exception is swallowed, so the day bounds and play time keep their previous
	 * values.
	 */
	private void parseLinkPlaybackCloudTimeByPush(String time) {
		try {
			String myCurrentYear = time.split(" ")[0].split("-")[0];
			Integer.parseInt(myCurrentYear);
			String myCurrentMonth = time.split(" ")[0].split("-")[1];
			Integer.parseInt(myCurrentMonth);
			String myCurrentDay = time.split(" ")[0].split("-")[2];
			Integer.parseInt(myCurrentDay);

			int hour = Integer.parseInt(time.split(" ")[1].split(":")[0]);
			int minute = Integer.parseInt(time.split(" ")[1].split(":")[1]);
			int second = Integer.parseInt(time.split(" ")[1].split(":")[2]);
			String myHour = String.format(Locale.ENGLISH, "%02d", hour);
			String myMinute = String.format(Locale.ENGLISH, "%02d", minute);
			String mySecond = String.format(Locale.ENGLISH, "%02d", second);

			astrictMinTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " " + "000000");
			astrictMaxTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " " + "235959");
			mPlayIngTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " "
					+ myHour + myMinute + mySecond);
			Log.e("tanyi", "当前播放时间戳" + mPlayIngTime);
		}catch (Exception e){

		}

	}

	/**
	 * 以当天日期初始化obs回放限制时间戳
	 */
	private void initCurrentTime() {
		Calendar mycalendar = Calendar.getInstance();
		mycalendar.setTimeInMillis(System.currentTimeMillis());
		int year = mycalendar.get(Calendar.YEAR);
		int month = mycalendar.get(Calendar.MONTH) + 1;
		int date = mycalendar.get(Calendar.DAY_OF_MONTH);
		String myCurrentYear = String.format(Locale.ENGLISH, "%04d", year);
		String myCurrentMonth = String.format(Locale.ENGLISH, "%02d", month);
		String myCurrentDay = String.format(Locale.ENGLISH, "%02d", date);
		astrictMinTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " " + "000000");
		astrictMaxTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " " + "235959");
	}

	/**
	 * 通过time解析消息对应的回放时间戳
	 *
	 */
	private void parseLinkPlaybackTimeByPush(String time) {
		try {
			String myCurrentYear = time.split(" ")[0].split("-")[0];
			String myCurrentMonth = time.split(" ")[0].split("-")[1];
			String myCurrentDay = time.split(" ")[0].split("-")[2];

			int hour = Integer.parseInt(time.split(" ")[1].split(":")[0]);
			int minute = Integer.parseInt(time.split(" ")[1].split(":")[1]);
			int second = Integer.parseInt(time.split(" ")[1].split(":")[2]);
			
			mMessagePlayBackTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " "
					+ String.format(Locale.ENGLISH, "%02d", hour) + String.format(Locale.ENGLISH, "%02d",minute) + String.format(Locale.ENGLISH, "%02d",second));
			
		}catch (Exception e){
			Log.e("dq", e.getMessage());
		}
	}

	/**
	 * Restarts the wait countdown and lets PushObsManager choose the source. Its callbacks offer
	 * the purchase page when storage is not opened, fall back to the SD card, start cloud
	 * playback, or show no data.
	 */
	private void initPlayback(String jumpTime) {
		handler.removeMessages(230);//每次播放都更新下
		handler.sendEmptyMessage(220);
		PushObsManager obsManager = new PushObsManager(userId, curDeviceInfo.getDid(), "", Integer.parseInt(obsDevChannel), mCmdManager, mCmdHandler);
		obsManager.showPlayback(curDeviceInfo.deviceId, jumpTime, new ObsInitCallback() {
			@Override
			public void cloudPlayback(final int type) {
				exitDialog.dismiss();
				isObsNotOpen = true;
				// Hosts, and guests with both playback and push access, get the purchase page;
				// others get the no-card or no-data view.
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3())){
					if (DeviceUtils.isHost(curDeviceInfo.getAttr3())){
						showOpenObs();
					}else if (DeviceUtils.isGuest(curDeviceInfo.getAttr3()) && AccessUtils.hasPlaybackAccess(PushImgActivity.this, curDeviceInfo)
							&& AccessUtils.hasPushAccess(curDeviceInfo)){
						showOpenObs();
					}else {
						// A low-power device with no card reported shows the no-card text instead
						// of a generic empty view.
						if (!hasSdcard && obsManager.mSdcardStatus == -1 && curDeviceInfo.isLowPower){
							isNotPlayBack = true;
							showNoDataView(3);
							tv_data_content.setText(R.string.no_TFCard);
						}else {
							showNoDataView(2);
						}

					}
				}else {
					if (!hasSdcard && obsManager.mSdcardStatus == -1 && curDeviceInfo.isLowPower){
						isNotPlayBack = true;
						showNoDataView(3);
						tv_data_content.setText(R.string.no_TFCard);
					}else {
						showNoDataView(2);
					}

				}
			}


			@Override
			public void sdcardPlayback() {
				isObsPlayback = false;
				getRecordData(myYear, myMonth, myDay);
			}

			@Override
			public void playCloudPlayback(List<RecordListVO> cloudLists, String deviceId, String startTime, String endTime) {
				curDeviceInfo.deviceId = deviceId;
				obsDevID = deviceId;
				startCloudPlayback(cloudLists, deviceId, startTime, endTime, jumpTime);
			}

			@Override
			public void noData() {
				exitDialog.dismiss();
				showCloudRecord();
				if (!hasSdcard && obsManager.mSdcardStatus == -1 && curDeviceInfo.isLowPower){
					isNotPlayBack = true;
					showNoDataView(3);
					tv_data_content.setText(R.string.no_TFCard);
				}else {
					showNoDataView(2);
				}
			}
		});
	}

	/**
	 * Shows the cloud purchase banner; its button opens the offline web page with request code 100
	 * and blocks the main-screen jump meanwhile.
	 */
	private void showOpenObs(){
		llOpenObs.setVisibility(View.VISIBLE);
		btnOpenObs.setOnClickListener(v -> {
			Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
			intent.putExtra("did", curDeviceInfo.getDid());
			intent.putExtra("OBS_TYPE",0);
			setCanJumpMain(false);
			startActivityForResult(intent,100);
		});
	}

	/**
	 * Without a card it shows the no-card view at once. Fast-playback devices start streaming
	 * before the record query; others wait for records to exist.
	 */
	private void getRecordData(String myYear, String myMonth, String myDay) {
		if (!hasSdcard){
			exitDialog.dismiss();
			handler.removeMessages(230);
			isNotPlayBack = true;
			showNoDataView(3);
			tv_data_content.setText(R.string.no_TFCard);
			return;
		}
		handler.removeMessages(230);
		handler.sendEmptyMessage(220);
		if (curDeviceInfo.isFastPlayback){
			startPlayBack();
		}
		querySdRecordDelay();
	}

	/**
	 * After 2 seconds queries the whole day's recordings. A non-empty result fills remoteFileList
	 * and the time window, and starts playback unless it already started. Results are ignored when
	 * paused or switched to cloud.
	 */
	private void querySdRecordDelay(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DevicesManage.getInstance().getRecordInfoByDay(curDeviceInfo.getDid(),
						iPlayBackChannel, curDeviceInfo.getChannelSize(), "all",
						myYear, myMonth, myDay, new DevRetCallback.GetRecordInfoByDayListener() {
							@Override
							public void onSuccess(final List<RecordListVO> recordList) {
								if (isPause || isObsPlayback){
									return;
								}
								remoteFileList.clear();
								if (recordList == null || recordList.isEmpty()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isNotPlayBack = true;
											showNoDataView(3);
											exitDialog.dismiss();
											handler.removeMessages(230);
										}
									});

									return;
								}

								isNotPlayBack = false;
								for (RecordListVO recordListVO : recordList) {
									remoteFileList.add(new RemoteFile(TimeUtils.formatP6SToMills(recordListVO.getStart_time()),
											TimeUtils.formatP6SToMills(recordListVO.getEnd_time()),recordListVO.getType()));
								}
								ppcsStartTime = recordList.get(0).getStart_time();
								startTimeByMills = middleTimeLong = remoteFileList.get(0).getStartT();
								ppcsEndTime = recordList.get(recordList.size() - 1).getEnd_time();
								endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();
								if (!curDeviceInfo.isFastPlayback) {

									startPlayBack();
								}
							}

							@Override
							public void onFail(final String s) {
								if (isPause) return;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showNoDataView(3);
										// Specific failure codes pick specific texts; any other
										// code shows the generic no-video text.
										if ("-1859583996".equals(s)) {
											tv_data_content.setText(mContext.getString(R.string.error_other_user_used));
										} else if ("-1859583995".equals(s)) {
											tv_data_content.setText(mContext.getString(R.string.low_power_dev_update_tips));
										} else {
											tv_data_content.setText(mContext.getString(R.string.no_video_data));
										}
										exitDialog.dismiss();
										handler.removeMessages(230);
									}
								});
							}
						});
			}
		},2000);
	}

	/**
	 * Plays from 5 seconds before the message: a message time of 12:00:03 starts at 11:59:58, and
	 * the day's end is used when no end is known. Registers the monitor and this activity (channel
	 * 10000) as AV listeners and marks the state playing.
	 */
	private void startPlayBack() {
		ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d",
				Integer.parseInt(myYear), Integer.parseInt(myMonth),
				Integer.parseInt(myDay), Integer.parseInt(myHour), Integer.parseInt(myMinute),
				Integer.parseInt(mySecond));
		try {
			long l = dateToStamp(ppcsStartTime);
			ppcsStartTime = stampToDate(l -5000);
		} catch (ParseException e) {
			// A malformed start time ends in an unchecked exception instead of being ignored.
			throw new RuntimeException(e);
		}
		if (TextUtils.isEmpty(ppcsEndTime)) {
			ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59",
					Integer.parseInt(myYear), Integer.parseInt(myMonth), Integer.parseInt(myDay));
		}
		max = 30;
		String did = curDeviceInfo.getDid();
		mSingleMonitor.setDID(did);
		mSingleMonitor.setMchannel(iPlayBackChannel);
		DevicesManage.getInstance().regAVListener(did, iPlayBackChannel, mSingleMonitor);
		DevicesManage.getInstance().regAVListener(did, 10000, this);
		//历史流回放
		if (curDeviceInfo.isHistoryStreamSupport){
			DevicesManage.getInstance().playbackStart(did, iPlayBackChannel,curDeviceInfo.getChannelSize(),
					"all", ppcsStartTime,ppcsEndTime,curPlaybackStream);
		}else {
			DevicesManage.getInstance().playbackStart(did, iPlayBackChannel,curDeviceInfo.getChannelSize(),
					"all", ppcsStartTime,ppcsEndTime,"main");
		}
		mediaCurState = 1;
		controlBackSoundByDefault();
	}

    /**
     * 开始播放云录像
     */
    private void startCloudPlayback(List<RecordListVO> obsFileList, String did, String startTime, String endTime, String playTime) {
        isObsPlayback = true;
        if (mediaCurState != 0) {
            stopPlayBack(true);
        }
        controlCloudSoundByDefault();
        showNoDataView(1);
        // 取消播放等待
        handler.removeMessages(230);
        handler.sendEmptyMessage(220);

        final long eStartTime = Long.parseLong(obsFileList.get(0).getStart_time());
        Long.parseLong(obsFileList.get(obsFileList.size() - 1).getEnd_time());
        LogUtils.e("liev_", "startTime:" + eStartTime + " getEnd_time:" + Long.parseLong(obsFileList.get(0).getEnd_time()));

        long jumpTime = 0;

        if (!TextUtils.isEmpty(playTime)) {
            try {

                jumpTime = DateUtils.dateToStamps(playTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // 从回放时间的前 5 秒开始
        String obsStartTime1 = jumpTime != 0 ? ObsTimeParser.timeMill2Date(jumpTime - 5000) : "";

        remoteFileList = ObsJsonParser.obsFile2RemoteFile(obsFileList,startTime);
        mSingleMonitor.setDID(did);
        mSingleMonitor.setMchannel(Integer.parseInt(obsDevChannel));
        DevicesManage.getInstance().obsRegAVListener(did, Integer.parseInt(obsDevChannel), mSingleMonitor);
        DevicesManage.getInstance().obsRegAVListener(did, 10000, this);
        obsGetIFrameByTime(did, obsDevChannel, "0", obsStartTime1, startTime, endTime, userId);
    }

    /**
     * Adds 30 seconds and formats "yyyy-MM-dd HH:mm:ss"; Calendar carries minute or day overflow.
     */
    public String addOrSub(String mJumpTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date(DateUtils.dateToStamps(mJumpTime));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, 30);
        return format.format(calendar.getTime());
    }

    /**
     * Steps one day forward from the selected date, or from the current one when none is chosen.
     * Calendar normalises overflow, so the 31st plus one becomes the 1st of the next month.
     */
    private void nextDay() throws ParseException {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, selectYear == 0 ? currentYear : selectYear);

        calendar.set(Calendar.MONTH, (selectMonth == 0 ? currentMonth : selectMonth) - 1);
        calendar.set(Calendar.DATE, selectDay == 0 ? currentDay : selectDay);
        calendar.add(Calendar.DATE, 1);
        setTime(calendar);
    }

    /**
     * Steps one day back; day 1 minus one becomes the last day of the previous month.
     */
    private void backDay() throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectYear == 0 ? currentYear : selectYear);
        calendar.set(Calendar.MONTH, (selectMonth == 0 ? currentMonth : selectMonth) - 1);
        calendar.set(Calendar.DATE, selectDay == 0 ? currentDay : selectDay);
        calendar.add(Calendar.DATE, -1);
        setTime(calendar);
    }

    /**
     * Applies a new day in server mode, ignored while a refresh is running. It updates the label
     * and next-day button like a calendar pick, then reloads types, users and events.
     */
    private void setTime(Calendar calendar) {
        if (!isFinish) {
            return;
        }
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
        selectYear = currentYear;    //只是默认选择且初始化设定当前的时间
        selectMonth = currentMonth;
        selectDay = currentDay;
        time = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        if (curMonth == currentMonth && curYear == currentYear && curDay == currentDay) {
            tv_time.setText(getString(R.string.today));
            iv_next_day.setBackground(getDrawable(R.mipmap.fy_02));
            rl_next_day.setClickable(false);
        } else {
            tv_time.setText(time);
            iv_next_day.setBackground(getDrawable(R.mipmap.fy_02_playback));
            rl_next_day.setClickable(true);
        }
        showCommonDialog(false);
        showList.clear();
        adapter.notifyDataSetChanged();
        isSet = false;
        getEventType(); // 消息类型 --1
        getEventUser(); // 消息人名 --2
        getEventRefresh("-1"); // 消息列表 --3
    }

    /**
     * 按时间获取云录像 IFrame 并开始播放
     *
     * @param deviceId 设备ID
     * @param channel 通道号
     */
    private void obsGetIFrameByTime(final String deviceId, final String channel, String type, String startTime, String mimTime, String maxTime, long userId) {
        ObsApi.obsGetIFrameByTime(deviceId, channel, "0", startTime, mimTime, maxTime, userId, new ObsRetListener() {
            @Override
            public void retObsFile(OBS_FILE obs_file) {
                if (obs_file == null) {
                    // 该 channel 下面没有 iframe 数据
                    exitDialog.dismiss();
                    handler.sendEmptyMessage(401);
                    return;
                }
                String didMiddleNumber = DIDUtils.getDidMiddleNumber(curDeviceInfo.getDid());
                max = obs_file.duration / 1000;
                if (max <= 0 || max > 30) {
                    max = 30;
                }
                mProgress.setMax(max);

                if (positionTag != -1) {
                    position = positionTag;
                    positionTag = -1;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                if (DevicesManage.getInstance().obsPlaybackPrepare(channel, didMiddleNumber) == 0) {
                    DevicesManage.getInstance().obsPlaybackStart(deviceId, channel, new ObsPlayListener() {
                        @Override
                        public void onPlay() {
                            exitDialog.dismiss();
                            // The first cloud frame cancels the 15-second timeout before it fires.
                            handler.removeMessages(230);// 有视频数据，取消等待
                            handler.sendEmptyMessage(402);
                        }
                    });
                }
            }

            @Override
            public void retObsRecordList(List<RecordListVO> obsFileList) {

            }

            @Override
            public void getInfoByMonth(String s) {

            }
        });

    }

    /**
     * Stops SD playback only when the monitor is bound and something is playing. Closing releases
     * both AV listeners and sound, resets the state and time window, and with tag also clears the
     * picture and bar.
     */
    private void stopPlayBack(boolean tag) {
        if (!TextUtils.isEmpty(mSingleMonitor.getDID())) { // 非正在拉流状态时，不停止
            if (mediaCurState != 0) {
                String did = curDeviceInfo.getDid();
                DevicesManage.getInstance().playbackClose(did, iPlayBackChannel);
                DevicesManage.getInstance().unregAVListener(did, iPlayBackChannel, mSingleMonitor);
                DevicesManage.getInstance().unregAVListener(did, 10000, this);
                if (isOpenSound) {
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                    isOpenSound = false;
                }
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                in_iMsec = 0;
                mediaCurState = 0;
                remoteFileList.clear();
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
                middleTimeLong = 0;
                startTimeByMills = 0;
                endTimeByMills = 0;
                if (tag) {
                    // 断开 或者 停止 都需要清空屏幕
                    mSingleMonitor.clearDraw();
                    // 清空进度
                    mProgress.setProgress(0);
                    showNoDataView(1);
                }
            }
        }
    }

    /**
     * 删除报警事件
     * @param eventId 报警事件id
     * @param position
     */
    private void delEvent(String eventId, int position) {
        String name = session.getString("username", "");
        userId = session.getLong(name + "_userId", -1);
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("userId", userId);
        params.put("did", curDid);
        EasyHttp.getInstance().postJson(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/del-event", params,
                new EasyLoadingCallback(exitDialog) {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.e("del success");
                        showList.remove(position);
                        adapter.notifyDataSetChanged();
                        showToast(R.string.share_delete_success);

                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e("del error:" + errorMessage);
                        showToast(R.string.delete_failed);
                        return true;
                    }
                });
    }

    /**
     * 读取报警事件
     * @param eventId 报警事件id
     * @param position
     */
    private void readEvent(String eventId, int position) {
        String name = session.getString("username", "");
        userId = session.getLong(name + "_userId", -1);
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("userId", userId);
        params.put("did", curDid);
        LogUtil.e(ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/read-event", params.toString());
        EasyHttp.getInstance().postJson(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/read-event", params,
                new EasyLoadingCallback(null) {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.e("read success");
                        showList.get(position).readState = 1;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e("read error" + errorMessage);
                        return true;
                    }
                });
    }

    /**
     * 获取报警事件列表
     * @param refreshId
     */
    private void getEventRefresh(String refreshId) {
        String name = session.getString("username", "");
        userId = session.getLong(name + "_userId", -1);
        String str = String.format(Locale.getDefault(), "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        String event = NotifyBean.getEvent(this, typeList.get(typeClick), curDid);
        Map<String, Object> params = new HashMap<>();
        params.put("did", curDid);
        params.put("action", "refresh");
        params.put("buoyId", refreshId);  // 刷新 传 -1
        params.put("channel", "all");
        if ("-1".equals(event)) {
            event = "";
        }
        params.put("type", !TextUtils.isEmpty(event) ? event : "all");
        params.put("userId", userId);
        params.put("dateTime", str);
        params.put("timeZone", TimeZone.getDefault().getID());
        params.put("userName", (userClick == -1 || getResources().getString(R.string.record_all).equals(userList.get(userClick))) ? "" : userList.get(userClick));
        isFinish = false;
        EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/get-event", params,
                new EasyLoadingCallback(null) {
                    @Override
                    public void onSuccess(String s) {
                        if (isFinishing()) {
                            return;
                        }
                        isFinish = true;

                        dismissCommonDialog();
                        String data = LoginDataUtils.getData(s);
                        try {
                            JSONObject object = new JSONObject(data);
                            ArrayList<PushBean> list = LoginDataUtils.getEvent(object.getString("entries"));
                            showList.clear();
                            showList.addAll(list);
                            if (showList.size() > 0) {
                                rl_push_no_notification.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);

                                iv_background.setVisibility(View.VISIBLE);
                                iv_play_back.setVisibility(View.VISIBLE);

                            } else {
                                rl_push_no_notification.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);

                                iv_background.setVisibility(View.GONE);
                                iv_play_back.setVisibility(View.GONE);
                            }
                            // The read time saved here is the moment of the reply rather than the
                            // newest row's time.
                            session.edit().putLong("pushTime" + curDid, System.currentTimeMillis()).apply();
                            adapter.notifyDataSetChanged();
                            mHandler.sendEmptyMessageDelayed(1001,0);
                            if (isFirstRefresh) {
                                isFirstRefresh = false;
                                setData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e(errorMessage);
                        if (isFinishing()) {
                            return true;
                        }
                        isFinish = true;

                        dismissCommonDialog();
                        mHandler.sendEmptyMessageDelayed(1001,1200);
                        return super.onFail(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 获取消息类型列表
     */
    private void getEventType() {
        // 请求 消息类型
        Map<String, Object> params = new HashMap<>();
        params.put("did", curDid);
        EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/get-type-list", params,
                new EasyLoadingCallback(null) {
                    @Override
                    public void onSuccess(String s) {
                        if (isFinishing()) {
                            return;
                        }
                        String data = LoginDataUtils.getData(s);
                        try {
                            JSONObject object = new JSONObject(data);
                            ArrayList<String> list = LoginDataUtils.getEventType(object.getString("entries"));
                            typeList.clear();
                            typeList.add(getResources().getString(R.string.all_event));
                            for (String a : list) {
                                if ("10111".equals(a)) {
                                    typeList.add(getResources().getString(R.string.al_face_follow));
                                } else if ("10110".equals(a)) {
                                    typeList.add(getResources().getString(R.string.al_face_stanger));
                                } else {
                                    typeList.add(NotifyBean.getEventName(PushImgActivity.this, a));
                                }
                            }
                            Collections.sort(typeList, (lhs, rhs) -> {
                                return Integer.parseInt(TextUtils.isEmpty(NotifyBean.getEvent(mContext, lhs, curDid)) ? "-1" : NotifyBean.getEvent(mContext, lhs, curDid))
                                        - Integer.parseInt(!TextUtils.isEmpty(NotifyBean.getEvent(mContext, rhs, curDid)) ? NotifyBean.getEvent(mContext, rhs, curDid) : "-1");
                            });
                            adapterType.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e(errorMessage);
                        if (isFinishing()) {
                            return true;
                        }
                        mHandler.sendEmptyMessageDelayed(1001,1200);
                        return super.onFail(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 获取消息人名列表
     */
    private void getEventUser() {
        Map<String, Object> params = new HashMap<>();
        params.put("did", curDid);
        EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/get-user-list", params,
                new EasyLoadingCallback(null) {
                    @Override
                    public void onSuccess(String s) {
                        if (isFinishing()) {
                            return;
                        }
                        String data = LoginDataUtils.getData(s);
                        try {
                            JSONObject object = new JSONObject(data);
                            ArrayList<String> list = LoginDataUtils.getEventUser(object.getString("entries"));
                            userList.clear();
                            for (String a : list) {
                                if (!TextUtils.isEmpty(a) && !"null".equals(a)) {
                                    userList.add(a);
                                }
                            }

                            Collator collator = Collator.getInstance(Locale.CHINESE);
                            Collections.sort(userList, (lhs, rhs) -> {
                                return collator.compare(lhs, rhs);
                            });
                            userList.add(0, getResources().getString(R.string.record_all));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e(errorMessage);
                        if (isFinishing()) {
                            return true;
                        }
                        mHandler.sendEmptyMessageDelayed(1001,1200);
                        return super.onFail(errorCode, errorMessage);
                    }
                });
    }

    /**
     *  日历控件上有消息的日期打点显示
     * @param time
     */
    private void getDateEvent(String time) {
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            showCommonDialog();
            Map<String, Object> params = new HashMap<>();
            params.put("did", curDid);
            params.put("userId", userId);
            params.put("timeZone", TimeZone.getDefault().getID());
            params.put("month", time);
            EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/date-event", params, new EasyLoadingCallback(null) {
                @Override
                public void onSuccess(String s) {
                    dismissCommonDialog();
                    String data = LoginDataUtils.getData(s);
                    try {
                        JSONObject object = new JSONObject(data);
                        ArrayList<DateEventBean> list = LoginDataUtils.getDateEvent(object.getString("list"));
                        if (list != null && list.size() > 0) {
                            calendarView.init(time, list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean onFail(int errorCode, String errorMessage) {
                    dismissCommonDialog();
                    return super.onFail(errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Requests the next server page after buoyId with the same filters as getEventRefresh and
     * appends it; the wait dialog is passed to the callback.
     */
    private void getEventPull(String buoyId) {
        String date = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        String ObsType = NotifyBean.getEvent(PushImgActivity.this, typeList.get(typeClick), curDid);
        Map<String, Object> map = new HashMap<>();
        map.put("did", curDid);
        map.put("action", "pull");
        map.put("buoyId", buoyId);
        map.put("channel", "all");
        map.put("userId", userId);
        map.put("type", !"-1".equals(ObsType) && !TextUtils.isEmpty(ObsType) ? ObsType : "all");
        map.put("dateTime", date);
        map.put("timeZone", TimeZone.getDefault().getID());
        map.put("userName", userClick == -1 || getResources().getString(R.string.record_all).equals(userList.get(userClick)) ? "" : userList.get(userClick));
        EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/get-event", map, new EasyLoadingCallback(exitDialog) {
            @Override
            public void onSuccess(String data) {
                isLoadMore = false;
                String result = LoginDataUtils.getData(data);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String entries = jsonObject.getString("entries");
                    showList.addAll(LoginDataUtils.getEvent(entries));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessageDelayed(1001, 1200);
            }

            @Override
            public boolean onFail(int code, String msg) {
                isLoadMore = false;
                mHandler.sendEmptyMessageDelayed(1001, 1200);
                return super.onFail(code, msg);
            }
        });
    }


    /**
     * Turns cloud audio off, sends an unpause, unregisters the OBS listeners and stops the stream.
     * With b it also clears the picture and bar.
     */
    private void obsStopPlayback(boolean b) {
        obsAudioPlayEnable = false;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
        obsPlaybackIsPause = false;
        DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
        if (isObsPlayback) {
            isObsPlayback = false;
        }
        DevicesManage.getInstance().obsUnregAVListener();

        DevicesManage.getInstance().obsPlaybackStop(obsDevID, obsDevChannel);
        remoteFileList.clear();
        if (b) {
            mSingleMonitor.clearDraw();
            mProgress.setProgress(0);
            showNoDataView(1);
        }
    }

    /**
     * Decides whether SD playback sound is enabled. Shared devices with an empty, "null" or
     * negative attr3 skip it, as do devices with a positive attr3 lacking permission "5"; a Wi-Fi
     * name containing "ZWAP" bypasses both checks. The call runs only while playing.
     */
    private void controlBackSoundByDefault() {
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")) {
            if ((TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                return;
            }
        }
        if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !permissionList.contains("5")) {
            return;
        }
        String did = curDeviceInfo.getDid();
        if (mediaCurState == 1) {
            DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
            isOpenSound = true;
        }
    }

    /**
     * Same permission checks as controlBackSoundByDefault; when they pass, cloud audio is enabled.
     */
    private void controlCloudSoundByDefault() {
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")) {
            if ((TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                return;
            }
        }
        if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !permissionList.contains("5")) {
            return;
        }
        obsAudioPlayEnable = true;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
    }

    /**
     * Queries the day's cloud records. The window is clamped to the day, start = max(first record,
     * day start) and end = min(last record, day end), then the I-frame lookup starts five seconds
     * before the seek time. A null list posts no-data.
     */
    private void obsGetRecordInfoByDay(final String startTime, final String endTime, final String did, final String chanel, String type, final long logId, String seekTime) {
        ObsApi.obsGetRecordInfoByDay(startTime, endTime, did, chanel, type, logId, new ObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> _list) {
                handler.removeMessages(230);
                if (!isObsPlayback) {
                    return;
                }
                // This message has no what, so it reaches handler with what 0, which no case
                // handles.
                Message m = Message.obtain();
                if (_list == null) {
                    m.arg1 = 0;
                    handler.sendMessage(m);
                    handler.sendEmptyMessage(401);
                    return;
                }
                controlCloudSoundByDefault();
                m.arg1 = 1;
                handler.sendMessage(m);
                handler.sendEmptyMessage(220);
                obsList = _list;
                long startDate = ObsJsonParser.time2Mills(startTime);
                long endDate = ObsJsonParser.time2Mills(endTime);
                long recordStartTime = Long.parseLong(_list.get(0).getStart_time());
                long recordEndTime = Long.parseLong(_list.get(_list.size() - 1).getEnd_time());
                LogUtils.e("liev_", "startTime:" + recordStartTime + " getEnd_time:" + Long.parseLong(_list.get(0).getEnd_time()));
                if (recordStartTime > startDate) {
                    startTimeByMills = recordStartTime;
                } else {
                    startTimeByMills = startDate;
                }
                if (recordEndTime < endDate) {
                    endTimeByMills = recordEndTime;
                } else endTimeByMills = endDate;
                long time = 0;
                if (!TextUtils.isEmpty(seekTime)) {
                    try {
                        time = DateUtils.dateToStamps(seekTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                String startTimme = "";
                if (time != 0) {
                    // 从跳转时间前5秒开始播放
                    startTimme = ObsTimeParser.timeMill2Date(time - 5000);
                }
                remoteFileList = ObsJsonParser.obsFile2RemoteFile(_list, startTime);
                mSingleMonitor.setDID(did);
                mSingleMonitor.setMchannel(Integer.parseInt(chanel));
                DevicesManage.getInstance().obsRegAVListener(did, Integer.parseInt(chanel), mSingleMonitor);
                DevicesManage.getInstance().obsRegAVListener(did, 10000, PushImgActivity.this);
                obsGetIFrameByTime(did, chanel, "0", startTimme, startTime, endTime, logId);
            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {
            }

            @Override
            public void getInfoByMonth(String s) {
            }
        });
    }

    /**
     * Pause toggle. OBS playback flips its pause flag. SD playback goes playing to paused, stopped
     * to restarted when a window is known, and paused to playing, with sound following the change.
     */
    private void controlPlay() {
        String did = curDeviceInfo.getDid();
        if (isObsPlayback) {
            obsPlaybackIsPause = !obsPlaybackIsPause;
            DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
            if (obsPlaybackIsPause) {
                iv_play_back.setVisibility(View.VISIBLE);
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
            } else {
                iv_play_back.setVisibility(View.GONE);
                timeTag = true;
            }
            return;
        }
        if (mediaCurState == 1) {
            // 播放中 -> 暂停
            if (isNotPlayBack) {
                return;
            }
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = true;
            if (isOpenSound) {
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
            }
            mediaCurState = 2;
            iv_play_back.setVisibility(View.VISIBLE);
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        } else if (mediaCurState == 0) {
            // 已停止 -> 重新开始回放
            if (startTimeByMills == 0 || endTimeByMills == 0 || isNotPlayBack) {
                return;
            }
            handler.removeMessages(230);
            handler.sendEmptyMessage(220);
            startPlayBack();
            timeTag = true;
        } else if (mediaCurState == 2) {
            // 已暂停 -> 继续播放
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
            mediaCurState = 1;
            iv_play_back.setVisibility(View.GONE);
            if (isOpenSound) {
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
            }
            timeTag = true;
        }
    }

    @Override
    protected String[] getActions() {
        // Broadcast action this screen listens for through the base class.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Reapplies the locale and switches full-screen layout. Link devices resize from the video
     * aspect; other devices resize through message 14000 and toggle the title and system bars.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.fullScreen = true;
            setRootBackground(R.color.live_title_color);
            if (LinkDeviceType.isLinkUid(curDid)) {
                showLandUi();
            } else {
                handler.sendEmptyMessage(14000);
                MyApplication.showOrHideFullScreen(this, true);
                hideCommonTitle();
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
        } else {
            this.fullScreen = false;
            setRootBackground(R.color.white);
            if (LinkDeviceType.isLinkUid(curDid)) {
                showPortraitUi();
                MyApplication.showOrHideFullScreen(this, false);
            } else {
                MyApplication.showOrHideFullScreen(this, false);
                handler.sendEmptyMessage(14000);
                commonTitle.setVisibility(View.VISIBLE);
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
                ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
            }
        }
    }

    /**
     * Stops every path that may be active: the handlers, timers and SD or OBS playback. On Europe
     * and America servers the TS player, stream and EasyCam connection are also torn down, and
     * link devices release their video; the peer handle is closed only while it is valid.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(null);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (mediaCurState != 0) {
            stopPlayBack(false);
        }
        if (isObsPlayback) {
            obsStopPlayback(false);
        }
        if (cmdManagerForRecoo != null) {
            cmdManagerForRecoo.unRegReceiver();
        }
        if (curDeviceInfo != null && curDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            StopPlayerTs(curDid, "" + curChanel);
            unRegCloudMonitor(curDid, curChanel, mSingleMonitor);
            closeStream(curDid, "" + curChanel);
            clearMonitor(mSingleMonitor);
            if (mhandle >= 0) {
                terminateConnection(true, -1);
            }
            stopAndReleaseVideo();
            DevicesManage.getInstance().tsPlaybackRelease();
        }
        if (LinkDeviceType.isLinkUid(curDid)) {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                StopPlayerTs(curDid, "" + curChanel);
                unRegCloudMonitor(curDid, curChanel, mSingleMonitor);
                closeStream(curDid, "" + curChanel);
                clearMonitor(mSingleMonitor);
                if (mhandle >= 0) {
                    terminateConnection(true, -1);
                }
                stopAndReleaseVideo();
            } else {
                stopAndReleaseVideo();
                LogUtils.d("tanyi", "LinkPlayBackSdCard onDestroy");

                EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
            }
        }
        super.onDestroy();
    }

    /**
     * Releases the EasyCam video: unregisters the monitor, closes the connection task and stream,
     * drops the stream listener, and unbinds the monitor.
     */
    private void stopAndReleaseVideo() {
        unRegMonitor(curDid, curChanel, mSingleMonitor);
        terminateConnection(true, -1);
        DevicesManage.getInstance().easyCamCloseStream(curDid);
        DevicesManage.getInstance().easyCamUnRegStreamListener();
        myIEasyCamStreamListener = null;
        clearMonitor(mSingleMonitor);
    }

    /**
     * Resets progress and the first-frame time, opens the EasyCam stream on the current handle,
     * then sends the start command for the stored message.
     */
    private void toPlayBack(String VideoName) {
        Log.e("link", "VideoName :" + VideoName);
        isPauseSeekBar = true;
        mProgress.setProgress(0);
        myIEasyCamStreamListener.initFrameTime();
        playingVideoName = VideoName;
        DevicesManage.getInstance().easyCamOpenStream(mhandle, curDid, 1, 1);
        toConnectDevicePlay();
    }

    /**
     * Sends the message time in seconds and the record id as a long. The returned session number
     * is kept for closing the stream later.
     */
    private void toConnectDevicePlay() {
        ECStartPlayEventRecordParam ecStartPlayEventRecordParam = new ECStartPlayEventRecordParam();
        ecStartPlayEventRecordParam.setEventTime((int) (mMessagePlayBackTime / 1000));
        ecStartPlayEventRecordParam.setEventId(Long.parseLong(mRecordID));
        EasyCamStartPlayEventRecordCommand cmd = new EasyCamStartPlayEventRecordCommand(mhandle, ecStartPlayEventRecordParam);
        mPlaybackSessionNo = ECCommander.getInstance().send(cmd);
    }

    /**
     * Shows or hides the play icon and sends the pause flag, the inverse of isPlay, to the EasyCam
     * player.
     */
    private void toPlayPauseVideo(boolean isPlay) {
        if (isPlay) {
            iv_play_back.setVisibility(View.GONE);
            if (iv_background.getVisibility() == View.VISIBLE) {
                iv_background.setVisibility(View.GONE);
            }
        } else {
            iv_play_back.setVisibility(View.VISIBLE);
        }
        DevicesManage.getInstance().easyCamPlaybackSetPause(mhandle, !isPlay);
    }

    /**
     * Rescales the container only when the video size changes. In landscape, width = screen height
     * × w / h, so 1920×1080 on a 1080-pixel-high screen gives 1920. In portrait, height = screen
     * width × h / w.
     */
    private void modifyScreenSize(int width, int height) {
        if (width == mLayoutVideoWidth && height == mLayoutVideoHight) {
            return;
        }
        mLayoutVideoWidth = width;
        mLayoutVideoHight = height;
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        int mScreenHeight = outMetrics.heightPixels;
        int mScreenWidth = outMetrics.widthPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        if (dispMode == 0) {
            params.width = mScreenHeight * width / height;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params.width = mScreenWidth;
            params.height = mScreenWidth * height / width;
        }

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(params);
    }

    /**
     * Binds the monitor to a device and channel without registering it.
     */
    private void setMonitor(String did, int channel, Monitor monitor) {
        monitor.setDID(did);
        monitor.setMchannel(channel);
    }

    private void regMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().regAVListener(did, channel, monitor);
    }

    /**
     * Registers the monitor and this activity (channel 10000) with the TS player.
     */
    private void regLinkMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().tsRegAVListener(did, channel, monitor);
        DevicesManage.getInstance().tsRegAVListener(did, 10000, this);
    }


    /**
     * Landscape layout for link devices: the container is centred at the video aspect across the
     * screen height, with title, status bar and bottom controls hidden.
     */
    private void showLandUi() {
        dispMode = 0;
        mBottomControlayout.setVisibility(View.GONE);
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int mScreenHeight = outMetrics.heightPixels;
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        p.width = mScreenHeight * mLayoutVideoWidth / mLayoutVideoHight;
        p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(p);
        hideCommonTitle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (decorViewGroup != null) {
            decorViewGroup.removeView(statusBarView);
        }
    }

    /**
     * Portrait layout for link devices: full width, height = width × h / w, so 1080 pixels at 16:9
     * gives 607.
     */
    private void showPortraitUi() {
        dispMode = 1;
        mBottomControlayout.setVisibility(View.VISIBLE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                rlMonitorContent.getLayoutParams());
        layParams.width = (width);
        layParams.height = (width * mLayoutVideoHight / mLayoutVideoWidth);
        layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layParams);
        commonTitle.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
    }

    /**
     * Stop-record command whose success restarts playback when the request asked for it (param
     * playing), reopening mRecordID + ".avi".
     */
    private class EasyCamStopPlayRecordCommand extends ECStopPlayRecordCommand {
        private EasyCamStopPlayRecordCommand(int iSessionID, ECStopPlayRecordParam param) {
            super(iSessionID, param);
        }

        @Override
        protected void onCommandSuccess(ECStopPlayRecordCommand command, ECStopPlayRecordParam param) {
            if(PushImgActivity.this!=null)
            {
                isPlayingBack=false;
            if (param.isPlaying()) {
                toPlayBack(mRecordID+".avi");
                mRecordID="";
            }
            }
        }

        /**
         * A failed stop clears the loading dialog and the busy flags so the user can try again.
         */
        @Override
        protected void onCommandFail(int errorCode) {
            if(PushImgActivity.this!=null) {
                mLoadingDialog.toDismiss();
                isPlayingBack = false;
                isToPlaying = false;
            }
        }

    }

    /**
     * Sends a stop-record command on the current handle. If sending fails at once, isToPlaying is
     * cleared because no callback will.
     */
    void stopPlayBack(boolean isPlaying,String recordID,boolean isShare){
            ECStopPlayRecordParam param = new ECStopPlayRecordParam();
            param.setPlaying(isPlaying);
            param.setVideoName(recordID);
            param.setShareVideo(isShare);
            EasyCamStopPlayRecordCommand Command = new EasyCamStopPlayRecordCommand(mhandle, param);
            if (ECCommander.getInstance().send(Command) < 0) {
                LogUtils.e("tanyi", "stopPlayRecordCommand is error");
                isToPlaying = false;
            }
    }

    /**
     * Starts the TS player and installs its parse listener. When the parser accepts data, the
     * oldest queued file is fed. While nothing downloads and fewer than 15 files wait, the next
     * playlist segment is queued from cache or downloaded.
     */
    private void openStream(String did,String channel,String quality, String stamp){
        DevicesManage.getInstance().tsPlaybackStart();
        DevicesManage.getInstance().setTsParseListener(new OnTsParseListener() {
            @Override
            public void enableParse(boolean b) {
                mIsDownTs = b;
                if(isSeekIng)
                    return;
                if (mIsDownTs) {
                    //发送至播放器
                    if (mPlayTsList.size() > 0) {
                        long startTime = mPlayTsList.get(0).getStartTime();
                        String tsPath = mPlayTsList.get(0).getTsPath();
                        deleteTsPlayTsItem(tsPath);
                        Log.e("tanyi", "openStream 开始往播放器塞数据  " + startTime);
                        DevicesManage.getInstance().parseTsByFile(curDid, 0, tsPath, startTime);
                    }
                }
                if(!isDowningTs && mPlayTsList.size()<15){
                    if(mTsList.size()>0) {
                        String tsUrl = mTsList.get(0).getmTsUrl();
                        String tsName = mTsList.get(0).getmTsFileName();
                        long startTime = mTsList.get(0).getmTsStartTime();
                        File tsFile = new File(cacheVideoPath, tsName);
                        // Names that resolve outside the cache folder are not used; they are still
                        // removed from the playlist below.
                        if (!isInCacheFolder(tsFile)) {
                            Log.e("tanyi", "文件名无效：" + tsName);
                        } else if (tsFile.exists()) {
                            Log.e("tanyi", "文件存在：" + tsName);
                            synchronized (PushImgActivity.this.mTsPlayListLock) {
                                Log.e("tanyi", "队列存数据  " + startTime);
                                LinkTsPlayingBean tsPlayingBean = new LinkTsPlayingBean();
                                tsPlayingBean.setTsPath(tsFile.getAbsolutePath());
                                tsPlayingBean.setStartTime(startTime);
                                mPlayTsList.add(tsPlayingBean);
                            }
                        } else {
                            toDownTsFile(tsUrl, tsName, startTime);
                        }
                        deleteTsListItem(tsName);
                    }
                }
            }

            @Override
            public void onLoding(boolean b) {
                Message message =  mHandler.obtainMessage();
                message.obj = b;
                message.what = 13;
                mHandler.sendMessage(message);
            }

            // Player time in milliseconds, turned into seconds from the range start for the bar;
            // the end notice is sent once per range.
            @Override
            public void updateMoreDataAVInfoDate(long time) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.arg1 = (int) ((time - mPlayDayTimeStart) / 1000);
                mHandler.sendMessage(msg);
                long leftPlayTime = mPlayDayTimeEnd - time;
                if (leftPlayTime < 1000 && !isPlayingEnd) {
                    isPlayingEnd = true;
                    mHandler.sendEmptyMessage(8);
                }
            }
        });
    }

    /**
     * Resolves both paths canonically and requires the target to lie under the folder plus a
     * separator, so "LinkCloud2/x" is not under "LinkCloud". Resolution errors count as outside.
     */
    private static boolean isInCacheFolder(File file) {
        try {
            String base = new File(cacheVideoPath == null ? "" : cacheVideoPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows the empty view, then loads the TS playlist for the "2422" and "2423" codes, clearing
     * the play time. Any other state plays the link recording or the SD card, depending on region
     * and device kind.
     */
    private void showCloudStateLayout(String state){
        ViewControlUtil.showNoDataView(false,noPlaybackControl,iv_background,1);
        if ("2422".equals(state)) {
            getS3Ts(mHandler,mPlayIngTime);
            mPlayIngTime = 0;
        } else if ("2423".equals(state)) {
            getS3Ts(mHandler,mPlayIngTime);
            mPlayIngTime = 0;
        }else{
            if (!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica() || LinkDeviceType.isLinkUid(curDid)) {
                if (mSingleMonitor.getMchannel() == -1) {
                    mSingleMonitor.setDID(curDid);
                    mSingleMonitor.setMchannel(0);
                }
                parseLinkPlaybackTimeByPush(pushBean.time);
                startLinkPlayBack(pushBean.channel);
            }else {
                mLoadingDialog.dismiss();
                playRecordData();
            }
        }
    }

    /**
     * With a card, or unexpired TS cloud, plays the SD recordings of the message's day, taking
     * year, month and day from "yyyyMMdd HH:mm:ss" offsets 0-4, 4-6 and 6-8. Without a message
     * time it shows no data; otherwise the purchase banner.
     */
    private void playRecordData(){
        if (hasSdcard || (isTsCloud && !isTsCloudExpired)) {
            if (mPlayIngTime > 0 ) {
                String dateString = stampToDate(mPlayIngTime);
                if (dateString.length() > 8) {
                    getRecordData(dateString.substring(0,4),dateString.substring(4,6),dateString.substring(6,8));
                }
            }else {
                showNoDataView(2);
            }
        } else {
            showOpenObs();
        }
    }


    /**
     * Requests the playlist for 30 seconds from playTime and parses it line by line.
     * "#EXTINF:10.0,name,1000000" gives name, start 1000000 and end 1010000. URL lines fill the
     * matching entry's address and header-sign lines its request headers. Non-empty root only.
     */
    public void getS3Ts(final Handler handler, final long playTime) {

        if ((ObsHttp.isObsRootEmpty())) {
            return;
        }
        Log.e("tanyi","playtime "+playTime);
        JSONObject jsonObject = new JSONObject();
        String json = null;

        try {
            jsonObject.accumulate("deviceId", curDeviceInfo.deviceId);
            jsonObject.accumulate("channel", 1);
            jsonObject.accumulate("astrictMinTime", playTime);
            long maxTime = playTime + 30 * 1000;
            jsonObject.accumulate("astrictMaxTime", maxTime);
            // The requested range end becomes the provisional end that triggers the play-end
            // message.
            mPlayDayTimeEnd = maxTime;
            jsonObject.accumulate("playTime", playTime);
            jsonObject.accumulate("did", curDid);
        } catch (Exception e) {

        }
        json = jsonObject.toString();
        Log.e("tanyi", "getS3 TS list json " + json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(ObsHttp.getObsIndexUrl(ObsServerApi.DEVICE_LINK_GET_M3U8_FILE))
                .post(body)
                .addHeader("token", EasyHttp.getInstance().getToken())
                .build();
        Call call = OkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("tanyi", "onResponse 下载 3u8 文件失败 ");
                handler.sendEmptyMessage(-3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    InputStream inputStream = null;
                    BufferedReader readers = null;
                    ArrayList<LinkTsBean> tsList = new ArrayList<>();
                    try {
                        inputStream = response.body().byteStream();
                        // 逐行读取响应体
                        readers = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = readers.readLine()) != null) {
                            Log.e("tanyi", "读取M3U8 文件" + line);
                            if (line.startsWith("#EXTINF:")) {//头部设置 也认为是tsBean一个对象
                                LinkTsBean tsBean = new LinkTsBean();
                                if (line.contains(",")) {
                                    String[] strArray = line.split(",");
                                    if (strArray.length == 3) {
                                        tsBean.setmTsFileName(strArray[1]);
                                        tsBean.setmTsStartTime(Long.parseLong(strArray[2]));
                                        String[] subArr = strArray[0].split(":");
                                        if (subArr.length == 2) {
                                            float mEndValue = Float.parseFloat(subArr[1]) * 1000;
                                            tsBean.setmTsEndTime((long) mEndValue + Long.parseLong(strArray[2]));
                                        }
                                        Log.e("tanyi", "ts name  " + strArray[1]);
                                    }
                                }
                                tsList.add(tsBean);
                            } else if (line.startsWith("https:") && tsList.size() > 0) {//获取ts 地址
                                Log.e("tanyi", "line " + line);
                                for (LinkTsBean linkTsBean : tsList) {
                                    if (line.contains(linkTsBean.getmTsFileName())) {
                                        linkTsBean.setmTsUrl(line);
                                        if (line.contains("_")) {
                                            String[] strArray = line.split("_");
                                            // URLs with six underscore-separated parts carry the
                                            // segment type before the file extension.
                                            if (strArray.length == 6) {//TS 流类型
                                                String[] tt = strArray[5].split("\\.");
                                                linkTsBean.setmTsType(tt[0]);
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else if (line.startsWith("#EXTINFHEADERSIGN") && tsList.size() > 0) {//签名
                                LinkTsBean linkTsBean = tsList.get(tsList.size() - 1);
                                String[] strArray = line.split("EXTINFHEADERSIGN:");
                                if (strArray.length == 2) {
                                    String headTokenJson = strArray[1];
                                    JSONObject headerTokenJsonObj = new JSONObject(headTokenJson);
                                    linkTsBean.setAuthorization(headerTokenJsonObj.optString("Authorization"));
                                    linkTsBean.setxAmzContentSha256(headerTokenJsonObj.optString("x-amz-content-sha256"));
                                    linkTsBean.setxAmzDate(headerTokenJsonObj.optString("x-amz-date"));
                                    linkTsBean.setxAmzExpires(headerTokenJsonObj.optString("x-amz-expires"));
                                    linkTsBean.setHost(headerTokenJsonObj.optString("Host"));
                                }
                            }
                        }
                        Log.e("tanyi", "3u8 文件读取结束 " + tsList.size());
                        Message message = Message.obtain();
                        message.what = 10;
                        message.obj = tsList;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                                readers.close();
                            } catch (IOException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.i("myTag", "下载成功");
                } else {
                    Log.e("tanyi", "onResponse 下载 3u8 文件失败" + response.code());
                    // A 401 reply logs in again, merges the new token into the current one and
                    // retries once per reply; without a token the request counts as failed.
                    if (401 == response.code()) {
                        String reToken = HttpToken.reLoginSync();
                        if (!TextUtils.isEmpty(reToken)) {
                            final String token = EasyHttp.getInstance().getToken();
                            EasyHttp.getInstance().setToken(DESUtils.replaceTokenByTimestamp(token, reToken));
                            getS3Ts(mHandler, playTime);
                        } else {
                            handler.sendEmptyMessage(-3);
                        }
                    } else {
                        handler.sendEmptyMessage(-3);
                    }
                }
            }
        });
    }

    /**
     * 从正在播放的列表中删除指定的文件
     */
    private void deleteTsPlayTsItem(String fileName) {
        synchronized (mTsPlayListLock) {
            Iterator<LinkTsPlayingBean> iterator = mPlayTsList.iterator();
            while (iterator.hasNext()) {
                LinkTsPlayingBean linkTsPlayingBean = iterator.next();
                if (linkTsPlayingBean.getTsPath().equals(fileName)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }


    /**
     * 从M3U8 列表中删除指定的ts 文件
     */
    synchronized private void deleteTsListItem(String fileName) {
        Iterator<LinkTsBean> iterator2 = mTsList.iterator();
        while (iterator2.hasNext()) {
            LinkTsBean linkTsBean = iterator2.next();
            if (linkTsBean.getmTsFileName().equals(fileName)) {
                iterator2.remove();
                break;
            }
        }
        if (mTsList.size() == 0) {
            Log.e("tanyi", "开始下载新的M3u8 文件");
        }
    }

    //to download TS file
    protected void toDownTsFile(String url, String tsName, long tsStartTime) {
        if (!TextUtils.isEmpty(mTsList.get(0).getxAmzContentSha256()) && !TextUtils.isEmpty(mTsList.get(0).getAuthorization())) {
            HashMap<String,String> headers = new HashMap<>();
            headers.put("x-amz-content-sha256",mTsList.get(0).getxAmzContentSha256());
            headers.put("Authorization",mTsList.get(0).getAuthorization());
            headers.put("x-amz-date",mTsList.get(0).getxAmzDate());
            headers.put("x-amz-expires",mTsList.get(0).getxAmzExpires());
            headers.put("Host",mTsList.get(0).getHost());
            Headers myHeaders = SetHeaders(headers);
            downS3TsFile(url, tsName,tsStartTime,myHeaders);
        }else{
            downS3TsFile(url, tsName,tsStartTime,null);
        }
    }


    /**
     * Logs out an EasyCam handle on a worker thread; the type argument is only stored.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mType = 0;
        private int mLocalHandle;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            mType = params[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + EasyCamApi.getInstance()
                    .logOut(mLocalHandle) + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Downloads a segment into the cache folder under its playlist name. Success posts message 2
     * with the path, URL and start time; failure posts -2, so the pipeline moves on either way.
     */
    public void downS3TsFile(final String url, final String name, final long time, final Headers headers) {
        Log.e("tanyi", "正在下载文件 " + name);
        isDowningTs = true;
        Request request;
        if (headers != null) {
            request = new Request.Builder().url(url).get().headers(headers).build();
        } else {
            request = new Request.Builder().url(url).get().build();
        }
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("tanyi", "TS文件下载失败 " + name);
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    File file = new File(cacheVideoPath, name);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("path", file.getPath());
                        bundle.putString("fileName", url);
                        bundle.putLong("startTime", time);
                        message.what = 2;
                        message.obj = bundle;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(-2);
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("myTag", "下载成功");
                } else {
                    Log.e("tanyi", "onResponse TS文件下载失败");
                    mHandler.sendEmptyMessage(-2);
                }
            }
        });
    }

    /**
     * Copies each map entry into OkHttp headers; a null map gives empty headers.
     */
    private Headers SetHeaders(Map<String, String> headersParams) {
        Headers.Builder builder = new Headers.Builder();
        if (headersParams != null) {
            for (String key : headersParams.keySet()) {
                builder.add(key, headersParams.get(key));
            }
        }
        return builder.build();
    }

    /**
     * Ends TS playback: the player is stopped and the play icon shown so the next tap restarts.
     */
    private void finishPlayBack() {
        iv_play_back.setVisibility(View.VISIBLE);
        StopPlayerTs(curDid, "0");
        isPlayingTS = true;
        mPlayLoadingLayout.setVisibility(View.GONE);
    }

    private void unRegCloudMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().tsUnRegAVListener(did, channel, monitor);
        DevicesManage.getInstance().tsUnRegAVListener(did, channel, PushImgActivity.this);
    }

    private void unRegMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().unregAVListener(did, channel, monitor);

    }

    private void closeStream(String did, String filePath) {
        DevicesManage.getInstance().tsPlaybackStop(did, filePath);
    }

    private void clearMonitor(Monitor monitor) {
        monitor.setDID("");
        monitor.setMchannel(-1);

    }


    /**
     * Logs out the current handle in the background and marks the connection closed at once, so a
     * new start can follow immediately.
     */
    private synchronized void terminateConnection(boolean only_release_video, int nDeviceType) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), nDeviceType);
        mhandle = -1;
    }

    private void StopPlayerTs(String did, String channel) {
        DevicesManage.getInstance().tsPlaybackStop(did, channel);
    }


    /**
     * Back in full screen returns to portrait instead of leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen) {
            land_iv_back_screen.setVisibility(View.GONE);
            if (LinkDeviceType.isLinkUid(curDid)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Oversea 注册获取Did
     *
     * @param did
     * @param mac
     */
    public void getDevIdByEuropeMac(Context context, String did, String mac, final Handler handler) {
        if (ObsServerApi.OBS_SERVER_IP.length() == 0) {
            Message message = handler.obtainMessage();
            message.what = 2200;
            message.sendToTarget();
            return;
        }
        HashMap params = new HashMap<>();
        params.put("did", did);
        params.put("mac", mac);

        final DeviceInfo device = FList.getInstance().getDevice(did);
        if (device != null) {
            params.put("channelNum", device.getChannelSize() <= 0 ? 1 : device.getChannelSize());
        }

        EasyHttp.getInstance().get(context, ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/storages/register", params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("tanyi", "注册DEVICE id 成功 " + result);
                GetNewDeviceIDBean getNewDeviceID = GsonUtils.fromJson(result, GetNewDeviceIDBean.class);
                Message message = handler.obtainMessage();
                if (getNewDeviceID != null && 200 == getNewDeviceID.getCode() && getNewDeviceID.getData() != null && getNewDeviceID.getData().getDeviceId().length() > 0) {
                    message.what = 2201;
                    message.obj = getNewDeviceID.getData().getDeviceId();
                } else {
                    message.what = 2200;
                }
                message.sendToTarget();
            }

            @Override
            public boolean onFail(int errorNo, String errorMsg) {
                Log.e("tanyi", "注册设备失败 " + errorMsg);
                mHandler.sendEmptyMessage(2200);

                return true;
            }
        });
    }


    /**
     * Flips isPlayingTS, shows the play icon when it becomes true, and passes the new value to the
     * TS pause control.
     */
    protected void toPlayPause() {
        if (isPlayingTS) {
            isPlayingTS = false;
            iv_play_back.setVisibility(View.GONE);
        } else {
            isPlayingTS = true;
            iv_play_back.setVisibility(View.VISIBLE);
        }
        PausePlayerTs(isPlayingTS);
    }

    private void PausePlayerTs(boolean tag) {
        DevicesManage.getInstance().tsPlaybackPauseCtl(tag);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }


    //将时间转换为时间戳
    public long dateToStamp(String s) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return ts;
    }

    /**
     * Formats milliseconds back into "yyyyMMdd HH:mm:ss" in the default time zone.
     */
    public String stampToDate(long stamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date(stamp);
        return simpleDateFormat.format(date);
    }


    /**
     * Row tap without play: stops whatever plays, without starting anything, then shows the row's
     * cached snapshot. Files are tried in order: url plus eventId, eventId, url plus DBID, DBID,
     * each with time when the id is empty.
     */
    private void showImgWhenClick(PushBean pushBean, int position) {
        this.position = -1;
        isPlayFinish = true;
        playPosition = position;
        adapter.notifyDataSetChanged();
        this.pushBean = pushBean;

        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(pushBean.did);
        if ((ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) && curDeviceInfo != null && curDeviceInfo.cloudStorageSupport && !LinkDeviceType.isLinkUid(pushBean.did)) {// 云存储
            if (deviceInfo == null) {
                ToastUtil.showToast(PushImgActivity.this, getString(R.string.user_device_does_not_exist));
                return;
            }
            stopLinkPlayBackCloud();
        } else if (LinkDeviceType.isLinkUid(pushBean.did)) {// link回放
            if (FList.getInstance().getDevice(pushBean.did) == null) {
                ToastUtil.showToast(PushImgActivity.this, getString(R.string.user_device_does_not_exist));
                return;
            }
            this.stopLinkPlayBack();
            this.positionTag = position;
        } else if (deviceInfo != null && deviceInfo.getStatus() == 1 || hasCloud) {// p2p回放 or obs回放
            if (isObsPlayback) {
                obsStopPlayback(true);
                isObsPlayback = true;
            } else {
                stopPlayBack(true);
            }
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            timeTag = true;
            recordTime = 0;
            mProgress.setProgress(0);
        }
        noPlaybackControl.setVisibility(View.GONE);

        iv_play_back.setVisibility(View.VISIBLE);
        iv_background.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(pushBean.url)) {
            // Snapshots live under the app's external files folder in p6slite/alarm/<did>/.
            String linkPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
            String urlIdDir = linkPath + pushBean.did + "/" + pushBean.url + (TextUtils.isEmpty(pushBean.eventId) ? pushBean.time : pushBean.eventId) + ".jpg";
            String idDir = linkPath + pushBean.did + "/" + (TextUtils.isEmpty(pushBean.eventId) ? pushBean.time : pushBean.eventId) + ".jpg";

            String urlDbidDir = linkPath + pushBean.did + "/" + pushBean.url + (TextUtils.isEmpty(pushBean.DBID) ? pushBean.time : pushBean.DBID) + ".jpg";
            String dbidDir = linkPath + pushBean.did + "/" + (TextUtils.isEmpty(pushBean.DBID) ? pushBean.time : pushBean.DBID) + ".jpg";
            if (new File(urlIdDir).exists()) {
                Glide.with(this.mContext).load(urlIdDir).into(iv_background);
            } else if (new File(idDir).exists()) {
                Glide.with(this.mContext).load(idDir).into(iv_background);
            } else if (new File(urlDbidDir).exists()) {
                Glide.with(this.mContext).load(urlDbidDir).into(iv_background);
            } else if (new File(dbidDir).exists()) {
                Glide.with(this.mContext).load(dbidDir).into(iv_background);
            }
        }


    }


    /**
     * Asks the device for its disk list; the first disk not reporting "nodisk" sets hasSdcard and
     * refreshes the play buttons. Timeouts and status replies leave it unchanged.
     */
    protected void getSdcardInfo(String did) {
        CmdDisk cmdDisk = new CmdDisk(mCmdManager);
        cmdDisk.getDisk(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlString, Intent data) {
                List<DISK> list = XmlUtils.parseDiskList(xmlString);
                DISK disk;
                if (list != null && list.size() > 0) {
                    disk = list.get(0);
                    hasSdcard = !TextUtils.equals(disk.DiskStorageAttribute, "nodisk");//不是空卡
                    adapter.notifyDataSetChanged();
                }

                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();

            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent data) {

                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_img;
    }

    /**
     * Frame and stream-info callbacks are not needed here; only the time callback drives the
     * screen.
     */
    @Override
    public void updateAVInfo(String did, int channel, int bps, int type, String codec) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int bits, int hz, int frameRate, int frameLength, int chn, int orientation) {

    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {

    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] buf, int width, int height, int stride, String codec) {

    }


    /**
     * Type list adapter for the picker dialog. The face-follow entry opens the person picker
     * instead of being selected directly.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {


        public Adapter(ArrayList<String> list2) {
            // Stores into the activity's list field, so list, typeList and this adapter share one
            // list.
            list = list2;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_dev_time_mode, parent, false));
        }

        /**
         * Marks the chosen type, except face-follow, which shows an arrow and the chosen person.
         * Picking another type resets the person and reloads.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final String type = list.get(position);
            holder.tv.setText(type);
            if (typeClick == position && !getResources().getString(R.string.al_face_follow).equals(type)) {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tv.setTextColor(getResources().getColor(R.color.get_code));
            } else {
                holder.iv.setVisibility(View.GONE);
                holder.tv.setTextColor(getResources().getColor(R.color.date_text_color));
            }
            if (getResources().getString(R.string.al_face_follow).equals(type)) { //可以选人事件
                holder.iv_go_to.setVisibility(View.VISIBLE);
                if (userClick != -1) {
                    holder.tv_name.setVisibility(View.VISIBLE);
                    holder.tv_name.setText(userList.get(userClick));
                } else {
                    holder.tv_name.setVisibility(View.GONE);
                }
            } else {
                holder.iv_go_to.setVisibility(View.GONE);
                holder.tv_name.setVisibility(View.GONE);
            }
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_type.dismiss();
                    if (getResources().getString(R.string.al_face_follow).equals(type)) {
                        followClick = position;
                        showUserDialog();
                    } else {
                        isSet = false;
                        typeClick = position;
                        notifyAdapterType();
                        userClick = -1;//切换类型，重置users
                        tv_event.setText(list.get(typeClick));
                        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
                            showCommonDialog();
                            showList.clear();
                            adapter.notifyDataSetChanged();
                            getEventType();
                            getEventUser();
                            getEventRefresh("-1");
                        } else {
                            getPushData();
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv, tv_name;
            ImageView iv, iv_go_to;
            LinearLayout ll;

            public ViewHolder(View v) {
                super(v);
                tv = v.findViewById(R.id.tv);
                iv = v.findViewById(R.id.iv);
                ll = v.findViewById(R.id.ll);
                iv_go_to = v.findViewById(R.id.iv_go_to);
                tv_name = v.findViewById(R.id.tv_name);
            }
        }
    }


    /**
     * Row adapter for local messages from the push database; rows can be deleted with a swipe.
     */
    class PushAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public PushAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        /**
         * Constructor without a context, binding to this activity directly.
         */
        PushAdapter() {
            context = PushImgActivity.this;
            inflater = LayoutInflater.from(PushImgActivity.this);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Statistics events (708, 709) show counts and a time span instead of a snapshot. Other
         * events show type icon, time, read state, snapshot and play button.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PushBean bean = showList.get(position);
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_lv_push_img, null, false);
                viewHolder.llLeftSlidButton = convertView.findViewById(R.id.llLeftSlidButton);
                viewHolder.swipe = convertView.findViewById(R.id.swipe);
                viewHolder.iv_push = convertView.findViewById(R.id.iv_push);
                viewHolder.push_tv_type = convertView.findViewById(R.id.push_tv_type);
                viewHolder.tvTime = convertView.findViewById(R.id.push_tv_time);
                viewHolder.iv_isRead = convertView.findViewById(R.id.iv_isRead);
                viewHolder.ivSnap = convertView.findViewById(R.id.push_iv);
                viewHolder.zhanwei_iv = convertView.findViewById(R.id.zhanwei_iv);
                viewHolder.zoomLayout = convertView.findViewById(R.id.iv);

                viewHolder.pushLayout = convertView.findViewById(R.id.push_layout);
                viewHolder.tvLayout = convertView.findViewById(R.id.push_img_tv_layout);
                viewHolder.tvTime2 = convertView.findViewById(R.id.push_tv_time2);

                viewHolder.tv_statistics_time = convertView.findViewById(R.id.tv_statistics_time);
                viewHolder.tv_total_duration = convertView.findViewById(R.id.tv_total_duration);
                viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
                viewHolder.push_tv_type2 = convertView.findViewById(R.id.push_tv_type2);
                viewHolder.tv_isRead2 = convertView.findViewById(R.id.tv_isRead2);
                viewHolder.tv_name2 = convertView.findViewById(R.id.tv_name2);
                viewHolder.tvLayout2 = convertView.findViewById(R.id.push_img_tv_layout2);
                viewHolder.push_layout2 = convertView.findViewById(R.id.push_layout2);

                viewHolder.rl_img = convertView.findViewById(R.id.rl_img);

                viewHolder.iv_gif = convertView.findViewById(R.id.iv_gif);
                viewHolder.ll_gif = convertView.findViewById(R.id.ll_gif);

                viewHolder.iv_push_play = convertView.findViewById(R.id.push_item_play);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 当前语言与适配器记录的不一致时，重新设置语言
            if (!adapterLang.equalsIgnoreCase(getString(R.string.privacy_agreement_dialog_content))){
                LocalManageUtil.setLocal(PushImgActivity.this);
            }

            viewHolder.tvLayout.setTag(bean.event);
            String show = bean.show;
            if ("708".equals(bean.event) || "709".equals(bean.event)) {//708/709:人流量统计消息
                if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)){
                    viewHolder.tv_isRead2.setVisibility(View.GONE);
                    viewHolder.push_layout2.setVisibility(View.GONE);
                    viewHolder.pushLayout.setVisibility(View.VISIBLE);
                    viewHolder.push_tv_type.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event));
                    if (!TextUtils.isEmpty(bean.time)) {
                        viewHolder.tvTime.setText(bean.time);
                    } else {
                        viewHolder.tvTime.setText(TimeUtils.long2String(Long.parseLong(bean.eventTime)));
                    }

                    viewHolder.rl_img.setVisibility(View.GONE);
                }else {
                    viewHolder.push_layout2.setVisibility(View.VISIBLE);
                    viewHolder.pushLayout.setVisibility(View.GONE);
                    // A show value in "a&b" form displays only the part after '&'.
                    if (!TextUtils.isEmpty(bean.show) && bean.show.contains("&")) {
                        String[] split = bean.show.split("&");
                        show = split[1];
                    }
                    viewHolder.tv_name2.setText(show + getH82Text(bean));
                    viewHolder.tvTime2.setText(getString(R.string.message_time) + "\uff1a" + bean.time);

                    //消息分类
                    viewHolder.push_tv_type2.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event));
                    viewHolder.tv_isRead2.setVisibility(View.VISIBLE);
                    if ("1".equalsIgnoreCase(bean.readed)) {
                        viewHolder.tv_isRead2.setTextColor(Color.parseColor("#FE7372"));
                        viewHolder.tv_isRead2.setBackground(getDrawable(R.drawable.ffe9e9_4dp_bg));
                        viewHolder.tv_isRead2.setText(getString(R.string.unread_message));
                    } else {
                        viewHolder.tv_isRead2.setTextColor(Color.parseColor("#A8A8A8"));
                        viewHolder.tv_isRead2.setBackground(getDrawable(R.drawable.f1f1f1_4dp_bg));
                        viewHolder.tv_isRead2.setText(getString(R.string.read_message));
                    }

                    viewHolder.tvLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!"0".equalsIgnoreCase(bean.readed)) {
                                bean.readed = "0";
                                dm.updatePushDataReaded("0", bean.DBID);
                                viewHolder.tv_isRead2.setTextColor(Color.parseColor("#A8A8A8"));
                                viewHolder.tv_isRead2.setBackground(getDrawable(R.drawable.f1f1f1_4dp_bg));
                                viewHolder.tv_isRead2.setText(getString(R.string.read_message));
                            }
                        }
                    });
                }

                //709 额外显示总时长
                boolean isStatistic = "709".equals(bean.event);
                viewHolder.tv_num.setText((isStatistic ? getString(R.string.lg_human_number) : getString(R.string.kl_human_number))
                        + "\uff1a" + (TextUtils.isEmpty(bean.Count) ? "0" : bean.Count));
                if (isStatistic) {
                    viewHolder.tv_total_duration.setVisibility(View.VISIBLE);
                    viewHolder.tv_total_duration.setText(getString(R.string.message_all_time) + "\uff1a"
                            + (TextUtils.isEmpty(bean.Time) ? "0" : bean.Time) + "min");
                } else {
                    viewHolder.tv_total_duration.setVisibility(View.GONE);
                }
                // StartTm and EndTm in "yyyyMMdd" form become "yyyy-MM-dd", shown as a span from
                // 00:00 of the first day to 24:00 of the last.
                String statisTime = "";
                if (!TextUtils.isEmpty(bean.StartTm) && bean.StartTm.length() >= 6) {
                    statisTime += (bean.StartTm.substring(0, 4) + "-" + bean.StartTm.substring(4, 6) + "-" + bean.StartTm.substring(6));
                }
                statisTime += " 00:00 - ";
                if (!TextUtils.isEmpty(bean.EndTm) && bean.EndTm.length() >= 6) {
                    statisTime += (bean.EndTm.substring(0, 4) + "-" + bean.EndTm.substring(4, 6) + "-" + bean.EndTm.substring(6));
                }
                statisTime += " 24:00";
                viewHolder.tv_statistics_time.setText(getString(R.string.statistic__time) + "\uff1a" + statisTime);
            } else {
                viewHolder.rl_img.setVisibility(View.VISIBLE);

                viewHolder.push_layout2.setVisibility(View.GONE);
                viewHolder.pushLayout.setVisibility(View.VISIBLE);
                viewHolder.push_tv_type.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event));
                if ("10101".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_fall_detection));
                } else if ("10102".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_pet_identification));
                } else if ("10111".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_face_follow));
                } else if ("10110".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_face_stanger));
                } else if ("10117".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_fire_detection));
                } else {
                    viewHolder.iv_push.setVisibility(View.GONE);
                }
                if ("211".equals(bean.event) || "212".equals(bean.event) || "10123".equals(bean.event) || "10106".equals(bean.event)) {
                    viewHolder.ivSnap.setVisibility(View.GONE);
                } else {
                    viewHolder.ivSnap.setVisibility(View.VISIBLE);
                }

                if (bean.show.contains("&")) {
                    String[] split = bean.show.split("&");
                    String cameraName = split[1];
                }
                if (!TextUtils.isEmpty(bean.time)) {
                    viewHolder.tvTime.setText(bean.time);
                } else if (!TextUtils.isEmpty(bean.eventTime)) {
                    viewHolder.tvTime.setText(TimeUtils.long2String(Long.parseLong(bean.eventTime)));
                }

                if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)){
                    viewHolder.iv_isRead.setVisibility(View.GONE);
                }else {
                    viewHolder.iv_isRead.setVisibility(View.VISIBLE);
                    if ("1".equalsIgnoreCase(bean.readed)) {
                        viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_shape));
                    } else {
                        viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                    }
                }

                // Row play: guests need access, statistics rows do nothing, and an offline device
                // without cloud runs the reconnect check, which plays this row on success.
                // Otherwise the row is marked read and played.
                viewHolder.iv_push_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DoubleClickAble.isFastDoubleClick()) {
                            return;
                        }
                        if (DeviceUtils.isGuest(curDeviceInfo.getAttr3())) {
                            boolean hasPlaybackAccess = AccessUtils.hasPlaybackAccess(PushImgActivity.this, curDeviceInfo);
                            if (!hasPlaybackAccess) {
                                ToastUtil.showToast(getString(R.string.permission_no_access));
                                return;
                            }
                        }

                        String event = (String) viewHolder.tvLayout.getTag();
                        if ("708".equals(event) || "709".equals(event)){//人流量统计消息不支持回放
                            return;
                        }
                        if (isOffline && !hasCloud) {
                            exitDialog.show();
                            exitDialog.setCanceledOnTouchOutside(true);
                            //设备离线且无云存储
                            checkDev(curDid, bean, position);
                            return;
                        }
                        if (!"0".equalsIgnoreCase(bean.readed)) {
                            bean.readed = "0";
                            //更新消息的readed字段
                            dm.updatePushDataReaded("0", bean.DBID);
                            viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                        }
                        playPosition = position;
                        playBack(bean, position);
                    }
                });

                viewHolder.ivSnap.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.zhanwei));

                // Snapshots come from the two cached names first, then from an http(s) URL, which
                // is downloaded and saved under the DBID or time name.
                if (TextUtils.isEmpty(bean.url)) {
                    Glide.with(PushImgActivity.this.mContext).load(R.drawable.zhanwei).into(viewHolder.ivSnap);
                    viewHolder.zoomLayout.setVisibility(View.GONE);
                } else {
                    String rootPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                    String filePath = rootPath + bean.did + "/" + bean.url + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                    String filePathV2 = rootPath + bean.did + "/" + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                    viewHolder.ivSnap.setVisibility(View.VISIBLE);
                    viewHolder.zhanwei_iv.setVisibility(View.GONE);
                    //加载本地缓存图片
                    if (new File(filePath).exists()) {
                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        viewHolder.ivSnap.setTag(filePath);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        Glide.with(PushImgActivity.this.mContext).load(filePath).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei)
                                .fallback(R.drawable.zhanwei).into(viewHolder.ivSnap);

                        // The first shown snapshot whose url contains the top row's url is also
                        // copied to the header once per reload.
                        if (!isSet && showList.size() > 0) {
                            if (bean.url.contains(showList.get(0).url)) {
                                isSet = true;
                                Glide.with(PushImgActivity.this.mContext).load(filePath).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei)
                                        .fallback(R.drawable.zhanwei).into(iv_background);
                            }
                        }
                    } else if (new File(filePathV2).exists()) {
                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        viewHolder.ivSnap.setTag(filePathV2);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        Glide.with(PushImgActivity.this.mContext).load(filePathV2).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei)
                                .fallback(R.drawable.zhanwei).into(viewHolder.ivSnap);

                        if (!isSet && showList.size() > 0) {
                            if (bean.url.contains(showList.get(0).url)) {
                                isSet = true;
                                Glide.with(PushImgActivity.this.mContext).load(filePathV2).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei)
                                        .fallback(R.drawable.zhanwei).into(iv_background);
                            }
                        }
                    } else if (bean.url.contains("http") || bean.url.contains("https")) {
                        LogUtils.e("push_", "img url:" + bean.url);
                        viewHolder.ivSnap.setTag(bean.url);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        // Loads into memory only; the listener sets the view and writes a JPEG so
                        // the next bind reads the file.
                        Glide.with(PushImgActivity.this.mContext).asBitmap().addListener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                viewHolder.zoomLayout.setVisibility(View.GONE);
                                viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                                if (!isSet && showList.size() > 0) {
                                    if (bean.url.contains(showList.get(0).url)) {
                                        isSet = true;
                                        iv_background.setImageBitmap(bitmap);
                                    }
                                }
                                viewHolder.ivSnap.setImageBitmap(bitmap);
                                viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                                // 下载完成后缓存到本地
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] datas = baos.toByteArray();
                                String path = rootPath + bean.did;
                                String name = (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                                File file = FileOperation.createFileByDir(path, name);
                                IOUtils.byte2File(file, datas);
                                LogUtils.e("push_", "img down:" + bean.DBID + ".jpg");
                                return true;
                            }
                        }).load(bean.url).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei).fallback(R.drawable.zhanwei).preload();
                    }
                }

                // Opens the full-screen viewer with the cached file, preferring the url-prefixed
                // name.
                viewHolder.zoomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"0".equalsIgnoreCase(bean.readed)) {
                            bean.readed = "0";
                            //更新消息的readed字段
                            dm.updatePushDataReaded("0", bean.DBID);
                            viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                        }
                        if (!TextUtils.isEmpty(bean.url)) {
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            ArrayList<String> list = new ArrayList<>();
                            String rootPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                            String filePath = rootPath + bean.did + "/" + bean.url + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                            String filePathV2 = rootPath + bean.did + "/" + (TextUtils.isEmpty(bean.DBID) ? bean.time : bean.DBID) + ".jpg";
                            if (new File(filePath).exists()) {
                                list.add(filePath);
                            } else {
                                list.add(filePathV2);
                            }
                            intent.putExtra("image_urls", list);
                            intent.putExtra("alarm", "true");
                            isFinishing = true;
                            startActivity(intent);
                        }
                    }
                });
                viewHolder.pushLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!"0".equalsIgnoreCase(bean.readed)) {
                            bean.readed = "0";
                            //更新消息的readed字段
                            dm.updatePushDataReaded("0", bean.DBID);
                            viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                        }
                        showImgWhenClick(bean, position);
                    }
                });
                viewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!"0".equalsIgnoreCase(bean.readed)) {
                            bean.readed = "0";
                            //更新消息的readed字段
                            dm.updatePushDataReaded("0", bean.DBID);
                            viewHolder.iv_isRead.setBackground(PushImgActivity.this.getResources().getDrawable(R.drawable.alarm_not_read_shape));
                        }
                        showImgWhenClick(bean, position);
                    }
                });

                // The playing row shows the animation instead of the play button, unless setRead
                // asked to skip it once.
                if (PushImgActivity.this.position == position) {
                    if (isTag) {
                        isTag = false;
                    } else {
                        viewHolder.iv_push_play.setVisibility(View.GONE);
                        viewHolder.ll_gif.setVisibility(View.VISIBLE);
                        Glide.with(PushImgActivity.this).load(R.drawable.push_playback_gif)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewHolder.iv_gif);
                    }
                } else {
                    viewHolder.ll_gif.setVisibility(View.GONE);
                    if (hasCloud || hasSdcard) {
                        viewHolder.iv_push_play.setVisibility(View.VISIBLE);
                    }
                }

                //非obs协议情况下允许删除
                if (!"true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) || TextUtils.isEmpty(ObsServerApi.messageUrl)){
                    viewHolder.llLeftSlidButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row currently playing cannot be deleted while any playback is
                            // active.
                            if ((isObsPlayback && !obsPlaybackIsPause) || mediaCurState == 1 || isPlayingTS || isToPlaying) {
                                if (PushImgActivity.this.position == position) {
                                    ToastUtil.showToast(PushImgActivity.this, getString(R.string.playing));
                                    return;
                                }
                            }

                            CustomDialog customDialog = new CustomDialog(PushImgActivity.this);
                            customDialog.setTitle(getString(R.string.confirm_delete));
                            customDialog.setShowTitle(true);
                            customDialog.setShowContent(false);
                            customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
                                @Override
                                public void onCancel(CustomDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(CustomDialog dialog) {
                                    viewHolder.swipe.quickClose();
                                    // The DBID is used for the database delete and the file
                                    // cleanup.
                                    String did = bean.DBID;

                                    dm.removePushData(curDid, did, did);
                                    for (PushBean b : showList) {
                                        if (b.DBID.equals(did)) {
                                            String filePath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/"
                                                    + b.did + "/" + b.url + b.DBID + ".jpg";
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                if (file.isFile()) {
                                                    file.delete();
                                                }
                                            }
                                            showList.remove(b);
                                            break;
                                        }
                                    }

                                    // Broadcasts the new row count so other screens can update
                                    // their alarm counts.
                                    Intent intent = new Intent();
                                    intent.setAction("UPDATE_ALARM_MSG_BY_ALARM");
                                    intent.putExtra("msg", "" + showList.size());
                                    MyApplication.app.sendBroadcast(intent);

                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();

                                    // 列表删空后从数据库补充历史消息
                                    if (showList.size() == 0) {
                                        historyList.clear();
                                        historyList = dm.getPushDataByDid(curDid, 0L);
                                        Collections.reverse(historyList);
                                        if (historyList.size() > 20) {
                                            for (int j = 0; j < 20; j++) {
                                                if (!showList.contains(historyList.get(j))) {
                                                    showList.add(historyList.get(j));
                                                } else {
                                                    dm.removePushData(curDid, historyList.get(j).DBID, historyList.get(j).DBID);
                                                }
                                            }
                                            for (int j = 0; j < 20; j++) {
                                                historyList.remove(0);
                                            }
                                        } else {
                                            if (historyList.size() > 0) {
                                                for (PushBean b : historyList) {
                                                    if (!showList.contains(b)) {
                                                        showList.add(b);
                                                    } else {
                                                        dm.removePushData(curDid, b.DBID, b.DBID);
                                                    }
                                                }
                                            }
                                            historyList.clear();
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            customDialog.show();
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Views of one local row; a bound convertView carries its holder in the tag.
         */
        class ViewHolder {

            public ImageView iv_push;//特定事件类型的小图标
            public TextView push_tv_type;
            public TextView tvTime;
            public ImageView iv_isRead;
            public RoundedImageView ivSnap;
            public ImageView ivRecord;

            public ImageView zhanwei_iv;
            public RelativeLayout zoomLayout;
            public LinearLayout tvLayout;

            //加载gif图片
            public LinearLayout ll_gif;
            public ImageView iv_gif;
            //点击播放
            public ImageView iv_push_play;

            public LinearLayout pushLayout;
            public TextView tv_playback;
            public TextView tvTime2;
            public TextView tv_statistics_time;
            public TextView tv_total_duration;
            public TextView tv_num;
            public TextView push_tv_type2;
            public TextView tv_isRead2;
            public TextView tv_name2;
            public LinearLayout tvLayout2;
            public LinearLayout push_layout2;

            public SwipeMenuLayout swipe;
            public LinearLayout llLeftSlidButton;
            public RelativeLayout rl_img;
        }
    }



    /**
     * Row adapter for server messages: read state comes from readState, reading and deleting go
     * through the message server, and snapshots fall back to spareUrl.
     */
    class PushObsAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public PushObsAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // 得到当前位置数据
            final PushBean bean = showList.get(position);
            View view = null;
            ViewHolder viewHolder = null;
            if (v == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_lv_push_img_p6smessage, null, false);
                viewHolder.llLeftSlidButton = view.findViewById(R.id.llLeftSlidButton);
                viewHolder.swipe = view.findViewById(R.id.swipe);
                viewHolder.iv_push = view.findViewById(R.id.iv_push);
                viewHolder.push_tv_type = view.findViewById(R.id.push_tv_type);
                viewHolder.tvTime = view.findViewById(R.id.push_tv_time);
                viewHolder.iv_isRead = view.findViewById(R.id.iv_isRead);
                viewHolder.ivSnap =  view.findViewById(R.id.push_iv);
                viewHolder.zhanwei_iv = view.findViewById(R.id.zhanwei_iv);
                viewHolder.zoomLayout =  view.findViewById(R.id.iv);
                viewHolder.pushLayout = view.findViewById(R.id.push_layout);
                viewHolder.tvLayout = view.findViewById(R.id.push_img_tv_layout);
                viewHolder.tvTime2 = view.findViewById(R.id.push_tv_time2);
                viewHolder.tv_statistics_time = view.findViewById(R.id.tv_statistics_time);
                viewHolder.tv_total_duration = view.findViewById(R.id.tv_total_duration);
                viewHolder.tv_num = view.findViewById(R.id.tv_num);
                viewHolder.push_tv_type2 =  view.findViewById(R.id.push_tv_type2);
                viewHolder.tv_isRead2 = view.findViewById(R.id.tv_isRead2);
                viewHolder.tv_name2 = view.findViewById(R.id.tv_name2);
                viewHolder.tvLayout2 = view.findViewById(R.id.push_img_tv_layout2);
                viewHolder.push_layout2 = view.findViewById(R.id.push_layout2);
                viewHolder.rl_img = view.findViewById(R.id.rl_img);
                viewHolder.iv_gif =  view.findViewById(R.id.iv_gif);
                viewHolder.ll_gif = view.findViewById(R.id.ll_gif);
                viewHolder.iv_push_play =  view.findViewById(R.id.push_item_play);

                view.setTag(viewHolder);
            } else {
                view = v;
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tvLayout.setTag(bean.event);
            // Non-statistics rows: face-follow rows show the person's name, stranger rows a fixed
            // label, and every row its lens suffix.
            if (!"708".equals(bean.event) && !"709".equals(bean.event)) {
                viewHolder.rl_img.setVisibility(View.VISIBLE);
                viewHolder.push_layout2.setVisibility(View.GONE);
                viewHolder.pushLayout.setVisibility(View.VISIBLE);

                if ("10110".equals(bean.event)) {
                    viewHolder.push_tv_type.setText(getResources().getString(R.string.al_face_stanger) + getH82Text(bean));

                } else if ("10111".equals(bean.event)) {
                    viewHolder.push_tv_type.setText(bean.userName + getResources().getString(R.string.al_discover) + getH82Text(bean));
                } else {
                    viewHolder.push_tv_type.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event) + getH82Text(bean));
                }
                if ("10101".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_fall_detection));
                } else if ("10102".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_pet_identification));
                } else if ("10111".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_face_follow));
                } else if ("10110".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_face_stanger));
                } else if ("10117".equals(bean.event)) {
                    viewHolder.iv_push.setVisibility(View.VISIBLE);
                    viewHolder.iv_push.setBackground(getDrawable(R.mipmap.push_fire_detection));
                } else {
                    viewHolder.iv_push.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(bean.time)) {
                    viewHolder.tvTime.setText(bean.time);
                } else {
                    viewHolder.tvTime.setText(TimeUtils.long2String(Long.parseLong(bean.eventTime)));
                }
                viewHolder.iv_isRead.setVisibility(View.VISIBLE);
                // readState 0 draws the unread mark; reading it through readEvent flips it to 1.
                if (bean.readState == 0) {
                    viewHolder.iv_isRead.setBackground(getResources().getDrawable(R.drawable.alarm_shape));
                } else {
                    viewHolder.iv_isRead.setBackground(getResources().getDrawable(R.drawable.alarm_not_read_shape));
                }

                if ("211".equals(bean.event) || "212".equals(bean.event) || "10123".equals(bean.event) || "10106".equals(bean.event)) {
                    viewHolder.ivSnap.setVisibility(View.GONE);
                } else {
                    viewHolder.ivSnap.setVisibility(View.VISIBLE);
                }
                final ViewHolder viewHolder2 = viewHolder;
                viewHolder.iv_push_play.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (DoubleClickAble.isFastDoubleClick()) {
                            return;
                        }
                        if (DeviceUtils.isGuest(curDeviceInfo.getAttr3()) && !AccessUtils.hasPlaybackAccess(PushImgActivity.this, curDeviceInfo)) {
                            ToastUtil.showToast(getString(R.string.permission_no_access));
                            return;
                        }
                        String event = (String) viewHolder2.tvLayout.getTag();
                        if ("708".equals(event) || "709".equals(event)) {
                            return;
                        }
                        // Unlike PushAdapter, an offline device always runs the reconnect check,
                        // even with cloud.
                        if (isOffline) {
                            exitDialog.show();
                            exitDialog.setCanceledOnTouchOutside(true);
                            checkDev(curDid, bean, position);
                            return;
                        }
                        if (bean.readState == 0) {
                            readEvent(bean.eventId, position);
                        }
                        playPosition = position;
                        playBack(bean, position);
                    }
                });

                // Rows with neither url nor spareUrl show the placeholder and no zoom.
                if (TextUtils.isEmpty(bean.url) && TextUtils.isEmpty(bean.spareUrl)) {
                    Glide.with(mContext).load(R.drawable.zhanwei).into(viewHolder.ivSnap);
                    viewHolder.zoomLayout.setVisibility(View.GONE);
                } else {
                    String imgPathStr = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                    // Cached names use eventId, or time when it is empty, with and without the url
                    // prefix; downloads are saved under the name without it.
                    final String imgName = imgPathStr + bean.did + "/" + bean.url + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                    String imgSpareName = imgPathStr + bean.did + "/" + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                    viewHolder.ivSnap.setVisibility(View.VISIBLE);
                    viewHolder.ivSnap.setBackground(getResources().getDrawable(R.drawable.zhanwei));
                    viewHolder.zhanwei_iv.setVisibility(View.GONE);
                    if ((new File(imgName)).exists()) {
                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        viewHolder.ivSnap.setTag(imgName);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        Glide.with(mContext).load(imgName).into(viewHolder.ivSnap);
                        if (!isSet && showList.size() > 0 && bean.url.contains(showList.get(0).url)) {
                            isSet = true;
                            Glide.with(mContext).load(imgName).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei).fallback(R.drawable.zhanwei).into(iv_background);
                        }
                    } else if ((new File(imgSpareName)).exists()) {
                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        viewHolder.ivSnap.setTag(imgSpareName);
                        viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                        Glide.with(mContext).load(imgSpareName).into(viewHolder.ivSnap);
                        if (!isSet && showList.size() > 0 && bean.url.contains(showList.get(0).url)) {
                            isSet = true;
                            Glide.with(mContext).load(imgSpareName).error(R.drawable.zhanwei).placeholder(R.drawable.zhanwei).fallback(R.drawable.zhanwei).into(iv_background);
                        }
                    } else {
                        // Downloads try url first; downloadImg falls back to spareUrl on failure.
                        if (bean.url.contains("http") || bean.url.contains("https")) {
                            downloadImg(viewHolder, bean);
                        } else if (bean.spareUrl.contains("http") || bean.spareUrl.contains("https")) {
                            downloadSpareImg(viewHolder, bean);
                        }
                    }
                }

                viewHolder.zoomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.readState == 0) {
                            readEvent(bean.eventId, position);
                        }
                        if (!TextUtils.isEmpty(bean.url)) {
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            ArrayList<String> images = new ArrayList<>();
                            String imgPathStr = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                            String imgName = imgPathStr + bean.did + "/" + bean.url + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                            String imgSpareName = imgPathStr + bean.did + "/" + (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg";
                            if ((new File(imgName)).exists()) {
                                images.add(imgName);
                            } else {
                                images.add(imgSpareName);
                            }
                            intent.putExtra("image_urls", images);
                            intent.putExtra("alarm", "true");
                            isFinishing = true;
                            startActivity(intent);
                        }
                    }
                });

                viewHolder.pushLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.readState == 0) {
                            readEvent(bean.eventId, position);
                        }
                        showImgWhenClick(bean, position);
                    }
                });

                viewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.readState == 0) {
                            readEvent(bean.eventId, position);
                        }
                        showImgWhenClick(bean, position);
                    }
                });

                if (PushImgActivity.this.position == position) {
                    if (isTag) {
                        isTag = false;
                    } else {
                        viewHolder.iv_push_play.setVisibility(View.GONE);
                        viewHolder.ll_gif.setVisibility(View.VISIBLE);
                        Glide.with(PushImgActivity.this).load(R.drawable.push_playback_gif).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewHolder.iv_gif);
                    }
                } else {
                    viewHolder.ll_gif.setVisibility(View.GONE);
                    if (hasCloud || hasSdcard) {
                        viewHolder.iv_push_play.setVisibility(View.VISIBLE);
                    }
                }
                // Delete is refused only for the row currently playing; any other row asks for
                // confirmation and deletes on the server.
                viewHolder.llLeftSlidButton.setOnClickListener((clickedView)->{
                    // media state 1: playing
                    if (((isObsPlayback && !obsPlaybackIsPause) || mediaCurState == 1 || isPlayingTS || isToPlaying) && PushImgActivity.this.position == position) {
                        ToastUtil.showToast(PushImgActivity.this, getString(R.string.playing));
                    } else {
                        CustomDialog deleteDialog = new CustomDialog(PushImgActivity.this);
                        deleteDialog.setTitle(getString(R.string.confirm_delete));
                        deleteDialog.setShowTitle(true);
                        deleteDialog.setShowContent(false);
                        deleteDialog.setListener(new CustomDialog.OnCustomDialogListener() {
                            @Override
                            public void onCancel(CustomDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(CustomDialog dialog) {
                                dialog.dismiss();
                                viewHolder2.swipe.quickClose();
                                delEvent(bean.eventId, position);
                            }
                        });
                        deleteDialog.show();
                    }
                });

            } else {
                // statistics events "708" and "709"
                viewHolder.tv_isRead2.setVisibility(View.GONE);
                viewHolder.push_layout2.setVisibility(View.GONE);
                viewHolder.pushLayout.setVisibility(View.VISIBLE);
                viewHolder.push_tv_type.setText(NotifyBean.getEventName(PushImgActivity.this, bean.event) + getH82Text(bean));
                if (!TextUtils.isEmpty(bean.time)) {
                    viewHolder.tvTime.setText(bean.time);
                } else {
                    viewHolder.tvTime.setText(TimeUtils.long2String(Long.parseLong(bean.eventTime)));
                }

                viewHolder.rl_img.setVisibility(View.GONE);

                if ("709".equals(bean.event)) {

                    viewHolder.tv_num.setText(getString(R.string.lg_human_number) + "："+ (TextUtils.isEmpty(bean.Count) ? "0" : bean.Count));
                    viewHolder.tv_total_duration.setVisibility(View.VISIBLE);
                    viewHolder.tv_total_duration.setText(getString(R.string.message_all_time) + "：" + (TextUtils.isEmpty(bean.Time) ? "0":bean.Time) + "min");
                } else {
                    viewHolder.tv_total_duration.setVisibility(View.GONE);

                    viewHolder.tv_num.setText(getString(R.string.kl_human_number) + "："+ (TextUtils.isEmpty(bean.Count) ? "0" : bean.Count));
                }

                String start = "";
                String end = "";
                if (!TextUtils.isEmpty(bean.StartTm) && bean.StartTm.length() >= 6) {
                    start = bean.StartTm.substring(0, 4) + "-" + bean.StartTm.substring(4, 6) + "-" +
                            bean.StartTm.substring(6);
                }
                if (!TextUtils.isEmpty(bean.EndTm) && bean.EndTm.length() >= 6) {
                    end = bean.EndTm.substring(0, 4) + "-" + bean.EndTm.substring(4, 6) + "-" +
                            bean.EndTm.substring(6);
                }
                viewHolder.tv_statistics_time.setText(getString(R.string.statistic__time) + "："+start+" 00:00 - "+end+" 24:00");
            }
            return view;
        }

        /**
         * Views of one server-message row; several are shared with the local layout.
         */
        class ViewHolder {
            public RoundedImageView ivSnap;
            public ImageView ivRecord;
            public RelativeLayout zoomLayout;
            public TextView tvTime, tvTime2;
            public TextView push_tv_type;
            public LinearLayout tvLayout, tvLayout2, ll_gif, llLeftSlidButton;
            public LinearLayout pushLayout;
            public ImageView iv_push, iv_isRead, iv_gif, zhanwei_iv;
            public TextView tv_playback;
            public TextView tv_statistics_time, tv_total_duration, tv_num;
            public ImageView iv_push_play;
            public SwipeMenuLayout swipe;
            public RelativeLayout rl_img;
            public LinearLayout push_layout2;
            public TextView push_tv_type2;
            public TextView tv_isRead2;
            public TextView tv_name2;
        }

        // Fallback download from the spare URL; on success the image is shown and cached as a jpg file
        private void downloadSpareImg(final ViewHolder viewHolder, final PushBean bean) {
            LogUtils.e("push_", "img spareUrl:" + bean.spareUrl);
            viewHolder.ivSnap.setTag(bean.url);
            viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
            Glide.with(mContext).asBitmap().addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                            boolean isFirstResource) {
                    viewHolder.zoomLayout.setVisibility(View.GONE);
                    viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    if (!isSet && showList.size() > 0 && bean.spareUrl.contains(showList.get(0).spareUrl)) {
                        isSet = true;
                        iv_background.setImageBitmap(bitmap);
                    }
                    viewHolder.ivSnap.setImageBitmap(bitmap);
                    viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                    // The image is cached under the eventId or time name, the spare name that
                    // binds and the viewer look for.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bs = stream.toByteArray();
                    String dir = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                    IOUtils.byte2File(FileOperation.createFileByDir(dir + bean.did,
                            (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg"), bs);
                    return true;
                }
            }).load(bean.spareUrl).preload();
        }

        // Downloads the snapshot; falls back to the spare URL when loading fails
        private void downloadImg(final ViewHolder viewHolder, final PushBean bean) {
            LogUtils.e("push_", "img url:" + bean.url);
            viewHolder.ivSnap.setTag(bean.url);
            viewHolder.ivSnap.setImageResource(R.drawable.zhanwei);
            Glide.with(mContext).asBitmap().addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                            boolean isFirstResource) {
                    downloadSpareImg(viewHolder, bean);
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    if (!isSet && showList.size() > 0 && bean.url.contains(showList.get(0).url)) {
                        isSet = true;
                        iv_background.setImageBitmap(bitmap);
                    }
                    viewHolder.ivSnap.setImageBitmap(bitmap);
                    viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                    // Saved under the name without the url prefix, so later binds find it through
                    // the spare-name check.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bs = stream.toByteArray();
                    String dir = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                    IOUtils.byte2File(FileOperation.createFileByDir(dir + bean.did,
                            (TextUtils.isEmpty(bean.eventId) ? bean.time : bean.eventId) + ".jpg"), bs);
                    LogUtils.e("push_", "img down:" + bean.DBID + ".jpg");
                    return true;
                }
            }).load(bean.url).preload();
        }

        /**
         * Row ids are their positions; rows have no stable id here.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Person list adapter for the face-follow filter; picking a person selects the face-follow
     * type and reloads.
     */
    class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
        public UserAdapter() {
        }

        @Override
        public UserAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new UserAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.item_dev_time_mode, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(UserAdapter.ViewHolder viewHolder, final int position) {
            String s = userList.get(position);
            viewHolder.tv.setText(s);
            if (userClick == position) {
                viewHolder.iv.setVisibility(View.VISIBLE);
                viewHolder.tv.setTextColor(getResources().getColor(R.color.get_code));
            } else {
                viewHolder.iv.setVisibility(View.GONE);
                viewHolder.tv.setTextColor(getResources().getColor(R.color.date_text_color));
            }
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rebinds both lists, sets the person and face-follow type, and labels "all"
                    // as follow-people and the stranger name as stranger.
                    ArrayList<String> list = new ArrayList<>();
                    list.addAll(userList);
                    userList.clear();
                    userList.addAll(list);
                    userClick = position;
                    adapterType.notifyDataSetChanged();
                    typeClick = followClick;
                    notifyAdapterType();
                    dialog_user.dismiss();
                    String text = getResources().getString(R.string.record_all).equals(userList.get(userClick))
                            ? getResources().getString(R.string.follow_people)
                            : (getResources().getString(R.string.al_face_stanger).equals(userList.get(userClick))
                            ? getResources().getString(R.string.stranger) : userList.get(userClick));
                    tv_event.setText(text);
                    isSet = false;
                    if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
                        showCommonDialog();
                        showList.clear();
                        adapter.notifyDataSetChanged();

                        getEventType();
                        getEventUser();
                        getEventRefresh("-1");

                    } else {
                        getPushData();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView iv;
            LinearLayout ll;

            public ViewHolder(View view) {
                super(view);
                tv = (TextView) view.findViewById(R.id.tv);
                iv = (ImageView) view.findViewById(R.id.iv);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }
        }
    }

    /**
     * EasyCam connector for link devices with a 30-second timeout; retry reuses the last uid and
     * password.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {

        final static int CONNECT_TIMEOUT = 30000;
        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            // Media preference value passed unchanged to the base connector.
            int uDefaultNPCMediaPreference = 7;
            return super.start(uDefaultNPCMediaPreference, uid, password, BroastAddr.getAddr(PushImgActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        /**
         * While connecting, the loading dialog becomes cancellable, and cancelling it closes the
         * screen.
         */
        @Override
        protected void onPreparedConnection(int handle, String peerId) {
            if (PushImgActivity.this != null) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        /**
         * Results for an older handle are ignored. Success starts the recording named by
         * mRecordID; failure shows no data.
         */
        @Override
        protected void onConnectResult(int handle, String peerId, int notificationToken, int isCharging,
                                       int batPercent, int errorCode) {
            if (PushImgActivity.this != null) {
                if (mhandle != handle) {
                    mLoadingDialog.toDismiss();
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }
                if (errorCode == 0) {
                    mhandle = handle;
                    toPlayBack(mRecordID + ".avi");
                    mRecordID = "";
                } else {
                    mLoadingDialog.toDismiss();
                    showNoDataView(2);
                }
            }
        }

        /**
         * Cancelled without timeout closes the screen; a timeout only shows no data.
         */
        @Override
        protected void onConnectCancelled(String peerId, boolean timeout) {
            if (PushImgActivity.this != null) {
                mLoadingDialog.toDismiss();
            }
            if (!timeout) {
                finish();
            } else {
                showNoDataView(2);
            }
        }
    }

    /**
     * Converts EasyCam frame timestamps into progress relative to the first video frame and
     * reports the end of playback.
     */
    private class MyIEasyCamStreamListener implements IEasyCamStreamListener {

        private int lastVideoFrameSec = 0;
        private long firstVideoFrameTimeStampMS = -1;

        /**
         * Called before each new recording so its progress starts from its own first frame.
         */
        private void initFrameTime() {
            lastVideoFrameSec = 0;
            firstVideoFrameTimeStampMS = -1;
        }

        @Override
        public void callback(int handle, byte[] data, int len, int type, long timestamp, int seq, int width, int height, int wifiQuality, int ivpType, int ivpRectNum, IVPRect[] ivpRects, String uid, int pbSessionNo, boolean playbackEnd) {
            // The first video frame sets the base. A frame 3,500 ms later reports 3500 unless
            // seeking is paused; negative distances are only logged.
            if (PlayLoadUtils.isVideoPlayLoad(type)) {
                if (firstVideoFrameTimeStampMS == -1) {
                    firstVideoFrameTimeStampMS = timestamp;
                }
                long ts = timestamp - firstVideoFrameTimeStampMS;
                if (ts >= 0 && !isPauseSeekBar) {
                    long seconds = ts / 1000;
                    Message m = Message.obtain();
                    m.what = 3;
                    m.arg1 = (int) ts;
                    mHandler.sendMessage(m);
                } else {
                    Log.e("tanyi", "timestamp is error");
                }
            }

            if (playbackEnd) {
                mHandler.sendEmptyMessage(1003);
                Log.e("tanyi", "play end");
            }
        }
    }

    /**
     * Start-event-record command. Success marks playback active and unpaused, sets sound, bar
     * length and video size. A non-zero result resets the screen, as a failure does.
     */
    private class EasyCamStartPlayEventRecordCommand extends ECStartPlayEventRecordCommand {

        public EasyCamStartPlayEventRecordCommand(int connectHandle, ECStartPlayEventRecordParam param) {
            super(connectHandle, param);
        }

        @Override
        protected void onCommandSuccess(ECStartPlayEventRecordCommand command, ECStartPlayEventRecordParam param) {
            if (PushImgActivity.this != null) {
                isPlayingBack = true;
                DevicesManage.getInstance().easyCamAudioPlay(isDefaultBackVoice);
                toPlayPauseVideo(true);
                isToPlaying = false;
                if (param.isShareDevice()) {
                    mLoadingDialog.dismiss();
                }
                mProgress.setMax(param.getTotalTime());
                isPauseSeekBar = false;
                int result = param.getResult();
                if (param.getVideoWidth() > 0 && param.getVideoHeight() > 0) {
                    modifyScreenSize(param.getVideoWidth(), param.getVideoHeight());
                }
                if (result != 0) {
                    position = -1;
                    mLoadingDialog.toDismiss();
                    mSingleMonitor.clearDraw();
                    mProgress.setProgress(0);
                    showNoDataView(2);
                    adapter.notifyDataSetChanged();
                } else if (!param.getSupportSessionNo()) {
                    mPlaybackSessionNo = -1;
                }
            }
        }

        @Override
        protected void onCommandFail(int result) {
            if (PushImgActivity.this != null) {
                position = -1;
                mLoadingDialog.toDismiss();
                mSingleMonitor.clearDraw();
                mProgress.setProgress(0);
                showNoDataView(2);
                adapter.notifyDataSetChanged();
            }
        }
    }
}

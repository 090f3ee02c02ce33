/*
 * Shows the push event messages of one device, or of a list of devices, previews each event's
 * picture or animation, plays the event's recorded clip, and runs keyword, cloud AI text, image
 * and voice searches over the messages. PushDataController loads, pages and searches the list and
 * reports through its callback, which refreshes the adapter and selects the first item with
 * showImgWhenClick. PushRecordController plays the clip and reports through recordCallback and
 * iavListener, which switch the screen to playing and drive the progress bar. The main-thread
 * mHandler ends pull-to-refresh, times out a playback start after twenty seconds, relays out the
 * monitor after rotation and applies the AI service state fetched for the device. Voice search
 * first fetches a token, then initializes the recognizer on a background thread, then records for
 * at most ten seconds.
 */
package com.velleno.p6slite.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.control.push.PushPlaybackParam;
import com.velleno.p6slite.control.push.PushRecordCallback;
import com.velleno.p6slite.control.push.PushRecordController;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.AutomaticInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.popupwindow.AiSelectPopupWindow;
import com.velleno.p6slite.utils.KeyboardUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.aliyun.AliyunSpeechRecognizer;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.adapter.push.PushAdapter;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.CmdCloudErrorCode;
import com.velleno.p6slite.cmd.pictures.CmdOSD;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.face.Util;
import com.velleno.p6slite.model.CloudMessageErrorCodeBean;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.model.xmlconfig.OSD;
import com.velleno.p6slite.popupwindow.MsgAiPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.IOUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.RoundedCornerBorderTransformation;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener {
    /**
     * Values held by mediaCurState: 0 is stopped, 1 is playing and 2 is paused. Most of the class
     * compares mediaCurState with the bare literals 0, 1 and 2 rather than with these names, so
     * these constants must keep exactly these values.
     */
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    /**
     * Handler message that resizes the monitor container and resets the preview scale type.
     * onConfigurationChanged sends the literal 14000, so the two values must stay equal.
     */
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    /**
     * Request code for the cloud service web pages. The startActivityForResult calls and
     * onActivityResult use the literal 100, which matches this value; a result for it re-fetches
     * the AI service state.
     */
    private static final int REQUEST_CODE_OPEN_OBS = 100;

    /**
     * Handler message carrying an absolute progress value in arg1. The handler writes it to the
     * bar only when it differs from what the bar already shows.
     */
    private static final int UPDATE_SEEKBAR = 4;
    /**
     * Handler message that iavListener sends once for each new device timestamp. The handler
     * advances the bar by one step per message, and at max it schedules a return to the still
     * preview.
     */
    private static final int PROGRESS_REFRESH = 6;
    /**
     * Timeout message for a playback start. playRecord posts the literal 230 twenty seconds ahead;
     * if the loading dialog is still showing when it fires, the handler stops playback and shows a
     * timeout toast.
     */
    private static final int REMOTE_PLAYBACK_START = 230;

    // 播放等相关变量
    private int mediaCurState = MEDIA_STATE_STOPPED;
    public RelativeLayout mPlayLoadingLayout;
    // 播放进度条
    public ProgressBar mProgress;
    // 滑动刷新布局
    SmartRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    public Dialog exitDialog;

    /**
     * Playback length in seconds, which is also the progress bar maximum. playRecord resets it to
     * 40, setProgressMax never lets the device raise it above 40, and both progress timers treat
     * reaching it as the end of the clip.
     */
    public int max = 40;//表示一次播放时长,
    private boolean fullScreen = false;
    /**
     * Adapter position currently marked as playing, or -1 when nothing plays. setStartPlayView
     * copies playPosition into it once the first frame arrives, and checkPlay(int) compares
     * against it so the adapter can show the playing state on the right row.
     */
    public int gifPosition = -1;
    // 点击推送消息的位置（选中变色）
    public int playPosition = -1;
    /**
     * One-shot guard for loading the first list item's picture into the preview. The refresh and
     * query callbacks reset it to false, so the first row bound after new data loads the preview
     * once more.
     */
    public boolean isSet = false;
    /**
     * Set in setUpListeners when saved subscription info for mDid parses and DeviceUtils.isSub
     * confirms it; it is one of the conditions that show the extra icon on the right of the title.
     */
    public boolean isSub = false;
    //搜索中
    public boolean isQueryMsg = false;
    //大搜索
    public boolean isSearch = false;
    //精搜
    public boolean isAiSearch = false;
    //切换小搜索
    public boolean isToSearch = false;
    //切换大搜索
    public boolean isToAiSearch = false;
    //获取所有事件的状态
    public boolean isGetEventRefresh = false;

    /**
     * Set by recordCallback.onPlaybackStart from the channel the controller reports. It is passed
     * back into the stop, pause and destroy calls so the controller ends the same kind of playback
     * it started.
     */
    public boolean isObsPlayback = false;

    public SharedPreferences session;
    // 当前播放消息的唯一ID
    private String currentPlayingBeanId = null;

    private LinearLayout mBottomControlayout;

    //回放控制
    private PushRecordController recordController;
    // 检索数据相关集合
    private PushDataController pushDataController;
    private CloudStoreManager cloudStoreManager;

    // 播放、暂停背景
    private RelativeLayout rl_play_back;
    private RelativeLayout rlMonitorContent;
    private LinearLayout ll_search;
    private LinearLayout ll_search2;
    public LinearLayout ll_guess_search;
    public LinearLayout ll_guess_search2;
    public LinearLayout ll_select;
    public LinearLayout ll_ai_select;
    public TextView tv_guess_search;
    private TextView tv_search_ok;
    public EditText et_search;
    private ImageView iv_search_back;
    private ImageView iv_search;
    private LinearLayout ll_et_search2;
    private TextView tv_search_ok2;
    public EditText et_search2;
    private ImageView iv_search_ai;
    private ImageView iv_search_ai_by_image;
    private ImageView iv_delete;
    private ImageView iv_delete2;
    private ImageView iv_push_ai_search_back;
    private ImageView iv_ai_select_search;

    public LinearLayout ll_sort;
    private TextView tv_sort_score;
    private TextView tv_sort_time;

    private ImageView iv_select_search;
    // 播放、暂停按钮
    private ImageView iv_play_back;
    private View parent;
    // 推送页面的视频显示区域
    public ImageView iv_background;
    private ImageView iv_close;
    private ImageView iv_zoom;
    /**
     * Width and height parts of the 16:9 ratio used by showLandUi and showPortraitUi. For example,
     * a portrait screen 1080 px wide gets a monitor 1080 * 9 / 16 = 607 px tall.
     */
    private int mLayoutVideoWidth = 16;
    private int mLayoutVideoHight = 9;
    public TextView tv_filter_interval;
    // 事件总数
    public TextView tvEventCount;
    private ImageView iv_all_time;
    private ImageView iv_date;
    private LinearLayout ll_time;
    private ImageView iv_channel;
    private LinearLayout ll_type;

    /**
     * Channel labels for the channel picker. Index 0 holds the "all channels" entry, so index n
     * holds channel n; setChannel relies on this when it replaces an entry with the channel's
     * on-screen name.
     */
    public ArrayList<String> channelList = new ArrayList<>();
    /**
     * Set to 0 by showLandUi and to 1 by showPortraitUi. For link devices the full-screen button
     * reads it to decide which way to rotate, because their orientation changes are driven by the
     * sensor.
     */
    private int dispMode = 0;
    private KeyboardUtils keyboardUtils;
    private InputMethodManager imm;
    private AiSelectPopupWindow aiSelectPopupWindow;
    /**
     * Monitor height used when not in full screen. In portrait setUpListeners sets it to 56 % of
     * the screen width, for example 56 * 1080 / 100 = 604 px; updateMonitorContainerLayout applies
     * it again after returning from landscape.
     */
    private int height;

    private PushPlaybackParam playbackParam;
    // 当天是否有推送的背景图
    private LinearLayout rl_push_no_notification;
    private CustomDialog errorCodeDialog;

    public RecyclerView.Adapter<?> pushAdapter;
    // 全屏按钮
    private RelativeLayout iv_show_fullScreen;
    public DeviceInfo curDeviceInfo;
    public String type;
    public String eventId;
    public String queryValue2;
    public boolean isFinishing;
    private PushBean pushBean;
    private Monitor mSingleMonitor;
    // 播放控制器的父布局
    private LinearLayout noPlaybackControl;
    /*推送设备id集合*/
    private ArrayList<String> mDidList;

    /**
     * True when the intent carried a non-empty mDidList. The multi-device mode skips per-device
     * features such as the offline listener, attribute sync and the upgrade tip, and opens
     * straight into the AI search panel.
     */
    public boolean isMultiDid = false;
    /**
     * Chooses the orderBy value sent by queryMsg: "score" when true, "time" when false. The two
     * sort tabs re-run the query only when they flip this flag.
     */
    private boolean isSortScore = true;
    /**
     * True while AI search results are on screen. The back key, the left title button, the
     * keyboard listener and the et_search2 watcher read it to decide between going back to the
     * search panel and leaving the screen.
     */
    private boolean isShowAiSearchResult = false;
    private boolean isKey2Call;
    private File tempFile;
    /**
     * When true, iv_delete2 shows the AI icon and a tap opens the photo popup; when false it shows
     * the delete icon and a tap clears the text. The keyboard listener and the et_search2 watcher
     * keep it in step with whether the box is empty.
     */
    private boolean isShowPhotoDialog = false;

    //ai语音输入
    private ImageView iv_long_press_speech, iv_speech_gif, iv_speech;
    private TextView tv_speech_tips, tv_speech_recognition_tips1, tv_speech_recognition_tips2;
    private RelativeLayout speech_close;
    private LinearLayout ll_speech_layout;
    private ImageView land_iv_back_screen;

    /**
     * Latest recognized speech text. The partial and final result callbacks overwrite it, a new
     * sentence clears it, and stopSpeechRecognition copies it into et_search2 when it is not
     * empty.
     */
    private String mRecognizedText = "";

    private LinearLayout ll_top;
    /**
     * Set by queryMsg just before results are shown. The et_search2 watcher reads and then clears
     * it, so for multi-device searches one text change that arrives right after a query does not
     * bounce the screen back to the search panel.
     */
    private boolean queryMsgTag = false;
    /**
     * Set when iv_delete2 clears the search text. The et_search2 watcher then delays its layout
     * update by 100 ms and clears the flag, so the update runs after the keyboard that
     * showKeyboard may have just opened.
     */
    private boolean isDelete = false;
    /**
     * Read once from the "engineered_mode" preference in setUpListeners.
     */
    public boolean isEngineeredMode = false;

    private ImageView iv_image;
    private RelativeLayout rl_image;

    private CustomDialogFullScreen fullScreenImageDialog;
    
    /**
     * Uptime timestamps of the last five title taps, oldest first; clickToShowDialog shifts it to
     * detect five taps within two seconds.
     */
    private long[] mHits = new long[5];

    private TextView tv_search_ai_help;
    
    /**
     * Compressed image produced by processImage for image search, or null when no image has been
     * processed. queryMsg sends it with the query, and the full-screen dialog and the result
     * thumbnail display it.
     */
    private File processedFile;

    /**
     * Video cache folder, created in setUpListeners only for the server regions tested there.
     * initParam passes it to the playback parameters only when it has been set.
     */
    static private String cacheVideoPath;

    private FlowLayout flowLayout;

    /**
     * Cloud and AI service state of the device, filled from the first entry of the handler's 635
     * message. historyOpenAi starts at 1, so upgrade tips stay deferred until that message
     * arrives.
     */
    public boolean isOpen = false, isOpenAi = false;
    public int historyOpenAi = 1;
    public boolean isUpgradeAi = false;
    public String remain = "", isDue = "", orderCategory = "";

    private TextView tv_no_card_car, tv_stranger_car, tv_stranger_human, tv_blacklist_person;

    private LinearLayout ll_upgrade_ai_tips;
    private TextView tv_upgrade_ai_tips_close;
    private RelativeLayout rl_upgrade_ai_tips_close;

    private LinearLayout cloudIvLayout;
    private LinearLayout cloudOpenLayout;
    private TextView tvCloudTitle;
    private TextView tvCloudTip;
    private TextView tvCloudOpen;
    private View btnOpenObs;

    private TextView tv_data_content;
    private TextView tv_default_screen;

    /**
     * Holds an upgrade-tip request made while historyOpenAi was still 1. The 635 message handler
     * replays it with the saved value after it has updated historyOpenAi from the server.
     */
    private boolean pendingShowUpgradeAiTips = false;
    private boolean pendingShowUpgradeAiTipsValue = false;

    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_GALLERY = 1002;
    public static final int LV_UPDATE = 1001;
    //动态权限
    private static final int PERMISSION_REQUEST_CODE = 10;
    /**
     * Only the camera permission is requested here; storage for the gallery goes through
     * PermissionUtils.checkStoragePermission.
     */
    private String[] mPermissions = {Manifest.permission.CAMERA};

    // 语音识别相关
    private AliyunSpeechRecognizer mSpeechRecognizer;
    private String mAliyunAppKey = "";
    private String mAliyunToken = "";
    private long mTokenExpireTime = 0; // Token过期时间戳（秒）
    /**
     * Same five minutes as the literal 300 seconds that isTokenValid subtracts before a token
     * counts as expired.
     */
    private static final long TOKEN_REFRESH_BUFFER = 5 * 60; // 提前5分钟刷新
    /**
     * Set while a token request is in flight; a second request made meanwhile only re-posts its
     * callback 500 ms later instead of sending another call.
     */
    private boolean mIsGettingToken = false; // 防止重复请求Token
    private boolean mIsInitializing = false; // 标记是否正在初始化SDK
    private boolean mInitFailed = false; // 标记初始化是否失败
    /**
     * Same ten seconds as the literal 10000 passed to postDelayed when recording starts.
     */
    private static final int SPEECH_TIMEOUT = 10000; // 10秒超时
    private Handler mSpeechHandler;
    private Runnable mSpeechTimeoutRunnable;

    /**
     * Wall-clock time of the first frame of the current playback, or -1 before any frame arrives.
     * playRecord and showImgWhenClick reset it, and startProgressUpdateTimer derives elapsed
     * seconds from it.
     */
    private long mPlaybackStartTime = -1L;

    private Uri tempUri;

    /**
     * Seconds of the current clip shown on the bar, from 0 up to max.
     */
    private int progress = 0;

    /**
     * Runs on the main looper, so every message case below can touch views directly even when it
     * was sent from another thread.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // LV_UPDATE shares its value 1001 with the literal messages sent after refresh,
                // pull and query results, which end the pull-to-refresh and load-more animations.
                case LV_UPDATE:
                    stopRefresh();
                    break;
                case UPDATE_SEEKBAR://更新进度条
                    // Skips the redundant setProgress call when the bar already shows the same
                    // value.
                    if (msg.arg1 != mProgress.getProgress()) {
                        mProgress.setProgress(msg.arg1);
                    }
                    break;
                case PROGRESS_REFRESH://自定义进度条
                    // Advances one step per message. When it reaches max exactly, showImgWhenClick
                    // is posted 500 ms later, which stops playback and puts the same item back in
                    // the still preview.
                    progress++;
                    if (progress <= max) {
                        mProgress.setProgress(progress);
                    }
                    if (progress == max) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showImgWhenClick(pushBean, playPosition);
                            }
                        }, 500);

                    }
                    break;
                case REMOTE_PLAYBACK_START:
                    // Acts only if the loading dialog is still up, which means no frame reached
                    // setStartPlayView within twenty seconds. Playback is stopped and, for devices
                    // that are neither low power nor link devices, the device is given status 2
                    // and handed to ReConnectManager for a first check.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        if (pushBean != null && recordController != null && recordController.obsManager != null
                                && recordController.obsManager.mDeviceInfoMap != null
                                && recordController.obsManager.mDeviceInfoMap.get(pushBean.did) != null) {
                            recordController.playbackStop(isObsPlayback, pushBean);
                            DeviceInfo deviceInfo = recordController.obsManager.mDeviceInfoMap.get(pushBean.did);
                            if (!deviceInfo.isLowPower && !LinkDeviceType.isLinkDevices(pushBean.did)) {
                                deviceInfo.setStatus(2);
                                ReConnectManager.getInstance().checkFirstForDid(pushBean.did);
                            }
                        }
                        exitDialog.dismiss();
                        showToast(R.string.request_timeout);
                    }
                    break;
                case UPDATE_MONIOR_VIEW_PARAMS:
                    // Resizes the monitor for the current fullScreen value and switches the
                    // preview between FIT_XY in full screen and FIT_CENTER otherwise.
                    updateMonitorContainerLayout();
                    updatePreviewBackgroundScaleMode();
                    break;
                // Reads the "data" string from the bundle, parses it as AutomaticInfo and uses
                // only its first entry. Each path that stops early dismisses the loading dialog;
                // the success path with AI open leaves it for guessKeywordsSuccess to dismiss.
                case 635:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String serialResponse = bundle.getString("data");
                        AutomaticInfo automaticInfo = GsonUtils.fromJson(serialResponse, AutomaticInfo.class);
                        if (automaticInfo != null) {
                            // An empty entries list is treated like a parse failure: the dialog is
                            // dismissed and nothing else changes.
                            if (automaticInfo.getEntries() != null && automaticInfo.getEntries().size() > 0) {
                                AutomaticInfo.Entries entries = automaticInfo.getEntries().get(0);
                                if (entries == null) {
                                    dismissCommonDialog();
                                    return;
                                }
                                // These fields gate most AI features: showObsPushDialog,
                                // showUpgradeAiTips, goBuyObsPush and the image-search button all
                                // read them, so the adapter is refreshed right after they change.
                                historyOpenAi = entries.historyOpenAi;
                                isOpen = entries.isOpen();
                                isDue = entries.getIsDue();
                                // The server sends 1 for open and any other value for closed; the
                                // same applies to the upgrade flag below.
                                isOpenAi = entries.isOpenAi() == 1 ? true : false;
                                isUpgradeAi = entries.getUpgradeAi() == 1 ? true : false;
                                remain = entries.getRemain();
                                orderCategory = entries.getOrderCategory();
                                updateAdapterList();
                                // Replays a tip request that a refresh callback made before this
                                // state was known.
                                if (pendingShowUpgradeAiTips) {
                                    pendingShowUpgradeAiTips = false;
                                    showUpgradeAiTips(pendingShowUpgradeAiTipsValue);
                                }
                                // AI search needs both the device's AI service and the global
                                // messageAi switch. The entry button appears, the plain keyword
                                // search button and help link are hidden, and keywords and
                                // calendar marks are loaded for the devices.
                                if (isOpenAi && ObsServerApi.messageAi == 1) {
                                    iv_search_ai.setVisibility(View.VISIBLE);
                                    iv_search_ai.setOnClickListener(PushImgActivityNew.this);
                                    iv_push_ai_search_back.setVisibility(View.VISIBLE);
                                    iv_push_ai_search_back.setOnClickListener(PushImgActivityNew.this);

                                    ArrayList<String> deviceTypeList = new ArrayList<>();
                                    // Collects the device types of the listed devices, skipping
                                    // devices that are not known locally or have no type, as input
                                    // for keyword suggestions.
                                    for (String did : mDidList) {
                                        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                                        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceType)) {
                                            deviceTypeList.add(deviceInfo.deviceType);
                                        }
                                    }
                                    pushDataController.guessKeywords(deviceTypeList, LanguageTypeUtils.getObsLanguage(mContext));
                                    pushDataController.searchCalendar(mDidList);

                                    tv_search_ai_help.setVisibility(View.GONE);
                                    iv_search.setVisibility(View.GONE);
                                } else {
                                    dismissCommonDialog();
                                }
                
                            } else {
                                dismissCommonDialog();
                            }
                        } else {
                            dismissCommonDialog();
                        }
                    } else {
                        dismissCommonDialog();
                    }
                    break;
                // The other result code for the same request only closes the loading dialog.
                case 636:
                    dismissCommonDialog();
                    break;
            
            }
        }
    };

    /**
     * On-screen channel names by channel number, filled by getOSD responses and read by
     * setChannel.
     */
    private HashMap<Integer, String> channelMap = new HashMap<Integer, String>();

    /**
     * Interval of the progress timer in milliseconds; startProgressUpdateTimer posts with the
     * literal 100.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 100; // 每100ms更新一次进度条
    // 开始进度更新
    private Runnable mProgressUpdateRunnable;

    /**
     * Builds timerRunnable, a one-second tick that reposts itself on mHandler, advances progress
     * by one and, at max, returns to the still preview the same way the PROGRESS_REFRESH message
     * does.
     */
    public PushImgActivityNew() {
        super();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                progress++;
                if (progress <= max) {
                    mProgress.setProgress(progress);
                }
                if (progress == max) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showImgWhenClick(pushBean, playPosition);
                        }
                    }, 500);
                }
                mHandler.postDelayed(this, 1000);
            }
        };
    }
    Runnable timerRunnable;
    /**
     * Receives playback events from PushRecordController. setRecordCallback in setUpListeners
     * registers it before build and start.
     */
    PushRecordCallback recordCallback = new PushRecordCallback() {
        @Override
        public void onPlaybackStart(int channel, boolean notServer) {
            // The channel value reported at start decides isObsPlayback, which later stop and
            // pause calls pass back to the controller.
            if (channel == 0x0CC2) {
                isObsPlayback = true;
            } else {
                isObsPlayback = false;
            }
        }

        @Override
        public void showPlayLoadingLayout(boolean isShow) {
        }

        @Override
        public void sdcardPlayback() {
            // Forwards a request to play from the device's SD card for the current item.
            recordController.obsManager.playSDRecord(pushBean);
        }

        @Override
        public void showNoDataView(String msg) {
            // Closing the loading dialog also cancels the twenty-second timeout, so the handler
            // does not later stop a playback that has already ended with a message.
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                mHandler.removeMessages(REMOTE_PLAYBACK_START);
            }
            PushImgActivityNew.this.showNoDataView(msg);
        }

        @Override
        public void showOpenObs(String msg, boolean obsNotOpenForJump) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                mHandler.removeMessages(REMOTE_PLAYBACK_START);
            }
            PushImgActivityNew.this.showOpenObs(msg, obsNotOpenForJump);
        }

        @Override
        public void updateMoreDataAVInfoDate(long sec) {
            // Each data callback hides the preview once the id check passes. The -1 test starts
            // the progress timer on the first frame only; playRecord resets mPlaybackStartTime so
            // the next playback starts it again.
            setStartPlayView();
            // 第一次收到数据时启动进度条
            if (mPlaybackStartTime == -1L) {
                mPlaybackStartTime = System.currentTimeMillis();
                progress = 0;
                mProgress.setProgress(0);
                // 启动进度条更新
                startProgressUpdateTimer();
            }
        }

        @Override
        public void setProgressMax(int maxTime) {
            // Caps the device-reported length at 40 seconds, for example 25 stays 25 and 90
            // becomes 40; the result is applied on the main thread.
            int progressMax = maxTime > 40 ? 40 : maxTime;
            updateProgressMaxOnMain(progressMax);
        }
    };

    /**
     * Video stream listener passed through playbackParam; only the timestamp callback does any
     * work here.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateAVInfo(String uid, int channelId, int height, int width, String monitorId) {

        }

        @Override
        public void updateMoreDataAVInfo(String uid, int role, byte[] yuv, int width, int height, int videoFormat, int channelId, int position, int flag) {

        }

        @Override
        public void updateMoreDataAVInfoDate(String uid, int role, int iMsec, byte cPositionId) {
            setStartPlayView();

            // Timestamps are counted only while playing, so a paused stream does not move the bar.
            if (mediaCurState == MEDIA_STATE_PLAYING) {
                if (in_iMsec != iMsec) {
                    in_iMsec = iMsec;
                    // Restarts the reference point when it is unset, when time runs backwards, or
                    // when it jumps past max. Example with max 40: start 100, then 101 gives
                    // offset 1; 150 is more than 40 ahead, so 150 becomes the new start.
                    if (start_in_iMsec == -1 || in_iMsec - start_in_iMsec < 0 || in_iMsec - start_in_iMsec > max) {
                        start_in_iMsec = in_iMsec;
                    }
                    // The first timestamp after a reset sends nothing; later ones send their
                    // offset from the start as arg1 of a PROGRESS_REFRESH message.
                    if (in_iMsec != start_in_iMsec && in_iMsec > 0) {
                        int progress = (in_iMsec - start_in_iMsec);
                        Message msg = new Message();
                        msg.what = PROGRESS_REFRESH;
                        msg.arg1 = progress;
                        mHandler.sendMessage(msg);

                    }
                }
            }

        }

        @Override
        public void updateMoreVFrame(String uid, int channel, Bitmap mBitmap) {

        }

        @Override
        public void updateMoreYUVFrame(String uid, int channel, byte[] mYuvData, int width, int height, int m, String did) {

        }
    };
    /**
     * Most recent stream timestamp and the timestamp taken as the start of the clip, -1 until the
     * first one arrives; playRecord resets both.
     */
    private int in_iMsec = 0;
    private int start_in_iMsec = -1;


    /**
     * Binds every view, then wires pull-to-refresh and load-more to pushDataController. Those
     * listeners dereference the controller only when fired, so initModel in setUpListeners must
     * have run before the user pulls.
     */
    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // The base status bar view is removed so ImmersionBar can draw a white status bar with
        // dark icons instead.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        parent = findViewById(R.id.parent);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.push_img_lv);
        ll_top = findViewById(R.id.ll_top);
        ll_search = findViewById(R.id.ll_search);
        ll_search2 = findViewById(R.id.ll_search2);
        ll_et_search2 = findViewById(R.id.ll_et_search2);
        iv_speech = findViewById(R.id.iv_speech);
        tv_speech_tips = findViewById(R.id.tv_speech_tips);
        tv_speech_recognition_tips1 = findViewById(R.id.tv_speech_recognition_tips1);
        tv_speech_recognition_tips2 = findViewById(R.id.tv_speech_recognition_tips2);
        iv_speech_gif = findViewById(R.id.iv_speech_gif);
        speech_close = findViewById(R.id.speech_close);
        ll_speech_layout = findViewById(R.id.ll_speech_layout);
        et_search = findViewById(R.id.et_search);
        et_search2 = findViewById(R.id.et_search2);
        tv_stranger_human = findViewById(R.id.tv_stranger_human);
        tv_stranger_car = findViewById(R.id.tv_stranger_car);
        tv_blacklist_person = findViewById(R.id.tv_blacklist_person);
        tv_no_card_car = findViewById(R.id.tv_no_card_car);
        iv_delete = findViewById(R.id.iv_delete);
        iv_delete2 = findViewById(R.id.iv_delete2);
        iv_long_press_speech = findViewById(R.id.iv_long_press_speech);
        iv_channel = findViewById(R.id.iv_channel);
        iv_search_ai_by_image = findViewById(R.id.iv_search_ai_by_image);
        tv_search_ok = findViewById(R.id.tv_search_ok);
        tv_search_ok2 = findViewById(R.id.tv_search_ok2);
        tv_default_screen = findViewById(R.id.tv_default_screen);
        ll_guess_search = findViewById(R.id.ll_guess_search);
        ll_guess_search2 = findViewById(R.id.ll_guess_search2);
        tv_sort_score = findViewById(R.id.tv_sort_score);
        tv_sort_time = findViewById(R.id.tv_sort_time);
        ll_sort = findViewById(R.id.ll_sort);
        ll_ai_select = findViewById(R.id.ll_ai_select);
        ll_select = findViewById(R.id.ll_select);
        iv_ai_select_search = findViewById(R.id.iv_ai_select_search);
        iv_select_search = findViewById(R.id.iv_select_search);
        ll_type = findViewById(R.id.ll_type);
        ll_time = findViewById(R.id.ll_time);
        iv_all_time = findViewById(R.id.iv_all_time);
        mSingleMonitor = findViewById(R.id.single_monitor);
        noPlaybackControl = findViewById(R.id.no_playback_control);
        tv_data_content = findViewById(R.id.tv_data_content);
        tv_filter_interval = findViewById(R.id.tv_filter_interval);
        tv_guess_search = findViewById(R.id.tv_guess_search);
        iv_play_back = findViewById(R.id.iv_play_back);
        rl_play_back = findViewById(R.id.rl_play_back);
        iv_search = findViewById(R.id.iv_search);
        iv_search_back = findViewById(R.id.iv_search_back);
        iv_background = findViewById(R.id.iv_background);
        iv_show_fullScreen = findViewById(R.id.iv_show_fullScreen);
        rl_push_no_notification = findViewById(R.id.rl_push_no_notification);
        mProgress = findViewById(R.id.cloud_video_progress);
        rlMonitorContent = findViewById(R.id.rl_monitor_content);
        mBottomControlayout = findViewById(R.id.ll_link_play_back_bottom_layout);
        mPlayLoadingLayout = findViewById(R.id.playback_cloud_loading_layout);
        land_iv_back_screen = findViewById(R.id.land_iv_back_screen);
        btnOpenObs = findViewById(R.id.btn_msg_open_obs);
        cloudOpenLayout = findViewById(R.id.linear_buy_obs);
        tvCloudOpen = findViewById(R.id.playback_cloud_open);
        cloudIvLayout = findViewById(R.id.playback_cloud_power_layout);
        tvCloudTitle = findViewById(R.id.playback_cloud_title);
        tvCloudTip = findViewById(R.id.playback_cloud_msg);
        flowLayout = findViewById(R.id.flowLayout);
        rl_image = findViewById(R.id.rl_image);
        iv_image = findViewById(R.id.iv_image);
        iv_zoom = findViewById(R.id.iv_zoom);
        iv_close = findViewById(R.id.iv_close);
        iv_search_ai = findViewById(R.id.iv_search_ai);
        iv_push_ai_search_back = findViewById(R.id.iv_push_ai_search_back);
        iv_date = findViewById(R.id.iv_date);
        tv_search_ai_help = findViewById(R.id.tv_search_ai_help);
        ll_upgrade_ai_tips = findViewById(R.id.ll_upgrade_ai_tips);
        rl_upgrade_ai_tips_close = findViewById(R.id.rl_upgrade_ai_tips_close);
        tv_upgrade_ai_tips_close = findViewById(R.id.tv_upgrade_ai_tips_close);
        tvEventCount = findViewById(R.id.tv_event_count);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pushDataController.onRefresh();
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pushDataController.onLoadMore();
            }
        });
        // Starting a drag closes any row whose swipe menu is open, for either adapter type.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (pushAdapter instanceof PushObsAdapter) {
                        ((PushObsAdapter) pushAdapter).closeMenus();
                    } else if (pushAdapter instanceof PushAdapter) {
                        ((PushAdapter) pushAdapter).closeMenus();
                    }
                }
            }
        });
        // The recognizer exists only when the global AI message switch is on; otherwise
        // doStartSpeechRecognition finds it null and shows a toast.
        if (ObsServerApi.messageAi == 1) {
            initSpeechRecognizer();
        }
    }

    /**
     * Registers exposure analytics on the cloud store area, the AI search button and the text
     * search button, choosing multi-device or per-device events. setRepeated(false) on the search
     * button reports its exposure once only.
     */
    private void initQtEvent() {
        View view = parent.findViewById(R.id.rl_cloud_store);
        if (view != null) {
            AlarmEventUtil.msgDeviceCsExpEvent(curDeviceInfo, view, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                @Override
                public void onExposure(View view) {
                    AlarmEventUtil.customMsgDeviceCsExpEvent(curDeviceInfo);
                }
            }).build());
        }
        if (iv_search_ai != null) {
            AlarmEventUtil.msgDevicePreviewBelowCloudAiExpEvent(curDeviceInfo, iv_search_ai, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                @Override
                public void onExposure(View view) {
                    AlarmEventUtil.customMsgDevicePreviewBelowCloudAiExpEvent(curDeviceInfo);
                }
            }).build());
        }
        if (tv_search_ok2 != null) {
            if (isMultiDid) {
                AlarmEventUtil.msgCloudAiTextSearchButtonExpEvent(tv_search_ok2, new QTExposureConfig.Builder().setRepeated(false).setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        AlarmEventUtil.customMsgCloudAiTextSearchButtonExpEvent();
                    }
                }).build());
            } else {
                AlarmEventUtil.msgDevCloudAiTextSearchExpEvent(curDeviceInfo, tv_search_ok2, new QTExposureConfig.Builder().setRepeated(false).setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        AlarmEventUtil.customMsgDevCloudAiTextSearchExpEvent(curDeviceInfo);
                    }
                }).build());
            }
        }

    }

    /**
     * Subclasses returning true from shouldHandlePageCallbacksIndependently skip all of this
     * class's setup here and in the other lifecycle methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        keyboardUtils = new KeyboardUtils(this);
        // Keeps the AI search bar's buttons in step with the keyboard: while typing, the confirm
        // button shows along with either the voice icon for an empty box or the delete icon; when
        // the keyboard hides, an empty box turns iv_delete2 into the photo entry.
        keyboardUtils.setOnKeyboardVisibilityChangeListener(new KeyboardUtils.OnKeyboardVisibilityChangeListener() {
            @Override
            public void onKeyboardShow() {
                tv_search_ok2.setVisibility(View.VISIBLE);
                tv_default_screen.setVisibility(View.GONE);
                iv_date.setVisibility(View.GONE);
                if (TextUtils.isEmpty(et_search2.getText().toString().trim())) {
                    iv_delete2.setVisibility(View.GONE);
                    iv_speech.setVisibility(View.VISIBLE);
                } else {
                    isShowPhotoDialog = false;
                    iv_delete2.setBackground(getDrawable(R.drawable.push_search_delete));
                    iv_delete2.setVisibility(View.VISIBLE);
                    iv_speech.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHide() {
                // With the keyboard hidden, an empty box shows the date button for a single device
                // not showing results, or the default screen button when showing image-search
                // results, where queryValue2 is empty.
                iv_delete2.setVisibility(View.VISIBLE);
                iv_speech.setVisibility(View.GONE);
                if (TextUtils.isEmpty(et_search2.getText().toString().trim())) {
                    isShowPhotoDialog = true;
                    iv_delete2.setBackground(getDrawable(R.drawable.push_search_ai));
                    tv_search_ok2.setVisibility(View.GONE);
                    if (!isMultiDid && !isShowAiSearchResult) {
                        iv_date.setVisibility(View.VISIBLE);
                    } else if (!isMultiDid && isShowAiSearchResult && TextUtils.isEmpty(queryValue2)) {
                        tv_default_screen.setVisibility(View.VISIBLE);
                    }
                } else {
                    isShowPhotoDialog = false;
                    iv_delete2.setBackground(getDrawable(R.drawable.push_search_delete));
                    tv_search_ok2.setVisibility(View.VISIBLE);
                    iv_date.setVisibility(View.GONE);
                    tv_default_screen.setVisibility(View.GONE);
                }
            }
        });
        keyboardUtils.startKeyboardListener(this);
    }

    /**
     * Besides registering click listeners, resolves the device list from the intent and builds the
     * controllers. mDidList must be resolved before initModel and initParam, and initParam before
     * PushRecordController is built, because each step reads what the previous one set.
     */
    @Override
    public void setUpListeners() {
        ll_type.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        iv_all_time.setOnClickListener(this);
        rl_play_back.setOnClickListener(this);
        mSingleMonitor.setOnClickListener(this);
        iv_show_fullScreen.setOnClickListener(this);
        land_iv_back_screen.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_search_back.setOnClickListener(this);
        tv_search_ok.setOnClickListener(this);
        tv_search_ok2.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_delete2.setOnClickListener(this);
        iv_channel.setOnClickListener(this);
        tv_stranger_human.setOnClickListener(this);
        tv_stranger_car.setOnClickListener(this);
        tv_blacklist_person.setOnClickListener(this);
        tv_no_card_car.setOnClickListener(this);
        tv_sort_score.setOnClickListener(this);
        tv_sort_time.setOnClickListener(this);
        iv_search_ai_by_image.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_zoom.setOnClickListener(this);
        iv_date.setOnClickListener(this);
        tv_default_screen.setOnClickListener(this);
        tv_search_ai_help.setOnClickListener(this);
        ll_ai_select.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        rl_upgrade_ai_tips_close.setOnClickListener(this);
        tv_upgrade_ai_tips_close.setOnClickListener(this);
        iv_speech.setOnClickListener(this);
        speech_close.setOnClickListener(this);

        // Long-press voice input: a runnable posted 500 ms after the finger goes down starts
        // recognition, and lifting the finger cancels it or stops recognition. Releasing at 300 ms
        // removes the runnable, so nothing starts. Returning true consumes the touch events.
        iv_long_press_speech.setOnTouchListener(new View.OnTouchListener() {
            private long pressStartTime = 0;
            private Runnable longPressRunnable;
            private boolean isLongPressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressStartTime = System.currentTimeMillis();
                        isLongPressed = false;

                        // 用 Handler 延迟 500ms 执行长按
                        if (mSpeechHandler == null) {
                            mSpeechHandler = new Handler(Looper.getMainLooper());
                        }
                        longPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Rechecks both the flag and the elapsed time when the runnable
                                // fires, so a stale post cannot start recognition twice.
                                if (!isLongPressed && (System.currentTimeMillis() - pressStartTime >= 500)) {
                                    isLongPressed = true;
                                    startSpeechRecognition();
                                }
                            }
                        };
                        mSpeechHandler.postDelayed(longPressRunnable, 500);
                        return true;

                    // Recognition is stopped only if the long press actually began; a short tap
                    // just cancels the pending start.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mSpeechHandler != null && longPressRunnable != null) {
                            mSpeechHandler.removeCallbacks(longPressRunnable);
                        }
                        if (isLongPressed) {
                            stopSpeechRecognition();
                        }
                        isLongPressed = false;
                        return true;
                }
                return false;
            }
        });
        // Clearing the keyword box while a result is shown returns to the keyword search panel
        // when isToSearch is set; the delete icon shows only while there is text.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    if (isToSearch) {
                        showSearch();
                        isToSearch = false;
                    }
                    iv_delete.setVisibility(View.GONE);
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                }
            }
        });

        // Reports a search-box analytics event on every focus change, both gaining and losing
        // focus.
        et_search2.setOnFocusChangeListener((view, b) -> {
            if (isMultiDid) {
                AlarmEventUtil.msgCloudAiSearchPreClkEvent("\u641c\u7d22\u6846");
            } else {
                AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("\u641c\u7d22\u6846", curDeviceInfo);
            }
        });
        // Lays out the AI search bar after each edit. The work is posted to the handler, so it
        // runs after the current event and reads the final text.
        et_search2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After a tap on the delete button the update waits 100 ms, giving showKeyboard
                // time to open the keyboard that the branch below checks.
                int delayed = 0;
                if (isDelete) {
                    isDelete = false;
                    delayed = 100;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(editable.toString().trim())) {
                            // Emptying the box while results are on screen returns to the AI
                            // search panel, except right after a multi-device query, which
                            // queryMsgTag marks.
                            if (isShowAiSearchResult) {
                                if (!queryMsgTag || !isMultiDid) {
                                    isToAiSearch = false;
                                    isAiSearch = true;
                                    showAiSearch();
                                    rlMonitorContent.setVisibility(View.VISIBLE);
                                }
                            }
                            // The tag covers just this one change; it is cleared whatever the
                            // branch taken above.
                            queryMsgTag = false;
                            if (keyboardUtils.isKeyboardVisible()) {
                                tv_search_ok2.setVisibility(View.VISIBLE);
                                iv_date.setVisibility(View.GONE);
                                iv_delete2.setVisibility(View.GONE);
                                iv_speech.setVisibility(View.VISIBLE);
                            } else {
                                tv_search_ok2.setVisibility(View.GONE);
                                if (!isMultiDid) {
                                    if (!isShowAiSearchResult) {
                                        iv_date.setVisibility(View.VISIBLE);
                                    }
                                }
                                isShowPhotoDialog = true;
                                iv_delete2.setBackground(getDrawable(R.drawable.push_search_ai));
                                iv_delete2.setVisibility(View.VISIBLE);
                                iv_speech.setVisibility(View.GONE);
                            }
                        } else {
                            iv_delete2.setVisibility(View.VISIBLE);
                            iv_speech.setVisibility(View.GONE);
                            isShowPhotoDialog = false;
                            iv_delete2.setBackground(getDrawable(R.drawable.push_search_delete));
                            tv_search_ok2.setVisibility(View.VISIBLE);
                            iv_date.setVisibility(View.GONE);
                        }
                    }
                }, delayed);
            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        isKey2Call = getIntent().getBooleanExtra("isKey2Call", false);

        // A missing or empty list means single-device mode, using mDid from the base activity.
        // Otherwise the first listed device supplies curDeviceInfo.
        mDidList = getIntent().getStringArrayListExtra("mDidList");
        if (mDidList == null || mDidList.isEmpty()) {
            curDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            mDidList = new ArrayList<>();
            mDidList.add(mDid);
        } else {
            isMultiDid = true;
            curDeviceInfo = FList.getInstance().getDeviceInfoById(mDidList.get(0));
        }

        // Loading dialog for playback starts; it cannot be cancelled and is closed when the first
        // frame arrives, when the controller reports no data, or by the twenty-second timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
        }
        // Default preferences hold the refresh times, subscription info, the engineered mode flag,
        // user ids and the daily tip-closed markers.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // The folder is created on first use so the playback controller can write cached video
        // into it.
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) { //海外
            cacheVideoPath = getCacheDir().getAbsolutePath() + "/AbroadCloudStorage";
            File file = new File(cacheVideoPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        initModel();
        initParam();
        initQtEvent();
        isEngineeredMode = session.getBoolean("engineered_mode", false);

        // Single-device setup: offline events, subscription state, title, AI state, event types
        // and the first refresh all apply to mDid only.
        if (!isMultiDid) {
            DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
            // Subscription info is stored under mDid plus "_sub"; an empty string means none was
            // saved.
            String jsonStr = session.getString(mDid + "_sub", "");
            if (jsonStr.length() > 0) {
                SubInfo subInfo = GsonUtils.fromJson(jsonStr, SubInfo.class);
                if (subInfo != null && DeviceUtils.isSub(this, mDid)) {
                    isSub = true;
                }
            }
            // Shows the extra right icon when the user is subscribed, the device lacks the second
            // message version, or no sales URL is configured.
            if (isSub || !"true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) || TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
                setRightImage2(R.mipmap.alarm_more);
            }
            setCommonTitle(curDeviceInfo.getNickName(), getResources().getColor(R.color.color_passenger_flow_tv), 18);
            // Five fast taps on the title open the device's cloud message error code.
            commonTitle.getTitleView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickToShowDialog();
                }
            });
            // The AI state arrives later as handler message 635 or 636.
            if (DeviceUtils.isObsMessageDev(curDeviceInfo)) {
                ObsServerApi.automaticByDid(mContext, mDid, mHandler);
            }
            initTypeList(curDeviceInfo.LPRorFaceReco, curDeviceInfo.supportMessage);
            pushDataController.refresh("-1", false);
            // For NVRs builds one label per channel after the "all" entry; 4 channels give "all",
            // "[D1] ", "[D2] ", "[D3] ", "[D4] ", so a label's index equals its channel number.
            if (isNVR()) {
                int channelSize = curDeviceInfo.getChannelSize();
                channelList.clear();
                channelList.add(getString(R.string.all_channel));
                for (int i = 0; i < channelSize; i++) {
                    channelList.add("[D" + (i + 1) + "] ");
                }
                iv_channel.setVisibility(View.VISIBLE);
            }
        } else {
            // Multi-device mode opens directly in AI search, so keyword suggestions and calendar
            // marks are requested at once, with a loading dialog that guessKeywordsSuccess closes.
            ArrayList<String> keywordsList = new ArrayList<>();
            for (String did : mDidList) {
                DeviceInfo device = FList.getInstance().getDevice(did);
                if (device != null && !TextUtils.isEmpty(device.deviceType)) {
                    keywordsList.add(device.deviceType);
                }
            }
            showCommonDialog();
            showAiSearch();
            pushDataController.guessKeywords(keywordsList, LanguageTypeUtils.getObsLanguage(mContext));
            pushDataController.searchCalendar(mDidList);
            setRightImage(R.drawable.all_time_bg);
        }
        // Built after initParam has filled playbackParam, and started before initAdapter so rows
        // can start playback as soon as they appear.
        recordController = new PushRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        initAdapter();
        // Portrait uses 56 % of the width, for example 1080 px wide gives 604 px. Landscape stores
        // three quarters of the screen height but lets the container fill its parent.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取窗口的宽高
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        if (isScreenOriatationPortrait(this)) {
            height = 56 * dm.widthPixels / 100;
            layoutParams.height = height;
        } else {
            height = dm.heightPixels * 3 / 4;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        rlMonitorContent.setLayoutParams(layoutParams);
    }

    /**
     * Focus must be taken before showSoftInput, which otherwise has no view to attach the keyboard
     * to.
     */
    public void showKeyboard() {
        if (et_search2 != null) {
            et_search2.setFocusable(true);
            et_search2.setFocusableInTouchMode(true);
            et_search2.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_search2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_search2, 0);
        }
    }

    /**
     * For P6S message devices the keyword search button is updated, except for devices without
     * recognition info that are not NVRs, which keep their state. Other devices let the controller
     * build the event type list from supportMessage.
     */
    public void initTypeList(String LPRorFaceReco, String supportMessage) {
        if (DeviceUtils.isP6SMessage(curDeviceInfo)) {
            if (TextUtils.isEmpty(LPRorFaceReco) && !isNVR()) {
                return;
            }
            setSearchVisibility();
        } else {
            pushDataController.initTypeList(supportMessage);
        }
    }

    /**
     * Syncs two device attributes to the server, then stores them locally and rebuilds the type
     * list. Multi-device mode has no single device to update, so it returns at once.
     */
    public void setAttr5(String LPRorFaceReco, String supportMessage) {
        if (isMultiDid) {
            return;
        }

        // supportMessage is added when the device has none yet and replaced when it differs; an
        // empty incoming value is never sent, although it still replaces the local value below.
        if (TextUtils.isEmpty(curDeviceInfo.supportMessage) && !TextUtils.isEmpty(supportMessage)) {
            ErpServerApi.addAttr5New(mContext, mDid, "supportMessage", supportMessage);
        } else if (!TextUtils.isEmpty(supportMessage) && !supportMessage.equals(curDeviceInfo.supportMessage)) {
            ErpServerApi.replaceAttrNew(mContext, mDid, "supportMessage", supportMessage);
        }
        curDeviceInfo.supportMessage = supportMessage;
        // LPRorFaceReco is added when the local value is empty and replaced when it differs,
        // whatever the incoming value.
        if (TextUtils.isEmpty(curDeviceInfo.LPRorFaceReco)) {
            ErpServerApi.addAttr5New(mContext, mDid, "LPRorFaceReco", LPRorFaceReco);
        } else if (!curDeviceInfo.LPRorFaceReco.equals(LPRorFaceReco)) {
            ErpServerApi.replaceAttrNew(mContext, mDid, "LPRorFaceReco", LPRorFaceReco);
        }
        curDeviceInfo.LPRorFaceReco = LPRorFaceReco;

        initTypeList(LPRorFaceReco, supportMessage);
    }

    private void setSearchVisibility() {
        // Because && binds tighter than ||, this reads (recognition supported and AI not open) or
        // NVR; NVRs show keyword search even when AI is open.
        if ("true".equals(curDeviceInfo.LPRorFaceReco) && !isOpenAi || isNVR()) {
            iv_search.setVisibility(View.VISIBLE);
        } else {
            iv_search.setVisibility(View.GONE);
        }
    }

    /**
     * Single devices without P6S messages get the plain PushAdapter. Every other case uses
     * PushObsAdapter, whose callback loads each row's thumbnail and, for the first row of fresh
     * data, also fills the preview.
     */
    private void initAdapter() {
        if (!isMultiDid && !DeviceUtils.isP6SMessage(curDeviceInfo)) {
            pushAdapter = new PushAdapter(PushImgActivityNew.this, pushDataController);
        } else {
            pushAdapter = new PushObsAdapter(PushImgActivityNew.this, pushDataController);
            PushObsAdapter pushObsAdapter = (PushObsAdapter) pushAdapter;
            pushObsAdapter.setOnCallBack(new PushObsAdapter.onCallBack() {

                @Override
                public void loadImageView(PushObsAdapter.ItemViewHolder viewHolder, final PushBean bean, int position) {
                    loadImageView1(bean, viewHolder, bean.facePictureUrl,
                            bean.spareFacePictureUrl,
                            bean.url,
                            bean.spareUrl);
                    // isSet makes this fire once per fresh list, on the first bind of row 0.
                    if (!isSet && pushDataController.showList.size() > 0 && position == 0) {
                        isSet = true;
                        // These event codes have no picture or clip, so the preview shows the
                        // empty view instead; showImgWhenClick checks the same set.
                        if ("708".equals(bean.event) || "709".equals(bean.event)
                                || "10112".equals(bean.event) || "211".equals(bean.event) || "212".equals(bean.event)
                                || "10123".equals(bean.event) || "10106".equals(bean.event)) {
                            showNoDataView("");
                        } else {
                            loadImageView2(bean,
                                    null,
                                    bean.url,
                                    bean.spareUrl,
                                    bean.facePictureUrl,
                                    bean.spareFacePictureUrl);
                        }
                    }
                }
            });
        }
        recyclerView.setAdapter(pushAdapter);
        // Without an item animator, the frequent whole-list refreshes redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
    }

    private void updateAdapterList() {
        updateAdapterList(false);
    }

    private void updateAdapterList(boolean isLoadMore) {
        updateAdapterList(isLoadMore, 0);
    }

    private void updateAdapterList(final boolean isLoadMore, final int retryCount) {
        // 防止 RecyclerView 计算布局时更新导致 IllegalStateException
        if (recyclerView != null && recyclerView.isComputingLayout() && retryCount < 10) {
            // Updating while RecyclerView computes its layout throws IllegalStateException, so the
            // update is retried every 50 ms. After ten retries, about 500 ms, it proceeds anyway.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAdapterList(isLoadMore, retryCount + 1);
                }
            }, 50);
            return;
        }
        // Each adapter type takes the controller's current showList; PushObsAdapter also needs to
        // know whether the rows are appended from load-more.
        if (pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).updateList(pushDataController.showList, isLoadMore);
        } else if (pushAdapter instanceof PushAdapter) {
            ((PushAdapter) pushAdapter).updateList(pushDataController.showList);
        } else if (pushAdapter != null) {
            pushAdapter.notifyDataSetChanged();
        }
    }

    private void refreshAdapterView() {
        refreshAdapterView(0);
    }

    /**
     * Same 50 ms retry scheme as updateAdapterList, for redraws that keep the data but change
     * playing or buy state.
     */
    private void refreshAdapterView(int retry) {
        if (recyclerView != null && recyclerView.isComputingLayout() && retry < 10) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAdapterView(retry + 1);
                }
            }, 50);
            return;
        }

        // The buy row state depends on the AI fields, so it is recomputed before the redraw.
        if (pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).updateBuyItemState();
        }
        if (pushAdapter != null) {
            pushAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares against the current configuration, so it reflects the orientation at call time.
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Gives the data controller the base activity's command manager and handler. The callback must
     * be registered before init, which is the last call here.
     */
    protected void initModel() {
        BaseControllerModel model = new BaseControllerModel();
        model.mCmdManager = mCmdManager;
        model.mCmdHandler = mCmdHandler;
        model.mContext = this;
        model.mDid = mDid;
        // parent is the root view the controller uses to find its own pop-ups and pickers.
        pushDataController = new PushDataController(model, parent);
        pushDataController.setCallback(new PushDataController.PushDataControllerCallback() {
            @Override
            public void getEventRefreshSuccess(ArrayList<PushBean> showList) {
                dismissCommonDialog();
                updateAdapterList();
                if (showList.size() > 0) {
                    // Selecting the first item sets pushBean, which showUpgradeAiTips needs before
                    // it may show the tip.
                    showImgWhenClick(showList.get(0), 0);
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        // While historyOpenAi is 1, which is also its start value, the tip is
                        // deferred until the 635 message brings the real value; otherwise it is
                        // shown or hidden at once.
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }
                } else {
                    showNoPushView();
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                //记录刷新时间
                session.edit().putLong("pushTime" + mDid, System.currentTimeMillis()).apply();
                // The refresh time is saved under "pushTime" plus mDid, and isSet is cleared so
                // the next first-row bind loads the preview again.
                isSet = false;
                // Zero-delay LV_UPDATE ends the refresh animation.
                mHandler.sendEmptyMessageDelayed(1001, 0L);
            }

            @Override
            public void getEventRefreshFailed() {
                dismissCommonDialog();
                updateAdapterList();
                if (pushDataController.showList.size() > 0) {
                    showImgWhenClick(pushDataController.showList.get(0), 0);
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }
                } else {
                    showNoPushView();
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                mHandler.sendEmptyMessageDelayed(1001, 0L);
            }

            @Override
            public void getEventPullSuccess(String data) {
                // Load-more appends rows, then the 1200 ms delayed LV_UPDATE ends the load-more
                // animation.
                dismissCommonDialog();
                updateAdapterList(true);
                mHandler.sendEmptyMessageDelayed(1001, 1200L);
            }

            @Override
            public void getEventPullFailed() {
                dismissCommonDialog();
                mHandler.sendEmptyMessageDelayed(1001, 1200L);
            }

            @Override
            public void delEventSuccess(int position) {
                updateAdapterList();
            }

            @Override
            public void readEventSuccess(int position) {
                updateAdapterList();
            }

            @Override
            public void showObsPushDialog() {
                // The promotion dialog appears only when cloud service is not open, isDue is not
                // "0", the device supports cloud messages and passes the device-type exclusion
                // check.
                if (!isOpen && !"0".equals(isDue) && DeviceUtils.isObsMessageDev(curDeviceInfo) && !DeviceUtils.isZTEDevice(curDeviceInfo)) {
                    CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_obs_push);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                    ImageView iv_setting = dialog.findViewById(R.id.iv_content);
                    RelativeLayout rl_close = dialog.findViewById(R.id.rl_close);
                    TextView tv_title = dialog.findViewById(R.id.tv_title);
                    TextView btn_open_now = dialog.findViewById(R.id.btn_open_now);
                    TextView tv_tips = dialog.findViewById(R.id.tv_tips);
                    rl_close.setOnClickListener(v -> {
                        dialog.dismiss();
                        AlarmEventUtil.msgDevicePopupClkEvent("关闭", curDeviceInfo);
                    });

                    btn_open_now.setOnClickListener(v -> {
                        // The button's tag is set only in the cloud purchase variant, so that
                        // variant opens the purchase page with isObsPush false and the others with
                        // true.
                        goBuyObsPush(btn_open_now.getTag() == null);
                        dialog.dismiss();
                        AlarmEventUtil.msgDevicePopupClkEvent("升级云识", curDeviceInfo);
                    });
                    AlarmEventUtil.msgDevicePopupExpEvent(curDeviceInfo, btn_open_now, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View view) {
                            AlarmEventUtil.customMsgDevicePopupExpEvent(curDeviceInfo);
                        }
                    }).build());

                    // Three variants: the AI upgrade for non-NVR devices when the global AI switch
                    // is on, the cloud purchase when DeviceUtils allows its entry, and a generic
                    // upgrade otherwise.
                    if (!isNVR() && (ObsServerApi.messageAi == 1)) {
                        iv_setting.setBackground(getResources().getDrawable(R.mipmap.buy_ai_push_tips));
                        btn_open_now.setText(getResources().getString(R.string.update_now));
                        tv_tips.setText(getString(R.string.push_msg_order_tip18));
                        StringBuilder sb = new StringBuilder();
                        sb.append(getResources().getString(R.string.msg_order_tip10)+"\n")
                                .append(getResources().getString(R.string.msg_order_tip11))
                                .append(getResources().getString(R.string.msg_order_tip12));
                        String content = sb.toString();
                        // The highlight covers the middle text: its index in the joined string to
                        // index plus its length. With a 3-character first line plus "\n", the
                        // middle part starts at index 4.
                        int start2 = content.indexOf(getResources().getString(R.string.msg_order_tip11));
                        int end2 = start2 + getResources().getString(R.string.msg_order_tip11).length();
                        SpannableString spannableString2 = new SpannableString(content);
                        spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_title.setText(spannableString2);
                    } else {
                        if (DeviceUtils.isShowCloudBuyPort(curDeviceInfo)) {
                            iv_setting.setBackground(getResources().getDrawable(R.mipmap.buy_obs_push_tips));
                            btn_open_now.setText(getResources().getString(R.string.msg_obs_open_btn));
                            // Marks this variant for the button handler above.
                            btn_open_now.setTag(true);
                            tv_tips.setText(getString(R.string.push_msg_order_tip17));
                            StringBuilder sb = new StringBuilder();
                            sb.append(getResources().getString(R.string.open_cloud)+"\n")
                                    .append(getResources().getString(R.string.push_msg_order_tip11))
                                    .append(getResources().getString(R.string.push_msg_order_tip12));
                            String content = sb.toString();
                            int start2 = content.indexOf(getResources().getString(R.string.push_msg_order_tip11));
                            int end2 = start2 + getResources().getString(R.string.push_msg_order_tip11).length();
                            SpannableString spannableString2 = new SpannableString(content);
                            spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_title.setText(spannableString2);
                        } else {
                            iv_setting.setBackground(getResources().getDrawable(R.mipmap.buy_obs_push_tips2));
                            btn_open_now.setText(getResources().getString(R.string.update_now));
                            tv_tips.setText(getString(R.string.push_msg_order_tip18));
                            StringBuilder sb = new StringBuilder();
                            sb.append(getResources().getString(R.string.push_msg_order_tip13)+"\n")
                                    .append(getResources().getString(R.string.push_msg_order_tip14))
                                    .append(getResources().getString(R.string.push_msg_order_tip15));
                            String content = sb.toString();
                            int start2 = content.indexOf(getResources().getString(R.string.push_msg_order_tip14));
                            int end2 = start2 + getResources().getString(R.string.push_msg_order_tip14).length();
                            SpannableString spannableString2 = new SpannableString(content);
                            spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_title.setText(spannableString2);
                        }
                    }
                }
            }

            @Override
            public void guessKeywordsSuccess(ArrayList<String> keywords) {
                // Rebuilds the suggestion tags from scratch; an empty list hides the "guess"
                // title.
                dismissCommonDialog();
                flowLayout.removeAllViews();
                if (keywords.size() > 0) {
                    tv_guess_search.setVisibility(View.VISIBLE);
                    for (String keyword : keywords) {
                        TextView mTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_guess_tag, flowLayout, false);
                        mTextView.setText(keyword);
                        // Tapping a tag hides the keyboard, puts the keyword in the box and runs
                        // the same query as the confirm button.
                        mTextView.setOnClickListener(v -> {
                            imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                            et_search2.setText(keyword);
                            queryValue2 = keyword;
                            queryMsg();
                        });
                        flowLayout.addView(mTextView);
                    }
                } else {
                    tv_guess_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void queryMsgSuccess(ArrayList<PushBean> list) {

                // Local name shadowing the field: it is true while the suggestion panel is still
                // visible, meaning the user left the results before they came back, so only the
                // rows are updated.
                boolean isSearch = ll_guess_search2.getVisibility() == View.VISIBLE;
                updateAdapterList();
                // With the results page showing, the first hit is selected and sorting offered, or
                // the empty page is shown; tips follow the same defer rule as refresh.
                if (isSearch) return;
                if (list != null && list.size() > 0) {
                    ll_sort.setVisibility(View.VISIBLE);
                    showImgWhenClick(list.get(0), 0);
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }
                } else {
                    showNoPushView();
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                isSet = false;
                mHandler.sendEmptyMessageDelayed(1001, 0L);
            }
        });
        // Called last, after the callback above is in place.
        pushDataController.init();
    }

    /**
     * 显示/隐藏AI升级提示
     * @param show true显示,false隐藏
     */
    public void showUpgradeAiTips(boolean show) {
        // 非NVR、存在推送动图、未开通AI升级、今日未关闭时才显示
        boolean shouldShow = show &&
                "true".equalsIgnoreCase(curDeviceInfo.EventAnimation) &&
                !isMultiDid &&
                historyOpenAi == 0 &&
                ObsServerApi.messageAi == 1 &&
                !isNVR() &&
                pushBean!=null &&
                !TextUtils.isEmpty(pushBean.gifUrl) &&
                // 检查今日是否已关闭
                !isUpgradeAiTipsClosedToday();

        // pushBean must be the selected item before a true request can show the tip, which is why
        // every callback calls showImgWhenClick first.
        if (shouldShow) {
            ll_upgrade_ai_tips.setVisibility(View.VISIBLE);
        } else {
            ll_upgrade_ai_tips.setVisibility(View.GONE);
        }
    }

    /**
     * 记录今日已关闭升级提示
     */
    private void recordUpgradeAiTipsClosed() {
        // Nothing is recorded without a device id, and isUpgradeAiTipsClosedToday then always
        // reports not closed.
        if (curDeviceInfo == null || TextUtils.isEmpty(curDeviceInfo.did)) {
            return;
        }
        // 添加今天的关闭标记，使用当前日期作为key
        String today = TimeUtils.getTodayString();
        // One key per device per day from TimeUtils.getTodayString, so the tip comes back the next
        // day; old keys stay in preferences.
        String key = "upgrade_ai_tips_closed_" + curDeviceInfo.did + "_" + today;
        session.edit().putBoolean(key, true).apply();
    }

    /**
     * 检查今日是否已关闭升级提示
     * @return true表示今日已关闭,false表示今日未关闭
     */
    private boolean isUpgradeAiTipsClosedToday() {
        // Without a device id the tip counts as not closed.
        if (curDeviceInfo == null || TextUtils.isEmpty(curDeviceInfo.did)) {
            return false;
        }
        // 获取今天的关闭标记，使用当前日期作为key
        String today = TimeUtils.getTodayString();
        String key = "upgrade_ai_tips_closed_" + curDeviceInfo.did + "_" + today;
        return session.getBoolean(key, false);
    }

    @Override
    protected void clickRight() {
        // Multi-device mode opens the AI calendar and reloads its marks; a single device opens the
        // controller's menu anchored to the right title view.
        if (isMultiDid) {
            pushDataController.showPushAiPopCalendar();
            pushDataController.searchCalendar(mDidList);
            AlarmEventUtil.msgCloudAiSearchPreClkEvent("日期");
        } else {
            pushDataController.showRightPop(getRightTV());
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps on any of these views are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_play_back:
                // From the stopped state a tap starts playback after checkPlay passes; from
                // playing or paused it toggles pause.
                if (mediaCurState == 0) {
                    if (checkPlay()){
                        playRecord();
                    }
                } else {
                    controlPlayPause();
                }
                break;

            case R.id.ll_type:
                pushDataController.showDialogType();
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("事件选择", curDeviceInfo);
                break;
            case R.id.iv_all_time:
                pushDataController.showPopCalendar();
                // Requests the event marks for the controller's current date so the calendar can
                // show which days have events.
                pushDataController.getDateEvent(pushDataController.date);
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("日期", curDeviceInfo);
                break;
            case R.id.iv_date:
                pushDataController.showPushAiPopCalendar();
                pushDataController.searchCalendar(mDidList);
                AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("日期", curDeviceInfo);
                break;

            case R.id.iv_channel:
                pushDataController.showDialogChannel();
                break;
            case R.id.iv_close:
                showAiSearch();
                break;


            case R.id.iv_search_back:
                // Back first leaves the results for the search panel; a second back closes search.
                if (isToSearch) {
                    isToSearch = false;
                    showSearch();
                } else {
                    isSearch = false;
                    dismissSearch();
                    // If search replaced the list, isGetEventRefresh requests a full refresh;
                    // otherwise the existing list or the empty page is shown again.
                    if (isGetEventRefresh) {
                        isGetEventRefresh = false;
                        pushDataController.getEventRefresh("-1", false);
                    } else {
                        if (pushDataController.showList.size() > 0) {
                            rl_push_no_notification.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            tvEventCount.setVisibility(View.VISIBLE);
                        } else {
                            rl_push_no_notification.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            tvEventCount.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.iv_delete:
                et_search.setText("");
                break;
            case R.id.tv_search_ok:
                // Untrimmed here, so a single space counts as input.
                String queryValue = et_search.getText().toString();
                if (queryValue.length() < 1) {
                    showToast(getResources().getString(R.string.msg_search_tip));
                    return;
                }
                getEventRefreshBySearch(queryValue);
                break;
            case R.id.iv_search_ai:
                isAiSearch = true;
                showAiSearch();
                rlMonitorContent.setVisibility(View.VISIBLE);
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("云识搜索", curDeviceInfo);
                break;
            case R.id.iv_search_ai_by_image:
                showCommonDialog();
                // Searches with the selected item's picture; loadUrl records in
                // backgroundPictureUrl which URL the preview actually loaded.
                downloadAndProcessImage(pushBean.backgroundPictureUrl);
                break;
            case R.id.iv_push_ai_search_back:
                imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0); //强制隐藏键盘
                if (isToAiSearch) {
                    isToAiSearch = false;
                    showAiSearch();
                    rlMonitorContent.setVisibility(View.VISIBLE);
                } else {
                    isAiSearch = false;
                    disMissAiSearch();

                    // A query disabled refresh and load-more and set an AI time range, so both are
                    // restored and the full list is fetched again.
                    if (isQueryMsg) {
                        swipeRefreshLayout.setEnableRefresh(true);
                        swipeRefreshLayout.setEnableLoadMore(true);
                        pushDataController.aiSearchStartTime = -1;
                        pushDataController.aiSearchEndTime = -1;
                        showCommonDialog();
                        isQueryMsg = false;
                        pushDataController.getEventRefresh("-1", false);
                    } else {
                        if (pushDataController.showList.size() > 0) {
                            rl_push_no_notification.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            tvEventCount.setVisibility(View.VISIBLE);
                        } else {
                            rl_push_no_notification.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            tvEventCount.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.iv_zoom:
            case R.id.tv_default_screen:
                showFullScreenImageDialog();
                break;
            case R.id.iv_show_fullScreen:
                // Link devices rotate through the sensor variants of the orientations, choosing by
                // dispMode; other devices toggle on fullScreen.
                if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                    if (dispMode == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        land_iv_back_screen.setVisibility(View.VISIBLE);
                    } else {
                        land_iv_back_screen.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    return;
                }
                // Returning to portrait also brings back the status bar that landscape hid.
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    //返回竖屏时需要显示状态栏
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                    land_iv_back_screen.setVisibility(View.GONE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    land_iv_back_screen.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.land_iv_back_screen:
                land_iv_back_screen.setVisibility(View.GONE);
                if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    //返回竖屏时需要显示状态栏
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                }
                break;
            case R.id.iv_search:
                isSearch = true;
                showSearch();
                break;
            case R.id.iv_delete2:
                // With an empty box and AI available, the button offers the photo search;
                // otherwise it clears the text, reopening the keyboard if results are showing.
                if (isShowPhotoDialog && (isMultiDid || isOpenAi)) {
                    showPhotoDialog();
                } else {
                    if (isShowAiSearchResult) {
                        if (!keyboardUtils.isKeyboardVisible()) {
                            showKeyboard();
                        }
                    }
                    // Marks the clear so the et_search2 watcher delays its layout update.
                    isDelete = true;
                    et_search2.setText("");
                }
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiSearchPreClkEvent("图片搜索");
                } else {
                    AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("图片搜索", curDeviceInfo);
                }
                break;
            case R.id.tv_sort_score:
                // Switching the sort tab re-runs the current query only when the order actually
                // changes.
                if (!isSortScore) {
                    isSortScore = true;
                    setSortView();
                    queryMsg();
                }
                break;
            case R.id.tv_sort_time:
                if (isSortScore) {
                    isSortScore = false;
                    setSortView();
                    queryMsg();
                }
                break;
            case R.id.tv_search_ok2:
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiOkButtonClkEvent("确定按钮");
                } else {
                    AlarmEventUtil.msgDevCloudAiTextSearchClkEvent("确定按钮", curDeviceInfo);
                }
                imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0); //强制隐藏键盘
                queryValue2 = et_search2.getText().toString().trim();
                // The trimmed query must be 1 to 100 characters; each bound has its own toast.
                if (queryValue2.length() < 1) {
                    showToast(getResources().getString(R.string.msg_search_tip2));
                    return;
                }
                if (queryValue2.length() > 100) {
                    showToast(getResources().getString(R.string.msg_search_tip7));
                    return;
                }
                queryMsg();
                break;
            case R.id.ll_select:
                showAiSelectPopup(ll_select);
                break;
            case R.id.ll_ai_select:
                showAiSelectPopup(ll_ai_select);
                break;
            case R.id.speech_close:
                ll_speech_layout.setVisibility(View.GONE);
                // Closing the voice panel stops a recording in progress, which also fills the box,
                // or just resets the panel.
                if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                    stopSpeechRecognition();
                } else {
                    resetSpeechUI();
                }
                break;
            case R.id.iv_speech:
                // onPause calls ActivityCollector.finishAll2 while isCanJumpMain is true, so it is
                // turned off before anything that pauses this screen, such as permission prompts,
                // the camera, the gallery or web pages.
                if (!PermissionUtils.hasAudioPermission(this)){
                    setCanJumpMain(false);
                }
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted){
                            ll_speech_layout.setVisibility(View.VISIBLE);
                            imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0); //强制隐藏键盘
                        }
                    }
                });

                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiOkButtonClkEvent("语音图标");
                } else {
                    AlarmEventUtil.msgDevCloudAiTextSearchClkEvent("语音图标", curDeviceInfo);
                }
                break;
            case R.id.tv_stranger_human:
                // Each quick filter shows its label in the box and sends a fixed code string, from
                // "0" to "3", as the search value.
                et_search.setText(getString(R.string.stranger_human));
                getEventRefreshBySearch("0");
                break;
            case R.id.tv_stranger_car:
                et_search.setText(getString(R.string.license_plate_surveillance));
                getEventRefreshBySearch("1");
                break;
            case R.id.tv_blacklist_person:
                et_search.setText(getString(R.string.blacklist_person));
                getEventRefreshBySearch("2");
                break;
            case R.id.tv_no_card_car:
                et_search.setText(getString(R.string.no_card_car));
                getEventRefreshBySearch("3");
                break;
            case R.id.tv_search_ai_help:
                goSearchAiHelp();
                AlarmEventUtil.msgCloudAiSearchPreClkEvent("了解云识");
                break;
            case R.id.rl_upgrade_ai_tips_close:
                ll_upgrade_ai_tips.setVisibility(View.GONE);
                recordUpgradeAiTipsClosed();
                break;
            case R.id.tv_upgrade_ai_tips_close:
                // Opens the upgrade page with request code 100, so the return re-fetches the AI
                // state.
                Intent obsOfflineWebviewIntent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                obsOfflineWebviewIntent.putExtra("did", mDid);
                obsOfflineWebviewIntent.putExtra("OBS_TYPE", 0);
                obsOfflineWebviewIntent.putExtra("isObsPush", true);
                obsOfflineWebviewIntent.putExtra("OBS_TYPE", 4);
                QtPageUtil.collectRefPageName(obsOfflineWebviewIntent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
                setCanJumpMain(false);
                startActivityForResult(obsOfflineWebviewIntent,100);
                break;
        }
    }

    /**
     * Downloads the picture as a bitmap, saves it, shrinks it with processImage and runs an image
     * query with empty text; any failure closes the dialog the caller opened and shows a toast.
     */
    @SuppressLint("CheckResult")
    private void downloadAndProcessImage(String imageUrl) {
        // An empty URL returns without loading anything.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The download can finish after the user has left the screen; then the
                        // result is dropped.
                        if (isFinishing()) return;

                        if (resource != null && !resource.isRecycled()) {
                            // A local copy is needed because processImage reads EXIF data and
                            // decodes from a file path.
                            File imageFile = saveBitmapToFile(resource);
                            if (imageFile != null) {
                                // 处理图片
                                processedFile = processImage(imageFile.getAbsolutePath());

                                // Empty text makes this an image-only query; the event type and id
                                // of the selected item go along with it.
                                queryValue2 = "";
                                if (pushBean != null) {
                                    type = pushBean.event;
                                    eventId = pushBean.eventId;
                                }
                                queryMsg();
                            } else {
                                dismissCommonDialog();
                                ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                            }
                        } else {
                            dismissCommonDialog();
                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Download failures end the same way as a failed save.
                        dismissCommonDialog();
                        ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                    }
                });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG with a timestamped name in the external cache,
     * returning null if the bitmap is unusable or writing fails.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            File file = new File(getExternalCacheDir(),
                    "item_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            // Writing at full quality leaves size reduction to processImage.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Highlights the active sort tab and greys the other, following isSortScore.
     */
    private void setSortView() {
        if (isSortScore) {
            tv_sort_score.setBackground(getDrawable(R.drawable.ai_msg_sort_tv_bg));
            tv_sort_score.setTextColor(getResources().getColor(R.color.get_code));
            tv_sort_time.setBackground(null);
            tv_sort_time.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        } else {
            tv_sort_time.setBackground(getDrawable(R.drawable.ai_msg_sort_tv_bg));
            tv_sort_time.setTextColor(getResources().getColor(R.color.get_code));
            tv_sort_score.setBackground(null);
            tv_sort_score.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        }
    }

    /**
     * Runs the AI query with the current text, image and sort order, switching the screen to the
     * results layout and blocking refresh and load-more until the back button restores them.
     */
    private void queryMsg() {
        // The server's order key is "score" or "time".
        String orderBy = isSortScore ? "score" : "time";
        dismissSearch();
        ll_top.setVisibility(View.GONE);
        if (!isAiSearch) {
            isAiSearch = true;
            showAiSearch();
        }
        // Lets the et_search2 watcher ignore the first text change after this query in
        // multi-device mode.
        queryMsgTag = true;
        showAiSearchResult();
        showCommonDialog();
        // The file argument is processedFile, or null when no image has been processed.
        pushDataController.queryMsg(mDidList, queryValue2, processedFile == null ? null : processedFile, orderBy);
        // Pull gestures would reload the normal list over the results, so they stay off while
        // results show.
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setEnableLoadMore(false);
    }

    /**
     * Popup with three entries: take a photo, pick from the gallery, or open the AI help page.
     */
    private void showPhotoDialog() {
        MsgAiPopupWindow dialog = new MsgAiPopupWindow(mContext, et_search);
        dialog.setCallback(new MsgAiPopupWindow.OnClickCallback() {
            @Override
            public void onTakePhoto() {
                dialog.dismissPopupWindow();
                // A denied camera permission is requested with code 10, which
                // onRequestPermissionsResult handles.
                if (Util.checkPermissionAllGranted(mContext, mPermissions)) {
                    setCanJumpMain(false);
                    takePhoto();
                } else {
                    setCanJumpMain(false);
                    ActivityCompat.requestPermissions(PushImgActivityNew.this, mPermissions, 10);
                }
            }

            @Override
            public void onTakePic() {
                dialog.dismissPopupWindow();
                setCanJumpMain(false);
                // The gallery opens only after storage permission is granted.
                PermissionUtils.checkStoragePermission(PushImgActivityNew.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            setCanJumpMain(false);
                            pickFromGallery();
                        }
                    }
                });
            }

            @Override
            public void onSearchAiHelp() {
                dialog.dismissPopupWindow();
                setCanJumpMain(false);
                goSearchAiHelp();
            }
        });
        dialog.show();
        dialog.showBaseTitle(View.GONE);
    }

    /**
     * Sends the help page a JSON list of the user's devices that support cloud messages and are
     * not NVRs, each with its name, id and an online flag.
     */
    private void goSearchAiHelp() {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        List<Map<String, Object>> devicesInfo = new ArrayList<>();
        for (DeviceInfo device : FList.getInstance().list()) {
            // The same exclusions as the promotion dialog apply, plus NVRs.
            if (device != null && !isNVR(device) && DeviceUtils.isObsMessageDev(device) && !DeviceUtils.isZTEDevice(device)) {
                Map<String, Object> deviceInfo = new HashMap<>();
                int status = device.getStatus();
                int serverStatus = device.getServerStatus();
                deviceInfo.put("deviceName", device.nickName);
                // A device counts as online when either its local status or its server status is
                // 1.
                deviceInfo.put("isOnline", status == 1 || 1 == serverStatus ? "true" : "false");
                deviceInfo.put("did", device.did);
                devicesInfo.add(deviceInfo);
            }
        }
        String json = new Gson().toJson(devicesInfo);
        intent.putExtra("deviceList", json);
        intent.putExtra("OBS_TYPE", 4);
        intent.putExtra("isObsPush", true);
        QtPageUtil.collectRefPageName(intent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
        setCanJumpMain(false);
        startActivityForResult(intent, 100);
    }

    /**
     * Hides the keyboard so the results are not covered.
     */
    private void getEventRefreshBySearch(String queryValue) {
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        pushDataController.getEventRefreshBySearch(queryValue);
    }

    /**
     * Switches to the keyword search panel, pausing any playback first, and hides the list, count
     * and empty page.
     */
    private void showSearch() {
        if (mediaCurState == 1) {
            controlPlayPause();
        }
        ll_top.setVisibility(View.GONE);
        ll_search.setVisibility(View.VISIBLE);
        ll_guess_search.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        tvEventCount.setVisibility(View.GONE);
        rl_push_no_notification.setVisibility(View.GONE);
        // Clearing the box fires the et_search watcher, which only acts if isToSearch is set.
        if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
            et_search.setText("");
        }
        tv_filter_interval.setVisibility(View.GONE);
    }

    /**
     * Leaves AI search and restores the normal list layout, including the monitor, title and
     * normal time filter.
     */
    private void disMissAiSearch() {
        isShowAiSearchResult = false;
        if (mediaCurState == 1) {
            controlPlayPause();
        }
        ll_top.setVisibility(View.VISIBLE);
        ll_search2.setVisibility(View.GONE);
        ll_guess_search2.setVisibility(View.GONE);
        et_search2.setText("");
        rlMonitorContent.setVisibility(View.VISIBLE);
        tv_filter_interval.setVisibility(View.GONE);
        ll_sort.setVisibility(View.GONE);
        showRight(true);
        rl_image.setVisibility(View.GONE);
        visibleCommonTitle();
        // Shows the normal search range, if any, with the short time-only end.
        setTime(false, pushDataController.searchStartTime, pushDataController.searchEndTime);
    }

    /**
     * Closes the keyword search panel and restores the top bar and the normal time filter.
     */
    private void dismissSearch() {
        isToSearch = false;
        /*顶部 title*/
        ll_top.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.GONE);
        ll_guess_search.setVisibility(View.GONE);
        et_search.setText("");
        setTime(false, pushDataController.searchStartTime, pushDataController.searchEndTime);
    }

    private void showAiSearch() {
        // Devices with recognition and open AI get the selector that switches between cloud AI and
        // name or plate search, with cloud AI marked as chosen.
        if ("true".equals(curDeviceInfo.LPRorFaceReco) && isOpenAi && !isNVR()) {
            ll_ai_select.setVisibility(View.VISIBLE);
            iv_ai_select_search.setVisibility(View.GONE);
            if (aiSelectPopupWindow != null) {
                aiSelectPopupWindow.isCloudAiSelected = true;
            }
        }
        // Returns to the search panel state, so results are no longer considered shown.
        isShowAiSearchResult = false;
        if (mediaCurState == 1) {
            controlPlayPause();
        }
        /*顶部 title*/
        ll_top.setVisibility(View.GONE);
        ll_search2.setVisibility(View.VISIBLE);
        if (isMultiDid) {
            setCommonTitle(getResources().getString(R.string.ai_search), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        } else {
            iv_date.setVisibility(View.VISIBLE);
        }
        ll_guess_search2.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        tvEventCount.setVisibility(View.GONE);
        rl_push_no_notification.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(et_search2.getText().toString().trim())) {
            et_search2.setText("");
        }
        tv_filter_interval.setVisibility(View.GONE);
        rlMonitorContent.setVisibility(View.GONE);
        ll_sort.setVisibility(View.GONE);
        showRight(true);
        rl_image.setVisibility(View.GONE);
        visibleCommonTitle();
        // A single device styles the search bar and its "guess" title differently from the
        // multi-device page.
        if (!isMultiDid) {
            ll_et_search2.setBackground(getResources().getDrawable(R.drawable.push_search_ll_bg));
            tv_guess_search.setTextColor(getResources().getColor(R.color.mock_tv_grey3));
            tv_guess_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv_guess_search.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Shows the active time filter for a search. A start of -1 means no filter and hides the
     * label.
     */
    private void setTime(boolean isSearch,long startTime,long endTime){
        // The substrings assume long2String returns "yyyy-MM-dd HH:mm:ss"-shaped text: date at 0
        // to 10, time at 11 to 19.
        if (startTime == -1) {
            tv_filter_interval.setVisibility(View.GONE);
        } else {
            try {
                String start = TimeUtils.long2String(startTime);
                String end = TimeUtils.long2String(endTime);
                String start2 = start.substring(11, 13) + ":" + start.substring(14, 16) + ":" + start.substring(17, 19);
                String end2 = end.substring(11, 13) + ":" + end.substring(14, 16) + ":" + end.substring(17, 19);
                tv_filter_interval.setVisibility(View.VISIBLE);
                String t1 = getString( R.string.filter_interval) + start.substring(0, 4) + "-" + start.substring(5, 7) + "-" + start.substring(8, 10) + " " + start2;
                String t2;
                // AI search shows both full dates and times; the normal search repeats only the
                // end time after "-".
                if (isSearch){
                    t2 = " - " + end.substring(0, 4) + "-" + end.substring(5, 7) + "-" + end.substring(8, 10) + " " + end2;
                }else {
                    t2 = "-" + end2;
                }
                tv_filter_interval.setText(t1 + t2);
            } catch (Exception e) {
                // A shorter string makes substring throw, and the label is hidden.
                tv_filter_interval.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In multi-device results, the left title button goes back to the AI search panel instead of
     * closing the screen.
     */
    @Override
    protected void clickLeft() {
        if (isMultiDid && isShowAiSearchResult) {
            showAiSearch();
            if (!isMultiDid){
                rlMonitorContent.setVisibility(View.VISIBLE);
            }
        } else {
            super.clickLeft();
        }
    }

    /**
     * Switches to the results layout: a single device keeps the search bar with either confirm or
     * the default screen button, multi-device mode hides the bar and shows the result title.
     */
    private void showAiSearchResult() {
        isShowAiSearchResult = true;
        if (isMultiDid) {
            ll_search2.setVisibility(View.GONE);
            setCommonTitle(getResources().getString(R.string.ai_search_result), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        } else {
            iv_date.setVisibility(View.GONE);
            ll_search2.setVisibility(View.VISIBLE);
            // An empty query means an image search, offering the full-screen image button instead
            // of confirm.
            if (TextUtils.isEmpty(queryValue2)){
                tv_default_screen.setVisibility(View.VISIBLE);
                tv_search_ok2.setVisibility(View.GONE);
            }else{
                tv_search_ok2.setVisibility(View.VISIBLE);
                tv_default_screen.setVisibility(View.GONE);
            }
        }
        ll_guess_search2.setVisibility(View.GONE);
        setTime(true, pushDataController.aiSearchStartTime, pushDataController.aiSearchEndTime);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        tvEventCount.setVisibility(View.VISIBLE);
        rlMonitorContent.setVisibility(View.VISIBLE);
        if (isMultiDid) {
            showRight(false);
        }

        // For multi-device image searches the title is replaced by a thumbnail of processedFile
        // with an 8 dp rounded border.
        if (TextUtils.isEmpty(queryValue2) && isMultiDid) {
            hideCommonTitle();
            rl_image.setVisibility(View.VISIBLE);
            int borderColor = Color.parseColor("#5F8ADE");
            float density = getResources().getDisplayMetrics().density;
            // Converts 8 dp to pixels, for example 24 px at density 3.
            int radius = (int) (8 * density);
            if (processedFile.exists() && processedFile.canRead()) {
                Glide.with(mContext)
                        .load(processedFile)
                        .transform(new RoundedCornerBorderTransformation(radius, 0, borderColor))
                        .into(iv_image);
            }
        } else {
            rl_image.setVisibility(View.GONE);
            visibleCommonTitle();
        }
    }

    /**
     * Handles the device stream going offline: resets the player UI on the UI thread, then either
     * lets the base class handle a single low-power device or stops playback and asks for a
     * reconnect.
     */
    @Override
    public void onOffline(int off) {
        // Subclasses with their own handling get only the base behavior.
        if (shouldHandlePageCallbacksIndependently()) {
            super.onOffline(off);
            return;
        }
        if (!isFinishing()) {
            // Clearing the id keeps late frames from switching the screen back to playing.
            currentPlayingBeanId = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PushImgActivityNew.this.isFinishing()) {
                        return;
                    }
                    ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                    iv_play_back.setImageResource(R.drawable.play_back);
                    mediaCurState = 0;
                    gifPosition = -1;
                    refreshAdapterView();
                }
            });
            /*非多通道获取准确的状态*/
            if (mDidList != null && mDidList.size() == 1 && curDeviceInfo != null && curDeviceInfo.isLowPower) {
                // Low-power single devices use the base activity's offline handling.
                super.onOffline(off);
                return;
            }
            // Stops playback and, for devices that are neither low power nor link devices, sets
            // status 2 and hands them to ReConnectManager, as the playback timeout does.
            if (pushBean != null && recordController != null && recordController.obsManager != null && recordController.obsManager.mDeviceInfoMap != null && recordController.obsManager.mDeviceInfoMap.get(pushBean.did) != null) {
                recordController.playbackStop(isObsPlayback, pushBean);
                DeviceInfo deviceInfo = recordController.obsManager.mDeviceInfoMap.get(pushBean.did);
                if (!deviceInfo.isLowPower && !LinkDeviceType.isLinkDevices(pushBean.did)) {
                    deviceInfo.setStatus(2);
                    ReConnectManager.getInstance().checkFirstForDid(pushBean.did);
                }
            }
        }
    }

    /**
     * Like onOffline, resets the player UI when the device goes to sleep, after the base handling.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        currentPlayingBeanId = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PushImgActivityNew.this.isFinishing()) {
                    return;
                }
                ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                iv_play_back.setImageResource(R.drawable.play_back);
                mediaCurState = 0;
                gifPosition = -1;
                refreshAdapterView();
            }
        });
    }

    /**
     * Ends both pull animations; called by LV_UPDATE messages.
     */
    public void stopRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Sets the preview only for the first row of the list and only before isSet is taken, matching
     * by the row URL containing the first item's URL.
     */
    public void setPlayBackground(String url, PushBean pushBean) {
        if (!isSet && pushDataController.showList.size() > 0) {
            String first = pushDataController.showList.get(0).url;
            // contains rather than equals, so a longer URL that embeds the first one also matches.
            if (pushBean.url.contains(first)) {
                isSet = true;
                Glide.with(mContext).load(url).into(iv_background);
            }
        }
    }

    /**
     * Same as above, but matches on the spare URL and takes an already decoded bitmap.
     */
    public void setPlayBackgroundBySpareUrl(PushBean pushBean, Bitmap bitmap) {
        if (!isSet && pushDataController.showList.size() > 0) {
            String first = pushDataController.showList.get(0).spareUrl;
            if (pushBean.spareUrl.contains(first)) {
                isSet = true;
                iv_background.setImageBitmap(bitmap);
            }
        }
    }

    public void setPlayBackground(PushBean pushBean,Bitmap bitmap) {
        if (!isSet && pushDataController.showList.size() > 0) {
            String first = pushDataController.showList.get(0).url;
            if (pushBean.url.contains(first)) {
                isSet = true;
                iv_background.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Lets a row ask whether it is the one currently playing.
     */
    public boolean checkPlay(int position){
        return mediaCurState == 1 && gifPosition == position;
    }

    /**
     * Only on the server region that ErpCustom.isServerChina selects is a power status of 0
     * treated as remotely shut down; elsewhere, and for a null device, it is false.
     */
    private boolean isRemoteShutdown(DeviceInfo deviceInfo){
        if (deviceInfo == null) {
            return false;
        }
        // Other regions skip the power check entirely.
        if (!ErpCustom.isServerChina()) {
            return false;
        }
        return deviceInfo.getPowerStatus() == 0;
    }

    /**
     * Opens the cloud service page with request 100, so the return re-fetches the AI state.
     */
    public void goBuyObsPush(boolean isObsPush) {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("OBS_TYPE", 0);
        intent.putExtra("isObsPush", isObsPush);
        // The AI upgrade page is chosen for single non-NVR devices when the global AI switch is on
        // and AI was never opened; every other case keeps type 0 and logs the open-now click.
        if (isObsPush && !isMultiDid && !isNVR() && ObsServerApi.messageAi == 1 && historyOpenAi == 0) {
            intent.putExtra("OBS_TYPE", 4);
        } else {
            AlarmEventUtil.msgDeviceCsClickEvent("立即开通");
        }
        QtPageUtil.collectRefPageName(intent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
        setCanJumpMain(false);
        startActivityForResult(intent, 100);
    }

    /**
     * Ends the analytics page started in onResume, pauses playback, and may close the app's other
     * screens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Subclasses with their own handling stop after the base class.
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        if (isMultiDid) {
            QtInitConfig.getInstance().onPageEnd("messages_cloud_ai_search_pg");
        } else {
            QtInitConfig.getInstance().onPageEnd("messages_device_pg");
        }
        // Pausing here keeps the clip from running while the screen is hidden.
        if (mediaCurState == 1) controlPlayPause();
        // The public field isFinishing, distinct from Activity.isFinishing(), is a one-shot flag:
        // when set, this pause clears it and skips the rest.
        if (isFinishing) {
            isFinishing = false;
            return;
        }
        // finishAll2 runs only while jumping is allowed; screens that this activity starts turn it
        // off first.
        if (isCanJumpMain()) ActivityCollector.finishAll2();
        // Drops pending command responses that would otherwise arrive while paused.
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * For NVRs, asks the device for each channel's on-screen display settings and renames the
     * channel label from the returned name.
     */
    public void getOSD() {
        if (isNVR()) {
            int channelSize = curDeviceInfo.getChannelSize();
            for (int i = 0; i < channelSize; i++) {
                // Captured per loop pass so each callback updates its own channel.
                int curChannel = i + 1;
                CmdOSD cmdOSD = new CmdOSD(mCmdManager);
                cmdOSD.getOSD(curDeviceInfo.getDid(), i + 1, new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String xml, Intent intent) {
                        OSD osd = XmlUtils.parseOSD(xml);
                        if (osd != null && osd.displayName != null && osd.displayTime != null) {
                            String channelName = null;
                            OSD.DisplayName displayName = osd.displayName;
                            if (!TextUtils.isEmpty(displayName.name)) {
                                // Keeps only the part before the first '^'; for example "Gate^x"
                                // becomes "Gate".
                                String[] split = displayName.name.split("\\^");
                                channelName = split[0];
                                channelMap.put(curChannel, channelName);
                            }
                            // Called even when no name was found, which only refreshes the lists.
                            setChannel(curChannel);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Replaces the label for one channel and redraws the channel picker and the list.
     */
    private void setChannel(int channelNum) {
        if (channelMap.containsKey(channelNum)) {
            // Index channelNum is right because index 0 holds the "all channels" entry.
            channelList.set(channelNum, "[D" + channelNum + "] " + channelMap.get(channelNum));
        }
        if (pushDataController.channelAdapter != null) {
            pushDataController.channelAdapter.notifyDataSetChanged();
        }
        refreshAdapterView();
    }

    /**
     * A device counts as an NVR when it has at least two channels and its type, or else its attr5
     * type, contains NVR or NBD but not IPC, ignoring case; "nvr-8" qualifies, "IPC-NVR" does not.
     */
    public boolean isNVR() {
        DeviceInfo deviceInfo = this.curDeviceInfo;
        // Single-channel devices are never NVRs, whatever their type.
        if (deviceInfo != null && deviceInfo.channelSize >= 2) {
            if (deviceInfo.dtype != null && !deviceInfo.dtype.toUpperCase().contains("IPC")
                    && (deviceInfo.dtype.toUpperCase().contains("NVR")
                    || deviceInfo.dtype.toUpperCase().contains("NBD"))) {
                return true;
            }
            String attr5DevType = deviceInfo.getAttr5DevType();
            if (attr5DevType != null && !attr5DevType.toUpperCase().contains("IPC")
                    && (attr5DevType.toUpperCase().contains("NVR") || attr5DevType.toUpperCase().contains("NBD"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isNVR() but for any device; goSearchAiHelp uses it to filter the device list.
     */
    public boolean isNVR(final DeviceInfo deviceInfo) {
        if (deviceInfo != null && deviceInfo.channelSize >= 2) {
            if (deviceInfo.dtype != null && !deviceInfo.dtype.toUpperCase().contains("IPC") &&
                    (deviceInfo.dtype.toUpperCase().contains("NVR") || deviceInfo.dtype.toUpperCase().contains("NBD"))) {
                return true;
            } else {
                String type = deviceInfo.getAttr5DevType();
                return type != null && !type.toUpperCase().contains("IPC") && (type.toUpperCase().contains("NVR") || type.toUpperCase().contains("NBD"));
            }
        }
        return false;
    }


    /**
     * Handles returns from the cloud pages (100), the image picker (999), the camera (1001), the
     * gallery (1002), and an OK result for 1000, which closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        // 在这里处理 Activity 返回的数据和响应
        if (resultCode == RESULT_OK && requestCode == 1000) {
            // An OK result for request 1000 closes this screen.
            this.finish();
            return;
        }
        // Any return from the cloud pages re-enables jumping and re-fetches the AI state, since
        // the user may have bought or upgraded.
        if (requestCode == 100) {
            setCanJumpMain(true);
            if (!isMultiDid && DeviceUtils.isObsMessageDev(curDeviceInfo)) {
                showCommonDialog();
                ObsServerApi.automaticByDid(this.mContext, this.mDid, mHandler);
            }
        } else if (resultCode == RESULT_OK) {
            // The picker returns either a URL or a local path under "url".
            if (requestCode == 999) {
                String imageUrl = data.getStringExtra("url");
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Web URLs are downloaded first; local files are shrunk on a worker thread.
                    if (imageUrl.startsWith("http")) {
                        showCommonDialog();
                        downloadAndProcessImage(imageUrl);
                    } else {
                        File imgFile = new File(imageUrl);
                        if (imgFile.exists() && imgFile.canRead()) {
                            showCommonDialog();
                            // processImage decodes and compresses on this thread; the query itself
                            // starts back on the UI thread.
                            new Thread(() -> {
                                try {
                                    queryValue2 = "";
                                    processedFile = processImage(imageUrl);
                                    runOnUiThread(() -> {
                                        dismissCommonDialog();
                                        if (processedFile != null && processedFile.exists()) {
                                            if (pushBean != null) {
                                                type = pushBean.event;
                                                eventId = pushBean.eventId;
                                            }
                                            queryMsg();
                                        } else {
                                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> {
                                        dismissCommonDialog();
                                        ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                                    });
                                }
                            }).start();
                        } else {
                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                        }
                    }
                }
            } else {
                String path = null;
                // The camera wrote its picture to tempFile through EXTRA_OUTPUT, so the path is
                // already known.
                if (requestCode == 1001) {
                    path = tempFile.getAbsolutePath();
                } else if (requestCode == 1002 && data != null) {
                    // Gallery results resolve their content URI to a file path; a null path ends
                    // in the failure toast.
                    Uri selectedImageUri = data.getData();
                    path = getRealPathFromUri(selectedImageUri);
                }

                if (path != null) {
                    queryValue2 = "";
                    // Here the image is processed on the main thread before the query.
                    processedFile = processImage(path);
                    queryMsg();
                } else {
                    ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                }
            }
        }
    }

    /**
     * Shows the no-data view over the preview; result 1 leaves the player controls alone, since
     * showNoPushView hides them itself.
     */
    private void showNoDataView(int result) {
        ViewControlUtil.showNoDataView(false, noPlaybackControl, iv_background, result);
        // Any other result also hides the play button, full-screen button and progress bar.
        if (result != 1) {
            rl_play_back.setVisibility(View.GONE);
            iv_show_fullScreen.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the preview with a text message, hiding the picture and all player controls.
     */
    private void showNoDataView(final String hint) {
        rl_play_back.setVisibility(View.GONE);
        iv_show_fullScreen.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        iv_background.setVisibility(View.GONE);
        noPlaybackControl.setVisibility(View.VISIBLE);
        tv_data_content.setText(hint);
    }

    /**
     * Shows the cloud service promotion inside the player, binding both open buttons to the page
     * for this device.
     */
    private void showOpenObs(final String did, final boolean obsNotOpenForJump) {
        // The button opens the plain purchase page with request 100.
        btnOpenObs.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", did);
            intent.putExtra("OBS_TYPE", 0);
            QtPageUtil.collectRefPageName(intent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
            setCanJumpMain(false);
            startActivityForResult(intent, 100);
        });

        // The store manager is created on the first call and reused after.
        if (cloudStoreManager == null) {
            cloudStoreManager = new CloudStoreManager(this.mContext, parent, did, isMultiDid);
            cloudStoreManager.initView();
        }

        cloudStoreManager.showCommonCloudStore();
        CloudOpenViewControl.showNoDataView(this.mContext, cloudOpenLayout, 1);
        cloudIvLayout.setVisibility(View.GONE);
        tvCloudTip.setVisibility(View.VISIBLE);
        tvCloudTitle.setText(R.string.msg_obs_not_open);
        tvCloudOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmEventUtil.msgDeviceCsClickEvent("立即开通");
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", did);
                // obsNotOpenForJump selects page type 3 with OBS_NEXT 0 instead of the plain
                // purchase page.
                if (obsNotOpenForJump) {
                    intent.putExtra("OBS_TYPE", 3);
                    intent.putExtra("OBS_NEXT", 0);
                } else {
                    intent.putExtra("OBS_TYPE", 0);
                }
                QtPageUtil.collectRefPageName(intent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
                setCanJumpMain(false);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Hides the promotion; showImgWhenClick calls this for each newly selected item.
     */
    private void dismissOpenObs() {
        CloudOpenViewControl.showNoDataView(this.mContext, cloudOpenLayout, 0);
    }

    /**
     * Empty state: shows the no-messages page, hides the list, preview and player controls, clears
     * the playing mark and hides the sort bar and image search button.
     */
    private void showNoPushView() {
        rl_push_no_notification.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        tvEventCount.setVisibility(View.GONE);
        iv_background.setVisibility(View.GONE);
        // Result 1 keeps showNoDataView from hiding the controls a second time.
        showNoDataView(1);
        rl_play_back.setVisibility(View.GONE);
        iv_show_fullScreen.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        gifPosition = -1;
        if (pushAdapter != null) {
            refreshAdapterView();
        }
        ll_sort.setVisibility(View.GONE);
        iv_search_ai_by_image.setVisibility(View.GONE);
    }

    /**
     * Toggles between playing (1) and paused (2), switching the button icon and the progress
     * timer; every caller in this class calls it only when mediaCurState is 1 or 2.
     */
    private void controlPlayPause() {
        boolean isPause = false;
        if (mediaCurState == 1) {
            mediaCurState = 2;
            iv_play_back.setImageResource(R.drawable.play_back);
            stopProgressUpdateTimer();
            isPause = true;
        } else if (mediaCurState == 2) {
            mediaCurState = 1;
            iv_play_back.setImageResource(R.drawable.play_back_pause);
            // The timer resumes only if a first frame had arrived; otherwise the first frame will
            // start it.
            if (mPlaybackStartTime != -1) {
                startProgressUpdateTimer();
            }
            isPause = false;
        }
        // The pause flag goes to the controller together with the playback kind and item.
        recordController.controlPlayPause(isObsPlayback, isPause, pushBean);
    }

    /**
     * Broadcast actions the base activity listens for come from PushRecordController.
     */
    @Override
    protected String[] getActions() {
        return PushRecordController.ACTIONS;
    }


    /**
     * Re-applies the locale, then adapts the layout to the new orientation: full screen with
     * hidden title and bars in landscape, the normal layout in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        // A configuration change can reset the locale, so it is set again.
        LocalManageUtil.setLocal(this);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreen = true;
            setRootBackground(R.color.live_title_color);
            // Link devices resize through showLandUi and skip the generic full-screen steps.
            if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                showLandUi();
                return;
            }

            // Resizes the monitor through the handler, the same work as UPDATE_MONIOR_VIEW_PARAMS.
            mHandler.sendEmptyMessage(14000);
            MyApplication.showOrHideFullScreen(PushImgActivityNew.this, true);
            hideCommonTitle();
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        } else {
            fullScreen = false;
            setRootBackground(R.color.white);
            // Link devices restore through showPortraitUi but still leave app-level full screen.
            if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                showPortraitUi();
                MyApplication.showOrHideFullScreen(PushImgActivityNew.this, false);
                return;
            }

            MyApplication.showOrHideFullScreen(PushImgActivityNew.this, false);
            mHandler.sendEmptyMessage(14000);
            commonTitle.setVisibility(View.VISIBLE);
            ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
            ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        }
    }

    @Override
    protected void onDestroy() {
        // Subclasses with their own handling only drop pending messages.
        if (shouldHandlePageCallbacksIndependently()) {
            mHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
            return;
        }
        // Clears the flag pickFromGallery set.
        MyApplication.isNotDisconnectAll = false;
        mHandler.removeCallbacksAndMessages(null);
        // Order matters: handler messages go first so the timeout cannot fire during teardown,
        // then the controller is released and playback stopped.
        if (recordController != null) {
            recordController.onDestroy(isObsPlayback);
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (null != recordController) {
            recordController.playbackStop(isObsPlayback, pushBean);
        }
        // Low-power devices log out from ReConnectManager, and each low-power device known to the
        // controller is released.
        if (null != curDeviceInfo && curDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }

        if (null != recordController) {
            // Reads the controller's device map after its destroy call.
            for (String did : recordController.obsManager.mDeviceInfoMap.keySet()) {
                if (recordController.obsManager.mDeviceInfoMap.get(did) != null && recordController.obsManager.mDeviceInfoMap.get(did).isLowPower) {
                    ReConnectManager.getInstance().releaseForDid(did);
                }
            }
        }
        if (fullScreenImageDialog != null && fullScreenImageDialog.isShowing()) {
            fullScreenImageDialog.dismiss();
        }
        // 清理播放进度定时器
        stopProgressUpdateTimer();
        // Last steps release timers and the recognizer before the base class tears down.
        currentPlayingBeanId = null;

        // 清理语音识别器
        releaseSpeechRecognizer();

        super.onDestroy();
    }

    /**
     * 切换到横屏模式
     */
    private void showLandUi() {
        // Landscape for link devices: the monitor is as tall as the screen and as wide as a 16:9
        // frame of that height, centered, with the title and status bar hidden.
        dispMode = 0;
        //Activity全屏显示，且状态栏被隐藏覆盖掉
        mBottomControlayout.setVisibility(View.GONE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // In landscape the short side is heightPixels, which becomes the monitor height.
        int screenWidth = dm.heightPixels;
        //改变播放窗口大小
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        // For example, 1080 px tall gives 1080 * 16 / 9 = 1920 px wide.
        int w = screenWidth * mLayoutVideoWidth / mLayoutVideoHight;
        layoutParams.width = w;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layoutParams);
        //设置全屏
        hideCommonTitle();
        // FLAG_FULLSCREEN hides the status bar; removing the base bar view keeps its space from
        // showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (decorViewGroup != null) {
            decorViewGroup.removeView(statusBarView);
        }
    }

    /**
     * 切换到竖屏模式
     */
    private void showPortraitUi() {
        // Portrait for link devices: full width with 16:9 height, the bottom controls visible and
        // the title and white status bar back.
        dispMode = 1;
        mBottomControlayout.setVisibility(View.VISIBLE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        //设置播放窗口的布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        //竖屏
        layoutParams.width = screenWidth;
        // 1080 px wide gives 1080 * 9 / 16 = 607 px tall.
        layoutParams.height = screenWidth * mLayoutVideoHight / mLayoutVideoWidth;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layoutParams);
        //设置非全屏
        commonTitle.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
    }

    /**
     * Resizes the monitor for the current mode: full width, and either the whole screen or the
     * stored portrait height.
     */
    private void updateMonitorContainerLayout() {
        if (rlMonitorContent == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // height comes from setUpListeners, where portrait means 56 % of the width.
        params.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        rlMonitorContent.setLayoutParams(params);
    }

    /**
     * FIT_XY stretches the picture over the full screen; FIT_CENTER keeps its ratio in portrait.
     */
    private void updatePreviewBackgroundScaleMode() {
        if (iv_background == null) {
            return;
        }
        iv_background.setScaleType(fullScreen ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
    }


    // 触摸事件处理 - 点击布局外部关闭
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside the voice panel closes it and stops recognition; the touch still goes on
        // to its target.
        if (shouldHandlePageCallbacksIndependently()) {
            return super.dispatchTouchEvent(ev);
        }
        // Only the down event is tested, so a drag that ends outside does not close the panel.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 检查是否点击了语音输入布局外部
            if (ll_speech_layout != null && ll_speech_layout.getVisibility() == View.VISIBLE) {
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();

                // 获取布局的位置和大小
                int[] location = new int[2];
                ll_speech_layout.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int right = left + ll_speech_layout.getWidth();
                int bottom = top + ll_speech_layout.getHeight();

                // 如果点击位置在布局外部
                if (x < left || x > right || y < top || y > bottom) {
                    // The bounds include the right and bottom edges.
                    ll_speech_layout.setVisibility(View.GONE);
                    // 停止语音识别
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                        stopSpeechRecognition();
                    } else {
                        resetSpeechUI();
                    }
                    // Not consumed: the touch still reaches the view below.
                    return super.dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves full screen first, then closes the voice panel, then returns from
        // multi-device results to the search panel, and only then finishes.
        if (shouldHandlePageCallbacksIndependently()) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In full screen, back rotates to portrait instead of leaving.
            if (fullScreen) {
                land_iv_back_screen.setVisibility(View.GONE);
                if (null != pushBean && LinkDeviceType.isLinkUid(pushBean.did)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                    ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
                }
            } else {
                // 检查语音输入布局是否可见，如果是则关闭
                if (ll_speech_layout != null && ll_speech_layout.getVisibility() == View.VISIBLE) {
                    // An open voice panel consumes back.
                    ll_speech_layout.setVisibility(View.GONE);
                    // 停止语音识别
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                        stopSpeechRecognition();
                    } else {
                        resetSpeechUI();
                    }
                    return true;
                }
                // Multi-device results go back to the search panel instead of closing.
                if (isMultiDid && isShowAiSearchResult) {
                    showAiSearch();
                    if (!isMultiDid) {
                        rlMonitorContent.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Subclasses with their own handling keep the unchanged context.
        if (shouldHandlePageCallbacksIndependently()) {
            super.attachBaseContext(newBase);
            return;
        }
        // Wraps the context in the chosen locale before anything is inflated.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    /**
     * Selects a message: stops any playback of the previous item, marks the new position, resets
     * the player to its still preview and loads the event picture; it is also the end-of-clip
     * reset.
     */
    public void showImgWhenClick(PushBean pushBean, int position) {
        // Clearing the id first means frames still arriving for the old item cannot switch the
        // screen to playing.
        currentPlayingBeanId = null; //清除当前播放项ID
        // 正在播放时先停止播放
        if (mediaCurState == 1 || mediaCurState == 2) {
            if (this.pushBean != null) {
                recordController.playbackStop(isObsPlayback, this.pushBean);
            }
            stopProgressUpdateTimer();
            mPlaybackStartTime = -1;
            progress = 0;
            mediaCurState = 0;
            iv_play_back.setImageResource(R.drawable.play_back);
            iv_background.setVisibility(View.VISIBLE);
        }
        // No row shows the playing mark until the next playback starts.
        gifPosition = -1;
        playPosition = position;

        if (pushAdapter != null) {
            refreshAdapterView();
        }
        // The new item becomes the target of later play, pause and image-search actions.
        this.pushBean = pushBean;
        
        // 初始化界面元素
        rl_play_back.setVisibility(View.VISIBLE);
        iv_show_fullScreen.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);
        rl_push_no_notification.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        tvEventCount.setVisibility(View.VISIBLE);
        noPlaybackControl.setVisibility(View.GONE);
        
        // 更新播放按钮状态为播放模式
        iv_play_back.setImageResource(R.drawable.play_back);
        // 显示背景图片
        iv_background.setVisibility(View.VISIBLE);
        // 更新全屏背景的缩放模式
        updatePreviewBackgroundScaleMode();
        dismissOpenObs(); //关闭打开远程过程窗
        // The new item always starts stopped, whatever state the reset above left.
        mediaCurState = 0;
        // 处理不同类型的事件
        String event = pushBean.event;
        // These events have no picture or clip; the same set is checked in the adapter callback.
        if ("708".equals(event) || "709".equals(event) || "10112".equals(event) || "211".equals(event) || "212".equals(event) || "10123".equals(event) || "10106".equals(event)) {
            // 对于特定类型的事件，显示无数据视图
            showNoDataView("");
            return;
        }
        // 显示图片
        if (!TextUtils.isEmpty(pushBean.url)) {
            // Cloud message devices and multi-device mode load from the network through
            // loadImageView2.
            if (isMultiDid || DeviceUtils.isP6SMessage(curDeviceInfo)) {
                loadImageView2(pushBean, null, pushBean.url,pushBean.spareUrl,pushBean.facePictureUrl,pushBean.spareFacePictureUrl);
            } else {
                // Other devices look for a JPEG saved under external files, /p6slite/alarm/<did>/.
                String rootPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                String filePath = rootPath + pushBean.did + "/" + pushBean.url + (TextUtils.isEmpty(pushBean.eventId) ? pushBean.time : pushBean.eventId) + ".jpg";
                String filePath2 = rootPath + pushBean.did + "/" + (TextUtils.isEmpty(pushBean.eventId) ? pushBean.time : pushBean.eventId) + ".jpg";
                String filePath3 = rootPath + pushBean.did + "/" + pushBean.url + (TextUtils.isEmpty(pushBean.DBID) ? pushBean.time : pushBean.DBID) + ".jpg";
                String filePath4 = rootPath + pushBean.did + "/" + (TextUtils.isEmpty(pushBean.DBID) ? pushBean.time : pushBean.DBID) + ".jpg";
                File file = new File(filePath);
                File file2 = new File(filePath2);
                File file3 = new File(filePath3);
                File file4 = new File(filePath4);
                // Tries four names in order: url plus eventId (or time), eventId (or time), url
                // plus DBID (or time), DBID (or time). For url "u" and eventId "E" the first is
                // uE.jpg. If none exists, the preview keeps its old picture.
                if (file.exists()) {
                    Glide.with(mContext).load(filePath).into(iv_background);
                } else if (file2.exists()) {
                    Glide.with(mContext).load(filePath2).into(iv_background);
                } else if (file3.exists()) {
                    Glide.with(mContext).load(filePath3).into(iv_background);
                } else if (file4.exists()) {
                    Glide.with(mContext).load(filePath4).into(iv_background);
                }
            }
        }
    }

    /**
     * Stops playback if it is running and clears the timer, start time, progress and playing id,
     * but leaves the UI as it is.
     */
    public void stopPlay(){
        if (mediaCurState == 1) {
            // 停止播放
            recordController.playbackStop(isObsPlayback,pushBean);
        }
        // 停止进度条更新
        stopProgressUpdateTimer();
        // 重置播放开始时间
        mPlaybackStartTime = -1;
        // 重置进度
        progress = 0;
        // 清空当前播放的消息ID
        currentPlayingBeanId = null;
    }


    /**
     * Per-channel subscription applies only to NVRs whose device info enables it.
     */
    public boolean isMultiSubSupport() {
        return isNVR() && curDeviceInfo.SubscribeByChannel;
    }

    // 初始化播放参数
    private void initParam() {
        // 从SharedPreferences获取用户名
        String userName = session.getString("username", "");
        // 获取用户ID，如果不存在则默认为-1
        long userId = session.getLong(userName + "_userId", -1);
        // 创建回放参数对象
        playbackParam = new PushPlaybackParam();
        // 设置用户ID
        playbackParam.userId = userId;
        // 设置上下文
        playbackParam.mContext = this;
        // 设置命令处理器
        playbackParam.cmdHandler = mCmdHandler;
        // 设置命令管理器
        playbackParam.cmdManager = mCmdManager;
        // 设置设备ID
        playbackParam.did = mDid;
        // 如果设备ID列表不为空，则使用该列表
        if (mDidList != null && !mDidList.isEmpty()) {
            // By now setUpListeners has put at least mDid into mDidList, so the list copied here
            // holds either the intent's devices or just mDid.
            playbackParam.didList.clear();
            playbackParam.didList.addAll(mDidList);
        } else if (mDid != null) {
            // 如果设备ID列表为空但设备ID不为空，则将设备ID添加到列表中
            playbackParam.didList.clear();
            playbackParam.didList.add(mDid);
        }
        // 设置通道
        playbackParam.channel = 0;
        // 设置监控器
        playbackParam.monitor = mSingleMonitor;
        // 获取设备信息
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // 设置视频流监听器
        playbackParam.iavListener = iavListener;
        // 设置活动
        playbackParam.activity = this;
        // 如果视频缓存路径不为空，则设置缓存路径
        if (!TextUtils.isEmpty(cacheVideoPath)) {
            // The cache path is set only for the server regions handled in setUpListeners.
            playbackParam.cacheVideoPath = cacheVideoPath;
        }
    }

    //开启播放显示界面
    private void setStartPlayView() {
        //消除扫描视频对话框
        if (exitDialog != null && exitDialog.isShowing()) {
            // Every frame callback closes the loading dialog, so the first frame ends the wait.
            exitDialog.dismiss();
        }

        // 如果pushBean为null，则不进行任何操作
        if (pushBean == null) {
            // Frames can arrive before any item is selected; they are ignored.
            Log.d("PushImgActivity", "setStartPlayView: pushBean is null, return");
            return;
        }
        
        // 生成当前播放项的唯一ID
        String beanId = getBeanUniqueId(pushBean);
        // Switches to playing only for the item playRecord recorded, while still stopped and at
        // progress 0, so later frames of the same clip, or frames of a replaced item, change
        // nothing.
        if (currentPlayingBeanId != null && currentPlayingBeanId.equals(beanId)
                && mediaCurState == 0&& progress == 0) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                //强制关闭可以隐藏“准备中” 的view
                mHandler.removeMessages(230);
            }
            // 更新状态和UI
            mediaCurState = 1;
            iv_play_back.setImageResource(R.drawable.play_back_pause);
            //触发adpater 进行显示"正在播放" 的view
            gifPosition = playPosition;
            // The redraw shows the playing mark on gifPosition, and the still preview is hidden so
            // the video shows.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAdapterView();
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    // 生成消息唯一id
    private String getBeanUniqueId(PushBean msg) {
        // Builds a key for a message from the first field present: eventId alone, else did plus
        // "_" plus time, url or DBID, else did alone. Example: no eventId, did "D", time "T" gives
        // "D_T".
        if (msg == null) return null;
        
        // 优先使用eventId作为唯一标识
        if (!TextUtils.isEmpty(msg.eventId)) {
            return msg.eventId;
        }
        // 否则使用time+did组合作为唯一标识
        if (!TextUtils.isEmpty(msg.time)) {
            // The did prefix keeps equal times of different devices apart.
            return msg.did + "_" + msg.time;
        }
        // 如果没有time，使用url或DBID作为备选
        if (!TextUtils.isEmpty(msg.url)) {
            return msg.did + "_" + msg.url;
        }
        if (!TextUtils.isEmpty(msg.DBID)) {
            return msg.did + "_" + msg.DBID;
        }
        // 最后使用did作为标识
        return msg.did;
    }

    /**
     * 在主线程中更新ProgressBar的最大值
     */
    protected void updateProgressMaxOnMain(final int maxValue) {
        // Sets both the max field and the bar's maximum, skipped if the screen is going away.
        Runnable updateMaxRunnable = () -> {
            if (!isFinishing() && !isDestroyed() && mProgress != null) {
                this.max = maxValue; // 更新 max 字段
                mProgress.setMax(maxValue);
            }
        };
        
        // 如果已经在主线程中，直接执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs at once on the main thread, otherwise posts to it.
            updateMaxRunnable.run();
        } else {
            // 如果不在主线程中，使用runOnUiThread
            runOnUiThread(updateMaxRunnable);
        }
    }
    
    /**
     * 更新播放进度条的最大值
     */
    public void setMax(int index) {
        // Public entry with the same effect as updateProgressMaxOnMain.
        updateProgressMaxOnMain(index);
    }

    /**
     * Ends the pull animations after the given delay through LV_UPDATE.
     */
    public void scheduleRefreshEnd(long delayMillis) {
        mHandler.sendEmptyMessageDelayed(1001, delayMillis);
    }

    /**
     * Every 100 ms, sets progress to the whole seconds elapsed since the first frame; past max it
     * ends the clip and resets the item.
     */
    private void startProgressUpdateTimer() {
        // 停止之前的定时器
        stopProgressUpdateTimer();
        
        // Without a first frame there is no start time to measure from.
        if (mPlaybackStartTime == -1) {
            return;
        }
        
        // The runnable stops reposting itself once the state is no longer playing, so pausing
        // halts it.
        mProgressUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: 12.7 s elapsed shows 12.
                if (mediaCurState == 1 && mPlaybackStartTime != -1) {
                    // 计算实际播放的时间（秒）
                    long elapsedSeconds = (System.currentTimeMillis() - mPlaybackStartTime) / 1000;
                    
                    // 更新进度
                    if (elapsedSeconds >= 0 && elapsedSeconds <= max) {
                        // Whole seconds are truncated, so the bar moves once per second though it
                        // is checked ten times as often.
                        progress = (int) elapsedSeconds;
                        mProgress.setProgress(progress);
                    } else if (elapsedSeconds > max) {
                        // 播放结束
                        progress = max;
                        mProgress.setProgress(progress);
                        // With max 40, 41 s elapsed fills the bar, stops the timer and resets the
                        // item to its preview.
                        stopProgressUpdateTimer();
                        // 恢复为播放按钮
                        if (pushBean != null) {
                            // showImgWhenClick also stops the controller's playback.
                            showImgWhenClick(pushBean, playPosition);
                        }
                        return;
                    }
                    
                    // 继续更新进度
                    if (mHandler != null && mProgressUpdateRunnable != null) {
                        // Reposts only if this is still the current runnable.
                        mHandler.postDelayed(mProgressUpdateRunnable, 100); // 每100ms更新一次
                    }
                }
            }
        };
        
        // 立即开始第一次更新
        if (mHandler != null) {
            // The first update runs at once.
            mHandler.post(mProgressUpdateRunnable);
        }
    }
    
    // 停止进度更新
    private void stopProgressUpdateTimer() {
        // Removing and nulling the runnable ends the chain, since reposting checks the field.
        if (mProgressUpdateRunnable != null) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mProgressUpdateRunnable);
                mProgressUpdateRunnable = null;
            }
        }
    }
    
    // 播放记录
    public void playBack(PushBean pushBean, int position) {
        // 检查
        if (!checkPlay()) {
            // checkPlay validates the list, fast taps, guest access and event type before anything
            // changes.
            return;
        }
        // 开启播放需要的界面
        showImgWhenClick(pushBean, position);
        // 隐藏升级AI提示
        showUpgradeAiTips(false);
        // 开始播放
        playRecord();
    }
    
    // 播放录像
    private void playRecord() {
        // 检查设备是否关机
        if (isRemoteShutdown(pushBean != null ? FList.getInstance().getDeviceInfoById(pushBean.did) : null)) {
            // 如果设备关机，检查是否是卡回放
            if (recordController.obsManager.isSDCardPlayback(pushBean)) {
                // On a remotely shut down device, SD card playback is refused with a toast; cloud
                // playback still goes ahead.
                ToastUtil.showToast(getString(R.string.device_shutdown_current));
                return;
            }
        }
        // 记录当前播放项的ID
        if (pushBean != null) {
            // Records which item this playback belongs to for setStartPlayView.
            currentPlayingBeanId = getBeanUniqueId(pushBean);
        }
        // 停止之前的进度更新定时器
        stopProgressUpdateTimer();
        
        // 重置播放时间
        mPlaybackStartTime = -1;
        // 重置首次与最近一次的播放时间点
        start_in_iMsec = -1; // -1表示未初始化
        // Resets the timestamp tracking used by iavListener.
        in_iMsec = 0;
        // Starting playback marks the message read.
        pushDataController.readEvent(this.pushBean, playPosition);
        // Replaces any earlier timeout with a fresh twenty-second one.
        mHandler.removeMessages(230);
        mHandler.sendEmptyMessageDelayed(230, 20 * 1000);
        // The loading dialog stays until the first frame or the timeout.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
        progress = 0;
        // The device may shorten this through setProgressMax once playback begins.
        max = 40;
        mProgress.setMax(40);

        // 开启obs播放记录
        recordController.obsManager.playRecord(pushBean);
    }

    /**
     * Guards before playback: needs a selected item in a non-empty list, no fast repeat tap,
     * playback access for guest users, and a playable event type.
     */
    private boolean checkPlay(){
        // 如果没有显示列表或者pushBean为空，则不执行任何操作
        if (pushDataController.showList.size() < 1 || pushBean == null) {
            // An empty list or no selection cannot play.
            return false;
        }
        // 防止用户快速点击导致重复操作
        if (DoubleClickAble.isFastDoubleClick()) {
            // Uses the same fast-tap check as onClick.
            return false;
        }
        // 检查设备访问权限
        if (DeviceUtils.isGuest(recordController.obsManager.mDeviceInfoMap.get(pushBean.did).getAttr3()) && !AccessUtils.hasPlaybackAccess(this, recordController.obsManager.mDeviceInfoMap.get(pushBean.did))) {
            // Guests need explicit playback access for the item's device.
            ToastUtil.showToast(getString(R.string.permission_no_access));
            return false;
        }
        
        // 检查事件类型
        String event = pushBean.event;
        // 检查是否是无效事件类型
        if ("708".equals(event) || "709".equals(event) || "10112".equals(event)) {
            // These three event codes never play; a smaller set than the one that hides the
            // preview.
            return false;
        }
        return true;
    }

    /**
     * Loads a row thumbnail, preferring the animation, then the face picture, the spare face
     * picture, the picture and the spare picture; the first with a network address wins.
     */
    public void loadImageView1(PushBean msg, PushObsAdapter.ItemViewHolder viewHolder, String facePictureUrl, String spareFacePictureUrl, String pictureUrl, String sparePictureUrl) {

        // The "http" test also matches "https" addresses.
        if (!TextUtils.isEmpty(msg.gifUrl) && (msg.gifUrl.contains("http") || msg.gifUrl.contains("https"))) {
            this.loadGifUrl(msg, viewHolder, msg.gifUrl);
            return;
        }
        // 依次尝试人脸图、备用人脸图、图片、备用图片中的有效网络地址
        if (!TextUtils.isEmpty(facePictureUrl) && (facePictureUrl.contains("http") || facePictureUrl.contains("https"))) {
            loadUrl(msg, viewHolder, facePictureUrl, spareFacePictureUrl);
        } else if (!TextUtils.isEmpty(spareFacePictureUrl) && (spareFacePictureUrl.contains("http") || spareFacePictureUrl.contains("https"))) {
            // The spare face picture is loaded alone, so loadUrl takes its single-URL path.
            pictureUrl = spareFacePictureUrl;
            spareFacePictureUrl = null;
            loadUrl(msg, viewHolder, pictureUrl, spareFacePictureUrl);
        } else if (!TextUtils.isEmpty(pictureUrl) && (pictureUrl.contains("http") || pictureUrl.contains("https"))) {
            loadUrl(msg, viewHolder, pictureUrl, sparePictureUrl);
        } else if (!TextUtils.isEmpty(sparePictureUrl) && (sparePictureUrl.contains("http") || sparePictureUrl.contains("https"))) {
            pictureUrl = sparePictureUrl;
            sparePictureUrl = null;
            loadUrl(msg, viewHolder, pictureUrl, sparePictureUrl);
        }
    }

    /**
     * Loads the animation into a row thumbnail or, with no view holder, into the preview, sized to
     * 800 x 600 and cached in memory and on disk.
     */
    private void loadGifUrl(PushBean msg, PushObsAdapter.ItemViewHolder viewHolder, String gifUrl) {
        if (viewHolder != null) {
            viewHolder.zoomLayout.setVisibility(View.VISIBLE);
        }
        // 创建请求选项
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL) //设置缓存
                .skipMemoryCache(false) //不跳过内存缓存
                .override(800, 600); //请求图片后的裁剪尺寸

        // 设置占位图
        Drawable placeholder;
        // The current picture serves as placeholder and error image, so the view does not blank
        // while loading.
        if (viewHolder != null) {
            if (viewHolder.ivSnap.getDrawable() != null) {
                placeholder = viewHolder.ivSnap.getDrawable();
            } else {
                placeholder = getResources().getDrawable(R.drawable.zhanwei);
            }
        } else {
            placeholder = iv_background.getDrawable();
        }

        // The first preview load may have no picture yet, leaving no placeholder.
        if (placeholder != null) {
            options.placeholder(placeholder);
            options.error(placeholder);
        }

        // 使用Glide加载GIF图片
        Glide.with(mContext)
                .asGif()
                .load(gifUrl)
                .apply(options)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (viewHolder != null) {
                            viewHolder.zoomLayout.setVisibility(View.GONE);
                        }
                        // The image search button is hidden for animated previews, whether loading
                        // succeeds or fails.
                        if (viewHolder == null && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                            iv_search_ai_by_image.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (viewHolder != null) {
                            viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                        }
                        if (viewHolder == null && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                            iv_search_ai_by_image.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(viewHolder == null ? iv_background : viewHolder.ivSnap);
    }


    /**
     * Loads a still picture into a row or the preview and records the URL used:
     * backgroundPictureUrl for the preview, addFacePictureUrl for rows. Image search reads
     * backgroundPictureUrl.
     */
    private void loadUrl(PushBean bean, PushObsAdapter.ItemViewHolder viewHolder, String facePictureUrl, String spareFacePictureUrl) {
        if (viewHolder != null) {
            viewHolder.zoomLayout.setVisibility(View.VISIBLE);
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存原始图片和变换后的图片
                .skipMemoryCache(false);
        Drawable drawable;
        if (viewHolder != null) {
            if (viewHolder.ivSnap.getDrawable() != null) {
                drawable = viewHolder.ivSnap.getDrawable();
            } else {
                drawable = getResources().getDrawable(R.drawable.zhanwei);
            }
        } else {
            drawable = iv_background.getDrawable();
        }
        if (drawable != null) {
            options.placeholder(drawable); // 加载中的占位图
            options.error(drawable); // 加载失败时的图片
        }
        //都是链接的情况
        if (!TextUtils.isEmpty(facePictureUrl) && !TextUtils.isEmpty(spareFacePictureUrl)) {
            // With two URLs, the primary is loaded and the spare becomes Glide's error request.
            if (viewHolder == null) {
                // Keeps an earlier switch to the spare: once a failed load recorded the spare, a
                // reload leaves it in place instead of going back to the primary.
                if (!bean.backgroundPictureUrl.equals(spareFacePictureUrl)) {
                    bean.backgroundPictureUrl = facePictureUrl;
                }
            } else {
                if (!bean.addFacePictureUrl.equals(spareFacePictureUrl)) {
                    bean.addFacePictureUrl = facePictureUrl;
                }
            }
            // Success of either request shows the image search button on the preview when AI
            // search is available.
            Glide.with(mContext)
                    .asBitmap()
                    .load(facePictureUrl)
                    .error(Glide.with(mContext)
                            .asBitmap()
                            .load(spareFacePictureUrl)
                            .apply(options)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException
                                                                    e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    if (viewHolder != null) {
                                        viewHolder.zoomLayout.setVisibility(View.GONE);
                                    }
                                    if (viewHolder == null) {
                                        if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                            iv_search_ai_by_image.setVisibility(View.GONE);
                                        }
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap, Object model,
                                                               Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (viewHolder != null) {
                                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                                    }
                                    if (viewHolder == null) {
                                        if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                            //如果有AI 查找 或者已开通 并且绑定了设备 显示 按钮
                                            iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    return false;
                                }
                            }))
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Bitmap> target, boolean isFirstResource) {
                            // The primary failed, so the spare that the error request loads is
                            // recorded.
                            if (viewHolder == null) {
                                bean.backgroundPictureUrl = spareFacePictureUrl;
                            } else {
                                bean.addFacePictureUrl = spareFacePictureUrl;
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model,
                                                       Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (viewHolder != null) {
                                viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                            }
                            if (viewHolder == null) {
                                if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                    //如果有AI 查找 或者已开通 并且绑定了设备 显示 按钮
                                    iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                }
                            }
                            return false;
                        }
                    })
                    .into(viewHolder == null ? iv_background : viewHolder.ivSnap);


        } else {
            // With only one usable URL, that one is recorded and loaded; both empty records an
            // empty URL and loads nothing.
            String url = TextUtils.isEmpty(facePictureUrl) ? spareFacePictureUrl : facePictureUrl;
            if (viewHolder == null) {
                bean.backgroundPictureUrl = url;
            } else {
                bean.addFacePictureUrl = url;
            }
            if (!TextUtils.isEmpty(url)) {
                Glide.with(mContext).asBitmap().load(url).apply(options)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException
                                                                e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (viewHolder != null) {
                                    viewHolder.zoomLayout.setVisibility(View.GONE);
                                }
                                if (viewHolder == null) {
                                    if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                        iv_search_ai_by_image.setVisibility(View.GONE);
                                    }
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model,
                                                           Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (viewHolder != null) {
                                    viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                                }
                                if (viewHolder == null) {
                                    if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                        //如果有AI 查找 或者已开通 并且绑定了设备 显示 按钮
                                        iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                    }
                                }
                                return false;
                            }
                        })
                        .into(viewHolder == null ? iv_background : viewHolder.ivSnap);
            }

        }

    }

    /**
     * Saves the bitmap as a quality-100 JPEG on a background thread under /p6slite/alarm/<did>/,
     * the same folder showImgWhenClick reads.
     */
    public void saveBitmap(Bitmap bitmap, PushBean bean, String file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream stream = null;
                try {
                    // Bitmap非空检查
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    String path = getExternalFilesDir(null).getAbsolutePath()
                            + "/p6slite/alarm/";
                    // The folder for the device is created if needed.
                    IOUtils.byte2File(FileOperation.createFileByDir(path + bean.did, file), byteArray);
                } catch (Exception e) {
                    Log.e("ImageLoading", "保存图片失败", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Loads like loadImageView1 but prefers the animation, the picture, the spare picture, the
     * face picture and then the spare face picture; the preview uses this order.
     */
    public void loadImageView2(PushBean bean, PushObsAdapter.ItemViewHolder viewHolder,
                               String pictureUrl, String sparePictureUrl, String facePictureUrl, String spareFacePictureUrl) {

        if (!TextUtils.isEmpty(bean.gifUrl) && (bean.gifUrl.contains("http") || bean.gifUrl.contains("https"))) {
            loadGifUrl(bean, viewHolder, bean.gifUrl);
        } else if (!TextUtils.isEmpty(pictureUrl) && (pictureUrl.contains("http") || pictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, pictureUrl, sparePictureUrl);
        } else if (!TextUtils.isEmpty(sparePictureUrl) && (sparePictureUrl.contains("http") || sparePictureUrl.contains("https"))) {
            // An empty primary sends the spare down loadUrl's single-URL path.
            loadUrl(bean, viewHolder, "", sparePictureUrl);
        } else if (!TextUtils.isEmpty(facePictureUrl) && (facePictureUrl.contains("http") || facePictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, facePictureUrl, spareFacePictureUrl);
        } else if (!TextUtils.isEmpty(spareFacePictureUrl) && (spareFacePictureUrl.contains("http") || spareFacePictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, "", spareFacePictureUrl);
        }
    }

    //拍照识别
    public void takePhoto() {
        // 创建拍照临时文件
        tempFile = new File(getExternalCacheDir(), "temp_" + System.currentTimeMillis() + ".jpg");

        // 获取文件 URI（注意 FileProvider 必须配置）
        tempUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".fileProvider",
                tempFile
        );

        // 创建拍照 Intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The FileProvider authority is the package name plus ".fileProvider"; the camera writes
        // the full picture to tempFile, which onActivityResult reads for request 1001.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri); // 设置临时拍照文件 URI
        startActivityForResult(takePictureIntent, 1001); // 1001 为拍照请求码
    }

    public void pickFromGallery() {
        // Reset to false in onDestroy.
        MyApplication.isNotDisconnectAll = true;
        Intent pickPhotoIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        startActivityForResult(pickPhotoIntent, 1002); // 1002 为选择图片请求码
    }


    /**
     * Reads the DATA column of the first row, or returns null when the query finds nothing.
     */
    private String getRealPathFromUri(Uri uri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // A null cursor or no rows leaves filePath null.
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return filePath;
    }

    /**
     * Prepares an upload image: turns it upright from EXIF, decodes it at reduced size, and
     * compresses it to about 120 KB in the external cache. On failure it returns the original
     * file.
     */
    private File processImage(String sourcePath) {
        Bitmap bitmap = null;
        try {
            // 1. 读取图片的 EXIF 信息，获取旋转角度
            ExifInterface exif = new ExifInterface(sourcePath);
            // Only 90, 180 and 270 degree rotations are handled; others leave the image unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotation = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            // 2. 使用 BitmapFactory 解码图片，缩小到 1080x1920
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            // 计算缩放比例
            int maxWidth = 1080;
            int maxHeight = 1920;
            int sampleSize = 1;
            if (imageWidth > maxWidth || imageHeight > maxHeight) {
                // The larger ratio decides the sample size; 4000 x 3000 gives max(3.70, 1.56),
                // truncated to 3.
                sampleSize = (int) Math.max((float) imageWidth / maxWidth, (float) imageHeight / maxHeight);
            }

            // 3. 读取图片并根据计算的缩放比例进行解码
            options.inJustDecodeBounds = false;
            // BitmapFactory rounds inSampleSize down to a power of two, so 3 decodes 4000 x 3000
            // at 2000 x 1500.
            options.inSampleSize = sampleSize; // 使用缩放比例
            bitmap = BitmapFactory.decodeFile(sourcePath, options);

            // 4. 根据需要进行旋转
            if (rotation != 0 && bitmap != null && !bitmap.isRecycled()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // createBitmap may return the same bitmap, which must not be recycled then.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // 释放原始bitmap资源
                if (bitmap != rotatedBitmap) {
                    // The original is freed as soon as the rotated copy replaces it.
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }
            }

            // 5. 压缩图片以控制大小
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                // 逐步降低压缩质量以减少文件大小
                while (baos.toByteArray().length > 120 * 1024 && quality > 10) { // 120KB大小限制
                    // Lowers quality in steps of 10 until the JPEG is at most 120 KB or quality
                    // reaches 10, so at most nine retries.
                    baos.reset();  // 重置输出流
                    quality -= 10; // 降低质量
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); // 重新压缩
                }
            }

            // 保存处理后的图片
            File outputFile = new File(getExternalCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            // Timestamped names keep earlier uploads from being overwritten.
            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(baos.toByteArray());
            fos.close();

            return outputFile;

        } catch (Exception e) {
            e.printStackTrace();
            // Callers then query with the unprocessed original.
            return new File(sourcePath); // 如果处理失败，返回原文件
        } finally {
            // 释放Bitmap资源
            if (bitmap != null && !bitmap.isRecycled()) {
                // Whatever the path, the decoded bitmap is freed.
                bitmap.recycle();
            }
        }
    }

    /**
     * Shows processedFile full screen; the dialog is created once and reused.
     */
    public void showFullScreenImageDialog() {
        if (fullScreenImageDialog == null) {
            fullScreenImageDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_fullscreen_image);
            fullScreenImageDialog.setCanceledOnTouchOutside(true);
            fullScreenImageDialog.setCancelable(true);
        }

        // Views are looked up after show because the content is inflated then.
        fullScreenImageDialog.show();
        // 加载图片
        ImageView imageView = fullScreenImageDialog.findViewById(R.id.iv_fullscreen_image);
        if (imageView != null && processedFile != null && processedFile.exists()) {
            Glide.with(mContext).load(processedFile).into(imageView);
        }
        // The close listener is re-set on each show.
        fullScreenImageDialog.findViewById(R.id.iv_full_image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenImageDialog.dismiss();
            }
        });
    }


    /**
     * Handles the camera permission request with code 10: any denial explains and offers to ask
     * again; all granted takes the photo.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (shouldHandlePageCallbacksIndependently()) return;
        // Jumping is re-enabled now that the permission prompt has closed.
        if (requestCode == 10) {
            setCanJumpMain(true);
            for (int result : grantResults) {
                // 0 is PackageManager.PERMISSION_GRANTED.
                if (result != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.permission_camera_content))
                            .setTitle(getResources().getString(R.string.tips))
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setCanJumpMain(false);
                                            ActivityCompat.requestPermissions(PushImgActivityNew.this,
                                                    mPermissions,
                                                    10);
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.create().show();
                    return;
                }
            }
            // Turned off again before the camera opens.
            setCanJumpMain(false);
            takePhoto();
        }
    }

    private void showAiSelectPopup(View anchorView) {
        // The popup is created on the first call with that anchor; later calls reuse it and its
        // anchor.
        if (aiSelectPopupWindow == null) {
            aiSelectPopupWindow = new AiSelectPopupWindow(this, anchorView);
            aiSelectPopupWindow.setCallback(new AiSelectPopupWindow.OnSelectCallback() {
                @Override
                public void onCloudAiSelected() {
                    isAiSearch = true;
                    isSearch = false;
                    dismissSearch();
                    showAiSearch();
                    rlMonitorContent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNameOrPlateSelected() {
                    isSearch = true;
                    isAiSearch = false;
                    disMissAiSearch();
                    showSearch();

                    // Name or plate search shows its own selector in place of the plain search
                    // button.
                    ll_select.setVisibility(View.VISIBLE);
                    iv_select_search.setVisibility(View.GONE);
                    et_search.setHint(getString(R.string.hint_please_input));
                }
            });
        }
        aiSelectPopupWindow.show();
    }

    /**
     * Creates the recognizer and its listener, but only fetches a token; the SDK is initialized
     * later, when recording is first needed.
     */
    private void initSpeechRecognizer() {
        mSpeechHandler = new Handler(Looper.getMainLooper());
        mSpeechRecognizer = new AliyunSpeechRecognizer(this);

        // 设置监听器
        mSpeechRecognizer.setOnRecognizeListener(new AliyunSpeechRecognizer.OnRecognizeListener() {
            @Override
            public void onVadStart() {

            }

            @Override
            public void onVadEnd() {

            }

            @Override
            public void onPartialResult(String asrResult) {
                // 解析中间结果，提取result字段
                String recognizedText = extractRecognizedText(asrResult);
                // Shows only parsed text; unparseable output is kept in mRecognizedText but not
                // displayed.
                if (!TextUtils.isEmpty(recognizedText)) {
                    mRecognizedText = recognizedText;
                    tv_speech_recognition_tips1.setText(recognizedText);
                } else {
                    // Raw output is stored so stopping still fills the search box.
                    mRecognizedText = asrResult;
                }
            }

            @Override
            public void onFinalResult(String asrResult) {
                // 解析最终结果，提取result字段
                String recognizedText = extractRecognizedText(asrResult);
                // Final text replaces the partial text when present.
                if (!TextUtils.isEmpty(recognizedText)) {
                    mRecognizedText = recognizedText;
                    tv_speech_recognition_tips1.setText(recognizedText);
                } else if (!TextUtils.isEmpty(asrResult)) {
                    mRecognizedText = asrResult;
                }
            }

            // Clears the text at each new sentence so parts of an earlier one are not kept.
            @Override
            public void onSentenceStart() {
                // 一句话开始，清空之前的识别结果
                mRecognizedText = "";
            }

            @Override
            public void onSentenceEnd() {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(() -> {
                    // Code 0 stops without a toast.
                    if (errorCode != 0) {
                        ToastUtil.showToast(PushImgActivityNew.this, errorMsg);
                    }
                    stopSpeechRecognition();
                });
            }

            @Override
            public void onComplete() {
                // Completion stops recording on the UI thread, which copies the text into the box.
                runOnUiThread(() -> stopSpeechRecognition());
            }

            @Override
            public void onAudioRMSChanged(float rms) {
                // 音量变化回调
            }
        });

        // 只获取 Token，不初始化 SDK
        getAliyunToken();
    }

    /**
     * Ensures a valid token before recording; an invalid one is fetched first, and the token fetch
     * initializes the SDK before its callback runs.
     */
    private void startSpeechRecognition() {
        // 检查 Token 是否有效
        if (!isTokenValid()) {
            // 如果 Token 无效，先获取 Token 并初始化
            getAliyunToken(new Runnable() {
                @Override
                public void run() {
                    // Token 获取成功后，再次检查
                    if (isTokenValid()) {
                        doStartSpeechRecognition();
                    } else {
                        // Token 获取失败
                        ToastUtil.showToast(PushImgActivityNew.this,
                                getString(R.string.speech_recognition_tips4));
                    }
                }
            });
            // The callback rechecks the token, which may still be missing if the fetch failed or
            // another fetch was in flight.
            return;
        }

        // Token 有效，直接开始录音
        doStartSpeechRecognition();
    }

    /**
     * Walks a chain of token, SDK initialization and recording, calling itself again from the
     * initialization callback until recording can start.
     */
    private void doStartSpeechRecognition() {
        if (mSpeechRecognizer == null) {
            ToastUtil.showToast(this, getString(R.string.speech_recognition_tips6));
            return;
        }

        // 检查 SDK 是否已初始化
        if (!mSpeechRecognizer.isInitialized() || mInitFailed) {
            // 如果 SDK 未初始化或初始化失败，检查是否正在初始化
            if (mIsInitializing) {
                // 正在初始化，显示提示
                ToastUtil.showToast(this, getString(R.string.speech_recognition_tips6));
                // A second press during initialization only shows a toast.
                return;
            }

            // 检查 Token 是否有效
            if (!isTokenValid()) {
                // Token 无效，需要先获取 Token 再初始化
                getAliyunToken(new Runnable() {
                    @Override
                    public void run() {
                        // Token 获取成功后，初始化 SDK
                        if (isTokenValid()) {
                            // A failed initialization never calls back, so the chain ends
                            // silently; mInitFailed makes the next press try again.
                            initializeSpeechSDK(new Runnable() {
                                @Override
                                public void run() {
                                    // SDK 初始化成功后，开始录音
                                    if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                                        // Re-entering here reaches the recording part now that the
                                        // SDK is ready.
                                        doStartSpeechRecognition();
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            }

            // Token 有效，初始化 SDK
            initializeSpeechSDK(new Runnable() {
                @Override
                public void run() {
                    // SDK 初始化成功后，开始录音
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                        doStartSpeechRecognition();
                    }
                }
            });
            // Each branch above returns; only an initialized SDK gets past this point.
            return;
        }

        // SDK 已初始化，开始录音
        if (mSpeechRecognizer.isRecognizing()) {
            // A second start during recording is ignored.
            return; // 已经在录音中
        }

        // The recognized text is cleared and the panel switched to its listening state.
        mRecognizedText = "";
        tv_speech_tips.setVisibility(View.GONE);
        tv_speech_recognition_tips2.setVisibility(View.GONE);
        tv_speech_recognition_tips1.setText(R.string.speech_recognition_tips3);
        // The animation's drawable must be an AnimationDrawable for the cast that follows.
        iv_speech_gif.setVisibility(View.VISIBLE);
        ((AnimationDrawable) iv_speech_gif.getDrawable()).start(); // 开始播放gif动画
        ll_speech_layout.setVisibility(View.VISIBLE);

        // 开始录音识别
        if (mSpeechRecognizer.startRecognize()) {
            // 设置10秒超时
            mSpeechTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    stopSpeechRecognition();
                }
            };
            // Recording ends after ten seconds even if the user keeps holding.
            mSpeechHandler.postDelayed(mSpeechTimeoutRunnable, 10000);
        } else {
            // A failed start puts the panel back to its idle state.
            resetSpeechUI();
        }
    }

    /**
     * Stops recording, cancels the timeout, closes the panel and puts any recognized text into the
     * AI search box with the cursor at its end.
     */
    private void stopSpeechRecognition() {
        if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
            mSpeechRecognizer.stopRecognize();
        }

        // Cancels the ten-second timeout so it cannot stop a later recording.
        if (mSpeechTimeoutRunnable != null) {
            mSpeechHandler.removeCallbacks(mSpeechTimeoutRunnable);
            mSpeechTimeoutRunnable = null;
        }

        if (iv_speech_gif != null && iv_speech_gif.getDrawable() != null) {
            ((AnimationDrawable) iv_speech_gif.getDrawable()).stop();
        }

        // The panel is closed before the text is applied.
        ll_speech_layout.setVisibility(View.GONE);
        resetSpeechUI();

        // 如果识别到了文本，填充到搜索框
        if (!TextUtils.isEmpty(mRecognizedText)) {
            // Setting the text triggers the et_search2 watcher, which switches the bar to its
            // confirm state.
            et_search2.setText(mRecognizedText);
            et_search2.setSelection(mRecognizedText.length());
        }
    }

    /**
     * Idle state of the voice panel: prompt text, tips visible, animation hidden.
     */
    private void resetSpeechUI() {
        tv_speech_recognition_tips1.setText(R.string.speech_recognition_tips1);
        tv_speech_tips.setVisibility(View.VISIBLE);
        tv_speech_recognition_tips2.setVisibility(View.VISIBLE);
        iv_speech_gif.setVisibility(View.GONE);
    }

    /**
     * Cancels the timeout, stops the animation and releases the recognizer; the flags are reset so
     * a new recognizer would start clean.
     */
    private void releaseSpeechRecognizer() {
        if (mSpeechTimeoutRunnable != null) {
            mSpeechHandler.removeCallbacks(mSpeechTimeoutRunnable);
            mSpeechTimeoutRunnable = null;
        }

        if (iv_speech_gif != null && iv_speech_gif.getDrawable() != null) {
            ((AnimationDrawable) iv_speech_gif.getDrawable()).stop();
        }

        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.release();
            mSpeechRecognizer = null;
        }

        // 重置初始化标志
        mIsInitializing = false;
        mInitFailed = false;
    }

    /**
     * 获取阿里云 Token（用于后续初始化 SDK）
     *
     * @param callback 回调函数，Token 获取成功后执行
     */
    private void getAliyunToken(final Runnable callback) {
        // 如果正在获取 Token，直接返回，避免重复请求
        if (mIsGettingToken) {
            // Another request in flight: the callback is posted 500 ms later instead, and it
            // checks the token itself when it runs.
            if (callback != null) {
                // 延迟执行回调，等待 Token 获取完成
                mSpeechHandler.postDelayed(callback, 500);
            }
            return;
        }

        // Cleared in every result path, including parse errors.
        mIsGettingToken = true;

        // The token endpoint is resolved from the app's base URL.
        String url = HttpConst.getUrl("/cloud/ali-tts-token");

        // Raw callback: the response string is parsed here.
        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String bean) {
                mIsGettingToken = false;

                // 检查Activity是否已销毁
                if (isFinishing() || isDestroyed()) {
                    // The callback still runs after the screen closes, so the waiting chain ends
                    // instead of hanging.
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                    return;
                }

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(bean);
                    // Success needs code 200 and a data object; anything else goes to the callback
                    // as a failure.
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        org.json.JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String appKey = data.optString("appKey", "");
                            String token = data.optString("token", "");
                            long expireTime = data.optLong("expireTime", 0);

                            // All three values must be present, with a positive expiry in seconds,
                            // before they replace the stored token.
                            if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token) && expireTime > 0) {
                                mAliyunAppKey = appKey;
                                mAliyunToken = token;
                                mTokenExpireTime = expireTime;

                                // 初始化阿里云 NUI SDK（需要Token和AppKey）
                                // 初始化完成后再执行回调
                                initializeSpeechSDK(callback);
                                // The callback then runs from initializeSpeechSDK.
                                return;
                            }
                        }
                    }

                    // Token 无效或过期，执行回调
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                } catch (JSONException e) {
                    // A parse error is reported through the callback like any failure.
                    mIsGettingToken = false;
                    e.printStackTrace();
                    // 执行回调，但标记失败
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                // On failure the callback runs, unless the screen is already closing.
                mIsGettingToken = false;

                // 检查Activity是否已销毁
                if (isFinishing() || isDestroyed()) {
                    // Activity已销毁，不执行回调
                    return true;
                }

                // 获取 Token 失败，执行回调
                if (callback != null) {
                    runOnUiThread(callback);
                }
                return true;
            }
        });
    }

    /**
     * 获取阿里云 Token（无回调版本）
     */
    private void getAliyunToken() {
        // Used at startup with no follow-up action.
        getAliyunToken(null);
    }

    /**
     * 检查 Token 是否有效（未过期）
     */
    private boolean isTokenValid() {
        // A token counts as valid only if it expires more than 300 seconds after now. Example: now
        // 1,000,000 with expiry 1,000,200 is invalid; expiry 1,000,400 is valid.
        if (TextUtils.isEmpty(mAliyunToken) || TextUtils.isEmpty(mAliyunAppKey)) {
            return false;
        }
        // expireTime from the server is in seconds, so the clock is converted too.
        long currentTime = System.currentTimeMillis() / 1000;
        // 提前5分钟认为Token过期
        return mTokenExpireTime > currentTime + 300;
    }

    /**
     * 初始化阿里云 NUI SDK
     * 需要在Token和AppKey验证后调用
     *
     * @param callback 初始化完成后的回调函数
     */
    private void initializeSpeechSDK(final Runnable callback) {
        // 检查Activity是否已销毁
        if (isFinishing() || isDestroyed()) {
            // Early exits still run the callback so waiting chains finish.
            if (callback != null) {
                runOnUiThread(callback);
            }
            return;
        }

        // Initialization needs both token and app key.
        if (TextUtils.isEmpty(mAliyunToken) || TextUtils.isEmpty(mAliyunAppKey)) {
            if (callback != null) {
                runOnUiThread(callback);
            }
            return;
        }

        // 如果 SDK 实例不存在，创建实例
        if (mSpeechRecognizer == null) {
            // The recognizer may have been released; a new one is made.
            mSpeechRecognizer = new AliyunSpeechRecognizer(this);
        }

        // 标记开始初始化，避免重复初始化
        mIsInitializing = true;
        // Cleared before each attempt, set again only by a failure.
        mInitFailed = false;

        // 设置初始化监听器
        mSpeechRecognizer.setOnInitializeListener(new AliyunSpeechRecognizer.OnInitializeListener() {
            // Success runs the callback on the UI thread; failure only sets flags.
            @Override
            public void onInitializeSuccess() {
                mIsInitializing = false;
                mInitFailed = false;
                // 初始化成功，执行回调
                if (callback != null) {
                    runOnUiThread(callback);
                }
            }

            @Override
            public void onInitializeFailed(int errorCode, String errorMsg) {
                // No callback here, so a failed initialization ends the waiting chain.
                mIsInitializing = false;
                mInitFailed = true;
            }
        });

        // 在后台线程初始化
        new Thread(() -> {
            // 再次检查Activity状态，避免在后台线程中Activity已销毁
            if (isFinishing() || isDestroyed()) {
                // The screen may close before this thread starts.
                mIsInitializing = false;
                mInitFailed = true;
                return;
            }

            if (mSpeechRecognizer == null) {
                mIsInitializing = false;
                mInitFailed = true;
                return;
            }

            // 创建日志目录
            String logDirPath = getExternalFilesDir(null).getAbsolutePath() + "/aliyun_nui_logs";
            // The SDK writes its logs under external files, in aliyun_nui_logs.
            File logDir = new File(logDirPath);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            // 确保旧实例已释放（如果之前有初始化过）
            if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                // An already initialized instance is stopped and released before it is initialized
                // again.
                if (mSpeechRecognizer.isRecognizing()) {
                    mSpeechRecognizer.stopRecognize();
                }
                mSpeechRecognizer.release();
                // 短暂等待释放完成
                try {
                    // Gives the release 100 ms before the new initialization.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 初始化 SDK
            if (mSpeechRecognizer != null && !isFinishing() && !isDestroyed()) {
                // Result arrives through the initialize listener set above.
                mSpeechRecognizer.initialize(mAliyunAppKey, mAliyunToken, "", logDirPath);
                // 初始化结果通过监听器回调
            } else {
                mIsInitializing = false;
                mInitFailed = true;
            }
        }).start();
    }

    /**
     * 从 ASR 结果各字段中提取实际识别文本
     */
    private String extractRecognizedText(String asrResult) {
        // Pulls text from a JSON result: payload.result, then payload.fixed_result, then
        // payload.unfixed_result, then a top-level result. {"payload":{"fixed_result":"hi"}} gives
        // "hi"; non-JSON gives "".
        if (TextUtils.isEmpty(asrResult)) {
            return "";
        }
        try {
            // Parse errors are swallowed and give "".
            org.json.JSONObject jsonObject = new org.json.JSONObject(asrResult);
            // 尝试从payload.result字段获取
            org.json.JSONObject payload = jsonObject.optJSONObject("payload");
            if (payload != null) {
                String textFromPayload = payload.optString("result");
                if (!TextUtils.isEmpty(textFromPayload)) {
                    return textFromPayload; // 优先返回最终结果
                }

                // 如果没有result，尝试从fixed_result获取（稳定的中间结果）
                String fixedResult = payload.optString("fixed_result");
                if (!TextUtils.isEmpty(fixedResult)) {
                    return fixedResult;
                }

                // 如果都没有，尝试从unfixed_result获取（不稳定的中间结果）
                String unfixedResult = payload.optString("unfixed_result");
                if (!TextUtils.isEmpty(unfixedResult)) {
                    return unfixedResult;
                }
            }
            // 如果payload中没有，尝试直接获取result字段
            String directResult = jsonObject.optString("result", "");
            // Last fallback for results without a payload.
            if (!TextUtils.isEmpty(directResult)) {
                return directResult;
            }
        } catch (org.json.JSONException e) {
            // 解析失败，忽略
        }
        // Empty means no text; callers then fall back to the raw string.
        return "";
    }

    /**
     * Reconnect request from the base class, ignored for a remotely shut down device.
     */
    @Override
    protected void reLoginAgain() {
        DeviceInfo deviceInfo = pushBean != null ? FList.getInstance().getDeviceInfoById(pushBean.did) : null;
        // Uses the selected item's device.
        if (isRemoteShutdown(deviceInfo)) return;

        // 执行离线后交互处理拦截
        enableOfflineProcess = true;
        // Sets the offline flag before asking ReConnectManager to reconnect the low-power device.
        ReConnectManager.getInstance().lowPowerReconnAgainForDid(pushBean.did);
    }

    /**
     * Five title taps within two seconds fetch the device's cloud message error code and show it
     * in a dialog.
     */
    protected void clickToShowDialog() {
        // Shifts the stored times left, dropping the oldest.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1); //拷贝
        mHits[mHits.length - 1] = SystemClock.uptimeMillis(); //每次点击都记录点击时间
        // Taps at 0, 300, 700, 1200 and 1800 ms trigger, because the oldest is within 2000 ms of
        // now.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
            // 2秒内连续点击

            if (!TextUtils.isEmpty(mDid)) {
                // Asks the device for its cloud message error code.
                CmdCloudErrorCode cmdCloudErrorCode = new CmdCloudErrorCode(mCmdManager);
                cmdCloudErrorCode.getErrorCode(mDid, new CmdSerialCallback(mCmdHandler) {
                    @Override
                    protected boolean onResult(String xml, Intent intent) {
                        try {
                            CloudMessageErrorCodeBean nodeBean = EasyGson.fromXml(xml, CloudMessageErrorCodeBean.class);
                            if (nodeBean != null && nodeBean.CloudMessageErrorCodeInfo != null && !nodeBean.CloudMessageErrorCodeInfo.isEmpty()) {
                                // 错误码作为对象返回在List中,只取列表中第一个对象
                                CloudMessageErrorCodeBean.CloudMessageErrorCodeInfoBean infoBean = nodeBean.CloudMessageErrorCodeInfo.get(0);
                                // Only the first entry of the list is shown.
                                if (infoBean != null) {
                                    showErrorCodeDialog(infoBean.ErrorCode);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 显示错误码对话框
     */
    private void showErrorCodeDialog(String errorCode) {
        // Only one error dialog at a time.
        if (errorCodeDialog != null && errorCodeDialog.isShowing()) {
            return;
        }
        errorCodeDialog = new CustomDialog(mContext);

        errorCodeDialog.setTitle(getString(R.string.cloud_message_state)+errorCode);
        errorCodeDialog.setShowContent(false);
        errorCodeDialog.setCanceledOnTouchOutside(false);
        errorCodeDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(CustomDialog dialog) {
            }
        });
        errorCodeDialog.show();
        // The cancel button is hidden after show, leaving only confirm.
        errorCodeDialog.hideCancel();
    }

    /**
     * Starts the analytics page that onPause ends, then sets the device page properties.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shouldHandlePageCallbacksIndependently()) return;
        if (isMultiDid) {
            QtInitConfig.getInstance().onPageStart("messages_cloud_ai_search_pg");
        } else {
            QtInitConfig.getInstance().onPageStart("messages_device_pg");
        }
        // curDeviceInfo is the first listed device in multi-device mode.
        AlarmEventUtil.setMsgDevicePageProperty(curDeviceInfo);
    }

    /**
     * Layout of this screen, inflated by the base activity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_img;
    }

    /**
     * Hook for subclasses: returning true makes the lifecycle methods here skip this class's own
     * logic and keep only the base behavior.
     */
    protected boolean shouldHandlePageCallbacksIndependently() {
        return false;
    }

}

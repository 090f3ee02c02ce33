/*
 * Runs a device event-message screen: a list of alarm events (PushBean) sits under a preview area
 * that shows the selected event's picture or plays its recording, with keyword, image and voice
 * search over the messages. PushDataController owns the event list (showList) and reports
 * refreshes, searches and keyword guesses through its callback, which re-binds the adapters and
 * selects the first item with showImgWhenClick. PushRecordController plays recordings and reports
 * first frames, progress limits and failures through recordCallback and iavListener. The fields
 * pushBean, mediaCurState, progress and currentPlayingBeanId tie preview, playback and the 100 ms
 * progress timer together, and newestHandler runs timeouts and server replies on the main thread.
 * The page runs in single-device mode, multi-device mode (several ids in mDidList) or cloud-report
 * mode, where the list comes fixed from the intent and refresh, search and promotion are turned
 * off.
 */
package com.velleno.p6slite.activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.push.adapter.AiEventTypeAdapter;
import com.velleno.p6slite.activity.push.adapter.PromotionAdapter;
import com.velleno.p6slite.activity.push.controller.AiEventTypeController;
import com.velleno.p6slite.activity.push.controller.PushDateNavigatorController;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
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
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailMessageItem;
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
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.velleno.p6slite.activity.cloud.CloudDailyReportActivity;
import com.velleno.p6slite.activity.push.NVRSubActivity;
import com.velleno.p6slite.activity.push.controller.CloudPromotionItem;
import com.velleno.p6slite.adapter.push.PushAdapter;
import com.velleno.p6slite.cmd.CmdCloudErrorCode;
import com.velleno.p6slite.cmd.pictures.CmdOSD;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.CloudDailyReportApi;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.face.Util;
import com.velleno.p6slite.model.CloudMessageErrorCodeBean;
import com.velleno.p6slite.model.cloud.CloudAiEventTypeItem;
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportItem;
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportRequest;
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportResponse;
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
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {
    /**
     * The three keys have the same text as the literal extra names that setUpView reads, so a
     * caller must use exactly these strings for the cloud-report entry to be recognised.
     */
    private static final String EXTRA_CLOUD_REPORT_EVENT_TYPE = "cloud_report_event_type";
    private static final String EXTRA_CLOUD_REPORT_MESSAGE_LIST = "cloud_report_message_list";
    private static final String EXTRA_CLOUD_REPORT_SOURCE = "is_cloud_report_source";
    /**
     * 0x3e9 is 1001 in decimal. That is why the sendEmptyMessageDelayed(1001, ...) calls made
     * after each refresh or pull reach this case and stop the refresh and load-more animations.
     */
    public static final int LV_UPDATE = 0x3e9;
    private static final int PERMISSION_REQUEST_CODE = 10;
    private static final int PROGRESS_REFRESH = 6;
    private static final int PROGRESS_UPDATE_INTERVAL = 100;
    /**
     * What-code of the playback timeout that playRecord queues 20 000 ms ahead. The handler case
     * only acts while the wait dialog is still showing, so once a first frame dismisses the
     * dialog, a late message does nothing.
     */
    private static final int REMOTE_PLAYBACK_START = 230;
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_CODE_OPEN_OBS = 100;
    private static final int REQUEST_GALLERY = 1002;
    private static final int SHOW_REPORT_DEVICE_VISIBLE = 1;
    private static final int SPEECH_TIMEOUT = 10 * 1000;
    private static final long TOKEN_REFRESH_BUFFER = 300L;
    /**
     * What-code posted from onConfigurationChanged so the monitor size and preview scale type are
     * recomputed in a later main-thread message, after fullScreen has already been updated.
     */
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    private static final int UPDATE_SEEKBAR = 4;
    /**
     * Static, and set in onCreate only when ErpCustom reports a Europe/YL or America server. While
     * it is empty, initParam leaves the playback parameter's cache path as it is.
     */
    private static String cacheVideoPath;
    private AiEventTypeAdapter aiEventTypeAdapter;
    private AiEventTypeController aiEventTypeController;
    private AiSelectPopupWindow aiSelectPopupWindow;
    private View btnOpenObs;
    private LinearLayout cloudIvLayout;
    private LinearLayout cloudOpenLayout;
    private String cloudReportEventType;
    private CloudStoreManager cloudStoreManager;
    private BaseControllerModel controllerModel;
    private CustomDialog errorCodeDialog;
    private ConcatAdapter eventListAdapter;
    private FlowLayout flowLayout;
    private CustomDialogFullScreen fullScreenImageDialog;
    private int height;
    private InputMethodManager imm;
    private boolean isKey2Call;
    private boolean isShowCloudDailyEnter;
    private ImageView ivNextDay;
    private ImageView ivPreDay;
    private ImageView iv_ai_select_search;
    private TextView iv_all_time;
    private ImageView iv_channel;
    private ImageView iv_close;
    private ImageView iv_date;
    private ImageView iv_delete;
    private ImageView iv_delete2;
    private ImageView iv_image;
    private ImageView iv_long_press_speech;
    private ImageView iv_play_back;
    private ImageView iv_push_ai_search_back;
    private ImageView iv_search;
    private TextView iv_search_ai;
    private ImageView iv_search_ai_by_image;
    private ImageView iv_search_back;
    private ImageView iv_select_search;
    private RelativeLayout iv_show_fullScreen;
    private ImageView iv_speech;
    private ImageView iv_speech_gif;
    private ImageView iv_zoom;
    private KeyboardUtils keyboardUtils;
    private ImageView land_iv_back_screen;
    private View layout_cloud_daily_enter;
    private LinearLayout ll_et_search2;
    private LinearLayout ll_search;
    private LinearLayout ll_search2;
    private LinearLayout ll_speech_layout;
    private LinearLayout ll_top;
    private LinearLayout ll_type;
    private LinearLayout ll_upgrade_ai_tips;
    private LinearLayout mBottomControlayout;
    /**
     * Devices this page serves: the intent's mDidList in multi-device mode, otherwise a one-item
     * list holding mDid. After onCreate it is therefore never null for the loops that read it.
     */
    private ArrayList<String> mDidList;
    private Runnable mProgressUpdateRunnable;
    private Monitor mSingleMonitor;
    private Handler mSpeechHandler;
    private AliyunSpeechRecognizer mSpeechRecognizer;
    private Runnable mSpeechTimeoutRunnable;
    private LinearLayout noPlaybackControl;
    private View parent;
    /**
     * Filled by initParam before the record controller is built in onCreate. It carries the user
     * id, the device list, the monitor view, iavListener and the cache path into
     * PushRecordController.
     */
    private PushPlaybackParam playbackParam;
    /**
     * The last compressed search image made by processImage. queryMsg uploads it, and the result
     * thumbnail and the full-screen dialog display it.
     */
    private File processedFile;
    private PromotionAdapter promotionAdapter;
    /**
     * The event currently shown in the preview. showImgWhenClick sets it, and playback, image
     * search and reconnect logic read it.
     */
    private PushBean pushBean;
    private PushDataController pushDataController;
    private PushDateNavigatorController pushDateNavigatorController;
    private PushRecordController recordController;
    RecyclerView recyclerView;
    private RelativeLayout rlMonitorContent;
    private RelativeLayout rl_image;
    private RelativeLayout rl_play_back;
    private LinearLayout rl_push_no_notification;
    private RelativeLayout rl_upgrade_ai_tips_close;
    private RecyclerView rvAiEvent;
    /**
     * Code of the selected AI event chip. 0 means "all", which gives the data controller an empty
     * AI type.
     */
    private int selectedAiEventCode;
    /**
     * Intent string. "true" in any letter case shows the cloud daily entry at once, any other
     * non-null value hides it, and null makes setUpView ask the server.
     */
    private String showCloudReport;
    private RelativeLayout speech_close;
    SmartRefreshLayout swipeRefreshLayout;
    private File tempFile;
    private Uri tempUri;
    private TextView tvAllEvent;
    private TextView tvCloudOpen;
    private TextView tvCloudTip;
    private TextView tvCloudTitle;
    private TextView tv_blacklist_person;
    private TextView tv_data_content;
    private TextView tv_default_screen;
    private TextView tv_no_card_car;
    private TextView tv_search_ai_help;
    private TextView tv_search_ok;
    private TextView tv_search_ok2;
    private TextView tv_sort_score;
    private TextView tv_sort_time;
    private TextView tv_speech_recognition_tips1;
    private TextView tv_speech_recognition_tips2;
    private TextView tv_speech_tips;
    private TextView tv_stranger_car;
    private TextView tv_stranger_human;
    private TextView tv_upgrade_ai_tips_close;
    /**
     * Values of mediaCurState: 0 stopped, 1 playing, 2 paused. Most code compares mediaCurState
     * with the numeric literals rather than with these names.
     */
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = 0;
    private boolean fullScreen = false;
    // 记录当前播放的录像bean的唯一标识，用于精确控制开始播放图标
    private String currentPlayingBeanId = null;
    /**
     * The two parts of a 16:9 ratio, used by showLandUi and showPortraitUi to size the monitor
     * area for link devices.
     */
    private int mLayoutVideoWidth = 16;
    private int mLayoutVideoHight = 9;
    /**
     * 0 after showLandUi and 1 after showPortraitUi. For link devices the full-screen button reads
     * it to choose which orientation to request next.
     */
    private int dispMode = 0;
    /**
     * Sort order sent with AI search: true sends "score", false sends "time". The sort buttons
     * ignore a tap on the order that is already active.
     */
    private boolean isSortScore = true;
    //搜索相关
    private boolean isShowAiSearchResult = false;
    /**
     * True while et_search2 is empty and the keyboard is hidden. In that state iv_delete2 shows
     * the AI image icon, and a tap opens the photo chooser instead of clearing text.
     */
    private boolean isShowPhotoDialog = false;
    /**
     * Set by queryMsg and cleared when the AI search box becomes empty. On multi-device pages it
     * keeps an emptied result box from jumping back to the search entry view.
     */
    private boolean queryMsgTag = false;
    /**
     * Set when iv_delete2 clears the text, so that the et_search2 watcher waits 100 ms before it
     * reads keyboard visibility and picks icons.
     */
    private boolean isDelete = false;
    //推广 Item 相关状态
    private boolean isPromotionEligible = true;
    /**
     * True while a promotion request is in flight. It blocks a second request and holds back the
     * empty view until the answer arrives.
     */
    private boolean isPromotionRequested = false;
    // 是否已收到过首次事件列表（供空状态 View 的显隐逻辑使用）
    private boolean hasReceivedInitialEventList = false;
    /**
     * Latest text from the recognizer. stopSpeechRecognition copies it into et_search2 when it is
     * not empty.
     */
    private String mRecognizedText = "";
    private String mAliyunAppKey = "";
    private String mAliyunToken = "";
    /**
     * Expiry from the token reply. isTokenValid compares it with the current time in seconds.
     */
    private long mTokenExpireTime = 0L;
    /**
     * Prevents parallel token requests. A caller that arrives while one is running has its
     * callback retried 500 ms later.
     */
    private boolean mIsGettingToken = false;
    /**
     * mIsInitializing blocks a second start while the SDK initialises. mInitFailed makes the next
     * start attempt initialise again.
     */
    private boolean mIsInitializing = false;
    private boolean mInitFailed = false;
    /**
     * Tap times of the last five title taps. clickToShowDialog shifts them left and compares the
     * oldest one with the current time.
     */
    private long[] mHits = new long[5];
    // 是否从云报告进入搜索/回放
    private boolean isCloudReportSource = false;
    /**
     * Items handed over by the cloud-report page. showCloudReportMessages turns each valid one
     * into a PushBean.
     */
    private final ArrayList<CloudDailyReportDetailMessageItem> cloudReportMessageList = new ArrayList<>();
    /**
     * Permission asked for by the take-photo option with request code 10, which matches the case
     * in onRequestPermissionsResult.
     */
    private String[] mPermissions = new String[]{"android.permission.CAMERA"};
    /**
     * Playback position in seconds shown on mProgress. It is reset to 0 whenever playback starts
     * or stops, and setStartPlayView switches to playing only while it is still 0.
     */
    private int progress = 0;
    // Delayed tip trigger: historyOpenAi == 1
    private boolean pendingShowUpgradeAiTips = false;
    private boolean pendingShowUpgradeAiTipsValue = false;
    // 主线程消息：进度条、回放超时、AI 状态查询结果与列表刷新
    private final Handler newestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Main-looper handler, so replies posted by ObsServerApi and delayed posts can change
            // views directly. Every case runs on the UI thread.
            switch (msg.what) {
                case UPDATE_SEEKBAR:
                    // Skips the update when the bar already shows the value in arg1.
                    if (msg.arg1 == mProgress.getProgress()) {
                        return;
                    } else {
                        mProgress.setProgress(msg.arg1);
                    }
                    break;

                // Each message advances progress by one step regardless of arg1. When progress
                // reaches max, showImgWhenClick runs again 500 ms later and resets the preview to
                // the same event.
                case PROGRESS_REFRESH:
                    progress++;
                    if (progress <= max) {
                        mProgress.setProgress(progress);
                    }
                    // Only the message that lands exactly on max schedules the reset. Later
                    // messages push progress above max and neither set the bar nor reschedule.
                    if (progress == max) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showImgWhenClick(pushBean, playPosition);
                            }
                        }, 500L);
                        return;
                    }
                    break;

                case REMOTE_PLAYBACK_START:
                    // Reached only when no first frame dismissed the wait dialog within 20 s.
                    // Playback is stopped, and for devices that are neither low-power nor link the
                    // device is set to status 2 and ReConnectManager checks it before the timeout
                    // toast.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        if (pushBean != null && recordController != null && recordController.obsManager != null
                                && recordController.obsManager.mDeviceInfoMap != null && recordController.obsManager.mDeviceInfoMap.get(pushBean.did) != null) {
                            recordController.playbackStop(isObsPlayback, pushBean);
                            // 回放超时：非低功耗且非 Link 设备先置为离线，再触发重连检查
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
                    // Runs as a separate message after onConfigurationChanged has returned, with
                    // fullScreen already set for the new orientation.
                    updateMonitorContainerLayout();
                    updatePreviewBackgroundScaleMode();
                    break;

                // Reply to ObsServerApi.automaticByDid. The JSON string under "data" is parsed as
                // AutomaticInfo and only the first entry is used. A missing bundle, a failed parse
                // or an empty entry list only closes the loading dialog.
                case 635:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String jsonValue = bundle.getString("data");
                        AutomaticInfo automaticInfo = GsonUtils.fromJson(jsonValue, AutomaticInfo.class);
                        if (automaticInfo == null || automaticInfo.getEntries() == null || automaticInfo.getEntries().size() <= 0) {
                            dismissCommonDialog();
                            return;
                        } else {
                            AutomaticInfo.Entries data = (AutomaticInfo.Entries) automaticInfo.getEntries().get(0);
                            if (data != null) {
                                // These values drive most of the page: isOpenAi turns on AI
                                // filters and search, historyOpenAi controls the upgrade tip and
                                // the buy-page type, and the adapter switches to the timeline
                                // style when cloud AI messages are open.
                                historyOpenAi = data.historyOpenAi;
                                isOpen = data.isOpen();
                                isDue = data.getIsDue();
                                isOpenAi = data.isOpenAi() == 1;
                                isUpgradeAi = data.getUpgradeAi() == 1;
                                remain = data.getRemain();
                                orderCategory = data.getOrderCategory();
                                if (pushAdapter instanceof PushObsAdapter) {
                                    ((PushObsAdapter) pushAdapter).setCloudAiTimelineStyleEnabled(isOpenCloudMsg());
                                }
                                updateAdapterList();
                                refreshAiEventUiState();
                                // With cloud AI messages open the promotion row is removed for
                                // good. Otherwise a promotion is requested now that the AI state
                                // is known.
                                if (isOpenCloudMsg()) {
                                    removePromotion();
                                } else {
                                    loadPromotionIfNeeded();
                                }
                                // Replays a tip decision that the list callbacks held back until
                                // historyOpenAi was refreshed by this reply.
                                if (pendingShowUpgradeAiTips) {
                                    pendingShowUpgradeAiTips = false;
                                    showUpgradeAiTips(pendingShowUpgradeAiTipsValue);
                                }
                            } else {
                                dismissCommonDialog();
                                return;
                            }
                        }

                        // Keyword guessing and the search calendar are only fetched when AI is
                        // open for this device and the server turns message AI on. Otherwise setup
                        // ends here with the dialog closed.
                        if (!isOpenAi || ObsServerApi.messageAi != 1) {
                            dismissCommonDialog();
                            return;
                        }
                        //显示AI搜索Icon，调用猜关键字接口
                        iv_push_ai_search_back.setVisibility(View.VISIBLE);
                        iv_push_ai_search_back.setOnClickListener(PushImgActivityNewest.this);
                        //AI搜索猜关键字
                        ArrayList<String> nameLists = new ArrayList<>();
                        // Builds the keyword-guess input from the device types of all served
                        // devices, skipping unknown devices and empty types.
                        for (String did : mDidList) {
                            DeviceInfo info = FList.getInstance().getDevice(did);
                            if (info != null) {
                                if (!TextUtils.isEmpty(info.deviceType)) {
                                    nameLists.add(info.deviceType);
                                }
                            }
                        }
                        pushDataController.guessKeywords(nameLists, LanguageTypeUtils.getObsLanguage(mContext));
                        pushDataController.searchCalendar(mDidList);
                        tv_search_ai_help.setVisibility(View.GONE);
                        iv_search.setVisibility(View.GONE);

                    } else {
                        dismissCommonDialog();
                        return;
                    }
                    break;
                // Message 636 only closes the loading dialog.
                case 636:
                    dismissCommonDialog();
                    return;
                // Reached by the sendEmptyMessageDelayed(1001, ...) calls, because LV_UPDATE is
                // 1001.
                case LV_UPDATE:
                    stopRefresh();
                    break;
            }
        }
    };
    private HashMap<Integer, String> channelMap = new HashMap<>();
    // 每秒推进一次进度，到达最大值后延时重新展示当前条目
    Runnable timerRunnable = new Runnable() {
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
                }, 500L);
            }
            newestHandler.postDelayed(this, 1000L);
        }
    };
    /**
     * Passes PushRecordController events back to this page. Together with iavListener it starts
     * the preview's playing state and the progress display.
     */
    PushRecordCallback recordCallback = new PushRecordCallback() {
        @Override
        public void sdcardPlayback() {
            // Hands SD-card playback of the current event to the controller's OBS manager.
            recordController.obsManager.playSDRecord(pushBean);
        }

        @Override
        public void showNoDataView(String text) {
            // Removing the timeout here keeps the 20 s message from also showing a timeout toast
            // after the no-data view appears.
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                newestHandler.removeMessages(REMOTE_PLAYBACK_START);
            }
            PushImgActivityNewest.this.showNoDataView(text);
        }

        @Override
        public void showOpenObs(String did, boolean obsNotOpenForJump) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                newestHandler.removeMessages(REMOTE_PLAYBACK_START);
            }
            PushImgActivityNewest.this.showOpenObs(did, obsNotOpenForJump);
        }

        @Override
        public void onPlaybackStart(int type, boolean isSuccess) {
            // Only type 3266 sets isObsPlayback. Later stop, pause and destroy calls pass that
            // flag to the controller.
            if (type == 3266) {
                isObsPlayback = true;
                return;
            }
            isObsPlayback = false;
        }

        @Override
        public void updateMoreDataAVInfoDate(long time) {
            setStartPlayView();
            // playRecord reset mPlaybackStartTime to -1, so the first call afterwards records the
            // wall-clock start and starts the 100 ms timer. Later calls only retry
            // setStartPlayView.
            if (mPlaybackStartTime == -1L) {
                mPlaybackStartTime = System.currentTimeMillis();
                progress = 0;
                mProgress.setProgress(0);
                startProgressUpdateTimer();
            }
        }

        @Override
        public void setProgressMax(int totalTime) {
            // 进度条最大值不超过 40
            int maxProgress = totalTime > 40 ? 40 : totalTime;
            updateProgressMaxOnMain(maxProgress);
        }

        @Override
        public void showPlayLoadingLayout(boolean isShow) {}
    };
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
            setStartPlayView();
            if (mediaCurState == 1 && PushImgActivityNewest.this.in_iMsec != in_iMsec) {
                PushImgActivityNewest.this.in_iMsec = in_iMsec;
                // 首帧或时间戳回退/跳出范围时重新记录起点
                if (start_in_iMsec == -1
                        || in_iMsec - start_in_iMsec < 0
                        || in_iMsec - start_in_iMsec > max) {
                    // Example with max 40 and a start of 1000: stamp 1030 keeps the start and
                    // sends elapsed 30. Stamp 1100 (100 past the start) or 990 (behind it) becomes
                    // the new start and sends nothing for that frame.
                    start_in_iMsec = in_iMsec;
                }
                if (PushImgActivityNewest.this.in_iMsec != start_in_iMsec
                        && PushImgActivityNewest.this.in_iMsec > 0) {
                    int elapsed = PushImgActivityNewest.this.in_iMsec - start_in_iMsec;
                    Message message = new Message();
                    message.what = PROGRESS_REFRESH;
                    message.arg1 = elapsed;
                    newestHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void updateAVInfo(String did, int channel, int type, int value, String info) {}

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] data, int length, int width, int height,
                int frameType, int timestamp, int extra) {}

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {}

        @Override
        public void updateMoreYUVFrame(String did, int channel, byte[] yuvData, int width, int height, int length,
                String extra) {}
    };
    /**
     * Last frame stamp seen. start_in_iMsec is the stamp treated as the playback origin, where -1
     * means none yet. playRecord resets both.
     */
    private int in_iMsec = 0;
    private int start_in_iMsec = -1;
    // 播放开始时间，-1 表示尚未开始
    private long mPlaybackStartTime = -1L;

    /**
     * Reads the cloud-report extras and binds all views before it decides on the cloud daily
     * entry. Cloud-report mode hides the entry, an explicit showCloudReport value decides
     * directly, and otherwise getCloudDailyEnter asks the server.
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
        Intent intent = getIntent();
        if (intent != null) {
            // Turned off first so that leaving this page for another in-app page does not trigger
            // ActivityCollector.finishAll2 in onPause.
            setCanJumpMain(false);
            showCloudReport = intent.getStringExtra("show_cloud_report");
            isCloudReportSource = intent.getBooleanExtra("is_cloud_report_source", false);
            cloudReportEventType = intent.getStringExtra("cloud_report_event_type");
            ArrayList<CloudDailyReportDetailMessageItem> messageList =
                    intent.getParcelableArrayListExtra("cloud_report_message_list");
            // getParcelableArrayListExtra returns null when the extra is absent. The list then
            // stays empty and showCloudReportMessages shows the empty view.
            if (messageList != null) {
                cloudReportMessageList.addAll(messageList);
            }
        }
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
        ivPreDay = findViewById(R.id.iv_pre_day);
        iv_all_time = findViewById(R.id.iv_all_time);
        ivNextDay = findViewById(R.id.iv_next_day);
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
        tvAllEvent = findViewById(R.id.tv_all_event);
        rvAiEvent = findViewById(R.id.rv_ai_event);
        layout_cloud_daily_enter = findViewById(R.id.layout_cloud_daily_enter);
        if (isCloudReportSource) {
            layout_cloud_daily_enter.setVisibility(View.GONE);
        } else if (showCloudReport != null) {
            if ("true".equalsIgnoreCase(showCloudReport)) {
                showCloudDailyEnter(mDid);
            } else {
                layout_cloud_daily_enter.setVisibility(View.GONE);
            }
        } else {
            getCloudDailyEnter();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 初始化 Adapter
        initAiEventRecyclerView();
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Cloud-report mode only shows the list from the intent, so pull refresh is
                // finished at once to stop the spinner.
                if (isCloudReportSource) {
                    refreshLayout.finishRefresh();
                    return;
                }
                pushDataController.onRefresh();
                // The event count is refreshed only outside keyword search.
                if (!isSearch) {
                    pushDataController.updateEventCountAfterDelete();
                }
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more is likewise finished at once in cloud-report mode, because nothing can
                // be loaded beyond the intent list.
                if (isCloudReportSource) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                pushDataController.onLoadMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag closes any open swipe menus in whichever adapter is in use.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (pushAdapter instanceof PushObsAdapter) {
                        ((PushObsAdapter) pushAdapter).closeMenus();
                    } else if (pushAdapter instanceof PushAdapter) {
                        ((PushAdapter) pushAdapter).closeMenus();
                    }
                }
            }
        });
        // The speech recognizer and its early token fetch are set up only when the server turns
        // message AI on.
        if (ObsServerApi.messageAi == 1) {
            initSpeechRecognizer();
        }
    }

    /**
     * Hides the entry, then asks the report API which devices have reports. The entry is shown
     * only for an item whose did matches mDid, with isShow 1 and a non-empty day string. Without a
     * device id, or without a stored user id above 0 under the key username + "_userId", nothing
     * is requested.
     */
    private void getCloudDailyEnter() {
        if (layout_cloud_daily_enter == null) {
            return;
        }
        layout_cloud_daily_enter.setVisibility(View.GONE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = preferences.getString("username", "");
        long userId = preferences.getLong(userName + "_userId", -1);
        if (TextUtils.isEmpty(mDid) || userId <= 0) {
            return;
        }
        CloudDailyReportApi.INSTANCE.getShowReportDevices(
                this,
                new CloudDailyReportShowReportRequest(mDid, userId),
                new CloudDailyReportApi.ShowReportCallback() {
                    @Override
                    public void onSuccess(CloudDailyReportShowReportResponse response) {
                        // The reply can arrive after the page has closed, so views are left alone
                        // in that case.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        List<CloudDailyReportShowReportItem> dayExistList = null;
                        if (response != null && response.getData() != null) {
                            dayExistList = response.getData().getDayExistList();
                        }
                        if (dayExistList == null) {
                            return;
                        }
                        for (CloudDailyReportShowReportItem item : dayExistList) {
                            if (item == null || !mDid.equals(item.getDid())) {
                                continue;
                            }
                            if (item.isShow() != null && item.isShow() == 1 && !TextUtils.isEmpty(item.getDayStr())) {
                                showCloudDailyEnter(mDid);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFail(int status, String msg) {
                        // A failed request keeps the entry hidden, as it already is from the start
                        // of this method.
                        if (layout_cloud_daily_enter != null) {
                            layout_cloud_daily_enter.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * Also sets isShowCloudDailyEnter. Entering and leaving AI search read it to hide the entry
     * and bring it back.
     */
    private void showCloudDailyEnter(final String did) {
        if (layout_cloud_daily_enter == null || TextUtils.isEmpty(did)) {
            return;
        }
        isShowCloudDailyEnter = true;
        layout_cloud_daily_enter.setVisibility(View.VISIBLE);
        layout_cloud_daily_enter.setOnClickListener(v -> {
            setCanJumpMain(false);
            // Uses curDeviceInfo when it belongs to the same device, otherwise looks the device up
            // in the global list. Name and serial fall back to empty strings when neither has it.
            DeviceInfo deviceInfo = curDeviceInfo;
            if (deviceInfo == null || !did.equals(deviceInfo.getDid())) {
                deviceInfo = FList.getInstance().getDevice(did);
            }
            CloudDailyReportActivity.Companion.start(
                    PushImgActivityNewest.this,
                    did,
                    deviceInfo != null ? deviceInfo.getNickName() : "",
                    deviceInfo != null ? deviceInfo.deviceSn : "",
                    ""
            );
        });
    }

    /**
     * Horizontal chip list. A chip tap opens the buy page when AI filtering is off, ignores the
     * chip that is already selected, and otherwise drops the promotion and reloads with the new
     * type.
     */
    private void initAiEventRecyclerView() {
        if (rvAiEvent == null) {
            return;
        }
        rvAiEvent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Item animations are off so chip selection changes redraw without animation.
        rvAiEvent.setItemAnimator(null);
        aiEventTypeAdapter = new AiEventTypeAdapter(item -> {
            if (!isAiEventFilterEnabled()) {
                gotoBuyObs();
                return;
            }
            if (selectedAiEventCode == item.getCode()) {
                return; // 防止重复选择
            }
            removePromotion();
            selectedAiEventCode = item.getCode();
            refreshAiEventUiState(true);
        });
        rvAiEvent.setAdapter(aiEventTypeAdapter);
        refreshAiEventUiState();
    }

    /**
     * Creates the type controller from the shared controller model, sets section visibility from
     * shouldLoadAiEventTypes, and loads types only when allowed; otherwise it only refreshes chip
     * state.
     */
    private void initAiEventModule() {
        if (rvAiEvent == null) {
            return;
        }
        aiEventTypeController = new AiEventTypeController(controllerModel, parent);
        updateAiEventSectionVisibility(shouldLoadAiEventTypes());
        if (!shouldLoadAiEventTypes()) {
            refreshAiEventUiState();
            return;
        }
        loadAiEventTypes();
    }


    /**
     * Loads chip types through the controller. An empty or null list leaves the UI as it is, and a
     * failure hides the whole section.
     */
    private void loadAiEventTypes() {
        if (aiEventTypeController == null) {
            return;
        }
        aiEventTypeController.loadAiEventTypes(new AiEventTypeController.LoadCallback() {
            @Override
            public void onSuccess(List<CloudAiEventTypeItem> list) {
                if (aiEventTypeAdapter == null || list == null || list.isEmpty()) {
                    return;
                }
                // Codes 102 and 103 swap places in the sort order
                list.sort(Comparator.comparingInt(item -> {
                    // Example: codes 101, 102, 103, 104 get sort keys 101, 103, 102, 104, so the
                    // chips appear in the order 101, 103, 102, 104.
                    switch (item.getCode()) {
                        case 102:
                            return 103;
                        case 103:
                            return 102;
                        default:
                            return item.getCode();
                    }
                }));
                // The adapter gets the current selection and enabled state, so a selected chip and
                // the disabled look survive a reload.
                aiEventTypeAdapter.submitData(list, selectedAiEventCode, isAiEventFilterEnabled());
                updateAiEventSectionVisibility(true);
                if (rvAiEvent != null) {
                    rvAiEvent.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                }
                refreshAiEventUiState();
            }

            @Override
            public void onFailed(String errorMessage) {
                updateAiEventSectionVisibility(false);
            }
        });
    }

    /**
     * Syncs chip state without reloading data.
     */
    private void refreshAiEventUiState() {
        refreshAiEventUiState(false);
    }

    /**
     * Keeps the chips, the "all" button, the classic type selector and the controller's AI type in
     * step. Example: with AI enabled and code 102 selected, the controller gets "102", ll_type is
     * hidden and "all" is drawn unselected. With code 0 the type is "" and "all" is highlighted.
     */
    private void refreshAiEventUiState(boolean requestDataByTypeChange) {
        boolean aiEnabled = isAiEventFilterEnabled();
        boolean allSelected = aiEnabled && selectedAiEventCode == 0;
        if (pushDataController != null) {
            pushDataController.setAiType(aiEnabled && selectedAiEventCode != 0
                    ? String.valueOf(selectedAiEventCode)
                    : "");
        }
        ll_type.setVisibility(aiEnabled ? View.GONE : View.VISIBLE);
        if (tvAllEvent != null) {
            tvAllEvent.setVisibility(aiEnabled ? View.VISIBLE : View.GONE);
            tvAllEvent.setTextColor(ContextCompat.getColor(this, allSelected ? R.color.get_code : R.color.color_passenger_flow_tv));
            tvAllEvent.setBackground(ContextCompat.getDrawable(this, allSelected ? R.drawable.bg_push_ai_event_all_selected : R.drawable.cloud_search_msg_event_bg));
        }

        if (aiEventTypeAdapter != null) {
            aiEventTypeAdapter.updateUiState(selectedAiEventCode, aiEnabled);
        }
        // Only user type changes reload data, so calls made during setup or after server replies
        // send no extra requests.
        if (requestDataByTypeChange && aiEnabled && pushDataController != null) {
            showCommonDialog();
            pushDataController.refresh("-1", false);
        }
    }

    /**
     * Shows or hides the "all" button and the chip row together.
     */
    private void updateAiEventSectionVisibility(boolean visible) {
        if (tvAllEvent != null) {
            tvAllEvent.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (rvAiEvent != null) {
            rvAiEvent.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only for a single non-NVR device whose server turns message AI on and sets a sale URL.
     * isAiEventFilterEnabled also needs isOpenAi.
     */
    private boolean shouldLoadAiEventTypes() {
        return rvAiEvent != null
                && !isMultiDid
                && !isNVR()
                && ObsServerApi.messageAi == 1
                && !TextUtils.isEmpty(ObsServerApi.messageSaleUrl);
    }

    private boolean isAiEventFilterEnabled() {
        return shouldLoadAiEventTypes() && isOpenAi;
    }

    /**
     * Registers analytics exposure tracking for the cloud store block, the AI search entry and the
     * text-search button. The button uses the multi-device or the per-device event depending on
     * mode, with repeats turned off.
     */
    private void initQtEvent() {
        View rlCloudStore = parent.findViewById(R.id.rl_cloud_store);
        if (rlCloudStore != null) {
            AlarmEventUtil.msgDeviceCsExpEvent(curDeviceInfo, rlCloudStore, new QTExposureConfig.Builder()
                    .setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View view) {
                            AlarmEventUtil.customMsgDeviceCsExpEvent(curDeviceInfo);
                        }
                    })
                    .build());
        }

        if (iv_search_ai != null) {
            AlarmEventUtil.msgDevicePreviewBelowCloudAiExpEvent(curDeviceInfo, iv_search_ai, new QTExposureConfig.Builder()
                    .setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View view) {
                            AlarmEventUtil.customMsgDevicePreviewBelowCloudAiExpEvent(curDeviceInfo);
                        }
                    })
                    .build());
        }

        if (tv_search_ok2 != null) {
            if (isMultiDid) {
                AlarmEventUtil.msgCloudAiTextSearchButtonExpEvent(tv_search_ok2, new QTExposureConfig.Builder()
                        .setRepeated(false)
                        .setCallback(new QTExposureConfig.ExposureCallback() {
                            @Override
                            public void onExposure(View view) {
                                AlarmEventUtil.customMsgCloudAiTextSearchButtonExpEvent();
                            }
                        })
                        .build());
            } else {
                AlarmEventUtil.msgDevCloudAiTextSearchExpEvent(curDeviceInfo, tv_search_ok2, new QTExposureConfig.Builder()
                        .setRepeated(false)
                        .setCallback(new QTExposureConfig.ExposureCallback() {
                            @Override
                            public void onExposure(View view) {
                                AlarmEventUtil.customMsgDevCloudAiTextSearchExpEvent(curDeviceInfo);
                            }
                        })
                        .build());
            }
        }
    }

    /**
     * Order matters here. The device list and curDeviceInfo are resolved first, then initModel and
     * initParam build the controllers that every later step uses, then the record controller
     * starts and the adapter is created, and finally the monitor height is fixed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyboardUtils = new KeyboardUtils(this);
        // Switches the right-hand icon of et_search2. Keyboard shown with empty text gives the
        // microphone, with text the clear icon. Keyboard hidden with empty text gives the AI image
        // icon and brings back the date or default-screen button depending on mode.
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
                iv_delete2.setVisibility(View.VISIBLE);
                iv_speech.setVisibility(View.GONE);
                if (TextUtils.isEmpty(et_search2.getText().toString().trim())) {
                    isShowPhotoDialog = true;
                    iv_delete2.setBackground(getDrawable(R.drawable.push_search_ai));
                    tv_search_ok2.setVisibility(View.GONE);
                    // The date button belongs to single-device pages outside a result view. In a
                    // result view without a text query (an image search) the default-screen button
                    // takes its place.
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
     * Leaves AI search in cloud-report mode. It resets every search flag, hides the search panels
     * and the speech panel, and rebuilds the list from the intent items, since this mode has no
     * refresh path.
     */
    private void exitAiSearchToCloudReport() {
        isAiSearch = false;
        isShowAiSearchResult = false;
        isToAiSearch = false;
        isToSearch = false;
        queryMsgTag = false;
        if (pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).setCloudReportAiSearchMode(false);
        }
        if (imm != null && et_search2 != null) {
            imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
        }
        if (et_search2 != null) {
            et_search2.setText("");
        }
        ll_guess_search2.setVisibility(View.GONE);
        ll_sort.setVisibility(View.GONE);
        ll_ai_select.setVisibility(View.GONE);
        if (ll_speech_layout != null) {
            ll_speech_layout.setVisibility(View.GONE);
        }
        showRight(false);
        showCloudReportMessages();
    }

    /**
     * Binds all click targets to onClick, then sets up the touch and text listeners and the device
     * list; the listeners and the device list read fields that setUpView has already bound.
     */
    @Override
    public void setUpListeners() {
        ll_type.setOnClickListener(this);
        iv_all_time.setOnClickListener(this);
        if (tvAllEvent != null) {
            tvAllEvent.setOnClickListener(this);
        }
        rl_play_back.setOnClickListener(this);
        //监控画面
        mSingleMonitor.setOnClickListener(this);
        //全屏
        iv_show_fullScreen.setOnClickListener(this);
        land_iv_back_screen.setOnClickListener(this);
        //搜索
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
        iv_search_ai.setOnClickListener(this);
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
        // Long press on the microphone. Recognition starts only after holding for 500 ms; release
        // or cancel removes the pending start and stops recognition if it had begun.
        iv_long_press_speech.setOnTouchListener(new View.OnTouchListener() {
            private long pressStartTime = 0;
            private Runnable longPressRunnable;
            private boolean isLongPressed = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();

                // 根据按键事件执行不同操作
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下按键的处理逻辑
                        pressStartTime = System.currentTimeMillis(); // 记录按下的时间戳
                        isLongPressed = false;

                        // 如果mSpeechHandler为空，先初始化它
                        if (mSpeechHandler == null) {
                            mSpeechHandler = new Handler(Looper.getMainLooper());
                        }

                        // 创建一个新的延时任务，用于在按下500毫秒后检测长按事件
                        longPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Checks the elapsed time again in case the runnable runs early or
                                // the press state has changed.
                                if (!isLongPressed && System.currentTimeMillis() - pressStartTime >= 500) {
                                    isLongPressed = true;
                                    // 调用长按开始的方法
                                    startSpeechRecognition();
                                }
                            }
                        };

                        // 将延时任务添加到消息队列中，等待执行
                        mSpeechHandler.postDelayed(longPressRunnable, 500);

                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 放开按键的处理逻辑
                        if (mSpeechHandler != null && longPressRunnable != null) {
                            // 移除延时任务，无论是长按事件还是短按事件
                            mSpeechHandler.removeCallbacks(longPressRunnable);
                        }

                        // 如果已触发长按，则调用长按放开的处理逻辑
                        if (isLongPressed) {
                            // 调用长按放开的方法
                            stopSpeechRecognition();
                        }

                        isLongPressed = false;
                        return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the keyword box while a keyword result is shown (isToSearch) goes back
                // to the search entry view.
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

        et_search2.setOnFocusChangeListener((view, hasFocus) -> {
            // Analytics only: reports focus on the AI search box for the page's mode.
            if (isMultiDid) {
                AlarmEventUtil.msgCloudAiSearchPreClkEvent("搜索框");
            } else {
                AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("搜索框", curDeviceInfo);
            }
        });
        et_search2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The update is posted in both cases. After a clear from iv_delete2 it runs 100 ms
                // later, so keyboardUtils.isKeyboardVisible is read after that delay.
                int time = 0;
                if (isDelete) {
                    isDelete = false;
                    time = 100;
                }
                newestHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(editable.toString().trim())) {
                            // An emptied box in a result view goes back to the search entry.
                            // Multi-device pages stay where they are when the empty text follows a
                            // query (queryMsgTag true).
                            if (isShowAiSearchResult && (!queryMsgTag || !isMultiDid)) {
                                isToAiSearch = false;
                                isAiSearch = true;
                                showAiSearch();
                                rlMonitorContent.setVisibility(View.VISIBLE);
                            }
                            queryMsgTag = false;
                            // Keyboard visible: the confirm button and microphone show. Keyboard
                            // hidden: the image-search icon replaces them, and the date button
                            // shows for single-device pages outside results.
                            if (keyboardUtils.isKeyboardVisible()) {
                                tv_search_ok2.setVisibility(View.VISIBLE);
                                iv_date.setVisibility(View.GONE);
                                iv_delete2.setVisibility(View.GONE);
                                iv_speech.setVisibility(View.VISIBLE);
                            } else {
                                tv_search_ok2.setVisibility(View.GONE);
                                if (!isMultiDid && !isShowAiSearchResult) {
                                    iv_date.setVisibility(View.VISIBLE);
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
                }, time);

            }
        });
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        isKey2Call = getIntent().getBooleanExtra("isKey2Call", false);
        mDidList = getIntent().getStringArrayListExtra("mDidList");
        // A non-empty mDidList switches to multi-device mode and uses the first device for titles
        // and analytics. Otherwise mDid alone forms the list.
        if (mDidList != null && !mDidList.isEmpty()) {
            isMultiDid = true;
            curDeviceInfo = FList.getInstance().getDeviceInfoById(mDidList.get(0));
        } else {
            curDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            mDidList = new ArrayList<>();
            mDidList.add(mDid);
        }
        //自定义等待框
        if (exitDialog == null) {
            // The wait dialog cannot be cancelled by the user, so a playback that never starts is
            // cleared only by the 20 s timeout, a controller callback or a stop.
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // 初始化海外回放云的缓存路径
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            // Cache folder for downloaded cloud playback, created only for these servers.
            cacheVideoPath = getCacheDir().getAbsolutePath() + "/AbroadCloudStorage";
            File path = new File(cacheVideoPath);
            if (!path.exists()) {
                path.mkdirs();
            }
        }
        initModel();
        initParam();
        initQtEvent();
        // Cloud-report mode hides search and tips and skips the AI event types.
        if (isCloudReportSource) {
            configureCloudReportSourceUi();
        } else {
            initAiEventModule();
        }
        isEngineeredMode = session.getBoolean("engineered_mode", false);
        // Single-device pages listen for stream offline events (handled by onOffline), read
        // sub-account data and load the first event page. Multi-device pages open directly in AI
        // search.
        if (!isMultiDid) {
            DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
            String json = session.getString(mDid + "_sub", "");
            // A saved sub JSON marks the page as a sub account only if it parses and DeviceUtils
            // also reports the device as a sub device.
            if (json.length() > 0) {
                SubInfo subInfo = GsonUtils.fromJson(json, SubInfo.class);
                if (subInfo != null && DeviceUtils.isSub(PushImgActivityNewest.this, mDid)) {
                    isSub = true;
                }
            }

            if (isCloudReportSource) {
                setCommonTitle(getString(R.string.cloud_report_event_collection_playback), getResources().getColor(R.color.color_passenger_flow_tv), 18);
            } else {
                setRightImage2(R.mipmap.ai_set);
                setCommonTitle(curDeviceInfo.getNickName(), getResources().getColor(R.color.color_passenger_flow_tv), 18);
                //设置标题点击事件
                commonTitle.getTitleView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickToShowDialog();
                    }
                });

            }
            // The automatic info arrives later as handler message 635 and sets the AI flags.
            if (DeviceUtils.isObsMessageDev(curDeviceInfo)) {
                ObsServerApi.automaticByDid(mContext, mDid, newestHandler);
            }
            if (!isCloudReportSource) {
                initTypeList(curDeviceInfo.LPRorFaceReco, curDeviceInfo.supportMessage);
                pushDataController.refresh("-1", false);
            }

            if (isNVR()) {
                // NVR channel list: index 0 holds the all-channels entry and index i holds "[Di]
                // ", so setChannel can replace entry n with the OSD name of channel n. Four
                // channels give five entries, "[D1] " to "[D4] " at indexes 1 to 4.
                int channelCount = curDeviceInfo.getChannelSize();
                channelList.clear();
                channelList.add(getString(R.string.all_channel));
                for (int i = 0; i < channelCount; i++) {
                    channelList.add("[D" + (i + 1) + "] ");
                }
                iv_channel.setVisibility(View.VISIBLE);
            }
        } else {
            ArrayList<String> deviceType = new ArrayList<>();
            for (String did : mDidList) {
                DeviceInfo info = FList.getInstance().getDevice(did);
                if (info != null && !TextUtils.isEmpty(info.deviceType)) {
                    deviceType.add(info.deviceType);
                }
            }
            showCommonDialog();
            showAiSearch();
            pushDataController.guessKeywords(deviceType, LanguageTypeUtils.getObsLanguage(mContext));
            pushDataController.searchCalendar(mDidList);
            setRightImage(R.drawable.all_time_bg);
        }
        // Built after initParam has filled playbackParam, and before initAdapter, because list
        // taps lead to playback.
        recordController = new PushRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        initAdapter();
        if (isCloudReportSource) {
            showCloudReportMessages();
        }
        // In portrait the monitor is 56 % of the screen width high, so 1080 px gives 604 px. In
        // landscape the stored height is three quarters of the screen height while the view fills
        // its parent. updateMonitorContainerLayout uses the stored height when leaving full
        // screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 根据屏幕类型调整监控画面高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        if (isScreenOriatationPortrait(PushImgActivityNewest.this)) {
            height = dm.widthPixels * 56 / 100;
            layoutParams.height = height;
        } else {
            height = dm.heightPixels * 3 / 4;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        rlMonitorContent.setLayoutParams(layoutParams);
    }

    /**
     * Focuses et_search2 and asks the input method to show the soft keyboard for it.
     */
    @Override
    public void showKeyboard() {
        if (et_search2 != null) {
            et_search2.setFocusable(true);
            et_search2.setFocusableInTouchMode(true);
            et_search2.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    et_search2.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                    );
            imm.showSoftInput(et_search2, 0);
        }
    }

    /**
     * Only non-P6S devices pass supportMessage to the data controller to build the type filter.
     */
    @Override
    public void initTypeList(String LPRorFaceReco, String supportMessage) {
        if (DeviceUtils.isP6SMessage(curDeviceInfo)) { //P6S的messages没有支持类型的字段
            if (TextUtils.isEmpty(LPRorFaceReco)) {
                isNVR();
            }
        } else {
            pushDataController.initTypeList(supportMessage);
        }
    }


    //获取设备是否支持车牌，设备是否支持人脸
    @Override
    public void setAttr5(String LPRorFaceReco, String supportMessage) {
        // Syncs supportMessage and LPRorFaceReco with the server attributes: add when nothing is
        // stored locally, replace when the value changed. It then updates curDeviceInfo and
        // rebuilds the type list. Multi-device pages ignore the call.
        if (isMultiDid) {
            return;
        }
        //支持消息类型
        if (TextUtils.isEmpty(curDeviceInfo.supportMessage) && !TextUtils.isEmpty(supportMessage)) {
            ErpServerApi.addAttr5New(mContext, mDid, "supportMessage", supportMessage);
        } else if (!TextUtils.isEmpty(supportMessage) && !supportMessage.equals(curDeviceInfo.supportMessage)) {
            ErpServerApi.replaceAttrNew(mContext, mDid, "supportMessage", supportMessage);
        }
        curDeviceInfo.supportMessage = supportMessage;
        //是否支持车牌识别，人脸识别
        if (TextUtils.isEmpty(curDeviceInfo.LPRorFaceReco)) {
            ErpServerApi.addAttr5New(mContext, mDid, "LPRorFaceReco", LPRorFaceReco);
        } else if (!curDeviceInfo.LPRorFaceReco.equals(LPRorFaceReco)) {
            ErpServerApi.replaceAttrNew(mContext, mDid, "LPRorFaceReco", LPRorFaceReco);
        }
        curDeviceInfo.LPRorFaceReco = LPRorFaceReco;
        //初始化推送支持的筛选类型
        initTypeList(LPRorFaceReco, supportMessage);
    }

    private void setSearchVisibility() {
        if (("true".equals(curDeviceInfo.LPRorFaceReco) && !isOpenAi) || isNVR()) {
            iv_search.setVisibility(View.VISIBLE);
        } else {
            iv_search.setVisibility(View.GONE);
        }


    }

    /**
     * Hides the top bar, search, image search, counts and tips, and disables pull refresh and
     * load-more. Clearing promotion eligibility makes loadPromotionIfNeeded return early from now
     * on.
     */
    private void configureCloudReportSourceUi() {
        isPromotionEligible = false;
        layout_cloud_daily_enter.setVisibility(View.GONE);
        ll_top.setVisibility(View.GONE);
        ll_search.setVisibility(View.GONE);
        ll_search2.setVisibility(View.GONE);
        rl_image.setVisibility(View.GONE);
        tvEventCount.setVisibility(View.GONE);
        iv_channel.setVisibility(View.GONE);
        iv_search.setVisibility(View.GONE);
        iv_search_ai.setVisibility(View.GONE);
        iv_search_ai_by_image.setVisibility(View.GONE);
        ll_upgrade_ai_tips.setVisibility(View.GONE);
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setEnableLoadMore(false);
    }

    /**
     * Rebuilds showList from the intent items, skipping null items and items without an event
     * time. The event-time string becomes both DBID and eventTime, and since eventId stays empty
     * getBeanUniqueId uses did + "_" + the formatted time.
     */
    private void showCloudReportMessages() {
        pushDataController.showList.clear();
        for (CloudDailyReportDetailMessageItem item : cloudReportMessageList) {
            if (item == null || item.getEventTime() == null) {
                continue;
            }
            PushBean bean = new PushBean();
            String eventTime = String.valueOf(item.getEventTime());
            bean.did = mDid;
            bean.DBID = eventTime;
            bean.eventTime = eventTime;
            bean.time = TimeUtils.long2String(item.getEventTime());
            bean.des = item.getDes();
            bean.show = item.getDes() == null ? "" : item.getDes();
            bean.url = item.getImageUrl();
            bean.spareUrl = "";
            bean.event = "";
            bean.eventType = cloudReportEventType;
            bean.readed = "0";
            pushDataController.showList.add(bean);
        }
        updateAdapterList();
        // configureCloudReportSourceUi runs again after the first item is shown, because
        // showImgWhenClick makes the list and the event count visible.
        if (pushDataController.showList.isEmpty()) {
            showNoPushView();
        } else {
            showImgWhenClick(pushDataController.showList.get(0), 0);
            configureCloudReportSourceUi();
        }
    }

    /**
     * Multi-device and P6S pages use PushObsAdapter in its new style, which loads thumbnails
     * through loadImageView1; other pages use PushAdapter. The promotion adapter comes first in
     * the ConcatAdapter, so a promotion card sits above the events.
     */
    private void initAdapter() {
        if (isMultiDid || DeviceUtils.isP6SMessage(curDeviceInfo)) {//多通道、P6S 走新的样式
            pushAdapter = new PushObsAdapter(this, pushDataController);
            ((PushObsAdapter) pushAdapter).setUseNewPageStyle(true);
            ((PushObsAdapter) pushAdapter).setCloudReportSource(isCloudReportSource);

            ((PushObsAdapter) pushAdapter).setCloudAiTimelineStyleEnabled(isCloudReportSource || isOpenCloudMsg());
            ((PushObsAdapter) pushAdapter).setCloudReportSourceMode(isCloudReportSource);
            ((PushObsAdapter) pushAdapter).setOnCallBack(new PushObsAdapter.onCallBack() {
                @Override
                public void loadImageView(PushObsAdapter.ItemViewHolder itemViewHolder, PushBean bean, int position) {
                    loadImageView1(bean, itemViewHolder, bean.facePictureUrl, bean.spareFacePictureUrl, bean.url, bean.spareUrl);
                    // 点击缩略图区域等同于点击 tvLayout
                    if (itemViewHolder.rl_img != null && itemViewHolder.tvLayout != null) {
                        itemViewHolder.rl_img.setOnClickListener(v -> itemViewHolder.tvLayout.performClick());
                    }
                    // The first bind at position 0 also loads the large preview, once per refresh
                    // through isSet. Events 708, 709, 10112, 211, 212, 10123 and 10106 get the
                    // empty preview instead, the same set showImgWhenClick treats that way.
                    if (!isSet && pushDataController.showList.size() > 0 && position == 0) {
                        isSet = true;
                        if (!"708".equals(bean.event) && !"709".equals(bean.event)
                                && !"10112".equals(bean.event) && !"211".equals(bean.event) && !"212".equals(bean.event)
                                && !"10123".equals(bean.event) && !"10106".equals(bean.event)) {
                            loadImageView2(bean, null, bean.url, bean.spareUrl, bean.facePictureUrl, bean.spareFacePictureUrl);
                        } else {
                            showNoDataView("");
                        }
                    }
                }
            });
        } else {
            pushAdapter = new PushAdapter(this, pushDataController);
            ((PushAdapter) pushAdapter).setCloudReportSourceMode(isCloudReportSource);
        }
        promotionAdapter = new PromotionAdapter(item -> onPromotionClicked());
        eventListAdapter = new ConcatAdapter(promotionAdapter, pushAdapter);
        recyclerView.setAdapter(eventListAdapter);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Replaces the adapter's rows with showList.
     */
    private void updateAdapterList() {
        updateAdapterList(false);
    }

    private void updateAdapterList(boolean isLoadMore) {
        updateAdapterList(isLoadMore, 0);
    }

    /**
     * RecyclerView throws if its adapter is notified during a layout pass, so this retries every
     * 50 ms up to 10 times (about 500 ms) and then updates anyway. isLoadMore lets PushObsAdapter
     * append instead of replacing.
     */
    private void updateAdapterList(boolean isLoadMore, int retryCount) {
        if (recyclerView != null && recyclerView.isComputingLayout() && retryCount < 10) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAdapterList(isLoadMore, retryCount + 1);
                }
            }, 50L);
            return;
        }
        if (pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).updateList(pushDataController.showList, isLoadMore);
        } else if (pushAdapter instanceof PushAdapter) {
            ((PushAdapter) pushAdapter).updateList(pushDataController.showList);
        } else if (pushAdapter != null) {
            pushAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Requests a promotion only for a single non-NVR device without AI open, with message AI on,
     * while the page is eligible and no request is in flight. A card is shown only if it has a
     * small picture URL, and it is scrolled into view the first time it appears.
     */
    private void loadPromotionIfNeeded() {
        if (isPromotionRequested || !isPromotionEligible || isOpenAi || isMultiDid || isNVR() || ObsServerApi.messageAi != 1) {
            return;
        }
        if (pushDateNavigatorController == null) {
            return;
        }
        isPromotionRequested = true;
        pushDateNavigatorController.loadPromotion(new PushDateNavigatorController.PromotionCallback() {
            @Override
            public void onSuccess(CloudPromotionItem item) {
                // Both outcomes clear the in-flight flag before updatePromotionListState, which
                // waits for that flag before showing the empty view.
                isPromotionRequested = false;
                if (!isPromotionEligible || promotionAdapter == null
                        || item == null || TextUtils.isEmpty(item.getSmallPictureUrl())) {
                    updatePromotionListState();
                    return;
                }
                boolean isFirstSubmit = !promotionAdapter.hasPromotion();
                promotionAdapter.submitPromotion(item);
                if (isFirstSubmit) {
                    scrollToPromotionAtTop();
                }
                updatePromotionListState();
            }

            @Override
            public void onFailed() {
                isPromotionRequested = false;
                // 失败时跳过推广 Item
                updatePromotionListState();
            }
        });
    }

    /**
     * Clears the card and turns off eligibility for the rest of the page's life, then re-checks
     * the empty view.
     */
    private void removePromotion() {
        isPromotionEligible = false;
        if (promotionAdapter != null) {
            promotionAdapter.submitPromotion(null);
        }
        updatePromotionListState();
    }

    /**
     * With a promotion card and no events, the list stays visible so the card shows, and the empty
     * view, count and playback area are hidden. The empty view appears only with no card, no
     * pending request and the first list already received, so it does not flash before data or the
     * promotion is known.
     */
    private void updatePromotionListState() {
        if (pushDataController == null) {
            return;
        }
        boolean isEmpty = pushDataController.showList.isEmpty();
        boolean showPromotion = promotionAdapter != null && promotionAdapter.hasPromotion();
        if (showPromotion && isEmpty) {
            rl_push_no_notification.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            tvEventCount.setVisibility(View.GONE);
            noPlaybackControl.setVisibility(View.GONE);
            return;
        }
        // 空列表状态下的显隐条件：
        // 1) 当前没有推广可展示；
        // 2) 推广请求不在进行中；
        // 3) 已经收到过首次事件列表。
        if (!showPromotion && isEmpty && !isPromotionRequested && hasReceivedInitialEventList) {
            showNoPushView();
        }
    }

    /**
     * A promotion tap goes to the buy page.
     */
    protected void onPromotionClicked() {
        gotoBuyObs();
    }

    /**
     * Posted so the scroll runs after the adapter change has been laid out. It checks again that
     * the card still exists.
     */
    private void scrollToPromotionAtTop() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!isPromotionEligible || promotionAdapter == null || !promotionAdapter.hasPromotion()) {
                    return;
                }
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                } else {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Redraws all rows without changing their data.
     */
    private void refreshAdapterView() {
        refreshAdapterView(0);
    }

    /**
     * Uses the same layout-pass deferral as updateAdapterList. It also refreshes PushObsAdapter's
     * buy-item state before redrawing every row, which is how each row's play icon follows
     * gifPosition and mediaCurState.
     */
    private void refreshAdapterView(int retryCount) {
        if (recyclerView != null && recyclerView.isComputingLayout() && retryCount < 10) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAdapterView(retryCount + 1);
                }
            }, 50L);
            return;
        }
        if (pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).updateBuyItemState();
        }
        if (pushAdapter != null) {
            pushAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills a BaseControllerModel shared with the data and AI type controllers, creates
     * PushDataController, then the date navigator that needs it, registers the callbacks and calls
     * init last.
     */
    @Override
    protected void initModel() {
        controllerModel = new BaseControllerModel();
        controllerModel.mCmdManager = mCmdManager;
        controllerModel.mCmdHandler = mCmdHandler;
        controllerModel.mContext = this;
        controllerModel.mDid = mDid;
        pushDataController = new PushDataController(controllerModel, parent);
        initDateNavigator();
        pushDataController.setCallback(new PushDataController.PushDataControllerCallback() {
            @Override
            public void getEventRefreshSuccess(ArrayList<PushBean> list) {
                hasReceivedInitialEventList = true;
                dismissCommonDialog();
                updateAdapterList();
                if (list.size() > 0) {
                    showImgWhenClick(list.get(0), 0);

                    // A historyOpenAi of 1 may still change with the pending automatic reply, so
                    // the tip decision is stored and replayed in the 635 handler. Otherwise the
                    // tip is decided now.
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }

                } else {
                    updatePromotionListState();
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                // Stores when this device's list was last refreshed, under "pushTime" + mDid.
                session.edit().putLong("pushTime" + mDid, System.currentTimeMillis()).apply();
                isSet = false;
                // 1001 is LV_UPDATE, which stops the pull and refresh animations.
                newestHandler.sendEmptyMessageDelayed(1001, 0);

            }

            @Override
            public void getEventRefreshFailed() {
                dismissCommonDialog();
                updateAdapterList();
                // A failed refresh keeps whatever list is already loaded and still selects its
                // first item. The empty view shows only when nothing is loaded.
                if (pushDataController.showList.size() > 0) {
                    showImgWhenClick(pushDataController.showList.get(0), 0);

                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }

                } else {
                    showNoPushView();
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                newestHandler.sendEmptyMessageDelayed(1001, 0);
            }

            @Override
            public void getEventPullSuccess(String str) {
                dismissCommonDialog();
                updateAdapterList(true);
                // After a pull, the load-more spinner stops 1.2 s later.
                newestHandler.sendEmptyMessageDelayed(1001, 1200);
            }

            @Override
            public void getEventPullFailed() {
                dismissCommonDialog();
                newestHandler.sendEmptyMessageDelayed(1001, 1200);
            }

            @Override
            public void delEventSuccess(int arg) {
                // Deleting or reading an event only refreshes rows; the preview stays as it is.
                updateAdapterList();
            }

            @Override
            public void readEventSuccess(int arg) {
                updateAdapterList();
            }

            @Override
            public void showObsPushDialog() {
                // The upsell dialog is skipped when AI or the cloud service is already open, when
                // isDue is "0", when the device does not use cloud messages, or when a DeviceUtils
                // device check excludes it.
                if (isOpenAi
                        || isOpen
                        || "0".equals(isDue)
                        || !DeviceUtils.isObsMessageDev(curDeviceInfo)
                        || DeviceUtils.isZTEDevice(curDeviceInfo)) {
                    return;
                }
                CustomDialogFullScreen customDialogFullScreen =
                        new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle,
                                R.layout.dialog_obs_push);
                customDialogFullScreen.setCanceledOnTouchOutside(true);
                customDialogFullScreen.setCancelable(true);
                customDialogFullScreen.show();
                ImageView imageView = customDialogFullScreen.findViewById(R.id.iv_content);
                RelativeLayout rl_close = customDialogFullScreen.findViewById(R.id.rl_close);
                TextView tv_title = customDialogFullScreen.findViewById(R.id.tv_title);
                TextView btn_open_now = customDialogFullScreen.findViewById(R.id.btn_open_now);
                TextView tv_tips = customDialogFullScreen.findViewById(R.id.tv_tips);
                rl_close.setOnClickListener(view -> {
                    customDialogFullScreen.dismiss();
                    AlarmEventUtil.msgDevicePopupClkEvent("关闭", curDeviceInfo);
                });
                btn_open_now.setOnClickListener(view -> {
                    // Only the cloud-buy variant tags the button, so goBuyObsPush receives false
                    // there and true for the AI and default variants.
                    goBuyObsPush(btn_open_now.getTag() == null);
                    customDialogFullScreen.dismiss();
                    AlarmEventUtil.msgDevicePopupClkEvent("升级云识", curDeviceInfo);
                });

                AlarmEventUtil.msgDevicePopupExpEvent(curDeviceInfo, btn_open_now, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        AlarmEventUtil.customMsgDevicePopupExpEvent(curDeviceInfo);
                    }
                }).build());

                // Three dialog variants. In each one the second line is found by indexOf in the
                // joined text and coloured. Example: parts "A", "BC", "D" form "A\nBCD", so index
                // is 2 and end is 4.
                if (!isNVR() && ObsServerApi.messageAi == 1) {
                    imageView.setBackground(getResources().getDrawable(R.mipmap.buy_ai_push_tips));
                    btn_open_now.setText(getResources().getString(R.string.update_now));
                    tv_tips.setText(getResources().getString(R.string.push_msg_order_tip18));
                    String tips = getResources().getString(R.string.msg_order_tip10) + "\n" +
                            getResources().getString(R.string.msg_order_tip11) +
                            getResources().getString(R.string.msg_order_tip12);
                    int index = tips.indexOf(getResources().getString(R.string.msg_order_tip11));
                    int endIndex = index + getResources().getString(R.string.msg_order_tip11).length();
                    SpannableString spannableString = new SpannableString(tips);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_title.setText(spannableString);
                } else if (DeviceUtils.isShowCloudBuyPort(curDeviceInfo)) {
                    imageView.setBackground(getResources().getDrawable(R.mipmap.buy_obs_push_tips));

                    btn_open_now.setText(getResources().getString(R.string.msg_obs_open_btn));
                    btn_open_now.setTag(true);

                    tv_tips.setText(getResources().getString(R.string.push_msg_order_tip17));
                    String tips = getResources().getString(R.string.open_cloud) + "\n" +
                            getResources().getString(R.string.push_msg_order_tip11) +
                            getResources().getString(R.string.push_msg_order_tip12);
                    int index = tips.indexOf(getResources().getString(R.string.push_msg_order_tip11));
                    int endIndex = index + getResources().getString(R.string.push_msg_order_tip11).length();
                    SpannableString spannableString = new SpannableString(tips);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_title.setText(spannableString);
                } else {
                    imageView.setBackground(getResources().getDrawable(R.mipmap.buy_obs_push_tips2));
                    btn_open_now.setText(getResources().getString(R.string.update_now));
                    tv_tips.setText(getResources().getString(R.string.push_msg_order_tip18));
                    String tips = getResources().getString(R.string.push_msg_order_tip13) + "\n" +
                            getResources().getString(R.string.push_msg_order_tip14) +
                            getResources().getString(R.string.push_msg_order_tip15);
                    int index = tips.indexOf(getResources().getString(R.string.push_msg_order_tip14));
                    int endIndex = index + getResources().getString(R.string.push_msg_order_tip14).length();
                    SpannableString spannableString = new SpannableString(tips);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_title.setText(spannableString);
                }
            }

            @Override
            public void guessKeywordsSuccess(ArrayList<String> words) {
                dismissCommonDialog();
                flowLayout.removeAllViews();
                if (words.size() > 0) {
                    tv_guess_search.setVisibility(View.VISIBLE);
                    for (String word : words) {
                        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_guess_tag, flowLayout, false);
                        textView.setText(word);
                        textView.setOnClickListener(v -> {
                            imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                            et_search2.setText(word);
                            queryValue2 = word;
                            queryMsg();
                        });
                        flowLayout.addView(textView);
                    }
                } else {
                    tv_guess_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void queryMsgSuccess(ArrayList<PushBean> pushBeans) {
                // The list is updated even when the user has gone back to the search entry screen
                // (guess panel visible), but then the preview, sort bar and tip are left
                // unchanged.
                boolean isShowSearch2 = ll_guess_search2.getVisibility() == View.VISIBLE;
                updateAdapterList();
                if (isShowSearch2) {
                    return;
                }
                if (pushBeans != null && pushBeans.size() > 0) {
                    ll_sort.setVisibility(View.VISIBLE);
                    showImgWhenClick(pushBeans.get(0), 0);

                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }
                } else {
                    showNoPushView();
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                isSet = false;
                newestHandler.sendEmptyMessageDelayed(1001, 0);
            }
        });
        pushDataController.init();
    }

    /**
     * Wires dates both ways. Arrow or label changes set the controller's range, update the filter
     * label and reload; a date picked in the controller's calendar drops the promotion and moves
     * the navigator.
     */
    private void initDateNavigator() {
        if (iv_all_time == null || ivPreDay == null || ivNextDay == null) {
            return;
        }
        pushDateNavigatorController = new PushDateNavigatorController(
                this,
                iv_all_time,
                ivPreDay,
                ivNextDay,
                (startTime, endTime) -> {
                    if (pushDataController == null) {
                        return;
                    }
                    pushDataController.updateSearchTimeRange(startTime, endTime);
                    setTime(false, startTime, endTime);
                    showCommonDialog();
                    pushDataController.refresh("-1", true);
                }
        );
        pushDateNavigatorController.init();
        pushDataController.setDateSelectionListener((startTime, endTime) -> {
            removePromotion();
            if (pushDateNavigatorController != null) {
                pushDateNavigatorController.onDateSelected(startTime, endTime);
            }
        });
    }

    /**
     * The tip shows only with data, event animation enabled, a single non-NVR device,
     * historyOpenAi 0, message AI on, a current event that has a GIF URL, and the tip not closed
     * today for this device. Cloud-report mode always hides it.
     */
    @Override
    public void showUpgradeAiTips(boolean hasData) {
        if (isCloudReportSource) {
            ll_upgrade_ai_tips.setVisibility(View.GONE);
            return;
        }
        if (hasData
                && "true".equalsIgnoreCase(curDeviceInfo.EventAnimation)
                && !isMultiDid
                && historyOpenAi == 0
                && ObsServerApi.messageAi == 1
                && !isNVR()
                && pushBean != null
                && !TextUtils.isEmpty(pushBean.gifUrl)
                && !isUpgradeAiTipsClosedToday()) {
            ll_upgrade_ai_tips.setVisibility(View.VISIBLE);
        } else {
            ll_upgrade_ai_tips.setVisibility(View.GONE);
        }
    }


    /**
     * The key combines the did and TimeUtils.getTodayString, so a close hides the tip for this
     * device until that day string changes.
     */
    private void recordUpgradeAiTipsClosed() {
        if (curDeviceInfo != null && !TextUtils.isEmpty(curDeviceInfo.did)) {
            String todayDate = TimeUtils.getTodayString();
            String key = "upgrade_ai_tips_closed_" + curDeviceInfo.did + "_" + todayDate;

            session.edit().putBoolean(key, true).apply();
        }
    }

    /**
     * Reads the same per-device, per-day key that recordUpgradeAiTipsClosed writes; false without
     * a device id.
     */
    private boolean isUpgradeAiTipsClosedToday() {
        if (curDeviceInfo != null && !TextUtils.isEmpty(curDeviceInfo.did)) {
            String todayDate = TimeUtils.getTodayString();
            String key = "upgrade_ai_tips_closed_" + curDeviceInfo.did + "_" + todayDate;
            return session.getBoolean(key, false);
        }
        return false;
    }

    /**
     * True when the resources report portrait orientation.
     */
    public static final boolean isScreenOriatationPortrait(final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void clickRight() {
        // 代表从云识播报进来,无该事件模块,return
        if (isCloudReportSource) {
            return;
        }

        // Multi-device pages use the right button for the calendar. Single-device pages open
        // settings with request code 1000, whose OK result finishes this page; isFinishing makes
        // the next onPause skip its finish and cleanup steps.
        if (isMultiDid) {
            pushDataController.showPushAiPopCalendar();
            pushDataController.searchCalendar(mDidList);
            AlarmEventUtil.msgCloudAiSearchPreClkEvent("日期");
            return;
        }
        isFinishing = true;
        Intent intent;
        // NVRs that subscribe per channel get the per-channel settings page; every other device
        // gets the alarm switch page with the cloud-message state.
        if (isMultiSubSupport()) {
            intent = new Intent(this, NVRSubActivity.class);
        } else {
            intent = new Intent(this, DeviceAlarmSwitchActivity.class);
            intent.putExtra("is_open_cloud_msg", isOpenCloudMsg());
        }
        intent.putExtra("did", mDid);
        startActivityForResult(intent, 1000);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Taps in quick succession are dropped. In cloud-report mode, while the AI list is shown,
        // only playback and preview actions are accepted.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        boolean isCloudReportAiListMode = isAiSearch || isShowAiSearchResult;
        if (isCloudReportSource && isCloudReportAiListMode && !isCloudReportPlaybackAction(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_zoom://进入大图
            case R.id.tv_default_screen://进入大图
                showFullScreenImageDialog();
                break;
            case R.id.iv_search://三种搜索
                // Opens keyword search. The four category buttons below search by the codes "0" to
                // "3" and show the category name in the box.
                isSearch = true;
                showSearch();
                break;
            case R.id.tv_stranger_human:
                et_search.setText(getString(R.string.stranger_human));
                // 0-陌生人
                getEventRefreshBySearch("0");
                break;
            case R.id.tv_stranger_car:
                et_search.setText(getString(R.string.license_plate_surveillance));
                // 1-车牌监控
                getEventRefreshBySearch("1");
                break;
            case R.id.tv_blacklist_person:
                et_search.setText(getString(R.string.blacklist_person));
                // 2-黑名单人员
                getEventRefreshBySearch("2");
                break;
            case R.id.tv_no_card_car:
                et_search.setText(getString(R.string.no_card_car));
                // 3-无卡车辆
                getEventRefreshBySearch("3");
                break;
            case R.id.tv_search_ok://确定-关键字搜索
                String searchKeyword = et_search.getText().toString();
                // A keyword needs at least one character; spaces count here because the text is
                // not trimmed.
                if (searchKeyword.length() < 1) {
                    showToast(getResources().getString(R.string.msg_search_tip));
                    return;
                } else getEventRefreshBySearch(searchKeyword);
                break;
            case R.id.iv_delete://删除文本
                et_search.setText("");
                break;
            case R.id.iv_search_back:
                // Back from keyword search. From a result it returns to the entry view. From the
                // entry it closes search and either reloads (when a search replaced the list) or
                // restores the list or empty view by showList size.
                if (isToSearch) {
                    isToSearch = false;
                    showSearch();
                } else {
                    isSearch = false;
                    dismissSearch();
                    if (isGetEventRefresh) {
                        isGetEventRefresh = false;
                        // 搜索框消失触发重新刷新逻辑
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
            case R.id.tv_sort_score://按照分数排序
                // A tap on the active order does nothing; otherwise the style flips and the same
                // query runs again with the new sort.
                if (isSortScore) {
                    return;
                }
                isSortScore = true;
                setSortView();
                queryMsg();
                break;
            case R.id.tv_sort_time://按照时间排序
                if (!isSortScore) {
                    return;
                }
                isSortScore = false;
                setSortView();
                queryMsg();
                break;
            case R.id.iv_search_ai://进入智能云识搜索页面
                // The AI search entry opens only when filters are enabled, otherwise the buy page
                // opens. The cloud daily entry is hidden here and restored when search closes.
                if (isAiEventFilterEnabled()) {
                    isAiSearch = true;
                    showAiSearch();
                    rlMonitorContent.setVisibility(View.VISIBLE);
                    iv_search_ai.setVisibility(View.GONE);
                    if (this.layout_cloud_daily_enter != null && isShowCloudDailyEnter) {
                        layout_cloud_daily_enter.setVisibility(View.GONE);
                    }
                    AlarmEventUtil.msgDevicePreviewBelowClkEvent("云识搜索",curDeviceInfo);
                } else {
                    gotoBuyObs();
                }
                break;
            case R.id.iv_close:
                showAiSearch();
                break;
            case R.id.iv_delete2:
                // iv_delete2 doubles as the image-search button when isShowPhotoDialog is set and
                // the page is multi-device or has AI open. Otherwise it clears the text, reopening
                // the keyboard first in a result view.
                if (isShowPhotoDialog && (isMultiDid || isOpenAi)) {
                    showPhotoDialog();
                } else {
                    if (isShowAiSearchResult && !keyboardUtils.isKeyboardVisible()) {
                        showKeyboard();
                    }
                    isDelete = true;
                    et_search2.setText("");
                }
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiSearchPreClkEvent("图片搜索");
                }else {
                    AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("图片搜索",curDeviceInfo);
                }
                break;
            case R.id.rl_upgrade_ai_tips_close:
                ll_upgrade_ai_tips.setVisibility(View.GONE);
                recordUpgradeAiTipsClosed();
                break;
            case R.id.tv_upgrade_ai_tips_close:
                // The second OBS_TYPE put replaces the first, so the page receives 4.
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("OBS_TYPE", 0);
                intent.putExtra("isObsPush", true);
                intent.putExtra("OBS_TYPE", 4);
                QtPageUtil.collectRefPageName(intent,isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
                setCanJumpMain(false);
                startActivityForResult(intent, 100);
                break;
            case R.id.iv_date://选择日期
                pushDataController.showPushAiPopCalendar();
                // 搜索日期有哪些是有事件
                pushDataController.searchCalendar(mDidList);
                AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("日期",curDeviceInfo);
                break;
            case R.id.tv_search_ok2:
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiOkButtonClkEvent("确定按钮");
                }else {
                    AlarmEventUtil.msgDevCloudAiTextSearchClkEvent("确定按钮",curDeviceInfo);
                }
                imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                // A text query must be 1 to 100 characters after trimming.
                queryValue2 = et_search2.getText().toString().trim();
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
            case R.id.iv_push_ai_search_back:
                imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                // Back from AI search. Cloud-report mode returns to the intent list. From a result
                // it returns to the entry. From the entry it closes search and, if a query
                // replaced the list, turns refresh back on, clears the AI time range and reloads.
                if (isCloudReportSource) {
                    exitAiSearchToCloudReport();
                    break;
                }
                if (isToAiSearch) {
                    isToAiSearch = false;
                    showAiSearch();
                    rlMonitorContent.setVisibility(View.VISIBLE);
                    iv_search_ai.setVisibility(View.GONE);
                } else {
                    iv_search_ai.setVisibility(View.VISIBLE);
                    if (this.layout_cloud_daily_enter != null && isShowCloudDailyEnter) {
                        layout_cloud_daily_enter.setVisibility(View.VISIBLE);
                    }
                    isAiSearch = false;
                    disMissAiSearch();
                    //是Ai消息回退 才弹框
                    if (isQueryMsg) {
                        // 搜索框消失触发重新刷新逻辑
                        swipeRefreshLayout.setEnableRefresh(true);
                        swipeRefreshLayout.setEnableLoadMore(true);
                        pushDataController.aiSearchStartTime = -1L;
                        pushDataController.aiSearchEndTime = -1L;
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
            case R.id.iv_search_ai_by_image:
                // Searches by the preview image. backgroundPictureUrl is the URL that loadUrl last
                // put into the preview.
                showCommonDialog();
                downloadAndProcessImage(pushBean.backgroundPictureUrl);
                break;
            case R.id.iv_channel:
                pushDataController.showDialogChannel();
                break;
            case R.id.iv_show_fullScreen:
                // Link devices switch between sensor orientations according to dispMode; other
                // devices switch fixed orientations according to fullScreen.
                // onConfigurationChanged then reshapes the layout.
                if (pushBean!=null && LinkDeviceType.isLinkUid(pushBean.did)){
                    if (dispMode == 1) {
                        // 竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        land_iv_back_screen.setVisibility(View.VISIBLE);
                    } else {
                        // 横屏
                        land_iv_back_screen.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    return;
                }

                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                    land_iv_back_screen.setVisibility(View.GONE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    land_iv_back_screen.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.land_iv_back_screen:// 横屏
                land_iv_back_screen.setVisibility(View.GONE);
                if (pushBean!=null && LinkDeviceType.isLinkUid(pushBean.did)){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    return;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                break;
            case R.id.tv_all_event:// 查看全部
                // "All" clears the selected AI type and reloads. It is ignored when filters are
                // off or "all" is already selected.
                if (!isAiEventFilterEnabled() || selectedAiEventCode == 0) {
                    return;
                }
                removePromotion();
                selectedAiEventCode = 0;
                refreshAiEventUiState(true);
                break;
            case R.id.rl_play_back:// 回放
                // When stopped, playback starts if checkPlay allows it. When playing or paused,
                // the tap toggles pause.
                if (mediaCurState == 0) {
                   if (checkPlay()) {
                       playRecord();  // 播放
                   }
                }else {
                    controlPlayPause(); //暂停
                }
                break;
            case R.id.iv_all_time://选择日期
                pushDataController.showPopCalendar();
                pushDataController.getDateEvent(pushDataController.date);
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("日期",curDeviceInfo);
                break;
            case R.id.ll_type:
                pushDataController.showDialogType();
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("事件选择",curDeviceInfo);
                break;
            case R.id.ll_select:
                showAiSelectPopup(ll_select);
                break;
            case R.id.ll_ai_select:
                showAiSelectPopup(ll_ai_select);
                break;
            case R.id.tv_search_ai_help:
                goSearchAiHelp();
                AlarmEventUtil.msgCloudAiSearchPreClkEvent("了解云识");
                break;
            case R.id.iv_speech://语音转文字
                // setCanJumpMain(false) comes first only when the system permission dialog is
                // about to appear. The speech panel opens only once permission is granted.
                if (!PermissionUtils.hasAudioPermission(this)) setCanJumpMain(false);
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            ll_speech_layout.setVisibility(View.VISIBLE);
                            imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                        }
                    }
                });
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiOkButtonClkEvent("语音图标");
                }else {
                    AlarmEventUtil.msgDevCloudAiTextSearchClkEvent("语音图标",curDeviceInfo);
                }
                break;
            case R.id.speech_close: // 关闭语音转字
                // Closing the panel stops a running recognition, which also copies its text into
                // the box; otherwise it only resets the panel.
                ll_speech_layout.setVisibility(View.GONE);
                if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                    stopSpeechRecognition();
                } else {
                    resetSpeechUI();
                }
                break;
        }
    }

    // 下载并处理图片
    private void downloadAndProcessImage(String imageUrl) {
        // Loads the URL as a bitmap through Glide, saves it at JPEG quality 100 in the external
        // cache, compresses it with processImage and runs an image-only query with the current
        // event's type and id. An empty URL or a failure closes the dialog; failures also show a
        // toast.
        if (TextUtils.isEmpty(imageUrl)) {
            dismissCommonDialog();
            return;
        }
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // 检查Activity是否已销毁
                        if (isFinishing()) {
                            // A finishing activity drops the result without closing the dialog or
                            // querying.
                            return;
                        }
                        
                        // 检查bitmap是否回收
                        if (resource == null || resource.isRecycled()) {
                            dismissCommonDialog();
                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                            return;
                        }
                        
                        File originalFile = saveBitmapToFile(resource);
                        if (originalFile != null) {
                            processedFile = processImage(originalFile.getAbsolutePath());
                            // Clearing the text makes the query image-only.
                            queryValue2 = "";
                            if (pushBean != null) {
                                type = pushBean.event;
                                eventId = pushBean.eventId;
                            }
                            queryMsg();
                        } else {
                            // 图片保存失败的处理
                            dismissCommonDialog();
                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // 清理资源时的回调
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // 图片加载失败的处理
                        dismissCommonDialog();
                        ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                    }
                });
    }

    // 保存bitmap到文件
    private File saveBitmapToFile(Bitmap bitmap) {
        // Writes a file named with the current time in milliseconds. It returns null for a
        // recycled bitmap or on any write error.
        try {
            // 检查bitmap是否回收
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            File file = new File(getExternalCacheDir(), "item_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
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
     * Highlights the active sort button and resets the other.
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
     * Closes keyword search, switches to the AI result view and sends the text, the processed
     * image (null means text only) and the sort order. Refresh and load-more stay off while
     * results are shown; leaving AI search turns them back on.
     */
    private void queryMsg() {
        String sort = isSortScore ? "score" : "time";
        dismissSearch();
        ll_top.setVisibility(View.GONE);
        if (!isAiSearch) {
            isAiSearch = true;
            showAiSearch();
        }
        queryMsgTag = true;
        showAiSearchResult();
        if (isCloudReportSource && pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).setCloudReportAiSearchMode(true);
        }
        showCommonDialog();
        pushDataController.queryMsg(mDidList, queryValue2, processedFile == null ? null : processedFile, sort);
        // 显示云识搜索结果期间关闭刷新和加载更多
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setEnableLoadMore(false);
    }

    /**
     * Offers camera, gallery or help. The camera path needs CAMERA and otherwise asks with request
     * code 10; the gallery path asks for storage first. setCanJumpMain(false) runs before each so
     * the permission dialog or the next page does not trigger the finish in onPause.
     */
    private void showPhotoDialog() {
        MsgAiPopupWindow dialog = new MsgAiPopupWindow(mContext, et_search);
        dialog.setCallback(new MsgAiPopupWindow.OnClickCallback() {
            @Override
            public void onTakePhoto() {
                dialog.dismissPopupWindow();
                if (Util.checkPermissionAllGranted(mContext, mPermissions)) {
                    setCanJumpMain(false);
                    takePhoto();
                } else {
                    setCanJumpMain(false);
                    ActivityCompat.requestPermissions(PushImgActivityNewest.this, mPermissions, 10);
                }
            }

            @Override
            public void onTakePic() {
                dialog.dismissPopupWindow();
                setCanJumpMain(false);
                PermissionUtils.checkStoragePermission(PushImgActivityNewest.this, new PermissionUtils.PermissionCallback() {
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
     * Sends the help page a JSON list of the user's devices that are not NVRs, use cloud messages
     * and pass the DeviceUtils check. Each entry has deviceName, did and isOnline as the string
     * "true" or "false", where online means status 1 or server status 1.
     */
    private void goSearchAiHelp() {
        Intent toWebViewIntent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        List<Map<String, Object>> deviceList = new ArrayList<>();
        for (DeviceInfo deviceInfo : FList.getInstance().list()) {
            if (deviceInfo != null && !isNVR(deviceInfo)
                    && DeviceUtils.isObsMessageDev(deviceInfo)
                    && !DeviceUtils.isZTEDevice(deviceInfo)) {
                Map<String, Object> deviceMap = new HashMap<>();
                int status = deviceInfo.getStatus();
                int serverStatus = deviceInfo.getServerStatus();
                deviceMap.put("deviceName", deviceInfo.nickName);
                boolean isOnline = status == 1
                        || 1 == serverStatus;
                deviceMap.put("isOnline", isOnline ? "true" : "false");
                deviceMap.put("did", deviceInfo.did);
                deviceList.add(deviceMap);
            }
        }
        toWebViewIntent.putExtra("deviceList", new Gson().toJson(deviceList));
        toWebViewIntent.putExtra("OBS_TYPE", 4);
        toWebViewIntent.putExtra("isObsPush", true);
        String refPageName = isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg";
        QtPageUtil.collectRefPageName(toWebViewIntent, refPageName);
        setCanJumpMain(false);
        startActivityForResult(toWebViewIntent, 100);
    }

    /**
     * Hides the keyboard and runs the keyword or category search in the data controller.
     */
    private void getEventRefreshBySearch(String search) {
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        pushDataController.getEventRefreshBySearch(search);
    }

    /**
     * Pauses playback, shows the keyword panel and guesses, hides the list, count and empty view,
     * and clears the box.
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

        if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
            et_search.setText("");
        }

        tv_filter_interval.setVisibility(View.GONE);
    }

    /**
     * Closes AI search. It pauses playback, restores the top bar, title and monitor, clears the
     * box and restores the normal date-range label.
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

        setTime(false, pushDataController.searchStartTime, pushDataController.searchEndTime);
    }

    /**
     * Builds the label "filter interval + start date + start time" followed by either "-end time"
     * or, for AI results, " - end date end time". It reads fixed positions in the long2String
     * output: year 0-4, month 5-7, day 8-10, hour 11-13, minute 14-16, second 17-19. A shorter
     * string throws and the label is hidden, and a start of -1 hides it too; otherwise its
     * visibility stays as it was.
     */
    private void setTime(boolean isAiShowYear, long start, long end) {
        String rtn;
        if (start != -1) {
            try {
                String startStr = TimeUtils.long2String(start);
                String endStr = TimeUtils.long2String(end);
                String timeStart = startStr.substring(11, 13) + ":" + startStr.substring(14, 16) + ":" + startStr.substring(17, 19);
                String timeEnd = endStr.substring(11, 13) + ":" + endStr.substring(14, 16) + ":" + endStr.substring(17, 19);

                if (tv_filter_interval.getVisibility() == View.VISIBLE) {
                    tv_filter_interval.setVisibility(View.VISIBLE);
                }

                String s = getString(R.string.filter_interval)
                        + startStr.substring(0, 4) + "-"
                        + startStr.substring(5, 7) + "-"
                        + startStr.substring(8, 10) + " "
                        + timeStart;
                String s2;
                if (isAiShowYear) {
                    s2 = " - " + endStr.substring(0, 4) + "-"
                            + endStr.substring(5, 7) + "-"
                            + endStr.substring(8, 10) + " "
                            + timeEnd;
                } else {
                    s2 = "-" + timeEnd;
                }

                rtn = s + s2;

                tv_filter_interval.setText(rtn);
            } catch (Exception e) {
                tv_filter_interval.setVisibility(View.GONE);
            }
        } else {
            tv_filter_interval.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the AI search entry view. It pauses playback, hides the list and monitor, shows the
     * guess panel and clears the box. Multi-device pages also retitle the page; single-device
     * pages show the date button and the lighter input style.
     */
    private void showAiSearch() {
        // On face or plate capable AI devices that are not NVRs, the mode selector replaces the
        // plain search icon.
        if ("true".equals(curDeviceInfo.LPRorFaceReco) && isOpenAi && !isNVR()) {
            ll_ai_select.setVisibility(View.VISIBLE);
            iv_ai_select_search.setVisibility(View.GONE);
            if (aiSelectPopupWindow != null) {
                aiSelectPopupWindow.isCloudAiSelected = true;
            }
        }
        isShowAiSearchResult = false;
        if (mediaCurState == 1) {
            controlPlayPause();
        }
        ll_top.setVisibility(View.GONE);
        ll_search2.setVisibility(View.VISIBLE);

        if (isMultiDid) {
            setCommonTitle(getResources().getString(R.string.ai_search),
                    getResources().getColor(R.color.color_passenger_flow_tv), 18);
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

        if (!isMultiDid) {
            ll_et_search2.setBackground(getResources().getDrawable(R.drawable.push_search_ll_bg));
            tv_guess_search.setTextColor(getResources().getColor(R.color.mock_tv_grey3));
            tv_guess_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv_guess_search.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    protected void clickLeft() {
        // On multi-device pages, back from a result view returns to the search entry instead of
        // closing.
        if (isMultiDid && isShowAiSearchResult) {
            showAiSearch();
            if (!isMultiDid) {
                rlMonitorContent.setVisibility(View.VISIBLE);
            }
        } else {
            super.clickLeft();
        }
    }

    /**
     * Closes keyword search, clears its box and restores the normal date-range label.
     */
    private void dismissSearch() {
        isToSearch = false;

        ll_top.setVisibility(View.VISIBLE);

        ll_search.setVisibility(View.GONE);

        ll_guess_search.setVisibility(View.GONE);
        et_search.setText("");

        setTime(false, pushDataController.searchStartTime, pushDataController.searchEndTime);
    }

    /**
     * Switches to the AI result view. Multi-device pages hide the input and retitle. Single-device
     * pages keep the input and show the default-screen button instead of confirm when there is no
     * text query.
     */
    private void showAiSearchResult() {
        isShowAiSearchResult = true;
        if (isMultiDid) {
            ll_search2.setVisibility(View.GONE);
            setCommonTitle(getResources().getString(R.string.ai_search_result),
                    getResources().getColor(R.color.color_passenger_flow_tv), 18);
        } else {
            iv_date.setVisibility(View.GONE);

            ll_search2.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(queryValue2)) {
                tv_default_screen.setVisibility(View.VISIBLE);
                tv_search_ok2.setVisibility(View.GONE);
            } else {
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
        // An image-only multi-device search replaces the title with the uploaded image, with
        // corners rounded to 8 dp and a border.
        if (TextUtils.isEmpty(queryValue2) && isMultiDid) {
            hideCommonTitle();
            rl_image.setVisibility(View.VISIBLE);
            int strokeColor = Color.parseColor("#5F8ADE");
            float cornerRadiusInPixels = getResources().getDisplayMetrics().density * 8;
            if (processedFile.exists() && processedFile.canRead()) {
                Glide.with(mContext)
                        .load(processedFile)
                        .transform(new RoundedCornerBorderTransformation((int)cornerRadiusInPixels,0, strokeColor))
                        .into(iv_image);
            }
        } else {
            rl_image.setVisibility(View.GONE);
            visibleCommonTitle();
        }
    }

    @Override
    public void onOffline(int isOffline) {
        // Forgets the playing bean and resets the preview controls on the UI thread. A single
        // low-power device is handed to the base class. Otherwise playback stops and, for devices
        // that are neither low-power nor link, the device is set to status 2 and ReConnectManager
        // checks it.
        if (isFinishing()) {
            return;
        }
        currentPlayingBeanId = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                iv_play_back.setImageResource(R.drawable.play_back);
                mediaCurState = 0;
                gifPosition = -1;
                refreshAdapterView();
            }
        });
        if (mDidList != null && mDidList.size() == 1 && curDeviceInfo != null) {
            if (curDeviceInfo.isLowPower) {
                super.onOffline(isOffline);
                return;
            }
        }
        if (pushBean != null && recordController != null) {
            if (recordController.obsManager != null && recordController.obsManager.mDeviceInfoMap != null && recordController.obsManager.mDeviceInfoMap.get(pushBean.did) != null) {
                recordController.playbackStop(isObsPlayback, pushBean);
                DeviceInfo deviceInfo = recordController.obsManager.mDeviceInfoMap.get(pushBean.did);
                if (deviceInfo.isLowPower || LinkDeviceType.isLinkDevices(pushBean.did)) {
                    return;
                }
                deviceInfo.setStatus(2);
                ReConnectManager.getInstance().checkFirstForDid(pushBean.did);
            }
        }
    }

    /**
     * Base handling first, then the same preview reset as onOffline.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        currentPlayingBeanId = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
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
     * Ends both the refresh and load-more animations.
     */
    @Override
    public void stopRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadMore();
        }
    }

    @Override
    public void setPlayBackground(String filePath, PushBean bean) {
        // Sets the preview from a file only once per refresh (isSet), and only when the bean's URL
        // contains the first list item's URL.
        if (!isSet && pushDataController.showList.size() > 0 && bean.url.contains(pushDataController.showList.get(0).url)) {
            isSet = true;
            Glide.with(mContext).load(filePath).into(iv_background);
        }
    }

    /**
     * Same once-per-refresh rule, matched on the spare URL.
     */
    @Override
    public void setPlayBackgroundBySpareUrl(PushBean bean, Bitmap bitmap) {
        if (!isSet && pushDataController.showList.size() > 0 && bean.spareUrl.contains(pushDataController.showList.get(0).spareUrl)) {
            isSet = true;
            iv_background.setImageBitmap(bitmap);
        }
    }

    /**
     * Same once-per-refresh rule with a decoded bitmap.
     */
    @Override
    public void setPlayBackground(PushBean bean, Bitmap bitmap) {
        if (!isSet && pushDataController.showList.size() > 0 && bean.url.contains(pushDataController.showList.get(0).url)) {
            isSet = true;
            iv_background.setImageBitmap(bitmap);
        }
    }

    /**
     * A row counts as playing only while state is 1 and gifPosition points at it.
     */
    @Override
    public boolean checkPlay(int position) {
        return mediaCurState == 1 && gifPosition == position;
    }

    /**
     * Only the China server checks the power state, and there a power status of 0 counts as shut
     * down.
     */
    private boolean isRemoteShutdown(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        if (!ErpCustom.isServerChina()) {
            return false;
        }
        return deviceInfo.getPowerStatus() == 0;
    }

    /**
     * Opens the cloud purchase page with type 4 when a single non-NVR device is eligible for the
     * AI upgrade (message AI on and historyOpenAi 0). Otherwise it uses type 0 and logs the
     * open-now click. Request code 100 makes the return re-query the AI state.
     */
    @Override
    public void goBuyObsPush(boolean isObsPush) {
        Intent toWebViewIntent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        toWebViewIntent.putExtra("did", mDid);
        toWebViewIntent.putExtra("OBS_TYPE", 0);
        toWebViewIntent.putExtra("isObsPush", isObsPush);
        if (isObsPush && !isMultiDid && !isNVR() && ObsServerApi.messageAi == 1 && historyOpenAi == 0) {
            toWebViewIntent.putExtra("OBS_TYPE", 4);
        } else {
            AlarmEventUtil.msgDeviceCsClickEvent("立即开通");
        }
        String refPageName = isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg";
        QtPageUtil.collectRefPageName(toWebViewIntent, refPageName);
        setCanJumpMain(false);
        startActivityForResult(toWebViewIntent, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isMultiDid) {
            QtInitConfig.getInstance().onPageEnd("messages_cloud_ai_search_pg");
        } else {
            QtInitConfig.getInstance().onPageEnd("messages_device_pg");
        }
        if (mediaCurState == 1) {
            controlPlayPause();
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
     * NVRs ask each channel, numbered from 1, for its OSD. A non-empty name is cut at the first
     * '^' and stored in channelMap, then setChannel updates that channel's entry.
     */
    @Override
    public void getOSD() {
        if (isNVR()) {
            int count = curDeviceInfo.getChannelSize();
            // Channel numbers start at 1
            for (int i = 0; i < count; i++) {
                int curChannel = (i + 1);
                CmdOSD cmdOSD = new CmdOSD(mCmdManager);
                cmdOSD.getOSD(curDeviceInfo.getDid(), (i + 1), new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String result, Intent intent) {
                        OSD osd = XmlUtils.parseOSD(result);
                        if (osd != null && null != osd.displayName && null != osd.displayTime) {
                            OSD.DisplayName displayName = osd.displayName;
                            if (!TextUtils.isEmpty(displayName.name)) {
                                channelMap.put(curChannel, displayName.name.split("\\^")[0]);
                            }

                            setChannel(curChannel);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Index curChannel holds channel curChannel because index 0 is the all-channels entry. For
     * example, channel 2 named "Gate" becomes "[D2] Gate".
     */
    private void setChannel(int curChannel) {
        if (channelMap.containsKey(curChannel)) {
            channelList.set(curChannel, "[D" + curChannel + "] " + channelMap.get(curChannel));
        }
        if (pushDataController.channelAdapter != null) {
            pushDataController.channelAdapter.notifyDataSetChanged();
        }
        refreshAdapterView();
    }

    /**
     * True only with at least two channels and a type string that contains NVR or NBD but not IPC.
     * dtype is checked first, then the attr5 type. For example, "NVR" with 8 channels gives true,
     * "IPC-NVR" gives false, and any single-channel device gives false.
     */
    @Override
    public boolean isNVR() {
        boolean flag = false;
        if (curDeviceInfo != null && curDeviceInfo.channelSize >= 2) {
            if (curDeviceInfo.dtype != null) {
                if (!curDeviceInfo.dtype.toUpperCase().contains("IPC")
                        && (curDeviceInfo.dtype.toUpperCase().contains("NVR") || curDeviceInfo.dtype.toUpperCase().contains("NBD"))) {
                    return true;
                }
            }

            String devType = curDeviceInfo.getAttr5DevType();
            if (devType != null) {
                if (!devType.toUpperCase().contains("IPC")
                        && (devType.toUpperCase().contains("NVR") || devType.toUpperCase().contains("NBD"))) {
                    return true;
                }
            }
        }
        return flag;
    }

    /**
     * Same rule as isNVR() for any device; goSearchAiHelp uses it to filter the device list.
     */
    @Override
    public boolean isNVR(DeviceInfo deviceInfo) {
        boolean flag = false;
        if (deviceInfo != null && deviceInfo.channelSize >= 2) {

            if (deviceInfo.dtype != null) {
                if (!deviceInfo.dtype.toUpperCase().contains("IPC")
                        && (deviceInfo.dtype.toUpperCase().contains("NVR") || deviceInfo.dtype.toUpperCase().contains("NBD"))) {
                    return true;
                }
            }

            String devType = deviceInfo.getAttr5DevType();
            if (devType != null) {
                if (!devType.toUpperCase().contains("IPC")
                        && (devType.toUpperCase().contains("NVR") || devType.toUpperCase().contains("NBD"))) {
                    return true;
                }
            }
        }
        return flag;
    }

    /**
     * Request 1000 with OK finishes the page. Request 100 (purchase pages) turns finishing on
     * pause back on and re-queries the AI state. Other OK results feed image search: 1001 reads
     * tempFile from takePhoto, 1002 resolves the gallery URI, and 999 carries a "url" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1000) {
            finish();
        } else if (requestCode == 100) {
            setCanJumpMain(true);
            if (!isMultiDid && DeviceUtils.isObsMessageDev(curDeviceInfo)) {
                showCommonDialog();
                ObsServerApi.automaticByDid(mContext, mDid, newestHandler);
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode != 999) {
                String imagePath = null;
                if (requestCode == 1001) {
                    imagePath = tempFile.getAbsolutePath();
                } else if (requestCode == 1002 && data != null) {
                    Uri uri = data.getData();
                    imagePath = getRealPathFromUri(uri);
                }
                if (imagePath != null) {
                    queryValue2 = "";
                    processedFile = processImage(imagePath);
                    queryMsg();
                } else {
                    ToastUtil.showToast(getResources().getString(com.velleno.p6slite.R.string.image_processing_failed));
                }
            } else {
                String imagePath = data.getStringExtra("url");
                // An http URL is downloaded first. A readable local file is compressed on a worker
                // thread, and the query then runs on the UI thread.
                if (!TextUtils.isEmpty(imagePath)) {
                    if (imagePath.startsWith("http")) {
                        // 处理网络图片
                        showCommonDialog();
                        downloadAndProcessImage(imagePath);
                    } else {
                        // 处理本地图片
                        File file = new File(imagePath);
                        if (file.exists() && file.canRead()) {
                            showCommonDialog();
                            new Thread(() -> {
                                try {
                                    queryValue2 = "";
                                    processedFile = processImage(imagePath);
                                    runOnUiThread(() -> {
                                        dismissCommonDialog();
                                        if (processedFile != null && processedFile.exists()) {
                                            if (pushBean != null) {
                                                type = pushBean.event;
                                                eventId = pushBean.eventId;
                                            }
                                            queryMsg();
                                        } else {
                                            ToastUtil.showToast(getResources().getString(com.velleno.p6slite.R.string.image_processing_failed));
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> {
                                        dismissCommonDialog();
                                        ToastUtil.showToast(getResources().getString(com.velleno.p6slite.R.string.image_processing_failed));
                                    });
                                }
                            }).start();
                        } else {
                            ToastUtil.showToast(getResources().getString(com.velleno.p6slite.R.string.image_processing_failed));
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示无数据视图
     *
     * @param type 错误类型
     */
    private void showNoDataView(final int type) {
        // Type 1 keeps the play button, full-screen button and progress bar; every other type
        // hides them as well.
        ViewControlUtil.showNoDataView(false, noPlaybackControl, iv_background, type);
        if (type != 1) {
            rl_play_back.setVisibility(View.GONE);
            iv_show_fullScreen.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 显示带提示文字的无数据视图
     */
    private void showNoDataView(String text) {
        // Hides all playback controls and the preview and shows the no-data panel with the given
        // text.
        rl_play_back.setVisibility(View.GONE);
        iv_show_fullScreen.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        iv_background.setVisibility(View.GONE);
        noPlaybackControl.setVisibility(View.VISIBLE);
        tv_data_content.setText(text);
    }

    /**
     * Shows the cloud-service promotion in the preview area. Both open buttons go to the purchase
     * page with request code 100. The setCanJumpMain(false) before each launch stops onPause from
     * finishing activities.
     */
    private void showOpenObs(final String did, boolean obsNotOpenForJump) {
        btnOpenObs.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", did);
            intent.putExtra("OBS_TYPE", 0);
            String refUrl = isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg";
            QtPageUtil.collectRefPageName(intent, refUrl);
            setCanJumpMain(false);
            startActivityForResult(intent, 100);
        });
        if (cloudStoreManager == null) {
            cloudStoreManager = new CloudStoreManager(mContext, parent, did, isMultiDid);
            cloudStoreManager.initView();
        }
        cloudStoreManager.showCommonCloudStore();
        CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, 1);
        cloudIvLayout.setVisibility(View.GONE);
        tvCloudTip.setVisibility(View.VISIBLE);
        tvCloudTitle.setText(com.velleno.p6slite.R.string.msg_obs_not_open);
        tvCloudOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmEventUtil.msgDeviceCsClickEvent("立即开通");
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", did);
                // obsNotOpenForJump selects type 3 with OBS_NEXT 0; otherwise type 0.
                if (obsNotOpenForJump) {
                    intent.putExtra("OBS_TYPE", 3);
                    intent.putExtra("OBS_NEXT", 0);
                } else {
                    intent.putExtra("OBS_TYPE", 0);
                }
                String refUrl = isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg";
                QtPageUtil.collectRefPageName(intent, refUrl);
                setCanJumpMain(false);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Hides the cloud-service promotion; showImgWhenClick calls this for every new event.
     */
    private void dismissOpenObs() {
        CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, 0);

    }


    /**
     * Shows the empty-list state. It hides the list, preview and controls, clears the playing row
     * and hides sort and image-search.
     */
    private void showNoPushView() {
        rl_push_no_notification.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        tvEventCount.setVisibility(View.GONE);
        iv_background.setVisibility(View.GONE);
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
     * 播放或者暂停
     */
    private void controlPlayPause() {
        // Playing becomes paused and stops the timer. Paused becomes playing and restarts the
        // timer if playback had begun. In the stopped state nothing changes, but the controller is
        // still called with isPause false.
        boolean isPause = false;
        if (mediaCurState == 1) {
            mediaCurState = 2;
            iv_play_back.setImageResource(com.velleno.p6slite.R.drawable.play_back);
            stopProgressUpdateTimer();
            isPause = true;
        } else if (mediaCurState == 2) {
            mediaCurState = 1;
            iv_play_back.setImageResource(com.velleno.p6slite.R.drawable.play_back_pause);
            if (mPlaybackStartTime != -1) {
                startProgressUpdateTimer();
            }
        }
        recordController.controlPlayPause(isObsPlayback, isPause, pushBean);
    }

    /**
     * Broadcast actions this activity registers are the ones defined by PushRecordController.
     */
    @Override
    protected String[] getActions() {
        return PushRecordController.ACTIONS;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//设置为横屏
            fullScreen = true;
            setRootBackground(com.velleno.p6slite.R.color.live_title_color);
            if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                showLandUi();
            } else {
                newestHandler.sendEmptyMessage(14000);
                MyApplication.showOrHideFullScreen(PushImgActivityNewest.this, true);
                hideCommonTitle();
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
        } else {
            fullScreen = false;
            setRootBackground(com.velleno.p6slite.R.color.white);
            if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                showPortraitUi();
                MyApplication.showOrHideFullScreen(PushImgActivityNewest.this, false);
            } else {
                MyApplication.showOrHideFullScreen(PushImgActivityNewest.this, false);
                newestHandler.sendEmptyMessage(14000);
                commonTitle.setVisibility(View.VISIBLE);
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
                ImmersionBar.with(this)
                        .statusBarColor(com.velleno.p6slite.R.color.white).autoDarkModeEnable(true)
                        .flymeOSStatusBarFontColor(com.velleno.p6slite.R.color.black)
                        .init();
            }
        }
    }

    @Override
    protected void onDestroy() {
        MyApplication.isNotDisconnectAll = false;
        newestHandler.removeCallbacksAndMessages(null);

        if (recordController != null) {
            recordController.onDestroy(isObsPlayback);
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (recordController != null) {
            recordController.playbackStop(isObsPlayback, pushBean);
        }
        if (curDeviceInfo != null && curDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }

        if (recordController != null) {
            // Every low-power device in the controller's map is released from ReConnectManager.
            for (String s : recordController.obsManager.mDeviceInfoMap.keySet()) {
                if (recordController.obsManager.mDeviceInfoMap.get(s) != null && recordController.obsManager.mDeviceInfoMap.get(s).isLowPower) {

                    ReConnectManager.getInstance().releaseForDid(s);
                }
            }
        }

        if (fullScreenImageDialog != null && fullScreenImageDialog.isShowing()) {
            fullScreenImageDialog.dismiss();
        }

        // 清理定时器
        stopProgressUpdateTimer();
        currentPlayingBeanId = null;
        
        // 释放语音识别器相关内存
        releaseSpeechRecognizer();
        
        // 释放AI事件类型控制器
        if (aiEventTypeController != null) {
            aiEventTypeController.release();
        }

        // 释放日期导航器
        if (pushDateNavigatorController != null) {
            pushDateNavigatorController.release();
        }

        super.onDestroy();
    }

    /**
     * Link-device landscape: width is the display height times 16/9, so a 1080 px display height
     * gives 1920 px. The bottom controls and title are hidden and the window goes full screen.
     */
    private void showLandUi() {
        dispMode = 0;
        mBottomControlayout.setVisibility(View.GONE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int DisplayHeight = dm.heightPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        layoutParams.width = DisplayHeight * mLayoutVideoWidth / mLayoutVideoHight;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layoutParams);
        hideCommonTitle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (decorViewGroup != null) {
            decorViewGroup.removeView(statusBarView);
        }
    }

    /**
     * Link-device portrait: full width and height of width times 9/16, so 1080 px gives 607 px.
     * The title and status bar come back.
     */
    private void showPortraitUi() {
        dispMode = 1;
        mBottomControlayout.setVisibility(View.VISIBLE);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int DisplayWidth = dm.widthPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlMonitorContent.getLayoutParams());
        layoutParams.width = DisplayWidth;
        layoutParams.height = DisplayWidth * mLayoutVideoHight / mLayoutVideoWidth;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMonitorContent.setLayoutParams(layoutParams);
        commonTitle.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersionBar.with(this)
                .statusBarColor(com.velleno.p6slite.R.color.white).autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(com.velleno.p6slite.R.color.black)
                .init();
    }

    /**
     * 按横竖屏状态更新监视区域尺寸
     */
    private void updateMonitorContainerLayout() {
        // Full screen fills the parent; otherwise the height stored in onCreate is used again.
        if (rlMonitorContent == null) {
            return;
        }

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        relativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        relativeLayoutParams.height = fullScreen ? RelativeLayout.LayoutParams.MATCH_PARENT : height;
        rlMonitorContent.setLayoutParams(relativeLayoutParams);
    }

    /**
     * 根据横竖屏状态切换底部预览图的拉伸方式
     */
    private void updatePreviewBackgroundScaleMode() {
        // Full screen stretches the preview to fill; portrait keeps its aspect ratio.
        if (iv_background == null) {
            return;
        }
        iv_background.setScaleType(fullScreen ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 检查触摸是否在语音识别区域之外
            if (ll_speech_layout != null && ll_speech_layout.getVisibility() == View.VISIBLE) {
                int touchX = (int) ev.getRawX();
                int touchY = (int) ev.getRawY();
                
                int[] location = new int[2];
                ll_speech_layout.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int width = ll_speech_layout.getWidth();
                int height = ll_speech_layout.getHeight();
                
                // 检查触摸点是否在ll_speech_layout之外
                if (touchX < x || touchX > x + width || touchY < y || touchY > y + height) {
                    // 关闭语音识别视图
                    ll_speech_layout.setVisibility(View.GONE);
                    
                    // 停止语音识别并重置UI
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                        stopSpeechRecognition();
                    } else {
                        resetSpeechUI();
                    }
                    return super.dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                land_iv_back_screen.setVisibility(View.GONE);
                if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                    ImmersionBar.with(this)
                            .statusBarColor(com.velleno.p6slite.R.color.white).autoDarkModeEnable(true)
                            .flymeOSStatusBarFontColor(com.velleno.p6slite.R.color.black)
                            .init();
                }
            } else {
                // 检查语音识别视图是否显示
                if (ll_speech_layout != null && ll_speech_layout.getVisibility() == View.VISIBLE) {
                    // 关闭语音识别视图
                    ll_speech_layout.setVisibility(View.GONE);
                    
                    // 停止语音识别并重置UI
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                        stopSpeechRecognition();
                    } else {
                        resetSpeechUI();
                    }
                    return true;
                }
                if (isCloudReportSource && (isAiSearch || isShowAiSearchResult)) {
                    exitAiSearchToCloudReport();
                    return true;
                }
                if (isMultiDid && isShowAiSearchResult) {
                    showAiSearch();
                    if (!isMultiDid) {
                        rlMonitorContent.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }



    /**
     * Stops any playing or paused recording and resets its timer and icon, then makes targetBean
     * the preview. Events 708, 709, 10112, 211, 212, 10123 and 10106 show an empty preview.
     * Multi-device and P6S pages load the image over the network.
     */
    @Override
    public void showImgWhenClick(PushBean targetBean, int position) {
        currentPlayingBeanId = null;

        if (mediaCurState == 1 || mediaCurState == 2) {
            if (pushBean != null){
                recordController.playbackStop(isObsPlayback, pushBean);
            }
            // 停止进度timer
            stopProgressUpdateTimer();
            mPlaybackStartTime = -1;
            progress = 0;
            mediaCurState = 0;
            iv_play_back.setImageResource(R.drawable.play_back);
            iv_background.setVisibility(View.VISIBLE);
        }
        gifPosition = -1;
        // playPosition is the row that setStartPlayView later marks as playing and that a finished
        // timer shows again.
        playPosition = position;
        if(pushAdapter!=null){
            refreshAdapterView();
        }

        pushBean = targetBean;
        rl_play_back.setVisibility(View.VISIBLE);
        iv_show_fullScreen.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);

        rl_push_no_notification.setVisibility(View.GONE);

    swipeRefreshLayout.setVisibility(View.VISIBLE);
    tvEventCount.setVisibility(View.VISIBLE);

        noPlaybackControl.setVisibility(View.GONE);
        iv_play_back.setImageResource(R.drawable.play_back);
        iv_background.setVisibility(View.VISIBLE);
        // 根据当前背景色类型更新预览背景scaleType
        updatePreviewBackgroundScaleMode();
        dismissOpenObs();

        mediaCurState = 0;
        if ("708".equals(pushBean.event) || "709".equals(pushBean.event) || "10112".equals(pushBean.event)||
                ("211".equals(pushBean.event)||("212".equals(pushBean.event))||("10123".equals(pushBean.event))||("10106".equals(pushBean.event)))){
            showNoDataView("");
        }else if (!TextUtils.isEmpty(targetBean.url)) {
            if (isMultiDid || DeviceUtils.isP6SMessage(curDeviceInfo)) {
                loadImageView2(targetBean, null, targetBean.url, targetBean.spareUrl,targetBean.facePictureUrl, targetBean.spareFacePictureUrl);
            }else {

                // Other single devices read cached files in the folder saveBitmap writes to, in
                // this order: url + eventId, eventId, url + DBID, DBID, each falling back to time
                // when empty. If none exists, the preview keeps its previous image.
                String imgPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";

                String urlImgPath = imgPath + targetBean.did + "/" + targetBean.url + (TextUtils.isEmpty(targetBean.eventId) ? targetBean.time : targetBean.eventId) + ".jpg";
                String timeImgPath = imgPath + targetBean.did + "/" + (TextUtils.isEmpty(targetBean.eventId) ? targetBean.time : targetBean.eventId) + ".jpg";
                String urlImgPathDb = imgPath + targetBean.did + "/" + targetBean.url + (TextUtils.isEmpty(targetBean.DBID) ? targetBean.time : targetBean.DBID) + ".jpg";
                String timeImgPathDb = imgPath + targetBean.did + "/" + (TextUtils.isEmpty(targetBean.DBID) ? targetBean.time : targetBean.DBID) + ".jpg";

                if (new File(urlImgPath).exists()) {
                    Glide.with(mContext).load(urlImgPath).into(iv_background);
                } else if (new File(timeImgPath).exists()) {
                    Glide.with(mContext).load(timeImgPath).into(iv_background);
                } else if (new File(urlImgPathDb).exists()) {
                    Glide.with(mContext).load(urlImgPathDb).into(iv_background);
                } else if (new File(timeImgPathDb).exists()) {
                    Glide.with(mContext).load(timeImgPathDb).into(iv_background);
                }

            }
        }





    }


    /**
     * Stops an active playback, the timer and the progress start, and forgets the playing bean.
     */
    @Override
    public void stopPlay() {
        if (mediaCurState == 1){
            recordController.playbackStop(isObsPlayback, pushBean);
        }

        // 停止进度timer
        stopProgressUpdateTimer();
        mPlaybackStartTime = -1;
        progress = 0;

        // 清除当前播放记录bean的唯一标识
        currentPlayingBeanId = null;
    }

    /**
     * True only for NVRs that subscribe per channel.
     */
    @Override
    public boolean isMultiSubSupport(){
        if (isNVR() && curDeviceInfo.SubscribeByChannel) {
            return true;
        }
        return false;
    }

    /**
     * Reads the user id from "username" + "_userId" in the session, defaulting to -1. The device
     * list copies mDidList, or mDid when the list is empty.
     */
    private void initParam() {
        String userName = session.getString("username", "");
        long userId = session.getLong(userName + "_userId", -1);
        playbackParam=new PushPlaybackParam();
        playbackParam.userId = userId;
        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did=mDid;
        if (mDidList!=null&&!mDidList.isEmpty()){
            playbackParam.didList.clear();
            playbackParam.didList.addAll(mDidList);
        }else if (mDid!=null){
            playbackParam.didList.clear();
            playbackParam.didList.add(mDid);
        }
        playbackParam.channel=0;
        playbackParam.monitor=mSingleMonitor;
        playbackParam.deviceInfo= FList.getInstance().getDeviceInfoById(mDid);
        playbackParam.iavListener=iavListener;
        playbackParam.activity=this;
        if (!TextUtils.isEmpty(cacheVideoPath)){
            playbackParam.cacheVideoPath=cacheVideoPath;
        }


    }


    /**
     * Switches the preview to playing once per started playback, and only when the bean is the one
     * playRecord started, the state is still stopped and progress is 0. Later calls see state 1
     * and change nothing.
     */
    private void setStartPlayView() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        // 检查pushBean是否为null，如果为null则直接返回
        if (pushBean == null) {
            Log.d("PushImgActivity", "setStartPlayView: pushBean is null, return");
            return;
        }

        // 生成当前PushBean的唯一标识
        String currentBeanId = getBeanUniqueId(pushBean);

        //  检查所有必要条件
        if (currentPlayingBeanId != null && currentPlayingBeanId.equals(currentBeanId) &&
                mediaCurState == 0 && progress == 0) {

            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                newestHandler.removeMessages(230);
            }
            mediaCurState = 1;
            iv_play_back.setImageResource(R.drawable.play_back_pause);

            gifPosition = playPosition;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 刷新适配器以隐藏其他条目的开始图标
                    refreshAdapterView();
                    if (iv_background.getVisibility() == View.VISIBLE) {
                        iv_background.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 生成PushBean的唯一标识
     * 使用eventId作为主要标识，如果为空则使用time作为标识
     */
    private String getBeanUniqueId(PushBean pushBean) {
        // Priority: eventId alone, then did + "_" + time, then did + "_" + url, then did + "_" +
        // DBID, then did. For example, empty eventId and time "T" on device "D" gives "D_T".
        if (pushBean == null) {
            return null;
        }
        // 使用eventId作为主要标识
        if (!TextUtils.isEmpty(pushBean.eventId)) {
            return pushBean.eventId;
        }
        // 如果eventId为空，使用time作为标识
        if (!TextUtils.isEmpty(pushBean.time)) {
            return pushBean.did + "_" + pushBean.time;
        }
        // 如果都为空，使用url作为标识
        if (!TextUtils.isEmpty(pushBean.url)) {
            return pushBean.did + "_" + pushBean.url;
        }
        // 如果都为空，使用DBID作为标识
        if (!TextUtils.isEmpty(pushBean.DBID)) {
            return pushBean.did + "_" + pushBean.DBID;
        }
        // 最后使用did作为标识
        return pushBean.did;
    }


    /**
     * 启动进度更新定时器
     */
    private void startProgressUpdateTimer() {
        // Every 100 ms it sets progress to whole seconds since mPlaybackStartTime, so 12 350 ms
        // shows 12. Past max (40 after playRecord) it stops and shows the same event again, which
        // resets playback. It reschedules only while playing, so a pause ends the loop.
        stopProgressUpdateTimer(); // 先停止之前的定时器

        if (mPlaybackStartTime != -1) {
            mProgressUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaCurState == 1 && mPlaybackStartTime != -1) {
                        // 计算实际播放时间
                        long currentTime = System.currentTimeMillis();
                        long elapsedTime = currentTime - mPlaybackStartTime;
                        long seconds = elapsedTime / 1000;

                        if (seconds >= 0 && seconds <= max) {
                            progress = (int) seconds;
                            mProgress.setProgress(progress);
                        } else if (seconds > max) {
                            progress = max;
                            mProgress.setProgress(progress);
                            // 播放完成
                            stopProgressUpdateTimer();
                            if (pushBean != null) {
                                showImgWhenClick(pushBean, playPosition);
                            }
                            return;
                        }
                        
                        // 继续下一次更新（100ms间隔）
                        if (newestHandler != null && mProgressUpdateRunnable != null) {
                            newestHandler.postDelayed(mProgressUpdateRunnable, 100);
                        }
                    }
                }
            };
            if (newestHandler != null) {
                newestHandler.post(mProgressUpdateRunnable);
            }
        }
    }

    /**
     * 停止进度更新定时器
     */
    private void stopProgressUpdateTimer() {
        // Removes the pending tick and forgets it, so a later start cannot stack a second loop.
        if (mProgressUpdateRunnable != null) {
            if (newestHandler != null) {
                newestHandler.removeCallbacks(mProgressUpdateRunnable);
                mProgressUpdateRunnable = null;
            }
        }
    }

    /**
     * Resets the preview to the chosen event, hides the upgrade tip and plays.
     */
    @Override
    public void playBack(PushBean targetBean, int position) {
        if (!checkPlay()) {
            return;
        }
        showImgWhenClick(targetBean, position);

        showUpgradeAiTips(false);

        playRecord();
    }

    /**
     * On a remotely shut-down device only SD-card playback is refused. It records the bean id for
     * setStartPlayView, resets timer and frame stamps, marks the event read, arms the 20 s
     * timeout, shows the wait dialog and sets max to 40 before the controller starts.
     */
    private void playRecord() {
        // 播放前判断设备是否关机
        if (isRemoteShutdown(pushBean != null ? FList.getInstance().getDeviceInfoById(pushBean.did) : null)) {
            if (recordController.obsManager.isSDCardPlayback(pushBean)){
                ToastUtil.showToast(getString(R.string.device_shutdown_current));
                return;
            }
        }

        // 生成当前PushBean的唯一标识
        if (pushBean != null) {
            currentPlayingBeanId = getBeanUniqueId(pushBean);
        }
        // 停止之前的进度定时器
        stopProgressUpdateTimer();
        mPlaybackStartTime = -1;
        start_in_iMsec = -1;
        in_iMsec = 0;

        pushDataController.readEvent(pushBean, playPosition);


        //  20秒后检查播放状态，防止一直加载不出来
        newestHandler.removeMessages(230);
        newestHandler.sendEmptyMessageDelayed(230, 20000);
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
        progress = 0;
        max = 40;
        mProgress.setMax(max);
        recordController.obsManager.playRecord(pushBean);
    }


    /**
     * Refuses with no events or no bean, on a fast repeat tap, for a guest account without
     * playback access, and for events 708, 709 and 10112.
     */
    private boolean checkPlay(){
        if ((pushDataController.showList.size() < 1) || pushBean == null) {
            return false;
        }
        //防止 快速点击播放
        if (DoubleClickAble.isFastDoubleClick()) {
            return false;
        }
        //主子账号权限
        if (DeviceUtils.isGuest(recordController.obsManager.mDeviceInfoMap.get(pushBean.did).getAttr3())) {
            //子账号需要有回放权限才能返回true
            if (!AccessUtils.hasPlaybackAccess(this, recordController.obsManager.mDeviceInfoMap.get(pushBean.did))) {
                ToastUtil.showToast(getString(R.string.permission_no_access));
                return false;
            }
        }
        // 708 709 10112 事件不播放录像
        final String event = pushBean.event;
        if (("708".equals(event)) ||
                ("709".equals(event)) ||
                ("10112".equals(event))){
            return false;
        }
        return true;
    }


    /**
     * A GIF URL takes priority. Otherwise the face picture (with its spare as fallback), then the
     * spare face alone, then the picture (with its spare), then the spare alone. A URL counts when
     * it contains "http".
     */
    @Override
    public void loadImageView1(PushBean pushBean, final PushObsAdapter.ItemViewHolder viewHolder, String facePictureUrl, String spareFacePictureUrl, String pictureUrl, String spareUrl) {
        // 检查GIF URL
        if (!TextUtils.isEmpty(pushBean.gifUrl) && (pushBean.gifUrl.contains("http") || pushBean.gifUrl.contains("https"))) {
            loadGifUrl(pushBean, viewHolder, pushBean.gifUrl);
            return;
        }

        String finalUrl = null;
        String spareUrlToUse = null;
        
        // 第一优先级：facePictureUrl 或 spareFacePictureUrl 存在
        if (!TextUtils.isEmpty(facePictureUrl) && (facePictureUrl.contains("http") || facePictureUrl.contains("https"))) {
            finalUrl = facePictureUrl;
            spareUrlToUse = spareFacePictureUrl;
        } else if (!TextUtils.isEmpty(spareFacePictureUrl) && (spareFacePictureUrl.contains("http") || spareFacePictureUrl.contains("https"))) {
            finalUrl = spareFacePictureUrl;
            spareUrlToUse = null; // 主URL为spareFacePictureUrl时，不需要备份
        }
        // 第二优先级：facePictureUrl或spareFacePictureUrl都不存在，使用pictureUrl作为主要
        else if (!TextUtils.isEmpty(pictureUrl) && (pictureUrl.contains("http") || pictureUrl.contains("https"))) {
            finalUrl = pictureUrl;
            spareUrlToUse = spareUrl;
        }
        // 如果pictureUrl也不存在，尝试使用spareUrl
        else if (!TextUtils.isEmpty(spareUrl) && (spareUrl.contains("http") || spareUrl.contains("https"))) {
            finalUrl = spareUrl;
            spareUrlToUse = null; // 主URL为spareUrl时，不需要备份
        }

        if (null != finalUrl) {
            loadUrl(pushBean, viewHolder, finalUrl, spareUrlToUse);
        }

    }

    /**
     * 加载 GIF URL 到背景图
     */
    private void loadGifUrl(PushBean pushBean, final PushObsAdapter.ItemViewHolder viewHolder, String gifUrl) {
        // 先设置加载动画容器为不可见
        if (viewHolder != null) {
            // The cell's loading layout is hidden before the request.
            viewHolder.zoomLayout.setVisibility(View.GONE);
        }
        // 创建 RequestOptions
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false) // 设置为false，允许使用内存缓存
                .override(800, 600);

        // 获取当前显示的图片作为占位符，避免闪烁
        Drawable currentDrawable = null;
        // The image already shown is used as placeholder and error image, so a reload or failure
        // does not flash blank. A cell without an image gets the stock placeholder.
        if (viewHolder != null) {
            if (viewHolder.ivSnap.getDrawable() != null) {
                currentDrawable = viewHolder.ivSnap.getDrawable();
            } else {
                currentDrawable = getResources().getDrawable(R.drawable.zhanwei);
            }
        } else {
            currentDrawable = iv_background.getDrawable();
        }

        // 设置占位符为当前显示的图片，避免加载时闪烁
        if (currentDrawable != null) {
            options.placeholder(currentDrawable);
            options.error(currentDrawable);
        }

        Glide.with(mContext)
                .asGif() // 指定加载为GIF
                .load(gifUrl)
                .apply(options)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (viewHolder != null) {
                            viewHolder.zoomLayout.setVisibility(View.GONE);
                        }
                        // 大图加载时隐藏以图搜AI按钮
                        if (viewHolder == null && ((isOpenAi|| isMultiDid) && ObsServerApi.messageAi == 1)) {
                            iv_search_ai_by_image.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (viewHolder != null) {
                            viewHolder.zoomLayout.setVisibility(View.GONE);
                        }
                        // 大图加载时隐藏以图搜AI按钮
                        if (viewHolder == null && ((isOpenAi|| isMultiDid) && ObsServerApi.messageAi == 1)) {
                            iv_search_ai_by_image.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into((viewHolder == null) ? iv_background : viewHolder.ivSnap);
    }


    /**
     * With both URLs present, Glide tries the first and falls back to the second through error().
     * The URL that ends up loaded is recorded in backgroundPictureUrl for the preview or
     * addFacePictureUrl for a cell. With one URL, that one is recorded and loaded.
     */
    private void loadUrl(PushBean bean, PushObsAdapter.ItemViewHolder viewHolder, String facePictureUrl, String spareFacePictureUrl) {
        if (viewHolder != null) {
            viewHolder.zoomLayout.setVisibility(View.GONE);
        }

        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        Drawable zhanweiDrawable;
        if (viewHolder != null) {
            if (viewHolder.ivSnap.getDrawable() != null) {
                zhanweiDrawable = viewHolder.ivSnap.getDrawable();
            } else {
                zhanweiDrawable = getResources().getDrawable(R.drawable.zhanwei);
            }
        } else {
            zhanweiDrawable = iv_background.getDrawable();
        }
        if (zhanweiDrawable != null) {
            requestOptions.placeholder(zhanweiDrawable);
            requestOptions.error(zhanweiDrawable);
        }

        if (!TextUtils.isEmpty(facePictureUrl) && !TextUtils.isEmpty(spareFacePictureUrl)) {
            if (viewHolder == null) {
                // The primary is recorded unless the spare was already recorded. A primary load
                // failure switches the record to the spare.
                if (!bean.backgroundPictureUrl.equals(spareFacePictureUrl)) {
                    bean.backgroundPictureUrl = facePictureUrl;
                }
            } else {
                if (!bean.addFacePictureUrl.equals(spareFacePictureUrl)) {
                    bean.addFacePictureUrl = facePictureUrl;
                }
            }
            Glide.with(mContext)
                    .asBitmap()
                    .load(facePictureUrl)
                    .error(Glide.with(mContext)
                            .asBitmap()
                            .load(spareFacePictureUrl)
                            .apply(requestOptions)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    if (viewHolder != null) {
                                        viewHolder.zoomLayout.setVisibility(View.GONE);
                                    }

                                    if (viewHolder == null && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                        iv_search_ai_by_image.setVisibility(View.GONE);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    if (viewHolder != null) {
                                        viewHolder.zoomLayout.setVisibility(View.GONE);
                                    }

                                    // The image-search button shows only for preview loads outside
                                    // cloud-report mode, when AI search is available.
                                    if (viewHolder == null && !isCloudReportSource && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                        iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                    }
                                    return false;
                                }
                            }))
                    .apply(requestOptions)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (viewHolder == null) {
                                bean.backgroundPictureUrl = spareFacePictureUrl;
                            } else {
                                bean.addFacePictureUrl = spareFacePictureUrl;
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (viewHolder != null) {
                                viewHolder.zoomLayout.setVisibility(View.GONE);
                            }

                            if (viewHolder == null && !isCloudReportSource && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                iv_search_ai_by_image.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                    })
                    .into(viewHolder == null ? iv_background : viewHolder.ivSnap);
        } else {
            if (TextUtils.isEmpty(facePictureUrl)) {
                facePictureUrl = spareFacePictureUrl;
            }
            if (viewHolder == null) {
                bean.backgroundPictureUrl = facePictureUrl;
            } else {
                bean.addFacePictureUrl = facePictureUrl;
            }
            if (!TextUtils.isEmpty(facePictureUrl)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(facePictureUrl)
                        .apply(requestOptions)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (viewHolder != null) {
                                    viewHolder.zoomLayout.setVisibility(View.GONE);
                                }
                                if (viewHolder == null && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                    iv_search_ai_by_image.setVisibility(View.GONE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                if (viewHolder != null) {
                                    viewHolder.zoomLayout.setVisibility(View.GONE);
                                }

                                if (viewHolder == null && !isCloudReportSource && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                    iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }
                        })
                        .into(viewHolder == null ? iv_background : viewHolder.ivSnap);
            }
        }
    }

    @Override
    public void saveBitmap(final Bitmap bitmap, final PushBean bean, final String picName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                File file;
                ByteArrayOutputStream os = null;
                try {
                    os = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

                    byte[] bytes = os.toByteArray();
                    String path = getExternalFilesDir(null).getAbsolutePath() + "/" + "p6slite" + "/" + "alarm" + "/";

                    file = FileOperation.createFileByDir(path + bean.did, picName);
                    IOUtils.byte2File(file,bytes); // 增加写入文件
                } catch (Exception e) {
                    Log.e("ImageLoading", "保存图片失败", e);
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Preview order: GIF, picture (with spare), spare picture alone, face picture (with spare),
     * spare face alone. An empty first argument makes loadUrl load the spare.
     */
    @Override
    public void loadImageView2(PushBean bean, PushObsAdapter.ItemViewHolder viewHolder, String pictureUrl, String sparePictureUrl, String facePictureUrl, String spareFacePictureUrl) {
        if (!TextUtils.isEmpty(bean.gifUrl) && (bean.gifUrl.contains("http") || bean.gifUrl.contains("https"))) {
            loadGifUrl(bean, viewHolder, bean.gifUrl);
            return;
        }
        if (!TextUtils.isEmpty(pictureUrl) && (pictureUrl.contains("http") || pictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, pictureUrl, sparePictureUrl);
            return;
        }
        if (!TextUtils.isEmpty(sparePictureUrl) && (sparePictureUrl.contains("http") || sparePictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, "", sparePictureUrl);
            return;
        }
        if (!TextUtils.isEmpty(facePictureUrl) && (facePictureUrl.contains("http") || facePictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, facePictureUrl, spareFacePictureUrl);
            return;
        }
        if (!TextUtils.isEmpty(spareFacePictureUrl) && (spareFacePictureUrl.contains("http") || spareFacePictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, "", spareFacePictureUrl);
        }
    }

    /**
     * 从相机拍照
     */
    @Override
    public void takePhoto() {
        // The camera writes into this temp file through a FileProvider URI; onActivityResult reads
        // tempFile for request code 1001.
        tempFile = new File(getExternalCacheDir(), "temp_" + System.currentTimeMillis() + ".jpg");
        tempUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileProvider", tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intent, 1001);
    }

    /**
     * 从相册选择
     */
    @Override
    public void pickFromGallery() {
        // Sets MyApplication.isNotDisconnectAll before opening the gallery; onDestroy sets it back
        // to false.
        MyApplication.isNotDisconnectAll = true;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1002);
    }

    /**
     * 通过Uri获取文件路径
     * @return 文件路径，查询不到时返回null
     */
    private String getRealPathFromUri(Uri uri) {
        // Reads the DATA column of the picked image, or returns null when the query finds no row.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return null;
    }


    /**
     * 图片处理，旋转、缩放、压缩
     * @return 处理后的文件，出错时返回原文件
     */
    private File processImage(String filePath) {
        // Rotates by the EXIF orientation, subsamples images over 1080 x 1920 and re-encodes JPEG
        // from quality 100 down by 10 until the file is at most 120 KB or quality reaches 10.
        // Example: a 4000 x 3000 file gets inSampleSize max(3.70, 1.56) truncated to 3. Any error
        // returns the original file.
        Bitmap bitmap = null;
        try {
            // 读取图片旋转信息
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }

            // 加载并缩放图片（大图缩放到合理尺寸）
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reading only the bounds gives the size without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;

            // 限制图片最大尺寸（避免处理超大图导致OOM）
            if (width > 1080 || height > 1920) {
                inSampleSize = (int) Math.max((float) width / 1080, (float) height / 1920);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(filePath, options);

            // 旋转图片
            if (rotationAngle != 0 && bitmap != null && !bitmap.isRecycled()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same bitmap, so the source is recycled only when a
                // new one was made.
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle();
                }
                bitmap = rotatedBitmap;
            }

            // 压缩图片（循环压缩至120KB以内，质量最低到10）
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                while (baos.toByteArray().length > 120 * 1024 && quality > 10) {
                    baos.reset();
                    quality -= 10;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }
            }

            // 创建压缩后的缓存文件
            File processedFile = new File(getExternalCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(processedFile);
            fos.write(baos.toByteArray());
            fos.close();

            // 回收Bitmap资源
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            return processedFile;

        } catch (Exception e) {
            e.printStackTrace();
            // 出错时返回原文件
            return new File(filePath);
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    /**
     * 展示图片全屏弹窗
     */
    @Override
    public void showFullScreenImageDialog() {
        // Reuses one dialog and shows the last processed search image when it exists.
        if (fullScreenImageDialog == null) {
            fullScreenImageDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_fullscreen_image);
            fullScreenImageDialog.setCanceledOnTouchOutside(true);
            fullScreenImageDialog.setCancelable(true);
        }
        fullScreenImageDialog.show();
        ImageView ivFull = fullScreenImageDialog.findViewById(R.id.iv_fullscreen_image);
        if (ivFull != null && processedFile != null && processedFile.exists()) {
            Glide.with(mContext).load(processedFile).into(ivFull);
        }
        fullScreenImageDialog.findViewById(R.id.iv_full_image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenImageDialog.dismiss();
            }
        });
    }


    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 10 is the camera permission. A denial offers to ask again, and full grant takes
        // the photo. setCanJumpMain(true) first re-enables finishing in onPause, and
        // setCanJumpMain(false) runs before each new request or camera launch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                setCanJumpMain(true);
                for(int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.permission_camera_content)).setTitle(getResources().getString(R.string.tips))
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setCanJumpMain(false);
                                        ActivityCompat.requestPermissions(PushImgActivityNewest.this, mPermissions,
                                                10);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    }
                }
                setCanJumpMain(false);
                takePhoto();
                break;
        }
    }

    /**
     * 显示AI搜索弹窗
     */
    private void showAiSelectPopup(View anchor) {
        // The popup is created once with the first anchor. Its choices switch between AI search
        // and name/plate keyword search, resetting the other mode.
        if (aiSelectPopupWindow == null) {
            aiSelectPopupWindow = new AiSelectPopupWindow(this, anchor);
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
                    ll_select.setVisibility(View.VISIBLE);
                    iv_select_search.setVisibility(View.GONE);
                    et_search.setHint(getString(R.string.hint_please_input));
                }
            });
        }
        aiSelectPopupWindow.show();
    }


    /**
     * Registers the recognition callbacks and fetches a token early. The SDK itself is initialised
     * later, when a token is present.
     */
    private void initSpeechRecognizer() {
        mSpeechHandler = new Handler(Looper.getMainLooper());
        mSpeechRecognizer = new AliyunSpeechRecognizer(this);
        mSpeechRecognizer.setOnRecognizeListener(new AliyunSpeechRecognizer.OnRecognizeListener() {
            @Override
            public void onPartialResult(String result) {
                // Partial results replace the text. When no text can be extracted the raw result
                // is kept but not shown.
                String text = extractRecognizedText(result);
                if (!TextUtils.isEmpty(text)) {
                    mRecognizedText = text;
                    tv_speech_recognition_tips1.setText(text);
                } else {
                    // JSON 解析失败时，保留原始结果作为后备方案
                    mRecognizedText = result;
                }
            }

            @Override
            public void onFinalResult(String result) {
                String text = extractRecognizedText(result);
                if (!TextUtils.isEmpty(text)) {
                    mRecognizedText = text;
                    tv_speech_recognition_tips1.setText(text);
                } else if (!TextUtils.isEmpty(result)) {
                    // JSON 解析失败时，保留原始结果作为后备方案
                    mRecognizedText = result;
                }
            }

            @Override
            public void onSentenceStart() {
                // A new sentence clears the text collected so far.
                mRecognizedText = "";
            }

            @Override
            public void onSentenceEnd() {
            }

            @Override
            public void onVadStart() {
            }

            @Override
            public void onVadEnd() {
            }

            @Override
            public void onComplete() {
                // Completion and errors end recognition on the UI thread; errors with a non-zero
                // code also show a toast.
                runOnUiThread(() -> {
                    stopSpeechRecognition();
                });
            }

            @Override
            public void onAudioRMSChanged(float volume) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(() -> {
                    if (errorCode != 0) {
                        ToastUtil.showToast(PushImgActivityNewest.this, errorMsg);
                    }
                    stopSpeechRecognition();
                });
            }
        });
        // Fetch the token in advance
        getAliyunToken();
    }


    /**
     * Without a valid token it fetches one first and starts only if the token is then valid;
     * otherwise it shows a toast.
     */
    private void startSpeechRecognition() {
        if (!isTokenValid()) {
            getAliyunToken(new Runnable() {
                @Override
                public void run() {
                    if (isTokenValid()) {
                        doStartSpeechRecognition();
                    } else {
                        ToastUtil.showToast(PushImgActivityNewest.this, getString(R.string.speech_recognition_tips4));
                    }
                }
            });
            return;
        }

        doStartSpeechRecognition();
    }


    /**
     * An SDK that is not initialised, or failed last time, is initialised first and this method
     * runs again on success. A second tap during init only shows a toast. A running recognition is
     * left alone. A successful start shows the animation and stops on its own after 10 s.
     */
    private void doStartSpeechRecognition() {
        if (mSpeechRecognizer == null) {
            ToastUtil.showToast(this, getString(R.string.speech_recognition_tips6));
            return;
        }

        // Not ready yet: initialize the SDK first, then start again
        if (!mSpeechRecognizer.isInitialized() || mInitFailed) {
            if (mIsInitializing) {
                ToastUtil.showToast(this, getString(R.string.speech_recognition_tips6));
                return;
            }
            if (!isTokenValid()) {
                getAliyunToken(new Runnable() {
                    @Override
                    public void run() {
                        if (isTokenValid()) {
                            initializeSpeechSDK(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                                        doStartSpeechRecognition();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                initializeSpeechSDK(new Runnable() {
                    @Override
                    public void run() {
                        if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                            doStartSpeechRecognition();
                        }
                    }
                });
            }
            return;
        }

        if (mSpeechRecognizer.isRecognizing()) {
            return;
        }

        mRecognizedText = "";
        tv_speech_tips.setVisibility(View.GONE);
        tv_speech_recognition_tips2.setVisibility(View.GONE);
        tv_speech_recognition_tips1.setText(R.string.speech_recognition_tips3);
        iv_speech_gif.setVisibility(View.VISIBLE);
        ((AnimationDrawable) iv_speech_gif.getDrawable()).start();
        ll_speech_layout.setVisibility(View.VISIBLE);

        boolean success = mSpeechRecognizer.startRecognize();
        if (!success) {
            // A start that fails puts the panel back to its idle state.
            resetSpeechUI();
            return;
        }

        // Stop automatically after 10 seconds
        mSpeechTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                stopSpeechRecognition();
            }
        };
        mSpeechHandler.postDelayed(mSpeechTimeoutRunnable, 10 * 1000);
    }


    /**
     * Stops the SDK and the 10 s timer, hides the panel and writes the recognized text into
     * et_search2 with the cursor at the end, which runs the box's text watcher.
     */
    private void stopSpeechRecognition() {
        if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
            mSpeechRecognizer.stopRecognize();
        }

        if (mSpeechTimeoutRunnable != null) {
            mSpeechHandler.removeCallbacks(mSpeechTimeoutRunnable);
            mSpeechTimeoutRunnable = null;
        }

        if (iv_speech_gif != null && iv_speech_gif.getDrawable() != null) {
            ((AnimationDrawable) iv_speech_gif.getDrawable()).stop();
        }

        ll_speech_layout.setVisibility(View.GONE);
        resetSpeechUI();

        // Put the recognized text into the search box
        if (!TextUtils.isEmpty(mRecognizedText)) {
            et_search2.setText(mRecognizedText);
            et_search2.setSelection(mRecognizedText.length());
        }
    }


    /**
     * Idle panel: prompt text and tips shown, animation hidden.
     */
    private void resetSpeechUI() {
        tv_speech_recognition_tips1.setText(R.string.speech_recognition_tips1);
        tv_speech_tips.setVisibility(View.VISIBLE);
        tv_speech_recognition_tips2.setVisibility(View.VISIBLE);
        iv_speech_gif.setVisibility(View.GONE);
    }


    /**
     * Cancels the timeout, stops the animation, releases the SDK and clears the init flags;
     * onDestroy calls it.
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
        mIsInitializing = false;
        mInitFailed = false;
    }


    /**
     * Fetches appKey, token and expireTime. With all three present, they are stored and the SDK is
     * initialised, which runs the callback on success. Any other outcome runs the callback at
     * once, and the callback checks isTokenValid itself.
     */
    private void getAliyunToken(final Runnable callback) {
        if (mIsGettingToken) {
            // A request is already running; try the callback again later
            if (callback != null) {
                // The callback is retried after 500 ms without a new request, by which time the
                // running request may have stored a token.
                mSpeechHandler.postDelayed(callback, 500);
            }
            return;
        }

        mIsGettingToken = true;

        String url = HttpConst.getUrl("/cloud/ali-tts-token");


        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String result) {
                mIsGettingToken = false;
                
                if (isFinishing() || isDestroyed()) {
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.optInt("code", -1);

                    if (code == 200) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        if (data != null) {
                            String appKey = data.optString("appKey", "");
                            String token = data.optString("token", "");
                            long expireTime = data.optLong("expireTime", 0);


                            if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token) && expireTime > 0) {
                                mAliyunAppKey = appKey;
                                mAliyunToken = token;
                                mTokenExpireTime = expireTime;
                                initializeSpeechSDK(callback);
                                return;
                            }
                        }
                    }
                    
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                } catch (JSONException e) {
                    mIsGettingToken = false;
                    e.printStackTrace();
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                mIsGettingToken = false;
                if (isFinishing() || isDestroyed()) {
                    return true;
                }
                
                if (callback != null) {
                    runOnUiThread(callback);
                }
                return true;
            }
        });
    }


    /**
     * Token fetch without a follow-up action.
     */
    private void getAliyunToken() {
        getAliyunToken(null);
    }


    /**
     * Needs token and key, and treats the token as expired 300 s early. Example: expiry 10 000 and
     * current time 9 800 gives 9 800 + 300 = 10 100, which is not below 10 000, so the token is
     * invalid.
     */
    private boolean isTokenValid() {
        if (TextUtils.isEmpty(mAliyunToken) || TextUtils.isEmpty(mAliyunAppKey)) {
            return false;
        }
        // Treat the token as expired 5 minutes early
        long currentTime = System.currentTimeMillis() / 1000;
        return mTokenExpireTime > currentTime + 300;
    }


    /**
     * Sets the init listener, then initialises on a worker thread with the stored key and token
     * and a log folder. Only success runs the callback; failure only sets mInitFailed, so the next
     * start attempt initialises again.
     */
    private void initializeSpeechSDK(final Runnable callback) {
        if (isFinishing() || isDestroyed()) {
            if (callback != null) {
                runOnUiThread(callback);
            }
            return;
        }

        if (TextUtils.isEmpty(mAliyunToken) || TextUtils.isEmpty(mAliyunAppKey)) {
            if (callback != null) {
                runOnUiThread(callback);
            }
            return;
        }

        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = new AliyunSpeechRecognizer(this);
        }

        mIsInitializing = true;
        mInitFailed = false;


        mSpeechRecognizer.setOnInitializeListener(new AliyunSpeechRecognizer.OnInitializeListener() {
            @Override
            public void onInitializeSuccess() {
                mIsInitializing = false;
                mInitFailed = false;

                if (callback != null) {
                    runOnUiThread(callback);
                }
            }

            @Override
            public void onInitializeFailed(int errorCode, String errorMsg) {
                mIsInitializing = false;
                mInitFailed = true;
            }
        });


        new Thread(() -> {
            if (isFinishing() || isDestroyed()) {
                mIsInitializing = false;
                mInitFailed = true;
                return;
            }

            if (mSpeechRecognizer == null) {
                mIsInitializing = false;
                mInitFailed = true;
                return;
            }

            String debugPath = getExternalFilesDir(null).getAbsolutePath() + "/aliyun_nui_logs";
            File dir = new File(debugPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            // Release an earlier instance before initializing again
            if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                if (mSpeechRecognizer.isRecognizing()) {
                    mSpeechRecognizer.stopRecognize();
                }
                mSpeechRecognizer.release();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            if (mSpeechRecognizer != null && !isFinishing() && !isDestroyed()) {
                mSpeechRecognizer.initialize(mAliyunAppKey, mAliyunToken, "", debugPath);
            } else {
                mIsInitializing = false;
                mInitFailed = true;
            }
        }).start();
    }


    /**
     * Looks in payload.result, then payload.fixed_result, then payload.unfixed_result, then the
     * top-level result. Input that is empty or not JSON gives "". Example:
     * {"payload":{"result":"hi"}} gives "hi".
     */
    private String extractRecognizedText(String result) {
        if (TextUtils.isEmpty(result)) {
            return "";
        }

        try {

            JSONObject jsonObj = new JSONObject(result);
            
            // 阿里云返回的是payload方式
            JSONObject payload = jsonObj.optJSONObject("payload");
            if (payload != null) {
                String payloadResult = payload.optString("result");
                if (!TextUtils.isEmpty(payloadResult)) {
                    return payloadResult;
                }
                // 如果result为空，尝试fixed_result或unfixed_result
                String fixedResult = payload.optString("fixed_result");
                if (!TextUtils.isEmpty(fixedResult)) {
                    return fixedResult;
                }
                String unfixedResult = payload.optString("unfixed_result");
                if (!TextUtils.isEmpty(unfixedResult)) {
                    return unfixedResult;
                }
            }
            
            // 兜底逻辑：读取顶层的 result
            return jsonObj.optString("result", "");
        } catch (JSONException e) {
        }

        return "";
    }

    /**
     * Skipped for a remotely shut-down device. Otherwise it turns on offline processing and asks
     * ReConnectManager to reconnect the current event's low-power device.
     */
    @Override
    protected void reLoginAgain() {
        if (isRemoteShutdown(pushBean != null ? FList.getInstance().getDeviceInfoById(pushBean.did) : null)) {
            return;
        }
        enableOfflineProcess = true;
        ReConnectManager.getInstance().lowPowerReconnAgainForDid(pushBean.did);
    }

    /**
     * Five title taps within 2000 ms show the device's cloud message error code. Example: if the
     * oldest of the last five taps was 1 800 ms ago, the check passes; if it was 2 100 ms ago, it
     * does not.
     */
    @Override
    protected void clickToShowDialog() {

        // Show the cloud message error code after several quick clicks within 2 seconds
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
            if (TextUtils.isEmpty(mDid)) return;
            CmdCloudErrorCode cmdCloudErrorCode = new CmdCloudErrorCode(mCmdManager);
            cmdCloudErrorCode.getErrorCode(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xmlMsg, Intent intent) {
                    try {
                        CloudMessageErrorCodeBean bean = EasyGson.fromXml(xmlMsg, CloudMessageErrorCodeBean.class);
                        // Only the first error entry of the parsed XML is shown; parse errors are
                        // logged and ignored.
                        if (bean != null && null != bean.CloudMessageErrorCodeInfo && !bean.CloudMessageErrorCodeInfo.isEmpty()) {
                            CloudMessageErrorCodeBean.CloudMessageErrorCodeInfoBean errBean = bean.CloudMessageErrorCodeInfo.get(0);
                            if (errBean != null) {
                                String err = errBean.ErrorCode;
                                showErrorCodeDialog(err);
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

    /**
     * Only one dialog at a time. It shows a title with the code and a single confirm button.
     */
    private void showErrorCodeDialog(String text) {
        if (errorCodeDialog != null && errorCodeDialog.isShowing()) {
            return;
        }
        errorCodeDialog = new CustomDialog(mContext);
        errorCodeDialog.setTitle(getString(R.string.cloud_message_state) + text);
        errorCodeDialog.setShowContent(false);
        errorCodeDialog.setCanceledOnTouchOutside(false);
        errorCodeDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
            }

            @Override
            public void onCancel(CustomDialog customDialog) {
            }
        });
        errorCodeDialog.show();
        errorCodeDialog.hideCancel();
    }

    /**
     * Starts the analytics page for the mode and sets the device page properties.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isMultiDid) {
            QtInitConfig.getInstance().onPageStart("messages_cloud_ai_search_pg");
        } else {
            QtInitConfig.getInstance().onPageStart("messages_device_pg");
        }
        AlarmEventUtil.setMsgDevicePageProperty(curDeviceInfo);
    }

    /**
     * Cloud AI messages count as open only when both the device has AI open and the server turns
     * message AI on.
     */
    private boolean isOpenCloudMsg() {
        return (isOpenAi && ObsServerApi.messageAi == 1);
    }

    /**
     * Opens the purchase page without waiting for a result. Type 4 applies to non-NVR devices with
     * message AI on and historyOpenAi 0; every other device gets 0.
     */
    public void gotoBuyObs() {
        setCanJumpMain(false);
        Intent intent = new Intent(this, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", mDid);
        int type = 0;
        if (!isNVR()) {
            if (ObsServerApi.messageAi == 1) {
                if (historyOpenAi == 0) {
                    type = 4;
                }
            }
        }
        intent.putExtra("OBS_TYPE", type);
        intent.putExtra("isObsPush", true);
        QtPageUtil.collectRefPageName(intent, "messages_pg");
        startActivity(intent);
    }

    /**
     * Actions that stay available in cloud-report AI list mode: play, full screen, leaving
     * landscape and the large-image view.
     */
    private boolean isCloudReportPlaybackAction(int viewId) {
        return viewId == R.id.rl_play_back
                || viewId == R.id.iv_show_fullScreen
                || viewId == R.id.land_iv_back_screen
                || viewId == R.id.iv_zoom
                || viewId == R.id.tv_default_screen;
    }

    /**
     * Layout inflated for this page.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_img_newest;
    }

    @Override
    protected boolean shouldHandlePageCallbacksIndependently() {
        return true;
    }
}

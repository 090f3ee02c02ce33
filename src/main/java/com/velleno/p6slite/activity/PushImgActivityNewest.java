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

/**
 * Adds playback progress tracking, AI status handling and cloud report extras to
 * PushImgActivityNew. Timers and UI updates all go through newestHandler on the main looper.
 */
public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {
    private static final String EXTRA_CLOUD_REPORT_EVENT_TYPE = "cloud_report_event_type";
    private static final String EXTRA_CLOUD_REPORT_MESSAGE_LIST = "cloud_report_message_list";
    private static final String EXTRA_CLOUD_REPORT_SOURCE = "is_cloud_report_source";
    public static final int LV_UPDATE = 0x3e9;
    private static final int PERMISSION_REQUEST_CODE = 10;
    private static final int PROGRESS_REFRESH = 6;
    private static final int PROGRESS_UPDATE_INTERVAL = 100;
    private static final int REMOTE_PLAYBACK_START = 230;
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_CODE_OPEN_OBS = 100;
    private static final int REQUEST_GALLERY = 1002;
    private static final int SHOW_REPORT_DEVICE_VISIBLE = 1;
    private static final int SPEECH_TIMEOUT = 10 * 1000;
    private static final long TOKEN_REFRESH_BUFFER = 300L;
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    private static final int UPDATE_SEEKBAR = 4;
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
    private ArrayList<String> mDidList;
    private Runnable mProgressUpdateRunnable;
    private Monitor mSingleMonitor;
    private Handler mSpeechHandler;
    private AliyunSpeechRecognizer mSpeechRecognizer;
    private Runnable mSpeechTimeoutRunnable;
    private LinearLayout noPlaybackControl;
    private View parent;
    private PushPlaybackParam playbackParam;
    private File processedFile;
    private PromotionAdapter promotionAdapter;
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
    private int selectedAiEventCode;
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
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    /**
     * Holds one of MEDIA_STATE_STOPPED, MEDIA_STATE_PLAYING or MEDIA_STATE_PAUSED, and starts as
     * stopped.
     */
    private int mediaCurState = 0;
    private boolean fullScreen = false;
    private String currentPlayingBeanId = null;
    /**
     * Default video layout ratio of 16:9.
     */
    private int mLayoutVideoWidth = 16;
    private int mLayoutVideoHight = 9;
    private int dispMode = 0;
    private boolean isSortScore = true;
    private boolean isShowAiSearchResult = false;
    private boolean isShowPhotoDialog = false;
    private boolean queryMsgTag = false;
    private boolean isDelete = false;
    private boolean isPromotionEligible = true;
    private boolean isPromotionRequested = false;
    private boolean hasReceivedInitialEventList = false;
    private String mRecognizedText = "";
    private String mAliyunAppKey = "";
    private String mAliyunToken = "";
    private long mTokenExpireTime = 0L;
    private boolean mIsGettingToken = false;
    private boolean mIsInitializing = false;
    private boolean mInitFailed = false;
    private long[] mHits = new long[5];
    private boolean isCloudReportSource = false;
    private final ArrayList<CloudDailyReportDetailMessageItem> cloudReportMessageList = new ArrayList<>();
    private String[] mPermissions = new String[]{"android.permission.CAMERA"};
    private int progress = 0;
    private boolean pendingShowUpgradeAiTips = false;
    private boolean pendingShowUpgradeAiTipsValue = false;
    // 主线程消息：进度条、回放超时、AI 状态查询结果与列表刷新
    private final Handler newestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SEEKBAR:
                    // Skips setProgress when the value has not changed.
                    if (msg.arg1 == mProgress.getProgress()) {
                        return;
                    } else {
                        mProgress.setProgress(msg.arg1);
                    }
                    break;

                // Each message advances progress by one step. The bar stops at max, and only the
                // step that reaches max exactly schedules showImgWhenClick.
                case PROGRESS_REFRESH:
                    progress++;
                    if (progress <= max) {
                        mProgress.setProgress(progress);
                    }
                    if (progress == max) {
                        // Created while running on the main looper, so the delayed task also runs
                        // on the main thread.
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
                    // The timeout acts only if the loading dialog is still up. If a result already
                    // closed it, the removeMessages calls in recordCallback keep this from firing.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        // Every link is checked so the map lookup below cannot return null.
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
                    updateMonitorContainerLayout();
                    updatePreviewBackgroundScaleMode();
                    break;

                // Only the first entry of the returned AutomaticInfo is used. A null result, a
                // missing or empty entry list, or a null first entry closes the dialog and ends
                // handling.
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
                                // All state fields are assigned before the adapter, AI event and
                                // promotion refreshes below, so those calls run with the new
                                // values.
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
                                if (isOpenCloudMsg()) {
                                    removePromotion();
                                } else {
                                    loadPromotionIfNeeded();
                                }
                                // An upgrade-tips request made before this status arrived is kept
                                // until now. The flag is cleared before showing, so the tips
                                // appear only once per request.
                                if (pendingShowUpgradeAiTips) {
                                    pendingShowUpgradeAiTips = false;
                                    showUpgradeAiTips(pendingShowUpgradeAiTipsValue);
                                }
                            } else {
                                dismissCommonDialog();
                                return;
                            }
                        }

                        // AI search is set up only when AI is open for the device and
                        // ObsServerApi.messageAi is 1. Otherwise the dialog is closed here.
                        if (!isOpenAi || ObsServerApi.messageAi != 1) {
                            dismissCommonDialog();
                            return;
                        }
                        //显示AI搜索Icon，调用猜关键字接口
                        iv_push_ai_search_back.setVisibility(View.VISIBLE);
                        iv_push_ai_search_back.setOnClickListener(PushImgActivityNewest.this);
                        //AI搜索猜关键字
                        ArrayList<String> nameLists = new ArrayList<>();
                        // mDidList must be set before this message arrives. Devices not found in
                        // FList, or with an empty deviceType, are skipped, and duplicate types are
                        // kept.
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
                // The status query finished without usable data, so only the dialog is closed.
                case 636:
                    dismissCommonDialog();
                    return;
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
            // This fires once, when progress equals max exactly. The 500 ms delay lets the full
            // bar show before the current entry is shown again.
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
    PushRecordCallback recordCallback = new PushRecordCallback() {
        @Override
        public void sdcardPlayback() {
            recordController.obsManager.playSDRecord(pushBean);
        }

        @Override
        public void showNoDataView(String text) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                // Drops the pending timeout so it cannot stop playback or mark the device after a
                // result has arrived.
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
            // Type 3266 marks the playback as OBS. Any other type clears the flag.
            if (type == 3266) {
                isObsPlayback = true;
                return;
            }
            isObsPlayback = false;
        }

        @Override
        public void updateMoreDataAVInfoDate(long time) {
            setStartPlayView();
            // -1 marks playback as not started. Only the first callback records the start time,
            // zeroes the seek bar and starts the timer, so later callbacks never restart it.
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
            // Counts only while mediaCurState is MEDIA_STATE_PLAYING and the timestamp has
            // actually changed, so repeated callbacks for one frame are skipped.
            if (mediaCurState == 1 && PushImgActivityNewest.this.in_iMsec != in_iMsec) {
                PushImgActivityNewest.this.in_iMsec = in_iMsec;
                // 首帧或时间戳回退/跳出范围时重新记录起点
                if (start_in_iMsec == -1
                        || in_iMsec - start_in_iMsec < 0
                        || in_iMsec - start_in_iMsec > max) {
                    start_in_iMsec = in_iMsec;
                }
                // The frame that sets the base sends nothing, and timestamps of zero or below are
                // ignored. Only a later, positive timestamp posts PROGRESS_REFRESH.
                if (PushImgActivityNewest.this.in_iMsec != start_in_iMsec
                        && PushImgActivityNewest.this.in_iMsec > 0) {
                    int elapsed = PushImgActivityNewest.this.in_iMsec - start_in_iMsec;
                    // Posted through newestHandler so the seek bar changes on the main looper.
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
     * The last timestamp seen and the base that progress is measured from. -1 means no base has
     * been set yet.
     */
    private int in_iMsec = 0;
    private int start_in_iMsec = -1;
    // 播放开始时间，-1 表示尚未开始
    private long mPlaybackStartTime = -1L;
}

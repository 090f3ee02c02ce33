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

public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener {
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    private static final int REQUEST_CODE_OPEN_OBS = 100;

    private static final int UPDATE_SEEKBAR = 4;
    private static final int PROGRESS_REFRESH = 6;
    private static final int REMOTE_PLAYBACK_START = 230;

    private int mediaCurState = MEDIA_STATE_STOPPED;
    public RelativeLayout mPlayLoadingLayout;
    public ProgressBar mProgress;
    SmartRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    public Dialog exitDialog;

    /**
     * Length of one playback in progress steps, and the bar's upper limit. Reaching it returns to
     * the image 500 ms later.
     */
    public int max = 40;//表示一次播放时长,
    private boolean fullScreen = false;
    /**
     * -1 means no item is selected.
     */
    public int gifPosition = -1;
    public int playPosition = -1;
    public boolean isSet = false;
    public boolean isSub = false;
    public boolean isQueryMsg = false;
    public boolean isSearch = false;
    public boolean isAiSearch = false;
    public boolean isToSearch = false;
    public boolean isToAiSearch = false;
    public boolean isGetEventRefresh = false;

    public boolean isObsPlayback = false;

    public SharedPreferences session;
    private String currentPlayingBeanId = null;

    private LinearLayout mBottomControlayout;

    private PushRecordController recordController;
    private PushDataController pushDataController;
    private CloudStoreManager cloudStoreManager;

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
    private ImageView iv_play_back;
    private View parent;
    public ImageView iv_background;
    private ImageView iv_close;
    private ImageView iv_zoom;
    /**
     * Default 16:9 ratio for the video area.
     */
    private int mLayoutVideoWidth = 16;
    private int mLayoutVideoHight = 9;
    public TextView tv_filter_interval;
    public TextView tvEventCount;
    private ImageView iv_all_time;
    private ImageView iv_date;
    private LinearLayout ll_time;
    private ImageView iv_channel;
    private LinearLayout ll_type;

    public ArrayList<String> channelList = new ArrayList<>();
    private int dispMode = 0;
    private KeyboardUtils keyboardUtils;
    private InputMethodManager imm;
    private AiSelectPopupWindow aiSelectPopupWindow;
    private int height;

    private PushPlaybackParam playbackParam;
    private LinearLayout rl_push_no_notification;
    private CustomDialog errorCodeDialog;

    public RecyclerView.Adapter<?> pushAdapter;
    private RelativeLayout iv_show_fullScreen;
    public DeviceInfo curDeviceInfo;
    public String type;
    public String eventId;
    public String queryValue2;
    public boolean isFinishing;
    private PushBean pushBean;
    private Monitor mSingleMonitor;
    private LinearLayout noPlaybackControl;
    private ArrayList<String> mDidList;

    public boolean isMultiDid = false;
    private boolean isSortScore = true;
    private boolean isShowAiSearchResult = false;
    private boolean isKey2Call;
    private File tempFile;
    private boolean isShowPhotoDialog = false;

    //ai语音输入
    private ImageView iv_long_press_speech, iv_speech_gif, iv_speech;
    private TextView tv_speech_tips, tv_speech_recognition_tips1, tv_speech_recognition_tips2;
    private RelativeLayout speech_close;
    private LinearLayout ll_speech_layout;
    private ImageView land_iv_back_screen;

    private String mRecognizedText = "";

    private LinearLayout ll_top;
    private boolean queryMsgTag = false;
    private boolean isDelete = false;
    public boolean isEngineeredMode = false;

    private ImageView iv_image;
    private RelativeLayout rl_image;

    private CustomDialogFullScreen fullScreenImageDialog;
    
    private long[] mHits = new long[5];

    private TextView tv_search_ai_help;
    
    private File processedFile;

    static private String cacheVideoPath;

    private FlowLayout flowLayout;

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

    private boolean pendingShowUpgradeAiTips = false;
    private boolean pendingShowUpgradeAiTipsValue = false;

    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_GALLERY = 1002;
    /**
     * Used as a Handler msg.what; it only needs to differ from the other codes handled in
     * mHandler.
     */
    public static final int LV_UPDATE = 1001;
    //动态权限
    private static final int PERMISSION_REQUEST_CODE = 10;
    private String[] mPermissions = {Manifest.permission.CAMERA};

    // 语音识别相关
    private AliyunSpeechRecognizer mSpeechRecognizer;
    private String mAliyunAppKey = "";
    private String mAliyunToken = "";
    /**
     * Stored in seconds, so it is compared against TOKEN_REFRESH_BUFFER, which is 5 * 60 = 300
     * seconds.
     */
    private long mTokenExpireTime = 0; // Token过期时间戳（秒）
    private static final long TOKEN_REFRESH_BUFFER = 5 * 60; // 提前5分钟刷新
    private boolean mIsGettingToken = false; // 防止重复请求Token
    private boolean mIsInitializing = false; // 标记是否正在初始化SDK
    private boolean mInitFailed = false; // 标记初始化是否失败
    private static final int SPEECH_TIMEOUT = 10000; // 10秒超时
    private Handler mSpeechHandler;
    private Runnable mSpeechTimeoutRunnable;

    /**
     * -1L means no playback data has been received yet.
     */
    private long mPlaybackStartTime = -1L;

    private Uri tempUri;

    private int progress = 0;

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LV_UPDATE:
                    stopRefresh();
                    break;
                case UPDATE_SEEKBAR://更新进度条
                    // Skips the update when the bar already shows this value.
                    if (msg.arg1 != mProgress.getProgress()) {
                        mProgress.setProgress(msg.arg1);
                    }
                    break;
                case PROGRESS_REFRESH://自定义进度条
                    // Each message advances the bar by exactly one step. arg1 is not read here, so
                    // the value sent with PROGRESS_REFRESH does not set the position.
                    progress++;
                    if (progress <= max) {
                        mProgress.setProgress(progress);
                    }
                    // The equality test schedules the switch back to the image only once. Later
                    // messages push progress past max and do not schedule it again until progress
                    // is reset to 0.
                    if (progress == max) {
                        // Created on the main thread inside handleMessage, so the delayed switch
                        // to the image also runs on the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showImgWhenClick(pushBean, playPosition);
                            }
                        }, 500);

                    }
                    break;
                // This message acts as a timeout. If the exit dialog is still up when it arrives,
                // playback never started. Playback is stopped, the device is marked with status 2
                // and a reconnect is started, and then the timeout toast is shown.
                case REMOTE_PLAYBACK_START:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        // The device must be found in mDidInfoMap before anything is stopped;
                        // otherwise only the dialog and the toast are handled.
                        if (pushBean != null && recordController != null && recordController.obsManager != null
                                && recordController.obsManager.mDeviceInfoMap != null
                                && recordController.obsManager.mDeviceInfoMap.get(pushBean.did) != null) {
                            recordController.playbackStop(isObsPlayback, pushBean);
                            DeviceInfo deviceInfo = recordController.obsManager.mDeviceInfoMap.get(pushBean.did);
                            // Low-power devices and Link devices are left alone and get no status
                            // change or reconnect.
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
                // Only the first entry of the parsed reply is used. A missing bundle, an empty
                // entry list or a null entry each dismisses the common dialog.
                case 635:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String serialResponse = bundle.getString("data");
                        AutomaticInfo automaticInfo = GsonUtils.fromJson(serialResponse, AutomaticInfo.class);
                        if (automaticInfo != null) {
                            if (automaticInfo.getEntries() != null && automaticInfo.getEntries().size() > 0) {
                                AutomaticInfo.Entries entries = automaticInfo.getEntries().get(0);
                                if (entries == null) {
                                    dismissCommonDialog();
                                    return;
                                }
                                historyOpenAi = entries.historyOpenAi;
                                isOpen = entries.isOpen();
                                isDue = entries.getIsDue();
                                isOpenAi = entries.isOpenAi() == 1 ? true : false;
                                isUpgradeAi = entries.getUpgradeAi() == 1 ? true : false;
                                remain = entries.getRemain();
                                orderCategory = entries.getOrderCategory();
                                updateAdapterList();
                                // The flag is cleared before the tips are shown so the pending
                                // request is shown only once, with the value stored when it was
                                // deferred.
                                if (pendingShowUpgradeAiTips) {
                                    pendingShowUpgradeAiTips = false;
                                    showUpgradeAiTips(pendingShowUpgradeAiTipsValue);
                                }
                                // AI search needs both the device's isOpenAi and
                                // ObsServerApi.messageAi == 1. mDidList must be non-null here. The
                                // common dialog is not dismissed on this branch.
                                if (isOpenAi && ObsServerApi.messageAi == 1) {
                                    iv_search_ai.setVisibility(View.VISIBLE);
                                    iv_search_ai.setOnClickListener(PushImgActivityNew.this);
                                    iv_push_ai_search_back.setVisibility(View.VISIBLE);
                                    iv_push_ai_search_back.setOnClickListener(PushImgActivityNew.this);

                                    ArrayList<String> deviceTypeList = new ArrayList<>();
                                    // Devices missing from FList or with an empty type are
                                    // skipped, so the list may be shorter than mDidList.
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
                // A failed query for the same request only dismisses the dialog.
                case 636:
                    dismissCommonDialog();
                    break;
            
            }
        }
    };

    private HashMap<Integer, String> channelMap = new HashMap<Integer, String>();

    private static final int PROGRESS_UPDATE_INTERVAL = 100; // 每100ms更新一次进度条
    private Runnable mProgressUpdateRunnable;

    public PushImgActivityNew() {
        super();
        // Ticks one step per second and reposts itself on mHandler every 1000 ms, so it keeps
        // running until it is removed from mHandler.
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
    /**
     * Java runs field initializers before the constructor body, so the value assigned in the
     * constructor is the one that stands.
     */
    Runnable timerRunnable;
    PushRecordCallback recordCallback = new PushRecordCallback() {
        @Override
        public void onPlaybackStart(int channel, boolean notServer) {
            // Channel 0x0CC2 is treated as OBS playback; any other channel clears the flag.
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
            // obsManager is not null-checked here and pushBean is passed as it stands.
            recordController.obsManager.playSDRecord(pushBean);
        }

        @Override
        public void showNoDataView(String msg) {
            // Dismissing the dialog alone is not enough. The pending timeout must also be removed,
            // or it would later stop playback and show a timeout toast.
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                mHandler.removeMessages(REMOTE_PLAYBACK_START);
            }
            PushImgActivityNew.this.showNoDataView(msg);
        }

        @Override
        public void showOpenObs(String msg, boolean obsNotOpenForJump) {
            // Same as in showNoDataView: cancel the pending timeout together with the dialog.
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                mHandler.removeMessages(REMOTE_PLAYBACK_START);
            }
            PushImgActivityNew.this.showOpenObs(msg, obsNotOpenForJump);
        }

        @Override
        public void updateMoreDataAVInfoDate(long sec) {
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
            // The bar never exceeds 40 steps. For example, 60 becomes 40 and 25 stays 25.
            int progressMax = maxTime > 40 ? 40 : maxTime;
            updateProgressMaxOnMain(progressMax);
        }
    };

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

            // Progress is counted only while the media state is playing, and a repeated timestamp
            // is ignored.
            if (mediaCurState == MEDIA_STATE_PLAYING) {
                if (in_iMsec != iMsec) {
                    in_iMsec = iMsec;
                    // The baseline restarts when it is unset (-1), when the time goes backwards,
                    // or when it jumps more than max past the baseline. For example, with a
                    // baseline of 100, a reading of 130 gives a step of 30, but a reading of 150
                    // with max 40 resets the baseline to 150 and sends nothing.
                    if (start_in_iMsec == -1 || in_iMsec - start_in_iMsec < 0 || in_iMsec - start_in_iMsec > max) {
                        start_in_iMsec = in_iMsec;
                    }
                    if (in_iMsec != start_in_iMsec && in_iMsec > 0) {
                        // This local shadows the progress field, so the field is not changed here.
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
     * Listener callbacks read these fields only after construction, so they start at 0 and -1; -1
     * means no baseline yet.
     */
    private int in_iMsec = 0;
    private int start_in_iMsec = -1;

}

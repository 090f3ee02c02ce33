package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.control.push.PushPlaybackParam;
import com.velleno.p6slite.control.push.PushRecordCallback;
import com.velleno.p6slite.control.push.PushRecordController;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailMessageItem;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.KeyboardUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import java.io.File;
import java.util.ArrayList;

public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {

    private RelativeLayout rl_play_back;
    private RelativeLayout rl_image;
    private PushDataController pushDataController;
    private ImageView iv_zoom;
    private RelativeLayout iv_show_fullScreen;
    private boolean queryMsgTag;
    private TextView tv_sort_score;
    private TextView tv_sort_time;
    private ImageView iv_search;
    private ImageView iv_delete;
    private ImageView iv_delete2;
    private static String cacheVideoPath;
    private ImageView iv_date;
    private TextView tv_search_ok;
    private TextView tv_search_ok2;
    private RelativeLayout speech_close;
    private LinearLayout ll_search;
    private LinearLayout ll_search2;
    private RelativeLayout rlMonitorContent;
    private TextView iv_all_time;
    private TextView tvAllEvent;
    private LinearLayout ll_type;
    private ImageView iv_channel;
    private ArrayList<String> mDidList;
    private ImageView land_iv_back_screen;
    private ImageView iv_search_back;
    private ImageView iv_close;
    private ImageView iv_long_press_speech;
    private InputMethodManager imm;
    private ImageView iv_speech;
    private boolean isDelete;
    private LinearLayout ll_top;
    private LinearLayout ll_speech_layout;
    //搜索相关
    private boolean isShowAiSearchResult;
    private boolean isShowPhotoDialog;
    private boolean isKey2Call;
    private KeyboardUtils keyboardUtils;
    private LinearLayout ll_upgrade_ai_tips;
    private RelativeLayout rl_upgrade_ai_tips_close;
    private TextView tv_upgrade_ai_tips_close;
    private TextView iv_search_ai;
    private boolean isPromotionEligible;
    private ImageView iv_search_ai_by_image;
    private TextView tv_search_ai_help;
    private View layout_cloud_daily_enter;
    private boolean isCloudReportSource;
    private String cloudReportEventType;
    private final ArrayList<CloudDailyReportDetailMessageItem> cloudReportMessageList;
    private int height;
    private Monitor mSingleMonitor;
    private Handler mSpeechHandler;
    private PushPlaybackParam playbackParam;
    private PushRecordController recordController;
    SmartRefreshLayout swipeRefreshLayout;
    private TextView tv_blacklist_person;
    private TextView tv_default_screen;
    private TextView tv_no_card_car;
    private TextView tv_stranger_car;
    private TextView tv_stranger_human;
    private final Handler newestHandler;
    PushRecordCallback recordCallback;

    /**
     * This leaves every search mode and rebuilds the list from the cloud report messages.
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
        // The search flags are cleared before the text is emptied, so the text watcher's delayed
        // check sees isShowAiSearchResult as false and does not reopen the AI search view.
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
                            // The main looper makes startSpeechRecognition run on the UI thread.
                            mSpeechHandler = new Handler(Looper.getMainLooper());
                        }

                        // 创建一个新的延时任务，用于在按下500毫秒后检测长按事件
                        longPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Both the flag and the elapsed time are checked, so a stale
                                // runnable cannot start recognition twice or before 500 ms.
                                if (!isLongPressed && System.currentTimeMillis() - pressStartTime >= 500) {
                                    isLongPressed = true;
                                    // 调用长按开始的方法
                                    startSpeechRecognition();
                                }
                            }
                        };

                        // 将延时任务添加到消息队列中，等待执行
                        mSpeechHandler.postDelayed(longPressRunnable, 500);

                        // The view must return true on ACTION_DOWN, or Android sends it no
                        // ACTION_UP or ACTION_CANCEL for this gesture and recognition could never
                        // be stopped.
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
                // Only spaces counts as empty. Leaving search mode happens once, after which
                // isToSearch is reset.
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

        // This fires on both gaining and losing focus, so each change logs one click event, split
        // by multi- or single-device mode.
        et_search2.setOnFocusChangeListener((view, hasFocus) -> {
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
                int time = 0;
                if (isDelete) {
                    isDelete = false;
                    time = 100;
                }
                // The Editable is read when the runnable runs, not when the text changed, so after
                // a delete the 100 ms delay lets the field settle before the empty check. Other
                // edits post with 0 ms.
                newestHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(editable.toString().trim())) {
                            // An emptied box brings back the AI search view only if a result was
                            // showing, and in multi-device mode only if no message query is
                            // running.
                            if (isShowAiSearchResult && (!queryMsgTag || !isMultiDid)) {
                                isToAiSearch = false;
                                isAiSearch = true;
                                showAiSearch();
                                rlMonitorContent.setVisibility(View.VISIBLE);
                            }
                            queryMsgTag = false;
                            // With the keyboard up, the confirm button and voice icon are shown.
                            // With it down, iv_delete2 turns into the image-search button, which
                            // isShowPhotoDialog marks.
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
                            // Any text turns iv_delete2 back into a clear button and turns off the
                            // image-search meaning.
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
        // A non-empty mDidList means multi-device mode, and the first id supplies curDeviceInfo.
        // Otherwise a one-item list is built from mDid, so later code can always loop over
        // mDidList.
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
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // 初始化海外回放云的缓存路径
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            // cacheVideoPath is static, so it is shared by all instances, and it is only set for
            // these servers. Elsewhere it keeps any earlier value.
            cacheVideoPath = getCacheDir().getAbsolutePath() + "/AbroadCloudStorage";
            File path = new File(cacheVideoPath);
            if (!path.exists()) {
                path.mkdirs();
            }
        }
        initModel();
        initParam();
        initQtEvent();
        if (isCloudReportSource) {
            configureCloudReportSourceUi();
        } else {
            initAiEventModule();
        }
        isEngineeredMode = session.getBoolean("engineered_mode", false);
        if (!isMultiDid) {
            DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
            String json = session.getString(mDid + "_sub", "");
            // A missing preference gives an empty string, so parsing is skipped. isSub is only set
            // to true here, never reset.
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
            if (DeviceUtils.isObsMessageDev(curDeviceInfo)) {
                ObsServerApi.automaticByDid(mContext, mDid, newestHandler);
            }
            // Cloud report sources skip the type list and the server refresh. Their list is built
            // from cloudReportMessageList once the adapter exists.
            if (!isCloudReportSource) {
                initTypeList(curDeviceInfo.LPRorFaceReco, curDeviceInfo.supportMessage);
                pushDataController.refresh("-1", false);
            }

            if (isNVR()) {
                int channelCount = curDeviceInfo.getChannelSize();
                channelList.clear();
                channelList.add(getString(R.string.all_channel));
                // Index 0 is the all-channels entry, so channel n sits at index n. For example, 4
                // channels give "[D1] " to "[D4] ", each with a trailing space.
                for (int i = 0; i < channelCount; i++) {
                    channelList.add("[D" + (i + 1) + "] ");
                }
                iv_channel.setVisibility(View.VISIBLE);
            }
        } else {
            // Devices that are unknown or have no type are skipped. Duplicate types are kept.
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
        recordController = new PushRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        initAdapter();
        // This must follow initAdapter, because showCloudReportMessages pushes the list into the
        // adapter.
        if (isCloudReportSource) {
            showCloudReportMessages();
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 根据屏幕类型调整监控画面高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        if (isScreenOriatationPortrait(PushImgActivityNewest.this)) {
            // Portrait uses 56% of the screen width. For example, 1080 px wide gives a 604 px
            // view.
            height = dm.widthPixels * 56 / 100;
            layoutParams.height = height;
        } else {
            // In landscape the view fills its parent. height still keeps 3/4 of the screen height,
            // for example 810 for 1080.
            height = dm.heightPixels * 3 / 4;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        rlMonitorContent.setLayoutParams(layoutParams);
    }

    @Override
    public void showKeyboard() {
        if (et_search2 != null) {
            // The field must be focusable in touch mode before requestFocus, or the focus request
            // fails and the keyboard does not open.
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

    @Override
    public void initTypeList(String LPRorFaceReco, String supportMessage) {
        // P6S messages carry no support-type field, so supportMessage is not used for them.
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
        // Device attributes are only synced for a single device.
        if (isMultiDid) {
            return;
        }
        //支持消息类型
        if (TextUtils.isEmpty(curDeviceInfo.supportMessage) && !TextUtils.isEmpty(supportMessage)) {
            ErpServerApi.addAttr5New(mContext, mDid, "supportMessage", supportMessage);
        } else if (!TextUtils.isEmpty(supportMessage) && !supportMessage.equals(curDeviceInfo.supportMessage)) {
            ErpServerApi.replaceAttrNew(mContext, mDid, "supportMessage", supportMessage);
        }
        // The comparisons above must read the old stored values, so the local fields are
        // overwritten only after the server calls. supportMessage is overwritten even when the new
        // value is empty.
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
        // The attribute must be exactly the string "true", and the AI must be off. NVRs always
        // show the search button.
        if (("true".equals(curDeviceInfo.LPRorFaceReco) && !isOpenAi) || isNVR()) {
            iv_search.setVisibility(View.VISIBLE);
        } else {
            iv_search.setVisibility(View.GONE);
        }


    }

    /**
     * The cloud report list is a fixed local set, so search, filters and pull-to-refresh or
     * load-more are all turned off.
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

    private void showCloudReportMessages() {
        pushDataController.showList.clear();
        for (CloudDailyReportDetailMessageItem item : cloudReportMessageList) {
            // Items without an event time are dropped, because the time supplies both the id and
            // the display time.
            if (item == null || item.getEventTime() == null) {
                continue;
            }
            PushBean bean = new PushBean();
            String eventTime = String.valueOf(item.getEventTime());
            bean.did = mDid;
            // The event time doubles as DBID, so two items with the same time share an id.
            bean.DBID = eventTime;
            bean.eventTime = eventTime;
            bean.time = TimeUtils.long2String(item.getEventTime());
            bean.des = item.getDes();
            // A null description is shown as an empty string. Every item starts as unread.
            bean.show = item.getDes() == null ? "" : item.getDes();
            bean.url = item.getImageUrl();
            bean.spareUrl = "";
            bean.event = "";
            bean.eventType = cloudReportEventType;
            bean.readed = "0";
            pushDataController.showList.add(bean);
        }
        updateAdapterList();
        if (pushDataController.showList.isEmpty()) {
            showNoPushView();
        } else {
            // The first item is shown right away. The cloud report layout is then applied again,
            // so the views it hides stay hidden whatever showImgWhenClick sets.
            showImgWhenClick(pushDataController.showList.get(0), 0);
            configureCloudReportSourceUi();
        }
    }

}

package com.velleno.p6slite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.cloud.CloudDailyReportActivity;
import com.velleno.p6slite.activity.push.adapter.AiEventTypeAdapter;
import com.velleno.p6slite.activity.push.controller.AiEventTypeController;
import com.velleno.p6slite.adapter.push.PushAdapter;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.http.manager.CloudDailyReportApi;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailMessageItem;
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportItem;
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportRequest;
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportResponse;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.view.FlowLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Push message list screen built on PushImgActivityNew. It adds an entry into the cloud daily
 * report, a horizontal AI event type filter, and pull-to-refresh and load-more paging through
 * PushDataController. When opened from a cloud report, it shows only the messages passed in with
 * the intent.
 */
public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {
    private AiEventTypeAdapter aiEventTypeAdapter;
    private AiEventTypeController aiEventTypeController;
    private View btnOpenObs;
    private LinearLayout cloudIvLayout;
    private LinearLayout cloudOpenLayout;
    private String cloudReportEventType;
    private BaseControllerModel controllerModel;
    private FlowLayout flowLayout;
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
    private Monitor mSingleMonitor;
    private LinearLayout noPlaybackControl;
    private View parent;
    private PushDataController pushDataController;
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
    private boolean isCloudReportSource;
    private final ArrayList<CloudDailyReportDetailMessageItem> cloudReportMessageList;

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // The base layout's status bar view is removed so ImmersionBar alone paints the status
        // bar. Otherwise two bar backgrounds would stack.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        Intent intent = getIntent();
        if (intent != null) {
            setCanJumpMain(false);
            showCloudReport = intent.getStringExtra("show_cloud_report");
            isCloudReportSource = intent.getBooleanExtra("is_cloud_report_source", false);
            cloudReportEventType = intent.getStringExtra("cloud_report_event_type");
            ArrayList<CloudDailyReportDetailMessageItem> messageList =
                    intent.getParcelableArrayListExtra("cloud_report_message_list");
            // The extra is absent unless the screen was opened from a cloud report. In that case
            // the list stays empty and no copy is made.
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
        // This lookup must come before the visibility decision below, which reads
        // layout_cloud_daily_enter.
        layout_cloud_daily_enter = findViewById(R.id.layout_cloud_daily_enter);
        // Three cases decide the report entry. Coming from the report itself always hides it. An
        // explicit show_cloud_report extra decides without a server call ("TRUE" also counts as
        // true). Only when neither is given is the server asked.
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
                // In cloud report mode the list is fixed by the intent, so nothing is fetched.
                // finishRefresh must still be called or the refresh header stays spinning.
                if (isCloudReportSource) {
                    refreshLayout.finishRefresh();
                    return;
                }
                pushDataController.onRefresh();
                // The event count is refreshed only for the plain list, not while a search result
                // is shown.
                if (!isSearch) {
                    pushDataController.updateEventCountAfterDelete();
                }
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Same as refresh: end the load-more footer without fetching when the list came
                // from a cloud report.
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
                // Any open swipe menu in a row is closed as soon as the user starts dragging the
                // list. Both adapter types are checked because either may be installed in
                // pushAdapter.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (pushAdapter instanceof PushObsAdapter) {
                        ((PushObsAdapter) pushAdapter).closeMenus();
                    } else if (pushAdapter instanceof PushAdapter) {
                        ((PushAdapter) pushAdapter).closeMenus();
                    }
                }
            }
        });
        // The speech recognizer is set up only when messageAi is 1. Other values leave voice
        // search uninitialised.
        if (ObsServerApi.messageAi == 1) {
            initSpeechRecognizer();
        }
    }

    /**
     * Asks the server whether this device has a daily report to show. The entry stays hidden
     * unless a matching record is found.
     */
    private void getCloudDailyEnter() {
        if (layout_cloud_daily_enter == null) {
            return;
        }
        // Hidden first, so every early return and every failure leaves the entry hidden.
        layout_cloud_daily_enter.setVisibility(View.GONE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = preferences.getString("username", "");
        // The user id is stored under a key built from the user name. For example, user "abc"
        // reads "abc_userId". A missing id reads as -1, and any value of 0 or below skips the
        // request.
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
                        // The reply can arrive after the screen is closed. Views are not touched
                        // then.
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
                        // Only records for this device count. The first one marked for display
                        // shows the entry and ends the scan.
                        for (CloudDailyReportShowReportItem item : dayExistList) {
                            if (item == null || !mDid.equals(item.getDid())) {
                                continue;
                            }
                            // isShow is a nullable Integer. The null check must stay before == 1,
                            // since that comparison unboxes and would throw on null.
                            if (item.isShow() != null && item.isShow() == 1 && !TextUtils.isEmpty(item.getDayStr())) {
                                showCloudDailyEnter(mDid);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFail(int status, String msg) {
                        if (layout_cloud_daily_enter != null) {
                            layout_cloud_daily_enter.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * Shows the daily report entry for the given device and makes a tap open
     * CloudDailyReportActivity. An empty did leaves the entry untouched.
     */
    private void showCloudDailyEnter(final String did) {
        if (layout_cloud_daily_enter == null || TextUtils.isEmpty(did)) {
            return;
        }
        isShowCloudDailyEnter = true;
        layout_cloud_daily_enter.setVisibility(View.VISIBLE);
        layout_cloud_daily_enter.setOnClickListener(v -> {
            setCanJumpMain(false);
            // The current device info is reused only if it belongs to the same did. Otherwise the
            // device is looked up in FList. If neither finds it, empty strings are passed for the
            // name and serial.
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
     * Sets up the horizontal AI event type list and its selection handling.
     */
    private void initAiEventRecyclerView() {
        if (rvAiEvent == null) {
            return;
        }
        rvAiEvent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // No item animator, so selection changes redraw in place instead of playing the default
        // change animation.
        rvAiEvent.setItemAnimator(null);
        aiEventTypeAdapter = new AiEventTypeAdapter(item -> {
            // When the event filter is not available, a tap leads to the cloud service purchase
            // flow instead of changing the selection.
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
        // Draws the initial state before any selection is made.
        refreshAiEventUiState();
    }

    /**
     * Creates the controller for the AI event types. It then loads them only when
     * shouldLoadAiEventTypes allows it. The section's visibility is always updated first, so a
     * disallowed load still leaves the section in the right state.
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

}

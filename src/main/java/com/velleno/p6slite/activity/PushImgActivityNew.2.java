package com.velleno.p6slite.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.gyf.immersionbar.ImmersionBar;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.adapter.push.PushAdapter;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.utils.KeyboardUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.view.FlowLayout;

/**
 * Push message list with search, sorting, filters, cloud playback and speech input. The keyboard
 * state drives the search-bar icons.
 */
public class PushImgActivityNew extends LowPowerRootActivity implements P2POfflineListener, View.OnClickListener {

    public ImageView iv_background;
    private ImageView iv_play_back;
    private RelativeLayout iv_show_fullScreen;
    private RelativeLayout rl_play_back;

    public LinearLayout ll_select, ll_guess_search;
    public LinearLayout ll_guess_search2;
    public LinearLayout ll_sort;
    public LinearLayout ll_ai_select;
    public TextView tv_filter_interval, tv_guess_search, tvEventCount;
    public String queryValue2;
    private LinearLayout noPlaybackControl;

    private ImageView iv_all_time, iv_select_search, iv_ai_select_search, iv_search;
    private TextView tv_stranger_human, tv_stranger_car;
    private TextView tv_blacklist_person;
    private TextView tv_no_card_car;
    private LinearLayout ll_search, ll_search2;
    private LinearLayout ll_et_search2;
    public EditText et_search, et_search2;
    private ImageView iv_delete, iv_delete2;

    private ImageView iv_search_ai, iv_push_ai_search_back;
    private TextView tv_data_content;
    private ImageView iv_channel;
    private ImageView iv_search_ai_by_image, iv_date;
    private TextView tv_search_ok, tv_search_ok2;
    private TextView tv_default_screen;

    private TextView tv_sort_score, tv_sort_time;
    RecyclerView recyclerView;
    SmartRefreshLayout swipeRefreshLayout;
    public RecyclerView.Adapter<?> pushAdapter;
    public RelativeLayout mPlayLoadingLayout;
    public ProgressBar mProgress;
    private LinearLayout ll_time, ll_type, ll_top;
    private PushDataController pushDataController;
    public boolean isMultiDid;
    private Monitor mSingleMonitor;
    private RelativeLayout rlMonitorContent;
    private ImageView land_iv_back_screen;
    public DeviceInfo curDeviceInfo;
    private LinearLayout mBottomControlayout;
    private View btnOpenObs;
    private LinearLayout cloudOpenLayout, cloudIvLayout;
    private ImageView iv_zoom, iv_close;
    private RelativeLayout rl_image;
    private LinearLayout rl_push_no_notification;
    private TextView tvCloudOpen, tvCloudTitle, tvCloudTip;
    private FlowLayout flowLayout;
    private ImageView iv_image;
    private ImageView iv_search_back;
    private TextView tv_search_ai_help;
    private TextView tv_speech_tips, tv_speech_recognition_tips1, tv_speech_recognition_tips2;
    private ImageView iv_speech, iv_long_press_speech, iv_speech_gif;
    private RelativeLayout speech_close;
    private LinearLayout ll_speech_layout;
    private LinearLayout ll_upgrade_ai_tips;
    private RelativeLayout rl_upgrade_ai_tips_close;
    private TextView tv_upgrade_ai_tips_close;
    private View parent;

    /**
     * True while the search field is empty and the keyboard hidden, when iv_delete2 carries the AI
     * image icon.
     */
    private boolean isShowPhotoDialog;
    /**
     * Read on keyboard hide to decide between showing the date icon and the default-screen entry.
     */
    private boolean isShowAiSearchResult;
    private KeyboardUtils keyboardUtils;


    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // The inherited statusBarView is removed so that the status bar colour comes only from the
        // ImmersionBar call below.
        decorViewGroup.removeView(statusBarView);
        // With a white bar, autoDarkModeEnable switches the status icons to dark, and the Flyme
        // call sets black font for Flyme OS.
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
        // RecyclerView lays out nothing without a layout manager, so it is set before any adapter
        // is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Both listeners read pushDataController when the gesture fires, not here, so it must be
        // assigned before the list can be pulled or scrolled to the end.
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
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Open item menus are closed as soon as a drag starts. Only PushObsAdapter and
                // PushAdapter are handled; any other adapter is left untouched.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (pushAdapter instanceof PushObsAdapter) {
                        ((PushObsAdapter) pushAdapter).closeMenus();
                    } else if (pushAdapter instanceof PushAdapter) {
                        ((PushAdapter) pushAdapter).closeMenus();
                    }
                }
            }
        });
        // Speech recognition is set up only when ObsServerApi.messageAi equals 1; any other value
        // leaves it uninitialised.
        if (ObsServerApi.messageAi == 1) {
            initSpeechRecognizer();
        }
    }

    /**
     * Registers exposure analytics for the cloud-store area, the AI search icon and the text
     * search button. Each view is null-checked, so views missing from the current layout are
     * skipped.
     */
    private void initQtEvent() {
        View view = parent.findViewById(R.id.rl_cloud_store);
        if (view != null) {
            AlarmEventUtil.msgDeviceCsExpEvent(curDeviceInfo, view, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                @Override
                public void onExposure(View view) {
                    // curDeviceInfo is read when exposure fires, not when the callback is
                    // registered, so a later change to the field is reported.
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
                // setRepeated(false) reports the search button's exposure once rather than on
                // every reappearance. Multi-device mode sends the event without device info.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the page handles its callbacks independently, onCreate stops here, so the keyboard
        // listener below is never installed and the search-bar toggling that depends on it does
        // not happen.
        if (shouldHandlePageCallbacksIndependently()) {
            return;
        }
        keyboardUtils = new KeyboardUtils(this);
        keyboardUtils.setOnKeyboardVisibilityChangeListener(new KeyboardUtils.OnKeyboardVisibilityChangeListener() {
            @Override
            public void onKeyboardShow() {
                tv_search_ok2.setVisibility(View.VISIBLE);
                tv_default_screen.setVisibility(View.GONE);
                iv_date.setVisibility(View.GONE);
                // While typing, an empty field offers speech input in place of the delete button,
                // and a non-empty one offers delete, so the two icons never show together.
                if (TextUtils.isEmpty(et_search2.getText().toString().trim())) {
                    iv_delete2.setVisibility(View.GONE);
                    iv_speech.setVisibility(View.VISIBLE);
                } else {
                    // Typed text turns iv_delete2 back into a clear button, so the photo-dialog
                    // flag must be dropped at the same time.
                    isShowPhotoDialog = false;
                    iv_delete2.setBackground(getDrawable(R.drawable.push_search_delete));
                    iv_delete2.setVisibility(View.VISIBLE);
                    iv_speech.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHide() {
                // iv_delete2 is always visible while the keyboard is hidden; only its background
                // and the isShowPhotoDialog flag change with the text.
                iv_delete2.setVisibility(View.VISIBLE);
                iv_speech.setVisibility(View.GONE);
                // trim() means text made only of spaces counts as empty here, so such input gets
                // the AI image icon rather than the delete icon.
                if (TextUtils.isEmpty(et_search2.getText().toString().trim())) {
                    // With an empty query, iv_delete2 is reused: it shows the AI image icon, and
                    // isShowPhotoDialog marks that a tap should open the photo option instead of
                    // clearing text.
                    isShowPhotoDialog = true;
                    iv_delete2.setBackground(getDrawable(R.drawable.push_search_ai));
                    tv_search_ok2.setVisibility(View.GONE);
                    // The date icon appears only for a single device outside AI search results.
                    // The default-screen entry appears only for a single device showing AI results
                    // with an empty queryValue2. In multi-device mode neither appears.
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
        // The listener is attached before listening starts, so the first visibility change is
        // already delivered to it.
        keyboardUtils.startKeyboardListener(this);
    }

}

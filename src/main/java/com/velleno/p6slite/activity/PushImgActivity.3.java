package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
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
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.view.calendar.PushCalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import com.velleno.p6slite.view.widget.XListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {
    private ImageView land_iv_back_screen;
    private ImageView iv_background;
    private ImageView iv_play_back;
    private ImageView iv_next_day;
    private RelativeLayout iv_show_fullScreen;
    private LinearLayout ll_top, ll_type, ll_time;
    private RelativeLayout rlMonitorContent;
    private Monitor mSingleMonitor;
    private RelativeLayout rl_back_day;
    private RelativeLayout rl_next_day;
    private RelativeLayout rl_push_no_notification;
    private LinearLayout mBottomControlayout;
    private RelativeLayout mPlayLoadingLayout;
    private LinearLayout noPlaybackControl;
    XListView listView;
    private TextView tv_event, tv_time;
    private TextView tv_data_content;

    private BaseAdapter adapter;

    private List<PushBean> showList = new ArrayList<>();
    private PopupWindow window;
    private PushCalendarView calendarView;
    private String time = "";
    private DeviceInfo curDeviceInfo;

    private boolean fullScreen = false;
    private int height;
    private boolean isFinishing;

    private int position = -1;

    private boolean isOffline = false;


    private boolean isSet = false;

    private int currentYear = 0;//当前的年份
    private int currentMonth = 0;//当前选中的月份
    private int currentDay = 0;//当前选中的天
    private int selectDay = 0;
    private int selectMonth = 0;
    private int selectYear = 0;

    private String adapterLang;

    private UpdateCalendarInterface updateCalendarInterface =
            new UpdateCalendarInterface() {
                @Override
                public void updateCalendar(int nYear, int nMonth) {
                    // A new month starts with no day chosen, hence day 0.
                    currentYear = nYear;
                    currentMonth = nMonth;
                    currentDay = 0;
                    calendarView.updateCalendar();
                    // Pads single-digit months, so month 7 is shown as "-07" after the year.
                    if (currentMonth < 10)
                        currentTimeText.setText(currentYear + "-0" + currentMonth);
                    else
                        currentTimeText.setText(currentYear + "-" + currentMonth);
                    // Runs after the month fields are set, because it reads them.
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
                    // Zero-padded to four, two and two digits; month 3 and day 5 give "-03-05"
                    // after the year.
                    time = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                    // When the chosen day is today, the next-day button is greyed out and made
                    // unclickable, because there is no later day to move to.
                    if (curMonth == currentMonth && curYear == currentYear && curDay == currentDay) {
                        tv_time.setText(getString(R.string.today));
                        iv_next_day.setBackground(getDrawable(R.mipmap.fy_02));
                        rl_next_day.setClickable(false);
                    } else {
                        tv_time.setText(time);
                        iv_next_day.setBackground(getDrawable(R.mipmap.fy_02_playback));
                        rl_next_day.setClickable(true);
                    }
                    // Reset on every new day, before any data request is sent.
                    isSet = false;
                    // The newer message path is taken only when the device flag is the string
                    // "true" (any case) and a message URL is set; otherwise the older push query
                    // is used.
                    if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)){
                        showCommonDialog();
                        // The list is emptied and redrawn before the new requests go out, so rows
                        // from the previous day are not shown while they load.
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

    private String obsDevID = "";
    int curYear, curDay, curMonth;
    private long astrictMinTime = 0;
    private long astrictMaxTime = 0;
    private long mPlayIngTime = 0;
    private boolean isPause = false;

    public boolean isObsPlayback = false; //是否为OBS存储设备的回放功能
    public boolean isObsNotOpen = false; //是否存储未开通了, 判断当前是否为实况播放

    private boolean isNotPlayBack = true; //playback未播放状态

    private String curPlaybackStream = "main";

    private final int MEDIA_STATE_PAUSED = 2;

    /**
     * Runs on the main looper so that timer threads can post here and every view change still
     * happens on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 220:
                    if (PushImgActivity.this != null && !PushImgActivity.this.isFinishing()) {
                        if (!exitDialog.isShowing()) {
                            exitDialog.show();
                        }
                        showNoDataView(1);
                        handler.sendEmptyMessageDelayed(230, 15 * 1000);
                    }
                    break;
                // Fires 15 seconds after message 220 unless that request was answered first; it
                // only acts while the loading dialog is still up, so an answered request dismisses
                // the dialog and this becomes a no-op.
                case 230://请求超时
                    if (exitDialog != null && exitDialog.isShowing()) {
                        // Low-power devices are not marked offline on timeout, since they are
                        // allowed to be slow to answer.
                        if (!curDeviceInfo.isLowPower)
                            isOffline = true;
                        exitDialog.dismiss();
                        showToast(R.string.request_timeout);
                        handler.removeMessages(250);
                        mHandler.removeMessages(1);
                        // -1 marks no list item as the current one; the adapter is refreshed so
                        // the list redraws with none selected.
                        position = -1;
                        adapter.notifyDataSetChanged();
                        // Clearing timeTag and cancelling the timer stops progress ticks from a
                        // request that has been abandoned.
                        timeTag = false;
                        if (null != progressTimer) {
                            progressTimer.cancel();
                        }
                    }
                    break;
                case 14000: {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
                    if (fullScreen) {
                        // -1 is MATCH_PARENT, so in full screen the monitor fills both directions;
                        // otherwise it keeps full width and the stored height.
                        layoutParams.height = -1;
                        layoutParams.width = -1;
                    } else {
                        layoutParams.width = -1;
                        layoutParams.height = height;
                    }
                    rlMonitorContent.setLayoutParams(layoutParams);
                    break;
                }
                // timeTag guards against starting a second progress timer while one is running.
                // Here the first tick is posted to mHandler after 1 second, then one every second.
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
                // Same guard as 250, but the first tick goes out at once and each tick posts what
                // 6 instead of 1.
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
                case 401:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    showNoDataView(2);
                    break;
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
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    /**
     * Starts true so that the first 250 or 251 message is allowed to create a timer.
     */
    private boolean timeTag = true;
    private TextView currentTimeText;
    private ProgressBar mProgress;
    private Timer progressTimer;
    private boolean obsAudioPlayEnable = false;
    private boolean obsPlaybackIsPause = false; //是否为OBS存储设备的暂停
    private boolean isOpenSound = false;
    private int mediaCurState = MEDIA_STATE_STOPPED;
    private int mLayoutVideoWidth = 16;
    private int mLayoutVideoHight = 9;
    private int dispMode = 0;
    private ViewGroup llOpenObs;
    private Dialog exitDialog;

    private View btnOpenObs;

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // The base status bar view is removed before ImmersionBar takes over, so the page shows
        // only the white bar set here.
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

        // Both pull gestures are on, but automatic loading is off, so older items load only when
        // the user pulls up.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);

        // The adapter is attached before any data arrives; later loads fill showList and call
        // notifyDataSetChanged on it.
        adapter = new PushAdapter(this);
        listView.setAdapter(adapter);



        adapterLang = getString(R.string.privacy_agreement_dialog_content);
    }

}

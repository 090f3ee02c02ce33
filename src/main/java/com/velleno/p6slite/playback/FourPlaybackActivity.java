/*
 * Runs a multi-channel recorded-video playback screen for the device named by the "did" intent
 * extra. setUpView finds the views, loads preferences and today's time window, then connects
 * through ReConnectManager. Only after a successful connection does it wire the monitor view, so
 * each channel that opens gets a gesture handler and a window on one shared FourPlaybackPlayer.
 * The player reports back through a RecordCallback: a day's record list builds the timeline and
 * starts playback, and the first started stream creates the voice, record and capture controllers.
 * SD playback may show a cloud storage popup at most once per minute per device. Orientation
 * changes swap the portrait and landscape containers, and onPause releases the player and any
 * recording.
 */
package com.velleno.p6slite.playback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.live.four.callback.OnNvrMonitorViewCallback;
import com.velleno.p6slite.live.four.controller.FourLiveGesture;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.live.view.EasyNvrMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.playback.callback.OnPlaybackDateCallback;
import com.velleno.p6slite.playback.callback.RecordCallback;
import com.velleno.p6slite.playback.controller.FourPlaybackCapture;
import com.velleno.p6slite.playback.controller.FourPlaybackGesture;
import com.velleno.p6slite.playback.controller.FourPlaybackPlayer;
import com.velleno.p6slite.playback.controller.PlaybackDate;
import com.velleno.p6slite.playback.controller.PlaybackOtherViewController;
import com.velleno.p6slite.playback.controller.PlaybackRecord;
import com.velleno.p6slite.playback.controller.PlaybackTimeLine;
import com.velleno.p6slite.playback.controller.PlaybackVoice;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.timelineview.TimeLineView;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.Calendar;
import java.util.List;

public class FourPlaybackActivity extends BasePlaybackActivity {

    /**
     * Shown in portrait and hidden in landscape; it also anchors the cloud popup.
     */
    private ViewGroup flPortrait;
    /**
     * Shown only in landscape, the opposite of flPortrait.
     */
    private ViewGroup flLand;
    private EasyNvrMonitorView easyNvrMonitorView;
    private RelativeLayout rlMonitor;
    private RelativeLayout rlPortraitMonitor;
    private View rootView;
    private SharedPreferences session;

    /**
     * Built on the first openVideoStream and shared by every channel, so it is null until the
     * connection succeeds and a channel opens; this is why onPause checks it.
     */
    private FourPlaybackPlayer player;
    /**
     * Makes only the first opened channel ask for the day's record list.
     */
    private boolean isFirst = true;

    private String mDid;
    private DeviceInfo info;

    //当前时段的开始和结束时间
    private long startTime;
    private long endTime;
    /**
     * Where playback starts inside the startTime..endTime window: ten minutes before now at first,
     * or the time chosen in the calendar.
     */
    private long startRecordTime; //跳转时间

    private PlaybackRecord mPlaybackRecord;
    private FourPlaybackCapture mPlaybackCapture;
    private PlaybackVoice playbackVoice;

    /**
     * Read from preferences under a key built from the stored username; -1 when nothing is stored.
     */
    private long userId;

    private LinearLayout llFullScreen;
    /**
     * Created lazily by the first initList call and then reused for later record lists.
     */
    private PlaybackTimeLine playbackTimeLine;

    private PlaybackDate mPlaybackDate;

    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.liveview_title_bg)
                .init();
        hideCommonTitle();
        setRootBackground(R.color.live_title_color);
        rootView = findViewById(R.id.layout_root);
        easyNvrMonitorView = findViewById(R.id.playback_monitor);
        flPortrait = findViewById(R.id.fl_portait);
        flLand = findViewById(R.id.fl_land);
        rlMonitor = findViewById(R.id.rl_monitor_content);
        rlPortraitMonitor = findViewById(R.id.rl_layout);
        llFullScreen = findViewById(R.id.ll_full_screen);

        initData();
        portrait();
        connectDevice();

        // Keeps the display awake while the activity window is shown, since playback gets no user
        // input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void setUpListeners() {

    }

    /**
     * Loads the device, user and preference state, sets up today's window, and builds the
     * other-view and calendar controllers, which all use channel 0.
     */
    protected void initData() {

        session = PreferenceManager.getDefaultSharedPreferences(this);
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDeviceInfoById(mDid);
        String username = session.getString("username", "");
        userId = session.getLong(username + "_userId", -1);
        // Assigns a field inherited from the base class; it is not declared here.
        isDefaultBackVoice = session.getBoolean("default_back_voice", false);

        // A device with AutoHighBright forces full window brightness; onDestroy puts it back with
        // -1f.
        if (info != null && info.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1f);
        }

        // Both ends of the window come from the same current time, so the default window is today.
        startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis()); //设置当前时间
        // Example: at 10:25 this gives 10:15. At 00:05 the minute becomes -5, Calendar rolls back
        // to 23:55 the day before, and the check below clamps it to 00:00 today.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10); //去除10分钟
        startRecordTime = calendar.getTimeInMillis();
        if (startRecordTime < startTime) {
            startRecordTime = startTime;
        }

        // No reference is kept; the controller only needs init.
        PlaybackOtherViewController controller = new PlaybackOtherViewController(rootView, mCmdManager, mCmdHandler, mDid, 0);
        controller.init();

        //日历控件
        mPlaybackDate = new PlaybackDate(rootView, mCmdManager, mCmdHandler, mDid, 0, startTime);
        mPlaybackDate.init();
        // Month changes are passed straight to the player's month query, and the player reports
        // the days back through updateCalendar.
        mPlaybackDate.setCallback(new OnPlaybackDateCallback() {

            @Override
            public void changeMonth(int year, int month) {
                player.getRecordInfoByMonth(year, month);
            }

            @Override
            public void onSelectDateTime(long startTime, long endTime, long startRecordTime) {
                FourPlaybackActivity.this.startTime = startTime;
                FourPlaybackActivity.this.endTime = endTime;
                FourPlaybackActivity.this.startRecordTime = startRecordTime;

                showCommonDialog();
                player.selectTime(FourPlaybackActivity.this.startTime, FourPlaybackActivity.this.endTime, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait, and onConfigurationChanged then lays out
        // portrait; the activity closes only when back is pressed in portrait.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The loading dialog stays until a callback answers. Success goes on to connectSuccess, while
     * failure, timeout and the rebind tip all dismiss the dialog and finish the activity; only
     * failure and timeout show a toast.
     */
    protected void connectDevice() {
        showCommonDialog();
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                connectSuccess();
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                finish();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                finish();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                dismissCommonDialog();
                finish();
            }
        }).checkFirst(mDid);
    }

    //设备连接成功
    protected void connectSuccess() {

        // The callback is set before init below, so any stream opened during init is already
        // handled.
        easyNvrMonitorView.setCallback(new OnNvrMonitorViewCallback() {
            @Override
            public void openVideoStream(EasyMonitorView view, int channel) {
                //构建手势
                createGesture(view, channel);

                // The player and its callback are created once; later channels only add a window
                // to it.
                if (FourPlaybackActivity.this.player == null) {
                    FourPlaybackActivity.this.player = new FourPlaybackPlayer(rootView, mCmdManager, mCmdHandler, mDid, 0, userId);
                    FourPlaybackActivity.this.player.setCallback(new RecordCallback<TimeValue>() {
                        @Override
                        public void startPlaying(boolean isObs) {
                            dismissCommonDialog();
                            llFullScreen.setVisibility(View.VISIBLE);
                            FourPlaybackActivity.this.setPlaying(true);
                            player.insertPlayback();

                            initController();
                            if (!isObs) { //支持sd卡回放
                                handleCloudPop();
                            }
                        }

                        @Override
                        public void updateCalendar(int year, int month, List<Integer> list) {
                            if (mPlaybackDate != null) {
                                mPlaybackDate.updateCalendarView(year, month, list);
                            }
                        }

                        @Override
                        public void onRecordList(List<TimeValue> list) {
                            // initList changes views, so it is posted to the UI thread.
                            dismissCommonDialog();
                            FourPlaybackActivity.this.runOnUiThread(() -> initList(list));
                        }

                        @Override
                        public void onQuerySDListOver() {
                            handleCloudPop();
                        }
                    });
                    FourPlaybackActivity.this.player.init();
                }
                //创建播放窗口
                player.createPlayer(view.getMonitor(), channel);
                if (isFirst) {
                    // Only the first channel to open triggers the day query; its result arrives in
                    // onRecordList.
                    FourPlaybackActivity.this.player.getRecordInfoByDay(startTime, endTime, 0xfff);
                    isFirst = false;
                }
            }

            @Override
            public void closeVideoStream(EasyMonitorView view, int channel) {
                // Frees only the closed channel's window; the shared player stays alive.
                player.release(view.getMonitor(), channel);
            }
        });

        // The device's channel count sets how many monitor views are laid out; this uses info
        // without a null check.
        easyNvrMonitorView.init(info.getChannelSize(), 0, false);
    }

    /**
     * Builds the timeline on the first call, feeds it the list, and then starts playback or hides
     * the video area.
     */
    protected void initList(List<TimeValue> timeValueList) {

        if (playbackTimeLine == null) {
            playbackTimeLine = new PlaybackTimeLine(rootView, mCmdManager, mCmdHandler, mDid, 10000, startTime);
            playbackTimeLine.init();
            // Every timeline move shows the loading dialog and seeks the player to a wall-clock
            // time in milliseconds.
            playbackTimeLine.setCallback((timeStamp, fromSlide) -> {
                showCommonDialog();
                long desTime = timeStamp;
                if (!fromSlide) { //滑动时长转化
                    // Values not from a slide are progress counted down from MAX_PROGRESS in
                    // seconds, so timeStamp = MAX_PROGRESS - 3600 gives startTime + 3,600,000 ms,
                    // one hour into the day; 1000L keeps the product a long.
                    desTime = startTime + (TimeLineView.MAX_PROGRESS - timeStamp) * 1000L;
                }
                player.seek(desTime);
            });
        }

        playbackTimeLine.setTimeLineView(timeValueList);

        // A null list hides the video and fullscreen control. Any non-null list, even an empty
        // one, starts playback at startRecordTime.
        if (timeValueList != null) {
            easyNvrMonitorView.setVisibility(View.VISIBLE);
            player.startPlayback(startTime, endTime, startRecordTime);
        } else {
            easyNvrMonitorView.setVisibility(View.GONE);
            llFullScreen.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The timeline sees every touch first; when it consumes one, no other view gets it.
        if (playbackTimeLine != null && playbackTimeLine.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void createGesture(EasyMonitorView view, int channel) {
        // Each opened channel gets its own gesture object, tied to that channel's monitor below.
        FourPlaybackGesture gesture = new FourPlaybackGesture(rootView, mCmdManager, mCmdHandler, mDid, channel);
        gesture.init();
        gesture.setOnFlingListener(new FourLiveGesture.OnFlingListener() {
            @Override
            public void onFling(int direction) { //滑动翻页
                // Flings page through the multi-view; double tap and click go to the tapped
                // channel.
                easyNvrMonitorView.onFlingDo(direction);
            }

            @Override
            public void onDoubleTap() {
                easyNvrMonitorView.onDoubleTap(channel);
            }

            @Override
            public void onMonitorClick() {
                easyNvrMonitorView.onMonitorClick(channel);
            }
        });

        //添加手势
        gesture.setGestureDetector(view.getMonitor());
    }


    //创建控制界面
    protected void initController() {

        // Each controller is built once for channel 0, but the voice UI and calendar are refreshed
        // on every start.
        if (playbackVoice == null) {
            this.playbackVoice = new PlaybackVoice(rootView, mCmdManager, mCmdHandler, mDid, 0);
            this.playbackVoice.init();
        }
        playbackVoice.updateUi();

        if (mPlaybackRecord == null) {
            mPlaybackRecord = new PlaybackRecord(rootView, mCmdManager, mCmdHandler, mDid, 0);
            mPlaybackRecord.init();
        }

        if (mPlaybackCapture == null) {
            mPlaybackCapture = new FourPlaybackCapture(rootView, mCmdManager, mCmdHandler, mDid, 0);
            mPlaybackCapture.init();
        }

        if (mPlaybackDate != null) {
            mPlaybackDate.updateUi();
        }
    }

    //竖屏
    protected void portrait() {
        // Leaves fullscreen mode and shows the portrait container.
        MyApplication.showOrHideFullScreen(this, false);
        flLand.setVisibility(View.GONE);
        flPortrait.setVisibility(View.VISIBLE);

        // 获取RelativeLayout的布局参数
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitor.getLayoutParams();
        // 设置新的宽度和高度
        layoutParams.width = ScreenUtils.getScreenWidth(mContext);
        // A 16:9 box across the screen width: for a width of 1080 px, 1080 * 9 / 16 = 607 px with
        // integer division, placed 50 dp below the top.
        layoutParams.height = layoutParams.width * 9 / 16;
        layoutParams.topMargin = ScreenUtils.dip2px(mContext, 50);

        // 应用新的布局参数
        rlMonitor.setLayoutParams(layoutParams);
        // The same LayoutParams object is given to both layouts, so they share this size.
        rlPortraitMonitor.setLayoutParams(layoutParams);
        easyNvrMonitorView.setLand(false);
    }

    //横屏
    protected void land() {
        // Enters fullscreen mode and shows the landscape container.
        MyApplication.showOrHideFullScreen(this, true);
        flLand.setVisibility(View.VISIBLE);
        flPortrait.setVisibility(View.GONE);

        // 获取RelativeLayout的布局参数
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitor.getLayoutParams();
        // 设置新的宽度和高度
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The monitor fills the parent with no top margin; rlPortraitMonitor keeps its portrait
        // size.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;

        // 应用新的布局参数
        rlMonitor.setLayoutParams(layoutParams);
        easyNvrMonitorView.setLand(true);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies the app's locale so strings stay in the chosen language after the change.
        LocalManageUtil.setLocal(this);
        // isLandscape is a base-class field; onBackPressed reads it.
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横竖屏切换
            land();
        } else {
            portrait();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_four_playback;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    protected String[] getActions() {
        // Action strings handed to the base class: month record results; playback start, close,
        // seek, speed, insert and remove; download; config; device state; and auth replies.
        String[] actions = new String[]{
                "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH",//月份录像
                "com.welteren.gcd10000.RET_PLAYBACK_START",
                "com.welteren.gcd10000.RET_PLAYBACK_CLOSE",
                "com.welteren.gcd10000.RET_PLAYBACK_SEEK",
                "com.welteren.gcd10000.RET_PLAYBACK_SPEED",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.START_DOWNLOAD",
                "com.welteren.gcd10000.DOWNLOAD",
                "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE",
                "com.welteren.gcd10000.RET_GET_MIRROR_MODE",
                "com.welteren.gcd10000.RET_SET_MIRROR_MODE",
                "com.welteren.gcd10000.CLIENT_STREAM_LIST",
                "com.welteren.gcd10000.RET_EVENT_SUB",
                "com.welteren.gcd10000.RET_EVENT_UNSUB",
                "com.welteren.gcd10000.RET_OPENSTREAM",
                "com.welteren.gcd10000.RET_DEVICEINFO",
                "com.welteren.gcd10000.GET_DEVICES_STATE",
                "com.welteren.gcd10000.RET_AUTH",
                "com.welteren.gcd10000.RET_AUTHV2",
                "com.welteren.gcd10000.RET_PLAYBACK_INSERT",//插入
                "com.welteren.gcd10000.RET_PLAYBACK_REMOVE"//移除
        };
        return actions;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first onResume this is false, so a popup asked for during startup is passed
        // delay = true.
        enableCloudPop = true;
    }

    @Override
    protected void onPause() {
        // Releases playback, stops recording and mutes playback audio when the screen leaves the
        // foreground. The player field is not cleared, so a later openVideoStream reuses the same
        // object.
        super.onPause();

        if (player != null) {
            player.release();
        }
        if (mPlaybackRecord != null) {
            mPlaybackRecord.release();
        }

        if (playbackVoice != null) {
            playbackVoice.setVoice(false);
        }
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the brightness forced by AutoHighBright before the base teardown.
        CommonUtils.setWindowBrightness(this, -1f);
        super.onDestroy();

        if (playbackTimeLine != null) {
            playbackTimeLine.release();
        }
    }

    /**
     * The popup is checked only on the first call, which can come from startPlaying or
     * onQuerySDListOver; the flag turns false even when the device has no cloud storage.
     */
    protected boolean firstSDPlayback = true;

    protected void handleCloudPop() {
        // Only devices that support cloud storage get the popup.
        if (firstSDPlayback && info.cloudStorageSupport) {
            showCloudPop(!enableCloudPop, info.getDid());
        }
        firstSDPlayback = false;
    }

    private boolean enableCloudPop = false;

    private void showCloudPop(boolean delay, String did) {
        long preLong = System.currentTimeMillis();
        // Time since this device's popup last showed, or since 0 when it never has, which is
        // always more than a minute.
        long interval = System.currentTimeMillis() - session.getLong("KEY_CLOUD_POP" + did, 0l);
        // Example: a popup 30,000 ms ago gives an interval below 60,000, so nothing is shown.
        if (interval < 60 * 1000) {
            return;
        }
        // The timestamp is saved before the popup shows, so the one-minute limit holds even if it
        // is never clicked.
        session.edit().putLong("KEY_CLOUD_POP" + did, preLong).apply();

        CloudAdPopupWindow cloudAdPopupWindow = new CloudAdPopupWindow(this, flPortrait);
        cloudAdPopupWindow.show(delay);
        cloudAdPopupWindow.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                // A click opens the offline web view for this device with fixed OBS_TYPE and
                // OBS_NEXT values.
                Intent intent = new Intent(FourPlaybackActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("OBS_TYPE", 3);
                intent.putExtra("OBS_NEXT", 0);
                startActivity(intent);
            }
        });
    }

}

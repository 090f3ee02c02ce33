/*
 * Plays back recordings from a multi-channel device on a grid of monitor views, with a date
 * picker, timeline, voice, record and capture controls. setUpView reads the device and the stored
 * user id, builds the date picker, switches to portrait and then connects through
 * ReConnectManager. After a successful connection, each channel stream the grid opens gets its own
 * gesture handler and shares one FourPlaybackPlayer. The first opened stream queries the day's
 * records; the list returned builds the timeline and starts playback at startRecordTime. Date
 * picks and timeline seeks feed new times back into the player. A non-cloud playback start can
 * show a throttled cloud ad popup and arm a one-shot timer that stops playback and offers to
 * resume or leave.
 */
package com.velleno.p6slite.playback.four;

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
import android.widget.TextView;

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
import com.velleno.p6slite.playback.BasePlaybackActivity;
import com.velleno.p6slite.playback.callback.OnPlaybackDateCallback;
import com.velleno.p6slite.playback.callback.OnPlaybackTimeLineCallback;
import com.velleno.p6slite.playback.callback.RecordCallback;
import com.velleno.p6slite.playback.four.controller.FourPlaybackCapture;
import com.velleno.p6slite.playback.four.controller.FourPlaybackDate;
import com.velleno.p6slite.playback.four.controller.FourPlaybackGesture;
import com.velleno.p6slite.playback.four.controller.FourPlaybackOtherViewController;
import com.velleno.p6slite.playback.four.controller.FourPlaybackPlayer;
import com.velleno.p6slite.playback.four.controller.FourPlaybackRecord;
import com.velleno.p6slite.playback.four.controller.FourPlaybackTimeLine;
import com.velleno.p6slite.playback.four.controller.FourPlaybackVoice;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.timelineview.TimeLineView;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mCmdManager, mCmdHandler, isLandscape and isDefaultBackVoice are not declared here and come from
 * BasePlaybackActivity or its parents.
 */
public class FourPlaybackActivity extends BasePlaybackActivity {

    private View rootView;
    private RelativeLayout rlMonitor;
    private RelativeLayout rlPortraitMonitor;
    private EasyNvrMonitorView easyNvrMonitorView;
    private ViewGroup flPortrait;
    private ViewGroup flLand;

    private LinearLayout llFullScreen;
    private TextView tv_obs;
    private TextView tv_sdcard;

    private DeviceInfo info;
    private FourPlaybackDate mPlaybackDate;
    private FourPlaybackRecord mPlaybackRecord;
    private FourPlaybackTimeLine playbackTimeLine;
    private FourPlaybackCapture mPlaybackCapture;
    private FourPlaybackVoice playbackVoice;
    private FourPlaybackPlayer player;

    private long userId;
    private String mDid;
    /**
     * Set to false after the first opened stream queries the day's records, so opening more
     * channels does not query again.
     */
    private boolean isFirst = true;
    /**
     * Lets handleCloudPop consider the ad popup only on its first call; it is cleared even when no
     * popup is shown.
     */
    protected boolean firstSDPlayback = true;
    /**
     * Start and end of the selected day in epoch milliseconds; they are replaced when a new date
     * is picked.
     */
    private long startTime;
    private long endTime;
    /**
     * Playback position in epoch milliseconds; playback starts or resumes here, and the timeline
     * keeps it current.
     */
    private long startRecordTime;
    private SharedPreferences session;

    private CloudAdPopupWindow pop;

    /**
     * Stays false until the first onResume, and its inverse is passed to the popup as bp4g.
     */
    private boolean enableCloudPop = false;

    private Timer previewTimer;
    /**
     * Limit in minutes from the player's init4gLimit callback; 0 means no timer is armed.
     */
    private int previewLiveTime = 0;
    /**
     * Gate that allows only one timer to be pending; cleared by createPreviewTimer and set again
     * when the timer fires or is cancelled.
     */
    private boolean enableTimer = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_four_playback;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this).statusBarColor(R.color.liveview_title_bg).init();
        hideCommonTitle();
        disableAndroid16InnerRootInsets();
        setRootBackground(R.color.live_title_color);
        rootView = findViewById(R.id.layout_root);
        easyNvrMonitorView = findViewById(R.id.playback_monitor);
        flPortrait = findViewById(R.id.fl_portait);
        flLand = findViewById(R.id.fl_land);
        rlMonitor = findViewById(R.id.rl_monitor_content);
        rlPortraitMonitor = findViewById(R.id.rl_layout);
        llFullScreen = findViewById(R.id.ll_full_screen);
        tv_obs = findViewById(R.id.tv_obs);
        tv_sdcard = findViewById(R.id.tv_sdcard);
        initData();
        portrait();
        connectDevice();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * Must run before connectDevice, because connectSuccess and the player read info, userId,
     * startTime and endTime.
     */
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        this.mDid = getIntent().getStringExtra("did");
        this.info = FList.getInstance().getDeviceInfoById(this.mDid);
        String username = session.getString("username", "");
        // The user id is stored under the username plus "_userId"; -1 is returned if no such key
        // exists.
        userId = session.getLong(username + "_userId", -1);
        isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        // Raises the window to full brightness for devices flagged AutoHighBright; onDestroy
        // passes -1f to the same helper.
        if (info != null && info.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1f);
        }
        if (FList.getInstance().enableShowCloudPlayback(info)) {
            tv_obs.setVisibility(View.VISIBLE);
        } else {
            // When cloud playback is not offered, its tab is hidden and the SD card label is drawn
            // in white.
            tv_obs.setVisibility(View.GONE);
            tv_sdcard.setTextColor(getResources().getColor(R.color.white));
        }
        startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient, so a negative minute rolls back the hour: at 14:03, MINUTE becomes
        // -7, which gives 13:53.
        instance.set(Calendar.MINUTE, instance.get(Calendar.MINUTE) - 10);
        startRecordTime = instance.getTimeInMillis();
        // Near midnight the ten-minute rewind falls on the previous day, for example 00:05 becomes
        // 23:55. In that case the start is clamped to this day's startTime.
        if (startRecordTime < startTime) {
            startRecordTime = startTime;
        }
        // No reference is kept to this controller; it is constructed and initialised only.
        new FourPlaybackOtherViewController(rootView, mCmdManager, mCmdHandler, mDid, 0).init();


        mPlaybackDate = new FourPlaybackDate(rootView, mCmdManager, mCmdHandler, mDid, 0, startTime);
        mPlaybackDate.init();
        mPlaybackDate.setCallback(new OnPlaybackDateCallback() {
            @Override
            public void changeMonth(int year, int month) {
                player.getRecordInfoByMonth(year, month);
            }

            @Override
            public void onSelectDateTime(long sTime, long eTime, long sRecordTime) {

                startTime = sTime;
                endTime = eTime;
                startRecordTime = sRecordTime;
                showCommonDialog();
                player.selectTime(startTime, endTime, 0);
            }
        });
        tv_obs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target activity class is chosen for this device by
                // CommonUtils.getTFPlaybackClass.
                Intent mIntent = new Intent(mContext, CommonUtils.getTFPlaybackClass(mDid));
                mIntent.putExtra("did", mDid);
                mIntent.putExtra("isPlayBack", true);
                startActivity(mIntent);
            }
        });
        // Like the other-view controller, the cloud store manager is created and initialised
        // without keeping a reference.
        new CloudStoreManager(mContext, rootView, mDid).init();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only forces portrait, and onConfigurationChanged then lays out the
        // portrait views. Only in portrait does back leave the screen.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows the loading dialog for the whole connect. Success continues in connectSuccess, where
     * the dialog stays until the first record list or playback start. Failure and timeout show a
     * toast and finish. A rebind tip finishes without a toast.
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

    /**
     * The callback is set before easyNvrMonitorView.init, so the view already has it when it
     * reports streams opening and closing. info must be non-null here for getChannelSize.
     */
    protected void connectSuccess() {

        easyNvrMonitorView.setCallback(new OnNvrMonitorViewCallback() {
            @Override
            public void openVideoStream(EasyMonitorView view, int channel) {
                // Every opened stream gets a new gesture handler bound to that channel's monitor
                // view.
                createGesture(view, channel);
                // One player is created on the first open and shared by all channels; later opens
                // only add their monitor through createPlayer.
                if (player == null) {
                    player = new FourPlaybackPlayer(rootView, mCmdManager, mCmdHandler, mDid, 0, userId);
                    player.setCallback(new RecordCallback<TimeValue>() {
                        @Override
                        public void init4gLimit(int time) {
                            // The time is in minutes; createPreviewTimer turns it into
                            // milliseconds.
                            previewLiveTime = time;
                            if (previewLiveTime > 0) {
                                createPreviewTimer();
                            }
                        }

                        @Override
                        public void onQuerySDListOver() {
                            handleCloudPop();
                        }

                        @Override
                        public void onRecordList(List<TimeValue> times) {
                            dismissCommonDialog();
                            // The UI work is posted with runOnUiThread because initList creates
                            // and changes views.
                            runOnUiThread(() -> initList(times));
                        }

                        @Override
                        public void startPlaying(boolean isCloud) {
                            dismissCommonDialog();
                            llFullScreen.setVisibility(View.VISIBLE);
                            setPlaying(true);
                            // Playback start shows the full-screen control and marks the screen as
                            // playing. It then creates the controls the first time and refreshes
                            // them afterwards.
                            player.insertPlayback();
                            //开始播放
                            initController();
                            // Only non-cloud playback can bring the ad popup and the timer; the
                            // enableTimer gate keeps repeated starts from stacking timers.
                            if (!isCloud) {
                                handleCloudPop();
                                if (previewLiveTime > 0)
                                    createPreviewTimer();
                            }
                        }

                        @Override
                        public void updateCalendar(int year, int month, List<Integer> data) {
                            if (mPlaybackDate != null) {
                                mPlaybackDate.updateCalendarView(year, month, data);
                            }
                        }
                    });
                    player.init();
                }
                player.createPlayer(view.getMonitor(), channel);
                if (isFirst) {
                    // Uses the day bounds as they stood when the first stream opened; later date
                    // picks go through player.selectTime.
                    player.getRecordInfoByDay(startTime, endTime, 4095);
                    isFirst = false;
                }
            }

            @Override
            public void closeVideoStream(EasyMonitorView view, int channel) {
                // Releases only the closing channel's monitor from the shared player.
                player.release(view.getMonitor(), channel, true);
            }
        });
        easyNvrMonitorView.init(info.getChannelSize(), mDid, 0, true);
    }

    /**
     * The timeline is created once and reused; each new record list only redraws it. A null list
     * hides the monitor grid and the full-screen control. Any non-null list, even an empty one,
     * starts playback from startRecordTime.
     */
    protected void initList(List<TimeValue> times) {
        if (playbackTimeLine == null) {
            playbackTimeLine = new FourPlaybackTimeLine(rootView, mCmdManager, mCmdHandler, mDid, 10000, startTime);
            playbackTimeLine.init();
            playbackTimeLine.setCallback(new OnPlaybackTimeLineCallback() {
                @Override
                public void onPlaybackSeek(long time, boolean isSeekTime) {
                    showCommonDialog();
                    long selectTime;
                    if (!isSeekTime) {
                        // Without isSeekTime, time is a progress value counted down from
                        // MAX_PROGRESS in seconds. For example, MAX_PROGRESS - time = 3600 gives
                        // startTime + 3,600,000 ms, one hour into the day.
                        selectTime = startTime + (TimeLineView.MAX_PROGRESS - time) * 1000;
                    } else {
                        selectTime = time;
                    }
                    player.seek(selectTime);
                }

                @Override
                public void onTimeLineUpdate(long time) {
                    // Keeping this current lets initList and on4gPlayAgain resume where the
                    // timeline now stands.
                    startRecordTime = time;
                }
            });
        }
        playbackTimeLine.setTimeLineView(times);
        if (times != null) {
            easyNvrMonitorView.setVisibility(View.VISIBLE);

            player.startPlayback(startTime, endTime, startRecordTime);
        } else {
            easyNvrMonitorView.setVisibility(View.GONE);
            llFullScreen.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The timeline sees every touch first; if it consumes one, the rest of the window never
        // receives it.
        if (playbackTimeLine != null) {
            if (playbackTimeLine.dispatchTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void createGesture(EasyMonitorView view, int ch) {
        // The gesture handler forwards fling, double-tap and click to the monitor grid, tagged
        // with this channel.
        FourPlaybackGesture gesture = new FourPlaybackGesture(rootView, mCmdManager, mCmdHandler, mDid, ch);
        gesture.init();
        gesture.setOnFlingListener(new FourLiveGesture.OnFlingListener() {
            @Override
            public void onFling(int tag) {
                easyNvrMonitorView.onFlingDo(tag);
            }

            @Override
            public void onDoubleTap() {
                easyNvrMonitorView.onDoubleTap(ch);
            }

            @Override
            public void onMonitorClick() {
                easyNvrMonitorView.onMonitorClick(ch);
            }
        });
        gesture.setGestureDetector(view.getMonitor());
    }

    /**
     * Voice, record and capture controls are built once, on the first playback start; voice and
     * date only refresh their UI on later starts.
     */
    protected void initController() {
        if (playbackVoice == null) {
            playbackVoice = new FourPlaybackVoice(rootView, mCmdManager, mCmdHandler, mDid, 0);
            playbackVoice.init();
        }
        playbackVoice.updateUi();
        if (mPlaybackRecord == null) {
            mPlaybackRecord = new FourPlaybackRecord(rootView, this.mCmdManager, this.mCmdHandler, this.mDid, 0);
            mPlaybackRecord.init();


        }
        if (mPlaybackCapture == null) {
            mPlaybackCapture = new FourPlaybackCapture(rootView, this.mCmdManager, this.mCmdHandler, this.mDid, 0);
            mPlaybackCapture.init();
        }
        if (mPlaybackDate != null) {
            mPlaybackDate.updateUi();
        }
    }

    protected void portrait() {
        MyApplication.showOrHideFullScreen(this, false);
        flLand.setVisibility(View.GONE);
        flPortrait.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitor.getLayoutParams();
        // The monitor spans the screen width at 16:9 with integer division: 1080 px wide gives
        // 1080 * 9 / 16 = 607 px high, below a 50 dp top margin.
        layoutParams.width = ScreenUtils.getScreenWidth(mContext);
        layoutParams.height = layoutParams.width * 9 / 16;
        layoutParams.topMargin = ScreenUtils.dip2px(mContext, 50f);
        rlMonitor.setLayoutParams(layoutParams);
        // The same params object goes to both containers, so the portrait placeholder matches the
        // monitor's size.
        rlPortraitMonitor.setLayoutParams(layoutParams);
        easyNvrMonitorView.setLand(false);
    }

    /**
     * The monitor fills the parent with no margin; rlPortraitMonitor keeps its portrait params.
     */
    protected void land() {
        MyApplication.showOrHideFullScreen(this, true);
        flLand.setVisibility(View.VISIBLE);
        flPortrait.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitor.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        rlMonitor.setLayoutParams(layoutParams);
        easyNvrMonitorView.setLand(true);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        // isLandscape is set before the layout switch, and onBackPressed reads it to decide
        // between rotating and leaving.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            land();
        } else {
            portrait();
        }
    }

    @Override
    protected String[] getActions() {
        // A new array of these action names is handed to the base class on each call. The names
        // cover record queries, playback control, downloads, stream lists, device state and auth.
        return new String[]{
                "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH",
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
                "com.welteren.gcd10000.RET_PLAYBACK_INSERT",
                "com.welteren.gcd10000.RET_PLAYBACK_REMOVE",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From the first resume on, the popup is shown with bp4g false.
        enableCloudPop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released and then destroyed with true, with record and voice stopped in
        // between. onPause also cancels the timer, which re-opens its gate.
        if (player != null) {
            player.release(true);
        }
        if (mPlaybackRecord != null) {
            mPlaybackRecord.release();
        }
        if (playbackVoice != null) {
            playbackVoice.setVoice(false);
        }
        if (player != null) {
            player.onDestroy(true);
        }
        canclePreveiwTimer();
    }

    @Override
    protected void onDestroy() {
        // -1f pairs with the 1f set in initData for AutoHighBright devices; it runs before
        // super.onDestroy.
        CommonUtils.setWindowBrightness(this, -1f);
        super.onDestroy();
        if (playbackTimeLine != null) {
            playbackTimeLine.release();

        }
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        canclePreveiwTimer();

    }

    protected void handleCloudPop() {
        // A popup needs the first call, cloud support and cloud buying enabled in playback;
        // firstSDPlayback is cleared on this first call either way.
        if (firstSDPlayback && DeviceUtils.getSupportCloud(info) && DeviceUtils.enableBuyCloudInPlayback(info)) {
            showCloudPop(!enableCloudPop, info.getDid());
        }
        firstSDPlayback = false;
    }

    /**
     * Throttles per device through a stored timestamp. If the last popup for this did was 30000 ms
     * ago, the method returns, because 30000 is less than 60000. The new time is saved before the
     * popup is built.
     */
    private void showCloudPop(boolean bp4g, String did) {

        long current = System.currentTimeMillis();
        long lastTime = session.getLong("KEY_CLOUD_POP"+did, 0);
        if (System.currentTimeMillis() - lastTime < 60000)
            return;
        session.edit().putLong("KEY_CLOUD_POP"+did, current).apply();
        // The popup is anchored to the portrait container, and the reference is kept so onDestroy
        // can dismiss it.
        pop = new CloudAdPopupWindow(FourPlaybackActivity.this, flPortrait, did);
        pop.show(bp4g);
        pop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                // Opens the offline web view for this device with OBS_NEXT set to 0.
                Intent intent = new Intent(FourPlaybackActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("OBS_NEXT", 0);
                startActivity(intent);
            }

        });
    }

    /**
     * Arms a one-shot timer for previewLiveTime minutes; for example, 5 gives 5 * 60 * 1000 =
     * 300000 ms. enableTimer stays false until the timer fires or is cancelled.
     */
    private void createPreviewTimer() {

        if (!enableTimer) {
            return;
        }
        enableTimer = false;
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        previewTimer = new Timer();
        previewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                on4gPlayLimitTime();
            }
        }, previewLiveTime * 60 * 1000); // 使用传递的时间

    }

    /**
     * enableTimer is reset only when a timer exists; with no timer it is left as it is.
     */
    private void canclePreveiwTimer() {


        if (previewTimer != null) {
            previewTimer.cancel();

            enableTimer = true;
        }
    }

    /**
     * Runs on the Timer's thread. It re-opens the gate there and posts the dialog and teardown to
     * the UI thread.
     */
    private void on4gPlayLimitTime() {
        enableTimer = true;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                show4gLimitDialog();
                if (player != null) {
                    // The same teardown as onPause, but with false passed to release and
                    // onDestroy.
                    player.release(false);
                }
                if (mPlaybackRecord != null) {
                    mPlaybackRecord.release();
                }
                if (playbackVoice != null) {
                    playbackVoice.setVoice(false);
                }
                if (player != null) {
                    player.onDestroy(false);
                }
            }
        });
    }

    /**
     * Restarts at startRecordTime, so playback continues where the timeline last stood. A
     * non-cloud startPlaying then re-arms the timer.
     */
    private void on4gPlayAgain(){
        if (player != null) {
            player.startPlayback(startTime, endTime, startRecordTime);
        }
    }

    private void show4gLimitDialog() {
        // The dialog cannot be cancelled by touch or back, so the user must choose one of its two
        // buttons.
        CustomDialogFullScreen customDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
        customDialog.show();
        TextView tvBack = customDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView tvGoon = customDialog.findViewById(R.id.dialog_4g_limit_goon);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes activities through ActivityCollector.finishAll2 before dismissing
                // the dialog.
                ActivityCollector.finishAll2();
                customDialog.dismiss();
            }
        });
        tvGoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                on4gPlayAgain();
            }
        });
    }
}

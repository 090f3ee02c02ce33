package com.velleno.p6slite.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.ChannelVO;
import com.velleno.p6slite.view.PageIndicatorsView;
import com.velleno.p6slite.view.calendar.CalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class FourWayPreviewActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener {
    private static final int UI_LAND_SCAPE = 14000;

    private static final int PART_MONITOR_COUNT = 4;
    private static final int NUM_A_PAGE_9 = 9;
    private static final int NUM_A_PAGE_16 = 16;// 一页MonitorView的个数

    private LinearLayout monitorContent;
    private LinearLayout modeLLayout;
    private LinearLayout qualityLLayoutLand;
    private LinearLayout ircutLayoutLand;


    private TextView mPlaybackTime;
    private TextView mTitle;
    // 显示播放背景
    private ImageView backScreenLand;//横屏

    private LinearLayout mllPlayLand;

    private ImageView mImgPlayBackSoundLand;

    private ImageView showFullScreen;//非全屏

    private LinearLayout ptzLayoutLand;
    private ImageView mImgSpeakAnim;
    private LinearLayout mllSpeakAnim;
    private RelativeLayout mChooseBar;//非全屏
    private RelativeLayout mPlaybackBar;//非全屏
    private RelativeLayout mPlaybackBarLand;
    //4种模式
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private ChannelType isInitMode;
    private MonitorView monitorView;// 全页面view
    private ArrayList<MonitorInfo> devices = new ArrayList<>();//播放总的view
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> playDevices;//正在播放的view,无视频则非正在播放
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();//当前子页面view
    private MonitorInfo curSelectedMonitor;//选中的显示框
    private int channelCurSelected = 0;// 当前选中的监视器位置
    private int hiddenSelected = 0;
    private int channelTotal = PART_MONITOR_COUNT;
    private FrameLayout mModeBar;//非全屏
    private RelativeLayout mHeaderBar;//非全屏
    private PopupWindow window;
    private AnimationDrawable animation;
    private Timer mTimer;
    private ChannelType channelType;
    private Handler handler;
    private boolean isRecording = false;
    private boolean isSupportAudio = false;
    private boolean isPlayAudio = false;
    private int channelSupportAudio = 0;
    private boolean isSupportPTZ = false;
    private boolean fullScreen = false;
    //controlbar展示内容管理
    // 10:图像质量 20 上下预览 30 再放 40 ircut 50 ptz
    private int controlBarView = 20;
    private int mLastPosition;
    private boolean isFirst;
    private TextView currentTimeText;
    private CalendarView calendarView;
    private PageIndicatorsView indicatorsView;
    //当前日期信息
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private String currentDate;
    //当前时间信息
    private int hour;
    private int minute;
    private String myHour = "00";
    private String myMinute = "00";
    private boolean isDefaultLiveVoice;
    private UpdateCalendarInterface updateCalendarInterface;
    private String playBackChannel;
    private LinearLayout mllPlay;

    /**
     * 截取实时画面视频截图
     *
     * @param activity
     * @param DID
     * @param channel
     * @param bitmap
     * @param path
     */
    public static final void screenShotsByVideo(FragmentActivity activity,
                                                final String DID, final int channel,
                                                final Bitmap bitmap,
                                                final String path) {
        // Without mounted external storage nothing is saved and only a toast is shown.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(activity, activity.getText(
                    R.string.tips_no_sdcard).toString());
            return;
        }
        boolean isOk = MediaManager.saveScreenShotByVideo(activity, DID, channel, bitmap, path, "");
        if (!isOk) {
            ToastUtil.showToast(activity, activity.getText(
                    R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * 取消、启动音频
     */
    private void resetSupportAudio() {
        if (isPlayAudio) {
            isPlayAudio = false;
            String did = curSelectedMonitor.getDid();
            DevicesManage.getInstance().closeAudioDecode(did);
            changeAudioStatus(false);
        } else {
            isPlayAudio = true;
            // Records which slot audio was opened on.
            channelSupportAudio = channelCurSelected;
            String did = curSelectedMonitor.getDid();
            DevicesManage.getInstance().openAudioDecode(did);
            changeAudioStatus(true);
        }
    }

    private void resetPTZControl() {
        // PTZ and quality changes are refused while recording is in progress.
        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }
        if (!isSupportPTZ) {
            controlBarView = 50;
            // FOUR mode uses its own single-channel view, and the other modes use the init-mode
            // variant.
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            // The PTZ controls are shown in the layout that matches the current orientation.
            if (isScreenOriatationPortrait(this)) {
                ptzControl(4);
            } else {
                ptzControlLand(4);
            }
        } else {
            controlBarView = 20;
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
        }
        resetControlBarStatus();
    }

    private void queryVideoQuality(MonitorInfo info) {
        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }
        // Only one control bar is active at a time. Opening quality turns PTZ off, and a second
        // tap returns to code 20.
        if (controlBarView != 10) {
            controlBarView = 10;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
            }
            String did = info.getDid();
            int channel = info.getChannel();
            DevicesManage.getInstance().getDeviceImageQuality(did, Integer.toString(channel));
        } else {
            controlBarView = 20;
        }
        resetControlBarStatus();
    }

    private void resetControlBarStatus() {
        modeLLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置当前选中监视器的图像质量
     */
    private void setImageQuality(int defMode) {
        String mode = Integer.toString(defMode);
        curSelectedMonitor.setQuality(defMode);
        monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
        DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), mode);
    }

    /**
     * 检测是否有高清原码流的监视器，有则降为标清码流
     */
    private void keepOnlyHigh() {
        // At most one monitor is lowered from quality 6 to 5, because the loop stops at the first
        // match.
        for (MonitorInfo info : playDevices) {
            int qua = info.getQuality();
            //停止高清原码流
            if (qua == 6) {
                setImageQuality(info, 5);
                break;
            }
        }
    }

    private void setImageQuality(final MonitorInfo info, final int defMode) {
        String mode = Integer.toString(defMode);
        info.setQuality(defMode);
        DevicesManage.getInstance().setDeviceImageQuality(info.getDid(), info.getChannel(), mode);
    }

    private void startSpeakImage() {
        mllSpeakAnim.setVisibility(View.VISIBLE);
        mImgSpeakAnim.setImageResource(R.drawable.m_fg_speak);
        animation = (AnimationDrawable) mImgSpeakAnim.getDrawable();
        animation.start();
    }

    private void stopSpeakImage() {
        mllSpeakAnim.setVisibility(View.GONE);
        // animation stays null until the speak animation has been started once.
        if (null != animation && animation.isRunning()) {
            animation.stop();
        }
    }


    private void landscapeScreen() {
        MyApplication.showOrHideFullScreen(this, true);
        // Position 0 is the live layout and position 1 is the playback layout. Any other value
        // only applies the application-level full-screen change.
        if (mLastPosition == 0) {
            fullScreen = true;
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.VISIBLE);
            // Code 20 shows no extra landscape bar. 40 shows ircut, 50 shows PTZ, and any other
            // code shows quality.
            if (controlBarView != 20) {
                if (controlBarView == 40) {
                    ircutLayoutLand.setVisibility(View.VISIBLE);
                } else if (controlBarView == 50) {
                    ptzLayoutLand.setVisibility(View.VISIBLE);
                } else {
                    qualityLLayoutLand.setVisibility(View.VISIBLE);
                }
            }
            //全屏显示
            if (isInitMode == ChannelType.FOUR)
                monitorView.fullScreenView(channelTotal, fullScreen);
            else if (isInitMode == ChannelType.NINE)
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            else if (isInitMode == ChannelType.HEX)
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            handler.sendEmptyMessage(UI_LAND_SCAPE);
        } else if (mLastPosition == 1) {
            fullScreen = true;
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            mPlaybackBar.setVisibility(View.GONE);
            mllPlay.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.VISIBLE);
            mPlaybackBarLand.setVisibility(View.VISIBLE);
            mImgPlayBackSoundLand.setVisibility(View.VISIBLE);
            mllPlayLand.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(UI_LAND_SCAPE);
        }
    }

    private void checkIsAutoPlay() {
        // Runs only when live views are queued. The device-management flag picks the path and is
        // cleared afterwards, so it applies to a single auto-play.
        if (FList.getInstance().getLiveViewsSize() > 0) {
            if (FList.isDeviceMenegment()) {
                startAutoPlay(FList.getInstance().getLiveViewLists());
            } else {
                startAutoPlayByHidden(FList.getInstance().getLiveViewLists());
            }
            FList.setDeviceMenegment(false);
        }
    }

    private void startAutoPlayByHidden(List<ChannelInfo> channels) {
        if (channels == null || channels.size() == 0) {
            return;
        }
        //初始化画面分割位置
        channelCurSelected = hiddenSelected;
        hiddenSelected = 0;
        // The init methods append to devices, so every list must be emptied first or slots would
        // be duplicated.
        selectedDevices.clear();
        playDevices.clear();
        totalDevices.clear();
        devices.clear();
        getSelectedDevices(channels);
        totalDevices.addAll(selectedDevices);
        // Queued live views are cleared so they are not played again.
        FList.getInstance().clearLiveViews();
        List<MonitorInfo> list;
        //初始化布局
        if (isInitMode == ChannelType.FOUR) {
            initMonitor();
            list = new ArrayList<>(PART_MONITOR_COUNT);
        } else if (isInitMode == ChannelType.NINE) {
            initMonitorNine();
            list = new ArrayList<>(9);
        } else {
            initMonitorHex();
            list = new ArrayList<>(16);
        }
        // A remembered position past the end of the grid falls back to the index of the last real
        // device.
        if (channelCurSelected > devices.size() - 1) {
            channelCurSelected = selectedDevices.size() - 1;
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        for (MonitorInfo info : devices) {
            if (info.isPlaying()) {
                String did;
                Monitor monitor = info.monitor;
                // Placeholder slots have an empty DID, so only slots with a monitor and a real DID
                // get a listener and a stream.
                if (monitor != null && !TextUtils.isEmpty(did = monitor.getDID())) {
                    monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
                    DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
                    list.add(info);
                }
            }
        }
        if (!list.isEmpty()) {
            List<ChannelVO> vos = new ArrayList<>();
            for (MonitorInfo info : list) {
                ChannelVO vo = new ChannelVO();
                String did = info.getDid();
                DeviceInfo deviceInfo = info.getDeviceInfo();
                int mchannel = info.monitor.getMchannel();
                vo.did = did;
                vo.size = deviceInfo.getChannelSize();
                vo.channels.add(mchannel);
                vo.isMask = deviceInfo.isOpenMask();
                // Entries that compare equal are merged by appending the channel. This leaves one
                // ChannelVO per group, with all of its channels listed.
                if (vos.contains(vo)) {
                    vos.get(vos.indexOf(vo)).channels.add(mchannel);
                } else {
                    vos.add(vo);
                }
            }
            for (ChannelVO vo : vos) {
                String channel = "0";
                // Single-channel devices always request channel "0". Multi-channel devices get a
                // channel string built from the collected channel list.
                if (vo.size > 1) {
                    channel = getChannel(vo.channels, vo.size);
                }
                // A masked device opens one stream with the combined channel string. Other devices
                // open one stream per channel number.
                if (vo.isMask) {
                    openVideoStream(vo.did, channel);
                } else {
                    List<Integer> cs = vo.channels;
                    for (Integer ch : cs) {
                        openVideoStream(vo.did, Integer.toString(ch));
                    }
                }
            }
            // Monitors are added to playDevices and marked playing only after their streams have
            // been requested.
            for (MonitorInfo info : list) {
                playDevices.add(info);
                info.setPlaying(true);
            }
        }

        if (isInitMode == ChannelType.FOUR) {
            // Page index is the selected slot divided by the page size, and page count is the
            // total divided by the page size. For example, slot 10 of 18 with nine per page gives
            // page 1 of 2.
            indicatorsView.setPageInfo(channelCurSelected / PART_MONITOR_COUNT, channelTotal / PART_MONITOR_COUNT);
            // With exactly one playing monitor the layout switches to the single-channel view. Any
            // other count, including zero, keeps the grid.
            if (list.size() == 1)
                viewOneChannel();
            else
                viewFourChannel();
        } else if (isInitMode == ChannelType.NINE) {
            indicatorsView.setPageInfo(channelCurSelected / NUM_A_PAGE_9, channelTotal / NUM_A_PAGE_9);
            if (list.size() == 1)
                viewOneChannelbyInitMode();
            else
                viewNineChannel();
        } else if (isInitMode == ChannelType.HEX) {
            indicatorsView.setPageInfo(channelCurSelected / NUM_A_PAGE_16, channelTotal / NUM_A_PAGE_16);
            if (list.size() == 1)
                viewOneChannelbyInitMode();
            else
                viewHexChannel();
        }
        // The timer is created only once and is not rescheduled on later auto-plays. It first
        // fires after 1000 ms and then every 1500 ms.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
        }
        if (isDefaultLiveVoice) {
            handler.sendEmptyMessage(280);
        }
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
    }

    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int devSize = selectedDevices.size();
        if (devSize == 0) {
            channelTotal = NUM_A_PAGE_9;
            for (int devIndex = 0; devIndex < channelTotal; devIndex++) {
                devices.add(new MonitorInfo("", 0, "", devIndex));
            }
        } else {
            // Rounds the slot count up to whole pages of nine, so a partial last page is still
            // filled. For example, 10 devices give (1 + 1) * 9 = 18 slots, and exactly 9 devices
            // give 9.
            channelTotal = (devSize / NUM_A_PAGE_9 + (devSize % NUM_A_PAGE_9 == 0 ? 0 : 1)) * NUM_A_PAGE_9;
            devices.addAll(selectedDevices);
            for (int devIndex = 0; devIndex < channelTotal; devIndex++) {
                // Real devices fill positions 0 to devSize-1. Only the slots after them get
                // placeholder entries with an empty DID, whose position is the slot index.
                if (devSize <= devIndex) {
                    devices.add(new MonitorInfo("", 0, "", devIndex));
                }
            }
        }
        List<Monitor> views = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        // Monitors are attached only when the view count matches the slot count. Otherwise devices
        // keep whatever monitor they had. totalDevices is indexed by the same slot order as
        // devices.
        if (views.size() == devices.size()) {
            for (int viewIndex = 0; viewIndex < channelTotal; viewIndex++) {
                devices.get(viewIndex).monitor = views.get(viewIndex);
            }
            int size = totalDevices.size();
            for (int devIndex = 0; devIndex < size; devIndex++) {
                totalDevices.get(devIndex).monitor = views.get(devIndex);
            }
        }
        touchOperateListener(views);
        isInitMode = ChannelType.NINE;
        channelType = ChannelType.NINE;
        modeChange(ChannelType.NINE);
    }

    private void initMonitorHex() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int devSize = selectedDevices.size();
        if (devSize == 0) {
            channelTotal = NUM_A_PAGE_16;
            for (int devIndex = 0; devIndex < channelTotal; devIndex++) {
                devices.add(new MonitorInfo("", 0, "", devIndex));
            }
        } else {
            // Rounds the slot count up to whole pages of sixteen. For example, 17 devices give (1
            // + 1) * 16 = 32 slots, and exactly 16 give 16.
            channelTotal = (devSize / NUM_A_PAGE_16 + (devSize % NUM_A_PAGE_16 == 0 ? 0 : 1)) * NUM_A_PAGE_16;
            devices.addAll(selectedDevices);
            for (int devIndex = 0; devIndex < channelTotal; devIndex++) {
                if (devSize <= devIndex) {
                    devices.add(new MonitorInfo("", 0, "", devIndex));
                }
            }
        }
        List<Monitor> views = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (views.size() == devices.size()) {
            for (int viewIndex = 0; viewIndex < channelTotal; viewIndex++) {
                devices.get(viewIndex).monitor = views.get(viewIndex);
            }
            int size = totalDevices.size();
            for (int devIndex = 0; devIndex < size; devIndex++) {
                totalDevices.get(devIndex).monitor = views.get(devIndex);
            }
        }
        touchOperateListener(views);
        isInitMode = ChannelType.HEX;
        channelType = ChannelType.HEX;
        modeChange(ChannelType.HEX);
    }

    /**
     * 初始化当前时间信息
     */
    private void initCurrentTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
        currentMonth = (c.get(Calendar.MONTH) + 1);
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale. Month and day are
        // zero-padded, so 3 becomes "03".
        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        //初始化时分信息,取当前时间前10分钟
        int shour = c.get(Calendar.HOUR_OF_DAY);
        int sminute = c.get(Calendar.MINUTE);
        // Starts the search ten minutes before now. For example, 14:03 becomes 13:53 and 14:25
        // becomes 14:15. Only the hour is decremented; the date is left unchanged.
        if (sminute < 10) {
            sminute = 50 + sminute;
            shour = shour - 1;
            myHour = String.format(Locale.ENGLISH, "%02d", shour);
            myMinute = String.format(Locale.ENGLISH, "%02d", sminute);
        } else {
            myHour = String.format(Locale.ENGLISH, "%02d", shour);
            sminute = sminute - 10;
            myMinute = String.format(Locale.ENGLISH, "%02d", sminute);
        }
        mTitle.setText(currentDate);
    }

    private void searchRecordMonth(int tmpYear, int tmpMonth) {
        // An empty or null channel selection defaults to "all".
        if (TextUtils.isEmpty(playBackChannel)) {
            playBackChannel = "all";
        }
    }

    private void getRecordData(final String year, final String month, final String day) {
        handler.sendEmptyMessage(220);
    }

    /**
     * 制造请求录像数据的channel
     *
     * @param channel
     * @param total
     */
    private static final String makeNeedQueryChannel(int channel, int total) {
        // Builds a string of total characters with "1" only at index channel. For example, channel
        // 2 and total 4 give "0010". A channel outside 0..total-1 gives all zeros, and total 0
        // gives an empty string.
        StringBuilder sb = new StringBuilder(total);
        for (int index = 0; index < total; index++) {
            if (index == channel) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    private void showPopCalendar() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_remote_playback, null);
        initCalendarView(view);
        window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置popupWindow里的按钮的事件
        window.setFocusable(true);
        // 实例化一个白色的ColorDrawable作为背景
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        window.setBackgroundDrawable(dw);
        // 设置popWindow弹出窗体动画效果
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 兼容android16
        int bottomMargin = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, view, mPlaybackTime);
        // 显示popupWindow
        window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, -bottomMargin);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The field is cleared on dismiss so a closed popup is not reused.
                window = null;
            }
        });
        isFirst = true;
    }

    private void initCalendarView(View view) {
        currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
        calendarView = (CalendarView) view.findViewById(R.id.calendarview);
        setCalendarUpListeners(view);
        hour = 0;
        minute = 0;
        initTimePickerData(view);
    }

    private void setCalendarUpListeners(View view) {
        view.findViewById(R.id.iv_previous_year).setOnClickListener(this);
        view.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        view.findViewById(R.id.iv_next_month).setOnClickListener(this);
        view.findViewById(R.id.iv_next_year).setOnClickListener(this);
        view.findViewById(R.id.bt_next_play).setOnClickListener(this);
        view.findViewById(R.id.bt_next_play_cancel).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    private void initCurrentTitle() {
        // Uses the default locale and no padding, so month 3 shows as "3".
        String yearMonth = String.format("%s/%s", currentYear, currentMonth);
        currentTimeText.setText(yearMonth);
    }

    private void repeatLoadData() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int tmpYear = c.get(Calendar.YEAR);
        int tmpMonth = (c.get(Calendar.MONTH) + 1);
        // The calendar is reset when any day bits are cached or when either the calendar or these
        // fields are not on the current month.
        if (calendarView.mRecordTimeInfo.nDayBits.size() > 0 || calendarView
                .getCurrentYear() != tmpYear || calendarView.getCurrentMonth() != tmpMonth || currentMonth
                != tmpMonth || currentYear != tmpYear) {
            currentMonth = tmpMonth;
            currentYear = tmpYear;
            currentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
        }
        // The selected day is cleared even when the month did not change.
        currentDay = 0;
        initCurrentTitle();
        searchRecordMonth(currentYear, currentMonth);
    }

    private void showLive() {
        LiveChangeRed();
        playBackChangeGray();
    }

    private void showplayBack() {
        LiveChangeGray();
        plakbackChangeRed();
    }

}

package com.velleno.p6slite.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.adapter.WheelAdapter;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.calendar.CalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    public DeviceInfo curDeviceInfo;
    private Context mContext;

    private RelativeLayout mPlaybackBarLand;
    private ZFTimeLine mRuleView;
    private ZFTimeLine mlandRuleview;
    private TextView mPlaybackTime;
    private RelativeLayout layoutSmallControl;
    private ImageView backScreenLand;
    private PopupWindow window;
    private CalendarView calendarView;
    private ArrayList<String> list = new ArrayList<>();
    private ImageView imgNextMonth;
    private TextView currentTimeText;
    private long middleTimeLong;
    private int iPlayBackChannel;
    private int playbackSpeed = 1;
    private int prePlaybackSpeed = 1;
    private boolean enableSpeedBySDCard = true;
    private boolean isRecording = false;
    private boolean fullScreen = false;
    private long lastClickTime = 0;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private int todayMonth;
    private int todayYear;
    private String myYear;
    private String myMonth;
    private String myDay;
    private PlayBackChooseFragment playBackChooseFragment;
    private Monitor mSingleMonitor;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private int mediaCurState;
    private ImageView imgPlaybackSpeed;
    private boolean isOpenSound;
    private boolean isFirst;
    private Handler handler;
    private UpdateCalendarInterface updateCalendarInterface;
    Runnable run;
    private android.view.GestureDetector mGestureDetector;
    public boolean isObsPlayback;
    private String obsDevID;
    private String obsDevChannel;
    private boolean obsIsRecording;

    private void controlBackSoundByClick() {
        // A shared device, off a WiFi network whose name contains "ZWAP", with attr3 empty, the
        // literal text "null" or negative, may not toggle sound. The "null" text check comes
        // before parseInt, so parseInt never sees that value.
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
            showToast(R.string.permission_no_access);
            return;
        }
        // A positive attr3 also requires "5" in list. An attr3 of exactly 0 passes both checks,
        // and on a "ZWAP" network both checks are skipped.
        if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("5")) {
            showToast(R.string.permission_no_access);
            return;
        }
        String did = curDeviceInfo.getDid();
        // Sound toggles only when mediaCurState is 1; otherwise the click does nothing and shows
        // no toast.
        if (mediaCurState == 1) {
            if (isOpenSound) {
                showToast(R.string.closesound);
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
            } else {
                showToast(R.string.opensound);
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
            }
            // The flag is flipped after the call, so the argument passed was true when sound was
            // on and is being closed.
            isOpenSound = !isOpenSound;
            changePlaybackAudioStatus(isOpenSound);
        }
    }

    private void handlePlaybackRecordByPermission() {
        if(isObsPlayback){
            if(mSingleMonitor != null && mSingleMonitor.m_yuvDatas != null){
                long currentTimeMillis = System.currentTimeMillis();
                // Clicks within 5000 ms of the last accepted one are refused, so a recording runs
                // at least 5 seconds before it can be stopped.
                if (currentTimeMillis - lastClickTime < 5000) {
                    showToast(R.string.recording_time_short);
                    return;
                }
                lastClickTime = currentTimeMillis;
                // The flag is flipped before obsRecordControl, which reads it to decide between
                // start and stop.
                obsIsRecording = !obsIsRecording;//录像
                obsRecordControl();

            }
        }
        else{
            // On the device path recording only toggles at speed 1, so it cannot start or stop at
            // 4x or 8x. It also waits until m_yuvDatas is set.
            if(mSingleMonitor.m_yuvDatas != null && playbackSpeed <= 1) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastClickTime < 5000) {
                    showToast(R.string.recording_time_short);
                    return;
                }
                lastClickTime = currentTimeMillis;
                //录像
                recordControl();
            }
        }

    }

    private void recordControl() {
        // The flag changes before the asynchronous start call, and the UI sync at the end of the
        // method follows the flag, not the call's outcome.
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(mSingleMonitor.getDID());
            isRecording = false;
        } else {
            //开始录制
            isRecording = true;
            String recordPrepareProtocol = MediaManager.recordPrepareProtocol(this, mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), curDeviceInfo.getNickName());
            boolean isSysUserPermission = false;
            // isSysUserPermission needs both groups to hold. First: the device is not shared, the
            // WiFi name contains "ZWAP", or attr3 is a number of 0 or more. Second: attr3 is
            // empty, "null" or at most 0, the WiFi name contains "ZWAP", or list contains "5". For
            // example, a shared device with attr3 "3" off that network needs "5" in list, and one
            // with attr3 "-1" fails the first group.
            if ((!curDeviceInfo.isDeviceShared ||
                    NetworkUtils.getWifiName(mContext).contains("ZWAP") ||
                    (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) >= 0))

                    && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) ||
                    NetworkUtils.getWifiName(mContext).contains("ZWAP") ||
                    "null".equals(curDeviceInfo.getAttr3()) ||
                    Integer.parseInt(curDeviceInfo.getAttr3()) <= 0 ||
                    list.contains("5"))) {
                isSysUserPermission = true;
            }
            DevicesManage.getInstance().startRecord(mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), recordPrepareProtocol, isSysUserPermission, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String path) {
                    //保存后处理
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            shareMp4ToSystem(path);
                        }
                    }).start();
                }

                @Override
                public void onFail() {
                    showToast(R.string.record_fail);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
        // Both recording paths end the same way: the indicator, the fragment's record button, a
        // toast and the isRecording flag of both timelines follow the new state.
        showOrHideRecording(isRecording);
        playBackChooseFragment.recordImgChange(isRecording);
        showRecordingToast(isRecording);
        mRuleView.isRecording = isRecording;
        mlandRuleview.isRecording = isRecording;
    }
    private void obsRecordControl() {
        if (obsIsRecording) {
            // OBS recording always passes channel 1 and takes the device id from curDeviceInfo,
            // not from mSingleMonitor.
            String recordPrepareProtocol = MediaManager.recordPrepareProtocol(this, curDeviceInfo.getDid(), 1, curDeviceInfo.getNickName());
            DevicesManage.getInstance().obsStartRecord(recordPrepareProtocol, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String path) {
                    //保存后处理
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            shareMp4ToSystem(path);
                        }
                    }).start();
                }

                @Override
                public void onFail() {
                    showToast(R.string.record_fail);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }else{
            DevicesManage.getInstance().obsStopRecord();
        }
        showOrHideRecording(obsIsRecording);
        playBackChooseFragment.recordImgChange(obsIsRecording);
        showRecordingToast(obsIsRecording);
        mRuleView.isRecording = obsIsRecording;
        mlandRuleview.isRecording = obsIsRecording;

    }

    private void showRecordingToast(boolean recording) {
        if (recording) {
            showToast(R.string.record_ing);
        } else {
            showToast(R.string.stoprecord);
            // Resetting to 0 on stop lets a new recording start at once instead of waiting out the
            // 5 second guard.
            lastClickTime = 0;
        }
    }

    private void showPopCalendar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_remote_playback, null);
        initCalendarView(view);

        // 实例化PopupWindow
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);

        // The returned margin becomes the negative y offset in showAtLocation below.
        int marginBottom = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, view, mPlaybackTime);

        // 显示PopupWindow
        window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, -marginBottom);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the popup go to mGestureDetector, and its result decides whether the
                // popup consumes them.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // window is nulled on dismiss, so a null window means the calendar popup is
                // closed.
                window = null;
            }
        });
        // This makes the first month result after opening select the initial day, once.
        isFirst = true;
    }

    private void showPopPlaybackSpeed() {
        // Speed cycles 1, 4, 8 and back to 1; any other current value moves to 8. prePlaybackSpeed
        // keeps the value from before each change, and middleTimeLong is sent with every new
        // speed.
        if (8 == playbackSpeed) {
            landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
            imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
            LogUtils.e("live_", "PLAYBACK_SPEED_ONE");
            DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), 1, TimeUtils.formatP6SToString(middleTimeLong));
            prePlaybackSpeed = playbackSpeed;
            playbackSpeed = 1;
        } else if (1 == playbackSpeed) {
            landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_4x_land));
            imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_4x));
            LogUtils.e("live_", "PLAYBACK_SPEED_FOUR");
            DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), 4, TimeUtils.formatP6SToString(middleTimeLong));
            prePlaybackSpeed = playbackSpeed;
            playbackSpeed = 4;
        } else {
            landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_8x_land));
            imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_8x));
            LogUtils.e("live_", "PLAYBACK_SPEED_EIGHT");
            DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), 8, TimeUtils.formatP6SToString(middleTimeLong));
            prePlaybackSpeed = playbackSpeed;
            playbackSpeed = 8;
        }
    }

    private void initCalendarView(View view) {

        currentTimeText = view.findViewById(R.id.tv_current_time);
        calendarView = view.findViewById(R.id.calendarview);
        imgNextMonth = view.findViewById(R.id.iv_next_month);

        setCalendarUpListeners(view);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        todayYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so +1 gives 1 to 12, the same range as currentMonth.
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);
        // Locale.ENGLISH keeps the digits ASCII; for example, 9, 5 and 3 give "09:05:03".
        selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
        // When the shown month is this month the next-month arrow is disabled, so the calendar
        // cannot move past it.
        if ((currentYear == todayYear) && (currentMonth == todayMonth)) {
            imgNextMonth.setSelected(false);
            imgNextMonth.setClickable(false);
        } else {
            imgNextMonth.setSelected(true);
            imgNextMonth.setClickable(true);
        }
        initTimePickerData(view);

    }
    private void initTimePickerData(View view) {

        WheelView hourwheel = (WheelView) view.findViewById(R.id.hour);
        WheelAdapter adapter = new WheelAdapter(
                0, 23,LocalManageUtil.getCurLocale(mContext).equals("vi")?"H":getString(R.string.Hour_));
        hourwheel.setAdapter(adapter);
        // The wheel is cyclic, so scrolling past 23 wraps to 0.
        hourwheel.setCyclic(true);
        hourwheel.setVisibleItems(3);
        hourwheel.setCurrentItem(hour);
        hourwheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
            }
        });

        //分
        WheelView minuteWheel = (WheelView) view.findViewById(R.id.minute);
        WheelAdapter minuteAdapter = new WheelAdapter(
                 0, 59, LocalManageUtil.getCurLocale(mContext).equals("vi")?"Ph" :getString(R.string.dev_timing_minute));
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setVisibleItems(3);
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(minute);
        minuteWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = String.format(Locale.ENGLISH,"%02d:%02d:%02d", hour, minute, seconds);
            }
        });

        //秒
        WheelView secondWheel = (WheelView) view.findViewById(R.id.seconds);
        WheelAdapter secondsAdapter = new WheelAdapter(
                 0, 59, LocalManageUtil.getCurLocale(mContext).equals("vi")?"Gi":getString(R.string.dev_timing_sec));
        secondWheel.setAdapter(secondsAdapter);
        secondWheel.setVisibleItems(3);
        secondWheel.setCyclic(true);
        secondWheel.setCurrentItem(seconds);
        secondWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                seconds = newValue;
                selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
            }
        });

        int textSize = 36;
        hourwheel.TEXT_SIZE = textSize;
        minuteWheel.TEXT_SIZE = textSize;
        secondWheel.TEXT_SIZE = textSize;

    }

    private int hour;
    private int minute;
    private int seconds;
    private String selectTime;


    private void setCalendarUpListeners(View view) {
        view.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        imgNextMonth.setOnClickListener(this);
        view.findViewById(R.id.bt_next_play).setOnClickListener(this);
        view.findViewById(R.id.bt_next_play_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_today).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    private void obsGetRecordInfoByMonth(String year_month, String timezoneID, String devID, String channelObsId, String type, String stream) {
        ObsApi.obsGetRecordInfoByMonth(year_month, timezoneID,
                devID, channelObsId,
                type, stream, new ObsRetListener() {
                    @Override
                    public void retObsRecordList(List<RecordListVO> recordListTmp) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void retObsFile(OBS_FILE obs_file) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void getInfoByMonth(String bitValues) {
                        dismissLoadingDialog();
                        // A null result only dismisses the loading dialog and leaves the calendar
                        // as it was.
                        if(bitValues == null){
                            return;
                        }
                        int len = bitValues.length();
                        String tmp;
                        // Each character of bitValues stands for one day, starting at day 1. For
                        // example, "0110" marks days 2 and 3. Any character other than "1" is
                        // skipped.
                        for(int i = 0; i < len; i++){
                            tmp = bitValues.substring(i,i + 1);
                            if("1".equals(tmp)){
                                calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                            }
                        }
                        calendarView.mRecordTimeInfo.nYear = currentYear;
                        calendarView.mRecordTimeInfo.nMonth = currentMonth;
                        // The view updates are posted to the UI thread, since this callback may
                        // not run on it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                calendarView.updateCalendar();
                                if (isFirst) {
                                    isFirst = false;
                                    // currentMonth is 1-based while the calendar takes a 0-based
                                    // month, so March (3) is passed as 2. isFirst limits this
                                    // initial day selection to the first result after the popup
                                    // opens.
                                    calendarView.setInitSelectedCalender(currentYear, currentMonth - 1, Integer.parseInt(myDay));
                                }
                            }
                        });
                    }
                });
    }


    private void initCurrentTitle() {
        String curTime;
        // The month is zero-padded, so 3 gives "-03" and 11 gives "-11".
        if (currentMonth < 10) {
            curTime = currentYear + "-" + "0" + currentMonth;
        } else {
            curTime = currentYear + "-" + currentMonth;
        }

        currentTimeText.setText(curTime);
    }

    private void repeatLoadData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // With no stored date the current month is shown, and the day bits are cleared only when
        // something differs from it. currentDay ends as 0 in this branch either way.
        if (TextUtils.isEmpty(myYear) && TextUtils.isEmpty(myMonth) && TextUtils.isEmpty(myDay)) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            boolean needUpdate = (calendarView.mRecordTimeInfo.nDayBits.size() > 0) || (calendarView.getCurrentYear() != year) || (calendarView.getCurrentMonth() != month)
                    || (currentMonth != month) || (currentYear != year);
            if (needUpdate) {
                currentMonth = month;
                currentYear = year;
                currentDay = 0;
                calendarView.mRecordTimeInfo.nDayBits.clear();
                calendarView.updateCalendar();
            }
            currentDay = 0;
        } else {
            // A stored date takes precedence; its month is turned 0-based for setCurrentMonthItem.
            currentMonth = Integer.parseInt(myMonth);
            currentYear = Integer.parseInt(myYear);
            currentDay = Integer.parseInt(myDay);
            calendarView.setCurrentMonthItem(currentYear, currentMonth - 1, currentDay);
        }
        initCurrentTitle();
        if(isObsPlayback){
            // The OBS query takes "year-MM" with a two-digit month, so month 3 becomes "03", plus
            // the default time zone's id, type null and stream "0".
            String month = String.format(Locale.ENGLISH,"%02d",currentMonth);
            String time = currentYear + "-" + month;

            TimeZone zone = calendar.getTimeZone();
            obsGetRecordInfoByMonth(time,zone.getID(),obsDevID ,obsDevChannel,null,"0");
        }else{
            searchRecordMonth(currentYear, currentMonth);
        }

    }

    private void imgSetVisib(int visib) {
        if (fullScreen) {
            mPlaybackBarLand.setVisibility(visib);
            backScreenLand.setVisibility(visib);
            landSpaceViewControl.setVisibility(R.id.iv_playback_sound_land,visib);
            landSpaceViewControl.setVisibility(R.id.ll_contro_play_land,visib);
            // The landscape speed button is shown only for non-OBS playback, and only when the
            // device has more than one channel or supports speed while enableSpeedBySDCard is set.
            if(!isObsPlayback && curDeviceInfo != null
                    && (curDeviceInfo.getChannelSize() > 1 || (curDeviceInfo.playbackSpeedSupport && enableSpeedBySDCard))){
                landSpaceViewControl.setVisibility(R.id.iv_playback_speed_land,visib);
            }
        } else {

            layoutSmallControl.setVisibility(visib);
        }
        // Showing the controls restarts a 4000 ms timer for run. Hiding them leaves any pending
        // run in place.
        if (visib == View.VISIBLE) {
            handler.removeCallbacks(run);
            handler.postDelayed(run, 4000L);
        }
    }
}

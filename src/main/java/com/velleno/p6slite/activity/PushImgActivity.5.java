package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.calendar.PushCalendarView;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.widget.XListView;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

// Push notification list management, the event and user filter dialogs, playback
// control from push entries, and device and listener callbacks.
// Members used here but declared in other parts of the class:
//   private final Handler mHandler
//   private void playBack(PushBean bean, int position)
//   private void startLinkPlayBackCloud(String mPlayingTime)
//   private void showPopCalendar()
//   private void repeatLoadData()
//   private void actionAfterConn(PushBean bean)
//   private void nextDay() throws ParseException
//   private void backDay() throws ParseException
//   private void getDateEvent(String month)
//   private void controlPlay()
//   private void toPlayBack(String VideoName)
//   private void toPlayPauseVideo(boolean play)
//   protected void toPlayPause()
//   class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder>
//   class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder>
public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {
    int curYear;
    int curMonth;
    int curDay;

    private List<PushBean> showList = new ArrayList<>();//展示的报警
    PushBean pushBean;
    private DeviceInfo curDeviceInfo;
    private String curDid = "";
    private List<PushBean> historyList = new ArrayList<>();
    private boolean hasCloud = false;
    private int typeClick = 0;
    private String time = "";

    private Adapter adapterType;
    private CustomDialogFullScreen dialog_type;
    private CustomDialogFullScreen dialog_user;
    private DatabaseManager dm;
    private int height;
    private boolean isFinishing;
    XListView listView;
    private Timer progressTimer;
    private RelativeLayout rl_push_no_notification;
    private SharedPreferences session;
    private TextView tv_event;
    private ArrayList<String> typeList;
    private UserAdapter userAdapter;
    private PopupWindow window;
    private boolean fullScreen = false;
    private boolean isToPlaying = false;
    private int position = -1;
    private int positionTag = -1;
    private int playPosition = -1;
    private int start_in_iMsec = -1;
    private boolean isSet = false;
    private ArrayList<String> userList = new ArrayList<>();
    private ArrayList<String> list = new ArrayList<>();
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private String obsDevID = "";
    public boolean isObsPlayback = false;
    private final Handler handler;
    private int mediaCurState;
    private boolean obsPlaybackIsPause;
    private int dispMode;

    private Dialog exitDialog;

    private boolean isFirstLoadObs = true;
    private int in_iMsec = 0;
    private ImageView iv_play_back, iv_background;
    private LinearLayout noPlaybackControl;
    private long middleTimeLong;
    private int m_timezoneOffset;
    private long startTimeByMills = 0;

    private BaseAdapter adapter;
    private long endTimeByMills = 0;

    private boolean isPlayEndVideo = false;
    private String playingVideoName;
    private String date;
    private int max = 30;


    /**
     * bgAlpha is the window alpha, from 0.0 (transparent) to 1.0 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private boolean isPlayFinish = true;
    @Override
    public void onClick(View v) {
        // A second click within the double-click interval is dropped for every button.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_back_day:
                try {
                    backDay();
                } catch (ParseException e) {
                    // ignored
                }
                break;
            // Cancelling the date popup restores the selected date from tv_time. The text must be
            // yyyy-MM-dd with a 19xx or 2xxx year; anything else, such as the "all time" label,
            // falls back to curYear, curMonth and curDay. The pattern checks the shape only, so
            // month length is not checked.
            case R.id.bt_next_play_cancel:
                window.dismiss();
                String text = (String) tv_time.getText();
                String regex = "^((19|2[0-9])[0-9]{2})-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])$";
                if (RegexUtil.matches(text,regex)) {
                    String[] currentDateArr = text.split("-");
                    currentYear = Integer.parseInt(currentDateArr[0]);
                    currentMonth = Integer.parseInt(currentDateArr[1]);
                    currentDay = Integer.parseInt(currentDateArr[2]);
                } else {
                    currentYear = curYear;
                    currentMonth = curMonth;
                    currentDay = curDay;
                }
                break;
            case R.id.iv_next_month:
                calendarView.setNextViewMonthItem();
                isFirstLoadObs = true;
                getDateEvent(calendarView.month);
                break;
            case R.id.iv_play_back:
                if (DeviceUtils.isGuest(curDeviceInfo.getAttr3())) {
                    if (!AccessUtils.hasPlaybackAccess(this, curDeviceInfo)) {
                        ToastUtil.showToast(getString(R.string.permission_no_access));
                        return;
                    }
                }
                // An offline device still plays when cloud recordings exist.
                if (isOffline && !hasCloud) {
                    ToastUtil.showToast(getResources().getString(R.string.device_offline));
                    return;
                }
                // Playback needs a shown row and a selected pushBean. Without them the click does
                // nothing.
                if (showList.size() < 1 || pushBean == null) {
                    return;
                }
                // On the Europe and America servers, cloud-capable non-Link devices toggle play
                // and pause here and skip all the branches below.
                if (ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) {
                //云存储
                    if (curDeviceInfo != null && curDeviceInfo.cloudStorageSupport && !LinkDeviceType.isLinkUid(curDid)) {
                        if (isPlayFinish){
                            playBack(pushBean, playPosition != -1 ? playPosition : 0);
                        }else {
                            toPlayPause();
                        }
                        break;
                    }
                }

                // On those servers, Link devices start cloud playback on the first press from the
                // time of the first shown row, and mark that row read.
                if (LinkDeviceType.isLinkUid(curDid)) {//link设备
                    if (ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) {
                        if (isFirstLoadObs) {
                            iv_play_back.setVisibility(View.GONE);
                            isFirstLoadObs = false;
                            startLinkPlayBackCloud(showList.get(0).time);
                            setRead(showList.get(0));
                        } else {
                            if (isPlayFinish){
                                playBack(pushBean, playPosition != -1 ? playPosition : 0);
                            }else {
                                toPlayPause();
                            }
                        }
                    } else {
                        // While isToPlaying is set, the press is ignored.
                        if (isToPlaying)
                            break;
                        if (isPlayFinish){
                            playBack(pushBean, playPosition != -1 ? playPosition : 0);
                        }else {
                            toPlayPauseVideo(true);
                            // After resuming a video that had reached its end, the same file is
                            // started again. The flag is cleared first so this happens only once.
                            if (isPlayEndVideo && !TextUtils.isEmpty(playingVideoName)) {
                                isPlayEndVideo = false;
                                toPlayBack(playingVideoName);
                            }
                        }
                    }
                    break;
                }
                // The first press on other devices connects for the selected entry and hides the
                // play button. A playPosition of -1 means nothing is picked yet, so row 0 is used.
                if (isFirstLoadObs) {
                    setRead(showList.get(0));
                    iv_play_back.setVisibility(View.GONE);
                    actionAfterConn(pushBean);
                    position = playPosition != -1 ? playPosition : 0;
                } else {
                    if (isPlayFinish){
                        playBack(pushBean, playPosition != -1 ? playPosition : 0);
                    }else {
                        controlPlay();
                    }
                }
                break;
            case R.id.single_monitor:
                if (showList.size() < 1 || pushBean == null) {
                    return;
                }
                if ((ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) && hasCloud && !LinkDeviceType.isLinkUid(curDid)) {
                    toPlayPause();
                } else {
                    if (LinkDeviceType.isLinkUid(curDid)) {
                        if (ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) {
                            toPlayPause();
                        } else {
                            if (isToPlaying)
                                return;
                            toPlayPauseVideo(false);
                        }
                    } else {
                        // Pausing is passed on only while OBS playback runs unpaused or
                        // mediaCurState is 1.
                        if ((isObsPlayback && !obsPlaybackIsPause) || mediaCurState == 1) {
                            controlPlay();
                        }
                    }
                }
                break;
            case R.id.iv_previous_month:
                calendarView.setPrevViewMonthItem();
                isFirstLoadObs = true;
                getDateEvent(calendarView.month);
                break;
            case R.id.ll_time:
                showPopCalendar();
                // Picking a date reloads the data and makes the next play press count as a first
                // load again.
                repeatLoadData();
                isFirstLoadObs = true;
                getDateEvent(date);
                break;
            case R.id.rl_next_day:
                try {
                    nextDay();
                } catch (ParseException e) {
                    // ignored
                }
                break;
            case R.id.iv_show_fullScreen:
                // Link devices choose the orientation from dispMode and use the sensor
                // orientation. Other devices toggle fixed orientations on fullScreen.
                if (LinkDeviceType.isLinkUid(curDid)) {
                    if (dispMode == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        land_iv_back_screen.setVisibility(View.VISIBLE);
                    } else {
                        land_iv_back_screen.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                } else {
                    if (fullScreen) {//竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                        land_iv_back_screen.setVisibility(View.GONE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        land_iv_back_screen.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.land_iv_back_screen:
                land_iv_back_screen.setVisibility(View.GONE);
                if (LinkDeviceType.isLinkUid(curDid)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ImmersionBar.with(this).statusBarColor(R.color.white)
                            .autoDarkModeEnable(true)
                            .flymeOSStatusBarFontColor(R.color.black)
                            .init();
                }

                break;
            case R.id.ll_type:
                showDialogType();
                break;
            // Reset clears the date filter, sets time to empty and reloads. The next play press
            // counts as a first load.
            case R.id.tv_record_reset:
                isSet = false;
                currentYear = 0;
                currentMonth = 0;
                currentDay = 0;
                time = "";
                tv_time.setText(getString(R.string.all_time));
                window.dismiss();
                getPushData();
                isFirstLoadObs = true; // 将首次加载设置为 true
                break;

        }
    }

    private TextView tv_time;
    private PushCalendarView calendarView;
    private ImageView land_iv_back_screen;
    private Calendar calendar;

    /**
     * The dialog is built once. Its listeners and adapter are set again on every show.
     */
    private void showDialogType() {
        if (dialog_type == null) {
            dialog_type = new CustomDialogFullScreen(PushImgActivity.this, R.style.CommonDialogStyle, R.layout.dialog_push_type);
            dialog_type.setCanceledOnTouchOutside(true);
            dialog_type.setCancelable(true);
        }
        dialog_type.show();
        // tv_event stays highlighted while the dialog is open. Closing the dialog by any means
        // restores its color.
        tv_event.setTextColor(getResources().getColor(R.color.get_code));

        dialog_type.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                tv_event.setTextColor(getResources().getColor(R.color.mock_tv_black));
            }
        });
        dialog_type.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_type.dismiss();
            }
        });
        RecyclerView listView = (RecyclerView) dialog_type.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // More than 7 types caps the list at 351 dp so it scrolls. Otherwise the layout's own size
        // is kept.
        if (list.size() > 7) {
            linearParams.height = ScreenUtils.dip2px(this, 351.0F);
            listView.setLayoutParams(linearParams);
        }
        listView.setAdapter(adapterType);
        dialog_type.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_type.dismiss();
            }
        });
    }

    /**
     * "0" marks an entry as read. The database write and adapter refresh happen only when the
     * value changes, and isTag records that one did.
     */
    private void setRead(PushBean pushBean) {
        if (!"0".equalsIgnoreCase(pushBean.readed)) {
            pushBean.readed = "0";
            dm.updatePushDataReaded("0", pushBean.DBID);
            adapter.notifyDataSetChanged();
            isTag = true;
        }
    }

    private boolean isTag = false;


    /**
     * Progress callback from the playback stream. in_iMsec is in seconds and is turned into
     * milliseconds for middleTimeLong. A repeated second is dropped, so message 251 goes out at
     * most once per new second.
     */
    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
        if (isObsPlayback) {
            if (obsDevID.length() > 0) {
                // In OBS playback the time is clamped to [startTimeByMills, endTimeByMills]. The
                // clamp runs before the duplicate check, so middleTimeLong is updated even when
                // the second has not changed.
                middleTimeLong = in_iMsec * 1000L;
                if (middleTimeLong < startTimeByMills)
                    middleTimeLong = startTimeByMills;
                if (middleTimeLong > endTimeByMills)
                    middleTimeLong = endTimeByMills;
                if (this.in_iMsec == in_iMsec) {
                    return;
                }
                this.in_iMsec = in_iMsec;
                // start_in_iMsec is re-based when progress goes backwards or jumps more than max
                // (30) seconds. For example, with start 100, a value of 135 gives a difference of
                // 35, which is more than 30, so start becomes 135.
                if (start_in_iMsec == -1) {//每次刷新加载起始秒数
                    start_in_iMsec = this.in_iMsec;
                } else if (this.in_iMsec - start_in_iMsec < 0 || this.in_iMsec - start_in_iMsec > max) {
                    start_in_iMsec = this.in_iMsec;
                }
                handler.sendEmptyMessage(251);
            }
        } else {
            // Outside OBS playback, progress counts only while mediaCurState is 1.
            if (mediaCurState != 1) {
                return;
            }
            if (this.in_iMsec == in_iMsec) {
                return;
            }
            this.in_iMsec = in_iMsec;
            if (start_in_iMsec == -1) {//每次刷新加载起始秒数
                start_in_iMsec = this.in_iMsec;
            } else if (this.in_iMsec - start_in_iMsec < 0 || this.in_iMsec - start_in_iMsec > max) {
                start_in_iMsec = this.in_iMsec;
            }
            // The first real progress closes exitDialog and cancels any pending message 230. A
            // tapped row stored in positionTag becomes the selected position. The adapter refresh
            // is posted to the UI thread.
            if (exitDialog.isShowing()) {
                handler.removeMessages(230);
                exitDialog.dismiss();
                if (positionTag != -1) {
                    position = positionTag;
                    positionTag = -1;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // Here the time is shifted by m_timezoneOffset. For example, 3600 s with an offset of
            // 28800000 ms gives 3600000 + 28800000 = 32400000 ms.
            calendar.setTimeInMillis(in_iMsec * 1000L + m_timezoneOffset);
            middleTimeLong = calendar.getTimeInMillis();
            handler.sendEmptyMessage(251);
        }
    }

    private boolean isOffline = false;

    /**
     * The playback UI is reset on the UI thread unless the activity is finishing. Low-power
     * devices hand the event to the parent class. Others set isOffline, which blocks play presses
     * unless cloud data exists.
     */
    @Override
    public void onOffline(int did) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                iv_play_back.setVisibility(View.VISIBLE);
                position = -1;
                adapter.notifyDataSetChanged();
                handler.removeMessages(250);
                mHandler.removeMessages(1);
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
            }
        });


        if (curDeviceInfo.isLowPower) {
            super.onOffline(did);
        } else {
            isOffline = true;
        }

    }

    /**
     * Sleep resets the same playback UI as going offline, but leaves isOffline unchanged.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                ViewControlUtil.showNoDataViewNoBg(false, noPlaybackControl, 1);
                iv_play_back.setVisibility(View.VISIBLE);
                position = -1;
                adapter.notifyDataSetChanged();
                handler.removeMessages(250);
                mHandler.removeMessages(1);
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
            }
        });

    }

    /**
     * Refills list with its own contents in the same order, keeping the same list object for the
     * adapter, then refreshes.
     */
    private void notifyAdapterType() {
        ArrayList<String> list1 = new ArrayList<>();
        list1.addAll(list);
        list.clear();
        list.addAll(list1);
        adapterType.notifyDataSetChanged();
    }

    /**
     * Every way of closing this dialog except a touch outside returns to the type dialog.
     */
    private void showUserDialog() {
        if (dialog_user == null) {
            dialog_user = new CustomDialogFullScreen(PushImgActivity.this, R.style.CommonDialogStyle, R.layout.dialog_push_user);
            dialog_user.setCanceledOnTouchOutside(true);
            dialog_user.setCancelable(true);
        }
        dialog_user.show();
        tv_event.setTextColor(getResources().getColor(R.color.get_code));
        dialog_user.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                tv_event.setTextColor(getResources().getColor(R.color.mock_tv_black));
            }
        });
        dialog_user.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user.dismiss();
                showDialogType();
            }
        });
        RecyclerView listView = (RecyclerView) dialog_user.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // More than 7 users caps the list at 351 dp so it scrolls.
        if (userList.size() > 7) {
            linearParams.height = ScreenUtils.dip2px(this, 351.0F);
            listView.setLayoutParams(linearParams);
        }
        listView.setAdapter(userAdapter);
        dialog_user.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user.dismiss();
                showDialogType();
            }
        });
        dialog_user.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_user.dismiss();
                showDialogType();
            }
        });
    }

    /**
     * Reloads the list for the selected event type and the time filter. Rows are reversed from
     * database order. The first 20 go to showList and the rest stay in historyList for later
     * pages, so 45 rows give 20 shown and 25 kept.
     */
    private void getPushData() {
        String event = NotifyBean.getEvent(this, typeList.get(typeClick), curDid);
        this.showList.clear();

        historyList = dm.getPushData(curDid, event, time, 0L);
        Collections.reverse(historyList);
        // show the first 20 entries, keep the rest in historyList
        if (historyList.size() > 20) {
            for (int i = 0; i < 20; i++) {
                //先判断该数据是否已经添加，避免重复添加
                if (!this.showList.contains(historyList.get(i))) {
                    this.showList.add(historyList.get(i));
                } else {
                    dm.removePushData(curDid, historyList.get(i).DBID, historyList.get(i).DBID);
                }
            }
            // Always drops exactly the first 20 rows of historyList, duplicates included, so the
            // next page starts after them.
            for (int i = 0; i < 20; i++) {
                //将添加过的数据移除，以免下次再取时有重复
                historyList.remove(0);
            }
        } else if (historyList.size() > 0) {
            for (PushBean pushBean : historyList) {
                if (!this.showList.contains(pushBean)) {
                    this.showList.add(pushBean);
                } else {
                    dm.removePushData(curDid, pushBean.DBID, pushBean.DBID);
                }
            }
            historyList.clear();
        } else {
            historyList.clear();
        }
        // The first shown row's time, or its eventTime when time is empty, is saved as "pushTime"
        // plus the device id. A parse failure saves 0.
        if (this.showList != null && this.showList.size() > 0) {
            String lastTime = TextUtils.isEmpty(this.showList.get(0).time) ? this.showList.get(0).eventTime : this.showList.get(0).time;
            long stamps = 0;
            try {
                stamps = DateUtils.dateToStamps(lastTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            session.edit().putLong("pushTime" + curDid, stamps).apply();
            rl_push_no_notification.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            iv_background.setVisibility(View.VISIBLE);
            iv_play_back.setVisibility(View.VISIBLE);
        } else {
            rl_push_no_notification.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            iv_background.setVisibility(View.GONE);
            iv_play_back.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Marks every loaded row read in memory and in the database, then reloads by device id only.
     * The type and time filters are not applied to this reload, and the empty-view state is left
     * as it was.
     */
    private void readAll() {
        List<PushBean> list = new ArrayList<>();
        list.addAll(showList);
        list.addAll(historyList);
        for (PushBean pushBean : list) {
            pushBean.readed = "0";
            dm.updatePushDataReaded("0", pushBean.DBID);
        }
        historyList.clear();
        showList.clear();
        historyList = dm.getPushDataByDid(curDid, 0L);
        Collections.reverse(historyList);
        if (historyList.size() > 20) {
            for (int i = 0; i < 20; i++) {
                //先判断该数据是否已经添加，避免重复添加
                if (!showList.contains(historyList.get(i))) {
                    showList.add(historyList.get(i));
                }else {
                    dm.removePushData(curDid, historyList.get(i).DBID,historyList.get(i).DBID);
                }
            }
            for (int i = 0; i < 20; i++) {
                historyList.remove(0);
            }
        } else {
            if (historyList.size() > 0) {
                for (PushBean pushBean: historyList) {
                    if (!showList.contains(pushBean)) {
                        showList.add(pushBean);
                    } else {
                        dm.removePushData(curDid, pushBean.DBID, pushBean.DBID);
                    }
                }
            }
            historyList.clear();
        }
        adapter.notifyDataSetChanged();
    }
}

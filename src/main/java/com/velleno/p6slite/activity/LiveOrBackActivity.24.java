package com.velleno.p6slite.activity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.popupwindow.PtzSceneMemoryPopupWindow;
import com.velleno.p6slite.popupwindow.afptz.AfH4WPTZPopupWindow;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One screen for live view and for local and cloud playback of a device. Results from picker,
 * purchase, settings and PTZ screens come back through onActivityResult, each keyed by its request
 * code.
 */
public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener,
        View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {


    private TextView mTitle;
    private TextView mTitleCloudDevice;

    private ImageView mImgIrcut;
    private ImageView ivMirror;
    private TextView mTvchannel;
    private TextView mDataContent;
    private TextView noDataHelp;

    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;

    private PopupWindow window;
    private RelativeLayout layoutSmallControl;
    public DeviceInfo curDeviceInfo;
    private DEV_CAP cap;
    private Handler handler;

    private Context mContext;
    private LinearLayout mllPlay;
    private CloudStoreManager cloudStoreManager;
    private LinearLayout noPlaybackControl;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private int nursingPosition;
    private String stayTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004) {
            if (data != null) {
                String cloudTime = data.getStringExtra("cloud_time");
                if (!TextUtils.isEmpty(cloudTime)) {
                    Calendar calendark = Calendar.getInstance();
                    // Compares the picked cloud time with the day under the timeline centre. A
                    // different day reloads that whole day; the same day only seeks within the
                    // current playback.
                    calendark.setTimeInMillis(middleTimeLong);
                    Calendar calendarK = Calendar.getInstance();
                    calendarK.setTimeInMillis(Long.parseLong(cloudTime));
                    if (!TimeUtils.isSameDay(calendark, calendarK)) {
                        obsStopPlayback();
                        endTimeByMills = 0;
                        startTimeByMills = 0;

                        currentYear = calendarK.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, which the
                        // padded strings and currentDate need.
                        currentMonth = calendarK.get(Calendar.MONTH) + 1;
                        currentDay = calendarK.get(Calendar.DATE);
                        myYear = Integer.toString(currentYear);
                        myMonth = Integer.toString(currentMonth);
                        myDay = Integer.toString(currentDay);
                        String newYear = String.format(Locale.ENGLISH, "%04d", currentYear);
                        String newMonth = String.format(Locale.ENGLISH, "%02d", currentMonth);
                        String newDay = String.format(Locale.ENGLISH, "%02d", currentDay);
                        myHour = String.format(Locale.ENGLISH, "%02d", calendarK.get(Calendar.HOUR_OF_DAY));
                        myMinute = String.format(Locale.ENGLISH, "%02d", calendarK.get(Calendar.MINUTE));
                        mySecond = String.format(Locale.ENGLISH, "%02d", calendarK.get(Calendar.SECOND));
                        // A pending 230 is dropped before 220 is sent, so it cannot be handled
                        // after the switch to the new day.
                        handler.removeMessages(230);
                        handler.sendEmptyMessage(220);

                        // The query spans the whole picked day, from "yyyyMMdd 000000" to
                        // "yyyyMMdd 235959". This is the same layout as beginPlayTime, so
                        // ObsTimeParser reads all three alike.
                        String start = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", currentYear, currentMonth, currentDay);
                        String end = String.format(Locale.ENGLISH, "%04d%02d%02d 235959", currentYear, currentMonth, currentDay);
                        // Rebuilt from padded parts, e.g. month 3 and minute 7 give "03" and "07",
                        // so the playback start keeps a fixed width.
                        String beginPlayTime = newYear + newMonth + newDay + " " + myHour + myMinute + mySecond;
                        long playTimeByMills = ObsTimeParser.time2Mills(beginPlayTime);
                        obsGetRecordInfoByDay(start, end, obsDevID, obsDevChannel, "0", userId, playTimeByMills);
                        showCloudRecord();
                        if (window != null) {
                            window.dismiss();
                            window = null;
                        }
                        mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
                        mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
                        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                        handler.sendEmptyMessage(270);
                        // Returning here keeps the same-day seek below from also running after a
                        // day change.
                        return;
                    }
                    if (isObsPlayback && obsEnableSeek) {
                        isOpenSeek = true;
                        LogUtils.i("live_", "updatePlay..scroll obs..");
                        Calendar cal = Calendar.getInstance();
                        int yearStart = cal.get(Calendar.YEAR);
                        int monthStart = cal.get(Calendar.MONTH) + 1;
                        int dayStart = cal.get(Calendar.DATE);
                        String startTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d", yearStart, monthStart, dayStart, 0, 0);
                        int year = calendarK.get(Calendar.YEAR);
                        int month = calendarK.get(Calendar.MONTH) + 1;
                        int day = calendarK.get(Calendar.DATE);
                        int hour = calendarK.get(Calendar.HOUR_OF_DAY);
                        int minute = calendarK.get(Calendar.MINUTE);
                        int second = calendarK.get(Calendar.SECOND);
                        // Uses the same "yyyyMMdd HHmmss" layout as start and end, in the default
                        // time zone.
                        String playTime = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH).format(new Date(Long.parseLong(cloudTime)));
                        String endTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d", year, month, day, hour, minute, second);
                        String start = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", year, month, day);
                        String end = String.format(Locale.ENGLISH, "%04d%02d%02d 240000", year, month, day);
                        ObsApi.obsGetIFrameByTime(obsDevID, obsDevChannel, "0", playTime, start, end, userId, new ObsRetListener() {
                            @Override
                            public void retObsRecordList(List<RecordListVO> recordListVO) {

                            }

                            @Override
                            public void retObsFile(OBS_FILE obsFile) {
                                // With no file for the seek time, isOpenSeek is cleared so later
                                // seeks are not held back.
                                if (obsFile == null) {
                                    isOpenSeek = false;
                                    return;
                                }
                                // Scrolling by seek is turned off here, and a 403 message is
                                // queued 2500 ms later.
                                canScrollByObsSeek = false;
                                handler.sendEmptyMessageDelayed(403, 2500);
                                DevicesManage.getInstance().obsSeekPrepare();
                                String key = DIDUtils.getDidMiddleNumber(curDeviceInfo.getDid());
                                LogUtils.e("liveview_","key:"+key);
                                // Seek playback starts only when prepare returns 0. On any other
                                // result isOpenSeek stays true.
                                if (DevicesManage.getInstance().obsPlaybackPrepare(obsDevChannel, key) == 0) {
                                    DevicesManage.getInstance().obsSeekPlaybackStart();
                                    isOpenSeek = false;
                                }
                            }

                            @Override
                            public void getInfoByMonth(String musterDays) {

                            }
                        });
                    }
                }
            }
        } else if (requestCode == 1002) {
            // Returning from 1002 changes nothing while cloud playback is active.
            if (isObsPlayback) {
                return;
            } else {
                // The flag works once. It is cleared with commit(), which writes synchronously,
                // before the activity finishes and the file list is asked for by broadcast.
                if (session.getBoolean("jump_to_file_management", false)) {
                    session.edit().putBoolean("jump_to_file_management", false).commit();
                    finish();
                    Intent intent_ = new Intent();
                    intent_.setAction("GET_FILE_FRAGMENT");
                    MyApplication.app.sendBroadcast(intent_);
                    return;
                }
                if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                    if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                        RemoteRecordBean item = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                        // Fixed offsets expect startTime laid out as "yyyyMMdd?HH?mm?ss", at least
                        // 17 characters long. The characters at 8, 11 and 14 are skipped.
                        myYear = item.startTime.substring(0, 4);
                        myMonth = item.startTime.substring(4, 6);
                        myDay = item.startTime.substring(6, 8);
                        myHour = item.startTime.substring(9, 11);
                        myMinute = item.startTime.substring(12, 14);
                        mySecond = item.startTime.substring(15, 17);
                        // Radix 10 turns padded parts such as "03" into 3.
                        currentYear = Integer.parseInt(myYear, 10);
                        currentMonth = Integer.parseInt(myMonth, 10);
                        currentDay = Integer.parseInt(myDay, 10);
                    }
                    // The old time range is cleared before the new day's records are requested.
                    endTimeByMills = 0;
                    startTimeByMills = 0;

                    playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());
                    getRecordData(myYear, myMonth, myDay);
                    mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
                    mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
                    currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                    handler.sendEmptyMessage(270);
                    return;
                } else {
                    // When no remote record was picked, this falls back to the playback fragment
                    // and marks the cloud list for a first load.
                    isFirstLoadObs = true;
                    selectPlayback = 1;
                    showPlayBackFragment();
                    return;
                }
            }
        } else if (requestCode == 999) {
            layoutObsBuyLayout.setVisibility(View.GONE);
            // The buy panel is always hidden. The switch to cloud playback happens only when
            // mLastPosition is not 0, and running cloud playback is stopped first when
            // selectPlayback is 2.
            if (mLastPosition != 0) {
                isObsPlayback = false;
                if (selectPlayback == 2) {
                    obsStopPlayback();
                }
                showCloudPlayback();
                return;
            }

        } else if (requestCode == 1006) {
            // Back from settings: the flag is cleared before permissions are checked again.
            isGoSetttings = false;
            startCheckPermission();
        } else if (requestCode == 1008) {
            isGoSetttings = false;
            startCheckCallPermission();
        } else if (requestCode == 888) {
            selectPlayback = 1;
            isPositiveConnLive = false;
            showLoadingDialog();
            checkDev(curDeviceInfo.did);
        } else if (requestCode == 777) {
            selectPlayback = 1;
            // RESULT_OK switches to playback and hides the IR-cut icon. Any other result marks a
            // live connection instead. Both paths then check the device again.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    isPlayBack = data.getBooleanExtra("isPlayBack", false);
                }
                isPositiveConnLive = false;
                mImgIrcut.setVisibility(View.GONE);
                mLastPosition = 1;
                switchToPlayback();
            } else {
                isPositiveConnLive = true;
            }
            showLoadingDialog();
            checkDev(curDeviceInfo.did);
        } else if (requestCode == 8888) {
            if (resultCode == Activity.RESULT_OK) {
                PTZCruiseTimeSlot ptzCruiseTimeSlot = (PTZCruiseTimeSlot) data.getSerializableExtra("info");
                afPTZPopupWindow.setPtzCruiseTimeSlot(ptzCruiseTimeSlot);
            }
        } else if (requestCode == 8889) {
            if (resultCode == Activity.RESULT_OK) {
                PTZTrackTimeSlot ptzTrackTimeSlot = (PTZTrackTimeSlot) data.getSerializableExtra("info");
                afPTZPopupWindow.setPtzTrackTimeSlot(ptzTrackTimeSlot);
            }
        }
    }

    private boolean isGoSetttings;



    private void closeOperateFocus() {
        showPtz(false);
    }

    private void closeOperateFocusLand() {
        landSpaceViewControl.closeOperateFocusLand();
        showPtz(false);
    }

    /**
     * Holds 20 while the default control bar is shown.
     */
    private int controlBarView = 20;//需要切换的控制栏
    private LinearLayout layoutObsLayout;
    private LinearLayout layoutObsBuyLayout;


    /**
     * Saves in two steps. The stay time goes first, and the watch-care preset is sent only if that
     * save succeeds. The dialog stays up between the steps and is dismissed only on failure or
     * when the second step ends.
     */
    private void puttNursingTime(final PtzSceneMemoryPopupWindow window, String stayTimeStr, final int position) {
        showCommonDialog();
        String stringXml = PutXMLString.getPeopleDetectStayTime(stayTimeStr);
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        peopleDetect.putStayTime(curDeviceInfo.getDid(), 1, stringXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                putWatchCarePreset(window,position);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });

    }

    private void putWatchCarePreset(final PtzSceneMemoryPopupWindow window,final int position) {
        showCommonDialog();
        String s = PutXMLString.getWatchCarePreset("" + position);
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        peopleDetect.putWatchCarePreset(curDeviceInfo.getDid(), 1, s, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
                // nursingPosition changes only after the device accepts the preset. The popup gets
                // the stored stayTime field, not the string just sent.
                nursingPosition = position;
                window.updateNursingPosition(position,stayTime);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_fail);
            }
        });

    }

    /**
     * Leaving playback for live view. If media is still active it is stopped; otherwise the
     * no-data views are reset. Cloud playback is turned off before the small layout is restored
     * and live view starts.
     */
    private void showLiveviewFragment() {
        if (mediaCurState != 0) {
            stopPlayBack(false);
        } else {
            CloudOpenViewControl.showNoDataView(mContext, layoutObsBuyLayout, 0);
            if (mDataContent.getVisibility() == View.VISIBLE) {
                ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 1);
            }
        }
        if (cloudStoreManager != null) {
            cloudStoreManager.hideCloudStore();
        }
        if (isObsPlayback) {
            // Always sets false, since this only runs when the flag is true.
            isObsPlayback = !isObsPlayback;
            changeObsSelectStatus();
            obsStopPlayback();
        }
        restoreSmallLayoutParams();
        // Message 405 is queued 4000 ms after the switch to live view.
        handler.sendEmptyMessageDelayed(405, 4000);
        showLive();
        mDataContent.setText("");
        mDataContent.setVisibility(View.GONE);
        layoutObsLayout.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        mTitleCloudDevice.setVisibility(View.GONE);
        mSingleMonitor.setVisibility(View.GONE);
        monitorContent.setVisibility(View.VISIBLE);
        if (clientSum > 0) {
            onlineLayout.setVisibility(View.VISIBLE);
        }
        //检查是否自动播放
        checkIsAutoPlay();
        initDeviceCaps();
        // The mirror control is shown only for single-channel devices that report FlipSwitch or
        // have isShakingHead set. The current mirror mode is then requested for channel "0".
        if ((cap != null && cap.FlipSwitch) || curDeviceInfo.isShakingHead) {
            if (curDeviceInfo.getChannelSize() == 1) {
                ivMirror.setVisibility(View.VISIBLE);
                DevicesManage.getInstance().getMirrorMode(curDeviceInfo.getDid(), "0");
            }
        }
        if (curDeviceInfo != null) {
            if (curDeviceInfo.getChannelSize() == 1) {
                initPeopleTrack();
            }
        }
        // 20 is the default control bar. The bar is reset only when another one was selected.
        if (controlBarView != 20) {
            controlBarView = 20;
            resetControlBarStatus();
        }
        mTvchannel.setVisibility(View.GONE);
        mllPlay.setVisibility(View.GONE);
        imgPlaybackSpeed.setVisibility(View.GONE);
        mTitle.setText(curDeviceInfo.getNickName());
    }

    /**
     * Resets liveXYRatio to 0. The saved bottom margin is reapplied only when one was recorded
     * (greater than 0), and the zoom control's top follows that margin.
     */
    private void restoreSmallLayoutParams() {
        liveXYRatio = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutSmallControl.getLayoutParams();
        if (smallLayoutMarginBottom > 0) {
            layoutParams.bottomMargin = smallLayoutMarginBottom;
            layoutSmallControl.setLayoutParams(layoutParams);
            setLayoutZoomTop(layoutParams.bottomMargin);
        }
        // Brings the small control layout back and makes view 17000 visible for the selected
        // channel.
        if (layoutSmallControl.getVisibility() == View.GONE) {
            layoutSmallControl.setVisibility(View.VISIBLE);
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
    }


    private int channelCurSelected = 0;

    private MonitorView monitorView;

    private Monitor mSingleMonitor;
    private LinearLayout monitorContent;
    private ArrayList<String> list = new ArrayList<>();
    private BaseLandSpaceViewControl landSpaceViewControl;
    private AfH4WPTZPopupWindow afPTZPopupWindow;
    private LinearLayout onlineLayout;
    private int clientSum;
    private ImageView imgPlaybackSpeed;
    private SharedPreferences session;

    @Deprecated
    private String playBackChannel;
    private int iPlayBackChannel;
    private boolean isPositiveConnLive = false;
    boolean isPlayBack = false;

    private String currentDate;
    private String myYear;
    private String myMonth;
    private String myDay;
    private String myHour = "00";
    private String myMinute = "00";
    private String mySecond = "00";
    private long middleTimeLong;
    private long startTimeByMills = 0L;
    private long endTimeByMills = 0L;

    private int mediaCurState;
    private boolean isOpenSeek;
    public boolean isObsPlayback;
    public int selectPlayback;
    private String obsDevID;
    private String obsDevChannel;
    private boolean obsEnableSeek;
    private long userId;
    private boolean isFirstLoadObs;
    private boolean canScrollByObsSeek;
    private ZFTimeLine mRuleView;
    private ZFTimeLine mlandRuleview;
    private float liveXYRatio;
    private int mLastPosition;

    private int smallLayoutMarginBottom;
    private ZFTimeLine.OnTimeSeeklistener onTimeSeeklistener;
}

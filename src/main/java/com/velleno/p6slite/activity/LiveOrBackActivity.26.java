package com.velleno.p6slite.activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.helper.HideCloudStorage;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.popupwindow.TipPopupWindow;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.ReminderManager;
import com.velleno.p6slite.utils.TimeLineUtils;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {
    private Button btnSdPlayback;
    public DeviceInfo curDeviceInfo;
    private String currentDate;
    private Dialog exitDialog;
    private int iPlayBackChannel;
    private ImageView imgPlaybackSpeed;
    private ChannelType isInitMode;
    private TextView mDataContent;
    private ImageView mImgIrcut;
    private ImageView mImgPlay;
    private ZFTimeLine mRuleView;
    private Monitor mSingleMonitor;
    private TextView mTitle;
    private TextView mTitleCloudDevice;
    private TextView mTvchannel;
    private Message message;
    private ZFTimeLine mlandRuleview;
    private LinearLayout mllPlay;
    private LinearLayout monitorContent;
    private String myDay;
    private String myMonth;
    private String myYear;
    private List<RecordListVO> obsList;
    @Deprecated
    private String playBackChannel;
    private PlayBackChooseFragment playBackChooseFragment;
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private int channelCurSelected = 0;
    private int hiddenSelected = 0;
    private int playbackSpeed = 1;
    HashMap<Integer, DEV_CAP> map = new HashMap<>();
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private String myHour = "00";
    private String myMinute = "00";
    private String mySecond = "00";
    public boolean isObsPlayback;
    public int selectPlayback;

    private int controlBarView = 20;

    private long middleTimeLong;

    private String notiDid;

    public enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    /**
     * 推送跳转回放页面
     *
     * @param remoteRecordBean
     */
    private void showPlayBackFragmentByRemoteRecord(RemoteRecordBean remoteRecordBean) {
        // The cloud layout is considered only when cloud storage is not hidden for this DID and
        // the device supports cloud. A cloud device without TF status hides the OBS layout and
        // shows the cloud-device title instead.
        if (curDeviceInfo != null && !HideCloudStorage.isHide(curDeviceInfo.did) && DeviceUtils.getSupportCloud(curDeviceInfo)) {
            if (curDeviceInfo.isCloudDevice() && !curDeviceInfo.isCloudDeviceTFStatus()) {
                layoutObsLayout.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                mTitleCloudDevice.setVisibility(View.VISIBLE);
            } else {
                getObsState();
                layoutObsLayout.setVisibility(View.VISIBLE);
                //sd卡回放
                if (DeviceUtils.isHost(curDeviceInfo.attr3) && ReminderManager.shouldShowReminder(mContext, curDeviceInfo.did)) {
                    if (selectPlayback != 1 && isOsbNotAvailable()) {
                        TipPopupWindow popupWindow = new TipPopupWindow(mContext, btnSdPlayback);
                        popupWindow.show();
                        ReminderManager.updateReminderRecord(mContext, curDeviceInfo.did);
                    }
                }
            }
        }

        showplayBack();
        // Live channels are saved to FList before all video is closed so they can be restored
        // later. Playing channels are saved as playing, idle ones with a DID as not playing, and
        // those without a DID are skipped.
        if (!playDevices.isEmpty()) {
            FList flist = FList.getInstance();
            for (MonitorInfo monitor : devices) {
                if (monitor.isPlaying()) {
                    flist.addLiveViewData(new ChannelInfo(monitor.getDid(), monitor.getChannel(), monitor.getName(), monitor.getNickName(), monitor.getChannelSize(), monitor.openStream, true));
                } else if (!TextUtils.isEmpty(monitor.getDid())) {
                    flist.addLiveViewData(new ChannelInfo(monitor.getDid(), monitor.getChannel(), monitor.getName(), monitor.getNickName(), monitor.getChannelSize(), monitor.openStream, false));
                }
            }
            // The live selection is kept in hiddenSelected because closing the video grid changes
            // channelCurSelected handling.
            hiddenSelected = channelCurSelected;
            if (ChannelType.FOUR == isInitMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, isInitMode, false);
            }
        }
        monitorContent.setVisibility(View.GONE);
        //小窗回放  IRCUT 不显示
        if(curDeviceInfo.isDoubleIrcut){
            mImgIrcut.setVisibility(View.GONE);
        }
        mSingleMonitor.setVisibility(View.VISIBLE);
        // Control bar state 30 is used while in playback; the bar is only rebuilt when the state
        // actually changes.
        if (controlBarView != 30) {
            controlBarView = 30;
            resetControlBarStatus();
        }

        mllPlay.setVisibility(View.VISIBLE);
        // The speed button is shown for multi-channel devices or devices that support playback
        // speed.
        if (curDeviceInfo != null && (curDeviceInfo.getChannelSize() > 1 || curDeviceInfo.playbackSpeedSupport)) {
            imgPlaybackSpeed.setVisibility(View.VISIBLE);
        }
        // Each entry restarts at 1x speed on channel 0, with both orientations' icons kept in
        // step.
        landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
        imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
        playbackSpeed = 1;
        iPlayBackChannel = 0;

        playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());

        if (curDeviceInfo.getChannelSize() > 1) {
            mTvchannel.setVisibility(View.VISIBLE);
            // The label is 1-based, so channel 0 shows "D1".
            mTvchannel.setText("D" + (iPlayBackChannel + 1));
        }
        myYear = Integer.toString(currentYear);
        myMonth = Integer.toString(currentMonth);
        myDay = Integer.toString(currentDay);
        getRecordData(myYear, myMonth, myDay);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.e("dev_", "onNewIntent..");
        if (bundle != null) {
            // Only the DID is stored. setIntent is not called, so getIntent() still returns the
            // intent the activity was started with.
            notiDid = bundle.getString("noti_did");
            if (notiDid != null && notiDid.length() > 0) {
                LogUtils.e("dev_", ("onNewIntent" + notiDid));

            }
        }
    }

    /**
     * Returns false if the class does not resolve or any exception occurs. Only the base activity
     * of up to 10 running tasks is compared, and on newer Android getRunningTasks reports just
     * this app's own tasks.
     */
    private boolean isExsitMianActivity(Class<?> activity) {
        try {
            Intent intent = new Intent(this, activity);
            ComponentName cmpName = intent.resolveActivity(getPackageManager());
            boolean flag = false;
            if (cmpName != null) { // 说明系统中存在这个activity
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                        flag = true;
                        break; // 跳出循环，优化效率
                    }
                }
            }
            return flag;
        } catch (Exception e) {
            return false;
        }
    }

    private ArrayList<String> list = new ArrayList<>();


    // Parses "yyyy-M-d H:m:s"; on any error falls back to today's date
    private void parsePlaybackTimeByPush(String allTime) {
        try {
            currentYear = Integer.parseInt(allTime.split(" ")[0].split("-")[0]);
            currentMonth = Integer.parseInt(allTime.split(" ")[0].split("-")[1]);
            currentDay = Integer.parseInt(allTime.split(" ")[0].split("-")[2]);
            myHour = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(allTime.split(" ")[1].split(":")[0]));
            myMinute = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(allTime.split(" ")[1].split(":")[1]));
            mySecond = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(allTime.split(" ")[1].split(":")[2]));
        } catch (Exception e) {
            //参数出错，获取当前系统时间
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Month and day are padded to two digits and the year to four.
        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
    }

    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private List<RemoteFile> remoteFileList = new ArrayList<>();

    private void obsGetRecordInfoByDay(final String startTime, final String endTime, final String deviceId, final String channel, String type, final long accountId, final long middleTimeMills) {
        ObsApi.obsGetRecordInfoByDay(startTime, endTime, deviceId, channel, type, accountId, new ObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> recordListVOS) {
                // Pending message 230 is dropped once the day list answers. onPlay drops it again
                // when frames start.
                handler.removeMessages(230);
                // A reply that arrives after OBS playback was left is dropped, because
                // obsStopPlayback clears isObsPlayback first.
                if (isObsPlayback) {
                    Message message = Message.obtain();
                    message.what = 406;
                    if (recordListVOS != null) {
                        message.arg1 = 1;
                        handler.sendMessage(message);
                        handler.sendEmptyMessage(220);
                        obsList = recordListVOS;
                        startTimeByMills = ObsJsonParser.time2Mills(startTime);
                        endTimeByMills = ObsJsonParser.time2Mills(endTime);
                        // The recorded span is clamped to the query window: start becomes the
                        // later of the window start and the first record's start, and end becomes
                        // the earlier of the window end and the last record's end. This relies on
                        // a non-empty list ordered by time. For example, a 000000–235959 query
                        // with records running from 08:15 to 17:40 leaves the timeline bounds at
                        // 08:15 and 17:40.
                        long startOBSTime = Long.parseLong(recordListVOS.get(0).getStart_time());
                        long endOBSTime = Long.parseLong(recordListVOS.get(recordListVOS.size() - 1).getEnd_time());
                        LogUtils.e("liev_", "startTime:" + startOBSTime + " getEnd_time:" + Long.parseLong(recordListVOS.get(0).getEnd_time()));
                        if (startOBSTime > startTimeByMills) {
                            startTimeByMills = startOBSTime;
                        }
                        if (endOBSTime < endTimeByMills) {
                            endTimeByMills = endOBSTime;
                        }
                        // A return of 0 is taken as "no file holds the requested moment", so
                        // playback starts at the clamped start of the recorded span instead.
                        long newStartTime = TimeLineUtils.getObsFileByTime(obsList, middleTimeMills);
                        String searchStartTime;
                        if (0 != newStartTime) {
                            searchStartTime = ObsTimeParser.timeMill2Date(newStartTime);
                        } else {
                            searchStartTime = ObsTimeParser.timeMill2Date(startTimeByMills);
                        }
                        LogUtils.e("liveview_", "searchStartTime" + searchStartTime);
                        // The timeline origin is the clamped span start, not the requested moment.
                        middleTimeLong = startTimeByMills;
                        remoteFileList = ObsJsonParser.obsFile2RemoteFile(recordListVOS, startTime);
                        handler.sendEmptyMessage(250);
                        //注册播放
                        mSingleMonitor.setDID(deviceId);
                        mSingleMonitor.setMchannel(Integer.parseInt(channel));
                        DevicesManage.getInstance().obsRegAVListener(deviceId, Integer.parseInt(channel), mSingleMonitor);
                        DevicesManage.getInstance().obsRegAVListener(deviceId, 10000, LiveOrBackActivity.this);
                        obsGetIFrameByTime(deviceId, channel, "0", searchStartTime, startTime, endTime, accountId);
                    } else {
                        if (!exitDialog.isShowing()) {
                            exitDialog.show();
                        }
                        // This is the same local message as above, with arg1 0 marking an empty
                        // result.
                        message.arg1 = 0;
                        handler.sendMessage(message);
                        if ("0".equals(curDeviceInfo.getAttr3())) {
                            ObsServerApi.getObsList(curDeviceInfo.getDid(), obsHandler);
                            handler.sendEmptyMessage(401);
                        }
                    }
                }
            }

            @Override
            public void getInfoByMonth(String s) {

            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {
            }
        });
    }

    private boolean obsPlaybackIsPause;
    private void obsGetIFrameByTime(final String deviceId, final String channel, String type, String startTime, String mimTime, String maxTime, long accountId) {
        ObsApi.obsGetIFrameByTime(deviceId, channel, "0", startTime, mimTime, maxTime, accountId, new ObsRetListener() {
            @Override
            public void retObsFile(OBS_FILE obs_file) {
                if (!isObsPlayback) return;
                // A null file sends 401. Playback starts only when obsPlaybackPrepare returns 0.
                if (obs_file == null) {
                    handler.sendEmptyMessage(401);
                } else {
                    String key = DIDUtils.getDidMiddleNumber(curDeviceInfo.getDid());
                    LogUtils.e("liveview_", "key:" + key);
                    int status = DevicesManage.getInstance().obsPlaybackPrepare(channel, key);
                    if (status == 0) {
                        DevicesManage.getInstance().obsPlaybackStart(deviceId, channel, new ObsPlayListener() {
                            @Override
                            public void onPlay() {
                                handler.removeMessages(230);
                                handler.sendEmptyMessage(402);
                            }
                        });
                    }
                    obsEnableSeek = true;
                    LogUtils.e("live_", "start....");
                }
            }

            @Override
            public void retObsRecordList(List<RecordListVO> list) {
            }

            @Override
            public void getInfoByMonth(String s) {
            }
        });
    }

    private boolean obsAudioPlayEnable;

    private void obsStopPlayback() {
        obsAudioPlayEnable = false;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
        changePlaybackAudioStatus(obsAudioPlayEnable);
        obsPlaybackIsPause = false;
        DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
        mImgPlay.setImageResource(R.drawable.ty_playback_pause);
        landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
        // Clearing the flag first makes the list and I-frame callbacks ignore late replies during
        // and after teardown.
        if (isObsPlayback) {
            isObsPlayback = false;
        }
        // A running recording is stopped and every recording indicator is reset before the
        // listeners are unregistered and the stream is stopped.
        if (obsIsRecording) {
            DevicesManage.getInstance().obsStopRecord();
            showToast(R.string.stoprecord);
            obsIsRecording = false;
            showOrHideRecording(false);
            playBackChooseFragment.recordImgChange(obsIsRecording);
            showRecordingToast(obsIsRecording);
            mRuleView.isRecording = obsIsRecording;
            mlandRuleview.isRecording = obsIsRecording;
        }
        obsEnableSeek = false;
        DevicesManage.getInstance().obsUnregAVListener();
        DevicesManage.getInstance().obsPlaybackStop(obsDevID, obsDevChannel);
        remoteFileList.clear();
        mSingleMonitor.clearDrawByBitmap();
        // The timelines are reset to the current time with no data and zero bounds.
        mRuleView.setCalstuff(System.currentTimeMillis(), null, 0, 0);
        mlandRuleview.setCalstuff(System.currentTimeMillis(), null, 0, 0);
        ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 1);
        layoutObsBuyLayout.setVisibility(View.GONE);
    }

    private void obsGetStoreChannel(final long accountId, String deviceId, int channel) {
        // With no OBS root configured, no request is sent; the dialog is only dismissed.
        if (ObsHttp.isObsRootEmpty()) {
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", accountId);
        params.put("deviceId", deviceId);
        params.put("channel", channel);
        String url = ObsHttp.getObsSaleUrl("/api/v1/order/app/query-device-channel");
        ObsHttp.getInstance().get(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String content) {
                LogUtils.e("liveview_", "obsGetStoreChannel:" + content);
                // Only code 1008 leads to cloud playback. Any other code falls back to SD card for
                // selectPlayback 0, or otherwise shows the cloud-card text or the 605 purchase
                // view.
                if (1008 == ObsJsonParser.parseOBSORDER(content).code) {
                    if (!isObsEnable) isObsEnable = true;
                    Object[] objects = new Object[3];
                    Object[] str = new Object[3];
                    Calendar calendar = Calendar.getInstance();
                    int nowYear = calendar.get(Calendar.YEAR);
                    int nowMonth = calendar.get(Calendar.MONTH) + 1;
                    int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                    objects[0] = nowYear;
                    objects[1] = nowMonth;
                    objects[2] = nowDay;
                    String startTime = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", objects);
                    str[0] = nowYear;
                    str[1] = nowMonth;
                    str[2] = nowDay;
                    String endTime = String.format(Locale.ENGLISH, "%04d%02d%02d 235959", str);

                    // myMonth and myDay are built unpadded from ints in
                    // showPlayBackFragmentByRemoteRecord, so they are padded here to fit "yyyyMMdd
                    // HHmmss". For example, month "3" and day "7" become "03" and "07". Only
                    // one-character values get a zero.
                    if (myMonth.length() == 1) {
                        myMonth = "0" + myMonth;
                    }
                    if (myDay.length() == 1) {
                        myDay = "0" + myDay;
                    }

                    long middleTimeMills = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + myHour + myMinute + mySecond);
                    obsGetRecordInfoByDay(startTime, endTime, obsDevID, obsDevChannel, "0", accountId, middleTimeMills);
                    showCloudRecord();
                } else {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    if (selectPlayback == 0) {
                        showSDCardRecord();
                    } else {
                        // On a non-China server, a cloud-card device with an iccid shows the data
                        // text instead of the purchase view.
                        if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(curDeviceInfo.iccid) && DeviceUtils.isCloudCard(curDeviceInfo)) {
                            mDataContent.setVisibility(View.VISIBLE);
                        } else {
                            showObsAds(605);
                        }
                    }
                }
            }

            @Override
            public boolean onFail(int i, String s) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                // A 504 falls back to SD card playback; other failures only show a toast for attr3
                // "0".
                if (i == 504) {
                    showSDCardRecord();
                } else if (curDeviceInfo != null && "0".equals(curDeviceInfo.getAttr3())) {
                    showToast(R.string.server_data_exception);
                }
                return true;
            }
        });
    }

    /**
     * 605 shows no-data variant 1 and hides download, 606 shows variant 3, and other states do
     * nothing.
     */
    private void showObsAds(int state) {
        switch (state) {
            case 605:
                CloudOpenViewControl.showNoDataView(mContext, layoutObsBuyLayout, 1);
                playBackChooseFragment.showOrHideDownload(false);
                break;
            case 606:
                CloudOpenViewControl.showNoDataView(mContext, layoutObsBuyLayout, 3);
                break;
            default:

                break;
        }
    }

    private LinearLayout layoutObsLayout;
    private LinearLayout layoutObsBuyLayout;
    private String obsDevID;
    private String obsDevChannel;
    private boolean obsEnableSeek;
    private boolean obsIsRecording;
    private boolean isObsEnable;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private Handler handler, obsHandler;
    private Context mContext;
    private LinearLayout noPlaybackControl;
    private TextView noDataHelp;
}

package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.model.DateEventBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.LogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.view.calendar.PushCalendarView;
import com.velleno.p6slite.view.widget.XListView;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PushImgActivity extends LowPowerRootActivity implements
        View.OnClickListener, XListView.IXListViewListener ,
        IAVListener, P2POfflineListener{

    private SharedPreferences session;
    private BaseAdapter adapter;
    private List<PushBean> showList = new ArrayList<>();
    private ProgressBar mProgress;
    private TextView tv_time;
    private RelativeLayout rl_push_no_notification,rl_next_day;

    XListView listView;

    private Adapter adapterType;
    private ArrayList<String> typeList;
    private String curDid = "";
    private PushCalendarView calendarView;
    private int typeClick = 0;        // 消息类型的选中  默认是全部
    private String time = "";

    private final Handler handler;
    private DeviceInfo curDeviceInfo;
    private Monitor mSingleMonitor;
    private long middleTimeLong;
    private int mediaCurState;
    private boolean isOpenSound;
    private long userId = -1;
    private ImageView iv_background,iv_next_day,iv_play_back;
    private String obsDevChannel ="1";
    private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
    private int iPlayBackChannel = 0;
    private int in_iMsec = 0;
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    /**
     * Seconds on the progress bar, kept within 1..30 by obsGetIFrameByTime.
     */
    private int max = 30;
    /**
     * -1 means no list item is marked as playing.
     */
    private int position = -1;
    private int positionTag = -1;
    private boolean isFirstRefresh = true;
    private boolean isSet = false;
    private ArrayList<String> userList = new ArrayList<>();
    private int userClick = -1;
    /**
     * True when no event-list request is in flight, and setTime checks it.
     */
    private boolean isFinish = true;
    private ArrayList<String> list = new ArrayList<>();
    int curMonth;
    int curYear;
    int curDay;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private int selectDay = 0;
    private int selectMonth = 0;
    private int selectYear = 0;

    public boolean isObsPlayback = false;  // 是否是云回放

    /**
     * 开始播放云录像
     */
    private void startCloudPlayback(List<RecordListVO> obsFileList, String did, String startTime, String endTime, String playTime) {
        isObsPlayback = true;
        // A nonzero mediaCurState means a stream is active, and it must be closed before the cloud
        // stream takes over the monitor.
        if (mediaCurState != 0) {
            stopPlayBack(true);
        }
        controlCloudSoundByDefault();
        showNoDataView(1);
        // 取消播放等待
        handler.removeMessages(230);
        handler.sendEmptyMessage(220);

        // obsFileList must hold at least one record, and its start_time and end_time must be
        // numeric strings, or this throws.
        final long eStartTime = Long.parseLong(obsFileList.get(0).getStart_time());
        Long.parseLong(obsFileList.get(obsFileList.size() - 1).getEnd_time());
        LogUtils.e("liev_", "startTime:" + eStartTime + " getEnd_time:" + Long.parseLong(obsFileList.get(0).getEnd_time()));

        long jumpTime = 0;

        if (!TextUtils.isEmpty(playTime)) {
            try {

                jumpTime = DateUtils.dateToStamps(playTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // 从回放时间的前 5 秒开始
        String obsStartTime1 = jumpTime != 0 ? ObsTimeParser.timeMill2Date(jumpTime - 5000) : "";

        remoteFileList = ObsJsonParser.obsFile2RemoteFile(obsFileList,startTime);
        mSingleMonitor.setDID(did);
        // obsDevChannel must stay a numeric string, since it is parsed as the channel number here
        // and below.
        mSingleMonitor.setMchannel(Integer.parseInt(obsDevChannel));
        DevicesManage.getInstance().obsRegAVListener(did, Integer.parseInt(obsDevChannel), mSingleMonitor);
        // Pairs with unregAVListener(did, 10000, this) in stopPlayBack.
        DevicesManage.getInstance().obsRegAVListener(did, 10000, this);
        obsGetIFrameByTime(did, obsDevChannel, "0", obsStartTime1, startTime, endTime, userId);
    }

    /**
     * Adds 30 seconds to a "yyyy-MM-dd HH:mm:ss" time, so 12:00:45 becomes 12:01:15. ENGLISH
     * locale keeps the digits ASCII. Throws ParseException if the input cannot be parsed.
     */
    public String addOrSub(String mJumpTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date(DateUtils.dateToStamps(mJumpTime));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, 30);
        return format.format(calendar.getTime());
    }
    private Dialog exitDialog;
    private boolean isFinishing;

    /**
     * Zero select fields mean no date has been picked yet, so the current fields are used. Months
     * are held 1-based, so 1 is subtracted for Calendar. add() rolls over month and year ends,
     * e.g. day 31 of month 1 becomes day 1 of month 2.
     */
    private void nextDay() throws ParseException {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, selectYear == 0 ? currentYear : selectYear);

        calendar.set(Calendar.MONTH, (selectMonth == 0 ? currentMonth : selectMonth) - 1);
        calendar.set(Calendar.DATE, selectDay == 0 ? currentDay : selectDay);
        calendar.add(Calendar.DATE, 1);
        setTime(calendar);
    }

    private void backDay() throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectYear == 0 ? currentYear : selectYear);
        calendar.set(Calendar.MONTH, (selectMonth == 0 ? currentMonth : selectMonth) - 1);
        calendar.set(Calendar.DATE, selectDay == 0 ? currentDay : selectDay);
        calendar.add(Calendar.DATE, -1);
        setTime(calendar);
    }
    /**
     * Ignored while an event-list request is still running (isFinish false), so date taps cannot
     * start overlapping refreshes.
     */
    private void setTime(Calendar calendar) {
        if (!isFinish) {
            return;
        }
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
        selectYear = currentYear;    //只是默认选择且初始化设定当前的时间
        selectMonth = currentMonth;
        selectDay = currentDay;
        // Zero-padded, so month 3 day 5 give "-03-05". This is the same form that getEventRefresh
        // sends as dateTime.
        time = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        // When the shown date is today, the next-day control is disabled so the user cannot move
        // past today.
        if (curMonth == currentMonth && curYear == currentYear && curDay == currentDay) {
            tv_time.setText(getString(R.string.today));
            iv_next_day.setBackground(getDrawable(R.mipmap.fy_02));
            rl_next_day.setClickable(false);
        } else {
            tv_time.setText(time);
            iv_next_day.setBackground(getDrawable(R.mipmap.fy_02_playback));
            rl_next_day.setClickable(true);
        }
        showCommonDialog(false);
        showList.clear();
        adapter.notifyDataSetChanged();
        isSet = false;
        // These three requests are not chained. getEventRefresh reads typeList and userList as
        // they are now, not the lists these two calls are still fetching.
        getEventType(); // 消息类型 --1
        getEventUser(); // 消息人名 --2
        getEventRefresh("-1"); // 消息列表 --3
    }

    /**
     * 按时间获取云录像 IFrame 并开始播放
     *
     * @param deviceId 设备ID
     * @param channel 通道号
     */
    private void obsGetIFrameByTime(final String deviceId, final String channel, String type, String startTime, String mimTime, String maxTime, long userId) {
        ObsApi.obsGetIFrameByTime(deviceId, channel, "0", startTime, mimTime, maxTime, userId, new ObsRetListener() {
            @Override
            public void retObsFile(OBS_FILE obs_file) {
                // A null file means the channel has no iframe data for this time. The dialog is
                // closed and 401 is posted instead of starting playback.
                if (obs_file == null) {
                    // 该 channel 下面没有 iframe 数据
                    exitDialog.dismiss();
                    handler.sendEmptyMessage(401);
                    return;
                }
                String didMiddleNumber = DIDUtils.getDidMiddleNumber(curDeviceInfo.getDid());
                // Duration arrives in milliseconds and the progress bar counts seconds, kept
                // within 1..30. For example, 45000 ms gives 45 and is cut to 30, and 800 ms gives
                // 0 and falls back to 30.
                max = obs_file.duration / 1000;
                if (max <= 0 || max > 30) {
                    max = 30;
                }
                mProgress.setMax(max);

                // A pending selection in positionTag becomes the active position once a file is
                // found, and positionTag is reset to -1 so it applies only once.
                if (positionTag != -1) {
                    position = positionTag;
                    positionTag = -1;
                }
                // List adapters must be notified on the UI thread, so the refresh is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                // Playback starts only when prepare returns 0. Any other result registers no play
                // callback, and the dialog stays up.
                if (DevicesManage.getInstance().obsPlaybackPrepare(channel, didMiddleNumber) == 0) {
                    DevicesManage.getInstance().obsPlaybackStart(deviceId, channel, new ObsPlayListener() {
                        @Override
                        public void onPlay() {
                            exitDialog.dismiss();
                            handler.removeMessages(230);// 有视频数据，取消等待
                            handler.sendEmptyMessage(402);
                        }
                    });
                }
            }

            @Override
            public void retObsRecordList(List<RecordListVO> obsFileList) {

            }

            @Override
            public void getInfoByMonth(String s) {

            }
        });

    }

    private void stopPlayBack(boolean tag) {
        // Both checks must pass: a DID set on the monitor and a nonzero mediaCurState.
        if (!TextUtils.isEmpty(mSingleMonitor.getDID())) { // 非正在拉流状态时，不停止
            if (mediaCurState != 0) {
                String did = curDeviceInfo.getDid();
                DevicesManage.getInstance().playbackClose(did, iPlayBackChannel);
                DevicesManage.getInstance().unregAVListener(did, iPlayBackChannel, mSingleMonitor);
                DevicesManage.getInstance().unregAVListener(did, 10000, this);
                // Audio is closed only if it was opened, and the flag is cleared so a later stop
                // does not close it twice.
                if (isOpenSound) {
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                    isOpenSound = false;
                }
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                // Resets all playback position state, so the next start begins from zero with an
                // empty file list.
                in_iMsec = 0;
                mediaCurState = 0;
                remoteFileList.clear();
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
                middleTimeLong = 0;
                startTimeByMills = 0;
                endTimeByMills = 0;
                // With tag false the last frame and the progress stay on screen.
                if (tag) {
                    // 断开 或者 停止 都需要清空屏幕
                    mSingleMonitor.clearDraw();
                    // 清空进度
                    mProgress.setProgress(0);
                    showNoDataView(1);
                }
            }
        }
    }

    /**
     * 删除报警事件
     * @param eventId 报警事件id
     * @param position
     */
    private void delEvent(String eventId, int position) {
        String name = session.getString("username", "");
        // userId is read fresh from preferences under username + "_userId", and is -1 when no
        // entry exists.
        userId = session.getLong(name + "_userId", -1);
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("userId", userId);
        params.put("did", curDid);
        EasyHttp.getInstance().postJson(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/del-event", params,
                new EasyLoadingCallback(exitDialog) {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.e("del success");
                        // position is the index captured when the delete was requested.
                        showList.remove(position);
                        adapter.notifyDataSetChanged();
                        showToast(R.string.share_delete_success);

                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e("del error:" + errorMessage);
                        showToast(R.string.delete_failed);
                        return true;
                    }
                });
    }

    /**
     * 读取报警事件
     * @param eventId 报警事件id
     * @param position
     */
    private void readEvent(String eventId, int position) {
        String name = session.getString("username", "");
        userId = session.getLong(name + "_userId", -1);
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("userId", userId);
        params.put("did", curDid);
        LogUtil.e(ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/read-event", params.toString());
        EasyHttp.getInstance().postJson(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/read-event", params,
                new EasyLoadingCallback(null) {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.e("read success");
                        // Marks the item read locally only after the server accepts it.
                        showList.get(position).readState = 1;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e("read error" + errorMessage);
                        return true;
                    }
                });
    }

    /**
     * 获取报警事件列表
     * @param refreshId
     */
    private void getEventRefresh(String refreshId) {
        String name = session.getString("username", "");
        userId = session.getLong(name + "_userId", -1);
        String str = String.format(Locale.getDefault(), "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        String event = NotifyBean.getEvent(this, typeList.get(typeClick), curDid);
        Map<String, Object> params = new HashMap<>();
        params.put("did", curDid);
        params.put("action", "refresh");
        params.put("buoyId", refreshId);  // 刷新 传 -1
        params.put("channel", "all");
        // An event code of "-1" or an empty code is sent as type "all".
        if ("-1".equals(event)) {
            event = "";
        }
        params.put("type", !TextUtils.isEmpty(event) ? event : "all");
        params.put("userId", userId);
        params.put("dateTime", str);
        params.put("timeZone", TimeZone.getDefault().getID());
        // userClick of -1 (nothing chosen) or a choice of "all" sends an empty userName, which
        // means no user filter.
        params.put("userName", (userClick == -1 || getResources().getString(R.string.record_all).equals(userList.get(userClick))) ? "" : userList.get(userClick));
        // Cleared before the request and set back to true in both callbacks, unless the activity
        // is finishing by then.
        isFinish = false;
        EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/get-event", params,
                new EasyLoadingCallback(null) {
                    @Override
                    public void onSuccess(String s) {
                        // Once the activity is finishing, the response is dropped and isFinish is
                        // left false.
                        if (isFinishing()) {
                            return;
                        }
                        isFinish = true;

                        dismissCommonDialog();
                        String data = LoginDataUtils.getData(s);
                        try {
                            JSONObject object = new JSONObject(data);
                            ArrayList<PushBean> list = LoginDataUtils.getEvent(object.getString("entries"));
                            showList.clear();
                            showList.addAll(list);
                            if (showList.size() > 0) {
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
                            // Records per device when the event list was last fetched
                            // successfully.
                            session.edit().putLong("pushTime" + curDid, System.currentTimeMillis()).apply();
                            adapter.notifyDataSetChanged();
                            // 1001 is posted at once on success, and after 1200 ms on failure.
                            mHandler.sendEmptyMessageDelayed(1001,0);
                            // setData runs only after the first successful refresh.
                            if (isFirstRefresh) {
                                isFirstRefresh = false;
                                setData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e(errorMessage);
                        if (isFinishing()) {
                            return true;
                        }
                        isFinish = true;

                        dismissCommonDialog();
                        mHandler.sendEmptyMessageDelayed(1001,1200);
                        return super.onFail(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 获取消息类型列表
     */
    private void getEventType() {
        // 请求 消息类型
        Map<String, Object> params = new HashMap<>();
        params.put("did", curDid);
        EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/get-type-list", params,
                new EasyLoadingCallback(null) {
                    @Override
                    public void onSuccess(String s) {
                        if (isFinishing()) {
                            return;
                        }
                        String data = LoginDataUtils.getData(s);
                        try {
                            JSONObject object = new JSONObject(data);
                            ArrayList<String> list = LoginDataUtils.getEventType(object.getString("entries"));
                            typeList.clear();
                            // "All events" is added first so the type list is never empty after a
                            // successful response.
                            typeList.add(getResources().getString(R.string.all_event));
                            for (String a : list) {
                                // These two codes use face-specific strings, and every other code
                                // is named through NotifyBean.
                                if ("10111".equals(a)) {
                                    typeList.add(getResources().getString(R.string.al_face_follow));
                                } else if ("10110".equals(a)) {
                                    typeList.add(getResources().getString(R.string.al_face_stanger));
                                } else {
                                    typeList.add(NotifyBean.getEventName(PushImgActivity.this, a));
                                }
                            }
                            // Orders types by numeric event code, and a name whose code is empty
                            // sorts as -1, ahead of any non-negative code. A non-numeric code
                            // throws out of the sort into the catch below, and adapterType is then
                            // not notified.
                            Collections.sort(typeList, (lhs, rhs) -> {
                                return Integer.parseInt(TextUtils.isEmpty(NotifyBean.getEvent(mContext, lhs, curDid)) ? "-1" : NotifyBean.getEvent(mContext, lhs, curDid))
                                        - Integer.parseInt(!TextUtils.isEmpty(NotifyBean.getEvent(mContext, rhs, curDid)) ? NotifyBean.getEvent(mContext, rhs, curDid) : "-1");
                            });
                            adapterType.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e(errorMessage);
                        if (isFinishing()) {
                            return true;
                        }
                        mHandler.sendEmptyMessageDelayed(1001,1200);
                        return super.onFail(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 获取消息人名列表
     */
    private void getEventUser() {
        Map<String, Object> params = new HashMap<>();
        params.put("did", curDid);
        EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/get-user-list", params,
                new EasyLoadingCallback(null) {
                    @Override
                    public void onSuccess(String s) {
                        if (isFinishing()) {
                            return;
                        }
                        String data = LoginDataUtils.getData(s);
                        try {
                            JSONObject object = new JSONObject(data);
                            ArrayList<String> list = LoginDataUtils.getEventUser(object.getString("entries"));
                            userList.clear();
                            for (String a : list) {
                                // Empty names and the literal string "null" are dropped.
                                if (!TextUtils.isEmpty(a) && !"null".equals(a)) {
                                    userList.add(a);
                                }
                            }

                            Collator collator = Collator.getInstance(Locale.CHINESE);
                            Collections.sort(userList, (lhs, rhs) -> {
                                return collator.compare(lhs, rhs);
                            });
                            // "All" is inserted after sorting so it always stays at index 0,
                            // whatever the collator does with it.
                            userList.add(0, getResources().getString(R.string.record_all));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String errorMessage) {
                        LogUtil.e(errorMessage);
                        if (isFinishing()) {
                            return true;
                        }
                        mHandler.sendEmptyMessageDelayed(1001,1200);
                        return super.onFail(errorCode, errorMessage);
                    }
                });
    }

    /**
     *  日历控件上有消息的日期打点显示
     * @param time
     */
    private void getDateEvent(String time) {
        // Runs only when the device's P6SMessageV2 flag is "true" (any case) and a message server
        // URL is set. Otherwise nothing is requested and no dialog is shown.
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            showCommonDialog();
            Map<String, Object> params = new HashMap<>();
            params.put("did", curDid);
            // Uses the userId from the last preferences read, which is -1 if none has happened
            // yet.
            params.put("userId", userId);
            params.put("timeZone", TimeZone.getDefault().getID());
            params.put("month", time);
            EasyHttp.getInstance().get(this, ObsServerApi.messageUrl + "/dispose-server/api/v1/msg/date-event", params, new EasyLoadingCallback(null) {
                @Override
                public void onSuccess(String s) {
                    dismissCommonDialog();
                    String data = LoginDataUtils.getData(s);
                    try {
                        JSONObject object = new JSONObject(data);
                        ArrayList<DateEventBean> list = LoginDataUtils.getDateEvent(object.getString("list"));
                        // A null or empty list leaves the calendar as it was.
                        if (list != null && list.size() > 0) {
                            calendarView.init(time, list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean onFail(int errorCode, String errorMessage) {
                    dismissCommonDialog();
                    return super.onFail(errorCode, errorMessage);
                }
            });
        }
    }
}

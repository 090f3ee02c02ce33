package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.model.LinkTsBean;
import com.velleno.p6slite.linkwill.model.LinkTsPlayingBean;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.calendar.PushCalendarView;
import com.velleno.p6slite.view.widget.XListView;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/*
 * Push-image list and playback screen: refreshing and paging the list, starting and stopping
 * link or cloud playback, and the calendar popup with its month navigation.
 */
public class PushImgActivity extends LowPowerRootActivity implements
        View.OnClickListener, XListView.IXListViewListener, IAVListener, P2POfflineListener {

    private List<PushBean> showList = new ArrayList<>();
    private BaseAdapter adapter;
    private DatabaseManager dm;
    private Dialog exitDialog;
    private String time = "";
    private DeviceInfo curDeviceInfo;
    private String curDid = "";
    PushBean pushBean;
    private List<PushBean> historyList = new ArrayList<>();
    private boolean hasCloud = false;
    private ArrayList<String> typeList;
    private int typeClick = 0;
    private ImageView iv_play_back;
    private LinkLoadingDialog mLoadingDialog;
    private String obsDevChannel = "1";
    private int iPlayBackChannel = 0;
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private int deviceState = 1;
    private int mhandle = -1;
    private String mRecordID = "";
    private boolean isToPlaying = false;
    private int mPlaybackSessionNo = -1;
    private String mCloudState = "";
    private boolean isPlayingTS = false;
    private boolean mIsDownTs = true;
    private boolean isPlayingEnd = false;
    private long mSeekTime = -1;
    private boolean isFirstLinkPlay = true;
    private boolean isTsCloud = true;
    private int position = -1;
    private int positionTag = -1;
    private PopupWindow window;
    private GestureDetector mGestureDetector;
    private TextView currentTimeText;
    private ImageView btnNextMonth;
    private boolean isFirstShow = false;
    private ArrayList<String> list = new ArrayList<>();
    private PushCalendarView calendarView;
    private int recordTime = 0;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private int selectDay = 0;
    private int selectMonth = 0;
    private int selectYear = 0;
    int curDay;
    int curMonth;
    int curYear;
    private long mPlayIngTime = 0;
    public boolean isObsPlayback = false;
    private boolean timeTag;
    private EasyCamPeerConnector peerConnector;
    private boolean isSeekIng = false;
    private ArrayList<LinkTsPlayingBean> mPlayTsList;
    private ArrayList<LinkTsBean> mTsList;
    private RelativeLayout mPlayLoadingLayout;
    private ProgressBar mProgress;
    private Timer progressTimer;
    private LinearLayout ll_top;
    private long mStart3u8Time;
    private int mediaCurState;
    private boolean obsPlaybackIsPause;
    private boolean isFinishing;
    private boolean isLoadMore; // 是否正在加载更多


    @Override
    public void onRefresh() {
        // The server message list is used only when the device has P6SMessageV2 set to "true" and
        // ObsServerApi.messageUrl is non-empty. Otherwise the list is rebuilt from the local
        // database, and message 1001 is posted 1200 ms later.
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            getEventType();
            getEventUser();
            getEventRefresh("-1");
        } else {
            refresh();
            mHandler.sendEmptyMessageDelayed(1001, 1200);
        }
    }

    private void refresh() {
        if (showList.size() > 0) {
            final String event = NotifyBean.getEvent(this,
                    typeList.get(typeClick), curDid);

            List<PushBean> _list = new ArrayList<>();

            // DBID must be numeric text, or Long.parseLong throws NumberFormatException. This
            // branch runs only when showList has at least one entry, so index 0 exists.
            _list.addAll(dm.getPushData(
                    curDid, event, time,
                    Long.parseLong(showList.get(0).DBID)));
            _list.addAll(showList);
            // Sorts _list in place, newest first, so the return value is not needed. The
            // de-duplication below then keeps the first, newest, copy of each entry.
            invertOrderList(_list);
            showList.clear();

            if (_list.size() > 0) {
                for (final PushBean item : _list) {
                    // An entry already in showList, as judged by PushBean.equals, is not shown
                    // twice. Its database row is deleted by its own DBID.
                    if (!showList.contains(item)) {
                        showList.add(item);
                    } else {
                        dm.removePushData(curDid, item.DBID, item.DBID);
                    }
                }
            }
        } else {
            historyList.clear();
            final String event = NotifyBean.getEvent(this,
                    typeList.get(typeClick), curDid);
            historyList = dm.getPushData(curDid, event, time, 0L);
            // Reversed so paging takes rows from the front of historyList. Each page holds 20
            // rows.
            Collections.reverse(historyList);

            // The test is strictly greater than 20. With exactly 20 rows, the else branch shows
            // all of them and empties historyList.
            if (historyList.size() > 20) {
                for (int i = 0; i < 20; i++) {
                    if (!showList.contains(historyList.get(i))) {
                        showList.add(historyList.get(i));
                    } else {
                        dm.removePushData(curDid, historyList.get(i).DBID, historyList.get(i).DBID);
                    }
                }
                // Removing index 0 twenty times drops the page just handled, including any
                // duplicate rows that were deleted. What remains is the next page for onLoadMore.
                for (int i = 0; i < 20; i++) {
                    historyList.remove(0);
                }
            } else {
                if (historyList.size() > 0) {
                    for (final PushBean item : historyList) {
                        if (!showList.contains(item)) {
                            showList.add(item);
                        } else {
                            dm.removePushData(curDid, item.DBID, item.DBID);
                        }
                    }
                }
                historyList.clear();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private List<PushBean> invertOrderList(List<PushBean> _list) {
        // Each time must match yyyy-MM-dd HH:mm:ss. If the text does not match, parse returns null
        // instead of a Date.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        //按时间倒序
        PushBean temp = new PushBean();
        // This is an exchange sort with O(n²) comparisons. An entry moves ahead whenever it is
        // later than the one at i, so the result runs from latest to earliest.
        for (int i = 0; i < _list.size() - 1; i++) {
            for (int j = i + 1; j < _list.size(); j++) {
                // A fresh ParsePosition is needed for each parse because parsing advances its
                // index.
                ParsePosition iPos = new ParsePosition(0);
                ParsePosition jPos = new ParsePosition(0);
                if (df.parse(_list.get(i).time, iPos).before(df.parse(_list.get(j).time, jPos))) {
                    temp = _list.get(i);
                    _list.set(i, _list.get(j));
                    _list.set(j, temp);
                }
            }
        }
        return _list;
    }

    @Override
    public void onLoadMore() {
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            // With nothing shown there is no cursor to page from, so only message 1001 is posted,
            // with no delay.
            if (showList.size() < 1) {
                mHandler.sendEmptyMessageDelayed(1001, 0);
                return;
            }
            // The eventTime of the last shown entry is the cursor for the next server page.
            String buoyId = showList.get(showList.size() - 1).eventTime;
            // isLoadMore is set here, and further calls return until it is cleared. This keeps a
            // second pull from starting for the same cursor.
            if (isLoadMore) {
                return;
            }
            isLoadMore = true;
            getEventPull(buoyId);
        } else {
            // The local path shows the next page of up to 20 rows already held in historyList. No
            // database query is made.
            getDateFromHistory();
            mHandler.sendEmptyMessageDelayed(1001, 1200);
        }
    }

    private String getH82Text(PushBean pushBean) {
        // Channel labels apply only when PreviewVersion is 1. Channel "1" and channel "2" each get
        // a label; every other case gets an empty string.
        if (curDeviceInfo.PreviewVersion == 1) {
            if ("1".equals(pushBean.channel)) {
                return "（" + getString(R.string.tracking_ball_machine) + "）";
            } else if ("2".equals(pushBean.channel)) {
                return "（" + getString(R.string.panoramic_gun_machine) + "）";
            }
        }
        return "";
    }

    private void playBack(PushBean bean, int position) {
        exitDialog.setCanceledOnTouchOutside(false);
        this.position = -1;
        adapter.notifyDataSetChanged();
        pushBean = bean;
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(bean.did);
        // This is cloud playback. The server must be Europe or America, the current device must
        // support cloud storage, and the device must not be a link UID. The device must also be
        // listed in FList.
        if ((ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) && curDeviceInfo != null && curDeviceInfo.cloudStorageSupport && !LinkDeviceType.isLinkUid(bean.did)) {
            // 欧洲或者美国服务器，且该设备支持云存储
            if (deviceInfo == null) {
                ToastUtil.showToast(this, getString(R.string.user_device_does_not_exist));
                return;
            }

            iv_play_back.setVisibility(View.GONE);
            startLinkPlayBackCloud(bean.time);
            positionTag = position;
        } else {
            if (LinkDeviceType.isLinkUid(bean.did)) {
                if (FList.getInstance().getDevice(bean.did) == null) {
                    ToastUtil.showToast(this, getString(R.string.user_device_does_not_exist));
                    return;
                }
                // 链畅设备判断版本是否支持
                if ((ErpCustom.isServerChina() || ErpCustom.isServerSgp() || !hasCloud)
                        && (TextUtils.isEmpty(bean.channel) || bean.channel.equals("0"))) {
                    ToastUtil.showToast(this, getString(R.string.link_fw_version_too_old_alert_msg));
                    return;
                }
                if (deviceState != 1) {
                    ToastUtil.showToast(this, getString(R.string.device_offline));
                    return;
                }

                iv_play_back.setVisibility(View.GONE);
                if (!ErpCustom.isServerEurope() && !ErpCustom.isServerAmerica()) {
                    parseLinkPlaybackTimeByPush(bean.time);
                    startLinkPlayBack(bean.channel);
                } else {
                    startLinkPlayBackCloud(bean.time);
                }
                positionTag = position;
            } else if ((deviceInfo != null && deviceInfo.getStatus() == 1) || hasCloud) {
                // 判断当前是否通过亿家云进行回放
                if (isObsPlayback) {
                    obsStopPlayback(true);
                    //需要回调后才回放。
                    isObsPlayback = true;
                } else {
                    stopPlayBack(true);
                }
                // The previous playback and its progress timer are stopped before the new one
                // starts. The progress bar is then reset to 0.
                if (progressTimer != null)
                    progressTimer.cancel();
                timeTag = true;
                recordTime = 0;
                mProgress.setProgress(0);
                // Picks the playback channel. With PreviewVersion 1 the channel is 1-based, so "2"
                // becomes index 1. On a non-IPC device with more than 2 channels the number is
                // used as is. Otherwise it falls back to index 0 and obsDevChannel "1". The
                // channel must be numeric text.
                if (!TextUtils.isEmpty(bean.channel) && deviceInfo.PreviewVersion == 1) {
                    iPlayBackChannel = Integer.parseInt(bean.channel) - 1;
                    obsDevChannel = bean.channel;
                } else if (!TextUtils.isEmpty(bean.channel) && !DeviceUtils.isIPC(deviceInfo) && deviceInfo.getChannelSize() > 2) {
                    iPlayBackChannel = Integer.parseInt(bean.channel);
                    obsDevChannel = bean.channel;
                } else {
                    iPlayBackChannel = 0;
                    obsDevChannel = "1";
                }

                iv_play_back.setVisibility(View.GONE);

                endTimeByMills = 0;
                startTimeByMills = 0;
                positionTag = position;
                actionAfterConn(bean);

            } else {
                ToastUtil.showToast(this, getString(R.string.device_offline));
            }
        }
    }

    private void startLinkPlayBack(String recordID) {
        mRecordID = recordID;
        // A new connection starts only when no handle is held, no connect is in progress and the
        // device is online (deviceState 1). Otherwise the running session is closed and playback
        // is stopped.
        if (mhandle < 0 && !peerConnector.isConnecting() && deviceState == 1) {
            mhandle = peerConnector.start(curDid, curDeviceInfo.password);
        } else {
            // isToPlaying stops a second request from closing the stream again while a switch is
            // already in progress.
            if (isToPlaying)
                return;
            isToPlaying = true;
            iv_play_back.setVisibility(View.VISIBLE);
            DevicesManage.getInstance().easyCamCloseStreamWithPBSession(curDid, mPlaybackSessionNo);
            mLoadingDialog.toShow();
            stopPlayBack(true,"", false);
        }
    }

    private void stopLinkPlayBack() {
        iv_play_back.setVisibility(View.VISIBLE);
        DevicesManage.getInstance().easyCamCloseStreamWithPBSession(curDid, mPlaybackSessionNo);
        stopPlayBack(false, "", false);
    }

    private void startLinkPlayBackCloud(String mPlayingTime) {
        mLoadingDialog.toShow();
        if (!TextUtils.isEmpty(mPlayingTime)) {
            Log.e("tanyi", "消息跳转过来播放 " + mPlayingTime);
            parseLinkPlaybackCloudTimeByPush(mPlayingTime);
        } else {
            initCurrentTime();
        }
        // The first cloud play has nothing to tear down. Later plays stop the TS player and clear
        // both TS lists before a new stream is requested.
        if (!isFirstLinkPlay) {
            if (isTsCloud) {
                StopPlayerTs(curDid, "0");
                if (isPlayingTS) {
                    isPlayingTS = false;
                    iv_play_back.setVisibility(View.GONE);
                }
                isPlayingEnd = false;
                isSeekIng = true;
                mStart3u8Time = mPlayIngTime;
                mSeekTime = mStart3u8Time;
                mTsList.clear();
                mPlayTsList.clear();
                mIsDownTs = true;
                mPlayLoadingLayout.setVisibility(View.VISIBLE);
                mLoadingDialog.toShow();
            }
        }
        isFirstLinkPlay = false;
        if (!TextUtils.isEmpty(curDeviceInfo.deviceId)) {
            // An empty mCloudState means the cloud state is not known yet, so the server is
            // queried. Otherwise the known state is shown right away.
            if (TextUtils.isEmpty(mCloudState)) {
                ObsServerApi.queryEquDevice(this, curDeviceInfo.deviceId, mHandler);
            } else {
                showCloudStateLayout(mCloudState);
            }
        } else {
            // With no deviceId, the loading dialog is closed and the device id is looked up by MAC
            // instead.
            mLoadingDialog.dismiss();
            getDevIdByEuropeMac(this, curDid, curDeviceInfo.mac, mHandler);
        }
    }

    private void stopLinkPlayBackCloud() {
        // This is the same teardown as in startLinkPlayBackCloud, without showing the loading
        // views.
        if (!isFirstLinkPlay) {
            if (isTsCloud) {
                StopPlayerTs(curDid, "0");
                if (isPlayingTS) {
                    isPlayingTS = false;
                    iv_play_back.setVisibility(View.GONE);
                }
                isPlayingEnd = false;
                isSeekIng = true;
                mStart3u8Time = mPlayIngTime;
                mSeekTime = mStart3u8Time;
                mTsList.clear();
                mPlayTsList.clear();
                mIsDownTs = true;
            }
        }
    }


    private void getDateFromNew() {
        List<PushBean> _list = new ArrayList<>();

        // Needs showList to be non-empty, since index 0 is read.
        _list.addAll(dm.getPushDataByDid(curDid, Long.parseLong(showList.get(0).DBID)));
        _list.addAll(showList);
        showList.clear();

        if (_list.size() > 0) {
            for (final PushBean item : _list) {
                if (!showList.contains(item)) {
                    showList.add(item);
                } else {
                    dm.removePushData(curDid, item.DBID, item.DBID);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void getDateFromHistory() {
        if (historyList.size() > 20) {
            for (int i = 0; i < 20; i++) {
                if (!showList.contains(historyList.get(i))) {
                    showList.add(historyList.get(i));
                } else {
                    dm.removePushData(curDid, historyList.get(i).DBID, historyList.get(i).DBID);
                }
            }
            for (int i = 0; i < 20; i++) {
                historyList.remove(0);
            }
        } else {
            if (historyList.size() > 0) {
                for (final PushBean item : historyList) {
                    if (!showList.contains(item)) {
                        showList.add(item);
                    } else {
                        dm.removePushData(curDid, item.DBID, item.DBID);
                    }
                }
            }
            historyList.clear();
        }
        adapter.notifyDataSetChanged();
    }

    public static Bitmap byte2Bitmap(byte[] data, BitmapFactory.Options op) {
        Bitmap temp;
        // Null data gives null. BitmapFactory also returns null for bytes it cannot decode, so
        // callers must handle null.
        if (data != null) {
            if (op != null) {
                temp = BitmapFactory.decodeByteArray(data, 0, data.length, op);
            } else {
                temp = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } else {
            temp = null;
        }
        return temp;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ((ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) && hasCloud)
            toPlayPause();
        if (LinkDeviceType.isLinkUid(curDid)) {
            if (ErpCustom.isServerEurope() || ErpCustom.isServerAmerica()) {
                toPlayPause();
            } else {
                // Returning here also skips the jump-to-main check and the mCmdHandler cleanup
                // below.
                if (isToPlaying)
                    return;
                toPlayPauseVideo(false);
            }
        } else {
            if ((isObsPlayback && !obsPlaybackIsPause) || mediaCurState == 1) {
                controlPlay();
            }
        }
        // isFinishing is cleared once it has been used, so it only skips the next pause.
        if (isFinishing) {
            isFinishing = false;
            return;
        }
        if (isCanJumpMain()) {
            ActivityCollector.finishAll2();
        }
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showPopCalendar() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_push_time, null);
        initCalendarView(view);
        window = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(ll_top, Gravity.BOTTOM, 0, 0);

        // Touches on the popup go to mGestureDetector, which is created in onResume, so the popup
        // must be shown only after onResume.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // window is null whenever no popup is showing.
                window = null;
            }
        });
    }

    private void initCalendarView(View view) {
        currentTimeText = view.findViewById(R.id.tv_current_time);
        calendarView = view.findViewById(R.id.calendarview);
        // isFirstShow preselects a date only once. Calendar months are 0-based here, so curMonth,
        // which is 1-based, is passed minus 1.
        if (isFirstShow) {
            isFirstShow = false;
            calendarView.setInitSelectedCalender(curYear, curMonth - 1, curDay);
        }
        setCalendarUpListeners(view);
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(System.currentTimeMillis());
        currentYear = month.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added. This makes currentMonth 1-based like curMonth.
        // Opening the popup resets the shown month to the present one.
        currentMonth = month.get(Calendar.MONTH) + 1;
        currentDay = month.get(Calendar.DAY_OF_MONTH);
        hour = month.get(Calendar.HOUR_OF_DAY);
        minute = month.get(Calendar.MINUTE);
        seconds = month.get(Calendar.SECOND);
        // Each part is zero-padded to two digits, so 9, 5 and 3 give "09:05:03".
        selectTime = String.format("%02d:%02d:%02d", hour, minute, seconds);
    }

    private int hour;
    private int minute;
    private int seconds;
    private String selectTime;

    private void setCalendarUpListeners(View view) {
        // In server message mode the reset button is hidden. Its listener is still set below.
        if ("true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageUrl)) {
            view.findViewById(R.id.tv_record_reset).setVisibility(View.GONE);
        }
        view.findViewById(R.id.tv_record_reset).setOnClickListener(this);
        view.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        btnNextMonth = view.findViewById(R.id.iv_next_month);
        btnNextMonth.setOnClickListener(this);
        view.findViewById(R.id.bt_next_play_cancel).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    /**
     * 更新下个月按钮
     */
    private void updateNextMonth() {
        // The next-month button is disabled while the shown month is this month, so future months
        // cannot be reached.
        if (currentYear == curYear && currentMonth == curMonth) {
            btnNextMonth.setSelected(false);
            btnNextMonth.setClickable(false);
        } else {
            btnNextMonth.setSelected(true);
            btnNextMonth.setClickable(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A swipe needs more than 200 px of horizontal travel in raw screen X. A left
                // swipe stops at this month, the same limit as the next-month button.
                if (e1.getRawX() - e2.getRawX() > 200) {
                    if (currentYear == curYear && currentMonth == curMonth) {
                        return true;
                    }
                    calendarView.setNextViewMonthItem();//向左滑动
                    return true;
                } else if (e2.getRawX() - e1.getRawX() > 200) {
                    calendarView.setPrevViewMonthItem();//向右滑动
                    return true;
                }
                return false;
            }
        });
    }


    private void repeatLoadData() {
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(System.currentTimeMillis());

        curDay = month.get(Calendar.DAY_OF_MONTH);
        curYear = month.get(Calendar.YEAR);
        curMonth = month.get(Calendar.MONTH) + 1;
        // When all three values are zero, no month has been chosen. The view then moves to this
        // month, clears its record-day bits and redraws.
        if (currentYear == 0 && currentMonth == 0 && currentDay == 0) {
            if (calendarView.mRecordTimeInfo.nDayBits.size() <= 0
                    && calendarView.getCurrentYear() == curYear && calendarView.getCurrentMonth() == curMonth
                    && currentMonth == curMonth && currentYear == curYear) {
                calendarView.setCurrentMonthItem(currentYear, currentMonth - 1, currentDay);
            } else {
                currentMonth = curMonth;
                currentYear = curYear;
                currentDay = 0;
                calendarView.mRecordTimeInfo.nDayBits.clear();
                calendarView.updateCalendar();
            }
            currentDay = 0;
        }
        // A day chosen earlier is selected again only if it lies in this month.
        if (selectDay != 0 && curYear == selectYear && curMonth == selectMonth) {
            calendarView.month = String.format("%04d-%02d", curYear, curMonth);
            calendarView.setCurrentMonthItem(currentYear, currentMonth - 1, selectDay);
        }

        initCurrentTitle();
        updateNextMonth();
    }

    private void initCurrentTitle() {
        String text = "";
        // The month is padded to two digits, so month 3 is shown as the year followed by "-03",
        // and month 11 as "-11".
        if (currentMonth < 10) {
            text = currentYear + "-0" + currentMonth;
        } else {
            text = currentYear + "-" + currentMonth;
        }
        currentTimeText.setText(text);
    }
}

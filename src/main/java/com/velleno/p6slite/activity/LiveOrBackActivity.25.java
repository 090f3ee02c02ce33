package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.helper.ObsManager;
import com.velleno.p6slite.helper.ObsManagerNew;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.popupwindow.TipPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.ReminderManager;
import com.velleno.p6slite.utils.TimeLineUtils;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener,
        P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    private static final String[] TAGS = {"LIVEVIEW", "PLAYBACK"};
    private Handler handler;
    private Dialog exitDialog;
    private Context mContext;
    private Fragment mLastFragment;
    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;
    public DeviceInfo curDeviceInfo;                //当前播放的设备
    public boolean isObsPlayback;   //是否是obs回放

    private long middleTimeLong;

    private int iPlayBackChannel;
    @Deprecated
    private String playBackChannel;
    private String myYear, myMonth, myDay;
    private int currentYear = 0, currentMonth = 0, currentDay = 0;

    private Monitor mSingleMonitor;//回放模式使用的
    private ArrayList<MonitorInfo> playDevices;

    private SharedPreferences session;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private int channelCurSelected = 0;
    private int hiddenSelected = 0;
    private ArrayList<String> list = new ArrayList<>();

    private CloudStoreManager cloudStoreManager;

    private View mRoot;

    private Button btnSdPlayback;
    private ImageView imgPlaybackSpeed;
    private ChannelType isInitMode;
    private ImageView ivMirror;
    private ImageView ivMotion;
    private ImageView ivPeople;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private LinearLayout layoutObsLayout;
    protected Handler mCmdHandler;
    protected CmdManager mCmdManager;
    private TextView mDataContent;
    private ImageView mImgIrcut;
    private TextView mTitle;
    private TextView mTitleCloudDevice;
    private TextView mTvchannel;
    private LinearLayout mllPlay;
    private LinearLayout monitorContent;
    private TextView noDataHelp;
    private LinearLayout noPlaybackControl;
    private List<RecordListVO> obsList;
    private LinearLayout onlineLayout;
    private int playbackSpeed = 1;
    private int controlBarView = 20;
    private int mediaCurState;
    private boolean isDefaultBackVoice;
    public int selectPlayback;
    private String obsDevID;
    private String obsDevChannel;
    private long userId;
    private boolean isFirstLoadObs;
    private int obsHasError;
    Runnable run;
    private Handler obsHandler;

    public enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX
    }

    private long startTimeByMills = 0, endTimeByMills = 0;
    private List<RemoteFile> remoteFileList = new ArrayList<>();

    private void showPlayBackFragment() {
        String username = session.getString("username", "");
        // The user id is stored per user name. -1 means no stored id, which is treated below as
        // not logged in.
        userId = session.getLong(username + "_userId", -1);
        // The cloud store manager is built and its views set up only once, then reused on every
        // later call.
        if (cloudStoreManager == null) {
            cloudStoreManager = new CloudStoreManager(mContext, mRoot, curDeviceInfo.getDid());
            cloudStoreManager.initView();
        }
        cloudStoreManager.showCloudStore();
        // selectPlayback falls back to 1 (local storage) when cloud playback is not enabled for
        // the device or the server is in Europe or America.
        if (FList.getInstance().enableShowCloudPlayback(curDeviceInfo)) {
            if (curDeviceInfo.isCloudDevice() && !curDeviceInfo.isCloudDeviceTFStatus()) {
                layoutObsLayout.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                mTitleCloudDevice.setVisibility(View.VISIBLE);
            } else {
                getObsState();
                layoutObsLayout.setVisibility(View.VISIBLE);
                if (DeviceUtils.isHost(curDeviceInfo.attr3)) {//仅管理员
                    // The reminder popup appears only for the host, when a reminder is due, local
                    // storage is not selected and cloud space reports an error. Recording it
                    // afterwards keeps it from repeating on every visit.
                    if (ReminderManager.shouldShowReminder(mContext, curDeviceInfo.did)
                            && selectPlayback != 1//不是本地存储
                            && isOsbNotAvailable()//检测云空间错误
                    ) {
                        TipPopupWindow tipPopupWindow = new TipPopupWindow(mContext, btnSdPlayback);
                        tipPopupWindow.show();
                        ReminderManager.updateReminderRecord(mContext, curDeviceInfo.did);
                    }
                }
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {//欧洲、美洲等服务器
                    selectPlayback = 1;
                    mTitle.setVisibility(View.GONE);
                }
            }
        } else {
            selectPlayback = 1;
        }
        restoreSmallLayoutParams();

        mDataContent.setVisibility(View.VISIBLE);
        showplayBack();
        int i = 0;
        if (!playDevices.isEmpty()) {
            // Each monitor is saved into FList with its playing flag. Idle monitors with no device
            // id are left out.
            Iterator it = devices.iterator();
            FList flist = FList.getInstance();
            while (it.hasNext()) {
                MonitorInfo info = (MonitorInfo) it.next();
                if (info.isPlaying()) {
                    flist.addLiveViewData(new ChannelInfo(info.getDid(),
                            info.getChannel(), info.getName(), info.getNickName(),
                            info.getChannelSize(), info.openStream, true));
                } else {
                    if (!TextUtils.isEmpty(info.getDid())) {
                        flist.addLiveViewData(new ChannelInfo(info.getDid(),
                                info.getChannel(), info.getName(), info.getNickName(),
                                info.getChannelSize(), info.openStream, false));
                    }
                }
            }

            // The selected cell is remembered, and its channel becomes the playback channel when
            // the intent gives none.
            hiddenSelected = channelCurSelected;
            i = getChannnelByPosition(hiddenSelected);

            // The four-way layout closes video directly, while the other layouts pass their mode
            // along.
            if (ChannelType.FOUR == isInitMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, isInitMode, false);
            }
        }
        monitorContent.setVisibility(View.GONE);
        ivPeople.setVisibility(View.GONE);
        ivMotion.setVisibility(View.GONE);
        ivMirror.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.GONE);
        if (curDeviceInfo.isDoubleIrcut) {
            mImgIrcut.setVisibility(View.GONE);
        }
        mSingleMonitor.setVisibility(View.VISIBLE);

        // The control bar is reset only when its state actually changes.
        if (controlBarView != 30) {
            controlBarView = 30;
            resetControlBarStatus();
        }

        mllPlay.setVisibility(View.VISIBLE);

        String playback_data = getIntent().getStringExtra("playback_data");
        String channel = getIntent().getStringExtra("channel");
        if (!TextUtils.isEmpty(playback_data)) {
            parsePlaybackTimeByPush(playback_data);
        } else {
            initCurrentTime();
        }
        if (channel != null && channel.length() != 0) {
            // A channel extra from the intent overrides the grid selection. It must be numeric, or
            // parseInt throws.
            iPlayBackChannel = Integer.parseInt(channel);
        } else {
            iPlayBackChannel = i;
        }
        playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());
        if (curDeviceInfo.getChannelSize() > 1) {
            mTvchannel.setVisibility(View.VISIBLE);
            // Channels are shown 1-based, so channel 0 is labelled "D1".
            mTvchannel.setText("D" + (iPlayBackChannel + 1));
        }

        // These strings are not zero-padded, so March gives "3". showSDCardRecord reads them,
        // which is why they are set before it runs.
        myYear = Integer.toString(currentYear);
        myMonth = Integer.toString(currentMonth);
        myDay = Integer.toString(currentDay);

        if ((selectPlayback == 2 || selectPlayback == 0) && isFirstLoadObs) {    //判断是否是第一次加载，如果是需要获取云回放列表，如果页面加载完成后点击切换则不需要获取，只获取sd卡录像文件即可
            isFirstLoadObs = false;
            if (userId > -1) { // 已登录
                obsDevID = curDeviceInfo.deviceId;
                if (!TextUtils.isEmpty(playback_data)) {
                    initPlayback(playback_data);
                } else {
                    initPlayback("");
                }
            } else {
                // Without a login, the list is fetched by device id, and the result is delivered
                // to obsHandler.
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                ObsServerApi.getObsList(curDeviceInfo.getDid(), obsHandler);
            }
        } else {
            showSDCardRecord();
        }
        // Removing first keeps a single pending copy of run, which then fires 4 seconds later.
        handler.removeCallbacks(run);
        handler.postDelayed(run, 4000);
    }

    /**
     * 云回放初始化设备通道
     *
     * @param jumpTime 跳转时间
     */
    private void initPlayback(String jumpTime) {
        showLoadingDialog();
        if (FList.getInstance().enableShowCloudPlayback(curDeviceInfo)) {//新云回放
            // obsDevChannel must hold a decimal channel number here, since parseInt throws
            // NumberFormatException otherwise.
            ObsManagerNew obsManager = new ObsManagerNew(userId, curDeviceInfo.getDid(), "", Integer.parseInt(obsDevChannel), mCmdManager, mCmdHandler);
            // Unlike the old path below, this call is given an empty jump time. jumpTime still
            // reaches startCloudPlayback when a list arrives.
            obsManager.showPlayback(curDeviceInfo.deviceId, "", new ObsInitCallback() {
                @Override
                public void cloudPlayback(int errorCode) {
                    dismissLoadingDialog();
                    showCloudRecord();
                    // The no-data view is shown when the user is neither host nor a guest with
                    // playback rights, or when the server is not China and the device uses a cloud
                    // card with an iccid. Only otherwise is the error code passed to showObsAds.
                    if (!DeviceUtils.isHost(curDeviceInfo.attr3) && (!DeviceUtils.isGuest(curDeviceInfo.attr3) || !DeviceUtils.hasPlaybackRight(curDeviceInfo.getAttr2()))) {
                        ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 2);
                    } else if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(curDeviceInfo.iccid) && DeviceUtils.isCloudCard(curDeviceInfo)) {
                        ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 2);
                    } else {
                        showObsAds(errorCode);
                    }
                }

                @Override
                public void playCloudPlayback(List<RecordListVO> obsList, String sessionId, String timeStamp, String timeStamp2) {
                    showCloudRecord();
                    startCloudPlayback(obsList, sessionId, timeStamp, timeStamp2, jumpTime);
                }

                @Override
                public void noData() {
                    dismissLoadingDialog();
                    showCloudRecord();
                    ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 2);
                }

                @Override
                public void sdcardPlayback() {

                }
            });
        } else {//旧云回放
            ObsManager obsManager = new ObsManager(userId, curDeviceInfo.getDid(), "", Integer.parseInt(obsDevChannel), mCmdManager, mCmdHandler);
            obsManager.showPlayback(curDeviceInfo.deviceId, jumpTime, new ObsInitCallback() {
                @Override
                public void sdcardPlayback() {
                    showSDCardRecord();
                }

                @Override
                public void cloudPlayback(int errorCode) {
                    dismissLoadingDialog();
                    showCloudRecord();
                    if (!DeviceUtils.isHost(curDeviceInfo.attr3) && (!DeviceUtils.isGuest(curDeviceInfo.attr3) || !DeviceUtils.hasPlaybackRight(curDeviceInfo.getAttr2()))) {
                        ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 2);
                    } else if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(curDeviceInfo.iccid) && DeviceUtils.isCloudCard(curDeviceInfo)) {
                        ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 2);
                    } else {
                        showObsAds(errorCode);
                    }
                }

                @Override
                public void playCloudPlayback(List<RecordListVO> obsList, String sessionId, String timeStamp, String timeStamp2) {
                    showCloudRecord();
                    startCloudPlayback(obsList, sessionId, timeStamp, timeStamp2, jumpTime);
                }

                @Override
                public void noData() {
                    dismissLoadingDialog();
                    showCloudRecord();
                    ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 2);
                }
            });
        }
    }

    /**
     * 开始云回放 OBS
     */
    private void startCloudPlayback(List<RecordListVO> obsList, String sessionId, String timeStamp, String timeStamp2, String playback_data) {
        handler.removeMessages(230);
        Message msg = Message.obtain();
        msg.what = 406;
        msg.arg1 = 1;
        handler.sendMessage(msg);
        handler.sendEmptyMessage(220);
        this.obsList = obsList;
        startTimeByMills = ObsJsonParser.time2Mills(timeStamp);     // 起始时间
        endTimeByMills = ObsJsonParser.time2Mills(timeStamp2);         // 结束时间

        // The list must hold at least one record, since get(0) throws on an empty list. It must
        // also be in time order, because the first record's start and the last record's end are
        // taken as the recorded range.
        long startTime = Long.parseLong(obsList.get(0).getStart_time());
        long endTime = Long.parseLong(obsList.get(obsList.size() - 1).getEnd_time());
        LogUtils.e("liev_", "startTime:" + startTime + " getEnd_time:" + Long.parseLong(obsList.get(0).getEnd_time()));
        // The play window is narrowed to the overlap of the server's window and the recorded
        // range. For example, a window of 08:00–20:00 with records from 09:15 to 18:40 becomes
        // 09:15–18:40.
        startTimeByMills = Math.max(startTime, startTimeByMills);
        endTimeByMills = Math.min(endTime, endTimeByMills);
        long recordStartTime;
        // 获取一个有效的录像的起始时间，如果没有指定直接播放，指定的时间在录像范围内就播放指定时间否则播放第一个录像的开头
        if (!TextUtils.isEmpty(playback_data)) {
            String playback_data2 = getIntent().getStringExtra("playback_data");
            if (!TextUtils.isEmpty(playback_data2)) {
                try {
                    recordStartTime = DateUtils.dateToStamps(playback_data2);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A push time that fails to parse gives 0, and the start then falls back to
                    // the clamped window start below.
                    recordStartTime = 0;
                }
            } else {
                recordStartTime = TimeLineUtils.getObsFileByTime(obsList, System.currentTimeMillis());
            }
        } else {
            recordStartTime = TimeLineUtils.getObsFileByTime(obsList, System.currentTimeMillis());
        }
        String startTimeStr = "";
        // A zero start time means no usable position, so the search begins at the start of the
        // clamped window.
        if (recordStartTime != 0) {
            startTimeStr = ObsTimeParser.timeMill2Date(recordStartTime);
        } else {
            startTimeStr = ObsTimeParser.timeMill2Date(startTimeByMills);
        }
        LogUtils.e("liveview_", "searchStartTime" + startTimeStr);
        middleTimeLong = startTimeByMills;
        remoteFileList = ObsJsonParser.obsFile2RemoteFile(obsList, timeStamp);
        handler.sendEmptyMessage(250);
        // The single monitor is pointed at the cloud session id instead of the device id for cloud
        // playback.
        mSingleMonitor.setDID(sessionId);
        mSingleMonitor.setMchannel(Integer.parseInt(obsDevChannel));
        // Both listeners are registered on the session before the I-frame request below starts the
        // stream.
        DevicesManage.getInstance().obsRegAVListener(sessionId, Integer.parseInt(obsDevChannel), mSingleMonitor);
        DevicesManage.getInstance().obsRegAVListener(sessionId, 10000, this);
        // 开启回放
        obsGetIFrameByTime(sessionId, obsDevChannel, "0", startTimeStr, timeStamp, timeStamp2, userId);
    }

    /***
     * 云回放
     */
    private void showCloudRecord() {
        isObsPlayback = true;
        selectPlayback = 2;
        // The cloud storage status is requested only when the device status is 1. It is skipped
        // when obsHasError is non-negative and attr3 is "0".
        if ((obsHasError >= 0 && ("0").equals(curDeviceInfo.getAttr3())) || 1 != curDeviceInfo.getStatus()) {

        } else {
            // 发送命令获取云存储状态
            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Network/CloudStorage/BaseStatus", "");
        }
        changeObsSelectStatus();

        // Any running playback is stopped before the view switches to cloud records.
        if (mediaCurState != 0) {
            stopPlayBack(false);
        }

        if (isDefaultBackVoice) {
            controlCloudSoundByDefault();
        }
        ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 1);
        setSelectPlayback();
    }

    private void showSDCardRecord() {
        isObsPlayback = false;
        selectPlayback = 1;
        changeObsSelectStatus();
        if (curDeviceInfo != null) {
            // The speed button appears only for multi-channel devices or devices that support
            // playback speed. Speed is reset to 1x in both portrait and landscape.
            if (curDeviceInfo.getChannelSize() > 1 || curDeviceInfo.playbackSpeedSupport) {
                imgPlaybackSpeed.setVisibility(View.VISIBLE);
            }
        }
        landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
        imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
        playbackSpeed = 1;
        getRecordData(myYear, myMonth, myDay);
        setSelectPlayback();
    }

    private int mLastPosition;

    /**
     * currentPosition must be 0 (live view) or 1 (playback), because any other value throws when
     * indexing TAGS.
     */
    private void switchItem(int currentPosition) {

        mLastPosition = currentPosition;

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

        // hideFragment is the fragment that becomes visible. Adding it under its tag lets later
        // calls find it and just show it.
        Fragment hideFragment = supportFragmentManager.findFragmentByTag(TAGS[currentPosition]);
        if (null == hideFragment) {
            switch (currentPosition) {
                case 0:
                    hideFragment = liveChooseFragment;
                    break;
                case 1:
                    hideFragment = playBackChooseFragment;
                    break;
            }
            if (!hideFragment.isAdded()) {
                // mLastFragment must already be set, since it is hidden here. Allowing state loss
                // lets the commit run even after the activity state is saved.
                fragmentTransaction.hide(mLastFragment).
                        add(R.id.content_frame_layout, hideFragment, TAGS[currentPosition]).commitAllowingStateLoss();
            }
        } else {
            if (hideFragment.isAdded()) {
                fragmentTransaction.hide(mLastFragment).show(hideFragment).commitAllowingStateLoss();
            }
        }
        mLastFragment = hideFragment;
    }

    /***
     * 当前网络是否可用
     *
     * @param context context
     * @return boolean
     */
    public static boolean checkNet(Context context) {
        // Any exception, a missing service or no active connected network all yield false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}

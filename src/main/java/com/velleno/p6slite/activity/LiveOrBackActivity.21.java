package com.velleno.p6slite.activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.adapter.PlaybackChannelListAdapter;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.helper.MobileTrafficTips;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.popupwindow.PTZPopupWindow;
import com.velleno.p6slite.popupwindow.afptz.AfH4WPTZPopupWindow;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NVRNameListUtils;
import com.velleno.p6slite.utils.UIUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

// This file is an excerpt of a larger class. It covers the live and playback screen
// handling: channel selection popup, view switching, broadcast registration,
// speaking teardown and activity destruction. Members used here but declared
// elsewhere in the class:
//   public boolean isFullDuplex()
//   private void showImgLiveRecord()
//   private void closeWhenRelease()
//   private void closeAllVideo(boolean needClearView, boolean isInitView)
//   private void closeAllVideoByInitMode(boolean needClearView, ChannelType initMode, boolean isInitView)
//   private void initCurrentTime()
//   private void getRecordData(String myYear, String myMonth, String myDay)
//   private void stopPlayBack(boolean remainAudioStatus)
//   private static final String makeNeedQueryChannel(int channel, int size)
//   private void obsStopPlayback()
//   public void showToast(int resId)
//   public Resources getResources()
//   private void canclePreveiwTimer()
public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    private View v_playback_line, v_live_line;
    private TextView choosePlayback, chooseLiveview, mTvchannel;
    private LiveChooseFragment liveChooseFragment;
    protected CmdManager mCmdManager;
    private Timer mTimer;

    private ChannelType isInitMode;

    private PopupWindow chooseChannelWindow;
    private PlaybackChannelListAdapter playbackChannelListAdapter;
    private Context mContext;
    private View imgLiveRecord;
    private PTZPopupWindow ptzDialog;
    private Dialog exitDialog;
    private MobileTrafficTips mMobileTrafficTips;
    private String myYear, myMonth, myDay;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    /**
     * This field is still assigned on every channel change, alongside iPlayBackChannel.
     */
    @Deprecated
    private String playBackChannel;
    private int iPlayBackChannel;
    public DeviceInfo curDeviceInfo;
    private AfH4WPTZPopupWindow afPTZPopupWindow;
    private List<String> mNameList = new ArrayList<>();
    private MonitorInfo curSelectedMonitor;

    private ImageView voice_light_iv;
    private DEV_CAP cap;
    public boolean isObsPlayback;

    private ArrayList<MonitorInfo> closeLists;
    private CloudAdPopupWindow cloudAdPop;
    private ImageView imgPlaybackSpeed;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private int playbackSpeed = 1;
    private boolean needReleaseWhenPause = false;
    private boolean isSpeakLand = false;
    private int mediaCurState;
    private Handler handler;
    private Handler mHandler;
    private Handler obsHandler;
    private Runnable runnable4G;

    /**
     * The layout mode stored in isInitMode; onDestroy uses it to choose how the open videos are
     * closed.
     */
    public enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private void showChooseChannel() {
        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = lif.inflate(R.layout.popwindow_choose_channel, null);
        initPopView(v);
        chooseChannelWindow = new PopupWindow(v);
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.bg_ptz_popup_window);
        Drawable drawable = new BitmapDrawable(getResources(), bit);
        chooseChannelWindow.setBackgroundDrawable(drawable);
        chooseChannelWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height is three quarters of the screen height, for example 1920 * 3 / 4 = 1440 pixels.
        int height = (int) (displayMetrics.heightPixels * 3 / 4);
        chooseChannelWindow.setHeight(height);
        chooseChannelWindow.setAnimationStyle(R.style.choose_area_anim_style);
        chooseChannelWindow.setFocusable(true);
        int bottomOffset = BasePopupWindow.prepareBottomPopupForAndroid16(this, chooseChannelWindow, v, mTvchannel);
        // The offset from prepareBottomPopupForAndroid16 is applied as a negated y offset from the
        // bottom edge.
        chooseChannelWindow.showAtLocation(mTvchannel, Gravity.BOTTOM, 0, -bottomOffset);
        // The activity window is dimmed to half alpha while the popup is open; the dismiss
        // listener restores it to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        chooseChannelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1;
                getWindow().setAttributes(lp);
                // The field is cleared on every dismissal, including back or outside taps, so a
                // later call to showChooseChannel builds a fresh window.
                chooseChannelWindow = null;
            }
        });
    }

    private void initPopView(View v) {
        int channelNum = curDeviceInfo.getChannelSize();
        // Default labels are added only when the list is empty, so labels already built by
        // getNameList, including fetched NVR names, are kept.
        if (mNameList == null || mNameList.size() < 1) {
            for (int i = 0; i < channelNum; i++) {
                mNameList.add("[D" + (i + 1) + "]");
            }
        }
        RecyclerView listChannel = (RecyclerView) v.findViewById(R.id.rcv_listview_channels);
        listChannel.setLayoutManager(new LinearLayoutManager(mContext));
        playbackChannelListAdapter = new PlaybackChannelListAdapter(mContext, mNameList);
        playbackChannelListAdapter.setSelectItem(iPlayBackChannel);
        playbackChannelListAdapter.setOnChannelClickListener(new PlaybackChannelListAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(int position, String channelName) {
                // Choosing the channel that is already selected only shows a hint and reloads
                // nothing.
                if (iPlayBackChannel == position) {
                    showToast(R.string.choose_channel_info);
                } else {
                    // A nonzero mediaCurState means playback is running, so it is stopped before
                    // the channel changes.
                    if (mediaCurState != 0) {
                        stopPlayBack(true);
                    }
                    initCurrentTime();
                    // The new index must be stored before makeNeedQueryChannel and the record
                    // query use it.
                    iPlayBackChannel = position;
                    playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());
                    myYear = Integer.toString(currentYear);
                    myMonth = Integer.toString(currentMonth);
                    myDay = Integer.toString(currentDay);
                    getRecordData(myYear, myMonth, myDay);
                    // The label is 1-based, so position 0 shows "D1".
                    mTvchannel.setText("D" + (iPlayBackChannel + 1));
                    chooseChannelWindow.dismiss();
                    // Speed resets to 1x in the landscape icon, the portrait icon and the field
                    // together, so all three stay in step.
                    landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
                    imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
                    playbackSpeed = 1;
                }
            }
        });
        listChannel.setAdapter(playbackChannelListAdapter);

        View btnback = v.findViewById(R.id.btn_pop_back);
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseChannelWindow.dismiss();
            }
        });
    }

    private void showLive() {
        LiveChangeRed();
        playBackChangeGray();
        // The voice light icon is shown only for single-channel devices with alarm output and
        // without AIOTConfigV1. Otherwise its visibility is left unchanged here.
        if (curDeviceInfo.isAlarmOutSupport) {
            if (curDeviceInfo.getChannelSize() == 1 && !cap.AIOTConfigV1) {
                voice_light_iv.setVisibility(View.VISIBLE);
            }
        }
        showImgLiveRecord();
    }

    private void showplayBack() {
        LiveChangeGray();
        plakbackChangeRed();
        getNameList();
        // The live record button and the voice light are hidden while in playback.
        UIUtils.setVisibility(imgLiveRecord, false);
        voice_light_iv.setVisibility(View.GONE);

    }

    /**
     * Names are built only for multi-channel devices and only when the list is still empty. NVR
     * names are fetched only when there are fewer than 32 channels.
     */
    private void getNameList() {
        if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
            if (mNameList == null || mNameList.size() < 1) {
                if (mNameList == null) {
                    mNameList = new ArrayList<String>();
                } else {
                    mNameList.clear();
                }
                for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
                    mNameList.add("[D" + (i + 1) + "]");
                }
                if (curDeviceInfo.getChannelSize() < 32) {
                    NVRNameListUtils.getInstance().getNvrNameList(curDeviceInfo, mCmdManager, new NVRNameListUtils.OnNVRNameListListener() {
                        @Override
                        public void onResult(String nvrName, int curChannel) {
                            // curChannel is a 0-based index. The fetched name is appended to the
                            // existing label, for example "[D3]" becomes "[D3]  " followed by the
                            // name.
                            mNameList.set(curChannel, mNameList.get(curChannel) + "  " + nvrName);
                            // The adapter exists only once the channel popup has been opened;
                            // otherwise the name is picked up when the popup is built.
                            if (playbackChannelListAdapter != null) {
                                playbackChannelListAdapter.notifyItemChanged(curChannel);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {

                        }
                    });
                }
            }
        }
    }

    /**
     * The selected tab uses the toolbar landscape color for its text and underline.
     */
    private void plakbackChangeRed() {
        int action_bar_color = ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        choosePlayback.setTextColor(action_bar_color);
        v_playback_line.setBackgroundColor(action_bar_color);
    }

    /**
     * An unselected tab uses the custom text color and a white underline.
     */
    private void playBackChangeGray() {
        choosePlayback.setTextColor(ContextCompat.getColor(this, R.color.custom));
        v_playback_line.setBackgroundColor(Color.WHITE);
    }

    private void LiveChangeRed() {
        int action_bar_color = ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        chooseLiveview.setTextColor(action_bar_color);
        v_live_line.setBackgroundColor(action_bar_color);
    }

    private void LiveChangeGray() {
        chooseLiveview.setTextColor(ContextCompat.getColor(this, R.color.custom));
        v_live_line.setBackgroundColor(Color.WHITE);
    }

    private BroadcastReceiver receiver;

    /***
     * 注册广播
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_DEVICEINFO"); // 获取设备信息返回成功
        intentFilter.addAction("com.welteren.gcd10000.RET_DEVICECAP"); // 获取设备能力集返回成功
        intentFilter.addAction("com.welteren.gcd10000.RET_OPENSTREAM"); // startOpenStream返回
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        intentFilter.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        intentFilter.addAction("MonitorView_RECORD_DEVICE_SUCCESS"); // 录像的设备已经连接并登陆成功
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); // 网络变化
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED"); // wifi网断开。
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SPEED"); // 改变回放倍速
        intentFilter.addAction("LiveChooseFragment_ACTION_CAPTURE"); // 抓拍
        intentFilter.addAction("LiveChooseFragment_ACTION_SOUND"); // 声音
        intentFilter.addAction("LiveChooseFragment_ACTION_RECORD"); // 录像
        intentFilter.addAction("LiveChooseFragment_ACTION_PTZ"); // 云台控制
        intentFilter.addAction("LiveChooseFragment_ACTION_SPEAK_START");
        intentFilter.addAction("LiveChooseFragment_ACTION_SPEAK_STOP");
        intentFilter.addAction("LiveChooseFragment_ACTION_QUALITY");

        intentFilter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
        intentFilter.addAction("com.welteren.gcd10000.RET_EVENT_SUB");
        intentFilter.addAction("com.welteren.gcd10000.RET_EVENT_UNSUB");
        intentFilter.addAction("com.welteren.gcd10000.CLIENT_STREAM_LIST");

        intentFilter.addAction("PlayBackChooseFragment_ACTION_CAPTURE");
        intentFilter.addAction("PlayBackChooseFragment_ACTION_RECORD");
        intentFilter.addAction("PlayBackChooseFragment_ACTION_CHOOSE_DATE");

        intentFilter.addAction("PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD");
        intentFilter.addAction("PlayBackChooseFragment_ACTION_RECORD_SOUND");
        intentFilter.addAction("PlayBackChooseFragment_ACTION_RECORD_QUALITY");

        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        intentFilter.addAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");

        intentFilter.addAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");

        intentFilter.addAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");

        intentFilter.addAction("APPLICATION_FRONT");

        intentFilter.addAction("PEOPLE_TRACK");

        intentFilter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    /**
     * If speaking is active, talk on channel 0 is stopped and a stop command is sent. With full
     * duplex, the remote speak stream is also closed and the portrait and landscape speak controls
     * are reset. closeWhenRelease always runs afterwards.
     */
    private void releaseWhenDisconnect() {
        if (curDeviceInfo != null && (liveChooseFragment.isSpeak || isSpeakLand)) {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            if (isFullDuplex()){
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(),true);
            }
            if (isFullDuplex()) {
                liveChooseFragment.handleFullDuplex(false);
                landSpaceViewControl.changeSpeakStatus(false);
            }
        }
        closeWhenRelease();
    }

    @Override
    public void onDestroy() {
        canclePreveiwTimer();
        if (afPTZPopupWindow != null) {
            afPTZPopupWindow.unRegReceiverOutside();
        }
        CommonUtils.setWindowBrightness(this, -1f);
        LogUtils.e("back_", "live onDestroy start");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (ptzDialog != null) {
            ptzDialog.onDestroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable4G);
        }
        // Queued messages and runnables on both handlers are dropped before the streams are
        // closed, so none of them runs against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        obsHandler.removeCallbacksAndMessages(null);
        // When needReleaseWhenPause is true, this whole block of talk and video teardown is
        // skipped here; only the timer, list and playback cleanup below still runs.
        if (!needReleaseWhenPause) {
            // On multi-channel devices the talk on channel 0 and the remote speak stream are
            // always closed, whether or not speaking was active.
            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
                DevicesManage.getInstance().stopTalkByChannel(curDeviceInfo.getDid(), 0);
                DevicesManage.getInstance().closeRemoteSpeakStream(curDeviceInfo.getDid(), true);

            }
            if (curDeviceInfo != null && (liveChooseFragment.isSpeak || isSpeakLand)) {
                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                if (isFullDuplex()){
                    DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(),true);
                }
            }
            // The AV listener is removed only for single-channel devices, using the same 10000
            // argument that unregAVListener expects for this device.
            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1) {
                DevicesManage.getInstance().unregAVListener(curDeviceInfo.getDid(), 10000, this);
            }

            if (playDevices != null && playDevices.size() > 0) {
                // The FOUR layout uses closeAllVideo; every other start mode passes isInitMode so
                // the matching layout is closed.
                if (ChannelType.FOUR == isInitMode) {
                    closeAllVideo(true, false);
                } else {
                    closeAllVideoByInitMode(true, isInitMode, false);
                }
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The lists are cleared only after the close calls above have run, because those calls are
        // chosen by whether playDevices is non-empty.
        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        // Playback is stopped without keeping the audio state, since the screen is going away.
        if (mediaCurState != 0) {
            stopPlayBack(false);
        }
        if (isObsPlayback) {
            obsStopPlayback();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (mMobileTrafficTips != null) {
            mMobileTrafficTips.destroyByActivity();
        }
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
        }
        if (null != cloudAdPop && cloudAdPop.isShowing()) cloudAdPop.dismiss();
        // The parent is destroyed only after all device, playback and dialog teardown above has
        // finished.
        super.onDestroy();
        LogUtils.e("back_", "live onDestroy stop");
    }

}

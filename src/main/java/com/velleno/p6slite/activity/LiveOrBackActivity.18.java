package com.velleno.p6slite.activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.view.ChannelVO;
import com.velleno.p6slite.view.PageIndicatorsView;
import com.velleno.p6slite.view.RockerView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener  {

    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();
    private ArrayList<MonitorInfo> playDevices;

    public ChannelType channelType;

    private ChannelType isInitMode;
    private LinearLayout monitorContent;
    private MonitorView monitorView;
    private LinearLayout onlineLayoutLand;
    private ArrayList<String> list = new ArrayList<>();
    private int channelTotal = 4;

    private boolean isSupportAudio = false;

    private boolean isPlayAudio = false;
    private boolean isSupportPTZ = false;

    private int clientSum;

    private boolean fullScreen = false;
    private RockerView rockerView;

    private boolean isSpeakLand = false;
    private TextView mTitle;
    private RelativeLayout layoutSmallControl;
    private ImageView backScreenLand;
    @Deprecated
    private String playBackChannel;
    private LiveChooseFragment liveChooseFragment;
    private String currentDate;
    private PageIndicatorsView indicatorsView;
    private int iPlayBackChannel;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private ImageView mImgIrcut;
    private ImageView voice_light_iv;

    private Timer mTimer;
    private ArrayList<MonitorInfo> totalDevices;
    public  DeviceInfo curDeviceInfo;
    private MonitorInfo curSelectedMonitor;
    private int channelCurSelected = 0;
    private int hiddenSelected = 0;
    private boolean isDoubleClicked = false;

    private boolean isDefaultLiveVoice;

    public enum ChannelType {
        ONE, FOUR, NINE, HEX;
    }


    private float codeRateUpdateTime;

    private boolean isClicked;

    private Handler handler;
    private boolean tag;


    Runnable run;



    private void stopTalkLand() {
        if (isSupportAudio) {
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        }
        // Decoding resumes only in full duplex and only if audio was playing before talk.
        if (isFullDuplex() && isPlayAudio) {
            DevicesManage.getInstance().openAudioDecode(curDeviceInfo.getDid());
        }
        isFullDuplex();
        // A multi-channel device in single view stops talk on channel + 1; every other case stops
        // channel 0.
        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), false);
        } else {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            // The flag passed to closeRemoteSpeakStream is true only in full duplex.
            if (isFullDuplex()) {
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
            } else {
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), false);
            }
        }
        isSpeakLand = false;
        landSpaceViewControl.changeSpeakStatus(false);
        liveChooseFragment.changeAudioStatus(isPlayAudio);
        landSpaceViewControl.changeAudioStatus(isPlayAudio);
        // In full duplex the fragment's speak state is reset and its audio button is shown as on.
        if (isFullDuplex()) {
            liveChooseFragment.isSpeak = false;
            liveChooseFragment.handleFullDuplex(false);

            liveChooseFragment.changeAudioStatus(true);
            landSpaceViewControl.changeAudioStatus(isPlayAudio);
        }
    }

    private void hideOrShowLandscape() {
        if (fullScreen) {
            // Nothing changes while the NVR speak panel is visible on a multi-channel device.
            if (curDeviceInfo.getChannelSize() <= 1 || landSpaceViewControl.getVisibility(R.id.ll_speak_nvr_land) != View.VISIBLE) {
                // A visible bar hides unless tag forces it to show.
                if (backScreenLand.getVisibility() == View.VISIBLE && !tag) {

                    closeSpreakLand();
                    backScreenLand.setVisibility(View.GONE);
                    landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_ll_mode_change, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_ptz_control_bar, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_ll_quality_change, View.GONE);

                    // PTZ support is cleared on hide and pushed to the selected monitor so the
                    // rocker stays off.
                    isSupportPTZ = false;

                    if (curSelectedMonitor != null) {
                        curSelectedMonitor.monitor.isPTZCap = (isSupportPTZ);
                    }
                    rockerView.setVisibility(View.GONE);

                    for (MonitorInfo info : devices) {
                        monitorView.setViewVisibility(17000, View.GONE, info.getChannel());
                    }
                } else if (isClicked || isDoubleClicked || tag) {
                    tag = false;
                    backScreenLand.setVisibility(View.VISIBLE);
                    if (clientSum > 0) {
                        onlineLayoutLand.setVisibility(View.VISIBLE);
                    }
                    // Removing before re-posting keeps a single pending message, delayed 4 s from
                    // the latest show.
                    handler.removeMessages(404);
                    handler.sendEmptyMessageDelayed(404, 4000);
                    landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.VISIBLE);
                    if (channelType == ChannelType.ONE) {
                        landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.VISIBLE);
                    } else {
                        landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.GONE);
                    }
                    landSpaceViewControl.setVisibility(R.id.linear_more_preview, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_iv_show_more_preview, View.VISIBLE);
                    landSpaceViewControl.setVisibility(R.id.land_ll_mode_change, View.VISIBLE);

                    resetControlBarStatus();

                    for (MonitorInfo info : devices) {
                        monitorView.setViewVisibility(17000, View.VISIBLE, info.getChannel());
                    }
                    isClicked = false;
                    isDoubleClicked = false;
                }
            }
        } else {
            // This branch runs only when fullScreen is false, so only the small control bar's
            // visibility counts; the bar stays while the voice light or ircut button is selected.
            if ((fullScreen && landSpaceViewControl.getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE
                    || !fullScreen && layoutSmallControl.getVisibility() == View.VISIBLE)
                    && !voice_light_iv.isSelected()
                    && !mImgIrcut.isSelected()
                    && !tag
            ) {
                handler.removeMessages(405);
                layoutSmallControl.setVisibility(View.GONE);
                for (MonitorInfo info : devices) {
                    monitorView.setViewVisibility(17000, View.GONE, info.getChannel());
                }
            } else {
                if (isClicked || isDoubleClicked || tag) {
                    // Pending message and run are dropped before showing so an older delay cannot
                    // act on the fresh bar.
                    handler.removeMessages(405);
                    handler.removeCallbacks(run);
                    tag = false;
                    layoutSmallControl.setVisibility(View.VISIBLE);
                    for (MonitorInfo info : devices) {
                        monitorView.setViewVisibility(17000, View.VISIBLE, info.getChannel());
                    }
                    handler.sendEmptyMessageDelayed(405, 4000);
                    isClicked = false;
                    isDoubleClicked = false;
                }
            }
        }
    }


    private void checkIsAutoPlay() {
        int liveViewsSize = FList.getInstance().getLiveViewsSize();
        // Saved live views are replayed once; the device-management flag picks the path and is
        // then reset.
        if (liveViewsSize > 0) {
            if (FList.isDeviceMenegment()) {

                startAutoPlay(FList.getInstance().getLiveViewLists());

            } else {
                startAutoPlayByHidden(FList.getInstance().getLiveViewLists());
            }
            FList.setDeviceMenegment(false);
        } else {
            initChannelStatus();
        }
    }


    private void startAutoPlayByHidden(List<ChannelInfo> channelInfos) {
        if (channelInfos == null || channelInfos.size() == 0) {
            return;
        }

        // hiddenSelected is used once and reset to 0.
        channelCurSelected = hiddenSelected;
        codeRateUpdateTime = 10;
        hiddenSelected = 0;
        // All lists are emptied before rebuilding so no slot is added twice.
        selectedDevices.clear();
        playDevices.clear();

        totalDevices.clear();
        devices.clear();

        getSelectedDevices(channelInfos);

        totalDevices.addAll(selectedDevices);

        // The saved live views are cleared so they are replayed only once.
        FList.getInstance().clearLiveViews();
        List<MonitorInfo> channels;
        // Any mode other than FOUR or NINE, including null or ONE, builds the sixteen-slot grid.
        if (isInitMode == ChannelType.FOUR) {
            initMonitor();
            channels = new ArrayList(4);
        } else if (isInitMode == ChannelType.NINE) {
            initMonitorNine();
            channels = new ArrayList(9);
        } else {
            initMonitorHex();
            channels = new ArrayList(16);
        }

        if (channelCurSelected > devices.size() - 1) {
            channelCurSelected = selectedDevices.size() - 1;
        }
        codeRateUpdateTime = 10;
        curSelectedMonitor = devices.get(channelCurSelected);
        // Only slots already marked as playing get a listener and a stream.
        for (MonitorInfo selectedDevice : devices) {
            if (!selectedDevice.isPlaying()) {
                continue;
            }

            Monitor monitor = ((MonitorInfo) selectedDevice).monitor;
            String did = monitor.getDID();
            if (monitor != null && !TextUtils.isEmpty(did)) {
                monitorView.setViewVisibility(16000, View.VISIBLE, selectedDevice.getPosition());
                DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
                channels.add(selectedDevice);
            }
        }
        DevicesManage.getInstance().regAVListener(curDeviceInfo.getDid(), 10000, this);

        if (!channels.isEmpty()) {
            // Group the playing channels by device so each device's streams are opened together
            List<ChannelVO> channelVOS = new ArrayList<>();
            for (MonitorInfo channel : channels) {
                ChannelVO channelVO = new ChannelVO();
                String did = channel.getDid();
                DeviceInfo deviceInfo = channel.getDeviceInfo();
                int mchannel = channel.monitor.getMchannel();

                channelVO.did = did;
                channelVO.size = deviceInfo.getChannelSize();
                channelVO.channels.add(mchannel);
                channelVO.isMask = deviceInfo.isOpenMask();

                // contains and indexOf go through ChannelVO.equals, so grouping follows how it
                // compares entries; a match only appends this channel number to the existing
                // entry.
                if (channelVOS.contains(channelVO)) {
                    channelVOS.get(channelVOS.indexOf(channelVO)).channels.add(mchannel);
                } else {
                    channelVOS.add(channelVO);
                }
            }

            for (ChannelVO channelVO : channelVOS) {
                // A single-channel device always opens channel "0"; larger devices pass their
                // grouped channel numbers through getChannel.
                String channel = channelVO.size > 1 ? getChannel(channelVO.channels, channelVO.size) : "0";
                // A masked device opens all grouped channels in one call; otherwise each channel
                // is opened on its own.
                if (channelVO.isMask) {
                    openVideoStream(channelVO.did, channel);
                } else {
                    for (int channel1 : channelVO.channels) {
                        openVideoStream(channelVO.did, Integer.toString(channel1));
                    }
                }
            }

            // Channels are marked playing only after their streams were requested.
            for(MonitorInfo channel:channels){
                playDevices.add(channel);
                channel.setPlaying(true);
            }
        }

        if (isInitMode == ChannelType.FOUR) {
            // Page index is the selected slot divided by the page size, for example slot 5 of 8
            // gives page 1 of 2.
            indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
            // A single playing channel switches to the one-channel view.
            if (channels.size() == 1) {
                if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1)
                    DevicesManage.getInstance().regAVListener(curDeviceInfo.getDid(), 10000, this);
                viewOneChannel();
            } else {
                viewFourChannel();
            }
        } else if (isInitMode == ChannelType.NINE) {
            indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);

            if (channels.size() == 1) {
                viewOneChannelbyInitMode();
            } else {
                viewNineChannel();
            }
        } else if (isInitMode == ChannelType.HEX) {
            indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);

            if (channels.size() == 1) {
                viewOneChannelbyInitMode();
            } else {
                viewHexChannel();
            }
        }

        // The timer is created once and first runs after 1 s, then every 1.5 s.
        if (mTimer == null) {
            mTimer = new Timer();
            CodeRateTimerTask mTimerTask = new CodeRateTimerTask();
            mTimer.schedule(mTimerTask, 1000, 1500);
        }
        if (isDefaultLiveVoice) {
            handler.sendEmptyMessage(280);
        }
        // The audio stream of the selected monitor is opened even when voice is not on by default.
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));

    }

    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        if (selectedDevices.size() == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", 0, "", i));
            }
        } else {
            // Round up to whole pages of nine and fill the rest with empty slots
            int targetNumber = (selectedDevices.size() / 9 + (selectedDevices.size() % 9 == 0 ? 0 : 1)) * 9;
            // For example, 10 selected channels give targetNumber 18, so 8 empty slots are
            // appended.
            channelTotal = targetNumber;
            devices.addAll(selectedDevices);
            for (int i = 0; i < targetNumber; i++) {
                // Empty slots carry their grid index as position, after the selected devices.
                if (selectedDevices.size() <= i) {
                    devices.add(new MonitorInfo("", 0, "", i));
                }
            }
        }

        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        // Monitors are bound only when the view built exactly one per slot; otherwise the slots
        // keep whatever monitor they had.
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
            // totalDevices holds the selected devices, which sit at the front of devices, so the
            // same index binds the same monitor to both lists.
            for (int i = 0, size = totalDevices.size(); i < size; i++) {
                totalDevices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.NINE;
        channelType = isInitMode;
        modeChange(isInitMode);
    }

    private void initMonitorHex() {

        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        if (selectedDevices.size() == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", 0, "", i));
            }
        } else {
            // Round up to whole pages of sixteen and fill the rest with empty slots
            int targetNumber = (selectedDevices.size() / 16 + (selectedDevices.size() % 16 == 0 ? 0 : 1)) * 16;
            // For example, 17 selected channels give targetNumber 32, so 15 empty slots are
            // appended.
            channelTotal = targetNumber;
            devices.addAll(selectedDevices);
            for (int i = 0; i < targetNumber; i++) {
                if (selectedDevices.size() <= i) {
                    devices.add(new MonitorInfo("", 0, "", i));
                }
            }
        }

        List<Monitor> monitors = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
            for (int i = 0, size = totalDevices.size(); i < size; i++) {
                totalDevices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.HEX;
        channelType = isInitMode;
        modeChange(isInitMode);
    }

    private void initCurrentTime() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the + 1.
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);

        // The English locale keeps the digits ASCII in the date string.
        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        final int hourDay = c.get(Calendar.HOUR_OF_DAY);
        final int minuteDay = c.get(Calendar.MINUTE);
        // Start time ten minutes before now, unless that would fall on the previous day
        if (minuteDay < 10) {
            if (hourDay > 0) {
                // For example, 14:05 gives a start of 13:55.
                myHour = String.format(Locale.ENGLISH, "%02d", (hourDay - 1));
                myMinute = String.format(Locale.ENGLISH, "%02d", (minuteDay + 50));
            } else {
                // Between 00:00 and 00:09 the start stays at the current time, so it never falls
                // on the previous day.
                myHour = String.format(Locale.ENGLISH, "%02d", hourDay);
                myMinute = String.format(Locale.ENGLISH, "%02d", minuteDay);
            }
        } else {
            myHour = String.format(Locale.ENGLISH, "%02d", hourDay);
            myMinute = String.format(Locale.ENGLISH, "%02d", (minuteDay - 10));
        }
        mTitle.setText(currentDate);
    }


    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private String myHour = "00";
    private String myMinute = "00";

    private void searchRecordMonth(int year, int month) {
        showLoadingDialog();
        if (TextUtils.isEmpty(playBackChannel)) {
            playBackChannel = "all";
        }
        DevicesManage.getInstance().getRecordinfoByMonth(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", Integer.toString(year), Integer.toString(month));
    }

}

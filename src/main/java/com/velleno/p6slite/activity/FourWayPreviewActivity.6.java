package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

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
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.ChannelVO;
import com.velleno.p6slite.view.PageIndicatorsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

// Members of this class declared elsewhere and used here:
//   private void initMonitor()
//   private void touchOperateListener(List<Monitor> views)
//   private void startAutoPlayByFling(List<MonitorInfo> monitorInfos)
//   private void closeAutoPlayByFling(List<MonitorInfo> monitorInfos)
//   private static final String getChannel(List<Integer> list, int size)
//   private void openVideoStream(final String did, final String channel)
//   public static final boolean isScreenOriatationPortrait(Context context)
//   private void startPlayByReconncet(MonitorInfo monitorInfo)
//   private void resetControlBarStatus()
//   private void landscapeScreen()
//   private void changeAudioStatus(boolean show)
//   private void changePtzStatus(boolean show)
//   private void changeRecordStatus(boolean show)
//   private void modeChange(ChannelType mode)
//   class CodeRateTimerTask extends TimerTask
public class FourWayPreviewActivity extends CanBackByFragmentActivity implements
        IAVListener, View.OnClickListener {

    private MonitorView monitorView;
    private LinearLayout monitorContent;// 监控view放置容器
    private StringBuilder nickName;

    private int channelCurSelected = 0;
    private int channelTotal = 4;
    private boolean isRecording = false;// 录制状态
    private boolean isSupportAudio = false; // 是否支持音频
    private boolean isPlayAudio = false;// 音频播放状态
    private boolean isSupportPTZ = false; // 是否支持云台
    private boolean isDefaultLiveVoice;// 是否打开实况声音

    private ArrayList<MonitorInfo> openLists;// 启动自动播放列表
    private ArrayList<MonitorInfo> closeLists;// 关闭自动播放列表

    private ArrayList<MonitorInfo> devices = new ArrayList<>();// 设备总集合
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();// 当前选中

    private ArrayList<MonitorInfo> nextDecices;// 翻页设备集合

    private ArrayList<MonitorInfo> totalDevices;// 当前总的设备集合
    private MonitorInfo curSelectedMonitor; // 当前选择的设备
    private Message message;

    private Handler handler;

    private PageIndicatorsView indicatorsView, indicatorsViewLand;

    private Timer mTimer;

    /**
     * Entries whose streams are open. The close paths release exactly these.
     */
    private ArrayList<MonitorInfo> playDevices;
    private ChannelType channelType;
    private ChannelType isInitMode;

    /**
     * Slot positions with a pending delayed reconnect message, used by autoConnect to avoid
     * duplicates.
     */
    private ArrayList<Integer> offLineDidPositions = new ArrayList<>();
    private int controlBarView = 20;

    // 切换到十六路画面
    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }

        int currentPage = 0;
        if (totalDevices.size() != 0) {
            if (channelCurSelected >= totalDevices.size()) {
                // 选中位置超出范围时取最后一个
                channelCurSelected = totalDevices.size() - 1;
            }
            // Sixteen slots per page, e.g. selection 20 gives page 1, which covers slots 16 to 31.
            currentPage = channelCurSelected / 16;
        } else {
            currentPage = 0;
            channelCurSelected = 0;
        }

        // The index is read before initMonitorHexByOther trims or pads devices, so it refers to
        // the list as it stands at this point.
        curSelectedMonitor = devices.get(channelCurSelected);

        int de = currentPage;
        int deg = devices.size();
        // deg is capped at the end of the current page, e.g. 20 devices on page 1 gives des 32 and
        // deg 20, so the loop visits slots 16 to 19.
        int des = (de + 1) * 16;
        if (deg > des) {
            deg = des;
        } else {
            deg = devices.size();
        }

        int er = de * 16;
        nextDecices.clear();

        for (int x = er; x < deg; x++) {
            // Padding slots have an empty DID, so they are never put on the page to be played.
            if (!"".equals(devices.get(x).getDid())) {
                nextDecices.add(devices.get(x));
            }

        }


        openLists.clear();
        closeLists.clear();

        // 添加关闭列表
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }

        // 关闭自动加载
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        // 打开自动加载
        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }

        // The grid is rebuilt before listeners are registered below, so entries shared with
        // devices already carry their new Monitor views.
        initMonitorHexByOther();
        // 遍历视数集合
        for (MonitorInfo monitorInfo : playDevices) {
            final Monitor monitor = monitorInfo.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(16000, View.VISIBLE, monitorInfo.getPosition());
                monitorInfo.setPlaying(true);
                // 注册监听
                DevicesManage.getInstance()
                        .regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }

        // 判断断线设备
        for (MonitorInfo monitorInfo : playDevices) {
            // Entries marked offline while on screen get a reconnect attempt instead of a plain
            // restart.
            if (monitorInfo.isOffLine) {
                startPlayByReconncet(monitorInfo);
            }
        }

        // 加载连接
        if (!openLists.isEmpty()) {
            // New entries join playDevices only after their playback has been started.
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int sizeCurrent = devices.size();
        // Page count is rounded up, e.g. 20 devices gives 2 pages and 32 devices also gives 2.
        int yu = sizeCurrent%16;
        int du = sizeCurrent/16;
        if(yu!=0){
            du = du+1;
        }
        indicatorsView.setPageInfo(channelCurSelected / 16, du);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, du);
    }

    /**
     * Trims devices to the size of totalDevices, then pads it with placeholders (empty DID,
     * channel -1) up to a multiple of 16. For example, 20 entries become 32, and an empty list
     * becomes 16. channelTotal ends up as the padded count.
     */
    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int sizeTotal = totalDevices.size();

        // 移除超出当前设备总数的条目
        while (sizeTotal < devices.size()) {
            // Removing at the same index repeatedly drops every entry past the end of
            // totalDevices.
            devices.remove(sizeTotal);
        }

        if (devices.size() == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            int temp = devices.size();
            channelTotal = temp / 16;
            if (temp % 16 != 0) {
                channelTotal = channelTotal + 1;
            }
            channelTotal = channelTotal * 16;
            for (int i = temp; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> viewLists = monitorView.createHexMonitor(monitorContent, devices,
                channelCurSelected, channelTotal);
        // Views are attached only when their count matches devices; otherwise entries keep their
        // previous monitor.
        if (viewLists.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = viewLists.get(i);
            }
        }

        touchOperateListener(viewLists);
        isInitMode = ChannelType.HEX;

    }

    /**
     * 启动自动播放
     *
     * @param currentDevicesList 当前设备集合
     */
    private void startAutoPlay(List<ChannelInfo> currentDevicesList) {
        // Resets the selection and every list, then refills selectedDevices and totalDevices from
        // the given channels.
        channelCurSelected = 0;
        selectedDevices.clear();
        devices.clear();
        playDevices.clear();
        totalDevices.clear();
        getSelectedDevices(currentDevicesList);
        // 添加数据
        totalDevices.addAll(selectedDevices);

        boolean visiable = true;
        // visiable is true only when exactly one channel is given.
        if (currentDevicesList.size() == 1) {
            visiable = true;
        } else {
            visiable = false;
        }

        FList.getInstance().clearLiveViews();
        // devices was cleared above and runAutoPlay reads it by index, so initMonitor must run
        // first.
        initMonitor();

        runAutoPlay(visiable);

    }

    /**
     * 获取当前list
     *
     * @param currentDevicesList
     */
    private final void getSelectedDevices(List<ChannelInfo> currentDevicesList) {
        String did;
        int channl;
        String name;
        String nickName;
        int channelsize;
        int position;
        boolean play;
        for (ChannelInfo info : currentDevicesList) {
            did = info.getDid();
            channl = info.getChannel();
            name = info.getName();
            nickName = info.getNickName();
            channelsize = info.getChannelSize();
            // indexOf returns the first equal element, so equal ChannelInfo entries end up with
            // the same position. The lookup is also linear for each item.
            position = currentDevicesList.indexOf(info);
            play = info.isPlay();
            MonitorInfo ms = new MonitorInfo(did, channl, name, position, nickName, channelsize,
                    play);
            selectedDevices.add(ms);
        }
    }


    private void runAutoPlay(boolean visiable) {
        List<MonitorInfo> openInfos = new ArrayList<>(4);
        MonitorInfo info;

        int position = channelCurSelected;
        // Four slots per page, e.g. selection 6 gives page 1 and slots 4 to 7. devices must hold
        // at least that many entries.
        final int MOD = position / 4;
        int max = 4;
        curSelectedMonitor = devices.get(channelCurSelected);
        int a = MOD * max;
        int b = a + max;
        for (; a < b; a++) {
            info = devices.get(a);
            final Monitor monitor = info.monitor;
            String did = monitor.getDID();
            if (monitor != null && !TextUtils.isEmpty(did)) {
                monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
                DevicesManage.getInstance()
                        .regAVListener(did, monitor.getMchannel(), monitor);
                openInfos.add(info);
            }
        }

        if (!openInfos.isEmpty()) {
            List<ChannelVO> vos = new ArrayList<>(1);
            int i = 0;
            for (MonitorInfo inf : openInfos) {
                ChannelVO vo = new ChannelVO();
                // posi counts entries within openInfos, not slot positions.
                int posi = i++;
                String did = inf.getDid();
                DeviceInfo deviceInfo = inf.getDeviceInfo();
                int mchannel = inf.monitor.getMchannel();
                vo.did = did;
                vo.size = deviceInfo.getChannelSize();
                vo.name = deviceInfo.getNickName();
                vo.channels.add(mchannel);
                vo.isMask = deviceInfo.isOpenMask();
                // 判断是否是当前分组
                int currentGroup = posi / 4;
                if (currentGroup != MOD) {
                    continue;
                }
                // 没有就添加
                if (!vos.contains(vo)) {
                    vos.add(vo);
                }
                // 有就只添加要播放的 channel
                else {
                    vo = vos.get(vos.indexOf(vo));
                    vo.channels.add(mchannel);
                }
            }
            for (ChannelVO vo : vos) {
                // Single-channel devices always open channel "0". Multi-channel devices get a
                // channel string built from the collected channels.
                String CHANNEL = "0";
                if (vo.size > 1) {
                    CHANNEL = getChannel(vo.channels, vo.size);
                }
                // Masked devices open one stream with the combined channel string. Others open one
                // stream per channel.
                if (vo.isMask) {
                    openVideoStream(vo.did, CHANNEL);
                } else {
                    for (Integer CHANN : vo.channels) {
                        openVideoStream(vo.did, Integer.toString(CHANN));
                    }
                }
            }

            // Only entries whose streams were opened are marked playing and tracked in
            // playDevices, which the close paths later iterate.
            for (MonitorInfo monitorInfo : openInfos) {
                monitorInfo.setPlaying(true);
                playDevices.add(monitorInfo);
            }
        }
        indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);

        // 启动计时器
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1500, 1500);
        }

        // 如果开启实况声音情况 处理
        if (isDefaultLiveVoice) {
            handler.sendEmptyMessageDelayed(280, 1000);
        }
        // Setting this flag makes the close paths also close the audio stream and decoder of
        // curSelectedMonitor.
        isSupportAudio = true;
        // 开启音频
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
                Integer.toString(curSelectedMonitor.getChannel()));

    }

    /**
     * 关闭当前视频播放
     *
     * @param currentSelected 当前所点击的设备
     */
    private void closeSingleVideoByOnline(MonitorInfo currentSelected) {
        // Placeholder slots have no DID and are ignored.
        if (currentSelected == null || TextUtils.isEmpty(currentSelected.getDid())) {
            return;
        }

        // Recording, control bar and PTZ state are reset only when the closed slot is the selected
        // one.
        if (channelCurSelected == currentSelected.getPosition()) {
            if (isRecording) {
                // 关闭录屏幕
                if (currentSelected.isRecording()) {
                    DevicesManage.getInstance().stopRecord(currentSelected.getDid());
                }
                currentSelected.setRecording(false);
                changeRecordStatus(false);
                isRecording = false;
                monitorView.setViewVisibility(18000, View.GONE,
                        currentSelected.getPosition());
            }
            // 重置控制栏状态
            if (controlBarView != 20) {
                // 20 is the value this class treats as the reset state of the control bar.
                controlBarView = 20;
                resetControlBarStatus();
            }

            if (isSupportPTZ) {
                currentSelected.monitor.isPTZCap = false;
                isSupportPTZ = false;
            }
        }

        String did = currentSelected.getDid();
        int channel = currentSelected.getChannel();
        String serialNum = Integer.toString(channel);
        // 取消监听
        DevicesManage.getInstance().unregAVListener(did, channel, currentSelected.monitor);
        // 关闭音频
        if (isSupportAudio && channelCurSelected == currentSelected.getPosition()) {
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, serialNum);
            // 关闭音频
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;

        }

        // 关闭视频流
        DevicesManage.getInstance().closeVideoStream(did, serialNum);

        // Marking the entry offline lets the reconnect paths pick it up. View state 16000 is
        // hidden and 19000 shown here; autoConnect does the reverse.
        currentSelected.isOffLine = true;
        currentSelected.monitor.NotDataTime = 0;
        currentSelected.monitor.m_yuvDatas = null;
        currentSelected.monitor.clearDrawByBitmap();
        monitorView.setViewVisibility(16000, View.GONE, currentSelected.getPosition());
        monitorView.setViewVisibility(19000, View.VISIBLE, currentSelected.getPosition());

    }

    /**
     * 自动连接
     *
     * @param monitorInfo
     */
    private void autoConnect(MonitorInfo monitorInfo) {
        int position = monitorInfo.getPosition();
        // Each slot gets only one pending delayed message 160 while its position is in the list,
        // sent 15 s later. The status check below runs on every call.
        if (!offLineDidPositions.contains(position)) {
            offLineDidPositions.add(position);
            monitorView.setViewVisibility(19000, View.GONE, position);
            monitorView.setViewVisibility(16000, View.VISIBLE, position);
            // 发送消息
            Message message = Message.obtain();
            message.what = 160;
            message.arg1 = position;
            handler.sendMessageDelayed(message, 15 * 1000);
        }

        String did = monitorInfo.getDid();
        DeviceUtils.checkDeviceStatus(did);

    }

    /**
     * 关闭所有音视频
     *
     * @param needClear  播放控制view，是否重新创建
     * @param openNoData 是否显示无数据
     */
    private void closeAllVideo(boolean needClear, boolean openNoData) {
        // 取消计时器
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        if (isRecording) {
            // 关闭录屏幕
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        }
        // 关闭云台
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }

        // 关闭音频
        if (isSupportAudio) {
            isSupportAudio = false;
            // 关闭音频l流
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            // 关闭音频
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }
        // 断开截屏
        if (checkCurrentItemStatus(channelCurSelected)
                && curSelectedMonitor.monitor.m_yuvDatas != null) {
            screenShotsByDevice(FourWayPreviewActivity.this, curSelectedMonitor.getDid(),
                    channelCurSelected,
                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                            curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                    curSelectedMonitor.getNickName());
        }

        Monitor tempMonitor;
        for (MonitorInfo monitorInfo : playDevices) {
            String did = monitorInfo.getDid();
            int channel = monitorInfo.getChannel();
            tempMonitor = monitorInfo.monitor;
            // 取消监听
            DevicesManage.getInstance().unregAVListener(did, channel, tempMonitor);
            // 关闭视频流
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            tempMonitor.clearDrawByBitmap();
            monitorInfo.clear();
        }

        // 如果当前是横屏情况 切换横屏
        if (!isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
            landscapeScreen();
        }
        // Rebuilds a four-slot page of placeholders with channel 0 and points curSelectedMonitor
        // at the first placeholder.
        if (needClear) {
            channelCurSelected = 0;
            channelTotal = 4;
            devices.clear();
            MonitorInfo info;
            monitorContent.removeAllViews();
            monitorView = new MonitorView(this);
            for (int i = 0; i < channelTotal; i++) {
                info = new MonitorInfo("", 0, "", i);
                devices.add(info);
            }
            if (openNoData) {
                openNoDataPlay();
            }

            curSelectedMonitor = devices.get(channelCurSelected);
            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);

        }

        // 数据处理
        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * channelCurSelected must be a valid index into devices. A slot counts as active only if it is
     * playing and not offline.
     */
    private final boolean checkCurrentItemStatus(int channelCurSelected) {
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        return (monitorInfo != null && monitorInfo.isPlaying() && !monitorInfo.isOffLine);
    }

    /**
     * 截屏操作
     *
     * @param context    上下文
     * @param did        设备DID
     * @param channel    位置
     * @param bitmap     图片
     * @param playerFlag 设备昵称
     */
    private final static void screenShotsByDevice(Context context, String did, int channel,
                                                  Bitmap bitmap, String playerFlag) {
        // Saving needs mounted external storage; otherwise a toast is shown and nothing is saved.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        boolean result = MediaManager.saveScreenShotByDevice(context, did, channel, bitmap,
                playerFlag);
        // 保存成功后发送广播
        if (result) {
            Intent intent = new Intent();
            intent.putExtra("DID", did);
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }
    }

    /**
     * 删除指定路径的图片
     *
     * @param mstroge
     */
    public final static void deleteImageByPath(String mstroge) {
        File file = new File(mstroge);
        // File.delete returns false instead of throwing on failure, and that result is ignored.
        file.delete();
    }

    /**
     * 播放无数据画面（与关闭功能对应）
     */
    private void openNoDataPlay() {

        // Views are built only while the first entry has no monitor, as after a reset, so a second
        // call does not rebuild them. The creator must return at least channelTotal views.
        if (!devices.isEmpty() && devices.get(0).monitor == null) {
            List<Monitor> viewLists = monitorView.createFourMonitor(monitorContent, devices,
                    channelCurSelected, channelTotal);
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = viewLists.get(i);
            }
            touchOperateListener(viewLists);
        }
    }

    /**
     * 变更视频播放模式为初始化状态
     *
     * @param needClear  播放控制view，是否重新创建
     * @param openNoData 是否显示无数据
     */
    private void closeAllVideoByInitMode(boolean needClear, ChannelType channelType,
                                         boolean openNoData) {

        // 取消计时器
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // The mode change is also recorded in isInitMode.
        if (this.channelType != channelType) {
            modeChange(channelType);
            this.channelType = channelType;
            isInitMode = channelType;

        }

        if (isRecording) {
            // 关闭录屏幕
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        }

        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }

        if (isSupportAudio) {
            isSupportAudio = false;
            // 关闭音频l流
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            // 关闭音频
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        if (checkCurrentItemStatus(channelCurSelected)
                && curSelectedMonitor.monitor.m_yuvDatas != null) {
            screenShotsByDevice(FourWayPreviewActivity.this, curSelectedMonitor.getDid(),
                    channelCurSelected,
                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                            curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                    curSelectedMonitor.getNickName());

        }

        Monitor tempMonitor;
        for (MonitorInfo monitorInfo : playDevices) {
            String did = monitorInfo.getDid();
            int channel = monitorInfo.getChannel();
            tempMonitor = monitorInfo.monitor;
            // 取消监听
            DevicesManage.getInstance().unregAVListener(did, channel, tempMonitor);
            // 关闭视频流
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            tempMonitor.clearDrawByBitmap();
            monitorInfo.clear();
        }

        if (needClear) {
            channelCurSelected = 0;
            // Only NINE and HEX set a new total; any other type keeps the previous channelTotal.
            if (channelType == ChannelType.NINE) {
                channelTotal = 9;
            } else if (channelType == ChannelType.HEX) {
                channelTotal = 16;
            }

            devices.clear();
            MonitorInfo info;
            monitorContent.removeAllViews();
            monitorView = new MonitorView(this);
            for (int i = 0; i < channelTotal; i++) {
                info = new MonitorInfo("", 0, "", i);
                devices.add(info);
            }
            if (openNoData) {
                openNoDataPlayByInitMode(channelType);
            }

            curSelectedMonitor = devices.get(channelCurSelected);
            // After the reset this is always page 0 of 1.
            indicatorsView.setPageInfo(channelCurSelected / channelTotal,
                    channelTotal / channelTotal);
            indicatorsViewLand.setPageInfo(channelCurSelected / channelTotal,
                    channelTotal / channelTotal);
        }

        // 数据处理
        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * 播放无数据画面（与关闭功能对应）
     */
    private void openNoDataPlayByInitMode(ChannelType channelType) {
        List<Monitor> viewLists;
        if (!devices.isEmpty() && devices.get(0).monitor == null) {
            // Builds a nine-slot or sixteen-slot grid to match the requested mode.
            if (channelType == ChannelType.NINE) {
                viewLists = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected,
                        channelTotal);
            } else if(channelType==ChannelType.HEX){
                viewLists = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected,
                        channelTotal);
            } else {
                viewLists=null;
            }
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = viewLists.get(i);
            }
            touchOperateListener(viewLists);
        }
    }

    /**
     * 截屏操作
     *
     * @param context    上下文
     * @param did        设备DID
     * @param channel    位置
     * @param bitmap     图片
     * @param playerFlag 设备昵称
     */
    private final static void screenShots(Context context, String did, int channel, Bitmap bitmap,
                                          String playerFlag) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        boolean result = MediaManager.saveScreenShot(context, did, channel, bitmap, playerFlag);
        if (result) {
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * Grid modes used for both channelType and isInitMode.
     */
    private static enum ChannelType {
        ONE, FOUR, NINE, HEX;
    }

}

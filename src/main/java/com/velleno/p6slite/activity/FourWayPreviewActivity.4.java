package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.ChannelVO;
import com.velleno.p6slite.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

// Live preview of several channels, paged in single, four, nine and sixteen channel layouts.
public class FourWayPreviewActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener {

    /**
     * The quality passed to every video stream opened in this class.
     */
    private static final String QUALITY_MIN = Integer.toString(5);
    /**
     * Indexed by channel position; channelCurSelected and all page ranges index into this list.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>();

    //start play
    private ArrayList<MonitorInfo> playDevices;

    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private ArrayList<MonitorInfo> nextDecices;

    private int ptzSpeedCgi;
    //current selected channel
    private int channelCurSelected = 0;

    //total channel
    private int channelTotal = 4;

    //is support audio
    private boolean isSupportAudio = false;

    //is modify channel
    private boolean isChannelChange = false;

    //support audio default channel
    private int channelSupportAudio = 0;
    /**
     * channelType is the layout currently shown. isInitMode picks the page size used when streams
     * are switched.
     */
    private ChannelType channelType, isInitMode;
    private SharedPreferences session;

    private MonitorView monitorView;
    private PageIndicatorsView indicatorsView, indicatorsViewLand;

    private MonitorInfo curSelectedMonitor;

    /**
     * display mode
     */
    private static enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private void viewOneChannel() {
        channelType = ChannelType.ONE;
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewSingle(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        // Unlike the four-channel view, modeChange runs on every single-channel redraw.
        modeChange(ChannelType.ONE);
        indicatorsView.setPageInfo();
        indicatorsViewLand.setPageInfo();
    }

    private void viewFourChannel() {
        // modeChange runs only when entering the four-channel layout, not on each page move within
        // it.
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        // With channelCurSelected 5 the page is 1.
        int curPage = channelCurSelected / 4;
        List<Integer> opens = getOpenStreamList();
        monitorView.viewMore(channelCurSelected, channelTotal, opens);
        indicatorsView.setPageInfo(curPage, channelTotal / 4);
        indicatorsViewLand.setPageInfo(curPage, channelTotal / 4);
    }

    private void ptzAuto(String direct) {
        MonitorInfo monitor = devices.get(channelCurSelected);
        if (null == monitor) {
            ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ple_select_channel).toString());
            return;
        }
        String did = monitor.getDid();
        // No PTZ command is sent for a monitor without a did, and no message is shown.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        String channel = Integer.toString(monitor.getChannel());
        // Preferences are loaded on first use only.
        if (session == null) {
            session = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // A nonzero ptzSpeedCgi overrides the stored "ptz_speed" preference. When the preference
        // is unset the speed is 9.
        DevicesManage.getInstance().ptzNormal(did, channel, direct, ((ptzSpeedCgi == 0) ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", null);
    }

    // movement: 0 = previous, 1 = next
    private void doSingleResult(int movement) {
        int curChannelNo = channelCurSelected;
        switch (movement) {
            case 0:
                // At either end the selection is clamped and the method returns without redrawing
                // or switching streams.
                curChannelNo--;
                if (curChannelNo < 0) {
                    channelCurSelected = 0;
                    return;
                }
                channelCurSelected = curChannelNo;
                curChannelStreamByOnes();
                viewOneChannel();
                break;

            case 1:
                curChannelNo++;
                if (curChannelNo >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    return;
                }
                channelCurSelected = curChannelNo;
                curChannelStreamByOnes();
                viewOneChannel();
                break;
        }
    }

    private void doMoreResult(int movement) {
        // rangeNo is the four-channel page of the selection. Moving shifts the selection by 4, so
        // it keeps the same slot on the new page.
        int curChannelNo = channelCurSelected, rangeNo = curChannelNo / 4;
        switch (movement) {
            case 0:
                rangeNo--;
                if (rangeNo < 0) {
                    return;
                }
                channelCurSelected = curChannelNo - 4;
                // The layout is redrawn before streams are switched. In single mode the order is
                // the reverse.
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;

            case 1:
                rangeNo++;
                // The page count is channelTotal / 4 with integer division. With 16 channels there
                // are pages 0 to 3, and from page 3 there is no forward move.
                if (rangeNo >= (channelTotal / 4)) {
                    return;
                }
                channelCurSelected = curChannelNo + 4;
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;
        }
    }

    private void doMoreResultByHex(int movement) {
        int curChannelNo = channelCurSelected, rangeNo = curChannelNo / 16;
        switch (movement) {
            case 0:
                rangeNo--;
                if (rangeNo < 0) {
                    return;
                }
                channelCurSelected = curChannelNo - 16;
                viewHexChannel();
                // With 16 or fewer devices a single page already holds every device, so no streams
                // are switched.
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;

            case 1:
                rangeNo++;
                // The page count is channelTotal / 16 with integer division.
                if (rangeNo >= (channelTotal / 16)) {
                    return;
                }
                channelCurSelected = curChannelNo + 16;
                viewHexChannel();
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
        }
    }

    /**
     * 滑动切换时候的关闭音频处理
     */
    private void cutMonitor(final int position) {
        monitorView.isSelectedChannel(position);
        // Audio follows the selection only when audio is supported and the channel was just
        // changed. It is closed on the channel that last had it and opened on curSelectedMonitor,
        // so curSelectedMonitor must be set before this call. Both callers set it first.
        if (isSupportAudio && isChannelChange) {

            DevicesManage.getInstance().closeAudioStream(
                    devices.get(channelSupportAudio).getDid(),
                    Integer.toString(devices.get(channelSupportAudio).getChannel()));

            DevicesManage.getInstance().openAudioStream(
                    curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
        }
        // The flag is cleared on every call, so audio moves once per change.
        isChannelChange = false;
    }

    /**
     * 滑动的时候改变监控点的播放状态
     * @param baseNum
     */
    private void curChannelStreamByOnes(int baseNum) {

        // Stream switching follows isInitMode, the layout chosen at start, and not channelType.
        // With isInitMode ONE no stream is opened or closed here, and only the quality is
        // re-queried.
        if (isInitMode == ChannelType.NINE) {
            // The page is the index range [curPage * baseNum, (curPage + 1) * baseNum), clipped to
            // devices.size(). With channelCurSelected 6, baseNum 4 and 6 devices, the page is
            // indices 4 and 5.
            final int curPage = channelCurSelected / baseNum;
            int maxValue = devices.size() > ((curPage + 1) * baseNum) ? ((curPage + 1) * baseNum) : devices.size();
            int minNo = curPage * baseNum;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                // Slots whose did is the empty string are never played.
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            // openLists gets monitors on the new page that are not yet playing. closeLists gets
            // playing monitors that are off it. Monitors in both are left running.
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            // Closing runs before opening, and playDevices is updated after each step. This keeps
            // playDevices equal to the set of streams opened here.
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.FOUR) {

            final int curPage = channelCurSelected / baseNum;
            int maxValue = devices.size() > ((curPage + 1) * baseNum) ? ((curPage + 1) * baseNum) : devices.size();
            int minNo = curPage * baseNum;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.HEX) {
            final int curPage = channelCurSelected / baseNum;
            int maxValue = devices.size() > ((curPage + 1) * baseNum) ? ((curPage + 1) * baseNum) : devices.size();
            int minNo = curPage * baseNum;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        // This must come after the play flags are updated, because it reads isPlaying of the
        // selected monitor.
        reQueryQualityByFling();
    }

    /**
     * Same switching as the version with baseNum, but the page size comes from isInitMode: 9 for
     * NINE, 4 for FOUR, 16 for HEX.
     */
    private void curChannelStreamByOnes() {
        if (isInitMode == ChannelType.NINE) {
            final int curPage = channelCurSelected / 9;
            int maxValue = devices.size() > ((curPage + 1) * 9) ? ((curPage + 1) * 9) : devices.size();
            int minNo = curPage * 9;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.FOUR) {

            final int curPage = channelCurSelected / 4;
            int maxValue = devices.size() > ((curPage + 1) * 4) ? ((curPage + 1) * 4) : devices.size();
            int minNo = curPage * 4;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.HEX) {
            final int curPage = channelCurSelected / 16;
            int maxValue = devices.size() > ((curPage + 1) * 16) ? ((curPage + 1) * 16) : devices.size();
            int minNo = curPage * 16;
            nextDecices.clear();
            for (int j = minNo; j < maxValue; j++) {
                if (!"".equals(devices.get(j).getDid())) {
                    nextDecices.add(devices.get(j));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo next: nextDecices) {
                if (!playDevices.contains(next)) {
                    openLists.add(next);
                }
            }
            for (MonitorInfo play: playDevices) {
                if (!nextDecices.contains(play)) {
                    closeLists.add(play);
                }
            }
            if ((!closeLists.isEmpty())) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    private void startAutoPlayByFling(final List<MonitorInfo> devices) {
        List<ChannelVO> chls = new ArrayList<ChannelVO>(1);//记录需要播放的通道

        for (MonitorInfo mo : devices) {
            ChannelVO chl = new ChannelVO();
            String did = mo.getDid();
            DeviceInfo devObj = mo.getDeviceInfo();
            int ch = mo.monitor.getMchannel();

            chl.did = did;
            chl.size = devObj.getChannelSize();
            chl.name = devObj.getNickName();
            chl.channels.add(ch);
            chl.isMask = devObj.isOpenMask();

            // When chls already holds an entry equal to chl, the channel is appended to that entry
            // and chl is dropped. This is what lets one device's channels share a single mask.
            if (chls.contains(chl))
                chls.get(chls.indexOf(chl)).channels.add(ch);
            else
                chls.add(chl);
        }

        for (ChannelVO chl : chls) {
            // Channels of one device are opened together. A device with a mask gets a single call
            // with the mask string covering all its channels. A device without a mask gets one
            // call per channel. A device whose channel size is 1 or less uses "0" in place of a
            // mask string.
            String i = chl.size > 1 ? getChannel(chl.channels, chl.size) : "0";
            if (chl.isMask) {
                openVideoStream(chl.did, i);
            } else {
                for (int j : chl.channels) {
                    openVideoStream(chl.did, Integer.toString(j));
                }
            }
        }
        // register listener
        for (MonitorInfo mo : devices) {
            Monitor monitor = mo.monitor;
            String did;
            // The listener is skipped for a monitor that is null or has an empty DID, but its view
            // is still shown below.
            if (monitor == null || TextUtils.isEmpty(did = monitor.getDID()))
                continue;

            DevicesManage.getInstance().regAVListener(
                    did,
                    monitor.getMchannel(),
                    monitor);
        }

        // begin play video / audio
        for (MonitorInfo mo : devices) {
            // play video
            int position = mo.getPosition();
            // The monitor is marked playing here, which reQueryQualityByFling relies on.
            mo.setPlaying(true);
            monitorView.setViewVisibility(16000, View.VISIBLE,
                    position);
        }
    }

    private void closeAutoPlayByFling(final List<MonitorInfo> devices) {
        List<ChannelVO> chls = new ArrayList<ChannelVO>(1);//记录需要关闭的通道

        for (MonitorInfo mo : devices) {
            ChannelVO chl = new ChannelVO();
            String did = mo.getDid();
            DeviceInfo devObj = mo.getDeviceInfo();
            int ch = mo.monitor.getMchannel();

            chl.did = did;
            chl.size = devObj.getChannelSize();
            chl.name = devObj.getNickName();
            chl.channels.add(ch);
            chl.isMask = devObj.isOpenMask();

            if (chls.contains(chl))
                chls.get(chls.indexOf(chl)).channels.add(ch);
            else
                chls.add(chl);
        }

        for (ChannelVO chl : chls) {
            // Uses the same grouping and mask rules as opening, so each close call mirrors the
            // open call made for that device.
            String i = chl.size > 1 ? getChannel(chl.channels, chl.size) : "0";
            if (chl.isMask) {
                DevicesManage.getInstance().closeVideoStream(chl.did, i);
            } else {
                for (int j : chl.channels)
                    DevicesManage.getInstance().closeVideoStream(chl.did,
                            Integer.toString(j));
            }
        }

        // unregister listener
        for (MonitorInfo mo : devices) {
            // camera
            Monitor monitor = mo.monitor;
            if (monitor == null
                    || TextUtils.isEmpty(monitor.getDID()))
                continue;
            DevicesManage.getInstance().unregAVListener(
                    monitor.getDID(),
                    monitor.getMchannel(),
                    monitor);
            // Frame data is released only after the listener is unregistered for that monitor.
            monitor.m_yuvDatas = null;
        }

        // stop play video / audio
        for (MonitorInfo mo : devices) {
            int position = mo.getPosition();
            mo.setPlaying(false);
            // The offline flag is cleared together with the play state, so a slot closed here does
            // not keep an offline marker.
            mo.isOffLine = false;
            monitorView.setViewVisibility(16000,
                    View.GONE, position);
            monitorView.setViewVisibility(
                    19000, View.GONE,
                    position);
            monitorView.setTextTitle(position, "");
        }
        try {

            // Blocks the calling thread for 100 ms after every close.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void reQueryQualityByFling() {
        MonitorInfo mon = devices.get(channelCurSelected);

        if (mon.isPlaying())
            resetImageQuality(mon.getQuality());
    }

    public static final boolean isScreenOriatationPortrait(
            final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Builds the mask channel string: "mask" followed by one digit per channel index 0 to size -
     * 1, "1" when that index is in chls and "0" otherwise. For channels [0, 2] and size 4 the
     * result is "mask1010". The builder capacity is size plus the four characters of the prefix.
     */
    private static final String getChannel(List<Integer> chls, int size) {
        StringBuilder sb = new StringBuilder(size + 4);

        sb.append("mask");
        for (int i = 0; i < size; i++) {
            if (chls.contains(i))
                sb.append("1");
            else
                sb.append("0");
        }

        return sb.toString();
    }

    private void openVideoStream(final String did, final String channel) {
        DevicesManage.getInstance().openVideoStream(did, channel, QUALITY_MIN, null);
    }


}

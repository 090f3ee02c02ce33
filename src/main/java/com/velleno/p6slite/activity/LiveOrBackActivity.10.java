package com.velleno.p6slite.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

// Channel paging and view switching for the live and playback screen, plus starting and
// stopping streams for the visible channels.
public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener,
        View.OnClickListener,P2POfflineListener,ReConnectManager.LiveDisconnectListener{
    /**
     * Grid layouts of 1, 4, 9 and 16 tiles, matching the page sizes used for paging.
     */
    public enum ChannelType { ONE, FOUR,NINE, HEX; }

    private BaseLandSpaceViewControl landSpaceViewControl;
    private RelativeLayout layoutSmallControl;

    /**
     * The layout the screen was opened in. It picks the page size for stream switching and the
     * selection call in cutMonitorByInitMode.
     */
    private ChannelType isInitMode;
    /**
     * The layout currently shown; the view methods switch it and call modeChange.
     */
    public ChannelType channelType;

    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>();

    // Channel index starts at 0
    private int channelCurSelected = 0;
    private ArrayList<String> list = new ArrayList<>();
    private int channelTotal = 4;
    private boolean isSupportAudio = false;
    private int channelSupportAudio = 0;
    private boolean fullScreen = false;
    private PTZDevCap ptzDevCap;
    private float codeRateUpdateTime;
    private int ptzSpeedCgi;
    private SharedPreferences session;
    private MonitorView monitorView;
    private MonitorInfo curSelectedMonitor;

    /**
     * Lists for stream switching. playDevices holds the channels currently streaming, and the
     * other three are cleared and refilled on each switch.
     */
    private ArrayList<MonitorInfo> closeLists;
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> openLists;
    private ImageView voice_light_iv;
    private ImageView mImgIrcut;
    private PageIndicatorsView indicatorsView;

    /**
     * Moves the highlight in the nine or sixteen grid and moves audio to the selected channel. In
     * other modes only the audio moves.
     */
    private void cutMonitorByInitMode(int channel){
        if(isInitMode == ChannelType.NINE) {
            monitorView.isSelectedChannelByNine(channel);
        }else if(isInitMode == ChannelType.HEX){
            monitorView.isSelectedChannelByHex(channel);
        }

        // isChannelChange stays true only for the duration of the audio switch.
        isChannelChange = true;
        // Audio is closed on the previously audible channel before it is opened on the new one,
        // and then that index is remembered. If the selection did not change, the same channel is
        // closed and reopened.
        if(isSupportAudio) {
            if (channelSupportAudio <= (devices.size() - 1) && devices.get(channelSupportAudio).getDid().length() > 0) {
                DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(),
                        Integer.toString(devices.get(channelSupportAudio).getChannel()));
            }

            // The index check here does not cover curSelectedMonitor, which must already be the
            // monitor at channelCurSelected.
            if (channelCurSelected <= (devices.size() - 1) && curSelectedMonitor.getDid().length() > 0) {
                DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
                        Integer.toString(curSelectedMonitor.getChannel()));
            }
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }
    /**
     * Pages the nine-channel grid. codeRateUpdateTime is reset to 10 even when no page move
     * happens.
     */
    private void doMoreResultByNine(int direction) {
        int page = channelCurSelected / 9;
        // Only whole pages count. With 20 channels pageTotal is 2, so paging forward stops on the
        // page starting at channel 9.
        int pageTotal = channelTotal / 9;
        codeRateUpdateTime = 10f;
        switch (direction) {
            case 1:
                // Direction 1 goes forward and 0 goes back. Any other value changes nothing but
                // codeRateUpdateTime.
                if (page + 1 < pageTotal) {
                    // Moving by a full page keeps the position within the page, so channel 3
                    // becomes 12.
                    channelCurSelected += 9;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewNineChannel();

                    // With nine or fewer devices there is only one page, so the running streams
                    // are left as they are.
                    if(devices.size()>9){
                        curChannelStreamByOnes(9);
                    }
                }
                break;
            case 0:
                page -= 1;
                if (page >= 0) {
                    channelCurSelected -= 9;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewNineChannel();

                    if(devices.size()>9){
                        curChannelStreamByOnes(9);
                    }
                }
                break;
        }
    }

    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            // modeChange runs only when the layout actually changes.
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }

        // Must be set before cutMonitorByInitMode, which opens audio on curSelectedMonitor. A
        // channel index at or beyond devices.size() throws here.
        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal, getOpenStreamList());

        // The overlay for the selected channel is shown only when the control bar of the current
        // orientation is visible and neither the voice light nor the IR-cut button is selected.
        if (((fullScreen && landSpaceViewControl
                .getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE) || (!fullScreen && layoutSmallControl
                .getVisibility() == View.VISIBLE))
                && !voice_light_iv.isSelected() && !mImgIrcut.isSelected()) {
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
        // Page number and page count use the same whole-page division as doMoreResultByNine.
        indicatorsView.setPageInfo(channelCurSelected / 9 , channelTotal / 9);
    }

    /**
     * Indices into devices, in order, of the channels whose openStream flag is set.
     */
    private List<Integer> getOpenStreamList() {
        List<Integer> openStreamList = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).openStream) {
                openStreamList.add(i);
            }
        }
        return openStreamList;
    }

    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByHex(channelCurSelected, channelTotal, getOpenStreamList());

        if (((fullScreen && landSpaceViewControl
                .getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE) || (!fullScreen && layoutSmallControl
                .getVisibility() == View.VISIBLE))
                && !voice_light_iv.isSelected() && !mImgIrcut.isSelected()) {
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
        // Same rule with sixteen per page: channel 20 of 32 shows as page 1 of 2.
        indicatorsView.setPageInfo(channelCurSelected / 16 , channelTotal / 16);
    }

    /**
     * Sixteen-channel counterpart of doMoreResultByNine; only whole pages of 16 count.
     */
    private void doMoreResultByHex(int direction) {
        int page = channelCurSelected / 16;
        int pageTotal = channelTotal / 16;
        codeRateUpdateTime = 10f;
        switch (direction) {
            case 1:
                if (page + 1 < pageTotal) {
                    channelCurSelected += 16;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewHexChannel();

                    if(devices.size()>16){
                        curChannelStreamByOnes(16);
                    }
                }
                break;
            case 0:
                page -= 1;
                if (page >= 0) {
                    channelCurSelected -= 16;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewHexChannel();
                    if(devices.size()>16){
                        curChannelStreamByOnes(16);
                    }
                }
                break;
        }
    }

    /**
     * A null entry in devices gives a prompt to pick a channel, while an empty device id returns
     * silently.
     */
    private void ptzAuto(String command) {
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        if (monitorInfo == null) {
            showToast(R.string.ple_select_channel);
            return;
        }
        String devId = monitorInfo.getDid();
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        // The session must exist before getPtzSpeedCgi, which reads it when no speed was set.
        if (session == null) {
            session = PreferenceManager
                    .getDefaultSharedPreferences(LiveOrBackActivity.this);
        }

        // This overload always passes "500" and no type.
        DevicesManage.getInstance().ptzNormal(devId, Integer.toString(monitorInfo.getChannel()), command,
                getPtzSpeedCgi(), "500", null);


    }

    /**
     * A ptzSpeedCgi of 0 means no speed was set, so the stored "ptz_speed" is used, defaulting to
     * 9. Requires session to be set in that case.
     */
    private String getPtzSpeedCgi() {
        int speed = ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi;
        // A stored 0 is sent as "1", so the speed string is never "0".
        if (speed == 0) {
            speed = 1;
        }
        return speed + "";
    }

    private void ptzAuto(String command, String type) {
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        if (monitorInfo == null) {
            showToast(R.string.ple_select_channel);
            return;
        }
        String devId = monitorInfo.getDid();
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        if (session == null) {
            session = PreferenceManager
                    .getDefaultSharedPreferences(LiveOrBackActivity.this);
        }
        // "0" is passed only when the device reports one-step pan and tilt support; otherwise
        // "500" is passed.
        DevicesManage.getInstance().ptzNormal(devId, Integer.toString(monitorInfo.getChannel()), command,
                getPtzSpeedCgi(), ptzDevCap != null && ptzDevCap.PanTile != null
                        && ptzDevCap.PanTile.OneStep != null
                        && ptzDevCap.PanTile.OneStep.Support ? "0" : "500", type);

    }

    /**
     * The index moves first and is pulled back when it leaves the range 0 to getTotalSize()-1.
     * Paging past either end leaves the selection on the first or last channel, with no stream or
     * view change.
     */
    private void doSingleResult(int direction) {
        codeRateUpdateTime = 10f;
        switch (direction) {
            case 1:
                channelCurSelected += 1;
                if (channelCurSelected < getTotalSize()) {
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();

                    // Streams are switched before the view here, while the grid paging updates the
                    // view first.
                    curChannelStreamByOnesNew();
                    viewOneChannel();
                }else {
                    channelCurSelected = getTotalSize() - 1;
                }
                break;
            case 0:
                channelCurSelected -= 1;
                if (channelCurSelected >= 0) {
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();

                    curChannelStreamByOnesNew();
                    viewOneChannel();
                }else{
                    channelCurSelected = 0;
                }
                break;
        }
    }

    /**
     * Single-channel paging is bounded by selectedDevices, while the view methods read from
     * devices.
     */
    private int getTotalSize() {
        return selectedDevices.size();
    }

    /**
     * Four-channel paging, with pages counted the same way: 10 channels give pageTotal 2.
     */
    private void doMoreResult(int direction) {
        int page = channelCurSelected / 4;
        int pageTotal = channelTotal / 4;
        codeRateUpdateTime = 10f;
        switch (direction) {
            case 1:
                if (page + 1 < pageTotal) {
                    channelCurSelected += 4;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewFourChannel();

                    // Unlike nine and sixteen, the four grid updates streams on every page move
                    // with no device count check.
                    curChannelStreamByOnes(4);
                }
                break;
            case 0:
                page -= 1;
                if (page >= 0) {
                    channelCurSelected -= 4;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewFourChannel();

                    curChannelStreamByOnes(4);
                }
                break;
        }
    }

    private void viewFourChannel() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitor(channelCurSelected);
        monitorView.viewMore(channelCurSelected, channelTotal, getOpenStreamList());

        if (((fullScreen && landSpaceViewControl
                .getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE) || (!fullScreen && layoutSmallControl
                .getVisibility() == View.VISIBLE))
                && !voice_light_iv.isSelected() && !mImgIrcut.isSelected()) {
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
        indicatorsView.setPageInfo(channelCurSelected / 4 , channelTotal / 4);
    }

    private void viewOneChannel() {
        channelType = ChannelType.ONE;
        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitor(channelCurSelected);
        monitorView.viewSingle(channelCurSelected, channelTotal, curSelectedMonitor.openStream);

        if (((fullScreen && landSpaceViewControl
                .getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE) || (!fullScreen && layoutSmallControl
                .getVisibility() == View.VISIBLE))
                && !voice_light_iv.isSelected() && !mImgIrcut.isSelected()) {
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
        // Unlike the grid views, this calls modeChange every time and only after the view is
        // updated.
        modeChange(ChannelType.ONE);
        // The bound comes from selectedDevices, not devices. With an empty selectedDevices the
        // index becomes -1.
        int size = selectedDevices.size();
        if(channelCurSelected>size-1){
            channelCurSelected = size-1;
        }
        // The indicator shows the channel index against the number of selected devices, one
        // channel per page.
        indicatorsView.setPageInfo(channelCurSelected , size);
    }

    /**
     * True only while cutMonitor or cutMonitorByInitMode is switching audio.
     */
    private boolean isChannelChange = false;

    /**
     * Same audio switch as cutMonitorByInitMode, but the highlight always moves through
     * isSelectedChannel, whatever the mode.
     */
    private void cutMonitor(int channel) {
        monitorView.isSelectedChannel(channel);
        isChannelChange = true;
        if(isSupportAudio) {
            if (channelSupportAudio <= (devices.size() - 1) && devices.get(channelSupportAudio).getDid().length() > 0) {
                DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(),
                        Integer.toString(devices.get(channelSupportAudio).getChannel()));
            }

            if (channelCurSelected <= (devices.size() - 1) && curSelectedMonitor.getDid().length() > 0) {
                DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
                        Integer.toString(curSelectedMonitor.getChannel()));
            }
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }

    // Opens the streams of the page holding the current channel and closes those that left it
    private void curChannelStreamByOnes(int tab){
        if(isInitMode == ChannelType.NINE){
                // Page bounds: start is the page index times tab, and end is one page later,
                // capped at devices.size(). With tab 4, channel 6 and 7 devices this gives start 4
                // and end 7.
                int startPosition = channelCurSelected/tab;
                int endPosition;
                if(devices.size() > (startPosition+1)*tab) {
                    endPosition = (startPosition+1)*tab;
                }else{
                    endPosition = devices.size();
                }
                startPosition = startPosition*tab;

                nextDecices.clear();
                for(int i=startPosition;i<endPosition;i++){
                    // Slots with an empty device id are left out, so they are never opened and any
                    // stream they had is closed below.
                    if(!devices.get(i).getDid().equals("")){
                        nextDecices.add(devices.get(i));
                    }
                }
                openLists.clear();
                closeLists.clear();
                for(MonitorInfo monitorInfo:nextDecices){
                    // Only channels with openStream set are started, and one already in
                    // playDevices is not started again.
                    if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                        openLists.add(monitorInfo);
                    }
                }
                for(MonitorInfo monitorInfo:playDevices){
                    // Any playing channel not on the new page is stopped, including one on the
                    // same page whose device id has become empty.
                    if(!nextDecices.contains(monitorInfo)) {
                        closeLists.add(monitorInfo);
                    }
                }

                // Closing runs before opening, and playDevices is trimmed and extended in step.
                // Afterwards it holds only channels of the new page: those already playing plus
                // those just started.
                if(!closeLists.isEmpty()){
                    closeAutoPlayByFling(closeLists);
                    playDevices.removeAll(closeLists);
                }
                if(!openLists.isEmpty()){
                    startAutoPlayByFling(openLists);
                    playDevices.addAll(openLists);
                }


        }else if(isInitMode == ChannelType.FOUR){
            int startPosition = channelCurSelected/tab;
            int endPosition;
            if(devices.size()>(startPosition+1)*tab) {
                endPosition = (startPosition+1)*tab;
            }else{
                endPosition = devices.size();
            }
            startPosition = startPosition*tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }else if(isInitMode == ChannelType.HEX){
            int startPosition = channelCurSelected / tab;
            int endPosition;
            if (devices.size() > (startPosition + 1) * tab) {
                endPosition = (startPosition + 1) * tab;
            } else {
                endPosition = devices.size();
            }
            startPosition = startPosition * tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }

        // Runs even when isInitMode is ONE, where no branch matches and playDevices is left
        // unchanged.
        reQueryQualityByFling();
    }

    /**
     * Same page diff as curChannelStreamByOnes(int), with the same bounds and open and close
     * rules.
     */
    private void curChannelStreamByOnesNew(int tab){
        if(isInitMode == ChannelType.NINE){
            int startPosition = channelCurSelected/tab;
            int endPosition;
            if(devices.size() > (startPosition+1)*tab) {
                endPosition = (startPosition+1)*tab;
            }else{
                endPosition = devices.size();
            }
            startPosition = startPosition*tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }

            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }


        }else if(isInitMode == ChannelType.FOUR){
            int startPosition = channelCurSelected/tab;
            int endPosition;
            if(devices.size()>(startPosition+1)*tab) {
                endPosition = (startPosition+1)*tab;
            }else{
                endPosition = devices.size();
            }
            startPosition = startPosition*tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }else if(isInitMode == ChannelType.HEX){
            int startPosition = channelCurSelected / tab;
            int endPosition;
            if (devices.size() > (startPosition + 1) * tab) {
                endPosition = (startPosition + 1) * tab;
            } else {
                endPosition = devices.size();
            }
            startPosition = startPosition * tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }

        reQueryQualityByFling();
    }

    /**
     * Same page diff, with the page size fixed by isInitMode: 4, 9 or 16. A tab of the matching
     * size gives the same result.
     */
    private void curChannelStreamByOnes(){
        if(isInitMode == ChannelType.NINE){
            int startPosition = channelCurSelected / 9;
            int endPosition;
            if (devices.size() > (startPosition + 1) * 9) {
                endPosition = (startPosition + 1) * 9;
            } else {
                endPosition = devices.size();
            }
            startPosition = startPosition * 9;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }else if(isInitMode == ChannelType.FOUR){
            int startPosition = channelCurSelected / 4;
            int endPosition;
            if (devices.size() > (startPosition + 1) * 4) {
                endPosition = (startPosition + 1) * 4;
            } else {
                endPosition = devices.size();
            }
            startPosition = startPosition * 4;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)){
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }else if(isInitMode == ChannelType.HEX){
            int startPosition = channelCurSelected / 16;
            int endPosition;
            if (devices.size() > (startPosition + 1) * 16) {
                endPosition = (startPosition + 1) * 16;
            } else {
               endPosition = devices.size();
            }
            startPosition = startPosition * 16;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }

        reQueryQualityByFling();
    }


    /**
     * Separate from devices; getTotalSize and viewOneChannel take their bound from its size.
     */
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>();
}

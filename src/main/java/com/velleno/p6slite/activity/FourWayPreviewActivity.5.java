package com.velleno.p6slite.activity;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.PageIndicatorsView;
import com.velleno.p6slite.view.calendar.CalendarView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FourWayPreviewActivity extends CanBackByFragmentActivity implements  IAVListener, View.OnClickListener {

    private enum ChannelType{
        ONE,FOUR,NINE, HEX
    }

    private ArrayList<MonitorInfo> totalDevices;//所有设备

    private ArrayList<MonitorInfo> nextDecices;//下一页面设备
    private ArrayList<MonitorInfo> openLists;//即将开启播放的列表
    private ArrayList<MonitorInfo> closeLists;//即将停止播放列表
    private ArrayList<MonitorInfo> playDevices;//正在播放设备

    private ArrayList<MonitorInfo> devices = new ArrayList<>();

    private int channelCurSelected = 0;//当前正在选中的节点
    private int channelTotal = 4;//按页补齐后的设备总节点数

    private MonitorView monitorView;
    private MonitorInfo curSelectedMonitor;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private boolean isRecording = false;
    private boolean isSupportPTZ = false;
    private long lastClickTime = 0;

    private String selectTime;
    private String currentDate;
    private LinearLayout monitorContent;
    private ChannelType channelType;

    private ChannelType isInitMode;//用于判断当前是否是初始化图像方式
    private IRCUT ircut;

    private CalendarView calendarView;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private String myYear;
    private String myMonth;
    private String myDay;
    private String myHour = "00";
    private String myMinute = "00";
    private PopupWindow window;
    private TextView currentTimeText;
    private int mLastPosition;
    private int ptzSpeedCgi;
    private DeviceInfo ptzDev;
    private Handler handler;

    @Override
    public void onClick(View v) {
        // Every button goes through the shared double-click guard; a fast second tap is ignored.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.iv_ircut:// IRCUT
                    checkCurrentItemStatus(channelCurSelected);
                    break;
                case R.id.liveview_page_one_img:
                case R.id.land_btn_split_1:
                    if (channelType != ChannelType.ONE)
                        resetSpliteModeByInitMode(ChannelType.ONE);
                    break;
                case R.id.liveview_page_four_img:
                case R.id.land_btn_split_4:
                    if (channelType != ChannelType.FOUR)
                        resetSpliteModeByInitMode(ChannelType.FOUR);
                    break;
                case R.id.liveview_page_nine_img:
                case R.id.land_btn_split_9:
                    if (channelType != ChannelType.NINE)
                        resetSpliteModeByInitMode(ChannelType.NINE);
                    break;
                case R.id.liveview_page_hex_img:
                case R.id.land_btn_split_16:
                    if (channelType != ChannelType.HEX)
                        resetSpliteModeByInitMode(ChannelType.HEX);
                    break;
                case R.id.iv_left_back:// 返回
                    // Portrait is requested before finishing so the previous screen is not opened
                    // in landscape.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    finish();
                    break;
                case R.id.iv_show_fullScreen:// 全屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscapeScreen();
                    break;
                case R.id.tv_ircut_normal: {//Passive
                    // The previous mode is kept before overwriting so it can be restored if
                    // setting IRCUT fails.
                    preIrcutMode = ircut.Mode;
                    ircut.Mode = "passivity";
                    resetIrcutTv(0);
                    setIrcut();
                }
                break;
                case R.id.tv_ircut_color: {//Color
                    preIrcutMode = ircut.Mode;
                    ircut.Mode = "color";
                    resetIrcutTv(1);
                    setIrcut();
                }
                    break;
                case R.id.tv_ircut_intelli: {//Intelligent
                    preIrcutMode = ircut.Mode;
                    ircut.Mode = "intelligent";
                    resetIrcutTv(2);
                    setIrcut();
                }
                    break;
                case R.id.land_iv_back_screen:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    finish();
                    break;
                case R.id.land_iv_capture://capture
                    // Capture needs a valid selected channel and at least one decoded frame.
                    if(!checkCurrentItemStatus(channelCurSelected) || curSelectedMonitor.monitor.m_yuvDatas == null){
                        break;
                    }
                    PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean isGranted) {
                            if(isGranted){
                                // The frame is converted inside the permission callback, so the
                                // saved image is the frame current when permission is granted.
                                screenShots(FourWayPreviewActivity.this,curSelectedMonitor.getDid(),channelCurSelected, Monitor.convertBitmap
                                        (curSelectedMonitor.monitor.m_yuvDatas,curSelectedMonitor.monitor.m_width,curSelectedMonitor.monitor.m_height),curSelectedMonitor.getNickName());
                            }
                        }
                    });
                    break;
                case R.id.land_iv_record://record video
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    long recordCurrentTimeMillis = System.currentTimeMillis();
                    // Recording toggles are throttled to one per 3000 ms; lastClickTime moves only
                    // when the toggle goes ahead.
                    if (recordCurrentTimeMillis - lastClickTime < 3000) {
                        break;
                    }
                    lastClickTime = recordCurrentTimeMillis;
                    singleRecording();
                    break;
                case R.id.land_iv_ptz:
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    resetPTZControl();
                    ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor
                            .getDid());
                    if (ptzDev != null) {
                        ptzSpeedCgi = ptzDev.ptzSpeed;
                    }
                    break;
                case R.id.ll_control_play:
                case R.id.ll_contro_play_land:
                    controlPlay();
                    break;
                case R.id.land_iv_sound://Sound
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    resetSupportAudio();
                    break;
                case R.id.land_iv_quality://quality
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    queryVideoQuality(devices.get(channelCurSelected));
                    break;
                case R.id.land_tv_quality_high:
                case R.id.tv_quality_high:
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    // The high-quality button sends 6, mid sends 1 and low sends 5; nothing is
                    // sent if the channel already has that value.
                    if (curSelectedMonitor.getQuality() != 6) {
                        resetImageQuality(6);
                        keepOnlyHigh();
                        setImageQuality(6);
                        handler.sendEmptyMessage(130);
                    }
                    break;
                case R.id.land_tv_quality_mid:
                case R.id.tv_quality_mid:
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    if (curSelectedMonitor.getQuality() != 1) {
                        setImageQuality(1);
                        handler.sendEmptyMessage(130);
                    }
                    break;
                case R.id.land_tv_quality_low:
                case R.id.tv_quality_low:
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        break;
                    }
                    if (curSelectedMonitor.getQuality() != 5) {
                        setImageQuality(5);
                        handler.sendEmptyMessage(130);
                    }
                    break;
                case R.id.tv_playback:
                    if(mLastPosition == 1){
                        break;
                    }
                    switchItem(1);
                    break;
                case R.id.tv_liveview:
                    if(mLastPosition == 0){
                        break;
                    }
                    switchItem(0);
                    break;
                case R.id.iv_previous_year:
                    String prevText = calendarView.setPrevViewYearItem();
                    handler.sendEmptyMessage(270);
                    currentTimeText.setText(prevText);
                    break;
                case R.id.iv_next_year:
                    String nextText =   calendarView.setNextViewYearItem();
                    handler.sendEmptyMessage(270);
                    currentTimeText.setText(nextText);
                    break;
                case R.id.bt_next_play:
                    // Playback needs a day picked that has recordings in the shown month.
                    if(currentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(currentDay)){
                        ToastUtil.showToast(this,getText(R.string.ple_select_date).toString());
                        break;
                    }
                    // Resets the time range so the new record query is not limited by the previous
                    // selection.
                    endTimeByMills = 0;
                    startTimeByMills = 0;
                    // These strings are not zero-padded, unlike currentDate below.
                    myYear = Integer.toString(currentYear);
                    myMonth = Integer.toString(currentMonth);
                    myDay = Integer.toString(currentDay);
                    // selectTime must hold a colon, as in "08:30", which gives hour "08" and
                    // minute "30".
                    myHour = "" + selectTime.substring(0, selectTime.indexOf(":"));
                    myMinute = "" + selectTime.substring(selectTime.indexOf(":")+1);
                    getRecordData(myYear, myMonth, myDay);
                    if(window != null){
                        window.dismiss();
                        window = null;
                    }
                    // Zero-padded to four, two and two digits, so month 3 becomes "03".
                    currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                            currentYear, currentMonth, currentDay);
                    handler.sendEmptyMessage(270);
                    break;
                case R.id.bt_next_play_cancel:
                    if(window != null){
                        window.dismiss();
                        window = null;
                    }
                    break;
            }
        }
    }

    private String preIrcutMode;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back forces portrait before finishing, the same as both on-screen back buttons.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据初始化模式重新设置分割模式
     */
    private void resetSpliteModeByInitMode(ChannelType splieteMode){
        // Single view picks its path by how the grid was built: a grid built for four uses
        // viewOneChannel, any other uses the init-mode variant.
        if(splieteMode == ChannelType.ONE){
            if(isInitMode == ChannelType.FOUR){
                viewOneChannel();
            }else{
                viewOneChannelbyInitMode();
            }
        }else if(splieteMode == ChannelType.FOUR){
            // Multi-channel splits are refused while PTZ is active; the early return also skips
            // the landscape relayout at the end.
            if(isSupportPTZ){
                ToastUtil.showToast(this,getText(R.string.isSupporPtz).toString());
                return;
            }
            // A grid built for another split is rebuilt first; the rebuild loses the recording
            // overlay, so it is shown again on the selected position.
            if(isInitMode != ChannelType.FOUR){
                viewFourChannelByOther();
                viewFourChannel();
                if(isRecording){
                    monitorView.setViewVisibility(18000,0,curSelectedMonitor.getPosition());
                }
            }else{
                viewFourChannel();
            }
        }else if(splieteMode == ChannelType.NINE){
            if(isSupportPTZ){
                ToastUtil.showToast(this,getText(R.string.isSupporPtz).toString());
                return;
            }
            if(isInitMode != ChannelType.NINE){
                viewNineChannelByOther();
                viewNineChannel();
                if(isRecording){
                    monitorView.setViewVisibility(18000,0,curSelectedMonitor.getPosition());
                }
            }else{
                viewNineChannel();
            }
        }else if(splieteMode == ChannelType.HEX){
            if(isSupportPTZ){
                ToastUtil.showToast(this,getText(R.string.isSupporPtz).toString());
                return;
            }
            if(isInitMode != ChannelType.HEX){
                viewHexChannelByOther();
                viewHexChannel();
                if(isRecording){
                    monitorView.setViewVisibility(18000,0,curSelectedMonitor.getPosition());
                }
            }else{
                viewHexChannel();
            }
        }
        // The landscape layout is applied again after any split change, because the split views
        // are laid out for portrait.
        if(!isScreenOriatationPortrait(this)) {
            landscapeScreen();
        }
    }

    private void viewFourChannelByOther(){
        if(channelType != ChannelType.FOUR){
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        if(totalDevices.size() == 0){
            channelCurSelected = 0;
        }else{
            // Clamps the selection to the last real device, so it never points into the
            // placeholder padding.
            if(channelCurSelected >= totalDevices.size()){
                channelCurSelected = (totalDevices.size() -1 );
            }
        }
        curSelectedMonitor =  devices.get(channelCurSelected);
        // Only the page holding the selection is played: selection 5 is page 1, slots 4 to 7,
        // capped at the list size.
        int index = (channelCurSelected / 4);
        int length =  (index+1)*4 <= devices.size()?  (index+1)*4 : devices.size();
        nextDecices.clear();
        for(int i =  index * 4; i < length ; i++){
            // Placeholders have an empty did and are never played.
            if(!"".equals(devices.get(i).getDid())){
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        // Streams not on the target page are stopped and dropped from playDevices before the grid
        // is rebuilt; the rest keep running.
        for(MonitorInfo temp : playDevices){
            if(!nextDecices.contains(temp)){
                closeLists.add(temp);
            }
        }
        if(!closeLists.isEmpty()){
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        // Collected before the rebuild but started after it, so new streams attach to the freshly
        // created monitors.
        for(MonitorInfo temp : nextDecices){
            if(!playDevices.contains(temp)){
                openLists.add(temp);
            }
        }
        // Recreates the MonitorView and every Monitor, so streams still playing must re-register
        // their listener with the new monitor below.
        initFourMonitorByNine();
        for(MonitorInfo temp : playDevices){
            Monitor monitor = temp.monitor;
            if(monitor == null || TextUtils.isEmpty(monitor.getDID())){
                continue;
            }
            monitorView.setViewVisibility(16000,0,temp.getPosition());
            temp.setPlaying(true);
            DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
        }
        // startPlayByReconncet adds only entries not already in playDevices, and every entry here
        // is already in it, so the list is not changed during this loop.
        for(MonitorInfo temp: playDevices){
            if(temp.isOffLine){
                startPlayByReconncet(temp);
            }
        }
        if(!openLists.isEmpty()){
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
        // Page count for the indicators is the padded slot count divided by four, rounded up: 8
        // slots give 2 pages.
        int page = devices.size();
        int last = page % 4;
        page = (page / 4);
        if(last != 0){
            page = page + 1;
        }
        indicatorsView.setPageInfo((channelCurSelected / 4),page);
        indicatorsViewLand.setPageInfo((channelCurSelected / 4),page);
    }

    /**
     * Reopens the stream of an entry marked offline; skipped if the entry is no longer in devices
     * or its monitor has no DID.
     */
    private void startPlayByReconncet(MonitorInfo monitorInfo){
        if(!devices.contains(monitorInfo)){
            return;
        }
        Monitor monitor = monitorInfo.monitor;
        if(monitor == null || TextUtils.isEmpty(monitor.getDID())){
            return;
        }
        // Rebinds the monitor to this entry's did and channel before registering, since the
        // monitor may come from a rebuilt grid.
        monitor.setDID(monitorInfo.getDid());
        monitor.setMchannel(monitorInfo.getChannel());
        monitorView.setViewVisibility(16000,0,monitorInfo.getPosition());
        monitorView.setViewVisibility(19000, View.GONE,monitorInfo.getPosition());
        monitorInfo.setPlaying(true);
        DevicesManage.getInstance().regAVListener(monitor.
                getDID(), monitor.getMchannel(), monitor);
        openVideoStream(monitorInfo.getDid(),Integer.toString(monitorInfo.getChannel()));
        if(!playDevices.contains(monitorInfo)){
            playDevices.add(monitorInfo);
        }
        // Cleared only after the stream is reopened, so an early return leaves the entry marked
        // offline.
        monitorInfo.isOffLine = false;
    }

    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int curSize = totalDevices.size();
        if(devices.size() > curSize){
            while (curSize < devices.size()){
                // The loop ends once the list is trimmed back to the real-device count, so
                // placeholders padded on by an earlier layout are dropped before padding again.
                if(devices.size() != curSize){
                    devices.remove(curSize);
                }
            }
        }
        if(devices.size() == 0){
            channelTotal = 4;
            for(int i = 0;i < channelTotal;i++){
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }else{
            // Pads up to whole pages of four: 6 devices give 2 pages, so 8 slots with 2
            // placeholders (empty did, channel -1); no devices give one page of 4 placeholders.
            int initSize = devices.size();
            int totalSize = (initSize / 4) + ((initSize % 4 == 0)?0:1);
            totalSize = totalSize * 4;
            channelTotal = totalSize;
            for(int i = initSize;i < totalSize;i++){
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        // Monitors are bound to slots only when the view returns exactly one per slot; otherwise
        // slots keep their earlier monitor.
        if(monitors.size() == devices.size()){
            for(int i = 0; i< channelTotal;i++){
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        // Records that the grid is now built for four, so later switches to the four-split mode
        // only relayout instead of rebuilding.
        isInitMode = ChannelType.FOUR;
    }

    /**
     * Same steps as viewFourChannelByOther with pages of nine: selection 10 is page 1, slots 9 to
     * 17.
     */
    private void viewNineChannelByOther(){
        if(channelType != ChannelType.NINE){
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }
        if(totalDevices.size() == 0){
            channelCurSelected = 0;
        }else{
            if(channelCurSelected >= totalDevices.size()){
                channelCurSelected = (totalDevices.size() -1 );
            }
        }
        curSelectedMonitor =  devices.get(channelCurSelected);
        int index = (channelCurSelected / 9);
        int length =  (index+1)*9 <= devices.size()?  (index+1)*9 : devices.size();
        nextDecices.clear();
        for(int i =  index * 9; i < length ; i++){
            if(!"".equals(devices.get(i).getDid())){
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        for(MonitorInfo temp : playDevices){
            if(!nextDecices.contains(temp)){
                closeLists.add(temp);
            }
        }
        if(!closeLists.isEmpty()){
            closeAutoPlayByFling(closeLists);//停止指定的播放列表
            playDevices.removeAll(closeLists);
        }
        for(MonitorInfo temp : nextDecices){
            if(!playDevices.contains(temp)){
                openLists.add(temp);
            }
        }
        initMonitorNineByOther();
        for(MonitorInfo temp : playDevices){
            Monitor monitor = temp.monitor;
            if(monitor == null || TextUtils.isEmpty(monitor.getDID())){
                continue;
            }
            monitorView.setViewVisibility(16000,0,temp.getPosition());
            temp.setPlaying(true);
            DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
        }
        for(MonitorInfo temp: playDevices){
            if(temp.isOffLine){
                startPlayByReconncet(temp);
            }
        }
        if(!openLists.isEmpty()){
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
        int page = devices.size();
        int last = page % 9;
        page = (page / 9);
        if(last != 0){
            page = page + 1;
        }
        indicatorsView.setPageInfo((channelCurSelected / 9),page);
        indicatorsViewLand.setPageInfo((channelCurSelected / 9),page);
    }

    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int curSize = totalDevices.size();
        if(devices.size() > curSize){
            while (curSize < devices.size()){
                if(devices.size() != curSize){
                    devices.remove(curSize);
                }
            }
        }
        if(devices.size() == 0){
            channelTotal = 9;
            for(int i = 0;i < channelTotal;i++){
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }else{
            // 10 devices give 2 pages of nine, so 18 slots with 8 placeholders; no devices give 9
            // placeholders.
            int initSize = devices.size();
            int totalSize = (initSize / 9) + ((initSize % 9 == 0)?0:1);
            totalSize = totalSize * 9;
            channelTotal = totalSize;
            for(int i = initSize;i < totalSize;i++){
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        if(monitors.size() == devices.size()){
            for(int i = 0; i< channelTotal;i++){
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        // Records that the grid is now built for nine, which resetSpliteModeByInitMode checks.
        isInitMode = ChannelType.NINE;
    }


}

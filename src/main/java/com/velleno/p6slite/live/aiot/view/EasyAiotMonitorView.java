/*
 * Hosts a tile layout that is chosen when init is called. init maps each MonitorType to one
 * BaseMonitorController subclass, with this view as its parent, and runs that controller's init at
 * once. Most other public methods forward to that controller, so before init monitorController is
 * null and those calls fail. Status, binding, release, name, PTZ and other-data updates are queued
 * with View.post, so they run later on the UI thread in call order. Getters and setMonitorPosition
 * run right away on the caller's thread, so they can read state from before a pending posted
 * update.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;

import java.util.List;
import java.util.Map;

public class EasyAiotMonitorView extends RelativeLayout {
    /**
     * Set by init; each init call replaces it with a new controller.
     */
    private BaseMonitorController monitorController;
    private Context mContext;


    /**
     * Each constant has a case in init that picks its controller class.
     */
    public enum MonitorType {
        MONITOR_1,//公版一分屏
        OBS_MONITOR_1,
        MONITOR_2,//公版二分屏
        OBS_MONITOR_2,
        MONITOR_3,//线性实时三分屏
        MONITOR_3_FAKER,//公版三分屏
        MONITOR_3_PLAYBACK,//线性三分屏
        OBS_MONITOR_3_FAKER,  // OBS
        AOV_MONITOR_3_FAKER,// AOV
        OBS_MONITOR_3_PLAYBACK, //OBS三分屏
        MONITOR_4,//公版四分屏
        MONITOR_4_FAKER,//线性四分屏
        OBS_MONITOR_4,
        MONITOR_5_FAKER,//公版五分屏
        MONITOR_8_FAKER//公版八分屏
    }

    /**
     * Stored by the controller; the base controller starts at MONITOR_PORTRAIT_LINEAR.
     */
    public enum MonitorPosition {
        MONITOR_PORTRAIT_ONE,// 竖屏一分屏
        MONITOR_PORTRAIT_GRID,//竖屏九宫格
        MONITOR_PORTRAIT_LINEAR,// 竖屏线性
        MONITOR_LAND_ONE,// 横屏一分屏
        MONITOR_LAND_GRID,
        MONITOR_LAND_FLOAT,// 横屏悬浮
        MONITOR_LAND_FLOAT_CHANGE// 横屏切换悬浮
    }

    /**
     * Passed through fakerMonitorStatus to the controller; the base controller ignores every
     * value, so any effect depends on the subclass.
     */
    public enum FakerMonitorStatus {
        LOADING,
        OPEN_STEAM_SUCCESS,
        STREAM_TOO_MANY_ONLINE,
        FAILED,
        RELEASE,
        RELEASE_NOT_CLEAR,
        SHOW_CODE_RATE,
        UPDATE_CODE_RATE,
        UPDATE_FAKER_OSD
    }

    /**
     * All constructors chain to the three-argument one, which only keeps the context for the
     * controllers.
     */
    public EasyAiotMonitorView(Context context) {
        this(context, null);
    }

    /**
     * Used when the view is inflated from XML, with default style 0.
     */
    public EasyAiotMonitorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyAiotMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Runs on the calling thread rather than being posted. A null monitorType makes the enum
     * switch throw NullPointerException. Calling it again builds a fresh controller in place of
     * the old one.
     */
    public void init(MonitorType monitorType, String did, boolean isShowMonitorName, OnMonitorListener listener) {
        switch (monitorType) {
            case MONITOR_8_FAKER:
                createMonitorEight(did, isShowMonitorName, listener);
                break;
            case MONITOR_5_FAKER:
                createMonitorFive(did, isShowMonitorName, listener);
                break;
            case MONITOR_4:
                createMonitorFour(did, isShowMonitorName, listener);
                break;
            case MONITOR_4_FAKER:
                createMonitorFourFaker(did, isShowMonitorName, listener);
                break;
            case OBS_MONITOR_4:
                createMonitorObsFour(did, isShowMonitorName, listener);
                break;
            case MONITOR_3:
                createMonitorThree(did, isShowMonitorName, listener);
                break;
            case MONITOR_3_FAKER:
                createMonitorThreeFaker(did, isShowMonitorName, listener);
                break;
            case MONITOR_3_PLAYBACK:
                createMonitorThreePlayback(did, isShowMonitorName, listener);
                break;
            case OBS_MONITOR_3_PLAYBACK:
                createMonitorObsThreePlayback(did, isShowMonitorName, listener);
                break;
            case OBS_MONITOR_3_FAKER:
                createObsMonitorThreeFaker(did, isShowMonitorName, listener);
                break;
            case AOV_MONITOR_3_FAKER:
                createAOVMonitorThreeFaker(did, isShowMonitorName, listener);
                break;
            case MONITOR_2:
                createMonitorTwo(did, isShowMonitorName, listener);
                break;
            case OBS_MONITOR_2:
                createObsMonitorTwo(did, isShowMonitorName, listener);
                break;
            case MONITOR_1:
                createMonitorOne(did, isShowMonitorName, listener);
                break;
            case OBS_MONITOR_1:
                createObsMonitorOne(did, isShowMonitorName, listener);
                break;
        }
    }

    /**
     * Each create method below passes this view as the parent ViewGroup and then calls init
     * directly.
     */
    private void createMonitorOne(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new OneMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createObsMonitorOne(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new ObsOneMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createMonitorTwo(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new TwoMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createObsMonitorTwo(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new ObsTwoMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createMonitorThree(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new ThreeMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createMonitorThreeFaker(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new FakerThreeMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    /**
     * MONITOR_3_PLAYBACK maps to RealThreePlaybackMonitorController.
     */
    private void createMonitorThreePlayback(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new RealThreePlaybackMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    /**
     * OBS_MONITOR_3_PLAYBACK maps to ObsThreeMonitorController.
     */
    private void createMonitorObsThreePlayback(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new ObsThreeMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createObsMonitorThreeFaker(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new ObsFakerThreeMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createAOVMonitorThreeFaker(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new AOVFakerThreeMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createMonitorFourFaker(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new FakerFourMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createMonitorFour(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new FourMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createMonitorObsFour(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new ObsFourMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createMonitorFive(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new FakerFiveMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    private void createMonitorEight(String did, boolean isShowMonitorName, OnMonitorListener listener) {
        monitorController = new FakerEightMonitorController(mContext, this, did, isShowMonitorName, listener);
        monitorController.init();
    }

    /**
     * Not posted, so it returns the map as it is now, before any queued update runs.
     */
    public Map<Integer, EasyMonitorView> getRealMonitorMap() {
        return monitorController.getRealMonitorMap();
    }

    /**
     * The base controller returns a new list, so changes to it do not reach the controller.
     */
    public List<EasyMonitorView> getOnlineMonitorViews() {
        return monitorController.getOnlineMonitorViews();
    }

    /**
     * Immediate; with the base controller this is the same value as getCurPos.
     */
    public int getCurRealChannel() {
        return monitorController.getCurRealChannel();
    }

    public int getCurPos() {
        return monitorController.getCurPos();
    }

    /**
     * Immediate; throws when the controller has no tiles or curChannel is out of range.
     */
    public Monitor getCurMonitor() {
        return monitorController.getCurMonitor();
    }

    public Monitor getBaseMonitor() {
        return monitorController.getBaseMonitor();
    }

    /**
     * Applied at once, unlike the posted updates below.
     */
    public void setMonitorPosition(MonitorPosition position) {
        monitorController.setMonitorPosition(position);
    }

    public MonitorPosition getMonitorPosition() {
        return monitorController.getMonitorPosition();
    }


    /**
     * Queued; the controller gets a null message.
     */
    public void fakerMonitorStatus(int mChannel, FakerMonitorStatus status) {
        post(() -> monitorController.fakerMonitorStatus(mChannel, status));

    }

    /**
     * Channel, status and msg are captured now and passed on when the UI thread runs the task.
     */
    public void fakerMonitorStatus(int mChannel, FakerMonitorStatus status, String msg) {
        post(() -> monitorController.fakerMonitorStatus(mChannel, status, msg));
    }

    public void updateObsMonitor(boolean isFakerRelease) {
    }

    /**
     * The view reference and channel are captured now; the bind and registration happen only when
     * the posted task runs.
     */
    public void refreshRealMonitor(int mChannel, EasyMonitorView monitorView) {
        post(() -> monitorController.refreshRealMonitor(mChannel, monitorView));
    }

    /**
     * Queued; the base controller ignores it unless a subclass overrides setOtherData.
     */
    public void setOtherData(int mChannel, int type, String data) {
        post(() -> monitorController.setOtherData(mChannel, type, data));
    }

    /**
     * Queued, so frames may still arrive until the task unregisters the Monitor.
     */
    public void release(EasyMonitorView monitorView, Integer mChannel) {
        post(() -> monitorController.release(monitorView, mChannel));
    }

    /**
     * Queued; toggles the code rate and the name together.
     */
    public void showOrHideTips(boolean isNamed) {
        post(() -> monitorController.showOrHideTips(isNamed));
    }

    /**
     * Queued; toggles only the names.
     */
    public void showMonitorName(boolean isNamed) {
        post(() -> monitorController.showMonitorName(isNamed));
    }

    /**
     * Queued; the base controller ignores it unless a subclass overrides refreshPtz.
     */
    public void refreshPtz(int mChannel, boolean isLive) {
        post(() -> monitorController.refreshPtz(mChannel, isLive));
    }

    /**
     * The lambda keeps the map reference, not a copy, so changes made before the task runs are
     * seen by the controller.
     */
    public void updateNameMap(Map<Integer, String> mNameMap) {
        post(() -> monitorController.updateNameMap(mNameMap));
    }
}

/*
 * Adapts the inherited live-view screen to a four-channel monitor by installing four-channel
 * record, layout, capture, PTZ and controller components through the parent's init and factory
 * hooks. Orientation and screen-change calls move the monitor view between grid, linear and single
 * positions, then rebuild the monitor layout and reposition the zoom bar to match. The regular PTZ
 * panel opens only when neither AF PTZ variant reports itself active, and the direction pad
 * depends on the tapped position and channel. A registered AV listener pushes channel 0 timestamps
 * into the monitor OSD, and PTZ capability lists become per-channel display names.
 */
package com.velleno.p6slite.live.aiot.four;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveCapture;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.four.controller.FourAiotLinearLiveController;
import com.velleno.p6slite.live.aiot.four.controller.FourAiotLiveController;
import com.velleno.p6slite.live.aiot.four.controller.FourAiotLiveMonitorLayout;
import com.velleno.p6slite.live.aiot.four.controller.FourAiotLiveRecord;
import com.velleno.p6slite.live.aiot.four.controller.ptz.RealFourAiotLivePtz;
import com.velleno.p6slite.live.aiot.three.FakerThreeAiotLiveActivity;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView.MonitorPosition;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every override relies on fields inherited from the parent activity (mRootView, mMonitorView,
 * mDid, the PTZ helpers and others), so each method here replaces one step of the parent's flow.
 */
public class RealFourAiotLiveActivity extends FakerThreeAiotLiveActivity {

    @Override
    protected void initRecord() {
        // Each init hook builds its component on the shared root view and calls init() right away,
        // replacing whatever the parent would otherwise have stored in the same field.
        mLiveRecord = new FourAiotLiveRecord(mRootView);
        mLiveRecord.init();
    }

    @Override
    protected void initMonitorLayout() {
        mLiveMonitorLayout = new FourAiotLiveMonitorLayout(mRootView);
        mLiveMonitorLayout.init();
    }

    @Override
    protected void initCapture() {
        mLiveCapture = new LinearAndGridAiotLiveCapture(mRootView);
        mLiveCapture.init();
    }

    @Override
    protected void initMonitorView() {
        // Sets up the monitor view as a four-monitor layout for the current device, using the
        // inherited listener for callbacks.
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_4, mDid, true, listener);
    }

    /**
     * Kept empty, so the parent's extra initialisation step does not run for this screen.
     */
    @Override
    protected void initOther() {

    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        // Landscape needs only the land-grid position; portrait also rebuilds the grid layout,
        // moves the zoom bar and tells the controller the screen changed.
        if (isLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            if (mLiveMonitorLayout != null) {
                mLiveMonitorLayout.changeGridMonitorLayout();
            }
            changeLayoutZoomView(MonitorPosition.MONITOR_PORTRAIT_GRID);
            if (mLiveFunc != null){
                mLiveFunc.updateFunc("tag_change_screen");
            }
        }
    }

    /**
     * Factory hooks: the parent requests these objects, and this screen returns four-channel
     * implementations bound to the same root view.
     */
    @Override
    protected AiotLinearLiveController getLinearFunc() {
        return new FourAiotLinearLiveController(mRootView);
    }

    @Override
    protected AiotLivePtz getLivePtz() {
        return new RealFourAiotLivePtz(mRootView);
    }

    @Override
    protected AiotLiveController getLiveFunc() {
        return new FourAiotLiveController(mRootView);
    }

    @Override
    protected void refreshRatio() {
        // A fresh listener is created on each refresh, and size updates are ignored.
        mAVListener = new IAVListenerWrapper(){
            @Override
            public void updateMonitorSize(int width, int height) {

            }

            @Override
            public void updateMoreDataAVInfoDate(String did, final int channel, int in_iMsec, byte cPositionId) {
                // Only channel 0 drives the OSD, and only when the reported second differs from
                // the last one, so repeated values post no UI work.
                if (channel == 0 && mCurSec1 != in_iMsec) {
                    mCurSec1 = in_iMsec;
                    // Seconds become milliseconds plus the timezone offset; the 1000L literal
                    // makes the product a long, so 3,000,000 s gives 3,000,000,000 ms instead of
                    // wrapping past the int maximum.
                    final String date = TimeUtils.long2String(mCurSec1 * 1000L + m_timezoneOffset);
                    // The date is final so the lambda can capture it; runOnUiThread performs the
                    // view update on the main thread.
                    runOnUiThread(() -> mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, date));
                }
            }
        };
        DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
    }

    @Override
    protected void showPtz() {
        // The regular PTZ height is reset before the AF panels are shown, and again just before
        // the regular panel opens.
        isShowPtz = true;
        if (mLivePtz != null) {
            mLivePtz.resetPtzHeight();
        }
        if (afLivePtz != null) {
            afLivePtz.showPtz();
        }
        if (afLivePtzV2 != null) {
            afLivePtzV2.showPtz();
        }
        // The regular panel opens only when neither AF variant reports isAfPtz().
        if (afLivePtz == null || !afLivePtz.isAfPtz()) {
            if (afLivePtzV2 == null || !afLivePtzV2.isAfPtz()) {
                if (mLivePtz != null) {
                    mLivePtz.resetPtzHeight();
                    mLivePtz.showPtz(isLandscape);
                }
            }
        }

        if (mMonitorView != null && mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID
                || mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            // With multi-channel PTZ support the first argument follows the currently selected
            // monitor; otherwise it is pinned to position 0.
            mMonitorView.setOtherData(checkPtzSupportOtherChannel() ? mMonitorView.getCurPos() : 0, 1, "0");
        }
        // With multi-channel support the direction pad appears only while position 0 is selected;
        // without it the pad is always shown.
        if (checkPtzSupportOtherChannel()){
            if (mLivePtzDirection != null && mMonitorView.getCurPos() == 0){
                mLivePtzDirection.show(true);
            }
        }else {
            if (mLivePtzDirection != null){
                mLivePtzDirection.show(true);
            }
        }
    }

    @Override
    protected void onDoubleClickedMonitor(int pos) {
        // The parent's double-click handling runs first, and this method then adjusts the PTZ
        // state.
        super.onDoubleClickedMonitor(pos);
        if (checkPtzSupportOtherChannel()){
            // In a single-monitor view with no AF PTZ active, a double click opens the PTZ panel;
            // a failed access check returns early and leaves isShowPtz unchanged.
            if ((mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE
                    || mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE)
                    && !(afLivePtz != null && afLivePtz.isAfPtz()) && !(afLivePtzV2 != null && afLivePtzV2.isAfPtz())){
                if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)){
                    return;
                }
                isShowPtz = true;
                if (mLivePtz != null) mLivePtz.showPtz(isLandscape);
                if (mLivePtzDirection != null && pos == 0){
                    mLivePtzDirection.show(true);
                }
            }else {
                if (mLivePtzDirection != null){
                    // Toggles the pad: it is shown only for position 0 while the pad is hidden and
                    // the AF panel is showing, and is hidden in every other case.
                    if (pos == 0 && !mLivePtzDirection.isShow() && afLivePtz != null && afLivePtz.isShowPtz()){
                        mLivePtzDirection.show(true);
                    }else {
                        mLivePtzDirection.show(false);
                    }
                }
            }
        }else {
            // Without multi-channel support the same toggle applies in every monitor position.
            if (mLivePtzDirection != null){
                if (pos == 0 && !mLivePtzDirection.isShow() && afLivePtz != null && afLivePtz.isShowPtz()){
                    mLivePtzDirection.show(true);
                }else {
                    mLivePtzDirection.show(false);
                }
            }
        }
    }

    @Override
    protected void onMonitorDiffMonitor() {
        // Switching monitors closes any open PTZ panel and direction pad; the landscape PTZ image
        // is refreshed whether or not PTZ was open.
        if (isShowPtz) {
            if (mLivePtz != null) mLivePtz.hidePtz(isLandscape);
            if (mLivePtzDirection != null) mLivePtzDirection.show(false);
            if (mMonitorView != null) mMonitorView.refreshPtz(-1, isLandscape);
        }
        if (isLandscape && mLivePtz != null) {
            mLivePtz.refreshLandPtzImg();
        }
    }

    @Override
    protected void changeScreen() {
        // Portrait grid or single view switches to linear, and any other position switches back to
        // portrait grid.
        if (mMonitorView.getMonitorPosition() == MonitorPosition.MONITOR_PORTRAIT_GRID || mMonitorView.getMonitorPosition() == MonitorPosition.MONITOR_PORTRAIT_ONE){
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR);
            // Auto-hide is queued on the monitor view 200 ms later rather than run at once.
            if (mLiveAutoHide != null) mMonitorView.postDelayed(() -> mLiveAutoHide.hide(true), 200);
            if (mLiveMonitorLayout != null) {
                mLiveMonitorLayout.changeLinearMonitorLayout();
            }
            changeLayoutZoomView(MonitorPosition.MONITOR_PORTRAIT_LINEAR);
        }else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            if (mLiveMonitorLayout != null) {
                mLiveMonitorLayout.changeGridMonitorLayout();
            }
            changeLayoutZoomView(MonitorPosition.MONITOR_PORTRAIT_GRID);
        }
    }

    /**
     * Integer maths in px, truncating; with mWidth 1080 and dip2px scaling by 3, grid gives (303 +
     * 120) * 2 - 54 - 540 = 252 px and linear gives 607 - 594 = 13 px.
     */
    protected void changeLayoutZoomView(EasyAiotMonitorView.MonitorPosition monitorPosition) {
        int pixel;
        if (monitorPosition == MonitorPosition.MONITOR_PORTRAIT_GRID) {
            pixel = ((mWidth / 2) * 9 / 16 + ScreenUtils.dip2px(mContext, 40)) * 2 - ScreenUtils.dip2px(mContext, 18) - ScreenUtils.dip2px(mContext, 180);
            // top is stored in dp, so the px result is converted back.
            layoutZoom.top = ScreenUtils.px2dip(mContext, pixel);
            // portrait() is applied only once both zoom views exist; otherwise only top is stored.
            if (layoutZoom.parentLayout != null && layoutZoom.textViewZoom != null) {
                layoutZoom.portrait();
            }
        }else {
            pixel = (mWidth * 9 / 16) - ScreenUtils.dip2px(mContext, 18) - ScreenUtils.dip2px(mContext, 180);
            layoutZoom.top = ScreenUtils.px2dip(mContext, pixel);
            if (layoutZoom.parentLayout != null && layoutZoom.textViewZoom != null) {
                layoutZoom.portrait();
            }
        }
    }

    @Override
    protected void initZoomScalebar() {
        // Runs only for devices with ZoomScalebar, 1000 ms later, reading the monitor's height at
        // that moment rather than at call time.
        if (mDeviceInfo.ZoomScalebar) {
            mMonitorView.postDelayed(() -> {
                int pixel = mMonitorView.getHeight() - ScreenUtils.dip2px(mContext, 18) - ScreenUtils.dip2px(mContext, 180);
                layoutZoom.top = ScreenUtils.px2dip(mContext, pixel);
                if (layoutZoom.parentLayout != null && layoutZoom.textViewZoom != null) {
                    layoutZoom.portrait();
                }
                layoutZoom.setListener(this::setDigitalMultiple);
                layoutZoom.setOnZoomClickListener(() -> {
                    if (isLandscape) {
                        mLiveAutoHide.setShow(layoutZoom.isShow());
                        mLiveAutoHide.hide();
                    }
                });
                setLayoutZoomView();
                // Low-power and AOV devices also get zoom tips positioned against the landscape
                // button.
                if (DeviceUtils.isLowPower(mDeviceInfo) || DeviceUtils.isAOV(mDeviceInfo)) {
                    addZoomTipsPositionListener(layoutZoom, btnLandscape);
                }
                layoutZoom.setOnZoomClickListener(() -> {
                    if (isLandscape) {
                        mLiveAutoHide.setShow(layoutZoom.isShow());
                        mLiveAutoHide.hide();
                    }
                });
                getDigitalMultiple(true);
                changeBtnLandscape();
            }, 1000);
        }
    }

    @Override
    protected void changeBtnLandscape() {
        // The cast requires btnLandscape to sit in a ConstraintLayout; any other parent throws
        // ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnLandscape.getLayoutParams();
        layoutParams.rightMargin = ScreenUtils.dip2px(mContext, 58);
        btnLandscape.setLayoutParams(layoutParams);
    }


    @Override
    protected void monitorAndPtzController(EasyMonitorView monitor) {
        // A monitor tap can open PTZ only outside the grid positions, when neither AF variant is
        // active and the access check passes.
        if (mMonitorView.getMonitorPosition() != EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID
                && mMonitorView.getMonitorPosition() != EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID){
            if (mLivePtz != null && !(afLivePtz != null && afLivePtz.isAfPtz())
                    && !(afLivePtzV2 != null && afLivePtzV2.isAfPtz())){
                if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)){
                    return;
                }
                // The direction pad is shown only for real channel 0 (fake channel -1) and only in
                // portrait.
                if (monitor.getMonitor().mchannel == 0 && monitor.getMonitor().getFakerChannel() == -1){
                    if (!isLandscape){
                        if (mLivePtzDirection != null) mLivePtzDirection.show(true);
                    }
                }
                isShowPtz = true;
                mLivePtz.showPtz(isLandscape);
            }
        }
        if (isLandscape && mLivePtz != null) {
            mLivePtz.refreshLandPtzImg();
        }
    }

    @Override
    protected void onMultiChannelPTZ(PTZDevCapList ptzDevCapList) {
        // A null or empty capability list leaves the existing name map untouched.
        if (ptzDevCapList != null && ptzDevCapList.PTZDevCapList != null && !ptzDevCapList.PTZDevCapList.isEmpty()){
            Map<Integer, String> nameMap = new HashMap<>();
            // Counter numbering supported fixed channels, starting at 1.
            int channel = 1;
            for (PTZDevCap ptzDevCap : ptzDevCapList.PTZDevCapList){
                // When ChannelTitle is 4, every channel gets the panoramic label plus ChannelID +
                // 1, so ID 2 becomes label 3.
                if (deviceCap != null && deviceCap.ChannelTitle == 4){
                    nameMap.put(ptzDevCap.ChannelID, mContext.getString(R.string.panoramic_gun_machine) + (ptzDevCap.ChannelID + 1));
                }else {
                    if (ptzDevCap.ChannelID == 0){
                        nameMap.put(ptzDevCap.ChannelID, mContext.getString(R.string.tracking_ball_machine));
                    }else {
                        // Otherwise channel 0 is the tracking label, and supported channels are
                        // numbered in list order: IDs 1, 2 and 3, with 2 unsupported, give fixed
                        // 1, panoramic and fixed 2.
                        if (ptzDevCap.Support){
                            nameMap.put(ptzDevCap.ChannelID, mContext.getString(R.string.fixed_ball_machine) + channel);
                            channel++;
                        }else {
                            nameMap.put(ptzDevCap.ChannelID, mContext.getString(R.string.panoramic_gun_machine));
                        }
                    }
                }

            }
            // Duplicate ChannelIDs keep only the last name because HashMap.put overwrites.
            mMonitorView.updateNameMap(nameMap);
        }
    }
}

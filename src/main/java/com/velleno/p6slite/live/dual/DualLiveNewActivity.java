/*
 * Runs a live screen for a device that shows two video channels at once, one above the other: the
 * top one plays mChannel and the bottom one plays channel 1. Each channel has its own LivePlayer
 * and EasyMonitorView. setUpView sizes both monitors and swaps in dual-channel icons. initPlayer
 * then reads the zoom capability, creates both players, and on the first playing event of the top
 * player it creates the auto-hide and gesture helpers. initControllerAfterCap wires PTZ, audio,
 * record, speak, capture and mobile-data tips. Connection events such as offline, sleep, re-login
 * and the 4G limit are passed to both players so they close or reopen together, and resetStatus
 * first stops speaking, audio and recording. landscape and portrait switch the control layouts and
 * give both monitors to an OverlayViewHelper.
 */
package com.velleno.p6slite.live.dual;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdDeviceDigitalMultiple;
import com.velleno.p6slite.cmd.system.CmdLinkage;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.dual.controller.DualLiveAudio;
import com.velleno.p6slite.live.dual.controller.DualLiveAutoHide;
import com.velleno.p6slite.live.dual.controller.DualLiveCapture;
import com.velleno.p6slite.live.dual.controller.DualLiveController;
import com.velleno.p6slite.live.dual.controller.DualLiveGesture;
import com.velleno.p6slite.live.dual.controller.DualLiveMuzzleController;
import com.velleno.p6slite.live.dual.controller.DualLiveNewSpeakFullDuplex;
import com.velleno.p6slite.live.dual.controller.DualLiveRecord;
import com.velleno.p6slite.live.dual.controller.DualLiveSignal;
import com.velleno.p6slite.live.dual.controller.DualLiveSpeak;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveDirectionOnMonitor;
import com.velleno.p6slite.live.dual.controller.ptz.DualLivePtz;
import com.velleno.p6slite.live.dual.helper.OverlayViewHelper;
import com.velleno.p6slite.live.four.controller.ptz.AfLivePtz;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceDiskUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;
import com.velleno.p6slite.view.ZoomView;

/**
 * Builds on LiveActivity. Many fields used here without a declaration, such as mLivePlayer,
 * mMonitorView, mLiveAudio, mLiveSpeak and mIsFullDuplex, come from that parent.
 */
public class DualLiveNewActivity extends LiveActivity {

    /**
     * Created in initMuzzle, which setUpListeners calls. A point the user picks on it arrives in
     * sendLinkageCmd as (x, y), and landscape, portrait and the monitor taps switch its mode and
     * visibility.
     */
    private DualLiveMuzzleController dualLiveMuzzleController;
    private View layoutChangeScreen;
    private View layoutPtz;
    private OverlayViewHelper mOverlayHelper;
    public interface UpConnectSuccessListener{
        void onConnectSuccess();
    }
    public UpConnectSuccessListener upListener;
    /**
     * Starts as true and is flipped by the overlay helper's view-change listener. While it is
     * false, the landscape PTZ button, PTZ bar, rocker and zoom bar are hidden.
     */
    private boolean channelLarge = true;

    /**
     * Holds the zoom state last read by getDigitalMultiple and stays null until a read parses.
     * setDigitalMultiple does nothing while it is null, and portrait and the overlay listener show
     * the zoom bar only when it is set.
     */
    private DigitalMultiple mDigitalMultiple;

    private RelativeLayout layout4gParent;
    private View layout4gLimit;
    private TextView layout4gLimitTv;
    private View imgLiveRecord;
    private ZoomView layoutZoom;
    private DualLiveGesture mLiveGesture;
    private DualLiveSignal mDualLiveSignal;
    /**
     * Player for the lower monitor, fixed to channel 1. It is created in initPlayer next to the
     * top player, and every connection callback below handles it the same way as mLivePlayer.
     */
    protected LivePlayer mLivePlayerDown;
    protected EasyMonitorView mMonitorViewDown;
    /**
     * Stays null until the afLivePtz listener calls initLivePtzDirection, so each use checks for
     * null first.
     */
    protected DualLiveDirectionOnMonitor mLivePtzDirection;
    @Override
    protected String[] getActions() {
        // Adds these four action strings to the ones the parent class returns.
        String[] actions = new String[]{
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_WIFI_INFO",
                "com.welteren.gcd10000.RET_PTZ_NORMAL"
        };
        return CommonUtils.copyArr(super.getActions(), actions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dual_live_new;
    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee_yellow;
    }
    @Override
    protected void initCollapse() {}

    @Override
    public void setUpView() {
        // Sets the status bar color before the views are looked up.
        ImmersionBar.with(this).statusBarColor(R.color.live_title_color).init();
        rlMarquee = findViewById(R.id.rl_marquee);
        mMonitorView = findViewById(R.id.live_monitor_view);
        mMonitorViewDown = findViewById(R.id.live_monitor_view_down);
        // Asks for the lower monitor's video surface to be layered above the other media surface.
        // Without this, two video surfaces in one window have no defined stacking order.
        mMonitorViewDown.getMonitor().setZOrderMediaOverlay(true);
        layoutChangeScreen = findViewById(R.id.layout_change_screen);
        btnLandscape = findViewById(R.id.btn_live_landscape);
        btnLandscapeBack = findViewById(R.id.land_live_back_btn);
        layoutPtz = findViewById(R.id.layout_dual_live_ptz);
        layoutBottom = findViewById(R.id.live_bottom_layout);
        layoutLandscape = findViewById(R.id.layout_live_landscape);
        layoutLandBottom = findViewById(R.id.layout_landspace_control_bar);
        layoutLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
        layoutLandQuality = findViewById(R.id.land_ll_quality_change);
        layoutLandPtz = findViewById(R.id.land_ptz_control_bar);
        layoutLandRockerView = findViewById(R.id.land_rocker_view);
        layoutZoom = findViewById(R.id.layout_zoom);
        imgLiveRecord = findViewById(R.id.iv_live_record);

        ImageView ivPeopleLand = findViewById(R.id.land_liveview_people_iv);
        ivPeopleLand.setImageResource(R.drawable.live_people_track_selector_48_white);

        // Text labels are hidden unless the device language is Simplified Chinese. resetVideoSize
        // then gives both monitors a 16:9 height stacked vertically.
        showBtnText();

        resetVideoSize();
        resetDualIcon();
    }
    @Override
    public void setUpListeners() {
        super.setUpListeners();
        initMuzzle();
        // Links the zoom tips to the position of the landscape button, but only on low-power or
        // AOV devices.
        layoutZoom.setDeviceInfo(mDeviceInfo);
        if(DeviceUtils.isLowPower(mDeviceInfo) || DeviceUtils.isAOV(mDeviceInfo)){
            addZoomTipsPositionListener(layoutZoom, btnLandscape);
        }

    }

    @Override
    protected void initMonitorDefaultImage() {
        monitorUtils = new MonitorUtils();
        // Sets the placeholder image for each monitor, using index 0 for the top one and 1 for the
        // bottom one.
        monitorUtils.setDefaultMonitorImage(mMonitorView, mDid, 0);
        monitorUtils.setDefaultMonitorImage(mMonitorViewDown, mDid, 1);
    }

    // 变倍条：设置倍数，点击时横屏隐藏控制栏
    private void initZoomScalebar() {
        // Nothing is wired unless the device reports a zoom scale bar. The bar stays hidden until
        // getDigitalMultiple gets a parsed reply.
        if(mDeviceInfo.ZoomScalebar){
            // Every value chosen on the bar is sent to the device through setDigitalMultiple.
            layoutZoom.setListener(multiple -> setDigitalMultiple(multiple));
            layoutZoom.setOnZoomClickListener(() -> {
                // In landscape, a tap on the zoom bar calls setShow(true) and then hide() on the
                // auto-hide controller. That controller only exists after the top player's first
                // onPlaying event.
                if(isLandscape){
                    mLiveAutoHide.setShow(true);
                    mLiveAutoHide.hide();
                }
            });

            getDigitalMultiple();
        }
    }

    protected void initMuzzle() {
        dualLiveMuzzleController = new DualLiveMuzzleController(mRootView);
        // The muzzle's point-picked callback goes straight to sendLinkageCmd.
        dualLiveMuzzleController.setListener(this::sendLinkageCmd);
        // The capability request is asynchronous. The muzzle gets its MSTrackerLinkage value only
        // after the reply comes back.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                dualLiveMuzzleController.setMSTrackerLinkage(dev_cap.MSTrackerLinkage);
            }
        });


    }

    /**
     * Sends a linkage "go to" command for the point (x, y) picked on the muzzle. In landscape the
     * overlay helper is told the drag has finished first. The muzzle is hidden before the request
     * goes out, and the result is shown as a toast for success, timeout or failure.
     */
    private void sendLinkageCmd(int x, int y) {
        if(mOverlayHelper != null && mOverlayHelper.isLandscape()){
            mOverlayHelper.muzzleDragFinish();
        }
        CmdLinkage linkage = new CmdLinkage(mCmdManager);
        String xml = PutXMLString.putLinkageGotoLocal(x, y);
        dualLiveMuzzleController.hide();
        linkage.setLinkageGoto(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onTimeOut() {
                showToast(R.string.request_timeout);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent errorIntent) {
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * When the parent reports a zoom event, this reads the zoom level again so the scale bar
     * matches the device. It does so only on devices that have a scale bar.
     */
    @Override
    protected void zoomCallBack() {
        if(mDeviceInfo.ZoomScalebar){
            getDigitalMultiple();
        }
    }

    //获取多重
    public void getDigitalMultiple() {
        // Asks the device for its zoom state and parses the XML reply into mDigitalMultiple. If
        // the device info has a non-empty ScaleStep, the bar shows the DigitalMultipleDouble
        // field; otherwise it shows DigitalMultiple. The bar becomes visible only after a reply
        // that parses to a non-null value.
        CmdDeviceDigitalMultiple manage = new CmdDeviceDigitalMultiple(mCmdManager);
        manage.getDigitalMultiple(mDid, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mDigitalMultiple = EasyGson.fromXml(responseXml, DigitalMultiple.class);
                if (null != mDigitalMultiple) {
                    if(!TextUtils.isEmpty(mDeviceInfo.ScaleStep)){
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble + "");
                    } else {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                    }
                    layoutZoom.setVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                return super.onResponseStatus(responsestatus, intent);
            }
        });


    }

    /**
     * ScaleStep decides which field carries the new value. With ScaleStep set, a cached
     * DigitalMultiple of "2" and a choice of "1.5", the XML gets model "2" and setting "1.5".
     * Without ScaleStep, model is "1.5" and setting is the cached DigitalMultipleDouble.
     */
    public void setDigitalMultiple(String digitalMultiple) {
        if (mDigitalMultiple == null) {
            return;
        }
        // Both save callbacks dismiss this dialog.
        showCommonDialog();
        String model = digitalMultiple;
        String setting = mDigitalMultiple.DigitalMultipleDouble;
        if(!TextUtils.isEmpty(mDeviceInfo.ScaleStep)){
            model = mDigitalMultiple.DigitalMultiple;
            setting = digitalMultiple;
        }
        String xml = PutXMLString.getDigitalMultipleXml(
                model,
                setting,
                mDigitalMultiple.DeviceDigitalMultipleType, mDigitalMultiple);
        CmdDeviceDigitalMultiple manage = new CmdDeviceDigitalMultiple(mCmdManager);
        manage.setDigitalMultiple(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                // Only a confirmed save updates the cached field that matches the ScaleStep mode.
                // This keeps mDigitalMultiple equal to what the device holds.
                if(!TextUtils.isEmpty(mDeviceInfo.ScaleStep)){
                    mDigitalMultiple.DigitalMultipleDouble = digitalMultiple;
                } else {
                    mDigitalMultiple.DigitalMultiple = digitalMultiple;
                }

            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                // On failure the bar goes back to the cached value, so it no longer shows the
                // rejected choice.
                if(!TextUtils.isEmpty(mDeviceInfo.ScaleStep)){
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble + "");
                } else {
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                }
            }
        } );
    }

    private void showBtnText() {
        if (!LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            findViewById(R.id.btn_live_audio_text).setVisibility(View.GONE);
            findViewById(R.id.btn_live_record_text).setVisibility(View.GONE);
            findViewById(R.id.dual_live_speak_btn).setVisibility(View.GONE);
            findViewById(R.id.btn_live_capture_text).setVisibility(View.GONE);
        }
    }

    /**
     * Gives both monitors a height of screen width × 9 / 16 and puts the lower one directly under
     * the upper one. For example, a 1080-pixel width gives 1080 × 9 / 16 = 607 after integer
     * division, so both heights are 607 and the lower topMargin is also 607.
     */
    private void resetVideoSize() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        mMonitorView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParamsDown = (RelativeLayout.LayoutParams) mMonitorViewDown.getLayoutParams();
        layoutParamsDown.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        layoutParamsDown.topMargin = layoutParams.height;
        mMonitorViewDown.setLayoutParams(layoutParamsDown);
    }

    /**
     * Replaces the landscape toolbar images with dual-channel drawables. CENTER scale type draws
     * each image at its own size instead of stretching it to the view.
     */
    private void resetDualIcon() {
        ImageView btnPlatformLand = findViewById(R.id.land_iv_ptz);
        btnPlatformLand.setBackgroundResource(R.drawable.bg_dual_ptz_select);

        ImageView ivNightLedLand = findViewById(R.id.land_night_led_iv);
        ivNightLedLand.setImageResource(R.drawable.dual_live_night_led_selector_land);

        ImageView ivCaptureLand = findViewById(R.id.land_iv_capture);
        ivCaptureLand.setScaleType(ImageView.ScaleType.CENTER);
        ivCaptureLand.setImageResource(R.drawable.ic_dual_live_capture_land);

        ImageView ivRecordLand = findViewById(R.id.land_iv_record);
        ivRecordLand.setScaleType(ImageView.ScaleType.CENTER);
        ivRecordLand.setImageResource(R.drawable.dual_live_record_selector_land);

        ImageView ivSpeakLand = findViewById(R.id.land_iv_speak);
        ivSpeakLand.setScaleType(ImageView.ScaleType.CENTER);
        ivSpeakLand.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);

        ImageView ivSoundLand = findViewById(R.id.land_iv_sound);
        ivSoundLand.setScaleType(ImageView.ScaleType.CENTER);
        ivSoundLand.setImageResource(R.drawable.dual_live_audio_selector_land);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the lower player is released here, and only when isCanJumpMain() is true.
        if(isCanJumpMain()){
            if(mLivePlayerDown != null) mLivePlayerDown.release();
        }
    }

    @Override
    protected void refreshPage() {
        if(isCanJumpMain()){
            // Reloads the device info by id. If it is no longer in the list, nothing on the page
            // is refreshed.
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            if (null != mDeviceInfo) {
                setCommonTitle(mDeviceInfo.getNickName());

                if (mLiveFunc != null) {
                    mLiveFunc.refreshVideoQuality();
                }

                // The reconnect check runs before audio and speak are restored, and its callback
                // reopens any player that was released.
                reConnectDevice();

                // Audio is reopened only when the stored "default_live_voice" preference is true.
                boolean isAudioOn = getSpBoolean("default_live_voice");
                if (mLiveAudio != null && isAudioOn) {
                    mLiveAudio.openAudio(true);
                }

                refreshSpeak();

                if (mLiveFunc != null) {
                    mLiveFunc.refreshPeopleTrack();
                }
                if(mDualLiveSignal != null){
                    mDualLiveSignal.initData();
                }
            }
        }


    }

    @Override
    protected void initPlayer() {
        // If capabilities were already read or the scale bar flag is already known, the scale bar
        // is set up at once. Otherwise getDevCap reads the capabilities first and sets it up in
        // its callback.
        if(mDeviceInfo.isCapGet || mDeviceInfo.ZoomScalebar) {
            initZoomScalebar();
        } else {
            getDevCap();
        }

        // The record button is shown from the disk listener. post() applies the change on the
        // view's UI thread, whatever thread the listener runs on.
        DeviceDiskUtils.getInstance().setListener(() -> {
            if (imgLiveRecord != null) {
                imgLiveRecord.post(() -> UIUtils.setVisibility(imgLiveRecord, true));
            }
        });
        DeviceDiskUtils.getInstance().init(mContext, mCmdManager, mCmdHandler, mDid);
        DevicesManage.getInstance().audioPlayOnlyChannel(0);
        // The top player uses the activity's channel and the bottom one is fixed to channel 1.
        // Both must exist before the callbacks below run, because those callbacks call
        // refreshCodeRate on both without a null check.
        mLivePlayer = new LivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.init();
        mLivePlayerDown = new LivePlayer(mRootView, mMonitorViewDown, 1);
        mLivePlayerDown.init();
        // Only the top player reports play events, so the setup below follows channel mChannel and
        // not channel 1.
        mLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
            @Override
            public void onPlaying() {
                // On low-power devices the controllers are created on the first playing event if
                // PTZ does not exist yet.
                if(mDeviceInfo.isLowPower && mLivePtz == null){
                    initController(mRootView);
                }
                if (mLiveAutoHide == null) {
                    mLiveAutoHide = new DualLiveAutoHide(mRootView);
                    mLiveAutoHide.init();
                }
                showMarquee();
                // The gesture helper is created only if the screen is in portrait at that moment.
                // Its monitor tap toggles the muzzle and refreshes the code rate on both players.
                if (mLiveGesture == null && !isLandscape) {
                    mLiveGesture = new DualLiveGesture(mRootView);
                    mLiveGesture.init();
                    mLiveGesture.setOnClickMonitorListener(() -> {
                        dualLiveMuzzleController.changeMuzzleVisible();
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                    });

                }
            }

            @Override
            public void onStop() {
                // When the top stream stops, any recording in progress is stopped.
                if (mLiveRecord != null) {
                    mLiveRecord.stopRecord();
                }
            }
        });
    }

    @Override
    protected void initControllerAfterCap(View rootView) {
        // Order of setup: signal, PTZ, AF PTZ, audio, record, speak, capture, mobile-data tips,
        // then power config. The function controller and the direction overlay come later, when
        // the AF PTZ listener fires.
        initSignal(rootView);

        mLivePtz = new DualLivePtz(rootView);
        mLivePtz.init();
        afLivePtz = new AfLivePtz(rootView);
        // mLiveFunc and mLivePtzDirection are created only when this listener fires. Until then
        // the code elsewhere sees them as null.
        afLivePtz.setAfLivePtzListener(() -> {
            initFunc(rootView);
            initLivePtzDirection();
        });
        // Closing the AF PTZ panel also hides the on-screen direction overlay.
        afLivePtz.setAfLiveCloseListener(() -> {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(false);
            }
        });
        afLivePtz.init();

        initAudio(rootView);

        mLiveRecord = new DualLiveRecord(rootView);
        mLiveRecord.init();

        initSpeak();

        // Capture is given the lower monitor view, not the top one.
        mLiveCapture = new DualLiveCapture(rootView, mMonitorViewDown);
        mLiveCapture.init();

        liveMobileDataTips = new LiveMobileDataTips(rootView);
        liveMobileDataTips.init();

        getPowerConfig();



    }

    protected void initSignal(View rootView) {
        // The signal controller gets commonTitle, and refreshPage later calls initData on it
        // again.
        mDualLiveSignal = new DualLiveSignal(rootView, commonTitle);
        mDualLiveSignal.init();
    }

    @Override
    protected void initAudio(View rootView) {
        mLiveAudio = new DualLiveAudio(rootView);
        mLiveAudio.init();
    }

    @Override
    protected void initLiveSpeak(boolean isFullDuplex) {
        if (isFullDuplex) {
            mLiveSpeakFullDuplex = new DualLiveNewSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new DualLiveSpeak(mRootView);
            mLiveSpeak.init();
        }
        initSpeakImg(isFullDuplex);
    }

    protected void initSpeakImg(boolean isFullDuplex) {
        ImageView ivSpeak = findViewById(R.id.btn_live_speak);
        ivSpeak.setImageResource(R.drawable.dual_live_mic_selector);
        ivSpeak.setSelected(isFullDuplex);
    }

    @Override
    protected void refreshSpeak() {

        FullDuplexChecker checker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        checker.check(isFullDuplex -> {
            if (mIsFullDuplex != isFullDuplex) {
                TextView tvSpeak = findViewById(R.id.dual_live_speak_btn);
                if (isFullDuplex) {
                    tvSpeak.setText(R.string.click_to_speak);
                } else {
                    tvSpeak.setText(R.string.press_to_speak);
                }
            }

            initSpeakImg(isFullDuplex);

            // Going from full to half duplex creates the press-to-talk controller if it does not
            // exist, or switches the existing one back. Going from half to full creates the
            // full-duplex controller if needed and switches an existing press-to-talk one over.
            // The new mode is stored last, so each comparison uses the previous answer.
            if (mIsFullDuplex && !isFullDuplex) {
                if (mLiveSpeak == null) {
                    mLiveSpeak = new DualLiveSpeak(mRootView);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.switchToFullDuplex(false);
                }
            } else if (!mIsFullDuplex && isFullDuplex) {
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new DualLiveNewSpeakFullDuplex(mRootView);
                    mLiveSpeakFullDuplex.init();
                }
                if (mLiveSpeak != null)
                    mLiveSpeak.switchToFullDuplex(true);
            }

            mIsFullDuplex = isFullDuplex;
        });
    }

    @Override
    protected void initFunc(View rootView) {
        mLiveFunc = getLiveFunc(rootView);

        mLiveFunc.init();
        // A quality change refreshes the code rate on both players. Only the top player's quality
        // is saved.
        mLiveFunc.setVideoQualitySetCallback(position -> {
            if (mLivePlayer != null) {
                mLivePlayer.refreshCodeRate();
                saveQuality(mLivePlayer.getQuality());
            }
            if(mLivePlayerDown != null){
                mLivePlayerDown.refreshCodeRate();
            }
        });
    }

    /**
     * Factory that subclasses can override. initLivePtzDirection wires the PTZ click only when the
     * result is a DualLiveController.
     */
    protected LiveFunc getLiveFunc(View rootView) {
        return new DualLiveController(rootView);
    }

    private void initLivePtzDirection() {
        // The direction overlay starts hidden and becomes visible only after a PTZ click that
        // passes the battery check.
        mLivePtzDirection = new DualLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);
        LogUtils.e("TAG", "mLiveFunc = "+mLiveFunc);
        if(mLiveFunc != null && mLiveFunc instanceof DualLiveController){
            ((DualLiveController)mLiveFunc).setOnClickPtzListener(view -> {
                //低功耗电量判断
                //电量不高于20%时，提示：设备电量低，无法使用云台功能
                if(mPower != null){
                    // Reads the battery percentage from mPower. At 20 or below the PTZ panel stays
                    // closed and a toast is shown, so "20" is blocked and "21" opens the panel. If
                    // mPower is null, the check is skipped.
                    int power = Integer.parseInt(mPower.CurrentPowerPercentage);
                    if(power <= 20){
                        showToast(R.string.device_battery_level_is_too_low_ptz);
                        return;
                    }
                }

                afLivePtz.showPtz();
                mLivePtzDirection.show(true);
            });
        }
        // The back button hides the portrait PTZ panel together with its direction overlay.
        findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener(view -> {
            UIUtils.setVisible(layoutPtz, false);
            mLivePtzDirection.show(false);
        });

    }

    @Override
    protected void landscape() {
        if(mLiveCapture != null){
            ((DualLiveCapture)mLiveCapture).setLand(true);
        }

        if (mLiveSpeak != null) {
            ((DualLiveSpeak) mLiveSpeak).setLand(true);
        }

        if(dualLiveMuzzleController != null) {
            dualLiveMuzzleController.landscape();
        }

        MyApplication.showOrHideFullScreen((Activity) mContext, true);
        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }
        if (mLivePtz != null) {
            mLivePtz.landscape();
        }
        // When AF PTZ exists, the landscape electronic zoom and focus buttons are hidden.
        if (afLivePtz != null) {
            findViewById(R.id.land_ptz_electronic_zoom).setVisibility(View.GONE);
            findViewById(R.id.land_ptz_focus).setVisibility(View.GONE);
        }
        if (mLivePtzDirection != null) {
            mLivePtzDirection.show(false);
        }

        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(layoutChangeScreen, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);

        // The overlay helper is created on the first switch to landscape and reused after that. It
        // receives both monitors and the muzzle controller.
        if(mOverlayHelper == null){
            mOverlayHelper = new OverlayViewHelper(mMonitorView, mMonitorViewDown, mRootView);
            mOverlayHelper.setDualLiveMuzzleController(dualLiveMuzzleController);
            mOverlayHelper.setOnViewChangeListener(() -> {
                // Each view change flips channelLarge. Going to false hides and deselects the
                // landscape PTZ button and hides the PTZ bar, rocker and zoom bar. Going back to
                // true shows the PTZ button again, and shows the zoom bar only if a zoom state was
                // read.
                if(!channelLarge){
                    channelLarge = true;
                    findViewById(R.id.land_iv_ptz).setVisibility(View.VISIBLE);
                    if(mDigitalMultiple != null){
                        layoutZoom.setVisibility(View.VISIBLE);
                    }
                } else {
                    channelLarge = false;
                    UIUtils.setVisibility(layoutLandPtz, false);
                    UIUtils.setVisibility(layoutLandRockerView, false);
                    findViewById(R.id.land_iv_ptz).setVisibility(View.GONE);
                    findViewById(R.id.land_iv_ptz).setSelected(false);
                    layoutZoom.setVisibility(View.GONE);
                }
                mLivePlayer.refreshCodeRate();
                mLivePlayerDown.refreshCodeRate();
            });

            mOverlayHelper.setOnMonitorClickListener(new OverlayViewHelper.OnMonitorClickListener() {
                @Override
                public void onMonitorClick() {
                    // In landscape a tap toggles the landscape controls and the top code-rate
                    // overlay. The lower overlay follows only while the lower monitor is visible
                    // and is forced off otherwise. Auto-hide starts when the controls appear and
                    // stops when they hide.
                    if(isLandscape){
                        boolean isVisible = layoutLandscape.getVisibility() == View.VISIBLE;
                        UIUtils.setVisibility(layoutLandscape, !isVisible);
                        mMonitorView.showCodeRate(!isVisible);
                        if(mMonitorViewDown.getVisibility() == View.VISIBLE){
                            mMonitorViewDown.showCodeRate(!isVisible);
                        } else {
                            mMonitorViewDown.showCodeRate(false);
                        }
                        if (mLiveAutoHide != null) {
                            if(!isVisible){
                                mLiveAutoHide.start();
                            } else {
                                mLiveAutoHide.stop();
                            }
                        }
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        return;
                    }
                    dualLiveMuzzleController.changeMuzzleVisible();
                    // In portrait the new code-rate state is taken from the top monitor and
                    // applied to both monitors. The change-screen layout is shown only while the
                    // code rate is shown.
                    boolean isCodeRateVisible = mMonitorView.isCodeRateVisible();
                    mMonitorView.showCodeRate(!isCodeRateVisible);
                    mMonitorViewDown.showCodeRate(!isCodeRateVisible);
                    mLivePlayer.refreshCodeRate();
                    mLivePlayerDown.refreshCodeRate();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutChangeScreen.setVisibility(!isCodeRateVisible ? View.VISIBLE : View.GONE);
                        }
                    });
                    if (mLiveAutoHide != null) {
                        if(!isCodeRateVisible){
                            mLiveAutoHide.start();
                        } else {
                            mLiveAutoHide.stop();
                        }
                    }
                }

                @Override
                public boolean onMonitorFling(MotionEvent e1, MotionEvent e2) {
                    // Flings go to the gesture helper unless the muzzle is in its landscape mode.
                    // Otherwise the method returns true without handling them.
                    if(mLiveGesture != null && !dualLiveMuzzleController.isLandscapeMuzzle()){
                        return mLiveGesture.handlerFling(e1, e2);
                    }
                    return true;
                }
            });
        }

        // Runs on every switch to landscape, including when the helper already exists.
        mOverlayHelper.landscape();

        if(layoutZoom != null){
            layoutZoom.landscape();
        }
    }

    @Override
    protected void portrait() {
        // The zoom bar comes back only if a zoom state was read.
        if(mDigitalMultiple != null){
           layoutZoom.setVisibility(View.VISIBLE);
        }
        ((DualLiveCapture)mLiveCapture).setLand(false);
        if (mLiveSpeak != null) {
            ((DualLiveSpeak) mLiveSpeak).setLand(false);
        }
        MyApplication.showOrHideFullScreen((Activity) mContext, false);

        // Hides every landscape panel and clears the PTZ selection, so the next landscape switch
        // starts with PTZ off.
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        findViewById(R.id.land_iv_ptz).setSelected(false);

        UIUtils.setVisibility(commonTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(layoutChangeScreen, true);

        // If the portrait PTZ panel was open, its direction overlay is shown again, because
        // landscape hid it.
        if (layoutPtz.getVisibility() == View.VISIBLE) {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(true);
            }
        }
        if(mOverlayHelper != null){
            mOverlayHelper.portrait();
        }

        // Restarts auto-hide in portrait.
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }

        dualLiveMuzzleController.portrait();
        layoutZoom.portrait();

    }

    @Override
    public void onPositiveDisconnect() {
        super.onPositiveDisconnect();
        // Fully releases both players after resetStatus.
        releaseWhenDisconnect();
    }

    @Override
    public void on4gPlayLimitTime() {
        super.on4gPlayLimitTime();
        // Keeps the registration and passes needClear as false. on4gPlayAgain reopens both players
        // without registering again.
        releaseWhenDisconnectConstantElect(false);
    }

    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        if (mLivePlayer != null) {
            mLivePlayer.openStreamWithoutReg();
        }
        if(mLivePlayerDown != null){
            mLivePlayerDown.openStreamWithoutReg();
        }
    }

    @Override
    public void onOffline(int nType) {
        super.onOffline(nType);
        // Low-power devices get a full release. Other devices keep the registration and clear with
        // needClear set to true.
        if (mDeviceInfo != null && mDeviceInfo.isLowPower) {
            releaseWhenDisconnect();
        } else {
            releaseWhenDisconnectConstantElect(true);
        }
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        // After a live re-login, both players reopen without registering again, which mirrors how
        // they were released.
        if (mLivePlayer != null) {
            mLivePlayer.openStreamWithoutReg();
        }
        if(mLivePlayerDown != null){
            mLivePlayerDown.openStreamWithoutReg();
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        releaseWhenDisconnect();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        // Audio is closed first. If there is no top player, the activity finishes, but the lower
        // player is still reopened if it exists.
        if (mLiveAudio != null) {
            mLiveAudio.openAudio(false);
        }
        if (mLivePlayer != null) {
            mLivePlayer.openStream();
        } else {
            finish();
        }
        if(mLivePlayerDown != null){
            mLivePlayerDown.openStream();
        }
    }

    @Override
    public void onLowPowerLoginFail(int nType) {
        super.onLowPowerLoginFail(nType);
        // Stops speak, audio and recording, then shows the disconnect state on both monitors.
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.mMonitorView.showDisconnect();
        }
        if(mLivePlayerDown != null){
            mLivePlayerDown.mMonitorView.showDisconnect();
        }
    }

    private void resetStatus() {
        // runOnUiThread runs this at once on the UI thread, or posts it from any other thread.
        // When posted, the caller may release the players before these stops run. Only the speak
        // controller that matches mIsFullDuplex is released.
        runOnUiThread(() -> {
            if (mIsFullDuplex) {
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
            } else {
                if (mLiveSpeak != null && mLiveSpeak.isSpeak()) {
                    mLiveSpeak.release();
                }
            }
            if (mLiveAudio != null && mLiveAudio.isAudioOpen()) {
                mLiveAudio.openAudio(false);
            }
            if (mLiveRecord != null && mLiveRecord.isRecord()) {
                mLiveRecord.stopRecord();
            }
        });
    }

    /**
     * Full release of both players, used for disconnect, sleep and offline on low-power devices.
     */
    private void releaseWhenDisconnect() {
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.release();
        }
        if(mLivePlayerDown != null){
            mLivePlayerDown.release();
        }
    }
    
    /**
     * Releases both players without unregistering. needClear is passed through to each player
     * unchanged.
     */
    private void releaseWhenDisconnectConstantElect(boolean needClear) {
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.releaseWithoutUnReg(needClear);
        }
        if(mLivePlayerDown != null){
            mLivePlayerDown.releaseWithoutUnReg(needClear);
        }
    }

    protected void reConnectDevice() {
        LogUtils.e("dual_", "connectDevice");
        // Sets up the shared ReConnectManager with this screen's callbacks, then checkFirst starts
        // the check for this device. onDestroy destroys the manager before the parent is torn
        // down.
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                // On success, only players marked as released are reopened, so a stream that is
                // still running is left alone.
                if (mLivePlayer != null && mLivePlayer.isRelease()) {
                    mLivePlayer.openStream();
                }
                if(mLivePlayerDown != null && mLivePlayerDown.isRelease()){
                    mLivePlayerDown.openStream();
                }
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                // A failed reconnect and a timeout both show the connect-failed state on both
                // monitors.
                if (mLivePlayer != null) {
                    mLivePlayer.showConnectFailed();
                }
                if(mLivePlayerDown != null){
                    mLivePlayerDown.showConnectFailed();
                }
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                if (mLivePlayer != null) {
                    mLivePlayer.showConnectFailed();
                }
                if(mLivePlayerDown != null){
                    mLivePlayerDown.showConnectFailed();
                }
            }
        }).checkFirst(mDid);
    }

    @Override
    protected void onDestroy() {
        ReConnectManager.getInstance().destroy();
        super.onDestroy();
    }

    private void getDevCap() {
        // Once capabilities arrive, the scale bar is set up if device info is present.
        // initZoomScalebar checks ZoomScalebar again, so the bar is wired only if that flag is
        // true at that moment.
        DeviceCapCallback deviceCapCallback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                if(dev_cap != null && mDeviceInfo != null){
                    initZoomScalebar();
                }
            }
        };
        // IPC devices use the overload without a channel argument. Other devices pass 1 as an
        // extra argument.
        if(DeviceUtils.isIPC(mDeviceInfo)){
            DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(mDid, mCmdManager, mCmdHandler, deviceCapCallback);
        } else {
            DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(mDid, 1, mCmdManager, mCmdHandler, deviceCapCallback);
        }
    }

    @Override
    protected void disableMonitorZoom() {
        // On scale-bar devices, zoom is also turned off on the lower monitor by clearing its
        // support_zoom_temp flag.
        super.disableMonitorZoom();
        if(mDeviceInfo != null && mDeviceInfo.ZoomScalebar){
            mMonitorViewDown.getMonitor().support_zoom_temp = false;
        }
    }
}

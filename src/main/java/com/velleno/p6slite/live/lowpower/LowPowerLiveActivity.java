/*
 * Runs the live view screen for a low-power camera on top of the shared LiveActivity base.
 * initPlayer either fetches device capabilities or sets up the digital zoom bar at once, then
 * builds the player. The player's first onPlaying builds the controllers, and
 * initControllerAfterCap wires signal, PTZ, function bar, audio, record, speak and capture in a
 * fixed order. Disconnect, offline and sleep stop speak, audio and recording and release the
 * stream, and the reconnect callbacks reopen it. A second group of methods manages a watch-care
 * preset at position 255 with a local snapshot and database row, plus a calibration command whose
 * 30-second countdown runs through a Timer and a main-thread Handler.
 */
package com.velleno.p6slite.live.lowpower;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.cmd.system.CmdDeviceDigitalMultiple;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.controller.LowPowerLiveSpeak;
import com.velleno.p6slite.live.controller.ptz.LivePtz;
import com.velleno.p6slite.live.dual.controller.DualLiveAudio;
import com.velleno.p6slite.live.dual.controller.DualLiveNewSpeakFullDuplex;
import com.velleno.p6slite.live.dual.controller.DualLiveRecord;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveDirectionOnMonitor;
import com.velleno.p6slite.live.lowpower.controller.LowPowerLiveCapture;
import com.velleno.p6slite.live.lowpower.controller.LowPowerLiveFunc;
import com.velleno.p6slite.live.lowpower.controller.LowPowerLiveGesture;
import com.velleno.p6slite.live.lowpower.controller.LowPowerLiveSignal;
import com.velleno.p6slite.live.lowpower.controller.ptz.LowPowerLivePtz;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.WatchCarePresetAttributeInfo;
import com.velleno.p6slite.model.WatchCarePresetInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.WifiCustomDialog;
import com.velleno.p6slite.view.ZoomView;
import com.velleno.p6slite.view.widget.AIOTPeopleTrackView;

import java.util.Timer;
import java.util.TimerTask;

public class LowPowerLiveActivity extends LiveActivity {
    /**
     * Battery state. When present, its CurrentPowerPercentage is parsed as an integer, and a value
     * of 20 or less stops the PTZ panel from opening.
     */
    protected POWER_MANAGEMENT mPower;
    /**
     * portrait() checks whether layoutPtz is visible to decide if the direction overlay should
     * come back after returning from landscape.
     */
    protected View layoutPtz, layoutNursing;
    /**
     * On-screen direction overlay. It starts hidden, is hidden on landscape, and is shown again in
     * portrait only while layoutPtz is visible.
     */
    protected DualLiveDirectionOnMonitor mLivePtzDirection;
    /**
     * Typed copy of the function controller, set in getLiveFunc. onDestroy uses it to release the
     * controller, and onActivityResult uses it to hand back polygon or people-detect results.
     */
    private LowPowerLiveFunc mLowPowerLiveFunc;
    private ZoomView layoutZoom;

    /**
     * Last zoom reading parsed from the device, or null until a response parses.
     * setDigitalMultiple ignores slider moves while this is null. Its fields change only after a
     * successful save, so a failed save can roll the slider back to them.
     */
    private DigitalMultiple mDigitalMultiple;
    /**
     * The field shares its class's simple name. Java resolves LowPowerLiveSignal.initData() to
     * this field, while new LowPowerLiveSignal(...) still refers to the class.
     */
    private LowPowerLiveSignal LowPowerLiveSignal;

    @Override
    protected String[] getActions() {
        // Passes the parent's actions and four more broadcast actions to CommonUtils.copyArr, and
        // the result is this screen's action list.
        return CommonUtils.copyArr(super.getActions(), new String[]{
                "com.welteren.gcd10000.RET_GET_NETCFG", "com.welteren.gcd10000.RET_GET_NETWORK_INFO"
                , "com.welteren.gcd10000.RET_GET_WIFI_INFO", "com.welteren.gcd10000.RET_PTZ_NORMAL"
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_live;
    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee_yellow;
    }

    @Override
    public void setUpView() {
        ImmersionBar.with(this).statusBarColor(R.color.live_title_color).init();
        rlMarquee = findViewById(R.id.rl_marquee);
        mMonitorView = findViewById(R.id.live_monitor_view);
        btnLandscape = findViewById(R.id.btn_live_landscape);
        btnLandscapeBack = findViewById(R.id.land_live_back_btn);
        layoutPtz = findViewById(R.id.layout_dual_live_ptz);
        layoutNursing = findViewById(R.id.layout_dual_live_nursing);
        layoutBottom = findViewById(R.id.live_bottom_layout);
        layoutLandscape = findViewById(R.id.layout_live_landscape);
        layoutLandBottom = findViewById(R.id.layout_landspace_control_bar);
        layoutLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
        layoutLandQuality = findViewById(R.id.land_ll_quality_change);
        layoutLandPtz = findViewById(R.id.land_ptz_control_bar);
        layoutLandRockerView = findViewById(R.id.land_rocker_view);
        // layoutZoom becomes visible only once a zoom reading arrives in getDigitalMultiple, or in
        // portrait() when mDigitalMultiple is already set.
        layoutZoom = findViewById(R.id.layout_zoom);

        ((ImageView) findViewById(R.id.land_liveview_people_iv)).setImageResource(R.drawable.live_people_track_selector_48_white);

        // Hides the text labels under the bottom buttons unless the app language is Simplified
        // Chinese.
        showBtnText();
        // Gives the monitor its 16:9 portrait size as soon as the views are bound.
        changePortraitMonitor();

        // Replaces the landscape bar icons with their dual-style drawables.
        resetDualIcon();
    }

    @Override
    public void setUpListeners() {
        // The parent's listeners are set up first. db is created here and must exist before any
        // watch-care preset is added, deleted or looked up.
        super.setUpListeners();
        db = new DatabaseManager(mContext);
        layoutZoom.setDeviceInfo(mDeviceInfo);
    }

    /**
     * Runs only when the device reports ZoomScalebar. It is reached directly from initPlayer, or
     * from the getDevCap success callback once capabilities arrive.
     */
    private void initZoomScalebar() {
        if (mDeviceInfo.ZoomScalebar) {
            // Shifts the landscape button 52dp in from the right edge to make room for the zoom
            // bar.
            changeBtnLandscape();
            addZoomTipsPositionListener(layoutZoom, btnLandscape);
            // Each multiple chosen on the slider goes to the device through setDigitalMultiple.
            layoutZoom.setListener(multiple -> {
                setDigitalMultiple(multiple);
            });
            // In landscape, a tap on the zoom bar marks the controls as shown and then calls hide
            // on the auto-hide controller.
            layoutZoom.setOnZoomClickListener(() -> {
                if (isLandscape) {
                    mLiveAutoHide.setShow(true);
                    mLiveAutoHide.hide();
                }
            });
            // The bar is shown only after this query's response parses into a DigitalMultiple.
            getDigitalMultiple();
        }
    }

    protected void changeBtnLandscape() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnLandscape.getLayoutParams();
        layoutParams.rightMargin = ScreenUtils.dip2px(mContext, 52);
        btnLandscape.setLayoutParams(layoutParams);
    }

    /**
     * Queries the current zoom multiple and parses the XML reply. When mDeviceInfo.ScaleStep is
     * non-empty, the slider gets DigitalMultipleDouble; otherwise it gets DigitalMultiple.
     * Appending "" turns either into a string. zoomCallBack calls this again to resync.
     */
    public void getDigitalMultiple() {
        CmdDeviceDigitalMultiple cmdDeviceDigitalMultiple = new CmdDeviceDigitalMultiple(mCmdManager);
        cmdDeviceDigitalMultiple.getDigitalMultiple(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseServerString, Intent intent) {
                // A reply that does not parse leaves mDigitalMultiple null and the bar unchanged,
                // so later slider moves are ignored.
                mDigitalMultiple = EasyGson.fromXml(responseServerString, DigitalMultiple.class);
                if (mDigitalMultiple != null) {
                    if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble + "");
                    } else {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                    }
                    layoutZoom.setVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }

    /**
     * Builds the zoom XML from the new slider value and the cached reading. Example: with
     * ScaleStep "0.5" and slider "2.5", DigitalMultipleDouble becomes "2.5" and DigitalMultiple
     * keeps its cached value. With an empty ScaleStep and slider "3", DigitalMultiple becomes "3"
     * and DigitalMultipleDouble is kept.
     */
    public void setDigitalMultiple(String multiple) {
        if(mDigitalMultiple == null){
            return;
        }
        // The progress dialog opened here is dismissed in both the success and the failure
        // callback.
        showCommonDialog();
        String digitalMultiple;
        String digitalMultipleDouble;
        if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
            digitalMultiple = mDigitalMultiple.DigitalMultiple;
            digitalMultipleDouble = multiple;
        } else {
            digitalMultiple = multiple;
            digitalMultipleDouble = mDigitalMultiple.DigitalMultipleDouble;
        }
        // The device type and the whole cached object go along with the two values, so the fields
        // the user did not change are written back as they were.
        String xmlString = PutXMLString.getDigitalMultipleXml(digitalMultiple, digitalMultipleDouble, mDigitalMultiple.DeviceDigitalMultipleType, mDigitalMultiple);
        CmdDeviceDigitalMultiple cmdDeviceDigitalMultiple = new CmdDeviceDigitalMultiple(mCmdManager);
        cmdDeviceDigitalMultiple.setDigitalMultiple(mDid, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                // The cache is updated only after the device confirms, and the same ScaleStep test
                // picks which field gets the new value.
                if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                    mDigitalMultiple.DigitalMultipleDouble = multiple;
                } else {
                    mDigitalMultiple.DigitalMultiple = multiple;
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                // The cache still holds the previous value, so writing it back moves the slider to
                // where the device actually is.
                if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble + "");
                } else {
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                }
            }
        });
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
     * Swaps each landscape control to its dual drawable. ScaleType.CENTER draws these images at
     * their own size, without scaling, centred in the view.
     */
    private void resetDualIcon() {
        ((ImageView) findViewById(R.id.land_iv_ptz)).setBackgroundResource(R.drawable.bg_dual_ptz_select);
        ((ImageView) findViewById(R.id.land_night_led_iv)).setImageResource(R.drawable.dual_live_night_led_selector_land);
        ImageView iv_capture = findViewById(R.id.land_iv_capture);
        iv_capture.setScaleType(ImageView.ScaleType.CENTER);
        iv_capture.setImageResource(R.drawable.ic_dual_live_capture_land);
        ImageView iv_record = findViewById(R.id.land_iv_record);
        iv_record.setScaleType(ImageView.ScaleType.CENTER);
        iv_record.setImageResource(R.drawable.dual_live_record_selector_land);
        ImageView iv_speak = findViewById(R.id.land_iv_speak);
        iv_speak.setScaleType(ImageView.ScaleType.CENTER);
        iv_speak.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);
        ImageView iv_sound = findViewById(R.id.land_iv_sound);
        iv_sound.setScaleType(ImageView.ScaleType.CENTER);
        iv_sound.setImageResource(R.drawable.dual_live_audio_selector_land);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCanJumpMain();
    }

    @Override
    protected void refreshPage() {
        if (!isCanJumpMain()) {
            return;
        }
        // When the device id is no longer found in FList, mDeviceInfo becomes null and every
        // refresh step below is skipped.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (mDeviceInfo != null) {
            setCommonTitle(mDeviceInfo.getNickName());

            if (mLiveFunc != null) {
                mLiveFunc.refreshVideoQuality();
            }

            reConnectDevice();

            boolean isAudioOpen = getSpBoolean("default_live_voice");
            if (mLiveAudio != null && isAudioOpen) {
                mLiveAudio.openAudio(true);
            }
            refreshSpeak();

            if (mLiveFunc != null) {
                mLiveFunc.refreshPeopleTrack();
            }
            // The PTZ controller is released on every refresh, not only on disconnect.
            if (mLivePtz != null) {
                mLivePtz.release();
            }
            if (LowPowerLiveSignal != null) {
                LowPowerLiveSignal.initData();
            }
        }
    }

    /**
     * An empty body that does not call super, so none of the parent's collapse behaviour runs on
     * this screen.
     */
    @Override
    protected void initCollapse() {
    }

    /**
     * When capabilities have not been fetched and the zoom flag is off, capabilities are requested
     * first and the zoom bar is set up in their callback. Otherwise the zoom bar is set up right
     * away. The player is then created and initialised for mChannel.
     */
    @Override
    protected void initPlayer() {
        if (!mDeviceInfo.isCapGet && !mDeviceInfo.ZoomScalebar) {
            getDevCap();
        } else {
            initZoomScalebar();
        }
        // Audio playback is limited to channel 0 before the player is created.
        DevicesManage.getInstance().audioPlayOnlyChannel(0);
        mLivePlayer = new LivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.init();
        mLivePlayer.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {
            @Override
            public void onOpenStreamSuccess(String data, Intent intent) {
                // The stream-open result extra is compared with one fixed code, and only that code
                // brings up the update-tips dialog.
                String result = intent.getStringExtra("result");
                if ("-1859583995".equals(result)) {
                    showUpdateTipsDialog();
                }
            }

            @Override
            public void onOpenStreamTimeOut() {
            }
        });
        mLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
            @Override
            public void onPlaying() {
                // onPlaying can fire more than once, so each step is guarded by a null check and
                // runs only the first time. mLivePtz is assigned in initControllerAfterCap, so a
                // null value means the controllers have not been built yet.
                if (mDeviceInfo.isLowPower && mLivePtz == null) {
                    initController(mRootView);
                }
                if (mLiveAutoHide == null) {
                    mLiveAutoHide = new LiveAutoHide(mRootView);
                    mLiveAutoHide.init();
                }
                showMarquee();

                if (liveGesture == null) {
                    // The gesture controller is created only when playback starts in portrait. If
                    // it starts in landscape, the controller stays null until a later onPlaying in
                    // portrait.
                    if (!isLandscape) {
                        liveGesture = getLiveGesture(mRootView);
                        liveGesture.init();
                        // A tap on the monitor refreshes the displayed code rate.
                        liveGesture.setOnClickMonitorListener(() -> mLivePlayer.refreshCodeRate());
                    }
                }
            }

            @Override
            public void onStop() {
                // A stopped stream ends any recording in progress.
                if (mLiveRecord != null) {
                    mLiveRecord.stopRecord();
                }
            }
        });
    }

    /**
     * Protected factory, so a subclass can supply its own gesture controller.
     */
    protected LiveGesture getLiveGesture(View rootView) {
        return new LowPowerLiveGesture(rootView);
    }

    /**
     * Protected factory, so a subclass can supply its own PTZ controller.
     */
    protected LivePtz getLivePtz(View rootView) {
        return new LowPowerLivePtz(rootView);
    }

    /**
     * The order matters. initFunc must run before initLivePtzDirection, because that method
     * attaches the PTZ click listener to mLiveFunc. The power configuration is requested last,
     * after every controller exists.
     */
    @Override
    protected void initControllerAfterCap(View rootView) {
        initSignal(rootView);
        mLivePtz = getLivePtz(rootView);
        mLivePtz.init();
        initFunc(rootView);
        initLivePtzDirection();
        initAudio(rootView);
        mLiveRecord = new DualLiveRecord(rootView);
        mLiveRecord.init();
        initSpeak();
        mLiveCapture = new LowPowerLiveCapture(rootView);
        mLiveCapture.init();
        liveMobileDataTips = new LiveMobileDataTips(rootView);
        liveMobileDataTips.init();
        getPowerConfig();
    }

    /**
     * Builds the signal controller with the title view. refreshPage later calls initData on it.
     */
    protected void initSignal(View rootView) {
        LowPowerLiveSignal = new LowPowerLiveSignal(mRootView, commonTitle);
        LowPowerLiveSignal.init();
    }

    @Override
    protected void initAudio(View rootView) {
        mLiveAudio = new DualLiveAudio(rootView);
        mLiveAudio.init();
    }

    /**
     * Builds only the speak controller that matches the duplex mode, then sets the mic icon to
     * match.
     */
    @Override
    protected void initLiveSpeak(boolean isFullDuplex) {
        if (isFullDuplex) {
            mLiveSpeakFullDuplex = new DualLiveNewSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new LowPowerLiveSpeak(mRootView);
            mLiveSpeak.init();
        }
        initSpeakImg(isFullDuplex);
    }

    /**
     * The selected state of the mic selector tells full duplex (selected) from half duplex (not
     * selected).
     */
    protected void initSpeakImg(boolean isFullDuplex) {
        ImageView speakImgView = findViewById(R.id.btn_live_speak);
        speakImgView.setImageResource(R.drawable.dual_live_mic_selector);
        speakImgView.setSelected(isFullDuplex);
    }

    /**
     * Asks the device for its duplex mode and compares the answer with mIsFullDuplex. The button
     * text changes only when the mode changed. Example: if mIsFullDuplex is true and the check
     * returns false, a half-duplex controller is created, or the existing one is switched out of
     * full duplex. The new value is stored last because both branches compare against the old one.
     */
    @Override
    protected void refreshSpeak() {
        FullDuplexChecker fullDuplexChecker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        fullDuplexChecker.check(isFullDuplex -> {
            if (mIsFullDuplex != isFullDuplex) {
                TextView dualLiveSpeakBtn = findViewById(R.id.dual_live_speak_btn);
                if (isFullDuplex) {
                    dualLiveSpeakBtn.setText(R.string.click_to_speak);
                } else {
                    dualLiveSpeakBtn.setText(R.string.press_to_speak);
                }
            }
            initSpeakImg(isFullDuplex);
            if (mIsFullDuplex && !isFullDuplex) {
                if (mLiveSpeak == null) {
                    mLiveSpeak = new LowPowerLiveSpeak(mRootView);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.switchToFullDuplex(false);
                }
            }
            else if(!mIsFullDuplex && isFullDuplex) {
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new DualLiveNewSpeakFullDuplex(mRootView);
                    mLiveSpeakFullDuplex.init();
                }
                if (mLiveSpeak != null) {
                    mLiveSpeak.switchToFullDuplex(true);
                }
            }
            mIsFullDuplex = isFullDuplex;
        });
    }

    /**
     * When the user picks a video quality, the player refreshes its code rate and the player's
     * current quality is saved.
     */
    @Override
    protected void initFunc(View rootView) {
        mLiveFunc = getLiveFunc(rootView);
        mLiveFunc.init();
        mLiveFunc.setVideoQualitySetCallback(index -> {
            if (mLivePlayer != null) {
                mLivePlayer.refreshCodeRate();
                saveQuality(mLivePlayer.getQuality());
            }
        });
    }

    /**
     * Keeps a typed reference so the methods of this class that need LowPowerLiveFunc can reach it
     * without a cast.
     */
    protected LiveFunc getLiveFunc(View rootView) {
        mLowPowerLiveFunc = new LowPowerLiveFunc(rootView);
        return mLowPowerLiveFunc;
    }

    /**
     * Creates the direction overlay hidden. It opens through the function bar's PTZ button and
     * closes through the panel's back button.
     */
    protected void initLivePtzDirection() {
        mLivePtzDirection = new DualLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);

        // A subclass whose getLiveFunc returns another type gets no PTZ click listener. The
        // instanceof test already excludes null.
        if (mLiveFunc != null && mLiveFunc instanceof LowPowerLiveFunc) {
            ((LowPowerLiveFunc) mLiveFunc).setOnClickPtzListener(v -> {
                // Example: a battery of "20" shows the low-battery toast and keeps the panel
                // closed, while "21" opens it. The check is skipped while mPower is null.
                if (mPower != null && Integer.parseInt(mPower.CurrentPowerPercentage) <= 20) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                    return;
                }
                UIUtils.setVisible(layoutPtz, true);
                mLivePtzDirection.show(true);
            });
        }
        //方向控制面板返回按钮
        findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener(v -> {
            UIUtils.setVisible(layoutPtz, false);
            mLivePtzDirection.show(false);
        });
    }

    /**
     * Each of the three disconnect paths lets the parent react first, then stops speak, audio and
     * recording and releases the stream.
     */
    @Override
    public void onPositiveDisconnect() {
        super.onPositiveDisconnect();
        releaseWhenDisconnect();
    }

    @Override
    public void onOffline(int type) {
        super.onOffline(type);
        releaseWhenDisconnect();
    }

    @Override
    public void onSleep() {
        super.onSleep();
        releaseWhenDisconnect();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        if (mLiveAudio != null) {
            mLiveAudio.openAudio(false);
        }
        if (mLivePlayer != null) {
            mLivePlayer.openStream();
        } else {
            finish();
        }
    }

    @Override
    public void onLowPowerLoginFail(int result) {
        super.onLowPowerLoginFail(result);
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.mMonitorView.showDisconnect();
        }
    }

    /**
     * The work goes through runOnUiThread, so it runs on the main thread whichever thread calls
     * it. Only the speak controller for the current duplex mode is released, and only while it is
     * speaking. Audio and recording are stopped only when active.
     */
    private void resetStatus() {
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
     * Releasing the player here is what lets onReConnectSuccess, which checks isRelease, reopen
     * the stream later. cancelTime is called on the player as well.
     */
    private void releaseWhenDisconnect() {
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.release();
            mLivePlayer.cancelTime();
        }
    }

    /**
     * Sets up the shared ReConnectManager with this screen's callbacks, then starts a check for
     * mDid. Success reopens the stream only if the player was released. Failure and timeout both
     * show the connect-failed state. onDestroy tears the manager down.
     */
    protected void reConnectDevice() {
        LogUtils.e("dual_", "connectDevice");
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                if (mLivePlayer != null && mLivePlayer.isRelease()) {
                    mLivePlayer.openStream();
                }
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                if (mLivePlayer != null) {
                    mLivePlayer.showConnectFailed();
                }
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                if (mLivePlayer != null) {
                    mLivePlayer.showConnectFailed();
                }
            }
        }).checkFirst(mDid);
    }

    @Override
    protected void onDestroy() {
        // The shared reconnect manager is destroyed before the parent's teardown.
        ReConnectManager.getInstance().destroy();
        super.onDestroy();
        if (mLowPowerLiveFunc != null) {
            mLowPowerLiveFunc.release();
        }
        // The calibration dialog is dismissed and its Timer cancelled, so no more countdown
        // messages are posted to mHandler after the screen is gone.
        if(dialog2 != null){
            dialog2.dismiss();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Devices that DeviceUtils.isIPC accepts use the overload without a channel argument, and all
     * others pass 1. The zoom bar is set up only when both the capability object and the device
     * info are non-null.
     */
    private void getDevCap() {
        DeviceCapCallback callback = new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                if (devCap != null && mDeviceInfo != null) {
                    initZoomScalebar();
                }
            }
        };
        if (DeviceUtils.isIPC(mDeviceInfo)) {
            DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(mDid, mCmdManager, mCmdHandler, callback);
        } else {
            DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(mDid, 1, mCmdManager, mCmdHandler, callback);
        }
    }

    @Override
    protected void landscape() {
        if (mLiveCapture != null) {
            ((LowPowerLiveCapture) mLiveCapture).setLand(true);
        }
        MyApplication.showOrHideFullScreen((Activity) mContext, true);
        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }
        if (mLivePtz != null) {
            mLivePtz.landscape();
        }
        if (mLivePtzDirection != null) {
            mLivePtzDirection.show(false);
        }
        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(btnLandscape, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);

        layoutZoom.landscape();
        changeLandscapeMonitor();
    }

    @Override
    protected void portrait() {
        if (mDigitalMultiple != null) {
            layoutZoom.setVisibility(View.VISIBLE);
        }
        ((LowPowerLiveCapture) mLiveCapture).setLand(false);
        MyApplication.showOrHideFullScreen((Activity) mContext, false);
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        findViewById(R.id.land_iv_ptz).setSelected(false);
        UIUtils.setVisibility(commonTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(btnLandscape, true);
        if (layoutPtz.getVisibility() == View.VISIBLE) {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(true);
            }
        }

        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }
        layoutZoom.portrait();
        changePortraitMonitor();
    }

    /**
     * For unknown or single-channel devices, the monitor fills the height with no margins. With
     * more channels, only the height changes and any margins stay.
     */
    protected void changeLandscapeMonitor() {
        if (mDeviceInfo == null || mDeviceInfo.channelSize <= 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.topMargin = 0;
            params.bottomMargin = 0;
            mMonitorView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mMonitorView.setLayoutParams(params);
        }
    }

    /**
     * The height is screen width × 9 / 16 in integer arithmetic. For example, 1080 px gives 9720 /
     * 16 = 607 px. The 50dp top and bottom margins apply only to unknown or single-channel
     * devices.
     */
    protected void changePortraitMonitor() {
        // 监控画面显示
        if (mDeviceInfo == null || mDeviceInfo.channelSize <= 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
            params.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
            params.topMargin = ScreenUtils.dip2px(mContext, 50);
            params.bottomMargin = ScreenUtils.dip2px(mContext, 50);
            mMonitorView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
            params.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
            mMonitorView.setLayoutParams(params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLivePlayer != null) {
            mLivePlayer.lowPowerFirstLoad = true;
        }
        if (resultCode == RESULT_OK && requestCode == 101) {
            if (mLowPowerLiveFunc != null) {
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                    PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
                    mLowPowerLiveFunc.setPolygon(polygonConfig);
                } else {
                    mLowPowerLiveFunc.mPeople = (PeopleDetectV1) data.getSerializableExtra("people");
                }
            }
        }
    }

    //连接成功
    @Override
    protected void connectSuccess() {
        initUpgradeInfo();
        super.connectSuccess();
    }

    @Override
    protected void zoomCallBack() {
        if (mDeviceInfo.ZoomScalebar) {
            getDigitalMultiple();
        }
    }

    //照护位
    private WatchCarePresetInfo watchCarePresetInfo;
    /**
     * Null until getWatchCarePresetAttribute's reply is parsed. showNursingTimeDialog does nothing
     * while it is null.
     */
    private WatchCarePresetAttributeInfo watchCarePresetAttributeInfo;
    private DatabaseManager db;
    /**
     * The local record of the preset at position 255. It is set when a preset is added or found in
     * the database, and cleared after a successful delete. setView decides from it whether to show
     * the snapshot.
     */
    private PtzPresetPoint scene;
    /**
     * Wires the watch-care panel's gestures and buttons, then requests the preset and its
     * attributes from the device. Both replies arrive asynchronously, so add, delete and time
     * editing return early until they have loaded.
     */
    protected void initNursing() {
        initGestureDetector();
        iv_image = findViewById(R.id.iv_image);
        // Every touch on the add area goes to the gesture detector and is consumed. A confirmed
        // single tap adds the preset while no snapshot is shown, and a double tap sends the camera
        // to it.
        findViewById(R.id.rl_add).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mGestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNursing();
            }
        });
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        findViewById(R.id.iv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });
        findViewById(R.id.iv_nursing_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.setVisible(layoutNursing, false);
            }
        });
        // The user first confirms in a dialog, and only then is the calibration command sent.
        findViewById(R.id.tv_position_correction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog dialog = new CustomDialog(mContext);
                dialog.setShowContent(false);
                dialog.setTitle(getString(R.string.position_correction_finished));
                dialog.setListener(new CustomDialog.OnCustomDialogListener() {
                    @Override
                    public void onCancel(CustomDialog customDialog) {
                        customDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(CustomDialog customDialog) {
                        customDialog.dismiss();
                        showCommonDialog();
                        putCalibration();
                    }
                });
                dialog.show();
            }
        });
        // The panel is hidden while the time dialog is open. The dialog's dismiss listener shows
        // it again.
        findViewById(R.id.tv_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.setVisible(layoutNursing, false);
                showNursingTimeDialog();
            }
        });
        getNursing();
        getWatchCarePresetAttribute();
    }

    /**
     * Sends the calibration command. Status "0" opens a full-screen dialog with an animated view
     * and starts a countdown that ticks every second after a one-second delay. Two specific status
     * codes show the low-battery message, and any other status or a timeout shows the failure
     * message.
     */
    private void putCalibration() {
        ResponseStatusCallback callback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                if (TextUtils.equals(responseStatus.statusCode, "0")) {
                    dialog2 = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_position_correction);
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.setCancelable(true);
                    dialog2.show();
                    alarm_audio_record_view = dialog2.findViewById(R.id.alarm_audio_record_view);
                    alarm_audio_record_view.start();
                    // TimerTask runs on the Timer's own thread, so each tick is posted to
                    // mHandler, which runs on the main looper where the dialog's views can be
                    // touched.
                    progressTimer = new Timer();
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    }, 1000, 1000);

                }else if("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)){
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.position_correction_lose);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.position_correction_lose);
            }
        };
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        peopleDetect.putCalibration(mDid, 1, callback);
    }

    /**
     * Counts recordTime down once per tick. Example: the first tick shows "29s", and the thirtieth
     * shows "0s" and then stops the animation, cancels the timer, resets recordTime to 30 for the
     * next run, closes the dialog and shows success.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                recordTime--;
                if (recordTime >= 0) {
                    TextView tv = dialog2.findViewById(R.id.tv_time);
                    tv.setText(recordTime + "s");
                }
                if (recordTime <= 0) {
                    alarm_audio_record_view.stop();
                    progressTimer.cancel();
                    recordTime = 30;
                    dialog2.dismiss();
                    showToast(R.string.position_correction_success);
                }
            }
        }
    };

    /**
     * Seconds left in the calibration countdown. It starts at 30 and is restored to 30 when a
     * countdown ends.
     */
    private int recordTime = 30;
    private Timer progressTimer;
    private CustomDialogFullScreen dialog2;
    private AIOTPeopleTrackView alarm_audio_record_view;
    private GestureDetector mGestureDetector;
    private ImageView iv_image;
    /**
     * onSingleTapConfirmed fires only after GestureDetector rules out a double tap, so one double
     * tap never also adds a preset. Returning true from onSingleTapUp and onScroll consumes those
     * events.
     */
    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if(iv_image.getVisibility() == View.VISIBLE){
                    return true;
                }
                addNursing();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                putWatchCareGoto();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
                return true;
            }
        });
    }

    /**
     * Enables the watch-care preset on the device. On success it converts the current monitor
     * frame from YUV to a bitmap and saves it as the image for preset 255 on channel 1. It then
     * stores a PtzPresetPoint for this user and device in the database, keeps the returned row id
     * for deletion, and shows the snapshot. Nothing is sent until the preset has been fetched.
     */
    private void addNursing(){
        if(watchCarePresetInfo == null){
            return;
        }
        watchCarePresetInfo.WatchCareEnable = true;
        String xmlString = PutXMLString.getWatchCarePresetXml(watchCarePresetInfo);
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.putWatchCarePreset(mDid, 1, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                showToast(R.string.ptz_set_success);
                Bitmap yuvBitmap = Monitor.convertBitmap(getMonitor().m_yuvDatas, getMonitor().m_width, getMonitor().m_height);
                String saveSuccessUrl = MediaManager.saveScreenPresetPoint(mContext, mDid, 1, 255, yuvBitmap);
                scene = new PtzPresetPoint(255);
                scene.imgUrl = saveSuccessUrl;
                scene.did = mDid;
                scene.name = mContext.getString(R.string.item_scene) + "255";
                scene.account = SharedPreferenceUtil.getString(mContext, "username");
                scene.position = 255;
                scene.channel = 1;
                scene.dbid = db.addPtzData(scene);
                setView();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                // The same two status codes as in calibration are reported as a low battery, and
                // any other failure as a failed set.
                if("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)){
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else{
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * The dialog is built once and reused, so its callback and initial text are set only the first
     * time. Input is trimmed and must be 10 to 30 inclusive: "9" or "31" show the range tip, while
     * "10" and "30" are sent. ReturnTime is updated in memory before the device answers. A fresh
     * dismiss listener is set on every show.
     */
    protected void showNursingTimeDialog() {
        if(watchCarePresetAttributeInfo == null){
            return;
        }
        if (dialog == null) {
            dialog = new BottomEditDialog(mContext);
            dialog.setTitle(mContext.getString(R.string.set_nursing_time));
            dialog.setTips(mContext.getString(R.string.guard_position_range));
            dialog.setTvString("s");
            dialog.setEditText("" + (watchCarePresetInfo == null ? 15 : watchCarePresetAttributeInfo.ReturnTime));
            dialog.setEditHint(mContext.getString(R.string.hint_please_input));
            dialog.setConfirm(mContext.getString(R.string.ok));
            dialog.setCallback((customDialog, content) -> {
                String nursingTime = content.trim();
                if (TextUtils.isEmpty(nursingTime)) {
                    showToast(mContext.getString(R.string.guard_position_range));
                } else {
                    int time = Integer.parseInt(nursingTime);
                    if (time < 10 || time > 30) {
                        showToast(mContext.getString(R.string.guard_position_range));
                    } else {
                        watchCarePresetAttributeInfo.ReturnTime = time;
                        String xmlString = PutXMLString.getWatchCarePresetAttributeXml(watchCarePresetAttributeInfo);
                        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
                        cmdPeopleDetect.putWatchCarePresetAttribute(mDid, 1, xmlString, new CmdSaveCallback() {
                            @Override
                            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                                showToast(R.string.ptz_set_success);
                            }

                            @Override
                            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                                showToast(R.string.ptz_set_failed);
                            }
                        });
                    }
                }
            });
        }
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                UIUtils.setVisible(layoutNursing, true);
            }
        });
    }

    private BottomEditDialog dialog;

    /**
     * Opens a full-screen help dialog that the cancel button or an outside tap closes. Its text
     * comes from setDialogContent, which a subclass can override.
     */
    protected void showHelpDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_nursing_help);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        setDialogContent(dialog);
    }

    /**
     * Skips the text when the layout has no tv_content view.
     */
    protected void setDialogContent(CustomDialogFullScreen dialog) {
        TextView tvTitle = dialog.findViewById(R.id.tv_content);
        if (tvTitle != null) {
            tvTitle.setText(getString(R.string.cooperate_des_tip2));

        }
    }

    /**
     * Asks for confirmation and deletes the watch-care preset only on the positive button.
     */
    private void showDeleteDialog(){
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(getString(R.string.delete_watch_preset) + "?");
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteNursing();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Does nothing when no local preset is known. The snapshot file and database row are removed
     * before the device answers. On failure, only WatchCareEnable goes back to true, while scene
     * and the shown image stay as they were.
     */
    private void deleteNursing(){
        if(scene == null){
            return;
        }
        MediaManager.delSelectFile(scene.imgUrl);
        db.removePtzDataById(scene.dbid);
        watchCarePresetInfo.WatchCareEnable = false;
        String xmlString = PutXMLString.getWatchCarePresetXml(watchCarePresetInfo);
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.putWatchCarePreset(mDid, 1, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                showToast(R.string.share_delete_success);
                scene = null;
                setView();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                showToast(R.string.delete_failed);
                watchCarePresetInfo.WatchCareEnable = true;
            }
        });
    }

    /**
     * Stores the parsed preset attributes, whose ReturnTime seeds and receives the time dialog's
     * value.
     */
    private void getWatchCarePresetAttribute(){
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.getWatchCarePresetAttribute(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseServerString, Intent intent) {
                watchCarePresetAttributeInfo = ModelConverter.convertXml(responseServerString, WatchCarePresetAttributeInfo.class);
                return true;
            }
        });
    }

    /**
     * When the device reports the preset as enabled, it scans this user's saved presets for the
     * device. The last one at position 255 becomes scene, and the view is refreshed. When the
     * preset is disabled, scene and the image view are left untouched.
     */
    private void getNursing(){
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.getWatchCarePreset(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseServerString, Intent intent) {
                watchCarePresetInfo = ModelConverter.convertXml(responseServerString, WatchCarePresetInfo.class);
                if(watchCarePresetInfo.WatchCareEnable){
                    String username = SharedPreferenceUtil.getString(mContext, "username");
                    for(PtzPresetPoint point : db.getPtzList(username, mDid)){
                        if(point.position == 255){
                            scene = point;
                        }
                    }
                    setView();
                }
                return true;
            }
        });
    }

    /**
     * Shows the stored snapshot through Glide when scene has an image path, and hides the view
     * otherwise. This visibility also decides gestures: a single tap adds only while the image is
     * hidden, and a double tap moves the camera only while it is not GONE.
     */
    private void setView(){
        if(scene != null && !TextUtils.isEmpty(scene.imgUrl)){
            iv_image.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(scene.imgUrl).into(iv_image);
        }else{
            iv_image.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the camera to the watch-care preset only when a snapshot is shown, with a progress
     * dialog that either callback closes.
     */
    private void putWatchCareGoto(){
        if(iv_image.getVisibility() == View.GONE){
            return;
        }
        showCommonDialog();
        CmdPreset cmdPreset = new CmdPreset(mCmdManager);
        cmdPreset.putWatchCareGoto(mDid, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_call_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_call_failed);
            }
        });
    }
}

/*
 * Runs a live view of one device on four video surfaces, each fed by its own LivePlayer: the main
 * player on mChannel and three more on channels -1, 1 and 2, laid out as an upper 16:9 area and a
 * lower area. The base LiveActivity drives the page through the hook methods overridden here (view
 * setup, player and controller creation, page refresh, orientation changes). Most events fan out
 * to all four players, such as code-rate refreshes after a quality change, a monitor click or a
 * view swap. Reconnect results either reopen every released stream or mark all four as failed. The
 * open-stream callbacks handled at the end update only the players on channels -1 and 2.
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
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.dual.controller.DualLiveAudio;
import com.velleno.p6slite.live.dual.controller.DualLiveController;
import com.velleno.p6slite.live.dual.controller.DualLiveMuzzleController;
import com.velleno.p6slite.live.dual.controller.DualLiveNewSpeakFullDuplex;
import com.velleno.p6slite.live.dual.controller.DualLiveSignal;
import com.velleno.p6slite.live.dual.controller.MultiLiveRecord;
import com.velleno.p6slite.live.dual.controller.RealTriocularLiveCapture;
import com.velleno.p6slite.live.dual.controller.TriocularLiveAutoHide;
import com.velleno.p6slite.live.dual.controller.TriocularLiveGesture;
import com.velleno.p6slite.live.dual.controller.TriocularLiveSpeak;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveDirectionOnMonitor;
import com.velleno.p6slite.live.dual.controller.ptz.TriocularLivePtz;
import com.velleno.p6slite.live.dual.helper.OverlayViewHelper;
import com.velleno.p6slite.live.dual.helper.RealTriocularOverlayViewHelper;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.Calendar;

/**
 * 双目假 实际三个镜头
 */
public class RealTriocularLiveActivity extends LiveActivity implements LivePlayer.LivePlayerStatesListener {
    /**
     * Created in initController with the title view and re-initialised on every refreshPage.
     */
    private DualLiveSignal mDualLiveSignal;     //信号强弱类
    private int mCurSec;
    private int m_timezoneOffset;

    public interface UpConnectSuccessListener {
        void onConnectSuccess();
    }

    /**
     * Lower video surface, driven by mLivePlayerDown on channel 1.
     */
    private EasyMonitorView mMonitorViewDown;
    private EasyMonitorView mMonitorViewDownFaker;
    /**
     * Hidden during setUpView and driven by mLivePlayerFaker on channel -1; it is also handed to
     * the capture controller, so captures include it.
     */
    private EasyMonitorView mMonitorViewFaker;
    /**
     * Built lazily on the first switch to landscape, and reused for every later orientation
     * change.
     */
    private RealTriocularOverlayViewHelper mTriocularHelper;
    private View layoutPtz;
    private DualLiveMuzzleController dualLiveMuzzleController;
    private OverlayViewHelper mOverlayHelper;

    private DualLiveDirectionOnMonitor mLivePtzDirection;

    private LiveGesture mLiveGesture;

    /**
     * Extra players that onPause releases; reConnectDevice reopens whichever of them reports
     * isRelease().
     */
    private LivePlayer mLivePlayerFaker;
    private LivePlayer mLivePlayerDown;
    private LivePlayer mLivePlayerDownFaker;

    private RelativeLayout mMonitorUpLayout;
    private RelativeLayout mMonitorDownLayout;

    /**
     * Flipped on each view swap from the overlay helper and passed to mLivePtz.setReverse. Since
     * it starts false, an even number of swaps restores the normal direction mapping.
     */
    private boolean isMonitorSwitch = false;   //镜头交换标识

    @Override
    protected String[] getActions() {
        // Appends three network-related broadcast actions to the parent's list, so this page also
        // receives those results.
        return CommonUtils.copyArr(
                super.getActions(),
                new String[]{"com.welteren.gcd10000.RET_GET_NETCFG", "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                        "com.welteren.gcd10000.RET_GET_WIFI_INFO"}
        );
    }

    @Override
    public void setUpView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.live_title_color)
                .init();
        rlMarquee = findViewById(R.id.rl_marquee);
        mMonitorView = findViewById(R.id.live_monitor_view);
        mMonitorViewFaker = findViewById(R.id.live_monitor_view_faker);
        // The view stays in the layout and keeps its player, but it takes no space on screen.
        mMonitorViewFaker.setVisibility(View.GONE);
        mMonitorViewDown = findViewById(R.id.live_monitor_view_down);
        mMonitorViewDownFaker = findViewById(R.id.live_monitor_view_down_faker);

        mMonitorUpLayout = findViewById(R.id.live_monitor_view_up_layout_father);
        mMonitorDownLayout = findViewById(R.id.live_monitor_view_down_layout_father);
        // setZOrderMediaOverlay(true) layers these two surfaces above the regular video surface,
        // so the lower views are not hidden where they overlap the upper one.
        mMonitorViewDown.getMonitor().setZOrderMediaOverlay(true);
        mMonitorViewDownFaker.getMonitor().setZOrderMediaOverlay(true);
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
        ImageView peopleTrackImage = findViewById(R.id.land_liveview_people_iv);
        peopleTrackImage.setImageResource(R.drawable.live_people_track_selector_48_white);
        // These calls rely on the layout views looked up above, so they must stay after the
        // findViewById calls.
        showBtnText();
        resetVideoSize();
        resetDualIcon();
    }

    private void showBtnText() {
        // The text labels under the buttons are only kept for simplified Chinese; every other
        // locale shows icons only.
        if (!LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            findViewById(R.id.btn_live_audio_text).setVisibility(View.GONE);
            findViewById(R.id.btn_live_record_text).setVisibility(View.GONE);
            findViewById(R.id.dual_live_speak_btn).setVisibility(View.GONE);
            findViewById(R.id.btn_live_capture_text).setVisibility(View.GONE);
        }
    }

    /**
     * Sizes both areas from the screen width using integer math. For a width of 1080, the upper
     * height is 1080*9/16 = 607 and the lower height is 1080/2*3/4 = 405. The lower area's top
     * margin equals the upper height, so it starts directly below the upper area.
     */
    private void resetVideoSize() {
        RelativeLayout.LayoutParams upLayoutParams = (RelativeLayout.LayoutParams) mMonitorUpLayout.getLayoutParams();
        upLayoutParams.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        mMonitorUpLayout.setLayoutParams(upLayoutParams);
        RelativeLayout.LayoutParams downLayoutParams = (RelativeLayout.LayoutParams) mMonitorDownLayout.getLayoutParams();
        downLayoutParams.height = ScreenUtils.getScreenWidth(mContext) / 2 * 3 / 4;
        downLayoutParams.topMargin = upLayoutParams.height;
        mMonitorDownLayout.setLayoutParams(downLayoutParams);
    }

    /**
     * Swaps the landscape control-bar icons for the dual-style drawables and centres them without
     * scaling.
     */
    private void resetDualIcon() {
        ((ImageView) findViewById(R.id.land_iv_ptz)).setBackgroundResource(R.drawable.bg_dual_ptz_select);
        ((ImageView) findViewById(R.id.land_night_led_iv)).setImageResource(R.drawable.dual_live_night_led_selector_land);
        ImageView capImg = findViewById(R.id.land_iv_capture);
        capImg.setScaleType(ImageView.ScaleType.CENTER);
        capImg.setImageResource(R.drawable.ic_dual_live_capture_land);
        ImageView recordImg = findViewById(R.id.land_iv_record);
        recordImg.setScaleType(ImageView.ScaleType.CENTER);
        recordImg.setImageResource(R.drawable.dual_live_record_selector_land);
        ImageView speakImg = findViewById(R.id.land_iv_speak);
        speakImg.setScaleType(ImageView.ScaleType.CENTER);
        speakImg.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);
        ImageView audioImg = findViewById(R.id.land_iv_sound);
        audioImg.setScaleType(ImageView.ScaleType.CENTER);
        audioImg.setImageResource(R.drawable.dual_live_audio_selector_land);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When isCanJumpMain() is false, the three extra players keep running. mLivePlayer is
        // never released here.
        if (!isCanJumpMain()) {
            return;
        }
        if (mLivePlayerFaker != null) {
            mLivePlayerFaker.release();
        }
        if (mLivePlayerDown != null) {
            mLivePlayerDown.release();
        }
        if (mLivePlayerDownFaker != null) {
            mLivePlayerDownFaker.release();
        }
    }

    @Override
    protected void refreshPage() {
        if (!isCanJumpMain()) {
            return;
        }
        // Re-reads the device record on every refresh, so the title picks up a renamed nickname.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        setCommonTitle(mDeviceInfo.getNickName());
        if (mLiveFunc != null) {
            mLiveFunc.refreshVideoQuality();
        }

        // Pairs with onPause: a successful reconnect reopens every player that was released there.
        reConnectDevice();

        // Audio is opened only when the stored default_live_voice preference is true; otherwise it
        // is left as it is.
        boolean isLiveAudio = getSpBoolean("default_live_voice");

        if (mLiveAudio != null && isLiveAudio) {
            mLiveAudio.openAudio(true);
        }

        refreshSpeak();
        if (mLiveFunc != null) {
            mLiveFunc.refreshPeopleTrack();
        }
        if (mDualLiveSignal != null) {
            mDualLiveSignal.initData();
        }
    }

    @Override
    protected void initPlayer() {
        DevicesManage.getInstance().audioPlayLimit(1);
        Calendar cale = Calendar.getInstance();
        // Calendar offsets are milliseconds east of UTC, and the sum is negated. For example, a
        // zone of +8 hours without DST gives 28,800,000, which is stored as -28,800,000.
        m_timezoneOffset = -(cale.get(Calendar.ZONE_OFFSET) + cale.get(Calendar.DST_OFFSET));

        // Channel numbers per surface: main view on mChannel, upper faker on -1, lower view on 1,
        // lower faker on 2. Each player is init()'d right after it is built.
        mLivePlayer = new LivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.init();
        mLivePlayerFaker = new LivePlayer(mRootView, mMonitorViewFaker, -1);
        mLivePlayerFaker.init();
        mLivePlayerDown = new LivePlayer(mRootView, mMonitorViewDown, 1);
        mLivePlayerDown.init();
        mLivePlayerDownFaker = new LivePlayer(mRootView, mMonitorViewDownFaker, 2);
        mLivePlayerDownFaker.init();
        // Only the main player's callbacks are hooked. Auto-hide and gesture handling are created
        // once, on the first time it reaches playing, and are guarded by the null checks on later
        // plays.
        mLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
            @Override
            public void onPlaying() {
                if (mLiveAutoHide == null) {
                    mLiveAutoHide = new TriocularLiveAutoHide(mRootView);
                    mLiveAutoHide.init();
                }
                if (mLiveGesture == null) {
                    mLiveGesture = new TriocularLiveGesture(mRootView);
                    mLiveGesture.init();
                    // A tap on the monitor refreshes the code-rate display on all four players, so
                    // their overlays stay in step.
                    mLiveGesture.setOnClickMonitorListener(() -> {
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerFaker.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        mLivePlayerDownFaker.refreshCodeRate();
                    });
                }
                showMarquee();
            }

            @Override
            public void onStop() {
                // Any recording in progress is stopped once the main stream stops.
                if (mLiveRecord != null) {
                    mLiveRecord.stopRecord();
                }
            }
        });
    }

    @Override
    protected void initController(View rootView) {
        // Order matters: initFunc must run before initLivePtzDirection, because that method only
        // wires the PTZ button when mLiveFunc is already a DualLiveController.
        mDualLiveSignal = new DualLiveSignal(rootView, commonTitle);
        mDualLiveSignal.init();
        mLivePtz = new TriocularLivePtz(rootView);
        mLivePtz.init();
        initFunc(rootView);
        initLivePtzDirection();
        initAudio(rootView);
        mLiveRecord = new MultiLiveRecord(rootView);
        mLiveRecord.init();
        initSpeak();
        // The capture controller gets the three extra views, alongside whatever the base class
        // provides.
        mLiveCapture = new RealTriocularLiveCapture(rootView, mMonitorViewFaker, mMonitorViewDown, mMonitorViewDownFaker);
        mLiveCapture.init();
        liveMobileDataTips = new LiveMobileDataTips(rootView);
        liveMobileDataTips.init();
    }

    @Override
    protected void initAudio(View rootView) {
        mLiveAudio = new DualLiveAudio(rootView);
        mLiveAudio.init();
    }

    @Override
    protected void initCollapse() {
    }

    @Override
    protected void initLiveSpeak(boolean full) {
        // full selects the full-duplex speak controller; otherwise the half-duplex one is built.
        // Either way the mic icon state is synced afterwards.
        if (full) {
            mLiveSpeakFullDuplex = new DualLiveNewSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new TriocularLiveSpeak(mRootView);
            mLiveSpeak.init();
        }
        initSpeakImg(full);
    }

    /**
     * 通过是否支持全双工，切换麦克风图标
     */
    protected void initSpeakImg(boolean full) {
        ImageView speak = findViewById(R.id.btn_live_speak);
        speak.setImageResource(R.drawable.dual_live_mic_selector);
        // The selected state carries the full-duplex flag to the mic selector drawable.
        speak.setSelected(full);
    }

    @Override
    protected void refreshSpeak() {
        // The button text changes only when the duplex mode differs from the stored one.
        // Controllers are created or switched only on an actual transition. For example, with
        // stored true and check result false, the half-duplex controller is created or switched
        // back; the full-duplex one is kept. If both values are equal, only the icon is refreshed.
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check((full -> {
            if (mIsFullDuplex != full) {
                TextView dualSpeakBtn = findViewById(R.id.dual_live_speak_btn);
                if (full) {
                    dualSpeakBtn.setText(R.string.click_to_speak);
                } else {
                    dualSpeakBtn.setText(R.string.press_to_speak);
                }
            }
            initSpeakImg(full);
            if (mIsFullDuplex && !full) {//全双工变半双工 （全双工和半双工可同时存在）
                if (mLiveSpeak == null){
                    mLiveSpeak = new TriocularLiveSpeak(mRootView);
                    mLiveSpeak.init();
                }else{
                    mLiveSpeak.switchToFullDuplex(false);
                }
            } else if (!mIsFullDuplex && full) {//半双工变全双工
                if (mLiveSpeakFullDuplex == null){
                    mLiveSpeakFullDuplex = new DualLiveNewSpeakFullDuplex(mRootView);
                    mLiveSpeakFullDuplex.init();
                }
                if (mLiveSpeak != null){
                    mLiveSpeak.switchToFullDuplex(true);
                }
            }
            // Updated last because both branches above compare against the previous value.
            mIsFullDuplex = full;
        }));
    }

    @Override
    protected void initFunc(View rootView) {
        mLiveFunc = getLiveFunc(rootView);
        mLiveFunc.init();
        // After a quality change all four players refresh their code rate, but only the main
        // player's quality is saved.
        mLiveFunc.setVideoQualitySetCallback(quality -> {
                    if (mLivePlayer != null) {
                        mLivePlayer.refreshCodeRate();
                        saveQuality(mLivePlayer.getQuality());
                    }
                    if (mLivePlayerFaker != null) {
                        mLivePlayerFaker.refreshCodeRate();
                    }
                    if (mLivePlayerDown != null) {
                        mLivePlayerDown.refreshCodeRate();
                    }
                    if (mLivePlayerDownFaker != null) {
                        mLivePlayerDownFaker.refreshCodeRate();
                    }
                }
        );
    }

    /**
     * Subclasses can supply another LiveFunc. If it is not a DualLiveController, the PTZ panel
     * button is never wired.
     */
    protected LiveFunc getLiveFunc(View rootView) {
        return new DualLiveController(rootView);
    }

    /**
     * The direction overlay starts hidden. The PTZ button shows it together with layoutPtz, and
     * the back button hides both.
     */
    private void initLivePtzDirection() {
        mLivePtzDirection = new DualLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);
        if (mLiveFunc != null && mLiveFunc instanceof DualLiveController) {
            ((DualLiveController) mLiveFunc).setOnClickPtzListener(v -> {
                UIUtils.setVisible(layoutPtz, true);
                mLivePtzDirection.show(true);
            });
        }
        findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener(v -> {
            UIUtils.setVisible(layoutPtz, false);
            mLivePtzDirection.show(false);
        });
    }

    @Override
    protected void landscape() {
        LogUtils.e("three_", "landscape");
        ((RealTriocularLiveCapture) mLiveCapture).setLand(true);
        if (mLiveSpeak != null) {
            ((TriocularLiveSpeak) mLiveSpeak).setLand(true);
        }

        MyApplication.showOrHideFullScreen((Activity) mContext, true);
        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }

        mLivePtz.landscape();
        if (mLivePtzDirection != null) {
            mLivePtzDirection.show(false);
        }

        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(btnLandscape, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);

        // The listeners are attached only on first creation; later landscape entries reuse the
        // same helper.
        if (mTriocularHelper == null) {
            mTriocularHelper = new RealTriocularOverlayViewHelper(mRootView);
            mTriocularHelper.landscape();
            // A view swap flips the PTZ reversal and refreshes all four players' code-rate
            // displays.
            mTriocularHelper.setOnViewChangeListener(() -> {
                isMonitorSwitch = !isMonitorSwitch;
                mLivePtz.setReverse(isMonitorSwitch);
                mLivePlayer.refreshCodeRate();
                mLivePlayerFaker.refreshCodeRate();
                mLivePlayerDown.refreshCodeRate();
                mLivePlayerDownFaker.refreshCodeRate();
            });
            mTriocularHelper.setOnMonitorClickListener(new RealTriocularOverlayViewHelper.OnMonitorClickListener() {
                @Override
                public void onMonitorClick() {
                    // In landscape a tap toggles the whole landscape control layer. The code-rate
                    // overlays follow the new state, except that the lower views stay hidden
                    // whenever mMonitorViewDown is not visible. Auto-hide starts when the layer is
                    // shown and stops when it is hidden.
                    if (isLandscape) {
                        //显示隐藏横屏的控制栏
                        boolean isVisible = (layoutLandscape.getVisibility() == View.VISIBLE) ? true : false;
                        UIUtils.setVisibility(layoutLandscape, !isVisible);
                        mMonitorView.showCodeRate(!isVisible);
                        mMonitorViewFaker.showCodeRate(!isVisible);
                        if (mMonitorViewDown.getVisibility() == View.VISIBLE) {
                            mMonitorViewDown.showCodeRate(!isVisible);
                            mMonitorViewDownFaker.showCodeRate(!isVisible);
                        } else {
                            mMonitorViewDown.showCodeRate(false);
                            mMonitorViewDownFaker.showCodeRate(false);
                        }
                        //控制码率板隐藏start和stop
                        if (mLiveAutoHide != null) {
                            if (!isVisible) {
                                mLiveAutoHide.start();
                            } else {
                                mLiveAutoHide.stop();
                            }
                        }
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerFaker.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        mLivePlayerDownFaker.refreshCodeRate();
                    } else {
                        // In portrait, the main view's current code-rate visibility is the source
                        // of truth, and all four views are set to its opposite.
                        boolean show = mMonitorView.isCodeRateVisible();
                        mMonitorView.showCodeRate(!show);
                        mMonitorViewFaker.showCodeRate(!show);
                        mMonitorViewDown.showCodeRate(!show);
                        mMonitorViewDownFaker.showCodeRate(!show);
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerFaker.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        mLivePlayerDownFaker.refreshCodeRate();
                        //控制码率板隐藏
                        if (mLiveAutoHide != null) {
                            if (!show) {
                                mLiveAutoHide.start();
                            } else {
                                mLiveAutoHide.stop();
                            }
                        }
                    }
                }

                @Override
                public boolean onMonitorFling(MotionEvent e1, MotionEvent e2) {
                    // Flings are handed to the gesture controller once it exists. Before the first
                    // play it is null, and the event is simply reported as handled.
                    if (mLiveGesture != null) {
                        return mLiveGesture.handlerFling(e1, e2);
                    }
                    return true;
                }
            });
        }
        // Runs on every landscape entry, including the first one right after creation.
        if (mTriocularHelper != null) {
            mTriocularHelper.landscape();
        }
    }

    @Override
    protected void portrait() {
        ((RealTriocularLiveCapture) mLiveCapture).setLand(false);
        if (mLiveSpeak != null) {
            ((TriocularLiveSpeak) mLiveSpeak).setLand(false);
        }

        MyApplication.showOrHideFullScreen((Activity) mContext, false);
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        findViewById(R.id.land_iv_ptz).setSelected(false);

        UIUtils.setVisibility(commonTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(btnLandscape, true);

        // Landscape hid the direction overlay, so it is shown again if the portrait PTZ panel is
        // still open.
        if (layoutPtz.getVisibility() == View.VISIBLE) {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(true);
            }
        }

        if (mTriocularHelper != null) {
            mTriocularHelper.portrait();
        }

        // Auto-hide is restarted each time the page returns to portrait.
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }
    }

    protected void reConnectDevice() {
        LogUtils.e("dual_", "connectDevice");
        // The callback is registered first and then checkFirst runs for this device. On success,
        // only players whose isRelease() is true reopen their streams. On failure or timeout,
        // every existing player shows the connect-failed state.
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                if (mLivePlayer != null && mLivePlayer.isRelease()) {
                    mLivePlayer.openStream();
                }
                if (mLivePlayerFaker != null && mLivePlayerFaker.isRelease()) {
                    mLivePlayerFaker.openStream();
                }
                if (mLivePlayerDown != null && mLivePlayerDown.isRelease()) {
                    mLivePlayerDown.openStream();
                }
                if (mLivePlayerDownFaker != null && mLivePlayerDownFaker.isRelease()) {
                    mLivePlayerDownFaker.openStream();
                }
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                if (mLivePlayer != null) {
                    mLivePlayer.showConnectFailed();
                }
                if (mLivePlayerFaker != null) {
                    mLivePlayerFaker.showConnectFailed();
                }
                if (mLivePlayerDown != null) {
                    mLivePlayerDown.showConnectFailed();
                }

                if (mLivePlayerDownFaker != null) {
                    mLivePlayerDownFaker.showConnectFailed();
                }
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                if (mLivePlayer != null) {
                    mLivePlayer.showConnectFailed();
                }
                if (mLivePlayerFaker != null) {
                    mLivePlayerFaker.showConnectFailed();
                }
                if (mLivePlayerDown != null) {
                    mLivePlayerDown.showConnectFailed();
                }

                if (mLivePlayerDownFaker != null) {
                    mLivePlayerDownFaker.showConnectFailed();
                }
            }
        }).checkFirst(mDid);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dual_live_new_faker;
    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee_yellow;
    }

    @Override
    public void onOpenStreamSuccess(String s, Intent intent) {
        // The same result string drives both players on channels -1 and 2. "ok" marks them
        // playing; the stream-limit message (compared case-insensitively) releases them and shows
        // the too-many-online view; anything else, including null, releases them and shows
        // disconnect.
        String result = intent.getStringExtra("result");
        mMonitorViewFaker.showLoadingProgressBar(false);
        if (TextUtils.equals("ok", result)) {
            mLivePlayerFaker.setmState(LivePlayer.State.PLAYING);
            mLivePlayerFaker.openStreamSuccess();
            mMonitorViewFaker.showRefresh(false);
        } else if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
            mLivePlayerFaker.release();
            mMonitorViewFaker.showTooManyOnline();
        } else {
            mLivePlayerFaker.release();
            mMonitorViewFaker.showDisconnect();
        }

        mMonitorViewDownFaker.showLoadingProgressBar(false);
        if (TextUtils.equals("ok", result)) {
            mLivePlayerDownFaker.setmState(LivePlayer.State.PLAYING);
            mLivePlayerDownFaker.openStreamSuccess();
            mMonitorViewDownFaker.showRefresh(false);
        } else if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
            mLivePlayerDownFaker.release();
            mMonitorViewDownFaker.showTooManyOnline();
        } else {
            mLivePlayerDownFaker.release();
            mMonitorViewDownFaker.showDisconnect();
        }
    }

    @Override
    public void onOpenStreamTimeOut() {
        // On timeout both players on channels -1 and 2 are released and switch from loading to
        // disconnect.
        mLivePlayerFaker.release();
        mMonitorViewFaker.showLoadingProgressBar(false);
        mMonitorViewFaker.showDisconnect();
        mLivePlayerDownFaker.release();
        mMonitorViewDownFaker.showLoadingProgressBar(false);
        mMonitorViewDownFaker.showDisconnect();
    }
}

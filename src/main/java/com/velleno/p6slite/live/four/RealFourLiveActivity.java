/*
 * Runs the live view of one device whose picture is split into several channel monitors that
 * switch between grid, linear and landscape layouts. setUpView binds the views and starts in the
 * grid size, and setUpListeners wires the title and orientation buttons. connectSuccess then
 * builds one RealFourLivePlayer per monitor into mPlayerList, keyed by channel, and registers the
 * activity as the device's AV listener. initControllerAfterCap builds the signal, PTZ, function,
 * record, audio, speak and capture controllers in dependency order. refreshPage reconnects through
 * ReConnectManager, and the offline, re-login and mobile-data callbacks release or reopen every
 * player in mPlayerList.
 */
package com.velleno.p6slite.live.four;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.dao.QualityDao;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.dual.controller.DualLiveSignal;
import com.velleno.p6slite.live.four.callback.OnMonitorViewCallback;
import com.velleno.p6slite.live.four.controller.real.RealFourLiveCapture;
import com.velleno.p6slite.live.four.controller.real.RealFourLiveController;
import com.velleno.p6slite.live.four.controller.real.RealFourLivePlayer;
import com.velleno.p6slite.live.four.controller.realAndFaker.FourLinearController;
import com.velleno.p6slite.live.four.controller.realAndFaker.FourLiveAudio;
import com.velleno.p6slite.live.four.controller.realAndFaker.FourLiveAutoHide;
import com.velleno.p6slite.live.four.controller.realAndFaker.FourLiveRecord;
import com.velleno.p6slite.live.four.controller.realAndFaker.FourLiveSpeak;
import com.velleno.p6slite.live.four.controller.realAndFaker.FourLiveViewSize;
import com.velleno.p6slite.live.four.controller.realAndFaker.ptz.FourLiveDirectionOnMonitor;
import com.velleno.p6slite.live.four.controller.realAndFaker.ptz.FourLivePtz;
import com.velleno.p6slite.live.model.FourMonitorInfo;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveNewSpeakFullDuplex;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveSignal;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularThreeController;
import com.velleno.p6slite.live.view.EasyFourMonitorView;
import com.velleno.p6slite.live.view.EasyFourPlayerView;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.monitor.MonitorUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 四分屏的封装
 */
public class RealFourLiveActivity extends LiveActivity implements IAVListener {

    /**
     * Filled in connectSuccess from the monitor list, keyed by channel. A repeated channel would
     * replace the earlier player. isPlay, onPause, the reconnect callback, the quality callback
     * and the disconnect helpers all walk or look up this map, so it is empty until connectSuccess
     * runs.
     */
    protected Map<Integer, RealFourLivePlayer> mPlayerList = new HashMap<>();
    protected ConstraintLayout layout_change_screen;
    protected RelativeLayout layoutTitle;
    /**
     * Built at the end of setUpView and never replaced. The null checks elsewhere only matter if a
     * layout change runs before setUpView.
     */
    private FourLiveViewSize fourLiveViewSize;
    protected EasyFourPlayerView easyNvrMonitorView;
    /**
     * Set in connectSuccess to the negated sum of Calendar's zone and DST offsets, in
     * milliseconds. For example, a zone of UTC+8 with no DST gives -(28800000 + 0) = -28800000.
     */
    protected int m_timezoneOffset;
    protected int mCurSec;
    /**
     * Created in initFunc. FourLiveRecord takes its adapter, and both speak controllers and
     * refreshSpeak use it, so initFunc must run before any of them.
     */
    protected FakerTriocularThreeController mLinearController;
    /**
     * Direction panel shown inside layoutPtz. It is created hidden and is toggled together with
     * layoutPtz by the PTZ items, the panel's back button, portrait() and monitor changes.
     */
    protected FourLiveDirectionOnMonitor mLivePtzDirection;
    protected View layoutPtz;
    /**
     * Assigned in initSignal and refreshed by refreshLiveSignal. It stays null until
     * initControllerAfterCap runs.
     */
    private DualLiveSignal mDualLiveSignal;
    private ImageView btnBack, btnSetting;
    private TextView tvTitle;
    private View layout4gLimit;
    private TextView layout4gLimitTv;


    @Override
    protected String[] getActions() {
        // Keeps every action the parent listens for and appends the net-config, network-info,
        // Wi-Fi-info and PTZ replies, so these broadcasts also reach this screen.
        return CommonUtils.copyArr(super.getActions(), new String[]{"com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO", "com.welteren.gcd10000.RET_GET_WIFI_INFO",
                "com.welteren.gcd10000.RET_PTZ_NORMAL"});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_four_live_new;
    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee;
    }

    /**
     * Intentionally a no-op here.
     */
    @Override
    protected void initCollapse() {

    }

    /**
     * Left empty because players are created per channel in connectSuccess rather than through the
     * parent's single-player hook.
     */
    @Override
    protected void initPlayer() {

    }

    @Override
    public void setUpView() {
        // The screen uses its own title bar (layout_title, btn_back, btn_set), so the shared one
        // is hidden.
        hideCommonTitle();
        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        btnSetting = findViewById(R.id.btn_set);
        layoutTitle = findViewById(R.id.layout_title);
        layout_change_screen = findViewById(R.id.layout_change_screen);
        // These lookups fill fields declared in the parent, which its orientation and auto-hide
        // logic rely on.
        layoutMonitor = findViewById(R.id.layout_live_monitor);
        rlMarquee = findViewById(R.id.rl_marquee);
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

        easyNvrMonitorView = findViewById(R.id.easy_nvr_monitor_view);
        ((ImageView) findViewById(R.id.land_liveview_people_iv)).setImageResource(R.drawable.live_people_track_selector_48_white);
        resetDualIcon();
        showBtnText();
        // FourLiveViewSize needs mRootView, and init must precede any size call. The grid size is
        // applied first, which matches layout_change_screen being shown in grid mode.
        fourLiveViewSize = new FourLiveViewSize(mRootView);
        fourLiveViewSize.init();
        fourLiveViewSize.fourGridLayoutSize();
    }

    /**
     * Hides the text captions under the bottom buttons whenever the UI language is not simplified
     * Chinese, leaving only the icons.
     */
    private void showBtnText() {
        if (!LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            findViewById(R.id.btn_live_audio_text).setVisibility(View.GONE);
            findViewById(R.id.btn_live_record_text).setVisibility(View.GONE);
            findViewById(R.id.dual_live_speak_btn).setVisibility(View.GONE);
            findViewById(R.id.btn_live_capture_text).setVisibility(View.GONE);
            findViewById(R.id.btn_live_four_text).setVisibility(View.GONE);
        }
    }

    @Override
    protected void showRightImage() {
        showRight(true);
    }

    // 转为四画面
    private void changeToFourLinear() {
        // The size is changed before the monitor view switches channels. updateImage is called
        // only on this path, not when going back to the grid.
        if (fourLiveViewSize != null) {
            fourLiveViewSize.fourLinearLayoutSize();
        }
        easyNvrMonitorView.updateImage();
        easyNvrMonitorView.showFourLinearChannel();
        // The change-screen bar is only for the grid; linear mode returns to the grid through the
        // controller's tag_change_screen item.
        UIUtils.setVisibility(layout_change_screen, false);
    }

    // 转为四分屏
    private void changeToFourGrid() {
        // Reverse of changeToFourLinear; it restores the portrait grid size and shows the
        // change-screen bar again.
        if (fourLiveViewSize != null) {
            fourLiveViewSize.fourGridLayoutSize();
        }
        easyNvrMonitorView.showFourGridChannel();
        UIUtils.setVisibility(layout_change_screen, true);
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // Reads mDeviceInfo without a null check, so the parent must have loaded it before calling
        // setUpListeners.
        tvTitle.setText(mDeviceInfo.getNickName());
        btnBack.setOnClickListener((view) -> finish());
        btnSetting.setOnClickListener(v -> {
            // Cleared before leaving for a settings page. onPause releases players, and
            // refreshPage reloads, only while isCanJumpMain() is true.
            setCanJumpMainByPause(false);
            int status = mDeviceInfo.getStatus();
            // The config page opens only for a shared guest device whose attr2 lacks "7" and whose
            // status or server status is 1, with status not 8, 5 or 7. For example, a device that
            // is not shared falls through to DeviceEditActivity.
            if (mDeviceInfo.isDeviceShared && DeviceUtils.isGuest(mDeviceInfo.attr3) && !mDeviceInfo.attr2.contains("7")
                    && ((1 == status) || (1 == mDeviceInfo.getServerStatus())) && 8 != status
                    && 5 != status && 7 != status) {
                Intent intent = new Intent(mContext, DeviceConfigActivity.class);
                if (DeviceUtils.isLowPower(mDeviceInfo)) {
                    intent.putExtra("INTENT_RECONN_LOW_POWER", true);
                }
                intent.putExtra("tag", "tag_cctv_info");
                intent.putExtra("ipc", true);
                intent.putExtra("position", FList.getInstance().getPosition(mDid));
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, DeviceEditActivity.class);
                intent.putExtra("position", FList.getInstance().getPosition(mDid));
                intent.putExtra("did", mDid);
                // Request code 100 is the only one this class starts with a result.
                startActivityForResult(intent, 100);
            }
        });

        findViewById(R.id.btn_live_landscape).setOnClickListener((v) -> {
            // All three landscape buttons request landscape and restart auto-hide; the actual
            // layout change happens in landscape().
            RealFourLiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
        findViewById(R.id.btn_three_landscape).setOnClickListener((v) -> {
            RealFourLiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
        findViewById(R.id.btn_live_four).setOnClickListener((v) -> changeToFourLinear());
        btnLandscape.setOnClickListener((v) -> {
            RealFourLiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (layoutPtz != null && layoutPtz.getVisibility() == View.VISIBLE) {
                // Only this landscape button also hides the portrait PTZ panel before rotating.
                layoutPtz.setVisibility(View.GONE);
            }
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
        btnLandscapeBack.setOnClickListener((v) -> {
            // The landscape back button forces portrait; portrait() then restores the bottom bar.
            RealFourLiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
    }

    @Override
    protected void initMonitorDefaultImage() {
        // A new MonitorUtils is created on each call, then each monitor asks for the default image
        // of its own channel.
        monitorUtils = new MonitorUtils();
        for (FourMonitorInfo monitor : easyNvrMonitorView.getMonitorList()) {
            EasyFourMonitorView mMonitorView = monitor.monitorView;
            // 请求默认图片
            monitorUtils.setDefaultMonitorImage(mMonitorView, mDid, monitor.channel);
        }
    }

    private void resetDualIcon() {
        ((ImageView) findViewById(R.id.land_iv_ptz)).setBackgroundResource(R.drawable.bg_dual_ptz_select);

        ((ImageView) findViewById(R.id.land_night_led_iv)).setImageResource(R.drawable.dual_live_night_led_selector_land);
        //land_iv_capture
        ImageView land_iv_capture = findViewById(R.id.land_iv_capture);
        land_iv_capture.setScaleType(ImageView.ScaleType.CENTER);
        land_iv_capture.setImageResource(R.drawable.ic_dual_live_capture_land);
        //land_iv_record
        ImageView land_iv_record = findViewById(R.id.land_iv_record);
        land_iv_record.setScaleType(ImageView.ScaleType.CENTER);
        land_iv_record.setImageResource(R.drawable.dual_live_record_selector_land);
        //land_iv_speak
        ImageView land_iv_speak = findViewById(R.id.land_iv_speak);
        land_iv_speak.setScaleType(ImageView.ScaleType.CENTER);
        land_iv_speak.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);
        //land_iv_sound
        ImageView land_iv_sound = findViewById(R.id.land_iv_sound);
        land_iv_sound.setScaleType(ImageView.ScaleType.CENTER);
        land_iv_sound.setImageResource(R.drawable.dual_live_audio_selector_land);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Streams are released only when leaving normally. The settings button clears this flag so
        // the players survive a trip to the config or edit page.
        if (isCanJumpMain()) {
            for (LivePlayer player : mPlayerList.values()) {
                player.release();
            }
        }
    }

    @Override
    protected void refreshPage() {
        // Skips the reload after returning from settings, because the players were kept alive.
        if (!isCanJumpMain()) {
            return;
        }
        // The device is looked up again by mDid. If it is gone, nothing else in this method runs.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (null != mDeviceInfo) {
            setCommonTitle(mDeviceInfo.getNickName());
            refresh();
            if (mLiveFunc != null) {
                mLiveFunc.refreshPeopleTrack();
                mLiveFunc.refreshVideoQuality();
            }
            // Audio is reopened only when the saved default_live_voice preference is true.
            boolean isOpenVoice = getSpBoolean("default_live_voice");
            if (mLiveAudio != null && isOpenVoice) {
                mLiveAudio.openAudio(true);
            }

            refreshLiveSignal();
            refreshSpeak();
            refreshOther();
        }
    }

    /**
     * Called from each player's onPlaying, so it can fire once per channel. Subclasses override
     * it.
     */
    protected void onDevicePlaying() {
    }

    protected void refreshLiveSignal() {
        if (mDualLiveSignal != null) {
            mDualLiveSignal.initData();
        }
    }

    /**
     * Hook run last in refreshPage; it is empty here.
     */
    protected void refreshOther() {

    }

    private void refresh() {
        // Reconnects through the shared ReConnectManager, starting with checkFirst on this device.
        // On success, it rebuilds the channel controls and reopens every player. On failure,
        // timeout or a rebind prompt, it closes the activity after dismissing the dialog.
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                dismissCommonDialog();
                easyNvrMonitorView.showChannelController();
                // Registers again with the same 10000 value as connectSuccess before reopening
                // streams, so the activity is listening when data arrives.
                DevicesManage.getInstance().regAVListener(mDid, 10000, RealFourLiveActivity.this);
                for (RealFourLivePlayer player : mPlayerList.values()) {
                    player.openStream();
                    // The code rate is refreshed right after each stream opens, so the overlay
                    // shows current values.
                    player.refreshCodeRate();
                }
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                finish();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                finish();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                dismissCommonDialog();
                finish();
            }
        }).checkFirst(mDid);
    }

    /**
     * The activity registers as the AV listener but ignores every frame and info callback, so the
     * players' own handling is what shows video.
     */
    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] data, int width, int height, int type, String du) {
    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
    }

    @Override
    public void updateAVInfo(String did, int channel, int number, int number2, String s) {
    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int alen, int width, int height, int frameid, int timestamp, int type) {
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
    }

    protected void initSignal(View view) {
        // The signal controller is the three-camera variant, bound to the root view and the title
        // bar.
        mDualLiveSignal = new FakerTriocularLiveSignal(view, layoutTitle);
        mDualLiveSignal.init();
    }

    protected void initPtz(View rootView) {
        // The PTZ controller must exist before initControllerAfterCap hands it to the monitor
        // view.
        mLivePtz = new FourLivePtz(rootView);
        mLivePtz.init();
    }

    @Override
    protected void initControllerAfterCap(View rootView) {
        // The order matters: PTZ before initPtzObj, and initFunc before record and speak, which
        // both need mLinearController.
        initSignal(rootView);
        initPtz(rootView);
        easyNvrMonitorView.initPtzObj(mLivePtz);
        initFunc(rootView);

        initLivePtzDirection();
        // Recording works through the linear controller's adapter, so the record button in that
        // list drives it.
        mLiveRecord = new FourLiveRecord(rootView, mLinearController.getAdapter());
        mLiveRecord.init();
        initAudio(rootView);
        initSpeak();
        // Capture is given the monitor view so it can reach the channels on screen.
        mLiveCapture = new RealFourLiveCapture(rootView, easyNvrMonitorView);
        mLiveCapture.init();
        liveMobileDataTips = new LiveMobileDataTips(rootView);
        liveMobileDataTips.init();
        // Power configuration is fetched after every controller exists.
        getPowerConfig();
    }

    private void initLivePtzDirection() {
        // The direction panel starts hidden. Its back button hides both layoutPtz and the panel,
        // the reverse of the tag_ptz items.
        mLivePtzDirection = new FourLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);
        findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener((v) -> {
            UIUtils.setVisible(layoutPtz, false);
            mLivePtzDirection.show(false);
        });
    }

    @Override
    public int getChannel() {
        // The current channel is whichever monitor the monitor view has selected.
        return easyNvrMonitorView.getCurChannel();
    }

    @Override
    public boolean isPlay() {
        // True as soon as any channel plays. It returns false when no channel plays or when
        // mPlayerList is still empty before connectSuccess.
        for (RealFourLivePlayer player : mPlayerList.values()) {
            if (player.isPlay()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initAudio(View view) {
        mLiveAudio = new FourLiveAudio(view);
        mLiveAudio.init();
    }

    @Override
    protected void initFunc(View view) {
        // getFourLinearFunc is a factory hook, so a subclass can supply its own linear controller.
        mLinearController = getFourLinearFunc(view);
        mLinearController.init();
        // Handles clicks from the linear controller's list; tags not handled here go to the
        // function controller.
        mLinearController.setOnItemClickListener((tag, v) -> {
            switch (tag) {
                case "tag_speak":
                    // In half-duplex mode this click does nothing; FourLiveSpeak handles
                    // press-to-speak itself.
                    if (mIsFullDuplex) {
                        mLiveSpeakFullDuplex.clickSpeak();
                    }
                    break;
                case "tag_record":
                    if (mLiveRecord instanceof FourLiveRecord) {
                        ((FourLiveRecord) mLiveRecord).adapterClickRecord();
                    }
                    break;
                case "tag_change_screen":
                    changeToFourGrid();
                    break;
                case "tag_ptz":
                    // Without PTZ access a toast is shown and the panel stays hidden.
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                    if (mLivePtzDirection != null) {
                        UIUtils.setVisible(layoutPtz, true);
                        mLivePtzDirection.show(true);
                    }
                    break;
                default:
                    // Non-matching tags are forwarded only when the function controller is a
                    // RealFourLiveController.
                    if (mLiveFunc != null && mLiveFunc instanceof RealFourLiveController) {
                        ((RealFourLiveController) mLiveFunc).clickItem(tag, (ImageView) v);
                    }
                    break;
            }
        });
        mLiveFunc = getLiveFunc(view);
        ((RealFourLiveController) mLiveFunc).setThreeFunc(mLinearController);
        mLiveFunc.init();
        // After a quality change on a channel, that channel's player refreshes its code rate and
        // its quality is saved. A channel with no player is ignored.
        mLiveFunc.setVideoQualitySetCallback(currentChannel -> {
            if (mPlayerList != null) {
                LivePlayer livePlayer = mPlayerList.get(currentChannel);
                if (livePlayer != null) {
                    livePlayer.refreshCodeRate();
                    saveQuality(livePlayer.getQuality());
                }
            }
        });
        ((RealFourLiveController) mLiveFunc).setOnItemClickListener((tag, v) -> {
            // Only tag_ptz is handled here; every other tag goes back to the controller's own
            // clickItem.
            switch (tag) {
                case "tag_ptz":
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                    if (mLivePtzDirection != null) {
                        UIUtils.setVisible(layoutPtz, true);
                        mLivePtzDirection.show(true);
                    }
                    break;
                default:
                    ((RealFourLiveController) mLiveFunc).clickItem(tag, (ImageView) v);
                    break;
            }
        });
    }

    @Override
    protected void initLiveSpeak(boolean open) {
        // Chooses the click-to-talk full-duplex controller when open is true, otherwise
        // press-to-talk FourLiveSpeak. Both use mLinearController, so initFunc must run first.
        if (open) {
            mLiveSpeakFullDuplex = new FakerTriocularLiveNewSpeakFullDuplex(mRootView, mLinearController);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new FourLiveSpeak(mRootView, mLinearController);
            mLiveSpeak.init();
        }
        initSpeakImg(open);
    }

    @Override
    protected void refreshSpeak() {
        // The check is asynchronous. mIsFullDuplex still holds the previous mode until the last
        // step, so every comparison in the callback is old mode against new mode.
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check(open -> {
                    // 如果open有变化才重设
                    if (mIsFullDuplex != open) {
                        TextView tvSpeakHint1 = findViewById(R.id.dual_live_speak_btn);
                        if (open) {
                            tvSpeakHint1.setText(R.string.click_to_speak);
                        } else {
                            tvSpeakHint1.setText(R.string.press_to_speak);
                        }
                        mLinearController.refreshSpeak(open);
                    }
                    // 初始化喊话图标
                    initSpeakImg(open);

                    // For example, switching from full duplex to half duplex reuses an existing
                    // FourLiveSpeak or creates one.
                    if (mIsFullDuplex && !open) {
                        // 从全双工到半双工
                        if (mLiveSpeak == null) {
                            mLiveSpeak = new FourLiveSpeak(mRootView, mLinearController);
                            mLiveSpeak.init();
                        } else {
                            mLiveSpeak.switchToFullDuplex(false);
                        }
                    } else if (!mIsFullDuplex && open) {
                        // 半双工到全双工
                        if (mLiveSpeakFullDuplex == null) {
                            mLiveSpeakFullDuplex = new FakerTriocularLiveNewSpeakFullDuplex(mRootView, mLinearController);
                            mLiveSpeakFullDuplex.init();
                        }
                        if (mLiveSpeak != null) {
                            mLiveSpeak.switchToFullDuplex(true);
                        }
                    }
                    // Updated last so the branches above saw the old mode.
                    mIsFullDuplex = open;
                }
        );
    }

    protected void initSpeakImg(boolean open) {
        // The mic icon's selected state shows whether full duplex is on.
        ImageView ivScreenChange = findViewById(R.id.btn_live_speak);
        ivScreenChange.setImageResource(R.drawable.dual_live_mic_selector);
        ivScreenChange.setSelected(open);
    }

    protected LiveFunc getLiveFunc(View rootView) {
        // Factory hook; an override must still return a RealFourLiveController because initFunc
        // casts the result.
        return new RealFourLiveController(rootView);
    }

    /**
     * Factory hook for the linear controller used by record, speak and the click handler.
     */
    protected FourLinearController getFourLinearFunc(View view) {
        return new FourLinearController(view);
    }

    @Override
    public Monitor getMonitor() {
        // Returns null until the monitor view is bound; otherwise it returns the monitor that is
        // currently selected.
        if (easyNvrMonitorView != null) {
            return easyNvrMonitorView.getCurMonitor();
        }
        return null;
    }

    @Override
    protected void saveQuality(int value) {
        String username = UserUtil.getAccount(mContext);
        // With no logged-in account there is no key, so nothing is saved.
        if (username.isEmpty()) {
            return;
        }
        QualityDao qualityDao = P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao();
        // The row is keyed by device, channel 0 and account, so one quality is stored per device
        // and user whatever channel changed it. The query and the callbacks run on the io
        // scheduler, so the insert and update stay off the main thread.
        qualityDao.queryQuality(mDid, 0, username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        // No existing row means a new one is inserted; otherwise only the quality
                        // field of the found row is updated.
                        if (null == qualityBean) {
                            qualityBean = new QualityBean(mDid, 0, username, value);
                            qualityDao.insertQuality(qualityBean);
                        } else {
                            qualityBean._quality = value;
                            qualityDao.updateQuality(qualityBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any query error also inserts a fresh row with this value.
                        QualityBean qualityBean = new QualityBean(mDid, 0, username, value);
                        qualityDao.insertQuality(qualityBean);
                    }
                });
    }

    @Override
    protected void landscape() {
        // Goes full screen, starts auto-hide, applies the landscape grid size, then swaps the
        // portrait bars for the landscape ones.
        MyApplication.showOrHideFullScreen((Activity) mContext, true);
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }
        if (fourLiveViewSize != null) {
            fourLiveViewSize.fourGridLayoutLandSize();
        }
        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);
        UIUtils.setVisibility(btnLandscape, false);
        if (mLivePtz != null) {
            mLivePtz.landscape();
        }
        // For an AF PTZ device, the electronic zoom and focus buttons are hidden in landscape.
        if (afLivePtz != null && afLivePtz.isAfPtz()) {
            findViewById(R.id.land_ptz_electronic_zoom).setVisibility(View.GONE);
            findViewById(R.id.land_ptz_focus).setVisibility(View.GONE);
        }
        // 变为默认分屏
        easyNvrMonitorView.showLandGridChannel();
        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }
    }

    // 竖屏要显示底部的控制栏
    @Override
    protected void portrait() {
        // Hides every landscape bar, deselects the landscape PTZ button and brings back the
        // portrait bottom bar and the landscape button.
        MyApplication.showOrHideFullScreen((Activity) mContext, false);
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        findViewById(R.id.land_iv_ptz).setSelected(false);
        UIUtils.setVisibility(btnLandscape, true);
        UIUtils.setVisibility(layoutBottom, true);
        // The direction panel comes back only if the portrait PTZ panel was still open.
        if (layoutPtz.getVisibility() == View.VISIBLE) {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(true);
            }
        }
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }
        if (fourLiveViewSize != null) {
            // Portrait always returns to the grid size and grid channels, so a linear layout
            // chosen before rotating is lost.
            fourLiveViewSize.fourGridLayoutSize();
        }
        easyNvrMonitorView.showPortraitGridChannel();
    }

    @Override
    protected void connectSuccess() {
        // The monitor view must be initialised before getMonitorList is read below, or no players
        // would be created.
        easyNvrMonitorView.setReal(true);
        easyNvrMonitorView.init(0, false);

        // Only channel 0's audio is played.
        DevicesManage.getInstance().audioPlayOnlyChannel(0);
        // The controllers are built here only for devices that are not low power.
        if (!mDeviceInfo.isLowPower) {
            initController(mRootView);
        }
        // 获取时区
        Calendar cal = Calendar.getInstance();
        int zoneValue = cal.get(Calendar.ZONE_OFFSET);
        int dstValue = cal.get(Calendar.DST_OFFSET);
        // For example, a zone offset of 3600000 with 3600000 DST gives -7200000.
        m_timezoneOffset = -(zoneValue + dstValue);

        DevicesManage.getInstance().regAVListener(mDid, 10000, this);
        for (FourMonitorInfo monitor : easyNvrMonitorView.getMonitorList()) {
            // Each monitor gets its own player bound to its view and channel.
            RealFourLivePlayer livePlayer = new RealFourLivePlayer(mRootView, monitor.monitorView, monitor.channel);
            livePlayer.init();
            livePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
                @Override
                public void onPlaying() {
                    // The auto-hide controller is created lazily by whichever channel plays first,
                    // then shared and restarted by every channel.
                    if (mLiveAutoHide == null) {
                        mLiveAutoHide = new FourLiveAutoHide(mRootView, easyNvrMonitorView);
                        mLiveAutoHide.init();
                    }
                    mLiveAutoHide.start();
                    showMarquee();
                    livePlayer.refreshCodeRate();
                    onDevicePlaying();
                }

                @Override
                public void onStop() {
                    // Any channel stopping ends the current recording.
                    if (mLiveRecord != null) {
                        mLiveRecord.stopRecord();
                    }
                }
            });
            mPlayerList.put(monitor.channel, livePlayer);
        }

        easyNvrMonitorView.setCallback(new OnMonitorViewCallback() {
            // In landscape, a tap toggles the landscape overlay and the monitor names together,
            // starting auto-hide when showing and stopping it when hiding. In portrait, it toggles
            // the code-rate overlay and refreshes every player's rate.
            @Override
            public void onMonitorClick() {
                if (isLandscape) {
                    boolean isVisible = layoutLandscape.getVisibility() == View.VISIBLE;
                    UIUtils.setVisibility(layoutLandscape, !isVisible);
                    easyNvrMonitorView.hideMonitorName(!isVisible);
                    if (mLiveAutoHide != null) {
                        if (!isVisible) {
                            mLiveAutoHide.start();
                        } else {
                            mLiveAutoHide.stop();
                        }
                    }
                } else {
                    boolean codeRateVisible = easyNvrMonitorView.isCodeRateVisible();
                    easyNvrMonitorView.showCodeRate(!codeRateVisible);
                    // The change-screen bar follows the code-rate overlay, except that it stays
                    // hidden when the monitor view type is 9.
                    if (easyNvrMonitorView.getCurType() != 9) {
                        UIUtils.setVisibility(layout_change_screen, !codeRateVisible);
                    } else {
                        UIUtils.setVisibility(layout_change_screen, false);
                    }
                    for (RealFourLivePlayer player : mPlayerList.values()) {
                        player.refreshCodeRate();
                    }

                    if (mLiveAutoHide != null) {
                        if (!codeRateVisible) {
                            mLiveAutoHide.start();
                        } else {
                            mLiveAutoHide.stop();
                        }
                    }
                }
            }

            @Override
            public void onMonitorChanged(int channel, int type) {
                if (mLivePtzDirection != null) {
                    if (type == 1 && layoutPtz.getVisibility() == View.VISIBLE && channel == 0) {
                        mLivePtzDirection.show(true);
                    } else {
                        mLivePtzDirection.show(false);
                    }
                }
            }
        });
    }

    @Override
    public void on4gPlayLimitTime() {
        super.on4gPlayLimitTime();
        // When the mobile-data play limit is reached, streams are released but the AV listener
        // stays registered.
        releaseWhenDisconnect(false);
    }

    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        // Playback resumes by reopening streams without registering again.
        reOpenWhenReLogin();
    }

    @Override
    public void onOffline(int msgCode) {
        super.onOffline(msgCode);
        // Going offline also passes true, so the players drop their listener.
        releaseWhenDisconnect(true);
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        reOpenWhenReLogin();
    }

    private void resetStatus() {
        // runOnUiThread runs this at once on the UI thread and posts it otherwise. Called off the
        // UI thread, the players below may be released before these controllers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLiveSpeak != null) {
                    mLiveSpeak.release();
                }
                // The full-duplex controller is released only if it is speaking, while half-duplex
                // speak, audio and recording are always released.
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
                if (mLiveAudio != null) {
                    mLiveAudio.release();
                }
                if (mLiveRecord != null) {
                    mLiveRecord.release();
                }
                for (LivePlayer livePlayer : mPlayerList.values()) {
                    // Clears each monitor's on-screen text.
                    livePlayer.mMonitorView.setFakerOSD("");
                }
            }
        });
    }

    /**
     * unListen is false for the mobile-data limit and true for offline, and it is passed to each
     * player's releaseWithoutUnReg.
     */
    private void releaseWhenDisconnect(boolean unListen) {
        resetStatus();
        for (LivePlayer livePlayer : mPlayerList.values()) {
            livePlayer.releaseWithoutUnReg(unListen);
        }
    }

    private void reOpenWhenReLogin() {
        // Reopens every player's stream without registering again, matching the release that kept
        // or dropped the listener.
        for (LivePlayer livePlayer : mPlayerList.values()) {
            livePlayer.openStreamWithoutReg();
        }
    }
}

/*
 * Runs the live view for one device (mDid) as four monitor tiles, where tile channel 1 shows a
 * faker copy of stream 0 and gets its time overlay from channel 0's timestamps. connectSuccess
 * builds one FakerFourLivePlayer per tile into mPlayerList, keyed by channel, and wires the tile
 * view's callbacks. refreshPage reconnects through ReConnectManager and reopens every player.
 * Offline, relogin and 4G-limit callbacks release or reopen all players together.
 * initControllerAfterCap must create mFakerTriocularThreeController in initFunc before the record
 * and speak controllers, which take it or its adapter. Landscape and portrait swap which control
 * layouts are visible and resize the grid.
 */
package com.velleno.p6slite.live.four;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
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
import com.velleno.p6slite.live.four.controller.faker.FakerFourLiveCapture;
import com.velleno.p6slite.live.four.controller.faker.FakerFourLiveController;
import com.velleno.p6slite.live.four.controller.realAndFaker.FakerFourLivePlayer;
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
import com.velleno.p6slite.utils.TimeUtils;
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
 * Implements IAVListener so the device manager can push per-frame timestamps here. Of those
 * callbacks, only updateMoreDataAVInfoDate does any work.
 */
public class FakerFourLiveActivity extends LiveActivity implements IAVListener {
    private ConstraintLayout layout_change_screen;
    private EasyFourPlayerView easyNvrMonitorView;
    private FourLiveDirectionOnMonitor mLivePtzDirection;
    /**
     * Shared by the record controller (through its adapter), both speak controllers and the click
     * handling in initFunc, so it must exist before any of them is built.
     */
    protected FakerTriocularThreeController mFakerTriocularThreeController;
    /**
     * Milliseconds to add to a device time that has been scaled to milliseconds. It is set in
     * connectSuccess to the negated sum of the zone and DST offsets. For a zone eight hours ahead
     * with no DST it is -(28,800,000 + 0) = -28,800,000.
     */
    protected int m_timezoneOffset;
    /**
     * Last channel-0 time value pushed to the overlay. Repeats of the same value are skipped, so
     * the overlay is redrawn at most once per distinct value. It starts at 0, so a first value of
     * 0 is also skipped.
     */
    protected int mCurSec;
    private FourLiveViewSize fourLiveViewSize;
    private DualLiveSignal mDualLiveSignal;
    private View layoutPtz;

    protected RelativeLayout layoutTitle;
    private ImageView btnBack;
    private TextView tvTitle;
    private ImageView btnSetting;

    private RelativeLayout layout4gParent;
    private View layout4gLimit;
    private TextView layout4gLimitTv;

    /**
     * One player per tile, keyed by FourMonitorInfo.channel. A tile with a repeated channel would
     * replace the earlier entry. Pause, reconnect, release and isPlay all iterate over every
     * value.
     */
    private Map<Integer, FakerFourLivePlayer> mPlayerList = new HashMap<>();

    @Override
    protected String[] getActions() {
        // Adds three network-related broadcast actions to the inherited list, so this screen also
        // receives those replies.
        return CommonUtils.copyArr(super.getActions(),
                new String[]{"com.welteren.gcd10000.RET_GET_NETCFG",
                        "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                        "com.welteren.gcd10000.RET_GET_WIFI_INFO"});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_four_live_new;
    }

    @Override
    public void setUpView() {
        // The layout brings its own title bar, so the common one is hidden. Many fields assigned
        // below are inherited and later toggled by landscape() and portrait().
        hideCommonTitle();
        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        btnSetting = findViewById(R.id.btn_set);
        layoutTitle = findViewById(R.id.layout_title);
        layout_change_screen = findViewById(R.id.layout_change_screen);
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
        ImageView img = findViewById(R.id.land_liveview_people_iv);
        img.setImageResource(R.drawable.live_people_track_selector_48_white);
        resetDualIcon();
        showBtnText();
        // The size helper needs mRootView and must be initialised before any of its layout
        // methods. The screen starts in the four-grid sizing.
        fourLiveViewSize = new FourLiveViewSize(mRootView);
        fourLiveViewSize.init();
        fourLiveViewSize.fourGridLayoutSize();

    }

    private void showBtnText() {
        // The text labels under the bottom buttons appear only for simplified Chinese. For every
        // other language they are hidden.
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


    /**
     * Switches to the linear arrangement and hides the change-screen bar. The tag_change_screen
     * click in initFunc calls changeToFourGrid to switch back.
     */
    private void changeToFourLinear() {
        if (fourLiveViewSize != null) {
            fourLiveViewSize.fourLinearLayoutSize();
        }
        // The tile images are refreshed before the linear channel layout is shown.
        // changeToFourGrid has no such step.
        easyNvrMonitorView.updateImage();
        easyNvrMonitorView.showFourLinearChannel();
        UIUtils.setVisibility(layout_change_screen, false);
    }

    private void changeToFourGrid() {
        if (fourLiveViewSize != null) {
            fourLiveViewSize.fourGridLayoutSize();
        }
        easyNvrMonitorView.showFourGridChannel();
        UIUtils.setVisibility(layout_change_screen, true);
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();

        // Reads mDeviceInfo without a null check, so the device info must already be loaded before
        // listeners are set.
        tvTitle.setText(mDeviceInfo.getNickName());
        btnBack.setOnClickListener(view -> {
            finish();
        });
        btnSetting.setOnClickListener(view -> {
            // Cleared before leaving for a settings screen. onPause and refreshPage here act only
            // while isCanJumpMain() is true.
            setCanJumpMainByPause(false);
            int st = mDeviceInfo.getStatus();
            // DeviceConfigActivity opens only when all of these hold: the device is shared, attr3
            // marks a guest, attr2 lacks "7", status or server status is 1, and status is none of
            // 8, 5 or 7. In every other case the edit screen opens for a result.
            if (mDeviceInfo.isDeviceShared && DeviceUtils.isGuest(mDeviceInfo.attr3) &&
                    !mDeviceInfo.attr2.contains("7") && (1 == st || 1 == mDeviceInfo.getServerStatus()) && 8 != st && 5 != st && 7 != st) {
                Intent intent = new Intent(mContext, DeviceConfigActivity.class);
                // Low-power devices get an extra flag in the config intent.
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
                startActivityForResult(intent, 100);
            }
        });

        // Both this button and btn_three_landscape request landscape and restart auto-hide in the
        // same way.
        findViewById(R.id.btn_live_landscape).setOnClickListener(view -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
        findViewById(R.id.btn_three_landscape).setOnClickListener(view -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
        findViewById(R.id.btn_live_four).setOnClickListener(view -> {
            changeToFourLinear();
        });
        // Unlike the two handlers above, this one also hides the portrait PTZ panel before
        // rotating.
        btnLandscape.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (layoutPtz != null && layoutPtz.getVisibility() == View.VISIBLE) {
                layoutPtz.setVisibility(View.GONE);
            }
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
        // Requests portrait. The layout swap itself happens in portrait().
        btnLandscapeBack.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
    }

    @Override
    protected void initMonitorDefaultImage() {
        // Maps each tile to a default image. Channels 0 and 1 both use index 0 and differ only by
        // the boolean flag. Channel 2 uses index 1, and every other channel, including 3, uses
        // index 2.
        monitorUtils = new MonitorUtils();
        for (FourMonitorInfo fourLiveMonitorBean : easyNvrMonitorView.getMonitorList()) {
            EasyFourMonitorView monitorView = fourLiveMonitorBean.monitorView;
            if (fourLiveMonitorBean.channel == 0) {
                monitorUtils.setDefaultMonitorImage(monitorView, mDid, 0, false);
            } else if (fourLiveMonitorBean.channel == 1) {
                monitorUtils.setDefaultMonitorImage(monitorView, mDid, 0, true);
            } else if (fourLiveMonitorBean.channel == 2) {
                monitorUtils.setDefaultMonitorImage(monitorView, mDid, 1);
            } else {
                monitorUtils.setDefaultMonitorImage(monitorView, mDid, 2);
            }
        }
    }


    private void resetDualIcon() {
        // Replaces the landscape bar icons with the dual-style resources. Images are centred at
        // their own size rather than scaled.
        ImageView imgPtz = findViewById(R.id.land_iv_ptz);
        imgPtz.setBackgroundResource(R.drawable.bg_dual_ptz_select);
        ImageView img = findViewById(R.id.land_night_led_iv);
        img.setImageResource(R.drawable.dual_live_night_led_selector_land);

        ImageView imgCapture = findViewById(R.id.land_iv_capture);
        imgCapture.setScaleType(ImageView.ScaleType.CENTER);
        imgCapture.setImageResource(R.drawable.ic_dual_live_capture_land);

        ImageView imgRec = findViewById(R.id.land_iv_record);
        imgRec.setScaleType(ImageView.ScaleType.CENTER);
        imgRec.setImageResource(R.drawable.dual_live_record_selector_land);

        ImageView imgSpeak = findViewById(R.id.land_iv_speak);
        imgSpeak.setScaleType(ImageView.ScaleType.CENTER);
        imgSpeak.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);

        ImageView imgSound = findViewById(R.id.land_iv_sound);
        imgSound.setScaleType(ImageView.ScaleType.CENTER);
        imgSound.setImageResource(R.drawable.dual_live_audio_selector_land);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player only when isCanJumpMain() is true. After the settings button
        // clears that flag, pausing leaves the streams alone.
        if (isCanJumpMain()) {
            for (FakerFourLivePlayer fakerFourLivePlayer : mPlayerList.values()) {
                fakerFourLivePlayer.release();
            }
        }
    }

    @Override
    protected void refreshPage() {
        // Reloads device info from FList and stops early if the device is no longer listed. It
        // then reconnects, refreshes the function bar, reopens audio when the default_live_voice
        // preference is set, reinitialises the signal view and rechecks full duplex.
        if (isCanJumpMain()) {
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            if (mDeviceInfo == null) {
                return;
            }
            setCommonTitle(mDeviceInfo.getNickName());
            refresh();

            if (mLiveFunc != null) {
                mLiveFunc.refreshPeopleTrack();
                mLiveFunc.refreshVideoQuality();
            }
            boolean isDefault = getSpBoolean("default_live_voice");
            if (mLiveAudio != null) {
                if (isDefault) {
                    // Audio is only opened here, never closed, so when the preference is off the
                    // current audio state is kept.
                    mLiveAudio.openAudio(true);
                }
            }
            if (mDualLiveSignal != null) {
                mDualLiveSignal.initData();
            }
            refreshSpeak();
        }
    }

    private void refresh() {
        // A successful reconnect re-registers both AV listeners and reopens every player's stream.
        // A failure or a timeout shows a toast and finishes, and a rebind tip finishes without a
        // toast.
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                dismissCommonDialog();
                easyNvrMonitorView.showChannelController();
                // Uses the same listener key as connectSuccess and reOpenWhenReLogin, so
                // timestamps reach updateMoreDataAVInfoDate again.
                DevicesManage.getInstance().regAVListener(mDid, 10000, FakerFourLiveActivity.this);
                // the second monitor shows the faker channel of stream 0
                Monitor fakerMonitor = easyNvrMonitorView.getMonitorList().get(1).monitorView.getMonitor();
                // Reads list index 1, so the monitor list must hold at least two tiles. DID and
                // faker channel are set before the monitor is registered as its own listener under
                // a second key.
                fakerMonitor.setDID(mDid);
                fakerMonitor.setFakerChannel(0);
                DevicesManage.getInstance().regAVListener(mDid, 10002, fakerMonitor);
                // Each player reopens its stream and redraws its code-rate text after the
                // connection returns.
                for (FakerFourLivePlayer fakerFourLivePlayer : mPlayerList.values()) {
                    fakerFourLivePlayer.openStream();
                    fakerFourLivePlayer.refreshCodeRate();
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
                // The rebind case closes the screen without a toast, unlike the failure and
                // timeout cases.
                super.onReBindTip();
                dismissCommonDialog();
                finish();
            }
        }).checkFirst(mDid);
    }

    protected void initSignal(View view) {

        // The triocular signal controller is stored in the dual-signal field. refreshPage later
        // calls initData on it.
        mDualLiveSignal = new FakerTriocularLiveSignal(view, layoutTitle);

        mDualLiveSignal.init();

    }

    /**
     * Left empty, because players are created per tile in connectSuccess rather than as one shared
     * player.
     */
    @Override
    protected void initPlayer() {

    }

    /**
     * Left empty here.
     */
    @Override
    protected void initCollapse() {

    }

    @Override
    protected void initControllerAfterCap(View view) {
        // Order matters: initFunc creates mFakerTriocularThreeController, and the record
        // controller is then built with its adapter. initSpeak must also follow initFunc, since
        // both speak variants take that controller.
        initSignal(view);
        mLivePtz = new FourLivePtz(view);
        mLivePtz.init();

        initFunc(view);
        initLivePtzDirection();
        mLiveRecord = new FourLiveRecord(view, mFakerTriocularThreeController.getAdapter());
        mLiveRecord.init();
        initAudio(view);
        initSpeak();

        // Capture is given the whole multi-tile view, not a single tile's monitor.
        mLiveCapture = new FakerFourLiveCapture(view, easyNvrMonitorView);
        mLiveCapture.init();

        liveMobileDataTips = new LiveMobileDataTips(view);
        liveMobileDataTips.init();
    }

    private void initLivePtzDirection() {
        // The PTZ direction overlay starts hidden. Its back button hides both the panel and the
        // overlay.
        mLivePtzDirection = new FourLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);
        findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener(view -> {
            UIUtils.setVisible(layoutPtz, false);
            mLivePtzDirection.show(false);
        });
    }

    @Override
    public int getChannel() {
        // The channel is that of the currently selected tile, not a fixed stream.
        return easyNvrMonitorView.getCurChannel();
    }

    @Override
    public boolean isPlay() {
        // True if any single player is playing. With an empty map, for example before
        // connectSuccess, the answer is false.
        for (FakerFourLivePlayer fakerFourLivePlayer : mPlayerList.values()) {
            if (fakerFourLivePlayer.isPlay()) {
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
        // Two click listeners are installed: one on the linear controller and one on the LiveFunc
        // controller. Both handle tag_ptz with the same access check.
        mFakerTriocularThreeController = getFourLinearFunc(view);
        mFakerTriocularThreeController.init();
        mFakerTriocularThreeController.setOnItemClickListener((type, tag) -> {
            switch (type) {
                // Record clicks from the linear bar are forwarded only when the record controller
                // is a FourLiveRecord.
                case "tag_record":
                    if (mLiveRecord instanceof FourLiveRecord) {
                        ((FourLiveRecord) mLiveRecord).adapterClickRecord();
                    }
                    break;
                case "tag_speak":
                    // In half-duplex mode a tag_speak click does nothing in this listener.
                    if (mIsFullDuplex) {
                        mLiveSpeakFullDuplex.clickSpeak();
                    }
                    break;
                case "tag_ptz":
                    // This return only leaves the lambda, so no PTZ panel is shown when access is
                    // missing.
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                    if (mLivePtzDirection != null) {
                        UIUtils.setVisible(layoutPtz, true);
                        mLivePtzDirection.show(true);
                    }
                    break;
                case "tag_change_screen":
                    changeToFourGrid();
                    break;
                default:
                    // Any other tag is forwarded with tag cast to ImageView, so every item sending
                    // an unlisted type must pass an ImageView.
                    if (mLiveFunc != null && mLiveFunc instanceof FakerFourLiveController) {
                        ((FakerFourLiveController) mLiveFunc).clickItem(type, (ImageView) tag);
                    }
                    break;
            }
        });

        // The casts that follow require getLiveFunc to return a FakerFourLiveController, including
        // in any subclass that overrides it.
        mLiveFunc = getLiveFunc(view);
        ((FakerFourLiveController) mLiveFunc).setThreeFunc(mFakerTriocularThreeController);


        mLiveFunc.init();
        // ch is looked up in mPlayerList. A channel with no player is ignored; otherwise the
        // player's quality is refreshed and saved.
        mLiveFunc.setVideoQualitySetCallback((ch) -> {
            if (mPlayerList != null) {
                LivePlayer player = mPlayerList.get(ch);
                if (player != null) {
                    player.refreshCodeRate();
                    saveQuality(player.getQuality());
                }

            }
        });

        ((FakerFourLiveController) mLiveFunc).setOnItemClickListener((type, tag) -> {
            switch (type) {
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
                    ((FakerFourLiveController) mLiveFunc).clickItem(type, (ImageView) tag);
                    break;
            }
        });
    }

    @Override
    protected void initLiveSpeak(boolean isFullDuplex) {
        // Exactly one speak controller is built here, chosen by isFullDuplex. refreshSpeak later
        // builds the other one if the mode changes.
        if (isFullDuplex) {
            mLiveSpeakFullDuplex = new FakerTriocularLiveNewSpeakFullDuplex(mRootView, mFakerTriocularThreeController);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new FourLiveSpeak(mRootView, mFakerTriocularThreeController);
            mLiveSpeak.init();
        }
        initSpeakImg(isFullDuplex);
    }

    @Override
    protected void refreshSpeak() {
        // The check's callback compares the result with the old mIsFullDuplex. A change from false
        // to true creates the full-duplex speaker if it is missing and switches the half-duplex
        // one over. A change from true to false creates or switches back the half-duplex speaker.
        // The new value is stored last, so both comparisons see the old mode.
        FullDuplexChecker fullDuplexChecker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        fullDuplexChecker.check(isFullDuplex -> {
            // The button text and the linear bar change only when the mode differs. The mic icon
            // below is set on every result.
            if (mIsFullDuplex != isFullDuplex) {
                TextView btnText = findViewById(R.id.dual_live_speak_btn);
                if (isFullDuplex) {
                    btnText.setText(R.string.click_to_speak);
                } else {
                    btnText.setText(R.string.press_to_speak);
                }
                mFakerTriocularThreeController.refreshSpeak(isFullDuplex);
            }
            initSpeakImg(isFullDuplex);
            if (mIsFullDuplex && !isFullDuplex) {
                if (mLiveSpeak == null) {
                    mLiveSpeak = new FourLiveSpeak(mRootView, mFakerTriocularThreeController);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.switchToFullDuplex(false);
                }
            } else if (!mIsFullDuplex && isFullDuplex) {
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new FakerTriocularLiveNewSpeakFullDuplex(mRootView, mFakerTriocularThreeController);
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
     * The mic icon shows its selected state exactly when full duplex is on.
     */
    protected void initSpeakImg(boolean isFullDuplex) {
        ImageView img = findViewById(R.id.btn_live_speak);
        img.setImageResource(R.drawable.dual_live_mic_selector);
        img.setSelected(isFullDuplex);

    }

    /**
     * A hook that subclasses may override. initFunc casts its result to FakerFourLiveController.
     */
    protected LiveFunc getLiveFunc(View view) {
        return new FakerFourLiveController(view);
    }

    /**
     * Returns a FourLinearController through the triocular controller type that the record and
     * speak controllers expect.
     */
    private FakerTriocularThreeController getFourLinearFunc(View view) {
        FourLinearController controller = new FourLinearController(view);
        return controller;
    }

    @Override
    protected void saveQuality(int quality) {
        // Saving is skipped when no account is stored. Otherwise the row for mDid, index 0 and
        // this account is queried on the IO scheduler.
        String username = UserUtil.getAccount(mContext);
        if (username.isEmpty()) {
            return;
        }
        QualityDao qualityDao = P6sLiteDatabase.getDatabaseInstance(this).getQualityDao();
        // The row is always stored under index 0, whichever tile's player triggered the save. For
        // example, saving quality 2 from channel 3 overwrites the channel-0 row.
        qualityDao.queryQuality(mDid, 0, username).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<QualityBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        // A missing row leads to an insert and an existing row is updated in
                        // place. The write also runs on the IO thread.
                        if (qualityBean == null) {
                            qualityDao.insertQuality(new QualityBean(mDid, 0, username, quality));
                        } else {
                            qualityBean._quality = quality;
                            qualityDao.updateQuality(qualityBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup also inserts, so the new quality is still stored.
                        qualityDao.insertQuality(new QualityBean(mDid, 0, username, quality));
                    }
                });
    }
    @Override
    protected void landscape() {
        // Enters full screen, restarts auto-hide and resizes the grid for landscape, then hides
        // the portrait bars and shows the landscape ones.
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
        // When afLivePtz reports AF PTZ, the landscape zoom and focus controls are hidden.
        if (afLivePtz != null && afLivePtz.isAfPtz()) {
            findViewById(R.id.land_ptz_electronic_zoom).setVisibility(View.GONE);
            findViewById(R.id.land_ptz_focus).setVisibility(View.GONE);
        }
        // The tile layout switches only after the sizes above are applied.
        easyNvrMonitorView.showLandGridChannel();
        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }
    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee;
    }

    @Override
    protected void portrait() {
        // Leaves full screen and hides every landscape panel, including quality, PTZ and rocker.
        // The landscape PTZ icon is also deselected, so it starts cleared next time.
        MyApplication.showOrHideFullScreen((Activity) mContext, false);
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        ImageView mPtzImg = findViewById(R.id.land_iv_ptz);
        mPtzImg.setSelected(false);
        UIUtils.setVisibility(btnLandscape, true);
        UIUtils.setVisibility(layoutBottom, true);


        // The PTZ direction overlay returns only if the portrait PTZ panel was still open.
        if (layoutPtz.getVisibility() == View.VISIBLE) {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(true);
            }
        }
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }
        if (fourLiveViewSize != null) {
            fourLiveViewSize.fourGridLayoutSize();
        }
        easyNvrMonitorView.showPortraitGridChannel();
    }

    @Override
    protected void connectSuccess() {
        // The tile view is initialised first, because the loop below reads its monitor list. Audio
        // playback is limited to channel 0.
        easyNvrMonitorView.init(0, false);
        DevicesManage.getInstance().audioPlayOnlyChannel(0);

        initController(mRootView);
        Calendar cal = Calendar.getInstance();
        // Negating the offsets turns device time into local display time in
        // updateMoreDataAVInfoDate. For example, a zone of 3,600,000 ms plus DST of 3,600,000 ms
        // gives -7,200,000.
        m_timezoneOffset = -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
        DevicesManage.getInstance().regAVListener(mDid, 10000, this);

        for (FourMonitorInfo fourLiveMonitorBean : easyNvrMonitorView.getMonitorList()) {

            // One player is created per tile, bound to that tile's monitor view and channel.
            FakerFourLivePlayer fakerFourLivePlayer = new FakerFourLivePlayer(mRootView, fourLiveMonitorBean.monitorView, fourLiveMonitorBean.channel, mDid);
            fakerFourLivePlayer.init();
            fakerFourLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
                @Override
                public void onPlaying() {
                    // Auto-hide is created lazily, on the first tile to start playing, and all
                    // later tiles reuse it.
                    if (mLiveAutoHide == null) {
                        mLiveAutoHide = new FourLiveAutoHide(mRootView, easyNvrMonitorView);
                        mLiveAutoHide.init();
                    }
                    mLiveAutoHide.start();

                    showMarquee();
                    fakerFourLivePlayer.refreshCodeRate();

                    // When channel 0 plays, the player at key 1 is marked opened and its loading
                    // state is cleared. This only happens with more than two players in the map.
                    if (fakerFourLivePlayer.getMChannel() == 0) {
                        if (mPlayerList != null && mPlayerList.size() > 2) {
                            FakerFourLivePlayer secondFakerFourLivePlayer = mPlayerList.get(1);
                            if (secondFakerFourLivePlayer != null) {
                                secondFakerFourLivePlayer.openStreamSuccess();
                                secondFakerFourLivePlayer.hideLoading();
                                secondFakerFourLivePlayer.refreshCodeRate();
                            }
                        }
                    }

                }

                @Override
                public void onStop() {
                    // Any running recording stops as soon as a tile's stream stops.
                    if (mLiveRecord != null) {
                        mLiveRecord.stopRecord();
                    }
                }
            });

            // Storing by channel lets the quality callback and onPlaying find a player by channel
            // number.
            mPlayerList.put(fourLiveMonitorBean.channel, fakerFourLivePlayer);
        }
        easyNvrMonitorView.setCallback(new OnMonitorViewCallback() {
            @Override
            public void onMonitorChanged(int channel, int type) {
                // The PTZ direction overlay is shown only for type 1, channel 0 and a visible PTZ
                // panel. Every other change hides it.
                if (mLivePtzDirection != null) {
                    if (type == 1 &&
                            layoutPtz.getVisibility() == View.VISIBLE &&
                            channel == 0
                    ) {
                        mLivePtzDirection.show(true);
                    } else {
                        mLivePtzDirection.show(false);
                    }
                }
            }

            @Override
            public void onMonitorClick() {
                // In landscape a tap toggles the landscape overlay. In portrait it toggles the
                // code-rate text and the change-screen bar. In both cases auto-hide starts when
                // controls appear and stops when they hide.
                if (isLandscape) {
                    boolean visible = layoutLandscape.getVisibility() == View.VISIBLE;
                    UIUtils.setVisibility(layoutLandscape, !visible);
                    if (mLiveAutoHide != null) {
                        if (!visible) {
                            mLiveAutoHide.start();
                        } else {
                            mLiveAutoHide.stop();
                        }
                    }
                } else {
                    boolean isShow = easyNvrMonitorView.isCodeRateVisible();
                    easyNvrMonitorView.showCodeRate(!isShow);
                    UIUtils.setVisibility(layout_change_screen, !isShow);
                    for (FakerFourLivePlayer fourLivePlayer : mPlayerList.values()) {
                        fourLivePlayer.refreshCodeRate();
                    }

                    if (mLiveAutoHide != null) {
                        if (!isShow) {
                            mLiveAutoHide.start();
                        } else {
                            mLiveAutoHide.stop();
                        }
                    }

                }
            }
        });
    }

    /**
     * Frame and size callbacks are left empty, because this screen uses only the timestamp
     * callback.
     */
    @Override
    public void updateAVInfo(String did, int channel, int videoWidth, int videoHeight, String status) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int nEnvIdx, byte[] bVideo, int nVideoSize, int nVType, int nVWidth, int nVHeight, int nSysCode, int nFrameRate) {

    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] bldY, int length, int nWidth, int nHeight, String status) {

    }

    @Override
    public Monitor getMonitor() {
        // Returns the selected tile's monitor, or null before the tile view exists.
        if (easyNvrMonitorView != null) {
            return easyNvrMonitorView.getCurMonitor();
        }
        return null;
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
        // Only channel-0 times are used, and they drive the faker tile's overlay. The value is
        // multiplied by 1000 as seconds, and the long cast keeps 3,000,000 × 1000 from overflowing
        // int. With offset -28,800,000, a value of 30,000 gives 30,000,000 - 28,800,000 =
        // 1,200,000.
        if (channel == 0) {
            if (mCurSec != in_iMsec) {
                mCurSec = in_iMsec;
                String time = TimeUtils.long2String((long) in_iMsec * 1000 + (long) m_timezoneOffset);
                // The time string is built on the callback thread. Only the view update is posted
                // to the UI thread.
                runOnUiThread(() -> {
                    if (easyNvrMonitorView != null) {
                        for (FourMonitorInfo fourLiveMonitorBean : easyNvrMonitorView.getMonitorList()) {
                            if (fourLiveMonitorBean.channel == 1) {
                                fourLiveMonitorBean.monitorView.setFakerOSD(time);
                            }
                        }
                    }
                });

            }
        }
    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {

    }

    @Override
    public void on4gPlayLimitTime() {
        // Hitting the 4G time limit releases all players and passes false, whereas onOffline
        // passes true.
        super.on4gPlayLimitTime();
        releaseWhenDisconnect(false);
    }

    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        // Both 4G replay and relogin reopen the streams the same way.
        reOpenWhenReLogin();
    }

    @Override
    public void onOffline(int status) {
        super.onOffline(status);
        releaseWhenDisconnect(true);
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        reOpenWhenReLogin();
    }

    private void resetStatus() {
        // Cleanup runs on the UI thread. It releases the half-duplex speaker, releases the
        // full-duplex one only while it is speaking, releases audio and recording, and clears the
        // faker tile's time overlay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLiveSpeak != null) {
                    mLiveSpeak.release();
                }

                if (mLiveSpeakFullDuplex != null &&
                        mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
                if (mLiveAudio != null) {
                    mLiveAudio.release();
                }

                if (mLiveRecord != null) {
                    mLiveRecord.release();
                }

                if (easyNvrMonitorView != null) {
                    for (FourMonitorInfo fourLiveMonitorBean : easyNvrMonitorView.getMonitorList()) {
                        if (fourLiveMonitorBean.channel == 1) {
                            fourLiveMonitorBean.monitorView.setFakerOSD("");
                        }
                    }
                }
            }
        });
    }

    private void releaseWhenDisconnect(boolean unReg) {
        // resetStatus is only posted to the UI thread, while the players are released right away
        // on the calling thread, so the players may be released before speak and audio.
        resetStatus();
        for (FakerFourLivePlayer fakerFourLivePlayer : mPlayerList.values()) {
            fakerFourLivePlayer.releaseWithoutUnReg(unReg);
        }
    }

    private void reOpenWhenReLogin() {
        // Unlike the reconnect path in refresh, this registers only the activity listener and not
        // the faker monitor, then reopens every stream.
        DevicesManage.getInstance().regAVListener(mDid, 10000, this);
        for (FakerFourLivePlayer fakerFourLivePlayer : mPlayerList.values()) {
            fakerFourLivePlayer.openStream();
        }
    }

    /**
     * Left empty. The tile view comes from the layout in setUpView instead.
     */
    public void initView(ViewGroup layoutMonitor) {

    }
}

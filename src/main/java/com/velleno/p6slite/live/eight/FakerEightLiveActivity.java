/*
 * Shows an eight-slot live view for one device in which the slots work in pairs: each even slot
 * plays a real stream through EightPlayer, and the odd slot after it is a FakerPlayer that the
 * real player's callbacks drive. connectSuccess builds every player and registers the activity as
 * the AV listener. From then on, per-stream time callbacks become OSD text on the faker slot of
 * each pair. Reconnect, offline, 4G-limit and re-login events fan out to every player in
 * mPlayerList. Controllers are built in initControllerAfterCap, except the code-rate and auto-hide
 * ones, which are created on first playback; all of them share mRootView and the grid view.
 */
package com.velleno.p6slite.live.eight;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.velleno.p6slite.live.eight.faker.FakerEightLiveCapture;
import com.velleno.p6slite.live.eight.faker.FakerEightLiveCodeRate;
import com.velleno.p6slite.live.eight.faker.FakerEightLiveController;
import com.velleno.p6slite.live.eight.faker.FakerPlayer;
import com.velleno.p6slite.live.eight.realAndFaker.EightLiveAudio;
import com.velleno.p6slite.live.eight.realAndFaker.EightLiveAutoHide;
import com.velleno.p6slite.live.eight.realAndFaker.EightLiveNewSpeakFullDuplex;
import com.velleno.p6slite.live.eight.realAndFaker.EightLiveRecord;
import com.velleno.p6slite.live.eight.realAndFaker.EightLiveSpeak;
import com.velleno.p6slite.live.eight.realAndFaker.EightLiveViewSize;
import com.velleno.p6slite.live.eight.realAndFaker.EightPlayer;
import com.velleno.p6slite.live.eight.realAndFaker.ptz.EightLivePtz;
import com.velleno.p6slite.live.four.callback.OnMonitorViewCallback;
import com.velleno.p6slite.live.model.EightMonitorInfo;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveSignal;
import com.velleno.p6slite.live.view.EasyEightPlayerView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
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
import java.util.List;
import java.util.Map;

/**
 * Live page for the eight-slot grid. It is also the AV listener that receives per-stream time
 * updates once connectSuccess or a reconnect has registered it.
 */
public class FakerEightLiveActivity extends LiveActivity implements IAVListener {

    /**
     * Title bar looked up in setUpView and later passed to the signal controller in initSignal, so
     * setUpView has to run first.
     */
    protected RelativeLayout layoutTitle;

    /**
     * Negated sum of the zone and DST offsets in milliseconds, set in connectSuccess. For example,
     * at UTC+8 without daylight saving it is -(28,800,000 + 0) = -28,800,000.
     */
    protected int m_timezoneOffset;

    /**
     * Players keyed by grid slot index, filled in connectSuccess: even keys hold an EightPlayer
     * and odd keys a FakerPlayer. Loops over it before that point simply do nothing.
     */
    private Map<Integer, LivePlayer> mPlayerList = new HashMap<>();
    /**
     * Last second shown for each stream id. Only ids 0 to 3 are seeded in setUpView, and
     * updateMoreDataAVInfoDate ignores any id without an entry.
     */
    protected Map<Integer, Integer> mCurSec = new HashMap<>();
    private ConstraintLayout layout_change_screen;
    /**
     * Grid view that owns the monitor list, the current slot and channel, PTZ display and
     * code-rate overlay used throughout the activity.
     */
    private EasyEightPlayerView easyNvrMonitorView;
    /**
     * Created on the first onPlaying callback of any real player and then reused, so it stays null
     * until playback starts; the callers check for that.
     */
    protected FakerEightLiveCodeRate mLiveCodeRate;
    private EightLiveViewSize mEightLiveViewSize;
    private View layoutPtz;
    private DualLiveSignal mDualLiveSignal;

    private TextView tvTitle;
    private ImageView btnBack;
    private ImageView btnSetting;
    private View layout4gLimit;
    private TextView layout4gLimitTv;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_eight_live_new;
    }

    @Override
    protected String[] getActions() {
        // Appends three network-info broadcast actions to those of the parent, so the base class
        // also receives these results.
        return CommonUtils.copyArr(super.getActions(), new String[]{
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_WIFI_INFO",
        });
    }

    public void initView(ViewGroup llayout){

    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        mCurSec.put(0, 0);
        mCurSec.put(1, 0);
        mCurSec.put(2, 0);
        mCurSec.put(3, 0);
        // The four-view switch button is not offered on this page.
        findViewById(R.id.btn_live_four).setVisibility(View.GONE);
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
        ImageView ivPeopleTrack = findViewById(R.id.land_liveview_people_iv);
        ivPeopleTrack.setImageResource(R.drawable.live_people_track_selector_48_white);

        resetDualIcon();
        showBtnText();
        mEightLiveViewSize = new EightLiveViewSize(mRootView);
        mEightLiveViewSize.init();
        mEightLiveViewSize.eightGridLayoutSize();
    }

    /**
     * The text labels under the audio, record, speak and capture buttons are kept only for
     * simplified Chinese; for any other language they are hidden and the icons remain.
     */
    private void showBtnText() {
        if (!LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            findViewById(R.id.btn_live_audio_text).setVisibility(View.GONE);
            findViewById(R.id.btn_live_record_text).setVisibility(View.GONE);
            findViewById(R.id.dual_live_speak_btn).setVisibility(View.GONE);
            findViewById(R.id.btn_live_capture_text).setVisibility(View.GONE);
        }
    }

    @Override
    protected void showRightImage() {
        showRight(true);
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // Reads the nickname from mDeviceInfo, so device info must already be loaded when
        // listeners are set up.
        tvTitle.setText(mDeviceInfo.getNickName());
        btnBack.setOnClickListener(view -> {
            finish();
        });
        btnSetting.setOnClickListener(v -> {
            // Called before leaving for a settings screen; onPause and refreshPage only act while
            // isCanJumpMain() returns true.
            setCanJumpMainByPause(false);
            int status = mDeviceInfo.getStatus();
            // A shared device with a guest role whose attr2 lacks "7" opens DeviceConfigActivity
            // when its status or server status is 1 and its status is not 8, 5 or 7; every other
            // case reaches DeviceEditActivity. Example: status 0 with server status 1 opens
            // config, but status 8 with server status 1 does not.
            if (mDeviceInfo.isDeviceShared && DeviceUtils.isGuest(mDeviceInfo.attr3)) {
                if (!mDeviceInfo.attr2.contains("7")) {
                    if ((1 == status || 1 == mDeviceInfo.getServerStatus()) && 8 != status && 5 != status && 7 != status) {
                        Intent intent = new Intent(mContext, DeviceConfigActivity.class);
                        if (DeviceUtils.isLowPower(mDeviceInfo)) {
                            intent.putExtra("INTENT_RECONN_LOW_POWER", true);
                        }
                        intent.putExtra("tag", "tag_cctv_info");
                        intent.putExtra("ipc", true);
                        intent.putExtra("position", FList.getInstance().getPosition(mDid));
                        startActivity(intent);
                        return;
                    }
                }
            }
            // Opened for a result with request code 100; the device is identified by both its
            // FList position and its did.
            Intent intent = new Intent(mContext, DeviceEditActivity.class);
            intent.putExtra("position", FList.getInstance().getPosition(mDid));
            intent.putExtra("did", mDid);
            startActivityForResult(intent, 100);
        });
        findViewById(R.id.btn_live_landscape).setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });

        // Besides rotating, hides the portrait PTZ panel so it does not stay open in landscape,
        // and restarts auto hide when that controller already exists.
        btnLandscape.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (layoutPtz != null && layoutPtz.getVisibility() == View.VISIBLE) {
                layoutPtz.setVisibility(View.GONE);
            }
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
        // Returns to portrait and restarts auto hide when it exists; the layout changes themselves
        // happen in portrait().
        btnLandscapeBack.setOnClickListener((v -> {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        }));
    }

    @Override
    protected void initPlayer() {

    }
    @Override
    protected void initMonitorDefaultImage() {
        monitorUtils = new MonitorUtils();
        List<EightMonitorInfo> monitorList = easyNvrMonitorView.getMonitorList();
        for (EightMonitorInfo monitorInfo : monitorList) {
            int channel = monitorInfo.channel;
            if (channel % 2 == 0) {
                monitorUtils.setDefaultMonitorImage(monitorInfo.monitorView, mDid, channel / 2, false);
            } else {
                monitorUtils.setDefaultMonitorImage(monitorInfo.monitorView, mDid, channel / 2, true);
            }
        }
    }

    /**
     * Replaces the landscape control-bar icons with dual-lens drawables; CENTER scale type shows
     * each one at its own size.
     */
    private void resetDualIcon() {
        ImageView iv_ptz = findViewById(R.id.land_iv_ptz);
        iv_ptz.setBackgroundResource(R.drawable.bg_dual_ptz_select);

        ImageView iv_night_mode_led = findViewById(R.id.land_night_led_iv);
        iv_night_mode_led.setImageResource(R.drawable.dual_live_night_led_selector_land);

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
        if (isCanJumpMain()) {
            for (LivePlayer livePlayer : mPlayerList.values()) {
                livePlayer.release();
            }
        }
    }

    @Override
    protected void refreshPage() {
        if (!isCanJumpMain()) {
            return;
        }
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
        // Audio is reopened automatically only when the default_live_voice preference is set.
        boolean isDefaultVoice = getSpBoolean("default_live_voice");
        if (mLiveAudio != null && isDefaultVoice) {
            mLiveAudio.openAudio(true);
        }
        // Re-reads the signal data after the page returns to the foreground.
        if (mDualLiveSignal != null) {
            mDualLiveSignal.initData();
        }
        refreshSpeak();
    }

    /**
     * Runs the reconnect check for this device. On success it restores the grid and reopens the
     * streams; failure, timeout or a rebind prompt each close the page.
     */
    private void refresh() {
        ReConnectManager.getInstance()
                .init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
                    @Override
                    public void onReConnectSuccess() {
                        super.onReConnectSuccess();
                        dismissCommonDialog();
                        easyNvrMonitorView.showEightGridChannel();
                        // The listener is registered again before the streams reopen, so time
                        // callbacks reach this activity after the reconnect.
                        DevicesManage.getInstance().regAVListener(mDid, 10000, FakerEightLiveActivity.this);
                        // Reopens the stream of every player in the map, the faker slots included.
                        for (LivePlayer player : mPlayerList.values()) {
                            player.openStream();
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

    @Override
    protected void initCollapse(){

    }

    /**
     * Left empty; of the AV callbacks in this activity, only updateMoreDataAVInfoDate does any
     * work.
     */
    @Override
    public void updateAVInfo(String did, int monitorId, int size, int type, String time) {

    }

    /**
     * Uses the faker triocular signal controller, anchored to the title bar; subclasses can
     * override this to supply another one.
     */
    protected void initSignal(View mRootView) {
        mDualLiveSignal = new FakerTriocularLiveSignal(mRootView,layoutTitle);
        mDualLiveSignal.init();
    }
    @Override
    protected void initControllerAfterCap(View mRootView) {
        initSignal(mRootView);
        mLivePtz = new EightLivePtz(mRootView);
        mLivePtz.init();

        initFunc(mRootView);

        initLivePtzDirection();
        mLiveRecord = new EightLiveRecord(mRootView);
        mLiveRecord.init();
        initAudio(mRootView);

        initSpeak();
        mLiveCapture = new FakerEightLiveCapture(mRootView,easyNvrMonitorView);
        mLiveCapture.init();

        liveMobileDataTips = new LiveMobileDataTips(mRootView);
        liveMobileDataTips.init();
    }

    /**
     * The back button of the PTZ panel hides both the panel and the PTZ display of the grid.
     */
    private void initLivePtzDirection() {
        findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener(v -> {
            UIUtils.setVisible(layoutPtz, false);
            easyNvrMonitorView.hidePtz();
        });
    }

    @Override
    public int getChannel() {
        return easyNvrMonitorView.getCurChannel();
    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee;
    }

    @Override
    public boolean isPlay() {
        for (LivePlayer livePlayer : mPlayerList.values()) {
            if (livePlayer.isPlay()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initAudio(View mRootView) {
        mLiveAudio = new EightLiveAudio(mRootView);
        mLiveAudio.init();
    }

    @Override
    protected void initFunc(View mRootView) {
        mLiveFunc = getLiveFunc(mRootView);
        mLiveFunc.init();
        // When a channel's quality changes, refreshes the code rate and stores that player's
        // quality; a channel with no player in the map is ignored.
        mLiveFunc.setVideoQualitySetCallback(channel -> {
            LivePlayer livePlayer;
            if (mPlayerList == null || (livePlayer = mPlayerList.get(channel)) == null) {
                return;
            }
            if (mLiveCodeRate != null) {
                mLiveCodeRate.setCodeRate();
            }
            saveQuality(livePlayer.getQuality());
        });
        ((FakerEightLiveController)mLiveFunc).setOnItemClickListener((tag, view) -> {
            switch (tag) {
                case "tag_ptz":
                    // PTZ is opened only when AccessUtils grants access; without it a
                    // no-permission toast is shown and nothing opens. All other tags are passed to
                    // the controller's clickItem.
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                    UIUtils.setVisible(layoutPtz, true);
                    easyNvrMonitorView.showPtz(mRootView);
                    break;
                default:
                    ((FakerEightLiveController)mLiveFunc).clickItem(tag, (ImageView) view);
                    break;
            }
        });
    }

    @Override
    protected void initLiveSpeak(boolean isFullDuplex) {
        if (isFullDuplex) {
            mLiveSpeakFullDuplex = new EightLiveNewSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new EightLiveSpeak(mRootView);
            mLiveSpeak.init();
        }

        initSpeakImg(isFullDuplex);
    }

    @Override
    protected void refreshSpeak() {
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check(isFullDuplex -> {
            if (mIsFullDuplex != isFullDuplex) {

                TextView talkBtn = findViewById(R.id.dual_live_speak_btn);
                if (isFullDuplex) {
                    talkBtn.setText(R.string.click_to_speak);
                } else {
                    talkBtn.setText(R.string.press_to_speak);
                }
            }
            initSpeakImg(isFullDuplex);
            // Switching from full to half duplex creates the press-to-talk controller or switches
            // the existing one back. Switching from half to full creates the full-duplex
            // controller if needed and tells the press-to-talk controller about the change.
            if (mIsFullDuplex && !isFullDuplex) {
                if (mLiveSpeak == null) {
                    mLiveSpeak = new EightLiveSpeak(mRootView);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.switchToFullDuplex(false);
                }
            } else if (!mIsFullDuplex && isFullDuplex) {
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new EightLiveNewSpeakFullDuplex(mRootView);
                    mLiveSpeakFullDuplex.init();
                }
                if (mLiveSpeak != null) {
                    mLiveSpeak.switchToFullDuplex(true);
                }
            }

            // Stored last, so the comparisons above always see the previous mode.
            mIsFullDuplex = isFullDuplex;

        });
    }

    /**
     * The selected state of the mic image marks full-duplex mode.
     */
    protected void initSpeakImg(boolean isFullDuplex) {
        ImageView imageView = findViewById(R.id.btn_live_speak);
        imageView.setImageResource(R.drawable.dual_live_mic_selector);
        imageView.setSelected(isFullDuplex);
    }

    /**
     * Subclasses may override this, but the casts in initFunc require a FakerEightLiveController.
     */
    protected LiveFunc getLiveFunc(View mRootView) {
        return new FakerEightLiveController(mRootView);
    }

    @Override
    protected void saveQuality(int quality) {
        String username = UserUtil.getAccount(mContext);
        if (username.isEmpty()) {
            return;
        }
        QualityDao dao = P6sLiteDatabase.getDatabaseInstance(FakerEightLiveActivity.this).getQualityDao();
        // Both the query and the callbacks run on the io scheduler, so the insert or update also
        // runs off the UI thread.
        dao.queryQuality(mDid, 0, username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        // An existing row is updated in place; otherwise a new row is inserted.
                        if (qualityBean == null) {
                            dao.insertQuality(new QualityBean(mDid, 0, username, quality));
                        } else {
                            qualityBean._quality = quality;
                            dao.updateQuality(qualityBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dao.insertQuality(new QualityBean(mDid, 0, username, quality));
                    }
                });
    }

    @Override
    protected void landscape() {
        MyApplication.showOrHideFullScreen((Activity) mContext, true);
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }
        if (mEightLiveViewSize != null) {
            mEightLiveViewSize.eightGridLayoutLandSize();
        }
        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);
        UIUtils.setVisibility(btnLandscape, false);
        easyNvrMonitorView.hidePtz();
        if (mLivePtz != null) {
            mLivePtz.landscape();
        }
        // With AF PTZ, the landscape electronic zoom and focus controls are hidden.
        if (afLivePtz != null) {
            if (afLivePtz.isAfPtz()) {
                findViewById(R.id.land_ptz_electronic_zoom).setVisibility(View.GONE);
                findViewById(R.id.land_ptz_focus).setVisibility(View.GONE);
            }
        }
        // Switches the grid to its landscape channel layout; the marquee is hidden in this
        // orientation.
        easyNvrMonitorView.showEightGridLandChannel();
        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }
    }

    @Override
    protected void portrait() {
        MyApplication.showOrHideFullScreen((Activity) mContext, false);
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        findViewById(R.id.land_iv_ptz).setSelected(false);
        UIUtils.setVisibility(btnLandscape, true);
        UIUtils.setVisibility(layoutBottom, true);
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }
        if (mEightLiveViewSize != null) {
            mEightLiveViewSize.eightGridLayoutSize();
        }
        easyNvrMonitorView.showEightGridChannel();
    }

    @Override
    protected void connectSuccess() {
        easyNvrMonitorView.init(0);
        DevicesManage.getInstance().audioPlayOnlyChannel(0);
        initController(mRootView);
        Calendar cal = Calendar.getInstance();
        m_timezoneOffset = -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
        DevicesManage.getInstance().regAVListener(mDid, 10000, this);
        // Stream index shared by both players of a pair. It advances only after a faker slot, so
        // slots 0 and 1 use 0, slots 2 and 3 use 1, and so on.
        int index = 0;
        for (int i = 0; i < easyNvrMonitorView.getMonitorList().size(); i++) {
            EasyMonitorView monitor = easyNvrMonitorView.getMonitorList().get(i).monitorView;
            // Even slot i gets an EightPlayer, and its callbacks act on the faker in slot i + 1.
            // For example, slot 4 drives slot 5.
            if (i % 2 == 0) {
                int finalI = i + 1;
                EightPlayer player = new EightPlayer(mRootView, monitor, index);
                player.init();
                monitor.getMonitor().setClip("right");
                // Stream-open results of the real player update the paired faker slot. The side
                // monitor's loading bar is cleared for every result except timeout, which clears
                // it separately.
                player.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {
                    @Override
                    public void onOpenStreamSuccess(String method, Intent flag) {
                        String result = flag.getStringExtra("result");
                        EasyMonitorView sideMonitor = easyNvrMonitorView.getMonitorList().get(finalI).monitorView;
                        LivePlayer sidePlayer = mPlayerList.get(finalI);
                        sideMonitor.showLoadingProgressBar(false);
                        // "ok" marks the faker as playing. A stream-limit message shows the
                        // too-many-online view, one specific error code opens the update tips
                        // dialog, and any other result releases the faker and shows the
                        // disconnected view.
                        if (TextUtils.equals("ok", result)) {
                            sidePlayer.setmState(LivePlayer.State.PLAYING);
                            sidePlayer.openStreamSuccess();
                            sideMonitor.showRefresh(false);
                        } else if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                            sidePlayer.release();
                            sideMonitor.showTooManyOnline();
                        } else if ("-1859583995".equals(result)) {
                            showUpdateTipsDialog();
                        } else {
                            sidePlayer.release();
                            sideMonitor.showDisconnect();
                        }
                    }
                    @Override
                    public void onOpenStreamTimeOut() {
                        EasyMonitorView sideMonitor = easyNvrMonitorView.getMonitorList().get(finalI).monitorView;
                        LivePlayer sidePlayer = mPlayerList.get(finalI);
                        sidePlayer.release();
                        sideMonitor.showLoadingProgressBar(false);
                        sideMonitor.showDisconnect();
                    }
                });
                player.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
                    @Override
                    public void onPlaying() {
                        if (mLiveCodeRate == null) {
                            mLiveCodeRate = new FakerEightLiveCodeRate(mRootView, easyNvrMonitorView);
                            mLiveCodeRate.init();
                        }
                        mLiveCodeRate.setCodeRate();
                        if (mLiveAutoHide == null) {
                            mLiveAutoHide = new EightLiveAutoHide(mRootView, easyNvrMonitorView);
                            mLiveAutoHide.init();
                        }
                        mLiveAutoHide.start();
                        showMarquee();
                    }

                    @Override
                    public void onStop() {
                        if (mLiveRecord != null) {
                            mLiveRecord.stopRecord();
                        }
                        FakerPlayer player = (FakerPlayer) mPlayerList.get(finalI);
                        if (player != null) {
                            player.onStreamStop();
                        }
                    }
                });
                mPlayerList.put(i, player);
            }else {
                // Odd slots get a FakerPlayer with the same index as the real player before it;
                // the index then advances for the next pair.
                FakerPlayer player = new FakerPlayer(mRootView, monitor, index);
                player.init();
                mPlayerList.put(i, player);
                index++;
            }
        }

        easyNvrMonitorView.setCallback(new OnMonitorViewCallback() {
            @Override
            public void onMonitorClick() {
                // Fast repeated taps are dropped. Each accepted tap toggles the overlay and code
                // rate together, starting auto hide when they show and stopping it when they hide.
                if (!DoubleClickAble.isFastDoubleClick()) {
                    if (isLandscape) {
                        // In landscape, the landscape control layer's own visibility decides the
                        // toggle.
                        boolean isVisible = layoutLandscape.getVisibility() == View.VISIBLE;
                        easyNvrMonitorView.showCodeRate(!isVisible);
                        UIUtils.setVisibility(layoutLandscape, !isVisible);
                        if (mLiveCodeRate != null) {
                            mLiveCodeRate.setCodeRate();
                        }
                        if (mLiveAutoHide != null) {
                            if (!isVisible) {
                                mLiveAutoHide.start();
                            } else {
                                mLiveAutoHide.stop();
                            }
                        }
                    } else {
                        // In portrait, the code-rate visibility decides the toggle, and the
                        // screen-switch bar follows it.
                        boolean isVisible = easyNvrMonitorView.isCodeRateVisible();
                        easyNvrMonitorView.showCodeRate(!isVisible);
                        UIUtils.setVisibility(layout_change_screen, !isVisible);
                        if (mLiveCodeRate != null) {
                            mLiveCodeRate.setCodeRate();
                        }
                        if (mLiveAutoHide != null) {
                            if (!isVisible) {
                                mLiveAutoHide.start();
                            } else {
                                mLiveAutoHide.stop();
                            }
                        }
                    }
                }
            }

            @Override
            public void onMonitorChanged(int fromIndex, int toIndex) {

            }

        });
    }

    @Override
    public void updateMoreYUVFrame(String did, int monitorId, byte[] data, int width, int height, int size, String pts) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int monitorId, byte[] channel, int size, int timeStamp, int type, int kbps, int fps, int quality) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String did, final int monitorId, final int time, final byte channel) {
        Integer sec = mCurSec.get(monitorId);
        if (sec != null && sec != time) {
            mCurSec.put(monitorId, time);
            long millis = time * 1000L;
            final String osd = TimeUtils.long2String(millis + m_timezoneOffset);
            // The view change is posted to the UI thread; mCurSec has already been updated on the
            // calling thread.
            runOnUiThread(() -> {
                if (easyNvrMonitorView != null) {
                    // Stream id n maps to the faker slot 2n + 1 of its pair; for example, id 2
                    // writes to slot 5.
                    EightMonitorInfo info = easyNvrMonitorView.getMonitorList().get(monitorId * 2 + 1);
                    info.monitorView.setFakerOSD(osd);
                }
            });
        }
    }

    @Override
    public Monitor getMonitor() {
        return easyNvrMonitorView != null ? easyNvrMonitorView.getCurMonitor() : null;
    }

    @Override
    public void updateMoreVFrame(String did, int monitorId, Bitmap bitmap) {

    }

    @Override
    public void on4gPlayLimitTime() {
        super.on4gPlayLimitTime();
        releaseWhenDisconnect(false);
    }

    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        reOpenWhenReLogin();
    }

    @Override
    public void onOffline(int relogin) {
        super.onOffline(relogin);
        releaseWhenDisconnect(true);
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        reOpenWhenReLogin();
    }

    /**
     * Releases speak, audio and record on the UI thread and clears the OSD of every faker slot.
     * The full-duplex controller is released only while it is speaking.
     */
    private void resetStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLiveSpeak != null) {
                    mLiveSpeak.release();
                }
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
                if (mLiveAudio != null) {
                    mLiveAudio.release();
                }
                if (mLiveRecord != null) {
                    mLiveRecord.release();
                }
                for (LivePlayer player : mPlayerList.values()) {
                    if (player.isFaker) {
                        player.mMonitorView.setFakerOSD("");
                    }
                }
            }
        });

    }

    /**
     * Resets the controllers, then releases each player without unregistering the listener; force
     * is passed through to every player.
     */
    private void releaseWhenDisconnect(boolean force) {
        resetStatus();
        for (LivePlayer player : mPlayerList.values()) {
            player.releaseWithoutUnReg(force);
        }
    }

    /**
     * Registers before reopening because the players reopen without registering themselves.
     */
    private void reOpenWhenReLogin() {
        DevicesManage.getInstance().regAVListener(mDid, 10000, this);
        for (LivePlayer player : mPlayerList.values()) {
            player.openStreamWithoutReg();
        }
    }

}

/*
 * Shows one upper video and two lower video rows for a single device. Each area is served by a
 * pair of LivePlayer objects: a real player on mChannel, 1 or 2, and a player flagged isFaker on
 * 10002, 10003 or 10004, whose shown state is set from the real player's stream-open listener.
 * setUpView binds and sizes the views, initPlayer builds all six players and registers this
 * activity for AV data on 10000, and initControllerAfterCap wires the signal, PTZ, function,
 * audio, record, speak, capture and overlay controllers. Pause, offline, 4G-limit, re-login and
 * reconnect events apply the same release, reopen or failure call to each non-null player in turn.
 * Per-second timestamps for channels 1 and 2 become OSD text on the lower faker views, and a zoom
 * bar reads and writes a DigitalMultiple device setting.
 */
package com.velleno.p6slite.live.five;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdDeviceDigitalMultiple;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.dual.controller.DualLiveSignal;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveDirectionOnMonitor;
import com.velleno.p6slite.live.dual.helper.OverlayViewHelper;
import com.velleno.p6slite.live.five.controller.FiveLiveRecord;
import com.velleno.p6slite.live.five.controller.faker.FakerFiveLiveAutoHide;
import com.velleno.p6slite.live.five.controller.faker.FakerFiveLiveCapture;
import com.velleno.p6slite.live.five.controller.faker.FakerFiveLiveController;
import com.velleno.p6slite.live.five.controller.faker.FakerFiveLiveGesture;
import com.velleno.p6slite.live.five.controller.faker.FakerFiveOverlayViewHelper;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveAudio;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveNewSpeakFullDuplex;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveSignal;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveSpeak;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularThreeController;
import com.velleno.p6slite.live.three.controller.faker.ptz.FakerTriocularLivePtz;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;
import com.velleno.p6slite.view.ZoomView;

import java.util.Calendar;

/**
 * The two LivePlayerStatesListener callbacks declared on the activity are empty. Stream results
 * are handled by the listeners that initPlayerUp, initPlayerDown and initPlayerDown2 attach to
 * each real player. Of the IAVListener callbacks, only updateMoreDataAVInfoDate does any work.
 */
public class FiveLiveActivity extends LiveActivity implements LivePlayer.LivePlayerStatesListener,IAVListener {
    protected ImageView imgBack;
    protected ImageView imgSetting;

    /**
     * setUpView hides this button, and setUpListeners gives it a click listener with an empty
     * body.
     */
    private View btnChangeThree;
    protected View btnThreeLandscape;
    /**
     * Declared but never assigned in the code shown. It is kept alongside the other 4G views.
     */
    private View layout4gLimit;
    private TextView layout4gLimitTv;
    private RelativeLayout layout4gParent;

    /**
     * Digital zoom bar. It is shown only after a DigitalMultiple value has been read from the
     * device, and it is laid out differently in landscape and portrait.
     */
    private ZoomView layoutZoom;

    private View layoutPtz;

    protected RelativeLayout layoutTitle;
    protected View layoutMonitor;
    /**
     * Upper video container. resetVideoSize sets its height to a 16:9 share of the screen width.
     */
    private RelativeLayout mMonitorUpLayout;
    /**
     * The two lower row containers each get half the upper height, so the two rows together match
     * the upper area.
     */
    private RelativeLayout mMonitorDownLayout;
    private RelativeLayout mMonitorDownLayout2;
    /**
     * Lower real views, fed by channels 1 and 2. Both are clipped to CLIP_RIGHT in initPlayerDown
     * and initPlayerDown2.
     */
    protected EasyMonitorView mMonitorViewDown;
    protected EasyMonitorView mMonitorViewDown2;
    /**
     * The upper faker view has faker channel 0 and no clip. The two lower faker views have faker
     * channels 1 and 2, are clipped to CLIP_LEFT, and are the only views that receive OSD time
     * text.
     */
    protected EasyMonitorView mMonitorViewFaker;
    protected EasyMonitorView mMonitorViewDownFaker;
    protected EasyMonitorView mMonitorViewDownFaker2;

    /**
     * Created once, the first time initTriocularHelper runs. The null check there keeps its
     * listeners from being attached twice.
     */
    protected FakerFiveOverlayViewHelper mTriocularHelper;

    /**
     * Shared controller. initLiveSpeak and refreshSpeak hand it to the speak controllers, and
     * initFunc passes it to mLiveFunc through setThreeFunc.
     */
    protected FakerTriocularThreeController mFakerTriocularThreeController;

    private DualLiveSignal mDualLiveSignal;
    private OverlayViewHelper mOverlayHelper;

    /**
     * Each faker player is driven from its real partner's listener. On an "ok" result the faker is
     * set to PLAYING. On a failure result or a timeout the faker is released.
     */
    protected LivePlayer mLivePlayerFaker;
    protected LivePlayer mLivePlayerDown;
    protected LivePlayer mLivePlayerDown2;
    protected LivePlayer mLivePlayerDownFaker;
    protected LivePlayer mLivePlayerDownFaker2;

    private RelativeLayout layoutFiveLiveMonitorDown;

    /**
     * Stays null until getDigitalMultiple parses a reply. While it is null, setDigitalMultiple
     * returns at once and the zoom bar is never made visible.
     */
    private DigitalMultiple mDigitalMultiple;

    protected TextView tvTitle;

    /**
     * Flipped on every overlay view change. When it is true, PTZ is reversed and the landscape PTZ
     * controls and zoom bar are hidden. When it flips back to false they are restored.
     */
    private boolean isMonitorSwitch = false;

    private DualLiveDirectionOnMonitor mLivePtzDirection;

    /**
     * Values passed to setClip on the monitors. An empty value leaves the upper faker view
     * unclipped.
     */
    public static final String CLIP_NULL = "";
    public static final String CLIP_LEFT = "left";
    public static final String CLIP_RIGHT = "right";
    /**
     * Created lazily in the upper player's onPlaying callback, so it is null until the first
     * stream plays. onMonitorFling checks for that.
     */
    private LiveGesture mLiveGesture;

    /**
     * Set in initPlayer to minus the sum of zone and DST offsets, in milliseconds. For example,
     * with a zone offset of 3,600,000 and no DST it is -3,600,000, and updateMoreDataAVInfoDate
     * adds it to each timestamp converted to milliseconds.
     */
    protected  int m_timezoneOffset;
    /**
     * Last timestamp seen for channel 1 and channel 2. Both start at 0 and are used to skip OSD
     * updates when the second has not changed.
     */
    protected  int mCurSec1;
    protected  int mCurSec2;

    @Override
    protected String[] getActions() {
        // Adds four network and PTZ result actions to the parent's action list, so the parent's
        // receiver gets those broadcasts as well.
        return CommonUtils.copyArr(super.getActions(), new String[]{"com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO", "com.welteren.gcd10000.RET_GET_WIFI_INFO",
                "com.welteren.gcd10000.RET_PTZ_NORMAL"});
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        // Colours the status bar to match the live title, and turns off automatic dark status-bar
        // icons.
        ImmersionBar.with(this)
                .statusBarColor(R.color.live_title_color)
                .autoDarkModeEnable(false)
                .init();
        tvTitle = findViewById(R.id.tv_title);
        imgBack = findViewById(R.id.btn_back);
        imgSetting = findViewById(R.id.btn_set);
        rlMarquee = findViewById(R.id.rl_marquee);
        layoutMonitor = findViewById(R.id.layout_live_monitor);
        layoutTitle = findViewById(R.id.layout_title);
        mMonitorView = findViewById(R.id.live_monitor_view);
        mMonitorViewFaker = findViewById(R.id.monitor6);
        mMonitorViewDown = findViewById(R.id.live_monitor_view_down);
        mMonitorViewDownFaker = findViewById(R.id.live_monitor_view_down_faker);
        mMonitorViewDown2 = findViewById(R.id.live_monitor_view_down2);
        mMonitorViewDownFaker2 = findViewById(R.id.live_monitor_view_down_faker2);
        mMonitorUpLayout = findViewById(R.id.live_monitor_view_up_layout_father);
        mMonitorDownLayout = findViewById(R.id.live_monitor_view_down_layout_father);
        mMonitorDownLayout2 = findViewById(R.id.live_monitor_view_down_layout_father2);
        layoutFiveLiveMonitorDown = findViewById(R.id.layout_live_monitor_down);
        mMonitorViewDown.getMonitor().setZOrderMediaOverlay(true); // 把直播view移动到最前层
        mMonitorViewDownFaker.getMonitor().setZOrderMediaOverlay(true); // 把直播view移动到最前层
        mMonitorViewDown2.getMonitor().setZOrderMediaOverlay(true); // 把直播view移动到最前层
        mMonitorViewDownFaker2.getMonitor().setZOrderMediaOverlay(true); // 把直播view移动到最前层
        // The upper faker view is also raised to the media-overlay Z order, like the four lower
        // views, so all five monitors layered over the base view can be seen.
        mMonitorViewFaker.getMonitor().setZOrderMediaOverlay(true);

        btnLandscape = findViewById(R.id.btn_live_landscape);
        btnLandscapeBack = findViewById(R.id.land_live_back_btn);
        btnChangeThree = findViewById(R.id.btn_live_three);
        btnChangeThree.setVisibility(View.GONE);
        btnThreeLandscape = findViewById(R.id.btn_three_landscape);

        layoutPtz = findViewById(R.id.layout_dual_live_ptz);

        layoutBottom = findViewById(R.id.live_bottom_layout);
        layoutLandscape = findViewById(R.id.layout_live_landscape);
        layoutLandBottom = findViewById(R.id.layout_landspace_control_bar);
        layoutLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
        layoutLandQuality = findViewById(R.id.land_ll_quality_change);
        layoutLandPtz = findViewById(R.id.land_ptz_control_bar);
        layoutLandRockerView = findViewById(R.id.land_rocker_view);

        layoutZoom = findViewById(R.id.layout_zoom);

        ((ImageView)findViewById(R.id.land_liveview_people_iv)).setImageResource(R.drawable.live_people_track_selector_48_white);
        // Drops the button captions for any language other than simplified Chinese.
        showBtnText();
        // Sizing must happen here, before any stream opens, so the containers already have their
        // final heights.
        resetVideoSize();

        resetDualIcon();
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // The title is set here from the nickname and refreshed again in refreshPage.
        String deviceName = mDeviceInfo.getNickName();
        tvTitle.setText(deviceName);
        imgBack.setOnClickListener(v -> finish());
        imgSetting.setOnClickListener(v -> clickRight());

        // The zoom bar needs the device info before initZoomScalebar attaches its listeners.
        layoutZoom.setDeviceInfo(mDeviceInfo);

        btnChangeThree.setOnClickListener(v -> {
        });
    }

    @Override
    protected void initMonitorDefaultImage() {
        // Default images use index 0 for the upper view and 1 or 2 for the lower rows. The boolean
        // is false for the real lower views and true for their faker partners.
        monitorUtils = new MonitorUtils();
        monitorUtils.setDefaultMonitorImage(mMonitorView, mDid, 0);
        monitorUtils.setDefaultMonitorImage(mMonitorViewDown, mDid, 1, false);
        monitorUtils.setDefaultMonitorImage(mMonitorViewDownFaker, mDid, 1, true);
        monitorUtils.setDefaultMonitorImage(mMonitorViewDown2, mDid, 2, false);
        monitorUtils.setDefaultMonitorImage(mMonitorViewDownFaker2, mDid, 2, true);
    }

    /**
     * Does nothing unless the device's ZoomScalebar flag is set. When it is set, changes on the
     * bar are sent through setDigitalMultiple, and a tap in landscape re-arms the auto-hide.
     */
    private void initZoomScalebar() {
        if (mDeviceInfo.ZoomScalebar) {
            layoutZoom.setListener(this::setDigitalMultiple);
            layoutZoom.setOnZoomClickListener(() -> {
                if (isLandscape) {
                    mLiveAutoHide.setShow(true);
                    mLiveAutoHide.hide();
                }
            });
            // Reads the current value so the bar can be shown with it. Until that reply arrives
            // the bar stays hidden.
            getDigitalMultiple();
        }
    }

    /**
     * Sends a read command and parses the XML reply into mDigitalMultiple. zoomCallBack calls it
     * again to re-sync after zooming.
     */
    public void getDigitalMultiple() {
        CmdDeviceDigitalMultiple cmdDeviceDigitalMultiple = new CmdDeviceDigitalMultiple(mCmdManager);
        cmdDeviceDigitalMultiple.getDigitalMultiple(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String data, Intent intent) {
                // If parsing yields null, the cached value and the bar are left untouched and the
                // bar stays hidden.
                mDigitalMultiple = EasyGson.fromXml(data, DigitalMultiple.class);
                if (mDigitalMultiple != null) {
                    // A non-empty ScaleStep selects the decimal field. For example, with ScaleStep
                    // "0.5" the bar shows DigitalMultipleDouble, such as "1.5", and with ScaleStep
                    // empty it shows the whole DigitalMultiple, such as "2".
                    if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble+"");
                    } else {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple+"");
                    }
                    layoutZoom.setVisibility(View.VISIBLE);
                }
                // Returning true reports the reply as handled to CmdSerialCallback, whatever the
                // parse result.
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                return super.onResponseStatus(status, intent);
            }
        });
    }

    /**
     * Precondition: a value must already have been read. Without one there is nothing to fill the
     * field that is not being changed, so the call returns without sending anything.
     */
    public void setDigitalMultiple(String digitalMultiple) {
        if (mDigitalMultiple == null) return;
        showCommonDialog();
        // Only one field takes the new value; the other keeps the cached one. For example, with
        // ScaleStep set and input "2.5", DigitalMultiple keeps its old value and
        // DigitalMultipleDouble becomes "2.5". With ScaleStep empty, it is the other way round.
        String digitalMultipleXml = PutXMLString.getDigitalMultipleXml(
                !TextUtils.isEmpty(mDeviceInfo.ScaleStep) ? mDigitalMultiple.DigitalMultiple : digitalMultiple,
                !TextUtils.isEmpty(mDeviceInfo.ScaleStep) ? digitalMultiple : mDigitalMultiple.DigitalMultipleDouble,
                mDigitalMultiple.DeviceDigitalMultipleType,
                mDigitalMultiple);
        CmdDeviceDigitalMultiple cmdDeviceDigitalMultiple = new CmdDeviceDigitalMultiple(mCmdManager);
        cmdDeviceDigitalMultiple.setDigitalMultiple(mDid, digitalMultipleXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                // The progress dialog opened by showCommonDialog is closed on both outcomes.
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                // The cache changes only after the device confirms the save, so the next request
                // and the failure branch below both start from the last confirmed value.
                if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                    mDigitalMultiple.DigitalMultipleDouble = digitalMultiple;
                } else {
                    mDigitalMultiple.DigitalMultiple = digitalMultiple;
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                // On failure the bar is reset to the cached value, undoing the position the user
                // had picked.
                if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble+"");
                } else {
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple+"");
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
            findViewById(R.id.btn_live_three_text).setVisibility(View.GONE);
        }
    }

    /**
     * Each video area is 16:9 against the screen width. For example, width 1080 gives 1080*9/16 =
     * 607 by integer division. The lower container is 607 high with a 607 top margin so it sits
     * just below the upper area, and each lower row is 607/2 = 303.
     */
    private void resetVideoSize(){
        ScreenUtils.getScreenHeight(mContext);

        int videoHeight = (ScreenUtils.getScreenWidth(mContext)*9/16);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mMonitorUpLayout.getLayoutParams();
        layoutParams1.height = videoHeight;
        mMonitorUpLayout.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParamsFive = (RelativeLayout.LayoutParams) layoutFiveLiveMonitorDown.getLayoutParams();
        layoutParamsFive.height = videoHeight;
        layoutParamsFive.topMargin = layoutParams1.height;
        layoutFiveLiveMonitorDown.setLayoutParams(layoutParamsFive);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mMonitorDownLayout.getLayoutParams();
        layoutParams2.height = videoHeight/2;
        mMonitorDownLayout.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) mMonitorDownLayout2.getLayoutParams();
        layoutParams4.height = videoHeight/2;
        mMonitorDownLayout2.setLayoutParams(layoutParams4);
    }

    /**
     * Sets the landscape PTZ, night LED, capture, record, speak and sound icons to the dual-style
     * drawables. The four ImageViews use CENTER scaling so their images are not stretched.
     */
    private void resetDualIcon() {
        ((ImageView)findViewById(R.id.land_iv_ptz)).setBackgroundResource(R.drawable.bg_dual_ptz_select);
        ((ImageView)findViewById(R.id.land_night_led_iv)).setImageResource(R.drawable.dual_live_night_led_selector_land);
        ImageView landCaptureIv = findViewById(R.id.land_iv_capture);
        landCaptureIv.setScaleType(ImageView.ScaleType.CENTER);
        landCaptureIv.setImageResource(R.drawable.ic_dual_live_capture_land);
        ImageView landRecordIv = findViewById(R.id.land_iv_record);
        landRecordIv.setScaleType(ImageView.ScaleType.CENTER);
        landRecordIv.setImageResource(R.drawable.dual_live_record_selector_land);
        ImageView landSpeakIv = findViewById(R.id.land_iv_speak);
        landSpeakIv.setScaleType(ImageView.ScaleType.CENTER);
        landSpeakIv.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);
        ImageView landSoundIv = findViewById(R.id.land_iv_sound);
        landSoundIv.setScaleType(ImageView.ScaleType.CENTER);
        landSoundIv.setImageResource(R.drawable.dual_live_audio_selector_land);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_five_live;
    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee_yellow;
    }

    /**
     * Left empty, which overrides whatever the parent does for collapse.
     */
    @Override
    protected void initCollapse() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering happens before the isCanJumpMain check, so it runs on every pause.
        // refreshPage and reOpenWhenReLogin register again.
        DevicesManage.getInstance().unregAVListener(mDid, 10000,this);
        if (!isCanJumpMain()) {
            return;
        }
        // Only the five extra players are released here. Releasing mLivePlayer is left to the
        // parent's onPause.
        if (mLivePlayerFaker != null) {
            mLivePlayerFaker.release();
        }
        if (mLivePlayerDown != null) {
            mLivePlayerDown.release();
        }
        if (mLivePlayerDownFaker != null) {
            mLivePlayerDownFaker.release();
        }
        if (mLivePlayerDown2 != null) {
            mLivePlayerDown2.release();
        }
        if (mLivePlayerDownFaker2 != null) {
            mLivePlayerDownFaker2.release();
        }

        // Clears the OSD time so stale timestamps are not shown while the streams are down.
        mMonitorViewFaker.setFakerOSD("");
        mMonitorViewDownFaker.setFakerOSD("");
        mMonitorViewDownFaker2.setFakerOSD("");
    }

    @Override
    protected void refreshPage() {
        if (!isCanJumpMain()) {
            return;
        }
        // Re-registers for AV data, which pairs with the unregister in onPause.
        DevicesManage.getInstance().regAVListener(mDid, 10000,this);
        // Device info is reloaded from the list. If it comes back null, nothing below runs,
        // including reconnection.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (mDeviceInfo != null) {

            String deviceName = mDeviceInfo.getNickName();
            tvTitle.setText(deviceName);

            /*
             * 刷新码率
             */
            if (mLiveFunc != null) {
                mLiveFunc.refreshVideoQuality();
            }

            // 设备上线时，视频重新连接
            reConnectDevice();
            // 声音记忆
            boolean defaultVoice = getSpBoolean("default_live_voice");
            // Audio is reopened only if the remembered preference is true and the audio controller
            // exists.
            if (mLiveAudio != null && defaultVoice) {
                mLiveAudio.openAudio(true);
            }
            // Re-checks full duplex support, since the device may have changed mode while the
            // screen was paused.
            refreshSpeak();

            if (mLiveFunc != null) {
                mLiveFunc.refreshPeopleTrack();
            }
            // The signal controller is re-initialised so it reflects the reconnected device.
            if (mDualLiveSignal != null) {
                mDualLiveSignal.initData();
            }
        }
    }

    @Override
    protected void initPlayer() {
        DevicesManage.getInstance().audioPlayOnlyChannel(0);  // 只播放通道 0 的音频
        // Channel 10000 is the channel updateMoreDataAVInfoDate and the other IAVListener
        // callbacks are registered on.
        DevicesManage.getInstance().regAVListener(mDid, 10000,this);
        Calendar cal = Calendar.getInstance();
        // ZONE_OFFSET and DST_OFFSET are in milliseconds. For example, +7,200,000 and +3,600,000
        // give m_timezoneOffset = -10,800,000.
        m_timezoneOffset = -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));

        // The listeners set by initPlayerUp, initPlayerDown and initPlayerDown2 use the faker
        // players built by the later calls. These six calls therefore stay together, before any
        // stream result can arrive.
        initPlayerUp();
        initPlayerUpFaker();
        initPlayerDown();
        initPlayerDown2();
        initPlayerDownFaker();
        initPlayerDownFaker2();

        // Only the upper real player's play and stop events are watched. Its first onPlaying
        // creates the shared auto-hide and gesture controllers, and the null checks keep later
        // onPlaying calls from creating them again.
        mLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
            @Override
            public void onPlaying() {
                if (mLiveAutoHide == null) {
                    mLiveAutoHide = new FakerFiveLiveAutoHide(mRootView);
                    mLiveAutoHide.init();
                }
                if (mLiveGesture == null) {
                    mLiveGesture = new FakerFiveLiveGesture(mRootView);
                    mLiveGesture.init();
                    // A tap on the monitor refreshes the code rate on all six players. The earlier
                    // lines of initPlayer have already created them all.
                    mLiveGesture.setOnClickMonitorListener(() -> {
                        // 手势回调，刷新视频码率
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerFaker.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        mLivePlayerDownFaker.refreshCodeRate();
                        mLivePlayerDown2.refreshCodeRate();
                        mLivePlayerDownFaker2.refreshCodeRate();
                    });
                }
                showMarquee();
                onDevicePlaying();
            }

            @Override
            public void onStop() {
                // 真正停止播放时，停止录像
                if (mLiveRecord != null) {
                    // The existing record is stopped when the upper stream really stops, not when
                    // it merely pauses.
                    mLiveRecord.stopRecord();
                }
            }
        });

        // Capabilities are fetched only when they are missing and the ZoomScalebar flag is not
        // already set; getDevCap then calls initZoomScalebar on success. In every other case
        // initZoomScalebar is called directly, and it returns early if the flag is false.
        if(!mDeviceInfo.isCapGet){
            if(!mDeviceInfo.ZoomScalebar){
                getDevCap();
            } else {
                initZoomScalebar();
            }
        } else {
            initZoomScalebar();
        }

        // Forces landscape and starts the auto-hide countdown at once, if the auto-hide controller
        // exists yet.
        btnThreeLandscape.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide(); //手动触发隐藏
            }
        });
    }

    /**
     * The real upper player uses mChannel. Its listener updates the upper faker view and player,
     * not its own view.
     */
    protected void initPlayerUp() {
        mLivePlayer = new LivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {
            @Override
            public void onOpenStreamSuccess(String data, Intent resultIntent) {
                String result = resultIntent.getStringExtra("result");
                mMonitorViewFaker.showLoadingProgressBar(false);
                // The "ok" text is compared exactly. The stream-limit text is compared ignoring
                // case. The numeric code only shows the update dialog, leaving the faker player as
                // it was. Any other text releases the faker and shows a disconnect.
                if (TextUtils.equals("ok", result)) {
                    mLivePlayerFaker.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerFaker.openStreamSuccess();
                    mMonitorViewFaker.showRefresh(false);
                } else if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                    mLivePlayerFaker.release();
                    mMonitorViewFaker.showTooManyOnline();
                } else if ("-1859583995".equals(result)) {
                    // 设备固件过低
                    showUpdateTipsDialog();
                } else {
                    mLivePlayerFaker.release();
                    mMonitorViewFaker.showDisconnect();
                }
            }

            @Override
            public void onOpenStreamTimeOut() {
                mLivePlayerFaker.release();
                mMonitorViewFaker.showLoadingProgressBar(false);
                mMonitorViewFaker.showDisconnect();
            }
        });
        mLivePlayer.init();
    }
    protected void initPlayerUpFaker() {
        // Faker player on 10002. It is marked isFaker before init, so init can act on that flag.
        mLivePlayerFaker = new LivePlayer(mRootView, mMonitorViewFaker, 10002);
        mLivePlayerFaker.isFaker = true;
        mLivePlayerFaker.init();
        mMonitorViewFaker.getMonitor().setFakerChannel(0);
        mMonitorViewFaker.getMonitor().setClip(CLIP_NULL);
    }
    protected void initPlayerDown() {
        // Lower real player on channel 1. Its listener drives mLivePlayerDownFaker and
        // mMonitorViewDownFaker, and its view is clipped to the right.
        mLivePlayerDown = new LivePlayer(mRootView, mMonitorViewDown, 1);
        mLivePlayerDown.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {
            @Override
            public void onOpenStreamSuccess(String data, Intent resultIntent) {
                String result = resultIntent.getStringExtra("result");
                mMonitorViewDownFaker.showLoadingProgressBar(false);
                if (TextUtils.equals("ok", result)) {
                    mLivePlayerDownFaker.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerDownFaker.openStreamSuccess();
                    mMonitorViewDownFaker.showRefresh(false);
                } else if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                    mLivePlayerDownFaker.release();
                    mMonitorViewDownFaker.showTooManyOnline();
                } else if ("-1859583995".equals(result)) {
                    // 设备固件过低
                    showUpdateTipsDialog();
                } else {
                    mLivePlayerDownFaker.release();
                    mMonitorViewDownFaker.showDisconnect();
                }
            }

            @Override
            public void onOpenStreamTimeOut() {
                mLivePlayerDownFaker.release();
                mMonitorViewDownFaker.showLoadingProgressBar(false);
                mMonitorViewDownFaker.showDisconnect();
            }
        });
        mLivePlayerDown.init();
        mMonitorViewDown.getMonitor().setClip(CLIP_RIGHT);
    }
    protected void initPlayerDown2() {
        // Lower real player on channel 2. It mirrors initPlayerDown, driving mLivePlayerDownFaker2
        // and mMonitorViewDownFaker2.
        mLivePlayerDown2 = new LivePlayer(mRootView, mMonitorViewDown2, 2);
        mLivePlayerDown2.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {
            @Override
            public void onOpenStreamSuccess(String data, Intent resultIntent) {
                String result = resultIntent.getStringExtra("result");
                mMonitorViewDownFaker2.showLoadingProgressBar(false);
                if (TextUtils.equals("ok", result)) {
                    mLivePlayerDownFaker2.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerDownFaker2.openStreamSuccess();
                    mMonitorViewDownFaker2.showRefresh(false);
                } else if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                    mLivePlayerDownFaker2.release();
                    mMonitorViewDownFaker2.showTooManyOnline();
                } else if ("-1859583995".equals(result)) {
                    // 设备固件过低
                    showUpdateTipsDialog();
                } else {
                    mLivePlayerDownFaker2.release();
                    mMonitorViewDownFaker2.showDisconnect();
                }
            }

            @Override
            public void onOpenStreamTimeOut() {
                mLivePlayerDownFaker2.release();
                mMonitorViewDownFaker2.showLoadingProgressBar(false);
                mMonitorViewDownFaker2.showDisconnect();
            }
        });
        mLivePlayerDown2.init();
        mMonitorViewDown2.getMonitor().setClip(CLIP_RIGHT);
    }

    protected void initPlayerDownFaker() {
        // Faker on 10003 for the first lower row. It gets faker channel 1 and a left clip, the
        // opposite of its real partner's right clip.
        mLivePlayerDownFaker = new LivePlayer(mRootView, mMonitorViewDownFaker, 10003);
        mLivePlayerDownFaker.isFaker = true;
        mLivePlayerDownFaker.init();
        mMonitorViewDownFaker.getMonitor().setFakerChannel(1);
        mMonitorViewDownFaker.getMonitor().setClip(CLIP_LEFT);
    }
    protected void initPlayerDownFaker2() {
        // Faker on 10004 for the second lower row. It gets faker channel 2 and a left clip.
        mLivePlayerDownFaker2 = new LivePlayer(mRootView, mMonitorViewDownFaker2, 10004);
        mLivePlayerDownFaker2.isFaker = true;
        mLivePlayerDownFaker2.init();
        mMonitorViewDownFaker2.getMonitor().setFakerChannel(2);
        mMonitorViewDownFaker2.getMonitor().setClip(CLIP_LEFT);
    }

    // 查询设备能力集
    private void getDevCap() {
        // The zoom bar is set up only if the capability reply is non-null and device info is still
        // present. No failure path is handled in this callback.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                if (devCap != null && mDeviceInfo != null) {
                    initZoomScalebar();
                }
            }
        });
    }

    protected void initSignal(View root) {
        // The signal controller is given the title layout as well as the root view.
        mDualLiveSignal = new FakerTriocularLiveSignal(root,layoutTitle);
        mDualLiveSignal.init();
    }

    @Override
    protected void initControllerAfterCap(View root) {
        // initFunc sets mFakerTriocularThreeController, which the speak controllers take, so it
        // runs ahead of initSpeak. initLivePtzDirection runs after initFunc; the PTZ click
        // handlers check mLivePtzDirection for null until then.
        initSignal(root);
        mLivePtz = new FakerTriocularLivePtz(root);
        mLivePtz.init();

        initFunc(root);
        initLivePtzDirection();

        initAudio(root);

        mLiveRecord = new FiveLiveRecord(root);
        mLiveRecord.init();

        initSpeak();

        // Capture receives the two lower real views in addition to the root.
        mLiveCapture = new FakerFiveLiveCapture(root,mMonitorViewDown, mMonitorViewDown2);
        mLiveCapture.init();

        liveMobileDataTips = new LiveMobileDataTips(root);
        liveMobileDataTips.init();

        initTriocularHelper();

        // Power configuration is requested last, after all controllers exist.
        getPowerConfig();
    }

    protected void initTriocularHelper() {
        if (mTriocularHelper == null) {
            mTriocularHelper = getTriocularHelper(mRootView);
            mTriocularHelper.setOnViewChangeListener(new FakerFiveOverlayViewHelper.OnViewChangeListener() {
                @Override
                public void onViewChange() {
                    // Each call inverts the flag. For example, the first switch sets it to true:
                    // PTZ is reversed and the landscape PTZ, its rocker, its button and the zoom
                    // bar are hidden. The next switch sets it back to false and restores the PTZ
                    // button, and the zoom bar too if a value was read.
                    isMonitorSwitch = !isMonitorSwitch;
                    mLivePtz.setReverse(isMonitorSwitch);
                    if (isMonitorSwitch) {
                        UIUtils.setVisibility(layoutLandPtz, false);
                        UIUtils.setVisibility(layoutLandRockerView, false);
                        findViewById(R.id.land_iv_ptz).setVisibility(View.GONE);
                        findViewById(R.id.land_iv_ptz).setSelected(false);
                        layoutZoom.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.land_iv_ptz).setVisibility(View.VISIBLE);
                        if (mDigitalMultiple != null) {
                            layoutZoom.setVisibility(View.VISIBLE);
                        }
                    }

                    // 切换画面后刷新码率，调整码率位置
                    mLivePlayer.refreshCodeRate();
                    mLivePlayerFaker.refreshCodeRate();
                    mLivePlayerDown.refreshCodeRate();
                    mLivePlayerDownFaker.refreshCodeRate();
                    mLivePlayerDown2.refreshCodeRate();
                    mLivePlayerDownFaker2.refreshCodeRate();
                }
            });

            mTriocularHelper.setOnMonitorClickListener(new FakerFiveOverlayViewHelper.OnMonitorClickListener() {
                @Override
                public void onMonitorClick() {
                    // In landscape, a tap toggles the whole landscape layer. The lower code rates
                    // follow that toggle only while mMonitorViewDown is visible; otherwise they
                    // are forced off.
                    if (isLandscape) {
                        boolean isShow = layoutLandscape.getVisibility() == View.VISIBLE;
                        UIUtils.setVisibility(layoutLandscape, !isShow);
                        mMonitorView.showCodeRate(!isShow);
                        mMonitorViewFaker.showCodeRate(!isShow);
                        if (mMonitorViewDown.getVisibility() == View.VISIBLE) {
                            mMonitorViewDown.showCodeRate(!isShow);
                            mMonitorViewDownFaker.showCodeRate(!isShow);
                            mMonitorViewDown2.showCodeRate(!isShow);
                            mMonitorViewDownFaker2.showCodeRate(!isShow);
                        }else {
                            mMonitorViewDown.showCodeRate(false);
                            mMonitorViewDownFaker.showCodeRate(false);
                            mMonitorViewDown2.showCodeRate(false);
                            mMonitorViewDownFaker2.showCodeRate(false);
                        }

                        // Auto-hide starts when the controls have just been shown and stops when
                        // they have just been hidden.
                        if (mLiveAutoHide != null) {
                            if (!isShow) {
                                mLiveAutoHide.start();
                            } else {
                                mLiveAutoHide.stop();
                            }
                        }
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerFaker.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        mLivePlayerDownFaker.refreshCodeRate();
                        mLivePlayerDown2.refreshCodeRate();
                        mLivePlayerDownFaker2.refreshCodeRate();
                    } else {
                        // In portrait, the upper view's current code-rate visibility decides the
                        // toggle, and all six views are set to its opposite.
                        boolean codeRateVisible = mMonitorView.isCodeRateVisible();
                        mMonitorView.showCodeRate(!codeRateVisible);
                        mMonitorViewFaker.showCodeRate(!codeRateVisible);
                        mMonitorViewDown.showCodeRate(!codeRateVisible);
                        mMonitorViewDownFaker.showCodeRate(!codeRateVisible);
                        mMonitorViewDown2.showCodeRate(!codeRateVisible);
                        mMonitorViewDownFaker2.showCodeRate(!codeRateVisible);
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerFaker.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        mLivePlayerDownFaker.refreshCodeRate();
                        mLivePlayerDown2.refreshCodeRate();
                        mLivePlayerDownFaker2.refreshCodeRate();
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
                public boolean onMonitorFling(MotionEvent e1, MotionEvent e2) {
                    if (mLiveGesture != null) {
                        return mLiveGesture.handlerFling(e1,e2);
                    } else {
                        return true;
                    }
                }
            });
        }

    }

    @Override
    protected void initAudio(View root) {
        // The triocular audio controller replaces the parent's default audio controller.
        mLiveAudio = new FakerTriocularLiveAudio(root);
        mLiveAudio.init();
    }

    @Override
    protected void initLiveSpeak(boolean isFullDuplex) {
        if (isFullDuplex) {
            mLiveSpeakFullDuplex = new FakerTriocularLiveNewSpeakFullDuplex(mRootView, mFakerTriocularThreeController);
            mLiveSpeakFullDuplex.init();
        }else {
            mLiveSpeak = new FakerTriocularLiveSpeak(mRootView, mFakerTriocularThreeController);
            mLiveSpeak.init();
        }
        initSpeakImg(isFullDuplex);
    }

    /**
     * The selected state of the speak button marks full duplex. The same drawable is used in both
     * modes.
     */
    protected void initSpeakImg(boolean isFullDuplex) {
        ImageView btn = findViewById(R.id.btn_live_speak);
        int speakRes = R.drawable.dual_live_mic_selector;
        btn.setImageResource(speakRes);
        btn.setSelected(isFullDuplex);
    }

    /**
     * The checker result is compared with the mode held in mIsFullDuplex, which is overwritten
     * last. For example, going from false to true changes the label to click-to-speak, builds the
     * full-duplex controller if it is missing, and switches any half-duplex controller to full
     * duplex.
     */
    @Override
    protected void refreshSpeak() {
        FullDuplexChecker fullDuplexChecker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        fullDuplexChecker.check(isFullDuplex -> {
            if (mIsFullDuplex != isFullDuplex) {
                TextView speakText = findViewById(R.id.dual_live_speak_btn);
                if (isFullDuplex) {
                    speakText.setText(R.string.click_to_speak);
                }else {
                    speakText.setText(R.string.press_to_speak);
                }
                mFakerTriocularThreeController.refreshSpeak(isFullDuplex);
            }
            initSpeakImg(isFullDuplex);
            // When moving from full to half duplex, a half-duplex controller is created if none
            // was built on entry; an existing one is switched back.
            if (mIsFullDuplex && !isFullDuplex) {//以前是全双工，现在是半双工
                if (mLiveSpeak == null) {//如果原来进直播页面的时候没有控件，现在需要创建控件
                    mLiveSpeak = new FakerTriocularLiveSpeak(mRootView, mFakerTriocularThreeController);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.switchToFullDuplex(false);
                }
            }else if (!mIsFullDuplex && isFullDuplex) {//以前是半双工，现在是全双工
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

    @Override
    protected void initFunc(View rootView) {
        mFakerTriocularThreeController = getThreeLiveFunc(rootView);
        mFakerTriocularThreeController.init();
        // Dispatcher for the shared controller's buttons. PTZ needs access rights, record only
        // works with a FiveLiveRecord, speak acts only in full duplex, and other tags go to
        // mLiveFunc when it is a FakerFiveLiveController.
        mFakerTriocularThreeController.setOnItemClickListener((tag, view) -> {
            switch (tag) {
                case "tag_ptz": {
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                    } else {
                        if (mLivePtzDirection != null) {
                            UIUtils.setVisible(layoutPtz, true);
                            mLivePtzDirection.show(true);
                        }
                    }
                    break;
                }
                case "tag_record": {
                    if (mLiveRecord instanceof FiveLiveRecord){
                        ((FiveLiveRecord) mLiveRecord).adapterClickRecord();
                    }
                    break;
                }
                case "tag_speak":{
                    if (mIsFullDuplex){
                        mLiveSpeakFullDuplex.clickSpeak();
                    }
                    break;
                }
                // The change-screen tag is consumed here so it does not fall through to mLiveFunc.
                case "tag_change_screen":{//切换按钮
                    break;
                }
                default:{
                    if (mLiveFunc != null && mLiveFunc instanceof FakerFiveLiveController){
                        ((FakerFiveLiveController) mLiveFunc).clickItem(tag,(ImageView) view);
                    }
                    break;
                }
            }
        });
        // mLiveFunc is built after the shared controller and handed a reference to it before init.
        mLiveFunc = getLiveFunc(rootView);
        ((FakerFiveLiveController) mLiveFunc).setThreeFunc(mFakerTriocularThreeController);
        mLiveFunc.init();
        // A quality change refreshes every existing player's code rate, but only the upper
        // player's quality is saved.
        mLiveFunc.setVideoQualitySetCallback(rate -> {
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
            if (mLivePlayerDown2 != null) {
                mLivePlayerDown2.refreshCodeRate();
            }
            if (mLivePlayerDownFaker2 != null) {
                mLivePlayerDownFaker2.refreshCodeRate();
            }
        });
        ((FakerFiveLiveController) mLiveFunc).setOnItemClickListener((tag, view) -> {
            switch (tag) {
                case "tag_ptz": {
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                    } else {
                        if (mLivePtzDirection != null) {
                            UIUtils.setVisible(layoutPtz, true);
                            mLivePtzDirection.show(true);
                        }
                    }
                    break;
                }
                default:{
                    ((FakerFiveLiveController) mLiveFunc).clickItem(tag,(ImageView) view);
                    break;
                }
            }
        });

    }

    /**
     * Overridable factory, so a subclass can supply a different shared controller.
     */
    protected FakerTriocularThreeController getThreeLiveFunc(View rootView) {
        return new FakerTriocularThreeController(rootView);
    }

    /**
     * Overridable factory. initFunc casts the result to FakerFiveLiveController, so overrides must
     * return that type.
     */
    protected LiveFunc getLiveFunc(View rootView){
        return new FakerFiveLiveController(rootView);
    }

    /**
     * The direction overlay starts hidden. Its back button hides both the overlay and the PTZ
     * layout.
     */
    private void initLivePtzDirection() {
        mLivePtzDirection = new DualLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);
        findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener(v -> {
            UIUtils.setVisible(layoutPtz, false);
            mLivePtzDirection.show(false);
        });
    }

    @Override
    protected void landscape() {
        LogUtils.e("three_", "landscape");
        if (mLiveCapture != null) {
            ((FakerFiveLiveCapture) mLiveCapture).setLand(true);
        }
        if (mLiveSpeak != null) {
            ((FakerTriocularLiveSpeak) mLiveSpeak).setLand(true);
        }
        MyApplication.showOrHideFullScreen(((Activity) mContext), true);
        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }
        mLivePtz.landscape();
        if (mLivePtzDirection != null) {
            mLivePtzDirection.show(false);
        }
        UIUtils.setVisibility(layoutTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(btnLandscape, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);
        if (mTriocularHelper != null) {
            mTriocularHelper.landscape();
        }

        // In landscape the zoom bar fills the parent in both directions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutZoom.setLayoutParams(layoutParams);
        layoutZoom.landscape();
    }

    protected FakerFiveOverlayViewHelper getTriocularHelper(View rootView) {
        return new FakerFiveOverlayViewHelper(rootView);
    }

    @Override
    protected void portrait() {
        if (mDigitalMultiple != null) {
            layoutZoom.setVisibility(View.VISIBLE);
        }
        if (mLiveCapture != null) {
            ((FakerFiveLiveCapture) mLiveCapture).setLand(false);
        }
        if (mLiveSpeak != null) {
            ((FakerTriocularLiveSpeak) mLiveSpeak).setLand(false);
        }
        MyApplication.showOrHideFullScreen(((Activity) mContext), false);
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        findViewById(R.id.land_iv_ptz).setSelected(false);
        UIUtils.setVisibility(layoutTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(btnLandscape, true);

        // If the user left the PTZ layout open, its direction overlay is shown again after
        // returning to portrait.
        if (layoutPtz.getVisibility() == View.VISIBLE) {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(true);
            }
        }

        if (mTriocularHelper != null) {
            mTriocularHelper.portrait();
        }
        // Auto-hide is started again for the portrait controls.
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }

        // In portrait the zoom bar is full width with its content height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutZoom.setLayoutParams(layoutParams);
        layoutZoom.portrait();
    }

    /**
     * Runs a reconnect check for the device. On success only released players reopen. On failure
     * or timeout every existing player shows the connect-failed state.
     */
    protected void reConnectDevice() {
        LogUtils.e("dual_", "connectDevice");
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                if (mLivePlayer != null) {
                    // Players that are not released are left alone, so streams already running are
                    // not opened a second time.
                    if (mLivePlayer.isRelease()) {
                        mLivePlayer.openStream();
                    }
                }
                if (mLivePlayerFaker != null) {
                    if (mLivePlayerFaker.isRelease()) {
                        mLivePlayerFaker.openStream();
                    }
                }
                if (mLivePlayerDown != null) {
                    if (mLivePlayerDown.isRelease()) {
                        mLivePlayerDown.openStream();
                    }
                }
                if (mLivePlayerDownFaker != null) {
                    if (mLivePlayerDownFaker.isRelease()) {
                        mLivePlayerDownFaker.openStream();
                    }
                }
                if (mLivePlayerDown2 != null) {
                    if (mLivePlayerDown2.isRelease()) {
                        mLivePlayerDown2.openStream();
                    }
                }
                if (mLivePlayerDownFaker2 != null) {
                    if (mLivePlayerDownFaker2.isRelease()) {
                        mLivePlayerDownFaker2.openStream();
                    }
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
                if (mLivePlayerDown2 != null) {
                    mLivePlayerDown2.showConnectFailed();
                }
                if (mLivePlayerDownFaker2 != null) {
                    mLivePlayerDownFaker2.showConnectFailed();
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
                if (mLivePlayerDown2 != null) {
                    mLivePlayerDown2.showConnectFailed();
                }
                if (mLivePlayerDownFaker2 != null) {
                    mLivePlayerDownFaker2.showConnectFailed();
                }
            }
        }).checkFirst(mDid);
    }

    /**
     * Empty. The per-player listeners set in initPlayerUp and initPlayerDown handle stream
     * results.
     */
    @Override
    public void onOpenStreamSuccess(String did, Intent resultIntent) {
    }

    @Override
    public void onOpenStreamTimeOut() {

    }

    @Override
    public void updateAVInfo(String s, int i, int i1, int i2, String s1) {

    }

    @Override
    public void updateMoreDataAVInfo(String s, int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6) {

    }

    // 下层两路画面的时间戳变化时，刷新对应假画面上的 OSD 时间
    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int time, byte positionId) {
        if(channel == 1 && mCurSec1 != time){
            mCurSec1 = time;
            String timeStr = TimeUtils.long2String(time*1000L + m_timezoneOffset);
            // The view update is posted with runOnUiThread. The formatted string is built first
            // and captured by the Runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMonitorViewDownFaker.setFakerOSD(timeStr);
                }
            });

        }
        if(channel == 2 && mCurSec2 != time){
            mCurSec2 = time;
            String timeStr = TimeUtils.long2String(time*1000L + m_timezoneOffset);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMonitorViewDownFaker2.setFakerOSD(timeStr);
                }
            });
        }
    }

    @Override
    public void updateMoreVFrame(String s, int i, Bitmap bitmap) {

    }

    @Override
    public void updateMoreYUVFrame(String s, int i, byte[] bytes, int i1, int i2, int i3, String s1) {

    }

    @Override
    protected void disableMonitorZoom() {
        // When the zoom bar is in use, the temporary zoom flag is also cleared on the five extra
        // monitors, not only on the one the parent handles.
        super.disableMonitorZoom();
        if (mDeviceInfo != null && mDeviceInfo.ZoomScalebar) {
            mMonitorViewFaker.getMonitor().support_zoom_temp = false;
            mMonitorViewDown.getMonitor().support_zoom_temp = false;
            mMonitorViewDownFaker.getMonitor().support_zoom_temp = false;
            mMonitorViewDown2.getMonitor().support_zoom_temp = false;
            mMonitorViewDownFaker2.getMonitor().support_zoom_temp = false;
        }
    }

    @Override
    protected void zoomCallBack() {
        if (mDeviceInfo.ZoomScalebar) {
            getDigitalMultiple();
        }
    }

    @Override
    public void on4gPlayLimitTime() {
        // When the 4G play limit is reached, the streams are released without clearing.
        // on4gPlayAgain reopens them.
        super.on4gPlayLimitTime();
        releaseWhenDisconnect(false);
    }

    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        reOpenWhenReLogin();
    }

    @Override
    public void onOffline(int errCode) {
        // On going offline, the streams are released without clearing. onLiveReLoginSuccess
        // reopens them.
        super.onOffline(errCode);
        releaseWhenDisconnect(false);
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        reOpenWhenReLogin();
    }

    /**
     * Speak, audio and record are released, and the OSD text is cleared, on the UI thread. The
     * full-duplex controller is released only while it is speaking.
     */
    private void resetStatus(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLiveSpeak != null){
                    mLiveSpeak.release();
                }
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()){
                    mLiveSpeakFullDuplex.release();
                }
                if (mLiveAudio != null){
                    mLiveAudio.release();
                }
                if (mLiveRecord != null){
                    mLiveRecord.release();
                }
                mMonitorViewFaker.setFakerOSD("");
                mMonitorViewDownFaker.setFakerOSD("");
                mMonitorViewDownFaker2.setFakerOSD("");
            }
        });
    }

    /**
     * resetStatus is posted before the players are released. Each non-null player then goes
     * through releaseWithoutUnReg, which is paired with openStreamWithoutReg in reOpenWhenReLogin.
     */
    private void releaseWhenDisconnect(boolean needClear) {
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.releaseWithoutUnReg(needClear);
        }
        if (mLivePlayerFaker != null) {
            mLivePlayerFaker.releaseWithoutUnReg(needClear);
        }
        if (mLivePlayerDown != null) {
            mLivePlayerDown.releaseWithoutUnReg(needClear);
        }
        if (mLivePlayerDownFaker != null) {
            mLivePlayerDownFaker.releaseWithoutUnReg(needClear);
        }
        if (mLivePlayerDown2 != null) {
            mLivePlayerDown2.releaseWithoutUnReg(needClear);
        }
        if (mLivePlayerDownFaker2 != null) {
            mLivePlayerDownFaker2.releaseWithoutUnReg(needClear);
        }
    }

    private void reOpenWhenReLogin() {
        // Registers for AV data again, then reopens every non-null player. Unlike the reconnect
        // path, this does not check isRelease first.
        DevicesManage.getInstance().regAVListener(mDid, 10000,FiveLiveActivity.this);
        if (mLivePlayer != null) {
            mLivePlayer.openStreamWithoutReg();
        }
        if (mLivePlayerFaker != null) {
            mLivePlayerFaker.openStreamWithoutReg();
        }
        if (mLivePlayerDown != null) {
            mLivePlayerDown.openStreamWithoutReg();
        }
        if (mLivePlayerDownFaker != null) {
            mLivePlayerDownFaker.openStreamWithoutReg();
        }
        if (mLivePlayerDown2 != null) {
            mLivePlayerDown2.openStreamWithoutReg();
        }
        if (mLivePlayerDownFaker2 != null) {
            mLivePlayerDownFaker2.openStreamWithoutReg();
        }
    }

    /**
     * Hook called at the end of the upper player's onPlaying, after auto-hide, gesture and marquee
     * are set up.
     */
    protected void onDevicePlaying() {
    }

    /**
     * Callback type with a single method, for a connection-success notice.
     */
    public interface UpConnectSuccessListener {
        void onConnectSuccess();
    }
}

/*
 * Runs a live-view screen that shows several lens images of one device from two real streams: an
 * upper player on mChannel and a lower player on channel 1. Three extra players flagged as fakers
 * render clipped views, and the real players' callbacks push loading, error and time-overlay state
 * to them. An overlay helper switches between the stacked two-screen layout and a three-screen
 * layout, which moves the code-rate overlay and the channel of the three-screen faker. Controllers
 * for PTZ, audio, talk, recording, capture, signal and digital zoom are built after the capability
 * fetch. Lifecycle, offline and 4G-limit events release or reopen all five players together.
 */
package com.velleno.p6slite.live.dual;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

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
import com.velleno.p6slite.live.controller.LiveRecord;
import com.velleno.p6slite.live.dual.controller.DualLiveSignal;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveDirectionOnMonitor;
import com.velleno.p6slite.live.dual.helper.OverlayViewHelper;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveAudio;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveAutoHide;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveCapture;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveController;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveGesture;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveNewSpeakFullDuplex;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveRecord;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveSignal;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveSpeak;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularOverlayViewHelper;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularThreeController;
import com.velleno.p6slite.live.three.controller.faker.ptz.FakerTriocularLivePtz;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;
import com.velleno.p6slite.view.ZoomView;

import java.util.Calendar;

public class TriocularLiveActivity extends LiveActivity implements LivePlayer.LivePlayerStatesListener, IAVListener {

    /**
     * Clip values handed to each monitor's setClip. The upper faker, lower faker and three-screen
     * faker end up with CLIP_LEFT, and the lower real monitor keeps CLIP_RIGHT.
     */
    public static final String CLIP_LEFT = "left";
    public static final String CLIP_RIGHT = "right";
    public static final String CLIP_NULL = "";

    protected TextView tvTitle;
    protected ImageView imgBack, imgSetting;

    /**
     * The four players besides the inherited mLivePlayer. Most release, reopen and failure paths
     * below walk all five in the same order: up, up faker, down, down faker, three faker.
     */
    protected LivePlayer mLivePlayerFaker, mLivePlayerDown, mLivePlayerDownFaker, mLivePlayerThreeFaker;
    /**
     * Monitor views paired one-to-one with the players above, in the same order. The faker views
     * show only what their real player's callbacks tell them.
     */
    protected EasyMonitorView mMonitorViewFaker, mMonitorViewDown, mMonitorViewDownFaker, mMonitorViewThreeFaker;
    /**
     * Parents of the upper and lower monitor areas. resetVideoSize sizes both and stacks the lower
     * one under the upper.
     */
    protected RelativeLayout mMonitorUpLayout, mMonitorDownLayout;

    protected View btnThreeLandscape, layoutMonitor;
    private ZoomView layoutZoom;
    /**
     * Zoom state read from the device. It stays null until getDigitalMultiple parses a reply;
     * while it is null, setDigitalMultiple does nothing and the zoom bar is not re-shown.
     */
    private DigitalMultiple mDigitalMultiple;

    /**
     * Controller for the three-screen function bar. It must exist before getLiveRecord runs,
     * because the record controller is built with its adapter, and it is passed to both talk
     * controllers.
     */
    protected FakerTriocularThreeController mFakerTriocularThreeController;
    private RelativeLayout layout4gParent;
    private View btnChangeThree, layout4gLimit;
    private TextView layout4gLimitTv;

    private DualLiveSignal mDualLiveSignal;
    private DualLiveDirectionOnMonitor mLivePtzDirection;
    private OverlayViewHelper mOverlayHelper;

    protected RelativeLayout layoutTitle;
    private View layoutPtz;

    /**
     * Both are in the units used by updateMoreDataAVInfoDate: mCurSec in seconds as reported in
     * the callback, and m_timezoneOffset in milliseconds as the negated sum of the zone and DST
     * offsets.
     */
    protected int mCurSec,// 当前正在播放的时间
    m_timezoneOffset;// 时区差值

    /**
     * Flipped on every onViewChange from the overlay helper and passed to the PTZ controller's
     * setReverse. While it is true, the landscape PTZ controls and the zoom bar are hidden.
     */
    private boolean isMonitorSwitch = false;

    /**
     * Created once in initTriocularHelper. Several lifecycle paths null-check it because it only
     * exists after the capability-dependent controllers are built.
     */
    protected FakerTriocularOverlayViewHelper mTriocularHelper;
    private LiveGesture mLiveGesture;
    private boolean isFirstOpenStream = true;

    @Override
    protected String[] getActions() {
        // Extends the base class's broadcast actions with network-config, network-info, Wi-Fi-info
        // and PTZ replies. copyArr gets the base array first, then these four.
        return CommonUtils.copyArr(super.getActions(), new String[]{
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_WIFI_INFO",
                "com.welteren.gcd10000.RET_PTZ_NORMAL"
        });
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        // The status bar takes the live title color, and automatic dark-icon switching is
        // disabled.
        ImmersionBar.with(this).statusBarColor(R.color.live_title_color).autoDarkModeEnable(false).init();
        tvTitle = findViewById(R.id.tv_title);
        imgBack = findViewById(R.id.btn_back);
        imgSetting = findViewById(R.id.btn_set);
        rlMarquee = findViewById(R.id.rl_marquee);
        layoutMonitor = findViewById(R.id.layout_live_monitor);
        layoutTitle = findViewById(R.id.layout_title);

        // mMonitorView and several layout fields are inherited; this method only binds them to
        // views in the layout from getLayoutId.
        mMonitorView = findViewById(R.id.live_monitor_view);
        mMonitorViewFaker = findViewById(R.id.live_monitor_view_faker);
        mMonitorViewFaker.setVisibility(View.GONE);
        mMonitorViewDown = findViewById(R.id.live_monitor_view_down);
        mMonitorViewDownFaker = findViewById(R.id.live_monitor_view_down_faker);
        mMonitorViewThreeFaker = findViewById(R.id.live_monitor_view_three);
        mMonitorUpLayout = findViewById(R.id.live_monitor_view_up_layout_father);
        mMonitorDownLayout = findViewById(R.id.live_monitor_view_down_layout_father);

        // Both lower monitors are put in the media-overlay Z order, so their surfaces stack above
        // the upper monitor's video surface.
        mMonitorViewDown.getMonitor().setZOrderMediaOverlay(true);
        mMonitorViewDownFaker.getMonitor().setZOrderMediaOverlay(true);

        btnLandscape = findViewById(R.id.btn_live_landscape);
        btnLandscapeBack = findViewById(R.id.land_live_back_btn);
        btnChangeThree = findViewById(R.id.btn_live_three);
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
        // Row of three-screen buttons. Its visibility at the end of setup picks the initial
        // navigation bar style.
        View layoutThreeBtn = findViewById(R.id.rl_three_btn);

        // Starts in non-fullscreen mode; landscape() later switches this to true.
        MyApplication.showOrHideFullScreen(this, false);

        // The bottom bar only gains bottom padding, while the three-screen button row also grows
        // its fixed height by the navigation bar inset.
        applyBottomNavigationInset(layoutBottom, false);
        applyBottomNavigationInset(layoutThreeBtn, true);

        ((ImageView) findViewById(R.id.land_liveview_people_iv)).setImageResource(R.drawable.live_people_track_selector_48_white);

        showBtnText();
        //重置资源图片
        resetDualIcon();
        // Empty in this class. Being protected, subclasses may override it to change the layout
        // shown at load.
        showThreeWhenLoad();

        // Uses the dark-background navigation style when the three-screen button row is visible,
        // and the light style otherwise.
        updateNavigationBarStyle(layoutThreeBtn.getVisibility() == View.VISIBLE);
    }

    /**
     * Adds the navigation-bar bottom inset to a view, only on API 35 and above; earlier versions
     * leave the view unchanged.
     */
    private void applyBottomNavigationInset(View view, boolean adjustHeight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        // Original height and padding are captured once, outside the listener. Each new inset
        // dispatch recomputes from them instead of stacking the inset on top of the last result.
        int initialHeight = view.getLayoutParams().height;
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(view, (targetView, insets) -> {
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            targetView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + bottomInset);
            // Only a fixed pixel height is grown; MATCH_PARENT and WRAP_CONTENT are negative and
            // are left alone. Example: a height of 200 with a 48 px inset becomes 248.
            if (adjustHeight && initialHeight > 0) {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                layoutParams.height = initialHeight + bottomInset;
                targetView.setLayoutParams(layoutParams);
            }
            // Insets are returned unconsumed so other views still receive them.
            return insets;
        });

        // Requests a fresh inset pass so the listener runs now, not only on the next window
        // change.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Makes the navigation bar transparent and picks its icon style. With useDarkBackground true,
     * light-navigation-bar appearance is turned off so icons suit a dark backdrop. Does nothing
     * below API 35.
     */
    private void updateNavigationBarStyle(boolean useDarkBackground) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // Stops the system from adding a contrast scrim behind the transparent bar.
        getWindow().setNavigationBarContrastEnforced(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightNavigationBars(!useDarkBackground);
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // The title shows the device nickname; refreshPage sets it again after reloading the
        // device info.
        String name = mDeviceInfo.getNickName();
        tvTitle.setText(name);

        imgBack.setOnClickListener(v -> finish());
        imgSetting.setOnClickListener(v -> clickRight());
        layoutZoom.setDeviceInfo(mDeviceInfo);

        // For low-power and AOV devices, the zoom-tip position is tracked against the landscape
        // button.
        if (DeviceUtils.isLowPower(mDeviceInfo) || DeviceUtils.isAOV(mDeviceInfo)) {
            addZoomTipsPositionListener(layoutZoom, btnLandscape);
        }
        btnChangeThree.setOnClickListener(v -> {
            if (mTriocularHelper != null) {
                mTriocularHelper.changeToThreeScreen(true);
            }
        });
        // Only low-power devices that are not AOV get the fixed 16:9 monitor heights.
        if (mDeviceInfo != null && !DeviceUtils.isAOV(mDeviceInfo) && DeviceUtils.isLowPower(mDeviceInfo)) {
            resetVideoSize();
        }
    }

    /**
     * 重置底图
     */
    @Override
    protected void initMonitorDefaultImage() {
        // Each monitor gets a placeholder image. The numeric argument is 0 for the upper monitor
        // and 1 for both lower ones, and the boolean tells the two lower ones apart.
        monitorUtils = new MonitorUtils();
        monitorUtils.setDefaultMonitorImage(mMonitorView, mDid, 0); // 左上
        monitorUtils.setDefaultMonitorImage(mMonitorViewDown, mDid, 1, false); // 右下
        monitorUtils.setDefaultMonitorImage(mMonitorViewDownFaker, mDid, 1, true); // 左下
    }

    /**
     * Enables the zoom bar only when the capability set is present and reports ZoomScalebar.
     * Slider changes go to setDigitalMultiple, and a zoom click in landscape resets the controls'
     * auto-hide. It then reads the current zoom from the device.
     */
    private void initZoomScalebar(DEV_CAP cap) {
        if (cap == null || !cap.ZoomScalebar)
            return;
        layoutZoom.setListener(value -> setDigitalMultiple(value));
        layoutZoom.setOnZoomClickListener(() -> {
            if (isLandscape){
                mLiveAutoHide.setShow(true);
                mLiveAutoHide.hide();
            }
        });
        getDigitalMultiple();
    }

    /**
     * Reads the device's digital zoom, parses the XML into DigitalMultiple and shows the zoom bar
     * with it. If parsing yields null, both the bar and the cached value stay as they were. Called
     * from initZoomScalebar and zoomCallBack.
     */
    public void getDigitalMultiple() {
        new CmdDeviceDigitalMultiple(mCmdManager).getDigitalMultiple(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent result) {
                mDigitalMultiple = EasyGson.fromXml(xml, DigitalMultiple.class);
                if (mDigitalMultiple != null) {
                    // A non-empty ScaleStep selects the DigitalMultipleDouble field for display,
                    // otherwise DigitalMultiple. setDigitalMultiple uses the same switch, so reads
                    // and writes stay on one field.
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
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent result) {
                return super.onResponseStatus(responseStatus, result);
            }
        });
    }

    /**
     * Sends a new zoom value and does nothing until getDigitalMultiple has cached a reply. The
     * value goes into the field ScaleStep selects, with the other field taken from the cache. The
     * cache changes only after the device confirms; on failure the bar goes back to the last
     * confirmed value. The progress dialog is dismissed in both outcomes.
     */
    public void setDigitalMultiple(String value) {
        if (mDigitalMultiple == null)
            return;
        showCommonDialog();
        String xml;
        // Example: with ScaleStep set, a cached DigitalMultiple of "1" and a value of "2.5", the
        // request pairs "1" with "2.5". Without ScaleStep, it pairs "2.5" with the cached double
        // field.
        if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
            xml = PutXMLString.getDigitalMultipleXml(mDigitalMultiple.DigitalMultiple, value,
                    mDigitalMultiple.DeviceDigitalMultipleType, mDigitalMultiple);
        } else {
            xml = PutXMLString.getDigitalMultipleXml(value, mDigitalMultiple.DigitalMultipleDouble,
                    mDigitalMultiple.DeviceDigitalMultipleType, mDigitalMultiple);
        }
        new CmdDeviceDigitalMultiple(mCmdManager).setDigitalMultiple(mDid, xml,
                new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent result) {
                        dismissCommonDialog();
                        showToast(R.string.ptz_set_success);
                        // Commits the sent value to the same field it was written into, so the
                        // cache matches the device.
                        if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                            mDigitalMultiple.DigitalMultipleDouble = value;
                        } else {
                            mDigitalMultiple.DigitalMultiple = value;
                        }
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent result) {
                        dismissCommonDialog();
                        showToast(R.string.ptz_set_failed);
                        // Restores the bar from the unchanged cache, undoing the user's slider
                        // move.
                        if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                            layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble + "");
                        } else {
                            layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                        }
                    }
                });
    }


    //判断是中文还是英文
    private void showBtnText() {
        // For any language other than Simplified Chinese, these five labels are hidden; otherwise
        // the layout's own visibility is kept.
        if (!LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            findViewById(R.id.btn_live_audio_text).setVisibility(View.GONE);//语音
            findViewById(R.id.btn_live_record_text).setVisibility(View.GONE);//录像
            findViewById(R.id.dual_live_speak_btn).setVisibility(View.GONE);//按住说话
            findViewById(R.id.btn_live_capture_text).setVisibility(View.GONE);//截图
            findViewById(R.id.btn_live_three_text).setVisibility(View.GONE);//三视图
        }
    }


    /**
     * Gives both monitor areas a 16:9 height from the screen width and stacks the lower area under
     * the upper one through its top margin. Example: a width of 1080 gives 1080 * 9 / 16 = 607
     * after integer division, so each area is 607 px tall and the lower one starts 607 px down.
     */
    protected void resetVideoSize() {
        int n1 = 16;
        int n2 = 9;
        ScreenUtils.getScreenHeight(mContext);

        int width = ScreenUtils.getScreenWidth(mContext);
        // Multiplying before dividing keeps the result at the floor of the exact value; dividing
        // first would give 1080 / 16 * 9 = 603.
        int height = width * n2 / n1;
        RelativeLayout.LayoutParams hParams = (RelativeLayout.LayoutParams) mMonitorUpLayout.getLayoutParams();
        hParams.height = height;
        mMonitorUpLayout.setLayoutParams(hParams);

        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mMonitorDownLayout.getLayoutParams();
        lParams.height = height;
        lParams.topMargin = hParams.height;
        mMonitorDownLayout.setLayoutParams(lParams);
    }


    /**
     * Swaps the landscape control icons (PTZ, night LED, capture, record, talk, sound) for this
     * screen's drawables. The four toolbar icons are centered rather than scaled.
     */
    private void resetDualIcon() {
        ((ImageView) findViewById(R.id.land_iv_ptz)).setBackgroundResource(R.drawable.bg_dual_ptz_select);
        ((ImageView) findViewById(R.id.land_night_led_iv)).setImageResource(R.drawable.dual_live_night_led_selector_land);

        ImageView icCap = findViewById(R.id.land_iv_capture);
        icCap.setScaleType(ImageView.ScaleType.CENTER);
        icCap.setImageResource(R.drawable.ic_dual_live_capture_land);

        ImageView icRec = findViewById(R.id.land_iv_record);
        icRec.setScaleType(ImageView.ScaleType.CENTER);
        icRec.setImageResource(R.drawable.dual_live_record_selector_land);

        ImageView icSpe = findViewById(R.id.land_iv_speak);
        icSpe.setScaleType(ImageView.ScaleType.CENTER);
        icSpe.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);

        ImageView icSou = findViewById(R.id.land_iv_sound);
        icSou.setScaleType(ImageView.ScaleType.CENTER);
        icSou.setImageResource(R.drawable.dual_live_audio_selector_land);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered before the isCanJumpMain check, so AV callbacks stop on every pause;
        // refreshPage registers again.
        DevicesManage.getInstance().unregAVListener(mDid, 10000, this);
        if (!isCanJumpMain()) return;

        // For PreviewVersion 4 only, the faker on screen is set to channel 2 before release: the
        // three-screen faker in three-screen mode, otherwise the lower faker. refreshPage applies
        // the same choice.
        if (mDeviceInfo.PreviewVersion == 4) {
            if (mTriocularHelper != null) {
                if (mTriocularHelper.checkIsThree()) {
                    if (mLivePlayerThreeFaker != null) {
                        mLivePlayerThreeFaker.setChannel(2);
                    }
                } else {
                    if (mLivePlayerDownFaker != null) {
                        mLivePlayerDownFaker.setChannel(2);
                    }
                }
            }
        }
        // All five players are released; each may be null if initPlayer has not run.
        if (mLivePlayer != null) {
            mLivePlayer.release();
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
        if (mLivePlayerThreeFaker != null) {
            mLivePlayerThreeFaker.release();
        }
        // Clears the faker time overlays so a stale time is not shown when the page returns.
        mMonitorViewFaker.setFakerOSD("");
        mMonitorViewDownFaker.setFakerOSD("");
        mMonitorViewThreeFaker.setFakerOSD("");
    }

    @Override
    protected void refreshPage() {
        if (!isCanJumpMain())
            return;
        DevicesManage.getInstance().regAVListener(mDid, 10000, this);
        // Replaces the cached device info, so later reads see fresh fields such as PreviewVersion.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (mDeviceInfo == null)
            return;
        String name = mDeviceInfo.getNickName();
        tvTitle.setText(name);
        if (mLiveFunc != null)
            mLiveFunc.refreshVideoQuality();
        if (mDeviceInfo.PreviewVersion == 4) {
            if (mTriocularHelper != null) {
                if (mTriocularHelper.checkIsThree()) {
                    if (mLivePlayerThreeFaker != null) {
                        mLivePlayerThreeFaker.setChannel(2);
                    }
                } else {
                    if (mLivePlayerDownFaker != null) {
                        mLivePlayerDownFaker.setChannel(2);
                    }
                }
            }
        }
        // Reconnects and, on success, reopens every player that onPause released.
        reConnectDevice();

        // Sound is reopened only when the saved default_live_voice preference is true.
        boolean isLiveAutoOpenSound = getSpBoolean("default_live_voice");
        if (mLiveAudio != null && isLiveAutoOpenSound) {
            mLiveAudio.openAudio(true);
        }
        refreshSpeak();
        // 重新获取人形追踪
        if (mLiveFunc != null) {
            mLiveFunc.refreshPeopleTrack();
        }

        // 重新获取信号
        if (mDualLiveSignal != null) {
            mDualLiveSignal.initData();
        }
    }

    @Override
    protected void initPlayer() {
        // Audio playback is limited to channel 0, and the activity registers for AV callbacks on
        // channel 10000; onPause removes that registration.
        DevicesManage.getInstance().audioPlayOnlyChannel(0);
        DevicesManage.getInstance().regAVListener(mDid, 10000, this);
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // Negated zone plus DST offset, in milliseconds. Example: UTC+8 without DST gives
        // 28,800,000 + 0, stored as -28,800,000, which updateMoreDataAVInfoDate adds to each
        // timestamp.
        m_timezoneOffset = -(zoneOffset + dstOffset);

        // Order matters for clips: initPlayerDown sets the lower faker monitor to CLIP_RIGHT, and
        // initPlayerDownFaker, run after it, overrides that with CLIP_LEFT. The real players'
        // listeners touch the faker players only later, from stream callbacks.
        initPlayerUp();
        initPlayerUpFaker();
        initPlayerDown();
        initPlayerDownFaker();
        initPlayerThreeFaker();

        isFirstOpenStream = false;
        // Only the upper real player's callback drives page-level state. The first onPlaying
        // lazily builds the auto-hide and gesture controllers; later calls reuse them while still
        // showing the marquee and calling onDevicePlaying.
        mLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
            @Override
            public void onPlaying() {
                if (mLiveAutoHide == null) {
                    mLiveAutoHide = new FakerTriocularLiveAutoHide(mRootView);
                    mLiveAutoHide.init();
                }
                if (mLiveGesture == null) {
                    mLiveGesture = new FakerTriocularLiveGesture(mRootView);
                    mLiveGesture.init();
                    // A monitor tap through the gesture controller refreshes the code-rate overlay
                    // on all five players.
                    mLiveGesture.setOnClickMonitorListener(() -> {
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerFaker.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        mLivePlayerDownFaker.refreshCodeRate();
                        mLivePlayerThreeFaker.refreshCodeRate();
                    });
                }
                TriocularLiveActivity.this.showMarquee();
                onDevicePlaying();
            }

            @Override
            public void onStop() {
                // When the upper stream stops, any running recording is stopped too.
                if (mLiveRecord != null)
                    mLiveRecord.stopRecord();
            }
        });

        // The capability fetch decides the zoom bar and the three-screen button.
        getDevCap();

        // Forces landscape. Auto-hide is started only if the first onPlaying has already created
        // it.
        btnThreeLandscape.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null)
                mLiveAutoHide.startAutoHide();
        });
    }

    /**
     * Builds the upper real player on mChannel and mirrors its stream result to the upper faker.
     * On "ok" the faker is marked playing; too many streams, or any unmatched result, releases it
     * and shows the matching error.
     */
    protected void initPlayerUp() {
        mLivePlayer = new LivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {

            @Override
            public void onOpenStreamSuccess(String result, Intent intent) {
                // The outcome string comes from the intent's result extra, not from the result
                // parameter.
                String viewAccPassword = intent.getStringExtra("result");

                mMonitorViewFaker.showLoadingProgressBar(false);

                // TextUtils.equals tolerates a null extra, and a null value matches neither later
                // string, so it ends in the disconnect branch.
                if (TextUtils.equals("ok", viewAccPassword)) {

                    mLivePlayerFaker.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerFaker.openStreamSuccess();
                    mMonitorViewFaker.showRefresh(false);

                } else if ("Exceeded the number of streams opened".equalsIgnoreCase(viewAccPassword)) {
                    mLivePlayerFaker.release();
                    mMonitorViewFaker.showTooManyOnline();
                } else if ("-1859583995".equals(viewAccPassword)) {
                    // One specific result code opens the update dialog and leaves the faker as it
                    // is.
                    showUpdateTipsDialog();
                } else {
                    mLivePlayerFaker.release();
                    mMonitorViewFaker.showDisconnect();
                }
            }

            // A timeout is treated like a failed open: the faker is released and shown as
            // disconnected.
            @Override
            public void onOpenStreamTimeOut() {
                mLivePlayerFaker.release();
                mMonitorViewFaker.showLoadingProgressBar(false);
                mMonitorViewFaker.showDisconnect();
            }
        });
        mLivePlayer.init();

    }


    /**
     * Upper faker: channel -1 with isFaker set, showing the left clip with fake channel 1. Its
     * state is set by initPlayerUp's listener.
     */
    protected void initPlayerUpFaker() {
        mLivePlayerFaker = new LivePlayer(mRootView, mMonitorViewFaker, -1);
        mLivePlayerFaker.isFaker = true;
        mLivePlayerFaker.init();
        mMonitorViewFaker.getMonitor().setFakerChannel(1);
        mMonitorViewFaker.getMonitor().setClip(CLIP_LEFT);
    }

    /**
     * Builds the lower real player on channel 1. Each outcome is applied to both the lower faker
     * and the three-screen faker, since which one is on screen depends on the layout mode. The
     * branches match those in initPlayerUp.
     */
    protected void initPlayerDown() {
        mLivePlayerDown = new LivePlayer(mRootView, mMonitorViewDown, 1);
        mLivePlayerDown.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {

            @Override
            public void onOpenStreamSuccess(String result, Intent intent) {
                String viewAccPassword = intent.getStringExtra("result");
                mMonitorViewDownFaker.showLoadingProgressBar(false);
                mMonitorViewThreeFaker.showLoadingProgressBar(false);
                if (TextUtils.equals("ok", viewAccPassword)) {

                    mLivePlayerDownFaker.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerDownFaker.openStreamSuccess();
                    mMonitorViewDownFaker.showRefresh(false);

                    mLivePlayerThreeFaker.setmState(LivePlayer.State.PLAYING);
                    mLivePlayerThreeFaker.openStreamSuccess();
                    mMonitorViewThreeFaker.showRefresh(false);

                } else if ("Exceeded the number of streams opened".equalsIgnoreCase(viewAccPassword)) {
                    mLivePlayerDownFaker.release();
                    mMonitorViewDownFaker.showTooManyOnline();
                    mLivePlayerThreeFaker.release();
                    mMonitorViewThreeFaker.showTooManyOnline();

                } else if ("-1859583995".equals(viewAccPassword)) {
                    showUpdateTipsDialog();
                } else {
                    mLivePlayerDownFaker.release();
                    mMonitorViewDownFaker.showDisconnect();

                    mLivePlayerThreeFaker.release();
                    mMonitorViewThreeFaker.showDisconnect();
                }
            }

            @Override
            public void onOpenStreamTimeOut() {
                mLivePlayerDownFaker.release();
                mMonitorViewDownFaker.showLoadingProgressBar(false);
                mMonitorViewDownFaker.showDisconnect();

                mLivePlayerThreeFaker.release();
                mMonitorViewThreeFaker.showLoadingProgressBar(false);
                mMonitorViewThreeFaker.showDisconnect();
            }
        });
        mLivePlayerDown.init();
        // Both lower monitors get CLIP_RIGHT here; initPlayerDownFaker then sets its own monitor
        // to CLIP_LEFT, and that value stays.
        mMonitorViewDown.getMonitor().setClip(CLIP_RIGHT);
        mMonitorViewDownFaker.getMonitor().setClip(CLIP_RIGHT);
    }

    /**
     * Lower faker on channel 10003, with the left clip and fake channel 1. onPause and refreshPage
     * may move it to channel 2 for PreviewVersion 4.
     */
    protected void initPlayerDownFaker() {
        mLivePlayerDownFaker = new LivePlayer(mRootView, mMonitorViewDownFaker, 10003);
        mLivePlayerDownFaker.isFaker = true;
        mLivePlayerDownFaker.init();
        mMonitorViewDownFaker.getMonitor().setFakerChannel(1);
        mMonitorViewDownFaker.getMonitor().setClip(CLIP_LEFT);

    }

    /**
     * Three-screen faker starts on channel -1. Entering three-screen mode moves it to 10003
     * through setThreeFakerMonitorChannel; leaving puts it back to -1.
     */
    protected void initPlayerThreeFaker() {
        mLivePlayerThreeFaker = new LivePlayer(mRootView, mMonitorViewThreeFaker, -1);
        mLivePlayerThreeFaker.isFaker = true;
        mLivePlayerThreeFaker.init();
        mMonitorViewThreeFaker.getMonitor().setFakerChannel(1);
        mMonitorViewThreeFaker.getMonitor().setClip(CLIP_LEFT);
    }

    /**
     * 获取设备能力集
     */
    private void getDevCap() {
        // On success with a non-null cap and loaded device info, sets up the zoom bar and shows
        // the three-screen button for every PreviewVersion except 3.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                if (cap != null) {
                    if (mDeviceInfo == null)
                        return;
                    initZoomScalebar(cap);
                    if (cap.PreviewVersion != 3) {
                        btnChangeThree.setVisibility(View.VISIBLE);
                    } else {
                        btnChangeThree.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    protected void initSignal(View view) {
        mDualLiveSignal = new FakerTriocularLiveSignal(view, layoutTitle);
        mDualLiveSignal.init();
    }

    /**
     * Builds the controllers that depend on the capability set. initFunc must run before
     * getLiveRecord, which reads the three-screen controller's adapter. mLivePtz must exist before
     * initTriocularHelper, whose view-change listener calls setReverse on it.
     */
    @Override
    protected void initControllerAfterCap(View view) {
        initSignal(view);

        mLivePtz = new FakerTriocularLivePtz(view);
        mLivePtz.init();

        initFunc(view);
        initLivePtzDirection();
        initAudio(view);

        mLiveRecord = getLiveRecord(view);
        mLiveRecord.init();

        initSpeak();
        initLiveCapture();
        liveMobileDataTips = new LiveMobileDataTips(view);
        liveMobileDataTips.init();
        initTriocularHelper();
        getPowerConfig();
    }

    /**
     * 初始化截图功能
     */
    protected void initLiveCapture() {
        // Capture is bound to the lower real monitor view.
        mLiveCapture = new FakerTriocularLiveCapture(mRootView, mMonitorViewDown);
        mLiveCapture.init();
    }

    /**
     * Uses the three-screen controller's adapter, so mFakerTriocularThreeController must already
     * be set by initFunc.
     */
    protected LiveRecord getLiveRecord(View view) {
        return new FakerTriocularLiveRecord(view, mFakerTriocularThreeController.getAdapter());
    }

    /**
     * This class uses channel 10003, the same as the lower faker; being protected, subclasses may
     * choose another.
     */
    protected void setThreeFakerMonitorChannel() {
        mLivePlayerThreeFaker.setChannel(10003);
    }

    /**
     * Creates the overlay helper once and installs two listeners. View swaps and three-screen
     * changes adjust PTZ, zoom, layout and code-rate overlays. Monitor taps toggle code-rate
     * overlays and, in landscape, the landscape controls.
     */
    protected void initTriocularHelper() {
        if (mTriocularHelper == null) {
            mTriocularHelper = getTriocularHelper(mRootView);
            mTriocularHelper.setOnViewChangeListener(new FakerTriocularOverlayViewHelper.OnViewChangeListener() {
                @Override
                public void onViewChange() {
                    // Each swap flips the flag, so two swaps restore the original PTZ direction
                    // and controls.
                    isMonitorSwitch = !isMonitorSwitch;
                    mLivePtz.setReverse(isMonitorSwitch);
                    if (isMonitorSwitch) {
                        UIUtils.setVisibility(layoutLandPtz, false);
                        UIUtils.setVisibility(layoutLandRockerView, false);
                        findViewById(R.id.land_iv_ptz).setVisibility(View.GONE);
                        findViewById(R.id.land_iv_ptz).setSelected(false);

                        // The zoom bar is hidden while swapped and re-shown on swap back only if a
                        // zoom reply was cached.
                        layoutZoom.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.land_iv_ptz).setVisibility(View.VISIBLE);
                        if (mDigitalMultiple != null)
                            layoutZoom.setVisibility(View.VISIBLE);
                    }

                    mLivePlayer.refreshCodeRate();
                    mLivePlayerFaker.refreshCodeRate();
                    mLivePlayerDown.refreshCodeRate();
                    mLivePlayerDownFaker.refreshCodeRate();
                    mLivePlayerThreeFaker.refreshCodeRate();
                }

                @Override
                public void onChangeThreeScreen(boolean isThree) {
                    // Three-screen mode uses the dark navigation style.
                    updateNavigationBarStyle(isThree);
                    if (isThree) {
                        // 切换为三目
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
                        // Three-screen mode changes the monitor area's BELOW anchor from the title
                        // layout to -1 and gives it the title background; the else branch puts it
                        // back below layout_title.
                        lp.addRule(RelativeLayout.BELOW, -1);
                        if (mLivePlayerThreeFaker != null) {
                            setThreeFakerMonitorChannel();
                        }
                        layoutMonitor.setLayoutParams(lp);
                        layoutMonitor.setBackground(getDrawable(R.drawable.bg_triocular_title));

                        // Only the faker for the current mode keeps a code-rate overlay: the
                        // three-screen faker in three-screen mode, the lower faker otherwise.
                        mLivePlayerDownFaker.delCodeRate();
                        mLivePlayerThreeFaker.createCodeRate();
                    } else {
                        if (mLivePlayerThreeFaker != null) {
                            mLivePlayerThreeFaker.setChannel(-1);
                        }
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
                        lp.addRule(RelativeLayout.BELOW, R.id.layout_title);
                        layoutMonitor.setLayoutParams(lp);
                        layoutMonitor.setBackground(getDrawable(R.color.live_title_color));

                        mLivePlayerThreeFaker.delCodeRate();
                        mLivePlayerDownFaker.createCodeRate();

                    }
                    // PTZ height is recomputed after either switch because the monitor area has
                    // moved.
                    if (mLivePtz != null && mLivePtz instanceof FakerTriocularLivePtz) {
                        ((FakerTriocularLivePtz) mLivePtz).resetPtzHeight();
                    }
                }
            });
            mTriocularHelper.setOnMonitorClickListener(new FakerTriocularOverlayViewHelper.OnMonitorClickListener() {
                @Override
                public void onMonitorClick() {
                    // In landscape, the tap toggles the whole landscape control layer, and that
                    // layer's visibility is the current state. The lower monitors show code rate
                    // only while the lower real monitor is visible.
                    if (isLandscape) {
                        boolean isVisibility = layoutLandscape.getVisibility() == View.VISIBLE;
                        UIUtils.setVisibility(layoutLandscape, !isVisibility);
                        mMonitorView.showCodeRate(!isVisibility);
                        mMonitorViewFaker.showCodeRate(!isVisibility);
                        if (mMonitorViewDown.getVisibility() == View.VISIBLE) {
                            mMonitorViewDown.showCodeRate(!isVisibility);
                            mMonitorViewDownFaker.showCodeRate(!isVisibility);
                            mMonitorViewThreeFaker.showCodeRate(!isVisibility);
                        } else {
                            mMonitorViewDown.showCodeRate(false);
                            mMonitorViewDownFaker.showCodeRate(false);
                            mMonitorViewThreeFaker.showCodeRate(false);
                        }

                        if (mLiveAutoHide != null) {
                            // Showing the controls starts auto-hide; hiding them stops it.
                            if (!isVisibility)
                                mLiveAutoHide.start();
                            else
                                mLiveAutoHide.stop();
                        }
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerFaker.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        mLivePlayerDownFaker.refreshCodeRate();
                        mLivePlayerThreeFaker.refreshCodeRate();
                    } else {
                        // In portrait, the upper monitor's code-rate visibility is the state, and
                        // all five overlays are set to its opposite.
                        boolean isVisibility = mMonitorView.isCodeRateVisible();
                        mMonitorView.showCodeRate(!isVisibility);
                        mMonitorViewFaker.showCodeRate(!isVisibility);
                        mMonitorViewDown.showCodeRate(!isVisibility);
                        mMonitorViewDownFaker.showCodeRate(!isVisibility);
                        mMonitorViewThreeFaker.showCodeRate(!isVisibility);
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerFaker.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        mLivePlayerDownFaker.refreshCodeRate();
                        mLivePlayerThreeFaker.refreshCodeRate();
                        if (mLiveAutoHide != null) {
                            if (!isVisibility)
                                mLiveAutoHide.start();
                            else
                                mLiveAutoHide.stop();
                        }
                    }
                }

                @Override
                public boolean onMonitorFling(MotionEvent e1, MotionEvent e2) {
                    // Before the gesture controller exists, that is before the first onPlaying, a
                    // fling is reported as handled.
                    return mLiveGesture != null ? mLiveGesture.handlerFling(e1, e2) : true;
                }
            });
        }
    }

    @Override
    protected void initAudio(View view) {
        mLiveAudio = new FakerTriocularLiveAudio(view);
        mLiveAudio.init();
    }

    /**
     * Builds only the talk controller for the current mode, each given the three-screen
     * controller, then sets the mic icon; its selected state marks full duplex.
     */
    @Override
    protected void initLiveSpeak(boolean isFullDuplex) {
        if (isFullDuplex) {
            mLiveSpeakFullDuplex = new FakerTriocularLiveNewSpeakFullDuplex(mRootView, mFakerTriocularThreeController);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new FakerTriocularLiveSpeak(mRootView, mFakerTriocularThreeController);
            mLiveSpeak.init();
        }
        initSpeakImg(isFullDuplex);
    }

    protected void initSpeakImg(boolean isFullDuplex) {
        ImageView imageView = findViewById(R.id.btn_live_speak);
        imageView.setImageResource(R.drawable.dual_live_mic_selector);
        imageView.setSelected(isFullDuplex);
    }

    /**
     * Asks the device whether it supports full duplex and switches talk mode if the answer differs
     * from mIsFullDuplex. mIsFullDuplex is written last, so every comparison in the callback sees
     * the previous mode. Example: previous false, answer true: the label becomes click-to-speak,
     * the full-duplex controller is created if missing, and an existing push-to-talk controller is
     * told to switch.
     */
    @Override
    protected void refreshSpeak() {
        FullDuplexChecker fullDuplexChecker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        fullDuplexChecker.check(isFullDuplex -> {
            if (mIsFullDuplex != isFullDuplex) {
                TextView tvSpeakText = findViewById(R.id.dual_live_speak_btn);
                if (isFullDuplex){
                    tvSpeakText.setText(R.string.click_to_speak);
                }else {
                    tvSpeakText.setText(R.string.press_to_speak);
                }
                mFakerTriocularThreeController.refreshSpeak(isFullDuplex);
            }
            // The mic icon is refreshed on every check, whether or not the mode changed.
            initSpeakImg(isFullDuplex);
            if (mIsFullDuplex && !isFullDuplex) {
                // 全双工切换为按住说话
                if (mLiveSpeak == null) {
                    // Switching back builds push-to-talk only if it is missing; an existing one is
                    // told to leave full duplex.
                    mLiveSpeak = new FakerTriocularLiveSpeak(mRootView, mFakerTriocularThreeController);
                    mLiveSpeak.init();
                } else
                    mLiveSpeak.switchToFullDuplex(false);
            } else if (!mIsFullDuplex && isFullDuplex) {

                // 按住说话切换为全双工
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
     * Three-screen bar clicks: PTZ needs access and opens the direction panel; change-screen calls
     * the helper with false, where btnChangeThree passes true. Record goes to the record
     * controller, talk acts only in full duplex, and other tags go to the main function
     * controller.
     */
    @Override
    protected void initFunc(View view) {
        mFakerTriocularThreeController = getThreeLiveFunc(view);
        mFakerTriocularThreeController.init();
        mFakerTriocularThreeController.setOnItemClickListener((tag, iv) -> {
            switch (tag) {
                case "tag_ptz":
                    // Without PTZ access the click only shows a toast.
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
                    if (mTriocularHelper != null)
                        mTriocularHelper.changeToThreeScreen(false);
                    break;
                case "tag_record":
                    if (mLiveRecord instanceof FakerTriocularLiveRecord)
                        ((FakerTriocularLiveRecord) mLiveRecord).adapterClickRecord();
                    break;
                case "tag_speak":
                    // In push-to-talk mode this tag does nothing here.
                    if (mIsFullDuplex) {//全双工
                        mLiveSpeakFullDuplex.clickSpeak();
                    }
                    break;
                default:
                    if (mLiveFunc != null && mLiveFunc instanceof FakerTriocularLiveController) {
                        ((FakerTriocularLiveController) mLiveFunc).clickItem(tag, (ImageView) iv);
                    }
                    break;
            }
        });
        // The main function controller is linked to the three-screen controller before its init
        // call.
        mLiveFunc = getLiveFunc(view);
        ((FakerTriocularLiveController) mLiveFunc).setThreeFunc(mFakerTriocularThreeController);
        mLiveFunc.init();

        // A quality change refreshes code rate on every player but saves only the upper real
        // player's quality.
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
            if (mLivePlayerThreeFaker != null) {
                mLivePlayerThreeFaker.refreshCodeRate();
            }
        });

        ((FakerTriocularLiveController) mLiveFunc).setOnItemClickListener((tag, iv) -> {
            // The main bar handles PTZ with the same access check as the three-screen bar and
            // passes every other tag to clickItem.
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
                    ((FakerTriocularLiveController) mLiveFunc).clickItem(tag, (ImageView) iv);
                    break;
            }
        });
    }

    protected FakerTriocularThreeController getThreeLiveFunc(View view) {
        return new FakerTriocularThreeController(view);
    }

    protected LiveFunc getLiveFunc(View view) {
        return new FakerTriocularLiveController(view);
    }

    /**
     * The direction panel starts hidden; its back button hides both the panel and the PTZ layout.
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

    /**
     * The cast relies on the capture controller having been built by initLiveCapture.
     */
    protected void setLiveCaptureLand(boolean isLand) {
        if (mLiveCapture != null)
            ((FakerTriocularLiveCapture) mLiveCapture).setLand(isLand);
    }

    /**
     * Switches to fullscreen landscape: hides the marquee, direction panel, portrait title and
     * bottom bar, shows the landscape controls, and gives the zoom layout full size.
     */
    @Override
    protected void landscape() {
        LogUtils.e("three_", "landscape");
        setLiveCaptureLand(true);
        if (mLiveSpeak != null)
            ((FakerTriocularLiveSpeak) mLiveSpeak).setLand(true);
        MyApplication.showOrHideFullScreen((Activity) mContext, true);
        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }
        mLivePtz.landscape();

        if (mLivePtzDirection != null)
            mLivePtzDirection.show(false);

        UIUtils.setVisibility(layoutTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(btnLandscape, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);


        if (mTriocularHelper != null)
            mTriocularHelper.landscape();

        // The zoom layout fills the parent in landscape; portrait() restores MATCH_PARENT width
        // with WRAP_CONTENT height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutZoom.setLayoutParams(layoutParams);
        layoutZoom.landscape();
    }

    protected FakerTriocularOverlayViewHelper getTriocularHelper(View view) {
        return new FakerTriocularOverlayViewHelper(view);
    }

    /**
     * Reverses landscape(). The direction panel is shown again only if its layout was left
     * visible, and the navigation style follows the helper's current three-screen state.
     */
    @Override
    protected void portrait() {
        // The zoom bar returns only once a zoom reply has been cached.
        if (mDigitalMultiple != null)
            layoutZoom.setVisibility(View.VISIBLE);
        setLiveCaptureLand(false);
        if (mLiveSpeak != null)
            ((FakerTriocularLiveSpeak) mLiveSpeak).setLand(false);
        MyApplication.showOrHideFullScreen((Activity) mContext, false);

        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        findViewById(R.id.land_iv_ptz).setSelected(false);


        UIUtils.setVisibility(layoutTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(btnLandscape, true);

        if (layoutPtz.getVisibility() == View.VISIBLE && mLivePtzDirection != null)
            mLivePtzDirection.show(true);

        if (mTriocularHelper != null)
            mTriocularHelper.portrait();

        // A null helper counts as two-screen mode.
        boolean isThree = mTriocularHelper != null && mTriocularHelper.checkIsThree();
        updateNavigationBarStyle(isThree);

        if (mLiveAutoHide != null)
            mLiveAutoHide.start();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutZoom.setLayoutParams(layoutParams);
        layoutZoom.portrait();

    }

    /**
     * Runs the reconnect manager's first check. On success each released player is reopened; on
     * failure or timeout every player shows its connect-failed state.
     */
    protected void reConnectDevice() {
        LogUtils.e("dual_", "connectDevice");
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                // Only released players reopen; players still streaming are left alone.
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
                if (mLivePlayerThreeFaker != null && mLivePlayerThreeFaker.isRelease()) {
                    mLivePlayerThreeFaker.openStream();
                }
                // In three-screen mode, the AV listener for the three faker's channel moves from
                // the lower faker monitor to the three-screen monitor, so the visible view
                // receives that channel's callbacks.
                if (mTriocularHelper.checkIsThree()) {
                    DevicesManage.getInstance().unregAVListener(mDid, mMonitorViewThreeFaker.getMonitor().mchannel, mMonitorViewDownFaker.getMonitor());
                    DevicesManage.getInstance().regAVListener(mDid, mMonitorViewThreeFaker.getMonitor().mchannel, mMonitorViewThreeFaker.getMonitor());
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
                if (mLivePlayerThreeFaker != null) {
                    mLivePlayerThreeFaker.showConnectFailed();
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
                if (mLivePlayerThreeFaker != null) {
                    mLivePlayerThreeFaker.showConnectFailed();
                }
            }
        }).checkFirst(mDid);
    }

    /**
     * Empty here; stream results are handled by the per-player listeners in initPlayerUp and
     * initPlayerDown.
     */
    @Override
    public void onOpenStreamSuccess(String arg0, Intent arg1) {

    }

    @Override
    public void onOpenStreamTimeOut() {

    }

    @Override
    public void updateAVInfo(String arg0, int arg1, int arg2, int arg3, String arg4) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] infoBytes, int frameRate, int decodeVideoFrameCount, int encodeVideoFrameRate, int muxStreamSteam,
                                     int audioDataSize, int videoDataSize) {

    }

    /**
     * Updates the faker time overlays from channel 1 timestamps only. A repeated second is
     * ignored, so the UI is posted at most once per distinct value. Example: timeSeconds 100 with
     * an offset of -28,800,000 formats 100,000 - 28,800,000 = -28,700,000 ms.
     */
    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int timeSeconds, byte dataType) {
        if (channel == 1) {
            if (mCurSec != timeSeconds) {
                mCurSec = timeSeconds;
                // 1000L forces long arithmetic; in int, any time past 2,147,483 seconds would
                // overflow.
                final String timeStr = TimeUtils.long2String((timeSeconds * 1000L) + m_timezoneOffset);
                // Overlay text is set through runOnUiThread, because view changes must run on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateFakerOsd(timeStr);
                    }
                });
            }
        }
    }

    /**
     * Sets the same time string on all three faker monitors; being protected, subclasses may
     * override it.
     */
    protected void updateFakerOsd(String timeStr) {
        mMonitorViewFaker.setFakerOSD(timeStr);
        mMonitorViewDownFaker.setFakerOSD(timeStr);
        mMonitorViewThreeFaker.setFakerOSD(timeStr);
    }

    @Override
    public void updateMoreVFrame(String arg0, int arg1, Bitmap arg2) {

    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuvData, int lineSize, int width, int height, String sei) {
    }

    /**
     * Layout that supplies every view id bound in setUpView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_dual_live_new_faker;
    }

    @Override
    protected void initCollapse() {

    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee_yellow;
    }

    protected void showThreeWhenLoad() {

    }

    /**
     * When the device has a zoom scalebar, monitor pinch zoom is also turned off on the four other
     * monitor views after the base implementation runs.
     */
    @Override
    protected void disableMonitorZoom() {
        super.disableMonitorZoom();
        if (mDeviceInfo != null && mDeviceInfo.ZoomScalebar) {
            mMonitorViewFaker.getMonitor().support_zoom_temp = false;
            mMonitorViewDown.getMonitor().support_zoom_temp = false;
            mMonitorViewDownFaker.getMonitor().support_zoom_temp = false;
            mMonitorViewThreeFaker.getMonitor().support_zoom_temp = false;
        }
    }

    /**
     * Re-reads the device zoom after a zoom event, but only when the device has a scalebar.
     */
    @Override
    protected void zoomCallBack() {
        if (mDeviceInfo.ZoomScalebar) {
            getDigitalMultiple();
        }
    }

    /**
     * 4G play-time limit: releases the streams with isOffline false.
     */
    @Override
    public void on4gPlayLimitTime() {
        super.on4gPlayLimitTime();
        releaseWhenDisconnect(false);
    }

    /**
     * Pairs with on4gPlayLimitTime: streams are reopened with openStreamWithoutReg.
     */
    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        reOpenWhenReLogin();
    }

    /**
     * Device offline: the same release as the 4G limit, but with isOffline true.
     */
    @Override
    public void onOffline(int result) {
        super.onOffline(result);
        releaseWhenDisconnect(true);
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        reOpenWhenReLogin();
    }

    /**
     * Posted to the UI thread: releases talk, audio and recording and clears the time overlays.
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
                mMonitorViewFaker.setFakerOSD("");
                mMonitorViewDownFaker.setFakerOSD("");
                mMonitorViewThreeFaker.setFakerOSD("");
            }
        });

    }

    /**
     * Stops page features, then releases all five players with releaseWithoutUnReg, passing
     * isOffline through; reOpenWhenReLogin is the matching reopen.
     */
    private void releaseWhenDisconnect(boolean isOffline) {
        // resetStatus only posts its work, so the player releases below may run before it.
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.releaseWithoutUnReg(isOffline);
        }
        if (mLivePlayerFaker != null) {
            mLivePlayerFaker.releaseWithoutUnReg(isOffline);
        }
        if (mLivePlayerDown != null) {
            mLivePlayerDown.releaseWithoutUnReg(isOffline);
        }
        if (mLivePlayerDownFaker != null) {
            mLivePlayerDownFaker.releaseWithoutUnReg(isOffline);
        }
        if (mLivePlayerThreeFaker != null) {
            mLivePlayerThreeFaker.releaseWithoutUnReg(isOffline);
        }
    }

    /**
     * Reopens all five players with openStreamWithoutReg; used after a re-login and when 4G play
     * is allowed again.
     */
    private void reOpenWhenReLogin() {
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
        if (mLivePlayerThreeFaker != null) {
            mLivePlayerThreeFaker.openStreamWithoutReg();
        }
    }

    /**
     * Empty method called from the upper player's onPlaying; subclasses may override it.
     */
    protected void onDevicePlaying() {

    }

    /**
     * Callback type with one no-argument method for a successful connection.
     */
    public interface UpConnectSuccessListener {
        void onConnectSuccess();
    }

}

/*
 * Drives the live-view screen for one camera device, adding camera-specific controllers, an
 * online-viewer badge, digital zoom and a reconnect after the app returns from the background.
 * After a connection succeeds, initPlayer registers the stream-size listener and creates the
 * player, and initController goes on to initControllerAfterCap, which builds the function bar,
 * audio, quality, record, speak, capture, PTZ, signal and ad controllers in that order. Once
 * playback starts, the auto-hide bar, the gestures and the online subscription are set up, since
 * these need a playing stream. Background restore depends on four shared flags that the broadcast
 * receiver, onResume, onApplicationFront and the reconnect callbacks read and clear. Screen
 * rotation rebuilds the layout through landscape and portrait, which take the video aspect ratio
 * captured by refreshRatio.
 */
package com.velleno.p6slite.live.cctv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdDeviceDigitalMultiple;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.cctv.controller.CCTVLive4GController;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveAd;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveAudio;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveAutoHide;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveCapture;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveController;
import com.velleno.p6slite.live.cctv.controller.CCTVLivePlayer;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveRecord;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveSignal;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveSpeak;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveSpeakFullDuplex;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveVideoQuality;
import com.velleno.p6slite.live.cctv.controller.ptz.CCTVLivePtz;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.umeng.qtconfig.LiveEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceDiskUtils;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZoomView;

public class CCTVLiveActivity extends LiveActivity{
    protected View imgLiveRecord; //录像图标
    protected ZoomView layoutZoom; //放大布局
    protected ImageView ivLandPtz;
    protected CCTVLiveSignal mDualLiveSignal; //信号灯
    protected CCTVLivePtz mLivePtz; //云台
    protected CCTVLive4GController mCCTVLive4GController; //4G控制
    protected CCTVLiveAd mCCTVLiveAd; //广告
    protected CCTVLiveVideoQuality mLiveVideoQuality;
    /**
     * Cached zoom settings last read from the device; it stays null until getDigitalMultiple
     * parses a reply, and until then setDigitalMultiple does nothing.
     */
    private DigitalMultiple mDigitalMultiple;
    //在线人数
    private int mClientSum = 0;
    /**
     * Guards registerOnlineReceiver so the receiver is registered at most once, and tells
     * onDestroy whether there is anything to unregister.
     */
    private boolean isOnlineReceiverRegistered = false;
    /**
     * Set before the device subscription is sent and cleared after the unsubscribe, so repeated
     * onPlaying calls subscribe only once.
     */
    private boolean isOnlineSubscribed = false;
    /**
     * Becomes true once the disk listener in initPlayer fires, and portrait reads it to decide
     * whether the record icon should appear again.
     */
    protected boolean isShowLiveRecord = false;
    /**
     * Set by the background broadcast and cleared only in finishBackgroundReconn; while it is
     * true, refreshPage skips its refresh and leaves the work to the restore path.
     */
    protected boolean isBackToFrontReconn = false;
    /**
     * Captured in onPause while the audio controller exists, and read after a successful
     * background reconnect to decide whether audio should be reopened.
     */
    protected boolean isAudioOpenBeforeBackground = false;
    //标记 APPLICATION_FRONT 是否已确认到达
    protected boolean isFrontConfirmed = false;
    //标记 onResume 是否已执行；仅在该状态下才真正触发后台重连恢复
    protected boolean isResumedNow = false;
    //标记是否正在执行后台重连恢复，避免多个信号并发时重复触发
    protected boolean isRestoringFromBackground = false;

    private View layout4gLimit;
    private TextView layout4gLimitTv;

    /**
     * Adds four device-reply actions to whatever the base class listens for, so both sets reach
     * this screen.
     */
    @Override
    protected String[] getActions() {
        return CommonUtils.copyArr(super.getActions(), new String[]{
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_WIFI_INFO",
                "com.welteren.gcd10000.RET_PTZ_NORMAL"});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_live_new;
    }

    @Override
    protected void disableMonitorZoom() {
    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee;
    }

    /**
     * Runs the base view setup first, then widens the bottom button row to full width and sets its
     * height by the UI language: 60 dp for simplified Chinese and 72 dp for every other language.
     */
    @Override
    public void setUpView() {
        super.setUpView();
        View live_bottom_layout = findViewById(R.id.live_bottom_layout);
        View viewById = live_bottom_layout.findViewById(R.id.live_show_btn_layout);
        LinearLayout.LayoutParams linearLayoutParams2 = (LinearLayout.LayoutParams) viewById.getLayoutParams();
        linearLayoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        if(LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            linearLayoutParams2.height = ScreenUtils.dip2px(this, 60);
        }else{
            //非简体中文时高度设为72
            linearLayoutParams2.height = ScreenUtils.dip2px(this, 72);
        }
        viewById.setLayoutParams(linearLayoutParams2);
        imgLiveRecord = findViewById(R.id.iv_live_record);
        layoutZoom = findViewById(R.id.layout_zoom);
        ivLandPtz = findViewById(R.id.land_iv_ptz);
        initLayout();
    }

    /**
     * The online receiver is registered only when this exact class is running, so subclasses never
     * receive viewer-count updates. The background receiver is registered for every class.
     */
    @Override
    public void setUpListeners() {
        super.setUpListeners();
        if (getClass() == CCTVLiveActivity.class) {
            registerOnlineReceiver();
        }
        layoutZoom.setDeviceInfo(mDeviceInfo);
        regBackgroundFilter();
    }

    /**
     * Stores the count and updates the badge on the UI thread, because callers such as the
     * broadcast receiver may run elsewhere. A count of 0 hides the badge, and any positive count
     * shows text such as "3" followed by the localized suffix.
     */
    protected void showOnline(final int count) {
        mClientSum = count;
        runOnUiThread(() -> {
            if (mMonitorView == null) return;
            mMonitorView.setOnline(count + getString(R.string.online_client_count));
            mMonitorView.showOnline(count > 0);
        });
    }

    private void registerOnlineReceiver() {
        if (isOnlineReceiverRegistered) return;
        IntentFilter filter = new IntentFilter("com.welteren.gcd10000.CLIENT_STREAM_LIST");
        BroadcastUtils.regBroadcastReceiver(mContext, mOnlineReceiver, filter);
        isOnlineReceiverRegistered = true;
    }

    private void subscribeOnline() {
        if (isOnlineSubscribed) return;
        isOnlineSubscribed = true;
        DevicesManage.getInstance().eventSubscribe(mDid, "realstreamevent", "");
    }

    private void unsubscribeOnline() {
        if (!isOnlineSubscribed) return;
        DevicesManage.getInstance().eventUnSubscribe(mDid, "realstreamevent", "");
        isOnlineSubscribed = false;
    }

    private final BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            // Subclasses are ignored here as well, matching the exact-class checks where the
            // receiver is registered and the subscription is made.
            if (CCTVLiveActivity.this.getClass() != CCTVLiveActivity.class) {
                return;
            }
            String action = data.getAction();
            if ("com.welteren.gcd10000.CLIENT_STREAM_LIST".equalsIgnoreCase(action)) {
                // Drops broadcasts meant for another device, and any that arrive before device
                // info is loaded.
                if (mDeviceInfo == null || !(mDeviceInfo.getDid().equals(data.getStringExtra("DID")))) {
                    return;
                }
                String result = data.getStringExtra("result");
                if ("ok".equals(result)) {
                    try {
                        // Only the first element of the parsed array is shown as the viewer count.
                        // A parse failure is printed and swallowed, so the badge keeps its last
                        // value.
                        int[] clientCount = LoginDataUtils.parseClientStream(data.getStringExtra("all"));
                        showOnline(clientCount[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void regBackgroundFilter() {
        IntentFilter backgroundFilter = new IntentFilter();
        backgroundFilter.addAction("APPLICATION_BG");
        BroadcastUtils.regBroadcastReceiver(mContext, mBackgroundReceiver, backgroundFilter);
    }

    /**
     * Going to the background only marks the screen for later recovery and clears the confirmation
     * and in-progress flags. The reconnect itself waits for onResume or the front signal via
     * tryRestoreFromBackground. A landscape screen is also forced back to portrait.
     */
    private final BroadcastReceiver mBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("APPLICATION_BG".equals(action)) {
                //标记后台；不立即执行重连，等 APPLICATION_FRONT 信号
                //若已处于横屏则切回竖屏
                isBackToFrontReconn = true;
                isFrontConfirmed = false;
                isRestoringFromBackground = false;
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    };

    /**
     * Gives the monitor a 16:9 box that spans the screen width. For example, a width of 1080 px
     * gives 1080 * 9 / 16 = 607 px, because integer division drops the .5.
     */
    protected void initLayout() {
        ViewGroup.LayoutParams layoutParams = mMonitorView.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(mContext);
        layoutParams.height = layoutParams.width * 9 / 16;
        mMonitorView.setLayoutParams(layoutParams);
    }

    /**
     * Creates the player before the controllers so the controllers can use it. The rotate buttons
     * call auto-hide only if it exists, because mLiveAutoHide is created on the first onPlaying
     * callback and may still be null here.
     */
    @Override
    protected void connectSuccess() {
        initPlayer();
        initController(mRootView);

        btnLandscape.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });

        btnLandscapeBack.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
    }

    // 数字放大
    protected void initZoomScalebar() {
        // Everything here depends on the device's ZoomScalebar flag, so devices without it get no
        // zoom box, no listeners and no zoom query.
        if (mDeviceInfo.ZoomScalebar) {
            // 布局转换高度，减去控制框的高度
            int totalHeight = ScreenUtils.dip2px(mContext, 276);
            // Places the zoom box by centring the 16:9 video inside a 276 dp area. At density 3
            // with a 1080 px screen: total 828, video 607, so 828 - (828 - 607) / 2 = 828 - 110 =
            // 718. The next step subtracts 180 dp and 18 dp (540 + 54 px), leaving 124 px, which
            // is about 41 dp.
            int contentHeight = totalHeight - (totalHeight - ScreenUtils.getScreenWidth(mContext) * 9 / 16)/2;
            // 控制框的高度和与屏幕底部的距离
            contentHeight = contentHeight  - ScreenUtils.dip2px(mContext, 180) - ScreenUtils.dip2px(mContext, 18);
            // 云台放大控制框最佳位置
            layoutZoom.top = ScreenUtils.px2dip(mContext, contentHeight);
            if (layoutZoom.parentLayout != null && layoutZoom.textViewZoom != null) {
                layoutZoom.portrait();
            }

            // 云台放大按钮监听
            layoutZoom.setListener(value -> setDigitalMultiple(value));

            // 云台放大显示隐藏监听
            layoutZoom.setListener(new ZoomView.OnHideShow() {

                @Override
                public void stop() {
                    if (mLiveAutoHide != null) {
                        mLiveAutoHide.stop();
                    }
                }

                @Override
                public void start() {
                    if (mLiveAutoHide != null) {
                        if (!mLiveAutoHide.isShow()) {
                            mLiveAutoHide.hide();
                        }
                        mLiveAutoHide.start();
                    }
                }
            });
            // Links the zoom view to auto-hide now if auto-hide exists. If it does not,
            // initAutoHide makes the same link when playback starts.
            setLayoutZoomView();

            addZoomTipsPositionListener(layoutZoom, btnLandscape);
            // In landscape, tapping zoom copies the zoom view's visibility into auto-hide and then
            // hides the bars, keeping the two in step. In portrait the tap does nothing here.
            layoutZoom.setOnZoomClickListener(() -> {
                if (isLandscape) {
                    mLiveAutoHide.setShow(layoutZoom.isShow());
                    mLiveAutoHide.hide();
                }
            });

            // 数字放大
            getDigitalMultiple(true);
        }
    }

    private void setLayoutZoomView() {
        if (mLiveAutoHide != null && mDeviceInfo.ZoomScalebar) {
            mLiveAutoHide.setLayoutZoom(layoutZoom);
        }
    }

    /**
     * 获取云台放大数据
     */
    public void getDigitalMultiple(boolean isShow) {
        // Reads the zoom setting from the device and parses the XML reply. A non-empty ScaleStep
        // on the device means the decimal field DigitalMultipleDouble is shown; otherwise the
        // plain DigitalMultiple field is shown. The zoom box is made visible only when isShow is
        // true and the parse gave a result, so a failed parse leaves it hidden and the cache null.
        new CmdDeviceDigitalMultiple(mCmdManager).getDigitalMultiple(mDid, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String xmlResult, Intent data) {
                mDigitalMultiple = EasyGson.fromXml(xmlResult, DigitalMultiple.class);
                if (mDigitalMultiple != null) {
                    if(!TextUtils.isEmpty(mDeviceInfo.ScaleStep)){
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble+"");
                    }else {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                    }
                    if (isShow) {
                        layoutZoom.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent data) {
                return super.onResponseStatus(responsestatus, data);
            }
        });
    }

    /**
     * 设置云台放大数据
     *
     * @param DigitalMultiple 设置的值
     */
    public void setDigitalMultiple(String DigitalMultiple) {
        // Without a cached reply there is no type or other field to send back, so the request is
        // skipped.
        if(mDigitalMultiple == null){
            return;
        }
        showCommonDialog();
        String digitalMultiple = mDigitalMultiple.DigitalMultiple;
        String digitalMultipleDouble = mDigitalMultiple.DigitalMultipleDouble;
        // Only one of the two zoom fields takes the new value, chosen by ScaleStep; the other
        // keeps its cached value. For example, with ScaleStep set and a cached double of "1.5",
        // choosing "2.0" sends double "2.0" and the cached plain value unchanged.
        if(!TextUtils.isEmpty(mDeviceInfo.ScaleStep)){
            digitalMultipleDouble = DigitalMultiple;
        }else{
            digitalMultiple = DigitalMultiple;
        }
        String xmlString = PutXMLString.getDigitalMultipleXml(digitalMultiple,digitalMultipleDouble,
                mDigitalMultiple.DeviceDigitalMultipleType,
                mDigitalMultiple);
        new CmdDeviceDigitalMultiple(mCmdManager).setDigitalMultiple(mDid, xmlString, new CmdSaveCallback() {

            // The cache is updated only after the device confirms, so it always holds the last
            // value the device accepted.
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                if(!TextUtils.isEmpty(mDeviceInfo.ScaleStep)){
                    mDigitalMultiple.DigitalMultipleDouble = DigitalMultiple;
                }else{
                    mDigitalMultiple.DigitalMultiple = DigitalMultiple;
                }
            }

            // On failure, the zoom view goes back to the cached value, which is the last accepted
            // one. In the earlier example it would show "1.5" again.
            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                if(!TextUtils.isEmpty(mDeviceInfo.ScaleStep)){
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble+"");
                }else{
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                }
            }
        });
    }

    /**
     * The zoom setup runs when either isCapGet or ZoomScalebar is set, but initZoomScalebar acts
     * only on ZoomScalebar, as does the 58 dp right margin that keeps the landscape button clear
     * of the zoom box.
     */
    @Override
    protected void initControllerAfterCap(View rootView) {
        if (mDeviceInfo.isCapGet || mDeviceInfo.ZoomScalebar) {
            initZoomScalebar();
            if(mDeviceInfo.ZoomScalebar){
                //有云台放大缩小，放大按钮靠左
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnLandscape
                        .getLayoutParams();
                layoutParams.rightMargin = ScreenUtils.dip2px(mContext,58);
                btnLandscape.setLayoutParams(layoutParams);
            }
        }

        // Each call below replaces its controller with a new instance, so calling this method
        // again rebuilds every controller.
        initFunc(rootView);
        initAudio(rootView);
        initQuality(rootView);
        initRecord(rootView);
        initSpeak();
        initCapture(rootView);
        initPtz(rootView);
        initSignal(rootView);
        initAds();

        liveMobileDataTips = new LiveMobileDataTips(rootView);
        liveMobileDataTips.init();

        //查询Ai感应录像
        HistoryOpenAiManager.getInstance().refreshHistoryOpenAi(mContext,mDid,null);
    }

    /**
     * 初始化广告
     */
    protected void initAds() {
        // Uses mRootView and not the rootView passed to initControllerAfterCap.
        mCCTVLiveAd = new CCTVLiveAd(mRootView);
        mCCTVLiveAd.init();
    }

    @Override
    protected void initPlayer() {
        // The disk listener may fire off the UI thread, so the record icon is changed through
        // post. isShowLiveRecord is set at the same time so that portrait() can restore the icon
        // after a rotation.
        DeviceDiskUtils.getInstance().setListener(() -> {
            if (imgLiveRecord != null) {
                imgLiveRecord.post(() -> {
                    isShowLiveRecord = true;
                    UIUtils.setVisibility(imgLiveRecord, true);
                });
            }
        });
        DeviceDiskUtils.getInstance().init(mContext, mCmdManager, mCmdHandler, mDid);
        // Registers the stream-size listener before the player is created, so the first size
        // report can set the monitor height.
        refreshRatio();
        mLivePlayer = new CCTVLivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.init();
        mLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
            @Override
            public void onPlaying() {
                // Runs on every playing callback, but auto-hide, the subscription and the gesture
                // handler are created once, through their null checks or flags. The marquee is
                // shown every time.
                initAutoHide();
                if (CCTVLiveActivity.this.getClass() == CCTVLiveActivity.class) {
                    subscribeOnline();
                }
                if (liveGesture == null) {
                    liveGesture = new LiveGesture(mRootView);
                    liveGesture.init();
                    liveGesture.setOnClickMonitorListener(() -> mLivePlayer.refreshCodeRate());
                }

                showMarquee();
            }

            // A stopped stream ends any recording in progress, so a recording never outlives its
            // source.
            @Override
            public void onStop() {
                if (mLiveRecord != null) {
                    mLiveRecord.stopRecord();
                }
            }
        });
    }

    /*
       信号灯
     */
    protected void initSignal(View rootView) {
        // The signal controller also receives the title bar, so it can work with views outside
        // rootView.
        mDualLiveSignal = new CCTVLiveSignal(rootView, commonTitle);
        mDualLiveSignal.init();
    }

    @Override
    protected void initAutoHide() {
        // Created only once. When it is first built it picks up the zoom view, in case
        // initZoomScalebar ran before playback started.
        if (mLiveAutoHide == null) {
            mLiveAutoHide = new CCTVLiveAutoHide(mRootView);
            mLiveAutoHide.init();
            setLayoutZoomView();
        }
    }

    protected void initCapture(View rootView) {
        mLiveCapture = new CCTVLiveCapture(rootView);
        mLiveCapture.init();
    }

    protected void initRecord(View rootView) {
        mLiveRecord = new CCTVLiveRecord(rootView);
        mLiveRecord.init();
    }

    protected void initPtz(View rootView) {
        mLivePtz = new CCTVLivePtz(rootView);
        mLivePtz.init();
        mLivePtz.setOnAfPtzListener(new CCTVLivePtz.OnAfPtzListener() {
            @Override
            public String getPresetImageUrl(int point) {
                // Converts the monitor's current YUV frame into a bitmap and saves it for the
                // given preset point. The returned string is whatever
                // MediaManager.saveScreenPresetPoint returns.
                Bitmap bitmap = Monitor.convertBitmap(mMonitorView.getMonitor().m_yuvDatas, mMonitorView.getMonitor().m_width, mMonitorView.getMonitor().m_height);
                return MediaManager.saveScreenPresetPoint(mContext, mDid, 1, point, bitmap);
            }

            @Override
            public void closePtz() {

            }
        });
    }

    protected void initQuality(View rootView) {
        mLiveVideoQuality = new CCTVLiveVideoQuality(rootView);
        mLiveVideoQuality.init();
        // The quality controller reports a channel and a format. Only the format is saved; the
        // channel is ignored.
        mLiveVideoQuality.setVideoQualitySetCallback((channel, format) -> {
            saveQuality(format);
        });
    }

    @Override
    protected void initFunc(View rootView) {
        mLiveFunc = getLiveFunc(rootView);
        mLiveFunc.init();

        // This callback ignores the format it receives. It refreshes the player's code rate and
        // then saves whatever quality the player reports.
        mLiveFunc.setVideoQualitySetCallback(format -> {
            if (mLivePlayer != null) {
                mLivePlayer.refreshCodeRate();
                saveQuality(mLivePlayer.getQuality());
            }
        });

        // PTZ and change-screen clicks are wired only when getLiveFunc returned a
        // CCTVLiveController, so an override that returns a different LiveFunc gets neither.
        if (mLiveFunc instanceof CCTVLiveController) {
            ((CCTVLiveController) mLiveFunc).setOnClickPtzListener(new CCTVLiveController.OnClickListener() {
                @Override
                public void onClickPtz(View v) {
                    clickPtz(v);
                }

                @Override
                public void onClickChangeScreen() {
                    clickChangeScreen();
                }
            });
        }
    }

    protected void clickPtz(View v) {
        if (mLivePtz != null) {
            mLivePtz.showPtz();
        }
    }

    /**
     * Empty here. A change-screen click does nothing unless a subclass overrides this method.
     */
    protected void clickChangeScreen() {

    }

    /**
     * Factory for the function-bar controller. Subclasses can return their own LiveFunc, and
     * initFunc and refreshPtz3D adjust to its type.
     */
    protected LiveFunc getLiveFunc(View rootView) {
        return new CCTVLiveController(rootView);
    }

    /**
     * Only one speak controller is created, matching the duplex mode. refreshSpeak may create the
     * other one later if the mode changes.
     */
    @Override
    protected void initLiveSpeak(boolean isFullDuplex) {
        if (isFullDuplex) {
            mLiveSpeakFullDuplex = new CCTVLiveSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new CCTVLiveSpeak(mRootView);
            mLiveSpeak.init();
        }
    }

    @Override
    protected void refreshPage() {
        // Reloads device info from the shared list before refreshing. A pending background restore
        // skips the refresh, because a successful restore calls doRefresh itself.
        if (isCanJumpMain()) {
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            if (mDeviceInfo == null || isBackToFrontReconn) {
                return;
            }
            doRefresh();
        }
    }

    /**
     * 尝试触发后台恢复重连；仅当以下条件同时满足时才执行：
     * 1. 后台标记已设置（isBackToFrontReconn）
     * 2. 尚未开始恢复（!isRestoringFromBackground）——防并发
     * 3. 广告确已关闭（!MyApplication.isAdShowing || isFrontConfirmed）
     *    且 Activity 已处于 onResume（isResumedNow）
     */
    protected void tryRestoreFromBackground() {
        // A restore starts only once all of these hold: the app went to the background, no restore
        // is already running and the activity is resumed. onResume and onApplicationFront can
        // arrive in either order, and only the later of the two gets through.
        if (!isBackToFrontReconn || isRestoringFromBackground || !isResumedNow) {
            return;
        }
        // While an ad is showing, the restore waits until the front signal has set
        // isFrontConfirmed.
        if (isFrontConfirmed || !MyApplication.isAdShowing) {
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            if (mDeviceInfo != null) {
                // The flag is set before the reconnect starts, so a second signal arriving during
                // the reconnect is ignored. If device info is missing, nothing is set and a later
                // signal can try again.
                isRestoringFromBackground = true;
                reconnectFromBackground();
            }
        }
    }

    @Override
    protected void onApplicationFront() {
        super.onApplicationFront();
        // Records that the app is really in front, then retries the restore in case onResume
        // already ran while the ad was showing.
        isFrontConfirmed = true;
        tryRestoreFromBackground();
    }

    /**
     * The base class refreshes first. Then the signal data, the ad status and the PTZ 3D position
     * are refreshed, each only if its controller was created.
     */
    protected void doRefresh() {
        super.refreshPage();

        // 信号灯
        if (mDualLiveSignal != null) {
            mDualLiveSignal.initData();
        }

        // 广告
        if (mCCTVLiveAd != null) {
            mCCTVLiveAd.getComboStatus();
        }

        refreshPtz3D();
    }

    protected void reconnectFromBackground() {
        // Read once, so that every callback unregisters the disconnect listener only if this call
        // registered it.
        final boolean isLowPowerDev = mDeviceInfo != null && mDeviceInfo.isLowPower;
        if (isLowPowerDev) {
            //低功耗设备后台恢复时也需要监听断连事件
            ReConnectManager.getInstance().setmLiveDisconnectListener(this);
        }

        // Each outcome calls finishBackgroundReconn first, so the flags are cleared even if the
        // screen is paused or finishing. UI work runs only when the activity is resumed and not
        // finishing. The static retry limit is set to 30 after checkFirst is called and stays at
        // that value for later users of ReConnectManager.
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                finishBackgroundReconn(isLowPowerDev);
                // Success refreshes the page and reopens audio only if it was playing when the app
                // was paused.
                if (isResumedNow && !isFinishing()) {
                    doRefresh();
                    if (isAudioOpenBeforeBackground && mLiveAudio != null) {
                        mLiveAudio.openAudio(true);
                    }
                }
            }

            // Failure, timeout and rebind all end the same way: the flags are cleared and the
            // failure dialog is shown.
            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                finishBackgroundReconn(isLowPowerDev);
                if (isResumedNow && !isFinishing()) {
                    showFailedDialog();
                }
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                finishBackgroundReconn(isLowPowerDev);
                if (isResumedNow && !isFinishing()) {
                    showFailedDialog();
                }
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                finishBackgroundReconn(isLowPowerDev);
                if (isResumedNow && !isFinishing()) {
                    showFailedDialog();
                }
            }
        }).checkFirst(mDid);
        //后台恢复使用的重连次数上限
        ReConnectManager.CONN_MAX = 30;
    }

    /**
     * Clears both restore flags so the next background cycle can run again, and closes the
     * connection-time dialog.
     */
    private void finishBackgroundReconn(boolean isLowPowerDev) {
        isBackToFrontReconn = false;
        isRestoringFromBackground = false;
        dismissConnTimeDialog();
        if (isLowPowerDev) {
            ReConnectManager.getInstance().setmLiveDisconnectListener(null);
        }
    }

    /**
     * Only CCTVLiveController has a 3D position to reset, so other LiveFunc types are skipped.
     */
    protected void refreshPtz3D() {
        if (mLiveFunc != null && mLiveFunc instanceof CCTVLiveController) {
            ((CCTVLiveController) mLiveFunc).resetPosition3D();
        }
    }

    /*
      点击刷新
     */
    @Override
    protected void refreshPlayer() {
        // Acts only after the player has been released. It shows the loading spinner, and after
        // 1000 ms it registers the stream listener again and restarts the player.
        if (mLivePlayer != null && mLivePlayer.isRelease()) {
            mMonitorView.showRefresh(false);
            mMonitorView.showLoadingProgressBar(true);
            mMonitorView.postDelayed(() -> {
                DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
                mLivePlayer.refresh();
            }, 1000);

        }
    }

    @Override
    protected void refreshPeopleTrack() {
        if (mLiveFunc != null) {
            mLiveFunc.refreshPeopleTrack();
        }
    }

    @Override
    protected void refreshOneClickAlarm() {
        if (mLiveFunc != null) {
            mLiveFunc.refreshOneClickAlarm();
        }
    }

    @Override
    protected void refreshSpeak() {
        // Asks the device for its current duplex mode and compares it with the previous mode in
        // the field. The lambda parameter has the same name as the field, so this.mIsFullDuplex
        // means the old value.
        FullDuplexChecker fullDuplexChecker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        fullDuplexChecker.check(mIsFullDuplex -> {
            // Going from full to half duplex creates the half-duplex controller if it is missing;
            // if it exists, it is switched out of full-duplex mode.
            if (this.mIsFullDuplex && !mIsFullDuplex) {
                // 全双工—>半双工
                if (mLiveSpeak == null) {
                    mLiveSpeak = new CCTVLiveSpeak(mRootView);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.switchToFullDuplex(false);
                }
            } else if (!this.mIsFullDuplex && mIsFullDuplex) {
                // 半双工—>全双工
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new CCTVLiveSpeakFullDuplex(mRootView);
                    mLiveSpeakFullDuplex.init();
                }
                if (mLiveSpeak != null) {
                    mLiveSpeak.switchToFullDuplex(true);
                }
            }
            // The new mode is stored after the switch, so the next check compares against it. If
            // the mode did not change, nothing else happens.
            this.mIsFullDuplex = mIsFullDuplex;
        });
    }

    @Override
    protected void initAudio(View rootView) {
        mLiveAudio = new CCTVLiveAudio(rootView);
        mLiveAudio.init();
    }

    @Override
    protected void landscape() {
        // Enters fullscreen, closes the PTZ panel and hides the record icon and portrait bars. It
        // then shows the landscape bars and makes both the monitor container and the monitor fill
        // the screen.
        MyApplication.showOrHideFullScreen((Activity) mContext, true);

        if (mLivePtz != null) {
            mLivePtz.hidePtz();
        }
        UIUtils.setVisibility(imgLiveRecord, false);//录像图标

        // 默认隐藏的views
        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(btnLandscape, false);

        //横屏时打开的views
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);

        ivLandPtz.setSelected(false);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutMonitor.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
        layoutParams2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mMonitorView.setLayoutParams(layoutParams2);

        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }
        if (layoutZoom != null) {
            layoutZoom.landscape();
        }
    }

    /**
     * Leaves fullscreen, hides the landscape panels and shows the portrait bars again. The record
     * icon is shown only if the disk listener has fired.
     */
    @Override
    protected void portrait() {
        MyApplication.showOrHideFullScreen((Activity) mContext, false);

        if (mLiveCollapse != null) {
            mLiveCollapse.portrait();
        }

        if (mLivePtz != null) {
            mLivePtz.hidePtz();
        }

        UIUtils.setVisibility(imgLiveRecord, isShowLiveRecord);

        // 默认隐藏的views
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);

        ivLandPtz.setSelected(false);

        UIUtils.setVisibility(commonTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(btnLandscape, true);

        // The container is fixed at 276 dp. The monitor height is width / ratio, capped at 276 dp.
        // For example, 1080 px at a ratio of 1.778 gives 607 px, while a portrait 0.5625 stream
        // would give 1920 px and is capped.
        int width = ScreenUtils.getScreenWidth(mContext);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = ScreenUtils.dip2px(mContext, 276);
        layoutMonitor.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
        layoutParams2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.height = Math.min((int)(width / liveXYRatio), ScreenUtils.dip2px(mContext, 276));
        mMonitorView.setLayoutParams(layoutParams2);

        // The zoom box comes back in portrait only on devices with ZoomScalebar, and it is placed
        // again with its stored top offset.
        if (layoutZoom != null && mDeviceInfo.ZoomScalebar) {
            UIUtils.setVisibility(layoutZoom, true);
            layoutZoom.portrait();
        }

        if (mLiveAutoHide == null) {
            return;
        }
        // If the bars were hidden, they are hidden again before the timer restarts, so the
        // auto-hide state stays consistent after rotation.
        if (!mLiveAutoHide.isShow()) {
            mLiveAutoHide.hide();
        }
        mLiveAutoHide.start();
    }

    @Override
    protected void refreshRatio() {
        // Builds a new stream listener each time this method runs, replacing mAVListener.
        // refreshPlayer registers that same field again later.
        mAVListener = new IAVListenerWrapper() {
            @Override
            public void updateMonitorSize(int videoWidth, int videoHeight) {
                // The aspect ratio is computed as a float, so 1920 x 1080 gives about 1.778 and
                // not a whole number.
                float xyRatio = (float) videoWidth / (float) videoHeight;
                if (mMonitorView != null) {
                    mMonitorView.post(() -> {
                        mMonitorView.showLoadingProgressBar(false);
                    });
                }
                // The spinner is always hidden. Re-layout is skipped when the ratio is unchanged,
                // and also in landscape, where the new ratio is not stored either, so portrait()
                // then uses the previous ratio.
                if (liveXYRatio == xyRatio || isLandscape) {
                    return;
                }
                liveXYRatio = xyRatio;

                runOnUiThread(() -> {
                    // 竖屏播放时的最大高度为276
                    final int maxHeight = ScreenUtils.dip2px(mContext, 276);
                    // Uses the monitor's current width and caps the result at 276 dp. For example,
                    // at density 3 a 4:3 stream on a 1080 px view gives 810 px, which is under the
                    // 828 px cap.
                    int monitorHeight = Math.min((int) (mMonitorView.getWidth() / xyRatio), maxHeight);
                    RelativeLayout.LayoutParams monitorParams = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
                    monitorParams.height = monitorHeight;
                    mMonitorView.setLayoutParams(monitorParams);

                    // The same centring as initZoomScalebar, but using the real video height.
                    // Example: 828 - (828 - 607) / 2 - 54 = 664, and after subtracting 540 the
                    // result is 124 px for a 16:9 stream.
                    if (layoutZoom != null && mDeviceInfo != null &&  mDeviceInfo.ZoomScalebar) {
                        // 布局转换高度，减去控制框的高度
                        int totalHeight = maxHeight;

                        // 控制框的高度和与屏幕底部的距离
                        int contentHeight = totalHeight - (totalHeight - monitorHeight)/2 - ScreenUtils.dip2px(mContext,18);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnLandscape
                                .getLayoutParams();
                        layoutParams.rightMargin = ScreenUtils.dip2px(mContext, 58);
                        btnLandscape.setLayoutParams(layoutParams);

                        // 减去控制框的高度
                        contentHeight = contentHeight - ScreenUtils.dip2px(mContext, 180);

                        // 云台放大控制框最佳位置
                        layoutZoom.top = ScreenUtils.px2dip(mContext, contentHeight);
                        if (layoutZoom.parentLayout != null && layoutZoom.textViewZoom != null) {
                            layoutZoom.portrait();
                        }
                    }
                });
            }
        };
        DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 8888 and 8889 return a serialized "info" extra, which is passed to the PTZ
        // controller. mLivePtz must already exist when the result arrives.
        if (requestCode == 8888 && resultCode == Activity.RESULT_OK) {
            //设置完巡航之后
            PTZCruiseTimeSlot ptzCruiseTimeSlot = (PTZCruiseTimeSlot) data.getSerializableExtra("info");
            mLivePtz.setPtzCruiseTimeSlot(ptzCruiseTimeSlot);
        } else if (requestCode == 8889 && resultCode == Activity.RESULT_OK) {
            //设置完轨迹之后
            PTZTrackTimeSlot ptzTrackTimeSlot = (PTZTrackTimeSlot) data.getSerializableExtra("info");
            mLivePtz.setPtzTrackTimeSlot(ptzTrackTimeSlot);
        }
    }

    /**
     * Reaching the mobile-data play limit releases the stream with isOnlyHideVideo false. Going
     * offline, handled in onOffline, passes true instead.
     */
    @Override
    public void on4gPlayLimitTime() {
        super.on4gPlayLimitTime();
        releaseWhenDisconnect(false);
    }

    /**
     * Resuming after the mobile-data limit reopens the stream in the same way as a successful
     * re-login.
     */
    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        reOpenWhenReLogin();
    }

    @Override
    public void onOffline(int err) {
        super.onOffline(err);
        releaseWhenDisconnect(true);
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        reOpenWhenReLogin();
    }

    /**
     * Runs on the UI thread because disconnect callbacks may arrive elsewhere. It releases speak,
     * audio and recording. The full-duplex controller is released only while it is speaking.
     */
    private void resetStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //重置语音状态
                if (mLiveSpeak != null) {
                    mLiveSpeak.release();
                }

                //重置全双工状态
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }

                //重置声音状态
                if (mLiveAudio != null) {
                    mLiveAudio.release();
                }

                //重置录像状态
                if (mLiveRecord != null) {
                    mLiveRecord.release();
                }
            }
        });
    }

    /**
     * Resets the controllers first, then releases the player while keeping its listener
     * registration, so reOpenWhenReLogin can reopen the stream without registering again.
     */
    protected void releaseWhenDisconnect(boolean isOnlyHideVideo) {
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.releaseWithoutUnReg(isOnlyHideVideo);
        }
    }

    /**
     * Without a player there is nothing to reopen, so the screen closes.
     */
    protected void reOpenWhenReLogin() {
        if (mLivePlayer != null) {
            mLivePlayer.openStreamWithoutReg();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the restore attempt, because tryRestoreFromBackground requires
        // it.
        isResumedNow = true;
        //尝试触发后台恢复重连；若广告仍在显示则等待 APPLICATION_FRONT 信号
        tryRestoreFromBackground();
        // Marks the start of the page with the key "device_preview_pg". onPause ends it with the
        // same key.
        QtInitConfig.getInstance().onPageStart("device_preview_pg");
        LiveEventUtil.setLivePageProperty(mDeviceInfo);
    }

    @Override
    protected void onPause() {
        // The flag is cleared first, so a reconnect callback arriving during or after the pause
        // skips its UI work.
        isResumedNow = false;
        setCanJumpMainByPause(false);
        if (mLiveAudio != null) {
            // The audio state is saved only while the audio controller exists; otherwise the
            // previous value is kept.
            isAudioOpenBeforeBackground = isAudioOpen();
        }
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("device_preview_pg");
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing is a no-op unless subscribeOnline ran, so this call is harmless for
        // subclasses.
        unsubscribeOnline();
        // Unregister failures are ignored, and the flag is cleared whether or not the call
        // succeeded.
        if (getClass() == CCTVLiveActivity.class && isOnlineReceiverRegistered) {
            try {
                mContext.unregisterReceiver(mOnlineReceiver);
            } catch (Exception e) {
            }
            isOnlineReceiverRegistered = false;
        }
        super.onDestroy();
        if (mCCTVLiveAd != null) {
            mCCTVLiveAd.onRelease();
        }
        // The background receiver is unregistered after the base teardown. Any exception, such as
        // one for a receiver that was never registered, is swallowed.
        try {
            mContext.unregisterReceiver(mBackgroundReceiver);
        } catch (Exception e) {
        }
        dismissConnTimeDialog();
    }
}

/*
 * Runs the live view for a device that streams three channels at once, each drawn by its own
 * LivePlayer on its own monitor view, with two more monitor views bound to the same device. The
 * base class drives the setup order: setUpView finds the views, setUpListeners builds the layout
 * and muzzle controllers, initPlayer creates the players, and initControllerAfterCap builds PTZ,
 * quality, speak, audio, record, capture and data-usage controllers. initFunc and the on-screen
 * direction overlay are created only once AfLivePtz fires its listener. Connection events
 * (offline, relogin, reconnect, mobile-data limit) are passed on to all three players in the same
 * order.
 */
package com.velleno.p6slite.live.three;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdLinkage;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveAudio;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.four.controller.ptz.AfLivePtz;
import com.velleno.p6slite.live.three.controller.RealTriocularLiveAutoHide;
import com.velleno.p6slite.live.three.controller.TriocularController;
import com.velleno.p6slite.live.three.controller.TriocularLiveCapture;
import com.velleno.p6slite.live.three.controller.TriocularLiveLayout;
import com.velleno.p6slite.live.three.controller.TriocularLiveRecord;
import com.velleno.p6slite.live.three.controller.TriocularLiveVideoQuality;
import com.velleno.p6slite.live.three.controller.TriocularMuzzleController;
import com.velleno.p6slite.live.three.controller.TriocularSignal;
import com.velleno.p6slite.live.three.controller.ptz.RealTriocularLivePtz;
import com.velleno.p6slite.live.three.controller.ptz.TriocularLiveDirectionOnMonitor;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;

public class RealTriocularLiveActivity extends LiveActivity {
    private ImageView mBtnBack, mBtnSetting;
    private TextView mTvTitle;
    /**
     * Players for channels 1 and 2; the player for the main channel is the inherited mLivePlayer,
     * created on mChannel in initPlayer.
     */
    private LivePlayer mLivePlayer2, mLivePlayer3;
    /**
     * Monitors 2 and 3 show channels 1 and 2. Monitors 4 and 5 get no player here, only the device
     * id in initPlayer, and they share the zoom setting in disableMonitorZoom.
     */
    private EasyMonitorView mMonitorView2, mMonitorView3, mMonitorView4, mMonitorView5;
    private TriocularMuzzleController muzzleController;
    private TriocularSignal mTriocularLiveSignal;
    private TriocularLiveVideoQuality mLiveVideoQuality;
    private TriocularLiveLayout triocularLiveLayout;
    /**
     * Stays null until AfLivePtz calls its listener, which runs initLivePtzDirection; landscape,
     * portrait and the AF close listener check for null before using it.
     */
    private TriocularLiveDirectionOnMonitor mLivePtzDirection;
    //----------流量提示  start-----------
    private RelativeLayout layout4gParent;
    private TextView layout4gLimitTv;
    private View layout4gLimit;
    //----------流量提示  end-----------


    @Override
    protected int getLayoutId() {
        return R.layout.activity_triocular_live;
    }

    /**
     * 标题处理
     */
    @Override
    protected void initTitle() {
        // Title bar and root are both painted black, and the title is kept to one line cut off at
        // the end so a long nickname cannot run under the right-hand image.
        commonTitle.setBackground(R.color.black);
        setRootBackground(R.color.black);
        TextView textView = commonTitle.getTitleView();
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // The right margin is 50dp converted to pixels for this screen's density, which leaves
        // room for the image that showRightImage adds.
        layoutParams.rightMargin = ScreenUtils.dip2px(mContext, 50.0f);
        layoutParams.rightMargin = ScreenUtils.dip2px(mContext, 50.0f);
        textView.setLayoutParams(layoutParams);
        setCommonTitle(mDeviceInfo.getNickName());
        showRightImage();
    }

    @Override
    public void setUpView() {
        // The shared title bar is hidden because this layout has its own back button, title and
        // settings button, which are looked up just below.
        hideCommonTitle();
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnSetting = (ImageView) findViewById(R.id.btn_set);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // mMonitorView is the inherited main monitor that the base class and mLivePlayer use;
        // monitors 2 to 5 are fields of this class only.
        mMonitorView = (EasyMonitorView) findViewById(R.id.monitor1);
        mMonitorView2 = (EasyMonitorView) findViewById(R.id.monitor2);
        mMonitorView3 = (EasyMonitorView) findViewById(R.id.monitor3);
        mMonitorView4 = (EasyMonitorView) findViewById(R.id.monitor4);
        mMonitorView5 = (EasyMonitorView) findViewById(R.id.monitor5);
        // Tips:将4 5号画面置顶，直播切换画面使用
        mMonitorView4.getMonitor().setZOrderMediaOverlay(true);
        mMonitorView5.getMonitor().setZOrderMediaOverlay(true);

        btnLandscape = findViewById(R.id.btn_live_landscape);
        btnLandscapeBack = findViewById(R.id.land_live_back_btn);

        layoutLandscape = findViewById(R.id.layout_live_landscape);
        mBtnSetting = (ImageView) findViewById(R.id.btn_set);

        // Must run after the content view exists, because it looks up the landscape toolbar icons
        // and replaces their images with this device's versions.
        resetDualIcon();
    }

    private void initLiveLayout() {
        triocularLiveLayout = new TriocularLiveLayout(mRootView);
        triocularLiveLayout.init();
        triocularLiveLayout.setListener(new TriocularLiveLayout.OnMonitorClickListener() {
            @Override
            public void onMonitorClick() {
                // Reads the inherited isLandscape field, not the isLandscape() method. Example:
                // the bar is visible, so visible is true; the bar is hidden, the auto-hide is told
                // it was shown, then hidden and stopped. If the bar was hidden, it is shown and
                // the timer restarts so it fades again.
                if (RealTriocularLiveActivity.this.isLandscape) {
                    boolean visible = layoutLandscape.getVisibility() == View.VISIBLE;
                    UIUtils.setVisibility(layoutLandscape, !visible);
                    if (mLiveAutoHide != null) {
                        mLiveAutoHide.setShow(visible);
                        mLiveAutoHide.hide();
                        if (!visible) {
                            mLiveAutoHide.start();
                        } else {
                            mLiveAutoHide.stop();
                        }
                    }
                } else {
                    // In portrait the state comes from whether the main monitor shows its bitrate,
                    // and the muzzle panel is toggled with the overlays.
                    muzzleController.changeMuzzleVisible();
                    boolean visible = mMonitorView.isCodeRateVisible();
                    if (mLiveAutoHide != null) {
                        mLiveAutoHide.setShow(visible);
                        mLiveAutoHide.hide();
                        if (!visible) {
                            mLiveAutoHide.start();
                        } else {
                            mLiveAutoHide.stop();
                        }
                    }
                }
                // Each player refreshes its bitrate label after the toggle, so the label follows
                // the new overlay state on all three monitors.
                if (mLivePlayer != null) {
                    mLivePlayer.refreshCodeRate();
                }
                if (mLivePlayer2 != null) {
                    mLivePlayer2.refreshCodeRate();
                }
                if (mLivePlayer3 != null) {
                    mLivePlayer3.refreshCodeRate();
                }
            }

            @Override
            public void onMonitorChange(RealTriocularConstant.MonitorChangeType changeType) {
                // After the layout rearranges the monitors, all three show their bitrate again and
                // the auto-hide timer restarts. While recording, the record controller is brought
                // forward again so the moved monitors do not cover it.
                showCodeRate();
                if (isRecord() && (mLiveRecord instanceof TriocularLiveRecord)) {
                    ((TriocularLiveRecord) mLiveRecord).bringToFront();
                }
                switch (changeType) {
                    // Only a change to landscape or reverse toggles the muzzle panel and forces
                    // the landscape toolbar visible; other change types only do the steps above.
                    case LANDSCAPE:
                    case REVERSE:
                        muzzleController.changeMuzzleVisible();
                        UIUtils.setVisibility(layoutLandscape, true); //横屏时显示
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 初始化默认图
     */
    @Override
    protected void initMonitorDefaultImage() {
        monitorUtils = new MonitorUtils();
        // Only the three monitors that carry a player get a default image, each with index 0;
        // monitors 4 and 5 get none.
        monitorUtils.setDefaultMonitorImage(mMonitorView, mDid, 0);
        monitorUtils.setDefaultMonitorImage(mMonitorView2, mDid, 0);
        monitorUtils.setDefaultMonitorImage(mMonitorView3, mDid, 0);
    }

    /**
     * 画面切换，显示码率
     */
    private void showCodeRate() {
        // Turns on the bitrate display on all three player monitors and, once the auto-hide
        // exists, starts its timer so the display is hidden again later.
        mMonitorView.showCodeRate(true);
        mMonitorView2.showCodeRate(true);
        mMonitorView3.showCodeRate(true);
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }
    }

    // ==================== 炮筒灯开关 =============================
    protected void initMuzzle() {
        // Points chosen on the muzzle controller come back as x, y and go to sendLinkageCmd. The
        // MSTrackerLinkage flag is fetched asynchronously and handed to the controller only on
        // success; no failure handler is given, so the controller keeps its own default.
        muzzleController = new TriocularMuzzleController(mRootView);
        muzzleController.init();
        muzzleController.setListener(this::sendLinkageCmd);
        DeviceCapManager.INSTANCE.getDeviceCap(
                mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP dev_cap) {
                        muzzleController.setMSTrackerLinkage(dev_cap.MSTrackerLinkage);
                    }
                }
        );
    }

    /**
     * 发送联动消息
     */
    private void sendLinkageCmd(int x, int y) {
        CmdLinkage cmd = new CmdLinkage(mCmdManager);
        // The coordinates are turned into the XML body for the linkage goto command. The muzzle
        // panel is hidden before the request goes out, so it stays hidden whatever the reply is.
        String xml = PutXMLString.putLinkageGotoLocal(x, y);
        muzzleController.hide();
        // Each outcome maps to one toast: success, timeout or failure. Nothing else is retried or
        // restored.
        cmd.setLinkageGoto(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                RealTriocularLiveActivity.this.showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onTimeOut() {
                RealTriocularLiveActivity.this.showToast(R.string.request_timeout);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                RealTriocularLiveActivity.this.showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    public void setUpListeners() {
        // The muzzle and layout controllers are created here. landscape() and portrait() call
        // muzzleController with no null check, so they rely on this running first.
        super.setUpListeners();
        mBtnBack.setOnClickListener(v -> finish());

        mTvTitle.setText(mDeviceInfo.getNickName());
        mBtnSetting.setOnClickListener(v -> {
            // mLiveFunc exists only after AfLivePtz calls initFunc, so a settings tap before that
            // does nothing.
            if (mLiveFunc != null) {
                mLiveFunc.clickSet();
            }
        });

        initLiveLayout();
        initMuzzle();
    }

    /**
     * 暂停直播时，释放视频资源
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only when isCanJumpMain() is true, this releases the function controller and players 2
        // and 3; the main player is not touched in this method.
        if (isCanJumpMain()) {
            if (mLiveFunc != null) {
                mLiveFunc.release();
            }
            if (mLivePlayer2 != null) {
                mLivePlayer2.release();
            }
            if (mLivePlayer3 != null) {
                mLivePlayer3.release();
            }
        }
    }

    /**
     * 设置横屏按钮图标
     */
    private void resetDualIcon() {
        ImageView ivPtz = findViewById(R.id.land_iv_ptz);
        // Each landscape toolbar icon is replaced by the multi-channel drawable or selector. The
        // views must exist in the layout, because findViewById would return null and the next call
        // would throw.
        ivPtz.setBackgroundResource(R.drawable.bg_dual_ptz_select);

        ImageView ivNightLed = findViewById(R.id.land_night_led_iv);
        ivNightLed.setImageResource(R.drawable.three_live_night_led_selector_land);

        ImageView ivPeople = findViewById(R.id.land_liveview_people_iv);
        ivPeople.setImageResource(R.drawable.bg_three_people_select);

        ImageView ivMotion = findViewById(R.id.land_liveview_motion_iv);
        ivMotion.setImageResource(R.drawable.bg_three_people_select);

        ImageView ivCapture = findViewById(R.id.land_iv_capture);
        // CENTER keeps these four drawables at their own size instead of scaling them to the view
        // bounds.
        ivCapture.setScaleType(ImageView.ScaleType.CENTER);
        ivCapture.setImageResource(R.drawable.ic_dual_live_capture_land);

        ImageView ivRecord = findViewById(R.id.land_iv_record);
        ivRecord.setScaleType(ImageView.ScaleType.CENTER);
        ivRecord.setImageResource(R.drawable.dual_live_record_selector_land);

        ImageView ivSpeak = findViewById(R.id.land_iv_speak);
        ivSpeak.setScaleType(ImageView.ScaleType.CENTER);
        ivSpeak.setImageResource(R.drawable.ic_trinocular_speak_land_unsel);

        ImageView ivSound = findViewById(R.id.land_iv_sound);
        ivSound.setScaleType(ImageView.ScaleType.CENTER);
        ivSound.setImageResource(R.drawable.dual_live_audio_selector_land);
    }

    /**
     * 设备连接成功，初始化参数
     */
    @Override
    protected void connectSuccess() {
        // Upgrade info is requested before the base connect-success steps run.
        initUpgradeInfo();
        super.connectSuccess();
    }

    @Override
    protected void initPlayer() {
        // Audio is limited to channel 0, so only one of the three streams is heard. The main
        // player uses mChannel, while the other two are fixed to channels 1 and 2.
        DevicesManage.getInstance().audioPlayOnlyChannel(0);
        mLivePlayer = new LivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.init();
        mLivePlayer2 = new LivePlayer(mRootView, mMonitorView2, 1);
        mLivePlayer2.init();
        mLivePlayer3 = new LivePlayer(mRootView, mMonitorView3, 2);
        mLivePlayer3.init();
        // Monitors 4 and 5 only get the device id here; no player opens a stream for them.
        mMonitorView4.getMonitor().setDID(mDid);
        mMonitorView5.getMonitor().setDID(mDid);
        // The callback is set on the main player only. The first onPlaying creates the auto-hide
        // controller, so mLiveAutoHide stays null until the main stream has played, which is why
        // every user checks it. onStop ends any recording.
        mLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
            @Override
            public void onPlaying() {
                if (mLiveAutoHide == null) {
                    mLiveAutoHide = new RealTriocularLiveAutoHide(mRootView);
                    mLiveAutoHide.init();
                }
            }

            @Override
            public void onStop() {
                if (mLiveRecord != null) {
                    mLiveRecord.stopRecord();
                }
            }
        });
    }

    @Override
    protected void initControllerAfterCap(View rootView) {
        // The signal controller is built on mRootView and also receives the shared title bar.
        initSignal(mRootView);
        mLivePtz = new RealTriocularLivePtz(rootView);
        mLivePtz.init();
        afLivePtz = new AfLivePtz(rootView);
        // The function list and the on-screen direction overlay are built only when AfLivePtz
        // calls this listener. Until then mLiveFunc and mLivePtzDirection are null.
        afLivePtz.setAfLivePtzListener(() -> {
            initFunc(rootView);
            initLivePtzDirection();
        });
        afLivePtz.init();
        afLivePtz.setAfLiveCloseListener(() -> {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(false);
            }
        });
        mLiveVideoQuality = new TriocularLiveVideoQuality(rootView);
        mLiveVideoQuality.init();
        // The value passed to the callback is not used. All three bitrate labels refresh, and only
        // the main player's quality is saved.
        mLiveVideoQuality.setVideoQualitySetCallback(integer -> {
            if (mLivePlayer != null) {
                mLivePlayer.refreshCodeRate();
                saveQuality(mLivePlayer.getQuality());
            }
            if (mLivePlayer2 != null) {
                mLivePlayer2.refreshCodeRate();
            }
            if (mLivePlayer3 != null) {
                mLivePlayer3.refreshCodeRate();
            }
        });
        // Speak setup starts an asynchronous duplex check. Audio, record, capture and the
        // mobile-data tips are then built on the same root view.
        initSpeak();
        initAudio(rootView);
        mLiveRecord = new TriocularLiveRecord(rootView);
        mLiveRecord.init();
        mLiveCapture = new TriocularLiveCapture(rootView);
        mLiveCapture.init();

        //----------流量提示  start-----------
        liveMobileDataTips = new LiveMobileDataTips(rootView);
        liveMobileDataTips.init();

        //----------流量提示  end-----------
    }

    protected void initSignal(View rootView) {
        mTriocularLiveSignal = new TriocularSignal(rootView, commonTitle);
        mTriocularLiveSignal.init();
    }

    /**
     * 更多功能
     */
    @Override
    protected void initFunc(View rootView) {
        // Taps in the function list arrive as a string tag plus a holder for the tapped item. Tags
        // other than the three below are ignored here.
        mLiveFunc = new TriocularController(rootView);
        mLiveFunc.init();
        ((TriocularController) mLiveFunc).setOnClickListener((tag, holder) -> {
            switch (tag) {
                case "tag_ptz":
                    // AF-type PTZ uses the layout's AF mode and the AF panel, while other devices
                    // get the layout's own PTZ control. The direction overlay is shown either way.
                    if (afLivePtz.isAfPtz()) {
                        triocularLiveLayout.initAfPtz();
                        afLivePtz.showTriocularPtz();
                    } else {
                        triocularLiveLayout.showPtzControl();
                    }
                    mLivePtzDirection.show(true);
                    break;
                case "tag_change_screen":
                    // changeMonitorOrientation returns the new mode. true switches the item to the
                    // default-screen icon and text, false to the three-screen ones. A null holder
                    // still switches the layout, only the item is not updated.
                    if (triocularLiveLayout.changeMonitorOrientation()) {
                        if (holder != null) {
                            holder.ivFunc.setImageResource(R.drawable.ic_live_yt);
                            holder.tvFunc.setText(R.string.default_screen);
                        }
                    } else {
                        if (holder != null) {
                            holder.ivFunc.setImageResource(R.drawable.ic_live_tree);
                            holder.tvFunc.setText(R.string.tree_screen);
                        }
                    }
                    break;
                case "tag_record":
                    // Hands the tapped item's icon to the record controller so it can show the
                    // recording state there.
                    if (mLiveRecord instanceof TriocularLiveRecord) {
                        if (holder != null) {
                            ((TriocularLiveRecord) mLiveRecord).setImageView(holder.ivFunc);
                        }
                    }
                    break;
            }
        });
    }

    /**
     * 初始化监控屏幕上的方向操作
     */
    private void initLivePtzDirection() {
        // The overlay starts hidden and appears only through the PTZ item. The PTZ back button
        // closes both the control panel and the overlay.
        mLivePtzDirection = new TriocularLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);
        findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener(v -> {
            triocularLiveLayout.hidePtzControl();
            mLivePtzDirection.show(false);
        });
    }

    @Override
    protected void landscape() {
        mLivePtz.landscape();
        // For AF-type PTZ the landscape electronic zoom and focus controls are hidden after the
        // PTZ controller switches to landscape.
        if (afLivePtz != null && afLivePtz.isAfPtz()) {
            View view1 = findViewById(R.id.land_ptz_electronic_zoom);
            view1.setVisibility(View.GONE);
            View view2 = findViewById(R.id.land_ptz_focus);
            view2.setVisibility(View.GONE);
        }

        if (mLivePtzDirection != null) {
            mLivePtzDirection.show(false);
        }

        // muzzleController is used without a null check, so setUpListeners must have run before
        // any orientation change.
        muzzleController.landscape();
        if (triocularLiveLayout != null) {
            triocularLiveLayout.landscape();
        }

        if (mLiveAutoHide != null) {
            // setShow(false), hide, then start puts the auto-hide back into its hidden state and
            // restarts its timer after the rotation.
            mLiveAutoHide.setShow(false);
            mLiveAutoHide.hide();
            mLiveAutoHide.start();
        }
    }

    @Override
    protected void portrait() {
        // Same steps as landscape() without the PTZ changes: overlay hidden, muzzle and layout
        // switched to portrait, auto-hide reset and restarted.
        if (mLivePtzDirection != null) {
            mLivePtzDirection.show(false);
        }
        muzzleController.portrait();
        if (triocularLiveLayout != null) {
            triocularLiveLayout.portrait();
        }
        if (mLiveAutoHide != null) {
            mLiveAutoHide.setShow(false);
            mLiveAutoHide.hide();
            mLiveAutoHide.start();
        }
    }

    @Override
    public boolean isLandscape() {
        // The answer comes from the layout's mode, not from the inherited field read in the click
        // handler. It is false until the layout exists.
        return triocularLiveLayout != null && triocularLiveLayout.isLandscape();
    }

    @Override
    protected void initSpeak() {
        // The check is asynchronous. mIsFullDuplex keeps its earlier value until the callback sets
        // it.
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check(b -> {
            mIsFullDuplex = b;
        });
    }

    @Override
    protected void initAudio(View rootView) {
        mLiveAudio = new LiveAudio(rootView);
        mLiveAudio.init();
    }

    /**
     * 设备画面是否翻转
     */
    @Override
    public boolean isReverse() {
        // Like isLandscape(), this comes from the layout and is false before it exists.
        return triocularLiveLayout != null && triocularLiveLayout.isReverse();
    }

    @Override
    protected void refreshPage() {
        // Reloads the device record by mDid. If it is no longer listed, nothing is refreshed.
        if (isCanJumpMain()) {
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            if (mDeviceInfo != null) {
                setCommonTitle(mDeviceInfo.getNickName());
                if (mLiveFunc != null) {
                    mLiveFunc.refreshVideoQuality();
                    if (mLiveFunc instanceof TriocularController) {
                        ((TriocularController) mLiveFunc).refreshSpeak();
                    }
                }
                // The page is forced back to portrait before the reconnect, and the duplex check
                // runs again in case the device setting changed. Audio reopens only when the
                // default_live_voice preference is set.
                portrait();
                reConnectDevice();
                initSpeak();
                boolean liveVoice = getSpBoolean("default_live_voice");
                if (mLiveAudio != null && liveVoice) {
                    mLiveAudio.openAudio(true);
                }
                if (mLiveFunc != null) {
                    mLiveFunc.refreshPeopleTrack();
                    if (mLiveFunc instanceof TriocularController) {
                        ((TriocularController) mLiveFunc).refreshFuncList();
                    }
                }
            }
        }
    }

    protected void reConnectDevice() {
        LogUtils.e("dual_", "connectDevice");
        // Reconnect success reopens only the players that report they were released. On failure or
        // timeout the main player always shows the failed state, and players 2 and 3 only if
        // released.
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler,
                new ReConnCallback() {
                    @Override
                    public void onReConnectSuccess() {
                        super.onReConnectSuccess();
                        if (mLivePlayer != null && mLivePlayer.isRelease()) {
                            mLivePlayer.openStream();
                        }
                        if (mLivePlayer2 != null && mLivePlayer2.isRelease()) {
                            mLivePlayer2.openStream();
                        }
                        if (mLivePlayer3 != null && mLivePlayer3.isRelease()) {
                            mLivePlayer3.openStream();
                        }
                    }

                    @Override
                    public void onReConnectFailed() {
                        super.onReConnectFailed();
                        if (mLivePlayer != null) {
                            mLivePlayer.showConnectFailed();
                        }
                        if (mLivePlayer2 != null && mLivePlayer2.isRelease()) {
                            mLivePlayer2.showConnectFailed();
                        }
                        if (mLivePlayer3 != null && mLivePlayer3.isRelease()) {
                            mLivePlayer3.showConnectFailed();
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        super.onTimeOut();
                        if (mLivePlayer != null) {
                            mLivePlayer.showConnectFailed();
                        }
                        if (mLivePlayer2 != null && mLivePlayer2.isRelease()) {
                            mLivePlayer2.showConnectFailed();
                        }
                        if (mLivePlayer3 != null && mLivePlayer3.isRelease()) {
                            mLivePlayer3.showConnectFailed();
                        }
                    }
                }).checkFirst(mDid);
    }

    @Override
    protected String[] getActions() {
        // The base class's broadcast actions are extended with three device result actions, so
        // this screen also receives them.
        return CommonUtils.copyArr(super.getActions(), new String[]{
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_WIFI_INFO"
        });
    }

    /**
     * 禁止双指缩放
     */
    @Override
    protected void disableMonitorZoom() {
        // The base call runs first. When the device reports ZoomScalebar, the same temporary zoom
        // flag is cleared on monitors 2 to 5 as well.
        super.disableMonitorZoom();
        if (mDeviceInfo != null && mDeviceInfo.ZoomScalebar) {
            mMonitorView2.getMonitor().support_zoom_temp = false;
            mMonitorView3.getMonitor().support_zoom_temp = false;

            mMonitorView4.getMonitor().support_zoom_temp = false;
            mMonitorView5.getMonitor().support_zoom_temp = false;
        }
    }

    //------------流量提示弹窗 start-----------

    @Override
    public void on4gPlayLimitTime() {
        // When the mobile-data time limit is reached, speak, audio and recording are reset, then
        // all three players release with the flag false. onOffline passes true instead.
        super.on4gPlayLimitTime();
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.releaseWithoutUnReg(false);
        }
        if (mLivePlayer2 != null) {
            mLivePlayer2.releaseWithoutUnReg(false);
        }
        if (mLivePlayer3 != null) {
            mLivePlayer3.releaseWithoutUnReg(false);
        }
    }

    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        // Playing again after the limit reopens the three streams with no new registration, the
        // same path as a relogin.
        reOpenWhenReLogin();
    }

    @Override
    public void onOffline(int sessionId) {
        super.onOffline(sessionId);
        releaseWhenDisconnect();
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        reOpenWhenReLogin();
    }

    private void resetStatus() {
        // runOnUiThread runs at once on the UI thread and posts otherwise. So when a caller is on
        // another thread, these releases may happen after the player releases that follow.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLiveSpeak != null) {
                    mLiveSpeak.release();
                }
                // Full-duplex speaking is released only while it is active, while the half-duplex
                // speak controller is released whenever it exists.
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
                if (mLiveAudio != null) {
                    mLiveAudio.release();
                }
                if (mLiveRecord != null) {
                    mLiveRecord.release();
                }
            }
        });
    }

    private void releaseWhenDisconnect() {
        // Like the data-limit path, except the players release with the flag true.
        resetStatus();
        if (mLivePlayer != null) {
            mLivePlayer.releaseWithoutUnReg(true);
        }
        if (mLivePlayer2 != null) {
            mLivePlayer2.releaseWithoutUnReg(true);
        }
        if (mLivePlayer3 != null) {
            mLivePlayer3.releaseWithoutUnReg(true);
        }
    }

    private void reOpenWhenReLogin() {
        // All three players reopen their streams whatever their current state, with no new
        // registration.
        if (mLivePlayer != null) {
            mLivePlayer.openStreamWithoutReg();
        }
        if (mLivePlayer2 != null) {
            mLivePlayer2.openStreamWithoutReg();
        }
        if (mLivePlayer3 != null) {
            mLivePlayer3.openStreamWithoutReg();
        }
    }
    //------------流量提示弹窗 end-----------
}

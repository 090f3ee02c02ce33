/*
 * Runs the live view for a multi-channel device. EasyNvrMonitorView opens and closes each
 * channel's stream through the callback set in connectSuccess, and every opened channel gets a
 * FourLivePlayer stored in mPlayerList under its channel number. initControllerAfterCap builds the
 * controllers. The function bar and PTZ direction overlay are built only once AfLivePtz fires its
 * listener. Orientation changes swap the portrait and landscape layouts and resize the monitor
 * area. Disconnect, 4G-limit and re-login events walk mPlayerList to release or reopen every
 * stream without re-registering, and refreshPage re-checks the connection, finishing the activity
 * on failure.
 */
package com.velleno.p6slite.live.four;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.dao.QualityDao;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveDirectionOnMonitor;
import com.velleno.p6slite.live.four.callback.OnNvrMonitorViewCallback;
import com.velleno.p6slite.live.four.controller.FourLiveAudio;
import com.velleno.p6slite.live.four.controller.FourLiveAutoHide;
import com.velleno.p6slite.live.four.controller.FourLiveCapture;
import com.velleno.p6slite.live.four.controller.FourLiveController;
import com.velleno.p6slite.live.four.controller.FourLiveGesture;
import com.velleno.p6slite.live.four.controller.FourLivePlayer;
import com.velleno.p6slite.live.four.controller.FourLiveRecord;
import com.velleno.p6slite.live.four.controller.FourLiveSignal;
import com.velleno.p6slite.live.four.controller.ptz.AfLivePtz;
import com.velleno.p6slite.live.four.controller.ptz.FourLivePtz;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.live.view.EasyNvrMonitorView;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 监控主页
 */
public class FourLiveActivity extends LiveActivity {
    /**
     * Grid of per-channel monitors. It is the source of the current channel and monitor, and it
     * owns stream open and close requests.
     */
    private EasyNvrMonitorView easyNvrMonitorView;
    private View layout4gLimit;
    private TextView layout4gLimitTv;
    /**
     * Created in initControllerAfterCap and re-initialised on every refreshPage, so it is
     * null-checked there.
     */
    private FourLiveSignal mDualLiveSignal;
    /**
     * Stays null until AfLivePtz's listener calls initLivePtzDirection, which is why every use
     * outside that method checks for null.
     */
    private DualLiveDirectionOnMonitor mLivePtzDirection;
    /**
     * Portrait PTZ panel. Going landscape hides it, and portrait() reads its visibility to decide
     * whether the direction overlay comes back.
     */
    private View layoutPtz;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_four_live;
    }

    @Override
    protected String[] getActions() {
        String[] strings = new String[]{
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_WIFI_INFO"
        };
        // Appends the network-config, network-info and Wi-Fi result actions to the parent's list,
        // so this screen receives them as well as the inherited ones.
        return CommonUtils.copyArr(super.getActions(), strings);
    }

    @Override
    public void setUpView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.live_title_color)
                .init();
        // Most of these fields are inherited. setUpListeners, landscape() and portrait()
        // dereference several of them without null checks, so they must be assigned here first.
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
        // Swaps the landscape control-bar icons for the dual-style drawables.
        resetDualIcon();
    }

    @Override
    protected void showRightImage() {
        showRight(true);
    }


    @Override
    public void setUpListeners() {
        super.setUpListeners();

        // If this is the same view as btnLandscape, the listener set further down replaces this
        // one, because a view keeps only one click listener.
        View commonControllerView = layoutBottom.findViewById(R.id.btn_live_landscape);
        commonControllerView.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        // Keeps the monitor area at 4:3 of the screen width. For example, 1080 px wide gives 1080
        // * 3 / 4 = 810 px high, and multiplying before dividing avoids losing precision to
        // integer division.
        lp.height = ScreenUtils.getScreenWidth(mContext) * 3 / 4;
        layoutMonitor.setLayoutParams(lp);

        LogUtils.e("TAG", " " + layoutMonitor.getLayoutParams().width + "   " + layoutMonitor.getLayoutParams().height
        );

        btnLandscape.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Hides the portrait PTZ panel before rotating so it does not remain over the
            // landscape layout.
            if (layoutPtz != null && layoutPtz.getVisibility() == View.VISIBLE) {
                layoutPtz.setVisibility(View.GONE);
            }
            if (mLiveAutoHide != null)
                mLiveAutoHide.startAutoHide();
        });

        btnLandscapeBack.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
    }


    private void resetDualIcon() {
        ImageView ivPtz = findViewById(R.id.land_iv_ptz);
        ivPtz.setBackgroundResource(R.drawable.bg_dual_ptz_select);

        ImageView ivNightLed = findViewById(R.id.land_night_led_iv);
        ivNightLed.setImageResource(R.drawable.dual_live_night_led_selector_land);

        ImageView ivCapture = findViewById(R.id.land_iv_capture);
        ivCapture.setScaleType(ImageView.ScaleType.CENTER);
        ivCapture.setImageResource(R.drawable.ic_dual_live_capture_land);

        ImageView ivRecord = findViewById(R.id.land_iv_record);
        ivRecord.setScaleType(ImageView.ScaleType.CENTER);
        ivRecord.setImageResource(R.drawable.dual_live_record_selector_land);

        ImageView ivSpeak = findViewById(R.id.land_iv_speak);
        ivSpeak.setScaleType(ImageView.ScaleType.CENTER);
        ivSpeak.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);

        ImageView ivSound = findViewById(R.id.land_iv_sound);
        ivSound.setScaleType(ImageView.ScaleType.CENTER);
        ivSound.setImageResource(R.drawable.dual_live_audio_selector_land);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // When isCanJumpMain() is false the grid is left untouched.
        if (!isCanJumpMain())
            return;

        // Releases the grid's streams whenever the screen is paused.
        easyNvrMonitorView.release();
    }

    @Override
    protected void refreshPage() {
        super.refreshPage();

        if (!isCanJumpMain())
            return;

        // Re-runs the connection check first, then refreshes people tracking and reloads the
        // signal data. Both controllers are null until capability setup has run.
        refresh();

        if (mLiveFunc != null) {
            mLiveFunc.refreshPeopleTrack();
        }

        if (mDualLiveSignal != null) {
            mDualLiveSignal.initData();
        }
    }

    /**
     * 刷新页面
     */
    private void refresh() {
        // Registers the reconnect callbacks and then starts checkFirst for this device. Success
        // only dismisses the dialog and re-shows the channel controller. Failure and timeout show
        // a toast and finish the activity, while the rebind tip finishes without a toast.
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                dismissCommonDialog();
                easyNvrMonitorView.showChannelController();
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
    protected void initCollapse() {

    }

    @Override
    protected void initMonitorDefaultImage() {

    }

    /**
     * Left empty: this screen creates one player per channel in openVideoStream instead of a
     * single player.
     */
    @Override
    protected void initPlayer() {

    }

    @Override
    protected void initControllerAfterCap(View rootView) {
        // The signal, PTZ, record, audio, capture and mobile-data controllers are built here. The
        // function bar is built later, from AfLivePtz's listener.
        mDualLiveSignal = new FourLiveSignal(rootView, commonTitle);
        mDualLiveSignal.init();

        mLivePtz = new FourLivePtz(rootView);
        mLivePtz.init();
        afLivePtz = new AfLivePtz(rootView);
        // mLiveFunc and mLivePtzDirection exist only after this listener runs. The listener is
        // attached before init() so it is already in place when init() executes.
        afLivePtz.setAfLivePtzListener(() -> {
            initFunc(rootView);
            initLivePtzDirection();
        });
        afLivePtz.init();
        // The close listener hides the direction overlay. It is null-checked because it can fire
        // before initLivePtzDirection has run.
        afLivePtz.setAfLiveCloseListener(() -> {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(false);
            }
        });
        mLiveRecord = new FourLiveRecord(rootView);
        mLiveRecord.init();

        initAudio(rootView);

        // The capture controller receives the grid view as its image source.
        mLiveCapture = new FourLiveCapture(rootView, easyNvrMonitorView);
        mLiveCapture.init();

        // 4g
        liveMobileDataTips = new LiveMobileDataTips(rootView);
        liveMobileDataTips.init();
    }

    /**
     * Creates the direction overlay hidden. The PTZ button is wired only when mLiveFunc is a
     * FourLiveController, and that button shows both the AfLivePtz panel and the overlay.
     */
    private void initLivePtzDirection() {
        mLivePtzDirection = new DualLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);
        if (mLiveFunc != null) {
            if (mLiveFunc instanceof FourLiveController) {
                ((FourLiveController) mLiveFunc).setOnClickPtzListener(v -> {
                    afLivePtz.showPtz();
                    mLivePtzDirection.show(true);
                });
            }
        }

        // The back button hides the portrait PTZ panel and the overlay together, so the two stay
        // in step.
        findViewById(R.id.dual_live_ptz_back_btn)
                .setOnClickListener(v -> {
                    UIUtils.setVisible(layoutPtz, false);
                    mLivePtzDirection.show(false);
                });
    }

    @Override
    public int getChannel() {
        // Reports the channel currently selected in the grid, not the one that last started
        // playing.
        return easyNvrMonitorView.getCurChannel();
    }

    @Override
    public boolean isPlay() {
        // Returns true as soon as any channel's player is playing, and false for an empty map.
        for (FourLivePlayer player : mPlayerList.values()) {
            if (player.isPlay())
                return true;
        }

        return false;
    }

    @Override
    protected void initAudio(View rootView) {
        mLiveAudio = new FourLiveAudio(rootView);
        mLiveAudio.init();
    }

    @Override
    protected void initFunc(View rootView) {
        mLiveFunc = new FourLiveController(this, rootView);
        mLiveFunc.init();
        // After a channel's quality changes, this refreshes that player's bitrate display and
        // persists the new quality. Quality 6 is never saved; it is the value openVideoStream
        // passes when the grid's current type is 1.
        mLiveFunc.setVideoQualitySetCallback(channel -> {
            if (mPlayerList != null) {
                FourLivePlayer player = mPlayerList.get(channel);
                if (player != null) {
                    player.refreshCodeRate();
                    if (player.getQuality() != 6)
                        saveQuality(player.getQuality());
                }
            }
        });
    }

    @Override
    protected void saveQuality(int quality) {
        // An empty account means nothing is saved.
        String username = UserUtil.getAccount(mContext);
        if (username.isEmpty()) return;
        QualityDao dao = P6sLiteDatabase.getDatabaseInstance(this).getQualityDao();
        // The row is keyed by device, channel 0 and account. Because the channel is always 0 here,
        // every channel shares one stored quality per device and account.
        dao.queryQuality(mDid, 0, username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        if (null == qualityBean) {
                            dao.insertQuality(new QualityBean(mDid, 0, username, quality));
                        } else {
                            qualityBean._quality = quality;
                            dao.updateQuality(qualityBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any query error leads to inserting a fresh row with the requested
                        // quality.
                        dao.insertQuality(new QualityBean(mDid, 0, username, quality));
                    }
                });

    }

    @Override
    protected void landscape() {
        // Enters full screen and restarts auto-hide. It then hides the title and portrait bottom
        // bar and shows the landscape container and both landscape bars.
        MyApplication.showOrHideFullScreen((Activity) mContext, true);

        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }

        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);

        if (mLivePtz != null)
            mLivePtz.landscape();

        // 云台屏蔽部分内容
        if (afLivePtz != null && afLivePtz.isAfPtz()) {
            findViewById(R.id.land_ptz_electronic_zoom).setVisibility(View.GONE);
            findViewById(R.id.land_ptz_focus).setVisibility(View.GONE);
        }

        // Lets the monitor fill the parent with zero top and bottom margins. portrait() later
        // resets only the height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        layoutMonitor.setLayoutParams(lp);

        // Tells the grid it is in landscape, then hides the marquee if one exists.
        easyNvrMonitorView.setLand(true);
        if (marqueeController!=null)
            marqueeController.hideMarquee();
    }

    @Override
    protected void portrait() {
        // Hides all four landscape panels, including the quality, PTZ and rocker panels, so none
        // remain open for the next rotation.
        MyApplication.showOrHideFullScreen((Activity) mContext, false);

        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);

        View ivPtz = findViewById(R.id.land_iv_ptz);
        // Clears the landscape PTZ toggle so it starts unselected next time.
        ivPtz.setSelected(false);
        UIUtils.setVisibility(commonTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        // Re-shows the direction overlay only if the portrait PTZ panel was left open.
        if (layoutPtz.getVisibility() == View.VISIBLE) {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(true);
            }
        }

        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        // Restores the 4:3 height, using the same formula as setUpListeners.
        lp.height = ScreenUtils.getScreenWidth(mContext) * 3 / 4;
        layoutMonitor.setLayoutParams(lp);

        easyNvrMonitorView.setLand(false);
    }

    @Override
    protected void connectSuccess() {
        // The callback must be set before init below, because the grid requests streams through
        // it.
        easyNvrMonitorView.setCallback(new OnNvrMonitorViewCallback() {
            @Override
            public void openVideoStream(EasyMonitorView monitorView, int channel) {
                int quality;
                // 音频只在主通道可用
                if (easyNvrMonitorView.getCurType() == 1) {
                    // Only channel 0 keeps the audio button clickable when the grid's type is 1.
                    // For example, opening channel 2 disables it and opening channel 0 enables it
                    // again.
                    if (channel != 0) {
                        if (mLiveAudio instanceof FourLiveAudio) {
                            ((FourLiveAudio) mLiveAudio).setClickable(false);
                        }
                    } else if (mLiveAudio instanceof FourLiveAudio) {
                        ((FourLiveAudio) mLiveAudio).setClickable(true);
                    }
                    // Type 1 opens streams at quality 6, and every other type uses -1.
                    quality = 6;
                } else {
                    if (mLiveAudio instanceof FourLiveAudio) {
                        ((FourLiveAudio) mLiveAudio).setClickable(true);
                    }
                    quality = -1;
                }
                if (mLiveFunc != null) {
                    mLiveFunc.refreshVideoQuality();
                }
                // A new player is built on every open request. The put below replaces any earlier
                // entry for the same channel.
                FourLivePlayer player = new FourLivePlayer(mRootView, monitorView, channel, quality);
                player.init();
                player.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
                    @Override
                    public void onPlaying() {
                        // One auto-hide controller is created lazily on the first channel that
                        // starts playing and is shared by all channels. Each later onPlaying
                        // restarts it.
                        if (mLiveAutoHide == null) {
                            mLiveAutoHide = new FourLiveAutoHide(mRootView, easyNvrMonitorView);
                            mLiveAutoHide.init();
                        }
                        mLiveAutoHide.start();
                        showMarquee();
                        // A new gesture handler is attached to this channel's monitor view every
                        // time playback starts.
                        FourLiveGesture gesture = new FourLiveGesture(mRootView, monitorView);
                        gesture.init();
                        gesture.setOnFlingListener(new FourLiveGesture.OnFlingListener() {
                            @Override
                            public void onFling(int tag) {
                                // A fling refreshes every player's bitrate and turns audio off,
                                // then passes the direction tag to the grid for the channel
                                // switch.
                                for (FourLivePlayer item : mPlayerList.values()) {
                                    if (item != null) {
                                        item.refreshCodeRate();
                                    }
                                }
                                if (mLiveAudio != null) {
                                    mLiveAudio.openAudio(false);
                                }
                                easyNvrMonitorView.onFlingDo(tag);
                            }

                            @Override
                            public void onDoubleTap() {
                                // A double tap does the same refresh and audio-off, then lets the
                                // grid act on this channel.
                                for (FourLivePlayer item : mPlayerList.values()) {
                                    if (item != null) {
                                        item.refreshCodeRate();
                                    }
                                }
                                if (mLiveAudio != null) {
                                    mLiveAudio.openAudio(false);
                                }
                                easyNvrMonitorView.onDoubleTap(channel);
                            }

                            @Override
                            public void onMonitorClick() {
                                // A click refreshes bitrates but leaves audio as it is.
                                for (FourLivePlayer item : mPlayerList.values()) {
                                    if (item != null) {
                                        item.refreshCodeRate();
                                    }
                                }
                                easyNvrMonitorView.onMonitorClick(channel);
                            }
                        });
                    }

                    @Override
                    public void onStop() {
                        // Recording stops whenever a channel's playback stops.
                        if (mLiveRecord != null) {
                            mLiveRecord.stopRecord();
                        }
                    }
                });
                mPlayerList.put(channel, player);
            }

            @Override
            public void closeVideoStream(EasyMonitorView monitorView, int channel) {
                // The player is released but stays in mPlayerList. isPlay, releaseWhenDisconnect
                // and reOpenWhenReLogin therefore still iterate it.
                LivePlayer player = mPlayerList.get(channel);
                if (player != null) {
                    player.release();
                }
            }
        });
        // Sizes the grid to the device's channel count.
        easyNvrMonitorView.init(mDeviceInfo.getChannelSize(), mDid, 0, false);
        // Restricts audio output to channel 0, which matches the audio-button rule in
        // openVideoStream.
        DevicesManage.getInstance().audioPlayOnlyChannel(0);
        // Runs only after the grid has its callback, so the controllers it creates find the
        // players and monitors already wired.
        initController(mRootView);
    }

    /**
     * Hands the speak layout to the function bar, but only when it is a FourLiveController.
     * Otherwise the call does nothing.
     */
    public void initView(ViewGroup layout) {
        if (mLiveFunc != null) {
            if (mLiveFunc instanceof FourLiveController) {
                ((FourLiveController) mLiveFunc).setSpeakView(layout);
            }
        }
    }

    @Override
    public Monitor getMonitor() {
        // Returns the selected channel's monitor, or null before setUpView has run.
        if (easyNvrMonitorView != null) {
            return easyNvrMonitorView.getCurMonitor();
        }
        return null;
    }

    @Override
    public void on4gPlayLimitTime() {
        super.on4gPlayLimitTime();
        // Hitting the 4G limit releases streams without clearing (false), while going offline
        // clears them (true).
        releaseWhenDisconnect(false);
    }

    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        // Both "play again" and a successful re-login reopen every stream in the map.
        reOpenWhenReLogin();
    }

    @Override
    public void onOffline(int ret) {
        super.onOffline(ret);
        releaseWhenDisconnect(true);
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        reOpenWhenReLogin();
    }

    /**
     * Posts a release of speak, audio and record, and blanks each player's OSD text. Full-duplex
     * speak is released only while it is speaking. When called off the UI thread, this may run
     * after the stream loop in releaseWhenDisconnect.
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
                    player.mMonitorView.setFakerOSD("");
                }
            }
        });
    }

    /**
     * Releases every stored player without unregistering it, so reOpenWhenReLogin can reopen the
     * same players.
     */
    private void releaseWhenDisconnect(boolean needClear) {
        resetStatus();
        for (LivePlayer player : mPlayerList.values()) {
            player.releaseWithoutUnReg(needClear);
        }
    }

    /**
     * Reopens every player still in the map, including channels the grid had closed.
     */
    private void reOpenWhenReLogin() {
        for (LivePlayer player : mPlayerList.values()) {
            player.openStreamWithoutReg();
        }
    }

    @Override
    protected int getMarqueeImage() {
        return R.mipmap.marquee;
    }


    /**
     * Maps channel number to player. openVideoStream fills it, and the code here never removes
     * entries.
     */
    private Map<Integer, FourLivePlayer> mPlayerList = new HashMap<>();

}

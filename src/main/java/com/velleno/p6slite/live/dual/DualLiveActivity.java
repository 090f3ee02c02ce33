/*
 * Deprecated live view for a two-lens device. It stacks two monitor views vertically, each driven
 * by its own LivePlayer: the upper one on mChannel and the lower one fixed to channel 1. It
 * overrides LiveActivity's setup hooks to create dual versions of the signal, collapse, PTZ,
 * record, speak and capture controllers. Quality changes and monitor taps refresh the code rate on
 * both players. Landscape hands both monitors to a lazily created OverlayViewHelper, and portrait
 * hands them back and closes the landscape panels.
 */
package com.velleno.p6slite.live.dual;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.dual.controller.DualLiveAutoHide;
import com.velleno.p6slite.live.dual.controller.DualLiveBottomSwitch;
import com.velleno.p6slite.live.dual.controller.DualLiveCapture;
import com.velleno.p6slite.live.dual.controller.DualLiveCollapse;
import com.velleno.p6slite.live.dual.controller.DualLiveFunc;
import com.velleno.p6slite.live.dual.controller.DualLiveGesture;
import com.velleno.p6slite.live.dual.controller.DualLiveRecord;
import com.velleno.p6slite.live.dual.controller.DualLiveSignal;
import com.velleno.p6slite.live.dual.controller.DualLiveSpeak;
import com.velleno.p6slite.live.dual.controller.DualLiveSpeakFullDuplex;
import com.velleno.p6slite.live.dual.controller.ptz.DualLivePtz;
import com.velleno.p6slite.live.dual.helper.OverlayViewHelper;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

@Deprecated
public class DualLiveActivity extends LiveActivity {

    private EasyMonitorView mMonitorViewDown;          // 下半部分监控画面
    /**
     * Released in onPause and refreshed in refreshPage only while it is in the released state.
     */
    private LivePlayer mLivePlayerDown;                // 下半部分播放器
    private DualLiveSignal mDualLiveSignal;            // 信号强度
    /**
     * Created on the first switch to landscape and reused afterwards, so portrait() must check it
     * for null.
     */
    private OverlayViewHelper mOverlayHelper;          // 悬浮视图控制器
    /**
     * Created lazily on the first onPlaying of the upper player; until then flings in the overlay
     * are not passed to it.
     */
    private DualLiveGesture mLiveGesture;            // 手势

    @Override
    protected String[] getActions() {
        // Appends three action strings to the list from the base class and returns the combined
        // array.
        return CommonUtils.copyArr(super.getActions(), new String[]{
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_WIFI_INFO"
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dual_live;
    }

    @Override
    public void setUpView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.live_title_color)
                .init();

        mMonitorView = findViewById(R.id.live_monitor_view);
        mMonitorViewDown = findViewById(R.id.live_monitor_view_down);
        // setZOrderMediaOverlay(true) puts the lower monitor's video surface in the media-overlay
        // layer, so where the two surfaces overlap the lower one is drawn on top.
        mMonitorViewDown.getMonitor().setZOrderMediaOverlay(true);

        btnLandscape = findViewById(R.id.btn_live_landscape);
        btnLandscapeBack = findViewById(R.id.land_live_back_btn);
        layoutBottom = findViewById(R.id.live_bottom_layout);
        layoutLandscape = findViewById(R.id.layout_live_landscape);
        layoutLandBottom = findViewById(R.id.layout_landspace_control_bar);
        layoutLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
        layoutLandQuality = findViewById(R.id.land_ll_quality_change);
        layoutLandPtz = findViewById(R.id.land_ptz_control_bar);
        layoutLandRockerView = findViewById(R.id.land_rocker_view);


        showBtnText();
        screenAdapt();

        // video区域宽高
        resetVideoSize();
        // 重设图标
        resetDualIcon();
    }

    private void showBtnText(){
        // For non-Chinese locales the text labels under these buttons are hidden, leaving only the
        // icons.
        if (!LanguageTypeUtils.isChinese(mContext)){
            findViewById(R.id.btn_live_audio_text).setVisibility(View.GONE);
            findViewById(R.id.btn_live_record_text).setVisibility(View.GONE);
            findViewById(R.id.dual_live_speak_btn).setVisibility(View.GONE);
            findViewById(R.id.btn_live_capture_text).setVisibility(View.GONE);
            findViewById(R.id.dual_live_collapse_btn).setVisibility(View.GONE);
        }
    }

    private void resetVideoSize() {
        RelativeLayout.LayoutParams layoutMonitor = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
        // Both monitors get a 16:9 height from the screen width using integer division; a 1080 px
        // width gives 1080 * 9 / 16 = 607. The lower monitor's topMargin equals the upper height,
        // so it sits directly below.
        layoutMonitor.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        mMonitorView.setLayoutParams(layoutMonitor);

        RelativeLayout.LayoutParams layoutMonitorDown = (RelativeLayout.LayoutParams) mMonitorViewDown.getLayoutParams();
        layoutMonitorDown.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        layoutMonitorDown.topMargin = layoutMonitor.height;
        mMonitorViewDown.setLayoutParams(layoutMonitorDown);
    }

    private void resetDualIcon() {
        TextView sceneMemoryView = findViewById(R.id.btn_live_scene_memory);
        Drawable leftDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_dual_scene_memory);
        // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic size is
        // set first.
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        sceneMemoryView.setCompoundDrawables(leftDrawable, null, null, null);

        ImageView vPtzIcon = findViewById(R.id.land_iv_ptz);
        // The landscape control icons are swapped for dual-specific drawables, and most are
        // centred rather than scaled.
        vPtzIcon.setBackgroundResource(R.drawable.bg_dual_ptz_select);

        ImageView vNightLedIcon = findViewById(R.id.land_night_led_iv);
        vNightLedIcon.setImageResource(R.drawable.dual_live_night_led_selector_land);

        ImageView vCaptureIcon = findViewById(R.id.land_iv_capture);
        vCaptureIcon.setScaleType(ImageView.ScaleType.CENTER);
        vCaptureIcon.setImageResource(R.drawable.ic_dual_live_capture_land);

        ImageView vRecordIcon = findViewById(R.id.land_iv_record);
        vRecordIcon.setScaleType(ImageView.ScaleType.CENTER);
        vRecordIcon.setImageResource(R.drawable.dual_live_record_selector_land);

        ImageView vSpeakIcon = findViewById(R.id.land_iv_speak);
        vSpeakIcon.setScaleType(ImageView.ScaleType.CENTER);
        vSpeakIcon.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);

        ImageView vSoundIcon = findViewById(R.id.land_iv_sound);
        vSoundIcon.setScaleType(ImageView.ScaleType.CENTER);
        vSoundIcon.setImageResource(R.drawable.dual_live_audio_selector_land);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When isCanJumpMain() is false the method stops after the base pause and the lower player
        // is not released.
        if (!isCanJumpMain()) {
            return;
        }

        // 释放下半部分播放器
        if (mLivePlayerDown != null) {
            mLivePlayerDown.release();
        }
    }

    @Override
    protected void refreshPage() {
        super.refreshPage();
        if (!isCanJumpMain()) {
            return;
        }

        // Only a released lower player is refreshed, so a stream that is still running is not
        // restarted; this pairs with the release in onPause.
        if (mLivePlayerDown != null && mLivePlayerDown.isRelease()) {
            mLivePlayerDown.refresh();
        }

        if (mLiveFunc != null) {
            mLiveFunc.refreshPeopleTrack();
        }

        if (mDualLiveSignal != null) {
            mDualLiveSignal.initData();
        }
    }

    @Override
    protected void initCollapse() {
        // The collapse section starts expanded: the PTZ area gets a white background and the
        // collapse button is marked selected.
        findViewById(R.id.live_func_ptz_layout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        findViewById(R.id.btn_live_collapse).setSelected(true);
    }

    @Override
    protected void initPlayer() {
        // Called before either player is created.
        DevicesManage.getInstance().audioPlayLimit(1);

        // 播放器
        mLivePlayer = new LivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.init();

        // 下部分播放器
        mLivePlayerDown = new LivePlayer(mRootView, mMonitorViewDown, 1);
        mLivePlayerDown.init();

        // Only the upper player's callback is set. The auto-hide and gesture controllers are
        // created on its first onPlaying, and the null checks stop later callbacks from creating
        // them again.
        mLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
            @Override
            public void onPlaying() {
                if (mLiveAutoHide == null) {
                    mLiveAutoHide = new DualLiveAutoHide(mRootView);
                    mLiveAutoHide.init();
                }

                // 直播手势
                if (mLiveGesture == null) {
                    mLiveGesture = new DualLiveGesture(mRootView);
                    mLiveGesture.init();


                    mLiveGesture.setOnClickMonitorListener(new LiveGesture.OnClickMonitorListener() {
                        @Override
                        public void onMonitorClick() {
                            // A tap on the monitor refreshes the code rate of both players
                            // together.
                            mLivePlayer.refreshCodeRate();
                            mLivePlayerDown.refreshCodeRate();
                        }
                    });
                }
            }

            @Override
            public void onStop() {
                // Stopping the upper player also ends any recording in progress.
                if (mLiveRecord != null) {
                    mLiveRecord.stopRecord();
                }
            }
        });
    }

    @Override
    protected void initController(View view) {
        // The signal controller also gets the common title view.
        mDualLiveSignal = new DualLiveSignal(view, commonTitle);
        mDualLiveSignal.init();

        mLiveCollapse = new DualLiveCollapse(view);
        mLiveCollapse.init();

        DualLiveBottomSwitch bottomSwitch = new DualLiveBottomSwitch(view);
        bottomSwitch.init();

        mLivePtz = new DualLivePtz(view);
        mLivePtz.init();

        initFunc(view);
        initAudio(view);

        mLiveRecord = new DualLiveRecord(view);
        mLiveRecord.init();
        initSpeak();

        // Capture gets the lower monitor view.
        mLiveCapture = new DualLiveCapture(view, mMonitorViewDown);
        mLiveCapture.init();

        // 流量提示
        new LiveMobileDataTips(view).init();
    }

    @Override
    protected void initLiveSpeak(boolean isFullDuplex) {
        // Only the controller for the current duplex mode is created; refreshSpeak creates the
        // other one if the mode changes later.
        if (isFullDuplex) {
            mLiveSpeakFullDuplex = new DualLiveSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new DualLiveSpeak(mRootView);
            mLiveSpeak.init();
        }
    }

    @Override
    protected void refreshSpeak() {
        FullDuplexChecker checker = new FullDuplexChecker(mDid, mCmdManager, mCmdHandler);
        // The label changes only when the reported mode differs from mIsFullDuplex. For example,
        // half to full creates the full-duplex controller if it is missing and switches the
        // half-duplex one. Full to half creates the half-duplex controller if it is missing,
        // otherwise switches it back.
        checker.check(isFullDuplex -> {
            if (mIsFullDuplex != isFullDuplex) {
                TextView textView = findViewById(R.id.dual_live_speak_btn);
                if (isFullDuplex) {
                    textView.setText(R.string.click_to_speak);
                } else {
                    textView.setText(R.string.press_to_speak);
                }
            }

            if (!mIsFullDuplex && isFullDuplex) {
                // 半双工切换成全双工
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new DualLiveSpeakFullDuplex(mRootView);
                    mLiveSpeakFullDuplex.init();
                }

                if (mLiveSpeak != null) {
                    mLiveSpeak.switchToFullDuplex(true);
                }

            } else if (mIsFullDuplex && !isFullDuplex) {
                // 全双工切换成半双工
                if (mLiveSpeak == null) {
                    mLiveSpeak = new DualLiveSpeak(mRootView);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.switchToFullDuplex(false);
                }
            }
            // Stored last so that the comparisons above see the previous mode.
            mIsFullDuplex = isFullDuplex;
        });
    }


    @Override
    protected void initFunc(View view) {
        mLiveFunc = new DualLiveFunc(view);
        mLiveFunc.init();
        // A quality change refreshes both players' code rates, but only the upper player's quality
        // is saved.
        mLiveFunc.setVideoQualitySetCallback(channel -> {
            if (mLivePlayer != null) {
                mLivePlayer.refreshCodeRate();
                saveQuality(mLivePlayer.getQuality());
            }
            if (mLivePlayerDown != null) {
                mLivePlayerDown.refreshCodeRate();
            }
        });
    }

    @Override
    protected void landscape() {
        // 激活全屏模式
        MyApplication.showOrHideFullScreen((Activity) mContext, true);

        // PTZ is switched first, then the portrait title and bottom bar are hidden and the
        // landscape layouts are shown.
        mLivePtz.landscape();
        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(btnLandscape, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);

        // The helper is built only once; later calls reuse it and only call landscape().
        if (mOverlayHelper == null) {
            mOverlayHelper = new OverlayViewHelper(mMonitorView, mMonitorViewDown, mRootView);
            mOverlayHelper.setOnMonitorClickListener(new OverlayViewHelper.OnMonitorClickListener() {
                @Override
                public void onMonitorClick() {
                    // 横屏状态，和竖屏展示的不一样，点击屏幕，展示、隐藏顶部、底部、侧边栏
                    if (isLandscape) {
                        boolean layoutVisible = layoutLandscape.getVisibility() == View.VISIBLE;
                        UIUtils.setVisibility(layoutLandscape, !layoutVisible);
                        if (!layoutVisible) {
                            // Auto-hide is started when the panel is shown and stopped when it is
                            // hidden.
                            mLiveAutoHide.start();
                        } else {
                            mLiveAutoHide.stop();
                        }
                    } else {
                        boolean codeRateVisible = mMonitorView.isCodeRateVisible();
                        mMonitorView.showCodeRate(!codeRateVisible);
                        mMonitorViewDown.showCodeRate(!codeRateVisible);
                        mLivePlayer.refreshCodeRate();
                        mLivePlayerDown.refreshCodeRate();
                        if (!codeRateVisible) {
                            mLiveAutoHide.start();
                        } else {
                            mLiveAutoHide.stop();
                        }
                    }
                }

                @Override
                public boolean onMonitorFling(MotionEvent e1, MotionEvent e2) {
                    // Flings go to the gesture controller once it exists; before that, the event
                    // is reported as consumed.
                    if (mLiveGesture != null) {
                        return mLiveGesture.handlerFling(e1, e2);
                    }
                    return true;
                }
            });
        }

        mOverlayHelper.landscape();
    }

    @Override
    protected void portrait() {
        // 退出全屏模式
        MyApplication.showOrHideFullScreen((Activity) mContext, false);

        // The quality, PTZ and rocker panels are hidden and the PTZ icon deselected, so the next
        // landscape switch starts with them closed.
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        findViewById(R.id.land_iv_ptz).setSelected(false);

        UIUtils.setVisibility(commonTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(btnLandscape, true);
        // Needed because portrait() can run before landscape() has ever created the helper.
        if (mOverlayHelper != null) {
            mOverlayHelper.portrait();
        }
    }

}

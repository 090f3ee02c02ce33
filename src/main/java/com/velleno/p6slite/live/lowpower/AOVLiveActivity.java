/*
 * Runs the live screen for a low-power camera and adds three timed prompts on top of the inherited
 * player: a data-plan dialog whose cancel button counts down from 5 seconds, a keep-watching popup
 * raised two minutes after capabilities load, and a 10-second countdown in that popup that closes
 * the screen when it ends. Each countdown is a java.util.Timer whose tasks only post message codes
 * to timerHandler, so every dialog change runs on the main thread. onPause and onResume stop and
 * restart the two-minute timer, and onDestroy cancels all timers and drops queued messages. The
 * polygon configuration is fetched from the device and handed to the AOVLiveFunc controller.
 */
package com.velleno.p6slite.live.lowpower;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.dialog.popdialog.AOVLivePopupWindow;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.controller.ptz.LivePtz;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveDirectionOnMonitor;
import com.velleno.p6slite.live.dual.controller.ptz.DualLivePtz;
import com.velleno.p6slite.live.lowpower.controller.AOVLiveFunc;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AOVLiveActivity extends LowPowerLiveActivity {
    /**
     * Seconds shown on the data-plan dialog's cancel button, lowered by one for each
     * UPDATE_SIM_TIP message; the dialog closes when it reaches 0.
     */
    private int sim5s = 5;
    /**
     * Seconds left on the keep-watching popup; show2MinTip sets it back to 10 each time the popup
     * opens.
     */
    private int sim10s = 10;
    private CustomDialog sim5sDialog;
    private Timer sim5sTimer;
    private Timer sim2minTimer;
    private Timer sim10sTImer;
    private AOVLivePopupWindow simPlayDialog;
    /**
     * 120 * 1000 ms is two minutes. It is used when the countdown restarts on resume and after the
     * user picks Play.
     */
    private final static int SIM_2_MIN = 120 * 1000;
    private final static int UPDATE_SIM_TIP = 101;
    private final static int UPDATE_LIVE_POP = 102;
    private final static int UPDATE_LIVE_POP_TIP = 103;
    private AOVLiveFunc mLowPowerLiveFunc;
    private PolygonConfig mPolygon;
    /**
     * Bound to the main looper because the Timer tasks run on background threads and dialogs may
     * only be touched on the UI thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIVE_POP:
                    // When the cached device capabilities enable the new sleep tip, nothing is
                    // shown and no new two-minute countdown is scheduled here.
                    if (DeviceUtils.enableNewSleepTip(DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.getDid()))) {
                        //新睡眠策略方案，此处不弹窗
                        break;
                    }
                    //老版本弹窗，默认
                    show2MinTip();
                    break;
                case UPDATE_SIM_TIP:
                    // Ticks once a second: 5 becomes 4 and the button reads "(4s)", and so on. The
                    // count keeps falling even if the dialog was closed, and at 0 the timer stops
                    // and the dialog is dismissed.
                    sim5s--;
                    if (sim5sDialog.isShowing()) {
                        sim5sDialog.setCancel(getString(R.string.cancel) + "(" + sim5s + "s)");
                    }
                    if (sim5s == 0) {
                        sim5sTimer.cancel();
                        sim5sDialog.dismiss();
                    }
                    break;
                case UPDATE_LIVE_POP_TIP:
                    // After ten one-second ticks this reaches 0; the timer is cancelled, the popup
                    // closed and the activity finished, so an unanswered popup ends the live view.
                    sim10s--;
                    simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
                    simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_live_tip), "" + sim10s));
                    if (sim10s == 0) {
                        sim10sTImer.cancel();
                        simPlayDialog.dismissPopupWindow();
                        finish();
                    }
                    break;
            }
        }
    };
    /**
     * Keeps the first two-minute countdown from being restarted by later calls to
     * initControllerAfterCap.
     */
    private boolean firstLoad = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aov_live;
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        mMonitorView.setNotBg();
        ((RelativeLayout.LayoutParams) btnLandscapeBack.getLayoutParams()).setMargins(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 55), 0, 0);
    }

    @Override
    protected void initFunc(View rootView) {
        // getLiveFunc also stores the controller in mLowPowerLiveFunc, which the polygon callbacks
        // use.
        mLiveFunc = getLiveFunc(rootView);
        mLiveFunc.init();
        // On a quality change the player refreshes its bitrate and the new quality is saved;
        // nothing happens while no player exists yet.
        mLiveFunc.setVideoQualitySetCallback((vqValue) -> {
            if (mLivePlayer != null) {
                mLivePlayer.refreshCodeRate();
                saveQuality(mLivePlayer.getQuality());
            }
        });
        // The polygon request is sent here and again on each onResume once the controller exists.
        initPolygonConfig();
        initNursing();
        findViewById(R.id.tv_time).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_position_correction).setVisibility(View.GONE);
    }

    @Override
    protected LiveGesture getLiveGesture(View view) {
        return new LiveGesture(view);
    }

    @Override
    protected LiveFunc getLiveFunc(View rootView) {
        mLowPowerLiveFunc = new AOVLiveFunc(rootView);
        return mLowPowerLiveFunc;
    }

    @Override
    protected void initLivePtzDirection() {
        // The direction pad starts hidden; the controller's PTZ button shows it together with
        // layoutPtz, and the back button below hides both.
        mLivePtzDirection = new DualLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);
        if (mLiveFunc != null && mLiveFunc instanceof AOVLiveFunc) {
            ((AOVLiveFunc) mLiveFunc).setOnClickPtzListener(view -> {
                UIUtils.setVisible(layoutPtz, true);
                mLivePtzDirection.show(true);
            });
            ((AOVLiveFunc) mLiveFunc).setOnClickNursingListener(new AOVLiveFunc.OnClickNursingListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.setVisible(layoutNursing, true);
                }
            });
        }
        findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener(view -> {
            UIUtils.setVisible(layoutPtz, false);
            mLivePtzDirection.show(false);
        });
    }

    @Override
    protected LivePtz getLivePtz(View rootView) {
        return new DualLivePtz(rootView);
    }

    @Override
    protected void initControllerAfterCap(View rootView) {
        super.initControllerAfterCap(rootView);
        if (!firstLoad) {
            firstLoad = true;
            // The old timer is cancelled before it is replaced so that two timers cannot both post
            // UPDATE_LIVE_POP.
            if (sim2minTimer != null) {
                sim2minTimer.cancel();
            }
            sim2minTimer = new Timer();
            sim2minTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                }
            }, 1000 * 60 * 2); //2分钟
        }
    }

    /**
     * Set only when onPause actually cancelled the countdown. onResume then starts a full new two
     * minutes, so time watched before the pause is not counted.
     */
    private boolean isCancleByPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        // 弹窗正在显示时保持当前状态，不取消计时
        if (simPlayDialog != null && simPlayDialog.isShowing()) {
            // Returning here leaves isCancleByPause false, so onResume starts no new timer and the
            // popup's 10-second countdown keeps running.
            return;
        }
        if (sim2minTimer != null) {
            sim2minTimer.cancel();
        }
        isCancleByPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCancleByPause) {
            isCancleByPause = false;
            if (sim2minTimer != null) {
                sim2minTimer.cancel();
            }
            sim2minTimer = new Timer();
            sim2minTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                }
            }, SIM_2_MIN); //2分钟
        }
        // Fetches the polygon again so changes made while the screen was away are picked up.
        if (mLowPowerLiveFunc != null) {
            initPolygonConfig();
        }
    }

    /**
     * cardType 1 sends the buy button to SimRoute.toBeiWeiWeb and any other value to toCommonWeb.
     * The dialog appears only when SharedPreferenceUtil.executeOncePerDay approves the key
     * flow_tip_show_date.
     */
    private void showFlowTip(int cardType) {
        if (!SharedPreferenceUtil.executeOncePerDay(mContext, "flow_tip_show_date")) {
            return;
        }
        sim5sDialog = new CustomDialog(mContext);
        sim5sDialog.setTitle(getString(R.string.tips_title));
        sim5sDialog.setContent(getString(R.string.aov_sim_dialog_msg));
        sim5sDialog.setCancelable(true);
        sim5sDialog.setCancel(getString(R.string.cancel) + "(" + 5 + "s)");
        sim5sDialog.setConfirm(getString(R.string.aov_sim_dialog_buy));
        sim5sDialog.setCancelable(false);
        sim5sDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog customDialog) {
                // The timer is stopped so later ticks do not change a dismissed dialog.
                sim5sTimer.cancel();
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                sim5sTimer.cancel();
                if (cardType == 1) {
                    SimRoute.toBeiWeiWeb(mContext, mDeviceInfo.getDid(), mDeviceInfo.iccid);
                } else {
                    SimRoute.toCommonWeb(mContext, mDeviceInfo.getDid(), mDeviceInfo.iccid);
                }
            }
        });
        sim5sDialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        sim5sDialog.show();
        sim5sTimer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_SIM_TIP);
            }
        };
        // The first tick comes after 1 s, then one every second, so the dialog closes about 5 s
        // after it opens.
        sim5sTimer.schedule(tt, 1000, 1000);
    }

    /**
     * The Play action closes the popup, stops the 10-second count and schedules another
     * UPDATE_LIVE_POP on the still-live two-minute timer, so the prompt comes back every two
     * minutes of viewing. The Exit action cancels both timers and finishes the screen.
     */
    private void show2MinTip() {
        simPlayDialog = new AOVLivePopupWindow(mContext, mRootView, new AOVLivePopupWindow.AOVLivePopListener() {
            @Override
            public void onPlay() {
                simPlayDialog.dismissPopupWindow();
                sim10sTImer.cancel();
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }
                }, SIM_2_MIN);
            }

            @Override
            public void onExit() {
                simPlayDialog.dismissPopupWindow();
                sim2minTimer.cancel();
                sim10sTImer.cancel();
                finish();
            }
        });
        simPlayDialog.show();
        // The labels are set before the timer starts so the popup shows "(10s)" at once; the first
        // tick arrives one second later.
        sim10s = 10;
        simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
        simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_live_tip), "" + sim10s));
        sim10sTImer = new Timer();
        TimerTask tk = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_LIVE_POP_TIP);
            }
        };
        sim10sTImer.schedule(tk, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sim5sTimer != null) {
            sim5sTimer.cancel();
            sim5sTimer = null;
        }
        if (sim2minTimer != null) {
            sim2minTimer.cancel();
            sim2minTimer = null;
        }
        if (sim10sTImer != null) {
            sim10sTImer.cancel();
            sim10sTImer = null;
        }
        // Drops any UPDATE_* message a timer thread posted before its cancel, so the handler does
        // not touch dialogs after destroy.
        timerHandler.removeCallbacksAndMessages(null);
    }

    protected void setDialogContent() {
    }

    @Override
    protected void changeLandscapeMonitor() {
        // In landscape the monitor fills the parent height with no vertical margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        mMonitorView.setLayoutParams(layoutParams);
    }

    @Override
    protected void changePortraitMonitor() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mMonitorView.getLayoutParams();
        // Portrait uses a 16:9 box at full width, for example 1080 px wide gives 1080 * 9 / 16 =
        // 607 after integer division, with 50 dp above and below.
        layoutParams.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        layoutParams.topMargin = ScreenUtils.dip2px(mContext,50);
        layoutParams.bottomMargin = ScreenUtils.dip2px(mContext,50);
        mMonitorView.setLayoutParams(layoutParams);
    }

    private void initPolygonConfig() {
        // Sends a polygon request for mDid with argument 1. The XML reply is converted to
        // PolygonConfig and passed to the controller if it exists.
        new CmdPolygonConfig(mCmdManager).getPolygonConfig(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mPolygon = ModelConverter.convertXml(result, PolygonConfig.class);
                if (mLowPowerLiveFunc != null) {
                    mLowPowerLiveFunc.setPolygon(mPolygon);
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK carries an edited PolygonConfig under the key "polygon",
        // which replaces the fetched one.
        if (resultCode == RESULT_OK && requestCode == 1) {
            mPolygon = (PolygonConfig) data.getSerializableExtra("polygon");
            mLowPowerLiveFunc.setPolygon(mPolygon);
        }
    }

    @Override
    protected void getCardInfo() {
        // The card type picks the dialog variant. A BeiWei result shows it when timeBiggerThan7 is
        // false. A common SIM shows it when timeBiggerThan7 is false, or on an IMEI device when
        // timeBiggerThan7ByImei is false. A null result shows nothing.
        SimManager.getInstance().getCardInfo(mDeviceInfo.did, mDeviceInfo.iccid,
                new SimCallback() {
                    @Override
                    public void onBeiWei(BeiWeiInfo beiWeiInfo) {
                        if (beiWeiInfo != null && !beiWeiInfo.timeBiggerThan7()) {
                            showFlowTip(1);
                        }
                    }

                    @Override
                    public void onCommonSim(CommonSimInfo commonSimInfo) {
                        if (commonSimInfo != null) {
                            if (!commonSimInfo.timeBiggerThan7() || (!commonSimInfo.timeBiggerThan7ByImei() && DeviceUtils.isImeiDevice(mDeviceInfo))) {
                                showFlowTip(2);
                            }
                        }
                    }
                });
    }
}

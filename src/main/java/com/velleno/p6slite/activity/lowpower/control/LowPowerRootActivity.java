/*
 * Base activity for screens of a low-power device, picked by the "did" intent extra. Only when the
 * device list marks that device as low-power does it register itself with ReConnectManager and
 * DevicesManage for offline, sleep and charge callbacks. Those registrations are made in onResume
 * and cleared in onPause, so only the visible screen reacts. An offline event logs out and
 * schedules a relogin after two seconds; a positive disconnect opens a dialog and sleep opens a
 * popup, and both wait for the user to choose reconnect or exit. A status code event shows a
 * failure dialog whose only button exits.
 */
package com.velleno.p6slite.activity.lowpower.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.welteren.gcd10000.core.P2PInterface.ChargeStatusListener;
import com.welteren.gcd10000.core.P2PInterface.LowPowwerSleepListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.util.DeviceWakeupUtils;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.dialog.popdialog.AOVLivePopupWindow;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.LogUtils;

public abstract class LowPowerRootActivity  extends CanBackByBaseActivity implements P2POfflineListener, ReConnectManager.PositiveDisconnectListener, LowPowwerSleepListener, ChargeStatusListener {

    /**
     * Device id from the "did" intent extra; it may be null or empty, which leaves the screen in
     * non-low-power mode.
     */
    protected String mDid;

    /**
     * Gates onOffline, onPositiveDisconnect and onSleep. The last two clear it so only the first
     * event opens a dialog or popup; reLoginAgain and onResume set it again.
     */
    protected boolean enableOfflineProcess = true;




    /**
     * Set once in onCreate and never cleared; when false, every lifecycle and offline branch in
     * this class does nothing.
     */
    private boolean isLowPower = false;
    private boolean enalbeOffline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so mDid is already set if anything during the parent's
        // onCreate reads it.
        mDid = getIntent().getStringExtra("did");
        super.onCreate(savedInstanceState);

        // An empty id, or a device missing from FList, leaves isLowPower false and no listener is
        // registered.
        if (!TextUtils.isEmpty(mDid)) {

            DeviceInfo info = FList.getInstance().getDevice(mDid);
            if (info != null) {
                if (info.isLowPower) {
                    isLowPower = true;
                    ReConnectManager.getInstance().setmPositiveListener(this);
                    DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
                    DevicesManage.getInstance().setSleepListener(this, mDid);
                    DevicesManage.getInstance().setChargeStatusListener(this, mDid);
                }
            }
        }

    }

    @Override
    protected void initCommonDialog() {
        super.initCommonDialog();
        //dialog外部的触摸事件传递给下层窗口
        mCommonDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        //dialog接收外部触摸的通知
        mCommonDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("low_", "onResume");
        if (isLowPower) {
            // Re-enables offline handling even if a dialog or popup had turned it off before the
            // screen was paused.
            enableOfflineProcess = true;
            ReConnectManager.getInstance().setmPositiveListener(this);
            DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
            DevicesManage.getInstance().setSleepListener(this, mDid);
            DevicesManage.getInstance().setChargeStatusListener(this, mDid);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("low_", "onPause");
        if (isLowPower) {
            // Turned off first, so a late callback arriving while paused is ignored by onOffline
            // and the others.
            enableOfflineProcess = false;

            // Passing a null listener drops this activity's registrations so a paused screen gets
            // no callbacks.
            DevicesManage.getInstance().regStreamOfflineListener(mDid, null);
            DevicesManage.getInstance().setSleepListener(null, "");
            //注销charge状态listener（不接监听）
            DevicesManage.getInstance().setChargeStatusListener(null, "");
        }
    }


    /**
     * Logs out on the calling thread, then builds the dialog on the UI thread whatever thread the
     * callback came from.
     */
    public void whenDisconnect(boolean isOffline) {
        //直接置为离线
        ReConnectManager.getInstance().logoutAndSetOffline();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(isOffline);
            }
        });

    }

    private void unRegPositiveDisconnectBroadcast() {
        unregisterReceiver(mReceiver);
    }



    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.e("low_", "action:" + action);
            action.equals("APPLICATION_BG");
        }
    };

    /**
     * True selects the disconnection texts with a reconnect button; false selects the relogin tip
     * with the sleep help label. Confirm optionally shows the common dialog and calls
     * reLoginAgain.
     */
    public void showDialog(Boolean isOffline) {
        try {
            CustomTipsDialog dialog = new CustomTipsDialog(mContext);
            if (isOffline) {
                dialog.setTitle(mContext.getString(R.string.tips_title));
                dialog.setContent(mContext.getString(R.string.device_disconnection_tips));
                dialog.setConfirm(mContext.getString(R.string.ctxReconnect));
            } else {
                dialog.setTitle(mContext.getString(R.string.disturb_dialog_title));
                dialog.setContent(mContext.getString(R.string.lowpower_relogin_tip));
                dialog.setConfirm(mContext.getString(R.string.sleep_status_help));
            }
            dialog.setShowCancel(true);
            dialog.setCancelColor(mContext.getResources().getColor(R.color.black));
            dialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
                @Override
                public void onConfirm(CustomTipsDialog dialog) {
                   dialog.dismiss();
                   if (isShowReConnectLoading){
                       showCommonDialog();
                   }
                    reLoginAgain();
                }
            });
            dialog.show();
            // Set after show(), since the dialog's views exist only once it has been shown; cancel
            // closes the dialog and all activities.
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ActivityCollector.finishAll2();
                }
            });
        } catch (Exception e) {
            LogUtils.e("low_", " dialog e:" + e.toString());
        }

    }



    /**
     * The dialog cannot be cancelled or dismissed by touching outside, and its only button exits
     * the app's activities.
     */
    public void showFailDialog(int ret) {
        try {
            CustomTipsDialog dialog = new CustomTipsDialog(mContext);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getString(R.string.tips_connect_fail));
            dialog.setShowContent(true);

            // Code 7 gets the abnormal status text; any other, e.g. 3, gives the connect-fail
            // text, the sub error code label and ":3".
            if (ret == 7) {
                dialog.setContent(getString(R.string.device_status_abnormal));
            } else {
                dialog.setContent(getString(R.string.tips_connect_fail) + getString(R.string.sub_error_code) + ":" + ret);
            }
            dialog.setShowCancel(false);
            dialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
                @Override
                public void onConfirm(CustomTipsDialog dialog) {
                    dialog.dismiss();
                    ActivityCollector.finishAll2();
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogUtils.e("low_", " dialog e:" + e.toString());
        }

    }

    /**
     * The flag is set before reconnecting so an offline, sleep or disconnect event during the new
     * attempt is handled again.
     */
    protected void reLoginAgain() {
        enableOfflineProcess = true;
        ReConnectManager.getInstance().lowPowerReconnAgain();
    }

    public static final String LOW_CMD_FAIL = "-1859583999";
    public static final String LOW_CMD_LESS_10 = "-1859583998";
    public static final String LOW_CMD_LESS_20 = "-1859583997";

    @Override
    public void onChargeStatus(boolean charge) {

    }


    @Override
    public void onOffline(int ret) {
        // The flag is not cleared here, so each offline event schedules its own relogin two
        // seconds later through mCmdHandler.
        if (enableOfflineProcess && isLowPower) {
            LogUtils.e("low_", "onOffline auto conn:" + ret);
            ReConnectManager.getInstance().logoutAndSetOffline();
            if (isShowReConnectLoading){
                showCommonDialog();
            }
            mCmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reLoginAgain();
                }
            }, 2000);

        }
    }

    @Override
    public void onLine() {
        LogUtils.e("low_", "onLine");
        // Registers this activity as the offline listener again once the device reports it is
        // online.
        DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
    }

    @Override
    public void onSCode() {
        LogUtils.e("low_", "onSCode");
        dismissCommonDialog();
        // 7 selects the device-abnormal message in showFailDialog.
        showFailDialog(7);
    }

    @Override
    public void onPositiveDisconnect() {
        // Clearing the flag first means repeated disconnect callbacks open only one dialog until
        // reLoginAgain runs.
        if (enableOfflineProcess) {
            enableOfflineProcess = false;
            LogUtils.e("low_", "onPositiveDisconnect");
            //避免反复重连
            whenDisconnect(false);
        }
    }

    @Override
    public void onReLoginSuccess() {
        LogUtils.e("low_", "onReLoginSuccess");
        dismissCommonDialog();

    }

    @Override
    public void onLowPowerLoginFail(int ret) {
        LogUtils.e("low_", "onReLoginFail");
        // Retries at once without touching the flag or showing any dialog.
        ReConnectManager.getInstance().lowPowerReconnAgain();

    }

    @Override
    public void onSleep() {
        // Same gate as onPositiveDisconnect: only the first sleep event shows the popup until the
        // user reconnects.
        if (enableOfflineProcess) {
            enableOfflineProcess = false;
            LogUtils.e("low_", "onSleep");
            showXt5HSleepPop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the wakeup callback so DeviceWakeupUtils keeps no reference to this finished
        // screen.
        DeviceWakeupUtils.getInstance().setmReConnWakeup(null);
    }

    /**
     * Built once on the first sleep event and reused afterwards.
     */
    private AOVLivePopupWindow sleepPop;

    private void showXt5HSleepPop() {
        if (sleepPop == null) {
            // onPlay dismisses the popup and reconnects like the dialog's confirm button; onExit
            // dismisses it and closes all activities.
            sleepPop = new AOVLivePopupWindow(mContext, mRootView, R.layout.popup_xt5h_sleep, new AOVLivePopupWindow.AOVLivePopListener() {
                @Override
                public void onPlay() {
                    sleepPop.dismissPopupWindow();
                    //重连
                    if (isShowReConnectLoading){
                        showCommonDialog();
                    }
                    reLoginAgain();
                }

                @Override
                public void onExit() {
                    sleepPop.dismissPopupWindow();
                    ActivityCollector.finishAll2();
                }
            });
            sleepPop.setTouchable(false);
            sleepPop.setAvoidNavigationBar(true);
            sleepPop.setDrawUnderSystemBars(true);
        }
        // Shown on the UI thread because onSleep can be called from a listener thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sleepPop.show();
            }
        });

    }


    /**
     * Defaults to true; when set false, reconnect paths skip showCommonDialog but still call
     * reLoginAgain.
     */
    private boolean isShowReConnectLoading = true;
    public void isShowReConnectLoading(boolean isShow) {
        isShowReConnectLoading = isShow;
    }
}

/*
 * Adds auto-reconnect and a 4G viewing-time limit to live views of devices that are not low power,
 * plus a helper that keeps a zoom tip clear of the zoom button. onCreate decides from the device
 * list whether this logic applies. initConstantElecOfflineCallback then registers the activity as
 * the stream-offline and reconnect listener and asks once for the network card type. On a 4G card
 * with a positive preview time, a Timer fires after that many minutes and shows a full-screen
 * limit dialog. onPause unregisters the listeners and cancels the timer, and onResume registers
 * them again only after the init call has run. An offline event logs out and logs in again 500 ms
 * later, and each reconnect attempt is shown as a count out of ReConnectManager.CONN_MAX.
 */
package com.velleno.p6slite.activity.lowpower.control;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.CommonFullDialog;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ConstantElecLiveReconnActivity extends LowPowerRootActivity implements ReConnectManager.LiveDisconnectListener {
    private static final String TAG = ConstantElecLiveReconnActivity.class.getSimpleName();
    /**
     * True only when the device is found in FList and is not flagged low power; every reconnect
     * and 4G branch below checks it.
     */
    private boolean isConstantElec = false;
    /**
     * Set before the query is sent, so the network card type is requested at most once per
     * activity, even if no success ever arrives.
     */
    private boolean isNetCardGet = false;
    /**
     * Minutes of 4G live viewing allowed before the limit dialog. It stays 0 for non-4G cards, and
     * at 0 no timer is ever created.
     */
    private int previewLiveTime = 0;
    /**
     * Set by initConstantElecOfflineCallback; onResume registers the listeners again only when
     * this is true.
     */
    protected boolean isReconnInit = false;
    /**
     * Only one timer is kept; createTimer cancels the old one before replacing it.
     */
    private Timer previewTimer;
    private CustomDialogFullScreen _4glimitDialog;

    /**
     * Each call adds another layout listener, and every layout of rootView runs
     * adjustZoomTipsPosition again.
     */
    protected void addZoomTipsPositionListener(View rootView, View zoomButton) {
        if (rootView == null || zoomButton == null) {
            return;
        }
        rootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                adjustZoomTipsPosition(rootView, zoomButton));
    }

    /**
     * Expects the first child of rootView to be a ViewGroup whose first child is the tip text.
     * Returns false when that structure is missing, the text is hidden, or either view is off
     * screen. Returns true otherwise, even when nothing had to move.
     */
    protected boolean adjustZoomTipsPosition(View rootView, View zoomButton) {
        if (!(rootView instanceof ViewGroup) || zoomButton == null) {
            return false;
        }
        ViewGroup rootGroup = (ViewGroup) rootView;
        if (rootGroup.getChildCount() == 0 || !(rootGroup.getChildAt(0) instanceof ViewGroup)) {
            return false;
        }
        ViewGroup container = (ViewGroup) rootGroup.getChildAt(0);
        if (container.getChildCount() == 0) {
            return false;
        }
        View textView = container.getChildAt(0);
        if (textView.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect textRect = new Rect();
        Rect zoomRect = new Rect();
        if (!textView.getGlobalVisibleRect(textRect) || !zoomButton.getGlobalVisibleRect(zoomRect)) {
            return false;
        }
        if (Rect.intersects(textRect, zoomRect)) {
            // Lifts the text so its bottom sits 8dp above the zoom button. Example: text bottom
            // 500px, zoom top 480px, 8dp = 16px at density 2, so adjust = 36 and the text moves up
            // 36px. The visible rects include translation, so the next layout finds no overlap and
            // does not move it again.
            float adjust = textRect.bottom - zoomRect.top + ScreenUtils.dip2px(mContext, 8);
            textView.setTranslationY(textView.getTranslationY() - adjust);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty mDid, or a device missing from FList, leaves isConstantElec false.
        if (!TextUtils.isEmpty(mDid)) {
            DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
            if (deviceInfo != null && !deviceInfo.isLowPower) {
                isConstantElec = true;
            }
        }
    }

    /**
     * On later calls, channel 0 restarts the timer from the stored minutes. Other channels, or a
     * non-4G card, start nothing.
     */
    public void getNetCardAfterStream(int channelID) {
        if (isNetCardGet && previewLiveTime > 0 && channelID == 0) {
            createTimer();
        }

        if (!isNetCardGet) {   //第一次获取网卡类型
            isNetCardGet = true;
            CmdNet cmdNet = new CmdNet(mCmdManager);
            cmdNet.getNetCardInfo(mDid, new CmdCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(String result, Intent intent) {
                    String netCardType = intent.getStringExtra("netcardType");
                    if (DeviceUtils.is4gNetCard(netCardType)) {
                        DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
                        // Takes the allowed minutes from the device entry; a missing or non-4G
                        // device keeps the value at 0.
                        previewLiveTime = OBS_PREFIX.checkBestPreviewTime(deviceInfo);
                        if (previewLiveTime > 0) {
                            createTimer();
                        }
                    }
                    return true;
                }
            });
        }
    }

    private void createTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        // TimerTask runs on the timer's own thread, so on4gPlayLimitTime is called there and only
        // the dialog is posted to the UI thread.
        previewTimer = new Timer();
        // The delay converts minutes to milliseconds, e.g. 5 minutes gives 5 * 60 * 1000 = 300000
        // ms.
        previewTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                on4gPlayLimitTime();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show4gLimitDialog();
                    }
                });

            }
        }, previewLiveTime * 60 * 1000);
    }

    /**
     * 播放低功耗设备的时候，需要注册播放断开广播，同时部分一次性的处理
     */
    public void initConstantElecOfflineCallback(int channelID) {
        LogUtils.e(TAG,"initConstantElecOfflineCallback");
        if (isConstantElec) {
            isReconnInit = true;
            // enableOfflineProcess gates onOffline, so offline events are ignored until the stream
            // has started.
            enableOfflineProcess = true;
            ReConnectManager.getInstance().setmLiveDisconnectListener(this);
            DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
            getNetCardAfterStream(channelID);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(TAG,"onPause");
        // Stops reacting to offline events while the activity is not in front. The cancelled timer
        // is not restarted by onResume, only by a later getNetCardAfterStream call on channel 0.
        if (isConstantElec) {
            enableOfflineProcess = false;
            ReConnectManager.getInstance().setmLiveDisconnectListener(null);
            DevicesManage.getInstance().regStreamOfflineListener(mDid, null);
            cancle4gTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requires the init call to have run, so pausing before the stream starts does not
        // register listeners early.
        if (isConstantElec && isReconnInit) {
            enableOfflineProcess = true;
            ReConnectManager.getInstance().setmLiveDisconnectListener(this);
            DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
        }
    }

    @Override
    public void onOffline(int seq) {
        super.onOffline(seq);
        if (enableOfflineProcess && isConstantElec) {
            LogUtils.e("low_","onOffline auto conn:" + seq);
            // Cancels the 4G timer and closes the limit dialog first, so the limit cannot fire
            // during reconnection.
            when4gLiveOffline();
            ReConnectManager.getInstance().logoutWithoutUnReg();
            // The 500 ms delay runs on mCmdHandler and calls this class's reLoginAgain, which sets
            // the cap to 30 attempts.
            mCmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reLoginAgain();
                }
            }, 500);
        }
    }

    protected void cancle4gTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
        }
    }

    /**
     * Sets the retry cap to one attempt and calls super directly, skipping the override below that
     * would reset it to 30.
     */
    public void reLoginAgainByLimit() {
        if (isConstantElec) {
            ReConnectManager.CONN_MAX = 1;
        }
        super.reLoginAgain();
    }

    /**
     * CONN_MAX is static, so the value set here also applies to any other user of ReConnectManager
     * until it is changed again.
     */
    @Override
    public void reLoginAgain() {
        if (isConstantElec) {
            ReConnectManager.CONN_MAX = 30;
        }
        super.reLoginAgain();
    }

    /**
     * 重连次数
     *
     * @param index
     */
    @Override
    public void onReconnTime(int index) {
        // Posts to the UI thread because the dialog touches views.
        runOnUiThread(() -> showConnTimeDialog(index));
    }

    @Override
    public void onLiveReOnLine() {
        LogUtils.e(TAG, "onLiveReOnLine");
        // After the stream comes back, registers the offline listener again so a later drop is
        // still caught.
        DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
    }

    @Override
    public void onLiveReLoginFail() {
        // Closes the attempt counter, then shows a failure dialog whose OK button finishes the
        // activity.
        if (timeDialog != null) timeDialog.dismiss();
        LogUtils.e(TAG, "onLiveReLoginFail");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFailedDialog();
            }
        });

    }

    @Override
    public void onLiveReLoginSuccess() {
        if (timeDialog != null) timeDialog.dismiss();
        LogUtils.e(TAG, "onLiveReLoginSuccess");
    }

    protected void when4gLiveOffline() {
        cancle4gTimer();
        if (_4glimitDialog != null && _4glimitDialog.isShowing()) {
            _4glimitDialog.dismiss();
        }
    }

    /**
     * Hook with an empty body here; it is called on the timer thread when the limit expires.
     */
    protected void on4gPlayLimitTime() {

    }

    /**
     * Hook with an empty body here; it is called after the user chooses to continue in the 4G
     * limit dialog.
     */
    protected void on4gPlayAgain() {

    }

    /**
     * Created on first use and reused for every attempt.
     */
    protected CommonFullDialog timeDialog;

    protected void showConnTimeDialog(int index) {
        if (timeDialog == null) {
            timeDialog = new CommonFullDialog(mContext, R.style.CommonDialogStyle, R.layout.dialog_live_reconn);
            timeDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            timeDialog.setCancelable(true);
            timeDialog.setCanceledOnTouchOutside(false);
            timeDialog.setOwnerActivity(this);
            // Consumes every key event, so Back does not close the dialog.
            timeDialog.setOnKeyListener((dialog, keyCode, event) -> {
                return true;
            });


            // These flags let touches outside the dialog reach the activity underneath.
            timeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            timeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        if (!timeDialog.isShowing()) {
            timeDialog.show();
        }

        TextView txtView = timeDialog.findViewById(R.id.progress_tv);
        // Shows the attempt as index out of the cap, e.g. attempt 3 with a cap of 30 shows
        // "(3/30)" after the reconnect text.
        txtView.setText(mContext.getString(R.string.ctxReconnect) + "(" + index + "/" + ReConnectManager.CONN_MAX + ")");
    }

    protected void dismissConnTimeDialog() {
        if (timeDialog != null && timeDialog.isShowing()) {
            timeDialog.dismiss();
        }
    }

    protected void showFailedDialog() {
        // Has a single confirm button, and confirming finishes this activity.
        CustomTipsDialog customTipsDialog = new CustomTipsDialog(mContext);
        customTipsDialog.setTitle(mContext.getString(R.string.link_dialog_Unfortunately));
        customTipsDialog.setContent(mContext.getString(R.string.reconn_fail));
        customTipsDialog.setConfirm(mContext.getString(R.string.ok));
        customTipsDialog.setShowCancel(false);
        customTipsDialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomTipsDialog dialog) {
                dialog.dismiss();
                finish();
            }

        });
        customTipsDialog.show();
    }

    private void show4gLimitDialog() {
        // Built once; later limits reuse the same full-screen, non-cancelable dialog.
        if (_4glimitDialog == null) {
            _4glimitDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
            _4glimitDialog.setCanceledOnTouchOutside(false);
            _4glimitDialog.setCancelable(false);
            final Window window = _4glimitDialog.getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0x0);
            }
        }

        _4glimitDialog.show();
        // The click listeners are set again on every show, which replaces the earlier ones.
        TextView cancle = _4glimitDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView ok = _4glimitDialog.findViewById(R.id.dialog_4g_limit_goon);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back choice calls ActivityCollector.finishAll2 before closing the dialog.
                ActivityCollector.finishAll2();
                _4glimitDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuing does not restart the timer here; any restart is left to
                // on4gPlayAgain.
                _4glimitDialog.dismiss();
                on4gPlayAgain();
            }
        });

    }

}

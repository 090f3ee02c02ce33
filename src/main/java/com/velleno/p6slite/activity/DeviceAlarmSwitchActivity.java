/*
 * Settings screen for the push alarms of one device, given by the "did" extra. The push switch and
 * its label share one click handler: subscribing starts at once, while unsubscribing asks for
 * confirmation first. Both go through changeSubscription, which runs a DevSubManager request on
 * its own CmdManager. After a request ends, the subscribed state is re-read from DeviceUtils.isSub
 * rather than taken from the callback, and isSubscriptionChanging keeps the controls disabled
 * while a request runs. When is_open_cloud_msg is set, ReportPushStrategyController drives the
 * daily, weekly and monthly report switches; otherwise that block is hidden.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.activity.controller.subscribe.ReportPushStrategyController;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.component.SwitchView;

public class DeviceAlarmSwitchActivity extends BaseActivity {
    /**
     * Created anew for each subscription change and unregistered in onPause.
     */
    private CmdManager subCmdManager;
    private String lang ;
    private ReportPushStrategyController reportPushStrategyController;
    /**
     * isSubscriptionChanging is true from changeSubscription until a final callback, and it blocks
     * further clicks. isSubscribed mirrors DeviceUtils.isSub for curDid.
     */
    private boolean isOpenAi,isSubscribed,isSubscriptionChanging;
    private SwitchView switchWeekNotice,switchMonthNotice,switchDailyNotice;
    private View tvNoticeTxt, llNotice;
    private String curDid = "";
    private TextView tv_push;
    private Switch push_switch;
    private CustomDialog dialog;
    /**
     * Keeps SUB_SUCCESS to at most one broadcast per screen instance, even when both the middle
     * and the final success callbacks fire.
     */
    private boolean hasSentSubSuccessBroadcast;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_alarm_switch;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // The default status bar view is removed, and ImmersionBar then sets a white status bar to
        // match the white title.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        push_switch = findViewById(R.id.push_switch);
        tv_push = findViewById(R.id.tv_push);
        switchDailyNotice = findViewById(R.id.switch_daily_notice);
        switchWeekNotice = findViewById(R.id.switch_week_notice);
        switchMonthNotice = findViewById(R.id.switch_month_notice);
        tvNoticeTxt = findViewById(R.id.tv_notice_txt);
        llNotice = findViewById(R.id.ll_notice);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(getResources().getString(R.string.set),getResources().getColor(R.color.color_passenger_flow_tv),18);
        lang = LanguageTypeUtils.getSubLanguage(this);
        curDid = getIntent().getStringExtra("did");
        isOpenAi = getIntent().getBooleanExtra("is_open_cloud_msg",false);
        // An empty or missing did counts as not subscribed, and the click handler then ignores
        // every click.
        isSubscribed = !TextUtils.isEmpty(curDid) && DeviceUtils.isSub(this, curDid);
        if (isOpenAi){
            reportPushStrategyController = new ReportPushStrategyController(this,switchDailyNotice,switchWeekNotice,switchMonthNotice);
            reportPushStrategyController.initData(); // 初始化策略
        }else {
            llNotice.setVisibility(View.GONE);
            tvNoticeTxt.setVisibility(View.GONE);
        }
        // 渲染当前订阅状态
        renderSubscriptionState();

        View.OnClickListener switchClickListener = view -> {
            // Clicks during a running request are dropped, so a second request cannot start before
            // the first ends.
            if (isSubscriptionChanging || TextUtils.isEmpty(curDid)) return;
            if (isSubscribed){
                showUnsubscribeDialog();
            }else {
                // If the device is not found in FList, the click does nothing. On the China
                // server, a device with power status 0 is refused with a toast before any request
                // is sent.
                DeviceInfo device = FList.getInstance().getDevice(curDid);
                if (device != null) {
                    if (ErpCustom.isServerChina()) {
                        if (device.getPowerStatus() == 0){
                            ToastUtil.showToast(this, getString(R.string.device_shutdown_current));
                            return;
                        }
                    }
                    changeSubscription(true);
                }
            }
        };
        tv_push.setOnClickListener(switchClickListener);
        push_switch.setOnClickListener(switchClickListener);
    }

    private void showUnsubscribeDialog() {
        // The switch is unchecked and locked while the dialog is up. Because the dialog is not
        // cancelable, one of its two buttons must run, and cancel restores the switch from
        // isSubscribed.
        push_switch.setChecked(false);
        setSubscriptionControlsEnabled(false);
        dialog = new CustomDialog(this);
        dialog.setContent(getString(R.string.cloud_tip_content));
        dialog.setTitle(getString(R.string.cloud_tip_title));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
                renderSubscriptionState();
            }

            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                changeSubscription(false);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void changeSubscription(final boolean subscribe) {
        isSubscriptionChanging = true;
        // The switch shows the requested state at once, and renderSubscriptionState corrects it if
        // the request fails.
        push_switch.setChecked(subscribe);
        setSubscriptionControlsEnabled(false);
        showCommonDialog();
        // A new CmdManager replaces the field on each call, so onPause unregisters only the most
        // recent one.
        subCmdManager = new CmdManager();
        subCmdManager.regReceiver(DeviceAlarmSwitchActivity.this, DevSubManager.ACTIONS);
        DevSubManager subManager = new DevSubManager(this, subCmdManager, lang, new OnSubResult() {
            @Override
            public void onSubError(int type) {
                finishSubscriptionChange(false);
                ToastUtil.showToast(DeviceAlarmSwitchActivity.this, getString(R.string.defense_failure));
            }

            @Override
            public void onUnSubError() {
                LogUtils.e("sub_", "onUnSubError type:" );
                finishSubscriptionChange(false);
                ToastUtil.showToast(DeviceAlarmSwitchActivity.this, getString(R.string.failure__withdrawal));
            }

            @Override
            public void onSubSuccess(int type) {
                finishSubscriptionChange(true);
            }

            @Override
            public void onUnSubSuccess() {
                LogUtils.e("sub_", "onUnSubSuccess type:" );
                dismissCommonDialog();
                isSubscriptionChanging = false;
                // Here the screen closes instead of re-rendering. The UN_SUB_SUCCESS broadcast
                // carries the did, and setResult(-1) is RESULT_OK for the caller.
                isSubscribed = DeviceUtils.isSub(DeviceAlarmSwitchActivity.this, curDid);
                push_switch.setChecked(isSubscribed);
                Intent intent = new Intent();
                intent.putExtra("DID", curDid);
                intent.setAction("UN_SUB_SUCCESS");
                MyApplication.app.sendBroadcast(intent);
                ToastUtil.showToast(DeviceAlarmSwitchActivity.this,getString(R.string.successful_withdrawal));
                setResult(-1);
                DeviceAlarmSwitchActivity.this.finish();
            }

            @Override
            public void onMiddleSubSuccess() {
                // Reports success early, but notifySubscribeSuccess still requires isSubscribed to
                // be true and the one-shot flag to be clear.
                notifySubscribeSuccess();
            }

            @Override
            public void onTimeout() {
                finishSubscriptionChange(false);
                ToastUtil.showToast(DeviceAlarmSwitchActivity.this, getString(R.string.request_timeout));
            }
        });
        subManager.startSub(curDid, subscribe);
    }

    private void finishSubscriptionChange(boolean subscribeSuccess) {
        dismissCommonDialog();
        isSubscriptionChanging = false;
        // The stored subscription state decides the switch. A success callback that did not update
        // storage therefore leaves the switch off and sends no broadcast.
        isSubscribed = DeviceUtils.isSub(this, curDid);
        renderSubscriptionState();
        if (subscribeSuccess && isSubscribed) {
            notifySubscribeSuccess();
        }
    }

    private void notifySubscribeSuccess() {
        // Both conditions must pass: the device must be subscribed, and no SUB_SUCCESS may have
        // been sent yet from this screen.
        if (!isSubscribed || hasSentSubSuccessBroadcast) return;
        hasSentSubSuccessBroadcast = true;
        Intent intent = new Intent("SUB_SUCCESS");
        intent.putExtra("DID", curDid);
        MyApplication.app.sendBroadcast(intent);
    }

    private void renderSubscriptionState() {
        push_switch.setChecked(isSubscribed);
        // Controls are enabled only when no request is running, so calling this mid-request keeps
        // them locked.
        setSubscriptionControlsEnabled(!isSubscriptionChanging);
    }

    private void setSubscriptionControlsEnabled(boolean enabled) {
        push_switch.setEnabled(enabled);
        tv_push.setEnabled(enabled);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is only registered after the first subscription change, so the manager can
        // still be null here.
        if (subCmdManager != null){
            subCmdManager.unRegReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The report controller exists only when is_open_cloud_msg was set.
        if (reportPushStrategyController != null){
            reportPushStrategyController.release();
        }
    }
}

/*
 * Drives the no-recording and cloud-purchase overlay of cloud playback. initView finds the buy
 * button, tips icon, help link, notice text and both time lines. initData wires their clicks to
 * the purchase web page or a help dialog and reports exposure of the buy button. AiotObsPlayer
 * calls showObsTips after a null record list and clear when records arrive. Each of the three
 * public methods posts its work onto noPlaybackControl, so it runs on the UI thread and needs
 * initView to have found that view first.
 */
package com.velleno.p6slite.playback.aiot.obs.controller;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.ProblemFeedbackWebActivity;
import com.velleno.p6slite.dialog.CallServiceDialog;
import com.velleno.p6slite.helper.CloudUpgradeManager;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.controller.BaseAiotPlaybackController;
import com.velleno.p6slite.umeng.qtconfig.PlaybackEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.SimpleDialogShowUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZFTimeLineView;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;

public class AiotObsErrorController extends BaseAiotPlaybackController {

    private TextView mDataContent;
    private TextView mDataHelp;
    private LinearLayout cloudOpenLayout;

    private LinearLayout noPlaybackControl;

    private CloudUpgradeManager cloudUpgradeManager;

    CallServiceDialog callServiceDialog;

    // 时间条
    protected ZFTimeLineView mTimeLineView;
    // 横屏时间条
    protected ZFTimeLineView mTimeLineLandView;
    // 倍率
    protected View img1X;
    // 横屏切换
    protected View imgLand;

    private View btnBuyObs;
    private View imgObsTips;

    public AiotObsErrorController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        // The casts require these ids to be LinearLayout and TextView in the layout, or a
        // ClassCastException follows. btnBuyObs, imgObsTips and mDataHelp are null-checked later,
        // while the other views are used unchecked in showObsTips.
        cloudOpenLayout = (LinearLayout) findViewById(R.id.linear_buy_obs);
        noPlaybackControl = (LinearLayout) findViewById(R.id.no_playback_control);
        mDataContent = (TextView) findViewById(R.id.tv_data_content);
        mDataHelp = (TextView) findViewById(R.id.tv_data_help);
        mTimeLineView = (ZFTimeLineView) findViewById(R.id.timeLineView);
        mTimeLineLandView = (ZFTimeLineView) findViewById(R.id.time_line_land_view);
        img1X = (View) findViewById(R.id.img_1x);
        imgLand = (View) findViewById(R.id.img_full_screen);
        btnBuyObs = findViewById(R.id.playback_cloud_open);
        imgObsTips = findViewById(R.id.img_obs_tips);
    }

    @Override
    protected void initData() {
        super.initData();
        // The firmware update list is only handed over when the device info carries a non-empty
        // one, but initFirmwareUpdate runs either way. The help dialog's upgrade action later uses
        // this manager.
        cloudUpgradeManager = new CloudUpgradeManager(mContext, mDid, 0, mCmdManager);
        if(null != mDeviceInfo && null != mDeviceInfo.updateList && mDeviceInfo.updateList.size() > 0) {
            cloudUpgradeManager.setList(mDeviceInfo.updateList);
        }
        cloudUpgradeManager.initFirmwareUpdate();
        if(null != btnBuyObs) {
            // The buy button and the tips icon open the same web page with did, OBS_TYPE 0 and
            // request code 999. Only the buy button also logs a click event. Nothing opens when
            // mPlaybackActivity is null.
            btnBuyObs.setOnClickListener(v -> {
                PlaybackEventUtil.playbackObsCsClickEvent("立即开通");
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("OBS_TYPE", 0);
                QtPageUtil.collectRefPageName(intent, "replay_pg");
                if(null != mPlaybackActivity) {
                    mPlaybackActivity.startActivityForResult(intent, 999);
                }
            });
        }
        if(null != imgObsTips) {
            imgObsTips.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("OBS_TYPE", 0);
                QtPageUtil.collectRefPageName(intent, "replay_pg");
                if(null != mPlaybackActivity) {
                    mPlaybackActivity.startActivityForResult(intent, 999);
                }
            });
        }
        if(null != mDataHelp) {
            mDataHelp.setOnClickListener(v -> {
                showNoDataHelpDialog();
            });
        }
        initQtEvent();
    }

    private void initQtEvent() {
        if(null != btnBuyObs) {
            // Besides the standard exposure event, the callback sends a custom event each time the
            // tracker reports the button as seen.
            PlaybackEventUtil.replayCloudCsExpEvent(btnBuyObs, mDeviceInfo, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                @Override
                public void onExposure(View view) {
                    PlaybackEventUtil.customReplayCloudCsExpEvent(mDeviceInfo);
                }
            }).build());
        }
    }

    /**
     * The help dialog has two actions, and each first dismisses it. Upgrade starts the firmware
     * upgrade through cloudUpgradeManager; the phone action opens the feedback web page via
     * showCallDialog.
     */
    private void showNoDataHelpDialog() {
        SimpleDialogShowUtil dialogShowUtil = new SimpleDialogShowUtil(mContext);
        dialogShowUtil.showDevOfflineHelpDialog();
        dialogShowUtil.setOnCloudClickListener(new SimpleDialogShowUtil.OnCloudClick() {
            @Override
            public void onUpgradeCallback() {
                dialogShowUtil.dismissDialog();
                cloudUpgradeManager.clickUpgrade();
            }

            @Override
            public void onPhoneCallback() {
                dialogShowUtil.dismissDialog();
                showCallDialog();
            }
        });
    }

    private void showCallDialog() {
        ProblemFeedbackWebActivity.start(mContext, mDeviceInfo);
    }

    /**
     * Returns true only when call permission is already held. Otherwise it requests permission and
     * returns false at once; the grant result is handled later in the callback, which dismisses
     * callServiceDialog and dials only when permission is granted.
     */
    private boolean startCheckCallPermission() {
        boolean hasPermission = PermissionUtils.hasCallPhonePermission((FragmentActivity) mContext);
        if (hasPermission) { //有权限，直接拨打电话
            return true;
        } else {  //申请拨打电话权限
            PermissionUtils.checkCallPhonePermission((FragmentActivity) mContext, isGranted -> {
                callServiceDialog.dismissDialog();
                if (isGranted) {
                    callPhone();
                }
            });
        }
        return false;
    }

    private void callPhone() {
        Intent intent = new Intent();// 创建打电话的意图
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call
        // itself.
        intent.setAction(Intent.ACTION_DIAL); // 设置打电话的动作
        intent.setData(Uri.parse("tel:4000000000")); // 设置打电话的数据
        mContext.startActivity(intent);
    }

    public void showObsTips(int type) {
        // When the device does not allow buying cloud in playback, any type is forced to 0, the
        // plain no-video notice; for example, type 3 becomes 0. finalType exists because the
        // posted lambda needs an effectively final copy.
        if(!DeviceUtils.enableBuyCloudInPlayback(mDeviceInfo)) {
            type = 0;
        }
        int finalType = type;
        noPlaybackControl.post(() -> {
            dismissCommonDialog();
            // Before the cloud panel for finalType is drawn, this hides every monitor's loading
            // spinner and the monitor view, the speed and fullscreen buttons and the help link,
            // and empties both time lines.
            if(null != monitorView) {
                for (EasyMonitorView monitor : monitorView.getRealMonitorMap().values()) {
                    monitor.showLoadingProgressBar(false);
                }
                UIUtils.setVisibility(monitorView, false);
            }
            img1X.setVisibility(View.GONE);
            imgLand.setVisibility(View.GONE);
            mDataHelp.setVisibility(View.GONE);
            mTimeLineView.clearTimeLine();
            mTimeLineLandView.clearTimeLine();
            CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, finalType);
            // Only type 0 adds the no-video text and the no-data panel; other types show only what
            // showNoDataView draws.
            if (finalType == 0) {
                mDataContent.setVisibility(View.VISIBLE);
                mDataContent.setText(mContext.getString(R.string.playback_sd_no_video));
                ViewControlUtil.showNoDataView(true, noPlaybackControl, mDataHelp, 2);
            }
        });
    }

    public void hideSdcardTips()  {
        noPlaybackControl.post(() -> noPlaybackControl.setVisibility(View.GONE));
    }

    /**
     * Reverses the visibility changes of showObsTips: the monitors are shown again and both the
     * no-data and cloud panels are hidden. The time lines are not refilled here.
     */
    public void clear() {
        noPlaybackControl.post(() -> {
            if(null != monitorView) {
                UIUtils.setVisibility(monitorView, true);
            }
            UIUtils.setVisibility(noPlaybackControl, false);
            UIUtils.setVisibility(cloudOpenLayout, false);
        });
    }

}

/*
 * Manages the error and empty states of the SD-card playback screen. initView binds the panel,
 * text, timeline and button views, and initData attaches the cloud-purchase click handler and its
 * exposure tracking. showSdcardTips either shows a plain tip, or, for the insert-SD tip on a
 * cloud-capable device, first asks ObsStatusManager for a status and then picks between the
 * cloud-purchase layout and the insert-SD panel. Both show and hide run their view changes through
 * noPlaybackControl.post, and they use the views bound in initView, so initView must have run
 * first.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.helper.ObsStatusManager;
import com.velleno.p6slite.interfaces.ObsStatusCallback;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.umeng.qtconfig.PlaybackEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZFTimeLineView;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;

public class AiotSDCardErrorController extends BaseAiotPlaybackController {

    private LinearLayout cloudOpenLayout;
    private LinearLayout noPlaybackControl;
    private TextView mDataContent;
    private TextView mDataHelp;
    protected ZFTimeLineView mTimeLineView;
    protected ZFTimeLineView mTimeLineLandView;
    protected View img1X;
    protected View imgLand;
    protected View btnBuyObs;

    public AiotSDCardErrorController(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        cloudOpenLayout = findViewById(R.id.linear_buy_obs);
        noPlaybackControl = findViewById(R.id.no_playback_control);
        mDataContent = findViewById(R.id.tv_data_content);
        mDataHelp = findViewById(R.id.tv_data_help);
        mTimeLineView = findViewById(R.id.timeLineView);
        mTimeLineLandView = findViewById(R.id.time_line_land_view);
        img1X = findViewById(R.id.img_1x);
        imgLand = findViewById(R.id.img_full_screen);
        btnBuyObs = findViewById(R.id.playback_cloud_open);
    }

    @Override
    protected void initData() {
        super.initData();
        // The button is optional in the layout, so both the click handler and the exposure
        // tracking are attached only when it was found.
        if (btnBuyObs != null) {
            btnBuyObs.setOnClickListener(v -> {
                PlaybackEventUtil.playbackCardCsClickEvent("\u7acb\u5373\u5f00\u901a");

                // The device id and OBS_TYPE 0 go to the purchase page, and the result comes back
                // to the playback activity under request code 999. Without an activity, the click
                // only records the event.
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("OBS_TYPE", 0);
                QtPageUtil.collectRefPageName(intent, "replay_pg");
                if (mPlaybackActivity != null) {
                    mPlaybackActivity.startActivityForResult(intent, 999);
                }

            });
            initQtEvent();
        }
    }

    private void initQtEvent() {
        if (btnBuyObs != null) {
            // Registers exposure tracking for the button, and the callback sends a second, custom
            // exposure event each time the button is reported as seen.
            PlaybackEventUtil.replayCardCsExpEvent(btnBuyObs, mDeviceInfo, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                @Override
                public void onExposure(View view) {
                    PlaybackEventUtil.customReplayCardCsExpEvent(mDeviceInfo);
                }
            }).build());
        }
    }


    public void showSdcardTips(int tips) {
        // Only the insert-SD tip on a device that supports cloud and allows buying it in playback
        // takes the asynchronous cloud path. Every other tip, including disk statuses passed in
        // from the player, goes to the plain panel.
        if (R.string.pls_insert_sd == tips
                && DeviceUtils.getSupportCloud(mDeviceInfo)
                && DeviceUtils.enableBuyCloudInPlayback(mDeviceInfo)) {
            showCloudWhenNoSD();
        } else {
            // Callers run in command callbacks, so the view changes are posted to the view's
            // message queue.
            noPlaybackControl.post(() -> {
                dismissCommonDialog();
                if (monitorView != null) {
                    // Stops the loading spinner on every monitor, because no video will arrive
                    // while the tip is shown.
                    for (EasyMonitorView easyMonitorView : monitorView.getRealMonitorMap().values()) {
                        easyMonitorView.showLoadingProgressBar(false);
                    }
                }
                img1X.setVisibility(View.GONE);
                imgLand.setVisibility(View.GONE);
                mDataHelp.setVisibility(View.GONE);
                noPlaybackControl.setVisibility(View.VISIBLE);
                // tips is used as a string resource id, so any value a caller passes must be a
                // valid resource.
                mDataContent.setText(tips);
                UIUtils.setVisibility(monitorView, false);
                // Clears both timelines so that record bars from an earlier query don't stay next
                // to the error tip.
                mTimeLineView.clearTimeLine();
                mTimeLineLandView.clearTimeLine();
            });
        }
    }

    private void showCloudWhenNoSD() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String userName = sharedPreferences.getString("username", "");
        // The user id is stored under a key built from the saved username, and it is -1 when no
        // such entry exists.
        long userId = sharedPreferences.getLong(userName + "_userId", -1);
        int supportSD = 1;
        ObsStatusManager statusManager = new ObsStatusManager(userId, mDid, "", supportSD);
        // The status arrives in a callback, so the view work below is posted back to the UI queue.
        statusManager.getObsStatusFromSdcard(mDeviceInfo.deviceId, new ObsStatusCallback() {
            @Override
            public void onResult(int status) {
                noPlaybackControl.post(() -> {

                    // Statuses 1 and 3 show the cloud-open view with mode 4. Any other status
                    // falls back to the insert-SD text and the no-data panel with mode 3.
                    if (1 == status || 3 == status) {
                        CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, 4);
                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        mDataContent.setText(mContext.getResources().getString(R.string.pls_insert_sd));
                        UIUtils.setVisibility(monitorView, false);
                        ViewControlUtil.showNoDataView(false, noPlaybackControl, mDataHelp, 3);
                    }
                    // Both branches stop the spinners and hide the 1x and full-screen buttons, the
                    // same as the plain-tip path.
                    if (monitorView != null) {
                        for (EasyMonitorView easyMonitorView : monitorView.getRealMonitorMap().values()) {
                            easyMonitorView.showLoadingProgressBar(false);
                        }
                    }
                    img1X.setVisibility(View.GONE);
                    imgLand.setVisibility(View.GONE);
                });
            }
        });
    }

    public void hideSdcardTips() {
        // Posting puts the hide after any show already queued. A cloud-status result that arrives
        // later can still post a new show after it.
        noPlaybackControl.post(() -> {
            UIUtils.setVisibility(noPlaybackControl, false);
            UIUtils.setVisibility(cloudOpenLayout, false);
        });
    }
}

/*
 * Shows and hides the playback screen's messages about memory-card problems and, where the device
 * allows it, a panel that offers cloud storage. initView looks up every view the other methods
 * touch, so it must run before showSdcardTips or hideSdcardTips. initData wires the open-now
 * button and its exposure tracking. showSdcardTips either hands off to an asynchronous
 * cloud-status query or clears the playback area and shows the given message. All view changes are
 * posted to noPlaybackControl, so they run on the UI thread whatever thread calls in.
 */
package com.velleno.p6slite.playback.controller.sdcard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.helper.ObsStatusManager;
import com.velleno.p6slite.interfaces.ObsStatusCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.controller.BasePlaybackController;
import com.velleno.p6slite.umeng.qtconfig.PlaybackEventUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZFTimeLineView;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;

/**
 * 内部存储异常类
 */
public class SDCardErrorController extends BasePlaybackController{

    /**
     * Holds the no-playback message, and its post queue carries every UI update made by this
     * class.
     */
    private LinearLayout noPlaybackControl;
    private TextView mDataContent;
    private TextView mDataHelp;

    /**
     * Video surface, hidden with its loading spinner stopped whenever a card message is shown.
     */
    protected EasyMonitorView monitorView;

    /**
     * Stays null when the layout has no open-now button; initData then attaches neither a click
     * handler nor exposure tracking.
     */
    protected View btnBuyObs = null;
    /**
     * 没有回放数据时布局
     */
    private LinearLayout cloudOpenLayout;

    /**
     * Playback size toggles, hidden while a message is shown.
     */
    protected View img1X;
    protected View imgLand;

    /**
     * Both timelines are emptied when a message is shown, so old record segments do not stay on
     * screen.
     */
    protected ZFTimeLineView mTimeLineView;
    protected ZFTimeLineView mTimeLineLandView;
    public SDCardErrorController(View rootView, CmdManager mCmdManager, Handler mCmdHandler, String did) {
        super(rootView,mCmdManager,mCmdHandler,did);
    }

    @Override
    protected void initView() {
        super.initView();
        cloudOpenLayout  = (LinearLayout) findViewById(R.id.linear_buy_obs);
        noPlaybackControl = (LinearLayout) findViewById(R.id.no_playback_control);
        mDataContent = (TextView) findViewById(R.id.tv_data_content);
        mDataHelp = (TextView) findViewById(R.id.tv_data_help);
        mTimeLineView = (ZFTimeLineView) findViewById(R.id.timeLineView);
        monitorView = (EasyMonitorView) findViewById(R.id.playback_monitor);
        mTimeLineLandView = (ZFTimeLineView) findViewById(R.id.time_line_land_view);
        img1X = findViewById(R.id.img_1x);
        imgLand = findViewById(R.id.img_full_screen);

        btnBuyObs = findViewById(R.id.playback_cloud_open);
    }

    @Override
    protected void initData() {
        super.initData();
        if(btnBuyObs != null){
            // A click logs an analytics event, then opens ObsOfflineWebviewActivity for this
            // device with OBS_TYPE 0 and request code 999. Nothing opens if mPlaybackActivity is
            // null.
            btnBuyObs.setOnClickListener(view -> {
                PlaybackEventUtil.playbackCardCsClickEvent("立即开通");
                Intent intent = new Intent(mContext,ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("OBS_TYPE", 0);
                if(mPlaybackActivity!=null){
                    mPlaybackActivity.startActivityForResult(intent, 999);
                }
            });
            initQtEvent();
        }
    }

    private void initQtEvent() {
        //购买obs 体验卡云存储曝光
        if(btnBuyObs != null){
            // When the analytics library reports the button as exposed, this callback sends a
            // custom exposure event with the device info. The button is then registered for
            // exposure tracking with this config.
            QTExposureConfig qtExposureConfig = new QTExposureConfig.Builder()
                    .setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View view) {
                            PlaybackEventUtil.customReplayCardCsExpEvent(mDeviceInfo);
                        }
                    }).build();
            PlaybackEventUtil.replayCardCsExpEvent(btnBuyObs,mDeviceInfo,qtExposureConfig);
        }
    }

    /**
     * textId is a string resource id. Only the insert-card message takes the cloud branch, and
     * only on a device that both supports cloud storage and allows buying it in playback. Any
     * other id, such as lack_of_resources, goes straight to the generic message below.
     */
    public void showSdcardTips(int textId) {
        //支持云存储并且可以购买云存储的
        //没有云存储的没有必要显示引导Layout
        if(textId==R.string.pls_insert_sd
                && DeviceUtils.getSupportCloud(mDeviceInfo)
                && DeviceUtils.enableBuyCloudInPlayback(mDeviceInfo)){
            showCloudWhenNoSD();
            return;
        }
        // Dismisses any dialog and stops the spinner. It then hides the size toggles, help text
        // and video, shows the message and empties both timelines.
        noPlaybackControl.post((Runnable) () -> {
            dismissCommonDialog();

            if (monitorView != null) {
                monitorView.showLoadingProgressBar(false);
            }

            img1X.setVisibility(View.INVISIBLE);
            imgLand.setVisibility(View.GONE);
            mDataHelp.setVisibility(View.GONE);
            noPlaybackControl.setVisibility(View.VISIBLE);
            mDataContent.setText(textId);
            UIUtils.setVisibility(monitorView, false);
            mTimeLineView.clearTimeLine();
            mTimeLineLandView.clearTimeLine();
        });
    }

    /**
     * Reads the saved username and that user's id (-1 if none is stored) from default shared
     * preferences. It then asks ObsStatusManager for this device's cloud status, and the UI change
     * depends on the reply.
     */
    private void showCloudWhenNoSD() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String userName = preferences.getString("username", "");
        long curUserId = preferences.getLong(userName + "_userId",-1);
        ObsStatusManager obsStatusManager = new ObsStatusManager(curUserId, mDid, "",Integer.parseInt("1"));
        obsStatusManager.getObsStatusFromSdcard(mDeviceInfo.deviceId, new ObsStatusCallback() {
            @Override
            public void onResult(int status) {
                noPlaybackControl.post((Runnable) () -> {
                    // Status 1 or 3 shows the cloud-open panel. Any other status shows the
                    // insert-card text and help through the no-data view. Either way, the spinner
                    // stops and both size toggles become GONE.
                    if (1 == status || 3 == status) {
                        CloudOpenViewControl.showNoDataView(mContext,cloudOpenLayout,4);
                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        mDataContent.setText(mContext.getResources().getString(R.string.pls_insert_sd));
                        UIUtils.setVisibility(monitorView, false);
                        ViewControlUtil.showNoDataView(false,noPlaybackControl,mDataHelp,3);
                    }
                    if (monitorView != null) {
                        monitorView.showLoadingProgressBar(false);
                    }

                    img1X.setVisibility(View.GONE);
                    imgLand.setVisibility(View.GONE);
                });
            }
        });

    }

    /**
     * Hides both the message container and the cloud panel. SDCardPlayer calls this once a day
     * query returns records.
     */
    public void hideSdcardTips() {
        noPlaybackControl.post(()->{
            UIUtils.setVisibility(noPlaybackControl,false);
            UIUtils.setVisibility(cloudOpenLayout,false);
        });
    }


}

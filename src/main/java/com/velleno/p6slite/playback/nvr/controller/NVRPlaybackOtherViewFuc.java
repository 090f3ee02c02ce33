/*
 * Drives the top bar, channel picker and navigation buttons of the recorder playback screen.
 * initView binds the views, hides the cloud-mode button, adds a dropdown arrow to the storage
 * button and registers exposure analytics. initData builds one SelectBean per channel, labelled
 * "[Dn]" and marked disconnected; two asynchronous lookups later append channel names and set
 * connection status on those same beans. Picking an entry in the popup updates the button label
 * and reports the index to the activity through onChangeNvrChannel. The full-screen, back and
 * download buttons rotate or close the host activity or open record screens, with recording state
 * as a guard.
 */
package com.velleno.p6slite.playback.nvr.controller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.CloudRecordActivity;
import com.velleno.p6slite.activity.RemoteRecordActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.playback.controller.PlaybackOtherViewFuc;
import com.velleno.p6slite.popupwindow.SelectNVRNameNewPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.PlaybackEventUtil;
import com.velleno.p6slite.utils.ChannalStatusInfo;
import com.velleno.p6slite.utils.NVRNameListUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NVRPlaybackOtherViewFuc extends PlaybackOtherViewFuc {
    /**
     * Zero-based channel index that matches positions in mList, because the popup's selected index
     * is passed on as the channel.
     */
    protected int mChannel = 0;

    /**
     * Filled only when the device reports more than one channel. With a single channel it stays
     * empty, and the popup has nothing to pick.
     */
    protected List<SelectBean> mList = new ArrayList<>();
    private SelectNVRNameNewPopupWindow selectPopupWindow;

    public NVRPlaybackOtherViewFuc(View view, CmdManager cmdManager, Handler cmdHandler, String did, int channel) {
        super(view, cmdManager, cmdHandler, did);
        mChannel = channel;
    }

    @Override
    protected void initView() {
        super.initView();
        btnSdcard = findViewById(R.id.tv_sdcard);
        btnObs = findViewById(R.id.tv_obs);
        lineRecordType = findViewById(R.id.linear_select_record);
        ivFullScreen = findViewById(R.id.img_full_screen);
        ivBack = findViewById(R.id.btn_back);
        ivLandBack = findViewById(R.id.btn_land_back);
        ivDownload = findViewById(R.id.img_download);

        btnObs.setVisibility(View.GONE);
        btnSdcard.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.arraw_down), null);

        initQtEvent();
    }

    private void initQtEvent() {
        PlaybackEventUtil.replayTopExpEvent("卡回放", "卡回放", mDeviceInfo, btnSdcard, new QTExposureConfig.Builder()
                .setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        PlaybackEventUtil.customReplayTopExpEvent("卡回放", "卡回放", mDeviceInfo);
                    }
                })
                .build()
        );

        View rlCloudStore = findViewById(R.id.rl_cloud_store);
        // Exposure for the cloud-store icon is registered only when the layout contains that view.
        if (rlCloudStore != null) {
            PlaybackEventUtil.replayTopExpEvent("云存（未开通）云朵图标", "卡回放", mDeviceInfo, rlCloudStore, new QTExposureConfig.Builder()
                    .setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View view) {
                            PlaybackEventUtil.customReplayTopExpEvent("云存（未开通）云朵图标", "卡回放", mDeviceInfo);
                        }
                    })
                    .build()
            );
        }
    }

    @Override
    public void showFullScreen(boolean show) {
        // View.post runs the change on the UI thread, so this method can be called from any
        // thread.
        ivFullScreen.post(() -> {
            UIUtils.setVisibility(ivFullScreen, show);
        });
    }

    @Override
    protected void initData() {
        super.initData();

        getNvrInfo();

        btnSdcard.setOnClickListener(v -> {
            showNameListPopupWindow();

        });

        ivFullScreen.setOnClickListener(v -> {
            // Full screen is refused while recording. It switches to landscape only when playback
            // is running and the host activity is set.
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }

            if (isPlaying() && mPlaybackActivity != null) {
                mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        ivBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.finish();
            }
        });

        ivLandBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // Download is offered when either storage flag is set on the device.
        if (mDeviceInfo.isSDCardDownload || mDeviceInfo.isSDCard) {
            ivDownload.setVisibility(View.VISIBLE);
        } else {
            ivDownload.setVisibility(View.GONE);
        }

        ivDownload.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(R.string.record_ing);
                return;
            }

            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so +1 gives 1 to 12. For example, a timeline middle
            // time in March yields curMonth 3.
            calendar.setTime(new Date(mPlaybackActivity.getMiddleTimeLong()));
            int curYear = calendar.get(Calendar.YEAR);
            int curMonth = calendar.get(Calendar.MONTH) + 1;
            int curDay = calendar.get(Calendar.DATE);
            // In cloud mode the cloud record screen opens with request code 1004; otherwise the
            // remote record screen opens with 1002. Both receive the device id and the date.
            if (isObs()) {
                Intent intent = new Intent();
                intent.putExtra("did", mDeviceInfo.getDid());
                intent.putExtra("curYear", curYear);
                intent.putExtra("curMonth", curMonth);
                intent.putExtra("curDay", curDay);
                intent.setClass(mPlaybackActivity, CloudRecordActivity.class);
                mPlaybackActivity.startActivityForResult(intent, 1004);
            } else {
                Intent intent = new Intent(mContext, RemoteRecordActivity.class);
                intent.putExtra("did", mDeviceInfo.getDid());
                intent.putExtra("curYear", curYear);
                intent.putExtra("curMonth", curMonth);
                intent.putExtra("curDay", curDay);
                mPlaybackActivity.startActivityForResult(intent, 1002);
            }
        });
    }

    private void showNameListPopupWindow() {
        // A new popup is built on each click and kept in selectPopupWindow, so late name results
        // can refresh the list while it is open.
        selectPopupWindow = new SelectNVRNameNewPopupWindow(mContext, mRootView);
        selectPopupWindow.setList(true, mList);
        selectPopupWindow.setTextSelMode(true);
        selectPopupWindow.show();
        selectPopupWindow.setCallback(index -> {
            selectPopupWindow.dismissPopupWindow();
            // Out-of-range indices are ignored. A valid index sets the label and becomes the new
            // channel.
            if (index >= 0 && index < mList.size()) {
                btnSdcard.setText(mList.get(index).value);

                if (callback != null) {
                    // 更换播放通道
                    callback.onChangeNvrChannel(index);
                }
            }
        });
    }

    protected void getNvrInfo() {
        // With no device info or a single channel, no beans are built and no name or status
        // requests are sent.
        if (mDeviceInfo == null || mDeviceInfo.getChannelSize() <= 1) {
            return;
        }
        for (int i = 0; i < mDeviceInfo.getChannelSize(); i++) {
            // For example, channel 0 becomes "[D1]", with the disconnected text as its status and
            // the selected flag set only on the current channel.
            SelectBean bean = new SelectBean("[D" + (i + 1) + "]", mContext.getString(R.string.connstus_disconnect), i == mChannel);
            if (mChannel == i) {
                btnSdcard.setText(bean.value);
            }
            mList.add(bean);
        }

        // 获取通道名称
        NVRNameListUtils.getInstance().getNvrNameList(mDeviceInfo, mCmdManager, new NVRNameListUtils.OnNVRNameListListener() {
            @Override
            public void onResult(String name, int curChannel) {
                // Names arrive one channel at a time and are appended after two spaces, e.g. "[D2]
                // Door". Results for indices outside mList are dropped.
                if (curChannel >= 0 && curChannel < mList.size()) {
                    SelectBean bean = mList.get(curChannel);
                    bean.value += ("  " + name);

                    if (mChannel == curChannel) {
                        btnSdcard.setText(bean.value);
                    }

                    if (selectPopupWindow != null) {
                        selectPopupWindow.setList(true, mList);
                    }
                }
            }

            @Override
            public void onFailed(int curChannel) {

            }
        });

        // 获取通道连接状态
        NVRNameListUtils.getInstance().getNvrStatusList(mDeviceInfo, mCmdManager, new NVRNameListUtils.OnNVRNameListListener() {
            @Override
            public void onNvrConnectStatus(List<ChannalStatusInfo> list) {
                if (list == null || list.size() <= 0) {
                    return;
                }

                // Statuses are matched to beans by position, and entries beyond mList are ignored.
                // Only "connect success" or "weak password" count as connected; any other value,
                // null included, marks the channel disconnected.
                for (int i = 0; i < list.size(); i++) {
                    ChannalStatusInfo info = list.get(i);
                    if (i < mList.size()) {
                        SelectBean bean = mList.get(i);
                        if (TextUtils.equals("connect success", info.getLoginStatus()) || TextUtils.equals("weak password", info.getLoginStatus())) {
                            bean.param = mContext.getString(R.string.connstus_connected);
                        } else {
                            bean.param = mContext.getString(R.string.connstus_disconnect);
                        }
                    }
                }
            }

        });
    }
}

/*
 * Wires the playback screen's surrounding controls: switching between SD-card and cloud playback,
 * entering and leaving full screen, closing the screen, and opening the download list for the day
 * under the timeline. A source switch restyles the tabs through showTitle and sets the CommonUtils
 * sdcard flag. It then notifies OnOtherViewCallback, passing true for cloud and false for SD card.
 * The tab, full-screen and download actions are refused while recording. The activity reached
 * through mPlaybackActivity handles orientation changes, finishing and launching the record list
 * screens.
 */
package com.velleno.p6slite.playback.controller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.CloudRecordActivity;
import com.velleno.p6slite.activity.RemoteRecordActivity;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.playback.callback.OnOtherViewCallback;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.Calendar;
import java.util.Date;

public class PlaybackOtherViewFuc extends BasePlaybackController {

    protected TextView btnSdcard;
    protected TextView btnObs;
    protected View ivDownload;
    protected View lineRecordType;
    protected ImageView ivFullScreen;
    protected ImageView ivBack;
    protected ImageView ivLandBack;
    protected OnOtherViewCallback callback;

    public PlaybackOtherViewFuc(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid) {
        super(mRootView, mCmdManager, mCmdHandler, mDid);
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
    }

    @Override
    protected void initData() {
        super.initData();
        // Acts only when cloud playback is active, so tapping the already selected SD-card tab is
        // ignored.
        btnSdcard.setOnClickListener(v -> {
            if (isObs()) {
                if (isRecording()) {
                    showToast(R.string.record_ing);
                    return;
                }
                int mServerStatus = mDeviceInfo.getServerStatus();
                //-6设备掉线，不可以切换到sd卡回放
                if (mServerStatus == -6) {
                    showToast(R.string.device_offline);
                    return;
                }
                showTitle(false);
                CommonUtils.getInstance().isSdcardSelected = true;
                if (callback != null) {
                    callback.onChangePlayer(false);
                }
            }
        });

        btnObs.setOnClickListener(v -> {

            // Mirror of the SD-card tab: acts only when SD-card playback is active.
            if (!isObs()) {
                if (isRecording()) {
                    showToast(R.string.record_ing);
                    return;
                }
                int mServerStatus = mDeviceInfo.getServerStatus();
                //-6设备掉线，不可以切换到云回放
                if (mServerStatus == -6) {
                    showToast(R.string.device_offline);
                    return;
                }
                showTitle(true);
                CommonUtils.getInstance().isSdcardSelected = false;
                if (callback != null) {
                    callback.onChangePlayer(true);
                }
            }
        });

        ivFullScreen.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            // Full screen is entered only while something is playing; otherwise the tap is
            // silently ignored.
            if (isPlaying()) {
                if (mPlaybackActivity != null) {
                    mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        ivBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.finish();
            }
        });

        // Leaves full screen by forcing portrait, whereas the portrait back button closes the
        // activity.
        ivLandBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // The download entry is shown when the device reports either SD-card download or an SD
        // card.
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

            // Takes the day at the middle of the playback timeline; Calendar.MONTH is zero-based,
            // so March (2) is passed on as 3.
            Calendar myCal = Calendar.getInstance();
            myCal.setTime(new Date(mPlaybackActivity.getMiddleTimeLong()));
            int curYear = myCal.get(Calendar.YEAR);
            int curMonth = myCal.get(Calendar.MONTH) + 1;
            int curDay = myCal.get(Calendar.DAY_OF_MONTH);

            // The player is released before the record list screen is opened.
            mPlaybackActivity.release();

            // Cloud playback opens the cloud record list with request code 1004; SD-card playback
            // falls through to the remote record list with 1002, so the activity can tell the two
            // results apart.
            if (isObs()) {
                Intent intent = new Intent();
                intent.putExtra("did", mDeviceInfo.getDid());
                intent.putExtra("curYear", curYear);
                intent.putExtra("curMonth", curMonth);
                intent.putExtra("curDay", curDay);
                intent.setClass(mPlaybackActivity, CloudRecordActivity.class);
                mPlaybackActivity.startActivityForResult(intent, 1004);
                return;
            }

            Intent intent = new Intent(mContext, RemoteRecordActivity.class);
            intent.putExtra("did", mDeviceInfo.getDid());
            intent.putExtra("curYear", curYear);
            intent.putExtra("curMonth", curMonth);
            intent.putExtra("curDay", curDay);
            mPlaybackActivity.startActivityForResult(intent, 1002);
        });
    }

    public void showFullScreen(boolean isLand) {
    }

    /**
     * Sets which tabs are visible and which one is selected in a single call.
     */
    public void showTitle(boolean isObs, boolean isShowSdcard, boolean isShowObs) {
        UIUtils.setVisibility(btnObs, isShowObs);
        UIUtils.setVisibility(btnSdcard, isShowSdcard);
        showTitle(isObs);
    }

    /**
     * isRight true selects the cloud tab: lineRecordType is shown, the cloud tab gets the
     * highlight colour and the SD-card tab turns white; false does the reverse and hides
     * lineRecordType.
     */
    protected void showTitle(boolean isRight) {
        UIUtils.setVisibility(lineRecordType, isRight);

        btnObs.setTextColor(isRight ? mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : mContext.getResources().getColor(R.color.white));
        btnSdcard.setTextColor(!isRight ? mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : mContext.getResources().getColor(R.color.white));
    }

    public void setCallback(OnOtherViewCallback callback) {
        this.callback = callback;
    }
}

/*
 * Manages the playback-speed button in both its portrait and landscape forms. updateMonitorView
 * asks DeviceCapManager for the device capabilities and shows the buttons only when
 * playbackSpeedSupport is set and the stream is not OBS, recording the result in isShow so show()
 * cannot reveal an unsupported control. A tap computes the next speed, and updateSpeed sends a
 * CmdPlayback request carrying the timeline's middle time. Only an "ok" reply commits the new
 * speed to DevicesManage, the icons and the speed field. setSpeed updates the field and icons
 * without sending anything.
 */
package com.velleno.p6slite.playback.controller;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;

public class PlaybackSpeedFuc extends BasePlaybackController {
    protected ImageView img1X;

    private int speed = 1;
    protected boolean isShow = false;
    protected ImageView imgLand1x;

    public PlaybackSpeedFuc(View rootView, CmdManager cmdManager, Handler cmdHandler, String did) {
        super(rootView, cmdManager, cmdHandler, did);
    }

    @Override
    protected void initView() {
        super.initView();

        img1X = (ImageView) findViewById(R.id.img_1x);
        imgLand1x = (ImageView) findViewById(R.id.img_land_1x);
        // The capability query runs as part of view setup, so the buttons' visibility is settled
        // when the result arrives.
        initCap();
    }

    private void initCap() {
        updateMonitorView(0);
    }

    public void updateMonitorView(int channel) {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                // Missing capabilities are treated the same as unsupported.
                if (devCap != null) {
                    if (devCap.playbackSpeedSupport && !isObs()) {
                        isShow = true;
                        img1X.setVisibility(View.VISIBLE);
                        imgLand1x.setVisibility(View.VISIBLE);
                    } else {
                        isShow = false;
                        img1X.setVisibility(View.GONE);
                        imgLand1x.setVisibility(View.GONE);
                    }
                } else {
                    isShow = false;
                    img1X.setVisibility(View.GONE);
                    imgLand1x.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        img1X.setOnClickListener(v -> changeSpeed());
        imgLand1x.setOnClickListener(v -> changeSpeed());
    }

    /**
     * 点击调整播放速度
     */
    private void changeSpeed() {
        int curSpeed = speed;
        // The listed models cycle 1→4→1, and all others cycle 1→4→8→1. Any value outside the cycle
        // goes back to 1. Example: at 8, one of the listed models returns to 1, and the same
        // happens on other models.
        if (DeviceUtils.isXT5HDevice(mDeviceInfo) || DeviceUtils.isXS5HDevice(mDeviceInfo) || DeviceUtils.isX25HDevice(mDeviceInfo) || DeviceUtils.isXF5HDevice(mDeviceInfo) ||
                DeviceUtils.isX27NDevice(mDeviceInfo)) {
            if (curSpeed == 1) {
                curSpeed = 4;
            } else {
                curSpeed = 1;
            }
        } else {
            if (curSpeed == 1) {
                curSpeed = 4;
            } else if (curSpeed == 4) {
                curSpeed = 8;
            } else {
                curSpeed = 1;
            }
        }
        // The speed field is not touched here. It changes only after the device confirms.
        updateSpeed(curSpeed);
    }

    /**
     * 设置倍数
     */
    public void setSpeed(int playbackSpeed) {
        this.speed = playbackSpeed;
        updatePlaybackSpeed(playbackSpeed);
    }

    public int getSpeed() {
        return speed;
    }

    public void restoreSpeed(int playbackSpeed) {
        // A command is sent only for a non-default speed. Restoring 1 does nothing.
        if (playbackSpeed != 1) {
            updateSpeed(playbackSpeed);
        }
    }

    /**
     * 修改播放速度
     * 1：原速、4：4倍、8：8倍;
     */
    public void updatePlaybackSpeed(int playbackSpeed) {
        // Any value other than 1 or 4 shows the 8x icons.
        if (playbackSpeed == 1) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_1x));
            imgLand1x.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_land_1x));
        } else if (playbackSpeed == 4) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_4x));
            imgLand1x.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_land_4x));
        } else {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_8x));
            imgLand1x.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_land_8x));
        }
    }

    private void updateSpeed(final int curSpeed) {
        // The progress dialog is dismissed on timeout or on a reply. A reply without "ok" leaves
        // speed and icons unchanged.
        showCommonDialog();
        CmdPlayback cp = new CmdPlayback(mCmdManager);
        cp.setplaybackSpeed(mDid, curSpeed, TimeUtils.formatP6SToString(mPlaybackActivity.getMiddleTimeLong()), new CmdCallback() {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }

            @Override
            public boolean onSuccess(String xml, Intent args) {
                dismissCommonDialog();
                if ("ok".equals(args.getStringExtra("result"))) {
                    // The speed change is recorded on channel 0 before the UI is updated.
                    DevicesManage.getInstance().changePlaybackSpeedSuccess(mDid, 0, curSpeed);
                    updatePlaybackSpeed(curSpeed);
                    speed = curSpeed;
                }
                return true;
            }
        });
    }


    public void hide() {
        UIUtils.setVisibility(img1X, false);
        UIUtils.setVisibility(imgLand1x, false);
    }

    public void show() {
        // show() only re-reveals the buttons if the capability check allowed them.
        if (isShow) {
            UIUtils.setVisibility(img1X, true);
            UIUtils.setVisibility(imgLand1x, true);
        }
    }
}

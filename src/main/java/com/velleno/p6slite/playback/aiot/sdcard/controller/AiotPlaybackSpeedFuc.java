/*
 * Controls the playback speed button in portrait and landscape. Both buttons start hidden, and for
 * non-OBS devices they appear only when the device capability reports speed support; OBS devices
 * skip the check, so the buttons stay hidden. A tap computes the next speed, but it takes effect
 * only after the device answers "ok" to a set-speed command that carries the timeline's middle
 * time. Then the player library is told, the icons change and the speed field is stored. For
 * low-power devices, a power-config query may set the AOV flag, which makes later taps toggle only
 * between 1x and 4x.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;

public class AiotPlaybackSpeedFuc extends BaseAiotPlaybackController {
    private ImageView img1X;
    private ImageView imgLand1x;
    private int speed = 1;
    private boolean isShow = false;

    public AiotPlaybackSpeedFuc(View mRootView) {
        super(mRootView);
    }

    @Override
    protected void initView() {
        super.initView();
        img1X = findViewById(R.id.img_1x);
        imgLand1x = findViewById(R.id.img_land_1x);
        img1X.setVisibility(View.GONE);
        imgLand1x.setVisibility(View.GONE);
        if (!isObs())
            initCap();
    }

    private void initCap() {
        updateMonitorView();
        getPowerConfig();
    }

    public void getPowerConfig() {
        // The query is sent only for low-power devices whose AOV flag is not already 1. Its result
        // writes IsSupportAOVPopWindow, which changeSpeed reads.
        if (mDeviceInfo.isLowPower && mDeviceInfo.IsSupportAOVPopWindow != 1) {
            new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xml, Intent in) {
                    POWER_MANAGEMENT power_management = XmlUtils.parsePowerManagement(xml);
                    if (power_management != null && mDeviceInfo != null) {
                        mDeviceInfo.IsSupportAOVPopWindow = power_management.IsSupportAOVPopWindow;
                    }
                    return true;
                }
            });
        }
    }

    public void updateMonitorView() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                // isObs is checked again here. isShow records the result so that show() can bring
                // the buttons back after hide().
                if (dev_cap != null && dev_cap.playbackSpeedSupport && !isObs()) {
                    isShow = true;

                    img1X.setVisibility(View.VISIBLE);
                    imgLand1x.setVisibility(View.VISIBLE);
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

    private void changeSpeed() {
        int curSpeed = speed;
        // AOV devices toggle between 1 and 4; other devices cycle through 1, 4 and 8. For example,
        // 4 becomes 1 on an AOV device and 8 on others, and any value other than 1 or 4 returns to
        // 1.
        if (this.mDeviceInfo != null && (this.mDeviceInfo.IsSupportAOVPopWindow == 1 || DeviceUtils.isAOV(mDeviceInfo))) {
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
        updateSpeed(curSpeed);
    }

    public void setSpeed(int speed) {
        // Unlike updateSpeed, this sends no command; it only stores the value and changes the
        // icons.
        this.speed = speed;
        updatePlaybackSpeed(speed);
    }

    public int getSpeed() {
        return speed;
    }

    public void restoreSpeed(int tempratePlaySpeed) {
        // A saved speed of 1 sends nothing, and any other value is sent to the device through the
        // normal confirmation path.
        if (tempratePlaySpeed == 1) {
            return;
        }
        updateSpeed(tempratePlaySpeed);
    }


    public void updatePlaybackSpeed(int curSpeed) {
        if (curSpeed == 1) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_1x));
            imgLand1x.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_land_1x));
        } else if (curSpeed == 4) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_4x));
            imgLand1x.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_land_4x));
        } else {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_8x));
            imgLand1x.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_land_8x));
        }
    }

    private void updateSpeed(int curSpeed) {
        // The progress dialog is dismissed in both the success callback and the timeout callback.
        showCommonDialog();
        new CmdPlayback(mCmdManager).setplaybackSpeed(mDid, curSpeed, TimeUtils.formatP6SToString(mPlaybackActivity.getMiddleTimeLong()), new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                dismissCommonDialog();
                // Any other result leaves speed, icons and the player unchanged, so the next tap
                // starts again from the old speed.
                if ("ok".equals(intent.getStringExtra("result"))) {
                    DevicesManage.getInstance().changePlaybackSpeedSuccess(mDid, 0, curSpeed);
                    updatePlaybackSpeed(curSpeed);
                    speed = curSpeed;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // On timeout, only the dialog is closed and the speed stays as it was.
                dismissCommonDialog();
            }
        });
    }

    public void hide() {
        UIUtils.setVisibility(img1X,false);
        UIUtils.setVisibility(imgLand1x,false);
    }

    public void show() {
        // Until the capability callback reports support, isShow is false and show() does nothing.
        if (isShow) {
            UIUtils.setVisibility(img1X,true);
            UIUtils.setVisibility(imgLand1x,true);
        }
    }

}

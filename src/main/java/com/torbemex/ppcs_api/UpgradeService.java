/*
 * Runs the same two-step cloud upgrade on top of ChannelUpgradeService, sending commands through
 * CmdSystem without a channel and listening for device-state broadcasts through a CmdManager. Step
 * "one" starts download-status polling, while step "two" starts the upgrade or, for a device
 * already upgrading, checks its status every 10 seconds after a 30-second delay. A three-minute
 * timeout stops the service in any case.
 */
package com.torbemex.ppcs_api;

import android.content.Intent;
import android.os.Handler;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.cmd.CmdSystem;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UpgradeService extends ChannelUpgradeService {
    public static String[] ACTIONS = {
            "com.welteren.gcd10000.GET_DEVICES_STATE",
    };

    private boolean isUpgrade;
    private Handler mCmdHandler;

    private Timer deviceTimer = null;
    private boolean isDestroy = false;

    private CmdManager mCmdManager;

    @Override
    public void onStart(Intent intent, int startId) {
        mCmdManager = new CmdManager();
        // The receiver is registered again on each start and unregistered in onDestroy.
        mCmdManager.regReceiver(this, ACTIONS);


        mCmdHandler = new Handler();
        boolean isCloudUpgrade = false;
        if (intent != null) {
            did = intent.getStringExtra("did");
            passport = intent.getStringExtra("passport");
            step = intent.getStringExtra("step");
            DeviceInfo info = FList.getInstance().getDevice(did);
            if (info != null) {
                isUpgrade = info.isUpgrade;
            }else {
                isUpgrade = isCloudUpgrade;
            }
        }

        // The timeout is armed before any step runs, so a step that never gets a reply still ends.
        handleUpgradeTimeOut();

        if ("one".equals(step)) {
            startDownloadStatusTimer();
        } else if ("two".equals(step)) {
            if (isUpgrade) {
                getFirmwareUpgradeResult();
            } else {
                startFirmwareUpgrade();
            }
        }
    }

    @Override
    protected void startFirmwareUpgrade() {
        CmdSystem.startFirmwareUpgradeNoChannel(did, passport, "/System/CloudUpgradeStartUpgrade");
    }

    @Override
    protected void getFirmwareDownloadStatus() {
        CmdSystem.getFirmwareDownloadStatusNoChannel(did, passport, "Status");
    }

    @Override
    protected void getFirmwareUpgradeResult() {
        // The first check runs after 30 s, then one every 10 s until onDestroy cancels the timer.
        deviceTimer = new Timer();
        deviceTimer.schedule(new DeviceStatusTask(), 30000, 10000);
    }

    /**
     * 处理云升级超时
     */
    @Override
    protected void handleUpgradeTimeOut() {
        // Removing every pending callback drops an earlier timeout, so the 180000 ms count
        // restarts from the latest start.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("rzk", "handleUpgradeTimeOut MyApplication.isDown: " + MyApplication.isDown);
                if (MyApplication.isDown) {
                    MyApplication.isDown = false;
                }
                stopSelf();
            }
        }, 3 * 60 * 1000);
    }

    class DeviceStatusTask extends TimerTask {

        @Override
        public void run() {
            // The Timer thread can still fire while onDestroy runs; isDestroy is set before the
            // timer is cancelled, so late runs do nothing.
            if (isDestroy) {
                return;
            }
            DeviceUtils.checkDeviceStatus(did);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isDestroy = true;
        mCmdManager.unRegReceiver();

        if (deviceTimer != null) {
            deviceTimer.cancel();
            deviceTimer = null;
        }
    }
}

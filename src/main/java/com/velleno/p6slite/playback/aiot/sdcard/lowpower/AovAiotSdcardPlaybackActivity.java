/*
 * Playback screen for a low-power device whose record-type control offers three modes. Modes 1 and
 * 2 move recordType from 8192 to 4095, and mode 3 sets it to 8192. Each switch that reloads
 * resumes from middleTimeLong when it is non-zero. It then releases the player and, after two
 * seconds, refreshes every channel view and re-queries the day's records. The chosen mode is
 * always passed to DevicesManage.setAov afterwards.
 */
package com.velleno.p6slite.playback.aiot.sdcard.lowpower;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.AiotSdcardPlaybackActivityNew;
import com.velleno.p6slite.playback.aiot.sdcard.lowpower.controller.AovAiotPlaybackRecordTypeFuc;
import com.velleno.p6slite.utils.LogUtils;

public class AovAiotSdcardPlaybackActivity extends AiotSdcardPlaybackActivityNew {

    @Override
    protected void initRecordTypeFunc() {
        // Replaces the parent's record type control with one built on the same root view and
        // current recordType. Its callback forwards each selected mode here.
        mRecordTypeFuc = new AovAiotPlaybackRecordTypeFuc(mRootView, recordType);
        mRecordTypeFuc.init();
        mRecordTypeFuc.setCallback(mode -> {
            changePlaybackMode(mode);
        });
    }

    /**
     * Example: with recordType 8192 and middleTimeLong non-zero, picking mode 1 sets curStartTime
     * to middleTimeLong and recordType to 4095, then reloads. Picking mode 2 next only updates
     * curMode and setAov, because recordType is no longer 8192.
     */
    protected void changePlaybackMode(int mode) {
        if (mode == 1) {
            curMode = 1;
            if (recordType == 8192) {
                showCommonDialog();
                // When middleTimeLong is 0, the previous curStartTime is kept for the reload.
                if (middleTimeLong != 0) {
                    curStartTime = middleTimeLong;
                }
                recordType = 4095;
                changeMode();
            }
            DevicesManage.getInstance().setAov(1);
        } else if (mode == 2) {
            curMode = 2;
            if (recordType == 8192) {
                showCommonDialog();
                if (middleTimeLong != 0) {
                    curStartTime = middleTimeLong;
                }
                recordType = 4095;
                changeMode();
            }
            DevicesManage.getInstance().setAov(2);

        } else if (mode == 3) {
            // Mode 3 reloads unconditionally, even if recordType is already 8192.
            curMode = 3;
            showCommonDialog();
            if (middleTimeLong != 0) {
                curStartTime = middleTimeLong;
            }
            recordType = 8192;
            changeMode();
            DevicesManage.getInstance().setAov(3);
        }
    }

    protected void changeMode() {
        showCommonDialog();
        // Releases the current player first. The reload then runs 2000 ms later on mCmdHandler.
        getPlayer().release();
        mCmdHandler.postDelayed(() -> {
            // Rebinds each channel's existing monitor view before the player is asked for records
            // between curStartTime and curEndTime of the new recordType.
            for (Integer chn : mMonitorView.getRealMonitorMap().keySet()) {
                EasyMonitorView view = mMonitorView.getRealMonitorMap().get(chn);
                mMonitorView.refreshRealMonitor(chn, view);
            }
            LogUtils.e("TAG", "changeMode curStartTime:"+curStartTime+"  curEndTime:"+curEndTime+"  recordType:"+recordType);
            getPlayer().getRecordInfoByDay(curStartTime, curEndTime, recordType);
        }, 2000);
    }
}

/*
 * Playback screen for a device with three real camera channels. It uses the three-channel monitor
 * controller and SD-card player, and builds the monitor as MONITOR_3_PLAYBACK. When device
 * capabilities arrive it gives the three windows default names. A double click on the monitor
 * resizes the layout to match the portrait mode the monitor view is in.
 */
package com.velleno.p6slite.playback.aiot.sdcard.three;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.aiot.sdcard.BaseAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.three.controller.RealThreeAiotPlaybackMonitorFuc;
import com.velleno.p6slite.playback.aiot.sdcard.three.controller.RealThreeAiotSDCardPlayer;

import java.util.HashMap;
import java.util.Map;

public class RealThreeAiotSdcardPlaybackActivity extends BaseAiotSdcardPlaybackActivity {

    @Override
    protected void onDeviceCapReady(DEV_CAP dev_cap) {
        if (mDeviceInfo != null && mDeviceInfo.isRealTriocular()) {
            // Default names are applied only when the stored device info and the reported
            // capabilities both give three channels.
            if (mDeviceInfo.channelSize == 3 && dev_cap != null && dev_cap.ChannelTitle == 3) {

                //设置默认窗口名称
                Map<Integer, String> nameMap = new HashMap<>();

                // Keys 0 to 2 are window indices; each label is the same string with 1 to 3
                // appended.
                nameMap.put(0, this.getString(R.string.panoramic_gun_machine) + "1");
                nameMap.put(1, this.getString(R.string.panoramic_gun_machine) + "2");
                nameMap.put(2, this.getString(R.string.panoramic_gun_machine) + "3");

                if(mMonitorView != null)
                    mMonitorView.updateNameMap(nameMap);
            }
        }
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new RealThreeAiotPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    @Override
    protected void createSdcardPlayer() {
        mPlayer = new RealThreeAiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_3_PLAYBACK, mDid, false, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        if (isLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
        }
    }

    @Override
    protected void onMonitorDoubleClick() {
        // instanceof also rejects null, and the cast is needed because portraitOne exists only on
        // the real three-channel controller.
        if (mMonitorFuc != null && mMonitorFuc instanceof RealThreeAiotPlaybackMonitorFuc) {
            // Only the portrait-one and portrait-grid positions resize the layout; any other
            // position ignores the double click.
            if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
                ((RealThreeAiotPlaybackMonitorFuc) mMonitorFuc).portraitOne();
            } else if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
                mMonitorFuc.portrait();
            }
        }
    }
}

/*
 * A low-power, three-view AIoT live screen that installs its own function controller and routes
 * the controller's PTZ, settings and record buttons. It takes back a detection polygon or
 * people-detect config returned from a child screen. Disconnect, offline and sleep callbacks all
 * run releaseWhenDisconnect, which stops talk, audio and recording and then releases the stream of
 * each monitor. A failed low-power login does the same teardown but leaves the players alone and
 * marks every monitor as failed. A successful re-login reopens the stream, or closes the screen
 * when there is no player.
 */
package com.velleno.p6slite.live.aiot.lowpower;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.lowpower.controller.LowPowerRealThreeAiotLiveController;
import com.velleno.p6slite.live.aiot.three.RealThreeAiotLiveActivity;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.AccessUtils;

public class LowPowerRealThreeAiotLiveActivity extends RealThreeAiotLiveActivity {

    @Override
    protected void initFunc() {
        // The controller is built and initialised before the click listener is set, because the
        // listener is attached to this same instance.
        mLiveFunc = new LowPowerRealThreeAiotLiveController(mRootView);
        mLiveFunc.init();
        // Only these three tags are handled here; any other tag does nothing in this listener.
        mLiveFunc.setOnClickPtzListener((tag, funcImage, tvText) -> {
            switch (tag) {
                case "tag_ptz":
                    // The PTZ panel opens only when AccessUtils grants PTZ access for this device;
                    // otherwise a no-access toast is shown.
                    if (AccessUtils.hasPtzAccess(mContext,mDeviceInfo)) {
                        showPtz();
                    } else {
                        showToast(R.string.permission_no_access);
                    }

                    break;
                case "tag_set":
                    jumpToSetting();

                    break;
                case "tag_record":
                    // Recording can only start when a record helper exists; checkPermissions is
                    // the entry point for starting it.
                    if (mLiveRecord != null) {
                        mLiveRecord.checkPermissions();
                    }

                    break;
            }
        });
        initNursingView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with request code 101 are applied here; every other result is handled by
        // the superclass alone.
        if( resultCode == RESULT_OK) {
            if( requestCode == 101 && mLiveFunc != null) {
                // Devices with ConfigVersion 2 return a PolygonConfig under "polygon". All other
                // devices, and the case where mDeviceInfo is null, return a PeopleDetectV1 under
                // "people".
                if(mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                    PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
                    // mLiveFunc is declared as the base controller, so the setter is reached only
                    // through this type check; any other controller ignores the result.
                    if( mLiveFunc instanceof LowPowerRealThreeAiotLiveController) {
                        ((LowPowerRealThreeAiotLiveController) mLiveFunc).setPolygon(polygonConfig);
                    }
                } else {
                    PeopleDetectV1 people = (PeopleDetectV1) data.getSerializableExtra("people");
                    if( mLiveFunc instanceof LowPowerRealThreeAiotLiveController) {
                        ((LowPowerRealThreeAiotLiveController) mLiveFunc).setPeople(people);
                    }
                }

            }
        }
    }

    @Override
    public void onPositiveDisconnect() {
        super.onPositiveDisconnect();
        releaseWhenDisconnect();
    }

    @Override
    public void onOffline(int errorCode) {
        super.onOffline(errorCode);
        releaseWhenDisconnect();
    }

    @Override
    public void onSleep() {
        super.onSleep();
        releaseWhenDisconnect();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        // After re-login, audio is set to closed and the stream is reopened on the existing
        // player. With no player there is nothing to resume, so the screen finishes.
        if (mLiveAudio != null) mLiveAudio.openAudio(false);
        if(mPlayer != null) {
            mPlayer.openStream();
        } else {
            finish();
        }
    }


    @Override
    public void onLowPowerLoginFail(int errorCode)
    {
        super.onLowPowerLoginFail(errorCode);
        // Talk, audio and recording are reset first. Then each real monitor shows a disconnect and
        // gets a faked FAILED status, so the failure is visible per view.
        resetStatus();
        if( mMonitorView != null )
        {
            for (Integer key : mMonitorView.getRealMonitorMap().keySet())
            {
                EasyMonitorView monitor = mMonitorView.getRealMonitorMap().get(key);
                // Keys that map to a null monitor are skipped, and no faked status is set for
                // them.
                if (monitor != null) {
                    monitor.showDisconnect();
                    mMonitorView.fakerMonitorStatus(key, EasyAiotMonitorView.FakerMonitorStatus.FAILED);
                }
            }
        }
    }

    private void resetStatus() {
        // runOnUiThread runs the block at once on the main thread, or posts it there. When posted,
        // it can finish after releaseWhenDisconnect has already released the players.
        runOnUiThread(()->{
            // Full-duplex and half-duplex talk use separate objects. Only the one that matches
            // mIsFullDuplex is released, and only while it is speaking.
            if( mIsFullDuplex) {
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
            } else {
                if (mLiveSpeak != null && mLiveSpeak.isSpeak()) {
                    mLiveSpeak.release();
                }
            }

            if (mLiveAudio != null && mLiveAudio.isAudioOpen()) {
                mLiveAudio.openAudio(false);
            }

            if (mLiveRecord != null && mLiveRecord.isRecord()) {
                mLiveRecord.stopRecord();
            }
        });

    }

    private void releaseWhenDisconnect() {
        resetStatus();

        // With no player nothing is released. Otherwise every monitor key is passed to release,
        // along with the monitor mapped to it.
        if( mPlayer != null) {
            for (Integer key : mMonitorView.getRealMonitorMap().keySet()){
                EasyMonitorView monitor = mMonitorView.getRealMonitorMap().get(key);

                mPlayer.release(monitor, key);
            }
        }
    }

}

/*
 * Low-power single-lens live screen built on AiotLiveActivity. It installs a
 * LowpowerAiotLiveController whose tag clicks open PTZ, settings or a remote shutdown prompt.
 * Confirming shutdown shows a progress dialog and sends an off command for mDid. On success it
 * disconnects the device, updates the cached device info, drops mDid from the stored wake-up list
 * and finishes with result 200. Disconnect, offline and sleep callbacks all run
 * releaseWhenDisconnect, a low-power login failure does the same teardown and marks each monitor
 * as failed, and a re-login reopens the stream.
 */
package com.velleno.p6slite.live.aiot.lowpower;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdRemotePowerSwitch;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.live.aiot.AiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.controller.LowpowerAiotLiveController;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.view.iosstyle.IosStyleDialog;

/**
 * 低功耗单目界面
 *
 */
public class LowPowerAiotLiveActivity extends AiotLiveActivity {
    @Override
    protected void initFunc() {
        // The controller is created and initialised before its click listener is set, and
        // initNursingView runs only after the listener is in place.
        mLiveFunc = new LowpowerAiotLiveController(mRootView);
        mLiveFunc.init();
        mLiveFunc.setOnClickPtzListener((tag, view, subView) -> {
            // Tags not listed here fall through the switch and do nothing.
            switch (tag) {
                case "tag_ptz":
                    // Without PTZ access only a toast is shown, and the break leaves the switch so
                    // showPtz is skipped.
                    if(!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)){
                        showToast(R.string.permission_no_access);
                        break;
                    }
                    showPtz();
                    break;
                case "tag_set":
                    jumpToSetting();
                    break;
                case "tag_remote_shutdown":
                    showRemoteShutdownDialog();
                    break;
            }
        });
        initNursingView();
    }

    /**
     * The cancel button has no listener, so only the confirm button leads to remoteShutdown.
     */
    protected void showRemoteShutdownDialog() {
        new IosStyleDialog.Builder(mContext)
                .setMessage(getString(R.string.remote_shutdown_confirm_tip))
                .setMessageTextStyle(getColor(R.color.black), 14)
                .setNegativeButton(getString(R.string.cancel), null)
                .setNegativeTextStyle(getColor(R.color.black), 0)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog opened here is closed by both the success callback
                        // and the failure callback of remoteShutdown.
                        showCommonDialog();
                        remoteShutdown();
                    }
                })
                .show();

    }

    /**
     * 远程关机
     */
    protected void remoteShutdown() {
        CmdRemotePowerSwitch cmdRemotePowerSwitch = new CmdRemotePowerSwitch(mCmdManager);
        // false asks for power off. Disconnecting and updating cached state happen only when
        // mDeviceInfo exists, but the result intent and finish run on every success.
        cmdRemotePowerSwitch.putRemoteSwitch(mDid, false, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent req) {
                dismissCommonDialog();
                if(LowPowerAiotLiveActivity.this.mDeviceInfo != null){
                    // The stream-offline listener for mDid is cleared with null first, and only
                    // then is the connection dropped.
                    DevicesManage.getInstance().regStreamOfflineListener(mDid, null);
                    DevicesManage.getInstance().disconnectDevice(mDid);
                    // The status codes 0 and 2 are written as they stand, and the same 0 is
                    // returned to the caller as power_status.
                    LowPowerAiotLiveActivity.this.mDeviceInfo.setPowerStatus(0);
                    LowPowerAiotLiveActivity.this.mDeviceInfo.setStatus(2);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // wakeup_dids is read as a comma-separated id list. An absent key reads as
                    // empty, and then nothing is rewritten.
                    String wakeDids = sp.getString("wakeup_dids","");
                    if (!TextUtils.isEmpty(wakeDids) && wakeDids.contains(mDid)) {
                        StringBuilder saveDids = new StringBuilder();
                        // Rebuilds the list without mDid and without empty entries, keeping a
                        // trailing comma. For example, "A1,B2,C3," with mDid "B2" becomes
                        // "A1,C3,". Entries are compared exactly, so an id that only contains mDid
                        // as a substring is kept.
                        for(String did : wakeDids.split(",")){
                            if (!TextUtils.isEmpty(did) && !mDid.equals(did)) {
                                saveDids.append(did).append(",");
                            }
                        }
                        sp.edit().putString("wakeup_dids", saveDids.toString()).apply();
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                intent.putExtra("remote_power_result", true);
                intent.putExtra("power_status", 0);
                // Result code 200, together with the did, remote_power_result and power_status
                // extras, is what the calling screen receives when the device is powered off.
                setResult(200, intent);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent req) {
                // The progress dialog is dismissed before the base callback handles the failure.
                dismissCommonDialog();
                super.onSaveFailure(responsestatus, req);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK is handled, and the returning screen is expected to
        // supply a data intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (mLiveFunc == null) {
                return;
            }
            // ConfigVersion 2 reads a PolygonConfig from "polygon". Any other version, or a null
            // mDeviceInfo, reads a PeopleDetectV1 from "people". The instanceof check is needed
            // because mLiveFunc is held as a base type.
            if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
                if (mLiveFunc instanceof LowpowerAiotLiveController) {
                    ((LowpowerAiotLiveController) mLiveFunc).setPolygon(polygonConfig);
                }
            } else {
                PeopleDetectV1 peopleDetect = (PeopleDetectV1) data.getSerializableExtra("people");
                if (mLiveFunc instanceof LowpowerAiotLiveController) {
                    ((LowpowerAiotLiveController) mLiveFunc).setPeople(peopleDetect);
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
    public void onOffline(int retCode) {
        super.onOffline(retCode);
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
        // Audio is switched off before the stream is reopened.
        if (mLiveAudio != null) {
            mLiveAudio.openAudio(false);
        }
        // With no player there is nothing to reopen, so the screen closes.
        if (mPlayer == null) {
            finish();
            return;
        }
        // 重新登录成功后重新打开视频流
        mPlayer.openStream();
    }

    @Override
    public void onLowPowerLoginFail(int pos) {
        super.onLowPowerLoginFail(pos);
        // runOnUiThread runs the teardown at once on the UI thread but posts it from any other
        // thread, so it can finish after the monitor views below are updated.
        resetStatus();
        // 重新恢复启动条为播放失败状态
        if (mMonitorView == null) {
            return;
        }
        // Each bound monitor position gets the disconnect view and a FAILED status, and positions
        // mapped to null are skipped.
        for (Integer monitorPos : mMonitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView bindView = mMonitorView.getRealMonitorMap().get(monitorPos);
            if (bindView != null) {
                bindView.showDisconnect();
                mMonitorView.fakerMonitorStatus(monitorPos, EasyAiotMonitorView.FakerMonitorStatus.FAILED);
            }
        }
    }

    private void resetStatus() {
        // mIsFullDuplex picks which talk object to check. Each resource is released only while it
        // is active, so a repeated call does nothing more.
        runOnUiThread(() -> {
            if (mIsFullDuplex) {
                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
            } else {
                if (mLiveSpeak != null && mLiveSpeak.isSpeak()) {
                    mLiveSpeak.release();
                }
            }
            // 关闭音频
            if (mLiveAudio != null && mLiveAudio.isAudioOpen()) {
                mLiveAudio.openAudio(false);
            }
            // 释放录像
            if (mLiveRecord != null && mLiveRecord.isRecord()) {
                mLiveRecord.stopRecord();
            }
        });
    }

    private void releaseWhenDisconnect() {
        // 释放对讲和录像
        resetStatus();
        // 断开播放器解码
        if (mPlayer == null) {
            return;
        }
        // Every key in the real-monitor map is released from mPlayer, and the view passed along
        // may be null. mMonitorView is not checked here, so it must exist whenever mPlayer does.
        for (Integer monitor : mMonitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView bindView = mMonitorView.getRealMonitorMap().get(monitor);
            mPlayer.release(bindView, monitor);
        }
    }
}

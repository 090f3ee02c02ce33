/*
 * Lets the user read and change a device's speaker, microphone and doorbell-press volumes and its
 * indicator switch over an EasyCam peer connection. onResume opens the connection through
 * EasyCamPeerConnector; a successful onConnectResult sends EasyCamDevInfoGetCommand, whose success
 * fills the controls through toGetInfoSuccess. Dragging a seek bar writes into the shared
 * mECDevInfoParam, and the confirm button sends that same object in EasyCamDevInfoSetCommand.
 * mhandle is the shared connection state: -1 means no handle, connect results for any other handle
 * are ignored, and onStop logs the handle out on a background task and finishes the activity.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECDevInfoGetCommand;
import com.velleno.p6slite.linkwill.easycam.ECDevInfoSetCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.model.ECDevInfoParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.linkwill.widget.LinkSwitchView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.concurrent.Executors;

public class LinkDeviceVolumeSettingActivity extends BaseActivity {

    /**
     * Passed as the termination type to terminateConnection from both onStop and onConnectFail.
     */
    private static final int TERMINATE_TYPE_FAIL = 2;
    private AppCompatSeekBar mSpeakerSeekBar, mBoorBellSeekBar, mMicSeekBar;
    /**
     * Each label shows the numeric progress of the seek bar declared in the same position on the
     * line above.
     */
    private TextView mTxSpeakValue, mBoorBellSeekBar1, mMicSeekBar1;
    private LinkSwitchView linkSwitchView;
    private Button mBtnSuccessConfirm;
    private EasyCamPeerConnector peerConnector;
    private LinkLoadingDialog mLoadingDialog;
    /**
     * One parameter object is passed to both the get and the set command; the seek bars and the
     * indicator switch write their values into it before it is sent.
     */
    private ECDevInfoParam mECDevInfoParam;
    /**
     * Set from peerConnector.start or retry and reset to -1 by terminateConnection, so a negative
     * value means no usable connection.
     */
    private int mhandle = -1;
    private String did, password, deviceType;
    private LinearLayout mRlDoorBellLayout;
    /**
     * Once data reception breaks, this suppresses showErrorDialog, so only the broken-data dialog
     * is left on screen.
     */
    private boolean isSleepDevice = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_volume_setting_layout;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.link_pir_volumes_Setting_title);

        mSpeakerSeekBar = (AppCompatSeekBar) findViewById(R.id.link_seekBar_speaker_volume);
        mBoorBellSeekBar = (AppCompatSeekBar) findViewById(R.id.link_doorbell_press_volume);
        mMicSeekBar = (AppCompatSeekBar) findViewById(R.id.link_seekBar_mic_volume);

        mTxSpeakValue = (TextView) findViewById(R.id.link_tx_speaker_volume_value);
        mBoorBellSeekBar1 = (TextView) findViewById(R.id.link_tx_press_volume_value);
        mMicSeekBar1 = (TextView) findViewById(R.id.link_tx_mic_volume_value);

        linkSwitchView = (LinkSwitchView) findViewById(R.id.Link_SwitchView_led);
        mBtnSuccessConfirm = (Button) findViewById(R.id.btn_success_confirm);

        mRlDoorBellLayout = (LinearLayout) findViewById(R.id.ll_link_doorbell_press_layout);

        // did and password feed peerConnector.start in onResume; deviceType only decides whether
        // the doorbell row is shown.
        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");
        deviceType = getIntent().getStringExtra("deviceType");

        Log.e("tanyi", "deviceType " + deviceType);

        // The doorbell row is made visible only for device type "8"; toGetInfoSuccess can still
        // hide it when the device reports a ring volume of -1.
        if ("8".equals(deviceType)) {
            mRlDoorBellLayout.setVisibility(View.VISIBLE);
        }

        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        mECDevInfoParam = new ECDevInfoParam();

        peerConnector = new EasyCamPeerConnector();

        // Registered on the EasyCamApi singleton, so onStop sets it back to null to keep callbacks
        // from reaching a stopped activity.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(new EasyCamApi.OnCameraRecvDataBrokenCallBack() {
            @Override
            public void recvDataBroken(int i, int i1, int i2) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback may arrive off the main thread, so the flag change and
                        // dialog are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isSleepDevice = true;
                                showSleepErrorDialog();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Dialog shown when data reception from the device breaks off
     */
    private void showSleepErrorDialog() {
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkDeviceVolumeSettingActivity.this)
                .setTitle("").setMessage(getString(R.string.link_recv_data_broken_msg))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Dismisses the loading dialog as well, because a pending get or set
                        // command will never answer once reception is broken.
                        mLoadingDialog.toDismiss();
                        finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void setUpListeners() {
        mBtnSuccessConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays up until one of EasyCamDevInfoSetCommand's callbacks dismisses it.
                mLoadingDialog.show();
                mLoadingDialog.setCancelable(false);
                // 发送修改请求
                mECDevInfoParam.setIndicatorEnable(linkSwitchView.isOpened() ? 1 : 0);
                // Only the indicator is read at tap time; each volume is whatever its seek bar
                // last wrote on stop-tracking, so a bar never dragged adds nothing to the object
                // before it is sent.
                EasyCamDevInfoSetCommand command = new EasyCamDevInfoSetCommand(mhandle, mECDevInfoParam);
                ECCommander.getInstance().send(command);
            }
        });
        mSpeakerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for the setProgress calls in toGetInfoSuccess, which keeps the label
                // in step with device values.
                mTxSpeakValue.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is stored only when the drag ends and reaches the device only when the
                // confirm button is pressed.
                mECDevInfoParam.setTalkVol(seekBar.getProgress());
            }
        });
        mMicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mMicSeekBar1.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mECDevInfoParam.setMicVolume(seekBar.getProgress());
            }
        });

        mBoorBellSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBoorBellSeekBar1.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mECDevInfoParam.setRingVolume(seekBar.getProgress());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips reconnecting when a handle already exists or a connection is in progress, so a
        // repeated resume does not open a second session.
        if (mhandle < 0 && !peerConnector.isConnecting()) {
            mhandle = peerConnector.start(did, password);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("tanyi", "LinkDeviceVolumeSettingActivity onStop");
        // The handle is logged out on every stop, and the activity then finishes with result code
        // 777 unless it is already finishing, so it never survives going to the background.
        this.terminateConnection(true, TERMINATE_TYPE_FAIL);

        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
        if (!isFinishing()) {
            setResult(777);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("tanyi", "LinkDeviceVolumeSettingActivity onDestroy");
    }

    /**
     * Talk volume is accepted only in 0..100; for example, -1 or 150 leaves the speaker bar
     * untouched and shows the firmware-too-old dialog, which finishes the activity on OK. Ring
     * volume -1 hides the doorbell row, mic volume -1 leaves the mic bar as it was, and an
     * indicator value other than 0 or 1 leaves the switch unchanged.
     */
    private void toGetInfoSuccess(ECDevInfoParam mECDevInfoParam) {
        if (mECDevInfoParam.getTalkVol() >= 0 && mECDevInfoParam.getTalkVol() <= 100) {
            mSpeakerSeekBar.setProgress(mECDevInfoParam.getTalkVol());
            mTxSpeakValue.setText(mECDevInfoParam.getTalkVol() + "");
        } else {
            showErrorDialog(getString(R.string.link_fw_version_too_old_alert_title), getString(R.string.link_fw_version_too_old_alert_msg));
        }


        // Hide the doorbell press volume setting when the device returns -1
        if (mECDevInfoParam.getRingVolume() != -1) {
            int ringVolume = mECDevInfoParam.getRingVolume();
            mBoorBellSeekBar.setProgress(ringVolume);
            mBoorBellSeekBar1.setText(ringVolume + "");
        } else {
            mRlDoorBellLayout.setVisibility(View.GONE);
        }

        if (mECDevInfoParam.getMicVolume() != -1) {
            mMicSeekBar.setProgress(mECDevInfoParam.getMicVolume());
            mMicSeekBar1.setText(mECDevInfoParam.getMicVolume() + "");
        }

        if (mECDevInfoParam.getIndicatorEnable() == 1) {
            linkSwitchView.setOpened(true);
        } else if (mECDevInfoParam.getIndicatorEnable() == 0) {
            linkSwitchView.setOpened(false);
        }

    }

    private void showErrorDialog(String title, String msg) {
        // Returns without a dialog after a reception break, because showSleepErrorDialog is
        // already asking the user to leave.
        if (isSleepDevice) {
            return;
        }
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkDeviceVolumeSettingActivity.this)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Terminates the current handle before offering a retry, so retry always starts a new
     * connection. Code -3 shows too many connections and -2 wrong password, both passing null as
     * the retry label; -1 shows timeout with retry; any other code keeps the generic failure text
     * with retry. A timed-out cancel arrives here as -1.
     */
    private void onConnectFail(int errorCode, final String uid) {
        Log.d("LinkBell", "Connect fail:" + errorCode);
        this.terminateConnection(true, TERMINATE_TYPE_FAIL);

        String errorString = getString(R.string.device_connect_failed);
        String positionButton = getString(R.string.reTry);
        switch (errorCode) {
            case -3:
                errorString = getString(R.string.connstus_connection_too_many);
                positionButton = null;
                break;
            case -2:
                errorString = getString(R.string.tips_wifi_wrongpassword);
                positionButton = null;
                break;
            case -1:
                errorString = getString(R.string.request_timeout);
                break;
        }
        if (!isFinishing()) {
            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkDeviceVolumeSettingActivity.this)
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(errorString)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(positionButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The new handle is stored so that onConnectResult accepts the result
                            // of this retry rather than discarding it as stale.
                            mhandle = peerConnector.retry();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Close handle
     *
     * @param type          termination type
     */
    synchronized private void terminateConnection(boolean userTerminate, int type) {
        // The task captures the handle before mhandle is reset to -1, and logOut runs on a new
        // cached thread pool instead of the UI thread.
        ECTerminateTask task = new ECTerminateTask(this.mhandle);
        task.executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    /**
     * Connect to peer using EasyCam API
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        /**
         * Connection timeout in milliseconds, 30 * 1000 = 30000, handed to ECPeerConnector.start.
         */
        private static final int CONNECT_TIMEOUT = 30 * 1000;
        private String mUid, mPassword;

        public EasyCamPeerConnector() {
            super();
        }

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            // Uid and password are kept so retry can restart with the same credentials.
            mUid = uid;
            mPassword = password;
            // Uses the broadcast address returned by BroastAddr.getAddr for this activity.
            return super.start(7, uid, password, BroastAddr.getAddr(LinkDeviceVolumeSettingActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
            // Makes the loading dialog cancelable while connecting; cancelling it finishes the
            // activity.
            if (!isFinishing()) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        @Override
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent, final int errorCode) {
            if (!isFinishing()) {
                // A result for a handle other than mhandle comes from a connection that was
                // already terminated or replaced by a retry, so it only closes the loading dialog.
                if (mhandle != handle) {
                    // Ignore old connect result
                    mLoadingDialog.toDismiss();
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }

                if (errorCode == 0) {
                    Log.e("tanyi", "onConnectResult " + errorCode);
                    mhandle = handle;
                    EasyCamDevInfoGetCommand command = new EasyCamDevInfoGetCommand(mhandle, mECDevInfoParam);
                    // A negative return means the command was not sent, so no callback will
                    // dismiss the loading dialog and it is closed here; otherwise the dialog waits
                    // for the command's callback.
                    if (ECCommander.getInstance().send(command) < 0) {
                        mLoadingDialog.toDismiss();
                        showErrorDialog("", getString(R.string.link_doorbell_setting_get_param_fail));
                    }
                } else {
                    mLoadingDialog.toDismiss();
                    onConnectFail(errorCode, uid);
                }
            }
        }

        @Override
        protected void onConnectCancelled(String uid, boolean timeout) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }

            // Without a timeout the connection was cancelled and the activity just finishes; a
            // timeout is reported through onConnectFail with code -1 so the retry dialog is
            // offered.
            if (!timeout) {
                finish();
            } else {
                onConnectFail(-1, uid);
            }
        }
    }

    private class EasyCamDevInfoGetCommand extends ECDevInfoGetCommand {
        EasyCamDevInfoGetCommand(int handle, ECDevInfoParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECDevInfoGetCommand command, ECDevInfoParam param) {
            Log.d("LinkBell", "ECDevInfoGetCommand onCommandSuccess");
            // Callbacks that arrive after the activity began finishing are ignored so no view or
            // dialog is touched.
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                toGetInfoSuccess(param);
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            Log.e("LinkBell", "ECDevInfoGetCommand onCommandFail, errorCode:" + errorCode);
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // Uses showErrorDialog, so its OK button finishes the activity.
                showErrorDialog("", getString(R.string.link_doorbell_setting_get_param_fail));
            }
        }
    }

    /**
     * Terminate a handle asynchronously
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            super();
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The single execute argument is the termination type passed by terminateConnection.
            mType = params[0];
            int ret;
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            // Call EasyCam API
            ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    private class EasyCamDevInfoSetCommand extends ECDevInfoSetCommand {
        EasyCamDevInfoSetCommand(int handle, ECDevInfoParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECDevInfoSetCommand command, ECDevInfoParam param) {
            Log.d("LinkBell", "ECDevInfoGetCommand onCommandSuccess");
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // Only a toast is shown on success, so the user stays on the screen and can change
                // values again.
                ToastUtil.showToast(LinkDeviceVolumeSettingActivity.this, getString(R.string.ptz_set_success));
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            Log.e("LinkBell", "ECDevInfoGetCommand onCommandFail, errorCode:" + errorCode);
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // A failed write shows a dialog whose OK button finishes the activity.
                showErrorDialog("", getString(R.string.link_setting_set_param_fail));
            }
        }
    }
}

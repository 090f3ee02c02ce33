/*
 * Lets the user switch a device's lamp on or off and set its fill-light intensity over a peer
 * connection. setUpView starts connecting with the "did" and "password" intent extras. When
 * onConnectResult reports success for the current handle, it sends a lamp-state read and an
 * LED-setting read, and their callbacks set the switch, the panel visibility and the seek bar.
 * Toggling the switch sends a lamp-state write with on/off set to 1 or 0, and the confirm button
 * sends the intensity stored when the last drag ended. Each command is sent on mhandle, which
 * terminateConnection resets to -1; the loading dialog is shown before a request and dismissed in
 * its callbacks, and onStop logs out and closes the screen.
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
import com.velleno.p6slite.linkwill.easycam.ECGetLedFillLightSettingCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECSetLampStateCommand;
import com.velleno.p6slite.linkwill.easycam.ECSetLedFillLightSettingCommand;
import com.velleno.p6slite.linkwill.easycam.EcGetLampStateCommand;
import com.velleno.p6slite.linkwill.model.ECGetLampStateParam;
import com.velleno.p6slite.linkwill.model.ECLedFillLightParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.linkwill.widget.LinkSwitchView;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.concurrent.Executors;

/**
 * 灯光设置
 */
public class LinkDeviceWhiteLightActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Type codes passed to ECTerminateTask; only TERMINATE_TYPE_RETRY makes the task start a new
     * connection after logging out, and any other value only logs out.
     */
    private final static int TERMINATE_TYPE_FAIL = -2;
    private final static int TERMINATE_TYPE_RETRY= 1;

    private LinkSwitchView Link_SwitchView_white_light;
    private LinearLayout ll_white_light;
    private AppCompatSeekBar mWhiteLightSeekBar;
    private TextView mTxWhiteLightValue;
    private Button btn_success_confirm;
    private EasyCamPeerConnector peerConnector;
    /**
     * Handle of the current connection, as returned by peerConnector.start or retry, and -1 after
     * terminateConnection. Commands bind whatever value it holds when they are built, and
     * onConnectResult ignores results whose handle differs from it.
     */
    private int mhandle = -1;
    private boolean isConnectTimeOut = false;
    private LinkLoadingDialog mLoadingDialog;
    /**
     * One instance shared by the LED read command, the seek bar and the LED write command; the
     * seek bar writes its intensity here when a drag ends, and the confirm button sends this same
     * object.
     */
    private ECLedFillLightParam mLedFillLightParam;//补光灯设置
    /**
     * One lamp-state object reused by the read command and by every toggle; a toggle changes only
     * its on/off field before sending it.
     */
    private ECGetLampStateParam mLampStateParam;
    private String mUid = "";
    private String mPassword = "admin";
    /**
     * Set when the receive-broken callback fires; from then on showSetParamFailDialog shows
     * nothing, so only the sleep dialog is offered to the user.
     */
    private boolean isSleepDevice = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_white_light_layout;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.link_dev_setting_white_light_setting));
        Link_SwitchView_white_light = (LinkSwitchView) findViewById(R.id.Link_SwitchView_white_light);
        ll_white_light = (LinearLayout) findViewById(R.id.ll_white_light);
        mWhiteLightSeekBar = (AppCompatSeekBar) findViewById(R.id.link_seekBar_white_light);
        mTxWhiteLightValue = (TextView) findViewById(R.id.link_tx_white_light_value);
        btn_success_confirm = (Button) findViewById(R.id.btn_success_confirm);

        // Connecting starts as soon as the views are bound. The returned handle is stored before
        // any result arrives, which is what lets onConnectResult compare incoming handles against
        // it.
        peerConnector = new EasyCamPeerConnector();
        mUid = getIntent().getStringExtra("did");
        mPassword = getIntent().getStringExtra("password");
        mhandle = peerConnector.start(mUid, mPassword);
        // Built non-cancelable; onPreparedConnection later makes it cancelable and adds a listener
        // that closes the screen.
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        mLedFillLightParam = new ECLedFillLightParam();
        mLampStateParam = new ECGetLampStateParam();
    }

    @Override
    public void setUpListeners() {
        // Registered on the EasyCamApi singleton and unregistered in onStop by setting null. The
        // work is posted through runOnUiThread, so the flag change and the dialog both happen on
        // the UI thread.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(new EasyCamApi.OnCameraRecvDataBrokenCallBack() {
            @Override
            public void recvDataBroken(int nHandle, int nCmd, int nResend) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isSleepDevice = true;
                                showSleepErrorDialog();
                            }
                        });
                    }
                });
                thread.start();
            }
        });

        btn_success_confirm.setOnClickListener(this);

        mWhiteLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic setProgress calls too, so the label also follows the
                // value loaded from the device.
                mTxWhiteLightValue.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the position at the end of a drag is stored, and nothing is sent to the
                // device until the confirm button is pressed.
                mLedFillLightParam.setmIntensity(seekBar.getProgress());
            }
        });

        Link_SwitchView_white_light.setOnStateChangedListener(new LinkSwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(LinkSwitchView linkSwitchView) {
                // Makes the switch show opened, then reveals the intensity panel at once, before
                // the device confirms; if the write fails, only a dialog appears and the switch
                // and panel are left as they are.
                if (!Link_SwitchView_white_light.isOpened()) {
                    Link_SwitchView_white_light.setOpened(true);
                }
                mLoadingDialog.toShow();
                ll_white_light.setVisibility(View.VISIBLE);
                mLampStateParam.setOnoff(1);
                // A new command is built on every toggle, so it uses the handle current at that
                // moment.
                EasyCamSetLampStateCommand easyCamSetLampStateCommand = new EasyCamSetLampStateCommand(mhandle, mLampStateParam);
                ECCommander.getInstance().send(easyCamSetLampStateCommand);
            }

            @Override
            public void toggleToOff(LinkSwitchView linkSwitchView) {
                // Mirror of toggleToOn: the switch is shown closed, the panel is hidden and on/off
                // is set to 0 before the write.
                if (Link_SwitchView_white_light.isOpened()) {
                    Link_SwitchView_white_light.setOpened(false);
                }
                mLoadingDialog.toShow();
                ll_white_light.setVisibility(View.GONE);
                mLampStateParam.setOnoff(0);
                EasyCamSetLampStateCommand easyCamSetLampStateCommand = new EasyCamSetLampStateCommand(mhandle, mLampStateParam);
                ECCommander.getInstance().send(easyCamSetLampStateCommand);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled; it sends the stored intensity.
        switch (view.getId()) {
            case R.id.btn_success_confirm:
                setRedLedParam(mLedFillLightParam);
                break;
        }
    }

    /**
     * Logs out first with the FAIL type, so no automatic reconnect follows. Code -1 (also passed
     * by onConnectCancelled on timeout) selects the timeout message; -3 and -2 pick their own
     * messages and pass null as the retry button text; any other code keeps the generic failure
     * text with a retry button.
     */
    private void onConnectFail(int errorCode, String uid) {
        Log.d("LinkBell", "Connect fail:" + errorCode);
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        String msg = getString(R.string.device_connect_failed);
        String okBtn = getString(R.string.reTry);
        switch (errorCode) {
            case -1:
                msg = getString(R.string.request_timeout);
                break;
            case -3:
                msg = getString(R.string.connstus_connection_too_many);
                okBtn = null;
                break;
            case -2:
                msg = getString(R.string.tips_wifi_wrongpassword);
                okBtn = null;
                break;
            default:
                break;
        }
        connectTimeOut(msg, okBtn);
    }

    /**
     * Skipped while finishing. Cancel closes the screen; the positive button calls retry, which
     * reconnects with the stored peer id and password and stores the new handle, so a later result
     * for the old handle is ignored.
     */
    private void connectTimeOut(String msg, final String okBtn) {
        if (!isFinishing()) {
            LinkCustomAlertDialog customAlertDialog = new LinkCustomAlertDialog.Builder(LinkDeviceWhiteLightActivity.this)
                    .setTitle(R.string.link_dialog_Unfortunately).setMessage(msg).
                            setNegativeButton(R.string.cancel, new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).
                            setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mhandle = peerConnector.retry();
                                }
                            }).create();
            customAlertDialog.setCancelable(false);
            customAlertDialog.show();
        }
    }

    /**
     * The handle is copied into the task before mhandle is reset to -1, so the logout targets the
     * old connection while any command built afterwards sees -1. Each call runs the logout on a
     * newly created cached thread pool, off the UI thread.
     */
    private synchronized void terminateConnection(boolean userTerminate, int type) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    /**
     * Runs logOut in doInBackground; onPostExecute runs on the UI thread and reconnects only for
     * TERMINATE_TYPE_RETRY while the activity is not finishing, storing the new handle in mhandle.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The type comes from the single argument that terminateConnection passes to
            // executeOnExecutor.
            mType = params[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            int retVar = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + retVar + ", handle = " + mLocalHandle);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mType == TERMINATE_TYPE_RETRY) {
                if (!isFinishing()) {
                    mhandle = peerConnector.start(mUid, mPassword);
                }
            }
        }
    }

    /**
     * Remembers the last peer id and password given to start, so retry can reconnect with no
     * arguments.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        /**
         * Connect timeout in milliseconds: 30 * 1000 = 30,000, passed to the base start.
         */
        static final int CONNECT_TIMEOUT = 30 * 1000;

        private String mUid;
        private String mPassword;

        public int start(String peerId, String password) {
            Log.d("LinkBell", "Start connect to peer:" + peerId);
            mUid = peerId;
            mPassword = password;
            // Returns the handle from the base start; callers store it in mhandle.
            return super.start(7, peerId, password,
                    BroastAddr.getAddr(LinkDeviceWhiteLightActivity.this), CONNECT_TIMEOUT,
                    0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String peerId) {
            // Shows the loading dialog while the connection is being prepared and lets the user
            // cancel it, which closes the screen.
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
        protected void onConnectResult(int handle, String peerId, int notificationToken, int isCharging, int batPercent,
                                       int errorCode) {
            if (!isFinishing()) {
                // The dialog is dismissed before the handle check, so even a stale result hides
                // it.
                mLoadingDialog.toDismiss();
                // For example, after retry returns a new handle, a late result for the earlier
                // attempt is logged and dropped here.
                if (mhandle != handle) {
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }
                if (0 == errorCode) {
                    Log.e("dev", "onConnectResult " + errorCode);
                    mhandle = handle;
                    // Both reads go out one after the other on the same handle; each callback
                    // dismisses the loading dialog on its own.
                    EasyCamGetLampStateCommand easyCamGetLampStateCommand = new EasyCamGetLampStateCommand(mhandle, mLampStateParam);
                    ECCommander.getInstance().send(easyCamGetLampStateCommand);
                    EasyCamGetLedLightSettingCommand easyCamGetLedLightSettingCommand = new EasyCamGetLedLightSettingCommand(mhandle, mLedFillLightParam);
                    ECCommander.getInstance().send(easyCamGetLedLightSettingCommand);
                } else {
                    onConnectFail(errorCode, peerId);
                }
            }
        }

        @Override
        protected void onConnectCancelled(String uid, boolean isTimeout) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }
            // A cancel that is not a timeout closes the screen; a timeout goes through
            // onConnectFail with -1, giving the timeout message and a retry button.
            if (!isTimeout) {
                finish();
            } else {
                onConnectFail(-1, uid);
            }
        }
    }

    class EasyCamGetLampStateCommand extends EcGetLampStateCommand {

        public EasyCamGetLampStateCommand(int handle, ECGetLampStateParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(EcGetLampStateCommand cmd, ECGetLampStateParam param) {
            super.onCommandSuccess(cmd, param);
            Log.e("dev", "EasyCamGetP6sScodeCommand is success: " + param.getOnoff());
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // Only 1 means on; any other value is treated as off and hides the intensity
                // panel.
                if (1 == param.getOnoff()) {
                    Link_SwitchView_white_light.setOpened(true);
                    ll_white_light.setVisibility(View.VISIBLE);
                } else {
                    Link_SwitchView_white_light.setOpened(false);
                    ll_white_light.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            super.onCommandFail(errorCode);
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // Passes true, so pressing OK closes the screen, because the lamp state could not
                // be read.
                showSetParamFailDialog(getString(R.string.link_doorbell_setting_get_param_fail), true);
            }
        }
    }

    private class EasyCamSetLampStateCommand extends ECSetLampStateCommand {

        public EasyCamSetLampStateCommand(int handle, ECGetLampStateParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECSetLampStateCommand cmd, ECGetLampStateParam param) {
            // A successful write only dismisses the loading dialog and shows a toast; the device
            // state is not read again.
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                ToastUtil.showToast(LinkDeviceWhiteLightActivity.this, getString(R.string.save_ok));
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // Passes false, so the dialog's OK leaves the screen open and the switch keeps the
                // state the user picked.
                showSetParamFailDialog(getString(R.string.link_setting_set_param_fail), false);
            }
        }
    }

    private class EasyCamGetLedLightSettingCommand extends ECGetLedFillLightSettingCommand {

        public EasyCamGetLedLightSettingCommand(int nHandle, ECLedFillLightParam param) {
            super(nHandle, param);
        }

        @Override
        protected void onCommandSuccess(ECGetLedFillLightSettingCommand cmd, ECLedFillLightParam param) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // A negative intensity skips the update, leaving the seek bar and label as they
                // were.
                if (param.getmIntensity() >= 0) {
                    mWhiteLightSeekBar.setProgress(param.getmIntensity());
                    mTxWhiteLightValue.setText("" + param.getmIntensity());
                }
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            // A failed intensity read only logs and dismisses the loading dialog; no dialog is
            // shown and the screen stays usable.
            Log.e("LinkBell", "GetLEDFillLightSetting onCommandFail, errorCode:" + errorCode);
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }
        }
    }

    private class EasyCamSetLedFillLightSettingCommand extends ECSetLedFillLightSettingCommand {

        public EasyCamSetLedFillLightSettingCommand(int nHandle, ECLedFillLightParam param) {
            super(nHandle, param);
        }

        @Override
        protected void onCommandSuccess(ECSetLedFillLightSettingCommand cmd, ECLedFillLightParam param) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                ToastUtil.showToast(LinkDeviceWhiteLightActivity.this, getString(R.string.save_ok));
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                showSetParamFailDialog(getString(R.string.link_setting_set_param_fail), false);
            }
        }
    }

    /**
     * Sends the shared object as it stands, whether or not the slider has been moved, on the
     * current handle.
     */
    void setRedLedParam(ECLedFillLightParam param) {
        mLoadingDialog.toShow();
        EasyCamSetLedFillLightSettingCommand cmd = new EasyCamSetLedFillLightSettingCommand(mhandle, param);
        ECCommander.getInstance().send(cmd);
    }

    private void showSetParamFailDialog(String msg, final boolean flag) {
        // Suppressed while finishing and once isSleepDevice is set. The flag decides whether OK
        // also closes the screen.
        if (!isFinishing() && !isSleepDevice) {
            LinkCustomAlertDialog customAlertDialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle("").setMessage(msg).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (flag) {
                                        finish();
                                    }
                                }
                            }).create();
            customAlertDialog.setCancelable(false);
            customAlertDialog.show();
        }
    }

    /**
     * OK dismisses this alert and the loading dialog, then closes the screen.
     */
    private void showSleepErrorDialog() {
        LinkCustomAlertDialog customAlertDialog = new LinkCustomAlertDialog.Builder(this).setTitle("")
                .setMessage(getString(R.string.link_recv_data_broken_msg)).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mLoadingDialog.toDismiss();
                                finish();
                            }
                        }).create();
        customAlertDialog.setCancelable(false);
        customAlertDialog.show();
    }

    /**
     * Leaving the foreground always logs out with the FAIL type and unregisters the broken-data
     * callback; unless the activity is already finishing, it also sets result 777 and finishes, so
     * the screen never resumes with a dropped connection.
     */
    @Override
    protected void onStop() {
        super.onStop();
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
        if (!isFinishing()) {
            setResult(777);
            finish();
        }
    }

}

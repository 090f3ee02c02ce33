/*
 * Connects to a peer device identified by the "did" and "password" intent extras, reads its
 * device-info parameters, shows the remove-alarm flag on a switch and writes it back whenever the
 * switch is toggled or the save button is pressed. onResume starts the connection through the
 * inner connector, whose successful result sends a get command whose success callback sets the
 * switch. Toggles and the save button send set commands that reuse the shared handle and the one
 * parameter object. onStop and connection failures hand the current handle to a background logout
 * task and reset the handle to -1, so the next onResume reconnects. The loading dialog is shown
 * before each command or connection step and dismissed in the matching callback.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;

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

import java.util.concurrent.Executors;

public class LinkDoorBellAlarmActivity extends BaseActivity {
    /**
     * Passed as the type argument to terminateConnection from both onStop and onConnectFail.
     */
    private static final int TERMINATE_TYPE_FAIL = -2;

    private Button mBtnSave;
    private LinkSwitchView mAlarmSwitchLayout; // 报警开关

    private String did;
    private String password;
    /**
     * A negative value means no connection. It is set from the connector's start and retry return
     * values and reset to -1 by terminateConnection, and it is the handle every get and set
     * command is built with.
     */
    private int mhandle = -1;

    private LinkLoadingDialog mLoadingDialog;
    /**
     * The same object is passed to every get and set command. This screen only changes its
     * remove-alarm field, so any other fields go out as they currently stand in this object.
     */
    private ECDevInfoParam mECDevInfoParam;

    private EasyCamPeerConnector peerConnector;

    @Override
    public void setUpView() {
        this.setCommonTitle(getString(R.string.link_dev_setting_remove_alarm_setting));

        mAlarmSwitchLayout = (LinkSwitchView) findViewById(R.id.LinkSwitchView_alarm);
        mBtnSave = (Button) findViewById(R.id.btn_success_confirm);

        Intent intent = this.getIntent();
        did = intent.getStringExtra("did");
        password = intent.getStringExtra("password");

        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();

        mECDevInfoParam = new ECDevInfoParam();

        peerConnector = new EasyCamPeerConnector();

        // 报警开关
        mAlarmSwitchLayout.setOnStateChangedListener(new LinkSwitchView.OnStateChangedListener() {
            public void toggleToOn(LinkSwitchView view) {
                // Forces the visible state to match the toggle before the value is sent, so the
                // switch and the sent flag agree.
                if (!mAlarmSwitchLayout.isOpened()) {
                    mAlarmSwitchLayout.setOpened(true);
                }

                mLoadingDialog.toShow();
                // 1 means enabled, which matches the get callback's mapping of 1 to an opened
                // switch.
                mECDevInfoParam.setRemoveAlarmEnable(1);

                EasyCamDevInfoSetCommand getCmd = new EasyCamDevInfoSetCommand(mhandle, mECDevInfoParam);
                ECCommander.getInstance().send(getCmd);
            }

            public void toggleToOff(LinkSwitchView view) {
                if (mAlarmSwitchLayout.isOpened()) {
                    mAlarmSwitchLayout.setOpened(false);
                }

                mLoadingDialog.toShow();
                mECDevInfoParam.setRemoveAlarmEnable(0);

                EasyCamDevInfoSetCommand getCmd = new EasyCamDevInfoSetCommand(mhandle, mECDevInfoParam);
                ECCommander.getInstance().send(getCmd);
            }
        });
    }

    @Override
    public void setUpListeners() {
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingDialog.toShow();
                // Re-sends the switch's current state as 1 or 0 through the same set command the
                // toggle listeners use.
                mECDevInfoParam.setRemoveAlarmEnable(mAlarmSwitchLayout.isOpened() ? 1 : 0);

                EasyCamDevInfoSetCommand getCmd = new EasyCamDevInfoSetCommand(mhandle, mECDevInfoParam);
                ECCommander.getInstance().send(getCmd);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A connection starts only when there is no handle and no attempt in progress. After
        // onStop has reset mhandle, returning to the screen reconnects, while a resume during a
        // pending attempt starts nothing new. The returned handle is stored right away so
        // onConnectResult can match it.
        if (mhandle < 0 && !peerConnector.isConnecting()) {
            mhandle = peerConnector.start(did, password);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Every stop logs out the current handle and clears mhandle, so the device connection does
        // not outlive the visible screen.
        terminateConnection(true, TERMINATE_TYPE_FAIL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class EasyCamPeerConnector extends ECPeerConnector {
        static final int CONNECT_TIMEOUT = 30000;

        private String mUid;
        private String mPassword;

        /**
         * Remembers uid and password so retry can reconnect with the same credentials. The
         * remaining arguments, including the broadcast address from BroastAddr and
         * CONNECT_TIMEOUT, go to ECPeerConnector.start unchanged, and its return value becomes the
         * new mhandle.
         */
        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            return super.start(7, uid, password, BroastAddr.getAddr(LinkDoorBellAlarmActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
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
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent,
                                       int errorCode) {
            if (!isFinishing()) {
                // A result whose handle differs from mhandle comes from an earlier attempt, for
                // example one started before onStop reset mhandle or before a retry replaced it.
                // It is dropped after dismissing the dialog.
                if (mhandle != handle) {
                    mLoadingDialog.toDismiss();
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }

                if (errorCode == 0) {
                    Log.e("tanyi", "onConnectResult " + errorCode);

                    mhandle = handle;

                    EasyCamDevInfoGetCommand cmd = new EasyCamDevInfoGetCommand(mhandle, mECDevInfoParam);
                    // A negative send result means the command was not sent, so no callback will
                    // dismiss the dialog. It is dismissed here, and the error dialog ends the
                    // screen when confirmed.
                    if (ECCommander.getInstance().send(cmd) < 0) {
                        mLoadingDialog.toDismiss();
                        showErrorDialog("", LinkDoorBellAlarmActivity.this.getString(R.string.link_doorbell_setting_get_param_fail));
                        return;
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

            // A cancellation without a timeout closes the screen. A timeout is reported as error
            // -1, which maps to the request-timeout message with a retry button.
            if (!timeout) {
                finish();
            } else {
                onConnectFail(-1, uid);
            }
        }
    }

    private void onConnectFail(int errorCode, final String uid) {
        Log.d("LinkBell", "Connect fail:" + errorCode);

        // Terminates first so the failed handle is logged out and mhandle is -1 before any retry
        // assigns a new one.
        terminateConnection(true, TERMINATE_TYPE_FAIL);

        String message = getString(R.string.device_connect_failed);
        String button = getString(R.string.reTry);
        // -1 gives the timeout text and -3 the too-many-connections text. -2 gives the
        // wrong-password text. Any other code keeps the generic connect-failed text. The button
        // label is set to null for -3 and -2 and passed to setPositiveButton as is.
        switch (errorCode) {
        case -1:
            message = getString(R.string.request_timeout);
            break;

        case -3:
            message = getString(R.string.connstus_connection_too_many);
            button = null;
            break;

        case -2:
            message = getString(R.string.tips_wifi_wrongpassword);
            button = null;
            break;

        default:
            break;

        }

        if (!isFinishing()) {
            LinkCustomAlertDialog alertDialog = new LinkCustomAlertDialog.Builder(LinkDoorBellAlarmActivity.this)
                    .setTitle(R.string.link_dialog_Unfortunately).setMessage(message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Stores the new handle so the retried attempt's onConnectResult
                            // passes the handle check.
                            mhandle = peerConnector.retry();
                        }
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Logs out a handle on a background thread. The handle is captured at construction because
     * terminateConnection resets mhandle immediately after creating the task.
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
        protected void onPostExecute(Void result) {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // params[0] is the type passed by terminateConnection's executeOnExecutor call.
            mType = params[0];

            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            Log.d("LinkBell",
                    "logout complete, return = " + EasyCamApi.getInstance().logOut(mLocalHandle) + ", handle = " + mLocalHandle);
            return null;
        }
    }

    // 处理结束连接
    private synchronized void terminateConnection(boolean userTerminate, int type) {
        // Each call builds a new task on its own cached thread pool, with the handle read before
        // the reset below.
        ECTerminateTask task = new ECTerminateTask(mhandle);
        task.executeOnExecutor(Executors.newCachedThreadPool(), type);

        // After this reset, onResume starts a new connection, and late results for the old handle
        // fail the handle check in onConnectResult.
        mhandle = -1;
    }

    /**
     * Builds a non-cancelable dialog whose only button dismisses it and finishes the activity. It
     * is used when device parameters cannot be read or written.
     */
    private void showErrorDialog(String title, String msg) {
        LinkCustomAlertDialog alertDialog = new LinkCustomAlertDialog.Builder(LinkDoorBellAlarmActivity.this).setTitle(title)
                .setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private class EasyCamDevInfoGetCommand extends ECDevInfoGetCommand {
        EasyCamDevInfoGetCommand(int handle, ECDevInfoParam devInfoParam) {
            super(handle, devInfoParam);
        }

        @Override
        protected void onCommandSuccess(ECDevInfoGetCommand cmd,ECDevInfoParam devInfoParam) {
            Log.d("LinkBell", "ECDevInfoGetCommand onCommandSuccess");

            if (!isFinishing()) {
                mLoadingDialog.toDismiss();

                // Values other than 1 or 0 leave the switch as it was.
                if (devInfoParam.getRemoveAlarmEnable() == 1) {
                    mAlarmSwitchLayout.setOpened(true);
                } else if (devInfoParam.getRemoveAlarmEnable() == 0) {
                    mAlarmSwitchLayout.setOpened(false);
                }
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            Log.e("LinkBell", "ECDevInfoGetCommand onCommandFail, errorCode:" + errorCode);

            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                showErrorDialog("", LinkDoorBellAlarmActivity.this.getString(R.string.link_doorbell_setting_get_param_fail));
            }
        }
    }

    private class EasyCamDevInfoSetCommand extends ECDevInfoSetCommand {
        EasyCamDevInfoSetCommand(int handle, ECDevInfoParam devInfoParam) {
            super(handle, devInfoParam);
        }

        @Override
        protected void onCommandSuccess(ECDevInfoSetCommand cmd,ECDevInfoParam devInfoParam) {
            // The log text names the get command although this callback belongs to the set
            // command, so search logs for both.
            Log.d("LinkBell", "ECDevInfoGetCommand onCommandSuccess");

            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }
        }

        @Override
        protected void onCommandFail(int errorCode) {
            Log.e("LinkBell", "ECDevInfoGetCommand onCommandFail, errorCode:" + errorCode);

            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                showErrorDialog(getString(R.string.link_dialog_Unfortunately),
                        LinkDoorBellAlarmActivity.this.getString(R.string.link_setting_set_param_fail));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_bell_alarm_layout;
    }
}

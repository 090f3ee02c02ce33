/*
 * Opens a peer connection to a camera using the "did" and "password" intent extras, then reads the
 * camera's device info to show its connected Wi-Fi name and signal quality. The field mhandle
 * holds the handle of the current connection attempt, and -1 means there is none. The connector
 * callbacks compare their own handle with mhandle so that results from an older attempt are
 * dropped. A successful connection sends an EasyDevInfoGetCommand, whose callbacks fill the two
 * text views or show a not-supported dialog. On failure the connection is logged out on a
 * background task and a dialog maps the error code to a message and may offer a retry.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECDevInfoGetCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.model.ECDevInfoParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;

import java.util.concurrent.Executors;

public class LinkWifiInfoActivity extends BaseActivity {
    /**
     * Error code that onConnectFail reports as a wrong password; it is not offered a retry.
     */
    private static final int TERMINATE_TYPE_FAIL = -2;
    private TextView tvWifiName;
    private TextView tvWifiStrength;
    private EasyCamWifiConnector peerConnector;
    /**
     * Handle returned by the connector's start; -1 or lower means no live connection, which
     * onResume checks and onConnectResult compares against.
     */
    private int mhandle = -1;
    private LinkLoadingDialog mLoadingDialog;
    private String did, password;

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.wifi_info));
        tvWifiName = findViewById(R.id.tv_wifi_name);
        tvWifiStrength = findViewById(R.id.tv_wifi_strength);
        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");
        mLoadingDialog = new LinkLoadingDialog.Builder(LinkWifiInfoActivity.this).setCancelable(false).create();
        peerConnector = new EasyCamWifiConnector();
        // First connection attempt; onResume only starts another after terminateConnection has
        // reset the handle.
        mhandle = peerConnector.start(did, password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects when the screen comes back after a failure reset the handle; the isConnecting
        // check stops a second attempt while one is still running.
        if (mhandle <= -1 && !peerConnector.isConnecting()) {
            mhandle = peerConnector.start(did, password);
        }
    }

    private void onConnectFail(int errorcode, final String uid) {
        Log.d("LinkBell", "Connect fail:" + errorcode);
        // Tears down first, so mhandle is already -1 by the time the dialog appears and any late
        // result for the old handle is ignored.
        terminateConnection(true);
        String message = getString(R.string.device_connect_failed);
        String reTryText = getString(R.string.reTry);

        // Error -1 (also sent by onConnectCancelled on timeout) shows the timeout message and
        // keeps the retry button text; -2 and -3 clear the retry text; any other code keeps the
        // generic failure message and retry text.
        switch (errorcode) {
            case -1:
                message = getString(R.string.request_timeout);
                break;

            case TERMINATE_TYPE_FAIL:
                message = getString(R.string.tips_wifi_wrongpassword);
                reTryText = null;
                break;

            case -3:
                message = getString(R.string.connstus_connection_too_many);
                reTryText = null;
                break;
        }

        if (!isFinishing()) {
            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkWifiInfoActivity.this)
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(reTryText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The new handle must be stored here, or onConnectResult would treat
                            // the retried connection's result as stale.
                            mhandle = peerConnector.retry();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 断开连接
     * @param isUserTerminate   if the terminate action is user interactive
     */
    private synchronized void terminateConnection(boolean isUserTerminate) {
        // The task captures the current handle before it is reset, so the logout targets the old
        // connection and runs off the UI thread.
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool());
        mhandle = -1;
    }

    /**
     * Remembers the uid and password of the last start so that retry can repeat the same
     * connection.
     */
    private class EasyCamWifiConnector extends ECPeerConnector {
        /**
         * 1000 * 30 = 30000 ms, a 30-second connect timeout.
         */
        static final int CONNECT_TIMEOUT = 1000 * 30;
        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            // Passes the broadcast address from BroastAddr and the timeout to the base connector
            // and returns its handle.
            return super.start(7, uid, password, BroastAddr.getAddr(LinkWifiInfoActivity.this),
                    CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
            if (isFinishing()) {
                return;
            }

            // Once the connection is prepared, the user may cancel the loading dialog, and
            // cancelling closes the screen.
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            mLoadingDialog.toShow();
        }

        @Override
        protected void onConnectResult(int mLocalHandle, String uid, int notificationToken, int isCharging, int batPercent, int errorcode) {
            if (isFinishing()) {
                return;
            }

            // A handle that differs from mhandle belongs to an earlier attempt, for example one
            // replaced by retry, so only its loading dialog is cleared.
            if (mhandle != mLocalHandle) {
                mLoadingDialog.dismiss();
                Log.d("LinkBell", "Ignore old connect result");
                return;
            }

            // Zero means connected; the loading dialog stays up until the device-info command
            // reports back.
            if (errorcode == 0) {
                Log.e("tanyi","onConnectResult " + errorcode);
                mhandle = mLocalHandle;
                ECDevInfoParam param=new ECDevInfoParam();
                EasyDevInfoGetCommand command=new EasyDevInfoGetCommand(mhandle,param);
                ECCommander.getInstance().send(command);

            } else {
                mLoadingDialog.dismiss();
                onConnectFail(errorcode, uid);
            }
        }

        @Override
        protected void onConnectCancelled(String uid, boolean timeout) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }

            // A cancellation without timeout closes the screen; a timeout is reported as error -1.
            if (!timeout) {
                finish();
            } else {
                onConnectFail(-1, uid);
            }
        }
    }


    /**
     * Logs out the handle given to the constructor; arguments passed to execute are not read.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            final int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }





    /**
     * Receives the device-info reply for the connection opened above.
     */
    private
    class EasyDevInfoGetCommand extends ECDevInfoGetCommand {
        public EasyDevInfoGetCommand(int handle, ECDevInfoParam param) {
            super(handle, param);
        }
        @Override
        protected void onCommandSuccess(ECDevInfoGetCommand cmd, ECDevInfoParam info) {
            super.onCommandSuccess(cmd, info);

            mLoadingDialog.dismiss();
            // Values are shown only if info and its Wi-Fi name are non-null and the quality is not
            // -1; a quality of 72 is shown as "72%".
            if(info !=null && info.getConnectedWiFi()!=null && info.getWifiQuality()!=-1){
                tvWifiName.setText(info.getConnectedWiFi());
                tvWifiStrength.setText(info.getWifiQuality()+"%");

            }else {
                showNoSupportDialog(getString(R.string.no_support_wifi_info));

            }

        }

        @Override
        protected void onCommandFail(int error) {
            super.onCommandFail(error);
            mLoadingDialog.dismiss();
            // On failure the loading dialog is closed and the connection logged out, with no
            // message shown.
            terminateConnection(false);



        }
    }
    /**
     * Non-cancelable dialog whose OK button closes the loading dialog and the screen; it is
     * skipped when the activity is finishing.
     */
    private void showNoSupportDialog(String msg){
        if(isFinishing()){
            return;
        }

        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkWifiInfoActivity.this)
                .setTitle("")
                .setMessage(msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mLoadingDialog.toDismiss();
                        finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();

    }
    protected int getLayoutId() {
        return R.layout.activity_link_wifi_info;
    }

    @Override
    public void setUpListeners() {

    }
}

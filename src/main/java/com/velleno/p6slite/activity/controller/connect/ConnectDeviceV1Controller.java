/*
 * Adds a device through one of two connection paths and sends the user to a screen that matches
 * the outcome. connectV1 puts the id in FList if it is not there yet and runs manager.connect.
 * Most failure callbacks then remove that entry again, and each callback picks a success, add or
 * retry screen or a toast. connectV1Link asks EasyCamApi whether the device is online and, only
 * after a recent login, starts a peer connection whose handle is kept in mLinkHandle. Every
 * connector result passes through onConnectFail, which logs the handle out in the background and
 * routes by error code, sometimes after an HTTP host-status query.
 */
package com.velleno.p6slite.activity.controller.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.gcd10000.global.FList;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.HttpError;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.linkwill.activity.LinkAddDeviceOneActivity;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.utils.LinkDeviceStateUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectDeviceV1Controller extends BaseConnectController{
    /**
     * Built on the first online result in connectV1Link and reused by later starts.
     */
    private EasyCamPeerConnector easyCamPeerConnector;
    /**
     * Holds -1 when no link is open; start stores the new handle and terminateConnection resets it
     * to -1.
     */
    private int mLinkHandle = -1;

    public ConnectDeviceV1Controller(Activity mActivity, CmdManager manager, Dialog mConnectDialog, Handler mHandler) {
        super(mActivity, manager, mConnectDialog, mHandler);
    }

    /**
     * isLocalExist records whether the device was known before this attempt, so the callbacks can
     * tell a fresh add from a re-connect to a device already in the list.
     */
    public void connectV1(String did) {
        DeviceInfo mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
        isLocalExist = mDeviceInfo != null;

        if (!isLocalExist) {
            // Registers a minimal entry, built from the did, "admin" and the derived nickname, so
            // the device is listed while connecting; failure callbacks call delDevice to remove it
            // again.
            DeviceInfo info = new DeviceInfo(0L, did, "admin", "", DeviceUtils.getDeviceNickname(did));
            FList.getInstance().addNormal(info);
        }

        connect(did);
    }

    private void connect(final String did) {
        // onDeviceIsExist returns false for a device that was not listed before; every other
        // boolean handler here returns true.
        manager.connect(did, new AddCallback() {

            @Override
            public boolean onStatusOffline() {
                delDevice(did);
                startAddDeviceActivity(did);
                return true;
            }

            @Override
            public boolean onAuthSuccess() {
                // A new device gets the success screen with code 161, while a device already in
                // the list shows the has-host dialog.
                if (!isLocalExist) {
                    startDeviceAddSuccessActivity(161, true, "SUCCESS", did);
                } else {
                    showHasHostDialog();
                }

                return true;
            }

            @Override
            public boolean onDeviceIsExist() {
                if (!isLocalExist) {
                    return false;
                } else {
                    showHasHostDialog();
                }

                return true;
            }

            @Override
            public boolean onQueryHostFailed(String hostName) {
                // isAutoBind is read before delDevice because the entry is gone afterwards.
                DeviceInfo mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
                boolean isOnlyConnect = false;
                if (mDeviceInfo != null) {
                    isOnlyConnect = mDeviceInfo.isAutoBind;
                }

                delDevice(did);
                final String account = SharedPreferenceUtil.getAccount(mActivity);
                // A host name equal to the stored account means the current user already owns the
                // device; the isEmpty check skips the match when no account is stored.
                if (!TextUtils.isEmpty(account) && account.equals(hostName)) {
                    showHasHostDialog();
                } else {
                    // Auto-bound devices get the re-add tip; otherwise the host account, partly
                    // hidden, is spliced into the sorry message shown with code 163.
                    String n = DeviceUtils.getAccountAfterHideSome(hostName);
                    String str;
                    if (isOnlyConnect) {
                        str = mActivity.getString(R.string.device_readd_tip);
                    } else {
                        str = mActivity.getString(R.string.add_sorry) + n + mActivity.getString(R.string.add_sorry_content);
                    }
                    startDeviceAddSuccessActivity(163, true, str, did);
                }
                return true;
            }

            @Override
            public boolean onaAuthFailed() {
                delDevice(did);
                // Failed authentication removes the entry and opens the normal add screen.
                startDeviceAddNormalActivity(did);
                return true;
            }

            @Override
            public boolean onAddNormalDeviceFailed(int ret) {
                delDevice(did);
                dismissDialog();
                // The numeric ret is turned into a readable message by HttpError before the scan
                // is restarted.
                ToastUtil.showToast(HttpError.getErrorMsg(mActivity, ret));
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                return true;
            }

            @Override
            public boolean onTooManyClient() {
                delDevice(did);
                tooManyClient();
                adsScanResultClickEventFail();
                return true;
            }

            @Override
            public boolean onConnectSuccess() {
                startDeviceAddSuccessActivity(161, true, "SUCCESS", did);
                return true;
            }

            @Override
            public boolean onAuthV2Failed() {

                // A failed V2 authentication removes the entry and opens the on-charge screen.
                delDevice(did);

                startDeviceOnChargeActivity(did);
                return true;
            }

            @Override
            public boolean onConnectFailed() {
                delDevice(did);
                // Failure screen with code 162 and false, unlike the success code 161 used for
                // onConnectSuccess.
                startDeviceAddSuccessActivity(162, false, "Add Failed", did);
                return true;
            }

            @Override
            public boolean onTimeOut() {

                delDevice(did);
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.connstus_time_out));

                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                return super.onTimeOut();
            }

            @Override
            public void onEncryptDeviceExist() {
                // Unlike most failure handlers, this one leaves the device entry in place.
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.tips_have_add_device));

                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptDeviceExist();
            }

            @Override
            public void onEncryptNull() {
                delDevice(did);
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_readd_tip));
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptNull();
            }

            @Override
            public boolean onSCodeIsNull() {
                // Returns true without any other action.
                return true;
            }

            @Override
            public void onEncryptV2Success() {

                super.onEncryptV2Success();
            }

            @Override
            public void onEncryptV2Fail(boolean isSCodeFail) {
                delDevice(did);
                // isSCodeFail chooses between the host tip and the wrong-password reset tip.
                if (isSCodeFail) {
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_add_host_tips));
                } else {
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_add_wrong_pwd_reset_tips));
                }
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();

                super.onEncryptV2Fail(isSCodeFail);
            }

            @Override
            public void onEncryptAddFail(int ret) {
                delDevice(did);
                // A ret of -1 restarts the scan without an error toast.
                if (-1 != ret) {
                    ToastUtil.showToast(HttpError.getErrorMsg(mActivity, ret));
                }
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptAddFail(ret);
            }

            @Override
            public void onLimitDevice() {
                delDevice(did);
                // Device-limit failure uses code 164 with the same failure flag as
                // onConnectFailed.
                startDeviceAddSuccessActivity(164, false, "ADD_FAILED", did);
            }
        });
    }

    public void connectV1Link(String did) {
        // The listener is set before onlineStatusQuery so the result is not missed, and it is
        // cleared on the first result that arrives while the activity is alive.
        LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(new LinkDeviceStateUtils.OnLinkQueryState() {
            @Override
            public void onQueryResult(final String uid, int loginState, int lastLoginSec) {
                Log.d("LinkBell v1", "[" + uid + "] online query result:" + loginState + ",lastLoginSec:" + lastLoginSec);
                if (mActivity != null && !mActivity.isFinishing()) {
                    LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(null);
                    // Device counts as online only if it logged in within the last 90 seconds
                    if (loginState == 0 && lastLoginSec >= 0 && lastLoginSec <= 90) {
                        // Example: loginState 0 with lastLoginSec 30 starts a peer connection,
                        // while lastLoginSec 120 or -1 opens LinkAddDeviceOneActivity. The start
                        // itself runs on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (easyCamPeerConnector != null) {
                                    mLinkHandle = easyCamPeerConnector.start(uid);
                                } else {
                                    easyCamPeerConnector = new EasyCamPeerConnector();
                                    mLinkHandle = easyCamPeerConnector.start(uid);
                                }
                            }
                        });
                    } else {
                        // The offline case leaves the flow by opening the link add screen for this
                        // uid and finishing the current activity.
                        dismissDialog();
                        Intent intent = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                        intent.putExtra("uid", uid);
                        mActivity.startActivity(intent);

                        mActivity.finish();
                    }
                }
            }
        });
        EasyCamApi.getInstance().onlineStatusQuery(did);
    }
    /**
     * Routes by the server's host status: code 200 with status "3" opens the link add screen,
     * while any other status opens the re-add tip screen with code 163. A non-200 code or a failed
     * request also opens the link add screen.
     */
    private void queryHostStatusNew(String mDid) {
        final Map<String, Object> params = new HashMap<>();
        params.put("did", mDid);
        EasyHttp.getInstance().get(mActivity, HttpConst.getUrl("/safe/get-device-host-status"), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();

                int code = LoginDataUtils.getCodeInt(result);
                if (200 == code) {
                    String data = LoginDataUtils.getData(result);
                    JSONObject obj;
                    String status = "";
                    // If data is not valid JSON, status stays empty and the re-add tip branch is
                    // taken.
                    try {
                        obj = new JSONObject(data);
                        status = obj.optString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if ("3".equals(status)) {
                        Intent intent = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                        intent.putExtra("uid", mDid);
                        mActivity.startActivity(intent);
                    } else {
                        startDeviceAddSuccessActivity(163, false, mActivity.getString(R.string.device_readd_tip), mDid);
                    }
                } else {
                    Intent intent = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                    intent.putExtra("uid", mDid);
                    mActivity.startActivity(intent);
                }

                // Every success branch ends the current activity after starting the next screen.
                mActivity.finish();
            }

            @Override
            public boolean onFail(int code, String message) {
                dismissDialog();

                // A failed request falls back to the link add screen and ends the activity, the
                // same as a non-200 code.
                Intent intent = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                intent.putExtra("uid", mDid);
                mActivity.startActivity(intent);
                mActivity.finish();

                return true;
            }
        });
    }
    /**
     * The handle is released before the isFinishing check, so the link is logged out even when no
     * screen change follows.
     */
    private void onConnectFail(int errorCode, final String uid) {
        terminateConnection(mLinkHandle, true, -1);

        if (mActivity.isFinishing()) {
            return;
        }

        switch (errorCode) {
            // Codes 0 and -2 check whether the device is already listed under the uid mapped by
            // LinkDeviceType.replaceUid.
            case 0:
            case -2: {
                String replaceUid = LinkDeviceType.replaceUid(uid);
                DeviceInfo info = FList.getInstance().getDeviceInfoById(replaceUid);
                if (info == null) {
                    // The host-status query dismisses the dialog and finishes the activity itself,
                    // so this branch returns at once.
                    queryHostStatusNew(uid);
                    return;
                } else {
                    dismissDialog();
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.tips_have_add_device));
                    if (mConnectResultCallback != null) {
                        mConnectResultCallback.onRestartScan();
                    }
                }
                break;
            }

            case -3: {
                // -3 is reported as too many clients.
                tooManyClient();
                break;
            }
            // Every other code, including -1 from a cancelled connect, opens the link add screen
            // for the uid and finishes the activity.
            default: {
                dismissDialog();
                Intent intent = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                intent.putExtra("uid", uid);
                mActivity.startActivity(intent);

                mActivity.finish();
                break;
            }
        }
    }

    /**
     * Logout runs on a background task, and mLinkHandle is reset to -1 at once without waiting for
     * it to finish.
     */
    private synchronized void terminateConnection(int handle, boolean isImmediately, int reason) {
        ECTerminateTask terminateTask = new ECTerminateTask(handle);
        terminateTask.executeOnExecutor(Executors.newCachedThreadPool(), reason);
        mLinkHandle = -1;
    }

    /**
     * Copies the handle when it is built, so the later reset of mLinkHandle does not change which
     * link gets logged out.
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
        protected Void doInBackground(Integer... reason) {
            // Only the first vararg is read; terminateConnection always passes a single reason.
            mType = reason[0];

            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            // logOut runs on the executor thread, off the UI thread, and its return value is only
            // logged.
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Wraps ECPeerConnector for this controller and sends each cancel and each result to
     * onConnectFail.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        int CONNECT_TIMEOUT = 15000;

        private String mUid;

        public int start(String uid) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            // Passes the fixed values 7 and "admin", the address from BroastAddr and the
            // CONNECT_TIMEOUT value; the handle returned here becomes mLinkHandle.
            return super.start(7, uid, "admin", BroastAddr.getAddr(mActivity), CONNECT_TIMEOUT, 0, 0);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {

        }

        @Override
        protected void onConnectCancelled(String uid, boolean isUserCancel) {
            if (!mActivity.isFinishing()) {
                // A cancellation is reported as error -1, which takes the default branch of
                // onConnectFail.
                onConnectFail(-1, uid);
            }
        }

        @Override
        protected void onConnectResult(int handle, String uid, int type, int status, int connection, int errCode) {
            if (!mActivity.isFinishing()) {
                // Each result is forwarded with its errCode; type, status and connection are not
                // examined.
                onConnectFail(errCode, uid);
            }
        }
    }
}

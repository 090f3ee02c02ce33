/*
 * Routes a scanned device QR code to an add-device flow chosen by its type code and network-type
 * bits, then turns each connection outcome into UI action: changes to the local device list,
 * toasts, the next screen, or a request to restart scanning through mConnectResultCallback. For
 * most A- and I-types, connectAIoT records in isLocalExist whether the device was already listed
 * and adds it if not. The AddCallback overrides in connect then decide each outcome, and 4G types
 * are passed to a ConnectDeviceV2Controller. B-types first query online status and then open a
 * peer link. onConnectSuccesResult handles the link result: it terminates the handle first, then
 * checks the local list and asks the server for host status.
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
import com.velleno.p6slite.activity.AddDeviceSuccessActivity;
import com.velleno.p6slite.activity.ble.BLESearchActivity;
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
import com.velleno.p6slite.mall.controller.AddDeviceSuccessEditNameActivityController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectDeviceV3Controller extends BaseConnectController {
    /**
     * Handle returned by EasyCamPeerConnector.start. A value of -1 means no open link, and
     * terminateConnection sets it back to -1 as soon as the logout is queued.
     */
    private int mLinkHandle = -1;
    /**
     * Created on the first link connection and reused for later ones.
     */
    private EasyCamPeerConnector easyCamPeerConnector;
    /**
     * When true, a failed connection whose netType has bit 1 set shows a toast instead of opening
     * the add-device screen.
     */
    private boolean isShowToast;

    public ConnectDeviceV3Controller(Activity mActivity, CmdManager manager, Dialog dialog, Handler mCmdHandler, boolean isShowToast) {
        super(mActivity, manager, dialog, mCmdHandler);
        this.isShowToast = isShowToast;
    }

    /**
     * Defaults isShowToast to false.
     */
    public ConnectDeviceV3Controller(Activity mActivity, CmdManager manager, Dialog dialog, Handler mCmdHandler) {
        this(mActivity, manager, dialog, mCmdHandler, false);
    }

    /**
     * type must not be null, because a switch on a null String throws NullPointerException. For
     * example, "A5" with netType 4 goes to connect4G, while "A5" with netType 3 goes to
     * connectAIoT. "A6" always takes the offline 4G path whatever netType is. An unknown code such
     * as "D1" shows qr_failed and asks the callback to restart scanning.
     */
    public void connectV3(String qrCodeContent, String did, String type, int netType, String iccid) {
        switch (type) {
            case "A1":
            case "A2":
            case "A3":
            case "A4":
            case "A5":
            case "A7":
            case "A8":
            case "A9":
            case "I1":
            case "I2":
            case "A10":
                if (netType == 4) {
                    connect4G(qrCodeContent, did, iccid);
                } else {
                    connectAIoT(qrCodeContent, did, type, netType, iccid);
                }
                break;
            case "B1":
            case "B2":
                connectLow(qrCodeContent, did, type);
                break;
            case "C1":
            case "C2":
            case "C3":
                connectCCTVDevice(qrCodeContent, did);
                break;
            case "A6":
                connect4G(qrCodeContent, did, iccid, true);
                break;
            default:
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.qr_failed));
                if (null != mConnectResultCallback) {
                    mConnectResultCallback.onRestartScan();
                }
                break;
        }
    }

    /**
     * The flow continues on the BLE search screen with the raw QR content, and this activity is
     * finished.
     */
    private void connectBleDevice(String qrCodeContent) {
        Intent intent = new Intent(mActivity, BLESearchActivity.class);
        intent.putExtra("qrCode", qrCodeContent);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * When the device is online, the QR content goes to the normal add screen. When it is offline,
     * startDeviceAddSuccessActivity gets code 162 and the did.
     */
    private void connectCCTVDevice(String qrCodeContent, String did) {
        manager.connect(did, new AddCallback() {
            @Override
            public boolean onStatusOnline() {
                startDeviceAddNormalActivity(qrCodeContent);
                return true;
            }

            @Override
            public boolean onStatusOffline() {
                startDeviceAddSuccessActivity(162, false, "onStatusOffline", did);
                return true;
            }
        });
    }

    /**
     * isLocalExist is taken before the device is added, so the callbacks in connect can tell a
     * rescan of a listed device from a new one. A new entry carries the did, the nickname, the
     * dtype mapped from type and netType. It is added before connecting, and the failure callbacks
     * remove it again with delDevice.
     */
    private void connectAIoT(final String qrCodeContent, final String  did, final String type, final int netType, final String iccid) {
        String dtype = getDType(type);
        isLocalExist = FList.getInstance().getDeviceInfoById(did) != null;
        if (!isLocalExist) {
            DeviceInfo deviceInfo = new DeviceInfo(0, did, "admin", "", DeviceUtils.getDeviceNickname(did));
            deviceInfo.dtype = dtype;
            deviceInfo.v3NetType = netType;
            FList.getInstance().addNormal(deviceInfo);
        }
        connect(qrCodeContent, did, type, netType, iccid);
    }

    /**
     * Maps a QR type code to a dtype string, so "B2" gives "8" and "I1" gives "9". Codes without a
     * case, such as "A4", "A7" or any unknown code, give "".
     */
    public static String getDType(String type) {
        switch (type) {
            case "A1":
                return "11";
            case "A2":
                return "12";
            case "A3":
                return "13";
            case "C1":
                return "14";
            case "C2":
                return "15";
            case "C3":
                return "16";
            case "A6":
                return "17";
            case "B1":
                return "7";
            case "B2":
                return "8";
            case "I1":
                return "9";
            case "I2":
                return "10";
            default:
                return "";
        }
    }

    /**
     * Most failure overrides call delDevice(did) before showing UI, so the entry that connectAIoT
     * added does not stay in the list after a failed add. Overrides that end the attempt on this
     * screen also call mConnectResultCallback.onRestartScan when a callback is set.
     */
    private void connect(final String qrCodeContent, final String did, final String type, final int netType, final String iccid) {
        manager.connect(did, new AddCallback() {

            @Override
            public boolean onConnectSuccess() {
                addDeviceSuccess(qrCodeContent, did, iccid);
                return true;
            }

            @Override
            public boolean onDeviceIsExist() {
                // Only a device already listed before this scan gets the has-host dialog. For a
                // new device this override returns false.
                if (!isLocalExist) {
                    return false;
                }
                showHasHostDialog();
                return true;
            }

            @Override
            public void onEncryptDeviceExist() {
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.tips_have_add_device));
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptDeviceExist();
            }

            @Override
            public boolean onaAuthFailed() {
                // The device is removed, and startDeviceAddNormalActivity is started with the did.
                delDevice(did);
                startDeviceAddNormalActivity(did);
                return true;
            }

            @Override
            public boolean onAddNormalDeviceFailed(int code) {
                delDevice(did);
                dismissDialog();
                ToastUtil.showToast(HttpError.getErrorMsg(mActivity, code));
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                return true;
            }

            @Override
            public boolean onAuthV2Failed() {
                // Bit value 2 of netType routes to the charge screen. For example, netType 3
                // (binary 11) goes there, while netType 1 falls back to the base handling.
                if ((netType & 2) == 2) {
                    delDevice(did);
                    startDeviceOnChargeActivity(qrCodeContent);
                    return true;
                }
                return super.onAuthV2Failed();
            }

            @Override
            public boolean onTooManyClient() {
                delDevice(did);
                tooManyClient();
                adsScanResultClickEventFail();
                return true;
            }

            @Override
            public boolean onAuthSuccess() {
                // A new device continues to the success flow. A device that was already listed
                // shows the has-host dialog instead.
                if (!isLocalExist) {
                    addDeviceSuccess(qrCodeContent, did, iccid);
                } else {
                    showHasHostDialog();
                }
                return true;
            }

            @Override
            public boolean onQueryHostSuccess(String host) {
                // For a listed device, the dialog is shown only when host is non-empty and is not
                // the literal string "null". Either way the override returns true. For a new
                // device it returns false.
                if (isLocalExist) {
                    if (!TextUtils.isEmpty(host) && !"null".equals(host)) {
                        showHasHostDialog();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onQueryHostFailed(String host) {
                // isAutoBind is read before delDevice(did), because the value comes from the list
                // entry found by did.
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                boolean isAutoBind = false;
                if (deviceInfo != null) {
                    isAutoBind = deviceInfo.isAutoBind;
                }
                delDevice(did);
                String myAccount = SharedPreferenceUtil.getAccount(mActivity);
                // If host matches the account stored in shared preferences, the has-host dialog is
                // shown. Otherwise the message embeds the host account as returned by
                // getAccountAfterHideSome, unless the device was auto-bound, in which case the
                // re-add tip is used.
                if (!TextUtils.isEmpty(myAccount) && myAccount.equals(host)) {
                    showHasHostDialog();
                } else {
                    String account = DeviceUtils.getAccountAfterHideSome(host);
                    String content = !isAutoBind ? (mActivity.getString(R.string.add_sorry) + account + mActivity.getString(R.string.add_sorry_content)) : mActivity.getString(R.string.device_readd_tip);
                    startDeviceAddSuccessActivity(163, true, content, did);
                }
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
            public boolean onSCodeIsNull() {
                // Returns true and takes no other action.
                return true;
            }

            @Override
            public boolean onConnectFailed() {
                // The branches are checked in this order. Type A4 goes to the charge screen, and
                // A7, A8 or A10 go to BLE search; these comparisons ignore case. Otherwise netType
                // exactly 1 gives code 162. netType 3 or 5 (bit 1 set) opens the add-device screen
                // or shows a toast. netType 2 or 6 (bit 2 set) goes to the charge screen. netType
                // 0 or 8 falls through to the 4G path. Because of this order, netType 1 never
                // reaches startAddDeviceActivity.
                dismissDialog();
                delDevice(did);
                if ("A4".equalsIgnoreCase(type)) {
                    startDeviceOnChargeActivity(qrCodeContent);
                } else {
                    if ("A7".equalsIgnoreCase(type) || "A8".equalsIgnoreCase(type) || "A10".equalsIgnoreCase(type)) {
                        connectBleDevice(qrCodeContent);
                    } else {
                        if (netType == 1) {
                            startDeviceAddSuccessActivity(162, false, "ADD_FAILED", did);
                        } else {
                            if ((netType & 1) == 1) {
                                if (!isShowToast) {
                                    startAddDeviceActivity(qrCodeContent);
                                } else {
                                    adsScanResultClickEventFail();
                                    ToastUtil.showToast(mActivity,mActivity.getString(R.string.add_fial));
                                }
                            } else {
                                if ((netType & 2) == 2) {
                                    startDeviceOnChargeActivity(qrCodeContent);
                                } else {
                                    connect4G(qrCodeContent, did, iccid);
                                }
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            public void onEncryptNull() {
                delDevice(did);
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_add_reset_tips));
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptNull();
            }

            @Override
            public void onEncryptV2Success() {
                super.onEncryptV2Success();
            }

            @Override
            public void onEncryptV2Fail(boolean isSCode) {
                delDevice(did);
                // isSCode chooses between the host tip and the wrong-password reset tip.
                if (isSCode) {
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_add_host_tips));
                } else {
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_add_wrong_pwd_reset_tips));
                }
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptV2Fail(isSCode);
            }

            @Override
            public void onEncryptAddFail(int errorNo) {
                delDevice(did);
                // An errorNo of -1 skips the toast, but the scan restart and the base handling
                // still run.
                if (errorNo != -1) {
                    ToastUtil.showToast(HttpError.getErrorMsg(mActivity, errorNo));
                }
                if (mConnectResultCallback != null) {
                    mConnectResultCallback.onRestartScan();
                }
                adsScanResultClickEventFail();
                super.onEncryptAddFail(errorNo);
            }

            @Override
            public void onLimitDevice() {
                // Code 164 is passed to the result screen.
                delDevice(did);
                startDeviceAddSuccessActivity(164, false, "ADD_FAILED", did);
            }
        });
    }

    /**
     * The raw QR content is first stored as the "V3QRCodeInfo" attribute for the did. After that,
     * nothing happens unless the did is in the local list. A weak-password device that is not an
     * algorithm device opens AddDeviceSuccessActivity with show set to true. Any other device goes
     * to the edit-name controller, which receives the same tracking parameters.
     */
    private void addDeviceSuccess(String qrCodeContent, String did, String iccid) {
        ErpServerApi.addAttr5New(mActivity, did, "V3QRCodeInfo", qrCodeContent);
        DeviceInfo curInfo = FList.getInstance().getDeviceInfoById(did);
        if (curInfo != null) {
            if (curInfo.isWeakPassword && !DeviceUtils.isAlgorithmDevice(curInfo)) {
                Intent intent = new Intent(mActivity, AddDeviceSuccessActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("show", true);
                intent.putExtra("iccid", iccid);
                mActivity.startActivity(intent);
                adsScanResultClickEventSuccess(did);
            } else {
                AddDeviceSuccessEditNameActivityController controller = new AddDeviceSuccessEditNameActivityController(mActivity, cmdManager, mCmdHandler, did, false, iccid);
                controller.setQtParams(startTime, referButton, scanType, addType);
                controller.start2Activity();
            }
        }
    }

    /**
     * Hands the attempt to a ConnectDeviceV2Controller built from this controller's activity,
     * command manager, exitDialog and handler. The tracking parameters are copied across so they
     * carry over.
     */
    private void connect4G(String qrCodeContent, final String did, final String iccid) {
        ConnectDeviceV2Controller controller = new ConnectDeviceV2Controller(mActivity, cmdManager, exitDialog, mCmdHandler);
        controller.setQtParams(startTime, referButton, scanType, addType);
        controller.connect4G(qrCodeContent, did, iccid);
    }

    /**
     * Same as the other overload, but passes the offline flag through; only "A6" uses this
     * overload.
     */
    private void connect4G(String qrCodeContent, final String did, final String iccid, boolean offline) {
        ConnectDeviceV2Controller controller = new ConnectDeviceV2Controller(mActivity, cmdManager, exitDialog, mCmdHandler);
        controller.setQtParams(startTime, referButton, scanType, addType);
        controller.connect4G(qrCodeContent, did, iccid, offline);
    }

    /**
     * Only uids accepted by LinkDeviceType.isLinkUid continue; any other uid gets qr_failed and a
     * scan restart. The listener is set on the shared LinkDeviceStateUtils instance before
     * onlineStatusQuery is sent, so a result delivered right away still finds it.
     */
    private void connectLow(final String qrCodeContent, final String uid, final String type) {
        if (LinkDeviceType.isLinkUid(uid)) {
            LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(new LinkDeviceStateUtils.OnLinkQueryState() {
                @Override
                public void onQueryResult(String uid1, int i, int lastLoginSec) {
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    Log.d("LinkBell  v3", "[" + uid1 + "] online query result:" + i + ",lastLoginSec:" + lastLoginSec);
                    // Clearing the shared listener on the first result keeps later results from
                    // reaching this controller.
                    LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(null);
                    // The device counts as reachable only when i is 0 and lastLoginSec is between
                    // 0 and 90 inclusive. For example, i=0 with 45 connects, while i=0 with 120 or
                    // -1 opens the first link-add screen.
                    if (i == 0 && lastLoginSec >= 0 && lastLoginSec <= 90) {
                        // The connection is started on the UI thread. The else branch starts the
                        // activity from whatever thread delivered the result.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toConnectLinkDevice(qrCodeContent, uid, type);
                            }
                        });
                    } else {
                        dismissDialog();
                        Intent intent1 = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                        intent1.putExtra("uid", uid1);
                        mActivity.startActivity(intent1);
                        mActivity.finish();
                    }
                }
            });
            EasyCamApi.getInstance().onlineStatusQuery(uid);
        } else {
            dismissDialog();
            ToastUtil.showToast(mActivity, mActivity.getString(R.string.qr_failed));
            if (null != mConnectResultCallback) {
                mConnectResultCallback.onRestartScan();
            }
        }
    }

    /**
     * Stores the handle in mLinkHandle, so terminateConnection can later log that link out.
     */
    private void toConnectLinkDevice(String qrCodeContent, String uid, String type) {
        if (easyCamPeerConnector != null) {
            mLinkHandle = easyCamPeerConnector.start(uid);
        } else {
            easyCamPeerConnector = new EasyCamPeerConnector();
            mLinkHandle = easyCamPeerConnector.start(uid);
        }
    }

    /**
     * Called for both finished and cancelled attempts; a cancel arrives as -1 and ends in the
     * default branch. The link is always terminated first, whatever the result. Results 0 and -2
     * look the device up under LinkDeviceType.replaceUid(mResid), while the host query and the
     * screens use mResid unchanged.
     */
    private void onConnectSuccesResult(final int nResult, final String mResid) {
        terminateConnection(mLinkHandle, true, -1);
        if (!mActivity.isFinishing()) {
            switch (nResult) {
                case 0:
                case -2:
                    DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(LinkDeviceType.replaceUid(mResid));
                    if (deviceInfo == null) {
                        queryHostStatusNew(mResid);
                    } else {
                        dismissDialog();
                        ToastUtil.showToast(mActivity, mActivity.getString(R.string.tips_have_add_device));
                        if (mConnectResultCallback != null) {
                            mConnectResultCallback.onRestartScan();
                        }
                    }
                    break;
                case -3:
                    tooManyClient();
                    break;
                default:
                    dismissDialog();
                    Intent mIntent = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                    mIntent.putExtra("uid", mResid);
                    mActivity.startActivity(mIntent);
                    mActivity.finish();
                    break;
            }
        }
    }

    /**
     * A 200 code with status "3" opens the first link-add screen. Any other status opens the
     * re-add result with code 163. That includes "", which is what status stays at when data does
     * not parse as JSON. A non-200 code or onFail opens the first link-add screen. In every path
     * the dialog is dismissed and the activity is finished.
     */
    private void queryHostStatusNew(final String mDid) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", mDid);
        EasyHttp.getInstance().get(mActivity, HttpConst.getUrl("/safe/get-device-host-status"), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                if (200 == LoginDataUtils.getCodeInt(result)) {
                    String data = LoginDataUtils.getData(result);
                    String status = "";
                    try {
                        JSONObject jo = new JSONObject(data);
                        status = jo.optString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("3".equals(status)) {
                        Intent intent = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                        intent.putExtra("uid", mDid);
                        mActivity.startActivity(intent);
                    } else {
                        String content = mActivity.getString(R.string.device_readd_tip);
                        startDeviceAddSuccessActivity(163, false, content, mDid);
                    }
                } else {
                    Intent intent = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                    intent.putExtra("uid", mDid);
                    mActivity.startActivity(intent);
                }
                mActivity.finish();
            }

            @Override
            public boolean onFail(int status, String msg) {
                dismissDialog();
                Intent intent = new Intent(mActivity, LinkAddDeviceOneActivity.class);
                intent.putExtra("uid", mDid);
                mActivity.startActivity(intent);
                mActivity.finish();
                return true;
            }
        });
    }

    /**
     * Peer connector whose callbacks feed onConnectSuccesResult. Both are skipped once the
     * activity is finishing.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {

        /**
         * Passed to the base start as its timeout argument.
         */
        int CONNECT_TIMEOUT = 15000;
        private String mUid;

        public int start(String uid) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            // Passes 7, the uid, "admin", the address from BroastAddr and CONNECT_TIMEOUT, with
            // zeros for the last two arguments. The returned handle becomes mLinkHandle.
            return super.start(7, uid, "admin", BroastAddr.getAddr(mActivity), CONNECT_TIMEOUT, 0, 0);
        }

        @Override
        protected void onConnectCancelled(String uid, boolean timeout) {
            // A cancel, whether timed out or not, is reported as result -1, which leads to the
            // first link-add screen.
            if (!mActivity.isFinishing())
                onConnectSuccesResult(-1, uid);
        }

        @Override
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent, int errorCode) {
            // errorCode is used as the result code, so 0 means success.
            if (!mActivity.isFinishing())
                onConnectSuccesResult(errorCode, uid);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {

        }
    }

    /**
     * Logout runs on a background thread via an AsyncTask on a new cached thread pool, so the
     * caller does not wait for logOut. mLinkHandle is reset at once, before logout finishes. The
     * task keeps its own copy of the handle.
     */
    private synchronized void terminateConnection(int handle, boolean userTerminate, int nResult) {
        new ECTerminateTask(handle).executeOnExecutor(Executors.newCachedThreadPool(), nResult);
        mLinkHandle = -1;
    }

    /**
     * Copies the handle when it is built, so resetting mLinkHandle afterwards does not change
     * which link is logged out.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle = -1;
        private int mType = 0;

        private ECTerminateTask(int nHandle) {
            mLocalHandle = nHandle;
        }

        protected Void doInBackground(Integer... params) {
            mType = params[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            // Blocking SDK logout, run inside doInBackground; ret is only logged.
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute(Void result) {
        }
    }

}

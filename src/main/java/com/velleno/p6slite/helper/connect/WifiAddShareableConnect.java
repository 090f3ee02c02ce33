/*
 * Adds a shared Wi-Fi device to the account, authenticates with it, and reports the outcome
 * through OnConnectCallback. connect stores the DID and callback, then branches. A DID already in
 * the local FList has its server-side password modified and goes straight to V2 authentication as
 * owner or guest. A new DID is first checked for an existing owner on the server and, if it has
 * none, is registered with this user as owner. Authentication through CmdConnect retries after
 * each timeout by reconnecting the device and waiting for DeviceStateForAdd to report it, until
 * stop() sets isStop.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.cmd.callback.CmdAuthV2Callback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.AddToHostCallback;
import com.velleno.p6slite.interfaces.QueryHostCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;

public class WifiAddShareableConnect {

    private Context mContext;
    private String mDid;

    private OnConnectCallback mCallback;

    private boolean isWeakPassword;
    /**
     * Server database id set by addToHost and passed to DeviceUtils.addDeviceToLocal after
     * authentication succeeds; on the existing-device path it stays at its default of 0.
     */
    private long mDBid;

    private CmdManager mCmdManager;
    private Handler mCmdHandler;

    private OnAddCallback mAddCallback;

    /**
     * Watcher created on each auth timeout to wait for the device after a reconnect; the previous
     * one is stopped before a new one replaces it.
     */
    private DeviceStateForAdd mAuthV2Reconnect;
    /**
     * Set by stop(); once true, later auth timeouts no longer trigger a reconnect and retry.
     */
    private boolean isStop;

    public WifiAddShareableConnect(Context context, boolean isWeakPassword, CmdManager cmdManager, Handler handler) {
        this.mContext = context;
        this.isWeakPassword = isWeakPassword;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = handler;
    }

    public void connect(String did, OnConnectCallback callback) {
        // A blank DID or null callback makes the call a no-op, so no callback ever fires;
        // mCallback is used later without a null check.
        if (TextUtils.isEmpty(did) || callback == null) return;

        LogAdd.write("添加分享WIFI设备", did);

        this.mDid = did;
        this.mCallback = callback;

        clearDevicePwdForServer();
    }

    // 如果是已添加过的设备，清除服务器密码
    private void clearDevicePwdForServer() {
        if (FList.getInstance().isLocalDevice(mDid)) {
            String defPwd = DIDUtils.getDidMiddleNumber(mDid);
            // The result is ignored: both success and failure continue to addExistDevice, so a
            // failed password change does not abort the add.
            DeviceHttp.modifyDevice(mContext, mDid, "admin", "", defPwd, null, new EasyCallBack() {
                @Override
                public void onSuccess(String result) {
                    addExistDevice();
                }

                @Override
                public boolean onFail(int status, String body) {
                    addExistDevice();
                    return true;
                }
            });
        } else {
            queryHost();
        }
    }

    private void addExistDevice() {
        LogAdd.write("添加分享WIFI设备_存在设备列表", mDid);
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // Clears the password on the in-memory DeviceInfo; attr1 is then used as the user id and
        // attr3 as the host flag for authentication.
        deviceInfo.password = "";

        String devUserId = deviceInfo.attr1;
        String hostFlag = deviceInfo.attr3;

        // Only a host or guest flag leads to authentication; any other flag ends the flow here
        // without calling mCallback.
        if (DeviceUtils.isHost(hostFlag)) {
            authV2Host(devUserId);
        } else if (DeviceUtils.isGuest(hostFlag)) {
            authV2Guest(devUserId);
        }
    }

    /**
     * Asks the server who owns the DID. On HTTP 200, an empty host name means there is no owner,
     * so this user is registered as owner; a non-empty name fails with -4 and the owner name as
     * the message. Errors that HttpUtils.isHttpError reports map to -104, and all other codes map
     * to -14.
     */
    public void queryHost() {
        LogAdd.write("添加分享WIFI设备_查询是否有主人", mDid);
        DeviceHttp.getDeviceHost(mContext, mDid, new QueryHostCallback() {
            @Override
            public void onResult(int httpCode, String hostName, String encrypt) {
                if (httpCode == 200) {
                    LogAdd.write("添加分享WIFI设备_查询是否有主人成功", mDid);
                    if (CommonUtils.isEmpty(hostName)) { //没有主人，添加自己为主人
                        LogAdd.write("添加分享WIFI设备_查询没有主人", mDid);
                        addToHost();
                    } else { // 有主人，提示不能分享
                        LogAdd.write("添加分享WIFI设备_查询有主人", hostName);
                        mCallback.onConnectFailed(-4, hostName);
                    }
                } else if (HttpUtils.isHttpError(httpCode)) {
                    LogAdd.write("添加分享WIFI设备_查询是否有主人HTTP失败", httpCode);
                    mCallback.onConnectFailed(-104, "查询主人出现网络错误");
                } else {
                    LogAdd.write("添加分享WIFI设备_查询是否有主人失败", httpCode);
                    mCallback.onConnectFailed(-14, "查询主人失败");
                }
            }
        });
    }

    private void addToHost() {
        DeviceHttp.addToHost(mContext, mDid, new AddToHostCallback() {
            @Override
            public void onSuccess(long dbid, String encrypt, String userId) {
                LogAdd.write("添加分享WIFI设备_添加到服务器并成为主人成功", mDid);
                LogAdd.e("添加分享WIFI设备_添加到服务器并成为主人成功 mDBid: " + mDBid);
                // Stored before authenticating so addDeviceToLocal receives it; the encrypt value
                // returned by the server is what is passed on as the user id for owner
                // authentication.
                mDBid = dbid;
                authV2Host(encrypt);
            }

            @Override
            public void onFail(int status, String body) {
                // Network errors report -110; any other failure reports -13.
                if (HttpUtils.isHttpError(status)) {
                    LogAdd.write("添加分享WIFI设备_添加到服务器并成为主人 HTTP失败", status);
                    mCallback.onConnectFailed(-110, "添加设备到服务器并成为主人出现网络错误");
                } else {
                    LogAdd.write("添加分享WIFI设备_添加到服务器并成为主人失败", status);
                    mCallback.onConnectFailed(-13, "添加设备到服务器并成为主人失败");
                }
            }
        });
    }

    private void authV2Host(String userId) {
        String authType = "OWN";
        authV2(userId, authType);
    }

    private void authV2Guest(String userId) {
        String authType = "GUE";
        authV2(userId, authType);
    }

    /**
     * Sends the V2 auth command as user admin with an empty password and the given user id and
     * type (OWN or GUE). onDeviceBound fires on every attempt, including each retry after a
     * timeout. On an "ok" result the device is saved locally with mDBid and the weak-password flag
     * before onConnectSuccess is called; any other result reports -6.
     */
    public void authV2(String userId, String authType) {
        LogAdd.write("添加分享WIFI设备_V2鉴权", LogAdd.link(mDid, userId, authType));

        if (mAddCallback != null) mAddCallback.onDeviceBound();

        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.authV2(mDid, "admin", "", userId, authType, new CmdAuthV2Callback(mCmdHandler) {
            @Override
            protected boolean onComplete(String error, String value, Intent intent) {
                if ("ok".equals(error)) {
                    LogAdd.write("添加分享WIFI设备_V2鉴权成功", mDid);

                    DeviceUtils.addDeviceToLocal(mDid, mDBid, true, isWeakPassword);

                    // 添加成功
                    mCallback.onConnectSuccess();
                } else {
                    LogAdd.write("添加分享WIFI设备_V2鉴权失败", mDid + "_" + error);
                    mCallback.onConnectFailed(-6, "V2鉴权失败");
                }
                return true;
            }

            @Override
            public void onTimeOut() {
                LogAdd.write("添加分享WIFI设备_V2鉴权超时", mDid);
                // On timeout the device is reconnected and a fresh DeviceStateForAdd waits for it.
                // When it reports back, authV2 runs again with the same user id and type, so
                // timeouts loop until the command completes or stop() is called.
                if (!isStop) {
                    LogAdd.write("添加分享WIFI设备_重连设备", mDid);
                    DevicesManage.reconnectDev(mDid);
                    if (mAuthV2Reconnect != null) mAuthV2Reconnect.stop();
                    mAuthV2Reconnect = new DeviceStateForAdd(mContext, mCmdManager, mCmdHandler);
                    // Checks isStop again after creating the watcher, so the new watcher is also
                    // stopped if stop() ran after the earlier check.
                    if (isStop) mAuthV2Reconnect.setStop(true);
                    mAuthV2Reconnect.getState(mDid, () -> {
                        LogAdd.write("添加分享WIFI设备_重连设备成功", mDid);
                        authV2(userId, authType); // 直接认证
                    });

                }
            }
        });
    }

    public void setOnAddCallback(OnAddCallback addCallback) {
        this.mAddCallback = addCallback;
    }

    /**
     * Returns 0 until addToHost succeeds on this instance.
     */
    public long getDBid() {
        return mDBid;
    }

    /**
     * Leaves an auth command that was already sent untouched; it only prevents further reconnect
     * retries and stops the current watcher.
     */
    public void stop() {
        this.isStop = true;
        if (mAuthV2Reconnect != null) {
            mAuthV2Reconnect.stop();
        }
    }
}

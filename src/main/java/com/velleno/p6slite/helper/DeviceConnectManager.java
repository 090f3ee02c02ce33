/*
 * Drives a connection in two steps. connect asks the device for its state through CmdConnect with
 * a 15-second limit, and an online device then goes through auth, which DeviceAuth sends with the
 * chosen credentials. Every outcome goes to the AddCallback hooks, and several hooks return a
 * boolean that lets the caller take over a step instead of letting the flow continue. Credentials
 * that pass are written back to the FList device record, and ensureDeviceOnServer separately makes
 * sure the device has a server-side ID.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velleno.p6slite.activity.controller.connect.AddCallback;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.AddDeviceCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.LogUtils;
import com.welteren.gcd10000.global.FList;

/**
 * 添加设备时的连接流程：查询设备在线状态，在线时用账号密码鉴权，各步骤结果交给回调。
 * 子类（AddDeviceManager）在此基础上完成绑定到账号等后续步骤。
 *
 * @param <T> 回调类型
 */
public class DeviceConnectManager<T extends AddCallback> {
    private static final String TAG = "DeviceConnectManager";
    /**
     * 查询设备状态的超时时间
     */
    private static final long STATUS_TIME_OUT = 15000;

    /**
     * 使用本类的页面，其 CmdManager 需要接收的设备回复
     */
    public static final String[] ACTIONS = {
            "com.welteren.gcd10000.RET_AUTH",
            "com.welteren.gcd10000.RET_AUTHV2",
            "com.welteren.gcd10000.GET_DEVICES_STATE",
            "com.welteren.gcd10000.RET_DEVICEINFO",
            "com.welteren.gcd10000.TOO_MANY_CLIENT",
            "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};

    protected Context mContext;
    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;

    public DeviceConnectManager(Context context) {
        this(context, null, null);
    }

    public DeviceConnectManager(Context context, CmdManager cmdManager) {
        this(context, cmdManager, null);
    }

    public DeviceConnectManager(Context context, CmdManager cmdManager, Handler cmdHandler) {
        mContext = context;
        mCmdManager = cmdManager;
        // Without a handler, one bound to the main looper is created, so a handler can always be
        // passed to the status and auth requests.
        mCmdHandler = cmdHandler != null ? cmdHandler : new Handler(Looper.getMainLooper());
    }

    /**
     * 连接设备：设备在线时用已保存的账号密码（未添加过的设备为 admin / 空密码）鉴权
     */
    public void connect(final String did, final T callback) {
        new CmdConnect(mCmdManager).getDeviceStateByAdd(did, new CmdGetStatusCallback(mCmdHandler, STATUS_TIME_OUT) {
            @Override
            protected boolean onComplete(String mDid, int status, String responseXml, Intent intent) {
                // Device IDs are compared ignoring case; a reply for another device returns false
                // so it is not taken as this device's answer.
                if (!did.equalsIgnoreCase(mDid)) {
                    return false;
                }
                LogUtils.e(TAG, "connect " + did + " status=" + status);
                // Status 1 means online, and any other value goes to onStatusOffline. If
                // onStatusOnline returns true, the caller has taken over and no auth is sent.
                if (status == 1) {
                    if (callback != null && callback.onStatusOnline()) {
                        return true;
                    }
                    String username = "admin";
                    String password = "";
                    DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
                    if (info != null) {
                        username = info.getUsername();
                        password = info.getPassword();
                    }
                    auth(did, username, password, callback);
                } else if (callback != null) {
                    callback.onStatusOffline();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // The parent's timeout handling runs first, then the caller is told.
                super.onTimeOut();
                if (callback != null) {
                    callback.onTimeOut();
                }
            }
        });
    }

    /**
     * 鉴权：成功时回调 onAuthSuccess（未处理时再回调 onConnectSuccess），密码错误或超时回调 onaAuthFailed，连接数已满回调 onTooManyClient
     */
    public void auth(final String did, final String username, final String password, final T callback) {
        new DeviceAuth(mCmdManager, mCmdHandler).auth(did, username, password, new DeviceAuth.DeviceAuthCallback() {
            @Override
            public void onSuccess(String retDid, String result, String deviceShared, String autobind, Intent intent) {
                // 非共享设备回复 ok / WeakPassword 以外的结果即密码错误，与超时一样回调 onaAuthFailed
                if (!"1".equals(deviceShared) && !"ok".equals(result) && !"WeakPassword".equalsIgnoreCase(result)) {
                    LogUtils.e(TAG, "auth refused " + did + " result=" + result);
                    if (callback != null) callback.onaAuthFailed();
                    return;
                }
                LogUtils.e(TAG, "auth ok " + did + " result=" + result);
                DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
                // The accepted credentials are kept on the local device record so that later
                // connects use them.
                if (info != null) {
                    info.setUsername(username);
                    info.setPassword(password);
                }
                if (callback == null) return;
                // If onAuthSuccess returns true, the caller handled success itself, so
                // onConnectSuccess is skipped.
                if (!callback.onAuthSuccess()) {
                    callback.onConnectSuccess();
                }
            }

            @Override
            public void onTimeOut() {
                LogUtils.e(TAG, "auth failed " + did);
                if (callback != null) {
                    callback.onaAuthFailed();
                }
            }

            @Override
            public void onTooMany() {
                if (callback != null) {
                    callback.onTooManyClient();
                }
            }
        });
    }

    /**
     * 确保设备已添加到当前账号（服务器上有设备记录）：本地已有服务器 ID 时直接 onReady，否则先添加设备
     */
    public void ensureDeviceOnServer(final String did, final AddServerCallback callback) {
        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
        // A DBID above 0 counts as already registered on the server, so no request is sent.
        if (info != null && info.DBID > 0) {
            if (callback != null) callback.onReady();
            return;
        }
        DeviceHttp.addDeviceDefault(mContext, did, null, new AddDeviceCallback() {
            @Override
            public void onResult(int code, long dbId, String attr1) {
                if (code == HttpConst.HTTP_SUCCESS) {
                    DeviceInfo local = FList.getInstance().getDeviceInfoById(did);
                    // The returned ID is stored only for a device still in FList and only when it
                    // is positive; onReady is called either way on success.
                    if (local != null && dbId > 0) {
                        local.DBID = dbId;
                    }
                    if (callback != null) callback.onReady();
                } else {
                    LogUtils.e(TAG, "ensureDeviceOnServer " + did + " failed, code=" + code);
                    // Any code other than HTTP_SUCCESS is passed to onFailed unchanged.
                    if (callback != null) callback.onFailed(code);
                }
            }
        });
    }

    public interface AddServerCallback {
        /**
         * 设备已在服务器上
         */
        void onReady();

        void onFailed(int errCode);
    }
}

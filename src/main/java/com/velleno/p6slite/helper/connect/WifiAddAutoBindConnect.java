/*
 * Re-adds a reset Wi-Fi device in four steps: read its SCode over the command channel, pass that
 * SCode to the DeviceHttp.deviceReset call, write the SCode returned by that call back to the
 * device, then run V2 authentication with the returned client value. Each step starts the next
 * from its success callback, and failures end in mCallback.onConnectFailed with a code. A timeout
 * on the SCode write or on authentication reconnects the device through a DeviceStateHasSCode
 * helper, which either retries that step or ends the flow through its HTTP callback. stop sets
 * isStop and halts both helpers.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdAuthV2Callback;
import com.velleno.p6slite.cmd.callback.CmdGetBindConfigCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.cmd.system.CmdDeviceBindConfig;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.interfaces.DeviceResetCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;

public class WifiAddAutoBindConnect {

    private Context mContext;

    private boolean isWeakPassword;
    private OnConnectCallback mCallback;
    /**
     * One reconnect helper per retryable step; each is stopped before it is replaced, and stop
     * halts both.
     */
    private DeviceStateForAdd mPutSCodeReconnect;
    private DeviceStateForAdd mAuthV2Reconnect;
    private OnAddCallback mAddCallback;

    /**
     * Set by stop; it blocks new reconnects after a timeout and is handed to any helper created
     * later.
     */
    private boolean isStop;

    /**
     * Database id from a successful deviceReset; stays 0 before that, and is what getDBid and
     * addDeviceToLocal receive.
     */
    private long mDBid;
    private String mDid;

    private CmdManager mCmdManager;
    private Handler mCmdHandler;

    public WifiAddAutoBindConnect(Context context, boolean isWeakPassword, CmdManager cmdManager, Handler cmdHandler) {
        mContext = context;
        this.isWeakPassword = isWeakPassword;
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
    }

    /**
     * When did is empty or callback is null nothing starts and no callback fires; later steps call
     * mCallback without a null check, so they rely on this guard.
     */
    public void connect(final String did, OnConnectCallback callback) {
        if (!TextUtils.isEmpty(did) && callback != null) {
            LogAdd.write("添加复位解绑WIFI设备", did);
            mDid = did;
            mCallback = callback;
            getBindConfig();
        }
    }

    /**
     * A non-empty SCode moves on to deviceReset; an empty one fails with -15 and a timeout fails
     * with -100.
     */
    public void getBindConfig() {
        //获取SCode
        LogAdd.write("添加复位解绑WIFI设备_获取Scode", mDid);
        CmdDeviceBindConfig cmd = new CmdDeviceBindConfig(mCmdManager);
        cmd.getDeviceBindConfig(mDid, new CmdGetBindConfigCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String scode, boolean isFailure, Intent cmd) {
                if (!TextUtils.isEmpty(scode)) {
                    LogAdd.write("添加复位解绑WIFI设备_获取Scode成功", LogAdd.link(mDid, isFailure));
                    deviceReset(scode);
                }
                else {
                    LogAdd.write("添加复位解绑WIFI设备_获取Scode失败", LogAdd.link(mDid, isFailure));
                    mCallback.onConnectFailed(-15, "复位解绑设备获取SCode失败");
                }
                return true;
            }
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogAdd.write("添加复位解绑WIFI设备_获取Scode超时", mDid);
                mCallback.onConnectFailed(-100, "复位解绑设备获取sCode失败");
            }
        });
    }

    //设备复位解绑
    private void deviceReset(String scode) {
        LogAdd.write("添加复位解绑WIFI设备_解绑并绑定设备", mDid);
        // The SCode read from the device goes to the server; on success the dbid is kept and the
        // returned scode and client drive the write step.
        DeviceHttp.deviceReset(mContext, mDid, scode, new DeviceResetCallback() {
            @Override
            public void onSuccess(long dbid, String client, String scode, String time) {
                LogAdd.write("添加复位解绑WIFI设备_解绑并绑定设备成功", LogAdd.link(mDid, dbid));
                mDBid = dbid;
                saveDeviceBindConfig(scode, client);
            }
            @Override
            public void onFail(int http, String error) {
                // Network errors map to -109; code 3020 does not call mCallback, and instead shows
                // a toast and opens MainActivity with CLEAR_TOP after 3000 ms; any other code maps
                // to -12.
                if (HttpUtils.isHttpError(http)) {
                    LogAdd.write("添加复位解绑WIFI设备_解绑并绑定设备HTTP失败", LogAdd.link(http, error));
                    mCallback.onConnectFailed(-109, "设备解绑并绑定出现网络错误");
                }
                else if (http == 3020) {
                    ToastUtil.showToast(mContext.getString(R.string.add_device_sn_error));
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                        }
                    }, 3000);
                }
                else {
                    LogAdd.write("添加复位解绑WIFI设备_解绑并绑定设备失败", LogAdd.link(http, error));
                    mCallback.onConnectFailed(-12, "解绑并绑定失败");
                }
            }
        });
    }

    //下发SCode
    private void saveDeviceBindConfig(String scodeReset, String client) {
        LogAdd.write("添加复位解绑WIFI设备_下发Scode", mDid);
        // The XML body carries the SCode returned by the server, not the one read in
        // getBindConfig.
        String putXmlString = PutXMLString.getBindConfig(scodeReset);
        CmdDeviceBindConfig cmd = new CmdDeviceBindConfig(mCmdManager);
        cmd.save(mDid, putXmlString, mCmdHandler, new CmdDeviceBindConfig.DeviceBindConfigCallback() {
            @Override
            public void onSuccess() {
                LogAdd.write("添加复位解绑WIFI设备_下发Scode成功", mDid);
                // onDeviceBound fires as soon as the write succeeds, before authV2 has run; client
                // then becomes authV2's apiKey.
                if (mAddCallback != null) {
                    mAddCallback.onDeviceBound();
                }
                authV2(client, scodeReset);
            }
            @Override
            public void onFail(boolean isTimeout) {
                // Only a timeout leads to a reconnect, and only while not stopped; any other
                // failure ends with -9.
                if (isTimeout) {
                    LogAdd.write("添加复位解绑WIFI设备_下发Scode超时", mDid);
                    if (!isStop) {
                        reconnectWhenPutSCode(scodeReset, client);
                    }
                }
                else {
                    LogAdd.write("添加复位解绑WIFI设备_下发Scode失败", mDid);
                    mCallback.onConnectFailed(-9, "复位解绑设备上传sCode失败");
                }
            }
        });
    }

    /**
     * 下发SCode超时时，重新连接设备
     */
    private void reconnectWhenPutSCode(final String scode, final String apiKey) {
        LogAdd.write("添加复位解绑WIFI设备_重连设备", mDid);
        // Asks the device layer to reconnect, then replaces any running helper so only one poll
        // for this step is active.
        DevicesManage.reconnectDev(mDid);
        if (mPutSCodeReconnect != null) {
            mPutSCodeReconnect.stop();
        }
        mPutSCodeReconnect = new DeviceStateHasSCode(mContext, scode, mCmdManager, mCmdHandler);
        // A helper made after stop has run starts already stopped.
        if (isStop) {
            mPutSCodeReconnect.setStop(true);
        }
        // When the helper reports the device state, the write is retried with the same scode and
        // client, which can come back here on another timeout.
        mPutSCodeReconnect.getState(mDid, () -> {
            LogAdd.write("添加复位解绑WIFI设备_重连设备成功", mDid);
            saveDeviceBindConfig(scode, apiKey);
        });
        ((DeviceStateHasSCode) mPutSCodeReconnect).setHttpConnectCallback(new OnHttpConnectCallback() {
            @Override
            public void onSuccess(int state) {
                DeviceUtils.addDeviceToLocal(mDid, mDBid, true, isWeakPassword);
                if (mAddCallback != null) {
                    mAddCallback.onDeviceBound();
                }
                mCallback.onConnectSuccess();
            }
            @Override
            public void onFailed(int state, String mes) {
                mCallback.onConnectFailed(state, mes);
            }
        });
    }

    //设置V2监控认证
    public void authV2(String apiKey, String scode) {
        // Authenticates as admin with an empty password, the client value as apiKey and the fixed
        // value OWN; only the result ok saves the device and reports success, any other result
        // fails with -6.
        LogAdd.write("添加复位解绑WIFI设备_V2鉴权", mDid);
        CmdConnect cmd = new CmdConnect(mCmdManager);
        cmd.authV2(mDid, "admin", "", apiKey, "OWN", new CmdAuthV2Callback(mCmdHandler) {
            @Override
            protected boolean onComplete(String result, String mess, Intent cmd) {
                if ("ok".equals(result)) {
                    LogAdd.write("添加复位解绑WIFI设备_V2鉴权成功", mDid);
                    DeviceUtils.addDeviceToLocal(mDid, mDBid, true, isWeakPassword);
                    mCallback.onConnectSuccess();
                }
                else {
                    LogAdd.write("添加复位解绑WIFI设备_V2鉴权失败", LogAdd.link(mDid, result));
                    mCallback.onConnectFailed(-6,"V2鉴权失败");
                }
                return true;
            }
            @Override
            public void onTimeOut() {
                LogAdd.write("添加复位解绑WIFI设备_V2鉴权超时", mDid);
                if (!isStop) {
                    reconnectWhenAuthV2(apiKey, scode);
                }
            }
        });
    }

    /**
     * V2鉴权超时时，重新连接设备
     */
    private void reconnectWhenAuthV2(final String apiKey, final String scode) {
        // Same pattern as reconnectWhenPutSCode, but a reported state retries authV2 with the same
        // apiKey and scode.
        LogAdd.write("添加复位解绑WIFI设备_重连设备", mDid);
        DevicesManage.reconnectDev(mDid);
        if (mAuthV2Reconnect != null) {
            mAuthV2Reconnect.stop();
        }
        mAuthV2Reconnect = new DeviceStateHasSCode(mContext, scode, mCmdManager, mCmdHandler);
        if (isStop) {
            mAuthV2Reconnect.setStop(true);
        }
        mAuthV2Reconnect.getState(mDid, () -> {
            LogAdd.write("添加复位解绑WIFI设备_重连设备成功", mDid);
            authV2(apiKey, scode);
        });
        ((DeviceStateHasSCode) mAuthV2Reconnect).setHttpConnectCallback(new OnHttpConnectCallback() {
            @Override
            public void onSuccess(int state) {
                DeviceUtils.addDeviceToLocal(mDid, mDBid, true, isWeakPassword);
                if (mAddCallback != null) {
                    mAddCallback.onDeviceBound();
                }
                mCallback.onConnectSuccess();
            }
            @Override
            public void onFailed(int state, String mes) {
                mCallback.onConnectFailed(state, mes);
            }
        });
    }

    public void setOnAddCallback(OnAddCallback callback) {
        mAddCallback = callback;
    }

    public long getDBid() {
        return mDBid;
    }

    /**
     * Only the timeout paths check isStop, so a command or HTTP call already sent can still
     * deliver its result to mCallback after stop.
     */
    public void stop() {
        isStop = true;
        if (mPutSCodeReconnect != null) {
            mPutSCodeReconnect.stop();
        }
        if (mAuthV2Reconnect != null) {
            mAuthV2Reconnect.stop();
        }
    }
}

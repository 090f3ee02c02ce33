/*
 * Runs the connect stage of adding a device over Wi-Fi: wait for the device to come online,
 * authenticate, pass the device to one of three connectors, then read device info and report
 * success. connect() stores the id and callback and starts a DeviceStateNoSCode poll. When the
 * device is ready, the poll runs auth(), and the deviceShared and autoBind flags in its reply
 * choose autoBindConnect(), shareableConnect() or normalConnect(). Some connector error codes and
 * an auth timeout loop back through regainDeviceState(), which reconnects and polls again.
 * Progress goes to the optional OnAddCallback and the final result to OnConnectCallback, while
 * stop() marks all pending work to halt.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.helper.DeviceAuth;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

public class WifiAddConnect {

    private Context mContext;
    private CmdManager mCmdManager;
    private Handler mCmdHandler;
    /**
     * Current state poller. Each poll restart stops it first and then replaces it.
     */
    private DeviceStateForAdd mGetDeviceState;
    private WifiAddAutoBindConnect mAutoBindConnect;        //是设备共享，但是连云设备
    private WifiAddShareableConnect mShareableConnect;      //设备共享
    private WifiAddNormalConnect mNormalConnect;            //连云设备，包括advanceConfig

    /**
     * Optional progress listener; every use is checked for null.
     */
    private OnAddCallback mAddCallback;

    /**
     * Makes notifyConnectSuccess() post onConnectSuccess at most once per instance. It is never
     * cleared.
     */
    private boolean hasNotifySuccess;
    /**
     * Set by stop() and never cleared. New pollers take it on, retries are skipped, and an auth
     * timeout becomes a failure while it is set.
     */
    private boolean isStop;
    private String mDid;

    private OnConnectCallback mCallback;

    /**
     * True when V1 auth answered WeakPassword, in any letter case. The value is passed to
     * whichever connector gets created.
     */
    private boolean isWeakPassword;

    /**
     * Time limit in milliseconds for the device-info read in connectSuccess().
     */
    private final static long TIME_OUT_DEV_INFO = 8000;


    public static String[] ACTIONS = {
            "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
            "com.welteren.gcd10000.RET_AUTH",
            "com.welteren.gcd10000.TOO_MANY_CLIENT",
            "com.welteren.gcd10000.RET_AUTHV2",
            "com.welteren.gcd10000.GET_DEVICES_STATE",    // 获取设备状态广播
    };

    public WifiAddConnect(Context context, CmdManager cmdManager, Handler cmdHandler) {
        mContext = context;
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;

    }

    public void setOnAddCallback(OnAddCallback addCallback) {
        mAddCallback = addCallback;
    }

    /**
     * An empty did or a null callback returns without calling anything. This must run before any
     * path that uses mCallback.
     */
    public void connect(String did, OnConnectCallback callback) {
        if (TextUtils.isEmpty(did)
                || callback == null) {
            return;
        }
        mDid = did;
        mCallback = callback;
        LogAdd.write("连接设备", did);
        getDeviceStatus();
    }

    /**
     * The previous poller is stopped before it is replaced. If stop() has already run, the new
     * poller is marked stopped too.
     */
    private void getDeviceStatus() {
        if (mGetDeviceState != null) {
            mGetDeviceState.stop();
        }
        mGetDeviceState = new DeviceStateNoSCode(mContext, mCmdManager, mCmdHandler);
        if (isStop) {
            mGetDeviceState.setStop(true);
        }
        mGetDeviceState.getState(mDid, () -> {
            LogAdd.write("连接设备成功", mDid);
            if (mAddCallback != null) {
                mAddCallback.onRouterConnect();
            }
            auth();
        });
        ((DeviceStateNoSCode) mGetDeviceState).setHttpConnectCallback(new OnHttpConnectCallback() {
            @Override
            public void onSuccess(int state) {
                if (mAddCallback != null) {
                    // State 16 sends onRouterConnect, 18 sends onDeviceBound, and 19 skips auth
                    // and goes straight to connectSuccess(). Other states are ignored. When no
                    // OnAddCallback is set, nothing happens, even for 19.
                    if (state == 16) {
                        mAddCallback.onRouterConnect();
                    } else if (state == 18) {
                        mAddCallback.onDeviceBound();
                    } else if (state == 19) {
                        connectSuccess();
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Codes -19, -18 and -16 end the flow as failures, -17 falls back to a plain
                // DeviceStateForAdd poll, and all other codes are ignored.
                switch (errorCode) {
                    case -19:
                    case -18:
                    case -16:
                        mCallback.onConnectFailed(errorCode, errorMsg);
                        break;
                    case -17: //设备未连接
                        justGetDeviceStatus();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Same as getDeviceStatus(), but with DeviceStateForAdd and no HTTP state listener, so only
     * the ready callback leads on to auth().
     */
    private void justGetDeviceStatus() {
        if (mGetDeviceState != null) {
            mGetDeviceState.stop();
        }
        mGetDeviceState = new DeviceStateForAdd(mContext, mCmdManager, mCmdHandler);
        if (isStop) {
            mGetDeviceState.setStop(true);
        }
        mGetDeviceState.getState(mDid, () -> {
            LogAdd.write("连接设备成功", mDid);
            if (mAddCallback != null) {
                mAddCallback.onRouterConnect();
            }
            auth();
        });
    }


    /**
     * Asks DevicesManage to reconnect the device, then restarts the full poll, which runs auth()
     * again once the device is ready.
     */
    private void regainDeviceState() {
        LogAdd.write("重新连接设备", mDid);
        DevicesManage.reconnectDev(mDid);
        getDeviceStatus();
    }

    public void auth() {
        LogAdd.write("V1鉴权", mDid);
        DeviceAuth deviceAuth = new DeviceAuth(mCmdManager, mCmdHandler);
        // Authenticates as admin with an empty password. deviceShared "1" with autoBind "1" goes
        // to autoBindConnect(), deviceShared "1" alone goes to shareableConnect(), and anything
        // else goes to normalConnect() with the raw result.
        deviceAuth.auth(mDid, "admin", "", new DeviceAuth.DeviceAuthCallback() {
            @Override
            public void onSuccess(String did, String result, String deviceShared, String autoBind, Intent mIntent) {
                LogAdd.write("V1鉴权成功", "did = " + mDid, "result = " + result,
                        "deviceShared = " + deviceShared, "autoBind = " + autoBind);
                isWeakPassword = "WeakPassword".equalsIgnoreCase(result);
                if ("1".equals(deviceShared)) {    //设备共享
                    if ("1".equals(autoBind)) {    //连云设备
                        autoBindConnect();
                        return;
                    }
                    shareableConnect();
                    return;
                }
                normalConnect(result);

            }

            @Override
            public void onTooMany() {

            }

            @Override
            public void onTimeOut() {
                LogAdd.write("V1鉴权失败_超时", mDid);
                // Before stop(), a timeout retries from the reconnect step; after stop(), it
                // reports -101 instead.
                if (!isStop) {
                    regainDeviceState();
                } else {
                    mCallback.onConnectFailed(-101, "V1鉴权超时");
                }
            }
        });
    }


    /*
     * 是设备共享，但是连云设备
     *
     * */
    private void autoBindConnect() {
        // The connector is created once and reused across retries, so it keeps the isWeakPassword
        // value from the first auth that reached it.
        if (mAutoBindConnect == null) {
            mAutoBindConnect = new WifiAddAutoBindConnect(mContext, isWeakPassword, mCmdManager, mCmdHandler);
        }
        mAutoBindConnect.connect(mDid, new OnConnectCallback() {
            @Override
            public void onConnectSuccess() {
                connectSuccess();
            }

            @Override
            public void onConnectFailed(int errorCode, String errorMsg) {
                // -109 and -100 restart through regainDeviceState(). After stop(), these codes
                // produce no callback at all, and other codes go to the caller.
                if (errorCode == -109
                        || errorCode == -100) {
                    //这两种失败重新连接设备
                    if (!isStop) {
                        regainDeviceState();
                    }
                } else {
                    mCallback.onConnectFailed(errorCode, errorMsg);
                }
            }
        });
        mAutoBindConnect.setOnAddCallback(mAddCallback);
    }

    /*
     *
     * 设备共享
     * */
    private void shareableConnect() {
        if (mShareableConnect == null) {
            mShareableConnect = new WifiAddShareableConnect(mContext, isWeakPassword, mCmdManager, mCmdHandler);
        }
        mShareableConnect.connect(mDid, new OnConnectCallback() {

            @Override
            public void onConnectSuccess() {
                connectSuccess();
            }

            @Override
            public void onConnectFailed(int errorCode, String errorMsg) {
                // -110 and -104 are the retry codes for this connector; otherwise it works like
                // autoBindConnect().
                if (errorCode == -110
                        || errorCode == -104) {
                    //这两种失败重新连接设备
                    if (!isStop) {
                        regainDeviceState();
                    }
                } else {
                    mCallback.onConnectFailed(errorCode, errorMsg);
                }
            }
        });
        mShareableConnect.setOnAddCallback(mAddCallback);
    }

    /*
     *
     * 设置设备用户名密码,包括连云设备，advanceConfig
     * */
    private void normalConnect(String result) {
        // Only "ok" or WeakPassword, in any letter case, go on; any other auth result fails with
        // -2.
        if ("ok".equals(result)
                || "WeakPassword".equalsIgnoreCase(result)) {
            if (mNormalConnect == null) {
                mNormalConnect = new WifiAddNormalConnect(mContext, isWeakPassword);
            }
            mNormalConnect.connect(mDid, new OnConnectCallback() {

                @Override
                public void onConnectSuccess() {
                    connectSuccess();
                }

                @Override
                public void onConnectFailed(int errorCode, String errorMsg) {
                    // -105 is the only code retried here. Like the other connectors, this one
                    // produces no callback for it after stop().
                    if (errorCode == -105) {
                        //此失败重新连接设备
                        if (!isStop) {
                            regainDeviceState();
                        }
                    } else {
                        mCallback.onConnectFailed(errorCode, errorMsg);
                    }
                }
            });
            mNormalConnect.setOnAddCallback(mAddCallback);
        } else {
            mCallback.onConnectFailed(-2, "鉴权失败");
        }

    }

    /**
     * Sends onDeviceConnected, then reads device info with an 8-second limit. A result updates
     * local data through DeviceUtils.updateInfoWhenAdd, while a status reply or a timeout still
     * report success without that update.
     */
    private void connectSuccess() {
        if (mAddCallback != null) {
            mAddCallback.onDeviceConnected();
        }
        CmdInfo cmdInfo = new CmdInfo(mCmdManager);
        cmdInfo.getDeviceInfoXml(mDid, new CmdSerialCallback(mCmdHandler, TIME_OUT_DEV_INFO) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                DeviceUtils.updateInfoWhenAdd(mContext, mDid, result);
                notifyConnectSuccess();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                notifyConnectSuccess();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                notifyConnectSuccess();
            }
        });
    }

    private void notifyConnectSuccess() {
        if (hasNotifySuccess) {
            return;
        }
        hasNotifySuccess = true;
        // Success is posted 500 ms later on the command handler instead of being called directly.
        mCmdHandler.postDelayed(() -> mCallback.onConnectSuccess(), 500);
    }

    /**
     * Marks the instance stopped and stops the poller and the auto-bind and shareable connectors,
     * if they exist.
     */
    public void stop() {
        isStop = true;

        if (mGetDeviceState != null) {
            mGetDeviceState.stop();
        }
        if (mAutoBindConnect != null) {
            mAutoBindConnect.stop();
        }
        if (mShareableConnect != null) {
            mShareableConnect.stop();
        }
    }

    /**
     * Deletes each record that a connector or a DeviceStateNoSCode poller reports with a positive
     * DB id, so several ids can each be deleted. A DeviceStateForAdd poller is skipped.
     */
    public void deleteDevice() {
        if (mAutoBindConnect != null
                && mAutoBindConnect.getDBid() > 0) {
            DeviceUtils.deleteDevice(mContext, mDid, mAutoBindConnect.getDBid());
        }
        if (mShareableConnect != null
                && mShareableConnect.getDBid() > 0) {
            DeviceUtils.deleteDevice(mContext, mDid, mShareableConnect.getDBid());
        }
        if (mGetDeviceState != null
                && mGetDeviceState instanceof DeviceStateNoSCode) {
            long dbId = ((DeviceStateNoSCode) mGetDeviceState).getDBid();
            if (dbId > 0) {
                DeviceUtils.deleteDevice(mContext, mDid, dbId);
            }
        }
    }

}

/*
 * Drives reconnection and login for devices looked up through FList. The enum singleton keeps one
 * set of single-device fields shared by every caller, plus a map of DeviceConnState for running
 * several devices at once. init stores the context, command manager, handler and callback;
 * checkFirst (or checkFirstForDid after initForDid) then either accepts a device that is still
 * connected or starts the chain reConn → getDeviceStatus → auth → authV2 or getInfo. Each step
 * reports success or failure, or calls reConn again, which counts attempts against a cap and
 * pauses 200 ms on a pool thread before each status query. A deadline runnable on the handler,
 * posted only for devices that are not low power, stops the chain by setting isTimeOut.
 */
package com.velleno.p6slite.activity.controller.reconn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.callback.CmdAuthCallback;
import com.velleno.p6slite.cmd.callback.CmdAuthV2Callback;
import com.velleno.p6slite.cmd.callback.CmdDevInfoCallback;
import com.velleno.p6slite.cmd.callback.CmdGetBindConfigCallback;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.cmd.system.CmdDeviceBindConfig;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.P6SFlowHttp;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A single-constant enum, so every caller shares INSTANCE and all of its non-map fields; state
 * from one caller's session stays until init or checkFirst resets it.
 */
public enum ReConnectManager {
    INSTANCE;

    public static ReConnectManager getInstance() {
        return INSTANCE;
    }

    public static final String INTENT_XT5 = "INTENT_RECONN_LOW_POWER";
    /**
     * Action used by sendDisconnBroadcast.
     */
    public static final String BROAD_POSITIVE_DISCONN = "POSITIVE_DISCONN";

    /**
     * Reason codes that onReconnFai hands to PositiveDisconnectListener.onLowPowerLoginFail; the
     * per-did failure path receives them too but does not pass them on.
     */
    private static final int LOW_LOGIN_V1_AUTH_FAIL = 1;
    private static final int LOW_LOGIN_V1_FAIL = 2;
    private static final int LOW_LOGIN_V2_SCODE_FAIL = 3;
    private static final int LOW_LOGIN_V2_AUTH_FAIL = 4;
    private static final int LOW_LOGIN_TOO_MANY_CLIENT = 5;
    private static final int LOW_LOGIN_CONN_FAIL = 6;
    private static final int LOW_LOGIN_SCODE = 7;
    /**
     * 1000 × 60 × 5 = 300000 ms, the delay before timeLimitRun fires for a low-power device whose
     * IsPsmState is "0".
     */
    private static final int LOW_POWER_LIMIT = 1000 * 60 * 5;

    public static String[] ACTIONS = {"com.welteren.gcd10000.RET_AUTH", "com.welteren.gcd10000.RET_AUTHV2",
            "com.welteren.gcd10000.GET_DEVICES_STATE", "com.welteren.gcd10000.RET_DEVICEINFO",
            "com.welteren.gcd10000.TOO_MANY_CLIENT", "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};

    /**
     * Set by timeoutRun once the overall deadline passes. While it is true, reConn starts nothing,
     * and the success, failure and rebind handlers return right after cancelling the deadline.
     * Only init clears it.
     */
    private boolean isTimeOut = false;
    /**
     * Set by checkFirst when the looked-up device is low power; checkFirst never sets it back to
     * false, only init does. It selects the longer status timeout, the once-only attempt reset,
     * the follow-up power and 4G queries after login, and which listener hears the result.
     */
    private boolean isLowPower = false;

    /**
     * Per-device state for the ForDid methods, keyed by did. initForDid fills it; destroyForDid or
     * clearAllDevices empties it. Every ForDid method returns quietly when its did has no entry.
     */
    private Map<String, DeviceConnState> connStateMap = new HashMap<>();

    /**
     * Holds for one device the same fields the single-device flow keeps on the singleton, so
     * several devices can retry and time out independently. Defaults mirror init: three attempts
     * and a 36000 ms deadline, which checkFirstForDid changes to 10000 and 17000 for a low-power
     * device.
     */
    private static class DeviceConnState {
        Context mContext;
        CmdManager mCmdManager;
        Handler mCmdHandler;
        DeviceInfo mDev;

        int mConnCount = 0;
        boolean isTimeOut = false;
        boolean isLowPower = false;
        boolean lowPowerReconnAgain = false;
        boolean lowPowerReconnTwice = false;
        boolean enableOnOffline = false;
        int timeOut = 36000;
        int connMax = 3;

        Runnable timeLimitRun;
        Runnable timeoutRun;
        ReConnCallbackDid callback;
    }

    /**
     * Result callback for the ForDid flow; each method receives the did, so one callback can serve
     * several devices.
     */
    public interface ReConnCallbackDid {
        void onReConnectSuccess(String did);

        void onReConnectFailed(String did);

        void onTimeOut(String did);

        void onReBindTip(String did);

    }

    /**
     * Listener for the low-power flow. It gets onLine when the status query reports 1,
     * onReLoginSuccess for a success after the first, onLowPowerLoginFail with a LOW_LOGIN_*
     * reason, onPositiveDisconnect when the 300000 ms limit elapses, and onSCode when getBindCfg
     * receives a non-empty code.
     */
    public interface PositiveDisconnectListener {
        void onPositiveDisconnect();

        void onReLoginSuccess();

        void onLowPowerLoginFail(int ret);

        void onLine();

        void onSCode();
    }

    private PositiveDisconnectListener mPositiveListener;

    /**
     * Kept across init calls, since init does not clear listeners; with null here, low-power
     * failures fall back to the init callback.
     */
    public void setmPositiveListener(PositiveDisconnectListener listener) {
        LogUtils.e("reconn_", "setmPositiveListener");
        this.mPositiveListener = listener;
    }

    /**
     * Listener for the non-low-power flow. onReconnTime gets the attempt count before each status
     * query, onLiveReOnLine fires on status 1, and the last two methods report a re-login after
     * the first success.
     */
    public interface LiveDisconnectListener {
        void onLiveReOnLine();
        void onReconnTime(int count);
        void onLiveReLoginSuccess();
        void onLiveReLoginFail();
    }

    private LiveDisconnectListener mLiveDisconnectListener;

    /**
     * Like the positive listener, this survives init. When it is null, failures and repeat
     * successes of non-low-power devices fall back to the init callback.
     */
    public void setmLiveDisconnectListener(LiveDisconnectListener listener) {
        this.mLiveDisconnectListener = listener;
    }

    /**
     * Set by init and used by every single-device method; init has to run before checkFirst or any
     * other call, otherwise these fields are still null.
     */
    Context mContext;
    CmdManager mCmdManager;
    Handler mCmdHandler;
    /**
     * The device record found by checkFirst. lowPowerReconnAgain, the logout methods and
     * get4GCardInfo act on it.
     */
    private DeviceInfo mDev;

    /**
     * Resets every single-device flag and count, replaces the context, command manager, handler
     * and callback, and builds a fresh timeoutRun. It does not cancel runnables already posted on
     * an earlier handler, and it leaves the listeners and connStateMap untouched.
     */
    public ReConnectManager init(Context context, CmdManager cmdManager, Handler cmdHandler, ReConnCallback callback) {
        isTimeOut = false;
        isLowPower = false;
        mDev = null;

        // These are static fields, so the resets apply to the whole enum; checkFirst raises them
        // for a low-power device.
        CONN_MAX = 3;
        TIME_OUT = 36000;
        mConnCount = 0;
        lowPowerReconnAgain = false;
        enableOnOffline = false;
        lowPowerReconnTwice = false;

        LogUtils.e("reconn_", " begin");
        mContext = context;
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;
        this.callback = callback;

        // Fires after TIME_OUT ms unless a success, failure or rebind handler removes it first. It
        // marks the session as timed out and reports onTimeOut through the callback parameter
        // captured here.
        timeoutRun = new Runnable() {
            @Override
            public void run() {
                isTimeOut = true;
                LogUtils.e("reconn_", "timeoutRun");
                callback.onTimeOut();
            }
        };

        return this;
    }

    /**
     * Starts a reconnection for did. It resets the attempt state, cancels deadlines left from an
     * earlier session, and picks normal or low-power limits. It then either accepts the existing
     * link or begins retrying.
     */
    public void checkFirst(String did) {
        //初始化状态变量
        mConnCount = 0;
        lowPowerReconnAgain = false;
        lowPowerReconnTwice = false;
        // A null device is not rejected here. It falls through to reConn; getDeviceStatus then
        // fails with LOW_LOGIN_CONN_FAIL on status 1, or keeps retrying on any other status.
        DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
        mDev = dev;
        // Removing both runnables first stops a deadline or time limit from a previous checkFirst
        // from firing into this session.
        mCmdHandler.removeCallbacks(timeoutRun);
        if (timeLimitRun != null) {
            mCmdHandler.removeCallbacks(timeLimitRun);
        }

        if (dev != null && dev.isLowPower) {
            //如果是低功耗设备，重新初始化时间和次数
            isLowPower = true;
            // Example: a low-power device gets CONN_MAX 10000 and TIME_OUT 17000. TIME_OUT is not
            // posted for it below, so its retries end only at the attempt cap or on a failure
            // result.
            CONN_MAX = 10000;
            TIME_OUT = 1000 * 17;
        }
        // Only non-low-power devices get the overall deadline. With TIME_OUT 36000, a 15500 ms
        // status timeout and a 200 ms pause, two timed-out status queries end near 31400 ms, and
        // the third is cut off when timeoutRun fires at 36000 ms.
        if (dev != null && !dev.isLowPower) {
            //低功耗不需要加
            mCmdHandler.postDelayed(timeoutRun, TIME_OUT);
        }

        // A device already marked with channels and status 1 is first probed with
        // onlyCheckWithDisconnect; 0 is taken as a live link, and any other value sends it through
        // reConn.
        if (dev != null && dev.getChannelSize() > 0 && dev.getStatus() == 1) {

            int onlyCheck = DevicesManage.getInstance().onlyCheckWithDisconnect(did);
            LogUtils.e("reconn_", "onlyCheck ret:" + onlyCheck);
            if (onlyCheck != 0) {
                reConn(did);
            } else {
                if (isLowPower) {
                    // The 200 ms delay runs the power-config and 4G-card queries on the handler
                    // after onReconnSuc below has already reported success.
                    mCmdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            xt5LowPower(did);
                            get4GCardInfo(did);
                        }
                    }, 200);
                }
                if (dev.getChannelSize() > 0) {
                    dev.setStatus(1);
                }
                // On this path onReconnSuc removes the deadline posted just above, so no deadline
                // stays pending.
                onReconnSuc();
            }
        } else {
            reConn(did);
        }
    }

    /**
     * Restarts the retry count and the chain for the device chosen by checkFirst. It reads mDev
     * without a null check, so checkFirst must have found a device.
     */
    public void lowPowerReconnWhenFirstFail() {
        mConnCount = 0;
        reConn(mDev.getDid());
    }

    /**
     * Same restart, but it does nothing when no device is stored. It leaves lowPowerReconnAgain as
     * it is, so after an earlier success the next success goes to the positive or live listener.
     */
    public void lowPowerReconnAgain() {
        mConnCount = 0;
        if (mDev != null) {
            reConn(mDev.getDid());
        }
    }

    /**
     * Queries status once on a pool thread after 200 ms, without counting an attempt or checking
     * isTimeOut. Any retries that follow go through reConn and count on from the current
     * mConnCount.
     */
    public void Conn(final String did) {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getDeviceStatus(did);
            }
        });
    }

    /**
     * Retry gate: while mConnCount < CONN_MAX, it counts one attempt and queries status from a
     * pool thread after 200 ms. With CONN_MAX 3, the calls made at counts 0, 1 and 2 start
     * queries, and the fourth call fails with LOW_LOGIN_CONN_FAIL.
     */
    private void reConn(final String did) {
        if (isTimeOut) {
            return;
        }
        if (mConnCount < CONN_MAX) {
            mConnCount++;
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The sleep blocks a pool thread, not the handler thread; an interrupt
                        // only cuts the pause short, and the query still runs.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getDeviceStatus(did);
                }
            });
        } else {
            onReconnFai(LOW_LOGIN_CONN_FAIL);
        }
    }

    /**
     * Sends one device-state query and routes the answer: status 1 moves on to auth, while any
     * other status or a timeout goes back to reConn.
     */
    private void getDeviceStatus(final String connDid) {
        LogUtils.e("reconn_", "getDeviceStatus start:");
        // Per-query timeout is 15500 ms, or 20000 ms for a low-power device.
        int timeout = 15500;
        if (isLowPower) {
            timeout = 20000;
        }
        // Reports the count that reConn has already incremented, so the first query after
        // checkFirst shows 1; a query started by Conn reports the count unchanged.
        if (mLiveDisconnectListener != null) {
            mLiveDisconnectListener.onReconnTime(mConnCount);
        }
        CmdGetStatusCallback cb = new CmdGetStatusCallback(mCmdHandler, timeout) {
            @Override
            protected boolean onComplete(String did, int status, String result, Intent intent) {
                // A response for another device is ignored and returns false; handled responses
                // return true.
                if (!connDid.equals(did)) {
                    LogUtils.e("reconn_", "getDeviceStatus conndid:" + connDid + " !equals:" + did);
                    return false;
                }
                LogUtils.e("reconn_", "getDeviceStatus conndid:" + connDid + " status:" + status);
                DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                if (1 == status) {
                    // Setting this on status 1 uses up the once-only low-power count reset, so
                    // failures after auth only consume attempts.
                    lowPowerReconnTwice = true;
                    if (isLowPower) {
                        if (mPositiveListener != null) {
                            mPositiveListener.onLine();
                        }
                    }
                    if (mLiveDisconnectListener != null) {
                        mLiveDisconnectListener.onLiveReOnLine();
                    }
                    if (dev != null) {
                        String username = dev.getUsername();
                        String pwd = dev.getPassword();
                        auth(did, username, pwd);
                    } else {
                        onReconnFai(LOW_LOGIN_CONN_FAIL);
                    }
                } else {
                    if (dev != null) {
                        // The reported status is copied to the device before retrying.
                        dev.setStatus(status);
                    }
                    // Low power only: the first failed status query resets mConnCount to 0, once.
                    // For example, a count of 1 goes back to 0, so that first attempt is not
                    // charged; later failures count normally.
                    if (isLowPower) {
                        if (!lowPowerReconnTwice) {
                            lowPowerReconnTwice = true;
                            mConnCount = 0;
                        }
                    }
                    reConn(did);
                }

                return true;
            }

            @Override
            protected void onTimeOut() {
                // A status timeout follows the same once-only reset and retry as a non-1 status,
                // but leaves the stored device status unchanged.
                super.onTimeOut();
                LogUtils.e("reconn_", "getDeviceStatus timeout");
                if (isLowPower) {
                    if (!lowPowerReconnTwice) {
                        lowPowerReconnTwice = true;
                        mConnCount = 0;
                    }
                }
                reConn(connDid);
            }
        };

        final CmdConnect connect = new CmdConnect(mCmdManager);
        connect.getDeviceState(connDid, cb);
    }

    /**
     * Sends the first login with the stored username and password. Its result picks one of three
     * routes: the second login, direct success or an info fetch, or failure.
     */
    private void auth(final String did, String username, String pwd) {
        CmdAuthCallback cb = new CmdAuthCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, String auth3, String deviceshare, String autobind, Intent intent) {
                //do Auth
                if ("1".equals(deviceshare)) {
                    // When the third string is "1", login moves to authV2. It passes "OWN" if
                    // DeviceUtils.isHost accepts attr3, "GUE" if isGuest does, and otherwise fails
                    // with LOW_LOGIN_V1_FAIL; attr1 goes in as authV2's last field.
                    DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                    if (dev != null) {
                        if (DeviceUtils.isHost(dev.getAttr3())) {
                            authV2(dev.getDid(), "OWN", dev.getUsername(), dev.getPassword(), dev.getAttr1());
                        } else if (DeviceUtils.isGuest(dev.getAttr3())) {
                            authV2(dev.getDid(), "GUE", dev.getUsername(), dev.getPassword(), dev.getAttr1());
                        } else {
                            onReconnFai(LOW_LOGIN_V1_FAIL);
                        }
                    } else {
                        onReconnFai(LOW_LOGIN_CONN_FAIL);
                    }
                } else {
                    // Otherwise "ok", or "WeakPassword" in any case, counts as logged in; any
                    // other value fails with LOW_LOGIN_V1_AUTH_FAIL.
                    if ("ok".equals(auth3) || "WeakPassword".equalsIgnoreCase(auth3)) {
                        DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                        if (dev != null) {
                            // A device with known channels succeeds at once; with a channel count
                            // of 0, getInfo fills the count in first.
                            if (dev.getChannelSize() > 0) {
                                dev.setStatus(1);
                                onReconnSuc();
                            } else {
                                getInfo(did);
                            }
                        } else {
                            onReconnFai(LOW_LOGIN_CONN_FAIL);
                        }
                    } else {
                        onReconnFai(LOW_LOGIN_V1_AUTH_FAIL);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // A login timeout spends one attempt through reConn and restarts from the status
                // query, not from auth.
                reConn(did);
            }
        };
        CmdConnect connect = new CmdConnect(mCmdManager);
        connect.auth(did, username, pwd, cb);
    }

    /**
     * Second login, run with a role string and attr1. An "ok" result finishes like the first login
     * but also sets server status 1; a failure is split by sCodeFaile.
     */
    private void authV2(final String did, String hostGues, String username, String pwd, String attr1) {

        CmdAuthV2Callback cb = new CmdAuthV2Callback(mCmdHandler) {
            @Override
            protected boolean onComplete(String auth, String sCodeFaile, Intent intent) {
                if ("ok".equals(auth)) {
                    DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                    if (dev != null) {
                        if (dev.getChannelSize() > 0) {
                            dev.setStatus(1);
                            dev.setServerStatus(1);
                            // For low power, success is reported first, and the power-config and
                            // 4G queries follow 200 ms later on the handler; their results never
                            // change the login outcome.
                            if (isLowPower) {
                                onReconnSuc();
                                mCmdHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        xt5LowPower(did);
                                        get4GCardInfo(did);
                                    }
                                }, 200);
                            } else {
                                onReconnSuc();
                            }
                        } else {
                            getInfo(did);
                        }

                    } else {

                        onReconnFai(LOW_LOGIN_CONN_FAIL);

                    }

                } else {
                    // "1" in sCodeFaile leads to the rebind dialog instead of a failure result;
                    // any other failed value gives LOW_LOGIN_V2_AUTH_FAIL.
                    if ("1".equals(sCodeFaile)) {
                        onNeedReBind();
                    } else {
                        onReconnFai(LOW_LOGIN_V2_AUTH_FAIL);
                    }
                }

                return true;
            }

            @Override
            public void onTimeOut() {
                // A timeout retries from the status query through reConn.
                reConn(did);
            }
        };
        final CmdConnect cmd = new CmdConnect(mCmdManager);
        cmd.authV2(did, username, pwd, attr1, hostGues, cb);

    }

    /**
     * Runs when the channel count is 0. It fetches the device info, stores it on the device and
     * then reports success; a timeout retries from the status query.
     */
    private void getInfo(final String did) {
        CmdDevInfoCallback cb = new CmdDevInfoCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                if (dev != null) {
                    String channel = intent.getStringExtra("channel");
                    String model = intent.getStringExtra("model");
                    String dtype = intent.getStringExtra("dev_type");
                    // Fallback: a missing or non-numeric channel value leaves channelInt at 1. For
                    // example, "4" gives 4, while null gives 1 because parseInt throws and the
                    // catch is empty.
                    int channelInt = 1;
                    try {
                        channelInt = Integer.parseInt(channel);
                    } catch (Exception e) {

                    }
                    dev.setChannelSize(channelInt);
                    dev.setStatus(1);
                    dev.setServerStatus(1);
                    dev.setDtype(dtype);
                    dev.setModel(model);
                    // "PANEL" in any case sets isPanel; other types leave isPanel as it was.
                    if ("PANEL".equalsIgnoreCase(dtype)) {
                        dev.isPanel = true;
                    }

                    onReconnSuc();
                } else {
                    onReconnFai(LOW_LOGIN_CONN_FAIL);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                reConn(did);
            }
        };

        final CmdConnect cmd = new CmdConnect(mCmdManager);
        cmd.getInfo(did, cb);

    }

    /**
     * Only reads the power configuration, through getPowerCfg.
     */
    private void xt5LowPower(final String did) {
        getPowerCfg(did);
    }

    /**
     * Reads the power-management XML. When IsPsmState is "0" and DeviceUtils.isAOV rejects mDev,
     * it schedules timeLimitRun to call onPositiveDisconnect after LOW_POWER_LIMIT (300000 ms).
     * Any other or missing IsPsmState schedules nothing, and a timeout only runs the base
     * handling.
     */
    private void getPowerCfg(final String did) {
        CmdSerialCallback cb = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String resultXml, Intent intent) {
                POWER_MANAGEMENT cfg = XmlUtils.parsePowerManagement(resultXml);
                if (cfg != null && !TextUtils.isEmpty(cfg.IsPsmState)) {
                    if ("0".equals(cfg.IsPsmState)) {
                        //非AOV设备在 IsPsmState 为 0 时限制连接时长
                        if (!DeviceUtils.isAOV(mDev)) {
                            LogUtils.e("reconn_", "LOW_POWER_LIMIT");
                            // Kept in the field so that checkFirst and release can remove it from
                            // the handler.
                            timeLimitRun = new Runnable() {
                                @Override
                                public void run() {
                                    if (mPositiveListener != null) {
                                        mPositiveListener.onPositiveDisconnect();
                                    }
                                }
                            };
                            mCmdHandler.postDelayed(timeLimitRun, LOW_POWER_LIMIT);
                        }
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        };

        CmdPowerConfig cmd = new CmdPowerConfig(mCmdManager);
        cmd.getPowerConfig(did, cb);
    }

    /**
     * Asks for the bind configuration. A non-empty code with a positive listener set leads to
     * onSCode; otherwise it runs authV2 with the same OWN/GUE choice as auth. A timeout retries
     * through reConn.
     */
    private void getBindCfg(final String did) {

        CmdGetBindConfigCallback cb = new CmdGetBindConfigCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String sCode, boolean openSCode, Intent intent) {
                if (!TextUtils.isEmpty(sCode) && mPositiveListener != null) {
                    //go to input sCode page
                    mPositiveListener.onSCode();
                } else {
                    DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                    if (dev != null) {
                        if (DeviceUtils.isHost(dev.getAttr3())) {
                            authV2(dev.getDid(), "OWN", dev.getUsername(), dev.getPassword(), dev.getAttr1());
                        } else if (DeviceUtils.isGuest(dev.getAttr3())) {
                            authV2(dev.getDid(), "GUE", dev.getUsername(), dev.getPassword(), dev.getAttr1());
                        } else {
                            onReconnFai(LOW_LOGIN_V1_FAIL);
                        }
                    } else {
                        onReconnFai(LOW_LOGIN_CONN_FAIL);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                reConn(did);
            }
        };

        CmdDeviceBindConfig cmd = new CmdDeviceBindConfig(mCmdManager);
        cmd.getDeviceBindConfig(did, cb);

    }

    /**
     * Reads the 4G card details after a low-power login and sends changed values to the server
     * through ErpServerApi.
     */
    private void get4GCardInfo(final String did) {
        CmdSerialCallback cb = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String resultXml, Intent intent) {
                LogUtils.e("low_", "get4GCardInfo: " + resultXml);
                Card4GInfo card4GInfo = EasyGson.fromXml(resultXml, Card4GInfo.class);
                if (card4GInfo == null) {
                    return true;
                }
                String iccid = card4GInfo.iccid;
                String imei = card4GInfo.imei;
                String cardworkmode = card4GInfo.cardWorkMode;
                // Only a non-empty iccid other than "No Sim Card" (any case) counts as a card.
                // Each of iccid, imei and cardworkmode is then added when the stored value is
                // empty, replaced when it differs, and left alone when equal.
                if (mDev != null && !TextUtils.isEmpty(iccid) && !iccid.equalsIgnoreCase("No Sim Card")) {
                    mDev.is4gcard = true;
                    // Example: stored iccid "" and reported "A" adds the value and binds the card;
                    // stored "A" and reported "B" replaces it and binds again; "B" a second time
                    // does nothing. Only iccid changes call p6sFlowBind.
                    if (TextUtils.isEmpty(mDev.iccid) && !TextUtils.isEmpty(iccid)) {
                        ErpServerApi.addAttr5New(mContext, did, "iccid", iccid);
                        p6sFlowBind(did, iccid);
                    } else if (iccid != null && !iccid.equals(mDev.iccid)) {
                        ErpServerApi.replaceAttrNew(mContext, did, "iccid", iccid);
                        p6sFlowBind(did, iccid);
                    }
                    // A null reported imei skips both branches here and is then stored as "";
                    // cardworkmode behaves the same way.
                    if (TextUtils.isEmpty(mDev.imei) && !TextUtils.isEmpty(imei)) {
                        ErpServerApi.addAttr5New(mContext, did, "imei", imei);
                    } else if (imei != null && !imei.equals(mDev.imei)) {
                        ErpServerApi.replaceAttrNew(mContext, did, "imei", imei);
                    }
                    if (TextUtils.isEmpty(mDev.cardworkmode) && !TextUtils.isEmpty(cardworkmode)) {
                        ErpServerApi.addAttr5New(mContext, did, "cardworkmode", cardworkmode);
                    } else if (cardworkmode != null && !cardworkmode.equals(mDev.cardworkmode)) {
                        ErpServerApi.replaceAttrNew(mContext, did, "cardworkmode", cardworkmode);
                    }
                    // Storing the reported values afterwards makes the next run compare against
                    // them, so an unchanged card sends no server calls.
                    mDev.iccid = iccid == null ? "" : iccid;
                    mDev.imei = imei == null ? "" : imei;
                    mDev.cardworkmode = cardworkmode == null ? "" : cardworkmode;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        };

        Cmd4GCardInfo cmd = new Cmd4GCardInfo(mCmdManager);
        cmd.get4GCardInfo(did, cb);

    }

    /**
     * P6S 流量卡激活
     */
    private void p6sFlowBind(String did, final String iccid) {
        // Card binding runs only when ErpCustom.isServerChina() is true.
        if (!ErpCustom.isServerChina()) return;
        // Only the success response is handled. The CODE_NOT_ALLOW_OTHER_CARD code marks 4G as
        // forbidden for the device and records iccid with SimManager as an external card.
        P6SFlowHttp.bind(did, iccid, UserUtil.getAccount(mContext), new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("low_", "p6sFlowBind: " + result);
                BaseBean baseBean = EasyGson.fromJsonObject(result, Object.class);
                if (baseBean != null && baseBean.getCode() == P6SFlowHttp.CODE_NOT_ALLOW_OTHER_CARD) {
                    FList.getInstance().set4GForbid(did, true);
                    SimManager.getInstance().setExternalCard(iccid);
                }
            }
        });
    }

    /**
     * Attempt cap read by reConn; it is public and static, so other code can read or change it
     * between sessions.
     */
    public static int CONN_MAX = 3;
    /**
     * Overall deadline in ms for timeoutRun; it is posted only for non-low-power devices.
     */
    private static int TIME_OUT = 36000;
    private int mConnCount = 0;
    /**
     * False until the first success of a checkFirst session. Once it is true, later successes go
     * to onReLoginSuccess or onLiveReLoginSuccess instead of the init callback, when those
     * listeners are set.
     */
    private boolean lowPowerReconnAgain;
    /**
     * Once this is true, the low-power count reset in getDeviceStatus is used up. It is set by the
     * first non-1 status, a status timeout, or status 1.
     */
    private boolean lowPowerReconnTwice;
    private Runnable timeoutRun;
    private Runnable timeLimitRun;
    private ReConnCallback callback;

    /**
     * Routes a success. The first one in a session goes to the init callback and sets
     * lowPowerReconnAgain. Later ones go to the positive listener for low power, or otherwise to
     * the live listener, falling back to the callback when the live listener is null. A low-power
     * repeat with no positive listener reports nothing.
     */
    private void onReconnSuc() {
        // The deadline is cancelled before the isTimeOut check, so a late result never leaves
        // timeoutRun pending and, after a timeout, is dropped silently.
        mCmdHandler.removeCallbacks(timeoutRun);
        if (isTimeOut) {
            return;
        }
        if (isLowPower && lowPowerReconnAgain) {
            if (mPositiveListener != null) {
                mPositiveListener.onReLoginSuccess();
            }
        } else {
            if (mLiveDisconnectListener != null && lowPowerReconnAgain) {
                mLiveDisconnectListener.onLiveReLoginSuccess();
            } else {
                lowPowerReconnAgain = true;
                if (callback != null) {
                    callback.onReConnectSuccess();
                }
            }
        }
    }

    /**
     * Routes a failure: low power goes to onLowPowerLoginFail with the reason, and otherwise to
     * onLiveReLoginFail. Without the matching listener, the init callback's onReConnectFailed is
     * used and the reason is dropped.
     */
    private void onReconnFai(int smoeReason) {
        mCmdHandler.removeCallbacks(timeoutRun);
        if (isTimeOut) {
            return;
        }
        if (isLowPower) {
            if (mPositiveListener != null) {
                mPositiveListener.onLowPowerLoginFail(smoeReason);
            } else {
                callback.onReConnectFailed();
            }
        } else {
            if (mLiveDisconnectListener != null) {
                mLiveDisconnectListener.onLiveReLoginFail();
            } else {
                callback.onReConnectFailed();
            }
        }
    }

    /**
     * Shows a dialog with the connect_scode_fail text; pressing OK or cancelling both lead to
     * callback.onReBindTip, once either way, since dismiss does not trigger the cancel listener.
     * mContext must be able to show a window, such as an Activity.
     */
    private void onNeedReBind() {
        mCmdHandler.removeCallbacks(timeoutRun);
        if (isTimeOut) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.connect_scode_fail))
                .setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.e("reconn_", "onNeedReBind onClick");
                        callback.onReBindTip();
                        dialog.dismiss();
                    }
                }).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.e("reconn_", "onNeedReBind onCancel");
                callback.onReBindTip();
            }
        });

        dialog.show();
    }

    /**
     * Marks the stored device offline (status 2) and disconnects it through
     * disconnectDeviceSaveReg. It then clears every pending callback and message on mCmdHandler,
     * not only those posted here.
     */
    public void logoutWithoutUnReg() {
        LogUtils.e("reconn_", "logoutWithoutUnReg");
        if (mDev != null) {
            mDev.setStatus(2);
            DevicesManage.getInstance().disconnectDeviceSaveReg(mDev.getDid());
        }
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Same as logoutWithoutUnReg, but disconnects with disconnectDevice instead of the SaveReg
     * variant.
     */
    public void logoutAndSetOffline() {
        LogUtils.e("reconn_", "logoutWithoutUnReg");
        if (mDev != null) {
            mDev.setStatus(2);
            DevicesManage.getInstance().disconnectDevice(mDev.getDid());
        }
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    public void logout() {
    }

    /**
     * Cancels only the deadline and the time limit. Flags, counts and the stored device stay as
     * they are, and queries already sent can still call back.
     */
    public void release() {
        if (timeoutRun != null) {
            mCmdHandler.removeCallbacks(timeoutRun);
        }
        if (timeLimitRun != null) {
            mCmdHandler.removeCallbacks(timeLimitRun);
        }
    }

    public void destroy() {
        release();
    }

    @Deprecated
    public volatile boolean enableOnOffline = false;

    /**
     * Sends a broadcast with action BROAD_POSITIVE_DISCONN through mContext.
     */
    private void sendDisconnBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ReConnectManager.BROAD_POSITIVE_DISCONN);
        mContext.sendBroadcast(intent);
    }

    // 多设备支持方法
    public void initForDid(String did, Context context, CmdManager cmdManager, Handler cmdHandler,
            ReConnCallbackDid callback) {
        // Builds fresh per-device state with the same defaults as init and stores it under did,
        // replacing any earlier entry; nothing starts until checkFirstForDid.
        DeviceConnState state = new DeviceConnState();
        state.mConnCount = 0;
        state.callback = callback;
        state.mContext = context;
        state.mCmdManager = cmdManager;
        state.mCmdHandler = cmdHandler;
        state.isTimeOut = false;
        state.isLowPower = false;
        state.mDev = null;
        state.lowPowerReconnAgain = false;
        state.lowPowerReconnTwice = false;
        state.enableOnOffline = false;
        state.timeOut = 36000;
        state.connMax = 3;

        // Each device's timeout runnable captures its own state and did, so one device timing out
        // does not stop the others.
        state.timeoutRun = new Runnable() {
            @Override
            public void run() {
                state.isTimeOut = true;
                LogUtils.e("reconn_", "timeoutRun for did: " + did);
                if (state.callback != null) {
                    state.callback.onTimeOut(did);
                }
            }
        };

        this.connStateMap.put(did, state);
        LogUtils.e("reconn_", "initForDid for did: " + did);
    }

    /**
     * Per-device counterpart of checkFirst; without initForDid first, it returns having done
     * nothing. Results go only to the state's callback, never to the positive or live listeners.
     */
    public void checkFirstForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null) {
            return;
        }

        state.mConnCount = 0;
        state.lowPowerReconnAgain = false;
        state.lowPowerReconnTwice = false;

        DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
        state.mDev = dev;
        state.mCmdHandler.removeCallbacks(state.timeoutRun);
        if (state.timeLimitRun != null) {
            state.mCmdHandler.removeCallbacks(state.timeLimitRun);
        }

        // Low-power limits are written only into this device's state, leaving CONN_MAX and
        // TIME_OUT untouched.
        if (dev != null && dev.isLowPower) {
            state.isLowPower = true;
            state.connMax = 10000;
            state.timeOut = 1000 * 17;
        }

        if (dev != null && !dev.isLowPower) {
            state.mCmdHandler.postDelayed(state.timeoutRun, state.timeOut);
        }

        // Same still-connected probe as checkFirst: onlyCheckWithDisconnect returning 0 counts as
        // connected.
        if (dev != null && dev.getChannelSize() > 0 && dev.getStatus() == 1) {

            int onlyCheck = DevicesManage.getInstance().onlyCheckWithDisconnect(did);
            LogUtils.e("reconn_", "onlyCheck ret:" + onlyCheck + " for did:" + did);
            if (onlyCheck != 0) {
                reConnForDid(did);
            } else {
                if (state.isLowPower) {
                    state.mCmdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            xt5LowPowerForDid(did);
                            get4GCardInfoForDid(did);
                        }
                    }, 200);
                }
                onReconnSucForDid(did);
            }
        } else {
            reConnForDid(did);
        }
    }

    /**
     * Per-device retry gate. A did that was never initialised or has timed out stops here
     * silently; for example, after destroyForDid a pending retry ends at this check.
     */
    private void reConnForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null || state.isTimeOut) {
            return;
        }

        if (state.mConnCount < state.connMax) {
            state.mConnCount++;
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getDeviceStatusForDid(did);
                }
            });
        } else {
            onReconnFaiForDid(did, LOW_LOGIN_CONN_FAIL);
        }
    }

    /**
     * Works like getDeviceStatus, but uses the device's own handler, manager and limits, and does
     * not notify the listeners. The callback holds the state object read here, so it keeps
     * updating that object even if the map entry is later replaced.
     */
    private void getDeviceStatusForDid(String connDid) {
        DeviceConnState state = this.connStateMap.get(connDid);
        if (state == null)
            return;

        LogUtils.e("reconn_", "getDeviceStatusForDid start for did:" + connDid);
        int timeout = state.isLowPower ? 20000 : 15500;

        CmdGetStatusCallback cb = new CmdGetStatusCallback(state.mCmdHandler, timeout) {
            @Override
            protected boolean onComplete(String did, int status, String result, Intent intent) {
                if (!connDid.equals(did)) {
                    LogUtils.e("reconn_", "getDeviceStatusForDid conndid:" + connDid + " !equals:" + did);
                    return false;
                }
                LogUtils.e("reconn_", "getDeviceStatusForDid conndid:" + connDid + " status:" + status);
                DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                if (1 == status) {
                    state.lowPowerReconnTwice = true;
                    if (dev != null) {
                        String username = dev.getUsername();
                        String pwd = dev.getPassword();
                        authForDid(did, username, pwd);
                    } else {
                        onReconnFaiForDid(did, LOW_LOGIN_CONN_FAIL);
                    }
                } else {
                    if (dev != null) {
                        dev.setStatus(status);
                    }
                    // Same once-only low-power reset as in the single-device flow, applied to this
                    // device's counter.
                    if (state.isLowPower) {
                        if (!state.lowPowerReconnTwice) {
                            state.lowPowerReconnTwice = true;
                            state.mConnCount = 0;
                        }
                    }
                    reConnForDid(did);
                }

                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogUtils.e("reconn_", "getDeviceStatusForDid timeout for did:" + connDid);
                if (state.isLowPower) {
                    if (!state.lowPowerReconnTwice) {
                        state.lowPowerReconnTwice = true;
                        state.mConnCount = 0;
                    }
                }
                reConnForDid(connDid);
            }
        };

        final CmdConnect connect = new CmdConnect(state.mCmdManager);
        connect.getDeviceState(connDid, cb);
    }

    /**
     * Per-device first login. The callback's parameter names differ from auth's, but the positions
     * and checks are the same: "1" in the third string leads to authV2ForDid.
     */
    private void authForDid(String did, String username, String password) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        CmdAuthCallback cb = new CmdAuthCallback(state.mCmdHandler) {
            @Override
            protected boolean onComplete(String did, String result, String notsupport, String supportv3,
                    Intent intent) {
                if ("1".equals(notsupport)) {
                    DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                    if (dev != null) {
                        if (DeviceUtils.isHost(dev.getAttr3())) {
                            authV2ForDid(dev.getDid(), "OWN", dev.getUsername(), dev.getPassword(),
                                    dev.getAttr1());
                        } else if (DeviceUtils.isGuest(dev.getAttr3())) {
                            authV2ForDid(dev.getDid(), "GUE", dev.getUsername(), dev.getPassword(),
                                    dev.getAttr1());
                        } else {
                            onReconnFaiForDid(did, LOW_LOGIN_V1_FAIL);
                        }
                    } else {
                        onReconnFaiForDid(did, LOW_LOGIN_CONN_FAIL);
                    }
                } else {
                    if ("ok".equals(result) || "WeakPassword".equalsIgnoreCase(result)) {
                        DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                        if (dev != null) {
                            if (dev.getChannelSize() > 0) {
                                dev.setStatus(1);
                                onReconnSucForDid(did);
                            } else {
                                getInfoForDid(did);
                            }
                        } else {
                            onReconnFaiForDid(did, LOW_LOGIN_CONN_FAIL);
                        }
                    } else {
                        onReconnFaiForDid(did, LOW_LOGIN_V1_AUTH_FAIL);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                reConnForDid(did);
            }
        };
        CmdConnect connect = new CmdConnect(state.mCmdManager);
        connect.auth(did, username, password, cb);
    }

    /**
     * Per-device second login; type is the "OWN" or "GUE" role, and sn carries attr1 from
     * authForDid.
     */
    private void authV2ForDid(String did, String type, String username, String password, String sn) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        CmdAuthV2Callback cb = new CmdAuthV2Callback(state.mCmdHandler) {
            @Override
            protected boolean onComplete(String auth, String sCodeFaile, Intent intent) {
                if ("ok".equals(auth)) {
                    DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                    if (dev != null) {
                        if (dev.getChannelSize() > 0) {
                            dev.setStatus(1);
                            dev.setServerStatus(1);
                            if (state.isLowPower) {
                                onReconnSucForDid(did);
                                state.mCmdHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        xt5LowPowerForDid(did);
                                        get4GCardInfoForDid(did);
                                    }
                                }, 200);
                            } else {
                                onReconnSucForDid(did);
                            }
                        } else {
                            getInfoForDid(did);
                        }
                    } else {
                        onReconnFaiForDid(did, LOW_LOGIN_CONN_FAIL);
                    }
                } else {
                    if ("1".equals(sCodeFaile)) {
                        onNeedReBindForDid(did);
                    } else {
                        onReconnFaiForDid(did, LOW_LOGIN_V2_AUTH_FAIL);
                    }
                }
                return true;
            }

            @Override
            public void onTimeOut() {
                reConnForDid(did);
            }
        };
        CmdConnect connect = new CmdConnect(state.mCmdManager);
        connect.authV2(did, username, password, sn, type, cb);
    }

    /**
     * Per-device info fetch, with the same parsing: channel falls back to 1 when missing or not a
     * number.
     */
    private void getInfoForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        CmdDevInfoCallback cb = new CmdDevInfoCallback(state.mCmdHandler) {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                if (dev != null) {
                    String channel = intent.getStringExtra("channel");
                    String model = intent.getStringExtra("model");
                    String dtype = intent.getStringExtra("dev_type");
                    int channelInt = 1;
                    try {
                        channelInt = Integer.parseInt(channel);
                    } catch (Exception e) {
                    }
                    dev.setChannelSize(channelInt);
                    dev.setStatus(1);
                    dev.setServerStatus(1);
                    dev.setDtype(dtype);
                    dev.setModel(model);
                    if ("PANEL".equalsIgnoreCase(dtype)) {
                        dev.isPanel = true;
                    }
                    onReconnSucForDid(did);
                } else {
                    onReconnFaiForDid(did, LOW_LOGIN_CONN_FAIL);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                reConnForDid(did);
            }
        };
        CmdConnect cmd = new CmdConnect(state.mCmdManager);
        cmd.getInfo(did, cb);
    }

    private void xt5LowPowerForDid(String did) {
        getPowerCfgForDid(did);
    }

    /**
     * Same IsPsmState "0" and non-AOV check as getPowerCfg, but the runnable scheduled after
     * LOW_POWER_LIMIT only logs; no listener is told.
     */
    private void getPowerCfgForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        CmdSerialCallback cb = new CmdSerialCallback(state.mCmdHandler) {
            @Override
            protected boolean onResult(String resultXml, Intent intent) {
                POWER_MANAGEMENT info = XmlUtils.parsePowerManagement(resultXml);
                if (info != null && !TextUtils.isEmpty(info.IsPsmState)) {
                    if ("0".equals(info.IsPsmState) && !DeviceUtils.isAOV(state.mDev)) {
                        LogUtils.e("reconn_", "LOW_POWER_LIMIT for did:" + did);
                        state.timeLimitRun = new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e("reconn_", "Low power time limit reached for did:" + did);
                            }
                        };
                        state.mCmdHandler.postDelayed(state.timeLimitRun, LOW_POWER_LIMIT);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        };
        CmdPowerConfig cmd = new CmdPowerConfig(state.mCmdManager);
        cmd.getPowerConfig(did, cb);
    }

    /**
     * Per-device 4G sync with the same add, replace or skip rules as get4GCardInfo, writing to
     * this state's device and context.
     */
    private void get4GCardInfoForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        CmdSerialCallback cb = new CmdSerialCallback(state.mCmdHandler) {
            @Override
            protected boolean onResult(String resultXml, Intent intent) {
                LogUtils.e("low_", "get4GCardInfoForDid: " + resultXml + " for did:" + did);
                Card4GInfo info = EasyGson.fromXml(resultXml, Card4GInfo.class);
                if (info == null)
                    return true;

                String iccid = info.iccid;
                String imei = info.imei;
                String cardworkmode = info.cardWorkMode;
                if (!TextUtils.isEmpty(iccid) && !iccid.equalsIgnoreCase("No Sim Card")) {
                    state.mDev.is4gcard = true;
                    if (TextUtils.isEmpty(state.mDev.iccid) && !TextUtils.isEmpty(iccid)) {
                        ErpServerApi.addAttr5New(state.mContext, did, "iccid", iccid);
                        p6sFlowBindForDid(did, iccid);
                    } else if (iccid != null && !iccid.equals(state.mDev.iccid)) {
                        ErpServerApi.replaceAttrNew(state.mContext, did, "iccid", iccid);
                        p6sFlowBindForDid(did, iccid);
                    }
                    if (TextUtils.isEmpty(state.mDev.imei) && !TextUtils.isEmpty(imei)) {
                        ErpServerApi.addAttr5New(state.mContext, did, "imei", imei);
                    } else if (imei != null && !imei.equals(state.mDev.imei)) {
                        ErpServerApi.replaceAttrNew(state.mContext, did, "imei", imei);
                    }
                    if (TextUtils.isEmpty(state.mDev.cardworkmode) && !TextUtils.isEmpty(cardworkmode)) {
                        ErpServerApi.addAttr5New(state.mContext, did, "cardworkmode", cardworkmode);
                    } else if (cardworkmode != null && !cardworkmode.equals(state.mDev.cardworkmode)) {
                        ErpServerApi.replaceAttrNew(state.mContext, did, "cardworkmode", cardworkmode);
                    }
                    state.mDev.iccid = iccid == null ? "" : iccid;
                    state.mDev.imei = imei == null ? "" : imei;
                    state.mDev.cardworkmode = cardworkmode == null ? "" : cardworkmode;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        };
        Cmd4GCardInfo cmd = new Cmd4GCardInfo(state.mCmdManager);
        cmd.get4GCardInfo(did, cb);
    }

    /**
     * Needs an entry for did and ErpCustom.isServerChina() returning true; the rest matches
     * p6sFlowBind.
     */
    private void p6sFlowBindForDid(String did, final String iccid) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null || !ErpCustom.isServerChina())
            return;

        P6SFlowHttp.bind(did, iccid, UserUtil.getAccount(state.mContext), new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("low_", "p6sFlowBindForDid: " + result + " for did:" + did);
                BaseBean baseBean = EasyGson.fromJsonObject(result, Object.class);
                if (baseBean != null && baseBean.getCode() == P6SFlowHttp.CODE_NOT_ALLOW_OTHER_CARD) {
                    FList.getInstance().set4GForbid(did, true);
                    SimManager.getInstance().setExternalCard(iccid);
                }
            }
        });
    }

    /**
     * Per-device success: both branches report onReConnectSuccess, so first and repeat successes
     * look the same to the callback. The flag is set on the first one.
     */
    private void onReconnSucForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        state.mCmdHandler.removeCallbacks(state.timeoutRun);
        if (state.isTimeOut) {
            return;
        }
        if (state.isLowPower && state.lowPowerReconnAgain) {
            if (state.callback != null) {
                state.callback.onReConnectSuccess(did);
            }
        } else {
            state.lowPowerReconnAgain = true;
            if (state.callback != null) {
                state.callback.onReConnectSuccess(did);
            }
        }
    }

    /**
     * Per-device failure: past the timeout check, both branches call onReConnectFailed when a
     * callback is set, and failCode is not passed on.
     */
    private void onReconnFaiForDid(String did, int failCode) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        state.mCmdHandler.removeCallbacks(state.timeoutRun);
        if (state.isTimeOut) {
            return;
        }
        if (state.isLowPower) {
            if (state.callback != null) {
                state.callback.onReConnectFailed(did);
            }
        } else {
            if (state.callback != null) {
                state.callback.onReConnectFailed(did);
            }
        }
    }

    private void onNeedReBindForDid(String did) {
    }

    /**
     * Restarts the count and retries for did; unlike lowPowerReconnAgainForDid, it does not
     * require a stored device.
     */
    public void lowPowerReconnWhenFirstFailForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        state.mConnCount = 0;
        reConnForDid(did);
    }

    /**
     * Does nothing unless checkFirstForDid stored a device for did.
     */
    public void lowPowerReconnAgainForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        state.mConnCount = 0;
        if (state.mDev != null) {
            reConnForDid(did);
        }
    }

    /**
     * One status query for did after 200 ms; it is not counted and not gated by the timeout flag.
     */
    public void ConnForDid(final String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getDeviceStatusForDid(did);
            }
        });
    }

    /**
     * Cancels the device's deadline and time limit but keeps its entry, so checkFirstForDid can
     * run again.
     */
    public void releaseForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        if (state.timeoutRun != null) {
            state.mCmdHandler.removeCallbacks(state.timeoutRun);
        }
        if (state.timeLimitRun != null) {
            state.mCmdHandler.removeCallbacks(state.timeLimitRun);
        }
    }

    public void destroyForDid(String did) {
        // The entry is removed first, so retries still in flight find no state and stop. Clearing
        // every pending callback and message on the state's handler also drops this device's
        // runnables.
        DeviceConnState state = this.connStateMap.remove(did);
        if (state == null)
            return;

        releaseForDid(did);
        if (state.mCmdHandler != null) {
            state.mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Per-device logoutAndSetOffline; the map entry is kept.
     */
    public void logoutAndSetOfflineForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        LogUtils.e("reconn_", "logoutAndSetOfflineForDid for did:" + did);
        if (state.mDev != null) {
            state.mDev.setStatus(2);
            DevicesManage.getInstance().disconnectDevice(state.mDev.getDid());
        }
        if (state.mCmdHandler != null) {
            state.mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Per-device logoutWithoutUnReg; the map entry is kept.
     */
    public void logoutWithoutUnRegForDid(String did) {
        DeviceConnState state = this.connStateMap.get(did);
        if (state == null)
            return;

        LogUtils.e("reconn_", "logoutWithoutUnRegForDid for did:" + did);
        if (state.mDev != null) {
            state.mDev.setStatus(2);
            DevicesManage.getInstance().disconnectDeviceSaveReg(state.mDev.getDid());
        }
        if (state.mCmdHandler != null) {
            state.mCmdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取指定设备的连接状态
     * 
     * @param did 设备ID
     * @return 设备连接状态，如果设备未初始化则返回null
     */
    public DeviceConnState getDeviceConnState(String did) {
        // Returns the live state object, not a copy, or null when did was never initialised or has
        // been destroyed.
        return this.connStateMap.get(did);
    }

    /**
     * 检查设备是否已初始化
     * 
     * @param did 设备ID
     * @return true表示已初始化，false表示未初始化
     */
    public boolean isDeviceInitialized(String did) {
        // True from initForDid until destroyForDid or clearAllDevices.
        return this.connStateMap.containsKey(did);
    }

    /**
     * 获取所有已初始化的设备ID列表
     * 
     * @return 设备ID列表
     */
    public Set<String> getAllInitializedDevices() {
        // Returns a copy, so callers can iterate it while devices are destroyed.
        return new HashSet<>(this.connStateMap.keySet());
    }

    /**
     * 清除所有设备的状态
     */
    public void clearAllDevices() {
        // Iterates a copy because destroyForDid removes entries; removing from the HashMap while
        // iterating its own key set would throw ConcurrentModificationException.
        for (String did : new HashSet<>(this.connStateMap.keySet())) {
            destroyForDid(did);
        }
        this.connStateMap.clear();
    }

}

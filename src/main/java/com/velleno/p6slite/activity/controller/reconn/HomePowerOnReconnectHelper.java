/*
 * Drives one device, identified by its did, through a staged connection and then switches it on
 * remotely, reporting the result through Callback. start() resets all state, registers a fresh
 * CmdManager and either takes a quick online check straight to the power switch or enters
 * reconnect(), which schedules getDeviceStatus on the SDK thread pool. Each stage arms a local
 * timeout on mCmdHandler before sending its command. Each reply or SDK timeout first checks
 * mFinished and the attempt token, so replies from a superseded attempt do nothing. An SDK timeout
 * in any of the four connect stages retries through reconnect(false), while a local stage timeout
 * ends the run with onTimeOut. An offline event while waiting for login grants one uncounted
 * retry, and finish() or release() removes the listener, the pending timeout and the receiver.
 */
package com.velleno.p6slite.activity.controller.reconn;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.cmd.CmdRemotePowerSwitch;
import com.velleno.p6slite.cmd.callback.CmdAuthCallback;
import com.velleno.p6slite.cmd.callback.CmdAuthV2Callback;
import com.velleno.p6slite.cmd.callback.CmdDevInfoCallback;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;

public class HomePowerOnReconnectHelper {

    /**
     * Local fallback for auth, authV2 and getInfo. 12300 is REQUEST_TIMEOUT plus
     * REQUEST_TIMEOUT_BUFFER, so it is 300 larger than the timeout those callbacks receive. When
     * both count milliseconds, the SDK timeout, which retries, comes due before this one, which
     * ends the run.
     */
    private static final int STAGE_TIMEOUT = 12300;
    private static final int REQUEST_TIMEOUT = 12000;
    private static final int REQUEST_TIMEOUT_BUFFER = 300;
    private static final int AUTH_TIMEOUT = REQUEST_TIMEOUT;
    private static final int AUTH_V2_TIMEOUT = REQUEST_TIMEOUT;
    private static final int GET_INFO_TIMEOUT = REQUEST_TIMEOUT;
    private static final int STATUS_EXTRA_TIMEOUT = 4000;
    /**
     * 12000 + 4000 + 300 = 16300 goes to the getDeviceState callback. STATUS_STAGE_TIMEOUT adds
     * another 300, giving 16600 for the local fallback of that stage.
     */
    private static final int STATUS_TIMEOUT = REQUEST_TIMEOUT + STATUS_EXTRA_TIMEOUT + REQUEST_TIMEOUT_BUFFER;
    private static final int STATUS_STAGE_TIMEOUT = STATUS_TIMEOUT + REQUEST_TIMEOUT_BUFFER;

    /**
     * Action strings handed to CmdManager.regReceiver in start(). Every run registers them on a
     * new CmdManager, and finish() or release() unregisters them.
     */
    public static String[] ACTIONS = new String[]{
            "com.welteren.gcd10000.RET_AUTH",
            "com.welteren.gcd10000.RET_AUTHV2",
            "com.welteren.gcd10000.GET_DEVICES_STATE",
            "com.welteren.gcd10000.RET_DEVICEINFO",
            "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
    };

    /**连接最多3次 */
    private static final int MAX_RETRY_COUNT = 3;


    /**
     * 业务结果回调
     * 流程为 getDeviceState -> auth/authV2 -> getInfo -> 远程开机。
     */
    public interface Callback {
        /**
         * Invoked only after the remote power switch command reports a successful save.
         */
        void onPowerOnSuccess();

        /**
         * Invoked for an empty did or null device, a failed auth or authV2, an unknown shared
         * role, a device missing from FList, three counted attempts used up, or a failed power
         * switch save.
         */
        void onReconnectFailed();

        /**
         * Invoked when authV2 fails with sCodeFailed equal to "1".
         */
        void onReBindTip();

        /**
         * Invoked when a local stage timeout fires or the power switch command times out. SDK
         * timeouts during the connect stages retry instead of reaching here.
         */
        void onTimeOut();
    }

    private final Context mContext;
    /**
     * Serves as the handler for every command callback and also as the queue for the local stage
     * timeouts.
     */
    private final Handler mCmdHandler;
    /**
     * Each call into it is preceded by finish(), so a callback that calls start() again gets fresh
     * state that no later teardown undoes.
     */
    private final Callback mCallback;

    /**
     * Recreated by every start() and set to null by finish() or release(). Every CmdConnect and
     * CmdRemotePowerSwitch of a run is built on it.
     */
    private CmdManager mCmdManager;
    private DeviceInfo mDeviceInfo;
    /**
     * Empty when start() receives a null device, which checkFirst() turns into onReconnectFailed.
     */
    private String mDid;
    /**
     * Counts regular attempts only. reconnect(false) increments it and fails once it reaches
     * MAX_RETRY_COUNT, while the extra retry after onOffline leaves it unchanged.
     */
    private int mConnCount;
    /**
     * 连接流程结束/取消标记。
     * 置位后，旧链路延迟回调不能再继续执行连接状态切换。
     */
    private boolean mFinished;
    /**
     * 当前一轮连接的序号。
     * getDeviceState/auth/authV2/getInfo 的回调仍可能延迟返回，比较 token 可确保只有本轮回调生效。
     */
    private int mAttemptToken;
    /**
     * 当前点位是否已经进入“设备在线但等待 auth/authV2 返回”的关键区间。
     * 该标记只在收到 getDeviceState = 在线 后置为 true，用于区分“在线未登录”和“在线已登录/后续处理中”。
     */
    private boolean mWaitingLoginFlow;
    /**
     * 针对当前点位额外补的一次重连机会。
     * 只有在等待登录阶段收到 P2POfflineListener.onOffline 时，才允许多重试一次。
     */
    private boolean mExtraRetryUsed;
    /**
     * 当前是否已注册该 did 对应的 P2POfflineListener。
     */
    private boolean mOfflineRegistered;
    /**
     * 当前阶段的本地兜底超时任务。
     */
    private Runnable mStageTimeoutRun;

    public HomePowerOnReconnectHelper(Context context, Handler handler, Callback callback) {
        this.mContext = context;
        this.mCmdHandler = handler;
        this.mCallback = callback;
    }

    /**
     * 启动一轮远程开机重连。
     */
    public void start(DeviceInfo deviceInfo) {
        // release() first clears the previous run's pending timeout, offline listener and
        // receiver, then the fields below are reset for the new run.
        release();
        this.mDeviceInfo = deviceInfo;
        this.mDid = deviceInfo != null ? deviceInfo.getDid() : "";
        this.mConnCount = 0;
        this.mAttemptToken = 0;
        this.mFinished = false;
        this.mWaitingLoginFlow = false;
        this.mExtraRetryUsed = false;
        this.mOfflineRegistered = false;
        // The new CmdManager is registered for ACTIONS before checkFirst() sends any command.
        this.mCmdManager = new CmdManager();
        this.mCmdManager.regReceiver(mContext, ACTIONS);
        checkFirst();
    }

    /**
     * 释放 helper 持有的资源，并拦截后续异步回调。
     */
    public void release() {
        this.mFinished = true;
        this.mWaitingLoginFlow = false;
        clearStageTimeout();
        unregisterOfflineListener();
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
            mCmdManager = null;
        }
    }

    /**
     * 入口阶段优先走 SDK 的轻量在线判定。
     * 如果设备原本就已拿到通道数且状态在线，先做一次 onlyCheckWithDisconnect，成功则跳过重连。
     */
    private void checkFirst() {
        // An empty did or a null device fails at once, without any retry.
        if (TextUtils.isEmpty(mDid) || mDeviceInfo == null) {
            LogUtils.e("reconn_", "HomePowerOnReconnectHelper checkFirst invalid did/device");
            notifyReconnectFailed();
            return;
        }
        // Fast path: with a known channel count and a stored status of 1, an
        // onlyCheckWithDisconnect result of 0 skips the whole connect chain and goes straight to
        // the power switch. Any other result falls through to a full reconnect.
        if (mDeviceInfo.getChannelSize() > 0 && mDeviceInfo.getStatus() == 1) {
            int ret = DevicesManage.getInstance().onlyCheckWithDisconnect(mDid);
            LogUtils.e("reconn_", "HomePowerOnReconnectHelper onlyCheck ret:" + ret);
            if (ret == 0) {
                notifyReconnectSuccess();
                return;
            }
        }
        reconnect(false);
    }

    /**
     * 进入一轮新的连接重试。
     * extraRetry=true 只用于 onOffline 关键掉线点的补偿重试，不计入最多 3 次的常规次数。
     */
    private void reconnect(boolean extraRetry) {
        if (mFinished) {
            return;
        }
        clearStageTimeout();
        // Trace: the first three regular calls raise mConnCount from 0 to 3, and the fourth finds
        // 3 >= 3 and fails the run. An extra retry bypasses both this check and the increment.
        if (!extraRetry && mConnCount >= MAX_RETRY_COUNT) {
            notifyReconnectFailed();
            return;
        }
        if (!extraRetry) {
            mConnCount++;
        }
        // Every attempt gets a new token. Callbacks and stage timeouts that captured an older
        // token fail isCurrentAttempt and return without acting.
        final int attemptToken = ++mAttemptToken;
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper reconnect did:" + mDid
                + " extraRetry:" + extraRetry
                + " connCount:" + mConnCount
                + " attemptToken:" + attemptToken);
        // The status request is sent from the SDK's cached thread pool after a 200 ms pause.
        // getDeviceStatus re-checks mFinished and the token because release() or another reconnect
        // may happen during that pause.
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    LogUtils.e("reconn_", "HomePowerOnReconnectHelper sleep interrupted");
                }
                getDeviceStatus(attemptToken);
            }
        });
    }

    /**
     * 通过 getDeviceState 先判断设备当前是否在线。
     * 这里是整条远程开机链的第一步，后面 auth/authV2/getInfo 都建立在这个结果之上。
     */
    private void getDeviceStatus(final int attemptToken) {
        if (mFinished || !isCurrentAttempt(attemptToken)) {
            return;
        }
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper send GET_DEVICES_STATE did:" + mDid
                + " attemptToken:" + attemptToken
                + " sdkTimeout:" + STATUS_TIMEOUT
                + " stageTimeout:" + STATUS_STAGE_TIMEOUT);
        // Armed before the request so the stage is bounded even if no callback ever arrives. When
        // it fires, it ends the run with onTimeOut instead of retrying.
        startStageTimeout(attemptToken, "getDeviceStatus", STATUS_STAGE_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                LocalLogUtil.writeDebugLog(mContext, "唤醒连接getDeviceStatus超时 did:" + mDid + " notifyTimeOut");
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper getDeviceStatus local timeout");
                notifyTimeOut();
            }
        });
        LocalLogUtil.writeDebugLog(mContext, "唤醒连接getDeviceState did:" + mDid);
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, STATUS_TIMEOUT) {
            @Override
            protected boolean onComplete(String did, int status, String communicationMode, Intent intent) {
                // A reply counts only while the run is unfinished, for the current attempt and for
                // the same did.
                if (mFinished || !isCurrentAttempt(attemptToken) || !TextUtils.equals(mDid, did)) {
                    LogUtils.e("reconn_", "HomePowerOnReconnectHelper getDeviceStatus ignore callback did:" + did
                            + " status:" + status
                            + " attemptToken:" + attemptToken
                            + " currentToken:" + mAttemptToken
                            + " finished:" + mFinished);
                    return false;
                }
                LocalLogUtil.writeDebugLog(mContext, "唤醒连接getDeviceState did:" + mDid + " onComplete");
                // The reply disarms this stage's local timeout before the next stage arms its own.
                clearStageTimeout();
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper getDeviceStatus status:" + status + " did:" + did);
                // The next stages read credentials from, and update, this FList entry rather than
                // mDeviceInfo.
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (1 == status) {
                    if (deviceInfo == null) {
                        notifyReconnectFailed();
                        return true;
                    }
                    /**
                     * getDeviceState=1 只代表设备底层在线，还不代表远程开机业务已经完成。
                     * 从这里开始，关键等待点就变成了 auth/authV2 是否返回，因此转入“等待登录回包”状态，
                     * 并把掉线监听临时切到 helper 自己接管。
                     */
                    registerOfflineListener();
                    // No offline listener is registered before this point, so a drop during
                    // getDeviceState costs nothing extra. From here on, a drop grants the one
                    // uncounted retry.
                    mWaitingLoginFlow = true;
                    auth(attemptToken, deviceInfo);
                } else {
                    // Any status other than 1 is written back to the looked-up device and costs
                    // one counted retry, so three such replies in a row end in onReconnectFailed.
                    if (deviceInfo != null) {
                        deviceInfo.setStatus(status);
                    }
                    reconnect(false);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (mFinished || !isCurrentAttempt(attemptToken)) {
                    return;
                }
                LocalLogUtil.writeDebugLog(mContext, "唤醒连接getDeviceState did:" + mDid + " onTimeOut");
                // The SDK timeout clears the local one so it cannot also fire, then retries as a
                // counted attempt.
                clearStageTimeout();
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper getDeviceStatus sdk timeout did:" + mDid
                        + " attemptToken:" + attemptToken);
                reconnect(false);
            }
        });
    }

    /**
     * 使用设备保存的用户名和密码鉴权。
     * 设备已共享时，根据主/副账号身份改走 authV2。
     */
    private void auth(final int attemptToken, final DeviceInfo deviceInfo) {
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper send RET_AUTH did:" + mDid
                + " attemptToken:" + attemptToken
                + " sdkTimeout:" + AUTH_TIMEOUT
                + " stageTimeout:" + STAGE_TIMEOUT);
        startStageTimeout(attemptToken, "auth", STAGE_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                LocalLogUtil.writeDebugLog(mContext, "唤醒连接auth超时 did:" + mDid + " notifyTimeOut");
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper auth local timeout");
                notifyTimeOut();
            }
        });
        LocalLogUtil.writeDebugLog(mContext, "唤醒连接auth did:" + mDid);
        // If the link drops before this reply, mOfflineListener can replace this attempt with the
        // extra retry. The reply then fails the token check.
        new CmdConnect(mCmdManager).auth(
                mDid,
                deviceInfo.getUsername(),
                deviceInfo.getPassword(),
                new CmdAuthCallback(mCmdHandler, AUTH_TIMEOUT) {
                    @Override
                    protected boolean onComplete(String did, String result, String shared, String enabled, Intent intent) {
                        if (mFinished || !isCurrentAttempt(attemptToken) || !TextUtils.equals(mDid, did)) {
                            LogUtils.e("reconn_", "HomePowerOnReconnectHelper auth ignore callback did:" + did
                                    + " result:" + result
                                    + " attemptToken:" + attemptToken
                                    + " currentToken:" + mAttemptToken
                                    + " finished:" + mFinished);
                            return false;
                        }
                        LocalLogUtil.writeDebugLog(mContext, "唤醒连接auth did:" + mDid + " onComplete");
                        clearStageTimeout();
                        LogUtils.e("reconn_", "HomePowerOnReconnectHelper auth callback did:" + did
                                + " result:" + result
                                + " deviceShared:" + shared
                                + " autoBind:" + enabled);
                        // shared is tested before result, so a shared device always continues with
                        // authV2, whatever result says. The role in attr3 picks OWN or GUE, and a
                        // device that is neither fails.
                        if ("1".equals(shared)) {
                            if (DeviceUtils.isHost(deviceInfo.getAttr3())) {
                                authV2(attemptToken, deviceInfo, "OWN");
                            } else if (DeviceUtils.isGuest(deviceInfo.getAttr3())) {
                                authV2(attemptToken, deviceInfo, "GUE");
                            } else {
                                notifyReconnectFailed();
                            }
                        } else if ("ok".equals(result) || "WeakPassword".equalsIgnoreCase(result)) {
                            // Example: with channelSize 2 the device is marked status 1 and goes
                            // to power on. With channelSize 0 it still needs getInfo, during which
                            // mWaitingLoginFlow stays true and the offline listener stays
                            // registered.
                            if (deviceInfo.getChannelSize() > 0) {
                                /**
                                 * 本地已经有通道数时，auth 成功后不再额外补 getInfo。
                                 */
                                deviceInfo.setStatus(1);
                                notifyReconnectSuccess();
                            } else {
                                /**
                                 * 鉴权成功但本地还缺通道信息时，继续推进到 getInfo。
                                 */
                                getInfo(attemptToken);
                            }
                        } else {
                            notifyReconnectFailed();
                        }
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        LocalLogUtil.writeDebugLog(mContext, "唤醒连接auth did:" + mDid + " onTimeOut");
                        if (mFinished || !isCurrentAttempt(attemptToken)) {
                            return;
                        }
                        clearStageTimeout();
                        LogUtils.e("reconn_", "HomePowerOnReconnectHelper auth sdk timeout did:" + mDid
                                + " attemptToken:" + attemptToken);
                        // Leaving the login window before retrying means an onOffline arriving now
                        // no longer triggers the extra retry. The retry itself is counted.
                        mWaitingLoginFlow = false;
                        unregisterOfflineListener();
                        reconnect(false);
                    }
                });
    }

    /**
     * auth 结果表明设备已共享时，再用 authV2 去校验对应角色。
     * 主账号和副账号会复用这一步，只是 hostType 不同。
     */
    private void authV2(final int attemptToken, final DeviceInfo deviceInfo, final String hostType) {
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper send RET_AUTHV2 did:" + mDid
                + " hostType:" + hostType
                + " attemptToken:" + attemptToken
                + " sdkTimeout:" + AUTH_V2_TIMEOUT
                + " stageTimeout:" + STAGE_TIMEOUT);
        startStageTimeout(attemptToken, "authV2", STAGE_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                LocalLogUtil.writeDebugLog(mContext, "唤醒连接authV2超时 did:" + mDid + " notifyTimeOut");
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper authV2 local timeout");
                notifyTimeOut();
            }
        });
        LocalLogUtil.writeDebugLog(mContext, "唤醒连接authv2 did:" + mDid);
        new CmdConnect(mCmdManager).authV2(
                mDid,
                deviceInfo.getUsername(),
                deviceInfo.getPassword(),
                deviceInfo.getAttr1(),
                hostType,
                new CmdAuthV2Callback(mCmdHandler, AUTH_V2_TIMEOUT) {
                    @Override
                    protected boolean onComplete(String result, String sCodeFailed, Intent intent) {
                        // This reply carries no did, so only the finish flag and the token guard
                        // it.
                        if (mFinished || !isCurrentAttempt(attemptToken)) {
                            LogUtils.e("reconn_", "HomePowerOnReconnectHelper authV2 ignore callback result:" + result
                                    + " attemptToken:" + attemptToken
                                    + " currentToken:" + mAttemptToken
                                    + " finished:" + mFinished);
                            return false;
                        }
                        LocalLogUtil.writeDebugLog(mContext, "唤醒连接authv2 did:" + mDid + " onComplete");
                        clearStageTimeout();
                        LogUtils.e("reconn_", "HomePowerOnReconnectHelper authV2 callback did:" + mDid
                                + " result:" + result
                                + " sCodeFailed:" + sCodeFailed);
                        if ("ok".equals(result)) {
                            // Unlike auth, success here also sets serverStatus to 1 when the
                            // channel count is already known.
                            if (deviceInfo.getChannelSize() > 0) {
                                /**
                                 * 本地已有通道数时，authV2 成功就直接进入远程开机。
                                 */
                                deviceInfo.setStatus(1);
                                deviceInfo.setServerStatus(1);
                                notifyReconnectSuccess();
                            } else {
                                getInfo(attemptToken);
                            }
                        } else {
                            // An sCodeFailed of "1" leads to the rebind tip. Every other failure,
                            // including a null code, reports onReconnectFailed.
                            if ("1".equals(sCodeFailed)) {
                                notifyReBindTip();
                            } else {
                                notifyReconnectFailed();
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onTimeOut() {
                        if (mFinished || !isCurrentAttempt(attemptToken)) {
                            return;
                        }
                        LocalLogUtil.writeDebugLog(mContext, "唤醒连接authv2 did:" + mDid + " onTimeOut");
                        clearStageTimeout();
                        LogUtils.e("reconn_", "HomePowerOnReconnectHelper authV2 sdk timeout did:" + mDid
                                + " attemptToken:" + attemptToken);
                        mWaitingLoginFlow = false;
                        unregisterOfflineListener();
                        reconnect(false);
                    }
                });
    }

    /**
     * 通道数缺失时再补 getInfo，获取 channelSize / model / dev_type 等设备信息。
     */
    private void getInfo(final int attemptToken) {
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper send RET_DEVICEINFO did:" + mDid
                + " attemptToken:" + attemptToken
                + " sdkTimeout:" + GET_INFO_TIMEOUT
                + " stageTimeout:" + STAGE_TIMEOUT);
        startStageTimeout(attemptToken, "getInfo", STAGE_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                LocalLogUtil.writeDebugLog(mContext, "唤醒连接getInfo超时 did:" + mDid + " notifyTimeOut");
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper getInfo local timeout");
                notifyTimeOut();
            }
        });
        LocalLogUtil.writeDebugLog(mContext, "唤醒连接getInfo did:" + mDid);
        new CmdConnect(mCmdManager).getInfo(mDid, new CmdDevInfoCallback(mCmdHandler, GET_INFO_TIMEOUT) {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                if (mFinished || !isCurrentAttempt(attemptToken) || !TextUtils.equals(mDid, did)) {
                    LogUtils.e("reconn_", "HomePowerOnReconnectHelper getInfo ignore callback did:" + did
                            + " attemptToken:" + attemptToken
                            + " currentToken:" + mAttemptToken
                            + " finished:" + mFinished);
                    return false;
                }
                LocalLogUtil.writeDebugLog(mContext, "唤醒连接getInfo did:" + mDid + " onComplete");
                clearStageTimeout();
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper getInfo callback did:" + did);
                // The parsed fields are written to the FList entry for the reply's did.
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (deviceInfo == null) {
                    notifyReconnectFailed();
                    return true;
                }
                String channel = intent.getStringExtra("channel");
                String model = intent.getStringExtra("model");
                String devtype = intent.getStringExtra("dev_type");
                // The channel count falls back to 1. A missing extra makes parseInt throw on null,
                // and a non-numeric value also throws, so "4" gives 4 while "abc" or no extra
                // gives 1.
                int nChannel = 1;
                try {
                    nChannel = Integer.parseInt(channel);
                } catch (Exception ignored) {
                }
                deviceInfo.setChannelSize(nChannel);
                deviceInfo.setStatus(1);
                deviceInfo.setServerStatus(1);
                deviceInfo.setDtype(devtype);
                deviceInfo.setModel(model);
                // isPanel is only ever set to true here. A type other than PANEL leaves any
                // earlier value as it was.
                if ("PANEL".equalsIgnoreCase(devtype)) {
                    deviceInfo.isPanel = true;
                }
                // A getInfo reply that reaches here always goes on to power on; no further stage
                // follows.
                notifyReconnectSuccess();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (mFinished || !isCurrentAttempt(attemptToken)) {
                    return;
                }
                LocalLogUtil.writeDebugLog(mContext, "唤醒连接getInfo did:" + mDid + " onTimeOut");
                clearStageTimeout();
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper getInfo sdk timeout did:" + mDid
                        + " attemptToken:" + attemptToken);
                mWaitingLoginFlow = false;
                unregisterOfflineListener();
                reconnect(false);
            }
        });
    }

    /**
     * Registration is keyed by did and guarded by mOfflineRegistered, so repeated calls register
     * once.
     */
    private void registerOfflineListener() {
        if (mOfflineRegistered || TextUtils.isEmpty(mDid)) {
            return;
        }
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper registerOfflineListener did:" + mDid);
        DevicesManage.getInstance().regStreamOfflineListener(mDid, mOfflineListener);
        mOfflineRegistered = true;
    }

    private void unregisterOfflineListener() {
        if (!mOfflineRegistered || TextUtils.isEmpty(mDid)) {
            return;
        }
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper unregisterOfflineListener did:" + mDid);
        // Unregistering works by registering null for the did in place of this helper's listener.
        DevicesManage.getInstance().regStreamOfflineListener(mDid, null);
        mOfflineRegistered = false;
    }

    private boolean isCurrentAttempt(int attemptToken) {
        return attemptToken == mAttemptToken;
    }

    /**
     * 给各个等待阶段补一层本地兜底超时。
     * 同一时刻只保留一个 pending stage，后续阶段会覆盖前一阶段的超时任务。
     */
    private void startStageTimeout(final int attemptToken, final String stage, int timeoutMs, final Runnable timeoutAction) {
        clearStageTimeout();
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper startStageTimeout stage:" + stage
                + " did:" + mDid
                + " attemptToken:" + attemptToken
                + " timeoutMs:" + timeoutMs);
        mStageTimeoutRun = new Runnable() {
            @Override
            public void run() {
                // Checked again at run time, because the run may have finished or moved to a new
                // attempt since the task was posted.
                if (mFinished || !isCurrentAttempt(attemptToken)) {
                    return;
                }
                // Clearing first drops the reference, so the finish() reached through
                // timeoutAction finds nothing left to remove.
                clearStageTimeout();
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper " + stage + " stage timeout");
                timeoutAction.run();
            }
        };
        mCmdHandler.postDelayed(mStageTimeoutRun, timeoutMs);
    }

    /**
     * Does nothing when no timeout is armed, so every stage and terminal path calls it without
     * checking first.
     */
    private void clearStageTimeout() {
        if (mStageTimeoutRun != null) {
            LogUtils.e("reconn_", "HomePowerOnReconnectHelper clearStageTimeout did:" + mDid
                    + " attemptToken:" + mAttemptToken);
            mCmdHandler.removeCallbacks(mStageTimeoutRun);
            mStageTimeoutRun = null;
        }
    }

    /**
     * Does not call finish(), because the CmdManager must stay registered for the power switch
     * command. Only the login window, the pending timeout and the offline listener are closed
     * here.
     */
    private void notifyReconnectSuccess() {
        if (mFinished) {
            return;
        }
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper notifyReconnectSuccess did:" + mDid
                + " connCount:" + mConnCount
                + " attemptToken:" + mAttemptToken);
        mWaitingLoginFlow = false;
        clearStageTimeout();
        unregisterOfflineListener();
        remotePowerOn();
    }

    /**
     * No local stage timeout is armed for this command. Its outcome comes only from the
     * CmdSaveCallback, whose handlers check mFinished but not the attempt token.
     */
    private void remotePowerOn() {
        if (mFinished) {
            return;
        }
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper remotePowerOn did:" + mDid);
        new CmdRemotePowerSwitch(mCmdManager).putRemoteSwitch(mDid, true, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if (mFinished) {
                    return;
                }
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper remotePowerOn onSaveSuccess did:" + mDid);
                // finish() runs before mCallback, so a callback that starts a new run is not
                // undone by teardown afterwards.
                finish();
                mCallback.onPowerOnSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                if (mFinished) {
                    return;
                }
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper remotePowerOn onSaveFailure did:" + mDid);
                finish();
                mCallback.onReconnectFailed();
            }

            @Override
            protected void onTimeOut() {
                if (mFinished) {
                    return;
                }
                LogUtils.e("reconn_", "HomePowerOnReconnectHelper remotePowerOn onTimeOut did:" + mDid);
                finish();
                mCallback.onTimeOut();
            }
        });
    }

    private void notifyReconnectFailed() {
        if (mFinished) {
            return;
        }
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper notifyReconnectFailed did:" + mDid
                + " connCount:" + mConnCount
                + " attemptToken:" + mAttemptToken);
        finish();
        mCallback.onReconnectFailed();
    }

    private void notifyReBindTip() {
        if (mFinished) {
            return;
        }
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper notifyReBindTip did:" + mDid
                + " connCount:" + mConnCount
                + " attemptToken:" + mAttemptToken);
        finish();
        mCallback.onReBindTip();
    }

    private void notifyTimeOut() {
        if (mFinished) {
            return;
        }
        LogUtils.e("reconn_", "HomePowerOnReconnectHelper notifyTimeOut did:" + mDid
                + " connCount:" + mConnCount
                + " attemptToken:" + mAttemptToken);
        finish();
        mCallback.onTimeOut();
    }

    /**
     * Same teardown as release(). Every terminal path goes through here before it calls mCallback.
     */
    private void finish() {
        this.mFinished = true;
        this.mWaitingLoginFlow = false;
        clearStageTimeout();
        unregisterOfflineListener();
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
            mCmdManager = null;
        }
    }

    /**
     * 该监听只在“设备在线、等待 auth/authV2 返回”这一小段有效。
     * 进入关键区后允许额外补偿一次重连。
     */
    private final P2POfflineListener mOfflineListener = new P2POfflineListener() {
        @Override
        public void onOffline(int ret) {
            LogUtils.e("reconn_", "HomePowerOnReconnectHelper onOffline ret:" + ret
                    + " did:" + mDid);
            // Acts only inside the login window and only once per start(). Nothing but start()
            // resets mExtraRetryUsed, so a second drop in the same run is ignored.
            if (mFinished || !mWaitingLoginFlow || mExtraRetryUsed) {
                return;
            }
            mExtraRetryUsed = true;
            mWaitingLoginFlow = false;
            clearStageTimeout();
            unregisterOfflineListener();
            // The extra retry skips the MAX_RETRY_COUNT check and does not increment mConnCount,
            // so it still proceeds after the third counted attempt. Its new token makes any reply
            // from the dropped attempt be ignored.
            reconnect(true);
        }
    };
}

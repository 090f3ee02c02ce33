/*
 * Wraps one peer login through the EasyCam SDK and reports its progress as callbacks on the main
 * thread. start() registers a login listener, calls the SDK login and posts a "prepared" message,
 * then arms a local timeout. Whichever comes first clears mStartConnect and then drives the
 * callback: the SDK result, cancel(), or that timeout. SDK results and cancel() go through
 * synchronized methods that post to ConnectorHandler. The handler then calls the protected hooks
 * that subclasses override.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rallaria.easycamsdk.EasyCamApi;

public class ECPeerConnector {
    /**
     * Names for the errCode given to onConnectResult; the value is passed through from the SDK
     * callback unchanged and is never compared with these constants here.
     */
    public static final int LOGIN_RESULT_SUCCESS = 0;
    public static final int LOGIN_RESULT_CONNECT_FAIL = -1;
    public static final int LOGIN_RESULT_AUTH_FAIL = -2;
    public static final int LOGIN_RESULT_EXCEED_MAX_CONNECTION = -3;
    public static final int LOGIN_RESULT_RESULT_FORMAT_ERROR = -4;
    public static final int LOGIN_RESULT_FAIL_UNKOWN = -5;
    public static final int LOGIN_RESULT_TIMEOUT = -6;

    private static final String TAG = "ECPeerConnector";

    private EasyCamApi mEasyCamApi;
    private ECLoginResultCallback mLoginCallback;
    /**
     * Obtained once per connector; used both to register the login listener and as an argument to
     * logIn.
     */
    private int mSeq;
    private String mUid;
    /**
     * -1 means no session; logIn may also return a negative value, which cancel() treats the same
     * way and skips logOut.
     */
    private int mSessionHandle = -1;
    /**
     * True from start() until a result, cancel, timeout or setLogoutComplete clears it; guards
     * every path so only the first of them reports.
     */
    private boolean mStartConnect;
    private ConnectorHandler mHandler;
    /**
     * Read only by start(), so it must be set before start() to affect that login.
     */
    private int mStreamType=0;
    /**
     * ConnectorHandler is built here with the default constructor, so it binds to this thread's
     * Looper; the check forces that to be the main thread, where every hook then runs.
     */
    public ECPeerConnector() throws RuntimeException {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new RuntimeException("must running on UI thread");

        mEasyCamApi = EasyCamApi.getInstance();
        mHandler = new ConnectorHandler(this);
        mSeq = SeqManager.getSeq();
    }
    public void setmStreamType(int i){
        mStreamType = i;
    }
    private class ECLoginResultCallback implements EasyCamApi.LoginResultCallback {
        @Override
        public void onLoginResult(int handle, int errCode, int notificationToken, int isCharging, int batPercent) {
            Log.d(TAG, "onLoginResult, handle:" + handle + ", errorCode:" + errCode);
            // The SDK listener may hear results for other sessions; only the handle returned by
            // this connector's logIn is accepted.
            if (handle == mSessionHandle) {
                if (mStartConnect) {
                    processConnectResult(handle, mUid, errCode, notificationToken, isCharging, batPercent);
                }
            }
        }
    }

    /**
     * Rechecks mStartConnect under the lock because the listener reads it unsynchronized; a result
     * racing with cancel() is dropped here.
     */
    private synchronized void processConnectResult(int handle, String uid, int errCode, int notificationToken, int isCharging, int batPercent) {
        if (!mStartConnect)
            return;

        // Unregisters the listener before reporting so no second result for this attempt can
        // arrive.
        removeListenMessage();

        mStartConnect = false;
        ConnectObjInfo objInfo=new ConnectObjInfo();
        objInfo.mUid=uid;
        objInfo.mNotificationToken = notificationToken;
        objInfo.mIsCharging = isCharging;
        objInfo.mBatPercent = batPercent;

        Message message = mHandler.obtainMessage();
        message.what = ConnectorHandler.CALL_RESULT_METHOD;
        message.arg1 = handle;
        message.arg2 = errCode;
        message.obj = objInfo;

        mHandler.sendMessage(message);
    }

    private synchronized void processConnectCancel(String uid) {
        if (!mStartConnect)
            return;

        removeListenMessage();

        mStartConnect = false;
        Message message = mHandler.obtainMessage();
        message.what = ConnectorHandler.CALL_CANCELLED_METHOD;
        message.obj = mUid;

        mHandler.sendMessage(message);
    }

    private void removeListenMessage() {
        mEasyCamApi.removeLogInResultCallback(mLoginCallback);
        mLoginCallback = null;
    }

    /**
     * Hook run on the main thread right after logIn returns, with its handle, which may be
     * negative on immediate failure.
     */
    protected void onPreparedConnection(int sessionHandle, String uid) {

    }

    protected void onConnectResult(int sessionHandle, String uid, int notificationToken, int isCharging, int batPercent, int errCode) {

    }

    protected void onConnectCancelled(String uid, boolean bTimeout) {

    }

    public synchronized boolean isConnecting() {
        return mStartConnect;
    }

    /**
     * Throws IllegalStateException while an attempt is active; returns the SDK session handle.
     */
    public synchronized int start(int netType, String uid,
                                  String password, String bCastAddr, int timeoutMs, int needVideo, int needAudio) throws RuntimeException {

        mUid = uid;

        if (mStartConnect)
            throw new IllegalStateException("connecting to peer, can not start again");

        mStartConnect = true;
        mLoginCallback = new ECLoginResultCallback();

        // Registered before logIn so a result delivered during that call can already reach the
        // listener.
        mEasyCamApi.addLogInResultCallback(mLoginCallback, mSeq);

        // The SDK takes whole seconds: 5000 ms becomes 5, while 800 ms or 0 leaves the SDK at 30
        // s.
        int timeout = 30;

        if (timeoutMs > 1000)
            timeout = timeoutMs / 1000;

        mSessionHandle = mEasyCamApi.logIn(uid, password, bCastAddr, mSeq, needVideo, needAudio,mStreamType,netType, timeout);
        // On failure the listener is dropped but mStartConnect stays set until cancel() or the
        // local timeout clears it.
        if (mSessionHandle < 0) {
            removeListenMessage();
        }
        Message message = mHandler.obtainMessage();
        message.what = ConnectorHandler.CALL_PREPARED_METHOD;
        message.arg1 = mSessionHandle;
        message.obj = mUid;

        mHandler.sendMessage(message);

        // The local timeout uses the exact milliseconds, so 800 ms fires long before the SDK's 30
        // s; with 0 no local timeout is armed.
        if (timeoutMs > 0) {
            Message message2 = mHandler.obtainMessage();
            message2.what = ConnectorHandler.CALL_TIMEOUT;
            message2.obj = mUid;
            mHandler.sendMessageDelayed(message2, timeoutMs);
        }

        return mSessionHandle;
    }

    /**
     * Only clears the flag; no message is posted and no hook runs.
     */
    public synchronized void setLogoutComplete() {
        mStartConnect = false;
    }

    /**
     * Logs out a live session first, then reports cancellation with bTimeout false; a no-op when
     * nothing is connecting.
     */
    public synchronized void cancel() {
        if (mStartConnect) {
            if (mSessionHandle >= 0) {
                int ret = mEasyCamApi.logOut(mSessionHandle);
                Log.d("LinkBell", "Terminate connect in cancel, mHandle:" + mSessionHandle + ",ret:" + ret);
                mSessionHandle = -1;
            }
            processConnectCancel(mUid);
        }
    }

    private static class ConnectorHandler extends Handler {
        static final int CALL_PREPARED_METHOD = 1;
        static final int CALL_RESULT_METHOD = 2;
        static final int CALL_CANCELLED_METHOD = 3;
        static final int CALL_TIMEOUT = 4;

        private ECPeerConnector mConnector;

        ConnectorHandler(ECPeerConnector connector) {
            mConnector = connector;
        }

        @Override
        public void handleMessage(Message msg) {
            if (CALL_PREPARED_METHOD == msg.what) {
                int sessionHandle = msg.arg1;
                String uid = (String) msg.obj;
                mConnector.onPreparedConnection(sessionHandle, uid);
            } else if (CALL_RESULT_METHOD == msg.what) {
                // A result or cancel removes the pending timeout so it cannot report a second
                // outcome.
                removeMessages(CALL_TIMEOUT);
                int sessionHandle = msg.arg1;

                ConnectObjInfo objInfo=(ConnectObjInfo)msg.obj;
                mConnector.onConnectResult(sessionHandle, objInfo.mUid, objInfo.mNotificationToken, objInfo.mIsCharging, objInfo.mBatPercent, msg.arg2);
            } else if (CALL_CANCELLED_METHOD == msg.what) {
                removeMessages(CALL_TIMEOUT);
                String uid=(String)msg.obj;
                mConnector.onConnectCancelled(uid, false);
            } else if (CALL_TIMEOUT == msg.what) {
                // A timeout that was already queued when the result or cancel landed is ignored
                // here.
                if (!mConnector.mStartConnect)
                    return;

                mConnector.removeListenMessage();

                mConnector.mStartConnect = false;

                String uid=(String)msg.obj;
                mConnector.onConnectCancelled(uid, true);
            }
        }
    }

    /**
     * Carries the result fields in Message.obj, since arg1 and arg2 already hold the handle and
     * error code.
     */
    private class ConnectObjInfo{
        public String mUid;
        public int mNotificationToken;
        public int mIsCharging;
        public int mBatPercent;
    }
}

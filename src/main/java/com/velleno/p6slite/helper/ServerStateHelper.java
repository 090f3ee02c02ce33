/*
 * Asks the device layer for a device's server state and races the answer against a 10-second
 * timeout posted on the given Handler. A real answer removes the pending timeout. If the timeout
 * runs first, it reports offline and state -3. The callback and the timeout runnable are single
 * fields, so they belong to the latest check.
 */
package com.velleno.p6slite.helper;

import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.utils.LogUtils;

public class ServerStateHelper {
    private Handler mHandler;
    private ServerStateCallback mCallback;
    private Runnable mRunnable;

    public ServerStateHelper(Handler handler) {
        mHandler = handler;
    }

    public void checkServerState(String did, ServerStateCallback callback) {
        // An empty did returns without calling the callback at all.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        mCallback = callback;
        setTimeOutRunnable();
        DevicesManage.getInstance().checkServerStatus(did, (state) -> {
            removeTimeOutRunnable();
            LogUtils.e("ServerStateHelper", "did: " + did + ", state: " + state);
            if (mCallback != null) {
                // State -6 is reported as offline before the state itself is passed on.
                if (state == -6) {
                    mCallback.isServerOffline(true);
                }
                mCallback.onServerState(state);
            }
        });
    }

    private void setTimeOutRunnable() {
        mRunnable = () -> {
            if (mCallback != null) {
                LogUtils.e("ServerStateHelper", "checkServerState time out");
                mCallback.isServerOffline(true);
                mCallback.onServerState(-3);
            }
        };
        // Delay is 10000 ms. The result path can cancel this timeout only while mRunnable still
        // refers to this same runnable.
        mHandler.postDelayed(mRunnable, 10000);
    }

    private void removeTimeOutRunnable() {
        mHandler.removeCallbacks(mRunnable);
    }

    public static class ServerStateCallback {

        public void isServerOffline(boolean offline) {
        }

        /**
         * 传递服务器状态
         *
         * @param serverState 服务器状态值
         */
        public void onServerState(int serverState) {
        }

    }
}

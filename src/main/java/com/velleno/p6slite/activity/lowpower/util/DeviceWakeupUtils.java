/*
 * Relays device wake-up results from the DevicesManage layer to up to two UI listeners. The lazily
 * created singleton registers itself as the wake-up state listener when it is first built, so
 * getInstance must be called before any result can arrive. Each result is then forwarded to the
 * fragment listener first and then to the reconnect listener, skipping whichever is unset.
 */
package com.velleno.p6slite.activity.lowpower.util;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.global.DevicesManage;

public class DeviceWakeupUtils implements DevRetCallback.GetWakeupStateListener {

    private static DeviceWakeupUtils mInstance;
    private OnFragmentWakeupState mFragmentWakeup;
    private OnReConnWakeupState mReConnWakeup;

    public static DeviceWakeupUtils getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceWakeupUtils();
        }
        return mInstance;
    }

    private DeviceWakeupUtils() {
        DevicesManage.getInstance();
        DevicesManage.setGetWakeupStateListener(this);
    }

    public void onWakeUpResult(String did, int state) {
        if (mFragmentWakeup != null) {
            mFragmentWakeup.onWakeUpResult(did, state);
        }
        if (mReConnWakeup != null) {
            mReConnWakeup.onWakeUpResult(did, state);
        }
    }

    public void setmFragmentWakeup(OnFragmentWakeupState listener) {
        // Only one listener of each kind is held, so a new one replaces the previous one, and
        // passing null stops forwarding to that slot.
        mFragmentWakeup = listener;
    }

    public OnFragmentWakeupState getmFragmentWakeup() {
        return mFragmentWakeup;
    }

    public void setmReConnWakeup(OnReConnWakeupState listener) {
        mReConnWakeup = listener;
    }

    public OnReConnWakeupState getmReConnWakeup() {
        return mReConnWakeup;
    }

    public interface OnFragmentWakeupState{
        void onWakeUpResult(String did, int state);
    }

    public interface OnReConnWakeupState {
        void onWakeUpResult(String did, int state);
    }
}

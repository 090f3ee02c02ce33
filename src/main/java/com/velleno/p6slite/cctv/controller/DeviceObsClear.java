/*
 * Holds a context, a did and the DeviceInfo looked up for that did when the object is built.
 */
package com.velleno.p6slite.cctv.controller;

import android.content.Context;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.model.DeviceInfo;

public class DeviceObsClear {
    protected Context mContext;
    protected DeviceInfo mDeviceInfo;
    protected String mDid;
    protected View mRootView;

    public DeviceObsClear(Context mContext, String mDid) {
        this.mContext = mContext;
        this.mDid = mDid;
        // Null when FList has no device for this did.
        this.mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
    }

    public void clear() {
    }
}

/*
 * Shared base for push-setting controllers bound to one device. It resolves the device's
 * DeviceInfo from its id at construction and holds the command manager and handler that subclasses
 * send through. It also relays the device's channel names to a listener. Subclasses supply the
 * loading and saving of the per-channel selection.
 */
package com.velleno.p6slite.activity.push.controller;

import android.content.Context;
import android.os.Handler;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.NVRPushInfo;
import com.velleno.p6slite.utils.NVRNameListUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePushController {

    protected CmdManager mCmdManager;
    protected DeviceInfo info;

    private List<NVRPushInfo> mList = new ArrayList<>();
    protected Context mContext;
    protected String mDid;

    protected Handler mCmdHandler;

    public BasePushController(Context mContext, CmdManager mCmdManager, String mDid, Handler handler) {
        this.mContext = mContext;
        this.mCmdManager = mCmdManager;
        this.mDid = mDid;
        // May be null when the id is unknown; getNameList then does nothing, and
        // AlarmPushController checks it the same way.
        this.info = FList.getInstance().getDeviceInfoById(mDid);
        this.mCmdHandler = handler;
    }

    public void getNameList(final OnNVRAlarmInfoListener listListener) {
        if (info != null) {
            // Each name arrives as a separate onNameList call with its channel. Failures pass
            // their status code through unchanged.
            NVRNameListUtils.getInstance().getNvrNameList(info, mCmdManager, new NVRNameListUtils.OnNVRNameListListener() {
                @Override
                public void onResult(String deviceName, int channel) {
                    if (listListener != null) {
                        listListener.onNameList(deviceName, channel);
                    }
                }

                @Override
                public void onFailed(int statusCode) {
                    if (listListener != null) {
                        listListener.onFailed(statusCode);
                    }
                }
            });
        }
    }

    public abstract void getSelectList(final OnNVRAlarmInfoListener listListener);

    public abstract void updateSelectList(List<NVRPushInfo> list, final OnNVRAlarmInfoListener listListener);

    /**
     * Callbacks for a push settings screen. One listener object receives name, selection, failure,
     * completion and save events from both loading and saving.
     */
    public interface OnNVRAlarmInfoListener {
        void onNameList(String list, int channel);
        void onFinished();
        void onSelectList(boolean isSelect, int channel);
        void onFailed(int errorCode);
        void onDataSaveSuccess(int channel);
    }
}

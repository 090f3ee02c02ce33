/*
 * Decides whether a device, or one of its channels reached through a transfer request, supports
 * full-duplex talkback, and reports one boolean through FullDuplexCallback. A check first fetches
 * the device capability from DeviceCapManager. Only when FullDuplexTalkback is set does it go on
 * to query the intercom mode, directly or by transfer depending on mChannel. A failed fetch, a
 * timeout, or a device without the capability falls back to isAiotCall. The channel and callback
 * live in fields, so each check call overwrites the ones that any pending request will use.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.cmd.intercom.CmdIntercom;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.intercom.IntercomMode;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.XmlUtils;

public class FullDuplexChecker {
    String mDid;

    Handler mCmdHandler;

    CmdManager mCmdManager;

    /**
     * -1 selects the direct path. Any value of 0 or above routes both the capability query and the
     * intercom query through the transfer request for that channel.
     */
    int mChannel = -1;

    FullDuplexCallback mCallback;

    boolean isFullDuplex;

    boolean isAiotCall;

    public FullDuplexChecker(String did, CmdManager cmdManager, Handler cmdHandler) {
        this.mDid = did;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        // Fallback answer, read once from the preference key did + "_call" (for did "A1", the key
        // is "A1_call"). Later changes to that preference are not seen by this instance.
        this.isAiotCall = SharedPreferenceUtil.getBoolean(cmdManager.getContext(), mDid + "_call");
    }

    public void check(FullDuplexCallback callback) {
        mChannel = -1;
        doCheck(callback);
    }

    public void check(int channel, FullDuplexCallback callback) {
        mChannel = channel;
        doCheck(callback);
    }

    private void doCheck(FullDuplexCallback callback) {
        // With no device id or no callback the check returns at once, so no result is ever
        // delivered.
        if (TextUtils.isEmpty(mDid) || callback == null) {
            return;
        }
        mCallback = callback;
        DeviceCapCallback deviceCapCallback = new DeviceCapCallback() {

            @Override
            public void onSuccess(DEV_CAP devCap) {
                if (devCap.FullDuplexTalkback) {
                    getIntercomMode();
                } else {
                    isFullDuplex = isAiotCall;
                    mCallback.onResult(isFullDuplex);
                }
            }

            @Override
            public void onFailed() {
                isFullDuplex = isAiotCall;
                mCallback.onResult(isFullDuplex);
            }
        };
        if (mChannel >= 0) {
            DeviceCapManager.INSTANCE.getDeviceCapByTransfer(mDid, mChannel,
                    mCmdManager, mCmdHandler, deviceCapCallback);
        } else {
            DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, deviceCapCallback);
        }
    }

    private void getIntercomMode() {
        if (mChannel >= 0) {
            getIntercomModeByTransfer();
        } else {
            getIntercomModeDirect();
        }
    }

    private void getIntercomModeDirect() {
        new CmdIntercom(mCmdManager).getIntercomMode(mDid, buildIntercomCallback(false));
    }

    private void getIntercomModeByTransfer() {
        String method = "Get";
        String url = "/System/DeviceIntercomMode";
        String pro = "";
        // The transfer XML takes a zero-based index, so channel 3 is sent as 2.
        String transferXML = PutXMLString.getTransferXML(mChannel - 1, method, url, pro);
        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(mDid,
                transferXML, buildIntercomCallback(true));
    }

    private CmdSerialCallback buildIntercomCallback(boolean isTransfer) {
        return new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                if (isTransfer) {
                    // Transfer replies wrap the device response, and parseTransfer pulls out the
                    // inner XML. A null result leads to a null mode.
                    String transferResult = XmlUtils.parseTransfer(xml);
                    xml = transferResult;
                }
                IntercomMode intercomMode = xml == null ? null : ModelConverter.convertXml(xml, IntercomMode.class);
                // Only an exact, case-sensitive "FullDuplex" sets the flag. Any other mode leaves
                // isFullDuplex with whatever value it already holds, and that value is reported.
                if (intercomMode != null && "FullDuplex".equals(intercomMode.IntercomMode)) {
                    isFullDuplex = true;
                }
                mCallback.onResult(isFullDuplex);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                isFullDuplex = isAiotCall;
                mCallback.onResult(isFullDuplex);
            }
        };
    }

    public interface FullDuplexCallback {
        void onResult(boolean isFullDuplex);
    }
}

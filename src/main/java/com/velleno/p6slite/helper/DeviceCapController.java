/*
 * Fetches a device's capabilities in one or two steps and hands the result to a DeviceCapCallback.
 * getDeviceCap parses DEV_CAP. If the LightCapability flag is set, it chains getLightCap, which
 * merges the light capabilities into the same DEV_CAP through DeviceCapUtils before reporting.
 * mDevCap carries the partial result between the two commands. An error status or a timeout in
 * either step calls onFailed.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.cmd.system.CmdLightCap;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.DeviceCapUtils;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

public class DeviceCapController {

    private CmdManager mCmdManager;
    private Handler mCmdHandler;
    private String mDid;
    /**
     * Result of the first command, kept so that the light-capability step can merge into it.
     */
    private DEV_CAP mDevCap;

    public DeviceCapController(String mDid, CmdManager cmdMgr, Handler cmdHandler) {
        this.mDid = mDid;
        this.mCmdManager = cmdMgr;
        this.mCmdHandler = cmdHandler;
    }

    public void getDeviceCap(DeviceCapCallback capCallback) {
        CmdDeviceCap cmdCap = new CmdDeviceCap(mCmdManager);
        cmdCap.getDeviceCapByCmdId(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXML, Intent extendParam) {
                mDevCap = XmlUtils.parseCAP(responseXML);
                // A null parse result is still reported as success, so callers can receive a null
                // DEV_CAP.
                if (mDevCap == null || !mDevCap.LightCapability) {
                    capCallback.onSuccess(mDevCap);
                } else {
                    getLightCap(capCallback);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent extendParam) {
                capCallback.onFailed();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();

                capCallback.onFailed();
            }
        });
    }

    private void getLightCap(final DeviceCapCallback capCallback) {
        CmdLightCap cmdLightCap = new CmdLightCap(mCmdManager);
        cmdLightCap.getLightCap(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXML, Intent extendParam) {
                LightCapBean lightCapBean = ModelConverter.convertXml(responseXML, LightCapBean.class);
                // Replaces mDevCap with the merged object that convertToDevCap returns, and that
                // object is what goes to the callback.
                mDevCap = DeviceCapUtils.convertToDevCap(mDevCap, lightCapBean);
                capCallback.onSuccess(mDevCap);
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent extendParam) {
                capCallback.onFailed();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();

                capCallback.onFailed();
            }
        });
    }
}

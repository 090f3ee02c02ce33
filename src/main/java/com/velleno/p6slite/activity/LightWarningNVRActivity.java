/*
 * Runs the same light-warning screen for an NVR by sending its get and put as transfer requests.
 * The device path /Alarm/<channel>/LightWarning is always built for channel 1, while mChannel,
 * starting at 0 and changed by the channel picker, goes into the transfer XML. Replies come back
 * wrapped and are unwrapped before the shared parsing and status checks.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

public class LightWarningNVRActivity extends LightWarningActivity {

    @Override
    protected void initData() {
        super.initData();

        showRight(true);
    }

    @Override
    protected void initCmd() {
        // Starts at 0 instead of the base class's 1; this value goes into the transfer XML, not
        // into the path.
        mChannel = 0;
        sendCmd();
    }

    @Override
    protected void sendCmd() {
        showCommonDialog();
        getNVRLightWarning();
    }

    private void getNVRLightWarning() {
        // The channel placeholder in the path is always filled with 1, whatever mChannel holds.
        String path = new Cmd("/Alarm/%s/LightWarning")
                .channel(1)
                .build();

        // A "Get" transfer carries an empty body.
        String cmd = PutXMLString.getTransferXML(mChannel, "Get", path, "");

        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(mDid, cmd, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                // The reply wraps the light-warning XML, so it is extracted before the shared
                // handler parses it.
                String cmdValue = XmlUtils.parseTransfer(response);
                handleLightWarning(cmdValue);
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // Unlike the base fetch, no callback is unregistered on timeout here.
                dismissCommonDialog();
            }
        });
    }

    @Override
    protected void save() {
        saveNVRLightWarning();
    }

    private void saveNVRLightWarning() {
        if (mLightWarning == null) {
            return;
        }

        showCommonDialog();
        String value = PutXMLString.getLightWarning(mLightWarning);

        // The serialized setting is wrapped as the request body and then placed inside a "Put"
        // transfer for the same path.
        String body = CmdTransferRequest.getParamsBody(value);
        String path = new Cmd("/Alarm/%s/LightWarning")
                .channel(1)
                .build();

        String cmdValue = PutXMLString.getTransferXML(mChannel, "Put", path, body);
        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(mDid, cmdValue, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                showContent();
                String cmdValue = XmlUtils.parseTransfer(response);
                // The status sits inside the transfer payload; a null parse result counts as a
                // failed save.
                RESPONSESTATUS result = XmlUtils.parseResponse(cmdValue);
                if (result != null && TextUtils.equals(result.statusCode, "0")) {
                    showToast(R.string.save_ok);
                } else {
                    showToast(R.string.save_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.save_failed);
                // Unregisters the callback by this name, spelled as it stands.
                mCmdManager.removeCmdCallback("TransferReponseInfo");
            }
        });
    }

}

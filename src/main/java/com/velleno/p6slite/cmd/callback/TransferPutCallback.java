/*
 * Handles a transfer put command: the unwrapped reply is itself parsed as a response status, and
 * the put succeeds only when that inner status code is "0". Other inner codes, outer error
 * statuses and timeouts all go to an optional failure hook.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;

public abstract class TransferPutCallback extends CmdSerialCallback {


    public TransferPutCallback() {
        super();
    }

    public TransferPutCallback(Handler handler) {
        super(handler);
    }

    public TransferPutCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    protected boolean onResult(String responseXml, Intent intent) {
        responseXml = XmlUtils.parseTransfer(responseXml);
        LogUtils.e("rzk", "TransferPutCallback: " + responseXml);
        RESPONSESTATUS responseStatus = XmlUtils.parseResponse(responseXml);
        // If the inner reply does not parse, failure is reported as -1; a parsed non-zero code is
        // passed on as getStatusCode returns it.
        if (responseStatus != null && TextUtils.equals("0", responseStatus.statusCode))
            onTransferSuccess(intent);
        else
            onTransferFailed(responseStatus != null ? responseStatus.getStatusCode() : -1);
        return true;
    }

    @Override
    protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
        // An error status in the outer response skips the inner parse altogether.
        onTransferFailed(responseStatus.getStatusCode());
        return true;
    }

    @Override
    protected void onTimeOut() {
        super.onTimeOut();
        // A timeout uses -1001, the same code the transfer get callback uses.
        onTransferFailed(-1001);
    }

    public abstract void onTransferSuccess(Intent intent);

    public void onTransferFailed(int status) {

    }
}

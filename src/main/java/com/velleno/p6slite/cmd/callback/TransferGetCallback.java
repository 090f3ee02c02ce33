/*
 * Handles a transfer get command on a serial callback: the result XML is unwrapped and handed to a
 * success hook, while an error status or a timeout goes to an optional failure hook with a numeric
 * code.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;

public abstract class TransferGetCallback extends CmdSerialCallback {

    public TransferGetCallback() {
        super();
    }

    public TransferGetCallback(Handler handler) {
        super(handler);
    }

    public TransferGetCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    protected boolean onResult(String responseXml, Intent intent) {
        // Unwraps the transferred payload before it is logged and delivered.
        responseXml = XmlUtils.parseTransfer(responseXml);
        LogUtils.i("TransferGet", "responseXml: " + responseXml);
        onTransferSuccess(responseXml, intent);
        return true;
    }

    @Override
    protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
        onTransferFailed(responseStatus.getStatusCode());
        return true;
    }

    @Override
    protected void onTimeOut() {
        super.onTimeOut();
        // A timeout is reported with the fixed code -1001.
        onTransferFailed(-1001);
    }

    public abstract void onTransferSuccess(String responseXml, Intent intent);

    /**
     * Failures are ignored by default; override this to react to the status code.
     */
    public void onTransferFailed(int status) {

    }
}

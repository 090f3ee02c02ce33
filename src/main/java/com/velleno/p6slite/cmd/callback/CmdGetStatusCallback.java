/*
 * Handles a status command: the DID and integer status extras, together with the raw XML, go to a
 * subclass hook, and that hook's answer decides whether onResponse clears the pending timeout.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public abstract class CmdGetStatusCallback extends CmdCallback {

    public CmdGetStatusCallback() {
        super();
    }

    public CmdGetStatusCallback(Handler handler) {
        super(handler);
    }

    public CmdGetStatusCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    // The timeout is removed only once onSuccess accepts the response
    @Override
    public boolean onResponse(String responseXml, Intent intent) {
        if (onSuccess(responseXml, intent)) {
            removeTimeOut();
            return true;
        }
        // The timeout is not removed in this case, so the command can still time out later.
        return false;
    }

    @Override
    public boolean onSuccess(String responseXml, Intent intent) {
        String did = intent.getStringExtra("DID");
        // A missing status extra defaults to 2.
        int status = intent.getIntExtra("status", 2);
        return onComplete(did, status, responseXml, intent);
    }

    protected abstract boolean onComplete(String did, int status, String responseXml, Intent intent);
}

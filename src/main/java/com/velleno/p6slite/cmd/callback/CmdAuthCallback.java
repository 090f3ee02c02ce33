/*
 * Adapts a command callback for authentication: the success step reads the DID, result,
 * DeviceShared and AutoBind string extras from the response intent and passes them to a subclass
 * hook, whose return value becomes the success result.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public abstract class CmdAuthCallback extends CmdCallback {

    public CmdAuthCallback() {
        super();
    }

    public CmdAuthCallback(Handler handler) {
        super(handler);
    }

    public CmdAuthCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    public boolean onSuccess(String responseXml, Intent intent) {
        String did = intent.getStringExtra("DID");
        String result = intent.getStringExtra("result");
        String deviceShare = intent.getStringExtra("DeviceShared");
        String autoBind = intent.getStringExtra("AutoBind");
        return onComplete(did, result, deviceShare, autoBind, intent);
    }

    /**
     * Any extra that is missing from the intent arrives here as null.
     */
    protected abstract boolean onComplete(String did, String result, String deviceShared, String autoBind, Intent intent);
}

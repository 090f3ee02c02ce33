/*
 * Adapts a command callback for device network configuration: the success step passes the intent's
 * DID extra and the intent itself to a subclass hook and returns that hook's result.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public abstract class CmdDevNetCfgCallback extends CmdCallback {

    public CmdDevNetCfgCallback() {
        super();
    }

    public CmdDevNetCfgCallback(Handler handler) {
        super(handler);
    }

    public CmdDevNetCfgCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    public boolean onSuccess(String responseXml, Intent intent) {
        String did = intent.getStringExtra("DID");
        return onComplete(did, intent);
    }

    /**
     * Any other response fields must be read from the intent here.
     */
    protected abstract boolean onComplete(String did, Intent intent);
}

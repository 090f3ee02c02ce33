/*
 * Adapts a command callback for the second authentication flow: the success step turns the result
 * and ScodeFailed string extras of the response intent into arguments for a subclass hook, and
 * that hook's return value becomes the success result.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public abstract class CmdAuthV2Callback extends CmdCallback {

    public CmdAuthV2Callback() {
        super();
    }

    public CmdAuthV2Callback(Handler handler) {
        super(handler);
    }

    public CmdAuthV2Callback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    public boolean onSuccess(String responseXml, Intent intent) {
        String result = intent.getStringExtra("result");
        String scodeFailed = intent.getStringExtra("ScodeFailed");
        String weakPassword = intent.getStringExtra("WeakPassword");
        return onComplete(result, scodeFailed, intent);
    }

    /**
     * Extras that are missing from the intent are passed as null.
     */
    protected abstract boolean onComplete(String result, String ScodeFailed, Intent intent);
}

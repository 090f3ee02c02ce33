/*
 * Turns a generic command success into a device-state result by reading the device id and status
 * from the reply intent, then handing both to the subclass.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public abstract class CmdGetDeviceStateCallback extends CmdCallback {

    public CmdGetDeviceStateCallback() {
        super();
    }

    public CmdGetDeviceStateCallback(Handler handler) {
        super(handler);
    }

    public CmdGetDeviceStateCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    public boolean onSuccess(String msg, Intent intent) {
        // If the intent has no "status" extra, a status of 2 is passed on. The missing-"DID" case
        // yields null. The subclass's boolean becomes this method's result.
        return onSuccess(intent.getStringExtra("DID"),
                intent.getIntExtra("status", 2),
                intent);
    }

    protected abstract boolean onSuccess(String did, int status, Intent data);
}

/*
 * Parses a bind configuration response into a security code and its validity flag and hands them
 * to a subclass hook, using the result step of a serial command callback.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.BindConfig;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.XmlUtils;

public abstract class CmdGetBindConfigCallback extends CmdSerialCallback {

    public CmdGetBindConfigCallback() {
        super();
    }

    public CmdGetBindConfigCallback(Handler handler) {
        super(handler);
    }

    public CmdGetBindConfigCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    public boolean onResult(String responseXml, Intent intent) {
        // An empty or null response ends handling with true and never reaches the subclass hook.
        if (TextUtils.isEmpty(responseXml))
            return true;
        BindConfig bindConfig = XmlUtils.parseBindConfig(responseXml);
        // These defaults stay in place when parsing yields no BindConfig, so the hook still runs
        // with a null code and false validity.
        String scode = null;
        boolean scodeValid = false;
        if (bindConfig != null) {
            scode = bindConfig.SCode;
            scodeValid = CommonUtils.safeParseBoolean(bindConfig.SCodeValid);
        }
        return onComplete(scode, scodeValid, intent);
    }

    protected abstract boolean onComplete(String scode, boolean scodeValid, Intent intent);
}

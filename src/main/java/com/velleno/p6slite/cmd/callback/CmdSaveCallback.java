/*
 * Turns a save command's response status into a success hook or a failure hook; status code 0
 * counts as success, while any other code or a timeout counts as failure.
 */
package com.velleno.p6slite.cmd.callback;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public abstract class CmdSaveCallback extends ResponseStatusCallback {

    @Deprecated
    public CmdSaveCallback() {
        super();
    }

    public CmdSaveCallback(Handler handler) {
        super(handler);
    }

    public CmdSaveCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
        // TextUtils.equals handles null, so a null status code goes to the failure hook.
        if (TextUtils.equals(responseStatus.statusCode, "0"))
            onSaveSuccess(responseStatus, intent);
        else
            onSaveFailure(responseStatus, intent);
        // The response always counts as handled, whatever the outcome.
        return true;
    }

    @Override
    protected void onTimeOut() {
        super.onTimeOut();
        // A timeout is reported as a built status with code TIMEOUT and a null intent, so failure
        // handlers must accept a null intent.
        RESPONSESTATUS responseStatus = new RESPONSESTATUS();
        responseStatus.statusCode = "TIMEOUT";
        onSaveFailure(responseStatus, null);
    }

    protected abstract void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent);

    /**
     * 重写此方法可以自定义保存错误提示内容
     *
     * @param responseStatus 状态
     * @param intent         数据
     */
    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
    }
}

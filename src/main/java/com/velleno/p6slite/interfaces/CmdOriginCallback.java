/*
 * Handles a device command reply in two ways: onCmdRet feeds the raw response into CmdCallback's
 * onResponse, and onSuccess sorts the HTTP text by its XML root. Subclasses implement onResult for
 * data replies and may override onResponseStatus. The boolean each of these returns is passed back
 * as the result of onSuccess, and false means the reply was not handled.
 */
package com.velleno.p6slite.interfaces;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.lib.cmd.Utils;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.welteren.gcd10000.core.DevRetCallback;

/**
 * cmd902 的直接回调（不按命令ID经广播分发）：收到设备的完整 HTTP 回复后取出 XML，
 * ResponseStatus 与 HTML（不支持的命令）交给 onResponseStatus，其余交给 onResult。
 * 传入 Handler 时按 CmdCallback 的规则计超时。
 */
public abstract class CmdOriginCallback extends CmdCallback implements DevRetCallback.GetCmdRetListener {

    public CmdOriginCallback() {
    }

    public CmdOriginCallback(Handler handler) {
        super(handler);
    }

    public CmdOriginCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    public void onCmdRet(String did, String response) {
        // A null Intent is passed because the direct listener has none to give.
        onResponse(response, null);
    }

    @Override
    public boolean onSuccess(String http, Intent intent) {
        // checkInvalid must return true for parsing to go on; otherwise the reply is reported as
        // unhandled.
        if (!Utils.checkInvalid(http)) {
            return false;
        }
        String responseXml = Utils.getResponseXML(http);
        String rootNodeStr = Utils.getXmlRoot(responseXml);
        // With no readable root element there is nothing to dispatch.
        if (rootNodeStr == null) {
            return false;
        }
        if (TextUtils.equals(rootNodeStr, "ResponseStatus")) {
            return onResponseStatus(Utils.parseResponse(responseXml));
        } else if (TextUtils.equals(rootNodeStr, "HTML")) {//不支持命令
            String cmdStr = Utils.getCmdFromHtml(responseXml);
            // An HTML page is rewritten into a not-supported status for the command it names, so
            // subclasses see both cases as a RESPONSESTATUS.
            return onResponseStatus(Utils.parseResponse(Utils.generateNotSupportXml(cmdStr)));
        } else {
            return onResult(responseXml);
        }
    }

    protected abstract boolean onResult(String xml);

    /**
     * Returns false unless a subclass overrides it to handle status replies.
     */
    protected boolean onResponseStatus(RESPONSESTATUS status) {
        return false;
    }
}

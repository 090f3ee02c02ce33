/*
 * Adapts a command reply to the RESPONSESTATUS overload of onSuccess. It takes the XML from cmd
 * when cmd is non-empty, and from the intent's "http" extra otherwise.
 */
package com.velleno.p6slite.lib.cmd.callback;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.lib.cmd.Utils;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public abstract class ResponseStatusCallback extends CmdCallback {

    public ResponseStatusCallback() {
    }

    public ResponseStatusCallback(Handler handler) {
        super(handler);
    }

    public ResponseStatusCallback(Handler handler, long timeout) {
        super(handler, timeout);
    }


    public abstract boolean onSuccess(RESPONSESTATUS statusModel, Intent intent);

    @Override
    public boolean onSuccess(String cmd, Intent intent) {

        String xml = cmd;
        // A non-empty cmd is parsed as it is, with no root check; only the intent path checks the
        // root and rejects roots other than ResponseStatus or HTML.
        if (TextUtils.isEmpty(xml)) {
            String http = intent.getStringExtra("http");
            if (!Utils.checkInvalid(http)) {
                return false;
            }
            xml = Utils.getResponseXML(http);
            String rootNode = Utils.getXmlRoot(xml);
            if (TextUtils.equals(rootNode, "HTML")) {//不支持命令
                // HTML means the command is unsupported; the converted response is delivered in
                // place of a parsed one.
                return onSuccess(Utils.generateNotSupportResponse(xml), intent);
            } else if (!TextUtils.equals(rootNode, "ResponseStatus")) {
                return false;
            }
        }

        RESPONSESTATUS statusModel = Utils.parseResponse(xml);

        return onSuccess(statusModel, intent);
    }
}

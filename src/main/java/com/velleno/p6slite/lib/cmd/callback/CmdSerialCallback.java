/*
 * Turns a command reply carried in the intent's "http" extra into one of two outcomes. A parsed
 * ResponseStatus goes to onResponseStatus, and any other XML document goes raw to onResult. An
 * HTML reply marks an unsupported command and is rewritten into a not-supported status, so
 * subclasses see it the same way. The cmd argument is not used here; the XML comes only from the
 * intent.
 */
package com.velleno.p6slite.lib.cmd.callback;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.lib.cmd.Utils;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public abstract class CmdSerialCallback extends CmdCallback {

    public CmdSerialCallback() {
    }

    public CmdSerialCallback(Handler handler) {
        super(handler);
    }

    public CmdSerialCallback(Handler handler, long timeOut) {
        super(handler, timeOut);
    }

    @Override
    public boolean onSuccess(String cmd, Intent intent) {

        String http = intent.getStringExtra("http");
        String did = intent.getStringExtra("deviceId");

        // Fails unless Utils.checkInvalid accepts the raw reply; a missing root element also
        // returns false before anything is logged.
        if (!Utils.checkInvalid(http)) {
            return false;
        }
        String responseXml = Utils.getResponseXML(http);
        String rootNodeStr = Utils.getXmlRoot(responseXml);
        if (rootNodeStr == null)
            return false;

        // Log the response in chunks of 3 KB
        if (responseXml != null) {
            if (responseXml.length() < 3 * 1024) {
                Utils.logI("CmdManager", "Cmd902 did:" + did + " Xml: " + responseXml);
            } else {
                String text = responseXml;
                // Splits long replies into 3072-character pieces: 7000 characters log as 3072 and
                // 3072 inside the loop, then the remaining 856 after it.
                while (text.length() > 3 * 1024) {
                    Utils.logI("CmdManager", "Cmd902 did:" + did + " Xml: " + text.substring(0, 3 * 1024));
                    text = text.substring(3072);
                }
                Utils.logI("CmdManager", "Cmd902 did:" + did + " Xml: " + text);
            }
        }

        if (TextUtils.equals(rootNodeStr, "ResponseStatus")) {
            RESPONSESTATUS reponseStatus = Utils.parseResponse(responseXml);
            return onResponseStatus(reponseStatus, intent);
        } else if (TextUtils.equals(rootNodeStr, "HTML")) {//不支持命令
            // The command name is recovered from the HTML page so the generated status can name
            // it.
            String cmdStr = Utils.getCmdFromHtml(responseXml);
            String reponseStatusXml = Utils.generateNotSupportXml(cmdStr);
            RESPONSESTATUS reponseStatus = Utils.parseResponse(reponseStatusXml);
            return onResponseStatus(reponseStatus, intent);
        } else {
            return onResult(responseXml, intent);
        }
    }

    protected abstract boolean onResult(String xml, Intent intent);

    /**
     * By default status replies are ignored and reported as unhandled; subclasses override this to
     * act on them.
     */
    protected boolean onResponseStatus(RESPONSESTATUS reponseStatus, Intent intent) {
        return false;
    }
}

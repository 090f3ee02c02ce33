/*
 * Builds a text request by changing one string in place. get, post and put prefix the method;
 * channel fills the %s placeholder through String.format; channelEnd appends a path segment;
 * params appends either a body or a query string. Each call returns this so calls chain: new
 * Cmd("/Images/%s/IrCutFilter").get().channel(2).build() gives "GET /Images/2/IrCutFilter".
 */
package com.velleno.p6slite.cmd;

import java.util.Locale;
import java.util.Map;

public class Cmd {

    public static String METHOD_GET = "GET";
    public static String METHOD_POST = "POST";
    public static String METHOD_PUT = "PUT";

    String cmd;

    public Cmd(String cmd) {
        this.cmd = cmd;
    }

    public Cmd get() {
        cmd = METHOD_GET + " " + cmd;
        return this;
    }

    public Cmd post() {
        cmd = METHOD_POST + " " + cmd;
        return this;
    }

    public Cmd put() {
        cmd = METHOD_PUT + " " + cmd;
        return this;
    }

    public Cmd channel(int channel) {
        // Formats the whole current string, so call it before params(String); otherwise a '%' in
        // the body would be read as a format specifier.
        cmd = String.format(Locale.ENGLISH, cmd, channel);
        return this;
    }

    public Cmd channelEnd(int channel) {
        cmd = cmd + "/" + channel;
        return this;
    }

    public Cmd params(String params) {
        // A blank line separates the request line from the body.
        cmd = cmd + "\r\n\r\n" + params;
        return this;
    }

    public Cmd params(Map<String, String> params) {
        StringBuilder s = new StringBuilder("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            s.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        String param = s.toString();
        // Drops the trailing '&', so {a=1, b=2} gives ?a=1&b=2. An empty map leaves only the '?',
        // which is removed, so nothing is appended. Keys and values are added as given, in the
        // map's iteration order.
        param = param.substring(0, param.length() - 1);
        cmd = cmd + param;
        return this;
    }

    public String build() {
        return cmd;
    }
}

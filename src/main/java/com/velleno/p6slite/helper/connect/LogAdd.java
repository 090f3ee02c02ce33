/*
 * Collects the device-adding log in one in-memory buffer held by an enum singleton. Each line is
 * also echoed to the platform log under the tag WifiAdd. The buffer can be uploaded, and stored
 * logs can be queried, over HTTP. write timestamps and formats a message with its arguments before
 * sending it to both outputs, and link builds compact argument strings for it. sendToServer
 * empties the buffer, so a later upload does not resend the same lines.
 */
package com.velleno.p6slite.helper.connect;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

public enum LogAdd {

    INSTANCE;

    /**
     * Grows without limit until clear() or sendToServer() empties it.
     */
    private StringBuilder sBuilder = new StringBuilder();

    public static LogAdd getInstance() {
        return INSTANCE;
    }

    public static void write(String message, Object... args) {
        message = addParam(message, args);
        e(message);
        getInstance().append(message);
    }

    /**
     * A single argument is appended in parentheses, e.g. write("fail", "abc_3") gives "<time>
     * fail(abc_3)". Two or more arguments go one per indented line between "(" and ")".
     */
    private static String addParam(String message, Object[] args) {
        message = TimeUtils.getCurrentTimeStr() + "  " + message;
        if (args == null || args.length == 0) {
            return message;
        } else if (args.length == 1) {
            StringBuilder builder = new StringBuilder();
            builder.append("(").append(args[0]).append(")");
            message += builder;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("(\n");
            for (Object arg : args) {
                builder.append("  ").append(arg).append("\n");
            }
            builder.append(")");
            message += builder;
        }
        return message;
    }

    /**
     * Each entry ends with a newline, so getLog returns one line per write.
     */
    private void append(String content) {
        if (CommonUtils.isEmpty(content)) {
            return;
        }
        sBuilder.append(content).append("\n");
    }

    public void clear() {
        sBuilder.setLength(0);
    }

    public String getLog() {
        return sBuilder.toString();
    }

    public static void e(String msg) {
        if (CommonUtils.isEmpty(msg)) {
            return;
        }
        LogUtils.e("WifiAdd", msg);
    }

    /**
     * Joins the values with underscores, e.g. link("abc", 3) gives "abc_3". It returns null when
     * given nothing, and write then prints that as "(null)".
     */
    public static String link(Object... objects) {
        if (objects == null || objects.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(objects[0]);
        for (int i = 1; i < objects.length; i++) {
            builder.append("_").append(objects[i]);
        }
        return builder.toString();
    }

    /**
     * Reads and clears the buffer before posting. A line written during the request goes into the
     * next upload, and a failed post is not retried.
     */
    public void sendToServer(String did) {
        String error = getLog();
        e(error);
        clear();

        Map<String, Object> map = new HashMap<>();
        map.put("sn", "YOUR_APP_SN");
        map.put("did", did);
        map.put("error", error);
        EasyCallBack callback = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogAdd.e("日志发送成功：" + result);
            }

            @Override
            public boolean onFail(int code, String message) {
                LogAdd.e("日志发送失败：" + code);
                return true;
            }
        };
        EasyHttp.getInstance().postJsonWithRawCallback(HttpConst.getUrl("/safe/collect-user-error"), map, callback);
    }

    /**
     * Sends the current account and the DID; the response is only written to the platform log and
     * nothing is returned.
     */
    public void getLogFromServer(String did) {
        Map<String, Object> map = new HashMap<>();
        map.put("sn", "YOUR_APP_SN");
        map.put("account", UserUtil.getAccount(MyApplication.app));
        map.put("did", did);
        EasyCallBack callback = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogAdd.e("查询日志成功：" + result);
            }

            @Override
            public boolean onFail(int code, String message) {
                LogAdd.e("查询日志失败：" + code);
                return true;
            }
        };
        EasyHttp.getInstance().getWithRawCallback(HttpConst.getUrl("/user-error"), map, callback);
    }
}

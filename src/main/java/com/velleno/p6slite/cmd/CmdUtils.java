/*
 * Thin wrappers over DevicesManage that choose how a cmd902 reply is routed: by a callback action
 * string, by the short serial id that cmd902Serial returns, with an extra channel argument, or by
 * a listener through cmd902WithCallback. An empty action string is passed when routing is by id or
 * not needed.
 */
package com.velleno.p6slite.cmd;

import android.text.TextUtils;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.global.DevicesManage;

import java.util.Locale;

public class CmdUtils {

    /**
     * The id that cmd902 returns is dropped and no action is given, so nothing here can match a
     * reply.
     */
    public static void cmd902(String did, String cmd) {
        DevicesManage.getInstance().cmd902(did, cmd, "");
    }
    public static short cmd902Serial(String did, String cmd) {
        return DevicesManage.getInstance().cmd902(did, cmd, "");
    }

    public static void cmd902(String did, String cmd, String callbackAction) {
        DevicesManage.getInstance().cmd902(did, cmd, callbackAction);
    }

    public static void cmd902(String did, String cmd, String callbackAction, int channel) {
        DevicesManage.getInstance().cmd902(did, cmd, callbackAction, channel);
    }

    /**
     * Formats cmdUrl with the channel and compares the result exactly. For example,
     * "/Pictures/%s/Motion" with 3 matches only "/Pictures/3/Motion". TextUtils.equals treats two
     * nulls as equal, and Locale.ENGLISH keeps the digits ASCII.
     */
    public static boolean match(String callbackUrl, String cmdUrl, int channel) {
        return TextUtils.equals(callbackUrl, String.format(Locale.ENGLISH, cmdUrl, channel));
    }
    public static void cmd902ByCallback(String did, String cmd, DevRetCallback.GetCmdRetListener getCmdRetListener) {
        DevicesManage.getInstance().cmd902WithCallback(did, cmd, getCmdRetListener);
    }
}

// Stand-in for the China Telecom one-click login SDK (not served): background runner and log upload; there is no network, so uploads answer empty.
package cn.com.chinatelecom.account.api.c;

import android.content.Context;

public class a_2 {
    public static void a(Runnable task) {
        new Thread(task, "ct-log").start();
    }

    /** Posts the payload to the URL; with no network the answer is empty. */
    public static String a(Context context, String url, String payload) {
        return "";
    }
}

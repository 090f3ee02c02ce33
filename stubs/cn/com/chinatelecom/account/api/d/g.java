// Stand-in for the China Telecom one-click login SDK (not served): the log upload address; none is configured here.
package cn.com.chinatelecom.account.api.d;

public final class g {
    private g() {
    }

    public static String c() {
        return "";
    }
}

// Stand-in for the JiGuang JGSSP ad SDK (not served): init result callbacks.
package cn.jiguang.jgssp.listener;

public interface ADJgInitListener {
    void onSuccess();

    void onFailed(String error);
}

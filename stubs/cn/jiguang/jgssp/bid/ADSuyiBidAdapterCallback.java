// Stand-in for the JiGuang JGSSP ad SDK (not served): where an adapter reports its bid.
package cn.jiguang.jgssp.bid;

public interface ADSuyiBidAdapterCallback {
    void onSuccess(ADSuyiBidResponsed response);

    void onFailed(String platform, String error);
}

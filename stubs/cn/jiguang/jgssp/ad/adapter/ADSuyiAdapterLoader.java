// Stand-in for the JiGuang JGSSP ad SDK (not served): a network adapter's loader for one ad type.
package cn.jiguang.jgssp.ad.adapter;

public interface ADSuyiAdapterLoader<T, L> {
    void loadAd(T ad, ADSuyiAdapterParams params, L listener);

    void onResumed();

    void onPaused();

    void release();
}

// Stand-in for the JiGuang JGSSP ad SDK (not served): the ad, adapter params and listener handed to a bidder.
package cn.jiguang.jgssp.bid;

import cn.jiguang.jgssp.ad.ADJgBaseAd;
import cn.jiguang.jgssp.ad.adapter.ADSuyiAdapterParams;
import cn.jiguang.jgssp.ad.listener.ADJgAdListener;

public class ADSuyiBidParams {
    private final ADJgBaseAd suyiAd;
    private final ADSuyiAdapterParams adapterParams;
    private final ADJgAdListener listener;

    public ADSuyiBidParams(ADJgBaseAd suyiAd, ADSuyiAdapterParams adapterParams, ADJgAdListener listener) {
        this.suyiAd = suyiAd;
        this.adapterParams = adapterParams;
        this.listener = listener;
    }

    public ADJgBaseAd getSuyiAd() {
        return suyiAd;
    }

    public ADSuyiAdapterParams getAdapterParams() {
        return adapterParams;
    }

    public ADJgAdListener getListener() {
        return listener;
    }
}

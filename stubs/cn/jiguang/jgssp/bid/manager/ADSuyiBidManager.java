// Stand-in for the JiGuang JGSSP ad SDK (not served): an adapter that can take part in bidding.
package cn.jiguang.jgssp.bid.manager;

import cn.jiguang.jgssp.ad.data.ADSuyiPlatformPosId;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;
import cn.jiguang.jgssp.bid.ADSuyiBidParams;

public interface ADSuyiBidManager {
    void init(ADSuyiPlatformPosId platform, String version, ADSuyiBidParams params);

    void bid(ADSuyiBidAdapterCallback callback);
}

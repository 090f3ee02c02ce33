// Stand-in for the JiGuang JGSSP ad SDK (not served): the platform, position and count handed to an adapter.
package cn.jiguang.jgssp.ad.adapter;

import cn.jiguang.jgssp.ad.data.ADSuyiPlatformPosId;

public class ADSuyiAdapterParams {
    private final String platform;
    private final ADSuyiPlatformPosId platformPosId;
    private final int count;

    public ADSuyiAdapterParams(String platform, ADSuyiPlatformPosId platformPosId, int count) {
        this.platform = platform;
        this.platformPosId = platformPosId;
        this.count = count;
    }

    public String getPlatform() {
        return platform;
    }

    public ADSuyiPlatformPosId getPlatformPosId() {
        return platformPosId;
    }

    public int getCount() {
        return count;
    }
}

// Stand-in for the JiGuang JGSSP ad SDK (not served): a network's position id and its render type.
package cn.jiguang.jgssp.ad.data;

public class ADSuyiPlatformPosId {
    private final String platformPosId;
    private final int renderType;

    public ADSuyiPlatformPosId(String platformPosId, int renderType) {
        this.platformPosId = platformPosId;
        this.renderType = renderType;
    }

    public String getPlatformPosId() {
        return platformPosId;
    }

    public int getRenderType() {
        return renderType;
    }
}

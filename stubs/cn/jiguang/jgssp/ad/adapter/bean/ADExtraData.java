// Stand-in for the JiGuang JGSSP ad SDK (not served): size and style options handed to an adapter loader.
package cn.jiguang.jgssp.ad.adapter.bean;

public class ADExtraData {
    private final int adWidth;
    private final int adHeight;
    private final String adType;
    private final boolean immersive;
    private final boolean adShakeDisable;

    public ADExtraData(int adWidth, int adHeight, String adType, boolean immersive, boolean adShakeDisable) {
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.adType = adType;
        this.immersive = immersive;
        this.adShakeDisable = adShakeDisable;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public String getAdType() {
        return adType;
    }

    public boolean isImmersive() {
        return immersive;
    }

    public boolean isAdShakeDisable() {
        return adShakeDisable;
    }
}

// Stand-in for the JiGuang JGSSP ad SDK (not served): a delivered interstitial ad.
package cn.jiguang.jgssp.ad.data;

public interface ADJgInterstitialAdInfo extends ADJgAdInfo {
}

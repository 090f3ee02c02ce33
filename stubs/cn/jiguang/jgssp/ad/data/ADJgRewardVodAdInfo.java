// Stand-in for the JiGuang JGSSP ad SDK (not served): a delivered rewarded-video ad.
package cn.jiguang.jgssp.ad.data;

public interface ADJgRewardVodAdInfo extends ADJgAdInfo {
}

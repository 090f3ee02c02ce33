/*
 * Loads a rewarded video through the SDK's RewardVideoLoader and routes its callbacks through a
 * RewardVodAdAdapterListener. loadAd, or init followed by bid, fills the ad, params and listener
 * fields. tryLoad checks those fields and calls startLoad. The first startLoad creates the
 * listener and the loader. After bid has run, a later startLoad only delivers the ad already
 * loaded. release frees the listener and then destroys the loader.
 */
package cn.jiguang.jgssp.adapter.huiying.loader;

import cn.haorui.sdk.core.ad.reward.RewardVideoLoader;
import cn.jiguang.jgssp.ad.ADJgRewardVodAd;
import cn.jiguang.jgssp.ad.adapter.ADSuyiAdapterLoader;
import cn.jiguang.jgssp.ad.adapter.ADSuyiAdapterParams;
import cn.jiguang.jgssp.ad.data.ADSuyiPlatformPosId;
import cn.jiguang.jgssp.ad.listener.ADJgRewardVodAdListener;
import cn.jiguang.jgssp.adapter.huiying.listener.RewardVodAdAdapterListener;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;
import cn.jiguang.jgssp.bid.ADSuyiBidParams;
import cn.jiguang.jgssp.bid.manager.ADSuyiBidManager;
import cn.jiguang.jgssp.util.ADJgAdUtil;

public class MyRewardVodAdLoader implements ADSuyiAdapterLoader<ADJgRewardVodAd, ADJgRewardVodAdListener>,ADSuyiBidManager {

    private ADJgRewardVodAd ad;
    private ADSuyiAdapterParams adParams;
    private ADJgRewardVodAdListener adListener;

    /**
     * This loader is created only in startLoad and only destroyed in release.
     */
    private RewardVideoLoader rewardLoader;

    private ADSuyiBidAdapterCallback bidCallback;
    /**
     * Once bidCallback is set, a non-null listener here switches startLoad from loading to
     * delivering.
     */
    private RewardVodAdAdapterListener rewardListener;


    /**
     * 获取广告对应的数据进行释放
     */
    @Override
    public void release() {
        // The listener is released before the loader is destroyed, and both are set to null so a
        // repeated release skips them.
        if (rewardListener != null) {
            rewardListener.release();
            rewardListener = null;
        }
        if (rewardLoader != null) {
            rewardLoader.destroy();
            rewardLoader = null;
        }
    }

    /**
     * 加载展示
     * @param ad 广告对象
     * @param params 广告对应的参数
     * @param listener 监听
     */
    @Override
    public void loadAd(ADJgRewardVodAd ad, ADSuyiAdapterParams params, ADJgRewardVodAdListener listener) {
        this.ad = ad;
        this.adParams = params;
        this.adListener = listener;

        tryLoad();
    }

    private void tryLoad() {
        // Every entry point stops here for an ad that is already released, before any params are
        // read.
        if (ADJgAdUtil.isReleased(ad)) {
            return;
        }
        // Missing params, platform, position id or listener end the call without notifying anyone.
        if (adParams == null || adParams.getPlatform() == null
                || adParams.getPlatformPosId() == null
                || adListener == null) {
            return;
        }
        ADSuyiPlatformPosId platformPosId = adParams.getPlatformPosId();
        startLoad(ad, platformPosId, adListener);
    }

    private void startLoad(ADJgRewardVodAd ad, ADSuyiPlatformPosId platformPosId, ADJgRewardVodAdListener listener) {

        // After bidding, the already loaded ad is handed over instead of loading again
        if (bidCallback != null && rewardListener != null) {
            rewardListener.deliverLoadedAd();
            return;
        }
        // The listener gets bidCallback as it stands now, which is null for a plain loadAd.
        rewardListener = new RewardVodAdAdapterListener(platformPosId.getPlatformPosId(), listener, this.bidCallback);
        rewardLoader = new RewardVideoLoader(ad.getActivity(), platformPosId.getPlatformPosId(), rewardListener);
        rewardLoader.loadAd();
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void bid(ADSuyiBidAdapterCallback listener) {
        // The callback is stored before loading so that the new listener reports to it. Without an
        // earlier init or loadAd the fields are empty and tryLoad returns.
        this.bidCallback = listener;
        tryLoad();
    }

    @Override
    public void init(ADSuyiPlatformPosId platform, String version, ADSuyiBidParams params) {
        // Null params leave the existing ad, params and listener in place.
        if (params == null) {
            return;
        }
        // The instanceof checks skip a null or mismatched ad or listener, while adParams is
        // replaced every time, even with null.
        if (params.getSuyiAd() instanceof ADJgRewardVodAd) {
            this.ad = (ADJgRewardVodAd) params.getSuyiAd();
        }
        this.adParams = params.getAdapterParams();

        if (params.getListener() instanceof ADJgRewardVodAdListener) {
            this.adListener = (ADJgRewardVodAdListener) params.getListener();
        }
    }

}

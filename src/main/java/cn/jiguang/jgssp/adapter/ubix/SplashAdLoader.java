/*
 * Runs a UBiX splash ad through the shared splash loader base. adapterLoadAd creates a fresh
 * splash manager, registers a listener that turns SDK events into the base callbacks for success,
 * failure, click, expose, skip and close, and then starts the request. adapterShow draws into the
 * given container. adapterBiddingResult converts the price list into a win or loss notice with
 * MerakCustomUtils.
 */
package cn.jiguang.jgssp.adapter.ubix;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import cn.jiguang.jgssp.ad.adapter.bean.ADExtraData;
import cn.jiguang.jgssp.ad.adapter.loader.ADSplashLoader;

import com.evvolin.ssp.open.AdError;
import com.evvolin.ssp.open.manager.UBiXAdManager;
import com.evvolin.ssp.open.splash.UBiXSplashAdListener;
import com.evvolin.ssp.open.splash.UBiXSplashManager;

import java.util.ArrayList;

public class SplashAdLoader extends ADSplashLoader {

    private UBiXSplashManager splashManager;

    @Override
    public void adapterLoadAd(Context context, String codeId, ADExtraData extra) {
        // Each load creates a new manager and replaces the previous one in the field.
        splashManager = UBiXAdManager.createSpreadAd();
        splashManager.loadSplashAd(context.getApplicationContext(), codeId, new UBiXSplashAdListener() {
            @Override
            public void onAdLoadSucceed() {
                //成功
                if (isBid()) {
                    // In bidding mode the SDK price is cast to int, dropping any fraction, and
                    // reported with the success.
                    callSuccess((int) splashManager.getPrice());
                } else {
                    callSuccess();
                }
            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                //失败
                if (adError != null) {
                    callFailed(adError.getErrorCode(), adError.getErrorMessage());
                } else {
                    callFailed(MerakCustomUtils.defaultErrorCode, MerakCustomUtils.defaultErrorMessage);
                }
            }

            @Override
            public void onAdClicked() {
                //点击回调
                callClick();
            }

            @Override
            public void onAdExposed() {
                //广告展示成功
                callExpose();
            }

            // Expose failures are not forwarded, so the base loader gets no failure event after
            // show.
            @Override
            public void onAdExposeFailed(AdError adError) {
                //广告展示失败
            }

            @Override
            public void onAdSkipped() {
                Log.i(getClass().getName(), "onAdSkipped");
                callSkip();
            }

            @Override
            public void onAdClosed() {
                Log.i(getClass().getName(), "onAdClosed");
                callClose();
            }

            // Only onAdLoadSucceed reports success; a response alone does not.
            @Override
            public void onAdResponseSucceed() {
                //广告请求成功
            }
        });
        //加载广告
        splashManager.loadAd();
    }

    @Override
    public void adapterShow(ViewGroup container) {
        // Showing does nothing if adapterLoadAd never created a manager.
        if (splashManager != null) {
            splashManager.showAd(container);
        }
    }

    @Override
    public void adapterBiddingResult(int adShowType, ArrayList<Double> ecPMList) {
        Log.i(getClass().getName(), "adapterBiddingResult " + adShowType + ";" + ecPMList);
        if (splashManager != null) {
            // 10009 sends a win notice priced by getWinPrice; any other value is passed to
            // getLossInfo as the loss result type.
            if (adShowType == 10009) {
                //竞胜
                splashManager.winNotice(MerakCustomUtils.getWinPrice(ecPMList));
            } else {
                //竞败
                splashManager.lossNotice(MerakCustomUtils.getLossInfo(adShowType, ecPMList));
            }
        }
    }

    @Override
    public void adapterRelease() {
        // Release only runs the base class logic.
        super.adapterRelease();
    }
}

// Stand-in for the JiGuang JGSSP ad SDK (not served): base of an adapter loader; keeps whether the adapter has an ad loaded.
package cn.jiguang.jgssp.ad.adapter.loader;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

import cn.jiguang.jgssp.ad.adapter.bean.ADExtraData;

public abstract class ADBaseLoader {
    private boolean bid;
    private boolean setSkipView;
    private boolean loaded;

    public abstract void adapterLoadAd(Context context, String posId, ADExtraData extraData);

    public abstract void adapterShow(ViewGroup container);

    public void adapterRelease() {
    }

    public void adapterBiddingResult(int adShowType, ArrayList<Double> ecpmList) {
    }

    public boolean hasExpired() {
        return !loaded;
    }

    public boolean isBid() {
        return bid;
    }

    public boolean isSetSkipView() {
        return setSkipView;
    }

    public void callSuccess() {
        loaded = true;
    }

    public void callSuccess(int price) {
        loaded = true;
    }

    public void callFailed(int code, String message) {
        loaded = false;
    }

    public void callExpose() {
    }

    public void callClick() {
    }

    public void callSkip() {
    }

    public void callClose() {
    }
}

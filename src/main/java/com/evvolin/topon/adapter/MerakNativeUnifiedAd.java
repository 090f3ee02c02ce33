/*
 * Wraps a loaded self-rendered native ad from the evvolin SDK so the mediation framework can read
 * its title, text, images, icon, button text, source, logo and media view and bind them into its
 * own layout. Each getter returns the SDK's value when an ad is held and otherwise falls back to
 * the base class. prepare registers the laid-out views with the SDK, whose listener turns
 * exposure, click and close into impression, click and dislike notifications. Bid notices and
 * destroy are forwarded to the same ad, with prices in RMB cents.
 */
package com.evvolin.topon.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.evvolin.ssp.open.AdError;
import com.evvolin.ssp.open.nativee.NativeAd;
import com.evvolin.ssp.open.nativee.UBiXNativeInteractionListener;

import java.util.Map;

public class MerakNativeUnifiedAd extends CustomNativeAd implements ATBiddingNotice {

    /**
     * Set once by the constructor; the getters check it for null, but prepare calls it directly.
     */
    private NativeAd nativeAd;

    public MerakNativeUnifiedAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }



    @Override
    public boolean isNativeExpress() {
        // False means the framework builds the layout itself from the asset getters below.
        return false;
    }


    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        super.prepare(view, nativePrepareInfo);
        // The view is cast to ViewGroup, so prepare needs a container; the click views and close
        // view from nativePrepareInfo go to the SDK so it can report clicks and closes on them.
        nativeAd.registerViews((ViewGroup) view, nativePrepareInfo.getClickViewList(), nativePrepareInfo.getCloseView(), new UBiXNativeInteractionListener() {
            @Override
            public void onAdExposed() {
                MerakNativeUnifiedAd.this.notifyAdImpression();
            }

            @Override
            public void onAdClicked(View clickView) {
                MerakNativeUnifiedAd.this.notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                MerakNativeUnifiedAd.this.notifyAdDislikeClick();
            }

            // Exposure failures are not forwarded to the framework.
            @Override
            public void onAdExposeFailed(AdError error) {

            }
        });
    }

    @Override
    public String getTitle() {
        if (nativeAd != null)
            return nativeAd.getTitle();
        return super.getTitle();
    }

    @Override
    public String getDescriptionText() {
        return nativeAd != null ? nativeAd.getDesc() : super.getDescriptionText();
    }

    @Override
    public String getMainImageUrl() {
        return nativeAd != null ? nativeAd.getImageUrl() : super.getMainImageUrl();
    }

    @Override
    public String getIconImageUrl() {
        return nativeAd != null ? nativeAd.getAppIcon() : super.getIconImageUrl();
    }

    @Override
    public String getCallToActionText() {
        return nativeAd != null ? nativeAd.getActionButtonText() : super.getCallToActionText();
    }

    @Override
    public Bitmap getAdLogo() {
        // A Bitmap is returned only when the SDK gives a BitmapDrawable; a null drawable, or any
        // throw such as a ClassCastException from another drawable type, falls back to the base
        // logo after the stack trace is printed.
        try {
            if (nativeAd != null) {
                Drawable drawable = nativeAd.getAdLogo();
                return drawable==null?super.getAdLogo():((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.getAdLogo();
    }

    @Override
    public String getAdFrom() {
        return nativeAd != null ? nativeAd.getAdSource() : super.getAdFrom();
    }

    @Override
    public View getAdMediaView(Object... object) {
        // The SDK's media view is handed over as is; the framework's arguments are only passed to
        // the fallback.
        return nativeAd != null ? nativeAd.getMediaView() : super.getAdMediaView(object);
    }


    @Override
    public void notifyBidDisplay(boolean win, double price) {

    }

    @Override
    public void notifyBidWin(double own_price, double price_second, Map<String, Object> localExtras) {
        Log.i(this.getClass().getName(),"notifyBidWin "+own_price+";"+price_second+";"+localExtras);
        if (nativeAd != null) {
            // The second price is cast to long, dropping any fraction, e.g. 88.9 becomes 88;
            // own_price is only logged.
            nativeAd.winNotice((long) price_second);
        }
    }

    @Override
    public void notifyBidLoss(String winner_network_firm_id, double winner_price, Map<String, Object> localExtras) {
        Log.i(this.getClass().getName(),"notifyBidLoss "+winner_network_firm_id+";"+winner_price+";"+localExtras);
        if (nativeAd != null) {
            // Loss details are packed by MerakConst.getLossInfo from the winner's firm id, price
            // and extras.
            nativeAd.lossNotice(MerakConst.getLossInfo(winner_network_firm_id, winner_price, localExtras));
        }
    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // Notice prices are read as RMB cents.
        return ATAdConst.CURRENCY.RMB_CENT;
    }

    @Override
    public void destroy() {
        // Framework cleanup runs first, then the wrapped SDK ad is released.
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}

/*
 * Container view for one home native ad: it inflates a layout that supplies the SDK's ATNativeView
 * and a self-render child, which TPNAdManager.showHomeAd fetches through the two getters.
 */
package com.velleno.p6slite.utils.ad.tpn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilano.sdk.nativead.api.ATNativeView;
import com.velleno.p6slite.R;

public class TPNAdView extends RelativeLayout {
    private Context mContext;
    private ATNativeView atNativeView;
    private View selfrenderView;

    public TPNAdView(Context context) {
        this(context, null);
    }

    public TPNAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // With attachToRoot true, the layout's children are added to this view and inflate returns
        // this, so the lookups search its own children.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_tpn_ad_home_view, this, true);
        atNativeView = inflate.findViewById(R.id.native_ad_view);
        selfrenderView = inflate.findViewById(R.id.native_selfrender_view);
    }

    public ATNativeView getAtNativeView() {
        return atNativeView;
    }

    public View getSelfrenderView(){
        return selfrenderView;
    }
}

package com.velleno.p6slite.utils.ad.tpn;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilano.sdk.nativead.api.ATNativeMaterial;
import com.brilano.sdk.nativead.api.ATNativePrepareExInfo;
import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自渲染信息流广告：把广告素材（标题、描述、图标、大图、按钮文字）填入自渲染布局，
 * 并把这些控件登记为可点击区域。布局中没有的控件跳过。
 */
public class SelfRenderViewUtil {

    public static void bindSelfRenderView(Context context, ATNativeMaterial material, View selfRenderView, ATNativePrepareExInfo prepareInfo) {
        if (context == null || material == null || selfRenderView == null) {
            return;
        }
        List<View> clickViews = new ArrayList<>();
        bindText(selfRenderView.findViewById(R.id.native_ad_title), material.getTitle(), clickViews);
        bindText(selfRenderView.findViewById(R.id.native_ad_desc), material.getDescriptionText(), clickViews);
        bindText(selfRenderView.findViewById(R.id.native_ad_cta), material.getCallToActionText(), clickViews);
        bindImage(context, selfRenderView.findViewById(R.id.native_ad_icon), material.getIconImageUrl(), clickViews);
        bindImage(context, selfRenderView.findViewById(R.id.native_ad_image), material.getMainImageUrl(), clickViews);
        if (prepareInfo != null) {
            prepareInfo.setClickViewList(clickViews);
        }
    }

    private static void bindText(View view, String text, List<View> clickViews) {
        if (!(view instanceof TextView)) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        ((TextView) view).setText(text);
        view.setVisibility(View.VISIBLE);
        clickViews.add(view);
    }

    private static void bindImage(Context context, View view, String url, List<View> clickViews) {
        if (!(view instanceof ImageView)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        Glide.with(context).load(url).into((ImageView) view);
        clickViews.add(view);
    }
}

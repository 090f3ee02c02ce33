/*
 * Places a ZoomView's container along the bottom of its parent, full width and height dp tall. It
 * also moves the zoom label: centred in landscape, and horizontally centred 94 dp down in
 * portrait. initParentLayout builds the container, and landscape and portrait replace its layout
 * params, so they need it to exist first.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.youth.banner.util.BannerUtils;

public class OneChannelZoomView extends ZoomView {
    public OneChannelZoomView(Context context) {
        super(context);
    }

    public OneChannelZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneChannelZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initParentLayout() {
        parentLayout = new RelativeLayout(context);
        // Right margin 18 dp and bottom margin 16 dp, the same as portrait, so the first layout
        // matches portrait.
        RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) BannerUtils.dp2px(height));
        params_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_1.setMargins(0, 0, (int) BannerUtils.dp2px(18f), (int) BannerUtils.dp2px(16f));
        parentLayout.setLayoutParams(params_1);
    }

    @Override
    public void landscape() {

        RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) BannerUtils.dp2px(height));
        params_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Landscape differs from portrait here only in the right margin, 37 dp instead of 18 dp.
        params_1.setMargins(0, 0, (int) BannerUtils.dp2px(37f), (int) BannerUtils.dp2px(16f));
        parentLayout.setLayoutParams(params_1);


        RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_2.topMargin = 0;
        // Fresh params carry no rules, so the label's position comes only from the rule added next
        // and the top margin.
        params_2.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        params_2.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewZoom.setLayoutParams(params_2);
    }

    @Override
    public void portrait() {
        RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) BannerUtils.dp2px(height));
        params_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_1.setMargins(0, 0, (int) BannerUtils.dp2px(18f), (int) BannerUtils.dp2px(16f));
        parentLayout.setLayoutParams(params_1);

        RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In portrait the label sits 94 dp below the container's top instead of being vertically
        // centred.
        params_2.topMargin = (int) BannerUtils.dp2px(94f);
        params_2.removeRule(RelativeLayout.CENTER_IN_PARENT);
        params_2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewZoom.setLayoutParams(params_2);
    }
}

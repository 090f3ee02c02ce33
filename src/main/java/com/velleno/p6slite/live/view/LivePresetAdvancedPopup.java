/*
 * Shows the advanced preset-point panel as a titled popup. It sizes the popup's container to a
 * fixed height with a rounded top background. All preset behaviour is left to a LivePresetAdvanced
 * controller built on the inflated content.
 */
package com.velleno.p6slite.live.view;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.controller.ptz.LivePresetAdvanced;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;

public class LivePresetAdvancedPopup extends BasePopupWindow {

    private View mRootView;

    public LivePresetAdvancedPopup(View rootView) {
        super(rootView.getContext(), rootView);
        mRootView = rootView;

    }

    @Override
    protected void initData() {
        setTitle(mContext.getString(R.string.ptz_advanced_preset_point));
        // Resizes and restyles the parent of mContent rather than the content itself. This assumes
        // the content is already attached to a parent that has layout params.
        View viewGroup = (View) mContent.getParent();
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // A fixed 433dp, converted to pixels for the current screen density.
        layoutParams.height = ScreenUtils.dip2px(mContext, 433.0F);
        viewGroup.setLayoutParams(layoutParams);
        viewGroup.setBackgroundResource(R.drawable.bg_top_corner_18dp);
        // Gets its own DatabaseManager and this popup, so the controller can work with stored
        // presets and with the popup.
        new LivePresetAdvanced(mRootView, mContent, new DatabaseManager(mContext), this).init();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_live_preset_advanced;
    }
}

/*
 * Shows the advanced preset point settings on their own. It sets the base title, gives the popup's
 * container a fixed height and a rounded top background, and then lets a preset-advanced
 * controller fill the content.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.view;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePresetAdvanced;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;

public class AiotLivePresetAdvancedPopup extends BasePopupWindow {

    private View mRootView;

    public AiotLivePresetAdvancedPopup(View mRootView) {
        super(mRootView.getContext(), mRootView);
        this.mRootView = mRootView;
    }

    @Override
    protected void initData() {
        setTitle(mContext.getString(R.string.ptz_advanced_preset_point));
        // Resizes the parent of the inflated content, not the content itself; 433 dp is converted
        // to pixels for the current screen density.
        View parent = ((View) mContent.getParent());
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.height = ScreenUtils.dip2px(mContext, 433);
        parent.setLayoutParams(layoutParams);
        parent.setBackgroundResource(R.drawable.bg_top_corner_18dp);
        // The controller gets a new database manager and this popup, and no reference to it is
        // kept here.
        new AiotLivePresetAdvanced(mRootView, mContent, new DatabaseManager(mContext), this).init();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_live_preset_advanced;
    }
}

/*
 * Builds a preset popup with two pages, set and use, placed at child indices 0 and 1 of the
 * content layout. Adding a preset on the set page forwards the point to the use page. Selecting a
 * title tab toggles that tab's bold text and underline, and shows the page at the same index.
 */
package com.velleno.p6slite.live.four.controller.ptz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LivePresetSet;
import com.velleno.p6slite.live.dual.controller.ptz.DualLivePresetPopup;
import com.velleno.p6slite.utils.UIUtils;

public class FourLivePresetPopup extends DualLivePresetPopup {
    protected FourLivePresetUse mLivePresetUse;

    public FourLivePresetPopup(View rootView) {
        super(rootView);
    }

    @Override
    protected void initContent() {
        ViewGroup layout = (ViewGroup) layoutContent.getChildAt(0);
        LivePresetSet livePresetSet = new FourLivePresetSet(mRootView, layoutTitle, layout, db, this);
        // The lambda reads mLivePresetUse only when it runs, and that field is assigned below,
        // after the set page has been initialised.
        livePresetSet.setOnAddPresetCallback(point -> {
            mLivePresetUse.addPreset(point);
        });
        livePresetSet.init();
        ViewGroup layoutUse = (ViewGroup) layoutContent.getChildAt(1);
        mLivePresetUse = new FourLivePresetUse(mRootView, layoutUse, db, this);
        mLivePresetUse.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popwindow_four_live_preset;
    }

    /**
     * Each title item holds a container whose child 0 is the label and child 1 is the underline.
     * The content page at the same index is shown only while its tab is selected.
     */
    @Override
    protected void setItemSelected(int index, boolean sel) {
        ViewGroup item = (ViewGroup) layoutTitle.getChildAt(index);
        ViewGroup titleLL = (ViewGroup) item.getChildAt(0);
        TextView title = (TextView) titleLL.getChildAt(0);
        View line = titleLL.getChildAt(1);

        title.setSelected(sel);
        title.getPaint().setFakeBoldText(sel);
        UIUtils.setVisibility(line, sel);

        UIUtils.setVisibility((ViewGroup) layoutContent.getChildAt(index), sel);
    }
}

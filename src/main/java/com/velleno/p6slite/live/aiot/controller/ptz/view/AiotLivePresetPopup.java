/*
 * Tabbed preset popup made of a title row of tabs and a content area whose children line up by
 * index, so tab i shows content child i. Three panels, for setting, using and advanced presets,
 * are each driven by their own controller. All three controllers share one database manager.
 * Presets added from the set panel or the advanced panel are forwarded into the use panel.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePresetAdvanced;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePresetSet;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePresetUse;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.UIUtils;

public class AiotLivePresetPopup extends BasePopupWindow {

    protected View mRootView;
    /**
     * Created once in the constructor and shared by all three panel controllers.
     */
    public DatabaseManager db;

    protected ViewGroup layoutTitle;
    protected ViewGroup layoutContent;
    /**
     * Kept as a field because the add-preset callbacks of the other two panels push new presets
     * into it.
     */
    protected AiotLivePresetUse mLivePresetUse;

    public AiotLivePresetPopup(View mRootView) {
        super(mRootView.getContext(), mRootView);
        this.mRootView = mRootView;
        db = new DatabaseManager(mContext);
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        setLayoutParams(findViewById(R.id.layout_live_preset_popup));
        layoutTitle = findViewById(R.id.preset_point_title_layout);
        layoutContent = findViewById(R.id.layout_live_preset_content);

        // Selects the first tab before any click listeners exist; this needs at least one title
        // child and one content child.
        setItemSelected(0, true);
        initTitleSelect();
        initContent();
    }

    protected void setLayoutParams(View vg) {
        ViewGroup.LayoutParams params = vg.getLayoutParams();
        params.height = mRootView.findViewById(R.id.layout_dual_live_ptz).getHeight();
        vg.setLayoutParams(params);
        vg.setBackgroundResource(R.color.white);
    }

    private void initTitleSelect() {
        for (int i = 0; i < layoutTitle.getChildCount(); i++) {
            final int position = i;
            ((ViewGroup) layoutTitle.getChildAt(i)).setOnClickListener(view -> {
                for (int i1 = 0; i1 < layoutTitle.getChildCount(); i1++) {
                    setItemSelected(i1, false);
                }
                setItemSelected(position, true);
            });
        }
    }

    /**
     * Each title item must hold its label at child 0 and an indicator at child 1. Selecting a tab
     * makes its label selected and bold, and shows both its indicator and the content panel at the
     * same index.
     */
    protected void setItemSelected(int position, boolean isSel) {
        ViewGroup item = (ViewGroup) layoutTitle.getChildAt(position);
        TextView tvTitle = (TextView) item.getChildAt(0);
        View view = item.getChildAt(1);
        tvTitle.setSelected(isSel);
        tvTitle.getPaint().setFakeBoldText(isSel);
        UIUtils.setVisibility(view, isSel);
        UIUtils.setVisibility((ViewGroup) layoutContent.getChildAt(position), isSel);
    }

    protected void initContent() {
        ViewGroup vgContentSet = (ViewGroup) layoutContent.getChildAt(0);
        AiotLivePresetSet livePresetSet = new AiotLivePresetSet(mRootView, vgContentSet, db, this);
        // The callback reads mLivePresetUse only when it fires, so it uses the use controller
        // created below, not the value at this point.
        livePresetSet.setOnAddPresetCallback(presetPoint -> {
            mLivePresetUse.addPreset(presetPoint);
        });
        livePresetSet.init();
        ViewGroup vgContentUse = (ViewGroup) layoutContent.getChildAt(1);
        mLivePresetUse = new AiotLivePresetUse(mRootView, vgContentUse, db, this);
        mLivePresetUse.init();

        // The advanced panel is content child 2, so the layout needs at least three content
        // children.
        ViewGroup vgContentAdvanced = (ViewGroup) layoutContent.getChildAt(2);
        AiotLivePresetAdvanced livePresetAdvanced = new AiotLivePresetAdvanced(mRootView, vgContentAdvanced, db, this);
        livePresetAdvanced.setOnAddPresetCallback(presetPoint -> {
            mLivePresetUse.addPreset(presetPoint);
        });
        livePresetAdvanced.init();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popwindow_live_preset;
    }
}

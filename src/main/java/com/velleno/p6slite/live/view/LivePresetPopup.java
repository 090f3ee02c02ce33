/*
 * Builds the PTZ preset-point popup: a row of title tabs over a content area whose children are
 * the set, use and advanced panels, each driven by its own controller sharing one DatabaseManager.
 * Clicking a tab highlights it and shows the content child at the same index. Presets added from
 * the set or advanced panel are forwarded to the use panel. While the popup is shown, a direction
 * control is shown on the monitor view and hidden again on dismiss.
 */
package com.velleno.p6slite.live.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.controller.LiveScreenAdapt;
import com.velleno.p6slite.live.controller.ptz.LiveDirectionOnMonitor;
import com.velleno.p6slite.live.controller.ptz.LivePresetAdvanced;
import com.velleno.p6slite.live.controller.ptz.LivePresetSet;
import com.velleno.p6slite.live.controller.ptz.LivePresetUse;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.UIUtils;

/**
 * <p> 描述 云台-预置点</p>
 */
public class LivePresetPopup extends BasePopupWindow {
    protected View mRootView;

    protected ViewGroup layoutTitle;
    protected ViewGroup layoutContent;
    
    /**
     * A single instance, created in the constructor, is passed to all three preset controllers.
     */
    public DatabaseManager db;

    protected LivePresetUse mLivePresetUse;

    private LiveDirectionOnMonitor mLiveDirectionOnMonitor;


    public LivePresetPopup(View rootView) {
        super(rootView.getContext(), rootView);
        mRootView = rootView;
        db = new DatabaseManager(mContext);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Hides the base popup title because this layout draws its own tab row.
        showBaseTitle(View.GONE);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.layout_live_preset_popup);
        setLayoutParams(viewGroup);

        layoutTitle = (ViewGroup) findViewById(R.id.preset_point_title_layout);
        layoutContent = (ViewGroup) findViewById(R.id.layout_live_preset_content);

        // Runs before the click listeners are attached, so tab 0 starts selected. Only the tab 0
        // pair is made visible here; other content children keep the visibility set in the layout.
        setItemSelected(0, true);
        initTitleSelect();

        initContent();
    }

    /**
     * 当前popup高度
     */
    protected void setLayoutParams(View viewGroup) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // Height comes from LiveScreenAdapt for the current context rather than from a fixed dp
        // value.
        layoutParams.height = LiveScreenAdapt.getWindowHeight(mContext);
        viewGroup.setLayoutParams(layoutParams);
        viewGroup.setBackgroundResource(R.drawable.bg_top_corner_18dp);
    }

    /**
     * 初始化顶部标题
     */
    private void initTitleSelect() {
        for (int i = 0; i < this.layoutTitle.getChildCount(); i++) {
            // Copied into a local variable so the lambda captures this iteration's index.
            int index = i;
            ((ViewGroup) this.layoutTitle.getChildAt(i)).setOnClickListener(v -> {
                // Clears every tab and its content before showing the clicked one, so exactly one
                // pair ends up selected.
                for (int j = 0; j < this.layoutTitle.getChildCount(); j++) {
                    this.setItemSelected(j, false);
                }
                this.setItemSelected(index, true);
            });
        }
    }

    /**
     * 设置选中位置
     */
    protected void setItemSelected(int index, boolean show) {
        // Each title child must hold a TextView at child 0 and an indicator view at child 1.
        // layoutContent must have a child at the same index, which is the panel toggled with it.
        ViewGroup item = (ViewGroup) this.layoutTitle.getChildAt(index);
        TextView textView = (TextView) item.getChildAt(0);
        View view = item.getChildAt(1);
        textView.setSelected(show);
        // Fake bold is applied through the Paint, so the selected tab's text is bolded without
        // changing its typeface.
        textView.getPaint().setFakeBoldText(show);
        UIUtils.setVisibility(view, show);
        UIUtils.setVisibility((ViewGroup) this.layoutContent.getChildAt(index), show);

    }

    /**
     * 初始化数据item
     */
    protected void initContent() {
        // Child order is fixed: 0 is the set panel, 1 the use panel, 2 the advanced panel,
        // matching the tab order.
        ViewGroup set = (ViewGroup) this.layoutContent.getChildAt(0);
        LivePresetSet livePresetSet = new LivePresetSet(mRootView, set, db, this);
        // The lambda reads mLivePresetUse when it runs, not when it is created. The field is
        // assigned a few lines below, so it is non-null once initContent has finished.
        livePresetSet.setOnAddPresetCallback(presetPoint -> {
            mLivePresetUse.addPreset(presetPoint);
        });
        livePresetSet.init();

        ViewGroup use = (ViewGroup) this.layoutContent.getChildAt(1);
        this.mLivePresetUse = new LivePresetUse(mRootView, use, db, this);
        this.mLivePresetUse.init();

        ViewGroup advanced = (ViewGroup) this.layoutContent.getChildAt(2);
        LivePresetAdvanced livePresetAdvanced = new LivePresetAdvanced(mRootView, advanced, db, this);
        // Like the set panel, the advanced panel sends new presets to the use panel so its list
        // stays current.
        livePresetAdvanced.setOnAddPresetCallback(presetPoint -> {
            mLivePresetUse.addPreset(presetPoint);
        });
        livePresetAdvanced.init();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popwindow_live_preset;
    }

    @Override
    public void show() {
        super.show();
        showPtzDirection(true);
    }

    /**
     * dismiss popup前回调
     */
    @Override
    protected void onDismissPopup() {
        super.onDismissPopup();
        showPtzDirection(false);
    }

    /**
     * Creates and initialises the monitor direction control lazily on the first call, then reuses
     * it. A dismiss before any show would create it only to hide it.
     */
    protected void showPtzDirection(boolean isShow) {
        if (mLiveDirectionOnMonitor == null) {
            mLiveDirectionOnMonitor = new LiveDirectionOnMonitor(mRootView);
            mLiveDirectionOnMonitor.init();
        }
        mLiveDirectionOnMonitor.show(isShow);
    }
}

/*
 * Adds the linear-layout quality label and button to the live video quality switcher. initPortrait
 * wires both quality buttons to the shared click handler and applies the current selection index
 * to portrait and landscape; setPortraitSelect then copies the chosen name into the linear label.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.AiotLiveVideoQuality;

/**
 * 线性列表和田字模式监控直播 切换清晰度
 */
public class LinearAndGridAiotLiveVideoQuality extends AiotLiveVideoQuality {

    /**
     * 直播清晰度TextView
     */
    protected TextView tvLinearQuality;
    /**
     * 清晰度按钮
     */
    protected View btnLinearQuality;

    public LinearAndGridAiotLiveVideoQuality(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        tvLinearQuality = (TextView) findViewById(R.id.tv_live_linear_quality);
        btnLinearQuality = (View) findViewById(R.id.btn_live_linear_quality);
    }

    @Override
    protected void initPortrait() {
        // Both buttons go through click() with the view that was pressed, so either one opens the
        // same quality choice.
        btnQuality.setOnClickListener(view -> click(btnQuality));
        btnLinearQuality.setOnClickListener(view -> click(btnLinearQuality));
        int selIndex = getSelIndex();
        this.setPortraitSelect(selIndex);
        this.setLandSelect(selIndex);
    }

    @Override
    protected void setPortraitSelect(int selIndex) {
        super.setPortraitSelect(selIndex);
        // Only indexes 0 to 2 update the linear label; any other index leaves its text unchanged.
        // Example: selIndex 1 shows mQualityNameList.get(1), so the list must hold at least two
        // names.
        if (selIndex == 0) {
            tvLinearQuality.setText(mQualityNameList.get(0));
        }

        if (selIndex == 1) {
            tvLinearQuality.setText(mQualityNameList.get(1));
        }

        if (selIndex == 2) {
            tvLinearQuality.setText(mQualityNameList.get(2));
        }
    }
}

/*
 * Adapts the shared live video-quality controller to a three-view layout, with its own quality
 * button and label. Portrait setup wires the button and pushes the current selection to both the
 * portrait and landscape displays. After the base class applies a quality, the same quality is
 * also sent once more through the quality command.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveVideoQuality;

public class FakerLiveVideoQuality extends LiveVideoQuality {

    private View btnQuality;
    private TextView tvQuality;

    public FakerLiveVideoQuality(View rootView, LiveFuncAdapter adapter) {
        super(rootView, adapter);
    }

    @Override
    protected void initView() {
        super.initView();
        btnQuality = findViewById(R.id.btn_three_quality);
        tvQuality = (TextView) findViewById(R.id.tv_three_quality);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void initPortrait() {
        // Portrait setup also refreshes the landscape selection, so both displays start from the
        // same getSelIndex value.
        btnQuality.setOnClickListener(v -> click(btnQuality));
        int selIndex = getSelIndex();
        setPortraitSelect(selIndex);
        setLandSelect(selIndex);
    }

    @Override
    protected void setPortraitSelect(int selIndex) {
        // The selection index maps to names in reverse: index 2 shows name 0, 1 shows 1, and 0
        // shows 2. Any other value leaves the label unchanged.
        if (selIndex == 2) {
            tvQuality.setText(mQualityNameList.get(0));
        }
        if (selIndex == 1) {
            tvQuality.setText(mQualityNameList.get(1));
        }
        if (selIndex == 0) {
            tvQuality.setText(mQualityNameList.get(2));
        }
    }

    @Override
    protected void setVideoQuality(int selIndex, int quality) {
        super.setVideoQuality(selIndex, quality);
        // Sends the quality again with the fixed value 1 and the quality as text, so quality 3 is
        // passed as "3".
        mCmdVideoQuality.setQuality(mDid, 1, quality + "", null);
    }

}

/*
 * Adapts the base video-quality control to a layout whose quality button and label are
 * btn_three_quality and tv_three_quality. The label uses the quality names in reverse order of the
 * selected index. Each quality change is also sent on two extra channels after the base handling.
 */
package com.velleno.p6slite.live.five.controller.faker;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveVideoQuality;

public class FakerFiveLiveVideoQuality extends LiveVideoQuality {
    public FakerFiveLiveVideoQuality(View rootView, LiveFuncAdapter funcAdapter) {
        super(rootView, funcAdapter);
    }

    @Override
    protected void initView() {
        super.initView();
        btnQuality = findViewById(R.id.btn_three_quality);
        tvQuality = findViewById(R.id.tv_three_quality);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void initPortrait() {
        btnQuality.setOnClickListener(view-> click(btnQuality));

        // The same index drives both the portrait label and the landscape selection, so they start
        // in agreement.
        int index = getSelIndex();
        setPortraitSelect(index);
        setLandSelect(index);
    }


    @Override
    protected void setPortraitSelect(int index) {
        // Selected index and name list run in opposite orders. Index 0 shows
        // mQualityNameList.get(2), and index 2 shows get(0). Any other index leaves the label text
        // unchanged.
        if(index == 2){
            tvQuality.setText(mQualityNameList.get(0));
        }
        if(index == 1){
            tvQuality.setText(mQualityNameList.get(1));
        }
        if(index == 0){
            tvQuality.setText(mQualityNameList.get(2));
        }
    }

    /**
     * Both are assigned in initView and stay null until then.
     */
    private View btnQuality;
    private TextView tvQuality;

    @Override
    protected void setVideoQuality(int index, int quality) {
        super.setVideoQuality(index,quality);
        // Sends the quality as a decimal string, so quality 3 becomes "3", once for channel 1 and
        // once for channel 2.
        mCmdVideoQuality.setQuality(mDid, 1, "" + quality, null);
        mCmdVideoQuality.setQuality(mDid, 2, "" + quality, null);
    }

}

/*
 * Adds four monitor name labels to the faker triocular overlay helper, along with layout rules for
 * the small view in three-screen mode and in landscape 16:9. onViewChange flips isMonitorSwitch on
 * every call and alternates between two label sets. changeSmallWhenThree and restoreSmall both
 * reset the small content to full width at the top margin mInitHeight, and differ only in the
 * height they apply. setLand169 lays out the small and large landscape views according to the
 * channel the large monitor currently shows.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.view.View;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularOverlayViewHelper;

public class LowPowerTriocularOverlayViewHelper extends FakerTriocularOverlayViewHelper {

    /**
     * False at first, so the first onViewChange applies the first label set.
     */
    private boolean isMonitorSwitch = false;
    protected TextView tvMonitorName1;
    protected TextView tvMonitorName2;
    protected TextView tvMonitorName3;
    protected TextView tvMonitorName4;

    public LowPowerTriocularOverlayViewHelper(View rootView) {
        super(rootView);

        tvMonitorName1 = rootView.findViewById(R.id.live_monitor_view_name1);
        tvMonitorName2 = rootView.findViewById(R.id.live_monitor_view_name2);
        tvMonitorName3 = rootView.findViewById(R.id.live_monitor_view_name3);
        tvMonitorName4 = rootView.findViewById(R.id.live_monitor_view_name4);

    }

    @Override
    protected void switchMonitorData() {
        super.switchMonitorData();
    }

    private void setLandLarge169(boolean full) {
        if (full) {
            LayoutParams layoutParams = (LayoutParams) mViewLandLargeContent.getLayoutParams();
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            mViewLandLargeContent.setLayoutParams(layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) mViewLandLargeContent.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            // Half of a 16:9 height at full width; for mScreenWidth 1920 this is 1080 / 2 = 540.
            layoutParams.height = mScreenWidth * 9 / 16 / 2;
            mViewLandLargeContent.setLayoutParams(layoutParams);
        }
    }

    protected void setLand169() {
        // With channel 1 in the large monitor, the small view becomes mScreenWidth / mRate wide
        // with a 16:9 height, shifted right by its own width. For example, 1920 / 3 gives 640x360.
        // mSmallLeft grows by that width on each such call.
        if (mMonitorLarge.getMchannel() == 1) {
            LayoutParams smallLayoutParams = (LayoutParams) mViewSmallContent.getLayoutParams();
            int smallViewWidth = mScreenWidth / mRate;
            smallLayoutParams.height = smallViewWidth * 9 / 16;
            smallLayoutParams.width = smallViewWidth;
            smallLayoutParams.topMargin = mSmallTop;
            smallLayoutParams.leftMargin = mSmallLeft + smallViewWidth;
            mViewSmallContent.setLayoutParams(smallLayoutParams);

            // Stored so the recorded small geometry matches the params just applied.
            mSmallWidth = smallLayoutParams.width;
            mSmallHeight = smallLayoutParams.height;
            mSmallLeft += smallViewWidth;

            setLandLarge169(false);
        } else {
            initSmallViewParams(mViewSmallContent);
            setLandLarge169(true);
        }
    }

    @Override
    protected void changeSmallWhenThree() {
        LayoutParams layoutParams = (LayoutParams) mViewSmallContent.getLayoutParams();
        // The height and top margin both equal mInitHeight, so the small view sits directly under
        // the large view as a row of equal height.
        layoutParams.height = mInitHeight;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = mInitHeight;
        layoutParams.leftMargin = 0;

        mViewSmallContent.setLayoutParams(layoutParams);
    }

    protected void restoreSmall() {
        LayoutParams layoutParams = (LayoutParams) mViewSmallContent.getLayoutParams();
        layoutParams.height = mSmallInitHeight;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = mInitHeight;
        layoutParams.leftMargin = 0;
        mViewSmallContent.setLayoutParams(layoutParams);
    }

    @Override
    protected void onViewChange() {
        super.onViewChange();
        // The old value picks the label set, and the flag is flipped before the labels are
        // applied.
        boolean wasSwitched = isMonitorSwitch;
        isMonitorSwitch = !isMonitorSwitch;

        if (!wasSwitched) {
            tvMonitorName1.setText(R.string.panoramic_gun_machine);
            tvMonitorName2.setText(R.string.panoramic_gun_machine);
            tvMonitorName3.setText(R.string.tracking_ball_machine);
            tvMonitorName1.setVisibility(View.VISIBLE);
            tvMonitorName2.setVisibility(View.VISIBLE);
            tvMonitorName3.setVisibility(View.VISIBLE);
            tvMonitorName4.setVisibility(View.GONE);
        } else {
            tvMonitorName1.setText(R.string.tracking_ball_machine);
            tvMonitorName3.setText(R.string.panoramic_gun_machine);
            tvMonitorName4.setText(R.string.panoramic_gun_machine);

            tvMonitorName1.setVisibility(View.VISIBLE);
            tvMonitorName2.setVisibility(View.GONE);
            tvMonitorName3.setVisibility(View.VISIBLE);
            tvMonitorName4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeToThreeScreen(boolean isThreeScreen) {
        super.changeToThreeScreen(isThreeScreen);
        // After the parent's layout runs, the small view is reset to its initial height when
        // leaving three-screen mode.
        if (!isThreeScreen) {
            restoreSmall();
        }

    }

    @Override
    protected void initSmallViewParams(View mViewSmallContent) {
        super.initSmallViewParams(mViewSmallContent);
    }
}

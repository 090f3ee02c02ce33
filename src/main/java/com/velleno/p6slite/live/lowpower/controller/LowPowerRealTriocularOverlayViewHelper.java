/*
 * Swaps the channels shown by the large and small monitors and moves channel 2 between the faker
 * views, and switches the three-screen layout on and off. switchMonitorData re-registers both AV
 * listeners under their swapped channels. Channel 2 then follows whichever faker pairs with the
 * large monitor's new channel, before onViewChange and the external listener run.
 * changeToThreeScreen hands channel 2 from the small faker to the three-screen monitor and back.
 * It sizes that monitor to a 16:9 row and collapses the content area when the screen leaves too
 * little room below three rows.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class LowPowerRealTriocularOverlayViewHelper extends LowPowerTriocularOverlayViewHelper {

    public LowPowerRealTriocularOverlayViewHelper(View rootView) {
        super(rootView);
    }

    @Override
    protected void switchMonitorData() {
        int mainChannel = mMonitorLarge.mchannel;
        int spareChannel = mMonitorSmall.mchannel;
        // Each listener is unregistered under its old channel before setMchannel changes it, and
        // then registered under the new one; the two channels trade places.
        DevicesManage.getInstance().unregAVListener(mDid, mainChannel, mMonitorLarge);
        DevicesManage.getInstance().unregAVListener(mDid, spareChannel, mMonitorSmall);
        mMonitorLarge.setMchannel(spareChannel);
        mMonitorSmall.setMchannel(mainChannel);
        DevicesManage.getInstance().regAVListener(mDid, spareChannel, mMonitorLarge);
        DevicesManage.getInstance().regAVListener(mDid, mainChannel, mMonitorSmall);

        // If the large monitor now shows channel 1, channel 2 is registered on the large faker and
        // the small faker is unregistered and hidden; otherwise the reverse.
        if (mMonitorLarge.getMchannel() == 1) {
            tvMonitorName3.setText(mContext.getString(R.string.tracking_ball_machine));
            tvMonitorName1.setText(mContext.getString(R.string.panoramic_gun_machine));
            mMonitorLargeFaker.setMchannel(2);
            DevicesManage.getInstance().unregAVListener(mDid, 2, mMonitorSmallFaker);
            DevicesManage.getInstance().regAVListener(mDid, 2, mMonitorLargeFaker);

            mViewLargeFaker.setVisibility(View.VISIBLE);
            mMonitorLargeFaker.setVisibility(View.VISIBLE);
            mViewSmallFaker.setVisibility(View.GONE);
            mMonitorSmallFaker.setVisibility(View.GONE);
        } else {
            tvMonitorName1.setText(mContext.getString(R.string.tracking_ball_machine));
            tvMonitorName3.setText(mContext.getString(R.string.panoramic_gun_machine));
            mMonitorSmallFaker.setMchannel(2);
            DevicesManage.getInstance().unregAVListener(mDid, 2, mMonitorLargeFaker);
            DevicesManage.getInstance().regAVListener(mDid, 2, mMonitorSmallFaker);

            mViewLargeFaker.setVisibility(View.GONE);
            mMonitorLargeFaker.setVisibility(View.GONE);
            mViewSmallFaker.setVisibility(View.VISIBLE);
            mMonitorSmallFaker.setVisibility(View.VISIBLE);
        }
        // Internal view updates run before the external listener is told, so the listener sees the
        // updated labels.
        onViewChange();
        if (onViewChangeListener != null) {
            onViewChangeListener.onViewChange();
        }
    }

    @Override
    public void changeToThreeScreen(boolean isThreeScreen) {
        // Each live row is 16:9 of the screen width. For example, a 1080x1920 screen gives
        // 1080*9/16 = 607 per row, and three rows take 1821. That leaves 99 px, below 100dp (300
        // px at density 3), so the collapsed layout is used.
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        int liveScreenHeight = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        int heightDiff = screenHeight - liveScreenHeight * 3;
        int collapseHeight = ScreenUtils.dip2px(mContext, 100);

        if (isThreeScreen) {
            // Channel 2 moves from the small faker to the three-screen monitor; the small faker is
            // set to -1 so it carries no channel.
            DevicesManage.getInstance().unregAVListener(mDid, 2, mMonitorSmallFaker);
            mMonitorSmallFaker.setMchannel(-1);
            DevicesManage.getInstance().regAVListener(mDid, 2, mMonitorThreeFaker.getMonitor());
            mMonitorThreeFaker.getMonitor().setMchannel(2);

            UIUtils.setVisibility(mViewSmallFaker, false);
            UIUtils.setVisibility(mMonitorSmallFaker, false);
            UIUtils.setVisibility(btnLandscape, false);
            UIUtils.setVisibility(layoutPortView, false);
            UIUtils.setVisibility(mMonitorThreeFaker, true);
            UIUtils.setVisibility(mMonitorThreeFaker.getMonitor(), true);
            UIUtils.setVisibility(rlThreeBtn, true);

            changeSmallWhenThree();

            // Collapsed mode hides the content area, gives it the collapse height, shows the
            // collapse button, and sets isThreeCollapse before showThreeCollapse runs.
            if (heightDiff < collapseHeight) {
                UIUtils.setVisibility(mThreeLayoutContent, false);
                LayoutParams layoutParams = (LayoutParams) mMonitorThreeFaker.getLayoutParams();
                layoutParams.height = liveScreenHeight;
                mMonitorThreeFaker.setLayoutParams(layoutParams);

                LayoutParams threeContentLayoutParams = (LayoutParams) mThreeLayoutContent
                        .getLayoutParams();
                threeContentLayoutParams.height = collapseHeight;
                threeContentLayoutParams.addRule(RelativeLayout.BELOW, -1);
                mThreeLayoutContent.setLayoutParams(threeContentLayoutParams);

                UIUtils.setVisibility(btnThreeCollapse, true);
                UIUtils.setVisibility(mThreeLayoutContent, false);
                isThreeCollapse = true;
                showThreeCollapse();
            } else {
                LayoutParams layoutParams = (LayoutParams) mMonitorThreeFaker.getLayoutParams();
                layoutParams.height = liveScreenHeight;
                mMonitorThreeFaker.setLayoutParams(layoutParams);
                UIUtils.setVisibility(btnThreeCollapse, false);
                UIUtils.setVisibility(mThreeLayoutContent, true);
            }
        } else {
            // The reverse of the step above: the three-screen monitor drops to -1 and channel 2
            // returns to the small faker.
            mMonitorThreeFaker.getMonitor().setMchannel(-1);
            mMonitorSmallFaker.setMchannel(2);
            DevicesManage.getInstance().unregAVListener(mDid, 2, mMonitorThreeFaker.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, 2, mMonitorSmallFaker);

            UIUtils.setVisibility(rlThreeBtn, false);

            UIUtils.setVisibility(mViewSmallFaker, true);
            UIUtils.setVisibility(mMonitorSmallFaker, true);
            UIUtils.setVisibility(btnLandscape, true);
            UIUtils.setVisibility(layoutPortView, true);
            UIUtils.setVisibility(mMonitorThreeFaker, false);
            UIUtils.setVisibility(mMonitorThreeFaker.getMonitor(), false);
            UIUtils.setVisibility(mThreeLayoutContent, false);
            // This override does not call super, so this call is what restores the small view when
            // leaving three-screen mode here.
            restoreSmall();
        }
        // Listeners are told about both directions, after the layout has changed.
        if (onViewChangeListener != null) {
            onViewChangeListener.onChangeThreeScreen(isThreeScreen);
        }
    }
}

/*
 * Routes an AOV triocular device's video channels to the live-screen monitors through
 * DevicesManage AV listeners. Channel 0 feeds one unclipped monitor, while channels 10002 and
 * 10003 feed a pair of monitors clipped to the right and left halves. switchMonitorData uses
 * isReverse to swap whether the large or the small pair shows the split picture.
 * changeToThreeScreen moves channel 10003 between the small faker monitor and the three-screen
 * monitor and sizes the three-screen layout. Each move unregisters a monitor from its old channel
 * before registering it on the new one.
 */
package com.velleno.p6slite.live.lowpower.controller.faker;

import android.view.View;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularOverlayViewHelper;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class FakerAOVTriocularOverlayViewHelper extends FakerTriocularOverlayViewHelper {


    public FakerAOVTriocularOverlayViewHelper(View rootView) {
        super(rootView);
        // The five monitor name labels are hidden after super has bound the views.
        rootView.findViewById(R.id.live_monitor_view_name1).setVisibility(View.GONE);
        rootView.findViewById(R.id.live_monitor_view_name2).setVisibility(View.GONE);
        rootView.findViewById(R.id.live_monitor_view_name3).setVisibility(View.GONE);
        rootView.findViewById(R.id.live_monitor_view_name4).setVisibility(View.GONE);
        rootView.findViewById(R.id.live_monitor_view_name5).setVisibility(View.GONE);
    }

    /**
     * Empty override, so switchMonitorData's own onViewChange call does nothing here and only the
     * external listener reacts.
     */
    @Override
    protected void onViewChange() {
    }

    @Override
    protected void switchMonitorData() {
        // In the reversed state the large pair shows 10002 on the right and 10003 on the left, and
        // the small monitor takes channel 0. The old registrations are dropped first so no monitor
        // keeps frames from its previous channel.
        if (isReverse) {
            //SDK换数据
            DevicesManage.getInstance().unregAVListener(mDid, 0, mMonitorLarge);
            DevicesManage.getInstance().unregAVListener(mDid, 10002, mMonitorSmall);
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorSmallFaker);
            mMonitorLarge.setMchannel(10002);
            mMonitorLarge.setClip("right");
            mMonitorLarge.setFakerChannel(0);
            DevicesManage.getInstance().regAVListener(mDid, 10002, mMonitorLarge);

            mMonitorLargeFaker.setMchannel(10003);
            mMonitorLargeFaker.setClip("left");
            mMonitorLargeFaker.setFakerChannel(0);
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorLargeFaker);

            // The small monitor becomes unclipped on channel 0, with faker channel -1 and an empty
            // clip. Its faker partner is reset to -1 and left unregistered.
            mMonitorSmall.setMchannel(0);
            mMonitorSmall.setFakerChannel(-1);
            mMonitorSmall.setClip("");
            DevicesManage.getInstance().regAVListener(mDid, 0, mMonitorSmall);
            mMonitorSmallFaker.setMchannel(-1);
            mMonitorSmallFaker.setClip("");
            mMonitorSmallFaker.setFakerChannel(-1);

            //隐藏双屏的画面
            mViewLargeFaker.setVisibility(View.VISIBLE);
            // Only the large faker view is shown in this state, and the small faker view and
            // monitor are hidden.
            mMonitorLargeFaker.setVisibility(View.VISIBLE);
            mViewSmallFaker.setVisibility(View.GONE);
            mMonitorSmallFaker.setVisibility(View.GONE);
        } else {
            //SDK换数据
            DevicesManage.getInstance().unregAVListener(mDid, 10002, mMonitorLarge);
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorLargeFaker);
            DevicesManage.getInstance().unregAVListener(mDid, 0, mMonitorSmall);
            // In the normal state the large monitor shows channel 0 unclipped, and the small pair
            // takes 10002 right and 10003 left, mirroring the reversed branch.
            mMonitorLarge.setMchannel(0);
            mMonitorLarge.setClip("");
            mMonitorLarge.setFakerChannel(-1);
            DevicesManage.getInstance().regAVListener(mDid, 0, mMonitorLarge);
            mMonitorLargeFaker.setMchannel(-1);
            mMonitorLargeFaker.setClip("");
            mMonitorLargeFaker.setFakerChannel(-1);

            mMonitorSmall.setMchannel(10002);
            mMonitorSmall.setFakerChannel(0);
            mMonitorSmall.setClip("right");

            DevicesManage.getInstance().regAVListener(mDid, 10002, mMonitorSmall);
            mMonitorSmallFaker.setMchannel(10003);
            mMonitorSmallFaker.setFakerChannel(0);
            mMonitorSmallFaker.setClip("left");
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorSmallFaker);

            //显示三目的画面
            mViewLargeFaker.setVisibility(View.GONE);
            mMonitorLargeFaker.setVisibility(View.GONE);
            mViewSmallFaker.setVisibility(View.VISIBLE);
            mMonitorSmallFaker.setVisibility(View.VISIBLE);
        }

        // Runs after either branch so the external listener sees the final channel and visibility
        // setup.
        onViewChange();
        if (onViewChangeListener != null) {
            onViewChangeListener.onViewChange();
        }
    }

    @Override
    public void changeToThreeScreen(boolean isThreeScreen) {
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // Each portrait pane is 16:9 at full width. For example, a width of 1080 gives 1080*9/16 =
        // 607 by integer division.
        int threePortHeight = screenWidth * 9 / 16;
        // This is the height left after three panes. For example, 2340 - 3*607 = 519.
        int differHeight = screenHeight - threePortHeight * 3;
        int functionHeight = ScreenUtils.dip2px(mContext, 100);

        // The listener is told about the switch before channels and layout change.
        if (onViewChangeListener != null) {
            onViewChangeListener.onChangeThreeScreen(isThreeScreen);
        }

        if (isThreeScreen) {
            // Channel 10003 moves from the small faker monitor to the three-screen monitor. The
            // small one is unregistered and reset first so the stream has one destination.
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorSmallFaker);
            mMonitorSmallFaker.setFakerChannel(-1);
            mMonitorSmallFaker.setMchannel(-1);
            mMonitorSmallFaker.setClip("");

            mMonitorThreeFaker.getMonitor().setMchannel(0);
            mMonitorThreeFaker.getMonitor().setClip("left");
            mMonitorThreeFaker.getMonitor().setFakerChannel(10003);
            //重新注册大窗三目画面
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorThreeFaker.getMonitor());

            UIUtils.setVisibility(mViewSmallFaker, false);
            UIUtils.setVisibility(mMonitorSmallFaker, false);
            UIUtils.setVisibility(btnLandscape, false);
            UIUtils.setVisibility(layoutPortView, false);
            UIUtils.setVisibility(mMonitorThreeFaker, true);
            UIUtils.setVisibility(rlThreeBtn, true);
            // Collapse when the leftover height cannot fit the 100dp function area. At density 3
            // that is 300px, so 519 left does not collapse, while a 1920 screen leaves 1920 - 1821
            // = 99 and does.
            if (differHeight < functionHeight) {
                //需要折叠
                UIUtils.setVisibility(mThreeLayoutContent, false);

                // The three-screen monitor gets one pane height.
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mMonitorThreeFaker.getLayoutParams();
                layoutParams3.height = threePortHeight;
                mMonitorThreeFaker.setLayoutParams(layoutParams3);

                // The function area is fixed at functionHeight, and its BELOW rule is cleared with
                // NO_ID so it no longer anchors under another view.
                RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) mThreeLayoutContent.getLayoutParams();
                layoutParams4.height = functionHeight;
                layoutParams4.addRule(RelativeLayout.BELOW, RelativeLayout.NO_ID);
                mThreeLayoutContent.setLayoutParams(layoutParams4);

                // The collapse button is shown, and isThreeCollapse is set before
                // showThreeCollapse runs.
                UIUtils.setVisibility(btnThreeCollapse, true);
                UIUtils.setVisibility(mThreeLayoutContent, false);
                isThreeCollapse = true;
                showThreeCollapse();
            } else {
                //不需要折叠
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mMonitorThreeFaker.getLayoutParams();
                layoutParams3.height = threePortHeight;
                mMonitorThreeFaker.setLayoutParams(layoutParams3);

                // With enough room, the function area stays visible and no collapse button is
                // shown.
                UIUtils.setVisibility(btnThreeCollapse, false);
                UIUtils.setVisibility(mThreeLayoutContent, true);
            }

        } else {
            //恢复显示三目的画面
            DevicesManage.getInstance().unregAVListener(mDid, 10003, mMonitorThreeFaker.getMonitor());
            // Leaving three-screen returns channel 10003 to the small faker monitor with the left
            // clip, the same settings the normal state of switchMonitorData uses.
            mMonitorSmallFaker.setFakerChannel(0);
            mMonitorSmallFaker.setMchannel(10003);
            mMonitorSmallFaker.setClip("left");

            // The three-screen monitor is reset to channel -1 with no clip after its listener is
            // removed.
            mMonitorThreeFaker.getMonitor().setMchannel(-1);
            mMonitorThreeFaker.getMonitor().setClip("");
            mMonitorThreeFaker.getMonitor().setFakerChannel(-1);
            //恢复双屏
            DevicesManage.getInstance().regAVListener(mDid, 10003, mMonitorSmallFaker);

            // The dual-screen views and landscape button come back, and the three-screen views and
            // function area are hidden. The layout heights set on entry are not changed here.
            UIUtils.setVisibility(mViewSmallFaker, true);
            UIUtils.setVisibility(mMonitorSmallFaker, true);
            UIUtils.setVisibility(btnLandscape, true);
            UIUtils.setVisibility(layoutPortView, true);
            UIUtils.setVisibility(mMonitorThreeFaker, false);
            UIUtils.setVisibility(mThreeLayoutContent, false);
            UIUtils.setVisibility(rlThreeBtn, false);
        }
    }
}

/*
 * Three-lens live screen for low-power devices, using real device channels. The upper, lower and
 * third monitors are bound to channels 0, 1 and 2. The faker upper and lower players are created
 * with channel -1. The third-view layout is sized from the screen height, and the capture,
 * recorder and overlay helper are swapped for real-triocular versions. After a re-login it reopens
 * every player in normal or reverse mode and binds the monitors to the device's AV listeners
 * again.
 */
package com.velleno.p6slite.live.lowpower;

import android.view.View;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.controller.LiveRecord;
import com.velleno.p6slite.live.lowpower.controller.LowPowerRealTriocularLiveCapture;
import com.velleno.p6slite.live.lowpower.controller.LowPowerRealTriocularOverlayViewHelper;
import com.velleno.p6slite.live.three.controller.LowPowerRealTriocularLiveRecord;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularOverlayViewHelper;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;

public class LowPowerRealTriocularLiveActivity extends LowPowerTriocularLiveActivity {

    @Override
    protected void initMonitorDefaultImage() {
        // Default placeholder images are keyed by channel index 0, 1 and 2 for the upper, lower
        // and third monitors.
        monitorUtils = new MonitorUtils();
        monitorUtils.setDefaultMonitorImage(mMonitorView,mDid,0);
        monitorUtils.setDefaultMonitorImage(mMonitorViewDown,mDid,1);
        monitorUtils.setDefaultMonitorImage(mMonitorViewThreeFaker,mDid,2);
    }

    @Override
    protected FakerTriocularOverlayViewHelper getTriocularHelper(View rootView) {
        return new LowPowerRealTriocularOverlayViewHelper(rootView);
    }

    @Override
    protected void showThreeWhenLoad() {
        EasyMonitorView viewFakerDown = findViewById(R.id.live_monitor_view_down_faker);
        Monitor monitorFakerDown = viewFakerDown.getMonitor();
        EasyMonitorView monitorViewThree = findViewById(R.id.live_monitor_view_three);
        View bottomView = findViewById(R.id.live_bottom_layout);
        View threeBtnView = findViewById(R.id.rl_three_btn);
        View threeView = findViewById(R.id.rl_three);
        View btnThreeCollapse = findViewById(R.id.btn_three_collapse);
        View threeCollapseImg = findViewById(R.id.img_three_collapse);
        //小屏模式预览控件高度
        int defaultH = (ScreenUtils.getScreenWidth(mContext) * 9) / 16;
        // The minimum height the third panel needs, converted from 100dp to pixels.
        int defaultThreeH = ScreenUtils.dip2px(mContext, 100);
        UIUtils.setVisibility(viewFakerDown, false);
        UIUtils.setVisibility(monitorFakerDown, false);
        UIUtils.setVisibility(btnLandscape, false);
        UIUtils.setVisibility(bottomView, false);
        UIUtils.setVisibility(monitorViewThree, true);
        UIUtils.setVisibility(threeBtnView, true);
        // Tests whether three 16:9 previews leave too little room. With height 2340 and defaultH
        // 607, 2340 - 1821 leaves 519 px. If 100dp converts to more than that, the collapsible
        // layout below is used.
        if (ScreenUtils.getScreenHeight(mContext) - 3 * defaultH < defaultThreeH) {
            UIUtils.setVisibility(threeView, false);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewThree.getLayoutParams();
            // The third monitor gets the same 16:9 height as the other previews.
            layoutParams.height = defaultH;
            monitorViewThree.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) threeView.getLayoutParams();
            // The third panel is given the fixed 100dp height.
            lp.height = defaultThreeH;
            lp.addRule(RelativeLayout.BELOW, -1);
            threeView.setLayoutParams(lp);
            UIUtils.setVisibility(btnThreeCollapse, true);
            UIUtils.setVisibility(threeView, false);
            UIUtils.setVisibility(threeView, true);
            // The collapse image starts selected and the collapse button is shown.
            threeCollapseImg.setSelected(true);
            RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) threeBtnView.getLayoutParams();
            // Dropping bottom alignment lets the button row follow the layout instead of sticking
            // to the screen bottom.
            btnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            threeBtnView.setLayoutParams(btnLayoutParams);
        }
        else {
            // Enough room: the third monitor keeps its 16:9 height, the panel is shown in full and
            // the collapse button is hidden.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorViewThree.getLayoutParams();
            layoutParams.height = defaultH;
            monitorViewThree.setLayoutParams(layoutParams);
            UIUtils.setVisibility(btnThreeCollapse, false);
            UIUtils.setVisibility(threeView, true);
        }
    }

    @Override
    protected void initLiveCapture() {
        mLiveCapture = new LowPowerRealTriocularLiveCapture(mRootView);
        mLiveCapture.init();
    }

    @Override
    protected void setLiveCaptureLand(boolean land) {
        // The cast assumes mLiveCapture came from initLiveCapture. Any other capture type would
        // throw ClassCastException.
        if (mLiveCapture != null) {
            ((LowPowerRealTriocularLiveCapture) mLiveCapture).setLand(land);
        }
    }

    @Override
    protected void initControllerAfterCap(View itemView) {
        super.initControllerAfterCap(itemView);
        if (mTriocularHelper != null) {
            // Once the base setup after capabilities is done, the overlay helper switches to the
            // three-screen view.
            mTriocularHelper.changeToThreeScreen(true);
        }
    }

    @Override
    protected void initPlayerUpFaker() {
        // Faker players get channel -1, while the lower and third players use real channels 1 and
        // 2.
        mLivePlayerFaker = new LivePlayer(mRootView,mMonitorViewFaker,-1);
        mLivePlayerFaker.init();
    }

    @Override
    protected void initPlayerDown() {
        mLivePlayerDown = new LivePlayer(mRootView,mMonitorViewDown,1);
        mLivePlayerDown.init();
    }

    @Override
    protected void initPlayerDownFaker() {
        mLivePlayerDownFaker = new LivePlayer(mRootView,mMonitorViewDownFaker,-1);
        mLivePlayerDownFaker.init();
    }

    @Override
    protected void initPlayerThreeFaker() {
        mLivePlayerThreeFaker = new LivePlayer(mRootView,mMonitorViewThreeFaker,2);
        mLivePlayerThreeFaker.init();
    }

    /**
     * Empty override: the base step that sets the third faker monitor's channel does not run here.
     */
    @Override
    protected void setThreeFakerMonitorChannel() {
    }

    /**
     * Empty override: OSD updates from the faker path are ignored.
     */
    @Override
    protected void updateFakerOsd(String xml) {
    }

    @Override
    protected LiveRecord getLiveRecord(View rootView) {
        // mFakerTriocularThreeController must already exist here, since its adapter is passed to
        // the recorder.
        return new LowPowerRealTriocularLiveRecord(rootView,mFakerTriocularThreeController.getAdapter());
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        // Registers this activity again for mDid under channel value 10000, then turns audio off.
        DevicesManage.getInstance().regAVListener(mDid, 10000, this);
        if (mLiveAudio != null) {
            mLiveAudio.openAudio(false);
        }
        // In reverse mode each existing player reopens its reverse stream. Every monitor is then
        // registered again by its own channel, except the upper monitor, which is registered on
        // channel 1.
        if (mTriocularHelper != null && mTriocularHelper.isReverse) {
            if (mLivePlayer != null) {
                mLivePlayer.openReverseStream();
            }
            if (mLivePlayerFaker != null) {
                mLivePlayerFaker.openReverseStream();
            }
            if (mLivePlayerDown != null) {
                mLivePlayerDown.openReverseStream();
            }
            if (mLivePlayerDownFaker != null) {
                mLivePlayerDownFaker.openReverseStream();
            }
            if (mLivePlayerThreeFaker != null) {
                mLivePlayerThreeFaker.openReverseStream();
            }
            DevicesManage.getInstance().regAVListener(mDid, 1, mMonitorView.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, mMonitorViewFaker.getMonitor().mchannel, mMonitorViewFaker.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, mMonitorViewDown.getMonitor().mchannel, mMonitorViewDown.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, mMonitorViewDownFaker.getMonitor().mchannel, mMonitorViewDownFaker.getMonitor());
            DevicesManage.getInstance().regAVListener(mDid, mMonitorViewThreeFaker.getMonitor().mchannel, mMonitorViewThreeFaker.getMonitor());
        }
        else {
            // In normal mode every existing player reopens its standard stream.
            if (mLivePlayer != null) {
                mLivePlayer.openStream();
            }
            if (mLivePlayerFaker != null) {
                mLivePlayerFaker.openStream();
            }
            if (mLivePlayerDown != null) {
                mLivePlayerDown.openStream();
            }
            if (mLivePlayerDownFaker != null) {
                mLivePlayerDownFaker.openStream();
            }
            if (mLivePlayerThreeFaker != null) {
                mLivePlayerThreeFaker.openStream();
            }
            // In three-screen mode, the listener on the third faker monitor's channel is moved
            // from the lower faker monitor to the third monitor, so that channel's frames reach
            // the third view.
            if (mTriocularHelper != null && mTriocularHelper.checkIsThree()) {
                DevicesManage.getInstance().unregAVListener(mDid, mMonitorViewThreeFaker.getMonitor().mchannel, mMonitorViewDownFaker.getMonitor());
                DevicesManage.getInstance().regAVListener(mDid, mMonitorViewThreeFaker.getMonitor().mchannel, mMonitorViewThreeFaker.getMonitor());
            }
        }
    }
}

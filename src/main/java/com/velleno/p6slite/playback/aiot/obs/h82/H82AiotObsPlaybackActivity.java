/*
 * Adapts the dual-channel OBS playback screen for the H82 activity. It sets a custom status bar,
 * hides the common title, uses its own other-view helper and loads the activity_playback_obs_cctv
 * layout. setUpView runs the parent setup first, then stretches the portrait playback button row
 * to full width, with a height that depends on the app language.
 */
package com.velleno.p6slite.playback.aiot.obs.h82;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.playback.aiot.obs.controller.H82AiotObsPlaybackOtherViewFuc;
import com.velleno.p6slite.playback.aiot.obs.dual.DualAiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackOtherViewFuc;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class H82AiotObsPlaybackActivity extends DualAiotObsPlaybackActivity {
    @Override
    protected void initTitle() {
        DisplayUtil.setDefaultDisplay(this);
        // The status bar takes the same color as the root background set two lines below, so the
        // title area reads as one block.
        ImmersionBar.with(this).statusBarColor(R.color.liveview_title_bg).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.white).init();
        hideCommonTitle();
        setRootBackground(R.color.liveview_title_bg);
    }

    @Override
    protected AiotPlaybackOtherViewFuc getOtherViewFuc() {
        return new H82AiotObsPlaybackOtherViewFuc(mRootView);
    }

    @Override
    public void setUpView() {
        super.setUpView();
        View playBackBtnLayout = findViewById(R.id.fl_portait).findViewById(R.id.playback_show_btn_layout);
        // The cast requires the button row's parent to be a LinearLayout. The height is 60 dp for
        // Simplified Chinese and 72 dp otherwise, converted to pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playBackBtnLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        if (LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            params.height = ScreenUtils.dip2px(this, 60);
        } else {
            params.height = ScreenUtils.dip2px(this, 72);
        }
        playBackBtnLayout.setLayoutParams(params);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_playback_obs_cctv;
    }
}

/*
 * OBS playback screen for CCTV devices, built on AiotObsPlaybackActivity with its own layout,
 * title styling, bottom controls and button-bar height. When the bottom controls ask to change
 * player, it releases the timeline and the player. It then opens PlaybackActivity for the same
 * device id and finishes itself without a transition animation.
 */
package com.velleno.p6slite.playback;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.playback.aiot.obs.AiotObsPlaybackActivity;
import com.velleno.p6slite.playback.callback.OnOtherViewCallback;
import com.velleno.p6slite.playback.controller.CCTVPlaybackOtherViewFuc;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class CCTVObsPlaybackActivity extends AiotObsPlaybackActivity {

    @Override
    protected void initTitle() {
        // The status bar takes the live-view title color and the common title is hidden, so the
        // root background is painted the same color.
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.liveview_title_bg)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.white)
                .init();
        hideCommonTitle();
        setRootBackground(R.color.liveview_title_bg);
    }

    @Override
    protected void portrait() {
        super.portrait();
        // On API 35 and above the root background is set again. Status bar icons are switched to
        // light colors so they stay readable on the dark title color.
        if (Build.VERSION.SDK_INT >= 35) {
            setRootBackground(R.color.liveview_title_bg);
            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(false);
        }
    }

    @Override
    protected void initOtherViewFuc() {
        // Replaces the inherited bottom-view helper with the CCTV variant; init runs before the
        // callback is attached.
        mOtherViewFuc = new CCTVPlaybackOtherViewFuc(mRootView);
        mOtherViewFuc.init();
        mOtherViewFuc.setCallback(new OnOtherViewCallback() {
            @Override
            public void onChangePlayer(boolean isObs) {
                // The activity is marked released first, and then the timeline and player are
                // released before the new screen starts.
                isRelease = true;
                if (mTimeLineFuc != null) {
                    mTimeLineFuc.release();
                }
                if (getPlayer() != null) {
                    getPlayer().release();
                }
                // The replacement screen receives only the device id. CLEAR_TOP drops activities
                // above an existing PlaybackActivity, and finish() removes this one, so the user
                // does not return here with Back.
                Intent intent = new Intent(mContext, PlaybackActivity.class);
                intent.putExtra("did", mDid);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 999);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Runs after the helper is set up and hides the record-type selection on this screen.
        hideRecordType();
    }

    @Override
    public void setUpView() {
        super.setUpView();

        // Runs after super.setUpView() has built the views. The portrait container must hold
        // playback_show_btn_layout, and its params must be LinearLayout.LayoutParams, or the cast
        // below throws.
        View parentView = findViewById(R.id.fl_portait);
        View showBtnLayout = parentView.findViewById(R.id.playback_show_btn_layout);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) showBtnLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The button bar is 60 dp tall in Simplified Chinese and 72 dp otherwise;
        // ScreenUtils.dip2px converts each value to pixels for this screen's density.
        if (LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            params.height = ScreenUtils.dip2px(this, 60.0F);
        } else {
            params.height = ScreenUtils.dip2px(this, 72.0F);
        }
        showBtnLayout.setLayoutParams(params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playback_obs_cctv;
    }
}

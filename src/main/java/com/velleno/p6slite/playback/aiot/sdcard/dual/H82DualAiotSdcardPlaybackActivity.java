/*
 * Adapts the dual-camera playback screen to its own layout. It uses a colored immersive status bar
 * without the common title, the CCTV-style extra view functions, its own timeline and player, and
 * a taller button row whose height depends on the display language. A seek on the timeline goes
 * straight to the player while a loading dialog shows. Callers can fetch a channel's record list
 * through the activity.
 */
package com.velleno.p6slite.playback.aiot.sdcard.dual;

import android.view.View;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackOtherViewFuc;
import com.velleno.p6slite.playback.aiot.sdcard.dual.controller.H82DualAiotPlaybackTimeLine;
import com.velleno.p6slite.playback.aiot.sdcard.dual.controller.H82DualAiotSDCardPlayer;
import com.velleno.p6slite.playback.callback.OnPlaybackTimeLineCallback;
import com.velleno.p6slite.playback.controller.CCTVPlaybackOtherViewFuc;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class H82DualAiotSdcardPlaybackActivity extends DualAiotSdcardPlaybackActivity {
    @Override
    protected void initTitle() {
        // The status bar uses the live-view title color with automatic dark-mode font, and the
        // root background is set to the same color.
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
    protected int getLayoutId() {
        return R.layout.activity_playback_aiot_dual_h82;
    }

    @Override
    protected AiotPlaybackOtherViewFuc getOtherViewFuc() {
        return new CCTVPlaybackOtherViewFuc(mRootView);
    }

    @Override
    protected void initTimeLineFunc() {
        mTimeLineFuc = new H82DualAiotPlaybackTimeLine(mRootView);
        mTimeLineFuc.init();
        mTimeLineFuc.setCallback(new OnPlaybackTimeLineCallback() {
            @Override
            public void onPlaybackSeek(long playbackTime, boolean startTime) {
                showCommonDialog();
                middleTimeLong = playbackTime;
                if (getPlayer() != null) {
                    getPlayer().seek(playbackTime);
                }
                if (mTimeLineFuc != null) {
                    mTimeLineFuc.setSeek(true);
                }
            }

            @Override
            public void onTimeLineUpdate(long updateTime) {

            }
        });
    }

    @Override
    protected void createSdcardPlayer() {
        // Replaces the parent's dual player with the H82 variant; as in the parent, the callback
        // is set before init.
        mPlayer = new H82DualAiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }


    /**
     * Returns null whenever the current player is not the H82 player, for example before
     * createSdcardPlayer has run.
     */
    public List<RemoteFile> getChannelRecordList(int channel) {
        if (mPlayer instanceof H82DualAiotSDCardPlayer) {
            return ((H82DualAiotSDCardPlayer) mPlayer).getChannelRecordList(channel);
        }
        return null;
    }

    @Override
    public void setUpView() {
        super.setUpView();
        // The row is looked up inside the fl_portait container. Its layout params must be
        // LinearLayout params, or the cast throws ClassCastException.
        View playback_show_btn_layout = findViewById(R.id.fl_portait).findViewById(R.id.playback_show_btn_layout);
        LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) playback_show_btn_layout.getLayoutParams();
        btnLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Simplified Chinese gets 60dp and every other language 72dp, converted to pixels for the
        // screen density. The width always fills the parent.
        if (LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            btnLayoutParams.height = ScreenUtils.dip2px(this, 60.0F);
        } else {
            btnLayoutParams.height = ScreenUtils.dip2px(this, 72.0F);
        }
        playback_show_btn_layout.setLayoutParams(btnLayoutParams);
    }
}

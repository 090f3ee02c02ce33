/*
 * Wires the playback screen's full-screen and back buttons to the hosting activity's orientation
 * and finish calls.
 */
package com.velleno.p6slite.playback.controller;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;

public class PlaybackOtherViewController extends BasePlaybackController {

    private ImageView ivFullScreen;
    private ImageView ivBack, ivLandBack;

    public PlaybackOtherViewController(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel) {
        super(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
    }

    @Override
    public void initView() {
        ivFullScreen = findViewById(R.id.img_full_screen);
        ivBack = findViewById(R.id.btn_back);
        ivLandBack = findViewById(R.id.btn_land_back);
    }

    @Override
    public void initData() {
        // Full screen is refused with a toast while recording and ignored while not playing; only
        // after both checks does it switch the activity to landscape. Nothing happens without a
        // playback activity.
        ivFullScreen.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }

            if (!isPlaying()) {
                return;
            }

            if (mPlaybackActivity != null) {
                mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            }
        });

        // The portrait back button closes the activity, while the landscape back button only
        // returns the screen to portrait.
        ivBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.finish();
            }
        });
        ivLandBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
        });
    }
}

/*
 * Wires the full-screen, back and landscape-back buttons of the playback screen. Full screen
 * switches the activity to landscape only while playback is running and not recording. Back
 * finishes the activity, and landscape back returns it to portrait. Each action is skipped when
 * mPlaybackActivity is null.
 */
package com.velleno.p6slite.playback.four.controller;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;

public class FourPlaybackOtherViewController extends BaseFourPlaybackController {

    private ImageView ivFullScreen;
    private ImageView ivBack;
    private ImageView ivLandBack;

    public FourPlaybackOtherViewController(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel) {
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
        ivFullScreen.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }

            // When not playing, the click does nothing and shows no message.
            if (isPlaying()) {
                if (mPlaybackActivity != null) {
                    mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        ivBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.finish();
            }
        });

        ivLandBack.setOnClickListener(v -> {
            if (mPlaybackActivity != null) {
                mPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

}

/*
 * Toggle-style two-way talk for the dual live screen. Once audio permission is granted, each tap
 * starts or stops talking and then refreshes the label from isSpeak. The portrait and landscape
 * speak icons are animated together and reset together.
 */
package com.velleno.p6slite.live.dual.controller;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveSpeakFullDuplex;
import com.velleno.p6slite.utils.PermissionUtils;

public class DualLiveSpeakFullDuplex extends LiveSpeakFullDuplex {

    protected TextView tvSpeak;

    public DualLiveSpeakFullDuplex(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        tvSpeak = findViewById(R.id.dual_live_speak_btn);
        setSpeakSel();
    }

    protected void setSpeakSel() {
        // The label mirrors the current isSpeak, so it has to be called again after anything that
        // changes it.
        if (!isSpeak) {
            tvSpeak.setText(R.string.click_to_speak);
        } else {
            tvSpeak.setText(R.string.click_to_finish_speak);
        }
    }

    @Override
    public void clickSpeak() {
        // Requires mContext to be a FragmentActivity; any other context makes this cast throw.
        FragmentActivity activity = (FragmentActivity) mContext;
        if (!PermissionUtils.hasAudioPermission(activity)) {
            // Jumping to the main screen is blocked while the permission prompt may show. The
            // callback re-enables it whether permission was granted or not.
            setCanJumpMain(false);
        }
        PermissionUtils.checkAudioPermission(activity, granted -> {
            setCanJumpMain(true);
            if (granted) {
                if (!isSpeak) {//开始对讲
                    startSpeak();
                } else {//暂停对讲
                    stopSpeak();
                }
                // The label is refreshed only when permission was granted.
                setSpeakSel();
            }
        });
    }

    @Override
    protected void startAnim() {
        ivSpeak.setImageResource(R.drawable.anim_live_speak_full_duplex);
        mAnimation = (AnimationDrawable) ivSpeak.getDrawable();
        mAnimation.start();

        ivSpeakLand.setImageResource(R.drawable.anim_dual_live_speak_full_duplex);
        mAnimationLand = (AnimationDrawable) ivSpeakLand.getDrawable();
        mAnimationLand.start();
    }

    @Override
    protected void stopAnim() {
        ivSpeak.setImageResource(R.drawable.ic_live_speak_unsel);
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
            // Rewinds the stopped animation to its first frame.
            mAnimation.selectDrawable(0);
        }

        ivSpeakLand.setImageResource(R.drawable.ic_dual_live_speak_land_unsel);
        if (mAnimationLand != null && mAnimationLand.isRunning()) {
            mAnimationLand.stop();
            mAnimationLand.selectDrawable(0);
        }
    }


    @Override
    public void release() {
        super.release();
        // Refreshes the label so it matches isSpeak as super.release leaves it.
        setSpeakSel();
    }

}

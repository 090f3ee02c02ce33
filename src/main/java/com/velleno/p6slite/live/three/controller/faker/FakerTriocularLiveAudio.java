/*
 * Adapts the shared live-audio controller to a three-view layout. It binds a sound icon for each
 * of the portrait, landscape and three-view layouts. It routes the three-view audio button to the
 * base clickSound. When audio is opened or closed, all three icons are switched together, either
 * animated or static.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAudio;
import com.velleno.p6slite.utils.AccessUtils;

public class FakerTriocularLiveAudio extends LiveAudio {


    protected ImageView iv_sound_land;
    protected ImageView iv_sound;
    protected ImageView iv_sound_three;

    public FakerTriocularLiveAudio(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_sound = (ImageView) findViewById(R.id.iv_sound);
        iv_sound_land = (ImageView) findViewById(R.id.land_iv_sound);
        iv_sound_three = (ImageView) findViewById(R.id.iv_three_sound);
    }

    @Override
    public void initData() {
        super.initData();
        // Access is checked once, when initData runs, and the lambda captures that result. A later
        // change in access is not seen until initData runs again.
        final boolean hasAudioAccess = AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        findViewById(R.id.btn_three_audio).setOnClickListener(v -> {
            clickSound(hasAudioAccess);
        });

    }


    @Override
    public void openAudio(boolean isOpen) {
        super.openAudio(isOpen);
        // Each icon is given an animated drawable first and then started. The casts depend on
        // these resources being AnimationDrawables.
        if (isOpen) {
            iv_sound_land.setImageResource(R.drawable.anim_dual_live_sound_land);
            iv_sound.setImageResource(R.drawable.anim_dual_live_sound);
            iv_sound_three.setImageResource(R.drawable.anim_dual_live_sound);

            ((AnimationDrawable) iv_sound.getDrawable()).start();
            ((AnimationDrawable) iv_sound_land.getDrawable()).start();
            ((AnimationDrawable) iv_sound_three.getDrawable()).start();
        } else {
            // When closed, the portrait icon gets a fixed image, while the landscape and
            // three-view icons share one selector drawable.
            iv_sound.setImageResource(R.mipmap.dual_live_sound_close);

            iv_sound_land.setImageResource(R.drawable.dual_live_audio_selector_land);
            iv_sound_three.setImageResource(R.drawable.dual_live_audio_selector_land);
        }
    }
}

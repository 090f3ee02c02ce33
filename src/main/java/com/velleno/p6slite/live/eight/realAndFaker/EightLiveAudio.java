/*
 * Adds portrait and landscape sound icons to the parent audio control. openAudio switches both
 * icons to animated drawables when audio opens and to static icons when it closes. setClickable
 * enables or disables both audio buttons and resets the icons. The icon views are looked up in
 * initView, so both methods rely on it having run.
 */
package com.velleno.p6slite.live.eight.realAndFaker;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAudio;

public class EightLiveAudio extends LiveAudio {

    protected ImageView iv_sound;
    protected ImageView iv_sound_land;

    public EightLiveAudio(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_sound = (ImageView) findViewById(R.id.iv_sound);
        iv_sound_land = (ImageView) findViewById(R.id.land_iv_sound);
    }

    @Override
    public void openAudio(boolean open) {
        // The parent handles the audio itself first; this method only updates the icons.
        super.openAudio(open);
        if (open) {
            // The casts to AnimationDrawable that follow need these resources to be animation
            // drawables; both animations are started.
            iv_sound_land.setImageResource(R.drawable.anim_dual_live_sound_land);
            iv_sound.setImageResource(R.drawable.anim_dual_live_sound);
            ((AnimationDrawable)iv_sound.getDrawable()).start();
            ((AnimationDrawable)iv_sound_land.getDrawable()).start();
        } else {
            iv_sound.setImageResource(R.mipmap.dual_live_sound_close);
            iv_sound_land.setImageResource(R.drawable.dual_live_audio_selector_land);
        }
    }

    /**
     * Either way the icons are reset to a closed image, so after this call audio appears closed;
     * disabled buttons get a separate set of images.
     */
    public void setClickable(boolean enable) {
        if (enable) {
            ivAudio.setEnabled(true);
            iv_sound.setImageResource(R.mipmap.dual_live_sound_close);
            ivAudioLand.setEnabled(true);
            iv_sound_land.setImageResource(R.drawable.dual_live_audio_selector_land);
        } else {
            ivAudio.setEnabled(false);
            iv_sound.setImageResource(R.mipmap.four_live_sound_close);
            ivAudioLand.setEnabled(false);
            iv_sound_land.setImageResource(R.mipmap.four_live_sound_close_land_change);
        }

    }
}

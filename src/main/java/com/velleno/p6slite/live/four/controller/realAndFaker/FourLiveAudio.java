/*
 * Audio control for the four-pane live view that mirrors the sound state onto three icons:
 * portrait, landscape and the three-pane button. When audio opens, openAudio swaps in animated
 * drawables and starts them; when it closes, it sets static close images. setClickable enables or
 * disables the inherited audio buttons and shows the matching closed icon.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAudio;
import com.velleno.p6slite.utils.AccessUtils;

public class FourLiveAudio extends LiveAudio {

    protected ImageView iv_sound;
    protected ImageView iv_sound_land;
    protected ImageView iv_sound_three;

    public FourLiveAudio(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_sound = (ImageView)findViewById(R.id.iv_sound);
        iv_sound_land = (ImageView)findViewById(R.id.land_iv_sound);
        iv_sound_three = (ImageView)findViewById(R.id.iv_three_sound);
    }

    @Override
    public void initData() {
        super.initData();

        // Access is read once here and captured by the listener. A later change is not seen until
        // initData runs again.
        final boolean accessAudio = AccessUtils.hasAudioAccess(mContext, mDeviceInfo);
        findViewById(R.id.btn_three_audio).setOnClickListener(view -> clickSound(accessAudio));
    }

    @Override
    public void openAudio(boolean isOpen) {
        super.openAudio(isOpen);
        if (isOpen) {
            // The drawables are set before getDrawable is cast, because the cast to
            // AnimationDrawable relies on these resources.
            iv_sound_land.setImageResource(R.drawable.anim_dual_live_sound_land);
            iv_sound.setImageResource(R.drawable.anim_dual_live_sound);
            iv_sound_three.setImageResource(R.drawable.anim_dual_live_sound);

            ((AnimationDrawable)iv_sound.getDrawable()).start();
            ((AnimationDrawable)iv_sound_land.getDrawable()).start();
            ((AnimationDrawable)iv_sound_three.getDrawable()).start();
        } else {
            iv_sound.setImageResource(R.mipmap.dual_live_sound_close);
            iv_sound_land.setImageResource(R.drawable.dual_live_audio_selector_land);
            iv_sound_three.setImageResource(R.drawable.dual_live_audio_selector_land);
        }
    }

    /**
     * Only the portrait and landscape icons change here; iv_sound_three keeps whatever image it
     * had. Enabling restores the same close images that openAudio(false) uses.
     */
    public void setClickable(boolean clickable) {
        if (clickable) {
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

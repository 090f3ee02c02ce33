/*
 * Keeps the portrait and landscape sound icons in step with the audio state. The constructor looks
 * up both icons from the given root view. Each openAudio call runs the base behavior first, then
 * sets both icons to the open or closed image.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAudio;

public class CCTVLiveAudio extends LiveAudio {

    public CCTVLiveAudio(View activity) {
        super(activity);
        iv_sound = activity.findViewById(R.id.iv_sound);
        iv_sound_land = activity.findViewById(R.id.land_iv_sound);
    }

    protected ImageView iv_sound, iv_sound_land;

    @Override
    public void openAudio(boolean open) {
        super.openAudio(open);
        if (open) {
            iv_sound_land.setImageResource(R.mipmap.preview_land_sound_open);
            iv_sound.setImageResource(R.mipmap.preview_sound_open);
        }else {
            iv_sound.setImageResource(R.mipmap.preview_sound_close);
            iv_sound_land.setImageResource(R.mipmap.preview_land_sound_close);
        }
    }
}

/*
 * Binds the talk and sound controls of the four-view live screen. initView finds the landscape
 * speak, monitor and audio views, and initData wires the landscape speak icon to the inherited
 * touch listener. setSpeakView does the same for a portrait function item whose icon and label it
 * stores. The audio overrides swap the sound icons between a static closed image and a running
 * frame animation.
 */
package com.velleno.p6slite.live.four.controller;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveSpeak;

public class FourLiveSpeak extends LiveSpeak {

    protected TextView tvSpeak;

    public FourLiveSpeak(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        ivSpeakLand = (ImageView) findViewById(R.id.land_iv_speak);
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
        ivAudio = findViewById(R.id.btn_live_audio);
        ivAudioLand = (ImageView) findViewById(R.id.land_iv_sound);
    }

    @Override
    public void initData() {
        ivSpeakLand.setOnTouchListener(mTouchListener);
    }

    /**
     * Must be called with the item that holds the func icon and text; ivSpeak is assigned only
     * here, not in initView.
     */
    public void setSpeakView(ViewGroup vgSpeak){
        ivSpeak = (ImageView) vgSpeak.findViewById(R.id.item_live_func_icon);
        tvSpeak = (TextView) vgSpeak.findViewById(R.id.item_live_func_text);
        vgSpeak.setOnTouchListener(mTouchListener);
    }

    @Override
    protected void closeAudio() {
        // Icons change only while isAudioOpen() reports true, and each view is skipped when
        // absent.
        if (isAudioOpen()){
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null){
                ImageView ivSound = (ImageView) ivAudio.findViewById(R.id.iv_sound);
                ivSound.setImageResource(R.mipmap.dual_live_sound_close);
            }
            if (ivAudioLand != null){
                ivAudioLand.setImageResource(R.drawable.dual_live_audio_selector_land);
            }
        }
    }

    @Override
    protected void openAudio() {
        if (isAudioOpen()){
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null){
                ImageView ivSound = (ImageView) ivAudio.findViewById(R.id.iv_sound);
                ivSound.setImageResource(R.drawable.anim_dual_live_sound);
                // The cast relies on the drawable being an animation list; start begins its frame
                // loop, and the landscape icon below follows the same steps.
                AnimationDrawable anim = (AnimationDrawable) ivSound.getDrawable();
                anim.start();
            }
            if (ivAudioLand != null){
                ivAudioLand.setImageResource(R.drawable.anim_dual_live_sound_land);
                AnimationDrawable anim = (AnimationDrawable) ivAudioLand.getDrawable();
                anim.start();
            }
        }
    }
}

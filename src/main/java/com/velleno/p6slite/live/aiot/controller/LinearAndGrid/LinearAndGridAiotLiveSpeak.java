/*
 * Keeps the sound icons of the linear-list and grid live views in step with the audio state
 * inherited from AiotLiveSpeak. initView adds the linear audio button to the views the base class
 * finds, and closeAudio and openAudio then repaint up to three icons: the portrait sound image,
 * the linear sound image through its selected state, and the landscape image.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.AiotLiveSpeak;

/**
 * 线性列表和田字模式监控直播 喊话
 */
public class LinearAndGridAiotLiveSpeak extends AiotLiveSpeak {
    /**
     * 音频按钮
     */
    protected View ivLinearAudio;

    public LinearAndGridAiotLiveSpeak(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        // The linear button is looked up from the same root, so the audio methods can reach its
        // iv_linear_sound child; if the lookup fails the field stays null and they skip it.
        ivLinearAudio = findViewById(R.id.btn_live_linear_audio);
    }

    @Override
    protected void closeAudio() {
        // Icons change only while isAudioOpen() returns true; when it is false this call leaves
        // every icon as it was.
        if (isAudioOpen()){
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null){
                ((ImageView)ivAudio.findViewById(R.id.iv_sound)).setImageResource(R.mipmap.preview_sound_close);
            }
            if (ivLinearAudio != null && ivLinearAudio.findViewById(R.id.iv_linear_sound) != null){
                ((ImageView)ivLinearAudio.findViewById(R.id.iv_linear_sound)).setSelected(false);
            }
            if(ivAudioLand != null){
                ivAudioLand.setImageResource(R.mipmap.preview_land_sound_close);
            }
        }
    }

    @Override
    protected  void  openAudio(){
        if (isAudioOpen()){
            if (ivAudio != null && ivAudio.findViewById(R.id.iv_sound) != null){
                ((ImageView)ivAudio.findViewById(R.id.iv_sound)).setImageResource(R.mipmap.preview_sound_open);
            }
            if (ivLinearAudio != null && ivLinearAudio.findViewById(R.id.iv_linear_sound) != null){
                ((ImageView)ivLinearAudio.findViewById(R.id.iv_linear_sound)).setSelected(true);
            }
            if(ivAudioLand != null){
                ivAudioLand.setImageResource(R.mipmap.preview_land_sound_open);
            }
        }
    }
}

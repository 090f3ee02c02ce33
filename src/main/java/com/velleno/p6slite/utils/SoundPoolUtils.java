/*
 * Loads a sound resource into a MediaPlayer on a background thread in initVoice; play_voice starts
 * it only once that thread has set the field, and before that it plays nothing.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.velleno.p6slite.R;

public class SoundPoolUtils {
    private MediaPlayer mediaPlayer;

    public SoundPoolUtils(){

    }
    public void play_voice(){
        if(mediaPlayer!=null){
            mediaPlayer.start();
        }
    }

    public void initVoice(Context context){
        new Thread(()-> {
            mediaPlayer = MediaPlayer.create(context, R.raw.di);
        }).start();
    }
}

/*
 * Plays a raw PCM file through a single AudioTrack as 16-bit mono at 8000 Hz. Each PlayRecord
 * overload reads the whole file into memory, writes it to the track in one call, then stops the
 * track, and the isPlay flag makes a call that arrives during playback return at once. The track
 * is created on first play and reused afterwards. The no-file overload reads reverseme.pcm, the
 * same path that AudioRecorderManager writes its raw capture to. stopPlay stops and releases the
 * track, and pause drops any queued data.
 */
package com.velleno.p6slite.utils.audiocontrol;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class AudioPlayer {

    /**
     * Created lazily by the first PlayRecord call and shared by both overloads, stopPlay and
     * pause.
     */
    private AudioTrack audioTrack;
    /**
     * Set before reading and cleared on success or failure, so a failed play does not block later
     * calls.
     */
    private boolean isPlay=false;

    //开始播放
    public void PlayRecord(Context context) {
        if (isPlay){
            return;
        }
        // Same folder and name that AudioRecorderManager.startCapture fills with raw microphone
        // PCM.
        File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.pcm");
        // File length sizes the buffer, so the whole clip is held in memory; a missing file has
        // length 0.
        int musicLength=(int)(file.length());
        byte[] music=new byte[musicLength];
        Log.i("dev_","music length"+music.length);
        try{
            isPlay=true;
            FileInputStream fis=new FileInputStream(file);
            BufferedInputStream bis=new BufferedInputStream(fis);
            DataInputStream dis=new DataInputStream(bis);
            int i=0;
            // Copies byte by byte until the stream reports nothing left; i stays within music as
            // long as the file does not grow after length was taken.
            while(dis.available()>0){
                music[i]=dis.readByte();
                i++;
            }
            dis.close();
            if (audioTrack == null) {
                // Format must match the recorder's 8000 Hz 16-bit mono, or the audio plays at the
                // wrong speed or pitch; the buffer is twice the file size, e.g. 32000 bytes for a
                // 16000-byte file.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,2*musicLength,AudioTrack.MODE_STREAM);
            }
            audioTrack.play();

            // In stream mode this write blocks while data is queued; 16000 bytes is 8000 samples,
            // about one second at 8000 Hz.
            audioTrack.write(music, 0, musicLength);
            audioTrack.stop();

            isPlay=false;
        }catch(Throwable t){
            isPlay=false;
            Log.e("TAG","播放失败");
        }
    }
    public void PlayRecord(Context context, File file) {
        if (isPlay){
            return;
        }
        int musicLength=(int)(file.length());
        byte[] music=new byte[musicLength];
        Log.i("dev_","music length"+music.length);
        try{
            isPlay=true;
            FileInputStream fis=new FileInputStream(file);
            BufferedInputStream bis=new BufferedInputStream(fis);
            DataInputStream dis=new DataInputStream(bis);
            int i=0;
            while(dis.available()>0){
                music[i]=dis.readByte();
                i++;
            }
            dis.close();
            if (audioTrack == null) {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        2*musicLength,
                        AudioTrack.MODE_STREAM);
            }
            audioTrack.play();

            audioTrack.write(music, 0, musicLength);
            audioTrack.stop();

            isPlay=false;
        }catch(Throwable t){
            isPlay=false;
            Log.e("TAG","播放失败");
        }
    }

    //停止播放
    public void stopPlay() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
        }
    }
    public void pause(){
        if (audioTrack !=null){
            // flush discards data written but not yet played; it does not stop the track.
            audioTrack.flush();
        }
    }

}

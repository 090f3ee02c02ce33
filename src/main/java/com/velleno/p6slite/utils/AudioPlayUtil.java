/*
 * Plays one local audio file at a time through a single static MediaPlayer. Every public method is
 * synchronized on the class, so the shared player field is swapped as one step. playSound first
 * releases any earlier player. reset is the one place that releases the player and nulls the
 * field; it is used before each new playback, after errors and by stop.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 试听本地录制/合成的音频文件（同一时间只播放一个）
 */
public class AudioPlayUtil {
    private static final String TAG = "AudioPlayUtil";
    private static MediaPlayer mediaPlayer;

    /**
     * 播放音频文件，播放完成回调 listener
     */
    public static synchronized void playSound(Context context, String filePath, MediaPlayer.OnCompletionListener listener) {
        // Releasing the previous player here is what makes a new file stop the old one.
        reset();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.e(TAG, "play error what=" + what + " extra=" + extra);
                    reset();
                    // Returning true marks the error as handled, so MediaPlayer does not then call
                    // the completion listener.
                    return true;
                }
            });
            // prepare() blocks the calling thread until the file is ready. Any failure jumps to
            // the catch, which releases the half-built player.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "playSound " + filePath + ": " + e.getMessage());
            reset();
        }
    }

    public static synchronized boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static synchronized void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public static synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                // stop() throws in the idle or error state. This is ignored because the player is
                // released right after.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        reset();
    }

    /**
     * 释放播放器
     */
    public static synchronized void reset() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }
}

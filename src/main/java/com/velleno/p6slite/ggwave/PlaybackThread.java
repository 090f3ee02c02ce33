/*
 * Plays one array of 16-bit mono PCM at 16000 Hz through an AudioTrack on its own thread,
 * reporting position and end to a PlaybackListener. startPlayback runs play on a new thread; play
 * builds the track, sets the periodic and end-marker notifications, then writes the samples in
 * chunks while mShouldContinue holds. mThread being non-null is both the playing state and the
 * guard against a second start.
 */
package com.velleno.p6slite.ggwave;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class PlaybackThread {
    /**
     * Samples per second for the track and for turning the playback head into milliseconds.
     */
    static final int SAMPLE_RATE = 16000;

    private boolean mShouldContinue;

    //采样点数据
    private ShortBuffer mSamples;

    //采样点数
    private int mNumSamples;

    //播放线程
    private Thread mThread;

    private PlaybackListener mListener;
    private AudioTrack audioTrack;
    private static final String LOG_TAG = PlaybackThread.class.getSimpleName();

    public PlaybackThread(short[] data, PlaybackListener listener) {
        mSamples = ShortBuffer.wrap(data);
        mNumSamples = data.length;
        mListener = listener;
    }

    public boolean playing() {
        return mThread != null;
    }

    /**
     * Returns at once while mThread is set, so a second call does not start a second writer over
     * the same buffer.
     */
    public void startPlayback() {
        if (mThread != null) {
            return;
        }

        mShouldContinue = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
        mThread.start();
    }

    public void stopPlayback() {
        Thread thread = mThread;
        if (thread == null) {
            return;
        }
        try {
            thread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the flag ends the write loop after its current write, and play then releases
        // the track; clearing mThread lets playing report false and startPlayback run again.
        mShouldContinue = false;
        mThread = null;
    }


    private void play() {
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int audioConfig = AudioFormat.ENCODING_PCM_16BIT;


        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, channelConfig, audioConfig);

        if (bufferSize != AudioTrack.ERROR) {

        }

        // The buffer size argument is in bytes, so 16 * 1024 bytes hold 8192 16-bit samples.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SAMPLE_RATE,
                channelConfig,
                audioConfig,
                16 * 1024,
                AudioTrack.MODE_STREAM);


        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

            @Override
            public void onPeriodicNotification(AudioTrack track) {

                if (mListener != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

                    // Head position counts frames, one sample each in mono: 8000 frames give 8000
                    // * 1000 / 16000 = 500 ms.
                    int currentMs = track.getPlaybackHeadPosition() * 1000 / SAMPLE_RATE;
                    mListener.onProgress(currentMs);
                }
            }

            @Override
            public void onMarkerReached(AudioTrack track) {

                //  播放完成
                Log.v(LOG_TAG, "Audio file end reached");
                track.release();
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
        });

        // The period is in frames: 533 frames at 16000 Hz fire about every 33 ms.
        audioTrack.setPositionNotificationPeriod(533);

        // A marker at the sample count fires onMarkerReached once the head passes the last written
        // sample.
        audioTrack.setNotificationMarkerPosition(mNumSamples);

        // 开始播放
        audioTrack.play();

        // 开启循环写入Buffer
        Log.v(LOG_TAG, "Audio streaming started");

        // Chunk buffer; the shared ShortBuffer is then rewound so each run starts from its first
        // sample.
        short[] audioBuffer = new short[16 * 1024];
        ((Buffer) mSamples).rewind();

        int limit = mNumSamples;
        int totalWritten = 0;
        while (mSamples.position() < limit && mShouldContinue) {
            int numSamplesLeft = limit - mSamples.position();
            int samplesToWrite;
            // For 20000 samples, the first pass copies a full 16384-sample chunk and the second
            // copies the remaining 3616.
            if (numSamplesLeft >= audioBuffer.length) {
                mSamples.get(audioBuffer);
                samplesToWrite = audioBuffer.length;
            } else {
                // The tail is zeroed, though only samplesToWrite samples reach the track.
                for (int i = numSamplesLeft; i < audioBuffer.length; i++) {
                    audioBuffer[i] = 0;
                }

                mSamples.get(audioBuffer, 0, numSamplesLeft);
                samplesToWrite = numSamplesLeft;
            }
            totalWritten += samplesToWrite;
            // In stream mode this write blocks until the track has queued the data, which paces
            // the loop.
            audioTrack.write(audioBuffer, 0, samplesToWrite);
        }

        if (!mShouldContinue) {
            audioTrack.release();
        }

        Log.v(LOG_TAG, "Audio streaming finished. Samples written: " + totalWritten);
    }
    /**
     * Stops the track only if it is playing, releases it and drops the reference, then interrupts
     * the thread; synchronized, so concurrent calls of this method run one at a time.
     */
    public synchronized void releaseAudioTrack() {

        mShouldContinue = false;

        if (audioTrack != null) {
            try {
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.stop();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "AudioTrack stop error", e);
            }

            audioTrack.release();
            audioTrack = null;
        }

        // 停止线程
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }

        Log.d(LOG_TAG, "PlaybackThread released");
    }
}

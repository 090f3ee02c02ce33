// Stand-in for the vendor's sound-wave Wi-Fi pairing library (proprietary jar, not served). Plays
// a DataEncoder symbol string as tones through AudioTrack: a start tone, one tone per hex digit
// (freqs[0..15]), an end tone, repeated with a pause in between.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {
    private static final int TONE_MS = 50;
    private final int sampleRate;
    private int[] freqs = new int[0];
    private VoicePlayerListener listener;
    private volatile boolean playing;
    private Thread thread;

    public VoicePlayer(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs == null ? new int[0] : freqs.clone();
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    public synchronized void play(final String symbols, final int repeat, final int intervalMs) {
        stop();
        if (symbols == null || freqs.length < 18) return;
        playing = true;
        thread = new Thread(() -> {
            if (listener != null) listener.onPlayStart(VoicePlayer.this);
            int minBuf = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, 4096), AudioTrack.MODE_STREAM);
            try {
                track.play();
                for (int r = 0; r < Math.max(1, repeat) && playing; r++) {
                    writeTone(track, freqs[16]);
                    for (int i = 0; i < symbols.length() && playing; i++) {
                        int v = Character.digit(symbols.charAt(i), 16);
                        if (v >= 0) writeTone(track, freqs[v]);
                    }
                    writeTone(track, freqs[17]);
                    if (r + 1 < repeat) Thread.sleep(Math.max(0, intervalMs));
                }
            } catch (InterruptedException ignored) {
            } finally {
                track.stop();
                track.release();
                playing = false;
                if (listener != null) listener.onPlayEnd(VoicePlayer.this);
            }
        }, "VoicePlayer");
        thread.start();
    }

    /** Writes one tone and, as a device's streaming track does, returns when it has played. */
    private void writeTone(AudioTrack track, int freq) throws InterruptedException {
        int n = sampleRate * TONE_MS / 1000;
        byte[] pcm = new byte[2 * n];   // 16-bit little-endian PCM
        for (int i = 0; i < n; i++) {
            short v = (short) (Math.sin(2 * Math.PI * freq * i / sampleRate) * 12000);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        track.write(pcm, 0, pcm.length);
        Thread.sleep(TONE_MS);
    }

    public synchronized void stop() {
        playing = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public boolean isPlaying() {
        return playing;
    }
}

package com.velleno.p6slite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velleno.p6slite.live.view.EasyMonitorView;
import com.welteren.gcd10000.core.device.custom.Monitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.locks.LockSupport;

import standin.camera.StandInCamera;

/**
 * Job 33 in the live view opened as in {@link LiveViewTest}: the sound button plays the camera's audio on the phone,
 * and holding the talk button sends the phone's microphone to the camera's speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTalkTest {
    private static final String DID = "TEST-000004-PQRST"; // the camera LiveViewTest.openLive opens

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        StandInCamera.clear();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void soundButtonPlaysTheCamerasAudio() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        Activity live = openPlaying();
        View sound = live.findViewById(R.id.btn_live_audio);
        Wait.tap(sound);
        assertTrue("sound button not on", sound.isSelected());
        assertTrue("nothing played", Wait.until(() -> played.size() >= 16000, 5000));
        // the camera sends a 440 Hz tone of amplitude 3000 as G.711u: 8 kHz 16-bit PCM of that tone is played
        assertTone(pcm(played.toByteArray()), 3000, 440);
    }

    @Test
    public void holdingTalkSendsTheMicrophoneToTheCamera() throws Exception {
        // the phone's microphone hears a 1 kHz tone of amplitude 8000 (8 kHz, real time)
        long[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                LockSupport.parkNanos(len * 62_500L); // len / 2 samples at 8 kHz
                for (int i = 0; i + 1 < len; i += 2, at[0]++) {
                    short s = (short) (Math.sin(2 * Math.PI * 1000 * at[0] / 8000.0 + 0.3) * 8000);
                    buf[off + i] = (byte) s;
                    buf[off + i + 1] = (byte) (s >> 8);
                }
                return len & ~1;
            }
        });
        Activity live = openPlaying();
        shadowOf(live.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StandInCamera cam = StandInCamera.get(DID);
        View talk = live.findViewById(R.id.ll_live_speak);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue("camera heard nothing", Wait.until(() -> cam.getSpeakerPcm().length >= 16000, 5000));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        int heard = cam.getSpeakerPcm().length;
        Wait.until(() -> false, 1000);
        assertTrue("still talking after release", cam.getSpeakerPcm().length - heard < 1600);
        assertTone(pcm(cam.getSpeakerPcm()), 8000, 1000);
    }

    private static Activity openPlaying() throws Exception {
        Activity live = LiveViewTest.openLive();
        Monitor monitor = ((EasyMonitorView) live.findViewById(R.id.live_monitor_view)).getMonitor();
        assertTrue("no frame on the screen", Wait.until(() -> monitor.m_yuvDatas != null, 10000));
        return live;
    }

    private static short[] pcm(byte[] le16) {
        short[] s = new short[le16.length / 2];
        for (int i = 0; i < s.length; i++) s[i] = (short) ((le16[2 * i] & 0xff) | (le16[2 * i + 1] << 8));
        return s;
    }

    /** 8 kHz samples of a sine of that amplitude (G.711 keeps it within a few percent) and frequency. */
    private static void assertTone(short[] s, int amplitude, int hz) {
        int peak = 0, crossings = 0;
        for (int i = 1; i < s.length; i++) {
            peak = Math.max(peak, Math.abs(s[i]));
            if ((s[i - 1] < 0) != (s[i] < 0)) crossings++;
        }
        double measuredHz = crossings / 2.0 / (s.length / 8000.0);
        assertTrue("peak " + peak, Math.abs(peak - amplitude) < amplitude * 0.06);
        assertTrue("tone of " + measuredHz + " Hz", Math.abs(measuredHz - hz) < hz * 0.05);
    }
}

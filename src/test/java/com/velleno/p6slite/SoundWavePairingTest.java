package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velleno.p6slite.linkwill.activity.LinkChooseNetwordModeActivity;
import com.velleno.p6slite.linkwill.activity.LinkConnectDeviceActivity;
import com.velleno.p6slite.linkwill.activity.LinkSoundNetWorkActivity;
import com.velleno.p6slite.linkwill.activity.LinkWifiSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Job 23 (issue #12): the sound-wave pairing screen plays the Wi-Fi name and password the user entered, with the
 * device password it hands on, as tones the camera can hear (decoded back here from the samples the app played).
 */
@RunWith(RobolectricTestRunner.class)
public class SoundWavePairingTest {
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener tap = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };

    @After
    public void untap() {
        ShadowAudioTrack.removeAudioDataListener(tap);
    }

    @Test
    public void soundScreenPlaysTheEnteredWifiCredentials() {
        TestCloud.start();
        ShadowChoreographer.setPaused(true); // the screen's ripple animates forever: draw frames only as the clock moves
        ShadowAudioTrack.addAudioDataListener(tap);
        Application app = RuntimeEnvironment.getApplication();
        // the Link add-device flow, sound mode chosen, opens the Wi-Fi screen with the device's uid
        Intent choose = new Intent(app, LinkWifiSettingActivity.class).putExtra("uid", "LINK-000123-ABCDE")
                .putExtra("type", LinkChooseNetwordModeActivity.TYPE_LINK_SOUND_NETWORK);
        LinkWifiSettingActivity wifi = Robolectric.buildActivity(LinkWifiSettingActivity.class, choose).setup().get();
        ((EditText) wifi.findViewById(R.id.dev_qr_wifi)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.dev_qr_pwd)).setText("secret-pass1");
        Wait.tap(wifi.findViewById(R.id.dev_qr_next));
        Intent soundIntent = Wait.nextActivity(app, 5000);
        assertNotNull("Next went nowhere", soundIntent);
        assertEquals(LinkSoundNetWorkActivity.class.getName(), soundIntent.getComponent().getClassName());

        // tap to send the sound; Next opens once it has played twice and hands on the device password it sent
        LinkSoundNetWorkActivity sound = Robolectric.buildActivity(LinkSoundNetWorkActivity.class, soundIntent).setup().get();
        Wait.tap(sound.findViewById(R.id.activity_link_Rl_spend_voice));
        View next = sound.findViewById(R.id.btn_led_ok_next);
        assertTrue("sound never finished", Wait.until(() -> {
            Wait.idleFor(Duration.ofMillis(100)); // the clock moves on as the sound plays
            return next.isEnabled();
        }, 30000));
        Wait.tap(next);
        Intent connect = Wait.nextActivity(app, 5000);
        assertNotNull("Next after the sound went nowhere", connect);
        assertEquals(LinkConnectDeviceActivity.class.getName(), connect.getComponent().getClassName());
        String devPassword = connect.getStringExtra("password");

        // the first cycle of packets played is the message cut after 19 characters, each part behind its index (0, 1):
        // packet count 2, the lengths 7, 12 (c), 9 from the code book, Wi-Fi name, Wi-Fi password, device password
        String message = "27c9" + "HomeNet" + "secret-pass1" + devPassword;
        List<String> packets = packets(44100, 50);
        assertTrue("packets played: " + packets, packets.size() >= 2);
        assertEquals("0" + message.substring(0, 19) + "1" + message.substring(19), packets.get(0) + packets.get(1));
    }

    /** Texts of the complete packets played: tone k of 4500 + 300k Hz is hex digit k, 16 starts, 17 ends a packet. */
    private List<String> packets(int rate, int toneMs) {
        byte[] pcm;
        synchronized (played) {
            pcm = played.toByteArray();
        }
        int n = rate * toneMs / 1000;
        List<String> out = new ArrayList<>();
        StringBuilder hex = null;
        for (int at = 0; at + 2 * n <= pcm.length; at += 2 * n) {
            int best = 0;
            double bestPower = 0;
            for (int k = 0; k < 19; k++) { // power of the window at 4500 + 300k Hz
                double w = 2 * Math.PI * (4500 + 300 * k) / rate, re = 0, im = 0;
                for (int i = 0; i < n; i++) {
                    short v = (short) ((pcm[at + 2 * i] & 0xff) | (pcm[at + 2 * i + 1] << 8));
                    re += v * Math.cos(w * i);
                    im += v * Math.sin(w * i);
                }
                if (re * re + im * im > bestPower) {
                    bestPower = re * re + im * im;
                    best = k;
                }
            }
            if (best == 16) {
                hex = new StringBuilder();
            } else if (best == 17 && hex != null) {
                out.add(new String(HexFormat.of().parseHex(hex), StandardCharsets.UTF_8));
                hex = null;
            } else if (hex != null) {
                hex.append(Character.forDigit(best, 16));
            }
        }
        return out;
    }
}

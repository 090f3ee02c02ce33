/*
 * Checks that the sound screen shows the camera's speaker and microphone volumes, and that a
 * volume set by touching the speaker slider is stored on the camera. The test seeds the camera's
 * AudioStream config with volumes 60 in and 70 out. It logs in, waits for the device to connect
 * and reaches the sound screen, a DeviceConfigActivity, through the settings hub. It reads the
 * volumes off the slider and labels. It then sizes the slider to a fixed width, sends a touch down
 * and up a quarter of the way along the track, and waits for the camera's XML to hold whatever
 * value the slider took. The microphone volume must stay unchanged.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.standin.cloud.CloudStandIn;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.camera.StandInCamera;

/**
 * Job 46: the device's sound screen shows the camera's speaker volume, and a volume set on its
 * slider is stored on the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSoundTest {
    private static final String DID = "TEST-000005-UVWXY";

    /**
     * A fresh test cloud is started before each test.
     */
    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        // Clearing cameras after each test lets the same DID be registered again.
        StandInCamera.clear();
    }

    @Test
    public void soundScreenShowsAndChangesTheSpeakerVolume() {
        StandInCamera cam = StandInCamera.register(DID, "", 1);
        // The seeded AudioStream has AudioInVolume 60 and AudioOutVolume 70, the two numbers the
        // screen is checked against below.
        cam.putConfigXml("/Streams/AudioStream", "<AudioStream Version=\"1.0\">\n<AudioInMethod>microphone</AudioInMethod>\n"
                + "<AudioInCodec>G711a</AudioInCodec>\n<AudioInVolume>60</AudioInVolume>\n<AudioOutVolume>70</AudioOutVolume>\n</AudioStream>\n");
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Hall");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The sound screen reads from the camera, so the test waits until FList reports the device
        // with status 1.
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // Layout runs inside the poll, so rows added after the first pass still become child
        // views.
        assertTrue("device list empty", Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 5000));
        tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        Intent edit = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        assertNotNull("settings button went nowhere", edit);

        // the hub's sound row opens the sound screen
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        // The hub's sound row is dev_call_layout, and it should open a DeviceConfigActivity.
        tap(hub.findViewById(R.id.dev_call_layout));
        Intent soundIntent = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("sound row went nowhere", soundIntent);
        assertEquals(DeviceConfigActivity.class.getName(), soundIntent.getComponent().getClassName());
        DeviceConfigActivity sound = Robolectric.buildActivity(DeviceConfigActivity.class, soundIntent).setup().get();

        // it shows the camera's volumes
        SeekBar speaker = sound.findViewById(R.id.indicator_seek_bar_trumpet);
        TextView out = sound.findViewById(R.id.dev_call_tv_out);
        // The label is filled once the camera's config arrives, so the test polls for "70" before
        // checking the slider.
        assertTrue("speaker volume not shown: " + out.getText(), Wait.until(() -> "70".equals(out.getText().toString()), 10000));
        assertEquals(70, speaker.getProgress());
        // The microphone label must show the seeded 60 as well.
        assertEquals("60", ((TextView) sound.findViewById(R.id.dev_call_tv_in)).getText().toString());

        // the user taps a quarter along the speaker slider: the camera stores the new volume, the microphone's kept
        Wait.idleFor(Duration.ofSeconds(1));
        // The slider is measured at exactly 400 px wide with an unspecified height, so the touch
        // coordinate below maps to a known point on the track.
        speaker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        speaker.layout(0, 0, 400, speaker.getMeasuredHeight());
        // x marks a quarter of the usable track, skipping the padding on both sides; for example,
        // with no padding, x = 0 + 400 / 4 = 100.
        float x = speaker.getPaddingLeft() + (400 - speaker.getPaddingLeft() - speaker.getPaddingRight()) / 4f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, act as a single tap that moves the thumb to
        // that point.
        speaker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        speaker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        int volume = speaker.getProgress();
        // The window from 15 to 35 accepts a value near a quarter of the range, allowing for
        // padding and rounding in how the touch maps to progress.
        assertTrue("slider at " + volume, volume > 15 && volume < 35);
        // The exact value the slider took must reach the camera's AudioOutVolume, and the test
        // polls because the write is asynchronous.
        assertTrue("camera holds: " + cam.getConfigXml("/Streams/AudioStream"), Wait.until(() -> {
            String xml = cam.getConfigXml("/Streams/AudioStream");
            return xml != null && xml.contains("<AudioOutVolume>" + volume + "</AudioOutVolume>");
        }, 10000));
        // The saved XML must keep AudioInVolume at 60 and still begin with the AudioStream
        // element, so saving must rewrite the whole block.
        String xml = cam.getConfigXml("/Streams/AudioStream");
        assertTrue(xml, xml.contains("<AudioInVolume>60</AudioInVolume>"));
        assertTrue(xml, xml.startsWith("<AudioStream"));
    }

    /** A user's tap after the screen settles (the app drops taps closer than 500 ms of real time). */
    private static void tap(View v) {
        // Idling one second before the tap passes the app's 500 ms guard against repeated taps.
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.PlaybackActivity;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZFTimeLineView;
import com.welteren.gcd10000.core.device.custom.Monitor;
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
import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

/** Job 36: the device list's playback button opens the card playback, which finds a day's recording and plays it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String DID = "TEST-000004-PQRST";

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void playbackFindsTheDaysRecordingAndShowsItsFrames() {
        StandInCamera cam = StandInCamera.register(DID, "", 1);
        // a recording on the card around the point playback opens at (ten minutes ago)
        long recStart = (System.currentTimeMillis() / 1000 - 12 * 60) * 1000;
        long recEnd = recStart + 10 * 60_000L;
        cam.addRecording(0, "time", recStart, recEnd);
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Porch");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);

        // the device list connects the device; its playback button opens the card playback
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 3000);
        tap(list.getChildAt(0).findViewById(R.id.item_home_playback));
        Intent pb = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        assertNotNull("playback button went nowhere", pb);
        assertEquals(PlaybackActivity.class.getName(), pb.getComponent().getClassName());

        // playback searches the day's recordings, puts them on the time line and plays from ten minutes ago
        PlaybackActivity play = Robolectric.buildActivity(PlaybackActivity.class, pb).setup().get();
        ZFTimeLineView line = play.findViewById(R.id.timeLineView);
        Monitor monitor = ((EasyMonitorView) play.findViewById(R.id.playback_monitor)).getMonitor();
        List<Long> played = new ArrayList<>();
        line.setOnPlaybackViewListener(new ZFTimeLine.PlaybackViewListener() {
            @Override public void onValueChanged(String s, long micros) {
                if (micros / 1000 >= recStart && micros / 1000 <= recEnd) played.add(micros / 1000);
            }
            @Override public void onNoneVideo(String s, long t) { }
            @Override public void onVideoStart(String s, long t) { }
        });
        assertTrue("no record on the time line", Wait.until(() -> line.getVideos() != null
                && line.getVideos().stream().anyMatch(v -> v.getStartT() <= recStart && v.getEndT() >= recEnd), 15000));

        // the recording's frames are decoded onto the screen and the time line follows their time
        assertTrue("time line did not follow the recording: " + played,
                Wait.until(() -> played.size() > 1 && played.get(played.size() - 1) - played.get(0) >= 3000, 15000));
        assertEquals(320, monitor.m_width);
        assertEquals(180, monitor.m_height);
        byte[] yuv = monitor.m_yuvDatas;
        int same = 0;
        for (int x = 0; x < 320; x++) {
            if ((yuv[90 * 320 + x] & 0xff) == x * 255 / 320) same++;  // the camera's grey ramp, less its moving band
        }
        assertTrue("picture is not the camera's: " + same, same >= 300);
    }

    /** A user's tap: the app drops taps closer than 500 ms to the last one, so the clock moves on first. */
    private static void tap(View v) {
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

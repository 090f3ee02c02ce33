/*
 * Checks that cloud playback reaches pixels. A device with cloudStoreAbility 1, a paid plan and a
 * minute of recording in CloudStandIn is opened from the home list's playback button. The test
 * then waits in turn: for FList to show the device connected with its cloud flag, for
 * CCTVObsPlaybackActivity's ZFTimeLineView to hold a segment covering the recording, and for
 * EasyAiotMonitorView to hold a decoded frame 320 pixels wide. Last, one row of that frame's
 * luminance is compared with the grey ramp. StandInCamera is cleared after each test.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.view.ZFTimeLineView;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.playback.CCTVObsPlaybackActivity;
import com.velleno.standin.cloud.CloudStandIn;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.StandInCamera;

/** Job 37: a device with a bought cloud plan plays its cloud recording from the device list's playback button. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlaybackTest {
    private static final String DID = "TEST-000009-CLOUDP";

    @Before
    public void cloud() {
        TestCloud.start();
        StandInCamera.register(DID, "", 1);
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Porch");
        CloudStandIn.setDeviceAttr(DID, "cloudStoreAbility", "1");
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void paidDevicePlaysItsCloudRecording() {
        // a minute of the camera's pictures in the cloud, ending a minute ago (playback opens before now)
        long recEnd = (System.currentTimeMillis() / 1000 - 60) * 1000;
        // With the clock at 1700000123456 ms, recEnd is (1700000123 - 60) * 1000 = 1700000063000
        // and recStart is 1700000003000, so the recording is one whole minute ending on a whole
        // second.
        long recStart = recEnd - 60_000L;
        CloudStandIn.addCloudRecording(DID, recStart, recEnd);
        CloudStandIn.setCloudPaid(DID, true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue("device not connected or no cloud entry for it", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            // Being connected is not enough: the wait also needs isDisplayCloud to be true, and
            // allows up to 20 s.
            return d != null && d.getStatus() == 1 && d.isDisplayCloud();
        }, 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // Lays the home list out until the device's card is a child view, so its playback button
        // can be found.
        Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 3000);
        Wait.tap(list.getChildAt(0).findViewById(R.id.item_home_playback));
        Intent pb = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        assertNotNull("playback button went nowhere", pb);
        assertEquals(CCTVObsPlaybackActivity.class.getName(), pb.getComponent().getClassName());
        CCTVObsPlaybackActivity play = Robolectric.buildActivity(CCTVObsPlaybackActivity.class, pb).setup().get();

        // the cloud's recording shows on the time line
        ZFTimeLineView line = play.findViewById(R.id.timeLineView);
        // A segment matches if it covers the recording to within 1000 ms at each end, so a start
        // up to a second late or an end up to a second early still passes.
        assertTrue("no cloud record on the time line", Wait.until(() -> line.getVideos() != null
                && line.getVideos().stream().anyMatch(v -> v.getStartT() <= recStart + 1000 && v.getEndT() >= recEnd - 1000), 20000));

        // its frames are fetched from the cloud, parsed, decoded and drawn: the camera's grey ramp
        EasyAiotMonitorView view = play.findViewById(R.id.playback_monitor);
        // Every monitor in the view is searched; one counts once its YUV buffer exists and its
        // width is 320.
        assertTrue("no cloud frame decoded", Wait.until(() -> view.getRealMonitorMap().values().stream()
                .anyMatch(m -> m.getMonitor().m_yuvDatas != null && m.getMonitor().m_width == 320), 30000));
        // The wait above found such a monitor, so get() on the first match returns it.
        Monitor monitor = view.getRealMonitorMap().values().stream().filter(m -> m.getMonitor().m_width == 320)
                .findFirst().get().getMonitor();
        // The frame is 320 by 180, so row 90 is the middle row of the luminance plane, which opens
        // the buffer at 320 bytes per row.
        assertEquals(180, monitor.m_height);
        int same = 0;
        for (int x = 0; x < 320; x++) {
            // & 0xff turns the signed byte into a value from 0 to 255. The expected value rises
            // across the row: x = 160 gives 160 * 255 / 320 = 127, and x = 319 gives 254.
            if ((monitor.m_yuvDatas[90 * 320 + x] & 0xff) == x * 255 / 320) same++;
        }
        // Up to 20 of the 320 columns may differ from the ramp.
        assertTrue("picture is not the camera's: " + same, same >= 300);
    }
}

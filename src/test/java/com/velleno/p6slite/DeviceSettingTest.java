/*
 * Checks that a camera's NTP settings travel both ways between the camera and the app's time
 * settings screen. The test seeds the camera with an NTP config and an account that owns it, then
 * logs in. It waits until FList marks the device connected, then goes from the device row to the
 * settings hub and on to the time screen, which is a DeviceConfigActivity. There it checks the
 * server, time zone and NTP section the camera reported. It then edits the server, applies the
 * change and checks that the camera stores the new server while keeping the other NTP fields.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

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
 * Job 8 (done-criterion): a device on the account connects, reports a setting (its NTP time server) to the
 * device's time settings screen, and takes the setting changed on that screen back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {
    private static final String DID = "TEST-000003-KLMNO";

    @Before
    public void cloud() {
        // Starts a fresh test cloud before each test, so seeded accounts do not leak between
        // tests.
        TestCloud.start();
    }

    @After
    public void camera() {
        // Clears registered cameras after each test, so the DID can be registered again.
        StandInCamera.clear();
    }

    @Test
    public void timeScreenShowsAndChangesTheCamerasNtpServer() {
        StandInCamera cam = StandInCamera.register(DID, "", 1);
        // The seeded NTP config has Enable true, server pool.ntp.org, zone CST-08:00:00 and a 60
        // sync interval. The assertions below check the screen and the saved XML against these
        // values.
        cam.putConfigXml("/System/NTP", "<NTP Version=\"1.0\">\n<Enable>true</Enable>\n<ServerName>pool.ntp.org</ServerName>\n"
                + "<TimeZone>CST-08:00:00</TimeZone>\n<TimeSyncInterval>60</TimeSyncInterval>\n</NTP>\n");
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Porch");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);

        // the device list connects the device and logs in to it
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Status 1 is what this test treats as connected; until then, the settings screens have no
        // camera to read from.
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));

        // its settings button opens the device settings hub
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // The list is laid out once here, and the test then waits up to 3000 ms for its children
        // to appear.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        Wait.until(() -> list.getChildCount() > 0, 3000);
        tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        Intent edit = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        assertNotNull("settings button went nowhere", edit);
        assertEquals(DeviceEditActivity.class.getName(), edit.getComponent().getClassName());

        // the hub's time row opens the time settings screen
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        // The time row starts a DeviceConfigActivity; the test builds it from the captured intent,
        // as the system would.
        tap(hub.findViewById(R.id.arrow_time_set));
        Intent timeIntent = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("time row went nowhere", timeIntent);
        assertEquals(DeviceConfigActivity.class.getName(), timeIntent.getComponent().getClassName());
        DeviceConfigActivity time = Robolectric.buildActivity(DeviceConfigActivity.class, timeIntent).setup().get();

        // it shows what the camera holds
        EditText server = time.findViewById(R.id.et_aiot_ntp_server);
        Spinner zone = time.findViewById(R.id.sp_aiot_time_zone);
        // The server field is filled only after the camera replies, so the test polls for the
        // value before asserting it.
        Wait.until(() -> "pool.ntp.org".equals(server.getText().toString()), 10000);
        assertEquals("pool.ntp.org", server.getText().toString());
        // With the seeded config, which has Enable true, the NTP section is expected to be
        // visible.
        assertEquals(View.VISIBLE, time.findViewById(R.id.dev_ntp_layout).getVisibility());
        // The camera's zone CST-08:00:00 is expected to appear on the spinner as "GMT+08:00".
        assertEquals("GMT+08:00", zone.getSelectedItem());

        // change the server on the screen and save
        server.setText("time.example.org");
        // The apply button sends the edited settings to the camera, and it goes through tap so the
        // one-second idle comes first.
        tap(time.findViewById(R.id.frag_dev_timing_apply));
        // The write reaches the camera asynchronously, so the test polls the camera's NTP XML for
        // the new server name.
        assertTrue("camera holds: " + cam.getConfigXml("/System/NTP"), Wait.until(() -> {
            String xml = cam.getConfigXml("/System/NTP");
            return xml != null && xml.contains("<ServerName>time.example.org</ServerName>");
        }, 10000));
        // Enable and TimeZone must still hold their seeded values, so applying must send the whole
        // NTP block, not only the changed server.
        String xml = cam.getConfigXml("/System/NTP");
        assertTrue(xml, xml.contains("<Enable>true</Enable>"));
        assertTrue(xml, xml.contains("<TimeZone>CST-08:00:00</TimeZone>"));
    }

    /** A user's tap after the screen settles (the app drops taps closer than 500 ms of real time). */
    private static void tap(View v) {
        // Idling one second first passes the app's 500 ms guard against repeated taps.
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

/*
 * Robolectric test of the alarm settings screen. It seeds the camera's Motion config as XML, logs
 * in, waits for the camera to connect, and opens the first device's settings hub and then its
 * alarm row. It checks that the motion switch starts checked and the sensitivity row is shown.
 * Switching it off must rewrite the camera's XML with Enable false while keeping the sensitivity,
 * and must hide the sensitivity row. Every tap goes through tap(), which idles a second first.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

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
 * Job 57: the alarm settings screen shows the camera's motion-detection switch as the camera holds it,
 * and switching it off there is stored on the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {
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
    public void alarmScreenShowsAndSwitchesOffMotionDetection() {
        // The returned handle is kept so the test can read back the config the app writes.
        StandInCamera cam = StandInCamera.register(DID, "", 1);
        // Only Enable and Senstive (spelled as in the XML) are checked later; Push and Allday
        // complete the document.
        cam.putConfigXml("/Pictures/1/Motion", "<Motion Version=\"1.0\">\n<Enable>true</Enable>\n"
                + "<Senstive>middle</Senstive>\n<Push>true</Push>\n<Allday>true</Allday>\n</Motion>\n");
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Garden");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Allows up to 20 s for FList to report the device with status 1 before the list is used.
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // Laid out by hand at 480×1600 so that the RecyclerView binds its first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        Wait.until(() -> list.getChildCount() > 0, 3000);
        tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        Intent edit = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        assertNotNull("settings button went nowhere", edit);

        // the hub shows the alarm row (the camera has no AI) and it opens the alarm settings
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        View alarmRow = hub.findViewById(R.id.arrow_alarm_set);
        // The row's visibility is polled rather than read once, and the test waits for it to
        // become VISIBLE.
        assertTrue("alarm row hidden", Wait.until(() -> alarmRow.getVisibility() == View.VISIBLE, 5000));
        tap(alarmRow);
        Intent alarmIntent = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("alarm row went nowhere", alarmIntent);
        assertEquals(DeviceConfigActivity.class.getName(), alarmIntent.getComponent().getClassName());
        DeviceConfigActivity alarm = Robolectric.buildActivity(DeviceConfigActivity.class, alarmIntent).setup().get();

        // it shows the camera's switch on, with the sensitivity row
        assertTrue("motion switch not shown on", Wait.until(() -> {
            // motion_detection_switch holds the checkable param_switch; the outer view may not
            // exist yet, hence the null check.
            View s = alarm.findViewById(R.id.motion_detection_switch);
            return s != null && ((CompoundButton) s.findViewById(R.id.param_switch)).isChecked();
        }, 10000));
        CompoundButton sw = alarm.findViewById(R.id.motion_detection_switch).findViewById(R.id.param_switch);
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.motion_detection_sensitive).getVisibility());

        // switch it off: the camera stores it, keeping its sensitivity
        tap(sw);
        // The poll re-reads the camera's stored XML, and on failure the message shows its last
        // content.
        assertTrue("camera holds: " + cam.getConfigXml("/Pictures/1/Motion"), Wait.until(() -> {
            String xml = cam.getConfigXml("/Pictures/1/Motion");
            return xml != null && xml.contains("<Enable>false</Enable>");
        }, 10000));
        assertTrue(cam.getConfigXml("/Pictures/1/Motion").contains("<Senstive>middle</Senstive>"));
        // Once motion detection is off, the sensitivity row must be GONE.
        assertEquals(View.GONE, alarm.findViewById(R.id.motion_detection_sensitive).getVisibility());
    }

    /** A user's tap after the screen settles (the app drops taps closer than 500 ms of real time). */
    private static void tap(View v) {
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

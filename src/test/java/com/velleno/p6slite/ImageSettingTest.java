package com.velleno.p6slite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.standin.cloud.CloudStandIn;
import com.welteren.gcd10000.global.FList;

import org.json.JSONException;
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
 * Job 45 (mirror/flip): the device's mirror screen shows the camera's current mirror mode, and choosing
 * another mode there is stored on the camera in the form the app sends ("up-down", "left-right", ...).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSettingTest {
    private static final String DID = "TEST-000045-MIRRO";

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void mirrorScreenShowsAndChangesTheCamerasMirrorMode() throws JSONException {
        StandInCamera cam = StandInCamera.register(DID, "", 1);
        cam.getSetting("mirror_mode", 0).put("mode", "up-down");
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Hall");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));

        // the settings hub's config screen for the mirror section (no hub row starts "tag_mirror" in present
        // code, so the test sends the intent the hub builds for a section: tag, position, did)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceConfigActivity.class);
        intent.putExtra("tag", DeviceConfigActivity.TAG_MIRROR);
        intent.putExtra("position", FList.getInstance().getPosition(DID));
        intent.putExtra("did", DID);
        DeviceConfigActivity screen = Robolectric.buildActivity(DeviceConfigActivity.class, intent).setup().get();

        // it shows the camera's mode: up-down on, the others off
        assertTrue("up-down not shown on", Wait.until(() -> {
            View s = screen.findViewById(R.id.frag_dev_mirror_up_down);
            return s != null && ((CompoundButton) s).isChecked();
        }, 10000));
        CompoundButton leftRight = screen.findViewById(R.id.frag_dev_mirror_left_right);
        assertFalse(leftRight.isChecked());
        assertFalse(((CompoundButton) screen.findViewById(R.id.frag_dev_mirror_center)).isChecked());

        // choose left-right: the camera stores it and up-down goes off
        tap(leftRight);
        assertTrue("camera holds: " + cam.getSetting("mirror_mode", 0), Wait.until(
                () -> "left-right".equals(cam.getSetting("mirror_mode", 0).optString("mode")), 10000));
        assertFalse(((CompoundButton) screen.findViewById(R.id.frag_dev_mirror_up_down)).isChecked());
        assertTrue(leftRight.isChecked());
        assertFalse("screen closed", screen.isFinishing());
    }

    /** A user's tap after the screen settles (the app drops taps closer than 500 ms of real time). */
    private static void tap(View v) {
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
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
 * Job 48: the device password screen (settings hub → password) changes the camera's password; the camera
 * then takes the new one, and the app keeps it for the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePasswordTest {
    private static final String DID = "TEST-000005-UVWXY";

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void passwordScreenChangesTheCamerasPassword() {
        StandInCamera cam = StandInCamera.register(DID, "", 1);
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
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        assertTrue("list empty", Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 3000));
        tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        Intent edit = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        assertNotNull("settings button went nowhere", edit);

        // the hub's password row opens the device password screen
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        View pwdRow = hub.findViewById(R.id.arrow_modify_pwd);
        assertTrue("password row hidden", Wait.until(() -> pwdRow.getVisibility() == View.VISIBLE, 5000));
        tap(pwdRow);
        Intent pwdIntent = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("password row went nowhere", pwdIntent);
        assertEquals(DeviceConfigActivity.class.getName(), pwdIntent.getComponent().getClassName());
        assertEquals("tag_security", pwdIntent.getStringExtra("tag"));
        DeviceConfigActivity screen = Robolectric.buildActivity(DeviceConfigActivity.class, pwdIntent).setup().get();

        // the account's own cloud device is changed by token: no old password asked; the new one twice, save
        assertEquals(View.GONE, screen.findViewById(R.id.security_ap_layout).getVisibility());
        ((EditText) screen.findViewById(R.id.frag_dev_security_passwd_new)).setText("NewPass99");
        ((EditText) screen.findViewById(R.id.frag_dev_security_passwd_new2)).setText("NewPass99");
        tap(screen.findViewById(R.id.tv_apply));

        // the camera now takes the new password, and the app keeps it for the device, then closes the screen
        assertTrue("camera holds: " + cam.getPassword(), Wait.until(() -> "NewPass99".equals(cam.getPassword()), 10000));
        assertTrue(StandInCamera.checkPassword(DID, "NewPass99"));
        assertTrue("screen not closed", Wait.until(screen::isFinishing, 10000));
        assertEquals("NewPass99", FList.getInstance().getDeviceInfoById(DID).getPassword());
    }

    /** A user's tap after the screen settles (the app drops taps closer than 500 ms of real time). */
    private static void tap(View v) {
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

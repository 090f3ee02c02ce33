/*
 * Drives two maintenance actions from a camera's settings and checks what the camera registered
 * with StandInCamera records. Before each test, the @Before method registers the camera and an
 * account that owns it. openSystemScreen then logs in, waits for the app to mark the device online
 * and opens the settings hub from the device row. From the hub it opens the chosen row's
 * DeviceConfigActivity, and confirm taps an action button and then the dialog's positive button.
 * The main and settings fields are filled by openSystemScreen, so the reboot test can later hand
 * MainActivity the settings screen's result.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.camera.StandInCamera;

/**
 * Job 49: from the device settings, rebooting the camera (once confirmed) makes it reboot and the app sees it
 * online again; restoring the default configuration puts the camera's settings back to its defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMaintenanceTest {
    private static final String DID = "TEST-000007-MAINT";
    private StandInCamera cam;
    /**
     * Kept so the reboot test can deliver a result to this same MainActivity instance after the
     * settings flow.
     */
    private MainActivity main;
    /**
     * The intent that opened the settings hub; receiveResult needs it as the request that the
     * result answers.
     */
    private Intent settings;

    @Before
    public void cloud() {
        TestCloud.start();
        // The same StandInCamera handle is used by both tests to read the reboot count, sessions
        // and stored config.
        cam = StandInCamera.register(DID, "", 1);
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Garage");
    }

    @After
    public void camera() {
        // Clears the registered cameras after each test so the DID can be registered again by the
        // next one.
        StandInCamera.clear();
    }

    @Test
    public void rebootRowRebootsTheCamera() {
        confirm(openSystemScreen(R.id.arrow_reboot), R.id.frag_dev_info_remote_reboot);
        // Exactly one reboot is expected, so a double confirm or a repeated request would fail
        // here.
        assertTrue("camera not rebooted", Wait.until(() -> cam.getReboots() == 1, 10000));
        // Both conditions must hold together: the camera reports offline and has no sessions left,
        // which shows the reboot actually dropped the connection.
        assertTrue("camera never went offline", Wait.until(() -> !StandInCamera.isOnline(DID) && cam.getSessionCount() == 0, 5000));
        assertTrue("camera not back", Wait.until(() -> StandInCamera.isOnline(DID), 5000));
        // back on the device list from the settings, the app connects to the camera again
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Reconnection needs a new camera session and the app's device status back at 1; 30000 ms
        // leaves room for the app's retry delays.
        assertTrue("app did not reconnect", Wait.until(() -> cam.getSessionCount() > 0 && online(FList.getInstance().getDeviceInfoById(DID)), 30000));
    }

    @Test
    public void restoreDefaultsResetsTheCamerasSettings() {
        // Seeds a 12-hour time format, so the 24-hour value the test then waits for can only come
        // from the restore.
        cam.putConfigXml("/System/Time", "<Time Version=\"1.0\">\n<TimeFormat>12</TimeFormat>\n</Time>\n");
        confirm(openSystemScreen(R.id.arrow_resume_factory), R.id.frag_dev_info_resume_default);
        assertTrue("camera holds: " + cam.getConfigXml("/System/Time"), Wait.until(() ->
                cam.getConfigXml("/System/Time").contains("<TimeFormat>24</TimeFormat>"), 10000));
    }

    /** Logs in, waits for the camera to connect and opens the settings hub row given. */
    private DeviceConfigActivity openSystemScreen(int row) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The settings rows need a connected device, so the helper waits for status 1 before
        // touching the list.
        assertTrue("device not connected", Wait.until(() -> online(FList.getInstance().getDeviceInfoById(DID)), 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // Measuring and laying out on every poll lets rows added after the first pass become
        // views.
        assertTrue("no device row", Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 5000));
        // Only one device is on the account, so row 0 is the Garage camera.
        tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        settings = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class, settings).setup().get();
        tap(hub.findViewById(row));
        Intent sys = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertEquals(DeviceConfigActivity.class.getName(), sys.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceConfigActivity.class, sys).setup().get();
    }

    private static boolean online(DeviceInfo d) {
        // The tests treat status 1 as connected. A device missing from FList counts as not online
        // instead of throwing.
        return d != null && d.getStatus() == 1;
    }

    private static void confirm(DeviceConfigActivity screen, int button) {
        View b = screen.findViewById(button);
        // Waits until the button is shown, because the screen may reveal it only after it has
        // loaded the device's data.
        assertTrue("button hidden", Wait.until(b::isShown, 5000));
        tap(b);
        // The action only runs after its confirmation, so the test taps the positive button of the
        // most recent AlertDialog.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A user's tap after the screen settles (the app drops taps closer than 500 ms of real time). */
    private static void tap(View v) {
        // Idling one second before the tap passes the app's 500 ms guard against repeated taps.
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

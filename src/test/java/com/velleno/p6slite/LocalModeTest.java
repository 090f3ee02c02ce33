/*
 * Uses the app without signing in. A camera already in the phone's DatabaseManager lets a
 * notification intent open MainActivity. A second camera is then added by DID through the add menu
 * and the manual form. The test checks the database row, the camera's online state in FList and
 * the login screen's local device list. Every later screen is built from the intent its
 * predecessor started, checked by class in start, and CloudStandIn.signIns must stay 0.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velleno.p6slite.activity.AddDeviceActivity;
import com.velleno.p6slite.activity.DeviceAddNormalActivity;
import com.velleno.p6slite.activity.LocalDevActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.database.DatabaseManager;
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

/** Job 11: cameras used without an account; a camera added by DID in local mode is kept in the phone's database. */
@RunWith(RobolectricTestRunner.class)
public class LocalModeTest {
    /**
     * Both DIDs are registered as cameras with the passwords used below. HALL is already kept on
     * the phone, and DID is the one the test adds.
     */
    private static final String HALL = "SZWAAA-000011-ABCDE";
    private static final String DID = "SZWAAA-000012-FGHIJ";

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void cameraAddedWithoutAccountIsStoredLocallyAndConnects() {
        StandInCamera.register(HALL, "Cam00011", 1);
        StandInCamera.register(DID, "Cam12345", 1);
        // a camera kept on this phone from an earlier local session; its notification opens the app in local mode
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Hall", HALL, "admin", "Cam00011");
        // LoginActivity started with notiDid set to a stored camera is expected to lead straight
        // to MainActivity without any credentials.
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("notiDid", HALL)).setup();
        MainActivity main = start(MainActivity.class, 15000);

        tap(main.findViewById(R.id.home_iv_add));
        // The add button shows a popup, and its add-wifi entry is found on the latest PopupWindow
        // that Robolectric tracked.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_add_wifi));
        AddDeviceActivity add = start(AddDeviceActivity.class, 5000);
        tap(add.findViewById(R.id.rl_add_device_manual));
        DeviceAddNormalActivity form = start(DeviceAddNormalActivity.class, 5000);
        ((EditText) form.findViewById(R.id.add_normal_uid)).setText(DID);
        ((EditText) form.findViewById(R.id.add_normal_nickname)).setText("Garage");
        ((EditText) form.findViewById(R.id.add_normal_username)).setText("admin");
        ((EditText) form.findViewById(R.id.add_normal_password)).setText("Cam12345");
        tap(form.findViewById(R.id.device_add_normal_save_btn));

        // The phone's database is polled for up to 30 s because the row appears some time after
        // the save tap.
        assertTrue("not stored on the phone", Wait.until(() -> stored(DID) != null, 30000));
        assertEquals("Cam12345", stored(DID).getPassword());
        // The camera counts as connected when FList holds it with status 1, polled for up to 30 s.
        assertTrue("not online", Wait.until(() -> FList.getInstance().getDevice(DID) != null
                && FList.getInstance().getDevice(DID).getStatus() == 1, 30000));

        // the login screen's title, tapped five times, opens the list of the cameras kept on this phone
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            login.commonTitle.performClick();
        }
        LocalDevActivity local = start(LocalDevActivity.class, 5000);
        ListView list = local.findViewById(R.id.local_dev_lv);
        // Two entries are expected, HALL from the earlier session and DID just added. Their order
        // is not fixed, so DID may be at either position.
        assertTrue("local list " + list.getCount(), Wait.until(() -> list.getCount() == 2, 5000));
        assertTrue(DID.equals(list.getAdapter().getItem(0)) || DID.equals(list.getAdapter().getItem(1)));
        assertTrue("the cloud saw a sign-in", CloudStandIn.signIns() == 0);
    }

    /**
     * Searches every stored device in order and returns null when no row has that DID, which the
     * wait above treats as not stored yet.
     */
    private static DeviceInfo stored(String did) {
        for (DeviceInfo d : new DatabaseManager(RuntimeEnvironment.getApplication()).getDeviceList()) {
            if (did.equals(d.getDid())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Takes the next started intent within the timeout and fails if there is none or it targets
     * another class. It then builds the expected activity from that same intent.
     */
    private static <T extends Activity> T start(Class<T> expected, long timeoutMs) {
        Intent it = Wait.nextActivity(RuntimeEnvironment.getApplication(), timeoutMs);
        assertNotNull("nothing started", it);
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(expected, it).setup().get();
    }

    /**
     * Waits for a second of idle time before each tap.
     */
    private static void tap(View v) {
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

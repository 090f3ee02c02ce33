/*
 * Checks that logging in with an account that owns two devices lands on MainActivity and fills the
 * device list with both aliases. The test seeds CloudStandIn with one account and two devices,
 * then fills in and submits the login form, with the privacy box checked. It rebuilds the activity
 * that login started from its intent, waits for the list adapter to hold two items, and forces a
 * layout so the rows exist as views whose texts can be read.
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
import com.velleno.standin.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 12: see all my devices — after login the device tab lists the account's devices by alias. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Before
    public void cloud() {
        // Starts the test cloud again before each test, so accounts and devices seeded by one test
        // do not reach the next.
        TestCloud.start();
    }

    @Test
    public void deviceTabListsBothDevices() {
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", "TEST-000001-ABCDE", "Front door");
        CloudStandIn.addDevice("owner@example.com", "TEST-000002-FGHIJ", "Garden");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        // Wait.nextActivity on the next line waits up to 15000 ms for whatever activity this tap
        // starts, and a null result means login failed.
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The activity is built from the intent that login produced, so any extras login put on it
        // reach MainActivity as they would on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // After login the bottom bar's current tag is expected to be the camera tab.
        assertEquals(MainActivity.TAG_CAMERA, main.buttomLayout.curTag);
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // The adapter is set and filled asynchronously, so the test polls for exactly two items
        // rather than asserting at once.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 15000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Robolectric does not lay out views by itself, and a RecyclerView that has not been laid
        // out creates no child rows, so there would be no text to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // The 480x1600 area is tall enough for both rows, and the test waits for the second alias
        // before collecting the texts.
        Wait.until(() -> Screens.texts(list).contains("Garden"), 3000);
        List<String> texts = Screens.texts(list);
        assertTrue("shown: " + texts, texts.contains("Front door"));
        assertTrue("shown: " + texts, texts.contains("Garden"));
    }
}

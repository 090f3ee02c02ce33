/*
 * Registers a 4-channel StandInCamera as an NVR with channel 3 disconnected and signs in. It then
 * follows the home list's settings button to DeviceEditActivity and the video button to
 * ChannelsManager. The list's rows are compared with expected "number DID-CHn state" strings built
 * from the app's own string resources, so the check follows whatever those strings say. The list
 * fills asynchronously, so the row text is collected again on each poll until it matches or time
 * runs out, and the final assertEquals reports any difference.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.ChannelsManager;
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
import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

/** Job 56: an NVR's settings open its channel list, which shows its 4 cameras and their states as the NVR reports them. */
@RunWith(RobolectricTestRunner.class)
public class NvrChannelsTest {
    private static final String DID = "TEST-000056-NVRCH";

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void channelListShowsTheNvrsChannelsAndStates() {
        StandInCamera nvr = StandInCamera.register(DID, "", 4);
        // setChannelConnected takes a zero-based index, so index 2 is channel 3, which matches i
        // == 3 below.
        nvr.setChannelConnected(2, false); // the camera on channel 3 is off the NVR's network
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Shop NVR");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The test also waits for channelSize 4, so the channel list is opened only after the NVR
        // has reported its channels.
        assertTrue("NVR not connected with its channels", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1 && d.channelSize == 4;
        }, 20000));

        // settings hub → channels
        RecyclerView home = main.findViewById(R.id.home_recycler);
        // Measuring and laying out by hand at 480x1600 gives the RecyclerView a row whose settings
        // button can be tapped.
        home.measure(0, 0);
        home.layout(0, 0, 480, 1600);
        Wait.until(() -> home.getChildCount() > 0, 3000);
        tap(home.getChildAt(0).findViewById(R.id.item_home_setting));
        Intent edit = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        assertNotNull("settings button went nowhere", edit);
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        tap(hub.findViewById(R.id.btnVideo));
        Intent chIntent = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("channels row went nowhere", chIntent);
        assertEquals(ChannelsManager.class.getName(), chIntent.getComponent().getClassName());
        ChannelsManager channels = Robolectric.buildActivity(ChannelsManager.class, chIntent).setup().get();
        ListView list = channels.findViewById(R.id.lv_dev_manager);
        // channels 1-4 with the NVR's cameras and their login states
        List<String> expected = new ArrayList<>();
        // For i = 3 the row reads "3 TEST-000056-NVRCH-CH3" followed by the disconnected string;
        // every other row ends with the connection-succeeded string.
        for (int i = 1; i <= 4; i++) {
            expected.add(i + " " + DID + "-CH" + i + " "
                    + channels.getString(i == 3 ? R.string.setting_disconnected : R.string.setting_connection_succeeded));
        }
        List<String> rows = new ArrayList<>();
        Wait.until(() -> {
            // Each poll measures and lays out the ListView at exactly 480x4000, tall enough for
            // all rows, so rows the adapter added since the last poll become children.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            // rows is cleared on every pass, so a partial earlier read never mixes with a later
            // one.
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.findViewById(R.id.tv_channel) == null) continue; // the pull-to-refresh header
                rows.add(text(row, R.id.tv_channel) + " " + text(row, R.id.tv_channel_did) + " " + text(row, R.id.tv_channel_connect));
            }
            return rows.equals(expected);
        }, 10000);
        // If the wait timed out, this shows the last rows read next to the expected ones.
        assertEquals(expected, rows);
    }

    /**
     * The view is cast to TextView, so a row without that id would throw; the header skip above
     * keeps such rows out.
     */
    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    /**
     * Waits for a second of idle time before each tap.
     */
    private static void tap(View v) {
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

/*
 * Drives the app from login to the NVR live grid and checks that each of the four panes shows a
 * decoded frame of its own channel. openMain registers a four-channel StandInCamera and an account
 * holding it in CloudStandIn, logs in, and waits until FList reports the device with status 1 and
 * four channels. tapCover then lays out the home list, taps the first row's cover and returns the
 * intent that tap started. The test builds the live activity from that intent and polls each
 * pane's Monitor buffer.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.live.cctv.nvr.CCTVNvrLiveActivity;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.standin.cloud.CloudStandIn;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import standin.camera.StandInCamera;

/**
 * Jobs 31 and 56: a 4-channel NVR on the account opens, from the device list, in the NVR live grid,
 * which shows decoded frames on several of its channels.
 */
@RunWith(RobolectricTestRunner.class)
public class NvrTest {
    /**
     * One id for the camera registration, the account's device entry and the FList lookup, so all
     * three refer to the same device.
     */
    private static final String DID = "TEST-000031-NVRAB";

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        // JUnit runs @After methods even when the test fails, so this clearing also happens after
        // a failed assertion.
        StandInCamera.clear();
    }

    @Test
    public void nvrGridShowsFramesOfSeveralChannels() throws Exception {
        // openMain must run first, because tapCover needs its MainActivity with the NVR already
        // listed and connected.
        Intent liveIntent = tapCover(openMain());
        assertEquals(CCTVNvrLiveActivity.class.getName(), liveIntent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and monitors
        // exist before findViewById.
        CCTVNvrLiveActivity live = Robolectric.buildActivity(CCTVNvrLiveActivity.class, liveIntent).setup().get();
        EasyCCTVNvrMonitorView grid = live.findViewById(R.id.live_monitor_view);
        // 4 is the channel count given to StandInCamera.register and checked in openMain.
        assertEquals("panes in the grid", 4, grid.getMonitorViewList().size());
        // each pane shows the picture of its own channel: the stand-in paints channel n with U = 128 + 16n
        Set<Integer> shown = new HashSet<>();
        // Polls for up to 15 s. A channel matched on several polls counts once, and the wait ends
        // only when four distinct channels have matched.
        assertTrue("frames on channels " + shown, Wait.until(() -> {
            for (EasyMonitorView v : grid.getMonitorViewList()) {
                Monitor m = v.getMonitor();
                // The buffer is read once into a local, so the null check and the indexing below
                // use the same array.
                byte[] yuv = m.m_yuvDatas;
                // Index width × height is the first byte after the full Y plane, the first U
                // sample. For channel 3 the expected value is 128 + 48 = 176. A zero width means
                // no frame yet, and & 0xff turns the signed byte into the range 0..255.
                if (yuv != null && m.m_width > 0 && (yuv[m.m_width * m.m_height] & 0xff) == 128 + 16 * m.getMchannel()) {
                    shown.add(m.getMchannel());
                }
            }
            // Each channel need only match on some poll, not all four on the same poll.
            return shown.size() == 4;
        }, 15000));
    }

    /**
     * The camera and cloud entries are set up before any activity is built.
     */
    private static MainActivity openMain() {
        StandInCamera.register(DID, "", 4);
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
        // Polls FList for 20 s. A device with status 1 but without channelSize 4 keeps the wait
        // going.
        assertTrue("NVR not connected with its channels", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1 && d.channelSize == 4;
        }, 20000));
        return main;
    }

    private static Intent tapCover(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // Measured and laid out by hand so the list creates child views for its rows; without them
        // getChildAt(0) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // The result is not asserted. If no row appears within 3 s, getChildAt(0) returns null and
        // the tap line fails with a NullPointerException.
        Wait.until(() -> list.getChildCount() > 0, 3000);
        // A second of idle before the tap, as the other tests' tap() helpers do, so the app does
        // not drop the tap as too close to an earlier one.
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(list.getChildAt(0).findViewById(R.id.item_home_cover));
        Intent liveIntent = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("cover tap went nowhere", liveIntent);
        return liveIntent;
    }
}

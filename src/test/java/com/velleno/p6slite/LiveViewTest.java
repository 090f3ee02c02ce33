/*
 * Shows a device's live screen after the account that owns it signs in and the device appears
 * online in the home list. openLive is the shared path: it registers the camera, seeds
 * CloudStandIn, logs in and builds MainActivity. It then taps the first item's cover and returns
 * an activity of whichever class that tap started; LiveToolsTest and LiveTalkTest reuse it. One
 * test reads decoded YUV straight from the view's Monitor, and the other records a clip and
 * inspects the MP4 bytes captured through the shadow ContentResolver.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.LoginActivity;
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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import standin.camera.StandInCamera;

/**
 * Job 28 (issue #12): a device on the account, opened from the device list, shows the stand-in camera's
 * frames decoded by the native stand-ins, and its record button saves an MP4 (mp4v2 stand-in) to the album.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * This DID is registered as the camera and as the account's device, and it is expected as the
     * prefix of the saved video's name.
     */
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
    public void liveViewShowsTheCamerasFrames() throws Exception {
        Activity live = openLive();
        Monitor monitor = ((EasyMonitorView) live.findViewById(R.id.live_monitor_view)).getMonitor();
        // Frames arrive asynchronously and m_yuvDatas stays null until the first one is decoded,
        // so the size and pixel checks wait for it.
        assertTrue("no frame on the screen", Wait.until(() -> monitor.m_yuvDatas != null, 10000));
        // the camera's sub stream is 160x90 with a grey ramp across each row (and one moving bright band)
        assertEquals(160, monitor.m_width);
        assertEquals(90, monitor.m_height);
        byte[] first = monitor.m_yuvDatas.clone();
        // The loop samples row 80, which starts at offset 80*160 = 12800 of the luma plane, and
        // expects pixel x to equal x*255/160. For example, x = 100 gives 159 by integer division.
        int ramp = 0;
        for (int x = 0; x < 160; x++) {
            if ((first[80 * 160 + x] & 0xff) == x * 255 / 160) ramp++;
        }
        // The test counts matches rather than requiring all 160 pixels, so up to 19 pixels may
        // differ from the ramp, for example where the bright band crosses.
        assertTrue("decoded row: " + ramp + " of 160 pixels on the ramp", ramp > 140);
        // The comparison uses a copy, so a change is still seen if the monitor refills the same
        // array.
        assertTrue("picture stands still", Wait.until(() -> !Arrays.equals(monitor.m_yuvDatas, first), 3000));
    }

    @Test
    public void recordButtonSavesAnMp4ToTheAlbum() throws Exception {
        Activity live = openLive();
        Monitor monitor = ((EasyMonitorView) live.findViewById(R.id.live_monitor_view)).getMonitor();
        assertTrue("no frame on the screen", Wait.until(() -> monitor.m_yuvDatas != null, 10000));
        shadowOf(live.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        // the album (MediaStore) of the test's fresh device: the first video inserted gets id 1
        ContentResolver resolver = live.getContentResolver();
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Writes to the video row with id 1 land in this buffer, which works only while the
        // recording is the first video inserted.
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), album);

        View record = live.findViewById(R.id.btn_live_record);
        Wait.tap(record);
        // The button's selected state is its "on" state and is set asynchronously, so the test
        // waits up to 2 s.
        assertTrue("record button not on", Wait.until(record::isSelected, 2000));
        // The condition is never true, so Wait.until simply waits 5.5 s, just past the 5 s before
        // a stop is accepted.
        Wait.until(() -> false, 5500); // the app refuses a stop within 5 s
        Wait.tap(record);
        assertTrue("record button still on", Wait.until(() -> !record.isSelected(), 2000));

        // Both written bytes and an insert row are required, because the name and path are read
        // from the first insert next.
        assertTrue("no MP4 in the album", Wait.until(() -> album.size() > 0 && shadowOf(resolver).getInsertStatements().size() > 0, 15000));
        ContentValues saved = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        String name = saved.getAsString(MediaStore.Video.VideoColumns.DISPLAY_NAME);
        assertTrue(name, name.startsWith(DID + "_") && name.endsWith(".mp4"));
        assertEquals("Movies/P6SLite/videos", saved.getAsString(MediaStore.Video.VideoColumns.RELATIVE_PATH));
        byte[] mp4 = album.toByteArray();
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets. Bytes 4 to
        // 7 of an MP4 hold the type of its first box after the 4-byte size.
        String text = new String(mp4, StandardCharsets.ISO_8859_1);
        assertEquals("ftyp", text.substring(4, 8));
        assertTrue("no media data", text.contains("mdat") && text.contains("moov"));
        // More than 40*160*90 = 576,000 bytes are required, the size of forty raw 160x90 luma
        // frames, which rules out a file holding little more than its headers.
        assertTrue("only " + mp4.length + " bytes", mp4.length > 40 * 160 * 90);
    }

    /**
     * Builds the activity from the exact intent the cover tap started and returns it, so callers
     * do not depend on the live screen's class name.
     */
    static Activity openLive() throws Exception { // also opens the live view of LiveToolsTest
        StandInCamera.register(DID, "", 1);
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Porch");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits up to 20 s for FList to hold the device with status 1, the state the test requires
        // before opening it.
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // The list is measured and laid out by hand at 480x1600 so that child rows exist to tap.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        Wait.until(() -> list.getChildCount() > 0, 3000);
        // The screen is left idle for a second before the cover tap.
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(list.getChildAt(0).findViewById(R.id.item_home_cover));
        Intent liveIntent = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("cover tap went nowhere", liveIntent);
        Class<? extends Activity> cls = Class.forName(liveIntent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, liveIntent).setup().get();
    }
}

/*
 * Checks the SD card storage screen against a StandInCamera whose /Disk config reports a total
 * capacity of 30720 and 7680 available. The test logs in, waits for the device to connect, and
 * opens the settings hub from the first row, then the storage row. It expects 75 % used, 25 % free
 * and a 30.0G total. It then taps format and confirms the dialog, and waits until the camera
 * reports all capacity available, has no recordings and the screen shows 0 % used. tap() idles a
 * second before each tap.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.SdCardRecordActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.camera.StandInCamera;

/**
 * Job 47: the storage screen shows the camera's SD card as the camera reports it (capacity, used and free share),
 * and formatting it there, once confirmed, makes the camera format its card (its recordings gone, all space free).
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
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
    public void storageScreenShowsAndFormatsTheCamerasCard() {
        StandInCamera cam = StandInCamera.register(DID, "", 1);
        // The used share follows from these values: (30720 − 7680) / 30720 = 23040 / 30720 = 75 %,
        // leaving 25 % free.
        cam.putConfigXml("/Disk", "<DiskList Version=\"1.0\">\n<Disk>\n<DiskID>0</DiskID>\n<TotalCapacity>30720</TotalCapacity>\n"
                + "<AvailableCapacity>7680</AvailableCapacity>\n<DiskStorageAttribute>readwrite</DiskStorageAttribute>\n"
                + "<DiskFormatStatus>formatted</DiskFormatStatus>\n</Disk>\n</DiskList>\n");
        // The camera must hold recordings at the start, so a count of 0 later shows that the
        // format reached the camera.
        assertTrue(cam.getRecordings().size() > 0);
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
        // The list is laid out again on every poll, so rows added after the first layout become
        // children.
        assertTrue("no device row", Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 5000));
        tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        Intent edit = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        assertNotNull("settings button went nowhere", edit);

        // the hub's storage row opens the recording and SD card screen
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        View sdRow = hub.findViewById(R.id.arrow_sd_record);
        // isShown needs the row and all its ancestors visible. The test waits up to 5 s for that
        // before tapping.
        assertTrue("storage row hidden", Wait.until(() -> sdRow.isShown(), 5000));
        tap(sdRow);
        Intent sdIntent = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("storage row went nowhere", sdIntent);
        assertEquals(SdCardRecordActivity.class.getName(), sdIntent.getComponent().getClassName());
        SdCardRecordActivity sd = Robolectric.buildActivity(SdCardRecordActivity.class, sdIntent).setup().get();

        // it shows the card as the camera reports it: 30 G, 75 % used
        TextView used = sd.findViewById(R.id.tv_used), unused = sd.findViewById(R.id.tv_unused);
        // The used text is set some time after setup(), so it is polled. Once it reads 75%, the
        // free and total texts are checked without waiting.
        assertTrue("used: " + used.getText(), Wait.until(() -> "75%".equals(used.getText().toString()), 10000));
        assertEquals("25%", unused.getText().toString());
        // The total is the sdcard_values string followed by the size; 30720 / 1024 gives the 30.0.
        assertEquals(sd.getString(R.string.sdcard_values) + "30.0G", ((TextView) sd.findViewById(R.id.tv_total)).getText().toString());

        // format, confirming the warning: the camera formats its card and the screen shows it empty
        tap(sd.findViewById(R.id.btn_format));
        // The confirm button is looked up on the latest dialog, so the format tap must have opened
        // it. tap() spaces this second tap from the first.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        // Success is judged on the camera's side: available capacity equal to the 30720 total.
        assertTrue("camera holds: " + cam.getConfigXml("/Disk"), Wait.until(() ->
                cam.getConfigXml("/Disk").contains("<AvailableCapacity>30720</AvailableCapacity>"), 10000));
        // Checked after the capacity wait, by which time the format has run on the camera.
        assertEquals(0, cam.getRecordings().size());
        // The screen must then follow the camera's new state: 0 % used, 100 % free.
        assertTrue("used: " + used.getText(), Wait.until(() -> "0%".equals(used.getText().toString()), 10000));
        assertEquals("100%", unused.getText().toString());
    }

    /** A user's tap after the screen settles (the app drops taps closer than 500 ms of real time). */
    private static void tap(View v) {
        // One second is well above the 500 ms the app needs between taps.
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

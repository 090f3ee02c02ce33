package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbemex.ppcs_api.UpgradeService;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.aiot.AIOTDeviceInfoActivity;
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
 * Job 50: the settings hub offers the newer firmware the camera lists (after the app hands it the cloud's upgrade
 * server); confirming it makes the camera fetch and install it, and the device info screen then shows the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private static final String DID = "TEST-000006-FWUPG";

    @Before
    public void cloud() {
        // A fresh test cloud is started before each test.
        TestCloud.start();
    }

    @After
    public void camera() {
        StandInCamera.clear();
        // Resets the static MyApplication.isDown flag, so whatever this run left in it does not
        // carry into later tests in the same JVM.
        MyApplication.isDown = false;
    }

    @Test
    public void hubOffersAndInstallsTheCamerasNewerFirmware() {
        StandInCamera cam = StandInCamera.register(DID, "", 1);
        cam.putConfigXml("/System/CloudUpgradeFirmwareList", "<FirmwareList Version=\"1.0\">\n<Firmware>\n<Name>IPC_V2.0.0.0.bin</Name>\n"
                + "<Desc>fixes</Desc>\n<Version>2.0.0.0</Version>\n<TotalSize>2048</TotalSize>\n</Firmware>\n</FirmwareList>\n");
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Gate");
        // One Application reference is used both for waiting on started activities and for reading
        // the services it started.
        Application app = RuntimeEnvironment.getApplication();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(app, 15000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // Layout runs inside the poll, because rows only become child views once the adapter has
        // data and a layout pass runs.
        assertTrue("no device row", Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 5000));
        tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        Intent edit = Wait.nextActivity(app, 10000);

        // the hub hands the cloud's upgrade server to the camera, reads its list and marks the upgrade row
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        View row = hub.findViewById(R.id.btnUpgrade);
        View dot = row.findViewById(R.id.upgrade_red_dot);
        // The row and its red dot must both be shown; an offer counts only once the hub has read
        // the camera's list and found a newer version.
        assertTrue("no upgrade offered", Wait.until(() -> row.isShown() && dot.isShown(), 10000));
        // A non-null CloudUpgradeServerInfo entry on the camera shows the app wrote the upgrade
        // server details before reading the list.
        assertNotNull("server info not handed over", cam.getConfigXml("/System/CloudUpgradeServerInfo"));

        // the row shows the offer; confirming it makes the camera fetch the firmware, then the service installs it
        tap(row);
        TextView offered = ShadowDialog.getLatestDialog().findViewById(R.id.tv_version);
        assertTrue("offer: " + offered.getText(), offered.getText().toString().contains("V2.0.0.0"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.app_update_now));
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] service = new Intent[1];
        assertTrue("upgrade service not started", Wait.until(() -> {
            // getNextStartedService removes intents in the order they were started, so intents
            // whose step extra is not "two" are consumed and skipped while polling.
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null && "two".equals(i.getStringExtra("step"))) service[0] = i;
            return service[0] != null;
        }, 15000));
        assertEquals(UpgradeService.class.getName(), service[0].getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test creates UpgradeService
        // and calls startCommand with flags 0 and start id 1.
        Robolectric.buildService(UpgradeService.class, service[0]).create().startCommand(0, 1);
        assertTrue("camera runs " + cam.getVersion(), Wait.until(() -> "V2.0.0.0".equals(cam.getVersion()), 10000));

        // the camera restarts; once the app has it back, its info screen shows the new version
        assertTrue("camera did not restart", Wait.until(() -> !cam.hasLogin(), 5000));
        assertTrue("app did not log in again", Wait.until(cam::hasLogin, 30000));
        tap(hub.findViewById(R.id.dev_info_layout));
        Intent infoIntent = Wait.nextActivity(app, 5000);
        assertNotNull("info row went nowhere", infoIntent);
        // This DeviceConfigActivity is only set up so that it starts AIOTDeviceInfoActivity, whose
        // intent is picked up next.
        Robolectric.buildActivity(DeviceConfigActivity.class, infoIntent).setup();
        Intent aiotIntent = Wait.nextActivity(app, 5000);
        assertNotNull("info screen went nowhere", aiotIntent);
        AIOTDeviceInfoActivity info = Robolectric.buildActivity(AIOTDeviceInfoActivity.class, aiotIntent).setup().get();
        TextView version = info.findViewById(R.id.frag_dev_info_version);
        assertTrue("shows: " + version.getText(), Wait.until(() -> version.getText().toString().contains("V2.0.0.0"), 10000));
    }

    /** A user's tap after the screen settles (the app drops taps closer than 500 ms of real time). */
    private static void tap(View v) {
        // Idling one second first passes the app's 500 ms guard against repeated taps.
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

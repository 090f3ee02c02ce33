/*
 * Checks that adding a device by DID and renaming a device both change the state CloudStandIn
 * keeps for the account set up before each test. Each test logs in and walks the screens with two
 * helpers: start, which checks the class of the next started activity and then builds it, and tap,
 * which waits a second before tapping. The add test goes through the home "+" popup,
 * AddDeviceActivity and the manual form. The rename test goes through the device card's settings,
 * DeviceEditActivity and AIOTDeviceInfoActivity's name dialog. Results are read back from
 * CloudStandIn by polling, and StandInCamera registrations are cleared after each test.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.AddDeviceActivity;
import com.velleno.p6slite.activity.aiot.AIOTDeviceInfoActivity;
import com.velleno.p6slite.activity.DeviceAddNormalActivity;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.standin.cloud.CloudStandIn;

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
 * Jobs 13 and 18 (done-criterion of the cloud stand-in): a device added by its DID, or renamed, through the app
 * shows in the stand-in cloud's state.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddRenameTest {
    private static final String ACCOUNT = "owner@example.com";

    @Before
    public void cloud() {
        TestCloud.start();
        CloudStandIn.addAccount(ACCOUNT, "Pass1234", "CN");
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void deviceAddedByHandIsBoundToTheAccount() {
        String did = "SZWAAA-000004-PQRST";
        // The camera is registered with the same password that the form enters below.
        StandInCamera.register(did, "Cam12345", 1);
        MainActivity main = login();

        // "+" on the device list, then "add device" in its menu
        tap(main.findViewById(R.id.home_iv_add));
        // The "+" menu is a PopupWindow, reached through the application's shadow as the latest
        // one shown, not through the activity's views.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_add_wifi));
        AddDeviceActivity add = start(AddDeviceActivity.class, 5000);
        tap(add.findViewById(R.id.rl_add_device_manual));
        DeviceAddNormalActivity form = start(DeviceAddNormalActivity.class, 5000);

        ((EditText) form.findViewById(R.id.add_normal_uid)).setText(did);
        ((EditText) form.findViewById(R.id.add_normal_nickname)).setText("Garage");
        ((EditText) form.findViewById(R.id.add_normal_username)).setText("admin");
        ((EditText) form.findViewById(R.id.add_normal_password)).setText("Cam12345");
        // Saving must bind the DID to the account, which the check below allows 30 s for.
        tap(form.findViewById(R.id.device_add_normal_save_btn));

        assertTrue("stand-in holds " + CloudStandIn.devicesOf(ACCOUNT),
                Wait.until(() -> CloudStandIn.devicesOf(ACCOUNT).contains(did), 30000));
        // The nickname typed into the form must be stored as the device's alias.
        assertEquals("Garage", CloudStandIn.device(did).get("alias"));
    }

    @Test
    public void deviceRenamedInItsInfoScreenIsRenamedInTheCloud() {
        String did = "TEST-000005-UVWXY";
        StandInCamera.register(did, "", 1);
        // This device is bound from the start under the alias "Porch", so it appears on the home
        // list after login.
        CloudStandIn.addDevice(ACCOUNT, did, "Porch");
        MainActivity main = login();

        // the device card's settings button, the hub's device-info row, the info screen's edit-name pencil
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // Lays the home list out, for up to 15 s, until the device's card is a child view.
        Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 15000);
        tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        DeviceEditActivity hub = start(DeviceEditActivity.class, 10000);
        tap(hub.findViewById(R.id.dev_info_layout));
        // The hub's info row starts DeviceConfigActivity; it is set up but not kept, and the next
        // activity expected after it is AIOTDeviceInfoActivity.
        start(DeviceConfigActivity.class, 5000);
        AIOTDeviceInfoActivity info = start(AIOTDeviceInfoActivity.class, 5000);
        tap(info.findViewById(R.id.iv_edit_name));
        // The pencil opens a dialog; the latest dialog shown is taken as the name dialog holding
        // edtNickName and tv_ok.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtNickName)).setText("Back yard");
        tap(dialog.findViewById(R.id.tv_ok));

        // The alias changes at CloudStandIn only after the app has handled tv_ok, so it is polled
        // for up to 15 s.
        assertTrue("stand-in holds " + CloudStandIn.device(did),
                Wait.until(() -> "Back yard".equals(CloudStandIn.device(did).get("alias")), 15000));
    }

    private static MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        // The intent that the login tap started is built as MainActivity without its class being
        // checked.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Builds the next activity the app started, which must be of the class expected. */
    private static <T extends Activity> T start(Class<T> expected, long timeoutMs) {
        // Waits up to timeoutMs for a started intent, whose component must be exactly the expected
        // class before the activity is built and set up.
        Intent it = Wait.nextActivity(RuntimeEnvironment.getApplication(), timeoutMs);
        assertNotNull("nothing started", it);
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(expected, it).setup().get();
    }

    /** A user's tap, a second after the last: the screen settles, and the app's double-tap guard lets it through. */
    private static void tap(View v) {
        Wait.idleFor(Duration.ofSeconds(1));
        Wait.tap(v);
    }
}

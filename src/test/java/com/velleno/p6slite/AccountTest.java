/*
 * Robolectric tests of account flows: changing the password, logging out and back in with the new
 * password, and deleting a device from its settings. The framework never starts the app's screens
 * here; after each tap, next() takes the Intent the app started, and the test builds that activity
 * itself. Every step therefore relies on the previous tap having started the expected screen.
 * @Before starts TestCloud and adds the account, and @After clears the StandInCamera registrations
 * so tests don't share cameras.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.http.EasyHttp;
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

import standin.camera.StandInCamera;

/** Job 9 (from Me → account: change the password, log out) and job 14 (delete a device from its settings). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String USER = "owner@example.com";
    private static final String DID = "TEST-000004-PQRST";

    /**
     * Runs before each test, so every test begins with one account whose password is Pass1234, in
     * region CN.
     */
    @Before
    public void cloud() {
        TestCloud.start();
        CloudStandIn.addAccount(USER, "Pass1234", "CN");
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void changePasswordThenLogOutAndBackInWithIt() {
        DeviceConfigActivity account = openAccount(login("Pass1234"));
        Wait.tap(account.findViewById(R.id.user_modifypwd));
        // The password row opens a second DeviceConfigActivity, separate from the account screen.
        DeviceConfigActivity pwd = Robolectric.buildActivity(DeviceConfigActivity.class, next("password row")).setup().get();
        ((EditText) pwd.findViewById(R.id.et_user_security_old)).setText("Pass1234");
        ((EditText) pwd.findViewById(R.id.et_user_security_new)).setText("NewPass99");
        ((EditText) pwd.findViewById(R.id.et_user_security_new_again)).setText("NewPass99");
        Wait.tap(pwd.findViewById(R.id.btn_user_security_save));
        // The password change counts as a success only when the password screen finishes within 10
        // s.
        assertTrue("password screen stayed open", Wait.until(pwd::isFinishing, 10000));

        // log out: the session ends and the login screen is shown
        assertFalse(EasyHttp.getInstance().getToken().isEmpty());
        // The token was just checked to be non-empty, so finding it empty afterwards shows that
        // logout cleared it.
        Wait.tap(account.findViewById(R.id.user_logout));
        // Logout asks for confirmation first, so the test presses btn_confirm on the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), next("log out").getComponent().getClassName());
        assertTrue("token kept", EasyHttp.getInstance().getToken().isEmpty());
        // The default is true, so a missing key also fails; logout must store autoLogin as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(account).getBoolean("autoLogin", true));

        // login() asserts that home opens, so this fails if the cloud still expects the old
        // password.
        login("NewPass99");   // the cloud takes the new password
    }

    @Test
    public void deletedDeviceLeavesTheAccount() {
        StandInCamera.register(DID, "", 1);
        CloudStandIn.addDevice(USER, DID, "Porch");
        MainActivity main = login("Pass1234");
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // The list is measured and laid out by hand at 480×1600 so that it binds rows and
        // getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        Wait.until(() -> list.getChildCount() > 0, 3000);
        Wait.tap(list.getChildAt(0).findViewById(R.id.item_home_setting));
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class, next("settings button")).setup().get();
        Wait.tap(hub.findViewById(R.id.tv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Deletion is checked first in the cloud, then by the app returning home and by FList no
        // longer knowing the DID.
        assertTrue("device still on the account", Wait.until(() -> CloudStandIn.devicesOf(USER).isEmpty(), 10000));
        assertEquals(MainActivity.class.getName(), next("after delete").getComponent().getClassName());
        assertNull("device still listed", FList.getInstance().getDeviceInfoById(DID));
    }

    /** Logs in on the login screen and opens home; fails when the cloud refuses the password. */
    private static MainActivity login(String pwd) {
        // Uses a fresh login screen on each call; the privacy box is ticked before tapping login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(USER);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent home = next("login with " + pwd);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    /** Me tab → account row. */
    private static DeviceConfigActivity openAccount(MainActivity main) {
        Wait.tap(main.findViewById(R.id.main_tab_user));
        Wait.tap(main.findViewById(R.id.layout_system_user));
        return Robolectric.buildActivity(DeviceConfigActivity.class, next("account row")).setup().get();
    }

    private static Intent next(String what) {
        // Allows up to 15 s for the app to start its next activity; the failure message names the
        // step.
        Intent i = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull(what + " went nowhere", i);
        return i;
    }
}

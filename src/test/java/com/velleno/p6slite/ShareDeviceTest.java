/*
 * Runs a device share between two accounts in one test. The owner logs in and goes from the device
 * list through the settings hub and share management to the share screen, then enters the
 * visitor's account; CloudStandIn must record value 0 for the visitor on that device. The visitor
 * then logs in, goes through the message tab, cloud messages and notices to the single share
 * notice, and accepts it. The value must then become 1 while the device keeps its owner. login()
 * returns the intent login started, and next() taps a view and asserts which activity opened.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.DeviceShareActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.ShareMessagesActivity;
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

import standin.camera.StandInCamera;

/**
 * Jobs 79/80: the owner shares a device with another account from the device's share management screen;
 * the other account opens the share notice and accepts it, and then holds the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {
    /**
     * The camera the owner shares.
     */
    private static final String DID = "TEST-000003-KLMNO";
    /**
     * The visitor's own device, which only needs to be listed, never connected.
     */
    private static final String OWN = "TEST-000004-PQRST";

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void ownerSharesByAccountAndVisitorAcceptsTheNotice() {
        // Only DID gets a StandInCamera, because only the owner's list waits for its device to
        // connect.
        StandInCamera.register(DID, "", 1);
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addAccount("visitor@example.com", "Pass5678", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Porch");
        // the visitor's own cloud-message camera: the message tab shows the cloud-message page with its notices
        CloudStandIn.addDevice("visitor@example.com", OWN, "Hall");
        CloudStandIn.setDeviceAttr(OWN, "P6SMessageV2", "true");

        // the owner: device list → settings → share management → share with an account
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("owner@example.com", "Pass1234")).setup().get();
        assertTrue("device not connected", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));
        RecyclerView list = main.findViewById(R.id.home_recycler);
        // The list is laid out once before the wait, which does not lay it out again.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        Wait.until(() -> list.getChildCount() > 0, 3000);
        // Each screen is built from next(), which also checks the class, so a wrong screen fails
        // at the step that opened it.
        DeviceEditActivity hub = Robolectric.buildActivity(DeviceEditActivity.class,
                next(list.getChildAt(0).findViewById(R.id.item_home_setting), DeviceEditActivity.class)).setup().get();
        DeviceConfigActivity manage = Robolectric.buildActivity(DeviceConfigActivity.class,
                next(hub.findViewById(R.id.arrow_share_management), DeviceConfigActivity.class)).setup().get();
        // tv_share is waited for in the management screen. The share screen has a view with the
        // same id, which is tapped below to send the share.
        Wait.until(() -> manage.findViewById(R.id.tv_share) != null, 3000);
        DeviceShareActivity share = Robolectric.buildActivity(DeviceShareActivity.class,
                next(manage.findViewById(R.id.tv_share), DeviceShareActivity.class)).setup().get();
        ((EditText) share.findViewById(R.id.et_visitor)).setText("visitor@example.com");
        Wait.tap(share.findViewById(R.id.tv_share));
        // sharesOf maps accounts to a value. Integer.valueOf(0).equals treats a missing entry
        // (null) as false instead of throwing on unboxing.
        assertTrue("share not offered: " + CloudStandIn.sharesOf(DID),
                Wait.until(() -> Integer.valueOf(0).equals(CloudStandIn.sharesOf(DID).get("visitor@example.com")), 10000));
        // The share screen must finish itself once the share is sent.
        assertTrue("share screen stayed open", share.isFinishing());

        // the visitor: messages tab → cloud messages → notices → the share notice → accept
        MainActivity home = Robolectric.buildActivity(MainActivity.class, login("visitor@example.com", "Pass5678")).setup().get();
        // Only listed is awaited, not connected, since no StandInCamera exists for OWN.
        assertTrue("own device not listed", Wait.until(() -> FList.getInstance().getDeviceInfoById(OWN) != null, 20000));
        // These views are all looked up on home, so the message pages stay inside MainActivity
        // rather than starting activities.
        Wait.tap(home.findViewById(R.id.main_tab_msg));
        assertTrue("no cloud-message tab", Wait.until(() -> home.findViewById(R.id.ll_obs_push).getVisibility() == View.VISIBLE, 5000));
        Wait.tap(home.findViewById(R.id.ll_obs_push));
        assertTrue("no notices entry", Wait.until(() -> home.findViewById(R.id.ll_notice) != null, 5000));
        Wait.tap(home.findViewById(R.id.ll_notice));
        ListView notices = home.findViewById(R.id.notice_list);
        View[] item = new View[1];
        // The notice list is laid out on each poll so its item views exist. The first
        // notice_surface found is taken as the share notice.
        assertTrue("no share notice", Wait.until(() -> {
            notices.measure(0, 0);
            notices.layout(0, 0, 480, 1600);
            return (item[0] = notices.findViewById(R.id.notice_surface)) != null;
        }, 10000));
        // Exactly one unread notice, the share offered above.
        assertEquals("unread notices", "1", ((TextView) home.findViewById(R.id.tv_count)).getText().toString());
        ShareMessagesActivity accept = Robolectric.buildActivity(ShareMessagesActivity.class,
                next(item[0], ShareMessagesActivity.class)).setup().get();
        Wait.tap(accept.findViewById(R.id.bt_accept));
        // Accepting changes the visitor's value from 0 to 1.
        assertTrue("share not accepted: " + CloudStandIn.sharesOf(DID),
                Wait.until(() -> Integer.valueOf(1).equals(CloudStandIn.sharesOf(DID).get("visitor@example.com")), 10000));
        // Accepting must not move ownership: the device record still names the owner.
        assertEquals("owner@example.com", CloudStandIn.device(DID).get("owner"));
    }

    /**
     * Fills the form, including the privacy checkbox, taps login and returns the started intent
     * without building it, so each caller builds MainActivity itself.
     */
    private static Intent login(String account, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        return next;
    }

    /** Taps the view and returns the activity it started, which must be of the given class. */
    private static Intent next(View v, Class<? extends Activity> expected) {
        // Fails with the expected class name when the view to tap was not found.
        assertNotNull("no view to tap for " + expected.getSimpleName(), v);
        Wait.tap(v);
        Intent i = Wait.nextActivity(RuntimeEnvironment.getApplication(), 10000);
        assertNotNull(expected.getSimpleName() + " not started", i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }
}

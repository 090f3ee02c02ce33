/*
 * Checks how the cloud tab lists one cloud-capable device, first unpaid and then paid. Before each
 * test the device is set up in CloudStandIn with cloudStoreAbility 1 and registered with
 * StandInCamera. loginAndOpenCloudTab logs in, waits for FList to show the device connected with
 * its cloud flag, and opens the messages tab that holds recycler_obs; both tests then read rows
 * through firstRow. The unpaid test follows the buy button to the checkout activity and then
 * switches to the opened-plan filter. The paid test sets the plan before logging in, so the app's
 * first load already sees it.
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

import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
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
 * Job 70 (and the purchase check of (e)): the cloud tab lists a cloud-capable device as not bought with a buy
 * button while the cloud answers unpaid, and as open with its remaining days once the cloud holds a plan for it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    private static final String DID = "TEST-000007-CLOUD";

    @Before
    public void cloud() {
        TestCloud.start();
        StandInCamera.register(DID, "", 1);
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Porch");
        CloudStandIn.setDeviceAttr(DID, "cloudStoreAbility", "1");
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void unpaidDeviceIsOfferedThePlansAndStaysUnbought() {
        // Without a plan, the default list shows the device together with its buy button.
        MainActivity main = loginAndOpenCloudTab();
        RecyclerView list = main.findViewById(R.id.recycler_obs);
        View row = firstRow(list);
        assertEquals(DID, ((TextView) row.findViewById(R.id.tv_did)).getText().toString());
        TextView buy = row.findViewById(R.id.tv_buy_obs);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(main.getString(R.string.cloud_server_buy), buy.getText().toString());

        // buying opens the plans (H5 checkout) for this device; nothing is paid by that
        Wait.tap(buy);
        Intent checkout = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("buy went nowhere", checkout);
        assertEquals(ObsOfflineWebviewActivity.class.getName(), checkout.getComponent().getClassName());
        // The checkout screen must get the device's DID under the "did" extra.
        assertEquals(DID, checkout.getStringExtra("did"));

        // the opened-plan tab stays empty: the purchase check holds
        Wait.tap(main.findViewById(R.id.line_obs_quick_open));
        // The count is read right after the tap, with no wait, and must be 0 because the unpaid
        // device has no opened plan.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void paidDeviceShowsAsOpenWithItsRemainingDays() {
        // Set before login, so the plan is already present when the app first asks for it.
        CloudStandIn.setCloudPaid(DID, true);
        MainActivity main = loginAndOpenCloudTab();
        RecyclerView list = main.findViewById(R.id.recycler_obs);
        // The opened-plan filter is chosen before the first row is awaited, so the row found comes
        // from that filter.
        Wait.tap(main.findViewById(R.id.line_obs_quick_open));
        View row = firstRow(list);
        assertEquals(DID, ((TextView) row.findViewById(R.id.tv_did)).getText().toString());
        TextView status = row.findViewById(R.id.tv_obs_type);
        assertEquals(View.VISIBLE, status.getVisibility());
        // The status line is the cloud_openstatus4_android format string filled with 30, the
        // number of remaining days the test expects for the plan that setCloudPaid set up.
        assertEquals(String.format(main.getString(R.string.cloud_openstatus4_android), 30), status.getText().toString());
        // A bought device shows its status and hides the buy button.
        assertEquals(View.GONE, row.findViewById(R.id.tv_buy_obs).getVisibility());
    }

    private static MainActivity loginAndOpenCloudTab() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Both status 1 and isDisplayCloud must hold within 20 s before the tab is opened.
        assertTrue("device not connected or no cloud entry for it", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1 && d.isDisplayCloud();
        }, 20000));
        Wait.tap(main.findViewById(R.id.main_tab_msg));
        // recycler_obs is looked up in MainActivity's view tree, so finding it shows the tab's
        // page was attached after the tap.
        assertTrue("no cloud storage tab", Wait.until(() -> main.findViewById(R.id.recycler_obs) != null, 5000));
        return main;
    }

    /**
     * Polls for up to 10 s, laying the list out again each time, until at least one row view
     * exists, then returns the first.
     */
    private static View firstRow(RecyclerView list) {
        assertTrue("cloud list stayed empty", Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 10000));
        return list.getChildAt(0);
    }
}

/*
 * Follows the cloud-message path from login to one opened message, for a device that StandInCamera
 * and CloudStandIn set up before each test with the P6SMessageV2 attribute on. The test seeds two
 * events and a bought plan and logs in. It waits until FList lists the device with status 1, then
 * taps through the messages tab and the opened-plan list into PushImgActivityNew. The rows, the
 * day's count and the per-event read values that CloudStandIn keys by event time are asserted in
 * turn: firstRow supplies laid-out rows, and assertRow compares one row's type and clock time.
 * StandInCamera is cleared after each test so registrations do not carry over.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.standin.cloud.CloudStandIn;
import com.welteren.gcd10000.global.FList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.StandInCamera;

/**
 * Jobs 66/72: a device with a bought cloud-message plan is listed under the opened plans of the cloud-message tab;
 * its message list shows the alarm events the cloud holds for it, and opening one shows that event.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageTest {
    private static final String DID = "TEST-000008-CMSGS";

    @Before
    public void cloud() {
        TestCloud.start();
        StandInCamera.register(DID, "", 1);
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Porch");
        CloudStandIn.setDeviceAttr(DID, "P6SMessageV2", "true");
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void messageListShowsTheCloudEventsAndOpensOne() {
        // Dividing and then multiplying by 1000 drops the milliseconds, e.g. 1700000123456 becomes
        // 1700000123000, so older and newer are whole seconds, 20 s and 10 s back.
        long now = System.currentTimeMillis() / 1000 * 1000;
        long older = now - 20_000L, newer = now - 10_000L;   // today, so the day's list holds both
        CloudStandIn.addEvent(DID, "100", older);
        CloudStandIn.addEvent(DID, "101", newer);
        CloudStandIn.setCloudPaid(DID, true);   // the message list is only reachable from a bought plan

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue("device not listed", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1;
        }, 20000));

        // messages tab → cloud messages → opened plans → the device's messages
        Wait.tap(main.findViewById(R.id.main_tab_msg));
        // The tab's cloud-message entry is polled for up to 5 s rather than read once.
        assertTrue("no cloud-message tab", Wait.until(() -> main.findViewById(R.id.ll_obs_push).getVisibility() == View.VISIBLE, 5000));
        Wait.tap(main.findViewById(R.id.ll_obs_push));
        assertTrue("no plan list", Wait.until(() -> main.findViewById(R.id.line_obs_quick_open) != null, 5000));
        Wait.tap(main.findViewById(R.id.line_obs_quick_open));
        // The first row of the opened-plan list must be this device, the only one bound to the
        // account.
        View row = firstRow(main.findViewById(R.id.recycler_obs));
        assertEquals(DID, ((TextView) row.findViewById(R.id.tv_did)).getText().toString());
        Wait.tap(row.findViewById(R.id.line_message));
        Intent open = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("message list not started", open);
        assertEquals(PushImgActivityNew.class.getName(), open.getComponent().getClassName());
        Activity msgs = Robolectric.buildActivity(PushImgActivityNew.class, open).setup().get();

        // the list shows the cloud's two events, newest first, with their type and time, and the day's count
        RecyclerView list = msgs.findViewById(R.id.push_img_lv);
        View first = firstRow(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The count line is the event_num string formatted with 2.
        assertEquals(msgs.getString(R.string.event_num, 2), ((TextView) msgs.findViewById(R.id.tv_event_count)).getText().toString());
        // The row for the newer event, added with type "101", comes first and must read as
        // push_Video_Lost; the older one, type "100", is second and must read as dev_alarm_move.
        assertRow(first, msgs.getString(R.string.push_Video_Lost), newer);
        assertRow(list.getChildAt(1), msgs.getString(R.string.dev_alarm_move), older);

        // opening the newest message reads it at the cloud; the other stays unread
        Wait.tap(first.findViewById(R.id.push_layout));
        assertTrue("message not read at the cloud: " + CloudStandIn.eventsOf(DID),
                Wait.until(() -> Integer.valueOf(1).equals(CloudStandIn.eventsOf(DID).get(newer)), 5000));
        // The older event must still map to 0, the unread value.
        assertEquals(Integer.valueOf(0), CloudStandIn.eventsOf(DID).get(older));
    }

    /**
     * The expected text formats the event time as HH:mm:ss in the default time zone with English
     * digits, so the row must show the clock time alone, without a date.
     */
    private static void assertRow(View row, String type, long time) {
        assertEquals(type, ((TextView) row.findViewById(R.id.push_tv_type)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(time)),
                ((TextView) row.findViewById(R.id.push_tv_time)).getText().toString());
    }

    /**
     * Each poll measures the RecyclerView and lays it out in a 480 by 1600 box, because rows bound
     * after the last layout are not child views until a new pass. It allows up to 10 s and returns
     * the first child.
     */
    private static View firstRow(RecyclerView list) {
        assertTrue("list stayed empty", Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 10000));
        return list.getChildAt(0);
    }
}

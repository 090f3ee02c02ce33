/*
 * Checks the area choice on the login screen end to end. The screen first shows United States with
 * the world service area. The area row opens SelectAreaActivity, and tapping the +86 row finishes
 * it; its result is handed back to the login activity by hand. Login must then show China with +86
 * and the China service area. After logging in, the stored serviceArea preference and the current
 * country code must match. row() finds a country row by its dialling code after forcing a layout.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.SelectAreaActivity;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.view.indexablerv.IndexableLayout;
import com.velleno.standin.cloud.CloudStandIn;
import com.welteren.gcd10000.core.global.ErpCustom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: choose the country / service region on the login screen's area row; login then uses that region. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @Test
    public void choosingChinaSwitchesTheServerRegion() {
        // The account is registered under CN, the region the test switches to before logging in.
        CloudStandIn.addAccount("user@example.com", "Pass1234", "CN");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The condition is always false, so this is a fixed 1.5 s wait before the area text is
        // read.
        Wait.until(() -> false, 1500); // the server's /countries list arrives and replaces the bundled one
        assertEquals("United States", ((TextView) login.findViewById(R.id.tv_area)).getText().toString());
        // ServiceArea is a static field. Checking it here fixes the starting state, so the later
        // China value can only come from the pick.
        assertEquals(ErpCustom.SERVICE_WORLD, ErpCustom.ServiceArea);

        Wait.tap(login.findViewById(R.id.ll_area));
        Intent pick = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("area row went nowhere", pick);
        assertEquals(SelectAreaActivity.class.getName(), pick.getComponent().getClassName());
        Activity area = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
        // A one-element array, because the lambda below can write into an effectively final
        // local's contents but cannot assign the local itself.
        View[] china = new View[1];
        RecyclerView list = ((IndexableLayout) area.findViewById(R.id.indexableLayout)).getRecyclerView();
        // row() lays the list out again on every poll, so a row that appears once the list fills
        // is still found within 5 s.
        assertTrue("China not listed", Wait.until(() -> (china[0] = row(list, "+86")) != null, 5000));
        Wait.tap(china[0]);
        // The picker must finish at once on the tap. The next line passes its result code and
        // intent to login through Robolectric, as onActivityResult would receive them.
        assertTrue(area.isFinishing());
        shadowOf(login).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());

        assertEquals("中国", ((TextView) login.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("+86", ((TextView) login.findViewById(R.id.tv_area_code)).getText().toString());
        // The pick alone switches the static service area, before any login.
        assertEquals(ErpCustom.SERVICE_CHINA, ErpCustom.ServiceArea);

        ((EditText) login.findViewById(R.id.login_user)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Login must persist the region. The -1 default makes a missing key fail the comparison.
        assertEquals(ErpCustom.SERVICE_CHINA, PreferenceManager.getDefaultSharedPreferences(login).getInt("serviceArea", -1));
        assertEquals("CN", SharedPreferenceUtil.getCurCountry(login).getCountryCode());
    }

    /** The content row of the country list that shows this dialling code (laid out anew: the list fills after the first layout). */
    private static View row(RecyclerView list, String code) {
        list.measure(0, 0);
        // measure(0, 0) leaves the size unspecified. The 4000 px height lays out more rows of the
        // long country list, so the +86 row can be among the children.
        list.layout(0, 0, 480, 4000);
        // Only laid-out children are searched. A row outside that window is not found, and null is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_area_code);
            // Children without a dialling-code view are skipped by the null check.
            if (t != null && code.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}

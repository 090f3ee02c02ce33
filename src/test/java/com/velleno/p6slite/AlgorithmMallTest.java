/*
 * Robolectric tests of the AI algorithm list reached from the message tab. @Before prepares the
 * cloud, a registered camera and an account that owns it. It also sets two device attributes that
 * mark the camera as an algorithm camera, one of them a Base64 JSON board description. The first
 * test follows an unbought camera through the offer page, the store launch and a cancelled return.
 * The second marks one algorithm paid first and expects the row to show settings instead of a buy
 * label. loginAndOpenAiTab() and firstRow() do the shared navigation and list layout.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.web.algo.AlgoBuyActivity;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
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

/** Job 74 and the algorithm licence check of (e): cloud tab → AI lists a camera unbought until the mall holds a bought
 * algorithm for it; its algorithms are offered for sale, and a buy opens the store page without paying anything. */
@RunWith(RobolectricTestRunner.class)
public class AlgorithmMallTest {
    private static final String DID = "TEST-000008-ALGOS";

    @Before
    public void cloud() {
        TestCloud.start();
        StandInCamera.register(DID, "", 1);
        CloudStandIn.addAccount("owner@example.com", "Pass1234", "CN");
        CloudStandIn.addDevice("owner@example.com", DID, "Hall");
        // what the camera reported when it was added: it runs mall algorithms, board 0x1234 with its chip id
        CloudStandIn.setDeviceAttr(DID, "algorithmWarehouse", "true");
        // NO_WRAP keeps the Base64 text on one line, with no newline characters.
        CloudStandIn.setDeviceAttr(DID, "deviceInfoCGI", Base64.encodeToString(
                "{\"BoardType\":\"4660\",\"ChipID\":\"CHIP0001\"}".getBytes(), Base64.NO_WRAP));
    }

    @After
    public void camera() {
        StandInCamera.clear();
    }

    @Test
    public void unboughtAlgorithmsAreOfferedAndBuyingOpensTheStore() {
        MainActivity main = loginAndOpenAiTab();
        View row = firstRow(main.findViewById(R.id.recycler_ai));
        assertEquals(DID, ((TextView) row.findViewById(R.id.tv_did)).getText().toString());
        TextView buy = row.findViewById(R.id.tv_buy_obs);
        // An unbought camera shows the buying_algorithm label on its buy button.
        assertEquals(main.getString(R.string.buying_algorithm), buy.getText().toString());

        // the device's algorithm page offers the mall's algorithms, none bought
        Wait.tap(buy);
        Intent next = started(AiAlgorithmActivity.class, 5000);
        AiAlgorithmActivity algos = Robolectric.buildActivity(AiAlgorithmActivity.class, next).setup().get();
        RecyclerView offers = algos.findViewById(R.id.downloadable_algorithm_recyclerView);
        TextView buyOne = firstRow(offers).findViewById(R.id.tv_buy);
        // Four offers are expected, and the first one shows the al_buy label.
        assertEquals(4, offers.getAdapter().getItemCount());
        assertEquals(algos.getString(R.string.al_buy), buyOne.getText().toString());

        // buying opens the store page for this device; nothing is paid by that
        Wait.tap(buyOne);
        Intent store = started(AlgoBuyActivity.class, 5000);
        // The store page receives the camera's DID in its did extra.
        assertEquals(DID, store.getStringExtra("did"));

        // back from the store without paying: the page asks the mall again and still offers it for sale
        shadowOf(algos).receiveResult(store, Activity.RESULT_CANCELED, null);
        // A cancelled result must start a reload at once: the latest dialog is showing, then hides
        // within 5 s.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("no reload", loading.isShowing());
        assertTrue(Wait.until(() -> !loading.isShowing(), 5000));
        // The row is looked up again after the reload and must still offer the algorithm for sale.
        assertEquals(algos.getString(R.string.al_buy), ((TextView) firstRow(offers).findViewById(R.id.tv_buy)).getText().toString());
    }

    @Test
    public void boughtAlgorithmShowsAsOpened() {
        // Set before login, so the list loads with the FACE algorithm already paid.
        CloudStandIn.setAlgoPaid(DID, "FACE", true);
        MainActivity main = loginAndOpenAiTab();
        // line_obs_quick_open is tapped before the row is read.
        Wait.tap(main.findViewById(R.id.line_obs_quick_open));
        View row = firstRow(main.findViewById(R.id.recycler_ai));
        assertEquals(DID, ((TextView) row.findViewById(R.id.tv_did)).getText().toString());
        // A bought algorithm hides the buy button and shows the settings area.
        assertEquals(View.GONE, row.findViewById(R.id.tv_buy_obs).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.liner_show_set).getVisibility());
    }

    private static MainActivity loginAndOpenAiTab() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class, 15000)).setup().get();
        // Waits up to 20 s for both a connected device and FList.hasAiDevice() before the message
        // tab is opened.
        assertTrue("device not connected or not an algorithm camera", Wait.until(() -> {
            DeviceInfo d = FList.getInstance().getDeviceInfoById(DID);
            return d != null && d.getStatus() == 1 && FList.getInstance().hasAiDevice();
        }, 20000));
        Wait.tap(main.findViewById(R.id.main_tab_msg));
        // The AI entry is polled until it exists and is VISIBLE, and only then tapped.
        assertTrue("no AI tab", Wait.until(() -> main.findViewById(R.id.ll_ai_algorithm) != null
                && main.findViewById(R.id.ll_ai_algorithm).getVisibility() == View.VISIBLE, 5000));
        Wait.tap(main.findViewById(R.id.ll_ai_algorithm));
        assertTrue("no AI list", Wait.until(() -> main.findViewById(R.id.recycler_ai) != null, 5000));
        return main;
    }

    /**
     * Returns the Intent without building it, so callers can read its extras or build the activity
     * themselves.
     */
    private static Intent started(Class<?> activity, long timeoutMs) {
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), timeoutMs);
        assertNotNull("nothing started", next);
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View firstRow(RecyclerView list) {
        // Measure and layout run inside the poll, so rows bound after later adapter updates are
        // also seen.
        assertTrue("list stayed empty", Wait.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0;
        }, 10000));
        return list.getChildAt(0);
    }
}

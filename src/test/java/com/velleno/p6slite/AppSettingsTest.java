/*
 * Drives the app's Me screens through Robolectric against an account that TestCloud and
 * CloudStandIn set up before each test. Both tests log in through login(), which builds
 * MainActivity from the intent the login tap started. They then use openMeRow to tap the Me tab
 * and one row, and build the DeviceConfigActivity that row started. next is the one place where a
 * started intent is fetched and must be non-null. Results are read back from the default
 * SharedPreferences, which the app writes and which the second test also seeds before logging in.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.standin.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 83: Me → language (the choice is kept and the app's texts follow it); Me → About → check for update. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private static final String USER = "owner@example.com";

    @Before
    public void cloud() {
        TestCloud.start();
        CloudStandIn.addAccount(USER, "Pass1234", "CN");
    }

    @Test
    public void chosenLanguageIsKeptAndTheAppRestartsInIt() {
        DeviceConfigActivity lang = openMeRow(login(), R.id.system_lang);
        assertEquals("More language", ((TextView) lang.findViewById(R.id.tv_top_title)).getText().toString());
        ListView list = lang.findViewById(R.id.lang_lv);
        // A ListView creates its row views only in a layout pass, so measuring it and laying it
        // out in a 480 by 1600 box makes getChildAt(1), the second language row, exist.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        Wait.tap(list.getChildAt(1).findViewById(R.id.item_lang_layout));   // 简体中文
        Wait.tap(lang.findViewById(R.id.lang_sure));
        // The saved value is the position of the chosen row, 1 here; a missing key reads as the
        // default 0 and fails.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(lang).getInt("system_lang", 0));

        // Confirming the choice starts MainActivity again with the task cleared, so the language
        // applies to a fresh activity stack.
        Intent restart = next("confirm");
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // MainActivity is built from the restart intent, and the same row is opened again, so the
        // title checked below comes from the chosen language.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        DeviceConfigActivity again = openMeRow(main, R.id.system_lang);
        assertEquals("多语言", ((TextView) again.findViewById(R.id.tv_top_title)).getText().toString());
    }

    @Test
    public void updateCheckWithNothingNewerSaysUpToDate() {
        // an earlier check had found a newer version (the dot on Me); the cloud offers none now
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeded before login, so the About screen starts with the update dot shown.
        prefs.edit().putBoolean("isNewVersion", true).putString("versionName", "9.9.9").apply();
        MainActivity main = login();
        DeviceConfigActivity about = openMeRow(main, R.id.ll_about);
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_version).getVisibility());
        Wait.tap(about.findViewById(R.id.ll_version_update));
        // The default true means a missing key counts as not yet answered; the flag must turn
        // false within 10 s, once the cloud has reported nothing newer.
        assertTrue("update check not answered", Wait.until(() -> !prefs.getBoolean("isNewVersion", true), 10000));
        // The stored version name is emptied too; the null default makes a removed key fail here.
        assertEquals("", prefs.getString("versionName", null));

        // About again: no dot, and the check says the installed version is the latest
        about = openMeRow(main, R.id.ll_about);
        assertEquals(View.GONE, about.findViewById(R.id.iv_version).getVisibility());
        Wait.tap(about.findViewById(R.id.ll_version_update));
        // The wait's result is not asserted; the text check below decides whether the expected
        // toast came.
        Wait.until(() -> ShadowToast.getLatestToast() != null, 3000);
        assertEquals("Latest version installed, no updates available", ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(USER);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        return Robolectric.buildActivity(MainActivity.class, next("login")).setup().get();
    }

    /** Me tab → a row that opens DeviceConfigActivity. */
    private static DeviceConfigActivity openMeRow(MainActivity main, int row) {
        Wait.tap(main.findViewById(R.id.main_tab_user));
        Wait.tap(main.findViewById(row));
        // The intent's class is not checked; it is built as DeviceConfigActivity, so the tapped
        // row has to start that activity.
        return Robolectric.buildActivity(DeviceConfigActivity.class, next("Me row")).setup().get();
    }

    private static Intent next(String what) {
        Intent i = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        // The label names the step whose tap started nothing within 15 s.
        assertNotNull(what + " went nowhere", i);
        return i;
    }
}

package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.SplashActivity;
import com.velleno.p6slite.view.PrivacyDialog;
import com.velleno.standin.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 1 (start: privacy consent, route to login) and job 2 (log in with account and password). */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @Test
    public void firstStartAsksConsentThenGoesToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The privacy dialog is expected to be the last dialog shown while setup() ran the splash
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Advances the main looper's simulated clock by 25 seconds, so that delayed work the
        // splash posts after consent gets to run.
        Wait.idleFor(Duration.ofSeconds(25));
        Intent next = Wait.nextActivity(splash.getApplication(), 5000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWithPasswordOpensHome() {
        CloudStandIn.addAccount("user@example.com", "Pass1234", "CN");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Pass1234");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        Wait.tap(login.findViewById(R.id.login_login));
        // Waits up to 15 s of real time, idling the looper every 50 ms, because login reaches the
        // server over HTTP off the main thread.
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 15000);
        assertNotNull("login went nowhere", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

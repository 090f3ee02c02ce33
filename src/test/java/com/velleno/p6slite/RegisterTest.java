/*
 * Registers a new e-mail account through the app. The login screen's register button must open
 * RegiseterUsaActivity. Asking for a code must make CloudStandIn hold a verification code for the
 * address. Submitting that code with the same password twice must create the account and start
 * LoginActivity again. The test reads the code from CloudStandIn and asks CloudStandIn whether the
 * account exists.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.RegiseterUsaActivity;
import com.velleno.standin.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: register an account by e-mail (login screen, register, code by e-mail, password). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void cloud() {
        TestCloud.start();
    }

    @Test
    public void registerByEmailCreatesTheAccount() {
        // No account is added for this address, so hasAccount stays false until the app registers
        // it.
        String email = "new.user@example.com";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Wait.tap(login.findViewById(R.id.login_register));
        Intent next = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull("register went nowhere", next);
        assertEquals(RegiseterUsaActivity.class.getName(), next.getComponent().getClassName());

        Activity register = Robolectric.buildActivity(RegiseterUsaActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.et_register_account)).setText(email);
        Wait.tap(register.findViewById(R.id.btn_register_get_code));
        // Polls up to 15 s until a code exists for the address; the code is then typed into the
        // form.
        assertTrue("no code sent", Wait.until(() -> CloudStandIn.verificationCode(email) != null, 15000));

        ((EditText) register.findViewById(R.id.et_register_code)).setText(CloudStandIn.verificationCode(email));
        ((EditText) register.findViewById(R.id.et_register_pwd)).setText("Secret123");
        ((EditText) register.findViewById(R.id.et_register_pwd_again)).setText("Secret123");
        // Checked just before submit, so the account found later can only come from the submit.
        assertFalse(CloudStandIn.hasAccount(email));
        Wait.tap(register.findViewById(R.id.btn_register_submit));
        // The account check comes first; only then is the next activity awaited, which must be the
        // login screen.
        assertTrue("account not created", Wait.until(() -> CloudStandIn.hasAccount(email), 15000));
        Intent back = Wait.nextActivity(RuntimeEnvironment.getApplication(), 5000);
        assertNotNull(back);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
    }
}

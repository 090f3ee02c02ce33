/*
 * Drives the forgot-password flow against the CloudStandIn account service. The account screen
 * checks the account and starts RegiseterActivity, which asks for a code, fills in the code
 * CloudStandIn issued and submits a new password. The test then logs in with that password on the
 * login screen the reset starts. Each screen is built from the intent the previous one started, so
 * the steps must run in this order, and each hand-off is checked by class name before the next
 * screen is built.
 */
package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velleno.p6slite.activity.ForgetPasswordActivity;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.RegiseterActivity;
import com.velleno.standin.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: reset a forgotten password with the code the cloud sends, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    /**
     * The same account is created in the cloud, typed on the first screen and expected back,
     * already filled in, on the login screen.
     */
    private static final String ACCOUNT = "user@example.com";

    @Before
    public void cloud() {
        // TestCloud is started before each test, ahead of the CloudStandIn calls the test makes.
        TestCloud.start();
    }

    @Test
    public void resetWithMailedCodeThenLoginWithNewPassword() {
        // The account starts with OldPass1, so logging in with NewPass99 at the end passes only if
        // the reset replaced the password.
        CloudStandIn.addAccount(ACCOUNT, "OldPass1", "US");
        Application app = RuntimeEnvironment.getApplication();
        // as LoginActivity's "forgot password" link starts it
        Intent forgetIntent = new Intent(app, ForgetPasswordActivity.class)
                .putExtra("TAG", LoginActivity.TAG_FORGET).putExtra("serviceArea", 2);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, forgetIntent)
                .setup().get();
        ((EditText) forget.findViewById(R.id.register1_user)).setText(ACCOUNT);
        // The account check finishes asynchronously, so the test waits up to 15 s for the next
        // started activity instead of checking right after the tap.
        Wait.tap(forget.findViewById(R.id.register1_next));
        Intent codeIntent = Wait.nextActivity(app, 15000);
        assertNotNull("the account check went nowhere", codeIntent);
        assertEquals(RegiseterActivity.class.getName(), codeIntent.getComponent().getClassName());

        RegiseterActivity reset = Robolectric.buildActivity(RegiseterActivity.class, codeIntent).setup().get();
        Wait.tap(reset.findViewById(R.id.btn_register_get_code));
        // The code exists only once the cloud has issued it, so the test polls CloudStandIn for up
        // to 15 s and then types exactly that code.
        assertTrue("no code was sent", Wait.until(() -> CloudStandIn.verificationCode(ACCOUNT) != null, 15000));
        ((EditText) reset.findViewById(R.id.et_register_code)).setText(CloudStandIn.verificationCode(ACCOUNT));
        ((EditText) reset.findViewById(R.id.et_register_pwd)).setText("NewPass99");
        ((EditText) reset.findViewById(R.id.et_register_pwd_again)).setText("NewPass99");
        // Both password fields carry NewPass99, the value used to log in afterwards.
        Wait.tap(reset.findViewById(R.id.btn_register_submit));
        Intent loginIntent = Wait.nextActivity(app, 15000);
        assertNotNull("the reset went nowhere", loginIntent);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The account must already be on the login screen, so only the password is typed there.
        assertEquals("login screen keeps the account", ACCOUNT,
                ((EditText) login.findViewById(R.id.login_user)).getText().toString());
        ((EditText) login.findViewById(R.id.login_pwd)).setText("NewPass99");
        ((CheckBox) login.findViewById(R.id.read_privacy_check_box)).setChecked(true);
        // The privacy box is ticked before the tap, and reaching MainActivity shows that the cloud
        // accepted NewPass99.
        Wait.tap(login.findViewById(R.id.login_login));
        Intent next = Wait.nextActivity(app, 15000);
        assertNotNull("login with the new password went nowhere", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

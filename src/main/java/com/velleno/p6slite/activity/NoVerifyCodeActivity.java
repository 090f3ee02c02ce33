/*
 * Help screen for users who received no verification code. Tapping the send-email view opens a
 * mail app addressed to a fixed feedback address, with a localized subject and the caller-supplied
 * sendEmailData as the body. If no app can take the request, a toast asks the user to check their
 * email account.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.net.Uri;

import com.velleno.p6slite.R;

public class NoVerifyCodeActivity extends BaseActivity {
    private String sendEmailData = "";
    private String countryCode;

    @Override
    public void setUpView() {
        setCommonTitle(R.string.not_receive_code);
        sendEmailData = getIntent().getStringExtra("sendEmailData");
        countryCode = getIntent().getStringExtra("CountryCode");
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.tv_send_email).setOnClickListener(v -> {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:feedback@mail.example"));
            data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.P6SLite_and_feedback));
            data.putExtra(Intent.EXTRA_TEXT, sendEmailData);
            try {
                startActivity(data);
            } catch (Exception e) {
                showToast(R.string.check_email_acount);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_no_verify_code;
    }

    @Override
    protected String getHelpDeskDid() {
        return null;
    }
}

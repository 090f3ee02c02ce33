/*
 * Shows the device id from the intent as text and as a 1000x1000 QR code, which also carries the
 * ICCID when one is passed.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.utils.QrCodeUtils;

public class LowPowerDidQRActivity extends LowPowerBaseActivity {

    private String did;
    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.share_qr));

        TextView DIDTextView = findViewById(R.id.link_4g_did_tv);
        ImageView qrCodeImageView = findViewById(R.id.link_4g_did_qr);

        did = getIntent().getStringExtra("did");
        // With an empty or missing id, both the text and the QR image are left as the layout sets
        // them.
        if (!TextUtils.isEmpty(did)) {
            DIDTextView.setText(did);

            String iccid = getIntent().getStringExtra("iccid");
            // Without an ICCID, the QR encodes the id alone with no margin. Otherwise the helper
            // builds one code from both values.
            if (TextUtils.isEmpty(iccid)) {
                qrCodeImageView.setImageBitmap(QrCodeUtils.generateBitmapNoMargin(did, 1000,1000));
            } else {
                qrCodeImageView.setImageBitmap(QrCodeUtils.getQrCode(did, iccid, 1000,1000));
            }
        }
    }

    @Override
    public void setUpListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_4g_did;
    }
}

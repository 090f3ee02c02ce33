/*
 * Shows a QR code built from the did and iccid passed in the intent, with the did printed as text
 * when it is not empty.
 */
package com.velleno.p6slite.activity;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.QrCodeUtils;

public class QRActivity extends BaseActivity {

    private ImageView ivQR;

    private TextView tv_did;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr;
    }

    @Override
    public void setUpView() {
        ivQR = findViewById(R.id.acti_qr_iv);
        tv_did = findViewById(R.id.tv_did);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.share_qr);
        String did = getIntent().getStringExtra("did");
        String iccid = getIntent().getStringExtra("iccid");
        if (!TextUtils.isEmpty(did)) {
            tv_did.setText("DID：" + did);
        }
        // The code is built from both extras at 1000 by 1000 pixels, even when did is empty.
        ivQR.setImageBitmap(QrCodeUtils.getQrCode(did,iccid, 1000, 1000));
    }
}

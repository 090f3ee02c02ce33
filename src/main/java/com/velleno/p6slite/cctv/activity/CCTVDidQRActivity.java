/*
 * Shows a device's DID as text and as a QR code built from the "did" and "iccid" intent extras,
 * under a white "DID" title bar. The views are looked up in setUpView, and setUpListeners depends
 * on them.
 */
package com.velleno.p6slite.cctv.activity;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.utils.QrCodeUtils;

public class CCTVDidQRActivity extends BaseActivity {

    private ImageView ivQR;
    private TextView tv_did;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_did_qr;
    }

    @Override
    public void setUpListeners() {
        initTitle();
        // ivQR and tv_did are assigned in setUpView, so this method relies on setUpView having run
        // first.
        String did = getIntent().getStringExtra("did");
        String iccid = getIntent().getStringExtra("iccid");
        if (!TextUtils.isEmpty(did)){
            tv_did.setText("DID：" + did);
        }
        // The QR code is requested even when did is empty, and only the text label is skipped in
        // that case.
        ivQR.setImageBitmap(QrCodeUtils.getQrCode(did, iccid, 1000, 1000));
    }

    @Override
    public void setUpView() {
        initTitle();
        ivQR = findViewById(R.id.acti_qr_iv);
        tv_did = findViewById(R.id.tv_did);
    }

    private void initTitle(){
        // 公用标题
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle("DID", getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }
}

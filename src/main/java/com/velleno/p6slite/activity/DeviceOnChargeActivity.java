/*
 * Shows the add-Wi-Fi-device step that loads the activity_dev_reset layout, keeping the incoming
 * qrCode. The Next button forwards qrCode to DeviceWaitConnectActivity. The teaching link opens
 * the video guide, with fast double taps ignored.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.guide.NoviceVideoGuideActivity;
import com.velleno.p6slite.utils.DoubleClickAble;

public class DeviceOnChargeActivity extends BaseActivity {


    public static final int REQUEST_CODE_AP_CONN = 2;

    protected AlertDialog gpsSetDialog;
    private String qrCode;


    @Override
    public void setUpView() {
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dev_reset;
    }


    protected void initData() {
        setCommonTitle(R.string.add_wifi_device);
        qrCode = getIntent().getStringExtra("qrCode");

    }

    @Override
    public void setUpListeners() {

        TextView btnNext = findViewById(R.id.dev_charge_btn);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickNext();
            }
        });
        // DoubleClickAble.isFastDoubleClick filters out a second quick tap, so one burst of taps
        // opens the guide once.
        findViewById(R.id.tv_teaching).setOnClickListener(view -> {
            if (!DoubleClickAble.isFastDoubleClick()){
                Intent intent = new Intent(this, NoviceVideoGuideActivity.class);
                startActivity(intent);
            }
        });
    }

    protected void clickNext() {

        Intent intent =new Intent(mContext, DeviceWaitConnectActivity.class);
        intent.putExtra("qrCode", qrCode);
        startActivityForResult(intent, REQUEST_CODE_AP_CONN);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_AP_CONN == requestCode) {
            // The result is always relayed as RESULT_OK. This screen finishes only when canBack is
            // true and isReset is false, so canBack=true with isReset=true keeps it open.
            setResult(RESULT_OK, data);
            if (null != data) {
                boolean canBack = data.getBooleanExtra("canBack", false);
                boolean isReset = data.getBooleanExtra("isReset", false);
                if (canBack && !isReset) {
                    finish();
                }
            }
        }
    }
}

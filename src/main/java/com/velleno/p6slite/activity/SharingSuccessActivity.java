/*
 * Confirms a finished share by showing the device id from the intent, and closes with result code
 * 200 whether the user taps OK or the title back control.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class SharingSuccessActivity extends BaseActivity implements View.OnClickListener {
    private Button bt_ok;
    private TextView tv_id;

    @Override
    public void setUpView() {
        bt_ok=findViewById(R.id.bt_ok);
        tv_id = findViewById(R.id.tv_id);
        setCommonTitle(R.string.share_results);
        // A missing "did" extra is shown as the text null after the label.
        if (getIntent() != null) {
            String did = getIntent().getStringExtra("did");
            tv_id.setText(getString(R.string.share_device_id)+":"+did);
        }

    }

    @Override
    public void setUpListeners() {
        bt_ok.setOnClickListener(this);
    }

    @Override
    protected void clickLeft() {
        setResult(200);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // OK also attaches an empty intent; the back control sets only the code.
                setResult(200,new Intent());
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sharing_success;
    }
}

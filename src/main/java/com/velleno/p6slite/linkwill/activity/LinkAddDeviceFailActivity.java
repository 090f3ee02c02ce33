/*
 * Shown after adding a device fails. The confirm button returns to MainActivity and finishes this
 * screen. If FList still holds a device under the given uid, a broadcast asks for that device to
 * be deleted. The "isSupport" and "ErrorText" extras then adjust the tips and title text.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.utils.LogUtils;

public class LinkAddDeviceFailActivity extends BaseActivity {
    private LinearLayout mErrorLayout;
    private TextView mTxErrorValue;
    private TextView mTxAddErrorTitle;
    private boolean isSupport;
    private String errorText;
    private String uid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_add_device_fail_layout;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.device_add_failed);
        findViewById(R.id.btn_error_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(LinkAddDeviceFailActivity.this, MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task, so
                // the failed add flow is not left on the back stack.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                finish();
            }
        });
        mErrorLayout = findViewById(R.id.line_add_error_tips);
        mTxAddErrorTitle = findViewById(R.id.tx_add_error_title);
        mTxErrorValue = findViewById(R.id.tx_add_error_title_value);
        // isSupport defaults to true, so a missing extra keeps the normal error layout.
        isSupport = getIntent().getBooleanExtra("isSupport", true);
        errorText = getIntent().getStringExtra("ErrorText");
        uid = getIntent().getStringExtra("uid");
        //设备列表有数据 ，清除掉
        if (FList.getInstance().getDevice(uid) != null) {
            LogUtils.e("jdoe", "设备存在");
            Intent intent = new Intent();
            intent.putExtra("DID", uid);
            intent.setAction("rest_delete_link_device");
            // The broadcast is sent through the application context, so it does not depend on this
            // activity staying alive.
            MyApplication.app.sendBroadcast(intent);
        }
        // An unsupported device hides the tips layout entirely and replaces the title with the
        // unsupported message.
        if (!isSupport) {
            mErrorLayout.setVisibility(View.GONE);
            mTxAddErrorTitle.setText(getString(R.string.channel_status_unsupport));
        }
        // TextUtils.isEmpty treats both null and "" as empty, so the layout's default value text
        // stays unless real error text was passed.
        if (!TextUtils.isEmpty(errorText)) {
            mTxErrorValue.setText(errorText);
        }
    }

    @Override
    public void setUpListeners() {

    }


}

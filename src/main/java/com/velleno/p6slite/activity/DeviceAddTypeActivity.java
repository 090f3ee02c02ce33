/*
 * Lets the user choose how to add a device, either manually or through the device's access point,
 * and opens the matching screen for a result. When that screen returns an intent, this activity
 * forwards its DID to its own caller with RESULT_OK and closes. The chooser therefore passes the
 * id one level up.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;

public class DeviceAddTypeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutAdd;
    private LinearLayout layoutAp;

    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1;
    private static final int REQUEST_CODE_AP_ADD_DEV = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_type);
        findViews();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_type;
    }

    @Override
    public void setUpView() {
        findViews();
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * Runs from both onCreate and setUpView. A second run looks up the same views again and
     * registers this activity as their click listener again.
     */
    public void findViews(){
        layoutAdd = (LinearLayout) findViewById(R.id.acti_add_type_add);
        layoutAp= (LinearLayout) findViewById(R.id.acti_add_type_ap);
        setCommonTitle(R.string.device_add_type);
        layoutAdd.setOnClickListener(this);
        layoutAp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.acti_add_type_add:
                startActivityForResult(new Intent(
                        this, DeviceAddNormalActivity.class), REQUEST_CODE_MANUALLY_ADD_DEV);
                break;
            case R.id.acti_add_type_ap:
                startActivityForResult(new Intent(DeviceAddTypeActivity.this,
                        DeviceAddTypeAPActivity.class), REQUEST_CODE_AP_ADD_DEV);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is never checked, so whether data is null decides the outcome. An empty
        // return from the manual screen leaves this chooser open. An empty return from the AP
        // screen closes it as well, which gives the caller the default cancelled result.
        switch (requestCode){
            case REQUEST_CODE_MANUALLY_ADD_DEV:
                if (data != null) {
                    String did = (String) data.getExtras().get("DID");
                    Intent intent = new Intent();
                    intent.putExtra("DID", did);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case REQUEST_CODE_AP_ADD_DEV:
                // The AP screen sets result data only when it holds a non-empty DID, so a non-null
                // intent here carries an id. For example, "A1" from the AP screen reaches the
                // caller as DID "A1".
                if (data != null) {
                    String did = (String) data.getExtras().get("DID");
                    Intent intent = new Intent();
                    intent.putExtra("DID", did);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

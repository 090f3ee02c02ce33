/*
 * Lets the user hand the device named in the launching intent over to another account. setUpView
 * looks the device up by its "did" extra and shows its nickname. The share button checks the typed
 * phone number or email, then a three-button dialog chooses whether visitor data is deleted or
 * kept before transfer posts the request. On success the app returns to MainActivity and this
 * screen closes.
 */
package com.velleno.p6slite.linkwill.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备转移.
 */
public class LinkDeviceAssignmentActivity extends BaseActivity {
    // UI
    private TextView tv_share;
    private EditText et_visitor;
    private TextView tv_name;

    // Data
    private String did;
    /**
     * Null when FList has no entry for the id, in which case transfer sends nothing.
     */
    private DeviceInfo device;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_device_assignment;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.transfer_device_permission);
        tv_share = findViewById(R.id.tv_share);
        et_visitor = findViewById(R.id.et_visitor);
        tv_name = findViewById(R.id.tv_name);
        did = getIntent().getStringExtra("did");
        device = FList.getInstance().getDevice(did);
        // Falls back to the bare label followed by a colon when the device is unknown or has no
        // nickname.
        if (device != null && !TextUtils.isEmpty(device.getNickName())) {
            tv_name.setText(getResources().getString(R.string.dev_info_name) + ":" + device.getNickName());
        } else {
            tv_name.setText(getResources().getString(R.string.dev_info_name) + ":");
        }
    }

    @Override
    public void setUpListeners() {
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String visitor = et_visitor.getText().toString().trim();
                if (!ValidateUtil.check("^[0-9]+$", visitor) && !ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", visitor)) {
                    showToast(R.string.phone_email_form_error);
                } else {
                    // The positive button transfers and deletes visitor data, the negative one
                    // transfers and keeps it, and the neutral one only closes the dialog.
                    new AlertDialog.Builder(mContext).setTitle(getResources().getString(R.string.tips_title)).setMessage(getResources().getString(R.string.delete_visitor_info)).setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            transfer(visitor, true);
                        }
                    }).setNegativeButton(getResources().getString(R.string.retain), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            transfer(visitor, false);
                        }
                    }).setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Sends the transfer request for the current device, with checked becoming the deleteVisitor
     * flag. Returns without any message when the device was not found.
     */
    private void transfer(String visitor, boolean checked) {
        if (device == null){
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("sn", "YOUR_APP_SN");
        params.put("visitor", visitor);
        // Uses the id stored on the device object rather than the raw intent extra.
        params.put("did", device.getDid());
        params.put("deleteVisitor", checked);

        // EasyLoadingCallback is given the shared loading dialog. Only onSuccess is overridden
        // here.
        EasyHttp.getInstance().postJson(this, HttpConst.getUrl(HttpConst.Device.DEVICE_TO_TRANSFER) , params, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String o) {
                showToast(R.string.transfer_suc);
                Intent new_intent = new Intent(LinkDeviceAssignmentActivity.this, MainActivity.class);
                // With SINGLE_TOP, an existing MainActivity at the top of the stack is reused
                // instead of a second copy being stacked. finish then removes this screen.
                new_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(new_intent);
                finish();
            }
        });

    }
}

/*
 * Reads the mode and the device from the intent, then sends one JSON POST that either transfers
 * the device to the typed account or shares it with that account. The device comes from the shared
 * FList by its "position" extra, and the screen closes at once when none is found. While the
 * request runs a progress dialog is shown. Success returns RESULT_OK and closes the screen;
 * failure leaves it open for another try.
 */
package com.velleno.p6slite.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.welteren.gcd10000.global.FList;

import java.util.HashMap;
import java.util.Map;

/**
 * Offers the device at "position" to another account: as a transfer of ownership when
 * "isAssignment" is true (optionally removing its visitors), otherwise as a share. The other
 * account accepts or refuses the offer from its notices.
 */
public class DeviceAssignmentActivity extends BaseActivity {
    private EditText etAccount;
    private CheckBox cbDeleteVisitors;
    private DeviceInfo mDevice;
    private boolean isAssignment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_assignment;
    }

    @Override
    public void setUpView() {
        etAccount = findViewById(R.id.et_assignment_account);
        cbDeleteVisitors = findViewById(R.id.cb_assignment_delete_visitors);
    }

    @Override
    public void setUpListeners() {
        isAssignment = getIntent().getBooleanExtra("isAssignment", false);
        int position = getIntent().getIntExtra("position", -1);
        // A missing extra gives -1 and skips the lookup; FList.get may also return null. Both
        // cases end in the toast and finish below.
        mDevice = position >= 0 ? FList.getInstance().get(position) : null;
        if (mDevice == null) {
            showToast(R.string.user_device_does_not_exist);
            finish();
            return;
        }
        setCommonTitle(isAssignment ? R.string.device_transfer_title : R.string.device_share_title);
        // Visitor removal only applies to a transfer, so the box is hidden for a share and its
        // state is never sent.
        cbDeleteVisitors.setVisibility(isAssignment ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_assignment_confirm).setOnClickListener(v -> {
            if (!DoubleClickAble.isFastDoubleClick()) {
                submit();
            }
        });
    }

    private void submit() {
        String account = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.add_account_not_null);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("did", mDevice.getDid());
        params.put("visitor", account);
        if (isAssignment) {
            // Sent only for a transfer; a share request carries just did and visitor.
            params.put("deleteVisitor", cbDeleteVisitors.isChecked());
        }
        String path = isAssignment ? HttpConst.Device.DEVICE_TO_TRANSFER : HttpConst.Device.DEVICE_SHARE_ENTER;
        showCommonDialog();
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl(path), params, new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public boolean onFail(int code, String errorMsg) {
                dismissCommonDialog();
                // An empty server message falls back to the timeout text. The dialog is dismissed
                // first so the screen stays usable for a retry.
                showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.request_timeout) : errorMsg);
                return true;
            }
        });
    }
}

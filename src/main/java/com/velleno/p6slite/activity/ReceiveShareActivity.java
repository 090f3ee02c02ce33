/*
 * Shows the result of a scanned share link and, on confirmation, claims the shared device.
 * setUpView pulls the device id and display text out of the "content" extra; the connect button
 * shows a waiting dialog and calls QRCode, which cuts account, invite code and share name from the
 * same string and sends them to ShareHttpManager. A success code there triggers findDevice, which
 * reloads the device list into FList and opens SharingSuccessActivity for request 100. When that
 * screen returns, onActivityResult passes the device id back to the caller with result code 200
 * and finishes.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.interfaces.ShareQRCallback;
import com.velleno.p6slite.http.manager.ShareHttpManager;
import com.velleno.p6slite.utils.LoginDataUtils;

public class ReceiveShareActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_connect;
    private TextView tv_did, tv_content;
    /**
     * Built once in setUpView and reused: shown when connect is pressed and dismissed when the
     * share callback answers.
     */
    private Dialog exitDialog;
    private String content = "", mDid;
    private SharedPreferences session;

    @Override
    public void setUpView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        bt_connect = (Button) findViewById(R.id.bt_connect);
        tv_did = (TextView) findViewById(R.id.tv_did);
        if (exitDialog == null) {
            exitDialog = new Dialog(ReceiveShareActivity.this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
        content = getIntent().getStringExtra("content");
        setCommonTitle(R.string.share_results);
        if (!TextUtils.isEmpty(content)) {
            // Shows only the part after "param=" when that marker exists, otherwise the whole
            // string.
            tv_content.setText(content.contains("param=") ? content.substring(content.indexOf("param=") + 6) : content);
            if (content.contains("did=")) {
                // The id is the text between "did=" and "&appName", so both markers must be
                // present in that order; for "...did=A1&appName=x" mDid becomes "A1". QRCode and
                // every later step use mDid.
                mDid = content.substring(content.indexOf("did=") + 4, content.indexOf("&appName"));
                if (!TextUtils.isEmpty(mDid)) {
                    tv_did.setText(mDid);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_receive_share;
    }

    @Override
    public void setUpListeners() {
        bt_connect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_connect:
                exitDialog.show();
                QRCode();
                break;
        }
    }

    private void QRCode() {
        // Each field is the text between its marker and the next one, so content must carry
        // account, InviteCode, did and share markers in this order; share runs to the end of the
        // string.
        String account = content.substring(content.indexOf("account=") + 8, content.indexOf("&InviteCode"));
        String invitecode = content.substring(content.indexOf("InviteCode=") + 11, content.indexOf("&did"));
        String sharename = content.substring(content.indexOf("share=") + 6, content.length());
        ShareHttpManager.getShareQR(this, "YOUR_APP_KEY", account, invitecode, mDid, "2", "1", sharename, new ShareQRCallback() {
            @Override
            public void onResult(String code, String sharecode) {
                exitDialog.dismiss();
                // A device already known locally is reported with a toast and the flow stops
                // before the device list is fetched.
                if (FList.getInstance().isLocalDevice(mDid)) {
                    showToast(R.string.dev_has_been_exist);
                    return;
                }
                // The service may signal success with either "0" or "200".
                if ("0".equals(code) || "200".equals(code)) {
                    findDevice();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 100 is the SharingSuccessActivity started in findDevice; any result code
            // from it ends this screen and hands the shared id back.
            case 100:
                Intent intent = new Intent();
                intent.putExtra("share_did", mDid);
                setResult(200, intent);
                finish();
                break;
        }
    }

    private void findDevice() {
        EasyHttp.getInstance().get(this, HttpConst.getUrl(HttpConst.Device.GET_DEVICE_LIST), null, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                String code = LoginDataUtils.getCode(response);
                String data = LoginDataUtils.getData(response);
                if ("200".equals(code)) {
                    // The device list is refreshed before the success screen opens.
                    FList.getInstance().putDevices(LoginDataUtils.getDevices(data));
                    Intent intent = new Intent(ReceiveShareActivity.this, SharingSuccessActivity.class);
                    intent.putExtra("did", mDid);
                    startActivityForResult(intent, 100);
                } else {
                    dismissCommonDialog();
                }
            }
        });
    }
}

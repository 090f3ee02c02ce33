/*
 * Offers the ways a camera can be added and sends the user to the screen for the chosen way. An
 * optional QR string from the starting intent is decoded in initData. Its callbacks store the DID,
 * ICCID and network type and pass a bit mask to showAddDeviceWay, which shows only the matching
 * option rows. onClick reads those stored fields to pick the next activity and request code.
 * onActivityResult either hands a successful result back to this screen's caller and finishes, or
 * continues the 4G flow; clicks made while the fields are still unset take the plain paths.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.linkwill.activity.LinkAddDeviceOneActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.AddDeviceConfigManager;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {
    //启动方式（扫码添加、一般添加）
    public static final String JUMP_TYPE = "JUMP_TYPE";
    public static final String JUMP_TYPE_SCAN = "scan";//从扫码启动
    public static final String JUMP_TYPE_NORMAL = "normal";//一般启动
    //二维码参数
    private String qrCode;
    //二维码中包含的DID
    private String mDid;

    //二维码中包含的ICCID(4G添加设备时存在)
    private String mIccid;

    private TextView tvWifiTitle, tvWifiContent, tvManualTitle, tvManualContent, tvWifiRecommand;
    private ImageView ivManualIv;

    private LinearLayout rl_add_device_wifi, rl_add_device_manual, rl_add_device_4g, rl_add_device_low;

    /**
     * Stays 0 unless an onV3 decode sets it; onClick uses a non-zero value to send the wired
     * option to DeviceAddFailedActivity instead of DeviceAddNormalActivity.
     */
    private int mNetworkType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.bg_page, true);
        // Only on API 35 and above, and only after the edge-to-edge call, is the scroll view told
        // not to fit system windows.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.scroll_add_device).setFitsSystemWindows(false);
        }
        rl_add_device_low = findViewById(R.id.rl_add_device_low);
        rl_add_device_manual = findViewById(R.id.rl_add_device_manual);
        rl_add_device_wifi = findViewById(R.id.rl_add_device_wifi);
        rl_add_device_4g = findViewById(R.id.rl_add_device_4g);
        tvWifiTitle = findViewById(R.id.add_wifi_title);
        tvWifiContent = findViewById(R.id.add_wifi_content);
        tvManualTitle = findViewById(R.id.add_manual_title);
        tvManualContent = findViewById(R.id.add_manual_content);
        tvWifiRecommand = findViewById(R.id.add_wifi_title_recommand);
        // May be null or empty; then nothing is decoded and the option rows keep whatever
        // visibility the layout gives them.
        qrCode = getIntent().getStringExtra("qrCode");
        AddDeviceConfigManager.getInstance().reset();
        initData();
    }

    private void initData() {
        setCommonTitle(R.string.add_device);
        //如果页面传入了二维码解析出设备DID
        if (!TextUtils.isEmpty(qrCode)) {
            QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
                @Override
                public void onV1(String did) {
                    // A V1 code carries only the DID, so mNetworkType stays 0 and mask 3 shows
                    // both the wired and Wi-Fi rows with their relabelled texts; the wired row
                    // then opens DeviceAddNormalActivity with this DID.
                    mDid = did;
                    showOffLineDialog();
                    showAddDeviceWay(3);
                }

                @Override
                public void onV3(String qrCode, String did, String type, int networkType, String iccid) {
                    super.onV3(qrCode, did, type, networkType, iccid);
                    // The offline tip is shown only for type 3, and the network type is also used
                    // directly as the option mask; for example, 4 shows just the 4G row.
                    if (networkType == 3) {
                        showOffLineDialog();
                    }
                    mDid = did;
                    mIccid = iccid;
                    mNetworkType = networkType;
                    showAddDeviceWay(networkType);
                }
            });
        }
    }

    /**
     * Tip dialog whose confirm button only dismisses it; it does not change which option rows are
     * shown.
     */
    private void showOffLineDialog() {
        CustomTipsDialog dialog = new CustomTipsDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.device_offline_tips));
        dialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomTipsDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // way 为位标志：1 有线，2 WiFi，4 4G，8 低功耗
    private void showAddDeviceWay(int way) {
        // Every row is hidden first so that only the bits set in way end up visible; with way 0
        // all four stay hidden.
        rl_add_device_wifi.setVisibility(View.GONE);
        rl_add_device_manual.setVisibility(View.GONE);
        rl_add_device_4g.setVisibility(View.GONE);
        rl_add_device_low.setVisibility(View.GONE);
        if ((way & 1) == 1) {
            rl_add_device_manual.setVisibility(View.VISIBLE);
        }

        if ((way & 2) == 2) {
            rl_add_device_wifi.setVisibility(View.VISIBLE);
        }

        // Both low bits must be set, as in way 3 or 7 but not 2; only then are the Wi-Fi and wired
        // texts relabelled and the recommend label shown.
        if ((way & 3) == 3) {
            tvWifiTitle.setText(getString(R.string.wireless_network_connection));
            tvWifiContent.setText(getString(R.string.connect_with_wifi));
            tvManualTitle.setText(getString(R.string.wired_network_connection));
            tvManualContent.setText(getString(R.string.networking_with_network_cable));
            tvWifiRecommand.setVisibility(View.VISIBLE);
        }

        if ((way & 4) == 4) {
            rl_add_device_4g.setVisibility(View.VISIBLE);
        }
        if ((way & 8) == 8) {
            rl_add_device_low.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUpListeners() {
        rl_add_device_low.setOnClickListener(this);
        rl_add_device_manual.setOnClickListener(this);
        rl_add_device_wifi.setOnClickListener(this);
        rl_add_device_4g.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.rl_add_device_wifi:
                // Request 107: its result is only acted on when it carries canBack true.
                it = new Intent(mContext, WifiAddDeviceResetActivity.class);
                it.putExtra("qrCode", qrCode);
                startActivityForResult(it, 107);
                break;
            case R.id.rl_add_device_manual:
                if (mNetworkType != 0) {
                    it = new Intent(mContext, DeviceAddFailedActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    it.putExtra("qrCode", qrCode);
                } else {
                    it = new Intent(mContext, DeviceAddNormalActivity.class);
                    if (!TextUtils.isEmpty(mDid))
                        it.putExtra("DID", mDid);
                }
                startActivityForResult(it, 101);
                break;
            case R.id.rl_add_device_4g:
                // When the QR code supplied both DID and ICCID, the 4G search screen is skipped
                // and the normal add screen gets them directly; otherwise Add4GDeviceActivity runs
                // and its DID comes back under request 105.
                if (!TextUtils.isEmpty(mDid) && !TextUtils.isEmpty(mIccid)) {
                    it = new Intent(mContext, DeviceAddNormalActivity.class);
                    it.putExtra("DID", mDid);
                    it.putExtra("iccid", mIccid);
                    it.putExtra("qrCode", qrCode);
                    startActivityForResult(it, 101);
                } else {
                    it = new Intent(mContext, Add4GDeviceActivity.class);
                    startActivityForResult(it, 105);
                }
                break;
            case R.id.rl_add_device_low:
                // The low-power flow replaces this screen; it is started without a request code,
                // so no result returns here.
                it = new Intent(mContext, LinkAddDeviceOneActivity.class);
                startActivity(it);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful add under 101 is passed unchanged to this screen's caller and the screen
        // closes.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == 105) {
            if (data != null) {
                String did = data.getStringExtra("DID");
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (deviceInfo != null) {
                    SimRoute.jumpExternalWeb(mContext, deviceInfo.did, deviceInfo.iccid);
                } else {
                    Intent it = new Intent(mContext, DeviceAddNormalActivity.class);
                    it.putExtra("DID", did);
                    startActivityForResult(it, 101);
                }
            }
            return;
        } else if (requestCode != 107 && requestCode != 101) {
            return;
        }
        // Those fall-through results close this screen as RESULT_OK only when the child set
        // canBack true; otherwise the user stays on the option list.
        if (data != null && data.getBooleanExtra("canBack", false)) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}

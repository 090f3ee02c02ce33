/*
 * Lets the user pick one of three network setup methods (Bluetooth, QR scan, AP), puts the
 * recommended one from AddDeviceConfigManager at the top, and opens the matching input page. The
 * three option rows are inflated once and re-added to the container in recommended order, both
 * when listeners are set up and on every onResume. Selection is kept only in the rows' selected
 * flags. The next button reads those flags to pick the target page, stores the choice as 0, 1 or
 * 2, and forwards qrCode. On entry it checks GPS, then Bluetooth permission, then whether
 * Bluetooth is on, and shows a dialog for the first check that fails.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.velleno.blelibrary.BLEManager;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ble.BLESearchActivity;
import com.velleno.p6slite.activity.ble.dialog.OpenBluetoothDialog;
import com.velleno.p6slite.activity.ble.dialog.OpenBluetoothLocalPermissionDialog;
import com.velleno.p6slite.activity.ble.dialog.OpenGpsDialog;
import com.velleno.p6slite.utils.AddDeviceConfigManager;
import com.velleno.p6slite.utils.GpsUtil;
import com.velleno.p6slite.utils.PermissionUtils;

/**
 * 选择配网方式：蓝牙、扫码、AP，推荐方式排在最前
 */
public class WifiAddChooseTypeActivity extends BaseActivity {

    // 页面 结果回传码
    private static final int REQUEST_CODE_AP_CONN = 2;
    // 扫一扫 配网
    public static final String ADD_TYPE_QR = "ADD_QR";
    // 手动 配网
    public static final String ADD_TYPE_AP = "ADD_AP";


    /**
     * Read from the launching intent and forwarded unchanged to whichever setup page is opened
     * next.
     */
    private String qrCode;


    /**
     * Each recommend label is shown or hidden by selectType according to the recommended type.
     */
    private TextView btn_next,
            bleRecommend, qrRecommend, apRecommend;
    /**
     * Built on first use and reused for later GPS prompts.
     */
    private AlertDialog gpsSetDialog;
    private BLEManager bleManager;
    // 所有配网页面的父布局
    private LinearLayout ll_config_options;

    private View bleView;
    private View qrView;
    private View apView;

    private ImageView imgQrSelect;
    private ImageView imgBleSelect;
    private ImageView imgApSelect;

    @Override
    public void setUpView() {
        setCommonTitle(R.string.title_select_network);
        bleManager = BLEManager.getInstance(MyApplication.app);


        qrCode = getIntent().getStringExtra("qrCode");
        ll_config_options = (LinearLayout) findViewById(R.id.ll_config_options);
        btn_next = (TextView) findViewById(R.id.btn_next);

        // Must run after ll_config_options is found, because inflation uses it as the parent for
        // layout params.
        initConfigViews();
    }

    /**
     * 初始化配网选项视图
     */
    private void initConfigViews() {
        // Rows are inflated with attachToRoot false, so none is attached yet;
        // updateUIByRecommendType adds them in the recommended order.
        LayoutInflater inflater = LayoutInflater.from(this);

        // 蓝牙配网视图
        bleView = inflater.inflate(R.layout.item_config_ble, ll_config_options, false);
        bleRecommend = (TextView) bleView.findViewById(R.id.ble_recommand);
        imgBleSelect = (ImageView) bleView.findViewById(R.id.imgBleSelect);

        // 扫码配网视图
        qrView = inflater.inflate(R.layout.item_config_qr, ll_config_options, false);
        qrRecommend = (TextView) qrView.findViewById(R.id.wifi_qr_recommand);
        imgQrSelect = (ImageView) qrView.findViewById(R.id.imgQrSelect);

        // AP配网视图
        apView = inflater.inflate(R.layout.item_config_ap, ll_config_options, false);
        apRecommend = (TextView) apView.findViewById(R.id.wifi_ap_recommand);
        imgApSelect = (ImageView) apView.findViewById(R.id.imgApSelect);
    }

    @Override
    public void setUpListeners() {
        boolean isA4 = getIntent().getBooleanExtra("isA4", false);

        // With isA4 the rows are still ordered by recommendation, but the AP row is then selected
        // in place of the recommended one.
        if (isA4) {
            updateUIByRecommendType();
            selectType(2);
        } else {
            updateUIByRecommendType();
        }

        // Type codes used throughout: 0 is Bluetooth, 1 is QR scan, 2 is AP.
        bleView.setOnClickListener(v -> {
            selectType(0);
        });

        qrView.setOnClickListener(v -> {
            selectType(1);
        });

        apView.setOnClickListener(v -> {
            selectType(2);
        });

        btn_next.setOnClickListener(view -> {

            // GPS must be on before anything else; if it is off, only the settings prompt appears
            // and nothing is opened.
            if (!GpsUtil.isOPen(mContext)) {
                showGpsSetDislog();
                return;
            }
            // The navigation below depends only on whether location permission is already held
            // when the button is tapped.
            PermissionUtils.checkLocationPermission(this, (granted) -> {

            });

            // 检查定位权限
            if (PermissionUtils.hasLocationPermission(this)) {
                Intent intent;
                int currentSelectedType;
                // The image flags decide the target; if neither Bluetooth nor QR is selected, AP
                // is the fallback.
                if (imgBleSelect.isSelected()) {
                    intent = new Intent(mContext, BLESearchActivity.class);
                    currentSelectedType = 0;
                } else if (imgQrSelect.isSelected()) {
                    intent = new Intent(mContext, WifiAddQRInputWifiActivity.class);
                    currentSelectedType = 1;
                } else {
                    intent = new Intent(mContext, WifiAddAPInputWifiActivity.class);
                    currentSelectedType = 2;
                }
                // Records the chosen method code in the shared AddDeviceConfigManager singleton.
                AddDeviceConfigManager.getInstance().setCurrentSelectedType(currentSelectedType);
                intent.putExtra("qrCode", qrCode);
                // All three target pages report back under REQUEST_CODE_AP_CONN, which
                // onActivityResult relays.
                startActivityForResult(intent, REQUEST_CODE_AP_CONN);
            }

        });
        // Runs once when listeners are set up, after the initial ordering and selection.
        checkPermissions();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_dev_type;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the order and resets the selection to the recommended type every time the page
        // returns to the foreground, which discards a manual choice.
        updateUIByRecommendType();
    }

    private void updateUIByRecommendType() {
        int recommendType = AddDeviceConfigManager.getInstance().getCurrentRecommendType();

        // Clearing is required because the same three view instances are added again, and Android
        // throws if a view that already has a parent is added.
        ll_config_options.removeAllViews();

        // For example, recommendType 1 gives the order QR, Bluetooth, AP with QR selected; any
        // value other than 0 or 1 puts AP first.
        if (recommendType == 0) {
            // 推荐蓝牙
            ll_config_options.addView(bleView);
            ll_config_options.addView(qrView);
            ll_config_options.addView(apView);
            selectType(0);
        } else if (recommendType == 1) {
            // 推荐扫码
            ll_config_options.addView(qrView);
            ll_config_options.addView(bleView);
            ll_config_options.addView(apView);
            selectType(1);
        } else {
            // 推荐AP
            ll_config_options.addView(apView);
            ll_config_options.addView(bleView);
            ll_config_options.addView(qrView);
            selectType(2);
        }
    }

    /**
     * Clears every row and icon before setting one, so exactly one option is selected. The
     * recommend label follows the stored recommended type, not the chosen type, so it stays on the
     * recommended row.
     */
    private void selectType(int type) {
        bleView.setSelected(false);
        qrView.setSelected(false);
        apView.setSelected(false);

        imgBleSelect.setSelected(false);
        imgQrSelect.setSelected(false);
        imgApSelect.setSelected(false);

        bleRecommend.setVisibility(View.GONE);
        qrRecommend.setVisibility(View.GONE);
        apRecommend.setVisibility(View.GONE);

        // Any value other than 0 or 1 marks AP as recommended, matching the ordering rule.
        int recommendType = AddDeviceConfigManager.getInstance().getCurrentRecommendType();
        if (recommendType == 0) {
            bleRecommend.setVisibility(View.VISIBLE);
        } else if (recommendType == 1) {
            qrRecommend.setVisibility(View.VISIBLE);
        } else {
            apRecommend.setVisibility(View.VISIBLE);
        }

        if (type == 0) {
            bleView.setSelected(true);
            imgBleSelect.setSelected(true);
        } else if (type == 1) {
            qrView.setSelected(true);
            imgQrSelect.setSelected(true);
        } else {
            apView.setSelected(true);
            imgApSelect.setSelected(true);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so when GPS is off the Bluetooth
     * checks are not reached in this call.
     */
    private void checkPermissions() {
        if (GpsUtil.isOPen(mContext)) {
            if (bleManager.checkBluetoothPermission(this)) {
                checkBluetoothOpen();
            } else {
                showBluetoothPermissionDialog();
            }
        } else {
            showGpsDialog();
        }
    }

    private void checkBluetoothOpen() {
        // Does nothing when Bluetooth is already on.
        if (!bleManager.isOpenBle()) {
            showOpenBluetoothDialog();
        }
    }

    private void showGpsDialog() {
        OpenGpsDialog dialog = new OpenGpsDialog(mContext);
        dialog.setListener(new OpenBluetoothDialog.OpenBluetoothDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1000);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void showOpenBluetoothDialog() {
        OpenBluetoothDialog dialog = new OpenBluetoothDialog(this);
        dialog.setListener(new OpenBluetoothDialog.OpenBluetoothDialogListener() {
            @Override
            public void onConfirm() {
                // From API 31 the system enable request is used. Below that,
                // BluetoothUtils.openBluetooth is called directly, and the dialog closes only if
                // that call returns true.
                if (Build.VERSION.SDK_INT >= 31) {
                    dialog.dismiss();
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 161);
                } else {
                    if (BluetoothUtils.openBluetooth()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void showBluetoothPermissionDialog() {
        OpenBluetoothLocalPermissionDialog dialog = new OpenBluetoothLocalPermissionDialog(mContext);
        dialog.setListener(new OpenBluetoothDialog.OpenBluetoothDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // When permission is granted, setup continues to the Bluetooth-on check; if it is
                // denied, nothing more happens.
                PermissionUtils.requestBluetoothPermission(WifiAddChooseTypeActivity.this, (granted) -> {
                    if (granted) {
                        checkBluetoothOpen();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sets RESULT_OK with the child's data whatever the child's own result code was. The page
        // closes only when that data carries canBack true.
        if (requestCode == REQUEST_CODE_AP_CONN) {
            setResult(Activity.RESULT_OK, data);
            if (data != null) {
                boolean canBack = data.getBooleanExtra("canBack", false);
                if (canBack) {
                    finish();
                }
            }
        }
    }

    private void showGpsSetDislog() {
        // The dialog is created once, so later calls reshow the same instance.
        if (gpsSetDialog == null) {
            gpsSetDialog = new AlertDialog.Builder(mContext).setMessage(getString(R.string.ap_gps_msg)).setPositiveButton(getString(R.string.set), (di, i) -> {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                di.dismiss();
            }).setNegativeButton(getString(R.string.cancel), (di, i) -> {
                di.dismiss();
            }).create();
        }
        gpsSetDialog.show();
    }

}

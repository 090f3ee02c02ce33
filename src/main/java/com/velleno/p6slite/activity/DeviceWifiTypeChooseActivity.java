/*
 * Lets the user choose QR or AP network setup. The choice is held only as the selected state of
 * the option rows and their icons. An incoming isA4 flag preselects AP and shows the AP
 * recommendation; otherwise QR is preselected. Next requires location services to be on; if they
 * are off, it offers the settings dialog instead. It then opens DeviceAddTypeQRActivity with
 * qrCode and an ADD_TYPE value taken from the QR icon's state, and relays results upward.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.GpsUtil;
import com.velleno.p6slite.utils.PermissionUtils;

public class DeviceWifiTypeChooseActivity extends BaseActivity {

    private static final int REQUEST_CODE_AP_CONN = 2;

    /**
     * Values for the ADD_TYPE extra: ADD_QR when the QR icon is selected, ADD_AP otherwise.
     */
    public static final String ADD_TYPE_QR ="ADD_QR";
    public static final String ADD_TYPE_AP ="ADD_AP";

    private LinearLayout dev_type_qr;
    private LinearLayout dev_wifi_type_ap;
    private ImageView imgQrSelect;
    private ImageView imgApSelect;

    private String qrCode;
    private AlertDialog gpsSetDialog;
    private TextView btn_next;
    private TextView qrRecommand;
    private TextView apRecommand;

    @Override
    public void setUpView() {
        setCommonTitle(R.string.title_select_network);
        qrCode = getIntent().getStringExtra("qrCode");
        dev_type_qr = findViewById(R.id.dev_type_qr);
        dev_wifi_type_ap = findViewById(R.id.dev_wifi_type_ap);
        imgQrSelect = findViewById(R.id.imgQrSelect);
        imgApSelect = findViewById(R.id.imgApSelect);
        btn_next = findViewById(R.id.btn_next);
        qrRecommand = findViewById(R.id.wifi_qr_recommand);
        apRecommand = findViewById(R.id.wifi_ap_recommand);
        boolean a4Wifi = getIntent().getBooleanExtra("isA4", false);
        // In the A4 case the QR recommendation is hidden and the AP one shown. Otherwise both keep
        // their layout visibility and only the QR row and icon are selected.
        if (a4Wifi){
            dev_wifi_type_ap.setSelected(true);
            imgApSelect.setSelected(true);
            apRecommand.setVisibility(View.VISIBLE);
            qrRecommand.setVisibility(View.GONE);
        }else{
            imgQrSelect.setSelected(true);
            dev_type_qr.setSelected(true);
        }
    }

    @Override
    public void setUpListeners() {
        // Each option's listener sets its own row and icon and clears the other's, keeping exactly
        // one option selected. The recommendation texts are not changed by these taps.
        dev_type_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dev_type_qr.setSelected(true);
                dev_wifi_type_ap.setSelected(false);
                imgApSelect.setSelected(false);
                imgQrSelect.setSelected(true);
            }
        });
        dev_wifi_type_ap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dev_type_qr.setSelected(false);
                dev_wifi_type_ap.setSelected(true);
                imgApSelect.setSelected(true);
                imgQrSelect.setSelected(false);
            }
        });


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With location services off, only the settings dialog appears and nothing else
                // happens on this tap.
                if (!GpsUtil.isOPen(mContext)){
                    showGpsSetDislog();
                }else{

                    // A location permission check is requested with a callback that takes no
                    // action. Starting the next screen depends only on the hasLocationPermission
                    // result on the following line.
                    PermissionUtils.checkLocationPermission(DeviceWifiTypeChooseActivity.this,result -> {
                    });

                    if (PermissionUtils.hasLocationPermission(DeviceWifiTypeChooseActivity.this)){
                        Intent intent = new Intent(mContext, DeviceAddTypeQRActivity.class);
                        intent.putExtra("qrCode", qrCode);
                        // imgQrSelect's state decides the type: selected gives ADD_QR, otherwise
                        // ADD_AP.
                        intent.putExtra("ADD_TYPE", imgQrSelect.isSelected() ? ADD_TYPE_QR : ADD_TYPE_AP);
                        startActivityForResult(intent,REQUEST_CODE_AP_CONN);
                    }

                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_AP_CONN == requestCode) {
            // The data is relayed as RESULT_OK; this screen finishes only when it carries
            // canBack=true.
            setResult(RESULT_OK, data);
            if (null != data) {
                boolean canBack = data.getBooleanExtra("canBack", false);
                if (canBack) {
                    finish();
                }
            }
        }
    }

    private void showGpsSetDislog() {
        // The dialog is built once and kept in gpsSetDialog; later calls show the same instance
        // again.
        if (gpsSetDialog == null) {
            gpsSetDialog = new AlertDialog.Builder(mContext)
                    .setMessage(getString(R.string.ap_gps_msg))
                    .setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).create();
        }
        gpsSetDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_dev_type;
    }
}

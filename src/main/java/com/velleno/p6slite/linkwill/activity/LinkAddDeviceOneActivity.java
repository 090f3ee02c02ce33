/*
 * First step of adding a device, where the user confirms the red LED state. The "not" text opens a
 * reusable bottom dialog. The Next button checks in turn that GPS is on and that location
 * permission is held, and only then forwards "uid" and "type" to LinkWifiSettingActivity. Both the
 * toolbar home item and clickLeft close an open bottom dialog before leaving the screen.
 */
package com.velleno.p6slite.linkwill.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.widget.LinkBottomDialogView;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.GpsUtil;
import com.velleno.p6slite.utils.PermissionUtils;

public class LinkAddDeviceOneActivity extends BaseActivity {
    private LinkBottomDialogView mBottomDialog;
    private TextView mTxLedNot;
    private Button mBtnRedOk;
    private String uid;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_add_device_one_layout;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.link_add_device_title));
        mTxLedNot = findViewById(R.id.tv_red_led_not_text);
        mBtnRedOk = findViewById(R.id.btn_red_ok_next);
        uid = getIntent().getStringExtra("uid");
        // type defaults to 2 when the launching intent omits it, and is forwarded unchanged to the
        // Wi-Fi step.
        type = getIntent().getIntExtra("type", 2);
    }

    @Override
    public void setUpListeners() {
        mTxLedNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }
                showBottomView();
            }
        });
        mBtnRedOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }
                /* 检查GPS是否打开*/
                if (!GpsUtil.isOPen(mContext)) {
                    showGpsSetDislog();
                    return;
                }
                //检查是否有定位权限
                PermissionUtils.checkLocationPermission(LinkAddDeviceOneActivity.this, b -> {
                });
                if (PermissionUtils.hasLocationPermission(LinkAddDeviceOneActivity.this)) {
                    Intent mIntent = new Intent(mContext, LinkWifiSettingActivity.class);
                    mIntent.putExtra("uid", uid);
                    mIntent.putExtra("type", type);
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * The dialog is created once and reused, and show is only called when it is not already
     * visible, which avoids stacking a second window.
     */
    private void showBottomView() {
        if (mBottomDialog == null) {
            mBottomDialog = new LinkBottomDialogView(this, R.layout.dialog_link_add_device_red_led_layout, true);
            mBottomDialog.show();
        } else if (!mBottomDialog.isShowing()) {
            mBottomDialog.show();
        }
        // This looks up the button inside the dialog's own view, not the activity's button with
        // the same id. Its listener is reattached on every call and only dismisses the dialog.
        mBottomDialog.findViewById(R.id.btn_red_ok_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.dismiss();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes an open dialog first and finishes only when none is showing; the
        // superclass handler still runs afterwards either way.
        if (item.getItemId() == android.R.id.home) {
            if (mBottomDialog != null && mBottomDialog.isShowing()) {
                mBottomDialog.dismiss();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void clickLeft() {
        // Mirrors the home item logic, so the first back tap closes the dialog and only a later
        // tap runs the base left-click behaviour.
        if (mBottomDialog != null && mBottomDialog.isShowing()) {
            mBottomDialog.dismiss();
        } else {
            super.clickLeft();
        }
    }

    /**
     * 设置GPS
     */
    private void showGpsSetDislog() {
        // The positive button opens the system location settings and both buttons dismiss the
        // dialog; returning from settings does not retry the Next step on its own.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.ap_gps_msg))
                .setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到手机原生设置页面
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
}

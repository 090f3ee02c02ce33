/*
 * Shows whether each of the app's permissions is granted, one row per permission, and sends the
 * user to system settings to change them. setUpListeners wires each row to a settings intent and
 * calls checkPermission once to label the rows. Every settings launch uses REQUEST_SETTING, so
 * onActivityResult runs checkPermission again and the labels match the user's changes on return.
 * The notification row opens the app's notification settings on API 26 and above. All other rows
 * open the app's details page.
 */
package com.velleno.p6slite.activity.privacy_and_permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.blelibrary.BLEManager;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.view.component.ArrowViewNew;

public class PermissionActivity extends BaseActivity {
    /**
     * Both settings paths share this request code, which is the only one onActivityResult acts on.
     */
    private static final int REQUEST_SETTING = 1006;
    private BLEManager bleManager;
    private ArrowViewNew mMessage, mCamera, mPosition, mMicrophone, mStorage, mPhone, mBluetooth;
    @Override
    public void setUpView() {
        mMessage = findViewById(R.id.permission_message);
        mCamera = findViewById(R.id.permission_camera);
        mPosition = findViewById(R.id.permission_position);
        mMicrophone = findViewById(R.id.permission_microphone);
        mStorage = findViewById(R.id.permission_storage);
        mPhone = findViewById(R.id.permission_phone);
        mBluetooth = findViewById(R.id.permission_bluetooth);
        initTitle();
        applyAndroid16EdgeToEdge(R.color.white, true);
    }

    @Override
    public void setUpListeners() {
        //开启通知权限
        mMessage.setOnClickListener(view -> toNotificationSettings());
        //开启定位权限
        mPosition.setOnClickListener(view -> startAppSettings());
        //开启相机权限
        mCamera.setOnClickListener(view -> startAppSettings());
        //开启麦克风权限
        mMicrophone.setOnClickListener(view -> startAppSettings());
        //存储空间
        mStorage.setOnClickListener(view -> startAppSettings());
        //电话权限
        mPhone.setOnClickListener(view -> startAppSettings());
        //蓝牙权限
        mBluetooth.setOnClickListener(view -> startAppSettings());

        // Sets the phone row's image to a 24dp square, with dp converted to pixels by BannerUtils.
        mPhone.setImaSize((int) BannerUtils.dp2px(24), (int) BannerUtils.dp2px(24));
        bleManager =  BLEManager.getInstance(PermissionActivity.this);
        // Runs once here so the rows are labelled before the user opens any settings page.
        checkPermission();
    }

    /**
     * Five rows are checked through PermissionUtils. Notifications are read from
     * NotificationManagerCompat, because they are a per-app switch rather than a runtime
     * permission.
     */
    private void checkPermission(){
        setValue(PermissionUtils.hasStoragePermission(PermissionActivity.this),mStorage);
        setValue(PermissionUtils.hasLocationPermission(PermissionActivity.this),mPosition);
        setValue(PermissionUtils.hasCameraPermission(PermissionActivity.this),mCamera);
        setValue(PermissionUtils.hasCallPhonePermission(PermissionActivity.this),mPhone);
        setValue(PermissionUtils.hasAudioPermission(PermissionActivity.this),mMicrophone);
        setValue(NotificationManagerCompat.from(mContext).areNotificationsEnabled(),mMessage);


    }

    /**
     * A granted permission gets the mine_20 text in dev_ctl_tv_color; anything else gets not_open
     * in color_ff6969.
     */
    private void setValue(boolean res, ArrowViewNew arrowView){
        if(res){
            arrowView.setValueColor(getResources().getColor(R.color.dev_ctl_tv_color));
            arrowView.setValue(getResources().getString(R.string.mine_20));
        }else{
            arrowView.setValueColor(getResources().getColor(R.color.color_ff6969));
            arrowView.setValue(getResources().getString(R.string.not_open));
        }
    }


    private boolean isBluetoothHardwareSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    private void initTitle(){
        //设置返回按钮图标
        setLeftImage(R.mipmap.push_left_back);
        // The base class's status bar view is removed so that ImmersionBar alone colours the
        // status bar white with dark icons.
        decorViewGroup.removeView(statusBarView);
        //修改statusBar字体颜色
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)//自动状态栏字体颜色
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        //修改标题的样式
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.system_auth_management), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        showRight(true);
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme plus this app's package name targets this app's own details page
        // rather than the general settings list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_SETTING);
    }

    /**
     * super runs first; result codes and data are ignored, and any request code other than
     * REQUEST_SETTING does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SETTING:
                checkPermission();
                break;
            default:
                break;
        }
    }

    public void toNotificationSettings() {
        try {
            // On API 26 and above, the app notification settings screen is opened, with the
            // package passed as EXTRA_APP_PACKAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0及以上
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS); // 跳转到通知设置页（APP）
                // 这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, mContext.getApplicationInfo().uid);
                startActivityForResult(intent, REQUEST_SETTING);
                return;
            }
            // 8.0以下跳到应用详情，这里用的是一种比较通用的方式
            Intent intent = new Intent();
            // Below API 26 there is no app notification screen, so the app details page is opened
            // instead, built with Uri.fromParts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            startActivityForResult(intent, REQUEST_SETTING);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            startActivityForResult(intent, REQUEST_SETTING);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permissions;
    }
}

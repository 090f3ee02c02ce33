/*
 * Confirms a QR login request that was scanned earlier for a device. onCreate sets up status-bar
 * handling for the running API level, the layout and three buttons, and reads the scanned text
 * from the "qrCode" extra. Pressing login decodes that text with QrCodeHandler. One format goes to
 * EasyVmsScanner. The other names a device by did, which must be known and online before login
 * builds an XML request with a derived password and sends it. The reply's status code picks the
 * toast. The screen closes once an outcome is shown, or on cancel or back.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.jimmy.common.util.IOTDecryptor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.system.CMDQRScanAuth;
import com.velleno.p6slite.helper.EasyVmsScanner;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.helper.ScanQRLoginManager;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ToastUtil;

public class NVRLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView btnLogin, btnCancel;
    private ImageView btnBack;

    private String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Below API level 35 the status bar is made translucent, and a view of status-bar height
        // in the toolbar colour is placed at the top of the decor view to fill the area behind it;
        // from 35 on, applyAndroid16EdgeToEdge handles the bars instead.
        if (Build.VERSION.SDK_INT < 35) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup winContent = (ViewGroup) getWindow().getDecorView();
            View view = new View(getWindow().getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            view.setLayoutParams(params);
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            winContent.addView(view);
        }

        super.onCreate(savedInstanceState);

        DisplayUtil.setDefaultDisplay(this);

        setContentView(R.layout.activity_nvr_login);

        ImmersionBar.with(this).init();

        // Sets a white status bar with automatic dark-mode handling and a black status-bar font
        // colour for Flyme.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();

        // Must follow setContentView, since it looks up the root view by id.
        applyAndroid16EdgeToEdge();

        btnLogin = (TextView) findViewById(R.id.btn_login);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnBack = (ImageView) findViewById(R.id.btn_back);

        qrCode = getIntent().getStringExtra("qrCode");

        btnLogin.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * From API level 35, lays the content out behind transparent system bars with dark icons and
     * pads the root view so its content stays clear of them.
     */
    private void applyAndroid16EdgeToEdge() {
        if (Build.VERSION.SDK_INT < 35) {
            return;
        }

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().setStatusBarContrastEnforced(false);
        getWindow().setNavigationBarContrastEnforced(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(true);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightNavigationBars(true);

        View root = findViewById(R.id.nvr_login_root);
        // Layout padding is captured once, so each insets pass adds to the original values rather
        // than to padding already grown by an earlier pass: with 16 px top padding and a 72 px
        // status bar, top is 88 every time.
        final int initLeft = root.getPaddingLeft();
        final int initTop = root.getPaddingTop();
        final int initRight = root.getPaddingRight();
        final int initBottom = root.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            // Top, left and right follow the status bar and display cutout; the bottom follows the
            // navigation bar.
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars()
                    | WindowInsetsCompat.Type.displayCutout());
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            view.setPadding(
                    initLeft + statusInsets.left,
                    initTop + statusInsets.top,
                    initRight + statusInsets.right,
                    initBottom + navInsets.bottom
            );
            // Returning the insets unconsumed lets child views still receive them.
            return insets;
        });
        // Requests an insets pass now so the padding is applied even if insets were dispatched
        // before the listener was set.
        ViewCompat.requestApplyInsets(root);
    }

    @Override
    public void onClick(View v) {

        // Rapid repeat taps are dropped, so a double tap cannot start two decodes or logins.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_login:

                QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
                    @Override
                    public void onV6(String code) {
                        new EasyVmsScanner(NVRLoginActivity.this).loginScan(code);
                    }

                    @Override
                    public void onV7(String qrcode, String productId, String did, String randorm) {
                        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);

                        // Login proceeds only for a device found in FList with status 1; a missing
                        // device, status 5 and any other status each get their own toast.
                        if (deviceInfo != null && deviceInfo.getStatus() == 1) {
                            login(deviceInfo, randorm);
                        } else {

                            if (deviceInfo == null) {
                                ToastUtil.showToast(NVRLoginActivity.this, getString(R.string.tips_no_device));
                            } else if (deviceInfo.getStatus() == 5) {
                                ToastUtil.showToast(NVRLoginActivity.this, getString(R.string.tips_wifi_wrongpassword));
                            } else {
                                ToastUtil.showToast(NVRLoginActivity.this, getString(R.string.device_offline));
                            }

                        }
                        // finish runs right after login has sent its request, before the reply
                        // arrives.
                        finish();
                    }
                });

                break;
            case R.id.btn_cancel:
            case R.id.btn_back:
                finish();
                break;
        }

    }

    /**
     * Registers a CmdManager receiver for the config broadcast action, builds the login XML and
     * sends it to the device's did; the receiver is unregistered when the first status reply
     * arrives.
     */
    private void login(DeviceInfo deviceInfo, String randomNumber) {
        CmdManager cmd = new CmdManager();
        cmd.regReceiver(this.getApplicationContext(), "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // The password is derived from the device and the random value decoded from the QR code.
        String password = ScanQRLoginManager.getEasyQrLoginPassword(deviceInfo, randomNumber);
        String factoryName = "";
        // The factory name is the text after the last underscore of the decrypted attr1: for a_b_c
        // it is c; with no underscore, or when decryption gives null, it stays empty.
        String host = IOTDecryptor.decrypt(deviceInfo.attr1, deviceInfo.did);

        if (host != null) {
            int lastIndex = host.lastIndexOf("_");
            if (lastIndex >= 0) {
                factoryName = host.substring(lastIndex + 1);
            }
        }

        String xml = PutXMLString.putScanQRLogin(deviceInfo.getUsername(), password, factoryName, DeviceUtils.isHost(deviceInfo.getAttr3()));
        new CMDQRScanAuth(cmd).putQRScanAuth(deviceInfo.getDid(), xml, new CmdSerialCallback() {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                cmd.unRegReceiver();
                // Only a reply for /System/QRScanAuth shows a toast and closes the screen; any
                // reply still unregisters the receiver first.
                if (responseStatus != null && responseStatus.requestURL.equalsIgnoreCase("/System/QRScanAuth")) {
                    // Code 0 shows the success text, -36, -37 and -38 each map to their own
                    // message, and any other code shows the unknown text.
                    switch (responseStatus.statusCode) {
                        case "0":
                            ToastUtil.showToast(NVRLoginActivity.this, getString(R.string.login_success));
                            break;
                        case "-36":
                            ToastUtil.showToast(NVRLoginActivity.this, getString(R.string.share_code_prompt));
                            break;
                        case "-37":
                            ToastUtil.showToast(NVRLoginActivity.this, getString(R.string.user_pwd_error));
                            break;
                        case "-38":
                            ToastUtil.showToast(NVRLoginActivity.this, getString(R.string.error_logged_in));
                            break;
                        default:
                            ToastUtil.showToast(NVRLoginActivity.this, getString(R.string.unknown));

                            break;
                    }
                    finish();
                }
                return true;
            }

            @Override
            protected boolean onResult(String resultXml, Intent intent) {
                return false;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocalManageUtil.setLocal(context));
    }
}

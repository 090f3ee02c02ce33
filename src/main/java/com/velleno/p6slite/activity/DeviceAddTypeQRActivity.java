/*
 * Collects the Wi-Fi name and password that a device should join, then builds a query-style string
 * carrying them Base64-encoded with the time-zone offset, a random key and this phone's IP and
 * port as hex, and hands it to the next screen. The field values follow the phone's current
 * network: a connectivity receiver and a one-second timer started in onResume keep the SSID, local
 * IP and a free port up to date. The QR code passed in decides whether 5G names are allowed and
 * supplies the device id. clickNext runs checkInput, may ask the user to confirm the network or an
 * empty password, stores the pair and then calls jumpToNext.
 */
package com.velleno.p6slite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.helper.PasswordManager;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.DataTypeExchange;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.PhoneInfoUtil;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.WifiUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.LoginSpinerPopWindow;
import com.velleno.p6slite.view.WifiCustomDialog;
import com.velleno.p6slite.view.WifiNamePopWindow;
import com.velleno.p6slite.view.WifiTipsPopupWindow;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫码配网页面
 */
public class DeviceAddTypeQRActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_AP_CONN = 2;  // wifi添加
    protected EditText etWifi;
    protected TextView tvNext;
    protected EditText etPwd;
    protected ImageView ivEye;
    protected LinearLayout eyeLayout;
    /**
     * Starts true, so the first tap on the eye hides the password.
     */
    protected boolean pwdVisiable = true;
    protected String qrCode;
    /**
     * Runs only between onResume and onStop or onDestroy; its background thread writes ipPort,
     * ipAddress and phoneWifiName, which the UI thread reads in jumpToNext.
     */
    protected Timer wifiTimer;
    protected String ipAddress = "";
    /**
     * Zero means no port chosen yet; once the timer sets it above zero it is kept for the life of
     * the activity.
     */
    protected int ipPort = 0;
    protected String phoneWifiName = "";
    protected WifiNamePopWindow mWifiNamePopWindow;
    protected ImageView ivDownArrow;
    protected ViewGroup rlWifiName;
    protected ImageView ivNotSupport5G;
    protected TextView tvNotSupportWifiTips;
    protected TextView tvWifiMore;

    /**
     * Device id taken from the scanned QR code; when empty, the ADD_QR flow asks the user to
     * confirm the network before continuing.
     */
    private String mDid;
    private boolean isA5; // 支持5G的设备

    @Override
    public void setUpView() {
        setCommonTitle(R.string.wifi_password_input);
        // May be null or empty, in which case no device id is read and isA5 stays false.
        qrCode = getIntent().getStringExtra("qrCode");
        eyeLayout = (LinearLayout) findViewById(R.id.dev_qr_pwd_eye);
        etWifi = (EditText) findViewById(R.id.dev_qr_wifi);
        tvNext = (TextView) findViewById(R.id.dev_qr_next);
        etPwd = (EditText) findViewById(R.id.dev_qr_pwd);
        ivEye = (ImageView) findViewById(R.id.login_iv_eye);
        ivDownArrow = (ImageView) findViewById(R.id.wifi_name_down_arrow);
        rlWifiName = (ViewGroup) findViewById(R.id.layout_wifi_name);
        ivNotSupport5G = findViewById(R.id.ic_not_support_5G);
        tvNotSupportWifiTips = findViewById(R.id.not_support_wifi_tips);
        tvWifiMore = findViewById(R.id.know_more_tips);
        // Registered here and unregistered only in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver();
        findViewById(R.id.dev_qr_choose_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setting = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(setting);
            }
        });
        if (!TextUtils.isEmpty(qrCode)) {
            mDid = RegexUtil.getValue(QrCodeHandler.REGEX_DID, qrCode);
            // Only the V3 callback is handled; for type "A5", compared ignoring case, the screen
            // switches to showing 5G as supported and 5G names pass checkInput.
            QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
                @Override
                public void onV3(String qrCode, String did, String type, int p2pType, String licenseType) {
                    if ("A5".equalsIgnoreCase(type)) {
                        isA5 = true;
                        ivNotSupport5G.setImageResource(R.drawable.ic_support);
                        tvNotSupportWifiTips.setVisibility(View.GONE);
                        tvWifiMore.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Fills the name with the SSID the phone is joined to and the password saved for it through
     * PasswordManager; with no SSID both fields are cleared, so a value the user typed is lost on
     * every reset.
     */
    private void resetWifiInfo() {
        phoneWifiName = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
        if (!TextUtils.isEmpty(phoneWifiName)) {
            etWifi.setText(phoneWifiName);
            String pwd = getWifiPassword(phoneWifiName);
            etPwd.setText(pwd);
        } else {
            etWifi.setText("");
            etPwd.setText("");
        }
    }

    protected CustomTipsDialog customDialog;

    /**
     * Builds the dialog once and reuses it, so repeat calls only show it again if it is not
     * already visible.
     */
    private void show5GDialog() {
        if (customDialog == null) {
            customDialog = new CustomTipsDialog(this);
            customDialog.setTitle(getString(R.string.tips));
            String changeNetWork = getString(R.string.change_network);
            Spanned content = Html.fromHtml(getResources().getString(R.string.not_5g_tips, "\"" + changeNetWork + "\""));
            customDialog.setContent(content);
            customDialog.setConfirm(getString(R.string.ok));
            customDialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
                @Override
                public void onConfirm(CustomTipsDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    /**
     * Shown by checkInput for a name containing "5G" on a device that is not A5; the user cannot
     * dismiss it by touching outside or pressing back.
     */
    private void show5GDialog2() {

        final CustomDialog dialog = new CustomDialog(this, R.style.CommonDialogStyle,
                R.layout.dialog_5g_tip);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.dialog_5g_cancel);
        TextView tv_sure = (TextView) dialog.findViewById(R.id.dialog_5g_sure);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the branch in clickNext, but on trimmed text, so a name with trailing
                // spaces may compare differently here than in clickNext.
                dialog.dismiss();
                String wifiName = etWifi.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                String phoneWifiName2 = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                //保存账号和密码
                if ("ADD_QR".equals(getIntent().getStringExtra("ADD_TYPE")) && TextUtils.isEmpty(mDid) && (TextUtils.isEmpty(phoneWifiName2) || (!TextUtils.isEmpty(phoneWifiName2) && !wifiName.equals(phoneWifiName2)))) {
                    //更改wifi并对话框
                    showWifiSelectDialog(wifiName, pwd);
                } else {
                    // Stored entries take the form name + "_apwifi" + password, e.g.
                    // "Home_apwifi1234"; the drop-down list splits them back at the marker.
                    String ssid_password = wifiName + "_apwifi" + pwd;
                    WifiUtils.saveWifi(mContext, ssid_password);
                    if (TextUtils.isEmpty(pwd)) {
                        showPwdNullDialog();
                    } else {
                        jumpToNext(pwd);
                    }
                }
            }
        });
    }

    /**
     * Only CONNECTIVITY_ACTION triggers a refresh, even though the filter also admits the two
     * Wi-Fi actions.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                resetWifiInfo();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    private void unregisterReceiver() {
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    @Override
    public void setUpListeners() {
        eyeLayout.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        findViewById(R.id.know_more_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiTipsPopupWindow window = new WifiTipsPopupWindow(mContext, tvNext);
                window.show();
            }
        });
        // Called before the arrow gets its click listener so the arrow starts hidden when no
        // networks are saved.
        showDownArrow();
        ivDownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWifiNamePopupWindow();
            }
        });
    }

    protected void showDownArrow() {
        // The arrow is visible only when at least one saved entry exists.
        List<String> wifiNames = SharedPreferenceUtil.loadArray(getApplicationContext());
        boolean isEmpty = wifiNames.isEmpty();
        UIUtils.setVisibility(ivDownArrow, !isEmpty);
    }

    private void showWifiNamePopupWindow() {
        // Returns without a second popup while one is already open, and when nothing is saved.
        if (mWifiNamePopWindow != null && mWifiNamePopWindow.isShowing()) {
            return;
        }
        List<String> wifiNames = SharedPreferenceUtil.loadArray(getApplicationContext());
        if (wifiNames == null || wifiNames.isEmpty()) {
            return;
        }
        ivDownArrow.setImageResource(R.drawable.arraw_up);
        List<String> wifiNameList = getWifiNameList(wifiNames);
        mWifiNamePopWindow = new WifiNamePopWindow(this, wifiNameList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mWifiNamePopWindow.dismiss();
                // The display list and the raw list share indexes, so position picks the same
                // entry in both.
                etWifi.setText(wifiNameList.get(position));
                String ssid = wifiNames.get(position);
                // Takes the text after the first "_apwifi" as the password, e.g. "Home_apwifi1234"
                // gives "1234"; an entry without the marker leaves the password field unchanged.
                if (ssid.contains("_apwifi")) {
                    ssid = ssid.substring(ssid.indexOf("_apwifi") + "_apwifi".length());
                    etPwd.setText(ssid);
                }
            }
        });
        mWifiNamePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivDownArrow.setImageResource(R.drawable.arraw_down);
            }
        });
        // After the user deletes all saved entries the arrow is re-evaluated and so becomes
        // hidden.
        mWifiNamePopWindow.setOnDeleteAllListener(new LoginSpinerPopWindow.OnDeleteAllListener() {
            @Override
            public void onDeleteAll() {
                showDownArrow();
            }
        });
        mWifiNamePopWindow.showAsDropDown(rlWifiName);
    }

    private List<String> getWifiNameList(List<String> wifiNames) {
        List<String> wifiNameList = new ArrayList<>();
        for (String ssid : wifiNames) {
            if (ssid.contains("_apwifi")) {
                // Keeps the text before the first "_apwifi", e.g. "Home_apwifi1234" shows as
                // "Home".
                ssid = ssid.substring(0, ssid.indexOf("_apwifi"));
            }
            wifiNameList.add(ssid);
        }
        return wifiNameList;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dev_qr_next) {
            clickNext();
        } else if (id == R.id.dev_qr_pwd_eye) {
            pwdVisiable = !pwdVisiable;
            // The selected state mirrors visibility, so the field's drawable can reflect it.
            etPwd.setSelected(pwdVisiable);
            if (pwdVisiable == true) {
                etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivEye.setBackgroundResource(R.drawable.login_pwd_open);
            } else {
                etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivEye.setBackgroundResource(R.drawable.login_pwd_close);
            }
            // Changing the transformation resets the cursor, so it is moved back to the end of the
            // text.
            etPwd.setSelection(etPwd.getText().length());
        }
    }

    protected void clickNext() {
        boolean isCanJump = checkInput();
        if (!isCanJump) {
            return;
        }
        // Read untrimmed, unlike show5GDialog2 and saveWifiPassword.
        String wifiName = etWifi.getText().toString();
        String pwd = etPwd.getText().toString();
        //保存账号和密码
        String phoneWifiName2 = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());

        // Confirmation is asked only in the ADD_QR flow without a device id, when the phone has no
        // SSID or its SSID differs from the typed name; e.g. typed "Office" while joined to "Home"
        // opens showWifiSelectDialog.
        if ("ADD_QR".equals(getIntent().getStringExtra("ADD_TYPE")) && TextUtils.isEmpty(mDid)
                && (TextUtils.isEmpty(phoneWifiName2)
                || (!TextUtils.isEmpty(phoneWifiName2) && !wifiName.equals(phoneWifiName2)))) {
            //更改wifi并对话框
            showWifiSelectDialog(wifiName, pwd);
        } else {
            // In every other case the pair is stored at once and the flow continues, asking first
            // only if the password is empty.
            String ssid_password = wifiName + "_apwifi" + pwd;
            WifiUtils.saveWifi(mContext, ssid_password);
            if (TextUtils.isEmpty(pwd)) {
                showPwdNullDialog();
            } else {
                jumpToNext(pwd);
            }
        }
    }

    private void showWifiSelectDialog(String wifiName, String pwd) {
        com.velleno.p6slite.dialog.CustomDialog dialog = new com.velleno.p6slite.dialog.CustomDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(String.format(getString(R.string.wifi_name_tips1), wifiName));
        dialog.setCancel(getString(R.string.change_network));
        dialog.setConfirm(getString(R.string.next));
        dialog.setListener(new com.velleno.p6slite.dialog.CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(com.velleno.p6slite.dialog.CustomDialog customDialog) {
                // Sends the user to system Wi-Fi settings; on return onResume refills the fields
                // from the new network.
                Intent setting = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(setting);
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(com.velleno.p6slite.dialog.CustomDialog customDialog) {
                // Same store-then-continue steps as the direct branch of clickNext.
                String ssid_password = wifiName + "_apwifi" + pwd;
                WifiUtils.saveWifi(mContext, ssid_password);
                if (TextUtils.isEmpty(pwd)) {
                    showPwdNullDialog();
                } else {
                    jumpToNext(pwd);
                }
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Title-only prompt; confirming opens system Wi-Fi settings, cancelling leaves the screen as
     * it is.
     */
    private void showConnectNetworkDialog() {
        com.velleno.p6slite.dialog.CustomDialog dialog = new com.velleno.p6slite.dialog.CustomDialog(this);
        dialog.setTitle(getString(R.string.qrcode_add_tip9));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setListener(new com.velleno.p6slite.dialog.CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(com.velleno.p6slite.dialog.CustomDialog customDialog) {//取消
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(com.velleno.p6slite.dialog.CustomDialog customDialog) {//去连接
                customDialog.dismiss();
                Intent setting = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(setting);
            }
        });
        dialog.show();
    }

    /**
     * Checks run in order and stop at the first failure: empty name, name starting with "ZWAP_",
     * then a "5G" name on a non-A5 device.
     */
    private boolean checkInput() {
        // 未连接wifi，提示连接网络
        if (etWifi.getText().toString().length() == 0) {
            showConnectNetworkDialog();
            return false;
        }
        // 当前wifi是设备的ap名字，提示连接网络的提示
        if (etWifi.getText().toString().startsWith("ZWAP_")) {
            showConnectNetworkDialog();
            return false;
        }
        //5G网络
        if (etWifi.getText().toString().toUpperCase().contains("5G")) {
            if (isA5) {
                return true;
            }
            show5GDialog2();
            return false;
        }
        return true;
    }

    protected void jumpToNext(String pwdStr) {
        if (TextUtils.isEmpty(pwdStr)) {
            pwdStr = "";
        }
        // Uses the raw offset, so daylight saving is not included.
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.getTimeZone().getRawOffset();
        // Milliseconds to minutes, e.g. UTC+8 gives 28800000 / 60 / 1000 = 480.
        int zoneOffsetMinutes = zoneOffset / 60 / 1000;
        // Positive values get an explicit "+", e.g. "+480"; negative ones already carry "-", e.g.
        // "-300"; zero gives "0".
        String zoneOffsetMinutesStr = zoneOffsetMinutes > 0 ? "+" + zoneOffsetMinutes : zoneOffsetMinutes + "";
        String ssidStr = Base64Util.encode(etWifi.getText().toString().getBytes());
        String pwdStr2 = Base64Util.encode(pwdStr.getBytes());
        // Becomes both the K field of the string and the separate qrKey extra, so the next screen
        // gets the same value twice.
        String randomString = getRandomString(5);
        String ipAddres = "";
        String port = "";
        // Uses what the timer last recorded; if it has not run yet ipAddress is empty and ipPort
        // is zero.
        try {
            ipAddres = DataTypeExchange.ipToHex(ipAddress);
            port = DataTypeExchange.intToHex(ipPort);
        } catch (Exception e) {
            LogUtils.e("dev_", "QR ipToHex e:" + e.toString());
        }
        // When the address could not be converted, a fixed address and port replace both hex
        // values; the ipPort extra still carries the timer's port.
        if (TextUtils.isEmpty(ipAddres)) {
            try {
                ipAddres = DataTypeExchange.ipToHex("192.168.1.135");
                port = DataTypeExchange.intToHex(41616);
            } catch (Exception e) {
                LogUtils.e("dev_", "QR ipToHex e2:" + e.toString());
            }
        }
        Intent intent;
        // ADD_AP also passes the plain name and password; every other ADD_TYPE, including a
        // missing one, goes to the scan screen.
        if ("ADD_AP".equals(getIntent().getStringExtra("ADD_TYPE"))) {
            intent = new Intent(mContext, ConnDevWifiByJumpActivity.class);
            intent.putExtra("wifi_name", etWifi.getText().toString());
            intent.putExtra("wifi_password", pwdStr);
        } else {
            intent = new Intent(mContext, DeviceAddTypeQRScanActivity.class);
        }
        // Example layout: "S=<b64 ssid>&P=<b64 pwd>&T=+480&K=abcde&A=<hex ip>+<hex port>".
        String qrStr = "S=" + ssidStr + "&P=" + pwdStr2 + "&T=" + zoneOffsetMinutesStr + "&K=" + randomString + "&A=" + ipAddres + "+" + port;
        // Strips any line breaks the encoded parts may carry so the string stays on one line.
        if (qrStr.contains("\n")) {
            qrStr = qrStr.replace("\n", "");
        }
        intent.putExtra("qrStr", qrStr); // P: base64;  T: int; K:randonstr
        intent.putExtra("qrKey", randomString); // K的值
        intent.putExtra("ipPort", ipPort);
        intent.putExtra("qrCode", qrCode);
        if (!TextUtils.isEmpty(mDid)) {
            intent.putExtra("did", mDid);
        }
        // Saves from the text fields, not from pwdStr, so after showPwdNullDialog nothing is
        // saved.
        saveWifiPassword();    //保存wifi密码
        String log = PhoneInfoUtil.getAllPhoneInfo();
        String sel = etWifi.getText().toString();
        log += "\nsel:" + sel + "\nphone:" + phoneWifiName;
        LocalLogUtil.writeLog(this, log);
        // The result comes back to onActivityResult under REQUEST_CODE_AP_CONN.
        startActivityForResult(intent, REQUEST_CODE_AP_CONN);
    }

    /**
     * Lets the user go on with an open network: OK continues with an empty password, Cancel stays
     * on this screen.
     */
    private void showPwdNullDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
        builder.setTitle(R.string.wifi_password_null_tips);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                jumpToNext("");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_AP_CONN == requestCode) {
            // The child's data is forwarded as RESULT_OK whatever result code the child returned.
            setResult(RESULT_OK, data);
            if (data != null) {
                // Closes this screen only when the child asks for it; otherwise the user stays
                // here to retry.
                boolean canBack = data.getBooleanExtra("canBack", false);
                if (canBack) {
                    finish();
                }
            }
        }

    }

    // 保存wifi名称和密码
    private void saveWifiPassword() {
        String wifiName = etWifi.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // An empty password is never stored, so a stored password for that name is not cleared.
        if (!TextUtils.isEmpty(pwd)) {
            PasswordManager.savePassword(mContext, wifiName, pwd);
        }
    }

    private String getWifiPassword(String wifiName) {
        return PasswordManager.getPassword(mContext, wifiName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling when the screen is hidden; setting null lets onResume create a new timer.
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDownArrow();
        resetWifiInfo();
        // The null check keeps a second timer from starting if onResume runs without a preceding
        // onStop.
        if (wifiTimer == null) {
            wifiTimer = new Timer();
            // First run at once, then every 1000 ms on the timer's own thread.
            wifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    phoneWifiName = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                    // Port and address are refreshed only while the phone reports an SSID.
                    if (!TextUtils.isEmpty(phoneWifiName)) {
                        if (ipPort <= 0) {
                            ServerSocket serverSocketWifi = null;
                            try {
                                // Port 0 asks the system for any free port; its number is then
                                // sent to the device in the A field.
                                serverSocketWifi = new ServerSocket(0);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            if (serverSocketWifi != null) {
                                ipPort = serverSocketWifi.getLocalPort();
                            } else {
                                // Used only when no socket could be opened.
                                ipPort = 12345;
                            }
                        }
                        // Re-read each tick so a change of network updates the address without a
                        // new port.
                        ipAddress = NetworkUtils.getLocalIPAddress();
                        if (ipAddress != null && ipAddress.length() > 0) {
                            LogUtils.e("dev_", ipAddress + ":" + ipPort);
                        }
                    }
                }
            }, 0L, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
        // Paired with registerReceiver in setUpView.
        unregisterReceiver();
    }

    // 随机生成指定长度的字符串
    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz";
        // SecureRandom is a Random, so nextInt draws from it here.
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Index 0 to 25 covers the 26 letters, so the result is lowercase only; length 5 gives
            // 26^5 = 11881376 possible keys.
            int number = random.nextInt(26);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_type_qr_select;
    }
}

/*
 * Collects the Wi-Fi name and password that device setup will use, checks them and hands them to
 * toNextPage and jumpToNext, which subclasses can override. setUpView reads the intent extras and
 * binds the views. setUpListeners wires the clicks and registers the connectivity receiver; when
 * the QR code decodes to device type A5 or A8, it switches the page into the mode that accepts 5
 * GHz networks through isA5. Each onResume refills the name from the phone's current SSID, with
 * any stored password, and starts a one-second timer that records a local IP address and port;
 * onStop and onDestroy cancel that timer. Pressing Next runs checkInput, then a weak-signal check,
 * then an empty-password confirmation, and finally logs phone details and saves the password.
 */
package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.helper.PasswordManager;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.SelectWifiDialog;
import com.velleno.p6slite.view.WifiCustomDialog;
import com.velleno.p6slite.view.WifiNamePopWindow;
import com.velleno.p6slite.view.WifiTipsPopupWindow;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WifiAddBaseInputWifiActivity extends BaseActivity implements View.OnClickListener {

    protected EditText etWifi;

    protected ImageView ivEye;

    protected EditText etPwd;

    protected LinearLayout eyeLayout;

    /**
     * Starts true, so the first tap on the eye switches the password field to masked text.
     */
    protected boolean pwdVisiable = true;

    protected TextView tvNext;

    /**
     * Refreshed by the timer started in onResume; ipPort stays 0 until the timer first sees a
     * connected SSID, then is chosen once and kept.
     */
    protected String ipAddress = "";
    protected int ipPort = 0;

    /**
     * SSID last read by resetWifiInfo or the timer task; empty when the phone reports no Wi-Fi
     * network.
     */
    protected String phoneWifiName = "";

    /**
     * Non-null only while the polling task is scheduled; onResume checks it so a second timer is
     * not started.
     */
    protected Timer wifiTimer;

    protected String qrCode;

    protected long startTime;

    protected WifiNamePopWindow mWifiNamePopWindow;

    protected ImageView ivDownArrow;

    protected ViewGroup rlWifiName;

    /**
     * Built on the first weak-signal warning and reused for later presses of Next.
     */
    private CustomTipsDialog wifiSignalDialog;

    /**
     * Extracted from qrCode with the QrCodeHandler.REGEX_DID pattern; stays null when no QR code
     * was passed in.
     */
    protected String mDid;

    /**
     * 从哪个页面点击进去的 给个专门的参数
     */
    protected String referButton;

    protected String addType;

    protected CustomTipsDialog customDialog;

    /**
     * A result that arrives with this request code is passed back to the caller in
     * onActivityResult.
     */
    protected static final int REQUEST_CODE_AP_CONN = 0x02;

    protected TextView tvSelectWifi;

    protected ImageView ivNotSupport5G;

    protected TextView tvNotSupportWifiTips;

    protected TextView tvWifiMore;

    protected View wifiType1;

    protected View wifiType2;

    /**
     * The filter also delivers Wi-Fi state and network state actions, but only CONNECTIVITY_ACTION
     * refreshes the name and password fields.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                resetWifiInfo();
            }
        }
    };

    @Override
    public void setUpView() {
        setCommonTitle(R.string.wifi_password_input);
        qrCode = getIntent().getStringExtra("qrCode");
        startTime = getIntent().getLongExtra("start_time",0);
        referButton = getIntent().getStringExtra("refer_button");
        addType = getIntent().getStringExtra("add_type");
        eyeLayout = findViewById(R.id.dev_qr_pwd_eye);
        etWifi = findViewById(R.id.dev_qr_wifi);
        tvNext = findViewById(R.id.dev_qr_next);
        etPwd = findViewById(R.id.dev_qr_pwd);
        ivEye = findViewById(R.id.login_iv_eye);
        ivDownArrow = findViewById(R.id.wifi_name_down_arrow);
        rlWifiName = findViewById(R.id.layout_wifi_name);
        tvSelectWifi = findViewById(R.id.dev_qr_title);
        ivNotSupport5G = findViewById(R.id.ic_not_support_5G);
        tvNotSupportWifiTips = findViewById(R.id.not_support_wifi_tips);
        tvWifiMore = findViewById(R.id.know_more_tips);
        wifiType1 = findViewById(R.id.wifi_type_support_tips_layout1);
        wifiType2 = findViewById(R.id.wifi_type_support_tips_layout2);
    }

    /**
     * Set only by show5GWifi; when true, checkInput accepts names containing "5G", and
     * SelectWifiDialog receives it.
     */
    private boolean isA5;

    @Override
    public void setUpListeners() {
        eyeLayout.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        registerReceiver();
        findViewById(R.id.dev_qr_choose_wifi).setOnClickListener(v -> {
            //umeng 添加设备-wifi配网的埋点
            AddDeviceEventUtil.adsWifiAddClickEvent("更换网络");
            showSelectWifiDialog();
        });

        // Without a QR code the page keeps its default layout and isA5 stays false.
        if (!TextUtils.isEmpty(qrCode)) {
            mDid = RegexUtil.getValue(QrCodeHandler.REGEX_DID, qrCode);
            QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
                @Override
                public void onV3(String qrCode, String did, String deviceType, int connType, String channel) {
                    // Only the device types A5 and A8, compared ignoring case, switch on the 5 GHz
                    // layout; any other type returns and leaves the page unchanged.
                    if (!"A5".equalsIgnoreCase(deviceType) && !"A8".equalsIgnoreCase(deviceType)) {
                        return;
                    }
                    show5GWifi();
                }
            });
        }

        findViewById(R.id.know_more_tips).setOnClickListener(v -> {
            WifiTipsPopupWindow popupWindow = new WifiTipsPopupWindow(mContext, tvNext);
            popupWindow.show();
        });

        // The arrow's visibility is set before its click listener, so it is hidden from the start
        // when no networks are saved.
        showDownArrow();
        ivDownArrow.setOnClickListener(v -> showWifiNamePopupWindow());
    }

    /**
     * 显示选择5G wifi的情况
     */
    protected void show5GWifi() {
        // Flags the page for checkInput and swaps the support tips layouts so the 5 GHz / 2.4 GHz
        // text is shown and the "more" link is hidden.
        isA5 = true;
        wifiType1.setVisibility(View.GONE);
        wifiType2.setVisibility(View.VISIBLE);
        tvSelectWifi.setText(R.string.select_5G_24G_wifi);
        tvNotSupportWifiTips.setText(mContext.getString(R.string.wifi_recommend_5g_tip));
        tvNotSupportWifiTips.setGravity(Gravity.CENTER);
        tvWifiMore.setVisibility(View.GONE);
    }

    /**
     * 设置wifi
     */
    @SuppressLint("MissingPermission")
    private void resetWifiInfo() {
        // When no SSID is found, both fields are cleared, so a password from an earlier network
        // does not stay beside an empty name.
        phoneWifiName = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
        if (!TextUtils.isEmpty(phoneWifiName)) {
            etWifi.setText(phoneWifiName);
            // The password is looked up by SSID in PasswordManager, where saveWifiPassword stores
            // it after a successful Next.
            etPwd.setText(getWifiPassword(phoneWifiName));
        } else {
            etWifi.setText("");
            etPwd.setText("");
        }
    }

    /**
     * 检查wifi信号强度
     */
    private void checkWifiSignal(String nameStr, String pwdStr) {
        // A result of -1 skips the warning; only values below 3 count as weak, so a signal of 2
        // shows the dialog and 3 goes straight to toNext.
        int signal = NetworkUtils.getWifiSignal(this, nameStr);
        if (signal != -1 && signal < 3) {
            // The confirm button opens the system Wi-Fi settings and does not continue setup.
            if (wifiSignalDialog == null) {
                wifiSignalDialog = new CustomTipsDialog(mContext);
                wifiSignalDialog.setShowTitle(false);
                wifiSignalDialog.setContent(mContext.getString(R.string.wifi_signal_prompt));
                wifiSignalDialog.setConfirm(mContext.getString(R.string.change_wifi));
                wifiSignalDialog.setShowCancel(true);
                wifiSignalDialog.setCancel(mContext.getString(R.string.continue_distribute_network));
                wifiSignalDialog.setListener(dialog -> {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                });
            }
            if (!wifiSignalDialog.isShowing()) {
                wifiSignalDialog.show();
                // The cancel handler is set again on each show because it captures this press's
                // nameStr and pwdStr; "continue" dismisses the dialog and proceeds with them.
                wifiSignalDialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                    wifiSignalDialog.dismiss();
                    toNext(nameStr, pwdStr);
                });
                wifiSignalDialog.setCancelColor(mContext.getResources().getColor(R.color.black));
                wifiSignalDialog.setCancelStyleNormal();
            }
        } else {
            toNext(nameStr, pwdStr);
        }
    }

    /**
     * A non-cancelable warning for names containing "5G"; only the sure button proceeds, and it
     * calls toNext directly, so the signal check and the password-length check in checkInput are
     * not run.
     */
    private void show5GDialog2(String nameStr, String pwdStr) {
        CustomDialog customDialog = new CustomDialog(mContext, R.style.CommonDialogStyle, R.layout.dialog_5g_tip);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
        customDialog.show();

        TextView tvCancel = customDialog.findViewById(R.id.dialog_5g_cancel);
        TextView tvSure = customDialog.findViewById(R.id.dialog_5g_sure);

        tvCancel.setOnClickListener(v -> customDialog.dismiss()
        );

        tvSure.setOnClickListener(v -> {
            customDialog.dismiss();
            toNext(nameStr, pwdStr);
        });
    }

    /**
     * Shared hook used by the signal check and the 5G dialog; subclasses can override it to change
     * what follows validation.
     */
    protected void toNext(String nameStr, String pwdStr) {
        toNextPage(nameStr, pwdStr);
    }

    private void registerReceiver() {
        IntentFilter mNetworkStateIntentFilter = new IntentFilter();
        mNetworkStateIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mNetworkStateIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mNetworkStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastUtils.regBroadcastReceiver(mContext, mNetworkReceiver, mNetworkStateIntentFilter);
    }

    /**
     * Called from onDestroy to undo the registration made in setUpListeners.
     */
    private void unregisterReceiver() {
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }


    /**
     * 是否显示下箭头
     */
    protected void showDownArrow() {
        // The arrow is shown only when at least one saved network entry exists.
        List<String> wifiList = SharedPreferenceUtil.loadArray(getApplicationContext());

        boolean isEmpty = wifiList.isEmpty();
        UIUtils.setVisibility(ivDownArrow, !isEmpty);
    }

    /**
     * 显示wifi名称PopupWindow
     */
    private void showWifiNamePopupWindow() {
        // Returns early when the popup is already open, so a second one is not stacked over it.
        if (mWifiNamePopWindow != null && mWifiNamePopWindow.isShowing()) return;
        List<String> wifiList = SharedPreferenceUtil.loadArray(getApplicationContext());
        if (wifiList == null || wifiList.isEmpty()) return;
        ivDownArrow.setImageResource(R.drawable.arraw_up);
        List<String> nameList = getWifiNameList(wifiList);
        mWifiNamePopWindow = new WifiNamePopWindow(this, nameList, (parent, view, position, id) -> {
            mWifiNamePopWindow.dismiss();
            etWifi.setText(nameList.get(position));
            // nameList is built from wifiList in the same order, one entry each, so position
            // indexes both lists.
            String wifiName = wifiList.get(position);
            // Saved entries may hold name + "_apwifi" + password; for "Home_apwifiabc12345",
            // "Home" was shown and "abc12345" fills the password. Entries without the marker leave
            // the password field unchanged.
            if (wifiName.contains("_apwifi")) {
                String password = wifiName.substring(wifiName.indexOf("_apwifi") + "_apwifi".length());
                etPwd.setText(password);
            }
        });
        // Restores the down arrow whichever way the popup closes.
        mWifiNamePopWindow.setOnDismissListener(() -> ivDownArrow.setImageResource(R.drawable.arraw_down));

        // After every entry is deleted, showDownArrow sees an empty list and hides the arrow.
        mWifiNamePopWindow.setOnDeleteAllListener(() -> {
            showDownArrow();
        });

        mWifiNamePopWindow.showAsDropDown(rlWifiName);
    }

    /**
     * Cuts each entry at the first "_apwifi", so "Home_apwifiabc12345" becomes "Home"; entries
     * without the marker are kept whole.
     */
    private List<String> getWifiNameList(List<String> wifiList) {
        List<String> nameList = new ArrayList<>();
        for (String name : wifiList) {
            if (name.contains("_apwifi")) {
                name = name.substring(0, name.indexOf("_apwifi"));
            }
            nameList.add(name);
        }
        return nameList;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dev_qr_pwd_eye) {
            // The selected state of the field follows visibility; true shows plain text with the
            // open-eye icon.
            pwdVisiable = !pwdVisiable;
            etPwd.setSelected(pwdVisiable);
            if (pwdVisiable) {
                etPwd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                ivEye.setBackgroundResource(R.drawable.login_pwd_open);
            } else {
                etPwd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                ivEye.setBackgroundResource(R.drawable.login_pwd_close);
            }
            // Places the cursor at the end of the text after switching the transformation method.
            etPwd.setSelection(etPwd.getText().length());

        } else if (id == R.id.dev_qr_next) {
            //umeng 添加设备-wifi配网的埋点
            AddDeviceEventUtil.adsWifiAddClickEvent("下一步");
            clickNext();
        }
    }

    /**
     * 点击下一步
     */
    protected void clickNext() {
        // The name is trimmed but the password is taken as typed, so leading or trailing spaces
        // stay part of it here.
        String nameStr = etWifi.getText().toString().trim();
        String pwdStr = etPwd.getText().toString();
        if (!checkInput(nameStr, pwdStr)) {
            return;
        }
        checkWifiSignal(nameStr, pwdStr);
    }

    /**
     * 跳转到下一页
     */
    protected void toNextPage(String nameStr, String pwdStr) {
        // An empty password passed checkInput; the user must confirm it in a dialog before
        // jumpToNext runs with "".
        if (TextUtils.isEmpty(pwdStr)) {
            //wifi密码为空提醒
            showPwdNullDialog(nameStr, "");
            return;
        }
        jumpToNext(nameStr, pwdStr);
    }

    /**
     * 选择wifi弹窗
     */
    protected void showSelectWifiDialog() {
        // With no usable scan results, the user is sent to the system Wi-Fi settings instead of a
        // list.
        List<ScanResult> scanResultList = getWifiScanResults();
        if (scanResultList == null || scanResultList.isEmpty()) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
            return;
        }

        SelectWifiDialog wifiDialog = new SelectWifiDialog(mContext, isA5, scanResultList);
        // An empty selection is ignored; otherwise the name is filled, the cursor moved to its
        // end, and the stored password, or "", put in the password field.
        wifiDialog.setOnWifiSelectedListener(ssid -> {
            if (TextUtils.isEmpty(ssid)) return;
            etWifi.setText(ssid);
            etWifi.setSelection(etWifi.getText().length());
            String pwd = getWifiPassword(ssid);
            etPwd.setText(TextUtils.isEmpty(pwd) ? "" : pwd);
        });
        wifiDialog.show();

    }

    /**
     * 获取WiFi扫描结果（过滤掉隐藏的 SSID）
     */
    private List<ScanResult> getWifiScanResults() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return null;
            // startScan only requests a new scan; getScanResults returns the results the system
            // currently holds, which may come from an earlier scan.
            wifiManager.startScan();
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null || results.isEmpty()) return null;
            List<ScanResult> validList = new ArrayList<>();
            for (ScanResult result : results) {
                // Hidden networks report an empty SSID and are dropped; if all are dropped, the
                // empty list is treated like null by the caller.
                if (result != null && !TextUtils.isEmpty(result.SSID)) {
                    validList.add(result);
                }
            }
            return validList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示手机连接网络框
     */
    private void showConnectNetworkDialog() {
        // Fully qualified because the imported CustomDialog is a different class from the view
        // package.
        com.velleno.p6slite.dialog.CustomDialog dialog = new com.velleno.p6slite.dialog.CustomDialog(this);
        dialog.setTitle(getString(R.string.qrcode_add_tip9));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setListener(new com.velleno.p6slite.dialog.CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(com.velleno.p6slite.dialog.CustomDialog dialog) {
                dialog.dismiss();
            }
            @Override
            public void onConfirm(com.velleno.p6slite.dialog.CustomDialog dialog) {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        dialog.show();
    }

    /**
     * 检查输入：
     * - wifi名称不能为空，且不能以“ZWAP_”开头
     * - 密码长度 >= 1 且 <= 7 时，视为无效密码（至少8位）
     */
    private boolean checkInput(String wifi, String pwd) {
        // Checks run in order: empty name, "ZWAP_" prefix, "5G" in the name, then password length.
        // The first failure shows its own prompt and returns false.
        if (TextUtils.isEmpty(wifi)) {
            showConnectNetworkDialog();
            return false;
        }
        if (wifi.startsWith("ZWAP_")) {
            showConnectNetworkDialog();
            return false;
        }

        // The match ignores case, so "Office-5g" triggers it. With isA5 true the method returns
        // true here, and the password-length check below is not reached.
        if (wifi.toUpperCase().contains("5G")) {
            if (isA5) return true;  // A5机型放行
            show5GDialog2(wifi, pwd);
            return false;
        }

        // Reads the field directly. Lengths 1 to 7 are rejected, so "abc" fails; an empty password
        // passes here and is handled by toNextPage's confirmation.
        if (etPwd.getText().toString().length() >= 1 && etPwd.getText().toString().length() <= 7) {
            // 密码过短
            showToast(R.string.please_wifi_pwd);
            return false;
        }
        return true;
    }

    /**
     * 跳转下一页
     */
    protected void jumpToNext(String nameStr, String pwdStr) {
        // Base behaviour only logs the phone details and saves the password; subclasses extend
        // this to move on in the flow.
        addPhoneInfoLog();
        saveWifiPassword();
    }

    /**
     * 打印手机信息
     */
    private void addPhoneInfoLog() {
        // Cleared first, so the log holds only the phone details written for this attempt.
        LogAdd.INSTANCE.clear();
        LogAdd.write("手机品牌", LogAdd.link(SystemUtils.getPhoneBrand(), SystemUtils.getPhoneModel()));
        LogAdd.write("手机系统版本", SystemUtils.getSystemVersion());
        LogAdd.write("APP当前版本", SystemUtils.getVersionName(mContext));
    }

    /**
     * 密码为空时提示弹窗
     */
    protected void showPwdNullDialog(String nameStr, String pwdStr) {
        WifiCustomDialog.Builder customizeDialog =
                new WifiCustomDialog.Builder(this);
        customizeDialog.setTitle(R.string.wifi_password_null_tips);
        customizeDialog.hideEdit();

        // OK proceeds with the password given to the dialog (empty from toNextPage); cancel leaves
        // the user on the page.
        customizeDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            jumpToNext(nameStr, pwdStr);
        });
        customizeDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()
        );
        customizeDialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_AP_CONN == requestCode) {
            // RESULT_OK is set whatever resultCode arrived, forwarding data; the page closes only
            // when "canBack" is true.
            setResult(RESULT_OK, data);
            if (data != null && data.getBooleanExtra("canBack", false)) {
                finish();
            }
        }
    }

    /**
     * 保存WiFi密码
     */
    protected void saveWifiPassword() {
        // Rereads both fields instead of taking parameters; the password is trimmed here, and an
        // empty one is not saved.
        String nameStr = etWifi.getText().toString().trim();
        String pwdStr = etPwd.getText().toString().trim();
        if (!TextUtils.isEmpty(pwdStr)) {
            PasswordManager.savePassword(mContext, nameStr, pwdStr);
        }

    }

    /**
     * 获取WiFi密码
     */
    private String getWifiPassword(String ssid) {
        return PasswordManager.getPassword(mContext, ssid);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the page is hidden; onResume creates a new timer because the field
        // is reset to null.
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause.
        QtInitConfig.getInstance().onPageStart("home_ads_wifi_add_pg");
        showDownArrow();
        resetWifiInfo();
        if (wifiTimer == null) {
            wifiTimer = new Timer();
            // Runs on the Timer's own thread, first right away, then about every 1000 ms with a
            // fixed delay.
            wifiTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    phoneWifiName = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                    // With no SSID, this tick does nothing, leaving ipAddress and ipPort as they
                    // were.
                    if (TextUtils.isEmpty(phoneWifiName)) {
                        return;
                    }
                    if (ipPort <= 0) {

                        ServerSocket ss = null;
                        try {
                            // Port 0 makes the system pick a free port; its number is kept in
                            // ipPort, and 12345 is used when opening the socket fails.
                            ss = new ServerSocket(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (ss != null) {
                            ipPort = ss.getLocalPort();
                        } else {
                            ipPort = 12345;
                        }
                    }

                    // The address is re-read every tick and logged with the port only when
                    // non-empty.
                    ipAddress = NetworkUtils.getLocalIPAddress();
                    if (ipAddress != null && ipAddress.length() > 0) {
                        LogUtils.e("dev_", ipAddress + ":" + ipPort);
                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("home_ads_wifi_add_pg");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer, as onStop does, in case the page is destroyed without stopping, then
        // removes the network receiver.
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }

        unregisterReceiver();
    }

    /**
     * Builds a string of length characters, each drawn from the 26 lowercase letters; a length of
     * 0 or below returns "".
     */
    public static String getRandomString(int length) {
        Random r = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyz".charAt(r.nextInt(26)));
        }
        return sb.toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_type_qr_select;
    }
}

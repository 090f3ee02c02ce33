/*
 * Scans for Bluetooth LE devices whose names start with "ZWBLE", after checking the Bluetooth
 * permission and whether Bluetooth is on. During the scan it shows a 30-second countdown and lists
 * each match. It then connects to the device the user picks and asks it whether it supports 5 GHz
 * Wi-Fi. The first of three outcomes (a reply, a failed connection, or a 5-second timeout) opens
 * BLEWifiActivity. The flags hasFoundDevice, isConnecting and isGotoBleWifiActivity, and the
 * runnables posted on mCmdHandler, link the scan, the countdown and the connect callbacks, so each
 * step fires at most once.
 */
package com.velleno.p6slite.activity.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.velleno.blelibrary.BLEManager;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.WifiAddDeviceResetActivity;
import com.velleno.p6slite.activity.ble.adapter.FoundBLEAdapter;
import com.velleno.p6slite.activity.ble.dialog.BLEDeviceAddHelpDialog;
import com.velleno.p6slite.activity.ble.dialog.BLENetworkSelectPopupWindow;
import com.velleno.p6slite.activity.ble.dialog.OpenBluetoothDialog;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.text.MessageFormat;
import java.util.HashMap;

public class BLESearchActivity extends BaseActivity {

    /**
     * Used both as the scan length (30 * 1000 = 30000 ms) and as the countdown start, so the
     * on-screen count and the scan end at about the same time.
     */
    private static final int TOTAL_SECONDS = 30;

    private ConstraintLayout layoutSearch;
    private ImageView imgLeft;
    private LinearLayout linearRight;
    private ImageView imgSearch;
    private ConstraintLayout layoutFound;
    private RecyclerView recyclerView;
    private FoundBLEAdapter adapter;
    private TextView tvAdd;

    private BLEManager bleManager;
    private String qrCode;
    private String mac;
    private String mDeviceType;
    private TextView tvCountdown; // 蓝牙初始化中倒计时文字
    private Runnable countdownRunnable; // 倒计时 Runnable
    private int currentSeconds = TOTAL_SECONDS; // 当前剩余秒数
    private boolean hasFoundDevice = false; // 是否已搜索到设备
    private boolean isConnecting = false; // 是否正在连接设备
    /**
     * Once set, gotoBleWifiActivity and the connect callbacks do nothing more, so whichever of
     * reply, failure or timeout comes first decides the next page.
     */
    private boolean isGotoBleWifiActivity = false; // 是否已经跳转到BLE配网页面
    private Runnable bleInfoTimeoutRunnable; // 获取BLE Wi-Fi信息超时任务

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ble_search;
    }

    @Override
    public void setUpView() {
        // May be null; it is forwarded unchanged to the next pages, and initQrCode skips decoding
        // when it is empty.
        qrCode = getIntent().getStringExtra("qrCode");
        layoutSearch = findViewById(R.id.layout_search);
        imgLeft = findViewById(R.id.image_left);
        linearRight = findViewById(R.id.linear_right);
        imgSearch = findViewById(R.id.img_search);
        layoutFound = findViewById(R.id.layout_found);
        recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FoundBLEAdapter(this);
        recyclerView.setAdapter(adapter);

        tvAdd = findViewById(R.id.tv_add);
        tvCountdown = findViewById(R.id.tv_countdown);

        bleManager = BLEManager.getInstance(this);

        hideCommonTitle();
        // Scanning starts as soon as the views are bound, without waiting for user input.
        checkPermissionForStartScan();
    }

    /**
     * 检测蓝牙权限和蓝牙开关，满足条件后开始搜索
     */
    private void checkPermissionForStartScan() {
        // 1 重新检测权限
        if (bleManager.checkBluetoothPermission(this)) {
            // 2 检测蓝牙开关
            if (!bleManager.isOpenBle()) {
                // 3 提示用户开启蓝牙
                showOpenBluetoothDialog();
            } else {
                // 4 开始搜索蓝牙
                startScan();
            }
            // Returning here keeps the permission request below from running when permission is
            // already granted.
            return;
        }

        // The result arrives in a callback, so this branch repeats the Bluetooth-on check from
        // above once the user has answered.
        PermissionUtils.requestBluetoothPermission(BLESearchActivity.this,granted->{
            if (granted) {
                if (!bleManager.isOpenBle()) {
                    // 提示用户开启蓝牙
                    showOpenBluetoothDialog();
                } else {
                    // 开始搜索蓝牙
                    startScan();
                }
            } else {
                // A denial still goes to the enable-Bluetooth dialog, whose cancel button leads to
                // the help dialog.
                showOpenBluetoothDialog();
            }
        });
    }

    private void startScan() {
        // The search screen appears at once and resets the counter and hasFoundDevice, while the
        // scan itself is posted to start one second later.
        showBleSearch();
        mCmdHandler.postDelayed(() -> {
            SearchRequest request = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(TOTAL_SECONDS * 1000).build();
            bleManager.searchBle(request, new SearchResponse() {

                @Override
                public void onSearchStarted() {
                    // 在搜索回调内启动倒计时，保证倒计时与搜索同步
                    startCountdown();
                }

                @Override
                public void onDeviceFounded(SearchResult searchResult) {
                    if (searchResult != null) {
                        BluetoothDevice bluetoothDevice = searchResult.device;
                        // A device counts only if its name has the "ZWBLE" prefix and DIDUtils
                        // also derives a non-empty name from it; anything else is ignored
                        // silently.
                        if (bluetoothDevice.getName() != null && bluetoothDevice.getName().startsWith("ZWBLE")) {
                            // 搜索到了匹配的蓝牙名称时
                            String bleName = DIDUtils.getBluetoothName(searchResult.device);
                            if (!TextUtils.isEmpty(bleName)) {
                                // The first match stops the countdown, so onTimeout never shows
                                // the help dialog once a device is listed; later matches are still
                                // added to the adapter.
                                hasFoundDevice = true;
                                stopCountdown();
                                adapter.addDevice(bluetoothDevice);
                                showBleFound();
                            }
                        }
                    }
                }

                @Override
                public void onSearchStopped() {
                    // Loading the same resource as a bitmap swaps the animated search image for a
                    // still frame once the scan ends.
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.mipmap.ble_search)
                            .into(imgSearch);
                }

                @Override
                public void onSearchCanceled() {
                }
            });
        }, 1000);
    }

    private void startCountdown() {
        // Cancels any earlier countdown, so a rescan never leaves two runnables ticking on the
        // handler.
        stopCountdown();
        currentSeconds = TOTAL_SECONDS;
        updateCountdownText();
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace: the text starts at "(30s)", and each tick one second apart lowers it;
                // after the 30th tick it reads "(0s)", onTimeout runs, and nothing is reposted.
                currentSeconds--;
                updateCountdownText();
                if (currentSeconds <= 0) {
                    onTimeout();
                } else {
                    mCmdHandler.postDelayed(this, 1000);
                }
            }
        };
        mCmdHandler.postDelayed(countdownRunnable, 1000);
    }

    private void stopCountdown() {
        if (countdownRunnable != null) {
            mCmdHandler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
    }

    private void updateCountdownText() {
        if (tvCountdown != null) {
            // For example, 30 is formatted as "(30s)"; values never exceed 30, so number grouping
            // never appears.
            tvCountdown.setText(MessageFormat.format("({0}s)", currentSeconds));
        }
    }

    /**
     * 倒计时归零时，未找到设备则弹出“未搜索到设备”对话框
     */
    private void onTimeout() {
        // Once a device is found, stopCountdown removes the runnable, so in practice this only
        // runs when the scan found nothing.
        if (!hasFoundDevice) {
            showNoSearchDialog();
        }
    }

    /**
     * 显示蓝牙搜索界面
     */
    private void showBleSearch() {
        hideCommonTitle();
        Glide.with(mContext)
                .asGif()
                .load(R.mipmap.ble_search)
                .into(imgSearch);
        layoutSearch.setVisibility(View.VISIBLE);
        layoutFound.setVisibility(View.GONE);
        // Resetting here also clears the result of an earlier scan when the help dialog triggers a
        // rescan.
        currentSeconds = TOTAL_SECONDS;
        hasFoundDevice = false;
        updateCountdownText();
    }

    /**
     * 显示已找到界面
     */
    private void showBleFound() {
        // The common title stays hidden while searching and shows only on the results screen.
        UIUtils.setVisibility(commonTitle,true);
        setCommonTitle(R.string.ble_device);
        layoutSearch.setVisibility(View.GONE);
        layoutFound.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUpListeners() {
        imgLeft.setOnClickListener(view -> finish());
        linearRight.setOnClickListener(view -> showChangePopupWindow());
        tvAdd.setOnClickListener(view -> {
            BluetoothDevice selectedDevice = adapter.getSelectedDevice();
            if (selectedDevice == null) {
                // 未选择设备
                showToast(getString(R.string.please_select_one_device));
                return;
            }
            connectBle(selectedDevice);
        });
        // mDeviceType stays null unless the QR code decodes through the onV3 callback; the popup
        // and the help dialog receive that value as it is.
        initQrCode();
    }


    private void connectBle(BluetoothDevice device) {
        // 正在连接中/已经跳转到下一个页面，不需要做二次处理
        if (!isConnecting && !isGotoBleWifiActivity) {
            isConnecting = true;
            mac = device.getAddress();
            // 注册连接状态监听
            bleManager.registerConnectStatusListener(mac, null);
            //设置连接监听器
            bleManager.setListener(new BLEManager.OnBLEConnectListener() {
                @Override
                public void onConnectSuccess(String mac) {
                    runOnUiThread(() -> {
                        // The callbacks can arrive after the activity has started finishing, so
                        // each one checks the activity state before touching the UI or navigating.
                        if (!BLESearchActivity.this.isFinishing() && !BLESearchActivity.this.isDestroyed()) {
                            if (!isGotoBleWifiActivity) {
                                // 发送命令获取Wi-Fi信息
                                bleManager.getBle5GInfo();
                            }
                        }
                    });
                }

                @Override
                public void onConnectFailed(String mac) {
                    runOnUiThread(() -> {
                        if (!BLESearchActivity.this.isFinishing() && !BLESearchActivity.this.isDestroyed()) {
                            if (!isGotoBleWifiActivity) {
                                showToast(R.string.ble_connect_failed);
                                // 跳转配网页面，默认使用2.4G(参数false)
                                gotoBleWifiActivity(device, false);
                            }
                        }
                    });
                }

                @Override
                public void onRecvData(int dataCode, int dataType, HashMap<String, Object> success) {
                    // Only dataCode 2 with an Integer "code" entry is handled. For dataType 3,
                    // code 0 is ignored and any other code moves on as 2.4 GHz. For dataType 4,
                    // code 1 moves on as 5 GHz and any other code as 2.4 GHz.
                    if (dataCode == 2 && success != null) {
                        Object codeObj = success.get("code");
                        if (codeObj instanceof Integer) {
                            int code = (Integer) codeObj;
                            runOnUiThread(() -> {
                                // dataType=3 时, 只在code!=0的时候处理
                                if (dataType == 3 && code != 0) {
                                    gotoBleWifiActivity(device, false);
                                }
                                // 获取5G的Wi-Fi信息(dataType=4)的时候, code=1为支持、0为不支持；跳转配网页面, 根据是否支持5G:以5G(参数true)/2.4G(参数false)搜索
                                if (dataType == 4) {
                                    gotoBleWifiActivity(device, code == 1);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onLog(String s) {
                    // 输出日志
                    LogAdd.write(s);
                }
            });

            // The progress dialog shown here is dismissed in gotoBleWifiActivity.
            showCommonDialog();
            // 设置5s超时任务
            bleInfoTimeoutRunnable = () -> {
                gotoBleWifiActivity(device, false);
            };
            mCmdHandler.postDelayed(bleInfoTimeoutRunnable, 5000);
            // 发送连接命令
            bleManager.connectBle(mac);
        }
    }

    private void gotoBleWifiActivity(BluetoothDevice device, boolean is5g) {
        // 目前还有页面且未跳转到下一个页面，可以进行跳转操作
        if (!isFinishing() && !isDestroyed() && !isGotoBleWifiActivity) {
            // Setting the flag before anything else turns later calls from the other callbacks or
            // the timeout into no-ops.
            isGotoBleWifiActivity = true;
            // 移除超时任务
            mCmdHandler.removeCallbacks(bleInfoTimeoutRunnable);
            // 跳转到配网页面
            dismissCommonDialog();
            Intent intent = new Intent(BLESearchActivity.this, BLEWifiActivity.class);
            // The DID comes from the same DIDUtils name helper that filtered the scan results, so
            // it is non-empty for listed devices.
            intent.putExtra("did", DIDUtils.getBluetoothName(device));
            intent.putExtra("mac", device.getAddress());
            intent.putExtra("qrCode", qrCode);
            intent.putExtra("is5GWifi", is5g);
            startActivity(intent);
            // Finishing keeps Back on the Wi-Fi page from returning to this search screen.
            finish();
        }
    }

    private void initQrCode() {
        if (!TextUtils.isEmpty(qrCode)) {
            QrCodeHandler.decode(qrCode, new QrCodeHandler.OnQrCodeCallback() {
                @Override
                public void onV3(String qrCode, String did, String deviceType, int networkType, String iccid) {
                    mDeviceType = deviceType;
                }
            });
        }
    }

    private boolean isA10DeviceType() {
        // The comparison ignores case, and a null mDeviceType gives false.
        return "A10".equalsIgnoreCase(mDeviceType);
    }

    private void showChangePopupWindow() {
        BLENetworkSelectPopupWindow popupWindow = new BLENetworkSelectPopupWindow(mContext, linearRight, mDeviceType);
        // The option picked in the popup is passed on as the "add_type" extra of the reset page.
        popupWindow.setListener(this::gotoDeviceResetPage);
        popupWindow.show();
    }

    /**
     * 搜索不到设备的时候,弹出对话框:蓝牙配网帮助提示
     */
    private void showNoSearchDialog() {
        BLEDeviceAddHelpDialog noSearchDeviceDialog = new BLEDeviceAddHelpDialog(mContext,mDeviceType);
        // The dialog cannot be dismissed without a choice, so the user must pick QR, AP, or
        // rescan.
        noSearchDeviceDialog.setCancelable(false);
        noSearchDeviceDialog.setCanceledOnTouchOutside(false);
        noSearchDeviceDialog.setOnItemClickListener(new BLEDeviceAddHelpDialog.OnItemClickListener() {
            // 点击二维码格式
            @Override
            public void onQrCodeClick() {
                gotoDeviceResetPage("ADD_QR");
            }
            // 点击AP格式
            @Override
            public void onApClick() {
                gotoDeviceResetPage("ADD_AP");
            }
            // 点击重新搜索蓝牙
            @Override
            public void onRescanClick() {
                // A rescan repeats the full permission and Bluetooth-on check instead of calling
                // startScan directly.
                checkPermissionForStartScan();
            }
        });
        noSearchDeviceDialog.show();
    }

    private void gotoDeviceResetPage(String type) {
        Intent intent = new Intent(mContext, WifiAddDeviceResetActivity.class);
        intent.putExtra("add_type", type);
        intent.putExtra("qrCode", qrCode);
        // With CLEAR_TOP, if the reset page is already in the task, the activities above it are
        // removed instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 显示开启蓝牙提示框
     */
    private void showOpenBluetoothDialog() {
        OpenBluetoothDialog dialog = new OpenBluetoothDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new OpenBluetoothDialog.OpenBluetoothDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // On Android 12 and later, the system enable request is used with request code
                // 161, and onActivityResult handles the answer. Older versions enable Bluetooth
                // through BLEManager, and bluetoothStateListener handles the result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    dialog.dismiss();
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(discoverableIntent, 161);
                } else {
                    boolean isSuccess = bleManager.openBLE(bluetoothStateListener);
                    if (isSuccess) dialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                // 重新打开搜索不到界面
                showNoSearchDialog();
            }
        });
        dialog.show();
    }

    /**
     * 蓝牙状态回调
     */
    private final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            // 打开了蓝牙
            if (openOrClosed) {
                // Turning Bluetooth on restarts the scan directly, because permission was already
                // handled before the enable dialog appeared.
                startScan();
                return;
            }
            // 打开蓝牙失败
            showNoSearchDialog();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1000 or 161 restarts the scan; any other request code or
        // result, including a cancel, shows the help dialog.
        if (!((requestCode == 1000 || requestCode == 161) && resultCode == RESULT_OK)) {
            // 重新打开搜索不到界面
            showNoSearchDialog();
        } else {
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both pending runnables keeps the countdown and the 5-second timeout from firing
        // after the activity is gone.
        stopCountdown();
        // 移除BLE Wi-Fi信息超时任务
        if (bleInfoTimeoutRunnable != null) {
            mCmdHandler.removeCallbacks(bleInfoTimeoutRunnable);
        }
        // 注销蓝牙状态监听对象
        if (bleManager != null) {
            // mac is still null here if no device was ever selected for connecting.
            bleManager.onDestroy(mac, bluetoothStateListener, null);
        }
    }
}

/*
 * Runs the add-device scanner. Each decoded code goes to QrCodeHandler, which calls one of its
 * typed callbacks. Depending on the mode, that callback returns a device id to the caller, rejects
 * the code, starts a V1, V2 or V3 connect controller behind a connecting dialog, or hands off to
 * another screen. In camera mode, once the camera permission outcome is known, it also walks a
 * chain of checks (location on, Bluetooth permission, Bluetooth enabled) and then runs a BLE
 * search whose matching devices fill a result popup. Picking a device connects over BLE, asks
 * about 5G Wi-Fi support and opens BLEWifiActivity, with a five-second fallback. isHandling blocks
 * new decodes until reStartScan clears it, and isConnecting keeps the BLE popup and not-found
 * dialog from appearing once a QR connection has started.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.welteren.gcd10000.global.FList;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.velleno.blelibrary.BLEManager;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ble.BLEWifiActivity;
import com.velleno.p6slite.activity.ble.dialog.BLENotFoundDialog;
import com.velleno.p6slite.activity.ble.dialog.BLESearchDialog;
import com.velleno.p6slite.activity.ble.dialog.OpenBluetoothDialog;
import com.velleno.p6slite.activity.ble.dialog.OpenBluetoothLocalPermissionDialog;
import com.velleno.p6slite.activity.ble.dialog.OpenGpsDialog;
import com.velleno.p6slite.activity.controller.connect.ConnectDeviceV1Controller;
import com.velleno.p6slite.activity.controller.connect.ConnectDeviceV2Controller;
import com.velleno.p6slite.activity.controller.connect.ConnectDeviceV3Controller;
import com.velleno.p6slite.activity.guide.NoviceVideoGuideActivity;
import com.velleno.p6slite.helper.DeviceConnectManager;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.popupwindow.BleSearchResultPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.GpsUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.scan.CustomScanActivity;

import java.util.HashMap;

public class ScanActivity extends CustomScanActivity {

  /**
   * The mode constants are compared case-insensitively with the "SCAN_MODE" extra. CAM enables the
   * Bluetooth search chain, UNBIND returns the scanned id as the result, and PWD rejects the V1,
   * V2 and V3 device codes. Any other value, including ADD or a missing extra, connects scanned
   * devices.
   */
  public static final String SCAN_MODE_CAM = "CAM";//相机扫描模式
  public static final String SCAN_MODE_ADD = "ADD";//主动添加
  public static final String SCAN_MODE_PWD = "PWD";//密码模式
  public static final String SCAN_MODE_UNBIND = "UNBIND";//解绑模式
  /**
   * Request code for the system enable-Bluetooth screen; its result is handled in
   * doOtherActivityResult.
   */
  public static final int REQUEST_ENABLE_BT = 161;
  public static final int CHOOSE_PIC = 0;
  public static final String REGEX_DID = "^[A-Z]{3,7}-\\d{6}-[A-Z]{5}$";

  /**
   * Connecting dialog, created lazily and reused. The same instance is handed to every connect
   * controller.
   */
  private Dialog exitDialog;
  private long startTime;
  private String referButton;

  /**
   * Set on the first decode so later camera frames are ignored. It is cleared by reStartScan,
   * onFailed and tooManyClient.
   */
  protected boolean isHandling;//防连点

  private BLEManager bleManager;
  /**
   * Address of the device last passed to connectBle, or null if none was, handed to
   * bleManager.onDestroy.
   */
  private String mac;
  /**
   * Set once any qualifying device is seen, so that onSearchStopped skips the not-found dialog.
   */
  private boolean isFound = false;
  private BLESearchDialog bleSearchDialog;

  /**
   * Only ever set to true, by showDeviceConnectDialog. From then on the BLE popup is not created
   * and the not-found dialog is not shown.
   */
  private boolean isConnecting = false;
  private BLENotFoundDialog bleNotFoundDialog;
  private BleSearchResultPopupWindow mBleSearchResultPopupWindow;
  protected String mScanMode;//扫码模式

  @Override
  public void setUpView() {
    // The base setup runs first so that tip_tv, baseLayout and baseContent exist before they are
    // used below.
    super.setUpView();
    adaptScanSystemBars();
    startTime = System.currentTimeMillis();
    referButton = getIntent().getStringExtra("refer_button");
    mScanMode = getIntent().getStringExtra("SCAN_MODE");
    // Tips are hidden only in UNBIND and PWD modes, so a null mode shows them.
    boolean isShowTips = !SCAN_MODE_UNBIND.equalsIgnoreCase(mScanMode) && !SCAN_MODE_PWD.equalsIgnoreCase(mScanMode);
    showAddDeviceTips(isShowTips);
    // The manager is initialised here so the permission and Bluetooth checks can use it. onDestroy
    // nulls it again.
    bleManager = BLEManager.getInstance(this);
    bleManager.init();
    bleManager.initCallback();
  }

  /**
   * Does nothing below API 35. From there on, the window is laid out behind the system bars: the
   * scan layers fill the whole screen, and only baseContent is padded clear of the bars and
   * cutout.
   */
  private void adaptScanSystemBars() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      return;
    }
    Window window = getWindow();
    WindowCompat.setDecorFitsSystemWindows(window, false);
    baseLayout.setFitsSystemWindows(false);
    setRootBackground(R.color.transparent);
    // The preview and finder move into the window content frame, so they are not shrunk by the
    // padding applied to baseContent.
    moveScanLayersToWindow();

    // The paddings are captured once, outside the listener, so each insets pass adds to the
    // originals instead of stacking. For example, a top padding of 16 and a status bar inset of 80
    // give 96 on every pass, not 176 on the second.
    int initialLeft = baseContent.getPaddingLeft();
    int initialTop = baseContent.getPaddingTop();
    int initialRight = baseContent.getPaddingRight();
    int initialBottom = baseContent.getPaddingBottom();
    ViewCompat.setOnApplyWindowInsetsListener(baseLayout, (v, insets) -> {
      Insets systemInsets = insets.getInsets(
              WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
      baseContent.setPadding(
              initialLeft + systemInsets.left,
              initialTop + systemInsets.top,
              initialRight + systemInsets.right,
              initialBottom + systemInsets.bottom);
      // Consuming the insets stops children from padding themselves for the bars a second time.
      return WindowInsetsCompat.CONSUMED;
    });
    // Forces a first insets dispatch now that the listener is attached.
    ViewCompat.requestApplyInsets(baseLayout);

    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.TRANSPARENT);
    window.setStatusBarContrastEnforced(false);
    window.setNavigationBarContrastEnforced(false);
    WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
    // Passing false asks for light bar icons, which stay readable over the dark camera preview.
    controller.setAppearanceLightStatusBars(false);
    controller.setAppearanceLightNavigationBars(false);
  }

  /**
   * Does nothing unless both scan views exist and the content root is a FrameLayout. Each view is
   * detached from its old parent first, because the framework refuses to add a view that still has
   * a parent. Inserting at index 0 and then 1 puts the preview lowest and the finder just above
   * it, beneath whatever the content frame already held.
   */
  private void moveScanLayersToWindow() {
    View previewView = getScanPreviewView();
    View finderView = getScanFinderView();
    ViewGroup contentView = findViewById(android.R.id.content);
    if (previewView == null || finderView == null || !(contentView instanceof FrameLayout)) {
      return;
    }
    if (previewView.getParent() instanceof ViewGroup) {
      ((ViewGroup) previewView.getParent()).removeView(previewView);
    }
    contentView.addView(previewView, 0, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    if (finderView.getParent() instanceof ViewGroup) {
      ((ViewGroup) finderView.getParent()).removeView(finderView);
    }
    contentView.addView(finderView, 1, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  protected void onPermissionGranted() {
    super.onPermissionGranted();
    // Posting defers the check until the current callback has returned. A granted or a refused
    // camera permission both lead to the same Bluetooth chain, so the BLE search works without the
    // camera.
    tip_tv.post(this::checkBluetoothPermission);
  }

  @Override
  protected void onCameraNotGranted() {
    tip_tv.post(this::checkBluetoothPermission);
  }

  /**
   * Only camera mode searches over Bluetooth. The checks run in order: location service, Bluetooth
   * permission, Bluetooth enabled. Each dialog's confirm resumes the chain, and cancel ends it.
   */
  private void checkBluetoothPermission() {
    if (SCAN_MODE_CAM.equalsIgnoreCase(mScanMode)) {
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
  }

  private void showGpsDialog() {
    OpenGpsDialog dialog = new OpenGpsDialog(mContext);
    dialog.setListener(new OpenBluetoothDialog.OpenBluetoothDialogListener() {
      @Override
      public void onConfirm() {
        dialog.dismiss();
        //去GPS设置页面
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 1000 comes back in doOtherActivityResult, which goes on with the permission
        // check; the location setting is not checked again there.
        startActivityForResult(intent, 1000);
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
        // A refused permission ends the chain without further prompts.
        PermissionUtils.requestBluetoothPermission(ScanActivity.this, isGranted -> {
          if (isGranted) {
            // 权限获取成功时，直接进行下一个流程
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

  private void checkBluetoothOpen() {
    //检查蓝牙是否打开
    if (!bleManager.isOpenBle()) {
      showOpenBluetoothDialog();
    } else {
      startBLEScan();
    }
  }

  private void startBLEScan() {
    // The search dialog is shown before searching because onSearchStopped only reacts while that
    // dialog is non-null.
    showBLESearchDialog();
    bleManager.searchBle(new SearchResponse() {
      @Override
      public void onSearchStarted() {

      }

      @Override
      public void onDeviceFounded(SearchResult device) {
        if (device != null) {
          BluetoothDevice bluetoothDevice = device.device;
          if (bluetoothDevice.getName() != null) {
            // A device qualifies only if its name is non-null, starts with "ZWBLE" and gives a
            // non-empty id from DIDUtils.getBluetoothName. Every qualifying result goes to
            // showBleFoundDialog.
            if (bluetoothDevice.getName().startsWith("ZWBLE")) {
              if (!TextUtils.isEmpty(DIDUtils.getBluetoothName(device.device))) {
                isFound = true;
                if (bleSearchDialog != null) {
                  // The dialog is dismissed but not nulled here, so onSearchStopped still clears
                  // it later and, with isFound set, skips the not-found dialog.
                  bleSearchDialog.dismiss();
                }
                showBleFoundDialog(device.device);
              }
            }
          }
        }
      }

      @Override
      public void onSearchStopped() {
        if (bleSearchDialog != null) {
          bleSearchDialog.dismiss();
          bleSearchDialog = null;
          // The not-found dialog appears only when nothing qualified and no QR connection has
          // begun.
          if (!isFound && !isConnecting) {
            showBLENotFoundDialog();
          }
        }
      }

      @Override
      public void onSearchCanceled() {

      }
    });
  }

  private void showBLESearchDialog() {
    // The guard prevents a second search dialog if a search is started again while the first
    // dialog is still set.
    if (bleSearchDialog == null) {
      bleSearchDialog = new BLESearchDialog(mContext, tip_tv);
      bleSearchDialog.show();
    }
  }

  private void showBLENotFoundDialog() {
    bleNotFoundDialog = new BLENotFoundDialog(ScanActivity.this);
    bleNotFoundDialog.show();
  }

  private void showBleFoundDialog(BluetoothDevice device) {
    // The popup is created only for the first device, and only while the activity is alive and no
    // QR connection is running; later devices are just added to it. If the popup was never
    // created, found devices are dropped.
    if (mBleSearchResultPopupWindow == null && !isDestroyed() && !isConnecting) {
      mBleSearchResultPopupWindow = new BleSearchResultPopupWindow(this, mScanView);
      mBleSearchResultPopupWindow.setCallback(device1 -> connectBle(device1));
      // The popup does not take touches, so its window is not touchable.
      mBleSearchResultPopupWindow.setTouchable(false);
      mBleSearchResultPopupWindow.show();
    }
    if (mBleSearchResultPopupWindow != null) {
      mBleSearchResultPopupWindow.addDevice(device);
    }
  }

  private void showOpenBluetoothDialog() {
    OpenBluetoothDialog dialog = new OpenBluetoothDialog(this);
    dialog.setListener(new OpenBluetoothDialog.OpenBluetoothDialogListener() {
      @Override
      public void onConfirm() {
        // From API 31 the system enable screen is used, and its result arrives as
        // REQUEST_ENABLE_BT. On older releases openBLE is called with bluetoothStateListener, and
        // the dialog closes only if that call returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          //安卓12同意后开启蓝牙请求
          dialog.dismiss();
          Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
          startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
          if (bleManager.openBLE(bluetoothStateListener)) {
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

  /**
   * The flag is not checked, so every state callback starts a search.
   */
  private BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
    @Override
    public void onBluetoothStateChanged(boolean openOrClosed) {
      //蓝牙开启成功后进行下一个流程
      startBLEScan();
    }
  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back reports RESULT_CANCELED, so the caller can tell it apart from a scanned result.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(RESULT_CANCELED);
      finish();
      return true;
    }

    // Focus and camera keys are consumed so they never reach the default key handling.
    if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected String[] getActions() {
    return DeviceConnectManager.ACTIONS;
  }

  /**
   * These labels go to the connect controllers through setQtParams. scanType changes only in
   * scanFromUri; addType is reset on each decode and changed in gotoBleWifiActivity.
   */
  private String scanType = "二维码";
  private String addType = "扫码添加";
  @Override
  protected void handleDecode(String result) {
    // Decodes that arrive while a previous result is still being handled are dropped.
    if (!isHandling) {
      isHandling = true;
      addType = "扫码添加";
      //播放扫描音效
      playDi();
      QrCodeHandler.decode(result, new QrCodeHandler.OnQrCodeCallback() {
        @Override
        public void onV1(String qrCode) {
          // In unbind mode the whole V1 code is returned as the device id.
          if (SCAN_MODE_UNBIND.equalsIgnoreCase(mScanMode)) {
            finishByDid(qrCode);
          } else if (SCAN_MODE_PWD.equalsIgnoreCase(mScanMode)) {
            showToast(R.string.qr_failed);
            reStartScan();
          } else {
            showDeviceConnectDialog();
            // Link-type codes in a valid format connect through connectV1Link, with no tracking
            // labels and no result callbacks attached. Malformed link codes restart scanning and
            // close the connecting dialog.
            if (LinkDeviceType.isLinkUid(qrCode)) {
              //链物联
              if (LinkDeviceType.isLinkUidFormat(qrCode)) {
                //链物联二维码解析
                ConnectDeviceV1Controller controller = new ConnectDeviceV1Controller((Activity) mContext, mCmdManager, exitDialog, mCmdHandler);
                controller.connectV1Link(qrCode);
              } else {
                //链物联不合法的二维码则提示解析失败
                showToast(R.string.qr_failed);
                reStartScan();
                dismissConnectDialog();
              }
            } else {
              //一代设备连接
              ConnectDeviceV1Controller controller = new ConnectDeviceV1Controller((Activity) mContext, mCmdManager, exitDialog, mCmdHandler);
              controller.setQtParams(startTime, referButton, scanType, addType);
              controller.connectV1(qrCode);
              // A finished attempt restarts scanning; too many clients triggers the cleanup in
              // tooManyClient.
              controller.setConnectResultCallback(() -> reStartScan());
              controller.setOnTooManyClientCallback(() -> tooManyClient());
            }
          }
        }

        @Override
        public void onV2(String qrCode, String did, String iccid) {
          if (SCAN_MODE_UNBIND.equalsIgnoreCase(mScanMode)) {
            finishByDid(did);
          } else if (SCAN_MODE_PWD.equalsIgnoreCase(mScanMode)) {
            showToast(R.string.qr_failed);
            reStartScan();
          } else {
            //二代设备连接
            showDeviceConnectDialog();
            ConnectDeviceV2Controller controller = new ConnectDeviceV2Controller((Activity) mContext, mCmdManager, exitDialog, mCmdHandler);
            controller.setQtParams(startTime, referButton, scanType, addType);
            controller.connect4G(qrCode, did, iccid);
            controller.setConnectResultCallback(() -> reStartScan());
            controller.setOnTooManyClientCallback(() -> tooManyClient());
          }
        }

        @Override
        public void onV3(String qrCode, String did, String deviceType, int networkType, String iccid) {
          if (SCAN_MODE_UNBIND.equalsIgnoreCase(mScanMode)) {
            finishByDid(did);
          } else if (SCAN_MODE_PWD.equalsIgnoreCase(mScanMode)) {
            showToast(R.string.qr_failed);
            reStartScan();
          } else {
            //三代设备连接
            showDeviceConnectDialog();
            ConnectDeviceV3Controller controller = new ConnectDeviceV3Controller((Activity) mContext, mCmdManager, exitDialog, mCmdHandler);
            controller.setQtParams(startTime, referButton, scanType, addType);
            controller.connectV3(qrCode, did, deviceType, networkType, iccid);
            controller.setConnectResultCallback(() -> reStartScan());
            controller.setOnTooManyClientCallback(() -> tooManyClient());
          }
        }

        @Override
        public void onV4(String qrCode, String sec) {
          //打开临时密码
          Intent intent = new Intent(mContext, TmpPwdByQRCodeActivity.class);
          intent.putExtra("sec", sec);
          startActivity(intent);
          finish();
        }

        @Override
        public void onV5(String qrCode, String account, String inviteCode, String did, String params1, String params2, String params3) {
          //接收设备分享的二维码
          Intent intent = new Intent(mContext, ReceiveShareActivity.class);
          intent.putExtra("content", qrCode);
          startActivity(intent);
          finish();
        }

        @Override
        public void onV6(String qrCode) {
          doNVRQRLogin(qrCode);
        }

        @Override
        public void onV7(String qrCode, String action, String did, String time) {
          //NVR分屏
          DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
          if (deviceInfo == null) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.tips_no_device));
            finish();
            return;
          }
          if (!TextUtils.isEmpty(deviceInfo.attr1) && !"null".equalsIgnoreCase(deviceInfo.attr1) && !DeviceUtils.isHost(deviceInfo.getAttr3())) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.qrcode_tip));
          } else {
            doNVRQRLogin(qrCode);
          }
        }

        @Override
        public void onFailed() {
          showToast(R.string.qr_failed);
          // Clears the flag before restarting, even though reStartScan clears it again.
          isHandling = false;
          reStartScan();
        }
      });
    }
  }

  @Override
  protected void reStartScan() {
    // Clearing the flag after the base restart means every restart path, including the
    // controllers' callbacks, reopens decoding.
    super.reStartScan();
    isHandling = false;
  }

  @Override
  protected void clickTips() {
    // A fast second tap is ignored. Otherwise the manual add screen opens and this screen closes.
    if (DoubleClickAble.isFastDoubleClick()) {
      return;
    }
    //跳转到手动添加设备页面
    startActivity(new Intent(mContext, AddDeviceActivity.class));
    finish();
  }

  private void tooManyClient() {
    // The dialog is closed and scanning restarted before the toast. The flag is cleared explicitly
    // even though reStartScan already clears it.
    dismissConnectDialog();
    reStartScan();
    showToast(R.string.connstus_connection_too_many);
    isHandling = false;
  }

  private void finishByDid(String dev_uid) {
    Intent intent = new Intent();
    // The result is RESULT_OK even for an empty id; in that case the "content" extra is simply
    // left out.
    if (!TextUtils.isEmpty(dev_uid)) {
      intent.putExtra("content", dev_uid);
    }
    setResult(RESULT_OK, intent);
    finish();
  }

  private void showDeviceConnectDialog() {
    // The flag is set before the dialog shows, so BLE callbacks arriving later leave the UI alone.
    // The dialog cannot be cancelled with back.
    isConnecting = true;
    if (exitDialog == null) {
      exitDialog = new Dialog(mContext);
      exitDialog.setContentView(R.layout.dialog_device_connecting);
      exitDialog.setCancelable(false);
    }
    exitDialog.show();
  }

  private void dismissConnectDialog() {
    if (exitDialog != null && exitDialog.isShowing()) {
      exitDialog.dismiss();
    }
  }

  private void doNVRQRLogin(String qrcode) {
    Intent intent = new Intent(mContext, NVRLoginActivity.class);
    intent.putExtra("qrCode", qrcode);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Any open dialogs and the popup are closed as the activity goes away. bleManager gets the
    // last mac, which may be null, and the state listener before it is released.
    dismissConnectDialog();
    if (bleSearchDialog != null) {
      bleSearchDialog.dismiss();
      bleSearchDialog = null;
    }

    if (bleNotFoundDialog != null) {
      bleNotFoundDialog.dismiss();
    }

    if (mBleSearchResultPopupWindow != null) {
      mBleSearchResultPopupWindow.dismissPopupWindow();
    }

    if (bleManager != null) {
      bleManager.onDestroy(mac, bluetoothStateListener, null);
      bleManager = null;
    }
  }

  @Override
  public void doOtherActivityResult(int requestCode, int resultCode, Intent data) {
    // Code 1000 returns from location settings and continues with the permission check.
    // REQUEST_ENABLE_BT starts the search only if Bluetooth is now on. Any other code passes a
    // "DID" extra back as "content" with RESULT_OK when data is present, and the screen finishes
    // either way.
    if (requestCode == 1000) {
      if (bleManager.checkBluetoothPermission(this)) {
        checkBluetoothOpen();
      } else {
        showBluetoothPermissionDialog();
      }
    } else if (requestCode == REQUEST_ENABLE_BT) {
      //蓝牙开启请求返回后的流程
      if (bleManager.isOpenBle()) {
        startBLEScan();
      } else {
        showToast(R.string.please_open_bluetooth_permission);
      }
    } else {

      if (data != null) {
        String DID = data.getStringExtra("DID");
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(DID)) {
          intent.putExtra("content", DID);
        }
        setResult(RESULT_OK, intent);
      }

      finish();
    }
  }

  private void connectBle(BluetoothDevice device) {
    // The manager is fetched again here. Every listener callback checks isGotoBleWifiActivity, so
    // only the first outcome navigates.
    bleManager = BLEManager.getInstance(mContext);
    bleManager.registerConnectStatusListener(device.getAddress(), null);
    bleManager.setListener(new BLEManager.OnBLEConnectListener() {
      @Override
      public void onConnectSuccess(String address) {
        if (!isGotoBleWifiActivity) {
          LogUtils.e("TAG", "正在获取是否支持5GWifi");
          // A successful connection asks for 5G support; the answer arrives in onRecvData as type
          // 2, subtype 4.
          bleManager.getBle5GInfo();
        }
      }

      @Override
      public void onConnectFailed(String address) {
        if (!isGotoBleWifiActivity) {
          showToast(R.string.ble_connect_failed);
          gotoBleWifiActivity(device, false);
        }
      }

      @Override
      public void onRecvData(int dataType, int subType, HashMap<String, Object> data) {
        if (!isGotoBleWifiActivity) {
          // Each payload is expected to carry an integer "code"; a missing key fails when it is
          // unboxed.
          int code = (int) data.get("code");
          if (dataType == 2) {//CMD=2
            if (subType == 3) {//CMD=2 SUB=3
              // For subtype 3, a non-zero code moves on straight away without 5G.
              if (code != 0) {
                gotoBleWifiActivity(device, false);
              }
            } else if (subType == 4) {//CMD=2 SUB=4
              LogUtils.e("TAG", "获取是否支持5GWifi, code = " + code);
              // For example, a code of 1 marks 5G support; a code of 0 or any other value leaves
              // it false.
              boolean is5GWifi = code == 1;
              gotoBleWifiActivity(device, is5GWifi);
            }
          }
        }
      }

      @Override
      public void onLog(String msg) {
        LogAdd.write(msg);
      }
    });
    mac = device.getAddress();
    bleManager.connectBle(mac);
    showCommonDialog();
    // If no answer arrives within 5000 ms, this posted call moves on without 5G. If navigation
    // already happened, it only closes the common dialog.
    mCmdHandler.postDelayed(() -> gotoBleWifiActivity(device, false), 5000);
  }

  private boolean isGotoBleWifiActivity = false;

  private void gotoBleWifiActivity(BluetoothDevice device, boolean is5GWifi) {
    // The common dialog is closed before the guard, so every caller clears it, even a late
    // timeout.
    dismissCommonDialog();
    if (isGotoBleWifiActivity) {
      return;
    }
    isGotoBleWifiActivity = true;
    // addType is switched to the Bluetooth-search label before it is placed in the extras.
    addType = "蓝牙搜索";
    Intent intent = new Intent(this, BLEWifiActivity.class);
    intent.putExtra("did", DIDUtils.getBluetoothName(device));
    intent.putExtra("mac", device.getAddress());
    intent.putExtra("is5GWifi", is5GWifi);
    intent.putExtra("refer_button", referButton);
    intent.putExtra("start_time", startTime);
    intent.putExtra("add_type", addType);
    startActivity(intent);
    finish();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The page start here and the page end in onPause use the same key, so each visible period is
    // timed as one span.
    QtInitConfig.getInstance().onPageStart("home_ads_pg");
  }

  //获取用户停留时长的注销方法
  @Override
  public void onPause() {
    super.onPause();
    QtInitConfig.getInstance().onPageEnd("home_ads_pg");
  }

  @Override
  protected void jumpToBeginnerTutorial() {
    // The event is logged before the double-click check, so taps that the guard swallows are still
    // counted.
    AddDeviceEventUtil.adsScanClickEvent("右上角新手教学");
    if (!DoubleClickAble.isFastDoubleClick()) {
      startActivity(new Intent(this, NoviceVideoGuideActivity.class));
    }
  }

  @Override
  protected void pickImageFromGallery() {
    AddDeviceEventUtil.adsScanClickEvent("点击相册");
    super.pickImageFromGallery();
  }

  @Override
  protected void switchTorch() {
    AddDeviceEventUtil.adsScanClickEvent("点击手电筒");
    super.switchTorch();
  }

  @Override
  protected void scanFromUri(Uri uri) {
    // The label is set before decoding, so controllers created from a gallery image get it. It is
    // not reset, so later camera scans on this screen keep the gallery label.
    scanType = "相册";
    super.scanFromUri(uri);
  }
}

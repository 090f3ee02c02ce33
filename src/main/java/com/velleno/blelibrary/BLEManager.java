/*
 * Provisions a Bluetooth LE device over one GATT connection through a lazily created singleton.
 * Callers check permissions, turn the adapter on, scan, then call connectBle. Once services are
 * found and ready is set, the set/get methods send newline-terminated JSON lines, split into
 * 20-byte writes and sent one at a time. Notifications are buffered until a newline arrives,
 * parsed, and handed to the single OnBLEConnectListener. GATT callbacks are posted to the
 * main-looper handler, so connection state, the write queue and the receive buffer change in the
 * same order as the scan and connect timeout runnables.
 */
package com.velleno.blelibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙配网：扫描设备、连接 GATT、向设备发送 Wi-Fi 名称/密码/时区并接收应答。
 * <p>
 * 协议：每条消息是一行 JSON（以 '\n' 结尾），写入写特征值、经通知特征值收到应答。
 * 字段 cmd（1 设置 / 2 查询）和 sub（1 SSID、2 密码、3 时区、4 是否支持5G）决定含义，
 * 其余字段（code、password 等）原样交给 {@link OnBLEConnectListener#onRecvData}。
 */
@SuppressLint("MissingPermission")
public class BLEManager {

    /**
     * The device must expose this service with both characteristics below; onServicesDiscovered
     * fails the connection if any of the three is missing.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor on the notify characteristic that receives ENABLE_NOTIFICATION_VALUE, so the
     * device starts pushing replies.
     */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Written as the cmd and sub fields of every outgoing line; incoming cmd and sub are passed
     * through to onRecvData without being checked against these.
     */
    public static final int CMD_SET = 1;
    public static final int CMD_GET = 2;
    public static final int SUB_SSID = 1;
    public static final int SUB_PASSWORD = 2;
    public static final int SUB_TIMEZONE = 3;
    public static final int SUB_5G = 4;

    /** 连接状态（与 BleConnectStatusListener 约定一致） */
    public static final int STATUS_CONNECTED = 16;
    /**
     * Passed to the listener registered for the connected MAC: connected once the link is up
     * (before service discovery), disconnected on any drop.
     */
    public static final int STATUS_DISCONNECTED = 32;

    /**
     * Scan length used when the request is null or gives a non-positive duration.
     */
    private static final int DEFAULT_SEARCH_MS = 10000;
    /**
     * If services are not ready within this time, the connection is torn down and reported as
     * failed.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    /**
     * Outgoing bytes per characteristic write; each message is cut into pieces of at most this
     * size.
     */
    private static final int CHUNK = 20;

    /**
     * onConnectSuccess and onRecvData are called from handler tasks on the main thread;
     * onConnectFailed can also run on the caller's thread when connectBle fails at once. Every log
     * line reaches onLog with a "[BLE] " prefix.
     */
    public interface OnBLEConnectListener {
        void onConnectSuccess(String mac);

        void onConnectFailed(String mac);

        void onRecvData(int cmd, int sub, HashMap<String, Object> data);

        void onLog(String log);
    }

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile BLEManager instance;

    private final Context context;
    /**
     * Main-looper handler: GATT callbacks, scan stops and the connect timeout all run through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one status listener per MAC; a new registration replaces the old one.
     */
    private final Map<String, BleConnectStatusListener> statusListeners = new HashMap<>();
    /**
     * Keeps the receiver built for each state listener so onDestroy can unregister exactly that
     * receiver.
     */
    private final Map<BluetoothStateListener, BroadcastReceiver> stateReceivers = new HashMap<>();
    /**
     * Pending write pieces in send order; cleared on a failed write or a disconnect so a half-sent
     * message is never resumed.
     */
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
    /**
     * Bytes received since the last newline, decoded as UTF-8; holds a partial line until its
     * terminator arrives.
     */
    private final StringBuilder recvBuffer = new StringBuilder();

    private BluetoothAdapter adapter;
    private BluetoothGattCallback gattCallback;
    private OnBLEConnectListener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private String connectedMac;
    /**
     * True only after the service and both characteristics were found; send drops commands until
     * then.
     */
    private boolean ready;
    /**
     * True while one characteristic write is awaiting onCharacteristicWrite; it keeps a single
     * write in flight.
     */
    private boolean writing;
    private ScanCallback scanCallback;
    /**
     * Kept so a later scan or stopScan can cancel the pending end-of-scan task.
     */
    private Runnable stopScanRunnable;
    /**
     * Kept so readiness, disconnect or a new connection can cancel the timeout before it fires.
     */
    private Runnable connectTimeout;

    /**
     * Keeps the application context when there is one, so the singleton does not hold the caller,
     * and gives it to the BluetoothContext library only if that has none yet.
     */
    private BLEManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (BluetoothContext.get() == null) {
            BluetoothContext.set(this.context);
        }
        init();
    }

    /**
     * The context passed on the first call is the one kept; later calls return the same instance
     * whatever context they pass.
     */
    public static BLEManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BLEManager.class) {
                if (instance == null) {
                    instance = new BLEManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 取系统蓝牙适配器；设备不支持蓝牙时为 null，后续操作全部按失败处理
     */
    public void init() {
        // Repeated calls do nothing once an adapter is found; a null adapter makes isOpenBle false
        // and connectBle report failure.
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager != null ? manager.getAdapter() : null;
        }
    }

    /**
     * 建立 GATT 回调
     */
    public void initCallback() {
        // One callback object is reused for every connection; its handlers compare the GATT they
        // receive with the current gatt to ignore events from earlier connections.
        if (gattCallback == null) {
            gattCallback = new GattCallback();
        }
    }

    public void setListener(OnBLEConnectListener listener) {
        this.listener = listener;
    }

    /**
     * Android 12 及以上需要扫描和连接权限，以下需要定位权限
     */
    public boolean checkBluetoothPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return granted(context, Manifest.permission.BLUETOOTH_SCAN)
                    && granted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isOpenBle() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 打开蓝牙，结果经 stateListener 通知；返回是否已发出打开请求
     */
    public boolean openBLE(final BluetoothStateListener stateListener) {
        // A listener gets one receiver however often openBLE is called with it; it reports only
        // the ON and OFF end states, not the turning states.
        if (stateListener != null && !stateReceivers.containsKey(stateListener)) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        stateListener.onBluetoothStateChanged(true);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        stateListener.onBluetoothStateChanged(false);
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            stateReceivers.put(stateListener, receiver);
        }
        if (isOpenBle()) {
            if (stateListener != null) {
                // Posted instead of called directly, so the listener hears "on" after openBLE has
                // returned, just as it would from the broadcast.
                handler.post(() -> stateListener.onBluetoothStateChanged(true));
            }
            return true;
        }
        // When the adapter is off, the result of the library's openBluetooth request is returned;
        // the listener is told later through the broadcast.
        return BluetoothUtils.openBluetooth();
    }

    public void searchBle(SearchResponse response) {
        searchBle(new SearchRequest.Builder().searchBluetoothLeDevice(DEFAULT_SEARCH_MS).build(), response);
    }

    /**
     * BLE 扫描，时长到后停止；蓝牙未开或无扫描器时立即报告开始和结束
     */
    public void searchBle(SearchRequest request, final SearchResponse response) {
        // Stops any scan still running first, so at most one scan callback and one end-of-scan
        // task exist at a time; this happens even when response is null.
        stopScan(false);
        if (response == null) {
            return;
        }
        // No scanner is taken while Bluetooth is off, which leads to the immediate start-then-stop
        // report below.
        final BluetoothLeScanner scanner = isOpenBle() ? adapter.getBluetoothLeScanner() : null;
        // onSearchStarted is always called before any onSearchStopped, including on the
        // unavailable and failure paths.
        response.onSearchStarted();
        if (scanner == null) {
            log("ble scan unavailable");
            response.onSearchStopped();
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results without a device are dropped; a missing scan record is passed on as null
                // bytes.
                if (result == null || result.getDevice() == null) {
                    return;
                }
                byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
                response.onDeviceFounded(new SearchResult(result.getDevice(), result.getRssi(), record));
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("ble scan failed " + errorCode);
                // Clears the callback and the pending end-of-scan task, so the timer does not call
                // onSearchStopped a second time.
                stopScan(false);
                response.onSearchStopped();
            }
        };
        // startScan can throw, for example when a permission is missing; the callback is dropped
        // and the scan is reported as stopped.
        try {
            scanner.startScan(scanCallback);
        } catch (Throwable t) {
            log("ble scan failed " + t);
            scanCallback = null;
            response.onSearchStopped();
            return;
        }
        // A request of 5000 ms stops after 5000 ms; a null request, or a duration of 0, falls back
        // to 10000 ms.
        int duration = request != null && request.getDuration() > 0 ? request.getDuration() : DEFAULT_SEARCH_MS;
        stopScanRunnable = () -> {
            stopScan(false);
            response.onSearchStopped();
        };
        handler.postDelayed(stopScanRunnable, duration);
    }

    /**
     * Cancels the end-of-scan task and stops the platform scan, but does not notify the
     * SearchResponse; callers call onSearchStopped where needed. Errors from stopScan are ignored,
     * and the callback is cleared in any case.
     */
    private void stopScan(boolean canceled) {
        if (stopScanRunnable != null) {
            handler.removeCallbacks(stopScanRunnable);
            stopScanRunnable = null;
        }
        if (scanCallback != null) {
            try {
                BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
                if (scanner != null) {
                    scanner.stopScan(scanCallback);
                }
            } catch (Throwable ignored) {
            }
            scanCallback = null;
        }
    }

    /**
     * 记录某设备的连接状态监听，传 null 只清除旧监听
     */
    public void registerConnectStatusListener(String mac, BleConnectStatusListener statusListener) {
        // An empty MAC is ignored, so no listener is ever stored under an empty key.
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        if (statusListener == null) {
            statusListeners.remove(mac);
        } else {
            statusListeners.put(mac, statusListener);
        }
    }

    /**
     * 连接设备；连接并找到配网服务后回调 onConnectSuccess，失败或超时回调 onConnectFailed
     */
    public void connectBle(final String mac) {
        initCallback();
        // A null adapter or a string that is not a valid Bluetooth address fails at once through
        // onConnectFailed, without touching the current connection.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            notifyConnectFailed(mac);
            return;
        }
        // Stops scanning and closes any previous GATT before connecting, so only one connection
        // and one set of write and receive state exist.
        stopScan(false);
        disconnect();
        connectedMac = mac;
        log("connect " + mac);
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            // autoConnect is false, so a direct connection attempt is made instead of waiting for
            // the device to show up.
            gatt = device.connectGatt(context, false, gattCallback);
        } catch (Throwable t) {
            log("connect failed " + t);
            gatt = null;
        }
        if (gatt == null) {
            notifyConnectFailed(mac);
            return;
        }
        // The check on ready lets the timeout do nothing if services were found but the task was
        // not cancelled; otherwise it closes the GATT and reports failure once.
        connectTimeout = () -> {
            if (!ready) {
                log("connect timeout " + mac);
                disconnect();
                notifyConnectFailed(mac);
            }
        };
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
    }

    public void setWifiSsid(String ssid) {
        // Sends a line such as {"cmd":1,"sub":1,"ssid":...}; nothing is sent unless the connection
        // is ready.
        send(CMD_SET, SUB_SSID, "ssid", ssid);
    }

    public void setWifiPassword(String password) {
        send(CMD_SET, SUB_PASSWORD, "password", password);
    }

    /**
     * @param timeZone 与 UTC 的偏差（分钟），如东八区 480
     */
    public void setTimeZone(int timeZone) {
        send(CMD_SET, SUB_TIMEZONE, "timezone", timeZone);
    }

    /**
     * 查询设备是否支持 5G Wi-Fi，应答 cmd=2 sub=4，code 1 支持 / 0 不支持
     */
    public void getBle5GInfo() {
        // A query carries only cmd and sub, because key is null.
        send(CMD_GET, SUB_5G, null, null);
    }

    /**
     * 页面销毁：注销该页面的监听并断开连接
     */
    public void onDestroy(String mac, BluetoothStateListener stateListener, BleConnectStatusListener statusListener) {
        // Unregisters only the receiver made for this state listener; a receiver that is already
        // gone is ignored.
        if (stateListener != null) {
            BroadcastReceiver receiver = stateReceivers.remove(stateListener);
            if (receiver != null) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (Throwable ignored) {
                }
            }
        }
        // A non-empty MAC removes that MAC's listener; without a MAC, every entry holding this
        // exact listener instance is removed.
        if (!TextUtils.isEmpty(mac)) {
            statusListeners.remove(mac);
        } else if (statusListener != null) {
            Iterator<Map.Entry<String, BleConnectStatusListener>> it = statusListeners.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue() == statusListener) {
                    it.remove();
                }
            }
        }
        stopScan(true);
        // A null MAC closes whatever connection exists; another device's MAC leaves the current
        // connection open.
        if (mac == null || mac.equals(connectedMac)) {
            disconnect();
        }
        // Clearing the listener also silences log output, since log goes through it.
        listener = null;
    }

    /**
     * Resets all per-connection state, cancels the timeout, then disconnects and closes the GATT.
     * It notifies no listener; callers report failure or status changes themselves.
     */
    private void disconnect() {
        if (connectTimeout != null) {
            handler.removeCallbacks(connectTimeout);
            connectTimeout = null;
        }
        ready = false;
        writing = false;
        writeQueue.clear();
        recvBuffer.setLength(0);
        writeCharacteristic = null;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (Throwable ignored) {
            }
            gatt = null;
        }
    }

    private void send(int cmd, int sub, String key, Object value) {
        // Commands sent before services are ready, or after a disconnect, are logged and dropped,
        // not queued.
        if (!ready || gatt == null || writeCharacteristic == null) {
            log("not connected, drop cmd=" + cmd + " sub=" + sub);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", cmd);
            json.put("sub", sub);
            if (key != null) {
                // A null value is sent as an empty string, so the key is always present.
                json.put(key, value == null ? "" : value);
            }
            // The newline marks the end of the message; the device's replies use the same framing,
            // which onReceived relies on.
            byte[] bytes = (json.toString() + "\n").getBytes(StandardCharsets.UTF_8);
            // A 45-byte line becomes pieces of 20, 20 and 5 bytes, queued in order after anything
            // already waiting.
            for (int i = 0; i < bytes.length; i += CHUNK) {
                byte[] part = new byte[Math.min(CHUNK, bytes.length - i)];
                System.arraycopy(bytes, i, part, 0, part.length);
                writeQueue.add(part);
            }
            log("send cmd=" + cmd + " sub=" + sub);
            // Starts sending only if no write is in flight; otherwise onCharacteristicWrite
            // continues the queue.
            writeNext();
        } catch (Throwable t) {
            log("send failed " + t);
        }
    }

    @SuppressWarnings("deprecation")
    private void writeNext() {
        // Returns while a write is in flight, so pieces go out strictly one after another.
        if (writing || gatt == null || writeCharacteristic == null) {
            return;
        }
        byte[] part = writeQueue.poll();
        if (part == null) {
            return;
        }
        writing = true;
        writeCharacteristic.setValue(part);
        // If the platform refuses the write, the flag is cleared and the rest of the queue is
        // dropped, since the device would get an incomplete line.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            writing = false;
            writeQueue.clear();
            log("write failed");
        }
    }

    /**
     * Pieces may split a line anywhere: receiving {"cmd":2, and then "sub":4,"code":1}\n buffers
     * the first piece and dispatches one full line after the second. Blank lines are skipped.
     */
    private void onReceived(byte[] value) {
        if (value == null) {
            return;
        }
        // Each piece is decoded on its own, so a multi-byte UTF-8 character split across two
        // pieces does not decode correctly.
        recvBuffer.append(new String(value, StandardCharsets.UTF_8));
        int end;
        while ((end = recvBuffer.indexOf("\n")) >= 0) {
            String line = recvBuffer.substring(0, end).trim();
            recvBuffer.delete(0, end + 1);
            if (!line.isEmpty()) {
                dispatch(line);
            }
        }
    }

    /**
     * Missing cmd or sub arrive as -1. Every other top-level field is copied into the map with its
     * org.json value, so nested objects and JSON null arrive as org.json types. A line that is not
     * valid JSON is logged and dropped.
     */
    private void dispatch(String line) {
        try {
            JSONObject json = new JSONObject(line);
            int cmd = json.optInt("cmd", -1);
            int sub = json.optInt("sub", -1);
            HashMap<String, Object> data = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                if (!"cmd".equals(k) && !"sub".equals(k)) {
                    data.put(k, json.get(k));
                }
            }
            log("recv cmd=" + cmd + " sub=" + sub + " " + data);
            if (listener != null) {
                listener.onRecvData(cmd, sub, data);
            }
        } catch (Throwable t) {
            log("bad packet " + line);
        }
    }

    /**
     * Only the listener registered for this MAC is told; with no registration the status is
     * dropped.
     */
    private void notifyStatus(String mac, int status) {
        BleConnectStatusListener statusListener = mac != null ? statusListeners.get(mac) : null;
        if (statusListener != null) {
            statusListener.onConnectStatusChanged(mac, status);
        }
    }

    private void notifyConnectFailed(String mac) {
        if (listener != null) {
            listener.onConnectFailed(mac);
        }
    }

    private void log(String msg) {
        if (listener != null) {
            listener.onLog("[BLE] " + msg);
        }
    }

    /**
     * Every handler except onCharacteristicChanged does all its work in a task posted to the
     * main-thread handler, so it runs in order with calls made on the main thread.
     */
    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                // Events from a GATT that disconnect has already closed are ignored, so an old
                // connection cannot reset a newer one.
                if (g != gatt) {
                    return;
                }
                String mac = connectedMac;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    log("connected, discover services");
                    notifyStatus(mac, STATUS_CONNECTED);
                    // Service discovery that cannot start ends the attempt at once instead of
                    // waiting for the timeout.
                    if (!g.discoverServices()) {
                        disconnect();
                        notifyConnectFailed(mac);
                    }
                } else {
                    // ready is read before disconnect resets it: a drop after setup is reported
                    // only as a status change, while a drop during setup is also reported as a
                    // failed connection.
                    boolean wasReady = ready;
                    log("disconnected status=" + status);
                    disconnect();
                    notifyStatus(mac, STATUS_DISCONNECTED);
                    if (!wasReady) {
                        notifyConnectFailed(mac);
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                String mac = connectedMac;
                // A failed discovery status is handled the same way as a device without the
                // service.
                BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(SERVICE_UUID) : null;
                BluetoothGattCharacteristic write = service != null ? service.getCharacteristic(WRITE_UUID) : null;
                BluetoothGattCharacteristic notify = service != null ? service.getCharacteristic(NOTIFY_UUID) : null;
                if (write == null || notify == null) {
                    log("service not found");
                    disconnect();
                    notifyConnectFailed(mac);
                    return;
                }
                // Notifications are enabled locally and through the descriptor, which is written
                // only if the device has it.
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor ccc = notify.getDescriptor(CCC_DESCRIPTOR);
                if (ccc != null) {
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(ccc);
                }
                // The write characteristic is stored before ready is set, so send never sees ready
                // with no characteristic.
                writeCharacteristic = write;
                ready = true;
                if (connectTimeout != null) {
                    handler.removeCallbacks(connectTimeout);
                    connectTimeout = null;
                }
                if (listener != null) {
                    listener.onConnectSuccess(mac);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(() -> {
                writing = false;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeQueue.clear();
                    log("write status " + status);
                    return;
                }
                writeNext();
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Only notifications from the notify characteristic are buffered; any other changed
            // characteristic is ignored.
            if (characteristic == null || !NOTIFY_UUID.equals(characteristic.getUuid())) {
                return;
            }
            // The bytes are read on the callback thread, before posting, so the posted task
            // handles this notification's value.
            final byte[] value = characteristic.getValue();
            handler.post(() -> onReceived(value));
        }
    }
}

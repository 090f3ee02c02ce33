/*
 * Lists nearby Wi-Fi networks whose SSID begins with "ZWAP_" and hands the chosen one to
 * ConnDevWifiProgressActivity. On each resume, if the phone is already on such a network, it skips
 * the list and opens the progress screen directly. Otherwise it turns Wi-Fi on, starts a scan and
 * shows a blocking dialog, which the scan-results broadcast or a 3-second timeout dismisses. The
 * receiver filters results into listZW, which backs the adapter. count tracks rescans so the
 * manual-settings prompt appears only after a later empty pass. Any result from the progress
 * screen is returned as RESULT_OK and this screen finishes.
 */
package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.NewWifiConfigAdapter;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnDevWifiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener  {
    private static final int REQUEST_CODE_AP_SET = 2;

    /**
     * listSource holds the raw scan. listZW is the filtered list, and the adapter holds it by
     * reference, so clearing, refilling and calling notifyDataSetChanged redraws the rows.
     */
    private List<ScanResult> listSource;
    private List<ScanResult> listZW = new ArrayList<>();
    private WifiManager wifiManager;
    private NewWifiConfigAdapter wifiConfigAdapter;
    private Dialog exitDialog;
    private ListView m_listView;
    /**
     * Counts scan attempts beyond the first: the automatic retry and each refresh tap raise it,
     * and the settings prompt needs it to equal exactly 2.
     */
    private int count = 0;
    private String curDid = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_wifi_setting;
    }
    @Override
    public void setUpView() {
        m_listView = (ListView)findViewById(R.id.lv_wifi_info);
    }

    @Override
    public void setUpListeners() {
        m_listView.setOnItemClickListener(this);
        // initData registers the scan receiver and sets wifiManager and exitDialog, all of which
        // onResume and the receiver use.
        initData();
    }

    private void initData() {
        regFilter();
        setCommonTitle(R.string.ap_conn_set);
        setRightImage(R.drawable.refresh);
        if (exitDialog == null) {
            exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // Not cancelable, so only the timeout runnable or the scan receiver closes the dialog.
            exitDialog.setCancelable(false);
        }
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String ssid = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
        // A null SSID means no readable connection and falls through to scanning.
        if (ssid != null && ssid.startsWith("ZWAP_")) {
            Intent intent = new Intent(mContext, ConnDevWifiProgressActivity.class);
            startActivityForResult(intent, REQUEST_CODE_AP_SET);
        } else {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            wifiManager.startScan();
            exitDialog.show();
            // The timeout closes the dialog even if no scan-results broadcast ever arrives; the
            // receiver removes this callback when one does.
            handler.postDelayed(getWifiunable, 3* 1000);
        }
    }

    private void showSetDialog(){
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.ap_conn_manual)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        }).show();
    }

    @Override
    protected void clickLeft() {
        if (curDid.length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("DID", curDid);
            // -1 is Activity.RESULT_OK; the DID extra is attached only when curDid is non-empty.
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    protected void clickRight() {
        // A manual refresh counts as a scan attempt. For example, an empty first scan triggers the
        // automatic retry (count 1), and one tap makes count 2, so an empty filtered result then
        // shows the settings prompt.
        count++;
        exitDialog.show();
        // Removing the callback first keeps exactly one pending timeout, however many times
        // refresh is tapped.
        handler.removeCallbacks(getWifiunable);
        handler.postDelayed(getWifiunable, 3 * 1000);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // The scan is delayed 500 ms, which gives a just-requested Wi-Fi enable time to take
        // effect.
        m_listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                wifiManager.startScan();
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code, any resultCode finishes the screen with RESULT_OK. When the
        // progress screen returned data, canBack is passed on as true.
        switch (requestCode) {
            case REQUEST_CODE_AP_SET:
                Intent intent = new Intent();
                if (data != null) {
                    boolean canBack = data.getBooleanExtra("canBack", false);
                    intent.putExtra("canBack", true);
                }
                setResult(-1, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitDialog!=null){
            exitDialog.dismiss();
        }
        if (receiver!=null){
            // Matches the registerReceiver call made in regFilter.
            unregisterReceiver(receiver);
        }
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            // Pending timeouts and retries are cleared before the field is dropped, so none of
            // them runs after destroy.
            handler=null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes listZW, the same list the adapter shows, so rows and scan results stay
        // aligned.
        ScanResult result = listZW.get(position);
        Intent intent = new Intent(mContext, ConnDevWifiProgressActivity.class);
        intent.putExtra("device_ap_info", result);
        startActivityForResult(intent, REQUEST_CODE_AP_SET);
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast arrived, so the pending dialog timeout is no longer needed.
            handler.removeCallbacks(getWifiunable);
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                exitDialog.dismiss();
                listSource = wifiManager.getScanResults();
                if (listSource != null) {
                    // The first empty scan schedules one automatic rescan after 1.5 seconds (3 *
                    // 500 ms) and moves count to 1; later empty scans do not retry.
                    if (count == 0 && listSource.size() == 0) {
                        count++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                wifiManager.startScan();
                            }
                        },  3 * 500);
                    }
                    listZW.clear();
                    for (int i = 0; i < listSource.size(); i++) {
                        ScanResult scanResult = listSource.get(i);
                        // Replaces the raw dBm level in place with a 0 to 99 bucket from
                        // calculateSignalLevel, so the adapter receives the bucket value.
                        scanResult.level = WifiManager.calculateSignalLevel(scanResult.level, 100);
                        LogUtils.e("ConnDevWifiActivity","ssid: "+scanResult.SSID);
                        // Keeps only device hotspots and skips entries already in listZW.
                        if (scanResult.SSID.startsWith("ZWAP_") && !listZW.contains(scanResult)) {
                            listZW.add(scanResult);
                        }
                    }
                    // The prompt needs both an empty filtered list and count exactly 2; at other
                    // counts the adapter is refreshed, even with an empty list.
                    if(listZW.size() == 0 && count == 2) {
                        showSetDialog();
                    }else{
                        // The adapter is created once over listZW; later scans only notify it.
                        if (wifiConfigAdapter == null) {
                            wifiConfigAdapter = new NewWifiConfigAdapter(ConnDevWifiActivity.this, listZW);
                            m_listView.setAdapter(wifiConfigAdapter);
                        } else {
                            wifiConfigAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Dismisses the scan dialog only if it is still showing, so firing after the receiver has
     * already closed it does nothing.
     */
    private Runnable getWifiunable  =new Runnable() {
        @Override
        public void run() {
            if(exitDialog.isShowing()){
                exitDialog.dismiss();
            }
        }
    };
}

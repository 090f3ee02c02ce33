/*
 * Drives a cloud firmware upgrade of one device, identified by did, and shows its progress. On
 * start a background thread fetches server info from mUpdateUrl and forwards it to the device.
 * After that, every device reply arrives as a broadcast, and receiver routes it by matching
 * substrings. The chain runs from server info accepted, to firmware list, to download start, to
 * download-status polling, to upgrade start, to device-status refresh, and finally to result
 * polling. Each step is triggered only by the reply to the step before it. The steps share
 * curPassport, lvList and the three timers; the passport created at download start must stay the
 * same through the later requests.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.model.xmlconfig.UPDATE_RESULT;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Requests to the device all go through DevicesManage.getInstance().cmd902 with did, and answers
 * come back only through receiver. So every method that sends a request returns before its outcome
 * is known, and follow-up work lives in receiver branches or timer tasks.
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Default shared preferences; "update_big" stores a passport and "update_big_false" decides
     * whether the list click reuses it instead of generating a new one.
     */
    private SharedPreferences session;
    private ListView lv;
    private LinearLayout layoutMore;
    /**
     * Firmware entries shown by UpdateAdapter; each list reply replaces the whole content rather
     * than appending.
     */
    private List<UPDATE_FIRMWARE> listData = new ArrayList<>();
    private Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();
    private UpdateAdapter adapter;
    /**
     * Non-cancelable wait dialog shown while a list or download-start request is outstanding; it
     * is closed by the matching reply or by runnable after the timeout.
     */
    private Dialog defaultDialog;
    /**
     * Name of the firmware picked in the list; the title-bar button sends download start only once
     * this is non-empty.
     */
    private String curFirm = "";
    /**
     * Ten-character token sent with download start and repeated in the status, upgrade-start and
     * result requests, so it must not change once a download is accepted.
     */
    private String curPassport = "";
    private Timer mTimer;
    /**
     * Device id from the launching intent; replies whose deviceId differs from it are ignored by
     * receiver.
     */
    private String did = "";

    /**
     * Each request line is paired with an _XML substring that receiver looks for in the reply to
     * route it, e.g. GET_LIST_ALL + " HTTP/1.1" is answered by XML containing "FirmwareList".
     */
    private static final String GET_LIST_ALL = "GET /System/CloudUpgradeFirmwareList?VersionType=all";
    private static final String GET_LIST_ALL_XML = "FirmwareList";
    private static final String PUT_DOWNSTART = "PUT /System/CloudUpgradeDownloadStart";
    private static final String PUT_DOWNSTART_XML = "/System/CloudUpgradeDownloadStart";
    /**
     * Ends with "Passport=" so StatusTimerTask appends the passport directly, giving e.g.
     * "...DownloadStatus?Passport=ab12cd34-5 HTTP/1.1".
     */
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    private static final String GET_DOWNSTATE_XML = "Status";
    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";
    /**
     * Ends with "?" because ResultTask appends a query that differs by device type.
     */
    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?";
    private static final String GET_RESULT_XML = "UpgradeStatus";
    private static final String PUT_UPDATESERVER = "PUT /System/CloudUpgradeServerInfo";
    private static final String PUT_UPDATESERVER_XML = "/System/CloudUpgradeServerInfo";
    /**
     * The version type is appended by the caller; receiver uses "default" after the server info is
     * accepted.
     */
    private static final String GET_UPDATELIST = "GET /System/CloudUpgradeFirmwareList?VersionType=";

    /**
     * what-codes handled by handler: TIME_OUT for defaultDialog, SET_DOWN to return the passport,
     * EDIT_FINISHED for updateDialog.
     */
    private static final int TIME_OUT = 0x0;
    private static final int SET_DOWN = 0x1;
    private static final int EDIT_FINISHED = 0x78;

    /**
     * statusTimer polls download status, deviceTimer refreshes device status after upgrade start,
     * and resultTimer polls the upgrade result; onDestroy cancels all three.
     */
    private Timer resultTimer, deviceTimer, statusTimer;
    private StepAdapter stepAdapter;
    private CustomDialog stepDialog;
    private ListView stepLv;
    /**
     * Rows "one", "two", "three" at indexes 0 to 2, filled by showStepDialog; updateList reads all
     * three indexes, which is why later receiver branches return while it is still empty.
     */
    private List<StepBean> lvList = new ArrayList<>();
    /**
     * Last step reached ("one" or "two"); passed to the background service if the user moves the
     * upgrade there.
     */
    private String serviceStep = "";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast counts as the first reply, so the initial updateDialog is closed and
            // its pending EDIT_FINISHED is dropped before routing.
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
                handler.removeMessages(EDIT_FINISHED);
            }
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    //获取设备返回的所有信息
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId == null) {
                        return;
                    }
                    if (deviceId.equals(did)) {
                        // The XML body is cut out of the raw HTTP text; tip is then tested by
                        // substring, and the order matters because a reply containing
                        // "FirmwareList" is taken by the first branch before the ResponseStatus
                        // check.
                        String xml = HttpUtils.getResponseXML(http);
                        String tip = HttpUtils.getHttpXmlInfo(xml);
                        if (tip != null) {
                            LogUtils.e("update_", http);
                            if (tip.contains(GET_LIST_ALL_XML)) {
                                defaultDialog.dismiss();
                                List<UPDATE_FIRMWARE> temp = XmlUtils.parseFirmwares(xml);
                                // A null or empty parse result is treated as "device already up to
                                // date" rather than as an error.
                                if (temp != null && temp.size() > 0) {
                                    // Once the full list has been requested, the "more" row is
                                    // hidden so it cannot be requested again.
                                    if (isMore) {
                                        layoutMore.setVisibility(View.GONE);
                                    }
                                    listData.clear();
                                    listData.addAll(temp);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.device_already_new));
                                }
                            } else if (tip.contains("ResponseStatus")) {
                                // ResponseStatus replies echo the request URL, which decides which
                                // step they answer.
                                RESPONSESTATUS status = XmlUtils.parseResponse(xml);
                                if (status.requestURL.contains(PUT_UPDATESERVER_XML)) {
                                    // Server info accepted: request the default firmware list,
                                    // which moves on to the list branches.
                                    if ("0".equals(status.statusCode)) {
                                        //网络升级
                                        String msg = GET_UPDATELIST + "default HTTP/1.1";
                                        DevicesManage.getInstance().cmd902(deviceId, msg, "");
                                    }
                                } else if (status.requestURL.contains(PUT_DOWNSTART_XML)) {
                                    // Download-start reply: "0" opens the step dialog and starts
                                    // polling; 18028 sets "update_big_false" so the next list
                                    // click reuses the stored passport; 18013 closes the screen.
                                    defaultDialog.dismiss();
                                    if ("0".equals(status.statusCode)) {
                                        //弹出进度dialog
                                        showStepDialog();
                                    } else if ("18028".equals(status.statusCode)) {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_big));
                                        session.edit().putBoolean("update_big_false", true).commit();
                                    } else if ("18013".equals(status.statusCode)) {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.firmware_upgrading));
                                        finish();
                                    } else if (status.statusCode.startsWith("180")) {
                                    }
                                } else if (status.requestURL.contains(PUT_UPGRADE_XML)) {
                                    // Upgrade-start replies are ignored unless the step dialog
                                    // rows exist, since updateList indexes them.
                                    if (lvList.size() == 0) {
                                        return;
                                    }
                                    if ("0".equals(status.statusCode)) {
                                        serviceStep = "two";
                                        String desc = getString(R.string.dev_cloud_upgrade_set);
                                        StepBean stepBean = new StepBean("two", desc, true);
                                        updateList("two", stepBean);
                                        deviceTimer = new Timer();
                                        // First device-status refresh after 30 s, then every 10 s,
                                        // until a status-1 broadcast starts result polling.
                                        deviceTimer.schedule(new DeviceStatusTask(), 30000, 10 * 1000);
                                    } else if ("18034".equals(status.statusCode)) {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_version_error));
                                        if (stepDialog != null) {
                                            stepDialog.dismiss();
                                        }
                                        finish();
                                    }
                                } else if (status.requestURL.contains("FirmwareList")) {
                                    // Same handling as the first branch for list replies that come
                                    // wrapped in a ResponseStatus.
                                    if (defaultDialog != null) {
                                        defaultDialog.dismiss();
                                    }
                                    List<UPDATE_FIRMWARE> temp = XmlUtils.parseFirmwares(xml);
                                    if (temp != null && temp.size() > 0) {
                                        if (isMore) {
                                            layoutMore.setVisibility(View.GONE);
                                        }
                                        listData.clear();
                                        listData.addAll(temp);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.device_already_new));
                                    }
                                } else {
                                    // Any other ResponseStatus, such as an error answer to status
                                    // polling: 18015 stops polling and closes the screen; other
                                    // codes starting with "180" only stop polling.
                                    if ("18015".equals(status.statusCode)) {
                                        if (statusTimer != null) {
                                            statusTimer.cancel();
                                        }
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_net_error));
                                        finish();
                                    } else if (status.statusCode.startsWith("180")) {
                                        if (statusTimer != null) {
                                            statusTimer.cancel();
                                        }
                                    }
                                }
                            } else if (tip.contains(GET_RESULT_XML)) {
                                if (lvList.size() == 0) {
                                    return;
                                }
                                // The result timer is cancelled on the first result reply whatever
                                // its outcome, so no further result requests are sent.
                                if (resultTimer != null) {
                                    resultTimer.cancel();
                                }
                                UPDATE_RESULT result = XmlUtils.parseUpdateResult(xml);
                                //success
                                if (200 == HttpUtils.getResponseCode(http) && result != null && "0".equals(result.Status)) {
                                    String desc = getString(R.string.dev_cloud_upgrad_suc);
                                    StepBean stepBean = new StepBean("three", desc, true);
                                    updateList("three", stepBean);
                                    // The 3 s delay keeps the finished step visible before the
                                    // dialog closes, result 200 is set and the device record's
                                    // isCloudUpgrade flag is cleared.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_upgrad_suc));
                                            stepDialog.dismiss();
                                            UpdateActivity.this.setResult(200);
                                            //切掉云端升级标识
                                            FList.getInstance().getDeviceInfoById(deviceId).isCloudUpgrade = false;
                                            finish();
                                        }
                                    }, 3000);
                                } else {
                                    //升级失败
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            stepDialog.dismiss();
                                            finish();
                                        }
                                    }, 3000);
                                }
                            } else if (tip.contains(GET_DOWNSTATE_XML)) {
                                if (lvList.size() == 0) {
                                    return;
                                }
                                UPDATE_STATUS status = XmlUtils.parseUpdateStatus(xml);
                                // Status "1" means downloading; the percentage is rounded to one
                                // decimal, e.g. SentSize 3 of TotalSize 8 gives 0.375, then
                                // round(375.0) = 375, then 37.5%.
                                if ("1".equals(status.Status)) {
                                    float downRate = (float) status.SentSize / status.TotalSize;
                                    int down = Math.round(downRate * 100 * 10);
                                    float rate = (float) down / 10;
                                    String downing = getString(R.string.dev_cloud_downing);
                                    String desc = downing + " " + rate + "%";
                                    StepBean stepBean = new StepBean("one", desc, true);
                                    updateList("one", stepBean);
                                } else if ("0".equals(status.Status)) {

                                } else if ("2".equals(status.Status)) {
                                    // Status "2" means the download is complete: mark step one,
                                    // stop polling and send upgrade start with the same passport.
                                    String desc = getString(R.string.dev_cloud_download);
                                    StepBean stepBean = new StepBean("one", desc, true);
                                    updateList("one", stepBean);
                                    if (statusTimer != null) {
                                        statusTimer.cancel();
                                    }
                                    //下载完成 调新增加的902接口进行升级
                                    String update = PUT_UPGRADE + "\r\n\r\n" + getUpdateStartXml(curPassport);
                                    DevicesManage.getInstance().cmd902(deviceId, update, PUT_UPGRADE);
                                } else if ("3".equals(status.Status)) {
                                    // Status "3" means the download failed: stop polling, close
                                    // the dialog and leave the screen.
                                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_download_fail));
                                    if (statusTimer != null) {
                                        statusTimer.cancel();
                                    }
                                    if (stepDialog != null) {
                                        stepDialog.dismiss();
                                    }
                                    finish();
                                }
                            }
                        }
                    }
                    break;
                case "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS":
                    // A status of 1 starts result polling, first after 2 s and then every 3 s; the
                    // null check keeps a second broadcast from creating another timer.
                    int status = intent.getIntExtra("status", -1);
                    String did = intent.getStringExtra("DID");
                    if (status == 1) {
                        if (UpdateActivity.this == null || UpdateActivity.this.isFinishing()) {
                            return;
                        }
                        if (resultTimer == null) {
                            resultTimer = new Timer();
                            resultTimer.schedule(new ResultTask(), 2000, 3000);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    public void setUpView() {
        mUpdateUrl = getIntent().getStringExtra("mUpdateUrl");
        did = getIntent().getStringExtra("did");
        isNvr = getIntent().getBooleanExtra("isNvr", false);
        regFilter();
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
        layoutMore = (LinearLayout) findViewById(R.id.dev_update_more);
        lv = (ListView) findViewById(R.id.acti_update_lv);
        adapter = new UpdateAdapter(this);
        lv.setAdapter(adapter);
    }

    @Override
    public void setUpListeners() {
        layoutMore.setOnClickListener(this);
        setCommonTitle(R.string.firmware_update);
        //网络升级
        new UpdateServerThread().start();
        if (updateDialog == null) {
            updateDialog = new Dialog(this, R.style.CommonDialogStyle);
            updateDialog.setContentView(R.layout.dialog_layout);
            updateDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            updateDialog.setCancelable(false);
        }
        updateDialog.show();
        // Removing before posting keeps only one timeout pending if this runs again.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 10000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right_back:
                if (curFirm.length() > 0) {
                    //下载云端文件
                    curPassport = UUID.randomUUID().toString().substring(0, 10);
                    String msg = PUT_DOWNSTART + "\r\n\r\n" + getDownloadStartXml(curFirm, curPassport);
                    DevicesManage.getInstance().cmd902(did, msg, PUT_DOWNSTART);
                    defaultDialog.show();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 10000);
                }
                break;
            case R.id.dev_update_more:
                isMore = true;
                DevicesManage.getInstance().cmd902(did, GET_LIST_ALL + " HTTP/1.1", GET_LIST_ALL);
                defaultDialog.show();
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 10000);
                break;
        }
    }

    /**
     * Fills the download-start body with String.format, e.g. ("fw1", "ab12cd34-5") gives
     * "<Action>\n<FirmwareName>fw1</FirmwareName>\n<Passport>ab12cd34-5</Passport>\n</Action>\n".
     */
    private String getDownloadStartXml(String strFirm, String strPass) {
        String strXml = "<Action>\n" + "<FirmwareName>%1$s</FirmwareName>\n" + "<Passport>%2$s</Passport>\n" + "</Action>\n";
        String result = String.format(strXml, strFirm, strPass);
        return result;
    }

    /**
     * Subscribes to device HTTP replies and to device-status results, the only two actions
     * receiver handles.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    /**
     * Wait dialog for the initial server-info step, created in setUpListeners.
     */
    private Dialog updateDialog;
    /**
     * Posted with a 10 s delay; it reports a timeout only if no broadcast has closed the dialog by
     * then.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (updateDialog.isShowing()) {
                handler.sendEmptyMessage(EDIT_FINISHED);
            }
        }
    };
    /**
     * Created on the main thread, so its messages and posted runnables run where dialogs and
     * toasts may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.cloud_request_timeout));
                    if (defaultDialog.isShowing()) {
                        defaultDialog.dismiss();
                    }
                    break;
                case SET_DOWN:
                    Intent intent = new Intent();
                    intent.putExtra("passport", curPassport);
                    // -1 is Activity.RESULT_OK; the caller receives the passport in the "passport"
                    // extra.
                    setResult(-1, intent);
                    finish();
                    break;
                case EDIT_FINISHED:
                    if (updateDialog != null && updateDialog.isShowing()) {
                        Toast.makeText(UpdateActivity.this, R.string.request_timeout, Toast.LENGTH_LONG).show();
                        updateDialog.dismiss();
                        break;
                    }
                    break;
            }
        }
    };
    /**
     * Timeout for defaultDialog; it fires TIME_OUT only if no reply has closed the dialog first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    /**
     * Set when the full list is requested, so a later list reply hides the "more" row.
     */
    private boolean isMore = false;
    private String mUpdateUrl = "";
    private boolean isNvr = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
        if (deviceTimer != null) {
            deviceTimer.cancel();
            deviceTimer = null;
        }
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Adds the three step rows with only "one" active and shows a non-cancelable dialog. Polling
     * of download status starts 2 s later and repeats every 2 s. The background button hands the
     * upgrade to a service and closes the screen.
     */
    private void showStepDialog() {
        lvList.add(new StepBean("one", getString(R.string.dev_cloud_downing), true));
        lvList.add(new StepBean("two", getString(R.string.dev_cloud_upgrade_set), false));
        lvList.add(new StepBean("three", getString(R.string.dev_cloud_upgrad_suc), false));
        stepDialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_update);
        stepDialog.setCanceledOnTouchOutside(false);
        stepDialog.setCancelable(false);
        stepDialog.show();
        stepLv = stepDialog.findViewById(R.id.dialog_update_lv);
        stepAdapter = new StepAdapter(this);
        stepLv.setAdapter(stepAdapter);
        stepDialog.findViewById(R.id.dialog_update_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The action plus the app's own package makes the intent resolve only to a service
                // in this app. It receives did, the passport and the step reached.
                intent.setAction("com.torbemex.ppcs_api.Update_Service.START_SERVICE");
                intent.setPackage(getPackageName());
                intent.putExtra("did", did);
                intent.putExtra("passport", curPassport);
                intent.putExtra("step", serviceStep);
                startService(intent);
                stepDialog.dismiss();
                if (statusTimer != null) {
                    statusTimer.cancel();
                }
                if (deviceTimer != null) {
                    deviceTimer.cancel();
                }
                if (resultTimer != null) {
                    resultTimer.cancel();
                }
                finish();
            }
        });
        statusTimer = new Timer();
        statusTimer.schedule(new StatusTimerTask(), 2000, 2000);
        serviceStep = "one";
    }

    /**
     * Builds the upgrade-start body, e.g. "ab12cd34-5" gives
     * "<Action>\n<Passport>ab12cd34-5</Passport>\n</Action>\n".
     */
    private String getUpdateStartXml(String strPass) {
        String strXml =
                "<Action>\n" +
                        "<Passport>%1$s</Passport>\n" +
                        "</Action>\n";
        String result = String.format(strXml, strPass);
        return result;
    }

    /**
     * Runs on the Timer thread; each refresh can produce the status broadcast that starts result
     * polling.
     */
    class DeviceStatusTask extends TimerTask {

        @Override
        public void run() {
            if (UpdateActivity.this == null || UpdateActivity.this.isFinishing()) {
                return;
            }
            DIDUtils.refreshDeviceStatus(did);
        }
    }

    /**
     * Replaces the row for the given step and keeps the other two in place, then redraws. It needs
     * all three rows present, or get throws. An unknown step leaves the rows unchanged but still
     * redraws.
     */
    public void updateList(String step, StepBean stepBean) {
        StepBean one = lvList.get(0);
        StepBean two = lvList.get(1);
        StepBean three = lvList.get(2);
        if ("one".equals(step)) {
            lvList.clear();
            lvList.add(stepBean);
            lvList.add(two);
            lvList.add(three);
        } else if ("two".equals(step)) {
            lvList.clear();
            lvList.add(one);
            lvList.add(stepBean);
            lvList.add(three);
        } else if ("three".equals(step)) {
            lvList.clear();
            lvList.add(one);
            lvList.add(two);
            lvList.add(stepBean);
        }
        stepAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches server info with 5 s connect and read timeouts. Only on HTTP 200 is the body sent to
     * the device after a blank line. Any exception, such as a missing URL or a timeout, closes
     * updateDialog. Other response codes send nothing and leave the dialog to its 10 s timeout.
     */
    private class UpdateServerThread extends Thread {

        @Override
        public void run() {
            try {
                URL url = new URL(mUpdateUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");//使用GET方法获取数据
                conn.setConnectTimeout(5 * 1000);//设置连接服务器超时时间
                conn.setReadTimeout(5 * 1000);// 设置从主机读取数据超时
                int code = conn.getResponseCode();
                if (code == 200) {
                    InputStream inputStream = conn.getInputStream();
                    String updateServer = PUT_UPDATESERVER + "\r\n\r\n" + readStream(inputStream);
                    //发送给设备
                    DevicesManage.getInstance().cmd902(did, updateServer, "");
                }
            } catch (Exception e) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream as UTF-8 and joins the lines without separators, e.g. "a\nb\n" gives "ab".
     * On an IOException it returns whatever was read before the error.
     */
    public static String readStream(InputStream is) {
        String result = "";
        try {
            String line = "";
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                result += line;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * The query depends on device type: for an IPC it is "Passport=ab12cd34-5", otherwise
     * "ChannelID=0&Passport=ab12cd34-5", followed by " HTTP/1.1".
     */
    class ResultTask extends TimerTask {

        @Override
        public void run() {
            String strXml = DeviceUtils.isIPC(FList.getInstance().getDevice(did)) ? "Passport=" + curPassport : "ChannelID=0&Passport=" + curPassport;
            String temp = GET_RESULT + strXml + " HTTP/1.1";
            DevicesManage.getInstance().cmd902(did, temp, GET_RESULT);
        }
    }

    /**
     * Asks for download progress of the current passport; replies go to the "Status" branch of
     * receiver.
     */
    class StatusTimerTask extends TimerTask {

        @Override
        public void run() {
            String temp = GET_DOWNSTATE + curPassport;
            DevicesManage.getInstance().cmd902(did, temp + " HTTP/1.1", GET_DOWNSTATE);
        }
    }

    /**
     * Renders lvList in the step dialog and reuses row views through ViewHolder.
     */
    class StepAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public StepAdapter(Context context) {
            mInflater = LayoutInflater.from(context); // 使用此方式可以better性能
        }

        @Override
        public int getCount() {
            return lvList.size();
        }

        @Override
        public Object getItem(int position) {
            return lvList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final StepBean bean = lvList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_step, null);
                holder.ivCur = (ImageView) convertView.findViewById(R.id.item_update_step_iv);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.item_update_step_title);
                convertView.setTag(holder);
            } else {
                // 使用getTag()方法获取ViewHolder,注意不要写错
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(bean.desc);
            // Active steps get the primary color and selected icon; inactive rows keep the
            // layout's defaults.
            if (bean.operate) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.ivCur.setBackgroundResource(R.drawable.lv_update_circle_sel);
            }
            return convertView;
        }

        class ViewHolder { // Temporarily store how much objects each item has
            public ImageView ivCur;
            public TextView tvTitle;
        }
    }

    /**
     * One progress row: step key "one", "two" or "three", its text, and whether it is highlighted.
     */
    class StepBean {
        public StepBean(String step, String desc, boolean operate) {
            this.step = step;
            this.desc = desc;
            this.operate = operate;
        }

        public String step;
        public String desc;
        public boolean operate;
    }

    /**
     * Renders listData, one row per firmware, with version, description, size and a download
     * button.
     */
    class UpdateAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public UpdateAdapter(Context context) {
            mInflater = LayoutInflater.from(context); // 使用此方式可以better性能
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final UPDATE_FIRMWARE firmware = listData.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_new, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.item_update_name);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.item_update_desc);
                holder.tvSize = (TextView) convertView.findViewById(R.id.item_update_size);
                holder.tvDownload = (TextView) convertView.findViewById(R.id.item_update_start);
                convertView.setTag(holder);
            } else {
                // 使用getTag()方法获取ViewHolder,注意不要写错
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(firmware.Version);
            // The description is chosen by app language and Base64-decoded; if decoding throws,
            // the raw text is shown instead.
            if (LanguageTypeUtils.initLanguageActivity(UpdateActivity.this) == (LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE)) {
                //设置中文
                try {
                    byte[] decode = Base64Util.decode(firmware.langCn.getBytes());
                    // Decoded bytes are turned into text with the platform default charset.
                    String desc = new String(decode);
                    holder.tvDesc.setText(desc);
                } catch (Exception e) {
                    holder.tvDesc.setText(firmware.langCn);
                }
            } else {
                //设置外文
                try {
                    byte[] decode = Base64Util.decode(firmware.langEn.getBytes());
                    String desc = new String(decode);
                    holder.tvDesc.setText(desc);
                } catch (Exception e) {
                    holder.tvDesc.setText(firmware.langEn);
                }
            }
            // TotalSize must be a decimal integer string within int range; integer division by
            // 1048576 truncates, e.g. 15728640 gives 15 and anything under 1 MiB gives 0.
            int temp = Integer.parseInt(firmware.TotalSize) / (1024 * 1024);
            holder.tvSize.setText(temp + " " + "Mb");
            // Remembers the firmware and picks a passport, then sends download start and waits up
            // to 15 s for the reply.
            holder.tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //下载云端文件
                    curFirm = firmware.Name;
                    // With the flag unset, a new passport is stored under "update_big"; with it
                    // set, the stored one is reused, so a repeated start sends the same passport.
                    if (!session.getBoolean("update_big_false", false)) {
                        curPassport = UUID.randomUUID().toString().substring(0, 10);
                        session.edit().putString("update_big", curPassport).commit();
                        session.edit().putBoolean("update_big_false", false).commit();
                    } else {
                        curPassport = session.getString("update_big", "");
                    }
                    String msg = PUT_DOWNSTART + "\r\n\r\n" + getDownloadStartXml(curFirm, curPassport);
                    DevicesManage.getInstance().cmd902(did, msg, PUT_DOWNSTART);
                    // Set after every send, so later clicks take the reuse branch while the flag
                    // stays true.
                    session.edit().putBoolean("update_big_false", true).commit();
                    defaultDialog.show();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 15 * 1000);
                }
            });
            return convertView;
        }

        class ViewHolder { // Temporarily store how much objects each item has
            public TextView tvName, tvDesc, tvSize, tvDownload;
        }
    }
}

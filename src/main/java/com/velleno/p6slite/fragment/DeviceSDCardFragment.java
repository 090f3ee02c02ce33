/*
 * Shows the SD card name, capacity, usage and state for one device taken from the shared FList by
 * position, and lets the user format the card. initData sends two requests through DevicesManage,
 * one for SD card info and one for device capabilities via cmd902, then shows a blocking wait
 * dialog. Replies arrive as broadcasts, and the receiver fills the views from them. The handler
 * runs the timeouts and the wait dialog for formatting. Sizes are shown only after a capability
 * reply whose StorageCapacity is not "false" has been parsed, and the two replies may arrive in
 * either order.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.math.BigDecimal;

public class DeviceSDCardFragment extends BaseFragment implements View.OnClickListener{

    private TextView tvName;
    private TextView tvTotal;
    private TextView tvUse;
    private TextView tvStatus;
    private Button btnFormat;

    private Activity mAcitivity;
    private Dialog exitDialog;
    private Dialog formatDialog;

    /**
     * Formatted sizes kept so a capability reply that arrives later can still fill the views; an
     * empty total means the SD info reply has not come yet.
     */
    private String sdTotalStr = "";
    private String sdUsedStr = "";

    private DeviceInfo dev;

    /**
     * Message codes for handler; TIME_OUT serves both the initial load wait and the format wait.
     */
    private static final int TIME_OUT = 0x00;
    private static final int FORMAT_PREPARE = 0x01;
    /**
     * Index into FList that selects dev; setPosition must be called before initData runs.
     */
    private int position;

    /**
     * Values of the "result" extra in both reply broadcasts; an SD info reply with any other value
     * is ignored and leaves the wait dialog up until the timeout.
     */
    private static final String RESULT_OK = "ok";
    private static final String RESULT_AUTH_FAIL = "auth_failure";
    private static final String RESULT_NOT_ALLOW = "notallowed";
    private static final String RESULT_OTHER = "other error";

    private static final String STATUS_RW = "rw";
    private static final String STATUS_RO = "ro";
    private static final String STATUS_FORMAT = "formatting";

    /**
     * Request line passed to cmd902; its answer comes back as a GET_SET_CONFIG_BY_HTTP broadcast
     * whose XML title is checked for GET_DEVCAP_XML.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String GET_DEVCAP_XML = "Device";
    /**
     * Null until the capability reply is parsed, and while null the size views stay blank.
     */
    private DEV_CAP cap;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_sdcard, container, false);
        tvName = (TextView) view.findViewById(R.id.frag_sdcard_name);
        tvTotal = (TextView) view.findViewById(R.id.frag_sdcard_total);
        tvUse = (TextView) view.findViewById(R.id.frag_sdcard_use);
        tvStatus = (TextView) view.findViewById(R.id.frag_sdcard_status);
        btnFormat = (Button) view.findViewById(R.id.frag_sdcard_format);
        return view;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        btnFormat.setOnClickListener(this);
        dev = FList.getInstance().get(position);
        // The receiver is registered before the requests are sent so that a fast reply is not
        // lost.
        regFilter();
        DevicesManage.getInstance().getSDcardInfo(dev.getDid());
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, "");
        // The dialog is created once and reused if initData runs again.
        if(exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // The runnable checks isShowing, so a reply that already dismissed the dialog makes this
        // timeout do nothing; otherwise TIME_OUT fires after 8 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 8000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_sdcard_format:
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.tips_format_sdcard_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The format request goes out first, and the wait dialog is then
                                // opened by posting FORMAT_PREPARE to the handler.
                                DevicesManage.getInstance().formatSDcard(dev.getDid());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(FORMAT_PREPARE);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_SDCARD_INFO":
                    String result = intent.getStringExtra("result");
                    if (RESULT_OK.equals(result)) {
                        exitDialog.dismiss();
                        tvName.setText(intent.getStringExtra("sdcard_name"));
                        // sizes are reported in KB, shown in GB
                        double total = Double.parseDouble(intent.getStringExtra("total"));
                        // Worked example: a total of "31116288" divided by 1048576 gives
                        // 29.674..., which rounds to 29.67 and is shown as "29.67 G".
                        double sizeSD = total / (1024.0 * 1024.0);
                        BigDecimal bigDecimalSD = new BigDecimal(sizeSD);
                        // new BigDecimal(double) keeps the exact binary value, and HALF_UP then
                        // rounds it to two decimal places.
                        double formatSD = bigDecimalSD.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        sdTotalStr = formatSD + " G";
                        // If cap has not been parsed yet, the string is only stored and is shown
                        // later by the capability branch.
                        if (cap != null && !"false".equalsIgnoreCase(cap.StorageCapacity)) {
                            tvTotal.setText(sdTotalStr);
                        }

                        double used = Double.parseDouble(intent.getStringExtra("available"));
                        double sizeUsed = used / (1024.0 * 1024.0);
                        BigDecimal bigDecimalUsed = new BigDecimal(sizeUsed);
                        double formatUsed = bigDecimalUsed.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        sdUsedStr = formatUsed + " G";
                        if (cap != null && !"false".equalsIgnoreCase(cap.StorageCapacity)) {
                            tvUse.setText(sdUsedStr);
                        }

                        // A status outside the three known values leaves the previous text
                        // unchanged.
                        String status = intent.getStringExtra("status");
                        if (STATUS_RW.equals(status)) {
                            tvStatus.setText(getString(R.string.sdcard_set_status_rw));
                        } else if (STATUS_RO.equals(status)) {
                            tvStatus.setText(getString(R.string.sdcard_set_status_ro));
                        } else if (STATUS_FORMAT.equals(status)) {
                            tvStatus.setText(getString(R.string.sdcard_set_status_format));
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_FORMAT_SDCARD":
                    String result2 = intent.getStringExtra("result");
                    // The dialog is dismissed for every result, including values that match none
                    // of the checks below and therefore show no toast.
                    formatDialog.dismiss();
                    if (RESULT_OK.equals(result2)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.tips_format_sdcard_success));
                    } else if (RESULT_AUTH_FAIL.equals(result2) || RESULT_NOT_ALLOW.equals(result2)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.tips_format_sdcard_failed));
                    } else if (RESULT_OTHER.equals(result2)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.modify_fail));
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String deviceId = intent.getStringExtra("deviceId");
                    // Broadcasts are global, so replies for other devices or without an ID are
                    // dropped.
                    if(deviceId == null || !deviceId.equals(dev.getDid())) {
                        return;
                    }
                    String http = intent.getStringExtra("http");
                    // When HttpUtils.checkInvalid returns false, the payload is ignored.
                    if(!HttpUtils.checkInvalid(http)) {
                        return;
                    }
                    String xml = HttpUtils.getResponseXML(http);
                    String xmlTitle = HttpUtils.getHttpXmlInfo(xml);
                    if(xmlTitle == null) {
                        return;
                    }
                    LogUtils.e("dev_", xml);
                    if(xmlTitle.contains(GET_DEVCAP_XML)) {
                        // cap is stored even when StorageCapacity is "false", so an SD info reply
                        // that arrives later also keeps the sizes hidden.
                        cap = XmlUtils.parseCAP(xml);
                        if(cap == null || "false".equalsIgnoreCase(cap.StorageCapacity)) {
                            return;
                        }
                        // The sizes are filled here only if the SD info reply came first;
                        // otherwise the info branch shows them itself.
                        if(sdTotalStr.length() > 0) {
                            tvTotal.setText(sdTotalStr);
                            tvUse.setText(sdUsedStr);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shared timeout: it closes both wait dialogs. If no format dialog was ever
                // created, the initial load failed and the activity is finished; after a format
                // attempt, only the dialogs close.
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    if(formatDialog != null) {
                        formatDialog.dismiss();
                    }else {
                        getActivity().finish();
                    }
                    break;
                case FORMAT_PREPARE:
                    // The dialog is created on the first format and reused after that, so a
                    // non-null formatDialog also marks that a format was started.
                    if(formatDialog == null) {
                        formatDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                        formatDialog.setContentView(R.layout.dialog_layout);
                        formatDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        formatDialog.setCancelable(false);
                    }
                    formatDialog.show();
                    // Formatting gets 10 seconds; the isShowing check skips the timeout if the
                    // result broadcast already closed the dialog.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(formatDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                    break;
            }
        }
    };

    /**
     * Covers the SD info reply, the format reply and the capability reply that the receiver
     * switches on.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_SDCARD_INFO");
        filter.addAction("com.welteren.gcd10000.RET_FORMAT_SDCARD");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }


    public int getPosition() {
        return position;
    }

    /**
     * Only takes effect if called before initData, which reads position once.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering when the fragment is destroyed stops replies from reaching views that are
        // being torn down.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

}

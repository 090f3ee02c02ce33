/*
 * Reads a device's timed-capture settings and writes them back, covering the interval and enable
 * switch for both SD and FTP capture. initData picks the device from FList by the index given
 * through setPosition, sends the read request and shows a blocking dialog. Replies arrive as
 * broadcasts: a read reply fills mCapture and the views, and a status reply reports whether the
 * save succeeded. putValue validates the fields, copies them into mCapture and sends the PUT. A
 * ten-second timer reports a timeout if a reply has not cleared the dialog by then.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.CAPTURE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

/**
 * 定时抓拍设置
 */
public class DeviceSnapFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The GET line is the read request; GET_CAPTURE_XML identifies a read reply in the response
     * XML info; PUT_CAPTURE_XML both builds the PUT request line and is matched against the
     * requestURL of status replies.
     */
    private static final String GET_CAPTURE = "GET /Snapshot/TimedCaptureCfg";
    private static final String GET_CAPTURE_XML = "TimedCaptureConfig";
    private static final String PUT_CAPTURE = "PUT /Snapshot/TimedCaptureCfg";
    private static final String PUT_CAPTURE_XML = "/Snapshot/TimedCaptureCfg";

    /*--------------UI------------------*/
    private EditText etSD, etFtp;
    private Button btnSave;
    private Switch sb_dev_snap_sd;
    private Switch sb_dev_snap_ftp;

    private Activity mActivity;
    /**
     * Stays null until a read reply with code 200 parses, and putValue refuses to save while it is
     * null.
     */
    private CAPTURE mCapture;
    private DeviceInfo dev;

    private static final int TIME_OUT = 0;
    /**
     * Bound to the main looper, so the toast and the dialog dismissal that follow a timeout run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    break;

                default:
                    break;
            }
        }

    };
    private Dialog exitDialog;
    /**
     * Index into FList; setPosition must be called before initData reads it, otherwise the default
     * 0 selects the first device.
     */
    private int position;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_snap, container, false);
        etSD = view.findViewById(R.id.frag_snap_sd_et);
        etFtp = view.findViewById(R.id.frag_snap_ftp_et);
        btnSave = view.findViewById(R.id.frag_snap_save);
        sb_dev_snap_sd = view.findViewById(R.id.sb_dev_snap_sd);
        sb_dev_snap_ftp = view.findViewById(R.id.sb_dev_snap_ftp);
        return view;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        btnSave.setOnClickListener(this);
        // The reply does not come back from this call; it arrives later through the broadcast
        // receiver registered just above.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_CAPTURE, GET_CAPTURE);
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // Not cancelable, so only a reply or the timeout dismisses it.
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If the dialog is still showing after 10 000 ms, exitRunn reports the timeout.
        handler.postDelayed(exitRunn, 10 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_snap_save:
                putValue();
                break;
        }
    }

    /**
     * An enable flag turns its switch on only when it is exactly "true"; any other value,
     * including null, leaves the switch off.
     */
    private void initViewByDate() {
        etSD.setText(mCapture.TimedCaptureSD_TimeInterval);
        etFtp.setText(mCapture.TimedCaptureFTP_TimeInterval);

        if ("true".equals(mCapture.TimedCaptureSD_Enable)) {
            sb_dev_snap_sd.setChecked(true);
        } else {
            sb_dev_snap_sd.setChecked(false);
        }
        if ("true".equals(mCapture.TimedCaptureFTP_Enable)) {
            sb_dev_snap_ftp.setChecked(true);
        } else {
            sb_dev_snap_ftp.setChecked(false);
        }

    }

    /**
     * 注册广播
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intentFilter);

    }


    /**
     * Handles both read replies and save results for this screen, telling them apart by the XML
     * info rather than by separate actions.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String httpDid = intent.getStringExtra("deviceId");
                    //回调的did为空或与当前did一致时才响应
                    if (httpDid == null || httpDid.equals(dev.getDid())) {
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        // The body XML and its info summary decide which branch below handles the
                        // reply.
                        String xml = HttpUtils.getResponseXML(http);
                        String xmlInfo = HttpUtils.getHttpXmlInfo(xml);
                        if (xmlInfo != null) {
                            if (xmlInfo.contains(GET_CAPTURE_XML)) {
                                exitDialog.dismiss();
                                int code = HttpUtils.getResponseCode(http);
                                // Only HTTP 200 is parsed; any other code is shown as unsupported
                                // and closes the activity.
                                if (200 == code) {
                                    mCapture = XmlUtils.parseCapture(xml);
                                    if (mCapture == null) {
                                        ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                        mActivity.finish();
                                        return;
                                    }
                                    initViewByDate();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                    mActivity.finish();
                                }

                            } else if (xmlInfo.contains("ResponseStatus")) {
                                // Only status replies whose requestURL contains the PUT path are
                                // reported; a statusCode of "0" counts as success, and any other
                                // value counts as failure.
                                exitDialog.dismiss();
                                RESPONSESTATUS response = XmlUtils.parseResponse(xml);
                                if (response.requestURL.contains(PUT_CAPTURE_XML)) {
                                    if ("0".equals(response.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                    }
                                }
                            }
                        }

                    }
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    public void setPosition(int currentPosition) {
        this.position = currentPosition;
    }

    private Runnable exitRunn = new Runnable() {
        @Override
        public void run() {
            // A reply that arrives first dismisses the dialog, so no timeout is shown for a
            // request that has been answered.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Runs from the save button and validates both fields before it changes mCapture, so rejected
     * input leaves the last loaded values untouched.
     */
    private void putValue() {
        if (mCapture == null) {
            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
            return;
        }
        /*开始存储数据*/
        if (etSD.getText().toString().trim().length() == 0
                || etFtp.getText().toString().trim().length() == 0
                || etSD.getText().toString().trim().length() > 5
                || etFtp.getText().toString().trim().length() > 5) {
            // Reached when either trimmed field is empty or has more than five characters, for
            // example "100000" with six.
            ToastUtil.showToast(mActivity, getString(R.string.dev_confg_cap_tips));
            return;
        }
        // Both values must lie between 10 and 86400 inclusive: "9" is rejected, while "10" and
        // "86400" are accepted.
        if (Integer.parseInt(etSD.getText().toString()) > 86400 || Integer.parseInt(etSD.getText().toString()) < 10
                || Integer.parseInt(etFtp.getText().toString()) > 86400 || Integer.parseInt(etFtp.getText().toString()) < 10) {
            ToastUtil.showToast(mActivity, getString(R.string.dev_confg_cap_tips));
            return;
        }

        // The trimmed text is stored, so leading or trailing spaces are not sent to the device.
        mCapture.TimedCaptureSD_TimeInterval = etSD.getText().toString().trim();
        mCapture.TimedCaptureFTP_TimeInterval = etFtp.getText().toString().trim();

        if (sb_dev_snap_sd.isChecked()) {
            mCapture.TimedCaptureSD_Enable = "true";
        } else {
            mCapture.TimedCaptureSD_Enable = "false";
        }
        if (sb_dev_snap_ftp.isChecked()) {
            mCapture.TimedCaptureFTP_Enable = "true";
        } else {
            mCapture.TimedCaptureFTP_Enable = "false";
        }

        // The request line is followed by a blank line (CRLF CRLF) and then the XML built from the
        // updated mCapture.
        String puXml = "PUT " + PUT_CAPTURE_XML + "\r\n\r\n" + PutXMLString.getCaptureXml(mCapture);
        DevicesManage.getInstance().cmd902(dev.getDid(), puXml, PUT_CAPTURE);
        exitDialog.show();
        // Removing the pending callback before posting a new one leaves only one timer, so an
        // earlier one cannot fire while this save is waiting.
        handler.removeCallbacks(exitRunn);
        handler.postDelayed(exitRunn, 10 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Stops broadcasts from reaching this fragment once it is destroyed.
            getActivity().unregisterReceiver(receiver);
        }
    }
}

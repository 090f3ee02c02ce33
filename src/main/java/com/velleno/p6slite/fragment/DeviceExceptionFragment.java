/*
 * Shows and edits a device's per-event alarm flags (BeepAlert, Notify, Mail) through HTTP-style
 * requests sent with DevicesManage.cmd902. initData looks up the device by the index set through
 * setPosition and sends a GET for /System/Exception. It then shows a non-cancelable wait dialog
 * and arms a 10-second timeout. The broadcast receiver matches the reply by device ID, parses it
 * into mException and draws the check icons. Icon visibility is the edited state: clicks toggle
 * it, checkValue copies it into mException for the selected event type, and the save button PUTs
 * the object back.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.HVRChannelsActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.EXCEPTION;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

public class DeviceExceptionFragment extends BaseFragment implements View.OnClickListener,
        DeviceConfigActivity.OnSaveIVClickListener {
    private Activity mActivity;
    /**
     * Index into FList of the device to configure; setPosition has to be called before initData
     * reads it, otherwise entry 0 is used.
     */
    private int position;
    /**
     * Message code for handler, sent by exitRunable when the wait dialog is still up after its
     * 10-second window.
     */
    private static final int TIME_OUT = 0;
    private DeviceInfo dev;
    /**
     * Request line that reads the settings; it is also passed as the third argument of cmd902.
     */
    private static final String GET_EXCEPTION = "GET /System/Exception";
    private static final String PUT_EXCEPTION = "PUT /System/Exception";
    /**
     * Substring looked for in a ResponseStatus requestURL to recognise the reply to the PUT.
     */
    private static final String PUT_EXCEPTION_XML = "/System/Exception";
    /**
     * Substring that marks a reply body as the GET result rather than a status reply.
     */
    private static final String GET_EXCEPTION_XML = "exception";
    /**
     * Blocking wait dialog shown while a request is pending; the timeout acts only while it is
     * showing, so dismissing it is what defuses a pending timer.
     */
    private Dialog exitDialog;
    private Spinner spEventType;
    private RelativeLayout layoutVoice;
    private RelativeLayout layoutFtp;
    private RelativeLayout layoutEmail;
    private ImageView ivVoice;
    private ImageView ivFtp;
    private ImageView ivEmail;
    private Button btnSave;
    /**
     * Settings parsed from the GET reply; stays null until a 200 reply parses, then holds the
     * values for all four event types until saved.
     */
    private EXCEPTION mException;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_exception, container, false);
        spEventType = (Spinner) view.findViewById(R.id.dev_exce_type);
        layoutVoice = (RelativeLayout) view.findViewById(R.id.dev_exce_voice_layout);
        layoutFtp = (RelativeLayout) view.findViewById(R.id.dev_exce_ftp_layout);
        layoutEmail = (RelativeLayout) view.findViewById(R.id.dev_exce_email_layout);
        ivVoice = (ImageView) view.findViewById(R.id.dev_exce_voice_iv);
        ivFtp = (ImageView) view.findViewById(R.id.dev_exce_ftp_iv);
        ivEmail = (ImageView) view.findViewById(R.id.dev_exce_email_iv);
        btnSave = (Button) view.findViewById(R.id.dev_exce_save);
        return view;
    }

    @Override
    protected void initData() {
        // Stored first because regFilter and the handler use it.
        mActivity = getActivity();
        layoutVoice.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // The receiver is registered before the GET goes out, so the reply broadcast has a
        // listener.
        regFilter();
        dev = FList.getInstance().get(position);
        // Kept for callback, which hands it to the channel picker.
        channelSize = dev.getChannelSize();
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_EXCEPTION, GET_EXCEPTION);
        // Created once and reused for the GET and every later save.
        if (exitDialog == null) {
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Timeout for this GET: if the dialog is still showing after 10000 ms, the activity is
        // closed.
        handler.postDelayed(exitRunable, 10000);
    }

    @Override
    public void onClick(View v) {
        // Each row toggles its check icon; the icon's visibility is the only record of the choice
        // until checkValue reads it on save.
        switch (v.getId()) {
            case R.id.dev_exce_voice_layout:
                if (ivVoice.getVisibility() == View.VISIBLE) {
                    ivVoice.setVisibility(View.GONE);
                } else {
                    ivVoice.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dev_exce_ftp_layout:
                if (ivFtp.getVisibility() == View.VISIBLE) {
                    ivFtp.setVisibility(View.GONE);
                } else {
                    ivFtp.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dev_exce_email_layout:
                if (ivEmail.getVisibility() == View.VISIBLE) {
                    ivEmail.setVisibility(View.GONE);
                } else {
                    ivEmail.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dev_exce_save:
                // Copies the icons into mException for the selected event type only; the other
                // types keep the values loaded or saved earlier.
                checkValue();
                // HTTP-style message: request line, a blank CRLF line, then the XML body built
                // from mException and the selected event index.
                String content = PUT_EXCEPTION + "\r\n\r\n"
                        + PutXMLString.getExceptionXml(mException, spEventType.getSelectedItemPosition());
                DevicesManage.getInstance().cmd902(dev.getDid(), content, PUT_EXCEPTION);
                exitDialog.show();
                // Clearing the pending timer before reposting keeps a single timeout running,
                // counted from this save.
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
                break;
            default:
                break;
        }
    }

    /**
     * Attached only after the GET reply is parsed, so a selection change reads the loaded
     * settings. Switching type redraws the icons from mException, so toggles that were not saved
     * are dropped.
     */
    private void initViewByData() {
        spEventType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                resetExceptionIvs(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Maps spinner index to event type: 1 IilegalAccess, 2 Brokenline, 3 HddFull, and 0 or any
     * other index HddError. All icons are hidden first, then each one whose flag is exactly "true"
     * is shown; any other value, null included, leaves it hidden.
     */
    private void resetExceptionIvs(int position) {
        ivVoice.setVisibility(View.GONE);
        ivFtp.setVisibility(View.GONE);
        ivEmail.setVisibility(View.GONE);
        // Made visible again here because index 2 hides it, and a later switch to another type
        // must bring it back.
        layoutEmail.setVisibility(View.VISIBLE);
        if (1 == position) {
            if ("true".equals(mException.IilegalAccess_BeepAlert)) {
                ivVoice.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.IilegalAccess_Notify)) {
                ivFtp.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.IilegalAccess_Mail)) {
                ivEmail.setVisibility(View.VISIBLE);
            }
        } else {
            if (2 == position) {
                if ("true".equals(mException.Brokenline_BeepAlert)) {
                    ivVoice.setVisibility(View.VISIBLE);
                }
                if ("true".equals(mException.Brokenline_Notify)) {
                    ivFtp.setVisibility(View.VISIBLE);
                }
                if ("true".equals(mException.Brokenline_Mail)) {
                    ivEmail.setVisibility(View.VISIBLE);
                }
                // With the mail row hidden the icon cannot be toggled, so checkValue writes back
                // the Brokenline_Mail value as loaded.
                layoutEmail.setVisibility(View.GONE);
            } else if (3 == position) {
                if ("true".equals(mException.HddFull_BeepAlert)) {
                    ivVoice.setVisibility(View.VISIBLE);
                }
                if ("true".equals(mException.HddFull_Notify)) {
                    ivFtp.setVisibility(View.VISIBLE);
                }
                if ("true".equals(mException.HddFull_Mail)) {
                    ivEmail.setVisibility(View.VISIBLE);
                }
            } else {
                if ("true".equals(mException.HddError_BeepAlert)) {
                    ivVoice.setVisibility(View.VISIBLE);
                }
                if ("true".equals(mException.HddError_Notify)) {
                    ivFtp.setVisibility(View.VISIBLE);
                }
                if ("true".equals(mException.HddError_Mail)) {
                    ivEmail.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Listens for the one action the HTTP replies arrive on; onReceive then filters them by device
     * ID.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Bound to the main looper, so the timeout path's toast, dismiss and finish run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    // A timeout closes the whole screen rather than letting the user retry.
                    mActivity.finish();
                    break;
                default:
                    break;
            }
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Inverse of resetExceptionIvs for the selected index: each icon's visibility becomes "true"
     * or "false". For index 3 with only the voice icon visible, HddFull_BeepAlert becomes "true"
     * and HddFull_Notify and HddFull_Mail "false". Indexes 0 to 3 are handled; any other index
     * changes nothing, while resetExceptionIvs maps such an index to HddError.
     */
    private void checkValue() {
        int position = spEventType.getSelectedItemPosition();
        if (position == 0) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.HddError_BeepAlert = "true";
            } else {
                mException.HddError_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.HddError_Notify = "true";
            } else {
                mException.HddError_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.HddError_Mail = "true";
            } else {
                mException.HddError_Mail = "false";
            }
        } else if (position == 1) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.IilegalAccess_BeepAlert = "true";
            } else {
                mException.IilegalAccess_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.IilegalAccess_Notify = "true";
            } else {
                mException.IilegalAccess_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.IilegalAccess_Mail = "true";
            } else {
                mException.IilegalAccess_Mail = "false";
            }
        } else if (position == 2) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.Brokenline_BeepAlert = "true";
            } else {
                mException.Brokenline_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.Brokenline_Notify = "true";
            } else {
                mException.Brokenline_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.Brokenline_Mail = "true";
            } else {
                mException.Brokenline_Mail = "false";
            }
        } else if (position == 3) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.HddFull_BeepAlert = "true";
            } else {
                mException.HddFull_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.HddFull_Notify = "true";
            } else {
                mException.HddFull_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.HddFull_Mail = "true";
            } else {
                mException.HddFull_Mail = "false";
            }
        }
    }

    /**
     * Handles both the GET and the PUT replies; replies for other devices fail the deviceId check
     * and are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            switch (str) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId != null && deviceId.equals(dev.getDid())) {
                        // A reply that HttpUtils reports as invalid is treated as unsupported and
                        // closes the screen.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        // The XML part tells a GET result (contains "exception") from a status
                        // reply (contains "ResponseStatus"); the GET test is made first.
                        String returnXml = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                        if (returnXml != null) {
                            if (returnXml.contains(GET_EXCEPTION_XML)) {
                                exitDialog.dismiss();
                                // Only a 200 response is parsed; any other code, or a parse that
                                // returns null, is treated as unsupported and closes the screen.
                                if (200 == HttpUtils.getResponseCode(http)) {
                                    mException = XmlUtils.parseException(HttpUtils.getResponseXML(http));
                                    if (mException == null) {
                                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                        mActivity.finish();
                                        return;
                                    }

                                    // Listener first, then the icons are drawn for index 0
                                    // (HddError) to match the spinner's starting selection.
                                    initViewByData();
                                    resetExceptionIvs(0);
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                    mActivity.finish();
                                    return;
                                }
                            } else if (returnXml.contains("ResponseStatus")) {//请求成功或失败
                                exitDialog.dismiss();
                                RESPONSESTATUS mStatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                                // Status replies for other URLs only dismiss the dialog; for the
                                // PUT, statusCode "0" means success and any other value an error.
                                if (mStatus.requestURL.contains(PUT_EXCEPTION_XML)) {
                                    if ("0".equals(mStatus.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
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
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the host activity, which stops replies reaching a destroyed fragment.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Posted with a delay; if a reply has already dismissed the dialog it does nothing, so a late
     * timer does not close the screen.
     */
    private Runnable exitRunable = new Runnable() {

        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    /**
     * Channel count of the device, read in initData and forwarded as a string to the channel
     * picker.
     */
    private int channelSize = 0;

    /**
     * Opens the channel picker with request code 1; curChannel is 1-based and the picker receives
     * a 0-based index, so channel 3 is sent as index 2.
     */
    @Override
    public void callback() {
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", channelSize + "");
        intent.putExtra("index", curChannel - 1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 that carry data are used.
        if (requestCode == 1 && data != null) {
            int position = (int) data.getExtras().get("channel");
            // The picked channel is stored only when positive and different; a result of 0, for
            // example, leaves curChannel unchanged.
            if (position > 0 && curChannel != position)
                curChannel = position;
        }
    }
}

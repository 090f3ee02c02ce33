/*
 * Clears a device's email alert settings and waits for the device to confirm. Tapping the unbind
 * button, or the host activity's save action calling callback(), blanks the sender, password, SMTP
 * and receiver fields of the held EMAIL. It then builds an email configuration XML and sends it as
 * a PUT to /Network/Email for the device at the stored list position. A non-cancelable dialog
 * stays up until a matching broadcast reply arrives or a 10 second check raises a timeout toast.
 * setEmail and setPosition must be called before initData runs, since initData reads mEmail and
 * the receiver and callback read position.
 */
package com.velleno.p6slite.fragment;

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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.xmlconfig.EMAIL;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the activity's save-icon listener as well as the button click listener, so the same
 * clearing request can be started from either place.
 */
public class EmailUnboundFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    private TextView tv_senderAdd;
    private Button bt_unbound;
    /**
     * Message code the handler turns into a timeout toast.
     */
    private static final int TIME_OUT = 0;
    private EMAIL mEmail;
    /**
     * Index into FList that gives the device id, both for sending the request and for filtering
     * replies.
     */
    private int position;
    /**
     * Used both in the request line and to recognise the matching reply through its requestURL.
     */
    private static final String PUT_EMAIL_XML = "/Network/Email";
    /**
     * Created once in initData; callback and the handler call it without a null check, so initData
     * must run first.
     */
    private Dialog saveDialog;
    /**
     * Read by responseXmlString to decide how many receiver slots get addresses, and cleared after
     * every build.
     */
    private List<String> listReceiver = new ArrayList<String>();
    /**
     * Bound to the main looper so the toast and the dialog dismissal run on the UI thread
     * whichever thread posts the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    // A reply may already have dismissed the dialog, so it is closed only if still
                    // open.
                    if (saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                    break;
            }
        }

    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.ftagment_emain_unbound, container, false);
        tv_senderAdd = view.findViewById(R.id.tv_senderAdd);
        bt_unbound = view.findViewById(R.id.bt_unbound);
        return view;

    }

    /**
     * Handles replies to configuration requests; every device's replies use the same action, so
     * each one is filtered before the dialog or result is touched.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId != null) {
                        // Drops replies from devices other than the one at the stored position.
                        if (!deviceId.equals(FList.getInstance().get(position).getDid())) {
                            break;
                        }
                        // When HttpUtils.checkInvalid returns false, an unsupported toast is shown
                        // and the host activity is finished.
                        if (!HttpUtils.checkInvalid(http)) {
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        String context1 = HttpUtils.getResponseXML(http);
                        String xmlInfo = HttpUtils.getHttpXmlInfo(context1);
                        // Only replies that carry a ResponseStatus element are treated as answers
                        // to a PUT.
                        if (xmlInfo == null || !xmlInfo.contains("ResponseStatus")) {
                            break;
                        }
                        RESPONSESTATUS responsestatus = XmlUtils.parseResponse(context1);
                        // Status replies for other paths are ignored, so the dialog stays open for
                        // the email reply or the timeout.
                        if (!responsestatus.requestURL.contains(PUT_EMAIL_XML)) {
                            break;
                        }
                        saveDialog.dismiss();
                        // Status code "0" counts as success; the result code -1
                        // (Activity.RESULT_OK) returns the blanked EMAIL to the caller.
                        if ("0".equals(responsestatus.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                            Intent mIntent = new Intent();
                            mIntent.putExtra("mEmail", mEmail);
                            mActivity.setResult(-1, mIntent);
                            mActivity.finish();
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                        }

                    }

                    break;
            }

        }
    };

    @Override
    protected void initData() {

        // The receiver is registered here, before any request can be sent, so no reply is missed.
        regFilter();
        if (saveDialog == null) {
            saveDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            saveDialog.setContentView(R.layout.dialog_layout);
            Window dialogWindow = saveDialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(R.color.cache);
            // Without the back button, only a reply or the timeout can close the dialog.
            saveDialog.setCancelable(false);
        }
        bt_unbound.setOnClickListener(this);
        // Shows the address that is about to be removed.
        tv_senderAdd.setText(mEmail.senderAdd);

    }

    @Override
    public void callback() {
        // Only these seven fields are cleared; enable, img, interval, topic, message and smtpTLS
        // keep their current values and are sent unchanged.
        mEmail.senderAdd = "";
        mEmail.senderPwd = "";
        mEmail.smtpServer = "";
        mEmail.smtpPort = "";
        mEmail.receiver1 = "";
        mEmail.receiver2 = "";
        mEmail.receiver3 = "";
        // The command text is a request line, a blank line (CRLF CRLF), then the XML body; the
        // third argument repeats the method and path.
        String setEmainXML="PUT " + PUT_EMAIL_XML + "\r\n\r\n" + responseXmlString();
        DevicesManage.getInstance().cmd902(FList.getInstance().get(position).getDid(), setEmainXML, "PUT " + PUT_EMAIL_XML);
        saveDialog.show();
        // After 10000 ms, a dialog that is still open becomes a TIME_OUT message. Each tap posts
        // its own check, and onDestroy removes any pending ones.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }

            }
        }, 10000L);
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intentFilter);
    }

    /**
     * Builds the XML body sent by callback. The receiver list always has three slots, IDs 1 to 3,
     * filled in order from listReceiver, and any unused slot is left empty. For example, two
     * stored addresses fill IDs 1 and 2 and leave ID 3 empty. An empty list gives three empty
     * slots.
     */
    private String responseXmlString() {
        String Receiver;
        if (listReceiver.size() > 0) {
            if (listReceiver.size() == 1) {
                Receiver = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" +
                        listReceiver.get(0) +
                        "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            } else if (listReceiver.size() == 2) {
                Receiver = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" +
                        listReceiver.get(0) +
                        "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>" +
                        listReceiver.get(1) +
                        "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            } else if (listReceiver.size() == 3) {
                Receiver = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" +
                        listReceiver.get(0) +
                        "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>" +
                        listReceiver.get(1) +
                        "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress>" +
                        listReceiver.get(2) +
                        "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            } else {
                // With more than three entries, no ReceiverList element is written at all.
                Receiver = "";
            }
        } else {
            Receiver = "<ReceiverList Version=\"1.0\">\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>1</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>2</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>3</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "</ReceiverList>";
        }
        // Cleared so the next build starts from an empty list.
        listReceiver.clear();
        String pwd = "";
        // The password element is added only when senderPwd is non-empty, so after callback blanks
        // it the element is left out. senderPwd must not be null here.
        if (mEmail.senderPwd.length() > 0) {
            pwd = String.format("<SenderEmailPassword>%1$s</SenderEmailPassword>", mEmail.senderPwd);
        }
        // The first format block fills enable, SMTP server, port and sender address. The optional
        // password goes next, then the second block with snapshot, interval, topic, message and
        // TLS. The receiver list and a fixed all-day schedule complete the document.
        String xmlStr = String.format(
                "<EMail Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<SMTPServer>%2$s</SMTPServer>\n" +
                        "<SMTPPort>%3$s</SMTPPort>\n" +
                        "<SMTPAuthMethod>LOGIN</SMTPAuthMethod>\n" +
                        "<SenderEmailAddress>%4$s</SenderEmailAddress>\n",
                mEmail.enable, mEmail.smtpServer, mEmail.smtpPort, mEmail.senderAdd)
                + pwd + String.format("<AttachedSnapshot>%1$s</AttachedSnapshot>\n" +
                        "<RefreshIntervals>%2$s</RefreshIntervals>\n" +
                        "<Topic>%3$s</Topic>\n" +
                        "<Message>%4$s</Message>\n" +
                        "<SMTPTLSConfig Version=\"1.0\">\n" +
                        "<SMTPTLS>%5$s</SMTPTLS>\n" +
                        "</SMTPTLSConfig>\n",
                mEmail.img, mEmail.interval, mEmail.topic, mEmail.message, mEmail.smtpTLS)
                + Receiver
                + "<Schedule Version=\"1.0\">\n" +
                "<AllDay>true</AllDay>\n" +
                "<TimeBlockList Version=\"1.0\">\n" +
                "<TimeBlock_0>000000000000000000000000000000000000000000000000</TimeBlock_0>\n" +
                "<TimeBlock_1>000000000000000000000000000000000000000000000000</TimeBlock_1>\n" +
                "<TimeBlock_2>000000000000000000000000000000000000000000000000</TimeBlock_2>\n" +
                "<TimeBlock_3>000000000000000000000000000000000000000000000000</TimeBlock_3>\n" +
                "<TimeBlock_4>000000000000000000000000000000000000000000000000</TimeBlock_4>\n" +
                "<TimeBlock_5>000000000000000000000000000000000000000000000000</TimeBlock_5>\n" +
                "<TimeBlock_6>000000000000000000000000000000000000000000000000</TimeBlock_6>\n" +
                "</TimeBlockList>\n" +
                "</Schedule>\n" +
                "</EMail>";

        return xmlStr;
    }

    /**
     * Must match the index the device occupies in FList when the request is sent and the reply
     * arrives.
     */
    public void setPosition(int cameraPosition) {
        this.position = cameraPosition;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored, so one tap sends one PUT and starts one timeout check.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bt_unbound) {
            callback();
        }
    }

    /**
     * Holds the caller's EMAIL object, which callback changes directly and which is returned as
     * the activity result on success.
     */
    public void setEmail(EMAIL mEmail) {
        this.mEmail = mEmail;
    }

    /**
     * Unregisters the receiver through the host activity and drops pending timeout work, so
     * neither touches the dialog after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as one for a receiver that is not registered, is
        // caught and printed so destruction continues.
        try {
            if (receiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        // Clears any addresses so they are not carried over if this instance is used again.
        if (listReceiver!=null){
            listReceiver.clear();
        }
    }
}

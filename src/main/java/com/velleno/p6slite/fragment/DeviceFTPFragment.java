/*
 * Shows and edits one device's FTP upload settings by sending text commands through
 * DevicesManage.cmd902 and reading the replies from a broadcast. initData finds the device by the
 * position set beforehand, asks for the current settings and shows a blocking dialog. The receiver
 * parses the FTP XML reply into mFpt, and setData and setSpData copy it into the views. Saving,
 * from the button or from callback, runs getData to copy and check the view values back into mFpt,
 * then sends a PUT whose body comes from responseXmlString. Testing sends a request with no body,
 * and each request's dialog is closed by its status reply or by a delayed timeout message.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.FTP;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

public class DeviceFTPFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

    protected Spinner spContent;
    private EditText etServer;
    private EditText etPort;
    private EditText etUsername;
    private EditText etPwd;
    private EditText etFile;
    private TextView etStatus;
    protected TextView btnSave;
    protected TextView btnTest;
    private Switch sb_frag_dev_ftp_set;
    private Switch sb_frag_dev_ftp_model;
    private LinearLayout layoutShow;
    private Dialog exitDialog;
    private Dialog saveDialog;
    private Dialog testDialog;
    private Activity mActivity;
    private DeviceInfo dev;


    /**
     * Settings last parsed from the device. It is null until the GET reply arrives, and after that
     * the switch listeners, the password watcher and getData change it in place.
     */
    private FTP mFpt;
    private boolean[] arrayEnable = {true, false};
    /**
     * Set by setSpData only after the enable switch has first been set from device data, so the
     * enable listener ignores that change made by code and reacts only to later user toggles.
     */
    private boolean isGet = false;

    private static final int SET_INFO_PREPARE = 0x01;

    /**
     * Message code the handler gets when a request's dialog is still showing after its delay has
     * passed.
     */
    private static final int TIME_OUT = 0x00;

    /**
     * Request lines for cmd902. The same string is also passed as its third argument.
     */
    private static final String GET_FTP = "GET /Network/FTP";
    private static final String PUT_FTP = "PUT /Network/FTP";
    private static final String TEST_FTP = "PUT /System/SendTestFTP";
    /**
     * Substrings matched against replies: the first against the reply's XML info, the other two
     * against the request URL inside a ResponseStatus reply.
     */
    private static final String GET_FTP_XML = "FTP";
    private static final String PUT_FTP_XML = "/Network/FTP";
    private static final String TEST_FTP_XML = "/System/SendTestFTP";
    /**
     * Index into FList for this device; setPosition must set it before initData runs, because
     * initData looks the device up with it.
     */
    private int position;
    private TextView tvFtpSet;

    /**
     * Bound to the main looper, so timeout messages run on the UI thread, where they may show
     * toasts and close dialogs.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.ftp_request_timeout));
                    // Only the first showing dialog, checked in the order load, save, test, is
                    // dismissed. If two were open at once, the other one stays up.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    } else if (saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    } else if (testDialog.isShowing()) {
                        testDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflate(inflater, container);
        spContent = view.findViewById(R.id.frag_dev_ftp_content_sp);
        etPort = view.findViewById(R.id.frag_dev_ftp_port_et);
        etServer = view.findViewById(R.id.frag_dev_ftp_server_et);
        etUsername = view.findViewById(R.id.frag_dev_ftp_mane_et);
        etPwd = view.findViewById(R.id.frag_dev_ftp_pwd_et);
        etFile = view.findViewById(R.id.frag_dev_ftp_file_et);
        etStatus = view.findViewById(R.id.frag_dev_ftp_status_tv);
        btnTest = view.findViewById(R.id.frag_dev_ftp_test);
        btnSave = view.findViewById(R.id.frag_dev_ftp_apply);
        layoutShow = view.findViewById(R.id.dev_set_ftp_control);
        sb_frag_dev_ftp_set = view.findViewById(R.id.sb_frag_dev_ftp_set);
        sb_frag_dev_ftp_model = view.findViewById(R.id.sb_frag_dev_ftp_model);
        tvFtpSet=view.findViewById(R.id.textView7);
        // For English, the label text is replaced at run time with a fixed string instead of the
        // layout's text.
        if(LanguageTypeUtils.isEnglish(mActivity)){
            tvFtpSet.setText("Enable / Disable FTP");
        }

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is written into mFpt on every edit. getData later reads the
                // same field again and overwrites it.
                String ftpEtWord = s.toString().trim();
                mFpt.pwd = ftpEtWord;

            }
        });
        return view;
    }

    /**
     * Overridable, so a subclass can supply another layout. Every view id looked up in initView
     * must still exist in that layout.
     */
    protected View inflate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dev_ftp, container, false);
    }


    @Override
    protected void initData() {
        // mActivity must be set before regFilter registers the receiver with it and before the
        // dialogs are built from it.
        mActivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        // Asks the device for its current FTP settings. The answer arrives later through receiver,
        // not as a return value.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FTP, GET_FTP);
        // Each dialog is built once and reused. All three use the same layout, can't be cancelled
        // with back, and close only on a reply or a timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        if (saveDialog == null) {
            saveDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            saveDialog.setContentView(R.layout.dialog_layout);
            saveDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            saveDialog.setCancelable(false);
        }
        if (testDialog == null) {
            testDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            testDialog.setContentView(R.layout.dialog_layout);
            testDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            testDialog.setCancelable(false);
        }
        exitDialog.show();
        // If the load dialog is still showing after 10 s, the handler shows a timeout toast and
        // dismisses it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);


        sb_frag_dev_ftp_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isGet) {
                    return;
                }
                if (mFpt != null) {
                    // Flips the stored flag rather than copying isChecked. getData later sets
                    // enable again from the switch state before any save is sent.
                    mFpt.enable = !mFpt.enable;
                }
                if (!isChecked) {
                    layoutShow.setVisibility(View.GONE);
                } else {
                    layoutShow.setVisibility(View.VISIBLE);
                }
                // Passes the new state to the subclass hook, which can show or hide extra views.
                setVisibility(isChecked);
            }
        });

        // Checked means Passive and unchecked means Active, the same mapping that setSpData and
        // getData use.
        sb_frag_dev_ftp_model.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mFpt.mode = "Passive";
                } else {
                    mFpt.mode = "Active";
                }
            }
        });

        btnSave.setOnClickListener(this);
        btnTest.setOnClickListener(this);

        // Spinner 数据
        String[] spsDataStrings = getResources().getStringArray(R.array.dev_ftp_content);
        // Spinner entries come from the dev_ftp_content array. Their positions map to content mask
        // values in getData and setSpData.
        spContent.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, spsDataStrings));
    }

    /**
     * Empty hook, called with the enable state when it is loaded or toggled. Subclasses override
     * it to change extra views.
     */
    protected void setVisibility(boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_ftp_apply:
                if (!getData()) {
                    return;
                }
                // The body is the request line, an empty line, then the XML, so header and body
                // are split by two CRLF pairs.
                String body = PUT_FTP + "\r\n" + "\r\n" + responseXmlString();
                DevicesManage.getInstance().cmd902(dev.getDid(), body, PUT_FTP);
                saveDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (saveDialog.isShowing()) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                }, 10000);
                break;

            case R.id.frag_dev_ftp_test:
                // The test path checks only that the fields are filled and the port is in range.
                // The request it sends carries no values from the form.
                if (!isInput()) {
                    ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                    return;
                }
                int port;
                try {
                    String ftpPortEdit = etPort.getText().toString();
                    port = Integer.parseInt(ftpPortEdit);
                    // Accepted ports are 1 to 65534. Zero, negatives and 65535 or more are
                    // rejected, and text that is not a number falls into the catch with the same
                    // toast.
                    if (port <= 0 || port >= 65535) {
                        showToast(R.string.ftp_port_data_error);
                        return;
                    }
                } catch (Exception e) {
                    showToast(R.string.ftp_port_data_error);
                    return;
                }
                DevicesManage.getInstance().cmd902(dev.getDid(), TEST_FTP + "\r\n" + "\r\n", TEST_FTP + "\r\n" + "\r\n");
                testDialog.show();
                // The test request waits 15 s before timing out, compared with 10 s for load and
                // save.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (testDialog.isShowing()) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                }, 15000);
                break;

            default:
                break;
        }
    }

    // 是否已经输入必要的数据
    private boolean isInput() {
        // The password is not required. A field counts as filled with a single character, spaces
        // included, because nothing is trimmed here.
        if (etServer.getText().toString().length() < 1) {
            return false;
        }
        if (etPort.getText().toString().length() < 1) {
            return false;
        }
        if (etUsername.getText().toString().length() < 1) {
            return false;
        }
        if (etFile.getText().toString().length() < 1) {
            return false;
        }
        return true;
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is listened for. The receiver below handles the replies for load, save
        // and test.
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intentFilter);
    }

    /**
     * Receives config replies for any device. Replies with no device id, or with another device's
     * id, are dropped before anything else is done.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId == null || !deviceId.equals(dev.getDid())) {
                        return;
                    }
                    LogUtils.e("dev_", http);
                    // A reply the check rejects closes the load dialog, shows the unsupported
                    // toast and finishes the activity.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }
                    String xml = HttpUtils.getResponseXML(http);
                    String action1 = HttpUtils.getHttpXmlInfo(xml);
                    if (action1 != null) {
                        // An FTP settings reply closes the load dialog and fills the form. If
                        // parsing returns null, the activity is finished instead.
                        if (action1.contains(GET_FTP_XML)) {
                            exitDialog.dismiss();
                            mFpt = XmlUtils.parseFTP(xml);
                            if (mFpt == null) {
                                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                mActivity.finish();
                                return;
                            }
                            setData(mFpt);

                        } else if (action1.contains("ResponseStatus")) {
                            RESPONSESTATUS result = XmlUtils.parseResponse(xml);
                            // Status replies are routed by their request URL: the FTP config URL
                            // closes the save dialog, and the test URL closes the test dialog. A
                            // statusCode of "0" counts as success and any other value as failure.
                            if (result.requestURL.contains(PUT_FTP_XML)) {
                                saveDialog.dismiss();
                                if ("0".equals(result.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            } else if (result.requestURL.contains(TEST_FTP_XML)) {
                                testDialog.dismiss();
                                if ("0".equals(result.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_ftp_senderFTPsuc));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_ftp_senderFTPerror));
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setPosition(int nowPosition) {
        // Must be called before the fragment's initData runs, since the device lookup there reads
        // this index.
        position = nowPosition;
    }

    /**
     * Builds the PUT body from mFpt, so getData must run first to copy the form values in. For
     * example, with an empty password the Password element is left out, and enable is written as
     * true or false by %s.
     */
    private String responseXmlString() {
        String tempPwd = "";
        if (mFpt.pwd != null && mFpt.pwd.length() > 0) {
            tempPwd = String.format("<Password>%1$s</Password>", mFpt.pwd);
        }

        String xml = String.format("<FTP Version=\"1.0\" xmlns=\"http://www.vendor.example/ver10/XMLSchema\">\n" +
                "    <Enable>%1$s</Enable>\n" +
                "    <UserName>%2$s</UserName>\n", mFpt.enable, mFpt.userName) +
                tempPwd + String.format("    <IPAddress>%1$s</IPAddress>\n" +
                "    <Port>%2$s</Port>\n" +
                "    <TransferContentTypeMask>%3$s</TransferContentTypeMask>\n" +
                "    <FTPMode>%4$s</FTPMode>\n" +
                "    <StorageDirectory>%5$s</StorageDirectory>\n" +
                "    <Status>%6$s</Status>\n" +
                "</FTP>\n", mFpt.server, mFpt.port, mFpt.contentMask, mFpt.mode, mFpt.file, mFpt.status);
        return xml;
    }

    //    设置数据
    public void setData(FTP ftp) {
        // Copies the device's values into the form. A username that is empty or the literal
        // "(null)" leaves the username field unchanged.
        etPort.setText(ftp.port);
        etServer.setText(ftp.server);
        if (!TextUtils.isEmpty(ftp.userName) && !"(null)".equals(ftp.userName)) {
            etUsername.setText(ftp.userName);
        }
        // The password field is cleared only when no username came back. Otherwise it keeps
        // whatever the user has typed.
        if (ftp.userName == null || ftp.userName.length() == 0) {
            etPwd.setText("");
        }

        etFile.setText(ftp.file);
        // Only the exact status "not connect" shows the disconnected text. Any other value, null
        // included, shows the connected text.
        if ("not connect".equals(ftp.status)) {
            etStatus.setText(getString(R.string.tips_wifi_disconnect));
        } else {
            etStatus.setText(getString(R.string.tips_wifi_connected));
        }

        setSpData(ftp);
    }

    /**
     * 获取设置信息。
     * 如果不合法，则返回false
     */
    public boolean getData() {
        // Every control is copied into mFpt before any check, so a failed check still leaves mFpt
        // holding the form values.
        if (sb_frag_dev_ftp_set.isChecked()) {
            mFpt.enable = true;
        } else {
            mFpt.enable = false;
        }
        // Content
        if (spContent.getSelectedItemPosition() == 0) {
            // Positions 0, 1 and 2 map to masks "01", "10" and "11". Any other position keeps the
            // mask the device sent.
            mFpt.contentMask = "01";
        } else if (spContent.getSelectedItemPosition() == 1) {
            mFpt.contentMask = "10";
        } else if (spContent.getSelectedItemPosition() == 2) {
            mFpt.contentMask = "11";
        }
        if (sb_frag_dev_ftp_model.isChecked()) {
            mFpt.mode = "Passive";
        } else {
            mFpt.mode = "Active";
        }
        mFpt.server = etServer.getText().toString().trim();
        mFpt.port = etPort.getText().toString().trim();
        mFpt.userName = etUsername.getText().toString().trim();
        mFpt.pwd = etPwd.getText().toString().trim();
        mFpt.file = etFile.getText().toString().trim();

        // Required fields are enforced only when FTP is enabled, so a disabled setup can be saved
        // with blank fields.
        if (mFpt.enable) {
            if (mFpt.server.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return false;
            }
            if (mFpt.port.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return false;
            }
            if (mFpt.userName.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return false;
            }
            if (mFpt.file.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return false;
            }
        }
        // The port is range-checked whenever it is given. For example, disabled with an empty port
        // stores "0" and returns true. A port of 70000 shows the port error and returns false.
        if (!TextUtils.isEmpty(mFpt.port)) {
            try {
                int port = Integer.parseInt(etPort.getText().toString());
                if (port <= 0 || port >= 65535) {
                    showToast(R.string.ftp_port_data_error);
                    return false;
                }
            } catch (Exception e) {
                showToast(R.string.ftp_port_data_error);
                return false;
            }
        } else {
            mFpt.port = "0";
        }
        try {
            return true;
        } catch (Exception e) {
            showToast(R.string.ftp_port_data_error);
            return false;
        }
    }

    protected void setSpData(FTP ftp) {
        // On first load isGet is still false here, so the listener triggered by setChecked returns
        // early and does not flip mFpt.enable.
        if (ftp.enable) {
            sb_frag_dev_ftp_set.setChecked(true);
            layoutShow.setVisibility(View.VISIBLE);
        } else {
            sb_frag_dev_ftp_set.setChecked(false);
            layoutShow.setVisibility(View.GONE);
        }
        setVisibility(ftp.enable);

        isGet = true;
        // ftp mode
        if ("Active".equals(ftp.mode)) {
            sb_frag_dev_ftp_model.setChecked(false);
        } else {
            sb_frag_dev_ftp_model.setChecked(true);
        }
        // Content
        if ("01".equals(ftp.contentMask)) {
            // A mask other than these three leaves the spinner at its current selection.
            spContent.setSelection(0);
        } else if ("10".equals(ftp.contentMask)) {
            spContent.setSelection(1);
        } else if ("11".equals(ftp.contentMask)) {
            spContent.setSelection(2);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that regFilter registered, so later replies no longer reach this
        // destroyed fragment.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void callback() {
        // Same save path as the apply button: check the form, send the PUT with its XML body, then
        // show the save dialog with a 10 s timeout.
        if (!getData()) {
            return;
        }
        String body = PUT_FTP + "\r\n" + "\r\n" + responseXmlString();
        DevicesManage.getInstance().cmd902(dev.getDid(), body, PUT_FTP);
        saveDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }
}

/*
 * Shows and edits a device's IP settings (address, mask, gateway, DNS and DHCP mode) and sends
 * changes back over the device command channel. initData asks for the device's network list and
 * shows a modal wait dialog with a 10-second timeout. The broadcast receiver takes the reply,
 * requests the wired interface's IPAddress XML, parses it into mIp and fills the form. Saving
 * validates the form, writes the values back into mIp and sends them as a PUT request with an XML
 * body. The same receiver reports that PUT's ResponseStatus as a success or failure toast.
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
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.IPADDRESS;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

/**
 * Handles the form's own save button and the host activity's save icon through the same validation
 * and PUT steps.
 */
public class DeviceNetworkFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    private static final String RESUME_OK = "ok";
    private static final String TYPE_WIRE = "wire";
    private static final String TYPE_WIRELESS = "wireless";

    /**
     * Broadcast actions the receiver listens for; their intents carry the extras "result",
     * "network", "http" and "deviceId".
     */
    private static final String ACTION_GET_SET_CONFIG_BY_HTTP = "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP";
    private static final String ACTION_RET_GET_NETCFG = "com.welteren.gcd10000.RET_GET_NETCFG";

    protected IPADDRESS mIp;
    protected EditText etIp;
    protected EditText etMask;
    protected EditText etGateway;
    protected EditText etPriDNS;
    protected EditText etSecDNS;
    protected EditText etMac;

    /**
     * Request lines sent through cmd902; the "IPAddress" and "/IPAddress" values are also matched
     * against reply XML and request URLs to tell replies apart.
     */
    private static final String GET_NETWORK = "GET /Network/Interfaces";
    private static final String GET_NETWORK_ID = "GET /Network/Interfaces/";
    private static final String GET_NETWORK_ID_IP = "/IPAddress";
    private static final String PUT_NETWORK_ID = "PUT /Network/Interfaces/";
    private static final String GET_NETWORK_ID_IP_XML = "IPAddress";
    private static final String PUT_NETWORK_ID_IP_XML = "/IPAddress";

    private static final String RESULT_OK = "ok";

    protected Spinner spIpType;

    private LinearLayout layoutManual;

    private Button btnSave;

    private Activity mAcitivity;
    private DeviceInfo dev;

    private int position;

    private String mode = "";

    // interface index used in the PUT request; set to 1 once a wired interface is reported
    private int channel = 0;
    private TextView tv_point_out;

    /**
     * Registered in regFilter and unregistered in onDestroy; every failure path dismisses the wait
     * dialog and finishes the activity so the user is not left behind a non-cancelable dialog.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String result = intent.getStringExtra("result");
            String action = intent.getAction();

            switch (action) {

                // Reply to getNetcfg; anything but "ok" in the "result" extra ends the screen.
                case ACTION_RET_GET_NETCFG:
                    if (!(RESULT_OK.equals(result))) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.param_error));
                        mAcitivity.finish();
                        return;
                    }

                    List<NetworkVO> networks = (List<NetworkVO>) intent.getSerializableExtra("network");
                    if (networks == null) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.param_error));
                        mAcitivity.finish();
                        return;
                    }

                    // Each interface whose type is "wire" triggers a GET for interface 1's
                    // IPAddress, so two wired entries would send two requests; wireless entries
                    // are ignored and leave channel at 0.
                    for (NetworkVO net : networks) {
                        if (TYPE_WIRE.equals(net.getType())) {
                            DevicesManage.getInstance().cmd902(dev.getDid(), GET_NETWORK_ID + "1" + GET_NETWORK_ID_IP, PUT_NETWORK_ID_IP_XML);
                            channel = 1;
                        }
                    }
                    break;
                // Raw HTTP reply to a cmd902 request, which may answer either the GET or the PUT.
                case ACTION_GET_SET_CONFIG_BY_HTTP:
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");

                    // Replies for other devices are ignored by comparing deviceId with the current
                    // device's id.
                    if (deviceId != null && deviceId.equals(dev.getDid())) {
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        // The XML body is pulled from the HTTP text, and a summary of it is used
                        // to pick a branch; the IPAddress check runs before the ResponseStatus
                        // check, so a summary matching both goes to the first.
                        String xml = HttpUtils.getResponseXML(http);
                        String httpXmlInfo = HttpUtils.getHttpXmlInfo(xml);
                        if (httpXmlInfo != null) {
                            if (httpXmlInfo.contains(GET_NETWORK_ID_IP_XML)) {
                                exitDialog.dismiss();
                                mIp = XmlUtils.parseIPAddress(xml);
                                if (mIp != null) {
                                    // Only a parsed, non-null mIp fills the form; save depends on
                                    // mIp being set here first.
                                    initViews();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                    mAcitivity.finish();
                                }
                            } else if (httpXmlInfo.contains("ResponseStatus")) {
                                exitDialog.dismiss();
                                RESPONSESTATUS response = XmlUtils.parseResponse(xml);
                                // Only status replies whose request URL contains "/IPAddress"
                                // produce a toast; a status code of "0" counts as success and any
                                // other value as failure.
                                if (response.requestURL.contains(PUT_NETWORK_ID_IP_XML)) {
                                    exitDialog.dismiss();
                                    if ("0".equals(response.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                    }
                                }
                                return;
                            }
                        }
                    }
                    break;
            }


        }
    };
    /**
     * Single modal wait dialog reused for the initial load and each save; created once in initData
     * and made non-cancelable.
     */
    private Dialog exitDialog;
    private static final int TIME_OUT = 0;
    /**
     * Runs on the thread whose Looper was current when the fragment was built; TIME_OUT shows a
     * timeout toast and closes the wait dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case TIME_OUT:

                    ToastUtil.showToast(mAcitivity, getString(R.string.network_request_timeout));
                    exitDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Posted 10 seconds after each request; if a reply already dismissed the dialog it does
     * nothing, so no stale timeout toast appears.
     */
    private Runnable dialogRun = new Runnable() {

        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflate(inflater, container);


        etIp = (EditText) root.findViewById(R.id.frag_dev_net_ip_et);
        etMask = (EditText) root.findViewById(R.id.frag_dev_net_mask_et);
        etGateway = (EditText) root.findViewById(R.id.frag_dev_net_gateway_et);
        etPriDNS = (EditText) root.findViewById(R.id.frag_dev_net_pridns_et);
        etSecDNS = (EditText) root.findViewById(R.id.frag_dev_net_secdns_et);
        etMac = (EditText) root.findViewById(R.id.frag_dev_net_mac_et);

        spIpType = (Spinner) root.findViewById(R.id.frag_dev_net_type_sp);

        layoutManual = (LinearLayout) root.findViewById(R.id.dev_manual_layout);

        btnSave = (Button) root.findViewById(R.id.frag_net_save);
        tv_point_out = (TextView) root.findViewById(R.id.tv_point_out);
        btnSave.setOnClickListener(this);

        // Item 0 is DHCP and any other item is manual; only IP, mask and gateway are toggled,
        // while the DNS fields stay editable in both modes.
        spIpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 0) {// dhcp
                    etIp.setEnabled(false);
                    etMask.setEnabled(false);
                    etGateway.setEnabled(false);
                    tv_point_out.setText(getResources().getString(R.string.dhcp_point_out));
                } else {
                    tv_point_out.setText(getResources().getString(R.string.manual_ip_point_out));
                    etIp.setEnabled(true);
                    etMask.setEnabled(true);
                    etGateway.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        return root;
    }

    protected View inflate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_set_network, container, false);
    }

    @Override
    protected void initData() {
        // Kept separately for finishing the host activity and registering the receiver.
        mAcitivity = getActivity();

        // position must be set through setPosition before this runs, since it indexes the shared
        // device list.
        dev = FList.getInstance().get(position);

        // The receiver is registered before getNetcfg is sent so the reply broadcast cannot be
        // missed.
        regFilter();
        DevicesManage.getInstance().getNetcfg(dev.getDid());
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Starts the 10-second timeout for the initial load.
        handler.postDelayed(dialogRun, 10000);

        // Entries come from R.array.dev_net; the rest of the code assumes index 0 means DHCP and
        // index 1 means manual.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.dev_net));
        spIpType.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_net_save:
                save();
                break;
        }

    }

    /**
     * Validation must pass before anything is sent; a failed check stops here with only a toast.
     */
    protected void save() {
        if (!getDatas()) {
            return;
        }
        saveCMD();
    }

    protected void saveCMD() {
        // With channel 1 the request starts with "PUT /Network/Interfaces/1/IPAddress", then a
        // blank line, then the XML body built from mIp.
        String type = PUT_NETWORK_ID + channel + PUT_NETWORK_ID_IP_XML + "\r\n\r\n" + responseXmlString();
        Log.e("put", type);
        DevicesManage.getInstance().cmd902(dev.getDid(),
                type, PUT_NETWORK_ID);
        // Any pending timeout from an earlier request is removed first so it cannot close the
        // dialog early during this request.
        handler.removeCallbacks(dialogRun);
        exitDialog.show();
        handler.postDelayed(dialogRun, 10000);
    }

    private void regFilter() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ACTION_GET_SET_CONFIG_BY_HTTP);
        mFilter.addAction(ACTION_RET_GET_NETCFG);
        BroadcastUtils.regBroadcastReceiver(mAcitivity, receiver, mFilter);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Unregisters the receiver registered in regFilter so no broadcasts reach a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * The spinner is set to manual only when DHCP_Enable is exactly "false"; any other value keeps
     * the default DHCP item, and the selection listener then enables or disables the fields to
     * match.
     */
    protected void initViews() {
        if ("false".equals(mIp.DHCP_Enable)) {
            spIpType.setSelection(1);
            tv_point_out.setText(getResources().getString(R.string.manual_ip_point_out));
        } else {
            tv_point_out.setText(getResources().getString(R.string.dhcp_point_out));
        }

        etIp.setText(mIp.ipAddress);
        etMask.setText(mIp.SubnetMask);
        etGateway.setText(mIp.Gateway);
        etPriDNS.setText(mIp.DNS_PrimaryDNS);
        etSecDNS.setText(mIp.DNS_SecondaryDNS);
        etMac.setText(mIp.MacAddress);
        // MAC is shown but locked; getDatas still copies it back, so the PUT carries the value
        // received from the device.
        etMac.setEnabled(false);

    }

    /**
     * Requires mIp from the GET reply. IP, mask and gateway must pass the IP check even in DHCP
     * mode, where those fields are disabled but still hold the device's values. Secondary DNS is
     * copied as typed.
     */
    private boolean getDatas() {

        if (!checkValid(etIp)
                || !checkValid(etMask)
                || !checkValid(etGateway)
                || !checkDnsValid(etPriDNS)) {
            showToast("请输入有效信息");
            return false;
        }

        // Spinner item 1 maps to DHCP "false", and every other item maps to "true".
        if (spIpType.getSelectedItemPosition() == 1) {
            mIp.DHCP_Enable = "false";
        } else {
            mIp.DHCP_Enable = "true";
        }

        mIp.ipAddress = etIp.getText().toString().trim();
        mIp.SubnetMask = etMask.getText().toString().trim();
        mIp.Gateway = etGateway.getText().toString().trim();
        mIp.DNS_PrimaryDNS = etPriDNS.getText().toString().trim();
        mIp.DNS_SecondaryDNS = etSecDNS.getText().toString().trim();
        mIp.MacAddress = etMac.getText().toString().trim();

        return true;
    }

    /**
     * Trims the text and applies RegexUtil.checkIp, so surrounding spaces are allowed.
     */
    private boolean checkValid(EditText edit) {
        String ip = edit.getText().toString().trim();

        return RegexUtil.checkIp(ip);
    }

    // empty is allowed; otherwise a comma-separated list of IPs
    private boolean checkDnsValid(EditText editText) {
        String multiIp = editText.getText().toString().trim();
        if (TextUtils.isEmpty(multiIp)) {
            return true;
        }

        String[] ipArray = multiIp.split(",");
        for (String ip : ipArray) {
            ip = ip.trim();
            if (!RegexUtil.checkIp(ip)) {
                return false;
            }
        }

        return true;
    }


    /**
     * Called by the host activity's save icon; it runs the same validation, PUT and timeout reset
     * as save().
     */
    @Override
    public void callback() {
        if (!getDatas()) {
            return;
        }
        String type = PUT_NETWORK_ID + channel + PUT_NETWORK_ID_IP_XML + "\r\n\r\n" + responseXmlString();
        Log.e("put", type);
        DevicesManage.getInstance().cmd902(dev.getDid(),
                type, PUT_NETWORK_ID);
        handler.removeCallbacks(dialogRun);
        exitDialog.show();
        handler.postDelayed(dialogRun, 10000);
    }

    /**
     * Builds the PUT body with positional arguments %1$s to %11$s. ipVersion, IPAdaptive,
     * DHCP_Status and DNS_Enable are not edited by the form and pass through unchanged from the
     * parsed GET reply.
     */
    private String responseXmlString() {
        return String.format("<IPAddress Version=\"1.0\">\n" +
                "<ipVersion>%1$s</ipVersion>\n" +
                "<ipAddress>%2$s</ipAddress>\n" +
                "<SubnetMask>%3$s</SubnetMask>\n" +
                "<Gateway>%4$s</Gateway>\n" +
                "<MacAddress>%5$s</MacAddress>\n" +
                "<IPAdaptive>%6$s</IPAdaptive>\n" +
                "<DHCP Version=\"1.0\">\n" +
                "<Enable>%7$s</Enable>\n" +
                "<Status>%8$s</Status>\n" +
                "</DHCP>\n" +
                "<DNS Version=\"1.0\">\n" +
                "<Enable>%9$s</Enable>\n" +
                "<PrimaryDNS>%10$s</PrimaryDNS>\n" +
                "<SecondaryDNS>%11$s</SecondaryDNS>\n" +
                "</DNS>\n" +
                "</IPAddress>", mIp.ipVersion, mIp.ipAddress, mIp.SubnetMask, mIp.Gateway, mIp.MacAddress, mIp.IPAdaptive, mIp.DHCP_Enable, mIp.DHCP_Status, mIp.DNS_Enable, mIp.DNS_PrimaryDNS, mIp.DNS_SecondaryDNS);
    }
}

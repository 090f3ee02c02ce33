/*
 * Edits the wired IP settings of the device given by the "did" extra. On open it reads the network
 * config; for each "wire" entry it fetches IP address 1, parses it into mIp and shows the DHCP or
 * custom choice with the address. The toggle buttons change mIp only in memory. Save checks the
 * typed address, writes it into mIp, sends the XML from PutXMLString.putNetworkIp and shows a
 * toast for the returned status.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.CmdNetcfg;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.xmlconfig.IPADDRESS;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

public class WiredSettingActivity extends CanBackByBaseActivity implements View.OnClickListener {
    /**
     * Compared with the "result" extra of the get-config reply.
     */
    private static final String RESUME_OK = "ok";
    private TextView btn_dhcp;
    private TextView btn_custom;
    private TextView btn_save;
    private TextView edt_ip;

    private CmdNetcfg cmdNetcfg;
    private IPADDRESS mIp;
    private String did;
    private String ip;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wired_setting;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.dev_network_set));

        btn_dhcp = findViewById(R.id.btn_dhcp);
        btn_custom = findViewById(R.id.btn_custom);
        btn_save = findViewById(R.id.btn_save);
        edt_ip = findViewById(R.id.edt_ip);
        initData();
        // initData runs first so that did is already read from the intent here.
        setOfflineDid(did);
    }

    @Override
    public void setUpListeners() {
        btn_dhcp.setOnClickListener(this);
        btn_custom.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_dhcp || id == R.id.btn_custom) {
            // Both buttons flip the current state, so tapping the already selected DHCP button
            // also switches to custom. Taps before mIp has loaded do nothing.
            boolean isDhcp = btn_dhcp.isSelected();
            if (mIp != null) {
                mIp.DHCP_Enable = isDhcp ? "false" : "true";
                showUI();
            }
        } else if (id == R.id.btn_save) {
            saveSetting();
        }
    }

    private void initData() {
        did = getIntent().getStringExtra("did");

        cmdNetcfg = new CmdNetcfg(mCmdManager);
        // With an empty did no request is sent and mIp stays null, so saving always shows the
        // parameter error.
        if (!TextUtils.isEmpty(did)) {
            showCommonDialog();
            cmdNetcfg.getNetcfg(did, new CmdCallback() {
                @Override
                public boolean onSuccess(String xmlString, Intent intent) {
                    dismissCommonDialog();
                    String result = intent.getStringExtra("result");
                    if (RESUME_OK.equals(result)) {
                        // The list arrives as a Serializable extra and is cast without a check. A
                        // missing list closes the page with a parameter error.
                        List<NetworkVO> networkList = (List<NetworkVO>) intent.getSerializableExtra("network");
                        if (networkList == null) {
                            ToastUtil.showToast(mContext, getString(R.string.param_error));
                            finish();
                            return true;
                        } else {
                            // The IP is fetched once for each "wire" entry. With none, the dialog
                            // is already dismissed and nothing is filled in.
                            for (NetworkVO vo : networkList) {
                                if ("wire".equals(vo.getType())) {
                                    getNetworkIp();
                                }
                            }
                        }
                    } else {
                        dismissCommonDialog();
                        ToastUtil.showToast(mContext, getString(R.string.param_error));
                        finish();
                    }
                    return false;
                }
            });
        }
    }

    private void getNetworkIp() {
        // The 1 passed here is the same index that saveSetting passes to setNetworkIp, so the
        // address that is read and the one that is written match.
        cmdNetcfg.getNetworkIp(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlString, Intent intent) {
                mIp = XmlUtils.parseIPAddress(xmlString);
                if (mIp != null) {
                    showUI();
                } else {
                    ToastUtil.showToast(mContext, getString(R.string.param_error));
                    finish();
                }
                return false;
            }
        });
    }

    private void saveSetting() {
        String ip = edt_ip.getText().toString();
        // An unloaded mIp, an empty field or a string that RegexUtil.checkIp rejects stops the
        // save before any request is sent.
        if (mIp == null || TextUtils.isEmpty(ip) || !RegexUtil.checkIp(ip)) {
            ToastUtil.showToast(mContext, getString(R.string.param_error));
            return;
        }
        // The new address goes into mIp before the request, so after a failed save mIp still holds
        // it.
        mIp.ipAddress = ip;
        showCommonDialog();
        String param = PutXMLString.putNetworkIp(mIp);
        LogUtils.e("Tag", "param = " + param);
        cmdNetcfg.setNetworkIp(did, 1, param, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS retParam, Intent intent) {
                dismissCommonDialog();
                // Only a statusCode of "0" counts as saved, and any other code shows the failure
                // toast.
                if (TextUtils.equals(retParam.statusCode, "0")) {
                    showToast(R.string.save_ok);
                } else {
                    showToast(R.string.save_failed);
                }
                return true;
            }
        });
    }

    private void showUI() {
        // Only the exact string "false" selects custom; any other value, null included, selects
        // DHCP. The stored address is shown in both cases.
        if ("false".equals(mIp.DHCP_Enable)) {
            btn_dhcp.setSelected(false);
            btn_custom.setSelected(true);
            edt_ip.setText(mIp.ipAddress);
        } else {
            btn_dhcp.setSelected(true);
            btn_custom.setSelected(false);
            edt_ip.setText(mIp.ipAddress);
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.RET_GET_NETCFG"};
    }
}

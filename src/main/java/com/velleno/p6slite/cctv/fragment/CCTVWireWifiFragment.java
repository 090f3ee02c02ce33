/*
 * Adds an IP-mode chooser (automatic or fixed) and a combined DNS field to the shared device
 * network settings screen. initView binds the extra views, initData wires the click handlers and
 * builds the two mode labels in arr, and initViews shows the state held in mIp. The inherited
 * spinner spIpType holds the chosen mode index: the popup writes it and save reads it back. save
 * splits the DNS text into primary and secondary servers and sets the DHCP flag before calling
 * saveCMD.
 */
package com.velleno.p6slite.cctv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.fragment.DeviceNetworkFragment;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class CCTVWireWifiFragment extends DeviceNetworkFragment {

    private RelativeLayout rl_ip_model; //请选择IP模式父布局
    private TextView tv_ip_model; //请选择IP模式
    private TextView tv_frag_net_save;

    /**
     * Mode labels, where index 0 is automatic and index 1 is fixed; the indices match the spIpType
     * positions used by the popup and by save.
     */
    private String[] arr;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);

        rl_ip_model = view.findViewById(R.id.rl_ip_model);
        tv_ip_model = view.findViewById(R.id.tv_ip_model);
        tv_frag_net_save = view.findViewById(R.id.tv_frag_net_save);

        return view;
    }

    @Override
    protected void initData() {
        super.initData();

        rl_ip_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessagePopupWindows();
            }
        });

        tv_frag_net_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // The label order must match spinner positions 0 and 1, because initViews, the popup and
        // save all rely on that mapping.
        arr = new String[]{getString(R.string.auto_get_ip), getString(R.string.fixed_IP)};
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Only the exact lowercase string "false" selects fixed mode; null, "FALSE" or any other
        // value shows automatic mode with the address fields locked.
        if ("false".equals(mIp.DHCP_Enable)) {
            tv_ip_model.setText(arr[1]);
            setEnabled(true);
        } else {
            tv_ip_model.setText(arr[0]);
            setEnabled(false);
        }

        etPriDNS.setText(mIp.DNS_PrimaryDNS + "," + mIp.DNS_SecondaryDNS);
    }

    @Override
    protected View inflate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.cctv_fragment_wire_wifi,container,false);
    }


    /**
     * Marks the current spinner position as selected, shows the popup anchored under the mode row,
     * and on a pick keeps the spinner, the label and field editability in step.
     */
    private void showMessagePopupWindows(){
        List<SelectBean> mSelectBeanList = new ArrayList<>();

        SelectBean bean1 = new SelectBean(arr[0], spIpType.getSelectedItemPosition() == 0);
        mSelectBeanList.add(bean1);

        SelectBean bean2 = new SelectBean(arr[1], spIpType.getSelectedItemPosition() == 1);
        mSelectBeanList.add(bean2);

        SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(getActivity(), rl_ip_model);
        popupWindow.setShowDimWindow(true);
        // Index 0 means automatic and index 1 means fixed; any other index only closes the popup.
        popupWindow.setCallback(i -> {
            popupWindow.dismissPopupWindow();
            switch (i){
                case 0:
                    spIpType.setSelection(0);
                    tv_ip_model.setText(arr[0]);
                    setEnabled(false);
                    break;
                case 1:
                    spIpType.setSelection(1);
                    tv_ip_model.setText(arr[1]);
                    setEnabled(true);
                    break;
                default:
                    break;
            }
        });
        popupWindow.show();
        popupWindow.setTextSelMode(true);
        popupWindow.setList(true, mSelectBeanList);
    }

    /**
     * 设置是否可以编辑
     * @param isEnable
     */
    private void setEnabled(boolean isEnable){
        // Only IP, mask and gateway are toggled, so the DNS field stays editable in both modes.
        if(isEnable){
            etIp.setEnabled(true);
            etMask.setEnabled(true);
            etGateway.setEnabled(true);
        }else {
            etIp.setEnabled(false);
            etMask.setEnabled(false);
            etGateway.setEnabled(false);
        }
    }

    @Override
    protected void save(){
        super.save();

        String dns = etPriDNS.getText().toString();

        boolean flag = false;

        // An empty default means input without a comma leaves the secondary DNS empty.
        String[] ssids = new String[0];
        // Accepts either an ASCII comma or a full-width comma; the ASCII one is checked first and
        // wins if both appear.
        if(dns.contains(",")){
            ssids = dns.split(",");
            flag = true;
        }else if(dns.contains("，")){
            ssids = dns.split("，");
            flag = true;
        }

        if(flag){
            if(ssids.length > 0){
                mIp.DNS_PrimaryDNS = ssids[0];
            }else {
                mIp.DNS_PrimaryDNS = "";
            }
        }else {
            mIp.DNS_PrimaryDNS = dns;
        }

        if(ssids.length > 1){
            mIp.DNS_SecondaryDNS = ssids[1];
        }else {
            mIp.DNS_SecondaryDNS = "";
        }

        // Position 1 (fixed) disables DHCP; any other position, including 0 or none selected,
        // enables it.
        if(spIpType.getSelectedItemPosition() == 1){
            mIp.DHCP_Enable = "false";
        }else {
            mIp.DHCP_Enable = "true";
        }

        saveCMD();
    }
}

/*
 * Extends AIOTDeviceTimeCGIFragment by showing an NTP switch that controls the NTP settings block,
 * the time zone row and ntp.Enable. The base class calls the overridden hooks. The zone-change tip
 * dialog is turned off and hideTimeMode does nothing. The manual time option is allowed only while
 * NTP is disabled, and the NTP config is sent as a raw "PUT /System/NTP" request through cmd902.
 */
package com.velleno.p6slite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.component.SwitchView;

public class LowPowerDeviceTimeCGIFragment  extends AIOTDeviceTimeCGIFragment {

    private SwitchView sv_ntp;
    private LinearLayout layoutNTPOthers;

    @Override
    protected View initView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(mInflater, container, savedInstanceState);
        sv_ntp = view.findViewById(R.id.sv_ntp);
        sv_ntp.setVisibility(View.VISIBLE);
        layoutNTPOthers = view.findViewById(R.id.dev_ntp_others_layout);

        return view;
    }

    @Override
    protected void initData() {
        super.initData();

        // Turning the switch on shows the NTP settings and, unless audioTypeClick is 0, the zone
        // row; turning it off hides both.
        sv_ntp.setOnCheckedChangeListener((sbutton, b) -> {
            if(b){
                layoutNTPOthers.setVisibility(View.VISIBLE);
                if (audioTypeClick != 0)
                    layoutZone.setVisibility(View.VISIBLE);
            }else {
                layoutNTPOthers.setVisibility(View.GONE);
                layoutZone.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected boolean isShowZoneTipsDialog(String preZone, String nowZone){
        return false;
    }

    /**
     * Copies the switch state into ntp.Enable as the strings "true" or "false", which putNtp then
     * serialises.
     */
    @Override
    protected void setType2Ntp() {
        if(sv_ntp.isChecked()){
            ntp.Enable = "true";
        }else {
            ntp.Enable = "false";
        }
    }

    /**
     * Returns false after showing the manual-time layout only when NTP is explicitly "false"; if
     * NTP is enabled or not loaded it shows a tip and returns true.
     */
    @Override
    protected boolean audioTypeClick1() {
        if (ntp != null && "false".equals(ntp.Enable)) {
            layoutSystemTime.setVisibility(View.GONE);
            layoutZone.setVisibility(View.VISIBLE);
            layoutTime.setVisibility(View.VISIBLE);
            layoutNtp.setVisibility(View.GONE);
            // 手动同步
            layoutShowMode.setVisibility(View.VISIBLE);
            btnApply.setText(getString(R.string.save));
            return false;
        } else {
            ToastUtil.showToast(mActivity, getString(R.string.time_manual_tip));
        }
        return true;
    }

    @Override
    protected void audioTypeClick2(){
        if (ntp != null) {
            if ("false".equals(ntp.Enable)) {
                layoutZone .setVisibility(View.GONE);
            }else {
                layoutZone .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any Enable value other than "false" counts as enabled. When NTP is off, the zone row is
     * hidden only if audioTypeClick is 2.
     */
    @Override
    protected void setNtpVis() {
        if ("false".equals(ntp.Enable)){
            sv_ntp.setChecked(false);
            layoutNTPOthers.setVisibility(View.GONE);
            if (audioTypeClick == 2) layoutZone .setVisibility(View.GONE);
        }else {
            sv_ntp.setChecked(true);
            layoutNTPOthers.setVisibility(View.VISIBLE);
            if (audioTypeClick != 0) layoutZone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideTimeMode(){}

    @Override
    protected void putNtp() {
        String ntpXmls = PutXMLString.getTimeNTPXml(ntp);
        // Builds a request line, a blank CRLF line and then the NTP XML body, so the device
        // receives it as a PUT to /System/NTP.
        String fixXml = "PUT /System/NTP\r\n\r\n" + ntpXmls;
        DevicesManage.getInstance().cmd902(dev.getDid(), fixXml, "");
    }

}

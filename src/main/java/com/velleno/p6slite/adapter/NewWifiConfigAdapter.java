/*
 * Shows Wi-Fi scan results in a ListView-style adapter. Each row shows one ScanResult's SSID and a
 * signal icon chosen from its level. A ViewHolder is stored as the row's tag, so child views are
 * looked up only when a row is first inflated.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

public class NewWifiConfigAdapter extends BaseAdapter {
    /**
     * Scan results that back the rows; this may be null, and then getCount reports no rows.
     */
    private List<ScanResult> APListVOs;
    private LayoutInflater mInfalter;
    private Context context;

    public NewWifiConfigAdapter(Context context, List<ScanResult> aPListVOList) {
        this.context = context;
        this.APListVOs = aPListVOList;
        mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (APListVOs == null) {
            return 0;
        } else {
            return APListVOs.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return APListVOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        ImageView wifiSignal;
        TextView wifName;
        TextView currentDeviceAp;
        ImageView wifiSelect;
        TextView saveWifiPassword;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means no row is available for reuse, so a row is inflated and its
        // child views are cached in a holder tagged onto it. Later calls read that tag instead of
        // calling findViewById again.
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_ap_wifi_info, null);
            vh = new ViewHolder();
            vh.wifiSignal = (ImageView) convertView.findViewById(R.id.iv_wifiSignal);
            vh.wifName = (TextView) convertView.findViewById(R.id.tv_wifiName);
            vh.currentDeviceAp = (TextView) convertView.findViewById(R.id.current_device_ap_wifi);
            vh.wifiSelect = (ImageView) convertView.findViewById(R.id.iv_wifiSelect);
            vh.saveWifiPassword = (TextView) convertView.findViewById(R.id.tv_ap_wif);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ScanResult aPListVO = APListVOs.get(position);
        vh.wifName.setText(aPListVO.SSID);

        int level = aPListVO.level;
        // The level picks one of four icons by threshold: 90 to 100 gives lock01, otherwise 80 and
        // up gives lock02, 70 and up gives lock03, and anything lower gives lock04. For example, a
        // level of 85 shows lock02.
        if (level >= 90 && level <= 100) {
            vh.wifiSignal.setImageResource(R.drawable.ic_wifi_lock01);
        } else if (level >= 80) {
            vh.wifiSignal.setImageResource(R.drawable.ic_wifi_lock02);
        } else if (level >= 70) {
            vh.wifiSignal.setImageResource(R.drawable.ic_wifi_lock03);
        } else {
            vh.wifiSignal.setImageResource(R.drawable.ic_wifi_lock04);
        }

        // The current-device label is hidden on every bind, so a reused row never keeps it
        // visible.
        UIUtils.setVisibility(vh.currentDeviceAp, false);

        return convertView;
    }
}

/*
 * Supplies a list view with one row per access point, showing each entry's SSID and a signal icon
 * chosen from its signal value. getCount treats a null list as empty, while getItem and getView
 * index the list directly. Each row view keeps a ViewHolder in its tag, so child views are looked
 * up only when the row is first inflated.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.APListVO;
import com.velleno.p6slite.R;

import java.util.List;

/**
 * WIFI 设置，WIFI信息适配器
 */
public class WifiConfigAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater mInfalter;

    /**
     * Kept as the caller's own list, not a copy, so changes to it show up the next time rows are
     * bound.
     */
    private List<APListVO> APListVOs;

    public WifiConfigAdapter(Context context, List<APListVO> APListVOs) {
        this.context = context;
        this.APListVOs = APListVOs;
        this.mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // stored in the tag. Otherwise the tag is read back, so it must always be a ViewHolder.
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_wifi_info, null);

            viewHolder = new ViewHolder();
            viewHolder.wifiSignal = convertView.findViewById(R.id.iv_wifiSignal);
            viewHolder.wifName = convertView.findViewById(R.id.tv_wifiName);
            viewHolder.wifiSelect = convertView.findViewById(R.id.iv_wifiSelect);
            viewHolder.saveWifiPassword = convertView.findViewById(R.id.tv_ap_wif);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        APListVO apListVO = APListVOs.get(position);
        viewHolder.wifName.setText(apListVO.getSsid());
        // signal strength as a percentage, mapped to one of four icons
        int signal = Integer.parseInt(apListVO.getSignal());
        // Thresholds are inclusive lower bounds checked from the top: 75 gives wifi01, 60 gives
        // wifi02, 25 gives wifi03 and 24 gives wifi04. A signal string that is not an integer
        // makes parseInt throw NumberFormatException.
        if (signal >= 75) {
            viewHolder.wifiSignal.setImageResource(R.drawable.wifi01);
        } else if (signal >= 50) {
            viewHolder.wifiSignal.setImageResource(R.drawable.wifi02);
        } else if (signal >= 25) {
            viewHolder.wifiSignal.setImageResource(R.drawable.wifi03);
        } else {
            viewHolder.wifiSignal.setImageResource(R.drawable.wifi04);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView wifiSignal;
        TextView wifName;
        ImageView wifiSelect;
        TextView saveWifiPassword;
    }
}

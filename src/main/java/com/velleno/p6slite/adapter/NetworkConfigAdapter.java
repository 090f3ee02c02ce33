/*
 * Supplies ListView rows for scanned Wi-Fi access points, reusing each row's ViewHolder through
 * the view tag. Each row shows the SSID, one of four signal icons by strength, a check mark when
 * selected and a saved-password label when one is stored.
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

public class NetworkConfigAdapter extends BaseAdapter {

    private List<APListVO> APListVOs;
    private Context context;
    private LayoutInflater mInfalter;

    public NetworkConfigAdapter(Context context,
                                List<APListVO> APListVOs) {
        this.context = context;
        this.APListVOs = APListVOs;
        mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView, which have no null check, are not
        // asked for any.
        if (APListVOs == null) {
            return 0;
        }
        return APListVOs.size();
    }

    @Override
    public Object getItem(int position) {
        return APListVOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches child views only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_network_config_info, null);
            holder = new ViewHolder();
            holder.wifiSignal = (ImageView) convertView.findViewById(R.id.iv_wifiSignal);
            holder.wifName = (TextView) convertView.findViewById(R.id.tv_wifiName);
            holder.wifiSelect=(ImageView) convertView.findViewById(R.id.iv_wifiSelect);
            holder.saveWifiPassword=(TextView)convertView.findViewById(R.id.tv_ap_wif);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        APListVO APListVO = APListVOs.get(position);
        holder.wifName.setText(APListVO.getSsid());
        // Signal must parse as an integer or NumberFormatException is thrown. Buckets are 75 and
        // up, 50 to 74, 25 to 49 and below 25, so "60" picks wifi02 and a negative value picks
        // wifi04.
        int signal = Integer.parseInt(APListVO.getSignal());
        if (signal >= 75) {
            holder.wifiSignal.setImageResource(R.drawable.wifi01);
        } else if (signal >= 50) {
            holder.wifiSignal.setImageResource(R.drawable.wifi02);
        } else if (signal >= 25) {
            holder.wifiSignal.setImageResource(R.drawable.wifi03);
        } else {
            holder.wifiSignal.setImageResource(R.drawable.wifi04);
        }
        if(APListVO.isSelected()){
            holder.wifiSelect.setVisibility(View.VISIBLE);
        }else{
            holder.wifiSelect.setVisibility(View.GONE);
        }
        if(APListVO.isSavePassword()){
            holder.saveWifiPassword.setVisibility(View.VISIBLE);
        }else{
            holder.saveWifiPassword.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView wifiSignal;
        ImageView wifiSelect;
        TextView wifName;
        TextView saveWifiPassword;
    }

}

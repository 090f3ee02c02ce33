/*
 * Fills a ListView with channel rows built from ChannelDetailsInfo, and keeps each row's child
 * views in a tag holder for reuse. A row whose status is empty or free is drawn in a muted
 * disabled style with its details panel hidden. Any other status shows the IP, the first part of
 * the DID, a protocol label, and a connection message whose text and color come from the status
 * string. The rows come from a public list field that setList replaces, and getView reads it by
 * position each time the ListView asks for a row.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ChannelDetailsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannalAdapter extends BaseAdapter {
    /**
     * Starts as a synchronized empty list. setList swaps in the caller's list as given, so that
     * synchronized wrapper applies only to this initial list.
     */
    public List<ChannelDetailsInfo> channalList = Collections
            .synchronizedList(new ArrayList<ChannelDetailsInfo>());
    protected LayoutInflater mInflater;
    protected Context mContext;
    private boolean isEdit = false;
    private List<String> mSelectedImg = new ArrayList<String>();

    public ChannalAdapter(Context c) {
        mInflater = LayoutInflater.from(c);
        mContext = c;
    }
    /**
     * Replaces the list without notifying the ListView, which keeps showing its old rows until
     * notifyDataSetChanged is called.
     */
    public void setList(List<ChannelDetailsInfo> channalList) {
        this.channalList = channalList;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so setList(null) leaves zero rows.
        return channalList == null ? 0 : channalList.size();
    }

    @Override
    public Object getItem(int position) {
        return channalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChannelDetailsInfo device = channalList.get(position);
        ViewHolder vh;
        // A new row inflates its layout and looks up its views once, then keeps them in the tag,
        // so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_chanel, null);
            vh = new ViewHolder();
            vh.tv_channel = (TextView) convertView
                    .findViewById(R.id.tv_channel);
            vh.tv_channel_connect = (TextView) convertView
                    .findViewById(R.id.tv_channel_connect);

            vh.tv_channel_did = (TextView) convertView
                    .findViewById(R.id.tv_channel_did);
            vh.tv_channel_status = (TextView) convertView
                    .findViewById(R.id.tv_channel_status);
            vh.tv_channel_ip = (TextView) convertView
                    .findViewById(R.id.tv_channel_ip);
            vh.linear_details = (RelativeLayout) convertView
                    .findViewById(R.id.linear_details);
            vh.tv_channel_tips = (TextView) convertView
                    .findViewById(R.id.tv_channel_tips);
            vh.iv_dev_icon = (ImageView) convertView
                    .findViewById(R.id.iv_dev_icon);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Both branches set the icon, the tip color, the details visibility and the channel name
        // color. This is needed because a recycled row still shows the look of the channel it held
        // before.
        if (vh != null && device != null) {
            // A null or empty status and the literal "free" both count as an unused channel. The
            // IP, DID and protocol fields are left untouched here because the details panel is
            // hidden.
            if (TextUtils.isEmpty(device.getStatus())
                    || "free".equals(device.getStatus())) {
                vh.iv_dev_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tdlj_icon04));
                vh.tv_channel_tips.setTextColor(mContext.getResources().getColor(R.color.channel_free_text));
                vh.linear_details.setVisibility(View.GONE);
                vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_free_text));
                vh.tv_channel_connect.setText(mContext.getString(R.string.channel_status_disabled));
                vh.tv_channel.setTextColor(mContext.getResources().getColor(R.color.channel_free_text));
                vh.tv_channel.setText(device.getChannelID());
            } else {
                vh.iv_dev_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tdlj_icon05));
                vh.tv_channel_tips.setTextColor(mContext.getResources().getColor(R.color.black));
                vh.linear_details.setVisibility(View.VISIBLE);
                vh.tv_channel.setTextColor(mContext.getResources().getColor(R.color.black));
                vh.tv_channel.setText(device.getChannelID());
                vh.tv_channel_ip.setText(device.getIP());
                // Only the part before the first comma is shown. For example, a DID of ABC,DEF
                // shows ABC. An empty DID, or one that starts with a comma, gives an empty first
                // part and shows the unknown text.
                String[] arraysDID = device.getDID().split(",");

                if (TextUtils.isEmpty(arraysDID[0])) {
                    vh.tv_channel_did.setText(mContext.getString(R.string.unknown));
                } else {
                    vh.tv_channel_did.setText(arraysDID[0]);
                }

                // Protocol codes arrive as strings. Two known codes map to fixed labels, and any
                // other code shows the unknown text.
                switch (device.getProtocolType()) {
                    case "3":
                        vh.tv_channel_status.setText("P6S");
                        break;
                    case "6":
                        vh.tv_channel_status.setText("ONVIF");
                        break;
                    default:
                        vh.tv_channel_status.setText(mContext.getString(R.string.unknown));
                        break;
                }

                // Status strings must match exactly, including spelling and case. Each case sets
                // both the text and the color: "connect success" uses the connected color, "weak
                // password" uses the warning color, and every other case uses the offline color.
                // "other error" reuses the disconnected text, and any status not listed falls
                // through to the default message.
                switch (device.getStatus()) {
                    case "disconnected":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.setting_disconnected));
                        break;
                    case "connectting":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.channel_status_connecting));
                        break;
                    case "connect success":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.connect_text));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.setting_connection_succeeded));
                        break;
                    case "weak password":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.warning));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.weak_password));
                        break;
                    case "communicate error":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.setting_communication_error));
                        break;
                    case "login failed":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.user_pwd_error));
                        break;
                    case "ip same":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.push_IP_Conflict));
                        break;
                    case "connect limit":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.setting_network_limitation));
                        break;
                    case "network disconnect":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.network_disconnect));
                        break;
                    case "connect fail weak password":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.connect_fail_weak_password));
                        break;
                    case "get config error":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.channel_status_get_config_failed));
                        break;
                    case "other error":
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.setting_disconnected));
                        break;
                    default:
                        vh.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        vh.tv_channel_connect.setText(mContext.getString(R.string.tips_wifi_disconnect));
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views, so getView looks each one up only once per inflated row.
     */
    protected class ViewHolder {
        TextView tv_channel;
        TextView tv_channel_connect;
        TextView tv_channel_did;
        TextView tv_channel_status;
        TextView tv_channel_ip;
        RelativeLayout linear_details;
        TextView tv_channel_tips;
        ImageView iv_dev_icon;

        TextView tv_did_tips;
        TextView tv_ip_tips;
        TextView tv_status_tips;
    }
}

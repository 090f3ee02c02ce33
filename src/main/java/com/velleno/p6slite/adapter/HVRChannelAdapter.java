/*
 * Renders each channel of a recorder in a ListView row, reusing the list, inflater and context
 * held by ChannalAdapter and overriding only getView. The row's look is chosen from the channel's
 * status string. Empty or free marks an unused channel, analog marks a coaxial camera, and
 * anything else is treated as a network camera whose protocol and connection state are spelled
 * out. Rows are recycled through the view tag, so the network and analog branches set the
 * visibility of the detail views they use.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ChannelDetailsInfo;

public class HVRChannelAdapter extends ChannalAdapter {
    public HVRChannelAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // channalList is the parent adapter's list, so changes made to it there are what this row
        // reads.
        ChannelDetailsInfo mChannelDetailsInfo = channalList.get(position);
        ViewHolder holder;
        // A new row is inflated only when ListView offers no recycled one; its views are looked up
        // once and kept in the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listview_chanel, null);
            holder = new ViewHolder();
            holder.tv_channel = (TextView) convertView.findViewById(R.id.tv_channel);
            holder.tv_channel_connect = (TextView) convertView.findViewById(R.id.tv_channel_connect);
            holder.tv_channel_did = (TextView) convertView.findViewById(R.id.tv_channel_did);
            holder.tv_channel_status = (TextView) convertView.findViewById(R.id.tv_channel_status);
            holder.tv_channel_ip = (TextView) convertView.findViewById(R.id.tv_channel_ip);
            holder.linear_details = (RelativeLayout) convertView.findViewById(R.id.linear_details);
            holder.tv_channel_tips = (TextView) convertView.findViewById(R.id.tv_channel_tips);
            holder.iv_dev_icon = (ImageView) convertView.findViewById(R.id.iv_dev_icon);
            holder.tv_did_tips = (TextView) convertView.findViewById(R.id.tv_did_tips);
            holder.tv_status_tips = (TextView) convertView.findViewById(R.id.tv_status_tips);
            holder.tv_ip_tips = (TextView) convertView.findViewById(R.id.tv_ip_tips);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null channel entry leaves the row as it was inflated or last bound.
        if (holder != null && mChannelDetailsInfo != null) {
            // In this adapter the label beside the device field reads as the type, and that field
            // then shows coaxial or network rather than an id.
            holder.tv_did_tips.setText(mContext.getString(R.string.type));
            // A missing status counts as free, so a channel with no reported status is shown as
            // disabled, with its details hidden and only the channel id and disabled text in the
            // free colour.
            if (TextUtils.isEmpty(mChannelDetailsInfo.getStatus()) || "free".equals(mChannelDetailsInfo.getStatus())) {
                holder.iv_dev_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tdlj_icon04));
                holder.tv_channel_tips.setTextColor(mContext.getResources().getColor(R.color.channel_free_text));
                holder.linear_details.setVisibility(View.GONE);
                holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_free_text));
                holder.tv_channel_connect.setText(mContext.getString(R.string.channel_status_disabled));
                holder.tv_channel.setTextColor(mContext.getResources().getColor(R.color.channel_free_text));
                holder.tv_channel.setText(mChannelDetailsInfo.getChannelID());
            } else if ("analog".equals(mChannelDetailsInfo.getStatus())) {//同轴线通道
                holder.iv_dev_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tdlj_icon05));
                holder.tv_channel_tips.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.linear_details.setVisibility(View.VISIBLE);
                holder.tv_channel_connect.setVisibility(View.GONE);
                holder.tv_channel_did.setText(mContext.getString(R.string.coaxial));
                holder.tv_ip_tips.setVisibility(View.GONE);
                holder.tv_status_tips.setVisibility(View.GONE);
                holder.tv_channel_status.setVisibility(View.GONE);
                holder.tv_channel_ip.setVisibility(View.GONE);
                holder.tv_channel.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.tv_channel.setText(mChannelDetailsInfo.getChannelID());
            } else {
                holder.iv_dev_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tdlj_icon05));
                holder.tv_channel_tips.setTextColor(mContext.getResources().getColor(R.color.black));
                // These visibility calls undo what the analog branch hides, since the recycled row
                // may last have shown a coaxial channel.
                holder.linear_details.setVisibility(View.VISIBLE);
                holder.tv_ip_tips.setVisibility(View.VISIBLE);
                holder.tv_status_tips.setVisibility(View.VISIBLE);
                holder.tv_channel_status.setVisibility(View.VISIBLE);
                holder.tv_channel_ip.setVisibility(View.VISIBLE);
                holder.tv_channel.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.tv_channel.setText(mChannelDetailsInfo.getChannelID());
                holder.tv_channel_ip.setText(mChannelDetailsInfo.getIP());
                holder.tv_channel_did.setText(mContext.getString(R.string.network));
                holder.tv_channel_connect.setVisibility(View.VISIBLE);
                // The protocol code is matched as text: 3 shows P6S, 6 shows ONVIF, and any other
                // code shows the unknown string.
                switch (mChannelDetailsInfo.getProtocolType()) {
                    case "3":
                        holder.tv_channel_status.setText("P6S");
                        break;
                    case "6":
                        holder.tv_channel_status.setText("ONVIF");
                        break;
                    default:
                        holder.tv_channel_status.setText(mContext.getString(R.string.unknown));
                        break;
                }

                // Each known status string maps to its own message; only connect success uses the
                // connected colour, and every failure or in-progress state uses the offline
                // colour. Matching is exact and case-sensitive, so for example Connect Success
                // falls to the default.
                switch (mChannelDetailsInfo.getStatus()) {
                    case "connect success":
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.connect_text));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.setting_connection_succeeded));
                        break;
                    case "ip same":
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.push_IP_Conflict));
                        break;
                    // Both a plain disconnect and an unspecified error show the same disconnected
                    // message.
                    case "disconnected":
                    case "other error":
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.setting_disconnected));
                        break;
                    case "login failed":
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.user_pwd_error));
                        break;
                    case "communicate error":
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.setting_communication_error));
                        break;
                    case "connect limit":
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.setting_network_limitation));
                        break;
                    case "connectting":
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.channel_status_connecting));
                        break;
                    case "network disconnect":
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.network_disconnect));
                        break;
                    case "get config error":
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.channel_status_get_config_failed));
                        break;
                    // Any status not listed above, including one that differs only in spacing,
                    // shows the wifi-disconnect tip in the offline colour.
                    default:
                        holder.tv_channel_connect.setTextColor(mContext.getResources().getColor(R.color.channel_offline));
                        holder.tv_channel_connect.setText(mContext.getString(R.string.tips_wifi_disconnect));
                        break;
                }
            }
        }
        // The returned row is the recycled convertView when one was passed in, so ListView can
        // reuse it for other positions.
        return convertView;
    }
}

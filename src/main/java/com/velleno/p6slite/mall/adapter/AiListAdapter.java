/*
 * Lists devices for AI algorithm management in one of two modes chosen by isOpen: devices that
 * have an opened algorithm, or bare device IDs that do not. setList fills both backing lists, and
 * setOpen picks which one getItemCount and onBindViewHolder read. Neither setter notifies
 * RecyclerView, so the caller must refresh the adapter after changing data or mode. Device
 * nicknames, mac and status are looked up from the FList singleton by device ID at bind time, and
 * row taps are routed to an OnObsListClickListener.
 */
package com.velleno.p6slite.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.model.DeviceAlgo;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class AiListAdapter extends RecyclerView.Adapter<AiListAdapter.ViewHodler> {
    /**
     * Rows for open mode; each bean supplies the device ID used for lookup and display.
     */
    private List<DeviceAlgo.OpenListBean> mOpenList = new ArrayList<>();
    /**
     * Rows for the other mode, held as plain device ID strings.
     */
    private List<String> mNotOpenList = new ArrayList<>();
    /**
     * true shows mOpenList, false shows mNotOpenList; the adapter starts in open mode.
     */
    private boolean isOpen = true;
    private OnObsListClickListener listener = null;
    private LayoutInflater inflater;
    private Context mContext;

    public AiListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnObsListClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the contents of both lists in place. A null list in the bean leaves that side empty
     * instead of failing.
     */
    public void setList(DeviceAlgo.DataBean dataBean) {
        mOpenList.clear();
        mNotOpenList.clear();
        if (dataBean.openList != null) {
            mOpenList.addAll(dataBean.openList);
        }
        if (dataBean.noOpenList != null) {
            mNotOpenList.addAll(dataBean.noOpenList);
        }
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ai_list, parent, false);
        return new ViewHodler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHodler holder, final int position) {
        // Open mode hides every buy and expiry control and shows the message and settings row;
        // taps there hand the whole bean to the listener.
        if (isOpen) {
            final DeviceAlgo.OpenListBean data = mOpenList.get(position);
            DeviceInfo deviceInfo = FList.getInstance().getDevice(data.did);
            if (deviceInfo != null) {
                // The name is written only when the device is known and has a nickname; otherwise
                // the view keeps the text it already had.
                if (!TextUtils.isEmpty(deviceInfo.nickName)) holder.tvName.setText(deviceInfo.nickName);
            }
            holder.tvBuyObs.setVisibility(View.GONE);
            holder.tvDid.setText(data.did);
            holder.ivBuyNow.setVisibility(View.GONE);
            holder.tvExpired.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);
            holder.liner_show_set.setVisibility(View.VISIBLE);
            holder.line_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickMessage(data);
                }
            });
            holder.linear_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickSet(data);
                }
            });
        } else {
            // Not-open mode hides the settings row and shows a buy button whose look and behaviour
            // depend on the device's state.
            final String did = mNotOpenList.get(position);
            DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
            if (deviceInfo != null) {
                if (!TextUtils.isEmpty(deviceInfo.nickName)) holder.tvName.setText(deviceInfo.nickName);
            }
            DeviceInfo device = FList.getInstance().getDevice(did);
            holder.tvExpired.setVisibility(View.GONE);
            holder.tvBuyObs.setVisibility(View.VISIBLE);
            holder.tvBuyObs.setText(mContext.getString(R.string.buying_algorithm));
            holder.tvDid.setText(did);
            holder.tvStatus.setVisibility(View.GONE);
            holder.liner_show_set.setVisibility(View.GONE);
            holder.ivBuyNow.setVisibility(View.GONE);
            // Enabled style when the device is known and has either a non-empty mac or status 1;
            // for example, a device with an empty mac but status 1 is still enabled.
            if (device != null && (!TextUtils.isEmpty(device.mac) || device.getStatus() == 1)) {
                holder.tvBuyObs.setBackground(mContext.getResources().getDrawable(R.drawable.bg_bug_obs));
                holder.tvBuyObs.setTextColor(mContext.getResources().getColor(R.color.get_code));
                holder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onClickBuyAi(did);
                    }
                });
            } else if (device == null || TextUtils.isEmpty(device.mac)) {
                holder.tvBuyObs.setBackground(mContext.getResources().getDrawable(R.drawable.bg_buy_obs_offline));
                holder.tvBuyObs.setTextColor(mContext.getResources().getColor(R.color.timeline_lighter_grey));
                holder.tvBuyObs.setOnClickListener(null);
            }

            holder.rl_obs_plan.setOnClickListener(null);
            // The plan area stays tappable whatever the device state and reports the device ID.
            holder.rl_obs_plan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickBuyPlan(did);
                }
            });

        }


    }

    @Override
    public int getItemCount() {
        // The count follows the current mode, so switching mode without notifying leaves
        // RecyclerView with a count for the wrong list.
        return isOpen ? mOpenList.size() : mNotOpenList.size();
    }

    public class ViewHodler extends RecyclerView.ViewHolder {
        TextView tvDid, tvName, tvStatus, tvBuyObs, tvExpired;
        LinearLayout line_message, linear_set, liner_show_set;
        RelativeLayout rl_obs_plan;
        ImageView ivBuyNow;

        public ViewHodler(View itemView) {
            super(itemView);

            tvDid = itemView.findViewById(R.id.tv_did);
            tvName = itemView.findViewById(R.id.tv_dev_name);
            tvStatus = itemView.findViewById(R.id.tv_obs_type);
            tvBuyObs = itemView.findViewById(R.id.tv_buy_obs);
            line_message = itemView.findViewById(R.id.line_message);
            linear_set = itemView.findViewById(R.id.linear_set);
            liner_show_set = itemView.findViewById(R.id.liner_show_set);
            rl_obs_plan = itemView.findViewById(R.id.rl_obs_plan);
            tvExpired = itemView.findViewById(R.id.tv_obs_expired);
            ivBuyNow = itemView.findViewById(R.id.iv_buy_obs);
        }
    }

    /**
     * Row callbacks: the buy actions receive only the device ID, while message and settings
     * receive the open-list bean.
     */
    public interface OnObsListClickListener {

        void onClickBuyAi(String did);

        void onClickBuyPlan(String did);

        void onClickMessage(DeviceAlgo.OpenListBean data);

        void onClickSet(DeviceAlgo.OpenListBean data);
    }
}

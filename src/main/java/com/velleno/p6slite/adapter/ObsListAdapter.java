/*
 * Lists devices by cloud-storage plan in one of two modes. setList splits the plans by type into
 * an open list (type below 164) and a not-open list, and setOpen picks which one supplies the rows
 * and the count. Open rows show the plan status, or an expiry note with a renew button for type
 * 162 or for type 163 when obsTime is under three; they also offer playback, settings and plan
 * actions. Not-open rows show only a buy button, which is enabled only when the device is found
 * and has a MAC or status 1. Taps go to OnObsListClickListener, and some also log cloud-service
 * events.
 */
package com.velleno.p6slite.adapter;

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
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.umeng.qtconfig.CloudServiceEventUtil;
import com.velleno.p6slite.utils.StringParseUtils;

import java.util.ArrayList;
import java.util.List;

public class ObsListAdapter extends RecyclerView.Adapter<ObsListAdapter.ViewHodler> {
    private Context mContext;
    private List<ObsPlanBean> mOpenList = new ArrayList<>();// 已经开通列表
    private List<ObsPlanBean> mNotOpenList = new ArrayList<>(); // 未开通列表

    private boolean isOpen = false; // 是否开通
    private OnObsListClickListener listener = null;

    private LayoutInflater inflater;

    public ObsListAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
    }

    public void setListener(OnObsListClickListener listener){
        this.listener = listener;
    }

    /**
     * Both lists are rebuilt from scratch. For example, types 162, 163 and 170 put the first two
     * in the open list and the last in the not-open list. No notify call is made here, so the rows
     * change only when the adapter is next refreshed.
     */
    public void setList(List<ObsPlanBean> mList) {
        mOpenList.clear();
        mNotOpenList.clear();
        for(ObsPlanBean bean : mList){
            if(bean.getType() < 164){
                mOpenList.add(bean);
            }else{
                mNotOpenList.add(bean);
            }
        }
    }

    /**
     * Switches which list backs both onBindViewHolder and getItemCount; like setList, it does not
     * notify.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建ViewHolder布局
        View view = inflater.inflate(R.layout.item_obs_list, parent, false);
        return new ViewHodler(view);
    }

    @Override
    public void onBindViewHolder(ViewHodler holder, final int position) {
        // A holder may be reused from either mode, so each branch sets the visibility of every
        // view it depends on.
        if (isOpen) {
            final ObsPlanBean bean = mOpenList.get(position);
            // The device is looked up by the plan's did and is passed to the analytics calls
            // below.
            final DeviceInfo dev = FList.getInstance().getDevice(bean.getDid());
            holder.tvBuyObs.setVisibility(View.GONE);
            holder.ivBuyNow.setVisibility(View.GONE);
            holder.tvExpired.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);
            holder.tvDid.setText(bean.getDid());
            holder.tvName.setText(bean.getName());
            // obsTime must be empty or an integer string, because anything else makes parseInt
            // throw. With type 163, obsTime "2" takes this branch, while "5" falls through to the
            // plain status text.
            if(bean.getType() == 162 ||
                    (bean.getType() == 163 && (TextUtils.isEmpty(bean.getObsTime())||
                            Integer.parseInt(bean.getObsTime()) < 3))){
                holder.tvExpired.setVisibility(View.VISIBLE);
                holder.tvExpired.setText(StringParseUtils.getObsStatus(mContext, bean.getType(),bean.getObsTime()));

                holder.ivBuyNow.setVisibility(View.VISIBLE);
                holder.tvBuyObs.setVisibility(View.VISIBLE);
                holder.tvBuyObs.setBackground(null);
                holder.tvBuyObs.setText(mContext.getString(R.string.renewal_obs_now));
                holder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            // Type 162 renews through onClickBuyObs; any other type that reaches
                            // this branch (type 163) goes to onClickBuyPlan.
                            if(bean.getType() == 162){
                                listener.onClickBuyObs(bean);
                            }else{
                                listener.onClickBuyPlan(bean);
                            }
                        }
                    }
                });
            }else{
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(StringParseUtils.getObsStatus(mContext,bean.getType(),bean.getObsTime()));
            }
            holder.liner_show_set.setVisibility(View.VISIBLE);
            holder.liner_playback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onClickPlayback(bean);
                    }
                }
            });
            holder.linear_configure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onClickConfigure(bean);
                        CloudServiceEventUtil.csCsActivatedSettingClkEvent(dev);
                    }
                }
            });
            holder.rl_obs_plan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onClickBuyPlan(bean);
                        // Events carry the 1-based card position, so the first card logs 1.
                        CloudServiceEventUtil.csCsActivatedClickEvent(dev,"设备卡片",position+1);
                    }
                }
            });
        } else {
            final ObsPlanBean bean = mNotOpenList.get(position);
            final DeviceInfo deviceInfo = FList.getInstance().getDevice(bean.getDid());
            holder.tvBuyObs.setVisibility(View.VISIBLE);
            holder.tvBuyObs.setText(mContext.getString(R.string.cloud_server_buy));
            holder.ivBuyNow.setVisibility(View.GONE);
            holder.tvExpired.setVisibility(View.GONE);
            holder.tvDid.setText(bean.getDid());
            holder.tvName.setText(bean.getName());
            holder.tvStatus.setVisibility(View.GONE);
            holder.liner_show_set.setVisibility(View.GONE);
            // The buy button is greyed out and gets no click action when the device is not found,
            // or when its mac is empty and its status is not 1. For example, a known device with
            // an empty mac and status 0 is disabled.
            if(deviceInfo == null || (TextUtils.isEmpty(deviceInfo.mac) && deviceInfo.getStatus() != 1)){
                holder.tvBuyObs.setBackground(mContext.getResources().getDrawable(R.drawable.bg_buy_obs_offline));
                holder.tvBuyObs.setTextColor(mContext.getResources().getColor(R.color.timeline_lighter_grey));
                holder.tvBuyObs.setOnClickListener(null);
            }else{
                holder.tvBuyObs.setBackground(mContext.getResources().getDrawable(R.drawable.bg_bug_obs));
                holder.tvBuyObs.setTextColor(mContext.getResources().getColor(R.color.get_code));
                holder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            CloudServiceEventUtil.csCsUnactivatedClickEvent(deviceInfo,"购买套餐",position+1);
                            listener.onClickBuyObs(bean);
                        }
                    }
                });
            }
            // Cleared because a holder reused from an open row would otherwise keep that row's
            // plan click action.
            holder.rl_obs_plan.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return isOpen ? mOpenList.size() : mNotOpenList.size();
    }

    public class ViewHodler extends RecyclerView.ViewHolder {
        TextView tvDid;
        TextView tvName;
        TextView tvStatus;
        TextView tvBuyObs;
        ImageView ivBuyNow;
        TextView tvExpired;
        LinearLayout liner_playback; // 回看
        LinearLayout linear_configure; // 云服务设置
        LinearLayout liner_show_set;
        RelativeLayout rl_obs_plan;

        public ViewHodler(View itemView) {
            super(itemView);
            tvDid = (TextView) itemView.findViewById(R.id.tv_did);
            tvName = (TextView) itemView.findViewById(R.id.tv_dev_name);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_obs_type);
            tvBuyObs = (TextView) itemView.findViewById(R.id.tv_buy_obs);
            ivBuyNow = (ImageView) itemView.findViewById(R.id.iv_buy_obs);
            tvExpired = (TextView) itemView.findViewById(R.id.tv_obs_expired);
            liner_playback = (LinearLayout) itemView.findViewById(R.id.line_playback);
            linear_configure = (LinearLayout) itemView.findViewById(R.id.linear_configure);
            liner_show_set = (LinearLayout) itemView.findViewById(R.id.liner_show_set);
            rl_obs_plan = (RelativeLayout)itemView.findViewById(R.id.rl_obs_plan);

        }
    }

    /**
     * onClickBuyObs handles buying and type-162 renewals; onClickBuyPlan handles plan-card taps
     * and all other renewals.
     */
    public interface OnObsListClickListener{
        void onClickBuyObs(ObsPlanBean bean);
        void onClickConfigure(ObsPlanBean bean);
        void onClickPlayback(ObsPlanBean bean);
        void onClickBuyPlan(ObsPlanBean bean);
    }
}

/*
 * Shows cloud-service plans per device in one of two lists. setList splits incoming ObsPlanBean
 * items by type: types below 164 go to an opened list and the rest to a not-opened list. The
 * isOpen flag picks which list getItemCount and onBindViewHolder read. Opened rows show renewal or
 * status text, an optional AI tips label, an optional cloud report entry gated by the DID set, and
 * taps routed to OnObsListClickListener. Not-opened rows show a buy button styled by the device
 * record from FList. None of setList, setOpen or setCloudReportVisibleDids notifies the
 * RecyclerView, so callers must refresh it after changing them.
 */
package com.velleno.p6slite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.umeng.qtconfig.CloudServiceEventUtil;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.StringParseUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.ViewHodler> {
    /**
     * Rows with type below 164; bound only while isOpen is true.
     */
    private List<ObsPlanBean> mOpenList = new ArrayList<>();
    private List<ObsPlanBean> mNotOpenList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Selects which list drives the adapter, so changing it changes both getItemCount and the list
     * a position indexes.
     */
    private boolean isOpen = false;
    private OnObsListClickListener listener = null;
    private Context mContext;
    /**
     * DIDs whose opened rows show the cloud report entry; owned by the adapter and filled by
     * copying in setCloudReportVisibleDids.
     */
    private final Set<String> cloudReportVisibleDids = new HashSet<>();

    public MsgListAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnObsListClickListener listener){
        this.listener = listener;
    }

    /**
     * Rebuilds both lists from scratch, so a second call replaces rather than appends. Order
     * within each list follows mList, e.g. types 162, 170, 163 give opened [162, 163] and
     * not-opened [170]. A null mList throws in the for-each.
     */
    public void setList(List<ObsPlanBean> mList){
        mOpenList.clear();
        mNotOpenList.clear();
        for (ObsPlanBean obsPlan : mList) {
            if (obsPlan.getType() < 164) {
                mOpenList.add(obsPlan);
            }else {
                mNotOpenList.add(obsPlan);
            }
        }
    }

    public void setOpen(boolean isOpen){
        this.isOpen = isOpen;
    }

    public boolean isOpen(){
        return isOpen;
    }

    /**
     * 显示云报告入口的 DID；传 {@code null} 或空表示不显示。
     */
    public void setCloudReportVisibleDids(Set<String> dids) {
        // Cleared first so DIDs from a previous call do not linger when the new set is null.
        cloudReportVisibleDids.clear();
        if (dids != null) {
            cloudReportVisibleDids.addAll(dids);
        }
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.item_msg_list,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler holder, @SuppressLint("RecyclerView") int position) {
        // Every visibility and listener is set in both branches because holders are reused across
        // rows and across switches of isOpen.
        if (isOpen) {
            ObsPlanBean obsPlan = mOpenList.get(position);
            holder.tvBuyObs.setVisibility(View.GONE);
            holder.ivBuyNow.setVisibility(View.GONE);
            holder.tvExpired.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);
            holder.tvDid.setText(obsPlan.getDid());
            holder.tvName.setText(obsPlan.getName());

            // 过期（已过期、本月到期）或者过期前3天，类型后面显示续费
            if (obsPlan.getType() == 162 || (obsPlan.getType() == 163
                    && (TextUtils.isEmpty(obsPlan.getObsTime()) || Integer.parseInt(obsPlan.getObsTime()) < 3))) {
                // Reached for type 162, or type 163 whose obsTime is empty or parses below 3, e.g.
                // "2". A non-numeric obsTime makes Integer.parseInt throw NumberFormatException
                // during binding.
                holder.tvExpired.setVisibility(View.VISIBLE);
                holder.tvExpired.setText(StringParseUtils.getObsStatus(mContext, obsPlan.getType(), obsPlan.getObsTime()));
                holder.ivBuyNow.setVisibility(View.VISIBLE);
                holder.tvBuyObs.setVisibility(View.VISIBLE);
                // Background is cleared here, while the not-opened branch sets a drawable on the
                // same recycled view.
                holder.tvBuyObs.setBackground(null);
                // The update wording needs all three: isDue equal to 1, a device isNVR does not
                // classify as NVR, and ObsServerApi.messageAi equal to 1. Any other case shows the
                // renewal text.
                if (obsPlan.getIsDue() == 1 && !isNVR(obsPlan.getDid()) && ObsServerApi.messageAi == 1) {
                    holder.tvBuyObs.setText(mContext.getString(R.string.update_now));
                } else {
                    holder.tvBuyObs.setText(mContext.getString(R.string.renewal_obs_now));
                }
                holder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Type 162 goes to onClickBuyObs and type 163 goes to onClickBuyPlan.
                            if (obsPlan.getType() == 162){
                                listener.onClickBuyObs(obsPlan);
                            }else {
                                listener.onClickBuyPlan(obsPlan);
                            }
                        }
                    }
                });
            }else {
                // Rows outside the renewal case show only the status text from StringParseUtils.
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(StringParseUtils.getObsStatus(mContext, obsPlan.getType(), obsPlan.getObsTime()));
            }
            // Fresh wrap-content params are built on each bind, so the top margin is 8dp only when
            // the AI tips label is visible and 0 otherwise, with no carry-over from a previous
            // row.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            if (ObsServerApi.messageAi == 1 && !isNVR(obsPlan.getDid()) && "cloudAi".equals(obsPlan.getMessageType())) {
                holder.tv_ai_push_tips.setVisibility(View.VISIBLE);
                layoutParams.topMargin = (int)BannerUtils.dp2px(8);
            }else {
                holder.tv_ai_push_tips.setVisibility(View.GONE);
                layoutParams.topMargin = 0;
            }
            holder.iv_message.setLayoutParams(layoutParams);

            // 云报告入口
            boolean showCloudGate = cloudReportVisibleDids.contains(obsPlan.getDid());
            holder.cloudMsgEnter.setVisibility(showCloudGate ? View.VISIBLE : View.GONE);
            // Cleared before the conditional set so a recycled holder never keeps a previous
            // device's report callback.
            holder.cloudMsgEnter.setOnClickListener(null);
            if (showCloudGate) {
                holder.cloudMsgEnter.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClickCloudDailyReport(obsPlan);
                    }
                });
            }

            holder.liner_show_set.setVisibility(View.VISIBLE);
            holder.line_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onClickMessage(obsPlan);
                    }
                }
            });

            holder.linear_configure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // The event label uses the same three-part test as the AI tips label, so
                        // it matches what the row displays.
                        CloudServiceEventUtil.csCmActivatedSettingClkEvent(
                                ObsServerApi.messageAi == 1 && !isNVR(obsPlan.getDid()) && "cloudAi".equals(obsPlan.getMessageType()) ? "云识" : "30天存储云消息",
                                FList.getInstance().getDevice(obsPlan.getDid()));
                        listener.onClickConfigure(obsPlan);
                    }
                }
            });

            // Reports the 1-based bind-time position to analytics before handing off to
            // onClickBuyPlan. The analytics call runs even when no listener is set.
            holder.rl_obs_plan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //埋点：管理页套餐卡片点击事件
                    CloudServiceEventUtil.csCmActivatedClkEvent(position+1,
                            ObsServerApi.messageAi == 1 && !isNVR(obsPlan.getDid()) && "cloudAi".equals(obsPlan.getMessageType()) ? "云识" : "30天存储云消息",
                            FList.getInstance().getDevice(obsPlan.getDid()));
                    if (listener != null){
                        listener.onClickBuyPlan(obsPlan);
                    }
                }
            });

        }else {
            ObsPlanBean obsPlan = mNotOpenList.get(position);
            // 未开通云服务显示购买中文字，灰 = 离线，绿=在线
            DeviceInfo dev = FList.getInstance().getDevice(obsPlan.getDid());
            holder.tvBuyObs.setVisibility(View.VISIBLE);
            holder.tvBuyObs.setText(mContext.getString(R.string.cloud_server_buy));
            holder.ivBuyNow.setVisibility(View.GONE);
            holder.tvExpired.setVisibility(View.GONE);
            holder.tvDid.setText(obsPlan.getDid());
            holder.tvName.setText(obsPlan.getName());
            holder.tvStatus.setVisibility(View.GONE);
            // Hides the cloud entry and settings row and clears the entry's listener, undoing what
            // an opened-mode bind may have set on this holder.
            holder.cloudMsgEnter.setVisibility(View.GONE);
            holder.cloudMsgEnter.setOnClickListener(null);
            holder.liner_show_set.setVisibility(View.GONE);

            // Counts the device as online when it is known and has a non-empty mac or status 1.
            // Only then does the buy button get the active style and a click handler.
            if (dev != null && (!TextUtils.isEmpty(dev.mac) || dev.getStatus() == 1)) {
                holder.tvBuyObs.setBackground(mContext.getResources().getDrawable(R.drawable.bg_bug_obs));
                holder.tvBuyObs.setTextColor(mContext.getResources().getColor(R.color.get_code));
                holder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            //埋点：购买按钮点击事件
                            CloudServiceEventUtil.csCmNoActivatedClkEvent(position+1, dev);
                            listener.onClickBuyObs(obsPlan);
                        }
                    }
                });
            } else if (dev == null || TextUtils.isEmpty(dev.mac)) {
                //离线
                holder.tvBuyObs.setBackground(mContext.getResources().getDrawable(R.drawable.bg_buy_obs_offline));
                holder.tvBuyObs.setTextColor(mContext.getResources().getColor(R.color.timeline_lighter_grey));
                // Reached when dev is null, or when mac is empty and status is not 1. The listener
                // is removed so a recycled button stays inert.
                holder.tvBuyObs.setOnClickListener(null);
            }

            // Card taps do nothing in not-opened mode.
            holder.rl_obs_plan.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the list selected by isOpen, matching the list onBindViewHolder indexes.
        return isOpen ?  mOpenList.size() : mNotOpenList.size();
    }

    /**
     * Caches the item_msg_list views once per inflated row so binding does no lookups.
     */
    public class ViewHodler extends RecyclerView.ViewHolder {
        TextView tvDid;
        TextView tvName;
        TextView tvStatus;
        TextView tvBuyObs;
        ImageView ivBuyNow;
        TextView tvExpired;
        LinearLayout line_message;
        LinearLayout linear_configure;
        LinearLayout liner_show_set;
        RelativeLayout rl_obs_plan;
        ImageView iv_message;
        TextView tv_ai_push_tips;
        LinearLayout cloudMsgEnter;

        public ViewHodler(@NonNull View itemView) {
            super(itemView);
            tvDid = itemView.findViewById(R.id.tv_did);
            tvName = itemView.findViewById(R.id.tv_dev_name);
            tvStatus = itemView.findViewById(R.id.tv_obs_type);
            tvBuyObs = itemView.findViewById(R.id.tv_buy_obs);
            ivBuyNow = itemView.findViewById(R.id.iv_buy_obs);
            tvExpired = itemView.findViewById(R.id.tv_obs_expired);
            line_message = itemView.findViewById(R.id.line_message);
            linear_configure = itemView.findViewById(R.id.linear_configure);
            liner_show_set = itemView.findViewById(R.id.liner_show_set);
            rl_obs_plan = itemView.findViewById(R.id.rl_obs_plan);
            iv_message = itemView.findViewById(R.id.iv_message);
            tv_ai_push_tips = itemView.findViewById(R.id.tv_ai_push_tips);
            cloudMsgEnter = itemView.findViewById(R.id.cloud_msg_enter);
        }
    }

    /**
     * Returns true only for a device found via FList.getInstance().getDevice with at least two
     * channels, whose dtype (or, failing that, Attr5 device type) contains NVR or NBD but not IPC,
     * ignoring case. For example, dtype "nvr8" with channelSize 4 gives true. "IPC-NVR" fails the
     * dtype test and falls through to the Attr5 check. A single-channel or unknown device is
     * always false.
     */
    public boolean isNVR(String did) {
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        if (deviceInfo != null) {
            final int channelSize = deviceInfo.channelSize;
            if (channelSize >= 2) {
                // 根据dtype判断
                if (deviceInfo.dtype != null) {
                    boolean isNvr = !deviceInfo.dtype.toUpperCase().contains("IPC") &&
                            (deviceInfo.dtype.toUpperCase().contains("NVR") || deviceInfo.dtype.toUpperCase().contains("NBD"));
                    if (isNvr) {
                        return true;
                    }
                }
                // 根据Attr5的devType判断
                String attr5DevType = deviceInfo.getAttr5DevType();
                if (attr5DevType != null) {
                    boolean isNvr = !attr5DevType.toUpperCase().contains("IPC") &&
                            (attr5DevType.toUpperCase().contains("NVR") || attr5DevType.toUpperCase().contains("NBD"));
                    if (isNvr) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Callbacks for row actions; each receives the bound ObsPlanBean, and every call site skips
     * the call when no listener is set.
     */
    public interface OnObsListClickListener{
        void onClickBuyObs(ObsPlanBean obsPlan);
        void onClickBuyPlan(ObsPlanBean obsPlan);
        void onClickConfigure(ObsPlanBean obsPlan);
        void onClickMessage(ObsPlanBean obsPlan);
        /** 点击云报告入口 */
        void onClickCloudDailyReport(ObsPlanBean obsPlan);
    }
}

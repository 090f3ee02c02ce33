/*
 * Builds a two-section list of device cloud-storage plans: not-activated devices (plan type 164 or
 * above) first, each with a buy button, then activated plans with their package name, status,
 * expiry and a renew or buy action. setList orders the beans and builds the combined list,
 * getItemViewType chooses the layout from the first section's size, and onBindViewHolder fills
 * each row and wires its button. Each tap first calls the OnObsListClickListener and then logs an
 * event through MeEventUtil that includes the device looked up by DID in FList. Status labels for
 * the log come from getObsStatus.
 */
package com.velleno.p6slite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.umeng.qtconfig.MeEventUtil;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemObsMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_A selects the not-activated layout for the first section; TYPE_B selects the message
     * variant of the activated layout for the second.
     */
    private static final int TYPE_A = 1;
    private static final int TYPE_B = 2;
    /**
     * mOpenList holds types below 164 with type 162 entries placed first; mNotOpenList holds types
     * 164 and above.
     */
    private List<ObsPlanBean> mOpenList = new ArrayList<>();
    private List<ObsPlanBean> mNotOpenList = new ArrayList<>();
    /**
     * Shown order: all mNotOpenList entries, then all mOpenList entries; every position in this
     * adapter indexes this list.
     */
    private List<ObsPlanBean> list = new ArrayList<>();
    private Context context;

    public SystemObsMsgAdapter(Context context) {
        super();
        this.context = context;
    }

    private SystemObsAdapter.OnItemClickListener mListener;

    public void setmOnItemClickListener(SystemObsAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Groups by type and keeps input order inside each group. Input types [163, 170, 162] give a
     * first section [170], a second section [162, 163] and the combined list [170, 162, 163].
     * mList must not be null, and the caller must notify the adapter afterwards.
     */
    public void setList(List<ObsPlanBean> mList) {
        mOpenList.clear();
        mNotOpenList.clear();
        List<ObsPlanBean> list1 = new ArrayList<>();
        List<ObsPlanBean> list2 = new ArrayList<>();
        list.clear();
        for (ObsPlanBean bean : mList) {
            if (bean.getType() < 164) {
                if (bean.getType() == 162) {
                    list1.add(bean);
                } else {
                    list2.add(bean);
                }
            } else {
                mNotOpenList.add(bean);
            }
        }
        mOpenList.addAll(list1);
        mOpenList.addAll(list2);
        list.addAll(mNotOpenList);
        list.addAll(mOpenList);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_A:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_obs_item_not_open, parent, false);
                return new TypeAViewHolder(view);
            case TYPE_B:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_obs_msg_item_open, parent, false);
                return new TypeBViewHolder(view);
            default:
                throw new IllegalArgumentException("Unknown view type");
        }
    }

    // 根据position来判定当前的Item布局是A还是B
    @Override
    public int getItemViewType(int position) {
        // A position inside the first section's range gets layout A and anything after it layout
        // B; with an empty first section every row uses layout B.
        if(mNotOpenList.size() > 0 && position < mNotOpenList.size()) {
            return TYPE_A;
        } else {
            return TYPE_B;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderNor, final int position) {
        final ObsPlanBean bean = list.get(position);
        if (bean == null)
            return;

        if (holderNor instanceof SystemObsMsgAdapter.TypeAViewHolder) {
            SystemObsMsgAdapter.TypeAViewHolder holder = (SystemObsMsgAdapter.TypeAViewHolder) holderNor;
            holder.tvDid.setText(bean.getDid());
            holder.tvName.setText(bean.getName());
            // The section title shows only on position 0 and is hidden otherwise, since recycled
            // holders keep their previous visibility.
            if (position == 0) {
                holder.tvTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }
            // Forwards the tap to onClickBuyObs first, then logs the not-activated status, the
            // buy-plan action, section code 1, the 1-based row and the device found by DID.
            holder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickBuyObs(bean);
                        MeEventUtil.myCloudMsgBtnClkEvent("未开通", "购买套餐", 1, position + 1, FList.getInstance().getDevice(bean.getDid()));
                    }
                }
            });
        } else {
            TypeBViewHolder holder = (TypeBViewHolder) holderNor;
            holder.tvName.setText(bean.getName());
            // The package name is written only when the bean carries a non-empty combo name.
            if (!TextUtils.isEmpty(bean.getComboName())) {
                holder.tvPackage.setText(bean.getComboName());
            }
            // The second section's title shows on its first row, at the index equal to the first
            // section's size.
            if (position == mNotOpenList.size()) {
                holder.tvTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }

            String package_status = "使用中";
            // Resets the validity row and button visibility so a recycled holder starts from the
            // same state before the branches below.
            holder.llValidity.setVisibility(View.GONE);
            holder.tvBuyObs.setVisibility(View.VISIBLE);
            // Covers type 162, and type 163 whose day count is missing or below 3; both get red
            // status text and the renew-now button.
            if (bean.getType() == 162 || (bean.getType() == 163 && (TextUtils.isEmpty(bean.getObsTime()) || Integer.parseInt(bean.getObsTime()) < 3))) {
                if (bean.getType() == 162){
                    holder.tvTime.setText(context.getString(R.string.obs_limit));
                    package_status = "已过期";
                }else{
                    holder.tvTime.setText(StringParseUtils.getObsStatus(context, bean.getType(), bean.getObsTime()));
                    // getObsStatus(163) falls through to the in-use label, so a nearly expired 163
                    // plan is logged as in use.
                    package_status = getObsStatus(bean.getType());
                }
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.color_ff5c55));
                holder.tvBuyObs.setText(context.getString(R.string.renewal_obs_now));
            }else if (bean.getType() == 161) {//续费中
                holder.tvBuyObs.setVisibility(View.GONE);
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.get_code));
                holder.tvTime.setText(StringParseUtils.getObsStatus(context, bean.getType(), bean.getObsTime()));
                package_status = getObsStatus(bean.getType());
            }else if (!TextUtils.isEmpty(bean.getObsTime()) && Integer.parseInt(bean.getObsTime()) > 0 || bean.getType() == 160) {//使用中
                holder.tvBuyObs.setText(context.getString(R.string.mine_37));
                String status = StringParseUtils.getObsStatus(context, bean.getType(), bean.getObsTime());
                // Type 160 shows only the status text; other types add the expiry date, today plus
                // obsTime days, and colour the day count in the status text.
                if (bean.getType() == 160) {
                    holder.tvTime.setText(status);
                    holder.tvTime.setTextColor(context.getResources().getColor(R.color.get_code));
                } else {
                    holder.llValidity.setVisibility(View.VISIBLE);
                    holder.tvValidity.setText(context.getString(R.string.mine_05) + TimeUtils.getDateAfterDays(Integer.parseInt(bean.getObsTime())));
                    SpannableString spannableString = new SpannableString(status);
                    // The coloured span begins at the placeholder's index in the template and
                    // spans obsTime's digit count; for obsTime "7" and a placeholder at index 4,
                    // only character 4 is coloured.
                    int start = context.getString(R.string.cloud_openstatus4_android).indexOf("%1$d");
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.get_code)), start, start + bean.getObsTime().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvTime.setText(spannableString);
                }
            }else {
                // Rows outside every branch still get a label from getObsStatus for the log.
                package_status = getObsStatus(bean.getType());
            }
            String finalPackage_status = package_status;
            // Type 162 goes to onClickBuyObs and every other type to onClickBuyPlan; the log then
            // records the status, button text, section code 2, the 1-based row within the second
            // section and the device. At position 4 with one first-section row the logged row is
            // 4.
            holder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (bean.getType() == 162){
                            listener.onClickBuyObs(bean);
                        }else{
                            listener.onClickBuyPlan(bean);
                        }
                        MeEventUtil.myCloudMsgBtnClkEvent(finalPackage_status, holder.tvBuyObs.getText().toString(),
                                2, position + 1 - mNotOpenList.size(),
                                FList.getInstance().getDevice(bean.getDid()));
                    }
                }
            });
        }
    }
    /**
     * Maps a plan type to its log label: 161 gives auto-renewing, 162 gives expired, and any other
     * value gives in use.
     */
    public static String getObsStatus(int packageStatus) {
        String status = "使用中";
        switch (packageStatus) {
            case 161:
                status = "自动续费中";
                break;
            case 162:
                status = "已过期";
                break;
        }
        return status;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class TypeAViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDid, tvName, tvTitle, tvBuyObs;

        //自定义的构造函数
        public TypeAViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDid = itemView.findViewById(R.id.tv_did);
            tvName = itemView.findViewById(R.id.device_nickname);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvBuyObs = itemView.findViewById(R.id.tv_buy_obs);
        }
    }

    class TypeBViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvTitle, tvTime, tvBuyObs, tvPackage;
        private LinearLayout llValidity;
        private TextView tvValidity;

        public TypeBViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.device_nickname);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvBuyObs = itemView.findViewById(R.id.tv_buy_obs);
            llValidity = itemView.findViewById(R.id.ll_validity);
            tvValidity = itemView.findViewById(R.id.tv_validity);
            tvPackage = itemView.findViewById(R.id.tv_package);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Returns the bean at a position in the combined list.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    private SystemObsMsgAdapter.OnObsListClickListener listener = null;

    public void setListener(SystemObsMsgAdapter.OnObsListClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives buy taps: onClickBuyObs for first-section rows and type 162, onClickBuyPlan for the
     * remaining second-section rows.
     */
    public interface OnObsListClickListener {
        void onClickBuyObs(ObsPlanBean bean);

        void onClickBuyPlan(ObsPlanBean bean);
    }
}

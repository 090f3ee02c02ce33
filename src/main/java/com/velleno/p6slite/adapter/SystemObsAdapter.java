/*
 * Lists cloud-storage plans for devices in two sections: devices whose plan type is 164 or higher
 * come first with a buy button, and the rest follow with their plan status, expiry and a renew or
 * buy action. setList sorts the beans into these sections and builds the combined list,
 * getItemViewType picks the layout by comparing a position with the first section's size, and
 * onBindViewHolder fills the row and wires its button. Button taps are logged through MeEventUtil
 * and then passed to the OnObsListClickListener set by setListener. setList must run before
 * binding, since every position indexes the list it builds.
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

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.umeng.qtconfig.MeEventUtil;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemObsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: TYPE_A uses the not-activated layout for the first section, TYPE_B the
     * activated layout for the second.
     */
    private static final int TYPE_A = 1;
    private static final int TYPE_B = 2;
    /**
     * mOpenList holds types below 164 with type 162 entries ahead of the rest; mNotOpenList holds
     * types 164 and above.
     */
    private List<ObsPlanBean> mOpenList = new ArrayList<>();
    private List<ObsPlanBean> mNotOpenList = new ArrayList<>();
    /**
     * The displayed order: every mNotOpenList entry followed by every mOpenList entry; positions
     * in the other methods index this list.
     */
    private List<ObsPlanBean> list = new ArrayList<>();
    private Context context;

    public SystemObsAdapter(Context context) {
        super();
        this.context = context;
    }

    private OnItemClickListener mListener;

    public void setmOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Splits the input by type while keeping input order within each group. For types [160, 164,
     * 162, 165, 161] the first section is [164, 165], the second is [162, 160, 161], and the
     * combined list is [164, 165, 162, 160, 161], so positions 0 and 1 are first-section rows.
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
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_obs_item_open, parent, false);
                return new TypeBViewHolder(view);
            default:
                throw new IllegalArgumentException("Unknown view type");
        }
    }

    // 根据position来判定当前的Item布局是A还是B
    @Override
    public int getItemViewType(int position) {
        // Positions below the first section's size use layout A; in the example above positions 0
        // and 1 are TYPE_A and 2 onward TYPE_B. With an empty first section every row is TYPE_B.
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

        if (holderNor instanceof TypeAViewHolder) {
            TypeAViewHolder holder = (TypeAViewHolder) holderNor;
            holder.tvDid.setText(bean.getDid());
            holder.tvName.setText(bean.getName());
            // Only the first row of the first section shows the section title; the else branch
            // hides it again because holders are recycled.
            if (position == 0) {
                holder.tvTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }
            // Logs the tap with the button text, the not-activated label, the 1-based row number
            // and section code 1, then asks the listener to buy a plan for this bean. The listener
            // field is read at tap time.
            holder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (holder.tvBuyObs.getText() != null){
                            MeEventUtil.meCloudStorageClickEvent(holder.tvBuyObs.getText().toString(), "未开通", position + 1, 1);
                        }
                        listener.onClickBuyObs(bean);
                    }
                }
            });
        } else {
            TypeBViewHolder holder = (TypeBViewHolder) holderNor;
            holder.tvName.setText(bean.getName());
            // The second section's title shows only on its first row, which sits at the index
            // equal to the first section's size; in the example that is position 2.
            if (position == mNotOpenList.size()) {
                holder.tvTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }

            // Defaults to the in-use label and is overwritten per branch below; the value is
            // reported in the tap log.
            String package_status = "使用中";
            // Resets the validity row and button visibility because a recycled holder may still
            // carry another plan's state.
            holder.llValidity.setVisibility(View.GONE);
            holder.tvBuyObs.setVisibility(View.VISIBLE);
            // Expired or nearly expired: type 162, or type 163 whose remaining day count is
            // missing or below 3. Both get red status text and the renew-now button; only 162 uses
            // the fixed limit text and the expired label, while 163 keeps the in-use label.
            if (bean.getType() == 162 || (bean.getType() == 163 && (TextUtils.isEmpty(bean.getObsTime()) || Integer.parseInt(bean.getObsTime()) < 3))) {
                if (bean.getType() == 162){
                    holder.tvTime.setText(context.getString(R.string.obs_limit));
                    package_status = "已过期";
                }else{
                    holder.tvTime.setText(StringParseUtils.getObsStatus(context, bean.getType(), bean.getObsTime()));
                }
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.color_ff5c55));
                holder.tvBuyObs.setText(context.getString(R.string.renewal_obs_now));
            }else if (bean.getType() == 161) {//续费中
                holder.tvBuyObs.setVisibility(View.GONE);
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.get_code));
                holder.tvTime.setText(StringParseUtils.getObsStatus(context, bean.getType(), bean.getObsTime()));
                if (bean.getType() == 161){
                    package_status = "自动续费中";
                }
            }else if (!TextUtils.isEmpty(bean.getObsTime()) && Integer.parseInt(bean.getObsTime()) > 0 || bean.getType() == 160) {//使用中
                holder.tvBuyObs.setText(context.getString(R.string.mine_37));
                String status = StringParseUtils.getObsStatus(context, bean.getType(), bean.getObsTime());
                // Type 160 shows only the coloured status text; other types also show the expiry
                // date, computed as today plus obsTime days, and colour just the day count inside
                // the status text.
                if (bean.getType() == 160) {
                    holder.tvTime.setTextColor(context.getResources().getColor(R.color.get_code));
                    holder.tvTime.setText(status);
                } else {
                    holder.llValidity.setVisibility(View.VISIBLE);
                    holder.tvValidity.setText(context.getString(R.string.mine_05) + TimeUtils.getDateAfterDays(Integer.parseInt(bean.getObsTime())));
                    SpannableString spannableString = new SpannableString(status);
                    // The span starts where the placeholder sits in the template and is as long as
                    // obsTime's digits, so it relies on the status text sharing the template's
                    // prefix. With the placeholder at index 6 and obsTime "30", characters 6 and 7
                    // are coloured.
                    int start = context.getString(R.string.cloud_openstatus4_android).indexOf("%1$d");
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.get_code)), start, start + bean.getObsTime().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvTime.setText(spannableString);
                }
            }else {
                // Rows matching none of the branches report an empty status in the tap log.
                package_status = "";
            }
            // Copied into an effectively final local so the click handler can capture it.
            String finalPackage_status = package_status;

            // Logs the button text, status, 1-based row within the second section and section code
            // 2, then routes type 162 to onClickBuyObs and every other type to onClickBuyPlan. At
            // position 3 with two first-section rows, the logged row is 2.
            holder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (holder.tvBuyObs.getText() != null){
                            MeEventUtil.meCloudStorageClickEvent(holder.tvBuyObs.getText().toString(),
                                    finalPackage_status, position + 1 - mNotOpenList.size(), 2);
                        }
                        if (bean.getType() == 162) {
                            listener.onClickBuyObs(bean);
                        } else {
                            listener.onClickBuyPlan(bean);
                        }
                    }
                }
            });
        }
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
        private TextView tvName, tvTitle, tvTime, tvBuyObs;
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
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Returns the bean at a position in the combined order, first section first.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    private OnObsListClickListener listener = null;

    public void setListener(OnObsListClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives button taps: onClickBuyObs for first-section rows and type 162 rows, onClickBuyPlan
     * for the other second-section rows.
     */
    public interface OnObsListClickListener {
        void onClickBuyObs(ObsPlanBean bean);

        void onClickBuyPlan(ObsPlanBean bean);
    }
}

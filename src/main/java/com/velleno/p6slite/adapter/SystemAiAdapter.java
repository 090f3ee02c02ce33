/*
 * Lists devices in two groups, those from noOpenList first and then the entries of openList, and
 * each row's button reports its device id through onClickBuyObs. setList fills mNotOpenList with
 * device ids and mOpenList with entries, putting status 1 entries ahead of the rest while keeping
 * input order within each group. getItemViewType, onBindViewHolder and getItemCount all rely on
 * this layout: the first mNotOpenList.size() positions are not-opened rows, and the rest index
 * into mOpenList after subtracting that size. Nicknames come from the FList device registry when
 * it holds a non-empty one.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.velleno.p6slite.mall.model.DeviceAlgo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemAiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View types: TYPE_A inflates the not-opened layout and TYPE_B the opened layout; any other
     * value makes onCreateViewHolder throw.
     */
    private static final int TYPE_A = 0x01;
    private static final int TYPE_B = 0x02;

    private Context context;

    private List<DeviceAlgo.OpenListBean> mOpenList = new ArrayList<>();//已开通算法的设备
    private List<String> mNotOpenList = new ArrayList<>();//未开通算法的设备

    private OnObsListClickListener listener = null;

    public interface OnObsListClickListener {
        public void onClickBuyObs(String did);
    }

    public void setListener(OnObsListClickListener listener) {
        this.listener = listener;
    }

    public SystemAiAdapter(Context context) {
        this.context = context;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mListener = mOnItemClickListener;
    }

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        public void onClick(int    type);
    }

    /**
     * Both lists are cleared first, so each call replaces the previous contents rather than adding
     * to them.
     */
    public void setList(DeviceAlgo.DataBean dataBean) {

        mOpenList.clear();
        mNotOpenList.clear();

        //显示顺序问题，拉一下顺序
        //套餐已到期的显示在前面
        List<DeviceAlgo.OpenListBean> openedList = new ArrayList<>();
        List<DeviceAlgo.OpenListBean> openedListTimeOut = new ArrayList<>();

        // Example: entries with statuses 0, 1, 0, 1 for devices a, b, c, d end up ordered b, d, a,
        // c.
        for (DeviceAlgo.OpenListBean openListBean : dataBean.openList) {
            if (openListBean.status == 1) {
                openedListTimeOut.add(openListBean);
            } else {
                openedList.add(openListBean);
            }
        }
        mOpenList.addAll(openedListTimeOut);
        mOpenList.addAll(openedList);

        for (String str : dataBean.noOpenList) {
            mNotOpenList.add(str);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_A:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_ai_item_not_open, parent, false);
                return new TypeAViewHolder(view);
            case TYPE_B:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_ai_item_open, parent, false);
                return new TypeBViewHolder(view);
            default:
                throw new IllegalArgumentException("Unknown view type");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 根据position决定创建哪种type的条目
        return mNotOpenList.size() > 0 && position < mNotOpenList.size() ? TYPE_A : TYPE_B;


    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TypeAViewHolder) {
            // Type A positions index mNotOpenList directly, since those rows come first.
            final String did = mNotOpenList.get(position);
            TypeAViewHolder aViewHolder = (TypeAViewHolder) holder;
            aViewHolder.tvDid.setText(did);
            DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
            // When the registry has no such device or only an empty nickname, the name view is
            // left untouched.
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.nickName)) {
                aViewHolder.tvName.setText(deviceInfo.nickName);
            }
            aViewHolder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickBuyObs(did);
                    }
                }
            });
        } else {
            // Subtracts the not-opened count, so with two not-opened rows, position 3 binds
            // mOpenList entry 1.
            final DeviceAlgo.OpenListBean item = mOpenList.get(position - mNotOpenList.size());
            TypeBViewHolder typeBViewHolder = (TypeBViewHolder) holder;
            DeviceInfo deviceInfo = FList.getInstance().getDevice(item.did);
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.nickName)) {
                typeBViewHolder.tvName.setText(deviceInfo.nickName);
            }
            typeBViewHolder.tvPackage.setText(item.comboName);
            // Status 1 takes precedence over the renewal flag and remaining days: the time line
            // shows the R.string.obs_limit text in the R.color.color_ff5c55 color.
            if (item.status == 1) {//isExpire
                typeBViewHolder.tvTime.setText(context.getString(R.string.obs_limit));
                typeBViewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.color_ff5c55));
                typeBViewHolder.tvBuyObs.setText(context.getString(R.string.renewal_obs_now));
            } else {
                // Otherwise the renewal flag wins; after that, remaining days split at 3, where
                // fewer than 3 shows a warning message and 3 or more shows an end date and a day
                // count.
                if (item.isRenewal == 1) {
                    typeBViewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.get_code));
                    typeBViewHolder.tvTime.setText(context.getString(R.string.auto_renewal_opened));
                    typeBViewHolder.tvBuyObs.setText(context.getString(R.string.mine_37));
                } else if(item.remainDay < 3){
                    typeBViewHolder.tvTime.setText(context.getString(R.string.cloud_openstatus3));
                    typeBViewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.color_ff5c55));
                    typeBViewHolder.tvBuyObs.setText(context.getString(R.string.renewal_obs_now));
                } else if (item.remainDay >= 3) {
                    typeBViewHolder.llValidity.setVisibility(View.VISIBLE);
                    // The date text comes from TimeUtils.getDateAfterDays with remainDay cast to
                    // int, appended after the R.string.mine_05 prefix.
                    typeBViewHolder.tvValidity.setText(context.getString(R.string.mine_05) + TimeUtils.getDateAfterDays((int) item.remainDay));
                    String desc = String.format(context.getString(R.string.cloud_openstatus4_android), item.remainDay);
                    SpannableString spannableString = new SpannableString(desc);
                    // The colored span starts where the %1$d placeholder sits in the unformatted
                    // template and covers as many characters as remainDay has digits, so a
                    // remainDay of 15 colors two characters.
                    int start = context.getString(R.string.cloud_openstatus4_android).indexOf("%1$d");
                    int end = start + (item.remainDay + "").length();
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.get_code)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    typeBViewHolder.tvTime.setText(spannableString);

                    //未开通自动续费的
                    typeBViewHolder.tvBuyObs.setText(context.getString(R.string.mine_37));
                }
            }

            // Opened and expired rows report the entry's device id through the same callback used
            // by not-opened rows.
            typeBViewHolder.tvBuyObs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickBuyObs(item.did);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count is the not-opened rows plus the opened rows, matching the position split used
        // by getItemViewType.
        int countA = mNotOpenList == null ? 0 : mNotOpenList.size();
        int countB = mOpenList == null ? 0 : mOpenList.size();
        return countA + countB;
    }

    class TypeAViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDid, tvName, tvTitle, tvBuyObs;

        public TypeAViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDid = itemView.findViewById(R.id.tv_did);
            tvName = itemView.findViewById(R.id.device_nickname);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvBuyObs = itemView.findViewById(R.id.tv_buy_obs);
        }
    }

    class TypeBViewHolder extends RecyclerView.ViewHolder {

        private TextView tvPackage, tvName, tvTitle, tvTime, tvBuyObs, tvValidity;
        private LinearLayout llValidity;

        public TypeBViewHolder(@NonNull View itemView) {
            super(itemView);

            tvPackage = itemView.findViewById(R.id.tv_package);
            tvName = itemView.findViewById(R.id.device_nickname);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvBuyObs = itemView.findViewById(R.id.tv_buy_obs);
            llValidity = itemView.findViewById(R.id.ll_validity);
            tvValidity = itemView.findViewById(R.id.tv_validity);
        }
    }
}

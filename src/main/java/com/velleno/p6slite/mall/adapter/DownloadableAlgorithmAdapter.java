/*
 * Shows each downloadable algorithm entry as a row with an icon, a title, a status text and a buy
 * or renew button, and passes taps on to an OnItemClickListener. The adapter keeps the list and a
 * device looked up by its id at construction. onBindViewHolder first picks the icon and texts from
 * the entry's algoType. It then overwrites the status text and the button from the purchase
 * fields, unless the entry is hidden or the device's preSaleStatus is 1. Callers read the tapped
 * entry back through getItem with the reported position, and must refresh the adapter themselves
 * after setList.
 */
package com.velleno.p6slite.mall.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.List;

public class DownloadableAlgorithmAdapter extends RecyclerView.Adapter<DownloadableAlgorithmAdapter.MyViewHolder> {

    private Context context;
    private List<AiAlgoInfo.DownloadableBean> list;

    /**
     * Device looked up once from the id given to the constructor. It may be null, and the bind
     * step then treats the device as not in pre-sale.
     */
    private DeviceInfo dev;

    /**
     * Optional, because every click handler checks it for null; a tap made before a listener is
     * set does nothing.
     */
    private OnItemClickListener mListener;
    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mListener = mOnItemClickListener;
    }

    public DownloadableAlgorithmAdapter(Context context, List<AiAlgoInfo.DownloadableBean> list, String did) {
        this.context = context;
        this.list = list;
        this.dev = FList.getInstance().getDevice(did);
    }

    /**
     * Only swaps the reference and notifies nothing, so the caller has to trigger a refresh for
     * the rows to change.
     */
    public void setList(List<AiAlgoInfo.DownloadableBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public DownloadableAlgorithmAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.downloadable_algorithm_item_recyclerview_layout, parent, false);
        DownloadableAlgorithmAdapter.MyViewHolder holder = new DownloadableAlgorithmAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadableAlgorithmAdapter.MyViewHolder holder, final int position) {
        AiAlgoInfo.DownloadableBean bean = list.get(position);
        // A null entry ends binding early, so that row keeps whatever the reused holder last
        // showed.
        if (null == bean) {
            return;
        }
        // The divider is hidden only under the last row, so the list ends without a trailing line.
        if (position == list.size() - 1) {
            holder.line_bottom.setVisibility(View.GONE);
        } else {
            holder.line_bottom.setVisibility(View.VISIBLE);
        }
        // Both handlers capture the position at bind time and pass it on; the listener maps it
        // back to an entry through getItem.
        holder.ll_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onIntroduction(position);
                }
            }
        });
        holder.tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onBuy(position);
                }
            }
        });
        // Picks the icon, title and introductory text for each algorithm type. Any other type
        // leaves those views as they were, and the introductory text may be replaced below.
        switch (bean.algoType) {
            case "FLAME":
                holder.iv_algoType.setBackground(context.getResources().getDrawable(R.mipmap.fire_detection));
                holder.tv_algoType.setText(context.getResources().getString(R.string.push_flame_detect));
                holder.tv_content.setText(context.getResources().getString(R.string.al_fire_introduce));
                break;
            case "ANIMAL":
                holder.iv_algoType.setBackground(context.getResources().getDrawable(R.mipmap.pet_identification));
                holder.tv_algoType.setText(context.getResources().getString(R.string.pet_identification));
                holder.tv_content.setText(context.getResources().getString(R.string.know_cat_dog));
                break;
            case "FACE":
                holder.iv_algoType.setBackground(context.getResources().getDrawable(R.mipmap.face_identification));
                holder.tv_algoType.setText(context.getResources().getString(R.string.face_identification));
                holder.tv_content.setText(context.getResources().getString(R.string.identify_followers_and_strangers));
                break;
            case "TUMBLE":
                holder.iv_algoType.setBackground(context.getResources().getDrawable(R.mipmap.fall_detection));
                holder.tv_algoType.setText(context.getResources().getString(R.string.fall_detection));
                holder.tv_content.setText(context.getResources().getString(R.string.lookafer_old_people));
                break;

        }

        // Status and button are shown only for entries not flagged isGONE, and only when no device
        // was found or its preSaleStatus is not 1. Otherwise only the button is hidden and the
        // introductory text stays.
        if (!bean.isGONE && (dev == null || dev.preSaleStatus != 1)) {
            // 已购买显示续费及剩余天数，未购买显示购买
            if (bean.buyFlag) {
                // For a bought entry the checks run in order: expired, then zero days left shown
                // in red, then a day count. A remainingDays of -1 keeps the introductory text.
                if (bean.dueStatus) {
                    holder.tv_content.setText(context.getResources().getString(R.string.package_has_expired));
                } else if (bean.remainingDays == 0L) {
                    holder.tv_content.setTextColor(context.getResources().getColor(R.color.dev_setting_delete_tv_color_new));
                    holder.tv_content.setText(context.getResources().getString(R.string.cloud_openstatus3));
                } else if (bean.remainingDays != -1) {
                    // Both strings are formatted with the same day count; part is the piece of all
                    // that gets coloured.
                    String all = String.format(context.getResources().getString(R.string.ai_over_date), bean.remainingDays);
                    String part = String.format(context.getResources().getString(R.string.ai_over_date0), bean.remainingDays);
                    SpannableStringBuilder builder = new SpannableStringBuilder(all);
                   ForegroundColorSpan redSpan;
                   if (bean.redFlag) {
                        redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.dev_setting_delete_tv_color_new));
                   } else {
                       redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.toolbar_view_landscape_bg));
                   }
                    // The colour span covers part where it occurs in all. For example, a part of
                    // length 6 found at index 11 gives the range 11 to 17; if part is not found,
                    // the text is shown uncoloured.
                    int start = all.indexOf(part);
                    if (start != -1) {
                        int end = start + part.length();
                        builder.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.tv_content.setText(builder);
                }
                holder.tv_buy.setText(context.getResources().getString(R.string.renewal));
            }else {
                holder.tv_buy.setText(context.getResources().getString(R.string.al_buy));
            }
            // A buyButton of 3 hides the button and replaces any status text set above with the
            // auto-renewal text, whether or not the entry was bought.
            if (bean.buyButton == 3) {
                holder.tv_buy.setVisibility(View.GONE);
                holder.tv_content.setText(context.getResources().getString(R.string.opened_automatic_renewal));
                holder.tv_content.setTextColor(context.getResources().getColor(R.color.toolbar_view_landscape_bg));
            }else {
                holder.tv_buy.setVisibility(View.VISIBLE);
            }

        } else {
            holder.tv_buy.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return null == list ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_algoType;
        private TextView tv_algoType, tv_content, tv_buy;
        private View line_bottom;
        private LinearLayout ll_view;

        public MyViewHolder(View itemView) {
            super(itemView);
            line_bottom = itemView.findViewById(R.id.line_bottom);
            ll_view = itemView.findViewById(R.id.ll_view);
            tv_buy = itemView.findViewById(R.id.tv_buy);
            iv_algoType = itemView.findViewById(R.id.iv_algoType);
            tv_algoType = itemView.findViewById(R.id.tv_algoType);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    public interface OnItemClickListener {

        /**
         * 点击算法介绍
         */
        void onIntroduction(int position);

        /**
         * 点击购买算法
         */
        void onBuy(int position);
    }

    /**
     * Returns the entry at a position a click reported; the position must lie within the current
     * list.
     */
    public AiAlgoInfo.DownloadableBean getItem(int position) {
        return list.get(position);
    }
}

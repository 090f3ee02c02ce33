/*
 * Keeps the setting cards for a low-power device, at most one card per type, sorted by type in
 * ascending order. addCard inserts a card of a new type and re-sorts the list. updateCard copies a
 * new value into the existing card of the same type. Binding fills a CardSettingView with the
 * card's name, icon and value, hiding the value when it is empty. A tap passes the card object to
 * the listener.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.CardParam;
import com.velleno.p6slite.view.component.CardSettingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 低功耗设备卡片列表
 */
public class LowPower4GSettingAdapter extends RecyclerView.Adapter<LowPower4GSettingAdapter.ViewHolder> {
    /**
     * Invariant: no two cards share a type, and the list stays sorted by type. Both addCard and
     * updateCard find cards by type alone.
     */
    private List<CardParam> mList = new ArrayList<>();

    private Context mContext;
    private LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public LowPower4GSettingAdapter(Context context) {
        this.mContext=context;
        inflater=LayoutInflater.from(context);
    }

    public void addCard(CardParam cardParam) {
        // Null entries are skipped during the check. If a card of that type already exists, the
        // new card is dropped entirely even if its name or value differ, so changes must go
        // through updateCard.
        boolean isAdd = true;
        for (int i = 0; i < mList.size(); i++) {
            CardParam item = mList.get(i);
            if (item != null) {
                if (item.type == cardParam.type) {
                    //重复添加,退出
                    isAdd = false;
                    break;
                }
            }
        }
        if (isAdd) {
            mList.add(cardParam);
            // The comparator subtracts types, so for types 3 and 1 it returns 2 and 1 is placed
            // first. The whole list is redrawn because the sort can move any row.
            Collections.sort(mList, (o1, o2) -> o1.type - o2.type);
            notifyDataSetChanged();
        }
    }
    /**
     * Only value is copied, while the stored card keeps its own name and img. If no card has that
     * type, nothing happens and nothing is added. Only the matching row is redrawn.
     */
    public void updateCard(CardParam updateCard) {
        for (int i = 0; i < mList.size(); i++) {
            CardParam item = mList.get(i);
            if (item != null) {
                if (item.type == updateCard.type) {
                    item.value = updateCard.value;
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_low_power_4g_setting, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardParam cardParam = mList.get(position);
        holder.cardSettingView.setName(cardParam.name);
        // TextUtils.isEmpty treats null and "" alike, and both hide the value area.
        if (!TextUtils.isEmpty(cardParam.value)) {
            holder.cardSettingView.setShowValue(true);
            holder.cardSettingView.setValue(cardParam.value);
        } else {
            holder.cardSettingView.setShowValue(false);
        }
        holder.cardSettingView.setImg(cardParam.img);
        // The lambda captures the stored card object. Because updateCard changes that same object,
        // a later tap reports the updated value even before the row is rebound.
        holder.cardSettingView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(cardParam);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardSettingView cardSettingView;

        public ViewHolder(View itemView) {
            super(itemView);
            cardSettingView = itemView.findViewById(R.id.cardView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CardParam cardParam);
    }

}

/*
 * Feeds a RecyclerView with a row of icon-and-label buttons, each described by an Item that
 * carries its icon, its text, and its enabled, visible and selected flags. The caller replaces the
 * whole list through setList. Each bind reads the item's flags to set visibility, selected state,
 * enabled state and alpha, then installs a click handler that passes the Item to the one
 * registered listener.
 */
package com.velleno.p6slite.live.aiot.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.List;

public class SingleAiotBottomAdapter extends RecyclerView.Adapter<SingleAiotBottomAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The adapter owns this list: setList copies the references into it, so later changes to the
     * caller's list do not reach the adapter. The Item objects are shared, so changing a flag
     * shows only after a notify call.
     */
    private final List<Item> mList = new ArrayList<>();
    private OnItemClickListener mListener;

    public static class Item {
        public String tag;
        public int imgRes;
        public int textRes;
        public boolean enabled = true;
        public boolean visible = true;
        public boolean selected;

        public Item(String aTag, int aImgRes, int aTextRes) {
            tag = aTag;
            imgRes = aImgRes;
            textRes = aTextRes;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivIcon;
        private final TextView tvText;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_single_aiot_bottom_icon);
            tvText = itemView.findViewById(R.id.tv_single_aiot_bottom_text);
        }
    }

    public SingleAiotBottomAdapter(Context aContext) {
        mContext = aContext;
    }

    /**
     * Replaces every row and redraws the whole list. A null argument makes addAll throw after the
     * old contents have already been cleared.
     */
    public void setList(List<Item> aList) {
        mList.clear();
        mList.addAll(aList);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener aListener) {
        this.mListener = aListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_single_aiot_bottom_func, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = mList.get(position);
        // Hidden items keep their slot as INVISIBLE rather than GONE, so the other buttons keep
        // their positions.
        holder.ivIcon.setVisibility(item.visible ? View.VISIBLE : View.INVISIBLE);
        holder.tvText.setVisibility(item.visible ? View.VISIBLE : View.INVISIBLE);

        if (item.visible) {
            holder.ivIcon.setImageResource(item.imgRes);
            holder.tvText.setText(item.textRes);
        } else {
            // The icon of a hidden item keeps whatever image the recycled holder last had, but it
            // is invisible and the row's alpha is 0.
            holder.tvText.setText("");
        }

        holder.ivIcon.setSelected(item.selected);
        holder.tvText.setSelected(item.selected);
        holder.itemView.setEnabled(item.enabled && item.visible);
        // Example: visible and enabled gives alpha 1, visible and disabled gives 0.7, and not
        // visible gives 0 whatever enabled is.
        holder.itemView.setAlpha(item.visible ? (item.enabled ? 1f : 0.7f) : 0f);
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. The visible check drops clicks on hidden slots, while enabled is enforced only
        // through setEnabled on the row.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null && item.visible) {
                mListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}

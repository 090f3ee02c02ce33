/*
 * Binds a list of LiveFuncInfo entries to function buttons, each showing an icon and a label, or a
 * quality text in place of the icon for the "tag_video_quality" entry. Entries are found by their
 * tag: setItemSel and setVideoQualitySel change fields on the matching entry and rebind, and
 * clicks report the tag to the listener. The label switches to selectedNameId and a highlight
 * color only when the entry is selected and has a selected name.
 */
package com.velleno.p6slite.live.aiot.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AiotLiveFuncAdapter extends RecyclerView.Adapter<AiotLiveFuncAdapter.ViewHolder> {
    protected Context mContext;
    protected OnItemClickListener mListener;
    protected List<LiveFuncInfo> mList = new ArrayList<>();

    /**
     * Chooses the wording for quality index 0: 0 uses the record smooth string, and any other
     * value uses the link-video smooth string. It only takes effect on the next bind.
     */
    private int type = 0;
    public AiotLiveFuncAdapter(Context context) {
        mContext = context;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setList(List<LiveFuncInfo> list) {
        // The entries are copied into the adapter's own list, so later structural changes to the
        // caller's list do not reach this adapter.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public List<LiveFuncInfo> getList() {
        return mList;
    }

    /**
     * Matches tags ignoring case and refreshes only the first match; an unknown tag does nothing.
     */
    public void updateItem(String tag) {
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).tag.equalsIgnoreCase(tag)) {
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Changes the selection flag on the shared LiveFuncInfo object, then rebinds everything,
     * because the label and color both depend on it.
     */
    public void setItemSel(String tag, boolean isSel) {
        for (int i = 0; i < mList.size(); i++) {
            LiveFuncInfo liveFuncInfo = mList.get(i);
            if (liveFuncInfo.tag.equalsIgnoreCase(tag)) {
                liveFuncInfo.isSel = isSel;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Stores the quality index that showVideoQuality reads (2, 1 or 0), and stops at the first
     * matching entry.
     */
    public void setVideoQualitySel(String tag, int index) {
        for (int i = 0; i < mList.size(); i++) {
            LiveFuncInfo liveFuncInfo = mList.get(i);
            if (liveFuncInfo.tag == tag) {
                liveFuncInfo.videoQualityIndex = index;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_aiot_live_func, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        LiveFuncInfo mInfo = mList.get(position);
        // A zero image or name id leaves the holder's previous content, which may come from an
        // earlier recycled item.
        if (mInfo.imgId != 0) {
            holder.ivFunc.setImageResource(mInfo.imgId);
        }

        // Selected styling needs both the flag and a selected name; for example, isSel true with
        // selectedNameId 0 keeps the normal label and color while the icon still shows as
        // selected.
        boolean isSelStatus = mInfo.isSel && mInfo.selectedNameId != 0;

        int  nameId = isSelStatus ? mInfo.selectedNameId : mInfo.nameId;

        if (nameId != 0) {
            holder.tvFunc.setText(nameId);
        }

        holder.ivFunc.setSelected(mInfo.isSel);
        holder.tvFunc.setSelected(false);
        if (isSelStatus) {
            holder.tvFunc.setTextColor(ContextCompat.getColor(mContext, R.color.rocker_color));
        } else {
            holder.tvFunc.setTextColor(ContextCompat.getColor(mContext, R.color.color_passenger_flow_tv));
        }

        showVideoQuality(holder,mInfo);

        // The click reports the tag, not the position, so the receiver identifies the function by
        // tag.
        holder.layout.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemClick(mInfo.tag, holder.ivFunc, holder.tvFunc);
            }
        });

        // Holders are recycled, so the touch listener is cleared explicitly when the entry has
        // none, which stops a previous item's listener from carrying over.
        if (mInfo.onTouchListener != null) {
            holder.layout.setOnTouchListener(mInfo.onTouchListener);
        } else {
            holder.layout.setOnTouchListener(null);
        }
    }

    protected void showVideoQuality(ViewHolder holder, LiveFuncInfo liveFuncInfo) {
        // For the quality entry, the text status replaces the icon; for all other entries, the
        // status text is hidden.
        boolean isQuality = liveFuncInfo.tag.equals("tag_video_quality");
        UIUtils.setVisibility(holder.tvFuncStatus, isQuality);
        UIUtils.setVisibility(holder.ivFunc, !isQuality);
        if (isQuality) {
            // An index other than 0, 1 or 2 leaves whatever text the holder already had.
            if (liveFuncInfo.videoQualityIndex == 2) {
                holder.tvFuncStatus.setText(R.string.record_quality_HD_abbreviation);
            }
            if (liveFuncInfo.videoQualityIndex == 1) {
                holder.tvFuncStatus.setText(R.string.record_quality_SD);
            }
            if (liveFuncInfo.videoQualityIndex == 0) {
                if (type == 0) {
                    holder.tvFuncStatus.setText(R.string.record_quality_smooth);
                } else {
                    holder.tvFuncStatus.setText(R.string.link_video_mode_smooth);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(String s, ImageView ivFunc, TextView tvFunc);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup layout;
        public ImageView ivFunc;
        public TextView tvFuncStatus,tvFunc;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout_live_func_item);
            ivFunc = itemView.findViewById(R.id.item_live_func_icon);
            tvFuncStatus = itemView.findViewById(R.id.item_live_func_status_text);
            tvFunc = itemView.findViewById(R.id.item_live_func_text);
        }
    }
}

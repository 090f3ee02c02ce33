/*
 * Shows live function items, each with an icon, a label and, for the video quality item, a status
 * text, and reports taps by the item's tag. Callers fill the list with setList, then change items
 * in place by tag with setItemSel or setVideoQualitySel; each of these redraws the whole list.
 * Each item's viewType picks one of two layouts. The type field decides which wording quality
 * index 0 shows. Subclasses reuse mList, mListener, showVideoQuality and the ViewHolder fields.
 */
package com.velleno.p6slite.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.model.LiveFuncInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LiveFuncAdapter extends RecyclerView.Adapter<LiveFuncAdapter.ViewHolder> {

    public static final int VIEW_TYPE_QUALITY = 1;//item画质
    public static final int VIEW_TYPE_DEFAULT = 0;
    protected Context mContext;
    protected List<LiveFuncInfo> mList = new ArrayList<>();
    /**
     * Read only in showVideoQuality. A value of 0 gives record_quality_smooth for quality index 0,
     * and any other value gives link_video_mode_smooth.
     */
    private int type = 0;
    protected OnItemClickListener mListener;

    public LiveFuncAdapter(Context context) {
        this.mContext = context;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setList(List<LiveFuncInfo> list) {
        mList.clear();
        // The elements are copied into mList, so the caller's list can change afterwards. The
        // LiveFuncInfo objects themselves are shared, though.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置item的状态
     */
    public void setItemSel(String tag, boolean isSel) {
        for (int i = 0; i < mList.size(); i++) {
            LiveFuncInfo info = mList.get(i);
            // The tag match ignores case, unlike setVideoQualitySel. Only the first matching item
            // is changed.
            if (info.tag.equalsIgnoreCase(tag)) {
                info.isSel = isSel;
                notifyDataSetChanged();
                break;
            }
        }
    }

    //设置画质
    public void setVideoQualitySel(String tag, int videoQualityIndex) {
        for (int i = 0; i < mList.size(); i++) {
            LiveFuncInfo info = mList.get(i);
            // Objects.equals accepts a null tag on either side without throwing.
            if (Objects.equals(info.tag, tag)) {
                info.videoQualityIndex = videoQualityIndex;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        LiveFuncInfo info = mList.get(position);
        // The layout choice comes from the item itself: VIEW_TYPE_QUALITY inflates the quality
        // layout, and any other value inflates the default one.
        return info.viewType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_QUALITY) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_live_func_quality, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_live_func, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LiveFuncInfo info = mList.get(position);
        // A zero id leaves the view as it is instead of clearing it.
        if (info.imgId != 0) holder.ivFunc.setImageResource(info.imgId);
        if (info.nameId != 0) holder.tvFunc.setText(info.nameId);
        holder.ivFunc.setSelected(info.isSel);
        // Only the icon shows isSel; the label's selected state is always reset.
        holder.tvFunc.setSelected(false);
        // 显示视频质量
        showVideoQuality(holder, info);


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still
                // receives taps.
                if (null != mListener) mListener.onItemClick(info.tag, holder.ivFunc);
            }
        });
    }

    /**
     * Applies only to the item tagged tag_video_quality. Index 2 shows HD, index 1 shows SD, and
     * index 0 shows a smooth label chosen by type. Any other index leaves the status text
     * unchanged.
     */
    protected void showVideoQuality(ViewHolder holder, LiveFuncInfo info) {
        if (info.tag.equals("tag_video_quality")) {
            if (info.videoQualityIndex == 2)
                holder.tvFuncStatus.setText(R.string.record_quality_HD);
            if (info.videoQualityIndex == 1)
                holder.tvFuncStatus.setText(R.string.record_quality_SD);
            if (info.videoQualityIndex == 0) {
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

    /**
     * Looks up the four views once for each inflated item. A layout without one of these ids
     * leaves that field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup layout;
        public ImageView ivFunc;
        public TextView tvFunc;
        public TextView tvFuncStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = (ViewGroup) itemView.findViewById(R.id.layout_live_func_item);
            ivFunc = (ImageView) itemView.findViewById(R.id.item_live_func_icon);
            tvFuncStatus = (TextView) itemView.findViewById(R.id.item_live_func_status_text);
            tvFunc = (TextView) itemView.findViewById(R.id.item_live_func_text);
        }
    }

    /**
     * Receives the tapped item's tag and its icon view.
     */
    public interface OnItemClickListener {
        void onItemClick(String tag, ImageView view);
    }
}

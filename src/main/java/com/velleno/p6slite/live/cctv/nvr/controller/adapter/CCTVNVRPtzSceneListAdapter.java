/*
 * Binds a list of PTZ preset points to a RecyclerView of thumbnails. Each row loads the point's
 * image URL with Glide. In edit mode a selection icon is overlaid, and its selected state mirrors
 * the point's select flag. setEdit and setList both rebind every row. Taps on a thumbnail go to
 * the registered OnItemClickListener with the point and its bound position.
 */
package com.velleno.p6slite.live.cctv.nvr.controller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;

import java.util.List;

public class CCTVNVRPtzSceneListAdapter extends RecyclerView.Adapter<CCTVNVRPtzSceneListAdapter.MyHolder> {

    private Context mContext;
    private boolean isEdit;
    /**
     * Must be non-null before the RecyclerView asks for rows, because getItemCount reads its size
     * directly; the constructor stores the raw list as given.
     */
    private List<PtzPresetPoint> mList;
    public OnItemClickListener listener;

    public CCTVNVRPtzSceneListAdapter(Context context, List list) {
        mContext = context;
        mList = list;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    public void setList(List<PtzPresetPoint> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nvr_ptz_scene_list, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        PtzPresetPoint point = mList.get(position);
        // The error drawable takes the thumbnail's place whenever Glide fails to load the point's
        // URL.
        RequestOptions options = new RequestOptions().error(R.drawable.ptz_add_sence);
        if (point != null) {
            Glide.with(mContext).load(point.imgUrl).apply(options).into(holder.ivSceneImage);
            // The selection icon appears only in edit mode and only for points that have an image
            // URL, so a point with no image keeps the icon hidden even while editing.
            if (isEdit && !TextUtils.isEmpty(point.imgUrl)) {
                holder.ivSelect.setVisibility(View.VISIBLE);
                holder.ivSelect.setSelected(point.select);
            } else {
                holder.ivSelect.setVisibility(View.GONE);
            }
        }
        // The lambda captures the point and position from this bind, so the listener receives a
        // null point if the list entry was null.
        holder.ivSceneImage.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view, point, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        ImageView ivSceneImage;
        ImageView ivSelect;

        public MyHolder(View itemView) {
            super(itemView);
            ivSceneImage = itemView.findViewById(R.id.ptz_scene_image);
            ivSelect = itemView.findViewById(R.id.ptz_scene_sel_icon);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, PtzPresetPoint info, int position);
    }
}

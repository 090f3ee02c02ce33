/*
 * Shows PTZ preset slots that either display a captured image or offer an add button, each
 * labelled by its 1-based position. An edit mode, switched with setEdit, turns image taps into
 * toggles of the item's select flag instead of opening the scene. updateNursing places a marker on
 * one slot. Every change to the list, the edit mode or the marker triggers a full redraw, and taps
 * are reported to the OnSceneClickListener with the whole list and the tapped position.
 */
package com.velleno.p6slite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

public class AiotPtzSceneListAdapter extends RecyclerView.Adapter<AiotPtzSceneListAdapter.MyHolder> {

    private Context mContext;
    private List<PtzPresetPoint> mList;
    /**
     * Starts false, so image taps open scenes until setEdit(true) is called.
     */
    private boolean isEdit = false;

    public AiotPtzSceneListAdapter(Context context, List mList) {
        this.mContext = context;
        this.mList = mList;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public void setList(List<PtzPresetPoint> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * A non-negative index marks exactly that slot as nursing and clears all others; for example,
     * index 2 in a five-slot list leaves only slot 2 set. An index at or past the size matches no
     * slot, so every flag is cleared, the same as a negative index.
     */
    public void updateNursing(int index) {
        if (index >= 0) {
            for (int i = 0; i < mList.size(); i++) {
                if (i == index) {
                    mList.get(i).isNursing = true;
                } else {
                    mList.get(i).isNursing = false;
                }
            }
        } else {
            for (PtzPresetPoint item : mList) {
                item.isNursing = false;
            }
        }
        notifyDataSetChanged();
    }

    private OnSceneClickListener onItemClickListener;

    public interface OnSceneClickListener {
        void onAddScene(View v, List<PtzPresetPoint> list, int i);

        void onSceneClick(View v, List<PtzPresetPoint> list, int i);

        void onDeleteScene(View v, List<PtzPresetPoint> list, int i);
    }

    public void setOnItemClickListener(OnSceneClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ptz_scene_list_aiot, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, @SuppressLint("RecyclerView") final int position) {
        PtzPresetPoint scene = mList.get(position);

        // The label is the position string followed by a 1-based number, so position 0 shows as 1.
        holder.tvSceneName.setText(mContext.getString(R.string.position) + (position + 1));

        // A slot counts as filled when imgUrl is non-empty; otherwise the image is hidden and the
        // add button is shown instead.
        if (!TextUtils.isEmpty(scene.imgUrl)) {
            holder.ivSceneImage.setVisibility(View.VISIBLE);
            holder.ivSceneAdd.setVisibility(View.GONE);

            RequestOptions options = new RequestOptions().error(R.drawable.device_bg_default);
            Glide.with(mContext).load(scene.imgUrl).apply(options).into(holder.ivSceneImage);
        } else {
            holder.ivSceneImage.setVisibility(View.GONE);
            holder.ivSceneAdd.setVisibility(View.VISIBLE);
        }

        // The selection icon is visible only for filled slots in edit mode. Its selected state is
        // still set from scene.select on every bind, so a recycled view shows the right state.
        UIUtils.setVisibility(holder.ivSceneSel, isEdit && !TextUtils.isEmpty(scene.imgUrl));
        holder.ivSceneSel.setSelected(scene.select);

        // Both branches set the start drawable, so a recycled view drops a marker left from an
        // earlier bind.
        if (scene.isNursing) {
            Drawable drawable = mContext.getDrawable(R.drawable.kansw);
            holder.tvSceneName.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            holder.tvSceneName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

        holder.ivSceneImage.setOnClickListener(v -> {
            // In edit mode, a filled slot toggles its own select flag and icon without notifying
            // the adapter or the listener.
            if (isEdit && !TextUtils.isEmpty(scene.imgUrl)) {
                scene.select = !scene.select;
                holder.ivSceneSel.setSelected(scene.select);
                return;
            }
            // Outside edit mode, the listener receives the whole list rather than just the tapped
            // item.
            if (onItemClickListener != null) {
                onItemClickListener.onSceneClick(v, mList, position);
            }
        });
        // The add button can only be tapped on empty slots, since it is gone whenever imgUrl is
        // set.
        holder.ivSceneAdd.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onAddScene(v, mList, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        RelativeLayout ivSceneAdd;
        ImageView ivSceneImage;
        ImageView ivSceneSel;
        TextView tvSceneName;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneAdd = itemView.findViewById(R.id.ptz_scene_add_btn);
            ivSceneImage = itemView.findViewById(R.id.ptz_scene_image);
            ivSceneSel = itemView.findViewById(R.id.ptz_scene_sel_icon);
            tvSceneName = itemView.findViewById(R.id.ptz_scene_name);
        }
    }
}

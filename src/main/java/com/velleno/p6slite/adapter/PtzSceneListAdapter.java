/*
 * Shows scenes as numbered tiles. A tile with an image URL shows the picture, and one without
 * shows an add button instead. A scene may be marked as nursing, which puts an icon at the start
 * of its label, and updateNursing keeps that mark on at most one scene. In edit mode a tap on a
 * picture toggles that scene's select flag and its check icon only. Otherwise taps are passed to
 * the listener together with the whole list and the row position.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

public class PtzSceneListAdapter extends RecyclerView.Adapter<PtzSceneListAdapter.MyHolder>{
    private List<PtzPresetPoint> mList;
    private Context mContext;
    private OnSceneClickListener onItemClickListener;
    private boolean isEdit = false;

    /**
     * The list is kept by reference; flags changed here are visible to the caller's list.
     */
    public PtzSceneListAdapter(Context context, List list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Affects only taps made after the call; rows are not rebound.
     */
    public void setEdit(boolean edit){
        isEdit = edit;
    }

    public void setList(List<PtzPresetPoint> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * A non-negative index marks only that element; for example, index 2 in a four-item list sets
     * item 2 true and items 0, 1 and 3 false. An index past the end leaves every item false, and a
     * negative index clears all of them.
     */
    public void updateNursing(int index){
        if(index >= 0){
            for(int i = 0 ; i < mList.size(); i++){
                if(i == index){
                    mList.get(i).isNursing = true;
                }else{
                    mList.get(i).isNursing = false;
                }
            }
        }else{
            for (PtzPresetPoint item : mList) {
                item.isNursing = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ptz_scene_list, viewGroup, false);
        MyHolder holder = new MyHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder( MyHolder holder, int i) {
        PtzPresetPoint item = mList.get(i);
        // The label is the scene string resource followed by the 1-based position, so row 0 ends
        // in 1.
        holder.tvSceneName.setText(mContext.getString(R.string.item_scene)+(i+1));
        UIUtils.setVisibility(holder.ivSceneSel, item.select);

        if(!TextUtils.isEmpty(item.imgUrl)){
            holder.ivSceneImage.setVisibility(View.VISIBLE);
            holder.ivSceneAdd.setVisibility(View.GONE);

            RequestOptions options = new RequestOptions()
                    .error(R.drawable.device_bg_default);
            Glide.with(mContext).load(item.imgUrl).apply(options).into(holder.ivSceneImage);
        }else{
            holder.ivSceneImage.setVisibility(View.GONE);
            holder.ivSceneAdd.setVisibility(View.VISIBLE);
        }

        // The icon is set in relative (start) position. It is removed explicitly otherwise so a
        // recycled holder does not keep the previous row's icon.
        if(item.isNursing){
            holder.tvSceneName.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(R.drawable.kansw),null
                    ,null,null);
        }else{
            holder.tvSceneName.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null
                    ,null,null);
        }

        holder.ivSceneImage.setOnClickListener(v -> {
            // Only tiles with an image can toggle, since the image view is hidden when the URL is
            // empty. The check icon is updated directly on this holder without notifying the
            // adapter.
            if(isEdit && !TextUtils.isEmpty(item.imgUrl)){
                item.select = !item.select;
                UIUtils.setVisibility(holder.ivSceneSel, item.select);
            }else if (onItemClickListener != null) {
                // Passes i as captured at bind time, not a position read at click time.
                onItemClickListener.onSceneClick(v, mList, i);
            }
        });

        // The add button is visible only for scenes without an image URL, so this fires only for
        // empty slots.
        holder.ivSceneAdd.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onAddScene(view, mList, i);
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
        public MyHolder(View itemView) {
            super(itemView);
            ivSceneAdd = (RelativeLayout) itemView.findViewById(R.id.ptz_scene_add_btn);
            ivSceneImage = (ImageView) itemView.findViewById(R.id.ptz_scene_image);
            ivSceneSel = (ImageView)itemView.findViewById(R.id.ptz_scene_sel_icon);
            tvSceneName = (TextView) itemView.findViewById(R.id.ptz_scene_name);
        }
    }

    public void setOnItemClickListener(OnSceneClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnSceneClickListener{
        void onSceneClick(View view, List<PtzPresetPoint> list, int position);

        void onAddScene(View view, List<PtzPresetPoint> list, int position);

        void onDeleteScene(View view, List<PtzPresetPoint> list, int position);
    }

}

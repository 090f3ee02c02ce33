/*
 * Shows PTZ preset points as "scene" cards numbered from 1. Each card shows either its captured
 * image or an add placeholder, plus a selection mark driven by the point's select flag. Tapping a
 * card's image toggles that point's selection, clears every other point's flag, and passes the
 * whole list and the selected index to the registered listener.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

public class NursingPositionListAdapter extends RecyclerView.Adapter<NursingPositionListAdapter.MyHolder>{
    private Context mContext;
    private List<PtzPresetPoint> mList;

    private NursingPositionListAdapter.OnSceneClickListener onItemClickListener;
    /**
     * The list parameter is a raw List, but its elements are later read as PtzPresetPoint, so a
     * list holding any other type fails with ClassCastException at bind time.
     */
    public NursingPositionListAdapter(Context context, List mList){
        this.mContext = context;
        this.mList = mList;
    }
    public void setList(List<PtzPresetPoint> mList){
        this.mList = mList;

        notifyDataSetChanged();
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //创建ViewHolder布局
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_nursing_list, viewGroup,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int pos) {
        final PtzPresetPoint scene = mList.get(pos);
        // The label comes from the position, not from the preset data: position 0 shows the
        // item_scene string followed by 1.
        holder.tvSceneName.setText(mContext.getString(R.string.item_scene)+(pos+1));
        UIUtils.setVisibility(holder.ivSceneSel,scene.select);
        // A non-empty imgUrl shows the picture, loaded by Glide with device_bg_default as the
        // error image; an empty or null URL shows the add button instead.
        if(!TextUtils.isEmpty(scene.imgUrl)){
            holder.ivSceneImage.setVisibility(View.VISIBLE);
            holder.ivSceneAdd.setVisibility(View.GONE);

            RequestOptions options = new RequestOptions()
                    .error(R.drawable.device_bg_default);
            Glide.with(mContext).load(scene.imgUrl).apply(options).into(holder.ivSceneImage);
        }else{
            holder.ivSceneImage.setVisibility(View.GONE);
            holder.ivSceneAdd.setVisibility(View.VISIBLE);
        }
        holder.ivSceneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos2 ends as the tapped position when the tap selects the card, or -1 when it
                // deselects it. For example, tapping the already selected card at position 2
                // clears it and passes -1.
                int pos2 = pos;
                for (int i=0;i<mList.size();i++){
                    if(i == pos){
                        if(scene.select){
                            scene.select = false;
                            pos2 = -1;
                        }else {
                            scene.select = true;
                            pos2 = pos;
                        }
                    }else {
                        // Every other preset is deselected, so at most one remains selected after
                        // a tap.
                        mList.get(i).select = false;
                    }
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onSceneClick(view, mList, pos2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // mList must not be null here, because size is called without a guard.
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder{
        ImageView ivSceneAdd;
        ImageView ivSceneImage;
        ImageView ivSceneSel;
        TextView tvSceneName;
        public MyHolder(View itemView) {
            super(itemView);
            ivSceneAdd = itemView.findViewById(R.id.ptz_scene_add_btn);
            ivSceneImage = itemView.findViewById(R.id.ptz_scene_image);
            ivSceneSel = itemView.findViewById(R.id.ptz_scene_sel_icon);
            tvSceneName = itemView.findViewById(R.id.ptz_scene_name);
        }
    }

public void setOnItemClickListener(NursingPositionListAdapter.OnSceneClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
}

public interface OnSceneClickListener {
    /**
     * sceneList is the adapter's own list with its select flags already updated; pos is the
     * selected index, or -1 when nothing is selected.
     */
    void onSceneClick(View view, List<PtzPresetPoint> sceneList, int pos);
}
}

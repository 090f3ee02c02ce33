/*
 * Shows one image per PTZ preset point, loading each point's imgUrl with Glide and swapping in an
 * error drawable when the load fails. The list is held by reference, and setList replaces it and
 * redraws every row. Taps on an image go to the optional listener along with the tapped point and
 * its bound position.
 */
package com.velleno.p6slite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;

import java.util.List;

public class AFPtzSceneListAdapter extends RecyclerView.Adapter<AFPtzSceneListAdapter.MyHolder> {

    private Context mContext;
    private List<PtzPresetPoint> mList;

    /**
     * The raw List is stored as-is as PtzPresetPoint entries. It must be non-null, since
     * getItemCount reads its size.
     */
    public AFPtzSceneListAdapter(Context context, List mList) {
        this.mContext = context;
        this.mList = mList;
    }

    public void setList(List<PtzPresetPoint> list) {
        this.mList = list;
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        void onItemClick(View v, PtzPresetPoint info, int pos);
    }

    /**
     * Optional; while it is null, image taps are ignored.
     */
    public OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_af_ptz_scene_list, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, @SuppressLint("RecyclerView") final int position) {
        PtzPresetPoint item = mList.get(position);

        // Only an error drawable is set, so it appears when loading imgUrl fails.
        RequestOptions options = new RequestOptions().error(R.drawable.zhanwei);
        Glide.with(mContext).load(item.imgUrl).apply(options).into(holder.ivSceneImage);

        // The lambda captures the item and position from this bind, so a tap reports those values
        // until the row is bound again.
        holder.ivSceneImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView ivSceneImage;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneImage = itemView.findViewById(R.id.ptz_scene_image);
        }
    }
}

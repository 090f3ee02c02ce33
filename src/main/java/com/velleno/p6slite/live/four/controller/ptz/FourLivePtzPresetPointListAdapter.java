/*
 * Binds preset points to grid cells that show a name, a selection mark and a snapshot image, and
 * keeps each selection in the point's own select flag. Outside edit mode a tap clears all other
 * flags, toggles the tapped point and reports it to the listener. In edit mode a tap only toggles,
 * building a multi-selection that selectAll sets and getSelectPoint reads. The list is held by
 * reference, so the owner's changes show once it calls notifyDataSetChanged.
 */
package com.velleno.p6slite.live.four.controller.ptz;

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
import com.velleno.p6slite.adapter.PtzPresetPointListAdapter;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;

import java.util.ArrayList;
import java.util.List;

public class FourLivePtzPresetPointListAdapter extends RecyclerView.Adapter<FourLivePtzPresetPointListAdapter.MyHolder> {
    private Context mContext;
    private List<PtzPresetPoint> mList;
    private boolean isEdit = false;
    private PtzPresetPointListAdapter.OnItemActionListener onItemActionListener;

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public FourLivePtzPresetPointListAdapter(Context context, List list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View personRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.four_live_item_preset_point_list, parent, false);
        return new MyHolder(personRoot);
    }

    public void setList(List<PtzPresetPoint> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the grid; the flag only changes how later taps behave.
     */
    public void setIsEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * Sets every point's flag and redraws all cells so the marks match.
     */
    public void selectAll(boolean isSelect) {
        for (PtzPresetPoint point : mList) {
            point.select = isSelect;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        final PtzPresetPoint point = mList.get(position);
        holder.tvName.setText(point.name);
        holder.ivSel.setSelected(point.select);

        // An image is loaded only when the point has a URL; if the load fails, Glide shows the
        // default device drawable.
        if (!TextUtils.isEmpty(point.imgUrl)) {
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.device_bg_default);
            Glide.with(mContext)
                    .load(point.imgUrl)
                    .apply(options)
                    .into(holder.ivImage);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // outside edit mode only one item can be selected at a time
                if (!isEdit) {
                    for (PtzPresetPoint item : mList) {
                        item.select = false;
                    }
                }
                // Example outside edit mode: tapping an already selected point first clears it,
                // then flips it back to true, so it stays selected; in edit mode the same tap
                // deselects it.
                point.select = !point.select;
                notifyDataSetChanged();
                // The callback fires only outside edit mode, so edit-mode taps never change the
                // owner's input field.
                if (onItemActionListener != null && !isEdit) {
                    onItemActionListener.onItemSelect(point);
                }
            }
        });
    }

    /**
     * Returns a new list, so the caller can remove points from mList while walking the result.
     */
    public List<PtzPresetPoint> getSelectPoint() {
        List<PtzPresetPoint> selList = new ArrayList<PtzPresetPoint>();
        for (PtzPresetPoint point : mList) {
            if (point.select) {
                selList.add(point);
            }
        }
        return selList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemActionListener(PtzPresetPointListAdapter.OnItemActionListener listener) {
        onItemActionListener = listener;
    }

    public interface OnItemActionListener {
        void onItemSelect(PtzPresetPoint point);

        void onItemDelete(PtzPresetPoint point);
    }

    /**
     * Caches the four views that onBindViewHolder fills, so each bind skips the lookups.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ImageView ivSel;
        TextView tvName;
        View itemLayout;

        public MyHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.preset_point_item_layout);
            ivImage = itemView.findViewById(R.id.preset_point_image);
            tvName = itemView.findViewById(R.id.preset_point_name);
            ivSel = itemView.findViewById(R.id.ptz_scene_sel_icon);
        }
    }
}

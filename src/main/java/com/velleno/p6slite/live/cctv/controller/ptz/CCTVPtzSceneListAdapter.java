/*
 * Binds a list of PTZ preset points to a RecyclerView of scene thumbnails loaded with Glide.
 * Outside edit mode, a tap is forwarded to OnItemClickListener with the preset and its position;
 * in edit mode, a tap toggles that row's selection instead. Selection is kept per adapter position
 * in a SparseBooleanArray, and only presets with a non-empty imgUrl can be selected. A separate
 * watchPosition marks at most one row with the watch icon. setEditMode, toggleSelectAll and
 * setList redraw every row, while selection taps and watch changes refresh only the rows involved.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;

import java.util.ArrayList;
import java.util.List;

public class CCTVPtzSceneListAdapter extends RecyclerView.Adapter<CCTVPtzSceneListAdapter.MyHolder> {
    public OnItemClickListener listener;
    private Context mContext;
    private List<PtzPresetPoint> mList;
    /**
     * Selected flags keyed by list index; setList does not clear them, so after a list swap they
     * apply to whatever items now sit at those indices.
     */
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * Index of the row that shows the watch icon, or -1 when no row does.
     */
    private int watchPosition = -1;
    private boolean editMode;

    public CCTVPtzSceneListAdapter(Context mContext, List mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<PtzPresetPoint> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Leaving edit mode drops all selections; setting the same mode again returns early without a
     * redraw.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode == editMode) {
            return;
        }
        this.editMode = editMode;
        if (!editMode) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Toggles select-all over selectable rows only. Example: with imgUrl set on rows 0 and 2, the
     * selection {0} becomes {0,2}, and {0,2} becomes empty; a list with no selectable rows is left
     * untouched.
     */
    public void toggleSelectAll() {
        if (mList == null || mList.isEmpty()) {
            return;
        }
        boolean allSelected = true;
        boolean hasSelectable = false;
        for (int i = 0; i < mList.size(); i++) {
            PtzPresetPoint preset = mList.get(i);
            if (preset == null || TextUtils.isEmpty(preset.imgUrl)) {
                continue;
            }
            hasSelectable = true;
            if (!selectedPositions.get(i, false)) {
                allSelected = false;
            }
        }
        if (!hasSelectable) {
            return;
        }
        if (allSelected) {
            selectedPositions.clear();
        } else {
            for (int i = 0; i < mList.size(); i++) {
                PtzPresetPoint preset = mList.get(i);
                if (preset == null || TextUtils.isEmpty(preset.imgUrl)) {
                    continue;
                }
                selectedPositions.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the selected indices in ascending order, bounded by the current list size, so flags
     * left past the end after a shorter setList are skipped.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        if (mList == null || mList.isEmpty()) {
            return positions;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (selectedPositions.get(i, false)) {
                positions.add(i);
            }
        }
        return positions;
    }

    public int getWatchPosition() {
        return watchPosition;
    }

    /**
     * Only the old and new rows are rebound; a negative value removes the watch icon without
     * marking a new row.
     */
    public void setWatchPosition(int position) {
        if (watchPosition == position) {
            return;
        }
        int previous = watchPosition;
        watchPosition = position;
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_af_ptz_scene_list, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        //获取实体bean
        final PtzPresetPoint presetPoint = mList.get(position);
        RequestOptions requestOptions = new RequestOptions().error(R.drawable.ptz_add_sence);
        
        Glide.with(mContext).load(presetPoint.imgUrl).apply(requestOptions).into(holder.ivSceneImage);
        // Rows without an image URL cannot be selected and never show the selection mark, even in
        // edit mode.
        boolean canSelect = presetPoint != null && !TextUtils.isEmpty(presetPoint.imgUrl);
        if (editMode && canSelect) {
            holder.ivSceneSelect.setVisibility(View.VISIBLE);
            holder.ivSceneSelect.setSelected(selectedPositions.get(position, false));
        } else {
            holder.ivSceneSelect.setVisibility(View.GONE);
        }
        holder.ivPtzWatch.setVisibility(watchPosition == position ? View.VISIBLE : View.GONE);
        // The listener captures this bind's position and canSelect value; it is rebuilt on every
        // bind, so notifyItemChanged keeps it current.
        View.OnClickListener clickListener = v -> {
            if (editMode) {
                if (!canSelect) {
                    return;
                }
                // Flips the flag and rebinds just this row so its mark updates.
                boolean selected = !selectedPositions.get(position, false);
                selectedPositions.put(position, selected);
                notifyItemChanged(position);
                return;
            }
            if (listener != null) {
                listener.onItemClick(v, presetPoint, position);
            }
        };
        // The thumbnail and the whole row share one listener, so a tap on either behaves the same.
        holder.ivSceneImage.setOnClickListener(clickListener);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        int n = mList.size();
        return n;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, PtzPresetPoint presetPoint, int position);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView ivSceneImage;
        ImageView ivSceneSelect;
        ImageView ivPtzWatch;

        public MyHolder(View view) {
            super(view);
            ivSceneImage = view.findViewById(R.id.ptz_scene_image);
            ivSceneSelect = view.findViewById(R.id.iv_scene_select);
            ivPtzWatch = view.findViewById(R.id.iv_scene_watch);
        }
    }
}

/*
 * Supplies a fixed grid of 576 cells whose only state is whether each cell is marked. The
 * caller-owned map decides the marking: any position present as a key is shown selected, whatever
 * its Boolean value. Each cell's height comes from the parent's current height, so that eighteen
 * rows fill it.
 */
package com.velleno.p6slite.linkwill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.velleno.p6slite.R;

import java.util.HashMap;

public class VthreeGridViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holder of the cell being built; reassigned on every getView call, so it only refers to the
     * latest cell.
     */
    private DeviceGridViewHolder GridViewHolder;
    /**
     * Caller-owned map read on every getView; changes show after the grid redraws.
     */
    private HashMap<Integer, Boolean> mPositionMap;

    public VthreeGridViewAdapter(Context mContext, HashMap<Integer, Boolean> PositionMap) {
        this.mContext = mContext;
        this.mPositionMap = PositionMap;
    }

    @Override
    public int getCount() {
        // 24 * 24 = 576 cells, regardless of the map's size.
        return 24 * 24;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            GridViewHolder = new DeviceGridViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vthree_grid_view_layout,parent,false);
            GridViewHolder.mTextframeLayout = convertView.findViewById(R.id.tx_vThree_grid_content);
            convertView.setTag(GridViewHolder);
        } else {
            GridViewHolder = (DeviceGridViewHolder) convertView.getTag();
        }

        // One-eighteenth of the parent's height, rounded; a 720 px parent gives 40 px rows, and a
        // parent not yet laid out gives zero-height cells.
        int itemHeight = Math.round(parent.getHeight() / (float)18);
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,itemHeight));
        // Only the key's presence matters; an entry mapped to false still marks the cell.
        if (mPositionMap.containsKey(position)) {
            GridViewHolder.mTextframeLayout.setSelected(true);
        } else {
            GridViewHolder.mTextframeLayout.setSelected(false);
        }

        return convertView;
    }

    class DeviceGridViewHolder {
        private View mTextframeLayout;
    }
}

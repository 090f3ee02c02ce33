/*
 * Binds a list of light modes into grid cells, each an icon and a name, and highlights every mode
 * whose isSelected flag is true. getView inflates a cell only when no recycled view is given. It
 * keeps the cell's two views in a ViewHolder stored as the tag and reuses them on recycled cells.
 */
package com.velleno.p6slite.live.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.AmbientLightModeBean;

import java.util.List;

/**
 * 氛围灯模式宫格：图标加名称，选中的模式图标加描边、名称高亮。
 */
public class AmbientLightModeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AmbientLightModeBean> mList;

    public AmbientLightModeAdapter(Context context, List<AmbientLightModeBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public AmbientLightModeBean getItem(int position) {
        // A null list or an out-of-range position yields null instead of throwing, and getView
        // then skips binding.
        return mList == null || position < 0 || position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ambient_light_mode, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_ambient_light_mode);
            holder.name = convertView.findViewById(R.id.tv_ambient_light_mode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AmbientLightModeBean item = getItem(position);
        if (item != null) {
            // Background and text colour are set in both branches because a recycled cell may
            // still carry the previous mode's ring and colour.
            holder.icon.setImageResource(item.icon);
            holder.name.setText(item.name);
            int selectColor = mContext.getResources().getColor(R.color.color_passenger_flow_tv);
            if (item.isSelected) {
                // A fresh oval is built on each selected bind. Its stroke is 2dp in the highlight
                // colour, for example 6px at density 3.
                GradientDrawable ring = new GradientDrawable();
                ring.setShape(GradientDrawable.OVAL);
                ring.setStroke((int) (2 * mContext.getResources().getDisplayMetrics().density), selectColor);
                holder.icon.setBackground(ring);
                holder.name.setTextColor(selectColor);
            } else {
                holder.icon.setBackground(null);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.live_title_color));
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}

/*
 * Draws a weekly recording schedule as a grid of 24 rows with 8 cells each: an hour label followed
 * by seven toggle cells. The state lives in mRecordMap, keyed by grid position rather than by day
 * or hour. Its values are WEEK_RECORD_SELECTED or WEEK_RECORD_UNSELECTED, and a missing key shows
 * as unselected. Tapping a cell flips its entry and repaints only that cell. Tapping an hour label
 * writes selected entries for the cells after it and redraws the whole grid. setRecordMap replaces
 * the whole map, and the caller reads it back through the same reference.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;

import java.util.LinkedHashMap;
import java.util.Map;

/*********************************
 * 类名:WeekRecordAdapter
 * 作用: 周录像时间适配器
 ****************************/
public class WeekRecordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Grid position to "00"/"11". For example, position 17 is row 2 (17/8) and column 1 (17%8), so
     * it is the first toggle cell of the 02:00 row.
     */
    private Map<Integer, String> mRecordMap = new LinkedHashMap<>();
    //天时间段  00 未选中 11 选中
    public static final String WEEK_RECORD_UNSELECTED = "00";
    public static final String WEEK_RECORD_SELECTED = "11";

    public WeekRecordAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The given map is used directly, so taps write into the caller's map.
     */
    public void setRecordMap(Map<Integer, String> mRecordMap) {
        this.mRecordMap = mRecordMap;
        notifyDataSetChanged();
    }

    /**
     * 24 hours times 8 columns gives 192 cells.
     */
    @Override
    public int getCount() {
        //每小时一个时间标签加七个时间段按钮
        return 24 * 8;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_record, null);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
            viewHolder.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every eighth position (0, 8, 16, …) is an hour label. The rest are toggle cells.
        if (position % 8 == 0) {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.ivRecord.setVisibility(View.GONE);
            String hour = position / 8 + ":00";
            // Pads single-digit hours. For example, position 40 gives 40/8 = 5, so "5:00" becomes
            // "05:00". Position 80 gives "10:00" unchanged.
            if (position / 8 <= 9) {
                hour = 0 + hour;
            }
            viewHolder.tvTime.setText(hour);
            // The loop runs from position+1 up to but not including position+9, marking 8
            // positions after this label as selected, then redraws every cell.
            viewHolder.tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击小时全选
                    for (int i = position + 1; i < +position + 9; i++) {
                        mRecordMap.put(i, WEEK_RECORD_SELECTED);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.tvTime.setVisibility(View.GONE);
            viewHolder.ivRecord.setVisibility(View.VISIBLE);
            // The cell is reset to white first, because a recycled view may still carry the colour
            // of another cell.
            viewHolder.ivRecord.setBackgroundResource(R.color.white);
            if (mRecordMap.get(position) != null) {
                if (WEEK_RECORD_SELECTED.equals(mRecordMap.get(position))) {
                    viewHolder.ivRecord.setBackgroundResource(R.color.defense_color);
                } else {
                    viewHolder.ivRecord.setBackgroundResource(R.color.white);
                }
            }
            viewHolder.ivRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing entry counts as unselected, so the first tap selects it. The
                    // colour is set directly on this view, with no full redraw.
                    if (WEEK_RECORD_SELECTED.equals(mRecordMap.get(position))) {
                        viewHolder.ivRecord.setBackgroundResource(R.color.white);
                        mRecordMap.put(position, WEEK_RECORD_UNSELECTED);
                    } else {
                        viewHolder.ivRecord.setBackgroundResource(R.color.defense_color);
                        mRecordMap.put(position, WEEK_RECORD_SELECTED);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        public TextView tvTime;
        public ImageView ivRecord;
    }
}

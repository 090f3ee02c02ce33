/*
 * Shows a list of strings on the inherited wheel, with the visible window sized to the selected
 * row plus offset rows on each side. setItems puts a WheelAdapter over a private copy of the list.
 * A changing listener registered at construction passes each new in-range position to the
 * OnWheelViewListener, shifted by the current offset.
 */
package com.velleno.p6slite.view.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * String wheel with offset rows shown above and below the selection. onSelected reports the
 * selected list index plus the offset, together with the item text.
 */
public class WheelView extends com.velleno.p6slite.view.WheelView {
    private List<String> items = new ArrayList<>();
    /**
     * Rows shown above and below the selection; the default 1 gives three visible rows.
     */
    private int offset = 1;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setVisibleItems(offset * 2 + 1);
        // Positions outside the current item list are dropped. With offset 1, settling on list
        // item 0 reports selectedIndex 1 together with the text of item 0.
        addChangingListener((wheel, oldValue, newValue) -> {
            if (onWheelViewListener != null && newValue >= 0 && newValue < items.size()) {
                onWheelViewListener.onSelected(newValue + offset, items.get(newValue));
            }
        });
    }

    public void setItems(List<String> list) {
        // Copied so that later changes to the caller's list don't reach the adapter; null becomes
        // an empty list.
        items = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        final List<String> data = items;
        setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return data.size();
            }

            @Override
            public String getItem(int index) {
                return data.get(index);
            }

            @Override
            public int getMaximumLength() {
                // Length of the longest non-null item, or 0 for an empty list.
                int max = 0;
                for (String s : data) {
                    if (s != null) max = Math.max(max, s.length());
                }
                return max;
            }
        });
    }

    /**
     * 选中项上下各显示几行
     */
    public void setOffset(int offset) {
        // Negative values count as 0, which leaves a single visible row; offset 2 gives five.
        this.offset = Math.max(0, offset);
        setVisibleItems(this.offset * 2 + 1);
    }

    public void setSeletion(int position) {
        setCurrentItem(position);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}

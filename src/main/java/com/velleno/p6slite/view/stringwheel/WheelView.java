/*
 * Configures a string wheel through chained setters that only store values, then build() installs
 * an adapter over the stored list and applies the selection. A changing listener registered at
 * construction keeps mSelect in step with the wheel and forwards each change to the user listener.
 * build() must come last, because the setters before it do not touch the adapter.
 */
package com.velleno.p6slite.view.stringwheel;

import android.content.Context;
import android.util.AttributeSet;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings set up in one chain: lists(...).fontSize(...).showCount(...).select(...)
 * .listener(...).build(). The listener gets the index whenever the selected row changes.
 */
public class WheelView extends com.velleno.p6slite.view.WheelView {
    /**
     * lists(null) stores an empty list, so build() never sees null here.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Holds the requested index before build() and the wheel's current row after it.
     */
    private int mSelect = 0;
    private OnWheelViewItemSelectListener mListener;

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
        // Every change reported by the base wheel updates mSelect, whether or not a listener is
        // set.
        addChangingListener((wheel, oldValue, newValue) -> {
            mSelect = newValue;
            if (mListener != null) {
                mListener.onItemSelect(newValue);
            }
        });
    }

    public WheelView lists(List<String> list) {
        mList = list == null ? new ArrayList<String>() : list;
        return this;
    }

    /**
     * 字体大小（像素）
     */
    public WheelView fontSize(int size) {
        // Sets the inherited TEXT_SIZE field directly.
        TEXT_SIZE = size;
        return this;
    }

    public WheelView showCount(int count) {
        setVisibleItems(count);
        return this;
    }

    public WheelView select(int index) {
        mSelect = index;
        return this;
    }

    public WheelView listener(OnWheelViewItemSelectListener listener) {
        mListener = listener;
        return this;
    }

    public void build() {
        // The adapter keeps this list object, so a later lists() call has no effect until build()
        // runs again.
        final List<String> list = mList;
        setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return list.size();
            }

            @Override
            public String getItem(int index) {
                return list.get(index);
            }

            @Override
            public int getMaximumLength() {
                int max = 0;
                for (String s : list) {
                    if (s != null) max = Math.max(max, s.length());
                }
                return max;
            }
        });
        // Clamps the request into range. With 5 items, select(9) gives 4 and select(-2) gives 0.
        // An empty list gives max(0, min(-1, n)) = 0.
        int select = Math.max(0, Math.min(list.size() - 1, mSelect));
        // 初始选中不回调
        OnWheelViewItemSelectListener listener = mListener;
        // The user listener is null while setCurrentItem runs, so a change callback fired during
        // that call updates mSelect but notifies no one.
        mListener = null;
        setCurrentItem(select);
        mListener = listener;
        // Set after setCurrentItem, so the clamped value wins over whatever the callback wrote.
        mSelect = select;
    }

    public int getSelectItem() {
        return mSelect;
    }

    public interface OnWheelViewItemSelectListener {
        void onItemSelect(int index);
    }
}

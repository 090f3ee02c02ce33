/*
 * Wraps the inherited wheel in cyclic mode and passes each changing event's new position straight
 * to an OnItemSelectedListener. setItems installs a WheelAdapter over a private copy of the list.
 * An initial position can be given before or after the items; it is applied once items exist, with
 * the listener detached while it is set.
 */
package com.velleno.p6slite.view.loopview;

import android.content.Context;
import android.util.AttributeSet;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;
import com.velleno.p6slite.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless string wheel: scrolling past the last item continues with the first. The listener gets
 * the index of the item the wheel settles on.
 */
public class LoopView extends WheelView {
    private List<String> mItems = new ArrayList<>();
    /**
     * Position to select when items are set; out-of-range values are never applied.
     */
    private int mInitPosition = 0;
    private OnItemSelectedListener mListener;

    public LoopView(Context context) {
        super(context);
        init();
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Cyclic mode joins the last item to the first.
        setCyclic(true);
        addChangingListener((wheel, oldValue, newValue) -> {
            if (mListener != null) {
                // The raw wheel position is reported, without offset or bounds checks.
                mListener.onItemSelected(newValue);
            }
        });
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * 初始选中项，在 setItems 之前或之后调用均可
     */
    public void setInitPosition(int position) {
        mInitPosition = position;
        // With no items yet, the position is only stored and setItems applies it later.
        if (!mItems.isEmpty()) {
            applyInitPosition();
        }
    }

    public void setItems(List<String> items) {
        // Copied so later changes to the caller's list don't reach the adapter; null becomes an
        // empty list.
        mItems = items == null ? new ArrayList<String>() : new ArrayList<>(items);
        final List<String> data = mItems;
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
        // Applies any stored position to the new items, so setInitPosition can come first.
        applyInitPosition();
    }

    private void applyInitPosition() {
        if (mInitPosition >= 0 && mInitPosition < mItems.size()) {
            OnItemSelectedListener listener = mListener;
            // Any change event raised while the initial item is set finds no listener, so the
            // starting position is not reported as a user selection; the listener is put back
            // right after.
            mListener = null;
            setCurrentItem(mInitPosition);
            mListener = listener;
        }
    }
}

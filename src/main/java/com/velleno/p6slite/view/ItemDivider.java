/*
 * Reserves one pixel to the right of and below each item through getItemOffsets, then paints those
 * strips in onDraw with the paint colour (light grey unless changed), giving grid lines between
 * items.
 */
package com.velleno.p6slite.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One-pixel grid lines between RecyclerView items: a line under every item and one on its right.
 */
public class ItemDivider extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private int mDividerSize = 1;

    public ItemDivider() {
        mPaint.setColor(Color.LTGRAY);
    }

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public ItemDivider setDividerColor(int color) {
        mPaint.setColor(color);
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, mDividerSize, mDividerSize);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float left = child.getLeft(), top = child.getTop(), right = child.getRight(), bottom = child.getBottom();
            // The bottom strip extends one divider past the right edge so it also fills the corner
            // where the right and bottom strips meet.
            c.drawRect(left, bottom, right + mDividerSize, bottom + mDividerSize, mPaint);
            c.drawRect(right, top, right + mDividerSize, bottom, mPaint);
        }
    }
}

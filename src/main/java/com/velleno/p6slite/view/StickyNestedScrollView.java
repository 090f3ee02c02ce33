/*
 * Draws the pinned child a second time on top of the normal content. onScrollChanged invalidates
 * on each scroll, and dispatchDraw then asks findSticky which direct child of the single content
 * ViewGroup has scrolled above the visible top, and paints it there. The pinned copy is only
 * drawn; touches still reach the real child at its scrolled position.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView whose children tagged "sticky" stay pinned to the top while the content under
 * them scrolls; the last sticky view that has scrolled past the top is the one pinned.
 */
public class StickyNestedScrollView extends NestedScrollView {
    public static final String STICKY_TAG = "sticky";

    public StickyNestedScrollView(Context context) {
        super(context);
    }

    public StickyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View sticky = findSticky();
        if (sticky == null) return;
        canvas.save();
        // The canvas is in content coordinates, so getScrollY() is the visible top edge; the left
        // adds the content view's own offset.
        canvas.translate(sticky.getLeft() + offsetLeft(sticky), getScrollY());
        sticky.draw(canvas);
        canvas.restore();
    }

    private View findSticky() {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) return null;
        ViewGroup content = (ViewGroup) getChildAt(0);
        View pinned = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Strictly above, so a sticky child whose top equals scrollY is drawn in place, not
            // pinned. Later matches overwrite earlier ones: with sticky tops 0 and 500, scrollY
            // 300 pins the first and scrollY 600 the second.
            if (child.getVisibility() == VISIBLE && STICKY_TAG.equals(child.getTag()) && child.getTop() < getScrollY()) {
                pinned = child;
            }
        }
        return pinned;
    }

    private int offsetLeft(View v) {
        View content = getChildAt(0);
        return content == null ? 0 : content.getLeft();
    }
}

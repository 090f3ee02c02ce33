/*
 * Keeps one integer currentItem plus a pixel scrollOffset for the partial row between rows. Drags
 * arrive through the GestureDetector's onScroll and flings through the OverScroller read in
 * computeScroll, and both feed doScroll. doScroll moves currentItem by a whole row each time the
 * offset passes a row height and notifies the changing listeners at once. When the gesture or
 * fling ends, justify snaps to the nearest row, clears the offset and sends the finished event
 * that pairs with startScrolling's started event. onDraw renders from currentItem and scrollOffset
 * only.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;
import com.velleno.p6slite.view.viewinterface.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. Shows visibleItems rows of the adapter around the current item, which sits
 * in the middle (between two lines when drawCenter is on) with the label after it. Dragging and
 * flinging scroll the wheel; when it settles on a row that row becomes the current item and the
 * changing listeners are told. A cyclic wheel wraps around its ends.
 */
public class WheelView extends View {
    /** 字体大小（像素），使用者可在 setAdapter 之前改 */
    public int TEXT_SIZE;

    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private boolean drawCenter = true;
    private String label;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 拖动偏移（像素），正值表示内容向下移 */
    private float scrollOffset = 0;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Scroller position already applied. computeScroll turns the scroller's absolute position into
     * a delta against this value, and onFling resets it to 0 because each fling starts at y 0.
     */
    private int lastScrollerY;
    /**
     * Set by the first scroll step of a drag or fling and cleared in justify, so listeners get one
     * started and one finished event per movement. On ACTION_UP it also tells a tap from a drag.
     */
    private boolean isScrollingPerformed;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemPaint.setColor(Color.parseColor("#999999"));
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.parseColor("#333333"));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setFakeBoldText(true);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // onScroll's distance is the previous position minus the current one, so it is
                // negated: dragging down gives a positive delta, which moves the content down.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollerY = 0;
                // Bounds far beyond any row distance, so the scroller's own limits do not end the
                // fling; the wheel's ends are enforced in doScroll and computeScroll instead.
                int max = 0x7FFFFFFF / 2;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    // ------------------------------------------------------------------ 数据

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps currentItem within a shorter adapter, and an empty adapter gives 0. No change
        // event is sent for this clamp.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) return;
        // An out-of-range index is ignored on a plain wheel and wrapped on a cyclic one; with
        // count 5, -1 becomes 4 and 7 becomes 2.
        if (index < 0 || index >= count) {
            if (!isCyclic) return;
            index = ((index % count) + count) % count;
        }
        // Any partial drag is dropped, and listeners hear only a real change of index.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // At least one row, since onMeasure multiplies the row height by this value.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    /**
     * 当前项后面显示的文字（如单位）
     */
    public void setLabel(String newLabel) {
        label = newLabel;
        invalidate();
    }

    /**
     * 当前项上下是否画分隔线
     */
    public void setDrawCenter(boolean drawCenter) {
        this.drawCenter = drawCenter;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // No duplicate check is made, so a listener added twice is called twice.
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    protected int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    protected String itemText(int index) {
        int count = itemsCount();
        if (count == 0) return null;
        if (index < 0 || index >= count) {
            if (!isCyclic) return null;
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    // ------------------------------------------------------------------ 绘制

    protected int itemHeight() {
        // Row height is twice the text size, so changing TEXT_SIZE also changes layout and scroll
        // steps; for example, 48 px text gives 96 px rows.
        return (int) (TEXT_SIZE * 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is estimated from character counts at 0.7 of the text size each: with 4
        // characters, no label and 48 px text, (4 + 0 + 2) * 48 * 0.7 gives 201 px plus padding.
        // Height is the row height times visibleItems, e.g. 96 * 5 = 480 px.
        int maxLen = adapter == null ? 4 : Math.max(2, adapter.getMaximumLength());
        int labelLen = label == null ? 0 : label.length();
        int desiredWidth = (int) ((maxLen + labelLen + 2) * TEXT_SIZE * 0.7f) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsCount() == 0) return;
        itemPaint.setTextSize(TEXT_SIZE);
        valuePaint.setTextSize(TEXT_SIZE * 1.1f);
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // One extra row on each side, so rows sliding in during a drag are drawn: 5 visible items
        // draw offsets -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = itemText(currentItem + i);
            if (text == null) continue;
            float y = centerY + i * h + scrollOffset;
            // The row within half a row of the centre gets the bold value paint and the label.
            boolean isCenter = Math.abs(y - centerY) < h / 2f;
            Paint paint = isCenter ? valuePaint : itemPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = y - (fm.ascent + fm.descent) / 2;
            if (isCenter && label != null && !label.isEmpty()) {
                canvas.drawText(text + " " + label, centerX, baseline, paint);
            } else {
                canvas.drawText(text, centerX, baseline, paint);
            }
        }
        if (drawCenter) {
            canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
            canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        }
    }

    // ------------------------------------------------------------------ 滚动

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        // The parent may not intercept for the rest of this gesture, so vertical drags stay with
        // the wheel.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector runs first, so a fling begun by this ACTION_UP has already started the
        // scroller. In that case isFinished is false and snapping is left to computeScroll.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            if (action == MotionEvent.ACTION_UP && !isScrollingPerformed) {
                // 点击上下的项：滚到该项
                int h = itemHeight();
                // Tap distance from the centre, in rounded rows: with height 500 and 100 px rows,
                // a tap at y 380 gives round(1.3) = 1, the next item.
                int steps = Math.round((event.getY() - getHeight() / 2f) / h);
                if (steps != 0) {
                    moveBy(steps);
                }
            }
            justify();
        }
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingStarted();
        }
    }

    /**
     * 按像素滚动，跨过整行时换当前项
     */
    private void doScroll(float delta) {
        int count = itemsCount();
        if (count == 0) return;
        scrollOffset += delta;
        int h = itemHeight();
        // Whole rows crossed, truncated toward zero; positive steps mean earlier items.
        int steps = (int) (scrollOffset / h);
        int newItem = currentItem - steps;
        if (!isCyclic) {
            if (newItem < 0) {
                steps = currentItem;
                newItem = 0;
                // At the first item the offset is capped so that, after the subtraction below, at
                // most half a row remains. With h 100, currentItem 1 and offset 250, steps becomes
                // 1, the cap is 150 and the final offset is 50.
                scrollOffset = Math.min(scrollOffset, h / 2f + steps * h);
            } else if (newItem >= count) {
                steps = currentItem - (count - 1);
                newItem = count - 1;
                // Mirror case at the last item: the final offset is at least minus half a row.
                scrollOffset = Math.max(scrollOffset, -h / 2f + steps * h);
            }
        } else {
            newItem = ((newItem % count) + count) % count;
        }
        // Keeps only the remainder below one row; for example, 250 with h 100 and 2 steps leaves
        // 50.
        scrollOffset -= steps * h;
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    private void moveBy(int steps) {
        int count = itemsCount();
        int target = currentItem + steps;
        if (!isCyclic) {
            target = Math.max(0, Math.min(count - 1, target));
        }
        setCurrentItem(target);
    }

    /**
     * 停在最近的一行
     */
    private void justify() {
        int h = itemHeight();
        if (Math.abs(scrollOffset) > h / 2f) {
            // Past half a row, this scrolls the rest of the way to the neighbouring row. With h
            // 100, an offset of 60 adds 40, reaching one full row and the previous item; -60 adds
            // -40 and reaches the next item. Otherwise the offset is simply dropped below.
            doScroll(scrollOffset > 0 ? h - scrollOffset : -h - scrollOffset);
        }
        scrollOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            notifyScrollingFinished();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            startScrolling();
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // 非循环时到头就停
            if (!isCyclic && (currentItem == 0 && scrollOffset > 0 || currentItem == itemsCount() - 1 && scrollOffset < 0)) {
                scroller.forceFinished(true);
            }
            if (scroller.isFinished()) {
                // Snaps once the fling ends; otherwise it asks for another frame, which calls
                // computeScroll again.
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}

/*
 * Vertical scroll picker that shows 2*offset+1 text rows and treats the middle row as the
 * selection. setItems pads the list with offset empty strings at both ends, builds one TextView
 * per entry and fixes the view's height from the first row's measured height. While scrolling,
 * refreshItemView highlights the row nearest the middle. When the finger lifts, scrollerTask polls
 * the scroll position every newCheck milliseconds until it stops, snaps to the nearest row and
 * reports it to the listener. selectedIndex counts padded entries, and setOffset must precede
 * setItems to take effect.
 */
package com.velleno.p6slite.view.calendar;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义控件-滚轮控件
 */
public class CustomizeDetectionTimeWheelView extends ScrollView {
    public static final String TAG = "CustomizeDetectionTimeWheelView";

    /**
     * Has an empty default, so subclasses override only what they need; the index is in the padded
     * list, e.g. with offset 2 the first real item arrives as 2.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }


    public CustomizeDetectionTimeWheelView(Context context) {
        super(context);
        init(context);
    }

    public CustomizeDetectionTimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomizeDetectionTimeWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public static final int OFF_SET_DEFAULT = 2; // 偏移量（需要在最前面和最后面补全）
    private OnWheelViewListener onWheelViewListener;

    private Context context;
    private LinearLayout views;
    List<String> items;

    /**
     * Padding rows above and below the middle; setItems and the height calculation use its value
     * at the time they run.
     */
    int offset = OFF_SET_DEFAULT;
    int displayItemCount;
    // 选中的项
    int selectedIndex = 1;

    /**
     * Polling interval in milliseconds used to detect that scrolling has stopped.
     */
    int newCheck = 50;
    /**
     * Height of one row in pixels, measured from the first TextView. It is zero until setItems
     * runs, and every scroll handler divides by it.
     */
    int itemHeight = 0;
    // 选中区域的边界
    int[] selectedAreaBorder;
    // 选中的画笔
    Paint paint;
    int viewWidth;

    private static final int SCROLL_DIRECTION_UP = 0;
    private static final int SCROLL_DIRECTION_DOWN = 1;
    private int scrollDirection = -1;

    private List<String> getItems() {
        return items;
    }

    /**
     * With offset 2, [a, b, c] becomes ["", "", a, b, c, "", ""], so that a and c can reach the
     * middle row.
     */
    public void setItems(List<String> list) {
        if (items == null)
            items = new ArrayList<>();
        items.clear();
        items.addAll(list);

        // 前面和后面补全
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        initData();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    private void init(Context context) {
        this.context = context;

        Log.d(TAG, "parent: " + getParent());

        this.setVerticalScrollBarEnabled(false);

        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        this.addView(views);

        scrollerTask = new Runnable() {

            public void run() {

                int newY = getScrollY();
                // If the position has not changed since the last poll, scrolling has stopped;
                // otherwise the new position is stored and the check is posted again.
                if (initialY - newY == 0) { // stopped
                    // Snaps to the nearest row: with itemHeight 100 and offset 2, stopping at 260
                    // leaves remainder 60 > 50, so it scrolls to 300 and selects 5; at 250 the
                    // remainder is not above half, so it scrolls to 200 and selects 4.
                    final int remainder = initialY % itemHeight;
                    final int divided = initialY / itemHeight;
                    if (remainder == 0) {
                        selectedIndex = divided + offset;

                        onSeletedCallBack();
                    } else {
                        if (remainder > itemHeight / 2) {
                            // The listener fires with the new index as soon as the smooth scroll
                            // starts, not when it ends.
                            CustomizeDetectionTimeWheelView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomizeDetectionTimeWheelView.this.smoothScrollTo(0, initialY - remainder + itemHeight);
                                    selectedIndex = divided + offset + 1;
                                    onSeletedCallBack();
                                }
                            });
                        } else {
                            CustomizeDetectionTimeWheelView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomizeDetectionTimeWheelView.this.smoothScrollTo(0, initialY - remainder);
                                    selectedIndex = divided + offset;
                                    onSeletedCallBack();
                                }
                            });
                        }

                    }

                } else {
                    initialY = getScrollY();
                    CustomizeDetectionTimeWheelView.this.postDelayed(scrollerTask, newCheck);
                }
            }
        };

    }

    int initialY;

    Runnable scrollerTask;

    /**
     * Called on finger lift; begins polling from the current scroll position.
     */
    public void startScrollerTask() {

        initialY = getScrollY();
        this.postDelayed(scrollerTask, newCheck);
    }

    private void initData() {
        // e.g. offset 2 gives five visible rows.
        displayItemCount = offset * 2 + 1;

        for (String item : items) {
            views.addView(createView(item));
        }

        // Highlights for scroll position 0, where the first real item, at index offset, sits in
        // the middle.
        refreshItemView(0);
    }

    private TextView createView(String item) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = dip2px(28);
        // 28 dp of side padding and 10 dp of top and bottom padding set the row height measured
        // below.
        tv.setPadding(padding, dip2px(10f), padding, dip2px(10f));
        // Only the first row created is measured; all rows are sized by its height.
        if (itemHeight == 0) {
            itemHeight = getViewMeasuredHeight(tv);
            Log.d(TAG, "itemHeight: " + itemHeight);
            views.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * displayItemCount));
            // The cast requires LinearLayout layout params on this view; the view is then resized
            // to displayItemCount rows.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width, itemHeight * displayItemCount));
        }
        return tv;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Re-highlights on every scroll step; the direction is recorded from whether the offset
        // grew.
        refreshItemView(t);
        if (t > oldt) {
            scrollDirection = SCROLL_DIRECTION_DOWN;
        } else {
            scrollDirection = SCROLL_DIRECTION_UP;
        }

    }

    private void refreshItemView(int y) {
        // Rounds y to the nearest row, then adds offset to index the padded children: with
        // itemHeight 100 and offset 2, y 160 gives 1 + 2 + 1 = 4.
        int position = y / itemHeight + offset;
        int remainder = y % itemHeight;
        int divided = y / itemHeight;

        if (remainder == 0) {
            position = divided + offset;
        } else {
            if (remainder > itemHeight / 2) {
                position = divided + offset + 1;
            }
        }

        int childSize = views.getChildCount();
        for (int i = 0; i < childSize; i++) {
            TextView itemView = (TextView) views.getChildAt(i);
            if (itemView == null) {
                return;
            }

            TextPaint tp = itemView.getPaint();
            // The middle row gets black bold text and the selection background; every other row
            // gets the tip colour and no background.
            if (position == i) {
                itemView.setTextColor(getResources().getColor(R.color.black));
                tp.setFakeBoldText(true);
                //选中背景
                itemView.setBackground(getResources().getDrawable(R.drawable.bg_time_select));
            } else {
                itemView.setTextColor(getResources().getColor(R.color.color_record_tips));
                itemView.setBackground(null);
                tp.setFakeBoldText(false);
            }

        }
    }

    private int[] obtainSelectedAreaBorder() {
        if (null == selectedAreaBorder) {
            selectedAreaBorder = new int[2];
            selectedAreaBorder[0] = itemHeight * offset;
            selectedAreaBorder[1] = itemHeight * (offset + 1);
        }
        return selectedAreaBorder;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);

        viewWidth = w;

        setBackgroundDrawable(null);

    }

    private void onSeletedCallBack() {
        if (null != onWheelViewListener) {
            // Passes the padded index together with the string at that index.
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }

    }

    /**
     * position is an index into the unpadded list. Scrolling to position * itemHeight puts it in
     * the middle row because offset padding rows sit above it. selectedIndex is set at once, and
     * the listener is not called.
     */
    public void setSeletion(final int position) {
        selectedIndex = position + offset;
        this.post(new Runnable() {
            @Override
            public void run() {
                CustomizeDetectionTimeWheelView.this.smoothScrollTo(0, position * itemHeight);
            }
        });

    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        // Converts the padded index back to an index into the list given to setItems.
        return selectedIndex - offset;
    }

    @Override
    public void fling(int velocityY) {
        // Passing a third of the requested velocity shortens flings.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Snapping starts only on finger lift; a fling keeps moving afterwards, and the poller
        // waits until it stops.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return onWheelViewListener;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.75 is 17.5, which gives 18.
        return (int) (dpValue * scale + 0.5f);
    }

    private int getViewMeasuredHeight(View view) {
        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Width is unbounded and height has a large AT_MOST limit; shifting right by two keeps the
        // size within the 30 bits that MeasureSpec leaves beside its mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        view.measure(width, expandSpec);
        return view.getMeasuredHeight();
    }

}

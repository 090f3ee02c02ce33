/*
 * Lets the user drag out axis-aligned rectangles and keeps them in a list, drawn as green
 * outlines. A down touch records the anchor, and each move redraws the rectangle from the anchor
 * to the finger. On up, the two corners are normalized into a MyRect and stored, subject to
 * mRectLimit. Callers can load, read or clear the list.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomRectView extends View {
    private int mParentWidth, mParentHeight;
    private int curX, curY, preX, preY;
    private List<MyRect> list = new ArrayList<>();
    /**
     * With 1, each new rectangle replaces the last one. Otherwise at most this many are kept, and
     * any further drag only shows a toast.
     */
    private int mRectLimit = 4;// 默认
    private Context context;

    public CustomRectView(Context context) {
        this(context, null);
    }

    public CustomRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            mParentWidth = parent.getWidth();
            mParentHeight = parent.getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = (int) event.getX();
        curY = (int) event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            preX = curX;
            preY = curY;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Only the upper bound is clamped, to the view's own width and height.
            if (curX > getWidth()) {
                curX = getWidth();
            }
            if (curY > getHeight()) {
                curY = getHeight();
            }
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            if (curX > getWidth()) {
                curX = getWidth();
            }
            if (curY > getHeight()) {
                curY = getHeight();
            }
            MyRect rect = new MyRect();
            // min and max make the stored rectangle independent of drag direction; dragging from
            // (300,200) to (100,50) stores x0=100, x1=300, y0=50, y1=200.
            rect.x0 = Math.min(preX, curX);
            rect.x1 = Math.max(preX, curX);
            rect.y0 = Math.min(preY, curY);
            rect.y1 = Math.max(preY, curY);
            if (mRectLimit == 1) {
                list.clear();
                list.add(rect);
            } else {
                if (list.size() < mRectLimit) {
                    list.add(rect);
                }else {
                    ToastUtil.showToast(context,context.getString(R.string.dev_config_area_tips));
                }
            }
            // Zeroing all four marks that no drag is in progress, which onDraw checks before it
            // draws the live rectangle.
            curX = curY = preX = preY = 0;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(0xFF00FF00);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        if (list.size() > 0) {
            drawRects(list, canvas, paint);
        }
        // Stored rectangles are drawn first, then the in-progress one from the anchor to the
        // clamped finger position.
        if (preX == 0 && preY == 0 && curX == 0 && curY == 0) {
            return;
        } else {
            canvas.drawRect(preX, preY, curX, curY, paint);
            Log.e("dev_", preX + ":" + preY + ":" + curX + ":" + curY+"");
        }

    }

    private void drawRects(List<MyRect> list, Canvas canvas, Paint paint) {
        for (int i = 0; i < list.size(); i++) {
            MyRect rect = list.get(i);
            canvas.drawRect(rect.x0, rect.y0, rect.x1, rect.y1, paint);
        }
    }

    public void setList(List<MyRect> list) {
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }

    public List<MyRect> getList() {
        // Returns the live list, so changes made by the caller show on the next redraw.
        return list;
    }

    public void clearList() {
        list.clear();
        invalidate();
    }

    public int getmRectLimit() {
        return mRectLimit;
    }

    public void setmRectLimit(int mRectLimit) {
        this.mRectLimit = mRectLimit;
    }

    public static class MyRect {
        public int x0;
        public int y0;
        public int x1;
        public int y1;
    }

}

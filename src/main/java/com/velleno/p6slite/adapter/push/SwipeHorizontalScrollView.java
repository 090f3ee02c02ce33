/*
 * A HorizontalScrollView that tells an optional listener whenever a touch sequence starts on it.
 * It then lets normal scroll handling run.
 */
package com.velleno.p6slite.adapter.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class SwipeHorizontalScrollView extends HorizontalScrollView {

    public SwipeHorizontalScrollView(Context context) {
        super(context);
    }

    public SwipeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until setOnActionDownListener is called; while it is null, touches only scroll.
     */
    private OnActionDownListener onActionDownListener;

    public interface OnActionDownListener {
        void onActionDown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the initial ACTION_DOWN fires the callback; MOVE and UP events pass straight
        // through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && onActionDownListener != null) {
            onActionDownListener.onActionDown();
        }
        // Passing every event to the superclass keeps scrolling and flinging working, and its
        // result decides whether the view consumes the gesture.
        return super.onTouchEvent(ev);
    }

    public void setOnActionDownListener(OnActionDownListener l) {
        this.onActionDownListener = l;
    }
}

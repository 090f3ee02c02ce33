package com.velleno.p6slite.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes with a flag telling the listener whether they come from
 * fullScrollController.
 */
public class FourScrollView extends ScrollView {
    private OnScrollListener listener;
    private boolean isFullScroll = false;

    public FourScrollView(Context context) {
        super(context);
    }

    public FourScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FourScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (listener != null) {
            listener.onScroll(l, t, oldl, oldt, isFullScroll);
        }
    }

    public boolean fullScrollController(int direction) {
        // The flag is set before scrolling and cleared 500ms later, so callbacks in that window
        // report true. With overlapping calls, an earlier timer can clear the flag before the
        // later scroll finishes.
        isFullScroll = true;
        postDelayed(() -> isFullScroll = false, 500);
        return super.fullScroll(direction);
    }

    public interface OnScrollListener {
        /**
         * @param l Current horizontal scroll origin.
         * @param t Current vertical scroll origin.
         * @param oldl Previous horizontal scroll origin.
         * @param oldt Previous vertical scroll origin.
         * @param isFullScroll whether full scroll
         */
        void onScroll(int l, int t, int oldl, int oldt, boolean isFullScroll);
    }
}

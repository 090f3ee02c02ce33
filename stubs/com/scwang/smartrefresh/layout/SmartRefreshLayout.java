// Stand-in for SmartRefreshLayout 1.x (not served): pull down to refresh, pull up to load more, around one content view.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The first child is the content. When it can't scroll further up (down), a drag pulls it down
 * (up) and shows a spinner in the gap; released beyond the trigger height it calls the refresh
 * (load-more) listener and stays open until finishRefresh (finishLoadMore).
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private static final float DRAG_RATE = 0.5f;

    private final float mTriggerHeight;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    /**
     * In this stub load-more is on from the start, so a pull-up past the trigger height starts it
     * even with no listener set; in SmartRefreshLayout it starts off and is turned on by
     * setEnableLoadMore or by setting a load-more listener.
     */
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private int mState = IDLE;
    private float mSpinner;
    private float mDownY;
    private boolean mPulling;
    private boolean mPullDown;
    private ValueAnimator mAnimator;
    private float mRotation;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTriggerHeight = 60f * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2.5f * density);
        mPaint.setColor(Color.GRAY);
        setWillNotDraw(false);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /** With no more data, pulling up at the end loads nothing. */
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == REFRESHING) {
            mState = IDLE;
            animateSpinner(0f);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == LOADING) {
            mState = IDLE;
            animateSpinner(0f);
        }
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = content();
        if (content == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mDownY;
                if (!mPulling && mState == IDLE && isEnabled()) {
                    boolean down = dy > mTouchSlop && mEnableRefresh && !content.canScrollVertically(-1);
                    // Load-more starts here only from a pull-up past the trigger height, whereas
                    // SmartRefreshLayout by default also starts it by itself when the content is
                    // scrolled to its end.
                    boolean up = dy < -mTouchSlop && mEnableLoadMore && !mNoMoreData && !content.canScrollVertically(1);
                    if (down || up) {
                        mPulling = true;
                        mPullDown = down;
                        mDownY = e.getY();
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                if (mPulling) {
                    setSpinner(mPullDown ? Math.max(0f, dy * DRAG_RATE) : Math.min(0f, dy * DRAG_RATE));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void release() {
        if (mSpinner >= mTriggerHeight && mEnableRefresh) {
            mState = REFRESHING;
            animateSpinner(mTriggerHeight);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else if (mSpinner <= -mTriggerHeight && mEnableLoadMore && !mNoMoreData) {
            mState = LOADING;
            animateSpinner(-mTriggerHeight);
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            }
        } else {
            animateSpinner(0f);
        }
    }

    private void setSpinner(float spinner) {
        mSpinner = spinner;
        View content = content();
        if (content != null) {
            content.setTranslationY(spinner);
        }
        invalidate();
    }

    private void animateSpinner(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mSpinner, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(a -> setSpinner((Float) a.getAnimatedValue()));
        mAnimator.start();
    }

    /**
     * Only a gray arc is drawn in the gap, where SmartRefreshLayout lays out header and footer
     * views.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSpinner == 0f) {
            return;
        }
        float r = mTriggerHeight / 5f;
        float cy = mSpinner > 0f ? mSpinner / 2f : getHeight() + mSpinner / 2f;
        mArc.set(getWidth() / 2f - r, cy - r, getWidth() / 2f + r, cy + r);
        boolean busy = mState != IDLE;
        float sweep = busy ? 270f : Math.min(1f, Math.abs(mSpinner) / mTriggerHeight) * 300f;
        canvas.drawArc(mArc, mRotation, sweep, false, mPaint);
        if (busy) {
            mRotation = (mRotation + 12f) % 360f;
            postInvalidateOnAnimation();
        }
    }
}

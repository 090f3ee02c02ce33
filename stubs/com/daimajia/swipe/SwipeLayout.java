// Stand-in for AndroidSwipeLayout (not served): a row whose surface (last child) slides left to reveal the view under it.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub DragEdge has only Right and ShowMode only LayDown, unlike the library, which also
 * offers Left, Top and Bottom edges and a PullOut mode.
 */
public class SwipeLayout extends FrameLayout {

    /** The edge the hidden view sits at; the callers put their menu at the right. */
    public enum DragEdge {Right}

    /** LayDown: the hidden view stays still and the surface slides off it. */
    public enum ShowMode {LayDown}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status {Close, Middle, Open}

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private View mBottomView;
    private ShowMode mShowMode = ShowMode.LayDown;
    private Status mStatus = Status.Close;
    private float mOffset;
    private float mDownX, mDownY, mStartOffset;
    private boolean mDragging;
    private VelocityTracker mVelocity;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    /** child (one of this layout's children) is revealed from the given edge. */
    public void addDrag(DragEdge dragEdge, View child) {
        // The dragEdge argument is ignored here and only one hidden view is kept, so a later call
        // replaces an earlier one, whereas the library keeps a separate hidden view for each edge.
        mBottomView = child;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener l) {
        mListeners.add(l);
    }

    /** Slides the surface back over the hidden view. */
    public void close() {
        animateTo(0f);
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private float range() {
        return mBottomView == null ? 0f : mBottomView.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBottomView != null && mShowMode == ShowMode.LayDown) {
            int w = mBottomView.getMeasuredWidth();
            mBottomView.layout(getWidth() - w, mBottomView.getTop(), getWidth(), mBottomView.getBottom());
        }
        View s = surface();
        if (s != null) {
            s.setTranslationX(mOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!isEnabled() || mBottomView == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mStartOffset = mOffset;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - mDownX, dy = e.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    private void startDrag() {
        mDragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || mBottomView == null) {
            return super.onTouchEvent(e);
        }
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        mVelocity.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mStartOffset = mOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    setOffset(Math.max(-range(), Math.min(0f, mStartOffset + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocity.computeCurrentVelocity(1000);
                float xvel = mVelocity.getXVelocity(), yvel = mVelocity.getYVelocity();
                mVelocity.recycle();
                mVelocity = null;
                if (mDragging) {
                    mDragging = false;
                    for (SwipeListener l : new ArrayList<>(mListeners)) {
                        l.onHandRelease(this, xvel, yvel);
                    }
                    boolean open = xvel < -1000f || (xvel <= 1000f && mOffset < -range() / 2f);
                    animateTo(open ? -range() : 0f);
                }
                return true;
            default:
                return true;
        }
    }

    private void setOffset(float offset) {
        Status before = mStatus;
        mOffset = offset;
        View s = surface();
        if (s != null) {
            s.setTranslationX(offset);
        }
        Status now = offset == 0f ? Status.Close : (offset <= -range() ? Status.Open : Status.Middle);
        List<SwipeListener> ls = new ArrayList<>(mListeners);
        if (before == Status.Close && now != Status.Close) {
            for (SwipeListener l : ls) {
                l.onStartOpen(this);
            }
        } else if (before == Status.Open && now != Status.Open) {
            for (SwipeListener l : ls) {
                l.onStartClose(this);
            }
        }
        for (SwipeListener l : ls) {
            l.onUpdate(this, (int) offset, 0);
        }
        mStatus = now;
        if (now != before && now == Status.Open) {
            for (SwipeListener l : ls) {
                l.onOpen(this);
            }
        } else if (now != before && now == Status.Close) {
            for (SwipeListener l : ls) {
                l.onClose(this);
            }
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mOffset == target) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOffset != target) {
                    setOffset(target);
                }
            }
        });
        mAnimator.start();
    }
}

/*
 * Extends ListView with a collapsible header and a tappable footer. onTouchEvent resizes the
 * header as the list is dragged at its top and, on release, either starts a refresh or collapses
 * it. The footer starts a load from a tap or, with auto load on, when scrolling stops at the end.
 * mHeaderState and mLoading keep the two loads from overlapping, and this view registers itself as
 * the scroll listener while forwarding scroll events to any listener set from outside.
 */
package com.velleno.p6slite.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.p6slite.R;

/**
 * ListView with pull-down-to-refresh and load-more. Pulling the list down past the header's
 * height and releasing calls onRefresh until stopRefresh(); reaching the end (automatically when
 * auto load is on, or by tapping the footer) calls onLoadMore until stopLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Drag resistance: the header grows by the finger's movement divided by 1.8, so a 90px drag
     * adds 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;

    private final LinearLayout mHeader;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final TextView mFooter;
    /**
     * 60dp. The header must be pulled taller than this to arm a refresh, and it is held at this
     * height while refreshing.
     */
    private final int mHeaderHeight;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    private boolean mEnableAutoLoad = false;
    private int mHeaderState = STATE_NORMAL;
    private boolean mLoading = false;
    private boolean mFooterAdded = false;
    /**
     * -1 means no previous touch position is recorded yet.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderHeight = dp(60);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setGravity(Gravity.CENTER);
        mHeaderTime = new TextView(context);
        mHeaderTime.setGravity(Gravity.CENTER);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTime.setVisibility(GONE);
        mHeader.addView(mHeaderHint);
        mHeader.addView(mHeaderTime);
        // The header starts at height 0, so it takes no space until pulled.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header, so it is always row 0 and getFirstVisiblePosition() ==
        // 0 means the list is at its top.
        addHeaderView(mHeader, null, false);
        setHeaderState(STATE_NORMAL);

        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(48)));
        mFooter.setText(R.string.xlistview_footer_hint_normal);
        // Tapping the footer goes through the same checks as an automatic load.
        mFooter.setOnClickListener(v -> startLoadMore());

        // Uses super because this class overrides setOnScrollListener to store outside listeners
        // instead.
        super.setOnScrollListener(this);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部“加载更多”必须在设置 adapter 之前加入
        if (!mFooterAdded) {
            // The flag keeps a second setAdapter call from adding the footer again.
            mFooterAdded = true;
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored and called from onScrollStateChanged and onScroll, so the list's own end-of-list
        // check keeps working.
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses any visible header. A refresh already in progress is not stopped here.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    /**
     * 上次刷新时间，显示在下拉头部
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.header_hint_refresh_time) + " " + time);
        // A null or empty time hides the line, even though the text was already set above.
        mHeaderTime.setVisibility(time == null || time.isEmpty() ? GONE : VISIBLE);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so stray calls cannot collapse a header
        // mid-pull.
        if (mHeaderState == STATE_REFRESHING) {
            setHeaderState(STATE_NORMAL);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        // Extra calls after the load has finished change nothing.
        if (mLoading) {
            mLoading = false;
            updateFooter();
        }
    }

    private void updateFooter() {
        mFooter.setVisibility(mEnablePullLoad ? VISIBLE : GONE);
        mFooter.setText(mLoading ? R.string.loading : R.string.xlistview_footer_hint_normal);
    }

    private void startLoadMore() {
        // Blocked when loading is disabled, when a load is already running, or while a refresh is
        // in progress.
        if (!mEnablePullLoad || mLoading || mHeaderState == STATE_REFRESHING) return;
        mLoading = true;
        updateFooter();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeader.getLayoutParams();
        // Negative heights are clamped to 0, so dragging up past the top simply hides the header.
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        mHeaderState = state;
        switch (state) {
            case STATE_READY:
                mHeaderHint.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                mHeaderHint.setText(R.string.loading);
                break;
            case STATE_NORMAL:
            default:
                mHeaderHint.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose first event here is not ACTION_DOWN, so the first move does not
        // compute a delta from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && mHeaderState != STATE_REFRESHING
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    // At density 2 the threshold is 120px: a header of exactly 120px stays NORMAL,
                    // and 121px turns READY.
                    setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    setSelection(0);
                    // The move is consumed, so the ListView does not also scroll by it.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Any action other than down and move, such as up or cancel, ends the drag and decides
            // what the header does next.
            default:
                mLastY = -1;
                // Only a header that is visible at the top and not already refreshing is resolved
                // here.
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0 && mHeaderState != STATE_REFRESHING) {
                    if (mEnablePullRefresh && mHeaderState == STATE_READY) {
                        setHeaderState(STATE_REFRESHING);
                        // A released READY header snaps to its full 60dp and calls onRefresh.
                        // Otherwise the header collapses to 0.
                        setHeaderHeight(mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // getCount() includes the header and footer rows, so the last visible position equals
        // getCount()-1 only when the final row is on screen.
        if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

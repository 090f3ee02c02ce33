/*
 * Splits a list of LiveFuncInfo entries into pages of MAX_SIZE, each page a RecyclerView grid four
 * columns wide, driven by its own AiotLiveFuncAdapter. Page views and adapters are cached by page
 * index in views and adapters and reused when setList runs again. instantiateItem only attaches
 * these prebuilt views, so setList must run before the pager asks for pages. The click listener is
 * copied to every page adapter.
 */
package com.velleno.p6slite.live.aiot.view.adpter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.velleno.p6slite.live.model.LiveFuncInfo;

import java.util.ArrayList;
import java.util.List;

public class AiotLivePagerAdapter extends PagerAdapter {
    protected final Context mContext;
    protected final List<LiveFuncInfo> mList = new ArrayList<>();
    protected final List<RecyclerView> views = new ArrayList<>();
    protected final List<AiotLiveFuncAdapter> adapters = new ArrayList<>();
    protected AiotLiveFuncAdapter.OnItemClickListener mListener;
    /**
     * Items per page; getCount and getView's sublist bounds both rely on it.
     */
    protected int MAX_SIZE = 8;//每行展示4个，默认展示 2x4 即可。

    public AiotLivePagerAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<LiveFuncInfo> list) {
        mList.clear();
        mList.addAll(list);

        // Builds or refreshes every page before notifying, because instantiateItem reads
        // views.get(position) and expects the page to exist already.
        for (int i = 0; i < getCount(); i++) {
            getView(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Creates the page's RecyclerView and adapter on first use, reuses them afterwards, and fills
     * the adapter with this page's slice of the list.
     */
    protected void getView(int position) {
        RecyclerView recyclerView;
        if (views.size() > position) {
            recyclerView = views.get(position);
        } else {
            recyclerView = new RecyclerView(mContext);
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Span sizes use the size of the whole list, not the page, so the full width
                    // of 4 columns is filled: 1 item spans 4, 2 items span 2 each, and 3 items
                    // span 1, 2, 1.
                    int listSize = mList.size();
                    if (listSize == 1) {//只有一个功能全屏展示
                        return 4;
                    } else if (listSize == 2) {//展示2个功能各占两列
                        return 2;
                    } else if (listSize == 3 && i == 1) {//三个功能只有第二个功能占据两列，其他功能各占一列
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setBackgroundColor(Color.WHITE);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Puts a 1-pixel gap on every side of each item, and the white background
                    // behind it shows through as grid lines.
                    outRect.set(1, 1, 1, 1);
                }
            });
            views.add(recyclerView);
        }

        AiotLiveFuncAdapter adapter;
        if (adapters.size() > position) {
            adapter = adapters.get(position);
        } else {
            adapter = new AiotLiveFuncAdapter(mContext);
            if (mListener != null) {
                adapter.setListener(mListener);
            }
            adapters.add(adapter);
        }
        recyclerView.setAdapter(adapter);
        // A full page takes MAX_SIZE items, and the last page takes the rest; for example, 10
        // items give page 0 subList(0, 8) and page 1 subList(8, 10).
        if (mList.size() >= MAX_SIZE * (position + 1)) {
            adapter.setList(mList.subList(position * MAX_SIZE, (position + 1) * MAX_SIZE));
        } else {
            adapter.setList(mList.subList(position * MAX_SIZE, mList.size()));
        }
    }


    @Override
    public int getCount() {
        // Rounds up: 0 items give 0 pages, 8 items give 1, and 9 items give 2.
        return mList.size() % MAX_SIZE == 0 ? mList.size() / MAX_SIZE : mList.size() / MAX_SIZE + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), position);
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    public void setItemSel(String tag, boolean isSel) {
        for (int i = 0; i < mList.size(); i++) {
            LiveFuncInfo liveFuncInfo = mList.get(i);
            // Page adapters hold the same LiveFuncInfo objects, so changing the flag here and
            // notifying every page is enough to redraw it; the tag match here is case-sensitive.
            if (liveFuncInfo.tag.equals(tag)) {
                liveFuncInfo.isSel = isSel;

                for (RecyclerView view : views) {
                    if (view.getAdapter() != null) {
                        view.getAdapter().notifyDataSetChanged();
                    }
                }

                break;
            }
        }
    }

    public RecyclerView getRecyclerView(int position) {
        return views.get(position);
    }

    public AiotLiveFuncAdapter getViewAdapter(int position) {
        return adapters.get(position);
    }

    /**
     * Stored for adapters created later and also applied to the ones that already exist.
     */
    public void setListener(AiotLiveFuncAdapter.OnItemClickListener listener) {
        mListener = listener;
        for (AiotLiveFuncAdapter adapter : adapters) {
            adapter.setListener(listener);
        }
    }
}

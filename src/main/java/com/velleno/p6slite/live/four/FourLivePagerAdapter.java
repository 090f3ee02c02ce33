/*
 * Splits a list of live-view function entries into pages of six for a ViewPager. Each page is a
 * three-column RecyclerView grid driven by its own FourLiveFuncAdapter. setList copies and pads
 * the list, then builds or reuses one grid and one adapter per page, and the pager attaches and
 * detaches those cached grids. Listeners set here reach every page adapter, and a selection change
 * refreshes all pages.
 */
package com.velleno.p6slite.live.four;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FourLivePagerAdapter extends PagerAdapter {
    /**
     * Working copy of the entries, padded to a multiple of six; each page takes a consecutive
     * six-item slice of it.
     */
    private final List<LiveFuncInfo> mList = new ArrayList<>();
    /**
     * Page grids and their adapters are kept in parallel and indexed by page number; they are
     * created once and reused by later setList calls.
     */
    private final List<RecyclerView> views = new ArrayList<>();
    private final List<FourLiveFuncAdapter> adapters = new ArrayList<>();
    private final Context mContext;
    private LiveFuncAdapter.OnItemClickListener mListener;
    private FourLiveFuncAdapter.OnTouchListener mTouchListener;

    public FourLivePagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Padding must happen before the page loop because getCount is derived from the padded size.
     * Example: 8 entries get 4 placeholders, giving 12 entries and two pages, with page 1 showing
     * entries 6 to 11. An empty list gets no padding and yields zero pages.
     */
    public void setList(List<LiveFuncInfo> list) {
        mList.clear();
        mList.addAll(list);
        completionFuncInfo();
        for (int i = 0; i < getCount(); i++) {
            getView(i);
        }
        for (LiveFuncInfo info: mList) {
            LogUtils.e("TAG", "lIST SIZE = " + mList.size() + "    " + (info.tag));
        }

        notifyDataSetChanged();
    }

    private void getView(int position) {
        RecyclerView recyclerView;
        if (views.size() > position) {
            recyclerView = views.get(position);
        } else {
            recyclerView = new RecyclerView(mContext);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            recyclerView.setBackgroundColor(Color.parseColor("#D2D4D5"));
            // Insets each cell by one pixel on every side so the grey background shows as grid
            // lines.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(1,1,1,1);
                }
            });
            views.add(recyclerView);
        }

        FourLiveFuncAdapter adapter;

        if (adapters.size() > position) {
            adapter = adapters.get(position);
        } else {
            adapter = new FourLiveFuncAdapter(mContext, recyclerView);
            adapter.setOnTouchListener(mTouchListener);
            adapter.setListener(mListener);
            adapters.add(adapter);
        }
        recyclerView.setAdapter(adapter);
        if (mList.size() >= (position + 1) * 6) {
            adapter.setList(mList.subList(position * 6, (position + 1) * 6));
        } else {
            adapter.setList(mList.subList(position * 6, mList.size()));
        }
    }

    @Override
    public int getCount() {
        // Ceiling of size over six: 12 entries give 2 pages, 13 give 3.
        if (mList.size() % 6 == 0) {
            return mList.size() / 6;
        } else {
            return mList.size() / 6 + 1;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Adds the cached grid for this page and returns the grid itself as the page key, which
        // isViewFromObject matches by identity.
        container.addView(views.get(position), position);
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    public void setItemSel(String tag, boolean sel) {
        for (int i = 0; i < mList.size(); i++) {
            LiveFuncInfo info = mList.get(i);
            // Only the first entry with this tag changes, and every page grid is refreshed because
            // that entry could sit on any page.
            if (info.tag.equals(tag)) {
                info.isSel = sel;
                for (RecyclerView view : views) {
                    if (view.getAdapter() != null) {
                        view.getAdapter().notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    /**
     * Throws if the page has not been built yet, so setList must already have produced at least
     * position + 1 pages.
     */
    public FourLiveFuncAdapter getViewAdapter(int position) {
        return adapters.get(position);
    }

    public void setListener(LiveFuncAdapter.OnItemClickListener listener) {
        mListener = listener;
        for (FourLiveFuncAdapter adapter : adapters) {
            adapter.setListener(listener);
        }
    }

    public void setOnTouchListener(FourLiveFuncAdapter.OnTouchListener listener) {
        mTouchListener = listener;
        for (FourLiveFuncAdapter adapter : adapters) {
            adapter.setOnTouchListener(listener);
        }
    }

    private void completionFuncInfo() {
        // Counts the placeholders needed to reach the next multiple of six; a result of six means
        // the size is already a multiple, so nothing is added.
        int size = (6 - mList.size() % 6);
        if (size != 6) {
            for (int i = 0; i < size; i++ ) {
                LiveFuncInfo info = new LiveFuncInfo();
                info.imgId = 0;
                info.nameId = 0;
                info.tag = "NONE" + i;
                info.order = Integer.MAX_VALUE;
                mList.add(info);
            }
        }
    }
}

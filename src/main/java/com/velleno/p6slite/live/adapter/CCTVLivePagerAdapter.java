/*
 * Splits a list of function items into pages of eight and shows each page in a ViewPager as a
 * four-column RecyclerView grid. setList copies the items, then calls getView for each page.
 * getView reuses or creates that page's RecyclerView and CCTVLiveFuncAdapter and gives the adapter
 * its slice of up to eight items. The views and adapters lists are indexed by page number and only
 * grow. instantiateItem and destroyItem attach and detach these cached views, and setItemSel and
 * setListener pass changes on to every page.
 */
package com.velleno.p6slite.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.model.LiveFuncInfo;

import java.util.ArrayList;
import java.util.List;

public class CCTVLivePagerAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * Holds the items of all pages. The grid's span lookup reads this full size, not the size of
     * one page.
     */
    private final List<LiveFuncInfo> mList = new ArrayList<>();
    private final List<RecyclerView> views = new ArrayList<>();
    private final List<LiveFuncAdapter> adapters = new ArrayList<>();
    private LiveFuncAdapter.OnItemClickListener mListener;


    public CCTVLivePagerAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<LiveFuncInfo> list) {
        mList.clear();
        mList.addAll(list);
        // Every page is built before notifyDataSetChanged, so that instantiateItem finds
        // views.get(position) for each position that getCount reports.
        for (int i = 0; i < getCount(); i++) {
            getView(i);
        }
        notifyDataSetChanged();
    }

    private void getView(int page) {
        RecyclerView view;
        // An existing page view is reused. New ones are appended at index page, which lines up
        // because setList builds pages in order from 0.
        if (views.size() > page) {
            view = views.get(page);
        } else {
            view = new RecyclerView(mContext);
            //一行 4 个功能
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The full list size decides the spans. With one to three items in total, the
                    // items fill all four columns: three items get spans 1, 2 and 1. With four or
                    // more items, each takes one column.
                    int size = mList.size();
                    if (size == 1) {//如果只有 1 条，它占 4 份宽度
                        return 4;
                    } else if (size == 2) {//如果只有 2 条，它们各占 2 份宽度
                        return 2;
                    } else if (size == 3) {// 如果只有 3 条数据，第 2 条占 2 格
                        if (position == 1) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                    return 1;
                }
            });
            view.setLayoutManager(layoutManager);
            view.setBackgroundColor(Color.WHITE);

            //添加分割线
            view.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // The one-pixel inset on every side lets the white RecyclerView background
                    // show between cells as divider lines.
                    outRect.set(1, 1, 1, 1);
                }
            });
            views.add(view);
        }

        LiveFuncAdapter adapter;
        if (adapters.size() > page) {
            adapter = adapters.get(page);
        } else {
            // Page adapters inflate the CCTV item layout. A listener set before the page existed
            // is handed on here, and later setListener calls reach this adapter through the
            // adapters list.
            adapter = new CCTVLiveFuncAdapter(mContext) {
                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_cctv_live_func, parent, false);
                    return new ViewHolder(view);
                }
            };
            if (mListener != null) adapter.setListener(mListener);
            adapters.add(adapter);
        }
        view.setAdapter(adapter);
        final int ITEM_COUNT = 8;//每页8个item

        // Slice bounds for this page. With 19 items, page 2 covers indices 16 to 18 through the
        // shorter branch. The page adapter copies the slice, but the LiveFuncInfo objects stay
        // shared with mList.
        int endPosition = (page + 1) * ITEM_COUNT;
        if (mList.size() >= endPosition) {
            adapter.setList(mList.subList(page * ITEM_COUNT, endPosition));
        } else {
            adapter.setList(mList.subList(page * ITEM_COUNT, mList.size()));
        }
    }

    @Override
    public int getCount() {
        // Rounds up: 16 items give 2 pages, 19 give 3 and none give 0.
        return mList.size() % 8 == 0 ? mList.size() / 8 : mList.size() / 8 + 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position), position);
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }


    /**
     * 设置item的状态
     */
    public void setItemSel(String tag, boolean isSel) {
        // Only the first item whose tag matches exactly is changed. Every page is refreshed
        // because the page holding the match is not worked out. This works because the page
        // adapters share the same LiveFuncInfo objects.
        for (int i = 0; i < mList.size(); i++) {
            LiveFuncInfo info = mList.get(i);
            if (info.tag.equals(tag)) {
                info.isSel = isSel;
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
     * Takes a page number and throws IndexOutOfBoundsException beyond the pages built so far.
     */
    public LiveFuncAdapter getViewAdapter(int i) {
        return adapters.get(i);
    }

    public void setListener(LiveFuncAdapter.OnItemClickListener listener) {
        mListener = listener;
        for (LiveFuncAdapter adapter : adapters) {
            adapter.setListener(listener);
        }
    }

    /**
     * 用空项补齐最后一页
     */
    private void completionFuncInfo() {
        // Pads the list to a multiple of eight. For example, 13 items give am = 3, adding fillers
        // tagged NONE0 to NONE2; 16 items give am = 8, so nothing is added. Fillers have zero
        // image and name ids, so binding sets no image or text for them.
        int am = (8 - mList.size() % 8);//am!=8时，才需要补
        if (am != 8) {
            for (int i = 0; i < am; i++) {
                LiveFuncInfo last = new LiveFuncInfo();
                last.imgId = 0;
                last.nameId = 0;
                last.tag = "NONE" + i;
                last.order = Integer.MAX_VALUE;
                mList.add(last);
            }
        }
    }
}

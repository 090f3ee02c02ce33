/*
 * Pages function items six at a time into three-column RecyclerView grids for a ViewPager. The
 * list is padded with blank items first, so every page holds exactly six. setList copies and pads
 * the items, then getView reuses or creates each page's RecyclerView and LiveFuncAdapter and gives
 * the adapter its slice. views and adapters are indexed by page number and only grow. Page
 * adapters inflate a separate layout for quality items, and setItemSel and setListener pass
 * changes on to every page.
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

public class DualLivePagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<LiveFuncInfo> mList = new ArrayList<>();
    private final List<RecyclerView> views = new ArrayList<>();
    private final List<LiveFuncAdapter> adapters = new ArrayList<>();
    private LiveFuncAdapter.OnItemClickListener mListener;


    public DualLivePagerAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<LiveFuncInfo> list) {
        mList.clear();
        mList.addAll(list);
        // Padding must happen before pages are built, so that getCount and the slices see the
        // padded length. For example, 7 items become 12, which makes two full pages.
        completionFuncInfo();
        for (int i = 0; i < getCount(); i++) {
            getView(i);
        }
        notifyDataSetChanged();
    }

    private void getView(int page) {
        RecyclerView view;
        if (views.size() > page) {
            view = views.get(page);
        } else {
            view = new RecyclerView(mContext);
            //一行 3 个功能
            view.setLayoutManager(new GridLayoutManager(mContext, 3));
            // The gray background shows through the one-pixel item insets and forms the grid
            // lines.
            view.setBackgroundColor(Color.parseColor("#D2D4D5"));

            //添加分割线
            view.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(1, 1, 1, 1);
                }
            });
            views.add(view);
        }

        LiveFuncAdapter adapter;
        if (adapters.size() > page) {
            adapter = adapters.get(page);
        } else {
            // Items whose viewType is VIEW_TYPE_QUALITY get the dual quality layout, and all
            // others get the plain dual layout. Binding is left to LiveFuncAdapter.
            adapter = new LiveFuncAdapter(mContext) {
                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view;
                    if (viewType == VIEW_TYPE_QUALITY) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_dual_live_func_quality, parent, false);
                    } else {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_dual_live_func, parent, false);
                    }
                    return new ViewHolder(view);
                }
            };
            if (mListener != null) adapter.setListener(mListener);
            adapters.add(adapter);
        }
        view.setAdapter(adapter);
        final int ITEM_COUNT = 6;//每页6个item

        int endPosition;
        // Thanks to the padding, each slice is six items long; page 1, for example, covers indices
        // 6 to 11.
        endPosition = (page + 1) * ITEM_COUNT;
        if (mList.size() >= endPosition) {
            adapter.setList(mList.subList(page * ITEM_COUNT, endPosition));
        } else {
            adapter.setList(mList.subList(page * ITEM_COUNT, mList.size()));
        }
    }

    @Override
    public int getCount() {
        // Rounds up, though after padding the size divides evenly: 12 items give 2 pages and an
        // empty list gives 0.
        return mList.size() % 6 == 0 ? mList.size() / 6 : mList.size() / 6 + 1;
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
        // Only the first item whose tag matches exactly is changed. Every page is redrawn because
        // the page adapters share the same LiveFuncInfo objects.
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
        // For example, 8 items give am = 4, adding fillers NONE0 to NONE3 for a total of 12; 12
        // items give am = 6 and nothing is added. Fillers sort last through Integer.MAX_VALUE, and
        // their zero ids make binding skip the image and text.
        int am = (6 - mList.size() % 6);//am!=6时，才需要补
        if (am != 6) {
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

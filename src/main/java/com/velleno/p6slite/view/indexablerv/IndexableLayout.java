/*
 * Flattens fixed header sections and the main adapter's items into one list of Row objects, with a
 * title row before each section, and shows them through an inner RecyclerView adapter. rebuild is
 * the single place that recomputes the rows, the letter-to-position map, the side bar and the
 * sticky title. It runs on every adapter, header or mode change, and whenever the bound adapter
 * calls notifyDataSetChanged. Touches on the side bar look up a letter in that map and scroll
 * there. Scroll events walk back through the rows to find the title shown at the top.
 */
package com.velleno.p6slite.view.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView of items grouped by the first letter of their index text (A-Z, anything else
 * under "#"), with optional fixed header sections above them, a side bar of section letters that
 * jumps to a section while dragged (showing the letter in an overlay), and an optional sticky
 * title of the current section.
 */
public class IndexableLayout extends FrameLayout {
    /** 按首字母排序，同一字母内保持原顺序 */
    public static final int MODE_FAST = 0;
    /** 按全部字母排序 */
    public static final int MODE_ALL_LETTERS = 1;
    /** 同一字母内不排序 */
    public static final int MODE_NONE = 2;

    /**
     * Section for items whose trimmed index text is empty or doesn't start with a letter A-Z; it
     * is sorted after all letters.
     */
    private static final String INDEX_SIGN = "#";
    /**
     * The row types double as RecyclerView view types and pick which create method of the main
     * adapter is called.
     */
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CONTENT = 2;

    /**
     * The views are added in this order, so the FrameLayout draws the list at the bottom, then the
     * sticky title, the side bar, and the overlay on top.
     */
    private final RecyclerView mRecyclerView;
    private final LinearLayout mIndexBar;
    private final TextView mOverlay;
    private final TextView mStickyTitle;

    private IndexableAdapter mAdapter;
    private final List<SimpleHeaderAdapter> mHeaderAdapters = new ArrayList<>();
    /**
     * One Row per adapter position, rebuilt from scratch by rebuild.
     */
    private final List<Row> mRows = new ArrayList<>();
    /** 索引字母 → 该段标题行的位置 */
    private final Map<String, Integer> mSectionPositions = new LinkedHashMap<>();
    private final InnerAdapter mInnerAdapter = new InnerAdapter();

    /**
     * Only MODE_ALL_LETTERS changes the order inside a section; with any other value, items keep
     * the order given to setDatas.
     */
    private int mCompareMode = MODE_FAST;
    private boolean mShowAllLetter = true;
    private boolean mShowStickyTitle = true;

    /**
     * A title or content row. originalPosition stays -1 for titles and header items, and holds the
     * index in the main adapter's list for its items.
     */
    private static class Row {
        int type;
        String index;
        String title;
        IndexableEntity entity;
        IndexableAdapter adapter;
        int originalPosition = -1;
    }

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The inner adapter reads mRows, which rebuild fills; until then it reports no rows.
        mRecyclerView.setAdapter(mInnerAdapter);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mStickyTitle = new TextView(context);
        int pad = dp(16);
        mStickyTitle.setPadding(pad, pad / 2, pad, pad / 2);
        mStickyTitle.setBackgroundColor(Color.parseColor("#F3F4F5"));
        mStickyTitle.setVisibility(GONE);
        addView(mStickyTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mIndexBar = new LinearLayout(context);
        mIndexBar.setOrientation(LinearLayout.VERTICAL);
        mIndexBar.setGravity(Gravity.CENTER);
        mIndexBar.setPadding(dp(4), 0, dp(4), 0);
        addView(mIndexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        mIndexBar.setOnTouchListener(this::onIndexBarTouch);

        mOverlay = new TextView(context);
        mOverlay.setGravity(Gravity.CENTER);
        mOverlay.setTextColor(Color.WHITE);
        mOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        // Needs mOverlay to exist, so it comes after the TextView is created.
        setOverlayColor(Color.parseColor("#66000000"));
        mOverlay.setVisibility(GONE);
        addView(mOverlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));

        // The sticky title is recomputed on every scroll step.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateStickyTitle();
            }
        });
    }

    /**
     * With a manager that isn't a LinearLayoutManager, the sticky title stays hidden and side-bar
     * jumps fall back to scrollToPosition.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * The old adapter's observer is cleared so its notifyDataSetChanged no longer rebuilds this
     * layout. The new adapter is wired to rebuild before the first rebuild runs. A null adapter
     * leaves the list empty even when headers exist, because getItemCount then returns 0.
     */
    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (mAdapter != null) {
            mAdapter.setObserver(null);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setObserver(this::rebuild);
        }
        rebuild();
    }

    /**
     * Headers appear above the indexed items in the order they are added; null is ignored and the
     * same header can be added twice.
     */
    public <T extends IndexableEntity> void addHeaderAdapter(SimpleHeaderAdapter<T> headerAdapter) {
        if (headerAdapter == null) return;
        mHeaderAdapters.add(headerAdapter);
        rebuild();
    }

    /**
     * true: 侧边栏显示 A-Z 全部字母；false: 只显示有数据的字母
     */
    public void showAllLetter(boolean show) {
        // Only the side bar is rebuilt; the rows don't depend on this flag.
        mShowAllLetter = show;
        buildIndexBar();
    }

    /**
     * 是否在顶部悬停显示当前段的标题
     */
    public void showFirstIndexBar(boolean show) {
        mShowStickyTitle = show;
        updateStickyTitle();
    }

    /**
     * Any mode value is accepted and takes effect through a full rebuild.
     */
    public void setCompareMode(int mode) {
        mCompareMode = mode;
        rebuild();
    }

    /**
     * 拖动侧边栏时中间显示当前字母的浮层颜色
     */
    public void setOverlayStyle_MaterialDesign(int color) {
        setOverlayColor(color);
    }

    /**
     * A filled oval of the given color behind the overlay letter.
     */
    private void setOverlayColor(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        mOverlay.setBackground(bg);
    }

    /**
     * Header rows come first. A header gets a title row only when its title is non-empty. Its
     * side-bar letter maps to mRows.size() after that title, so the jump lands on its first item.
     * Example: one titled header with two items gives a title at 0, the items at 1 and 2, and its
     * letter mapped to 1.
     */
    private void rebuild() {
        mRows.clear();
        mSectionPositions.clear();
        for (SimpleHeaderAdapter header : mHeaderAdapters) {
            if (!TextUtils.isEmpty(header.mIndexTitle)) {
                Row title = new Row();
                title.type = TYPE_TITLE;
                title.index = header.mIndex;
                title.title = header.mIndexTitle;
                title.adapter = header.mAdapter;
                mRows.add(title);
            }
            // The first section to claim a letter keeps it, so a header using "A" wins over the
            // main "A" section.
            if (!TextUtils.isEmpty(header.mIndex) && !mSectionPositions.containsKey(header.mIndex)) {
                mSectionPositions.put(header.mIndex, mRows.size());
            }
            for (Object item : header.mDatas) {
                Row row = new Row();
                row.type = TYPE_CONTENT;
                row.index = header.mIndex;
                row.entity = (IndexableEntity) item;
                row.adapter = header.mAdapter;
                mRows.add(row);
            }
        }
        if (mAdapter != null) {
            // Groups items by index letter in order of first appearance; the letters are sorted
            // afterwards.
            Map<String, List<Row>> sections = new LinkedHashMap<>();
            List<?> items = mAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                IndexableEntity entity = (IndexableEntity) items.get(i);
                String index = indexOf(entity);
                // Hands each entity its derived letter, for example "#" for a blank field.
                entity.setFieldPinyinIndexBy(index);
                Row row = new Row();
                row.type = TYPE_CONTENT;
                row.index = index;
                row.entity = entity;
                row.adapter = mAdapter;
                row.originalPosition = i;
                List<Row> list = sections.get(index);
                if (list == null) {
                    list = new ArrayList<>();
                    sections.put(index, list);
                }
                list.add(row);
            }
            List<String> letters = new ArrayList<>(sections.keySet());
            // Letters sort alphabetically with "#" last: keys [#, C, A] become [A, C, #].
            Collections.sort(letters, (a, b) -> {
                if (a.equals(b)) return 0;
                if (INDEX_SIGN.equals(a)) return 1;
                if (INDEX_SIGN.equals(b)) return -1;
                return a.compareTo(b);
            });
            for (String letter : letters) {
                List<Row> list = sections.get(letter);
                if (mCompareMode == MODE_ALL_LETTERS) {
                    // Compares trimmed index text ignoring case. Collections.sort is stable, so
                    // equal texts keep their setDatas order.
                    Collections.sort(list, (a, b) -> fieldOf(a.entity).compareToIgnoreCase(fieldOf(b.entity)));
                }
                Row title = new Row();
                title.type = TYPE_TITLE;
                title.index = letter;
                title.title = letter;
                title.adapter = mAdapter;
                // Unlike headers, a letter section maps to its title row, which is added right
                // after.
                if (!mSectionPositions.containsKey(letter)) {
                    mSectionPositions.put(letter, mRows.size());
                }
                mRows.add(title);
                mRows.addAll(list);
            }
        }
        // The adapter is notified before the bar and sticky title are rebuilt, because both read
        // the new rows and positions.
        mInnerAdapter.notifyDataSetChanged();
        buildIndexBar();
        updateStickyTitle();
    }

    private static String fieldOf(IndexableEntity entity) {
        // A null entity or null index text becomes "", which indexOf files under "#".
        String s = entity == null ? null : entity.getFieldIndexBy();
        return s == null ? "" : s.trim();
    }

    private static String indexOf(IndexableEntity entity) {
        String field = fieldOf(entity);
        if (field.isEmpty()) return INDEX_SIGN;
        // Only the first character decides: "  bob" trims to "bob" and gives "B"; "1bob" gives
        // "#".
        char c = Character.toUpperCase(field.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : INDEX_SIGN;
    }

    private void buildIndexBar() {
        mIndexBar.removeAllViews();
        List<String> letters = new ArrayList<>();
        // Always 27 entries, A-Z then "#", whether or not a section exists for them.
        if (mShowAllLetter) {
            for (char c = 'A'; c <= 'Z'; c++) letters.add(String.valueOf(c));
            letters.add(INDEX_SIGN);
        } else {
            // Only letters that have a section, in map order: header letters first, then the
            // sorted main letters.
            for (String key : mSectionPositions.keySet()) {
                if (!TextUtils.isEmpty(key)) letters.add(key);
            }
        }
        for (String letter : letters) {
            TextView tv = new TextView(getContext());
            tv.setText(letter);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            mIndexBar.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // An empty bar can only occur in the data-only mode with no sections.
        mIndexBar.setVisibility(letters.isEmpty() ? GONE : VISIBLE);
    }

    private boolean onIndexBarTouch(View v, MotionEvent event) {
        int count = mIndexBar.getChildCount();
        // Ignores touches before the bar has children and has been laid out.
        if (count == 0 || mIndexBar.getHeight() == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                View first = mIndexBar.getChildAt(0);
                View last = mIndexBar.getChildAt(count - 1);
                float top = first.getTop();
                float span = Math.max(1, last.getBottom() - top);
                // Maps y linearly from the first child's top to the last child's bottom. Example:
                // 27 letters over 540 px starting at 0, with a touch at y 270, gives 270/540*27 =
                // 13.5, so index 13, "N". Touches above or below are clamped to the ends.
                int i = (int) ((event.getY() - top) / span * count);
                i = Math.max(0, Math.min(count - 1, i));
                String letter = ((TextView) mIndexBar.getChildAt(i)).getText().toString();
                mOverlay.setText(letter);
                mOverlay.setVisibility(VISIBLE);
                // A letter without a section still shows in the overlay but doesn't scroll the
                // list.
                Integer pos = mSectionPositions.get(letter);
                if (pos != null) {
                    RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) lm).scrollToPositionWithOffset(pos, 0);
                    } else {
                        mRecyclerView.scrollToPosition(pos);
                    }
                }
                // Consuming ACTION_DOWN keeps the following moves and the release coming to this
                // listener.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The overlay hides when the finger lifts or the gesture is cancelled.
                mOverlay.setVisibility(GONE);
                return true;
            default:
                return false;
        }
    }

    private void updateStickyTitle() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (!mShowStickyTitle || !(lm instanceof LinearLayoutManager) || mRows.isEmpty()) {
            mStickyTitle.setVisibility(GONE);
            return;
        }
        int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        if (first < 0 || first >= mRows.size()) {
            mStickyTitle.setVisibility(GONE);
            return;
        }
        String title = null;
        // Walks back from the first visible row to the nearest title. Header rows without a title
        // get an earlier section's title, or none, which hides the bar.
        for (int i = first; i >= 0; i--) {
            if (mRows.get(i).type == TYPE_TITLE) {
                title = mRows.get(i).title;
                break;
            }
        }
        mStickyTitle.setText(title);
        mStickyTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Every view holder is created by the main adapter, including those for header rows. Binding
     * and click handling use the adapter stored on each row.
     */
    private class InnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only reached while mAdapter is set, since getItemCount returns 0 otherwise.
            return viewType == TYPE_TITLE ? mAdapter.onCreateTitleViewHolder(parent) : mAdapter.onCreateContentViewHolder(parent);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Row row = mRows.get(position);
            if (row.type == TYPE_TITLE) {
                row.adapter.onBindTitleViewHolder(holder, row.title);
                // Holders are recycled between titles and content, so a listener left from a
                // content row is removed.
                holder.itemView.setOnClickListener(null);
            } else {
                row.adapter.onBindContentViewHolder(holder, row.entity);
                // The row's adapter listener is looked up at click time, so a listener set after
                // binding still receives the click.
                holder.itemView.setOnClickListener(v -> {
                    IndexableAdapter.OnItemContentClickListener listener = row.adapter.getOnItemContentClickListener();
                    if (listener != null) {
                        listener.onItemClick(v, row.originalPosition, holder.getAdapterPosition(), row.entity);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Header rows count only while a main adapter is set.
            return mAdapter == null ? 0 : mRows.size();
        }
    }
}

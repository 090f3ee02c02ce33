package com.velleno.p6slite.view.indexablerv;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed section shown above the indexed items (for example "recommended"), drawn with the rows
 * of the main adapter. index is the letter for the side bar, indexTitle the section title.
 */
public class SimpleHeaderAdapter<T extends IndexableEntity> {
    final IndexableAdapter<T> mAdapter;
    final String mIndex;
    final String mIndexTitle;
    final List<T> mDatas;

    public SimpleHeaderAdapter(IndexableAdapter<T> adapter, String index, String indexTitle, List<T> datas) {
        mAdapter = adapter;
        mIndex = index;
        mIndexTitle = indexTitle;
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }
}

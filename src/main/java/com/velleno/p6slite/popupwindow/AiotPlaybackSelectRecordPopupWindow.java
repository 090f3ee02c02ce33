/*
 * Shows a popup listing playback records in a three-column grid, with group headers across the
 * full width. The title shows how many records there are. The host passes a selection callback,
 * which goes to the adapter, and a record list. The back button dismisses the popup.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectRecordAdapter;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.List;

public class AiotPlaybackSelectRecordPopupWindow extends BasePopupWindow {

    public AiotPlaybackSelectRecordPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    private ImageView btn_back;
    private TextView tv_title;
    private RecyclerView gridView;
    private SelectRecordAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_playback_select_record;
    }

    @Override
    protected void initData() {
        // Hides the base class title, because this layout has its own title and back button.
        showBaseTitle(View.GONE);

        tv_title = findViewById(R.id.tv_title);
        btn_back = findViewById(R.id.btn_back);
        gridView = findViewById(R.id.recycler_select);

        adapter = new SelectRecordAdapter(mContext);
        // The adapter gets the callback stored at this point, so setCallback has to be called
        // before initData runs; a later call does not reach the adapter.
        adapter.setCallback(callback);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        // Group rows take all three spans, and each record takes one span, so records fill three
        // per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isGroupView(position)) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(adapter);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }

    /**
     * tv_title and adapter exist only after initData, so this must be called after the popup's
     * views are set up. The title format gets the full list size, group entries included if the
     * list has any.
     */
    public void setList(List<TimeValue> mList) {
        tv_title.setText(String.format(mContext.getString(R.string.playback_select_records_title), mList.size()));
        adapter.setList(mList);
    }

    private SelectRecordAdapter.OnSelectRecordCallback callback;

    public void setCallback(SelectRecordAdapter.OnSelectRecordCallback callback) {
        this.callback = callback;
    }
}

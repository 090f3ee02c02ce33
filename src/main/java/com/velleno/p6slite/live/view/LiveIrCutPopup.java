/*
 * Shows a bottom list of IR-cut items with cancel and save buttons. The item list and the
 * item-select listener can be set before or after the views are built. Each value is stored in a
 * field and, once initData has created the adapter, also pushed to it directly. The save button
 * only notifies an OnSelectCallback and leaves the popup open, while cancel dismisses it.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveIrCutAdapter;
import com.velleno.p6slite.model.IrCutItem;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

import java.util.List;

public class LiveIrCutPopup extends BasePopupWindow {
    private RecyclerView recyclerView;
    private LiveIrCutAdapter adapter = null;
    /**
     * Notified by the save button. It is set through the OnSelectCallback overload of setCallback,
     * not the listener overload.
     */
    private OnSelectCallback callback;
    private List<IrCutItem> mList = null;
    private LiveIrCutAdapter.OnItemSelectListener mListener = null;

    public LiveIrCutPopup(Context context, View rootView) {
        super(context, rootView);
    }

    /**
     * Stores the item listener so initData can attach it later. If the adapter already exists, it
     * is attached at once, so calling this before or after initData has the same effect.
     */
    public void setCallback(LiveIrCutAdapter.OnItemSelectListener callback) {
        mListener = callback;
        if (adapter != null)
            adapter.setOnItemSelectListener(callback);
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.live_ircut_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new LiveIrCutAdapter(mContext);
        // Applies a listener or list given before the adapter existed, so values set early are not
        // lost.
        if (null != mListener) {
            adapter.setOnItemSelectListener(mListener);
        }
        if (mList != null) {
            adapter.setList(mList);
        }

        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_ircut_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        findViewById(R.id.btn_ircut_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a callback. The popup stays open either way.
                if (callback != null)
                    callback.onSelect();
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.live_ircut_popup;
    }

    /**
     * Keeps the list for initData when the adapter does not exist yet. Otherwise it hands the list
     * to the adapter right away.
     */
    public void setList(List<IrCutItem> list) {
        mList = list;
        if (adapter != null)
            adapter.setList(mList);
    }

    public void setCallback(OnSelectCallback callback) {
        this.callback = callback;
    }

    public interface OnSelectCallback {
        void onSelect();
    }
}

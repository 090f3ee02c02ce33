/*
 * Shows all functions on a single page as one horizontally scrolling row, using
 * RealThreeLiveFuncAdapter items, in place of the paged four-column grid. Caching by index, the
 * shared listener and selection updates all come from AiotLivePagerAdapter.
 */
package com.velleno.p6slite.live.aiot.view.adpter;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RealThreeLivePagerAdapter extends AiotLivePagerAdapter {

    public RealThreeLivePagerAdapter(Context context) {
        super(context);
    }

    @Override
    protected void getView(int position) {
        RecyclerView recyclerView;
        if (views.size() > position) {
            recyclerView = views.get(position);
        } else {
            recyclerView = new RecyclerView(mContext);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setBackgroundColor(Color.WHITE);
            views.add(recyclerView);
        }

        AiotLiveFuncAdapter adapter;
        if (adapters.size() > position) {
            adapter = adapters.get(position);
        } else {
            adapter = new RealThreeLiveFuncAdapter(mContext);
            if (mListener != null) {
                adapter.setListener(mListener);
            }
            adapters.add(adapter);
        }
        recyclerView.setAdapter(adapter);
        adapter.setList(mList);
    }

    @Override
    public int getCount() {
        // Always one page, even when the list is empty; setList therefore always builds page 0.
        return 1;
    }
}

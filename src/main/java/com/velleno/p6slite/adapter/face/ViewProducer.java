/*
 * Defines the contract for an object that creates and binds one extra kind of row. It also
 * reserves two view-type values, each a single distinct bit, for empty and header rows.
 */
package com.velleno.p6slite.adapter.face;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewProducer {

    public static final int VIEW_TYPE_EMPTY = 0x40000000;
    public static final int VIEW_TYPE_HEADER = 0x20000000;

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);
    void onBindViewHolder(RecyclerView.ViewHolder holder);
    /**
     * A bare holder that wraps whatever view it is given and does no binding of its own.
     */
    public static class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {

        public DefaultEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}

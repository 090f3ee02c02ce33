/*
 * Shows the caller's list as a wrap-content popup of single-line rows. The constructor inflates
 * the window layout, finds its ListView, and attaches an adapter that reads mList on every call.
 * Row taps go straight to the caller's listener, which receives the ListView and the tapped
 * position. Focusable plus outside-touchable with a background lets taps outside the window close
 * it.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.p6slite.R;

import java.util.List;

/**
 * Drop-down list under a view: one row per item (its toString), a tap goes to the click
 * listener, which dismisses the window.
 */
public class SpinerPopWindow<T> extends PopupWindow {
    protected final Context mContext;
    protected final List<T> mList;
    protected final LayoutInflater mInflater;

    public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.login_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(new SpinerAdapter());
        listView.setOnItemClickListener(clickListener);
    }

    /**
     * Rows mirror mList by index, so the position given to the click listener indexes the same
     * list.
     */
    private class SpinerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows as empty, which also keeps getItem and getView from being called
            // on it.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public T getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one; String.valueOf turns a null
            // item into the text "null".
            if (convertView == null) {
                convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(mList.get(position)));
            return convertView;
        }
    }
}

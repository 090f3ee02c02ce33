/*
 * Drop-down list of channel labels shown under an anchor view. Unlike the BasePopupWindow family,
 * it builds its window and adapter once in the constructor and reuses them. This means
 * setChannelList and setOnChannelClickListener can be called before or between shows.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.ChannelListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChannelsPopupWindow {

    private Context mContext;
    private PopupWindow mPopupWindow;

    private RecyclerView rvChannelList;
    private ChannelListAdapter mAdapter;
    private View mAnchor;

    public ChannelsPopupWindow(Context context, View anchor) {
        mContext = context;
        mAnchor = anchor;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_channel_list, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        rvChannelList = contentView.findViewById(R.id.channel_list);
        rvChannelList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Starts without rows; setChannelList supplies them later.
        mAdapter = new ChannelListAdapter(null);
        rvChannelList.setAdapter(mAdapter);
    }

    /**
     * Builds labels 1 through channelSize by appending each number to the channel_CH string. For
     * example, 3 gives that string followed by 1, 2 and 3, and zero or a negative size gives an
     * empty list. Each call replaces the adapter's data.
     */
    public void setChannelList(int channelSize) {
        List<String> chls = new ArrayList<>();
        for (int i = 1; i <= channelSize; i++) {
            chls.add(mContext.getString(R.string.channel_CH) + i);
        }
        mAdapter.setData(chls);
    }

    public void setOnChannelClickListener(ChannelListAdapter.OnChannelClickListener listener) {
        mAdapter.setOnChannelClickListener(listener);
    }

    public void show() {
        // The guard keeps a repeated show call from showing the window again while it is already
        // up.
        if (!isShowing()) {
            mPopupWindow.showAsDropDown(mAnchor, 0, 0, 5);
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismissPopupWindow() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}

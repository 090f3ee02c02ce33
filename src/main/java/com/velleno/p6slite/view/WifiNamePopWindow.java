/*
 * Popup list of saved Wi-Fi names whose delete removes an entry both from the shown list and from
 * the array stored through SharedPreferenceUtil.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.widget.AdapterView;

import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.List;

public class WifiNamePopWindow extends LoginSpinerPopWindow {
    public WifiNamePopWindow(Context context, List<String> list, AdapterView.OnItemClickListener clickListener) {
        super(context, list, clickListener);
    }

    @Override
    protected void delete(int position) {
        // Dismisses once the shown list is empty, then refreshes the adapter.
        list.remove(position);
        if (list.size() == 0) {
            dismiss();
        }
        mAdapter.notifyDataSetChanged();

        // Removes the same index from the stored array, so both must hold the names in the same
        // order; onDeleteAll fires when the stored array ends up empty.
        List<String> wifiNameList = SharedPreferenceUtil.loadArray(mContext);
        wifiNameList.remove(position);
        SharedPreferenceUtil.saveArray(mContext.getApplicationContext(), wifiNameList);
        if (wifiNameList != null && wifiNameList.isEmpty() && mListener != null) {
            mListener.onDeleteAll();
        }
    }
}

/*
 * Shows a save-style popup listing alarm message intervals as checkable rows. The row matching the
 * given interval is pre-checked. Tapping a row only records its index, and saving reports the
 * chosen value through OnSaveClickListener, but only when it differs from the value the popup was
 * opened with.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.CheckListAdapter;
import com.velleno.p6slite.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmMsgIntervalPopupWindow extends BaseSavePopupWindow {
    private RecyclerView mRecyclerView;
    private CheckListAdapter mAdapter;
    private List<CheckListAdapter.CheckItem> mList;
    /**
     * The last entry, -1, is labelled with the close-message-push string instead of a minute
     * count. Row positions map one-to-one onto this array.
     */
    private static int[] INTERVAL_ARR = new int[]{2, 4, 10, 20, 30, -1};
    private int mIntervalValue;
    /**
     * Index into INTERVAL_ARR of the current choice. It stays 0 when the initial value matches no
     * entry.
     */
    private int mIndex;

    private OnSaveClickListener mOnSaveClickListener;

    public AlarmMsgIntervalPopupWindow(Context context, View parent, int intervalValue) {
        super(context, parent);
        mIntervalValue = intervalValue;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_alarm_msg_interval;
    }

    @Override
    protected void initData() {
        setTitle(mContext.getString(R.string.alarm_msg_interval));

        mRecyclerView = findViewById(R.id.alarm_msg_interval_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        mList = new ArrayList<>();
        for (int i = 0; i < INTERVAL_ARR.length; i++) {
            // For example, an interval of 10 checks the third row and sets mIndex to 2.
            boolean isCheck = mIntervalValue == INTERVAL_ARR[i];
            if (isCheck) {
                mIndex = i;
            }
            if (i < INTERVAL_ARR.length - 1) {
                mList.add(new CheckListAdapter.CheckItem(INTERVAL_ARR[i] + mContext.getString(R.string.minutes), isCheck));
            } else {
                mList.add(new CheckListAdapter.CheckItem(mContext.getString(R.string.close_msg_push), isCheck));
            }
        }

        mAdapter = new CheckListAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnCheckItemClickListener(new CheckListAdapter.OnCheckItemClickListener() {
            @Override
            public void onItemClick(int position, String channelName) {
                LogUtils.e("rzk", "position: " + position + ", channelName: " + channelName);
                mIndex = position;
            }
        });
    }

    @Override
    protected void onSaveClicked() {
        super.onSaveClicked();
        if (mOnSaveClickListener != null) {
            // Reports only a changed value. For example, opening with 10 and tapping position 4
            // gives onSave(30). Opening with a value not in the array and saving without a tap
            // gives onSave(2), because mIndex is 0.
            if (mIntervalValue != INTERVAL_ARR[mIndex]) {
                mOnSaveClickListener.onSave(INTERVAL_ARR[mIndex]);
            }
        }
    }

    public void setOnSaveClickListener(OnSaveClickListener onSaveClickListener) {
        mOnSaveClickListener = onSaveClickListener;
    }

    public interface OnSaveClickListener {
        void onSave(int value);
    }

    /**
     * Resets only the checked flags to match intervalValue. It relies on mList having one entry
     * per INTERVAL_ARR element, as initData builds it.
     */
    public void recover(int intervalValue) {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).isChecked = intervalValue == INTERVAL_ARR[i];
        }
        mAdapter.notifyDataSetChanged();
    }

}

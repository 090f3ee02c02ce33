/*
 * Provides an on-screen numeric keypad for entering a preset number. It inflates into the given
 * root view and starts hidden. The keypad is a 3-column grid of 12 keys: 1-9, then OK, 0 and a
 * delete key marked x. Typed digits build a string that is sent to the LiveKeyboardCallback after
 * each change. OK hides the keypad and calls onBack.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.KeyBoardAdapter;
import com.velleno.p6slite.interfaces.LiveKeyboardCallback;
import com.velleno.p6slite.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p> 描述 预置点键盘 </p>
 */
public class LivePresetSetKeyboard {

    /**
     * Key labels by adapter position, each stored under the "name" key. Positions 0-8 are digits
     * 1-9, 9 is OK, 10 is 0, 11 is x.
     */
    private ArrayList<Map<String, String>> mValueList;

    /**
     * Accumulated input. It persists across show and hide; nothing here clears it.
     */
    private String mValue = "";

    private Context mContext;
    private KeyBoardAdapter mAdapter;
    private LiveKeyboardCallback mCallback;


    private View layoutKeyboard;
    private RecyclerView rvKeyboard;

    public LivePresetSetKeyboard(View rootView) {
        ViewGroup parent = (ViewGroup) rootView;
        mContext = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // With attachToRoot set to true, inflate returns the parent itself, so the lookup below
        // searches the whole parent for the keyboard layout.
        View mView = mInflater.inflate(R.layout.layout_live_keyboard, parent, true);
        layoutKeyboard = mView.findViewById(R.id.layout_live_keyboard);
        show(false);
        init();
    }

    public void show(boolean show) {
        UIUtils.setVisibility(layoutKeyboard, show);
    }

    public boolean isShow() {
        return layoutKeyboard.getVisibility() == View.VISIBLE;
    }

    public void setKeyboardCallback(LiveKeyboardCallback callback) {
        mCallback = callback;
    }

    private void init() {
        rvKeyboard = layoutKeyboard.findViewById(R.id.live_keyboard_recycler_view);
        rvKeyboard.setLayoutManager(new GridLayoutManager(mContext, 3));
        mValueList = getValueList();
        mAdapter = new KeyBoardAdapter(mContext, mValueList);
        rvKeyboard.setAdapter(mAdapter);
        mAdapter.setListener(this::onItemClick);
    }

    private void onItemClick(int position) {
        // Position 9 is the OK key, because list index is the loop counter minus one (i == 10).
        if (position == 9) {
            // 确定
            show(false);
            if (null != mCallback) {
                mCallback.onBack();
            }
        } else if (position == 11) {
            // 删除
            if (!TextUtils.isEmpty(mValue)) {
                // Drops the last character, for example "123" becomes "12".
                mValue = mValue.substring(0, mValue.length() - 1);
            }
            if (null != mCallback) {
                mCallback.onResult(mValue);
            }
        } else {
            // Covers digit positions 0-8 and position 10, which is "0". For example, pressing
            // positions 0 then 10 gives "10".
            mValue += mValueList.get(position).get("name");
            if (null != mCallback) {
                mCallback.onResult(mValue);
            }
        }
    }

    private ArrayList<Map<String, String>> getValueList() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map;
        int number = 12;
        // Builds keys 1 to 12 so the grid reads 1-2-3, 4-5-6, 7-8-9, OK-0-x.
        for (int i = 1; i < number + 1; i++) {
            map = new HashMap<>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", mContext.getString(R.string.ok));
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "x");
            }
            list.add(map);
        }
        return list;
    }
}

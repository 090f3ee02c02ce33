/*
 * Controller, not a view, that turns an ArrowView into a drop-down. It holds the option list,
 * marks the entry matching the current parameter in init and shows its text. On each click it
 * opens a new popup, and the choice made there updates the text and reports the chosen parameter.
 * The list must be filled before init, which returns early on an empty list without attaching the
 * click handler.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;

import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.adapter.select.SelectItem;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下拉箭头的 select 设置项组合
 */
public class SelectArrowView {
    private Context mContext;
    protected List<SelectBean> mSelectList = new ArrayList<>();
    private int mIndex = -1;
    private ArrowView mArrowView;
    private OnSelectCallback mCallback;

    public SelectArrowView(ArrowView arrowView) {
        this.mArrowView = arrowView;
        this.mContext = arrowView.getContext();
    }

    //需要显示的参数值列表
    public void setSelectItemList(List<SelectItem> selectList) {
        mSelectList.clear();
        for (SelectItem item : selectList) {
            // Each item's resId is resolved to display text, and every entry starts unmarked.
            String value = mContext.getString(item.resId);
            mSelectList.add(new SelectBean(value, item.param, false));
        }
    }

    public void setSelectBeanList(List<SelectBean> list) {
        // The list is stored as given, not copied, so a later setSelectItemList clears the
        // caller's list.
        this.mSelectList = list;
    }

    public void init(String param, OnSelectCallback callback) {
        if (mSelectList.isEmpty()) {
            return;
        }
        mCallback = callback;
        for (int i = 0; i < mSelectList.size(); i++) {
            SelectBean bean = mSelectList.get(i);
            // The match ignores case. A null param matches nothing, so entry 0 is selected.
            if (bean.param.equalsIgnoreCase(param)) {
                mIndex = i;
                bean.isShow = true;
                break;
            }
        }
        if (mIndex == -1) {
            mIndex = 0;
            mSelectList.get(0).isShow = true;
        }
        mArrowView.setValue(mSelectList.get(mIndex).value);

        mArrowView.setOnClickListener(v -> showSelectPopup());
    }

    private void showSelectPopup() {
        SelectNewPopupWindow popup = new SelectNewPopupWindow(mContext, mArrowView);
        popup.setShowDimWindow(true);
        popup.setCallback(position -> {
            popup.dismissPopupWindow();
            // position indexes mSelectList, the same list the popup receives in setList.
            mIndex = position;
            mArrowView.setValue(mSelectList.get(mIndex).value);
            String param = mSelectList.get(mIndex).param;
            if (mCallback != null) mCallback.onResult(param);
        });
        popup.show();
        popup.setTextSelMode(true);
        popup.setList(true, mSelectList);
    }

    public interface OnSelectCallback {
        void onResult(String param);
    }
}

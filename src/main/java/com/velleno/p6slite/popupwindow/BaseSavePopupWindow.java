/*
 * Variant of the base popup whose title bar has a back button instead of a close button, and which
 * shows the save button on every show.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.p6slite.R;

public abstract class BaseSavePopupWindow extends BasePopupWindow {

    public BaseSavePopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    protected int getTitleId() {
        return R.layout.layout_base_save_popup_title;
    }

    protected void initTitle(ViewGroup popupTitleLayout) {
        // Inflates into the given container, so vTitle is that container.
        vTitle = LayoutInflater.from(mContext).inflate(getTitleId(), popupTitleLayout);
        vTitle.findViewById(R.id.popup_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        tvTitle = vTitle.findViewById(R.id.popup_title);
        // Works because each show looks up btnSave before it calls initTitle.
        showSaveBtn();
    }

    protected abstract int getLayoutId();

    protected abstract void initData();
}

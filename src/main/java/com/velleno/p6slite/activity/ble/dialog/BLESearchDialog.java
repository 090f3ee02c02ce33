/*
 * Full-width popup shown 40 px below an anchor view that plays an animated GIF loaded with Glide.
 * show inflates the layout, displays the popup, and only then starts loading the animation into
 * its image view.
 */
package com.velleno.p6slite.activity.ble.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;

public class BLESearchDialog extends PopupWindow {
    private Context mContext;
    private View parent;

    public BLESearchDialog(Context context, View parent) {
        super(context);
        mContext = context;
        this.parent = parent;
    }

    public void show() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_ble_search, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        // Outside taps do not close it and it does not take key focus, so it stays on screen until
        // dismiss is called.
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        showAsDropDown(parent, 0, 40, Gravity.BOTTOM);
        initData(view);
    }

    private void initData(View view) {
        ImageView imageView = view.findViewById(R.id.img_search);
        // asGif makes Glide decode the resource as an animated GIF, so it plays instead of showing
        // a single frame.
        Glide.with(mContext)
                .asGif()
                .load(R.mipmap.ble_dialog_search)
                .into(imageView);
    }

}

/*
 * Passes a click to onFastClick only when more than 1000 ms have passed since the last accepted
 * click, and drops the rest; mTime starts at 0, so the first click passes.
 */
package com.velleno.p6slite.helper;

import android.view.View;

public abstract class OnFastClickListener implements View.OnClickListener {

    public static final int DOUBLE_CLICK_INTERVAL = 1000;

    private long mTime;

    @Override
    public void onClick(View v) {
        if ((System.currentTimeMillis() - mTime) > DOUBLE_CLICK_INTERVAL) {
            onFastClick(v);
            // The time is taken after onFastClick returns: a click accepted at 0 whose handler
            // takes 200 ms lets the next click through only after 1200 ms.
            mTime = System.currentTimeMillis();
        }
    }


    public abstract void onFastClick(View v);
}

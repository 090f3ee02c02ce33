/*
 * Base for playback control panels: build() inflates the subclass's layout into parent, then runs
 * initView before initListener so listeners can use the views just found. showPlaybackView lets
 * the subclass resize the monitor layout, when one was given, before making parent visible, and
 * dismissPlaybackView hides it again.
 */
package com.velleno.p6slite.activity.controller.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.activity.controller.playback.callback.OnViewCallback;

public abstract class BasePlaybackView extends BasePlayback {
    /**
     * Orientation codes for OnViewCallback.changePortraitOrLand; the land view sends TYPE_PORTRAIT
     * when going back.
     */
    public static final int TYPE_LAND = 2;
    public static final int TYPE_PORTRAIT = 1;
    protected Context mContext;
    protected FrameLayout parent;
    protected OnViewCallback callback;

    /**
     * May be null, in which case showPlaybackView skips changeMonitorLayout.
     */
    private RelativeLayout monitorLayout;

    public BasePlaybackView(Context context, FrameLayout parent, RelativeLayout monitorLayout) {
        this.mContext = context;
        this.parent = parent;
        this.monitorLayout = monitorLayout;
    }

    @Override
    public void build() {
        View rootView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        parent.addView(rootView);
        initView(rootView);
        initListener();
    }

    protected abstract int getLayoutId();

    protected void initView(View rootView) {

    }

    protected void initListener() {
    }

    public void showPlaybackView() {
        if (monitorLayout != null) {
            changeMonitorLayout(monitorLayout);
        }

        if(parent != null){
            parent.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissPlaybackView() {
        if(parent != null){
            parent.setVisibility(View.GONE);
        }
    }

    public void setCallback(OnViewCallback callback) {
        this.callback = callback;
    }

    protected abstract void changeMonitorLayout(RelativeLayout monitorLayout);
}

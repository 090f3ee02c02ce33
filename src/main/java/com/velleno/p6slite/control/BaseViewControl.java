/*
 * Two-phase setup for view-owning controllers: the constructor only stores the context, and build
 * inflates the subclass layout, then calls initView and then initListener.
 */
package com.velleno.p6slite.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseViewControl {

    private View baseView;
    private Context mContext;

    public BaseViewControl(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public View getBaseView() {
        return baseView;
    }

    protected void onCreate() {
        // getBaseView returns null until this runs; with no parent, the root's layout_ attributes
        // are not resolved here.
        baseView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null, false);
    }

    public void build() {
        onCreate();
        initView();
        initListener();
    }

    public abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();


}

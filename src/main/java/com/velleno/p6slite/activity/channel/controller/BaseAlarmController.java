/*
 * Shared base for the per-channel alarm switch rows. It stores the context, switch row, command
 * manager, device id, channel and handler. It routes arrow clicks to onArrowClick for subclasses
 * to override, and wraps the switch's checked state, listener and visibility.
 */
package com.velleno.p6slite.activity.channel.controller;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;

import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.SwitchLayout;

public class BaseAlarmController {
    protected Context mContext;
    protected SwitchLayout mSwitchLayout;
    protected CmdManager mCmdManager;
    protected String mDid;
    protected int mChannelId;
    protected Handler mCmdHandler;

    public BaseAlarmController(Context context, SwitchLayout mSlAudioAlarmNvr, CmdManager mCmdManager, String mDid, int mChannelId, Handler mCmdHandler) {
        this.mContext = context;
        this.mSwitchLayout = mSlAudioAlarmNvr;
        this.mCmdManager = mCmdManager;
        this.mDid = mDid;
        this.mChannelId = mChannelId;
        this.mCmdHandler = mCmdHandler;
        // init runs from the constructor, so any override runs before the subclass's own field
        // initializers and constructor body.
        init();
    }

    protected void init() {
        mSwitchLayout.setOnArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onArrowClick();
            }
        });
        // Starting with no checked listener means setting the initial state cannot trigger a save
        // before a subclass attaches its own listener.
        mSwitchLayout.setOnCheckedChangeListener(null);
    }

    /**
     * Does nothing by default, and subclasses open their detail screens here.
     */
    protected void onArrowClick() {}

    public void setVisibility(boolean v) {
        UIUtils.setVisibility(mSwitchLayout, v);
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mSwitchLayout.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setChecked(boolean isChecked) {
        mSwitchLayout.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mSwitchLayout.isChecked();
    }
}

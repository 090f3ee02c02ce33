/*
 * Finishes the app's activity stack when an "APPLICATION_BG" broadcast arrives, unless this screen
 * is in the middle of opening one of its own child activities. bgReceiver is registered once
 * through baseRegFilter in onCreate and unregistered in onDestroy. canJumpMainByPause is cleared
 * by startActivity and startActivityForResult and re-armed in onResume. canJumpMain lets a screen
 * opt out completely, and MyApplication.isNotDisconnectAll overrides the behaviour app-wide.
 */
package com.velleno.p6slite.activity.backcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.LogUtils;

/**
 * des 控制是否能返回
 */
public abstract class CanBackByBaseActivity extends BaseActivity {

    /**
     * This is false only between launching another activity from here and this screen's next
     * onResume.
     */
    private boolean canJumpMainByPause = true;
    /**
     * When set false through setCanJumpMain, background broadcasts never finish activities from
     * this screen.
     */
    private boolean canJumpMain = true;//是否可以退出到主页面
    private String offlineDid = "";//掉线设备序列号

    /**
     * Guards baseRegFilter so that a second call cannot register bgReceiver twice.
     */
    private boolean isRegFilter = false;//默认没有注册过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (!TextUtils.isEmpty(getIntent().getStringExtra("noti_did"))) {
            isNotify = true;
        }

        baseRegFilter();
    }

    private boolean isNotify = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bgReceiver != null) {
            unregisterReceiver(bgReceiver);
        }
    }

    public void baseRegFilter() {

        if (!isRegFilter) {
            isRegFilter = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction("APPLICATION_BG");
            BroadcastUtils.regBroadcastReceiver(mContext, bgReceiver, filter);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Coming back to the foreground re-arms the background exit that a child launch had
        // paused.
        canJumpMainByPause = true;
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        // Cleared so that an APPLICATION_BG broadcast received while this screen's own child
        // activity is opening does not finish the stack.
        canJumpMainByPause = false;
        LogUtils.e("dev_", "CanBackByFragmentActivity startActivity");
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        canJumpMainByPause = false;
        super.startActivityForResult(intent, requestCode);
    }

    public boolean isCanJumpMainByPause() {
        return canJumpMainByPause;
    }

    public void setCanJumpMainByPause(boolean canJumpMainByPause) {
        this.canJumpMainByPause = canJumpMainByPause;
    }


    public String getOfflineDid() {
        return offlineDid;
    }

    public void setOfflineDid(String offlineDid) {
        this.offlineDid = offlineDid;
    }

    public boolean isCanJumpMain() {
        return canJumpMain;
    }

    public void setCanJumpMain(boolean canJumpMain) {
        this.canJumpMain = canJumpMain;
    }

    BroadcastReceiver bgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.e("low_", "action:" + action);

            if (action.equals("APPLICATION_BG")) {

                // Three conditions must all hold before finishAll2 runs: no app-wide override,
                // this screen allows it, and no own navigation is pending.
                if (!MyApplication.isNotDisconnectAll && canJumpMain) {

                    //当前是退到后台
                    if (canJumpMainByPause) {
                        ActivityCollector.finishAll2();
                    }
                }
            }

        }
    };
}

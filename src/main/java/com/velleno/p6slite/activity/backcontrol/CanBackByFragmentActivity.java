/*
 * Applies the same background-exit rule to fragment-hosting screens. Each instance is also added
 * to ActivityCollector for its lifetime, and its base context is passed through LocalManageUtil.
 * The receiver is registered on every create by regBackgroundBroadcast and unregistered on every
 * destroy. Unlike CanBackByBaseActivity, it has no per-screen canJumpMain switch, so only the
 * app-wide flag and pending navigation decide.
 */
package com.velleno.p6slite.activity.backcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;

public abstract class CanBackByFragmentActivity extends BaseActivity {

    private boolean canJumpMainByPause = true;
    private String offlineDid = "";//掉线设备序列号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding here and removing in onDestroy keeps the collector's list matching this
        // activity's lifetime.
        ActivityCollector.addActivity(this);
        regBackgroundBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("back_", "CanBackByFragmentActivity onDestroy");
        ActivityCollector.removeActivity(this);
        // The unregister call has no guard, so the register in onCreate must always have happened;
        // Android throws for a receiver that was never registered.
        unregisterReceiver(bgReceiver);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-arms the background exit after returning from a child activity.
        canJumpMainByPause = true;
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        // Suppresses the background exit while this screen hands off to its own next activity.
        canJumpMainByPause = false;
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

    BroadcastReceiver bgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.e("low_", "action:" + action);

            if (action.equals("APPLICATION_BG")) {

                // Only the app-wide flag and pending navigation gate the exit here.
                if (!MyApplication.isNotDisconnectAll) {

                    //当前是退到后台
                    if (canJumpMainByPause) {
                        ActivityCollector.finishAll2();
                    }
                }
            }

        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the incoming context through LocalManageUtil.setLocal before attaching, so every
        // resource lookup in this activity goes through the returned context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    /**
     * Overrides must still register bgReceiver, because onDestroy unregisters it unconditionally.
     */
    protected void regBackgroundBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("APPLICATION_BG");
        BroadcastUtils.regBroadcastReceiver(this, bgReceiver, filter);
    }
}

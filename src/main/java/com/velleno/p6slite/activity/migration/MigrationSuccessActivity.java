/*
 * Handles the success screen of an account migration: tapping the result button ends the current
 * session and restarts at the login screen. reLogin first clears the HTTP token and disconnects
 * the p2p list. It then turns auto-login on and stores a serviceArea value picked from the
 * server_type extra, before the new task starts.
 */
package com.velleno.p6slite.activity.migration;

import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

public class MigrationSuccessActivity extends MigrationResultActivity {
    private int mServerType;

    @Override
    public void setUpListeners() {
        mServerType = getIntent().getIntExtra("server_type", 1);
        setCommonTitle(R.string.account_migrate_success);
        btnResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLogin();
            }
        });
    }

    private void reLogin() {
        // 清除http请求的token
        EasyHttp.getInstance().setToken("");
        // 退出登录时断开p2p链接
        FList.getInstance().clearAndDisconnect();
        //重新登陆成功自动登录至新的服务器
        SharedPreferenceUtil.putBoolean(mContext, "autoLogin", true);
        // Server type 1 stores serviceArea 3 and type 2 stores 4; any other type leaves the stored
        // serviceArea as it was.
        if (mServerType == 1) {
            SharedPreferenceUtil.putInt(mContext, "serviceArea", 3);
        } else if (mServerType == 2) {
            SharedPreferenceUtil.putInt(mContext, "serviceArea", 4);
        }

        //迁移成功后，重新登录
        Intent intent = new Intent(mContext, LoginActivity.class);
        // CLEAR_TASK combined with NEW_TASK discards the whole back stack, so Back from the login
        // screen cannot return to the migration screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

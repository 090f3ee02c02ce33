/*
 * Hosts two tabbed fragments, a server page and a mall page, and shows either or both tabs
 * according to the isShowAi and isShowMall extras. setUpView styles the system bars and binds the
 * tab views. setUpListeners builds both fragments and adds the first one. onClick swaps fragments,
 * and setView recolors the tab labels and underlines. onClick reuses the FragmentManager and
 * fragment instances created in setUpListeners, so that method must run before any tab is tapped.
 */
package com.velleno.p6slite.activity;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.fragment.SystemMallFragment;
import com.velleno.p6slite.fragment.SystemServerFragment;

public class SystemAiActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_server, ll_mall;
    private TextView tv_server, tv_mall;
    private View view_server, view_mall;
    private FragmentManager fragManager;
    private FragmentTransaction fragTransaction;
    private SystemServerFragment serverFragment;
    private SystemMallFragment mallFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_ai;
    }

    @Override
    public void setUpView() {
        // On API 35 and later, the inherited status-bar placeholder view is removed from the decor
        // view before ImmersionBar and the edge-to-edge helpers set the bar colors. Both fields
        // are null-checked first.
        if (Build.VERSION.SDK_INT >= 35) {
            if (decorViewGroup != null && statusBarView != null) {
                decorViewGroup.removeView(statusBarView);
            }
        }

        ImmersionBar.with(this).statusBarColor(R.color.white) //状态栏颜色，不写默认透明色
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)  //修改flyme OS状态栏字体颜色
                .init();
        hideCommonTitle();
        applyAndroid16EdgeToEdge(R.color.bg_device_list_divider, true);
        updateAndroid16EdgeToEdgeColors(R.color.white, R.color.bg_device_list_divider,true);
        ll_server = findViewById(R.id.ll_server);
        ll_mall = findViewById(R.id.ll_mall);
        tv_server = findViewById(R.id.tv_server);
        tv_mall = findViewById(R.id.tv_mall);
        view_server = findViewById(R.id.view_server);
        view_mall = findViewById(R.id.view_mall);

        ll_mall.setOnClickListener(this);
        ll_server.setOnClickListener(this);

        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
    }

    @Override
    public void setUpListeners() {
        // Both extras default to false. When both are false, no tab is made visible and the
        // committed transaction adds no fragment, which leaves the container empty.
        boolean isShowAi = getIntent().getBooleanExtra("isShowAi", false);
        boolean isShowMall = getIntent().getBooleanExtra("isShowMall", false);

        setView(0);

        serverFragment = new SystemServerFragment();
        mallFragment = new SystemMallFragment();

        fragManager = getSupportFragmentManager();
        fragTransaction = fragManager.beginTransaction();

        if (isShowAi && isShowMall) {
            setView(0);
            ll_server.setVisibility(View.VISIBLE);
            ll_mall.setVisibility(View.VISIBLE);
            ll_server.setGravity(Gravity.RIGHT);
            ll_mall.setGravity(Gravity.LEFT);
            // With both tabs visible, the server fragment is the one added first, which matches
            // the setView(0) highlight.
            fragTransaction.add(R.id.frameLayout, serverFragment);
        } else {
            if (isShowAi) {
                ll_server.setVisibility(View.VISIBLE);
                fragTransaction.add(R.id.frameLayout, serverFragment);
            } else if (isShowMall) {
                ll_mall.setVisibility(View.VISIBLE);
                fragTransaction.add(R.id.frameLayout, mallFragment);
            }
        }

        // commitAllowingStateLoss lets the commit go through even after the activity state was
        // saved, though this change can then be lost on restore.
        fragTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_server) {
            // A committed transaction cannot be reused, so each tap starts a new one. replace
            // removes whatever fragment is in the container and re-adds the cached instance, which
            // recreates its view on each switch.
            fragTransaction = fragManager.beginTransaction();
            fragTransaction.replace(R.id.frameLayout, serverFragment);
            fragTransaction.commitAllowingStateLoss();
            setView(0);

        } else if (id == R.id.ll_mall) {
            fragTransaction = fragManager.beginTransaction();
            fragTransaction.replace(R.id.frameLayout, mallFragment);
            fragTransaction.commitAllowingStateLoss();
            setView(1);
        }
    }

    private void setView(int position) {
        // Position 0 highlights the server tab and position 1 the mall tab. The chosen label takes
        // the get_code color with its underline visible, and the other takes add_device_color with
        // its underline INVISIBLE, so it still keeps its space. Any other position changes
        // nothing.
        switch (position) {
            case 0:
                tv_server.setTextColor(getResources().getColor(R.color.get_code));
                view_server.setVisibility(View.VISIBLE);
                tv_mall.setTextColor(getResources().getColor(R.color.add_device_color));
                view_mall.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv_mall.setTextColor(getResources().getColor(R.color.get_code));
                view_mall.setVisibility(View.VISIBLE);
                tv_server.setTextColor(getResources().getColor(R.color.add_device_color));
                view_server.setVisibility(View.INVISIBLE);
                break;
        }
    }
}

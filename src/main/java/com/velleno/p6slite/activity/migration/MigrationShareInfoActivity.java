/*
 * Shows the entries of a lost-device info object, passed in the launching intent, as a vertical
 * list and starts an account migration once the user confirms in a dialog. The intent supplies
 * three extras: the server type, the target country and the device info. The server type and
 * country are kept in fields so the confirm callback can pass them on to
 * AccountMigrationController. setUpListeners fills the list through rvShareList, so it relies on
 * setUpView having bound that view first.
 */
package com.velleno.p6slite.activity.migration;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.MigrationShareListAdapter;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.AccountMigrationController;
import com.velleno.p6slite.model.LoseDeviceInfo;
import com.velleno.p6slite.network.bean.CountryBean;

public class MigrationShareInfoActivity extends BaseActivity {
    private int mServerType;
    private LoseDeviceInfo mLoseDeviceInfo;
    private CountryBean mCountryBean;
    RecyclerView rvShareList;

    @Override
    public void setUpView() {
        rvShareList = findViewById(R.id.migration_share_info_recycler_view);
    }

    @Override
    public void setUpListeners() {
        //设置返回按钮图标
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        //修改statusBar字体颜色
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)//自动状态栏字体颜色
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        //修改标题的样式
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.account_migration), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        //设置title左边距
        int margin = (int)BannerUtils.dp2px(20);
        commonTitle.setTitleMargin(margin);

        // Defaults to 1 when the extra is absent; the value is not checked here and reaches
        // startMigrate unchanged.
        mServerType = getIntent().getIntExtra("server_type", 1);
        // May be null; the button then shows the dialog with an empty area name and startMigrate
        // receives null.
        mCountryBean = getIntent().getParcelableExtra("country_bean");
        mLoseDeviceInfo = (LoseDeviceInfo) getIntent().getSerializableExtra("lose_device_info");
        initShareInfoList(mLoseDeviceInfo);

        findViewById(R.id.migration_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty default keeps the literal text "null" out of the formatted tip when no
                // country was passed.
                String area = "";
                if (mCountryBean != null) {
                    area = mCountryBean.getCountryName();
                }
                showMigrateDialog(area);
            }
        });
    }

    private void showMigrateDialog(String authorizeArea) {
        // The country name fills the placeholder of the migration_check_tips format string; with
        // no country the sentence is built around an empty name.
        String sureTips = String.format(getString(R.string.migration_check_tips), authorizeArea);   //迁移到
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.account_migration));
        dialog.setContent(sureTips);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                // A new controller is created on each confirm, and the dialog is dismissed first
                // so it does not stay on screen over the migration.
                AccountMigrationController controller = new AccountMigrationController(mContext);
                controller.startMigrate(mServerType, mCountryBean, null);
            }

            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The parameter shadows the field of the same name. For a null object, or for entries that are
     * null or empty, it returns before a layout manager or adapter is set, so the list shows
     * nothing.
     */
    private void initShareInfoList(LoseDeviceInfo mLoseDeviceInfo) {
        if (mLoseDeviceInfo == null) {
            return;
        }
        if (mLoseDeviceInfo.entries == null || mLoseDeviceInfo.entries.size() == 0) {
           return;
        }
        rvShareList.setLayoutManager(new LinearLayoutManager(mContext));
        MigrationShareListAdapter adapter = new MigrationShareListAdapter(mContext, mLoseDeviceInfo.entries);
        rvShareList.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_migration_share_info;
    }
}

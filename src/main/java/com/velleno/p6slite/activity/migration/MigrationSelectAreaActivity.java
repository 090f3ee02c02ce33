/*
 * Lets the user pick the country to migrate the account to, then looks up the best server for it
 * and decides the next step. A country chosen in SelectAreaActivity comes back through
 * onActivityResult, and a new one triggers a loading dialog and a server-type lookup. That lookup
 * is followed by a query for lost devices on that server, and the dialog closes when the chain
 * ends or fails. clickNext goes to MigrationShareInfoActivity when lost devices exist; otherwise
 * it asks for confirmation and starts migration through AccountMigrationController, but only for
 * server type 1 or 2.
 */
package com.velleno.p6slite.activity.migration;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.SelectAreaActivity;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.AccountMigrationController;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.LoseDeviceInfo;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.utils.DoubleClickAble;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择账号迁移的区域
 */
public class MigrationSelectAreaActivity extends BaseActivity {
    private static final int REQUEST_CODE_SEL_AREA = 0x01;

    private TextView btnNext;
    private TextView tvAreaName;
    private TextView tvAreaCode;
    /**
     * Code of the last chosen country, used to skip a repeat lookup when the same country is
     * picked again.
     */
    private String mCountryCode;
    private CountryBean mCountryBean;
    /**
     * Result of the lost-device query; null until loaded, and set back to null when a response
     * cannot be parsed.
     */
    private LoseDeviceInfo mLoseDeviceInfo;
    /**
     * Server type from the area lookup, 0 until a lookup sets it; it keeps its previous value if a
     * later response has no data object, and only 1 and 2 allow migration.
     */
    private int mBestServerType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_migration_select_area;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.account_migration);
        btnNext = findViewById(R.id.btn_next);
        tvAreaName = findViewById(R.id.migration_area_name);
        tvAreaCode = findViewById(R.id.migration_area_code);
    }

    @Override
    public void setUpListeners() {
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base class's status bar view before ImmersionBar sets a white status bar
        // with dark-mode-aware icons.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.account_migration),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20f));
    }

    public void clickAreaSelect(View v) {
        // Taps that come too soon after the previous one are ignored, so the picker cannot be
        // opened twice.
        if (DoubleClickAble.isFastDoubleClick()) return;
        Intent intent = new Intent(mContext, SelectAreaActivity.class);
        intent.putExtra("Type_Select_Area", 1);
        startActivityForResult(intent, REQUEST_CODE_SEL_AREA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled pick leaves the current selection unchanged.
        if (requestCode == REQUEST_CODE_SEL_AREA && resultCode == -1) {
            mCountryBean = data.getParcelableExtra("Country");
            updateAreaInfo(mCountryBean);
        }
    }

    private void updateAreaInfo(CountryBean countryBean) {
        // A null bean or the same country code as before does nothing, so no dialog is shown and
        // no lookup is repeated.
        if (countryBean != null && !TextUtils.equals(mCountryCode, countryBean.getCountryCode())) {
            mCountryCode = countryBean.getCountryCode();
            // For example, a country named X with area code 33 is shown as X(+33).
            tvAreaName.setText(countryBean.getCountryName() + "(+" + countryBean.getAreaCode() + ")");
            // The loading dialog shown here must be dismissed by whichever request ends the chain.
            showCommonDialog();
            getBestServer(mCountryCode);
        }
    }

    /**
     * 获取最佳区域服务器
     */
    private void getBestServer(String countryCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("countryCode", countryCode);
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl(HttpConst.Account.GET_AREA_SERVER), map, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    // A parse error is only logged, and checkLoseDevices still runs with whatever
                    // server type was stored before.
                    JSONObject jsonObject = new JSONObject(t);
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        mBestServerType = data.optInt("serverType");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                checkLoseDevices(mBestServerType);
            }

            @Override
            public boolean onFail(int errorCode, String errorMsg) {
                dismissCommonDialog();
                // Closes the loading dialog here because checkLoseDevices, which would normally
                // close it, is never reached on failure.
                return super.onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * 检测储存服务器上的丢失设备
     */
    private void checkLoseDevices(int serverType) {
        // Only server types 1 and 2 are queried; any other value ends the chain here by closing
        // the dialog.
        if (serverType == 1 || serverType == 2) {
            Map<String, Object> map = new HashMap<>();
            map.put("serverNumber", serverType);
            String url = HttpConst.getUrl(HttpConst.Device.LOSE_DEVICE) + "/YOUR_LOSE_DEVICE_KEY";
            EasyHttp.getInstance().get(mContext, url, map, new EasyCallBack() {
                @Override
                public void onSuccess(String t) {
                    dismissCommonDialog();
                    // A null parse result clears mLoseDeviceInfo, so lost devices from a previous
                    // country are not carried over.
                    BaseBean<LoseDeviceInfo> bean = EasyGson.fromJsonObject(t, LoseDeviceInfo.class);
                    if (bean != null) {
                        mLoseDeviceInfo = bean.getData();
                    } else {
                        mLoseDeviceInfo = null;
                    }
                    // The button label signals which path clickNext will take: a next step when
                    // lost devices exist, a migration confirmation otherwise.
                    if (hasLoseDevice()) {
                        btnNext.setText(R.string.next);
                    } else {
                        btnNext.setText(R.string.migration_sure_btn);
                    }
                }

                @Override
                public boolean onFail(int errorCode, String errorMsg) {
                    dismissCommonDialog();
                    return super.onFail(errorCode, errorMsg);
                }
            });
        } else {
            dismissCommonDialog();
        }
    }

    public void clickNext(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
        // Lost devices take priority: the server type, country and device info are passed on to
        // the share-info screen.
        if (hasLoseDevice()) {
            Intent intent = new Intent(mContext, MigrationShareInfoActivity.class);
            intent.putExtra("server_type", mBestServerType);
            intent.putExtra("country_bean", mCountryBean);
            intent.putExtra("lose_device_info", mLoseDeviceInfo);
            startActivity(intent);
        } else {
            // Without lost devices, migration is offered only for server type 1 or 2; otherwise,
            // including before any area is chosen, a tip is shown.
            if (mBestServerType == 1 || mBestServerType == 2) {
                showMigrateDialog(tvAreaName.getText().toString());
            } else {
                showToast(R.string.select_migration_area_tips);
            }
        }
    }

    private void showMigrateDialog(String areaName) {
        // The area label, such as X(+33), is inserted into the confirmation text.
        String content = String.format(getString(R.string.migration_check_tips), areaName);
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.account_migration));
        dialog.setContent(content);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                startMigrate(mBestServerType);
            }

            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void startMigrate(int mBestServerType) {
        // The parameter shadows the field but carries the same server type, so migration uses the
        // server and country chosen on this screen.
        new AccountMigrationController(mContext).startMigrate(mBestServerType, mCountryBean, null);
    }

    private boolean hasLoseDevice() {
        // True only when the query returned at least one entry; a null result, null list or empty
        // list counts as no lost devices.
        return mLoseDeviceInfo != null && mLoseDeviceInfo.entries != null && mLoseDeviceInfo.entries.size() > 0;
    }
}

/*
 * Shows device reset instructions during Wi-Fi device adding, then opens
 * WifiAddVoicePromptActivity with the qrCode and add_type it received, and relays that page's
 * result back to its own caller. Both the title back button and the system back key return to
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of simply popping this page.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.Intent;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.guide.NoviceVideoGuideActivity;
import com.velleno.p6slite.utils.DoubleClickAble;

public class WifiAddDeviceResetActivity extends BaseActivity {


    // 页面 结果回传码
    public static final int REQUEST_CODE_AP_CONN = 2;

    // 逻辑标记码
    private String qrCode; // 二维码
    /**
     * Read from the "add_type" extra and passed to the next page unchanged.
     */
    private String addType; // 添加类型


    @Override
    protected int getLayoutId() {
        return R.layout.activity_dev_reset;

    }

    @Override
    public void setUpView() {
        initData();
    }

    protected void initData() {
        setCommonTitle(R.string.add_wifi_device);

        Intent intent = getIntent();
        qrCode = intent.getStringExtra("qrCode");
        addType = intent.getStringExtra("add_type");
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.dev_charge_btn).setOnClickListener(view -> clickNext());

        //教学视频
        findViewById(R.id.tv_teaching).setOnClickListener(view -> {
            // Ignores a tap that follows the previous one too quickly, so the video page is not
            // opened twice.
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            Intent intent = new Intent(this, NoviceVideoGuideActivity.class);
            startActivity(intent);
        });
    }


    protected void clickNext() {
        Intent intent = new Intent(mContext, WifiAddVoicePromptActivity.class);
        intent.putExtra("qrCode", qrCode);
        intent.putExtra("add_type", addType);
        startActivityForResult(intent, REQUEST_CODE_AP_CONN);
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // removed instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AP_CONN) {
            // The result is set before the null check, so the caller receives RESULT_OK even when
            // the child returned no data.
            setResult(Activity.RESULT_OK, data);

            if (data == null) return;
            boolean canBack = data.getBooleanExtra("canBack", false);
            boolean isReset = data.getBooleanExtra("isReset", false);
            // Closes only when the child sends canBack true and isReset false; if isReset is true,
            // the page stays open so the reset step can be repeated.
            if (canBack && !isReset) finish();
        }
    }
}

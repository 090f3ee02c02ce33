/*
 * Reuses the GuideAlarmActivity layout for a cloud storage step. initView also queries the device
 * capabilities: when cloud storage is not supported, it jumps straight to GuideShareActivity and
 * finishes. Confirm opens ObsOfflineWebviewActivity for a result, and any returned result
 * continues to the share step. Cancel goes to the share step directly.
 */
package com.velleno.p6slite.activity.guide;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.LogUtils;

public class GuideCloudActivity extends GuideAlarmActivity {
    @Override
    protected void initView() {
        setCommonTitle(getString(R.string.obs), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        Glide.with(this).asGif().load(R.mipmap.guide_cloud).into(img);
        tvTips.setText(getString(R.string.guide_cloud_tips));
        tvConfirm.setText(getString(R.string.guide_cloud_btn_confirm));
        tvCancel.setText(getString(R.string.guide_cloud_btn_cancel));

        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP xml) {
                // Stays on this page only when the capability xml exists and CloudStorage_Support
                // equals "true" in any case; a null xml counts as unsupported.
                if(xml!=null && "true".equalsIgnoreCase(xml.CloudStorage_Support)){
                    return;
                }

                startNextActivity(GuideShareActivity.class);
                finish();
            }
        });
    }

    @Override
    protected void onClickConfirm() {
        startNextActivity();
    }

    @Override
    protected void onClickCancel() {
        Intent intent = new Intent(this, GuideShareActivity.class);
        intent.putExtra("did", did);
        startActivity(intent);
    }

    private void startNextActivity() {
        Intent intent = new Intent(this, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", did);
        // Request code 1000; onActivityResult does not check it.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("TAG", "onActivityResult");
        // Continues to the share step whatever requestCode and resultCode are, so backing out of
        // the webview also advances the guide.
        Intent intent = new Intent(this, GuideShareActivity.class);
        intent.putExtra("did", did);
        startActivity(intent);
    }
}

/*
 * Runs the SD-card step of the setup guide, showing a fixed image and tip on the inherited layout.
 * Both buttons lead to GuideCloudActivity. The cancel button stays visible only for devices that
 * report cloud storage support.
 */
package com.velleno.p6slite.activity.guide;

import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.ScreenUtils;

public class GuideSDCardActivity extends GuideAlarmActivity {

    @Override
    protected void initView() {
        setCommonTitle(getString(R.string.guide_sdcard_title), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        // Forces the image to a 300dp by 300dp square, converted to pixels for this screen's
        // density.
        ViewGroup.LayoutParams params = img.getLayoutParams();
        params.height = ScreenUtils.dip2px(mContext, 300);
        params.width = ScreenUtils.dip2px(mContext, 300);
        img.setLayoutParams(params);
        Glide.with(this).asBitmap().load(R.mipmap.guide_sdcard).into(img);

        tvTips.setText(getString(R.string.guide_sdcard_tips));
        tvConfirm.setText(getString(R.string.next));
        tvCancel.setText(getString(R.string.guide_sdcard_btn_cancel));

        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // The cancel button is hidden unless CloudStorage_Support reads "true" in any
                // letter case, and a null capability result hides it too.
                if(cap == null || !"true".equalsIgnoreCase(cap.CloudStorage_Support)) {
                    tvCancel.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onClickConfirm() {
        startNextActivity(GuideCloudActivity.class);
    }

    @Override
    protected void onClickCancel() {
        startNextActivity(GuideCloudActivity.class);
    }
}

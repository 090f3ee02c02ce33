/*
 * Shows a mobile-data tip banner once per device, when the phone is on a mobile network and the
 * "default_paly" preference is true or unset. The banner hides itself after three seconds or when
 * the close button is tapped.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.MobileTrafficManager;
import com.velleno.p6slite.utils.NetConnUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;

/**
 * 移动流量提示
 */
public class AiotLiveMobileDataTips extends BaseAiotLiveController {

    private ViewGroup rlTips;
    private View btnClose;

    /**
     * Shared singleton that remembers which device ids already showed the tip.
     */
    private MobileTrafficManager mShownManager = MobileTrafficManager.getInstance();

    public AiotLiveMobileDataTips(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        rlTips = (ViewGroup) findViewById(R.id.layout_mobile_data_tips);
        // The close button is taken as the layout's second child, so initView must run before
        // initData uses it.
        btnClose = rlTips.getChildAt(1);
    }

    @Override
    public void initData() {
        if(!isMobileTraffic() || mShownManager.hasShown(mDid)) return;
        UIUtils.setVisibility(rlTips, true);
        // The device is marked as shown as soon as the banner appears, so it will not show again
        // even if closed at once.
        mShownManager.add(mDid);

        rlTips.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.setVisibility(rlTips, false);
            }
        }, 3 * 1000);

        btnClose.setOnClickListener(v -> UIUtils.setVisibility(rlTips, false));
    }

    private boolean isMobileTraffic() {
        return NetConnUtil.isMobile(mContext) && SharedPreferenceUtil.getBoolean(mContext, "default_paly", true);
    }

    /**
     * Hides the banner but leaves the device marked as shown.
     */
    public void clear() {
        UIUtils.setVisibility(rlTips, false);
    }
}

/*
 * Shows a mobile-data warning banner at most once per device ID, as recorded by
 * MobileTrafficManager, and only when the phone is on a mobile network and the "default_paly"
 * preference is true (it defaults to true). initData decides whether to show it, records the
 * device, and hides it after three seconds or when the close button is tapped. clear() hides it at
 * any time.
 */
package com.velleno.p6slite.live.controller;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.MobileTrafficManager;
import com.velleno.p6slite.utils.NetConnUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;

public class LiveMobileDataTips extends BaseLiveController {
    private MobileTrafficManager mShownManager;

    private ViewGroup rlTips;
    private View btnClose;

    public LiveMobileDataTips(View rootView) {
        super(rootView);
        mShownManager = MobileTrafficManager.getInstance();
    }

    @Override
    protected void initView() {
        rlTips = (ViewGroup) findViewById(R.id.layout_mobile_data_tips);
        // The close button is taken to be the second child of the tips layout.
        btnClose = rlTips.getChildAt(1);
    }

    @Override
    public void initData() {
        if (isMobileTraffic() && !mShownManager.hasShown(mDid)) {
            UIUtils.setVisibility(rlTips, true);
            // The device is recorded as soon as the banner appears, so a later initData for the
            // same device skips it even if the user never saw it close.
            mShownManager.add(mDid);

            rlTips.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIUtils.setVisibility(rlTips, false);
                }
            }, 3 * 1000);
            btnClose.setOnClickListener(v -> UIUtils.setVisibility(rlTips, false));
        }
    }

    private boolean isMobileTraffic() {
        return NetConnUtil.isMobile(mContext) && SharedPreferenceUtil.getBoolean(mContext, "default_paly", true);
    }

    public void clear() {
        UIUtils.setVisibility(rlTips, false);
    }
}

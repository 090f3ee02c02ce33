/*
 * Sets up the two light-level seek bars for normal white-light mode, one for turning the light on
 * and one for turning it off. Each bar is hidden when CCTVIrCutCheck reports no support. Both
 * listeners enforce that the on limit stays strictly above the off limit before storing and
 * saving.
 */
package com.velleno.p6slite.cctv.ircut;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

/**
 * 常规模式 - 常白光
 */
public class CCTVIrCutNormalWhite extends BaseCCTVIrCutSettingController {

    private VerticalSeekBarView sbOpenLight;
    private VerticalSeekBarView sbCloseLight;

    public CCTVIrCutNormalWhite(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        sbOpenLight = findViewById(R.id.cctv_ircut_normal_white_open_light);
        sbCloseLight = findViewById(R.id.cctv_ircut_normal_white_close_light);
    }

    @Override
    protected void initData() {
        initOpenLight();
        initCloseLight();
    }

    private void initOpenLight() {
        if (!CCTVIrCutCheck.isSupportNormalWhiteOpenLight(mLightCap)) {
            UIUtils.setVisibility(sbOpenLight, false);
            return;
        }
        sbOpenLight.setProgress(mIrCut.NormalWhiteLightOnLimit);
        sbOpenLight.setOnSeekListener(progress -> {
            // 开灯 <= 关灯 打开灯值不应该小于等于关灯值
            if (progress <= mIrCut.NormalWhiteLightOffLimit) {
                // For example, with an off limit of 30, dragging the on bar to 30 is rejected: a
                // toast appears and the bar snaps back to the stored on value, with nothing saved.
                showToast(R.string.on_light_value_off_light_value);
                sbOpenLight.setProgress(mIrCut.NormalWhiteLightOnLimit);
                return;
            }
            mIrCut.NormalWhiteLightOnLimit = progress;
            saveIrCut();
        });
    }

    private void initCloseLight() {
        if (!CCTVIrCutCheck.isSupportNormalWhiteCloseLight(mLightCap)) {
            UIUtils.setVisibility(sbCloseLight, false);
            return;
        }
        sbCloseLight.setProgress(mIrCut.NormalWhiteLightOffLimit);
        sbCloseLight.setOnSeekListener(progress -> {
            // 关灯 >= 开灯 关闭灯值不应该大于等于打开灯值
            if (mIrCut.NormalWhiteLightOnLimit <= progress) {
                // For example, with an on limit of 70, moving the close bar to 70 or higher is
                // rejected and it resets to the stored off value.
                showToast(R.string.on_light_value_off_light_value);
                sbCloseLight.setProgress(mIrCut.NormalWhiteLightOffLimit);
                return;
            }
            mIrCut.NormalWhiteLightOffLimit = progress;
            saveIrCut();
        });
    }
}

/*
 * Variant of the quality dialog with only the FHD and HD rows. It reuses the base layout, bindings
 * and click codes. Its initData override runs from the base onCreate and highlights the two rows
 * with its own quality checks. After super.onCreate returns, the SD row is hidden.
 */
package com.velleno.p6slite.live.cctv.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.UIUtils;

public class CCTVNVRQualityDialog extends CCTVQualityDialog{
    public CCTVNVRQualityDialog(@NonNull Context context, int quality) {
        super(context,quality);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, because btnQualitySD is only bound there. The SD click
        // listener stays attached, but the row cannot be tapped while it is hidden.
        UIUtils.setVisibility(btnQualitySD,false);
    }

    @Override
    protected void initData() {
        // This replaces the base initData completely. So the auto circle is never marked selected
        // here, and the English row labels are not overwritten. The HD row is highlighted by
        // isQualitySDNVR instead of isQualitySD.
        tvQualityFHD.setTextColor(DeviceUtils.isQualityHD(quality)?
                mContext.getResources().getColor(R.color.toolbar_view_landscape_bg): mContext.getResources().getColor(R.color.black));
        tvQualityHD.setTextColor(DeviceUtils.isQualitySDNVR(quality)?
                mContext.getResources().getColor(R.color.toolbar_view_landscape_bg): mContext.getResources().getColor(R.color.black));

        if (LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            imgQualityFHD.setImageResource(DeviceUtils.isQualityHD(quality) ? R.mipmap.quarlity_fhd_select : R.mipmap.quarlity_fhd);
            imgQualityHD.setImageResource(DeviceUtils.isQualitySDNVR(quality) ? R.mipmap.quarlity_hd_select : R.mipmap.quarlity_hd);
        } else {
            imgQualityFHD.setImageResource(DeviceUtils.isQualityHD(quality) ? R.mipmap.quarlity_fhd_select_en : R.mipmap.quarlity_fhd_en);
            imgQualityHD.setImageResource(DeviceUtils.isQualitySDNVR(quality) ? R.mipmap.quarlity_hd_select_en : R.mipmap.quarlity_hd_en);
        }
    }
}

/*
 * Caches per-channel capability data for live view: device capabilities, light capabilities and
 * IR-CUT settings, each in its own map keyed by channel number. The support checks read from these
 * maps, so they give true only after the matching put calls have filled them. isSupportDoubleIrCut
 * combines three sources: the device flags, the soft-light check and the AIOT flag.
 */
package com.velleno.p6slite.helper;

import android.text.TextUtils;

import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.IRCUT;

import java.util.HashMap;
import java.util.Map;

public class CapCacheForLive {

    /**
     * Channel number to capability. put(DEV_CAP) adds one to the device's ChannelID, so the keys
     * here start at 1.
     */
    private Map<Integer,DEV_CAP> mCapMap = new HashMap<>();
    private Map<Integer, LightCapBean> mLightCapMap = new HashMap<>();
    private Map<Integer, IRCUT> mIrCutMap = new HashMap<>();

    public void put(DEV_CAP devCap){
        if (!TextUtils.isEmpty(devCap.ChannelID)){
            // A ChannelID of "0" is stored under key 1, the same numbering that get(ch) and the
            // other lookups expect. A non-numeric ChannelID makes parseInt throw.
            mCapMap.put(Integer.parseInt(devCap.ChannelID) + 1 ,devCap);
        }
    }

    public DEV_CAP get(int ch){
        if (mCapMap == null) return null;
        return mCapMap.get(ch);
    }

    public void putLightCap(int channelId, LightCapBean lightCapBean) {
        mLightCapMap.put(channelId, lightCapBean);
    }

    public LightCapBean getLightCap(int ch) {
        if (mLightCapMap == null) return null;
        return mLightCapMap.get(ch);
    }

    /**
     * Stores under the key as given, with no +1 shift, unlike put(DEV_CAP).
     */
    public void put(int ch, DEV_CAP devCap){
        mCapMap.put(ch, devCap);
    }

    public void putDoubleIrCutSupport(int ch, IRCUT irCut){
        if (irCut == null) return;
        mIrCutMap.put(ch, irCut);
    }

    public IRCUT getIrCut(int ch) {
        if (mIrCutMap == null) return null;
        return mIrCutMap.get(ch);
    }

    /**
     * True only when this channel has both a DEV_CAP entry and an IRCUT entry.
     */
    public boolean isGotForChannel(int ch){
        DEV_CAP devCap = get(ch);
        return devCap != null && getIrCut(ch) != null;
    }

    private boolean isDoubleIrCut(int ch){
        DEV_CAP devCap = get(ch);
        if (devCap == null) return false;
        return devCap.ColorNight && devCap.IntelligentNight;
    }

    /**
     * 是否支持双IR-CUT（AIOT设备不支持）
     */
    public boolean isSupportDoubleIrCut(int ch) {
        boolean support = isDoubleIrCut(ch);
        
        if (isSoftLight(ch)) {
            support = true;
        }

        if (isAIOTDevice(ch)) {
            support = false;
        }
        return support;
    }

    /**
     * 是否是AIOT的设备
     */
    public boolean isAIOTDevice(int ch) {
        DEV_CAP devCap = get(ch);
        if (devCap == null) {
            return false;
        }

        return devCap.AIOTConfigV1;
    }
    
    /**
     * 是否为软光
     */
    public boolean isSoftLight(int ch) {
        DEV_CAP devCap = get(ch);
        LightCapBean lightCap = getLightCap(ch);

        // Needs all three: the DEV_CAP entry with LightCapability set, and a cached LightCapBean
        // that passes isChannelSoftLight.
        return devCap != null && lightCap != null && devCap.LightCapability && isChannelSoftLight(lightCap);
    }

    /**
     * 是否为软光：颜色，变倍，夜视阈值
     */
    public static boolean isChannelSoftLight(LightCapBean lightCapBean) {
        // Any missing node in the LightMode tree means no soft light, which keeps the field reads
        // below from hitting a null parent.
        if (lightCapBean == null || lightCapBean.LightMode == null || lightCapBean.LightMode.IntelligentNight == null || lightCapBean.LightMode.IntelligentNight.Threshold == null
                || lightCapBean.LightMode.VariableInfrared == null || lightCapBean.LightMode.VariableWhite == null) {
            return false;
        }

        try {
            // Soft light requires all four support flags to be set: intelligent night, its
            // threshold, variable infrared and variable white. Any exception during the reads also
            // yields false.
            if (lightCapBean.LightMode.IntelligentNight.Support && lightCapBean.LightMode.IntelligentNight.Threshold.Support
                    && lightCapBean.LightMode.VariableInfrared.Support && lightCapBean.LightMode.VariableWhite.Support) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}

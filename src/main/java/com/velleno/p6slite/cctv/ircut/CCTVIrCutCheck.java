/*
 * Static checks that decide which day/night light controls to show, using two capability sources:
 * the DEV_CAP flags and the optional, more detailed LightCapBean tree. Most sub-feature checks
 * return true when lightCap is null, so those controls appear by default when no tree is present;
 * isSupportIntelligentThreshold instead returns false. The color night, intelligent night,
 * variable infrared and variable white checks require a non-null DEV_CAP, read the tree only when
 * DEV_CAP.LightCapability is true and a tree exists, and otherwise fall back to the matching
 * DEV_CAP field. The work-mode checks combine the checks for their sub-modes with OR.
 */
package com.velleno.p6slite.cctv.ircut;

import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.CommonUtils;

/**
 * @Description: 日夜模式依据DEV_CAP设备能力获取视图显示控制
 */
public class CCTVIrCutCheck {

    /**
     * 普通灯标准模式是否支持
     * @return
     */
    public static boolean isSupportNormalInfrared(DEV_CAP mDevCap) {
        // Only an explicit "false" in any letter case disables this mode; null or any other text
        // counts as supported, because equalsIgnoreCase(null) is false.
        return !"false".equalsIgnoreCase(mDevCap.NormalInfrared);
    }

    /**
     * 普通灯标准模式，自动红外灯被动模式是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportNormalPassive(LightCapBean lightCap) {
        // With no capability tree the passive sub-mode is assumed supported; the other
        // normal-infrared sub-mode checks below follow the same default.
        if(lightCap == null) return true;
        return lightCap.LightMode.NormalInfrared.AutoPassive.Support;
    }

    /**
     * 普通灯标准模式，自动红外灯主动模式是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportNormalActive(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.NormalInfrared.AutoActive.Support;
    }

    /**
     * 普通灯标准模式，手动红外灯白天模式是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportNormalDay(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.NormalInfrared.Day.Support;
    }

    /**
     * 普通灯标准模式，手动红外灯夜晚模式是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportNormalNight(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.NormalInfrared.Night.Support;
    }

    /**
     * 普通灯标准模式，定时红外灯是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportNormalTime(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.NormalInfrared.Plan.Support;
    }

    /**
     * 普通灯白光模式是否支持
     * @param mDevCap
     * @param lightCap
     * @return
     */
    public static boolean isSupportNormalWhite(DEV_CAP mDevCap, LightCapBean lightCap) {
        // The tree is used whenever it exists, whatever LightCapability says; without it the
        // DEV_CAP NormalWhite flag decides, and with neither the answer is false.
        if(lightCap != null) return lightCap.LightMode.NormalWhite.Support;
        if(mDevCap != null) return mDevCap.NormalWhite;
        return false;
    }

    /**
     * 普通灯白光模式，白光灯常亮开灯是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportNormalWhiteOpenLight(LightCapBean lightCap)
    {
        // With no tree, both white-light on and off options are assumed supported.
        if(lightCap == null) return true;
        return lightCap.LightMode.NormalWhite.OpenLight.Support;
    }

    /**
     * 普通灯白光模式，白光灯常亮关灯是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportNormalWhiteCloseLight(LightCapBean lightCap)
    {
        if(lightCap == null) return true;
        return lightCap.LightMode.NormalWhite.CloseLight.Support;
    }

    /**
     * 彩光夜视是否支持
     *
     * @param mDevCap
     * @param lightCap
     * @return
     */
    public static boolean isSupportColorNight(DEV_CAP mDevCap, LightCapBean lightCap) {
        // Traces: LightCapability true with a tree reads ColorNight.Support; LightCapability true
        // without a tree, or LightCapability false even with a tree, reads DEV_CAP.ColorNight.
        if (mDevCap == null) return false;
        if (mDevCap.LightCapability && lightCap != null)
            return lightCap.LightMode.ColorNight.Support;
        return mDevCap.ColorNight;
    }

    /**
     * 彩光夜视工作模式是否支持
     *
     * @param mDevCap
     * @param lightCap
     * @return
     */
    public static boolean isSupportColorWorkMode(DEV_CAP mDevCap, LightCapBean lightCap) {
        // A DEV_CAP with WarmLight false rules out the work mode; a null DEV_CAP skips this test,
        // and with a null tree both sub-modes default to true, so the result is true.
        if (mDevCap != null && !mDevCap.WarmLight) return false;
        return isSupportColorAuto(lightCap) || isSupportColorPlan(lightCap);
    }

    /**
     * 彩光夜视工作模式，自动模式是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportColorAuto(LightCapBean lightCap) {
        // Auto and Plan are the two sub-modes that isSupportColorWorkMode combines.
        if(lightCap == null) return true;
        return lightCap.LightMode.ColorNight.Auto.Support;
    }

    /**
     * 彩光夜视工作模式，环境亮度阈值是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportColorAutoThreshold(LightCapBean lightCap) {
        // With no tree, the brightness threshold slider is assumed supported.
        if(lightCap == null) return true;
        return lightCap.LightMode.ColorNight.Auto.Threshold.Support;
    }

    /**
     * 彩光夜视工作模式，自定义时间段运行是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportColorPlan(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.ColorNight.Plan.Support;
    }

    /**
     * 智能夜视是否支持
     *
     * @param mDevCap
     * @param lightCap
     * @return
     */
    public static boolean isSupportIntelligentNight(DEV_CAP mDevCap, LightCapBean lightCap) {
        // Uses the same precedence as isSupportColorNight, falling back to
        // DEV_CAP.IntelligentNight.
        if (mDevCap == null) return false;
        if (mDevCap.LightCapability && lightCap != null)
            return lightCap.LightMode.IntelligentNight.Support;
        return mDevCap.IntelligentNight;
    }

    /**
     * 智能夜视常亮模式灵敏度是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportIntelligentSensitive(LightCapBean lightCap) {
        // Sensitivity and delay time default to supported when there is no tree.
        if(lightCap == null) return true;
        return lightCap.LightMode.IntelligentNight.Sensitivity.Support;
    }

    /**
     * 智能夜视常亮模式延时时间是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportIntelligentDelayTime(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.IntelligentNight.DelayTime.Support;
    }

    /**
     * 智能夜视常亮模式阈值是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportIntelligentThreshold(LightCapBean lightCap) {
        // Unlike its sibling checks, a missing tree means unsupported, so the threshold control is
        // hidden by default.
        if(lightCap == null) return false;
        return lightCap.LightMode.IntelligentNight.Threshold.Support;
    }

    /**
     * 变色红外是否支持
     *
     * @param mDevCap
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarInfrared(DEV_CAP mDevCap, LightCapBean lightCap) {
        // A null DEV_CAP is always unsupported here, even when a tree exists.
        if (mDevCap == null) return false;
        if (mDevCap.LightCapability && lightCap != null)
            return lightCap.LightMode.VariableInfrared.Support;
        // Without a usable tree the flag is a string, parsed through CommonUtils.safeParseBoolean
        // rather than read as a boolean field.
        return CommonUtils.safeParseBoolean(mDevCap.IrCutMode_VariableInfrared);
    }

    /**
     * 变色红外工作模式是否支持
     *
     * @param mDevCap
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarInfraredWorkMode(DEV_CAP mDevCap, LightCapBean lightCap) {
        if (mDevCap == null) return false;
        // Without LightCapability the single DEV_CAP.VarInfraredWorkMode flag decides; with it,
        // auto or manual support from the tree is enough, and a null tree gives true.
        if (!mDevCap.LightCapability) {
            return mDevCap.VarInfraredWorkMode;
        }
        return isSupportVarInfraredAuto(lightCap) || isSupportVarInfraredManual(lightCap);
    }

    /**
     * 变色红外工作自动模式是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarInfraredAuto(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableInfrared.Auto.Support;
    }

    /**
     * 变色红外工作手动模式是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarInfraredManual(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableInfrared.Manual.Support;
    }

    /**
     * 变色红外工作手动模式 补光亮度是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarInfraredManualBrightness(LightCapBean lightCap) {
        // RedLight is the node checked for the manual fill-light brightness option.
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableInfrared.Manual.RedLight.Support;
    }

    /**
     * 变色红外工作手动模式 环境亮度阈值是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarInfraredManualThreshold(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableInfrared.Manual.Threshold.Support;
    }

    /**
     * 变色白光是否支持
     *
     * @param mDevCap
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhite(DEV_CAP mDevCap, LightCapBean lightCap) {
        if (mDevCap == null) return false;
        if (mDevCap.LightCapability && lightCap != null)
            return lightCap.LightMode.VariableWhite.Support;
        // Parsed from the DEV_CAP string flag, the same way as the variable infrared fallback.
        return CommonUtils.safeParseBoolean(mDevCap.IrCutMode_VariableWhite);
    }

    /**
     * 变色白光工作模式是否支持
     *
     * @param mDevCap
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhiteWorkMode(DEV_CAP mDevCap, LightCapBean lightCap) {
        if (mDevCap == null) return false;
        if (!mDevCap.LightCapability) {
            // Falls back to DEV_CAP.VarInfraredWorkMode, the same flag that
            // isSupportVarInfraredWorkMode reads.
            return mDevCap.VarInfraredWorkMode;
        }
        return isSupportVarWhiteAuto(lightCap) || isSupportVarWhiteManual(lightCap);
    }

    /**
     * 变色白光自动模式是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhiteAuto(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableWhite.Auto.Support;
    }

    /**
     * 变色白光手动模式是否支持
     *
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhiteManual(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableWhite.Manual.Support;
    }

    /**
     * 变色白光手动模式时间是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhiteManualTime(LightCapBean lightCap) {
        if(lightCap == null) return true;
        // The timed sub-option sits under Manual.Plan; the white-light choice within it is a
        // separate node one level deeper.
        return lightCap.LightMode.VariableWhite.Manual.Plan.Support;
    }

    /**
     * 变色白光手动模式定时补光灯是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhiteManualTimeWhiteLight(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableWhite.Manual.Plan.WhiteLight.Support;
    }

    /**
     * 变色白光手动模式阈值是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhiteManualThreshold(LightCapBean lightCap) {
        if(lightCap == null) return true;
        // The threshold sub-option is the Manual node nested inside VariableWhite.Manual; its
        // open-light, close-light and white-light options are checked separately below.
        return lightCap.LightMode.VariableWhite.Manual.Manual.Support;
    }

    /**
     * 变色白光手动模式阈值开灯阈值选择是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhiteManualThresholdOpenLight(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold.Support;
    }

    /**
     * 变色白光手动模式阈值关灯阈值选择是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhiteManualThresholdCloseLight(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold.Support;
    }

    /**
     * 变色白光手动模式阈值补光灯选择是否支持
     * @param lightCap
     * @return
     */
    public static boolean isSupportVarWhiteManualThresholdWhiteLight(LightCapBean lightCap) {
        if(lightCap == null) return true;
        return lightCap.LightMode.VariableWhite.Manual.Manual.WhiteLight.Support;
    }


    /**
     * 模式切换模块是否支持
     * @param lightCap
     * @return
     */
    public static boolean isIrCutModeEnable(LightCapBean lightCap){
        // With no tree the mode switch is shown; otherwise a complete pair must be supported,
        // either color night with intelligent night, or variable white with variable infrared. For
        // example, ColorNight true and IntelligentNight false, with both variable modes true,
        // gives true.
        if(lightCap == null) return true;
        return (lightCap.LightMode.ColorNight.Support && lightCap.LightMode.IntelligentNight.Support) ||
                (lightCap.LightMode.VariableWhite.Support && lightCap.LightMode.VariableInfrared.Support);
    }
}

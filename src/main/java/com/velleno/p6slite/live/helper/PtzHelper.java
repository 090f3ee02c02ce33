/*
 * Static, stateless predicates that decide which PTZ controls to show from a device's DEV_CAP
 * flags and its PTZDevCap capability tree, either of which may be null. Zoom, focus, preset,
 * rocker and digital zoom are shown when their node is missing. Cruise and watch first fall back
 * to a DEV_CAP flag and are shown when neither source exists. Most other controls stay hidden
 * unless their node is present with Support true. isShakingHead hides zoom, focus and watch, and
 * also cruise on cameras that are not low power, yet it can enable scene memory.
 */
package com.velleno.p6slite.live.helper;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

/**
 * 操作Ptz布局的基础类
 * 不适合串联
 */
public class PtzHelper {
    /**--------------------一下为需要Cap和mPtzDevCap决策是否显示--------------------------*/
    public static boolean isShakingHead(DEV_CAP cap, PTZDevCap mPtzDevCap) {
        // IgnoreShakingHead overrides the cap: with it set, the result is false even when
        // cap.isShakingHead is "true". The cap value is a string compared case-insensitively, so
        // "TRUE" counts, while null or any other text does not.
        if (mPtzDevCap != null && mPtzDevCap.IgnoreShakingHead) return false;
        return null != cap && "true".equalsIgnoreCase(cap.isShakingHead);
    }

    /**
     * cap.isShakingHead为true的时候，不显示Zoom
     */
    public static boolean isShowZoom(DEV_CAP cap, PTZDevCap mPtzDevCap) {
        if (PtzHelper.isShakingHead(cap, mPtzDevCap)) {
            return false;
        }
        // A missing PTZDevCap or Zoom node means shown; only an explicit Zoom.Support of false
        // hides zoom.
        return mPtzDevCap == null || mPtzDevCap.Zoom == null || mPtzDevCap.Zoom.Support;
    }


    /**
     * NVR,nvr不判断Cap
     * 如果为true，显示Zoom
     * 如果为false，不显示Zoom
     */
    public static boolean isShowNvrZoom(PTZDevCap mPtzDevCap) {
        // This is the same rule as isShowZoom without the shaking-head veto.
        return (mPtzDevCap == null || mPtzDevCap.Zoom == null || mPtzDevCap.Zoom.Support);
    }

    /**
     * NVR,nvr不判断Cap
     * 如果为true，显示Focus
     * 如果为false，不显示Focus
     */
    public static boolean isShowNvrFocus(PTZDevCap mPtzDevCap) {
        return (mPtzDevCap == null || mPtzDevCap.Focus == null || mPtzDevCap.Focus.Support);
    }

    /**
     * cap.isShakingHead为true的时候，不显示Focus
     * 如果为true，显示Focus
     * 如果为false，不显示Focus
     */
    public static boolean isShowFocus(DEV_CAP cap, PTZDevCap mPtzDevCap) {
        if (isShakingHead(cap, mPtzDevCap)) {
            return false;
        }
        return (mPtzDevCap == null || mPtzDevCap.Focus == null || mPtzDevCap.Focus.Support);
    }

    /***
     * 显示巡航，非电池相机先判断虚拟云台，第二判断mPtzDevCap，第三走Cap
     */
    public static boolean isShowCruise(DEV_CAP cap, PTZDevCap mPtzDevCap) {
        // The shaking-head veto applies only when cap is known and not low power. A low-power
        // camera, or a null cap, goes straight to the capability checks below.
        if (null != cap && !cap.isLowPower) {
            //先判断虚拟云台
            if (isShakingHead(cap, mPtzDevCap)) return false;
        }
        // A present Cruise node wins over cap.PTZ_Advance_Cruise. With neither source available,
        // cruise is shown.
        if (null != mPtzDevCap && mPtzDevCap.Cruise != null) {
            return mPtzDevCap.Cruise.Support;
        }

        if (null != cap) {
            return cap.PTZ_Advance_Cruise;
        }

        return true;
    }

    /***
     * 显示看守，先判断虚拟云台，第二判断mPtzDevCap，第三走Cap
     */
    public static boolean isShowWatch(DEV_CAP cap, PTZDevCap mPtzDevCap) {
        //先判断虚拟云台
        if (isShakingHead(cap, mPtzDevCap)) return false;

        // Example: a Guard node with Support false gives false, even if cap.PTZ_Advance_Watch is
        // true.
        if (null != mPtzDevCap && mPtzDevCap.Guard != null) {
            return mPtzDevCap.Guard.Support;
        }

        if (null != cap) {
            return cap.PTZ_Advance_Watch;
        }

        return true;
    }

    /**
     * 是否显示摇杆，如果PanTile为null或者其中LeftRight或者UpDown一个为true即true，
     * 都为false即false
     */
    public static boolean isShowRockerView(PTZDevCap mPtzDevCap) {
        // Shown whenever any node on the path to LeftRight or UpDown is missing. It is hidden only
        // when both exist with Support false.
        return (mPtzDevCap == null || mPtzDevCap.PanTile == null ||
                mPtzDevCap.PanTile.LeftRight == null || mPtzDevCap.PanTile.UpDown == null) ||
                (mPtzDevCap.PanTile.LeftRight.Support ||
                        mPtzDevCap.PanTile.UpDown.Support);
    }

    /**
     * 是否有巡航时间时间配置
     * 如果为true，则有巡航时间配置
     * 如果为false，则没有巡航时间配置
     */
    public static boolean isShowCruiseTime(PTZDevCap mPtzDevCap) {
        if (mPtzDevCap != null && mPtzDevCap.Cruise != null) {
            // Unlike most checks here, a missing Cruise node means there is no time-slot setting.
            return mPtzDevCap.Cruise.CruiseTimeSlot;
        }
        return false;
    }

    /**
     * 更多是否显示
     * 电池机只看巡航，其他设备巡航、看守、预置点数量为256 有其中一个就显示该按钮
     */
    public static boolean isShowMore(DEV_CAP cap, PTZDevCap mPtzDevCap) {
        // Both values are computed before the low-power branch, so isShowWatch runs even when its
        // result is then ignored.
        boolean isCruiseDisplay = isShowCruise(cap, mPtzDevCap);
        boolean isWatchDisplay = isShowWatch(cap, mPtzDevCap);
        // Only an APPCount of exactly 256 counts: 255 or 300 presets do not on their own show the
        // button.
        boolean isPresetMax = (mPtzDevCap != null &&
                mPtzDevCap.Preset != null &&
                mPtzDevCap.Preset.APPCount == 256);
        if (cap.isLowPower) {
            //电池机有巡航则显示 更多
            return isCruiseDisplay;
        }

        return isCruiseDisplay || isWatchDisplay || isPresetMax;
    }

    /**
     * 是否显示预置点
     */
    public static boolean isShowPreset(PTZDevCap mPtzDevCap) {
        return mPtzDevCap == null || mPtzDevCap.Preset == null || mPtzDevCap.Preset.Support;
    }

    /**
     * 是否显示记忆位,通过RL
     */
    public static boolean isShowSceneMemory(DEV_CAP cap, PTZDevCap mPtzDevCap, DeviceInfo mDeviceInfo) {
        // Requires a known cap with Motor set or a shaking head, and a model outside the RL list.
        // The shaking-head test here still honours IgnoreShakingHead.
        return null != cap && (cap.Motor || isShakingHead(cap, mPtzDevCap)) &&
                !isRLDevice(mDeviceInfo.getModel());
    }

    public static boolean isRLDevice(String model) {
        // Each list entry is compared case-insensitively, and a null model matches no entry.
        for (String RLMole : FList.RL_MOLE_LIST) {
            if (RLMole.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否显示电子变倍
     */
    public static boolean isShowElectronicZoom(DEV_CAP cap) {
        // A null cap shows digital zoom; otherwise cap.PTZDigitZoom decides.
        return cap == null || cap.PTZDigitZoom;
    }

    /**
     * 是否显示展开菜单,即显示“+”布局
     * PanTile.Extend的Support为true则展开,否则隐藏
     */
    public static boolean isShowExtend(PTZDevCap mPtzDevCap) {
        // Hidden unless every node down to Extend exists with Support true. The track, defog, 3D,
        // wiper and range-scan checks below follow the same pattern.
        return mPtzDevCap != null && mPtzDevCap.PanTile != null &&
                mPtzDevCap.PanTile.Extend != null &&
                mPtzDevCap.PanTile.Extend.Support;
    }

    /**
     * 实时里的看守位，由 Guard 决定显示隐藏
     */
    public static boolean isShowGuard(PTZDevCap mPtzDevCap) {
        // Unlike isShowWatch, there is no shaking-head check and no cap fallback, and a missing
        // Guard hides the control.
        return mPtzDevCap != null && mPtzDevCap.Guard != null && mPtzDevCap.Guard.Support;
    }

    public static boolean isCCTVShowGuard(PTZDevCap mPtzDevCap) {
        // Reads the Guard node nested under AFProfessionPTZ, not the top-level Guard that
        // isShowGuard uses.
        return mPtzDevCap != null && mPtzDevCap.AFProfessionPTZ != null
                && mPtzDevCap.AFProfessionPTZ.Guard != null
                && mPtzDevCap.AFProfessionPTZ.Guard.Support;
    }

    public static boolean isNormalCCTVShowGuard(PTZDevCap mPtzDevCap) {
        if (mPtzDevCap != null && mPtzDevCap.Guard != null) {
            return mPtzDevCap.Guard.Support;
        }
        return false;
    }

    public static boolean isNormalCCTVShowCruise(PTZDevCap mPtzDevCap) {
        // Matches the PTZDevCap branch of isShowCruise, but has no cap fallback, and a missing
        // Cruise node hides the control.
        if (mPtzDevCap != null && mPtzDevCap.Cruise != null) {
            return mPtzDevCap.Cruise.Support;
        }
        return false;
    }

    /**
     * 判断是否添加目标跟踪按钮
     * Zoom.AFTrack中配置Support为true显示,否则隐藏
     */
    public static boolean isShowTrack(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.Zoom != null &&
                mPtzDevCap.Zoom.AFTrack != null &&
                mPtzDevCap.Zoom.AFTrack.Support;
    }

    public static boolean isShowPTZReset(PTZDevCap mPtzDevCap) {
        // ResetPTZ here and ResetLens below are plain booleans on AFProfessionPTZ, not nodes with
        // a Support flag.
        return mPtzDevCap != null && mPtzDevCap.AFProfessionPTZ != null
                && mPtzDevCap.AFProfessionPTZ.ResetPTZ;
    }

    public static boolean isShowCameraReset(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.AFProfessionPTZ != null
                && mPtzDevCap.AFProfessionPTZ.ResetLens;
    }

    public static boolean isShowDefogging(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.AFProfessionPTZ != null &&
                mPtzDevCap.AFProfessionPTZ.Defog != null &&
                mPtzDevCap.AFProfessionPTZ.Defog.Support;
    }

    public static boolean isShowPosition3D(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.AFProfessionPTZ != null &&
                mPtzDevCap.AFProfessionPTZ.Position3D != null &&
                mPtzDevCap.AFProfessionPTZ.Position3D.Support;
    }

    public static boolean isShowWiper(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.AuxControl != null &&
                mPtzDevCap.AuxControl.Wipe != null &&
                mPtzDevCap.AuxControl.Wipe.Support;
    }

    public static boolean isShowCruiseTrack(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.AFProfessionPTZ != null &&
                mPtzDevCap.AFProfessionPTZ.CruiseTrack != null &&
                mPtzDevCap.AFProfessionPTZ.CruiseTrack.Support;
    }

    public static boolean isShowTrackTime(PTZDevCap mPtzDevCap) {
        // Only a TimeSlot of exactly 1 enables this; any other value, or a missing AFTrack, hides
        // it.
        return mPtzDevCap != null && mPtzDevCap.Zoom != null && mPtzDevCap.Zoom.AFTrack != null &&
                mPtzDevCap.Zoom.AFTrack.TimeSlot == 1;
    }

    public static boolean isShowRangeScan(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.AFProfessionPTZ != null &&
                mPtzDevCap.AFProfessionPTZ.RangeScan != null &&
                mPtzDevCap.AFProfessionPTZ.RangeScan.Support;
    }

    public static boolean isShowRangeScan360(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.AFProfessionPTZ != null &&
                mPtzDevCap.AFProfessionPTZ.RangeScan360 != null &&
                mPtzDevCap.AFProfessionPTZ.RangeScan360.Support;
    }

    public static boolean isShowTrajectory(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.AFProfessionPTZ != null &&
                mPtzDevCap.AFProfessionPTZ.Track != null &&
                mPtzDevCap.AFProfessionPTZ.Track.Support;
    }

    /**
     * 是否有上下的摇杆，
     * 并且上下支持
     */
    public static boolean isUpDown(PTZDevCap mPtzDevCap) {
        // Unlike isShowRockerView, a missing node gives false here.
        return mPtzDevCap != null && mPtzDevCap.PanTile != null &&
                mPtzDevCap.PanTile.UpDown != null &&
                mPtzDevCap.PanTile.UpDown.Support;
    }

    public static boolean isLeftRight(PTZDevCap mPtzDevCap) {
        return mPtzDevCap != null && mPtzDevCap.PanTile != null &&
                mPtzDevCap.PanTile.LeftRight != null &&
                mPtzDevCap.PanTile.LeftRight.Support;
    }

    /**
     * afVersion 2 or 3
     */
    public static boolean isAfPtz(PTZDevCap mPtzCap) {
        // Example: APPUIVersion 2 or 3 gives true, while 1, 4 or a null capability gives false.
        return mPtzCap != null &&
                (mPtzCap.APPUIVersion == 2 ||
                        mPtzCap.APPUIVersion == 3);
    }

}

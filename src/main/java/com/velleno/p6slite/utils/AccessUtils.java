/*
 * Decides whether the current user may use a device feature: live view, playback, PTZ, talk, audio
 * or push. Every check follows one rule. A null device is denied. A user whose share type in attr3
 * is not a guest type (per DeviceUtils.isGuest) is allowed. A guest is allowed only if
 * GuestPermission finds that feature in the permission string held in attr2. isInvalidUser
 * separately flags shared devices whose share type is neither host nor guest.
 */
package com.velleno.p6slite.utils;

import android.content.Context;

import com.velleno.p6slite.live.helper.GuestPermission;
import com.velleno.p6slite.model.DeviceInfo;

public class AccessUtils {


    /**
     * 直播权限 创建者无限制 游客需要来宾的权限
     * @param context
     * @param mDeviceInfo
     * @return
     */
    public static boolean hasLiveAccess(Context context, DeviceInfo mDeviceInfo) {
        if (mDeviceInfo == null) {
            return false;
        }
        boolean isShareDevice =  mDeviceInfo.isDeviceShared;
        String guestPower = mDeviceInfo.attr2;
        // Because of the short-circuit, the guest permission string in attr2 is only parsed when
        // attr3 marks the user as a guest.
        return  !DeviceUtils.isGuest(mDeviceInfo.attr3) || GuestPermission.hasLivePermission(guestPower);

    }

    /**
     * 回放权限 创建者无限制 游客需要来宾的权限
     * @param context
     * @param mDeviceInfo
     * @return
     */
    public static boolean hasPlaybackAccess(Context context, DeviceInfo mDeviceInfo) {
        if (mDeviceInfo == null) {
            return false;
        }
        String guestPower = mDeviceInfo.attr2;
        // Same rule as live access, but checks the playback permission in the guest string.
        return  !DeviceUtils.isGuest(mDeviceInfo.attr3) || GuestPermission.hasPlaybackPermission(guestPower);
    }


    /**
     * PTZ权限 创建者无限制 游客需要来宾的权限
     * @param context
     * @param mDeviceInfo
     * @return
     */
    public static boolean hasPtzAccess(Context context, DeviceInfo mDeviceInfo) {
        if (mDeviceInfo == null) {
            return false;
        }
        String guestPower = mDeviceInfo.attr2;
        // Same rule, checked against the PTZ permission.
        return  !DeviceUtils.isGuest(mDeviceInfo.attr3) || GuestPermission.hasPtzPermission(guestPower);
    }

    /**
     * 对讲权限 创建者无限制 游客需要来宾的权限
     * @param context
     * @param mDeviceInfo
     * @return
     */
    public static boolean hasSpeakAccess(Context context, DeviceInfo mDeviceInfo) {
        if (mDeviceInfo == null) {
            return false;
        }
        String guestPower = mDeviceInfo.attr2;
        // Same rule, checked against the talk permission.
        return  !DeviceUtils.isGuest(mDeviceInfo.attr3) || GuestPermission.hasSpeakPermission(guestPower);
    }

    /**
     *
     * 声音权限 创建者无限制 游客需要来宾的权限
     * @param context
     * @param mDeviceInfo
     * @return
     */
    public static boolean hasAudioAccess(Context context, DeviceInfo mDeviceInfo) {
        if (mDeviceInfo == null) {
            return false;
        }
        String guestPower = mDeviceInfo.attr2;
        // Same rule, checked against the audio permission.
        return  !DeviceUtils.isGuest(mDeviceInfo.attr3) ||  GuestPermission.hasAudioPermission(guestPower);
    }

    /**
     * Takes no Context, but applies the same null, host-or-guest-permission rule for push.
     */
    public static boolean hasPushAccess(DeviceInfo mDeviceInfo) {
        if (mDeviceInfo == null) {
            return false;
        }
        String guestPower = mDeviceInfo.attr2;
        return  !DeviceUtils.isGuest(mDeviceInfo.attr3) ||  GuestPermission.hasPushPermission(guestPower);
    }

    /**
     * 过滤共享非法用户
     * @param isDeviceShared
     * @param shareType
     * @return
     */
    public static boolean isInvalidUser(boolean isDeviceShared, String shareType){
        // Example: a shared device whose shareType is neither host nor guest returns true. A
        // shared device with a host or guest type returns false. A device that is not shared
        // always returns false, whatever shareType holds.
        if(isDeviceShared){
            if (DeviceUtils.isHost(shareType) || DeviceUtils.isGuest(shareType)) {
                return false;
            }else{
                return true;
            }
        }else{
            return false;
        }
    }
}

/*
 * Pulls the device id and time out of a scan-login URL and builds the login password from them.
 */
package com.velleno.p6slite.helper;

import android.text.TextUtils;

import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.MD5Util;

public class ScanQRLoginManager {

    //扫码登录相关
    public static String getCurrentDid(String url){
        if (!TextUtils.isEmpty(url) && url.contains("did=")){
            // Takes the text between "did=" and "&time=", so "did=abc&time=99" gives "abc"; did
            // must come before time.
            return url.substring(url.indexOf("did=") +4,url.indexOf("&time="));
        }
        return null;
    }

    public static String getCurrentTime(String url){
        if (!TextUtils.isEmpty(url) && url.contains("&time=")){
            return url.substring(url.indexOf("&time=") +6);
        }
        return null;
    }

    public static String getEasyQrLoginPassword(DeviceInfo mInfo, String strTime){
        String PASSWORD  =  mInfo.getPassword() + strTime + mInfo.serial_no;
        // Hashes password, time and serial number joined in that order, then upper-cases the MD5
        // text.
        String Pwd = MD5Util.getMD5String(PASSWORD).toUpperCase();
        return Pwd;
    }
}

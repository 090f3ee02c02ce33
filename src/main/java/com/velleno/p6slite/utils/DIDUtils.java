/*
 * Checks device ID strings against a full-format pattern or against prefixes, and pulls IDs out of
 * Bluetooth device names. isDID requires a known prefix, then a dash, six digits, a dash and five
 * capital letters. getBluetoothName drops the first six characters of the device name and then of
 * its alias, and tests the rest with isDID. The broadcast helpers send intents through the
 * application object. refreshDeviceStatus also sets a static flag on the camera fragment before it
 * broadcasts.
 */
package com.velleno.p6slite.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.fragment.FragmentCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DIDUtils {

    /**
     * Each DID_ constant is one prefix alternative. They are joined into the single anchored
     * pattern below, so none of them is used on its own.
     */
    private final static String DID_A = "IOT[BDEFGHIJ][A-Z]{0,3}";             // IOT开头的ID
    private final static String DID_B = "[A-Z]ZWYZ[A-Z]";                  // 含ZWYZ的ID
    private final static String DID_C = "NGL[A-Z]{0,4}";                  // NGL开头的ID
    private final static String DID_D = "NGLS[A-Z]{0,3}";                    // NGLS开头的ID
    private final static String DID_E = "SZWAAA[A-Z]{0,2}";                     // SZWAAA开头的ID
    private final static String DID_F = "KYPTP[A-Z]{0,2}";                   // KYPTP开头的ID
    private final static String DID_G = "[A-Z]ZWYZ[A-Z]?";                  // 含ZWYZ、后缀可选的ID
    private final static String DID_H = "YLIOT[A-Z]{1,4}";                  // YLIOT开头
    private final static String DID_I = "YLTB[A-Z]{2}";                  // YLTB开头
    private final static String DID_J = "BOTD[A-Z]{2}";                  // BOTD开头的ID
    private final static String DID_K = "BOTC[A-Z]{2}";                  // BOTC开头的ID
    private final static String DID_L = "BOTE[A-Z]{2}";                  // BOTE开头的ID

    /**
     * Example: "NGLAB-123456-ABCDE" matches through DID_C. "NGL-123456-ABCDE" matches too, because
     * DID_C allows zero trailing letters. "NGLAB-12345-ABCDE" fails because the middle part needs
     * exactly six digits.
     */
    private final static String DID_WITHOUT_FILTER = "^(" +
                                                                                              DID_A  + "|" +
                                                                                              DID_B  + "|" +
                                                                                              DID_C  + "|" +
                                                                                              DID_D  + "|" +
                                                                                              DID_E  + "|" +
                                                                                              DID_F  + "|" +
                                                                                              DID_G  + "|" +
                                                                                              DID_H  + "|" +
                                                                                              DID_I  + "|" +
                                                                                              DID_J  + "|" +
                                                                                              DID_K  + "|" +
                                                                                              DID_L  +  ")" +
                                                                                              "-\\d{6}-[A-Z]{5}$";
    /**
     * 判断传入的是否是设备的ID
     *
     * @param did 设备的ID
     * @return 是设备的ID返回 true 否则返回 false
     */
    public static boolean isDID(String did) {
        if (TextUtils.isEmpty(did)) {
            return false;
        }
        // The pattern is compiled again on every call. Because it carries ^ and $ anchors, find()
        // only succeeds when the whole string has the ID shape.
        Pattern pattern = Pattern.compile(DID_WITHOUT_FILTER);
        Matcher macher = pattern.matcher(did);
        return macher.find();
    }

    /**
     * 判断传入的是否是IOT设备的ID
     *
     * @param did 设备的ID
     * @return 是IOT设备的ID返回 true 否则返回 false
     */
    public static boolean isIOT(String did) {
        if (TextUtils.isEmpty(did)) {
            return false;
        }
        // Only the prefix is checked here, not the full format that isDID requires. && binds
        // tighter than ||, so each BOT line reads "starts with BOTD but not with BOTDAA". For
        // example, "BOTDAB-…" counts as IOT and "BOTDAA-…" does not.
        return did.startsWith("IOTB")
                || did.startsWith("IOTD")
                || did.startsWith("IOTE")
                || did.startsWith("IOTF")
                || did.startsWith("IOTG")
                || did.startsWith("IOTH")
                || did.startsWith("IOTI")
                || did.startsWith("IOTJ")
                || did.startsWith("BOTD") && !did.startsWith("BOTDAA")
                || did.startsWith("BOTC") && !did.startsWith("BOTCAA")
                || did.startsWith("BOTE") && !did.startsWith("BOTEAA")
                || did.startsWith("YLTB")
                || did.startsWith("YLIOT")
                ;
    }

    /**
     * 判断传入的是否是设备的ID 且 ：开头是YLIOTA的
     *
     * @param did 设备的ID
     * @return 是设备的ID返回 true 否则返回 false
     */
    public static boolean isYLIOTA(String did) {
        if (TextUtils.isEmpty(did)) {
            return false;
        }
        return did.startsWith("YLIOTA");
    }

    /**
     * 获取ID中间的数字
     *
     * @return 返回中间的数字
     */
    public static final String getDidMiddleNumber(String did) {
        // The fallback is a single space, not an empty string. It is returned for empty input or
        // for fewer than three dash-separated parts. For example, "IOTB-123456-ABCDE" gives
        // "123456" and "IOTB-123456" gives " ".
        if (TextUtils.isEmpty(did)) {
            return " ";
        }
        String[] didstr = did.split("-");
        if (didstr != null && didstr.length > 2) {
            return didstr[1];
        }
        return " ";
    }

    public static void refreshDeviceStatus(String did) {
        FragmentCamera.isResume = true;
        // 状态发生了改变，更新数据
        Intent intent = new Intent();
        // Receivers read the ID under the extra key "DID" and match on the action string below.
        intent.putExtra("DID", did);
        intent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    public static void updateList() {
        Intent intent = new Intent();
        intent.setAction("notify");
        MyApplication.app.sendBroadcast(intent);
    }


    /**
     * 获取蓝牙名称上 设备的 ID
     */
    public static String getBluetoothName(BluetoothDevice device) {
        String did;
        // The name is tried before the alias. Each must be longer than six characters. Its first
        // six characters are dropped and the remainder must pass isDID in full. When neither
        // yields an ID, the result is "" rather than null.
        String name = device.getName();
        String alias = device.getAlias();
        if (!TextUtils.isEmpty(name) && name.length() > 6) {
            did = name.substring(6);
            if (isDID(did)) {
                return did;
            }
        }
        if (!TextUtils.isEmpty(alias) && alias.length() > 6) {
            did = alias.substring(6);
            if (isDID(did)) {
                return did;
            }
        }
        return "";
    }

    public static List<String> getListFromPrefix(String prefix) {
        // Empty input returns null, but any other input returns a list, possibly empty. Blank
        // items from repeated or trailing commas are skipped, so "A,,B," gives [A, B]. Items are
        // not trimmed, so "A, B" keeps " B" with its space.
        if (TextUtils.isEmpty(prefix)) return null;
        List<String> prefixList = new ArrayList<>();
        String[] prefixArray = prefix.split(",");
        for (int i = 0; i < prefixArray.length; i++) {
            String item = prefixArray[i];
            if (!TextUtils.isEmpty(item)) {
                prefixList.add(item);
            }
        }
        return prefixList;
    }
}

/*
 * Static helpers for the app: character-width checks, string comparisons, parsing with fallbacks,
 * keyboard and screen control, a comma-joined list of push-message codes built from a DEV_CAP
 * capability object, and a JSON payload builder. Most of the code picks which Activity class to
 * open for a device. getLiveClass, getPlaybackClass and getTFPlaybackClass look the device up by
 * id through FList. They either hand it to the AIOT variants (getAiotLiveClass,
 * getAiotPlaybackClass, getAiotCloudPlaybackClass) or walk their own chain of checks. Each chain
 * runs in a fixed order, so a device that matches several tests gets the class of the first test
 * it reaches. The only shared mutable state is the lazily created singleton and the public
 * isSdcardSelected flag.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.activity.aiot.AIOTPlaybackActivity;
import com.velleno.p6slite.activity.cloud.CloudAmericaEuropePlayBackActivity;
import com.velleno.p6slite.activity.dual.AOVTriocularPlaybackActivity;
import com.velleno.p6slite.activity.dual.DualCloudPlaybackActivity;
import com.velleno.p6slite.activity.dual.DualPlaybackActivity;
import com.velleno.p6slite.activity.dual.LowPowerRealTriocularPlaybackActivity;
import com.velleno.p6slite.activity.dual.LowPowerTriocularPlaybackActivity169;
import com.velleno.p6slite.activity.dual.RealTriocularPlaybackActivity;
import com.velleno.p6slite.activity.dual.TriocularCloudPlaybackActivity;
import com.velleno.p6slite.activity.dual.TriocularPlaybackActivity;
import com.velleno.p6slite.activity.eight.FakerEightPlaybackActivity;
import com.velleno.p6slite.activity.five.FivePlaybackActivity;
import com.velleno.p6slite.activity.four.FakerFourPlaybackActivity;
import com.velleno.p6slite.activity.four.LowPowerRealFourPlaybackActivity;
import com.velleno.p6slite.activity.four.RealFourPlaybackActivity;
import com.velleno.p6slite.activity.lowpower.AOVPlaybackActivity;
import com.velleno.p6slite.activity.lowpower.LowPowerPlaybackActivity;
import com.velleno.p6slite.live.aiot.AiotLiveActivity;
import com.velleno.p6slite.live.aiot.SingleAiotLiveActivity;
import com.velleno.p6slite.live.aiot.dual.DualAiotLiveActivity;
import com.velleno.p6slite.live.aiot.eight.FakerEightAiotLiveActivity;
import com.velleno.p6slite.live.aiot.five.FakerFiveAiotLiveActivity;
import com.velleno.p6slite.live.aiot.four.FakerFourAiotLiveActivity;
import com.velleno.p6slite.live.aiot.four.RealFourAiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.AOVAiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.AOVFakerThree2AiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.AOVFakerThreeAiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.LowPowerAiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.LowPowerDualAiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.LowPowerFakerThreeAiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.LowPowerRealFourAiotLiveActivity;
import com.velleno.p6slite.live.aiot.lowpower.LowPowerRealThreeAiotLiveActivity;
import com.velleno.p6slite.live.aiot.three.FakerThreeAiotLiveActivity;
import com.velleno.p6slite.live.aiot.three.RealThreeAiotLiveActivity;
import com.velleno.p6slite.live.cctv.CCTVLiveActivity;
import com.velleno.p6slite.live.cctv.nvr.CCTVNvrLiveActivity;
import com.velleno.p6slite.live.dual.DualLiveNewActivity;
import com.velleno.p6slite.live.dual.TriocularLiveActivity;
import com.velleno.p6slite.live.eight.FakerEightLiveActivity;
import com.velleno.p6slite.live.five.FiveLiveActivity;
import com.velleno.p6slite.live.four.FakerFourLiveActivity;
import com.velleno.p6slite.live.four.FourLiveActivity;
import com.velleno.p6slite.live.four.RealFourLiveActivity;
import com.velleno.p6slite.live.h82.H82NewLiveActivity;
import com.velleno.p6slite.live.lowpower.AOVLiveActivity;
import com.velleno.p6slite.live.lowpower.AOVTriocularLiveActivity;
import com.velleno.p6slite.live.lowpower.LowPowerDualLiveActivity;
import com.velleno.p6slite.live.lowpower.LowPowerLiveActivity;
import com.velleno.p6slite.live.lowpower.LowPowerRealFourLiveActivity;
import com.velleno.p6slite.live.lowpower.LowPowerRealTriocularLiveActivity;
import com.velleno.p6slite.live.lowpower.LowPowerTriocularLiveActivity;
import com.velleno.p6slite.live.three.RealTriocularLiveActivity;
import com.velleno.p6slite.mall.activity.MallLiveActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.CCTVObsPlaybackActivity;
import com.velleno.p6slite.playback.PlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.AiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.dual.DualAiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.four.FourAiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.h82.H82AiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.three.FakerThreeAiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.three.ThreeAiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.AiotSdcardPlaybackActivityNew;
import com.velleno.p6slite.playback.aiot.sdcard.dual.DualAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.dual.H82DualAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.eight.FakerEightAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.five.FakerFiveAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.four.FakerFourAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.four.RealFourAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.lowpower.AovAiotFaker2ThreeSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.lowpower.AovAiotFakerThreeSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.three.FakerThreeAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.three.RealThreeAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.four.FourPlaybackActivity;
import com.velleno.p6slite.playback.nvr.PlaybackNVRActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * Has no instance fields, so the instance handed out by getInstance carries no state of its own;
 * every helper is static.
 */
public class CommonUtils {

    static{
        // Runs once when the class is loaded. The field is public and static, so any caller can
        // change it afterwards, and the value is shared across the whole process.
        isSdcardSelected = false;
    }

    /**
     * Singleton reference; stays null until the first getInstance call creates it.
     */
    private static CommonUtils manager;
    public static boolean isSdcardSelected;

    /**
     * Returns the one shared instance, creating it on first use. The outer null check skips
     * locking once the instance exists. The inner check, made under the class lock, stops two
     * threads that both saw null from each creating an instance.
     */
    public static CommonUtils getInstance() {
        if (manager == null) {

            synchronized (CommonUtils.class) {
                if (manager == null) {
                    manager = new CommonUtils();
                }
            }
        }
        return manager;
    }

    /**
     * Counts each character below U+0080 as width 1 and every other character as width 2, then
     * reports whether the total exceeds max. For example, "ab中" gives 1+1+2 = 4, so max 3 returns
     * true and max 4 returns false. A null or empty string also returns true, so callers get the
     * same answer for empty text as for overlong text.
     */
    public static boolean isOSDLengthMax(String str, int max) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Chars are UTF-16 code units, so a character outside the Basic Multilingual Plane
            // arrives as two surrogate units and adds 4.
            if (ch < 0x0080) {
                length++;
            } else {
                length += 2;
            }
        }
        // Equal to max is still within the limit: a width of exactly max returns false.
        if (length > max) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same width rule as isOSDLengthMax but returns the total instead of comparing it:
     * "a中" gives 3 and "" gives 0. There is no empty check here, so a null str throws
     * NullPointerException at str.length().
     */
    public static int getStrLength(String str)
    {
        int length = 0;

        for (int i = 0; i < str.length();i++) {

            char ch = str.charAt(i);

            if (ch < 0x0080) {
                length += 1;
            }
            else {
                length += 2;
            }

        }
        return length;

    }

    /**
     * Treats null, the empty string and the literal text "null" in any letter case as empty;
     * "NULL" and "Null" both return true.
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
    }

    public static boolean isEquals(String str1, String str2) {
        // Returns false whenever str1 is null or empty, even when str2 is also empty, so two empty
        // strings are not considered equal. A null str2 gives false through String.equals.
        return !TextUtils.isEmpty(str1) && str1.equals(str2);
    }

    public static boolean isEqualsIgnoreCase(String str1, String str2) {
        // Case-insensitive form of isEquals with the same rule: a null or empty str1 always gives
        // false.
        return !TextUtils.isEmpty(str1) && str1.equalsIgnoreCase(str2);
    }

    public static boolean isTrue(String str) {
        // Because the literal "true" is passed as the first argument, the empty check never fails.
        // The result is a plain case-insensitive match: "TRUE" and "True" give true, and null
        // gives false.
        return isEqualsIgnoreCase("true", str);
    }

    public static void closeKeyboard(EditText editText) {
        // Hides the soft keyboard for the window that holds editText. The view must be attached,
        // because its window token tells the input method which window's keyboard to hide.
        Context context = editText.getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void openKeyboard(EditText editText) {
        Context context = editText.getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Toggles rather than shows the keyboard. SHOW_IMPLICIT is the show flag and
            // HIDE_IMPLICIT_ONLY the hide flag, so calling this while the keyboard is already up
            // can close it.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * 判断两个元素是否重叠
     */
    public static boolean isOverlap(View v1, View v2) {
        // Both views must be VISIBLE. The bounds test is a rectangle intersection using >= and <=,
        // so rectangles that only touch at an edge count as overlapping. For example, v1 spanning
        // x 0..100 and v2 starting at x 100, with overlapping vertical ranges, returns true.
        // getLeft and the other bounds are relative to each view's parent, so the test assumes
        // both views share a parent.
        return v1.getVisibility() == View.VISIBLE && v2.getVisibility() == View.VISIBLE
                && (v1.getRight() >= v2.getLeft() && v1.getBottom() >= v2.getTop()) &&
                (v1.getLeft() <= v2.getRight() && v1.getTop() <= v2.getBottom());
    }

    /**
     * 将端口号等转换为hex显示.
     */
    public static String convertToHex(String portStr) {
        try {
            // Parses the decimal string and renders it as upper-case hex with a 0x prefix: "8080"
            // gives "0x1F90". toHexString uses two's complement, so "-1" gives "0xFFFFFFFF".
            int port = Integer.parseInt(portStr);
            String hexStr = "0x" + Integer.toHexString(port).toUpperCase();
            return hexStr;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including null or non-numeric input, is printed and returns null,
            // so callers must handle a null result.
            return null;
        }
    }

    public static int safeParseInt(String value) {
        try {
            // Null, empty, non-numeric or out-of-int-range input all return 0, so a genuine "0"
            // cannot be told apart from a failed parse.
            return Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean safeParseBoolean(String value) {
        try {
            // Boolean.parseBoolean returns true only for "true", ignoring case, and false for
            // anything else, including null and "1".
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取设备的推送支持消息类型
     *
     * @param capBean 设备能力对象.
     * @return 返回设备所支持的消息类型.
     */
    public static String getSupportMessage(DEV_CAP capBean) {
        // Appends one numeric message code for each true flag of capBean, in the fixed order
        // below. With Offline and Motion set, the result is "0,100". A null capBean throws
        // NullPointerException at the first field read.
        StringBuilder builder = new StringBuilder("");
        if (capBean.Offline) {
            builder.append("0");
        }
        // The separator is chosen once, here, and reused for every later code. It is a comma only
        // if code 0 was appended above; otherwise it stays empty.
        String s = "";
        if (builder.toString().length() > 0) {
            s = ",";
        }
        if (capBean.Online) {
            builder.append(s).append("1");
        }
        if (capBean.DiskError) {
            builder.append(s).append("2");
        }
        if (capBean.DiskFull) {
            builder.append(s).append("3");
        }
        if (capBean.IlleagalAccess) {
            builder.append(s).append("4");
        }
        if (capBean.Restore) {
            builder.append(s).append("5");
        }
        if (capBean.EncodeError) {
            builder.append(s).append("6");
        }
        if (capBean.IPConflict) {
            builder.append(s).append("7");
        }
        // Codes are not appended in numeric order: 500 comes before 200, and 211 and 212 come
        // after 711. Code that reads this string must not assume the codes are sorted.
        if (capBean.Motion) {
            builder.append(s).append("100");
        }
        if (capBean.VideoLost) {
            builder.append(s).append("101");
        }
        if (capBean.AILineCross) {
            builder.append(s).append("102");
        }
        if (capBean.VideoException) {
            builder.append(s).append("103");
        }
        if (capBean.AlarmIn) {
            builder.append(s).append("104");
        }
        if (capBean.SystemMessage) {
            builder.append(s).append("500");
        }
        if (capBean.PushFaceDetect) {
            builder.append(s).append("200");
        }
        if (capBean.TraversePlane) {
            builder.append(s).append("201");
        }
        if (capBean.ElectronicFence) {
            builder.append(s).append("202");
        }
        if (capBean.AIPIR) {
            builder.append(s).append("203");
        }
        if (capBean.HumanShape) {
            builder.append(s).append("204");
        }
        if (capBean.ExceptionTemperature) {
            builder.append(s).append("205");
        }
        if (capBean.BlackList) {
            builder.append(s).append("206");
        }
        if (capBean.PushTraverseLine) {
            builder.append(s).append("207");
        }
        if (capBean.PushCarDetect) {
            builder.append(s).append("600");
        }
        // FireDetect is tested twice. A device with that flag gets 601 here and also 10117 at the
        // end of the list.
        if (capBean.FireDetect) {
            builder.append(s).append("601");
        }
        if (capBean.OffDutyDetect) {
            builder.append(s).append("602");
        }
        if (capBean.LowVoltage) {
            builder.append(s).append("700");
        }
        if (capBean.PushGasDetection) {
            builder.append(s).append("701");
        }
        if (capBean.Key2Call) {
            builder.append(s).append("702");
        }
        if (capBean.WakeUp) {
            builder.append(s).append("703");
        }
        if (capBean.PassengerFlowUpperLimit) {
            builder.append(s).append("704");
        }
        if (capBean.PassengerFlowBackToNormal) {
            builder.append(s).append("705");
        }
        if (capBean.VideoShelter) {
            builder.append(s).append("706");
        }
        if (capBean.CryDetect) {
            builder.append(s).append("707");
        }
        if (capBean.PassengerFlowStatistics) {
            builder.append(s).append("708");
        }
        if (capBean.OffDutyCount) {
            builder.append(s).append("709");
        }
        if (capBean.DetectRegion) {
            builder.append(s).append("710");
        }
        if (capBean.ObjectTrack) {
            builder.append(s).append("711");
        }
        if (capBean.pushPower10) {
            builder.append(s).append("211");
        }
        if (capBean.pushPower20) {
            builder.append(s).append("212");
        }
        // Five-digit codes are mixed in with the three-digit ones. Any consumer splitting the
        // string must go by the separator, not by digit count.
        if (capBean.FallDetect) {
            builder.append(s).append("10101");
        }
        if (capBean.PushPetDetect) {
            builder.append(s).append("10102");
        }
        if (capBean.PushFaceCapture) {
            builder.append(s).append("714");
        }
        if (capBean.PushLPR) {
            builder.append(s).append("10103");
        }
        if (capBean.FireDetect) {
            builder.append(s).append("10117");
        }
        // Returns an empty string, not null, when no flag is set.
        return builder.toString();
    }

    public static int getDefaultQuality(Context context) {
        // The preference is read on every call, so a change to default_live_smooth applies the
        // next time this is called. The result is 5 when the preference is true and 1 otherwise.
        if (SharedPreferenceUtil.getBoolean(context, "default_live_smooth")) {
            return 5;
        } else {
            return 1;
        }
    }

    public static boolean isNoPoint(List<PolygonBean.PointBean> pointBeanList) {
        // Returns false as soon as one point has a positive x or y. It returns true only when
        // every point has both coordinates at or below zero. An empty list returns true, and a
        // null list throws.
        for (PolygonBean.PointBean pointBean : pointBeanList) {
            if (pointBean.posX > 0 || pointBean.posY > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 点亮屏幕
     */
    public static void wakeUpAndUnlock(Context context) {
        // 屏锁管理器
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Disables the keyguard through the deprecated KeyguardLock API, which needs the
        // DISABLE_KEYGUARD permission; kl is not re-enabled in this method.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        // 解锁
        kl.disableKeyguard();
        // 获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquire turn the screen on. The lock is released straight
        // away, so after the wake-up the screen follows its normal timeout. Holding the lock needs
        // the WAKE_LOCK permission.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "com.velleno.p6slite:bright");
        // 点亮屏幕
        wl.acquire();
        //释放
        wl.release();
    }

    public static String[] copyArr(String[] content, String[] array) {
        // The result is sized to hold both inputs. {"a"} and {"b","c"} give {"a","b","c"}. Neither
        // input is modified, and a null argument throws.
        String[] newContent = new String[content.length + array.length];
        System.arraycopy(content, 0, newContent, 0, content.length);
        System.arraycopy(array, 0, newContent, content.length, array.length);
        return newContent;
    }

    public static String toJson(String format, String text, String property) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            OutputStreamWriter writer = new OutputStreamWriter(byteArrayOutputStream, "UTF-8");
            JsonWriter jsonWriter = new JsonWriter(writer);
            // An empty indent makes JsonWriter emit compact output on one line, e.g.
            // {"text":"hi","config":{"property":"p","audio_format":"mp3","volume":"100"}}.
            jsonWriter.setIndent("");
            jsonWriter.beginObject();
            jsonWriter.name("text").value(text);
            jsonWriter.name("config");
            jsonWriter.beginObject();
            jsonWriter.name("property").value(property);
            jsonWriter.name("audio_format").value(format);
            // Volume is always written as the JSON string "100", not as a number, whatever the
            // other arguments are.
            jsonWriter.name("volume").value("100");
            jsonWriter.endObject();
            jsonWriter.endObject();
            // close flushes the OutputStreamWriter's buffer into the byte stream. Reading the
            // bytes before this line could miss buffered output.
            jsonWriter.close();
            byte[] bytes = byteArrayOutputStream.toByteArray();
            // The bytes were written as UTF-8 and are decoded with the platform default charset,
            // which is UTF-8 on Android.
            String res = new String(bytes);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when writing fails. The caller then gets an empty string, never null.
        return "";
    }

    /***
     * AIOT实时预览，根据设备能力获取合适的预览类型
     */
    public static Class getAiotLiveClass(DeviceInfo deviceInfo) {
        // Low power is tested first, so a low-power device never reaches the five, eight, four or
        // triocular branches further down. deviceInfo must be non-null, since later branches call
        // its methods directly.
        if (DeviceUtils.isLowPower(deviceInfo)) {
            //低功耗多目
            if (DeviceUtils.isRealFourDevice(deviceInfo)) {
                return LowPowerRealFourAiotLiveActivity.class;
            }
            // Inside the low-power branch, real-four wins over triocular, and triocular wins over
            // channel count. For example, a low-power AOV triocular device gets
            // AOVFakerThreeAiotLiveActivity with channelSize 1, and AOVFakerThree2AiotLiveActivity
            // with any other count.
            if (deviceInfo.isTriocular()) {
                if (DeviceUtils.isAOV(deviceInfo)) {
                    if (deviceInfo.channelSize == 1) {
                        return AOVFakerThreeAiotLiveActivity.class;
                    } else {
                        return AOVFakerThree2AiotLiveActivity.class;
                    }
                } else {
                    return LowPowerFakerThreeAiotLiveActivity.class;
                }
            }
            // channelSize is tested only after the triocular check, and 2 and 3 are tested before
            // the AOV check. A non-triocular AOV device with 2 channels therefore gets
            // LowPowerDualAiotLiveActivity.
            if (deviceInfo.channelSize == 2) {
                return LowPowerDualAiotLiveActivity.class;
            }
            if (deviceInfo.channelSize == 3) {
                return LowPowerRealThreeAiotLiveActivity.class;
            }
            if (DeviceUtils.isAOV(deviceInfo)) {
                return AOVAiotLiveActivity.class;
            } else {
                return LowPowerAiotLiveActivity.class;
            }
        } else if (isFiveDevice(deviceInfo)) {
            return FakerFiveAiotLiveActivity.class;
        } else if (isFakeEightDevice(deviceInfo)) {
            return FakerEightAiotLiveActivity.class;
        } else if (isFakeFourDevice(deviceInfo)) {
            return FakerFourAiotLiveActivity.class;
        } else if (deviceInfo.isRealTriocular()) {
            return RealThreeAiotLiveActivity.class;
        } else if (deviceInfo.isTriocular()) {
            return FakerThreeAiotLiveActivity.class;
        } else {
            if (DeviceUtils.isDualDevice(deviceInfo)) {
                return DualAiotLiveActivity.class;
            } else {
                if (DeviceUtils.isFourDevice(deviceInfo)) {
                    return RealFourAiotLiveActivity.class;
                } else {
                    // VideoCall only matters for devices that failed every check above; it plays
                    // no part in any earlier branch.
                    if (deviceInfo.VideoCall) {
                        return SingleAiotLiveActivity.class;
                    } else {
                        return AiotLiveActivity.class;
                    }
                }
            }
        }
    }

    public static Class getLiveClass(String did) {
        // The lookup result can be null. The null-safe wrappers and the explicit deviceInfo !=
        // null tests below let a null device skip those branches instead of throwing.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        //aiot设备
        if (DeviceUtils.isAIOTDeviceNewUiPreview(deviceInfo)) {
            // AIOT new-UI devices go to the AIOT chooser. Everything else runs the chain below,
            // where five, fake eight and fake four are tested before low power, the reverse of the
            // AIOT chain.
            return getAiotLiveClass(deviceInfo);
        } else {
            //这里不要再判断AIOT设备了

            if (isFiveDevice(deviceInfo)) {
                return FiveLiveActivity.class;
            } else if (isFakeEightDevice(deviceInfo)) {
                return FakerEightLiveActivity.class;
            } else if (isFakeFourDevice(deviceInfo)) {
                return FakerFourLiveActivity.class;
            } else if (DeviceUtils.isLowPower(deviceInfo)) {
                if (DeviceUtils.isRealFourDevice(deviceInfo)) {
                    return LowPowerRealFourLiveActivity.class;
                }
                // As in the AIOT chain, real-four beats triocular and triocular beats channelSize
                // inside the low-power branch. Here, though, an AOV triocular device maps to a
                // single class whatever its channelSize.
                if (deviceInfo.isTriocular()) {
                    if (DeviceUtils.isAOV(deviceInfo)) {
                        return AOVTriocularLiveActivity.class;
                    } else {
                        return LowPowerTriocularLiveActivity.class;
                    }
                }
                if (deviceInfo.channelSize == 2) {
                    return LowPowerDualLiveActivity.class;
                }
                if (deviceInfo.channelSize == 3) {
                    return LowPowerRealTriocularLiveActivity.class;
                }
                if (DeviceUtils.isAOV(deviceInfo)) {
                    return AOVLiveActivity.class;
                } else {
                    return LowPowerLiveActivity.class;
                }
            } else if (deviceInfo != null && deviceInfo.isRealTriocular()) {
                // A device that passes both triocular tests gets the real-triocular class. The
                // PreviewVersion 1 check comes after both triocular tests, so a triocular device
                // with PreviewVersion 1 still gets a triocular class.
                return RealTriocularLiveActivity.class;
            } else if (deviceInfo != null && deviceInfo.isTriocular()) {
                return TriocularLiveActivity.class;
            } else if (deviceInfo != null && deviceInfo.PreviewVersion == 1) {
                //H82预览界面
                return H82NewLiveActivity.class;
            } else {
                // Dual is tested before real-four and four, so a device that also matches those
                // gets DualLiveNewActivity.
                if (DeviceUtils.isDualDevice(deviceInfo)) {
                    return DualLiveNewActivity.class;
                } else {
                    //四目 AIOT
                    if (DeviceUtils.isRealFourDevice(deviceInfo)) {
                        return RealFourLiveActivity.class;
                    }
                    if (DeviceUtils.isFourDevice(deviceInfo)) {
                        return FourLiveActivity.class;
                    }
                    // Devices passing isAlgorithmDevice2 get the mall live class before any IPC
                    // test is made.
                    if (DeviceUtils.isAlgorithmDevice2(deviceInfo)) {
                        return MallLiveActivity.class;
                    } else {
                        // An IPC that is also an AIOT device opens LiveOrBackActivity, other IPCs
                        // open CCTVLiveActivity, and every non-IPC device left falls to the NVR
                        // class.
                        if (DeviceUtils.isIPC(deviceInfo)) {
                            if (DeviceUtils.isAIOTDevice(deviceInfo)) {
                                return LiveOrBackActivity.class;
                            }
                            return CCTVLiveActivity.class;
                        } else {
                            return CCTVNvrLiveActivity.class;
                        }
                    }
                }
            }
        }
    }


    public static boolean isFakeFourDevice(DeviceInfo deviceInfo) {
        // Returns false for a null device instead of throwing, so the routing methods can call it
        // before any null check of their own.
        return deviceInfo != null && deviceInfo.isFakeFour();
    }

    public static boolean isFakeEightDevice(DeviceInfo deviceInfo) {
        // Null-safe in the same way as isFakeFourDevice.
        return deviceInfo != null && deviceInfo.isFakeEight();
    }

    public static boolean isFiveDevice(DeviceInfo deviceInfo) {
        // Null-safe in the same way as isFakeFourDevice.
        return deviceInfo!=null&&deviceInfo.isFive();
    }

    public static Class getAiotPlaybackClass(DeviceInfo deviceInfo) {

       // SD-card counterpart of getAiotLiveClass, but with no low-power branch. The order is five,
       // fake eight, fake four, real triocular, triocular, dual, real four, four, then the
       // single-view class. From the real-triocular test onward, deviceInfo is dereferenced and
       // must be non-null.
       if (isFiveDevice(deviceInfo)) {
            return FakerFiveAiotSdcardPlaybackActivity.class;
        }
        if (isFakeEightDevice(deviceInfo)) {
            return FakerEightAiotSdcardPlaybackActivity.class;
        } else if (isFakeFourDevice(deviceInfo)) {
            return FakerFourAiotSdcardPlaybackActivity.class;
        } else if (deviceInfo.isRealTriocular()) {
            return RealThreeAiotSdcardPlaybackActivity.class;
        } else if (deviceInfo.isTriocular()) {
            if (DeviceUtils.isAOV(deviceInfo)) {
               // Among triocular devices only AOV ones are split by channel count: 1 gives the
               // faker-three AOV class, and any other count gives the second AOV class.
               if (deviceInfo.channelSize == 1) {
                    return AovAiotFakerThreeSdcardPlaybackActivity.class;
                } else {
                    return AovAiotFaker2ThreeSdcardPlaybackActivity.class;
                }
            } else {
                return FakerThreeAiotSdcardPlaybackActivity.class;
            }
        } else {
            if (DeviceUtils.isDualDevice(deviceInfo)) {
                return DualAiotSdcardPlaybackActivity.class;
            } else {
                //四目 AIOT
                if (DeviceUtils.isRealFourDevice(deviceInfo)) {
                    return RealFourAiotSdcardPlaybackActivity.class;
                }
                if (DeviceUtils.isFourDevice(deviceInfo)) {
                    // Generic four-devices reuse FakerFourAiotSdcardPlaybackActivity, the same
                    // class the fake-four branch returns.
                    return FakerFourAiotSdcardPlaybackActivity.class;
                } else {
                    return AiotSdcardPlaybackActivityNew.class;
                }
            }
        }
    }

    /***
     * 根据设备类型获取回放界面，AIOT新UI设备使用 getAiotPlaybackClass / getAiotCloudPlaybackClass
     */
    public static Class getPlaybackClass(String did) {
        // Chooses between cloud playback and local (TF card) playback for the device. For AIOT
        // new-UI devices, enableShowCloudPlayback alone decides between the AIOT cloud class and
        // the AIOT SD-card class.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (DeviceUtils.isAIOTDeviceNewUiPlayback(deviceInfo)) {
            if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                return getAiotCloudPlaybackClass(deviceInfo);
            }
            return getAiotPlaybackClass(deviceInfo);
        } else {
            // For other devices, each kind in turn asks enableShowCloudPlayback and either calls
            // getCloudPlaybackClass or returns its own local class. deviceInfo is dereferenced
            // from the real-triocular test onward, so it must be non-null by then.
            if (isFiveDevice(deviceInfo)) {
                if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                    return getCloudPlaybackClass(deviceInfo);
                } else {
                    return FivePlaybackActivity.class;
                }
            }
            if (isFakeEightDevice(deviceInfo)) {
                if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                    return getCloudPlaybackClass(deviceInfo);
                } else {
                    return FakerEightPlaybackActivity.class;
                }
            } else if (isFakeFourDevice(deviceInfo)) {
                if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                    return getCloudPlaybackClass(deviceInfo);
                } else {
                    return FakerFourPlaybackActivity.class;
                }
            } else if (deviceInfo.isRealTriocular()) {
                if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                    return getCloudPlaybackClass(deviceInfo);
                } else {
                    // Here low power is tested inside each device kind, whereas the live chooser
                    // tests low power before anything else.
                    if (DeviceUtils.isLowPower(deviceInfo)) {
                        return LowPowerRealTriocularPlaybackActivity.class;
                    }
                    return RealTriocularPlaybackActivity.class;
                }
            } else if (deviceInfo.isTriocular()) {
                if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                    return getCloudPlaybackClass(deviceInfo);
                } else {
                    if (DeviceUtils.isLowPower(deviceInfo)) {
                        if (DeviceUtils.isAOV(deviceInfo)) {
                            return AOVTriocularPlaybackActivity.class;
                        } else {
                            return LowPowerTriocularPlaybackActivity169.class;
                        }

                    }
                    return TriocularPlaybackActivity.class;
                }
            } else if (DeviceUtils.isRealFourDevice(deviceInfo)) {
                if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                    return getCloudPlaybackClass(deviceInfo);
                } else {
                    // A real-four device without cloud playback is passed on to
                    // getTFPlaybackClass, which looks the device up again by did and runs its own
                    // chain.
                    return getTFPlaybackClass(did);
                }

            } else if (DeviceUtils.isLowPower(deviceInfo)) {
                if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                    return getCloudPlaybackClass(deviceInfo);
                } else {
                    // Single-view low-power devices split on AOV only; channel count is not
                    // consulted here.
                    if (DeviceUtils.isAOV(deviceInfo)) {
                        return AOVPlaybackActivity.class;
                    } else {
                        return LowPowerPlaybackActivity.class;
                    }//低功耗
                }
            } else {
                //双目
                if (DeviceUtils.isDualDevice(deviceInfo)) {
                    if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                        return getCloudPlaybackClass(deviceInfo);
                    } else {
                        // PreviewVersion 1 dual devices reuse the AIOT H82 dual SD-card class,
                        // even on this non-AIOT path.
                        if (deviceInfo.PreviewVersion == 1) {
                            return H82DualAiotSdcardPlaybackActivity.class;
                        }
                        return DualPlaybackActivity.class;
                    }
                } else {
                    //四目
                    if (DeviceUtils.isFourDevice(deviceInfo)) {
                        if (FList.getInstance().enableShowCloudPlayback(deviceInfo)) {
                            return getCloudPlaybackClass(deviceInfo);
                        } else {
                            return FourPlaybackActivity.class;
                        }
                    }
                    // Devices passing isAlgorithmDevice2 always get a cloud class, without
                    // checking enableShowCloudPlayback.
                    if (DeviceUtils.isAlgorithmDevice2(deviceInfo)) {
                        return getCloudPlaybackClass(deviceInfo);
                    } else {
                        if (DeviceUtils.isIPC(deviceInfo)) {
                            // Applies to an IPC with cloud support and cloud purchase enabled in
                            // playback. On the America or Europe server, the overseas cloud class
                            // is used unless the device is a cloud card whose cloudPlaybackStatus
                            // is false. Otherwise AIOT devices get LiveOrBackActivity and others
                            // get the CCTV cloud class.
                            if (DeviceUtils.getSupportCloud(deviceInfo) && DeviceUtils.enableBuyCloudInPlayback(deviceInfo)) {
                                //海外云服务
                                if ((ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) && DeviceUtils.getSupportCloud(deviceInfo)
                                        && !(DeviceUtils.isCloudCard(deviceInfo) && !FList.getInstance().cloudPlaybackStatus(deviceInfo))) {
                                    // 单目云服务
                                    return CloudAmericaEuropePlayBackActivity.class;
                                }
                                if (DeviceUtils.isAIOTDevice(deviceInfo)) {
                                    return LiveOrBackActivity.class;
                                } else {
                                    return CCTVObsPlaybackActivity.class;
                                }
                            }
                            // Without cloud support or the purchase option, the choice is
                            // LiveOrBackActivity for AIOT devices and the local PlaybackActivity
                            // for other IPCs.
                            if (DeviceUtils.isAIOTDevice(deviceInfo)) {
                                return LiveOrBackActivity.class;
                            } else {
                                return PlaybackActivity.class;
                            }
                        } else {
                            // Every non-IPC device left at this point is treated as NVR.
                            return PlaybackNVRActivity.class;
                        }
                    }
                }
            }
        }
    }


    /**
     * 设置屏幕亮度
     */
    public static void setWindowBrightness(Activity activity, float brightness) {
        //默认开启、夜间时间
        if (SharedPreferenceUtil.getBoolean(activity, "default_brightness_setting", true) && TimeUtils.isNight()) {
            // Acts only when the default_brightness_setting preference is on (it defaults to true
            // when unset) and TimeUtils.isNight() holds. Otherwise the window brightness is left
            // as it was.
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // A request of exactly 1.0f is not applied as given. If the system brightness reading
            // is below 153, the window is set to 0.6f; otherwise lp keeps its current
            // screenBrightness. A reading of 100 gives 0.6f, and a reading of 200 changes nothing.
            // Any other requested value is applied directly.
            if (brightness == 1.0f) {
                int screenBrightness = getScreenBrightness(activity);
                LogUtils.e("TAG", " screenBrightness = " + screenBrightness);
                if (screenBrightness < 153) {
                    brightness = 0.6f;
                    lp.screenBrightness = brightness;
                }
            } else {
                lp.screenBrightness = brightness;
            }
            // setAttributes is needed for the changed LayoutParams to take effect. It is called
            // even when lp was not changed.
            window.setAttributes(lp);
        }
    }

    public static int getScreenBrightness(Context context) {
        // Defaults to 0 so that a missing setting still yields a number.
        int value = 0;
        ContentResolver cr = context.getContentResolver();
        try {
            // SCREEN_BRIGHTNESS is the system setting, 0 to 255 on stock Android. If it cannot be
            // read, the error is logged and 0 is returned, which setWindowBrightness treats as
            // below 153.
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("screenBrightness", "Error reading brightness setting", e);
        }
        return value;
    }

    public static Class getAiotCloudPlaybackClass(DeviceInfo deviceInfo) {
        // On the America or Europe server with cloud support, the overseas class is chosen
        // whatever the cloud storage channel.
        if ((ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) && DeviceUtils.getSupportCloud(deviceInfo)) {
            //海外云服务
            return CloudAmericaEuropePlayBackActivity.class;
        }
        if (deviceInfo != null) {
            // Otherwise the cloud storage channel string picks the class. "2" splits triocular
            // from dual, and "3" and "4" have their own classes. A null device, or any other value
            // such as "1" or null, falls through to AiotObsPlaybackActivity.
            if ("2".equals(deviceInfo.getCloudStorageChannel())) {
                //AIOT云二代回放
                if (deviceInfo.isTriocular()) {
                    return FakerThreeAiotObsPlaybackActivity.class;
                } else {
                    return DualAiotObsPlaybackActivity.class;
                }

            } else if ("3".equals(deviceInfo.getCloudStorageChannel())) {
                return ThreeAiotObsPlaybackActivity.class;
            } else if ("4".equals(deviceInfo.getCloudStorageChannel())) {
                return FourAiotObsPlaybackActivity.class;
            }
        }

        return AiotObsPlaybackActivity.class;
    }

    public static Class getCloudPlaybackClass(DeviceInfo deviceInfo) {
        //aiot设备
        if (DeviceUtils.isAIOTDeviceNewUiPlayback(deviceInfo)) {
            return getAiotCloudPlaybackClass(deviceInfo);
        } else {
            // Channel "2" is checked before the server region. On this path a channel-2 device
            // gets a triocular, H82 or dual cloud class even on the overseas server.
            if (deviceInfo != null && "2".equals(deviceInfo.getCloudStorageChannel())) {
                if (deviceInfo.isTriocular()) {
                    return TriocularCloudPlaybackActivity.class;
                } else {
                    if (deviceInfo.PreviewVersion == 1) {
                        return H82AiotObsPlaybackActivity.class;
                    } else {
                        return DualCloudPlaybackActivity.class;
                    }
                }

            } else {
                //海外云服务
                if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                    return CloudAmericaEuropePlayBackActivity.class;
                } else if (deviceInfo.channelSize == 1) {
                    if (DeviceUtils.isAIOTDevice(deviceInfo)) {
                        return LiveOrBackActivity.class;
                    }
                    return CCTVObsPlaybackActivity.class;
                } else {
                    return AIOTPlaybackActivity.class;
                }
            }
        }
    }

    /***
     * 根据设备类型获取TF卡回放界面，AIOT新UI设备使用 getAiotPlaybackClass
     */
    public static Class getTFPlaybackClass(String did) {
        // Same lookup and AIOT split as getPlaybackClass, but cloud playback is never offered.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (DeviceUtils.isAIOTDeviceNewUiPlayback(deviceInfo)) {
            return getAiotPlaybackClass(deviceInfo);
        } else {
            // Real-four and four are tested before triocular here, while getPlaybackClass tests
            // triocular first. A device matching both can therefore map to different classes in
            // the two methods.
            if (isFiveDevice(deviceInfo)) {
                return FivePlaybackActivity.class;
            }
            if (isFakeEightDevice(deviceInfo)) {
                return FakerEightPlaybackActivity.class;
            } else if (isFakeFourDevice(deviceInfo)) {
                return FakerFourPlaybackActivity.class;
            } else if (deviceInfo.isRealTriocular()) {
                if (DeviceUtils.isLowPower(deviceInfo)) {
                    return LowPowerRealTriocularPlaybackActivity.class;
                }
                return RealTriocularPlaybackActivity.class;
            } else if (DeviceUtils.isRealFourDevice(deviceInfo)) {
                if (DeviceUtils.isLowPower(deviceInfo)) {
                    return LowPowerRealFourPlaybackActivity.class;
                }
                return RealFourPlaybackActivity.class;
            } else if (DeviceUtils.isFourDevice(deviceInfo)) {
                return FourPlaybackActivity.class;
            } else if (deviceInfo.isTriocular()) {
                if (DeviceUtils.isLowPower(deviceInfo)) {
                    if (DeviceUtils.isAOV(deviceInfo)) {
                        return AOVTriocularPlaybackActivity.class;
                    } else {
                        return LowPowerTriocularPlaybackActivity169.class;
                    }
                }
                return TriocularPlaybackActivity.class;
            } else {
                //低功耗
                if (DeviceUtils.isLowPower(deviceInfo)) {
                    if (DeviceUtils.isAOV(deviceInfo)) {
                        return AOVPlaybackActivity.class;
                    } else {
                        return LowPowerPlaybackActivity.class;
                    }
                } else {
                    //双目
                    if (DeviceUtils.isDualDevice(deviceInfo)) {
                        //两代回放界面
                        if (deviceInfo.PreviewVersion == 1) {
                            return H82DualAiotSdcardPlaybackActivity.class;
                        }
                        return DualPlaybackActivity.class;
                    } else {
                        // isAlgorithmDevice2 devices get AIOTPlaybackActivity here, while
                        // getPlaybackClass always sends them to a cloud class.
                        if (DeviceUtils.isAlgorithmDevice2(deviceInfo)) {
                            return AIOTPlaybackActivity.class;
                        }
                        if (DeviceUtils.isIPC(deviceInfo)) {
                            // As in the live chooser, an AIOT IPC opens LiveOrBackActivity, other
                            // IPCs open PlaybackActivity and non-IPC devices open the NVR class.
                            if (DeviceUtils.isAIOTDevice(deviceInfo)) {
                                return LiveOrBackActivity.class;
                            }
                            return PlaybackActivity.class;
                        } else {
                            return PlaybackNVRActivity.class;
                        }
                    }
                }

            }
        }
    }

    public static boolean compareVersion(String currentVersion, String newVersion) {
        // Returns true when newVersion counts as newer, comparing the numbers
        // RegexUtil.getVersionNumbers extracts, part by part. For example, "1.2.3" against "1.3.0"
        // has equal first parts and 3 > 2 in the second part, so it returns true.
        List<Integer> currentVersions = RegexUtil.getVersionNumbers(currentVersion);
        List<Integer> newVersions = RegexUtil.getVersionNumbers(newVersion);
        // A differing first part decides at once: "2.0" against "1.9.9" returns true. If either
        // list is empty, the method moves on to the later checks.
        if (newVersions.size() > 0 && currentVersions.size() > 0 && !newVersions.get(0).equals(currentVersions.get(0))) {
            return newVersions.get(0) > currentVersions.get(0);
        } else {
            // Equal second parts fall through to the third-part check. When the current version
            // has only one part, any positive second part of newVersion counts as newer: "1"
            // against "1.1" gives true, and "1" against "1.0" gives false.
            if (newVersions.size() > 1) {
                if (currentVersions.size() > 1 && !newVersions.get(1).equals(currentVersions.get(1))) {
                    return newVersions.get(1) > currentVersions.get(1);
                } else {
                    if (currentVersions.size() == 1) {
                        return newVersions.get(1) > 0;
                    }
                }
            }
            // The third part is compared with >=, so identical versions such as "1.2.3" and
            // "1.2.3" return true. A two-part current version like "1.2" against "1.2.1" returns
            // true because 1 > 0.
            if (newVersions.size() > 2) {
                if (currentVersions.size() > 2) {
                    return newVersions.get(2) >= currentVersions.get(2);
                } else if (currentVersions.size() == 2) {
                    return newVersions.get(2) > 0;
                }
            }
        }
        // Reached when no checked part decides the comparison, e.g. "1.2" against "1.2", or
        // current "1.2.3" against new "1.2".
        return false;
    }
}

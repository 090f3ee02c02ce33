/*
 * Wraps java.util.regex with null-tolerant helpers for whole-string matches, prefix matches, and
 * first-match or all-match searches. These helpers are used to pull out text between two markers,
 * simple XML tag values, the XML root name and version numbers. Validation helpers for IPv4
 * addresses, Wi-Fi names and tokens apply fixed patterns through matches. Every call compiles its
 * pattern anew.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具
 */
public class RegexUtil {
    /**
     * IPv4 地址
     */
    private static final String REGEX_IP = "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$";
    /**
     * 可打印的 ASCII 字符（含空格）
     */
    private static final String REGEX_ASCII = "^[\\x20-\\x7e]+$";
    /**
     * token 只能由可见 ASCII 字符组成（解密失败时会出现乱码）
     */
    private static final String REGEX_TOKEN = "^[\\x21-\\x7e]+$";

    /**
     * 整个字符串是否匹配
     */
    public static boolean matches(String regex, String input) {
        if (regex == null || input == null) return false;
        // matches needs the whole input to match, startWith's lookingAt needs only a prefix, and
        // getValue's find accepts a match anywhere.
        return Pattern.compile(regex).matcher(input).matches();
    }

    /**
     * 字符串开头是否匹配
     */
    public static boolean startWith(String regex, String input) {
        if (regex == null || input == null) return false;
        return Pattern.compile(regex).matcher(input).lookingAt();
    }

    /**
     * 第一个匹配的内容，没有时返回 null
     */
    public static String getValue(String regex, String input) {
        if (regex == null || input == null) return null;
        Matcher matcher = Pattern.compile(regex).matcher(input);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * 所有匹配的内容，没有时返回 null
     */
    public static List<String> getValues(String regex, String input) {
        if (regex == null || input == null) return null;
        Matcher matcher = Pattern.compile(regex).matcher(input);
        List<String> list = new ArrayList<>();
        while (matcher.find()) {
            list.add(matcher.group());
        }
        // An empty result is returned as null rather than an empty list, so callers must check for
        // null.
        return list.isEmpty() ? null : list;
    }

    /**
     * 生成取 start 和 end 之间内容的正则
     */
    public static String getRegex(String start, String end) {
        // Both markers are quoted so their metacharacters are literal, and the lookarounds keep
        // the markers out of the match. The lazy body stops at the first end marker, so "<a>" to
        // "</a>" in "<a>x</a><a>y</a>" gives "x".
        return "(?<=" + Pattern.quote(start) + ")[\\s\\S]*?(?=" + Pattern.quote(end) + ")";
    }

    /**
     * XML 中 &lt;tag&gt;...&lt;/tag&gt; 的内容，没有时返回 null
     */
    public static String getValueByTag(String tag, String xml) {
        // Only a bare opening tag is found, so an opening tag carrying attributes does not match.
        return getValue(getRegex("<" + tag + ">", "</" + tag + ">"), xml);
    }

    /**
     * XML 中 tag 的布尔值；tag 下有 &lt;Support&gt; 时取 Support 的值
     */
    public static boolean getBooleanValueByTag(String tag, String xml) {
        String value = getValueByTag(tag, xml);
        if (value == null) return false;
        // A nested Support element overrides the direct text, so <X><Support>1</Support></X>
        // yields true. Only "true" (in any case) or "1" counts as true.
        if (value.contains("<Support>")) {
            value = getValueByTag("Support", value);
            if (value == null) return false;
        }
        value = value.trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * XML 根节点名称（跳过 &lt;?xml ...?&gt; 声明）
     */
    public static String getXmlRoot(String xml) {
        if (xml == null) return null;
        // A name must start with a letter or underscore and be followed by whitespace, > or /. The
        // <?xml declaration is therefore skipped, because ? cannot start a name.
        Matcher matcher = Pattern.compile("<([A-Za-z_][\\w.\\-]*)[\\s>/]").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * 版本号中的数字，如 "V1.2.10" 得到 [1, 2, 10]
     */
    public static List<Integer> getVersionNumbers(String version) {
        List<Integer> list = new ArrayList<>();
        if (version == null) return list;
        Matcher matcher = Pattern.compile("\\d+").matcher(version);
        while (matcher.find()) {
            try {
                list.add(Integer.parseInt(matcher.group()));
            } catch (NumberFormatException e) {
                // A digit run too large for an int stops the scan, and the numbers found before it
                // are kept.
                break;
            }
        }
        return list;
    }

    public static boolean checkIp(String ip) {
        return matches(REGEX_IP, ip);
    }

    /**
     * WiFi 名称是否全部为 ASCII 字符（否则需要按 UTF-8 名称的方式下发）
     */
    public static boolean isAsciiWifiName(String wifiName) {
        // Null or empty names return false. Any character outside the space-to-tilde range, such
        // as a Chinese character, makes the name non-ASCII.
        return !TextUtils.isEmpty(wifiName) && matches(REGEX_ASCII, wifiName);
    }

    public static boolean checkObsToken(String token) {
        // Unlike the Wi-Fi check, this range excludes space, so a token containing a space fails.
        return matches(REGEX_TOKEN, token);
    }
}

package com.welteren.gcd10000.core.utils;

import java.util.regex.Pattern;

/**
 * 正则表达式的利用工具类。
 *
 */
public class RegexUtils {

    /**
     * 默认的可见ascii码的正则表达式;
     *     '^'	匹配输入字符串的开始位置。
     *     '$'	匹配输入字符串的结尾位置
     *     \w 所有的英文和数字以及下滑线
     *     \x21-\x7e 代表ascill中从33~126属性的字符
     * [+] 匹配一个或多个的字符
     */
    public final static String VISIBLE_ASCII_REGEX = "^[\\w\\x21-\\x7e]+$";


    public static boolean matches2(String regex, String input) {
        return Pattern.compile(regex).matcher(input).matches();
    }

    /***
     * 判断字符串是否由可见的 完整的ascll码组成
     * @param name
     * @return
     */
    public static boolean isVisibleAscii(String name) {
        return matches2(VISIBLE_ASCII_REGEX,name);
    }


}

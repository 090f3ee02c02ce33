/*
 * Builds SpannableStrings for display in which every character of targetStr that also occurs
 * anywhere in sourceStr is coloured, and optionally made bold. Matching is per char, so sourceStr
 * acts as a set of characters rather than a substring to find. The two-argument overload fixes the
 * colour to red and delegates to the three-argument one.
 */
package com.velleno.p6slite.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class StringHighlighter {


    /**
     * 对字符串中的特定字符进行高亮显示
     *
     * @param sourceStr   要检查的字符串（如 "hij"）
     * @param targetStr   基础字符串（如 "ABCDEFGhijkH"）
     * @param highlightColor 高亮颜色
     * @return SpannableString 带高亮的字符串
     *
     * 示例：
     * String source = "hij";
     * String target = "ABCDEFGhijkH";
     * SpannableString result = StringHighlighter.highlightString(source, target, Color.RED);
     * textView.setText(result);
     */
    public static SpannableString highlightString(String sourceStr, String targetStr, int highlightColor) {
        // If either string is null or empty, no matching is done and the result carries no spans.
        if (sourceStr == null || targetStr == null || sourceStr.isEmpty() || targetStr.isEmpty()) {
            return new SpannableString(targetStr);
        }

        SpannableString spannableString = new SpannableString(targetStr);
        // Each target character is tested against every source char, so the work is length(target)
        // × length(source) and single UTF-16 chars are compared. Source "hij" with target "AhBiH"
        // colours positions 1 and 3; the capital H stays plain because the test is case-sensitive.
        char[] sourceChars = sourceStr.toCharArray();

        // 遍历目标字符串的每个字符
        for (int i = 0; i < targetStr.length(); i++) {
            char targetChar = targetStr.charAt(i);

            // 检查该字符是否在源字符串的字符集中
            for (char sourceChar : sourceChars) {
                // The span covers [i, i+1) with SPAN_EXCLUSIVE_EXCLUSIVE, so it colours exactly
                // one character and does not grow when text is inserted at its edges.
                if (targetChar == sourceChar) {
                    // 为该字符设置颜色
                    spannableString.setSpan(
                            new ForegroundColorSpan(highlightColor),
                            i,
                            i + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    // Stops at the first match, so a character repeated in sourceStr still gets
                    // only one span.
                    break;
                }
            }
        }

        return spannableString;
    }

    /**
     * 对字符串中的特定字符进行高亮显示（默认红色）
     *
     * @param sourceStr 要检查的字符串
     * @param targetStr 基础字符串
     * @return SpannableString 带高亮的字符串
     */
    public static SpannableString highlightString(String sourceStr, String targetStr) {
        return highlightString(sourceStr, targetStr, Color.RED);
    }

    /**
     * 对字符串中的特定字符进行高亮显示，支持自定义字符样式
     *
     * @param sourceStr   要检查的字符串
     * @param targetStr   基础字符串
     * @param highlightColor 高亮颜色
     * @param isBold      是否加粗
     * @return SpannableString 带高亮的字符串
     */
    public static SpannableString highlightStringWithStyle(String sourceStr, String targetStr, int highlightColor, boolean isBold) {
        if (sourceStr == null || targetStr == null || sourceStr.isEmpty() || targetStr.isEmpty()) {
            return new SpannableString(targetStr);
        }

        SpannableString spannableString = new SpannableString(targetStr);
        char[] sourceChars = sourceStr.toCharArray();

        for (int i = 0; i < targetStr.length(); i++) {
            char targetChar = targetStr.charAt(i);

            for (char sourceChar : sourceChars) {
                if (targetChar == sourceChar) {
                    // 设置颜色
                    spannableString.setSpan(
                            new ForegroundColorSpan(highlightColor),
                            i,
                            i + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    // 设置加粗
                    if (isBold) {
                        // The bold StyleSpan reuses the same one-character range and is added only
                        // to characters that matched.
                        spannableString.setSpan(
                                new StyleSpan(Typeface.BOLD),
                                i,
                                i + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    break;
                }
            }
        }

        return spannableString;
    }
}

/*
 * Turns integers, strings and dotted IPv4 text into hexadecimal strings, and parses hexadecimal
 * text back into a long. The helpers are independent static methods. The only exception is
 * parseString16ToLong, which strips an optional 0x prefix and checks the length before handing the
 * digit loop to parseMd5L16ToLong.
 */
package com.velleno.p6slite.utils;

public class DataTypeExchange {

    public DataTypeExchange() {
    }

    //整数转成十六进制表示
    public static String intToHex(int n) {
        String a;
        // Short results are padded with "00" and then have their halves swapped. Traces: 0x1AB
        // becomes "1AB", then "AB" + "0" + "1" = "AB01". 0x1234 becomes "3412". 255 becomes "FF00"
        // and then "00FF". Five or more hex digits, including any negative value, are returned
        // unchanged.
        a = Integer.toHexString(n).toUpperCase();
        if (a.length() < 3) {
            a = a + "00";
        }
        if (a.length() == 3) {
            String a1;
            String a2;
            a1 = a.substring(0, 1);
            a2 = a.substring(1, 3);
            a = a2 + "0" + a1;
        }
        if (a.length() == 4) {
            String a1;
            String a2;
            a1 = a.substring(0, 2);
            a2 = a.substring(2, 4);
            a = a2 + a1;
        }
        return a.toUpperCase();
    }

    //字符串转为十六进制：
    public static String toHexString(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            // No padding or separator is added per character: "A" gives "41", and "A\n" gives
            // "41a".
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }

    //ip地址转换成十六进制,无冒号
    public static String ipToHex1(String ipString) {
        if (ipString == null)
            return "";
        // 取出IP字符串的各个部分的值
        String[] ipSlices = ipString.split("[.]");
        // 用来存放转换后的16进制字符串
        StringBuffer buff = new StringBuffer();
        for (String s : ipSlices) {
            buff.append(Integer.toHexString(Integer.parseInt(s)));
        }
        return buff.toString();
    }

    //ip转成十六进制,无冒号
    public static String ipToHex(String ipString) {

        if (ipString == null) {
            return null;
        }
        String[] strArr = ipString.split("\\.");
        StringBuffer sb = new StringBuffer();
        for (int i = strArr.length - 1; i > -1; i--) {
            String s = Integer.toHexString(Integer.parseInt(strArr[i]));
            if (s.length() < 2) {
                s = "0" + s;
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase();
    }

    public static long parseMd5L16ToLong(String paramString) {
        if (paramString == null) throw new NumberFormatException("null");
        paramString = paramString.toLowerCase();
        byte[] ay = paramString.getBytes();
        long result = 0;
        for (int i = 0; i < ay.length; i++) {
            // Each character adds one nibble: the result shifts left by 4, then the digit value is
            // added. '0'-'9' map to 0-9. After lowercasing, 'a' is 0x61 - 0x30 = 49, and 49 - 39 =
            // 10, so 'a'-'f' map to 10-15. Any other character falls outside 0..15 and throws.
            // Past 16 digits, the high nibbles are shifted out.
            result = (result << 4);
            byte di = (byte) (ay[i] - 0x30);
            if (di > 9) {
                di = (byte) (di - 39);
            }
            if (di > 15 || di < 0) {
                throw new NumberFormatException("For input string '" + paramString);
            }
            result += di;
        }
        return result;
    }

    public static long parseString16ToLong(String paramString) {
        if (paramString == null) throw new NumberFormatException("null");
        paramString = paramString.toLowerCase();
        // With "0x" removed, at most 16 digits are allowed, which fills 64 bits. "0xFF" gives 255,
        // and "ffffffffffffffff" gives -1 because the top bit becomes the sign.
        if (paramString.startsWith("0x")) paramString = paramString.substring(2);
        if (paramString.length() > 16)
            throw new NumberFormatException("For input string '" + paramString + "' is to long");
        return parseMd5L16ToLong(paramString);
    }
}

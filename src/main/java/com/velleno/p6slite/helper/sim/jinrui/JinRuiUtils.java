/*
 * Builds a host string, and a further value, from Base64 text kept in private fields of
 * JinRuiServer. Each method creates a fresh JinRuiServer by class name, reads fields by their
 * exact names and decodes them with Base64Util. If any step fails, it prints the stack trace and
 * returns null.
 */
package com.velleno.p6slite.helper.sim.jinrui;

import com.velleno.p6slite.utils.Base64Util;

import java.lang.reflect.Field;

public class JinRuiUtils {
    /**
     * Decodes the values stored in {@link JinRuiServer} and joins the first one
     * with the second (test) or the third one.
     */
    public static String getHost(boolean isTest) {
        try {
            // The class is found from this name string. Renaming or moving JinRuiServer, or
            // renaming its fields, is not caught at compile time and makes both methods return
            // null.
            Class clazz = Class.forName("com.velleno.p6slite.helper.sim.jinrui.JinRuiServer");
            // newInstance relies on the public no-argument constructor that JinRuiServer declares.
            Object object = clazz.newInstance();
            Field field1 = clazz.getDeclaredField("str1");
            field1.setAccessible(true);
            String encoded1 = field1.get(object).toString();
            // new String(byte[]) turns the decoded bytes into text using the platform default
            // charset.
            String decoded1 =  new String(Base64Util.decode(encoded1.getBytes()));

            Field field2 = clazz.getDeclaredField("str2");
            field2.setAccessible(true);
            String encoded2 = field2.get(object).toString();
            String decoded2 =  new String(Base64Util.decode(encoded2.getBytes()));

            Field field3 = clazz.getDeclaredField("str3");
            field3.setAccessible(true);
            String encoded3 = field3.get(object).toString();
            String decoded3 =  new String(Base64Util.decode(encoded3.getBytes()));
            if (isTest) {
                // The decoded parts are joined with no separator between them.
                return decoded1.concat(decoded2);
            }
            return decoded1.concat(decoded3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes only str4, with the same field lookup and null-on-failure behaviour as getHost.
     */
    public static String getStr() {
        try {
            Class clazz = Class.forName("com.velleno.p6slite.helper.sim.jinrui.JinRuiServer");
            Object object = clazz.newInstance();
            Field field4 = clazz.getDeclaredField("str4");
            field4.setAccessible(true);
            String encoded4 = field4.get(object).toString();
            String decoded4 =  new String(Base64Util.decode(encoded4.getBytes()));
            return decoded4;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

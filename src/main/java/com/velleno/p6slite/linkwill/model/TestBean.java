/*
 * Holds two fixed string constants: a test UID and a test password.
 */
package com.velleno.p6slite.linkwill.model;

public class TestBean {
    public static final String testUid = "TEST-000000-PLACEHOLDER";
    public static final String testPassWord = "admin";
}

/*
 * Listener base class for subscription results. Every callback method has an empty body, so a
 * caller subclasses it and overrides only the events it handles. The int constants are plain fixed
 * codes, and nothing in this class ties them to the int parameters of onSubSuccess or onSubError.
 * Four of the TYPE constants are marked deprecated.
 */
package com.velleno.p6slite.activity.controller.subscribe;

public class OnSubResult {

    public static final int TYPE_MORE_CHANNEL = 1;
    @Deprecated
    public static final int TYPE_ALARM_OPEN = 2;
    @Deprecated
    public static final int TYPE_ALARM_NOT_OPEN = 3;
    @Deprecated
    public static final int TYPE_PEOPLE_OPEN = 4;
    @Deprecated
    public static final int TYPE_PEOPLE_NOT_OPEN = 5;
    public static final int TYPE_EASYCAM = 6;

    public static final int ERROR_TYPE_NULL = -1;           // unknown error
    public static final int ERROR_TYPE_UUID = 101;
    public static final int ERROR_TYPE_SUBKEY = 102;
    public static final int ERROR_TYPE_NOTIFY = 103;
    public static final int ERROR_TYPE_SUBKEY_SET_ERROR = 104;
    public static final int ERROR_TYPE_TOKEN = 201;
    public static final int ERROR_TYPE_BOT_SPS = 202;
    public static final int ERROR_TYPE_TOKEN_DISABLE = 301;
    public static final int ERROR_TYPE_TOKEN_INVALID = 302;
    public static final int ERROR_TYPE_TOKEN_DISABLE_THIRD = 303;

    public void onMiddleSubSuccess() { }
    public void onSubSuccess(int type) { }
    public void onUnSubSuccess() { }
    public void onSubError(int errorType) { }
    public void onUnSubError() { }
    public void onTimeout() { }
}

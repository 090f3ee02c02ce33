/*
 * Adds empty channel-string subscribe and unsubscribe hooks to OnSubResult.
 */
package com.velleno.p6slite.activity.controller.subscribe;

public class NvrOnSubResult extends OnSubResult {

    public void onNvrSubSuccess(String channel) { }
    public void onNvrUnSubSuccess(String channel) { }
}

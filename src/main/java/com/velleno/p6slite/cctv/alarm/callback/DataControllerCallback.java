/*
 * Events a data controller reports: success or failure, dialog dismissal, default view, and switch
 * changes.
 */
package com.velleno.p6slite.cctv.alarm.callback;

public interface DataControllerCallback {
    void onSuccess();

    void onFailed(String message);

    void dismissDialog();

    void showDefaultView();

    void onSwitchChanged(int type);
}

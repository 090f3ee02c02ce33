/*
 * Loading callback whose one-argument onSuccess is a no-op, plus an empty onSuccess that also
 * takes the raw Response, for subclasses to override.
 */
package com.velleno.p6slite.http;

import android.app.Dialog;

import okhttp3.Response;

public abstract class EasyLoginCallback extends EasyLoadingCallback {

    public EasyLoginCallback(Dialog commonDialog) {
        super(commonDialog);
    }

    @Override
    public void onSuccess(String data) {
    }

    public void onSuccess(Response response, String data) {
    }

}

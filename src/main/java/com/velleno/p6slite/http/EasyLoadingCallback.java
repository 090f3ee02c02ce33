/*
 * Callback base that shows the supplied loading dialog as soon as it is constructed and lets
 * subclasses dismiss it; a null dialog turns both into no-ops.
 */
package com.velleno.p6slite.http;

import android.app.Activity;
import android.app.Dialog;

public abstract class EasyLoadingCallback extends EasyCallBack {

    protected Dialog mCommonDialog;

    public EasyLoadingCallback(Dialog commonDialog) {
        mCommonDialog = commonDialog;
        showLoadingDialog();
    }

    protected void showLoadingDialog(){
        if(mCommonDialog != null && !mCommonDialog.isShowing()){
            Activity ownerActivity = mCommonDialog.getOwnerActivity();
            // Skipped when there is no owner activity or it is finishing or destroyed, since a
            // dialog cannot be shown on a dead activity's window.
            if(ownerActivity != null && !ownerActivity.isDestroyed() && !ownerActivity.isFinishing()){
                mCommonDialog.show();
            }
        }
    }

    protected void dismissLoadingDialog(){
        if(mCommonDialog != null && mCommonDialog.isShowing()){
            mCommonDialog.dismiss();
        }
    }
}

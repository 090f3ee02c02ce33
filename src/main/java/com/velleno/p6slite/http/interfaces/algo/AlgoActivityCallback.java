/*
 * Abstract callback for the home activity reply, with required success and failure methods.
 */
package com.velleno.p6slite.http.interfaces.algo;

import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_HOME;

public abstract class AlgoActivityCallback {
    public abstract void onSuccess(OBS_ACTIVE_HOME data);
    public abstract  void onFail();
}

/*
 * Receives the result of a server request: the parsed wrapper on success, or an error code and
 * message on failure. The boolean from onFail is returned to the HTTP layer.
 */
package com.velleno.p6slite.network.callback;

import com.velleno.p6slite.network.bean.BaseBean;

public interface ServerCallback<T> {
    void onSuccess(BaseBean<T> bean);

    boolean onFail(int code, String msg);
}

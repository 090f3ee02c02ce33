/*
 * Wraps one OBS_ACTIVE_HOME entry bean as its data field and adds nothing else.
 */
package com.velleno.p6slite.model.obsreturn;

public class OBS_ACTIVE_HOME_NEW {
    private OBS_ACTIVE_HOME.DataBean.EntriesBean data;

    public OBS_ACTIVE_HOME.DataBean.EntriesBean getData() {
        return data;
    }

    public void setData(OBS_ACTIVE_HOME.DataBean.EntriesBean data) {
        this.data = data;
    }
}

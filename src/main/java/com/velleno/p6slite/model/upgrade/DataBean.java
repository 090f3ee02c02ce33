/*
 * Wraps a list of firmware upgrade entries; it starts null, and the getter and setter pass the
 * same list reference through unchanged.
 */
package com.velleno.p6slite.model.upgrade;

import java.util.List;

public class DataBean {

    private List<FwupgradeBean> fwupgrade;

    public List<FwupgradeBean> getFwupgrade() {
        return fwupgrade;
    }

    public void setFwupgrade(List<FwupgradeBean> fwupgrade) {
        this.fwupgrade = fwupgrade;
    }
}

/*
 * Carries a firmware download URL, plus two result codes: 0 marks success and -1 marks failure
 * because the battery is low.
 */
package com.velleno.p6slite.linkwill.model;

public class ECFWUpgradeParam {

    public static final int UPGRADE_RESULT_SUCCESS = 0;
    public static final int UPGRADE_RESULT_FAIL_BATTERY_IS_LOW = -1;

    private String mFWDownloadUrl;

    public String getFWDownloadUrl() {
        return mFWDownloadUrl;
    }

    public void setFWDownloadUrl(String fwDownloadUrl) {
        this.mFWDownloadUrl = fwDownloadUrl;
    }
}

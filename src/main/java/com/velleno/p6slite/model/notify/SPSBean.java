/*
 * Holds download info for a file and builds its URL from DLInfo and FileName.
 */
package com.velleno.p6slite.model.notify;

import android.text.TextUtils;

import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;

public class SPSBean {

    private String DLInfo;
    private String FileName;
    private int FileSize;

    public String getDLInfo() {
        return DLInfo;
    }

    public void setDLInfo(String DLInfo) {
        this.DLInfo = DLInfo;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public int getFileSize() {
        return FileSize;
    }

    public void setFileSize(int FileSize) {
        this.FileSize = FileSize;
    }

    /**
     * Splits DLInfo on 'P' and needs a non-empty FileName, a non-empty first part and a second
     * part. For example, DLInfo "12P34" with FileName "a.bin" gives the getStr() prefix +
     * "34/a.bin"; anything less gives null.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(DLInfo)) {
            return null;
        }
        String[] dlInfo = DLInfo.split("P");
        if (!TextUtils.isEmpty(FileName) && !TextUtils.isEmpty(dlInfo[0]) && dlInfo.length > 1) {
            return JinRuiUtils.getStr() + dlInfo[1] + "/" + FileName;
        } else {
            return null;
        }
    }
}

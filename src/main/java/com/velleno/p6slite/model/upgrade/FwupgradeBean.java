/*
 * Describes one firmware upgrade entry as a board id, a version string and a TipsBean. Each field
 * starts null, and the getters and setters store and return references unchanged.
 */
package com.velleno.p6slite.model.upgrade;

public class FwupgradeBean {

    private String boardid;
    private String version;
    private TipsBean tips;

    public String getBoardid() {
        return boardid;
    }

    public void setBoardid(String boardid) {
        this.boardid = boardid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public TipsBean getTips() {
        return tips;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }
}

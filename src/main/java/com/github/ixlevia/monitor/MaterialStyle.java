/*
 * Fixed set of ad styles, each tied to a lowercase folder name that getFolderName returns for
 * naming its frame directory.
 */
package com.github.ixlevia.monitor;

/**
 * 广告样式；每种样式的帧保存在以 folderName 命名的目录中。
 */
public enum MaterialStyle {
    SPLASH("splash"),
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native"),
    REWARDED_VIDEO("rewarded_video");

    private final String folderName;

    MaterialStyle(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}

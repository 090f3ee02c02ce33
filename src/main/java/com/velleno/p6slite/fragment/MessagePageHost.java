package com.velleno.p6slite.fragment;

/**
 * 消息页的宿主（父 Fragment）。子页面（如 NoticeFragment）通过 getParentFragment() 找到它，
 * 把编辑模式和未读数的变化告诉它，由宿主刷新标题栏按钮和角标。
 */
public interface MessagePageHost {

    /**
     * 子页面进入或退出编辑模式。
     */
    void onMessageEditModeChanged(boolean editing);

    /**
     * 子页面的未读数变化，count 为当前未读条数。
     */
    void onNoticeUnreadCountChanged(int count);
}

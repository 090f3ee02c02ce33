package com.velleno.p6slite.fragment;

/**
 * 可多选编辑的消息子页面。宿主的标题栏按钮通过这些方法驱动子页面的编辑模式。
 */
public interface MessageSelectablePage {

    /**
     * 进入编辑模式（列表为空时不进入）。
     */
    void enterEditMode();

    /**
     * 退出编辑模式并清除勾选。
     */
    void exitEditMode();

    /**
     * 全选 / 取消全选。
     */
    void toggleSelectAll();

    /**
     * 删除已勾选的条目。
     */
    void deleteSelectedItems();
}

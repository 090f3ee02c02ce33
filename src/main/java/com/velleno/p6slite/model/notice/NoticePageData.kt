package com.velleno.p6slite.model.notice

/**
 * 推送通知分页数据
 * @param total 总数量
 * @param list 通知列表
 * @param pageNum 页码
 * @param pageSize 每页大小
 * @param pages 总页数
 * @param hasNextPage 是否还有下一页
 */
data class NoticePageData(
    val total: Int = 0,
    val list: MutableList<NoticeInfo>? = null,
    val pageNum: Int = 0,
    val pageSize: Int = 0,
    val pages: Int = 0,
    val hasNextPage: Boolean = false
)

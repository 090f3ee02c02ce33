package com.velleno.p6slite.model.notice

/**
 * 通知 列表响应对象
 * @param code 状态码
 * @param data 信息
 * @param error 错误信息
 */
data class NoticeListResponse(
    val code: Int? = null,
    val data: NoticePageData? = null,
    val error: String? = null
)

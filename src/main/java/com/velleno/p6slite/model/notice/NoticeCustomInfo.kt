/*
 * Holds the custom payload of a notice and decides whether it offers an action. Any non-empty
 * message, report, video or combo field counts. Share info also counts when its dtype is share or
 * transfer and its status is not yet 1 or 2.
 */
package com.velleno.p6slite.model.notice

import com.velleno.p6slite.model.ShareInfo

/**
 * 通知自定义内容
 * @param msgType 消息类型
 * @param reportId 上报消息ID
 * @param videoType 视频类型
 * @param comboType 组合包信息
 * @param shareInfo 共享设备或转移设备信息
 */
data class NoticeCustomInfo(
    val msgType: String? = null,
    val reportId: String? = null,
    val videoType: String? = null,
    val comboType: String? = null,
    val shareInfo: ShareInfo? = null,
) {

    /**
     * 是否有操作
     */
    fun hasAction(): Boolean {
        return !msgType.isNullOrEmpty()
                || !reportId.isNullOrEmpty()
                || !videoType.isNullOrEmpty()
                || !comboType.isNullOrEmpty()
                || (isShareOrTransfer() && !isHandledShareOrTransfer())
    }

    /**
     * 是否为 共享设备或转移设备
     */
    fun isShareOrTransfer(): Boolean {
        shareInfo?.dtype?.let {
            // Only the exact strings "1" and "2" match; a null shareInfo or dtype falls through to
            // false.
            return SHARE_TYPE_SHARE == it || SHARE_TYPE_TRANSFER == it
        }
        return false
    }

    /**
     * 是否有处理过 共享设备或转移设备
     */
    fun isHandledShareOrTransfer(): Boolean {
        return shareInfo != null && (shareInfo.status == 1 || shareInfo.status == 2)
    }

    companion object {
        const val SHARE_TYPE_SHARE = "1"
        const val SHARE_TYPE_TRANSFER = "2"
    }
}

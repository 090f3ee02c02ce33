package com.velleno.p6slite.model.notice

/**
 * 通知
 * @param id 通知id
 * @param userId 用户id
 * @param sn 序列号
 * @param account account
 * @param country 国家
 * @param did 设备did
 * @param deviceSn 设备序列号
 * @param deviceName 设备名称
 * @param title 通知标题
 * @param content 通知内容
 * @param customInfo 自定义内容
 * @param type 通知状态(1 未读,2 已读)
 * @param createTime 创建时间
 * @param updateTime 更新时间
 * @param noticeType 通知类型
 */
data class NoticeInfo(
    val id: String? = null,
    val userId: String? = null,
    val sn: String? = null,
    val account: String? = null,
    val country: String? = null,
    val did: String? = null,
    val deviceSn: String? = null,
    val deviceName: String? = null,
    val title: String? = null,
    val content: String? = null,
    val customInfo: NoticeCustomInfo? = null,
    var type: Int? = null,
    val createTime: String? = null,
    val updateTime: String? = null,
    val noticeType: String? = null
) {
    /**
     * 是否选中
     */
    @Transient
    var checked: Boolean = false


    /**
     * Only type 1 counts as unread. Null, TYPE_READ or any other value returns false. type is var,
     * so the read state can change in place.
     */
    fun isUnread(): Boolean {
        return type != null && type == TYPE_UNREAD
    }

    /**
     * These are the values of type.
     */
    companion object {
        /**
         * 未读
         */
        const val TYPE_UNREAD: Int = 1

        /**
         * 已读
         */
        const val TYPE_READ: Int = 2
    }
}

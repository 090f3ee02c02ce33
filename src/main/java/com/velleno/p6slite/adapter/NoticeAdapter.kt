/*
 * Binds a list of NoticeInfo records to swipeable rows of a list view, with one recycled view per
 * notice. getView picks the icon, title and text from the notice type. It also sets the unread
 * dot, the checkbox and the detail area, and wires the swipe-to-delete menu and the surface tap.
 * The owner's Callback is asked for edit mode on every bind and every tap, and it receives taps
 * and delete requests. All rows share the lastOpenedSwipeLayout field, so opening one row's menu
 * closes the one opened before it.
 */
package com.velleno.p6slite.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import com.welteren.gcd10000.global.FList
import com.velleno.p6slite.R
import com.velleno.p6slite.model.notice.NoticeInfo
import com.velleno.p6slite.utils.TimeUtils

class NoticeAdapter(
    private val context: Context,
    private val noticeList: List<NoticeInfo>,
    private val callback: Callback
) : BaseAdapter() {

    /**
     * The owner implements this. isEditMode is read at bind time to show checkboxes and block
     * swiping, then read again at tap time to choose between toggling the check and forwarding the
     * tap.
     */
    interface Callback {
        fun isEditMode(): Boolean
        fun onNoticeClick(notice: NoticeInfo)
        fun onNoticeDelete(notice: NoticeInfo)
    }

    /**
     * Holds the row whose delete menu last started opening, or null. It is shared across rows so
     * that swiping leaves at most one menu open.
     */
    private var lastOpenedSwipeLayout: SwipeLayout? = null

    override fun getCount(): Int = noticeList.size

    override fun getItem(position: Int): Any = noticeList[position]

    /**
     * The position serves as the id, so ids follow positions rather than notices when the list
     * changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = VIEW_TYPE_COUNT

    /**
     * Splits rows by whether the notice has a detail action. The list keeps a separate recycle
     * pool per type, so convertView always comes from a row of the same kind. Returned values must
     * stay below VIEW_TYPE_COUNT.
     */
    override fun getItemViewType(position: Int): Int {
        return if (hasDetailAction(noticeList[position])) {
            VIEW_TYPE_WITH_ACTION
        } else {
            VIEW_TYPE_NO_ACTION
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: NoticeViewHolder

        // A new row inflates the layout and keeps its holder in the tag, while a recycled row
        // reads the holder back. Because of this, every view state below must be set again on each
        // bind.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_system_notice, parent, false)
            holder = NoticeViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as NoticeViewHolder
        }

        val info = noticeList[position]
        val editMode = callback.isEditMode()
        val hasDetailAction = hasDetailAction(info)
        holder.icon.setImageResource(getNoticeIcon(info))

        var title = ""
        var desc = ""
        val shareHost = info.customInfo?.shareInfo?.host ?: ""
        // When the notice has no name, this falls back to the nickname of the device found by did.
        // For example, a null deviceName with a did that matches no device gives an empty string,
        // which is then formatted into the text.
        var deviceName = info.deviceName ?: ""
        if (TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(info.did)) {
            val deviceInfo = FList.getInstance().getDevice(info.did)
            deviceName = deviceInfo?.nickName ?: ""
        }
        // Only status 1 counts as received and only status 2 as refused. Any other status, or a
        // missing shareInfo, shows the plain received strings.
        val isShareReceived = info.customInfo?.shareInfo?.status == 1
        val isShareRefused = info.customInfo?.shareInfo?.status == 2
        // Types 1 to 8, 10 and 11 use fixed strings, most with the device name filled in. Types 12
        // and 13 choose among three string pairs by share status. Any other type, including 9 and
        // 14, uses the notice's own title and content.
        when (info.noticeType) {
            "1" -> {
                title = context.getString(R.string.new_user_message_act)
                desc = context.getString(R.string.notice_cloud_storage_new_user_content)
            }
            "2" -> {
                title = context.getString(R.string.notice_flow_new_user_title)
                desc = context.getString(R.string.notice_flow_new_user_content)
            }
            "3" -> {
                title = context.getString(R.string.notice_cloud_storage_expiring_title)
                desc = context.getString(R.string.notice_cloud_storage_expiring_content, deviceName)
            }
            "4" -> {
                title = context.getString(R.string.notice_cloud_storage_expired_title)
                desc = context.getString(R.string.notice_cloud_storage_expired_content, deviceName)
            }
            "5" -> {
                title = context.getString(R.string.notice_flow_expiring_title)
                desc = context.getString(R.string.notice_flow_expiring_content, deviceName)
            }
            "6" -> {
                title = context.getString(R.string.notice_flow_expired_title)
                desc = context.getString(R.string.notice_flow_expired_content, deviceName)
            }
            "7" -> {
                title = context.getString(R.string.notice_ai_cloud_msg_expiring_title)
                desc = context.getString(R.string.notice_ai_cloud_msg_expiring_content, deviceName)
            }
            "8" -> {
                title = context.getString(R.string.notice_ai_cloud_msg_expired_title)
                desc = context.getString(R.string.notice_ai_cloud_msg_expired_content, deviceName)
            }
            "10" -> {
                title = context.getString(R.string.notice_ai_cloud_msg_weekly_report_title)
                desc = context.getString(R.string.notice_ai_cloud_msg_weekly_report_content, deviceName)
            }
            "11" -> {
                title = context.getString(R.string.notice_ai_cloud_msg_monthly_report_title)
                desc = context.getString(R.string.notice_ai_cloud_msg_monthly_report_content, deviceName)
            }
            "12" -> {
                // Example: status 1 gives the received title and content with host and device
                // name, status 2 gives the refused pair, and status 0 gives the plain received
                // pair.
                if (isShareReceived) {
                    title = context.getString(R.string.notice_share_received_title_received)
                    desc = context.getString(R.string.notice_share_received_content_received, shareHost, deviceName)
                } else {
                    title = context.getString(
                        if (isShareRefused) R.string.notice_share_refused_title_refused
                        else R.string.notice_share_received_title,
                    )
                    desc =
                        context.getString(
                            if (isShareRefused) R.string.notice_share_refused_content_refused
                            else R.string.notice_share_received_content,
                            shareHost,
                            deviceName,
                        )
                }
            }
            "13" -> {
                if (isShareReceived) {
                    title = context.getString(R.string.notice_transfer_received_title_received)
                    desc = context.getString(R.string.notice_transfer_received_content_received, shareHost, deviceName)
                } else {
                    title = context.getString(
                        if (isShareRefused) R.string.notice_transfer_refused_title_refused
                        else R.string.notice_transfer_received_title,
                    )
                    desc =
                        context.getString(
                            if (isShareRefused) R.string.notice_transfer_refused_content_refused
                            else R.string.notice_transfer_received_content,
                            shareHost,
                            deviceName,
                        )
                }
            }
            else -> {
                // A null or empty title shows the generic system message string, and null or empty
                // content shows an empty line.
                title = if (info.title != null && info.title.isNotEmpty()) info.title else context.getString(R.string.push_System_message)
                desc = if (info.content != null && info.content.isNotEmpty()) info.content else ""
            }
        }

        holder.title.text = title
        holder.content.text = desc
        holder.time.text = TimeUtils.formatNoticeTime(info.createTime)
        holder.unreadDot.visibility = if (info.isUnread()) View.VISIBLE else View.GONE
        updateDetailArea(holder, hasDetailAction)
        // The checkbox is shown only in edit mode, but its checked state is always rebound from
        // info.checked so recycled rows do not carry over another notice's check.
        holder.checkBox.visibility = if (editMode) View.VISIBLE else View.GONE
        holder.checkBox.isChecked = info.checked
        // Swiping is turned off in edit mode, so a row then only answers taps, which toggle the
        // check.
        holder.swipeLayout.isEnabled = !editMode
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown)
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.menuLayout)
        // onStartOpen closes the previously opened row before recording this one. For example,
        // opening row B while row A is open closes A and stores B. The other callbacks do nothing.
        holder.swipeLayout.addSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onStartOpen(layout: SwipeLayout) {
                if (lastOpenedSwipeLayout != null && lastOpenedSwipeLayout != layout) {
                    lastOpenedSwipeLayout?.close()
                }
                lastOpenedSwipeLayout = layout
            }

            override fun onOpen(layout: SwipeLayout) {
            }

            override fun onStartClose(layout: SwipeLayout) {
            }

            override fun onClose(layout: SwipeLayout) {
            }

            override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
            }

            override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {
            }
        })
        // This runs after updateDetailArea, so the menu size follows the content height set by
        // this bind.
        syncDeleteMenuHeight(holder)
        // A tap on the revealed menu only hands this notice to the owner; the adapter itself never
        // changes noticeList.
        holder.menuLayout.setOnClickListener { callback.onNoticeDelete(info) }
        // In edit mode a tap flips info.checked on the model and updates the box directly, so the
        // state survives recycling. Outside edit mode the tap goes to onNoticeClick.
        holder.surface.setOnClickListener {
            if (callback.isEditMode()) {
                info.checked = !info.checked
                holder.checkBox.isChecked = info.checked
            } else {
                callback.onNoticeClick(info)
            }
        }
        return view
    }

    /**
     * Closes the menu that was last opened and forgets it, so the next swipe has nothing left to
     * close.
     */
    fun closeOpenedSwipeMenu() {
        lastOpenedSwipeLayout?.close()
        lastOpenedSwipeLayout = null
    }

    /**
     * A notice with no customInfo counts as having no action.
     */
    private fun hasDetailAction(notice: NoticeInfo): Boolean = notice.customInfo?.hasAction() == true

    /**
     * Maps type strings to icons by exact text match. TextUtils.equals makes a null type match
     * none of the listed values, so a null type gets the alert icon, as does any unlisted type.
     */
    private fun getNoticeIcon(notice: NoticeInfo): Int {
        val type = notice.noticeType
        return when {
            TextUtils.equals(type, "1") || TextUtils.equals(type, "3") || TextUtils.equals(type, "4") -> {
                R.drawable.ic_notice_cloud
            }
            TextUtils.equals(type, "2") || TextUtils.equals(type, "5") || TextUtils.equals(type, "6") -> {
                R.drawable.ic_notice_cloud_card
            }
            TextUtils.equals(type, "7") ||
                TextUtils.equals(type, "8") ||
                TextUtils.equals(type, "9") ||
                TextUtils.equals(type, "10") ||
                TextUtils.equals(type, "11") -> {
                R.drawable.ic_notice_ai_cloud
            }
            TextUtils.equals(type, "12") -> {
                R.drawable.ic_notice_share
            }
            TextUtils.equals(type, "13") -> {
                R.drawable.ic_notice_transfor
            }
            TextUtils.equals(type, "14") -> {
                R.drawable.ic_notice_delete
            }
            else -> {
                R.drawable.ic_notice_alert
            }
        }
    }

    private fun updateDetailArea(holder: NoticeViewHolder, showDetail: Boolean) {
        // The cast requires the content view's parent to be a LinearLayout. The content height is
        // one of two fixed dimensions chosen by showDetail, and the divider and action layout are
        // shown only when showDetail is true.
        val contentParams = holder.content.layoutParams as LinearLayout.LayoutParams
        contentParams.height =
            context.resources.getDimensionPixelSize(
                if (showDetail) {
                    R.dimen.message_notice_content_with_action_height
                } else {
                    R.dimen.message_notice_content_no_action_height
                },
            )
        holder.content.layoutParams = contentParams
        holder.divider.visibility = if (showDetail) View.VISIBLE else View.GONE
        holder.actionLayout.visibility = if (showDetail) View.VISIBLE else View.GONE
    }

    // Once the surface is laid out, match the delete menu to its height and top.
    private fun syncDeleteMenuHeight(holder: NoticeViewHolder) {
        holder.surface.post {
            val layoutParams = holder.menuLayout.layoutParams
            // The surface can still report height 0 if this posted block runs before layout; in
            // that case the menu keeps its current size.
            if (layoutParams is ViewGroup.MarginLayoutParams && holder.surface.height > 0) {
                layoutParams.height = holder.surface.height
                layoutParams.topMargin = holder.surface.top
                holder.menuLayout.layoutParams = layoutParams
            }
        }
    }

    /**
     * Looks up each child view once per inflated row. Every id must exist in item_system_notice,
     * or building the holder fails when the row is created.
     */
    private class NoticeViewHolder(itemView: View) {
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipe_layout)
        val menuLayout: LinearLayout = itemView.findViewById(R.id.menu_layout)
        val surface: View = itemView.findViewById(R.id.notice_surface)
        val icon: ImageView = itemView.findViewById(R.id.iv_notice_icon)
        val title: TextView = itemView.findViewById(R.id.tv_notice_title)
        val time: TextView = itemView.findViewById(R.id.tv_notice_time)
        val content: TextView = itemView.findViewById(R.id.tv_notice_content)
        val unreadDot: View = itemView.findViewById(R.id.view_notice_unread)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_notice)
        val divider: View = itemView.findViewById(R.id.view_notice_divider)
        val actionLayout: RelativeLayout = itemView.findViewById(R.id.layout_notice_action)
    }

    /**
     * VIEW_TYPE_COUNT must equal the number of distinct values that getItemViewType can return,
     * which is two here.
     */
    companion object {
        private const val VIEW_TYPE_NO_ACTION = 0
        private const val VIEW_TYPE_WITH_ACTION = 1
        private const val VIEW_TYPE_COUNT = 2
    }
}

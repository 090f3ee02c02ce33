/*
 * Shows and edits one system-notice push setting. setUpView makes the Switch non-clickable and
 * starts the load. Taps on the surrounding row go to onNoticeSwitchClick, which reloads if no
 * state has loaded yet and otherwise sends the inverted value. The requesting flag keeps a second
 * request from starting while one is running. switchStateLoaded stays false until a load succeeds,
 * so the Switch's default state is never submitted.
 */
package com.velleno.p6slite.activity.message

import android.view.View
import android.widget.Switch
import com.velleno.p6slite.R
import com.velleno.p6slite.activity.BaseActivity
import com.velleno.p6slite.http.manager.SystemNoticeApi
import com.velleno.p6slite.kotlin.click

/**
 * 消息设置页面。
 * 维护系统平台消息推送开关。
 */
class MessageSettingActivity : BaseActivity() {

    private var switchSystemNoticePush: Switch? = null
    /**
     * Becomes true only on a successful load; a failed load leaves it false, so the next row tap
     * retries the load.
     */
    private var switchStateLoaded = false
    /**
     * Set while either request is running; row taps are ignored during that time.
     */
    private var requesting = false

    override fun getLayoutId(): Int {
        return R.layout.activity_message_setting
    }

    override fun setUpView() {
        setWhiteTitle(getString(R.string.message_notice_settings))
        setCommonTitle(
            getString(R.string.message_notice_settings),
            resources.getColor(R.color.color_passenger_flow_tv),
            16
        )
        // Switch 仅用于显示状态，点击由外层整行统一处理。
        switchSystemNoticePush = findViewById(R.id.switch_system_notice_push)
        switchSystemNoticePush?.isClickable = false
        loadNoticeSwitch()
    }

    override fun setUpListeners() {
        findViewById<View>(R.id.layout_system_notice_push).click {
            onNoticeSwitchClick()
        }
    }

    /**
     * 拉取系统消息开关状态，请求进行中时忽略。
     * 加载成功前点击整行只会重新加载，避免用默认值覆盖服务端配置。
     */
    private fun loadNoticeSwitch() {
        if (requesting) return
        requesting = true
        showCommonDialog()
        SystemNoticeApi.getNoticeSwitch(this, object : SystemNoticeApi.NoticeSwitchCallback {
            override fun onSuccess(enable: Boolean) {
                requesting = false
                dismissCommonDialog()
                if (!isActivityAlive()) return
                switchStateLoaded = true
                switchSystemNoticePush?.isChecked = enable
            }

            override fun onFail(status: Int, msg: String?) {
                requesting = false
                dismissCommonDialog()
            }
        })
    }

    /**
     * 点击整行时切换目标状态。
     * 若服务端状态尚未加载成功，先再次加载；操作中或 Switch 不存在直接忽略。
     */
    private fun onNoticeSwitchClick() {
        if (requesting) return
        if (!switchStateLoaded) {
            loadNoticeSwitch()
            return
        }
        // If the Switch was not found, the tap returns without sending anything.
        val targetChecked = !(switchSystemNoticePush?.isChecked ?: return)
        updateNoticeSwitch(targetChecked)
    }

    /**
     * 提交开关状态修改，成功后更新本地状态，失败后维持原状态。
     */
    private fun updateNoticeSwitch(enable: Boolean) {
        requesting = true
        showCommonDialog()
        SystemNoticeApi.setNoticeSwitch(this, enable, object : SystemNoticeApi.NoticeOperateCallback {
            override fun onSuccess() {
                requesting = false
                // The toast and dialog dismissal happen before the alive check; only the Switch
                // update is skipped for a dead Activity.
                showToast(mContext.getString(R.string.ptz_set_success))
                dismissCommonDialog()
                if (!isActivityAlive()) return
                // The Switch is not clickable itself, so its state changes only here, after the
                // server confirms.
                switchSystemNoticePush?.isChecked = enable
            }

            override fun onFail(status: Int, msg: String?) {
                requesting = false
                // The Switch is left unchanged, so it still shows the last confirmed value.
                showToast(mContext.getString(R.string.ptz_set_failed))
                dismissCommonDialog()
            }
        })
    }

    private fun isActivityAlive(): Boolean {
        return !isFinishing && !isDestroyed
    }
}

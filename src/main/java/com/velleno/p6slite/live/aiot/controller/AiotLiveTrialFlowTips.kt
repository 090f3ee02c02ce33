/*
 * Controls a trial-traffic tip that covers one live monitor pane on a free SIM. It is shown at
 * most three times per account and device pair. shouldShowTrialTip decides once and caches the
 * result. tryShow raises the stored count, starts a 15 s hide timer and then calls
 * applyOrientation, which attaches the overlay only in portrait. While the tip is attached, a
 * global layout listener keeps it aligned over the chosen anchor and the ZoomView's own tips stay
 * disabled. dismiss, dismissOnLeavePage and onRelease tear this state down.
 */
package com.velleno.p6slite.live.aiot.controller

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velleno.p6slite.R
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView
import com.velleno.p6slite.live.view.EasyMonitorView
import com.velleno.p6slite.model.CommonSimInfo
import com.velleno.p6slite.utils.SharedPreferenceUtil
import com.velleno.p6slite.utils.UserUtil
import com.velleno.p6slite.view.ZoomView

class AiotLiveTrialFlowTips(rootView: View) : BaseAiotLiveController(rootView) {

    companion object {
        /**
         * The full key is prefix + account + "_" + did, so each account and device pair keeps its
         * own count.
         */
        private const val KEY_PREFIX = "trial_flow_tip_count_"
        /**
         * Stored counts of 0, 1 and 2 pass the check in shouldShowTrialTip, and a count of 3
         * blocks the tip.
         */
        private const val MAX_SHOW_COUNT = 3
        private const val SHOW_DURATION = 15_000L

        @JvmStatic
        fun clearShowCount(context: Context, did: String?) {
            // Uses the same key shape as buildCountKey, so removing it lets the tip appear up to
            // three more times.
            val account = UserUtil.getAccount(context)
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(did)) {
                return
            }
            SharedPreferenceUtil.remove(context, KEY_PREFIX + account + "_" + did)
        }
    }

    /**
     * Kept as a single instance so that removeCallbacks cancels exactly the runnable that was
     * posted.
     */
    private val hideRunnable = Runnable { dismiss() }

    private var overlayView: View? = null
    private var isShowing: Boolean = false
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var anchorView: EasyMonitorView? = null
    private var lastAnchorTarget: View? = null
    /**
     * -1 means nothing has been laid out yet, which forces layoutOverlay to apply its params.
     */
    private var lastTargetHeight: Int = -1
    private var lastTopOffset: Int = -1
    private var zoomView: ZoomView? = null
    /**
     * Limits tryShow to one count increment per controller until onRelease clears it.
     */
    private var hasTriggered: Boolean = false

    @Volatile
    private var showDecision: Boolean? = null

    /**
     * ZoomView tips are enabled only while the overlay has no parent.
     */
    fun bindZoomTips(zoomView: ZoomView?) {
        this.zoomView = zoomView
        zoomView?.setTipsVisibilityEnabled(overlayView?.parent == null)
    }

    fun shouldShowTrialTip(simInfo: CommonSimInfo?): Boolean {
        // Once a decision is cached, later changes to the stored count cannot alter it. Non-free
        // SIMs and a missing account or did return false without caching anything.
        showDecision?.let { return it }

        if (simInfo == null || !simInfo.isFree()) {
            return false
        }

        val key = buildCountKey() ?: return false
        val shownCount = SharedPreferenceUtil.getInt(mContext, key)
        val shouldShow = shownCount < MAX_SHOW_COUNT
        showDecision = shouldShow
        return shouldShow
    }

    fun tryShow(simInfo: CommonSimInfo?) {
        if (!shouldShowTrialTip(simInfo)) {
            return
        }
        if (hasTriggered) {
            return
        }

        // The count is raised before any display, so it grows even when the device is in landscape
        // and no overlay is attached.
        val key = buildCountKey() ?: return
        val shownCount = SharedPreferenceUtil.getInt(mContext, key)
        hasTriggered = true
        // For example, a stored count of 2 becomes 3, so shouldShowTrialTip returns false on a
        // fresh controller for this account and device.
        SharedPreferenceUtil.putInt(mContext, key, shownCount + 1)

        isShowing = true
        // Removing the callback first restarts the 15 s timer instead of stacking a second hide.
        mRootView.removeCallbacks(hideRunnable)
        mRootView.postDelayed(hideRunnable, SHOW_DURATION)

        applyOrientation(isLandscapeNow())
    }

    fun applyOrientation(isLandscape: Boolean) {
        if (!isShowing) {
            // 未在展示时（如次数用尽或已隐藏），也要清理叠加层。
            removeGlobalLayoutListener()
            detachOverlay()
            return
        }
        // Landscape detaches the overlay but leaves isShowing set, so rotating back to portrait
        // before the timer fires attaches it again.
        if (isLandscape) {
            removeGlobalLayoutListener()
            detachOverlay()
        } else {
            attachOverlay()
        }
    }

    fun dismissOnLeavePage() {
        // Forcing the decision to false blocks any later tryShow on this controller until
        // onRelease resets it.
        showDecision = false
        if (!isShowing) {
            return
        }
        mRootView.removeCallbacks(hideRunnable)
        dismiss()
    }

    /**
     * 供外部在监控切画面时主动触发重新布局。
     */
    fun onMonitorModeChanged() {
        if (!isShowing || isLandscapeNow()) {
            return
        }
        attachOverlay()
    }

    private fun attachOverlay() {
        val monitorView = mMonitorView ?: return
        if (!isShowing) {
            return
        }
        // Deferred to the view's queue. The state checks run again inside the runnable because
        // dismiss or a rotation may happen before it executes.
        monitorView.post {
            if (!isShowing || isLandscapeNow()) {
                return@post
            }
            val parentView = monitorView as ViewGroup
            ensureGlobalLayoutListener(parentView)
            relocateOverlay(parentView)
        }
    }

    private fun ensureGlobalLayoutListener(parentView: ViewGroup) {
        // Only one listener is ever registered. It repositions the overlay on every layout pass
        // while the tip is showing in portrait.
        if (globalLayoutListener != null) {
            return
        }
        val observer = parentView.viewTreeObserver
        if (!observer.isAlive) {
            return
        }
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            if (isShowing && !isLandscapeNow()) {
                relocateOverlay(parentView)
            }
        }
        globalLayoutListener = listener
        observer.addOnGlobalLayoutListener(listener)
    }

    private fun relocateOverlay(parentView: ViewGroup) {
        val selectedAnchor = selectAnchorMonitor() ?: return
        anchorView = selectedAnchor
        layoutOverlay(parentView, selectedAnchor)
    }

    private fun removeGlobalLayoutListener() {
        val listener = globalLayoutListener ?: return
        try {
            // Removed from mMonitorView's observer, which is the view that attachOverlay
            // registered it on. Exceptions are printed and the cached state is still cleared.
            val observer = mMonitorView?.viewTreeObserver
            if (observer?.isAlive == true) {
                observer.removeOnGlobalLayoutListener(listener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        globalLayoutListener = null
        lastAnchorTarget = null
        lastTargetHeight = -1
        lastTopOffset = -1
    }

    private fun layoutOverlay(parentView: ViewGroup, anchor: EasyMonitorView) {
        // 优先以内部画面 View 为定位目标，没有时退回锚点本身。
        val target: View = anchor.monitor ?: anchor
        val targetHeight = target.height
        // A height of 0 means the target is not measured yet. The global layout listener calls
        // this again after the next pass.
        if (targetHeight <= 0) {
            return
        }

        // Inflated once with attachToRoot false and then reused. It is added to the parent
        // manually below.
        val view = overlayView ?: LayoutInflater.from(mContext)
            .inflate(R.layout.layout_aiot_trial_flow_tip, parentView, false)
            .also {
                overlayView = it
                bindTipText(it)
            }
        val parentLocation = IntArray(2)
        val targetLocation = IntArray(2)
        parentView.getLocationInWindow(parentLocation)
        target.getLocationInWindow(targetLocation)
        // Example: parent at window y=200 and target at y=350 gives a top margin of 150. A target
        // above the parent is clamped to 0.
        val topOffset = (targetLocation[1] - parentLocation[1]).coerceAtLeast(0)
        // Skipping unchanged layouts matters because setting layoutParams requests another layout.
        // Inside the global layout callback, that would otherwise fire again on every pass.
        val needUpdateLayout = view.parent != parentView ||
            target != lastAnchorTarget ||
            targetHeight != lastTargetHeight ||
            topOffset != lastTopOffset
        if (!needUpdateLayout) {
            return
        }
        lastAnchorTarget = target
        lastTargetHeight = targetHeight
        lastTopOffset = topOffset
        // The overlay matches the parent's width and the target's height, and topMargin shifts it
        // down so it covers the target.
        val params = (view.layoutParams as? RelativeLayout.LayoutParams)
            ?: RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = targetHeight
        params.topMargin = topOffset

        if (view.parent == parentView) {
            view.layoutParams = params
        } else {
            (view.parent as? ViewGroup)?.removeView(view)
            parentView.addView(view, params)
        }
        zoomView?.setTipsVisibilityEnabled(false)
    }

    private fun bindTipText(root: View) {
        val textView = root.findViewById<TextView>(R.id.tv_trial_flow_tip) ?: return
        val fullText = mContext.getString(R.string.traffic_4g)
        val source = mContext.getString(R.string.live_trial_flow_tip, fullText)
        val spannable = SpannableString(source)
        // Colors only the first occurrence of the inserted traffic text. If indexOf returns -1,
        // the tip is left uncolored.
        val start = source.indexOf(fullText)
        if (start >= 0) {
            val end = start + fullText.length
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.live_trial_flow_tip_highlight)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.text = spannable
    }

    private fun detachOverlay() {
        // Clears the layout cache but keeps overlayView so it can be reattached without inflating
        // again.
        anchorView = null
        lastAnchorTarget = null
        lastTargetHeight = -1
        lastTopOffset = -1
        val view = overlayView
        if (view != null) {
            (view.parent as? ViewGroup)?.removeView(view)
        }
        zoomView?.setTipsVisibilityEnabled(true)
    }

    private fun dismiss() {
        // Reached from the hide timer or from dismissOnLeavePage. After this, applyOrientation
        // only cleans up.
        isShowing = false
        removeGlobalLayoutListener()
        detachOverlay()
    }

    /**
     * 按监控画面位置选择单个锚点，单画面时降级规则为“可见画面 -> 当前画面 -> 最大位置画面”。
     */
    private fun selectAnchorMonitor(): EasyMonitorView? {
        val monitorMap = mMonitorView?.realMonitorMap ?: return null
        if (monitorMap.isEmpty()) {
            return null
        }
        val monitorPosition = mMonitorView?.monitorPosition
        if (monitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
            // curPos falls back to key 0, and the last fallback is the highest key present.
            return selectVisibleMonitor(monitorMap)
                ?: monitorMap[mMonitorView?.curPos ?: 0]
                ?: monitorMap[monitorMap.keys.maxOrNull()!!]
        }
        // For example, four grid panes with keys 0 to 3 pick key 2. If the required key is absent
        // in the three-pane case, the result is null and relocateOverlay does nothing.
        return when (monitorMap.size) {
            // 三个画面：取 position=1
            3 -> monitorMap[1]

            // 四个画面：
            // 1. 线性排列取 position=1
            // 2. 其他情况取 position=2
            4 -> if (monitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
                monitorMap[1]
            } else {
                monitorMap[2] ?: monitorMap[monitorMap.keys.maxOrNull()!!]
            }

            // 其余情况取最大位置画面。
            else -> monitorMap[monitorMap.keys.maxOrNull()!!]
        }
    }

    private fun selectVisibleMonitor(monitorMap: Map<Int, EasyMonitorView>): EasyMonitorView? {
        // Takes the first visible pane in the map's iteration order.
        return monitorMap.values.firstOrNull { it.visibility == View.VISIBLE }
    }

    private fun buildCountKey(): String? {
        val account = UserUtil.getAccount(mContext)
        val did = mDid
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(did)) {
            // A null key makes both shouldShowTrialTip and tryShow treat the tip as not showable.
            return null
        }
        return "$KEY_PREFIX${account}_$did"
    }

    private fun isLandscapeNow(): Boolean {
        // A null activity counts as portrait.
        return mLiveActivity?.isLandscape == true
    }

    override fun onRelease() {
        // Resets every flag, including hasTriggered and showDecision, so the controller can decide
        // and show again. Dropping overlayView forces a fresh inflate next time.
        mRootView.removeCallbacks(hideRunnable)
        removeGlobalLayoutListener()
        detachOverlay()
        overlayView = null
        isShowing = false
        hasTriggered = false
        showDecision = null
        zoomView = null
    }
}

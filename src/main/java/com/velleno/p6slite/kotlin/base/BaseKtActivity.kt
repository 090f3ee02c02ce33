/*
 * Base activity that gives its subclasses window styling, a shared command manager and handler, a
 * reusable loading dialog and toasts. onCreate adds a colored view over the status bar area and
 * sets the subclass layout. It then calls setUpView and setUpListeners, makes any iv_back image
 * finish the activity, and records the activity in ActivityCollector. On API 35 and above, a
 * subclass that supplies a background gets edge-to-edge drawing with inset padding. The command
 * receiver is registered in onResume and released in onPause, where pending handler messages are
 * also dropped.
 */
package com.velleno.p6slite.kotlin.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.gyf.immersionbar.ImmersionBar
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findImg
import com.velleno.p6slite.lib.cmd.CmdManager
import com.velleno.p6slite.utils.ActivityCollector
import com.velleno.p6slite.utils.LocalManageUtil
import com.velleno.p6slite.utils.ToastUtil

abstract class BaseKtActivity: AppCompatActivity() {
    protected var mContext: Context? = null

    private var decorViewGroup: ViewGroup? = null
    private var statusBarView: View? = null

    /**
     * Created with the activity object, so it exists before onCreate and before subclasses hand it
     * to their view models.
     */
    val mCmdManager = CmdManager()
    /**
     * Posts to the main thread. Its queued callbacks are cleared in onPause.
     */
    val mCmdHandler = Handler(Looper.getMainLooper())

    /**
     * Subclasses override this to false to skip the added status bar view. It is read in onCreate
     * before super.onCreate.
     */
    open var isShowDecorView = true

    companion object {
        /**
         * Looks up the platform dimension by name. It returns 0 when the resource id is not found,
         * which gives the added bar zero height.
         */
        fun getStatusBarHeight(context: Context): Int {
            val resources = context.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            var height = 0
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId)
            }
            return height
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before any content is set, because requestWindowFeature cannot be called once a
        // content view exists.
        if (isShowDecorView) showDecorView()
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(getLayoutView())
        setUpView()
        setUpListeners()
        findImg(R.id.iv_back)?.click{
            finish()
        }
        ActivityCollector.addActivity(this)
        ImmersionBar.with(this).init()
        // Runs last because it reads the first child of the content root, which exists only after
        // setContentView.
        applyAndroid16EdgeToEdge()
    }

    private fun showDecorView(){
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The translucent status bar lets the layout sit under it. The view added below then
        // paints its color in that strip.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        decorViewGroup = window.decorView as ViewGroup
        statusBarView = View(window.context)
        val statusBarHeight = getStatusBarHeight(window.context)
        // Full width, as tall as the status bar, pinned to the top of the decor frame.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
        params.gravity = Gravity.TOP
        statusBarView?.layoutParams = params
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this,getStatusBarColor()))
        decorViewGroup?.addView(statusBarView)
    }

    open fun getStatusBarColor(): Int {
        return R.color.toolbar_view_landscape_bg
    }

    open fun getAndroid16ContentBackground(): Int? {
        return null
    }

    private fun applyAndroid16EdgeToEdge() {
        // Does nothing unless a subclass supplies a background resource and the device runs API 35
        // or above.
        val contentBackground = getAndroid16ContentBackground() ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return

        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The translucent flags are cleared so that the transparent bar colors set next take
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.navigationBarDividerColor = Color.TRANSPARENT
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false

        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }

        val contentRoot = findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
        val contentView = contentRoot.getChildAt(0) ?: return
        contentView.fitsSystemWindows = false
        contentView.setBackgroundResource(contentBackground)
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, getStatusBarColor()))
        // Moves the colored status bar view above the content, which now draws under the status
        // bar.
        statusBarView?.bringToFront()

        // Keep the original padding so insets are added on top of it each time
        val initialPaddingLeft = contentView.paddingLeft
        val initialPaddingTop = contentView.paddingTop
        val initialPaddingRight = contentView.paddingRight
        val initialPaddingBottom = contentView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { view, insets ->
            val statusAndCutout = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
            )
            val navigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Example: an initial top padding of 8 and a 63 pixel status bar give a top of 71. The
            // sides add the status bar and cutout insets, and the bottom adds only the navigation
            // bar inset.
            view.setPadding(
                initialPaddingLeft + statusAndCutout.left,
                initialPaddingTop + statusAndCutout.top,
                initialPaddingRight + statusAndCutout.right,
                initialPaddingBottom + navigation.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Triggers the first pass of the listener without waiting for the next inset change.
        ViewCompat.requestApplyInsets(contentView)
    }

    /**
     * Detaches the added status bar view. Does nothing when showDecorView never ran.
     */
    fun remove(){
        decorViewGroup?.removeView(statusBarView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the loading dialog if it is still showing.
        dismissCommonDialog()
        ActivityCollector.removeActivity(this)
    }

    abstract fun getLayoutView() : View
    abstract fun setUpView()
    abstract fun setUpListeners()


    fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    /**
     * Null content is ignored. The toast uses mContext, which is set in onCreate.
     */
    fun showToast(content: String?) {
        if(content == null) return
        ToastUtil.showToast(mContext, content)
    }

    private var mCommonDialog: Dialog? = null

    fun showCommonDialog() {
        showCommonDialog(true)
    }

    /**
     * The dialog is built once and reused, and later calls only update cancelable. It is shown
     * only while its owner activity is neither finishing nor destroyed. mContext must already be
     * set by onCreate.
     */
    fun showCommonDialog(cancelable:Boolean) {
        if (mCommonDialog == null) {
            mCommonDialog = Dialog(mContext!!, R.style.CommonDialogStyle)
            mCommonDialog!!.setContentView(R.layout.dialog_layout)
            mCommonDialog!!.window!!.setBackgroundDrawableResource(R.color.cache)
            mCommonDialog!!.setCancelable(cancelable)
            mCommonDialog!!.ownerActivity = this
        }
        else mCommonDialog!!.setCancelable(cancelable)
        val ownerActivity = mCommonDialog!!.ownerActivity
        if (ownerActivity != null && !ownerActivity.isDestroyed && !ownerActivity.isFinishing) {
            mCommonDialog!!.show()
        }
    }

    fun dismissCommonDialog() {
        if (mCommonDialog != null && mCommonDialog!!.isShowing) {
            if (mCommonDialog != null) {
                mCommonDialog!!.dismiss()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Every resource lookup in this activity goes through the context returned by
        // LocalManageUtil.setLocal.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }

    override fun onResume() {
        super.onResume()
        // Paired with unRegReceiver in onPause. The spread passes each action from getAction as a
        // separate argument.
        mCmdManager.regReceiver(this, *getAction())
    }

    /**
     * Subclasses override this to listen for other actions. The default array holds a single
     * action.
     */
    open fun getAction(): Array<String> {
        return arrayOf("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")//config
    }

    override fun onPause() {
        super.onPause()
        mCmdManager.unRegReceiver()
        // Passing null removes every pending callback and message posted to this handler.
        mCmdHandler.removeCallbacksAndMessages(null)
    }
}

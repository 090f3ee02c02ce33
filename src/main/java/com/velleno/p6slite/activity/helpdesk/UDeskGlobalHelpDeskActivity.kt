package com.velleno.p6slite.activity.helpdesk

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velleno.p6slite.utils.LogUtils
import java.io.ByteArrayInputStream
import org.json.JSONObject

class UDeskGlobalHelpDeskActivity : WebHelpDeskActivity() {

    /** 是否已升级到真实 chat host, 用于限制后续域名只能转到真实 chat host. */
    private var promoted = false

    /** 当前进程内的 Udesk 会话 ID, 界面恢复/销毁时通过它回查 HelpDeskManager 中的会话. */
    private var sessionId: String? = null

    /** 是否正在显示异常跳回时使用的空白页. */
    private var showingSecurityBlankPage = false

    /** 包装页配置中的唯一可信入口 URL, 安全重试会始终从它重新加载. */
    private var originUrl = ""

    /** 初始包装页 host, 作为主机白名单策略的基础边界. */
    private var wrapperHost = ""

    /** 初始包装页端口, 包装页 URL 必须使用相同端口. */
    private var wrapperPort = -1

    /** 真实聊天页 host. */
    private var chatHost = ""

    /** 会话配置中的额外域名白名单. */
    private val hostWhiteList = LinkedHashSet<String>()

    /** 从会话标题配置中解析出的合法页面标题集合. */
    private var expectedTitles: List<String> = emptyList()

    /** 当前 actionbar 实际显示的标题, 避免重复触发标题更新. */
    private var displayedTitle = ""

    /** 当前待执行的标题校验任务, 页面跳转或销毁时必须取消它. */
    private var pendingTitleCheck: Runnable? = null

    /** 已执行的安全重试次数. */
    private var securityRetryCount = 0

    /** 安全重试正在等待下一次加载, 用于忽略旧页面仍异步上报的回调. */
    private var securityRecoveryPending = false

    private val handler = Handler(Looper.getMainLooper())

    /** 30 秒加载超时后按安全异常处理. */
    private val timeout = Runnable {
        handleSecurityViolation("loading timeout")
    }

    override fun initTitle() {
        commonTitle.setTitleMargin(0) // 标题左右边距
        setCommonTitle("") // 初始标题
    }

    override fun initWeb() {
        initWebSettings()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val settings = mWebView.settings
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // File access is disabled and extra windows are blocked, so every navigation goes through
        // checkNavigation in this one WebView.
        settings.allowFileAccess = false
        settings.allowContentAccess = true
        settings.saveFormData = false
        settings.setSupportMultipleWindows(false)
        settings.javaScriptCanOpenWindowsAutomatically = false

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                mProgressBar.progress = newProgress
                mProgressBar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                return onShowFileChooserByData(
                    webView,
                    filePathCallback,
                    fileChooserParams
                )
            }
        }
        mWebView.webViewClient = object : WebViewClient() {

            // API 24+
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString().orEmpty()
                return checkNavigation(url)
            }

            // before API 24
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return checkNavigation(url.orEmpty())
            }

            // 只处理 chat host 的请求: 非 https、非默认端口或 chat host 未被允许时返回空响应; 其他域名不拦截.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                val requestUrl = request?.url ?: return null
                // Requests to other hosts are not intercepted here. Only chat-host requests are
                // filtered.
                if (!requestUrl.host.equals(chatHost, true)) return null
                // A port of -1 means the URL has no explicit port.
                val portAllowed = requestUrl.port == -1 || requestUrl.port == 443
                if (!isChatHostAllowed() || !requestUrl.scheme.equals("https", true) || !portAllowed) {
                    // A blocked chat-host request gets an empty text body instead of reaching the
                    // network.
                    return WebResourceResponse("text/plain", "UTF-8", ByteArrayInputStream(ByteArray(0)))
                }
                return null
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The blank page and pages from an abandoned load must not trigger new violations.
                if (showingSecurityBlankPage && isSecurityBlankPage(url.orEmpty())) return
                if (securityRecoveryPending) return
                LogUtils.e("HelpDesk", "UDesk H5 page started: url=${safeLogUrl(url)}")
                if (isUrlTrusted(url)) {
                    // Promotion is sticky until the next loadOriginUrl. After reaching chat, every
                    // later URL is checked under chat-only rules.
                    promoted = promoted || isChat(url)
                    // Once the chat page starts, the session no longer keeps the wrapper URL.
                    if (isChat(url)) HelpDeskManager.getSession(sessionId)?.url = ""
                    return
                }

                handleSecurityViolation("page started url check failed, url=$url")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                handlePageFinished(view, url)
            }

            // Main-frame errors are treated as potentially malicious navigation/interception and fail closed.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                if (request?.isForMainFrame == true) {
                    handleSecurityViolation("main frame loading failed")
                }
            }

            @Suppress("DEPRECATION")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // This legacy callback has no main-frame flag, so a failure counts only when it is
                // for the URL currently shown.
                if (failingUrl == view?.url) {
                    handleSecurityViolation("main frame loading failed, code=$errorCode")
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                if (request?.isForMainFrame == true) {
                    handleSecurityViolation("main frame http error")
                }
            }

            // Cancel the request on TLS failures instead of ignoring them.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The request is cancelled first, so the page never proceeds over a failed TLS
                // connection.
                handler?.cancel()
                handleSecurityViolation("ssl error")
            }
        }
    }

    override fun loadWeb() {
        sessionId = intent.getStringExtra("udeskSession")
        val session = HelpDeskManager.getSession(sessionId)
        if (session == null || !UDeskConfig.isWebUrl(session.url)) {
            finish()
            return
        }

        val wrapperUri = Uri.parse(session.url)
        originUrl = session.url
        // Hosts are stored lowercase because isUrlTrusted compares them with ==. A wrapper port of
        // -1 means wrapper URLs must also carry no explicit port.
        wrapperHost = wrapperUri.host?.lowercase().orEmpty()
        wrapperPort = wrapperUri.port
        chatHost = session.chatHost.lowercase()
        // Clears the previous list so that hosts from an earlier session do not carry over.
        hostWhiteList.clear()
        hostWhiteList.addAll(session.hostWhiteList)
        expectedTitles = HelpDeskUtils.parseTitleKeywordsFromConf(session.titleConf)
        securityRetryCount = 0
        showingSecurityBlankPage = false
        loadOriginUrl()
    }

    /**
     * Checks a navigation request and performs the fail-closed response when it is not trusted.
     */
    private fun checkNavigation(targetUrl: String): Boolean {
        // Navigation to our own local security blank page is always allowed.
        if (showingSecurityBlankPage && isSecurityBlankPage(targetUrl)) return false
        // Returning false lets the WebView load the URL. Returning true cancels it.
        if (isUrlTrusted(targetUrl)) return false
        handleSecurityViolation("blocked navigation, url=$targetUrl")
        return true
    }

    /**
     * Validates the committed document and then injects the matching page script.
     * The chat page is validated by delayed title polling, the wrapper page right away.
     *
     * Inputs:
     * - view: Backing Android WebView.
     * - finishedUrl: URL from onPageFinished.
     *
     * Returns:
     * - Unit.
     */
    private fun handlePageFinished(view: WebView?, finishedUrl: String?) {
        if (isFinishing || isDestroyed || securityRecoveryPending || view == null) return
        val url = view.url.orEmpty()
        if (showingSecurityBlankPage && isSecurityBlankPage(url)) return
        // Skips callbacks whose URL no longer matches the committed document, such as intermediate
        // redirects. Only the current page is validated.
        if (url != finishedUrl.orEmpty()) return
        if (!isUrlTrusted(url)) {
            handleSecurityViolation("page finished url check failed, url=$url")
            return
        }

        val title = view.title
        LogUtils.e("HelpDesk", "UDesk onPageFinished: url=${safeLogUrl(url)}, title=$title")
        if (isChat(url)) {
            scheduleTitleValidation(view, url)
            return
        }

        val displayTitle = normalizeTitleForValidation(title)
        // A title that is itself a web URL is rejected even if it would match a configured title.
        val validWrapperTitle = !UDeskConfig.isWebUrl(displayTitle) && isTitleTrusted(title)
        LogUtils.e("HelpDesk", "UDesk title validated: page=wrapper, url=${safeLogUrl(url)}, title=$title, expected=$expectedTitles, matched=$validWrapperTitle")
        if (!validWrapperTitle) {
            handleSecurityViolation("wrapper title validation failed, url=$url, title=$title")
            return
        }

        showPageTitle(displayTitle)
        injectWrapperScript(view)
    }

    /**
     * Polls the chat page title until it matches an expected title or the wait limit is reached.
     * Every poll rechecks the top-level URL.
     */
    private fun scheduleTitleValidation(view: WebView, expectedUrl: String) {
        // A new finished callback supersedes older delayed polls.
        pendingTitleCheck?.let(mWebView::removeCallbacks)
        val check = object : Runnable {
            private var waitCount = 0

            override fun run() {
                val url = view.url.orEmpty()
                if (showingSecurityBlankPage && isSecurityBlankPage(url)) return
                // If the top-level URL changed, this poll stops quietly. The newer onPageFinished
                // schedules its own poll.
                if (url != expectedUrl) return
                if (!isUrlTrusted(url) || !isChat(url)) {
                    handleSecurityViolation("title validation url check failed, url=$url")
                    return
                }
                val title = view.title
                val trusted = isTitleTrusted(title)
                // The first check runs 500 ms after page finish and can be re-posted up to 10
                // times. A title that never matches therefore fails after about 5.5 s.
                val shouldWaitForTitle = !trusted && waitCount < MAX_TITLE_WAIT_COUNT
                if (shouldWaitForTitle) {
                    waitCount++
                    view.postDelayed(this, TITLE_CHECK_DELAY_MS)
                    return
                }

                LogUtils.e("HelpDesk", "UDesk title validated: url=${safeLogUrl(url)}, title=$title, expected=$expectedTitles, matched=$trusted, waitCount=$waitCount")
                if (!trusted) {
                    handleSecurityViolation("title validation failed, url=$url, title=$title")
                    return
                }
                if (!title.isNullOrEmpty()) showPageTitle(title)
                injectChatScript(view)
            }
        }
        pendingTitleCheck = check
        mWebView.postDelayed(check, TITLE_CHECK_DELAY_MS)
    }

    private fun injectWrapperScript(view: WebView) {
        try {
            // Keep the WebView hidden until the chat page has been validated.
            mWebView.visibility = View.INVISIBLE
            val script = assets.open("udesk_wrapper.js").bufferedReader(Charsets.UTF_8).use { it.readText() }
            // The host is quoted and escaped as a JSON string literal. It therefore reaches the
            // script as one string argument and cannot alter the call.
            val chatHostLiteral = JSONObject.quote(chatHost)
            // The wrapper script must evaluate to a function. It is called with the chat host.
            view.evaluateJavascript("$script($chatHostLiteral);", null)
        } catch (e: Exception) {
            handleSecurityViolation("wrapper script injection failed")
        }
    }

    internal fun injectChatScript(view: WebView) {
        // Once the chat script has run, the page is shown and history is cleared so that
        // earlier pages cannot be reached with Back.
        try {
            val script = assets.open("udesk_chat.js").bufferedReader(Charsets.UTF_8).use { it.readText() }
            view.evaluateJavascript(script) {
                // The script result arrives asynchronously and may come after the activity closed
                // or the blank page was shown. In that case it must not reveal the WebView.
                if (isFinishing || isDestroyed || showingSecurityBlankPage) return@evaluateJavascript
                // A successful chat page resets the retry budget, so a later violation gets the
                // full retries again.
                securityRetryCount = 0
                handler.removeCallbacks(timeout)
                mWebView.visibility = View.VISIBLE
                // History is cleared after the chat page is shown, so Back cannot reach the
                // wrapper or earlier pages.
                mWebView.clearHistory()
            }
        } catch (e: Exception) {
            handleSecurityViolation("chat script injection failed")
        }
    }

    /**
     * Loads only the wrapper origin captured when this session was created.
     * Defending here protects against a retry callback racing with Activity destruction.
     */
    private fun loadOriginUrl() {
        if (isFinishing || isDestroyed || showingSecurityBlankPage) {
            LogUtils.e("HelpDesk", "UDesk retry skipped: finishing=$isFinishing, destroyed=$isDestroyed, blank=$showingSecurityBlankPage")
            return
        }

        LogUtils.e("HelpDesk", "UDesk load check $securityRetryCount/$MAX_SECURITY_RETRY_COUNT, url=${safeLogUrl(originUrl)}")
        // Clearing these reopens the recovery gate, and un-promotes so the wrapper origin is
        // trusted again for the fresh load.
        securityRecoveryPending = false
        promoted = false
        // Retry is attempted only from the configured wrapper origin. If configuration itself violates
        // the security policy (blank host, non-https, title whitelist missing), fail closed instead.
        if (wrapperHost.isEmpty() || chatHost.isEmpty() || expectedTitles.isEmpty() || !isUrlTrusted(originUrl)) {
            handleSecurityViolation("initial security configuration check failed")
            return
        }
        // Keep the WebView hidden until the chat script has been injected.
        mWebView.visibility = View.INVISIBLE

        handler.removeCallbacks(timeout)
        // A single 30 s budget covers the whole chain from wrapper load to chat script. It is
        // cancelled only when the chat script completes or a violation occurs.
        handler.postDelayed(timeout, LOAD_TIMEOUT_MS)
        // Attempts are numbered from 1, so the count runs from 1/4 to 4/4.
        LogUtils.e("HelpDesk", "UDesk WebView load attempt ${securityRetryCount + 1}/${MAX_SECURITY_RETRY_COUNT + 1}, url=${safeLogUrl(originUrl)}")
        mWebView.loadUrl(originUrl)
    }

    private fun isChat(url: String?): Boolean {
        if (!UDeskConfig.isWebUrl(url)) return false
        val uri = Uri.parse(url)
        val portAllowed = uri.port == -1 || uri.port == 443
        return uri.scheme.equals("https", true) && uri.host.equals(chatHost, true) && portAllowed
    }

    /**
     * The chat host is allowed when it is whitelisted itself, or when udeskglobal.com is
     * whitelisted and the chat host is one of its subdomains.
     */
    private fun isChatHostAllowed(): Boolean =
        hostWhiteList.contains(chatHost) || (hostWhiteList.contains("udeskglobal.com") && chatHost.endsWith(".udeskglobal.com"))

    /**
     * Builds a URL for logs without query or fragment. Invalid inputs return generic text.
     */
    private fun safeLogUrl(url: String?): String {
        return try {
            val uri = Uri.parse(url)
            val host = uri.host ?: return "invalid url"
            val port = if (uri.port == -1) "" else ":${uri.port}"
            "${uri.scheme}://$host$port${uri.encodedPath.orEmpty()}"
        } catch (e: RuntimeException) {
            "invalid url"
        }
    }

    /**
     * A URL is trusted by exact origin.
     *
     * Policy:
     * - only https; the bare udeskglobal.com host is never trusted.
     * - wrapper origin: wrapper host with the wrapper port, only before chat promotion.
     * - chat origin: allowed chat host on the default port or 443.
     * - other origins: allowed only through the host whitelist, and only before chat promotion.
     */
    private fun isUrlTrusted(url: String?): Boolean {
        if (!UDeskConfig.isWebUrl(url)) return false
        val uri = Uri.parse(url)
        val host = uri.host?.lowercase().orEmpty()
        // The bare udeskglobal.com host is rejected even when it is whitelisted. That whitelist
        // entry only lets subdomains act as the chat host, through isChatHostAllowed.
        if (!uri.scheme.equals("https", true) || host == "udeskglobal.com") return false

        // The wrapper host counts only before promotion, on exactly the configured port, and only
        // when it differs from the chat host. If wrapper and chat share a host, the stricter chat
        // rules below apply instead.
        val isWrapperHost = !promoted && host == wrapperHost && host != chatHost && uri.port == wrapperPort
        when {
            // A chat host that is not allowed is rejected here. An allowed one falls through to
            // the port check below.
            host == chatHost -> if (!isChatHostAllowed()) return false
            isWrapperHost -> Unit
            !hostWhiteList.contains(host) -> return false
        }
        // The chat host is accepted without an explicit port or with 443 only, whatever port the
        // wrapper uses.
        if (host == chatHost && uri.port != -1 && uri.port != 443) return false
        // Once promoted, only the chat host stays trusted, so the wrapper and whitelisted hosts
        // can no longer be reached from the chat page. Before promotion, any host that passed the
        // checks above is trusted.
        return !promoted || host == chatHost
    }

    internal fun isTitleTrusted(title: String?): Boolean {
        val validationTitle = normalizeTitleForValidation(title)
        return validationTitle.isNotEmpty() && expectedTitles.any { it.equals(validationTitle, true) }
    }

    private fun normalizeTitleForValidation(title: String?): String {
        // Bidirectional marks can make a title appear correct to humans while failing an exact
        // comparison with the configured titles, so remove them before matching.
        return title.orEmpty().replace("\u200e", "").replace("\u200f", "").trim()
    }

    internal fun showPageTitle(title: String) {
        if (title == displayedTitle) return
        displayedTitle = title
        setCommonTitle(title)
    }

    /**
     * Stops the current load, clears cache and session cookies, and either reloads the origin URL
     * after a short delay or, once retries are exhausted, shows a blank page.
     */
    internal fun handleSecurityViolation(reason: String) {
        val safeReason = reason.substringBefore(", url=").substringBefore(", title=")
        if (isFinishing || isDestroyed || showingSecurityBlankPage) return
        // While a retry is pending, the old page can still report errors. They are ignored, so
        // each violation schedules at most one reload.
        if (securityRecoveryPending) return

        LogUtils.e("HelpDesk", "UDesk security violation: $safeReason")
        securityRecoveryPending = true
        pendingTitleCheck?.let(mWebView::removeCallbacks)
        pendingTitleCheck = null
        handler.removeCallbacks(timeout)
        mWebView.stopLoading()
        clearWebViewCacheForSecurity()

        // With MAX_SECURITY_RETRY_COUNT = 3 there are at most 4 load attempts. The fourth
        // violation shows the blank page.
        if (securityRetryCount < MAX_SECURITY_RETRY_COUNT) {
            securityRetryCount++
            LogUtils.e("HelpDesk", "UDesk security retry $securityRetryCount/$MAX_SECURITY_RETRY_COUNT")
            handler.postDelayed({
                LogUtils.e("HelpDesk", "UDesk retry callback $securityRetryCount/$MAX_SECURITY_RETRY_COUNT")
                loadOriginUrl()
            }, SECURITY_RETRY_DELAY_MS)
            return
        }

        LogUtils.e("HelpDesk", "UDesk security retries exhausted; showing blank page")
        securityRecoveryPending = false
        showSecurityBlankPage()
    }

    /**
     * Clears history, cache, form data and session cookies after a security failure.
     * Other web storage is kept.
     */
    private fun clearWebViewCacheForSecurity() {
        mWebView.clearHistory()
        mWebView.clearCache(true)
        mWebView.clearFormData()
        // Only session cookies are removed. Persistent cookies survive a security reset.
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * Called once all security retries are used up. Keeps the activity open but replaces the
     * suspect page with an empty document so the wrapper cannot continue normally.
     */
    private fun showSecurityBlankPage() {
        // Drops the load timeout and any queued retry, so nothing can reload the origin after the
        // blank page.
        handler.removeCallbacksAndMessages(null)
        pendingTitleCheck = null
        showingSecurityBlankPage = true
        securityRecoveryPending = false
        mWebView.stopLoading()
        mWebView.visibility = View.VISIBLE
        // The empty document has no base URL. Its reported URL is matched by isSecurityBlankPage,
        // so it never counts as a violation.
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        mWebView.clearHistory()
    }

    internal fun isSecurityBlankPage(url: String): Boolean {
        // An empty URL, about:blank and data: URLs are all treated as the local blank page.
        return url.isEmpty() || url.equals("about:blank", true) || url.startsWith("data:", true)
    }

    override fun onResume() {
        super.onResume()
        // The session may have been closed while this screen was in the background. Without it
        // there is nothing to show.
        if (HelpDeskManager.getSession(sessionId) == null) {
            finish()
        }
    }

    override fun back() {
        finish()
    }

    override fun onDestroy() {
        if (securityRecoveryPending) LogUtils.e("HelpDesk", "UDesk retry cancelled: activity destroyed")
        // Remove pending callbacks so that none of them outlives the Activity.
        handler.removeCallbacksAndMessages(null)
        pendingTitleCheck?.let(mWebView::removeCallbacks)
        pendingTitleCheck = null
        releaseFileChooser()
        HelpDeskManager.closeSession(sessionId)
        mWebView.stopLoading()
        mWebView.webChromeClient = null

        // The WebView is detached from its parent before destroy.
        val parent = mWebView.parent
        (parent as? ViewGroup)?.removeView(mWebView)
        mWebView.removeAllViews()
        mWebView.destroy()
        super.onDestroy()
    }

    // This page is not restored from saved instance state.
    override fun isSaveInstanceRestart(): Boolean = false

    companion object {
        /** 30 secondes accordées au WebView, aux scripts injectés et au rendu de la Udesk. */
        private const val LOAD_TIMEOUT_MS = 30_000L

        /** Security retries before a blank page is shown. */
        private const val MAX_SECURITY_RETRY_COUNT = 3

        /** Delay before reloading the origin URL after a security violation. */
        private const val SECURITY_RETRY_DELAY_MS = 100L

        /** Interval between title checks while the hosted Udesk page is still loading its final title. */
        private const val TITLE_CHECK_DELAY_MS = 500L

        /** Maximum number of title polls before an untrusted title is treated as a failure. */
        private const val MAX_TITLE_WAIT_COUNT = 10
    }
}

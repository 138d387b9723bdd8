/*
 * Shows a localized web page in a WebView with pull-to-refresh, and hands links to other apps when
 * a specialized handler exists. onCreate binds the refresh layout and web view, applies settings,
 * then addWebContent starts loading the localized URL and installs the WebViewClient. The client
 * clears the spinner when a page finishes, sends each navigation through startBrowsingIntent, and
 * reloads the English URL when the localized page answers 404. Back presses step through web
 * history first, then navigate to the home screen.
 */
package com.galvemex.phonak.dsapp.views.healthyliving

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Browser
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName
import java.util.Locale

class HealthyLivingActivity : AppCompatActivity() {
    companion object {
        val TAG = HealthyLivingActivity::class.simpleName
        const val HTTP_ERROR_FILE_NOT_FOUND = 404
        const val LOCALE_TRADITIONAL_CHINESE = "zh-Hant"
        val BROWSER_URI_REGEX = """(?i)((?:http|https|file):\/\/|(?:inline|data|about|chrome|javascript):)(.*)""".toRegex()
    }

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var webView: WebView

    /**
     * Built as base + language code + parameters, so a device in French gives base + "fr" +
     * parameters.
     */
    private fun getUrl(): String {
        return "${getString(R.string.health_url_base)}${getLanguageCode()}${getString(R.string.health_url_parameters)}"
    }

    private fun getDefaultUrl(): String {
        return "${getString(R.string.health_url_base)}${Locale.ENGLISH.language}${getString(R.string.health_url_parameters)}"
    }
    /**
     * True only for the localized URL when it differs from the English one; on an English device
     * both are equal, so a 404 on the English page never triggers another English load. A null
     * request yields a null string, which never equals getUrl(), so the result is false.
     */
    private fun shouldRedirectToEnglish(request: WebResourceRequest?): Boolean {
        return request?.url?.toString().let {
            it == getUrl() && it != getDefaultUrl()
        }
    }

    /**
     * A tag such as "zh-Hant-TW" selects the traditional code, while "zh-TW" has no script subtag
     * and falls to the simplified code.
     */
    private fun getLanguageCode(): String {
        val currentLocale = Locale.getDefault()
        if (Locale.getDefault().language == Locale.CHINESE.language) {
            Log.i(TAG, "Language tag: ${currentLocale.toLanguageTag()}")
            return when {
                currentLocale.toLanguageTag().contains(LOCALE_TRADITIONAL_CHINESE) -> {
                    getString(R.string.health_url_traditional_chinese_code)
                }
                else -> {
                    getString(R.string.health_url_simplified_chinese_code)
                }
            }
        }
        // Non-Chinese locales use the bare language code, e.g. "de".
        return Locale.getDefault().language
    }

    private fun openUrl(url: String) {
        // The spinner shown here is cleared by onPageFinished in the client set up in
        // addWebContent.
        refreshLayout.isRefreshing = true
        webView.loadUrl(url)
        Log.i(TAG, "Opening Url: $url")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_healthy_living)

        refreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout.setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    webView.reload()
                }
            })

        webView = findViewById(R.id.webcontent)
        configureWebView()
        addWebContent()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.loadsImagesAutomatically = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.allowFileAccess = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
    }

    private fun addWebContent() {
        openUrl(getUrl())
        webView.webViewClient = object : WebViewClient() {
            // Also ends the spinner started by a swipe, because onRefresh only reloads the web
            // view.
            override fun onPageFinished(view: WebView, url: String) {
                refreshLayout.isRefreshing = false
            }

            // Returning true means another app took the link and the web view does not load it;
            // false lets the web view load it.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                return startBrowsingIntent(request?.url.toString())
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse
            ) {
                // Only a 404 on the exact localized URL falls back; other errors and other pages
                // are left as they are.
                if (errorResponse.statusCode == HTTP_ERROR_FILE_NOT_FOUND && shouldRedirectToEnglish(request)) {
                    Log.i(TAG, "Could not open ${request?.url} redirecting to english")
                    openUrl(getDefaultUrl())
                }
            }
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            ActivityNavigator.sharedInstance.navigateTo(
                ActivityNavigatorName.Home,
                this,
                R.anim.slide_in_up
            )
        }
    }

    /**
     * Parsing with URI_INTENT_SCHEME also accepts "intent:" URIs; a parse failure returns false,
     * so the web view tries the URL itself.
     */
    private fun startBrowsingIntent(url: String): Boolean {
        var intent: Intent
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: Exception) {
            Log.e(TAG, "Bad URI $url")
            return false
        }

        // Browser-type URLs without a specialized handler stay in the web view
        if (url.matches(BROWSER_URI_REGEX) && !isSpecializedHandlerAvailable(this, intent)) {
            return false
        }

        // Limits resolution to activities that accept browsable launches.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)

        // Clearing the component makes resolution go through intent filters rather than a class
        // named in the URI; the selector gets the same treatment below.
        intent.component = null

        val selector: Intent? = intent.selector
        if (selector != null) {
            selector.addCategory(Intent.CATEGORY_BROWSABLE)
            selector.component = null
        }

        // Identifies this app to a browser that receives the intent.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)

        // If no activity matches or launching is refused, false is returned and the web view loads
        // the URL instead.
        try {
            startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No application can handle $url")
        } catch (e: SecurityException) {
            Log.w(TAG, "SecurityException when starting intent for $url")
        }
        return false
    }

    /**
     * GET_RESOLVED_FILTER fills in each ResolveInfo's matched filter; the first handler whose
     * filter names data authorities or paths makes this true, and an empty list gives false.
     */
    private fun isSpecializedHandlerAvailable(context: Context, intent: Intent): Boolean {
        val pm = context.packageManager
        val handlers = pm.queryIntentActivities(intent,
            PackageManager.GET_RESOLVED_FILTER)
        if (handlers.size == 0) {
            return false
        }
        for (resolveInfo in handlers) {
            val filter = resolveInfo.filter
            if (isNullOrGenericHandler(filter)) continue
            return true
        }
        return false
    }

    private fun isNullOrGenericHandler(filter: IntentFilter?): Boolean {
        // && binds tighter than ||, so this is null, or no authorities and no paths; a filter that
        // declares only schemes counts as generic.
        return filter == null || filter.countDataAuthorities() == 0 && filter.countDataPaths() == 0
    }
}

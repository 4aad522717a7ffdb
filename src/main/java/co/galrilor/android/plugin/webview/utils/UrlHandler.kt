/*
 * Decides for each URL whether the app or the WebView handles it. Payment URLs go to the Alipay
 * SDK when that library is present, and http and https URLs stay in the WebView. Every other
 * scheme is opened through an ACTION_VIEW intent.
 */
package co.galrilor.android.plugin.webview.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.alipay.sdk.app.PayTask
import java.lang.ref.WeakReference

object UrlHandler {

    private val TAG = UrlHandler::class.java.simpleName

    /**
     * Returns true when the URL was handled here, false when the WebView should load it.
     */
    fun shouldOverrideUrlLoading(activity: WeakReference<out Activity?>, view: WebView?, url: String,
                                 hasAlipayLib: Boolean): Boolean {
        // If the Activity has been collected, the WebView loads the URL itself.
        val act = activity.get() ?: return false
        if (hasAlipayLib) {
            val intercepted = PayTask(act).payInterceptorWithUrl(url, true) { result ->
                val returnUrl = result.returnUrl
                if (!returnUrl.isNullOrEmpty()) {
                    // WebView calls belong on the UI thread, so the return URL is loaded through
                    // runOnUiThread.
                    act.runOnUiThread { view?.loadUrl(returnUrl) }
                }
            }
            if (intercepted) return true
        }
        // The check is case-sensitive, so "tel:10086" goes on to an intent, as the pageClient test
        // checks.
        if (url.startsWith("http://") || url.startsWith("https://")) return false
        try {
            act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            LogUtils.i(TAG, "no app opens $url: $e")
        }
        // This is true even when no app matched, so the WebView never tries to load an unknown
        // scheme.
        return true
    }
}

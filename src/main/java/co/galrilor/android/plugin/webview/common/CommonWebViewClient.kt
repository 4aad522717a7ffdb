/*
 * Routes WebView lifecycle callbacks so that a CommonWebView gets injectJavascriptInterfaces
 * called again at page start, resource load, history update, finish, error and each override
 * check. Any exception from that call is printed and swallowed, so the normal super handling still
 * runs. Decisions about overriding a URL go to UrlHandler, along with the activity reference and a
 * flag saying whether the Alipay PayTask class could be loaded when the client was built. A
 * registered WebViewClientCallBack is told only when a page finishes, and SSL errors cancel the
 * load.
 */
package co.galrilor.android.plugin.webview.common

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import co.galrilor.android.plugin.webview.utils.LogUtils
import co.galrilor.android.plugin.webview.utils.UrlHandler

import java.lang.ref.WeakReference

/**
 * The activity is held only through a weak reference, so this client does not keep it alive after
 * it is destroyed; UrlHandler receives the reference itself and may find it cleared.
 */
class CommonWebViewClient(activity: Activity) : WebViewClient() {

    private val TAG = CommonWebViewClient::class.java.simpleName

    private val mActivityWeakReference: WeakReference<out Activity?>

    /**
     * Optional; if setCallBack is never called, onPageFinished skips the notification.
     */
    private var callBack: WebViewClientCallBack? = null

    /**
     * Starts true and is set false at most once, in init, when the class lookup fails; it is never
     * rechecked afterwards.
     */
    private var HAS_ALIPAY_LIB = true

    fun setCallBack(callBack: WebViewClientCallBack) {
        this.callBack = callBack
    }

    init {
        mActivityWeakReference = WeakReference(activity)
        try {
            // 显式引用一下class，如果classNotFound这步会跳出去
            Class.forName("com.alipay.sdk.app.PayTask")
        } catch (e: Throwable) {
            // Throwable is caught, so linkage errors as well as ClassNotFoundException leave the
            // flag false instead of failing construction.
            HAS_ALIPAY_LIB = false
        }
        LogUtils.i(TAG, "HAS_ALIPAY_LIB:$HAS_ALIPAY_LIB")
    }

    /**
     * onLoadResource 事件在onPageStarted以后。
     */
    override fun onLoadResource(view: WebView, url: String) {
        try {
            if (view is CommonWebView) {
                view.injectJavascriptInterfaces()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onLoadResource(view, url)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        try {
            if (view is CommonWebView) {
                view.injectJavascriptInterfaces()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    /**
     * onPageStarted 事件较早。
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        try {
            if (view is CommonWebView) {
                view.injectJavascriptInterfaces()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        try {
            if (view is CommonWebView) {
                view.injectJavascriptInterfaces()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs after the injection attempt and before the base class handler.
        callBack?.onFinish()
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        try {
            if (view is CommonWebView) {
                view.injectJavascriptInterfaces()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * Neither proceed nor the base handler is called, so any certificate error stops the page
     * without asking the user.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // SSL证书校验失败时取消加载
        handler?.cancel()
    }

    /**
     * Request-based overload for Lollipop and later; the String overload below serves older
     * versions and applies the same logic.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        try {
            if (view is CommonWebView) {
                view.injectJavascriptInterfaces()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val url = request?.url.toString()
        val urlLoading = UrlHandler.shouldOverrideUrlLoading(mActivityWeakReference, view, url, HAS_ALIPAY_LIB)
        // True means UrlHandler consumed the URL and the WebView will not load it; otherwise the
        // base class decides.
        return if (urlLoading) {
            true
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        try {
            if (view is CommonWebView) {
                view.injectJavascriptInterfaces()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val urlLoading = UrlHandler.shouldOverrideUrlLoading(mActivityWeakReference, view, url, HAS_ALIPAY_LIB)
        return if (urlLoading) {
            true
        } else {
            super.shouldOverrideUrlLoading(view, url)
        }
    }
}

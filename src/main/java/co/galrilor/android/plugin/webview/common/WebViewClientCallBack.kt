/*
 * Lets the WebView client tell its owner that a page has finished.
 */
package co.galrilor.android.plugin.webview.common

interface WebViewClientCallBack {
    fun onFinish()
}

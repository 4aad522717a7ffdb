/*
 * Defers JavaScript interface binding: addJavascriptInterface only records each object by name,
 * and injectJavascriptInterfaces later binds all recorded ones to the WebView in insertion order.
 */
package co.galrilor.android.plugin.webview.common

import android.content.Context
import android.webkit.WebView

/**
 * Keeps the JavaScript interfaces handed to it and binds them into the WebView on every page event,
 * see CommonWebViewClient.
 */
class CommonWebView(context: Context) : WebView(context) {

    private val jsInterfaces = LinkedHashMap<String, Any>()

    override fun addJavascriptInterface(obj: Any, name: String) {
        // Reusing a name replaces the earlier object.
        jsInterfaces[name] = obj
    }

    fun injectJavascriptInterfaces() {
        for ((name, obj) in jsInterfaces) {
            super.addJavascriptInterface(obj, name)
        }
    }
}

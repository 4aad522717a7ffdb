/*
 * Control runs from the WebView client's page-finished callback into onFinish and on to
 * presenter.freshMoney, and results come back through freshBak as a toast. onCreate must store the
 * application Context in CommonInit before the presenter is built. onDestroy stops the presenter
 * before the WebView is destroyed.
 */
package co.galrilor.android.plugin.webview

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.plugin.webview.common.CommonWebView
import co.galrilor.android.plugin.webview.common.CommonWebViewClient
import co.galrilor.android.plugin.webview.common.WebViewClientCallBack
import co.galrilor.android.plugin.webview.mvp.FreshMoneyMvp
import co.galrilor.android.plugin.webview.mvp.RefreshMoneyPresenter

/**
 * The screen the host starts: shows the Intent's "url" and refreshes the balance once a page has loaded.
 */
class WebViewActivity : Activity(), WebViewClientCallBack, FreshMoneyMvp.V {

    lateinit var webView: CommonWebView

    private var presenter: FreshMoneyMvp.P? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonInit.ctx = applicationContext
        webView = CommonWebView(this)
        webView.webViewClient = CommonWebViewClient(this).apply { setCallBack(this@WebViewActivity) }
        setContentView(webView)
        // The instance is not kept here: the presenter field is filled only through setPresenter,
        // and stays null otherwise, so onFinish and onDestroy then skip it.
        RefreshMoneyPresenter(this)
        // When the Intent has no "url" extra, nothing is loaded.
        intent.getStringExtra("url")?.let(webView::loadUrl)
    }

    override fun onFinish() {
        presenter?.freshMoney()
    }

    override fun setPresenter(presenter: FreshMoneyMvp.P) {
        this.presenter = presenter
    }

    override fun freshBak(success: Boolean, msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        presenter?.onDestory()
        webView.destroy()
        super.onDestroy()
    }
}

/*
 * Drives WebViewActivity under Robolectric against a real local HTTP server. Each test registers
 * an HttpBinder pointed at that server, starts the screen with a URL and fires onPageFinished by
 * hand. It then polls the main looper for the toast, preference or activity start that follows.
 * The server records every form body and replies with whatever answer holds at request time. JUnit
 * builds a new instance for each test, so each test has its own server.
 */
package co.galrilor.android.plugin.webview

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpBinder
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.DeadObjectException
import android.os.IBinder
import android.os.Looper
import android.webkit.SslErrorHandler
import com.qihoo360.replugin.RePlugin
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val url = "https://example.test/page"
    /**
     * Written on the server's handler thread and read on the test thread, hence a thread-safe
     * list. It holds one raw form body per request.
     */
    private val received = CopyOnWriteArrayList<String>()
    /**
     * The handler reads this at request time, so reassigning it after startScreen still changes
     * the next reply.
     */
    private var answer = ""
    /**
     * Port 0 lets the system pick a free port, which startScreen reads back through
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            received += exchange.requestBody.bufferedReader().readText()
            val body = answer.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /** The host's part: the HTTP plug-in's binder pointed at the local server, then the screen with a URL. */
    private fun startScreen(
        binder: IBinder = HttpBinder("http://127.0.0.1:${server.address.port}/")
    ): ActivityController<WebViewActivity> {
        // Registered before setup(), which runs onCreate through onResume. RePlugin keeps one
        // binder per key, so a later call replaces it, as in refreshFailures.
        RePlugin.registerBinder("a.b.c.d.e.http", "pluginHttpBinder", binder)
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("url", url)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    }

    private fun finishPage(activity: WebViewActivity) {
        // Robolectric's WebView loads no real page, so the client's page-finished event is fired
        // directly; this is what starts the balance refresh.
        activity.webView.webViewClient.onPageFinished(activity.webView, url)
    }

    /** Waits for the pool thread's answer to reach the main looper, and returns what probe then finds. */
    private fun <T> awaitMain(probe: () -> T?): T? {
        // Polls up to 100 times, 50 ms apart, which is about 5 seconds. Each round runs whatever
        // was posted to the main looper and then checks probe. A timeout returns null, so the
        // caller's assertion fails.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun awaitToast() = awaitMain { ShadowToast.getTextOfLatestToast() }

    @After
    fun stopServer() {
        server.stop(0)
    }

    @Test
    fun balanceRefresh() {
        // A reply with msg "0" and a price. The test expects one request, one toast and the stored
        // price.
        answer = """{"msg":"0","data":{"price":"12.50"}}"""
        val activity = startScreen().get()
        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)
        finishPage(activity)
        assertEquals("\u5237\u65b0\u91d1\u989d\u6210\u529f", awaitToast())
        // Compared as a set because the form is joined from a map whose order is not fixed.
        // single() also fails unless exactly one request arrived.
        assertEquals(setOf("ac=flushPrice", "click=1"), received.single().split("&").toSet())
        val prefs = activity.getSharedPreferences("login", Context.MODE_PRIVATE)
        // Same preferences file that LoginUtil.setCacheValue writes to.
        assertEquals("12.50", prefs.getString("User-price", null))
    }

    @Test
    fun refreshFailures() {
        val activity = startScreen().get()
        // The request is sent only at finishPage, so an answer set after startup is still the one
        // used.
        answer = """{"msg":"1","param":"no such user"}"""
        finishPage(activity)
        assertEquals("no such user", awaitToast())
        // Clears the last toast so that the next awaitToast cannot return the previous text.
        ShadowToast.reset()
        answer = """{"msg":"0","data":{"price":"error"}}"""
        finishPage(activity)
        assertEquals("\u5237\u65b0\u91d1\u989d\u5931\u8d25", awaitToast())
        ShadowToast.reset()
        // With the server stopped, the connection is refused and HttpBinder calls onFail.
        server.stop(0)
        val closed = startScreen().get()
        finishPage(closed)
        assertEquals("\u8bf7\u6c42\u5931\u8d25!", awaitToast())
    }

    @Test
    fun deadHttpPluginIsAFailure() {
        val dead = object : IHttp.Stub() {
            // DeadObjectException is what binder calls to a dead process throw. The screen must
            // show the same text as for a refused connection.
            override fun callHttp(request: BXRequest, callBack: HttpCallBack) = throw DeadObjectException()
            override fun removeHttpByTag(tag: String) = throw DeadObjectException()
        }
        val controller = startScreen(dead)
        finishPage(controller.get())
        assertEquals("\u8bf7\u6c42\u5931\u8d25!", awaitToast())
        // Tears the screen down with the throwing binder still registered; the test fails if this
        // throws.
        controller.pause().stop().destroy()
    }

    @Test
    fun expiredSessionOpensLogin() {
        // HttpBinder sends a body with msg "40000" to on40000Page instead of onSuccess.
        answer = """{"msg":"40000"}"""
        val activity = startScreen().get()
        finishPage(activity)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val started = awaitMain { app.nextStartedActivity }
        assertEquals(ComponentName("co.galrilor.android.plugin.user",
            "com.galrilor.android.plugin.user.login.LoginActivity"), started?.component)
        // This path ends only in the activity start, without any toast.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingTheScreenSendsNothingMore() {
        answer = """{"msg":"0","data":{"price":"1"}}"""
        val controller = startScreen()
        val activity = controller.get()
        // Destroyed before the page event. The presenter field is not cleared, so onFinish still
        // reaches freshMoney after onDestory has run.
        controller.pause().stop().destroy()
        finishPage(activity)
        // There is nothing to poll for, so the test waits a fixed time for any stray request from
        // another thread.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(received.isEmpty())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageClient() {
        val activity = startScreen().get()
        val view = activity.webView
        val client = view.webViewClient
        val bridge = Any()
        view.addJavascriptInterface(bridge, "bridge")
        // Only recorded so far, not bound.
        assertNull(shadowOf(view).getJavascriptInterface("bridge"))
        client.onPageStarted(view, url, null)
        // onPageStarted binds the recorded interfaces.
        assertSame(bridge, shadowOf(view).getJavascriptInterface("bridge"))

        var cancelled = false
        // The client must cancel on an SSL error, which stops the load; a null SslError is enough
        // for this.
        client.onReceivedSslError(view, object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }, null)
        assertTrue(cancelled)

        // A scheme other than http or https is reported as handled and opened through ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"))
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, call.action)
        assertEquals("tel:10086", call.dataString)
        // An https URL is left to the WebView and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.test/next"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

// Stand-in for the HTTP plug-in's binder: POSTs a request's paramMap as a form to baseUrl (a setting).
package a.b.c.d.e.http

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

class HttpBinder(private val baseUrl: String) : IHttp.Stub() {

    private val inFlight = ConcurrentHashMap<String, HttpURLConnection>()

    override fun callHttp(request: BXRequest, callBack: HttpCallBack) {
        val conn = URL(baseUrl).openConnection() as HttpURLConnection
        inFlight[request.tag] = conn
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            val form = request.paramMap.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
            }
            conn.outputStream.use { it.write(form.toByteArray()) }
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            // A request removed by removeHttpByTag calls nothing back.
            if (!inFlight.remove(request.tag, conn)) return
            val msg = try { JSONObject(body).optString("msg") } catch (e: Exception) { null }
            if (msg == "40000") callBack.on40000Page(request.obj) else callBack.onSuccess(request.obj, body)
        } catch (e: Exception) {
            if (inFlight.remove(request.tag, conn)) callBack.onFail(request.obj, e.toString())
        }
    }

    override fun removeHttpByTag(tag: String) {
        inFlight.remove(tag)?.disconnect()
    }
}

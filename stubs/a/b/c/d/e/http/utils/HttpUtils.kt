// Stand-in for the HTTP plug-in's main-thread helper.
package a.b.c.d.e.http.utils

import android.os.Handler
import android.os.Looper

object HttpUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        mainHandler.post(block)
    }
}

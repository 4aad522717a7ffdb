/*
 * Writes info-level messages to Android's Log under the caller's tag.
 */
package co.galrilor.android.plugin.webview.utils

import android.util.Log

object LogUtils {

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}

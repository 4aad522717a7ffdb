// Stand-in for the RePlugin framework that hosts this plug-in: a binder registry and plug-in activity starts.
package com.qihoo360.replugin

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.ConcurrentHashMap

object RePlugin {

    private val binders = ConcurrentHashMap<String, IBinder>()

    /** The host's part: makes a plug-in's binder available to fetchBinder. */
    fun registerBinder(pluginName: String, binderName: String, binder: IBinder) {
        binders["$pluginName/$binderName"] = binder
    }

    fun fetchBinder(pluginName: String, binderName: String): IBinder? = binders["$pluginName/$binderName"]

    fun startActivity(context: Context, intent: Intent, pluginName: String, className: String): Boolean {
        intent.component = ComponentName(pluginName, className)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        // Always true here, whereas RePlugin returns false when the activity could not be started.
        return true
    }
}

// Stand-in for the HTTP plug-in's shared thread pool.
package a.b.c.d.e.http.utils

import java.util.concurrent.Executors

object ThreadPoolUtils {

    private val pool = Executors.newCachedThreadPool()

    fun execute(block: () -> Unit) {
        pool.execute(block)
    }
}

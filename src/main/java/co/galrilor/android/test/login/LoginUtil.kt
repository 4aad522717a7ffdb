/*
 * Stores a string in the private "login" preferences asynchronously, and needs CommonInit.ctx to
 * be set first.
 */
package co.galrilor.android.test.login

import android.content.Context
import co.galrilor.android.commonlib.utils.CommonInit

object LoginUtil {

    fun setCacheValue(key: String, value: String) {
        CommonInit.ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}

/*
 * Holds the application Context for LoginUtil; reading it before it is assigned throws.
 */
package co.galrilor.android.commonlib.utils

import android.content.Context

object CommonInit {

    /** The application Context, set by the plug-in's start. */
    lateinit var ctx: Context
}

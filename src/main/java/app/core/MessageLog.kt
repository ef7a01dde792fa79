/*
 * Writes debug messages to Logcat under a tag that defaults to "msg"; f only forwards to log.
 */
package app.core

import android.util.Log

/**
 * The app's debug log.
 */
object MessageLog {
    @JvmStatic
    @JvmOverloads
    fun log(msg: String, tag: String = "msg") {
        Log.d(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun f(msg: String, tag: String = "msg") = log(msg, tag)
}

/*
 * Groups the three logging entry points d, v and e, each gated on AppInfo.isShowDebug.
 */
package com.base

object LogUtils {
    private const val TAG = "M105"
    fun d(msg: String) {
        if (AppInfo.isShowDebug) {
        }
    }

    fun v(msg: String) {
        if (AppInfo.isShowDebug) {
        }
    }

    fun e(msg: String) {
        if (AppInfo.isShowDebug) {
        }
    }
}

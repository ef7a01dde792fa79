package com.tortarex

import android.app.Activity

/**
 * Colours the status bar of the full-screen ad screens.
 */
object StatusBarUtil {
    fun setColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }
}

/*
 * Wraps a nullable FirebaseAnalytics handle together with a Bundle of parameters. logEvent sends
 * the current params with the event only when analytics has been set. logEventWithParam works on a
 * copy that shares the same handle but has its own Bundle. The companion object exposes one shared
 * instance held by SingletonHolder.
 */
package app.core

import android.annotation.SuppressLint
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Thin wrapper over [FirebaseAnalytics].
 */
class AnalyticsTracker {

    /**
     * Stays null until a caller assigns it. While it is null, logEvent drops every event.
     */
    var analytics: FirebaseAnalytics? = null
    var params: Bundle = Bundle()

    fun copy(): AnalyticsTracker {
        "init: $analytics".let { _ -> }
        return AnalyticsTracker().apply {
            analytics = this@AnalyticsTracker.analytics
            // The copy gets a fresh bundle, so parameters put on it never reach the source
            // tracker's params.
            params = Bundle()
        }
    }

    fun logEvent(eventName: String) {
        for (key in params.keySet()) { params.getString(key) }
        analytics?.logEvent(eventName, params)
    }

    fun logEventWithParam(eventName: String, paramName: String, paramValue: String) {
        val at = copy()
        at.params.putString(paramName, paramValue)
        at.logEvent(eventName)
    }

    /** Adds a parameter to this tracker's params and returns it for chaining. */
    fun put(key: String, value: String): AnalyticsTracker {
        params.putString(key, value)
        return this
    }

    fun putString(key: String, value: String) = put(key, value)

    companion object {
        @JvmField
        val instance = SingletonHolder.instance
        fun getInstance() = instance
        fun get() = instance
    }

    object SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        val instance = AnalyticsTracker()
    }
}

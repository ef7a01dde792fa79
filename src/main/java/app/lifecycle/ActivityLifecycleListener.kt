/*
 * Tracks activities for the shared App object: the first MainActivity created becomes
 * App.Instance.currentActivity, and every other created activity goes on app.activityStack. A
 * counter rises when an activity starts and falls when it stops. Starting MainActivity with an
 * empty stack launches LaunchActivity first. Two flags on app follow ad screens: isPaused is set
 * while a NavAdActivity is alive, and isRestricted is set when the ads AdActivity starts while
 * isPaused is false, then cleared when that AdActivity is destroyed.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.tortarex.NavAdActivity
import com.evrarex.proxy.App
import com.evrarex.proxy.ui.LaunchActivity
import com.evrarex.proxy.ui.MainActivity

class ActivityLifecycleListener(val app: App) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is MainActivity) {
            // Only the first MainActivity is kept; later instances don't replace it.
            if (App.Instance.currentActivity == null) {
                App.Instance.currentActivity = activity
            }
        } else {
            app.activityStack.add(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // MainActivity never enters the stack, so it fails this check and nothing is removed.
        if (app.activityStack.contains(activity)) {
            app.activityStack.remove(activity)
        }
        if (activity.localClassName == "com.google.android.gms.ads.AdActivity") {
            app.isRestricted = false
        }
        if (activity is NavAdActivity) {
            app.isPaused = false
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Paired with the decrement in onActivityStopped, so the count is the number of activities
        // started and not yet stopped.
        app.startedActivityCount++
        if (activity is MainActivity) {
            // Nothing else is on the stack: show the launch screen first
            if (app.activityStack.size == 0) {
                // The intent is started through app rather than an activity, so the new-task flag
                // is needed.
                val intent = Intent(activity, LaunchActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                app.startActivity(intent)
            }
        }
        if (activity is NavAdActivity) {
            app.isPaused = true
        }
        val activityName = activity.localClassName.trim()
        // An AdActivity that starts while a NavAdActivity has set isPaused leaves isRestricted
        // unchanged.
        if (activityName == "com.google.android.gms.ads.AdActivity" && !app.isPaused) {
            app.isRestricted = true
        }
    }

    override fun onActivityStopped(activity: Activity) {
        app.startedActivityCount--
    }

}

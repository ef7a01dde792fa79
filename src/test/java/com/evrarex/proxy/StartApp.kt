package com.evrarex.proxy

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrarex.proxy.ui.AgreeActivity
import com.evrarex.proxy.ui.LaunchActivity
import com.evrarex.proxy.ui.MainActivity
import com.tortarex.NavAdActivity
import com.tortarex.NavFBAdActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The README's start command (mvn test -Dtest=StartApp): runs the app from its launcher activity
 * against the stub backend, as a new user would, and prints what each screen shows.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        var screen: ActivityController<out Activity> = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        while (screen.get() !is MainActivity) {
            val activity = screen.get()
            showWindow(activity)
            show(activity)
            // The user's part: agreeing, or skipping a full-screen ad.
            when (activity) {
                is AgreeActivity -> activity.findViewById<View>(R.id.agree).performClick()
                is NavAdActivity, is NavFBAdActivity -> activity.findViewById<View>(R.id.skip).performClick()
            }
            var next = shadowOf(activity).nextStartedActivity
            waitFor(20_000) { next = next ?: shadowOf(activity).nextStartedActivity; next != null }
            // The system's part: the next screen comes up, then the one left stops and, when it
            // finished itself, is destroyed.
            @Suppress("UNCHECKED_CAST")
            val nextClass = Class.forName(next!!.component!!.className) as Class<Activity>
            screen.pause()
            val left = screen
            screen = Robolectric.buildActivity(nextClass, next).setup()
            left.stop()
            if (activity.isFinishing) left.destroy()
        }
        // The main screen names the fastest server once the list is pulled and pinged.
        val main = screen.get() as MainActivity
        waitFor(20_000) { main.binding.countryText.text.isNotEmpty() }
        show(main)
    }

    /** The system shows the activity's window (Robolectric leaves that out), which lets its animations run. */
    private fun showWindow(activity: Activity) {
        val root = View::class.java.getMethod("getViewRootImpl").invoke(activity.window.decorView)
        root.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(root, true)
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

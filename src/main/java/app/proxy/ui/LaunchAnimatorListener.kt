package app.proxy.ui

import android.animation.Animator
import com.evrarex.proxy.ui.LaunchActivity

class LaunchAnimatorListener(private val activity: LaunchActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        // Sets the time that LaunchAnimatorUpdater measures its 3 s and limit checks against.
        activity.launchTime = System.currentTimeMillis()
    }

    override fun onAnimationEnd(animator: Animator) {
        LaunchActivity.showAdThenEnter(activity)
    }

    /**
     * Cancel is handled like end, so the ad-then-enter step runs either way.
     */
    override fun onAnimationCancel(animator: Animator) {
        LaunchActivity.showAdThenEnter(activity)
    }

    override fun onAnimationRepeat(animator: Animator) {}
}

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
     * A cancel is followed by onAnimationEnd, so the ad-then-enter step runs there alone, once.
     */
    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}

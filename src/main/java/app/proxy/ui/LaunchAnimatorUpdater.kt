package app.proxy.ui

import android.animation.ValueAnimator
import app.core.PreferenceStore
import com.evrarex.proxy.ui.LaunchActivity

class LaunchAnimatorUpdater(private val activity: LaunchActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Ends the launch animation after 3 s once the ad is done, or after the stored "limit" in seconds.
        if (activity.binding.appIcon.isAnimating &&
            System.currentTimeMillis() - activity.launchTime >= 3000 &&
            activity.adFinished
        ) {
            activity.binding.appIcon.cancelAnimation()
        } else if (activity.binding.appIcon.isAnimating &&
            System.currentTimeMillis() - activity.launchTime >=
            PreferenceStore.getInt("limit", 6) * 1000
        ) {
            // This branch ignores adFinished, so an unfinished ad cannot hold the launch screen
            // past the limit.
            activity.binding.appIcon.cancelAnimation()
        }
    }
}

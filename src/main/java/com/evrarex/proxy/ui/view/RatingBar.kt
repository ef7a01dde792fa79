/*
 * Adapts the platform bar's change callback to a one-method listener that hears only ratings the
 * user picks, so ratings set from code never reach it.
 */
package com.evrarex.proxy.ui.view

import android.content.Context
import android.util.AttributeSet

/**
 * Star rating that reports the rating the user picks.
 */
class RatingBar(context: Context, attrs: AttributeSet?) : android.widget.RatingBar(context, attrs) {

    interface OnRatingChangeListener {
        fun onRatingChange(curRating: Float)
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        // Each call replaces the callback set by the previous one.
        setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) listener.onRatingChange(rating)
        }
    }
}
